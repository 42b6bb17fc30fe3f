package com.videogo.openapi;

import java.util.UUID;

/**
 * Stand-in for the EZVIZ EZOpenSDK: only the members this app calls. There is no EZVIZ cloud or
 * login page here: opening the login page counts as logging in at once with a fresh random token,
 * which logout clears.
 */
public class EZOpenSDK {

    private static final EZOpenSDK INSTANCE = new EZOpenSDK();

    private final EZAccessToken accessToken = new EZAccessToken();

    public static EZOpenSDK getInstance() {
        return INSTANCE;
    }

    public void openLoginPage() {
        accessToken.setAccessToken(UUID.randomUUID().toString().replace("-", ""));
    }

    public EZAccessToken getEZAccessToken() {
        return accessToken;
    }

    public void logout() {
        accessToken.setAccessToken(null);
    }
}
