/*
 * Turns Retrofit results into typed responses for API tasks. The service is handed to
 * RetrofitCall, and subclasses supply createCall. This class maps a Response to its body, marked
 * successful and given its HTTP code. It maps an APIError to a fresh failed response that carries
 * the error and its status code. Both paths may build an empty instance of responseClass by
 * reflection.
 */
package com.jalrinia.android.tracker.core.rest.task;

import com.jalrinia.android.exception.NUUncheckedException;
import com.jalrinia.android.infrastructure.Result;
import com.jalrinia.android.infrastructure.rest.retrofit.APIError;
import com.jalrinia.android.infrastructure.rest.retrofit.RetrofitCall;
import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.core.internal.dto.ClientInfo;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

public abstract class BaseApiTask<S, T extends NUCommunicationResponse> extends RetrofitCall {

    protected TaskType taskType;
    protected ClientInfo clientInfo;
    protected Class<T> responseClass;

    public BaseApiTask(@NotNull TaskType taskType, @NotNull ClientInfo clientInfo,
                       @NotNull Class<T> responseClass, S service) {
        super(service);
        this.taskType = taskType;
        this.clientInfo = clientInfo;
        this.responseClass = responseClass;
    }

    @Override
    public TaskType getTaskType() {
        return this.taskType;
    }

    /**
     * A missing body is replaced with an empty instance, so callers get a non-null result from
     * which to read the success flag and code.
     */
    protected T processResponse(Response<T> response) {
        // if no body is present, create a new instance
        T body = response.body();
        if (body == null) {
            body = createEmptyResponse();
        }
        body.setSuccess(true);
        body.setHttpCode(response.code());
        return body;
    }

    /**
     * Both reflection failures are rethrown as NUUncheckedException with the cause kept, so
     * neither onError nor processResponse has to declare a checked exception.
     */
    private T createEmptyResponse() {
        try {
            return responseClass.newInstance(); // Response class must have an empty constructor
        } catch (InstantiationException e) {
            throw new NUUncheckedException(e.getMessage(), e);
        } catch (IllegalAccessException e) {
            throw new NUUncheckedException(e.getMessage(), e);
        }
    }


    /**
     * Final, so every API task reports errors the same way: success false, the APIError attached
     * and its status code as httpCode.
     */
    @Override
    public final Result onError(APIError error) {
        T response = createEmptyResponse();
        response.setSuccess(false);
        response.setApiError(error);
        response.setHttpCode(error.getStatusCode());
        return response;
    }

    @Override
    public Result onResponse(Response response) {
        return processResponse(response);
    }
}
