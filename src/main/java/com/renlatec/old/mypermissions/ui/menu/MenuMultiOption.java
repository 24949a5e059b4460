package com.renlatec.old.mypermissions.ui.menu;

/**
 * A group of options shown together, such as radio buttons.
 */
public class MenuMultiOption extends BaseMenuNode {

	private final MenuBoolean[] items;

	public MenuMultiOption(int id, MenuBoolean[] items) {
		super(id);
		this.items = items;
	}

	public MenuBoolean[] getItems() {
		return items;
	}
}
