/*
 * Gives each thread its own Tika, created on first get(). remove() drops it, so the next get()
 * builds a fresh one.
 */
package com.garralin.es.util;

import org.apache.tika.Tika;

/**
 * 基于ThreadLocal的tika工具类, 每个线程复用同一个tika实例
 *
 * 使用完后, 必须remove, 不然线程中会占用
 **/
public class TikaUtil {

    public static ThreadLocal<Tika> threadLocal = ThreadLocal.withInitial(Tika::new);

    public static Tika get(){
        return threadLocal.get();
    }

    public static void remove(){
        threadLocal.remove();
    }

}
