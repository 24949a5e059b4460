/*
 * Builds a toolbar from an inflated layout with four icon slots, a title view, a frame for a
 * custom view and a search mode that swaps the normal panel for a text field. Every constructor
 * runs init first, because that is where the lateinit view fields are assigned, and the public
 * setters write straight into those views. Icons go through setCustomIconInner, where a resource
 * id of 0 hides the slot. Search runs from setupSearchBar and the searchEnabled property through
 * showSearchPanel, which toggles the two panels and reports transitions and typed text to the
 * SearchBarListener.
 */
package com.renlatec.common.ui.views

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.renlatec.common.R
import com.renlatec.common.ui.listeners.SearchBarListener
import com.renlatec.common.ui.listeners.TextWatcherImpl
import com.renlatec.common.ui.themes.ThemeUtils
import com.renlatec.common.util.RenlaTecUiUtils

class RenlaTecToolbar : Toolbar {

    /**
     * Selects which slots setMainIcons fills with the themed logo and menu icons; slots a value
     * does not name are left as they were.
     */
    enum class MainButtonVisibility {
        ALL_START, ALL_END, MENU_START_LOGO_END
    }

    private lateinit var ivLeft2: ImageView
    private lateinit var ivRight2: ImageView
    private lateinit var ivLeft1: ImageView
    private lateinit var ivRight1: ImageView
    private lateinit var customViewFrame: FrameLayout
    private lateinit var tvTitle: TextView

    /**
     * Resolved once in init from the view's context, so it is null when that context yields no
     * AppCompatActivity; setXIcon and the resume observer depend on it.
     */
    private var rootActivity: AppCompatActivity? = null
    /**
     * True while the search panel replaces the normal panel; only showSearchPanel writes it, and
     * back handling and the search button reveal read it.
     */
    private var searchBarShowing: Boolean = false
    private var searchBarListener: SearchBarListener? = null

    private lateinit var toolbarPanel: View
    private lateinit var searchModePanel: View
    private lateinit var btnSearch: View
    private lateinit var btnCloseSearch: View
    private lateinit var etSearch: CustomEditText

    /**
     * Per-instance menu handler; when non-null it takes precedence over globalMenuOnClickListener.
     */
    var menuOnClickListener: View.OnClickListener? = null

    /**
     * Per-instance logo handler; when non-null it takes precedence over globalLogoOnClickListener.
     */
    var logoOnClickListener: View.OnClickListener? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * Puts a close icon in the first right slot; the click finishes rootActivity and does nothing
     * if init found no activity.
     */
    fun setXIcon() {
        setCustomIconRight(R.drawable.renlatec_ic_x_toolbar, object : View.OnClickListener {
            override fun onClick(view: View) {
                // Close current activity
                rootActivity?.finish()
            }
        })
    }

    /**
     * The activity is looked up when the icon is clicked rather than taken from rootActivity, and
     * a null lookup makes the click do nothing.
     */
    @JvmOverloads
    fun setBackIcon(@DrawableRes resId: Int = R.drawable.ic_back_toolbar_normal) {
        setCustomIconLeft(resId, object : View.OnClickListener {
            override fun onClick(view: View) {
                RenlaTecUiUtils.getActivityFromView(this@RenlaTecToolbar)?.onBackPressed()
            }
        })
    }

    /**
     * @param searchEnabled Could be changed later, the initial state of search button
     * @param listener Leave null if no callback required
     */
    fun setupSearchBar(
        activity: AppCompatActivity,
        @StringRes searchHint: Int, searchEnabled: Boolean,
        listener: SearchBarListener?
    ) {
        // The search button takes the second right slot, replacing whatever icon or listener was
        // there.
        setCustomIconRight2(R.drawable.ic_toolbar_search_button, object : View.OnClickListener {
            override fun onClick(view: View) {
                showSearchPanel(true)
            }
        })

        etSearch.setHint(searchHint)

        // Assigned before the listener, so disabling here closes an open panel and reports that to
        // the previous listener, not the new one.
        this.searchEnabled = searchEnabled

        this.searchBarListener = listener
    }


    fun removeBackIcon() {
        // A zero resource hides the slot; the listener set earlier stays attached to the hidden
        // view.
        setCustomIconLeft(0, null)
    }

    override fun setTitle(@StringRes title: Int) {
        Log.d(TAG, "setTitle() called with: title = $title")
        super.setTitle(title)
        tvTitle.setText(title)
    }

    /**
     * The isInitialized check lets this override run before init has assigned tvTitle, for example
     * while the superclass constructor sets a title, without throwing.
     */
    override fun setTitle(title: CharSequence) {
        super.setTitle(title)
        if (::tvTitle.isInitialized) {
            tvTitle.text = title
        }
    }

    override fun setTitleTextColor(@ColorInt color: Int) {
        super.setTitleTextColor(color)
        tvTitle.setTextColor(color)
    }


