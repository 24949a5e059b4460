package com.renlatec.old.mypermissions.ui.menu;

import android.view.View;

/**
 * An underlined link in a menu list.
 */
public class MenuLink extends BaseMenuNode {

	private final int linkTextId;

	private final int linkColorId;

	private final View.OnClickListener onClickListener;

	public MenuLink(int id, int linkTextId, int linkColorId, View.OnClickListener onClickListener) {
		super(id);
		this.linkTextId = linkTextId;
		this.linkColorId = linkColorId;
		this.onClickListener = onClickListener;
	}

	public int getLinkTextId() {
		return linkTextId;
	}

	public int getLinkColorId() {
		return linkColorId;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}
}
