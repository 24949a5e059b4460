/*
 * Builds and shows the app's side menu as a RecyclerView of menu nodes, hosts the accounts grid
 * child fragment, and handles node clicks. onCreate fills the node list, and the view setup wraps
 * it in a multi-type adapter. A click is dispatched by node id to a fragment replacement, a dialog
 * or an action, and then the drawer is closed through a DrawerAPI event. Data load, partner status
 * and reload callbacks all repopulate the list and build a fresh adapter. Subclasses append nodes
 * through addToPopulateMenuItems.
 */
package com.renlatec.old.mypermissions.v4.ui.sideMenu;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.old.mypermissions.consts.ApplicationType;
import com.renlatec.old.mypermissions.managers.DataLoader;
import com.renlatec.old.mypermissions.managers.FeedbackManager;
import com.renlatec.old.mypermissions.managers.apps.V4_RuntimeManager;
import com.renlatec.old.mypermissions.managers.partner.PartnerManager;
import com.renlatec.old.mypermissions.managers.partner.interfaces.Partner;
import com.renlatec.old.mypermissions.managers.partner.interfaces.PartnerStatusListener;
import com.renlatec.old.mypermissions.ui.BaseDialogFragment;
import com.renlatec.old.mypermissions.ui.BaseFragment;
import com.renlatec.old.mypermissions.ui.menu.BaseMenuNode;
import com.renlatec.old.mypermissions.ui.menu.MenuGroup;
import com.renlatec.old.mypermissions.ui.menu.MenuNode;
import com.renlatec.old.mypermissions.ui.menu.MenuSection;
import com.renlatec.old.mypermissions.ui.menu.MenuSeparator;
import com.renlatec.old.mypermissions.ui.recycler.ArrayDataModel;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;
import com.renlatec.old.mypermissions.v4.dialog.DialogRendererV4_LanguageSelection;
import com.renlatec.old.mypermissions.v4.dialog.DialogRendererV4_Rate;
import com.renlatec.old.mypermissions.v4.ui.FragmentV4_FamilyHubBait;
import com.renlatec.old.mypermissions.v4.ui.accountGrid.FragmentV4_AccountsGrid;
import com.renlatec.old.mypermissions.v4.ui.drawerRoot.DrawerAPI;
import com.renlatec.old.mypermissions.v4.ui.listApps.FragmentV4_AppsList;
import com.renlatec.old.mypermissions.v4.ui.myaccount.FragmentV4_MyAccount;
import com.renlatec.old.mypermissions.v4.ui.servicePicker.FragmentV4_ServicePicker;
import com.renlatec.old.mypermissions.v4.ui.servicesFilter.FragmentV4_ServiceFilter;
import com.renlatec.old.mypermissions.v4.ui.webView.FragmentV4_WebView;
import com.renlatec.old.mypermissions.v4.ui.webView.WebPages;

import java.util.ArrayList;
import java.util.List;

/**
 * An implementation of the Side Menu for MyPermissions.
 * Subclasses can add menu items through {@link #addToPopulateMenuItems(List)}.
 */
