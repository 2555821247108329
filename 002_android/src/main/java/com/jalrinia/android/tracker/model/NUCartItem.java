/*
 * A mutable cart product whose identity is its id alone. equals and hashCode ignore name,
 * category, description, price and quantity, so a hash-based collection treats two items with the
 * same id as one item even when their other fields differ.
 */
package com.jalrinia.android.tracker.model;

/**
 * A product in the cart. Items are the same when their ids are equal, so adding an item with a
 * known id updates its quantity.
 */
public class NUCartItem {

    private String id;
    private String name;
    private String category;
    private String description;
    private float price;
    private int quantity;

    public NUCartItem() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NUCartItem that = (NUCartItem) o;
        // Two items whose ids are both null are equal. The getClass check above means an instance
        // of a subclass never equals an instance of this class.
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which agrees with equals treating two null ids as equal. Changing
        // the id while the item is in a HashSet or is a HashMap key leaves it in the bucket for
        // its old hash.
        return id != null ? id.hashCode() : 0;
    }
}
