/*
 * Holds one cached blog entry and serializes it as the base record data, followed by the created
 * date, the publish flag, the title and the body.
 */
package com.ralleren.kablog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.ralleren.storage.Persistable;

/**
 * Persistent record format for a cached blog entry.
 */
public class Entry extends Persistable
{
    public String title;
    public String body;
    public String created;
    public boolean publish;

    /**
     * Title and body start empty so a new entry always has strings to show and write.
     */
    public Entry()
    {
        title = "";
        body = "";
    }

    public String toString()
    {
        return ("Entry: "+id+"\nCreated: "+created+"\nPublish: "+publish+"\n"+"Title: "+title+"\nBody: "+body+"\n");
    }

    public void writeTo(DataOutputStream os) throws IOException
    {
        super.writeTo(os);
        os.writeUTF(created);
        os.writeBoolean(publish);
        os.writeUTF(title);
        os.writeUTF(body);
    }

    /**
     * Fields are read in exactly the order writeTo writes them. Changing either method alone would
     * make stored records decode into the wrong fields.
     */
    public void readFrom(DataInputStream is) throws IOException
    {
        super.readFrom(is);
        created = is.readUTF();
        publish = is.readBoolean();
        title = is.readUTF();
        body = is.readUTF();
    }
}
