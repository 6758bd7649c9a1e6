/*
 * Contract polled by ProgressForm: progress on the gauge's 0–100 scale, a nonzero error code on
 * failure, and cancel reporting whether it was accepted.
 */
package com.ralleren.progress;

public interface ProgressTask {
    public static final int STATE_READY = 1015;
    public static final int STATE_RUNNING = 1025;
    public static final int STATE_DONE = 1035;

    public int getProgress();

    public boolean cancel();

    public int getErrorCode();

    public boolean performStep();

    public void onFinish();

}
