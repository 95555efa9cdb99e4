/*
 * Entity for the mobile-apps index, created with the shared settings.json. Its one searchable
 * field is titleName, so code that searches apps by name has to use titleName here but name for
 * AppBean.
 */
package com.garralin.es.entity;

import com.garralin.es.annotation.MatchField;

import org.springframework.data.annotation.Id;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.annotations.FieldType;
import org.springframework.data.elasticsearch.annotations.InnerField;
import org.springframework.data.elasticsearch.annotations.MultiField;
import org.springframework.data.elasticsearch.annotations.Setting;

/**
 * 移动应用
 */
@Document(indexName = "mobile-apps")
@Setting(settingPath = "settings.json")
public class MobileAppBean extends BaseBean {

    @Id
    private String id;

    /**
     * Analysed with hanlp_index for word matching; the titleName.keyword subfield keeps the raw
     * title for exact filters and sorting.
     */
    @MatchField
    @MultiField(
            mainField = @Field(type = FieldType.Text, analyzer = "hanlp_index", searchAnalyzer = "hanlp_index"),
            otherFields = {@InnerField(suffix = "keyword", type = FieldType.Keyword)}
    )
    private String titleName;  //应用标题

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }
}
