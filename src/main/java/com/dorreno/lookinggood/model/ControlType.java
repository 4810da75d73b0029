/*
 * Holds one answer option of a question, with its score and entered answer value; Gson fills the
 * annotated fields from JSON. After parsing, only answerValue and the checked flag change, through
 * their setters.
 */
package com.dorreno.lookinggood.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ControlType implements Serializable {

    @SerializedName("AssessmentDetailId")
    private Integer assessmentDetailId;

    @SerializedName("QuestionTypeId")
    private Integer questionTypeId;

    @SerializedName("QuestionValueId")
    private Integer questionValueId;

    @SerializedName("QuestionValueName")
    private String questionValueName;

    @SerializedName("AssessmentAnswerId")
    private Integer assessmentAnswerId;

    @SerializedName("Score")
    private Integer score;

    @SerializedName("AnswerValue")
    private String answerValue;

    private boolean isChecked = false;

    public String getAnswerValue() {
        return answerValue;
    }

    public Integer getAssessmentAnswerId() {
        return assessmentAnswerId;
    }

    public Integer getAssessmentDetailId() {
        return assessmentDetailId;
    }

    public Integer getQuestionTypeId() {
        return questionTypeId;
    }

    public Integer getQuestionValueId() {
        return questionValueId;
    }

    public String getQuestionValueName() {
        return questionValueName;
    }

    public Integer getScore() {
        return score;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setAnswerValue(String answerValue) {
        this.answerValue = answerValue;
    }

    public void setChecked(final boolean isChecked) {
        this.isChecked = isChecked;
    }
}
