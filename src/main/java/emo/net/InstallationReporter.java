/*
 * Collects host details (local IP, MAC address, user name) and values from configuration and the
 * install file, builds an installation event as JSON-style text, encodes it with PayloadEncoder
 * and posts it through the owning StatisticsClient. It is a Runnable, so StatisticsClient can
 * start it on its own thread. run catches every exception, so any failure ends the report without
 * a trace. Target addresses come from the Statistics_Server install property. That property may
 * hold several addresses separated by ';' and an optional trailing part starting at 'J' that sets
 * the id and index passed with each post.
 */
package emo.net;

import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.system.AppConfig;

import java.net.InetAddress;

class InstallationReporter implements Runnable {
    /**
     * Used only to call postStatistics once for each target address.
     */
    final StatisticsClient owner;
    private final String cdk;
    private final String status;

    InstallationReporter(StatisticsClient owner, String cdk, String status) {
        this.owner = owner;
        this.cdk = cdk;
        this.status = status;
    }

    @Override
    public void run() {
        try {
            InetAddress address = InetAddress.getLocalHost();
            String ipAddress = address.getHostAddress();
            // Each collected value is replaced by "" when null, because appending a null String
            // would write the text "null" into the payload.
            if (ipAddress == null) {
                ipAddress = "";
            }

            String mac = null;
            // An OS value of 0 uses the ipconfig parsing in StatisticsClient; any other value asks
            // the native method for the MAC.
            if (UIConstants.OS == 0) {
                mac = StatisticsClient.getMacAddress();
            } else {
                mac = ENativeMethods.getNETMAC();
            }
            if (mac == null) {
                mac = "";
            }

            String version = AppConfig.get(7);
            if (version == null)
                version = "";
            String fullcaption = AppConfig.get(9);
            if (fullcaption == null)
                fullcaption = "";
            String trailsuffix = AppConfig.get(37);
            if (trailsuffix == null)
                trailsuffix = "";
            String limitedDays = AppConfig.get(4);
            if (limitedDays == null)
                limitedDays = "";

            String user_info = StatisticsClient.readInstallProperty("user_info");
            if (user_info == null)
                user_info = "";
            String user_name = (String) System.getenv().get("USERNAME");
            if (user_name == null)
                user_name = "";
            String DownloadPlatform = StatisticsClient.readInstallProperty("DownloadPlatform");
            if (DownloadPlatform == null)
                DownloadPlatform = "";

            StringBuilder builder = new StringBuilder();
            builder.append("{").append("\"action\": \"Installation\",").append("\"app\": \"office_pc\",").append("\"data\": {")
                   .append("\"ip\": \"").append(ipAddress).append("\",")
                   .append("\"version\":\"").append(version).append("\",")
                   .append("\"mac\":\"").append(mac).append("\",")
                   .append("\"full_caption\":\"").append(fullcaption).append("\",")
                   .append("\"trail_suffix\":\"").append(trailsuffix).append("\",")
                   .append("\"limited_days\":\"").append(limitedDays).append("\",")
                   .append("\"user_info\":\"").append(user_info).append("\",")
                   .append("\"user_name\":\"").append(user_name).append("\",")
                   .append("\"DownloadPlatform\":\"").append(DownloadPlatform).append("\",")
                   .append("\"CDK\":\"").append(cdk).append("\",") // 申请领取码
                   .append("\"status\": \"").append(status).append("\",")
                   .append("}").append("}");

            String zone = AppConfig.get(49);
            if (zone == null) zone = "";

            String unit = AppConfig.get(50);
            if (unit == null) unit = "";

            // Holds the same fields as builder plus zone and unit; this is the text that is
            // encoded and sent.
            StringBuilder sb = new StringBuilder();
            sb.append("{").append("\"action\": \"Installation\",").append("\"app\": \"office_pc\",").append("\"data\": {")
                    .append("\"ip\": \"").append(ipAddress).append("\",")
                    .append("\"version\":\"").append(version).append("\",")
                    .append("\"mac\":\"").append(mac).append("\",")
                    .append("\"full_caption\":\"").append(fullcaption).append("\",")
                    .append("\"trail_suffix\":\"").append(trailsuffix).append("\",")
                    .append("\"limited_days\":\"").append(limitedDays).append("\",")
                    .append("\"user_info\":\"").append(user_info).append("\",")
                    .append("\"user_name\":\"").append(user_name).append("\",")
                    .append("\"DownloadPlatform\":\"").append(DownloadPlatform).append("\",")
                    .append("\"CDK\":\"").append(cdk).append("\",") // 申请领取码
                    .append("\"status\": \"").append(status).append("\",")
                    .append("\"zone\":\"").append(zone).append("\",")
                    .append("\"unit\":\"").append(unit).append("\",")
                    .append("}").append("}");

            // ev goes into the request body; the plain text in sb is passed as well, but
            // postStatistics uses it only in its log line.
            String ev = PayloadEncoder.encode(sb.toString());

            // If the install file or this key is missing, input is null and the indexOf call below
            // throws; the catch then ends run with nothing sent.
            String input = StatisticsClient.readInstallProperty("Statistics_Server");
            String id = null;
            String Statistics_Server = StatisticsClient.readInstallProperty("JiHuo_Number");
            String index = null;
            // The first capital J anywhere in the string starts the id part. For example,
            // "A;BJk=2" gives id "Jk", index "2" and input "A;B".
            if (input.indexOf("J") != -1) {
                id = input.substring(input.indexOf("J"));
                if (id != null && id.indexOf("=") != -1) {
                    index = id.substring(id.indexOf("=") + 1);
                    id = id.substring(0, id.indexOf("="));

                }
                input = input.substring(0, input.indexOf("J"));
            }
            // A JiHuo_Number property equal to "1" overrides any id and index taken from the
            // server string, and this makes postStatistics write the request to the error log.
            if (Statistics_Server != null && Statistics_Server.equals("1")) {
                id = "JiHuo_Number";
                index = "1";
            }

            if (input == null || input == "") {
                return;
            }
            // Every ';'-separated address gets the same payload, id and index, so "A;B" produces
            // two posts; split drops trailing empty strings, so "A;B;" also produces two.
            if (input.indexOf(";") != -1) {
                String[] split = input.split(";");
                for (String string : split) {
                    owner.postStatistics(string, id, ev, index, sb.toString());
                }
                return;
            }

            owner.postStatistics(input, id, ev, index, sb.toString());
        } catch (Exception e) {
        }
    }
}
