package com.aldatix.apps.photoLab.model;

/**
 * One row of the Shimmer table: a theme's folder name, its zip and its small preview.
 */
public class ShimmerRecord {
    private final String name;
    private final String zipName;
    private final String previewName;

    public ShimmerRecord(String name, String zipName, String previewName) {
        this.name = name;
        this.zipName = zipName;
        this.previewName = previewName;
    }

    public String getName() {
        return name;
    }

    public String getZipName() {
        return zipName;
    }

    public String getPreviewName() {
        return previewName;
    }
}
