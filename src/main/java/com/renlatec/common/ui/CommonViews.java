/*
 * Wires an activity's shared handlers for toasts, the loading dialog, modal dialogs, errors,
 * progress and finishing, along with its toolbar and search bar. The constructor builds the
 * handlers and looks up the toolbar, so the activity's layout must already be set.
 * observeCommonStreams then hooks each handler to the matching stream of an ICommonStreams. Errors
 * are routed to the toast or modal handler by their display type, and a progress state is split
 * into its loading flag and its error. The search bar is looked up and shown only when
 * initSearchView is called.
 */
package com.renlatec.common.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.renlatec.common.R;
import com.renlatec.common.arch.EventHandler;
import com.renlatec.common.arch.ICommonStreams;
import com.renlatec.common.ui.listeners.SearchBarListener;
import com.renlatec.common.ui.model.ErrorCodes;
import com.renlatec.common.ui.model.ProgressState;
import com.renlatec.common.ui.navigation.FinishEventHandler;
import com.renlatec.common.ui.views.CustomEditText;
import com.renlatec.common.ui.views.LoadingDialogEventHandler;
import com.renlatec.common.ui.views.ModalDialogEventHandler;
import com.renlatec.common.ui.views.RenlaTecToolbar;
import com.renlatec.common.ui.views.ToastEventHandler;
import com.renlatec.common.util.RenlaTecUiUtils;

/**
 * Sets up all commonly used views' behaviour and provide methods to access them easily.
 */
@SuppressWarnings("FieldCanBeLocal")
public class CommonViews {
    private static final String TAG = "CommonViews"; //$NON-NLS-1$

    private RenlaTecToolbar mToolbar;
    private View mSearchView;
    private CustomEditText mSearchEditText;
    private View mClearSearchBtnContainer;

    private FragmentActivity mActivity;
    private ToastEventHandler mToastHandler;
    private LoadingDialogEventHandler mLoadingHandler;
    private ModalDialogEventHandler mModalDialogHandler;
    private EventHandler<ErrorCodes> mErrorHandler;
    private EventHandler<ProgressState> mProgressHandler;
    private EventHandler<Integer> mFinishHandler;

    public CommonViews(FragmentActivity activity) {
        mActivity = activity;

        mToastHandler = new ToastEventHandler(mActivity, mActivity);
        mLoadingHandler = new LoadingDialogEventHandler(mActivity);
        mModalDialogHandler = new ModalDialogEventHandler(mActivity);
        // Any display type other than TOAST or MODAL falls through the switch and shows nothing.
        mErrorHandler = new EventHandler<ErrorCodes>(mActivity, mActivity) {
            @Override
            public void handleData(ErrorCodes error) {
                switch (error.getDisplayType()) {
                    case TOAST:
                        mToastHandler.handleData(error.getErrorText());
                        break;
                    case MODAL:
                        mModalDialogHandler.handleData(error.getErrorText());
                        break;
                }
            }
        };
        mProgressHandler = new EventHandler<ProgressState>(mActivity, mActivity) {
            @Override
            public void handleData(ProgressState progress) {
                // Each progress value is split: its loading flag goes to the loading dialog and
                // its error state is passed on to the error handler above, so one ProgressState
                // drives both.
                mLoadingHandler.handleData(progress.mLoading);
                mErrorHandler.handleEvent(progress.mErrorState);
            }
        };
        mFinishHandler = new FinishEventHandler(mActivity);

        // Looked up once here; if the activity's layout lacks this id, getToolbar returns null.
        mToolbar = (RenlaTecToolbar) mActivity.findViewById(R.id.renlatec_toolbar);
    }

    /**
     * Relies on the handlers built in the constructor; each one is connected to the stream of the
     * same kind.
     */
    public void observeCommonStreams(ICommonStreams commonStreams) {
        mToastHandler.observeEvent(commonStreams.getToastEvent());
        mModalDialogHandler.observeEvent(commonStreams.getModalMessageEvent());
        mLoadingHandler.observeData(commonStreams.getLoadingState());
        mErrorHandler.observeEvent(commonStreams.getErrorEvent());
        mProgressHandler.observeData(commonStreams.getProgressState());
        mFinishHandler.observeData(commonStreams.getFinishEvent());
    }

    public ToastEventHandler getToastHandler() {
        return mToastHandler;
    }

    public LoadingDialogEventHandler getLoadingHandler() {
        return mLoadingHandler;
    }

    public ModalDialogEventHandler getModalDialogHandler() {
        return mModalDialogHandler;
    }

    public RenlaTecToolbar getToolbar() {
        return mToolbar;
    }

    public void initSearchView(String hint, final SearchBarListener listener) {
        mSearchView = mActivity.findViewById(R.id.searchView);
        mSearchView.setVisibility(View.VISIBLE);
        mClearSearchBtnContainer = mActivity.findViewById(R.id.clearSearchBtnContainer);
        // The lambda reads mSearchEditText at click time, after the field is assigned below.
        // Clearing the text also makes the watcher hide the button when the length reaches zero.
        mClearSearchBtnContainer.setOnClickListener(v -> {
            mSearchEditText.setText("");
            if (mClearSearchBtnContainer != null) {
                mClearSearchBtnContainer.setVisibility(View.GONE);
            }
        });

        mSearchEditText = (CustomEditText) mActivity.findViewById(R.id.searchEditText);
        mSearchEditText.setHint(hint);
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit, even one that deletes the last character, first shows the clear
                // button; afterTextChanged hides it again when the text ends up empty.
                mClearSearchBtnContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listener gets the full text after every change, including the empty string
                // after a clear.
                if (listener != null) {
                    listener.onTextChanged(s.toString());
                }

                if (s.length() == 0) {
                    mClearSearchBtnContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Every step is guarded by a null check, so calling this before initSearchView does nothing.
     * Setting empty text fires the watcher, so the listener receives an empty query.
     */
    public void resetSearchBar() {
        if (mSearchEditText != null) {
            mSearchEditText.setCursorVisible(false);
            mSearchEditText.setText("");
            mSearchEditText.clearFocus();
            RenlaTecUiUtils.hideKeyboard(mSearchEditText);

            if (mClearSearchBtnContainer != null) {
                mClearSearchBtnContainer.setVisibility(View.GONE);
            }
        }

        if (mSearchView != null) {
            mSearchView.setOnTouchListener(null);
        }
    }
}
