/*
 * Shows a dialog screen for revoking a batch of apps, built around a data model taken from
 * V4_RuntimeManager. onViewCreated binds the views, sizes a grid of app icons and wires the
 * buttons. onResume registers the revoke listener on the model and attaches the adapter. Bridge
 * callbacks arrive through that listener, refresh the affected grid item and call renderState.
 * renderState checks the model's ended, cancelled and running flags in that order and redraws the
 * title, buttons and progress to match. The state field records which screen was last drawn, and
 * back presses and the action button branch on it.
 */
package com.renlatec.old.mypermissions.v4.ui.multiUninstall;

import android.os.Bundle;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.common.mypermissions.core.utils.Tools;
import com.renlatec.common.util.TimeUtils;
import com.renlatec.old.mypermissions.managers.FeedbackManager;
import com.renlatec.old.mypermissions.managers.apps.V4_RuntimeManager;
import com.renlatec.old.mypermissions.managers.revokeTextManager.RevokeTextManagerImpl;
import com.renlatec.old.mypermissions.managers.scriptExecuter.ScriptManager;
import com.renlatec.old.mypermissions.ui.BaseFragment;
import com.renlatec.old.mypermissions.ui.recycler.ArrayDataModel;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;
import com.renlatec.old.mypermissions.ui.recycler.SpacesItemDecoration;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;
import com.renlatec.old.mypermissions.v4.managers.multiUninstall.MultiRevokeListener;
import com.renlatec.old.mypermissions.v4.managers.multiUninstall.MultiUninstallDataModel;
import com.renlatec.old.mypermissions.v4.ui.servicePicker.AccountLoginExpiredListener;

public class FragmentV4_MultiUninstall extends BaseFragment {

    /**
     * Column count for the icon grid, passed to MyGridLayoutManager; for example, seven apps fill
     * two rows of five.
     */
    public static final int AppsPerRow = 5;
    private RecyclerView recycler;
    private TextView timeLeft;//mm:ss format
    private TextView title, subtitle, progressText;
    private ProgressBar progressBar;
    private View progressWrapper;
    private TextView cancelButton, actionButton, okButton;
    /**
     * Fetched lazily by initializeMultiUninstallModel; while it is null, the fragment backs out
     * instead of drawing.
     */
    private MultiUninstallDataModel multiUninstallDataModel;
    /**
     * Wraps the same array the model returns, so indexOf on it turns an app from a callback into
     * an adapter position.
     */
    private ArrayDataModel<DB_App> appsModel;
    private GenericRecylerAdapter<DB_App> adapter;

