package app.filedialog;

import emo.ebeans.EAction;
import emo.ebeans.EButton;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EComboBox;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.enative.Neighborhood;
import emo.net.NetStoreClient;
import emo.net.SimpleFileinfo;
import emo.system.AppContext2;
import emo.system.MessageBox;

import application.Application;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * The path bar of the file chooser: the combo of the current folder and its parents, the back,
 * up, new folder, delete, view, properties and help buttons, and the history of the folders shown.
 * It opens local folders, cloud and network-space folders and FTP sites, and hands what it lists
 * to the dialog's file table.
 */
public class PathBar extends EPanel implements ActionListener {

	/**
	 * Location types, the kinds of the items the file table lists: the computer, a local folder,
	 * the network, an FTP site, the network space, the cloud documents. Kind 20 of an item
	 * stands for no item chosen.
	 */
	public static final int COMPUTER = 2, LOCAL = 4, NETWORK = 5, FTP = 7, NET_SPACE = 15, CLOUD = 20;
	/** Display root of the cloud documents. */
	public static final String CLOUD_ROOT = "云文档";
	/** Display root of the network space. */
	public static final String NET_ROOT = "网络空间";
	/** Most folders the history keeps. */
	private static final int HISTORY_LIMIT = 20;

	/** The dialog the bar belongs to. */
	public FileChooserDialog owner;
	AppContext2 appContext;
	/** Store that lists the network-space and cloud folders. */
	NetStoreClient fileService;
	/** Set by a newer folder load, so that a running one stops. */
	volatile boolean reloadPending;
	/** Type of the location shown. */
	int activeType = LOCAL;
	/** Display names of the store's top folders and their real paths. */
	HashMap showToRealPaths = new HashMap();
	/** Set when the computer view shows the extended drive list. */
	public boolean extendedMode;
	/** Detail column the list views fill: 1 size, 2 type, 3 modified time. */
	public int detailColumn = 3;
	/** User name and password of the FTP site last logged in to. */
	public String[] ftpLogin = new String[2];
	/** FtpLogin of every FTP site logged in to while the dialog is open. */
	public Vector ftpSites = new Vector();

	public EAction backAction, upAction, newFolderAction, deleteAction, viewAction, renameAction;
	public EAction removeAction, modifyAction, propertiesAction, createAction, newItemAction, refreshAction;
	public EButton backButton, upButton, newFolderButton, deleteButton, viewButton, propertyButton, helpButton;

	private EComboBox pathBox;
	/** Folders shown, oldest first; historyIndex is the one on screen. */
	private ArrayList history = new ArrayList();
	/** History saveHistory kept of the last open dialog [0] and save dialog [1]. */
	private static final ArrayList[] lastHistory = new ArrayList[2];
	private int historyIndex = -1;
	private String currentPath = "";
	private boolean listenerEnabled = true;
	private boolean refreshEnabled = true;
	private boolean loading;
	/** Set once the folder shown has been listed, cleared when another is opened. */
	private boolean loaded;
	/** 0 shows folders only, 1 folders and files. */
	private int browseMode = 1;
	private boolean searchActive;
	private int viewType;
	private int viewMode;
	private int sortColumn;
	private boolean ascending = true;

	public PathBar(AppContext2 app, FileChooserDialog owner) {
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		this.appContext = app;
		this.owner = owner;
		backAction = new FileBrowserAction(2, 0, this);
		upAction = new FileBrowserAction(0, 0, this);
		newFolderAction = new FileBrowserAction(3, 0, this);
		createAction = new FileBrowserAction(3, 0, this);
		deleteAction = new FileBrowserAction(1, 0, this);
		renameAction = new FileBrowserAction(5, 0, this);
		removeAction = new FileBrowserAction(6, 0, this);
		modifyAction = new FileBrowserAction(7, 0, this);
		propertiesAction = new FileBrowserAction(8, 0, this);
		refreshAction = new FileBrowserAction(10, 0, this);
		newItemAction = new FileBrowserAction(14, 0, this);
		viewAction = new EAction() {
			public void actionPerformed(ActionEvent e) {
				setViewType((viewType + 1) % 4);
				owner.fileTable.setViewStyle(viewType);
			}
		};
		pathBox = new EComboBox(FileChooserDialog.contentWidth / 2);
		pathBox.addActionListener(this);
		add(pathBox);
		backButton = addButton("后退", backAction);
		upButton = addButton("向上一级", upAction);
		newFolderButton = addButton("新建文件夹", newFolderAction);
		deleteButton = addButton("删除", deleteAction);
		viewButton = addButton("视图", viewAction);
		propertyButton = addButton("属性", propertiesAction);
		helpButton = addButton("帮助", new FileBrowserAction(4, 0, this));
		ArrayList kept = lastHistory[owner.openMode ? 0 : 1];
		if (kept != null) {
			history.addAll(kept);
			historyIndex = history.size() - 1;
		}
		backButton.setEnabled(historyIndex > 0);
		setSize(FileChooserDialog.contentWidth, FileChooserDialog.headerHeight);
	}

