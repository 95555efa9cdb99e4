package com.garralin.base.dto;

/**
 * Stand-in for the maker's base library (not served by any registry): one key with its count.
 */
public class StatisticDTO {
    private final Object key;
    private final long count;

    public StatisticDTO(Object key, long count) {
        this.key = key;
        this.count = count;
    }

    public Object getKey() {
        return key;
    }

    public long getCount() {
        return count;
    }
}
