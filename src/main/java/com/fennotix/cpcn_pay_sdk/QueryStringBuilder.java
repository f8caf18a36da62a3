/*
 * Joins a string map into a query string of key=value pairs separated by '&', URL-encoding each
 * value as UTF-8 but leaving each key as given.
 */
package com.fennotix.cpcn_pay_sdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 查询字符串组装
 */

class QueryStringBuilder {

  /**
   * 组装key-value串, 根据boolean进行URL编码/不编码
   * @param key 参数
   * @param value 值串
   */
  private static String buildPair(String key, String value, boolean encode) {
    StringBuilder sb = new StringBuilder();
    sb.append(key);
    sb.append("=");
    try {
      // URLEncoder uses form encoding, so a space becomes '+', e.g. {"a":"x y"} gives a=x+y; UTF-8
      // is always supported, so the catch branch that appends the raw value is not expected to
      // run.
      if(encode) sb.append(URLEncoder.encode(value, "UTF-8"));
      else sb.append(value);
    } catch(UnsupportedEncodingException ignore) {
      sb.append(value);
    }

    return sb.toString();
  }

  /**
   * 组装key-value查询串
   */
  static String buildQuery(Map<String, String> args) {
    List<String> keyList = new ArrayList<>(args.keySet());

    StringBuilder builder = new StringBuilder();
    // Pairs follow the map's own iteration order, and every pair but the last gets a trailing '&'.
    // An empty map makes the loop skip and then calls keyList.get(-1), which throws
    // IndexOutOfBoundsException.
    for(int i = 0; i < keyList.size() - 1; i++) {
      String key = keyList.get(i);
      builder.append(buildPair(key, args.get(key), true));
      builder.append("&");
    }

    // 最后一个元素不附带&
    String key = keyList.get(keyList.size() - 1);
    builder.append(buildPair(key, args.get(key), true));

    return builder.toString();
  }
}
