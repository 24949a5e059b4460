/*
 * Shows every registered debug option as a vertical list of views, built once when the activity is
 * created. onCreate sets the layout, and initView then sets up the toolbar and fills
 * debugOptionsLayout from DebugOptionsManager.debugOptions, one view per option in registration
 * order. Reading debugOptions is the first touch of DebugOptionsManager, and that first touch runs
 * its init, which registers the common options. Boolean options become preference switches,
 * actions become themed buttons, headers become centred headline text, and string options get an
 * empty placeholder view.
 */
package com.renlatec.common.debug

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.f2prateek.rx.preferences2.Preference
import com.renlatec.common.R
import com.renlatec.common.locale.view.RenlaTecBaseActivity
import com.renlatec.common.preferences.RxPreferencesHelper
import com.renlatec.common.ui.CommonViews
import com.renlatec.common.ui.views.RenlaTecToolbar
import com.renlatec.common.util.log.MPRLog

class DebugOptionsActivity : RenlaTecBaseActivity() {

  private lateinit var commonViews: CommonViews
  private lateinit var debugOptionsLayout: ViewGroup

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.debug_options_activity)
    initView()
    observeViewModel()
  }

  private fun initView() {
    commonViews = CommonViews(this)
    (findViewById<View>(R.id.renlatec_toolbar) as RenlaTecToolbar).apply {
      setTitle("Debug options")
      setBackIcon()
    }
    debugOptionsLayout = findViewById(R.id.debug_options_layout)
    populateOptions()
  }

  private fun populateOptions() {
    DebugOptionsManager.debugOptions.forEach { debugOption ->
      MPRLog.d(TAG, "populateOptions: debugOption=$debugOption")
      // Kinds with no view, such as STRING, fall back to an empty View, so every option still adds
      // exactly one child.
      val debugOptionView = when (debugOption.type) {
        // The unchecked cast holds for options made by createBoolean, which only accepts a
        // Preference<Boolean>.
        DebugOption.Type.BOOLEAN -> RxPreferencesHelper.createSwitchLayout(
          this,
          debugOption.preference as Preference<Boolean>,
          debugOption.displayTitle.loadString(),
          ""
        )
        DebugOption.Type.STRING -> null
        DebugOption.Type.ACTION -> createActionView(debugOption)
        DebugOption.Type.HEADER -> TextView(this, null, R.attr.MPTheme_TextAppearance_HeadlineSmall).apply {
          gravity = Gravity.CENTER
          val margin = resources.getDimensionPixelSize(R.dimen.renlatec_scalable_size_10dp)
          setPadding(margin, margin, margin, margin)
          text = debugOption.displayTitle.loadString()
        }
      } ?: View(this)
      MPRLog.d(TAG, "populateOptions: debugOptionView=$debugOptionView")
      // Each child fills the width and wraps its height, and this replaces any layout params the
      // outer view already had.
      debugOptionView.layoutParams = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
      )
      debugOptionsLayout.addView(debugOptionView)
    }
  }

  /**
   * Wraps the button in a FrameLayout so the button's FrameLayout margins take effect, because
   * populateOptions replaces the outer view's layout params. Each click creates fresh
   * DebugActionArguments that hold this activity.
   */
  private fun createActionView(debugOption: DebugOption): View {
    return Button(this, null, R.attr.MPTheme_ButtonStyle1).apply {
      text = debugOption.displayTitle.loadString()
      setOnClickListener {
        debugOption.action?.run(DebugActionArguments(this@DebugOptionsActivity))
      }
      val layoutParams = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.WRAP_CONTENT
      )
      val margin = resources.getDimensionPixelSize(R.dimen.renlatec_scalable_size_2dp)
      layoutParams.setMargins(0, margin, 0, margin)
      setLayoutParams(layoutParams)
    }.let {
      val frameLayout = FrameLayout(this)
      frameLayout.addView(it)
      frameLayout
    }
  }

  private fun observeViewModel() {
  }

  companion object {
    private const val TAG = "DebugOptionsActivity"
  }
}
