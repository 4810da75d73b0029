/*
 * Holds one assessment question as parsed by Gson: its number and text, its answer options as
 * ControlType entries, the latest comments, its status and attached images. Only the image list,
 * the image flag and the assessor comment have setters. It is Serializable, as are its ControlType
 * and ImageUploadResponse entries, so the whole tree can be serialized together.
 */
package com.dorreno.lookinggood.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Question implements Serializable {

    @SerializedName("AssessmentScheduleId")
    private Integer assessmentScheduleId;

    @SerializedName("AssessmentDetailId")
    private Integer assessmentDetailId;

    @SerializedName("QuestionNo")
    private Integer questionNo;

    @SerializedName("QuestionMasterId")
    private Integer questionMasterId;

    @SerializedName("Question")
    private String question;

    /**
     * The getter returns this list itself, so checking or answering an entry changes this
     * question's data.
     */
    @SerializedName("ControlTypes")
    private List<ControlType> controlTypes;

    /**
     * A Boolean wrapper that is null when the key is absent, so unboxing getCr() then throws.
     */
    @SerializedName("CR")
    private Boolean cr;

    @SerializedName("LatestCommentIDForRFS")
    private Integer latestCommentIDForRFS;

    @SerializedName("RFSLatestComment")
    private String rfsLatestComment;

    /**
     * Each commenter has a raw latest comment and a separate ToShow string. Both come from JSON as
     * they are, and nothing here derives one from the other.
     */
    @SerializedName("RFSLatestCommentToShow")
    private String rfsLatestCommentToShow;

    @SerializedName("AreaManagerLatestComment")
    private String areaManagerLatestComment;

    @SerializedName("AreaManagerLatestCommentToShow")
    private String areaManagerLatestCommentToShow;

    @SerializedName("AssessorComment")
    private String assessorComment;

    @SerializedName("QuestionStatus")
    private String questionStatus;

    /**
     * Stored apart from asImageList; each setter changes only its own field.
     */
    @SerializedName("ImageExists")
    private Boolean imageExists;

    @SerializedName("AssessmentImages")
    private List<ImageUploadResponse> asImageList;

    public String getAreaManagerLatestComment() {
        return areaManagerLatestComment;
    }

    public String getAreaManagerLatestCommentToShow() {
        return areaManagerLatestCommentToShow;
    }

    public List<ImageUploadResponse> getAsImageList() {
        return asImageList;
    }

    public Integer getAssessmentDetailId() {
        return assessmentDetailId;
    }

    public Integer getAssessmentScheduleId() {
        return assessmentScheduleId;
    }

    public String getAssessorComment() {
        return assessorComment;
    }

    public List<ControlType> getControlTypes() {
        return controlTypes;
    }

    public Boolean getCr() {
        return cr;
    }

    public Boolean getImageExists() {
        return imageExists;
    }

    public Integer getLatestCommentIDForRFS() {
        return latestCommentIDForRFS;
    }

    public String getQuestion() {
        return question;
    }

    public Integer getQuestionMasterId() {
        return questionMasterId;
    }

    public Integer getQuestionNo() {
        return questionNo;
    }

    public String getQuestionStatus() {
        return questionStatus;
    }

    public String getRfsLatestComment() {
        return rfsLatestComment;
    }

    public String getRfsLatestCommentToShow() {
        return rfsLatestCommentToShow;
    }

    public void setAsImageList(final List<ImageUploadResponse> asImageList) {
        this.asImageList = asImageList;
    }

    public void setAssessorComment(final String assessorComment) {
        this.assessorComment = assessorComment;
    }

    public void setImageExists(final Boolean imageExists) {
        this.imageExists = imageExists;
    }
}
