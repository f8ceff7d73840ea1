/*
 * Forum sign-in form for one module. On each tap the sign-in button reads the two text fields and
 * starts a SignInTask. In the background the task puts the credentials on the shared ForumManager
 * and signs in. Back on the main thread, success stores the credentials per module and closes with
 * RESULT_OK; anything else shows a toast.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ErrorLogger;
import com.earthlink.share.cinemana.R;

/**
 * Forum sign-in for the module in ARG_MODULE_ID. On success the credentials are stored and the
 * activity finishes with RESULT_OK; on failure it toasts and stays.
 */
public class ForumSignInActivity extends AppCompatActivity {
    private ApplicationContext appContext;
    private long moduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        appContext = (ApplicationContext) getApplicationContext();
        // A missing extra gives module 0, which is still used as a real module id in the request
        // URL and the stored keys.
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are read at tap time, and each tap starts a new task; BackgroundTask runs
                // them one after another on its single thread.
                new SignInTask(text(R.id.sign_in_user_name), text(R.id.sign_in_password)).execute();
            }
        });
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    private final class SignInTask extends BackgroundTask {
        private final String userName;
        private final String password;

        SignInTask(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        @Override
        protected Object doInBackground() {
            // signIn uses only the credentials held by ForumManager, so they must be set first.
            // They stay set even when the sign-in then fails.
            appContext.forumManager.setCredentials(userName, password);
            try {
                return appContext.forumManager.signIn(moduleId);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                // Any failure, network or JSON, is logged and handled like a refused sign-in, so
                // the caller sees only false.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // Boolean.TRUE.equals is also false for null or a non-Boolean result, so those show
            // the failure toast.
            if (Boolean.TRUE.equals(result)) {
                // getSession returns the same per-module instance that signIn just filled, so its
                // moduleId keys the stored credentials.
                ForumSession session = appContext.forumManager.getSession(moduleId);
                appContext.credentialStore.setUserName(session, userName);
                appContext.credentialStore.setPassword(session, password);
                // MainActivity starts sign-in with request code 3 and refreshes its account screen
                // when the result comes back.
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(ForumSignInActivity.this, R.string.sign_in_failed, Toast.LENGTH_LONG).show();
            }
        }
    }
}
