/*
 * Holds the string keys used to put values into, and read them from, intents and bundles passed
 * between screens and dialogs. As interface fields they are implicitly public static final. Sender
 * and receiver must use the same key for a value to arrive.
 */
package com.renlatec.old.mypermissions.consts;

/**
 * The intent keys used to do async stuff or simply pass params from a page to another.
 */
public interface IntentKeys {

    //payload
    String KEY_DialogDataBundle = "KEY_DialogDataBundle";
    String KEY_RendererType = "KEY_RendererType";
    String Key_RenderState = "Key_RenderState";
    String Key_PermissionsCategoryType = "Key_PermissionsCategoryType";
    String Key_OpenNewPermissions = "Key_OpenNewPermissions";
    /**
     * The stored key is "Key_ShowBack", not the constant's name, so searching for the constant's
     * name will not find this key in saved data or logs.
     */
    String Key_ShowBackButton = "Key_ShowBack";
    String Key_Container = "Key_Container";
    String Key_HandlerType = "Key_HandlerType";
    String Key_NotificationId = "Key_NotificationId";
    String Key_AppDBId = "Key_AppDBId";
    String Key_AppsDBIds = "Key_AppsDBIds";
    String Key_RiskAppDbId = "Key_RiskAppDbId";
    String Key_RiskLevel = "Key_RiskLevel";
    String Key_Price = "Key_Price";
    String Key_ShowSubscribeButton = "Key_ShowSubscribeButton";
    /**
     * Likewise, this one is stored as "Key_ShowSkip".
     */
    String Key_ShowSkipButton = "Key_ShowSkip";
    String Key_NotificationType = "Key_NotificationType";
    String Key_NotificationAction = "Key_NotificationAction";
    String Key_ServiceType = "Key_ServiceType";
    String Key_LoginExpiredAccountDbId = "Key_LoginExpiredAccountDbId";
    String Key_UserActionsExplained_Trusted = "Key_UserActionsExplained_Trusted";
    String Key_UserActionsExplained_Uninstall = "Key_UserActionsExplained_Uninstall";
    String Key_BackgroundColor = "Key_BackgroundColor";
    String Key_TermsStringResId = "Key_TermsStringResId";
    String Key_TermsActionResId = "Key_TermsActionResId";
    String Key_UserId = "Key_UserId";
    String Key_LabelId = "Key_LabelId";

    String Key_ShowCrowdSourceToggle = "Key_ShowCrowdSourceToggle";
    String Key_CanOpenAppDetails = "Key_CanOpenAppDetails";

    String Key_AnalyticsOrigin = "Key_AnalyticsOrigin";

    // Dialog data
    String Key_GeneralDialog_Type = "Key_GeneralDialog_Type";
    /**
     * Each value here equals its constant's name, which keeps the keys distinct; a new key that
     * repeats an existing value would overwrite the other entry in the same bundle.
     */
    String Key_GeneralDialog_Title = "Key_GeneralDialog_Title";
    String Key_GeneralDialog_Body = "Key_GeneralDialog_Body";
    String Key_GeneralDialog_BodyId = "Key_GeneralDialog_BodyId";
    String Key_GeneralDialog_BodyIsHtml = "Key_GeneralDialog_BodyIsHtml";
    String Key_GeneralDialog_ButtonsSize = "Key_GeneralDialog_ButtonsSize";
    String Key_GeneralDialog_OkButtonLabel = "Key_GeneralDialog_OkButtonLabel";
    String Key_GeneralDialog_OkButtonColor = "Key_GeneralDialog_OkButtonColor";
    String Key_GeneralDialog_CancelButtonLabel= "Key_GeneralDialog_CancelButtonLabel";
    String Key_GeneralDialog_DevButtonLabel = "Key_GeneralDialog_DevButtonLabel";
    String Key_GeneralDialog_Cancellable = "Key_GeneralDialog_Cancellable";

    String Key_Screen = "Key_Screen";
}
