/*
 * Opens the app's SQLite file and offers insert, update, delete and query wrappers over one shared
 * connection. open() must run before any wrapper, because each wrapper uses the static database
 * field and only open() fills it; before that, a call hits a null reference and reaches the caller
 * as a DatabaseException. Every wrapper catches any exception and rethrows it as a
 * DatabaseException with the cause attached. Table creation and upgrades come from DatabaseSchema,
 * keyed by the version number passed to the framework.
 */
package com.dorreno.lookinggood.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Schema version given to the framework; raising it makes getWritableDatabase call onUpgrade
     * with the installed version. Version 2 is the step that adds password_hash.
     */
    private static int version = 2;

    /**
     * Static, so every DatabaseHelper instance shares the one connection opened by open().
     */
    private static SQLiteDatabase database=null;


    public DatabaseHelper(Context context) {
        // The application context is kept so the helper does not hold an Activity alive.
        super(context.getApplicationContext(), "enoclg.db", null, version);


    }

    public long insert(final String tableName, final ContentValues values) throws DatabaseException {

        try {
            // The -1 check throws inside the try, so the catch below wraps that exception a second
            // time.
            long res = database.insertOrThrow(tableName, null, values);
            if(-1==res) throw new DatabaseException("Error in Insert!!",0);
            return res;
        }
        catch(Exception e)
        {
            throw new DatabaseException("Error in insert!!"+e.getMessage(),e);
        }
    }


    public long update(final String tableName, final ContentValues values, final String whereClause, final String[] whereArgs) throws DatabaseException {
        try {
            long res =  database.update(tableName, values, whereClause, whereArgs);
            if(-1==res) throw new DatabaseException("Error in Update!!",0);

            return res;

        } catch (Exception e) {
            throw new DatabaseException("Error in Update!!"+e.getMessage(),e);
        }
    }


    public long delete(final String table, final String whereClause, final String[] whereArgs) throws DatabaseException {
        try {
            long res =  database.delete(table,whereClause, whereArgs);
            if(-1==res) throw new DatabaseException("Error in Delete!!",0);

            return res;

        } catch (Exception e) {
            throw new DatabaseException("Error in Delete!!"+e.getMessage(),e);
        }
    }

    public Cursor query(final String table, final String[] columns, final String where, final String[] whereArgs) throws DatabaseException {
        try {

            // The returned Cursor belongs to the caller, who must close it.
            return database.query(table, columns, where, whereArgs, null, null, null);

        } catch (Exception e) {
            throw new DatabaseException("Error in sql execute!!"+e.getMessage(),e);
        }
    }

    public Cursor queryOrdered(final String table, final String[] columns, final String where, final String[] whereArgs, String orderByColumn) throws DatabaseException {
        try {

            return database.query(table, columns, where, whereArgs, null, null, orderByColumn);

        } catch (Exception e) {
            throw new DatabaseException("Error in sql execute!!"+e.getMessage(),e);
        }
    }

    /**
     * Synchronized so two threads calling it at once do not both fetch a connection; the first
     * call also makes the framework run onCreate or onUpgrade.
     */
    public  synchronized void open() throws DatabaseException {
        try {
            if ( DatabaseHelper.database == null )
                DatabaseHelper.database = super.getWritableDatabase();
        } catch (SQLException e) {
            throw new DatabaseException( "Failed to open Database" , e );
        }
    }


    public void onCreate(SQLiteDatabase db) {

        // Version 0 makes getCreateStatements run every step, so a fresh install gets both tables
        // and the password_hash column in one go.
        List<String> statements = DatabaseSchema.getCreateStatements( 0 );

        for (String statement : statements) {

            db.execSQL(statement);
        }

    }

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // DatabaseSchema returns an empty list for downgrades, so this leaves the tables as they
        // are.
        List<String> statements = DatabaseSchema.getDowngradeStatements( oldVersion, newVersion );

        for ( String statement : statements ) {

            db.execSQL( statement );
        }

    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Passing oldVersion runs only the steps newer than the installed schema. Old 0 creates
        // both tables, and old 1 adds the password hash column.
        List<String> statements = DatabaseSchema.getCreateStatements( oldVersion );

        for ( String statement : statements ) {

            db.execSQL( statement );
        }

    }
}