	private EButton addButton(String tip, EAction action) {
		EButton button = new EButton(tip);
		button.setToolTipText(tip);
		button.addActionListener(action);
		add(button);
		return button;
	}

	/** A folder the history holds. */
	private static final class Place {
		final int type;
		final String path;

		Place(int type, String path) {
			this.type = type;
			this.path = path;
		}
	}

	/** Chooses a folder of the combo. */
	public void actionPerformed(ActionEvent e) {
		if (!listenerEnabled || loading) {
			return;
		}
		Object item = pathBox.getSelectedItem();
		if (item != null && !item.toString().equals(currentPath)) {
			open(item.toString());
		}
	}

	// ---- where the bar stands

	/** Path of the folder shown. */
	public String getCurrentPath() {
		return currentPath;
	}

	/** Path of the folder chosen in the combo, which is the one shown. */
	public String getSelectedPath() {
		return currentPath;
	}

	/** Type of the location of the folder shown. */
	public int getSelectedType() {
		return historyIndex >= 0 ? ((Place) history.get(historyIndex)).type : activeType;
	}

	public int getCurrentIndex() {
		return historyIndex;
	}

	/** Path of the folder at index of the history. */
	public String getFolderPath(int index) {
		return index >= 0 && index < history.size() ? ((Place) history.get(index)).path : currentPath;
	}

	/** Whether the folder shown has been listed. */
	public boolean isLoaded() {
		return loaded;
	}

	public int getActiveType() {
		return activeType;
	}

	public boolean isSearchActive() {
		return searchActive;
	}

	/** Shows path in the combo, with its parent folders above it. */
	private void setCurrent(int type, String path) {
		activeType = type;
		loaded = false;
		searchActive = false;
		currentPath = path == null ? "" : path;
		loading = true;
		try {
			pathBox.removeAllItems();
			ArrayList chain = new ArrayList();
			if (type == LOCAL) {
				for (File f = new File(currentPath); f != null; f = f.getParentFile()) {
					chain.add(0, f.getPath());
				}
			} else {
				chain.add(currentPath);
			}
			for (int i = 0; i < chain.size(); i++) {
				pathBox.addItem(chain.get(i));
			}
			pathBox.setSelectedItem(currentPath);
		} finally {
			loading = false;
		}
		updateToolbarForPath(20, null);
	}

	// ---- history

	/** Records a folder shown after the one on screen. */
	void pushHistory(int type, String path) {
		if (historyIndex >= 0) {
			Place place = (Place) history.get(historyIndex);
			if (place.type == type && place.path.equals(path)) {
				return;
			}
		}
		removeFollowingItems();
		history.add(new Place(type, path));
		if (history.size() > HISTORY_LIMIT) {
			history.remove(0);
		}
		historyIndex = history.size() - 1;
		backButton.setEnabled(historyIndex > 0);
	}

	/** Drops the folders after the one on screen. */
	void removeFollowingItems() {
		while (history.size() > historyIndex + 1) {
			history.remove(history.size() - 1);
		}
	}

	public void navigateBack() {
		if (historyIndex > 0) {
			navigateBackTo(historyIndex - 1);
		}
	}

	/** Shows the folder at index of the history again. */
	public void navigateBackTo(int index) {
		if (index < 0 || index >= history.size()) {
			return;
		}
		historyIndex = index;
		Place place = (Place) history.get(index);
		backButton.setEnabled(index > 0);
		show(place.type, place.path);
	}

	/** Shows the folders before the one on screen, newest first, to go back to. */
	public void showHistory() {
		EButtonMenu menu = new EButtonMenu(13);
		for (int i = historyIndex - 1; i >= 0; i--) {
			menu.add(EMenuItem.create(((Place) history.get(i)).path, '\000', 0, new FileBrowserAction(11, i, this)));
		}
		menu.show(backButton, 0, backButton.getHeight());
	}

