/*
 * Maps one statute or regulation record to the statutes index through Spring Data Elasticsearch,
 * with index settings read from settings.json. The index, file and register numbers and the title
 * are analyzed text plus a .keyword subfield, each with its own analyzer, while body and material
 * content are analyzed text only. Classification data such as affiliation, file type, level, theme
 * and validity is stored as keyword values, several of them paired with a separate code field.
 * Issue and valid dates are date fields and the issue year is an integer. The class has no
 * behavior beyond field access.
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
 * 法规表对象
 */
@Document(indexName = "statutes")
@Setting(settingPath = "settings.json")
public class StatuteBean extends BaseBean{

    @Id
    private String id;   //ID
    /**
     * Index and query both pass through the separator analyzer, so a search term is split the same
     * way as the stored number and the token lists can meet; indexNo.keyword keeps the number
     * unsplit for exact matches.
     */
    @MatchField
    @MultiField(mainField =
    @Field(type = FieldType.Text, analyzer = "separator", searchAnalyzer = "separator")
            , otherFields = {@InnerField(type = FieldType.Keyword, suffix = "keyword")})
    private String indexNo; //索引编号
    /**
     * Stored text goes through hanlp_remove_whitespace but queries through hanlp_index, so the two
     * sides are tokenized differently; when changing either analyzer, check that query tokens
     * still match the stored ones.
     */
    @MatchField
    @MultiField(mainField =
    @Field(type = FieldType.Text, analyzer = "hanlp_remove_whitespace", searchAnalyzer = "hanlp_index")
            , otherFields = {@InnerField(type = FieldType.Keyword, suffix = "keyword")})
    private String fileNo;
    @MatchField
    @MultiField(mainField =
    @Field(type = FieldType.Text, analyzer = "separator", searchAnalyzer = "separator")
            , otherFields = {@InnerField(type = FieldType.Keyword, suffix = "keyword")})
    private String registerNo;
    @MatchField
    @MultiField(mainField = @Field(type = FieldType.Text, analyzer = "hanlp_index", searchAnalyzer = "hanlp_index")
            , otherFields = {@InnerField(type = FieldType.Keyword, suffix = "keyword")})
    private String fileTitle;
    @MatchField
    @Field(type = FieldType.Text,analyzer="hanlp_index", searchAnalyzer="hanlp_index")
    private String fileContent; //文件内容
    @DateField
    @Field(type = FieldType.Date)
    private Date issueDate;     //发布时间
    /**
     * This and the keyword fields below match only whole, case-sensitive values; filters and
     * aggregations on them must pass the exact stored string.
     */
    @Field(type = FieldType.Keyword)
    private String affiliation;     //机构
    @Field(type = FieldType.Keyword)
    private String fileType;    //文件类型
    @Field(type = FieldType.Keyword)
    private String fileLevel;   //颁布层级
    @Field(type = FieldType.Keyword)
    private String theme;   //主题词
    /**
     * The text value and its code in validTypeCode are separate fields with nothing in this class
     * linking them, so callers must set both or filters on one will miss documents indexed with
     * only the other.
     */
    @Field(type = FieldType.Keyword)
    private String validType;    //有效性
    @Field(type = FieldType.Keyword)
    private String validTypeCode;    //有效性代码
    @DateField
    @Field(type = FieldType.Date)
    private Date validDate;    //有效日期
    @Field(type = FieldType.Keyword)
    private String fileTypeCode;     //文件类型代码
    @Field(type = FieldType.Keyword)
    private String fileLevelCode;   //颁布层级代码
    @Field(type = FieldType.Keyword)
    private String themeCode;       //主题词代码
    /**
     * Held apart from issueDate, with nothing here deriving one from the other; a record whose
     * year and date disagree answers year queries and date queries differently.
     */
    @Field(type = FieldType.Integer)
    private Integer issueYear;  //发布年份
    /**
     * Same mapping as fileContent: analyzed text with no keyword subfield.
     */
    @MatchField
    @Field(type = FieldType.Text, analyzer="hanlp_index", searchAnalyzer="hanlp_index")
    private String materialContext; //材料内容

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIndexNo() {
        return indexNo;
    }

    public void setIndexNo(String indexNo) {
        this.indexNo = indexNo;
    }

    public String getFileNo() {
        return fileNo;
    }

    public void setFileNo(String fileNo) {
        this.fileNo = fileNo;
    }

    public String getRegisterNo() {
        return registerNo;
    }

    public void setRegisterNo(String registerNo) {
        this.registerNo = registerNo;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public String getFileContent() {
        return fileContent;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }

    public Date getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(Date issueDate) {
        this.issueDate = issueDate;
    }

    public String getAffiliation() {
        return affiliation;
    }

    public void setAffiliation(String affiliation) {
        this.affiliation = affiliation;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileLevel() {
        return fileLevel;
    }

    public void setFileLevel(String fileLevel) {
        this.fileLevel = fileLevel;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getMaterialContext() {
        return materialContext;
    }

    public void setMaterialContext(String materialContext) {
        this.materialContext = materialContext;
    }


    public String getFileTypeCode() {
        return fileTypeCode;
    }

    public void setFileTypeCode(String fileTypeCode) {
        this.fileTypeCode = fileTypeCode;
    }

    public String getFileLevelCode() {
        return fileLevelCode;
    }

    public void setFileLevelCode(String fileLevelCode) {
        this.fileLevelCode = fileLevelCode;
    }

    public Integer getIssueYear() {
        return issueYear;
    }

    public void setIssueYear(Integer issueYear) {
        this.issueYear = issueYear;
    }

    public String getThemeCode() {
        return themeCode;
    }

    public void setThemeCode(String themeCode) {
        this.themeCode = themeCode;
    }

    public String getValidType() {
        return validType;
    }

    public void setValidType(String validType) {
        this.validType = validType;
    }

    public String getValidTypeCode() {
        return validTypeCode;
    }

    public void setValidTypeCode(String validTypeCode) {
        this.validTypeCode = validTypeCode;
    }

    /**
     * Returns the stored Date reference itself; changes made to it show up in this bean.
     */
    public Date getValidDate() {
        return validDate;
    }

    public void setValidDate(Date validDate) {
        this.validDate = validDate;
    }
}
