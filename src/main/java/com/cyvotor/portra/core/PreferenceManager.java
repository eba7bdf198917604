/*
 * Static accessors over one app-private SharedPreferences file. It holds a per-version built-in
 * flag, cached content and per-country JSON with update timestamps, a set of active content uids,
 * a default country code and a coach flag. Per-version and per-country entries use a base key
 * joined to a suffix with an underscore. Every setter uses commit, so a read right after a write
 * sees the new value. The JSON getters parse the cached strings with Gson into model objects.
 */
package com.cyvotor.portra.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cyvotor.portra.model.ContentMetaData;
import com.cyvotor.portra.model.CountryContentMetaData;

import java.util.HashSet;
import java.util.Set;

public class PreferenceManager {
    /**
     * Changing this name leaves every stored value behind in the old file.
     */
    private static final String PREFER_NAME = "com.cyvotor.portra.preference";

    private static final String BUILT_IN_CONTENTS = "BUILT_IN_CONTENTS";
    private static final String CACHE_DEFAULT_LOADED = "CACHE_DEFAULT_LOADED";

    private static final String CACHE_CONTENTS = "CACHE_CONTENTS";
    private static final String CACHE_CONTENTS_UPDATE_TIMESTAMP = "CACHE_CONTENTS_UPDATE_TIMESTAMP";
    private static final String CACHE_COUNTRY = "CACHE_COUNTRY";
    private static final String CACHE_COUNTRY_UPDATE_TIMESTAMP = "CACHE_COUNTRY_UPDATE_TIMESTAMP";
    private static final String ACTIVE_CONTENTS = "ACTIVE_CONTENTS";

    private static final String DEFAULT_LOAD_COUNTRY_CODE = "DEFAULT_LOAD_COUNTRY_CODE";

    private static final String COACH_MAIN = "COACH_MAIN";

    private static SharedPreferences getPreference(Context context) {
        return context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
    }

    public static void setBuiltInContents(Context context, boolean value) {
        try {
            // The key ends in the app's versionName, so after an update the flag reads false until
            // it is set again; if the package lookup fails, nothing is written.
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            getPreference(context).edit()
                    .putBoolean(String.format("%s_%s", BUILT_IN_CONTENTS, versionName), value)
                    .commit();
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    public static boolean isBuiltInContents(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return getPreference(context).getBoolean(String.format("%s_%s", BUILT_IN_CONTENTS, versionName), false);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    public static void setCacheContentsUpdateTimeStamp(Context context, long value) {
        getPreference(context).edit().putLong(CACHE_CONTENTS_UPDATE_TIMESTAMP, value).commit();
    }

    public static long getCacheContentsUpdateTimeStamp(Context context) {
        // Returns 0 when no timestamp has been stored.
        return getPreference(context).getLong(CACHE_CONTENTS_UPDATE_TIMESTAMP, 0);
    }


    public static void setCacheCountryUpdateTimeStamp(Context context, String country, long value) {
        // Each country gets its own key: for "us" it is the contents timestamp key followed by
        // "_us".
        getPreference(context).edit().putLong(String.format("%s_%s", CACHE_CONTENTS_UPDATE_TIMESTAMP, country), value).commit();
    }

    public static long getCacheCountryUpdateTimeStamp(Context context, String country) {
        return getPreference(context).getLong(String.format("%s_%s", CACHE_CONTENTS_UPDATE_TIMESTAMP, country), 0);
    }


    public static void setDefaultCacheLoaded(Context context, boolean loaded) {
        getPreference(context).edit().putBoolean(CACHE_DEFAULT_LOADED, loaded).commit();
    }

    public static boolean isDefaultCacheLoaded(Context context) {
        return getPreference(context).getBoolean(CACHE_DEFAULT_LOADED, false);
    }

    public static void setCacheContentJSON(Context context, String json) {
        // commit writes synchronously; its success result is ignored here.
        getPreference(context).edit().putString(CACHE_CONTENTS, json).commit();
    }

    public static String getCacheContentJSON(Context context) {
        // null when nothing is cached.
        return getPreference(context).getString(CACHE_CONTENTS, null);
    }

    public static void setCacheCountryJSON(Context context, String country, String json) {
        getPreference(context).edit().putString(String.format("%s_%s", CACHE_COUNTRY,country), json).commit();
    }

    public static String getCacheCountryJSON(Context context, String country) {
        return getPreference(context).getString(String.format("%s_%s", CACHE_COUNTRY, country), null);
    }

    /**
     * Returns null when JsonSyntaxException is thrown; any other exception propagates.
     */
    public static ContentMetaData getContentMetaData(Context context) {
        try {
            // A missing cache passes null to Gson, which returns null as well.
            return new Gson().fromJson(getCacheContentJSON(context), ContentMetaData.class);
        } catch (JsonSyntaxException t) {
        }
        return null;
    }

    /**
     * The second argument is used as the country code in the cache key.
     */
    public static CountryContentMetaData getCountryContentMetaData(Context context, String country) {
        try {
            return new Gson().fromJson(getCacheCountryJSON(context, country), CountryContentMetaData.class);
        } catch (JsonSyntaxException t) {
        }
        return null;
    }

    private static Set<String> getActiveContents(Context context) {
        // Returns the stored set when present, otherwise a new empty set.
        return getPreference(context).getStringSet(ACTIVE_CONTENTS, new HashSet<String>());
    }

    public static boolean isActiveContent(Context context, String uid) {
        // The empty default makes any uid never stored read as inactive.
        return getPreference(context).getStringSet(ACTIVE_CONTENTS, new HashSet<String>()).contains(uid);
    }

    public static void setActiveContent(Context context, String uid, boolean value) {
        Set<String> activeContents = getActiveContents(context);

        if (value) {
            activeContents.add(uid);
        } else {
            activeContents.remove(uid);
        }

        // Removing and committing first makes the following put a real change, because the edited
        // set may equal the value already held in memory and the write could be skipped.
        getPreference(context).edit().remove(ACTIVE_CONTENTS).commit();
        getPreference(context).edit().putStringSet(ACTIVE_CONTENTS, activeContents).commit();
    }

    public static void setDefaultLoadCountryCode(Context context, String value) {
        getPreference(context).edit().putString(DEFAULT_LOAD_COUNTRY_CODE, value).commit();
    }

    public static String getDefaultLoadCountryCode(Context context) {
        // Falls back to "us" until a code is stored.
        return getPreference(context).getString(DEFAULT_LOAD_COUNTRY_CODE, "us");
    }

    public static void setVisibleOfEditorCoachAPNG(Context context, boolean isShown) {
        getPreference(context).edit().putBoolean(COACH_MAIN, isShown).commit();
    }

    public static boolean getVisibleOfEditorCoachAPNG(Context context) {
        // Defaults to true, so the coach shows until it is stored as false.
        return getPreference(context).getBoolean(COACH_MAIN, true);
    }
}
