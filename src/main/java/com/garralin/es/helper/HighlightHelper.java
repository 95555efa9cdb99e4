/*
 * Builds highlight settings for searches. All three overloads end in the first, which adds the
 * configured tags and the given fields only when highlight is true and otherwise returns an empty
 * builder. The other two overloads only choose the field names: the keyword's comma-separated
 * fields when present, otherwise the match fields of one type or the union over several types.
 */
package com.garralin.es.helper;

import cn.hutool.core.util.StrUtil;

import com.garralin.es.config.EsConfig;
import com.garralin.es.constant.ObjectType;
import com.garralin.es.dto.SearchKeyword;
import com.garralin.es.util.EsUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.elasticsearch.search.fetch.subphase.highlight.HighlightBuilder;
import org.springframework.stereotype.Component;

/**
 * description: 高亮构建 <br>
 */
@Component
public class HighlightHelper {

    @Resource
    private EsConfig esConfig;

    public HighlightBuilder build(boolean highlight, String... highlightFields) {
        HighlightBuilder highlightBuilder = new HighlightBuilder();
        // With highlight false the builder has no fields, so the search returns no highlight
        // fragments.
        if (highlight) {
            highlightBuilder.preTags(esConfig.preTags).postTags(esConfig.postTags);
            Arrays.stream(highlightFields).forEach(highlightBuilder::field);

            // 只高亮与查询匹配的字段
            highlightBuilder.requireFieldMatch(true);
        }
        return highlightBuilder;
    }

    public HighlightBuilder build(boolean highlight, SearchKeyword searchKeyword, ObjectType objectType) {
        String fields = searchKeyword.getFields();
        String[] matchFields;
        // Explicit fields take priority over the type's defaults, so "title,content" highlights
        // just those two fields.
        if (StrUtil.isNotEmpty(fields)) {
            matchFields = fields.split(",");
        } else {
            matchFields = EsUtil.getMatchFields(objectType);
        }
        return build(highlight, matchFields);
    }

    public HighlightBuilder build(boolean highlight, SearchKeyword searchKeyword, List<ObjectType> objectTypes) {
        String fields = searchKeyword.getFields();
        String[] matchFields;
        if (StrUtil.isNotEmpty(fields)) {
            matchFields = fields.split(",");
        } else {
            // The HashSet drops fields shared by several types, and the order of the resulting
            // array is unspecified.
            Set<String> fieldSet = new HashSet<>();
            objectTypes.forEach(objectType -> fieldSet.addAll(Arrays.asList(EsUtil.getMatchFields(objectType))));
            matchFields = fieldSet.toArray(new String[0]);
        }
        return build(highlight, matchFields);
    }

}
