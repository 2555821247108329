/*
 * Holds the tracker's runtime state: init status, config, client info, user, session, cart and the
 * connectivity receiver. initialize resets the session and user, reads the stored device cookie
 * and cart, loads the config, then copies identifiers into clientInfo. The cart is stored as JSON
 * under the "cart" preference key using a full Gson, while getCartJson serialises only @Expose
 * fields. setUser keeps clientInfo.userIdentifier in step with the current user.
 */
package com.jalrinia.android.tracker.core.internal.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalrinia.android.R;
import com.jalrinia.android.tracker.FileCache;
import com.jalrinia.android.tracker.core.NUConnectivityChangeReceiver;
import com.jalrinia.android.tracker.core.internal.PreferenceStore;
import com.jalrinia.android.tracker.core.internal.dto.ClientInfo;
import com.jalrinia.android.tracker.core.internal.enums.InitStatus;
import com.jalrinia.android.tracker.model.NUUser;
import com.jalrinia.android.util.StringUtil;

import java.util.List;

public final class TrackerState {

    public InitStatus status = InitStatus.NONE;
    public FileCache fileCache;
    public SdkConfig config;
    public ClientInfo clientInfo;
    public NUUser user;
    public String deviceCookie;
    public String sessionId;
    public List<String> subscriptions;
    public boolean started;
    public NUConnectivityChangeReceiver receiver;
    private String sdkVersion;
    private Gson gson = new Gson();
    private Gson exposeGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public Cart cart;

    public TrackerState() {
        config = new SdkConfig();
        clientInfo = new ClientInfo();
    }

    public void initialize(Context context) {
        sessionId = null;
        user = new NUUser();
        fileCache = new FileCache(context);
        deviceCookie = PreferenceStore.getString(context, "device_cookie_key");
        cart = loadCart(context);
        // The config loads after the cart and can throw; the clientInfo lines below depend on it,
        // since getTrackingId and wid come from the loaded config.
        config.load(context);

        clientInfo.deviceCookie = deviceCookie;
        clientInfo.sdkVersion = getSdkVersion(context);
        clientInfo.apiKey = config.getTrackingId();
        clientInfo.wid = config.wid;
    }

    public boolean isInitialized() {
        return status.equals(InitStatus.INITIALIZED);
    }

    private Cart loadCart(Context context) {
        String cartJson = PreferenceStore.getString(context, "cart");
        if(!StringUtil.isEmpty(cartJson)) {
            return gson.fromJson(cartJson, Cart.class);
        }
        return null;
    }

    /**
     * A null cart deletes the stored key instead of writing JSON.
     */
    public void saveCart(Context context) {
        if (cart == null) {
            PreferenceStore.remove(context, "cart");
        } else {
            PreferenceStore.putString(context, "cart", gson.toJson(cart));
        }
    }

    public void setUser(NUUser user) {
        this.user = user;
        this.clientInfo.userIdentifier = user.getIdentifier();
    }

    /**
     * Cached after the first non-empty read of the sdk_version string resource.
     */
    public String getSdkVersion(Context context) {
        if (StringUtil.isEmpty(sdkVersion)) {
            sdkVersion = context.getResources().getString(R.string.sdk_version);
        }
        return sdkVersion;
    }

    public String getCartJson() {
        if(cart == null) {
            return null;
        } else {
            return exposeGson.toJson(cart);
        }
    }

    public void clearCart(Context context) {
        cart = null;
        saveCart(context);
    }
}
