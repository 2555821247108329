/*
 * Represents a purchase as a total amount, a list of items and optional details, built only
 * through the two static factories because every constructor is private. createSimplePurchase
 * leaves details null, while createPurchase boxes the amount and chains to the two-argument
 * constructor before setting details.
 */
package com.jalrinia.android.tracker.model;

import java.util.ArrayList;
import java.util.List;

public class NUPurchase   {

    private double          totalAmount;
    private List<NUPurchaseItem> items;
    private NUPurchaseDetails       details;

    private NUPurchase(){

        this.totalAmount =   0.0 ;
        this.items       =   new ArrayList<>();
    }

    private NUPurchase(double totalAmount, List<NUPurchaseItem> items){

        this.totalAmount =   totalAmount ;
        // The list is stored as given rather than copied, so a null list stays null and getItems
        // returns the caller's own list.
        this.items       =   items ;
    }

    private NUPurchase(Double totalAmount, List<NUPurchaseItem> items, NUPurchaseDetails details){

        this ( totalAmount.doubleValue(), items);
        this.details     =   details ;
    }

    public static NUPurchase createSimplePurchase (double totalAmount , List<NUPurchaseItem> items ) {
        return new NUPurchase( totalAmount, items);
    }

    public static NUPurchase createPurchase (double totalAmount , List<NUPurchaseItem> items, NUPurchaseDetails details) {
        return new NUPurchase( Double.valueOf(totalAmount), items, details);
    }


    public List<NUPurchaseItem> getItems () {
        return items ;
    }

    public NUPurchaseDetails getDetails() {
        return details;
    }

    public double getTotalAmount() {
        return totalAmount;
    }
}
