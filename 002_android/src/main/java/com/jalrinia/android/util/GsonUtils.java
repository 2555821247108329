package com.jalrinia.android.util;

import com.google.gson.Gson;

import java.io.StringWriter;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Use Json utilities.
 */

public class GsonUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(GsonUtils.class);

    private GsonUtils() {
    }

    /**
     * Deserialize JSON into a class T
     *
     * @param json      The JSON to be deserialized
     * @param gsonClass The type of deserialized object
     * @param <T>       The type of deserialized object
     * @return The object populated with the JSON
     * @throws JSONException in case of failed conversion
     */
    public static <T> T deserializeJSONObject(String json, Class<T> gsonClass) throws JSONException {

        // Every failure, including a null json, is rethrown as JSONException carrying only the
        // message. The original exception appears only in the debug log.
        try {
            // A new Gson on each call, so no instance is shared between calls.
            final Gson gson = new Gson();
            // Encodes the text to UTF-8 bytes and decodes them again before parsing. A null json
            // throws here.
            return gson.fromJson(new String(json.getBytes("UTF-8"), "UTF-8"), gsonClass);
        } catch (Exception e) {
            LOGGER.debug("GsonUtils error - [GsonUtils.deserializeJSONObject][JSON error]", e);
            throw new JSONException("[GsonUtils.deserializeJSONObject][JSON error]" + e.getMessage());
        }
    }

    /**
     * Deserialize JSON into a class T
     *
     * @param json          The JSON to be deserialized
     * @param gsonClassType The type of deserialized object
     * @return The object populated with the JSON
     * @throws JSONException in case of failed conversion
     */
    public static <T> T deserializeJSONObject(String json, Type gsonClassType) throws JSONException {

        try {
            final Gson gson = new Gson();
            // The text is parsed as given. A null json makes Gson return null instead of
            // throwing.
            return gson.fromJson(json, gsonClassType);
        } catch (Exception e) {
            LOGGER.debug("JSON error - [JsonUtils.deserializeJSONObject][JSON error]", e);
            throw new JSONException("[JsonUtils.deserializeJSONObject][JSON error]" + e.getMessage());
        }

    }
    /**
     * Serialize an object into JSON format
     *
     * @param obj The object to be converted to JSON
     * @return The object converted to JSON
     * @throws JSONException in case of failed conversion
     */
    public static String serializeJSONObject(Object obj) throws JSONException {

        // A null obj is written as the text "null". The failure cause is logged at error level
        // before the rethrow.
        try {
            final StringWriter out = new StringWriter();
            final Gson gson = new Gson();
            gson.toJson(obj, out);
            return out.toString();
        } catch (Exception e) {
            LOGGER.error("Exception in serializeJSONObject:", e);
            throw new JSONException("[JsonUtils.serializeJSONObject][JSON error] " + e.getMessage());
        }
    }

}
