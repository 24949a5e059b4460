/*
 * Builds revoke-flow texts and switches from uninstall wording to disconnect wording when the apps
 * involved include a social app, meaning one whose service is not ServiceType.Android. For a batch
 * the choice is made once through hasSocialApps, so one social app among several others turns
 * every text for that batch to disconnect wording. Within either wording, single or multi
 * resources follow the app count, and the counts fill the format arguments.
 */
package com.renlatec.old.mypermissions.managers.revokeTextManager;

import android.app.Application;
import android.text.Html;
import android.text.Spanned;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;

public class UninstallDisconnectTextManager implements RevokeTextManager
{
    /**
     * Supplies the string resources for every method.
     */
    Application application;

    public UninstallDisconnectTextManager(Application application)
    {
        this.application = application;
    }

    @Override
    public String getAppsList_RevokeLabel(DB_App[] apps)
    {
        // For example, one social app among three gives the disconnect label; an empty array gives
        // the uninstall label.
        return hasSocialApps(apps) ? application.getString(R.string.V4_Text__DISCONNECT) : application.getString(R.string.V4_Text__UNINSTALL);
    }

    @Override
    public String getAppDetails_RevokeLabel(DB_App[] apps)
    {
        return getAppsList_RevokeLabel(apps);
    }

    @Override
    public String getRevokeDialog_StartState_Title(DB_App[] apps)
    {
        boolean shouldDisconnect = hasSocialApps(apps);

        if (apps.length == 1)
            return application.getString(shouldDisconnect ? R.string.V4_DisconnectDialog_Single_Title_Start : R.string.V4_UninstallDialog_Single_Title_Start);

        // Counts other than 1, including 0, take the multi title formatted with apps.length.
        return application.getString(shouldDisconnect ? R.string.V4_DisconnectDialog_Multi_Title_Start : R.string.V4_UninstallDialog_Multi_Title_Start, apps.length);
    }

    @Override
    public String getRevokeDialog_StartState_Subtitle(DB_App[] apps)
    {
        boolean shouldDisconnect = hasSocialApps(apps);

        // Line breaks in the resource text become spaces, so a two-line resource comes back as a
        // single line.
        if (apps.length == 1)
            return application.getString(shouldDisconnect ? R.string.V4_DisconnectDialog_Single_SubTitle : R.string.V4_UninstallDialog_Single_SubTitle).replace("\n", " ");

        return application.getString(shouldDisconnect ? R.string.V4_DisconnectDialog_Multi_SubTitle : R.string.V4_UninstallDialog_Multi_SubTitle).replace("\n", " ");
    }

    @Override
    public String getRevokeDialog_StartState_ActionButton(DB_App[] apps)
    {
        return application.getString(hasSocialApps(apps) ? R.string.V4_Text__DISCONNECT : R.string.V4_Text__UNINSTALL);
    }

    @Override
    public String getRevokeDialog_RunningState_Title(DB_App[] apps)
    {
        boolean shouldDisconnect = hasSocialApps(apps);

        if (apps.length == 1)
            return application.getString(shouldDisconnect ? R.string.V4_DisconnectDialog_Single_Title_Running : R.string.V4_UninstallDialog_Single_Title_Running);
        return application.getString(shouldDisconnect ? R.string.V4_DisconnectDialog_Multi_Title_Running : R.string.V4_UninstallDialog_Multi_Title_Running, apps.length);
    }

