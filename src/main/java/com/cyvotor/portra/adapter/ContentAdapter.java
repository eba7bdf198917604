/*
 * Backs a RecyclerView of content items read once from ContentCache's merged list when the adapter
 * is built. Each row shows a bundled thumbnail picked by name, the raw content name, a "new" badge
 * and a download state. Selection lives in the adapter's mSelectedPosition: a row click writes it
 * through the inner holder, and onBindViewHolder compares each position with it to pick the text
 * colour. A click reaches the base adapter's event listener before the selection changes, so the
 * listener still sees the previous selection.
 */
package com.cyvotor.portra.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldatix.apps.photoLab.R;
import com.aldatix.apps.photoLab.storage.ContentCache;
import com.aldatix.apps.photoLab.storage.ContentLoader;
import com.bumptech.glide.Glide;
import com.linecorp.kuru.service.KuruContentView;
import com.cyvotor.portra.model.ContentBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the merged content from ContentCache and tracks one selected row by position; NO_POSITION
 * means no row is selected.
 */
public class ContentAdapter extends RecyclerEventViewAdapter<ContentAdapter.ItemViewHolder> {

    private Context mContext;
    private KuruContentView mContentView;
    private List<ContentBase> mFilterList = new ArrayList<ContentBase>();
    private int mSelectedPosition = RecyclerView.NO_POSITION;

    public ContentAdapter(Context context, KuruContentView view) {
        mContext = context;
        mContentView = view;

        // getItemCount treats a null list as zero rows, but getFilterContent, getFilterName and
        // onBindViewHolder index the list directly.
        mFilterList = ContentCache.getInstance(context).getContentMergeList();
    }

    /**
     * Only a leading run of digits plus one underscore is removed: "12_INDIGO" becomes "INDIGO",
     * "INDIGO" stays as it is, and "1_2_X" becomes "2_X".
     */
    private String prefixCutName(String name) {
        return name.replaceAll("^\\d+_", "");
    }

    public ContentBase getFilterContent(int position) {
        return mFilterList.get(position);
    }

