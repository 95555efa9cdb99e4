/*
 * Spring Data Elasticsearch repository for OfficialDocBean documents with String ids, plus a
 * derived single-result lookup by objectId.
 */
package com.garralin.es.dao;

import com.garralin.es.entity.OfficialDocBean;

import org.springframework.data.elasticsearch.repository.ElasticsearchRepository;

public interface OfficialDocDao extends ElasticsearchRepository<OfficialDocBean, String> {
    OfficialDocBean findByObjectId(String objectId);
}
