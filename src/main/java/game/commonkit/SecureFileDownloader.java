/*
 * Downloads over HTTPS by opening connections with a fresh SSL socket factory built from default
 * managers and a hostname verifier that defers to the platform default. openInputStream returns
 * the response body stream and openConnection returns the connected connection. fetchStream just
 * forwards to openInputStream, and main runs one such fetch.
 */
package game.commonkit;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/*****
 * 通过 https 链接下载文件的工具类
 * */
public class SecureFileDownloader{
	private String password;
	public static final String certFileName = "cz_ca.pfx";
	public static final String certPassword = "<cert-password>";
	public String getPassword(){
        return password; 
    }
	
	public void setPassword(String password){
		this.password = password;
	}
	
	//创建SSLSocketFactory  
	public SSLSocketFactory createSslSocketFactory() throws Exception {
         //这里的PROTOCOL和ALGORITHM一定要根据情况写
         SSLContext sslContext = SSLContext.getInstance("SSL");
         // Null managers make JSSE use its default key and trust managers, so the server's
         // certificate must chain to the default trust store.
         sslContext.init(null, (TrustManager[]) null, null);   
         return sslContext.getSocketFactory();   
    }
	
	public InputStream openInputStream(URL url) throws Exception{
		// The cast requires an https URL; any other scheme throws ClassCastException before a
		// connection is made.
		HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setSSLSocketFactory(this.createSslSocketFactory());
        connection.setHostnameVerifier(new DownloaderHostnameVerifier(this));
        connection.setAllowUserInteraction(true);
        connection.connect();
        return connection.getInputStream();
	}
	
	public URLConnection openConnection(URL url) throws Exception{
		HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setSSLSocketFactory(this.createSslSocketFactory());
        connection.setHostnameVerifier(new DownloaderConnectionHostnameVerifier(this));
        connection.setAllowUserInteraction(true);
        // The connection is returned already connected, so the caller can read headers or the body
        // but can no longer change request settings.
        connection.connect();
        return connection;
	}
	
	/**
	 * 获取一个字节流
	 * */
	public InputStream fetchStream(URL url) throws Exception{
		return this.openInputStream(url);
	}
	
	/**
	 * Manual run: sets a password and fetches one URL, without reading the returned stream.
	 */
	public static void main(String args[]) throws Exception{
		SecureFileDownloader downloader  = new SecureFileDownloader();
		URL url = new URL("https://203.0.113.10/static/fileservice?jsonParams={method:'openFile',params:{domain:'example.docs',account:'demo',path:'user_demo_1367912459672/Document/EJB3.pdf'},token:'<token>'}");
		downloader.setPassword("<cert-password>");
		downloader.fetchStream(url);
	}

}
