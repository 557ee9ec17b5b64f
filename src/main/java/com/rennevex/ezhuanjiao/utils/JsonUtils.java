/*
 * Parses and writes JSON through one shared Gson instance, which can be used from any thread.
 */
package com.rennevex.ezhuanjiao.utils;

import com.google.gson.Gson;

/**
 * JSON解析（Gson：字段名区分大小写，推送消息按parentTypeId / ParentTypeId区分类型）
 */
public class JsonUtils {
    private static Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
