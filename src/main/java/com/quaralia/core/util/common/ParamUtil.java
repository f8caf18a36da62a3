/*
 * Parses integers leniently from text or any object.
 */
package com.quaralia.core.util.common;

/**
 * 参数转换
 */
public class ParamUtil {

    /**
     * 字符串转整数，空或格式错误时返回默认值（"12.0" 取整数部分）
     */
    public static int parseInt(String value, int defaultValue) {
        if (value == null || value.trim().isEmpty()) {
            return defaultValue;
        }
        try {
            // Tries integer parsing first, then decimal: "12.7" gives 12, "-3.9" gives -3, "1e3"
            // gives 1000, and "3000000000" clamps to Integer.MAX_VALUE through the double-to-int
            // cast.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(value.trim());
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }

    /**
     * 任意值（字符串、数字）转整数，无法转换时为 0
     */
    public static int parseInt(Object value) {
        // Goes through toString, so a Double 5.0 gives 5.
        return value == null ? 0 : parseInt(value.toString(), 0);
    }
}
