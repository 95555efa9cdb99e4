/*
 * Builds Elasticsearch queries, aggregations and search requests from keyword strings, JSON
 * condition strings and a Spring Pageable, then turns search hits and term buckets back into page
 * results. Keyword and condition input goes through keywordQuery or filter, then into a
 * SearchRecord that buildRequest assembles with paging and sorting; results go through
 * buildHighlight before pageResult or fromSearchHits read the source maps. The class holds no
 * state. aggregation and fromAggregations both rely on aggName, so a bucket is found only under
 * the original field name. Field lists come from reflection over the entity class held by an
 * ObjectType and its MatchField, DateField and MultiField annotations.
 */
package com.garralin.es.util;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;
import cn.hutool.core.util.ReflectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.garralin.base.dto.StatisticDTO;
import com.garralin.base.response.BaseResponse;
import com.garralin.base.response.PageResponse;
import com.garralin.es.annotation.DateField;
import com.garralin.es.annotation.MatchField;
import com.garralin.es.constant.ObjectType;
import com.garralin.es.dto.ComplexKeyword;
import com.garralin.es.dto.PageData;
import com.garralin.es.dto.SearchCondition;
import com.garralin.es.dto.SearchKeyword;
import com.garralin.es.dto.SearchRecord;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.common.text.Text;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.MatchPhraseQueryBuilder;
import org.elasticsearch.index.query.MatchQueryBuilder;
import org.elasticsearch.index.query.MultiMatchQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.SimpleQueryStringBuilder;
import org.elasticsearch.index.query.WrapperQueryBuilder;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.aggregations.AggregationBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.Aggregations;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.bucket.terms.TermsAggregationBuilder;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.fetch.subphase.highlight.HighlightField;
import org.elasticsearch.search.sort.FieldSortBuilder;
import org.elasticsearch.search.sort.SortBuilders;
import org.elasticsearch.search.sort.SortOrder;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.elasticsearch.annotations.FieldType;
import org.springframework.data.elasticsearch.annotations.MultiField;
import org.springframework.http.ResponseEntity;
import org.springframework.util.Assert;

public class EsUtil {


    /**
     * Copies highlighting, query, post filter and an optional aggregation from the SearchRecord
     * into one source, and turns the Pageable into from/size. For example, page 2 with size 20
     * gives offset 40, so from=40 and size=20. Because the filter goes in as a post filter, it
     * narrows the hits but not the aggregation buckets.
     */
    public static SearchRequest buildRequest(SearchRecord searchRecord,
                                             String indexes,
                                             Pageable pageable) {
        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        searchSourceBuilder.highlighter(searchRecord.getHighlightBuilder());
        searchSourceBuilder.size(pageable.getPageSize());
        // toIntExact throws ArithmeticException rather than wrapping when the offset is larger
        // than an int.
        searchSourceBuilder.from(Math.toIntExact(pageable.getOffset()));
        searchSourceBuilder.query(searchRecord.getQuery());
        searchSourceBuilder.postFilter(searchRecord.getFilter());
        if (searchRecord.getAggregation() != null) {
            searchSourceBuilder.aggregation(searchRecord.getAggregation());
        }

        /*
         * 添加排序
         */
        Sort sort = pageable.getSort();
        // Each Spring order becomes a field sort, added in the Pageable's order, so the first
        // order is the primary key; the ASC/DESC enum name is mapped to the matching SortOrder.
        if (sort.isSorted()) {
            for (Sort.Order order : sort) {
                FieldSortBuilder fieldSort = SortBuilders.fieldSort(order.getProperty());
                fieldSort.order(SortOrder.fromString(order.getDirection().name()));
                // When several indexes are searched, this lets sorting on a field that some index
                // does not map go ahead, typed as long, instead of failing.
                fieldSort.unmappedType("long");//未映射的字段
                fieldSort.missing("_last");//缺失值排到最后

                searchSourceBuilder.sort(fieldSort);
            }
        }

        SearchRequest searchRequest = new SearchRequest();
        // A comma-separated list such as "a,b" is split into the separate index names a and b; a
        // single name is passed as given.
        if (indexes.contains(",")) {
            searchRequest.indices(indexes.split(","));
        } else {
            searchRequest.indices(indexes);
        }
        searchRequest.source(searchSourceBuilder);
        return searchRequest;
    }

