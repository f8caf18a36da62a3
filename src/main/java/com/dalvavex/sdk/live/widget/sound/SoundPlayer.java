package com.dalvavex.sdk.live.widget.sound;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * play a sound from res
 */

public class SoundPlayer {

    /**
     * Holds only the most recently created player; each play() call replaces it.
     */
    static MediaPlayer player; // android的多媒体类

    /**
     * play a sound from res
     * 组装成MediaPlayer
     * @param context 上下文
     * @param resourceId 资源ID
     * @param callback 回调
     */
    public static void play(Context context, int resourceId, final PlayCallback callback) {
    	player = MediaPlayer.create(context, resourceId);

    	player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
    		@Override
    		public void onCompletion(final MediaPlayer mp) {// PlayCallback回调，播放完成
    			// Released on completion, so the player cannot be started again afterwards.
    			mp.release();
    			// The callback runs on a new background thread, not the main thread.
    			new Thread() {
    				@Override
    				public void run() {
    					super.run();
						if (null != callback) {
							callback.onFinish();
						}
    				}
    			}.start();

    		}
    	});
    	player.start();
    }

    public interface PlayCallback { // 播放完成的回调
    	public void onFinish();
    }
}
