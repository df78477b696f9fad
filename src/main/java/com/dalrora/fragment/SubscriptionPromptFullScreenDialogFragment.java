/*
 * Shows a full-screen subscription dialog that offers three fixed plans in a horizontal list and
 * starts a Razorpay Checkout for the chosen plan. init casts the host to EstimationActivity,
 * preloads Checkout, builds the plan list and then wires the views and listeners. Picking a plan
 * through the adapter callback makes it the only selected plan, keeps its price digits as the
 * payment amount, passes its duration to the activity and relabels the pay button. The pay button
 * opens Checkout with that amount scaled by 100, and the help button opens the promo-code dialog.
 */
package com.dalrora.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.razorpay.Checkout;
import com.dalrora.R;
import com.dalrora.activity.EstimationActivity;
import com.dalrora.application.EstimationApplication;
import com.dalrora.behaviour.PlanListAdapter;
import com.dalrora.domain.PlanModel;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * SubscriptionPromptFullScreenDialogFragment is used to show Dialog.
 */
public class SubscriptionPromptFullScreenDialogFragment extends DialogFragment implements PlanListAdapter.ItemListener {
    private ImageView btnBack;
    private TextView lblTitle;
    private RecyclerView rvPlanList;
    private Button btnGetPlan, btnHelp;

    /**
     * The adapter holds this same list, so planClicked changes selection flags in place and then
     * notifies the adapter.
     */
    private ArrayList<PlanModel> arrayListPlans = new ArrayList<>();
    private PlanListAdapter adapter;
    private View view;
    /**
     * Set in init. startPayment and planClicked both use it, so they depend on init having run
     * first.
     */
    private EstimationActivity mActivity = null;

    /**
     * Instantiates a new Subscription prompt full screen dialog fragment.
     */
    public SubscriptionPromptFullScreenDialogFragment() {
    }


