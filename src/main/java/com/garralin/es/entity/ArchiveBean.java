/*
 * Maps documents of the archives index for Spring Data Elasticsearch, sharing settings.json and
 * its named analyzers with the other entities. The name, number, responsible office, item type and
 * item name are each indexed both as hanlp_index text and as an exact .keyword subfield. The
 * material body is text only, the archive time a date and the year an integer.
 */
package com.garralin.es.entity;

import com.garralin.es.annotation.DateField;
import com.garralin.es.annotation.MatchField;

import java.util.Date;

import org.springframework.data.annotation.Id;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.annotations.FieldType;
import org.springframework.data.elasticsearch.annotations.InnerField;
import org.springframework.data.elasticsearch.annotations.MultiField;
import org.springframework.data.elasticsearch.annotations.Setting;

/**
 * 档案
 */
@Document(indexName = "archives")
@Setting(settingPath = "settings.json")
public class ArchiveBean extends BaseBean {
    /**
     * Used as the document _id, so saving with an existing id replaces that archive document.
     */
    @Id
    private String id;

    @MatchField
    @MultiField(
            mainField = @Field(type = FieldType.Text, analyzer = "hanlp_index", searchAnalyzer = "hanlp_index"),
            otherFields = {@InnerField(suffix = "keyword", type = FieldType.Keyword)}
    )
    private String archivesName; //档案名称

    /**
     * The archive number is analyzed as text too, so a full-text query can match on its tokens. An
     * exact lookup by number should use archivesNumber.keyword.
     */
    @MatchField
    @MultiField(
            mainField = @Field(type = FieldType.Text, analyzer = "hanlp_index", searchAnalyzer = "hanlp_index"),
            otherFields = {@InnerField(suffix = "keyword", type = FieldType.Keyword)}
    )
    private String archivesNumber; //档号

    @MatchField
    @MultiField(
            mainField = @Field(type = FieldType.Text, analyzer = "hanlp_index", searchAnalyzer = "hanlp_index"),
            otherFields = {@InnerField(suffix = "keyword", type = FieldType.Keyword)}
    )
    private String responsibilityOffice; //责任方

    /**
     * The date mapping allows range queries on archive time. archiveYear below is stored
     * independently, and nothing here derives it from archiveTime.
     */
    @DateField
    @Field(type = FieldType.Date)
    private Date archiveTime;//归档时间

    /**
     * Integer rather than date, so yearly grouping is a terms aggregation on exact numbers.
     */
    @Field(type = FieldType.Integer)
    private Integer archiveYear; //归档年份

    /**
     * itemType.keyword gives one exact bucket per stored value.
     */
    @MatchField
    @MultiField(
            mainField = @Field(type = FieldType.Text, analyzer = "hanlp_index", searchAnalyzer = "hanlp_index"),
            otherFields = {@InnerField(suffix = "keyword", type = FieldType.Keyword)}
    )
    private String itemType;//项目类型

    @MatchField
    @MultiField(
            mainField = @Field(type = FieldType.Text, analyzer = "hanlp_index", searchAnalyzer = "hanlp_index"),
            otherFields = {@InnerField(suffix = "keyword", type = FieldType.Keyword)}
    )
    private String itemName; //项目名称

    /**
     * Text only, with no keyword subfield, so the body is searchable but cannot be sorted or
     * grouped, and long bodies are analyzed in full.
     */
    @MatchField
    @Field(type = FieldType.Text, analyzer = "hanlp_index", searchAnalyzer = "hanlp_index")
    private String materialContext; //材料正文

    /**
     * Exposes the _id value to meet the id contract of the parent type.
     */
    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getArchivesName() {
        return archivesName;
    }

    public void setArchivesName(String archivesName) {
        this.archivesName = archivesName;
    }

    public String getArchivesNumber() {
        return archivesNumber;
    }

    public void setArchivesNumber(String archivesNumber) {
        this.archivesNumber = archivesNumber;
    }

    public String getResponsibilityOffice() {
        return responsibilityOffice;
    }

    public void setResponsibilityOffice(String responsibilityOffice) {
        this.responsibilityOffice = responsibilityOffice;
    }

    public Date getArchiveTime() {
        return archiveTime;
    }

    public void setArchiveTime(Date archiveTime) {
        this.archiveTime = archiveTime;
    }

    public String getMaterialContext() {
        return materialContext;
    }

    public void setMaterialContext(String materialContext) {
        this.materialContext = materialContext;
    }

    /**
     * Null when no year was set, because a boxed Integer never defaults to 0.
     */
    public Integer getArchiveYear() {
        return archiveYear;
    }

    public void setArchiveYear(Integer archiveYear) {
        this.archiveYear = archiveYear;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
