/*
 * Turns Retrofit outcomes into NUCommunicationResponse objects for the tracker tasks.
 * AbstractRetrofitTask invokes onSuccessCall or onErrorCall, and both set the success flag and
 * HTTP status. When there is no parsed body, or the call failed, a fresh response is created
 * reflectively from responseClazz. Subclasses supply the service and build the call.
 */
package com.jalrinia.android.tracker.core.rest.task;

import com.jalrinia.android.exception.NUUncheckedException;
import com.jalrinia.android.infrastructure.rest.retrofit.APIError;
import com.jalrinia.android.infrastructure.rest.retrofit.AbstractRetrofitTask;
import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.core.internal.configuration.NUSessionConfig;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

public abstract class NURetrofitTask<S,T extends NUCommunicationResponse > extends AbstractRetrofitTask<S,T> {

    protected TaskType taskType;
    protected NUSessionConfig config;
    protected Class<T> responseClazz;

    public NURetrofitTask(@NotNull TaskType taskType, @NotNull NUSessionConfig config,
                          @NotNull Class<T> responseClazz, S service) {
        super(service);
        this.taskType = taskType;
        this.config = config;
        this.responseClazz = responseClazz;
    }

    @Override
    public TaskType getTaskType() {
        return taskType;
    }

    @Override
    protected T onSuccessCall(Response<T> response) {
        T returnResponse = response.body();
        // A successful call with no body, such as a 204, gives null from body(). An empty instance
        // is built so callers still get a response object.
        if (returnResponse == null) {
            returnResponse = instantiateResponse();
        }
        returnResponse.setSuccess(true);
        returnResponse.setHttpCode(response.code());
        return returnResponse;
    }

    @Override
    protected T onErrorCall(APIError error) {
        // The error path never reuses a body. The result carries the APIError and its status code,
        // and errorMsg stays unset.
        T response = instantiateResponse();
        response.setSuccess(false);
        response.setApiError(error);
        response.setHttpCode(error.getStatusCode());
        return response;
    }

    private T instantiateResponse() {
        try {
            // Needs an accessible no-argument constructor on responseClazz. Otherwise the
            // reflective failure is rethrown as an unchecked NUUncheckedException.
            return responseClazz.newInstance();
        } catch (InstantiationException e) {
            throw new NUUncheckedException(e.getMessage(), e);
        } catch (IllegalAccessException iae) {
            throw new NUUncheckedException(iae.getMessage(), iae);
        }
    }
}
