package com.renlatec.common.ui.layouts

import android.content.Context
import android.util.AttributeSet

import com.renlatec.common.R

/** Text input layout using the password input style and layout. */
class RenlaTecPasswordInputLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
): RenlaTecTextInputLayout(
    context,
    attrs,
    R.attr.MPTheme_PasswordInputStyle,
    R.layout.renlatec_password_input_layout)
