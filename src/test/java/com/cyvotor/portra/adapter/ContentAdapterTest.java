/*
 * One Robolectric test of ContentAdapter inside a RecyclerView over the "us" contents. It loads
 * them with ContentLoader, marks c03 as active and lays out the list. It then checks the item
 * count and names, each row's Glide thumbnail pixel, the download and new icons, a row rebound to
 * other content, the download progress state, and the text colours of a clicked row. Glide is set
 * up for the activity and the ContentCache static field is cleared by reflection before the load,
 * so the rows come from this test's data.
 */
package com.cyvotor.portra.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.aldatix.apps.photoLab.R;
import com.aldatix.apps.photoLab.storage.ContentCache;
import com.aldatix.apps.photoLab.storage.ContentLoader;
import com.bumptech.glide.GlideForTests;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.cyvotor.portra.core.PreferenceManager;
import com.cyvotor.portra.model.ContentBase;
import com.cyvotor.portra.view.ContentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Over the remote database stand-in's sample: for "us", RASPBERRY (c02, built in), VIOLET (c03, to
 * download) and INDIGO (c01, built in).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentAdapterTest {

    @Test
    public void listsTheContentsWithThumbnailStatesAndSelection() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        GlideForTests.setUp(activity);
        Field instance = ContentCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // No completion callback is needed; the stored data is read after the idle.
        ContentLoader.loadContents(activity, "us", null);
        shadowOf(Looper.getMainLooper()).idle();
        // Loads the us metadata into the cache, so the adapter built next has it to list.
        ContentCache.getInstance(activity).loadCountryMetaData("us");
        // c03 is marked active, which is why VIOLET's new icon is gone below.
        PreferenceManager.setActiveContent(activity, "c03", true);

        ContentAdapter adapter = new ContentAdapter(activity, new ContentView(activity));
        final List<Integer> clicks = new ArrayList<>();
        adapter.setEventListener(new RecyclerEventViewAdapter.EventListener() {
            @Override
            public boolean onClick(View view, int position) {
                clicks.add(position);
                return false;
            }

            @Override
            public boolean onLongClick(View view, int position) {
                return false;
            }
        });
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        recycler.setAdapter(adapter);
        // As the activity's content view the recycler gets a size and binds its rows, so holders
        // exist for positions 0 and 1.
        activity.setContentView(recycler);
        // The thumbnails load once the rows are laid out.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        assertEquals(3, adapter.getItemCount());
        assertEquals("RASPBERRY VIOLET INDIGO",
                adapter.getFilterName(0) + " " + adapter.getFilterName(1) + " " + adapter.getFilterName(2));

        ContentAdapter.ItemViewHolder raspberry = (ContentAdapter.ItemViewHolder) recycler.findViewHolderForAdapterPosition(0);
        ContentAdapter.ItemViewHolder violet = (ContentAdapter.ItemViewHolder) recycler.findViewHolderForAdapterPosition(1);
        // The named thumbnail fades in over itself as the placeholder.
        ImageView thumbnail = raspberry.itemView.findViewById(R.id.thumbnail);
        // The thumbnail's drawable is a TransitionDrawable, and layer 1 holds the loaded image.
        Bitmap shown = ((GlideBitmapDrawable) ((TransitionDrawable) thumbnail.getDrawable()).getDrawable(1).getCurrent()).getBitmap();
        // The pixel at (48, 48) must have RASPBERRY's thumbnail colour.
        assertEquals(Color.parseColor("#C2185B"), shown.getPixel(48, 48));
        assertEquals("RASPBERRY", raspberry.getFilterTextView().getText().toString());
        // Built in and never selected: nothing to download, new. VIOLET: to download, seen.
        assertEquals(View.INVISIBLE, raspberry.getDownloadImageView().getVisibility());
        assertEquals(View.VISIBLE, raspberry.getNewIconImageView().getVisibility());
        assertEquals(View.VISIBLE, violet.getDownloadImageView().getVisibility());
        assertEquals(View.INVISIBLE, violet.getDownloadProgressBar().getVisibility());
        assertEquals(View.GONE, violet.getNewIconImageView().getVisibility());
        // A name with a digit prefix still finds its own thumbnail.
        ContentBase prefixed = adapter.getFilterContent(0);
        // c02 is renamed with a digit prefix and bound into VIOLET's holder, so the thumbnail is
        // looked up by the prefixed name.
        prefixed.setName("02_RASPBERRY");
        violet.setViewData(prefixed);
        thumbnail = violet.itemView.findViewById(R.id.thumbnail);
        // The same image at the same size comes from memory and shows at once.
        shown = ((GlideBitmapDrawable) thumbnail.getDrawable().getCurrent()).getBitmap();
        assertEquals(Color.parseColor("#C2185B"), shown.getPixel(48, 48));
        // While a download is shown, the progress bar is visible and the download icon is hidden.
        violet.downloadViewShow();
        assertEquals(View.VISIBLE, violet.getDownloadProgressBar().getVisibility());
        assertEquals(View.INVISIBLE, violet.getDownloadImageView().getVisibility());

        violet.itemView.performClick();
        // One string holds both the positions the listener saw and the adapter's selection, so a
        // single check covers them.
        assertEquals("[1] 1", clicks + " " + adapter.getSelectionPosition());
        // The selected row uses the highlight text colour; after deSelection it returns to the
        // normal colour.
        assertEquals(Color.parseColor(ContentAdapter.ItemViewHolder.TEXT_HIGHLIGHT_COLOR), violet.getFilterTextView().getCurrentTextColor());
        violet.deSelection();
        assertEquals(Color.parseColor(ContentAdapter.ItemViewHolder.TEXT_NORMAL_COLOR), violet.getFilterTextView().getCurrentTextColor());
    }
}
