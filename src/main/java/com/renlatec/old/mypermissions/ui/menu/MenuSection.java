package com.renlatec.old.mypermissions.ui.menu;

/**
 * A section title in a menu list.
 */
public class MenuSection extends BaseMenuNode {

	private final String title;

	private final int titleColorId;

	public MenuSection(String title) {
		this(title, android.R.color.black);
	}

	public MenuSection(String title, int titleColorId) {
		super(-1);
		this.title = title;
		this.titleColorId = titleColorId;
	}

	public String getTitle() {
		return title;
	}

	public int getTitleColorId() {
		return titleColorId;
	}
}
