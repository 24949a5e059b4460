package com.renlatec.old.mypermissions.ui.menu;

import com.renlatec.common.mypermissions.core.interfaces.Function;

/**
 * A menu item with an on/off state, read through the state function.
 */
public class MenuBoolean extends MenuNode {

	public interface OnCheckChangedListener {

		void onCheckStateChanged(MenuBoolean menuBoolean, boolean checked);
	}

	private final Function<MenuBoolean, Boolean> state;

	private final OnCheckChangedListener onCheckChangedListener;

	public MenuBoolean(int id, int icon, String title, Function<MenuBoolean, Boolean> state, OnCheckChangedListener onCheckChangedListener) {
		super(id, icon, title);
		this.state = state;
		this.onCheckChangedListener = onCheckChangedListener;
	}

	public Function<MenuBoolean, Boolean> getState() {
		return state;
	}

	public OnCheckChangedListener getOnCheckChangedListener() {
		return onCheckChangedListener;
	}
}
