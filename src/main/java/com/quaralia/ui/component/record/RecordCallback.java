package com.quaralia.ui.component.record;

/**
 * 录音完成回调
 */
public interface RecordCallback {
    /**
     * @param result 录音文件路径
     * @param desc   录音时长（秒）
     */
    void finish(String result, int desc);
}
