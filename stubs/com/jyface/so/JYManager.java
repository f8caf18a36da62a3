/*
 * Stand-in for the jyface liveness engine (com.jyface.so.JYManager; the native engine cannot be had).
 * It keeps the engine's call sequence and return codes and scores the NV21 frames it is pushed from simple
 * statistics of their luma (Y) plane, so a face check can run end to end without the native library:
 *
 *   initialize(context, appKey)  at app start; init() then succeeds when a non-empty key was given.
 *   resetAndPrepare(n)           new detection that will put up to n pictures in the packet.
 *   startAction(type, level)     type 0 nod, 1 shake, 2 open mouth, 3 blink; level 0 easy, 1 normal, 2 hard.
 *   pushData(nv21, w, h)         the action's score 0..100, or an error code:
 *       -10606 too dark (mean luma < 30), -10607 too bright (mean > 225), -5004 no face (flat image,
 *       luma deviation < 8), -10618 a different action than the one asked for, -10105 no action started.
 *     Each frame is compared with a reference frame (the first good one after startAction, then the last
 *     one that counted). When the centroid of the pixels brighter than the frame's mean has moved by at least
 *     2 % of the frame, that is a head movement: mostly sideways = shake, mostly up/down = nod. When it has
 *     moved by less than 1 % and a cell of the 16x16 grid of mean lumas changed by at least 24, that is a
 *     local change: in the lower half = mouth, in the upper half = blink (the half with the bigger change).
 *     Anything else counts as still. The asked action adds 34 / 25 / 20 points (easy / normal / hard) and
 *     keeps the frame as the action's picture; another action answers -10618; still leaves the score.
 *   stopAction()                 ends the action; a completed one (score 100) keeps its picture.
 *   getPicDataArray(param)       packet of the kept pictures (-10104 when there is none), big-endian:
 *       "JYLP", int version 1, int picture count, per picture {int action type, int score, int width,
 *       int height, width*height grey bytes (scaled to at most 160 wide)}, int self-photo length, its bytes.
 */
package com.jyface.so;

import android.content.Context;
import android.text.TextUtils;

