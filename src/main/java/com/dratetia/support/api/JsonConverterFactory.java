package com.dratetia.support.api;

import b.e;
import b.m;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

class JsonConverterFactory extends e.a_2 {
    private static final MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");

    @Override
    public e<ResponseBody, ?> a(Type type, Annotation[] annotations, m retrofit) {
        if (JSONObject.class.equals(type)) {
            return new e<ResponseBody, JSONObject>() {
                @Override
                public JSONObject a(ResponseBody value) throws IOException {
                    try {
                        return new JSONObject(value.string());
                    } catch (JSONException e) {
                        throw new IOException(e);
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
        if (JSONObject.class.equals(type)) {
            return new e<JSONObject, RequestBody>() {
                @Override
                public RequestBody a(JSONObject value) throws IOException {
                    return RequestBody.create(mediaType, value.toString());
                }
            };
        }
        return null;
    }
}
