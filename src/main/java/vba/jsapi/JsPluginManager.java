/*
 * Holds the plugin registry: the most recently constructed manager becomes the static instance,
 * init creates the CEF and plugin handlers and starts a local JsServer on a port pair chosen by
 * run mode, load fills the name-to-PluginContext map through JsPluginHandler, and invoke runs a
 * named function in a plugin's browser. stop destroys every browser, empties the map and ends the
 * server. PluginContext pairs a plugin's browser with the waiter that carries script results back,
 * and builds the script text for each call. The map is a plain HashMap shared with JsPluginHandler
 * and read by JsServer requests.
 */
package vba.jsapi;

import emo.system.ErrorLog;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.cef.browser.CefBrowser;

public class JsPluginManager {

    private IJCefHandler cefHandler = null;
    private IJsPluginHandler jsPluginHandler = null;
    /**
     * Raw map from plugin name to PluginContext; JsPluginHandler adds entries and stop clears it.
     */
    private Map plugins = new HashMap();
    private JsServer jsServer;
    
    public Map getPlugins() {
        return plugins;
    }
    
    /**
     * Each construction overwrites the static instance, so the last manager built is the one
     * JsServer and PluginLoadThread reach.
     */
    public JsPluginManager(){
        instance = this;
    }

    private static JsPluginManager instance = null;
    
    public static JsPluginManager getInstance(){
        return instance;
    }

    /**
     * Must run before load, which otherwise returns false because jsPluginHandler is null. When
     * the run-mode property is absent it returns false with the handlers created but no server;
     * any other value returns true, and only 0, 1 and 2 start a server.
     */
    public boolean init(){
        
        cefHandler = new JCefHandler();
        
        jsPluginHandler = new JsPluginHandler();
        
        String type = System.getProperty("yozo.run.mode");
        if(type != null){
            if(type.equalsIgnoreCase("1")){
                // Each mode gets its own fixed http and https port; JsServer.run binds only the
                // first.
                jsServer = new JsServer(23352,23362);
            }
            else if(type.equalsIgnoreCase("0")){
                jsServer = new JsServer(23353,23363);
            }
            else if(type.equalsIgnoreCase("2")){
                jsServer = new JsServer(23354,23364);
            }
            if(jsServer != null){
                jsServer.setName("JsPluginServer");
                jsServer.start();
            }
            return true;
        }
        
        return false;
    }
    
    public boolean load(String pluginsXml,boolean showToFront,boolean isSilent){
        
        if(jsPluginHandler == null){
            return false;
        }
        return jsPluginHandler.loadAll(this,pluginsXml,showToFront,isSilent,cefHandler,plugins);
    }
    
    /**
     * Returns false for a null buffer or an unknown plugin name; otherwise the context's own
     * invoke decides the result.
     */
    public boolean invoke(String pluginName,String funcName,String argument,StringBuffer retValue,int cefId,boolean needReturnValue){
        
        if(retValue == null){
            return false;
        }

        if(plugins.containsKey(pluginName)){
            PluginContext ctx = (PluginContext)plugins.get(pluginName);
            
            return ctx.invoke(funcName, argument, retValue,cefId,needReturnValue);
        }
        
        return false;
    }
    
    /**
     * Uses cefId 0; like every overload, it ends in the String form.
     */
    public boolean invoke(String pluginName,String funcName,Object argument,StringBuffer retValue,boolean needReturnValue){
        return invoke(pluginName,funcName,argument,retValue,0,needReturnValue);
    }

    /**
     * A String argument passes through as is, and a JSONObject is wrapped so the script parses it,
     * e.g. {"a":1} becomes JSON.parse('{"a":1}'). Any other type, null included, becomes an empty
     * argument list.
     */
    public boolean invoke(String pluginName,String funcName,Object argument,StringBuffer retValue,int cefId, boolean needReturnValue){
        String arg = "";
        if(argument instanceof String){
            arg = argument.toString();
        }
        else if(argument instanceof JSONObject){
            arg = "JSON.parse('" + argument.toString() + "')";
        }

        return this.invoke(pluginName, funcName, arg, retValue,cefId,needReturnValue);
    }
    
