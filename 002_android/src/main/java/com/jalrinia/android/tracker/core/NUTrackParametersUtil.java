/*
 * Turns tracking models (screens, events, carts, users, user variables, device descriptions and
 * session settings) into the flat key/value strings and JSON text that tracking requests carry.
 * The main path is toJsonString: it asks toQueryMap for the map that fits the task type, then
 * wraps those entries, the SDK version and the platform in a data string placed beside the cookies
 * and API key. The formatters build compact comma- and semicolon-separated strings, URL-encoding
 * free text through StringUtil and writing decimals with TRACK_PARAM_DOT in place of the dot. Two
 * of them read model fields by reflection. Session values come from the NUSessionConfig passed in,
 * while the device and in-app check builders read the NUEngine singleton, so that engine must be
 * set up before they run.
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
import com.jalrinia.android.tracker.NUConstants;
import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.core.internal.configuration.NUSessionConfig;
import com.jalrinia.android.tracker.core.internal.constants.DeviceOS;
import com.jalrinia.android.tracker.core.internal.constants.Provider;
import com.jalrinia.android.tracker.core.internal.model.NUCart;
import com.jalrinia.android.tracker.core.internal.model.NUDeviceToken;
import com.jalrinia.android.tracker.core.internal.model.NUInAppMsgCheckEvent;
import com.jalrinia.android.tracker.core.internal.model.NUSession;
import com.jalrinia.android.tracker.core.internal.model.NUSubscriberDevice;
import com.jalrinia.android.tracker.core.internal.model.NUTrackScreen;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Generate payload parameters for track APIs.
 */
public class NUTrackParametersUtil {
    /**
     * Returns the Double.toString text with every "." replaced by TRACK_PARAM_DOT, so 12.5 gives
     * "12" + TRACK_PARAM_DOT + "5", and null gives null. Very large or very small values keep
     * Double.toString's exponent form, such as 1.0E7, and only the dot is swapped.
     */
    public static String encodeDoubleForNextUserPurchaseAPI(Double value) {
        if(value != null)
        {
             String doubleString = value.toString();
            return doubleString.replace(".", NUConstants.TRACK_PARAM_DOT);
        }

        return null;
    }

    /**
     * Adds "key:encodedValue" only when StringUtil.isEmpty rejects the value; otherwise the list
     * is left unchanged, so an absent optional field drops its whole segment instead of leaving a
     * bare "key:".
     */
    public static void addUParameterStringToList(List<String> list, String value, String key)
    {
        if( ! StringUtil.isEmpty(value))
            list.add(key + ":" + StringUtil.toURLEncodedString(value) );
    }

    public static Map<String, String> trackScreenParametersMap(NUTrackScreen trackScreen) {
        Map<String, String> map = new HashMap<>();

        // Spaces are removed from the app name and a missing name becomes "". The screen name goes
        // into TRACK_PV_FORMAT unchanged.
        String appName = StringUtil.isEmpty(trackScreen.getAppName()) ? "" : trackScreen.getAppName().replace(" ", "");
        String pv_data = String.format(NUConstants.TRACK_PV_FORMAT, appName, trackScreen.getScreenName());
        map.put(NUConstants.TRACK_PARAM_PV, pv_data);
        return map;
    }


    public static Map<String, String> trackEventsParametersMap(List<NUEvent> events) {
        Map<String, String> map = new HashMap<>();

        // At most ten events go into one request, keyed TRACK_PARAM_A plus the list index. With 12
        // events the keys run from index 0 to 9, and the last two events are dropped without
        // notice.
        int actionsLimit = events.size() > 10 ? 10 : events.size();
        for (int i = 0; i < actionsLimit; i++) {
            NUEvent event = events.get(i);
            String key = NUConstants.TRACK_PARAM_A + i;
            map.put(key, NUTrackParametersUtil.formatNUEvent(event));
        }

        return map;
    }


    public static Map<String, String> trackPurchasesParametersMap(NUCart cart) {
        Map<String, String> map = new HashMap<>();

        // The whole cart is sent as a single purchase entry.
        String key = "pu0";
        map.put(key, NUTrackParametersUtil.formatNUPurchase(cart));

        return map;
    }


