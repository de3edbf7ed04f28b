package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.nio.file.Paths;

import org.junit.Test;

import dispatcher.DispatcherStub;

public class EncryptedReplyTest
{
    @Test
    public void aRequestWithFlagTrueGetsItsReplyDecryptedToTheCallback() throws Exception
    {
        DispatcherStub stub = new DispatcherStub(0, Paths.get("stubs/games.txt"));
        try
        {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(stub.port()));
            start();
            waitForScreen(36);

            // The reply's session id is read from the decrypted reply; the game list request that
            // the callback sends with it is answered only for a session the stand-in gave.
            Class<?> menuType = type("unnamed.DownloadMenu");
            Object body = type("unnamed.GameApiClient").getMethod("buildCreateSessionRequest").invoke(menuField("api"));
            Object request = type("unnamed.Request").getConstructor(menuType, String.class, String.class, boolean.class)
                    .newInstance(menu(), "CreateSession", body, true);
            // A second start keeps the queue that the running worker waits on.
            type("unnamed.RequestDispatcher").getMethod("startDefault").invoke(null);
            type("unnamed.RequestDispatcher").getMethod("enqueue", request.getClass(), boolean.class).invoke(null, request, true);
            waitForScreen(18);
            assertEquals(5, ((String[]) menuField("gameNames")).length);
            assertTrue(stub.log.get(1).startsWith("GetGameList SID=" + get(type("unnamed.GameApiClient"), "defaultSessionId") + " "));
        }
        finally
        {
            stub.stop();
        }
    }
}
