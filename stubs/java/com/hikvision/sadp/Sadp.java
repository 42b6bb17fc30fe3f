package com.hikvision.sadp;

/**
 * Stand-in for the Hikvision SADP device-discovery SDK: only the members this app calls. The app never starts a search, so there is nothing to clear up.
 */
public class Sadp {

    private static final Sadp INSTANCE = new Sadp();

    public static Sadp getInstance() {
        return INSTANCE;
    }

    public boolean SADP_Clearup() {
        return true;
    }
}
