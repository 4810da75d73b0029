/*
 * Starts DataSubmissionService after preparing a submitted schedule 4 with two photos. It waits
 * for the service to remove the photo folder and the local row, then fetches the questions from
 * the server to check what arrived. submit and photo are shared with the other tests.
 */
package com.dorreno.lookinggood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorreno.lookinggood.api.ApiFactory;
import com.dorreno.lookinggood.model.AssessmentDetail;
import com.dorreno.lookinggood.model.Facility;
import com.dorreno.lookinggood.model.Question;
import com.dorreno.lookinggood.model.SubFacility;
import com.dorreno.lookinggood.service.DataSubmissionService;
import com.dorreno.lookinggood.storage.LocalRepository;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DataSubmissionServiceTest extends AppTestCase {

    /** Answers every question "yes" and marks the assessment submitted, as the facilities screen does. */
    static void submit(AppTestCase test, int scheduleId) throws Exception {
        AssessmentDetail detail = LocalRepository.getDetail(test.app, scheduleId);
        for (Facility facility : detail.getQuestionFacilityModel()) {
            for (SubFacility subFacility : facility.getSubFacility()) {
                // Only the first control type of each question gets "Y"; a question with no
                // control types throws.
                for (Question question : subFacility.getQuestions()) question.getControlTypes().get(0).setAnswerValue("Y");
            }
        }
        detail.setUpdateStatus(2);
        LocalRepository.saveDetail(test.app, detail);
    }

    /**
     * Writes a short text file, not an image, at files/<path>. Paths follow
     * schedule/question/name, so "4/101/a.jpg" is a photo of question 101 in schedule 4.
     */
    static File photo(AppTestCase test, String path) throws Exception {
        File file = new File(test.app.getFilesDir(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("photo " + path).getBytes());
        }
        return file;
    }

    @Test
    public void uploadsSubmittedAssessmentsInTheBackground() throws Exception {
        logIn("assessor1", "Assess#2026");
        syncedList();
        submit(this, 4);
        photo(this, "4/101/a.jpg");
        photo(this, "4/101/b.jpg");

        // create only; the service works in the background, so both waits below poll.
        Robolectric.buildService(DataSubmissionService.class).create();
        waitFor("upload", () -> !new File(app.getFilesDir(), "4").exists());
        waitFor("row deleted", () -> {
            // getDetail can throw and BooleanSupplier cannot, so failures become AssertionError.
            try {
                return LocalRepository.getDetail(app, 4) == null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // A synchronous call on the test thread, parsed with plain Gson.
        String json = ApiFactory.getService(app).getQuestions(4).execute().body();
        AssessmentDetail saved = new Gson().fromJson(json, AssessmentDetail.class);
        assertEquals(AssessmentDetail.STATUS_ASSESSED, saved.getAssessmentStatus());
        Question first = saved.getQuestionFacilityModel().get(0).getSubFacility().get(0).getQuestions().get(0);
        assertEquals("Y", first.getControlTypes().get(0).getAnswerValue());
        assertTrue(first.getImageExists());
        // Both photo files reached the server as images of the first question.
        assertEquals(2, first.getAsImageList().size());
    }
}
