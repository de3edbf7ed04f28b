package unnamed;

/**
 * One request for RequestDispatcher: the screen that takes the reply, the id handed back with it,
 * the document to send and whether the reply comes encrypted.
 */
public final class Request
{
    public DownloadMenu callback;
    public String requestId;
    public String body;
    public boolean flag;

    public Request(DownloadMenu callback, String requestId, String body, boolean flag)
    {
        this.callback = callback;
        this.requestId = requestId;
        this.body = body;
        this.flag = flag;
    }
}
