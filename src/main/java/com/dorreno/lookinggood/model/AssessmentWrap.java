/*
 * Envelope for a list response. Gson puts the Result array into asList, which stays null when the
 * key is absent, and Total into total, which stays 0.
 */
package com.dorreno.lookinggood.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AssessmentWrap {

    @SerializedName("Result")
    private List<Assessment> asList = null;

    @SerializedName("Total")
    private int total;

    public List<Assessment> getAsList() {
        return asList;
    }

    public int getTotal() {
        return total;
    }
}
