/*
 * Application subclass built from an AppContext2, adding no members.
 */
package vba.excel;

import emo.system.AppContext2;

public class Global extends Application
{
	private static final short clsid = 2000;
	
	public Global(AppContext2 app)
	{
		super(app);
	}

}
