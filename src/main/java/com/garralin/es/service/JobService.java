package com.garralin.es.service;

import com.garralin.es.dto.JobResult;

import java.util.List;

/**
 * start returns a String id; finish takes that id and query a comma-separated list of them.
 */
public interface JobService {

    List<JobResult> query(String jobIds);

    String start();

    void finish(String jobId);

}
