package com.aldatix.apps.photoLab.storage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.a.g;
import com.google.firebase.c.e;
import com.google.firebase.c.i;
import com.google.firebase.g.d_2;
import com.google.firebase.g.h;
import com.cyvotor.portra.core.FileHelper;
import com.cyvotor.portra.core.PreferenceManager;
import com.cyvotor.portra.listener.PrepareLoaderListener;
import com.cyvotor.portra.model.ContentMetaData;
import com.cyvotor.portra.model.CountryContentMetaData;
import com.cyvotor.portra.model.PrepareMetaData;

import d.b.c_2;
import d.b.f;

import java.io.File;
import java.util.Set;

/**
 * Loads prepare, content and country metadata and caches them through PreferenceManager.
 */
public class ContentLoader {

    public static h getRemoteReference(String reference) {
        return d_2.a().a(reference);
    }

    /**
     * A missing snapshot sends null through deferred.b, the call used for the database error. The
     * content and country loaders instead send null through the call used for results.
     */
    private static f<PrepareMetaData, com.google.firebase.c.b_2, Void> loadPrepareMetaData() {
        final d.b.b_2 deferred = new d.b.a.d_2<>();
        e.a().a("prepareMetaData").a(new i() {
            @Override
            public void a(com.google.firebase.c.a_2 snapshot) {
                if (snapshot.a()) {
                    // The snapshot value is written out as jsonData and parsed by gson into
                    // PrepareMetaData.
                    String jsonData = new g().a().b().a(snapshot.b());
                    com.google.a.f gson = new com.google.a.f();
                    PrepareMetaData result = gson.a(jsonData, PrepareMetaData.class);
                    deferred.a(result);
                } else {
                    deferred.b((Object) null);
                }
            }

            @Override
            public void a(com.google.firebase.c.b_2 databaseError) {
                deferred.b(databaseError);
            }
        });
        return deferred.a();
    }

    /**
     * Built-in contents are unzipped only while the stored flag is false; a failed unzip leaves it
     * false, so the next call tries again.
     */
    public static void loadContents(final Context context, final String countryCode, final PrepareLoaderListener prepareLoaderListener) {

        boolean areBuiltInContentsUnzipped = PreferenceManager.isBuiltInContents(context);
        if (!areBuiltInContentsUnzipped) {
            ContentCache contentCache = ContentCache.getInstance(context);
            boolean builtInContentsUnzipped = contentCache.unzipBuiltInContents(context.getAssets());
            PreferenceManager.setBuiltInContents(context, builtInContentsUnzipped);
        }

        // Read before any loading starts, so failure reports say whether an earlier run had
        // completed.
        final boolean cacheContentLoaded = PreferenceManager.isDefaultCacheLoaded(context);
        // Check if network is available
        if (!isNetworkAvailable(context)) {
            if (prepareLoaderListener != null) {
                prepareLoaderListener.onCompletion(cacheContentLoaded);
            }
        }

        // Start processing.

        loadPrepareMetaData()
                .b(new c_2<PrepareMetaData>() {
                    @Override
                    public void a(PrepareMetaData frstResult) {

                        // Check if the user country code is published.
                        PrepareMetaData.CountryPrepareMetaData countryPrepareMetaData = (PrepareMetaData.CountryPrepareMetaData) frstResult.getCountries().get(countryCode);

                        // Initially load the U.S. content.
                        String loadCountryCode = "us";

                        // Only an exact "publish" status switches to the user's country; a missing
                        // entry or any other status keeps "us".
                        if (countryPrepareMetaData != null) {
                            String countryPublishStatus = countryPrepareMetaData.getStatus();
                            if (countryPublishStatus != null && countryPublishStatus.equals("publish")) {
                                loadCountryCode = countryCode;
                            }
                        }

                        // Save the country code to load.
                        PreferenceManager.setDefaultLoadCountryCode(context, loadCountryCode);

                        // The server timestamp decides whether contents are fetched again.
                        final f loadContentMetaDataTask = loadContentMetaDataIfNewer(context, frstResult.getContents().getUpdateTimeStamp());

                        PrepareMetaData.CountryPrepareMetaData countryPrepareMetaData2;
                        countryPrepareMetaData2 = (PrepareMetaData.CountryPrepareMetaData) frstResult.getCountries().get(loadCountryCode);
                        // Looked up with loadCountryCode, the code actually chosen, which may be
                        // "us".
                        final f loadCountryMetaDataTask = loadCountryMetaDataIfNewer(context, countryPrepareMetaData2.getUpdateTimeStamp(), loadCountryCode);


                        // The flag set here is the one cacheContentLoaded reads on later runs,
                        // including offline ones.
                        class CacheLoadedCallback implements d.b.a_2<d.b.b.c_2, d.b.b.e> {
                            @Override
                            public void a(f.a_2 state, d.b.b.c_2 result, d.b.b.e error) {

                                // Signal that the loading is completed for the first time.
                                PreferenceManager.setDefaultCacheLoaded(context, true);
                                if (prepareLoaderListener != null) {
                                    prepareLoaderListener.onCompletion(true);
                                }
                            }
                        }


                        // Deletes every filters entry whose name is not a filter key in the cached
                        // content metadata, so entry names must equal filter uids. It reads
                        // preferences, so it sees JSON saved by loadContentMetaDataIfNewer.
                        class StaleFileCleaner implements d.b.a_2<d.b.b.c_2, d.b.b.e> {
                            @Override
                            public void a(f.a_2 state, d.b.b.c_2 result, d.b.b.e error) {
                                ContentMetaData contentMetaData = PreferenceManager.getContentMetaData(context);
                                Set<String> validFiles = contentMetaData.getFilters().keySet();
                                File filtersDir[] = ContentCache.getInstance(context).listFilterFiles();
                                for (File file : filtersDir){
                                    if (!validFiles.contains(file.getName())){
                                        FileHelper.deleteDir(file);
                                    }
                                }
                            }
                        }


                        // Once both loads have finished, run the callbacks.
                        new d.b.a.c_2()
                                .a(loadContentMetaDataTask, loadCountryMetaDataTask)
                                // Mark that the data are now loaded at the first time.
                                .a(new CacheLoadedCallback())
                                // Remove filter files that are no longer listed.
                                .a(new StaleFileCleaner());
                    }

                })
                .a(new d.b.d_2<com.google.firebase.c.b_2>() {
                    @Override
                    public void a(com.google.firebase.c.b_2 e) {
                        if (prepareLoaderListener != null) {
                            prepareLoaderListener.onCompletion(cacheContentLoaded);
                        }
                    }
                });

    }

