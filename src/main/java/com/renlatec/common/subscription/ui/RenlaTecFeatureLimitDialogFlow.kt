/*
 * Shows the feature-limit dialog through DialogConditionalFlow, using the globally registered
 * factory and FeatureLimitDialogEvaluator. The title and desc lambdas run on every show, so the
 * texts follow current state. Their results go into the bundle before the base class shows the
 * dialog.
 */
package com.renlatec.common.subscription.ui

import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.renlatec.common.ui.dialogs.DialogConditionalFlow

class RenlaTecFeatureLimitDialogFlow(
    val title: () -> String?,
    val desc: () -> String?,
    dialogTag: String,
    activity: FragmentActivity
) :
    DialogConditionalFlow<Boolean>(
        RenlaTecSubscriptionGlobalDialogs.featureLimitFactory,
        dialogTag,
        FeatureLimitDialogEvaluator,
        activity
    ) {

    override fun show(bundle: Bundle) {
        // A null result from the lambda is stored as a null string under its key.
        bundle.putString("ARG_CENTER_TITLE", title())
        bundle.putString("ARG_CENTER_DESC", desc())
        super.show(bundle)
    }
}