import com.jyface.so.struct.jyDataParam;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class JYManager {
    private static final int GRID = 16;
    private static final int PICTURE_WIDTH = 160;

    private static JYManager instance;
    private static Context appContext;
    private static String appKey;

    private boolean inited;
    private int pictureCount;
    private byte[] selfPhoto;
    private final List<Picture> pictures = new ArrayList<>();

    private int actionType = -1;
    private int difficulty;
    private int score;
    private Stats reference;
    private Picture actionPicture;

    public static void initialize(Context context, String key) {
        appContext = context.getApplicationContext();
        appKey = key;
    }

    public static synchronized JYManager getInstance() {
        if (instance == null) {
            instance = new JYManager();
        }
        return instance;
    }

    public synchronized boolean isInited() {
        return inited;
    }

    public synchronized boolean init() {
        inited = appContext != null && !TextUtils.isEmpty(appKey);
        return inited;
    }

    public synchronized void release() {
        inited = false;
        pictures.clear();
        selfPhoto = null;
        actionType = -1;
    }

    public synchronized int resetAndPrepare(int count) {
        pictures.clear();
        selfPhoto = null;
        actionType = -1;
        pictureCount = Math.max(1, count);
        return 0;
    }

    public synchronized int setSalfPhoto(byte[] photo) {
        selfPhoto = photo;
        return 0;
    }

    public synchronized int startAction(int type, int level) {
        if (type < 0 || type > 3 || level < 0 || level > 2) return -7002;
        actionType = type;
        difficulty = level;
        score = 0;
        reference = null;
        actionPicture = null;
        return 0;
    }

    public synchronized int stopAction() {
        if (actionType >= 0 && score >= 100 && actionPicture != null) {
            pictures.add(actionPicture);
        }
        actionType = -1;
        return 0;
    }

    public synchronized int pushData(byte[] nv21, int width, int height) {
        if (actionType < 0) return -10105;
        if (nv21 == null || width <= 0 || height <= 0 || nv21.length < width * height) return -6001;
        Stats current = new Stats(nv21, width, height);
        if (current.mean < 30) return -10606;
        if (current.mean > 225) return -10607;
        if (current.deviation < 8) return -5004;
        if (reference == null) {
            reference = current;
            return score;
        }
        int motion = current.motionFrom(reference);
        if (motion < 0) return score;
        reference = current;
        if (motion != actionType) return -10618;
        score = Math.min(100, score + (difficulty == 0 ? 34 : difficulty == 1 ? 25 : 20));
        actionPicture = new Picture(actionType, score, nv21, width, height);
        return score;
    }

    public synchronized int getPicDataArray(jyDataParam param) {
        if (pictures.isEmpty()) return -10104;
        int count = Math.min(pictureCount, pictures.size());
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBytes("JYLP");
            out.writeInt(1);
            out.writeInt(count);
            for (int i = 0; i < count; i++) {
                // 多于需要的张数时均匀挑选
                Picture picture = pictures.get(i * pictures.size() / count);
                out.writeInt(picture.actionType);
                out.writeInt(picture.score);
                out.writeInt(picture.width);
                out.writeInt(picture.height);
                out.write(picture.grey);
            }
            out.writeInt(selfPhoto == null ? 0 : selfPhoto.length);
            if (selfPhoto != null) out.write(selfPhoto);
            out.flush();
            param.DataBuf = bytes.toByteArray();
        } catch (IOException e) {
            return -5007;
        }
        return 0;
    }

    /** Luma statistics of one frame. */
    private static class Stats {
        final double mean;
        final double deviation;
        final double centerX;
        final double centerY;
        final double[] grid = new double[GRID * GRID];

        Stats(byte[] nv21, int width, int height) {
            long sum = 0;
            long squares = 0;
            int[] counts = new int[GRID * GRID];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int luma = nv21[y * width + x] & 0xff;
                    sum += luma;
                    squares += luma * luma;
                    int cell = (y * GRID / height) * GRID + x * GRID / width;
                    grid[cell] += luma;
                    counts[cell]++;
                }
            }
            int size = width * height;
            mean = (double) sum / size;
            deviation = Math.sqrt(Math.max(0, (double) squares / size - mean * mean));
            for (int i = 0; i < grid.length; i++) {
                grid[i] = counts[i] == 0 ? 0 : grid[i] / counts[i];
            }
            // 比均值亮的像素的重心（脸比背景亮）
            double weight = 0;
            double wx = 0;
            double wy = 0;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    double w = (nv21[y * width + x] & 0xff) - mean;
                    if (w > 0) {
                        weight += w;
                        wx += w * x;
                        wy += w * y;
                    }
                }
            }
            centerX = weight == 0 ? 0.5 : wx / weight / width;
            centerY = weight == 0 ? 0.5 : wy / weight / height;
        }

        /** The action this frame shows against the reference: 0 nod, 1 shake, 2 mouth, 3 blink, -1 none. */
        int motionFrom(Stats reference) {
            double dx = Math.abs(centerX - reference.centerX);
            double dy = Math.abs(centerY - reference.centerY);
            if (Math.max(dx, dy) >= 0.02) {
                return dx >= dy ? 1 : 0;
            }
            if (Math.max(dx, dy) >= 0.01) {
                return -1;
            }
            double upper = 0;
            double lower = 0;
            for (int i = 0; i < grid.length; i++) {
                double change = Math.abs(grid[i] - reference.grid[i]);
                if (i < grid.length / 2) upper = Math.max(upper, change);
                else lower = Math.max(lower, change);
            }
            if (Math.max(upper, lower) >= 24) {
                return lower >= upper ? 2 : 3;
            }
            return -1;
        }
    }

    /** A kept picture: the frame's luma, scaled down to at most PICTURE_WIDTH wide. */
    private static class Picture {
        final int actionType;
        final int score;
        final int width;
        final int height;
        final byte[] grey;

        Picture(int actionType, int score, byte[] nv21, int frameWidth, int frameHeight) {
            this.actionType = actionType;
            this.score = score;
            int step = Math.max(1, (frameWidth + PICTURE_WIDTH - 1) / PICTURE_WIDTH);
            width = frameWidth / step;
            height = frameHeight / step;
            grey = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    grey[y * width + x] = nv21[y * step * frameWidth + x * step];
                }
            }
        }
    }
}
