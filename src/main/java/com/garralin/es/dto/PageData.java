/*
 * Immutable result for one type in a multi-type search: the type string, the hits of the requested
 * page, and that type's total hit count, which can exceed the page's size.
 */
package com.garralin.es.dto;

import java.util.List;

/**
 * One type's page of a multi-type search.
 */
public class PageData {
    private final String type;
    private final List<?> data;
    private final long total;

    public PageData(String type, List<?> data, long total) {
        this.type = type;
        this.data = data;
        this.total = total;
    }

    public String getType() {
        return type;
    }

    public List<?> getData() {
        return data;
    }

    public long getTotal() {
        return total;
    }
}