    /**
     * Example: MENU_START_LOGO_END puts the menu icon in ivLeft2 and the logo in ivRight1, leaving
     * ivLeft1 and ivRight2 untouched. A theme attribute that resolves to 0 hides its slot, and
     * null changes nothing.
     */
    fun setMainIcons(visibility: MainButtonVisibility?) {

        when (visibility) {
            MainButtonVisibility.ALL_START -> {
                setCustomIconInner(
                    ivLeft1,
                    ThemeUtils.getThemedResourceRef(getContext(), R.attr.MPTheme_LogoIcon),
                    mInnerLogoOnClickListener
                )
                setCustomIconInner(
                    ivLeft2,
                    ThemeUtils.getThemedResourceRef(getContext(), R.attr.MPTheme_MenuIcon),
                    mInnerMenuOnClickListener
                )
            }
            MainButtonVisibility.ALL_END -> {
                setCustomIconInner(
                    ivRight1,
                    ThemeUtils.getThemedResourceRef(getContext(), R.attr.MPTheme_LogoIcon),
                    mInnerLogoOnClickListener
                )
                setCustomIconInner(
                    ivRight2,
                    ThemeUtils.getThemedResourceRef(getContext(), R.attr.MPTheme_MenuIcon),
                    mInnerMenuOnClickListener
                )
            }
            MainButtonVisibility.MENU_START_LOGO_END -> {
                setCustomIconInner(
                    ivLeft2,
                    ThemeUtils.getThemedResourceRef(getContext(), R.attr.MPTheme_MenuIcon),
                    mInnerMenuOnClickListener
                )
                setCustomIconInner(
                    ivRight1,
                    ThemeUtils.getThemedResourceRef(getContext(), R.attr.MPTheme_LogoIcon),
                    mInnerLogoOnClickListener
                )
            }
            null -> {}
        }
    }

    fun setCustomIconRight(@DrawableRes iconRes: Int, listener: View.OnClickListener?) {
        setCustomIconInner(ivRight1, iconRes, listener)
    }

    fun setCustomIconRight2(@DrawableRes iconRes: Int, listener: View.OnClickListener?) {
        setCustomIconInner(ivRight2, iconRes, listener)
    }

    fun setCustomIconLeft(@DrawableRes iconRes: Int, listener: View.OnClickListener?) {
        setCustomIconInner(ivLeft1, iconRes, listener)
    }

    fun setCustomIconLeft2(@DrawableRes iconRes: Int, listener: View.OnClickListener?) {
        setCustomIconInner(ivLeft2, iconRes, listener)
    }

    /**
     * Views are added without removing earlier ones, so repeated calls stack children until
     * clearCustomView.
     */
    fun setCustomView(view: View) {
        customViewFrame.visibility = View.VISIBLE
        customViewFrame.addView(view)
    }

    fun clearCustomView() {
        customViewFrame.visibility = View.GONE
        customViewFrame.removeAllViews()
    }

