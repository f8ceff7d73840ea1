// Stand-in for Play services' GoogleAuthUtil: issues ID tokens for Google accounts the device holds.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.Arrays;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    /** For scope "audience:server:client_id:ID" answers "id-token:ACCOUNT:ID". */
    public static String getToken(Context context, Account account, String scope)
            throws IOException, GoogleAuthException {
        if (!Arrays.asList(AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)).contains(account)) {
            throw new GoogleAuthException("Unknown account: " + account.name);
        }
        // Built locally; Play services fetches a real token from Google's servers.
        return "id-token:" + account.name + ":" + scope.substring(scope.lastIndexOf(':') + 1);
    }
}