    /**
     * Gives the name without its numeric prefix, while setViewData shows the raw name with the
     * prefix.
     */
    public String getFilterName(int position) {
        return prefixCutName(mFilterList.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return mFilterList != null ? mFilterList.size() : 0;
    }

    public int getSelectionPosition() {
        return mSelectedPosition;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {
        // Holders are recycled, so setViewData resets the thumbnail, badge and download views for
        // this item.
        itemViewHolder.setViewData(mFilterList.get(position));

        // Both branches set a colour so that a recycled holder that was highlighted for another
        // row goes back to normal.
        if (position == mSelectedPosition) {
            itemViewHolder.getFilterTextView().setTextColor(Color.parseColor(ItemViewHolder.TEXT_HIGHLIGHT_COLOR));
        } else {
            itemViewHolder.getFilterTextView().setTextColor(Color.parseColor(ItemViewHolder.TEXT_NORMAL_COLOR));
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the holder gets the
        // adapter's context for Glide and for the content checks.
        return new ItemViewHolder(mContext, LayoutInflater.from(parent.getContext()).inflate(R.layout.view_content_item, parent, false));
    }

    /**
     * Only stores the position and calls no notify method, so the caller must rebind the affected
     * rows for the colours to change.
     */
    public void setSelectionPosition(int position) {
        mSelectedPosition = position;
    }

    /**
     * Non-static so that clicks can write the enclosing adapter's mSelectedPosition and binding
     * can use prefixCutName.
     */
    public class ItemViewHolder extends RecyclerEventViewAdapter.ViewHolder {
        public static final String TEXT_HIGHLIGHT_COLOR = "#404248";
        public static final String TEXT_NORMAL_COLOR = "#c9c9c9";

        private Context mContext;
        private ImageView mThumbnailImageView;
        private TextView mFilterTextView;
        private ImageView mDownloadImageView;
        private ProgressBar mDownloadProgressBar;
        private ImageView mNewIconImageView;

        public ItemViewHolder(Context context, View v) {
            super(v);
            mContext = context;
            mThumbnailImageView = v.findViewById(R.id.thumbnail);
            mFilterTextView = v.findViewById(R.id.filterTextView);
            mDownloadImageView = v.findViewById(R.id.downloadImageView);
            mDownloadProgressBar = v.findViewById(R.id.downloadProgressBar);
            mNewIconImageView = v.findViewById(R.id.newIconView);
        }

        /**
         * Clears only this row's look; mSelectedPosition is left unchanged.
         */
        public void deSelection() {
            mFilterTextView.setTextColor(Color.parseColor(TEXT_NORMAL_COLOR));
            itemView.setSelected(false);
        }

        /**
         * State for content not yet downloaded: download icon shown, progress bar hidden.
         */
        public void downloadViewCancel() {
            mDownloadProgressBar.setVisibility(View.INVISIBLE);
            mDownloadImageView.setVisibility(View.VISIBLE);
        }

        /**
         * State for downloaded content: both the icon and the progress bar are hidden.
         */
        public void downloadViewHide() {
            mDownloadProgressBar.setVisibility(View.INVISIBLE);
            mDownloadImageView.setVisibility(View.INVISIBLE);
        }

        /**
         * State while downloading: progress bar shown in place of the download icon.
         */
        public void downloadViewShow() {
            mDownloadProgressBar.setVisibility(View.VISIBLE);
            mDownloadImageView.setVisibility(View.INVISIBLE);
        }

        public ImageView getDownloadImageView() {
            return mDownloadImageView;
        }

        public ProgressBar getDownloadProgressBar() {
            return mDownloadProgressBar;
        }

        public TextView getFilterTextView() {
            return mFilterTextView;
        }

        public ImageView getNewIconImageView() {
            return mNewIconImageView;
        }

        public int getThumb(String name) {
            // Matches the prefix-stripped name exactly and case-sensitively, so "3_VIOLET" becomes
            // "VIOLET" and maps to thumb_3_violet; any unmatched name falls back to the indigo
            // thumbnail.
            if (name.equals("INDIGO"))
                return R.drawable.thumb_1_indigo;
            else if (name.equals("RASPBERRY"))
                return R.drawable.thumb_2_raspberry;
            else if (name.equals("VIOLET"))
                return R.drawable.thumb_3_violet;
            else if (name.equals("L'EAU"))
                return R.drawable.thumb_4_leau;
            else if (name.equals("BONNIE"))
                return R.drawable.thumb_5_bonnie;
            else if (name.equals("CROQUIS"))
                return R.drawable.thumb_6_croquis;
            else if (name.equals("BOURBON"))
                return R.drawable.thumb_7_bourbon;
            else if (name.equals("FUCHSIA"))
                return R.drawable.thumb_8_fuchsia;
            else if (name.equals("CLAUDE"))
                return R.drawable.thumb_9_claude;
            else if (name.equals("IRIS"))
                return R.drawable.thumb_10_iris;
            else if (name.equals("PROVENCE"))
                return R.drawable.thumb_11_provence;
            else if (name.equals("DREAMLIKE"))
                return R.drawable.thumb_12_dreamlike;
            else if (name.equals("BEGONIA"))
                return R.drawable.thumb_13_begonia;
            else if (name.equals("FLOWER"))
                return R.drawable.thumb_14_flower;
            else if (name.equals("SEPIA"))
                return R.drawable.thumb_15_sepia;
            else if (name.equals("ASH"))
                return R.drawable.thumb_16_ash;
            else if (name.equals("FUSAIN"))
                return R.drawable.thumb_17_fusain;
            else
                return R.drawable.thumb_1_indigo;
        }

        @Override
        public void onClick(View v) {
            // The base class tells the listener first, while mSelectedPosition still holds the old
            // row; the selection is updated afterwards.
            super.onClick(v);
            selectionPosition(getAdapterPosition());
        }

        /**
         * Highlights only this row; the previously selected row keeps its highlight until it is
         * rebound or deSelection is called on it.
         */
        public void selectionPosition(int position) {
            mSelectedPosition = position;
            mFilterTextView.setTextColor(Color.parseColor(TEXT_HIGHLIGHT_COLOR));
            itemView.setSelected(true);
        }

        public void setViewData(ContentBase content) {

            // These two path lookups are only logged; the image shown does not come from them.
            Log.w("msg", content.getThumbnailPath()+"");
            Log.w("msg", ContentLoader.getRemoteReference(content.getThumbnailPath())+"");

            // The thumbnail image is the bundled drawable id from getThumb, loaded through Glide
            // and also used as the placeholder.
            Glide.with(mContext).load(Integer.valueOf(getThumb(prefixCutName(content.getName())))).placeholder(getThumb(prefixCutName(content.getName()))).into(mThumbnailImageView);
            mFilterTextView.setText(content.getName());
            Log.w("msg", content.getName()+"");

            // GONE removes the badge from the layout entirely, not just from view.
            if (content.isNew(mContext)) {
                mNewIconImageView.setVisibility(View.VISIBLE);
            } else {
                mNewIconImageView.setVisibility(View.GONE);
            }

            if (content.isDownloaded(mContext)) {
                downloadViewHide();
            } else {
                downloadViewCancel();
            }
        }
    }
}
