package com.ralleren.kablog;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;

import com.ralleren.progress.Job;

public class ProgressForm extends Form implements CommandListener, Runnable
{
    Gauge gauge;
    StringItem messageItem;
    Command cancelCommand;
    Job task;
    boolean cancelled;
    KablogMIDlet midlet;

    public ProgressForm(String title, String message, Job task, KablogMIDlet midlet, boolean cancelable)
    {
        super(title);

        this.midlet = midlet;
        this.task = task;
        append(message);
        // The gauge range 0..100 matches the value at which polling treats the task as complete.
        gauge = new Gauge(null, false, 100, 0);
        append(gauge);

        if(cancelable)
        {
            cancelCommand = new Command("Cancel", Command.CANCEL, 1);
            addCommand(cancelCommand);
        }

        cancelled = false;
        setCommandListener(this);

        // Polling runs on the UI thread. Each run queues the next one, so no extra thread is
        // needed.
        Display.getDisplay(this.midlet).callSerially(this);
    }

    public void commandAction(Command c, Displayable s)
    {
        if(c == cancelCommand)
        {
            // Polling stops and onFinish runs only if the task accepts the cancel, so
            // onAsyncComplete is never called then. A refused cancel keeps polling.
            cancelled = task.cancel();
            if(cancelled)
            {
                task.onFinish();
            }
        }
    }

    // polls the task through callSerially, updating the gauge until the task
    // reaches 100 or reports an error; polling stops once cancelled is set.
    public void run()
    {
        if(!cancelled)
        {
            int progress = task.getProgress();
            int errorCode = task.getErrorCode();

            // Polling ends when progress is exactly 100 or when any nonzero error code appears,
            // once this form is shown: the display change that shows it may still be queued, and
            // would otherwise replace the next screen.
            if((progress != 100 && errorCode == 0) || !isShown())
            {
                gauge.setValue(progress);
                Display.getDisplay(midlet).callSerially(this);
            }
            else
            {
                Object result = task.getResult();
                // The result is taken and handed over before task.onFinish is called.
                midlet.onAsyncComplete(result, errorCode);

                task.onFinish();
            }
        }
    }
}
