package emo.enative;

import java.io.File;

/**
 * Stands in for the native network-neighbourhood library (the Windows network browse and
 * connection calls, shell-link resolution and the CD drive lookup). None of that library ships
 * here: the neighbourhood never loads, so it names no servers and no resources, a connection
 * answers that there is no network, and a shell link resolves to nothing. The desktop folder is
 * the Desktop folder of the user's home.
 */
public class Neighborhood {

	/** The answer of a connection when no network can be reached (ERROR_NO_NETWORK). */
	private static final int NO_NETWORK = 1222;

	private static Neighborhood instance;

	private String userName;
	private String password;

	/** The neighbourhood the file dialogs share, made on first use. */
	public static synchronized Neighborhood getNeighborhood() {
		if (instance == null) {
			instance = new Neighborhood();
		}
		return instance;
	}

	public static synchronized void setNeighborhood(Neighborhood n) {
		instance = n;
	}

	/** Whether the list of network resources has been read; it never is here. */
	public boolean isLoad() {
		return false;
	}

	/** Reads the list of network resources; without the native library nothing can be read. */
	public void load() {
		// the list stays unread, so isLoad keeps answering false
	}

	/** Forgets the resources read and the credentials given. */
	public void clearMem() {
		userName = null;
		password = null;
	}

	/** Whether host is a server of the neighbourhood: none is known. */
	public boolean hasNetName(String host) {
		return false;
	}

	/** The names of the resources by handle; unknown handles name nothing (""). */
	public String[] getNetResourceName(int[] resources) {
		String[] names = new String[resources == null ? 0 : resources.length];
		java.util.Arrays.fill(names, "");
		return names;
	}

	/** The display type of a resource: 0, generic, for handles the neighbourhood doesn't hold. */
	public int getNetResourceDisplayType(int resource) {
		return 0;
	}

	public int[] getNetResourceDisplayType(int[] resources) {
		return new int[resources == null ? 0 : resources.length];
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** Connects to the resource with the user name and password set; no network can be reached. */
	public int wNetConnection(int resource) {
		return NO_NETWORK;
	}

	/** Adds the resource to the list of those connected; no connection is ever made here. */
	public void addListRes(int resource) {
		// no list is kept, as wNetConnection never succeeds
	}

	/** The device of the CD drive, or null when none is known. */
	public String getCDROM() {
		return null;
	}

	/** The target of the shell link at path, or null when it is not a link that resolves. */
	public String resolveLink(String path) {
		return null;
	}

	/** The user's desktop folder. */
	public File getDesktopDir() {
		return new File(System.getProperty("user.home"), "Desktop");
	}
}
