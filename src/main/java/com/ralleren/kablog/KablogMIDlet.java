/*
 * Owns the display and moves the user between screens. It runs posting and blog retrieval on a
 * worker thread. Each show method clears the screen references and then sets its new screen as
 * current. An async call records asyncOp, gives the work to the shared BlogClient, shows a
 * progress screen and starts the thread. onAsyncComplete then picks the next screen from asyncOp
 * or shows an error alert, and resets the async state. progressForm being non-null is what marks
 * an operation in progress.
 */
package com.ralleren.kablog;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Screen;
import javax.microedition.midlet.MIDlet;

public class KablogMIDlet extends MIDlet
{
    private Display display;
    private Screen currentScreen;
    /**
     * Recreated on each return to the menu, so its items always match the current saved settings.
     */
    private MainMenu mainMenu;

    /**
     * BlogClient.OP_POST or OP_FETCH_BLOGS, or 0 when idle. onAsyncComplete uses it to pick the
     * next screen.
     */
    protected int asyncOp;
    /**
     * Each operation gets a new thread over the same model object.
     */
    protected Thread worker;
    protected Screen progressForm;
    
    // lastly, our model(s) :D
    protected BlogClient model;

    /**
     * startApp also runs after a pause, so this flag keeps the menu from being rebuilt on resume.
     */
    private boolean started = false;

    public KablogMIDlet()
    {
        display = Display.getDisplay(this);
        model = new BlogClient();
    }

    /**
     * Dropping these references is also what lets ensureMainMenu act again, since it checks
     * progressForm.
     */
    protected void clearScreens()
    {
        mainMenu = null;
        currentScreen = null;
        progressForm = null;
    }

    protected void showMainMenu()
    {
        clearScreens();
        mainMenu = new MainMenu(this);
        display.setCurrent(mainMenu);
    }

    /**
     * Does nothing while a progress screen is up, so a screen that starts a post and then asks for
     * the menu does not replace the progress display.
     */
    public void ensureMainMenu()
    {
        if(progressForm == null)
        {
            showMainMenu();
        }
    }

    public void showCachedEntries()
    {
        clearScreens();

        EntryStore store = EntryStore.getInstance();
        currentScreen = new CachedEntriesForm(store, this);
        display.setCurrent(currentScreen);
    }

    /**
     * The model receives a two-element argument vector: the entry ids, then the publish flag.
     */
    public void postEntry(Vector entries, boolean publish)
    {
        Vector args = new Vector(2);
        args.addElement(entries);
        args.addElement(new Boolean(publish));
        asyncOp = BlogClient.OP_POST;
        model.update(asyncOp, args);
        worker = new Thread(model);
        // The progress screen is set before the thread starts, so asyncOp and progressForm are in
        // place before any result can arrive.
        showProgress(BlogClient.OP_POST);
        worker.start();
    }

    public void retrieveBlogs()
    {
        clearScreens();
        asyncOp = BlogClient.OP_FETCH_BLOGS;
        model.update(asyncOp, null);
        worker = new Thread(model);
        showProgress(BlogClient.OP_FETCH_BLOGS);
        worker.start();
    }

    protected void showProgress(int op)
    {
        String title = "Bogus";
        String message = "Bogus";
        boolean cancelable = false;
        asyncOp = op;

        switch(op)
        {
            case BlogClient.OP_POST:
                title = "Posting";
                message = "Please wait.";
                break;
            case BlogClient.OP_FETCH_BLOGS:
                title = "Retrieving...";
                message = "Retrieving list of blogs. Please wait.";
                break;

            default:
                break;
        }
        // Every progress screen here is created without a Cancel command.
        progressForm = new ProgressForm(title, message, model, this, cancelable);
        display.setCurrent(progressForm);
    }

