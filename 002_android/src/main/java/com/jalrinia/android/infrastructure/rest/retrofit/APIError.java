package com.jalrinia.android.infrastructure.rest.retrofit;

/**
 * Error of a Retrofit call: parsed from the error body of a non-2xx response, or built for a
 * network failure (status 500).
 */
public class APIError {

    private int statusCode;
    private String message;

    public APIError() {
    }

    public APIError(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
