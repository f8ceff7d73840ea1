// Stand-in for Google+'s Plus entry point: people and account answers from the client's connected account.
package com.google.android.gms.plus;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    /**
     * A plain string here, unlike Play services, where API is an Api object.
     */
    public static final String API = "plus";
    public static final String SCOPE_PLUS_PROFILE = "plus.profile";
    public static final String SCOPE_PLUS_LOGIN = "plus.login";
    public static final People PeopleApi = new People();
    public static final Accounts AccountApi = new Accounts();

    public static class People {
        /** No people are loaded; the callback just gets an empty Result. */
        public PendingResult loadVisible(GoogleApiClient client, String pageToken) {
            // The client and pageToken arguments are ignored.
            return new PendingResult();
        }

        /** Like the real client, refuses to answer while not connected. */
        public Person getCurrentPerson(GoogleApiClient client) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            return new Person(client.account.name);
        }
    }

    public static class Accounts {
        public String getAccountName(GoogleApiClient client) {
            return client.account == null ? null : client.account.name;
        }
    }

    public static class PendingResult {
        /** Delivers the Result on the main thread. */
        public void setResultCallback(ResultCallback<Result> callback) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(new Result() {
            }));
        }
    }
}
