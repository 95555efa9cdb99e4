/*
 * Entity for the documents index, holding text extracted from a file. Its name and content are
 * searchable with hanlp_index, its path is kept as an exact value and time holds the indexing
 * time. It is the entity of ObjectType DOC, which has no sync config, so nothing fills this index
 * from a database.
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
 * 文档, 文件解析出的文本
 */
@Document(indexName = "documents")
@Setting(settingPath = "settings.json")
public class DocumentBean extends BaseBean {

    @Id
    private String id;

    /**
     * Analysed text for matching words within the file name, plus a name.keyword subfield for
     * exact match or sorting on the whole name.
     */
    @MatchField
    @MultiField(
            mainField = @Field(type = FieldType.Text, analyzer = "hanlp_index", searchAnalyzer = "hanlp_index"),
            otherFields = {@InnerField(suffix = "keyword", type = FieldType.Keyword)}
    )
    private String name;     //文件名

    /**
     * Keyword, so a path is compared only as a whole string; a query for part of a path will not
     * match.
     */
    @Field(type = FieldType.Keyword)
    private String path;     //文件路径

    /**
     * Text only, with no keyword subfield, so the extracted content can be searched but not sorted
     * or aggregated.
     */
    @MatchField
    @Field(type = FieldType.Text, analyzer = "hanlp_index", searchAnalyzer = "hanlp_index")
    private String content;  //文件内容

    /**
     * Mapped as an Elasticsearch date, so range filters and sorting by indexing time work on it.
     */
    @DateField
    @Field(type = FieldType.Date)
    private Date time;       //索引时间

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
