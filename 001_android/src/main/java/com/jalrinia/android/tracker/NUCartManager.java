/*
 * Contract for a cart: items are added or updated, removed by String id, listed or cleared; a
 * total and purchase details are set; and checkout is invoked.
 */
package com.jalrinia.android.tracker;

import com.jalrinia.android.tracker.model.NUCartItem;
import com.jalrinia.android.tracker.model.NUPurchaseDetails;

import java.util.List;

public interface NUCartManager {

	void setTotal(double total);

	void setDetails(NUPurchaseDetails nuPurchaseDetails);

	NUPurchaseDetails getPurchaseDetails();

    void addOrUpdateItem(NUCartItem nuCartItem);

	boolean removeCartItem(String id);

    List<NUCartItem> getItems();

	void clearCart();

    void checkout();
}
