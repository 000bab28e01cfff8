/*
 * Hostname verifier that writes each check to the workbooks debug log and then returns whatever
 * the platform's default HTTPS hostname verifier decides.
 */
package application;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * https 域名校验器，交由平台默认的域名校验器校验。
 */
  class HTTPSHostnameVerifier implements HostnameVerifier {

	HTTPSHostnameVerifier(Workbooks workbooks) {
		super();
		this.workbooks = workbooks;
	}

	/**
	 * Captured once when the class loads, so a default verifier set on HttpsURLConnection after
	 * that point is not used here.
	 */
	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	private final Workbooks workbooks;
	
	public boolean verify(String hostname, SSLSession arg1) {
		workbooks.writeDebugLog("Workbooks::verify(" + hostname + "," + arg1 + ")");
		return PLATFORM_VERIFIER.verify(hostname, arg1);
	}
}