    // n.b. errorCode here should really be grabbed from model, but whatever
    public void onAsyncComplete(Object result, int errorCode)
    {
        // Clearing progressForm here ends the in-progress state, so later ensureMainMenu calls
        // work again.
        clearScreens();
        if(errorCode != 0)
        {
        	mainMenu = new MainMenu(this);
        	
            String errStr = null;
            
            // Codes 1025, 555 and 1035 get specific messages; any other nonzero code is shown as
            // its number.
            switch(errorCode)
            {
            	case 1025: errStr = "Bad username or password."; break;
            	case 555: errStr = "Invalid blog ID. Reselect target blog."; break;
            	case 1035: errStr = "Could not connect to server."; break;
            	default: errStr = "Error code: " + errorCode; break;
            }
            
            Alert error = new Alert("Failed", errStr, null, AlertType.ERROR);
            error.setTimeout(Alert.FOREVER);
            // The alert stays until it is dismissed and then gives way to the new menu.
            display.setCurrent(error, mainMenu);
        }
        else
        {
            switch(asyncOp)
            {
                case BlogClient.OP_POST:
                    showMainMenu();
                    break;
                case BlogClient.OP_FETCH_BLOGS:
                    currentScreen = new BlogSelectForm(this, (Vector)result);
                    display.setCurrent(currentScreen);
                    break;
                default:
                    System.err.println("unk asyncOp: " + asyncOp);
                    break;
            }
        }

        // Reset after either path, so a later completion without a new request falls to the
        // unknown-operation branch.
        asyncOp = 0;
        worker = null;
    }


    public void showEntryEditor(Entry e)
    {
        clearScreens();
        currentScreen = new EntryEditForm(this, e);
        display.setCurrent(currentScreen);
    }

    public void showNewEntry()
    {
        showEntryEditor(null);
    }

    public void showRegistration()
    {
        clearScreens();

        PrefsManager mgr = PrefsManager.getInstance();
        PrefsRecord settings = mgr.getRecord();
        // The serial is generated and saved only the first time, so the serial the user sees stays
        // the same across visits.
        if(!settings.hasOptional)
        {
            // generate a serial number the first time registration is shown
            settings.optionalValue = BlogClient.generateKey();
            settings.hasOptional = true;

            mgr.save();
        }

        currentScreen = new RegisterForm(this, settings);
        display.setCurrent(currentScreen);
    }

    /**
     * A valid code is stored with its flag and saved, which makes the menu stop adding the
     * register item. An invalid code shows an alert and then returns to the register screen that
     * was current.
     */
    public void verifyRegistration(PrefsRecord settings, String code)
    {
        if(BlogClient.isValidKey(settings.optionalValue, code))
        {
            settings.optionalSecondaryValue = code;
            settings.hasOptionalSecondary = true;

            PrefsManager.getInstance().save();

            clearScreens();
            mainMenu = new MainMenu(this);
            Alert error = new Alert("Registered OK", "Thank you for registering! Your contribution helps support " +
                                                    "improvements.", null, AlertType.CONFIRMATION);
            error.setTimeout(Alert.FOREVER);
            display.setCurrent(error, mainMenu);
        }
        else
        {
            Alert error = new Alert("Invalid Code", "See www.mobileblog.example/help/ for instructions.",
                                    null, AlertType.ERROR);
            error.setTimeout(Alert.FOREVER);
            display.setCurrent(error);
        }
    }

    public void showUserSetup()
    {
        clearScreens();
        currentScreen = new UserSetupForm(this);
        display.setCurrent(currentScreen);
    }

    public void showHostSetup()
    {
        clearScreens();
        currentScreen = new BlogHostForm(this);
        display.setCurrent(currentScreen);
    }

    public void quit()
    {
        destroyApp(false);
        notifyDestroyed();
    }

    public void startApp()
    {
        // The menu is shown only on the first start; a restart after pause keeps whatever screen
        // was current.
        if (!started)
        {
            started = true;
            showMainMenu();
        }
    }

    public void pauseApp()
    {
    }

    /**
     * Releasing the model after clearing the screens leaves nothing for a later async completion
     * to use.
     */
    public void destroyApp(boolean unconditional)
    {
        clearScreens();
        model = null;
    }
}
