/*
 * Base for records kept by RecordDatabase; writeTo and readFrom put the int id first, so overrides
 * must call super in the same order. UNSET_ID marks a record not yet saved.
 */
package com.ralleren.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class Persistable {
    public static final int UNSET_ID = -666;

    protected int id = UNSET_ID;

    public void writeTo(DataOutputStream dataOut) throws IOException {
        dataOut.writeInt(id);
    }

    public void readFrom(DataInputStream dataIn) throws IOException {
        id = dataIn.readInt();
    }

    public int getId() {
        return id;
    }

    public void setId(int value) {
        this.id = value;
    }
}
