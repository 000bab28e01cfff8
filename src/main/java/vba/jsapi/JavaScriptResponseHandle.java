package vba.jsapi;

import vba.misc.sync.SwingSyncExecutor;

/**
 * A JavaScriptResponseHandle is a representation of a single JavaScript call. It helps to wait for the
 * response of the call.
 */
public class JavaScriptResponseHandle
{
	private final String responseHandle;
	
	private String response;
	private SwingSyncExecutor sync;

	public JavaScriptResponseHandle(String responseHandle)
	{
		this.responseHandle = responseHandle;
	}

	@Override
	public String toString()
	{
		return "responseHandle " + responseHandle;
	}

	public void waitForCall()
	{
		// A new executor is created on every wait; this handle is meant for a single call.
		this.sync = new SwingSyncExecutor();
		this.sync.waitEvent();
	}

	public void stopWaiting(String response)
	{
		// The response must be set before eventEnd, so the waiter sees it once released.
		// waitForCall must already have run, or sync is null here.
		this.response = response;
		this.sync.eventEnd();
	}

	public String getResponse()
	{
		return response;
	}
}
