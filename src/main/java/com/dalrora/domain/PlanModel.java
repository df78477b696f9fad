/*
 * Mutable holder for one plan's display text (price, name, duration and title as strings) plus a
 * selection flag. It mirrors CurrentPlanModel, except that it carries a title instead of a
 * current-plan string.
 */
package com.dalrora.domain;

public class PlanModel {
    String planPrice;
    String planName;
    String planDuration;
    String planTitle;
    /**
     * New instances start unselected.
     */
    boolean isPlanSelected = false;

    public String getPlanDuration() {
        return planDuration;
    }

    public String getPlanName() {
        return planName;
    }

    public String getPlanPrice() {
        return planPrice;
    }

    public String getPlanTitle() {
        return planTitle;
    }

    public boolean isPlanSelected() {
        return isPlanSelected;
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

    public void setPlanTitle(String planTitle) {
        this.planTitle = planTitle;
    }
}
