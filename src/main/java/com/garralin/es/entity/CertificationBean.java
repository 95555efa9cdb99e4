/*
 * Maps documents of the certifications index, using the same settings.json analyzers as the other
 * entities. The type, name, holder, number and issuing department are indexed as hanlp_index text
 * plus an exact .keyword subfield. Level and theme type are keywords only, the issue date is a
 * date, and the material body is analyzed text without a keyword copy.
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
 * @Description 证照
 **/

@Document(indexName = "certifications")
@Setting(settingPath = "settings.json")
public class CertificationBean extends BaseBean {
    /**
     * Document _id; a save with an existing id overwrites the stored certificate.
     */
    @Id
    private String id;

    /**
     * Analyzed with hanlp_index at both index and query time; certificationType.keyword holds the
     * exact string for filters, sorting and grouping.
     */
    @MatchField
    @MultiField(
            mainField = @Field(type = FieldType.Text, analyzer = "hanlp_index", searchAnalyzer = "hanlp_index"),
            otherFields = {@InnerField(suffix = "keyword", type = FieldType.Keyword)}
    )
    private String certificationType;   //证照类型

    @MatchField
    @MultiField(
            mainField = @Field(type = FieldType.Text, analyzer = "hanlp_index", searchAnalyzer = "hanlp_index"),
            otherFields = {@InnerField(suffix = "keyword", type = FieldType.Keyword)}
    )
    private String certificationName;  //证照名称

    @MatchField
    @MultiField(
            mainField = @Field(type = FieldType.Text, analyzer = "hanlp_index", searchAnalyzer = "hanlp_index"),
            otherFields = {@InnerField(suffix = "keyword", type = FieldType.Keyword)}
    )
    private String certificationHolder;     //持证人(持证单位)

    /**
     * The number is analyzed as text too, so an exact lookup should target
     * certificationNumber.keyword rather than the tokenized field.
     */
    @MatchField
    @MultiField(
            mainField = @Field(type = FieldType.Text, analyzer = "hanlp_index", searchAnalyzer = "hanlp_index"),
            otherFields = {@InnerField(suffix = "keyword", type = FieldType.Keyword)}
    )
    private String certificationNumber;     //证号(证照编号)
    
    /**
     * Keyword only, so a level filter must match the whole stored string exactly, and there is no
     * full-text search on this field.
     */
    @Field(type = FieldType.Keyword)
    private String level;  //级别

    @Field(type = FieldType.Keyword)
    private String themeType; //专业类别
    
    /**
     * The date mapping supports range queries, such as issue dates within a period.
     */
    @DateField
    @Field(type = FieldType.Date)
    private Date issueDate; //发证日期

    /**
     * Exact strings in issueDept.keyword give one bucket per distinct spelling.
     */
    @MatchField
    @MultiField(
            mainField = @Field(type = FieldType.Text, analyzer = "hanlp_index", searchAnalyzer = "hanlp_index"),
            otherFields = {@InnerField(suffix = "keyword", type = FieldType.Keyword)}
    )
    private String issueDept; //发证单位

    /**
     * Text without a keyword subfield: searchable, but not sortable or aggregatable by default.
     */
    @MatchField
    @Field(type = FieldType.Text, analyzer = "hanlp_index", searchAnalyzer = "hanlp_index")
    private String materialContext; //材料正文

    /**
     * Returns the _id value to meet the id contract of the parent type.
     */
    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCertificationName() {
        return certificationName;
    }

    public void setCertificationName(String certificationName) {
        this.certificationName = certificationName;
    }

    public String getCertificationType() {
        return certificationType;
    }

    public void setCertificationType(String certificationType) {
        this.certificationType = certificationType;
    }

    public String getCertificationHolder() {
        return certificationHolder;
    }

    public void setCertificationHolder(String certificationHolder) {
        this.certificationHolder = certificationHolder;
    }

    public String getCertificationNumber() {
        return certificationNumber;
    }

    public void setCertificationNumber(String certificationNumber) {
        this.certificationNumber = certificationNumber;
    }

    /**
     * Returns the held Date instance, not a copy, so a caller that mutates it changes this entity.
     */
    public Date getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(Date issueDate) {
        this.issueDate = issueDate;
    }

    public String getMaterialContext() {
        return materialContext;
    }

    public void setMaterialContext(String materialContext) {
        this.materialContext = materialContext;
    }

    public String getIssueDept() {
        return issueDept;
    }

    public void setIssueDept(String issueDept) {
        this.issueDept = issueDept;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * Keyword value as stored, or null when the document had none.
     */
    public String getThemeType() {
        return themeType;
    }

    public void setThemeType(String themeType) {
        this.themeType = themeType;
    }
    
}
