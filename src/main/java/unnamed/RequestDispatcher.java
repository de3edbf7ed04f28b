/*
 * Sends requests to a server over HTTP from one background thread. enqueue appends to a shared
 * queue under its monitor and notifies; the RequestWorker takes requests in arrival order and
 * calls send, which POSTs the session id, a flag digit and the body, reads the whole reply,
 * extracts the payload and hands it with the request id to the request's callback. startDefault
 * must run first, since the queue stays null until then and enqueue would fail and only print the
 * error.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class RequestDispatcher
{
    /**
     * Raised by enqueue for requests marked waiting and cleared by the worker once the queue is
     * empty.
     */
    public static boolean waiting = false;
    private static boolean running = true;
    private static Vector queue = null;

    private static String dispatcherUrl;
    private static String currentRequestId = null;
    private static DownloadMenu currentCallback = null;

    private static RequestWorker worker = new RequestWorker();

    public static void startDefault()
    {
        startWorker("http://server.example/Dispatcher.aspx");
    }

    public static void enqueue(Request request, boolean waiting)
    {
        try
        {
            synchronized (queue)
            {
                // When not running, the request is dropped without notice.
                if(running)
                {
                    // waiting is only ever set to true here. The worker sets it back to false when
                    // the queue runs empty.
                    if(waiting)
                        RequestDispatcher.waiting = waiting;

                    queue.addElement(request);
                    // Wakes the worker blocked in queue.wait.
                    queue.notify();
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sends a request to the server and hands the response to the request's callback.
     *
     * @param request a request object (callback, id, body)
     * @return true if the response was handled
     */
    private static synchronized boolean sendRequest(Request request)
    {
        // The class lock lets one request run at a time; it is not the queue lock, so enqueue is
        // not held up during network traffic.
        boolean ok = false;

        // Cleared first so a failure before they are set cannot reach the previous request's
        // callback.
        currentRequestId = null;
        currentCallback = null;

        HttpConnection connection = null;
        InputStream input = null;
        OutputStream output = null;
        String response = null;

        try
        {
            currentRequestId = request.requestId;
            currentCallback = request.callback;

            connection = (HttpConnection) Connector.open(dispatcherUrl, Connector.READ_WRITE, true);

            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "text/plain");
            connection.setRequestProperty("Content-Language", "en-US");
            connection.setRequestProperty("Connection", "close");

            // Write to the connection output stream.
            output = connection.openOutputStream();
            
            // The body is the session id, then 1 or 0 for the flag, then the request body, encoded
            // with the platform default charset.
            output.write((GameApiClient.defaultSessionId + (request.flag ? "1" : "0") + request.body).getBytes());
            
            System.out.println(GameApiClient.defaultSessionId + (request.flag ? "1" : "0") + request.body);
            
            try
            {
                output.flush();
            }
            catch (Exception e) { e.printStackTrace(); }

            output.close();

            // Get the input stream from the connection.
            input = connection.openInputStream();

            StringBuffer sb;

            // getLength returns -1 when the length is unknown; then the stream is read in
            // 1500-byte chunks to its end, otherwise exactly length bytes are read.
            int length = (int) connection.getLength();

            // Convert the input stream into a string.
            if(length == -1)
            {
                sb = new StringBuffer();
                byte[] buffer = new byte[1500];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int num = 0;

                while ((num = input.read(buffer)) != -1)
                    baos.write(buffer, 0, num);

                sb.append(new String(baos.toByteArray()));
                baos.close();
            }
            else
            {
                sb = new StringBuffer(length);
                DataInputStream dis = new DataInputStream(input);
                byte[] array = new byte[length];
                dis.readFully(array);
                sb.append(new String(array));
            }

            // The flag also tells parseResponse whether the reply is encrypted.
            currentCallback.handleResponse(RequestDispatcher.parseResponse(sb.toString(), request.flag), currentRequestId);

            ok = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();

            try
            {
                // Any failure, including a reply without the expected tags, reaches the callback
                // as an empty response with id RC_ERROR.
                currentCallback.handleResponse("", "RC_ERROR");
                ok = false;
            }
            catch (Exception ei)
            {
                ei.printStackTrace();
            }
        }
        finally
        {
            try
            {
                if (input != null)
                {
                    input.close();
                }

                if (connection != null)
                {
                    connection.close();
                }

                if (output != null)
                {
                    output.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return ok;
    }

    /**
     * Extracts the payload from the response: an encrypted response is taken from
     * between the z36 tags and decrypted, otherwise the Basket element is returned.
     */
    private static String parseResponse(String response, boolean encrypted)
    {
        final String firstTag = "<z36>";
        String result;

        if (encrypted)
        {
            // 5 is the length of <z36>, so only the text between the tags is decrypted;
            // "x<z36>AB</z36>" gives decrypt("AB").
            result = HexCipher.decrypt(response.substring(response.indexOf(firstTag) + 5, response.indexOf("</z36>")));
        }
        else
        {
            // Keeps both Basket tags, 9 being the length of </Basket>; a missing tag makes
            // substring throw, which sendRequest turns into RC_ERROR.
            result = response.substring(response.indexOf("<Basket>"), response.indexOf("</Basket>") + 9);
        }

        return result;
    }

    private static void startWorker(String targetUrl)
    {
        try
        {
            dispatcherUrl = targetUrl;
            running = true;
            // A second start keeps the queue that the running worker waits on.
            if (queue == null)
                queue = new Vector();

            // Thread.start on the already started worker throws IllegalThreadStateException,
            // caught below, so only one worker thread runs.
            worker.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static boolean isRunning()
        { return running; }

    public static Vector getQueue()
        { return queue; }

    /**
     * Sends on the caller's thread, bypassing the queue, and blocks while another request is in
     * flight.
     */
    public static boolean send(Request request)
    {
        return RequestDispatcher.sendRequest(request);
    }
}
