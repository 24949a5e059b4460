/*
 * Renders a MenuLink as underlined, colored link text whose click listener comes from the item.
 */
package com.renlatec.old.mypermissions.v4.ui.sideMenu;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.ui.menu.MenuLink;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;

public class RendererV4_MenuLink extends GenericRecylerAdapter.ItemRenderer<MenuLink>
{
    TextView link;

    protected RendererV4_MenuLink()
    {
        super(R.layout.v4_sm_renderer__side_menu_link);
    }

    @Override
    protected void extractViews(View itemView)
    {
        link = (TextView) itemView.findViewById(R.id.Label_Link);
    }

    @Override
    protected void render(MenuLink menuLink)
    {
        // The string resource is wrapped in u tags and parsed by Html.fromHtml, which gives
        // underlined text; for example, a label Terms becomes <u>Terms</u>.
        link.setText(Html.fromHtml("<u>"+getString(getItem().getLinkTextId())+"</u>"));
        link.setTextColor(getColor(menuLink.getLinkColorId()));
        // The listener is set again on every render, so a recycled row does not keep the previous
        // link's action.
        link.setOnClickListener(menuLink.getOnClickListener());
    }
}