    /**
     * Shared naming rule for terms aggregations, e.g. "status" becomes "aggregation_by_status";
     * the builder and the reader must use the same field name.
     */
    public static String aggName(String field) {
        return "aggregation_by_" + field;
    }

    /**
     * Returns null for an empty field, so callers must check before adding it. Full-text match
     * fields cannot be bucketed on their analyzed value, so they are redirected to their keyword
     * subfield. The name is taken before the suffix: "title" gives the name "aggregation_by_title"
     * but the field "title.keyword".
     */
    public static AggregationBuilder aggregation(String field, ObjectType objectType) {
        if (StrUtil.isEmpty(field)) {
            return null;
        }
        final String aggName = aggName(field);
        if (isMatchField(objectType, field)) {
            // Assert.state throws IllegalStateException when the match field has no keyword
            // subfield to aggregate on.
            Assert.state(isMultiKeywordField(objectType, field), "当前字段不支持热词统计!");
            field = field + ".keyword";
        }
        //按单字段分组，返回前1000个分组
        return AggregationBuilders.terms(aggName).field(field).size(1000);
    }


    /**
     * Looks up the terms aggregation under the name aggregation() gave the same field, and maps
     * each bucket to its key and document count. Returns null, not an empty list, when no such
     * aggregation is in the response.
     */
    public static List<StatisticDTO> fromAggregations(Aggregations aggregations, String groupBy) {
        Terms terms = aggregations.get(aggName(groupBy));
        if (terms == null) return null;
        return terms.getBuckets().stream().map(b ->
                new StatisticDTO(b.getKey(), b.getDocCount())
        ).collect(Collectors.toList());
    }


    /**
     * Splits the keyword with ComplexKeyword. Its plain words each become one multi_match over all
     * fields, and its phrases become one match_phrase per field; all of these are optional should
     * clauses. Include words are then required, exclude words are negated and term pairs must
     * match exactly.
     */
    public static BoolQueryBuilder keywordQuery(String keyword, Set<String> fields, String minimumShouldMatch) {
        BoolQueryBuilder boolQuery = QueryBuilders.boolQuery();
        if (StrUtil.isEmpty(keyword)) return boolQuery;

        ComplexKeyword complexKeyword = new ComplexKeyword(keyword);

        complexKeyword.getMatches().forEach(word -> {
            MultiMatchQueryBuilder multiMatchQueryBuilder = QueryBuilders.multiMatchQuery(word, fields.toArray(new String[]{}));
            multiMatchQueryBuilder.minimumShouldMatch(minimumShouldMatch);
            boolQuery.should(multiMatchQueryBuilder);
        });

        complexKeyword.getPhrases().forEach(word -> fields.forEach(k -> {
            MatchPhraseQueryBuilder matchPhraseQueryBuilder = QueryBuilders.matchPhraseQuery(k, word);
            boolQuery.should(matchPhraseQueryBuilder);
        }));


        BoolQueryBuilder filter = new BoolQueryBuilder();
        List<String> includes = complexKeyword.getIncludes();
        if (includes.size() > 0) {
            filter.must(include(includes, fields, minimumShouldMatch));
        }

        List<String> excludes = complexKeyword.getExcludes();
        if (excludes.size() > 0) {
            filter.mustNot(include(excludes, fields, minimumShouldMatch));
        }

        Map<String, Object> terms = complexKeyword.getTerms();
        if (terms.size() > 0) {
            filter.must(terms(terms));
        }

        // Nesting is needed because a bool with only should clauses requires at least one of them
        // to match, but once must clauses sit beside them the should clauses become optional.
        // Wrapping boolQuery under must keeps a keyword match required whenever filter clauses
        // exist.
        BoolQueryBuilder queryBuilder = new BoolQueryBuilder();
        if (filter.hasClauses()) {
            queryBuilder.must(filter);
            queryBuilder.must(boolQuery);
        } else {
            queryBuilder = boolQuery;
        }
        return queryBuilder;
    }


