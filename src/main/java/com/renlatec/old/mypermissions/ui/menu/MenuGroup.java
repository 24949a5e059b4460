package com.renlatec.old.mypermissions.ui.menu;

/**
 * A menu item that opens a list of other items; the listener gets the one picked.
 */
public class MenuGroup extends MenuNode {

	public interface OnMenuNodeSelectedListener {

		void onMenuNodeSelected(BaseMenuNode node);
	}

	private final OnMenuNodeSelectedListener listener;

	private final BaseMenuNode[] items;

	public MenuGroup(int id, int icon, String title, OnMenuNodeSelectedListener listener, BaseMenuNode[] items) {
		super(id, icon, title);
		this.listener = listener;
		this.items = items;
	}

	public BaseMenuNode[] getItems() {
		return items;
	}

	public OnMenuNodeSelectedListener getListener() {
		return listener;
	}
}
