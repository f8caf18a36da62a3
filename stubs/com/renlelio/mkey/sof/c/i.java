// Stands in for the vendor's mkey certificate SDK (com.renlelio.mkey.sof), which is not served.
// Result codes (the SKF/SOF SAR_* values); callers name the enum and its code getter as the vendor does: c.i, a().
package com.renlelio.mkey.sof.c;

public enum i {
    SAR_OK(0, "成功"),
    SAR_FAIL(0x0A000001, "失败"),
    SAR_INVALIDPARAMERR(0x0A000006, "参数错误"),
    SAR_NOTINITIALIZEERR(0x0A00000C, "未初始化"),
    SAR_INDATAERR(0x0A000011, "输入数据错误"),
    SAR_CERTNOTFOUNTERR(0x0A00001C, "证书不存在"),
    SAR_PIN_INCORRECT(0x0A000024, "PIN码错误"),
    SAR_PIN_LEN_RANGE(0x0A000027, "PIN码长度错误");

    private final int code;
    private final String desc;

    i(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /** 错误码 */
    public int a() {
        return code;
    }

    /** 错误描述 */
    public String b() {
        return desc;
    }
}
