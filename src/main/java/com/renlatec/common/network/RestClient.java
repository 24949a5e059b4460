/*
 * Holds one shared OkHttpClient for the process and builds Retrofit instances on top of it. init
 * must run before get; until then get returns null. The client logs traffic, adds JSON headers and
 * fails fast when offline. Every Retrofit from newRetrofit reuses the same client, so they share
 * its connection pool, which connectionPoolEvictAll can clear.
 */
package com.renlatec.common.network;

import com.renlatec.common.mypermissions.core.utils.Log;
import com.renlatec.common.util.DebugLevelManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Wrapper class for retrofit.
 *
 * Sets up standardizing logging, timeout durations, etc.
 */
public class RestClient {
    private static final String TAG = RestClient.class.getSimpleName();

    /**
     * Assigned only by init, and only on its first call. Timeouts passed to later init calls are
     * ignored.
     */
    private static RestClient mInstance;
    private OkHttpClient okHttpClient;

    private RestClient(long readTimeout, long connectTimeout) {
        okHttpClient = newOkHttpClient(readTimeout, connectTimeout);
    }

    private OkHttpClient newOkHttpClient(long readTimeout, long connectTimeout) {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();

        // Non-production builds log full request and response bodies; production logs only
        // headers, with credential headers redacted.
        if (!DebugLevelManager.instance().isProduction()) {
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            // At HEADERS level header values are printed, so these credential headers are masked
            // in the log output.
            httpLoggingInterceptor.redactHeader("Authorization");
            httpLoggingInterceptor.redactHeader("Cookie");
            httpLoggingInterceptor.redactHeader("Set-Cookie");
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Application interceptors run in the order they are added. The logger therefore sees each
        // request before the JSON headers are added and before the connectivity check can throw.
        builder.addInterceptor(httpLoggingInterceptor);
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();

                // addHeader appends rather than replaces, so a request that already sets Accept or
                // Content-type will carry both values.
                Request request = originalRequest.newBuilder()
                        .addHeader("Accept", "application/json")
                        .addHeader("Content-type", "application/json")
                        .build();

                return chain.proceed(request);
            }
        });

        builder.addInterceptor(new Okhttp3ConnectivityInterceptor());

        // Both timeouts are in seconds; for example, init(30, 10) gives a 30 s read timeout and a
        // 10 s connect timeout.
        builder.readTimeout(readTimeout, TimeUnit.SECONDS);
        builder.connectTimeout(connectTimeout, TimeUnit.SECONDS);

        return builder.build();
    }

    /**
     * Creates a Retrofit object with the shared OkHttpClient.
     */
    public Retrofit newRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();
    }

    /**
     * Closes all connections associated with the shared OkHttpClient.
     */
    public void connectionPoolEvictAll() {
        ConnectionPool connectionPool = okHttpClient.connectionPool();

        Log.d(TAG, "connectionPoolEvictAll: connectionPool=" + connectionPool);

        if (connectionPool != null) {
            Log.d(TAG, "connectionPoolEvictAll: connectionPool="+connectionPool+", connections="+connectionPool.connectionCount());

            // Closes the idle pooled connections, forcing later calls through any Retrofit built
            // here to open new ones. The counts logged before and after show how many connections
            // were removed.
            connectionPool.evictAll();

            Log.d(TAG, "connectionPoolEvictAll: connectionPool="+connectionPool+", connections="+connectionPool.connectionCount());
        }
    }

    /**
     * Initializes the single RestClient instance with the given timeouts.
     */
    public static void init(long readTimeout, long connectTimeout) {
        if (mInstance == null) {
            mInstance = new RestClient(readTimeout, connectTimeout);
        }
    }

    /**
     * Returns the singleton instance of RestClient.
     */
    public static synchronized RestClient get() {
        // Returns null if init has not been called yet.
        return mInstance;
    }
}
