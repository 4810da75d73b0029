/*
 * Robolectric tests that drive the questionnaire screen through its views. They open the first
 * site's facility list and then a facility's question list. They tap the Yes, No or N/A button on
 * rows found by question number and type comments. Then they check both the in-memory assessment
 * in AppInstance.currentAssessment and what LocalRepository.getDetail(app, 4) has stored. row and
 * answer look only among the list children laid out now, which is why the class asks for a tall
 * screen. The cases cover saving and reopening a draft, the prompt before a No with comments or
 * photos is changed, header view reuse, the checks before submitting, and logout.
 */
package com.dorreno.lookinggood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorreno.lookinggood.adapter.QuestionListAdapter;
import com.dorreno.lookinggood.base.AppInstance;
import com.dorreno.lookinggood.model.AssessmentDetail;
import com.dorreno.lookinggood.model.Question;
import com.dorreno.lookinggood.model.SubFacility;
import com.dorreno.lookinggood.storage.LocalRepository;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A tall screen, so that every question of a facility shows at once. */
@Config(qualifiers = "w411dp-h1600dp")
public class QuestionnairesActivityTest extends AppTestCase {

    /** The row of the question with this number, as the list shows it now. */
    static View row(QuestionnairesActivity questions, int questionNo) {
        // settle() runs first so the children scanned below match the state after the last click,
        // edit or dialog.
        settle();
        ExpandableListView list = questions.findViewById(R.id.expandable);
        // Only children attached now are scanned. A question in a collapsed group or scrolled off
        // screen is never found and fails with the error below rather than giving null.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Header rows have no tv_question_no and give null here, so they are skipped. The
            // match is on the shown text, so questionNo 2 matches the row whose number view reads
            // "2".
            TextView number = list.getChildAt(i).findViewById(R.id.tv_question_no);
            if (number != null && number.getText().toString().equals(String.valueOf(questionNo))) return list.getChildAt(i);
        }
        throw new AssertionError("no row for question " + questionNo);
    }

    static void answer(QuestionnairesActivity questions, int questionNo, int option) {
        // The row is looked up afresh on every call, because the list can bind another view to a
        // question after any change. option is the id of a button inside that row, such as
        // R.id.btn_question_no.
        row(questions, questionNo).findViewById(option).performClick();
        // Settling after the click lets any dialog or rebinding the click causes happen before the
        // caller asserts.
        settle();
    }

    private static Question question(int facility, int sub, int index) {
        // Reads the model the screen edits, bypassing the views. In Forecourt, (0, 0, 0) is
        // question 1, (0, 0, 1) is question 2, and (0, 1, 0) is question 3, the first of the
        // second sub-facility.
        return AppInstance.currentAssessment.getQuestionFacilityModel().get(facility).getSubFacility().get(sub)
                .getQuestions().get(index);
    }

    @Test
    public void answersQuestionsWithCommentsAndSavesADraft() throws Exception {
        ActivityController<FacilitiesActivity> facilities = openFirstSite();
        QuestionnairesActivity questions = openFacility(facilities.get(), 0);
        assertEquals("Forecourt", ((TextView) questions.findViewById(R.id.tv_facility_name)).getText().toString());
        ExpandableListView list = questions.findViewById(R.id.expandable);
        // Two sub-facility groups, and both must be expanded, since row() later finds question 3
        // in the second one.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Are the nozzles free of leaks?",
                ((TextView) row(questions, 2).findViewById(R.id.tv_question_text)).getText().toString());

        // A No answer opens the row's comment section. Question 2, answered Yes below, keeps it
        // hidden.
        answer(questions, 1, R.id.btn_question_no);
        assertEquals(View.VISIBLE, row(questions, 1).findViewById(R.id.comment_section).getVisibility());
        EditText comment = row(questions, 1).findViewById(R.id.et_comment);
        // Focus is taken before the edit and cleared after it. The comment must be in the model by
        // the time focus leaves the field.
        assertTrue(comment.requestFocus());
        comment.setText("Display 3 is cracked");
        comment.clearFocus();
        assertEquals("Display 3 is cracked", question(0, 0, 0).getAssessorComment());
        answer(questions, 2, R.id.btn_question_yes);
        answer(questions, 3, R.id.btn_question_na);
        assertEquals(View.GONE, row(questions, 2).findViewById(R.id.comment_section).getVisibility());

        questions.findViewById(R.id.btn_save).performClick();
        assertEquals("Your answers are stored as draft", dialogMessage());
        clickDialog(YES);
        assertTrue(questions.isFinishing());
        // Read back from storage, not from AppInstance, so this proves the draft was written.
        // Control types run Yes, No, N/A, so "N" at index 1 is the No answer.
        AssessmentDetail stored = LocalRepository.getDetail(app, 4);
        Question first = stored.getQuestionFacilityModel().get(0).getSubFacility().get(0).getQuestions().get(0);
        assertEquals("N", first.getControlTypes().get(1).getAnswerValue());
        assertEquals("Display 3 is cracked", first.getAssessorComment());

        // The draft shows again when the screen opens again.
        facilities.pause().resume();
        // A new activity built from the same intent must load the stored draft into fresh views.
        questions = Robolectric.buildActivity(QuestionnairesActivity.class, questions.getIntent()).setup().get();
        assertTrue(((RadioButton) row(questions, 1).findViewById(R.id.btn_question_no)).isChecked());
        assertTrue(((RadioButton) row(questions, 3).findViewById(R.id.btn_question_na)).isChecked());
        assertEquals("Display 3 is cracked", ((EditText) row(questions, 1).findViewById(R.id.et_comment)).getText().toString());
    }

    @Test
    public void leavingNoAsksBeforeDeletingCommentAndPhotos() throws Exception {
        QuestionnairesActivity questions = openFacility(openFirstSite().get(), 0);
        answer(questions, 1, R.id.btn_question_no);
        // The comment is set straight on the model, so the prompt below comes from model state,
        // not from anything typed.
        question(0, 0, 0).setAssessorComment("Leaking");
        answer(questions, 2, R.id.btn_question_yes);
        answer(questions, 3, R.id.btn_question_na);
        // A file placed in this directory counts as a photo of question 1. The prompt must leave
        // it in place when declined and delete it when accepted.
        File photos = new File(app.getFilesDir(), "4/101");
        assertTrue(photos.mkdirs() && new File(photos, "a.jpg").createNewFile());

        // Moving question 1 away from No while it has a comment and a photo must ask before
        // changing anything.
        answer(questions, 1, R.id.btn_question_yes);
        assertEquals("Do you want to delete the photos and comments that has been added?", dialogMessage());
        clickDialog(NO);
        settle();
        // Declining rolls the radio group back to No and keeps both the comment and the photo.
        assertTrue(((RadioButton) row(questions, 1).findViewById(R.id.btn_question_no)).isChecked());
        assertEquals("Leaking", question(0, 0, 0).getAssessorComment());
        assertTrue(photos.exists());
        // Declining acts on the tapped row only: question 3, bound last, keeps its N/A.
        assertEquals("NA", question(0, 1, 0).getControlTypes().get(2).getAnswerValue());
        assertTrue(((RadioButton) row(questions, 3).findViewById(R.id.btn_question_na)).isChecked());
        // Declining keeps the answer the question had: a "yes" with photos stays "yes".
        assertTrue(new File(app.getFilesDir(), "4/102").mkdirs());
        answer(questions, 2, R.id.btn_question_na);
        clickDialog(NO);
        settle();
        assertEquals("Y", question(0, 0, 1).getControlTypes().get(0).getAnswerValue());
        assertTrue(((RadioButton) row(questions, 2).findViewById(R.id.btn_question_yes)).isChecked());

        // Accepting sets the comment to null, records NA at index 2, and removes the photo
        // directory along with its file.
        answer(questions, 1, R.id.btn_question_na);
        clickDialog(YES);
        settle();
        assertTrue(((RadioButton) row(questions, 1).findViewById(R.id.btn_question_na)).isChecked());
        assertNull(question(0, 0, 0).getAssessorComment());
        assertEquals("NA", question(0, 0, 0).getControlTypes().get(2).getAnswerValue());
        assertFalse(photos.exists());

        // Back press saves too: the stored copy holds NA afterwards, not only the model.
        questions.onBackPressed();
        assertTrue(questions.isFinishing());
        assertEquals("NA", LocalRepository.getDetail(app, 4).getQuestionFacilityModel().get(0).getSubFacility().get(0)
                .getQuestions().get(0).getControlTypes().get(2).getAnswerValue());
    }

    @Test
    public void aHeaderLeftByAnUnnamedSubFacilityServesANamedOne() {
        // Gson fills only SubFacilityMasterName here: empty for the first group and Pumps for the
        // second.
        List<SubFacility> groups = new Gson().fromJson("[{\"SubFacilityMasterName\":\"\"},{\"SubFacilityMasterName\":\"Pumps\"}]",
                new TypeToken<List<SubFacility>>() {}.getType());
        ExpandableListView list = new ExpandableListView(app);
        QuestionListAdapter adapter = new QuestionListAdapter(app, groups, 4);
        list.setAdapter(adapter);
        View unnamed = adapter.getGroupView(0, true, null, list);
        // The unnamed group's view is handed back as convertView for group 1, as list recycling
        // does. The adapter must set the header text again even though the reused view last showed
        // a group without a name.
        TextView header = adapter.getGroupView(1, true, unnamed, list).findViewById(R.id.tv_sub_facility_header);
        assertEquals("Pumps", header.getText().toString());
    }

    @Test
    public void submitsOnlyWhenEveryQuestionIsAnsweredAndEveryNoCommented() throws Exception {
        ActivityController<FacilitiesActivity> controller = openFirstSite();
        FacilitiesActivity facilities = controller.get();
        facilities.findViewById(R.id.btn_draft).performClick();
        // The draft button has its own message, ending in a full stop, unlike the questionnaire's
        // save message.
        assertEquals("Your answers are stored as draft.", dialogMessage());
        facilities.findViewById(R.id.btn_submit).performClick();
        // Submit names the first unanswered question it meets, here QId 1 in Forecourt and Pumps,
        // and leaves the submit button disabled.
        assertEquals("Please fill the answer for the\nQId: 1\nFacility: Forecourt\nSubFacility: Pumps", dialogMessage());
        assertFalse(facilities.findViewById(R.id.btn_submit).isEnabled());

        QuestionnairesActivity forecourt = openFacility(facilities, 0);
        answer(forecourt, 1, R.id.btn_question_yes);
        answer(forecourt, 2, R.id.btn_question_no);
        answer(forecourt, 3, R.id.btn_question_yes);
        forecourt.onBackPressed();
        // Submit is asserted enabled again only after the facilities screen has been paused and
        // resumed.
        controller.pause().resume();
        assertTrue(facilities.findViewById(R.id.btn_submit).isEnabled());
        QuestionnairesActivity shop = openFacility(facilities, 1);
        // The second facility holds questions 4 and 5. Once every question has an answer, the
        // check moves on to comments.
        answer(shop, 4, R.id.btn_question_yes);
        answer(shop, 5, R.id.btn_question_na);
        shop.onBackPressed();
        facilities.findViewById(R.id.btn_submit).performClick();
        // Question 2 was answered No with no comment, so answers alone do not pass.
        assertEquals("Please add comment for the\nQId: 2\nFacility: Forecourt\nSubFacility: Pumps", dialogMessage());

        // Paused and resumed again, as after the first failed check, before the missing comment is
        // added.
        controller.pause().resume();
        forecourt = openFacility(facilities, 0);
        EditText comment = row(forecourt, 2).findViewById(R.id.et_comment);
        comment.requestFocus();
        comment.setText("Nozzle 2 drips");
        comment.clearFocus();
        forecourt.onBackPressed();
        facilities.findViewById(R.id.btn_submit).performClick();
        assertEquals("Your answers are submitted.", dialogMessage());
        // Checked before the dialog is confirmed: the submitted detail already waits among
        // assessor1's pending details.
        assertEquals(1, LocalRepository.getPendingDetails(app, "assessor1").size());
        clickDialog(YES);
        Intent list = shadowOf(facilities).getNextStartedActivity();
        assertEquals(AssessmentListActivity.class.getName(), list.getComponent().getClassName());
        // The list starts as a new task that clears the old one, so nothing of the questionnaire
        // stays behind it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, list.getFlags());
        RecyclerView rows = syncedList().findViewById(R.id.rv_site_list);
        // After the submission the list shows exactly one schedule row.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("1042", ((TextView) rows.getChildAt(0).findViewById(R.id.site_list_row_number)).getText().toString());
    }

    @Test
    public void logsOutFromTheMenuAfterAskingAndStoresTheDraft() throws Exception {
        QuestionnairesActivity questions = openFacility(openFirstSite().get(), 0);
        answer(questions, 1, R.id.btn_question_yes);
        Toolbar toolbar = questions.findViewById(R.id.apptoolbar);
        // The toolbar menu is read only after settling, which gives the options menu time to be
        // created.
        settle();
        assertEquals("Logout", toolbar.getMenu().findItem(R.id.action_logout).getTitle().toString());

        // The item is handed straight to onOptionsItemSelected, the same handler a tap on it would
        // reach.
        questions.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_logout));
        assertEquals("Do you really want to logout?", dialogMessage());
        clickDialog(NO);
        assertFalse(questions.isFinishing());

        questions.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_logout));
        clickDialog(YES);
        assertTrue(questions.isFinishing());
        Intent login = shadowOf(questions).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        // The Yes given before logout is stored at index 0, so confirming logout stores the draft
        // first.
        assertEquals("Y", LocalRepository.getDetail(app, 4).getQuestionFacilityModel().get(0).getSubFacility().get(0)
                .getQuestions().get(0).getControlTypes().get(0).getAnswerValue());
    }
}
