/*
 * Starts a separate Java server process from the same code location, connects to it over a local
 * socket, and then acts on the encrypted account commands the server sends back. getInstance
 * creates one shared instance. run launches the process, starts the heartbeat, sends the initial
 * user-info request and loops reading lines. handleMessage decrypts each line and dispatches on
 * its Command field to update the token, cookies, user state and home panel. Outgoing messages go
 * through sendMessage as fields joined by "!_!", with the command number first. When a read fails,
 * the stored user file and session are cleared and the whole start sequence runs again.
 */
package app.cloud.account;

import game.commonkit.WebOfficeHelper;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.browser.BrowserCookie;
import emo.system.browser.YozoScriptObject;

import app.template.ui.CloudPanel;
import app.filebrowser.HomeTabPanel;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class SocketClientThread extends Thread
{
  private Socket socket;
  private AccountInfo userInfo;
  public boolean connected = false;
  /**
   * Result of the last command 2 reply: 0 until one arrives, 1 on the success phrase, and -1 when
   * the reply carries an error or not-found phrase.
   */
  public int loginState = 0;
  private AppContext2 officeApp;
  /**
   * Shared instance used by getInstance, the heartbeat and run; it is reset to null when the
   * server process cannot be started.
   */
  public static SocketClientThread instance;
  public static boolean serverStarted = false;

  public void setOfficeApp(AppContext2 app)
  {
    this.officeApp = app;
  }

  /**
   * Creates the shared instance on the first call and binds it to the given application; later
   * calls return the existing instance and ignore their argument.
   */
  public static SocketClientThread getInstance(AppContext2 app)
  {
    if (instance == null)
    {
      instance = new SocketClientThread();
      instance.setOfficeApp(app);
    }
    return instance;
  }

  public boolean startServerProcess()
  {
    try
    {
      // Location of the code source, URL-decoded so escaped characters such as spaces become
      // literal before the path goes into a command line.
      String path = SocketClientThread.class.getProtectionDomain().getCodeSource().getLocation().getPath();
      path = URLDecoder.decode(path, "UTF-8");
      String cmd = null;
      Process process = null;
      if (path.contains("jar"))
      {
        // Drops the first character of the path, and the next branch restores a leading slash.
        // Example: /opt/app/Acme_Office.jar gives /opt/app/Jre/bin/java -noverify -cp
        // /opt/app/Acme_Office.jar emo.system.socket.SocketServer.
        String localPath = path.substring(1, path.length());
        if (UIConstants.OS == 1)
        {
          if (!localPath.startsWith("/"))
            localPath = "/" + localPath;
          // If the jar name is not in the path, lastIndexOf yields -1, substring throws, and the
          // method returns false through the catch.
          cmd = localPath.substring(0, localPath.lastIndexOf("Acme_Office.jar")).concat("Jre/bin/java");
          cmd = cmd.concat(" -noverify -cp ").concat(localPath).concat(" emo.system.socket.SocketServer");
        }
        else
        {
          cmd = "\"".concat(localPath.substring(0, localPath.lastIndexOf("Acme_Office.jar")));
          cmd = cmd.concat("Jre/bin/java.exe\"").concat(" -noverify -cp \"").concat(localPath);
          cmd = cmd.concat("\" emo.system.socket.SocketServer");
        }
      }
      else
      {
        // When not running from a jar, this uses the java found on the search path, with the class
        // directory as the class path.
        cmd = "java -noverify -cp ";
        cmd = cmd.concat(path.substring(1)).concat(" emo.system.socket.SocketServer");
      }
      process = Runtime.getRuntime().exec(cmd);
      if (process == null)
        return false;
      // Gives the new process a second to open its port before connecting; the connect waits up to
      // ten seconds, and a refusal or timeout makes the method return false.
      Thread.sleep(1000L);
      this.socket = new Socket();
      InetSocketAddress endpointAddress = new InetSocketAddress(InetAddress.getLocalHost(), ServerPort.getPort());
      this.socket.connect(endpointAddress, 10000);
      serverStarted = true;
    }
    catch (Exception e)
    {
      return false;
    }
    return true;
  }

  @Override
  public void run()
  {
    if (!startServerProcess() )
    {
      // Clearing the shared instance lets a later getInstance build a fresh one and try again.
      instance = null;
      return;
    }
    // Each pass through run starts another heartbeat thread, including the pass made after a read
    // failure.
    startHeartbeat();
    // Command 1 asks the server for user info; the reply is handled by the command 1 branch of
    // handleMessage.
    instance.sendMessage("1!_!" + CloudAccount.serviceUrl + "staticA/userservice.do?jsonParams=!_!" + "{method:\"getUserInfo\",params:{domain:\"com.acme.do\"");
    InputStreamReader isr = null;
    BufferedReader br = null;
    try
    {
      isr = new InputStreamReader(this.socket.getInputStream());
      br = new BufferedReader(isr);
      while (true)
      {
        String info = br.readLine();
        if (info != null)
          handleMessage(info);
      }
    }
    catch (IOException e)
    {
      // On a read failure, the saved user properties file is deleted, the session is cleared and
      // the UI is set to no user.
      String path = CloudAccount.getUserDirectory();
      String fileName = path + File.separatorChar + "officeUser.properties";
      File properties = new File(fileName);
      if (new File(fileName).exists())
        properties.delete();
      CloudAccount.clearUserSession();
      ShareAccountManager.getInstance().applyUserState(this.officeApp, null, false);
      // Launches the server again and re-enters run, which launches it once more, reconnects and
      // resends the initial request.
      startServerProcess();
      run();
    }
    finally
    {
      try
      {
        if (isr != null)
          isr.close();
        if (br != null)
          br.close();
      }
      catch (IOException e)
      {
      }
    }
  }

  /**
   * Encrypts the text with PasswordCipher and writes it as one line; any exception, including one
   * from a socket not yet created, is swallowed.
   */
  public void sendMessage(String param)
  {
    PrintWriter out = null;
    try
    {
      PasswordCipher pc = new PasswordCipher();
      out = new PrintWriter(this.socket.getOutputStream(), true);
      out.println(pc.encrypt(param));
    }
    catch (Exception e)
    {
    }
  }

  private void handleMessage(String msg)
  {
    // Incoming lines are decimal integers joined by the separator; they are decrypted with the
    // default key before the Command field is read.
    int[] intMsg = XxteaCipher.parseDelimitedInts(msg);
    msg = XxteaCipher.decryptToTextDefault(intMsg);
    String Command = WebOfficeHelper.extractJsonValue(msg, "Command");
    if (Command == null)
      return;
    if (Command.equals("1"))
    {
      // The token is taken only when the reply contains the success phrase, and the cookie is
      // applied only when it splits into exactly three parts.
      if (msg.indexOf("操作成功") != -1)
        YozoScriptObject.token = CloudAccount.readJsonField(msg, "token");
      String cookie = CloudAccount.readJsonField(msg, "cookie");
      if (cookie != null)
      {
        String[] cookies = cookie.split(";");
        if ((cookies != null) && (cookies.length == 3))
          BrowserCookie.setCookie(cookies);
      }
      this.userInfo = CloudAccount.loadCookieUser();
      if (this.userInfo == null)
        return;
      // offlineMode is held true only for the duration of this applyUserState call.
      CloudPanel.offlineMode = true;
      ShareAccountManager.getInstance().applyUserState(this.officeApp, this.userInfo, false);
      CloudPanel.offlineMode = false;
      HomeTabPanel.loadClientMain();
    }
    else if (Command.equals("2"))
    {
      if (msg.indexOf("操作成功") != -1)
      {
        YozoScriptObject.token = CloudAccount.readJsonField(msg, "token");
        // The second argument is true when the application has a host frame or a positive start
        // mode.
        String res = CloudAccount.getUserInfoRemote(YozoScriptObject.token, (this.officeApp.hostFrame != null) || (this.officeApp.startMode > 0));
        if ((res != null) && (res.indexOf(CloudAccount.operationSuccessText) != -1))
        {
          AccountInfo newInfo = CloudAccount.parseUserInfo(res);
          if (newInfo == null)
            return;
          ShareAccountManager.getInstance().applyUserState(this.officeApp, newInfo, false);
          HomeTabPanel.loadClientMain();
        }
        // Reached even if the remote lookup fails; only the early return, taken when parsing
        // yields no user, leaves loginState unchanged.
        this.loginState = 1;
      }
      else if ((msg.indexOf("错误") != -1) || (msg.indexOf("不存在") != -1))
      {
        this.loginState = -1;
      }
    }
    else if (Command.equals("10"))
    {
      ShareAccountManager manager = ShareAccountManager.getInstance();
      // Command 10 carries account and password fields, and isAuto equal to "1" requests automatic
      // login; state and panel are refreshed only when login succeeds.
      if (manager.login(this.officeApp, WebOfficeHelper.extractJsonValue(msg, "account"), WebOfficeHelper.extractJsonValue(msg, "psd"), false, "1".equals(WebOfficeHelper.extractJsonValue(msg, "isAuto"))))
      {
        AccountInfo newInfo = manager.getCurrentUser();
        CloudAccount.verifySession(this.officeApp, newInfo, true);
        ShareAccountManager.getInstance().applyUserState(this.officeApp, newInfo, false);
        HomeTabPanel.loadClientMain();
      }
    }
    else if (Command.equals("3"))
    {
      // Command 3 is a logout: any open network file is closed first, then the saved user file,
      // session and cookies are cleared before the account manager logs out.
      if ((this.officeApp != null) && (this.officeApp.getNetFileHandler() != null) && (this.officeApp.getNetFileHandler().hasNetFile()))
      {
        this.officeApp.getNetFileHandler().closeNetFile(false, false, 1);
      }
      String path = CloudAccount.getUserDirectory();
      String fileName = path + File.separatorChar + "officeUser.properties";
      File properties = new File(fileName);
      if (new File(fileName).exists())
        properties.delete();
      CloudAccount.clearUserSession();
      BrowserCookie.setCookie(null);
      ShareAccountManager manager = ShareAccountManager.getInstance();
      manager.logout(this.officeApp);
      manager.applyUserState(this.officeApp, null, false);
      HomeTabPanel.loadClientMain();
    }
    else if (!Command.equals("4"))
    {
      if (Command.equals("11"))
      {
        // Command 11 is answered with command 12, carrying the requested app type and t or f for
        // whether a network file is open here.
        String type = "f";
        if ((this.officeApp != null) && (this.officeApp.getNetFileHandler() != null) && (this.officeApp.getNetFileHandler().hasNetFile()))
          type = "t";
        String appType = CloudAccount.readJsonField(msg, "appType");
        sendMessage("12!_!" + appType + "!_!" + type);
      }
      else if (Command.equals("12"))
      {
        String hasNetFile = CloudAccount.readJsonField(msg, "hasNetFile");
        // Local type code: -2 with a host frame, otherwise the app type when it is zero or more,
        // else -1. Example: no host frame and app type 2 gives "2"; app type -5 gives "-1".
        int value = this.officeApp.hostFrame != null ? -2 : this.officeApp.getAppType() > -1 ? this.officeApp.getAppType() : -1;
        String messageType = value + "";
        boolean sameApp = CloudAccount.readJsonField(msg, "appType").equals(messageType);
        // With t, logout and command 3878 happen only for the same app type and a prompt answer of
        // 0; with f, logout is always sent and the command runs only for the same app type.
        if ("t".equals(hasNetFile))
        {
          if (sameApp && emo.system.MessageBox.prompt("c51981") == 0)
          {
            sendMessage("3!_!" + CloudAccount.buildLogoutUrl(CloudAccount.getUserProperties().getProperty("webToken")));
            this.officeApp.executeCommand(3878, this.officeApp.getMainControl().getActiveDocument());
          }
        }
        else if ("f".equals(hasNetFile))
        {
          sendMessage("3!_!" + CloudAccount.buildLogoutUrl(CloudAccount.getUserProperties().getProperty("webToken")));
          if (sameApp)
            this.officeApp.executeCommand(3878, this.officeApp.getMainControl().getActiveDocument());
        }
      }
    }
  }

  /**
   * Builds a logout request from the saved user properties and sends it as command 4; nothing is
   * sent when there are no properties or no service URL.
   */
  public void logout()
  {
    if (CloudAccount.getUserProperties() == null)
      return;
    String webServiceURL = CloudAccount.readProperty(CloudAccount.getUserProperties(), "serviceURL");
    if ((webServiceURL == null) || (webServiceURL.trim().length() == 0))
      return;
    // Keeps only the part of the service URL before fileservice, so userservice.do is appended to
    // the same base.
    int index = webServiceURL.indexOf("fileservice");
    if (index != -1)
      webServiceURL = webServiceURL.substring(0, index);
    String jsonStr = "{method:\"logout\",params:{domain:\"" + CloudAccount.readProperty(CloudAccount.getUserProperties(), "webDomain") + "\"," + "account:\"" + CloudAccount.readProperty(CloudAccount.getUserProperties(), "webUserName") + "\"}," + "token:\"" + CloudAccount.readProperty(CloudAccount.getUserProperties(), "webToken") + "\"}";
    String url = null;
    try
    {
      // If encoding fails, url stays null and the text null is sent after the separator.
      url = webServiceURL + "userservice.do?" + "jsonParams=" + URLEncoder.encode(jsonStr, "UTF-8");
    }
    catch (Exception e)
    {
    }
    sendMessage("4!_!" + url);
  }

  /**
   * The thread reference is not kept, so each call adds a heartbeat alongside any already running.
   */
  public static void startHeartbeat()
  {
    Thread thread = new Thread(new HeartbeatTask());
    thread.start();
  }
}
