/*
 * Runs a sequence of liveness actions against NativeLiveEngine. startTask prepares the engine and
 * starts action 0; each camera frame passed to pushData advances or fails the current action;
 * after the last action the picture data is fetched and handed to the callback. Action starts and
 * the final fetch run on new threads, frames arrive on the caller's thread, and step timeouts fire
 * on the Looper of the thread that built the task. The fair one-permit dataLock is the handshake
 * that lets callback methods pause progress, and cancelled halts every path once stopTask has run.
 */
package com.dalvavex.sdk.live.action;

import android.os.Handler;

import com.dalvavex.sdk.live.NativeLiveEngine;
import com.dalvavex.sdk.live.enums.ActionDifficult;
import com.dalvavex.sdk.live.enums.ActionType;
import com.dalvavex.sdk.live.error.LiveError;
import com.jyface.so.Log;
import com.jyface.so.struct.jyDataParam;

import java.util.concurrent.Semaphore;

public class ActionTask {
    public final String tag = "LP_ActionTask";
    public ActionCallback callback;
    public int actionIndex =0;
    public ActionType currentActionType;
    public ActionDifficult currentDifficulty;
    public volatile boolean cancelled ;
    /**
     * Handler() binds to the Looper of the constructing thread, so the task must be created on a
     * Looper thread, and the timeout runs there.
     */
    public Handler timeoutHandler = new Handler();
    public long stepTimeoutSeconds;
    public boolean started ;
    /**
     * True from an action's start until its completion; pushData ignores frames while it is false,
     * such as during the pause before the next action.
     */
    public boolean awaitingFrames ;

    public Semaphore dataLock;

    public ActionTask(ActionCallback callback) {
        this.callback = callback;
    }

    /**
     * Cancels the pending timeout and reports the error on a fresh thread, so this caller does not
     * wait for onStepError, then stops the whole task. An actionIndex of -1 is passed when
     * preparation fails before any action.
     */
    private void stopWithError(int actionIndex,String message, int code) {
        Log.d(tag,"stopError: code=" + code);
        timeoutHandler.removeCallbacks(stepTimeoutTask);
        new Thread(){
            @Override
            public void run() {
                callback.onStepError(actionIndex,new LiveError(message,code));
            }
        }.start();

        stopTask();

    }


