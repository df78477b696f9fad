/*
 * Abstract base activity that gives subclasses shared request codes, an account-name key and an
 * mAccountName field. Its lifecycle overrides only call the superclass and add no behaviour.
 */
package com.dalrora.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseDriveActivity extends AppCompatActivity {

    private static final String TAG = "BaseDriveActivity";

    protected static final int REQUEST_CODE_SIGN_IN = 0;

    /**
     * Unlike the other request codes, these two are instance fields rather than static ones.
     */
    protected final int SIGN_IN_FOR_UPLOAD_DRIVE_FILE_REQUEST_CODE = 2;
    protected final int SIGN_IN_FOR_SELECT_DRIVE_FILE_REQUEST_CODE = 3;
    protected static final int NEXT_AVAILABLE_REQUEST_CODE = 1;

    /**
     * A key name offered to subclasses; nothing in this class reads or writes it.
     */
    protected static final String ACCOUNT_NAME_KEY = "account_name";

    protected String mAccountName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);


    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);


    }
}
