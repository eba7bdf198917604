/*
 * Downloads two JSON responses in turn and writes parts of them into the app's SQLite database,
 * running as a started service that stops itself when the work ends. onCreate requests the
 * directories JSON, and its listener keeps nine arrays in fields and starts a chain of
 * DirectoryInsertTask runs. Each run's onPostExecute starts the next category, and only the
 * Shimmer category writes rows. After Shimmer, fetchAmidData requests the master data using the
 * saved AMID, and insertMasterData takes AppMaster and then TodayTrandingMaster through
 * AppMasterInsertTask; on the normal path this ends in stopSelf. Each step starts only from the
 * previous step's callback, so the shared fields (database, arrays, flags, responseJson) are used
 * by one step at a time.
 */
package com.aldatix.apps.photoLab.services;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.aldatix.apps.photoLab.database.ShimmerDatabase;
import com.aldatix.apps.photoLab.imaging.AppMasterStore;
import com.aldatix.apps.photoLab.imaging.ShimmerFiles;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onBind returns null, so the service runs only when started. Work begins in onCreate rather than
 * onStartCommand, so starting it again while it runs does not begin a second download.
 */
public class DownloadService extends Service {

    ShimmerDatabase shimmerDatabase;
    /**
     * Each insert task reassigns this field, then opens and closes it. It is shared without
     * locking because each task starts from the previous task's onPostExecute, so no two tasks use
     * it at once.
     */
    SQLiteDatabase database;

    AppMasterStore appMasterStore;
    private RequestQueue requestQueue;

    /**
     * Holds only the latest request; loadDirectories and fetchAmidData each overwrite it.
     */
    JsonObjectRequest request;

    public static String tagPrefix = "";
    public static String tagSuffix = "";
    /**
     * DirectoriesResponseListener fills these before the first insert task starts, and
     * onDirectoryInsertFinished reads them to pick the next category's rows. appMastersArray and
     * todayTrandingArray are filled from the second response instead.
     */
    JSONArray directoriesArray, appMastersArray, todayTrandingArray, shimmerArray, backgroundsArray, texturesArray, patternsArray, gradientsArray, stickersArray, abcArray, overlaysArray;

    /**
     * Set from the second response. insertMasterData and insertMasterRows act on a category only
     * when its flag is the string "1".
     */
    String appMasterEnabled, todayTrandingEnabled;
    /**
     * Kept so that insertMasterData can read the master arrays after the listener has returned.
     */
    JSONObject responseJson;



    /**
     * Sends a GET (null body) to the base URL joined with the endpoint path. The 30000 ms timeout
     * replaces Volley's default, while the retry count and backoff multiplier keep their defaults.
     */
    private void loadDirectories() {
        Log.w("msg", "getData " + Uri.parse(appMasterStore.getBaseUrl() + appMasterStore.getEndpointPath()).buildUpon().toString());
        request = new JsonObjectRequest(Uri.parse(appMasterStore.getBaseUrl() + appMasterStore.getEndpointPath()).buildUpon().toString(),
                null, new DirectoriesResponseListener(), new DirectoriesErrorListener());

        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag("MY_TAG");
        requestQueue.add(request);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("Service", "Bind");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("Service", "Created");
        appMasterStore = new AppMasterStore(this);
        shimmerDatabase = new ShimmerDatabase(this);
        // The store, database helper and queue must exist before loadDirectories runs, because it
        // reads the URL from appMasterStore and adds to requestQueue.
        requestQueue = Volley.newRequestQueue(this);
        loadDirectories();
    }

    @Override
    public void onDestroy() {
        Log.e("Service", "Destroyed");
        super.onDestroy();
        stopSelf();
    }


