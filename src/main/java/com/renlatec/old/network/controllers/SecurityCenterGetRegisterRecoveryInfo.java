/*
 * Fetches a user's recovery email information and shows a progress dialog from the base controller
 * while the request and its retries are in flight. The Basic prefix and the given hash form the
 * authentication argument. The caller's requestCode comes back unchanged in whichever listener
 * method runs.
 */
package com.renlatec.old.network.controllers;

import android.content.Context;

import com.renlatec.old.network.CallbackWithRetry;
import com.renlatec.old.network.SecurityCenterNetworkConstants;
import com.renlatec.old.network.listener.HttpRequestListener;
import com.renlatec.securitycenter.models.responses.RegisterResponse;
import com.renlatec.securitycenter.network.SecurityCenterNetworkService;

import retrofit2.Call;
import retrofit2.Response;

public class SecurityCenterGetRegisterRecoveryInfo extends SecurityCenterBaseController {
    private Context mContext;
    private HttpRequestListener mListener;

    public SecurityCenterGetRegisterRecoveryInfo(Context context, HttpRequestListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void getUserRecoveryInfo(final int requestCode, String userID, String hash) {
        showProgressDialog(mContext);
        SecurityCenterNetworkService.get().legacyGetRecoveryEmailVerified(userID, SecurityCenterNetworkConstants.AUTH_HEADER_PREFIX + hash).
                enqueue(new CallbackWithRetry<RegisterResponse>() {
                    @Override
                    public void onFailure(Throwable t) {
                        // The dialog stays up across retries and is dismissed only here or in
                        // onResponse, once the outcome is final.
                        dismissProgressDialog();
                        mListener.onApiFail(requestCode);
                    }

                    @Override
                    public void onResponse(Call<RegisterResponse> call, Response<RegisterResponse> response) {
                        dismissProgressDialog();
                        // Every HTTP status lands here, and Retrofit gives a null body for non-2xx
                        // responses, so the listener may get null.
                        mListener.onApiSuccess(requestCode, response.body());
                    }
                });
    }
}
