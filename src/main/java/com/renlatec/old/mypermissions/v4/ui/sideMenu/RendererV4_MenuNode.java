/*
 * Renders a MenuNode as a side-menu row with a background color, a title and an optional tinted
 * icon, all read from the bound item on each render.
 */
package com.renlatec.old.mypermissions.v4.ui.sideMenu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.utils.Log;
import com.renlatec.old.mypermissions.ui.menu.MenuNode;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;

public class RendererV4_MenuNode extends GenericRecylerAdapter.ItemRenderer<MenuNode>
{
    ImageView imageView;
    TextView textView;
    View itemView;

    public RendererV4_MenuNode()
    {
        super(R.layout.v4_sm_renderer__side_menu_item);
    }

    @Override
    protected void extractViews(View itemView)
    {
        this.itemView = itemView;
        this.textView = (TextView) itemView.findViewById(R.id.title);
        this.imageView = (ImageView) itemView.findViewById(R.id.icon);
    }

    @Override
    protected void render(MenuNode node)
    {
        // Any exception while building the log message is swallowed, so logging alone cannot stop
        // the row from rendering.
        try
        {
            Log.w("MenuNode", "Menu Node:" + getItem().getTitle().resolveString());
        }
        catch (Exception ignored) { }

        itemView.setBackgroundColor(getResources().getColor(node.getBackground()));
        // Text takes the tint color only when the background is not transparent and a tint id is
        // set; for example, a transparent background always gives white text.
        if(android.R.color.transparent != node.getBackground() && node.getIconTintColorId() != 0)
            textView.setTextColor(getColor(node.getIconTintColorId()));
        else
            textView.setTextColor(getColor(android.R.color.white));

        textView.setText(getItem().getTitle().resolveString());

        // An icon id of -1 hides the icon with GONE, so it takes no space.
        if(getItem().getIcon() != -1)
        {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(getItem().getIcon());
        }
        else
            imageView.setVisibility(View.GONE);

        // A tint id of -1 means the icon keeps its own colors.
        if(node.getIconTintColorId() != -1)
            imageView.setColorFilter(getColor(node.getIconTintColorId()));
    }
}
