/*
 * A drawing surface that renders strokes into an offscreen bitmap. The bitmap is made at the
 * view's size on the first touch and filled white unless setOpaque(true) was called, and onDraw
 * only copies it to the screen. In pen mode each gesture builds a SignPath, which is redrawn into
 * the bitmap on every move and appended to lines on up. In eraser mode a smoothed path is painted
 * over the bitmap without being recorded, so cancel, which repaints the background and redraws the
 * remaining lines, brings erased ink back.
 */
package com.quaralia.epointhandwrite.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quaralia.epointhandwrite.adapter.SignListener;
import com.quaralia.epointhandwrite.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class SignPadView extends View {
    private List<SignPath> lines = new ArrayList<>();
    private SignPath currentLine = null;
    private Canvas signCanvas = null;
    private Bitmap signBitmap = null;
    private Paint signPaint;
    /**
     * Read when the bitmap and the eraser paint are first made, so setOpaque must come before the
     * first touch and before the first setEraser(true) to affect them. cancel reads it on every
     * call.
     */
    private boolean isopaque = false;
    private SignListener listener;
    private float lastX;
    private float lastY;
    private Path eraserPath;
    private Paint eraserPaint;
    private boolean isEraser;

    public SignPadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        signPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        signPaint.setAntiAlias(true);
        signPaint.setColor(SignPath.paintColor);
        signPaint.setStyle(Paint.Style.STROKE);
        signPaint.setStrokeJoin(Paint.Join.ROUND);
        signPaint.setStrokeCap(Paint.Cap.ROUND);
        CommonUtils.initDefaultPaintWidth();
        CommonUtils.initDefaultPaintColor();
        invalidate();
    }

    public void setListener(SignListener listener) {
        this.listener = listener;
    }

    public void setOpaque(boolean isopaque) {
        this.isopaque = isopaque;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float eventX = event.getX();
        float eventY = event.getY();
        // Makes the bitmap on the first touch, or the first touch after clear. Bitmap.createBitmap
        // rejects a zero width or height, so the view must be laid out by then.
        ensureSignatureBitmap();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // isEraser is only true after setEraser(true), which also creates eraserPath and
                // eraserPaint, so both exist here.
                if (isEraser) {
                    lastX = eventX;
                    lastY = eventY;
                    eraserPath.reset();
                    eraserPath.moveTo(eventX, eventY);
                    signCanvas.drawPath(eraserPath, eraserPaint);
                } else {
                    if (listener != null) {
                        listener.onSignStart();
                    }
                    currentLine = new SignPath();
                    // The color is fixed per stroke, taken from the shared SignPath.paintColor at
                    // touch down.
                    currentLine.setColor(SignPath.paintColor);
                    currentLine.addPoint(new PointF(eventX, eventY));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isEraser) {
                    float dx = Math.abs(eventX - lastX);
                    float dy = Math.abs(eventY - lastY);
                    // Moves under 4 px on both axes are skipped without updating lastX and lastY,
                    // so small steps add up until one reaches 4. The curve ends at the midpoint,
                    // so going from (10,10) to (16,12) gives quadTo(10,10,13,11).
                    if (dx >= 4 || dy >= 4) {
                        eraserPath.quadTo(lastX, lastY, (lastX + eventX) / 2, (lastY + eventY) / 2);
                        lastX = eventX;
                        lastY = eventY;
                        signCanvas.drawPath(eraserPath, eraserPaint);
                    }
                } else {
                    if (currentLine != null) {
                        currentLine.addPoint(new PointF(eventX, eventY));
                        // The whole stroke is redrawn on each move because its taper widths change
                        // as points are added. Ink from earlier passes stays in the bitmap.
                        currentLine.draw(signCanvas, signPaint);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isEraser) {
                    eraserPath.lineTo(eventX, eventY);
                    signCanvas.drawPath(eraserPath, eraserPaint);
                } else if (currentLine != null) {
                    // The finished stroke is kept even if it has fewer than three points, though
                    // draw paints nothing for such a stroke; a gesture begun as eraser has none.
                    lines.add(currentLine);
                    currentLine.draw(signCanvas, signPaint);
                    currentLine = null;
                }
                break;
            default:
                // Other actions, such as cancel, return false without redrawing and leave
                // currentLine set. The next down replaces it, so that stroke never reaches lines.
                return false;
        }

        invalidate();
        return true;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (signBitmap != null) {
            canvas.drawBitmap(signBitmap, 0, 0, signPaint);
        }
    }

    private void ensureSignatureBitmap() {
        if (signBitmap == null) {
            signBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            signCanvas = new Canvas(signBitmap);
            if (!isopaque) {
                signCanvas.drawColor(Color.WHITE);
            }
        }
    }

    public boolean isEraser() {
        return isEraser;
    }

    public void setEraser(boolean isEraser) {
        this.isEraser = isEraser;
        if (eraserPaint == null && isEraser) {
            eraserPaint = new Paint();
            eraserPaint.setColor(isopaque ? Color.TRANSPARENT : Color.WHITE);
            // SRC puts the background back under the stroke (transparent when opaque was set,
            // white otherwise); the stroke is 60 px wide.
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            eraserPaint.setAntiAlias(true);
            eraserPaint.setDither(true);
            eraserPaint.setStyle(Paint.Style.STROKE);
            eraserPaint.setStrokeJoin(Paint.Join.ROUND);
            eraserPaint.setStrokeWidth(60f);
            eraserPath = new Path();
        }
    }

    public void cancel() {
        if (signCanvas != null) {
            // Mode SRC replaces pixels, so with the transparent color the bitmap really becomes
            // empty rather than being left unchanged.
            signCanvas.drawColor(isopaque ? Color.TRANSPARENT : Color.WHITE, PorterDuff.Mode.SRC);
            if (lines.size() > 0) {
                // Drops the newest stroke. The others are redrawn with their own colors but the
                // current SignPath.widthWeight.
                lines.remove(lines.size() - 1);
            }
            for (int index = 0; index < lines.size(); ++index) {
                lines.get(index).draw(signCanvas, signPaint);
            }
        }
        invalidate();
    }

    public void clear() {
        lines.clear();
        // onDraw draws nothing until the next touch creates a new bitmap.
        signBitmap = null;
        invalidate();
    }

    /**
     * Returns the live bitmap, not a copy, or null when no stroke is left (nothing drawn since
     * creation or clear, or every stroke undone).
     */
    public Bitmap getSignatureBitmap() {
        // Erasing never removes entries from lines, so a pad whose ink was fully erased still
        // returns its bitmap.
        if (signBitmap != null && lines.size() > 0) {
            return signBitmap;
        }
        return null;
    }
}
