/*
 * Connects a page shown in an embedded browser with the desktop application. Methods marked
 * JsAccessible can be called from page script to list drives, the home folder, a given folder or
 * recent files as JSON text, to read version and install values and to fetch URL text, while
 * invoke passes a script string to a new thread. invoke1 reads a command's "method" value and then
 * creates or downloads and opens a document, resizes or completes a sign-in dialog, opens links,
 * or opens a cloud file. Arguments arrive as loose JSON-like text read by getValue and getName0,
 * not by a JSON parser. The context, token, page type and re-create flag are static, so every
 * instance shares them.
 */
package emo.system.browser;

import com.teamdev.jxbrowser.js.JsAccessible;

import game.commonkit.WebOfficeHelper;
import game.commonkit.DocumentFileKit;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.net.SimpleFileinfo;
import emo.net.StatisticsClient;
import emo.system.AppPaths;
import emo.system.ImageLoader;
import emo.system.AppContext2;
import emo.system.AppConfig;

import app.dalsavia.AppState;
import app.filedialog.ShellFileIcons;
import app.cloud.account.CloudAccount;
import app.cloud.account.SocketClientThread;
import app.cloud.account.LoginDialog;
import app.cloud.account.ShareAccountManager;
import app.cloud.account.AccountInfo;
import app.filebrowser.HomeTabPanel;
import app.hyperlink.dialog.ExternalLinks;
import app.settings.DocumentPropertyUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;

public class YozoScriptObject implements JSScriptObject {
	
	/**
	 * Page names that can arrive in the "pageType" value; getPageType maps each one to the int
	 * constant of the same name with a leading underscore.
	 */
	public static String YLOGIN = "signin-account";
	public static String YWX = "signin-wechat";
	public static String YPHONE = "signin-phone";
	
	public static String MLOGIN = "oldYomerSignin";
	public static String MQQ = "qq";
	public static String MWB = "weibo";
	public static String MWX = "wechat";
	
	public static String SIGNUP = "signup";
	public static String FGTPSWD = "forgetPwd";
	public static String FGTPSWD2 = "forgetPwd-2";
	public static String PRIVACY = "privacy";
	
	public static String ONLINESERVICE = "onlineService";
	
	/**
	 * Index for each page name; invoke1 gives 4 and 5 their own dialog sizes and any other value
	 * from 0 to 11 the default size.
	 */
	public static int _YLOGIN = 0;
	public static int _YWX = 1;
	public static int _YPHONE = 2;
	public static int _MLOGIN = 3;
	public static int _MQQ = 4;
	public static int _MWB = 5;
	public static int _MWX = 6;
	public static int _SIGNUP = 7;
	public static int _FGTPSWD = 8;
	public static int _FGTPSWD2 = 9;
	public static int _PRIVACY = 10;
	public static int _ONLINESERVICE = 11;
	
	public static String getName(String source, String key) {
        return StringEscapeUtils.unescapeHtml(StringEscapeUtils.unescapeJava(getName0(source, key)));
    }
    
    /**
     * Cuts a value out of text shaped like "key":"value",... by counting characters, with no
     * parsing; null source, null key or an absent key gives null.
     */
    public static String getName0(String source, String key) {
        if(source == null || key == null) {
            return null;
        }
        int index = source.indexOf(key);
        if(index == -1) {
            return null;
        }        
        // Starts three characters past the end of the key, which skips the closing quote, colon
        // and opening quote in "name":"abc".
        String tmp = source.substring(index + 2 + key.length() + 1);
        int i = tmp.indexOf(":");
        if(i == -1) {
            return tmp.substring(0, tmp.length() - 1);
        } 
        // When the next colon belongs to the following key, the value ends one character before
        // the last comma ahead of that colon, which drops the closing quote: abc","id":1} gives
        // abc.
        String head = tmp.substring(0, i + 1);
        int ii = head.lastIndexOf(",");
        if(ii != -1) {
            return head.substring(0, ii - 1);
        }
        int spp = tmp.indexOf(":", tmp.indexOf(":") + 1);
        if(spp != -1) {
            String part = tmp.substring(0, spp - 1);
            int comma = part.lastIndexOf(",");
            if(comma != -1) {
                return part.substring(0, comma - 1);                
            }
            return tmp;
        } 
        // With no later colon the value runs to the end of the text, less its final character.
        return tmp.substring(0, tmp.length() - 1);
    }
    
