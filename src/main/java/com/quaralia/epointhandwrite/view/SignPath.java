/*
 * Holds one stroke: its points, the milliseconds elapsed since its first point, and its own color,
 * plus two statics shared by every stroke, which the popups set. paintColor seeds new strokes, and
 * widthWeight scales every draw. draw joins consecutive points with lines whose width swells over
 * a start count and shrinks over an end count of segments. These counts come from how many points
 * fall in the first tenth and last sixth of the stroke's time. drawSmall applies the same taper
 * scaled into a cell of a grid.
 */
package com.quaralia.epointhandwrite.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.quaralia.epointhandwrite.bean.TextBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SignPath {
    private List<PointF> points = new ArrayList<>();
    /**
     * Elapsed ms per point, with 0 for the first. addPoint keeps this list the same length as
     * points.
     */
    private List<Long> dtlst=new ArrayList<Long>();
    private Date firstdt;
    public static int paintColor= Color.BLACK;
    public int color = Color.BLACK;
    /**
     * Read at draw time rather than stored per stroke, so a change alters every stroke drawn
     * afterwards, redraws included.
     */
    public static int widthWeight=4;

    public void setColor(int color) {
        this.color = color;
    }
    public List<PointF> getPoints() {
        return points;
    }
    public void addPoint(PointF p) {
        points.add(p);
         if(dtlst.size()==0){
             dtlst.add(0L);
             firstdt=new Date();
         }else{
             dtlst.add(new Date().getTime()-firstdt.getTime());
         }
    }
    public void draw(Canvas canvas, Paint paint) {
        paint.setColor(color);
        // Fewer than three points draws nothing, which also keeps the timing lists non-empty for
        // the two count methods.
        if (points.size() < 3) return;
        PointF lastPoint = points.get(0);
        double allxy = 4.0;
        int headpiont = getBeginPiont();
        int endpiont = getEndPiont();
        float endpiontxy = (float) (allxy / endpiont);//结束宽度步进
        float headPiontxy = endpiontxy;//起始宽度
        if (headpiont == 0) {//起笔为0     设置宽度为4
            headPiontxy = (float) allxy;
        }
        // Example with 20 points, both counts 5 and widthWeight 4: the factor starts at 0.8 and
        // rises by 0.8 at j=1..4 to 4.0 (width 16). It holds to j=14, then drops by 0.8 at
        // j=15..18 to 0.8 (width 3.2). The loop stops at j=18, so the final point is never joined.
        for (int j = 1; j < points.size() - 1; j++) {
            if (j <= headpiont - 1) {
                headPiontxy += (float) (allxy / headpiont);
            }
            if (j > points.size() - endpiont - 1) {
                headPiontxy -= endpiontxy;
            }
            paint.setStrokeWidth(widthWeight * headPiontxy);
            canvas.drawLine(lastPoint.x, lastPoint.y, points.get(j).x, points.get(j).y, paint);
            lastPoint = points.get(j);
        }
    }

    /**
     * 起笔渐变的点数
     */
    private int getBeginPiont() {
        int piont = 0;
        long dt = (dtlst.get(dtlst.size() - 1) - dtlst.get(0));//笔画总时长
        long threshold = dt / 10;
        //统计前10%时间内的点数
        for (int j = 1; j < points.size() - 1; j++) {
            if (dtlst.get(j) <= threshold) {
                piont++;
                continue;
            } else {
                break;
            }
        }
        // The floor of 5 is applied last, so the result always lies between 5 and 10. It stays 5
        // for strokes under 300 points, since points.size()/50 is then at most 5.
        if (piont > (points.size() / 50)) {//不超过笔画点数的1/50
            piont = points.size() / 50;
        }
        if (piont > 10) {//最大值为10
            piont = 10;
        }
        if (piont < 5) {//最小值为5
            piont = 5;
        }
        return piont;
    }

    /**
     * 收笔渐变的点数
     */
    private int getEndPiont() {
        int piont = 0;
        long dt = (dtlst.get(dtlst.size() - 1) - dtlst.get(0));//笔画总时长
        // Since the first timestamp is 0, this is the last timestamp minus a sixth of it: 600 ms
        // gives 500.
        long threshold = dtlst.get(dtlst.size() - 1) - dt / 6;
        //统计最后1/6时间内的点数
        for (int j = points.size() - 1; j >= 0; j--) {
            if (dtlst.get(j) >= threshold) {
                piont++;
                continue;
            } else {
                break;
            }
        }
        // There is no upper bound. When every timestamp is 0, each point passes and the count
        // equals points.size().
        if (piont < 5) {//最小值为5
            piont = 5;
        }
        return piont;
    }

    public void drawSmall(Canvas canvas, Paint paint, int lineWidth, int lineHeight, TextBean textBean, float[] lineOffSet) {
        // Color comes from textBean, not from this stroke's color field.
        paint.setColor(textBean.getColor());
        if (points.size() < 3) return;
        PointF lastPoint = points.get(0);

        double allxy = 4.0;
        int headpiont = getBeginPiont();
        int endpiont = getEndPiont();
        float endpiontxy = (float) (allxy / endpiont);//结束宽度步进
        float headPiontxy = endpiontxy;//起始宽度
        if (headpiont == 0) {//起笔为0     设置宽度为4
            headPiontxy = (float) allxy;
        }

        for (int j = 1; j < points.size() - 1; j++) {
            if (j <= headpiont - 1) {
                headPiontxy += (float) (allxy / headpiont);
            }
            if (j > points.size() - endpiont - 1) {
                headPiontxy -= endpiontxy;
            }
            // Same taper as draw, at a quarter of the width.
            paint.setStrokeWidth(widthWeight * headPiontxy / 4);
            // Coordinates are divided by lineNums-1.5 across and lineNums-1.3 down, then shifted
            // into the cell. With lineNums 6, hPosition 2 and lineWidth 50, an x of 90 becomes
            // 90/4.5+100 = 120.
            float startx = lastPoint.x / (WhiteBoard.lineNums - 1.5f) + (textBean.gethPosition()) * lineWidth;
            float startY = lastPoint.y / (WhiteBoard.lineNums - 1.5f + 0.2f) + (textBean.getvPosition()) * lineHeight;
            float stopx = points.get(j).x / (WhiteBoard.lineNums - 1.5f) + (textBean.gethPosition()) * lineWidth;
            float stopY = points.get(j).y / (WhiteBoard.lineNums - 1.5f + 0.2f) + (textBean.getvPosition()) * lineHeight;
            canvas.drawLine(startx, startY, stopx, stopY, paint);
            lastPoint = points.get(j);
        }
    }
}
