/*
 * Builds an estimate as an HTML page from an Estimation and the business details saved in default
 * shared preferences. It writes the page to estimation.html in the app's external files directory
 * and opens a full-screen dialog that previews that file in a WebView. share() runs the steps in
 * order: it records the original context in a static field, loads the preferences, calls
 * preparePDF, and shows the dialog only when the file was written. From the dialog toolbar the
 * user can print the WebView, or, when online, upload the HTML, download the PDF the server
 * returns under the file name it reports, save it as estimation.pdf and hand it to a share
 * chooser. The stages are linked only by these fixed file paths, so each run overwrites the files
 * of the previous one.
 */
package com.dalrora.behaviour;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.dalrora.R;
import com.dalrora.activity.EstimationItemsActivity;
import com.dalrora.apiservice.FileUploadDownloadService;
import com.dalrora.domain.Estimation;
import com.dalrora.domain.EstimationItem;
import com.dalrora.responsemodel.FileUploadResponse;
import com.dalrora.utils.AppCommonUtils;
import com.dalrora.utils.RetrofitClientInstance;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Both fields are filled by share(); preparePDF reads defaultSharedPrefs, so calling it on its own
 * before share() has run fails with a NullPointerException.
 */
public class ShareEstimationWithPDF implements ShareEstimation {

    final static String TAG = "ShareEstimationWithPDF";
    /**
     * Static so that the static nested FullScreenDialog can reach it when printing; it holds the
     * context from the latest share() call and keeps it after the dialog closes.
     */
    private static Context mOriginalContext;
    private SharedPreferences defaultSharedPrefs;

    @Override
    public void share(Context context, Context originalContext, Estimation estimation) {
        // Stored before anything else because the dialog's print action reads it later, long after
        // this method has returned.
        mOriginalContext = originalContext;
        defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // preparePDF returns false only when opening, writing or closing the file throws; in that
        // case no preview opens and the user is shown no message.
        boolean generateStatus = preparePDF(context, estimation);
        if (generateStatus) {
            showHTMLFileInWebview(context, estimation);
        }
    }

