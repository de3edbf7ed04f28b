/*
 * Drives the whole MIDlet through Emulator from launch to exit. It checks that the screen state
 * starts at 0 and waits through screens 1 and 36, then checks the font's image count and the
 * string-table loader. FIRE must lead to screen 100, whose letter items read A to M. Two right
 * soft key presses then return to screen 36 and finally destroy the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static unnamed.Emulator.*;

import java.util.Vector;

import org.junit.Test;

public class IntroTest
{
    @Test
    public void splashLoadingAndIntroThenFireShowsLettersAndRightSoftKeyEnds() throws Exception
    {
        start();
        assertEquals(0, ((Number) menuField("screenState")).intValue());
        waitForScreen(1);
        waitForScreen(36);
        assertEquals(26, get(type("unnamed.ResourceFont"), "imageCount"));
        // The expected "Time: 10:30" shows that only a line's first colon separates the id from
        // the text; later colons stay in the value.
        assertArrayEquals("the first ':' ends the id", new String[] {"Time: 10:30", "Next"},
                (String[]) type("unnamed.ResourceFont").getMethod("loadStringTable", String.class, int.class).invoke(null, "/colons.txt", 2));

        press(FIRE);
        waitForScreen(100);
        StringBuilder letters = new StringBuilder();
        // Resting on a letter soon lists its countries below the letters; only the letters count.
        for (Object item : (Vector<?>) get(menuField("currentPage"), "selectableItems"))
        {
            if (type("unnamed.LetterItem").isInstance(item))
            {
                letters.append(get(item, "letter"));
            }
        }
        assertEquals("ABCDEFGHIJKLM", letters.toString());

        press(RIGHT_SOFT);
        waitForScreen(36);
        press(RIGHT_SOFT);
        // waitFor polls until the MIDlet's destroyed field reads true, so the test ends only once
        // the second right soft key has shut the program down.
        waitFor(() -> (Boolean) get(midlet, "destroyed"));
    }
}
