/*
 * Shows selectable subscription plans in a RecyclerView and reports taps to an ItemListener.
 * onBindViewHolder highlights each plan whose isPlanSelected flag is set. The adapter never
 * changes that flag itself, so the highlight moves only when the caller updates the models and
 * refreshes the list. Each view holder also preselects the first plan by calling the listener
 * shortly after it is built.
 */
package com.dalrora.behaviour;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrora.R;
import com.dalrora.domain.PlanModel;

import java.util.ArrayList;

public class PlanListAdapter extends RecyclerView.Adapter<PlanListAdapter.ViewHolder> {

    private ArrayList<PlanModel> arrayList = new ArrayList<>();
    public Context mContext;
    private ItemListener myListener;

    public PlanListAdapter(Context context, ArrayList<PlanModel> arrayList) {
        if (context == null) {
            return;
        }
        mContext = context;
        this.arrayList = arrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.cell_plan_list, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        PlanModel planModel = arrayList.get(position);


        holder.lblPlanAmount.setText(planModel.getPlanPrice());
        holder.lblPlanDuration.setText(planModel.getPlanTitle());

        // The background is cleared for unselected rows because a recycled view would otherwise
        // keep an earlier highlight.
        if (planModel.isPlanSelected()) {
            holder.layoutMain.setBackground(mContext.getDrawable(R.drawable.bg_plan_selected));
        } else {
            holder.layoutMain.setBackground(null);
        }

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView lblPlanDurationUnit;
        private TextView lblPlanAmount;
        private TextView lblPlanDuration;
        private TextView lblSave;
        private LinearLayout layoutMain;

        public ViewHolder(View itemView) {
            super(itemView);
            layoutMain = itemView.findViewById(R.id.layoutMain);
            lblSave = itemView.findViewById(R.id.lblSave);
            lblPlanDuration = itemView.findViewById(R.id.lblPlanDuration);
            lblPlanAmount = itemView.findViewById(R.id.lblPlanAmount);

            // preselect the first plan shortly after the view is created
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Runs 100 ms after each holder is built, so with three holders the listener
                    // receives the first plan three times, each paired with that holder's own
                    // position rather than 0. setListener must be called before then.
                    myListener.planClicked(arrayList.get(0), getAdapterPosition());
                }
            }, 100);

            // The tapped plan and position are read when the tap happens, so they match the row's
            // current binding.
            layoutMain.setOnClickListener(view -> {
                myListener.planClicked(arrayList.get(getAdapterPosition()), getAdapterPosition());
            });
        }

    }

    public void setListener(ItemListener listener) {
        this.myListener = listener;
    }

    public interface ItemListener {
        void planClicked(PlanModel planModel, int position);
    }

}
