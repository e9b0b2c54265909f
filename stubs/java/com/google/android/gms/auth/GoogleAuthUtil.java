// Stand-in for Google Play services (not served here): auth.GoogleAuthUtil. Gives the token of the
// stand-in account of stubs/data/google.json, and refuses any other account.
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.common.api.StandInAccount;

import org.json.JSONObject;

import java.io.IOException;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        JSONObject account = StandInAccount.get();
        if (accountName == null || !accountName.equals(account.optString("account"))) {
            throw new GoogleAuthException("Unknown account: " + accountName);
        }
        return account.optString("token");
    }
}
