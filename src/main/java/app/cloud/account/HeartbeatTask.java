/*
 * Runs forever, sending the current time in milliseconds through the shared socket client every
 * ten seconds whenever one exists.
 */
package app.cloud.account;

class HeartbeatTask
  implements Runnable
{

  @Override
  public void run()
  {
    while (true)
    {
      if (SocketClientThread.instance != null)
        SocketClientThread.instance.sendMessage(System.currentTimeMillis() + "");
      try
      {
        Thread.sleep(10000L);
      }
      catch (InterruptedException e)
      {
      }
    }
  }
}
