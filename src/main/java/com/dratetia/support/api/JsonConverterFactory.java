/*
 * Retrofit converter factory that lets service methods take and return org.json JSONObject values
 * directly. It parses response bodies into objects and turns objects into JSON request bodies.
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

import org.json.JSONException;
import org.json.JSONObject;

class JsonConverterFactory extends Converter.Factory {
    private static final MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Only the exact JSONObject type is handled; returning null lets Retrofit try the next
        // registered factory.
        if (JSONObject.class.equals(type)) {
            return new Converter<ResponseBody, JSONObject>() {
                @Override
                public JSONObject convert(ResponseBody value) throws IOException {
                    // Reads the whole body into memory. A parse error is rethrown as IOException,
                    // so Retrofit reports it like an I/O failure, and the body is closed in every
                    // case.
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
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        if (JSONObject.class.equals(type)) {
            return new Converter<JSONObject, RequestBody>() {
                @Override
                public RequestBody convert(JSONObject value) throws IOException {
                    // Serialises with toString, so the body is compact JSON text sent with the
                    // UTF-8 JSON media type.
                    return RequestBody.create(mediaType, value.toString());
                }
            };
        }
        return null;
    }
}
