/*
 * Preference screen that edits the blog host URL in one text field of up to 128 characters; saving
 * copies the text back and sets urlSet.
 */
package com.ralleren.kablog;

import javax.microedition.lcdui.TextField;

public class BlogHostForm extends PrefsForm
{
	private TextField urlField;

	public BlogHostForm(KablogMIDlet m)
	{
		super("Blog Host Setup", m);
	}

	public void loadPrefs(PrefsRecord r)
	{
		urlField = new TextField("Full URL:", r.url, 128, TextField.ANY);
		append(urlField);
	}

	public void savePrefs(PrefsRecord r)
	{
		r.url = urlField.getString();
		r.urlSet = true;
	}

}
