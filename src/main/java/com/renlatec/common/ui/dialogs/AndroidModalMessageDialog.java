/*
 * Shows a Material alert dialog with one message and an OK button that dismisses it. The message
 * is kept in the fragment's arguments Bundle, so it is still there when the framework recreates
 * the fragment.
 */
package com.renlatec.common.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.renlatec.common.R;

public class AndroidModalMessageDialog extends DialogFragment {

	private static final String ARG_MESSAGE = "ARG_MESSAGE";

	public AndroidModalMessageDialog() {
		// Gives setMessage a Bundle to write into before the fragment is shown.
		if (getArguments() == null)
			setArguments(new Bundle());
	}

	public void setMessage(CharSequence message) {
		getArguments().putCharSequence(ARG_MESSAGE, message);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		CharSequence text = getArguments().getCharSequence(ARG_MESSAGE, "");

		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());

		builder.setMessage(text)
				.setPositiveButton(R.string.renlatec_button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dismiss();
					}
				});

		return builder.create();
	}
}
