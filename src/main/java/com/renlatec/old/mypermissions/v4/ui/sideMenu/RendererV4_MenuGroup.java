/*
 * Renders a MenuNode as a side-menu group row: extractViews caches the title and icon views once
 * per inflated row, and render fills them from the item currently bound.
 */
package com.renlatec.old.mypermissions.v4.ui.sideMenu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.ui.menu.MenuNode;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;

public class RendererV4_MenuGroup extends GenericRecylerAdapter.ItemRenderer<MenuNode>
{
    TextView textView;
    ImageView imageView;

    public RendererV4_MenuGroup()
    {
        super(R.layout.v4_sm_renderer__side_menu_group);
    }

    @Override
    protected void extractViews(View itemView)
    {
        this.textView = (TextView) itemView.findViewById(R.id.title);
        this.imageView = (ImageView) itemView.findViewById(R.id.icon);
    }

    @Override
    protected void render(MenuNode previous)
    {
        // The previous argument is unused; title and icon always come from getItem(), and the
        // title is resolved again on each render.
        textView.setText(getItem().getTitle().resolveString());
        imageView.setImageResource(getItem().getIcon());
    }
}
