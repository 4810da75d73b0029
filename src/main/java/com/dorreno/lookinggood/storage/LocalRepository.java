/*
 * Static helpers that map the app's users and assessments to the lg_user and assessment tables
 * through the DatabaseHelper held by the application. Assessment details are stored as Gson JSON
 * in one column, and update_status tracks sync. Rows with status 2 are pending: they are left out
 * of the assessment list but returned by getPendingDetails. Rows with status 0 count as synced and
 * can be purged by resetUpdateStatus. Each query closes its cursor in a finally block, and
 * assessment rows carry the user stored in PrefsStore, so the list and pending queries filter by
 * user.
 */
package com.dorreno.lookinggood.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorreno.lookinggood.base.AppInstance;
import com.dorreno.lookinggood.model.Assessment;
import com.dorreno.lookinggood.model.AssessmentDetail;
import com.dorreno.lookinggood.model.LGUser;
import com.dorreno.lookinggood.util.CommonUtils;
import com.dorreno.lookinggood.util.PrefsStore;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class LocalRepository {

    public static LGUser getUser(Context context, String userId, String password) throws DatabaseException {

        // The cast requires the application object to be an AppInstance, which supplies the shared
        // DatabaseHelper.
        DatabaseHelper database = ((AppInstance)context.getApplicationContext()).getDatabase();

        String[] columns = {"user_id", "authorization_token", "request_verification_token", "password_hash"};

        Cursor c = null;

        try {
            // user_id is UNIQUE, so at most one row comes back; a null order means no ORDER BY.
            c = database.queryOrdered("lg_user", columns, "user_id = ?", new String[]{userId}, null);

            if(c == null) return null;

            // An unknown user or a wrong password gives null, not an empty LGUser.
            if (!c.moveToFirst()) return null;
            // The stored hash is compared inside CommonUtils; the hash itself is never put into
            // the returned LGUser.
            if (!CommonUtils.matchesPassword(password, c.getString(c.getColumnIndex("password_hash")))) return null;

            return new LGUser(
                c.getString(c.getColumnIndex("user_id")),
                c.getString(c.getColumnIndex("authorization_token")),
                c.getString(c.getColumnIndex("request_verification_token"))
            );

        }finally {
            closeCursor(c);
        }

    }

    // Removes the current user's assessments that are already synced
    public static void resetUpdateStatus(Context context) throws DatabaseException {
        DatabaseHelper database = ((AppInstance)context.getApplicationContext()).getDatabase();

        // Rows with update_status 2 survive, so unsynced edits are kept across this purge.
        database.delete("assessment", "update_status = ? AND as_user_id = ?", new String[]{"0",
                PrefsStore.getUser(context).getUserId()});
    }

    public static void deleteAssessment(Context context, int scheduleId) throws DatabaseException {
        DatabaseHelper database = ((AppInstance)context.getApplicationContext()).getDatabase();

        // The int is turned into a string because selection arguments are bound as text.
        database.delete("assessment","schedule_id = ?", new String[]{""+scheduleId});
    }

    public static void updateDetailsJson(Context context, int schedule_id, String json) throws DatabaseException {
        DatabaseHelper database = ((AppInstance)context.getApplicationContext()).getDatabase();

        ContentValues cv = new ContentValues();

        cv.put("as_details_json", json);

        // Only the JSON column changes; update_status keeps its current value, so this alone does
        // not mark the row as pending.
        database.update("assessment",cv,"schedule_id=?",new String[]{""+schedule_id});
    }

    public static void saveDetail(Context context, AssessmentDetail detail) throws DatabaseException {

        // Details still in the not-started state are not written, so the row keeps its previous
        // status and JSON.
        if(detail.getUpdateStatus() != Assessment.STATUS_ASSESS_NOT_STARTED) {
            DatabaseHelper database = ((AppInstance)context.getApplicationContext()).getDatabase();

            ContentValues cv = new ContentValues();

            cv.put("update_status", detail.getUpdateStatus());
            // The whole detail object is serialized, and getDetail and getPendingDetails read it
            // back with the same Gson mapping.
            cv.put("as_details_json", new Gson().toJson(detail));

            database.update("assessment",cv,"schedule_id=?",new String[]{""+detail.getAssessmentScheduleId()});

        }
    }

    /**
     * Upsert keyed on user_id: if a row already exists, only its tokens and password hash are
     * replaced; otherwise a new row is inserted.
     */
    public static void saveUser(Context context, LGUser user, String password) throws DatabaseException {
        DatabaseHelper database = ((AppInstance)context.getApplicationContext()).getDatabase();

        Cursor c = null;
        try {

            c = database.queryOrdered("lg_user",
                    new String[]{"user_id"},
                    "user_id = ?",
                    new String[]{user.getUserId() },
                    null);

            // A null cursor is treated like no match, so the user is inserted.
            if(c != null && c.moveToFirst()) {

                ContentValues cv = new ContentValues();

                cv.put("authorization_token", user.getAuthorizationToken());
                cv.put("request_verification_token", user.getRequestVerificationToken());
                // Each save rehashes the given password, so getUser later checks against the
                // password most recently saved.
                cv.put("password_hash", CommonUtils.hashPassword(password));

                database.update("lg_user",cv,"user_id = ?",new String[]{user.getUserId() });

            }else {
                ContentValues cv = new ContentValues();
                cv.put("user_id", user.getUserId());
                cv.put("authorization_token", user.getAuthorizationToken());
                cv.put("request_verification_token", user.getRequestVerificationToken());
                cv.put("password_hash", CommonUtils.hashPassword(password));

                database.insert("lg_user",cv);
            }

        }finally {
            closeCursor(c);
        }

    }

    /**
     * Skips null or already closed cursors, so finally blocks can call it whether or not the query
     * succeeded.
     */
    private static void closeCursor(Cursor c) {

        if(c != null && !c.isClosed())
            c.close();
    }

    public static boolean isSynced(Context context, Assessment assessment) throws DatabaseException {
        DatabaseHelper database = ((AppInstance)context.getApplicationContext()).getDatabase();

        Cursor c = null;
        try {
            c = database.query("assessment", new String[]{"update_status"},
                    "schedule_id = ?",
                    new String[]{""+assessment.getAssessmentScheduleId()});

            // A schedule with no local row counts as synced.
            if(!c.moveToFirst()) return true;

            int update_status = c.getInt(0);

            // Only status 0 is synced; 2 or any other value makes the method return false.
            if(update_status == 0) return true;

        }finally {
            closeCursor(c);
        }

        return false;
    }

    public static AssessmentDetail getDetail(Context context, int scheduleId) throws DatabaseException {
        DatabaseHelper database = ((AppInstance)context.getApplicationContext()).getDatabase();

        Cursor c = null;
        try {

            c = database.query("assessment", new String[]{"as_details_json"}, "schedule_id = ?", new String[]{""+scheduleId});

            // A missing row gives null, and so does a row whose JSON column is still null, since
            // Gson returns null for a null string.
            if(!c.moveToFirst()) return null;

            return new Gson().fromJson(c.getString(c.getColumnIndex("as_details_json")), AssessmentDetail.class);

        }finally {
            closeCursor(c);
        }
    }

    public static List<Assessment> getAssessments(Context context, String userId) throws DatabaseException {

        DatabaseHelper database = ((AppInstance)context.getApplicationContext()).getDatabase();

        String[] columns = {
                "schedule_id",
                "as_year",
                "as_month",
                "business_unit_name",
                "site_no",
                "site_name",
                "is_active",
                "is_deleted",
                "status",
                "site_latitude",
                "site_longitude",
                "distance_threshold"
        };

        List<Assessment> assessments = new ArrayList<>();

        Cursor c = null;
        try {

            // Pending rows (status 2) are left out, and the rest come back in schedule_id order.
            c = database.queryOrdered("assessment",
                    columns, "update_status <> ? AND as_user_id= ?", new String[]{"2", userId },
                    "schedule_id");

            Assessment assessment;

            while(c.moveToNext()) {
                // is_active and is_deleted are stored as integers and read back as true only when
                // they equal 1; site_no is stored as INTEGER but read as a string.
                assessment = new Assessment(
                        c.getInt(c.getColumnIndex("schedule_id")),
                        c.getInt(c.getColumnIndex("as_year")),
                        c.getString(c.getColumnIndex("as_month")),
                        c.getString(c.getColumnIndex("business_unit_name")),
                        c.getString(c.getColumnIndex("site_no")),
                        c.getString(c.getColumnIndex("site_name")),
                        c.getInt(c.getColumnIndex("is_active")) == 1,
                        c.getInt(c.getColumnIndex("is_deleted")) == 1,
                        c.getString(c.getColumnIndex("status")),
                        c.getDouble(c.getColumnIndex("site_latitude")),
                        c.getDouble(c.getColumnIndex("site_longitude")),
                        c.getInt(c.getColumnIndex("distance_threshold"))
                );

                assessments.add(assessment);
            }

        }finally {
            closeCursor(c);
        }

        return assessments;

    }

    public static void insertAssessment(Context context, Assessment assessment) throws DatabaseException {

        DatabaseHelper database = ((AppInstance)context.getApplicationContext()).getDatabase();

        // The row is tagged with the user saved in PrefsStore, not with an id taken from the
        // assessment.
        String userId = PrefsStore.getUser(context).getUserId();

        ContentValues cv = new ContentValues();
        cv.put("schedule_id", assessment.getAssessmentScheduleId());
        cv.put("as_user_id", userId);
        cv.put("as_year", assessment.getYear());
        cv.put("as_month", assessment.getMonth());
        cv.put("business_unit_name", assessment.getBusinessUnitName());
        cv.put("site_no", assessment.getSiteNo());
        cv.put("site_name", assessment.getSiteName());
        cv.put("is_active", assessment.getActive());
        cv.put("is_deleted", assessment.getDeleted());
        cv.put("status", assessment.getStatus());
        cv.put("site_latitude", assessment.getSiteLattitude());
        cv.put("site_longitude", assessment.getSiteLongitude());
        cv.put("distance_threshold", assessment.getDistanceThreshold());

        // schedule_id is the primary key, so inserting an existing schedule fails and surfaces as
        // a DatabaseException; update_status takes its default of 0.
        database.insert("assessment", cv);
    }

    public static List<AssessmentDetail> getPendingDetails(Context context, String user_id) throws DatabaseException {
        DatabaseHelper database = ((AppInstance)context.getApplicationContext()).getDatabase();

        Cursor c = null;
        List<AssessmentDetail> details = new ArrayList<>();
        try {

            // Only this user's rows marked 2 are read, and each is turned back into an
            // AssessmentDetail from its JSON.
            c = database.query("assessment", new String[]{"as_details_json"}, "update_status = ? AND as_user_id= ?",
                    new String[]{"2", user_id});

            while(c.moveToNext()) {
                details.add(new Gson().fromJson(c.getString(c.getColumnIndex("as_details_json")), AssessmentDetail.class));
            }

        }finally {
            closeCursor(c);
        }

        return details;
    }


}
