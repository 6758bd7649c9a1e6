/*
 * Checked failure from RecordDatabase; code and errorCode hold the same value, CODE_STORE_ERROR
 * when the store fails and CODE_RECORD_ERROR when a record does.
 */
package com.ralleren.storage;

public class StorageException extends Exception {
    static final int CODE_NONE = 0;
    static final int CODE_STORE_ERROR = 1;
    static final int CODE_RECORD_ERROR = 2;

    public final int code;
    public int errorCode;

    public StorageException(int errorCode, String msg) {
        super(msg);
        this.errorCode = errorCode;
        this.code = errorCode;
    }
}
