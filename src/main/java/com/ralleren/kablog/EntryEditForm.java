/*
 * Form for writing or changing a locally stored blog entry: title, body and creation date. Save
 * writes the fields into the Entry and stores it through EntryStore. Post does the same, then
 * hands the entry's id to the MIDlet for posting. Both return to the main menu only when storing
 * succeeded, while Cancel returns without storing.
 */
package com.ralleren.kablog;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import com.ralleren.xmlrpc.DateFormatter;
import com.ralleren.storage.StorageException;

/**
 * Editing blog entry from local RMS storage
 */
public class EntryEditForm extends Form implements CommandListener
{
	/**
	 * Null until an existing entry is passed in or the first save creates one; later saves rewrite
	 * this same record.
	 */
	protected Entry entry;
	
	private TextField titleField;
	private TextField bodyField;
	private DateField createdField;

	private KablogMIDlet midlet;
	private Command cancelCommand;
	private Command saveCommand;
	private Command postCommand;
	
	private static final String CANCEL_LABEL = "Cancel";
	private static final String POST_LABEL = "Post";
	private static final String SAVE_LABEL = "Save";

	Alert alert;
	Object lock;
	
	
	/**
	 * Construct new entry form
	 */
	public EntryEditForm(KablogMIDlet m)
	{
		super("Edit Entry");
		this.midlet = m;
		entry = null;

		titleField = new TextField("Title:", "", 64, TextField.ANY);
		// The body starts with a "<p>" tag and is capped at 256 characters.
		bodyField = new TextField("Body:", "<p>", 256, TextField.ANY);
		createdField = new DateField("Created:", DateField.DATE_TIME);
		// A new entry defaults to the current date and time.
		createdField.setDate(new Date());

		append(titleField);
		append(bodyField);
		append(createdField);

		saveCommand = new Command(SAVE_LABEL, Command.SCREEN, 2);
		postCommand = new Command(POST_LABEL, Command.SCREEN, 2);
		cancelCommand = new Command(CANCEL_LABEL, Command.SCREEN, 3);
		addCommand(postCommand);
		addCommand(saveCommand);
		addCommand(cancelCommand);
		
		// start listening
		setCommandListener(this);
	}
	
	/**
	 * Edit an existing entry. If null passed, it bails out and 
	 * it's the same as the empty constructor
	 * @see EntryEditForm#EntryEditForm(KablogMIDlet)
	 */
	public EntryEditForm(KablogMIDlet m, Entry e)
	{
		// Fields that are null in the entry keep the empty constructor's defaults, and an
		// unparseable created string is logged while the date stays at now.
		this(m);

		if(e != null)
		{
			entry = e;
			
			if(entry.title != null)
			{
				titleField.setString(entry.title);
			}

			if(entry.body != null)
			{
				bodyField.setString(e.body);
			}
			
			if(e.created != null)
			{
				try
				{
					createdField.setDate(DateFormatter.parse(entry.created, DateField.DATE_TIME));
				}
				catch(Throwable t)
				{
					System.err.println("Bad creation date: ");
					t.printStackTrace();
				}
			}
		}
	}
	
	public void commandAction(Command c, Displayable d)
	{
		// An entry that could not be saved is neither posted nor left: its alert returns here.
		if(c == postCommand && saveEntry())
		{
			Vector v = new Vector(1);
			// The id is read after saveEntry has stored the entry and is sent as a one-element
			// Vector of Integer ids.
			v.addElement(new Integer(entry.getId()));
			midlet.postEntry(v, true);

			midlet.ensureMainMenu();
		}
		else if(c == saveCommand && saveEntry())
		{
			midlet.ensureMainMenu();
		}
		else if(c == cancelCommand)
		{
			midlet.ensureMainMenu();
		}
	}
	
	
	protected boolean saveEntry()
	{
		try
		{
			EntryStore blogDb = EntryStore.getInstance();
			
			if (entry == null)
			{
				entry = blogDb.createEntry();
			}

			try
			{
				// If formatting fails, the error is logged and created keeps its previous value,
				// which is null for a freshly created entry.
				entry.created = DateFormatter.format(createdField.getDate(), DateField.DATE_TIME);
			} 
			catch (Throwable t)
			{
				System.err.println("(save) bad sCreationDate: ");
				t.printStackTrace();
			}

			entry.title = titleField.getString();
			entry.body = bodyField.getString();
			// Every entry saved here is marked for publishing.
			entry.publish = true;
			
			blogDb.saveRecord(entry);
			return true;
		}
		
		catch (StorageException ex)
		{
			System.err.println("Couldn't save: " + ex);
			alert = new Alert("Failed", "Couldn't save: " + ex.getMessage(), null, AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			// The alert stays until dismissed and then shows this form again, so the typed text is
			// kept.
			Display.getDisplay(midlet).setCurrent(alert, this);
			return false;
		}		
	}
	
}
