/*
 * Contract for sending one estimation out of the app through an Android Context.
 */
package com.dalrora.behaviour;

import android.content.Context;

import com.dalrora.domain.Estimation;

public interface ShareEstimation {
    public void share(Context ctx, Context originalContext, Estimation estimation);
}
