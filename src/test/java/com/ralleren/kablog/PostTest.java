/*
 * Tests posting entries to a local BlogServer offering two blogs: from the editor, with the server
 * stopped, and several at once from View Cache. Before each test the phone is set up and Select
 * Blog is saved unchanged; the server stops after each test.
 */
package com.ralleren.kablog;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import javax.microedition.lcdui.DateField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import blogserver.BlogServer;

public class PostTest
{
    BlogServer server;
    Phone phone;

    @Before
    public void selectBlog() throws Exception
    {
        server = new BlogServer(0, "ann", "secret", Arrays.asList("Diary", "Travel")).start();
        phone = Phone.start();
        phone.setup("ann", "secret", "http://127.0.0.1:" + server.getPort() + "/");
        phone.choose("Select Blog");
        // Saving without a change keeps the first blog, which the server later reports as blog id
        // "1".
        Phone.press(phone.waitFor(BlogSelectForm.class), "Save");
    }

    @After
    public void stop()
    {
        server.stop();
    }

    @Test
    public void postFromTheEditorSendsTheEntryAndEmptiesTheCache() throws Exception
    {
        phone.choose("New Entry");
        EntryEditForm editor = phone.waitFor(EntryEditForm.class);
        // A fixed time in whole seconds goes into item 2, so the dateCreated the server receives
        // can be compared exactly; XML-RPC dates carry no milliseconds.
        Date created = new Date(1700000000000L);
        ((DateField)editor.get(2)).setDate(created);
        phone.fill(editor, "Hello", "World");
        Phone.press(editor, "Post");

        // A successful post removes the entry from the cache, so View Cache is gone from the menu.
        assertFalse(phone.menuItems().contains("View Cache"));
        assertEquals(1, server.posts.size());
        Map<String, Object> post = server.posts.get(0);
        assertEquals("1", post.get("blogid"));
        assertEquals("Hello", post.get("title"));
        assertEquals("World", post.get("description"));
        assertEquals(created, post.get("dateCreated"));
        assertEquals(Boolean.TRUE, post.get("publish"));
    }

    @Test
    public void failedPostKeepsTheEntryCached() throws Exception
    {
        // Stopped before posting so the connection fails.
        server.stop();
        phone.choose("New Entry");
        EntryEditForm editor = phone.waitFor(EntryEditForm.class);
        phone.fill(editor, "Hello", "World");
        Phone.press(editor, "Post");

        assertEquals("Could not connect to server.", phone.dismissAlert());
        assertTrue(phone.menuItems().contains("View Cache"));
        // The entry stays cached although the post failed.
        assertEquals(1, EntryStore.getInstance().getRecordCount());
    }

    @Test
    public void postFromViewCacheSendsEverySelectedEntry() throws Exception
    {
        phone.newEntry("One", "first");
        phone.newEntry("Two", "second");

        // Both rows are ticked, so Post sends each of them, and each is removed after sending.
        Phone.press(phone.viewCache(true, true), "Post");

        assertFalse(phone.menuItems().contains("View Cache"));
        assertEquals(2, server.posts.size());
        assertEquals(0, EntryStore.getInstance().getRecordCount());
    }
}
