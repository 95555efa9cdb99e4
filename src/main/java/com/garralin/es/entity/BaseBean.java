package com.garralin.es.entity;

import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.annotations.FieldType;

/**
 * Common part of every indexed object: the id of the object in its source and its ObjectType's
 * type. Each entity keeps its own document id.
 */
public abstract class BaseBean {

    @Field(type = FieldType.Keyword)
    private String objectId;        //业务主键

    @Field(type = FieldType.Keyword)
    private String type;            //类型

    public abstract String getId();

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
