/*
 * Runs a local HTTP endpoint on its own thread, through which outside callers load JavaScript
 * plugins and call their functions. run starts only the plain HTTP server on httpPort, with the
 * single context /js/params. Its handler reads a JSON body and loads the plugin list that the body
 * names, or a default publish.xml under the application path. It then invokes the named function
 * of the named plugin through the JsPluginManager singleton and writes the outcome as the
 * response. Errors are answered with status 200 and a small JSON body carrying code 400 and a
 * message, and end stops whichever servers were created.
 */
package vba.jsapi;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import emo.ebeans.UIConstants;
import emo.system.AppPaths;
import emo.system.ErrorLog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import net.sf.json.JSONObject;

import vba.office.AbstractApplication;

public class JsServer extends Thread {
    HttpServer http = null;
    HttpsServer https = null;
    int httpPort;
    int httpsPort;
    public static JavaScriptResponseWaiter jsResponseWaiter = null;
    
    public JsServer(int httpPort,int httpsPort){
        
        this.httpPort = httpPort;
        this.httpsPort = httpsPort;
    }
    /**
     * A failure to create the server, such as the port already being bound, is logged and the
     * thread ends without telling the rest of the program.
     */
    @Override
    public void run(){
        
        try{
            startHttp();
        }catch(Exception e){
            ErrorLog.log("JsServer.run error: " + e.getMessage());
        }
        
    }
    public void startHttp() throws IOException{
        
            http = HttpServer.create(new InetSocketAddress(this.httpPort), 0);
            http.createContext("/js/params", new CloudHandler());
            // A null executor makes the server use its default, which runs each exchange on the
            // server's own dispatch thread, so requests are handled one at a time.
            http.setExecutor(null);
            http.start();

    }
    
    
    public void startHttps() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException, UnrecoverableKeyException, KeyManagementException{
        
        https = HttpsServer.create(new InetSocketAddress(this.httpsPort), 0);
        

        https.createContext("/js/params", new CloudHandler());
        https.setExecutor(null);
        
        KeyStore ks = KeyStore.getInstance("JKS");
        ks.load(new FileInputStream("E:/serverkeys"), "KEYSTORE_PASSWORD".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, "KEY_PASSWORD".toCharArray());
        SSLContext sslContext = SSLContext.getInstance("SSLv3");
        sslContext.init(kmf.getKeyManagers(), null, null);
        
        
        HttpsConfigurator configurator = new HttpsConfigurator(sslContext);

            https.setHttpsConfigurator(configurator);
            https.start();

    }
    
    /**
     * stop(0) closes at once without waiting for open exchanges; a server that was never created
     * is skipped.
     */
    public void end(){
        
        if(http != null){
            http.stop(0);
        }
        if(https != null){
            https.stop(0);
        }
    }

    class CloudHandler implements HttpHandler {

        CloudHandler(){
        }
        
