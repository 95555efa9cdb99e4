/*
 * Maps an official document record to the official-documents index using Spring Data
 * Elasticsearch, taking the index settings from settings.json. Title, document number and the
 * sending and receiving units are analyzed with hanlp_index at both index and query time, and are
 * also kept whole in a .keyword subfield for exact filters and sorting. The document type is a
 * keyword only, the receive time a date and the material content analyzed text only. The class is
 * a plain holder with no behavior.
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

@Document(indexName = "official-documents")
@Setting(settingPath = "settings.json")
public class OfficialDocBean extends BaseBean {
    @Id
    private String id;
    @MatchField
    @MultiField(mainField =
    @Field(type = FieldType.Text, analyzer = "hanlp_index", searchAnalyzer = "hanlp_index")
            , otherFields = {@InnerField(type = FieldType.Keyword, suffix = "keyword")})
    private String booksTitle;//文件标题

    @MatchField
    @MultiField(mainField =
    @Field(type = FieldType.Text, analyzer = "hanlp_index", searchAnalyzer = "hanlp_index")
            , otherFields = {@InnerField(type = FieldType.Keyword, suffix = "keyword")})
    private String documentNumber;//文号

    /**
     * Keyword only: queries must give the whole value with matching case, since no analyzer splits
     * or lowercases it.
     */
    @Field(type = FieldType.Keyword)
    private String documentType;//类型

    @MatchField
    @MultiField(mainField =
    @Field(type = FieldType.Text, analyzer = "hanlp_index", searchAnalyzer = "hanlp_index")
            , otherFields = {@InnerField(type = FieldType.Keyword, suffix = "keyword")})
    private String sendDocumentUnit;//发文单位

    @MatchField
    @MultiField(mainField =
    @Field(type = FieldType.Text, analyzer = "hanlp_index", searchAnalyzer = "hanlp_index")
            , otherFields = {@InnerField(type = FieldType.Keyword, suffix = "keyword")})
    private String receiveDocumentUnit;//收文单位

    /**
     * Stored as an Elasticsearch date, so it supports range filters and sorting by time.
     */
    @DateField
    @Field(type = FieldType.Date)
    private Date receiveDocumentTime;//收文时间

    /**
     * No keyword subfield, so this text can be searched but not sorted or aggregated on.
     */
    @MatchField
    @Field(type = FieldType.Text, analyzer = "hanlp_index", searchAnalyzer = "hanlp_index")
    private String materialContext;//材料内容

    /**
     * Overrides the getId declared in BaseBean, so code typed against BaseBean reads this
     * document's _id.
     */
    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBooksTitle() {
        return booksTitle;
    }

    public void setBooksTitle(String booksTitle) {
        this.booksTitle = booksTitle;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public String getReceiveDocumentUnit() {
        return receiveDocumentUnit;
    }

    public void setReceiveDocumentUnit(String receiveDocumentUnit) {
        this.receiveDocumentUnit = receiveDocumentUnit;
    }

    public String getSendDocumentUnit() {
        return sendDocumentUnit;
    }

    public void setSendDocumentUnit(String sendDocumentUnit) {
        this.sendDocumentUnit = sendDocumentUnit;
    }

    /**
     * Hands back the stored Date itself, not a copy; mutating the returned object alters this
     * bean.
     */
    public Date getReceiveDocumentTime() {
        return receiveDocumentTime;
    }

    public void setReceiveDocumentTime(Date receiveDocumentTime) {
        this.receiveDocumentTime = receiveDocumentTime;
    }

    public String getMaterialContext() {
        return materialContext;
    }

    public void setMaterialContext(String materialContext) {
        this.materialContext = materialContext;
    }

}
