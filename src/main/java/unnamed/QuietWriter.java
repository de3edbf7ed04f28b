/*
 * Wraps a Writer and forwards each call to it, swallowing any IOException so callers need no try
 * blocks. It also adds helpers that write a char or text, with or without a trailing newline.
 */
package unnamed;

import java.io.IOException;
import java.io.Writer;

public final class QuietWriter extends Writer
{
    public QuietWriter(Writer writer)
    {
        // The wrapped writer also serves as the lock object for Writer's own synchronization.
        super(writer);
        out = writer;
    }

    public final void close()
    {
        try
        {
            out.close();
            return;
        }
        catch(IOException _ex)
        {
            return;
        }
    }

    public final void flush()
    {
        try
        {
            out.flush();
            return;
        }
        catch(IOException _ex)
        {
            return;
        }
    }

    public final void write(int c)
    {
        try
        {
            out.write(c);
            return;
        }
        catch(IOException _ex)
        {
            return;
        }
    }

    public final void write(char cbuf[], int off, int len)
    {
        try
        {
            out.write(cbuf, off, len);
            return;
        }
        catch(IOException _ex)
        {
            return;
        }
    }

    public final void write(String s)
    {
        try
        {
            // Forwards the whole string through the (String, int, int) overload.
            out.write(s, 0, s.length());
            return;
        }
        catch(IOException _ex)
        {
            return;
        }
    }

    public final void writeChar(char c)
    {
        write(String.valueOf(c));
    }

    private void newLine()
    {
        // Writes a single '\n' (code 10), whatever the platform's line separator is.
        write(10);
    }

    public final void writeText(String s)
    {
        // null is written as the text "null".
        if(s == null)
            s = "null";
        write(s);
    }

    public final void writeCharLine(char c)
    {
        writeChar(c);
        newLine();
    }

    public final void writeTextLine(String s)
    {
        writeText(s);
        newLine();
    }

    private Writer out;
}
