package com.cyvotor.portra.model;

import java.util.Map;

/**
 * The remote "contents" node: every content by uid.
 */
public class ContentMetaData {
    private Map<String, ContentBase> filters;

    public Map<String, ContentBase> getFilters() {
        return filters;
    }
}
