/*
 * Runs KablogMIDlet inside MicroEmulator's headless host and drives it the way a user would, by
 * choosing menu items, filling forms, pressing commands and dismissing alerts. User actions run on
 * the display's event thread through onEventThread and the test waits for them, while waitFor
 * polls the current screen every 20 ms for up to TIMEOUT, so tests can follow screens the MIDlet
 * shows later. Commands and alert listeners are reached through Displayable's non-public methods
 * by reflection. start and restart clear the instance fields of PrefsStore and RecordDatabase so
 * the MIDlet opens them anew.
 */
package com.ralleren.kablog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import com.ralleren.prefs.PrefsStore;
import com.ralleren.storage.RecordDatabase;

/**
 * Runs KablogMIDlet in MicroEmulator's headless host and drives its screens as a user does.
 */
public class Phone
{
    /**
     * Milliseconds allowed for each wait: for a screen, for the MIDlet to start and for an
     * event-thread action.
     */
    static final long TIMEOUT = 10000;

    KablogMIDlet midlet;

    /** A new phone: empty record stores and a fresh start of the MIDlet. */
    public static Phone start() throws Exception
    {
        // Cleared before the host starts, so the new MIDlet does not pick up the instances an
        // earlier test left behind.
        clearStatics();
        // Kept so started can tell a newly started MIDlet from one left over from an earlier test.
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Thread host = new Thread(() -> Headless.main(new String[] {
                "--appclassloader", "system", KablogMIDlet.class.getName()}));
        // Daemon, so the host thread does not keep the JVM running once the tests end.
        host.setDaemon(true);
        host.start();
        return new Phone().started(before);
    }

