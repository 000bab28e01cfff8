package app.bridge;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/** Верификатор имени хоста. */
class AcceptAnyHostname implements HostnameVerifier {
	/** Проверяет имя хоста стандартным верификатором. */
	@Override
	public boolean verify(String hostname, SSLSession session) {
		// Makes no decision of its own. It returns whatever the default verifier of
		// HttpsURLConnection returns.
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
}
