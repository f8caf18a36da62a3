/*
 * Wraps the JYManager singleton so that each action call first checks that the engine is inited
 * and returns -5003 without calling through when it is not. init calls through only when not yet
 * inited, and release always calls through. ActionTask drives it in order: prepareSelfPhoto, then
 * for each action startAction, pushData per frame and stopAction, and finally getPicData.
 */
package com.dalvavex.sdk.live;

import com.jyface.so.JYManager;
import com.jyface.so.struct.jyDataParam;

public class NativeLiveEngine {
    public static NativeLiveEngine instance;

    /**
     * Creates the shared instance lazily on first call; the public field can also be read or
     * replaced directly.
     */
    public static NativeLiveEngine getInstance() {
        if (instance == null) {
            instance = new NativeLiveEngine();
        }
        return instance;
    }

    public int startAction(int actionType, int actionDifficulty) {
        if (!JYManager.getInstance().isInited()) return -5003;
        return JYManager.getInstance().startAction(actionType, actionDifficulty);
    }

    /**
     * Resets the native state for pictureCount captures and passes the self photo only when one is
     * given. A non-zero reset result is returned without setting the photo, and a null photo
     * returns the reset result, which is 0.
     */
    public int prepareSelfPhoto(int pictureCount, byte[] selfPhotoData) {
        if (!JYManager.getInstance().isInited()) return -5003;
        int ret = JYManager.getInstance().resetAndPrepare(pictureCount);
        if (ret != 0) return ret;
        if (selfPhotoData == null) return ret;
        return JYManager.getInstance().setSalfPhoto(selfPhotoData);
    }

    public int getPicData(jyDataParam jyDataParam) {

        if (!JYManager.getInstance().isInited()) return -5003;
        return JYManager.getInstance().getPicDataArray(jyDataParam);
    }

    public int pushData(byte[] nv21Data, int width, int height) {

        if (!JYManager.getInstance().isInited()) return -5003;
        return JYManager.getInstance().pushData(nv21Data, width, height);
    }

    public boolean init() {

        if (!JYManager.getInstance().isInited()) {
            return JYManager.getInstance().init();
        }
        return true;
    }

    public int stopAction() {

        if (!JYManager.getInstance().isInited()) return -5003;
        return JYManager.getInstance().stopAction();
    }

    /**
     * Unlike the other calls, release does not check the inited flag.
     */
    public void release() {

        JYManager.getInstance().release();
    }
}
