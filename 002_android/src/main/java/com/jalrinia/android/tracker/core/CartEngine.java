/*
 * Keeps the shopping cart in a single NUCart that only one worker thread changes. Each public
 * change method wraps its input in a CartTask and puts it on a queue; the worker takes tasks in
 * order and runs the matching *Internally method. Item, total, details and clear changes save the
 * cart as JSON in shared preferences. Changed carts are also sent at once as a user variable
 * through a task built by NUTaskDispatcher. initialize must run before anything else, because it
 * restores the cart and creates the queue and thread, while checkout sends the purchase through
 * NUEngine and then queues a clear.
 */
package com.jalrinia.android.tracker.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalrinia.android.infrastructure.AbstractTask;
import com.jalrinia.android.infrastructure.TaskResponse;
import com.jalrinia.android.tracker.NUCartManager;
import com.jalrinia.android.tracker.NUConstants;
import com.jalrinia.android.tracker.NUManager;
import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.core.internal.NUSharedPreferences;
import com.jalrinia.android.tracker.core.internal.model.NUCart;
import com.jalrinia.android.tracker.core.internal.model.NUSession;
import com.jalrinia.android.tracker.model.NUCartItem;
import com.jalrinia.android.tracker.model.NUPurchaseDetails;
import com.jalrinia.android.tracker.model.NUUserVariables;
import com.jalrinia.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the cart logic.
 *
 */
public class CartEngine implements NUManager, NUCartManager {
    private static Logger LOGGER = LoggerFactory.getLogger(CartEngine.class);

    /**
     * Read directly by getItems and getPurchaseDetails on the caller's thread while the worker
     * changes it, and replaced by a new object on clear.
     */
    private NUCart cart;
    private List<String> viewedProducts;
    private Gson cartStateGSON;
    private Gson storageGSON;
    private boolean initialized;
    private BlockingQueue<CartTask> cartTaskQueue;
    private Thread workerThread;

    @Override
    public void initialize(NUSession trackerSession) {
        try {
            storageGSON = new Gson();
            cartStateGSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            // Restored before the worker starts, so the first task works on the saved cart.
            cart = fetchCartFromCache(storageGSON);
            // Unbounded, so no change is dropped while the worker waits on the network.
            cartTaskQueue = new LinkedBlockingQueue<>();
            workerThread = new Thread(new CartTaskRunnable());
            workerThread.join();
            // the worker loop runs only while initialized, so set it before starting
            initialized = true;
            workerThread.start();
        } catch (InterruptedException e) {
            LOGGER.error("Cart worker interrupted.");
        }
    }

    @Override
    public void disable() {
    }

    //For user calls
    @Override
    synchronized public void setTotal(double total) {
        // The double is boxed into the task and unboxed by the (double) cast in dispatchTask.
        cartTaskQueue.offer(new CartTask(CartTaskType.total, total));
    }

    @Override
    synchronized public void setDetails(NUPurchaseDetails details) {
        cartTaskQueue.offer(new CartTask(CartTaskType.details, details));
    }

    @Override
    synchronized public void addOrUpdateItem(NUCartItem cartItem) {
        cartTaskQueue.offer(new CartTask(CartTaskType.addOrUpdate, cartItem));
    }

    /**
     * True when the removal is queued; it runs later on the cart worker.
     */
    @Override
    synchronized public boolean removeCartItem(String productID) {
        // Whether the product was in the cart is only known later, when the worker runs
        // removeCartItemInternally.
        return cartTaskQueue.offer(new CartTask(CartTaskType.removeItem, productID));
    }

    @Override
    public List<NUCartItem> getItems() {
        // Not queued, so changes still waiting in the queue are not visible yet.
        return cart.getItems();
    }

    @Override
    public NUPurchaseDetails getPurchaseDetails() {
        return cart.getDetails();
    }

    @Override
    public void clearCart() {
        cartTaskQueue.offer(new CartTask(CartTaskType.clear, null));
    }

    @Override
    public void checkout() {
        cartTaskQueue.offer(new CartTask(CartTaskType.checkout, null));
    }

    private void trackCartState() {
        cartTaskQueue.offer(new CartTask(CartTaskType.trackCart, null));
    }


    //Task executors
    public void setTotalInternally(double total) {
        cart.setTotal(total);
        // Marking the cart untracked lets trackCartStateInternally send it, since that method
        // skips carts already tracked.
        cart.setTracked(false);
        refreshCartCache(storageGSON);
        trackCartStateInternally();
    }

    public void setDetailsInternally(NUPurchaseDetails details) {
        // Saved only; the cart is neither marked untracked nor sent here.
        cart.setDetails(details);
        refreshCartCache(storageGSON);
    }

