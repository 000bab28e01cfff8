/*
 * Creates one plugin's CEF client and browser for the given URL and wires them together. A
 * JavaScriptResponseWaiter is registered on a message router, a PluginContext is handed back
 * through the handler's context field, and load, life-span and dialog handlers are attached. run
 * does this once and logs any exception; an exception before the context is built leaves the
 * context unset by this run.
 */
package vba.jsapi;

import emo.system.ErrorLog;

import org.cef.CefApp;
import org.cef.CefClient;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefMessageRouter;

import vba.jsapi.JsPluginManager.PluginContext;
import vba.office.AbstractApplication;
import vba.office.ApplicationFactory;

public class PluginLoadThread implements Runnable {

    AbstractApplication app;
    CefApp cefApp_;
    CefClient cefClient_;
    String url_;
    JCefHandler handler_;
    String pluginName_;
    PluginContext pluginContext;
    
    public PluginLoadThread(JCefHandler handler,CefApp cefapp,String pluginName,String url){
        cefApp_ = cefapp;
        url_ = url;
        handler_ = handler;
        pluginName_ = pluginName;
    }
    
    /**
     * Chooses the application by CefApp.productType 0, 1 or 2; any other value gives null.
     */
    private AbstractApplication getApp(){

        int type = CefApp.productType;
        if(type == 0){
            return ApplicationFactory.getExcelApp();
        }
        else if(type == 1){
            return ApplicationFactory.getWordApp();
        }
        else if(type == 2){
            return ApplicationFactory.getPPTApp(null);
        }

        return null;
    }
    
    @Override
    public void run() {

        try {

            long start = System.currentTimeMillis();
            cefClient_ = cefApp_.createClient();

            long end = System.currentTimeMillis();

            app = this.getApp();
            app.writeLog("PluginLoadThread::run()::createBrowser url=" + url_ + ",useOSR=" + JCefHandler.useOSR);

            CefBrowser browser = cefClient_.createBrowser(url_, JCefHandler.useOSR, JCefHandler.isTransparent);

            JavaScriptResponseWaiter jsResponseWaiter = new JavaScriptResponseWaiter();

            CefMessageRouter router = CefMessageRouter.create();
            // The waiter receives the page's query messages through this router; the true flag
            // asks for it to be placed first among the router's handlers.
            router.addHandler(jsResponseWaiter, true);
            cefClient_.addMessageRouter(router);

            browser.createImmediately();
            // PluginContext is an inner class, so it is created on the manager singleton;
            // handler_.context is how the caller receives the result of this run.
            pluginContext = JsPluginManager.getInstance().new PluginContext(browser,jsResponseWaiter,pluginName_,url_);
            handler_.context = pluginContext;

            jsResponseWaiter.setApp(app);

            // The load and life-span handlers receive this object, so they can read its fields,
            // such as pluginContext and app.
            cefClient_.addLoadHandler(new PluginLoadHandler(this,jsResponseWaiter));
            
            cefClient_.addLifeSpanHandler(new PluginLifeSpanHandler(this));
            cefClient_.addJSDialogHandler(new YozoJsDialogHandler());
            
        }catch(Exception e){
            ErrorLog.log(e);
        }
    }
    
}
