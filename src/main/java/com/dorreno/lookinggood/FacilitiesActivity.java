/*
 * Shows the facilities of one assessment, passed in from the list screen, and lets the user submit
 * its answers. Each onResume reloads the assessment detail from local storage by schedule id into
 * AppInstance.currentAssessment and rebuilds the facility list from it. Tapping a facility opens
 * QuestionnairesActivity with the facility's position and the assessment's identifying fields.
 * Submit reads the detail again, checks that every question is answered (and commented where
 * required), marks it submitted and saves it, then returns to a fresh assessment list.
 */
package com.dorreno.lookinggood;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dorreno.lookinggood.adapter.FacilityListAdapter;
import com.dorreno.lookinggood.base.AppInstance;
import com.dorreno.lookinggood.base.DialogUtils;
import com.dorreno.lookinggood.storage.DatabaseException;
import com.dorreno.lookinggood.storage.LocalRepository;
import com.dorreno.lookinggood.touch.RecyclerItemTouchListener;
import com.dorreno.lookinggood.model.Assessment;
import com.dorreno.lookinggood.model.AssessmentDetail;
import com.dorreno.lookinggood.model.ControlType;
import com.dorreno.lookinggood.model.Facility;
import com.dorreno.lookinggood.model.Question;
import com.dorreno.lookinggood.model.SubFacility;
import com.dorreno.lookinggood.util.CommonUtils;

import java.util.List;

public class FacilitiesActivity extends BaseActivity implements View.OnClickListener {

    private TextView businessUnitView, siteView;
    private RecyclerView facilitiesView;
    private List<Facility> facilities;
    private FacilityListAdapter facilityAdapter;
    /**
     * Set once in onCreate from the intent extra; its schedule id keys every later read of the
     * detail.
     */
    private Assessment assessment = null;
    private Activity activity = this;

    // Returns the index of the first control that has an answer, or -1 if none has
    private int firstAnsweredIndex(List<ControlType> controls) {
        for(int i=0; i<controls.size(); i++) {
            String ans = controls.get(i).getAnswerValue();
            // The scan stops at the first non-blank answer, so answers in later controls never
            // change the result.
            if(!CommonUtils.isBlank(ans)) return i;
        }
        return -1;
    }

    /**
     * Walks facilities, then sub-facilities, then questions in stored order and stops at the first
     * failing question, showing one error dialog that names its question number, facility and
     * sub-facility. Returns true only if no question fails.
     */
    private boolean validateAnswers(AssessmentDetail detail) {
        for(Facility facility : detail.getQuestionFacilityModel()) {
            for(SubFacility subFacility : facility.getSubFacility()) {
                for(Question question : subFacility.getQuestions()) {

                    int ansIndex = firstAnsweredIndex(question.getControlTypes());
                    String message = "";

                    if(ansIndex == -1) {
                        message = "Please fill the answer for the\n" +
                                "QId: " + question.getQuestionNo() + "\n" +
                                "Facility: " + facility.getFacilityMasterName() + "\n" +
                                "SubFacility: " + subFacility.getSubFacilityMasterName();
                        DialogUtils.showErrorDialog(activity, message);

                        return false;

                    } if(ansIndex == 1) {
                        if(CommonUtils.isBlank(question.getAssessorComment())) {

                            message = "Please add comment for the\n" +
                                    "QId: " + question.getQuestionNo() + "\n" +
                                    "Facility: " + facility.getFacilityMasterName() + "\n" +
                                    "SubFacility: " + subFacility.getSubFacilityMasterName();
                            DialogUtils.showErrorDialog(activity, message);

                                return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_draft:
                // Stores nothing itself; it only shows a message.
                DialogUtils.showOkDialog(activity, "Your answers are stored as draft.");
                break;

            case R.id.btn_submit:
                AssessmentDetail detail = null;
                try {
                    // Reads the detail again from local storage by schedule id instead of using
                    // AppInstance.currentAssessment, then validates that copy.
                    detail = LocalRepository.getDetail(this, assessment.getAssessmentScheduleId());
                    if(validateAnswers(detail)) {
                        // The status is set before saveDetail so that the stored detail carries
                        // the submitted status.
                        detail.setUpdateStatus(Assessment.STATUS_ASSESS_SUBMITTED);
                        LocalRepository.saveDetail(activity, detail);

                        DialogUtils.showConfirmDialog(activity, "Your answers are submitted.",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // NEW_TASK with CLEAR_TASK empties the back stack, so the
                                        // assessment list becomes the only screen and its onResume
                                        // loads the list again.
                                        startActivity(new Intent(activity, AssessmentListActivity.class)
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                    }
                                });
                    } else findViewById(R.id.btn_submit).setEnabled(false);
                } catch (DatabaseException ex) {
                    ex.printStackTrace();
                    DialogUtils.showErrorDialog(activity, "Unable to submit your answers!");
                }
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facilities);
        // Requires the extras bundle put there by AssessmentListActivity.onItemClick.
        assessment = (Assessment) getIntent().getExtras().getSerializable("assessment");

        businessUnitView = (TextView) findViewById(R.id.tv_bunit);
        businessUnitView.setText(assessment.getBusinessUnitName());

        siteView = (TextView) findViewById(R.id.tv_siteno);
        siteView.setText(assessment.getSiteNo());

        Toolbar toolbar = (Toolbar) findViewById(R.id.apptoolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        findViewById(R.id.btn_draft).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        facilitiesView = (RecyclerView) findViewById(R.id.rv_facilities);
        facilitiesView.addOnItemTouchListener(new RecyclerItemTouchListener(activity, facilitiesView,
                new RecyclerItemTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        Bundle b = new Bundle();
                        // The facility's adapter position, plus the business unit, site number and
                        // schedule id of this assessment.
                        b.putInt("facility", position);
                        b.putString("bu", assessment.getBusinessUnitName());
                        b.putString("sn", assessment.getSiteNo());
                        b.putInt("sid", assessment.getAssessmentScheduleId());

                        startActivity(new Intent(activity, QuestionnairesActivity.class).putExtras(b));
                    }
                }));
    }

    @Override
    public boolean onNavigateUp() {
        // Returns true whatever the superclass returns.
        super.onNavigateUp();
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the button that a failed validation disabled.
        findViewById(R.id.btn_submit).setEnabled(true);
        try {
            // AppInstance.currentAssessment is global state holding this assessment's detail; it
            // is reloaded on every resume.
            AppInstance.currentAssessment = LocalRepository.getDetail(this, assessment.getAssessmentScheduleId());
            if(AppInstance.currentAssessment != null) {
                facilities = AppInstance.currentAssessment.getQuestionFacilityModel();

                facilityAdapter = new FacilityListAdapter(facilities);
                facilitiesView.setAdapter(facilityAdapter);
            } else {
                DialogUtils.showOkDialog(this, "No facilities found");
                findViewById(R.id.btn_draft).setEnabled(false);
                findViewById(R.id.btn_submit).setEnabled(false);
            }
        } catch (Exception ex) {
            // Any exception from loading or binding is shown only as a toast with its message.
            DialogUtils.showToast(this, ex.getMessage());
        }
    }
}
