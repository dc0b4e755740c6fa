/*
 * Runs a Runnable once, after a delay, on its own Timer thread, with at most one task pending;
 * tryIn cancels any earlier task before scheduling a new one.
 */
package com.tapfortap.sdk;

import java.util.Timer;
import java.util.TimerTask;

class RolloverTimerTask {
    private final Runnable runnable;
    /**
     * Volatile because the timer thread clears it while other threads schedule or stop.
     */
    private volatile TimerTask timerTask;
    private final Timer timer;

    RolloverTimerTask(Runnable runnable) {
        this.runnable = runnable;
        timer = new Timer();
    }

    void stopTimerTask() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    boolean isStopped() {
        return timerTask == null;
    }

    void tryIn(long milliseconds) {
        stopTimerTask();
        timerTask = getTimerTask();
        timer.schedule(timerTask, milliseconds);
    }

    private TimerTask getTimerTask() {
        return new TimerTask() {

            @Override
            public void run() {
                // Clears the field only if no newer task has replaced this one, so isStopped stays
                // accurate.
                if (timerTask == this) {
                    timerTask = null;
                }
                runnable.run();
            }
        };
    }
}
