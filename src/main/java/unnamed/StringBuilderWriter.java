package unnamed;

import java.io.Writer;

/**
 * A Writer that collects everything written to it in a string buffer.
 */
public final class StringBuilderWriter extends Writer {

    /**
     * Never cleared. toString returns everything written since construction, and writes after
     * close still append.
     */
    private StringBuffer buffer = new StringBuffer();

    public final void close() {
        // Nothing to do
    }

    public final void flush() {
        // Nothing to do
    }

    public final void write(int c) {
        // Only the low 16 bits of c are kept.
        buffer.append((char) c);
    }

    public final void write(char[] cbuf, int off, int len) {
        buffer.append(cbuf, off, len);
    }

    public final void write(String str) {
        buffer.append(str);
    }

    public final String toString() {
        return buffer.toString();
    }
}
