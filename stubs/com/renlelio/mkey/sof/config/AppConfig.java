// Stands in for the vendor's mkey certificate SDK (com.renlelio.mkey.sof), which is not served.
package com.renlelio.mkey.sof.config;

public class AppConfig {
    // 网络请求超时（毫秒）
    public static String HTTP_TIME_OUT = "30000";
}
