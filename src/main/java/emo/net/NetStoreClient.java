package emo.net;

import game.commonkit.WebOfficeHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Client of the user's network storage. The account properties name the storage service
 * ("serviceURL"), the user, the token and the user's folder; the client lists the folders of that
 * service, makes folders in it and looks up one entry of a folder. Where the properties name no
 * service, the storage holds nothing: every folder lists empty and no entry is found.
 */
public class NetStoreClient {

	/** The account properties: service address, user name, token and net path */
	protected final Properties properties;

	/** The path of the user's root folder in the storage */
	protected final String rootPath;

	/**
	 * A client for the given work space of the user, signed in with the given token (none where
	 * null). The service is the one the "netstore.serviceURL" system property names.
	 */
	public NetStoreClient(String workSpace, String token) {
		properties = new Properties();
		String service = System.getProperty("netstore.serviceURL");
		if (service != null && service.length() > 0) {
			properties.setProperty(WebOfficeHelper.PARAM_SERVICE_URL, service.endsWith("/") ? service : service + "/");
		}
		if (workSpace != null) {
			properties.setProperty(WebOfficeHelper.PARAM_NET_PATH, workSpace);
		}
		if (token != null) {
			properties.setProperty(WebOfficeHelper.PARAM_TOKEN, token);
		}
		rootPath = workSpace == null || workSpace.length() == 0 ? "/" : workSpace;
	}

	/** A client for the account the properties describe, rooted at the given folder. */
	public NetStoreClient(Properties properties, String rootPath) {
		this.properties = properties;
		this.rootPath = rootPath == null || rootPath.length() == 0 ? "/" : rootPath;
	}

	/** Whether the account names a storage service to talk to. */
	protected boolean hasService() {
		if (properties == null) {
			return false;
		}
		String service = properties.getProperty(WebOfficeHelper.PARAM_SERVICE_URL);
		return service != null && service.length() > 0;
	}

	/** The token the account signs its requests with; null when not signed in. */
	public String getToken() {
		return properties == null ? null : properties.getProperty(WebOfficeHelper.PARAM_TOKEN);
	}

	/** The last path of a comma-separated path list: the text after its last comma. */
	public String extractPath(String paths) {
		return paths.substring(paths.lastIndexOf(',') + 1);
	}

	/** The entries (SimpleFileinfo) of the user's root folder. */
	public List listRoot() {
		return listFiles(rootPath);
	}

	/**
	 * The entries (SimpleFileinfo) of the folder at the given path: empty where no service is
	 * configured, null where the service could not be asked.
	 */
	public List listFiles(String path) {
		if (!hasService()) {
			return new ArrayList();
		}
		return WebOfficeHelper.getFileList(properties, path == null || path.length() == 0 ? rootPath : path);
	}

	/** Asks the service to make a folder of the given name in the folder at the given path. */
	public void createFolder(String parentPath, String name) {
		if (hasService()) {
			WebOfficeHelper.createNetFolder(properties, parentPath, name);
		}
	}

	/** The entry of the given name in the folder at the given path; null where there is none. */
	public SimpleFileinfo getFileInfo(String path, String name) {
		return fetchFileInfo(path, name, false);
	}

	/**
	 * The entry of the given name in the folder at the given path, from the service's cached
	 * listing where cached is set; null where there is none.
	 */
	public SimpleFileinfo fetchFileInfo(String path, String name, boolean cached) {
		if (!hasService() || name == null) {
			return null;
		}
		List list = WebOfficeHelper.fetchFileList(properties, path == null || path.length() == 0 ? rootPath : path, false, cached);
		int n = list == null ? 0 : list.size();
		for (int i = 0; i < n; i++) {
			SimpleFileinfo info = (SimpleFileinfo) list.get(i);
			if (info != null && name.equals(info.getFileName())) {
				return info;
			}
		}
		return null;
	}
}
