/*
 * Holds the full detail of one assessment as parsed by Gson: contact emails and names, schedule
 * and site ids, the status text and a nested list of Facility entries. After parsing, only
 * assessmentStatus and the local updateStatus can change, through their setters. The implicit
 * no-argument constructor lets Gson run field initializers, so updateStatus starts at 0.
 */
package com.dorreno.lookinggood.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AssessmentDetail {
    /**
     * A status in the same String form that assessmentStatus holds and that setAssessmentStatus
     * accepts.
     */
    public static final String STATUS_ASSESSED = "Assessed";

    @SerializedName("RFSEmail")
    private String rfsEmail;

    @SerializedName("AreaManagerEmail")
    private String areaManagerEmail;

    @SerializedName("AssessorEmail")
    private String assessorEmail;

    @SerializedName("BusinessUnitMasterId")
    private Integer businessUnitMasterId;

    @SerializedName("AssessmentStatus")
    private String assessmentStatus;

    @SerializedName("Year")
    private Integer year;

    @SerializedName("Month")
    private String month;

    /**
     * The date stays the raw JSON string; nothing here parses it or checks its format.
     */
    @SerializedName("AssessmentDate")
    private String assessmentDate;

    @SerializedName("AssessmentScheduleId")
    private Integer assessmentScheduleId;

    @SerializedName("AssessorName")
    private String assessorName;

    @SerializedName("AssessorId")
    private Integer assessorId;

    @SerializedName("RFSName")
    private String rfsName;

    @SerializedName("SiteNumber")
    private String siteNumber;

    @SerializedName("SiteToBusinessUnitMapId")
    private Integer siteToBusinessUnitMapId;

    @SerializedName("SiteMasterId")
    private Integer siteMasterId;

    @SerializedName("SiteName")
    private String siteName;

    @SerializedName("AreaManagerName")
    private String areaManagerName;

    @SerializedName("BusinessUnitName")
    private String businessUnitName;

    /**
     * Gson parses the nested Facility objects recursively. The field is null if the key is absent,
     * so check for null before iterating.
     */
    @SerializedName("QuestionFacilityModel")
    private List<Facility> questionFacilityModel;

    /**
     * transient makes Gson skip this field when parsing and when writing. It is therefore never
     * sent and is 0 on a freshly parsed object; only setUpdateStatus changes it.
     */
    private transient int updateStatus = 0;

    public String getAreaManagerEmail() {
        return areaManagerEmail;
    }

    public String getAreaManagerName() {
        return areaManagerName;
    }

    public String getAssessmentDate() {
        return assessmentDate;
    }

    public Integer getAssessmentScheduleId() {
        return assessmentScheduleId;
    }

    public String getAssessmentStatus() {
        return assessmentStatus;
    }

    public String getAssessorEmail() {
        return assessorEmail;
    }

    public Integer getAssessorId() {
        return assessorId;
    }

    public String getAssessorName() {
        return assessorName;
    }

    public Integer getBusinessUnitMasterId() {
        return businessUnitMasterId;
    }

    public String getBusinessUnitName() {
        return businessUnitName;
    }

    public String getMonth() {
        return month;
    }

    /**
     * Returns the live list, not a copy, so changes made through it change this object.
     */
    public List<Facility> getQuestionFacilityModel() {
        return questionFacilityModel;
    }

    public String getRfsEmail() {
        return rfsEmail;
    }

    public String getRfsName() {
        return rfsName;
    }

    public Integer getSiteMasterId() {
        return siteMasterId;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getSiteNumber() {
        return siteNumber;
    }

    public Integer getSiteToBusinessUnitMapId() {
        return siteToBusinessUnitMapId;
    }

    public int getUpdateStatus() {
        return updateStatus;
    }

    public Integer getYear() {
        return year;
    }

    /**
     * Replaces the parsed status text. If this object is written with Gson again, the new value is
     * what goes out.
     */
    public void setAssessmentStatus(String assessmentStatus) {
        this.assessmentStatus = assessmentStatus;
    }

    public void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
    }
}
