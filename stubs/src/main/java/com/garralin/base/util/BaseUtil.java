package com.garralin.base.util;

import cn.hutool.core.io.FileUtil;

import java.beans.PropertyDescriptor;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * Stand-in for the maker's base library (not served by any registry): the small helpers the
 * project calls.
 */
public class BaseUtil {
    private static final List<String> IMG_SUFFIXES = Arrays.asList("jpg", "jpeg", "png", "bmp", "gif", "tif", "tiff", "webp");

    /**
     * Closes statements, result sets, connections, documents and pools; null-safe and quiet.
     */
    public static void close(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The names of the readable properties whose value is null, for copies that skip them.
     */
    public static String[] getNullPropertyNames(Object source) {
        BeanWrapper wrapper = new BeanWrapperImpl(source);
        return Arrays.stream(wrapper.getPropertyDescriptors()).map(PropertyDescriptor::getName)
                .filter(name -> wrapper.isReadableProperty(name) && wrapper.getPropertyValue(name) == null)
                .toArray(String[]::new);
    }

    public static boolean isImg(String fileName) {
        return IMG_SUFFIXES.contains(FileUtil.getSuffix(fileName).toLowerCase());
    }

    public static long now() {
        return System.currentTimeMillis();
    }
}
