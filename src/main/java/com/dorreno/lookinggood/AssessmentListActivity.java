/*
 * Lists the signed-in user's assessments from local storage and opens one in FacilitiesActivity
 * when tapped. Each onResume either loads the local list at once or first syncs with the server,
 * and a successful sync is done at most once per activity instance. In parallel, a location client
 * connected in onCreate checks the device's location settings, asks for permission or a settings
 * change if needed, and then listens for updates for up to 30 seconds. The first fix with accuracy
 * under 50 m is stored in lastLocation and sets hasAccurateLocation. From then on, onItemClick
 * only opens assessments whose site lies within their distance threshold.
 */
package com.dorreno.lookinggood;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dorreno.lookinggood.adapter.SiteListAdapter;
import com.dorreno.lookinggood.api.ApiCalls;
import com.dorreno.lookinggood.api.ResultCallback;
import com.dorreno.lookinggood.base.DialogUtils;
import com.dorreno.lookinggood.storage.DatabaseException;
import com.dorreno.lookinggood.storage.LocalRepository;
import com.dorreno.lookinggood.touch.RecyclerItemClickListener;
import com.dorreno.lookinggood.model.Assessment;
import com.dorreno.lookinggood.util.CommonUtils;
import com.dorreno.lookinggood.util.PrefsStore;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AssessmentListActivity extends BaseActivity implements RecyclerItemClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private RecyclerView recyclerView;
    /**
     * Indexed by adapter position in onItemClick, so it must be the same list the adapter was
     * built from; loadAssessments replaces both together.
     */
    private List<Assessment> assessments;
    private SiteListAdapter adapter;
    private TextView yearText, monthText;
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private Location lastLocation;
    private FusedLocationProviderApi locationApi = LocationServices.FusedLocationApi;
    /**
     * Set only by onLocationChanged and never cleared, so once an accurate fix arrives the
     * distance gate stays on for the life of this activity.
     */
    private boolean hasAccurateLocation = false;
    private Activity context = this;
    /**
     * Becomes true only after a successful sync, so later onResume calls read the local store
     * without syncing again.
     */
    private boolean sessionChecked = false;

    private void loadAssessments() {
        try {
            // Replaces the whole list for the stored user's id and then rebuilds the adapter; on a
            // database error the old list and adapter stay in place.
            assessments = LocalRepository.getAssessments(this, PrefsStore.getUser(this).getUserId());
            setupAdapter();
        } catch (DatabaseException ex) {
            DialogUtils.showToast(context, "Could not load assessments");
        }
    }

    private void setupAdapter() {
        adapter = new SiteListAdapter(assessments, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position) {

        Assessment assessment = assessments.get(position);
        Location otherLocation = new Location("");


        // The distance gate applies only when an accurate fix exists and the site has a non-null,
        // non-zero latitude, longitude and threshold; if any of these is missing or zero, the
        // assessment opens without a check. Example: threshold 0.5 at 320 m gives kms 0.32, which
        // opens; at 800 m it gives 0.8 and a toast reporting 0.8 kms.
        if(hasAccurateLocation && assessment.getSiteLattitude() != null && assessment.getSiteLongitude() != null &&
                assessment.getSiteLattitude() != 0 && assessment.getSiteLongitude() != 0 &&
                assessment.getDistanceThreshold() != 0) {

            otherLocation.setLatitude(assessment.getSiteLattitude());
            otherLocation.setLongitude(assessment.getSiteLongitude());

            // distanceTo gives metres. The threshold is in kilometres, so 250 m becomes 0.25.
            float distanceInMeters = lastLocation.distanceTo(otherLocation);
            float kms = distanceInMeters / 1000;

            if(kms < assessment.getDistanceThreshold()) {

                Bundle bundle = new Bundle();
                // FacilitiesActivity reads the Serializable back under the same "assessment" key
                // in its onCreate.
                bundle.putSerializable("assessment", assessment);

                startActivity(new Intent(context, FacilitiesActivity.class).putExtras(bundle));

            } else DialogUtils.showToast(context, "You are " + kms + " kms away from the site!");

        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("assessment", assessment);

            startActivity(new Intent(context, FacilitiesActivity.class).putExtras(bundle));
        }

    }

    private void startLocationUpdates() {

        // Asks for permission only when neither fine nor coarse location is granted, and requests
        // only fine location, with code 99. onRequestPermissionsResult calls this method again
        // when the first result is a grant.
        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    99);

        } else {

            // Seeds lastLocation, but hasAccurateLocation stays false until onLocationChanged accepts a
            // fix, so onItemClick ignores this seed.
            lastLocation = locationApi.getLastLocation(apiClient);

            // Fixes go to onLocationChanged, using the request built in onCreate (high accuracy,
            // 30 s interval, 5 s fastest).
            locationApi.requestLocationUpdates(apiClient, locationRequest, this);

            // Stop the updates after 30 seconds whether or not an accurate fix arrived
            ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
            scheduler.schedule(new Runnable() {
                @Override
                public void run() {

                    // Stops updates at 30 s, even if onLocationChanged already stopped them.
                    locationApi.removeLocationUpdates(apiClient, AssessmentListActivity.this);

                    if(!hasAccurateLocation) DialogUtils.showToast(context, "Could not get location");

                }
            }, 30000, TimeUnit.MILLISECONDS);
            // The scheduled stop still runs; the pool's thread ends after it.
            scheduler.shutdown();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // A fix without an accuracy value, or with a radius of 50 m or more, is ignored and
        // updates keep running. For example, 35 m is accepted and ends the updates, while 80 m is
        // skipped.
        if(location.hasAccuracy() &&
                (location.getAccuracy() < 50)) {

            lastLocation = location;
            hasAccurateLocation = true;
            locationApi.removeLocationUpdates(apiClient, this);

        }

    }

    /**
     * SUCCESS starts updates. RESOLUTION_REQUIRED shows the system dialog, whose answer comes back
     * to onActivityResult under code 4789. Any other status code starts nothing, so the distance
     * gate never turns on.
     */
    private void checkLocationSettings () {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().
                addLocationRequest(locationRequest);
        LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build()).setResultCallback(new com.google.android.gms.common.api.ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        startLocationUpdates();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(context, 4789);
                        } catch (IntentSender.SendIntentException e) {

                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The settings check needs a connected client, so it starts here and not in onCreate.
        checkLocationSettings();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {}

    @Override
    public void onConnectionSuspended(int i) {}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK answer to the settings dialog starts updates; if the user cancels, no fix is
        // taken and assessments open without a distance check.
        if (requestCode == 4789 && resultCode == Activity.RESULT_OK) startLocationUpdates();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.apptoolbar);
        setSupportActionBar(toolbar);

        apiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        // Connecting is asynchronous; the flow continues in onConnected or onConnectionFailed.
        if(apiClient != null) apiClient.connect();

        yearText = (TextView) findViewById(R.id.cur_year);
        monthText = (TextView) findViewById(R.id.cur_month);

        Calendar calendar = Calendar.getInstance();
        yearText.setText(String.valueOf(calendar.get(Calendar.YEAR)));
        monthText.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG,
                Locale.getDefault()));

        recyclerView = (RecyclerView) findViewById(R.id.rv_site_list);

        // Shared by checkLocationSettings and startLocationUpdates.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30000L);
        locationRequest.setFastestInterval(5000L);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 99 && grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) startLocationUpdates();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sync is skipped in offline mode, after a successful sync in this instance, or when
        // no network is available, and the local list is loaded straight away.
        if(PrefsStore.isOffline(context) || sessionChecked || !CommonUtils.isNetworkAvailable(this)) loadAssessments();
        else {
            DialogUtils.showLoading(this);
            ApiCalls.syncAssessments(this, new ResultCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    sessionChecked = true;
                    loadAssessments();
                    DialogUtils.dismissLoading();
                }

                @Override
                public void onError(String message) {
                    // On error only the message is shown and the list is not reloaded;
                    // sessionChecked stays false, so the next onResume tries the sync again.
                    DialogUtils.showToast(AssessmentListActivity.this, message);
                    DialogUtils.dismissLoading();
                }
            });
        }
    }
}
