/*
 * Checks that right after Phone.start() the menu offers only Setup User, and that pressing Exit
 * leaves some MIDlet other than KablogMIDlet current.
 */
package com.ralleren.kablog;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest
{
    @Test
    public void firstStartOffersUserSetupAndExitQuits() throws Exception
    {
        Phone phone = Phone.start();
        assertEquals(Arrays.asList("Setup User"), phone.menuItems());
        Phone.press(phone.menu(), "Exit");
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof KablogMIDlet);
    }
}
