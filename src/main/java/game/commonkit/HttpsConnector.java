/*
 * Opens HTTPS connections and returns either the response stream or the connected connection. Both
 * opening paths build a fresh SSL socket factory from the default JSSE managers and install a
 * hostname verifier that defers to the platform default. openStreamWithTimeout also sends session
 * cookies from BrowserCookie, and a browser User-Agent for png paths. fetchStream and
 * fetchStreamWithTimeout only forward to the stream methods.
 */
package game.commonkit;

import emo.ebeans.UIConstants;
import emo.system.browser.BrowserCookie;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/*****
 * 访问 https 链接的工具类
 * */
public class HttpsConnector{


	//创建SSLSocketFactory  
	public SSLSocketFactory createSslSocketFactory() throws Exception {
		//这里的PROTOCOL和ALGORITHM一定要根据情况写
		SSLContext sslContext = SSLContext.getInstance("SSL");
		// Null key managers, trust managers and random source make JSSE fall back to its defaults,
		// so server certificates are checked against the default trust store.
		sslContext.init(null, (TrustManager[]) null, null);
		return sslContext.getSocketFactory();
	}

	public InputStream openStream(URL url) throws Exception{
		InputStream inputStream = openStreamWithTimeout(url, 2000);
		return inputStream;
	}

	public InputStream openStreamWithTimeout(URL url,int timeout) throws Exception{
		HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
		connection.setDoInput(true);
		connection.setDoOutput(true);
		//设置超时链接时间
		if (UIConstants.OS == 1) {
			connection.setConnectTimeout(1500);
		} else {
			connection.setConnectTimeout(500);
		}

		connection.setSSLSocketFactory(this.createSslSocketFactory());
		connection.setHostnameVerifier(new ConnectorHostnameVerifier(this));
		connection.setAllowUserInteraction(true);
        // 从 BrowserCookie 读取 cookie 并设置到请求头
		String [] cookies = BrowserCookie.getCookies();
		// Only a three-element array is used: cookies {a, r, s} become the header
		// JSESSIONID=s;access_token=a;refresh_token=r, while null or any other length sends no
		// Cookie header.
		if (cookies!= null && cookies.length==3){
			connection.setRequestProperty("Cookie","JSESSIONID="+cookies[2]
					+";access_token="+cookies[0]
					+";refresh_token="+cookies[1]);
		}
		
		// The test is on the raw path suffix, so /img/logo.png matches and so does a path such as
		// /xpng.
		if (url.getPath().endsWith("png")) {
			connection.setRequestProperty("User-Agent","Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/61.0.3163.100 Safari/537.36)");
		}
		connection.connect();
		return connection.getInputStream();
	}
	public URLConnection openConnection(URL url) throws Exception{
		// The cast requires an https URL; any other scheme throws ClassCastException before any
		// request settings are applied.
		HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setConnectTimeout(500);
		connection.setUseCaches(false);
		connection.setRequestMethod("GET");
		connection.setSSLSocketFactory(this.createSslSocketFactory());
		connection.setHostnameVerifier(new ConnectorConnectionHostnameVerifier(this));
		connection.setAllowUserInteraction(true);
		connection.connect();
		return connection;
	}

	/**
	 * 获取一个字节流
	 * */
	public InputStream fetchStream(URL url) throws Exception{
		return this.openStream(url);
	}

	public InputStream fetchStreamWithTimeout(URL url,int timeout) throws Exception{
		return this.openStreamWithTimeout(url,timeout);
	}

}
