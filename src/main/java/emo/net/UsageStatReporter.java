/*
 * Reports one usage record as an HTTP GET whose query holds the OS name, local IP, MAC, start and
 * close times, loaded plugins, version and version source. The two-argument constructor sends it
 * at once on the calling thread; the one-argument constructor starts a LogOperationThread with
 * this instance instead. All errors are caught and ignored.
 */
package emo.net;

import emo.ebeans.data.PluginInfo;
import emo.ebeans.data.PluginUtility;
import emo.ebeans.data.ReadUtil;
import emo.enative.ENativeMethods;
import emo.system.AppConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

public class UsageStatReporter {
	public UsageStatReporter(long startTime, String versionSource) {
		sendStatistics(startTime, versionSource);
	}

	public UsageStatReporter(String versionSource) {
		new LogOperationThread(this, versionSource).start();
	}

	private void sendStatistics(long timestart, String versionSource) {
		try {
			InetAddress address = InetAddress.getLocalHost();
			String ipaddr = address.getHostAddress();
			String mac = ENativeMethods.getNETMAC();
			// "MNG" stands in the query when the native call gives no MAC.
			if(mac == null || mac.length() == 0)
			mac = "MNG";
			// Spaces become '-', so "windows 10" becomes "windows-10"; no value in the query is
			// URL-encoded.
			String os = osName().replace(' ', '-');
			long timeclose = System.currentTimeMillis();
			String urls;
			urls = "http://www.stats.example/usersstat!statInfo.do?os=" + os + "&ipaddress=" + ipaddr + "&mac=" + mac
					+ "&timestart=" + timestart + "&timeclose=" + timeclose + pluginParams() + versionParam() + "&versionSource=" + versionSource;
			URL url=new URL(urls);
			URLConnection uc=url.openConnection();
			// The short timeouts (500 ms to connect, 100 ms to read) limit how long the caller
			// waits; the response body is never read.
			uc.setConnectTimeout(500);
			uc.setReadTimeout(100);
			uc.connect();//这里才连接,在br中也有
			BufferedReader br = new BufferedReader(new InputStreamReader(uc.getInputStream()));
		}
		catch (Exception e) {
		}
	}

	/**
	 * Only plugins whose classLoader differs from ReadUtil.CLASS_LOADER are listed, numbered from
	 * 0. Two such plugins give "&pluginCount=2&plugin0=<id>&plugin1=<id>", and none give "".
	 */
	private String pluginParams() {
		PluginInfo[] infos = PluginUtility.plugins;
		String result = "";
		Vector list = new Vector();
		int count = infos != null ? infos.length : 0;

		for (int i = 0; i < count; i++) {
			PluginInfo info = infos[i];

			if (info != null && info.classLoader != ReadUtil.CLASS_LOADER) {
				list.add(info);
			}
		}

		int size = list.size();
		if (size > 0) {
			result = "&pluginCount=" + size;

			for (int i = 0; i < size; i++) {
				PluginInfo info = (PluginInfo) list.get(i);
				result += "&plugin" + i + "=" + info.id; // $NON-NLS-1$
			}
		}
		return result;
	}

	private String versionParam() {
		String version = AppConfig.get(7);
		// A null config value appears as the text "null".
		return "&version=" + version;
	}

	private String osName() {
		return System.getProperty("os.name").toLowerCase();
	}
}
