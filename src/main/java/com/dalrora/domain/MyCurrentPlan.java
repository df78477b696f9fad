/*
 * Gson-mapped data holder for a purchase record, with one field per JSON key. @SerializedName ties
 * each field to its key. @Expose keeps a field included when Gson is built with
 * excludeFieldsWithoutExposeAnnotation; without that setting Gson maps the fields anyway.
 */
package com.dalrora.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MyCurrentPlan {

    /**
     * Boxed types let a key that is missing from the JSON stay null instead of becoming false or
     * 0, so callers must check for null before unboxing.
     */
    @SerializedName("acknowledged")
    @Expose
    private Boolean acknowledged;
    @SerializedName("autoRenewing")
    @Expose
    private Boolean autoRenewing;
    @SerializedName("orderId")
    @Expose
    private String orderId;
    @SerializedName("packageName")
    @Expose
    private String packageName;
    @SerializedName("productId")
    @Expose
    private String productId;
    /**
     * Kept as the raw integer from the JSON; no mapping to states happens here.
     */
    @SerializedName("purchaseState")
    @Expose
    private Integer purchaseState;
    /**
     * A Long holds values beyond the int range.
     */
    @SerializedName("purchaseTime")
    @Expose
    private Long purchaseTime;
    @SerializedName("purchaseToken")
    @Expose
    private String purchaseToken;
    @SerializedName("quantity")
    @Expose
    private Integer quantity;

    public Boolean getAcknowledged() {
        return acknowledged;
    }

    public void setAcknowledged(Boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    public Boolean getAutoRenewing() {
        return autoRenewing;
    }

    public void setAutoRenewing(Boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public Integer getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(Integer purchaseState) {
        this.purchaseState = purchaseState;
    }

    public Long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(Long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

}