    public void addOrUpdateItemInternally(NUCartItem cartItem) {
        // Saved and sent only when NUCart reports that the item changed the cart.
        if (cart.addOrUpdateItem(cartItem)) {
            cart.setTracked(false);
            refreshCartCache(storageGSON);
            trackCartStateInternally();
        }
    }

    public void removeCartItemInternally(String productID) {
        if (cart.removeCartItem(productID)) {
            cart.setTracked(false);
            refreshCartCache(storageGSON);
            trackCartStateInternally();
        }
    }

    public void clearCartInternally() {
        // A new object rather than an emptied one, so items, total and details reset together.
        cart = new NUCart();
        refreshCartCache(storageGSON);
        trackCartStateInternally();
    }

    public void checkoutInternally() {
        // The clear is queued rather than run here, so it happens after tasks already waiting.
        if (isValidPurchase()) {
            // The purchase is sent through NUEngine before the clear is queued.
            NUEngine.getInstance().track(cart, TaskType.TRACK_PURCHASE);
            clearCart();
        }
    }

    private void trackCartStateInternally() {
        if (trackableCart() && !cart.isTracked()) {
            NUUserVariables nuUserVariables = new NUUserVariables();
            nuUserVariables.addVariable(NUConstants.USER_VARIABLE_CART, NUTrackParametersUtil.buildCartPayload(cart));
            AbstractTask trackTask = NUTaskDispatcher.buildTask(TaskType.TRACK_USER_VARIABLES, nuUserVariables,
                    NUEngine.getInstance().getSession().asConfig(), NUEngine.getInstance().getCommunicationManager());

            // Runs the request synchronously on the worker, so later cart tasks wait until it
            // ends; only a success marks the cart tracked and saves that flag, and a failure
            // leaves it untracked.
            TaskResponse response = trackTask.call();
            if (response.isSuccess()) {
                cart.setTracked(true);
                refreshCartCache(storageGSON);
            }
        }
    }

    private boolean isValidPurchase() {
        // Needs items and a non-zero total: two items with a total of 0 fail, so nothing is sent
        // and the cart stays.
        return !cart.getItems().isEmpty() && cart.getTotal() != 0;
    }

    private boolean trackableCart() {
        // Any items give true; an empty cart with total 0 gives true, so clearing still sends the
        // empty cart; an empty cart with total 25 gives false.
        return !cart.getItems().isEmpty() || (cart.getTotal() == 0 && cart.getItems().isEmpty());
    }

    public List<String> getViewedProducts() {
        // Created on first use, and again after setViewedProducts(null), so the result is never
        // null.
        if (viewedProducts == null) {
            viewedProducts = new ArrayList<>();
        }
        return viewedProducts;
    }

    public void setViewedProducts(List<String> viewedProducts) {
        this.viewedProducts = viewedProducts;
    }

    private NUCart fetchCartFromCache(Gson gson) {
        String userCartJsonStr = NUSharedPreferences.readString(NUEngine.getInstance().getApplication(), NUConstants.USER_CART_KEY, null);

        // Missing or empty stored text yields a fresh cart instead of a parse.
        if (!StringUtil.isEmpty(userCartJsonStr)) {
            return gson.fromJson(userCartJsonStr, NUCart.class);
        }
        return new NUCart();
    }

    public void refreshCartCache(Gson gson) {
        // Serializes the whole cart with storageGSON under USER_CART_KEY, replacing the previous
        // copy.
        NUSharedPreferences.writeString(NUEngine.getInstance().getApplication(), NUConstants.USER_CART_KEY, storageGSON.toJson(cart));
    }


    class CartTask {
        CartTaskType type;
        Object object;

        public CartTask(CartTaskType type, Object object) {
            this.type = type;
            this.object = object;
        }
    }

    private class CartTaskRunnable implements Runnable {
        @Override
        public void run() {
            while (initialized) {
                try {
                    // take blocks while the queue is empty; any exception, an interrupt included,
                    // is logged and the loop moves on to the next task.
                    CartTask task = cartTaskQueue.take();
                    dispatchTask(task);
                } catch (Exception e) {
                    LOGGER.warn("Exception on cart task",e);
                }
            }
        }
    }

    private void dispatchTask(CartTask task) {
        // Each cast must match what the public method put in the task; a mismatch throws, and the
        // worker loop catches and logs it.
        switch (task.type) {
            case total:
                setTotalInternally((double) task.object);
                break;
            case details:
                setDetailsInternally((NUPurchaseDetails) task.object);
                break;
            case addOrUpdate:
                addOrUpdateItemInternally((NUCartItem) task.object);
                break;
            case removeItem:
                removeCartItemInternally((String) task.object);
                break;
            case clear:
                clearCartInternally();
                break;
            case checkout:
                checkoutInternally();
                break;
            case trackCart:
                trackCartStateInternally();
                break;
        }
    }

    private enum CartTaskType {

        total, details, addOrUpdate, removeItem, clear, checkout, trackCart

    }
}
