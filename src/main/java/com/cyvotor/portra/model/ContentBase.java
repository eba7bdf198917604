package com.cyvotor.portra.model;

import android.content.Context;

import com.aldatix.apps.photoLab.storage.ContentCache;
import com.aldatix.apps.photoLab.storage.ContentLoader;
import com.cyvotor.portra.core.FileHelper;
import com.cyvotor.portra.core.PreferenceManager;
import com.cyvotor.portra.listener.StroageDownloadListener;
import com.google.firebase.storage.FileDownloadListener;

import java.io.File;

/**
 * One filter content. filePath and thumbnailPath name files in the remote storage; the content's
 * zip holds a folder named by its uid, unzipped into ContentCache's filters folder.
 */
public class ContentBase {
    private String uid;
    private String name;
    private String status;
    private String filePath;
    private String thumbnailPath;
    private String minimumVersion;
    private String maximumVersion;
    private long updateTimeStamp;

    /**
     * New until the user has selected it once (PreferenceManager's active contents).
     */
    public boolean isNew(Context context) {
        return !PreferenceManager.isActiveContent(context, uid);
    }

    public boolean isDownloaded(Context context) {
        return ContentCache.getInstance(context).getFilterFile(uid, false).exists();
    }

    /**
     * Fetches the zip at filePath from the remote storage into the cache folder, then unzips it
     * into the filters folder (FileHelper.unzip deletes the zip). Succeeds when the content's
     * folder is there afterwards.
     */
    public void downloadContent(final Context context, final StroageDownloadListener listener) {
        final File filtersDir = ContentCache.getInstance(context).getFiltersDir();
        listener.onDownloadStart();
        ContentLoader.getRemoteReference(filePath).getFile(new File(context.getCacheDir(), uid + ".zip"), new FileDownloadListener() {
            @Override
            public void onSuccess(File file) {
                FileHelper.unzip(file.getAbsolutePath(), filtersDir.getAbsolutePath());
                listener.onSuccess(isDownloaded(context), ContentBase.this);
            }

            @Override
            public void onFailure(Exception e) {
                listener.onFailure(e);
            }
        });
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getMinimumVersion() {
        return minimumVersion;
    }

    public String getMaximumVersion() {
        return maximumVersion;
    }

    public void setUpdateTimeStamp(long updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }
}
