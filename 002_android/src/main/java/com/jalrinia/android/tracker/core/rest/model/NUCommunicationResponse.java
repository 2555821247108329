/*
 * Mutable result object shared by the tracker's network tasks. It carries a success flag, an error
 * message, the HTTP status code and an APIError, which NURetrofitTask fills in through the setters
 * once a call finishes. Subclasses add fields read from the response body.
 */
package com.jalrinia.android.tracker.core.rest.model;

import com.jalrinia.android.infrastructure.TaskResponse;
import com.jalrinia.android.infrastructure.rest.retrofit.APIError;

public class NUCommunicationResponse implements TaskResponse {
    protected boolean success;
    protected String errorMsg;
    protected int httpCode;
    protected APIError apiError;

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    /**
     * The no-argument constructor is required because NURetrofitTask creates empty responses
     * reflectively with Class.newInstance.
     */
    public NUCommunicationResponse() {

    }

    public NUCommunicationResponse(boolean success) {
        this.success = success;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public String getErrorMessage() {
        return errorMsg;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public APIError getApiError() {
        return apiError;
    }

    public void setApiError(APIError apiError) {
        this.apiError = apiError;
    }
}
