/*
 * Helpers the screen tests share, with no state between calls. startServers must run before any
 * activity is built, since screens load from the servers at once. await pumps the main looper
 * while polling a condition. texts flattens a view tree into its visible strings.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.context.ApplicationContext;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ForumServer;
import standin.LoginServer;

/** Starts the stand-in servers, waits for background tasks and reads what a screen shows. */
public final class TestSupport {
    public static void startServers(ApplicationContext app) {
        // The config URLs must name a port: getPort gives -1 when none is written.
        ForumServer.start(URI.create(app.config.forumServer).getPort());
        LoginServer.start(URI.create(app.config.loginServer).getPort());
    }

    /** Runs the main looper until the condition holds, then lets animations end. */
    public static void await(BooleanSupplier condition) {
        // The 10-second limit is wall-clock time, not looper time, so a condition that never holds
        // fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle runs only tasks already due; the short sleep lets background threads post their
            // results before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Moving the clock one second runs delayed posts, such as animation ends, that idle alone
        // leaves queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The texts of the shown text views below the view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden or gone view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Parent text comes before its children's, in child order: a card with header
                // "Forum" and one row "Statistics" gives [Forum, Statistics].
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
