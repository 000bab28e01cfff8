/*
 * Verifies HTTPS hostnames by handing each check to HttpsURLConnection's default verifier, fetched
 * at call time, and returning its answer unchanged.
 */
package game.commonkit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class TrustAllHostnames implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession sslsession) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslsession);
    }
}
