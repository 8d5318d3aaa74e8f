package com.dorvarel.quranworldwide;

import android.os.Handler;

/**
 * Runs a task every interval while running. Its owner posts updateRunnable and sets running;
 * removing the callbacks and clearing running stops it.
 */
public class PositionUpdater implements Runnable
{
    final Handler handler = new Handler();
    final Runnable updateRunnable = this;
    final long interval = 500;
    boolean running = false;
    private final Runnable task;

    public PositionUpdater(Runnable task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        task.run();
        if (running)
            handler.postDelayed(updateRunnable, interval);
    }
}
