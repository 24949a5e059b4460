package com.renlatec.old.mypermissions.managers;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renlatec.old.mypermissions.ui.BaseManager;

import java.util.HashMap;

/**
 * The engine's text fonts (the Lato family, drawn with the system sans-serif faces of the same
 * weight).
 */
public class FontsManager extends BaseManager {

	public enum LatoFonts {
		LatoLig("sans-serif-light", Typeface.NORMAL),
		LatoReg("sans-serif", Typeface.NORMAL),
		LatoIta("sans-serif", Typeface.ITALIC),
		LatoBol("sans-serif", Typeface.BOLD),
		LatoBla("sans-serif-black", Typeface.NORMAL);

		private final String family;

		private final int style;

		LatoFonts(String family, int style) {
			this.family = family;
			this.style = style;
		}
	}

	private final HashMap<LatoFonts, Typeface> fonts = new HashMap<>();

	@Override
	protected void init() {
	}

	public final synchronized Typeface getFont(LatoFonts font) {
		Typeface typeface = fonts.get(font);
		if (typeface == null) {
			fonts.put(font, typeface = Typeface.create(font.family, font.style));
		}
		return typeface;
	}

	/**
	 * Applies the font that the view's android:textStyle asks for.
	 */
	public final void setFontFromAttributeSet(Context context, AttributeSet attrs, TextView textView) {
		int style = attrs == null ? Typeface.NORMAL : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL);
		LatoFonts font;
		switch (style) {
			case Typeface.BOLD:
			case Typeface.BOLD_ITALIC:
				font = LatoFonts.LatoBol;
				break;
			case Typeface.ITALIC:
				font = LatoFonts.LatoIta;
				break;
			default:
				font = LatoFonts.LatoReg;
				break;
		}
		textView.setTypeface(getFont(font));
	}
}
