package com.dalrora.domain;

/**
 * Discount of an estimation: the type ("Discount Percentage(%)", "Flat Amount" or none) and its value.
 */
public class Discount {

    private String discountType;
    private double discountValue;

    public Discount(String discountType, double discountValue) {
        this.discountType = discountType;
        this.discountValue = discountValue;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public double getDiscountValue() {
        return discountValue;
    }

    public void setDiscountValue(double discountValue) {
        this.discountValue = discountValue;
    }
}
