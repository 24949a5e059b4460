package com.renlatec.old.mypermissions.ui.menu;

/**
 * A header line in a menu list.
 */
public class MenuHeader extends BaseMenuNode {

	private final String title;

	public MenuHeader(String title) {
		super(-1);
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
