/*
 * Sends notifications from the running office program to a local HTTP service and can bring the
 * main window forward. webNotify builds a JSON object holding the current plugin name, a document
 * type derived from a run-mode system property, and the message. It then passes the object to
 * SendtoServer, which POSTs it to a fixed loopback address. Network and parsing failures are
 * printed and swallowed, so callers get no signal that delivery failed.
 */
package vba.office;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFrame;

import net.sf.json.JSONObject;

public class OAAssist {
    private static final short clsid = 10129;
    AbstractApplication app;
    private static final String url = "http://127.0.0.1:50300/notifytooa";
    private static final int COUN_TIME_OUT = 10000; // 连接服务器超时时间10s
    private static final int READ_TIME_OUT = 30000;// 读取超时时间30s
    private static final String BOUNDARY = "******"; // 分界线
    private static final String PRE_FIX = "\r\n--" + BOUNDARY + "\r\n"; // 前缀
    private static final String END_FIX = "\r\n--" + BOUNDARY + "--\r\n";// 后缀

    public OAAssist(AbstractApplication app) {
        this.app = app;
    }

    public void webNotify(String message, boolean needNotify) {
        String plugin = AbstractApplication.currentPlugin;
        int type = -1;
        String strType = "";
        try {
            String str = System.getProperty("yozo.run.mode");
            if (str != null && !str.equals("")) {
                // A non-numeric property value throws NumberFormatException, which is caught
                // below, leaving type at -1.
                type = Integer.valueOf(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any value other than 0, 1 or 2 matches no case, so strType stays an empty string.
        switch (type) {
            // yozo.run.mode=0 表示excel
            case 0:
                strType = "ss";
                break;
            // yozo.run.mode=2 表示ppt
            case 2:
                strType = "pg";
                break;
            case 1:
                strType = "wp";
                break;
        }

        // Example: with plugin null, mode 1 and message hi, the body is name allplugins, type wp,
        // data hi.
        JSONObject json = new JSONObject();
        if (plugin != null && !plugin.isEmpty()) {
            json.put("name", plugin);
        } else {
            json.put("name", "allplugins");
        }
        json.put("type", strType);
        json.put("data", message);
            SendtoServer(url, json.toString());

    }

    public void SendtoServer(String urlStr, String message) {
        String strBackInfo = "";
        DataOutputStream output = null;
        BufferedReader in = null;
        try {
            URL url = new URL(urlStr);
            // 打开和url之间的连接
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Connecting may wait up to 10 seconds and reading up to 30 seconds before a timeout.
            // The timeout surfaces as an IOException caught below.
            conn.setConnectTimeout(COUN_TIME_OUT);
            conn.setReadTimeout(READ_TIME_OUT);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("connection", "keep-alive");

            // 发送POST请求必须设置如下两行

            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);

            conn.connect();
            // 定义数据在流中的形式
            output = new DataOutputStream(conn.getOutputStream());

            output.write(message.getBytes());
            output.flush();
            // Asking for the response code makes the connection finish the request and read the
            // status line; the code itself is not used.
            int code = conn.getResponseCode();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将文档窗口置于前端
     */
    public void show() {
        Frame mainFrame = app.getMainFrame();
        if(mainFrame != null && mainFrame instanceof JFrame) {
            // Setting always-on-top and then clearing it brings the frame in front of other
            // windows without leaving it pinned there.
            mainFrame.setAlwaysOnTop(true);
            mainFrame.setAlwaysOnTop(false);
        }
    }

}
