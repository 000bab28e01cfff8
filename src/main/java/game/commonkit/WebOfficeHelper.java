/*
 * Connects the office client to a web file service: launch commands become a Properties map,
 * openDocument chooses how the document opens, and the other methods build JSON-in-query request
 * URLs for open, download, upload, close, rename, delete, permission and file-list calls.
 * parseCommandParams must run first, since every later method reads the service URL, domain,
 * account and token from the map it returns, and it makes two service calls itself before
 * returning. Responses are read with small regex and substring helpers, not a full parser. Static
 * fields carry state between calls: command flags, session values, merge file names, the parsed
 * command file and the ERMS config cache.
 */
package game.commonkit;

import emo.net.SimpleFileinfo;
import emo.product.install.InstallKit;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.DocWindowManager;
import emo.system.MessageBox;
import emo.system.browser.BrowserCookie;
import emo.system.browser.YozoScriptObject;
import emo.doors.Binder;
import emo.doors.ConfigStore;
import emo.doors.Document2;
import emo.doors.DoorData;
import app.about.DocumentOpener;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.compare.layout.markup.MarkupTool;
import app.doc.util.EditorRegistry;
import app.cloud.account.CloudAccount;

import java.applet.Applet;
import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import netscape.javascript.JSObject;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Holds no instance state: every member is static, so all callers in the process share the fields
 * below.
 */
public class WebOfficeHelper {
    /**
     * Launch-protocol prefixes; stripLaunchPrefix removes the first one that matches from a launch
     * argument.
     */
    public static final String PROTOCOL_MAIN = "acmeoffice://";
    public static final String PROTOCOL_WP_LAUNCH = "acmewpweblaunch://";
    public static final String PROTOCOL_SS_LAUNCH = "acmessweblaunch://";
    public static final String PROTOCOL_PG_LAUNCH = "acmepgweblaunch://";
    /**
     * Cached length of PROTOCOL_MAIN, so stripLaunchPrefix need not recompute it.
     */
    private static final int MAIN_PREFIX_LENGTH = PROTOCOL_MAIN.length();
    public static boolean debugMode = false;
    /**
     * Constant gate around the extra logDebug calls in processPermissions and requestContent.
     */
    private static final boolean loggingEnabled = true;
    private static final String WEB_ACTION_PREFIX = "webAction:";
    private static final String WPF_PREFIX = "wpf:";
    public static final String PARAM_SERVICE_URL = "serviceURL";
    public static final String PARAM_COMMAND_TYPE = "commandType";
    public static final String PARAM_APPLICATION_TYPE = "applicationType";
    public static final String PARAM_FILE_NAME = "webFileName";
    public static final String PARAM_FILE_ID = "webFileID";
    public static final String PARAM_NET_PATH = "webNetPath";
    public static final String PARAM_NET_PATH_ID = "webNetPathID";
    public static final String PARAM_USER_NAME = "webUserName";
    public static final String PARAM_REAL_NAME = "webRealName";
    public static final String PARAM_TOKEN = "webToken";
    public static final String PARAM_DOMAIN = "webDomain";
    public static final String PARAM_PERMISSION = "webPermission";
    public static final String PARAM_SPACE_UID = "webSpaceUID";
    public static final String PARAM_USER_ID = "webUserID";
    public static final String PARAM_SPACE_NAME = "webSpaceName";
    public static final String PARAM_TRACK = "track";
    public static final String PARAM_GET_TRACKS = "gettracks";
    public static final String PARAM_SAVE_AS = "saveAS";
    public static final String PARAM_STATUS = "status";
    public static final String PARAM_OPEN_TIME = "opentime";
    public static final String PARAM_PERA = "pera";
    public static final String PARAM_PERB = "perb";
    public static final String PARAM_FILE_LIST = "webFileList";
    public static final String PARAM_SID = "sid";
    /**
     * Order matters: parseCommandParams branches on the index that indexOfWebPrefix returns. Index
     * 0 (webAction:) carries an inline comma-separated list, and index 1 (wpf:) carries a file
     * path or &-separated or newline-separated pairs.
     */
    private static final String[] WEB_PREFIXES = {WEB_ACTION_PREFIX, WPF_PREFIX};
    /**
     * Bits in flags: bit 1 is set when a web command is recognised, bit 2 when a preprocess-exit
     * command finds no focused document.
     */
    private static final int FLAG_WEB_ACTION = 1;
    private static final int FLAG_PREPROCESS_EXIT = 2;
    /**
     * Bits are only ever ORed in; no method in this class clears them, so once set they stay set
     * for the rest of the process.
     */
    public static int flags = 0;
    /**
     * Set from webMergerType by openDocument; clearTempFile resets it only when a command file is
     * also being deleted.
     */
    public static String mergerType;
    /**
     * Filled from webFileList split on "%40" when a merger type is present; downloadFileVersion
     * indexes it with fileNameIndex.
     */
    public static String[] fileNames;
    public static String serverInfo;
    public static boolean revisionView;
    /**
     * Fixed order: service URL, user name, sid, token, as written by cacheSessionParams.
     */
    public static String[] sessionParams;
    public static boolean[] booleanFlags = new boolean[2];
    /**
     * The wpf: properties file the last command was read from; clearTempFile deletes it.
     */
    public static File currentFile;
    /**
     * Key blanked by saveFile when an upload fails, before the properties are pushed back to the
     * document.
     */
    public static final String SAVE_FILE_NET_PATH_KEY = "savefile_netpaht";
    public static Properties cachedProperties;
    /**
     * Last list built by fetchRootFileList from the recently used files.
     */
    public static List cachedFileList;
    public static final String PARAM_TARGET_FOLDER_ID = "targetFolderId";
    public static final String CONFIG_IS_SHOW = "isshow";
    public static final String CONFIG_SHOW_VIEW_UPLOAD_BUTTON = "isShowViewUploadButton";
    public static final String CONFIG_WEB_URL_SERVICE = "web_url_service";
    public static final String CONFIG_WEB_URL_LOGIN = "web_url_login";
    public static final String CONFIG_NEED_SAVE_DIALOG = "need_save_dialog";
    public static final String CONFIG_IS_CA = "isCA";
    public static final String CONFIG_NEED_BARCODE_TIP = "need_barcode_tip";
    public static final String CONFIG_NEED_BARCODE = "need_barcode";
    /**
     * Cache of the ERMS properties file plus the lastModified stamp it was loaded at;
     * getErmsConfig rereads the file only when the stamp changes.
     */
    private static Properties ermsConfigCache;
    private static long ermsConfigModified;
    private static final String ERMS_CONFIG_FILE_NAME = "ermsConfig.properties";
    private static final String CONFIG_DIR_NAME = "Config";
    /**
     * Built once by getErmsConfigPath and reused afterwards.
     */
    private static String ermsConfigPath;

    /**
     * Besides testing, this sets FLAG_WEB_ACTION as a side effect, so simply checking a URL marks
     * the session as web-driven. url must not be null. For example, "wpf:/tmp/a" returns true and
     * sets bit 1.
     */
    public static boolean isWebActionUrl(String url) {
        if (indexOfWebPrefix(url) != -1) {
            flags |= FLAG_WEB_ACTION;
            return true;
        }
        return false;
    }

