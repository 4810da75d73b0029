/*
 * Application subclass that opens the shared database once per process and holds process-wide
 * state in static fields that screens read and write directly. It also binds DataSubmissionService
 * with auto-create, so the service is created and kept while bound.
 */
package com.dorreno.lookinggood.base;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.dorreno.lookinggood.model.AssessmentDetail;
import com.dorreno.lookinggood.service.DataSubmissionService;
import com.dorreno.lookinggood.storage.DatabaseHelper;

public class AppInstance  extends Application implements ServiceConnection {

    /**
     * Process-wide state shared by all screens; it lasts only as long as the process.
     */
    public static boolean sessionActive = false;
    public static AssessmentDetail currentAssessment = null;

    private static Bundle extras =  null;
    /**
     * Static, so one helper serves the whole process; getDatabase returns it from any instance.
     */
    private static DatabaseHelper database = null;
    public DatabaseHelper getDatabase(){ return database; }

    private String tag = "AppInstance";

    @Override
    public void onCreate() {
        super.onCreate();
        try {

            // The helper is assigned before open(), so if open() throws, the field keeps an
            // unopened helper and later checks see it as non-null.
            if (database == null) {
                database = new DatabaseHelper(this.getApplicationContext());
                database.open();

            }
        }
        catch (Exception dex){
            // An application context has no window for a dialog; a toast needs none.
            DialogUtils.showToast(this,"Unable to open database connection");
        }
        extras = new Bundle();


        Intent startServiceIntent = new Intent(this, DataSubmissionService.class);
        // BIND_AUTO_CREATE creates the service if needed; the connection callbacks below only log.
        bindService(startServiceIntent, this, Context.BIND_AUTO_CREATE);




    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d("**SERVICE**", "onServiceConnected");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d("**SERVICE**", "#onServiceDisconnected#");

    }
}
