/*
 * Uploads a user's locally stored pending assessments and then removes them from the device. The
 * public entry point loads the stored user and that user's pending assessments. For each
 * assessment it walks facility, sub-facility and question. It uploads the image files kept in a
 * per-question folder under the app files directory and attaches the upload results to the
 * question. It then saves the answers and deletes the assessment's image folder and its local
 * record.
 */
package com.dorreno.lookinggood.service;

import android.content.Context;
import android.util.Log;

import com.dorreno.lookinggood.api.ApiCalls;
import com.dorreno.lookinggood.storage.LocalRepository;
import com.dorreno.lookinggood.util.PrefsStore;
import com.dorreno.lookinggood.model.AssessmentDetail;
import com.dorreno.lookinggood.model.Facility;
import com.dorreno.lookinggood.model.ImageUploadResponse;
import com.dorreno.lookinggood.model.LGUser;
import com.dorreno.lookinggood.model.Question;
import com.dorreno.lookinggood.model.SubFacility;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class AssessmentSubmission {

    private static final String TAG = "A-SUBMIT";

    /**
     * Removes the directory under the app files dir named after this assessment's schedule id,
     * together with its contents.
     */
    private static void deleteImages(Context context, AssessmentDetail assessment) {
        List<File> files = Arrays.asList(new File(context.getFilesDir().getAbsolutePath()).listFiles());
        for (File f : files) {
            if (f.isDirectory()) {
                if (f.getName().equals(assessment.getAssessmentScheduleId().toString())) {
                    deleteRecursive(f);
                }
            }
        }
    }

    /**
     * Children are deleted depth-first before the directory itself, because File.delete fails on a
     * directory that still has entries.
     */
    private static void deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                deleteRecursive(f);
            }
        }
        file.delete();
    }

    /**
     * Looks in <root>/<assessmentId>/<questionId>, for example files/12/7 for schedule 12 and
     * question 7. It returns null when that folder is absent, and listFiles can also yield null,
     * so callers test for null and for length.
     */
    private static File[] getImages(File root, int assessmentId, int questionId) {
        File assessmentDir = new File(root.getPath() + "/" + assessmentId + "/" + questionId);

        if (assessmentDir.exists()) {
            return assessmentDir.listFiles();
        }

        return null;
    }

    /**
     * Scans only the direct entries of parentDir, since nothing is queued back. It collects the
     * entries found inside any directory named after the schedule id.
     */
    private static List<File> getListFiles(File parentDir, AssessmentDetail assessment) {
        List<File> inFiles = new ArrayList<>();
        Queue<File> files = new LinkedList<>();
        files.addAll(Arrays.asList(parentDir.listFiles()));
        while (!files.isEmpty()) {
            File file = files.remove();
            if (file.isDirectory() && file.getName().equals(assessment.getAssessmentScheduleId().toString())) {
                inFiles.addAll(Arrays.asList(file.listFiles()));
            }
        }
        return inFiles;
    }

    /**
     * Assessments are handled one after another, and local cleanup for each happens only after
     * saveAnswers returns. An exception from any call therefore ends the loop and leaves the
     * current and later assessments stored for the next run.
     */
    private static void processAssessments(Context context, List<AssessmentDetail> pendingAssessments) throws Exception {
        for (AssessmentDetail assessment : pendingAssessments) {
            ApiCalls.clearImages(context, assessment.getAssessmentScheduleId());
            File rootFolder = new File(context.getFilesDir().getAbsolutePath());
            for (Facility facility : assessment.getQuestionFacilityModel()) {
                for (SubFacility subFacility : facility.getSubFacility()) {
                    for (Question question : subFacility.getQuestions()) {
                        File[] files = getImages(rootFolder, assessment.getAssessmentScheduleId(), question.getQuestionMasterId());
                        // A question with no folder, or an empty one, keeps its image flag and
                        // image list as they were.
                        if ( files != null && files.length > 0 ) {
                            question.setImageExists(true);

                            List<ImageUploadResponse> imageUploadResponses = new ArrayList<>();
                            for (File f : files) {
                                List<ImageUploadResponse> responses = ApiCalls.uploadImage(context, assessment.getAssessmentScheduleId(),
                                        question.getQuestionMasterId(), f);
                                // Only the first response per file is kept, tagged with the
                                // question id. A file whose upload gives null or an empty list
                                // adds nothing, so three files can yield fewer than three entries.
                                if (responses != null && responses.size() > 0) {
                                    responses.get(0).setQuestionMasterId(question.getQuestionMasterId());
                                    imageUploadResponses.add(responses.get(0));
                                }
                            }
                            question.setAsImageList(imageUploadResponses);
                        }
                    }
                }
            }

            // The JSON is built before the status changes, so the log shows the earlier status
            // while saveAnswers gets the object marked assessed.
            String json = new Gson().toJson(assessment);
            assessment.setAssessmentStatus(AssessmentDetail.STATUS_ASSESSED);
            Log.d(TAG, json);

            String saveAnswerResponse = ApiCalls.saveAnswers(context, assessment);
            Log.d(TAG, saveAnswerResponse);

            deleteImages(context, assessment);

            LocalRepository.deleteAssessment(context, assessment.getAssessmentScheduleId());
        }
    }

    /**
     * Synchronized on the class, so overlapping callers cannot process the same pending list at
     * once. With no stored user nothing runs, and any exception is logged and not rethrown.
     */
    public synchronized static void uploadSubmittedAssessments(Context context) {
        try {
            LGUser user = PrefsStore.getUser(context);
            if ( user != null ) {
                List<AssessmentDetail> pendingAssessments = LocalRepository.getPendingDetails(context, user.getUserId());
                if (pendingAssessments.size() > 0) {
                    processAssessments(context, pendingAssessments);
                }
            }
        } catch (Exception ex) {
            // String.valueOf turns a null message into the text "null" before logging.
            Log.e(TAG, String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }
    }
}