    /**
     * Returns the index of the first prefix in WEB_PREFIXES that url starts with, or -1;
     * parseCommandParams relies on 0 meaning webAction: and 1 meaning wpf:.
     */
    private static int indexOfWebPrefix(String url) {
        for (int i = 0; i < WEB_PREFIXES.length; i++) {
            if (url.startsWith(WEB_PREFIXES[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns true only for the exact preprocess-load command. Calling isWebActionUrl inside the
     * test sets FLAG_WEB_ACTION for any argument with a known prefix, even when the exact match
     * then fails.
     */
    public static boolean isPreprocessLoadArgs(String[] args) {
        if (args == null) {
            return false;
        }
        String[] argsCopy = args;
        int length = args.length;
        for (int i = 0; i < length; ++i) {
            String str = argsCopy[i];
            // The three checks run in order, so the flag is set before the string comparison
            // decides the result.
            if (isWebActionUrl(str) && indexOfWebPrefix(str) == 0 && "webAction:commandType=web_preprocess_load".equals(str)) {
                flags |= FLAG_WEB_ACTION;
                return true;
            }
        }
        return false;
    }

    /**
     * Parses the command, starts the upgrade check and the document opener, records the session
     * globals, and then dispatches on commandType. Each returned row holds a type code or -1,
     * contents (empty bytes or null), a name, and the properties. web_version_compare returns two
     * rows. A null result means there is nothing to open, including for web_preprocess_exit and
     * unknown commands.
     */
    public static Object[][] openDocument(AppContext2 context, String command) {
        // Runs the space-name and track-control service calls before anything else happens here.
        Properties properties = parseCommandParams(command);
        prepareUpgradeFile(getParam(properties, PARAM_SERVICE_URL));
        String sid = properties.getProperty(PARAM_SID);
        // With a sid, one starting with "a" gives options (true,false) and any other gives
        // (false,true). A read-only context gets initView then launch; otherwise closeView then
        // load. Without a sid, options are (false,false) and only launch or load runs.
        if (sid != null) {
            int isA = sid.startsWith("a") ? 1 : 0;
            cacheSessionParams(properties);
            DocumentOpener opener = new DocumentOpener(context);
            if (isA != 0) {
                opener.setOptions(true, false);
            } else {
                opener.setOptions(false, true);
            }
            // The session values are cached before the opener is built in both branches, so
            // sessionParams already hold this command's values when the opener runs.
            if (context.readOnly) {
                opener.initView();
                opener.launch();
            } else {
                opener.closeView();
                opener.load();
            }
        } else {
            cacheSessionParams(properties);
            DocumentOpener opener = new DocumentOpener(context);
            opener.setOptions(false, false);
            if (context.readOnly) {
                opener.launch();
            } else {
                opener.load();
            }
        }

        String istr = null;
        revisionView = false;
        istr = properties.getProperty("revisionView");
        if (istr != null && istr.equalsIgnoreCase("true")) {
            revisionView = true;
        }

        // When webMergerType is present, webFileList must be present too, because its value is
        // split without a null check.
        mergerType = getParam(properties, "webMergerType");
        if (mergerType != null) {
            fileNames = getParam(properties, PARAM_FILE_LIST).split("%40");
        }

        // serviceURL must hold "//" followed later by "/", or buildServerInfo throws.
        serverInfo = buildServerInfo(properties);
        logDebug("cmd is: " + command);
        String randomAccessFiler = null;
        String fileName = properties.getProperty(PARAM_FILE_NAME);
        // The name falls back from webFileName to webNetPath, then to a free "default" name. For
        // example, if default.eio and default2.eio are already open, the loop tries default2.eio,
        // then default3.eio, and stops there.
        if (fileName == null) {
            fileName = properties.getProperty(PARAM_NET_PATH);
            if (fileName == null) {
                String defName = "default";
                String extension = ".eio";
                // The counter starts at 2, so the second generated name is default2.eio, never
                // default1.eio.
                if (context.getDocumentManager().findBinder(defName + extension) != null) {
                    int i = 2;
                    for (fileName = defName + i++ + extension; context.getDocumentManager().findBinder(fileName) != null; fileName = defName + i++ + extension) {
                        ;
                    }
                } else {
                    fileName = defName + extension;
                }
            }
        }

        // -1 marks rows whose contents must still be fetched, as opposed to a document type code.
        int file = -1;
        String importProcessor = properties.getProperty(PARAM_COMMAND_TYPE);
        // web_open only assembles and logs the openFile request; the row returned carries empty
        // bytes, and the contents are fetched later through downloadFile.
        if ("web_open".equals(importProcessor)) {
            logDebug("web_open");

            String requestURL;
            try {
                requestURL = getParam(properties, PARAM_SERVICE_URL)
                        + "?jsonParams={method:\"openFile\",params:{domain:\""
                        + getParam(properties, PARAM_DOMAIN)
                        + "\",account:\""
                        + getParam(properties, PARAM_USER_NAME)
                        + "\",path:\""
                        + getParam(properties, PARAM_NET_PATH)
                        + "\"},token:\""
                        + getParam(properties, PARAM_TOKEN)
                        + "\"}";
                logDebug("requestURL is: " + requestURL);
                // The catch returns null when the request string cannot be built.
                return new Object[][]{{file, new byte[0], fileName, properties}};
            } catch (Exception ex) {
                return null;
            }
        } else {
            if ("web_new".equals(importProcessor)) {
                logDebug("web newwwwwwwwwwwwwwwwwww");
                String stringType = properties.getProperty(PARAM_APPLICATION_TYPE);
                logDebug("stringType is: " + stringType);
                int type = -1;
                if ("web_ss".equals(stringType)) {
                    type = 0;
                } else if ("web_pg".equals(stringType)) {
                    type = 2;
                } else if ("web_wp".equals(stringType)) {
                    type = 1;
                }

                String webNetPath = properties.getProperty("webNetPath");
                if (webNetPath != null) {
                    if (webNetPath.startsWith("http://") || webNetPath.startsWith("https://")) {
                        type = 49;
                    }
                }

                // A known type returns a row with null contents and the chosen file name.
                if (type != -1) {
                    return new Object[][]{{type, randomAccessFiler, fileName, properties}};
                }

                // An unrecognised type marks the document as save-as, and the row changes shape:
                // the application type string takes the name slot and -1 takes the properties
                // slot.
                properties.setProperty("saveAS", "true");
                return new Object[][]{{type, new byte[0], stringType, type}};
            }

            // newmodel always yields type 49, with no mapping on the application type.
            if ("newmodel".equals(importProcessor)) {
                logDebug("web newwwwwwwwwwwwwwwwwww");
                String stringType = properties.getProperty(PARAM_APPLICATION_TYPE);
                logDebug("stringType is: " + stringType);
                int type = 49;
                return new Object[][]{{type, randomAccessFiler, fileName, properties}};
            }

            // webFileName must hold at least two names joined by "&&&"; each becomes its own row
            // for the version comparison.
            if ("web_version_compare".equals(importProcessor)) {
                String[] list = properties.getProperty(PARAM_FILE_NAME).split("&&&");
                return new Object[][]{{file, new byte[0], list[0], properties}, {file, new byte[0], list[1], properties}};
            }

            // The exit is recorded only when no document window is focused, so an open document
            // keeps the preprocess state alive.
            if ("web_preprocess_exit".equals(importProcessor)) {
                DocWindowManager manager = context.getWindowManager();
                if (manager == null || manager.focusedDoc == null) {
                    flags |= FLAG_PREPROCESS_EXIT;
                    // ANDing with -5 clears only the bit worth 4 and leaves every other status bit
                    // as it was.
                    context.statusFlags &= -5;
                    context.resetPreprocess();
                }
            }

            // Reached by web_preprocess_exit and by any command type not handled above.
            return null;
        }
    }

    /**
     * Runs at most once per marker file: File.length() is 0 for a missing or empty file, and the
     * marker is then written with "true". After that, update.ini is opened, which creates it if
     * absent. Its second line is set to the xmlfileurl for this server when the file has more than
     * two lines and that line differs.
     */
    private static void prepareUpgradeFile(String serviceURL) {
        String upgradePath = AppPaths.getPath(7) + File.separator + CONFIG_DIR_NAME
                + File.separator + "upgrade.txt";// 升级标识文件
        File upgradeFile = new File(upgradePath);
        File config = new File(AppPaths.getPath(7) + File.separator + CONFIG_DIR_NAME);
        if (!config.exists()) {
            try {
                config.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }


        // Writing "true" first means later launches skip this block even if the rewrite of
        // update.ini below fails.
        if (upgradeFile != null && upgradeFile.length() == 0) {
            try {
                FileOutputStream fos = new FileOutputStream(upgradeFile);
                fos.write("true".getBytes());
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            String[] serviceUrl = null;
            Vector<String> list = new Vector<String>();
            // serviceURL must be non-null and contain "static", or the substring call throws. If
            // serviceURL is P + "static" + S, the line becomes "xmlfileurl=" + P + "setup/"
            // followed by the update-info file name.
            int idx = serviceURL.indexOf("static");
            String dexPF = "xmlfileurl=" + serviceURL.substring(0, idx) + "setup/"
                    + "acmeupdateinfo.xml";

            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(
                        AppPaths.getPath(7) + File.separator + "Upgrade" + File.separator + "update.ini",
                        "rw");
                // Reads every line into the vector, so the file can be rewritten with only line
                // two changed.
                String line = raf.readLine();
                while (line != null) {
                    list.add(line);
                    line = raf.readLine();
                }
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {

                    }
                }
            }

            if (list.size() > 2) {
                if (!list.get(1).equals(dexPF)) {
                    File upgrade = new File(
                            AppPaths.getPath(7) + File.separatorChar + "Upgrade" + File.separatorChar + "update.ini");
                    if (upgrade != null) {
                        upgrade.delete();
                    }
                    try {
                        upgrade.createNewFile();
                        raf = new RandomAccessFile(
                                AppPaths.getPath(7) + File.separatorChar + "Upgrade" + File.separatorChar + "update.ini",
                                "rw");
                        list.set(1, dexPF);
                        for (int i = 0; i < list.size(); i++) {
                            raf.writeBytes(list.get(i) + "\r\n");
                        }
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * Strips the prefix and URL-decodes the rest as UTF-8, then fills the map by the prefix's
     * format. It then adds webSpaceName from the service when available, splits webPermission into
     * its fields, and always sets track to "true" or "false". The command must start with a known
     * prefix; otherwise the index is -1 and the array access throws.
     */
    public static Properties parseCommandParams(String command) {
        Properties properties = new Properties();
        int prefixIdx = indexOfWebPrefix(command);
        String str = command.substring(WEB_PREFIXES[prefixIdx].length());

        try {
            // A decoding failure, such as a malformed % escape, leaves the undecoded text in
            // place.
            str = URLDecoder.decode(str, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (prefixIdx == 0) {
            // An HTTP applicationType value may itself contain commas, so it is cut out before the
            // comma split. The slice runs up to webMenuMode, which must follow it, or substring
            // throws. start > 0 means it cannot be the first entry.
            int start = str.indexOf("applicationType=http:");
            int end = str.indexOf("webMenuMode");
            if (start > 0) {
                String LocalHost = str.substring(start, end);
                int equalsIndex = LocalHost.indexOf("=");
                String key = LocalHost.substring(0, equalsIndex);
                // Dropping the last character removes the comma separating this entry from
                // webMenuMode; quotes are then trimmed as for other values.
                String value = LocalHost.substring(equalsIndex + 1, LocalHost.length() - 1);
                properties.setProperty(key, value.trim().replaceAll("(^['\"])|(['\"]$)", ""));
                str = str.substring(0, start) + str.substring(end, str.length());
            }

            String[] parts = str.split(",");
            if (parts != null && parts.length > 0) {
                String[] partsCopy = parts;
                int count = parts.length;

                for (int idx = 0; idx < count; ++idx) {
                    String element = partsCopy[idx];
                    // Only the text before the second "=" is kept, so "a=b=c" maps a to b. Entries
                    // without "=" are skipped. Each value loses one leading and one trailing
                    // quote, so "k='v'" maps k to v.
                    String[] kv = element.split("=");
                    if (kv.length >= 2) {
                        properties.setProperty(kv[0].trim(), kv[1].trim().replaceAll("(^['\"])|(['\"]$)", ""));
                    }
                }
            }
        } else if (prefixIdx == 1) {
            // If the decoded text names an existing file, it is read as a UTF-8 properties file;
            // otherwise the text itself holds the pairs.
            File f = new File(str);
            if (f.exists()) {
                InputStreamReader reader = null;

                try {
                    reader = new InputStreamReader(new FileInputStream(f), "UTF-8");
                    properties.load(reader);
                } catch (IOException ex) {
                    ex.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException ignored) {
                        }
                    }

                    // Set in finally, so the file is remembered, and later deleted by
                    // clearTempFile, even when loading it failed.
                    currentFile = f;
                }
            } else {
                String[] pairs;
                String[] splitPairs;
                String pair;
                // "&" takes precedence over newlines as the separator. Unlike the webAction: form,
                // keys and values are neither trimmed nor unquoted, and a pair holding a second
                // "=" is dropped, because the split must give exactly two pieces.
                if (str.indexOf("&") >= 0) {
                    splitPairs = str.split("&");
                    pairs = splitPairs;
                    int count = splitPairs.length;

                    for (int idx = 0; idx < count; ++idx) {
                        pair = pairs[idx];
                        if (pair.indexOf("=") >= 0) {
                            String[] kv = pair.split("=");
                            if (kv.length == 2) {
                                properties.put(kv[0], kv[1]);
                            }
                        }
                    }
                } else if (str.indexOf("\n") >= 0) {
                    splitPairs = str.split("\n");
                    pairs = splitPairs;
                    int count = splitPairs.length;

                    for (int idx = 0; idx < count; ++idx) {
                        pair = pairs[idx];
                        if (pair.indexOf("=") >= 0) {
                            String[] kv = pair.split("=");
                            if (kv.length == 2) {
                                properties.put(kv[0], kv[1]);
                            }
                        }
                    }
                }
            }
        }

        // Both calls below contact the service, so parsing blocks on the network. Their failures
        // are absorbed: the space name is simply left out and track becomes "false".
        String url = fetchWebSpaceName(properties);
        if (url != null) {
            properties.setProperty(PARAM_SPACE_NAME, url);
        }

        processPermissions(properties);
        properties.setProperty(PARAM_TRACK, isTrackEnabled(properties) ? "true" : "false");
        return properties;
    }

    /**
     * Deletes the command file but keeps the reference, so a second call tries to delete it again.
     * mergerType is reset only when a command file was present.
     */
    public static void clearTempFile() {
        if (currentFile != null) {
            currentFile.delete();
            if (mergerType != null) {
                mergerType = null;
            }
        }

    }

    /**
     * Expands webPermission "p|s|t|a|b" into webPermission, status, opentime, pera and perb. For
     * example, "7|1|123|x|y" gives webPermission=7, status=1, opentime=123, pera=x, perb=y. Fields
     * beyond the fifth are ignored, and fields that are missing leave any earlier values
     * unchanged.
     */
    private static void processPermissions(Properties properties) {
        String val = properties.getProperty(PARAM_PERMISSION);
        if (val == null) {
            return;
        }

        // The split happens before any write, so overwriting webPermission itself at index 0 does
        // not affect the other fields.
        String[] permArray = val.split("\\|");

        for (int i = permArray.length - 1; i >= 0; --i) {
            String name;
            if (i == 4) {
                name = PARAM_PERB;
            } else if (i == 3) {
                name = PARAM_PERA;
            } else if (i == 2) {
                name = PARAM_OPEN_TIME;
            } else if (i == 1) {
                name = PARAM_STATUS;
            } else if (i == 0) {
                name = PARAM_PERMISSION;
            } else {
                name = null;
            }

            if (name != null) {
                properties.setProperty(name, permArray[i]);
                if (loggingEnabled) {
                    logDebug("processPermission..." + name + "..." + permArray[i]);
                }
            }
        }

    }

    /**
     * A URL containing mailService is requested as it is. Otherwise an openFile request is built.
     * When webFileName lists several names joined by "&&&", url must equal one of them: its
     * position selects the entry in the parallel applicationType and webNetPath lists, and an
     * unmatched url runs the index past the end. webFileName and webNetPath must both be present.
     */
    public static byte[] downloadFile(AppContext2 context, Object props, String url, int netPathIndex) {
        Properties properties = (Properties) props;
        String realMail = null;
        String requestURL;

        if (url.indexOf("mailService") >= 0) {
            requestURL = url;
        } else {
            String appType = null;
            String netPath = null;
            String[] names = properties.getProperty(PARAM_FILE_NAME).split("&&&");
            String[] tmp = properties.getProperty(PARAM_NET_PATH).split("&&&");
            if (names.length > 1) {
                String[] realPathArr = properties.getProperty(PARAM_APPLICATION_TYPE).split("&&&");
                int idx = 0;

                // Linear search for url among the names; the index found is reused for both
                // parallel lists.
                while (idx < names.length && !names[idx].equals(url)) {
                    ++idx;
                }

                appType = realPathArr[idx];
                netPath = tmp[idx];
            }

            if (appType != null) {
                String url2 = getParam(properties, PARAM_SERVICE_URL);
                requestURL = getParam(properties, PARAM_SERVICE_URL) + "?jsonParams={method:\"openFile\",params:{domain:\"" + getParam(properties, PARAM_DOMAIN) + "\",account:\"" + getParam(properties, PARAM_USER_NAME) + "\",path:\"" + netPath + "\"},token:\"" + getParam(properties, PARAM_TOKEN) + "\"}";
            } else {
                requestURL = getParam(properties, PARAM_SERVICE_URL) + "?jsonParams={method:\"openFile\",params:{domain:\"" + getParam(properties, PARAM_DOMAIN) + "\",account:\"" + getParam(properties, PARAM_USER_NAME) + "\",path:\"" + getParam(properties, PARAM_NET_PATH) + "\"},token:\"" + getParam(properties, PARAM_TOKEN) + "\"}";
            }
        }

        logDebug("requestURL is: " + requestURL);
        return requestContent(context, properties, requestURL, netPathIndex);
    }

    /**
     * Like downloadFile, but with several names the applicationType entry at the matched position
     * is a version. It is URL-encoded and sent to downloadFileVersion with the stored webNetPath.
     * With a single name, the merge list entry fileNames[fileNameIndex] is opened unlocked, so
     * openDocument must have filled fileNames.
     */
    public static byte[] downloadFileVersion(AppContext2 context, Object props, String url, int netPathIndex, int fileNameIndex) {
        Properties properties = (Properties) props;
        String realMail = null;
        String requestURL;

        if (url.indexOf("mailService") >= 0) {
            requestURL = url;
        } else {
            String realPath = null;
            String[] names = properties.getProperty(PARAM_FILE_NAME).split("&&&");
            if (names.length > 1) {
                String[] realPathArr = properties.getProperty(PARAM_APPLICATION_TYPE).split("&&&");
                int idx = 0;

                while (idx < names.length && !names[idx].equals(url)) {
                    ++idx;
                }

                realPath = realPathArr[idx];
            }

            String key1;
            if (realPath != null) {
                key1 = getParam(properties, PARAM_SERVICE_URL);
                // For a version compare, a service URL ending in "fileservice" has that suffix
                // replaced with "fileOpeService" before the request is built.
                if (key1 != null && isVersionCompare(properties)) {
                    if (key1.endsWith("fileservice")) {
                        key1 = key1.substring(0, key1.lastIndexOf("fileservice")) + "fileOpeService";
                    }
                }

                requestURL = key1 + "?jsonParams={method:\"downloadFileVersion\",params:{path:\"" + getParam(properties, PARAM_NET_PATH) + "\",account:\"" + getParam(properties, PARAM_USER_NAME) + "\",version:\"" + urlEncode(realPath) + "\"}}";
                System.out.println(requestURL);
            } else {
                key1 = getParam(properties, PARAM_SERVICE_URL);
                // lockTag "unlock" is sent with openFile on this path only; the other openFile
                // requests omit it.
                requestURL = key1 + "?jsonParams={method:\"openFile\",params:{domain:\"" + getParam(properties, PARAM_DOMAIN) + "\",account:\"" + getParam(properties, PARAM_USER_NAME) + "\",path:\"" + fileNames[fileNameIndex] + "\",lockTag:\"" + "unlock" + "\"},token:\"" + getParam(properties, PARAM_TOKEN) + "\"}";
            }
        }

        logDebug("requestURL is: " + requestURL);
        return requestContent(context, properties, requestURL, netPathIndex);
    }

    /**
     * Downloads through DocumentFileKit with a progress display. The flag passed is false for
     * mailService URLs and true otherwise. Exceptions become null. A short body may be an error
     * reply rather than a file, so it is checked for an errorCode first.
     */
    private static byte[] requestContent(AppContext2 context, Properties properties, String requestURL, int netPathIndex) {
        byte[] contents = null;

        try {
            contents = DocumentFileKit.downloadWithProgress(context, properties, requestURL, requestURL.indexOf("mailService") >= 0 ? false : true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (loggingEnabled) {
            logDebug("contents is: " + contents);
        }

        if (contents == null) {
            return null;
        } else {
            // Only bodies under 200 bytes are decoded. A non-zero errorCode shows a message and
            // returns null. Bodies without errorCode, or that fail to decode, are returned as file
            // contents.
            if (contents.length < 200) {
                try {
                    String text = new String(contents, "UTF-8");
                    String errorCode = extractJsonValue(text, "errorCode");
                    if (errorCode != null && !"0".equals(errorCode)) {
                        logDebug("error text is: " + text);
                        MessageBox.show("w11627");
                        return null;
                    }
                } catch (Exception ignored) {
                }
            }

            return contents;
        }
    }

    /**
     * Works only when webFileName holds exactly two names and both are open. It fetches the editor
     * of each document's first door and connects the first to the second with markup drawn in red.
     */
    public static void compareVersions(AppContext2 context, Object props) {
        Properties properties = (Properties) props;
        String[] nameList = properties.getProperty(PARAM_FILE_NAME).split("&&&");
        if (nameList.length != 2) {
            return;
        }

        Document2 doc = context.getDocumentManager().findBinder(nameList[0]);
        Document2 doc2 = context.getDocumentManager().findBinder(nameList[1]);
        if (doc != null && doc2 != null) {
            TextEditor model = getDocumentModel(context, doc);
            TextEditor model2 = getDocumentModel(context, doc2);
            Color color = Color.RED;
            if (model != null && model2 != null) {
                MarkupTool.setColor(color);
                // The colour is set before connect, so the markup created by the connection uses
                // it.
                MarkupTool.connect(model, model2);
            }

        }
    }

    /**
     * Uses the document's first door only; its position in the editor registry selects the editor.
     * Returns null when that door entry is null.
     */
    private static TextEditor getDocumentModel(AppContext2 context, Document2 doc) {
        DoorData data = (DoorData) doc.getDoors().get(0);
        if (data != null) {
            EditorRegistry helper = EditorHelper.getNavigationService();
            int idx = helper.indexOfDoor(data);
            return helper.getEditorAt(idx);
        } else {
            return null;
        }
    }

    public static boolean isVersionCompare(Object props) {
        Properties properties = (Properties) props;
        String command = properties.getProperty(PARAM_COMMAND_TYPE);
        if (command != null && "web_version_compare".equals(command)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks the service for the group space name of webNetPath. It returns null for null or empty
     * properties (with no request), for no response, or for any errorCode other than "0". Any
     * Throwable, including a missing parameter, also yields null.
     */
    public static String fetchWebSpaceName(Properties properties) {
        logDebug("getWebSpaceName");
        if (properties != null && !properties.isEmpty()) {
            try {
                String url = getParam(properties, PARAM_SERVICE_URL) + "?jsonParams={method:\"getGroupSpaceName\",params:{domain:\"" + getParam(properties, PARAM_DOMAIN) + "\",account:\"" + getParam(properties, PARAM_USER_NAME) + "\",path:\"" + getParam(properties, PARAM_NET_PATH) + "\"},token:\"" + getParam(properties, PARAM_TOKEN) + "\"}";
                String result = fetchUrlText(url);
                if (result == null) {
                    return null;
                } else {
                    String errorCode = extractJsonValue(result, "errorCode");
                    if (!"0".equals(errorCode)) {
                        logDebug(result);
                        return null;
                    } else {
                        return extractJsonValue(result, "groupSpaceName");
                    }
                }
            } catch (Throwable ignored) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Calls getWebActionControl for the current path. The result is true only when the reply has
     * errorCode "0" and literally contains "track=true"; every failure, including any Throwable,
     * gives false.
     */
    public static boolean isTrackEnabled(Properties properties) {
        boolean enabled;
        try {
            logDebug("getWebSpaceName");
            String url = getParam(properties, PARAM_SERVICE_URL) + "?jsonParams={method:\"getWebActionControl\",params:{domain:\"" + getParam(properties, PARAM_DOMAIN) + "\",account:\"" + getParam(properties, PARAM_USER_NAME) + "\",path:\"" + getParam(properties, PARAM_NET_PATH) + "\"},token:\"" + getParam(properties, PARAM_TOKEN) + "\"}";
            String result = fetchUrlText(url);
            if (result == null) {
                return false;
            }

            String errorCode = extractJsonValue(result, "errorCode");
            if (!"0".equals(errorCode)) {
                logDebug(result);
                return false;
            }

            if (result.indexOf("track=true") < 0) {
                return false;
            }

            enabled = true;
        } catch (Throwable ignored) {
            return false;
        }
        return enabled;
    }

    // Intentionally a no-op.
    public static void logDebug(String msg) {
    }

    /**
     * Null props means the signed-in user's properties and net-disk mode; otherwise netDiskFlag
     * "1" selects net-disk mode. The content goes as a multipart POST to the URL from
     * CloudAccount.buildUploadFileUrl. Success requires errorCode "0"; the returned fileId is then
     * stored, and outside net-disk mode the opener page's windowHook(1) is called.
     */
    public static boolean uploadFile(final AppContext2 context, byte[] content, Properties props, String url, String fileName) {
        boolean isNetDisk = props == null;
        final Properties properties = isNetDisk ? CloudAccount.getUserProperties() : props;

        if (!isNetDisk) {
            String prop = properties.getProperty("netDiskFlag");
            isNetDisk = prop != null && prop.equals("1");
        }

        logDebug("saveFileToServer");
        // A given fileName is written into the properties, so later calls see it; without one,
        // webFileName must be present or the upload is refused.
        if (fileName == null) {
            fileName = getParam(properties, PARAM_FILE_NAME);
        } else {
            properties.setProperty(PARAM_FILE_NAME, fileName);
        }

        if (fileName == null) {
            return false;
        }

        String originalUrl = null;
        if (isNetDisk) {
            originalUrl = "{method:\"uploadFile\",params:{domain:\"" + getParam(properties, PARAM_DOMAIN) + "\",account:\"" + getParam(properties, PARAM_USER_NAME) + "\",fileId:\"" + getParam(properties, PARAM_FILE_ID) + "\",folderId:\"" + getParam(properties, PARAM_NET_PATH_ID) + "\",fileName:\"" + fileName + "\",replace:\"1\",status:\"" + "\",opentime:\"" + "\",pera:\"" + "\",perb:\"" + "\"},token:\"" + getParam(properties, PARAM_TOKEN) + "\"}";
        } else {
            originalUrl = "{method:\"uploadFile\",params:{domain:\"" + getParam(properties, PARAM_DOMAIN) + "\",account:\"" + getParam(properties, PARAM_USER_NAME) + "\",fileId:\"" + getParam(properties, PARAM_FILE_ID) + "\",folderId:\"" + getParam(properties, PARAM_NET_PATH_ID) + "\",fileName:\"" + fileName + "\",replace:\"1\",status:\"" + getParam(properties, PARAM_STATUS) + "\",opentime:\"" + getParam(properties, PARAM_OPEN_TIME) + "\",pera:\"" + getParam(properties, PARAM_PERA) + "\",perb:\"" + getParam(properties, PARAM_PERB) + "\"},token:\"" + getParam(properties, PARAM_TOKEN) + "\"}";
        }

        // A non-empty targetFolderId drops the file id, so the upload goes as a new file into that
        // folder instead of replacing webFileID.
        String variableDest = getParam(properties, PARAM_TARGET_FOLDER_ID);
        String folderId = getParam(properties, PARAM_FILE_ID);

        if (variableDest != null && variableDest.length() > 0) {
            folderId = null;
        }

        // Without an explicit target, the current document's folder id, when non-empty, becomes
        // the destination while the file id is kept.
        if (context != null && context.getDocumentManager() != null && context.getDocumentManager().getCurrent() != null &&
                (variableDest == null || variableDest.length() == 0)) {
            String activeDocDir = context.getDocumentManager().getCurrent().getFolderId();
            if (activeDocDir != null && activeDocDir.length() > 0) {
                variableDest = activeDocDir;
            }
        }

        // A null properties map contributes an empty token.
        String requestURL = CloudAccount.buildUploadFileUrl(
                properties == null ? "" : properties.getProperty("webToken"),
                fileName, folderId, variableDest);
        String encodedFileName = urlEncode(fileName);
        String respons = uploadMultipart(requestURL, encodedFileName, content);
        logDebug("requestURL is: " + requestURL);
        logDebug("contents is: " + content);

        // targetFolderId is cleared after every attempt, success or not, so it applies to one
        // upload only.
        if (properties != null) {
            properties.setProperty(PARAM_TARGET_FOLDER_ID, "");
        }

        logDebug("respons is: " + respons);
        if (respons != null) {
            logDebug("result is: " + respons);
            String errorCode = extractJsonValue(respons, "errorCode");
            if ("0".equals(errorCode)) {
                properties.setProperty(PARAM_FILE_ID, extractJsonValue(respons, "fileId"));
                if (!isNetDisk) {
                    try {
                        // Reaches the browser page through the applet's JavaScript bridge; any
                        // failure there is ignored and the upload still counts as successful.
                        Object applet = context.getAttribute("applet");
                        if (applet != null && applet instanceof Applet) {
                            JSObject window = JSObject.getWindow((Applet) applet);
                            Object opener = window.getMember("opener");
                            if (opener != null && opener instanceof JSObject) {
                                JSObject openerWindow = (JSObject) opener;
                                Object[] args = new Object[]{1};
                                openerWindow.call("windowHook", args);
                            }
                        }
                    } catch (Throwable ignored) {
                        ;
                    }
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Parses json with the JSON library and turns each element of its "result" array into a
     * Hashtable holding only the requested keys that the element has, stored as strings. Any
     * JSONException, such as a missing "result" array, gives null.
     */
    protected static Object[] parseJsonArray(String json, String[] keys) {
        try {
            ArrayList e = new ArrayList();
            JSONObject jsonObject = JSONObject.fromObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                int length = keys.length;
                Hashtable hashtable = new Hashtable();
                for (String key : keys) {
                    if (jsonObject2.containsKey(key)) {
                        hashtable.put(key, jsonObject2.getString(key));
                    }
                }
                e.add(hashtable);
            }
            return e.toArray();
        } catch (JSONException e) {
        }

        return null;
    }

    /**
     * Uploads, then copies the properties into the current document. On success it enables actions
     * 833 and 834 only when there is a current document, the OS check passes and a save context
     * exists. On failure it blanks the save path key first, and updates the document only if one
     * is current.
     */
    public static boolean saveFile(AppContext2 context, byte[] content, Properties properties, String url, String fileName) {
        logDebug("saveFileToServer");
        if (uploadFile(context, content, properties, url, fileName)) {
            context.getDocumentManager().getCurrent().getDocProps().updateProperties(properties);
            boolean enable = context.getDocumentManager().getCurrent() != null && YozoScriptObject.isOsVersionAboveXP() && context.getSaveContext() != null;
            context.getActionManager().setEnabled3(833, enable);
            context.getActionManager().setEnabled3(834, enable);
            return true;
        } else {
            properties.setProperty(SAVE_FILE_NET_PATH_KEY, "");
            if (context.getDocumentManager().getCurrent() != null) {
                context.getDocumentManager().getCurrent().getDocProps().updateProperties(properties);
            }
            return false;
        }
    }

    /**
     * Records a new server location: oldName is trimmed to the folder part when it contains fileId
     * after its first character. For example, "/dir/f.doc" with fileId "f.doc" has index 5 and
     * yields "/dir". webNetPath and webFileName are then updated, save-as is cleared, and the
     * previous path is closed on the server if either value changed.
     */
    public static void setNetFileLocation(Document2 doc, String oldName, String fileId) {
        if (doc != null) {
            Properties properties = doc.getDocProps().getProperties();
            if (properties == null) {
                properties = CloudAccount.getUserProperties();
            }

            String oldNetPath = properties.getProperty(PARAM_NET_PATH);
            boolean isChanged = false;
            // substring(0, index - 1) also drops the separator just before the file id.
            int index = oldName.indexOf(fileId);
            if (index > 0) {
                oldName = oldName.substring(0, index - 1);
            }

            if (oldNetPath == null || !oldNetPath.equals(oldName)) {
                properties.setProperty(PARAM_NET_PATH, oldName);
                isChanged = true;
            }

            String oldfileName = properties.getProperty(PARAM_FILE_NAME);
            if (oldfileName == null || !oldfileName.equals(fileId)) {
                properties.setProperty(PARAM_FILE_NAME, fileId);
                isChanged = true;
            }

            properties.setProperty(PARAM_SAVE_AS, "false");
            doc.getDocProps().updateProperties(properties);
            // When there was no previous path, closeNetFile receives null and falls back to
            // webNetPath, which by now holds the new folder.
            if (isChanged) {
                closeNetFile(properties, oldNetPath);
            }
        }
    }

    /**
     * Sends closeFile for path, which is URL-encoded, or for the stored webNetPath when path is
     * null. Net-disk mode appends "fileservice" to the service URL. The method returns early when
     * no properties or no path are available, and the reply is not examined.
     */
    public static void closeNetFile(Properties props, String path) {
        boolean isNetDisk = props == null;
        final Properties properties = isNetDisk ? CloudAccount.getUserProperties() : props;

        if (!isNetDisk) {
            String prop = properties.getProperty("netDiskFlag");
            isNetDisk = prop != null && prop.equals("1");
            ;
        }

        if (properties == null) {
            return;
        }

        logDebug("closeFile...");
        String time = null;
        if (path == null) {
            time = getParam(properties, PARAM_NET_PATH);
        } else {
            time = urlEncode(path);
        }

        if (time == null) {
            return;
        }

        String url = getParam(properties, PARAM_SERVICE_URL) + (isNetDisk ? "fileservice" : "") + "?jsonParams={method:\"closeFile\",params:{domain:\"" + getParam(properties, PARAM_DOMAIN) + "\",account:\"" + getParam(properties, PARAM_USER_NAME) + "\",path:\"" + time + "\"},token:\"" + getParam(properties, PARAM_TOKEN) + "\"}";
        String result = fetchUrlText(url);
    }

    /**
     * Posts bytes as one multipart "file" part and returns the whole reply with its lines joined
     * and no separators between them. Any exception, including HTTP errors raised when reading,
     * gives null. HTTPS connections get the socket factory from SecureFileDownloader.
     */
    public static String uploadMultipart(final String urlString, String fileName, byte[] bytes) {
        try {
            HttpURLConnection conn = null;
            if (urlString.toLowerCase().trim().startsWith("https:")) {
                URL sb2 = new URL(urlString);
                conn = (HttpsURLConnection) sb2.openConnection();
                ((HttpsURLConnection) conn).setSSLSocketFactory(new SecureFileDownloader().createSslSocketFactory());
            } else {
                URL e = new URL(urlString);
                conn = (HttpURLConnection) e.openConnection();
            }

            logDebug("in saveToURL HttpURLConnection:" + conn);
            logDebug("in saveToURL Url:" + urlString);
            String BOUNDARY = "---------------------------11538186919912";
            String BOUNDARYSTART = "--";
            String BOUNDARYEND = "\r\n";
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 6.0; Trident/5.0");
            // Cookies are attached only when exactly three values come back: index 0 is the access
            // token, 1 the refresh token and 2 the session id.
            String[] ds = BrowserCookie.getCookies();
            if (ds != null && ds.length == 3) {
                conn.setRequestProperty("Cookie", "JSESSIONID=" + ds[2] + ";access_token=" + ds[0] + ";refresh_token=" + ds[1]);
            }

            DataOutputStream requestStringBuffer = new DataOutputStream(conn.getOutputStream());
            requestStringBuffer.writeBytes(BOUNDARYSTART + BOUNDARY + BOUNDARYEND);
            // An empty or null name is sent as "new document.doc", so the part always carries a
            // filename.
            if (fileName == null || fileName.equals("")) {
                fileName = "new document.doc";
            }

            // Part layout: boundary line, disposition, content type, a blank line, the raw bytes,
            // then CRLF. The closing boundary ends with "--", as multipart bodies require.
            requestStringBuffer.writeBytes("Content-Disposition: form-data; name=\"" + "file" + "\";" + "filename" + "=\"" + fileName + "\"" + BOUNDARYEND);
            requestStringBuffer.writeBytes("Content-Type: application/msword" + BOUNDARYEND);
            requestStringBuffer.writeBytes(BOUNDARYEND);
            int p = 0;
            if (bytes != null) {
                p = bytes.length;
            }

            requestStringBuffer.write(bytes, 0, p);
            requestStringBuffer.writeBytes(BOUNDARYEND);
            // The stream must be closed before getInputStream, which sends the request and waits
            // for the reply.
            requestStringBuffer.writeBytes(BOUNDARYSTART + BOUNDARY + BOUNDARYSTART + BOUNDARYEND);
            requestStringBuffer.flush();
            requestStringBuffer.close();
            InputStream stream = conn.getInputStream();
            logDebug("in saveToURL InputStream:" + stream);
            BufferedReader br = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            StringBuffer bufferStr = new StringBuffer();
            String tempStr = "";

            while ((tempStr = br.readLine()) != null) {
                bufferStr.append(tempStr);
            }

            logDebug("in saveToURL bufferStr:" + bufferStr);
            conn.disconnect();
            return bufferStr.toString();
        } catch (Exception ex) {
            logDebug("in saveToURL Exception:" + ex.getMessage());
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Writes content to <offline dir>/offline/fileName and returns that path. Directories named
     * inside fileName are created as well, because the parent is taken from the full path.
     */
    public static String saveOfflineFile(byte[] content, Properties properties, String fileName) {
        String offlineDir = getOfflineDir();
        String offlineFile = offlineDir + File.separatorChar + "offline" + File.separatorChar + fileName;
        File dir = new File(offlineFile.substring(0, offlineFile.lastIndexOf(File.separatorChar)));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        DocumentFileKit.byteArrayToFile(content, offlineFile);
        return offlineFile;
    }

    /**
     * Returns the value as stored, or null when the key is absent; callers that concatenate the
     * result get the text "null" for missing keys.
     */
    public static String getParam(Properties properties, String key) {
        String val = properties.getProperty(key);
        if (val == null) {
            return null;
        } else {
            if (PARAM_FILE_NAME.equals(key) || PARAM_NET_PATH.equals(key) || PARAM_USER_NAME.equals(key) || PARAM_TOKEN.equals(key) || PARAM_FILE_LIST.equals(key)) {
                ;
            }

            return val;
        }
    }

    /**
     * Encodes as UTF-8 and turns "+" into "%20", so "a b/c" becomes "a%20b%2Fc". Null stays null,
     * and an encoding failure returns the input unchanged.
     */
    public static String urlEncode(String str) {
        if (str == null) {
            return null;
        } else {
            try {
                str = URLEncoder.encode(str, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
                return str;
            }

            // Any "+" in the input was already encoded as %2B, so every "+" left here stands for a
            // space.
            return str.replaceAll("[+]", "%20");
        }
    }

    /**
     * Decoding errors, such as a malformed % sequence, are swallowed and the input is returned
     * unchanged.
     */
    public static String urlDecode(String str) {
        if (str == null) {
            return null;
        } else {
            try {
                str = URLDecoder.decode(str, "UTF-8");
            } catch (Exception ignored) {
            }

            return str;
        }
    }

    /**
     * Finds key, optionally quoted, then a colon, and captures lazily up to the first "," or "}".
     * For {"errorCode":"0","x":1} it yields 0. A value with a comma in it is cut at that comma.
     * The match is not anchored to the start of a key name, and the first occurrence wins. The
     * literal null becomes Java null.
     */
    public static String extractJsonValue(String json, String key) {
        String regex = "[\"\']?" + key + "[\"\']?\\s*?:\\s*(.*?)\\s*?[,}]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(json);
        if (m.find()) {
            String value = m.group(1);
            // Removes at most one quote at the start and one at the end of the captured value.
            value = value.replaceAll("^[\"\']|[[\"\']]$", "");
            if (value.equals("null")) {
                return null;
            } else {
                return value;
            }
        } else {
            return null;
        }
    }

    /**
     * Reads a quoted string value that may contain commas, which extractJsonValue would cut. For
     * "name":"a,b.doc","path":"x" it skips name":" and looks ahead to the next colon. It then cuts
     * at the last comma before that colon, dropping the closing quote, and yields a,b.doc. Returns
     * null if either argument is null or the field is absent.
     */
    public static String extractRawJsonValue(String json, String field) {
        if (json != null && field != null) {
            int idx = json.indexOf(field.concat("\":"));
            if (idx != -1) {
                // The +3 skips the two characters ": and the opening quote of the value.
                String result = json.substring(idx + field.length() + 3);
                int idx2 = result.indexOf(":");
                if (idx2 != -1) {
                    // head ends at the next key's colon. Its last comma separates the two entries,
                    // and idx2 - 1 also removes the value's closing quote.
                    String head = result.substring(0, idx2 + 1);
                    idx2 = head.lastIndexOf(",");
                    if (idx2 != -1) {
                        result = head.substring(0, idx2 - 1);
                    } else {
                        // When the next key has no comma before it, the cut moves to the last
                        // comma before the second colon. If there is no further colon, only the
                        // final character is dropped.
                        idx2 = result.indexOf(":", result.indexOf(":") + 1);
                        if (idx2 != -1) {
                            String prefix = result.substring(0, idx2);
                            idx2 = prefix.lastIndexOf(",");
                            if (idx2 != -1) {
                                result = prefix.substring(0, idx2);
                            }
                        } else {
                            result = result.substring(0, result.length() - 1);
                        }
                    }
                } else {
                    result = result.substring(0, result.length() - 1);
                }

                return result;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Takes the text from 7 characters after "name" to 3 before "mobile". "name":"abc","mobile"
     * gives abc. Java and HTML escapes are then undone. Both keys must be present with name first,
     * or substring throws.
     */
    public static String extractUserName(String json) {
        if (json == null) {
            return null;
        } else {
            int i = json.indexOf("name");
            json = json.substring(i + 7, json.indexOf("mobile") - 3);
            json = StringEscapeUtils.unescapeJava(json);
            json = StringEscapeUtils.unescapeHtml(json);
            return json;
        }
    }

    /**
     * roomName is the text searched and json is the key. The text is split on commas; the first
     * piece holding the key in quotes gives what follows its first colon, minus surrounding
     * quotes. For {"a":1,"id":"7","b":2} with key id the result is 7. Values containing commas are
     * cut.
     */
    public static String extractField(String roomName, String json) {
        if (roomName == null) {
            return null;
        } else {
            String[] itemArray = roomName.split(",");
            if (itemArray == null) {
                return null;
            } else {
                String[] items = itemArray;
                int count = itemArray.length;

                for (int idx = 0; idx < count; ++idx) {
                    String str = items[idx];
                    if (str != null && str.indexOf("\"" + json + "\"") != -1) {
                        str = str.substring(str.indexOf(":") + 1);
                        if (str != null && str.endsWith("\"") && str.startsWith("\"")) {
                            str = str.substring(1, str.length() - 1);
                        }

                        return str;
                    }
                }

                return null;
            }
        }
    }

    /**
     * Shorthand for a listing with folder filtering and caching both off.
     */
    public static List getFileList(Properties properties, String url) {
        return getFileListWithFlag(properties, url, false);
    }

    public static List getFileListWithFlag(Properties properties, String path, boolean types) {
        return fetchFileList(properties, path, types, false);
    }

    /**
     * The listing comes from CloudAccount.listDirectoryFull, which receives the token, path,
     * folder-filter flag and cache flag; the request URL built here is only logged. The reply goes
     * through parseFileList. Null properties or a null reply give null.
     */
    public static List fetchFileList(Properties properties, String path, boolean filterFolder, boolean cached) {
        if (properties == null) {
            return null;
        } else {
            String diskFlag = properties.getProperty("netDiskFlag");
            boolean isNetDisk = diskFlag != null && diskFlag.equals("1");
            logDebug("getFileList");
            logDebug("path is: " + path);
            AppContext2 context = AppContext2.findContext(null);
            Object json;

            String url;
            if (isNetDisk) {
                url = "{method:\"getFileList\",params:{domain:\"" + WebOfficeHelper.getParam(properties, PARAM_DOMAIN) + "\",account:\"" + WebOfficeHelper.getParam(properties, PARAM_USER_NAME) + "\",appType:\"" + context.getAppType() + "\",path:\"" + path + "\",private:0,start:-1,count:-1},token:\"" + WebOfficeHelper.getParam(properties, PARAM_TOKEN) + "\"}";
            } else {
                url = "{method:\"getFileList\",params:{domain:\"" + WebOfficeHelper.getParam(properties, PARAM_DOMAIN) + "\",account:\"" + WebOfficeHelper.getParam(properties, PARAM_USER_NAME) + "\",appType:\"" + context.getAppType() + "\",path:\"" + path + "\",private:0,start:-1,count:-1},token:\"" + WebOfficeHelper.getParam(properties, PARAM_TOKEN) + "\"}";
            }

            String requestURL = null;

            try {
                requestURL = getParam(properties, PARAM_SERVICE_URL) + "fileservice.do?" + "jsonParams=" + URLEncoder.encode(url, "UTF-8");
            } catch (Exception ignored) {
            }

            logDebug("requestURL: " + requestURL);
            // The fourth argument is passed as false on every call from this class.
            json = CloudAccount.listDirectoryFull(properties.getProperty("webToken"), path, filterFolder, false, cached);
            return json != null ? WebOfficeHelper.parseFileList((String) json) : null;
        }
    }

    /**
     * Lists recently used files for the current application type and keeps the parsed list in
     * cachedFileList; a null reply leaves the cache unchanged.
     */
    public static List fetchRootFileList(Properties properties) {
        if (properties == null) {
            return null;
        } else {
            AppContext2 context = AppContext2.findContext(null);
            String json = CloudAccount.getRecentlyUsedFiles(properties.getProperty("webToken"), context.getAppType() + "");
            if (json != null) {
                cachedFileList = parseFileList(json);
                return cachedFileList;
            } else {
                return null;
            }
        }
    }

    /**
     * Builds the offline folder next to the directory from AppPaths.getPath(4). It gets a leading
     * dot when that directory's own name starts with one, and is created if missing.
     */
    public static String getOfflineDir() {
        String path = AppPaths.getPath(4);
        File f = new File(path);
        // 46 is the code of '.', matching the Character added below.
        boolean removeDot = f.getName().charAt(0) == 46;
        String parent = f.getParent();
        String locDir = parent + File.separatorChar + (removeDot ? new Character('.') : "") + "AcmeWeboffice";
        File file = new File(locDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        return locDir;
    }

    /**
     * Turns a listing reply into SimpleFileinfo entries. rootPath, when present, is stored as the
     * user's webNetPathID even if the reply reports an error. Only errorCode "0" with a "result"
     * array yields a list, which may be empty.
     */
    public static List parseFileList(String json) {
        String code = extractJsonValue(json, "errorCode");
        String rootId = extractJsonValue(json, "rootPath");
        if (rootId != null) {
            Properties props = CloudAccount.getUserProperties();
            if (props != null) {
                props.setProperty(PARAM_NET_PATH_ID, rootId);
            }
        }

        logDebug("errorCode is: " + code);
        if (!"0".equals(code)) {
            return null;
        } else {
            // The greedy match runs to the last "]" in the reply, so arrays nested inside entries
            // stay part of the result.
            String regex = "\"?result\"?\\s*?:\\s*?(\\[.*\\])";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(json);
            if (m.find()) {
                String result = m.group(1);
                List arr = null;
                arr = splitJsonObjects(result);
                List list = new ArrayList();
                Object file = null;
                AppContext2 context = AppContext2.findContext(null);
                // While a view mode is set or a document is active, names ending in ofd, uof, uot,
                // uos or uop are left out. The check has no dot, so any name ending in those
                // letters is dropped.
                boolean filterFormats = context != null && (context.viewMode > 0 || context.activeDoc != null);
                int len = arr == null ? 0 : arr.size();

                for (int i = 0; i < len; ++i) {
                    SimpleFileinfo file2 = new SimpleFileinfo();
                    result = (String) arr.get(i);
                    // The raw extractor is used for the name so that commas in file names survive;
                    // the other fields use extractJsonValue.
                    String name = extractRawJsonValue(result, "name");
                    if (!filterFormats || name == null || !name.endsWith("ofd") && !name.endsWith("uof") && !name.endsWith("uot") && !name.endsWith("uos") && !name.endsWith("uop")) {
                        file2.setFileName(name);
                        boolean isFolder = "1".equals(extractJsonValue(result, "isFolder"));
                        file2.setFolder(isFolder);
                        file2.setRealPath(extractJsonValue(result, "path"));
                        regex = extractJsonValue(result, "displayPath");
                        if (regex != null) {
                            // Backslashes become slashes and "//" pairs collapse once, without
                            // overlap, so "a\\\\b" becomes "a/b" while "a///b" only becomes
                            // "a//b".
                            regex = regex.replace('\\', '/');
                            regex = regex.replaceAll("//", "/");
                            file2.setShowPath(regex);
                        }

                        file2.setFileId(extractJsonValue(result, "fileId"));
                        Object size = null;
                        if (!isFolder) {
                            // Size is read only for files; a value that is not numeric throws
                            // NumberFormatException out of this method.
                            regex = extractJsonValue(result, "size");
                            if (regex != null) {
                                file2.setSize(Float.parseFloat(regex));
                            }
                        }

                        String date = extractJsonValue(result, "time");
                        String isSys = extractJsonValue(result, "isRoaming");
                        file2.setIsRoaming("1".equals(isSys));
                        isSys = extractJsonValue(result, "isCanDownload");
                        file2.setCanDownload("1".equals(isSys));
                        String folderId = extractJsonValue(result, "folderId");
                        if (folderId != null) {
                            file2.setFolderId(folderId);
                        }

                        // time is taken as epoch milliseconds; a value that fails to parse leaves
                        // the modified time unset.
                        if (date != null) {
                            try {
                                file2.setModifiedTime(new Date(Long.parseLong(date)));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        logDebug("fileName: " + file2.fileName + ", realPath: " + file2.realPath + ", showPath: " + file2.showPath + ", size: " + file2.size + "date: " + date);
                        list.add(file2);
                    }
                }

                return list;
            } else {
                return null;
            }
        }
    }

    /**
     * Runs close() in the applet's browser window; a missing applet or any bridge error does
     * nothing.
     */
    public static void closeBrowserWindow(AppContext2 context) {
        try {
            Object applet = context.getAttribute("applet");
            if (applet != null && applet instanceof Applet) {
                JSObject window = JSObject.getWindow((Applet) applet);
                if (window != null) {
                    window.eval("close();");
                }

            }
        } catch (Throwable ignored) {
            ;
        }
    }

    /**
     * Splits a JSON array of objects: the brackets are stripped, the text is split on "}", and
     * pieces not starting with ",{" are glued back to the previous one. [{"a":1},{"b":2}] gives
     * {"a":1} and ,{"b":2}; later items keep their leading comma. Input shorter than 3 characters
     * gives null.
     */
    private static List splitJsonObjects(String str) {
        if (str != null && str.length() >= 3) {
            str = str.substring(1, str.length() - 1);
            // String.split drops trailing empty pieces, so runs of closing braces at the end leave
            // no empty entries.
            String[] splitArr = str.split("}");
            if (splitArr == null) {
                return null;
            } else {
                int i;
                for (i = 0; i < splitArr.length; ++i) {
                    // Re-merges the pieces a nested object produced. For {"a":{"x":1},"b":2}, the
                    // piece ,"b":2 lacks ",{", so it rejoins {"a":{"x":1 to rebuild the original
                    // object.
                    if (i != 0 && splitArr[i] != null && !splitArr[i].startsWith(",{")) {
                        splitArr[i - 1] = splitArr[i - 1] + "}" + splitArr[i];
                        splitArr[i] = null;
                    }
                }

                List retList = null;
                String[] parts = splitArr;
                int count = splitArr.length;

                for (i = 0; i < count; ++i) {
                    String s = parts[i];
                    if (s != null) {
                        if (retList == null) {
                            retList = new ArrayList();
                        }

                        // The "}" removed by the split is restored on each kept piece.
                        retList.add(s.concat("}"));
                    }
                }

                return retList;
            }
        } else {
            return null;
        }
    }

    /**
     * Opens the document at path, a file or a URL (copied to a temporary file first): with asFile
     * the file itself, else a new document of kind (0 sheet, 1 text, 2 presentation) made from it
     * as from a template. props are the web options the path came with.
     * @return the new document, or null where none was made
     */
    public static Binder openRemoteDocument(AppContext2 context, String path, int kind, boolean asFile, Object props) {
        if (path == null) {
            return null;
        }
        // A path that is not an existing local file is first looked up in the download cache, then
        // copied into a new temp file. The temp file keeps the extension from the last "/"
        // segment: a path ending in report.xlsx gives ".xlsx", a name without a dot gives no
        // extension.
        String local = path;
        if (!new File(path).isFile()) {
            local = DocumentFileKit.getCachedFile(path);
            if (local == null) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                int dot = name.lastIndexOf('.');
                local = DocumentFileKit.newTempPath(dot >= 0 ? name.substring(dot) : "");
                if (!DocumentFileKit.copyUrlToFile(path, local)) {
                    return null;
                }
            }
        }
        ConfigStore store = context.getDocumentManager();
        // The file-open branch returns null even when the open succeeds, so null does not by
        // itself mean failure there.
        if (asFile) {
            store.openPathOrFile(local);
            return null;
        }
        return store.openTemplateAs(local, kind);
    }

    /**
     * False for null or empty properties without any network check; otherwise the result of the
     * server reachability check.
     */
    public static boolean hasWebSession(Properties properties) {
        return properties == null || properties.isEmpty() ? false : CloudAccount.isServerReachable();
    }

    /**
     * Splits path at its last "/" into folder and old name: "/docs/a.doc" gives "/docs" and
     * "a.doc", "/a.doc" gives "/". path must contain "/", or substring throws. Returns the file
     * list parsed from the reply, which is null unless the reply has errorCode "0" and a result
     * array.
     */
    public static List renameNetFile(Properties props, String path, String newName) {
        boolean isNetDisk = props == null;
        final Properties properties = isNetDisk ? CloudAccount.getUserProperties() : props;
        if (!isNetDisk) {
            String prop = properties.getProperty("netDiskFlag");
            isNetDisk = prop != null && prop.equals("1");
            ;
        }
        logDebug("rename net file...");
        int idx = path.lastIndexOf("/");
        String rePath = idx == 0 ? "/" : path.substring(0, idx);
        String oldName = path.substring(idx + 1);
        AppContext2 context = AppContext2.findContext(null);
        String json = "{method:\"renameFile\",params:{domain:\"" + getParam(properties, PARAM_DOMAIN) + "\",account:\"" + getParam(properties, PARAM_USER_NAME) + "\",path:\"" + rePath + "\",oldName:\"" + oldName + "\",newName:\"" + newName + "\",appType:\"" + context.getAppType() + "\"},token:\"" + getParam(properties, PARAM_TOKEN) + "\"}";
        String requestURL = null;

        try {
            requestURL = getParam(properties, PARAM_SERVICE_URL) + "fileservice.do?" + "jsonParams=" + URLEncoder.encode(json, "UTF-8");
        } catch (Exception ignored) {
        }

        String result = fetchUrlText(requestURL);
        return result != null ? parseFileList(result) : null;
    }

    /**
     * Sends one delete request for all paths, each URL-encoded into a JSON array: "/a b" and "/c"
     * become paths:["%2Fa%20b","%2Fc"]. Net-disk mode appends "fileservice" to the service URL. A
     * null or empty list sends nothing. The reply is not examined, and the result is null in every
     * case.
     */
    public static List deleteNetFiles(Properties props, List paths) {
        boolean isNetDisk = props == null;
        if (isNetDisk) {
            props = CloudAccount.getUserProperties();
        } else {
            String flag = props.getProperty("netDiskFlag");
            isNetDisk = flag != null && flag.equals("1");
        }

        logDebug("delete net file...");
        if (paths != null && paths.size() != 0) {
            String params = "paths:[";
            int size = paths.size();

            for (int i = 0; i < size; ++i) {
                String temp;
                if (i > 0) {
                    temp = params;
                    params = temp + ",";
                }

                temp = params;
                // The comma is added before every entry except the first, so the array has no
                // trailing comma.
                params = temp + "\"" + urlEncode((String) paths.get(i)) + "\"";
            }

            params += "]";
            String url2 = getParam(props, PARAM_SERVICE_URL) + (isNetDisk ? "fileservice" : "") + "?jsonParams={method:\"delete\",params:{domain:\"" + getParam(props, PARAM_DOMAIN) + "\",account:\"" + getParam(props, PARAM_USER_NAME) + "\"," + params + "},token:\"" + getParam(props, PARAM_TOKEN) + "\"}";
            logDebug(url2);
            String result = fetchUrlText(url2);
            return null;
        } else {
            return null;
        }
    }

    /**
     * Requires a non-empty parentPath, but the createFolder request names the parent by
     * webNetPathID and asks for no replacement of an existing folder. The domain is fixed in the
     * string. The result is null whether or not the service reports success.
     */
    public static List createNetFolder(Properties props, String parentPath, String folderName) {
        boolean isNetDisk = props == null;
        final Properties properties = isNetDisk ? CloudAccount.getUserProperties() : props;
        if (!isNetDisk) {
            String prop = props.getProperty("netDiskFlag");
            isNetDisk = prop != null && prop.equals("1");
            ;
        }

        logDebug("net createFolder...");
        if (parentPath != null && parentPath.length() != 0) {
            String params = "paths:[";
            params = params + "\"" + (isNetDisk ? parentPath : urlEncode(parentPath)) + "\"";
            params = params + "]";
            if (isNetDisk) {
            }

            String json = "{method:\"createFolder\",params:{domain:\"com.acme.do\",account:\"" + getParam(properties, PARAM_USER_NAME) + "\"," + "folderId:\"" + getParam(properties, PARAM_NET_PATH_ID) + "\"," + "folderName:\"" + folderName + "\"," + "replace:\"0\"" + "},token:\"" + getParam(properties, PARAM_TOKEN) + "\"}";
            String requestURL = null;

            try {
                requestURL = getParam(properties, PARAM_SERVICE_URL) + "fileservice.do?" + "jsonParams=" + URLEncoder.encode(json, "UTF-8");
            } catch (Exception ignored) {
            }

            logDebug(requestURL);
            String result = fetchUrlText(requestURL);
            if (result != null) {
                String code = extractJsonValue(result, "errorCode");
                if ("0".equals(code)) {
                } else {
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Asks the service for the permission of path, with parent:true. Net-disk mode with no path
     * uses the user's root path. Returns -1 when there is no path, no reply or a non-zero
     * errorCode; otherwise the first "|" field of result, so "15|0" gives 15.
     */
    public static long getPermission(Properties props, String path) {
        boolean isNetDisk = props == null;
        Properties properties = isNetDisk ? CloudAccount.getUserProperties() : props;
        if (!isNetDisk) {
            String prop = props.getProperty("netDiskFlag");
            isNetDisk = prop != null && prop.equals("1");
        }

        if (isNetDisk && path == null) {
            path = CloudAccount.getUserRootPath();
        }

        if (path == null) {
            return -1L;
        } else {
            logDebug("getPermission...");
            String time = urlEncode(path);
            String url = getParam(properties, PARAM_SERVICE_URL) + (isNetDisk ? "fileservice" : "") + "?jsonParams={method:\"getPermission\",params:{domain:\"" + getParam(properties, PARAM_DOMAIN) + "\",account:\"" + getParam(properties, PARAM_USER_NAME) + "\",path:\"" + time + "\",parent:true},token:\"" + getParam(properties, PARAM_TOKEN) + "\"}";
            String result = fetchUrlText(url);
            if (result != null) {
                logDebug("result is: " + result);
                String code = extractJsonValue(result, "errorCode");
                if ("0".equals(code)) {
                    String str = extractJsonValue(result, "result");
                    // A result that is missing or not numeric throws instead of returning -1.
                    String[] intStr = str.split("\\|");
                    return Long.parseLong(intStr[0]);
                } else {
                    return -1L;
                }
            } else {
                return -1L;
            }
        }
    }

    /**
     * Fetches url and decodes the body as UTF-8. Returns null on an IOException, a null body or a
     * decoding failure.
     */
    public static String fetchUrlText(String url) {
        byte[] src = null;

        try {
            src = DocumentFileKit.readUrlBytes(url, true);
        } catch (IOException ex) {
            return null;
        }

        String result = null;
        if (src != null) {
            try {
                result = new String(src, "UTF-8");
                logDebug(result);
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
                return null;
            }
        }

        return result;
    }

    /**
     * True once any web command has been seen, since the bit is never cleared.
     */
    public static boolean isWebActionFlagSet() {
        if ((flags & FLAG_WEB_ACTION) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isPreprocessExitFlagSet() {
        if ((flags & FLAG_PREPROCESS_EXIT) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public static String buildServerInfo(Properties properties) {
        String url = getParam(properties, PARAM_SERVICE_URL);
        String name = getParam(properties, PARAM_REAL_NAME);
        String strKey = null;
        String subUrl = url.substring(url.indexOf("//") + 2, url.length());
        subUrl = subUrl.substring(0, subUrl.indexOf("/"));
        if (subUrl != null) {
            strKey = "文件服务器地址:" + subUrl + " ";
        }

        // Without a real name the string ends after the host and its trailing space.
        if (name != null) {
            strKey = strKey + "用户名:" + name;
        }

        return strKey;
    }

    /**
     * Removes at most one launch prefix, checking them in declaration order; other strings are
     * returned unchanged.
     */
    public static String stripLaunchPrefix(String main) {
        if (main.startsWith(PROTOCOL_MAIN)) {
            main = main.substring(MAIN_PREFIX_LENGTH);
        } else if (main.startsWith(PROTOCOL_WP_LAUNCH)) {
            main = main.substring(PROTOCOL_WP_LAUNCH.length());
        } else if (main.startsWith(PROTOCOL_SS_LAUNCH)) {
            main = main.substring(PROTOCOL_SS_LAUNCH.length());
        } else if (main.startsWith(PROTOCOL_PG_LAUNCH)) {
            main = main.substring(PROTOCOL_PG_LAUNCH.length());
        }

        return main;
    }

    /**
     * Stores the four session values that later calls read from sessionParams; absent keys become
     * null entries.
     */
    private static void cacheSessionParams(Properties properties) {
        String serviceUrl = getParam(properties, PARAM_SERVICE_URL);
        String userName = getParam(properties, PARAM_USER_NAME);
        String sid = getParam(properties, PARAM_SID);
        String token = getParam(properties, PARAM_TOKEN);
        sessionParams = new String[]{serviceUrl, userName, sid, token};
    }

    /**
     * Built from the install path on first use; a later change of install path is not picked up.
     */
    private static String getErmsConfigPath() {
        if (ermsConfigPath == null) {
            StringBuffer buffer = new StringBuffer(InstallKit.getInstallPath());
            buffer.append(File.separator).append(CONFIG_DIR_NAME).append(File.separator).append(ERMS_CONFIG_FILE_NAME);
            ermsConfigPath = buffer.toString();
        }
        return ermsConfigPath;
    }

    /**
     * On the first call a new cache is loaded without checking the stamp. Later calls return
     * cached values while lastModified matches, and reload otherwise. Properties.load merges into
     * the existing map, so keys removed from the file remain visible. Any read failure, including
     * a missing file, gives null.
     */
    public static String getErmsConfig(String key) {
        File cfg = new File(getErmsConfigPath());
        if (ermsConfigCache == null) {
            ermsConfigCache = new Properties();
        } else {
            // A missing file reports 0, which differs from any recorded stamp and so triggers a
            // reload attempt.
            long modified = cfg.lastModified();
            if (modified == ermsConfigModified) {
                return ermsConfigCache.getProperty(key);
            }
            ermsConfigModified = modified;
        }

        try {
            BufferedInputStream bi = new BufferedInputStream(new FileInputStream(cfg));
            // load adds or replaces keys but never removes them.
            ermsConfigCache.load(bi);
            bi.close();
            return ermsConfigCache.getProperty(key);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Rewrites the whole file with the one key changed, creating an empty file first if needed;
     * all errors are ignored. The cache stamp is not updated here, so getErmsConfig sees the new
     * modification time and reloads.
     */
    public static void setErmsConfig(String key, String value) {
        Properties props = new Properties();

        try {
            File cfg = new File(getErmsConfigPath());
            if (!cfg.exists()) {
                cfg.createNewFile();
            }
            // The file is read in full and closed before it is reopened for writing, because
            // opening the output stream truncates it.
            InputStream bi = new FileInputStream(cfg);
            props.load(bi);
            bi.close();

            OutputStream bo = new FileOutputStream(getErmsConfigPath());
            props.setProperty(key, value);
            props.store(bo, "ERMS Config ......");
            bo.close();
        } catch (Exception e) {
        }
    }

    /**
     * Writes defaults only when the file does not exist: the service and login addresses, the save
     * dialog flag on, and the show, upload-button, CA, barcode-tip and barcode flags off. In
     * either case it records the file's lastModified stamp for getErmsConfig to compare against.
     */
    public static void initErmsConfig() {
        Properties props = new Properties();

        try {
            File cfg = new File(getErmsConfigPath());
            // An existing file is never touched, so values edited there survive restarts.
            if (!cfg.exists()) {
                cfg.createNewFile();
                InputStream bi = new FileInputStream(cfg);
                props.load(bi);
                bi.close();

                OutputStream bo = new FileOutputStream(getErmsConfigPath());

                props.setProperty(CONFIG_WEB_URL_SERVICE,"http://203.0.113.5");
                props.setProperty(CONFIG_WEB_URL_LOGIN, "https://203.0.113.233");
                props.setProperty(CONFIG_IS_SHOW, "false");
                props.setProperty(CONFIG_SHOW_VIEW_UPLOAD_BUTTON, "false");

                props.setProperty(CONFIG_NEED_SAVE_DIALOG, "true");
                props.setProperty(CONFIG_IS_CA, "false");
                props.setProperty(CONFIG_NEED_BARCODE_TIP, "false");
                props.setProperty(CONFIG_NEED_BARCODE, "false");
                props.store(bo, "ERMS Config ......");
                bo.close();
                // The stamp is taken after the store, so it matches the file's final modification
                // time.
                ermsConfigModified = cfg.lastModified();
            } else {
                ermsConfigModified = cfg.lastModified();
            }
        } catch (Exception e) {
        }
    }
}
