/*
 * View whose background is a looping frame animation of the drawables jy_eyes_1 to jy_eyes_6.
 * Every constructor builds it through loadFrames.
 */
package com.dalvavex.sdk.live.widget.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

@SuppressLint("ViewConstructor")
public class EyeView extends View {
	
	public EyeView(Context context) {
		super(context);
		loadFrames(context);
	}
	
	public EyeView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		loadFrames(context);
		
	}
	
	public EyeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		loadFrames(context);
	}

	private void loadFrames(Context context){

		AnimationDrawable animationDrawable = new AnimationDrawable();
		animationDrawable.setOneShot(false);
		int frameCount = 6;

		// Frames play forward from 1 to 6, then back from 5 to 2, each for 100 ms, giving 10
		// frames and a one-second cycle. Stopping at 2 keeps frame 1 from showing twice when the
		// loop restarts.
		for (int i = 1; i <= frameCount; i++) {
			// Each named drawable must exist in the app package. getIdentifier returns 0 for a
			// missing name, and getDrawable then throws.
			int id = context.getResources().getIdentifier("jy_eyes_" + i, "drawable", context.getPackageName());
			animationDrawable.addFrame(context.getResources().getDrawable(id), 100);
		}

		for (int i = frameCount - 1; i > 1; i--) {
			int id = context.getResources().getIdentifier("jy_eyes_" + i, "drawable", context.getPackageName());
			animationDrawable.addFrame(context.getResources().getDrawable(id), 100);
		}
		
		// Only sets the drawable; nothing in this class starts the animation.
		setBackground(animationDrawable);
	
	}
	
}
