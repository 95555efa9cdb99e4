/*
 * Reports a job by its id, a time-used value and a running flag. All three are boxed, are set by
 * the constructor and can be changed later through setters, so any of them may be null.
 */
package com.garralin.es.dto;

public class JobResult {
    private String jobId;
    private Long timeUsed;
    private Boolean running;

    public JobResult(String jobId, Long timeUsed, Boolean running) {
        this.jobId = jobId;
        this.timeUsed = timeUsed;
        this.running = running;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public Long getTimeUsed() {
        return timeUsed;
    }

    public void setTimeUsed(Long timeUsed) {
        this.timeUsed = timeUsed;
    }

    public Boolean getRunning() {
        return running;
    }

    public void setRunning(Boolean running) {
        this.running = running;
    }
}
