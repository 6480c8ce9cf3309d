/*
 * Runs a scheduled recovery job on its own thread through TaskRunnable kind 26. The framework can
 * stop it by interrupting that thread. worker keeps the thread of the most recent start.
 */
package org.mivanix.subtitle_generator_app;

import android.app.job.JobParameters;
import android.app.job.JobService;

import unnamed.TaskRunnable;

public final class RecoveryWatch extends JobService {
    public static final int INIT_MARKER = 0;
    public Thread worker;

    @Override
    public final boolean onStartJob(JobParameters params) {
        Thread thread = new Thread(new TaskRunnable(26, this, params));
        thread.start();
        this.worker = thread;
        // Returning true tells the scheduler the job is still running on the worker thread after
        // this method returns.
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        Thread thread = this.worker;
        if (thread != null) {
            thread.interrupt();
        }
        // Returning true asks the scheduler to reschedule the stopped job.
        return true;
    }
}
