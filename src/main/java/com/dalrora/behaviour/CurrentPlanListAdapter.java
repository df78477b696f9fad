/*
 * Binds a list of PlanModel entries to plan cards in a RecyclerView, each card with an upgrade
 * button. The adapter keeps the caller's list and fills each card in onBindViewHolder. Upgrade
 * taps go, with the plan and its position, to the ItemListener set through setListener.
 */
package com.dalrora.behaviour;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrora.R;
import com.dalrora.domain.PlanModel;

import java.util.ArrayList;

public class CurrentPlanListAdapter extends RecyclerView.Adapter<CurrentPlanListAdapter.ViewHolder> {

    private ArrayList<PlanModel> arrayList = new ArrayList<>();
    public Context mContext;
    private ItemListener myListener;

    /**
     * With a null context the constructor returns early, leaving the empty default list and a null
     * mContext, so the adapter shows no rows.
     */
    public CurrentPlanListAdapter(Context context, ArrayList<PlanModel> arrayList) {
        if (context == null) {
            return;
        }
        mContext = context;
        this.arrayList = arrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.cell_current_plan_list, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        PlanModel planModel = arrayList.get(position);


        holder.lblPlanAmountOther.setText(planModel.getPlanPrice());
        // The duration is always shown as "1", with the plan name as its unit label.
        holder.lblPlanDurationOther.setText("1");
        holder.lblPlanDurationUnitOther.setText(planModel.getPlanName());

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView lblPlanDurationOther;
        private TextView lblPlanDurationUnitOther;
        private TextView lblPlanAmountOther;
        private LinearLayout btnUpgradePlan;

        public ViewHolder(View itemView) {
            super(itemView);

            lblPlanDurationOther = itemView.findViewById(R.id.lblPlanDurationOther);
            lblPlanDurationUnitOther = itemView.findViewById(R.id.lblPlanDurationUnitOther);
            lblPlanAmountOther = itemView.findViewById(R.id.lblPlanAmountOther);
            btnUpgradePlan = itemView.findViewById(R.id.btnUpgradePlan);
            // setListener must be called before any tap, since the listener is used directly; the
            // position is read at tap time, so it follows later list changes.
            btnUpgradePlan.setOnClickListener(view -> {
                myListener.planUpgradeClicked(arrayList.get(getAdapterPosition()), getAdapterPosition());
            });
        }

    }

    public void setListener(ItemListener listener) {
        this.myListener = listener;
    }

    public interface ItemListener {
        void planUpgradeClicked(PlanModel planModel, int position);
    }

}
