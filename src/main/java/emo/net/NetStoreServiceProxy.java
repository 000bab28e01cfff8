/*
 * Client for one base URL. get sends URL-encoded query parameters and returns the response stream.
 * post sends the same kind of query and writes one Java-serialized object as the request body.
 * Headers set with setHeader collect in a Hashtable created on first use, and applyHeaders copies
 * them onto each connection, so they must be set before get or post to take effect. The caller
 * owns the returned streams.
 */
package emo.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class NetStoreServiceProxy {

	URL url = null; 
	/**
	 * Stays null until the first setHeader call; applyHeaders treats null as no extra headers.
	 */
	Hashtable headers = null;
	
	public NetStoreServiceProxy(URL url) {
		this.url = url;
	}

	public InputStream get(Properties params)
		throws IOException 
	{
		String args = "";
		
		// Non-null params always add "?", so an empty Properties gives a bare "?" here, while post
		// skips empty params.
		if (params != null) {
			
			StringBuffer buf = new StringBuffer();
			buf.append("?");
			args = encodeParams(params);
			buf.append(args);
			args = buf.toString();
		}
		
		URL xmlUrl = new URL(url.toExternalForm()+args);
		URLConnection conn = xmlUrl.openConnection();
		
		// Headers must be applied before getInputStream, which opens the connection.
		applyHeaders(conn);
		return conn.getInputStream();
	} 
	
	public InputStream post(Serializable postObj, Properties params)
		throws IOException 
	{
		URL xmlUrl = url;
		
		if ((params != null) && (params.size() > 0)) {
			
			String args = encodeParams(params);
			xmlUrl = new URL(url.toExternalForm() + "?" + args);
		}
		
		URLConnection conn = xmlUrl.openConnection();
		
		conn.setDoInput(true);
		conn.setDoOutput(true);
		
		conn.setRequestProperty("Content-Type", "application/x-java-serialized-object");
		
		// Runs after Content-Type is set, so a "Content-Type" header from setHeader replaces it.
		applyHeaders(conn);
		
		OutputStream out = conn.getOutputStream();
		ObjectOutputStream objout = new ObjectOutputStream(out);
		
		objout.writeObject(postObj);
		
		objout.flush();
		// Closing the object stream finishes the body before the response is read.
		objout.close();
		
		return conn.getInputStream();
	} 
	
	public void setHeader(String key, String value) {
		
		if (headers == null) {
			headers = new Hashtable();
		}
		headers.put(key, value);
	}
	
	public void applyHeaders(URLConnection conn) {
		
		if (headers != null) {
			Enumeration en = headers.keys();
			while (en.hasMoreElements()) {
				String key = (String) en.nextElement();
				String value = (String) headers.get(key);
				conn.setRequestProperty(key, value);
			}
		}
	}
	
	private String encodeParams(Properties params) throws UnsupportedEncodingException {
		
		StringBuffer buf = new StringBuffer();
		Enumeration en = params.propertyNames();
		
		while (en.hasMoreElements()) {
			
			String name = (String) en.nextElement();
			String value = params.getProperty(name);
			
			// Each name and value is UTF-8 form-encoded, e.g. q="a b" becomes "q=a+b"; pairs
			// follow Properties enumeration order, with "&" only between them.
			buf.append(URLEncoder.encode(name, "UTF8"));
			buf.append("=");
			buf.append(URLEncoder.encode(value, "UTF8"));
			
			if (en.hasMoreElements()) {
				buf.append("&");
			}
		}
		
		return buf.toString();
	} 
}
