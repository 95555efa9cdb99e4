/*
 * Tracks background jobs in memory by id so a caller can poll how long each has run and whether it
 * is still running. start must come before finish for the timing to be right, and entries are
 * never removed here.
 */
package com.garralin.es.service.impl;

import cn.hutool.core.util.IdUtil;
import cn.hutool.log.StaticLog;

import com.garralin.es.dto.JobResult;
import com.garralin.es.service.JobService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

@Service
public class JobServiceImpl implements JobService {

    // 运行中的任务存负的起始时间，结束后存耗时
    private final Map<String, Long> jobMap = new ConcurrentHashMap<>();

    private long now() {
        return System.currentTimeMillis();
    }

    @Override
    public List<JobResult> query(String jobIds) {
        List<JobResult> list = new ArrayList<>();
        // Ids are split on commas and not trimmed, and an unknown id reports -1 and not running.
        // Example: a job started at 1000 is stored as -1000; a query at 1500 gives 500 and
        // running; finish at 1800 stores 800.
        for (String jobId : jobIds.split(",")) {
            if (!jobMap.containsKey(jobId)) {
                list.add(new JobResult(jobId, -1L, false));
            } else {
                Long ms = jobMap.get(jobId);
                if (ms < 0) {
                    list.add(new JobResult(jobId, now() + ms, true));
                } else {
                    list.add(new JobResult(jobId, ms, false));
                }
            }
        }
        return list;
    }

    @Override
    public String start() {
        String jobId = IdUtil.simpleUUID();
        jobMap.put(jobId, -now());
        return jobId;
    }

    @Override
    public void finish(String jobId) {
        if (!jobMap.containsKey(jobId)) {
            StaticLog.warn("任务 " + jobId + " 记录出现异常, 未找到起始时间");
        } else {
            Long start = jobMap.get(jobId);
            // A positive value is an already stored duration, so a second finish logs a warning
            // and keeps the first duration.
            if (start > 0) {
                StaticLog.warn("任务 " + jobId + " 记录出现异常, 起始时间错误");
            } else {
                jobMap.put(jobId, now() + start);
            }
        }
    }
}
