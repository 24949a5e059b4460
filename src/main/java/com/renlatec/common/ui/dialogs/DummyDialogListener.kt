package com.renlatec.common.ui.dialogs

import android.os.Bundle

/**
 * Default listener, so callbacks can always be invoked without a null check.
 */
object DummyDialogListener : RenlaTecDialogListener {
  override fun onDialogResult(dialogTag: String?, buttonIndex: Int, extraData: Bundle?) {
    // Dummy - do nothing here
  }

  override fun onDialogCancel(dialogTag: String, extraData: Bundle) {
    // Dummy - do nothing here
  }
}
