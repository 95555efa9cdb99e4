package com.garralin.base.helper;

import cn.hutool.core.io.FileUtil;

import com.garralin.base.config.BaseConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Resource;

import jcifs.smb.SmbFile;

import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * Stand-in for the maker's base library (not served by any registry): local copies of uploaded and
 * shared files, each in a new store folder under its original name.
 */
@Component
public class FileHelper {

    @Resource
    private BaseConfig baseConfig;

    public File toFile(MultipartFile multipartFile) {
        try (InputStream in = multipartFile.getInputStream()) {
            return FileUtil.writeFromStream(in, target(multipartFile.getOriginalFilename()));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public File toFile(SmbFile smbFile) {
        try (InputStream in = smbFile.getInputStream()) {
            return FileUtil.writeFromStream(in, target(smbFile.getName()));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private File target(String name) {
        return new File(baseConfig.storePath(), FileUtil.getName(name));
    }
}
