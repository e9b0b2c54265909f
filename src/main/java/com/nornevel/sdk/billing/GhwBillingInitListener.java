/*
 * Callback for billing initialization: one method receives the init result, another reports a lost
 * service connection, and the constants name integer result codes.
 */
package com.nornevel.sdk.billing;

import com.nornevel.sdk.model.GhwResult;

public interface GhwBillingInitListener {
    int BILLING_RESULT_OK = 0;//Success
    int BILLING_RESULT_USER_CANCELED = 1; //User pressed back or canceled a dialog.
    int BILLING_RESULT_BILLING_UNAVAILABLE = 3;
    int BILLING_RESULT_ITEM_UNAVAILABLE = 4;
    int BILLING_RESULT_DEVELOPER_ERROR = 5;
    int BILLING_RESULT_ERROR = 6;

    void onBillingInitFinished(GhwResult result);

    void onServiceDisconnected();
}
