/*
 * Mutable record of a product: name, unit, price, whether it is taxed and at what rate. It only
 * stores values, and no method here applies taxRate to the price.
 */
package com.dalrora.domain;

public class Product {

    private int productId;
    private String productName;
    private String quantityUnit;
    private double productPrice;
    /**
     * isTaxable and taxRate are independent: a product can hold a non-zero rate while isTaxable is
     * false, and nothing here reconciles the two.
     */
    private boolean isTaxable;
    private double taxRate;

    /**
     * Blanks the strings and zeroes the numbers, so a fresh Product is an untaxed item with no
     * name.
     */
    public Product() {
        this.productId = 0;
        this.productName = "";
        this.quantityUnit = "";
        this.isTaxable = false;
        this.productPrice = 0;
        this.taxRate = 0;
    }

    // constructor with productId
    public Product(int productId, String productName, boolean isTaxable, double taxRate, String quantityUnit, double productPrice) {
        // The argument order here (taxability and rate before unit and price) differs from the
        // constructor without an id, so positional calls are easy to mix up between the two.
        this.productId = productId;
        this.productName = productName;
        this.quantityUnit = quantityUnit;
        this.productPrice = productPrice;
        this.isTaxable = isTaxable;
        this.taxRate = taxRate;
    }

    // constructor without productId
    public Product(String productName, String quantityUnit, double productPrice, boolean isTaxable, double taxRate) {
        // productId keeps its default of 0, as with the empty constructor.
        this.productName = productName;
        this.quantityUnit = quantityUnit;
        this.productPrice = productPrice;
        this.isTaxable = isTaxable;
        this.taxRate = taxRate;
    }


    public boolean getIsTaxable() {
        return isTaxable;
    }


    // getters
    public int getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public double getProductPrice() {
        return productPrice;
    }

    public String getQuantityUnit() {
        return quantityUnit;
    }

    public double getTaxRate() {
        return taxRate;
    }

    // setters
    public void setIsTaxable(boolean isTaxable) {
        this.isTaxable = isTaxable;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductPrice(double productPrice) {
        this.productPrice = productPrice;
    }

    public void setQuantityUnit(String quantityUnit) {
        this.quantityUnit = quantityUnit;
    }

    public void setTaxRate(double taxRate) {
        this.taxRate = taxRate;
    }
}
