/*
 * Tests the cache of blog entries on the phone: saving a new entry, cancelling one, listing,
 * editing and deleting cached entries, and saving an entry whose record was removed while the
 * editor was open. Each test starts a fresh Phone with a user saved, then checks both the screens
 * shown and the record count of EntryStore.
 */
package com.ralleren.kablog;

import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

public class EntryTest
{
    Phone phone;

    @Before
    public void start() throws Exception
    {
        phone = Phone.start();
        // the test account skips blog selection
        phone.choose("Setup User");
        phone.save(UserSetupForm.class, "buddy", "TEST_PASSWORD_PLACEHOLDER");
    }

    @Test
    public void newEntrySaveCachesItAndCancelSavesNothing() throws Exception
    {
        phone.choose("New Entry");
        Phone.press(phone.waitFor(EntryEditForm.class), "Cancel");
        assertFalse(phone.menuItems().contains("View Cache"));
        // With nothing cached the menu has no View Cache item and the store is empty.
        assertEquals(0, EntryStore.getInstance().getRecordCount());

        phone.newEntry("Hello", "World");
        assertTrue(phone.menuItems().contains("View Cache"));
        // Rewinds the enumeration so loadEntry returns the first record.
        EntryStore.getInstance().resetEnumeration();
        Entry entry = EntryStore.getInstance().loadEntry();
        assertEquals("Hello", entry.title);
        assertEquals("World", entry.body);
    }

    @Test
    public void viewCacheEditsDeletesAndGoesBack() throws Exception
    {
        phone.newEntry("A title longer than sixteen", "first body");
        phone.newEntry("", "Only a body");

        CachedEntriesForm list = phone.viewCache();
        Phone.press(list, "Back");
        list = phone.viewCache();
        ChoiceGroup entries = (ChoiceGroup)list.get(0);
        // Row labels are today's date in DATE style, a newline, then the title cut to 16
        // characters, or the body when the title is empty; "A title longer than sixteen" becomes
        // "A title longer t".
        String date = com.ralleren.xmlrpc.DateFormatter.format(new java.util.Date(), javax.microedition.lcdui.DateField.DATE);
        assertTrue(labelIndex(entries, date + "\nOnly a body") >= 0);

        entries.setSelectedIndex(labelIndex(entries, date + "\nA title longer t"), true);
        // Called by hand because setSelectedIndex does not notify the form; with one row ticked
        // the form offers Post and Delete.
        list.itemStateChanged(entries);
        assertTrue(Phone.hasCommand(list, "Post") && Phone.hasCommand(list, "Delete"));
        Phone.press(list, "Edit");
        EntryEditForm editor = phone.waitFor(EntryEditForm.class);
        assertEquals("A title longer than sixteen", ((TextField)editor.get(0)).getString());
        phone.save(EntryEditForm.class, "Edited");
        // Saving an edited entry replaces its record instead of adding one, so the count stays at
        // 2.
        assertEquals(2, EntryStore.getInstance().getRecordCount());

        // With both rows ticked Edit is withdrawn, and Delete removes every ticked entry.
        list = phone.viewCache(true, true);
        assertTrue(labelIndex((ChoiceGroup)list.get(0), date + "\nEdited") >= 0);
        assertFalse(Phone.hasCommand(list, "Edit"));
        Phone.press(list, "Delete");
        assertFalse(phone.menuItems().contains("View Cache"));
        assertEquals(0, EntryStore.getInstance().getRecordCount());
    }

    @Test
    public void entriesWithOneTitleOnOneDayKeepTheirOwnRows() throws Exception
    {
        phone.newEntry("Same", "first");
        phone.newEntry("Same", "second");
        // Two flags tick two distinct rows, so Delete must remove both records for the count to
        // reach 0.
        Phone.press(phone.viewCache(true, true), "Delete");
        assertEquals(0, EntryStore.getInstance().getRecordCount());
    }

    @Test
    public void savingAnEntryThatIsGoneShowsAnAlertAndKeepsTheEditor() throws Exception
    {
        phone.newEntry("Gone", "body");
        Phone.press(phone.viewCache(true), "Edit");
        EntryEditForm editor = phone.waitFor(EntryEditForm.class);
        // The record is deleted behind the open editor, so Save finds the entry gone; the alert is
        // shown and the same editor instance returns.
        EntryStore.getInstance().deleteRecord(editor.entry.getId());
        Phone.press(editor, "Save");
        phone.dismissAlert();
        assertSame(editor, phone.waitFor(EntryEditForm.class));
    }

    /**
     * Returns the row whose label matches exactly, or -1 when none does.
     */
    static int labelIndex(ChoiceGroup entries, String label)
    {
        for(int i = 0; i < entries.size(); i++)
        {
            if(entries.getString(i).equals(label)) return i;
        }
        return -1;
    }
}
