/*
 * Declares the suggestion word store: adding words taken from beans or added singly for an object
 * type, fetching suggestions for a keyword, and deleting a word.
 */
package com.garralin.es.service;

import com.garralin.es.constant.ObjectType;
import com.garralin.es.entity.BaseBean;

import java.util.List;
import java.util.Set;

/**
 * description: 搜索建议服务 <br>
 */
public interface SuggestService {

    void addSuggests(List<? extends BaseBean> beans, ObjectType objectType, boolean clean);

    /**
     * description: 获取建议词 <br>
     */
    Set<String> suggest(String keyword, int size, int limit);

    void addSuggest(String word, ObjectType objectType);

    void deleteSuggest(String keyword);

}
