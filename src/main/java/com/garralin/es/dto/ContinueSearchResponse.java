/*
 * Holds an Elasticsearch SearchResponse together with a String id so both can be returned as one
 * value; the constructor sets both, and either can be replaced later through its setter.
 */
package com.garralin.es.dto;

import org.elasticsearch.action.search.SearchResponse;

public class ContinueSearchResponse {

    private SearchResponse searchResponse;

    private String id;

    public ContinueSearchResponse(SearchResponse searchResponse, String id) {
        this.searchResponse = searchResponse;
        this.id = id;
    }

    public SearchResponse getSearchResponse() {
        return searchResponse;
    }

    public void setSearchResponse(SearchResponse searchResponse) {
        this.searchResponse = searchResponse;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
