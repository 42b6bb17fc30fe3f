package com.videogo.openapi;

/**
 * Stand-in for the EZVIZ EZOpenSDK access token: only the members this app calls.
 */
public class EZAccessToken {

    private volatile String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