    /**
     * New instance subscription prompt full screen dialog fragment.
     *
     * @return the subscription prompt full screen dialog fragment
     */
    public static SubscriptionPromptFullScreenDialogFragment newInstance() {

        // The arguments bundle is empty, and onCreate reads it without using it.
        Bundle args = new Bundle();
        SubscriptionPromptFullScreenDialogFragment fragment = new SubscriptionPromptFullScreenDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setBackgroundDrawableResource(com.dalrora.R.color.subscription_prompt_back);
        // requestFeature must precede setting the content, so it is called while the dialog is
        // being created.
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
        // Applied in onStart, once the dialog window exists, so the dialog covers the full screen.
        int dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int dialogHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_subscription_prompt_full_screen_dialog, container, false);
        init();
        return view;
    }

    private void init() {
        // requireActivity throws if the fragment is detached, and the cast throws
        // ClassCastException under any other host activity.
        mActivity = (EstimationActivity) requireActivity();
        // Checkout is preloaded with the host activity before any payment is started.
        Checkout.preload(mActivity);

        // Initialize plan list data
        PlanModel planModel = new PlanModel();
        // Each price string carries a currency sign that planClicked strips off, and the duration
        // string is what gets passed to the activity.
        planModel.setPlanName("1 Month");
        planModel.setPlanPrice("₹100");
        planModel.setPlanDuration("month");
        planModel.setPlanTitle("per 1 month");
        arrayListPlans.add(planModel);

        PlanModel planModel1 = new PlanModel();
        planModel1.setPlanName("6 Month");
        planModel1.setPlanPrice("₹550");
        planModel1.setPlanDuration("six_month");
        planModel1.setPlanTitle("per 6 months");
        arrayListPlans.add(planModel1);

        PlanModel planModel2 = new PlanModel();
        planModel2.setPlanName("1 Year");
        planModel2.setPlanPrice("₹1100");
        planModel2.setPlanDuration("year");
        planModel2.setPlanTitle("per 1 year");
        arrayListPlans.add(planModel2);

        // Logs the size of the application-wide gArrayListPlans, not the size of the list built
        // above.
        Log.d("Plan list : ", "" + EstimationApplication.gArrayListPlans.size());

        initViews();
        initListeners();
    }


    private void initViews() {
        lblTitle = (TextView) view.findViewById(R.id.lblTitle);
        btnBack = (ImageView) view.findViewById(R.id.btnBack);
        rvPlanList = (RecyclerView) view.findViewById(R.id.rvPlanList);
        btnGetPlan = (Button) view.findViewById(R.id.btnGetPlan);
        btnHelp = (Button) view.findViewById(R.id.btnHelp);

        // The title is chosen from the activity's flags: not subscribed, subscribed without
        // auto-renew, or subscribed with auto-renew.
        if (!mActivity.mSubscribedToInfiniteEstimations) {
            lblTitle.setText(R.string.subscription_period_prompt);
        } else if (!mActivity.mAutoRenewEnabled) {
            lblTitle.setText(R.string.subscription_resignup_prompt);
        } else {
            lblTitle.setText(R.string.subscription_update_prompt);
        }
        lblTitle.setText("Subscribe");

        initializeRecyclerView();
    }

    private void initListeners() {
        btnBack.setOnClickListener(view -> {
            getDialog().dismiss();
        });

        btnHelp.setOnClickListener(view -> {
            showHelpPrompt();
        });

        btnGetPlan.setOnClickListener(view -> {
            startPayment();
        });
    }


    /**
     * rpAmount holds the selected price's digits as a string. It starts at "0" and only
     * planClicked changes it.
     */
    private String rpAmount = "0", rpKey = "YOUR_RAZORPAY_KEY_ID";

    private void startPayment() {
        // A new Checkout is created on each tap, and its key is set before open.
        final Checkout checkout = new Checkout();
        checkout.setKeyID(rpKey);
        try {
            JSONObject options = new JSONObject();
            options.put("name", "Estimations");
            options.put("description", "Subscription Payment");
            options.put("send_sms_hash", true);
            options.put("allow_rotation", true);
            options.put("image", "https://company.example/images/estimation.png");
            options.put("currency", "INR");
            // For example, "₹550" leaves rpAmount as "550", which becomes 55000.0, the INR amount
            // in its smallest unit.
            double total = Double.parseDouble(rpAmount);
            total = total * 100;
            options.put("amount", total);
            options.put("theme.color", "#6D4C41");
            checkout.open(mActivity, options);
        } catch (Exception e) {
            // Any exception from building the options, parsing the amount or opening Checkout is
            // logged and reported with a short toast.
            Log.e("Razorpay", "Error in starting Razorpay Checkout", e);
            Toast.makeText(mActivity, "Something went wrong!, Please try again later", Toast.LENGTH_SHORT).show();
        }
    }

    private void initializeRecyclerView() {
        // The layout is horizontal and not reversed, so the plans scroll side by side.
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false);
        rvPlanList.setLayoutManager(layoutManager);

        adapter = new PlanListAdapter(requireActivity(), arrayListPlans);
        rvPlanList.setAdapter(adapter);
        // Once the listener is set, taps on plan rows call back into planClicked.
        adapter.setListener(this);
    }

    @Override
    public void planClicked(PlanModel planModel, int position) {

        // Clearing every flag before setting the clicked one keeps exactly one plan selected.
        // notifyDataSetChanged then redraws all rows, since two of them may have changed.
        for (PlanModel planModel1 : arrayListPlans) {
            planModel1.setPlanSelected(false);
        }

        planModel.setPlanSelected(true);
        adapter.notifyDataSetChanged();

        // Keeps only ASCII digits, so "₹1100" becomes "1100". Any comma or decimal point would be
        // dropped as well.
        rpAmount = planModel.getPlanPrice().replaceAll("[^0-9]", "");
        // Writes the duration, such as "six_month", to the activity's planDuration field.
        mActivity.planDuration = planModel.getPlanDuration();
        // For example, the label becomes "Pay ₹100 per 1 month".
        btnGetPlan.setText("Pay" + " " + planModel.getPlanPrice() + " " + planModel.getPlanTitle());
    }


    private void showHelpPrompt() {
        // Shows the help dialog through getFragmentManager with the class name as its tag, and
        // this dialog stays open beneath it.
        HelpPromptFullScreenDialogFragment.newInstance()
                .show(getFragmentManager(), "HelpPromptFullScreenDialogFragment");
    }

}
