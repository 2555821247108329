/*
 * Turns tracker data into the strings and JSON that make up a tracking request. buildRequestBody
 * is the entry point: buildPayload picks a builder by TaskType and casts the data object to the
 * model that task expects. Each builder returns a map of short keys (pv0, a0 to a9, pu0, s and sv0
 * onward, sd, tid and dc). Those keys are merged with the SDK version into a "data" JSON object,
 * which is then wrapped with the client's cookie, name and API key. The text values are comma or
 * semicolon lists written by hand, and free text in them is URL-encoded. createSubscriberDevice
 * and inAppCheckToJson read the TrackerManager singleton, so it must already hold an application
 * and a session.
 */
package com.jalrinia.android.tracker.core;

import android.app.Application;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.jalrinia.android.R;
import com.jalrinia.android.exception.NUUncheckedException;
import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.core.internal.model.Cart;
import com.jalrinia.android.tracker.core.internal.model.NUInAppMsgCheckEvent;
import com.jalrinia.android.tracker.core.internal.model.NUSubscriberDevice;
import com.jalrinia.android.tracker.core.internal.model.PushRegistration;
import com.jalrinia.android.tracker.core.internal.model.ServiceEndpoint;
import com.jalrinia.android.tracker.core.internal.model.TrackerState;
import com.jalrinia.android.tracker.core.internal.enums.Platform;
import com.jalrinia.android.tracker.core.internal.dto.ClientInfo;
import com.jalrinia.android.tracker.model.NUCartItem;
import com.jalrinia.android.tracker.model.NUEvent;
import com.jalrinia.android.tracker.model.NUGender;
import com.jalrinia.android.tracker.model.NUPurchaseDetails;
import com.jalrinia.android.tracker.model.NUUser;
import com.jalrinia.android.tracker.model.NUUserVariables;
import com.jalrinia.android.util.AndroidUtil;
import com.jalrinia.android.util.StringUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class TrackingPayloads {

    /**
     * Writes the decimal point as "_dot_", so 12.5 becomes "12_dot_5". A null value stays null.
     * Double.toString switches to exponent form for large values, so 1.0E7 becomes "1_dot_0E7".
     */
    private static String encodeDecimal(Double value) {
        return value != null ? value.toString().replace(".", "_dot_") : null;
    }

    /**
     * Adds "name:value" only when the value is non-empty. Only the value is URL-encoded, because
     * the names are fixed literals.
     */
    private static void appendParam(List<String> items, String value, String paramName) {
        if (!StringUtil.isEmpty(value)) {
            items.add(paramName + ":" + StringUtil.toURLEncodedString(value));
        }
    }

    private static Map<String, String> buildScreenParams(ServiceEndpoint screen) {
        Map<String, String> ret = new HashMap<>();
        String url = StringUtil.isEmpty(screen.url) ? "" : screen.url.replace(" ","");
        ret.put("pv0", String.format("android-%s://%s", url, screen.name));
        return ret;
    }

    private static Map<String, String> buildEventParams(List<NUEvent> events) {
        Map<String, String> ret = new HashMap<>();
        // At most ten events are sent, as keys a0 to a9 in list order, and any further events are
        // dropped. A null or nameless event still takes its slot with an empty string.
        int size = events.size() > 10 ? 10 : events.size();
        for (int i = 0; i < size; i++) {
            NUEvent event = events.get(i);
            ret.put("a" + String.valueOf(i), eventToString(event));
        }
        return ret;
    }

    private static Map<String, String> buildPurchaseParams(Cart cart) {
        Map<String, String> ret = new HashMap<>();
        String purchaseParams = purchaseToString(cart);
        ret.put("pu0", purchaseParams);
        return ret;
    }

    private static Map<String, String> buildUserParams(NUUser user) {
        Map<String, String> ret = new HashMap<>();
        ret.put("s", userToString(user));
        // User variables are added only when the map has entries, using the same sv keys as a
        // variables-only request.
        if (user.getUserVariables() != null && user.getUserVariables().getVariables() != null && !user.getUserVariables().getVariables().isEmpty()) {
            ret.putAll(buildVariableParams(user.getUserVariables()));
        }
        return ret;
    }

    private static Map<String, String> buildDeviceParams(NUSubscriberDevice device) {
        Map<String, String> ret = new HashMap<>();
        ret.put("sd", serializeDevice(device));
        return ret;
    }

    private static Map<String, String> buildSessionParams(ClientInfo clientInfo) {
        Map<String, String> ret = new HashMap<>();
        // tid is always present. dc is added only for a non-empty cookie.
        ret.put("tid", buildTrackingId(clientInfo));
        if (!StringUtil.isEmpty(clientInfo.deviceCookie)) {
            ret.put("dc", clientInfo.deviceCookie);
        }
        return ret;
    }

    public static String buildTrackingId(ClientInfo clientInfo) {
        // The id starts with wid, and when a user identifier exists it gets "+" and the Base64 of
        // the identifier's bytes in the platform default charset.
        String tid = clientInfo.wid;
        if (!StringUtil.isEmpty(clientInfo.userIdentifier)) {
            // With Base64.DEFAULT, the encoded part ends with a newline and long
            // identifiers get line breaks. The id carries these as is, e.g. "w1+dXNlcg==\n".
            tid += "+" + Base64.encodeToString(clientInfo.userIdentifier.getBytes(), Base64.DEFAULT);
        }
        return tid;
    }

    public static NUSubscriberDevice createSubscriberDevice(TrackerState state) {
        Application context = TrackerManager.getInstance().application;
        NUSubscriberDevice device = new NUSubscriberDevice();
        device.setTrackingSource("nu.android");
        device.setTrackingVersion(state.getSdkVersion(context));
        device.setOs(Platform.ANDROID.label);
        device.setOsVersion(Build.VERSION.RELEASE);
        device.setDeviceModel(Build.MANUFACTURER + " " + Build.MODEL);
        // mobile and tablet come from one resource flag, so they are always opposites.
        boolean tablet = context.getResources().getBoolean(R.bool.isTablet);
        device.setMobile(!tablet);
        device.setTablet(tablet);
        device.setBrowser(AndroidUtil.getApplicationLabel(context));
        device.setBrowserVersion(AndroidUtil.getApplicationVersion(context));
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        device.setResolution(metrics.widthPixels + "x" + metrics.heightPixels);
        return device;
    }

    private static String userToString(NUUser user) {
        List<String> values = new ArrayList<>();

        try {
            // getDeclaredFields returns only NUUser's own fields, in no guaranteed order, so the
            // order of the pairs in the output can vary.
            for (Field field : user.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                if (field.getName().equals("userVariables")) {
                    continue;
                }
                Object value = field.get(user);
                // Null values and empty strings are left out entirely rather than sent as empty
                // pairs.
                if (value == null || (value instanceof String && StringUtil.isEmpty((String)value))) {
                    continue;
                }

                if (field.getName().equals("gender")) {
                    NUGender gender = (NUGender) value;
                    // MALE is sent as "0" and every other gender value as "1".
                    String genderCode = gender.equals(NUGender.MALE) ? "0" : "1";
                    values.add("gender=" + genderCode);
                } else {
                    SerializedName sn = field.getAnnotation(SerializedName.class);
                    String name = sn == null ? field.getName() : sn.value();
                    // The key is the @SerializedName value when present, otherwise the Java field
                    // name. The value is written with toString and is not URL-encoded.
                    values.add(name + "=" + value);
                }
            }
        } catch (IllegalAccessException ex) {
            throw new NUUncheckedException(ex.getMessage());
        }

        return StringUtil.join(values, ",");
    }

    /**
     * Builds "name,p1,p2,…". Trailing empty parameters are trimmed, but empty ones in the middle
     * keep their place. For example, name "buy" with parameters [x, "", y, ""] gives endIndex 2
     * and "buy,x,,y", with each kept value URL-encoded.
     */
    private static String eventToString(NUEvent event) {
        if (event == null || StringUtil.isEmpty(event.getEventName())) {
            return "";
        }

        if (event.getParameters() == null || event.getParameters().isEmpty()) {
            return event.getEventName();
        }

        Integer endIndex = null;
        for (int i = event.getParameters().size()-1; i >= 0; i--) {
            if (!StringUtil.isEmpty(event.getParameters().get(i))) {
                endIndex = i;
                break;
            }
        }
        if (endIndex == null) {
            return event.getEventName();
        }

        StringBuilder builder = new StringBuilder();
        for(String s : event.getParameters().subList(0, endIndex+1))
        {
            // The comma is added before the emptiness check, so an empty parameter still leaves
            // its separator and later parameters keep their positions.
            builder.append(",");
            String str = StringUtil.toURLEncodedString(s);
            if (StringUtil.isEmpty(str)) {
                continue;
            }
            builder.append(str);
        }
        return event.getEventName() + builder.toString();
    }

    private static String purchaseToString(Cart cart) {
        // Produces the total followed by one ",name=fields" entry per item and an optional
        // ",_=details" entry. For example, item "pen" with price 2.5 and quantity 4 adds
        // ",pen=price:2_dot_5;quantity:4".
        StringBuilder products = new StringBuilder();
        for (NUCartItem product : cart.items) {
            if (StringUtil.isEmpty(product.getName())) {
                // Every item needs a name. A single unnamed item aborts the whole purchase with an
                // unchecked exception.
                throw new NUUncheckedException("Cart Item name must be defined!");
            }
            String productData = StringUtil.toURLEncodedString(product.getName());
            if (StringUtil.isEmpty(productData)) {
                // If encoding leaves nothing, the item still adds a bare "," so item positions are
                // kept.
                productData = "";
            } else {
                List<String> subFieldsList = new ArrayList<>();
                // SKU
                appendParam(subFieldsList, product.getId(), "SKU");
                // category
                appendParam(subFieldsList, product.getCategory(), "category");
                // price
                if (product.getPrice() != 0)
                    subFieldsList.add("price:" + encodeDecimal(product.getPrice()));
                // quantity
                if (product.getQuantity() != 0)
                    subFieldsList.add("quantity:" + product.getQuantity());
                // description
                appendParam(subFieldsList, product.getDescription(), "description");
                // A named item with no sub-fields still gets "=", for example "pen=".
                productData += "=" + StringUtil.join(subFieldsList, ";");
            }
            products.append(",").append(productData);
        }

        if (cart.purchaseDetails != null) {
            products.append(",").append("_=").append(purchaseDetailsToString(cart.purchaseDetails));
        }

        return cart.total + products.toString();
    }

    private static String purchaseDetailsToString(NUPurchaseDetails details) {
        // Fields are joined with ";" in a fixed order. Decimals are included only when non-null,
        // and text only when non-empty. incomplete is always present as 1 or 0.
        List<String> items = new ArrayList<>();
        // discount
        if (details.getDiscount() != null)
            items.add("discount:" + encodeDecimal(details.getDiscount()));
        // shipping
        if (details.getShipping() != null)
            items.add("shipping:" + encodeDecimal(details.getShipping()));
        // tax
        if (details.getTax() != null)
            items.add("tax:" + encodeDecimal(details.getTax()));
        // currency
        appendParam(items, details.getCurrency(), "currency");
        // incomplete
        items.add("incomplete:" + (details.isIncomplete() ? "1" : "0"));
        // method
        appendParam(items, details.getPaymentMethod(), "method");
        // affiliation
        appendParam(items, details.getAffiliation(), "affiliation");
        // state
        appendParam(items, details.getState(), "state");
        // city
        appendParam(items, details.getCity(), "city");
        // zip
        appendParam(items, details.getZip(), "zip");
        return StringUtil.join(items, ";");
    }

    private static Map<String, String> buildVariableParams(NUUserVariables variables) {
        // Returns null instead of an empty map when there are no variables. buildRequestBody
        // checks for null before merging.
        if (variables == null || variables.getVariables() == null) {
            return null;
        }
        Map<String, String> result = new HashMap<>();
        int counter = 0;
        for (Map.Entry<String, String> var : variables.getVariables().entrySet()) {
            // Keys run sv0, sv1, … in the map's iteration order. Keys and values are joined with
            // "=" and are not URL-encoded.
            result.put("sv" + String.valueOf(counter), var.getKey() + "=" + var.getValue());
            counter++;
        }
        return result;
    }

    public static String buildRequestBody(TaskType taskType, Object data, ClientInfo clientInfo) {
        try {
            JSONObject trackingRequest = new JSONObject();
            JSONObject postData = new JSONObject();
            // nuv and mobile are set first, so a payload key with the same name would replace
            // them.
            postData.put("nuv", clientInfo.sdkVersion); // nextuser version
            postData.put("mobile", Platform.ANDROID.label.toLowerCase());

            Map<String, String> params = buildPayload(taskType, data, clientInfo);

            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    postData.put(entry.getKey(), entry.getValue());
                }
            }

            // The payload goes in as a JSON string nested inside the outer object, not as a child
            // object. org.json's put drops a key whose value is null, so a missing cookie, name or
            // key is simply left out.
            trackingRequest.put("data", postData.toString());
            trackingRequest.put("dc", clientInfo.deviceCookie);
            trackingRequest.put("sc", clientInfo.name);
            trackingRequest.put("api-key", clientInfo.apiKey);
            return trackingRequest.toString();
        } catch (Exception ex) {
            // Any failure here is rethrown unchecked with its cause, including a
            // ClassCastException from buildPayload when the data does not match the task type.
            throw new NUUncheckedException(ex.getMessage(), ex);
        }
    }

    @SuppressWarnings("unchecked")
    public static Map<String, String> buildPayload(TaskType taskType, Object data, ClientInfo clientInfo) {
        // The caller must pass data of the type each case casts to; a session request ignores data
        // and uses clientInfo. A task type not listed here falls through to the exception below.
        switch (taskType) {
            case TRACK_SCREEN:
                return buildScreenParams((ServiceEndpoint) data);
            case TRACK_EVENT:
                return buildEventParams((List<NUEvent>) data);
            case TRACK_PURCHASE:
                return buildPurchaseParams((Cart) data);
            case TRACK_USER:
                return buildUserParams((NUUser) data);
            case TRACK_USER_VARIABLES:
                return buildVariableParams((NUUserVariables) data);
            case TRACK_USER_DEVICE:
                return buildDeviceParams((NUSubscriberDevice) data);
            case SESSION_INITIALIZATION:
                return buildSessionParams(clientInfo);
        }
        throw new NUUncheckedException("Unsupported payload generation!");
    }

    /**
     * Serialize target device to string.
     */
    private static String serializeDevice(NUSubscriberDevice subscriberDevice) {
        // Same reflection scheme as userToString, but only nulls are skipped, so empty strings are
        // still sent as "name=". The mobile and tablet booleans become 1 or 0.
        List<String> items = new ArrayList<>();

        try {
            for (Field field : subscriberDevice.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                Object value = field.get(subscriberDevice);
                if (value != null) {
                    SerializedName sn = field.getAnnotation(SerializedName.class);
                    String name = sn == null ? field.getName() : sn.value();
                    if(field.getName().equals("mobile") || field.getName().equals("tablet")){
                        value = ((Boolean)value) ? "1" : "0";
                    }
                    items.add(name + "=" + value);
                }
            }
        } catch (IllegalAccessException ex) {
            throw new NUUncheckedException(ex.getMessage());
        }

        return StringUtil.join(items, ",");
    }

    /**
     * Builds json for push notifications
     */
    public static String buildPushParams(PushRegistration push) {
        // A null registration gives null rather than an empty JSON object.
        if (push == null) {
            return null;
        }
        try {
            JSONObject pushJson = new JSONObject();
            pushJson.put("token", push.token);
            // provider must be non-null. A null token is dropped from the JSON by org.json's put.
            pushJson.put("provider", push.provider.value);
            return pushJson.toString();
        } catch (Exception ex) {
            throw new NUUncheckedException(ex.getMessage(), ex);
        }
    }

    @SuppressWarnings("unchecked")
    public static String inAppCheckToJson(Object events) {
        // Returns null for null or empty input, so callers must handle the case where there is no
        // body.
        if (events == null) {
            return null;
        }
        List<NUEvent> eventList = (List<NUEvent>)events;
        if (eventList.isEmpty()) {
            return null;
        }
        NUInAppMsgCheckEvent inAppMsgCheckEvent = new NUInAppMsgCheckEvent();
        inAppMsgCheckEvent.setEvents(new ArrayList<String>());
        // Only event names are sent, and each list element must be non-null.
        for (NUEvent event : eventList) {
            inAppMsgCheckEvent.getEvents().add(event.getEventName());
        }
        // The cookie and tracking id come from the live TrackerManager session, not from the
        // arguments. Gson then serializes the model object.
        inAppMsgCheckEvent.setDeviceCookie(TrackerManager.getInstance().session.deviceCookie);
        inAppMsgCheckEvent.setWid(TrackerManager.getInstance().session.config.getTrackingId());
        Gson gson = new Gson();
        return gson.toJson(inAppMsgCheckEvent);
    }


}
