package com.renlatec.old.mypermissions.ui.menu;

/**
 * A separator line in a menu list.
 */
public class MenuSeparator extends BaseMenuNode {

	private final int colorId;

	public MenuSeparator() {
		this(android.R.color.darker_gray);
	}

	public MenuSeparator(int colorId) {
		super(-1);
		this.colorId = colorId;
	}

	public int getColorId() {
		return colorId;
	}
}
