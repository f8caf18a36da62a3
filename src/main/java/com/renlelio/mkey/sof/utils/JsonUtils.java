/*
 * Builds the parameter text of a request: the entries are copied into a TreeMap so keys come out
 * in natural string order, joined as key=value with '&', and values that are not strings, numbers
 * or booleans are written as Gson JSON.
 */
package com.renlelio.mkey.sof.utils;

import com.google.gson.Gson;

import java.util.Map;
import java.util.TreeMap;

public class JsonUtils {

    /**
     * 请求参数按键的字典序排序，拼成 k1=v1&k2=v2；对象值（User、Enterprise）取其JSON
     */
    public static String toSortedParamString(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy sorts with natural ordering, so a null key makes it throw.
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            Object value = entry.getValue();
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=');
            if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                sb.append(value);
            } else if (value != null) {
                sb.append(toJson(value));
            }
        }
        return sb.toString();
    }

    /**
     * 对象转JSON文本
     */
    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }
}
