/*
 * Runs a socket server that relays account commands among connected ClientHandler instances.
 * startServer accepts connections, registers each handler with this relay as its listener and
 * starts it; handlers then call the on* methods, which build brace-delimited command strings
 * tagged Command 1, 2, 3, 10, 11 or 12 and send each string to every registered client. onLogin,
 * onLogout and sendCommand fetch text over HTTP or HTTPS through fetchText, which normalizes the
 * URL, applies the shared cookie triple and reads the whole body as UTF-8. The cookies array is
 * static, so every instance shares it, and removing the last client ends the process.
 */
package app.cloud.account;

import emo.system.browser.BrowserCookie;
import game.commonkit.DocumentFileKit;
import game.commonkit.HttpsConnector;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class CommandRelay {
    /**
     * Connected ClientHandler objects; add and remove lock on this list.
     */
    private List clients = new ArrayList();
    private String account = "";
    private String token = "";
    /**
     * Three parts in the order access token, refresh token, session id, as used to build the
     * Cookie header; null when unset or cleared.
     */
    private static String[] cookies = null;
    /**
     * Last login, logout or command-1 string sent to the clients.
     */
    private String lastCommand = "";
    private String[] loginInfo;
    /**
     * Counts onFileStatus reports since the last Command 12 broadcast.
     */
    private int finishedCount = 0;
    /**
     * Becomes true when any report in the current round says "t".
     */
    boolean hasNetFile = false;

    public void setToken(String token) {
        this.token = token;
    }

    /** The account that the next login result (command 1) is sent out for. */
    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Accepts only exactly three semicolon-separated parts: "a;b;c" is kept, while "a;b" or "a;b;"
     * (split drops the trailing empty part) clear the cookies.
     */
    public void setCookies(String value) {
        if (value != null) {
            String[] parts = value.split(";");
            if (parts != null && parts.length == 3) {
                cookies = parts;
                return;
            }
        }

        cookies = null;
    }

    public String[] getCookies() {
        return cookies;
    }

    public int getClientCount() {
        return this.clients == null ? 0 : this.clients.size();
    }

    /**
     * Returns null when the download throws, yields no stream, or the bytes cannot be decoded as
     * UTF-8.
     */
    public static String fetchText(String url) {
        byte[] bytes = null;

        try {
            bytes = downloadBytes(url, true);
        } catch (IOException e) {
            return null;
        }

        if (bytes != null) {
            try {
                return new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Keeps the low four bits and maps 0-9 to '0'-'9' (48 upward) and 10-15 to 'A'-'F' (55 + 10 =
     * 65, 'A').
     */
    private static char hexDigit(int value) {
        value = value & 15;
        return value < 10 ? (char)(value + 48) : (char)(value + 55);
    }

    /**
     * Percent-encodes each char at or above 256 as its UTF-8 bytes, so U+4E2D becomes "%E4%B8%AD";
     * chars below 256 are kept. The builder is created only at the first such char, copying the
     * prefix, and the input is returned unchanged when nothing is encoded.
     */
    private static String encodeNonAscii(String text) {
        int length = text.length();
        StringBuilder builder = null;

        for(int i = 0; i < length; ++i) {
            char ch = text.charAt(i);
            if (ch >= 256) {
                byte[] bytes = null;

                try {
                    bytes = String.valueOf(ch).getBytes("UTF-8");
                } catch (Exception e) {
                    // With no builder yet, the char is still included later, because the prefix
                    // copy covers it.
                    if (builder != null) {
                        builder.append(ch);
                    }
                    continue;
                }

                if (builder == null) {
                    builder = (new StringBuilder()).append(text, 0, i);
                }

                for(int k = 0; k < bytes.length; ++k) {
                    builder.append('%');
                    // A negative byte sign-extends on the shift, but hexDigit masks to four bits,
                    // so 0xE4 still gives 'E'.
                    builder.append(hexDigit(bytes[k] >> 4));
                    builder.append(hexDigit(bytes[k]));
                }
            } else if (builder != null) {
                builder.append(ch);
            }
        }

        return builder == null ? text : builder.toString();
    }

    private static String normalizeUrl(String url) {
        String encoded = encodeNonAscii(url.trim());
        // After trimming and encoding, both a space and the double-encoded "%2520" become "%20".
        return encoded.replaceAll("[ ]|(%2520)", "%20");
    }

    private static byte[] downloadBytes(String url, boolean encode) throws IOException {
        return readAll(url, encode, false);
    }

    /**
     * Loads a PKCS12 store, using one password for the store and its keys; null trust managers and
     * randomness leave SSLContext.init to use its defaults.
     */
    private static SSLSocketFactory createSslSocketFactory(String keyStorePath, String password) throws Exception {
        SSLContext context = SSLContext.getInstance("SSL");
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("Sunx509");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream(keyStorePath), password.toCharArray());
        keyManagerFactory.init(keyStore, password.toCharArray());
        context.init(keyManagerFactory.getKeyManagers(), null, null);
        return context.getSocketFactory();
    }

    /**
     * HTTPS uses the per-URL timeout from DocumentFileKit and returns null on any failure; plain
     * HTTP uses a fixed 500 ms connect timeout and lets IOException propagate.
     */
    private static InputStream openStream(String url, boolean encode) throws IOException {
        int timeout = DocumentFileKit.getDownloadTimeout(url);
        URL target = new URL(encode ? normalizeUrl(url) : url);
        // The scheme test is case-insensitive on the final URL text.
        if (target.toString().trim().toLowerCase().startsWith("https")) {
            try {
                if (cookies != null && cookies.length == 3) {
                    BrowserCookie.setCookie(cookies);
                }

                HttpsConnector connector = new HttpsConnector();

                try {
                    return connector.fetchStreamWithTimeout(target, timeout);
                } catch (Exception e) {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
        } else {
            URLConnection connection = target.openConnection();
            connection.setConnectTimeout(500);
            connection.setUseCaches(false);
            if (cookies != null && cookies.length == 3) {
                // getInputStream connects implicitly, so skipping connect() here still sends the
                // request with this header.
                connection.setRequestProperty("Cookie", "JSESSIONID=" + cookies[2] + ";access_token=" + cookies[0] + ";refresh_token=" + cookies[1]);
            } else {
                connection.connect();
            }

            return connection.getInputStream();
        }
    }

    /**
     * Copies the stream in 1 KB chunks until read returns -1; returns null when no stream was
     * opened. Errors on close are ignored, so only read errors reach the caller.
     */
    private static byte[] readAll(String url, boolean encode, boolean option) throws IOException {
        ByteArrayOutputStream output = null;
        InputStream input = null;

        byte[] result;
        try {
            input = openStream(url, encode);
            if (input == null) {
                return null;
            }
            output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;

            while((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }

            result = output.toByteArray();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }

                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
            }

        }

        return result;
    }

    /**
     * Lazily captures everything after the key and colon up to the first comma or closing brace,
     * then strips one leading and one trailing quote. For {Command:2,token:"abc",x:1} and key
     * token, the group is "abc" with quotes, and abc is returned. A value containing a comma is
     * cut at it, and the literal null gives Java null.
     */
    public static String extractJsonValue(String json, String key) {
        Pattern pattern = Pattern.compile("[\"']?" + key + "[\"']?\\s*?:\\s*(.*?)\\s*?[,}]");
        Matcher matcher = pattern.matcher(json);
        if (matcher.find()) {
            String value = matcher.group(1);
            value = value.replaceAll("^[\"']|[[\"']]$", "");
            return value.equals("null") ? null : value;
        } else {
            return null;
        }
    }

    public void removeClient(ClientHandler client) {
        if (client != null) {
            synchronized(this.clients) {
                this.clients.remove(client);
                if (this.clients.size() == 0) {
                    // The whole JVM exits as soon as the last client is removed.
                    System.exit(0);
                }

            }
        }
    }

    /**
     * The fetched body has its first character (expected '{') dropped and is spliced after the
     * header: body {token:"t"} with account u gives {Command:2,account:u,token:"t"}. When the
     * fetch fails, the previous lastCommand is broadcast again.
     */
    public void onLogin(ClientHandler sender, String account, String extra, String url) {
        String body = this.decodeBody(url);
        if (body != null) {
            this.lastCommand = "{Command:2,account:".concat(account).concat(",").concat(body.substring(1, body.length()));
            this.account = account;
            this.token = extractJsonValue(this.lastCommand, "token");
        }

        Iterator iterator = this.clients.iterator();

        while(iterator.hasNext()) {
            ClientHandler client = (ClientHandler)iterator.next();
            client.send(this.lastCommand);
        }

    }

    public void broadcastAppType(ClientHandler sender, String appType) {
        String command = "{Command:11,appType:" + appType + "}";
        Iterator iterator = this.clients.iterator();

        while(iterator.hasNext()) {
            ClientHandler client = (ClientHandler)iterator.next();
            client.send(command);
        }

    }

    /**
     * Acts as a barrier: the broadcast happens only when the report count equals the client count.
     * With three clients reporting "f", "t", "f", the third report sends hasNetFile:t and resets
     * both the counter and the flag.
     */
    public void onFileStatus(ClientHandler sender, String appType, String status) {
        ++this.finishedCount;
        if ("t".equals(status)) {
            this.hasNetFile = true;
        }

        if (this.clients == null || this.finishedCount != this.clients.size()) {
            return;
        }

        this.finishedCount = 0;
        String command = "{Command:12,appType:" + appType + ",hasNetFile:" + (this.hasNetFile ? "t" : "f") + "}";
        this.hasNetFile = false;
        Iterator iterator = this.clients.iterator();

        while(iterator.hasNext()) {
            ClientHandler client = (ClientHandler)iterator.next();
            client.send(command);
        }

    }

    /**
     * Keeps the account, password and auto flag for getLoginInfo before broadcasting Command 10.
     */
    public void onAutoLogin(ClientHandler sender, String account, String password, String isAuto) {
        String command = "{Command:10,account:" + account + ",psd:" + password + ",isAuto:" + isAuto + "}";
        this.loginInfo = new String[]{account, password, isAuto};
        Iterator iterator = this.clients.iterator();

        while(iterator.hasNext()) {
            ClientHandler client = (ClientHandler)iterator.next();
            client.send(command);
        }

    }

    public void onLogout(ClientHandler sender, String url) {
        try {
            // The fetch result is discarded and any failure is ignored; logout proceeds
            // regardless.
            this.decodeFirst(url);
        } catch (Exception e) {
        }

        this.lastCommand = "{Command:3}";
        this.loginInfo = null;
        // Clears the static cookies, so sendCommand stops working until setCookies is called
        // again.
        cookies = null;
        Iterator iterator = this.clients.iterator();

        while(iterator.hasNext()) {
            ClientHandler client = (ClientHandler)iterator.next();
            client.send(this.lastCommand);
        }

    }

    public void onClientLeft(ClientHandler sender, String message) {
        // Cookies are cleared only when exactly one client is still registered; the message is not
        // used.
        if (this.clients.size() == 1) {
            cookies = null;
        }

    }

    public void onConnect(ClientHandler sender) {
    }

    /**
     * Does nothing without a non-empty token, params and cookies. The posted response has its
     * first character dropped and is appended after a header carrying account, token and
     * "cookie:a;b;c;,".
     */
    public void sendCommand(ClientHandler sender, String url, String params) {
        if (this.token == null || this.token.length() <= 0 || params == null || cookies == null) {
            return;
        }

        params = params.concat(",account:\"account\"},token:\"" + this.token + "\"}");
        String response = this.postRequest(url, params);
        if (response == null) {
            return;
        }

        String command = "{Command:1,account:".concat(this.account).concat(",token:").concat(this.token).concat(",");
        if (cookies != null && cookies.length > 0) {
            command = command.concat("cookie:").concat(cookies[0]).concat(";").concat(cookies[1]).concat(";").concat(cookies[2]).concat(";,");
        }

        this.lastCommand = command.concat(response.substring(1, response.length()));
        Iterator iterator = this.clients.iterator();

        while(iterator.hasNext()) {
            ClientHandler client = (ClientHandler)iterator.next();
            client.send(this.lastCommand);
        }

    }

    /**
     * Despite the name, this issues a GET: the URL-encoded params are appended to url. If encoding
     * fails, an empty string is appended.
     */
    public String postRequest(String url, String params) {
        String encoded = "";

        try {
            encoded = URLEncoder.encode(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return fetchText(url.concat(encoded));
    }

    public boolean checkCredentials(String user, String password) {
        return user.equalsIgnoreCase("tester@mail.example") && password.equalsIgnoreCase("<password>");
    }

    private String decodeFirst(String url) {
        return fetchText(url);
    }

    private String decodeBody(String url) {
        return fetchText(url);
    }

    /**
     * Blocks forever in the accept loop; an IOException prints a trace and returns.
     */
    public void startServer() {
        try {
            ServerSocket server = new ServerSocket(ServerPort.getPort());

            while(true) {
                Socket socket = server.accept();
                ClientHandler client = new ClientHandler();
                // Socket and listener are set, and the client is registered, before start7, so
                // callbacks made by the client find it in the list.
                client.socket = socket;
                client.listener = this;
                synchronized(this.clients) {
                    this.clients.add(client);
                }

                client.start7();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null until onAutoLogin runs, and null again after onLogout.
     */
    public String[] getLoginInfo() {
        return this.loginInfo;
    }
}
