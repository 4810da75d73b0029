/*
 * Holds one sub-facility of an assessment, with its questions, as Gson fills it from the
 * capitalised JSON keys; it has only getters, so values come from deserialization alone and the
 * question list is handed out as stored.
 */
package com.dorreno.lookinggood.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SubFacility implements Serializable {

    @SerializedName(value = "AssessmentFacilityManagerId")
    private Integer assessmentFacilityManagerId;

    /**
     * Gson leaves this null when the JSON has no "Questions" key.
     */
    @SerializedName(value = "Questions")
    private List<Question> questions;

    @SerializedName(value = "SubFacilityMasterId")
    private Integer subFacilityMasterId;

    @SerializedName(value = "SubFacilityMasterName")
    private String subFacilityMasterName;

    public Integer getAssessmentFacilityManagerId() {
        return assessmentFacilityManagerId;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public Integer getSubFacilityMasterId() {
        return subFacilityMasterId;
    }

    public String getSubFacilityMasterName() {
        return subFacilityMasterName;
    }
}
