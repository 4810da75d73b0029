/*
 * Holds one scheduled assessment entry as read from JSON. Gson fills each field from the key named
 * in its @SerializedName, and the getters only read the values back. With no setters, no field
 * changes through this class after construction or parsing. There is no no-argument constructor,
 * so Gson allocates instances without running the constructor, and any key absent from the JSON
 * leaves its field null. The constructor itself sets twelve fields and leaves the rest null.
 */
package com.dorreno.lookinggood.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Assessment implements Serializable {
    /**
     * Int codes 0, 1 and 2, in the order not started, in progress and submitted; this class only
     * declares them and never reads them.
     */
    public final static int STATUS_ASSESS_NOT_STARTED = 0;
    public final static int STATUS_ASSESS_IN_PROGRESS = 1;
    public final static int STATUS_ASSESS_SUBMITTED = 2;

    @SerializedName("AssessmentScheduleId")
    private Integer assessmentScheduleId;

    @SerializedName("Year")
    private Integer year;

    @SerializedName("Month")
    private String month;

    @SerializedName("BusinessUnitName")
    private String businessUnitName;

    @SerializedName("SiteNo")
    private String siteNo;

    @SerializedName("SiteName")
    private String siteName;

    @SerializedName("IsActive")
    private Boolean isActive;

    @SerializedName("IsDeleted")
    private Boolean isDeleted;

    @SerializedName("Status")
    private String status;

    /**
     * The site coordinates are Double wrappers that stay null when the JSON omits them, so check
     * them before unboxing.
     */
    @SerializedName("SiteLattitude")
    private Double siteLattitude;

    @SerializedName("SiteLongitude")
    private Double siteLongitude;

    /**
     * This is the only snake_case key here, and Gson matches keys exactly, so the value is read
     * from distance_threshold and never from DistanceThreshold.
     */
    @SerializedName("distance_threshold")
    private Integer distanceThreshold;

    @SerializedName("TotalCount")
    private Integer totalCount;

    @SerializedName("SiteToBusinessUnitMapId")
    private Integer siteToBusinessUnitMapId;

    @SerializedName("BusinessUnitMasterId")
    private Integer businessUnitMasterId;

    @SerializedName("AssessorId")
    private Integer assessorId;

    @SerializedName("FacilityName")
    private String facilityName;

    @SerializedName("FacilityStatus")
    private String facilityStatus;

    /**
     * This id is held as a String, unlike the other ids in this class, which are Integer.
     */
    @SerializedName("FacilityToSiteMapId")
    private String facilityToSiteMapId;

    @SerializedName("AssessorName")
    private String assessorName;

    @SerializedName("LastAssessorName")
    private String lastAssessorName;

    @SerializedName("RFSId")
    private Integer rFSId;

    @SerializedName("AreaManagerId")
    private Integer areaManagerId;

    @SerializedName("RFSManager")
    private String rFSManager;

    @SerializedName("QualityAdmin")
    private String qualityAdmin;

    @SerializedName("AreaManager")
    private String areaManager;

    @SerializedName("SuperUser")
    private String superUser;

    @SerializedName("IsDelegated")
    private Boolean isDelegated;

    /**
     * Fills twelve fields. An object built here, rather than parsed, keeps every other field null,
     * including the facility, assessor, manager, count and mapping ids.
     */
    public Assessment(Integer assessmentScheduleId, Integer year, String month, String businessUnitName, String siteNo, String siteName, Boolean isActive, Boolean isDeleted, String status, Double siteLattitude, Double siteLongitude, Integer distanceThreshold) {
        this.assessmentScheduleId = assessmentScheduleId;
        this.year = year;
        this.month = month;
        this.businessUnitName = businessUnitName;
        this.siteNo = siteNo;
        this.siteName = siteName;
        this.isActive = isActive;
        this.isDeleted = isDeleted;
        this.status = status;
        this.siteLattitude = siteLattitude;
        this.siteLongitude = siteLongitude;
        this.distanceThreshold = distanceThreshold;
    }

    /**
     * The Boolean getters return the wrapper, which is null when the key was absent. Using the
     * result directly in an if then throws NullPointerException.
     */
    public Boolean getActive() {
        return isActive;
    }

    public String getAreaManager() {
        return areaManager;
    }

    public Integer getAreaManagerId() {
        return areaManagerId;
    }

    public Integer getAssessmentScheduleId() {
        return assessmentScheduleId;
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

    public Boolean getDelegated() {
        return isDelegated;
    }

    public Boolean getDeleted() {
        return isDeleted;
    }

    public Integer getDistanceThreshold() {
        return distanceThreshold;
    }

    public String getFacilityName() {
        return facilityName;
    }

    public String getFacilityStatus() {
        return facilityStatus;
    }

    public String getFacilityToSiteMapId() {
        return facilityToSiteMapId;
    }

    public String getLastAssessorName() {
        return lastAssessorName;
    }

    public String getMonth() {
        return month;
    }

    public String getQualityAdmin() {
        return qualityAdmin;
    }

    public Double getSiteLattitude() {
        return siteLattitude;
    }

    public Double getSiteLongitude() {
        return siteLongitude;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getSiteNo() {
        return siteNo;
    }

    public Integer getSiteToBusinessUnitMapId() {
        return siteToBusinessUnitMapId;
    }

    public String getStatus() {
        return status;
    }

    public String getSuperUser() {
        return superUser;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public Integer getYear() {
        return year;
    }

    public Integer getrFSId() {
        return rFSId;
    }

    public String getrFSManager() {
        return rFSManager;
    }
}
