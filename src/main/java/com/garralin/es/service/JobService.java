package com.garralin.es.service;

import com.garralin.es.dto.JobResult;

import java.util.List;

/**
 * start returns a String id; finish and query take identifiers or keywords.
 */
public interface JobService {

    List<JobResult> query(String keyword);

    String start();

    void finish(String id);

}
