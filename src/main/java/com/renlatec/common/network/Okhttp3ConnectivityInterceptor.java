package com.renlatec.common.network;

import com.renlatec.common.exceptions.NoInternetConnectionException;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Class that's used as an OkHttp interceptor to check if a device has connectivity and throw an exception
 * with no internet connection or proceed if device does has internet connection.
 */
public class Okhttp3ConnectivityInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Fails before any network I/O, so callers get NoInternetConnectionException instead of a
        // timeout or socket error.
        if (!NetworkUtils.isNetworkAvailable()) {
            throw new NoInternetConnectionException();
        }

        Request originalRequest = chain.request();
        // Forwards an unchanged copy of the request.
        return chain.proceed(originalRequest.newBuilder().build());
    }
}
