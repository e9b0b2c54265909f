/*
 * Purchase callback that fixes the result type to GhwPurchaseResult and supplies an empty
 * onCanceled, so subclasses need only handle start, progress and result. PROGRESS_* values mark
 * purchase stages, and CODE_* values 3 to 7 extend the inherited codes -1, 1 and 2.
 */
package com.nornevel.sdk.billing;

public abstract class GhwBuyProductListener implements GhwProductListener<GhwPurchaseResult> {

    public static final int PROGRESS_CREATE_ORDER = 1;
    public static final int PROGRESS_PURCHASE = 2;
    public static final int PROGRESS_PURCHASE_RESULT = 3;
    public static final int PROGRESS_REPORT_PURCHASE = 4;
    /**
     * 用户取消支付界面时回调
     */
    public static final int PROGRESS_USER_CANCELED = 5;

    public static final int CODE_PURCHASE_CANCELED = 3;

    public static final int CODE_PURCHASE_SUCCESS_WITHOUT_REPORT = 4;

    public static final int CODE_PURCHASE_UNCONSUMED = 5;

    public static final int CODE_PURCHASE_CREATE_ODER_FAILED = 6;

    public static final int CODE_PURCHASE_ORDER_CHECKING_FAILED = 7;

    @Override
    public void onCanceled() {
        // default implementation does nothing
    }

}