    /**
     * Scans the map linearly, comparing each context's browser identifier, and returns the first
     * matching name or null.
     */
    public String getPluginNameByCefId(int cefId){

        Set<Map.Entry<String,PluginContext>> entrys = plugins.entrySet();
        Iterator it = entrys.iterator();
        while(it.hasNext()){
            Map.Entry<String,PluginContext> entry = (Map.Entry<String,PluginContext>)it.next();
            PluginContext context = entry.getValue();
            int id = context.getBrowser().getIdentifier();
            if(id == cefId){
                return entry.getKey();
            }
        }
        return null;
    }
    
    public JsPluginHandler getJsPluginHandler(){
        
        return (JsPluginHandler)jsPluginHandler;
    }
    
    /**
     * Closes each browser through the handler before clearing the map, then ends the server, and
     * always returns true. A second call finds the map empty and jsServer null, so it does nothing
     * more.
     */
    public boolean stop(){
        Collection<PluginContext> col = plugins.values();
        Iterator it = col.iterator();
        while(it.hasNext()){
            PluginContext pluginContext = (PluginContext)it.next();
            jsPluginHandler.destroy(cefHandler, pluginContext);
        }
        plugins.clear();
        if(jsServer != null){
            jsServer.end();
            jsServer = null;
        }
        return true;
    }

    /**
     * Inner, non-static class, so it is created through a manager instance, as PluginLoadThread
     * does with the singleton.
     */
    public class PluginContext {
        private CefBrowser browser;
        private JavaScriptResponseWaiter jsResponseWaiter;
        private String pluginName;
        private String url;
        
        public CefBrowser getBrowser() {
            return browser;
        }
        public void setBrowser(CefBrowser browser) {
            this.browser = browser;
        }
        public JavaScriptResponseWaiter getJsResponseWaiter() {
            return jsResponseWaiter;
        }
        public void setJsResponseWaiter(JavaScriptResponseWaiter jsResponseWaiter) {
            this.jsResponseWaiter = jsResponseWaiter;
        }
        public String getPluginName() {
            return pluginName;
        }
        public void setPluginName(String pluginName) {
            this.pluginName = pluginName;
        }
        public String getUrl() {
            return url;
        }
        public void setUrl(String url) {
            this.url = url;
        }
        
        public PluginContext(CefBrowser browser,JavaScriptResponseWaiter jsResponseWaiter,String pluginName,String url){
            this.browser = browser;
            this.jsResponseWaiter = jsResponseWaiter;
            this.pluginName = pluginName;
            this.url = url;
        }
        
        /**
         * Returns false for a null buffer, when the wait is interrupted, or on any exception,
         * logging the failure. An argument of exactly {} is treated as no argument, so the call
         * becomes funcName().
         */
        public boolean invoke(String funcName, String argument, StringBuffer retValue, int cefId,boolean needReturnValue){
            
            if(retValue == null){
                return false;
            }
            if(argument.equals("{}")){
                argument = "";
            }
            
            try{

                if(needReturnValue){

                    // Wraps the call in an immediately invoked arrow function so that a JavaScript
                    // exception comes back as its message text; with funcName f and argument 1 the
                    // script is (()=>{try{ return f(1);}catch(err){return err.message}})().
                    String script = "(()=>{try{ return " + funcName + "(" + argument + ");}catch(err){return err.message}})()";
                    String retStr = jsResponseWaiter.executeAndWaitForCallback(browser, script, 5000, cefId);
                    // Replaces the whole buffer with the result, while the no-return branch below
                    // appends OK to whatever the buffer already held.
                    retValue.replace(0, retValue.length(), retStr);
                }
                else{
                    StringBuilder builder = new StringBuilder();
                    builder.append(funcName).append("(").append(argument).append(");");
                    // Runs funcName(argument); without reading a result, so true here only means
                    // the script was handed to the waiter without an exception.
                    jsResponseWaiter.execute(browser, builder.toString(), 5000,cefId);
                    retValue.append("OK");
                }
                
            }catch(InterruptedException ie){
                ErrorLog.log("PluginContext.invoke InterruptedException : " + ie.getMessage());
                return false;
            }catch(Exception e){
                ErrorLog.log("PluginContext.invoke Exception : " + e.getMessage());
                return false;
            }

            return true;
        }
    }
}
