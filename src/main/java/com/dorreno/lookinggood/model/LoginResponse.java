/*
 * Gson fills accessToken from access_token and error from error; a key missing from the JSON
 * leaves its field null.
 */
package com.dorreno.lookinggood.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the OAuth2 token reply: the access token on success, the error otherwise.
 */
public class LoginResponse {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("error")
    private String error;

    public String getAccessToken() {
        return accessToken;
    }

    public String getError() {
        return error;
    }
}
