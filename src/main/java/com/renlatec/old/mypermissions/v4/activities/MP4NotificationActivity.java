/*
 * Shows notification screens one at a time in a separate activity. The launching intent is handled
 * in onCreate, and later intents from onNewIntent are pushed onto a stack. Each back press pops
 * the newest queued intent and adds its fragment, or finishes the activity once the stack is
 * empty. handleIntent chooses the screen from the intent extras.
 */
package com.renlatec.old.mypermissions.v4.activities;

import android.content.Intent;
import android.os.Bundle;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.consts.IntentKeys;
import com.renlatec.old.mypermissions.core.MPBaseActivity;
import com.renlatec.old.mypermissions.v4.ui.notifications.FragmentV4_AppWithAlternatives;
import com.renlatec.old.mypermissions.v4.ui.notifications.FragmentV4_UninstallUnsafeApp;

import java.util.Stack;

public class MP4NotificationActivity extends MPBaseActivity implements IntentKeys {

    /**
     * Set only when processNextNotification finds the stack empty; until then onResume returns at
     * once, so queued intents are shown by back presses.
     */
    private boolean wasEmpty;
    /**
     * A stack, so the most recent intent from onNewIntent is shown first.
     */
    Stack<Intent> toProcess = new Stack<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        logInfo("Creating Notification Activity");
        overridePendingTransition(R.anim.v4_fade_in, R.anim.v4_fade_out);
        setContentView(R.layout.v4_notification_activity__root);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sendCrashlyticsLog("onNewIntent(Intent intent)");
        // Only queued here; nothing is displayed until processNextNotification pops it.
        toProcess.push(intent);
    }

    @Override
    protected void handleIntent(Intent i){
        long appDbId=i.getLongExtra("Key_AppDBId",-1);
        long riskAppDbId=i.getLongExtra("Key_RiskAppDbId", -1);
        sendCrashlyticsLog("handleIntent(appDbId:%d,riskAppDbId:%d)",appDbId,riskAppDbId);
        // -1 is the default for a missing extra. A risk id shows the uninstall-unsafe screen with
        // both ids, otherwise the alternatives screen gets appDbId, which may itself be -1.
        if(riskAppDbId!=-1) saferAppInstalledNotification(riskAppDbId, appDbId);
        else alternativeAppNotification(appDbId);

    }

    private void saferAppInstalledNotification(long riskAppDbId,long appDbId) {
        logInfo("Showing safer app installed notification");
        sendCrashlyticsLog("saferAppInstalledNotification(appDbId:%d,riskAppDbId:%d)",appDbId,riskAppDbId);
        FragmentV4_UninstallUnsafeApp fragment = new FragmentV4_UninstallUnsafeApp(riskAppDbId,appDbId);
        getFragmentController().addFragment(fragment, R.id.RootFrame, true, null);

    }
    private void alternativeAppNotification(long appDbId){
        logInfo("Showing app with alternatives notification");
        sendCrashlyticsLog("alternativeAppNotification(appDbId:%d)",appDbId);

        FragmentV4_AppWithAlternatives fragment = new FragmentV4_AppWithAlternatives(appDbId);
        getFragmentController().addFragment(fragment, R.id.RootFrame, true, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!wasEmpty)return;
        processNextNotification();
    }

    private void processNextNotification() {
        if(toProcess.size()==0){
            logInfo("No more notifications to process... finishing activity");
            sendCrashlyticsLog("No more notifications to process... finishing activity");
            wasEmpty=true;
            finish();
            return;
        }
        sendCrashlyticsLog("processNextNotification():"+toProcess.size());
         // The popped intent's fragment is added on top of the current one in RootFrame.
         handleIntent(toProcess.pop());
    }

    @Override
    protected void onPause() {
        // The fade transition is set before super.onPause so it also applies when the activity is
        // leaving.
        overridePendingTransition(R.anim.v4_fade_in, R.anim.v4_fade_out);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        sendCrashlyticsLog("onBackPressed()");
        // super.onBackPressed is not called, so back either shows the next queued notification or
        // finishes the activity once none are left.
        processNextNotification();
    }
}
