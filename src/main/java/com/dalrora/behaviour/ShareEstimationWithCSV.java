/*
 * Shares an estimation as a CSV attachment: share loads the default shared preferences, prepareCSV
 * builds the whole sheet as one string and writes it to the app's external files folder, and only
 * when that write succeeds does share wrap the file in a FileProvider URI and open a chooser for
 * an ACTION_SEND intent. csvPath is the single source of the file name, so writer and sender agree
 * on it. The defaultSharedPrefs field is set in share and read in prepareCSV, so prepareCSV
 * depends on share running first.
 */
package com.dalrora.behaviour;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.dalrora.R;
import com.dalrora.domain.Estimation;
import com.dalrora.domain.EstimationItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareEstimationWithCSV implements ShareEstimation {

    static final String TAG = "ShareEstimationWithCSV";
    /**
     * Filled at the start of each share call and null until then.
     */
    private SharedPreferences defaultSharedPrefs;

    @Override
    public void share(Context ctx, Context originalContext, Estimation estimation) {
        defaultSharedPrefs  = PreferenceManager.getDefaultSharedPreferences(ctx);
        // A false result means the file could not be opened, written or closed; nothing is sent
        // then and this class shows no message.
        boolean isFileGenerated = prepareCSV(ctx, estimation);
        if(isFileGenerated) {
            // The same path prepareCSV wrote to, so the shared URI points to the new file.
            File file = new File(csvPath(ctx, estimation));
            // The authority is the package name plus ".provider", so it has to equal a
            // FileProvider declared under that authority or getUriForFile throws
            // IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(ctx, ctx.getApplicationContext()
                    .getPackageName() + ".provider", file);

            Intent emailIntent = new Intent();
            emailIntent.setAction(Intent.ACTION_SEND);

            emailIntent.putExtra(Intent.EXTRA_TEXT, "" + estimation.getEstimationName() + " Detail");
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // The text/csv type lets apps that accept CSV attachments appear as targets.
            emailIntent.setType("text/csv");

            // createChooser makes the system list every app that accepts the intent instead of
            // going straight to a default.
            ctx.startActivity(Intent.createChooser(emailIntent, "Sending estimation"));
        }
    }

    /** A "/" in the name, as in "M/s Rao", would name a folder, so it becomes "_". */
    private static String csvPath(Context ctx, Estimation estimation) {
        return ctx.getExternalFilesDir(null).getAbsolutePath() + "/" + estimation.getEstimationName().replace('/', '_') + ".csv";
    }

    /**
     * Returns true only after the CSV is written and closed; each I/O failure is printed and
     * reported as false.
     */
    private boolean prepareCSV(Context ctx, Estimation estimation) {
        String businessName = defaultSharedPrefs.getString("business_name","");
        String businessAddress = defaultSharedPrefs.getString("business_address","");
        String termsAndConditions = defaultSharedPrefs.getString("estimation_terms_and_conditions","");
        String customerTaxNoLabel = defaultSharedPrefs.getString("customer_tax_no_label", "Tax No");
        String taxOption = estimation.getTaxOption();
        String stringTaxRate = estimation.getTaxRate();
        // The stored tax rate is text; a value that is not a number makes parseDouble throw
        // NumberFormatException before any file is touched.
        double rTaxRate = Double.parseDouble(stringTaxRate);
        double rTaxValue = estimation.getTaxValue(taxOption,  rTaxRate);
        double rDeliveryCharge = estimation.getDeliveryCharge();
        double rLoadingCharges = estimation.getLoadingCharge();
        double rAdvanceCharges = estimation.getAdvanceCharge();
        double rReturnCharges = estimation.getReturnCharge();
        double rDiscountAmount = estimation.calculateDiscountAmount();
        // Example: subtotal 1000, discount 100, tax 90 and delivery 50 give 1000 - 100 + 90 + 50 =
        // 1040. Advance and return charges are left out of this figure.
        double rBalanceDueAmount = estimation.getSubTotalPrice() - rDiscountAmount + rTaxValue + rDeliveryCharge;

        String currencySymbol = estimation.getCurrencySymbol();

        String estimateTxt = ctx.getResources().getString(R.string.estimate);
        // Loading charges join only the printed total: with 20 loading, 1040 becomes 1060.
        double rTotalEstimationAmount = rBalanceDueAmount + rLoadingCharges;
        String sNoTxt = ctx.getResources().getString(R.string.sr_no);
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
        // With tax on the total the labels carry the rate; a rate of 18 shows 18 on IGST and 9.0
        // on each of CGST and SGST, since the halved double prints with a decimal.
        if (estimation.getTaxOption().equals(Estimation.TAX_ON_TOTAL)) {
            taxTxt = ctx.getResources().getString(R.string.tax) + "(" + stringTaxRate + " %)";
            igstTxt = ctx.getResources().getString(R.string.igst) + "(" + stringTaxRate + " %)";
            cgstTxt = ctx.getResources().getString(R.string.cgst) + "(" + (rTaxRate/2) + " %)";
            sgstTxt = ctx.getResources().getString(R.string.sgst) + "(" + (rTaxRate/2) + " %)";
        }

        // build csv table
        String csvTable = "From,"+ businessName + ",,,,\n";
        // Header rows put the label in the first cell and the value in the second, most padded
        // with empty cells out to six columns.
        csvTable += "Address," + businessAddress + ",,,,\n";
        csvTable += "Estimate No,"+ estimation.getEstimationNo() + "\n";
        csvTable += estimateTxt + " To," + estimation.getEstimationName() + ",,,,\n";
        // Optional customer fields get a row only when present and non-empty, while the phone row
        // is always written, so a null number prints as "null".
        if(estimation.getCustomerTaxNo()!=null && !estimation.getCustomerTaxNo().isEmpty()){
            csvTable += customerTaxNoLabel + ", " + estimation.getCustomerTaxNo() +  ",,,,\n";
        }
        if (estimation.getCustomerAddress() != null && !estimation.getCustomerAddress().isEmpty()) {
            csvTable += "Address," +  estimation.getCustomerAddress() + ",,,,\n";
        }
        csvTable += "Ph.,"+ estimation.getCustomerMobile() + ",,,,\n";
        if (estimation.getCustomerEmail() != null && !estimation.getCustomerEmail().isEmpty()) {
            csvTable += "Email," + estimation.getCustomerEmail() + ",,,,\n";
        }
        csvTable += estimateTxt + " Date,"+ estimation.getDateCreated() + ",,,,\n";
        csvTable += ",,,,,\n";
        // Column header for the item table: serial number, description, quantity, unit, rate and
        // amount.
        csvTable += sNoTxt +  "," + descriptionTxt +  "," + qtyTxt +  "," + qtyUnitTxt +  "," + rateTxt +  "," + amountTxt +  "\n";
        int srNo = 1;
        for (EstimationItem estimationItem : estimation.getEstimationItems()) {
            // Serial numbers start at 1 and rise per item; the amount is quantity times price, so
            // 4 at 25 gives an amount of 100 after the currency symbol.
            csvTable += srNo++ + "," + estimationItem.getItemFullName() +  "," + estimationItem.getQuantity() +  "," + estimationItem.getQuantityUnit() +  "," + currencySymbol + " " + estimationItem.getPrice() +  ", " + currencySymbol + " " + (estimationItem.getQuantity() * estimationItem.getPrice()) +  ",\n";
        }
        csvTable += ",,,,,\n";
        // The total quantity lands in the quantity column and the subtotal in the amount column,
        // with its label in the rate column.
        csvTable += ",," + estimation.getTotalQuantity() +  ",," +  sub_totalTxt +  "," + currencySymbol + " " +   estimation.getSubTotalPrice() +  "\n";
        // discount information
        if (!estimation.getDiscount().getDiscountType().equals("None")) {
            // The discount type is matched by exact string; "None" and any other unlisted type add
            // no discount row.
            if (estimation.getDiscount().getDiscountType().equals("Discount Percentage(%)")) {
                csvTable += ",,,," + discountTxt + "(" + estimation.getDiscount().getDiscountValue() + "%):," + currencySymbol + " " + rDiscountAmount +  "\n";
            } else if (estimation.getDiscount().getDiscountType().equals("Flat Amount")){
                csvTable += ",,,," + discountTxt + ":," + currencySymbol + " " + rDiscountAmount + "\n";
            }
        }
        // Summary rows put the label in the fifth column and the amount in the sixth. For
        // CGST/SGST the tax is split evenly, so 90 prints as 45.0 on each row; a tax type that is
        // neither uses the plain tax label.
        if (!estimation.getTaxOption().equals(Estimation.TAX_NONE)) {
            if (estimation.getTaxType().equals(Estimation.TAX_TYPE_CGST_SGST)) {
                csvTable += ",,,," +  cgstTxt +  "," + currencySymbol + " " + (rTaxValue / 2) +   "\n";
                csvTable += ",,,," +  sgstTxt +  "," + currencySymbol + " " + (rTaxValue / 2) + "\n";
            } else if (estimation.getTaxType().equals(Estimation.TAX_TYPE_IGST)) {
                csvTable += ",,,," +  igstTxt +  "," + currencySymbol + " " + rTaxValue + "\n";
            } else {
                csvTable += ",,,," +  taxTxt +  "," + currencySymbol + " " + rTaxValue +   "\n";
            }
        }
        // Delivery and loading rows appear only for amounts above zero.
        if (rDeliveryCharge > 0) {
            csvTable += ",,,," +  shippingTxt +  "," + currencySymbol + " " + rDeliveryCharge +   "\n";
        }
        // loading charges information
        if (rLoadingCharges > 0) {
            csvTable += ",,,,"  +  loadingChargesTxt +  "," + currencySymbol + " " +   rLoadingCharges +  "\n";
        }
        // The total row is written every time, whatever optional rows came before it.
        csvTable += ",,,," +  totalTxt +  "," +  currencySymbol + " " + rTotalEstimationAmount +  "\n";
        // advance charges information
        if (rAdvanceCharges > 0) {
            csvTable +=  ",,,," +   advanceTxt +  "," + currencySymbol + " " +   rAdvanceCharges +  "\n";
            // Balance due is printed here only when there is no return charge; otherwise the
            // return block prints it, so it appears at most once.
            if (rReturnCharges == 0) {
                csvTable+= ",,,," +  balanceTxt +  "," +  currencySymbol  + " " + estimation.getBalanceDue() +   "\n";
            }
        }
        // return charges
        if (rReturnCharges > 0) {
            csvTable += ",,,," +   returnTxt +  "," + currencySymbol + " " + rReturnCharges +    "\n";
            csvTable += ",,,," + balanceTxt +  "," +  currencySymbol + " " +  estimation.getBalanceDue()  +  "\n";
        }

        if (!termsAndConditions.isEmpty()) {
            // Line breaks in the terms become <br /> so the text stays on a single CSV row instead
            // of starting new rows.
            termsAndConditions = termsAndConditions.replaceAll("(\r\n|\n)", "<br />");
            csvTable += "Terms and Conditions:,,,,,\n";
            csvTable += termsAndConditions + ",,,,,\n";
        }

        String sPath = csvPath(ctx, estimation);
        FileOutputStream outputStream = null;
        try {
            // Opening the stream truncates any earlier file of the same name, so sharing the same
            // estimation again replaces its CSV.
            outputStream = new FileOutputStream(sPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;

        }

        try {
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            outputStream.write(csvTable.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        try {
            outputStream.close();
            Log.d(TAG, "File generated successfully");
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
