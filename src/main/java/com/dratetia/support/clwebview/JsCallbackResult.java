/*
 * Collects a callback id, a numeric result, an optional message and keyed data, and renders them
 * as an object literal for JavaScript. Data is added with putData and serialized by toJsonString;
 * the protected fields are left for other code to set.
 */
package com.dratetia.support.clwebview;

import android.text.TextUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 定义Js回调的result对象，并提供生成JsonString的方法
 *
 */
public class JsCallbackResult {
    protected String callbackId;
    protected boolean autoClose = false;
    protected boolean enabled;
    private int result;
    private String message;
    /**
     * Because this is a HashMap, the order of keys in the rendered output is not fixed.
     */
    private Map<String, Object> data = new HashMap<String, Object>();

    public static JsCallbackResult create(String callbackId) {
        // Defaults the result code to 1.
        return JsCallbackResult.create(callbackId, 1);
    }

    public static JsCallbackResult create(String callbackId, int result) {
        JsCallbackResult jsResult = new JsCallbackResult();
        jsResult.callbackId = callbackId;
        jsResult.result = result;
        return jsResult;
    }


    public void putData(String key, int value) {
        data.put(key, value);
    }

    public void putData(String key, String value) {
        data.put(key, value);
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The text is built by hand: keys are written bare, while strings and the message go through
     * JSONObject.quote for escaping and double quotes. Example: result 1, message ok and data id=5
     * give {result:1,message:"ok",data:{id:5}}.
     */
    public String toJsonString() {
        StringBuilder jsonStringBuilder = new StringBuilder();
        jsonStringBuilder.append("{");

        // append result
        jsonStringBuilder.append("result:");
        jsonStringBuilder.append(result);

        // append message
        if (!TextUtils.isEmpty(message)) {
            // A null or empty message is left out entirely.
            jsonStringBuilder.append(",");
            jsonStringBuilder.append("message:");
            jsonStringBuilder.append(JSONObject.quote(message));
        }

        if (!data.isEmpty()) {
            jsonStringBuilder.append(",");
            jsonStringBuilder.append("data:{");

            int count = 0;
            int dataSize = data.size();

            // Comparing count against dataSize puts a comma after every entry except the last.
            for (String key : data.keySet()) {
                count++;

                jsonStringBuilder.append(key).append(":");

                Object value = data.get(key);
                if (value instanceof Integer) {
                    jsonStringBuilder.append(((Integer) value).intValue());
                } else if (value instanceof Long) {
                    jsonStringBuilder.append(((Long) value).longValue());
                } else if (value instanceof String) {
                    jsonStringBuilder.append(JSONObject.quote((String) value));
                } else if (value instanceof Collection) {
                    // Inside a collection only Map elements are written, each through a
                    // JSONObject; commas follow the same position rule.
                    Collection collection = (Collection) value;
                    int propertyCount = 0;
                    int propertySize = collection.size();

                    jsonStringBuilder.append("[");
                    for (Object item : collection) {
                        propertyCount++;
                        if (item instanceof Map) {
                            JSONObject itemJson = new JSONObject((Map) item);
                            jsonStringBuilder.append(itemJson.toString());
                        }

                        if (propertyCount < propertySize) {
                            jsonStringBuilder.append(",");
                        }
                    }
                    jsonStringBuilder.append("]");
                } else {
                    // Any other type, null included, is written as its String.valueOf text in
                    // quotes.
                    jsonStringBuilder.append(JSONObject.quote(String.valueOf(value)));
                }

                if (count < dataSize) {
                    jsonStringBuilder.append(",");
                }
            }

            jsonStringBuilder.append("}");
        }

        jsonStringBuilder.append("}");
        return jsonStringBuilder.toString();
    }
}
