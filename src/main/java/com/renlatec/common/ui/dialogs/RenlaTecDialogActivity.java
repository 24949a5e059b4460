/*
 * Runs a RenlaTecAlertDialogFragment inside its own activity from arguments passed in the Intent,
 * and passes outcomes to an optional listener class named in the Intent. The listener is created
 * by reflection in onCreate, the dialog is added in onStart, and each result or cancel is
 * forwarded to the listener before the activity finishes.
 */
package com.renlatec.common.ui.dialogs;

import android.app.Activity;
import android.os.Bundle;

import com.renlatec.common.locale.view.RenlaTecBaseActivity;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.common.util.log.MPRLog;

/**
 * Hosts a RenlaTecAlertDialogFragment built from the Intent's argument Bundle, and finishes as
 * soon as the dialog reports a result or a cancel.
 */
public class RenlaTecDialogActivity extends RenlaTecBaseActivity implements RenlaTecDialogListener {

	/**
	 * Holds the fully qualified name of a DialogActivityListener class, which needs a public
	 * no-argument constructor.
	 */
	public static final String EXTRA_DIALOG_LISTENER = "EXTRA_DIALOG_LISTENER";
	public static final String EXTRA_DIALOG_ARGUMENTS = "EXTRA_DIALOG_ARGUMENTS";
	private final static String TAG = "RenlaTecDialogActivity";
	private DialogActivityListener mListener;
	private Bundle mDialogArguments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDialogArguments = getIntent().getBundleExtra(EXTRA_DIALOG_ARGUMENTS);
		// With no arguments there is nothing to show; returning right after finish leaves
		// mDialogArguments null, which onStart checks.
		if (mDialogArguments == null) {
			MPRLog.e(TAG, "onCreate: no arguments supplied");
			finish();
			return;
		}

		String listenerName = getIntent().getStringExtra(EXTRA_DIALOG_LISTENER);
		if (listenerName != null) {
			try {
				// Any failure to load, create or cast the class becomes an
				// IllegalArgumentException, so a bad name makes onCreate throw instead of running
				// without a listener.
				mListener = (DialogActivityListener) Class.forName(listenerName).newInstance();
				mListener.onActivityCreated(this);
				MPRLog.d(TAG, "RenlaTecDialogActivity: setupDialogListener: mListener=" + mListener);
			} catch (Exception e) {
				e.printStackTrace();
				throw new IllegalArgumentException("Cannot instantiate class " + listenerName + " as RenlaTecDialogListener", e);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The dialog is added once: a restart keeps the one already shown.
		if (mDialogArguments == null || getSupportFragmentManager().findFragmentByTag("") != null) {
			return;
		}

		RenlaTecAlertDialogFragment dialog = new RenlaTecAlertDialogFragment();
		dialog.setArguments(mDialogArguments);
		RenlaTecUiUtils.showDialogWithTransition(this, dialog, "");
	}

	@Override
	public void onDialogResult(String dialogTag, int buttonId, Bundle result) {
		MPRLog.d(TAG, "onDialogResult() called with: dialogTag = [" + dialogTag + "], buttonIndex = [" + buttonId + "], extraData = [" + result + "]");
		if (mListener != null) {
			// Forwarded before finish so the listener gets the result first.
			mListener.onDialogResult(dialogTag, buttonId, result);
		}
		finish();
	}

	@Override
	public void onDialogCancel(String dialogTag, Bundle result) {
		MPRLog.d(TAG, "onDialogCancel() called with: dialogTag = [" + dialogTag + "]");
		if (mListener != null) {
			mListener.onDialogCancel(dialogTag, result);
		}
		finish();
	}

	public interface DialogActivityListener extends RenlaTecDialogListener {
		void onActivityCreated(Activity activity);
	}
}
