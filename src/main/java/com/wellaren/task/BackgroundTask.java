/*
 * Minimal task runner: doInBackground runs on one shared daemon thread, and the outcome callback
 * is then posted to the main looper. Tasks from anywhere in the app queue behind each other, so a
 * slow request delays every later task. status moves from PENDING to RUNNING when execute is
 * called, and to FINISHED after the callback has run on the main thread.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground off the main thread, then onPostExecute on it. Tasks run one after another
 * on a single background thread, in the order they were started.
 */
public abstract class BackgroundTask {
    /**
     * A daemon thread does not keep the process alive by itself; there is one shared thread for
     * all tasks.
     */
    private static final Executor SERIAL = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "BackgroundTask");
        thread.setDaemon(true);
        return thread;
    });

    public enum TaskStatus { PENDING, RUNNING, FINISHED }

    /**
     * volatile because it is written on the calling thread and on the main thread, and may be read
     * from either.
     */
    public volatile TaskStatus status = TaskStatus.PENDING;

    /**
     * Starts the task.
     */
    public final void execute() {
        status = TaskStatus.RUNNING;
        // Runs on the calling thread before the work is queued, so it sees status already RUNNING.
        onPreExecute();
        // Bound to the main looper, so callbacks reach the main thread whichever thread called
        // execute.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        SERIAL.execute(() -> {
            Runnable done;
            try {
                Object result = doInBackground();
                done = () -> onPostExecute(result);
            } catch (RuntimeException ex) {
                done = this::onCancelled;
            }
            // The lambda below needs an effectively final variable, so the choice is copied into
            // one.
            Runnable callback = done;
            mainHandler.post(() -> {
                callback.run();
                // Set only after the callback returns, so FINISHED means the result has been
                // handled.
                status = TaskStatus.FINISHED;
            });
        });
    }

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }
}
