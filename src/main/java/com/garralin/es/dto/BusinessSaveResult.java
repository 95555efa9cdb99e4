/*
 * Adds four save-outcome counters to BusinessResult, for entries added, updated, not found and
 * failed. Each is a boxed Long that stays null until its setter is called, so a reader must treat
 * null as "not reported" rather than as zero.
 */
package com.garralin.es.dto;

public class BusinessSaveResult extends BusinessResult {
    private Long notFound;
    private Long added;
    private Long updated;
    private Long fail;

    public Long getNotFound() {
        return notFound;
    }

    public void setNotFound(Long notFound) {
        this.notFound = notFound;
    }

    public Long getAdded() {
        return added;
    }

    public void setAdded(Long added) {
        this.added = added;
    }

    public Long getUpdated() {
        return updated;
    }

    public void setUpdated(Long updated) {
        this.updated = updated;
    }

    public Long getFail() {
        return fail;
    }

    public void setFail(Long fail) {
        this.fail = fail;
    }
}
