/*
 * Holds one country's node as read from the remote data: filters maps each uid to a
 * CountryContent. The content fields are private, and only uid has a setter, so the other fields
 * keep the values that were read in.
 */
package com.cyvotor.portra.model;

import java.util.Map;

/**
 * The remote "v1/{country}" node: the contents one country shows, by uid.
 */
public class CountryContentMetaData {
    /**
     * Null until populated, and getFilters returns that null unchanged.
     */
    private Map<String, CountryContent> filters;

    public Map<String, CountryContent> getFilters() {
        return filters;
    }

    public static class CountryContent {
        private String uid;
        private String name;
        private String status;
        private String platform;
        /**
         * An int that stays at the Java default of 0 until a value is read in.
         */
        private int order;
        private long updateTimeStamp;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }

        public String getPlatform() {
            return platform;
        }

        public int getOrder() {
            return order;
        }

        public long getUpdateTimeStamp() {
            return updateTimeStamp;
        }
    }
}