    /**
     * Finds the first place the key appears, optionally quoted, followed by a colon, and takes the
     * text up to the next comma or closing brace; for {"method":"new","type":"2"} and key method
     * the group is "new". A value that itself holds a comma or brace is cut short there.
     */
    public static String getValue(String source,String key) {
    	Pattern pattern = Pattern.compile("[\"']?"+key+"[\"']?\\s*?:\\s*(.*?)\\s*?[,}]");
	    Matcher matcher = pattern.matcher(source);
	    if(matcher.find())
    	{
	    	// Strips one leading and one trailing quote, and turns the literal text null into a
	    	// Java null.
	    	String v = matcher.group(1).replaceAll("^[\"']|[[\"']]$", "");
	    	if(v.equals("null"))
	    		return null;
	    	return v;
    	}
	    return null;
    }
	
	/**
	 * Changed only by a login command that carries a pageType value; oldPageType keeps the value
	 * it replaced.
	 */
	public static int pageType = -1;//登录页面类型
	public static int oldPageType = -1;
	/**
	 * Set true after a "new" or "download" command has opened a file.
	 */
	public static boolean
	needReCreate = false;
	
	/**
	 * Static, so each constructor call replaces the context used by every instance.
	 */
	private static AppContext2 mainControl;
	
	public YozoScriptObject(YozoBrowser browser, AppContext2 mainControl)
	{
		this.mainControl = mainControl;
		this.browser = browser;
	}
	
	private YozoBrowser browser;

	@Override
	@JsAccessible
	public void invoke(String script) {
        // Returns at once and handles the script in a YozoScriptInvokeTask on a new thread, so
        // page script does not wait, and separate calls can run at the same time.
        new Thread(new YozoScriptInvokeTask(this, script)).start();

	}
	  
	/**
	 * Sent with the user-info request and the socket message during login.
	 */
	public static String
	token;
	       
	@JsAccessible
    public String getFilesList(String jsonstr) {
		
		 // Adds a closing brace when one is missing, so getValue can still find a value that ends
		 // the text.
		 if(jsonstr != null && !jsonstr.endsWith("}"))
		 	jsonstr += "}";
		  //查看我的电脑时，为一级目录
	     String bpath = null;
	     if(jsonstr!=null && getValue(jsonstr, "method").equals("mycompute")){

	           // Each drive entry is an Object array whose first cell is the File; roots with an
	           // empty name fill the front of the array so they are listed first.
	           Vector v=app.filedialog.ShellFileIcons.listDrives();
			   int listSize = v != null? v.size() : 0;
			   File files[]=new File[listSize];
			   // 名称为空的根目录排在前面
			   int rootCount = 0;
			   for (int i = 0; i < listSize; i++) {
					Object[] cells = (Object[]) v.get(i);
					if (((File) cells[0]).getName().equals("")) {
						rootCount++;
						files[rootCount - 1]=(File)cells[0];
					}
			   }

			   for (int i = 0; i < listSize; i++) {
					Object[] cells = (Object[]) v.get(i);
					if (!((File) cells[0]).getName().equals("")) {
						files[i+rootCount]=(File)cells[0];
					
					}
			   }
	           String  result=getLocalFile(files,bpath);
		 	   return result;
	       }else if(jsonstr!=null && getValue(jsonstr, "method").equals("mydesk"))
	       {
	           // Lists the file-system view's home directory and uses its path as the shared
	           // localpath.
	           File files=FileSystemView.getFileSystemView().getHomeDirectory();
	           String  result=getLocalFile(files.listFiles(),files.getPath());
		 	   return result;
	       }else if(jsonstr!=null && getValue(jsonstr, "method").equals("recent")){
	       
	    	   String result = getRecentFiles();
	    	   return result;
	       }else if(jsonstr!=null && getValue(jsonstr, "path")!=null){
	    	     //根据路径返回文件列表		
    		bpath = getValue(jsonstr, "path")+ "\\" + getValue(jsonstr, "filename");
    		bpath = bpath.replaceAll("/", "\\\\");
    		File f1 =new File(bpath);
    		File files[] = f1.listFiles();
    		String result = getLocalFile(files,bpath);
    		return result;
	    	   
	       }else{
	    	   
	    	   return "";
	       }
    }
	 
