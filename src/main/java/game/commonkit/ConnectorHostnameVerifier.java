/*
 * Hostname check that HttpsConnector.openStreamWithTimeout installs on each connection; verify
 * returns whatever the platform's default HttpsURLConnection verifier decides for the same host
 * and session.
 */
package game.commonkit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * HostnameVerifier：按平台默认规则校验主机名
 * */
class ConnectorHostnameVerifier implements HostnameVerifier{
	final HttpsConnector owner;

	ConnectorHostnameVerifier(HttpsConnector downloader){
		owner = downloader;
	}


	/**
	 *执行验证
	 * @return 主机名是否通过校验
	 */
	@Override
	public boolean verify(String hostname, SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}

}
