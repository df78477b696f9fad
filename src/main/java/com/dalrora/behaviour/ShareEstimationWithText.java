/*
 * Shares an estimation as plain text: share loads the default shared preferences,
 * getEstimationSummary assembles a readable summary from the business settings, customer details,
 * items and totals, and share sends it through an ACTION_SEND intent. The defaultSharedPrefs field
 * is filled in share before getEstimationSummary reads it, so the summary cannot be built without
 * a share call first.
 */
package com.dalrora.behaviour;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalrora.R;
import com.dalrora.domain.Estimation;
import com.dalrora.domain.EstimationItem;

public class ShareEstimationWithText implements ShareEstimation {
    /**
     * Reassigned on each share call and read only by getEstimationSummary.
     */
    private SharedPreferences defaultSharedPrefs;

    @Override
    public void share(Context ctx, Context originalContext, Estimation estimation) {
        defaultSharedPrefs  = PreferenceManager.getDefaultSharedPreferences(ctx);
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        // The whole summary travels as EXTRA_TEXT; no file is written.
        emailIntent.putExtra(Intent.EXTRA_TEXT, getEstimationSummary(ctx,estimation));
        emailIntent.setType("text/plain");

        // Started without a chooser, so the system may use the user's default app for text/plain
        // or ask which one to use.
        ctx.startActivity(emailIntent);
    }

