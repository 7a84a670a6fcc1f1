/*
 * Holds three static resource bundles (error, general and utility config) that every caller in the
 * JVM shares. prepareBundles loads all three for one locale and replaces whatever was held before.
 * Each getter instead loads its own bundle with the default locale on first use if nothing was
 * prepared. The getters therefore work without setup, but a bundle prepared for a specific locale
 * stays in use until prepareBundles runs again.
 */
package com.garlevel.omni.wf.util.app.res;

import com.garlevel.omni.wf.util.app.exception.AppGenericException;

import java.util.Locale;
import java.util.ResourceBundle;

public class ResourceBundles {

    private static ResourceBundle errorRSB = null;
    private static ResourceBundle generalRSB = null;
    private static ResourceBundle ngutilityconfigRSB = null;

    public static final String GENERAL_BUNDLE = "wfgeneral";
    public static final String ERROR_BUNDLE = "wferror";
    public static final String NGUTILITYCONFIG_BUNDLE = "ngutilityconfig";

    /**
     * Constructing an instance only triggers loading with the default locale; all state stays
     * static.
     */
    public ResourceBundles() throws Exception {
        prepareBundles();
    }

    public static void prepareBundles() throws Exception {
        prepareBundles(Locale.getDefault());
    }

    public static void prepareBundles(String language, String country) throws Exception {
        Locale locale = new Locale(language, country);
        prepareBundles(locale);
    }

    /**
     * Loads in order error, general, then utility config. If one getBundle call throws, the
     * bundles already assigned keep the new locale and the rest keep their previous values.
     */
    public static void prepareBundles(Locale locale) throws AppGenericException {
        errorRSB = ResourceBundle.getBundle(ERROR_BUNDLE, locale);
        if (errorRSB == null) {
            throw new AppGenericException("Error Resource bundle not found!!!!!!");
        }
        generalRSB = ResourceBundle.getBundle(GENERAL_BUNDLE, locale);
        if (generalRSB == null) {
            throw new AppGenericException("General Resource bundle not found!!!!!!");
        }
        ngutilityconfigRSB = ResourceBundle.getBundle(NGUTILITYCONFIG_BUNDLE, locale);
        if (ngutilityconfigRSB == null) {
            throw new AppGenericException("NGUtilityConfig Resource bundle not found!!!!!!");
        }

    }

    /**
     * A missing key raises MissingResourceException from the bundle. The array getters throw
     * ClassCastException when the value is not a String array.
     */
    public static String getErrorString(String key) {
        if (errorRSB == null) {
            errorRSB = ResourceBundle.getBundle(ERROR_BUNDLE);
        }
        return errorRSB.getString(key);
    }

    public static String[] getErrorStringArray(String key) {
        if (errorRSB == null) {
            errorRSB = ResourceBundle.getBundle(ERROR_BUNDLE);
        }
        return errorRSB.getStringArray(key);
    }

    public static String getString(String key) {
        if (generalRSB == null) {
            generalRSB = ResourceBundle.getBundle(GENERAL_BUNDLE);
        }
        return generalRSB.getString(key);
    }

    public static String[] getStringAttay(String key) {
        if (generalRSB == null) {
            generalRSB = ResourceBundle.getBundle(GENERAL_BUNDLE);
        }
        return generalRSB.getStringArray(key);
    }

    public static String getWDGCString(String key) {
        if (ngutilityconfigRSB == null) {
            ngutilityconfigRSB = ResourceBundle.getBundle(NGUTILITYCONFIG_BUNDLE);
        }
        return ngutilityconfigRSB.getString(key);
    }

    public static String[] getWDGCStringArray(String key) {
        if (ngutilityconfigRSB == null) {
            ngutilityconfigRSB = ResourceBundle.getBundle(NGUTILITYCONFIG_BUNDLE);
        }
        return ngutilityconfigRSB.getStringArray(key);
    }
}
