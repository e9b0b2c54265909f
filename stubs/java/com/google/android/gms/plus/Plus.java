// Stand-in for Google Play services (not served here): plus.Plus, with its AccountApi and
// PeopleApi over the stand-in account of stubs/data/google.json.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.StandInAccount;
import com.google.android.gms.plus.model.people.Person;

import org.json.JSONObject;

/**
 * The current person is read from google.json on each call and has only an id and a display name,
 * unlike the SDK's far richer Person.
 */
public final class Plus {

    public static final Api API = new Api();
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");
    public static final AccountApi AccountApi = new AccountApi();
    public static final PeopleApi PeopleApi = new PeopleApi();

    private Plus() {
    }

    public static final class AccountApi {
        public String getAccountName(GoogleApiClient client) {
            return client.getAccountName();
        }

        public void clearDefaultAccount(GoogleApiClient client) {
            client.clearDefaultAccount();
        }
    }

    public static final class PeopleApi {
        public Person getCurrentPerson(GoogleApiClient client) {
            if (!client.isConnected()) {
                return null;
            }
            JSONObject account = StandInAccount.get();
            return new Person(account.optString("id"), account.optString("name"));
        }
    }
}
