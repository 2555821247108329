/*
 * Gathers the string keys, endpoint hosts and path templates, request parameter names, cache file
 * names and numeric limits that the tracker shares as compile-time constants. Code reads the
 * fields statically, as CartEngine does with USER_CART_KEY and USER_VARIABLE_CART, and the private
 * constructor keeps the class from being instantiated.
 */
package com.jalrinia.android.tracker;

/**
 * Holds all the needed constants.
 */
public final class NUConstants {

    //Properties
    public static final String PROPERTIES_FILE = "nextuser.properties";
    /**
     * Names of settings only; PROPERTIES_FILE is the file name, and these are the keys, not their
     * values.
     */
    public static final String PROP_WID = "wid";
    public static final String PROP_API_KEY = "api_key";
    public static final String PROP_LOG_LEVEL = "log_level";
    public static final String PROP_DEVELOPMENT = "dev_mode";

    //tracker endpoints
    public static final String TRACKER_PROD = "https://track.analytics.example";
    /**
     * The development host differs from production only by a '-dev' subdomain, and neither ends in
     * a slash, so the endpoint paths below, which all start with '/', can be appended directly.
     */
    public static final String TRACKER_DEV = "https://track-dev.analytics.example";
    //ai endpoints
    public static final String AI_PROD = "https://ai.analytics.example";
    public static final String AI_DEV = "https://ai-dev.analytics.example";

    //REST endpoints
    public static final String REGISTER_TOKEN_ENDPOINT = "/{wid}/{dc}/register";
    /**
     * Path templates whose {wid} and {dc} placeholders must be replaced before use, so the
     * register path becomes '/<wid>/<dc>/register'.
     */
    public static final String UNREGISTER_TOKEN_ENDPOINT = "/{wid}/{dc}/unsubscribe";
    public static final String CHECK_ACTION_ENDPOINT = "/{wid}/{dc}/mobile/iam/check-event";
    public static final String FETCH_IAM_ENDPOINT = "/{wid}/{dc}/mobile/iam/get-message";
    /**
     * Plain paths with no placeholders, unlike the templates above.
     */
    public static final String SESSION_INIT_ENDPOINT = "/sdk.js";
    public static final String TRACK_ENDPOINT = "/collect";

    //Caching
    public static final String SHARED_PREFERENCES_KEY = "nu.android";
    /**
     * Keys inside the preference store; USER_CART_KEY holds the cart JSON that CartEngine writes
     * after each change and reads back at start-up.
     */
    public static final String DEVICE_COOKIE_KEY = "device_cookie_key";
    public static final String USER_TOKEN_KEY = "user_token_key";
    public static final String USER_CART_KEY = "cart";


    /**
     * Same text as SHARED_PREFERENCES_KEY but a separate constant, so changing one leaves the
     * other as it is.
     */
    public static final String TRACKING_SOURCE = "nu.android";

    public static final String TRACK_PARAM_DOT = "_dot_";
    public static final String TRACK_PARAM_PV = "pv0";
    /**
     * Format string with two %s slots filled in order by String.format: the first follows
     * 'android-' and the second follows '://'.
     */
    public static final String TRACK_PV_FORMAT = "android-%s://%s";
    public static final String TRACK_PARAM_A = "a";
    public static final String TRACK_PARAM_PU = "pu";
    public static final String TRACK_PARAM_NUTMS = "nutm_s";
    public static final String TRACK_PARAM_NUTMSC = "nutm_sc";
    public static final String TRACK_PARAM_SC = "sc";
    public static final String TRACK_PARAM_VERSION = "nuv";
    public static final String TRACK_PARAM_API_KEY = "api-key";
    public static final String TRACK_PARAM_DATA = "data";
    public static final String TRACK_PARAM_MOBILE = "mobile";
    public static final String TRACK_PARAM_TID = "tid";
    public static final String TRACK_PARAM_DC = "dc";
    public static final String TRACK_PARAM_TOKEN = "token";
    public static final String TRACK_PARAM_TOKEN_PROVIDER = "provider";
    public static final String TRACK_SUBSCRIBER_PARAM = "s";
    public static final String TRACK_SUBSCRIBER_VARIABLE_PARAM = "sv";
    public static final String TRACK_SUBSCRIBER_DEVICE_PARAM = "sd";
    public static final String TRACK_DEVICE_PARAM = "dt";

