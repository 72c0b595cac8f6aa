// Stand-in for the Tenjin attribution SDK (com.tenjin.android; not served). There is no attribution
// service here, so it reports nothing anywhere.
package com.tenjin.android;

import android.content.Context;

public class TenjinSDK {
    private static TenjinSDK instance;

    private TenjinSDK() {
    }

    public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
        if (instance == null) instance = new TenjinSDK();
        return instance;
    }

    public void connect() {
    }

    public void eventWithName(String name) {
    }
}
