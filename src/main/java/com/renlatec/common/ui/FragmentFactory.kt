package com.renlatec.common.ui

import android.os.Bundle

import androidx.fragment.app.Fragment

/**
 * Fragment에 전달할 매개변수를 bundle로 전달할 수 있도록 만듬
 */
fun interface FragmentFactory<T : Fragment> {
    /**
     * args may be null, so implementations must handle a missing bundle.
     */
    fun create(args: Bundle?): T
}
