/*
 * Entity for the users index, holding a user's name and role name on top of BaseBean's fields.
 * Both fields use the same multi-field mapping: analysed text for search, plus an unanalysed
 * keyword subfield.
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
 * 用户
 */
@Document(indexName = "users")
@Setting(settingPath = "settings.json")
public class UserBean extends BaseBean {

    @Id
    private String id;

    /**
     * username.keyword holds the exact login name for filtering or sorting, while the analysed
     * main field matches parts of it.
     */
    @MatchField
    @MultiField(
            mainField = @Field(type = FieldType.Text, analyzer = "hanlp_index", searchAnalyzer = "hanlp_index"),
            otherFields = {@InnerField(suffix = "keyword", type = FieldType.Keyword)}
    )
    private String username;  //用户名

    @MatchField
    @MultiField(
            mainField = @Field(type = FieldType.Text, analyzer = "hanlp_index", searchAnalyzer = "hanlp_index"),
            otherFields = {@InnerField(suffix = "keyword", type = FieldType.Keyword)}
    )
    private String roleName;  //角色名称

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
