/*
 * Mutable holder for a plan's price, name, duration and a current-plan string, all kept as text,
 * plus a selection flag. Nothing here computes or checks these values, and callers fill them
 * through the setters.
 */
package com.dalrora.domain;

public class CurrentPlanModel {
    String planPrice;
    String planName;
    String planDuration;
    String currentPlan;
    /**
     * Starts false, so a new instance reads as unselected until setPlanSelected(true) is called.
     */
    boolean isPlanSelected = false;

    public String getCurrentPlan() {
        return currentPlan;
    }

    public String getPlanDuration() {
        return planDuration;
    }

    public String getPlanName() {
        return planName;
    }

    public String getPlanPrice() {
        return planPrice;
    }

    public boolean isPlanSelected() {
        return isPlanSelected;
    }

    public void setCurrentPlan(String currentPlan) {
        this.currentPlan = currentPlan;
    }

    public void setPlanDuration(String planDuration) {
        this.planDuration = planDuration;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public void setPlanPrice(String planPrice) {
        this.planPrice = planPrice;
    }

    public void setPlanSelected(boolean planSelected) {
        isPlanSelected = planSelected;
    }
}
