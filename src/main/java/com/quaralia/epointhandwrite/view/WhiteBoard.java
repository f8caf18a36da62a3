/*
 * A handwriting pad: finger strokes are drawn live onto a full-size bitmap, and one second after
 * the last stroke lifts they are grouped into a TextBean at the cursor's grid cell. The view is
 * split into a lineNums by lineNums grid, with the column in textNum and the row in lineNum. Touch
 * events build the current SignPath and the character's bounding box, the cdt timer commits the
 * character, and drawTexts rebuilds the bitmap from every stored character through
 * SignPath.drawSmall. cursorTimer blinks a cursor drawn into that same bitmap. onSizeChanged must
 * run before touch input, because it sets the cell size, centre point and bitmap.
 */
package com.quaralia.epointhandwrite.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quaralia.epointhandwrite.adapter.SignListener;
import com.quaralia.epointhandwrite.bean.TextBean;
import com.quaralia.epointhandwrite.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 这是一个手写的View
 */

public class WhiteBoard extends View {
    /**
     * Serves as both the row count and the column count, so a cell is width/lineNums by
     * height/lineNums; with 10, a 1000×800 view gives 100×80 cells.
     */
    public static int lineNums=10;
    private float[] boardSize;
    private PointF centerPoint;
    private int textWidth,textHeight;  //一个字的宽度和高度
    private int textNum=0;  //代表着在这一行的第几个子
    private int lineNum=0;  //代表着目前输入到第几行了
    private List<TextBean> whiteTexts=new ArrayList<>();
    private List<SignPath> textPaths = new ArrayList<>();
    private TextBean textBean;  //当前的字
    /**
     * Holds minX, minY, maxX and maxY of the current character's strokes; a zero left or top
     * counts as unset and is seeded by the next ACTION_DOWN.
     */
    private float[] bounds = new float[4];
    private boolean isEnd = false;
    private  SignListener listener;
    private SignPath currentLine = null;
    private Paint cusorPaint=new Paint();
    private boolean cursorShow;
    private boolean hasLines;
    private Canvas signCanvas = null;
    private Bitmap signBitmap = null;
    private Paint signPaint;
    private Paint linePaint;
    /**
     * Largest column index committed so far; it sets the width of the image from
     * getSignatureBitmap.
     */
    private int maxOneLineNum=0;   //设置最大的文字数量（保存图片用）
    private boolean isopaque=false; //为false时保存的图片绘制白色背景

