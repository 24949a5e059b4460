/*
 * Builds a floating action menu in a given root view, with one extended button per VaultMenuItem
 * followed by a main button, all in one container. buildMenu must run first, because the other
 * public methods use fields it sets. open and close flip isMenuOpen, animate the buttons and
 * switch the root's backdrop between a themed, touch-catching state and a cleared one. Each click
 * reaches the listener as the button's position in the container.
 */
package com.renlatec.myvault.viewHelper

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout

import androidx.core.view.children

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.renlatec.common.ui.themes.ThemeUtils
import com.renlatec.myvault.R
import com.renlatec.myvault.models.VaultMenuItem

class VaultFloatingButton(
    private val context: Context,
    private val root: ViewGroup,
    private var items: ArrayList<VaultMenuItem>?,
    listener: FloatingBtnClickListener
) {
    private lateinit var fabContainer: LinearLayout
    private lateinit var fab: ExtendedFloatingActionButton
    private lateinit var screenView: ViewGroup
    /**
     * Guards open and close so each acts only on a real change; a second open in a row does
     * nothing.
     */
    var isMenuOpen: Boolean = false
    private var listener: FloatingBtnClickListener? = listener

    /**
     * Call once before open, close, hideMenu or showMenu; until then fab and screenView are
     * uninitialized and those calls throw.
     */
    fun buildMenu() {
        val inflate = LayoutInflater.from(context).inflate(
            R.layout.vault_menu_layout,
            root
        )
        // With a non-null root and no attachToRoot argument, inflate attaches the layout and
        // returns root itself, so backdrop and visibility changes apply to root.
        screenView = inflate as ViewGroup
        fabContainer = screenView.findViewById(R.id.floatingBtnContainer)
        if (items != null) {
            // Each item's index is the child count before it is added, so three items get 0, 1 and
            // 2.
            for (item in items!!) {
                fabContainer.addView(
                    createItemFloatingButton(
                        context, item, fabContainer.childCount
                    )
                )
            }
            // The container has no width until its first layout pass; the listener removes itself
            // so the width adjustment runs once, after that pass.
            fabContainer.getViewTreeObserver()
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        fabContainer.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(
                                this
                            )
                        adjustItemsWidthAccordingToContainerWidth()
                    }
                })
        }
        // The main button is added after the items, so its index equals the item count: 3 with
        // three items, 0 when items is null.
        fab = createMenuFloatingButton(context, fabContainer.childCount)
        fabContainer.addView(fab)
    }

    private fun createMenuFloatingButton(
        context: Context,
        index: Int
    ): ExtendedFloatingActionButton {
        val extendedFloatingActionButton = LayoutInflater.from(
            context
        ).inflate(R.layout.vault_floating_button, fabContainer, false
        ) as ExtendedFloatingActionButton
        // This handler only reports the index; it does not call open, so the listener decides
        // whether the menu opens.
        extendedFloatingActionButton.setOnClickListener((object : View.OnClickListener {
            override fun onClick(view: View) {
                if (listener != null) {
                    listener!!.onClick(index)
                }
            }
        }))
        return extendedFloatingActionButton
    }

    private fun createItemFloatingButton(
        context: Context,
        item: VaultMenuItem,
        index: Int
    ):
            ExtendedFloatingActionButton {
        val extendedFloatingActionButton = LayoutInflater.from(
            context
        ).inflate(
            R.layout.vault_floating_button_item, fabContainer, false
        ) as ExtendedFloatingActionButton
        extendedFloatingActionButton.setText(item.textResID)
        extendedFloatingActionButton.setIconResource(item.iconResID)
        extendedFloatingActionButton.setOnClickListener((object : View.OnClickListener {
            override fun onClick(view: View) {
                if (listener != null) listener!!.onClick(index)
                close()
            }
        }))
        return extendedFloatingActionButton
    }

    /**
     * Gives every child, main button included, the container's width; the cast needs every child
     * to be an ExtendedFloatingActionButton, as all views added by buildMenu are.
     */
    private fun adjustItemsWidthAccordingToContainerWidth() {
        for (v in fabContainer.children) {
            (v as ExtendedFloatingActionButton).setWidth(fabContainer.getWidth())
        }
    }

    fun open() {
        if (!isMenuOpen) {
            isMenuOpen = true
            val fadeAnim = AnimationUtils.loadAnimation(context, R.anim.anim_fade_in)
            val backgroundResID = ThemeUtils.getThemedResourceRef(
                context!!, R.attr.MPTheme_BackgroundColor_PopupTransparentWithBottom
            )
            // While open, any touch on the backdrop closes the menu and returns true, so the event
            // does not reach views beneath it.
            setScreenViewAnimationAndBackground(fadeAnim, backgroundResID, true, object : View.OnTouchListener {
                @SuppressLint("ClickableViewAccessibility")
                override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                    close()
                    return true
                }
            })
            val openAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_open_menu)
            val openItemAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_open_menu_item)
            setMainFabAndItsChildrenAnimation(openAnimation, openItemAnimation, true)
        }
    }

    fun close() {
        if (isMenuOpen) {
            isMenuOpen = false
            // Passing 0 to setBackgroundResource removes the backdrop, and the false flags with a
            // null touch listener stop root from catching touches.
            setScreenViewAnimationAndBackground(null, 0x00000000, false, null)
            val closeAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_close_menu)
            fab.startAnimation(closeAnimation)
            val closeItemAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_close_menu_item)
            setMainFabAndItsChildrenAnimation(closeAnimation, closeItemAnimation, false)
        }
    }

    fun hideMenu() {
        screenView.visibility = View.GONE
    }

    fun showMenu() {
        screenView.visibility = View.VISIBLE
    }

    private fun setScreenViewAnimationAndBackground(
        animationBg: Animation?, color: Int,
        clickable: Boolean, touchListener: View.OnTouchListener?
    ) {
        screenView.setBackgroundResource(color)
        screenView.setFocusable(clickable)
        screenView.setClickable(clickable)
        if (animationBg != null) {
            screenView.startAnimation(animationBg)
        }
        screenView.setOnTouchListener(touchListener)
    }

    private fun setMainFabAndItsChildrenAnimation(
        animationFab: Animation,
        animationItems: Animation, clickable: Boolean
    ) {
        fab.startAnimation(animationFab)
        // The main button is the last child; only the item buttons are animated here
        for (v in fabContainer.children) {
            if (v != fabContainer.children.last()) {
                // Items become clickable on open and non-clickable on close, so a closed menu's
                // items ignore taps.
                v.isClickable = clickable
                v.startAnimation(animationItems)
            }
        }
    }

    /**
     * Item buttons report 0 up to the item count minus one; the main button reports the item
     * count.
     */
    interface FloatingBtnClickListener {
        fun onClick(index: Int)
    }
}
