/*
 * Runs a BlogClient fetch of the blog list behind a ProgressForm on the emulator's display, then
 * waits until the form switches to the screen it was given. The first test covers success against
 * a local BlogServer, then failure once that server is stopped, where the form shows an error
 * text. The second test covers Cancel while the request waits on a socket that never answers.
 */
package com.ralleren.progress;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

import blogserver.BlogServer;

import com.ralleren.kablog.BlogClient;
import com.ralleren.kablog.Phone;

public class ProgressFormTest
{
    @Test
    public void startRunsTheJobAndShowsTheNextScreen() throws Exception
    {
        // Port 0 lets the system pick a free port, which getPort reads back; one blog name means
        // one entry in the fetched Vector.
        BlogServer server = new BlogServer(0, "ann", "secret", Arrays.asList("Diary")).start();
        Phone phone = Phone.start();
        phone.setup("ann", "secret", "http://127.0.0.1:" + server.getPort() + "/");
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());

        BlogClient job = new BlogClient();
        job.update(BlogClient.OP_FETCH_BLOGS, null);
        Form next = new Form("Next");
        new ProgressForm("Retrieving", "Please wait.", job, next, display).start();
        waitForNext(phone, next);
        assertEquals(1, ((Vector)job.getResult()).size());

        server.stop();
        // The same job runs again with the server gone; the form must still move on to the given
        // screen and report the failure code.
        job.update(BlogClient.OP_FETCH_BLOGS, null);
        Form menu = new Form("Menu");
        ProgressForm failing = new ProgressForm("Retrieving", "Please wait.", job, menu, display);
        failing.start();
        waitForNext(phone, menu);
        assertEquals("Failed with err code: 1035", failing.statusItem.getText());
    }

    @Test
    public void cancelStopsTheJobAndShowsTheNextScreen() throws Exception
    {
        assertTrue(new BlogClient().cancel());

        // Nothing ever accepts or answers on this socket, so the fetch keeps waiting until Cancel
        // is pressed.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Phone phone = Phone.start();
        phone.setup("ann", "secret", "http://127.0.0.1:" + silent.getLocalPort() + "/");
        BlogClient job = new BlogClient();
        job.update(BlogClient.OP_FETCH_BLOGS, null);
        Form next = new Form("Next");
        ProgressForm form = new ProgressForm("Retrieving", "Please wait.", job, next,
                Display.getDisplay(MIDletBridge.getCurrentMIDlet()));
        form.start();
        Phone.press(form, "Cancel");
        waitForNext(phone, next);
        silent.close();
    }

    static void waitForNext(Phone phone, Form next) throws Exception
    {
        // The screen switch comes some time after start returns, so this polls up to 500 times at
        // 20 ms each, about 10 seconds, before the final check.
        for(int i = 0; i < 500 && phone.current() != next; i++) Thread.sleep(20);
        assertSame(next, phone.current());
    }
}
