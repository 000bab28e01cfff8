package game.commonkit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * HostnameVerifier：按平台默认规则校验主机名
 * */
class DownloaderConnectionHostnameVerifier implements HostnameVerifier{
	/**
	 * owner is kept but not read by verify.
	 */
	final SecureFileDownloader owner;
	DownloaderConnectionHostnameVerifier(SecureFileDownloader downloader){
		owner = downloader;
	}

	/**
	 *
	 * <p>Gets called if the hostname does not match the names in the certificate.
	 * <p>
	 * <p>Returning true in your implementation means "I know what I'm doing. Accept this hostname."</p>
	 *
	 * @param urlHostName 预期验证的hostname
	 * @param session     SSL 会话
	 * @return 主机名是否通过校验
	 */
	@Override
	public boolean verify(String urlHostName, SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(urlHostName, session);
	}

}
