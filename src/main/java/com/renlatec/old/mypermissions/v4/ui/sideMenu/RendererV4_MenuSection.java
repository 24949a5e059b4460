/*
 * Renders a MenuSection header row in the side menu: extractViews caches the title view, and
 * render sets its text and, when a color is given, its color.
 */
package com.renlatec.old.mypermissions.v4.ui.sideMenu;

import android.view.View;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.ui.menu.MenuSection;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;

public class RendererV4_MenuSection extends GenericRecylerAdapter.ItemRenderer<MenuSection> {

    TextView title;

    public RendererV4_MenuSection() {
        super(R.layout.v4_sm_renderer__side_menu_section);
    }

    @Override
    protected void extractViews(View rootView) {
        title = (TextView) rootView.findViewById(R.id.title);
    }

    @Override
    protected void render(MenuSection item) {
        title.setText(this.item.getTitle());
        // A color id of -1 keeps the text color from the layout.
        if (this.item.getTitleColorId() != -1) {
            title.setTextColor(getColor(this.item.getTitleColorId()));
        }
    }

}
