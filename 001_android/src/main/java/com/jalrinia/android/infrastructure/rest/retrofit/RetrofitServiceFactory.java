/*
 * Builds and caches, in static fields, one shared OkHttpClient, two Retrofit instances (one per
 * base URL) and one service proxy each for NUTrackerService and NUAIService. getService creates
 * the shared builder on first use, then lazily builds the matching Retrofit and proxy. getRetrofit
 * returns the Retrofit behind a class, so error bodies are converted with the same converters.
 * Each base URL must be set before the first request for its service, since the Retrofit is built
 * once and keeps that URL.
 */
package com.jalrinia.android.infrastructure.rest.retrofit;

import android.os.Build;

import com.jalrinia.android.infrastructure.Tls12SocketFactory;
import com.jalrinia.android.tracker.core.rest.service.NUAIService;
import com.jalrinia.android.tracker.core.rest.service.NUTrackerService;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public final class RetrofitServiceFactory {

    private static OkHttpClient httpClient;
    public static String trackerBaseUrl;
    public static String aiBaseUrl;

    /**
     * Starts at NONE; because this same instance is added to the client, calling setLevel on it
     * later changes what is logged.
     */
    public static HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor()
            .setLevel(HttpLoggingInterceptor.Level.NONE);

    private static NUTrackerService trackerService;
    private static NUAIService aiService;

    private static Retrofit.Builder retrofitBuilder;
    private static Retrofit trackerRetrofit;
    private static Retrofit aiRetrofit;

    @SuppressWarnings("unchecked")
    public static <S> S getService(Class<S> serviceClass) {

        if (retrofitBuilder == null) {
            retrofitBuilder = new Retrofit.Builder()
                    .addConverterFactory(ScalarsConverterFactory.create()) // Support primitives
                    .addConverterFactory(GsonConverterFactory.create()); // Support JSON
            retrofitBuilder.client(getHttpClient());
        }

        // Any class other than NUTrackerService gets the AI service, so S must be NUAIService in
        // that case.
        if (serviceClass == NUTrackerService.class) {
            if (trackerService == null) {
                trackerService = getTrackerRetrofit().create(NUTrackerService.class);
            }
            return (S) trackerService;
        } else {
            if (aiService == null) {
                aiService = getAiRetrofit().create(NUAIService.class);
            }
            return (S) aiService;
        }
    }

    private static OkHttpClient getHttpClient() {
        if (httpClient == null) {
            OkHttpClient.Builder httpBuilder = null;
            try {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory
                        .getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                // The default factory is expected to hold exactly one X509 trust manager, which
                // OkHttp needs alongside a custom socket factory.
                if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                    throw new IllegalStateException("Unexpected default trust managers:"
                            + Arrays.toString(trustManagers));
                }
                X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

                httpBuilder = new OkHttpClient.Builder();
                // On API 19 and below, a Tls12SocketFactory is installed with the platform trust
                // manager; newer versions keep OkHttp's default sockets.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    httpBuilder.sslSocketFactory(new Tls12SocketFactory(), trustManager);
                }

            } catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException ex) {
                // The checked security exceptions surface as an unchecked RuntimeException from
                // the first getService call.
                throw new RuntimeException(ex);
            }

            if (!httpBuilder.interceptors().contains(loggingInterceptor)) {
                httpBuilder.addInterceptor(loggingInterceptor);
            }

            // Connect, read and write each allow five minutes.
            httpClient = httpBuilder
                    .connectTimeout(5, TimeUnit.MINUTES)
                    .readTimeout(5, TimeUnit.MINUTES)
                    .writeTimeout(5, TimeUnit.MINUTES)
                    .build();
        }

        return httpClient;
    }

    private static synchronized Retrofit getTrackerRetrofit() {
        if (trackerRetrofit == null) {
            // The builder is shared. Setting baseUrl right before build, under the class lock that
            // getAiRetrofit also takes, means each Retrofit keeps its own URL.
            trackerRetrofit = retrofitBuilder.baseUrl(trackerBaseUrl).build();
        }
        return trackerRetrofit;
    }

    private static synchronized Retrofit getAiRetrofit() {
        if (aiRetrofit == null) {
            aiRetrofit = retrofitBuilder.baseUrl(aiBaseUrl).build();
        }
        return aiRetrofit;
    }

    /**
     * retrofitBuilder is created only in getService, so getService must have run once before this
     * is called for a Retrofit that is not yet built.
     */
    public static Retrofit getRetrofit(Class<?> serviceClass) {
        // A service made by Retrofit is a proxy class that implements its interface.
        if (NUTrackerService.class.isAssignableFrom(serviceClass)) {
            return getTrackerRetrofit();
        } else {
            return getAiRetrofit();
        }
    }

}
