/*
 * Runs one start of the app from the command line and prints what each screen shows. startServers
 * binds ForumServer and LoginServer to the ports of the configured URLs, MainActivity is built and
 * resumed, and its forum card is awaited before printing. The sign-in activity MainActivity
 * launched is then rebuilt from that same intent, so it gets whatever extras MainActivity set.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.earthlink.share.cinemana.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.auth.AuthActivity;
import com.wellaren.context.ApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric (README: the start command): the stand-in servers, then
 * MainActivity through its lifecycle and the sign-in screen that it opens; prints what they show.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        TestSupport.startServers((ApplicationContext) RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup returns before background loading ends; without this wait print would list a
        // half-filled screen.
        TestSupport.await(() -> main.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
        print(main);
        // Takes the intent MainActivity queued, so AuthActivity is built with its exact extras.
        Intent signIn = shadowOf(main).getNextStartedActivity();
        print(Robolectric.buildActivity(AuthActivity.class, signIn).setup().get());
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        // Texts come from the decor view, so the action bar title and every visible text view
        // appear, depth first.
        for (String text : TestSupport.texts(activity.getWindow().getDecorView())) {
            System.out.println("   " + text);
        }
    }
}
