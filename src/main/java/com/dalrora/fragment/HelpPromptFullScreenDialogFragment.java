/*
 * Shows a full-screen dialog with no title bar where the user can type a promo code and send it to
 * the server. It can also open a prefilled support email asking for a code or reporting a payment
 * problem. onCreateView inflates the layout and wires the views before the listeners, because the
 * listeners use the fields that the view lookup fills. Applying a code hides the keyboard, shows a
 * loader overlay and enqueues an asynchronous Retrofit call, and both callbacks hide the loader
 * again. On success the returned expiry date is saved through the hosting EstimationActivity's
 * prefs, so this dialog must be hosted by that activity.
 */
package com.dalrora.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dalrora.R;
import com.dalrora.activity.EstimationActivity;
import com.dalrora.apiservice.FileUploadDownloadService;
import com.dalrora.responsemodel.APIError;
import com.dalrora.responsemodel.ErrorUtils;
import com.dalrora.responsemodel.PromoCodeResponse;
import com.dalrora.utils.Preferences;
import com.dalrora.utils.RetrofitClientInstance;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * HelpPromptFullScreenDialogFragment is used to show Dialog.
 */
public class HelpPromptFullScreenDialogFragment extends DialogFragment {

    /**
     * Widgets are looked up once in initViews and used by the click listeners, so they stay null
     * until onCreateView has run.
     */
    private ImageView btnBack;
    private EditText etPromoCode;
    private TextView btnGetPromoCode, btnPaymentDifficulty;
    private Button btnApplyPromotions;
    private RelativeLayout layoutLoader;

    /**
     * Root of the inflated layout. initViews searches it, so it must be assigned before init() is
     * called.
     */
    private View view;


    /**
     * Instantiates a new Help prompt full screen dialog fragment.
     */
    public HelpPromptFullScreenDialogFragment() {
    }


    /**
     * New instance help prompt full screen dialog fragment.
     *
     * @return the help prompt full screen dialog fragment
     */
    public static HelpPromptFullScreenDialogFragment newInstance() {

        // The arguments bundle is empty. onCreate reads it back but does nothing with it.
        Bundle args = new Bundle();
        HelpPromptFullScreenDialogFragment fragment = new HelpPromptFullScreenDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The window background comes from a color resource that the subscription prompt also
        // uses.
        dialog.getWindow().setBackgroundDrawableResource(com.dalrora.R.color.subscription_prompt_back);
        // requestFeature has to be called before the dialog's content is set, so it is done here
        // while the dialog is being created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
    }


    @Override
    public void onStart() {
        super.onStart();

        // Done in onStart, once the dialog window exists. MATCH_PARENT in both directions makes
        // the dialog fill the screen each time the fragment starts.
        int dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int dialogHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment attaches the returned view
        // itself.
        view = inflater.inflate(R.layout.fragment_help_prompt_full_screen_dialog, container, false);
        init();
        return view;
    }

    private void init() {
        // Views must be looked up before the listeners that use them are attached.
        initViews();
        initListeners();
    }

    private void initViews() {
        btnBack = (ImageView) view.findViewById(R.id.btnBack);
        etPromoCode = (EditText) view.findViewById(R.id.etPromoCode);
        btnGetPromoCode = (TextView) view.findViewById(R.id.btnGetPromoCode);
        btnPaymentDifficulty = (TextView) view.findViewById(R.id.btnPaymentDifficulty);
        btnApplyPromotions = (Button) view.findViewById(R.id.btnApplyPromotions);
        layoutLoader = (RelativeLayout) view.findViewById(R.id.layoutLoader);

        txtGetPromoCodeString = new SpannableString(getString(R.string.get_promo_code));
        // The span runs from 0 to the full length, so the whole label is underlined to read like a
        // link.
        txtGetPromoCodeString.setSpan(new UnderlineSpan(), 0, txtGetPromoCodeString.length(), 0);
        btnGetPromoCode.setText(txtGetPromoCodeString);

        txtPaymentDifficultyString = new SpannableString(getString(R.string.payment_difficulty));
        txtPaymentDifficultyString.setSpan(new UnderlineSpan(), 0, txtPaymentDifficultyString.length(), 0);
        btnPaymentDifficulty.setText(txtPaymentDifficultyString);
    }

    /**
     * Underlined labels built in initViews and only read there.
     */
    SpannableString txtGetPromoCodeString;
    SpannableString txtPaymentDifficultyString;

