/*
 * Holds the outcome of a bind or login choice: the account type, the login access token and the
 * platform user id, on top of the fields GhwResult provides, with plain getters and setters and a
 * toString that appends the parent's text.
 */
package com.nornevel.sdk.login;

import com.nornevel.sdk.model.GhwResult;

/**
 * 绑定/登录账号操作的返回结果
 *
 */
public class GhwBindingResult extends GhwResult {
    private GhwLogin.AccountType accountType;
    // login access_token
    private String accessToken;
    private String platformUserId;

    public GhwLogin.AccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(GhwLogin.AccountType accountType) {
        this.accountType = accountType;
    }

    /**
     * Matches the exact, case-sensitive constant name, so "facebook" does not match FACEBOOK; a
     * null name makes valueOf throw NullPointerException, which this catch does not handle.
     */
    public void setLoginType(String logintType) {
        try {
            this.accountType = GhwLogin.AccountType.valueOf(logintType);
        } catch (IllegalArgumentException e) {
            // unknown type names leave the account type unchanged
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getPlatformUserId() {
        return platformUserId;
    }

    public void setPlatformUserId(String platformUserId) {
        this.platformUserId = platformUserId;
    }

    @Override
    public String toString() {
        return "GhwBindingResult{" +
                "accountType=" + accountType +
                ", accessToken='" + accessToken + '\'' +
                ", platformUserId='" + platformUserId + '\'' +
                "} " + super.toString();
    }
}
