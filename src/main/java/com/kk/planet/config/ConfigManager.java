package com.kk.planet.config;

public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    /** Whether plan cards also show the price in the local currency. */
    public boolean showCurrencyPrice = false;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }
}