	/** Keeps the history for the next dialog of the same mode, the open or the save one. */
	public void saveHistory(boolean openMode) {
		lastHistory[openMode ? 0 : 1] = new ArrayList(history);
	}

	/** Keeps the local folder shown as the folder the file dialogs start in. */
	public void saveState() {
		if (activeType == LOCAL && currentPath.length() > 0 && new File(currentPath).isDirectory()) {
			appContext.getDocumentManager().setData(0, 9, 14, currentPath);
		}
	}

	// ---- opening folders

	private void show(int type, String path) {
		if (type == CLOUD || type == NET_SPACE) {
			openCloudFolder(path);
		} else if (type == FTP) {
			openFtp(path);
		} else if (type == NETWORK) {
			showNetwork(owner.openMode);
		} else if (type == COMPUTER) {
			showComputer(extendedMode ? 2 : 1);
		} else {
			navigateTo(path);
		}
	}

	/** Opens a folder, a cloud folder or an FTP site by its path. */
	public void open(String path) {
		if (path == null) {
			return;
		}
		if (path.toLowerCase().startsWith("ftp://")) {
			openFtp(path.substring(6));
		} else if (path.startsWith(CLOUD_ROOT) || path.startsWith(NET_ROOT)) {
			openCloudFolder(path);
		} else {
			navigateTo(path);
		}
	}

	/** Lists the local folder path in the file table, reading it in the background. */
	public void navigateTo(String path) {
		final File dir = new File(path);
		setCurrent(LOCAL, dir.getPath());
		final FileEntry entry = new FileEntry(0, 0, LOCAL, true, dir);
		new Thread(new Runnable() {
			public void run() {
				File[] files = dir.listFiles();
				if (files == null) {
					SwingUtilities.invokeLater(new PathTask(PathBar.this, dir.getPath()));
					return;
				}
				Vector items = new Vector(files.length);
				for (int i = 0; i < files.length; i++) {
					if (!files[i].isHidden()) {
						items.addElement(files[i]);
					}
				}
				SwingUtilities.invokeLater(new ItemsTask(PathBar.this, items, entry));
			}
		}).start();
	}

	/** Opens path when it is a folder, else the folder that holds it. */
	public void populateFromPath(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		if (file.isFile() && file.getParent() != null) {
			file = file.getParentFile();
		}
		open(file.getPath());
	}

	/** Hands the items listed for entry to the file table, if entry is still the folder shown. */
	void loadCloudFiles(Vector items, FileEntry entry) {
		if (owner == null || owner.fileTable == null || !entry.getPath().equals(currentPath)) {
			return;
		}
		if (entry.getType() == LOCAL && detailColumn == 3 && sortColumn == 3) {
			Collections.sort(items, new Comparator() {
				public int compare(Object a, Object b) {
					return Long.compare(((File) b).lastModified(), ((File) a).lastModified());
				}
			});
		}
		if (browseMode == 0) {
			for (int i = items.size() - 1; i >= 0; i--) {
				if (items.get(i) instanceof File && !((File) items.get(i)).isDirectory()) {
					items.remove(i);
				}
			}
		}
		owner.fileTable.resetSelection();
		owner.fileTable.refreshItems(items, entry.getType());
		loaded = true;
		pushHistory(entry.getType(), entry.getPath());
	}

	/** Tells that path can't be read and goes back to the folder before it. */
	void showAccessDenied(String path) {
		MessageBox.showMessage(owner, "无法访问 " + path + "。\n拒绝访问。");
		if (historyIndex >= 0 && !((Place) history.get(historyIndex)).path.equals(path)) {
			navigateBackTo(historyIndex);
		}
	}

	/** Opens a folder of the network space or of the cloud documents. */
	public void openCloudFolder(String path) {
		setCurrent(path.startsWith(CLOUD_ROOT) ? CLOUD : NET_SPACE, path);
		reloadPending = true;
		new Thread(new DirectoryLoadTask(this, path)).start();
	}

	/** Opens the root of the cloud documents. */
	public void navigateToDefaultCloud() {
		openCloudFolder(CLOUD_ROOT);
	}

	/** Opens the folder chosen in the file table in the cloud documents. */
	public void openCloudDialogWithFolder() {
		String selected = owner.fileTable.getSelectedPath();
		openCloudFolder(selected == null ? CLOUD_ROOT : CLOUD_ROOT + "/" + new File(selected).getName());
	}

	/** Stops a folder load that is running. */
	public void stopLoading() {
		reloadPending = true;
	}

