/*
 * Renders a side-menu separator row as a plain view whose background is colored from the item's
 * color resource on each render.
 */
package com.renlatec.old.mypermissions.v4.ui.sideMenu;

import android.view.View;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.ui.menu.MenuSeparator;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;

public class RendererV4_MenuSeparator extends GenericRecylerAdapter.ItemRenderer<MenuSeparator>{

	public RendererV4_MenuSeparator() {
		super(R.layout.v4_sm_renderer__side_menu_separator);
	}
 

	/**
	 * The layout needs no child views, so nothing is cached.
	 */
	@Override
	protected void extractViews(View rootView) {
	}
	@Override
	protected void render(MenuSeparator item) {		
		getRootView().setBackgroundColor(getColor(item.getColorId()));
	}
}
