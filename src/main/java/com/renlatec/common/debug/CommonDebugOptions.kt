/*
 * Registers a "Common" header and two actions with DebugOptionsManager; each action opens a sample
 * alert dialog. Both actions build the same dialog through createBaseDebugTestDialog, switch it to
 * the full or card base layout, and show it with a transition under one shared tag. setup runs
 * from DebugOptionsManager's init block, so the order of the calls here sets the order in which
 * the entries appear.
 */
package com.renlatec.common.debug

import androidx.fragment.app.DialogFragment
import com.renlatec.common.R
import com.renlatec.common.arch.ArgumentRunnable
import com.renlatec.common.resource.StringModel
import com.renlatec.common.ui.dialogs.RenlaTecAlertDialogFragment
import com.renlatec.common.ui.dialogs.RenlaTecBaseDialogFragment
import com.renlatec.common.util.RenlaTecUiUtils

object CommonDebugOptions {

  /**
   * Entries are appended in call order, so the header has to be added before the actions it
   * labels. A second call would append duplicates, because addDebugOption does no checking.
   */
  fun setup() {
    DebugOptionsManager.addDebugOption(DebugOption.createHeader(StringModel("Common")))
    DebugOptionsManager.addDebugOption(
      DebugOption.createAction(
        ArgumentRunnable(CommonDebugOptions::showFullTestPopup),
        StringModel("Test full popup")
      )
    )
    DebugOptionsManager.addDebugOption(
      DebugOption.createAction(
        ArgumentRunnable(CommonDebugOptions::showCardTestPopup),
        StringModel("Test card popup")
      )
    )
  }

  /**
   * Both popups are shown under this same tag.
   */
  const val DIALOG_TAG = "DEBUG_POPUP"

  fun showFullTestPopup(args: DebugActionArguments) {
    // The cast holds only while the alert dialog type extends RenlaTecBaseDialogFragment;
    // otherwise it throws ClassCastException.
    val dialogFragment = createBaseDebugTestDialog(args) as RenlaTecBaseDialogFragment
    dialogFragment.setBaseLayout(RenlaTecBaseDialogFragment.BaseLayout.FULL)
    RenlaTecUiUtils.showDialogWithTransition(args.activity, dialogFragment, DIALOG_TAG)
  }

  fun showCardTestPopup(args: DebugActionArguments) {
    val dialogFragment = createBaseDebugTestDialog(args) as RenlaTecBaseDialogFragment
    dialogFragment.setBaseLayout(RenlaTecBaseDialogFragment.BaseLayout.CARD)
    // The card variant turns off the solid background that the base dialog turns on.
    dialogFragment.setDialogAreaSolidBackground(false)
    RenlaTecUiUtils.showDialogWithTransition(args.activity, dialogFragment, DIALOG_TAG)
  }

  /**
   * Returns the alert dialog typed as DialogFragment, so callers cast it back to set the base
   * layout before showing it.
   */
  fun createBaseDebugTestDialog(args: DebugActionArguments): DialogFragment {
    val dialogFragment = RenlaTecAlertDialogFragment().apply {
      setShowXButton(true)
      setCancelOnBackgroundClick(true)
      setDialogAreaSolidBackground(true)
      // The count, the labels and the style attributes all describe two buttons, so changing the
      // count needs matching arrays.
      setNumberOfButtons(2)
      setButtonLabels(arrayOf("button 1", "button 2"))
      setButtonStyles(intArrayOf(R.attr.MPTheme_ButtonStyle1, R.attr.MPTheme_ButtonStyle2))
      setSimpleCenterLayout(
        R.drawable.ic_logo_teal,
        "this is a title",
        "this is a very very very very very very very long long long long long description"
      )
    }
    return dialogFragment
  }

}
