/*
 * Reads a plugin list XML, either from a local file URL or from an http/https URL that first
 * answers a probe request. For each listed plugin whose type matches the current run mode, it
 * either loads the plugin through the CEF handler and builds its ribbon UI, or, if the plugin is
 * already loaded, schedules its ribbon tab to be activated. JsPluginManager calls loadAll with its
 * shared plugins map, which this class fills by plugin name, and calls destroy for each context
 * when stopping. The app field keeps the application of the most recently built ribbon addin.
 */
package vba.jsapi;

import emo.system.ErrorLog;

import app.bridge.DocumentActions;

import java.awt.event.ActionListener;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.swing.SwingUtilities;

import org.cef.browser.CefBrowser;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

import vba.jsapi.JsPluginManager.PluginContext;
import vba.office.AbstractApplication;

public class JsPluginHandler implements IJsPluginHandler {
    
    /**
     * Set from the last JsRibbonAddin created in loadAll; stays null until a plugin loads.
     */
    AbstractApplication app;

    /**
     * Force-closes the plugin's browser and always reports success; taking the context out of the
     * map is left to the caller, as JsPluginManager.stop clears the map after the loop.
     */
    @Override
    public boolean destroy(IJCefHandler cefHandler,PluginContext pluginContext){
        CefBrowser browser = pluginContext.getBrowser();
        browser.close(true);
        return true;
    }

    /**
     * Returns true once the list parsed and had at least one jspluginonline entry, even if every
     * entry was skipped. A null or empty URL, a failed probe, a missing /jsplugins root, no
     * entries, or any exception gives false, and exceptions are logged. Entries whose type differs
     * from the run-mode type are skipped, and so are entries where either type is null.
     */
    @Override
    public boolean loadAll(JsPluginManager manager,String pluginsXml,boolean showToFront,boolean isSilent,IJCefHandler cefHandler,Map plugins){

        try{
            
            String jsPluginsUrl = pluginsXml;
            if(jsPluginsUrl != null && !"".equals(jsPluginsUrl)){

                URL url = new URL(jsPluginsUrl);
                String protocol = url.getProtocol();
                boolean isLocalFile = false;
                // Only the file scheme reads from disk; every other scheme must pass checkNetwork
                // first, which accepts only http and https.
                if("file".equals(protocol)){
                    isLocalFile = true;
                }
                
                if(!isLocalFile){
                    boolean http_ok = checkNetwork(url);
                    if(!http_ok){
                        return false;
                    }
                }

                SAXReader reader = new SAXReader();
                // Keep external entities and DTDs out of the plugin list
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                Document document = null;
                
                if(isLocalFile){
                    String path = url.getPath().substring(1);
                    File file = new File(path);
                    document = reader.read(file);
                }
                else{
                    document = reader.read(url);
                }
                
                // Both XPath queries are absolute, so the root element must be named jsplugins.
                Node node = document.selectSingleNode("/jsplugins");
                
                if(node == null){
                    return false;
                }
                
                List nodes = document.selectNodes("/jsplugins/jspluginonline");
                if(nodes == null || nodes.size() < 1){
                    // 没找到节点。
                    return false;
                }
                else{
                    int size = nodes.size();
                    for(int i =0;i < size;i++){
                        Element ele = (Element)nodes.get(i);
                        if(ele != null){
                            String name = ele.attributeValue("name");
                            String type = ele.attributeValue("type");
                            String url_ = ele.attributeValue("url");
                            // Computed per entry from the run-mode property; it is null when the
                            // property is absent or is not 0, 1 or 2.
                            String cur_type = getAppType();
                            if(type != null && cur_type != null){
                                if(type != null && cur_type != null){
                                    if(!cur_type.equalsIgnoreCase(type)){
                                        continue;
                                    }
                                }
                                // A name that is absent from the map, or mapped to null, is
                                // loaded; a name seen earlier only brings its ribbon tab forward,
                                // so two entries with the same name load once.
                                if(!plugins.containsKey(name) || plugins.get(name) == null){
                                    // On a null context nothing is stored and no UI is built, so
                                    // the same name is tried again by a later load.
                                    PluginContext ctx = cefHandler.load(name, url_);
                                    if(ctx != null){
                                        plugins.put(name, ctx);

                                        final JsRibbonAddin addin = new JsRibbonAddin(manager, name,type,url_);
                                        // invokeAndWait blocks until createUI has returned on the
                                        // event dispatch thread, so getApp below always runs after
                                        // it.
                                        if(!SwingUtilities.isEventDispatchThread()){
                                            SwingUtilities.invokeAndWait(() -> addin.createUI());
                                        }
                                        else {
                                            addin.createUI();
                                        }

                                        app = addin.getApp();
                                    }
                                }
                                else{
                                    this.activateAppAndSetFront(isSilent,showToFront,name);
                                }

                            }
                            
                        }
                    }
                }

                return true;
            }
        }catch(Exception e){

            ErrorLog.log(e);
        }
        return false;
    }
    
    /**
     * Defers activation to a one-shot Swing timer that fires after 50 ms on the event dispatch
     * thread, so the call returns at once even from a server thread.
     */
    public void activateAppAndSetFront(boolean isSilent,boolean showToFront,String pluginName){
        ActionListener performer = new RibbonTabActivator(this,isSilent,showToFront,pluginName);
        javax.swing.Timer timer = new javax.swing.Timer(50,performer);
        timer.setRepeats(false);
        timer.start();
    }
    /**
     * Probes the URL with one request and returns true only for status 200 or 301; other schemes,
     * other statuses and any exception (logged) give false. For https it first replaces the
     * process-wide default socket factory and hostname verifier of HttpsURLConnection, which every
     * later HttpsURLConnection in the process then uses.
     */
    public boolean checkNetwork(URL url){
        
        try{
            int proto = -1;
            String protocol = url.getProtocol();
            if("http".equals(protocol)){
                proto = 1;
            }
            else if("https".equals(protocol)){
                proto = 2;
            }
            else{
                return false;
            }
            
            if(proto == 2){
                SSLSocketFactory factory = DocumentActions.createTrustAllSocketFactory();
                if(factory != null){
                    HttpsURLConnection.setDefaultSSLSocketFactory(factory);
                }
                HttpsURLConnection.setDefaultHostnameVerifier(new HTTPSHostnameVerifier());
            }
            URLConnection conn = url.openConnection();
            // 这里获取第一个response
            int status = ((HttpURLConnection)conn).getResponseCode();
            ((HttpURLConnection)conn).disconnect();
            if(status == 200 || status == 301){
                return true;
            }
            return false;

        }catch(Exception e){
            ErrorLog.log(e);
        }
        return false;
    }
    
    /**
     * Maps the run-mode property 0, 1, 2 to ss, wp, pg, compared case-insensitively; any other
     * value, or an absent property, gives null, which makes loadAll skip every entry.
     */
    private String getAppType(){
        String type = System.getProperty("yozo.run.mode");
        if(type != null){
            if(type.equalsIgnoreCase("0")){
                return "ss";
            }
            else if(type.equalsIgnoreCase("1")){
                return "wp";
            }
            else if(type.equalsIgnoreCase("2")){
                return "pg";
            }
        }
        return null;
    }

    static class HTTPSHostnameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }
}
