package com.renlatec.common.mypermissions.core.utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

/**
 * View helpers.
 */
public final class ViewTools {

	private ViewTools() {
	}

	public static void setBackgroundDrawable(View view, Drawable drawable) {
		ViewCompat.setBackground(view, drawable);
	}

	/**
	 * Tints the view's background with the colour resource {@code colorRes}.
	 */
	public static void setBackgroundTintColor(View view, @ColorRes int colorRes) {
		ViewCompat.setBackgroundTintList(view,
				ColorStateList.valueOf(ContextCompat.getColor(view.getContext(), colorRes)));
	}
}
