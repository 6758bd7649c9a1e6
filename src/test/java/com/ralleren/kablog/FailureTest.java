/*
 * Checks that a failing network job shows its alert and then returns to the main menu: a wrong
 * password, a stored blog id the server lacks, a stopped server, and a job that fails before its
 * progress screen is shown.
 */
package com.ralleren.kablog;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import blogserver.BlogServer;

public class FailureTest
{
    @Test
    public void failuresShowTheirAlertThenTheMenu() throws Exception
    {
        BlogServer server = new BlogServer(0, "buddy", "TEST_PASSWORD_PLACEHOLDER", Arrays.asList("Diary")).start();
        // The URL is built from getPort, so the test does not depend on a fixed port.
        String url = "http://127.0.0.1:" + server.getPort() + "/";
        Phone phone = Phone.start();

        phone.setup("buddy", "wrong", url);
        phone.choose("Select Blog");
        assertEquals("Bad username or password.", phone.dismissAlert());

        // the test account stores blog id "testo", which the server doesn't have
        phone.choose("Setup User");
        phone.save(UserSetupForm.class, "buddy", "TEST_PASSWORD_PLACEHOLDER");
        phone.choose("New Entry");
        EntryEditForm editor = phone.waitFor(EntryEditForm.class);
        phone.fill(editor, "Hello", "World");
        Phone.press(editor, "Post");
        assertEquals("Invalid blog ID. Reselect target blog.", phone.dismissAlert());

        server.stop();
        phone.choose("Select Blog");
        assertEquals("Could not connect to server.", phone.dismissAlert());
        // Waits for the main menu, proving the last alert leads back to it.
        phone.menu();
    }

    @Test
    public void aJobThatFailsBeforeItsProgressScreenIsShownStillShowsItsAlert() throws Exception
    {
        Phone phone = Phone.start();
        phone.setup("ann", "secret", "http://127.0.0.1:9/");
        KablogMIDlet midlet = phone.midlet;
        midlet.model.update(BlogClient.OP_FETCH_BLOGS, null);
        // run is called on the test thread, so the fetch has already failed before showProgress is
        // called.
        midlet.model.run();

        Phone.onEventThread(() -> midlet.showProgress(BlogClient.OP_FETCH_BLOGS));
        // An empty action waits until anything queued on the event thread by showProgress has run.
        Phone.onEventThread(() -> {});
        assertEquals("Could not connect to server.", phone.dismissAlert());
    }
}
