/*
 * Declares storing and finding points of interest: a bulk save, two keyword searches over name or
 * address, and a search by distance.
 */
package com.garralin.es.service;

import com.garralin.es.entity.PoiBean;

import java.util.List;

import org.springframework.data.elasticsearch.core.SearchHits;

public interface PoiService {

    void saveAll(List<PoiBean> placeBeans);

    SearchHits<PoiBean> searchByNameOrAddress(String keyword);

    SearchHits<PoiBean> searchByNameOrAddress2(String keyword);

    SearchHits<PoiBean> searchByDistance(double distance);
}
