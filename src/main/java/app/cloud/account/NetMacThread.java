/*
 * Runs ShareAccountManager.restoreAccountSession on its own thread with the app context and the
 * string given at construction; LoginCheckTask starts it when saved-credential login fails.
 */
package app.cloud.account;

import emo.system.AppContext2;

public class NetMacThread extends Thread
{
  String netMac;
  AppContext2 app;
  final CloudAccount account;

  public NetMacThread(CloudAccount paramNetDiskManager, String paramString, AppContext2 paramAppContext2)
  {

    this.account = paramNetDiskManager;
    this.netMac = paramString;
    this.app = paramAppContext2;
  }

  @Override
  public void run() {
    ShareAccountManager.getInstance().restoreAccountSession(this.app, this.netMac);
  }
}
