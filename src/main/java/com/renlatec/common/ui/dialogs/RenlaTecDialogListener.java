package com.renlatec.common.ui.dialogs;

import android.os.Bundle;

/**
 * Receives dialog outcomes. For RenlaTecAlertDialogFragment, buttonId is the zero-based button
 * index.
 */
public interface RenlaTecDialogListener {
	void onDialogResult(String dialogTag, int buttonId, Bundle result);
	void onDialogCancel(String dialogTag, Bundle result);
}
