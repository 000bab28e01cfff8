/*
 * Supplies the fixed local port that the socket client connects to.
 */
package app.cloud.account;

public class ServerPort
{
  public static int getPort()
  {
    return 43152;
  }
}
