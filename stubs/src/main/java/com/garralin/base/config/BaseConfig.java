package com.garralin.base.config;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.IdUtil;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * Stand-in for the maker's base library (not served by any registry): where uploaded and unpacked
 * files are kept.
 */
@Configuration
public class BaseConfig {

    @Value("${store-root:${java.io.tmpdir}/es-store}")
    private String storeRoot;

    /**
     * A new empty folder under the store root on each call.
     */
    public String storePath() {
        return FileUtil.mkdir(FileUtil.file(storeRoot, IdUtil.simpleUUID())).getAbsolutePath();
    }
}
