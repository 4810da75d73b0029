/*
 * Builds the SQL that brings the schema from a given version up to the newest one.
 * getCreateStatements pre-increments the version and lets the switch fall through, so every step
 * from the next version onward is appended in order. Downgrades produce no statements.
 */
package com.dorreno.lookinggood.storage;

import java.util.ArrayList;
import java.util.List;

public class DatabaseSchema {

    public static List<String> getCreateStatements(int v) {

        List<String> createStatements = new ArrayList<>();

        // Example: v=0 becomes 1 and yields both CREATE TABLEs plus the ALTER; v=1 becomes 2 and
        // yields only the ALTER; v=2 becomes 3, hits default and gives an empty list.
        switch( ++v ) {

            // There is no break after this case, so execution continues into case 2.
            case 1:

                createStatements.add(
                        "CREATE TABLE `assessment` ( " +
                                "`schedule_id` INTEGER, " +
                                "`as_year` INTEGER, " +
                                "`as_month` TEXT, " +
                                "`as_user_id` TEXT COLLATE NOCASE, " +
                                "`business_unit_name` TEXT, " +
                                "`site_no` INTEGER, " +
                                "`site_name` TEXT, " +
                                "`is_active` INTEGER, " +
                                "`is_deleted` INTEGER, " +
                                "`status` TEXT, " +
                                "`site_latitude` REAL, " +
                                "`site_longitude` REAL, " +
                                "`distance_threshold` INTEGER, " +
                                "`update_status` INTEGER DEFAULT 0, " +
                                "`as_details_json` TEXT, " +
                                "PRIMARY KEY(`schedule_id`)" +
                        ")"
                );
                // update_status: 0 = synced, 2 = pending to sync

                createStatements.add(
                        "CREATE TABLE `lg_user` (" +
                                " `user_id` TEXT UNIQUE, " +
                                " `authorization_token` TEXT, " +
                                " `request_verification_token` TEXT " +
                                ")"
                );

            case 2:

                // The salted hash that an offline login checks the password against.
                createStatements.add("ALTER TABLE `lg_user` ADD COLUMN `password_hash` TEXT");

            // A new step goes as a case above this one, without a break, and needs the version in
            // DatabaseHelper raised to match.
            default:
                break;
        }

        return createStatements;
    }

    public static List<String> getDowngradeStatements( int oldVersion, int newVersion ) {

        List<String> downgradeStatements  =  new ArrayList<>();

        return downgradeStatements;
    }
}
