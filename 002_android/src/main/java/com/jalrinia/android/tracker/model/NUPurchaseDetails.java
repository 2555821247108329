/*
 * Mutable holder of the purchase details a cart carries, read and written through plain accessors
 * with no checks. Discount, shipping and tax are boxed Doubles, so null can mean "not given".
 * CartTest sets only the currency and expects two things: the checkout request ends in
 * "_=currency:EUR;incomplete:0", and a new engine reads the currency back. These objects therefore
 * reach both the server and the saved cart state.
 */
package com.jalrinia.android.tracker.model;

/**
 * Details sent with a purchase. Discount, shipping and tax are left out while null.
 */
public class NUPurchaseDetails {

    private Double discount;
    private Double shipping;
    private Double tax;
    private String currency;
    /**
     * A primitive that starts false, so details that never had setIncomplete called are sent as
     * incomplete:0.
     */
    private boolean incomplete;
    private String paymentMethod;
    private String affiliation;
    private String state;
    private String city;
    private String zip;

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public Double getShipping() {
        return shipping;
    }

    public void setShipping(Double shipping) {
        this.shipping = shipping;
    }

    public Double getTax() {
        return tax;
    }

    public void setTax(Double tax) {
        this.tax = tax;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public boolean isIncomplete() {
        return incomplete;
    }

    public void setIncomplete(boolean incomplete) {
        this.incomplete = incomplete;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getAffiliation() {
        return affiliation;
    }

    public void setAffiliation(String affiliation) {
        this.affiliation = affiliation;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }
}
