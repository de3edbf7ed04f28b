/*
 * Loops while the dispatcher runs: under the queue's lock it removes the first request, or clears
 * waiting and waits for a notify; it sends outside the lock, so enqueue is not held up by network
 * traffic.
 */
package unnamed;

public final class RequestWorker extends Thread
{
    RequestWorker() { }

    public final void run()
    {
        Request request = null;

        while (RequestDispatcher.isRunning())
        {
            try
            {
                request = null;

                synchronized (RequestDispatcher.getQueue())
                {
                    if(RequestDispatcher.getQueue().size() > 0)
                    {
                        request = (Request)RequestDispatcher.getQueue().firstElement();
                        RequestDispatcher.getQueue().removeElementAt(0);
                    }
                    else
                    {
                        RequestDispatcher.waiting = false;
                        RequestDispatcher.getQueue().wait();
                    }
                }

                // Null after a wake-up; the loop then checks the queue again. Exceptions are
                // printed and the loop goes on.
                if (request != null)
                {
                    //send data
                    RequestDispatcher.send(request);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
