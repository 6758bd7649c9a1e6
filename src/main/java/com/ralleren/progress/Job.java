package com.ralleren.progress;

/**
 * A ProgressTask run on a thread of its own; update reports progress and status from there.
 */
public interface Job extends Runnable, ProgressTask {
    public void update(int progress, Object statusData);

    public Object getResult();
}
