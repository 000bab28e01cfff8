/*
 * Adapts a network file store to the cloud account: it turns comma-joined server paths into
 * display paths, lists folders and finds one file by name within a folder. Folder listings come
 * through WebOfficeHelper using the properties passed to the second constructor. CloudAccount
 * supplies the user root path and the user properties. listFiles also stores the listed folder's
 * id in those properties as "folderId". After a cloud download, two actions are enabled or
 * disabled.
 */
package app.cloud.account;

import emo.net.NetStoreClient;
import emo.net.SimpleFileinfo;
import emo.system.AppContext2;
import emo.system.browser.YozoScriptObject;
import game.commonkit.WebOfficeHelper;

import java.util.List;

public class CloudFileSource extends NetStoreClient

{
	private String rootPath;
	private java.util.Properties properties2;
	public CloudFileSource(String username,String auth)
	{
		super(username,auth);
	}
	
	/**
	 * Only this constructor sets properties2 and rootPath; objects built with the other one get
	 * null from listFiles and findChildFile.
	 */
	public CloudFileSource(java.util.Properties paramProperties,String userRootPath){
		super(paramProperties,userRootPath);
		properties2=paramProperties;
		rootPath=userRootPath;
	}
	//取最后一个逗号之后的部分，并去掉其前缀
	@Override
	public String extractPath(String paramString)
	{
		String str = "";
		if (!paramString.endsWith(","))
		{
			str = paramString.substring(paramString.lastIndexOf(44) + 1);
			
			int i=str.indexOf("DOC_PUBLIC");
			int i2=str.indexOf("DOC_DEPARTMENT");
			
			// A DOC_PUBLIC path drops as many characters as rootPath has, while a DOC_DEPARTMENT
			// path keeps what follows that 14-character marker.
			if (i!=-1)
			{
				str = str.substring(rootPath.length());
			}
			else if (i2!=-1){
				str = str.substring(i2+14);
			}else{
				str = str.substring(str.indexOf("Document")+8);
			}
		}
		return str;
	}

	@Override
	public List listRoot()
	{
		String str = CloudAccount.getUserRootPath();
		return listFiles(str);
	}
	
	@Override
	public List listFiles(String str){
		// For example, "云文档\a\b" becomes "/a/b"; the parent "/a" is then listed and the fileId of
		// entry "b" is saved as "folderId".
		if(str.startsWith("云文档")){
			str = str.substring("云文档".length());
		}
		if(str.length() >0){
			str = str.replaceAll("\\\\","/");
		}
		if (str == null || "".equals(str))
			str = CloudAccount.getUserRootPath();
		if (properties2 == null)
			return null;
		if (str != null && str.length() > 1 && 
				str.lastIndexOf('/') != -1) {
			String str2 = str.substring(0, str.lastIndexOf('/'));
			String str3 = str.substring(str.lastIndexOf('/') + 1);
			
			// A top-level path such as "/a" gives an empty parent, so the root "/" is listed
			// instead.
			if (str2.length() < 1)
				str2 = "/";
			List localList = WebOfficeHelper.getFileListWithFlag(properties2,str2, true);
			int i = localList == null ? 0 : localList.size();
			for (int j = 0; j < i; j++) {
				if (str3.equals(((SimpleFileinfo)localList.get(j)).fileName)) {
					CloudAccount.getUserProperties().setProperty("folderId", 
							((SimpleFileinfo)localList.get(j)).fileId);
					break;
				}
			}
		}
		return WebOfficeHelper.getFileList(properties2, str);
	}
	
	@Override
	public SimpleFileinfo getFileInfo(String path, String name){
		
		return fetchFileInfo(path,name,false);
	}
	
	
	@Override
	public SimpleFileinfo fetchFileInfo(String path, String name,boolean flag)
	{
		if (path == null || path.length() == 0) {
			path = CloudAccount.getUserRootPath();
		}
		// Entries that are null are skipped, and the first entry whose name matches is returned;
		// null is returned when nothing matches or the listing fails.
		List list = CloudAccount.listChildren(CloudAccount.getUserProperties(),path,flag);
		if (list == null){
			return null;
		}
		int n = list.size();
		
		for (int i = 0; i < n; i++) {
			SimpleFileinfo simpleFileinfo = (SimpleFileinfo)list.get(i);
			if (simpleFileinfo == null){
				continue;
			}
			if (simpleFileinfo.getFileName().equals(name)){
				return simpleFileinfo;
			}
		}
		
		return null;
	}
	
	
	//在父路径的文件列表中查找指定名字的文件
	public SimpleFileinfo findChildFile(String path, String name,boolean flag1,boolean flag2)
	{
		if (path == null || path.length() == 0) {
			path = CloudAccount.getUserRootPath();
		}
		// The name is appended directly, so path must end with '/'; "/docs/" and "x" give
		// "/docs/x", and "/docs" is then searched.
		path = path + name;
		if (properties2 == null)
			return null;
		if (path == null || path.length() <= 1 || path.lastIndexOf('/') == -1)
			return null;
		String str2 = path.substring(0, path.lastIndexOf('/'));
		if (str2.length() < 1)
			str2 = "/";
		List localList = WebOfficeHelper.fetchFileList(properties2,str2, true,flag2);
		int i = localList == null ? 0 : localList.size();
		for (int j = 0; j < i; j++) {
			if (name.equals(((SimpleFileinfo)localList.get(j)).fileName)) {
				return (SimpleFileinfo)localList.get(j);
			}
		}
		return null;
	}
	
	public void updateMenuState(AppContext2 paramAppContext2, SimpleFileinfo paramSimpleFileinfo)
	{
		if (CloudAccount.downloadFile(paramAppContext2,paramSimpleFileinfo))
		{
			// Both actions are enabled only when a document is open, the OS check passes and a
			// save context exists; nothing changes if the download fails.
			boolean bool = (paramAppContext2.getDocumentManager().getCurrent() != null) && YozoScriptObject.isOsVersionAboveXP() && paramAppContext2.getSaveContext() != null;
			paramAppContext2.getActionManager().setEnabled3(833, bool);
			paramAppContext2.getActionManager().setEnabled3(834, bool);
		}
	}
}