    /**
     * One-shot 1000 ms timer: every ACTION_DOWN cancels it and every ACTION_UP restarts it, so a
     * character is committed only after a full second without a new stroke.
     */
    private CountDownTimer cdt = new CountDownTimer (1000,1000) {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // isEnd is true only between an ACTION_UP and the next ACTION_DOWN, so a commit never
            // happens mid-stroke.
            if(isEnd){
                if(textNum>=maxOneLineNum){
                    maxOneLineNum=textNum;
                }
                textPaths = CommonUtils.translateXY(centerPoint,bounds,textPaths);
                textBean=new TextBean(textPaths,textNum,lineNum);  //在这里换行或者换字，设置xy轴的location
                // Zeroing the box lets the next character's first ACTION_DOWN seed left and top
                // again.
                bounds=new float[]{0 ,0,0,0};
                textBean.setColor(SignPath.paintColor);
                whiteTexts.add(textBean);
                drawTexts();
                textPaths = new ArrayList<>();
                currentLine=null;
                // With lineNums of 10, positions run 0 to 9; after position 9 the cursor wraps to
                // position 0 of the next line, and on the last line it stays in the last cell.
                if(textNum==lineNums-1&&lineNum<lineNums-1){   //如果已经写到一行的边缘
                    textNum=0;
                    lineNum++;
                }else if(textNum<lineNums-1){
                    textNum++;
                }
            }

        }
    };
    public WhiteBoard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initSignPaint();
        initLinePaint();
        CommonUtils.initDefaultPaintWidth();
        CommonUtils.initDefaultPaintColor();
    }

    private void initSignPaint() {
        signPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        signPaint.setStyle(Paint.Style.STROKE);
        signPaint.setStrokeJoin(Paint.Join.ROUND);
        signPaint.setStrokeCap(Paint.Cap.ROUND);
    }
    private void initLinePaint() {
        linePaint = new Paint();
        linePaint.setStrokeWidth(1);
        linePaint.setColor(Color.GRAY);
        linePaint.setAntiAlias(true);
    }

    public void setListener(SignListener signListener){
        this.listener=signListener;    }

    public void setOpaque(boolean isopaque){
        this.isopaque=isopaque;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // The colour is read from the static SignPath.paintColor on each event, so a colour change
        // applies from the next touch.
        signPaint.setColor(SignPath.paintColor);
        final float x = event.getX();
        final float y = event.getY();
        // The bitmap must exist before strokes are drawn into signCanvas.
        ensureSignatureBitmap();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(listener!=null)
                listener.onSignStart();
                isEnd = false;
                cdt.cancel();
                currentLine = new SignPath();
                PointF point = new PointF(x, y);
                // Only the first touch of a character seeds left and top; for example, a first
                // touch at (120, 80) gives bounds {120, 80, 0, 0}, and later moves only widen the
                // box.
                if (bounds[0] == 0) {
                    bounds[0] = x;
                }if (bounds[1] == 0) {
                    bounds[1] = y;
                }
                currentLine.addPoint(point);
                currentLine.setColor(SignPath.paintColor);
                break;
            case MotionEvent.ACTION_MOVE:
                if(currentLine!=null){
                    point=new PointF(x,y);
                    currentLine.addPoint(point);
                    setTexTBounds(point);
                    currentLine.draw(signCanvas, signPaint);
                }
                break;
            case MotionEvent.ACTION_UP:
                // The finished stroke joins the character's stroke list, and restarting the timer
                // starts a new one-second wait.
                textPaths.add(currentLine);
                currentLine.draw(signCanvas, signPaint);
                currentLine = null;
                cdt.start();
                isEnd=true;
               break;
            default:
                // Other actions are not consumed and cause no redraw.
                return false;
        }
        invalidate();
        return true;
    }

    /**
     * 设置文字的边界，计算出文字的左上角和右下角
     * @param point
     */
    private void setTexTBounds(PointF point) {
            if (point.x < bounds[0]) {
                bounds[0] = point.x;
            }
            if (point.x > bounds[2]) {
                bounds[2] = point.x;
            }
            if (point.y < bounds[1]) {
                bounds[1] = point.y;
            }
            if (point.y > bounds[3]) {
                bounds[3] = point.y;
            }

    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
       // Cell size and centre come from the measured size; a 1000×800 view gives cells of 100×80
       // and a centre of (500, 400).
       boardSize=new float[]{getMeasuredWidth(),getMeasuredHeight()};
       textHeight=getMeasuredHeight()/lineNums;
       textWidth=getMeasuredWidth()/lineNums;
       centerPoint=new PointF(getMeasuredWidth() /2, getMeasuredHeight() /2);
        // The bitmap is made only while it is null, so a later size change keeps the first
        // bitmap's size.
        ensureSignatureBitmap();
        super.onSizeChanged(w, h, oldw, oldh);
        // The blink starts only now, because drawCursor draws into signCanvas, which exists only
        // once the view has a size.
        cursorTimer.start();
    }
    @Override
    protected void onDetachedFromWindow() {
        // The blink timer ends with the view.
        cursorTimer.cancel();
        super.onDetachedFromWindow();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // The grid lines are drawn on the view's canvas rather than into signBitmap, so they never
        // show in the saved image; 10 rows give 9 separators at multiples of textHeight.
        if (!hasLines) {
            for (int i=1;i<lineNums;i++){
               canvas.drawLine(0,this.getTop()+textHeight*i,this.getRight(),this.getTop()+textHeight*i,linePaint);
            }
        }
        if (signBitmap != null) {
            canvas.drawBitmap(signBitmap, 0, 0, signPaint);
        }
    }
    private void ensureSignatureBitmap() {
        if (signBitmap == null) {
            signBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            signCanvas = new Canvas(signBitmap);
        }
    }

    /**
     * 删除上一个字
     */
    public void cancel(){
       // The bitmap is wiped and the remaining characters are redrawn, so removing one needs no
       // per-stroke erase.
       if(signCanvas!=null){
           signCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
           if(whiteTexts.size()>0){
               // If the cursor has already moved past the last character's line by a line break,
               // not by the wrap after a line's last cell, only the cursor goes back to just after
               // that character, and nothing is removed.
               if(lineNum>whiteTexts.get(whiteTexts.size()-1).getvPosition()&&whiteTexts.get(whiteTexts.size()-1).gethPosition()<lineNums-1) {
                   lineNum = whiteTexts.get(whiteTexts.size()-1).getvPosition();
                   textNum=whiteTexts.get(whiteTexts.size()-1).gethPosition()+1;
               }else {
                   textNum=whiteTexts.get(whiteTexts.size()-1).gethPosition();
                   lineNum = whiteTexts.get(whiteTexts.size()-1).getvPosition();
                   whiteTexts.remove(whiteTexts.size() - 1);
               }
           }
           drawTexts();
       }
        // Once no characters remain, the cursor returns to the first cell, even if there was no
        // canvas to redraw.
        if(whiteTexts.size()==0){
            textNum =0;
            lineNum=0;
        }
        invalidate();
    }

    /**
     * 下一行
     */
    public void nextLine(){
        // On the last row the call does nothing, so the cursor never leaves the grid.
        if(lineNum==lineNums-1){
            return;
        }
        lineNum+=1;
        textNum=0;
        drawTexts();
        // This is set after drawTexts because drawTexts clears it; it makes drawCursor draw at the
        // row's left edge.
        isNextLine=true;
    }
    /**
     * 清空整个画布
     */
    private void clearCanvas() {
        // Dropping the bitmap gives a blank one on the next ensureSignatureBitmap call.
        signBitmap = null;
        invalidate();
    }

    /**
     * 清空保存的所有文字
     */
    public void clear() {
        // Cancelling stops a pending commit from adding the strokes that were just cleared.
        cdt.cancel();
        whiteTexts.clear();
        textPaths.clear();
        signBitmap = null;
        textNum =0;
        lineNum=0;
        maxOneLineNum=0;
        ensureSignatureBitmap();
        invalidate();
    }

    /**
     * 重新将当前所有的文字画在canvas上
     */
    private void drawTexts() {
        // Any redraw puts the cursor back after the last character instead of at a line start.
        isNextLine=false;
        clearCanvas();
        ensureSignatureBitmap();
        for(int i=0;i<whiteTexts.size();i++) {
            List<SignPath> paths = whiteTexts.get(i).getPaths();
            for (int j=0;j<paths.size();j++){
                SignPath path=paths.get(j);
                path.drawSmall(signCanvas, signPaint,textWidth,textHeight,whiteTexts.get(i),boardSize);
            }

        }
        invalidate();
    }



    /**
     * With Long.MAX_VALUE as the length, the timer in practice never finishes and ticks every 600
     * ms.
     */
    private CountDownTimer cursorTimer=new CountDownTimer(Long.MAX_VALUE,600) {
        @Override
        public void onTick(long millisUntilFinished) {
            drawCursor();
        }
        @Override
        public void onFinish() {
        }
    };
    private boolean isNextLine=false;    //判断是否换行
    private void drawCursor(){
        cusorPaint.setStrokeWidth(5);
        cursorShow=!cursorShow;
        // The off phase paints white over the mark inside the bitmap, because the cursor is part
        // of the bitmap's content.
        cusorPaint.setColor(cursorShow?Color.GRAY:Color.WHITE);
        if(whiteTexts.size()==0||isNextLine){
            signCanvas.drawLine(5,lineNum*textHeight,5,(lineNum+1)*textHeight,cusorPaint);
        }else {
            // For example, with cells of 100×80, column 3 and row 1 give a vertical line at x=305
            // from y=80 to y=160.
            int start=textNum*textWidth;
            int whiteTop=lineNum*textHeight;
            int whiteBottom=(lineNum+1)*textHeight;
            signCanvas.drawLine(start+5,whiteTop,start+5,whiteBottom,cusorPaint);
        }
        invalidate();
    }

    /**
     * 获取所有文字组成的图片
     * @return 所有文字的图片，没有文字时为null
     */
    public   Bitmap getSignatureBitmap() {
        // Redrawing without the cursor and stopping the blink timer keeps cursor marks out of the
        // saved image; the restarted timer ticks first after the copy below is made.
        clearCanvas();
        cursorTimer.cancel();
        drawTexts();
        cursorTimer.start();
        if (signBitmap != null&&whiteTexts.size()>0) {
            // The image is cropped from the top-left to the used cells; for example, maxOneLineNum
            // 4 and lineNum 1 with 100×80 cells give 500×160.
            Bitmap originalBitmap = Bitmap.createBitmap((maxOneLineNum+1)*textWidth,(lineNum+1)*textHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(originalBitmap);
            // With isopaque false, the strokes sit on white; otherwise the background stays
            // transparent.
            if(!isopaque){
                canvas.drawColor(Color.WHITE);
            }
            canvas.drawBitmap(signBitmap,0,0,null);
            return originalBitmap;
        }else {
            return null;
        }
    }

}
