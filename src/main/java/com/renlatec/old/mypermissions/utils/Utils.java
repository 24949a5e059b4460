package com.renlatec.old.mypermissions.utils;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Small display helpers.
 */
public final class Utils {

	private Utils() {
	}

	/**
	 * Density-independent pixels to pixels on this display.
	 */
	public static float dp2px(Resources resources, int dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
	}
}
