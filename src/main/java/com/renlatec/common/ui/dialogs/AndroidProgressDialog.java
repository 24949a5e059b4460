/*
 * Shows a ProgressDialog with a message that the user can't cancel, so it stays until code
 * dismisses the fragment; the message lives in the arguments Bundle so it survives recreation.
 */
package com.renlatec.common.ui.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class AndroidProgressDialog extends DialogFragment {

	private static final String ARG_MESSAGE = "ARG_MESSAGE";

	public AndroidProgressDialog() {
		if (getArguments() == null)
			setArguments(new Bundle());
	}

	public void setMessage(CharSequence message) {
		getArguments().putCharSequence(ARG_MESSAGE, message);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		CharSequence text = getArguments().getCharSequence(ARG_MESSAGE, "");

		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setCancelable(false);
		dialog.setMessage(text);

		return dialog;
	}
}
