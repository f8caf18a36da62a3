/*
 * Stand-in for WeBank's cloud face-verify SDK (com.webank.facelight, not served by the registries):
 * only the verify mode that TXConstant names.
 */
package com.webank.facelight.ui;

public class FaceVerifyStatus {
    /** 活体检测方式 */
    public enum Mode {
        REFLECTION
    }
}
