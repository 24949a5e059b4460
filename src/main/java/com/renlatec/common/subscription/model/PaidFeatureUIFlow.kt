/*
 * Pairs a PaidFeature with an optional DialogConditionalFlow. The secondary constructors build the
 * PaidFeature from a runnable, using DefaultPaidFeatureLimit unless a limit is passed.
 */
package com.renlatec.common.subscription.model

import android.os.Bundle

import com.renlatec.common.arch.ArgumentRunnable
import com.renlatec.common.ui.dialogs.DialogConditionalFlow

class PaidFeatureUIFlow @JvmOverloads constructor(
        val paidFeature: PaidFeature,
        val dialogFlow: DialogConditionalFlow<Boolean>? = null) {
    constructor(featureRunnable: ArgumentRunnable<Bundle?>) : this(PaidFeature(featureRunnable))
    constructor(featureRunnable: ArgumentRunnable<Bundle?>, featureLimit: PaidFeatureLimit, dialogFlow: DialogConditionalFlow<Boolean>?) :
            this(PaidFeature(featureRunnable, featureLimit), dialogFlow)
}
