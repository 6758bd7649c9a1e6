/*
 * IOException that carries the line and column of a parse failure, added to the message as
 * "@line:column" with default text when the message is null. printStackTrace also prints the
 * cause's trace after its own.
 */
package xml.writer;

import java.io.IOException;

public class ParseError extends IOException {

    protected Exception cause;

    protected int line = -1;

    protected int column = -1;

    public ParseError(String message, Exception cause, int line, int column) {
        super((message == null ? "ParseException" : message) +
                " @" + line + ":" + column);
        this.cause = cause;
        this.line = line;
        this.column = column;
    }

    public void printStackTrace() {
        super.printStackTrace();
        if (cause != null) {
            cause.printStackTrace();
        }
    }

    public int getLine() {
        return line;
    }
}
