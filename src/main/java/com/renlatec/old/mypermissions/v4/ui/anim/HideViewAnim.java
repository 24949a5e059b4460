/*
 * Collapses a view over 400 ms, fading its alpha and shrinking its layout height together, from
 * the height at construction down to zero.
 */
package com.renlatec.old.mypermissions.v4.ui.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HideViewAnim extends Animation {
	private View	view;
	private int		startHeight;

	public HideViewAnim(View view) {
		this.view = view;
		// Read once here, so the view must already be laid out; before layout this is 0 and
		// nothing shrinks.
		this.startHeight = view.getHeight();
		setDuration(400);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		view.setAlpha(1.f - interpolatedTime);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = (int) (startHeight * (1.f - interpolatedTime));
		view.setLayoutParams(lp);
	}
}
