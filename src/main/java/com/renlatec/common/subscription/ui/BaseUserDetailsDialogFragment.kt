/*
 * Gives partner user-details dialogs a shared submit flow. onCreate builds the UI helper, gets a
 * RedeemCodeViewModel scoped to this fragment, creates CommonViews, and then subscribes to the
 * view model. Subclasses call submit with the collected details and get the outcome through
 * onSubmitCompleted when sendDetailsCompletionEvent emits.
 */
package com.renlatec.common.subscription.ui

import android.os.Bundle
import android.util.Log

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.renlatec.common.subscription.network.model.GeneralPartnerUserDetails
import com.renlatec.common.subscription.viewmodel.RedeemCodeViewModel
import com.renlatec.common.ui.CommonViews

abstract class BaseUserDetailsDialogFragment : DialogFragment() {

    protected lateinit var mSubscriptionUiHelper: RenlaTecSubscriptionUiHelper

    protected lateinit var mRedeemCodeViewModel: RedeemCodeViewModel
    protected lateinit var mCommonViews: CommonViews

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mSubscriptionUiHelper = RenlaTecSubscriptionUiHelper(this)

        mRedeemCodeViewModel = ViewModelProviders.of(this).get(RedeemCodeViewModel::class.java)

        // initView must run before observeViewModel, because observeViewModel reads the lateinit
        // mCommonViews and would throw if it were not yet set.
        initView()
        observeViewModel()
    }

    /* ---------- submit ----------*/
    protected fun submit(details: GeneralPartnerUserDetails) {
        mRedeemCodeViewModel.submitUserDetails(details)
    }

    private fun initView() {
        mCommonViews = CommonViews(activity)
    }

    private fun observeViewModel() {
        mCommonViews.observeCommonStreams(mRedeemCodeViewModel.commonStreams)

        // Using the fragment as lifecycle owner stops delivery once the fragment is destroyed.
        mRedeemCodeViewModel.sendDetailsCompletionEvent.observe(this, Observer { success ->
            Log.d(TAG, "observeViewModel: ")
            onSubmitCompleted(success);
        })

    }

    protected abstract fun onSubmitCompleted(success: Boolean)

    companion object {
        private const val TAG = "BaseUserDetailsDialogFr"

        const val ARG_PARTNER_NAME = "ARG_PARTNER_NAME"
    }

}