    /**
     * For each keyword, builds a bool of match queries across all fields, where any field may
     * match; every keyword's bool is then required. When the caller negates the result for
     * excludes, a document is dropped only if it matches all exclude words, not just one.
     */
    public static QueryBuilder include(List<String> includes, Set<String> fields, String minimumShouldMatch) {
        BoolQueryBuilder queryBuilder = new BoolQueryBuilder();
        includes.forEach(keyword -> {
            BoolQueryBuilder keywordMatch = new BoolQueryBuilder();
            fields.forEach(field -> {
                MatchQueryBuilder matchQueryBuilder = QueryBuilders.matchQuery(field, keyword);
                matchQueryBuilder.minimumShouldMatch(minimumShouldMatch);
                keywordMatch.should(matchQueryBuilder);
            });
            queryBuilder.must(keywordMatch);
        });
        return queryBuilder;
    }


    /**
     * Each non-empty keyword must match on its own, so keyword and keyword2 are combined with AND.
     * When both are empty, the empty bool matches every document.
     */
    public static BoolQueryBuilder keywordQuery(SearchKeyword searchKeyword, Map<String, Float> matches, String minimumShouldMatch) {
        BoolQueryBuilder query = QueryBuilders.boolQuery();
        if (StrUtil.isNotEmpty(searchKeyword.getKeyword())) {
            query.must(keywordQuery(searchKeyword.getKeyword(), matches, minimumShouldMatch));
        }
        if (StrUtil.isNotEmpty(searchKeyword.getKeyword2())) {
            query.must(keywordQuery(searchKeyword.getKeyword2(), matches, minimumShouldMatch));
        }
        return query;
    }

    /**
     * One simple_query_string across all given fields, each field carrying its boost from the map
     * value.
     */
    public static SimpleQueryStringBuilder SimpleQueryStringQuery(String keyword, Map<String, Float> matches, String minimumShouldMatch) {
        SimpleQueryStringBuilder query = QueryBuilders.simpleQueryStringQuery(keyword);
        matches.forEach(query::field);
        query.minimumShouldMatch(minimumShouldMatch);
        return query;
    }

    /**
     * Same structure as the Set variant, but each plain word becomes a separate match query per
     * field with that field's boost, not one multi_match. With {title:2.0, body:1.0} and two
     * words, this adds four should clauses. Include and exclude words use only the field names and
     * ignore boosts.
     */
    public static BoolQueryBuilder keywordQuery(String keyword, Map<String, Float> matches, String minimumShouldMatch) {
        BoolQueryBuilder boolQuery = QueryBuilders.boolQuery();
        if (StrUtil.isEmpty(keyword)) return boolQuery;

        ComplexKeyword complexKeyword = new ComplexKeyword(keyword);

        complexKeyword.getMatches().forEach(word -> matches.forEach((k, v) -> {
            MatchQueryBuilder matchQueryBuilder = QueryBuilders.matchQuery(k, word);
            matchQueryBuilder.boost(v);
            matchQueryBuilder.minimumShouldMatch(minimumShouldMatch);
            boolQuery.should(matchQueryBuilder);
        }));

        complexKeyword.getPhrases().forEach(word -> matches.forEach((k, v) -> {
            MatchPhraseQueryBuilder matchPhraseQueryBuilder = QueryBuilders.matchPhraseQuery(k, word);
            matchPhraseQueryBuilder.boost(v);
            boolQuery.should(matchPhraseQueryBuilder);
        }));


        BoolQueryBuilder filter = new BoolQueryBuilder();
        List<String> includes = complexKeyword.getIncludes();
        if (includes.size() > 0) {
            filter.must(include(includes, matches.keySet(), minimumShouldMatch));
        }

        List<String> excludes = complexKeyword.getExcludes();
        if (excludes.size() > 0) {
            filter.mustNot(include(excludes, matches.keySet(), minimumShouldMatch));
        }

        Map<String, Object> terms = complexKeyword.getTerms();
        if (terms.size() > 0) {
            filter.must(terms(terms));
        }

        BoolQueryBuilder queryBuilder = new BoolQueryBuilder();
        if (filter.hasClauses()) {
            queryBuilder.must(filter);
            queryBuilder.must(boolQuery);
        } else {
            queryBuilder = boolQuery;
        }
        return queryBuilder;
    }


