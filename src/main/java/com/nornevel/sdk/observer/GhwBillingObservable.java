/*
 * Holds billing observers and calls each of them with the same four arguments whenever a purchase
 * finishes.
 */
package com.nornevel.sdk.observer;

import android.database.Observable;

import com.nornevel.sdk.billing.GhwPurchaseResult;

/**
 * The registered GhwBillingObservers, each told when a purchase finishes.
 */
public class GhwBillingObservable extends Observable<GhwBillingObserver> {

    public void notifyBillingFinished(int code, int progress, String msg, GhwPurchaseResult result) {
        // Holding the list's lock keeps registrations and removals out while the loop runs.
        // Walking from the end calls the most recently added observer first.
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onBillingFinished(code, progress, msg, result);
            }
        }
    }
}
