/*
 * Holds the one Gson used for JSON conversion: initGson replaces it, and getGson creates a default
 * with yyyy-MM-dd dates when none was set.
 */
package com.dratetia.support.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonHolder {

    private static Gson gson;

    static void initGson(GsonBuilder gsonBuilder) {
        GsonHolder.gson = gsonBuilder.create();
    }

    public static Gson getGson() {
        if(gson == null){
            GsonBuilder builder = new GsonBuilder();
            builder.setDateFormat("yyyy-MM-dd");
            gson = builder.create();
        }
        return gson;
    }

}