    public FragmentV4_MultiUninstall() {
        super(R.layout.v4_dialog__multi_uninstall, "/v4/PM/MultiUninstallDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void onViewCreated(View rootView) {

        // With no model there is nothing to show, so the fragment leaves before binding any view,
        // and everything below may assume the model is set.
        if (!initializeMultiUninstallModel()) {
            //todo: abort uninstalling!
            getActivity().onBackPressed();
            return;
        }

        //Don't touch below me
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch that reaches the root view, so it is not
                // passed on.
                return true;
            }
        });

        title = rootView.findViewById(R.id.Title);
        subtitle = rootView.findViewById(R.id.SubTitle);
        recycler = rootView.findViewById(R.id.RevokingAppsRecycler);
        timeLeft = rootView.findViewById(R.id.TimeLeft);
        progressText = rootView.findViewById(R.id.Progress);
        progressBar = rootView.findViewById(R.id.ProgressBar);
        progressWrapper = rootView.findViewById(R.id.ProgressWrapper);
        okButton = rootView.findViewById(R.id.Button_Ok);
        cancelButton = rootView.findViewById(R.id.ButtonDialog_Cancel);
        actionButton = rootView.findViewById(R.id.Button_Action);

        int diskResource = R.dimen.V4_UninstallDialog_AppNodeSize;
        // The dimension caps the icon size, and the 5dp gap is shared between the layout manager
        // and the item decoration so both agree on spacing.
        int nodeSize = getResources().getDimensionPixelSize(diskResource);
        int spaceSize = Tools.dpToPx(getResources(), 5);

        int appsCount = multiUninstallDataModel.getAppsCountToUninstall();

        // The layout manager gets the app count up front so that its measured height can fit
        // exactly the rows needed.
        recycler.setLayoutManager(new MyGridLayoutManager(recycler, AppsPerRow, appsCount, spaceSize, nodeSize));
        SpacesItemDecoration recyclerDecoration = new SpacesItemDecoration();
        recyclerDecoration.set(spaceSize / 2, spaceSize / 2);
        recycler.addItemDecoration(recyclerDecoration);

        DB_App[] appsToUninstall = multiUninstallDataModel.getAppsToUninstall();
        appsModel = new ArrayDataModel<>(DB_App.class, appsToUninstall);
        // The debug handler steps through the same array the grid shows.
        debugRevokeHandler.apps = appsToUninstall;

        // Each renderer is handed the model through getRevokeObserver when it is set up.
        adapter = new GenericRecylerAdapter<DB_App>(this, RendererV4_MultiUninstallApp.class) {
            @Override
            protected void setupRenderer(ItemRenderer<? extends DB_App> renderer) {
                RendererV4_MultiUninstallApp r = (RendererV4_MultiUninstallApp) renderer;
                r.getRevokeObserver(multiUninstallDataModel);
            }
        };
        adapter.setDataModel(appsModel);

        cancelButton.setOnClickListener(actionClickListener);
        actionButton.setOnClickListener(actionClickListener);
        okButton.setOnClickListener(actionClickListener);


        // The debug buttons are wired in every build, but outside debug their containers are
        // hidden below.
        rootView.findViewById(R.id.DebugRevokedButton).setOnClickListener(debugRevokeHandler);
        rootView.findViewById(R.id.DebugFailedButton).setOnClickListener(debugRevokeHandler);
        rootView.findViewById(R.id.DebugCancelButton).setOnClickListener(debugRevokeHandler);
        rootView.findViewById(R.id.DebugStartStateButton).setOnClickListener(debugRevokeHandler);
        rootView.findViewById(R.id.DebugRunningStateButton).setOnClickListener(debugRevokeHandler);

        if (!isDebug()) {
            rootView.findViewById(R.id.DebugLayer1).setVisibility(View.GONE);
            rootView.findViewById(R.id.DebugLayer2).setVisibility(View.GONE);
        }

        // renderEnabled stays false until onResume, so this posted render draws only if resume has
        // already happened by the time it runs; onResume renders again in any case.
        renderState();
    }

    /**
     * Fetches only while the field is null, so a model, once obtained, is kept across later
     * onResume calls; returns false when none is available.
     */
    private boolean initializeMultiUninstallModel() {
        if (multiUninstallDataModel == null)
            multiUninstallDataModel = getManager(V4_RuntimeManager.class).getMultiUninstallModel();

        if (multiUninstallDataModel == null)
            return false;

        return true;
    }

    /**
     * True between onResume and onPause; while false, every posted render returns without touching
     * views.
     */
    private boolean renderEnabled;

    /**
     * The work is posted through postOnUI, so callbacks from any source end up drawing in one
     * place. Ended is checked before cancelled, so a cancelled run that has finished shows the end
     * screen, not the cancelling title.
     */
    private void renderState() {
        postOnUI(new Runnable() {
            @Override
            public void run() {
                if (!renderEnabled) return;

                adapter.notifyDataSetChanged();

                if (multiUninstallDataModel.isEnded()) renderEndState();
                else if (multiUninstallDataModel.isCancelled()) renderCancelledState();
                else if (multiUninstallDataModel.isRunning()) renderRunningState();
                else renderPreRunningState();
            }
        });
    }

    /**
     * Only stops the counter and changes the title; state keeps its previous value, so back
     * presses and clicks still act as they did before the cancel.
     */
    private void renderCancelledState() {
        timeCounter.stop();
        String string = getString(R.string.V4_Text__Cancelling);
        title.setText(string);
    }

    /**
     * The screen before the revoke starts: the title, subtitle and action text come from
     * RevokeTextManagerImpl for the chosen apps, and the progress area is hidden.
     */
    private void renderPreRunningState() {
        timeCounter.stop();
        state = MultiUninstallState.PreRunning;
        title.setTextColor(getColor(R.color.V4_Red_light));
        String titleText = getManager(RevokeTextManagerImpl.class).getRevokeDialog_StartState_Title(multiUninstallDataModel.getAppsToUninstall());
        String sub = getManager(RevokeTextManagerImpl.class).getRevokeDialog_StartState_Subtitle(multiUninstallDataModel.getAppsToUninstall());
        title.setText(titleText);
        subtitle.setVisibility(View.VISIBLE);
        subtitle.setText(sub);
        timeLeft.setVisibility(View.INVISIBLE);
        okButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(R.string.V4_Text__CANCEL);
        actionButton.setTextColor(getColor(R.color.V4_Red_light));
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(getManager(RevokeTextManagerImpl.class).getRevokeDialog_StartState_ActionButton(multiUninstallDataModel.getAppsToUninstall()));
        progressWrapper.setVisibility(View.GONE);
    }

    /**
     * Sets state to Running and shows the progress area; the countdown text appears only in debug
     * builds.
     */
    private void renderRunningState() {
        timeCounter.start();
        state = MultiUninstallState.Running;
        timeCounter.start();

        title.setTextColor(getColor(R.color.V4_Red_light));
        int appsCountToUninstall = multiUninstallDataModel.getAppsCountToUninstall();

        String titleText = getManager(RevokeTextManagerImpl.class).getRevokeDialog_RunningState_Title(multiUninstallDataModel.getAppsToUninstall());

        // Cancel is hidden when exactly one app is being revoked and otherwise shown in gray.
        if (appsCountToUninstall == 1) {
            //No cancel for single item uninstall.
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(R.string.V4_Text__CANCEL);
            cancelButton.setTextColor(getColor(R.color.V4_GrayLight));
        }

        title.setText(titleText);
        subtitle.setVisibility(View.INVISIBLE);

        if (isDebug())
            timeLeft.setVisibility(View.VISIBLE);

        okButton.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        progressWrapper.setVisibility(View.VISIBLE);

        // Every finished app counts toward progress. For example, with 10 apps, 3 successful, 2
        // failed and 1 cancelled: percent = 6/10*100 = 60 and failedPercentage = 2/10*100 = 20.
        // With zero apps, both float divisions give NaN, and the int casts turn it into 0.
        float percent = multiUninstallDataModel.getFailedAppsCount() + multiUninstallDataModel.getSuccessfulAppsCount() + multiUninstallDataModel.getCancelledAppsCount();
        percent = percent / (float) multiUninstallDataModel.getAppsCountToUninstall() * 100f;
        int failedPercentage = (int) ((float) multiUninstallDataModel.getFailedAppsCount() / (float) multiUninstallDataModel.getAppsCountToUninstall() * 100f);


        progressText.setText(String.valueOf((int) percent) + "%");
        // The primary bar shows only the failed share, and the secondary bar shows everything
        // finished, so failures sit inside the overall progress.
        progressBar.setProgress(failedPercentage);
        progressBar.setSecondaryProgress((int) percent);
        progressBar.setMax(100);
    }

    /**
     * Draws the final screen. The title color depends on whether any app succeeded, and the model
     * decides whether to offer Share or Close.
     */
    private void renderEndState() {
        timeCounter.stop();
        state = MultiUninstallState.Ended;

        int successfulAppsCount = multiUninstallDataModel.getSuccessfulAppsCount();
        if (successfulAppsCount == 0)   // means there's no successfull app revokes
            title.setTextColor(getColor(R.color.V4_Red_Basic));
        else
            title.setTextColor(getColor(R.color.V4_Red));

        // The title and subtitle texts come from RevokeTextManagerImpl and are built from the
        // model's per-outcome counts.
        String titleText = getManager(RevokeTextManagerImpl.class).getRevokeDialog_EndedState_Title(multiUninstallDataModel.getAppsToUninstall(), multiUninstallDataModel.getSuccessfulApps());
        title.setText(titleText);
        progressWrapper.setVisibility(View.GONE);
        timeLeft.setVisibility(View.INVISIBLE);
        subtitle.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.GONE);

        if (multiUninstallDataModel.completedCanShare()) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setTextColor(getColor(R.color.V4_Red));
            actionButton.setText(R.string.V4_Text__Share);
            cancelButton.setVisibility(View.GONE);
        } else {
            actionButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(R.string.V4_Text__CLOSE);
            cancelButton.setTextColor(getColor(R.color.V4_GrayLight));
        }

        Spanned sub = getManager(RevokeTextManagerImpl.class).getRevokeDialog_EndedState_Subtitle(
                multiUninstallDataModel.getAppsToUninstall(),
                successfulAppsCount,
                multiUninstallDataModel.getFailedAppsCount(),
                multiUninstallDataModel.getCancelledAppsCount());

        subtitle.setText(sub);
    }

    /**
     * Returning true consumes the back press. That happens only while running, so a back press
     * cannot close the dialog mid-run. In the pre-running state or before any render (state null),
     * it returns false.
     */
    @Override
    public boolean onBackPressed() {
        if (state == MultiUninstallState.Ended) {
            V4_RuntimeManager runtimeManager = getManager(V4_RuntimeManager.class);
            runtimeManager.multiRevokeCompleted();
            return false;// let back action close dialog AFTER notifying runtimeManager.
        }
        return state == MultiUninstallState.Running;//if dialog was canceled, back action should close the dialog and not cancel it.
    }


    /**
     * Null until the first render; set by the pre-running, running and end renders, but not by the
     * cancelled render.
     */
    MultiUninstallState state;

    @Override
    public void onResume() {
        // Set before the model check, so renders are allowed as soon as the fragment resumes.
        renderEnabled = true;

        if (!initializeMultiUninstallModel()) {
            //todo: abort uninstalling!
            getActivity().onBackPressed();
            return;
        }

        // The listener is registered on every resume, and the adapter is attached here rather than
        // in onViewCreated.
        multiUninstallDataModel.setListener(revokeListener);
        recycler.setAdapter(adapter);

        renderState();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Stopping the counter ends its repost chain. Disabling renders makes any callbacks that
        // arrive while paused return early, though the listener stays registered.
        timeCounter.stop();
        renderEnabled = false;

        super.onPause();
    }

    /**
     * A self-reposting runnable that rewrites the countdown text about three times a second. stop
     * only clears the flag, so the chain ends at the next run.
     */
    private class TimeLeftCounter implements Runnable {
        long expectedEndTime;
        public boolean running;

        @Override
        public void run() {
            if (!running)
                return;
            // The remaining time is recomputed from the clock on each tick rather than
            // decremented, so a late tick does not drift. After the expected end, delta goes
            // negative unchecked.
            long delta = expectedEndTime - System.currentTimeMillis();
            String time = TimeUtils.getDurationAsString("mm:ss", delta);
            timeLeft.setText(time);
            postOnUI(this, 333);
        }

        void setTimeLeft(int timeLeftInMillis) {
            // Turns a relative duration into an absolute end time; calling it again simply moves
            // the end.
            expectedEndTime = System.currentTimeMillis() + timeLeftInMillis;
        }

        void start() {

            // The flag is set before posting so the first run passes the running check.
            running = true;
            postOnUI(TimeLeftCounter.this);
        }

        void stop() {
            running = false;
        }
    }

    TimeLeftCounter timeCounter = new TimeLeftCounter();

    ActionsClickListener actionClickListener = new ActionsClickListener();

    /**
     * Shared by the cancel, action and OK buttons, and dispatches on the clicked view's id.
     */
    class ActionsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ButtonDialog_Cancel) {
                closeUninstallDialog();
            } else if (v.getId() == R.id.Button_Action) {

                // The action button means Share on the end screen; in any other state it starts
                // the revoke.
                if (state == MultiUninstallState.Ended) {
                    // Share the result of the revoke
                    int successfulAppsCount = multiUninstallDataModel.getSuccessfulAppsCount();
                    // The success count goes into both the tracked view path and the share text.
                    sendView("/v4/PM/Share/Revoke/%s", successfulAppsCount + "");
                    String shareUrl = getString(R.string.V4_Share_URL);
                    String artsy_ShareBody = getString(R.string.V4_ShareBody_Revoke_Twitter, successfulAppsCount, shareUrl);
                    String title = getString(R.string.V4_ShareDialog_Title);
                    FeedbackManager.ShareBuilder share = new FeedbackManager.ShareBuilder();
                    share.setChooserTitle(title);
                    share.setEmailSubject(getString(R.string.V4_Share_Subject));
                    share.setTwitterShareMessage(artsy_ShareBody);
                    share.setRegularShareMessage(artsy_ShareBody);
                    share.setMimeType("text/plain");
                    FeedbackManager mgr = getManager(FeedbackManager.class);
                    mgr.openShareMenu(share);

                    // After opening the share menu, the dialog leaves through the activity's back
                    // handling.
                    baseActivity.onBackPressed();
                    return;
                } else {
                    // Marks the model as revoking, then hands ScriptManager the model's bridge
                    // listener and the apps, so results flow back through that listener to
                    // revokeListener.
                    multiUninstallDataModel.revoke();
                    ScriptManager revokeManager = getManager(ScriptManager.class);
                    revokeManager.revokeApp(multiUninstallDataModel.getRevokeBridgeListener(), multiUninstallDataModel.getAppsToUninstall());
                    renderState();
                }
            } else if (v.getId() == R.id.Button_Ok) {
                finishMultiRevoke();
            }
        }


    }

    public enum MultiUninstallState {
        PreRunning, Running, Ended
    }

    private void closeUninstallDialog() {
        // cancelling pre run
        // cancelling while running
        // closing after minimizing
        // MAINTAIN THIS ORDER or if/else if
        V4_RuntimeManager runtimeManager = getManager(V4_RuntimeManager.class);
        // The runtime manager is told the batch is complete before branching, in every case
        // including the running one.
        runtimeManager.multiRevokeCompleted();

        if (state == MultiUninstallState.PreRunning) {
            sendView(String.format("/v4/PM/Revoke/Cancelled/BeforeProgress/%s", appsModel.getCount() + ""));
            toastDebug("closeUninstallDialog.... PreRunning");
            dismissUninstallDialog();
        } else if (state == MultiUninstallState.Ended) {
            toastDebug("closeUninstallDialog.... Ended");
            dismissUninstallDialog();
        } else {//running or unknown
            // While running, or with state still null, the dialog is not closed. The model is
            // cancelled and redrawn, and the dialog stays open for the cancelled or end screen.
            multiUninstallDataModel.cancel();
            renderState();
        }

    }

    private void dismissUninstallDialog() {
        toastDebug("backPressing.... cancelled dialog manually");
        // Dismisses by this fragment's own tag through the activity's fragment controller.
        getActivityFragmentController().dismissUpToFragmentByTag(getTag());
    }


    private void finishMultiRevoke() {
        // Redraws and tells the runtime manager the batch is done, without dismissing the dialog.
        renderState();
        getManager(V4_RuntimeManager.class).multiRevokeCompleted();
    }


    /**
     * Receives revoke results. Callbacks that touch views post their work through postOnUI, and
     * those that matter to other screens are forwarded through dispatchEvent.
     */
    private MultiRevokeListener revokeListener = new MultiRevokeListener() {

        @Override
        public void onAccountLoginExpired(final DB_Account account) {
            // Forwarded unchanged to every registered AccountLoginExpiredListener; this fragment
            // draws nothing for it.
            dispatchEvent(AccountLoginExpiredListener.class, new Processor<AccountLoginExpiredListener>() {
                @Override
                public void process(AccountLoginExpiredListener dataUploadListener) {
                    dataUploadListener.onAccountLoginExpired(account);
                }
            });
        }

        @Override
        public void onUpdateRemainingTime(final int remainingTime) {
            // Posted so the end time is written through postOnUI, the same path the counter's
            // reads take.
            postOnUI(new Runnable() {
                @Override
                public void run() {
                    // The bridge reports seconds; the counter counts milliseconds.
                    timeCounter.setTimeLeft(remainingTime * 1000);
                }
            });
        }

        @Override
        public void onAppRevokeCompleted(final DB_App account) {
            // Other AppsRevokeListener instances hear of each success first. Then the grid item is
            // refreshed by its position in appsModel and the whole screen is redrawn.
            dispatchEvent(ScriptManager.AppsRevokeListener.class, new Processor<ScriptManager.AppsRevokeListener>() {
                @Override
                public void process(ScriptManager.AppsRevokeListener dataUploadListener) {
                    dataUploadListener.onAppRevokeCompleted(account);
                }
            });
            postOnUI(new Runnable() {
                @Override
                public void run() {
                    // The app's risk level name goes into the tracked view path.
                    sendView("/v4/PM/Revoke/Success/%s", account.getRiskLevel().name());
                    adapter.onItemStateChanged(appsModel.indexOf(account));
                    FragmentV4_MultiUninstall.this.renderState();
                }
            });
        }

        @Override
        public void onAppRevokeFailed(final DB_App app, final String message) {
            // Same path as a success; the tracked view also carries the service key, app id and
            // message.
            dispatchEvent(ScriptManager.AppsRevokeListener.class, new Processor<ScriptManager.AppsRevokeListener>() {
                @Override
                public void process(ScriptManager.AppsRevokeListener dataUploadListener) {
                    dataUploadListener.onAppRevokeFailed(app, message);
                }
            });
            postOnUI(new Runnable() {
                @Override
                public void run() {
                    sendView("/v4/PM/Revoke/Error/%s/%s/%s", app.getService().getKey(), app.getAppId(), message);

                    adapter.onItemStateChanged(appsModel.indexOf(app));
                    FragmentV4_MultiUninstall.this.renderState();
                }
            });
        }

        @Override
        public void onRevokingApp(final DB_App app) {
            // Refreshes the grid item for the app that just started, so it can show as in
            // progress.
            postOnUI(new Runnable() {
                @Override
                public void run() {
                    adapter.onItemStateChanged(appsModel.indexOf(app));
                    FragmentV4_MultiUninstall.this.renderState();
                }
            });
        }

        @Override
        public void renderState() {
            // Calls from the other callbacks that use this name resolve to this listener method,
            // which posts to the fragment's renderState, which posts once more.
            postOnUI(new Runnable() {
                @Override
                public void run() {
                    FragmentV4_MultiUninstall.this.renderState();
                }
            });
        }

        @Override
        public void onRevokeCompleted() {
            // Calls this listener's renderState, so the redraw is posted twice before it draws.
            sendView("/v4/PM/Revoke/Completed/%s", appsModel.getCount() + "");
            renderState();

            int totalDialogsToShow = multiUninstallDataModel.getAppsCountToUninstall();
            // For a single-app batch, completion is reported to the runtime manager at once;
            // larger batches report it when the user closes or presses back.
            if (totalDialogsToShow == 1)
                getManager(V4_RuntimeManager.class).multiRevokeCompleted();

            dispatchEvent(ScriptManager.AppsRevokeListener.class, new Processor<ScriptManager.AppsRevokeListener>() {
                @Override
                public void process(ScriptManager.AppsRevokeListener dataUploadListener) {
                    dataUploadListener.onRevokeCompleted();
                }
            });
        }

        @Override
        public void onRevokeCancelled() {
            // Redraws so the cancelled or end screen replaces the progress view.
            sendView("/v4/PM/Revoke/Cancelled/InProgress/%s", appsModel.getCount() + "");
            renderState();
        }

        @Override
        public void onError() {
            // Only cancels the model; nothing is redrawn here.
            multiUninstallDataModel.cancel();
        }
    };

    /**
     * Simulates bridge callbacks from the debug buttons, stepping through the apps by index. For
     * example, with 3 apps and index at 2, "revoked" completes apps[2] and moves index to 3
     * without announcing a next app; further revoked, failed or cancel presses then do nothing.
     */
    class DebugRevokeHandler implements View.OnClickListener {
        public DB_App[] apps;
        int index = 0;

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.DebugRevokedButton) {
                if (index >= apps.length)
                    return;
                multiUninstallDataModel.getRevokeBridgeListener().onAppRevokeCompleted(apps[index]);
                index++;
                // After each simulated outcome, the next app is announced as revoking, as a real
                // run would do.
                if (index < apps.length)
                    multiUninstallDataModel.getRevokeBridgeListener().onRevokingApp(apps[index]);
            } else if (view.getId() == R.id.DebugFailedButton) {
                if (index >= apps.length)
                    return;
                multiUninstallDataModel.getRevokeBridgeListener().onAppRevokeFailed(apps[index], "MUHHAHAHAHAHAHHHHH");
                index++;
                if (index < apps.length)
                    multiUninstallDataModel.getRevokeBridgeListener().onRevokingApp(apps[index]);
            } else if (view.getId() == R.id.DebugCancelButton) {
                if (index >= apps.length)
                    return;
                // Simulated cancel changes the model and then sends the bridge's cancelled
                // callback, so both paths are exercised.
                multiUninstallDataModel.cancel();
                multiUninstallDataModel.getRevokeBridgeListener().onRevokeCancelled();
            } else if (view.getId() == R.id.DebugStartStateButton) {
                multiUninstallDataModel.DEBUG_setStartState();
                // The index is reset along with the model so the simulation starts again from the
                // first app.
                index = 0;
                renderState();
            } else if (view.getId() == R.id.DebugRunningStateButton) {
                multiUninstallDataModel.DEBUG_setRunning();
                renderState();
            }
        }
    }


    DebugRevokeHandler debugRevokeHandler = new DebugRevokeHandler();

    /**
     * After normal measuring, sets the recycler's own size to fit rows of square cells. The icon
     * side is capped at nodeSize, and the height is never more than the recycler's current height.
     */
    public static class MyGridLayoutManager extends GridLayoutManager {

        private final int nodeSize;
        private final int space;
        private final int columnsCount;

        private RecyclerView recycler;

        private int itemsCount;
        /**
         * -1 means the row count is derived from itemsCount at measure time.
         */
        private int showRowCount = -1;

        public MyGridLayoutManager(RecyclerView recycler, int columnsCount, int itemsCount, int spaceSize) {
            // A nodeSize of -1 leaves the cell size uncapped.
            this(recycler, columnsCount, itemsCount, spaceSize, -1);
        }

        public MyGridLayoutManager(RecyclerView recycler, int columnsCount, int itemsCount, int spaceSize, int nodeSize) {
            super(recycler.getContext(), columnsCount);
            this.recycler = recycler;
            this.columnsCount = columnsCount;
            this.itemsCount = itemsCount;
            this.space = spaceSize;
            this.nodeSize = nodeSize;
        }

        public final void setShowRowsCount(int showRowsCount) {
            this.showRowCount = showRowsCount;
        }

        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            int w = this.recycler.getMeasuredWidth();
            int h = this.recycler.getMeasuredHeight();


            // Measuring can run before the recycler has any size; in that case the normal
            // measurement is kept.
            if (w == 0 || h == 0) {
                // here things were not ready
                return;
            }

            // Rounds up. 7 items in 5 columns gives 6/5+1 = 2 rows, and 0 items gives -1/5+1 = 1,
            // because Java truncates toward zero.
            int _rowCount = (itemsCount - 1) / columnsCount + 1;
            if (showRowCount != -1)
                _rowCount = showRowCount;
            int totalSpaceX = columnsCount * space;
            int totalSpaceY = _rowCount * space;

            // Example: width 500, space 10, 5 columns gives totalSpaceX = 50 and a cell side of
            // 90. A nodeSize of 80 caps it to 80, so two rows need 2*10 + 2*80 = 180 high and 5*80
            // + 50 = 450 wide.
            int nodeSizeX = (w - totalSpaceX) / columnsCount;
            if (nodeSizeX > nodeSize && nodeSize != -1) {
                nodeSizeX = nodeSize;
            }
            int nodeSizeY = nodeSizeX;

            totalSpaceY += nodeSizeY * _rowCount;
            int widthLimit = columnsCount * nodeSizeX + totalSpaceX;
            int heightLimit = totalSpaceY;

            // Only the height needs clamping, because the width formula can never exceed the
            // measured width.
            if (heightLimit > h) {
                heightLimit = h;
            }

            setMeasuredDimension(widthLimit, heightLimit);
        }

        public void setItemsCount(int itemsCount) {
            // Takes effect on the next measure pass only.
            this.itemsCount = itemsCount;
        }
    }
}