	public void setFileService(NetStoreClient service) {
		fileService = service;
	}

	/** The store of the network space, made from the application's work space when none is set. */
	public NetStoreClient getFileService() {
		if (fileService == null && appContext != null) {
			Object workSpace = appContext.getAttribute("NetUserWorkSpace");
			if (workSpace != null) {
				fileService = new NetStoreClient((String) workSpace, null);
			}
		}
		return fileService;
	}

	/** The path of a network-space folder in the store: "" for the root, top folders by their real path. */
	public String toNetPath(String path) {
		String rel = stripRoot(path);
		if (rel.length() == 0) {
			return "";
		}
		int slash = rel.indexOf('/');
		String top = slash < 0 ? rel : rel.substring(0, slash);
		Object real = showToRealPaths.get(top);
		if (real != null) {
			return slash < 0 ? real.toString() : real + rel.substring(slash);
		}
		return rel;
	}

	/** The path of a cloud folder in the cloud: "/" for the root. */
	public String toCloudPath(String path) {
		return "/" + stripRoot(path);
	}

	private static String stripRoot(String path) {
		String p = path == null ? "" : path.replace(File.separatorChar, '/').replace('\\', '/');
		if (p.startsWith(CLOUD_ROOT)) {
			p = p.substring(CLOUD_ROOT.length());
		} else if (p.startsWith(NET_ROOT)) {
			p = p.substring(NET_ROOT.length());
		}
		while (p.startsWith("/")) {
			p = p.substring(1);
		}
		while (p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		return p;
	}

	/** Puts the folders of a store listing ahead of its files, each in name order. */
	void sortFoldersFirst(List files) {
		Collections.sort(files, new Comparator() {
			public int compare(Object a, Object b) {
				SimpleFileinfo fa = (SimpleFileinfo) a, fb = (SimpleFileinfo) b;
				if (fa.isFolder() != fb.isFolder()) {
					return fa.isFolder() ? -1 : 1;
				}
				return fa.getFileName().compareToIgnoreCase(fb.getFileName());
			}
		});
	}

	/** Lists the drives of the computer; level 2 and up also lists the removable ones. */
	public void showComputer(int level) {
		setCurrent(COMPUTER, "我的电脑");
		Vector drives = level >= 2 ? ShellFileIcons.listDrives() : ShellFileIcons.listRootDrives();
		owner.fileTable.refreshItems(drives, COMPUTER);
		pushHistory(COMPUTER, currentPath);
	}

	/** Shows the network neighbourhood. */
	public void showNetwork(boolean openMode) {
		setCurrent(NETWORK, "网上邻居");
		refreshNetwork();
		pushHistory(NETWORK, currentPath);
	}

	/** Reads the network neighbourhood again and shows the network view. */
	public void refreshNetwork() {
		Neighborhood hood = Neighborhood.getNeighborhood();
		if (!hood.isLoad()) {
			hood.load();
		}
		owner.fileTable.refreshItems(new Vector(), NETWORK);
	}

	// ---- FTP

	/** Logs in to host unless already done; false when the user cancels the login. */
	public boolean addFtpLocation(String host) {
		for (int i = 0; i < ftpSites.size(); i++) {
			FtpLogin login = (FtpLogin) ftpSites.get(i);
			if (login.getHost().equals(host)) {
				ftpLogin[0] = login.getUserName();
				ftpLogin[1] = login.getPassword();
				return true;
			}
		}
		FtpLoginDialog dialog = new FtpLoginDialog(appContext.getFrame(), new FtpLogin(host, null, null));
		dialog.show();
		if (dialog.isCancelled()) {
			return false;
		}
		ftpLogin[0] = dialog.getUserName();
		ftpLogin[1] = dialog.getPassword();
		ftpSites.addElement(new FtpLogin(host, ftpLogin[0], ftpLogin[1]));
		return true;
	}

	/** Opens an FTP folder, host first, after logging in to its host. */
	public void openFtp(String path) {
		int slash = path.indexOf('/');
		String host = slash < 0 ? path : path.substring(0, slash);
		if (!addFtpLocation(host)) {
			return;
		}
		setCurrent(FTP, path);
		pushHistory(FTP, path);
		owner.fileTable.selectNetResource(path);
	}

	/** Forgets the login of the FTP site chosen in the file table. */
	public void removeFtpSite() {
		String site = owner.fileTable.getSelectedPath();
		for (int i = ftpSites.size() - 1; i >= 0; i--) {
			if (((FtpLogin) ftpSites.get(i)).getHost().equals(site)) {
				ftpSites.remove(i);
			}
		}
		refresh();
	}

	/** Logs in to the FTP site chosen in the file table again, with other credentials. */
	public void showFtpSiteDialog(boolean openMode) {
		String site = owner.fileTable.getSelectedPath();
		if (site == null) {
			return;
		}
		for (int i = ftpSites.size() - 1; i >= 0; i--) {
			if (((FtpLogin) ftpSites.get(i)).getHost().equals(site)) {
				ftpSites.remove(i);
			}
		}
		addFtpLocation(site);
	}

	/** Asks the login of the FTP site of the folder shown and opens it again. */
	public void showAccessDialog() {
		if (activeType == FTP) {
			showFtpSiteDialogFor(currentPath);
		}
	}

	private void showFtpSiteDialogFor(String path) {
		int slash = path.indexOf('/');
		String host = slash < 0 ? path : path.substring(0, slash);
		for (int i = ftpSites.size() - 1; i >= 0; i--) {
			if (((FtpLogin) ftpSites.get(i)).getHost().equals(host)) {
				ftpSites.remove(i);
			}
		}
		openFtp(path);
	}

	// ---- the buttons' jobs

	/** Goes up to the parent of the folder shown. */
	public void syncFolderSelection() {
		if (activeType == LOCAL) {
			File parent = new File(currentPath).getParentFile();
			if (parent != null) {
				navigateTo(parent.getPath());
			} else {
				showComputer(extendedMode ? 2 : 1);
			}
		} else if (activeType == CLOUD || activeType == NET_SPACE) {
			String p = currentPath.replace('\\', '/');
			int slash = p.lastIndexOf('/');
			if (slash > 0) {
				openCloudFolder(currentPath.substring(0, slash));
			}
		} else if (activeType == FTP) {
			int slash = currentPath.lastIndexOf('/');
			if (slash > 0) {
				openFtp(currentPath.substring(0, slash));
			}
		}
	}

	/** Makes a folder in the folder shown, asking its name. */
	public void createNewFolder() {
		if (activeType != LOCAL) {
			return;
		}
		Window window = SwingUtilities.getWindowAncestor(this);
		NewFolderDialog dialog = new NewFolderDialog(window instanceof Dialog ? (Dialog) window : null, currentPath, 0);
		if (dialog.getResult() != null) {
			refresh();
		}
	}

	/** Deletes the files chosen in the file table, once confirmed. */
	public void deleteSelected() {
		String selected = owner.fileTable.getSelectedPath();
		if (selected == null || activeType != LOCAL) {
			return;
		}
		File file = new File(selected);
		if (!file.isAbsolute()) {
			file = new File(currentPath, selected);
		}
		if (MessageBox.prompt("确实要删除“" + file.getName() + "”吗?") != 0) {
			return;
		}
		if (!file.delete()) {
			MessageBox.showMessage(owner, "无法删除 " + file.getName() + "。");
		}
		refresh();
	}

	public void showHelp() {
		Application.showHelp();
	}

	public void showProperties() {
		showProperties(owner.openMode);
	}

	/** Shows the name, size, type and time of the file chosen in the file table. */
	public void showProperties(boolean openMode) {
		String selected = owner.fileTable.getSelectedPath();
		File file = new File(selected == null ? currentPath : selected);
		if (!file.isAbsolute()) {
			file = new File(currentPath, file.getPath());
		}
		StringBuilder text = new StringBuilder(file.getName());
		text.append("\n位置: ").append(file.getParent());
		if (file.isFile()) {
			text.append("\n大小: ").append(ShellFileIcons.bytesToKilobytes(file.length())).append(" KB");
		}
		text.append("\n修改时间: ").append(new Date(file.lastModified()));
		MessageBox.showMessage(owner, text.toString());
	}

	/** Lists the folder shown again. */
	public void refresh() {
		if (activeType == LOCAL) {
			navigateTo(currentPath);
		} else if (activeType == CLOUD || activeType == NET_SPACE) {
			openCloudFolder(currentPath);
		} else if (activeType == NETWORK) {
			refreshNetwork();
		} else if (activeType == COMPUTER) {
			showComputer(extendedMode ? 2 : 1);
		}
	}

	/** Clears the file table's selection and sets the buttons for type and the folder shown. */
	void refreshSelection() {
		owner.fileTable.resetSelection();
		if (refreshEnabled) {
			updateToolbarForPath(activeType, currentPath);
		}
	}

	/** Shows the wait cursor while busy. */
	public void setBusy(boolean busy) {
		setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
		Window window = SwingUtilities.getWindowAncestor(this);
		if (window != null) {
			window.setCursor(getCursor());
		}
	}

	/** 0 lists folders only, 1 folders and files. */
	public void setBrowseMode(int mode) {
		browseMode = mode;
	}

	/** Hides the buttons that work on files, leaving the folder combo, back and up. */
	public void collapse() {
		newFolderButton.setVisible(false);
		deleteButton.setVisible(false);
		viewButton.setVisible(false);
		propertyButton.setVisible(false);
		revalidate();
	}

	public void setRefreshEnabled(boolean enabled) {
		refreshEnabled = enabled;
	}

	/** Turns the combo's choosing of folders on and off. */
	public void setListenerEnabled(boolean enabled) {
		listenerEnabled = enabled;
	}

	/** Clears the file table's selection; the buttons follow type. */
	public void clearSelection(int type) {
		owner.fileTable.resetSelection();
		updateSelection(type, null);
	}

	/** Sets the buttons for the item of kind at path chosen in the file table; kind 20 is none. */
	public void updateSelection(int kind, String path) {
		boolean chosen = path != null && !"error".equals(path) && kind != 20;
		boolean local = activeType == LOCAL;
		deleteAction.setEnabled(chosen && local);
		renameAction.setEnabled(chosen && local);
		propertiesAction.setEnabled(chosen && local);
		propertyButton.setEnabled(chosen && local);
		removeAction.setEnabled(chosen && kind == FTP);
		modifyAction.setEnabled(chosen && kind == FTP);
	}

	/** Sets the buttons for the folder shown and the item of kind chosen in it. */
	public void updateToolbar(int kind) {
		updateToolbarForPath(kind, currentPath);
	}

	/** Sets the buttons for the folder shown and the item of kind at path; "error" marks no usable item. */
	public void updateToolbarForPath(int kind, String path) {
		boolean writable = activeType == LOCAL && new File(currentPath).canWrite();
		newFolderAction.setEnabled(writable);
		createAction.setEnabled(writable);
		newItemAction.setEnabled(writable);
		upAction.setEnabled(activeType != COMPUTER && activeType != NETWORK);
		backAction.setEnabled(historyIndex > 0);
		updateSelection(kind, path);
	}

	/** Opens a place of the location list: 0 the desktop, others the combo's folder at index, root first. */
	public void selectIndex(int index) {
		if (index == 0) {
			File desktop = FileChooserDialog.neighborhood != null ? FileChooserDialog.neighborhood.getDesktopDir()
					: new File(System.getProperty("user.home"), "Desktop");
			open(desktop.isDirectory() ? desktop.getPath() : System.getProperty("user.home"));
		} else if (index < pathBox.getItemCount()) {
			open(pathBox.getItemAt(index).toString());
		}
	}

	/** The desktop folder, as the save dialog's place rootIndex of its location list. */
	public void showDesktop(int rootIndex) {
		selectIndex(0);
	}

	/** The user's home folder. */
	public void showHome() {
		navigateTo(System.getProperty("user.home"));
	}

	/** The root of the network space. */
	public void showNetFolder() {
		openCloudFolder(NET_ROOT);
	}

	/** Marks the combo as showing a search result rather than a folder. */
	public void selectFolderItem(boolean openMode) {
		searchActive = true;
		loading = true;
		try {
			pathBox.setSelectedItem(null);
		} finally {
			loading = false;
		}
	}

	// ---- view

	/** Sorts the file table by column, the other way round when it is sorted by it already. */
	public void toggleSortOrder(int column) {
		ascending = column == sortColumn ? !ascending : true;
		sortColumn = column;
		if (column >= 1 && column <= 3) {
			detailColumn = column;
		}
		owner.fileTable.getTableModel().setSortColumn(column, ascending);
		refresh();
	}

	public void setViewType(int type) {
		viewType = type;
	}

	public void setViewMode(int mode) {
		viewMode = mode;
	}

	/** The view type and the view mode, as setViewType and setViewMode set them. */
	public int[] getViewState() {
		return new int[] { viewType, viewMode };
	}

	/** Stops the loads and forgets the history and the dialog. */
	public void dispose() {
		reloadPending = true;
		history.clear();
		historyIndex = -1;
		showToRealPaths.clear();
		removeAll();
		owner = null;
	}
}
