/*
 * Request body for an assessment search, written to JSON by Gson under capitalised keys plus
 * lower-case skip and take.
 */
package com.dorreno.lookinggood.model;

import com.google.gson.annotations.SerializedName;

public class AssessmentSearchRequest {
    /**
     * Search text is empty, business unit 0, status Scheduled, skip 0 and take 100. No setters
     * change these defaults.
     */
    @SerializedName("Search")
    private String searchString = "";

    @SerializedName("Year")
    private int year;

    @SerializedName("Month")
    private int month = 0;

    @SerializedName("BusinessUnitId")
    private int businessUnitId = 0;

    @SerializedName("Status")
    private String status = "Scheduled";

    @SerializedName("skip")
    private int skip = 0;

    @SerializedName("take")
    private int take = 100;


    public AssessmentSearchRequest(int year, int month) {
        this.year = year;
        this.month = month;
    }
}
