/*
 * Adds two delete counters to BusinessResult, deleted and esNotFound; both are boxed Longs that
 * stay null until set, so readers must handle null rather than assume zero.
 */
package com.garralin.es.dto;

public class BusinessDeleteResult extends BusinessResult {
    private Long deleted;
    private Long esNotFound;

    public Long getDeleted() {
        return deleted;
    }

    public void setDeleted(Long deleted) {
        this.deleted = deleted;
    }

    public Long getEsNotFound() {
        return esNotFound;
    }

    public void setEsNotFound(Long esNotFound) {
        this.esNotFound = esNotFound;
    }
}
