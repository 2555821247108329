/*
 * Lazily builds one shared HTTP client, one Retrofit builder and, from that builder, one Retrofit
 * instance and service per server, caching each in static fields. createService is the entry point
 * that first sets up the builder; the getters then set the base URL and build. Base URLs are read
 * only when a Retrofit instance is first built, so later changes to the static URL fields do not
 * affect cached instances.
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

/**
 * <p>Creates and caches the Retrofit services for the tracker and AI servers</p>
 *
 */
public class ServiceGenerator {

    /**
     * Both base URLs must be set before the first service for that server is created; each is read
     * once, when its Retrofit instance is built.
     */
    public static String TRACKER_BASE_URL;
    public static String AI_BASE_URL;

    /**
     * Shared interceptor that logs nothing by default; since the client holds this object,
     * changing its level later changes logging for every call.
     */
    public static HttpLoggingInterceptor _LOGGER = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);

    private static OkHttpClient client;
    private static Retrofit.Builder retrofitBuilder;

    private static Retrofit trackerRetrofit;
    private static Retrofit aiRetrofit;
    private static NUTrackerService trackerService;
    private static NUAIService aiService;

    public static <S> S createService(Class<S> serviceClass) {
        createRetrofitBuilder();
        // Any class other than the tracker service interface gets the AI service.
        if (serviceClass == NUTrackerService.class)
            return (S)getTrackerService();
        return (S)getAiService();
    }

    private static synchronized void createRetrofitBuilder() {
        if(retrofitBuilder == null) {
            // Scalars is added first, so plain string and primitive bodies are converted by it
            // before Gson is tried.
            retrofitBuilder =  new Retrofit.Builder().addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create());
            retrofitBuilder.client(getClient());
        }
    }

    private static OkHttpClient getClient() {
        if (client == null) {
            try {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());
                // Passing null loads the platform's default trusted certificates.
                trustManagerFactory.init((KeyStore) null);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                // OkHttp needs one X509 trust manager alongside a custom socket factory, so any
                // other setup stops client creation.
                if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                    throw new IllegalStateException("Unexpected default trust managers:"
                            + Arrays.toString(trustManagers));
                }
                X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // Older devices need TLS 1.2 enabled explicitly
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    builder.sslSocketFactory(new Tls12SocketFactory(), trustManager);
                }
                if(!builder.interceptors().contains(_LOGGER)) builder.addInterceptor(_LOGGER);

                // Five-minute connect, read and write timeouts apply to every call to both
                // servers, as they share this client.
                client = builder.connectTimeout(5, TimeUnit.MINUTES).readTimeout(5, TimeUnit.MINUTES).writeTimeout(5, TimeUnit.MINUTES).build();
            } catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException e) {
                // Setup failures surface unchecked from createService, which reaches here through
                // createRetrofitBuilder.
                throw new RuntimeException(e);
            }
        }
        return client;
    }

    private static NUTrackerService getTrackerService() {
        if(trackerService == null)
            trackerService = getTrackerRetrofit().create(NUTrackerService.class);
        return trackerService;
    }

    private static NUAIService getAiService() {
        if(aiService == null)
            aiService =  getAiRetrofit().create(NUAIService.class);
        return aiService;
    }

    // Synchronized with getAiRetrofit, since both set the base URL of the one shared builder.
    private static synchronized Retrofit getTrackerRetrofit() {
        // Only createRetrofitBuilder sets retrofitBuilder, so createService must have run before
        // this or getAiRetrofit is first called.
        if(trackerRetrofit == null)
            trackerRetrofit = retrofitBuilder.baseUrl(TRACKER_BASE_URL).build();
        return trackerRetrofit;
    }

    public static synchronized Retrofit getAiRetrofit() {
        if(aiRetrofit == null)
            aiRetrofit = retrofitBuilder.baseUrl(AI_BASE_URL).build();
        return aiRetrofit;
    }

    /**
     * Takes the service interface or the class of a service made from it.
     */
    public static Retrofit getRetrofit(Class<?> aClass) {
        // Retrofit services are proxies that implement the interface, so isAssignableFrom matches
        // both the interface and the service; any other class falls to the AI server.
        if (NUTrackerService.class.isAssignableFrom(aClass))
            return getTrackerRetrofit();
        return getAiRetrofit();
    }
}
