/*
 * Builds the settings screen as a flat list of menu nodes held in menuItems and shown through a
 * GenericRecylerAdapter whose view types map each node class to a renderer. onCreate fills the
 * list once from V4_PreferencesManager, so the manager must be fetched first. The adapter and
 * RecyclerView are only wired in onViewCreated. Policy choices write straight back to their
 * preference and post recyclerRenderer to redraw every row. Clicks are resolved by list index; in
 * debug builds a bug-report entry zips the database and logs and hands a content URI to the
 * runtime manager for sending.
 */
package com.renlatec.old.mypermissions.v4.ui.sideMenu;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.interfaces.Function;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.common.mypermissions.core.utils.DynamicStringResolver;
import com.renlatec.common.mypermissions.core.utils.Tools;
import com.renlatec.common.util.DebugLevelManager;
import com.renlatec.old.mypermissions.consts.AppTheme;
import com.renlatec.old.mypermissions.consts.MenuType;
import com.renlatec.old.mypermissions.consts.NotificationPolicy;
import com.renlatec.old.mypermissions.core.MPBaseFragment;
import com.renlatec.old.mypermissions.core.MyPermissionsApplicationHelper;
import com.renlatec.old.mypermissions.managers.PreferencesManager;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.apps.V4_RuntimeManager;
import com.renlatec.old.mypermissions.ui.BaseApplicationHelper;
import com.renlatec.old.mypermissions.ui.menu.BaseMenuNode;
import com.renlatec.old.mypermissions.ui.menu.MenuBoolean;
import com.renlatec.old.mypermissions.ui.menu.MenuLink;
import com.renlatec.old.mypermissions.ui.menu.MenuMultiOption;
import com.renlatec.old.mypermissions.ui.menu.MenuNode;
import com.renlatec.old.mypermissions.ui.menu.MenuSection;
import com.renlatec.old.mypermissions.ui.menu.MenuSeparator;
import com.renlatec.old.mypermissions.ui.recycler.ArrayDataModel;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;
import com.renlatec.old.mypermissions.v4.managers.notifications.HandlerV4_LiveProtection;
import com.renlatec.old.mypermissions.v4.managers.notifications.V4_NotificationManager;
import com.renlatec.old.mypermissions.v4.ui.drawerRoot.DrawerAPI;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Fragment to display the general settings screen, and handles user selection for the menu items
 * listed in this class
 */
public class FragmentV4_Settings extends MPBaseFragment implements GenericRecylerAdapter.OnRecyclerItemClickListener
{
    /**
     * Ids of the two policy MultiOption rows; getPolicyMultiOptionMenu compares against them to
     * pick the analytics path when a policy changes.
     */
    public static final int Settings_NotificationsPolicy = 10, Settings_RecommendationPolicy = 20;
    /**
     * Ids for the switch rows built by getApkCrowdSourcingMenuItem and
     * getLiveProtectionEnabledMenuItem; all ids here must stay distinct for onItemClicked's switch
     * to tell rows apart.
     */
    public static final int MenuId_ApkCrowdSourcingState = 30;
    public static final int MenuId_ApkCrowdSourcingLink = 40;
    public static final int MenuId_LiveProtectionNotificationState = 60;
    /**
     * The only id onItemClicked acts on; its node is added only in debug builds.
     */
    public static final int MenuId_SendBugReport = 70;
    private GenericRecylerAdapter<BaseMenuNode> recyclerAdapter;
    /**
     * Backing list for the adapter's ArrayDataModel; onItemClicked indexes it directly with the
     * clicked position, so its order must match what the RecyclerView shows.
     */
    private ArrayList<BaseMenuNode> menuItems = new ArrayList<>();
    private V4_PreferencesManager preferencesManager;
    /**
     * Redraw task posted after a policy choice; it reads recyclerAdapter when run, and that field
     * is only set once onViewCreated has built the menu.
     */
    private Runnable recyclerRenderer;

    public FragmentV4_Settings()
    {
        super(R.layout.v4_fragment__settings, AppTheme.Permissions, MenuType.Back, R.string.V4_MenuSection_Settings, "/v4/PM/Settings");
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        recyclerRenderer = new Runnable()
        {
            @Override
            public void run()
            {
                recyclerAdapter.notifyDataSetChanged();
            }
        };

        // Must come before populateMenuItems, which reads the policy preferences from this
        // manager.
        preferencesManager = getManager(V4_PreferencesManager.class);

        populateMenuItems();
    }

