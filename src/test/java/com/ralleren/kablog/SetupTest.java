/*
 * Drives the Kablog MIDlet through the Phone test helper. The first test saves a username and
 * password, checks that Cancel throws away an edit, and checks that the saved values come back
 * into the form after a restart. The second checks that setting a host adds a Select Blog menu
 * entry and stores the URL in the preferences record.
 */
package com.ralleren.kablog;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class SetupTest
{
    @Test
    public void userSetupIsStoredKeptOnCancelAndSurvivesRestart() throws Exception
    {
        Phone phone = Phone.start();
        phone.choose("Setup User");
        phone.save(UserSetupForm.class, "ann", "secret");
        assertEquals(Arrays.asList("Setup Host", "Setup User"), phone.menuItems());

        phone.choose("Setup User");
        UserSetupForm form = phone.waitFor(UserSetupForm.class);
        ((TextField)form.get(0)).setString("bob");
        // The first field was changed to bob before Cancel, so a stored username still reading ann
        // shows that Cancel leaves the record unchanged.
        Phone.press(form, "Cancel");
        assertEquals("ann", PrefsManager.getInstance().getRecord().username);

        phone.restart();
        assertEquals(Arrays.asList("Setup Host", "Setup User"), phone.menuItems());
        phone.choose("Setup User");
        form = phone.waitFor(UserSetupForm.class);
        assertEquals("ann", ((TextField)form.get(0)).getString());
        assertEquals("secret", ((TextField)form.get(1)).getString());
    }

    @Test
    public void hostSetupOffersSelectBlog() throws Exception
    {
        Phone phone = Phone.start();
        phone.setup("ann", "secret", "http://127.0.0.1:9/rpc");
        assertEquals(Arrays.asList("Select Blog", "Setup Host", "Setup User"), phone.menuItems());
        assertEquals("http://127.0.0.1:9/rpc", PrefsManager.getInstance().getRecord().url);
    }
}
