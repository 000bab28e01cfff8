/*
 * Runnable that first tries to log in with saved credentials. On success it stores the current
 * AccountInfo in the app context under its class key and calls app.H.h(true); otherwise it falls
 * back to a NetMacThread.
 */
package app.cloud.account;

import emo.enative.ENativeMethods;
import emo.system.AppContext2;

class LoginCheckTask
  implements Runnable
{
	  private final AppContext2 app;
	  final CloudAccount account;

	  LoginCheckTask(CloudAccount paramNetDiskManager, AppContext2 paramAppContext2)
	  {
	    account = paramNetDiskManager;
	    app = paramAppContext2;
	  }

	  @Override
	  public void run()
	  {
		if (ShareAccountManager.getInstance().loginWithSavedCredentials(app))
	    {
	      AccountInfo localAccountInfo = ShareAccountManager.getInstance().getCurrentUser();
	      app.putKey(AccountInfo.class, localAccountInfo);
	      app.H.h(true);
	    }
	    else
	    {
	      String str = ENativeMethods.getNETMAC();

	      // At most one fallback thread is started; if CloudAccount.syncThread is already set, no
	      // new one is created.
	      if (CloudAccount.syncThread == null)
	      {
	    	  CloudAccount.syncThread = new NetMacThread(account, str, app);
	    	  CloudAccount.syncThread.start();
	      }
	    }
	  }
	}
