package vba.jsapi;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.cef.CefApp;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefQueryCallback;
import org.cef.handler.CefMessageRouterHandlerAdapter;

import vba.office.AbstractApplication;

/**
 * Solution to get Java-Script function feedback (return value) in JCEF.
 */
public class JavaScriptResponseWaiter extends CefMessageRouterHandlerAdapter
{

	/**
	 * Template placeholders: %1$s is the caller's script expression and %2$s the response handle.
	 * The result comes back as "JavaScriptResponseWaiter,<handle>,<value>", and onQuery splits
	 * that string at the first comma after the prefix.
	 */
	private static final String CALL_TEMPLATE = "var returnValue = %1$s ; cefCallback(\"JavaScriptResponseWaiter,%2$s,\" + returnValue);";

	// Generate each a unique response handle.
	private static final AtomicInteger CURRENT_HANDLE = new AtomicInteger();

	// A map of all known response handles which wait for the callback.
	private Map handles = new HashMap();
	
	private Map addins = new HashMap();
	
	//镶嵌式的函数异步回调
	private Map jcefHandlers = new HashMap();

	AbstractApplication app;

	/**
	 * Blocks until the call ends as long is needed (call feature of {@link CefBrowser}).
	 * 
	 * @param browser to execute the JavaScript call.
	 * @param script to execute in the {@link CefBrowser}.
	 * @throws InterruptedException
	 */
	public String executeAndWaitForCallback(CefBrowser browser, String script, long timeout,
			int frameIdentifier) throws InterruptedException
	{

		// Create a JavaScript response handle for the current call. Each call needs to have an unique
		// response handle to correctly identify the result.
		String responseHandle = getUniqueResponseHandle();
		JavaScriptResponseHandle waitingHandle = new JavaScriptResponseHandle(responseHandle);

		synchronized(this.handles)
		{

			// Register this response handle.
			if(this.handles.containsKey(responseHandle))
			{
				throw new RuntimeException("Duplicate response handle: " + responseHandle);
			}
			// The handle must be registered before the script runs, so the callback can always
			// find it.
			this.handles.put(responseHandle, waitingHandle);
		}

		// Build JavaScript call and define additional call back functionality to deliver our result.
		script = String.format(CALL_TEMPLATE, script, responseHandle);

		// Define a simple JavaScript call back function (CEF internal).
		script += "function cefCallback(args) { window.cefQuery({ request : args, onFailure : function(error_code, error_message) { } }); }";

		// Call the script in the scope of the desired frame (no problem if identifier is zero (main
		// frame).
		if(frameIdentifier != 0)
			CefApp.executeJsCode(browser.getIdentifier(), frameIdentifier, script, "", 55);

		else
			// Directly call browser API..
			browser.executeJavaScript(script, "", 55);

		// Blocks until onQuery calls stopWaiting for this handle. The timeout argument is not
		// used, so an absent callback blocks forever.
		waitingHandle.waitForCall();

		// Return result of the JavaScript call.
		return waitingHandle.getResponse();
	}

	public void execute(CefBrowser browser, String script, int timeout, JsRibbonAddin addin, int functionType)
			throws InterruptedException
	{
		// Create a JavaScript response handle for the current call. Each call needs to have an unique
		// response handle to correctly identify the result.
		String responseHandle = getUniqueResponseHandle();
		// Build JavaScript call and define additional call back functionality to deliver our result.
		script = String.format("var returnValue = %1$s ; cefCallback(\"JavaScriptControlProperties,%2$s,\" + JSON.stringify(returnValue));", script, responseHandle);

		// Define a simple JavaScript call back function (CEF internal).
		script += "function cefCallback(args) { window.cefQuery({ request : args, onFailure : function(error_code, error_message) { } }); }";
		// Registration happens before execution, so a fast callback still finds the add-in entry.
		this.addins.put(responseHandle, new JavaScriptResponseWaiterAddinInfo(this, addin, functionType));
		// Directly call browser API.
		browser.executeJavaScript(script, "", 55);

	}

	public void execute(CefBrowser browser, String script, long timeout, int frameIdentifier)
			throws InterruptedException
	{
		if(frameIdentifier != 0)
			CefApp.executeJsCode(browser.getIdentifier(), frameIdentifier, script, "", 55);
		else
			browser.executeJavaScript(script, "", 55);
		
		return;
	}
	