    /** Exits the MIDlet and starts it again on the same record stores, as after a new VM. */
    public Phone restart() throws Exception
    {
        press(menu(), "Exit");
        clearStatics();
        ((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true);
        // Passing the old instance makes started wait until a different KablogMIDlet is current.
        return started(midlet);
    }

    static void clearStatics() throws Exception
    {
        for(Class<?> c : new Class<?>[] {PrefsStore.class, RecordDatabase.class})
        {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    Phone started(MIDlet old) throws Exception
    {
        long end = System.currentTimeMillis() + TIMEOUT;
        MIDlet m;
        // Loops until the current MIDlet is a KablogMIDlet other than old; check throws an
        // AssertionError once the deadline passes.
        while(!((m = MIDletBridge.getCurrentMIDlet()) instanceof KablogMIDlet) || m == old)
        {
            check(end, "MIDlet not started");
            Thread.sleep(20);
        }
        midlet = (KablogMIDlet)m;
        return this;
    }

    public Displayable current()
    {
        return Display.getDisplay(midlet).getCurrent();
    }

    public <T> T waitFor(Class<T> type) throws Exception
    {
        long end = System.currentTimeMillis() + TIMEOUT;
        while(!type.isInstance(current()))
        {
            // The message names both the expected type and the screen actually showing.
            check(end, "expected " + type.getSimpleName() + ", showing " + current());
            Thread.sleep(20);
        }
        return type.cast(current());
    }

    static void check(long end, String what)
    {
        if(System.currentTimeMillis() > end) throw new AssertionError(what);
    }

    /**
     * The main menu; when it nags with the register item alone, the user opens it, closes it and
     * gets the menu again.
     */
    public MainMenu menu() throws Exception
    {
        MainMenu menu = waitFor(MainMenu.class);
        // Only a menu holding nothing but the register item, once a blog id is set, is treated as
        // the nag; the loop opens and closes RegisterForm until the full menu appears.
        while(menu.size() == 1 && menu.getString(0).equals(MainMenu.REGISTER_LABEL)
                && PrefsManager.getInstance().getRecord().blogIdSet)
        {
            select(menu, MainMenu.REGISTER_LABEL);
            press(waitFor(RegisterForm.class), "Close");
            menu = waitFor(MainMenu.class);
        }
        return menu;
    }

    public Vector<String> menuItems() throws Exception
    {
        MainMenu menu = menu();
        Vector<String> items = new Vector<>();
        for(int i = 0; i < menu.size(); i++) items.addElement(menu.getString(i));
        return items;
    }

    public void choose(String label) throws Exception
    {
        select(menu(), label);
    }

    static void select(List list, String label) throws Exception
    {
        for(int i = 0; i < list.size(); i++)
        {
            if(list.getString(i).equals(label))
            {
                list.setSelectedIndex(i, true);
                // Ticks the row, then sends SELECT_COMMAND on the event thread, as selecting an
                // item on the phone does.
                onEventThread(() -> ((CommandListener)list).commandAction(List.SELECT_COMMAND, list));
                return;
            }
        }
        // Fails the test when no item has the label.
        throw new AssertionError("no item " + label);
    }

    /** Fills the form's first text fields in order. */
    public void fill(Form form, String... values)
    {
        // Values go to items 0, 1, ... in order; each of those items must be a TextField or the
        // cast throws.
        for(int i = 0; i < values.length; i++) ((TextField)form.get(i)).setString(values[i]);
    }

    public void save(Class<? extends Form> type, String... values) throws Exception
    {
        Form form = waitFor(type);
        fill(form, values);
        press(form, "Save");
    }

    public void newEntry(String title, String body) throws Exception
    {
        choose("New Entry");
        save(EntryEditForm.class, title, body);
    }

    /** Opens View Cache and ticks its rows by the given flags. */
    public CachedEntriesForm viewCache(boolean... selected) throws Exception
    {
        choose("View Cache");
        CachedEntriesForm list = waitFor(CachedEntriesForm.class);
        if(selected.length > 0)
        {
            ((ChoiceGroup)list.get(0)).setSelectedFlags(selected);
            // Notified by hand because setSelectedFlags does not call the form back, and the form
            // updates its commands there.
            list.itemStateChanged(list.get(0));
        }
        return list;
    }

    /** Sets up user and host from the menu, as a user does before selecting a blog. */
    public void setup(String username, String password, String url) throws Exception
    {
        choose("Setup User");
        save(UserSetupForm.class, username, password);
        choose("Setup Host");
        save(BlogHostForm.class, url);
    }

    public static boolean hasCommand(Displayable d, String label) throws Exception
    {
        return command(d, label) != null;
    }

    public static void press(Displayable d, String label) throws Exception
    {
        Command c = command(d, label);
        if(c == null) throw new AssertionError("no command " + label + " on " + d.getTitle());
        // The command is found on the test thread and run on the event thread.
        onEventThread(() -> ((CommandListener)d).commandAction(c, d));
    }

    /** Runs a user's action on the event thread, as the phone does, and waits for it. */
    static void onEventThread(Runnable action) throws Exception
    {
        CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the lambda hand a failure back to the waiting thread.
        Throwable[] failure = new Throwable[1];
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
            try
            {
                action.run();
            }
            catch(Throwable t)
            {
                failure[0] = t;
            }
            // Counted down after the catch, so the waiting thread is released even when the action
            // throws.
            done.countDown();
        });
        if(!done.await(TIMEOUT, TimeUnit.MILLISECONDS)) throw new AssertionError("event thread stuck");
        // A failure on the event thread is rethrown on the test thread as an AssertionError, so
        // the test fails there.
        if(failure[0] != null) throw new AssertionError(failure[0]);
    }

    static Command command(Displayable d, String label) throws Exception
    {
        // getCommands is not public, so it is opened by reflection; the result is treated as a
        // Vector of Command.
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        for(Object c : (Vector<?>)m.invoke(d))
        {
            // The first command with the label wins.
            if(((Command)c).getLabel().equals(label)) return (Command)c;
        }
        return null;
    }

    /** Waits for an alert, dismisses it and returns its text. */
    public String dismissAlert() throws Exception
    {
        Alert alert = waitFor(Alert.class);
        // The alert's own listener is fetched and sent DISMISS_COMMAND, as pressing the dismiss
        // key does.
        Method m = Displayable.class.getDeclaredMethod("getCommandListener");
        m.setAccessible(true);
        CommandListener listener = (CommandListener)m.invoke(alert);
        onEventThread(() -> listener.commandAction(Alert.DISMISS_COMMAND, alert));
        return alert.getString();
    }
}
