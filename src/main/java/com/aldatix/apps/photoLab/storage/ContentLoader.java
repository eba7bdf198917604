/*
 * Fetches filter metadata from Firebase Realtime Database and caches it as JSON in
 * PreferenceManager, together with each part's server timestamp. loadContents is the entry point:
 * it unpacks the built-in filters until that succeeds, reports at once when offline, and otherwise
 * reads "prepareMetaData" for the latest timestamps and the countries that are published. It then
 * starts the global content load and one country load. Each goes to the network only when the
 * server timestamp is newer than the cached one, and neither ever rejects. When both settle, the
 * first-load flag is set, the listener gets true, and filter folders that are no longer listed are
 * deleted.
 */
package com.aldatix.apps.photoLab.storage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.GsonBuilder;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.cyvotor.portra.core.FileHelper;
import com.cyvotor.portra.core.PreferenceManager;
import com.cyvotor.portra.listener.PrepareLoaderListener;
import com.cyvotor.portra.model.ContentMetaData;
import com.cyvotor.portra.model.CountryContentMetaData;
import com.cyvotor.portra.model.PrepareMetaData;

import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;

import java.io.File;
import java.util.Set;

public class ContentLoader {

    /**
     * Returns a Firebase Storage reference for the given path in the default bucket.
     */
    public static StorageReference getRemoteReference(String reference) {
        return FirebaseStorage.getInstance().getReference(reference);
    }

