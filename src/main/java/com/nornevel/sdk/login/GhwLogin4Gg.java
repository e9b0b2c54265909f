/*
 * Runs a Google sign-in through Play services. login builds or reuses one GoogleApiClient and
 * calls loginByGetAccountName, which connects if needed; onConnected calls it again to read the
 * account name and start RetrieveLoginResultTask, which fetches an OAuth token off the main
 * thread. Connection failures launch a resolution activity or an error dialog, whose results come
 * back through onActivityResult to handlers registered per request code, which retry or report
 * cancel. After the token task the client is signed out, and either the Google identity is
 * returned or LoginTask exchanges it for an SDK account. The singleton shares the current
 * activity, callback and resolving flag across all of these steps.
 */
package com.nornevel.sdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;

import com.nornevel.sdk.GhwConfig;
import com.nornevel.sdk.model.GhwCallback;
import com.nornevel.sdk.model.GhwCallbackManager;
import com.nornevel.sdk.model.GhwCallbackManagerImpl;
import com.nornevel.sdk.util.LogUtil;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

/**
 * Registers itself as both connection listener and failure listener of the client it builds, so
 * every connection outcome flows back into this one instance.
 */
public class GhwLogin4Gg extends GhwLogin implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Both request codes come from the callback manager's offset table, so the result dispatch can
     * tell an account-pick result from a generic error resolution; both are passed to
     * startResolutionForResult.
     */
    private final static int REQUEST_CODE_PICK_ACCOUNT =
            GhwCallbackManagerImpl.RequestCodeOffset.GoogleLoginPickAccount.toRequestCode();
    private final static int REQUEST_RESOLVE_ERROR =
            GhwCallbackManagerImpl.RequestCodeOffset.GoogleLoginError.toRequestCode();

    private static GhwLogin4Gg mInstance = null;

    /**
     * Lazily creates the single instance, with the null check and construction done under the
     * class lock so two threads cannot both construct it.
     */
    public static GhwLogin4Gg getInstance() {
        synchronized (GhwLogin4Gg.class) {
            if (mInstance == null)
                mInstance = new GhwLogin4Gg();
        }
        return mInstance;
    }

    /**
     * Built by the first login and kept for later logins; logout and the token task only
     * disconnect it, so the same client and scopes are reused.
     */
    public GoogleApiClient mGoogleApiClient;
    /**
     * Replaced on every login and set to null by logout; every delivery checks for null, so
     * results that arrive after logout reach no one.
     */
    private GhwCallback<GhwLoginResult> mCallback = null;
    /**
     * Activity used to launch resolution intents and error dialogs; it is set only by login, so a
     * connection failure reported before the first login has no activity to use.
     */
    private Activity mActivity = null;
    /**
     * True while a resolution activity or error dialog is on screen, so further connection
     * failures are ignored instead of opening a second one; the result handlers and the dialog
     * listeners reset it.
     */
    private boolean mResolvingError = false;
    /**
     * Created through the factory because registerCallbackImpl needs the concrete implementation
     * to register handlers.
     */
    private final GhwCallbackManager mCallbackManager;

    private GhwLogin4Gg() {
        super();
        mCallbackManager = GhwCallbackManager.Factory.create();
        // Account-pick result: RESULT_OK retries the login, which either connects with the chosen
        // account or goes on to fetch the token; cancel signs out and reports onCancel; any other
        // code reports error 400.
        registerCallbackImpl(
                mCallbackManager,
                REQUEST_CODE_PICK_ACCOUNT,
                new GhwCallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        // Cleared first, in every branch, so that a later connection failure can
                        // start a new resolution.
                        mResolvingError = false;
                        switch (resultCode) {
                            case Activity.RESULT_OK:
                                loginByGetAccountName();
                                break;
                            case Activity.RESULT_CANCELED:
                                // Sign out and disconnect if still connected
                                if (mGoogleApiClient != null &&
                                        mGoogleApiClient.isConnected()) {
                                    Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                                    mGoogleApiClient.disconnect();
                                }
                                if (mCallback != null)
                                    mCallback.onCancel();
                                break;
                            default:
                                if (mCallback != null)
                                    mCallback.onError(400,
                                            "GoogleLogin failed with unknown error", null, null);
                                break;
                        }
                        return false;
                    }
                });
        // Generic resolution result, handled the same way as the account pick: OK retries, cancel
        // signs out and reports onCancel, and anything else reports 400.
        registerCallbackImpl(
                mCallbackManager,
                REQUEST_RESOLVE_ERROR,
                new GhwCallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        mResolvingError = false;
                        switch (resultCode) {
                            case Activity.RESULT_OK:
                                loginByGetAccountName();
                                break;
                            case Activity.RESULT_CANCELED:
                                // Sign out and disconnect if still connected
                                if (mGoogleApiClient != null &&
                                        mGoogleApiClient.isConnected()) {
                                    Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                                    mGoogleApiClient.disconnect();
                                }
                                if (mCallback != null)
                                    mCallback.onCancel();
                                break;
                            default:
                                if (mCallback != null)
                                    mCallback.onError(400,
                                            "GoogleLogin failed with unknown error", null, null);
                                break;
                        }
                        return false;
                    }
                });
    }

    @Override
    public void onConnected(Bundle bundle) {
        LogUtil.d(TAG, "Login4Gg--on service connected");
        // The client is connected by now, so this call takes the token-fetch branch of
        // loginByGetAccountName.
        loginByGetAccountName();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects at once; a successful reconnect lands in onConnected and resumes the login.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LogUtil.e(TAG, "Login4Gg--on service connect failed");
        // While a resolution is already showing, further failures are dropped with no callback.
        if (!mResolvingError) {
            if (connectionResult.hasResolution()) {
                try {
                    mResolvingError = true;
                    // INVALID_ACCOUNT and SIGN_IN_REQUIRED are sent to the account-pick request
                    // code, and other resolvable errors to the generic one; both handlers retry
                    // the login on RESULT_OK.
                    if (CommonStatusCodes.INVALID_ACCOUNT != connectionResult.getErrorCode() &&
                            CommonStatusCodes.SIGN_IN_REQUIRED != connectionResult.getErrorCode()) {//resolve
                        connectionResult.startResolutionForResult(mActivity, REQUEST_RESOLVE_ERROR);
                    } else {//select account
                        connectionResult.startResolutionForResult(mActivity, REQUEST_CODE_PICK_ACCOUNT);
                    }
                } catch (IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent. Try again, with no
                    // resolution on screen.
                    mResolvingError = false;
                    // Retries without a resolution on screen; if it fails again, this method runs
                    // anew with the flag cleared.
                    mGoogleApiClient.connect();
                }
            } else {
                // Show dialog using GoogleApiAvailability.getErrorDialog()
                Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(
                        mActivity, connectionResult.getErrorCode(), REQUEST_RESOLVE_ERROR);
                // When no dialog exists, the error cannot be resolved here; it is reported as 400
                // and the flag stays false.
                if (dialog == null) {
                    if (mCallback != null)
                        mCallback.onError(400, "Connection failed with no resolution",
                                null, null);
                } else {
                    // Cancelling the dialog reports onCancel, while a plain dismiss only clears
                    // the flag, so closing the dialog any other way reports nothing to the caller.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mResolvingError = false;
                            if (mCallback != null)
                                mCallback.onCancel();
                        }
                    });
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mResolvingError = false;
                        }
                    });
                    dialog.show();
                    // Set after the dialog is shown, so later failures are ignored until one of
                    // the listeners clears the flag.
                    mResolvingError = true;
                }
            }
        }
    }

    public void login(final Activity activity, boolean onlyLoginPlatform,
                      final GhwCallback<GhwLoginResult> callback) {
        // Stored in the inherited field that onPostExecute reads: true returns only the Google
        // identity, false exchanges it for an SDK account.
        mOnlyLoginPlatform = onlyLoginPlatform;
        // The application context is taken only once; the client and the token request use it
        // rather than the activity.
        if (mContext == null)
            mContext = activity.getApplicationContext();
        // The client is built only on the first call; later calls reuse it with the same API and
        // scopes.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Plus.API)
                    .addScope(Plus.SCOPE_PLUS_PROFILE)
                    .addScope(Plus.SCOPE_PLUS_LOGIN)
                    .build();
        }
        mActivity = activity;
        mCallback = callback;
        // If the client is not connected, this only starts connecting, and the flow continues in
        // onConnected or onConnectionFailed.
        loginByGetAccountName();
    }

    /**
     * Besides signing out, it removes the cached SDK user id and token, the platform user id and
     * token and the login type, so the next Google login cannot reuse a cached SDK account.
     */
    public void logout() {
        // Sign out and disconnect if still connected
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }
        // Clearing the callback means a token task or exchange still running reports to no one.
        mCallback = null;
        mOnlyLoginPlatform = false;
        mSharedPrefHelper.remove(GhwConfig.SP_KEY_LOGIN_GHW_USER_ID);
        mSharedPrefHelper.remove(GhwConfig.SP_KEY_LOGIN_GHW_TOKEN);
        mSharedPrefHelper.remove(GhwConfig.SP_KEY_LOGIN_PLATFORM_USER_ID);
        mSharedPrefHelper.remove(GhwConfig.SP_KEY_LOGIN_PLATFORM_TOKEN);
        mSharedPrefHelper.remove(GhwConfig.SP_KEY_LOGIN_TYPE);
    }

    /**
     * The host activity must forward its results here so the two registered handlers see
     * resolution outcomes; every result is passed on, whatever its request code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Maps the Play services availability code onto SDK codes: success gives 200; missing,
     * updating, update required, disabled and invalid give -301, -302, -303, -304 and -305;
     * anything else gives 400. For example, SERVICE_VERSION_UPDATE_REQUIRED yields -303.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        int isGooglePlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        switch (isGooglePlayServicesAvailable) {
            case ConnectionResult.SUCCESS:
                return 200;
            case ConnectionResult.SERVICE_MISSING:
                return -301;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                return -303;
            case ConnectionResult.SERVICE_DISABLED:
                return -304;
            case ConnectionResult.SERVICE_UPDATING:
                return -302;
            case ConnectionResult.SERVICE_INVALID:
                return -305;
            default:
                return 400;
        }
    }

    private void registerCallbackImpl(
            GhwCallbackManager callbackManager,
            int requestCode,
            GhwCallbackManagerImpl.Callback callback) {
        // Registration needs the concrete implementation; any other manager type throws
        // IllegalStateException, which would abort the constructor and so getInstance.
        if (callbackManager instanceof GhwCallbackManagerImpl) {
            ((GhwCallbackManagerImpl) callbackManager).registerCallback(
                    requestCode,
                    callback);
        } else {
            throw new IllegalStateException("Unexpected CallbackManager, " +
                    "please use the provided Factory.");
        }
    }

    /**
     * Called from login, onConnected and both result handlers. When the client is connected it
     * fetches the token on a background task; when it is neither connected nor connecting it
     * starts a connect; while a connect is in progress it does nothing, because the pending
     * outcome will call back in.
     */
    private void loginByGetAccountName() {
        // Fetch the token once connected, otherwise start connecting
        if (mGoogleApiClient.isConnected()) {
            String accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
            new RetrieveLoginResultTask().execute(accountName);
        } else if (!mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Carries the token task's outcome from the background thread to onPostExecute: either code
     * 200 with a token and a user id that may be null, or code 400 with a message and possibly the
     * exception.
     */
    private class GgLoginResult {
        private int code;
        private String message;
        private String userId;
        private String token;
        private Exception exception;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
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

        public Exception getException() {
            return exception;
        }

        public void setException(Exception exception) {
            this.exception = exception;
        }

        @Override
        public String toString() {
            return "GgLoginResult{" +
                    "code=" + code +
                    ", message='" + message + '\'' +
                    ", userId='" + userId + '\'' +
                    ", token='" + token + '\'' +
                    ", exception=" + exception +
                    '}';
        }
    }

    /**
     * Runs the blocking token request off the main thread, then disconnects the client and
     * delivers the result on the main thread.
     */
    private class RetrieveLoginResultTask extends AsyncTask<String, Void, GgLoginResult> {

        @Override
        protected GgLoginResult doInBackground(String... params) {
            // Expects the account name as its only parameter, as loginByGetAccountName passes it.
            final String accountName = params[0];
            final GgLoginResult loginResult = new GgLoginResult();
            try {
                // Blocks until a token is issued or an exception is thrown; the requested scope
                // corresponds to the plus.login scope added to the client.
                String token = GoogleAuthUtil.getToken(
                        mContext,
                        accountName,
                        "oauth2:https://www.googleapis.com/auth/plus.login");
                // A null or empty token counts as failure with code 400 and no exception.
                if (token != null && !"".equals(token)) {
                    loginResult.setCode(200);
                    loginResult.setMessage("GoogleLogin success");
                    loginResult.setToken(token);
                    // The user id stays null when no current person is returned; the token alone
                    // still yields code 200.
                    Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                    if (currentPerson != null) {
                        loginResult.setUserId(currentPerson.getId());
                    }
                } else {
                    loginResult.setCode(400);
                    loginResult.setMessage("GoogleLogin failed: token is null");
                }
            } catch (UserRecoverableAuthException userAuthEx) {
                loginResult.setCode(400);
                loginResult.setMessage("GoogleLogin failed: UserRecoverableAuthException");
                loginResult.setException(userAuthEx);
            } catch (GoogleAuthException authException) {
                loginResult.setCode(400);
                loginResult.setMessage("GoogleLogin failed: GoogleAuthException");
                loginResult.setException(authException);
            } catch (Exception e) {
                loginResult.setCode(400);
                loginResult.setMessage("GoogleLogin failed: Exception");
                loginResult.setException(e);
            }
            return loginResult;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Sign out and disconnect if still connected
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                mGoogleApiClient.disconnect();
            }
        }

        @Override
        protected void onPostExecute(final GgLoginResult ggResult) {
            super.onPostExecute(ggResult);
            // Sign out and disconnect if still connected
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                mGoogleApiClient.disconnect();
            }
            switch (ggResult.getCode()) {
                case 200:
                    // Platform-only mode returns the Google token and user id, leaving the SDK
                    // user id and token unset.
                    if (mOnlyLoginPlatform) {
                        // return google info
                        if (mCallback != null) {
                            GhwLoginResult loginResult = new GhwLoginResult();
                            loginResult.setCode(200);
                            loginResult.setMessage("GoogleLogin google success");
                            loginResult.setAccountType(AccountType.GOOGLE);
                            loginResult.setPlatformUserId(ggResult.getUserId());
                            loginResult.setPlatformToken(ggResult.getToken());
                            mCallback.onSuccess(200,
                                    "GoogleLogin google success", loginResult);
                        }
                    } else {
                        // return ghw user info
                        LoginTask loginTask = new LoginTask(new GhwCallback<GhwLoginResult>() {
                            @Override
                            public void onSuccess(int code, String message, GhwLoginResult loginResult) {
                                if (mCallback != null) {
                                    if (loginResult == null) {
                                        mCallback.onError(400,
                                                "Unknown error", loginResult, null);
                                    } else {
                                        mCallback.onSuccess(code, message, loginResult);
                                    }
                                }
                            }

                            @Override
                            public void onCancel() {
                                if (mCallback != null)
                                    mCallback.onCancel();
                            }

                            @Override
                            public void onError(int errCode, String errMsg, GhwLoginResult loginResult, Throwable error) {
                                if (mCallback != null) {
                                    if (loginResult != null) {
                                        // attach google account info
                                        loginResult.setAccountType(AccountType.GOOGLE);
                                        loginResult.setPlatformUserId(ggResult.getUserId());
                                        loginResult.setPlatformToken(ggResult.getToken());
                                    }
                                    mCallback.onError(errCode, errMsg, loginResult, error);
                                }
                            }
                        });
                        // reuse the cached ghw account only if it belongs to the same google user
                        String loginType = GhwLogin.mSharedPrefHelper.getString(GhwConfig.SP_KEY_LOGIN_TYPE, "");
                        String lastPlatformUserId = GhwLogin.mSharedPrefHelper.getString(GhwConfig.SP_KEY_LOGIN_PLATFORM_USER_ID, "");
                        String lastUserId = "";
                        String lastToken = "";
                        // Reuses the cached SDK id and token only when the stored login type is
                        // GOOGLE and the stored platform id equals this user id. A different
                        // Google account, or a null user id, takes the else branch: the cached SDK
                        // id and token are removed and empty strings are sent.
                        if (GhwLogin.AccountType.GOOGLE.name().equals(loginType) && lastPlatformUserId.equals(ggResult.getUserId())) {
                            lastUserId = GhwLogin.mSharedPrefHelper.getString(GhwConfig.SP_KEY_LOGIN_GHW_USER_ID, "");
                            lastToken = GhwLogin.mSharedPrefHelper.getString(GhwConfig.SP_KEY_LOGIN_GHW_TOKEN, "");
                        } else {
                            GhwLogin.mSharedPrefHelper.remove(GhwConfig.SP_KEY_LOGIN_GHW_USER_ID);
                            GhwLogin.mSharedPrefHelper.remove(GhwConfig.SP_KEY_LOGIN_GHW_TOKEN);
                        }
                        // Arguments are positional: SDK user id, SDK token, login type name,
                        // Google token, Google user id, so their order must match what LoginTask
                        // reads.
                        loginTask.execute(
                                lastUserId,
                                lastToken,
                                GhwLogin.AccountType.GOOGLE.name(),
                                ggResult.getToken(),
                                ggResult.getUserId());
                    }
                    break;
                case 400:
                // Any code other than 200, not only 400, is reported as an error with the
                // collected message and exception and no result object.
                default:
                    LogUtil.e(TAG, "Login4Gg--login error:" + ggResult.getMessage());
                    if (mCallback != null) {
                        mCallback.onError(ggResult.getCode(), ggResult.getMessage(), null,
                                ggResult.getException() == null ? null : ggResult.getException());
                    }
                    break;
            }
        }
    }

}
