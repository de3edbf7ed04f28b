/*
 * Builds one MenuScreen holding thirteen LetterItems, A to M, and drives it only through onKey
 * with raw key codes. It then reads selectedIndex and the letters back. JUnit 4 makes a new
 * instance for each test, so every test starts from a fresh row with the cursor where the
 * constructor leaves it. The results show that codes 23 and 22 move right and left, and 20 and 21
 * move down and up.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The cursor and letter rules of the country screen, on MenuScreen alone. */
public class MenuScreenTest
{
    private final MenuScreen page = new MenuScreen("", "", "", 18, 20);

    public MenuScreenTest()
    {
        for (int i = 0; i < 13; i++)
        {
            page.addItem(new LetterItem(i, (char) ('A' + i), 24 + i * 12, 58, (byte) 2, (byte) 1, false));
        }
    }

    private String letters()
    {
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < 13; i++)
        {
            // Only the first 13 entries are read, so the ButtonItems that one test appends after
            // the letters do not disturb this.
            letters.append(((LetterItem) page.selectableItems.elementAt(i)).letter);
        }
        return letters.toString();
    }

    private void press(int keyCode, int times)
    {
        for (int i = 0; i < times; i++)
        {
            page.onKey(keyCode);
        }
    }

    @Test
    public void rightOnTheLastLetterAndLeftOnTheFirstShiftTheRowWithinAToZ()
    {
        // Twelve presses of 23 walk the cursor from 0 to 12 without shifting. The thirteenth, made
        // on the last letter, shifts the row by one letter instead. Twenty more stop at N to Z:
        // the row never passes Z and the cursor stays on 12.
        press(23, 12);
        assertEquals(12, page.selectedIndex);
        assertEquals("ABCDEFGHIJKLM", letters());
        press(23, 1);
        assertEquals("BCDEFGHIJKLMN", letters());
        press(23, 20);
        assertEquals("NOPQRSTUVWXYZ", letters());
        assertEquals(12, page.selectedIndex);

        // Code 22 mirrors this: 12 presses reach index 0 with the row unchanged, and further
        // presses shift it back, stopping at A to M.
        press(22, 12);
        assertEquals(0, page.selectedIndex);
        assertEquals("NOPQRSTUVWXYZ", letters());
        press(22, 20);
        assertEquals("ABCDEFGHIJKLM", letters());
    }

    @Test
    public void downFromALetterGoesToTheRowsAndUpFromTheFirstRowReturnsToThatLetter()
    {
        page.addItem(new ButtonItem(13, "Cabo Verde", 24, 76, (byte) 2, (byte) 1, false));
        page.addItem(new ButtonItem(14, "Cambodia", 24, 96, (byte) 2, (byte) 1, false));
        page.selectedIndex = 2;

        // From letter C at index 2, code 20 goes to the first row (13), then to 14, and stays on
        // the last row. Code 21 climbs back, and from row 13 it returns to index 2, the letter it
        // came down from.
        press(20, 1);
        assertEquals(13, page.selectedIndex);
        press(20, 1);
        assertEquals(14, page.selectedIndex);
        press(20, 1);
        assertEquals(14, page.selectedIndex);
        press(21, 2);
        assertEquals(2, page.selectedIndex);
        press(21, 1);
        assertEquals("up on a letter stays", 2, page.selectedIndex);
    }
}
