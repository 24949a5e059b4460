/*
 * Renders a MenuMultiOption as a vertical list of RendererV4_MenuRadio child rows built inside the
 * row's LinearLayout. Children are rebuilt only when a different item is bound. Re-rendering the
 * same item just redraws the existing children. That path lets a policy change in
 * FragmentV4_Settings refresh every radio's checked state.
 */
package com.renlatec.old.mypermissions.v4.ui.sideMenu;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.ui.menu.MenuBoolean;
import com.renlatec.old.mypermissions.ui.menu.MenuMultiOption;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;

public class RendererV4_MenuMultiOption extends GenericRecylerAdapter.ItemRenderer<MenuMultiOption>
{
    /**
     * The item whose radios currently fill listHolder; render compares by identity to decide
     * whether to rebuild.
     */
    private MenuMultiOption previousItem;
    private LinearLayout listHolder;

    public RendererV4_MenuMultiOption()
    {
        super(R.layout.v4_renderer__menu_multi_options);
    }

    @Override
    protected void extractViews(View itemView)
    {
        listHolder = (LinearLayout) itemView;
    }

    @Override
    protected void render(MenuMultiOption item)
    {
        if(item == previousItem)
        {
            // Relies on each child view's tag holding its ItemRenderer, and calls render() on it
            // to redraw its bound MenuBoolean.
            for(int i=0;i<listHolder.getChildCount();i++)
                ((GenericRecylerAdapter.ItemRenderer)listHolder.getChildAt(i).getTag()).render();
        }
        else
        {
            // For a different item, drop the old radios and build one per MenuBoolean. Each is
            // inflated into listHolder, added at full width, then bound and drawn.
            listHolder.removeAllViews();

            MenuBoolean[] items = item.getItems();

            for(MenuBoolean node : items)
            {
                RendererV4_MenuRadio renderer = new RendererV4_MenuRadio();
                renderer._createView(listHolder, LayoutInflater.from(listHolder.getContext()));

                View newView = renderer.getRootView();
                listHolder.addView(newView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                renderer.setItem(node);
                renderer.render();

            }

            previousItem = item;
        }
    }
}