    /**
     * Builds the text top to bottom in the same order as the CSV sheet: sender, customer, items,
     * subtotal, discount, tax, charges, total, then advance, return, balance and terms.
     */
    private String getEstimationSummary(Context ctx, Estimation estimation) {
        String businessName = defaultSharedPrefs.getString("business_name","");
        String businessAddress = defaultSharedPrefs.getString("business_address","");
        String termsAndConditions = defaultSharedPrefs.getString("estimation_terms_and_conditions","");
        String customerTaxNoLabel = defaultSharedPrefs.getString("customer_tax_no_label", "Tax No");
        String taxOption = estimation.getTaxOption();
        String stringTaxRate = estimation.getTaxRate();
        // A non-numeric stored tax rate makes parseDouble throw NumberFormatException, so no
        // intent is started.
        double rTaxRate = Double.parseDouble(stringTaxRate);
        double rTaxValue = estimation.getTaxValue(taxOption,  rTaxRate);
        double rDeliveryCharge = estimation.getDeliveryCharge();
        double rLoadingCharges = estimation.getLoadingCharge();
        double rAdvanceCharges = estimation.getAdvanceCharge();
        double rReturnCharges = estimation.getReturnCharge();
        double rDiscountAmount = estimation.calculateDiscountAmount();
        // Example: subtotal 500, discount 50, tax 45 and delivery 30 give 525; loading of 10 then
        // makes the printed total 535, while advance and return affect only the separate balance
        // line.
        double rBalanceDueAmount = estimation.getSubTotalPrice() - rDiscountAmount + rTaxValue + rDeliveryCharge;
        String currencySymbol = estimation.getCurrencySymbol();

        String estimateTxt = ctx.getResources().getString(R.string.estimate);
        double rTotalEstimationAmount = rBalanceDueAmount + rLoadingCharges;
        String descriptionTxt = ctx.getResources().getString(R.string.description);
        String qtyTxt = ctx.getResources().getString(R.string.quantity);
        String qtyUnitTxt = ctx.getResources().getString(R.string.quantity_unit);
        String rateTxt = ctx.getResources().getString(R.string.rate);
        String amountTxt = ctx.getResources().getString(R.string.amount);
        String sub_totalTxt = ctx.getResources().getString(R.string.sub_total);
        String taxTxt = ctx.getResources().getString(R.string.tax);
        String cgstTxt = ctx.getResources().getString(R.string.cgst);
        String sgstTxt = ctx.getResources().getString(R.string.sgst);
        String igstTxt = ctx.getResources().getString(R.string.igst);
        String shippingTxt = ctx.getResources().getString(R.string.shpping);
        String loadingChargesTxt = ctx.getResources().getString(R.string.loading_charges);
        String advanceTxt = ctx.getResources().getString(R.string.advance);
        String returnTxt = ctx.getResources().getString(R.string.lbl_return);
        String balanceTxt = ctx.getResources().getString(R.string.balance);
        String totalTxt = ctx.getResources().getString(R.string.total);
        String discountTxt = ctx.getResources().getString(R.string.discount);
        // Only tax on the total adds the rate to the labels; a rate of 12 shows as 12 for IGST and
        // 6.0 for each of the CGST and SGST halves.
        if (estimation.getTaxOption().equals(Estimation.TAX_ON_TOTAL)) {
            taxTxt = ctx.getResources().getString(R.string.tax) + "(" + stringTaxRate + " %)";
            igstTxt = ctx.getResources().getString(R.string.igst) + "(" + stringTaxRate + " %)";
            cgstTxt = ctx.getResources().getString(R.string.cgst) + "(" + (rTaxRate/2) + " %)";
            sgstTxt = ctx.getResources().getString(R.string.sgst) + "(" + (rTaxRate/2) + " %)";
        }
        // Missing business settings fall back to empty strings, so the From and address lines
        // still print with nothing after the colon.
        String emailTxt = "From: "+ businessName + "\n";
        emailTxt = emailTxt + "Our Address: " + businessAddress + "\n";
        emailTxt += "-------------------------\n";
        emailTxt += "Estimate No: "+ estimation.getEstimationNo() + "\n";
        emailTxt += estimateTxt + " To: " + estimation.getEstimationName() + "\n";
        // Tax number, address and email lines appear only when non-empty, and the address line
        // carries no label of its own.
        if(estimation.getCustomerTaxNo()!=null && !estimation.getCustomerTaxNo().isEmpty()){
            emailTxt += customerTaxNoLabel + ": " + estimation.getCustomerTaxNo() + "\n";
        }
        if (estimation.getCustomerAddress() != null && !estimation.getCustomerAddress().isEmpty()) {
            emailTxt += estimation.getCustomerAddress() + "\n";
        }
        emailTxt += "Ph.: "+ estimation.getCustomerMobile() + "\n";
        if (estimation.getCustomerEmail() != null && !estimation.getCustomerEmail().isEmpty()) {
            emailTxt += "Email: " + estimation.getCustomerEmail() + "\n";
        }
        emailTxt += estimateTxt + " Date: "+ estimation.getDateCreated() + "\n";
        emailTxt += "-------------------------\n";
        for (EstimationItem estimationItem : estimation.getEstimationItems()) {
            // Each item reads name, quantity, unit in brackets, price and amount; 3 at 40 gives
            // 3(unit)x40 = 120 in the numbers' own formats, with no currency symbol.
            emailTxt += "- " + estimationItem.getItemFullName() +  "  " + estimationItem.getQuantity() +  "(" + estimationItem.getQuantityUnit() +  ")x" + estimationItem.getPrice() +  " = " + (estimationItem.getQuantity() * estimationItem.getPrice()) +  "\n";
        }
        emailTxt += "-------------------------\n";
        emailTxt += sub_totalTxt +  ":  " + currencySymbol + " " +   estimation.getSubTotalPrice() +  "\n";
        // discount information
        if (!estimation.getDiscount().getDiscountType().equals("None")) {
            // Discount type strings are compared exactly; unknown types print nothing.
            if (estimation.getDiscount().getDiscountType().equals("Discount Percentage(%)")) {
                emailTxt += discountTxt + "(" + estimation.getDiscount().getDiscountValue() + "%):  " + currencySymbol + " " + rDiscountAmount +  "\n";
            } else if (estimation.getDiscount().getDiscountType().equals("Flat Amount")){
                emailTxt += discountTxt + ":  " + currencySymbol + " " + rDiscountAmount + "\n";
            }
        }
        if (!estimation.getTaxOption().equals(Estimation.TAX_NONE)) {
            if (estimation.getTaxType().equals(Estimation.TAX_TYPE_CGST_SGST)) {
                // CGST and SGST each show half of the tax value.
                emailTxt += cgstTxt +  ":  " + currencySymbol + " " + (rTaxValue / 2) +   "\n";
                emailTxt += sgstTxt +  ":  " + currencySymbol + " " + (rTaxValue / 2) + "\n";
            } else if (estimation.getTaxType().equals(Estimation.TAX_TYPE_IGST)) {
                emailTxt += igstTxt +  ":  " + currencySymbol + " " + rTaxValue + "\n";
            } else {
                emailTxt += taxTxt +  ":  " + currencySymbol + " " + rTaxValue +   "\n";
            }
        }
        // Delivery and loading lines print only for positive amounts.
        if (rDeliveryCharge > 0) {
            emailTxt += shippingTxt +  ":  " + currencySymbol + " " + rDeliveryCharge +   "\n";
        }
        // loading charges information
        if (rLoadingCharges > 0) {
            emailTxt += loadingChargesTxt +  ":  " + currencySymbol + " " +   rLoadingCharges +  "\n";
        }
        emailTxt += "-------------------------\n";
        // The total is always printed, between two rule lines.
        emailTxt += totalTxt +  ":  " +  currencySymbol + " " + rTotalEstimationAmount +  "\n";
        emailTxt += "-------------------------\n";
        // advance charges information
        if (rAdvanceCharges > 0) {
            emailTxt +=  advanceTxt +  ":  " + currencySymbol + " " +   rAdvanceCharges +  "\n";
            // When there is also a return charge, the return block below prints the balance
            // instead, so it shows only once.
            if (rReturnCharges == 0) {
                emailTxt+= "-------------------------\n";
                emailTxt+= balanceTxt +  ":  " +  currencySymbol  + " " + estimation.getBalanceDue() +   "\n";
            }
        }
        // return charges
        if (rReturnCharges > 0) {
            emailTxt += returnTxt +  ":  " + currencySymbol + " " + rReturnCharges +    "\n";
            emailTxt += "-------------------------\n";
            emailTxt += balanceTxt +  ":  " +  currencySymbol + " " +  estimation.getBalanceDue()  +  "\n";
        }

        if (!termsAndConditions.isEmpty()) {
            // The terms keep their own line breaks here, unlike the CSV, which swaps them for
            // tags, and they follow two blank lines.
            emailTxt += "\n\nTerms and Conditions:  \n";
            emailTxt += termsAndConditions + "\n";
        }
        return emailTxt;
    }
}
