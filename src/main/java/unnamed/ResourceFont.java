/*
 * ResourceFont measures and draws text from a bitmap glyph strip using per-character width tables,
 * and draws outlined text with the device font. It also loads a packed resource file into
 * name-to-bytes tables that getImage decodes into images, parses numbered string tables, wraps and
 * splits text, and runs one timeout timer. init must run before getImage, because only
 * loadResourceFile fills imageData. All state is static and shared by every caller. Each glyph
 * advances by its table width minus one pixel; characters outside the direct range are looked up
 * in extraChars, whose widths sit at the end of a width table.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResourceFont
{
    /**
     * State of the single timer shared by checkTimeout and resetTimer.
     */
    private static boolean timerRunning;
    private static long timerStart;

    /**
     * Cell sizes assigned only by init.
     */
    public static int charWidth;
    public static int charHeight;
    public static int buttonCharWidth;
    public static int buttonCharHeight;
    public static int headlineCharWidth;
    public static int headlineCharHeight;

    /**
     * resourceCount comes from the first byte of the resource file, so it is 0 to 255. imageCount
     * counts successful getImage decodes.
     */
    public static int resourceCount;
    public static int imageCount;

    /**
     * Entry j pairs with the j-th of the last extraChars.length entries of a width table, and with
     * strip cell 123 + j - firstChar. While it is empty, as initialised, every lookup misses.
     */
    private static short[] extraChars;

    // -----------------------------------------------------------------------
    // Font metrics: how wide each glyph is drawn (bytes, value = pixel width)
    // -----------------------------------------------------------------------
    public static byte[] glyphWidths1;
    /**
     * Each table is indexed by character code minus the caller's firstChar.
     */
    public static byte[] glyphWidths2;
    public static byte[] glyphWidths3;

    /**
     * Both tables are keyed by resource name and filled by loadResourceFile: imageData holds the
     * raw bytes and imageSizes holds their length.
     */
    private static Hashtable imageData;
    private static Hashtable imageSizes;

    private static String resourcePath;

    static
    {
        timerRunning = false;
        timerStart = 0L;
        resourceCount = 0;
        imageCount = 0;
        extraChars = new short[0];

        glyphWidths1 = new byte[]{4,4,7,9,8,11,10,4,5,5,8,8,5,7,4,6,8,5,8,8,8,8,8,8,8,8,5,4,6,8,6,8,8,8,8,8,8,8,8,8,8,6,7,8,8,8,8,8,8,8,8,8,8,8,8,10,8,8,7,5,6,5,6,7,4,7,7,7,7,7,6,7,7,4,5,7,4,10,7,8,7,7,6,7,6,7,7,10,7,7,7,8,8,6,8,8,8,7,7,7,7,8,7};
        glyphWidths2 = new byte[]{4,4,7,9,4,9,9,4,5,5,8,8,5,7,4,7,8,5,8,8,9,8,8,8,8,8,4,5,6,8,6,8,8,8,8,8,8,8,8,8,8,6,7,8,8,9,8,8,8,8,8,8,8,8,8,9,8,8,8,5,7,5,8,7,4};
        glyphWidths3 = new byte[]{4,4,7,10,4,10,9,4,5,5,9,8,4,8,4,7,8,5,8,8,8,8,8,8,8,8,4,5,6,8,6,8,9,8,8,8,8,8,8,8,8,6,8,8,6,10,8,8,8,8,8,8,7,8,8,10,8,8,8,5,7,5,8,8,4};
    }

    /**
     * Any exception, including a missing resource stream, is printed and swallowed. Callers
     * therefore cannot assume imageData is filled.
     */
    public static void init()
    {
        try
        {
            charWidth = 16;
            charHeight = 15;
            buttonCharWidth = 16;
            buttonCharHeight = 16;
            headlineCharWidth = 16;
            headlineCharHeight = 16;
            loadResourceFile("/res.cf");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Calculates pixel width of a string given a font table.
     * Characters >= 193 are looked up in the extra-chars table.
     */
    public static final int measureWidth(String string, int firstChar, byte[] glyphWidths)
    {
        // Each character below 193 adds its width minus one. With widths 8 and 8, "AB" measures
        // 14. Other characters add the full width from extraCharWidth. A code below 193 must
        // satisfy code - firstChar being a valid index, or an ArrayIndexOutOfBoundsException is
        // thrown.
        int width = 0;
        for (int i = 0; i < string.length(); i++)
        {
            if (string.charAt(i) < 193)
            {
                width += glyphWidths[string.charAt(i) - firstChar] - 1;
            }
            else
            {
                width += extraCharWidth(string.charAt(i), glyphWidths);
            }
        }
        return width;
    }

    /**
     * Measures the text the same way as measureWidth, then draws each glyph by clipping to one
     * cell and drawing the whole font image shifted so that cell lands in the clip.
     */
    public static final void drawImageText(Graphics g, Image fontImage, String text,
                                           int x, int y, int cellWidth, int cellHeight,
                                           int firstChar, int justify, byte[] glyphWidths)
    {
        int drawOffset = 0;

        int totalWidth = 0;
        for (int i = 0; i < text.length(); i++)
        {
            if (text.charAt(i) < 193)
            {
                totalWidth += glyphWidths[text.charAt(i) - firstChar] - 1;
            }
            else
            {
                totalWidth += extraCharWidth(text.charAt(i), glyphWidths);
            }
        }

        // Justify 2 keeps x as the left edge, 8 centres and 4 right-aligns; any other value
        // behaves like 2. For example, a totalWidth of 42 with justify 8 starts the text 21 pixels
        // left of x.
        if (justify == 2)
        {
            drawOffset = 0;
        }
        else if (justify == 8)
        {
            drawOffset = totalWidth / 2;
        }
        else if (justify == 4)
        {
            drawOffset = totalWidth;
        }

        // glyph cells in the font image are 16 px wide when cellWidth is 16, otherwise 8 px
        int shift = 3;
        // The shift turns a cell index into a pixel offset: times 8, or times 16 when cells are 16
        // wide.
        if (cellWidth == 16)
        {
            shift = 4;
        }

        int xCursor = 0;
        for (int i = 0; i < text.length(); i++)
        {
            // Codes up to 'z' are drawn from their own cell. Every higher code, including 123 to
            // 192, is drawn from the extra cells that follow code 122 in the strip.
            if (text.charAt(i) <= 'z')
            {
                int clipX = x + xCursor - drawOffset;
                int srcY  = y;
                // Subtraction binds tighter than <<. With firstChar 32, 'A' (65) and shift 4, srcX
                // is 33 << 4 = 528.
                int srcX  = text.charAt(i) - firstChar << shift;
                g.setClip(clipX, srcY, cellWidth, cellHeight);
                // The whole strip is drawn shifted left by srcX so only the wanted cell lands
                // inside the clip.
                g.drawImage(fontImage, x + xCursor - srcX - drawOffset, srcY, Graphics.TOP | Graphics.LEFT);
                xCursor += glyphWidths[text.charAt(i) - firstChar] - 1;
            }
            else
            {
                // extraIndex stays 0 when no entry matches, so an unknown character draws the
                // first extra cell. If a code is listed more than once, the last match wins.
                int extraIndex = 0;
                for (int j = 0; j < extraChars.length; j++)
                {
                    if (extraChars[j] == text.charAt(i))
                    {
                        extraIndex = j;
                    }
                }
                int clipX = x + xCursor - drawOffset;
                int srcY  = y;
                // Parsed as (123 - firstChar + extraIndex) << shift.
                int srcX  = 123 - firstChar + extraIndex << shift;
                g.setClip(clipX, srcY, cellWidth, cellHeight);
                g.drawImage(fontImage, x + xCursor - srcX - drawOffset, srcY, Graphics.TOP | Graphics.LEFT);
                xCursor += extraCharWidth(text.charAt(i), glyphWidths) - 1;
            }

        }

        // Replaces any clip the caller had with a fixed 208 by 208 area, so callers relying on
        // their own clip must set it again.
        g.setClip(0, 0, 208, 208);
    }

    /**
     * Returns 0 for a character not in extraChars. For example, with 3 extras in a 100-entry
     * table, j = 1 reads index 98.
     */
    private static int extraCharWidth(char ch, byte[] glyphWidths)
    {
        for (int j = 0; j < extraChars.length; j++)
        {
            if (extraChars[j] == ch)
            {
                return glyphWidths[glyphWidths.length - extraChars.length + j];
            }
        }
        return 0;
    }

    /**
     * Measures with the Graphics object's current font. Justify 2, 8 and 4 work as in
     * drawImageText; any other value throws. Style 0 draws plain text, and style 1 adds outline
     * copies to the left, lower left and below. Style 2 surrounds the text with all eight
     * one-pixel neighbours, and any other style draws nothing.
     */
    public static final void drawOutlinedString(Graphics g, String string, int x, int y,
                                                int textColor, int outlineColor,
                                                byte outlineStyle, int justify) throws Exception
    {
        int width = 0;
        if (justify == 2)
        {
            width = 0;
        }
        else if (justify == 8)
        {
            width = g.getFont().stringWidth(string) / 2;
        }
        else
        {
            if (justify != 4)
            {
                throw new Exception("the align parameter is not correct");
            }
            width = g.getFont().stringWidth(string);
        }

        g.setColor(outlineColor);
        switch (outlineStyle)
        {
            case 0:
                // In every style the text colour is drawn last, so it sits on top of the outline
                // copies.
                g.setColor(textColor);
                g.drawString(string, x     - width, y,     Graphics.TOP | Graphics.LEFT);
                return;
            case 1:
                g.setColor(outlineColor);
                g.drawString(string, x - 1 - width, y,     Graphics.TOP | Graphics.LEFT);
                g.drawString(string, x - 1 - width, y + 1, Graphics.TOP | Graphics.LEFT);
                g.drawString(string, x     - width, y + 1, Graphics.TOP | Graphics.LEFT);
                g.setColor(textColor);
                g.drawString(string, x     - width, y,     Graphics.TOP | Graphics.LEFT);
                return;
            case 2:
                g.setColor(outlineColor);
                g.drawString(string, x - 1 - width, y - 1, Graphics.TOP | Graphics.LEFT);
                g.drawString(string, x + 1 - width, y - 1, Graphics.TOP | Graphics.LEFT);
                g.drawString(string, x + 1 - width, y,     Graphics.TOP | Graphics.LEFT);
                g.drawString(string, x + 1 - width, y + 1, Graphics.TOP | Graphics.LEFT);
                g.drawString(string, x     - width, y - 1, Graphics.TOP | Graphics.LEFT);
                g.drawString(string, x - 1 - width, y,     Graphics.TOP | Graphics.LEFT);
                g.drawString(string, x - 1 - width, y + 1, Graphics.TOP | Graphics.LEFT);
                g.drawString(string, x     - width, y + 1, Graphics.TOP | Graphics.LEFT);
                g.setColor(textColor);
                g.drawString(string, x     - width, y,     Graphics.TOP | Graphics.LEFT);
                break;
            default:
                break;
        }
    }

    /**
     * The file holds one count byte, then for each entry a UTF name, a skipped int, an int size
     * and that many bytes. A later entry with a duplicate name replaces the earlier one.
     */
    private static void loadResourceFile(String path)
    {
        resourcePath = path;
        imageSizes   = new Hashtable();
        imageData    = new Hashtable();
        // resourcePath.getClass() is String.class, so an absolute path such as "/res.cf" resolves
        // from the classpath root.
        DataInputStream inputStream = new DataInputStream(resourcePath.getClass().getResourceAsStream(resourcePath));
        try
        {
            resourceCount = inputStream.read();
            for (int i = 0; i < resourceCount; i++)
            {
                String name = inputStream.readUTF();
                inputStream.readInt();
                byte[] data = new byte[inputStream.readInt()]; // size
                int read  = 0;
                int total = 0;
                // read may return fewer bytes than asked, so the loop accumulates until the array
                // is full. If the stream ends early, the rest of the array stays zero. For a
                // zero-size entry, read returns 0 and total equals the length at once, so the loop
                // breaks.
                while ((read = inputStream.read(data, total, data.length - total)) != -1)
                {
                    total += read;
                    if (total == data.length)
                    {
                        break;
                    }
                }
                imageData.put(name, data);
                imageSizes.put(name, new Integer(data.length));
            }
            inputStream.close();
            System.gc();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the stored bytes on every call, so each call creates a new Image. An unknown name
     * makes data null, and data.length then throws. That, or any error including running out of
     * memory, is logged and the method returns null.
     */
    public static Image getImage(String imageIndex)
    {
        Image image = null;
        byte[] data = null;
        try
        {
            image = Image.createImage(data = (byte[])imageData.get(imageIndex), 0, data.length);
            imageCount++;
            System.gc();
        }
        catch (Throwable e)
        {
            System.out.println("imageIndex: " + imageIndex);
            System.out.println("free memory: " + Runtime.getRuntime().freeMemory());
            System.out.println("data: " + data);
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Loads a string table from a file where each entry is "ID:text|".
     * ID lookup via Integer.parseInt — text before '|' is the value.
     * Accented characters encoded as two UTF-8 bytes with a -61 (0xC3) marker byte.
     */
    public static String[] loadStringTable(String path, int size)
    {
        // Reads the resource twice, first counting its bytes and then reading exactly that many.
        // Text after the last '|' is ignored. Indexes never written stay null.
        System.out.println("Loading " + path);
        String[] strings = new String[size];

        InputStream inputStream = null;
        try
        {
            byte[] buffer = null;
            int    length = 0;

            // first pass: count bytes to allocate buffer
            inputStream = path.getClass().getResourceAsStream(path);
            if (inputStream == null)
            {
                throw new Exception("incorrect path name inputStream == null, path=" + path);
            }
            while (inputStream.read() != -1)
            {
                length += 1;
            }
            inputStream.close();

            // second pass: read bytes into buffer
            inputStream = path.getClass().getResourceAsStream(path);
            if (inputStream == null)
            {
                throw new Exception("incorrect path name inputStream == null, path=" + path);
            }
            buffer = new byte[length];
            new DataInputStream(inputStream).readFully(buffer);
            inputStream.close();

            int colonPos = 0;
            String entry  = "";
            for (int i = 0; i < buffer.length; i++)
            {
                if ((char)buffer[i] == ':' && colonPos == 0)
                {
                    // The first ':' in an entry ends the key, so the text may hold colons; the
                    // substring below skips it.
                    colonPos = entry.length();
                }
                // Newlines between entries land in entry and are removed by trim.
                if ((char)buffer[i] != '|')
                {
                    // A UTF-8 pair such as C3 A9 drops the -61 byte and maps the second byte, -87,
                    // to char 320 - 87 = 233, which is 'é'. Only two-byte sequences led by C3 map
                    // correctly this way.
                    if (buffer[i] > 0)
                    {
                        entry += (char)buffer[i];
                    }
                    else if (buffer[i] != -61)
                    {
                        entry += (char)(320 + buffer[i]);
                    }
                }
                else
                {
                    // A key that is not numeric or is out of range throws here. The catch then
                    // ends parsing, so all later entries are lost.
                    strings[Integer.parseInt(entry.substring(0, colonPos).trim())] = entry.substring(colonPos + 1).trim();
                    colonPos = 0;
                    entry = "";
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return strings;
    }

    /**
     * Splits text into lines fitting within maxWidth pixels.
     * Supports word-wrap at spaces and explicit line breaks at ';'.
     */
    public static String[] wrapText(String text, int maxWidth, byte[] glyphWidths, int firstChar)
    {
        // lineWidth always includes the word being built. When a word ends at a space, a ';' or
        // the end of the text, it joins the line only if the line stays under maxWidth; otherwise
        // the line is pushed and the word starts the next one. ';' also forces a break and is cut
        // off.
        Vector lines = new Vector();
        int wordWidth = 0;
        String word  = "";
        String line  = "";
        int lineWidth = 0;

        for (int i = 0; i < text.length(); i++)
        {
            // The lower bound is strict, so the character equal to firstChar counts as 4. Codes
            // outside the table also count as 4.
            if (text.charAt(i) - firstChar > 0 && text.charAt(i) - firstChar < glyphWidths.length)
            {
                wordWidth += glyphWidths[text.charAt(i) - firstChar] - 1;
                lineWidth += glyphWidths[text.charAt(i) - firstChar] - 1;
            }
            else
            {
                wordWidth += 4;
                lineWidth += 4;
            }
            word = String.valueOf(word) + text.charAt(i);

            if (text.charAt(i) == ' ' || text.charAt(i) == ';' || i == text.length() - 1)
            {
                // Worked case: widths all 8, firstChar 32, maxWidth 30, text "ab cd". After "ab "
                // the width is 7 + 7 + 4 = 18, so the word fits. At 'd' it is 32, which is not
                // under 30, so "ab " is pushed and "cd" starts a new line with width 14.
                if (lineWidth < maxWidth)
                {
                    line += word;
                    word  = "";
                    wordWidth = 0;
                    if (text.charAt(i) == ';' || i == text.length() - 1)
                    {
                        if (text.charAt(i) == ';')
                        {
                            lines.addElement(line.substring(0, line.length() - 1));
                        }
                        else
                        {
                            lines.addElement(line);
                        }
                        line      = word;
                        word      = "";
                        lineWidth = 0;
                        wordWidth = 0;
                    }
                }
                else
                {
                    lines.addElement(line);
                    // A word that is only ';', a break right after a space, is discarded after the
                    // line is pushed.
                    if (word.charAt(0) == ';')
                    {
                        line = "";
                    }
                    // A word ending in ';' keeps its forced break: it stands on a line of its own.
                    else if (text.charAt(i) == ';')
                    {
                        lines.addElement(word.substring(0, word.length() - 1));
                        line = "";
                        wordWidth = 0;
                    }
                    else
                    {
                        line = word;
                    }
                    lineWidth = wordWidth;
                    word      = "";
                    wordWidth = 0;
                }
            }
        }

        // Picks up a final word that overflowed at the last character and so was left in line.
        if (line.length() > 0)
        {
            lines.addElement(line);
        }

        String[] result = new String[lines.size()];
        for (int i = 0; i < result.length; i++)
        {
            // Trimming removes the trailing spaces that words carry.
            result[i] = ((String)lines.elementAt(i)).trim();
        }

        return result;
    }

    public static String[] splitString(String text, char delimiter, int count)
    {
        // With count 1, the text is returned untrimmed.
        if (count == 1)
        {
            return new String[]{text};
        }

        String[] result = new String[count];
        int oldIndex = 0;
        int index    = 0;

        for (int i = 0; i < count; i++)
        {
            // The search starts at the field start, so an empty field gives ""; "a,,c" with count
            // 3 gives "a", "", "c".
            index = text.indexOf(delimiter, oldIndex);
            if (i < count - 1)
            {
                // The text needs at least count - 1 delimiters; otherwise indexOf returns -1 and
                // substring throws.
                result[i] = text.substring(oldIndex, index).trim();
            }
            else
            {
                // The last field takes the remainder, including further delimiters: "a,b,c" with
                // count 2 gives "a" and "b,c".
                result[i] = text.substring(oldIndex).trim();
            }
            oldIndex = index + 1;
        }

        return result;
    }

    /** Starts the timer on the first call; later calls return true once 'milliseconds' have elapsed since it started, then the timer stops. */
    public static boolean checkTimeout(int milliseconds)
    {
        boolean timeout = false;
        if (!timerRunning)
        {
            timerRunning = true;
            timerStart   = System.currentTimeMillis();
        }
        else if (System.currentTimeMillis() > timerStart + milliseconds)
        {
            timeout = true;
            timerRunning = false;
        }
        return timeout;
    }

    /**
     * The next checkTimeout call restarts timing and returns false.
     */
    public static void resetTimer()
    {
        timerRunning = false;
    }
}
