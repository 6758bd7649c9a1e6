/*
 * Tests that Select Blog lists the server's blogs in their order and that the saved choice comes
 * back selected the next time the form opens.
 */
package com.ralleren.kablog;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import blogserver.BlogServer;

public class SelectBlogTest
{
    BlogServer server;
    Phone phone;

    @Before
    public void start() throws Exception
    {
        server = new BlogServer(0, "ann", "secret", Arrays.asList("Diary", "Travel")).start();
        phone = Phone.start();
    }

    @After
    public void stop()
    {
        server.stop();
    }

    @Test
    public void selectBlogListsBlogsAndStoresTheChoice() throws Exception
    {
        phone.setup("ann", "secret", "http://127.0.0.1:" + server.getPort() + "/");
        phone.choose("Select Blog");
        BlogSelectForm form = phone.waitFor(BlogSelectForm.class);
        ChoiceGroup blogs = (ChoiceGroup)form.get(0);
        assertEquals("Diary", blogs.getString(0));
        assertEquals("Travel", blogs.getString(1));
        // Picks the second blog, so the stored choice differs from the default first row.
        blogs.setSelectedIndex(1, true);
        Phone.press(form, "Save");

        // Once a blog is saved the menu offers New Entry.
        assertTrue(phone.menuItems().contains("New Entry"));
        phone.choose("Select Blog");
        // Index 1 selected again shows the choice was stored.
        assertEquals(1, ((ChoiceGroup)phone.waitFor(BlogSelectForm.class).get(0)).getSelectedIndex());
    }
}
