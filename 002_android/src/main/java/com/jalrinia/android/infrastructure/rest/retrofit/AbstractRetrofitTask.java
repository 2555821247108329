/*
 * Template for tasks that make one blocking Retrofit call: subclasses build the call from the
 * service and turn either outcome into their own response type.
 */
package com.jalrinia.android.infrastructure.rest.retrofit;

import com.jalrinia.android.exception.NUUncheckedException;
import com.jalrinia.android.infrastructure.AbstractTask;
import com.jalrinia.android.infrastructure.TaskResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * <p>Task executing a Retrofit call; network failures are reported as a 500 error</p>
 *
 */
public abstract class AbstractRetrofitTask<S, T extends TaskResponse> extends AbstractTask<T> {

    protected S service;

    public AbstractRetrofitTask(S service) {
        this.service = service;
    }

    @Override
    protected T execute() {
        try {
            Call<T> call = generateCall(service);
            // Runs synchronously on the calling thread, which under TaskManager is a pool worker
            // thread.
            Response<T> response = call.execute();
            // Non-2xx replies have their error body parsed with the Retrofit instance that matches
            // the service's class.
            return response.isSuccessful() ?
                    onSuccessCall(response) : onErrorCall(ApiErrors.parseError(response, ServiceGenerator.getRetrofit(service.getClass())));
        } catch (IOException networkError) {
            return onErrorCall(new APIError(500, networkError.getMessage()));
        } catch (Exception e) {
            // Other exceptions escape unchecked with their message only, so TaskManager reports
            // the task as failed.
            throw new NUUncheckedException(e.getMessage());
        }
    }

    abstract protected Call<T> generateCall(S service);

    abstract protected T onSuccessCall(Response<T> response);

    abstract protected T onErrorCall(APIError error);
}
