/*
 * Checks the register screen: it shows an 8-character serial that stays the same on each opening,
 * refuses a wrong code with an "Invalid Code" alert, and leaves hasOptionalSecondary false.
 */
package com.ralleren.kablog;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class RegisterTest
{
    @Test
    public void registerKeepsItsSerialAndRefusesAWrongCode() throws Exception
    {
        Phone phone = Phone.start();
        phone.choose("Setup User");
        phone.save(UserSetupForm.class, "buddy", "TEST_PASSWORD_PLACEHOLDER");
        Vector<String> items = phone.menuItems();
        // After user setup the register item is in the menu but not as its last item.
        assertTrue(items.indexOf(MainMenu.REGISTER_LABEL) < items.size() - 1);

        phone.choose(MainMenu.REGISTER_LABEL);
        RegisterForm form = phone.waitFor(RegisterForm.class);
        String serial = ((StringItem)form.get(0)).getText();
        assertEquals(8, serial.length());
        ((TextField)form.get(1)).setString("00000000");
        Phone.press(form, "Verify");
        assertEquals("Invalid Code", phone.waitFor(javax.microedition.lcdui.Alert.class).getTitle());
        phone.dismissAlert();
        Phone.press(phone.waitFor(RegisterForm.class), "Close");

        phone.choose(MainMenu.REGISTER_LABEL);
        assertEquals(serial, ((StringItem)phone.waitFor(RegisterForm.class).get(0)).getText());
        // The refused code leaves the flag in the preferences unset.
        assertFalse(PrefsManager.getInstance().getRecord().hasOptionalSecondary);
    }
}
