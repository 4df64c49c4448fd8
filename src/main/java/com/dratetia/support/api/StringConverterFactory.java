package com.dratetia.support.api;

import b.e;
import b.m;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

class StringConverterFactory extends e.a_2 {

    private static final MediaType mediaType = MediaType.parse("text/plain");

    @Override
    public e<ResponseBody, ?> a(Type type, Annotation[] annotations, m retrofit) {
        if (String.class.equals(type)) {
            return new e<ResponseBody, String>() {
                @Override
                public String a(ResponseBody value) throws IOException {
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
    public e<?, RequestBody> a(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, m retrofit) {
        if (String.class.equals(type)) {
            return new e<String, RequestBody>() {
                @Override
                public RequestBody a(String value) throws IOException {
                    return RequestBody.create(mediaType, value);
                }
            };
        }
        return null;
    }
}
