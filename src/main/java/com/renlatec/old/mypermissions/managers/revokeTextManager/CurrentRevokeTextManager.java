/*
 * Builds uninstall wording from string resources for the app list, the app details screen and each
 * state of the revoke dialog. Single-app resources are chosen when exactly one app is passed, and
 * multi-app resources otherwise, with counts passed as format arguments. The ended-state subtitle
 * is rendered from HTML into a Spanned.
 */
package com.renlatec.old.mypermissions.managers.revokeTextManager;

import android.app.Application;
import android.text.Html;
import android.text.Spanned;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;

public class CurrentRevokeTextManager implements RevokeTextManager
{
    /**
     * Supplies the string resources for every method.
     */
    Application application;

    public CurrentRevokeTextManager(Application application)
    {
        this.application = application;
    }

    @Override
    public String getAppsList_RevokeLabel(DB_App[] apps)
    {
        return application.getString(R.string.V4_Text__UNINSTALL);
    }

    @Override
    public String getAppDetails_RevokeLabel(DB_App[] apps)
    {
        // Delegates to the list label, so the details label always matches it.
        return getAppsList_RevokeLabel(apps);
    }

    @Override
    public String getRevokeDialog_StartState_Title(DB_App[] apps)
    {
        if (apps.length == 1)
            return application.getString(R.string.V4_UninstallDialog_Single_Title_Start);

        // Any count other than 1, including 0, takes the multi title; for example, 3 apps give
        // that title formatted with 3.
        return application.getString(R.string.V4_UninstallDialog_Multi_Title_Start, apps.length);
    }

    @Override
    public String getRevokeDialog_StartState_Subtitle(DB_App[] apps)
    {
        if (apps.length == 1)
            return application.getString(R.string.V4_UninstallDialog_Single_SubTitle);

        return application.getString(R.string.V4_UninstallDialog_Multi_SubTitle);
    }

    @Override
    public String getRevokeDialog_StartState_ActionButton(DB_App[] apps)
    {
        return application.getString(R.string.V4_Text__UNINSTALL);
    }

    @Override
    public String getRevokeDialog_RunningState_Title(DB_App[] apps)
    {
        if (apps.length == 1)
            return application.getString(R.string.V4_UninstallDialog_Single_Title_Running);
        return application.getString(R.string.V4_UninstallDialog_Multi_Title_Running, apps.length);
    }

    @Override
    public String getRevokeDialog_EndedState_Title(DB_App[] apps, DB_App[] remainingApps)
    {
        // remainingApps holds the apps the run removed (the dialog passes its successful apps).
        // Checked first, so one removed app gives the single ended title even when several were
        // processed.
        if (remainingApps.length == 1)
            return application.getString(R.string.V4_UninstallDialog_Single_Title_Ended);

        // With several apps, none removed selects the EndedFailure text; otherwise the removed
        // count is shown.
        if (apps.length > 1)
        {
            // For example, 4 apps with 2 removed give the Multi Ended title formatted with 2, and
            // 4 apps with none removed give Multi EndedFailure.
            if (remainingApps.length == 0)
                return application.getString(R.string.V4_UninstallDialog_Multi_Title_EndedFailure);
            else
                return application.getString(R.string.V4_UninstallDialog_Multi_Title_Ended, remainingApps.length);
        }

        // Reached for a single app that was not removed.
        return application.getString(R.string.V4_UninstallDialog_Single_Title_EndedFailure);
    }

    @Override
    public Spanned getRevokeDialog_EndedState_Subtitle(DB_App[] apps, int uninstalledCount, int remainingCount, int removedFromListCount)
    {
        if (apps.length == 1)
        {
            // For one app only remainingCount decides: 1 gives the failed text and any other value
            // the success text, both filled with the app's name.
            if (remainingCount == 1)
                return Html.fromHtml(application.getString(R.string.V4_UninstallDialog_Single_Result_Failed, apps[0].getName()));

            return Html.fromHtml(application.getString(R.string.V4_UninstallDialog_Single_Result_Success, apps[0].getName()));
        }

        // For example, 5 apps with 3 uninstalled and 2 remaining give the WithFailures text with 3
        // and 2. With 0 uninstalled, an empty Spanned is returned whatever remains.
        if ((remainingCount > 0) && (uninstalledCount > 0))
            return Html.fromHtml(application.getString(R.string.V4_UninstallDialog_Multi_Result_WithFailures, uninstalledCount, remainingCount));

        if (uninstalledCount == 0)
            return Html.fromHtml("");

        return Html.fromHtml(application.getString(R.string.V4_UninstallDialog_Multi_Result_Success, uninstalledCount));
    }

    @Override
    public String getRevokeSingleApp_RevokeResult_ToastText(DB_App app, boolean canceled)
    {
        // A canceled value of false selects the single ended-failure title; true selects the
        // simple success toast.
        if (canceled == false)
            return application.getString(R.string.V4_UninstallDialog_Single_Title_EndedFailure);

        return application.getString(R.string.V4_UninstallToast_Single_Simple_Success);
    }
}