	 /**
	  * Builds {"recentfiles":[...]} from the recent-file list, giving each file its name, parent
	  * folder, size and a time; returns an empty string when there is no list.
	  */
	 public String getRecentFiles() {
			JSONArray jsons = new JSONArray();
			JSONObject main = new JSONObject();
			String[] d = mainControl.getRecentFileList().getRecentFiles();
			long datetime = 0;
			if(d != null) {
				String recentdir = null;
				File f = null;
				int length = d.length;
				for (int i = 0; i < length; i++) {
					f = new File(d[i]);
					if(f != null)
					{
						String fname = f.getName();
						String lpath = f.getPath();
						int index;
						String str_tmp = lpath;
						// ftp paths split on a forward slash; paths starting with user_ get
						// backslashes first so the platform separator search can find the parent.
						if (str_tmp.toLowerCase().startsWith("ftp://"))
				            index = lpath.lastIndexOf("/");
				        else {
				        	if(str_tmp.toLowerCase().startsWith("user_")){
								str_tmp = str_tmp.replaceAll("/", "\\\\");
							}
				            index = str_tmp.lastIndexOf(java.io.File.separator);
				        }					
						
						// Cuts the path to its parent only when a separator is found after the
						// first character; otherwise the full path is kept.
						if (index > 0) {
				            lpath = lpath.substring(0, index);
				        }
						boolean needCon = false;
						// Base name after the last slash or backslash, used to find a matching
						// entry in the Recent folder.
						String new_tmp = d[i];
						int ub = new_tmp.lastIndexOf('\\');
						int sl = new_tmp.lastIndexOf('/');
						if (ub < sl) {
							ub = sl;
						}
						if (ub >= 0) {
							new_tmp = new_tmp.substring(ub + 1);
						}
						String tmp = null;
						// Looks in the Recent folder under AppPaths.getPath(4); an entry matches
						// when its name, less a trailing .lnk suffix, equals the base name, and
						// its own modified time is then used.
						recentdir = AppPaths.getPath(4).concat(File.separator).concat("Recent");
						File f1 = new File(recentdir);
						File files[] = null;
						files = f1.listFiles();
						if (files!=null) {
							int len = files.length;
							for (int n = 0; n < len; n++) {
								File f2 = files[n];
								String orig_tmp = f2.getName();
								int ub1 = orig_tmp.lastIndexOf('\\');
								int sl1 = orig_tmp.lastIndexOf('/');
								if (ub1 < sl1) {
									ub1 = sl1;
								}
								String name = null;
								if(orig_tmp == null)
									continue;
								if(orig_tmp.endsWith(".lnk")){
									int i2 = -1;
									i2 = orig_tmp.lastIndexOf(".");
									if(i2 >= 0){
										name = orig_tmp.substring(0, i2);
									}else {
										name = orig_tmp;
									}
								}else {
									name = orig_tmp;
								}
								if (ub1 >= 0) {
									name = name.substring(ub1 + 1);
								}
								if(name.equals(new_tmp)){
									datetime = files[n].lastModified();
									needCon = true;
									break;
								}
							}
						}
						// With no matching Recent entry, the recent file's own modified time is
						// used.
						if(!needCon)
							datetime = f.lastModified();
						
						
						lpath = lpath.replaceAll("\\\\", "/");
						// Folder separators become forward slashes in the output, and the time is
						// the raw millisecond count, not a formatted date.
						jsons.add("{\"filename\": \"" + fname + "\","+
								  "\"localpath\":\"" + lpath + "\"," +
								  "\"size\":\""+ f.length() + "\"," +
								  "\"time\":\"" + datetime + "\"" +
								  "}");
					}
				}
				main.put("recentfiles", jsons);
				return main.toString();
			}
			return "";
		}
	 /**
	  * Turns an array of files into {"localFiles":[...]}, with folders first as type 2 and then
	  * shown documents as type 1; a null array gives an empty string.
	  */
	 public String getLocalFile(File files[],String bpath) {
		  JSONArray jsons = new JSONArray();
		  JSONObject main = new JSONObject();	  
		  SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		  String path = null;
		  ArrayList dir = new ArrayList();
		  ArrayList file = new ArrayList();		  
		  long datetime = 0;
		  int length = files != null? files.length : 0;
		  if(files == null)
			  return "";
		  for(int i = 0;i < length;i++){
			  // Folders are kept only when their path text holds a separator, and files only when
			  // isShow accepts their extension.
			  if(files[i].isDirectory() && (files[i].toString().indexOf( "/") != -1 
					  ||files[i].toString().indexOf("\\") != -1))
				  dir.add(files[i]);
			  if(files[i].isFile()&&isShow(files[i]))
				  file.add(files[i]);  
		  }
	      int index = 0;
	      String Ftype = null;
	      for(int i = 0; i < dir.size(); i++)
	      {		
				File fs = (File) dir.get(i);
				String  name = fs.getName();//文件名名称
				int nameIndex = fs.toString().indexOf(name);
				// A root with an empty name is labelled 本地磁盘 plus the first character of its path,
				// so C:\ becomes 本地磁盘C.
				if(name.equals(""))
				{
					name = "本地磁盘"+((File) dir.get(i)).toString().substring(0, 1);
				}
				else if(nameIndex != -1 && nameIndex > 1 && bpath == null)
					bpath = fs.toString().substring(0, nameIndex - 1);
				if (bpath != null) {
					// 文件路径
					bpath = bpath.replaceAll("\\\\", "/");
				}
				datetime = ((File) dir.get(i)).lastModified();// 修改时间
				String date = format.format(new Date(datetime));
				
				//文件类型
				if (fs.getName() == null || fs.getName().equals("")) {
					// Roots get the system type description; named folders get their shell type
					// name.
					Ftype = FileSystemView.getFileSystemView().getSystemTypeDescription(fs);
				} else {
					Ftype = ShellFileIcons.getTypeName(fs, fs.getName(),true, null);
				}
				String type = "2";
				
				// Folder entries leave size empty and carry a formatted modified date.
				jsons.add("{\"filename\": \"" + name + "\"," + "\"localpath\":\""
						+ bpath + "\"," + "\"size\":\"" + "\","
						+ "\"fileType\":\"" + Ftype + "\","
						+ "\"time\":\"" + date + "\","
						+ "\"type\":\"" + type + "\""
						+ "}");

	     }
	      for(int i = 0 ; i < file.size() ; i++){
	    	  
	    	  File f = (File) file.get(i);
	    	  if(bpath!=null)
				{
					bpath = bpath.replaceAll("\\\\", "/");
				}
				String fname = ((File) file.get(i)).getName();
				datetime = ((File) file.get(i)).lastModified();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Ftype = ShellFileIcons.getTypeName(f,f.getName(), false, null);
				String sdt = sdf.format(new Date(datetime));
			
				String type = "1";				
			
				// File entries carry the byte length and the shell type name.
				jsons.add("{\"filename\": \""+ fname + "\"," +
						  "\"localpath\":\""+ bpath + "\"," +
						  "\"size\":\""+ ((File) file.get(i)).length() + "\"," +
						  "\"fileType\":\"" + Ftype + "\","	 +
						   "\"time\":\"" + sdt + "\"," +
						   "\"type\":\"" + type + "\"" +							 
					      "}");
	      }
	      if (jsons != null) {				
				main.put("localFiles", jsons);
				return main.toString();
			}
		  return "";
	 }	
		//查看文件属性
		@JsAccessible
	    public String getProperties(String jsonstr)
	    {
			// Reads the "path" value and works out type, size, parent folder and creation and
			// modified dates for an existing file or folder.
			if(jsonstr != null && !jsonstr.endsWith("}"))
			 	jsonstr += "}";
			
	    	
	       String filename = getValue(jsonstr, "path");
	       JSONArray jsons = new JSONArray();
	   	   JSONObject main = new JSONObject();
	   	   File this_file = new File(filename);
	   	  
	   	if(this_file != null && this_file.exists()){
	   		String fPath = null;
		   	String Ftype = null,
		   			size=null,
		   			tpath = null,
		   			sdt = null, cdt = null, mdt = null;
		   	if(this_file.isFile()){
		   		Ftype = ShellFileIcons.getTypeName(this_file, this_file.getName(),false, null);
		   		// Only plain files get a formatted size; folders are given a type.
		   		size = DocumentPropertyUtils.formatFileSize(this_file);
		   	}else if(this_file.isDirectory()){
		   		if (this_file.getName() != null && !this_file.getName().equals("")) {
					Ftype = ShellFileIcons.getTypeName(this_file, this_file.getName(),true, null);
		   		} else {
		   			Ftype = FileSystemView.getFileSystemView().getSystemTypeDescription(this_file);
		   			double r = 1024 * 1024 * 1024;
		   			DecimalFormat df = new DecimalFormat("0");
		   			String sf = df.format(this_file.getFreeSpace() / r) + " G";
		   			String st = df.format(this_file.getTotalSpace() / r) + " G";
				}
		   		
		   		
		   	}
		   	if(this_file.getParent() != null)
		   		tpath=this_file.getParent().replaceAll("\\\\", "/");
		   	// When UIConstants.OS is 0 the creation date comes from the first slot filled by
		   	// getFileTimeInfo, and otherwise from getFileCreateTime as text.
		   	int ret = UIConstants.OS;
		   	if(ret == 0)
		   	{
		   		long[] times = new long[3];
		   		if(ENativeMethods.getFileTimeInfo(filename, times))
		   			cdt = DateFormat.getDateInstance().format(new Date(times[0]));
		   	}
		   	else{
		   		cdt = ENativeMethods.getFileCreateTime(filename);
		   	}
		
		   	DateFormat dateFormat = DateFormat.getDateInstance();
		   	// A modified time of 0 gives an empty date.
		   	mdt = this_file.lastModified() == 0 ? "" : dateFormat.format(new Date(this_file.lastModified()));
	   			
	   		String fileProperties = "{\"fileType\":\"" + Ftype + 
	   				"\"size\":\"" + size + "\"," + 
					  "\"localpath\":\"" + tpath + "\"," +
					  "\"CreateTime\":\"" + cdt + "\"" +
					  "\"ModifiedTime\":\"" + mdt + "\"" +
				      "}";
	   				
	   		jsons.add(fileProperties);
	   		main.put("fileProperties", fileProperties);
	   	}
	     return "";
	    	
	    }
		
		
	/**
	 * Dispatches a command on its "method" value; the "type" and "url" values serve the new,
	 * download and open-link commands.
	 */
	public void invoke1(String jsonstr)
	{
		if(jsonstr != null && !jsonstr.endsWith("}"))
		 	jsonstr += "}";
		
		String m = getValue(jsonstr, "method");
		String method = getValue(jsonstr, "method");//命令
		String type = getValue(jsonstr, "type");
		String url = getValue(jsonstr, "url");
		
		if("new".equals(method)) {
			int at = -1;
			try {
				// A missing or non-numeric type leaves the document type at -1.
				at = Integer.valueOf(type);
			} catch (NumberFormatException e) {
			}
			
			// Raises the opening-from-browser flag only for the length of the open call.
			AppState.openingFromBrowser = true;
			methodsNew(url, at);
			AppState.openingFromBrowser = false;
			
			needReCreate = true;
		}
		else if("download".equals(method)){
			
			String[] cookieArray = BrowserCookie.getCookies();
			int at = -1;
			try {
				at = Integer.valueOf(type);
			} catch (NumberFormatException e) {
			}
			
			// A background download is started only when exactly three cookies are present.
			if(cookieArray != null && cookieArray.length == 3)
				new Thread(new UserDownloadTask(this, cookieArray, jsonstr)).start();
			
			final String jsons = jsonstr;
			final int at1 = at;
			
			AppState.openingFromBrowser = true;
			// Opens the file under the temp directory named by the base name of the "filename"
			// value, so directory parts in that value are dropped.
			BrowserUtil.openFile(mainControl, DocumentFileKit.getTempDir() + baseFileName(getValue(jsons, "filename")), at1);
			AppState.openingFromBrowser = false;
			
			needReCreate = true;
		}
		else if("login".equals(method))
		{
			// A command with a pageType value only records the page and resizes the sign-in
			// dialog, then returns without signing in.
			if(getValue(jsonstr, "pageType") != null)
			{
				oldPageType = pageType;
				pageType = getPageType(getValue(jsonstr, "pageType"));
				
				 if (browser.getDialog() != null
							&& browser.getDialog() instanceof LoginDialog) {
						LoginDialog dlg = ((LoginDialog) browser.getDialog());
				// Index 5 and index 4 get their own sizes; any other index from 0 to 11 gets the
				// default size, and -1 keeps the current size but still lays the dialog out.
				if(pageType == _MWB)
				{
					if (browser.getDialog() != null
							&& browser.getDialog() instanceof LoginDialog) {
						dlg.setSize(LoginDialog.WEIBO_WIDTH, LoginDialog.WEIBO_HEIGHT);
						dlg.repaint();
					}
				}
				else if(pageType == _MQQ)
				{
					if (browser.getDialog() != null
							&& browser.getDialog() instanceof LoginDialog) {
						dlg.setSize(LoginDialog.QQ_WIDTH, LoginDialog.QQ_HEIGHT);
						dlg.repaint();
					}
				}
				else if(pageType >= 0 && pageType < 12)
				{
					if (browser.getDialog() != null
							&& browser.getDialog() instanceof LoginDialog) {
						dlg.setSize(LoginDialog.DEFAULT_WIDTH, LoginDialog.DEFAULT_HEIGHT);
						dlg.repaint();
					}
				}
				
				dlg.doLayout();
				 }
				return;
			}
			
			// Only the exact text true turns auto-login on.
			if("true".equals(getValue(jsonstr, "autoLogin")))
				BrowserCookie.autoLogin = true;
			else
				BrowserCookie.autoLogin = false;
			
			// Cookies come from the CEF cookie store when isLoongnix is true, and from the
			// embedded browser otherwise.
			if(YozoBrowserFactory.isLoongnix())
				BrowserCookie.setCefCookies(JcefBrowser.getCookie());
			else
				BrowserCookie.setCookies(browser.getBrowserCookie());
			
			// The second argument is true when a document is open or openMode is above zero.
			String response = CloudAccount.getUserInfoRemote(token, mainControl.currentDocument != null || mainControl.openMode > 0);
			
			if(response != null && response.indexOf(CloudAccount.operationSuccessText) != -1)
			{
				mainControl.doCommand(3877, mainControl.getMainFrame().getActiveView(), null);	
				
				// With a running socket server and no independent mode, the cookies and a
				// user-info request are sent over the socket; otherwise the reply is parsed and
				// applied here.
				if(!mainControl.independentMode && SocketClientThread.serverStarted)
				{
					String[] cookieArray = BrowserCookie.getCookies();
					
					if(cookieArray != null && cookieArray.length == 3)
					{
						final String cookie0 = cookieArray[0];
						final String cookie1 = cookieArray[1];
						final String cookie2 = cookieArray[2];
						// Messages use !_! between fields, with a leading number naming the kind
						// of message.
						SocketClientThread.instance.sendMessage("9!_!" + cookie0 + ";" +
								cookie1 + ";" + cookie2);
					}
					
					// 向服务部件发请求
					SocketClientThread.instance.sendMessage("1!_!"
							+ CloudAccount.serviceUrl + "/staticA/userservice.do?jsonParams=!_!"
							+ "{method:\"getUserInfo\",params:{account:\"" + "account" + "\"},"
							+ "token:\"" + token + "\"}" + "!_!" + token + "!_!" + BrowserCookie.autoLogin);
				}
				else
				{
					AccountInfo cloudAccountInfo = CloudAccount.parseUserInfo(response);
					if (cloudAccountInfo == null )
					{
						// An unreadable reply returns here, before the dialog is closed and the
						// client main page is loaded.
						return;
					}
					
						ShareAccountManager.getInstance().applyUserState(mainControl, cloudAccountInfo, false);
					
				}
				
				if (browser != null && browser.getDialog() != null 
						&& browser.getDialog() instanceof LoginDialog)
					((LoginDialog)browser.getDialog()).close();
			}
			
			// The dialog is closed whether or not the reply reported success.
			if (browser != null && browser.getDialog() != null 
					&& browser.getDialog() instanceof LoginDialog)
				((LoginDialog)browser.getDialog()).close();
			
			HomeTabPanel.loadClientMain();
		}
		else if("openHTML".equals(method)){
			
			// Where the embedded browser is supported the URL opens in a home tab; otherwise it
			// goes to an external link.
			if(YozoBrowserFactory.isSupportYozoBrowser()) {
				HomeTabPanel.skillUrl = url;
			
				ImageIcon icon = ImageLoader.getIcon(8313);
				mainControl.tabManager.addOrUpdate("柚墨技巧", new HomeTabPanel(mainControl, 4), "柚墨技巧", icon);
			}
			else
				ExternalLinks.openLink(mainControl, url);
		}
		else if("callSystemBrowser".equals(method)){
			
			// The URL is taken as relative to the cloud service address.
			ExternalLinks.openLink(mainControl, CloudAccount.serviceUrl + url);
		}
		else if("open".equals(method)){
			
			String fileId = getValue(jsonstr, "fileId");
			String name = getValue(jsonstr, "name");
			String folderId = getValue(jsonstr, "folderId");
			
			// Both a file id and a name are needed; otherwise nothing happens.
			if(fileId == null || name == null)
				return;
			
			SimpleFileinfo fileInfo = new SimpleFileinfo();
			fileInfo.setFileId(fileId);
			fileInfo.setFileName(name);
			fileInfo.setRealPath("");
			fileInfo.setCanDownload(true);
			
			Properties properties = CloudAccount.getUserProperties();
			// The folder id is stored only when it is non-empty, and the net-disk flag is set
			// whenever the user properties exist.
			if(properties != null) {
				if(folderId != null && folderId.length() > 0)
					properties.setProperty("webNetPathID", folderId);
				properties.setProperty("netDiskFlag", "1");
			}
			
			CloudAccount.downloadFile(mainControl, fileInfo);
			
			// After the download the active view opens the cloud folder, when a folder id, frame
			// and view all exist.
			if(folderId != null && folderId.length() > 0
					&& mainControl.getMainFrame() != null 
					&& mainControl.getMainFrame().getActiveView() != null)
				mainControl.getMainFrame().getActiveView().openCloudFolder(folderId);
		}
	}
	
	
	/**
	 * 获取版本
	 */
	@JsAccessible
	public String getVersionCode(){
		// Returns an empty string, not null, when the value for key 7 is absent.
		String poiVersion = AppConfig.get(7);
		if(poiVersion == null)
			poiVersion = "";
		
		return poiVersion;
	}
	
