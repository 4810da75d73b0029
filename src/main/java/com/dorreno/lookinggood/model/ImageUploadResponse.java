/*
 * Holds the reply to an image upload. Gson fills all four fields, setQuestionMasterId is the only
 * way to change one afterwards, and the class has no getters.
 */
package com.dorreno.lookinggood.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImageUploadResponse implements Serializable {

    @SerializedName("ImageURL")
    private String imageURL;

    @SerializedName("AssessmentImageId")
    private int assessmentImageId;

    @SerializedName("AssessmentScheduleId")
    private int assessmentScheduleId;

    @SerializedName("QuestionMasterId")
    private int questionMasterId;

    public void setQuestionMasterId(final int questionMasterId) {
        this.questionMasterId = questionMasterId;
    }
}
