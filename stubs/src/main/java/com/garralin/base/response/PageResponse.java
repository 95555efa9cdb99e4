package com.garralin.base.response;

import java.util.List;

import org.springframework.http.ResponseEntity;

/**
 * Stand-in for the maker's base library (not served by any registry): one page of results with
 * the total count.
 */
public class PageResponse<T> extends BaseResponse {
    private final long total;
    private final List<T> list;

    public PageResponse(long total, List<T> list) {
        this.total = total;
        this.list = list;
    }

    public static <T> PageResponse<T> from(long total, List<T> list) {
        return new PageResponse<>(total, list);
    }

    public static <T> ResponseEntity<BaseResponse> ok(long total, List<T> list) {
        return ResponseEntity.ok(from(total, list));
    }

    public long getTotal() {
        return total;
    }

    public List<T> getList() {
        return list;
    }
}
