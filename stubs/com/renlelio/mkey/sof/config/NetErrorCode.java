// Stands in for the vendor's mkey certificate SDK (com.renlelio.mkey.sof), which is not served.
package com.renlelio.mkey.sof.config;

public enum NetErrorCode {
    NET_GET_TOKEN_FAILURE("1001", "获取请求签名失败"),
    NET_PARAM_ADD_FAILURE("1002", "请求参数组装失败"),
    NET_OVERTIME("1003", "网络请求超时或异常"),
    NET_BASE64_DECODE_FAILURE("1004", "返回数据Base64解码失败"),
    NET_RESPONSE_NULL("1005", "返回数据为空或无法解析");

    private final String code;
    private final String desc;

    NetErrorCode(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
