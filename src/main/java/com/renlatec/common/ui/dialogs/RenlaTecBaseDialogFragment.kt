package com.renlatec.common.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import com.renlatec.common.R
import com.renlatec.common.ui.ViewFactory
import com.renlatec.common.ui.themes.ThemeUtils

/**
It is a dialog with three parts. This part must be decorated according to the design logic
╭────────────────╮
│     ╳          │
│    Top Decor   │
│ ┌────────────┐ │
│ │            │ │
│ │   Center   │ │
│ │   View     │ │
│ │ Factory    │ │
│ └────────────┘ │
│                │  <-- Mixed view(outside the dialog)
│ ============== │
│                │
│   The stuffs   │   <-- Specifically drawn portion of the above content (within the dialog)
│                │       It might be white in light theme
│ ============== │
╰────────────────╯
showXButton: The X on the top of popup's top-center. Clicking it dismisses the dialog.
cancelOnBackgroundClick: Clicking the background dismisses the dialog.
solidBackground: If true, the body area gets a solid themed background and consumes clicks; otherwise it is transparent.
*/
open class RenlaTecBaseDialogFragment : AbstractBaseDialogFragment() {

    enum class BaseLayout() {
        FULL, CARD
    }

    protected lateinit var btnMainX: View

    /**
     * Change the shape and appearance of the base layout.
     * Use this function to set a base layout before call show().
     */
    fun setBaseLayout(baseLayout: BaseLayout) {
        // Every setter writes into the arguments bundle, so it throws if no arguments were set. It
        // must run before onCreateDialog reads the values.
        this.requireArguments().putString(ARG_BASE_POPUP_LAYOUT, baseLayout.name)

    }

    fun setShowXButton(showX: Boolean) {
        this.requireArguments().putBoolean(ARG_SHOW_X_BUTTON, showX)
    }

    fun setCancelOnBackgroundClick(value: Boolean) {
        this.requireArguments().putBoolean(ARG_CANCEL_ON_BACKGROUND_CLICK, value)
    }

    fun setDialogAreaSolidBackground(whiteBg: Boolean) {
        this.requireArguments().putBoolean(ARG_DIALOG_CONTENT_SOLID_BACKGROUND, whiteBg)
    }

    fun setPopupKeyboard(value: Boolean) {
        this.requireArguments().putBoolean(ARG_POPUP_KEYBOARD, value)
    }

    /**
     * Default layout setup for the central area of dialog.
     * The typical UX is an icon and description.
     */
    fun setSimpleCenterLayout(@DrawableRes imageRes: Int, title: String?, content: String?) {
        // An empty string, not null, is passed for the confirmed content.
        this.setSimpleCenterLayout(imageRes, title, content, "")
    }

    /**
     * Default layout setup for the central area of dialog with the secondary layout.
     * The typical UX is an icon and description.
     * @param confirmedContent The result content. It will be appeared with the different font such as bold.
     */
    fun setSimpleCenterLayout(@DrawableRes imageRes: Int, title: String?, content: String?, confirmedContent: String?) {
        this.setSimpleCenterLayout(imageRes, title, content, confirmedContent, R.layout.renlatec_modal_dialog_center)
    }

