/*
 * Carries a promo code's expiry date as a plain string, with a getter and a setter.
 */
package com.dalrora.responsemodel;

public class PromoCodeResponse {

    private String expiry_date;

    public String getExpiry_date() {
        return expiry_date;
    }

    public void setExpiry_date(String expiry_date) {
        this.expiry_date = expiry_date;
    }
}
