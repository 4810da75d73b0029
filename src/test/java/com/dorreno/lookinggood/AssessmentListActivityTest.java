/*
 * Drives the list screen after logging in as assessor1. It covers the monthly sync and what it
 * stores, how a second sync treats a local draft and a submitted assessment, the location check
 * before a site opens, and the facilities screen that follows. Row 0 is schedule 4 at site 1004,
 * and schedule 42 is the other synced row.
 */
package com.dorreno.lookinggood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorreno.lookinggood.model.Assessment;
import com.dorreno.lookinggood.model.AssessmentDetail;
import com.dorreno.lookinggood.storage.LocalRepository;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AssessmentListActivityTest extends AppTestCase {

    /**
     * Reads the text of one view in the row at an adapter position; the row must be on screen.
     */
    private static String rowText(RecyclerView rows, int position, int id) {
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void syncsThisMonthsSchedulesAndListsThem() throws Exception {
        logIn("assessor1", "Assess#2026");
        AssessmentListActivity list = syncedList();

        RecyclerView rows = list.findViewById(R.id.rv_site_list);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Retail North", rowText(rows, 0, R.id.site_list_row_name));
        assertEquals("1004", rowText(rows, 0, R.id.site_list_row_number));
        assertEquals("Retail South", rowText(rows, 1, R.id.site_list_row_name));
        // Month and year are checked against the device clock and the default locale at run time.
        Calendar now = Calendar.getInstance();
        assertEquals(String.valueOf(now.get(Calendar.YEAR)), ((TextView) list.findViewById(R.id.cur_year)).getText().toString());
        assertEquals(now.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()),
                ((TextView) list.findViewById(R.id.cur_month)).getText().toString());
        // The sync also stores the detail of schedule 42, with both its facilities.
        assertEquals(2, LocalRepository.getDetail(app, 42).getQuestionFacilityModel().size());
        Assessment stored = LocalRepository.getAssessments(app, "assessor1").get(0);
        assertTrue(stored.getActive() && !stored.getDeleted());
    }

    @Test
    public void syncKeepsDraftsAndSubmittedAssessments() throws Exception {
        logIn("assessor1", "Assess#2026");
        syncedList();
        // Marks schedule 4 as an edited draft (status 1) and schedule 42 as submitted (status 2)
        // before syncing again.
        AssessmentDetail draft = LocalRepository.getDetail(app, 4);
        draft.getQuestionFacilityModel().get(0).getSubFacility().get(0).getQuestions().get(0).setAssessorComment("kept");
        draft.setUpdateStatus(1);
        LocalRepository.saveDetail(app, draft);
        AssessmentDetail submitted = LocalRepository.getDetail(app, 42);
        submitted.setUpdateStatus(2);
        LocalRepository.saveDetail(app, submitted);

        // Building the list again runs a second sync over the edited rows.
        AssessmentListActivity list = syncedList();
        RecyclerView rows = list.findViewById(R.id.rv_site_list);
        // The submitted schedule leaves the list but stays pending for upload, and the draft keeps
        // its comment.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("1004", rowText(rows, 0, R.id.site_list_row_number));
        assertEquals("kept", LocalRepository.getDetail(app, 4).getQuestionFacilityModel().get(0)
                .getSubFacility().get(0).getQuestions().get(0).getAssessorComment());
        assertEquals(42, (int) LocalRepository.getPendingDetails(app, "assessor1").get(0).getAssessmentScheduleId());
    }

    @Test
    public void opensASiteWithoutALocationFix() throws Exception {
        logIn("assessor1", "Assess#2026");
        AssessmentListActivity list = syncedList();
        // No fix has been delivered, and the assess button still opens the site.
        assess(list, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(FacilitiesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, (int) ((Assessment) next.getSerializableExtra("assessment")).getAssessmentScheduleId());
    }

    /**
     * Feeds a fused-provider fix with 10 m accuracy straight into the activity's location
     * callback.
     */
    private static void fix(AssessmentListActivity list, double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        try {
            list.onLocationChanged(location);
        } catch (IllegalStateException playServicesAbsent) {
            // removeLocationUpdates: "GoogleApiClient is not connected yet." under Robolectric
        }
    }

    @Test
    public void opensASiteOnlyWithinItsDistanceThreshold() throws Exception {
        logIn("assessor1", "Assess#2026");
        AssessmentListActivity list = syncedList();
        // Site 1004 is at 25.2797, 55.3666 with a threshold of 2 km.
        fix(list, 25.2797 + 0.045, 55.3666);
        // A fix 0.045 degrees of latitude north is roughly 5 km away, past the threshold, so no
        // screen opens and a toast gives the distance.
        assess(list, 0);
        assertNull(shadowOf(list).getNextStartedActivity());
        // The regex accepts any digits after 4.9, and the toast text doubles as the failure
        // message.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("You are 4\\.9\\d* kms away from the site!"));

        // 0.009 degrees north is roughly 1 km, inside the 2 km threshold, so the same tap now
        // opens the facilities screen.
        fix(list, 25.2797 + 0.009, 55.3666);
        assess(list, 0);
        assertEquals(FacilitiesActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void facilitiesScreenListsFacilitiesOpensQuestionnairesAndGoesUp() throws Exception {
        // openFirstSite leaves the facilities screen of schedule 4 with both rows laid out.
        FacilitiesActivity facilities = openFirstSite().get();
        assertEquals("Retail North", ((TextView) facilities.findViewById(R.id.tv_bunit)).getText().toString());
        assertEquals("1004", ((TextView) facilities.findViewById(R.id.tv_siteno)).getText().toString());
        RecyclerView rows = facilities.findViewById(R.id.rv_facilities);
        // Child index 1 is the second facility, since the list sits at its top.
        View shop = rows.getChildAt(1);
        assertEquals("Shop", ((TextView) shop.findViewById(R.id.facilities_row_name)).getText().toString());
        // The light row, recycled for an odd position, drops its background.
        RecyclerView.ViewHolder forecourt = rows.findViewHolderForAdapterPosition(0);
        assertNotNull(forecourt.itemView.getBackground());
        // Binding the same holder at position 1 and then back at 0 shows that the background
        // depends on the position bound, and it restores the row for the tap below.
        rows.getAdapter().bindViewHolder(forecourt, 1);
        assertNull(forecourt.itemView.getBackground());
        rows.getAdapter().bindViewHolder(forecourt, 0);

        tap(rows, 1);
        Intent questions = shadowOf(facilities).getNextStartedActivity();
        assertEquals(QuestionnairesActivity.class.getName(), questions.getComponent().getClassName());
        // The extras carry the tapped position as facility and the schedule id as sid.
        assertEquals(1, questions.getIntExtra("facility", -1));
        assertEquals(4, questions.getIntExtra("sid", -1));

        // Up: Android's navigateUpTo, which Robolectric leaves undone, goes to the manifest's parent.
        assertTrue(facilities.onSupportNavigateUp());
        assertEquals(AssessmentListActivity.class.getName(),
                facilities.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
