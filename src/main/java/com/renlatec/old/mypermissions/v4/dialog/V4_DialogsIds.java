/*
 * Names the dialog kinds by position. Code such as DialogRendererV4_UserActionsExplained passes
 * ordinal() as a dialog id, so inserting or reordering constants shifts those ids.
 */
package com.renlatec.old.mypermissions.v4.dialog;

public enum V4_DialogsIds
{
    ServerUnreachable,
    ServerError,
    ScriptRegexBug,
    PrivacyRiskFactor,
    UserActionsExplained,
    LanguageSelection,

    NotificationPolicy,
    Scanning,
    RealtimeInfo,
    Rate,
    RiskFactorConceptExplained,
    RiskLevelInfo,

    // Partner dialogs
    HikariLogoutDevice,
    HikariLoginErrorDialog,
    HikariLogoutErrorDialog,
    NaranyaCancelDialog,
    NaranyaAccountCancelledDialog,

    NoActivitiesDialog,
    PartnerLogoutDevice,
    PartnerLoginErrorDialog
}
