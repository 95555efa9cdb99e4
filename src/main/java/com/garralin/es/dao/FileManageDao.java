/*
 * Spring Data Elasticsearch repository for FileStorageBean documents keyed by String ids.
 */
package com.garralin.es.dao;

import com.garralin.es.entity.FileStorageBean;

import org.springframework.data.elasticsearch.repository.ElasticsearchRepository;

public interface FileManageDao extends ElasticsearchRepository<FileStorageBean,String> {
}
