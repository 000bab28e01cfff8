/*
 * Pairs a pending ribbon-add-in JavaScript call with its add-in and a function-type code. When the
 * script's result arrives, invoke passes that result string to the add-in on the Swing event
 * thread.
 */
package vba.jsapi;

import emo.system.ErrorLog;

import javax.swing.SwingUtilities;

class JavaScriptResponseWaiterAddinInfo
{
	int functionType;
	JsRibbonAddin addin;
	final JavaScriptResponseWaiter owner;

	JavaScriptResponseWaiterAddinInfo(JavaScriptResponseWaiter owner, JsRibbonAddin addin, int type)
	{
		this.owner = owner;
		this.addin = addin;
		this.functionType = type;
	}

	void invoke(final String result)
	{

		try
		{
			// Type 0 calls invalidateImpl and type 1 calls invalidateControlImpl. Any other type
			// discards the result.
			if(this.functionType == 0)
			{
				// Runs the call directly when already on the event thread. Otherwise it queues the
				// call with invokeLater.
				if(SwingUtilities.isEventDispatchThread())
				{
					this.addin.invalidateImpl(result);
				}
				else
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							JavaScriptResponseWaiterAddinInfo.this.addin.invalidateImpl(result);
						}
					});
			}
			else
			{
				if(this.functionType == 1)
				{
					if(SwingUtilities.isEventDispatchThread())
					{
						this.addin.invalidateControlImpl(result);
					}
					else
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								JavaScriptResponseWaiterAddinInfo.this.addin.invalidateControlImpl(result);
							}
						});
				}
			}
		}
		catch(Exception e)
		{
			// Only covers exceptions thrown during direct calls or while queuing. A queued call
			// that throws does so later, outside this try.
			ErrorLog.log(e);
		}
	}  
}
