package com.elvolix.dada.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonParseException;

/**
 * Reads the backend's JSON answers with Gson.
 */
public class JsonUtil {

    private static final Gson gson = new Gson();

    /**
     * A top-level field as text: numbers as written (0 stays "0"), strings unquoted, objects and
     * arrays as their JSON. A missing or null field, or a body that is no JSON object, gives "".
     */
    public static String getFieldValue(String json, String name) {
        try {
            JsonElement root = new JsonParser().parse(json);
            if (!root.isJsonObject()) {
                return "";
            }
            JsonObject object = root.getAsJsonObject();
            JsonElement value = object.get(name);
            if (value == null || value.isJsonNull()) {
                return "";
            }
            if (value.isJsonPrimitive()) {
                return value.getAsJsonPrimitive().getAsString();
            }
            return value.toString();
        } catch (JsonParseException | NullPointerException e) {
            return "";
        }
    }

    /**
     * The JSON as a bean of the given class, or null when it is not valid JSON.
     */
    public static <T> T parseJsonToBean(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
