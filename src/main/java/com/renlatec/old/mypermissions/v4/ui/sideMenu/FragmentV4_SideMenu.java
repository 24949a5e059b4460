/*
 * Side-menu variant that adds no entries of its own and overrides clicks for two of them. My
 * account opens partner settings only for partners. Support always opens partner support. Every
 * other entry, and My account for non-partners, goes to FragmentV4_BaseSideMenu's handler.
 */
package com.renlatec.old.mypermissions.v4.ui.sideMenu;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.managers.partner.PartnerManager;
import com.renlatec.old.mypermissions.ui.menu.BaseMenuNode;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;
import com.renlatec.old.mypermissions.v4.ui.partner.FragmentV4_PartnerSettings;
import com.renlatec.old.mypermissions.v4.ui.partner.FragmentV4_PartnerSupport;

import java.util.List;

/**
 * Side menu that handles the My account and Support entries itself and passes every
 * other entry to the base class.
 */
public class FragmentV4_SideMenu extends FragmentV4_BaseSideMenu
{
    /**
     * Left empty, so nothing is added to the list passed in.
     */
    @Override
    protected void addToPopulateMenuItems(List<BaseMenuNode> menuItems)
    {

    }

    @Override
    public void onItemClicked(RecyclerView.Adapter<?> Adapter, View view, int clickedIndex)
    {
        GenericRecylerAdapter<?> adapter = (GenericRecylerAdapter<?>) Adapter;

        // Reads the node from the renderer bound at the clicked position, since this class keeps
        // no item list of its own.
        BaseMenuNode node = (BaseMenuNode) adapter.getRenderer(clickedIndex).getItem();

        switch (node.getId())
        {
            // my account
            case MENU_ITEM_NODE_MY_ACCOUNT:
                if(getManager(PartnerManager.class).isPartner())
                {
                    sendView("/v4/PM/MyAccount");
                    sendView("/v4/PM/Menu/MyAccount");

                    // Swaps partner settings into RootFrame after both analytics views are sent.
                    getActivityFragmentController().replaceFragment(FragmentV4_PartnerSettings.newInstance(), R.id.RootFrame, true, null);

                    // This break leaves the switch; the break after the else is reached only on
                    // the non-partner path.
                    break;
                }
                else
                    super.onItemClicked(Adapter, view, clickedIndex);
                break;
            // support
            case MENU_ITEM_NODE_Support:

                sendView("/v4/Hikari/Support");
                sendView("/v4/Hikari/Menu/Support");
                getActivityFragmentController().replaceFragment(FragmentV4_PartnerSupport.newInstance(), R.id.RootFrame, true, null);

                break;

            default:
                super.onItemClicked(Adapter, view, clickedIndex);
        }
    }
}
