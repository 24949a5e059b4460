/*
 * Sends an email validation request for a user, with a dry-run flag, through the shared network
 * service and reports the outcome to the listener. The request retries through CallbackWithRetry.
 * The request code the listener gets here carries the HTTP status rather than a caller's code.
 */
package com.renlatec.old.network.controllers;

import android.content.Context;
import android.util.Log;

import com.renlatec.old.network.CallbackWithRetry;
import com.renlatec.old.network.listener.HttpRequestListener;
import com.renlatec.securitycenter.network.SecurityCenterNetworkService;

import retrofit2.Call;
import retrofit2.Response;

public class SecurityCenterEmailValidate extends SecurityCenterBaseController {
    private Context mContext;
    private HttpRequestListener mListener;

    public SecurityCenterEmailValidate(Context context, HttpRequestListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void validate(String userId, String email, boolean dryRun) {
        SecurityCenterNetworkService.get().validateEmail(userId, email, dryRun).enqueue(new CallbackWithRetry<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Log.d("SecurityCenterEmailValidate", "onResponse() called with: call = [" + call + "], response = [" + response + "]");
                // Any status other than 200, such as 204 or 400, goes to onApiFail with that
                // status as the code.
                if (response.code() != 200) {
                    mListener.onApiFail(response.code());
                } else {
                    mListener.onApiSuccess(200, null);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Zero marks a failure with no response: a timeout, or all retries used up.
                mListener.onApiFail(0);
            }
        });
    }
}
