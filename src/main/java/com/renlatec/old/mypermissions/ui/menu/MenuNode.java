package com.renlatec.old.mypermissions.ui.menu;

import com.renlatec.common.mypermissions.core.utils.DynamicStringResolver;

/**
 * A menu item with an icon (-1 for none), an icon tint colour (0 for none), a title and a
 * background colour.
 */
public class MenuNode extends BaseMenuNode {

	private final int icon;

	private final int iconTintColorId;

	private final DynamicStringResolver title;

	private final int background;

	public MenuNode(int id, int icon, String title) {
		this(id, icon, 0, title);
	}

	public MenuNode(int id, int icon, DynamicStringResolver title) {
		this(id, icon, 0, title);
	}

	public MenuNode(int id, int icon, int iconTintColorId, String title) {
		this(id, icon, iconTintColorId, title, android.R.color.transparent);
	}

	public MenuNode(int id, int icon, int iconTintColorId, DynamicStringResolver title) {
		this(id, icon, iconTintColorId, title, android.R.color.transparent);
	}

	public MenuNode(int id, int icon, int iconTintColorId, final String title, int background) {
		this(id, icon, iconTintColorId, new DynamicStringResolver() {
			@Override
			public String resolveString() {
				return title;
			}
		}, background);
	}

	public MenuNode(int id, int icon, int iconTintColorId, DynamicStringResolver title, int background) {
		super(id);
		this.icon = icon;
		this.iconTintColorId = iconTintColorId;
		this.title = title;
		this.background = background;
	}

	public DynamicStringResolver getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public int getIconTintColorId() {
		return iconTintColorId;
	}

	public int getBackground() {
		return background;
	}
}
