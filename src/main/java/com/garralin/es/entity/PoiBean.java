/*
 * Entity for the poi index: a place's name and address, both analysed with hanlp_index, and its
 * coordinates. It extends nothing and is not an ObjectType, so it has no objectId or type, and
 * code that loops over ObjectType never reaches it.
 */
package com.garralin.es.entity;

import org.springframework.data.annotation.Id;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.annotations.FieldType;
import org.springframework.data.elasticsearch.annotations.GeoPointField;
import org.springframework.data.elasticsearch.annotations.Setting;
import org.springframework.data.elasticsearch.core.geo.GeoPoint;

/**
 * 地点(POI)
 */
@Document(indexName = "poi")
@Setting(settingPath = "settings.json")
public class PoiBean {

    @Id
    private String id;

    /**
     * Unlike the multi-field names in other entities, name and address here have no keyword
     * subfield, so they can be searched by words but not sorted or matched exactly.
     */
    @Field(type = FieldType.Text, analyzer = "hanlp_index", searchAnalyzer = "hanlp_index")
    private String name;      //名称

    @Field(type = FieldType.Text, analyzer = "hanlp_index", searchAnalyzer = "hanlp_index")
    private String address;   //地址

    /**
     * Mapped as geo_point, the mapping Elasticsearch needs for geo distance and bounding-box
     * queries; a plain object field would not support them.
     */
    @GeoPointField
    private GeoPoint position; //坐标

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public GeoPoint getPosition() {
        return position;
    }

    public void setPosition(GeoPoint position) {
        this.position = position;
    }
}
