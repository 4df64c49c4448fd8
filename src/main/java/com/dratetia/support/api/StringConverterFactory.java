/*
 * Retrofit converter factory for raw String bodies: responses are read whole as text, and strings
 * are sent as plain-text request bodies.
 */
package com.dratetia.support.api;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

class StringConverterFactory extends Converter.Factory {

    private static final MediaType mediaType = MediaType.parse("text/plain");

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Matches only the exact String type; returning null hands any other type to the next
        // factory.
        if (String.class.equals(type)) {
            return new Converter<ResponseBody, String>() {
                @Override
                public String convert(ResponseBody value) throws IOException {
                    // The body is closed even if reading it fails.
                    try {
                        return value.string();
                    } finally {
                        value.close();
                    }

                }
            };
        }
        return null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        if (String.class.equals(type)) {
            return new Converter<String, RequestBody>() {
                @Override
                public RequestBody convert(String value) throws IOException {
                    // The media type names no charset, so OkHttp encodes the string as UTF-8 and
                    // adds that charset to the content type.
                    return RequestBody.create(mediaType, value);
                }
            };
        }
        return null;
    }
}