	public void verifyJsFunction(CefBrowser browser, String script, int timeout, JCefHandler handler, int frameIdentifier
            ) throws InterruptedException
    {
		String responseHandle = getUniqueResponseHandle();
		// Stored so that the "verifyJsFunction" callback can signal this handler.
		this.jcefHandlers.put(responseHandle, handler);
		
		 // Build JavaScript call and define additional call back functionality to deliver our result.
        script = String.format(
                "var returnValue = %1$s ; cefCallback(\"verifyJsFunction,%2$s,\" + JSON.stringify(returnValue));",
                script, responseHandle);
        
        // Define a simple JavaScript call back function (CEF internal).
        script += "function cefCallback(args) { window.cefQuery({ request : args, onFailure : function(error_code, error_message) { } }); }";
        
        // Directly call browser API.
        browser.executeJavaScript(script, "", 55);
        
    }
	
	@Override
	public boolean onQuery(CefBrowser browser, CefFrame frame, long query_id, String request, boolean persistent,
			CefQueryCallback callback)
	{

		// The prefix check uses the class's simple name, so renaming this class changes the wire
		// prefix that CALL_TEMPLATE emits.
		if(request.startsWith(JavaScriptResponseWaiter.class.getSimpleName()))
		{

			// Strip identifier.
			String body = request.substring(JavaScriptResponseWaiter.class.getSimpleName().length() + 1);

			// Separate response data and handle.
			int sepI = body.indexOf(",");
			// A missing comma after the prefix gives indexOf -1, and substring then throws. Commas
			// inside the value are kept, because only the first comma is split on.
			String handle = body.substring(0, sepI);
			String response = body.substring(sepI + 1);

			// Mark handle as sync-object (response is received).
			synchronized(this.handles)
			{
				// An unknown handle yields null here and stopWaiting throws. Handles are never
				// removed from this map, so every entry stays registered.
				JavaScriptResponseHandle handle2 = (JavaScriptResponseHandle) this.handles.get(handle);
				handle2.stopWaiting(response);
			}
		}
		else if(request.startsWith("JavaScriptControlProperties"))
		{
			// Strip identifier.
			String body = request.substring("JavaScriptControlProperties".length() + 1);

			// Separate response data and handle.
			int sepI = body.indexOf(",");
			String handle = body.substring(0, sepI);
			String response = body.substring(sepI + 1);

			// Strips the surrounding quotes that JSON.stringify adds to a string result; for
			// example "\"abc\"" becomes "abc". A bare "\"\"" has length 2, so it is left as it is.
			if(response.length() > 2 && response.startsWith("\"") && response.endsWith("\""))
			{
				response = response.substring(1, response.length() - 1);
			}
			if(this.addins.containsKey(handle))
			{
				JavaScriptResponseWaiterAddinInfo wai = (JavaScriptResponseWaiterAddinInfo) this.addins
						.get(handle);
				wai.invoke(response);
				// Each add-in entry is used once and removed after its callback, so a repeated
				// response for the same handle is ignored.
				this.addins.remove(handle);
			}
		}else if(request.startsWith("verifyJsFunction")) {
			// Strip identifier.
            String body = request.substring("verifyJsFunction".length() + 1);
            
            // Separate response data and handle.
            int sepI = body.indexOf(",");
            String handle = body.substring(0,sepI);
            String response = body.substring(sepI+1);
            
            if(app != null) {
    	        app.writeLog("JavaScriptResponseWaiter::onQuery()::request=" + request);
    	    }
            // initEnd releases the polling loop in JCefHandler.load. Any response other than
            // "true" leaves that loop spinning.
            if(response.equals("true")) 
            	((JCefHandler)this.jcefHandlers.get(handle)).initEnd();
		}

		// Always defers to the superclass for the final result, even after a recognised prefix has
		// been handled.
		return super.onQuery(browser, frame, query_id, request, persistent, callback);
	}

	private static String getUniqueResponseHandle()
	{
		// Handles start at "1" and increase for the life of the process; they are unique only
		// within this JVM.
		return String.valueOf(CURRENT_HANDLE.incrementAndGet());
	}

	public void setApp(AbstractApplication app)
	{
		this.app = app;
	}


	
}
