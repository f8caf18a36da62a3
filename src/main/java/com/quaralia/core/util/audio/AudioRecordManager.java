/*
 * Records microphone audio into AAC .m4a files through one shared instance that holds at most one
 * live MediaRecorder. start opens a recording, stop ends it and keeps the file with its duration,
 * and cancel ends it and deletes the file. filePath and recordTime describe the most recent
 * recording until the next start or cancel.
 */
package com.quaralia.core.util.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;

/**
 * 录音（MediaRecorder，AAC 编码的 m4a 文件），保存最近一次录音的文件路径和时长
 */
public class AudioRecordManager {
    private static AudioRecordManager instance;

    private MediaRecorder recorder;
    private String filePath = "";
    private long startTime;
    /**
     * 最近一次录音时长（秒）
     */
    private int recordTime;

    public static synchronized AudioRecordManager getInstance() {
        if (instance == null) {
            instance = new AudioRecordManager();
        }
        return instance;
    }

    /**
     * 开始录音，文件放在应用缓存目录的 record 下
     */
    public void start(Context context) throws Exception {
        // Starting while already recording cancels the earlier take, which also deletes its file.
        if (recorder != null) {
            cancel();
        }
        File dir = new File(context.getCacheDir(), "record");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, System.currentTimeMillis() + ".m4a");
        MediaRecorder mr = new MediaRecorder();
        try {
            mr.setAudioSource(MediaRecorder.AudioSource.MIC);
            mr.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mr.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mr.setOutputFile(file.getAbsolutePath());
            mr.prepare();
            mr.start();
        } catch (Exception e) {
            mr.release();
            throw e;
        }
        // The fields are set only after prepare and start both succeed.
        recorder = mr;
        filePath = file.getAbsolutePath();
        recordTime = 0;
        startTime = SystemClock.elapsedRealtime();
    }

    public boolean isRecording() {
        return recorder != null;
    }

    /**
     * 当前录音已进行的秒数
     */
    public int getElapsedSeconds() {
        // Counts whole seconds by truncation: 2900 ms elapsed gives 2.
        return recorder == null ? 0 : (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
    }

    /**
     * 结束录音，保留文件，记下时长（至少 1 秒）
     */
    public void stop() {
        if (recorder == null) {
            return;
        }
        // Read before the recorder is cleared, because getElapsedSeconds returns 0 once recorder
        // is null; a 0.4 s take is stored as 1.
        recordTime = Math.max(1, getElapsedSeconds());
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // 录音过短时 stop 会抛异常，文件仍保留
            e.printStackTrace();
        }
        // Released even when stop threw, so the native recorder does not stay open.
        recorder.release();
        recorder = null;
    }

    /**
     * 放弃录音，删除文件
     */
    public void cancel() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
        // This also deletes a file kept by an earlier stop, so calling cancel after stop discards
        // that recording.
        if (filePath.length() > 0) {
            new File(filePath).delete();
        }
        filePath = "";
        recordTime = 0;
    }

    /**
     * 最近一次录音的文件路径
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * 最近一次录音的时长（秒）
     */
    public int getRecordTime() {
        return recordTime;
    }
}
