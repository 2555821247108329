/*
 * Tests the cart manager through its public calls, checking both the in-memory items and what
 * reaches the server. Each cart change is expected to send a "cart" user variable in the sv0
 * field, whose JSON holds an items string and a total. awaitCart polls the device's collected
 * requests until the last such variable matches. Checkout is expected to send a pu0 purchase and a
 * purchase_completed action and to empty the cart. Items and details are expected to survive an
 * engine restart.
 */
package com.jalrinia.android.tracker.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalrinia.android.tracker.NUCartManager;
import com.jalrinia.android.tracker.model.NUCartItem;
import com.jalrinia.android.tracker.model.NUPurchaseDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.junit.Test;

public class CartTest extends TrackerTestBase {

    @Test
    public void addOrUpdateItemAddsTheItem() {
        // initialize returns the device cookie under which the server files this device's
        // requests.
        String deviceCookie = initialize();
        NUCartManager cart = NextUser.getCartManager();

        cart.addOrUpdateItem(item("a", 2));

        awaitCart(deviceCookie, "[{\"id\":\"a\",\"quantity\":2}]", 0);
        assertEquals(Arrays.asList("a"), ids(cart));
    }

    @Test
    public void removeCartItemRemovesTheItem() {
        String deviceCookie = initialize();
        NUCartManager cart = NextUser.getCartManager();
        cart.addOrUpdateItem(item("a", 1));
        cart.addOrUpdateItem(item("b", 1));

        // Returns true here because "a" was in the cart.
        assertTrue(cart.removeCartItem("a"));

        awaitCart(deviceCookie, "[{\"id\":\"b\",\"quantity\":1}]", 0);
        assertEquals(Arrays.asList("b"), ids(cart));
    }

    @Test
    public void clearCartEmptiesTheCart() {
        String deviceCookie = initialize();
        NUCartManager cart = NextUser.getCartManager();
        cart.addOrUpdateItem(item("a", 1));
        // Waiting first proves the item reached the server, so the later "[]" shows a removal
        // rather than an item that was never sent.
        awaitCart(deviceCookie, "[{\"id\":\"a\",\"quantity\":1}]", 0);

        cart.clearCart();

        awaitCart(deviceCookie, "[]", 0);
        assertTrue(cart.getItems().isEmpty());
    }

    @Test
    public void setTotalSendsTheTotal() {
        String deviceCookie = initialize();
        NUCartManager cart = NextUser.getCartManager();
        cart.addOrUpdateItem(item("a", 1));

        // The total travels in the same cart variable as the items, so the expected JSON keeps
        // item a alongside total 20.5.
        cart.setTotal(20.5);

        awaitCart(deviceCookie, "[{\"id\":\"a\",\"quantity\":1}]", 20.5);
    }

    @Test
    public void theCartAndItsDetailsAreReadBackByANewEngine() throws Exception {
        String deviceCookie = initialize();
        NUCartManager cart = NextUser.getCartManager();
        cart.addOrUpdateItem(item("a", 2));
        cart.setDetails(details("EUR"));
        cart.setTotal(20.5);
        awaitCart(deviceCookie, "[{\"id\":\"a\",\"quantity\":2}]", 20.5);

        // restart and a second initialize give a new engine, which must load the items, quantity
        // and currency saved by the first one.
        restart();
        initialize();
        NUCartManager readBack = NextUser.getCartManager();

        assertEquals(Arrays.asList("a"), ids(readBack));
        assertEquals(2, readBack.getItems().get(0).getQuantity());
        assertEquals("EUR", readBack.getPurchaseDetails().getCurrency());
    }

    @Test
    public void checkoutSendsThePurchaseAndEmptiesTheCart() {
        String deviceCookie = initialize();
        NUCartManager cart = NextUser.getCartManager();
        cart.addOrUpdateItem(item("a", 2));
        cart.setTotal(20.5);
        cart.setDetails(details("EUR"));

        cart.checkout();

        // The expected purchase line starts with the total 20.5. It then lists each item as
        // name=SKU:id;quantity:n, here shirt with id a and quantity 2. Last come the details as
        // _=key:value pairs: currency EUR, and incomplete false sent as 0. Discount, shipping and
        // tax were left null and do not appear.
        collected(deviceCookie, "pu0", "20.5,shirt=SKU:a;quantity:2,_=currency:EUR;incomplete:0");
        collected(deviceCookie, "a0", "purchase_completed");
        // After checkout the cart variable is sent again as "[]" with its total back to 0.
        awaitCart(deviceCookie, "[]", 0);
        assertTrue(cart.getItems().isEmpty());
    }

