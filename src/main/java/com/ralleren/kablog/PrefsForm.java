/*
 * Base for preference screens that offer Save and Cancel over the shared PrefsRecord. Save lets
 * the subclass copy its fields into the record and then persists it. Either command then returns
 * to the main menu.
 */
package com.ralleren.kablog;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public abstract class PrefsForm extends Form implements CommandListener
{
	protected KablogMIDlet midlet;

	protected Command cancelCommand;
	protected Command saveCommand;
	
	protected static final boolean DEBUG = false;

	abstract public void savePrefs(PrefsRecord r);
	abstract public void loadPrefs(PrefsRecord r);

	/**
	 * Subclass loadPrefs runs inside this constructor, before subclass field initializers and
	 * constructor bodies, so it must not rely on them.
	 */
	public PrefsForm(String title, KablogMIDlet m)
	{
		super(title);
		this.midlet = m;
		
		PrefsManager prefs = PrefsManager.getInstance();

		cancelCommand = new Command("Cancel", Command.SCREEN, 2);
		saveCommand = new Command("Save", Command.SCREEN, 2);
		addCommand(saveCommand);
		addCommand(cancelCommand);
		
		// Load prefs and set up form fields
		loadPrefs(prefs.getRecord());
		
		// start listening
		setCommandListener(this);
	}
	
	protected void cancel()
	{
	
	}

	protected void save()
	{
		PrefsManager prefs = PrefsManager.getInstance();
		savePrefs(prefs.getRecord());
		prefs.save();
	}

	public void commandAction(Command c, Displayable d)
	{
		if(c == saveCommand)
		{
			save();
		}
		else if(c == cancelCommand)
		{
			cancel();
		}
		
		midlet.ensureMainMenu();
	}
}