    /**
     * @param confirmedContent The result of content. It might be appeared with the different font such as bold.
     */
    fun setSimpleCenterLayout(@DrawableRes imageRes: Int, title: String?, content: String?, confirmedContent: String?, @LayoutRes layoutRes: Int) {
        this.setCenterViewFactory(RenlaTecDialogCenterViewFactory::class.java)
        this.requireArguments().let {
            // These keys share the bundle with the ARG_ keys, so they must not reuse those names.
            it.putInt("centerLayoutResource", layoutRes)
            it.putInt("centerImageResource", imageRes)
            it.putString("centerTitleText", title)
            it.putString("centerContentText", content)
            it.putString("centerConfirmedContentText", confirmedContent)
        }
    }
    /**
     * Sets the factory that creates the center view in createCenterView().
     *
     * The factory must be a subclass of the ViewFactory.
     *
     * Note that the class must have a default constructor.
     * To customize the factory with the bundle, the factory class can use bundle param on the createView function.
     */
    fun <T : ViewFactory> setCenterViewFactory(factory: Class<T>) {
        this.requireArguments().putString(ARG_CENTER_VIEW_FACTORY, factory.name)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = this.requireArguments()
        // An unknown or misspelled layout name makes valueOf throw IllegalArgumentException; a
        // missing one falls back to FULL.
        val base = BaseLayout.valueOf(args.getString(ARG_BASE_POPUP_LAYOUT, BaseLayout.FULL.name))
        // Defaults: X shown, background taps ignored, solid body, no keyboard on show.
        val showXButton = args.getBoolean(ARG_SHOW_X_BUTTON, true)
        val cancelOnBackgroundClick = args.getBoolean(ARG_CANCEL_ON_BACKGROUND_CLICK, false)
        val isDialogContentSolidBackground = args.getBoolean(ARG_DIALOG_CONTENT_SOLID_BACKGROUND, true)
        val isPopupKeyboard = args.getBoolean(ARG_POPUP_KEYBOARD, false)

        val li = LayoutInflater.from(context)
        val view = li.inflate(resolveBaseLayoutType(base), null).also {
            if (cancelOnBackgroundClick) {
                // The root fills the window, so a tap anywhere not consumed by a child view
                // dismisses the dialog.
                it.setOnClickListener { _ -> dismissAndNotifyListener() }
            }

            // Both base layouts must contain R.id.iv_x. btnMainX is assigned only here, so
            // subclasses may read it only after onCreateDialog.
            btnMainX = it.findViewById(R.id.iv_x)
            if (showXButton) {
                btnMainX.visibility = View.VISIBLE
                btnMainX.setOnClickListener { dismissAndNotifyListener() }

            } else {
                btnMainX.visibility = View.GONE
            }
        }

        //Center area.
        (view.findViewById(R.id.frame_center_custom_view) as FrameLayout).also {
            it.addView(createCenterView(li, it))
        }

        //Body area.
        (view.findViewById(R.id.frame_dialog_view) as FrameLayout).also {
            it.addView(createInnerDialogView(li, it))

            it.setBackgroundColor(if (isDialogContentSolidBackground) ThemeUtils.getThemedColorValue(requireContext(), R.attr.MPTheme_BackgroundColor_PopupBottomPanel) else resources.getColor(R.color.renlatec_transparent))
            //eat click event to prevent click through.
            //The click event should not be passed to the superview.
            if (isDialogContentSolidBackground) {
                // The body eats clicks only when solid, so they never reach the root's dismiss
                // listener. A transparent body lets clicks through to the root.
                it.isClickable = true
            }
        }

        //build the dialog
        return Dialog(requireActivity(), R.style.RenlaTecDialog).also { dlg ->
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Inflating with a null parent drops the root's XML layout params, so they are set
            // here to fill the dialog.
            view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dlg.setContentView(view)
            dlg.window!!.also {
                //make sure that the window size is not determined by its content
                it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // The window background variant follows the same solid flag as the body, so the
                // panel behind the body matches it.
                it.setBackgroundDrawableResource(ThemeUtils.getThemedResourceRef(requireContext(), if (isDialogContentSolidBackground) R.attr.MPTheme_BackgroundColor_PopupTransparentWithBottom else R.attr.MPTheme_BackgroundColor_PopupTransparentNoBottom))
                // ADJUST_PAN is always set. The keyboard opens on show only when popupKeyboard is
                // true.
                it.setSoftInputMode(if (isPopupKeyboard) WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN else WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            }
        }
    }

    /**
     * Creates the center view.
     * If no view factory is set, it returns an empty view.
     * @param inflater The layout inflater that has application context.
     */
    protected open fun createCenterView(inflater: LayoutInflater, container: FrameLayout): View {
        //get predefined view factory from the arguments.
        val args = this.requireArguments()
        // The factory is stored by class name so it survives recreation from the arguments bundle.
        // It needs a public no-arg constructor, and any instantiation failure is rethrown as
        // IllegalArgumentException. An empty name returns an empty view directly from the
        // function.
        val factory = requireArguments().getString(ARG_CENTER_VIEW_FACTORY, "").let {
            if (it.isNotEmpty()) {
                try {
                    @Suppress("UNCHECKED_CAST")
                    (Class.forName(it) as Class<ViewFactory>).newInstance()
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw IllegalArgumentException("Cannot instantiate class $it as ViewFactory", e)
                }
            } else {
                return createEmptyView()
            }
        }
        // The factory gets the whole arguments bundle, including the center keys written by
        // setSimpleCenterLayout.
        return factory.createView(container.context, args)
    }

    /**
     * The body. It might be white.
     */
    protected open fun createInnerDialogView(inflater: LayoutInflater, container: FrameLayout): View {
        //put a view of main dialog.
        return createEmptyView()
    }

    open protected fun resolveBaseLayoutType(baseLayout: BaseLayout): Int {
        return when (baseLayout) {
            BaseLayout.FULL -> R.layout.renlatec_popup_dialog_base_full
            BaseLayout.CARD -> R.layout.renlatec_popup_dialog_base_card
        }
    }

    private fun createEmptyView(): View {
        return View(context).also {
            // Zero size, so an absent center or body takes no space in its frame.
            it.layoutParams = FrameLayout.LayoutParams(0, 0)
        }
    }

    companion object {
        protected const val ARG_SHOW_X_BUTTON = "showXButton"
        protected const val ARG_CANCEL_ON_BACKGROUND_CLICK = "cancelOnBackgroundClick"
        protected const val ARG_DIALOG_CONTENT_SOLID_BACKGROUND = "dialogContentSolidBackground"
        protected const val ARG_POPUP_KEYBOARD = "popupKeyboard"
        protected const val ARG_CENTER_VIEW_FACTORY = "centerViewFactory"
        protected const val ARG_BASE_POPUP_LAYOUT = "basePopupLayout"
    }
}