    private void initListeners() {
        btnBack.setOnClickListener(view -> {
            getDialog().dismiss();
        });

        btnApplyPromotions.setOnClickListener(view -> {
            // Only an empty string is rejected. Whitespace-only input passes and is sent to the
            // server unchanged.
            if (etPromoCode.getText().toString().isEmpty()) {
                etPromoCode.setError("Please enter promo code.");
            } else {
                // The keyboard is hidden using the edit text's window token. The loader then stays
                // visible until one of the Retrofit callbacks hides it.
                InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etPromoCode.getWindowToken(), 0);
                layoutLoader.setVisibility(View.VISIBLE);
                applyPromoCode(etPromoCode.getText().toString());
            }
        });

        btnGetPromoCode.setOnClickListener(view -> {
            // ACTION_SEND with text/plain, plus recipient, subject and body extras, opens a
            // prefilled message to support.
            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");

            // When isAppAvailable reports the mail package installed, the intent is pinned to that
            // package. Otherwise the system picks among the apps that handle sending.
            if (EstimationActivity.isAppAvailable(requireActivity(), "com.google.android.gm")) {
                emailIntent.setPackage("com.google.android.gm");
            }
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@company.example"});

            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Business Estimation App: Promo Code Request");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Dear Sir,\n\n We need promo code so please assist us. How we can get promo code.");

            // startActivity throws ActivityNotFoundException when no installed app can handle the
            // intent.
            startActivity(emailIntent);
        });

        btnPaymentDifficulty.setOnClickListener(view -> {
            // Same email flow as the promo-code request, differing only in subject and body text.
            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");

            if (EstimationActivity.isAppAvailable(requireActivity(), "com.google.android.gm")) {
                emailIntent.setPackage("com.google.android.gm");
            }
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@company.example"});

            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Business Estimation App: Payment difficulty");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Dear Sir,\n\n We are facing payment difficulty in estimation app while subscribing a subscription. Please help.");

            startActivity(emailIntent);
        });
    }

    /**
     * enqueue returns at once, and Retrofit on Android delivers the callbacks later on the main
     * thread, which is why they can touch views directly.
     */
    private void applyPromoCode(String promoCode) {
        /*Create handle for the RetrofitInstance interface*/
        FileUploadDownloadService service = RetrofitClientInstance.getRetrofitInstance().create(FileUploadDownloadService.class);
        Call<PromoCodeResponse> call = service.applyPromoCode(promoCode);
        call.enqueue(new Callback<PromoCodeResponse>() {
            @Override
            public void onResponse(Call<PromoCodeResponse> call, Response<PromoCodeResponse> response) {
                // The loader is hidden before branching, so it clears for both successful and
                // error responses.
                layoutLoader.setVisibility(View.GONE);
                // isSuccessful means an HTTP 2xx status. Other statuses take the else branch,
                // while network failures go to onFailure instead.
                if (response.isSuccessful()) {
                    PromoCodeResponse promoCodeResponse = response.body();
                    // The expiry date from the body is stored under ESTIMATION_SUBSCRIPTION_DATE
                    // in the host activity's prefs, and the host's checkForPayuMoneySubscription
                    // runs after the toast. Both casts require the host to be EstimationActivity.
                    String expiryDate = promoCodeResponse.getExpiry_date();
                    ((EstimationActivity) getActivity()).prefs.putString(Preferences.PrefKey.ESTIMATION_SUBSCRIPTION_DATE, expiryDate);
                    Toast.makeText(getActivity(), "Promo code applied successfully. Enjoy unlimited estimations.", Toast.LENGTH_LONG).show();

                    ((EstimationActivity) getActivity()).checkForPayuMoneySubscription();
                } else {
                    // ErrorUtils turns the error body into an APIError, and its errors() text is
                    // logged twice and shown in a short toast.
                    APIError apiError = ErrorUtils.parseError(response);
                    Log.d("EstimationActivity", apiError.errors());
                    Log.d("EstimationActivity", "Error while applying promo code. Reason:" + apiError.errors());
                    Toast.makeText(getActivity(), "Error while applying promo code. Reason:" + apiError.errors(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<PromoCodeResponse> call, Throwable t) {
                // Called when no HTTP response arrives, for example on a network or conversion
                // failure. The loader is hidden and the throwable's message is shown.
                layoutLoader.setVisibility(View.GONE);
                Toast.makeText(requireActivity(), "Promo code doe not work. Reason:" + t.getMessage(), Toast.LENGTH_LONG).show();
            }

        });
    }

}
