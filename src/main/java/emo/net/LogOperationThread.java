/*
 * Sends one usage record to a logging endpoint on a background thread. run gathers the MAC
 * address, an OS-dependent environment code, the configured version, the install download platform
 * and the user name into a hand-built JSON-style string. It then encodes that string with
 * PayloadEncoder and posts it with the MD5 of the string in a JSON body. The URL comes from
 * configuration, with a built-in default when the setting is empty. The response text is read but
 * never used, and any exception ends the thread without a trace.
 */
package emo.net;

import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.system.AppConfig;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import net.sf.json.JSONObject;

class LogOperationThread extends Thread {
    final UsageStatReporter dispatch;

    private final String userName;

    LogOperationThread(UsageStatReporter ts, String sUserName) {
        dispatch = ts;
        userName = sUserName;
    }

    public void run() {
        try {
            String ipAddress = "";
            String mac = null;
            // OS value 0 takes the MAC from StatisticsClient and any other value uses the native
            // method; a null result becomes an empty string so the concatenation never writes the
            // text null.
            if (UIConstants.OS == 0) {
                mac = StatisticsClient.getMacAddress();
            } else {
                mac = ENativeMethods.getNETMAC();
            }
            if (mac == null) {
                mac = "";
            }
            String operTime = "";
            String operType = "0";
            String userEnvironment = (UIConstants.OS == 0) ? "3" : "4";
            String version = AppConfig.get(7);
            String downloadPlatform = StatisticsClient.readInstallProperty("DownloadPlatform");
            if (downloadPlatform == null) {
                downloadPlatform = "";
            }
            String jsonData = "{ipAddress:\"" + ipAddress + "\",mac:\"" + mac + "\",operTime:\"" + operTime + "\",operType:\"" + operType + "\",userEnvironment:\"" + userEnvironment + "\",userName:\"" + userName + "\",version:\"" + version + "\",DownloadPlatform:\"" + downloadPlatform + "\"}";
            String params = PayloadEncoder.encode(jsonData);
            // The checksum covers the raw string before encoding, not the params value that is
            // sent beside it.
            String md5str = Md5Util.md5(jsonData);
            String serverName = "property.log_user_operation";
            String url = AppConfig.getValue(serverName, false);
            if (url == null || url.length() == 0) {
                url = "http://analysis.example/logUserOperation";
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            JSONObject json = new JSONObject();
            json.put("params", params);
            json.put("md5", md5str);
            String content = json.toString();
            byte[] data = content.getBytes();
            // Content-Length is taken from the same byte array that is written below, so the
            // header matches the body.
            conn.setRequestProperty("Content-Length", String.valueOf(data.length));
            conn.setRequestProperty("Content-Type", "application/json");
            conn.connect();
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            dos.write(data);
            dos.flush();
            dos.close();
            // Only a 200 response is read and disconnected; the collected lines in sb are
            // discarded.
            if (200 == conn.getResponseCode()) {
                // 得到输入流
                InputStream inputStream = conn.getInputStream();
                StringBuffer sb = new StringBuffer();
                String httpResp = "";
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                while ((httpResp = br.readLine()) != null) {
                    sb.append(httpResp);
                }
                conn.disconnect();
            }
        } catch (Exception e) {
        }
    }
}
