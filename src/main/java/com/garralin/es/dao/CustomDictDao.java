/*
 * Spring Data Elasticsearch repository for CustomDictBean documents with String ids, adding two
 * paged searches on the word property whose queries Spring Data derives from the method names.
 */
package com.garralin.es.dao;

import com.garralin.es.entity.CustomDictBean;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.elasticsearch.repository.ElasticsearchRepository;

public interface CustomDictDao extends ElasticsearchRepository<CustomDictBean, String> {
    Page<CustomDictBean> findByWordLike(String word, PageRequest pageRequest);

    Page<CustomDictBean> findByWordContains(String word, PageRequest pageRequest);
}
