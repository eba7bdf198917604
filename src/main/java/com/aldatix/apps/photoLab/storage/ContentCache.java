/*
 * Keeps one shared cache of filter content: an app-private "contents/filters" directory that holds
 * unpacked filter files, plus the global and per-country metadata read from PreferenceManager.
 * loadCountryMetaData fills both metadata fields and has to run before getContentBase or
 * getContentMergeList. Until then those two see null metadata and return null or an empty list.
 * getContentMergeList joins the per-country entries with the global ones to build the list of
 * filters to show. Static helpers work apart from the instance: saveBitmap writes a PNG on a
 * background task, and newImageFile and createTempImageFile give paths for new images.
 */
package com.aldatix.apps.photoLab.storage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.cyvotor.portra.core.FileHelper;
import com.cyvotor.portra.core.PreferenceManager;
import com.cyvotor.portra.listener.SimpleFileSaveListener;
import com.cyvotor.portra.model.ContentBase;
import com.cyvotor.portra.model.ContentMetaData;
import com.cyvotor.portra.model.CountryContentMetaData;
import com.cyvotor.portra.model.CountryContentMetaData.CountryContent;
import com.cyvotor.portra.utils.VersionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ContentCache {

    /**
     * Created by the first getInstance call; later calls return this same object unchanged.
     */
    private static ContentCache instance;

    /**
     * The context passed to the first getInstance call; contexts passed on later calls are never
     * stored.
     */
    private Context context;

    /**
     * Public folder under external storage for saved images; the static block below creates it
     * when the class loads if it is not already there.
     */
    private final static File PHOTO_LAB_DIR = new File(Environment.getExternalStorageDirectory(), "My Photo Lab");

    static {
        if (!PHOTO_LAB_DIR.exists()) {
            PHOTO_LAB_DIR.mkdirs();
        }
    }

    /**
     * App-private "contents" directory from Context.getDir; the "filters" directory used by every
     * filter lookup lives inside it.
     */
    private File contentsDir;

    /**
     * Both metadata fields stay null until loadCountryMetaData runs.
     */
    private ContentMetaData contentMetaData;
    private CountryContentMetaData countryMetaData;

    private boolean ready = false;

    private ContentCache(Context context) {
        this.context = context;
        initDirectories(context);
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances.
     */
    public static synchronized ContentCache getInstance(Context context) {
        if (instance == null) {
            instance = new ContentCache(context);
        }
        return instance;
    }

    /**
     * Compression runs on an AsyncTask background thread. The listener hears back on the UI thread
     * through onPostExecute: onFileSaved with the file at path on success, or onFileSaveError
     * otherwise. With a null listener the result is dropped.
     */
    public static void saveBitmap(final String path, final Bitmap bitmap, final SimpleFileSaveListener listener) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                return saveFile(params);
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                onSaveResult(saved);
            }

            // A compress that fails or throws marks failure but still closes the stream. Errors
            // opening or closing the stream fall to the outer catch and also return false.
            protected Boolean saveFile(String... params) {
                try {
                    FileOutputStream out = new FileOutputStream(params[0]);
                    boolean saveError = false;
                    try {
                        // compress returns false when it cannot write; PNG is lossless, so the
                        // quality value 100 has no effect.
                        saveError = !bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } catch (Exception e) {
                        saveError = true;
                        e.printStackTrace();
                    } finally {
                        if (out != null) {
                            out.close();
                        }
                    }
                    return !saveError;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            protected void onSaveResult(Boolean saved) {
                if (listener != null && saved) {
                    listener.onFileSaved(true, new File(path));
                } else if (listener != null && !saved) {
                    listener.onFileSaveError();
                }
            }
        }.execute(path);
    }

    /**
     * Creates an empty file in the system temp directory, named "take_picture" plus random digits
     * plus ".png"; throws IOException if the file cannot be created.
     */
    public static File createTempImageFile() throws IOException {
        return File.createTempFile(
                "take_picture",  /* prefix */
                ".png"           /* suffix */
        );
    }


    /**
     * Called from the constructor so both directories exist before any filter path is built from
     * them.
     */
    private void initDirectories(Context context) {

        contentsDir = context.getDir("contents", Context.MODE_PRIVATE);

        if (!contentsDir.exists()) {
            contentsDir.mkdirs();
        }

        File childDir = new File(contentsDir, "filters");
        if (!childDir.exists()) {
            childDir.mkdirs();
        }
    }

    /**
     * Builds a path only; nothing exists on disk until something writes to it. The name is the
     * current epoch milliseconds followed by ".png".
     */
    public static File newImageFile() {
        return new File(PHOTO_LAB_DIR, System.currentTimeMillis() + ".png");
    }

    /**
     * With mkdirs true and nothing at the path, a directory is created at filters/fileName itself,
     * so the returned path then names a folder.
     */
    public File getFilterFile(String fileName, boolean mkdirs) {
        File filtersDir = new File(contentsDir, "filters");
        File filterFile = new File(filtersDir, fileName);
        if (mkdirs && !filterFile.exists()) {
            filterFile.mkdirs();
        }
        return filterFile;
    }


    public List<ContentBase> getContentMergeList() {
        List<ContentBase> contentBaseList;

        Log.w("msg", "getContentMergeList " + countryMetaData);

        if (countryMetaData != null) {

            Map<String, CountryContent> countryContents = countryMetaData.getFilters();

            // The map keys are the uids. Copying each key into its value lets the sorted list
            // below look up built-in content by uid once the map is no longer used.
            for (Map.Entry<String, CountryContent> entry : countryContents.entrySet()) {
                String key = entry.getKey();
                CountryContent countryContent = entry.getValue();

                countryContent.setUid(key);
            }

            List<CountryContent> countryContentList = new ArrayList<CountryContent>(countryContents.values());

            // Sort ascending by order
            Collections.sort(countryContentList, new OrderComparator());

            contentBaseList = new ArrayList<ContentBase>();

            // An entry is kept only if the global metadata has the same uid, both the global and
            // the country status are "publish", the platform is "android" or "all", and the app
            // version passes both bounds. Example: orders 3, 1, 2 come out as 1, 2, 3, minus any
            // entry that fails a check.
            for (CountryContent countryContent : countryContentList) {

                String contentUid = countryContent.getUid();
                ContentBase builtInContentBase = getContentBase(contentUid);
                if (builtInContentBase == null) {
                    continue;
                }

                if (builtInContentBase.getStatus().equals("publish")) {
                    if (countryContent.getStatus().equals("publish")) {

                        List<String> acceptablePlatforms = Arrays.asList(new String[]{"android", "all"});
                        if (!acceptablePlatforms.contains(countryContent.getPlatform())) {
                            continue;
                        }

                        try {
                            // The installed version name is the value compared. If the package
                            // lookup throws, the catch below drops only this entry and the loop
                            // goes on.
                            String currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                            String minimumVersion = builtInContentBase.getMinimumVersion();
                            String maximumVersion = builtInContentBase.getMaximumVersion();

                            // A null bound is not checked. The entry is dropped when the
                            // comparison with the minimum returns -1 or the comparison with the
                            // maximum returns 1.
                            if (minimumVersion != null && VersionUtils.compareTo(currentVersion, minimumVersion) == -1) {
                                continue;
                            }

                            if (maximumVersion != null && VersionUtils.compareTo(currentVersion, maximumVersion) == 1) {
                                continue;
                            }

                            // The merged entry takes its file and thumbnail paths from the global
                            // content, and its name, status and timestamp from the country
                            // content.
                            ContentBase mergedContent = new ContentBase();
                            mergedContent.setFilePath(builtInContentBase.getFilePath());
                            mergedContent.setThumbnailPath(builtInContentBase.getThumbnailPath());
                            mergedContent.setUid(contentUid);

                            // All of this should come from the country content.
                            mergedContent.setUpdateTimeStamp(countryContent.getUpdateTimeStamp());
                            mergedContent.setName(countryContent.getName());
                            mergedContent.setStatus(countryContent.getStatus());

                            contentBaseList.add(mergedContent);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            // With no country metadata loaded, the user is shown a prompt to connect and an empty
            // list is returned.
            Toast.makeText(context, "Please connect with internet!!!", Toast.LENGTH_SHORT).show();

            Toast.makeText(context, "Please connect with internet!!!", Toast.LENGTH_SHORT).show();

            contentBaseList = new ArrayList<ContentBase>();
        }


        return contentBaseList;

    }

    /**
     * Reads cached JSON through PreferenceManager, not the network. When nothing is cached for
     * countryCode it falls back to the "us" cache, which can also be null.
     */
    public void loadCountryMetaData(String countryCode) {

        contentMetaData = PreferenceManager.getContentMetaData(context);
        Log.w("msg", "countryCode 0:- " + countryCode);
        countryMetaData = PreferenceManager.getCountryContentMetaData(context, countryCode);
        Log.w("msg", "mCountryContentMetaData 1:- " + countryMetaData);

        if (countryMetaData == null) {
            countryMetaData = PreferenceManager.getCountryContentMetaData(context, "us");
            Log.w("msg", "mCountryContentMetaData 2:- " + countryMetaData);

        }
    }

    /**
     * Unpacks the asset "built-in.rar" into the filters directory and returns FileHelper's result;
     * ContentLoader stores that result as its unpacked flag.
     */
    public boolean unzipBuiltInContents(AssetManager assetManager) {
        return FileHelper.assetDirUnzip(assetManager, "built-in.rar", getFiltersDir().getAbsolutePath());
    }

    /**
     * Returns null when the global metadata has not been loaded or has no entry for uid.
     */
    public ContentBase getContentBase(String uid) {
        if (contentMetaData == null) {
            return null;
        }
        Map<String, ContentBase> filters = contentMetaData.getFilters();
        return filters.get(uid);
    }

    public File getFiltersDir() {
        return new File(contentsDir, "filters");
    }

    /**
     * Returns null when the filters path is missing or is not a directory; otherwise returns
     * whatever listFiles gives for that directory.
     */
    public File[] listFilterFiles() {

        List<File> paths = new ArrayList<File>();

        if (!getFiltersDir().isDirectory() || !getFiltersDir().exists()) {
            return null;
        }

        return getFiltersDir().listFiles();
    }


    /**
     * Compares with explicit branches rather than subtraction, so large order values cannot
     * overflow. For example, orders 2 and 5 give -1, so 2 sorts first.
     */
    private class OrderComparator implements Comparator {
        public int compareOrder(CountryContent x, CountryContent y) {
            int order1 = x.getOrder();
            int order2 = y.getOrder();
            return (order1 > order2 ? 1 :
                    (order1 < order2 ? -1 : 0));
        }

        @Override
        public int compare(Object o1, Object o2) {
            // The Comparator is raw, so both arguments are cast; the list sorted with it holds
            // only CountryContent.
            return compareOrder((CountryContent) o1, (CountryContent) o2);
        }
    }

}