public class FragmentV4_BaseSideMenu extends BaseFragment implements
        GenericRecylerAdapter.OnRecyclerItemClickListener,
        ConstantsV4_MenuItems,
        FragmentV4_ServiceFilter.OnFilterChangesListener,
        DataLoader.OnDataLoadedListener,
        OnReloadMenuListener,
        PartnerStatusListener {

    //////////// Data Members //////////////
    private ArrayList<BaseMenuNode> menuItems = new ArrayList<>();
    /**
     * Replaced with a new instance on every reloadMenu.
     */
    private GenericRecylerAdapter<BaseMenuNode> menuItemsAdapter;
    /**
     * Created in onViewCreated and attached in onActivityCreated, so it relies on onViewCreated
     * having run first.
     */
    private FragmentV4_AccountsGrid accountsGrid;

    //////////// Instance Protocols ///////////

    public FragmentV4_BaseSideMenu() {
        // Passes null where FragmentV4_ServiceFilter passes a path string.
        super(R.layout.v4_fragment__side_menu, null);
    }

    // <editor-fold desc="Instance Protocols">
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Populated here so the list is ready before onViewCreated builds the adapter over it.
        populateMenuItems();
    }

    /**
     * Called at the end of every populateMenuItems run with the live list, so subclass nodes come
     * after About and are added again on each reload.
     */
    protected void addToPopulateMenuItems(List<BaseMenuNode> menuItems){}

    private void populateMenuItems() {

        // Clears first because this runs again on every reload; without it, nodes would pile up as
        // duplicates.
        menuItems.clear();
        menuItems.add(new MenuNode(MENU_ITEM_NODE_PROTECT, R.drawable.v4_ic_menu__shield_user,
                                    R.color.V4_Gray, getString(R.string.V4_MenuItem_Protect)));
        menuItems.add(new MenuSeparator(R.color.V4_GrayLight));
        menuItems.add(new MenuNode(MENU_ITEM_NODE_CLEAN, R.drawable.v4_ic_menu__applist,
                                    R.color.V4_Gray, getString(R.string.V4_MenuItem_PrivacyStatus)));
        menuItems.add(new MenuSeparator(R.color.V4_GrayLight));

        boolean isCurrentPartner = getManager(PartnerManager.class).isCurrentPartner();

        // Partners and the HikariJapan application type get My Account in this slot; everyone else
        // gets Upgrade.
        if(isCurrentPartner || ApplicationType.getType() == ApplicationType.HikariJapan){
            menuItems.add(new MenuNode(MENU_ITEM_NODE_MY_ACCOUNT, R.drawable.ic_menu_myaccount,
                    R.color.V4_Gray, getString(R.string.V4_MenuItem_MyAccount)));
        }
        else {
            menuItems.add(new MenuNode(MENU_ITEM_UPGRADE, R.drawable.ic_menu_upgrade,
                    R.color.V4_Gray, getString(R.string.V4_MenuItem_Upgrade)));
        }

        menuItems.add(new MenuSeparator(R.color.V4_GrayLight));
        menuItems.add(new MenuNode(MENU_ITEM_NODE_HELP, R.drawable.v4_ic_menu__faq,
                R.color.V4_Gray, getString(R.string.V4_MenuItem_Help),
                android.R.color.transparent));
        menuItems.add(new MenuSeparator(R.color.V4_GrayLight));
        menuItems.add(new MenuNode(MENU_ITEM_NODE_SETTINGS, R.drawable.v4_ic_menu__settings,
                R.color.V4_Gray, getString(R.string.V4_MenuSection_Settings),
                android.R.color.transparent));
        menuItems.add(new MenuSeparator(R.color.V4_GrayLight));
        menuItems.add(new MenuNode(MENU_ITEM_NODE_ABOUT, R.drawable.v4_ic_menu__about,
                R.color.V4_Gray, getString(R.string.V4_MenuItem_About),
                android.R.color.transparent));

        // Runs after the base nodes, so a subclass can also inspect or reorder them in the same
        // list.
        addToPopulateMenuItems(menuItems);
    }

    @Override
    protected void onViewCreated(View rootView) {
        super.onViewCreated(rootView);

        buildMenu(rootView);

        // An empty listener consumes taps on the menu background so they do not reach views
        // beneath it.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Prevents accidental click on other fragments
            }
        });

        accountsGrid = new FragmentV4_AccountsGrid();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Uses the child fragment controller, so the grid lives inside this fragment's placeholder
        // and not in the activity's frames.
        getChildFragmentController().replaceFragment(accountsGrid, R.id.fragment_placeholder__account_list, false, null);
    }

    private void buildMenu(View rootView) {
        (menuItemsAdapter = new GenericRecylerAdapter<BaseMenuNode>(this,
                RendererV4_MenuNode.class,
                RendererV4_MenuSection.class,
                RendererV4_MenuGroup.class,
                RendererV4_MenuSeparator.class) {
            @Override
            protected int getItemType(BaseMenuNode baseMenuNode) {
                // Matches exact classes with getClass, so a subclass of any of these node types
                // falls through to the logged error and returns -1.
                if (baseMenuNode.getClass() == MenuNode.class) {
                    return 0;
                } else if (baseMenuNode.getClass() == MenuSection.class) {
                    return 1;
                } else if (baseMenuNode.getClass() == MenuGroup.class) {
                    return 2;
                } else if (baseMenuNode.getClass() == MenuSeparator.class) {
                    return 3;
                }

                logError("No Renderer for menu node type: " + baseMenuNode.getClass().getSimpleName());
                return -1;
            }
        }).setDataModel(new ArrayDataModel<BaseMenuNode>(BaseMenuNode.class, menuItems));

        menuItemsAdapter.setItemClickedListener(this);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.Recycler_MenuList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(menuItemsAdapter);
        // Vertical list; with setHasFixedSize, content changes do not resize the RecyclerView
        // itself.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    // </editor-fold>

    ////////// Callbacks //////////////

    // <editor-fold desc="Listeners, Callbacks">

    @Override
    public void onItemClicked(RecyclerView.Adapter<?> adapter, View view, int position) {
        // Reads the node from the adapter's renderer at that position, not from menuItems.
        BaseMenuNode item = (BaseMenuNode) menuItemsAdapter.getRenderer(position).item;

        // An id with no case here, such as a separator's, falls straight through to closeMenu.
        switch (item.getId()) {
            case MENU_ITEM_NODE_PROTECT:
                sendView("/v4/PM/Menu/Protect");
                getActivityFragmentController().replaceFragment(new FragmentV4_ServicePicker(), R.id.RootFrame, true, null);
                break;
            case MENU_ITEM_NODE_CLEAN:
                sendView("/v4/PM/Menu/Clean");
                // Resets the service filter to null, the same value the filter screen's "clear
                // filter" entry sets, before opening the apps list.
                getManager(V4_RuntimeManager.class).setFilterBy(null);

                getActivityFragmentController().replaceFragment(new FragmentV4_AppsList(null),
                        R.id.RootFrame,
                        true,
                        null);
                break;
            case MENU_ITEM_NODE_BETA:
                getManager(V4_RuntimeManager.class).openBetaLink(getActivity());
                sendView("/v4/PM/Menu/JoinBeta");

                break;
            case MENU_ITEM_NODE_SHARE:
                sendView("/v4/PM/Share/Menu");

                String shareDialogTitle = getString(R.string.V4_ShareDialog_Title);
                // The share URL string is filled into the Twitter message template.
                String twitterMessage = getString(R.string.V4_ShareBody_General_Twitter, getString(R.string.V4_Share_URL));
                String shareMessage = getString(R.string.V4_ShareBody_General_Regular);

                FeedbackManager.ShareBuilder shareBuilder = new FeedbackManager.ShareBuilder();
                shareBuilder.setChooserTitle(shareDialogTitle);
                shareBuilder.setEmailSubject(getString(R.string.V4_Share_Subject));
                shareBuilder.setTwitterShareMessage(twitterMessage);
                shareBuilder.setRegularShareMessage(twitterMessage);
                shareBuilder.setMimeType("text/plain");

                getManager(FeedbackManager.class).openShareMenu(shareBuilder);
                break;
            case MENU_ITEM_NODE_RATE:
                // Dialogs are placed in DialogFrame, while full screens replace RootFrame.
                getActivityFragmentController().replaceFragment(new BaseDialogFragment(DialogRendererV4_Rate.class), R.id.DialogFrame, true, null);

                break;
            case MENU_ITEM_NODE_SEND_FEEDBACK:
                getManager(V4_RuntimeManager.class).sendFeedback();
                break;
            case MENU_ITEM_NODE_FamilyHub:
                getActivityFragmentController().replaceFragment(new FragmentV4_FamilyHubBait(), R.id.RootFrame, true, null);
                break;
            case MENU_ITEM_NODE_SETTINGS:
                sendView("/v4/PM/Menu/Settings");
                getActivityFragmentController().replaceFragment(new FragmentV4_Settings(), R.id.RootFrame, true, null);
                break;

            case MENU_ITEM_NODE_LanguageSelection:
                getActivityFragmentController().replaceFragment(new BaseDialogFragment((DialogRendererV4_LanguageSelection.class)), R.id.DialogFrame, true, null);
                break;

            case MENU_ITEM_UPGRADE:
                sendView("/v4/PM/Menu/Upgrade");
                // Returns instead of breaking, so closeMenu is skipped and the drawer stays open.
                return;

            case MENU_ITEM_NODE_MY_ACCOUNT:
                sendView("/v4/PM/Menu/MyAccount");
                getActivityFragmentController().replaceFragment(FragmentV4_MyAccount.newInstance(), R.id.RootFrame, true, null);
                break;

            case MENU_ITEM_NODE_ABOUT:
                getActivityFragmentController().replaceFragment(FragmentV4_About.newInstance(), R.id.RootFrame, true, null);
                break;

            case MENU_ITEM_NODE_HELP:
                sendView("/v4/PM/Menu/Help");
                getActivityFragmentController().replaceFragment(new FragmentV4_WebView(WebPages.FAQ), R.id.RootFrame, true, null);
                break;

            case MenuGroup_Debug:
                // Opens the group's child nodes in a dialog; the drawer still closes after the
                // switch.
                showSubMenu((MenuGroup) item);
                break;

        }

        closeMenu();
    }

    public void closeMenu() {
        // Reaches whatever implements DrawerAPI through the event dispatcher, so this fragment
        // holds no reference to the drawer.
        dispatchEvent(DrawerAPI.class, new Processor<DrawerAPI>() {
            @Override
            public void process(DrawerAPI drawerAPI) {
                drawerAPI.closeDrawer();
            }
        });
    }

    private void showSubMenu(final MenuGroup menuGroup) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(menuGroup.getTitle().resolveString());

        ArrayAdapter<BaseMenuNode> subMenuAdapter = new ArrayAdapter<BaseMenuNode>(getActivity(),
                android.R.layout.select_dialog_singlechoice) {
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the renderer kept in the recycled view's tag; a new one is created only
                // when there is no view or no tag.
                RendererV4_MenuNode renderer = null;
                if (convertView != null) {
                    renderer = (RendererV4_MenuNode) convertView.getTag();
                }

                if (convertView == null || renderer == null) {
                    renderer = new RendererV4_MenuNode();
                    renderer._createView(parent, LayoutInflater.from(getActivity()));
                }

                renderer.setPosition(position);
                // Assumes every child of a group is a MenuNode, because the cast fails on any
                // other node type.
                renderer.setItem((MenuNode) getItem(position));
                renderer.render();
                return renderer.getRootView();
            }
        };

        // Adds the group's items in array order, so a dialog index points to the same element of
        // getItems().
        subMenuAdapter.addAll(menuGroup.getItems());

        builder.setAdapter(subMenuAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hands the chosen child to the group's own listener, not to onItemClicked, so
                // debug nodes never reach the main switch.
                menuGroup.getListener().onMenuNodeSelected(menuGroup.getItems()[which]);
            }
        });

        builder.show();
    }

    // </editor-fold>

    /////// interface FragmentV4_ServiceFilter.OnFilterChangesListener /////////

    @Override
    public void onFilterChanged() {
        closeMenu();
    }

    //////// interface DataLoader.OnDataLoadedListener /////////
    @Override
    public void onDataLoaded() {
        reloadMenu();
    }

    ///////// interface OnReloadMenuListener ///////////////////
    @Override
    public void reloadMenu() {
        // Rebuilds the list first, so the new adapter wraps the updated nodes.
        populateMenuItems();

        // Needs the view to exist; a reload before onViewCreated would pass a null root into
        // buildMenu.
        View rootView = getRootView();

        buildMenu(rootView);
    }

    ////////// interface PartnerStatusListener /////////////
    @Override
    public void onPartnerStatusChanged(Partner.PartnerStatus status) {
        // Partner status decides between the My Account and Upgrade nodes, so the menu is rebuilt.
        reloadMenu();
    }
}
