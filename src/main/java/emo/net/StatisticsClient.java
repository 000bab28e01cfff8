/*
 * Sends installation statistics and reads settings saved at install time. Creating a
 * StatisticsClient starts a background thread that runs InstallationReporter, which calls back
 * into postStatistics for each server address. The constructor therefore returns at once, and the
 * caller never learns the outcome. readInstallProperty reads one key from InstallInfo.ini,
 * getMacAddress parses ipconfig output, and checkRegistration uses install properties to decide
 * whether to show the unit selection dialog and which status to report. Almost every I/O error is
 * caught and ignored.
 */
package emo.net;

import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.AppConfig;
import emo.system.ErrorLog;

import app.about.UnitSelectDialog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class StatisticsClient {

    /**
     * Each instance starts exactly one reporting thread; reg_code becomes the CDK field and
     * register becomes the status field.
     */
    public StatisticsClient(String reg_code,String register) {
        new Thread(new InstallationReporter(this,reg_code,register)).start();
    }
    /**
     * Uses "1" as the status.
     */
    public StatisticsClient(String reg_code) {
        this(reg_code,"1");
    }

    /**
     * Wraps ev as {"dataArray":[ev],"encType":"1"} and POSTs that as the body. address, input and
     * ev are written to the error log only when id is JiHuo_Number and index is "1".
     */
    final void postStatistics(String address, String id, String ev,String index,String input) {
        try {
            URL url = new URL(address);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true); // Allow Inputs
            connection.setDoOutput(true); // Allow Outputs
            connection.setUseCaches(false); // Don't use a Cached Copy
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/json");

            connection.connect();
            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            JSONObject obj = new JSONObject();
            JSONArray array = new JSONArray();
            array.add(ev);
            obj.put("dataArray", array);
            obj.put("encType", "1");
            if (id != null && id.equals("JiHuo_Number") && index != null && index.equals("1")) {
                ErrorLog.log("obj.toString:"+obj.toString()+";\n"+"input:"+input+";\n" +
                        "ev:"+ev+";\n"+"Statistics_Server:"+address);
            }

            // writeBytes sends only the low eight bits of each char, so the JSON text goes out as
            // one byte per character.
            dos.writeBytes(obj.toString());
            dos.flush();
            dos.close();

            // disconnect runs only after a 200 response has been read to the end.
            if (200 == connection.getResponseCode()){
                InputStream is = connection.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = in.readLine()) != null){
                    buffer.append(line);
                }

                connection.disconnect();
            }
        } catch (Exception e) {
        }

    }

    public static String readInstallProperty(String key) {
        FileInputStream inputStream = null;
        File file = null;
        try {
            // The file lives in a Config folder under AppPaths.getPath(7); a missing file returns
            // null instead of throwing.
            file = new File(AppPaths.getPath(7) + File.separator + "Config" + File.separator + "InstallInfo.ini");
            if (!file.exists()) {
                return null;
            }
            inputStream = new FileInputStream(file);
            // The file is decoded as GBK. A missing key returns null, and so does an IOException.
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "gbk");
            Properties properties = new Properties();
            properties.load(inputStreamReader);     //加载属性列表
            return properties.getProperty(key);
        } catch (IOException e) {
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
            }
        }
        return null;
    }

    public static String getMacAddress() {
        String mac = null;
        // When OS is not 0, no command runs and null is returned.
        if (UIConstants.OS == 0) {
            /*
             * 执行ipconfig命令
             */
            mac = execAndFindMac("ipconfig /all");
            // If the plain command gives nothing, it is run again with the directory from
            // getWinOsSystemPath in front of it.
            if (mac == null || mac.length() == 0) {
                String dir = ENativeMethods.getWinOsSystemPath();
                mac = execAndFindMac(dir + File.separator + "ipconfig /all");
            }
        }
        return mac;
    }

    /**
     * Runs cmd and reads its console output. It returns the trimmed text after the first colon on
     * the first line that contains "physical address" (in any case) or "物理地址". For example,
     * "Physical Address. . . : AA-BB-CC-DD-EE-FF" gives "AA-BB-CC-DD-EE-FF".
     */
    private static String execAndFindMac(String cmd) {
        String mac = null;
        BufferedReader bufferedReader = null;
        Process process = null;
        try {
            /*
             * 执行命令
             */
            process = Runtime.getRuntime().exec(cmd);
            /*
             * 获得命令执行后在控制台的输出信息
             */
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null; // 每行内容
            int index = -1; // 返回值索引
            /*
             * 逐行检查输出,
             * 找到第一个包含"physical address"的行, 其后就是mac地址
             */
            while ((line = bufferedReader.readLine()) != null) {
                index = line.toLowerCase().indexOf("physical address");
                if (index == -1) {
                    index = line.toLowerCase().indexOf("物理地址");
                }
                // Only the first matching line is examined. With no colon the result stays null;
                // with nothing after the colon the whole line is returned.
                if (index != -1) {
                    index = line.indexOf(":");
                    if (index != -1) {
                        mac = line.substring(index + 1).trim();
                        if (mac != null && mac.length() != 0) {
                            break;
                        }
                        mac = line;
                    }
                    break;
                }
            }
        } catch (IOException e) {
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
            }
            bufferedReader = null;
            process = null;
        }
        return mac;
    }

    /*
     * 检查安装信息中的单位注册, 未注册时弹出单位选择对话框
     */
    public static boolean checkRegistration(AppContext2 context) {
        boolean registed = false;
        
        String codeStr = AppConfig.get(49);
        // The key is the part of config entry 49 after its first '.', or the whole value when
        // there is no '.' (indexOf gives -1, plus 1 is 0); for example, "x.unitA" gives "unitA". A
        // null entry throws here.
        String unitFlag = codeStr.substring(codeStr.indexOf(".") + 1);
        String jointStr = "";
        jointStr = readInstallProperty(unitFlag);
        // Only the exact value "Y" counts as registered; null, empty or any other value opens the
        // dialog.
        if (jointStr == null || jointStr.length() == 0
                || !"Y".equals(jointStr)) { 
            new UnitSelectDialog(context, context.getOwner());
            // After the dialog is constructed, both keys are derived again from entries 49 and 50
            // instead of reusing unitFlag.
            codeStr = AppConfig.get(49);
            registed = "Y".equals(readInstallProperty(codeStr.substring(codeStr.indexOf(".") + 1)));

            codeStr = AppConfig.get(50);
            // Registration needs the first key to equal "Y" and the second key to be non-empty. If
            // the second property is absent, readInstallProperty returns null and length() throws.
            registed &= readInstallProperty(codeStr.substring(codeStr.indexOf(".") + 1)).length() > 0;

            // A report with status "1" is sent when registration succeeded or the dialog set
            // hasError; otherwise nothing is sent.
            if (registed || UnitSelectDialog.hasError) {          //有问题
                new StatisticsClient("");
            }
        }
        else {
            // The unit was already marked "Y", so a status "4" report is sent and true is returned
            // without showing the dialog.
            new StatisticsClient("","4");
            registed = true;
        }
        return registed;
    }
}
