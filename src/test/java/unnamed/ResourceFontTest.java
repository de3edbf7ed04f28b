package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The text rules that the screens' wrapped texts and the country list rest on. */
public class ResourceFontTest
{
    @Test
    public void aWordThatOverflowsKeepsItsForcedBreak()
    {
        assertArrayEquals(new String[] {"Your", "number", "Then"},
                ResourceFont.wrapText("Your number;Then", 60, ResourceFont.glyphWidths1, 32));
    }

    @Test
    public void anEmptyFieldSplitsAsAnEmptyString()
    {
        assertArrayEquals(new String[] {"44", "", "United Kingdom"}, ResourceFont.splitString("44,,United Kingdom", ',', 3));
    }
}