    /**
     * A missing snapshot sends null through deferred.reject, the call used for the database error. The
     * content and country loaders instead send null through the call used for results.
     */
    private static Promise<PrepareMetaData, DatabaseError, Void> loadPrepareMetaData() {
        final org.jdeferred.Deferred deferred = new org.jdeferred.impl.DeferredObject<>();
        // A single-value listener reads the node once and then detaches, so each call does exactly
        // one read.
        FirebaseDatabase.getInstance().getReference("prepareMetaData").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    // The snapshot value is a tree of maps and lists. It is written out as JSON
                    // and parsed back into the model class; pretty printing changes only
                    // whitespace, which parsing ignores.
                    String jsonData = new GsonBuilder().setPrettyPrinting().create().toJson(snapshot.getValue());
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    PrepareMetaData result = gson.fromJson(jsonData, PrepareMetaData.class);
                    deferred.resolve(result);
                } else {
                    deferred.reject(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                deferred.reject(databaseError);
            }
        });
        return deferred.promise();
    }

    public static void loadContents(final Context context, final String countryCode, final PrepareLoaderListener prepareLoaderListener) {

        // The flag holds the last unzip result, so a failed unpack is tried again on the next
        // call.
        boolean areBuiltInContentsUnzipped = PreferenceManager.isBuiltInContents(context);
        if (!areBuiltInContentsUnzipped) {
            ContentCache contentCache = ContentCache.getInstance(context);
            boolean builtInContentsUnzipped = contentCache.unzipBuiltInContents(context.getAssets());
            PreferenceManager.setBuiltInContents(context, builtInContentsUnzipped);
        }

        // Read before any network work, so the offline path and the failure path can report
        // whether an earlier run finished loading.
        final boolean cacheContentLoaded = PreferenceManager.isDefaultCacheLoaded(context);
        // Check if network is available
        if (!isNetworkAvailable(context)) {
            if (prepareLoaderListener != null) {
                // When offline, the listener gets the stored flag, which stays false until a first
                // online load has completed.
                prepareLoaderListener.onCompletion(cacheContentLoaded);
            }
            return;
        }

        // Start processing.

        loadPrepareMetaData()
                .then(new DoneCallback<PrepareMetaData>() {
                    @Override
                    public void onDone(PrepareMetaData prepareMetaData) {

                        // Check if the user country code is published.
                        PrepareMetaData.CountryPrepareMetaData countryPrepareMetaData = prepareMetaData.getCountries().get(countryCode);

                        // Initially load the U.S. content.
                        String loadCountryCode = "us";

                        // The requested country is used only when its status is exactly "publish";
                        // a missing entry, a null status or any other status keeps "us". Example:
                        // a country with status "draft" loads "us".
                        if (countryPrepareMetaData != null) {
                            String countryPublishStatus = countryPrepareMetaData.getStatus();
                            if (countryPublishStatus != null && countryPublishStatus.equals("publish")) {
                                loadCountryCode = countryCode;
                            }
                        }

                        // Save the country code to load.
                        PreferenceManager.setDefaultLoadCountryCode(context, loadCountryCode);

                        // Both tasks start here and run side by side. They always resolve, with
                        // null when nothing was fetched.
                        final Promise loadContentMetaDataTask = loadContentMetaDataIfNewer(context, prepareMetaData.getContents().getUpdateTimeStamp());

                        PrepareMetaData.CountryPrepareMetaData loadCountryPrepareMetaData = prepareMetaData.getCountries().get(loadCountryCode);
                        // The timestamp comes from the entry of the country actually loaded, so a
                        // fallback to "us" compares against the "us" timestamp.
                        final Promise loadCountryMetaDataTask = loadCountryMetaDataIfNewer(context, loadCountryPrepareMetaData.getUpdateTimeStamp(), loadCountryCode);


                        // Runs whether or not the fetches changed anything, so after any
                        // successful prepareMetaData read the listener gets true.
                        class CacheLoadedCallback implements org.jdeferred.AlwaysCallback<org.jdeferred.multiple.MultipleResults, org.jdeferred.multiple.OneReject> {
                            @Override
                            public void onAlways(Promise.State state, org.jdeferred.multiple.MultipleResults result, org.jdeferred.multiple.OneReject error) {

                                // Signal that the loading is completed for the first time.
                                PreferenceManager.setDefaultCacheLoaded(context, true);
                                if (prepareLoaderListener != null) {
                                    prepareLoaderListener.onCompletion(true);
                                }
                            }
                        }


                        class StaleFileCleaner implements org.jdeferred.AlwaysCallback<org.jdeferred.multiple.MultipleResults, org.jdeferred.multiple.OneReject> {
                            @Override
                            public void onAlways(Promise.State state, org.jdeferred.multiple.MultipleResults result, org.jdeferred.multiple.OneReject error) {
                                // Uses the content metadata currently cached, which the load above
                                // may have just replaced.
                                ContentMetaData contentMetaData = PreferenceManager.getContentMetaData(context);
                                Set<String> validFiles = contentMetaData.getFilters().keySet();
                                File[] filterFiles = ContentCache.getInstance(context).listFilterFiles();
                                for (File file : filterFiles){
                                    // Each entry in the filters directory whose name is not a uid
                                    // key in the content metadata is deleted along with its
                                    // contents.
                                    if (!validFiles.contains(file.getName())){
                                        FileHelper.deleteDir(file);
                                    }
                                }
                            }
                        }


                        // Once both loads have finished, run the callbacks.
                        new org.jdeferred.impl.DefaultDeferredManager()
                                .when(loadContentMetaDataTask, loadCountryMetaDataTask)
                                // Mark that the data are now loaded at the first time.
                                .always(new CacheLoadedCallback())
                                // Remove filter files that are no longer listed.
                                .always(new StaleFileCleaner());
                    }

                })
                .fail(new org.jdeferred.FailCallback<DatabaseError>() {
                    // Reached when the prepareMetaData promise is rejected, by a database error or
                    // by a missing node (then e is null). The listener gets the flag read before
                    // the request.
                    @Override
                    public void onFail(DatabaseError e) {
                        if (prepareLoaderListener != null) {
                            prepareLoaderListener.onCompletion(cacheContentLoaded);
                        }
                    }
                });

    }

    /**
     * A network that is still connecting counts as available; with no active network the result is
     * false.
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
     * Unlike loadPrepareMetaData, a missing node resolves with null here instead of rejecting.
     */
    private static Promise<ContentMetaData, DatabaseError, Void> loadContentMetaData() {
        final org.jdeferred.Deferred deferred = new org.jdeferred.impl.DeferredObject<>();
        FirebaseDatabase.getInstance().getReference("contents").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    String jsonData = new GsonBuilder().setPrettyPrinting().create().toJson(snapshot.getValue());
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    ContentMetaData result = gson.fromJson(jsonData, ContentMetaData.class);
                    deferred.resolve(result);
                } else {
                    deferred.resolve(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                deferred.reject(databaseError);
            }
        });


        return deferred.promise();

    }

    /**
     * Fetches only when the server timestamp is strictly greater. For example, with a cached 100,
     * a server value of 100 skips and 101 fetches. The not-newer case and the error handler both
     * pass null through deferred.resolve.
     */
    private static Promise loadContentMetaDataIfNewer(final Context context, final long timestamp) {

        final org.jdeferred.Deferred deferred = new org.jdeferred.impl.DeferredObject<>();

        if (timestamp > PreferenceManager.getCacheContentsUpdateTimeStamp(context)) {

            loadContentMetaData().done(new DoneCallback<ContentMetaData>() {
                @Override
                public void onDone(ContentMetaData result) {

                    new com.google.gson.Gson().toJson(result);
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    String contentMetaDataJson = gson.toJson(result);
                    // The timestamp is stored only with the JSON, so a missing snapshot keeps the
                    // old timestamp and forces a refetch later.
                    if (result != null) {
                        PreferenceManager.setCacheContentJSON(context, contentMetaDataJson);
                        PreferenceManager.setCacheContentsUpdateTimeStamp(context, timestamp);
                    }
                    // Resolves in every branch, so the combined wait in loadContents never fails
                    // because of this task.
                    deferred.resolve(result);
                }
            }).fail(new org.jdeferred.FailCallback<DatabaseError>() {
                @Override
                public void onFail(DatabaseError e) {
                    deferred.resolve(null);
                }
            });

        } else {
            deferred.resolve(null);
        }

        return deferred.promise();
    }


    /**
     * Works like loadContentMetaDataIfNewer, but keeps the timestamp and JSON per country code. It
     * fetches only when timestamp is strictly greater than the cached value for that country and
     * stores both only for a non-null result. It resolves with null when the data is not newer, is
     * missing or fails to load.
     */
    private static Promise loadCountryMetaDataIfNewer(final Context context, final long timestamp, final String countryCode) {

        final org.jdeferred.Deferred deferred = new org.jdeferred.impl.DeferredObject<>();

        if (timestamp > PreferenceManager.getCacheCountryUpdateTimeStamp(context, countryCode)) {

            loadCountryMetaData(countryCode).done(new DoneCallback<CountryContentMetaData>() {
                @Override
                public void onDone(CountryContentMetaData result) {

                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    String contentMetaDataJson = gson.toJson(result);
                    if (result != null) {
                        PreferenceManager.setCacheCountryJSON(context, countryCode, contentMetaDataJson);
                        PreferenceManager.setCacheCountryUpdateTimeStamp(context, countryCode, timestamp);
                    }
                    deferred.resolve(result);
                }
            }).fail(new org.jdeferred.FailCallback<DatabaseError>() {
                @Override
                public void onFail(DatabaseError e) {
                    // The database error is dropped here so that the joined promise in
                    // loadContents still resolves.
                    deferred.resolve(null);
                }
            });


        } else {
            deferred.resolve(null);
        }

        return deferred.promise();
    }

    private static Promise<CountryContentMetaData, DatabaseError, Void> loadCountryMetaData(String countryCode) {
        final org.jdeferred.Deferred deferred = new org.jdeferred.impl.DeferredObject<>();
        // Country data is read from the node "v1/<countryCode>"; a missing node resolves with
        // null.
        FirebaseDatabase.getInstance().getReference("v1").child(countryCode).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    String jsonData = new GsonBuilder().setPrettyPrinting().create().toJson(snapshot.getValue());
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    CountryContentMetaData result = gson.fromJson(jsonData, CountryContentMetaData.class);
                    deferred.resolve(result);
                } else {
                    deferred.resolve(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                deferred.reject(databaseError);
            }
        });

        return deferred.promise();
    }
}
