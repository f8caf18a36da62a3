/*
 * Wraps Android's Base64 with NO_WRAP so encoded text has no line breaks; decode returns null when
 * given null.
 */
package com.renlelio.mkey.sof.utils;

import android.util.Base64;

public class Base64Utils {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * @return 解码结果，text 为 null 时返回 null；非法内容抛 IllegalArgumentException
     */
    public static byte[] decode(String text) {
        return text == null ? null : Base64.decode(text, Base64.NO_WRAP);
    }
}