    /**
     * Posted once per action in startCurrentAction; when it fires it ends the task with code
     * 10000, which LiveError.getCategory keeps as its own category.
     */
    public final Runnable stepTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (cancelled) return;
            // 10000：动作超时
            stopWithError(actionIndex,"Step Timeout", 10000);

        }
    };

    /**
     * Codes that pause the step through onRecoverableError without ending the task; -5004 is
     * grouped with the -1060x codes.
     */
    private boolean isSoftFailure(int code) {
        return code == -10600
                || code == -10601
                || code == -10602
                || code == -10603
                || code == -10604
                || code == -5004
                || code == -10605
                ;
    }



    /**
     * Codes routed to onEnvironmentError; like the soft failures, they do not end the task.
     */
    private boolean isWarningCode(int code) {
        return code == -10606 ||
                code == -10607;
    }

    /**
     * Also clears any pending timeout, so the current action's timer is gone before the next one
     * is armed. Returns true while actionIndex is below getActionCount: a count of 3 gives true
     * for indices 0, 1 and 2.
     */
    private boolean hasNextAction() {
        Log.d(tag,"hasNextAction");
        timeoutHandler.removeCallbacks(stepTimeoutTask);
        if(cancelled){
            return false;
        }
        return callback.getActionCount() > actionIndex;
    }

    /**
     * Runs on a new thread because onActionStart and the wait for dataLock may block; the action
     * starts only after the host frees the permit.
     */
    private void readyToAction() {
        Log.d(tag, "readyToAction");
        new Thread() {
            @Override
            public void run() {
                super.run();
                if(cancelled){
                    return;
                }
                callback.onActionStart(actionIndex,dataLock);
                waitDataLock();
                startCurrentAction();
            }
        }.start();

    }

    // 等待回调方释放数据锁
    private void waitDataLock() {
        // Acquiring and then immediately releasing only waits until the permit is free, and it
        // leaves the permit free for the next wait. If the host never took the permit, this
        // returns at once.
        try {
            dataLock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        dataLock.release();
    }

    /**
     * After the last action, fetches the collected picture data on a new thread and hands its
     * DataBuf to onPhotoReady. A non-zero result instead ends the task with an error under the
     * final actionIndex, which equals the action count.
     */
    private void onAllActionsComplete() {
        Log.d(tag,"allActionComplete "+actionIndex);
        timeoutHandler.removeCallbacks(stepTimeoutTask);

        new Thread(){
            @Override
            public void run() {
                if(cancelled){
                    return;
                }
                jyDataParam jyDataParam = new jyDataParam();
                int ret = NativeLiveEngine.getInstance().getPicData(jyDataParam);
                if(cancelled){
                    return;
                }
                if (ret != 0) {
                    stopWithError(actionIndex,"getPicData", ret);
                    return;
                }
                callback.onPhotoReady(jyDataParam.DataBuf);
                stopTask();

            }
        }.start();

    }
    /**
     * Reads this action's type, difficulty and timeout from the callback and starts the action
     * natively. It arms the timeout only when the value is positive, so 8 seconds posts the
     * runnable 8000 ms later, and then it opens the frame gate.
     */
    private void startCurrentAction() {
        Log.d(tag, "startAction "+actionIndex);
        if(cancelled){
            return;
        }
        currentActionType = callback.getActionType(actionIndex);
        currentDifficulty = callback.getActionDifficulty(actionIndex);
        stepTimeoutSeconds = callback.getStepTimeout(actionIndex);
        // cancelled is checked again after the native call because stopTask may run on another
        // thread in the meantime.
        int ret = NativeLiveEngine.getInstance().startAction(currentActionType.getValue(), currentDifficulty.getValue());
        if(cancelled){
            return;
        }
        if (ret != 0) {
            stopWithError(actionIndex,"startAction", ret);
        }
        if(stepTimeoutSeconds > 0){
            timeoutHandler.postDelayed(stepTimeoutTask, stepTimeoutSeconds * 1000);
        }
        awaitingFrames = true;
    }

    /**
     * Runs only once per instance; a second call throws. If preparation fails, the task ends
     * before any action with index -1.
     */
    public void startTask(){
        Log.d(tag,"startTask");
        if(started){
            throw new RuntimeException("任务已经开始");
        }
        started = true;

        int ret = NativeLiveEngine.getInstance().prepareSelfPhoto(callback.getTakePictureCount(),callback.getPhotoData());
        if (ret != 0) {
            stopWithError(-1,"resetAndPrepare", ret);
            return;
        }
        actionIndex = 0;
        // A fresh fair semaphore with one permit, so the first wait passes unless the host takes
        // the permit in onActionStart.
        dataLock = new Semaphore(1, true);
        if (hasNextAction()) {
            readyToAction();
        }
    }

    /**
     * Feeds one frame to the native engine and routes the result. A negative code means a wrong
     * action, a recoverable problem, an environment warning or a fatal error; a non-negative code
     * is the current score.
     */
    public void pushData(byte[] data, int width, int height){
        if(cancelled){
            return;
        }
        if(!started){
            return;
        }
        if(!awaitingFrames){
            return;
        }
        int ret = NativeLiveEngine.getInstance().pushData(data, width, height);
        Log.d(tag,"pushData:" +ret+" index:"+actionIndex);
        if(cancelled){
            return;
        }
        if (ret < 0) {
            // Wrong action: the task ends with 10002 when isStopWhenWrong is true. Otherwise the
            // code is reported through onStepChanged and the same action is restarted natively,
            // with actionIndex and the timer unchanged.
            if (ret == -10618) {
                if (callback.isStopWhenWrong()) {
                    stopWithError(actionIndex,"wrong action", 10002);
                    return;
                }
                //通知有一些错误
                callback.onStepChanged(actionIndex,ret);
                NativeLiveEngine.getInstance().stopAction();
                if(cancelled){
                    return;
                }
                NativeLiveEngine.getInstance().startAction(currentActionType.getValue(), currentDifficulty.getValue());
                return;
            } else if (isSoftFailure(ret)) {
                callback.onRecoverableError(actionIndex,ret,dataLock);
                waitDataLock();
                return;
            }else if (isWarningCode(ret)){
                callback.onEnvironmentError(actionIndex,ret,dataLock);
                waitDataLock();
                return;
            }else {
                stopWithError(actionIndex,"pushData",ret);
                return;
            }
        } else if (ret >= 0) {
            callback.onStepChanged(actionIndex, Math.max(0, ret));
            waitDataLock();
            int score = callback.getTargetScore(actionIndex);
            if (score > ret) { //动作没有做好
                return;
            }
        }

        // Reached only when the score has met the target.
        int stopResult = NativeLiveEngine.getInstance().stopAction();
        if(cancelled){
            return;
        }
        if (stopResult != 0) {
            stopWithError(actionIndex,"stopAction", stopResult);

            return;
        }

        // The gate closes before onActionComplete, so frames that arrive during the host's pause
        // are dropped.
        awaitingFrames = false;
        callback.onActionComplete(actionIndex,stopResult,dataLock);
        //进入下一个动作
        actionIndex++;
        waitDataLock();
        if (hasNextAction()) {
            readyToAction();
        } else {
            onAllActionsComplete();
        }
    }


    /**
     * Can be called more than once. Only a started task is marked cancelled, told to stop natively
     * and has its permit released, which wakes any thread blocked in waitDataLock.
     */
    public void stopTask(){
        timeoutHandler.removeCallbacks(stepTimeoutTask);
        Log.d(tag,"stopTask");

        if(started){
            cancelled = true;
            NativeLiveEngine.getInstance().stopAction();
            // 放开等提示音的线程：页面销毁时主线程等待后台线程结束，提示音的完成回调不会再到来
            if (dataLock != null) dataLock.release();
        }
    }




}
