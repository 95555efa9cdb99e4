/*
 * Keeps search records in memory under string ids so later searches can continue from them. A
 * scheduled sweep drops each record whose until time is null or already past.
 */
package com.garralin.es.helper;

import cn.hutool.log.StaticLog;

import com.garralin.es.dto.SearchRecord;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class ContinueHelper {
    /**
     * Static and concurrent, so every instance shares one map and the sweep can run while requests
     * save and read.
     */
    private final static Map<String, SearchRecord> searchMap = new ConcurrentHashMap<>();

    public void save(String id, SearchRecord searchRecord) {
        searchMap.put(id, searchRecord);
    }

    public SearchRecord get(String id) {
        return searchMap.get(id);
    }

    /**
     * Runs after each sweep finishes, waiting continue-check-delay milliseconds (60000 if unset).
     */
    @Scheduled(fixedDelayString = "${continue-check-delay:60000}")
    public void check() {
        Iterator<Map.Entry<String, SearchRecord>> iterator = searchMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, SearchRecord> entry = iterator.next();
            SearchRecord searchRecord = entry.getValue();
            // A record with no until time is removed on the first sweep that sees it.
            if (searchRecord.getUntil() == null || searchRecord.getUntil() < System.currentTimeMillis()) {
                StaticLog.info("删除搜索记录 : " + entry.getKey());
                // Removing through the iterator is allowed on a ConcurrentHashMap view during
                // iteration.
                iterator.remove();
            }

        }
    }

}
