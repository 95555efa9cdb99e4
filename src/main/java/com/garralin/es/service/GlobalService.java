/*
 * Declares searching several object types at once: query returns one merged set of hits, while
 * multiQuery searches each type separately and returns one PageData per type.
 */
package com.garralin.es.service;

import com.garralin.es.constant.ObjectType;
import com.garralin.es.dto.PageData;
import com.garralin.es.dto.SearchCondition;
import com.garralin.es.dto.SearchKeyword;
import com.garralin.es.dto.SearchParam;

import java.util.List;

import org.elasticsearch.search.SearchHits;

public interface GlobalService {
    /**
     * description: 多类型检索 <br>
     */
    SearchHits query(SearchKeyword searchKeyword, SearchCondition condition, SearchParam searchParam, List<ObjectType> objectTypes);

    /**
     * description: 多类型分别检索 <br>
     */
    List<PageData> multiQuery(SearchKeyword searchKeyword, SearchCondition condition, SearchParam searchParam, List<ObjectType> objectTypes);

}
