/*
 * Calls AssessmentSubmission.uploadSubmittedAssessments directly and checks the outcome as soon as
 * it returns. A refused upload leaves the photo and the pending row in place. A successful one
 * removes only the uploaded schedule's photo folder and its pending row.
 */
package com.dorreno.lookinggood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorreno.lookinggood.model.LGUser;
import com.dorreno.lookinggood.service.AssessmentSubmission;
import com.dorreno.lookinggood.storage.LocalRepository;
import com.dorreno.lookinggood.util.PrefsStore;

import java.io.File;

import org.junit.Test;

public class AssessmentSubmissionTest extends AppTestCase {

    @Test
    public void keepsTheAssessmentAndPhotosWhenTheServerRefuses() throws Exception {
        logIn("assessor1", "Assess#2026");
        syncedList();
        DataSubmissionServiceTest.submit(this, 42);
        File photo = DataSubmissionServiceTest.photo(this, "42/101/a.jpg");
        LGUser user = PrefsStore.getUser(app);
        // Swaps in an authorization token the server never issued and keeps the user id and
        // verification token, so the upload is refused.
        PrefsStore.saveUser(app, new LGUser(user.getUserId(), "not-issued", user.getRequestVerificationToken()));

        AssessmentSubmission.uploadSubmittedAssessments(app);
        assertTrue(photo.exists());
        assertEquals(42, (int) LocalRepository.getPendingDetails(app, "assessor1").get(0).getAssessmentScheduleId());
    }

    @Test
    public void deletesOnlyTheUploadedSchedulesPhotos() throws Exception {
        logIn("assessor1", "Assess#2026");
        syncedList();
        DataSubmissionServiceTest.submit(this, 4);
        File submitted = DataSubmissionServiceTest.photo(this, "4/101/a.jpg");
        // Schedule 42 is not submitted here, so its photo must survive.
        File other = DataSubmissionServiceTest.photo(this, "42/101/b.jpg");

        AssessmentSubmission.uploadSubmittedAssessments(app);
        assertFalse(submitted.exists());
        assertTrue(other.exists());
        assertTrue(LocalRepository.getPendingDetails(app, "assessor1").isEmpty());
    }
}