        /**
         * Steps run in a fixed order: parse the body as JSON, load a plugin list, check the
         * function, name and info keys in that order, then invoke with needReturnValue false. A
         * successful call therefore answers with the text OK.
         */
        @Override
        public void handle(HttpExchange t) throws IOException {
            
            OutputStream os = t.getResponseBody();
            try{
            
                Headers responseHeaders = t.getResponseHeaders();
                // These headers let pages from any origin post to this endpoint.
                responseHeaders.add("Access-Control-Allow-Origin", "*");
                responseHeaders.add("Access-Control-Allow-Headers", "Authorization, Origin, X-Requested-With, Content-Type, Accept");
                
                String param = toString(t.getRequestBody());
                JSONObject ob  = JSONObject.fromObject(param);
                
                // With no jsPluginsXml key, or an empty value, the default list is used, so every
                // request loads a list before any function runs.
                String pluginsXml = getPluginsXml(ob);
                if(pluginsXml == null || "".equals(pluginsXml)){

                    String pluginsPath = AppPaths.getPath(6);
                    // On OS type 1, a path ending in /tmp is cut back to its parent, e.g.
                    // /home/u/app/tmp becomes /home/u/app.
                    if(UIConstants.OS == 1 && pluginsPath.endsWith("/tmp")){
                        pluginsPath = pluginsPath.substring(0, pluginsPath.lastIndexOf("/"));
                    }
                    String path = pluginsPath + File.separator + "jsaddons" + File.separator + "publish.xml";
                    File file = new File(path);
                    if(!file.exists() || file.length() == 0){
                        ErrorLog.log("JsServer.CloudHandler.handle()::file.not.exists" + path);
                        // A missing or empty default file aborts the request with a ParamException
                        // whose message still carries the null or empty pluginsXml.
                        throw new ParamException("JsPluginManager.getInstance().load err: " + pluginsXml);
                    }
                    
                    // The three slashes give the local-file form that JsPluginHandler turns back
                    // into a path by dropping the first character of the URL path.
                    pluginsXml = "file:///" + path;
                } 
                if(pluginsXml != null && !pluginsXml.isEmpty()){
                    // Any false from load, for example a list without jspluginonline entries,
                    // stops the request before the function checks.
                    boolean loadSuccess = this.loadPluginsXml(pluginsXml,this.handleToFront(ob),this.handleIsSilent(ob));
                    if(!loadSuccess){
                        throw new ParamException("JsPluginManager.getInstance().load err: " + pluginsXml);
                    }
                }
                
                if(!ob.has("function")){
                    throw new ParamException("未设置function参数");
                }
                String funcName = ob.getString("function");
                if(!ob.has("name")){
                    throw new ParamException("未设置name参数");
                }
                String pluginName = ob.getString("name");
                // The current plugin is set before the info check, so a request missing info still
                // leaves it changed.
                AbstractApplication.setCurrentPlugin(pluginName);
                if(!ob.has("info")){
                    throw new ParamException("未设置info参数");
                }
                String arg = ob.getString("info");

                int cefId = 0;
                boolean needReturnValue = false;
                StringBuffer retValue = new StringBuffer();

                String retStr = null;

                if(funcName != null && !funcName.isEmpty()){

                    // needReturnValue is fixed to false above, so the reply body is OK rather than
                    // the function's result; this overload passes cefId 0.
                    boolean invok = JsPluginManager.getInstance().invoke(pluginName,funcName,arg,retValue,needReturnValue);
                    if(!invok){
                        ErrorLog.log("JsPluginManager.getInstance().invoke err: " + pluginsXml + ",funcName:" + funcName);
                    }
                    else{
                        retStr = retValue.toString();
                        
                        byte[] bs = (retStr).getBytes("utf-8");
                        t.sendResponseHeaders(200, bs.length);
                        os.write(bs);
                    }
                } 
            }catch(ParamException pe){
                ErrorLog.log("CloudHandler.handle ParamException catch : " + pe.getMessage());
                byte[] bs = ("{\"code\":400,\"msg\":\"" + pe.getMessage() + "\"}").getBytes("utf-8");
                // Parameter errors still answer HTTP 200; the 400 appears only inside the body,
                // e.g. {"code":400,"msg":"..."}.
                t.sendResponseHeaders(200, bs.length);
                os.write(bs);
            }catch(Exception e){
                String retStr = "{\"code\":400,\"msg\":\"调用发生异常\"}";
                ErrorLog.log("CloudHandler.handle Exception catch : " + e.getMessage());

                byte[] bs = (retStr).getBytes("utf-8");
                t.sendResponseHeaders(200, bs.length);
                os.write(bs);
            }finally{
                // Closing the body stream in finally ends the exchange in every branch.
                os.flush();
                os.close();
            }
        }
        
        /**
         * Only the exact string true gives true; any other value, or an empty one, gives false.
         */
        private boolean handleToFront(JSONObject ob){

            String showToFront = ob.getString("showToFront");
            if(showToFront != null && !showToFront.isEmpty()){
                if(showToFront.equals("true")){
                    return true;
                }
                else{
                    return false;
                }
            }
            return false;
        }
        
        /**
         * Looks for the literal text "isSilent":true inside the info value, so spacing matters:
         * "isSilent": true with a space reads as false.
         */
        private boolean handleIsSilent(JSONObject ob){
            
            if(ob.has("info")){
                String arg = ob.get("info").toString();
                if(arg.contains("\"isSilent\":true")){
                    
                    return true;
                }
                else{
                    return false;
                }
            }
            return false;
        }

        
        /**
         * Reads the stream to its end in 1 KB chunks and decodes the bytes with the platform
         * default charset; on a read error it prints the trace and returns null.
         */
        public String toString(InputStream ops){
            
            String responseStr = null;
            byte[] data = null;

            try {
              
              DataInputStream dis = new DataInputStream(ops);
              ByteArrayOutputStream baos = new ByteArrayOutputStream();

              byte[] buffer=new byte[1024];
              int len=0;
              
              while((len=dis.read(buffer))!=-1){
                baos.write(buffer, 0, len);
              }
              
              dis.close();
              baos.flush();
              baos.close();
              data = baos.toByteArray();
              
            } catch (Exception e) {
              e.printStackTrace();
              return null;
            } 
            
            responseStr = new String(data);
            
            return responseStr;
          }
        
        /**
         * Returns null for a null or empty object or a missing key; otherwise it returns the value
         * as a string.
         */
        private String getPluginsXml(JSONObject ob){
            
            if(ob == null){
                return null;
            }
            if(ob.isEmpty()){
                return null;
            }
            if(!ob.has("jsPluginsXml")){
                return null;
            }
            
            return ob.getString("jsPluginsXml");
        }
        
        private boolean loadPluginsXml(String path,boolean showToFront,boolean isSilent){
            if(path == null || path.isEmpty()){
                return false;
            }
            return JsPluginManager.getInstance().load(path,showToFront,isSilent);
        }
    }

    /**
     * Marks request validation failures so that handle can reply with their own message instead of
     * the generic one.
     */
    class ParamException extends Exception{

        private static final long serialVersionUID = 1L;
        
        ParamException(String message){
            super(message);
        }
    }
}
