/*
 * One shared set of app switches held in public fields. Both get and getInstance return the same
 * object.
 */
package com.kk.planet.config;

/**
 * App switches. The Facebook and Google sign-in ids are empty, which hides those login buttons.
 */
public class AppConfig {

    private static final AppConfig INSTANCE = new AppConfig();

    public String facebookAppId = "";
    public String googleClientId = "";
    public boolean videoChatEnabled = true;

    public static AppConfig get() {
        return INSTANCE;
    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }
}
