/*
 * Robolectric tests that run DownloadService against a MaterialsServer serving a sample folder,
 * then count rows in the app's SQLite tables. Before each test the server is started with port 0.
 * Its URL goes into both the materials system property and ShimmerFiles.dataServiceUrl, and the
 * tables are created. After each test the server stops and the property is cleared. run() creates
 * the service and pumps the main looper until the service stops itself. The tests cover a chain
 * over two runs, a failing request, and an empty AppMaster list.
 */
package com.aldatix.apps.photoLab.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.aldatix.apps.photoLab.database.ShimmerDatabase;
import com.aldatix.apps.photoLab.imaging.AppMasterStore;
import com.aldatix.apps.photoLab.imaging.ShimmerFiles;
import com.aldatix.apps.photoLab.model.ShimmerRecord;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import materials.MaterialsServer;

/**
 * Runs against the materials server stand-in serving its sample (stubs/sample/materials).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MaterialsServer server;

    @Before
    public void startServer() throws Exception {
        server = MaterialsServer.start(new File("stubs/sample/materials"), 0);
        System.setProperty(AppMasterStore.MATERIALS_URL_PROPERTY, server.url());
        ShimmerFiles.dataServiceUrl = server.url() + "getdata.php?";
        // Creates the tables that the service writes to and that rows() counts.
        new ShimmerDatabase(context).createTables();
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing the property keeps this server's URL out of the next test.
        System.clearProperty(AppMasterStore.MATERIALS_URL_PROPERTY);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        // Stops once the condition holds or 20 seconds pass; it returns in either case, so callers
        // assert afterwards.
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Idling runs work the service posted to the main thread, and the short sleep lets its
            // other threads progress between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private DownloadService run() throws InterruptedException {
        final DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        // The assertion turns a timeout in waitFor into a test failure.
        assertTrue(shadowOf(service).isStoppedBySelf());
        return service;
    }

    private long rows(String table) {
        // Each count opens its own connection to the app's database, and finally closes it even
        // when the query throws.
        SQLiteDatabase database = context.openOrCreateDatabase(ShimmerDatabase.databaseName, Context.MODE_PRIVATE, null);
        try {
            return DatabaseUtils.queryNumEntries(database, table);
        } finally {
            database.close();
        }
    }

    @Test
    public void storesTheThemesOnceThenTheAppMasterChain() throws Exception {
        run();
        // After the first run there are two app rows and one trending row, and the latest AMID is
        // recorded as 2.
        assertEquals(2, rows("AppMaster"));
        assertEquals(1, rows("TodayTrandingMaster"));
        assertEquals("2", new AppMasterStore(context).getAmid());

        // The next run asks for what follows the last AMID.
        assertTrue(run().request.getUrl().endsWith("amid=2"));
        // The second run leaves two themes, read back in stored order with their names, zip names
        // and preview names.
        List<ShimmerRecord> themes = new ShimmerDatabase(context).getAllShimmers();
        assertEquals(2, themes.size());
        assertEquals("Gold", themes.get(0).getName());
        assertEquals("Blue Glitter.zip", themes.get(1).getZipName());
        assertEquals("small.jpg", themes.get(1).getPreviewName());
        // There is still one trending row after two runs, so the trending data is stored only
        // once.
        assertEquals(1, rows("TodayTrandingMaster"));
    }

    @Test
    public void aFailedRequestEndsTheChain() throws Exception {
        // Pointing the materials URL at a missing path makes the service's request fail.
        System.setProperty(AppMasterStore.MATERIALS_URL_PROPERTY, server.url() + "missing/");
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // The private requestQueue field is read by reflection so the test can register a listener
        // that fires when a request finishes, whether it succeeded or failed.
        Field queue = DownloadService.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        final List<Request<Object>> finished = new ArrayList<>();
        ((RequestQueue) queue.get(service)).addRequestFinishedListener(finished::add);

        waitFor(() -> !finished.isEmpty());
        // Exactly one request finished, so the failure started no further request in the chain.
        assertEquals(1, finished.size());
        // A further idle lets the service handle the failure on the main thread before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows("Shimmer"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void anEmptyAppMasterListStillStoresTheTrendingRows() throws Exception {
        // A temporary folder holds only getdata.php, with an empty AppMaster array and one
        // trending row, and a second server serves it.
        File folder = Files.createTempDirectory("materials").toFile();
        Files.write(new File(folder, "getdata.php").toPath(), ("{\"AppDataSuccess\": \"1\", \"TodayTrandingSuccess\": \"1\","
                + " \"AppMaster\": [], \"TodayTrandingMaster\": [{\"TTID\": \"1\", \"AMID\": \"2\"}]}").getBytes("UTF-8"));
        MaterialsServer data = MaterialsServer.start(folder, 0);
        ShimmerFiles.dataServiceUrl = data.url() + "getdata.php?";
        // The second server is stopped in finally even if run() fails; the server from startServer
        // stays up until stopServer.
        try {
            run();
        } finally {
            data.stop();
        }
        assertEquals(0, rows("AppMaster"));
        assertEquals(1, rows("TodayTrandingMaster"));
    }
}
