package com.evberia.developmode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Switches and choices of the develop mode: whether it is on, whether crashes are reported, where
 * reports go, and the country and language overrides offered in the develop-mode preferences.
 */
public final class ReportSettings {
    /**
     * Process-wide and static; isDevelopModeEnabled reads it.
     */
    public static boolean developModeEnabled = false;
    public static boolean disableCrashReport = false;
    public static String[] reportEmails = {"feedback@mail.example"};

    private ReportSettings() {
    }

    /**
     * "default" (no override) first, then every ISO 3166 country code in lower case, the form the
     * country lookups return.
     */
    public static List<String> getCountries() {
        List<String> countries = new ArrayList<String>();
        countries.add("default");
        for (String country : Locale.getISOCountries()) {
            // Locale.US keeps lower-casing independent of the default locale, which changeLanguage
            // may change.
            countries.add(country.toLowerCase(Locale.US));
        }
        return countries;
    }

    /**
     * "default" (the system language) first, then the languages the app can be switched to.
     */
    public static List<String> getLanguages() {
        // Entries use the "language_COUNTRY" form that changeLanguage splits on "_".
        return new ArrayList<String>(Arrays.asList("default", "en", "zh_TW", "zh_CN", "ko", "ja"));
    }
}
