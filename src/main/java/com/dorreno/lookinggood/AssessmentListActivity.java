package com.dorreno.lookinggood;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.f;
import com.google.android.gms.location.g;
import com.google.android.gms.location.h;
import com.google.android.gms.location.i;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AssessmentListActivity extends BaseActivity implements RecyclerItemClickListener,
        com.google.android.gms.common.api.c_2.b_2, com.google.android.gms.common.api.c_2.c_3, f {

    private RecyclerView recyclerView;
    private List<Assessment> assessments;
    private SiteListAdapter adapter;
    private TextView yearText, monthText;
    private com.google.android.gms.common.api.c_2 apiClient;
    private LocationRequest locationRequest;
    private Location lastLocation;
    private com.google.android.gms.location.b_2 locationApi = g.b;
    private boolean hasAccurateLocation = false;
    private Activity context = this;
    private boolean sessionChecked = false;

    private void loadAssessments() {
        try {
            // Loads the stored user's assessments. On a DatabaseException the previous list and
            // adapter are left in place.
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


        // Distance gating applies only with an accepted fix, known non-zero site coordinates and a
        // non-zero threshold. Otherwise the site opens directly. The null checks come first
        // because comparing a null wrapper with 0 would throw when unboxed.
        if(hasAccurateLocation && assessment.getSiteLattitude() != null && assessment.getSiteLongitude() != null &&
                assessment.getSiteLattitude() != 0 && assessment.getSiteLongitude() != 0 &&
                assessment.getDistanceThreshold() != 0) {

            otherLocation.setLatitude(assessment.getSiteLattitude());
            otherLocation.setLongitude(assessment.getSiteLongitude());

            // distanceTo gives metres. The value compared with the threshold is that times 1000,
            // so 250 m becomes 250000.
            float distanceInMeters = lastLocation.distanceTo(otherLocation);
            float kms = distanceInMeters;
            kms = kms * 1000;

            if(kms < assessment.getDistanceThreshold()) {

                Bundle bundle = new Bundle();
                bundle.putSerializable("assessment", assessment);

                startActivity(new Intent(context, FacilitiesActivity.class).putExtras(bundle));

            } else DialogUtils.showToast(context, "You are " + distanceInMeters + " kms away from the site!");

        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("assessment", assessment);

            startActivity(new Intent(context, FacilitiesActivity.class).putExtras(bundle));
        }

    }

    private void startLocationUpdates() {

        // Asks only when neither fine nor coarse access is granted. Request code 99 must match
        // onRequestPermissionsResult.
        if (android.support.v4.a.a_2.b(context,
                Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && android.support.v4.a.a_2.b(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {

            android.support.v4.a.a_2.a(context,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    99);

        } else {

            // Seeds lastLocation, but hasAccurateLocation stays false until a(Location) accepts a
            // fix, so onItemClick ignores this seed.
            lastLocation = locationApi.a(apiClient);

            locationApi.a(apiClient, locationRequest, this);

            // Stop the updates after 30 seconds whether or not an accurate fix arrived
            ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
            scheduler.schedule(new Runnable() {
                @Override
                public void run() {

                    // Stops updates at 30 s, even if a(Location) already stopped them.
                    locationApi.a(apiClient, AssessmentListActivity.this);

                    if(!hasAccurateLocation) DialogUtils.showToast(context, "Could not get location");

                }
            }, 30000, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void a(Location location) {
        // Only fixes that report accuracy better than 50 m are kept. The first one ends the
        // updates, and fixes without accuracy are ignored.
        if(location.hasAccuracy() &&
                (location.getAccuracy() < 50)) {

            lastLocation = location;
            hasAccurateLocation = true;
            locationApi.a(apiClient, this);

        }

    }

    /**
     * Starts updates only if the device settings satisfy locationRequest. Otherwise it shows the
     * system resolution dialog under request code 4789, handled in onActivityResult. Other status
     * codes do nothing.
     */
    private void checkLocationSettings () {
        h.a_2 builder = new h.a_2().
                a(locationRequest);
        g.d.a(apiClient, builder.a()).a(new com.google.android.gms.common.api.g<i>() {
            @Override
            public void a(@NonNull i locationSettingsResult) {
                final Status status = locationSettingsResult.a();
                locationSettingsResult.c();
                switch (status.f()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        startLocationUpdates();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.a(context, 4789);
                        } catch (IntentSender.SendIntentException e) {

                        }
                        break;
                }
            }
        });
    }

    @Override
    public void a(Bundle bundle) {
        // Runs only after the client connects, so locationRequest must already be built by then.
        checkLocationSettings();
    }

    @Override
    public void a(@NonNull com.google.android.gms.common.a_2 connectionResult) {}

    @Override
    public void c(int i) {}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4789 && resultCode == Activity.RESULT_OK) startLocationUpdates();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.apptoolbar);
        a(toolbar);

        // The client connects here, but locationRequest is built later in onCreate, before any
        // callback can use it.
        apiClient = new com.google.android.gms.common.api.c_2.a_2(context).a(g.a)
                .a((com.google.android.gms.common.api.c_2.b_2) this)
                .a((com.google.android.gms.common.api.c_2.c_3) this).b();
        if(apiClient != null) apiClient.b();

        yearText = (TextView) findViewById(R.id.cur_year);
        monthText = (TextView) findViewById(R.id.cur_month);

        Calendar calendar = Calendar.getInstance();
        yearText.setText(String.valueOf(calendar.get(Calendar.YEAR)));
        monthText.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG,
                Locale.getDefault()));

        recyclerView = (RecyclerView) findViewById(R.id.rv_site_list);

        locationRequest = LocationRequest.a();
        locationRequest.a(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.a(30000L);
        locationRequest.b(5000L);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults can be empty if the request was interrupted, hence the length check.
        if (requestCode == 99 && grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) startLocationUpdates();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Syncs at most once per activity instance while online. On a sync error nothing is loaded
        // and sessionChecked stays false, so the next resume tries again.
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
                    DialogUtils.showToast(AssessmentListActivity.this, message);
                    DialogUtils.dismissLoading();
                }
            });
        }
    }
}
