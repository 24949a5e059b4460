/*
 * Maps a dialog result to true only when its type is OK and its button index equals the
 * continue-to-paywall index 0.
 */
@file:JvmName("BaseFeatureLimitDialogKt")

package com.renlatec.common.subscription.ui

import com.renlatec.common.ui.dialogs.DialogResultEvaluator
import com.renlatec.common.ui.dialogs.DialogResultType

val FeatureLimitDialogEvaluator =
    DialogResultEvaluator<Boolean> { dialogResult ->
        dialogResult.type === DialogResultType.OK &&
                dialogResult.buttonIndex == BaseFeatureLimitDialog.RESULT_INDEX_CONTINUE_TO_PAYWALL
    }
