package com.garralin.es.dto;

/**
 * How many objects a business call was asked to handle.
 */
public class BusinessResult {
    private Long total;

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }
}
