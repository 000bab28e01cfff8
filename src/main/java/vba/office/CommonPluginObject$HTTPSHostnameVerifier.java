package vba.office;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class CommonPluginObject$HTTPSHostnameVerifier
		implements HostnameVerifier
{
	// captured before this verifier can be installed as the default
	private static final HostnameVerifier DEFAULT_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	@Override
	public boolean verify(String s, SSLSession sslsession)
	{
		return DEFAULT_VERIFIER.verify(s, sslsession);
	}
}
