/*
 * Holds the integer ids for side menu and debug menu nodes; FragmentV4_BaseSideMenu implements
 * this interface so it can use them without qualification as switch case labels. Every value here
 * is distinct, which the switch needs, because duplicate case labels do not compile. Ordering and
 * grouping carry no meaning in the shown code; only equality of an id matters.
 */
package com.renlatec.old.mypermissions.v4.ui.sideMenu;

public interface ConstantsV4_MenuItems {

    // Side menu items
    int MENU_ITEM_UPGRADE = 150;
    /**
     * These ids are passed to MenuNode constructors and matched against getId in the side menu's
     * click switch.
     */
    int MENU_ITEM_NODE_PROTECT = 120;
    int MENU_ITEM_NODE_CLEAN = 130;
    int MENU_ITEM_NODE_BETA = 50;
    int MENU_ITEM_NODE_MY_ACCOUNT = 103;
    int MENU_ITEM_NODE_FamilyHub = 85;
    int MENU_ITEM_NODE_SEND_FEEDBACK = 80;
    int MENU_ITEM_NODE_RATE = 70;
    int MENU_ITEM_NODE_SHARE = 60;
    int MENU_ITEM_NODE_SETTINGS = 100;
    int MENU_ITEM_NODE_LanguageSelection = 101;
    int MENU_ITEM_NODE_HELP = 140;
    int MENU_ITEM_NODE_ABOUT = 110;
    int MENU_ITEM_NODE_HikariSerial = 102;
    int MENU_ITEM_NODE_Support = 104;

    // Debug Menu
    int MenuGroup_Debug = 200;
    /**
     * The debug group id, MenuGroup_Debug, has its own case in the click switch, which opens its
     * child nodes in a dialog.
     */
    int MenuSection_Debug = 201;
    int MenuNode_Analyzer = 205;
    int MenuNode_Apks = 206;
    int MenuNode_ShowScanAnim = 207;
    int MenuNode_ShowScanAnimDvivo = 208;
    int MenuNode_AppSettings = 210;
    int MenuNode_DebugIncomingGCM = 220;
    int MenuNode_TransmitData = 230;
    int MenuNode_TransmitDataByEmail = 231;
    int MenuNode_SendLinkData = 232;
    int MenuNode_DebugPortRouting = 261;
    int MenuNode_ChangeEnvironment = 260;
    int MenuNode_BranchTestMode = 262;
    int MenuNode_DebugReplaceInUrl1 = 263;
    int MenuNode_DebugReplaceInUrl2 = 264;
    int MenuNode_DebugReplaceInUrl3 = 265;
    int MenuNode_TestQueries = 270;
    int MenuNode_TestTaskEnded = 275;
    int MenuNode_ShowPossibleDialogs = 280;
    int MenuNode_ShowNotifications = 290;
    int MenuNode_ScanAllServices = 291;
    int MenuNode_CancelDebug = 295;
    int MenuNode_DeleteAllAccounts = 292;
    int MenuNode_BombLogcat = 303;
    int MenuNode_LogoutFacebook = 302;
    int MenuNode_Toasts = 301;
    int MenuNode_Reset = 300;
    int MenuNode_DropTables = 250;
    int MenuNode_DropAllTables = 251;
    int MenuNode_IAmPaidUser = 401;
    int MenuNode_ClearPartner = 402;
    int MenuNode_ShowDebugToasts = 403;
    int MenuNode_CheckIfPaidUser = 404;
    int MenuNode_ConsumeActiveSubscription = 405;
}
