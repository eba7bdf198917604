/*
 * Robolectric tests of ContentLoader, ContentCache, ContentBase and VersionUtils over a sample
 * remote database. They cover loading built-in contents, caching metadata per country, merging
 * content lists, saving a bitmap and downloading. Before each test the ContentCache singleton's
 * static field is cleared by reflection, so a cache from an earlier test is not reused.
 * PreferenceManager is used directly both to set up state and to check what a load stored. The
 * helpers pair each load with a main-looper idle, look up filter folders, and turn the merge list
 * into "uid name path" strings so whole lists can be compared.
 */
package com.aldatix.apps.photoLab.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.cyvotor.portra.core.PreferenceManager;
import com.cyvotor.portra.listener.SimpleFileSaveListener;
import com.cyvotor.portra.listener.StroageDownloadListener;
import com.cyvotor.portra.model.ContentBase;
import com.cyvotor.portra.utils.VersionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs against the remote database stand-in's sample (stubs/sample/firebase).
 */
@RunWith(RobolectricTestRunner.class)
public class ContentLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Records every value passed to the completion callback, in order.
     */
    private final List<Boolean> completions = new ArrayList<>();

    @Before
    public void forgetTheCacheOfTheLastTest() throws Exception {
        Field instance = ContentCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void load(String country) {
        ContentLoader.loadContents(context, country, completions::add);
        // Idling runs the work posted to the main thread, so the callback has fired before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File filter(String uid) {
        return ContentCache.getInstance(context).getFilterFile(uid, false);
    }

    private List<String> mergeList(String country) {
        ContentCache cache = ContentCache.getInstance(context);
        cache.loadCountryMetaData(country);
        List<String> uids = new ArrayList<>();
        for (ContentBase content : cache.getContentMergeList()) {
            // Each entry becomes one "uid name path" string, so a whole list is checked with one
            // equality.
            uids.add(content.getUid() + " " + content.getName() + " " + content.getFilePath());
        }
        return uids;
    }

    @Test
    public void loadUnzipsBuiltInContentsCachesMetadataAndRemovesStaleFilters() {
        // c99 does not appear in the sample, so its folder is a filter left from older content
        // that the load has to delete.
        File stale = ContentCache.getInstance(context).getFilterFile("c99", true);
        load("us");
        // The callback ran exactly once, and with true.
        assertEquals(Arrays.asList(true), completions);
        assertTrue(PreferenceManager.isDefaultCacheLoaded(context));
        assertTrue(new File(filter("c01"), "content.json").exists());
        assertTrue(filter("c02").exists());
        // c03 is not built in, so the load unpacks only c01 and c02.
        assertFalse(filter("c03").exists());
        assertFalse(stale.exists());
        // After the load the stored contents timestamp is 1700000000000L.
        assertEquals(1700000000000L, PreferenceManager.getCacheContentsUpdateTimeStamp(context));
        assertNotNull(PreferenceManager.getCountryContentMetaData(context, "us"));
    }

    @Test
    public void theUsersCountryIsLoadedOnlyWhenPublished() {
        // kr is published and becomes the default country; jp and zz are not, so the default falls
        // back to us and no JSON is cached for jp.
        load("kr");
        assertEquals("kr", PreferenceManager.getDefaultLoadCountryCode(context));
        load("jp");
        assertEquals("us", PreferenceManager.getDefaultLoadCountryCode(context));
        assertNull(PreferenceManager.getCacheCountryJSON(context, "jp"));
        load("zz");
        assertEquals("us", PreferenceManager.getDefaultLoadCountryCode(context));
    }

    @Test
    public void metadataIsFetchedOnlyWhenTheServerTimestampIsNewer() {
        // The stored contents timestamp already equals 1700000000000L, so the contents JSON is not
        // fetched. The us timestamp is 1 lower, so the us JSON is fetched and its timestamp
        // raised.
        PreferenceManager.setCacheContentsUpdateTimeStamp(context, 1700000000000L);
        PreferenceManager.setCacheCountryUpdateTimeStamp(context, "us", 1699999999999L);
        load("us");
        assertNull(PreferenceManager.getCacheContentJSON(context));
        assertNotNull(PreferenceManager.getCacheCountryJSON(context, "us"));
        assertEquals(1700000000000L, PreferenceManager.getCacheCountryUpdateTimeStamp(context, "us"));
    }

    @Test
    public void offlineCompletionTellsWhetherALoadEverCompleted() {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the device appears offline; the original network info is kept so
        // it can be restored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        load("us");
        // Reported once; nothing is loaded.
        assertEquals(Arrays.asList(false), completions);
        assertFalse(PreferenceManager.isDefaultCacheLoaded(context));

        // Online again, one full load completes, so a later offline load reports true.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        load("us");
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Cleared so that only the result of the offline load is checked.
        completions.clear();
        load("us");
        assertEquals(Arrays.asList(true), completions);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBitmapThatCannotBeWrittenIsASaveError() {
        // Runs AsyncTask work inline on the calling thread, so the write happens during
        // saveBitmap.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        final List<String> results = new ArrayList<>();
        // The disk is full.
        ContentCache.saveBitmap("/dev/full", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), new SimpleFileSaveListener() {
            @Override
            public void onFileSaved(boolean success, File file) {
                results.add("saved");
            }

            @Override
            public void onFileSaveError() {
                results.add("error");
            }
        });
        // Idling delivers any listener call that was posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("error"), results);
    }

    @Test
    public void mergeListKeepsPublishedContentsForThisPlatformAndVersionInOrder() {
        // Before any load there is no cached metadata, so the list is empty and a toast asks the
        // user to connect.
        assertEquals(Arrays.asList(), mergeList("us"));
        assertEquals("Please connect with internet!!!", ShadowToast.getTextOfLatestToast());

        load("us");
        List<String> us = Arrays.asList("c02 RASPBERRY contents/c02.zip", "c03 VIOLET contents/c03.zip",
                "c01 INDIGO contents/c01.zip");
        // The order is c02, c03, c01, which is not uid order.
        assertEquals(us, mergeList("us"));
        // No cache for France: the U.S. list.
        assertEquals(us, mergeList("fr"));

        load("kr");
        // Names come from the country, paths from the contents.
        assertEquals(Arrays.asList("c03 IRIS contents/c03.zip", "c01 INDIGO contents/c01.zip"), mergeList("kr"));
        // Country metadata cached, content metadata not: nothing to merge.
        PreferenceManager.setCacheContentJSON(context, null);
        assertEquals(Arrays.asList(), mergeList("kr"));

        // Parts compare as numbers, so 10 beats 9; a missing part counts as 0, so 1 equals 1.0 and
        // 1.0 is below 1.0.1.
        assertEquals(1, VersionUtils.compareTo("1.10", "1.9"));
        assertEquals(-1, VersionUtils.compareTo("1.0", "1.0.1"));
        assertEquals(0, VersionUtils.compareTo("1", "1.0"));
    }

    @Test
    public void downloadContentMakesTheContentDownloaded() {
        load("us");
        ContentCache cache = ContentCache.getInstance(context);
        cache.loadCountryMetaData("us");
        // Index 1 of the us merge list is VIOLET, c03, the one entry that is not built in.
        ContentBase violet = cache.getContentMergeList().get(1);
        // c04 is not in the sample, so its download fails.
        ContentBase missing = new ContentBase();
        missing.setUid("c04");
        missing.setFilePath("contents/c04.zip");
        assertFalse(violet.isDownloaded(context));

        final List<String> events = new ArrayList<>();
        StroageDownloadListener listener = new StroageDownloadListener() {
            @Override
            public void onDownloadStart() {
                events.add("start");
            }

            @Override
            public void onFailure(Exception e) {
                events.add("failure");
            }

            @Override
            public void onSuccess(boolean isSuccess, ContentBase content) {
                events.add(isSuccess + " " + content.getUid());
            }
        };
        violet.downloadContent(context, listener);
        // Both downloads start before the idle, so both start events come first and the results
        // follow in call order.
        missing.downloadContent(context, listener);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("start", "start", "true c03", "failure"), events);
        assertTrue(violet.isDownloaded(context));
        assertTrue(new File(filter("c03"), "content.json").exists());
        // No c03.zip is left in the cache directory after the content is unpacked into its filter
        // folder.
        assertFalse(new File(context.getCacheDir(), "c03.zip").exists());
        assertFalse(missing.isDownloaded(context));
    }
}
