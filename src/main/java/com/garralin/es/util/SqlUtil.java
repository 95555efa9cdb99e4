package com.garralin.es.util;

import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlUtil {

    /**
     * 获取第一个表名
     */
    public static String firstTable(String sql){
        // The input is lowercased, so the name comes back lower case. Returns null when the
        // pattern finds no match.
        sql = sql.toLowerCase();
        String pattern = "select\\s.+?\\sfrom\\s+(\\S+)\\s*.*";
        Matcher matcher = Pattern.compile(pattern, Pattern.DOTALL).matcher(sql);
        if(matcher.find()){
            return matcher.group(1);
        }
        return null;
    }

    /**
     * 获取第一个字段名, 有别名时去掉别名部分
     */
    public static String firstField(String sql){
        // Example: "SELECT a AS x, b FROM t" gives "a". The input is lowercased before splitting
        // on the words "select" and "from", then on "," and " as ".
        sql = sql.toLowerCase();
        String fields = ReUtil.getGroup1("(?s)select\\s(.+?)\\sfrom\\b", sql).trim();
        if(fields.contains(",")){
            fields = StrUtil.subBefore(fields, ",", false).trim();
        }
        if(fields.contains(" as ")){
            fields = StrUtil.subBefore(fields, " as ", false).trim();
        }
        return fields;
    }
}