    /**
     * Every branch is empty, so a failed directories request ends the chain here and stops the
     * service.
     */
    class DirectoriesErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            if (error instanceof NetworkError) {
            } else if (error instanceof ServerError) {
            } else if (error instanceof com.android.volley.AuthFailureError) {
            } else if (error instanceof ParseError) {
            } else if (error instanceof com.android.volley.NoConnectionError) {
            } else if (error instanceof TimeoutError) {
            }
            stopSelf();
        }
    }

    class DirectoriesResponseListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {

            Log.w("msg", "JSONObject " + response);
            try {
                // getJSONArray throws if any of these keys is missing. The catch then logs the
                // error, no insert task starts, and the service is left without a stopSelf call.
                directoriesArray = response.getJSONArray("Directories");
                shimmerArray=response.getJSONArray("Shimmer");
                backgroundsArray=response.getJSONArray("Backgrounds");
                texturesArray=response.getJSONArray("Textures");
                patternsArray = response.getJSONArray("Patterns");
                gradientsArray=response.getJSONArray("Gradiants");
                stickersArray=response.getJSONArray("Sticker");
                abcArray=response.getJSONArray("ABC");
                overlaysArray=response.getJSONArray("Overlay");
                new DirectoryInsertTask(directoriesArray, "Directories").execute();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Handles every error type the same way as the directories error listener: the service stops
     * and no master rows are written.
     */
    class AmidErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {

            if (error instanceof NetworkError) {
            } else if (error instanceof ServerError) {
            } else if (error instanceof com.android.volley.AuthFailureError) {
            } else if (error instanceof ParseError) {
            } else if (error instanceof com.android.volley.NoConnectionError) {
            } else if (error instanceof TimeoutError) {
            }
            stopSelf();
        }
    }

    class AmidResponseListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {

            try {
                responseJson = response;
                // Both flags are read before any insert starts. A missing key throws here, the
                // catch logs it, and insertMasterData is not called.
                appMasterEnabled = responseJson.getString("AppDataSuccess");
                todayTrandingEnabled = responseJson.getString("TodayTrandingSuccess");
                insertMasterData("AppMaster");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void fetchAmidData() {
        String url = ShimmerFiles.dataServiceUrl;
        // An AMID that is empty or a single space is sent as 0. Otherwise the stored value is
        // appended, so a stored "57" adds amid=57 to dataServiceUrl. The stored value is the last
        // AppMaster AMID saved by an earlier insert.
        if (appMasterStore.getAmid().equals("") || appMasterStore.getAmid().equals(" ")) {
            url += "amid=" + 0;
        } else {
            url += "amid=" + appMasterStore.getAmid();
        }

        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        Log.e("URl ", url);

        request = new JsonObjectRequest(uriBuilder.toString(), null, new AmidResponseListener(), new AmidErrorListener());
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag("MY_TAG");
        requestQueue.add(request);
    }


    /**
     * Takes the two master categories in order. AppMaster with flag "1" starts an insert task
     * whose completion calls back here with TodayTrandingMaster; any other flag recurses straight
     * to TodayTrandingMaster. TodayTrandingMaster with flag "1" starts the second task, otherwise
     * the service stops, and an unrecognised category also stops it. A missing array key is caught
     * and logged, and then nothing calls stopSelf.
     */
    public void insertMasterData(String category) {
        try {
            if (category.equalsIgnoreCase("AppMaster")) {
                if (appMasterEnabled.equals("1")) {
                    appMastersArray = responseJson.getJSONArray("AppMaster");
                    new AppMasterInsertTask(appMastersArray, category).execute();
                } else {
                    insertMasterData("TodayTrandingMaster");
                }
            } else if (category.equalsIgnoreCase("TodayTrandingMaster")) {
                if (todayTrandingEnabled.equals("1")) {
                    todayTrandingArray = responseJson.getJSONArray("TodayTrandingMaster");
                    new AppMasterInsertTask(todayTrandingArray, category).execute();
                } else {
                    stopSelf();
                }
            } else {
                stopSelf();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the raw AsyncTask type, so doInBackground and onPostExecute take Object and pass the
     * work to the typed helpers below.
     */
    public class AppMasterInsertTask extends AsyncTask {
        JSONArray rows;
        String category;

        public AppMasterInsertTask(JSONArray rows, String category) {
            this.rows = rows;
            this.category = category;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the background thread and reopens the database by name on each run. It returns
         * null from both the success and the failure path, so onMasterInsertFinished receives null
         * either way and the chain moves on whether or not rows were written.
         */
        protected String insertMasterRows(Object... args) {
            try {
                database = openOrCreateDatabase(ShimmerDatabase.databaseName,
                        MODE_PRIVATE, null);


                if (category.equalsIgnoreCase("AppMaster")) {
                    if (appMasterEnabled.equals("1")) {
                        SQLiteStatement insert = database.compileStatement(
                                "INSERT INTO AppMaster(AMID, DAID, PackageName, AppName, IconPath, FullScreenPath, Category, Status) VALUES (?,?,?,?,?,?,?,?);");
                        database.beginTransaction();
                        // A row that fails is reported and skipped.
                        for (int i = 0; i < rows.length(); i++) {
                            try {
                                JSONObject row = rows.getJSONObject(i);
                                // The compiled statement is reused for every row, and
                                // clearBindings ensures no value carries over from the previous
                                // row.
                                insert.clearBindings();
                                insert.bindString(1, row.getString("AMID"));
                                insert.bindString(2,
                                        row.getString("DAID"));
                                insert.bindString(3,
                                        row.getString("PackageName"));
                                insert.bindString(4,
                                        row.getString("AppName"));
                                insert.bindString(5,
                                        row.getString("IconPath"));
                                insert.bindString(6,
                                        row.getString("FullScreenPath"));
                                insert.bindString(7,
                                        row.getString("Category"));
                                insert.bindString(8,
                                        row.getString("Status"));
                                insert.execute();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The last row's AMID is saved and sent as amid= on the next fetch. With
                        // an empty array, getJSONObject(-1) throws, the outer catch runs, the
                        // finally ends the transaction and the old AMID stays.
                        appMasterStore.saveAmid(rows.getJSONObject(
                                rows.length() - 1).getString("AMID"));
                        Log.e("AMID ", " :: " + appMasterStore.getAmid());
                    }
                } else if (category.equalsIgnoreCase("TodayTrandingMaster")) {
                    if (todayTrandingEnabled.equals("1")) {
                        SQLiteStatement delete = database.compileStatement(
                                "DELETE FROM TodayTrandingMaster WHERE 1");
                        SQLiteStatement insert = database.compileStatement(
                                "INSERT INTO TodayTrandingMaster(TTID, AMID) VALUES (?,?);");
                        // The delete and the inserts share one transaction, so the table is
                        // replaced as a whole. Unlike the AppMaster loop, one try covers the whole
                        // loop here. The first bad row ends the loop, yet the delete and the rows
                        // before it are still committed.
                        database.beginTransaction();
                        try {
                            delete.clearBindings();
                            delete.execute();

                            for (int i = 0; i < rows.length(); i++) {
                                JSONObject row = rows.getJSONObject(i);
                                insert.clearBindings();
                                insert.bindString(1,
                                        row.getString("TTID"));
                                insert.bindString(2,
                                        row.getString("AMID"));
                                insert.execute();
                            }
                            // With an empty array the index is -1, so this throws a JSONException
                            // that the catch below logs. The delete still commits and the table is
                            // left empty.
                            rows.getJSONObject(rows.length() - 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                // Commits whichever branch began the transaction. This line is reached only when
                // nothing after beginTransaction threw past that branch's own catches.
                database.setTransactionSuccessful();
                database.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
                System.gc();
                return null;
            } finally {
                // The finally block runs on both paths, so "Success" is logged even after the
                // outer catch. If an exception came between beginTransaction and the commit,
                // endTransaction here rolls that transaction back, because it was never marked
                // successful.
                Log.e("Insert ", "Success");
                if (database.inTransaction()) {
                    database.endTransaction();
                }
                database.close();
            }


            return null;
        }


        protected void onMasterInsertFinished(String result) {
            super.onPostExecute(result);
            // AppMaster continues to TodayTrandingMaster through insertMasterData, which checks
            // that flag again. Every other category stops the service.
            if (category.equalsIgnoreCase("AppMaster")) {

                insertMasterData("TodayTrandingMaster");
            } else if (category.equalsIgnoreCase("TodayTrandingMaster")) {
                stopSelf();
            } else {
                stopSelf();
            }

        }

        @Override
        protected Object doInBackground(Object[] args) {

            return insertMasterRows(args);
        }


        @Override
        protected void onPostExecute(Object result) {
            onMasterInsertFinished((String) result);
        }
    }


    /**
     * One instance runs per category, and the nine categories run one after another in the order
     * set by onDirectoryInsertFinished.
     */
    public class DirectoryInsertTask extends AsyncTask {
        JSONArray rows;
        String category;

        public DirectoryInsertTask(JSONArray rows, String category) {
            this.rows = rows;
            this.category = category;

        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String insertDirectoryRows(Object... args) {
            // Only the Shimmer rows are stored; the other categories just advance the chain.
            if (category.equalsIgnoreCase("Shimmer")) {
                database = openOrCreateDatabase(ShimmerDatabase.databaseName,
                        MODE_PRIVATE, null);
                SQLiteStatement insert = database.compileStatement("INSERT INTO Shimmer(DirName,ZipName,Smallpreview) VALUES (?,?,?);");
                database.beginTransaction();
                // One try covers the whole loop, so a row with a missing key ends the loop. The
                // rows already inserted are still committed below.
                try {
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        insert.clearBindings();

                        String dirName = row.getString("DirName");
                        // A DirName for which countShimmers, given this open database, returns a
                        // nonzero count is skipped. Downloading the same directories again
                        // therefore does not insert them a second time.
                        if (shimmerDatabase.countShimmers(dirName, database) != 0) {
                            Log.e("Record Found", "Recoard Found " + dirName);
                            continue;
                        }
                        insert.bindString(1, row.getString("DirName"));
                        insert.bindString(2, row.getString("ZipName"));
                        insert.bindString(3, row.getString("Smallpreview"));

                        insert.execute();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Logs the last row's DirName. With an empty array the index is -1, and the
                    // JSONException is caught here before the commit.
                    JSONObject row = rows.getJSONObject(rows.length() - 1);
                    Log.e("Shimmer ", " :: " + row.getString("DirName"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                database.setTransactionSuccessful();
                database.endTransaction();
                database.close();
            }
            return null;
        }


        protected void onDirectoryInsertFinished(String result) {
            super.onPostExecute(result);
            // The order is Directories, Backgrounds, Textures, Patterns, Gradiants, Sticker, ABC,
            // Overlay and Shimmer, followed by fetchAmidData. Each next task starts from this
            // main-thread callback after the previous doInBackground has returned, so category
            // tasks never overlap.
            if (category.equalsIgnoreCase("Directories")) {
                new DirectoryInsertTask(backgroundsArray, "Backgrounds").execute();

            } else if (category.equalsIgnoreCase("Backgrounds")) {
                new DirectoryInsertTask(texturesArray, "Textures").execute();
            } else if (category.equalsIgnoreCase("Textures")) {
                new DirectoryInsertTask(patternsArray, "Patterns").execute();
            } else if (category.equalsIgnoreCase("Patterns")) {
                new DirectoryInsertTask(gradientsArray, "Gradiants").execute();
            } else if (category.equalsIgnoreCase("Gradiants")) {
                new DirectoryInsertTask(stickersArray, "Sticker").execute();
            } else if (category.equalsIgnoreCase("Sticker")) {
                new DirectoryInsertTask(abcArray, "ABC").execute();
            } else if (category.equalsIgnoreCase("ABC")) {
                new DirectoryInsertTask(overlaysArray, "Overlay").execute();
            } else if (category.equalsIgnoreCase("Overlay")) {
                new DirectoryInsertTask(shimmerArray, "Shimmer").execute();
            } else if (category.equalsIgnoreCase("Shimmer")) {
                fetchAmidData();
            } else {
                // A category that matches none of the names above also moves on to the master data
                // request.
                fetchAmidData();
            }
        }


        @Override
        protected Object doInBackground(Object[] args) {
            return insertDirectoryRows(args);
        }

        @Override
        protected void onPostExecute(Object result) {
            onDirectoryInsertFinished((String) result);
        }
    }

}
