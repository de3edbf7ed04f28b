/*
 * Runs the whole download flow against a DispatcherStub that answers from stubs/games.txt and logs
 * each request, reached through the HTTP proxy properties. Two numbers are sent from the number
 * screen, a game is picked, and the last download request is checked word for word; a restarted
 * stub then makes the next request fail with code 101, and the right soft key ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static unnamed.Emulator.*;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;

import dispatcher.DispatcherStub;

public class DispatcherFlowTest
{
    private DispatcherStub stub;

    @After
    public void stopStub()
    {
        stub.stop();
    }

    private void startStub(int port) throws Exception
    {
        stub = new DispatcherStub(port, Paths.get("stubs/games.txt"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The proxy port is read back from the stub rather than taken from the argument.
        System.setProperty("http.proxyPort", String.valueOf(stub.port()));
    }

    private void enterNumberAndSend(String digits) throws Exception
    {
        press(RIGHT);
        for (char digit : digits.toCharArray())
        {
            press(digit);
        }
        press(LEFT_SOFT);
        // Returns once the flow reaches state 18, where gameNames holds the list the stub sent.
        waitForScreen(18);
    }

    @Test
    public void numberScreenToDoneScreenThenAnUnknownSessionIsShownWithItsCode() throws Exception
    {
        startStub(0);
        start();
        waitForScreen(36);
        press(FIRE);
        waitForScreen(100);
        press(DOWN, FIRE);
        waitForScreen(32);

        enterNumberAndSend("700123456");
        assertArrayEquals(new String[] {"Space Raiders", "Jungle Run", "Pocket Chess", "Snakes & Ladders", "Bubble Pop"},
                (String[]) menuField("gameNames"));
        press(RIGHT_SOFT);
        waitForScreen(32);
        enterNumberAndSend("700123457");

        press(DOWN, DOWN, DOWN, FIRE);
        waitForScreen(37);
        String last = stub.log.get(stub.log.size() - 1);
        // The phone number is prefix 93 followed by the typed 700123457.
        assertEquals("DownloadProccess SID=" + get(type("unnamed.GameApiClient"), "defaultSessionId")
                + " SelectedMobilePhone=m21_93700123457 MobilePhoneNumber=93700123457 GameId=21 CountryCode=AF"
                + " AffiliateId=1001 PlayerId=PARTNER_ID_PLACEHOLDER MobilePhone=APP_ID_PLACEHOLDER", last);
        assertEquals(5, stub.log.size());

        press(RIGHT_SOFT);
        waitForScreen(18);
        int port = stub.port();
        // The new stub listens on the same port, so the MIDlet still reaches it but gets code 101
        // for its session.
        stub.stop();
        startStub(port);
        press(FIRE);
        waitForScreen(5);
        assertEquals("Unknown session . Code: 101", String.join(" ", (String[]) menuField("messageLines")));
        press(RIGHT_SOFT);
        waitFor(() -> (Boolean) get(midlet, "destroyed"));
    }
}