    /**
     * A null condition gives an empty bool, which matches everything. orConditions is searched by
     * substring, so a value like "matches,terms" joins the clauses inside those two groups with
     * should instead of must. Groups with no clauses are left out by and/not. The raw query and
     * filter strings are then both added as required clauses.
     */
    public static BoolQueryBuilder filter(SearchCondition searchCondition) {
        if (searchCondition == null) {
            return QueryBuilders.boolQuery();
        }


        String orConditions = searchCondition.getOrConditions();


        //@matches
        BoolQueryBuilder matchQuery = matches(searchCondition.getMatches(), StrUtil.contains(orConditions, "matches"));
        //@terms
        BoolQueryBuilder termQuery = terms(searchCondition.getTerms(), StrUtil.contains(orConditions, "terms"));
        //@ranges
        BoolQueryBuilder rangeQuery = ranges(searchCondition.getRanges(), StrUtil.contains(orConditions, "ranges"));
        //@and query
        BoolQueryBuilder queryBuilder = and(matchQuery, termQuery, rangeQuery);


        //@notMatches
        BoolQueryBuilder notMatchQuery = matches(searchCondition.getNotMatches(), StrUtil.contains(orConditions, "notMatches"));
        //@notTerms
        BoolQueryBuilder notTermQuery = terms(searchCondition.getNotTerms(), StrUtil.contains(orConditions, "notTerms"));
        //@not
        BoolQueryBuilder notQueryBuilder = not(notMatchQuery, notTermQuery);


        //@and queryBuilder / notQueryBuilder
        BoolQueryBuilder query = and(queryBuilder, notQueryBuilder);

        //@query
        if (!StrUtil.isEmpty(searchCondition.getQuery())) {
            // The JSON text is passed to the server unparsed, and the server parses it as a query
            // there.
            WrapperQueryBuilder wrapperQuery = QueryBuilders.wrapperQuery(searchCondition.getQuery());
            query.must(wrapperQuery);
        }
        //@filter
        if (!StrUtil.isEmpty(searchCondition.getFilter())) {
            WrapperQueryBuilder filter = QueryBuilders.wrapperQuery(searchCondition.getFilter());
            query.must(filter);
        }

        return query;
    }


    /**
     * Reads a JSON object of field to value and makes one match query per key. For example,
     * {"title":"abc","tag":"x"} with isOr false gives two must clauses. With isOr true, at least
     * one must match because no must clauses exist alongside.
     */
    public static BoolQueryBuilder matches(String matches, boolean isOr) {

        BoolQueryBuilder boolQuery = QueryBuilders.boolQuery();
        if (StrUtil.isEmpty(matches)) return boolQuery;

        JSONObject jsonObject = JSONUtil.parseObj(matches);
        Set<String> keySet = jsonObject.keySet();
        keySet.forEach(k -> {
            Object value = jsonObject.get(k);
            MatchQueryBuilder matchQueryBuilder = QueryBuilders.matchQuery(k, value);
            if (isOr) {
                boolQuery.should(matchQueryBuilder);
            } else {
                boolQuery.must(matchQueryBuilder);
            }

        });

        return boolQuery;
    }

