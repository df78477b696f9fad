/*
 * One line of an estimate: name, fractional quantity, unit price and unit, with helpers that
 * shorten the name and format the quantity and line total for display. Estimation reads price and
 * quantity from these items to build its totals.
 */
package com.dalrora.domain;

import java.text.DecimalFormat;

public class EstimationItem {

    private int itemId;
    private String itemName;
    private double quantity;
    private double price;
    private String quantityUnit;

    public EstimationItem() {
    }

    /**
     * The quantity arrives as an int and is widened to double here; setQuantity accepts fractions.
     */
    public EstimationItem(int itemId, String itemName, int quantity, double price) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.quantity = quantity;
        this.price = price;
    }

    public String getItemName() {
        // Names longer than 50 characters are cut to the first 50 plus "...", so a 60-character
        // name shows 53 characters; getItemFullName returns the full text.
        return itemName.length() > 50 ? itemName.substring(0, 50) + "..." : itemName;
    }

    public String getFormattedQty() {
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(quantity);
    }

    public String getEstimationSubTotal() {
        // "#.00" always shows two decimals but no leading zero below 1, so 2 × 0.25 prints ".50".
        DecimalFormat df = new DecimalFormat("#.00");
        return df.format(quantity * price);
    }

    public String getItemFullName() {
        return itemName;
    }


    public int getItemId() {
        return itemId;
    }

    public double getPrice() {
        return price;
    }

    public double getQuantity() {
        return quantity;
    }

    public String getQuantityUnit() {
        return quantityUnit;
    }

    // Setters
    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public void setQuantityUnit(String quantityUnit) {
        this.quantityUnit = quantityUnit;
    }
}
