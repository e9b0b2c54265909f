/*
 * Holds a user's id on one platform together with that platform's account type. Both fields stay
 * null until set.
 */
package com.nornevel.sdk.model;

import com.nornevel.sdk.login.GhwLogin;

/**
 * com.nornevel.sdk.model - sdkcore
 * <p>
 * 在每个平台上的用户信息对象
 */

public class GhwAccount {

    private String platformUserId;
    private GhwLogin.AccountType platformType;

    public String getPlatformUserId() {
        return platformUserId;
    }

    public void setPlatformUserId(String platformUserId) {
        this.platformUserId = platformUserId;
    }

    public GhwLogin.AccountType getPlatformType() {
        return platformType;
    }

    public void setPlatformType(GhwLogin.AccountType platformType) {
        this.platformType = platformType;
    }

    @Override
    public String toString() {
        // String concatenation prints a null field as the word null rather than throwing.
        return "GhwAccount{" +
                "platformUserId='" + platformUserId + '\'' +
                ", platformType=" + platformType +
                '}';
    }
}
