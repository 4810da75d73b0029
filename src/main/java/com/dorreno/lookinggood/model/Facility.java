/*
 * Holds one facility of an assessment as parsed by Gson, with its ids and a nested list of
 * SubFacility entries. It appears in AssessmentDetail's questionFacilityModel list and offers only
 * getters.
 */
package com.dorreno.lookinggood.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Facility implements Serializable {

    @SerializedName("AssessmentScheduleId")
    private Integer assessmentScheduleId;

    @SerializedName("FacilityMasterId")
    private Integer facilityMasterId;

    @SerializedName("FacilityMasterName")
    private String facilityMasterName;

    @SerializedName("AssessmentFacilityManagerId")
    private Integer assessmentFacilityManagerId;

    @SerializedName("RFSId")
    private Integer rfsId;

    @SerializedName("AreaManagerId")
    private Integer areaManagerId;

    /**
     * Parsed recursively, and null if the key is missing. The getter returns this list itself, so
     * changes made through it stay on this object.
     */
    @SerializedName("SubFacility")
    private List<SubFacility> subFacility;

    public Integer getAreaManagerId() {
        return areaManagerId;
    }

    public Integer getAssessmentFacilityManagerId() {
        return assessmentFacilityManagerId;
    }

    public Integer getAssessmentScheduleId() {
        return assessmentScheduleId;
    }

    public Integer getFacilityMasterId() {
        return facilityMasterId;
    }

    public String getFacilityMasterName() {
        return facilityMasterName;
    }

    public Integer getRfsId() {
        return rfsId;
    }

    public List<SubFacility> getSubFacility() {
        return subFacility;
    }
}
