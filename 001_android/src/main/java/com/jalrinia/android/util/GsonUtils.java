package com.jalrinia.android.util;

import com.google.gson.Gson;

import java.io.StringWriter;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for serialization and deserialization of given String JSON.
 */
public class GsonUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(GsonUtils.class);

    private GsonUtils() {
    }

    /**
     * Parse given JSON and convert to given Class<T> instance.
     *
     * @param jsonString - JSON data as string
     * @param classOfT   - Class to be parsed
     * @return T
     * @throws JSONException
     */
    public static <T> T deserializeJSONObject(String jsonString, Class<T> classOfT) throws JSONException {
        T result = null;
        try {

            // The UTF-8 round trip leaves a well-formed string unchanged; a null jsonString throws
            // here and surfaces as JSONException.
            result = new Gson().fromJson(new String(jsonString.getBytes("UTF-8"), "UTF-8"), classOfT);

        } catch (Exception jex) {
            // Every failure is rethrown as JSONException carrying only the original message; the
            // cause itself is logged only at debug.
            LOGGER.debug("GsonUtils error - [GsonUtils.deserializeJSONObject][JSON error]", jex);
            throw new JSONException("[GsonUtils.deserializeJSONObject][JSON error]"
                    + jex.getMessage());
        }

        return result;
    }

    /**
     * Parse given JSON and convert to given Type instance.
     *
     * @param jsonString - JSON data as string
     * @param type       - Type to be parsed
     * @return T
     * @throws JSONException
     */
    public static <T> T deserializeJSONObject(String jsonString, Type type) throws JSONException {
        try {
            // Unlike the Class overload, this makes no UTF-8 round trip; a Type lets generic
            // targets such as List<T> keep their element type.
            return new Gson().fromJson(jsonString, type);
        } catch (Exception jex) {
            LOGGER.debug("JSON error - [JsonUtils.deserializeJSONObject][JSON error]", jex);
            throw new JSONException("[JsonUtils.deserializeJSONObject][JSON error]"
                    + jex.getMessage());
        }
    }

    /**
     * Parse given T object to JSON data.
     *
     * @param object - given object
     * @return JSON data as string
     * @throws JSONException
     */
    public static String serializeJSONObject(Object object) throws JSONException {
        try {
            StringWriter out = new StringWriter();
            // A fresh Gson with default settings is used on every call, so null fields are left
            // out of the output.
            new Gson().toJson(object, out);

            return out.toString();
        } catch (Exception ex) {
            LOGGER.error("Exception in serializeJSONObject:", ex);

            throw new JSONException("[JsonUtils.serializeJSONObject][JSON error] " + ex.getMessage());
        }
    }
}