    @Test
    public void manyQuickChangesAreAllKept() {
        String deviceCookie = initialize();
        NUCartManager cart = NextUser.getCartManager();
        List<String> added = new ArrayList<>();
        StringJoiner items = new StringJoiner(",", "[", "]");
        // Twelve adds in a row with no waits; the last cart variable must list all twelve in
        // insertion order, so no quick change may be lost or reordered.
        for (int i = 0; i < 12; i++) {
            added.add("p" + i);
            items.add("{\"id\":\"p" + i + "\",\"quantity\":1}");
            cart.addOrUpdateItem(item("p" + i, 1));
        }

        // The joiner builds [{"id":"p0","quantity":1},...,{"id":"p11","quantity":1}], exactly as
        // the items string must read.
        awaitCart(deviceCookie, items.toString(), 0);
        assertEquals(added, ids(cart));
    }

    @Test
    public void viewedProductIsRecorded() {
        // before the library has started, nothing is kept
        NextUser.getTracker().viewedProduct("early");
        initialize();

        NextUser.getTracker().viewedProduct("a");

        // The cast reaches the engine's viewed-products list, which must hold "a" alone.
        assertEquals(Arrays.asList("a"), ((CartEngine) NextUser.getCartManager()).getViewedProducts());
    }

    @Test
    public void cartRules() {
        String deviceCookie = initialize();
        NUCartManager cart = NextUser.getCartManager();

        // the same id replaces the quantity
        cart.addOrUpdateItem(item("a", 1));
        cart.addOrUpdateItem(item("a", 3));
        awaitCart(deviceCookie, "[{\"id\":\"a\",\"quantity\":3}]", 0);
        // One entry with quantity 3, not two entries, and not 1 + 3 = 4.
        assertEquals(1, cart.getItems().size());

        // a quantity of 0 removes the item
        cart.addOrUpdateItem(item("a", 0));
        awaitCart(deviceCookie, "[]", 0);
        assertTrue(cart.getItems().isEmpty());

        // an empty cart's checkout sends nothing
        cart.setTotal(5);
        // Checkout of the empty cart leaves the total of 5 in place, which is why the later
        // variable with item b still reads 5.
        cart.checkout();
        cart.addOrUpdateItem(item("b", 1));
        awaitCart(deviceCookie, "[{\"id\":\"b\",\"quantity\":1}]", 5);
        // Scans every request collected for the device; none may carry the pu0 purchase key.
        assertFalse(server.collected(deviceCookie).stream().anyMatch(r -> r.containsKey("pu0")));
    }

    /**
     * Every test item is named "shirt", which is why the purchase line reads shirt=SKU:...
     */
    private static NUCartItem item(String id, int quantity) {
        NUCartItem item = new NUCartItem();
        item.setId(id);
        item.setName("shirt");
        item.setQuantity(quantity);
        return item;
    }

    private static NUPurchaseDetails details(String currency) {
        NUPurchaseDetails details = new NUPurchaseDetails();
        details.setCurrency(currency);
        return details;
    }

    private static List<String> ids(NUCartManager cart) {
        List<String> ids = new ArrayList<>();
        for (NUCartItem item : cart.getItems()) {
            ids.add(item.getId());
        }
        return ids;
    }

    /** Waits until the last "cart" user variable the server received holds these items and total. */
    private static void awaitCart(String deviceCookie, String items, double total) {
        await(() -> {
            JsonObject last = null;
            for (Map<String, String> request : server.collected(deviceCookie)) {
                // Only sv0 values starting with "cart=" count. The JSON after those five
                // characters is parsed, and each later request overwrites the earlier one, so the
                // last one wins.
                String variable = request.get("sv0");
                if (variable != null && variable.startsWith("cart=")) {
                    last = new Gson().fromJson(variable.substring(5), JsonObject.class);
                }
            }
            // items is compared as a string field holding nested JSON, not as an array. total is
            // compared with exact double equality, so 20.5 must arrive as 20.5.
            return last != null && items.equals(last.get("items").getAsString()) && total == last.get("total").getAsDouble();
        });
    }
}
