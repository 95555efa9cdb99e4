/*
 * Maps each indexed business type to its entity class, the index name read from that class's
 * @Document annotation, and the class of its sync settings. Each constant's constructor reads the
 * annotation when the enum is loaded, so every entity listed here must carry @Document. list picks
 * the constants to work on, with or without those lacking a sync config. fromType turns the type
 * string a caller sends back into its constant.
 */
package com.garralin.es.constant;

import com.garralin.es.config.AccountConfig;
import com.garralin.es.config.AppConfig;
import com.garralin.es.config.ArchiveConfig;
import com.garralin.es.config.CertificationConfig;
import com.garralin.es.config.EsEntityConfig;
import com.garralin.es.config.FileManageConfig;
import com.garralin.es.config.MobileAppConfig;
import com.garralin.es.config.NewsConfig;
import com.garralin.es.config.OfficialDocConfig;
import com.garralin.es.config.StatuteConfig;
import com.garralin.es.config.TaskConfig;
import com.garralin.es.config.UserConfig;
import com.garralin.es.entity.AccountBean;
import com.garralin.es.entity.AppBean;
import com.garralin.es.entity.ArchiveBean;
import com.garralin.es.entity.BaseBean;
import com.garralin.es.entity.CertificationBean;
import com.garralin.es.entity.DocumentBean;
import com.garralin.es.entity.FileStorageBean;
import com.garralin.es.entity.MobileAppBean;
import com.garralin.es.entity.NewsBean;
import com.garralin.es.entity.OfficialDocBean;
import com.garralin.es.entity.StatuteBean;
import com.garralin.es.entity.TaskBean;
import com.garralin.es.entity.ThirdPartyBean;
import com.garralin.es.entity.UserBean;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.data.elasticsearch.annotations.Document;

/**
 * The indexed object types: each with its entity, the entity's index, and its sync config (null
 * for the types that are not synced from a database).
 */
public enum ObjectType {
    ACCOUNT("account", AccountBean.class, AccountConfig.class),
    APP("app", AppBean.class, AppConfig.class),
    ARCHIVE("archive", ArchiveBean.class, ArchiveConfig.class),
    CERTIFICATION("certification", CertificationBean.class, CertificationConfig.class),
    FILE_MANAGE("file-manage", FileStorageBean.class, FileManageConfig.class),
    M_APP("mobile-app", MobileAppBean.class, MobileAppConfig.class),
    NEWS("news", NewsBean.class, NewsConfig.class),
    OFFICIAL_DOC("official-doc", OfficialDocBean.class, OfficialDocConfig.class),
    STATUTE("statute", StatuteBean.class, StatuteConfig.class),
    TASK("task", TaskBean.class, TaskConfig.class),
    USER("user", UserBean.class, UserConfig.class),
    /**
     * DOC and THIRD_PARTY pass a null config class, which is what list(false) filters on.
     */
    DOC("doc", DocumentBean.class, null),
    THIRD_PARTY("third-party", ThirdPartyBean.class, null);

    public final String type;
    public final String index;
    public final Class<? extends BaseBean> clazz;
    public final Class<? extends EsEntityConfig> configClazz;

    ObjectType(String type, Class<? extends BaseBean> clazz, Class<? extends EsEntityConfig> configClazz) {
        this.type = type;
        // getAnnotation returns null for a class without @Document, and this line would then throw
        // and fail loading the whole enum; THIRD_PARTY, for example, gets the index "third-party"
        // from ThirdPartyBean.
        this.index = clazz.getAnnotation(Document.class).indexName();
        this.clazz = clazz;
        this.configClazz = configClazz;
    }

    /**
     * All types, or with all false only those that have a config.
     */
    public static List<ObjectType> list(boolean all) {
        // Keeps declaration order: list(true) gives all 13 constants, while list(false) gives the
        // 11 that have a config, dropping DOC and THIRD_PARTY.
        return Arrays.stream(values()).filter(o -> all || o.configClazz != null).collect(Collectors.toList());
    }

    public static ObjectType fromType(String type) {
        // Exact, case-sensitive match, so "mobile-app" gives M_APP, but "M_APP" or null finds
        // nothing and throws IllegalArgumentException with the unknown value in its message.
        return Arrays.stream(values()).filter(o -> o.type.equals(type)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("未知类型 : " + type));
    }
}