	/**
	 * 获取下载平台
	 */
	@JsAccessible
	public String getDownloadPlatform(){
		// Returns an empty string when the install property is absent.
		String dp = StatisticsClient.readInstallProperty("DownloadPlatform");
		if(dp == null)
			dp = "";
		return dp;
	}

	/**
	 * A failed download passes an empty path to openFile.
	 */
	public void methodsNew(String jsonstr, int type){
		String filePath = downloadFile(jsonstr);
		BrowserUtil.openFile(mainControl, filePath, type);
	}
	
	public static String downloadFile(String url){
		if(url == null || url.length() == 0)
			return "";
		
		String fileName = baseFileName(url.substring(url.lastIndexOf("/") + 1, url.length()));
		final String fileFullName = DocumentFileKit.getTempDir() + fileName;
		
		try {
			DocumentFileKit.copyUrlToFile(url, fileFullName);
		} catch (Exception e) {
			return "";
		}
		
		return fileFullName;
	}
	
	/**
	 * Keeps the text after the last slash or backslash; . and .. become empty and null stays null,
	 * so a name cannot step out of the temp directory.
	 */
	private static String baseFileName(String name) {
		if (name == null)
			return null;
		int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String base = name.substring(sep + 1);
		if (base.equals(".") || base.equals(".."))
			return "";
		return base;
	}
	