    /**
     * Builds the whole document as one string, appended in reading order: the head and styles, the
     * business header, the customer block, the item table, and then the notes placed beside the
     * totals table. Returns true once the string is written to estimation.html, or false after
     * printing the stack trace of an I/O failure. Exceptions other than I/O ones, such as from
     * parsing the tax rate, propagate to the caller.
     */
    public boolean preparePDF(Context context, Estimation estimation) {

        String businessName = defaultSharedPrefs.getString("business_name", "");
        String businessContact = defaultSharedPrefs.getString("business_mobile", "");
        String businessAddress = defaultSharedPrefs.getString("business_address", "");
        String estimationNote = defaultSharedPrefs.getString("estimation_terms_and_conditions", "");
        // Unlike the other keys, this one has a non-empty default, so the customer tax line still
        // has a label when the preference was never set.
        String customerTaxNoLabel = defaultSharedPrefs.getString("customer_tax_no_label", "Tax No");

        String note = estimation.getEstimationNote();
        if (note == null) {
            note = "";
        }

        String taxOption = estimation.getTaxOption();
        String taxRate = estimation.getTaxRate();
        // Double.parseDouble throws NumberFormatException for a non-numeric rate and
        // NullPointerException for null; neither is caught in this method.
        double d_taxRate = Double.parseDouble(taxRate);
        double tax = estimation.getTaxValue(taxOption, d_taxRate);

        double shipping = estimation.getDeliveryCharge();
        double loading = estimation.getLoadingCharge();
        double advance = estimation.getAdvanceCharge();
        double returnCharge = estimation.getReturnCharge();

        double disAmount = estimation.calculateDiscountAmount();
        // Advance and return charges are not part of the total; they appear only below the total
        // row. Example: subtotal 1000, discount 100, tax 90, shipping 20 and loading 0 give 1000 -
        // 100 + 90 + 20 + 0 = 1010.
        double grandTotal = estimation.getSubTotalPrice() - disAmount + tax + shipping + loading;

        // Encoded once here and reused in every amount cell of both tables.
        String estimationCurrency = htmlText(estimation.getCurrencySymbol());

        String estimationNo = estimation.getEstimationNo();
        String descriptionLabel = context.getResources().getString(R.string.description);
        String srNoLabel = context.getResources().getString(R.string.sr_no);
        String quantityLabel = context.getResources().getString(R.string.quantity);
        String quantityUnitLabel = context.getResources().getString(R.string.quantity_unit);
        String rateLabel = context.getResources().getString(R.string.rate);
        String amountLabel = context.getResources().getString(R.string.amount);
        String subTotalLabel = context.getResources().getString(R.string.sub_total);
        String taxLabel = context.getResources().getString(R.string.tax);
        String cgstLabel = context.getResources().getString(R.string.cgst);
        String sgstLabel = context.getResources().getString(R.string.sgst);
        String igstLabel = context.getResources().getString(R.string.igst);
        String shippingLabel = context.getResources().getString(R.string.shpping);
        String loadingChargeLabel = context.getResources().getString(R.string.loading_charges);
        String advanceLabel = context.getResources().getString(R.string.advance);
        String returnLabel = context.getResources().getString(R.string.lbl_return);
        String balanceLabel = context.getResources().getString(R.string.balance);
        String discountLabel = context.getResources().getString(R.string.discount);
        String totalLabel = context.getResources().getString(R.string.total);

        // The rate is shown in the labels only when tax is on the total. CGST and SGST each get
        // half of it as a double; for example, rate "18" gives IGST(18 %), CGST(9.0 %) and
        // SGST(9.0 %). Other tax options keep the plain labels.
        if (estimation.getTaxOption().equals(Estimation.TAX_ON_TOTAL)) {
            taxLabel = context.getResources().getString(R.string.tax)+ "(" + taxRate + " %)";
            igstLabel = context.getResources().getString(R.string.igst)+ "(" + taxRate + " %)";
            cgstLabel = context.getResources().getString(R.string.cgst)+ "(" + d_taxRate/ 2 + " %)";
            sgstLabel = context.getResources().getString(R.string.sgst)+ "(" + d_taxRate/ 2 + " %)";
        }

        // Forces DejaVu Sans on every element and fixes the bordered body at 700px wide. The
        // business mobile is also placed, encoded, in a meta tag of the head.
        String quote = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n" +
                "<html>\n" +
                "<head>\n" +
                "  <title>Estimation</title>\n" +
                "  <meta name=\"contact\" content=\"" + htmlText(businessContact) + "\">\n" +
                "  <style type=\"text/css\">\n " +
                "*{ font-family: DejaVu Sans !important;}" +
                "body{\n" +
                "    border:1px solid black;\n" +
                "    clear:both;\n" +
                "\t  margin:auto;\n" +
                "\t  margin-top:20px;\n" +
                "    width:700px;height:auto;padding:20px;;height:auto;\n" +
                "  }" +
                "  .table-bd{\n" +
                "\n" +
                "    border-collapse: collapse;\n" +
                "  }\n" +
                "  </style>\n" +
                "</head>\n" +
                "<body >";

        quote += "<table width=\"100%\">\n" +

                "    <tr>\n" +
                "      <td width=\"70%\" valign=\"top\">\n" +
                "        <h2>" + htmlText(businessName) + "</h2>\n";

        // The mobile heading is left out when the preference is empty; the business name heading
        // is always written, even when blank.
        if (!businessContact.isEmpty())
            quote += "        <h4>Mo:" + htmlText(businessContact) + "</h4>\n";

        // The address is encoded first and only then are newlines swapped for <br />, so the
        // inserted tags stay markup; in the reverse order they would be escaped and shown as
        // literal text.
        quote += "          <p>\n" +
                htmlText(businessAddress).replace("\n", "<br />") +
                "      </td>\n" +

                "      <td valign=\"top\">\n" +
                "          <h4>Estimate No :" + htmlText(estimationNo) + "</h4>\n" +
                "          <p>Date: " + htmlText(estimation.getDateCreated()) + "</p>\n" +
                "      </td>\n" +
                "    </tr>\n" +
                "  </table>";

        quote += "<div style=\"margin: 10px 0;\">\n" +
                "      <strong >To: " + htmlText(estimation.getEstimationName()) + "</strong>\n" +
                "              <p>\n";
        // Each optional customer line is written only when it is non-null and non-empty, and each
        // ends with a comma and a line break. The phone line below is always written, and a null
        // mobile prints as the text "null" because htmlText passes it through String.valueOf.
        if (estimation.getCustomerTaxNo() != null && !estimation.getCustomerTaxNo().isEmpty()) {
            quote += "                " +htmlText(customerTaxNoLabel)+": " + htmlText(estimation.getCustomerTaxNo())
                    + ",<br>\n";
        }
        if (estimation.getCustomerCompany() != null && !estimation.getCustomerCompany().isEmpty()) {
            quote += "                " +htmlText(estimation.getCustomerCompany())
                            + ",<br>\n";
        }
        if (estimation.getCustomerAddress() != null && !estimation.getCustomerAddress().isEmpty()) {
            quote += "                " +htmlText(estimation.getCustomerAddress())
                            + ",<br>\n";
        }
        quote +="                Ph. " +htmlText(estimation.getCustomerMobile())+"<br>\n";
        if (estimation.getCustomerEmail() != null && !estimation.getCustomerEmail().isEmpty()) {
            quote += "                Email. " +htmlText(estimation.getCustomerEmail())+"<br>\n";
        }
        quote+="              </p>\n" +
                "  </div>";


        // A five-column table: serial number, description, quantity with its unit, rate and
        // amount.
        quote += "<table cellpadding=\"5\" cellspacing=\"5\" border=\"1\" bordercolor=\"#000\" class=\"table-bd\" width=\"100%\">\n" +
                "    <thead align=\"left\" style=\"border-bottom:1px solid #000\">\n" +
                "      <tr>\n" +
                "        <th width=\"5%\">" + srNoLabel + "</th>\n" +
                "        <th width=\"35%\">" + descriptionLabel + "</th>\n" +
                "        <th align=\"right\" width=\"15%\">" + quantityLabel + "</th>\n" +
                "        <th align=\"right\">" + rateLabel + "</th>\n" +
                "        <th align=\"right\">" + amountLabel + "</th>\n" +
                "      </tr>\n" +
                "    </thead>\n" +
                "    <tbody>";
        // Serial numbers start at 1 and advance once per item. The amount is quantity times price
        // with two decimals, while the rate prints the raw double; for price 12.5 and quantity 3
        // that gives rate "12.5" and amount "37.50". String.format follows the device's default
        // locale, so the decimal separator can differ between devices.
        int i = 1;
        for (EstimationItem estimationItem : estimation.getEstimationItems()) {
            quote += "<tr>";
            quote += "<td>" + i++ + "</td>";
            quote += "<td>" + htmlText(estimationItem.getItemFullName()) + "</td><td align=\"right\">" + htmlText(estimationItem.getFormattedQty()) + " " + htmlText(estimationItem.getQuantityUnit()) + "</td>" +
                    "<td align=\"right\">" + estimationCurrency + " " + estimationItem.getPrice() + "</td>" +
                    "<td align=\"right\"> " + estimationCurrency + " " + String.format("%.2f", (estimationItem.getQuantity() * estimationItem.getPrice())) +
                    "</td>";

            quote += "</tr>";
        }

        // The footer repeats only the total quantity under the quantity column; its other cells
        // stay empty.
        quote +=  "</tbody>\n" +
                "    <tfoot>\n" +
                "      <tr>\n" +
                "        <th width=\"5%\"></th>\n" +
                "        <th width=\"35%\"></th>\n" +
                "        <th align=\"right\">" + estimation.getTotalQuantity() + "</th>\n" +
                "        <th></th>\n" +
                "        <th align=\"right\"></th>\n" +
                "      </tr>\n";

        // Closes the item table and opens a two-column layout: notes on the left and the totals
        // table on the right.
        quote += "    </tfoot>\n" +
                "  </table>\n" +
                "<div>" +
                "        <table width=\"100%\">\n" +
                "          <tr>\n" +
                "            <td width=\"50%\" valign=\"top\">\n";
        // The estimation's own note and the terms from preferences are each optional. Both CRLF
        // and LF line ends become <br />, and CRLF is matched first so that a Windows line end
        // yields a single break.
        if (!note.isEmpty()) {
            quote += "               <br/><strong>Note:</strong><br/>\n" +
                    "               " + htmlText(note).replaceAll("(\r\n|\n)", "<br />") + "\n";
        }

        if (!estimationNote.isEmpty()) {
            quote += "               <br/><strong>Terms and Conditions:</strong><br/>\n" +
                    "               " + htmlText(estimationNote).replaceAll("(\r\n|\n)", "<br />") + "\n";
        }

        quote += "            </td>\n" +
                "            <td width=\"50%\" valign=\"top\">\n" +
                "              <br/><table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\">\n" +
                "        \t\t\t\t\t<tbody><tr>\n" +
                "        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">" + subTotalLabel + ":</td>\n" +
                "\n" +
                "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\" >" + estimationCurrency + " " + String.format("%.2f", estimation.getSubTotalPrice()) + "</td></tr>\n";

        // The row depends on the exact discount type string: "None" adds nothing, a percentage
        // shows its value in the label, and a flat amount uses a plain label. Any other string
        // adds no row, yet calculateDiscountAmount was still subtracted from grandTotal above.
        if (!estimation.getDiscount().getDiscountType().equals("None") ) {
            if (estimation.getDiscount().getDiscountType().equals("Discount Percentage(%)") ) {
                quote += "        \t\t\t\t\t<tr>\n" +
                        "        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">Discount (" + estimation.getDiscount().getDiscountValue() + "%): </td>\n" +
                        "\n" +
                        "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\" >" + estimationCurrency + " " + String.format("%.2f", estimation.calculateDiscountAmount()) + " </td>\n" +
                        "        \t\t\t\t\t</tr>\n";
            }
            else if (estimation.getDiscount().getDiscountType().equals("Flat Amount")) {
                quote += "        \t\t\t\t\t<tr>\n" +
                        "        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">Discount : </td>\n" +
                        "\n" +
                        "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\" >" + estimationCurrency + " " + String.format("%.2f", estimation.calculateDiscountAmount()) + " </td>\n" +
                        "        \t\t\t\t\t</tr>\n";
            }
        }
        // The <tr> opened here is shared by the branches: the CGST/SGST branch closes it and then
        // adds a second row, while the IGST and default branches close it after one row. A tax of
        // 90 split the CGST/SGST way shows 45.00 in each row.
        if (!estimation.getTaxOption().equals(Estimation.TAX_NONE)){
            quote += "        \t\t\t\t\t<tr>\n" ;
            if (estimation.getTaxType().equals(Estimation.TAX_TYPE_CGST_SGST)){
                quote += "        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">" + cgstLabel + ": </td>\n" +
                        "\n" +
                        "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\"  > " + estimationCurrency + " " + String.format("%.2f", tax / 2) + " </td>\n" +
                        "        \t\t\t\t\t</tr>\n" +
                        "        \t\t\t\t\t<tr>\n" +
                        "        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">" + sgstLabel + ": </td>\n" +
                        "\n" +
                        "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\"  > " + estimationCurrency + " " + String.format("%.2f", tax / 2) + " </td>\n" +
                        "        \t\t\t\t\t</tr>\n" ;
            }
            else if(estimation.getTaxType().equals(Estimation.TAX_TYPE_IGST)){
                quote += "        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">" + igstLabel + ": </td>\n" +
                        "\n" +
                        "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\"  > " + estimationCurrency + " " + String.format("%.2f", tax) + " </td>\n" +
                        "        \t\t\t\t\t</tr>\n";
            }
            else {
                quote += "        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">" + taxLabel + ": </td>\n" +
                        "\n" +
                        "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\"  > " + estimationCurrency + " " + String.format("%.2f", tax) + " </td>\n" +
                        "        \t\t\t\t\t</tr>\n";
            }
        }
        // The shipping and loading rows appear only for positive values; zero or negative charges
        // are left out of the table but still counted in grandTotal.
        if (shipping > 0) {
            quote += "                  <tr>\n" +
                    "        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">" + shippingLabel + ": </td>\n" +
                    "\n" +
                    "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\"> " + estimationCurrency + " " + String.format("%.2f", shipping) + " </td>\n" +
                    "        \t\t\t\t\t</tr>\n";
        }
        if (loading > 0) {
            quote +=  "                  <tr>\n" +
                    "        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">"+loadingChargeLabel+": </td>\n" +
                    "\n" +
                    "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\"> "+ estimationCurrency+" "+String.format("%.2f",loading)+" </td>\n" +
                    "        \t\t\t\t\t</tr>\n" ;
        }
        // The total row is always present and is drawn bold with a rule above it.
        quote += "                  <tr>\n" +
                "        \t\t\t\t\t\t<td style=\"padding: 10px 0;border-top:1px solid #000;\" align=\"right\"><b>" + totalLabel + ": </b></td>\n" +
                "\n" +
                "        \t\t\t\t\t\t<td align=\"right\" style=\"padding: 10px 0;border-top:1px solid #000;\"  ><b> " + estimationCurrency + " " + String.format("%.2f", grandTotal) + " </b></td>\n" +
                "        \t\t\t\t\t</tr>\n";

        // A balance row follows the advance only when the return charge is exactly 0.0; when the
        // return is positive, the balance comes after the return row instead. So there is at most
        // one balance row, and its value comes from getBalanceDue rather than from the figures
        // computed here.
        if (advance > 0) {
            quote += " <tr>\n" +
                    "        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">" + advanceLabel + ": </td>\n" +
                    "\n" +
                    "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\"> " + estimationCurrency + " " + String.format("%.2f", advance) + " </td>\n" +
                    "        \t\t\t\t\t</tr>\n" ;
            if(returnCharge == 0.0){
                quote += " <tr>\n" +
                    "        \t\t\t\t\t\t<td style=\"padding: 10px 0;border-top:1px solid #000;\" align=\"right\"><b>" + balanceLabel + ": </b></td>\n" +
                    "\n" +
                    "        \t\t\t\t\t\t<td align=\"right\" style=\"padding: 10px 0;border-top:1px solid #000;\"  ><b> " + estimationCurrency + " " + String.format("%.2f", estimation.getBalanceDue()) + " </b></td>\n" +
                    "        \t\t\t\t\t</tr>\n" ;
            }
        }
        if (returnCharge > 0) {
            quote += "                  <tr>\n" +
                    "        \t\t\t\t\t\t<td style=\"padding-bottom: 10px;\" align=\"right\">"+returnLabel+": </td>\n" +
                    "\n" +
                    "        \t\t\t\t\t\t<td align=\"right\" style=\"padding-bottom: 10px;\"> "+ estimationCurrency+" "+String.format("%.2f",returnCharge)+" </td>\n" +
                    "        \t\t\t\t\t</tr>\n";
            quote += " <tr>\n" +
                    "        \t\t\t\t\t\t<td style=\"padding: 10px 0;border-top:1px solid #000;\" align=\"right\"><b>" + balanceLabel + ": </b></td>\n" +
                    "\n" +
                    "        \t\t\t\t\t\t<td align=\"right\" style=\"padding: 10px 0;border-top:1px solid #000;\"  ><b> " + estimationCurrency + " " + String.format("%.2f", estimation.getBalanceDue()) + " </b></td>\n" +
                    "        \t\t\t\t\t</tr>\n" ;
        }
        quote += "        \t\t\t\t</tbody></table>\n";
        quote += "            </td>\n" +
                "          </tr>\n" +
                "        </table>\n" +
                "</div></body>\n" +
                "</html>";


        // The same fixed path is read by the dialog for the preview and for the upload.
        // getExternalFilesDir(null) returns null when shared storage is unavailable, which would
        // throw here.
        String filePath = context.getExternalFilesDir(null).getAbsolutePath() + "/estimation.html";

        FileOutputStream mOutput;
        try {
            mOutput = new FileOutputStream(filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        try {
            // String.getBytes() uses the platform default charset, which on Android is UTF-8.
            mOutput.write(quote.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        try {
            mOutput.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        Log.d(TAG, "File generated successfully");

        return true;
    }

    /**
     * String.valueOf accepts any object, including numbers, and turns null into "null";
     * TextUtils.htmlEncode then escapes <, >, &, quotes and apostrophes so that values cannot
     * break the markup.
     */
    private static String htmlText(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * The context must be an EstimationItemsActivity, or the cast throws ClassCastException before
     * the dialog is created.
     */
    private void showHTMLFileInWebview(Context context, Estimation estimation) {

        FullScreenDialog fullScreenDialog = new FullScreenDialog();
        FragmentTransaction ft = ((EstimationItemsActivity) context).getSupportFragmentManager().beginTransaction();
        // This must be set before show(), because onCreateView reads the estimation for the
        // toolbar title; a recreated dialog takes it from the host screen.
        fullScreenDialog.setEstimation(estimation);
        fullScreenDialog.show(ft, FullScreenDialog.TAG);
    }

    /**
     * Full-screen DialogFragment that shows the generated HTML and owns the print and PDF-share
     * actions. Across the asynchronous upload and download calls it keeps the progress dialog and
     * the server file name in its fields.
     */
    public static class FullScreenDialog extends DialogFragment {

        public static final String TAG = "FullScreenDialog";
        private WebView webView;
        private Estimation estimation;
        AlertDialog.Builder builder;
        AlertDialog progressDialog;
        /**
         * Stays empty until an upload succeeds; the upload callback sets it and the download reads
         * it as the server-side name.
         */
        String estimationFileName = "";

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The style must be set in onCreate, before the dialog is built, for the full-screen
            // theme to apply.
            setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
        }

        /**
         * Stretches the dialog window to fill the screen; getDialog() is null when the fragment is
         * embedded rather than shown as a dialog, so the resize is skipped then.
         */
        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setLayout(width, height);
            }
        }

        /**
         * Builds the preview: it sets up the toolbar title, the close button and the menu actions,
         * loads estimation.html into the WebView with zooming enabled, and prepares the progress
         * dialog used when sharing.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            if (estimation == null) {
                // Recreated by the framework: the host screen has loaded its estimation again.
                estimation = ((EstimationItemsActivity) getActivity()).getEstimationModel();
            }
            View v = getActivity().getLayoutInflater().inflate(R.layout.estimation_preview_dialog, container, false);
            webView = v.findViewById(R.id.web_view);
            Toolbar toolbar = v.findViewById(R.id.toolbar);
            toolbar.setTitle(estimation.getEstimationTitle() + " Preview");
            toolbar.setNavigationIcon(R.drawable.close_24);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // Printing uses the static mOriginalContext rather than this fragment's
                    // activity. Sharing needs the network because the PDF is produced by the
                    // server; offline, only a toast is shown.
                    switch (item.getItemId()) {

                        case R.id.action_print:
                            createWebPrintJob(mOriginalContext, webView);
                            return true;
                        case R.id.action_share:
                            if (AppCommonUtils.isNetworkAvailable(getActivity())) {
                                uploadEstimationForPDF(getActivity());
                            } else {
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.share_internet_message), Toast.LENGTH_LONG).show();
                            }
                            return true;
                        default:
                            return false;
                    }
                }
            });
            toolbar.inflateMenu(R.menu.preview_dialog_menu);

            // Rebuilt from the same directory as in preparePDF, so the preview shows whatever
            // estimation.html was written last.
            String filePath = getContext().getExternalFilesDir(null).getAbsolutePath() + "/estimation.html";

            webView.loadUrl("file:///" + filePath);
            WebSettings mWebSettings = webView.getSettings();
            mWebSettings.setAllowFileAccess(true);
            mWebSettings.setAllowFileAccessFromFileURLs(true);
            mWebSettings.setAllowContentAccess(true);
            mWebSettings.setJavaScriptEnabled(true);
            // to enable the pinch to zoom on webview
            mWebSettings.setBuiltInZoomControls(true);
            // Hide the zoom controls
            mWebSettings.setDisplayZoomControls(false);
            // Enable zoom out when page loads completely
            mWebSettings.setLoadWithOverviewMode(true);
            mWebSettings.setUseWideViewPort(true);
            // Start fully zoomed out
            webView.setInitialScale(1);

            // Created with each new view; the builder behind it is made lazily by
            // getDialogProgressBar and is kept for the life of this fragment instance.
            progressDialog = getDialogProgressBar().create();

            return v;
        }

        /**
         * Builds, on first call only, a titled dialog whose body is a default ProgressBar, which
         * shows as an indeterminate spinner.
         */
        public AlertDialog.Builder getDialogProgressBar() {
            if (builder == null) {
                builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Generating PDF...");
                final ProgressBar progressBar = new ProgressBar(getActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(layoutParams);
                builder.setView(progressBar);
            }
            return builder;
        }

        /**
         * First step of sharing: it shows the progress dialog and uploads estimation.html as the
         * multipart part "file" with type text/html, asynchronously. On success it stores the
         * returned name and chains to the download, leaving the progress dialog up; on an HTTP
         * error or a network failure it dismisses the dialog and shows a toast.
         */
        private void uploadEstimationForPDF(Context context) {

            progressDialog.show();

            String filePath = getContext().getExternalFilesDir(null).getAbsolutePath() + "/estimation.html";

            FileUploadDownloadService callUploadApi = RetrofitClientInstance.getRetrofitInstance().create(FileUploadDownloadService.class);

            File file = new File(filePath);

            // OkHttp reads the file only when the request body is written, so estimation.html must
            // still exist when the call actually runs.
            RequestBody file_body = RequestBody.create(MediaType.parse("text/html"), file);

            MultipartBody.Part file_part = MultipartBody.Part.createFormData("file", file.getName(), file_body);

            Call<FileUploadResponse> call = callUploadApi.upload(file_part);
            call.enqueue(new Callback<FileUploadResponse>() {
                @Override
                public void onResponse(Call<FileUploadResponse> call, Response<FileUploadResponse> response) {
                    if (response.isSuccessful()) {
                        Log.d(TAG, "success");
                        Log.d(TAG, response.body().getFile_name());
                        // This server-side name is the only link to the generated PDF, and
                        // downloadEstimationPDF uses it right away.
                        estimationFileName = response.body().getFile_name();
                        downloadEstimationPDF(context);
                    } else {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        Toast.makeText(context, "Error while generating estimation PDF.", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<FileUploadResponse> call, Throwable t) {
                    Log.d(TAG, t.getMessage());
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    Toast.makeText(context, "Error while generating estimation PDF.", Toast.LENGTH_LONG).show();
                }
            });
        }

        /**
         * Second step: it requests the PDF by the stored name and streams a successful body to
         * disk. Dismissing the progress dialog and opening the chooser both happen inside
         * writeResponseBodyToDisk; failures here dismiss the dialog and show a toast, and the
         * network-failure toast includes the throwable's message.
         */
        private void downloadEstimationPDF(Context context) {

            FileUploadDownloadService callUploadApi = RetrofitClientInstance.getRetrofitInstance().create(FileUploadDownloadService.class);

            Call<ResponseBody> call = callUploadApi.downloadEstimationFile(estimationFileName);
            call.enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    if (response.isSuccessful()) {
                        Log.d(TAG, "server contacted and has file");

                        // Retrofit on Android delivers this callback on the main thread, so the
                        // PDF is written from there. The result is only logged, and a false result
                        // brings no toast.
                        boolean writtenToDisk = writeResponseBodyToDisk(context, response.body());

                        Log.d(TAG, "file download was a success? " + writtenToDisk);
                    } else {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        Toast.makeText(context, "Error while generating estimation PDF.", Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "server contact failed");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    Toast.makeText(context, "Error while generating estimation PDF. Reason:" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });

        }

        /**
         * Copies the body in 4096-byte chunks to estimation.pdf, replacing any earlier file, and
         * then launches the share chooser. contentLength() can be -1 when the size is unknown; it
         * is used only in the log line. The progress dialog is dismissed on every path. If closing
         * a stream in finally throws, the outer catch makes the method return false even though
         * the chooser was already started.
         */
        private boolean writeResponseBodyToDisk(Context context, ResponseBody body) {
            try {
                String filePath = context.getExternalFilesDir(null).getAbsolutePath() + "/estimation.pdf";

                File pdfFile = new File(filePath);

                InputStream inputStream = null;
                OutputStream outputStream = null;

                try {
                    byte[] fileReader = new byte[4096];

                    long fileSize = body.contentLength();
                    long fileSizeDownloaded = 0;

                    inputStream = body.byteStream();
                    outputStream = new FileOutputStream(pdfFile);

                    while (true) {
                        int read = inputStream.read(fileReader);

                        // read() returns -1 only at the end of the stream, which ends the copy; a
                        // short read just writes fewer bytes.
                        if (read == -1) {
                            break;
                        }

                        outputStream.write(fileReader, 0, read);

                        fileSizeDownloaded += read;

                        Log.d(TAG, "file download: " + fileSizeDownloaded + " of " + fileSize);
                    }

                    outputStream.flush();

                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    // The bytes are flushed before the chooser opens; the streams are closed
                    // afterwards in finally. The estimation passed is this dialog's field, set by
                    // setEstimation or reloaded in onCreateView.
                    shareEstimationInPDFFile(context, estimation);

                    return true;
                } catch (IOException e) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    return false;
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }

                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            } catch (IOException e) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                return false;
            }
        }

        /**
         * Sends the downloaded PDF through a content URI from FileProvider, using an authority of
         * the package name plus ".provider". That authority must match a provider declared in the
         * manifest whose paths cover the external files directory; otherwise getUriForFile throws
         * IllegalArgumentException.
         */
        private void shareEstimationInPDFFile(Context context, Estimation estimation) {

            String filePath = context.getExternalFilesDir(null).getAbsolutePath() + "/estimation.pdf";

            File file = new File(filePath);

            Uri uriToFile = null;
            uriToFile = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            // Receiving apps get the PDF as the stream extra and, if they use it, a short caption
            // built from the estimation name.
            share.putExtra(Intent.EXTRA_TEXT, estimation.getEstimationName() + " Detail");
            share.putExtra(Intent.EXTRA_STREAM, uriToFile);
            share.setType("application/pdf");

            // Started from the context passed down from the share tap, which is this fragment's
            // activity.
            context.startActivity(Intent.createChooser(share, "Sending estimation"));

        }

        // Method to create a WebView Print Job and pass it to the PrintManager
        private void createWebPrintJob(Context context, WebView webView) {

            // Get a print manager instance
            PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);

            // Get a print adapter instance
            PrintDocumentAdapter printDocumentAdapter = webView.createPrintDocumentAdapter();

            // Create a print job with name and adapter instance
            String jobName = "Estimation";
            // The empty PrintAttributes.Builder sets no preferred attributes, and the adapter
            // prints whatever the WebView is showing at that moment.
            PrintJob printJob = printManager.print(jobName, printDocumentAdapter,
                    new PrintAttributes.Builder().build());
        }

        /**
         * The field set here does not survive recreation; onCreateView then loads the estimation
         * from the host activity instead.
         */
        public void setEstimation(Estimation estimation) {
            this.estimation = estimation;
        }
    }
}
