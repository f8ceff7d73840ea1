/*
 * Shared helpers for the auth fragments: long toasts shown on the host activity, and a loading
 * notice passed to the host through AuthOnLoadingListener.
 */
package com.wellaren.auth.ui;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.wellaren.activity.auth.AuthOnLoadingListener;

/**
 * Base of the auth fragments: toasts and the loading notice.
 */
public abstract class AuthBaseFragment extends Fragment {

    /** Set by the subclasses in onAttach. */
    protected AuthOnLoadingListener onLoadingListener;

    protected void showToast(int resId) {
        // getActivity() is null once the fragment is detached, so call these only while it is
        // attached.
        Toast.makeText(getActivity(), resId, Toast.LENGTH_LONG).show();
    }

    protected void showToast(CharSequence text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }

    /** Tells the activity that loading started. */
    protected void startLoading() {
        // Throws NullPointerException if the subclass has not set onLoadingListener before this
        // call.
        onLoadingListener.onLoadingStart();
    }
}