	/**
	 * Returns the same result as isSupportYozoBrowser.
	 */
	public static boolean isOsVersionAboveXP(){
		return YozoBrowserFactory.isSupportYozoBrowser();
	}
	
	/**
	 * Exact, case-sensitive match against the page names; null or unknown text gives -1.
	 */
	public int getPageType(String pageType){
		if(YLOGIN.equals(pageType)) {
			return _YLOGIN;
		}
		else if(YWX.equals(pageType)) {
			return _YWX;
		}
		else if(YPHONE.equals(pageType)) {
			return _YPHONE;
		}
		else if(MLOGIN.equals(pageType)) {
			 return _MLOGIN;
		}
		else if(MQQ.equals(pageType)) {
			return _MQQ;
		}
		else if(MWB.equals(pageType)) {
			return _MWB;
		}
		else if(MWX.equals(pageType)) {
			return _MWX;
		}
		else if(SIGNUP.equals(pageType)) {
			return _SIGNUP;
		}
		else if(FGTPSWD.equals(pageType)) {
			return _FGTPSWD;
		}
		else if(FGTPSWD2.equals(pageType)) {
			return _FGTPSWD2;
		}
		else if(PRIVACY.equals(pageType)) {
			return _PRIVACY;
		}
		else if(ONLINESERVICE.equals(pageType)) {
			return _ONLINESERVICE;
		}
		return -1;
	}
	