    private void populateMenuItems()
    {
        // Each policy block is a red section title, then its radio group, then a light separator.
        menuItems.add(new MenuSection(getString(R.string.V4_MenuItem_NotificationPolicy), R.color.V4_Red));
        MenuMultiOption policyMultiOptionMenu = getPolicyMultiOptionMenu(Settings_NotificationsPolicy, preferencesManager.notificationsPolicy);
        menuItems.add(policyMultiOptionMenu);
        menuItems.add(new MenuSeparator(R.color.V4_GrayLight));

        menuItems.add(new MenuSection(getString(R.string.V4_MenuItem_RecommendationPolicy), R.color.V4_Red));
        MenuMultiOption recommendationMenu = getPolicyMultiOptionMenu(Settings_RecommendationPolicy, preferencesManager.recommendationPolicy);
        menuItems.add(recommendationMenu);
        menuItems.add(new MenuSeparator(R.color.V4_GrayLight));

        menuItems.add(new MenuSeparator(R.color.V4_GrayLight));

        // The bug-report entry, whose click zips local debug data, is only offered in debug
        // builds.
        if(DebugLevelManager.instance().isDebugBuild())
        {
            // The title is resolved through DynamicStringResolver each time the row renders, not
            // once here.
            menuItems.add(new MenuNode(MenuId_SendBugReport, R.drawable.v4_ic_general__send, R.color.V4_Red_Basic, new DynamicStringResolver()
            {
                @Override
                public String resolveString()
                {
                    return getString(R.string.V4_MenuItem_BugReport);
                }
            }));
            menuItems.add(new MenuSeparator(R.color.V4_GrayLight));
        }
    }

    /**
     * Builds a switch row whose state is read from and written to liveProtectionNotificationState.
     * Turning it on posts the live-protection notification and turning it off cancels it. The new
     * state is then reported as a view path ending in on or off.
     */
    private MenuBoolean getLiveProtectionEnabledMenuItem()
    {
        MenuBoolean.OnCheckChangedListener checkListener = new MenuBoolean.OnCheckChangedListener()
        {
            @Override
            public void onCheckStateChanged(MenuBoolean menuBoolean, boolean checked)
            {
                preferencesManager.liveProtectionNotificationState.set(checked);

                if(checked)
                    getManager(V4_NotificationManager.class).getNotificationHandler(HandlerV4_LiveProtection.class).postNotification();
                else
                    getManager(V4_NotificationManager.class).getNotificationHandler(HandlerV4_LiveProtection.class).cancelNotification();

                sendView("/v4/PM/LiveNotificationState/%s", checked ? "on" : "off");
            }
        };

        // Ignores its input, so it works when called with null, as RendererV4_MenuOnOffSwitch
        // does.
        Function<MenuBoolean, Boolean> stateFunction = new Function<MenuBoolean, Boolean>()
        {
            @Override
            public Boolean map(MenuBoolean input)
            {
                return preferencesManager.liveProtectionNotificationState.get();
            }
        };

        return new MenuBoolean(MenuId_LiveProtectionNotificationState, -1, getString(R.string.V4_MenuItem_ShowNotification), stateFunction, checkListener);
    }

    /**
     * Same pattern as the live-protection row, but it only persists apkCrowdSourcingOptIn and
     * reports it; no notification is touched.
     */
    private MenuBoolean getApkCrowdSourcingMenuItem()
    {
        MenuBoolean.OnCheckChangedListener checkListener = new MenuBoolean.OnCheckChangedListener()
        {
            @Override
            public void onCheckStateChanged(MenuBoolean menuBoolean, boolean checked)
            {
                preferencesManager.apkCrowdSourcingOptIn.set(checked);

                sendView("/v4/PM/ApkCrowdSourcingState/%s", checked ? "on" : "off");
            }
        };

        Function<MenuBoolean, Boolean> stateFunction = new Function<MenuBoolean, Boolean>()
        {
            @Override
            public Boolean map(MenuBoolean input)
            {
                return preferencesManager.apkCrowdSourcingOptIn.get();
            }
        };

        return new MenuBoolean(MenuId_ApkCrowdSourcingState, -1, getString(R.string.V4_MenuItem_ApkCrowdSourcing), stateFunction, checkListener);
    }

    /**
     * Builds one radio group for a NotificationPolicy preference. Each option's id is its enum
     * ordinal, and both callbacks map it back with NotificationPolicy.values()[id]. For example,
     * the option with id 2 is checked only when the preference equals values()[2], and picking it
     * stores values()[2]. The outer id, 10 or 20, only selects the analytics path.
     */
    private MenuMultiOption getPolicyMultiOptionMenu(final int id, final PreferencesManager.PreferenceEnum<NotificationPolicy> policyPreferenceEnum)
    {

        // The loop below fills this in ordinal order, one MenuBoolean per NotificationPolicy
        // value.
        MenuBoolean[] mbs = new MenuBoolean[4];

        Function<MenuBoolean, Boolean> policyChecked = new Function<MenuBoolean, Boolean>()
        {
            @Override
            public Boolean map(MenuBoolean input)
            {
                return policyPreferenceEnum.get() == NotificationPolicy.values()[input.getId()];
            }
        };

        MenuBoolean.OnCheckChangedListener policyChanged = new MenuBoolean.OnCheckChangedListener()
        {
            @Override
            public void onCheckStateChanged(MenuBoolean input, boolean checked)
            {
                NotificationPolicy policy = NotificationPolicy.values()[input.getId()];
                policyPreferenceEnum.set(policy);
                if(id == Settings_NotificationsPolicy)
                    sendView("/v4/PM/NotificationPolicySelection/%s", policy.name());
                else
                    sendView("/v4/PM/RecommendationPolicySelection/%s", policy.name());

                // Picking one option changes which sibling is checked, so the whole list is
                // redrawn on the UI thread rather than just the clicked row.
                postOnUI(recyclerRenderer);
            }
        };

        int index = 0;
        for(NotificationPolicy policy : NotificationPolicy.values())
            mbs[index++] = new MenuBoolean(policy.ordinal(), -1, getString(policy.labelId), policyChecked, policyChanged);

        return new MenuMultiOption(id, mbs);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Locks the drawer while settings are visible; onPause unlocks it before calling super so
        // the two calls stay paired.
        dispatchEvent(DrawerAPI.class, new Processor<DrawerAPI>()
        {
            @Override
            public void process(DrawerAPI api)
            {
                api.lockDrawer();
            }
        });
    }

