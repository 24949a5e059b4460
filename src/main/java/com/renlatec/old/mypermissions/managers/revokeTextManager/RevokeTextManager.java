package com.renlatec.old.mypermissions.managers.revokeTextManager;

import android.text.Spanned;

import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;

/**
 * Contract for every text a revoke flow shows: the list and details labels; the dialog title,
 * subtitle and button for its start, running and ended states; and the toast after a single app.
 * Implementations pick wording from the apps passed and the result counts.
 */
public interface RevokeTextManager
{
    String getAppsList_RevokeLabel(DB_App[] apps);
    String getAppDetails_RevokeLabel(DB_App[] apps);

    String getRevokeDialog_StartState_Title(DB_App[] apps);
    String getRevokeDialog_StartState_Subtitle(DB_App[] apps);
    String getRevokeDialog_StartState_ActionButton(DB_App[] apps);

    String getRevokeDialog_RunningState_Title(DB_App[] apps);

    String getRevokeDialog_EndedState_Title(DB_App[] apps, DB_App[] remainingApps);
    Spanned getRevokeDialog_EndedState_Subtitle(DB_App[] apps, int uninstalledCount, int remainingCount, int removedFromListCount);

    String getRevokeSingleApp_RevokeResult_ToastText(DB_App app, boolean canceled);
}
