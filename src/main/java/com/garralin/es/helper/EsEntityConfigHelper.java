/*
 * Returns the Spring bean that holds an ObjectType's entity configuration.
 */
package com.garralin.es.helper;

import cn.hutool.core.lang.Assert;
import cn.hutool.extra.spring.SpringUtil;

import com.garralin.es.config.EsEntityConfig;
import com.garralin.es.constant.ObjectType;

public class EsEntityConfigHelper {

    public static EsEntityConfig getConfig(ObjectType objectType) {
        Class<? extends EsEntityConfig> configClazz = objectType.configClazz;
        // Fails with an error naming the type when it declares no config class.
        Assert.notNull(configClazz, "此类型无配置 : " + objectType.type);
        return SpringUtil.getBean(configClazz);
    }
}