    /**
     * True for connected or connecting; false when there is no active network. Reading network
     * state requires the ACCESS_NETWORK_STATE permission.
     */
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        boolean isAvailable = false;
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            isAvailable = true;
        }

        return isAvailable;
    }

    /**
     * A missing snapshot yields null through the same call as a real result.
     */
    private static f<ContentMetaData, com.google.firebase.c.b_2, Void> loadContentMetaData() {
        final d.b.b_2 deferred = new d.b.a.d_2<>();
        e.a().a("contents").a(new i() {
            @Override
            public void a(com.google.firebase.c.a_2 snapshot) {
                if (snapshot.a()) {
                    String jsonData = new g().a().b().a(snapshot.b());
                    com.google.a.f gson = new com.google.a.f();
                    ContentMetaData result = gson.a(jsonData, ContentMetaData.class);
                    deferred.a(result);
                } else {
                    deferred.a((Object) null);
                }
            }

            @Override
            public void a(com.google.firebase.c.b_2 databaseError) {
                deferred.b(databaseError);
            }
        });


        return deferred.a();

    }

    /**
     * Fetches only when the server timestamp is strictly greater. For example, with a cached 100,
     * a server value of 100 skips and 101 fetches. The not-newer case and the error handler both
     * pass null through deferred.a.
     */
    private static f loadContentMetaDataIfNewer(final Context context, final long timestamp) {

        final d.b.b_2 deferred = new d.b.a.d_2<>();

        if (timestamp > PreferenceManager.getCacheContentsUpdateTimeStamp(context)) {

            loadContentMetaData().a(new c_2<ContentMetaData>() {
                @Override
                public void a(ContentMetaData result) {

                    new com.google.a.f().a(result);
                    com.google.a.f gson = new com.google.a.f();
                    String contentMetaDataJson = gson.a(result);
                    // The timestamp is stored only after the JSON, so a failed serialization keeps
                    // the old timestamp and forces a refetch later.
                    if (contentMetaDataJson != null) {
                        PreferenceManager.setCacheContentJSON(context, contentMetaDataJson);
                        PreferenceManager.setCacheContentsUpdateTimeStamp(context, timestamp);
                    }
                    deferred.a(result);
                }
            }).a(new d.b.d_2<com.google.firebase.c.b_2>() {
                @Override
                public void a(com.google.firebase.c.b_2 e) {
                    deferred.a((Object) null);
                }
            });

        } else {
            deferred.a((Object) null);
        }

        return deferred.a();
    }


    /**
     * Same rules as loadContentMetaDataIfNewer, with the JSON and timestamp cached per country
     * code.
     */
    private static f loadCountryMetaDataIfNewer(final Context context, final long timestamp, final String countryCode) {

        final d.b.b_2 deferred = new d.b.a.d_2<>();

        if (timestamp > PreferenceManager.getCacheCountryUpdateTimeStamp(context, countryCode)) {

            loadCountryMetaData(countryCode).a(new c_2<CountryContentMetaData>() {
                @Override
                public void a(CountryContentMetaData result) {

                    com.google.a.f gson = new com.google.a.f();
                    String contentMetaDataJson = gson.a(result);
                    if (contentMetaDataJson != null) {
                        PreferenceManager.setCacheCountryJSON(context, countryCode, contentMetaDataJson);
                        PreferenceManager.setCacheCountryUpdateTimeStamp(context, countryCode, timestamp);
                    }
                    deferred.a(result);
                }
            }).a(new d.b.d_2<com.google.firebase.c.b_2>() {
                @Override
                public void a(com.google.firebase.c.b_2 e) {
                    deferred.a((Object) null);
                }
            });


        } else {
            deferred.a((Object) null);
        }

        return deferred.a();
    }

    /**
     * A missing snapshot yields null through the same call as a real result.
     */
    private static f<CountryContentMetaData, com.google.firebase.c.b_2, Void> loadCountryMetaData(String countryCode) {
        final d.b.b_2 deferred = new d.b.a.d_2<>();
        e.a().a("v1").a(countryCode).a(new i() {
            @Override
            public void a(com.google.firebase.c.a_2 snapshot) {
                if (snapshot.a()) {
                    String jsonData = new g().a().b().a(snapshot.b());
                    com.google.a.f gson = new com.google.a.f();
                    CountryContentMetaData result = gson.a(jsonData, CountryContentMetaData.class);
                    deferred.a(result);
                } else {
                    deferred.a((Object) null);
                }
            }

            @Override
            public void a(com.google.firebase.c.b_2 databaseError) {
                deferred.b(databaseError);
            }
        });

        return deferred.a();
    }
}
