/*
 * Settings form for the user's name and password: loadPrefs builds both fields from the current
 * values, and savePrefs copies them back into the record.
 */
package com.ralleren.kablog;

import javax.microedition.lcdui.TextField;

public class UserSetupForm extends PrefsForm
{
    private TextField usernameField;
    private TextField passwordField;

    public UserSetupForm(KablogMIDlet midlet)
    {
        super("User Setup", midlet);
    }

    /**
     * The fields are created in loadPrefs, so this must not run before loadPrefs.
     */
    public void savePrefs(PrefsRecord settings)
    {
        settings.username = usernameField.getString();
        settings.password = passwordField.getString();

        // test account: skips blog selection
        if(settings.username.equals("buddy") && settings.password.equals("TEST_PASSWORD_PLACEHOLDER"))
        {
            settings.blogIdSet = true;
            settings.blogId = "testo";
        }

        // Set on every save; MainMenu then offers Setup Host next to Setup User.
        settings.rememberPassword = true;
    }

    /**
     * Both fields are limited to 32 characters, and the password field masks its input.
     */
    public void loadPrefs(PrefsRecord defaultPrefs)
    {
        usernameField = new TextField("Username:", defaultPrefs.username, 32, TextField.ANY);
        passwordField = new TextField("Password:", defaultPrefs.password, 32, TextField.PASSWORD);

        append(usernameField);
        append(passwordField);
    }
}
