package com.aldatix.apps.photoLab.imaging;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The shimmer editor's settings in one SharedPreferences file: the materials server's address,
 * the last AMID fetched, the tutorial flag and the theme in use.
 */
public class AppMasterStore {
    /**
     * System property that points the app at another materials server (e.g. a local one); its
     * value must end with "/".
     */
    public static final String MATERIALS_URL_PROPERTY = "photoLab.materialsUrl";

    private static final String BASE_URL = "BaseUrl";
    private static final String ENDPOINT_PATH = "EndpointPath";
    private static final String AMID = "AMID";
    private static final String TUTORIAL_SHOWN = "TutorialShown";
    private static final String SHIMMER_NAME = "ShimmerName";
    private static final String FRAME_NAME = "FrameName";

    private final SharedPreferences preferences;

    public AppMasterStore(Context context) {
        preferences = context.getSharedPreferences("AppMasterStore", Context.MODE_PRIVATE);
    }

    public static String materialsUrl() {
        return System.getProperty(MATERIALS_URL_PROPERTY,
                "http://materials.example/photoeditormaterials/ExtraAppsFrames/SampleDev/ColorSplashPhotoEditorShimmer/");
    }

    public String getBaseUrl() {
        return preferences.getString(BASE_URL, materialsUrl());
    }

    public String getEndpointPath() {
        return preferences.getString(ENDPOINT_PATH, "getdir.php?oauth_tocken=YOUR_OAUTH_TOKEN");
    }

    public String getAmid() {
        return preferences.getString(AMID, "");
    }

    public void saveAmid(String amid) {
        preferences.edit().putString(AMID, amid).commit();
    }

    public String getTutorialShown() {
        return preferences.getString(TUTORIAL_SHOWN, "");
    }

    public void setTutorialShown(String shown) {
        preferences.edit().putString(TUTORIAL_SHOWN, shown).commit();
    }

    public void setShimmerName(String name) {
        preferences.edit().putString(SHIMMER_NAME, name).commit();
    }

    /**
     * The folder of the theme in use, as setShimmerName stored it.
     */
    public String getSelectedDirectory() {
        return preferences.getString(SHIMMER_NAME, "");
    }

    public void setFrameName(String name) {
        preferences.edit().putString(FRAME_NAME, name).commit();
    }

    /**
     * The frame file of the theme in use, as setFrameName stored it.
     */
    public String getFramePath() {
        return preferences.getString(FRAME_NAME, "");
    }
}