    public static Map<String, String> trackUserParametersMap(NUUser user) {
        Map<String, String> map = new HashMap<>();

        // User and user variables are sent together.
        map.put(NUConstants.TRACK_SUBSCRIBER_PARAM, NUTrackParametersUtil.formatNUUser(user));

        // Variables are merged only when the map exists and is non-empty. formatNUUserVariables
        // returns null for a null map, and HashMap.putAll would fail on null.
        if(user.getUserVariables() != null && user.getUserVariables().getVariables() != null && ! user.getUserVariables().getVariables().isEmpty())
            map.putAll(NUTrackParametersUtil.formatNUUserVariables(user.getUserVariables()));

        return map;
    }



    public static Map<String, String> trackUserDeviceParametersMap(NUSubscriberDevice subscriberDevice) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(NUConstants.TRACK_SUBSCRIBER_DEVICE_PARAM, NUTrackParametersUtil.formatNUSubscriberDevice(subscriberDevice));
        return parameters;
    }


    /**
     * Unlike trackUserParametersMap, this passes a null result through when the object or its map
     * is null, and toJsonString then adds no entries.
     */
    public static Map<String, String> trackUserVariablesParametersMap(NUUserVariables userVariables) {
        return NUTrackParametersUtil.formatNUUserVariables(userVariables);
    }


    public static Map<String, String> buildSessionInitParameters(NUSessionConfig session) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(NUConstants.TRACK_PARAM_TID, generateTid(session));

        // tid is always sent. The device cookie key is added only when a cookie is present.
        if( ! StringUtil.isEmpty(session.getDeviceCookie()))
            parameters.put(NUConstants.TRACK_PARAM_DC, session.getDeviceCookie());

        return parameters;
    }


    public static String formatNUSubscriberDevice(NUSubscriberDevice subscriberDevice) {
        List<String> parameters = new ArrayList<>();
        try {
            // Every declared field with a non-null value becomes "name=value", named by its
            // @SerializedName value when one exists and by the Java field name otherwise, and the
            // pairs are joined with commas. Their order follows getDeclaredFields, which Java does
            // not guarantee.
            Field[] fields = subscriberDevice.getClass().getDeclaredFields();
            for (Field f : fields) {
                f.setAccessible(true);
                Object value = f.get(subscriberDevice);
                if (value == null)
                    continue;

                SerializedName annotation = f.getAnnotation(SerializedName.class);
                String parameterName = annotation == null ? f.getName() : annotation.value();

                // mobile and tablet are matched by Java field name, not by serialized name. If
                // those fields were renamed, their Boolean values would be sent as "true"/"false"
                // text instead of 1/0.
                if (f.getName().equals("mobile") || f.getName().equals("tablet")) {
                    //We need to send as boolean as follow 0 false, 1 true for tablet and mobile;
                    boolean isMobileOrTablet = (boolean) value;
                    parameters.add(String.format("%s=%s", parameterName, isMobileOrTablet ? "1" : "0"));
                } else {
                    parameters.add(String.format("%s=%s", parameterName, value));
                }
            }
        } catch (IllegalAccessException e) {
            // Only the message of the access failure is carried into the unchecked exception.
            throw new NUUncheckedException(e.getMessage());
        }
        return StringUtil.join(parameters, ",");
    }

    public static String formatNUEvent(NUEvent event) {
        if (event == null || StringUtil.isEmpty(event.getEventName())) {
            return "";
        }

        if (event.getParameters() == null || event.getParameters().isEmpty()) {
            return event.getEventName();
        }

        // Trailing empty parameters are trimmed, but inner empty ones keep their slot. For
        // example, name "buy" with ["a", "", "c", ""] gives "buy,a,,c", and a list that is
        // entirely empty gives just "buy".
        Integer lastNonEmptyParam = null;
        for (int i = event.getParameters().size() - 1; i >= 0; i--) {
            String param = event.getParameters().get(i);
            if ( ! StringUtil.isEmpty(param)) {
                lastNonEmptyParam = i;
                break;
            }
        }

        if(lastNonEmptyParam == null)
        {
            return event.getEventName();
        }

        StringBuilder sb = new StringBuilder();
        List<String> params = event.getParameters().subList(0, lastNonEmptyParam+1);
        for(String param : params){
            // The comma is appended before the emptiness check, so a parameter whose encoding is
            // empty still holds its position between commas.
            sb.append(",");
            String urlEncodedParam = StringUtil.toURLEncodedString(param);
            if(! StringUtil.isEmpty(urlEncodedParam))
                sb.append(urlEncodedParam);
        }

        return event.getEventName() + sb.toString();
    }

    /**
     * Produces "<total>,<item>,<item>,_=<details>", with the details part only when details are
     * set. The total is concatenated directly rather than passed through
     * encodeDoubleForNextUserPurchaseAPI, so a decimal total keeps its dot. An item that formats
     * to "" still adds a bare comma.
     */
    public static String formatNUPurchase(NUCart cart) {
        StringBuilder sb = new StringBuilder();

        for (NUCartItem product : cart.getItems()) {
            // separate the products and append to the purchase string
            String strPurchase = formatNUPurchaseItem(product);
            sb.append(",").append(strPurchase);
        }

        if(cart.getDetails() != null)
        {
            sb.append(",").append(formatNUPurchaseDetails(cart.getDetails()));
        }

        return "" + cart.getTotal() + sb.toString();
    }


    /**
     * Result is "encodedName=" followed by segments joined with ";", in the fixed order sku,
     * category, price, quantity, description. A zero price or quantity is left out. The price gets
     * the dot replacement, while the quantity is appended as plain text.
     */
    public static String formatNUPurchaseItem(NUCartItem cartItem) {
        if(StringUtil.isEmpty(cartItem.getName()))
        {
            throw new NUUncheckedException("Cart Item name must be defined!");
        }

        String productName = StringUtil.toURLEncodedString(cartItem.getName());

        // An empty name throws above, but a name that encodes to nothing returns "" here instead
        // of throwing.
        if (StringUtil.isEmpty(productName)) {
            return "";
        }

        List<String> productSegments = new ArrayList<>();

        addUParameterStringToList(productSegments, cartItem.getId(), NUConstants.TRACK_CONST_PURCHASE_SKU);
        addUParameterStringToList(productSegments, cartItem.getCategory(), NUConstants.TRACK_CONST_PURCHASE_CATEGORY);

        if (cartItem.getPrice() != 0.0F)
            productSegments.add(NUConstants.TRACK_CONST_PURCHASE_PRICE + ":" + encodeDoubleForNextUserPurchaseAPI((double)cartItem.getPrice()));

        if (cartItem.getQuantity() != 0.0F)
            productSegments.add(NUConstants.TRACK_CONST_PURCHASE_QUANTITY + ":" + cartItem.getQuantity());

        addUParameterStringToList(productSegments, cartItem.getDescription(), NUConstants.TRACK_CONST_PURCHASE_DESCRIPTION);

        return "" + productName + "=" + StringUtil.join(productSegments, ";");
    }

    /**
     * Discount, shipping and tax appear only when non-null, and the incomplete flag always appears
     * as 1 or 0, so the result is never just "_=". Example: discount 5.0, currency "USD", not
     * incomplete gives "_=" + DISCOUNT + ":5" + DOT + "0;" + CURRENCY + ":USD;" + INCOMPLETE +
     * ":0". Item entries begin with their product name, while this entry begins with "_=".
     */
    public static String formatNUPurchaseDetails(NUPurchaseDetails nuPurchaseDetail) {
        List<String> productSegments = new ArrayList<>();

        if (nuPurchaseDetail.getDiscount() != null) {
            productSegments.add(NUConstants.TRACK_CONST_PURCHASE_DISCOUNT + ":" + encodeDoubleForNextUserPurchaseAPI(nuPurchaseDetail.getDiscount()));
        }
        if (nuPurchaseDetail.getShipping() != null) {
            productSegments.add(NUConstants.TRACK_CONST_PURCHASE_SHIPPING + ":" + encodeDoubleForNextUserPurchaseAPI(nuPurchaseDetail.getShipping()));
        }
        if (nuPurchaseDetail.getTax() != null) {
            productSegments.add(NUConstants.TRACK_CONST_PURCHASE_TAX + ":" + encodeDoubleForNextUserPurchaseAPI(nuPurchaseDetail.getTax()));
        }
        addUParameterStringToList(productSegments, nuPurchaseDetail.getCurrency(), NUConstants.TRACK_CONST_PURCHASE_CURRENCY);
        productSegments.add(NUConstants.TRACK_CONST_PURCHASE_INCOMPLETE + ":" + (nuPurchaseDetail.isIncomplete() ? "1" : "0"));
        addUParameterStringToList(productSegments, nuPurchaseDetail.getPaymentMethod(), NUConstants.TRACK_CONST_PURCHASE_METHOD);
        addUParameterStringToList(productSegments, nuPurchaseDetail.getAffiliation(), NUConstants.TRACK_CONST_PURCHASE_AFFILIATION);
        addUParameterStringToList(productSegments, nuPurchaseDetail.getState(), NUConstants.TRACK_CONST_PURCHASE_STATE);
        addUParameterStringToList(productSegments, nuPurchaseDetail.getCity(), NUConstants.TRACK_CONST_PURCHASE_CITY);
        addUParameterStringToList(productSegments, nuPurchaseDetail.getZip(), NUConstants.TRACK_CONST_PURCHASE_ZIP);

        return "_=" + StringUtil.join(productSegments, ";");
    }

    /**
     * Build session default parameters.
     */
    public static Map<String, String> buildSessionDefaultParameters(NUSessionConfig session) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(NUConstants.TRACK_PARAM_TID, generateTid(session));
        // The device cookie is prefixed with "..." and, unlike in buildSessionInitParameters,
        // written with no emptiness check. The session cookie and SDK version are copied as they
        // are.
        parameters.put(NUConstants.TRACK_PARAM_NUTMS, "..." + session.getDeviceCookie());
        parameters.put(NUConstants.TRACK_PARAM_NUTMSC, session.getSessionCookie());
        parameters.put(NUConstants.TRACK_PARAM_VERSION, session.getSdkVersion());
        parameters.put(NUConstants.TRACK_PARAM_MOBILE, DeviceOS.ANDROID.getValue().toLowerCase());

        return parameters;
    }

    /**
     * tid is the wid alone, or "wid+" followed by the Base64 form of the user identifier's bytes
     * when an identifier is set. Both request builders above call this, so the two stay
     * consistent.
     */
    public static String generateTid(NUSessionConfig session) {
        String tid = session.getWid();

        if ( ! StringUtil.isEmpty(session.getUserIdentifier())) {
            String user64 = Base64.encodeToString(session.getUserIdentifier().getBytes(), Base64.DEFAULT);
            tid += "+" + user64;
        }

        return tid;
    }

    /**
     * Build a NUSubscriberDevice describing the current device and application.
     */
    public static NUSubscriberDevice buildSubscriberDevice(NUSession session) {
        // The Application comes from the NUEngine singleton rather than from a parameter, and the
        // session supplies only the tracking version.
        Application ctx = NUEngine.getInstance().getApplication();
        NUSubscriberDevice subscriberDevice = new NUSubscriberDevice();

        subscriberDevice.setTrackingSource(NUConstants.TRACKING_SOURCE);
        subscriberDevice.setTrackingVersion(session.getVersion(ctx));
        subscriberDevice.setOs(DeviceOS.ANDROID.getValue());
        subscriberDevice.setOsVersion(Build.VERSION.RELEASE);
        subscriberDevice.setDeviceModel(Build.MANUFACTURER + " " + Build.MODEL);

        // The tablet flag comes from the R.bool.isTablet resource, whose value the resource system
        // picks for the current device configuration. mobile is its negation, so exactly one of
        // the two is true.
        boolean isTablet = ctx.getResources().getBoolean(R.bool.isTablet);
        subscriberDevice.setMobile(!isTablet);
        subscriberDevice.setTablet(isTablet);

        subscriberDevice.setBrowser(AndroidUtil.getApplicationLabel(ctx));
        subscriberDevice.setBrowserVersion(AndroidUtil.getApplicationVersion(ctx));

        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        // Built from the current display metrics as width x height in pixels, for example
        // "1080x2340". widthPixels follows the current orientation, so the same device reports the
        // numbers swapped in landscape.
        String deviceResolution = metrics.widthPixels + "x" + metrics.heightPixels;
        subscriberDevice.setResolution(deviceResolution);

        return subscriberDevice;
    }

    public static String formatNUUser(NUUser user) {
        List<String> parameters = new ArrayList<>();
        try {
            Field[] fields = user.getClass().getDeclaredFields();
            for (Field f : fields) {
                f.setAccessible(true);
                // userVariables is skipped here because trackUserParametersMap sends variables
                // under their own numbered keys.
                if(f.getName().equals("userVariables"))
                    continue;

                Object value = f.get(user);
                // Null values and empty strings are left out, so unset profile fields send
                // nothing.
                if (value == null || ((value instanceof String) && StringUtil.isEmpty((String)value)))
                    continue;

                if (f.getName().equals("gender")) {
                    NUGender gender = (NUGender) value;
                    // MALE is sent as 0 and any other NUGender value as 1.
                    parameters.add(String.format("gender=%s", gender.equals(NUGender.MALE) ? "0" : "1"));
                }
                else {
                    SerializedName annotation = f.getAnnotation(SerializedName.class);
                    String parameterName = annotation == null ? f.getName() : annotation.value();
                    // Other values are written with %s, that is, through toString, and are not
                    // URL-encoded.
                    parameters.add(String.format("%s=%s", parameterName, value));
                }
            }
        } catch (IllegalAccessException e) {
            throw new NUUncheckedException(e.getMessage());
        }
        return StringUtil.join(parameters, ",");
    }

    private static Map<String, String> formatNUUserVariables(NUUserVariables userVariables) {
        if(userVariables == null || userVariables.getVariables() == null)
            return null;

        Map<String, String> map = new HashMap<>();
        int counter = 0;
        for (Map.Entry<String, String> entry : userVariables.getVariables().entrySet()) {
            // Keys are TRACK_SUBSCRIBER_VARIABLE_PARAM plus a counter that starts at 0 on each
            // call and follows the map's iteration order. For example, {plan=gold, tier=2} may
            // give suffix 0 "plan=gold" and suffix 1 "tier=2". Values are not URL-encoded.
            String key = NUConstants.TRACK_SUBSCRIBER_VARIABLE_PARAM + counter;
            map.put(key, entry.getKey() + "=" + entry.getValue());
            counter++;
        }

        return map;
    }

    public static NUDeviceToken buildDeviceToken(String registrationId) {
        NUDeviceToken deviceToken = new NUDeviceToken();
        deviceToken.setToken(registrationId);
        // The provider is fixed to GOOGLE, and the registration id is stored as given.
        deviceToken.setProvider(Provider.GOOGLE);

        return deviceToken;
    }

    public static String toJsonString(TaskType type, Object trackObject, NUSessionConfig sessionConfig) {

        try {

            JSONObject finalPayload = new JSONObject();

            JSONObject data = new JSONObject();

            // Version and platform are put first and the per-type entries after, so a map key
            // equal to either one would replace it.
            data.put(NUConstants.TRACK_PARAM_VERSION, sessionConfig.getSdkVersion());
            data.put(NUConstants.TRACK_PARAM_MOBILE, DeviceOS.ANDROID.getValue().toLowerCase());

            Map<String, String> parameters = toQueryMap(type, trackObject, sessionConfig);

            if(parameters != null && ! parameters.isEmpty())
            {
                for(Map.Entry<String, String> entry : parameters.entrySet())
                {
                    data.put(entry.getKey(), entry.getValue());
                }
            }

            // data is stored as its JSON text, so the receiver gets a string field that it must
            // parse again, not a nested object.
            finalPayload.put(NUConstants.TRACK_PARAM_DATA, data.toString());
            // org.json's put with a null value removes the key, so a missing cookie or API key is
            // simply absent from the payload.
            finalPayload.put(NUConstants.TRACK_PARAM_DC, sessionConfig.getDeviceCookie());
            finalPayload.put(NUConstants.TRACK_PARAM_SC, sessionConfig.getSessionCookie());

            finalPayload.put(NUConstants.TRACK_PARAM_API_KEY, sessionConfig.getApiKey());

            return finalPayload.toString();

        } catch (Exception e) {
            // Any failure is rethrown with its cause kept, including a ClassCastException raised
            // in toQueryMap when trackObject does not match the task type.
            throw new NUUncheckedException(e.getMessage(), e);
        }
    }


    public static Map<String, String> toQueryMap(TaskType type, Object trackObject, NUSessionConfig sessionConfig) {
        // Each case casts trackObject to the model its task expects. SESSION_INITIALIZATION
        // ignores trackObject and uses only the session, and any TaskType not listed here throws.
        switch (type){
            case TRACK_SCREEN: return trackScreenParametersMap((NUTrackScreen) trackObject);
            case TRACK_EVENT: return trackEventsParametersMap((List<NUEvent>)trackObject);
            case TRACK_PURCHASE: return trackPurchasesParametersMap((NUCart) trackObject);
            case TRACK_USER: return trackUserParametersMap((NUUser) trackObject);
            case TRACK_USER_VARIABLES: return trackUserVariablesParametersMap((NUUserVariables) trackObject);
            case TRACK_USER_DEVICE: return trackUserDeviceParametersMap((NUSubscriberDevice) trackObject);
            case SESSION_INITIALIZATION: return buildSessionInitParameters(sessionConfig);
            default:
                throw new NUUncheckedException("Unsupported payload generation!");
        }
    }

    public static String buildDeviceTokenPayload(NUDeviceToken deviceToken) {
        // A null token gives null and no JSON is built. The provider is read through getValue, so
        // the token needs a provider, which buildDeviceToken always sets.
        if(deviceToken == null)
            return null;

        try {
            JSONObject payload = new JSONObject();
            payload.put(NUConstants.TRACK_PARAM_TOKEN, deviceToken.getToken());
            payload.put(NUConstants.TRACK_PARAM_TOKEN_PROVIDER, deviceToken.getProvider().getValue());
            return payload.toString();
        } catch (Exception e) {
            throw new NUUncheckedException(e.getMessage(), e);
        }
    }

    public static String buildInstantInAppMsgCheckPayload(Object nuObject) {
        if(nuObject == null)
            return null;

        // The cast is unchecked, so element types are checked only when the events are read. A
        // null or empty list yields null.
        List<NUEvent> events = (List<NUEvent>) nuObject;

        if(events.isEmpty())
            return null;

        NUInAppMsgCheckEvent instantCheck = new NUInAppMsgCheckEvent();
        instantCheck.setEvents(new ArrayList<String>());
        // Only event names are collected, in list order and without the ten-event limit that
        // trackEventsParametersMap applies.
        for (NUEvent event : events) {
            instantCheck.getEvents().add(event.getEventName());
        }

        // The cookie and API key are read from the NUEngine session rather than passed in, and the
        // API key goes into the wid slot.
        instantCheck.setDeviceCookie(NUEngine.getInstance().getSession().getDeviceCookie());
        instantCheck.setWid(NUEngine.getInstance().getSession().getApiKey());

        return new Gson().toJson(instantCheck);
    }

    public static String buildCartPayload(NUCart cart) {
        try {
            JSONObject payload = new JSONObject();
            JSONArray items = new JSONArray();
            // With null or empty items the array stays empty. Each item carries only its id and
            // quantity.
            if( cart.getItems() != null && ! cart.getItems().isEmpty())
            {
                for(NUCartItem nuCartItem : cart.getItems())
                {
                    JSONObject item = new JSONObject();
                    item.put(NUConstants.TRACK_CONST_CART_ID, nuCartItem.getId());
                    item.put(NUConstants.TRACK_CONST_CART_QTY, nuCartItem.getQuantity());
                    items.put(item);
                }

            }

            // Items are stored as the array's JSON text, like data in toJsonString, and the total
            // sits beside them as a plain value.
            payload.put(NUConstants.TRACK_CONST_CART_ITEMS, items.toString());
            payload.put(NUConstants.TRACK_CONST_CART_TOTAL, cart.getTotal());

            return payload.toString();
        } catch (Exception e) {
            throw new NUUncheckedException(e.getMessage(), e);
        }
    }
}
