/*
 * Turns a failed Retrofit response's error body into an APIError, using the converters registered
 * on the given Retrofit.
 */
package com.jalrinia.android.infrastructure.rest.retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class ApiErrors {

    public static APIError parseError(Response<?> response, Retrofit retrofit) {

        Converter<ResponseBody, APIError> converter
                = retrofit.responseBodyConverter(APIError.class, new Annotation[0]);

        APIError error;

        try {
            error = converter.convert(response.errorBody());
        } catch (IOException e) {
            // An IOException while converting yields an empty APIError rather than propagating.
            return new APIError();
        }

        return error;
    }

}