    @Override
    public String getRevokeDialog_EndedState_Title(DB_App[] apps, DB_App[] remainingApps)
    {
        boolean shouldDisconnect = hasSocialApps(apps);

        // remainingApps holds the apps the run removed (the dialog passes its successful apps).
        // Checked before the batch size, so one removed app always gets the single ended title.
        if (remainingApps.length == 1)
            return application.getString(shouldDisconnect ? R.string.V4_DisconnectDialog_Single_Title_Ended : R.string.V4_UninstallDialog_Single_Title_Ended);

        // For example, 3 apps with 2 removed give the multi Ended title with 2; 3 apps with none
        // removed give the multi EndedFailure title.
        if (apps.length > 1)
        {
            // None removed among several apps selects the EndedFailure text; otherwise the
            // removed count fills the Ended text.
            if (remainingApps.length == 0)
                return application.getString(shouldDisconnect ? R.string.V4_DisconnectDialog_Multi_Title_EndedFailure : R.string.V4_UninstallDialog_Multi_Title_EndedFailure);
            else
                return application.getString(shouldDisconnect ? R.string.V4_DisconnectDialog_Multi_Title_Ended : R.string.V4_UninstallDialog_Multi_Title_Ended, remainingApps.length);
        }

        // Reached for at most one app when the removed count is not 1; for example, one app with
        // none removed.
        return application.getString(shouldDisconnect ? R.string.V4_DisconnectDialog_Single_Title_EndedFailure : R.string.V4_UninstallDialog_Single_Title_EndedFailure);
    }

    @Override
    public Spanned getRevokeDialog_EndedState_Subtitle(DB_App[] apps, int uninstalledCount, int remainingCount, int removedFromListCount)
    {
        boolean shouldDisconnect = hasSocialApps(apps);

        if (apps.length == 1)
        {
            // For one app only remainingCount matters: 1 selects the failed text and anything else
            // the success text, both filled with the app's name.
            if (remainingCount == 1)
                return Html.fromHtml(application.getString(shouldDisconnect ? R.string.V4_DisconnectDialog_Single_Result_Failed  : R.string.V4_UninstallDialog_Single_Result_Failed, apps[0].getName()));

            return Html.fromHtml(application.getString(shouldDisconnect ? R.string.V4_DisconnectDialog_Single_Result_Success : R.string.V4_UninstallDialog_Single_Result_Success, apps[0].getName()));
        }

        // For example, 4 apps with 3 uninstalled and 1 remaining give WithFailures with 3 and 1.
        // With 0 uninstalled and 4 remaining, an empty Spanned is returned.
        if ((remainingCount > 0) && (uninstalledCount > 0))
            return Html.fromHtml(application.getString(shouldDisconnect ? R.string.V4_DisconnectDialog_Multi_Result_WithFailures : R.string.V4_UninstallDialog_Multi_Result_WithFailures, uninstalledCount, remainingCount));

        if (uninstalledCount == 0)
            return Html.fromHtml("");

        return Html.fromHtml(application.getString(shouldDisconnect ? R.string.V4_DisconnectDialog_Multi_Result_Success : R.string.V4_UninstallDialog_Multi_Result_Success, uninstalledCount));
    }

    @Override
    public String getRevokeSingleApp_RevokeResult_ToastText(DB_App app, boolean canceled)
    {
        // Decided from this one app rather than from a batch.
        boolean shouldDisconnect = isSocialApp(app);

        // A canceled value of false selects the single ended-failure title formatted with the
        // app's name; true selects the simple success toast, which takes no argument.
        if (canceled == false)
            return application.getString(shouldDisconnect ? R.string.V4_DisconnectDialog_Single_Title_EndedFailure : R.string.V4_UninstallDialog_Single_Title_EndedFailure, app.getName());

        return application.getString(shouldDisconnect ? R.string.V4_DisconnectToast_Single_Simple_Success : R.string.V4_UninstallToast_Single_Simple_Success);
    }

    private boolean isSocialApp(DB_App app)
    {
        // Any service other than ServiceType.Android counts as social, including null; a null app
        // throws NullPointerException.
        return app.getService() != ServiceType.Android;
    }

    private boolean hasSocialApps(DB_App[] apps)
    {
        // Stops at the first social app; an empty array yields false.
        for (DB_App app : apps)
            if (isSocialApp(app))
                return true;

        return false;
    }
}
