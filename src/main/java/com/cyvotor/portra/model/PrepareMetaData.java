/*
 * Holds the remote prepare data in two parts: one timestamp for the contents as a whole, and a map
 * from country key to that country's status and timestamp. All fields are private and have getters
 * only.
 */
package com.cyvotor.portra.model;

import java.util.Map;

/**
 * The remote "prepareMetaData" node: when the contents last changed, and each country's publish
 * status and last change.
 */
public class PrepareMetaData {
    private ContentsPrepareMetaData contents;
    /**
     * Keyed by country, and null until populated.
     */
    private Map<String, CountryPrepareMetaData> countries;

    public ContentsPrepareMetaData getContents() {
        return contents;
    }

    public Map<String, CountryPrepareMetaData> getCountries() {
        return countries;
    }

    public static class ContentsPrepareMetaData {
        private long updateTimeStamp;

        public long getUpdateTimeStamp() {
            return updateTimeStamp;
        }
    }

    public static class CountryPrepareMetaData {
        private String status;
        private long updateTimeStamp;

        public String getStatus() {
            return status;
        }

        public long getUpdateTimeStamp() {
            return updateTimeStamp;
        }
    }
}
