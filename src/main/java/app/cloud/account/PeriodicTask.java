/*
 * Timer task whose every run refreshes the membership level through CloudAccount.
 */
package app.cloud.account;

import java.util.TimerTask;

class PeriodicTask extends TimerTask
{
	@Override
	public void run()
	{
		CloudAccount.fetchMembershipLevel();
	}
}
