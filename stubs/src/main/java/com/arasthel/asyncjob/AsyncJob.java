// Stand-in for the AsyncJob library (com.arasthel.asyncjob), written for this project: no registry
// here serves it. Only the members that the project's code calls. The jobs really run: background
// work on a new thread each (unbounded, since some jobs busy-wait for others), main-thread work
// posted to the main Looper.
package com.arasthel.asyncjob;

import android.os.Handler;
import android.os.Looper;

public class AsyncJob<JobResult> {

    public interface OnBackgroundJob {
        void doOnBackground();
    }

    public interface OnMainThreadJob {
        void doInUIThread();
    }

    public interface AsyncAction<ActionResult> {
        ActionResult doAsync();
    }

    public interface AsyncResultAction<ActionResult> {
        void onResult(ActionResult result);
    }

    public static void doInBackground(final OnBackgroundJob onBackgroundJob) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                onBackgroundJob.doOnBackground();
            }
        }).start();
    }

    public static void doOnMainThread(final OnMainThreadJob onMainThreadJob) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onMainThreadJob.doInUIThread();
            }
        });
    }

    private final AsyncAction<JobResult> actionInBackground;
    private final AsyncResultAction<JobResult> actionOnMainThread;

    private AsyncJob(AsyncAction<JobResult> actionInBackground, AsyncResultAction<JobResult> actionOnMainThread) {
        this.actionInBackground = actionInBackground;
        this.actionOnMainThread = actionOnMainThread;
    }

    /** Runs doAsync on a new thread, then hands its result to onResult on the main thread. */
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JobResult result = actionInBackground.doAsync();
                if (actionOnMainThread != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            actionOnMainThread.onResult(result);
                        }
                    });
                }
            }
        }).start();
    }

    public static class AsyncJobBuilder<JobResult> {

        private AsyncAction<JobResult> asyncAction;
        private AsyncResultAction<JobResult> asyncResultAction;

        public AsyncJobBuilder() {
        }

        public AsyncJobBuilder<JobResult> doInBackground(AsyncAction<JobResult> func) {
            asyncAction = func;
            return this;
        }

        public AsyncJobBuilder<JobResult> doWhenFinished(AsyncResultAction<JobResult> func) {
            asyncResultAction = func;
            return this;
        }

        public AsyncJob<JobResult> create() {
            return new AsyncJob<JobResult>(asyncAction, asyncResultAction);
        }
    }
}
