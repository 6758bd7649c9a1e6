/*
 * Base form for screens that list stored entries. loadEntries walks the entry store and shows each
 * entry as a selectable row labelled with its date and a short title. It also records the
 * label-to-id mapping that getSelectedIds and removeEntryId use to turn rows back into record ids.
 * Subclasses add their own commands and pass Back here, which returns to the main menu.
 */
package com.ralleren.kablog;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class EntryListForm extends Form implements CommandListener
{
	public final static boolean debug = false;
    protected EntryStore store;
    protected Command backCommand;
    /**
     * Refilled from the list on every read of the selection, so it reflects the selection only as
     * of the last call that reads it.
     */
    protected boolean[] selectedFlags;
    /**
     * Maps each row label to its record id. Labels are made unique in loadEntries, so each row
     * resolves to exactly one id.
     */
    protected Hashtable idByLabel;
    protected ChoiceGroup entryChoices = null;
    protected KablogMIDlet midlet;

    public EntryListForm(String title, EntryStore store, KablogMIDlet midlet)
    {
        super(title);
        this.store = store;
        this.midlet = midlet;
        // Runs before subclass field initializers, so loadEntries must not rely on anything a
        // subclass sets up.
        loadEntries();

        backCommand = new Command("Back", Command.BACK, 1);
        addCommand(backCommand);
    }

    public void commandAction(Command c, Displayable s)
    {
        if(c == backCommand)
        {
            midlet.ensureMainMenu();
        }
    }

    /**
     * Rebuilds the list from the store. If the store throws partway, the rows read so far are
     * still appended, and idByLabel holds only those rows.
     */
    protected void loadEntries()
    {
        // remove the previous choice group from the form
        if(entryChoices != null)
        {
            // Finds the old choice group by position in the form and deletes it, so a reload does
            // not show two lists.
            for(int i=0; i<size(); i++)
            {
                if(get(i).equals(entryChoices))
                {
                    delete(i);
                    break;
                }
            }
        }

        entryChoices = null;

        try
        {
            store.resetEnumeration();

            Entry entry = null;
            idByLabel = new Hashtable(store.getRecordCount());
            entryChoices = new ChoiceGroup(null, Choice.MULTIPLE);

            while((entry = store.loadEntry()) != null)
            {
                Date d = null;
                String title = entry.title;

                // fall back to body content if title is empty, then cut to 16 chars
                if(title == null || title.length() == 0)
                {
                    if(entry.body != null && entry.body.length() > 0)
                        title = entry.body;
                }

                // Keeps at most the first 16 characters; for example, "Hello world from my phone"
                // becomes "Hello world from".
                title = title.substring(0, (title.length() > 16) ? 16 : title.length());

                // use the current date if the created date can't be parsed
                try
                {
                    d = com.ralleren.xmlrpc.DateFormatter.parse(entry.created, DateField.DATE_TIME);
                }
                catch(Throwable ex)
                {
                }
                finally
                {
                    // Runs after the catch, so any parse failure, including a thrown error, still
                    // leaves a usable date.
                    if(d == null) d = new Date();
                }

                String dateStr = com.ralleren.xmlrpc.DateFormatter.format(d, DateField.DATE);
                // The label is also the lookup key, so an entry whose date and title are already
                // listed gets a number after its title, and each row keeps its own id.
                String key = dateStr+"\n"+title;
                // Tries " (2)", then " (3)", and so on; two entries both titled "Trip" on the same
                // day list as "Trip" and "Trip (2)".
                for(int n = 2; idByLabel.containsKey(key); n++) key = dateStr+"\n"+title+" ("+n+")";

                idByLabel.put(key, new Integer(entry.getId()));
                entryChoices.append(key, null);
            }
        }
        catch(com.ralleren.storage.StorageException dbEx)
        {
            System.err.println("search db failed: "+dbEx);
        }

        if(entryChoices != null)
        {
            append(entryChoices);
        }
    }

    /**
     * Returns the ids of the selected rows in list order, looked up through the row labels, and an
     * empty vector when nothing is selected.
     */
    protected Vector getSelectedIds()
    {
        Vector selectedEntries = new Vector(entryChoices.size());

        // grab selected flags
        selectedFlags = new boolean[entryChoices.size()];
        int numSelected = entryChoices.getSelectedFlags(selectedFlags);

        if(numSelected > 0)
        {
            for(int i=0; i<selectedFlags.length; i++)
            {
                if(selectedFlags[i])
                {
                    String key = entryChoices.getString(i);

                    Integer id = (Integer)idByLabel.get(key);
                    selectedEntries.addElement(id);
                }
            }
        }

        return selectedEntries;
    }

    /**
     * Deletes only the first row whose label maps to the given id; the label table itself keeps
     * the entry.
     */
    protected void removeEntryId(Integer id)
    {
        for(int i=0; i<entryChoices.size(); i++)
        {
            String key = entryChoices.getString(i);
            Integer keyId = (Integer)idByLabel.get(key);

            if (keyId == id)
            {
                entryChoices.delete(i);
                break;
            }
        }
    }
}
