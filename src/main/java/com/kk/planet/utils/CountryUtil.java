/*
 * Maps ISO country codes to names through java.util.Locale, in the language of the default locale.
 */
package com.kk.planet.utils;

import android.text.TextUtils;

import java.util.Locale;

public final class CountryUtil {

    private CountryUtil() {
    }

    /** Country name in the user's language for an ISO code such as "US"; other text as it is. */
    public static String getCountryName(String countryCode) {
        if (TextUtils.isEmpty(countryCode)) {
            return "";
        }
        // The code is trimmed only for the lookup; for example, " de" with a German default locale
        // gives "Deutschland".
        String name = new Locale("", countryCode.trim()).getDisplayCountry();
        return TextUtils.isEmpty(name) ? countryCode : name;
    }

    /** No flag images ship with the app, so this is 0 (no image) for every code. */
    public static int getCountryFlagRes(String countryCode) {
        return 0;
    }
}