    /**
     * Same pattern as matches, but with exact term queries, so values are compared unanalyzed.
     */
    public static BoolQueryBuilder terms(String terms, boolean isOr) {
        BoolQueryBuilder boolQuery = QueryBuilders.boolQuery();
        if (StrUtil.isEmpty(terms)) return boolQuery;

        JSONUtil.parseObj(terms).forEach((k, v) -> {
            if (isOr) {
                boolQuery.should(QueryBuilders.termQuery(k, v));
            } else {
                boolQuery.must(QueryBuilders.termQuery(k, v));
            }
        });

        return boolQuery;
    }


    /**
     * Each key's range spec is wrapped in a range query, e.g. {"price":{"gte":1,"lte":9}} becomes
     * {"range":{"price":{"gte":1,"lte":9}}}. Input that is not a JSON object fails the assert with
     * IllegalStateException.
     */
    private static BoolQueryBuilder ranges(String ranges, boolean isOr) {
        BoolQueryBuilder boolQueryBuilder = new BoolQueryBuilder();
        if (StrUtil.isEmpty(ranges)) return boolQueryBuilder;

        Assert.state(JSONUtil.isTypeJSONObject(ranges), "ranges格式有误!");
        JSONObject rangeJsonObj = JSONUtil.parseObj(ranges);

        String pattern = "{\"range\":%s}";

        rangeJsonObj.keySet().forEach(key -> {
            // A fresh object per key makes each range its own clause, which is what lets isOr join
            // separate ranges with should.
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOnce(key, rangeJsonObj.get(key));
            WrapperQueryBuilder wrapperQuery = QueryBuilders.wrapperQuery(String.format(pattern, jsonObject));
            if (isOr) {
                boolQueryBuilder.should(wrapperQuery);
            } else {
                boolQueryBuilder.must(wrapperQuery);
            }
        });

        return boolQueryBuilder;
    }



    /**
     * Every entry becomes a required term query; an empty map gives an empty bool.
     */
    public static QueryBuilder terms(Map<String, Object> terms) {
        BoolQueryBuilder boolQuery = QueryBuilders.boolQuery();

        terms.forEach((k, v) -> {
            boolQuery.must(QueryBuilders.termQuery(k, v));
        });

        return boolQuery;
    }