    fun setTitleVisibility(visible: Boolean) {
        tvTitle.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Assigning an empty title goes through the CharSequence override, which also empties tvTitle.
     */
    fun clearAll() {
        clearIcons()
        clearCustomView()
        title = ""
    }

    fun clearIcons() {
        ivLeft2.visibility = View.GONE
        ivLeft1.visibility = View.GONE
        ivRight2.visibility = View.GONE
        ivRight1.visibility = View.GONE
    }

    /**
     * A caller's back handling can use the result: true means the press was consumed by closing
     * the search panel, and false means search was not showing.
     */
    fun handleOnBackPressed(): Boolean {
        if (searchBarShowing) {
            showSearchPanel(false)

            return true
        }

        return false
    }

    //region =============== SEARCH BAR ===============

    var searchEnabled = false
        set(newValue) {
            // keep the old value
            Log.d(TAG, "setSearchEnabled called with $newValue")
            // The previous value is captured before assignment so onSetSearchEnabled can tell
            // enabling from re-enabling; the hook runs on every assignment, even when the value is
            // unchanged.
            val oldValue = field
            field = newValue

            onSetSearchEnabled(newValue, oldValue)
        }

    private fun onSetSearchEnabled(newValue: Boolean, oldValue: Boolean) {
        Log.d(TAG, "onSetSearchEnabled() called with: newValue = $newValue, oldValue = $oldValue")

        // Cases: false to true reveals the button only if the panel is closed; true to true shows
        // ivRight2 regardless of the panel; any change to false closes the panel, cancels running
        // animations on the title and button, and hides the button.
        if (newValue) {
            if (oldValue) {
                // already appeared, make it visible
                ivRight2.visibility = View.VISIBLE
            } else {
                // reveal search button if search bar is not showing
                searchButtonRevealAnimation()
            }
        } else {
            // Hide
            showSearchPanel(false)
            tvTitle.animate().cancel()
            ivRight2.animate().cancel()
            ivRight2.visibility = View.GONE
        }
    }


    private fun searchButtonRevealAnimation() {
        Log.d(
            TAG,
            "playSearchModeTitleAnimation() called, searchBarShowing={" + searchBarShowing + "} searchEnabled={" + searchEnabled + "}"
        )
        // No animation runs here; the second right slot is only made visible, and only when search
        // is enabled and the panel is closed.
        if (!searchBarShowing && searchEnabled) {
            ivRight2.visibility = View.VISIBLE
        }
    }

    /**
     * Resource id 0 is the hide signal; the image and listener are replaced only for a nonzero id.
     */
    private fun setCustomIconInner(icon: ImageView, @DrawableRes iconRes: Int, listener: View.OnClickListener?) {
        if (iconRes != 0) {
            icon.visibility = View.VISIBLE
            icon.setImageResource(iconRes)
            icon.setOnClickListener(listener)
        } else {
            icon.visibility = View.GONE
        }
    }

    private fun showSearchPanel(show: Boolean) {
        // Computed before assignment so the listener hears only real transitions, while the
        // visibility, focus, text and keyboard steps run on every call.
        val changed = searchBarShowing != show
        searchBarShowing = show

        toolbarPanel.visibility = if (show) View.GONE else View.VISIBLE
        searchModePanel.visibility = if (show) View.VISIBLE else View.GONE

        if (show) {
            etSearch.isCursorVisible = true
            etSearch.requestFocus()

            RenlaTecUiUtils.showKeyboard(etSearch)
        } else {
            // With a standard EditText this setText passes through the watcher added in init, so
            // onTextChanged can receive an empty string when the panel closes.
            etSearch.setText("")

            RenlaTecUiUtils.hideKeyboard(etSearch)
        }

        if (changed) {
            searchBarListener?.onSearchModeActive(show)
        }
    }
    //endregion SEARCH BAR ===============


    //region --------------- INITIALIZATION ---------------

    private fun init() {
        // Inflating with this view as root attaches the layout's children to the toolbar, so the
        // findViewById calls below resolve against them.
        inflate(getContext(), R.layout.renlatec_toolbar_impl, this)

        rootActivity = RenlaTecUiUtils.getActivityFromView(this)

        // Find views
        ivLeft2 = findViewById(R.id.iv_left_2)
        ivRight2 = findViewById(R.id.iv_right_2)
        ivLeft1 = findViewById(R.id.iv_left_1)
        ivRight1 = findViewById(R.id.iv_right_1)
        customViewFrame = findViewById(R.id.custom_view_frame)
        tvTitle = findViewById(R.id.tv_title)

        toolbarPanel = findViewById(R.id.toolbar_panel)
        searchModePanel = findViewById(R.id.search_mode_panel)
        btnSearch = findViewById(R.id.iv_toolbar_search)
        btnCloseSearch = findViewById(R.id.iv_toolbar_search_x)
        etSearch = findViewById(R.id.et_toolbar_search)

        // Init views
        clearAll()
        tvTitle.text = title
        tvTitle.visibility = View.GONE

        // Zero insets and padding let the inflated layout span the full toolbar width instead of
        // starting after the default content inset.
        setContentInsetsAbsolute(0, 0)

        setPadding(0, 0, 0, 0)

        if (!isInEditMode) {
            // remove dummy data
            clearAll()
        }

        // Search bar setup
        btnCloseSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showSearchPanel(false)
            }
        })

        etSearch.addTextChangedListener(object : TextWatcherImpl() {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable becomes the string "null" through Kotlin's toString on a
                // nullable receiver.
                searchBarListener?.onTextChanged(s.toString())
            }
        })

        // Each resume re-runs the reveal check, bringing the search button back if search is
        // enabled and the panel is closed; no observer is registered when rootActivity is null.
        this.rootActivity?.lifecycle?.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
            fun onResume() {
                searchButtonRevealAnimation()
            }
        })
    }

    /**
     * Tries the instance handler first, then the shared global one, and does nothing if neither is
     * set. Because setCustomIconInner hands this object to the views, reassigning the property
     * affects only icons set afterwards.
     */
    var mInnerMenuOnClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            if (menuOnClickListener != null) {
                menuOnClickListener?.onClick(view)
            } else if (globalMenuOnClickListener != null) {
                globalMenuOnClickListener?.onClick(view)
            }
        }
    }

    var mInnerLogoOnClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            if (logoOnClickListener != null) {
                logoOnClickListener?.onClick(view)
            } else if (globalLogoOnClickListener != null) {
                globalLogoOnClickListener?.onClick(view)
            }
        }
    }
    //endregion


    companion object {
        private const val TAG = "RenlaTecToolbar"

        //region =============== PARAMS / VARIABLES ===============
        const val TOOLBAR_TITLE_ENABLED = false

        const val SEARCH_BUTTON_CROSSFADE_DELAY = 1000L
        const val SEARCH_BUTTON_CROSSFADE_DURATION = 300L

        /**
         * Held in the companion object, so it is shared by every toolbar and used whenever an
         * instance has no logoOnClickListener of its own.
         */
        @JvmStatic
        var globalLogoOnClickListener: View.OnClickListener? = null

        /**
         * Shared by every toolbar in the same way and used whenever an instance has no
         * menuOnClickListener of its own.
         */
        @JvmStatic
        var globalMenuOnClickListener: View.OnClickListener? = null
        //endregion
    }
}
