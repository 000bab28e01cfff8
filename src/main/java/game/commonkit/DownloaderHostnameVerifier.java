/*
 * Hostname check that SecureFileDownloader.openInputStream installs; verify delegates to the
 * default HttpsURLConnection verifier, so a host the default rejects for the session's certificate
 * makes the connection fail here too.
 */
package game.commonkit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * HostnameVerifier：按平台默认规则校验主机名
 * */
class DownloaderHostnameVerifier implements HostnameVerifier{
	final SecureFileDownloader owner;
	DownloaderHostnameVerifier(SecureFileDownloader downloader){
		owner = downloader;
	}

	/**
	 *执行验证
	 *
	 * @param urlHostName url主机名
	 * @param session SSL session
	 * @return 主机名是否通过校验
	 */
	@Override
	public boolean verify(String urlHostName, SSLSession session) {

		return HttpsURLConnection.getDefaultHostnameVerifier().verify(urlHostName, session);
	}

}
