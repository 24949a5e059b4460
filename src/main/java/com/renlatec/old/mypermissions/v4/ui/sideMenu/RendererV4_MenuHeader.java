/*
 * Renders a MenuHeader row that holds a title and a nested RecyclerView: render shows the item's
 * title and attaches whichever adapter was last stored through setAdapter.
 */
package com.renlatec.old.mypermissions.v4.ui.sideMenu;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.ui.menu.MenuHeader;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;

public class RendererV4_MenuHeader extends GenericRecylerAdapter.ItemRenderer<MenuHeader>
{
    TextView name, title;
    RecyclerView recyclerView;
    GenericRecylerAdapter<?> adapter;

    protected RendererV4_MenuHeader()
    {
        super(R.layout.v4_sm_renderer__side_menu_header);
    }

    public GenericRecylerAdapter<?> getAdapter()
    {
        return adapter;
    }

    /**
     * Only stores the adapter; it reaches the nested list on the next render, so set it before the
     * row is bound.
     */
    public void setAdapter(GenericRecylerAdapter<?> adapter)
    {
        this.adapter = adapter;
    }

    @Override
    protected void render(MenuHeader previous)
    {
        title.setText(getItem().getTitle());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void extractViews(View itemView)
    {
    }
}
