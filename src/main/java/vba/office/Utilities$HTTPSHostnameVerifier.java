/*
 * Every hostname check is handed to whatever default verifier HttpsURLConnection holds when verify
 * is called.
 */
package vba.office;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class Utilities$HTTPSHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String urlHostName, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(urlHostName, session);
    }
	
}
