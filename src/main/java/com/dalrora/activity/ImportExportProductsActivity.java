/*
 * Moves product rows between the tblProducts table and CSV files in three screen steps. Picking a
 * file fills csvFileUri through onActivityResult, which checks for a .csv name, switches from step
 * 1 to step 2 and counts the data rows. The import button then reads the same URI, inserts one row
 * per line and reveals step 3. Export runs on its own, writing the five product columns with a
 * header row to a Downloads subfolder: through MediaStore on Android 10 and later, and through a
 * direct file on older versions. The import expects the same column order that the export writes.
 */
package com.dalrora.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dalrora.R;
import com.dalrora.database.DatabaseHelper;
import com.dalrora.utils.CSVWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

public class ImportExportProductsActivity extends AppCompatActivity {

    /**
     * Ties the picker launched in pickCSVFile to the result handled in onActivityResult; results
     * with any other request code are ignored there.
     */
    private static final int REQUEST_CODE_FILE_PICKER = 200;
    private LinearLayout btnChooseCvsFile;
    private LinearLayout layoutImportLoading;
    private Button btnDownload;
    private Button btnStartImport;
    /**
     * Set only by onActivityResult and read when the import button is pressed; it stays null until
     * a file has been picked.
     */
    private Uri csvFileUri;
    private TextView tvSuccessCount;
    /**
     * The three screen stages: step 1 shows first, onActivityResult hides it and shows step 2, and
     * a completed import shows step 3.
     */
    private LinearLayout layoutStep1;
    private LinearLayout layoutStep2;
    private LinearLayout layoutStep3;
    private Button btnGotoProductScreen;
    private TextView tvWillImportCount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_export_products);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initializeViewControls();
        // Disabling this callback before dispatching again lets the back press fall through to the
        // default handling, which closes the screen; while the callback is enabled it would
        // receive the press again itself.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
    }

    private void initializeViewControls() {
        btnChooseCvsFile = findViewById(R.id.btnChooseCvsFile);
        btnDownload = findViewById(R.id.btnDownload);
        layoutStep1 = findViewById(R.id.layoutStep1);
        layoutStep2 = findViewById(R.id.layoutStep2);
        layoutStep3 = findViewById(R.id.layoutStep3);
        layoutImportLoading = findViewById(R.id.layoutImportLoading);
        tvWillImportCount = findViewById(R.id.tvWillImportCount);
        btnStartImport = findViewById(R.id.btnStartImport);
        tvSuccessCount = findViewById(R.id.tvSuccessCount);
        btnGotoProductScreen = findViewById(R.id.btnGotoProductScreen);
        btnChooseCvsFile.setOnClickListener(view -> {
            pickCSVFile();
        });
        btnDownload.setOnClickListener(view -> {
            exportProductTable();
        });
        // The loading view is shown before the import, which runs synchronously on this thread;
        // only a successful import hides it again.
        btnStartImport.setOnClickListener(view -> {
            layoutImportLoading.setVisibility(View.VISIBLE);

            importProductTable(csvFileUri);
        });
        btnGotoProductScreen.setOnClickListener(view -> {
            Intent intent = new Intent(ImportExportProductsActivity.this, ProductMasterActivity.class);
            startActivity(intent);
            finish();
        });
    }

    /**
     * The picker accepts any MIME type, so the .csv check is made afterward on the chosen file's
     * name.
     */
    private void pickCSVFile() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_CODE_FILE_PICKER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker, a different request or missing data leaves the screen on its current
        // step.
        if(requestCode == REQUEST_CODE_FILE_PICKER && resultCode == Activity.RESULT_OK && data != null)
        {
            csvFileUri = data.getData();
            String fileName = getFileName(csvFileUri);
            // The comparison ignores case, so DATA.CSV passes; a null name from getFileName is
            // rejected like a wrong extension.
            if(fileName != null && fileName.toLowerCase().endsWith(".csv")){
                layoutStep1.setVisibility(View.GONE);
                layoutStep2.setVisibility(View.VISIBLE);
                getRowCount(csvFileUri);

            }else {
                showToastMessage("Please select a CSV file");
            }
        }
    }

    /**
     * Counts data lines by reading the whole file once: for example, a header plus three product
     * lines shows 3, and an empty file gives 0. Both labels are filled here, so the success text
     * already holds this count before the import runs. A read error leaves both labels unchanged.
     */
    private void getRowCount(Uri uri) {
        try {
            ContentResolver contentResolver = getContentResolver();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(contentResolver.openInputStream(uri)));

            int numberOfRows = 0;

            // The first line is the header row and is not counted
            String firstLine = bufferedReader.readLine();
            if(firstLine != null) {
                while (bufferedReader.readLine() != null) {
                    numberOfRows++;
                }
            }
            bufferedReader.close();
            tvWillImportCount.setText(numberOfRows + " Products will be imported");
            tvSuccessCount.setText(numberOfRows + " Products imported successfully");

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the picked file line by line after its header and inserts each line as one tblProducts
     * row. The columns are taken in the order name, price, taxable, tax rate, unit, which matches
     * what the export writes. Rows inserted before a failing line stay in the table.
     */
    private void importProductTable(Uri uri) {

        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(ImportExportProductsActivity.this);
            SQLiteDatabase database = databaseHelper.getWritableDatabase();
            ContentResolver contentResolver = getContentResolver();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(contentResolver.openInputStream(uri)));


            String line;


            String firstLine = bufferedReader.readLine();
            if(firstLine != null) {
                while ((line = bufferedReader.readLine()) != null) {

                    // All double quotes are removed before splitting, so a quoted field such as
                    // "Tea" is stored as Tea.
                    String cleanLine = line.replaceAll("\"", "");
                    // The -1 limit keeps trailing empty fields: for example, Tea,10,1,5, yields
                    // five fields with an empty unit. Any fields after the fifth are ignored.
                    String[] fields = cleanLine.split(",", -1);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("product_name", fields[0]);
                    contentValues.put("product_price", fields[1]);
                    contentValues.put("product_taxable", fields[2]);
                    contentValues.put("product_tax_rate", fields[3]);
                    contentValues.put("quantity_unit", fields[4]);
                    // SQLiteDatabase.insert reports a rejected row by returning -1 instead of
                    // throwing, so such a row is skipped without stopping the loop.
                    database.insert("tblProducts", null, contentValues);
                }
            }

            bufferedReader.close();
            databaseHelper.close();
            showToastMessage("Products Imported Successfully");

            // Step 3 is shown only after the whole file has been read without an error. A line with
            // fewer than five fields ends the import there, with the failure message.
            layoutImportLoading.setVisibility(View.GONE);
            btnStartImport.setVisibility(View.GONE);
            layoutStep3.setVisibility(View.VISIBLE);

        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            showToastMessage("Failed to Import Products");
        }
    }

    /**
     * Document URIs, such as those returned by ACTION_OPEN_DOCUMENT, are queried for their
     * DISPLAY_NAME column; other URIs fall back to their last path segment. Returns null when the
     * query yields no row or no such column.
     */
    public String getFileName(Uri uri) {
        String fileName = null;

        if (DocumentsContract.isDocumentUri(this, uri)) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (idx != -1) {
                    fileName = cursor.getString(idx);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } else {
            fileName = uri.getLastPathSegment();
        }

        return fileName;
    }

    /**
     * Writes a header line of the five column names, then one line per product, to
     * Download/Estimation Products. On Android 10 and later it inserts a new MediaStore download
     * entry under a name made unique by generateUniqueFileName; older versions write Product
     * List.csv directly.
     */
    private void exportProductTable() {
        DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Downloads.DISPLAY_NAME, generateUniqueFileName(ImportExportProductsActivity.this, "Product List"+".csv")); // File name
            values.put(MediaStore.Downloads.MIME_TYPE, "text/csv"); // MIME type
            values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/" + "Estimation Products");

            // Insert into MediaStore
            Uri fileUri = getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);

            // A null URI means MediaStore did not create the entry, so nothing is written.
            if (fileUri != null) {
                try (OutputStream outputStream = getContentResolver().openOutputStream(fileUri);
                     PrintWriter writer = new PrintWriter(outputStream)) {

                    SQLiteDatabase db = databaseHelper.getReadableDatabase();
                    Cursor cursor = db.rawQuery("SELECT product_name,product_price,product_taxable,product_tax_rate,quantity_unit FROM tblProducts", null);

                    // Write column headers
                    String[] columnNames = cursor.getColumnNames();
                    for (int i = 0; i < columnNames.length; i++) {
                        writer.print(columnNames[i]);
                        if (i < columnNames.length - 1) writer.print(",");
                    }
                    writer.println();

                    // Write data rows
                    while (cursor.moveToNext()) {
                        for (int i = 0; i < cursor.getColumnCount(); i++) {
                            writer.print(cursor.getString(i));
                            if (i < cursor.getColumnCount() - 1) writer.print(",");
                        }
                        writer.println();
                    }

                    cursor.close();
                    writer.flush();

                    showToastMessage("Download Success : /Download/Estimation Products/" + "Product List"+".csv");

                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("Error writing CSV: " + e.getMessage());
                    showToastMessage("Failed to download");
                }
            } else {
                System.out.println("Failed to create file URI.");
                showToastMessage("Failed to download");
            }
        } else {

            // The empty child name makes file the folder itself, which mkdirs creates when it is
            // missing.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS+"/"+"Estimation Products").getAbsolutePath(), "");
            File csvFile = new File(file, "Product List"+".csv");

            try {
                file.mkdirs();
                csvFile.createNewFile();
                // FileWriter replaces any earlier contents, so on these versions a repeated export
                // overwrites the same Product List.csv.
                CSVWriter csvWriter = new CSVWriter(new FileWriter(csvFile));

                SQLiteDatabase db = databaseHelper.getReadableDatabase();
                Cursor cursor = db.rawQuery("SELECT product_name,product_price,product_taxable,product_tax_rate,quantity_unit FROM tblProducts", null);

                String[] columnNames = cursor.getColumnNames();

                csvWriter.writeNext(columnNames);

                while (cursor.moveToNext()) {
                    String[] rowData = new String[cursor.getColumnCount()];
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        rowData[i] = cursor.getString(i);
                    }
                    csvWriter.writeNext(rowData);
                }

                csvWriter.close();
                cursor.close();
                showToastMessage("Download Success : /Download/Estimation Products/" + "Product List"+".csv");

            } catch (Exception e) {
                showToastMessage("Failed to download");
            }
        }
    }

    /**
     * Splits the name at its last dot, then queries the Downloads collection by display name until
     * a name is free. For example, Product List.csv is tried first, then Product List_1.csv, then
     * Product List_2.csv, and so on. A name without a dot gets no extension, and a null cursor
     * counts as free.
     */
    private static String generateUniqueFileName(Context context, String fileName) {
        ContentResolver resolver = context.getContentResolver();
        Uri collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI;

        // Extract name and extension
        String name = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName;
        String extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";

        int count = 1;
        Cursor cursor = null;

        // Check if the file name exists
        while (true) {
            cursor = resolver.query(collection, new String[]{MediaStore.Downloads.DISPLAY_NAME},
                    MediaStore.Downloads.DISPLAY_NAME + " = ?", new String[]{fileName}, null);

            // Each cursor for a taken name is closed here; the final cursor, from the free name,
            // is closed after the loop.
            if (cursor != null && cursor.getCount() > 0) {
                // File exists, append count
                fileName = name + "_" + count + extension;
                count++;
                cursor.close();
            } else {
                break;
            }
        }

        if (cursor != null) cursor.close();
        return fileName;
    }

    private void showToastMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
