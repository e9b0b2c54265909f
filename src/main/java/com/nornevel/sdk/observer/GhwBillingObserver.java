package com.nornevel.sdk.observer;

import com.nornevel.sdk.billing.GhwPurchaseResult;

/**
 * Told of every purchase that finishes, whoever started it.
 */
public abstract class GhwBillingObserver {
    public abstract void onBillingFinished(int code, int progress, String msg, GhwPurchaseResult result);
}
