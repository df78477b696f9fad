/*
 * Mutable model of one estimate: header data, a snapshot of customer details, charges, tax
 * settings, a discount and a list of line items. Subtotal, tax and discount are computed on demand
 * from estimationItems and discount. Both must therefore be set, through setEstimationItems and
 * setDiscount or updateDiscount, before those calculations run. finalTotal and balanceDue are
 * stored values rather than recomputed ones; their getters round them to two decimals, and
 * getGroupTotal picks one of them for list grouping. dateCreated stays text and is parsed on
 * demand for month and year labels.
 */
package com.dalrora.domain;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Estimation {

    /**
     * Tax option codes and tax type codes are separate sets that reuse the strings "1" to "3", so
     * a tax option must be compared only with TAX_ON_TOTAL, TAX_PER_ITEM or TAX_NONE, never with a
     * TAX_TYPE_ value.
     */
    public static final String TAX_NONE = "3";
    public static final String TAX_PER_ITEM = "2";
    public static final String TAX_ON_TOTAL = "1";
    /**
     * Tax type codes are only stored in taxType; no calculation in this class branches on them.
     */
    public static final String TAX_TYPE_CGST_SGST = "1";
    public static final String TAX_TYPE_IGST = "2";
    public static final String TAX_TYPE_GENERAL = "3";

    private int estimationId;
    private String estimationNo;
    private String estimationName;
    private String dateCreated;
    /**
     * Kept as text; getTaxValue takes its rate as a double argument and does not read this field.
     */
    private String taxRate;
    private String taxOption;
    private String taxType;
    private double finalTotal;
    private double deliveryCharge;
    private double loadingCharge;
    private double advanceCharge;
    private double returnCharge;
    private double balanceDue;
    private String estimationNote;
    private String estimationTitle;
    private String customerName;
    private String customerEmail;
    private String customerAddress;
    private String customerMobile;
    private String currencySymbol;
    private int customerId;
    private String customerTaxNo;
    private String customerCompany;
    /**
     * No constructor creates this list, so it is null until setEstimationItems is called; discount
     * is likewise null until setDiscount or updateDiscount.
     */
    private ArrayList<EstimationItem> estimationItems;
    private Discount discount;
    private double groupTotal;

    /**
     * Defaults to no tax (TAX_NONE, rate "0.0", general type), the title "Estimate" and zeroed
     * charges; customerAddress, customerMobile, customerEmail and currencySymbol stay null.
     */
    public Estimation() {
        this.estimationId = 0;
        this.estimationNo = "";
        this.estimationName = "";
        this.dateCreated = "";
        this.taxRate = "0.0";
        this.taxOption = TAX_NONE;
        this.taxType = TAX_TYPE_GENERAL;
        this.finalTotal = 0;
        this.deliveryCharge = 0;
        this.loadingCharge = 0;
        this.advanceCharge = 0;
        this.returnCharge = 0;
        this.balanceDue = 0;
        this.estimationNote = "";
        this.estimationTitle = "Estimate";
        this.customerName = "";
        this.customerId = 0;
        this.customerTaxNo = "";
        this.customerCompany = "";
        this.groupTotal = 0;
    }

    public Estimation(int estimationId, String estimationNo, String estimationName, double deliveryCharge, double finalTotal,
                      double loadingCharge, double advanceCharge, double returnCharge, String dateCreated, String estimationNote,
                      String estimationTitle, String customerName, String customerAddress, int customerId, String customerTaxNo, String customerMobile, String customerCompany) {
        // Tax settings are reset to no tax whatever the arguments, and balanceDue starts at 0; set
        // them afterwards with setTaxOption, setTaxRate, setTaxType and setBalanceDue.
        // customerEmail is not set here.
        this.estimationId = estimationId;
        this.estimationNo = estimationNo;
        this.estimationName = estimationName;
        this.dateCreated = dateCreated;
        this.taxRate = "0.0";
        this.taxOption = TAX_NONE;
        this.taxType = TAX_TYPE_GENERAL;
        this.finalTotal = finalTotal;
        this.deliveryCharge = deliveryCharge;
        this.loadingCharge = loadingCharge;
        this.advanceCharge = advanceCharge;
        this.returnCharge = returnCharge;
        this.balanceDue = 0;
        this.estimationNote = estimationNote;
        this.estimationTitle = estimationTitle;
        this.customerId = customerId;
        this.customerName = customerName;
        this.customerAddress = customerAddress;
        this.customerMobile = customerMobile;
        this.customerTaxNo = customerTaxNo;
        this.customerCompany = customerCompany;
    }

    // constructor without ID, address, customerId, customerTaxNo
    public Estimation(String estimationNo, String estimationName, double deliveryCharge, double finalTotal,
                      double loadingCharge, double advanceCharge, double returnCharge, String dateCreated, String estimationNote,
                      String estimationTitle, String customerName) {
        // estimationId and customerId keep the default 0, and the customer address, mobile, tax
        // number and company stay null.
        this.estimationNo = estimationNo;
        this.estimationName = estimationName;
        this.dateCreated = dateCreated;
        this.taxRate = "0.0";
        this.taxOption = TAX_NONE;
        this.taxType = TAX_TYPE_GENERAL;
        this.finalTotal = finalTotal;
        this.deliveryCharge = deliveryCharge;
        this.loadingCharge = loadingCharge;
        this.advanceCharge = advanceCharge;
        this.returnCharge = returnCharge;
        this.balanceDue = 0;
        this.estimationNote = estimationNote;
        this.estimationTitle = estimationTitle;
        this.customerName = customerName;
    }

    /**
     * Sums price × quantity over every item: items (10.0 × 3) and (2.5 × 4) give 40.0, and an
     * empty list gives 0. This is the same sum calculateSubTotal computes.
     */
    public double getSubTotalPrice() {
        double subTotal = 0;
        for (int i = 0; i < estimationItems.size(); i++) {
            subTotal += estimationItems.get(i).getPrice() * estimationItems.get(i).getQuantity();
        }
        return subTotal;
    }

    private double getTaxOnTotal(double taxRate) {
        // The discount comes off before tax: subtotal 200, discount 20 and rate 18 give (200 − 20)
        // × 18 / 100 = 32.4. The discount must be set, because calculateDiscountAmount reads it.
        return ((getSubTotalPrice() - calculateDiscountAmount()) * taxRate) / 100;
    }

    private double getTaxOnPerItem(double taxRate) {
        double tax = 0;
        for (int i = 0; i < estimationItems.size(); i++) {
            // Each line is taxed on its full price × quantity and the discount is ignored, so the
            // same 200 subtotal, 20 discount and 18% rate give 36 rather than 32.4.
            tax += ((estimationItems.get(i).getPrice() * estimationItems.get(i).getQuantity()) * taxRate) / 100;
        }
        return tax;
    }

    /**
     * taxOption here is the parameter, not the field; null, TAX_NONE or any unrecognised code
     * yields 0.
     */
    public double getTaxValue(String taxOption, double taxRate) {
        double tax = 0;
        if (taxOption == null) {
            return tax;
        }
        if (taxOption.equals(TAX_ON_TOTAL)) {
            tax = getTaxOnTotal(taxRate);
        } else if (taxOption.equals(TAX_PER_ITEM)) {
            tax = getTaxOnPerItem(taxRate);
        }
        return tax;
    }

    public String getTotalQuantity() {
        double quantity = 0;
        for (int i = 0; i < estimationItems.size(); i++) {
            quantity += estimationItems.get(i).getQuantity();
        }
        // Quantities may be fractional; "#.##" keeps at most two decimals and drops trailing
        // zeros, so 2.5 + 1 prints "3.5" and 3.0 prints "3". The default locale's decimal
        // separator is used here.
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(quantity);
    }

    public double getFinalTotal() {
        // English symbols force a '.' separator so that Double.parseDouble can read the text back;
        // under a locale that writes ',' the parse would fail. The round trip rounds to at most
        // two decimals, so 10.456 becomes 10.46.
        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        return Double.parseDouble(df.format(finalTotal));
    }

    public double getBalanceDue() {
        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        return Double.parseDouble(df.format(balanceDue));
    }

    public void setBalanceDue(double balance) {
        // The value is stored already rounded to cents: 12.3467 × 100 = 1234.67 rounds to 1235,
        // which gives 12.35.
        this.balanceDue = Math.round(balance * 100.0) / 100.0;
    }

    /**
     * Only one Discount instance is kept. It is created on the first call and updated in place
     * after that, so a reference obtained from getDiscount sees the change. A null type becomes
     * "No Discount", which calculateDiscountAmount treats as zero.
     */
    public void updateDiscount(String discountType, double discountValue) {
        if (discountType == null) {
            discountType = "No Discount";
        }
        if (discount == null) {
            discount = new Discount(discountType, discountValue);
        } else {
            discount.setDiscountType(discountType);
            discount.setDiscountValue(discountValue);
        }
    }

    public double calculateDiscountAmount() {
        double discountAmount = 0;
        // The type is matched against exact label strings and discount must be non-null. "Discount
        // Percentage(%)" takes a percentage of the item subtotal, so subtotal 200 at 10 gives 20.
        // "Flat Amount" uses the value as is, and any other type, including "No Discount", gives
        // 0.
        if (discount.getDiscountType().equals("Discount Percentage(%)")) {
            discountAmount = (calculateSubTotal()) * discount.getDiscountValue() / 100;
        } else if (discount.getDiscountType().equals("Flat Amount")) {
            discountAmount = discount.getDiscountValue();
        }
        return discountAmount;
    }

    /**
     * The percentage discount is based on this item total, which is taken before charges and tax.
     */
    public double calculateSubTotal() {
        double subTotal = 0;
        for (EstimationItem item : estimationItems) {
            subTotal += (item.getPrice() * item.getQuantity());
        }
        return subTotal;
    }


    public String getFormattedMonth() {
        // Gives the full month name followed by a four-digit year, in the default locale's
        // language; an unparseable dateCreated surfaces here as IllegalArgumentException.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        return dateFormat.format(parseDateCreated());
    }

    public String getFormattedYear() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
        return dateFormat.format(parseDateCreated());
    }

    /**
     * The creation date is stored as text, "dd-MM-yyyy" after an optional day name and a space.
     * The estimation list also reads it through here when grouping by month.
     */
    public Date parseDateCreated() {
        try {
            // Parses everything after the first space; with no space, indexOf returns -1 and
            // substring(0) keeps the whole string. Text that does not start with a dd-MM-yyyy date
            // raises ParseException, which is rethrown unchecked so the format methods need no
            // throws clause. A null dateCreated fails before any parsing.
            return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).parse(dateCreated.substring(dateCreated.indexOf(' ') + 1));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Takes a zero-based index: 0 gives "Jan" and 11 gives "Dec". Anything outside 0..11 returns
     * the text "Invalid Month" instead of throwing.
     */
    public static String getMonthName(int month) {
        String[] monthNames = {
                "Jan", "Feb", "Mar", "Apr",
                "May", "Jun", "Jul", "Aug",
                "Sep", "Oct", "Nov", "Dec"
        };
        if (month >= 0 && month < 12) {
            return monthNames[month];
        } else {
            return "Invalid Month";
        }
    }

    public double getGroupTotal() {
        // If an advance was paid, the outstanding balance counts toward the group; otherwise the
        // full total does. For example, finalTotal 500, advance 200 and balanceDue 300 yield 300,
        // rounded as by the two getters.
        return (getAdvanceCharge() > 0 ? getBalanceDue() : getFinalTotal());
    }

    public double getAdvanceCharge() {
        return advanceCharge;
    }

    public double getCalculatedBalanceDue() {
        // Derived fresh from the fields, unlike getBalanceDue, and not rounded: finalTotal 500,
        // advance 200 and return 50 give 250. Delivery and loading charges are not subtracted.
        return (finalTotal - advanceCharge - returnCharge);
    }

    // Getters
    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public String getCustomerCompany() {
        return customerCompany;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public int getCustomerId() {
        return customerId;
    }

    public String getCustomerMobile() {
        return customerMobile;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerTaxNo() {
        return customerTaxNo;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public double getDeliveryCharge() {
        return deliveryCharge;
    }

    public Discount getDiscount() {
        return discount;
    }

    public int getEstimationId() {
        return estimationId;
    }

    /**
     * Returns the field itself, so edits through it change every total computed above.
     */
    public ArrayList<EstimationItem> getEstimationItems() {
        return estimationItems;
    }

    public String getEstimationName() {
        return estimationName;
    }

    public String getEstimationNo() {
        return estimationNo;
    }

    public String getEstimationNote() {
        return estimationNote;
    }

    public String getEstimationTitle() {
        return estimationTitle;
    }

    public double getLoadingCharge() {
        return loadingCharge;
    }

    public double getReturnCharge() {
        return returnCharge;
    }

    public String getTaxOption() {
        return taxOption;
    }

    public String getTaxRate() {
        return taxRate;
    }

    public String getTaxType() {
        return taxType;
    }

    // Setters
    public void setAdvanceCharge(double advanceCharge) {
        this.advanceCharge = advanceCharge;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    public void setCustomerCompany(String customerCompany) {
        this.customerCompany = customerCompany;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setCustomerMobile(String customerMobile) {
        this.customerMobile = customerMobile;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerTaxNo(String customerTaxNo) {
        this.customerTaxNo = customerTaxNo;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDeliveryCharge(double deliveryCharge) {
        this.deliveryCharge = deliveryCharge;
    }

    public void setDiscount(Discount discount) {
        this.discount = discount;
    }

    public void setEstimationId(int estimationId) {
        this.estimationId = estimationId;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up in the totals.
     */
    public void setEstimationItems(ArrayList<EstimationItem> estimationItems) {
        this.estimationItems = estimationItems;
    }

    public void setEstimationName(String estimationName) {
        this.estimationName = estimationName;
    }

    public void setEstimationNo(String estimationNo) {
        this.estimationNo = estimationNo;
    }

    public void setEstimationNote(String estimationNote) {
        this.estimationNote = estimationNote;
    }

    public void setEstimationTitle(String estimationTitle) {
        this.estimationTitle = estimationTitle;
    }

    public void setFinalTotal(double finalTotal) {
        this.finalTotal = finalTotal;
    }

    public void setLoadingCharge(double loadingCharge) {
        this.loadingCharge = loadingCharge;
    }

    public void setReturnCharge(double returnCharge) {
        this.returnCharge = returnCharge;
    }

    /**
     * Null resets the option to TAX_NONE, so the option is never null after this call; any other
     * string is stored unchecked.
     */
    public void setTaxOption(String option) {
        if (option != null) {
            this.taxOption = option;
        } else {
            this.taxOption = TAX_NONE;
        }
    }

    /**
     * Stored without checking that the text is numeric.
     */
    public void setTaxRate(String taxRate) {
        this.taxRate = taxRate;
    }

    /**
     * Null falls back to TAX_TYPE_GENERAL, the same as the constructor default.
     */
    public void setTaxType(String type) {
        if (type != null) {
            this.taxType = type;
        } else {
            this.taxType = TAX_TYPE_GENERAL;
        }
    }
}
