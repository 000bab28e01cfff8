/*
 * Hostname check installed by HttpsConnector.openConnection; verify passes the host name and SSL
 * session to the platform's default HttpsURLConnection verifier and returns its answer unchanged.
 */
package game.commonkit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * HostnameVerifier：按平台默认规则校验主机名
 * */
class ConnectorConnectionHostnameVerifier implements HostnameVerifier{
	final HttpsConnector owner;
	ConnectorConnectionHostnameVerifier(HttpsConnector connector){
		owner = connector;
	}


	/**
	 *执行验证
	 * @return 主机名是否通过校验
	 */
	@Override
	public boolean verify(String urlHostName, SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(urlHostName, session);
	}

}