	public String getData(String data)
	{
		return null;
	}
	
	
	/**
	 * Accepts names ending with a dot and one of these extensions; the match is case-sensitive, so
	 * REPORT.DOC is not shown.
	 */
	public boolean isShow(File f) {
        String[] show = {"eio", "eit", "eid", "eis", "eip", "eiw", 
        		"doc", "docx", "dot", "dotx", 
        		"xls", "xlsx", "xlt", "xltx", 
        		"ppt", "pptx", "pps", "ppsx", "pot", "potx", 
        		"uof", "uot", "uos", "uop", 
        		"txt", "csv", "rtf", "xml","html","htm","db","dbf", "pdf","ofd", "prn"};
        for (String filter : show) {
            if (f.getName().endsWith("."+filter))
                return true;
        }
        return false;
    }
	
	@JsAccessible
	public String request(String jsonstr)
	{
		 if(jsonstr == null)
			 return null;

		 int i = jsonstr.indexOf("_");
		 // Without an underscore, or with any other method name, the result is null.
		 if(i == -1)
			 return null;
		 
		 String methodName = jsonstr.substring(0, i);
		 String data = jsonstr.substring(i + 1);
		 if(methodName != null && "type".equals(methodName)){
				return WebOfficeHelper.fetchUrlText(data);
			}
		 return null;
	}
	
}
