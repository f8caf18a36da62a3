/*
 * Contract the host implements for ActionTask: it supplies the action list, each action's
 * difficulty, target score and timeout, and it receives progress, errors and the final photo data.
 * Methods that take a Semaphore let the host hold its single permit, for example while a prompt
 * plays, so the task thread blocks until the host releases it.
 */
package com.dalvavex.sdk.live.action;

import com.dalvavex.sdk.live.enums.ActionDifficult;
import com.dalvavex.sdk.live.enums.ActionType;
import com.dalvavex.sdk.live.error.LiveError;

import java.util.concurrent.Semaphore;

public interface ActionCallback {

    //获取动作数量
    int getActionCount();

    /**
     * Passed to prepareSelfPhoto as the number of pictures the native side prepares for before the
     * first action.
     */
    int getTakePictureCount();
    //根据索引获取动作类型
    ActionType getActionType(int index);
    //获取动作的难度
    ActionDifficult getActionDifficulty(int index);
    //动作完成所需达到的分数
    int getTargetScore(int index);
    //图片自拍照
    byte[] getPhotoData();


    /**
     * Called on a new thread before each action starts; the action starts only once dataLock has a
     * free permit.
     */
    void onActionStart(int index, Semaphore dataLock);

    //为 true 时，出现错误动作即终止任务
    boolean isStopWhenWrong();

    //任务因错误终止
    void onStepError(int index, LiveError error);

    //通知动作当前分数，或错误动作的返回码
    void onStepChanged(int index,int score);

    //可恢复错误 比如人脸不合适等情况。
    void onRecoverableError(int index, int code, Semaphore dataLock);

    //返回码 -10606 / -10607 时的通知
    void onEnvironmentError(int index, int code, Semaphore dataLock);

    //动作完成
    void onActionComplete(int index, int code, Semaphore dataLock);

    //每个动作的超时时间（秒），不大于 0 时不计时
    int getStepTimeout(int index);

    //获取活体文件
    void onPhotoReady(byte[] dataBuf);


}
