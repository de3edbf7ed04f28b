/*
 * Drives one MIDlet run in the emulator from the country list to the number screen, reading the
 * flow's state by reflection. The tests run in name order and share the run that
 * startAtCountryScreen starts, each picking up at the screen the one before left; c builds its own
 * screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One run of the MIDlet: the country screen, then the number screen it leads to. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CountryAndNumberTest
{
    @BeforeClass
    public static void startAtCountryScreen() throws Exception
    {
        // A closed port: the session request that OK sends is refused at once.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        // The first screen, state 36, leads to the country list, state 100, on the left soft key.
        start();
        waitForScreen(36);
        press(LEFT_SOFT);
        waitForScreen(100);
    }

    private static Object page() throws Exception
    {
        return menuField("currentPage");
    }

    private static Object focused() throws Exception
    {
        return type("unnamed.MenuScreen").getMethod("getSelectedItem").invoke(page());
    }

    private static Object box(int index) throws Exception
    {
        // Boxes are found by their place in the page's focus order.
        return ((java.util.Vector<?>) get(page(), "selectableItems")).elementAt(index);
    }

    @Test
    public void a_pickingALetterAndACountryOpensTheNumberScreenWithItsPrefix() throws Exception
    {
        press(RIGHT, RIGHT, DOWN);
        assertEquals("Cabo Verde", get(focused(), "text"));
        press(DOWN, FIRE);
        waitForScreen(32);
        assertEquals(" 855", get(box(0), "value"));
        assertEquals(0, get(page(), "selectedIndex"));
    }

    @Test
    public void b_numberEntry() throws Exception
    {
        // Trimming drops the space in " 855", so '1' makes 8551; four digits fill the box and the
        // focus moves to the next one.
        press('1');
        assertEquals("8551", get(box(0), "value"));
        assertEquals("a full box passes the focus on", 1, get(page(), "selectedIndex"));

        // Sending with the second box empty leaves the menu busy with status text 5; fire
        // dismisses it.
        press(LEFT_SOFT);
        assertTrue((Boolean) menuField("busy"));
        assertEquals(text(5), menuField("statusText"));
        press(FIRE);

        press(POUND);
        assertEquals("'#' in the empty box deletes in the one before", 0, get(page(), "selectedIndex"));
        assertEquals("855", get(box(0), "value"));

        press(RIGHT, '7', '7', '0', '0', '9');
        assertEquals(text(3), get(page(), "rightKey"));
        // 77009 was typed; '#' and then the right soft key each delete one digit, leaving 770.
        press(POUND, RIGHT_SOFT);
        assertEquals("770", get(box(1), "value"));
        press('0', '9', '0', '0', '1', '2', '3', LEFT_SOFT);
        assertEquals("855", menuField("dialPrefix"));
        assertEquals("7700900123", menuField("phoneNumber"));
        // The request fails on the closed port, so the flow lands on state 5 showing the lines of
        // text 15.
        waitFor(() -> ((Number) menuField("screenState")).intValue() == 5);
        assertEquals(text(15), String.join(" ", (String[]) menuField("messageLines")));
    }

    @Test
    public void c_aScreenWithNoEditLabelKeepsItsRightKeyWhileDigitsAreTyped() throws Exception
    {
        Class<?> screenType = type("unnamed.MenuScreen");
        // Unlike the number screen in b, whose right key became text 3 once digits were typed, a
        // screen built with an empty first text keeps text 7.
        Object screen = screenType.getConstructor(String.class, String.class, String.class, int.class, int.class)
                .newInstance("", text(2), text(7), 32, 17);
        Object box = type("unnamed.NumberItem").getConstructor(int.class, String.class, int.class, int.class, int.class,
                int.class, int.class, boolean.class).newInstance(0, "", 8, 60, 4, 4, 1, true);
        screenType.getMethod("addItem", box.getClass()).invoke(screen, box);
        screenType.getMethod("onKey", int.class).invoke(screen, (int) '5');
        assertEquals(text(7), get(screen, "rightKey"));
    }
}
