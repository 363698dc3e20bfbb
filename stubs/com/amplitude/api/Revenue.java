// Stand-in for the Amplitude analytics SDK (com.amplitude.api.Revenue): a purchase record.
package com.amplitude.api;

public class Revenue {
    private String productId;
    private double price;
    private int quantity = 1;

    /**
     * Empty IDs are kept here, while Amplitude's Revenue ignores them with a warning.
     */
    public Revenue setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public Revenue setPrice(double price) {
        this.price = price;
        return this;
    }

    public Revenue setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    @Override
    public String toString() {
        return productId + " x" + quantity + " @ " + price;
    }
}
