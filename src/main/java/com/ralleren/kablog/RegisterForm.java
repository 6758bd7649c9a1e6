/*
 * Shows the saved serial number and a code field. Verify hands the typed code and the same
 * settings record to the MIDlet for checking and saving, and Close returns to the main menu.
 */
package com.ralleren.kablog;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class RegisterForm extends Form implements CommandListener
{
    KablogMIDlet midlet;
    Command verifyCommand;
    Command closeCommand;
    TextField codeField;
    PrefsRecord settings;

    public RegisterForm(KablogMIDlet midlet, PrefsRecord settings)
    {
        super("Register");
        
        this.midlet = midlet;
        this.settings = settings;

        // Shows the serial that showRegistration generated and saved before opening this form.
        StringItem addSerial=new StringItem("Serial Num:", this.settings.optionalValue);
        append(addSerial);

        // The code field accepts at most 8 characters.
        codeField = new TextField("Reg. Code:", null, 8, TextField.ANY);
        append(codeField);

        verifyCommand = new Command("Verify", Command.SCREEN, 1);
        closeCommand = new Command("Close", Command.SCREEN, 1);
        this.addCommand(verifyCommand);
        this.addCommand(closeCommand);
        this.setCommandListener(this);
    }
    
    public void commandAction(Command c, Displayable s)
    {
        if(c == verifyCommand)
        {
            String code = codeField.getString();
            // The MIDlet decides the outcome; on failure this form stays current behind the error
            // alert, so the user can try again.
            midlet.verifyRegistration(settings, code);
        }
        else if(c == closeCommand)
        {
            midlet.ensureMainMenu();
        }
    }
}
