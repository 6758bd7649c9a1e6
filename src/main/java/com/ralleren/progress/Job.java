package com.ralleren.progress;

/**
 * A ProgressTask run on a thread of its own; update hands it the command and arguments to run.
 */
public interface Job extends Runnable, ProgressTask {
    public void update(int command, Object arguments);

    public Object getResult();
}
