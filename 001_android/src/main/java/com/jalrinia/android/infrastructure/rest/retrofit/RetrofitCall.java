/*
 * Runs a Retrofit call synchronously for a request object and maps the outcome to a Result. A 2xx
 * response goes to onResponse. Any other status has its error body parsed into an APIError for
 * onError. An IOException becomes an APIError with code 500, and any other exception is rethrown
 * unchecked.
 */
package com.jalrinia.android.infrastructure.rest.retrofit;

import com.jalrinia.android.exception.NUUncheckedException;
import com.jalrinia.android.infrastructure.BaseTask;
import com.jalrinia.android.infrastructure.Result;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public abstract class RetrofitCall<S, T extends Result> extends BaseTask<T> {

    protected S request;

    public RetrofitCall(S request) {
        this.request = request;
    }

    @Override
    public final T getResult() {
        try {
            Call<T> call = createCall(request);
            Response<T> response = call.execute();
            if (response.isSuccessful()) {
                return onResponse(response);
            } else {
                // The converter is chosen from the request's class. Any class other than a
                // NUTrackerService gets the AI Retrofit's converters.
                APIError error = ApiErrors.parseError(response, RetrofitServiceFactory.getRetrofit(request.getClass()));
                return onError(error);
            }
        } catch (IOException e) {
            // No HTTP status is available here, so 500 is used, with the exception's message.
            return onError(new APIError(500, e.getMessage()));
        } catch (Exception e) {
            // This also catches runtime exceptions thrown by createCall, onResponse or onError,
            // rewrapping them with only the message.
            throw new NUUncheckedException(e.getMessage());
        }
    }

    protected abstract Call<T> createCall(S request);

    protected abstract T onResponse(Response<T> response);

    protected abstract T onError(APIError error);

}
