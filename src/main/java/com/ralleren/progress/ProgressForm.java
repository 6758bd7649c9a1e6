/*
 * Shows a form with a status line and a 0–100 gauge while a Job runs on a thread of its own, and
 * polls the job on the display thread through Display.callSerially. start shows the form, starts
 * the worker thread and queues run. Each run calls performStep, which reads the job's error code
 * and progress. run queues itself again until an error appears, progress reaches 100 or a cancel
 * has been accepted, and then switches to nextScreen. The Cancel command asks the task to cancel,
 * and the task's answer becomes the cancelled flag that run checks.
 */
package com.ralleren.progress;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;

public class ProgressForm extends Form implements Runnable, CommandListener {

    Gauge progressGauge;

    StringItem statusItem;

    Job task;

    Command cancelCommand;

    Display display;

    Displayable nextScreen;

    Thread worker;

    boolean cancelled = false;

    boolean running = true;

    public ProgressForm(String title, String status,
                        Job job, Displayable nextScreen,
                        Display display) {
        super(title);
        statusItem = new StringItem(status, null);
        append(statusItem);
        progressGauge = new Gauge("Progress:", false, 100, 0);
        append(progressGauge);
        this.task = job;
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        addCommand(cancelCommand);
        this.nextScreen = nextScreen;
        this.display = display;
        setCommandListener(this);
    }

    /**
     * cancelled is reset so a form can be started again; each call starts a new thread on the same
     * task object.
     */
    public void start() {
        cancelled = false;
        display.setCurrent(this);
        worker = new Thread(task);
        worker.start();
        display.callSerially(this);
    }

    public void cancel() {
        cancelled = task.cancel();
    }

    /**
     * Returns true only when the error code is 0 and progress is not 100. For example, progress 40
     * returns true and run polls again, while progress 100 or error 3 returns false.
     */
    protected boolean performStep() {
        boolean cont = false;

        int err = task.getErrorCode();
        if (err != 0) {
            statusItem.setText("Failed with err code: " + err);
        } else {
            int p = task.getProgress();
            progressGauge.setValue(p);
            cont = (p != 100);
        }
        return cont;
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == cancelCommand) {
            cancel();
        }

    }

    public void run() {
        if (!cancelled && performStep()) {
            display.callSerially(this);
        } else {
            // On failure the error text has been set, but the next screen replaces this form
            // straight away, as it does once the task has accepted a cancel.
            display.setCurrent(nextScreen);
        }
    }
}
