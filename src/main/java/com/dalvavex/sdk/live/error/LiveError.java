/*
 * Holds an error code and a context message. codeToMessage maps known engine codes to Chinese
 * text, some of it empty, and falls back to the number as text. getCategory folds every code
 * except 10000 and 10002 into 10001, and getFullMessage appends the code's text to the message.
 */
package com.dalvavex.sdk.live.error;

public class LiveError {
    public int code;
    public String message;

    public LiveError(String message ,int code){
        this.code = code;
        this.message = message;
    }

    /**
     * Unknown codes return their decimal form, so -9999 gives "-9999".
     */
    public static String codeToMessage(int code) {
        switch (code) {
            case -1:
                return "";
            case  -6001:
                return "数据包大小不正确";
            case -6002:
                return "数据包类型不正确";
            case -6003:return "数据包格式不正确";
            case -6004:return "数据包里面没有自拍照";
            case -6005:return "数据包里面没有活体抓拍照";
            case -6006:return "";
            case -5008:return "";
            case -5003:return "";
            case -5005:return "";
            case -5002:return "";
            case -5000:return "";
            case -5001:return "";
            case -5004:return "图片上没有人脸";
            case -5006:return "";
            case -5007:return "算法调用失败";
            case -7001:return "";
            case -7002:return "不支持此操作";
            case -7003:return "";
            case -8000:return "";
            case -8001:return "";
            case -8002:return "要创建的内存 Item 的 ID 已经存在";
            case -8003: return "内存 Item 的 ID 不存在";
            case -8004:return "特征值大小不正确";
            case -10501:return "jni 调用函数错误(GetObjectClass)";
            case -10500:return "jni 调用函数错误(GetMethodID)";
            case -10103:return "";
            case -10104:return "没有最优人脸帧";
            case -10105:return "流程状态发生错误";
            case -10600:return "人脸过大（距离屏幕太近）";
            case -10601:return "";
            case -10602:return "人脸姿态不正确";
            case -10603:return "人脸位置太偏";
            case -10604:return "检测到多张人脸";
            case -10605:return "";
            case -10606:return "";
            case -10607:return "";
            case -10618:return "错误动作（做了其他非指令动作）";
            // 任务终止的类别（getCategory），stopByError 收到的就是它
            case 10000:return "活体检测动作超时";
            case 10001:return "活体检测异常终止";
            case 10002:return "错误动作（做了其他非指令动作）";
            default:
                return "" + code;
        }
    }


    /**
     * For 10000 and 10002 this returns the same text that codeToMessage gives for those codes.
     */
    private String describeCode() {
        if(code == 10000){
            return "活体检测动作超时";
        }else if(code == 10002){
            return "错误动作（做了其他非指令动作）";
        }
        return codeToMessage(code);
    }

    /**
     * A pushData failure carrying -10604 reports 10001, while a step timeout keeps 10000.
     */
    public int getCategory(){
        if(code!= 10000 && code!=10002){
            return 10001;
        }
        return code;
    }
    /**
     * No separator is added: LiveError("pushData", -9999) yields "pushData-9999".
     */
    public String getFullMessage(){
        return message + describeCode();
    }
}
