/*
 * Holds a login outcome: this SDK's user id and token, the identity provider's user id and token,
 * and the account type used, on top of GhwResult's common fields. Google login fills the platform
 * fields and the account type on success and when attaching them to an error result.
 */
package com.nornevel.sdk.login;

import com.nornevel.sdk.model.GhwResult;
import com.nornevel.sdk.util.LogUtil;

public class GhwLoginResult extends GhwResult {
    private String userId;
    private String token;
    private String platformUserId;
    private String platformToken;
    private GhwLogin.AccountType accountType;

    public GhwLoginResult() {
    }

    public GhwLoginResult(String userId, String token, String platformUserId, String platformToken, GhwLogin.AccountType accountType) {
        this.userId = userId;
        this.token = token;
        this.platformUserId = platformUserId;
        this.platformToken = platformToken;
        this.accountType = accountType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPlatformUserId() {
        return platformUserId;
    }

    public void setPlatformUserId(String platformUserId) {
        this.platformUserId = platformUserId;
    }

    public String getPlatformToken() {
        return platformToken;
    }

    public void setPlatformToken(String platformToken) {
        this.platformToken = platformToken;
    }

    public GhwLogin.AccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(GhwLogin.AccountType accountType) {
        this.accountType = accountType;
    }

    /**
     * Parses an enum constant name such as GOOGLE; a null or unknown name is only logged and
     * leaves the previous account type in place.
     */
    public void setAccountType(String accountType) {
        try {
            this.accountType = GhwLogin.AccountType.valueOf(accountType);
        } catch (Exception e) {
            LogUtil.e("GHWSDK_3.3.0.3", "Unknown login type!");
        }
    }

    /**
     * Lists the login fields first and then appends the parent's string form.
     */
    @Override
    public String toString() {
        return "GhwLoginResult{" +
                "userId='" + userId + '\'' +
                ", token='" + token + '\'' +
                ", platformUserId='" + platformUserId + '\'' +
                ", platformToken='" + platformToken + '\'' +
                ", accountType=" + accountType +
                "} " + super.toString();
    }
}
