/*
 * Holds a user id and two token strings, set once in the constructor and only read afterwards.
 * PrefsStore saves it as Gson JSON keyed by these field names, so renaming a field leaves it null
 * when older stored JSON is read.
 */
package com.dorreno.lookinggood.model;

public class LGUser {
    private String userId;
    private String authorizationToken;
    private String requestVerificationToken;

    public LGUser(String userId, String authorizationToken, String requestVerificationToken) {
        this.userId = userId;
        this.authorizationToken = authorizationToken;
        this.requestVerificationToken = requestVerificationToken;
    }

    public String getAuthorizationToken() {
        return authorizationToken;
    }

    public String getRequestVerificationToken() {
        return requestVerificationToken;
    }

    public String getUserId() {
        return userId;
    }
}
