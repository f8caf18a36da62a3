/*
 * Image view that, while it has no drawable, paints a circular face frame. The frame has a dark
 * mask outside the circle, a dark cap at the top holding the action name, a grey outline, and blue
 * arcs for progress through a sequence of steps. onSizeChanged derives size from the view's
 * dimensions. setMaxStep splits the circle into equal steps, setCurrentStepIndex picks the active
 * step, and setProgress fills that step from 0 to 100. setActionName, setCurrentStepIndex and
 * setProgress request a redraw; setMaxStep does not.
 */
package com.dalvavex.sdk.live.widget.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.dalvavex.sdk.live.widget.R;

public class FaceFrameView extends AppCompatImageView {

	private final int initialValue           = 3;
	private final int baseColor              = Color.parseColor("#c3c3c3");
	private       int maxStep                = 1;
	private       int stepAngle              = 360;
	private       int currentStep            = 0;
	private       int size                   ;
	private final int progressColor          =  Color.parseColor("#006cff");
	private       String actionName          ;
	private       int progress               = 0;      // 覆盖进度

	public FaceFrameView(Context context) {
		super(context);

	}

	public FaceFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FaceFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Everything below is drawn only when no image is set; with a drawable the view shows just
		// that image.
		if (getDrawable() == null) {



			Paint paint = new Paint();
			paint.setAntiAlias(true);

			// x and y are the top-left corner of the size-by-size square centred in the view. That
			// square bounds the face circle and every progress arc.
			float x = getWidth() / 2 - size / 2;
			float y = getHeight() / 2 - size / 2;

			//弧形背景
			RectF rectF = new RectF(x, y, getWidth() / 2 + size / 2, getHeight() / 2 + size / 2);
			paint.setColor(Color.parseColor("#B2000000"));
			paint.setStyle(Paint.Style.FILL);
			// Android angles run clockwise from three o'clock. This filled 96-degree sector, from
			// -138 to -42, therefore sits at the top of the circle behind the action text.
			canvas.drawArc(rectF,-138,96,false,paint);

			//动作提示
			if (!TextUtils.isEmpty(actionName)) {
				paint.setColor(Color.WHITE);
				paint.setTextSize(size / 15);
				paint.setTextAlign(Paint.Align.CENTER);
				Paint.FontMetrics fontMetrics = paint.getFontMetrics();
				// dy centres the text vertically on a point size/11 below the top of the circle.
				float dy = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
				float baseLine = getHeight() / 2 - size / 2 + size / 11 + dy;
				canvas.drawText(actionName, getWidth() / 2, baseLine, paint);
			}

			//人脸框背景
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(size);
			paint.setColor(getResources().getColor(R.color.jy_black));
			// A stroke of width size on radius size-1 covers radii from about size/2 to 3*size/2,
			// which darkens everything outside the face circle.
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, size - 1, paint);

			//背景填充
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(size / 4);
			paint.setColor(getResources().getColor(R.color.jy_black));
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

			//人脸框
			paint.setColor(baseColor);
			paint.setStrokeWidth(10);
			paint.setStrokeCap(Paint.Cap.ROUND);
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, size / 2, paint);

			paint.setColor(progressColor);

			//绘制已完成
			if (currentStep > 0) {
				for (int i = 0; i < currentStep; i++) {
					// Each finished step is an arc of stepAngle minus 3 degrees, starting from 90
					// degrees (six o'clock). This leaves a 3-degree gap between steps.
					canvas.drawArc(rectF, stepAngle * i + 90, stepAngle  -3 , false, paint);
				}
			}

			//绘制当前动画
			canvas.drawArc(rectF, currentStep * stepAngle + 90, Math.max(0, stepAngle * progress / 100 - 3), false, paint);



		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Example: a 750-by-1000 view gives size 750*58/75 = 580, the diameter of the face circle.
		size = Math.min(w, h) * 58 / 75;
	}

	public void setActionName(String str) {
		actionName = str;
		postInvalidate();
	}

	/**
	 * 设置最大动画数并、修改绘制
	 *
	 * @param maxStep 最大动作数量
	 */
	public void setMaxStep(int maxStep) {
		this.maxStep = Math.max(maxStep, 1);
		// Integer division: maxStep 7 gives 51 degrees, so 7 steps cover 357 degrees and leave a
		// short gap at the end.
		stepAngle = 360/this.maxStep;
	}

	/**
	 * 设置当前正在进行动画的索引
	 *
	 * @param stepIndex 索引
	 */
	public void setCurrentStepIndex(int stepIndex) {
		// The index is clamped against maxStep, so setMaxStep must come first. Progress restarts
		// at 0 for the new step.
		currentStep = Math.min(maxStep - 1, stepIndex);
		progress = 0;
		postInvalidate();
	}

	public void setProgressWithAnimation(int targetProgress) {
		if (progress == targetProgress) return;
		// ObjectAnimator finds setProgress through the property name "progress", so renaming that
		// method stops the animation. The animation runs for 500 ms at a linear pace.
		ObjectAnimator progressAni = ObjectAnimator.ofInt(this, "progress", targetProgress);
		progressAni.setDuration(500);
		progressAni.setInterpolator(new LinearInterpolator());
		progressAni.start();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}
}
