/*
 * Lists the debug-selectable V4 dialogs, each pairing a label string with a colour theme. It also
 * defines the themes as triples of title colour and button selector resource IDs. get maps an
 * ordinal back to its constant, so reordering the constants changes which dialog a given ordinal
 * means.
 */
package com.renlatec.old.mypermissions.v4.dialog;

import com.mypermissions.core.R;

public enum V4_Dialogs
{
    Dialog_GeneralError(R.string.V4_DebugDialogName_GeneralError, V4_DialogTheme.Warning),
    Dialog_PrivacyRiskFactor(R.string.V4_DebugDialogName_PrivacyRiskFactor, V4_DialogTheme.Info),
    Dialog_ToolbarExplained(R.string.V4_DebugDialogName_TrustUninstallFlagInfo, V4_DialogTheme.Info),
    Dialog_Share(R.string.V4_DebugDialogName_Share, V4_DialogTheme.None),
    Dialog_Realtime(R.string.V4_DebugDialogName_YahooJapan, V4_DialogTheme.Info),
    Dialog_Rate(R.string.V4_DebugDialogName_Rate, V4_DialogTheme.Info),
    // app revoke
    Dialog_UninstallSingleApp(R.string.V4_DebugDialogName_RevokeOneApp, V4_DialogTheme.Info),
    Dialog_UninstallSingleNotAndroidApp(R.string.V4_DebugDialogName_RevokeOneAppNotAndroid, V4_DialogTheme.Info),
    Dialog_UninstallMultipleApp(R.string.V4_DebugDialogName_RevokeMultipleApps, V4_DialogTheme.Info),
    // app list
    Dialog_AppListExplained(R.string.V4_DebugDialogName_AppListExplained, V4_DialogTheme.None),
    Dialog_NaranyaCancelSubscription(R.string.V4_DebugDialogName_NaranyaCancelSubscription, V4_DialogTheme.Warning),
    Dialog_NoBrowableActivities(R.string.V4_DebugDialogName_NoBrowsableActivities, V4_DialogTheme.Warning);

    // color theme of the dialog
    public V4_DialogTheme theme = V4_DialogTheme.None;

    // Title of the dialog, used to differentiate these dialogs in the debug info
    public final int labelId;

    /**
     * The theme field starts as None through its initializer and is overwritten here. It is not
     * final, so it can be reassigned later, which affects every user of that constant.
     */
    V4_Dialogs(int labelId, V4_DialogTheme theme)
    {
        this.labelId = labelId;
        this.theme = theme;
    }

    /**
     * Ordinals run from 0 to 11: get(0) is Dialog_GeneralError and get(11) is
     * Dialog_NoBrowableActivities. Any value outside that range throws
     * ArrayIndexOutOfBoundsException.
     */
    public static V4_Dialogs get(int ordinal)
    {
        return V4_Dialogs.values()[ordinal];
    }

    /**
     * This enum stores different color themes for V4 dialog.
     */
    public enum V4_DialogTheme
    {
        /**
         * No resource is set here: all three IDs are 0, which Android never assigns as a valid
         * resource ID.
         */
        None(0, 0, 0),
        Error(R.color.red, R.drawable.v4_selector_red_btn, R.drawable.v4_selector_red_btn),
        Warning(R.color.red, R.drawable.v4_selector_red_btn, R.drawable.v4_selector_black_btn),
        Info(R.color.V4_Red, R.drawable.v4_selector_green_btn, R.drawable.v4_selector_green_btn),
        Normal(R.color.V4_Red, R.drawable.v4_selector_green_btn, R.drawable.v4_selector_black_btn);

        int titleColor; // color of the title
        int rightButtonColorSelector; // color selector of the right button
        int leftButtonColorSelector; // color selector of the left button

        V4_DialogTheme(int titleColor, int rightBtn, int leftBtn)
        {
            this.titleColor = titleColor;
            this.rightButtonColorSelector = rightBtn;
            this.leftButtonColorSelector = leftBtn;
        }
    }
}
