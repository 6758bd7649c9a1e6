/*
 * Builds the main menu from the saved settings and runs the action for the item the user picks.
 * Items unlock in stages as setup proceeds: Setup User first, Setup Host once the password is
 * remembered, Select Blog once a URL is set, and the full menu once a blog id is set. Selection
 * matches the chosen item's text against the label constants and calls the matching MIDlet screen
 * method; Exit quits.
 */
package com.ralleren.kablog;

import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * MainMenu fills in its items based on the saved user settings: only the
 * setup steps the user has reached are offered until a blog has been chosen.
 */

public class MainMenu extends List implements CommandListener
{
    /**
     * The labels double as action keys in commandAction, so changing one changes both what is
     * shown and what is matched.
     */
    protected static final String SETUP_USER_LABEL = "Setup User";
    protected static final String SETUP_HOST_LABEL = "Setup Host";
    protected static final String SELECT_BLOG_LABEL = "Select Blog";
    protected static final String NEW_ENTRY_LABEL = "New Entry";
    protected static final String VIEW_CACHE_LABEL = "View Cache";
    protected static final String REGISTER_LABEL = "--PLEASE REGISTER--";

    protected final static boolean DEBUG = false;
    protected PrefsManager settingsStore;
    protected Command exitCommand;
    protected KablogMIDlet midlet;

    public MainMenu(KablogMIDlet midlet)
    {
        super("Main Menu", List.IMPLICIT);
        
        this.midlet = midlet;

        settingsStore = PrefsManager.getInstance();

        // Items are built once, here, so a menu reflects the settings as they were when it was
        // created.
        buildMenu();

        // selecting a list item triggers its action, exit quits the MIDlet
        exitCommand = new Command("Exit", Command.EXIT, 2);
        addCommand(exitCommand);
        setCommandListener(this);
    }

    protected void buildMenu()
    {
        // With no saved preferences at all, only Setup User is offered.
        if(settingsStore.hasPrefs())
        {
            PrefsRecord settings = settingsStore.getRecord();

            // setup menu based on saved options
            if(settings.blogIdSet)
            {
                // registration needed?
                if(BlogClient.shouldNag(settings))
                {
                    // While shouldNag holds, the register item is the only item, so nothing else
                    // can be reached until registration.
                    append(REGISTER_LABEL, null);
                }
                else
                {
                    EntryStore dBase = EntryStore.getInstance();
                    // View Cache is listed only when the entry store holds at least one record.
                    if(dBase.getRecordCount() > 0) append(VIEW_CACHE_LABEL, null);

                    append(NEW_ENTRY_LABEL, null);
                    append(SELECT_BLOG_LABEL, null);
                    append(SETUP_HOST_LABEL, null);
                    append(SETUP_USER_LABEL, null);

                    // unregistered users get the register item at a random position
                    if(!settings.hasOptionalSecondary)
                    {
                        // size() counts the items appended just above, so max is at least 4 here.
                        int max = size();
                        if(max > 0)
                        {
                            Random rand = new Random();
                            int pos;

                            // Negative draws are rejected, so pos % max falls between 0 and max -
                            // 1; for example, with five items and a draw of 12, the item is
                            // inserted at position 2.
                            do
                            {
                                pos = rand.nextInt();
                            }
                            while(pos < 0);

                            insert(pos % max, REGISTER_LABEL, null);
                        }
                    }
                }
            }
            else if(settings.urlSet)
            {
                // A URL without a blog id allows blog selection but not writing entries.
                append(SELECT_BLOG_LABEL, null);
                append(SETUP_HOST_LABEL, null);
                append(SETUP_USER_LABEL, null);
            }
            else if(settings.rememberPassword)
            {
                // After user setup saves with the password remembered, host setup becomes
                // available.
                append(SETUP_HOST_LABEL, null);
                append(SETUP_USER_LABEL, null);
            }
            else
            {
                append(SETUP_USER_LABEL, null);
            }
        }
        else
        {
            append(SETUP_USER_LABEL, null);
        }
    }

    public void commandAction(Command c, Displayable s)
    {
        if(c == List.SELECT_COMMAND)
        {
            // IMPLICIT lists send SELECT_COMMAND on selection, and the chosen item's text picks
            // the action.
            String action = getString(getSelectedIndex());

            if(action != null)
            {
                // user has selected an action from the main menu
                if(action.equals(SETUP_USER_LABEL))
                {
                    midlet.showUserSetup();
                }
                else if(action.equals(SETUP_HOST_LABEL))
                {
                    midlet.showHostSetup();
                }
                else if(action.equals(SELECT_BLOG_LABEL))
                {
                    midlet.retrieveBlogs();
                }
                else if(action.equals(NEW_ENTRY_LABEL))
                {
                    midlet.showNewEntry();
                }
                else if(action.equals(VIEW_CACHE_LABEL))
                {
                    midlet.showCachedEntries();
                }
                else if(action.equals(REGISTER_LABEL))
                {
                    midlet.showRegistration();
                }

                // drop the settings reference once an action has been chosen
                settingsStore = null;
            }
        }
        else if(c == exitCommand)
        {
            midlet.quit();
        }
    }
}
