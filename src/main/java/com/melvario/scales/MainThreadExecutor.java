/*
 * Runs a task on the thread that built this executor. If the caller is already on that thread, the
 * task runs at once; otherwise it is posted.
 */
package com.melvario.scales;

import android.os.Handler;

class MainThreadExecutor {
    /**
     * new Handler() binds to the constructing thread's Looper, so the executor must be created on
     * a thread that has one.
     */
    private final Handler handler = new Handler();
    private final Thread mainThread = Thread.currentThread();

    MainThreadExecutor() {
    }

    public void runOnMainThread(Runnable runnable) {
        if (Thread.currentThread() != this.mainThread) {
            this.handler.post(runnable);
        } else {
            runnable.run();
        }
    }
}
