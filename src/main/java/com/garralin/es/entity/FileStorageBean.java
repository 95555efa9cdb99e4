/*
 * Maps one stored file or folder record to the file-manage Elasticsearch index through Spring Data
 * annotations, with index settings read from settings.json. Name, path and extension are each
 * indexed twice: as analyzed text for partial or word matching, and as an exact .keyword subfield
 * for sorting and exact filters. Content is analyzed text only, while upload time, space and the
 * folder flag are typed date and integer fields for range queries and sorting. The class holds no
 * logic; other code fills it through the setters and Spring Data maps the annotated fields.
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
 * 文件管理表entity
 */
@Document(indexName = "file-manage")
@Setting(settingPath = "settings.json")
public class FileStorageBean extends BaseBean {

    @Id
    private String id;   //ID
    /**
     * Indexed with ngram but searched with hanlp_index, so stored names are split into character
     * fragments while the query is cut into words, letting a query word match inside a longer
     * name; exact lookups use fileName.keyword.
     */
    @MatchField
    @MultiField(mainField =
    @Field(type = FieldType.Text, analyzer = "ngram", searchAnalyzer = "hanlp_index")
            , otherFields ={@InnerField(type = FieldType.Keyword, suffix = "keyword")})
    private String fileName;    // 附件名称
    @MatchField
    @MultiField(mainField =
    @Field(type = FieldType.Text, analyzer = "hanlp_index", searchAnalyzer = "hanlp_index")
            , otherFields ={@InnerField(type = FieldType.Keyword, suffix = "keyword")})
    private String filePath;    //文件路径
    @MatchField
    @MultiField(mainField =
    @Field(type = FieldType.Text, analyzer = "ngram",searchAnalyzer = "ngram")
            , otherFields ={@InnerField(type = FieldType.Keyword, suffix = "keyword")})
    private String extendName; //拓展名
    @DateField
    @Field(type = FieldType.Date)
    private Date uploadTime;    //上传时间
    /**
     * Text only, with no keyword subfield, so file content can be searched but not sorted or
     * aggregated on.
     */
    @MatchField
    @Field(type = FieldType.Text, analyzer="hanlp_index", searchAnalyzer="hanlp_index")
    private String fileContext; //文件内容
    @Field(type = FieldType.Integer)
    private Integer space;    //空间占用
    @Field(type = FieldType.Integer)
    private Integer isDir;    //是否是文件夹


    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getExtendName() {
        return extendName;
    }

    public void setExtendName(String extendName) {
        this.extendName = extendName;
    }

    /**
     * Returns the Date instance held by the bean, not a copy, so changing it through the returned
     * reference changes the stored value.
     */
    public Date getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(Date uploadTime) {
        this.uploadTime = uploadTime;
    }

    public String getFileContext() {
        return fileContext;
    }

    public void setFileContext(String fileContext) {
        this.fileContext = fileContext;
    }

    public Integer getSpace() {
        return space;
    }

    public void setSpace(Integer space) {
        this.space = space;
    }

    public Integer getIsDir() {
        return isDir;
    }

    public void setIsDir(Integer isDir) {
        this.isDir = isDir;
    }
}
