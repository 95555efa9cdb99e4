/*
 * Declares storage for third-party records, namely single save, delete by id and batch save, plus
 * a search taking keyword, condition and parameter objects that is limited to one app's data.
 */
package com.garralin.es.service;

import com.garralin.es.dto.SearchCondition;
import com.garralin.es.dto.SearchKeyword;
import com.garralin.es.dto.SearchParam;
import com.garralin.es.entity.ThirdPartyBean;

import java.util.List;

import org.elasticsearch.search.SearchHits;

public interface ThirdPartyService {

    void save(ThirdPartyBean bean);

    void delete(String id);

    void batch(List<ThirdPartyBean> list);

    /**
     * Searches the third-party data of one app.
     */
    SearchHits query(SearchKeyword searchKeyword, SearchCondition condition, SearchParam searchParam, String app);
}
