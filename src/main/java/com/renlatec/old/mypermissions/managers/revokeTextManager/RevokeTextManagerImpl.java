/*
 * Exposes the revoke texts as a manager by forwarding each RevokeTextManager call unchanged to one
 * delegate. init creates the delegate as an UninstallDisconnectTextManager bound to the
 * application. All wording therefore follows that class's choice between disconnect and uninstall
 * texts.
 */
package com.renlatec.old.mypermissions.managers.revokeTextManager;

import android.text.Spanned;

import com.renlatec.old.mypermissions.ui.BaseManager;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;

public class RevokeTextManagerImpl extends BaseManager implements RevokeTextManager
{
    /**
     * Set only in init; a call made before init runs reaches a null delegate and throws
     * NullPointerException.
     */
    private RevokeTextManager instance;

    @Override
    protected void init()
    {
        // getApplication supplies the context the delegate uses to resolve string resources.
        instance = new UninstallDisconnectTextManager(getApplication());
    }

    @Override
    public String getAppsList_RevokeLabel(DB_App[] apps)
    {
        return instance.getAppsList_RevokeLabel(apps);
    }

    @Override
    public String getAppDetails_RevokeLabel(DB_App[] apps)
    {
        return instance.getAppDetails_RevokeLabel(apps);
    }

    @Override
    public String getRevokeDialog_StartState_Title(DB_App[] apps)
    {
        return instance.getRevokeDialog_StartState_Title(apps);
    }

    @Override
    public String getRevokeDialog_StartState_Subtitle(DB_App[] apps)
    {
        return instance.getRevokeDialog_StartState_Subtitle(apps);
    }

    @Override
    public String getRevokeDialog_RunningState_Title(DB_App[] apps)
    {
        return instance.getRevokeDialog_RunningState_Title(apps);
    }

    @Override
    public String getRevokeDialog_EndedState_Title(DB_App[] apps, DB_App[] remainingApps)
    {
        return instance.getRevokeDialog_EndedState_Title(apps, remainingApps);
    }

    @Override
    public String getRevokeDialog_StartState_ActionButton(DB_App[] apps)
    {
        return instance.getRevokeDialog_StartState_ActionButton(apps);
    }

    @Override
    public Spanned getRevokeDialog_EndedState_Subtitle(DB_App[] apps, int successulyRevoked, int remainingCount, int removedFromListCount)
    {
        // successulyRevoked is passed through as the delegate's uninstalledCount argument.
        return instance.getRevokeDialog_EndedState_Subtitle(apps, successulyRevoked, remainingCount, removedFromListCount);
    }

    @Override
    public String getRevokeSingleApp_RevokeResult_ToastText(DB_App app, boolean canceled)
    {
        return instance.getRevokeSingleApp_RevokeResult_ToastText(app, canceled);
    }
}