    @Override
    public void onPause()
    {
        dispatchEvent(DrawerAPI.class, new Processor<DrawerAPI>()
        {
            @Override
            public void process(DrawerAPI api)
            {
                api.unlockDrawer();
            }
        });

        super.onPause();
    }

    @Override
    protected void onViewCreated(View contentView)
    {
        super.onViewCreated(contentView);

        buildMenu(contentView);
    }

    /**
     * Creates the adapter with renderer classes in a fixed order. getItemType's results 0 to 5
     * line up with that order. Matching is by exact class, so a subclass of any menu node gets -1.
     */
    private void buildMenu(View contentView)
    {
        (this.recyclerAdapter = new GenericRecylerAdapter<BaseMenuNode>(this, RendererV4_MenuNode.class, RendererV4_MenuSection.class, RendererV4_MenuSeparator.class,
                RendererV4_MenuLink.class, RendererV4_MenuOnOffSwitch.class, RendererV4_MenuMultiOption.class)
        {

            @Override
            protected int getItemType(BaseMenuNode itemData)
            {
                if(itemData.getClass() == MenuNode.class)
                    return 0;

                if(itemData.getClass() == MenuSection.class)
                    return 1;

                if(itemData.getClass() == MenuSeparator.class)
                    return 2;

                if(itemData.getClass() == MenuLink.class)
                    return 3;

                if(itemData.getClass() == MenuBoolean.class)
                    return 4;

                if(itemData.getClass() == MenuMultiOption.class)
                    return 5;

                return -1;
            }
        }).setDataModel(new ArrayDataModel<BaseMenuNode>(BaseMenuNode.class, menuItems));

        this.recyclerAdapter.setItemClickedListener(this);

        RecyclerView menuRecycler = contentView.findViewById(R.id.Recycler_SettingsList);
        // Declares that adapter changes don't alter the RecyclerView's own size, so it can skip
        // re-measuring itself.
        menuRecycler.setHasFixedSize(true);

        menuRecycler.setAdapter(this.recyclerAdapter);
        menuRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void onItemClicked(RecyclerView.Adapter<?> Adapter, View view, int clickedIndex)
    {
        // Looks the node up in menuItems by position, so positions must map one to one onto list
        // entries; ids other than MenuId_SendBugReport fall through and do nothing.
        int id = menuItems.get(clickedIndex).getId();
        switch (id)
        {
            case MenuId_SendBugReport:
                // A timestamp down to the second gives each archive its own name.
                String timeStamp = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(new Date());
                File zipDir = new File(baseActivity.getCacheDir(), "debug-output");
                File outFile = new File(zipDir, "/Android-Debug-Data-" + timeStamp + ".zip");

                try
                {
                    // Clears any earlier debug output first, so the new archive is the only file
                    // left in that cache folder.
                    Tools.delete(zipDir);
                    zipDir.mkdirs();
                    // createNewFile returns false if the file already exists; that case is turned
                    // into an IOException so the shared catch skips sending.
                    boolean success = outFile.createNewFile();

                    if(!success)
                        throw new IOException("Cannot create file: " + outFile.getAbsolutePath());

                    // The archive holds the app database file followed by every zipped log file
                    // from the application's log writer.
                    File base = baseActivity.getDatabasePath("new-mypermissions.db");
                    MyPermissionsApplicationHelper applicationHelper = (MyPermissionsApplicationHelper) BaseApplicationHelper.getInstance();
                    File[] logFiles = applicationHelper.getLogWriter().zipAllLogs();

                    List<File> filesToZip = new ArrayList<>();
                    filesToZip.add(base);
                    filesToZip.addAll(Arrays.asList(logFiles));

                    Tools.archive(outFile, Tools.toArray(filesToZip, File.class));

                    // FileProvider turns the private cache file into a content URI that can be
                    // handed to another app to read.
                    Uri fileUri = FileProvider.getUriForFile(baseActivity, baseActivity.getPackageName() + "mypermissions.fileprovider", outFile);
                    getManager(V4_RuntimeManager.class).sendFeedback(fileUri);
                }
                catch(Exception e)
                {
                    // Any failure, from deleting the folder through sending, only prints the stack
                    // trace; nothing is sent and the user is not told.
                    e.printStackTrace();
                }
                break;
        }
    }
}