    /**
     * Parses a JSON object of field to direction into a Spring Sort. The third parseObj argument
     * keeps key order, so {"createTime":"desc","id":"asc"} sorts by createTime descending, then id
     * ascending. Input that is not a JSON object returns unsorted. Direction.fromString throws
     * IllegalArgumentException for anything other than asc/desc in any case.
     */
    public static Sort sort(String sorts) {
        Sort sort = Sort.unsorted();
        if (JSONUtil.isTypeJSONObject(sorts)) {
            JSONObject jsonObject = JSONUtil.parseObj(sorts, true, true);
            for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // The first entry starts the Sort, and later entries are appended as
                // lower-priority keys.
                if (sort.isSorted()) {
                    sort = sort.and(Sort.by(Sort.Direction.fromString(String.valueOf(value)), key));
                } else {
                    sort = Sort.by(Sort.Direction.fromString(String.valueOf(value)), key);
                }
            }
        }
        return sort;
    }


    /**
     * @param searchHits 功能描述 : hits设置名称，由于高亮显示的基础原理是ES返回带有highlight标签的json字符串，所以把高亮部分的字段的值_source中的替换掉就可以了。
     */
    public static void buildHighlight(SearchHits searchHits) {
        // Edits each hit's source map in place. Fragments are joined with no separator and replace
        // the field value, and the hit id is stored under "id". getSourceMap later reads these
        // edits through the source map SearchHit caches.
        Arrays.stream(searchHits.getHits()).forEach(searchHit -> {
            Map<String, Object> sourceAsMap = searchHit.getSourceAsMap();
            Map<String, HighlightField> highlightFields = searchHit.getHighlightFields();

            highlightFields.forEach((field, highlightField) -> {
                if (highlightField != null) {
                    Text[] fragments = highlightField.fragments();
                    String highlightFieldValue = Arrays.stream(fragments).map(Text::toString).collect(Collectors.joining());
                    sourceAsMap.put(field, highlightFieldValue);
                }
            });

            String id = searchHit.getId();
            sourceAsMap.put("id", id);
        });
    }


    /**
     * One source map per hit, in hit order. Highlight and id edits show only if buildHighlight ran
     * first.
     */
    public static List<Map<String, Object>> getSourceMap(SearchHits searchHits) {
        return Arrays.stream(searchHits.getHits()).map(SearchHit::getSourceAsMap).collect(Collectors.toList());
    }

    /**
     * Converts each source map to a bean of clazz. Passing false means map keys are not converted
     * from underscores to camel case.
     */
    public static <T> List<T> getSource(SearchHits searchHits, Class<T> clazz) {
        return Arrays.stream(searchHits.getHits())
                .map(SearchHit::getSourceAsMap)
                .map(m -> BeanUtil.mapToBean(m, clazz, false, CopyOptions.create()))
                .collect(Collectors.toList());
    }


    /**
     * Unlike pageResult, this does not apply highlighting. simplify chooses plain source maps over
     * full SearchHit objects; the total is the hit count the server reported, not the size of this
     * page.
     */
    public static PageData toPageData(ObjectType objectType, SearchHits searchHits, boolean simplify) {
        long total = searchHits.getTotalHits().value;
        if (simplify) {
            return new PageData(objectType.type, getSourceMap(searchHits), total);
        }
        return new PageData(objectType.type, Arrays.asList(searchHits.getHits()), total);
    }

    /**
     * Builders without clauses are skipped, so empty condition groups add nothing. If all are
     * empty, the result is an empty bool that matches every document.
     */
    public static BoolQueryBuilder and(BoolQueryBuilder... queryBuilders) {
        BoolQueryBuilder queryBuilder = new BoolQueryBuilder();
        for (BoolQueryBuilder builder : queryBuilders) {
            if (builder.hasClauses()) {
                queryBuilder.must(builder);
            }
        }
        return queryBuilder;
    }


    /**
     * Each non-empty builder becomes its own must_not clause, so a document is excluded if it
     * matches any one of them.
     */
    public static BoolQueryBuilder not(BoolQueryBuilder... queryBuilders) {
        BoolQueryBuilder queryBuilder = new BoolQueryBuilder();
        for (BoolQueryBuilder builder : queryBuilders) {
            if (builder.hasClauses()) {
                queryBuilder.mustNot(builder);
            }
        }
        return queryBuilder;
    }

    /**
     * With only should clauses present, at least one non-empty builder must match.
     */
    public static BoolQueryBuilder or(BoolQueryBuilder... queryBuilders) {
        BoolQueryBuilder queryBuilder = new BoolQueryBuilder();
        for (BoolQueryBuilder builder : queryBuilders) {
            if (builder.hasClauses()) {
                queryBuilder.should(builder);
            }
        }
        return queryBuilder;
    }


    /**
     * Highlighting must run first, so the source maps returned under simplify carry highlighted
     * values and the id.
     */
    public static ResponseEntity<BaseResponse> pageResult(SearchHits searchHits, boolean simplify) {
        buildHighlight(searchHits);

        long total = searchHits.getTotalHits().value;
        if (simplify) {
            return PageResponse.ok(total, getSourceMap(searchHits));
        }
        return PageResponse.ok(total, Arrays.asList(searchHits.getHits()));


    }


    /**
     * Like pageResult, but with simplify each highlighted source map becomes a bean of clazz.
     */
    public static <T> PageResponse<?> fromSearchHits(SearchHits searchHits, Class<T> clazz, boolean simplify) {
        buildHighlight(searchHits);

        long total = searchHits.getTotalHits().value;
        if (simplify) {
            return PageResponse.from(total, getSource(searchHits, clazz));
        }
        return PageResponse.from(total, Arrays.asList(searchHits.getHits()));
    }


    /**
     * Hutool's getFields also returns inherited fields, so MatchField fields declared on a
     * superclass are included.
     */
    public static String[] getMatchFields(ObjectType objectType) {
        Field[] fields = ReflectUtil.getFields(objectType.clazz);
        return Arrays.stream(fields).filter(field -> field.getAnnotation(MatchField.class) != null)
                .map(Field::getName).toArray(String[]::new);
    }


    /**
     * True only when a field of that name has a MultiField whose first extra field is a Keyword;
     * later extra fields are not checked.
     */
    public static boolean isMultiKeywordField(ObjectType objectType, String field) {
        Field[] fields = ReflectUtil.getFields(objectType.clazz);
        return Arrays.stream(fields)
                .filter(f -> f.getName().equals(field))
                .anyMatch(f -> {
                    MultiField multiField = f.getAnnotation(MultiField.class);
                    if (multiField != null && multiField.otherFields().length != 0) {
                        return FieldType.Keyword.equals(multiField.otherFields()[0].type());
                    }
                    return false;
                });
    }


    /**
     * True when some field of the entity class has that exact name and carries MatchField.
     */
    public static boolean isMatchField(ObjectType objectType, String field) {
        Field[] fields = ReflectUtil.getFields(objectType.clazz);
        return Arrays.stream(fields).anyMatch(f -> f.getName().equals(field) && f.getAnnotation(MatchField.class) != null);
    }


    /**
     * Union of MatchField names across all given types; a name shared by several types appears
     * once.
     */
    public static Set<String> getMatchFields(List<ObjectType> objectTypes) {
        Set<String> result = new HashSet<>();
        objectTypes.forEach(objectType -> {
            Field[] fields = ReflectUtil.getFields(objectType.clazz);
            Set<String> set = Arrays.stream(fields).filter(field -> field.getAnnotation(MatchField.class) != null)
                    .map(Field::getName).collect(Collectors.toSet());
            result.addAll(set);
        });
        return result;
    }

    /**
     * Names of the fields that carry DateField on the type's entity class, including inherited
     * ones.
     */
    public static String[] getDateFields(ObjectType objectType) {
        Field[] fields = ReflectUtil.getFields(objectType.clazz);
        return Arrays.stream(fields)
                .filter(f -> f.getAnnotation(DateField.class) != null)
                .map(Field::getName).toArray(String[]::new);
    }


    /**
     * Maps each MatchField field's name to the boost value declared on its annotation.
     */
    public static Map<String, Float> getMatchFieldMap(ObjectType objectType) {
        Field[] fields = ReflectUtil.getFields(objectType.clazz);
        Map<String, Float> map = new HashMap<>();
        for (Field field : fields) {
            MatchField matchField = field.getAnnotation(MatchField.class);
            if (matchField != null) {
                map.put(field.getName(), matchField.boost());
            }
        }
        return map;
    }


    /**
     * Fields named in the request are kept only if they carry MatchField, so a request "title,foo"
     * gives just title when foo is not annotated. An empty request field list uses every match
     * field.
     */
    public static Map<String, Float> getMatchFieldMap(SearchKeyword searchKeyword, ObjectType objectType) {
        String[] matchFields = StrUtil.isNotEmpty(searchKeyword.getFields()) ? searchKeyword.getFields().split(",") : getMatchFields(objectType);
        Field[] fields = ReflectUtil.getFields(objectType.clazz);
        Map<String, Float> map = new HashMap<>();
        for (Field field : fields) {
            MatchField matchField = field.getAnnotation(MatchField.class);
            if (matchField != null && Arrays.asList(matchFields).contains(field.getName())) {
                map.put(field.getName(), matchField.boost());
            }
        }
        return map;
    }

    public static Set<String> getMatchFields(SearchKeyword searchKeyword, List<ObjectType> objectTypes) {
        // Unlike getMatchFieldMap, requested names are used as given and are not checked against
        // the annotations.
        return StrUtil.isNotEmpty(searchKeyword.getFields()) ? Arrays.stream(searchKeyword.getFields().split(",")).collect(Collectors.toSet()) : EsUtil.getMatchFields(objectTypes);
    }
}
