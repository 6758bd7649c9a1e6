/*
 * Lets the user pick a target blog from a list whose elements are Hashtables with blogName and
 * blogid keys, and stores the chosen id in preferences. The PrefsForm constructor calls loadPrefs
 * before blogs is assigned, so that call only records the stored blog id. This constructor then
 * builds the choice list and preselects the blog whose id matches.
 */
package com.ralleren.kablog;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.StringItem;

public class BlogSelectForm extends PrefsForm
{
	private Vector blogs;
	
	private ChoiceGroup blogChoice;
	// set by loadPrefs() during the super constructor, so it must not be re-initialized here
	private String selectedBlogId;

	public BlogSelectForm(KablogMIDlet m, Vector blogs)
	{
		super("Select Blog", m);
		this.blogs = blogs;
		buildBlogList();
	}
	
	
	protected void buildBlogList()
	{
		try
		{
			if(blogs != null)
			{
				Hashtable blog;
				
				int sz = blogs.size();
				int selected = -1;
				String nameList[] = new String[sz];
				
				for(int i = 0; i < sz; i++)
				{
					blog = (Hashtable)blogs.elementAt(i);
					nameList[i] = (String)blog.get("blogName");
					// Example: a stored id of "3" and a second blog with blogid "3" give selected
					// 1; with no match, selected stays -1 and no selection is forced.
					if(selectedBlogId != null && ((String)blog.get("blogid")).equals(selectedBlogId))
					{
						selected = i;
					}
				}
				
				blogChoice = new ChoiceGroup("Target Blog:", Choice.EXCLUSIVE, nameList, null);
				if(selected != -1)
				{
					blogChoice.setSelectedIndex(selected, true);
				}
				append(blogChoice);
			}
			else
			{
				append(new StringItem("-Error-", "Couldn't load blogs list."));
				// With no list there is nothing to save, so the save command is taken away.
				removeCommand(saveCommand);
			}
		}
		catch (Exception ex)
		{
			System.err.println("build blogsList ex: " + ex);
			append(new StringItem("-Error-", "Couldn't build blogs list."));
			removeCommand(saveCommand);
		}
	}
	
	
	public void loadPrefs(PrefsRecord r)
	{
		if(r.blogIdSet)
		{
			selectedBlogId = r.blogId;
		}
		
		if(blogs != null)
		{
			buildBlogList();
		}
	}

	public void savePrefs(PrefsRecord r)
	{
		// fetch the selected blog and save it to prefs
		int selected = blogChoice.getSelectedIndex();
		if(selected >= 0)
		{
			String blogId = (String)((Hashtable)blogs.elementAt(selected)).get("blogid");
			if(blogId != null)
			{
				r.blogId = blogId;
				r.blogIdSet = true;
			}
		}
	}

}
