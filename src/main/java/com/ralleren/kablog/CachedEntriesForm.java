/*
 * Lists the cached entries as a multi-select list and acts on whatever rows are selected. Each
 * selection change rebuilds the command set. Each command maps the selected labels to record ids
 * through the label table built by the base form. Post hands all selected ids to the MIDlet for an
 * asynchronous publish, Edit opens the single selected entry, Delete removes records from the
 * store and their rows from the list, and Back is passed to the base form.
 */
package com.ralleren.kablog;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

public class CachedEntriesForm extends EntryListForm implements ItemStateListener
{
    /**
     * Post, Edit and Delete are created up front but only added to the screen by itemStateChanged,
     * so a freshly shown list offers Back alone.
     */
    Command postCommand;
    Command editCommand = new Command("Edit", Command.SCREEN, 2);
    Command deleteCommand;

    public CachedEntriesForm(EntryStore store, KablogMIDlet midlet)
    {
        super("Cached Entries", store, midlet);
        postCommand = new Command("Post", Command.SCREEN, 2);
        deleteCommand = new Command("Delete", Command.SCREEN, 3);

        // The base constructor adds Back without registering a listener, so this form receives
        // every command and passes the ones it does not handle, such as Back, to the base class.
        setCommandListener(this);
        setItemStateListener(this);
    }

    /**
     * The commands follow the selection count: none leaves only Back, exactly one adds Edit, Post
     * and Delete, and two or more keep Post and Delete but drop Edit. Adding a command that is
     * already on the screen has no effect in this UI API.
     */
    public void itemStateChanged(Item item)
    {
        if(entryChoices.equals(item))
        {
            // grab selected flags
            selectedFlags = new boolean[entryChoices.size()];
            entryChoices.getSelectedFlags(selectedFlags);

            int selectedCnt = 0;
            for(int i=0; i<selectedFlags.length; i++)
            {
                if(selectedFlags[i]) selectedCnt++;
            }

            if(selectedCnt > 0)
            {
                if(selectedCnt == 1) addCommand(editCommand);
                else removeCommand(editCommand);

                addCommand(postCommand);
                addCommand(deleteCommand);
            }
            else
            {
                removeCommand(editCommand);
                removeCommand(postCommand);
                removeCommand(deleteCommand);
            }
        }
    }

    public void commandAction(Command c, Displayable s)
    {
        if(c == postCommand)
        {
            Vector selectedEntries = getSelectedIds();

            // The ids are posted with publish set to true. ensureMainMenu then does nothing,
            // because postEntry has already put up the progress screen, and the menu returns when
            // the post completes.
            midlet.postEntry(selectedEntries, true);
            midlet.ensureMainMenu();
        }
        else if(c == editCommand)
        {
            selectedFlags = new boolean[entryChoices.size()];
            int numSelected = entryChoices.getSelectedFlags(selectedFlags);

            if(numSelected > 0)
            {
                // Edit is offered only when exactly one row is selected, so this loop opens a
                // single editor. A failed load is logged and the list stays on screen.
                for(int i=0; i<selectedFlags.length; i++)
                {
                    if(selectedFlags[i])
                    {
                        String key = entryChoices.getString(i);
                        Integer id = (Integer)idByLabel.get(key);

                        try
                        {
                            Entry entry = (Entry)store.loadRecord(id.intValue());
                            midlet.showEntryEditor(entry);
                        }
                        catch(com.ralleren.storage.StorageException dbEx)
                        {
                            System.err.println("getEntryByID dbEx: "+dbEx);
                        }
                    }
                }
            }
        }
        else if(c == deleteCommand)
        {
            Vector selectedEntries = getSelectedIds();

            // A delete that fails is logged and the loop continues, so the other selected entries
            // are still removed.
            for(int i=0; i<selectedEntries.size(); i++)
            {
                try
                {
                    Integer id = (Integer)selectedEntries.elementAt(i);
                    store.deleteRecord(id);
                    removeEntryId(id);
                }
                catch(com.ralleren.storage.StorageException dbEx)
                {
                    System.err.println("Delete rec dbEx: "+dbEx);
                }
            }

            // The rebuilt menu shows View Cache only while the store still holds records, so
            // deleting the last entry removes that item.
            midlet.ensureMainMenu();
        }
        else super.commandAction(c, s);
    }
}
