/*
 * Extends the shared result with a list of bound accounts. Accounts can be added one at a time or
 * in bulk, and null or empty input is skipped. toString prints the list before the parent's own
 * text.
 */
package com.nornevel.sdk.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * com.nornevel.sdk.model - sdkcore
 * <p>
 * 获取绑定帐号的结果信息
 */

public class GhwAccountResult extends GhwResult {

    /**
     * Starts as an empty list, so a result that never receives an account reports an empty list
     * rather than null.
     */
    private List<GhwAccount> boundAccounts = new ArrayList<>();

    public GhwAccountResult() {
    }

    public GhwAccountResult(int resultCode, String message) {
        super(resultCode, message);
    }

    public void add(GhwAccount accountInfo) {
        if (accountInfo != null) {
            boundAccounts.add(accountInfo);
        }
    }

    public void addAll(Collection<GhwAccount> accountInfos) {
        if (accountInfos != null && !accountInfos.isEmpty()) {
            boundAccounts.addAll(accountInfos);
        }
    }

    /**
     * Returns the live list, so changes made by the caller show up in this result.
     */
    public List<GhwAccount> getBoundAccounts() {
        return boundAccounts;
    }

    public void setBoundAccounts(List<GhwAccount> boundAccounts) {
        this.boundAccounts = boundAccounts;
    }

    @Override
    public String toString() {
        return "GhwAccountResult{" +
                "boundAccounts=" + boundAccounts +
                "} " + super.toString();
    }
}
