// Stand-in for Play services' GoogleApiClient: "connects" to a Google account the device holds.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    /** The account connected to; null when not connected. */
    public Account account;
    private Context context;
    private ConnectionCallbacks callbacks;
    private OnConnectionFailedListener failedListener;

    /**
     * Connects to the device's first Google account and calls onConnected, or, with none, calls
     * onConnectionFailed with a resolution that opens the add-account screen. Both on the main thread.
     */
    public void connect() {
        Account[] accounts = AccountManager.get(context).getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
        // Set before onConnected is posted, so isConnected is true at once; Play services reports
        // connected only after the connection completes.
        account = accounts.length > 0 ? accounts[0] : null;
        Handler main = new Handler(Looper.getMainLooper());
        if (account != null) {
            main.post(() -> callbacks.onConnected(null));
        } else {
            Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT)
                    .putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] {GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE});
            ConnectionResult result = new ConnectionResult(
                    PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
            main.post(() -> failedListener.onConnectionFailed(result));
        }
    }

    /**
     * Only connects again; Play services' reconnect drops the current connection first.
     */
    public void reconnect() {
        connect();
    }

    public boolean isConnected() {
        return account != null;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final GoogleApiClient client = new GoogleApiClient();

        public Builder(Context context) {
            client.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.failedListener = listener;
            return this;
        }

        /** APIs and scopes are taken as given; every account offers them all here. */
        public Builder addApi(String api) {
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }
}
