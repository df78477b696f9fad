/*
 * Mutable record of one customer: contact and tax details as strings, plus running figures for
 * invoice count, total amount, balance due and paid amount. The three constructors differ in what
 * they leave unset. The no-argument one blanks every string and zeroes the id, while the other two
 * copy the given strings and start balanceDueCurrency as an empty string. No constructor sets the
 * numeric totals, so they stay at zero until their setters are called.
 */
package com.dalrora.domain;

public class Customer {

    private int customerId;
    private String customerName;
    private String mobileNo;
    private String email;
    private String address;
    private String balanceDueCurrency;
    /**
     * Declared with the contact fields but read and written alongside the totals further down; it
     * stays 0 until setTotalPaidAmount is called.
     */
    private double totalPaidAmount;
    private String customerTaxNo;
    private String customerCompany;


    /**
     * Each text field gets an empty string rather than null, so a default Customer can be read
     * without null checks; the numeric totals keep Java's default of zero.
     */
    public Customer() {
        this.customerId = 0;
        this.customerName = "";
        this.mobileNo = "";
        this.email = "";
        this.address = "";
        this.balanceDueCurrency = "";
        this.customerTaxNo = "";
        this.customerCompany = "";
    }

    // constructor with customerId
    public Customer(int customerId, String customerName, String mobileNo, String email, String address, String customerTaxNo, String customerCompany) {
        // Strings are stored exactly as passed, so null arguments stay null; only
        // balanceDueCurrency is forced to an empty string.
        this.customerId = customerId;
        this.customerName = customerName;
        this.mobileNo = mobileNo;
        this.email = email;
        this.address = address;
        this.balanceDueCurrency = "";
        this.customerTaxNo = customerTaxNo;
        this.customerCompany = customerCompany;
    }

    // constructor without customerId
    public Customer(String customerName, String mobileNo, String email, String address, String customerTaxNo, String customerCompany) {
        // customerId is not assigned here and keeps its default of 0, the same id the no-argument
        // constructor gives.
        this.customerName = customerName;
        this.mobileNo = mobileNo;
        this.email = email;
        this.address = address;
        this.balanceDueCurrency = "";
        this.customerTaxNo = customerTaxNo;
        this.customerCompany = customerCompany;
    }


    public String getAddress() {
        return address;
    }

    public String getBalanceDueCurrency() {
        return balanceDueCurrency;
    }

    public String getCustomerCompany() {
        return customerCompany;
    }

    public int getCustomerId() {
        return customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerTaxNo() {
        return customerTaxNo;
    }

    public String getEmail() {
        return email;
    }

    public String getMobileNo() {
        return mobileNo;
    }


    /**
     * Nothing in this class derives these totals from invoices, so they hold whatever a caller
     * last stored through the setters.
     */
    private double totalAmount;
    private double totalBalanceDue;
    private int totalInvoices;





    // Getters
    public double getTotalAmount() {
        return totalAmount;
    }

    public double getTotalBalanceDue() {
        return totalBalanceDue;
    }

    public int getTotalInvoices() {
        return totalInvoices;
    }

    public double getTotalPaidAmount() {
        return totalPaidAmount;
    }

    // Setters
    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setTotalBalanceDue(double totalBalanceDue) {
        this.totalBalanceDue = totalBalanceDue;
    }

    public void setTotalInvoices(int totalInvoices) {
        this.totalInvoices = totalInvoices;
    }

    public void setTotalPaidAmount(double totalPaidAmount) {
        this.totalPaidAmount = totalPaidAmount;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBalanceDueCurrency(String balanceDueCurrency) {
        this.balanceDueCurrency = balanceDueCurrency;
    }

    public void setCustomerCompany(String customerCompany) {
        this.customerCompany = customerCompany;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerTaxNo(String customerTaxNo) {
        this.customerTaxNo = customerTaxNo;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }
}
