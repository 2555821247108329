/*
 * Holds a shopping cart with a running total, its items and optional purchase details. Only total
 * and items carry @Expose, which TrackerState relies on to leave purchaseDetails out of the JSON
 * that getCartJson returns.
 */
package com.jalrinia.android.tracker.core.internal.model;

import com.google.gson.annotations.Expose;
import com.jalrinia.android.tracker.model.NUCartItem;
import com.jalrinia.android.tracker.model.NUPurchaseDetails;
import com.jalrinia.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class Cart {

    @Expose
    public double total = 0;

    @Expose
    public List<NUCartItem> items = new ArrayList<>();

    public NUPurchaseDetails purchaseDetails;

    /**
     * Removes only the first item whose id equals productId and reports whether it did; an empty
     * id, a null list or an empty list returns false.
     */
    public final boolean removeItem(String productId) {
        if (StringUtil.isEmpty(productId)) {
            return false;
        }
        if(items != null && !items.isEmpty()) {
            NUCartItem foundItem = null;
            for(NUCartItem item : items) {
                if(item.getId().equals(productId)) {
                    foundItem = item;
                    break;
                }
            }
            if(foundItem != null) {
                items.remove(foundItem);
                return true;
            }
        }
        return false;
    }
}