    /**
     * Variable name under which CartEngine sends the cart payload; it has the same text as
     * USER_CART_KEY, but one names a user variable and the other a preference key.
     */
    public static final String USER_VARIABLE_CART = "cart";

    //PURCHASE KEYS
    public static final String TRACK_CONST_PURCHASE_METHOD = "method";
    public static final String TRACK_CONST_PURCHASE_AFFILIATION = "affiliation";
    public static final String TRACK_CONST_PURCHASE_STATE = "state";
    public static final String TRACK_CONST_PURCHASE_CITY = "city";
    public static final String TRACK_CONST_PURCHASE_ZIP = "zip";
    public static final String TRACK_CONST_PURCHASE_CURRENCY = "currency";
    public static final String TRACK_CONST_PURCHASE_DISCOUNT = "discount";
    public static final String TRACK_CONST_PURCHASE_SHIPPING = "shipping";
    public static final String TRACK_CONST_PURCHASE_TAX = "tax";
    public static final String TRACK_CONST_PURCHASE_INCOMPLETE = "incomplete";
    /**
     * The only upper-case purchase key; String comparison is case-sensitive, so 'sku' would be a
     * different key.
     */
    public static final String TRACK_CONST_PURCHASE_SKU = "SKU";
    public static final String TRACK_CONST_PURCHASE_CATEGORY = "category";
    public static final String TRACK_CONST_PURCHASE_PRICE = "price";
    public static final String TRACK_CONST_PURCHASE_QUANTITY = "quantity";
    public static final String TRACK_CONST_PURCHASE_DESCRIPTION = "description";



    //CART KEYS

    public static final String TRACK_CONST_CART_ID = "id";
    /**
     * Same text as TRACK_CONST_PURCHASE_QUANTITY, but a separate constant, so editing one does not
     * change the other.
     */
    public static final String TRACK_CONST_CART_QTY = "quantity";
    public static final String TRACK_CONST_CART_ITEMS = "items";
    public static final String TRACK_CONST_CART_TOTAL = "total";


    //Custom algorithms constants
    public static final String NU_EVENT_DISMISSED = "_dismissed";
    public static final String NU_EVENT_CLICKED = "_clicked";

    /**
     * File names that pair with the folder name IAMS_CACHE_FOLDER, matching the folder-plus-file
     * arguments that NUFileCache.newFile takes.
     */
    public static final String IAMS_CACHE_KEY = "iams_json.json";
    public static final String IAMS_SHA_CACHE_KEY = "sha_json.json";
    public static final String IAMS_CACHE_FOLDER = "NUInAppMessages";
    public static final int IAM_AUTO_DISMISS_TIMEOUT = 3000;
    public static final int FIREBASE_TOKEN_RETRY_TIMEOUT = 3000;
    public static final int FIREBASE_TOKEN_RETRIES = 3;

    public static final int IAM_DISPLAY_DELAY = 2000;

    /**
     * NUFileCache roots itself at CACHE_DIR inside the app's cache directory.
     */
    public static final String CACHE_DIR = "NUCache";
    public static final String IMAGE_DIR = "NUImages";

    public static final String FIREBASE_TOKEN_REGISTERED = "firebase_token_registered";

    public static final String NU_FCM_KEY = "next_user";

    public static final int PENDING_IAM_QUEUE_SIZE = 100;
    public static final String CLEAR_PENDING_IAM_OPERATION = "clear_pending_iam";

    //Task priority levels
    public static final int MAX_PRIORITY = Integer.MIN_VALUE;
    public static final int MEDIUM_PRIORITY = 0;
    public static final int MIN_PRIORITY = Integer.MAX_VALUE;
    public static final int PENDING_TASKS_LIMIT = 100;

    public static final String TASK_SEND_NOTIFICATION = "send_notification";
    public static final String TASK_DELETE_NOTIFICATION = "delete_notification";

    public static final String DATA_MESSAGE_KEY = "data_message_key";

    //Push intent actions
    public static final String ACTION_NOTIFICATION_DELETE = "nu_pn_delete";
    public static final String ACTION_NOTIFICATION_TAP = "nu_pn_tap";

    public static final String ACTION_NEW_REMOTE_MESSAGE = "action_new_rm_msg";


    //Html related

    public static final String NU_WEBVIEW_URL_EXTRA = "url";


    /**
     * Private, so the final class serves only as a holder for its static fields.
     */
    private NUConstants() {
    }
}
