/*
 * Turns a Retrofit error response into an APIError by passing its error body through the shared
 * Retrofit instance's converter for APIError.
 */
package com.dalrora.responsemodel;

import com.dalrora.utils.RetrofitClientInstance;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

public class ErrorUtils {

    public static APIError parseError(Response<?> response) {

        Converter<ResponseBody, APIError> converter =
                RetrofitClientInstance.getRetrofitInstance()
                        .responseBodyConverter(APIError.class, new Annotation[0]);

        APIError error;

        try {
            error = converter.convert(response.errorBody());
        } catch (IOException e) {
            // A failed read gives an empty APIError, whose errors() then returns null.
            return new APIError();
        }

        return error;
    }

}
