/*
 * Runs a background loop for the life of the service that, while the device is online, passes
 * pending assessments to AssessmentSubmission every five seconds. The loop starts in onCreate and
 * is cancelled in onDestroy. Binding returns a binder that hands same-process clients this service
 * instance.
 */
package com.dorreno.lookinggood.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.dorreno.lookinggood.util.CommonUtils;

public class DataSubmissionService extends Service {

    private final IBinder localBinder = new LocalBinder();

    /**
     * Counts completed online passes for the log line only. It is changed only on the background
     * thread.
     */
    int counter = 0;

    private DataSubmissionThread submissionThread;

    @Override
    public IBinder onBind(Intent intent) {
        return localBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        submissionThread = new DataSubmissionThread();
        submissionThread.execute();
    }

    @Override
    public void onDestroy() {
        // Ends the loop, so a service created again does not leave the old one running.
        submissionThread.cancel(true);
        super.onDestroy();
    }

    class DataSubmissionThread extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Runs until the service is destroyed. It checks connectivity and uploads every 5 seconds
            // (5 * 1000 ms).
            while(!isCancelled()) {
                if ( CommonUtils.isOnline(getApplicationContext()) ) {
                    AssessmentSubmission.uploadSubmittedAssessments(getApplicationContext());
                    Log.d("**DSS**", "Running service - " + counter++);
                }
                try {
                    Thread.sleep(5 * 1000);
                } catch (InterruptedException ex) {
                    // cancel(true) interrupts the sleeping thread, so this ends the task at once
                    // instead of waiting out the sleep.
                    return null;
                }
            }
            return null;
        }
    }

    public class LocalBinder extends Binder {
        /**
         * Package-private, so only classes in this package can get the service from the binder.
         */
        DataSubmissionService getService() {
            return DataSubmissionService.this;
        }
    }
}
