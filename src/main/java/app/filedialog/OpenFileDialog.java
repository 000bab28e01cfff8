/*
 * A modal open-file chooser built on FileChooserDialog that turns what the user types or selects
 * into chosen files, handling local folders, UNC shares, FTP and HTTP addresses, a cloud store and
 * a network workspace. Constructors add filters, pick a starting folder and finish with
 * restoreNetWorkspace; onDialogShown then chooses the folder to list. Keystrokes in the name box
 * go through onFileNameKeyReleased for completion and onEditorEnter for navigation, while OK,
 * Enter and the OK drop-down menu all reach confirmSelection, which fills selectedFiles and closes
 * or falls back to handleTypedPath and handleInvalidName. Static fields such as currentDirPath,
 * filterIndex, singleSelect and lastSelectedOrder carry state from one dialog instance to the
 * next.
 */
package app.filedialog;

import game.commonkit.DocumentFileKit;
import game.commonkit.SheetUtils;
import game.commonkit.WebOfficeHelper;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.net.NetStoreClient;
import emo.net.SimpleFileinfo;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.MessageBox;

import app.savedialog.FileSaveDialog;
import app.cloud.account.CloudAccount;
import app.cloud.account.CloudFileSource;
import app.pdf.view.PdfSupport;
import app.datasource.dialog2.DataSourceDialog;
import app.datasource.dialog2.ImportSource;
import app.shape.menu.FileDialogs;
import app.shape.options.DialogOptions;
import app.doc.util.TextEditor;
import app.dalsavia.AppState;
import app.dalsavia.ArrayRegistry;
import app.webdoc.config.WebConfig;
import ui.LayoutMetrics;
import app.dialog.geometry.ScreenMetrics;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JSeparator;

/**
 * Implements Runnable so a background thread can call run, which re-applies the current selection
 * through onCancelled.
 */
public final class OpenFileDialog extends FileChooserDialog
		implements Runnable {
	
	/**
	 * Set through setFileType; showContextMenu enables the read-only and copy menu items whenever
	 * it is 10 or 12, and refuses the copy item when it is 12.
	 */
	private int fileType;
	/**
	 * One-based position of the OK drop-down item the user chose: the items carry order (i + 1) <<
	 * 8, so shifting right by 8 gives 1, 2 or 3 for the three default labels. It stays 0 when OK
	 * is pressed without the menu.
	 */
	private int selectedMenuOrder;
	/**
	 * Label that onVisibilityChanged puts back on the OK button whenever the dialog is not in its
	 * plain open state; setOkButtonText and setOkTextAndMnemonic overwrite it.
	 */
	private String okButtonText = "  ".concat("打开(O)");
	private char mnemonicChar = 'O';
	
	/**
	 * Labels of the OK drop-down, paired by index with menuMnemonics; setMenuItems replaces both,
	 * and showContextMenu reads up to three entries of each, so the two arrays must be that long
	 * unless the menu is cut to one item.
	 */
	private String[] menuLabels = {
			"打开(O)",
			"以只读方式打开(R)",
			"以副本方式打开(C)"
	};
	private char[] menuMnemonics = { 'O', 'R', 'C' };
	
	/**
	 * Raised by the six-argument constructor while it adds filters, so onFilterSelected skips the
	 * navigator refresh until setup is done.
	 */
	boolean initializing;
	private boolean closing;
	/**
	 * Cleared by clearFilters and selectFilterQuietly so that programmatic changes to fileTypeBox
	 * do not run onFilterSelected.
	 */
	private boolean itemListenerEnabled = true;
	/**
	 * True while the import radios and separator are on contentPanel; setImportOptionsVisible
	 * checks it so adding and removing each happen only once.
	 */
	private boolean detailsShown;
	/**
	 * Re-entry guard for setPathText: it is set before navigating, and any call that finds it set
	 * returns at once.
	 */
	private boolean pathChangeInProgress;
	/**
	 * Raised while onDialogShown and the UNC branch of handleTypedPath populate the navigator from
	 * a path.
	 */
	static transient boolean loadingPath;
	/**
	 * Passed to the native chooser in getSelectedFiles and reported by isSelectionEnabled; close
	 * resets it to false for the next dialog.
	 */
	private static boolean singleSelect;
	/**
	 * Shared by all instances: onInitialized stores the filter index and getInitialOffset returns
	 * it, so a new dialog starts on the filter used last.
	 */
	private static int filterIndex;
	
	/**
	 * Last text completion ran on; onFileNameKeyReleased skips completion when the editor still
	 * holds this text or the last completed path, unless Enter was pressed.
	 */
	private String lastTypedText;
	private String lastResolvedPath;
	/**
	 * Cloud selections made through confirmSelection, each stored as the real path, the two
	 * characters "<>" and the file name; created on first use.
	 */
	private ArrayList selectedPaths;
	
	private String httpUrl;
	
	/**
	 * Created on demand by setImportOptionsVisible or setNewFileEnabled; getRadioSelection reports
	 * 1 only when this button exists, is enabled and is selected.
	 */
	private ERadioButton importRadio;
	private ERadioButton newFileRadio;
	private EButton dataSourceButton;
	
	/**
	 * When true, showContextMenu leaves the read-only and copy items in their default enabled
	 * state instead of applying its rules.
	 */
	private boolean simpleMenu = false;
	private boolean nativeDialog = false;
	/**
	 * Set by show and showWithoutRefresh when the title is "链接到文件"; while true,
	 * setImportOptionsVisible always hides the radios.
	 */
	private boolean linkMode;
	/**
	 * Reported by the isSaveMode override.
	 */
	private boolean confirmed = false;
	/**
	 * Reported by the canGoUp override.
	 */
	public boolean showingPreview = false;
	
	private ImportSource defaultFilter;
	private String startDirectory;
	private Vector fileFilters;
	private int visibleRows;
	
	/**
	 * Folder of the last confirmSelection call; onDialogShown prefers it to the stored setting, so
	 * the next dialog reopens where the user last was.
	 */
	private static String currentDirPath;
	
	/**
	 * Raised only around the fileTable.getSelectedFiles call in showContextMenu.
	 */
	public static boolean menuBusy = false;
	/**
	 * Static copy of selectedMenuOrder, still readable through getLastSelectedOrder after the
	 * dialog has released its resources.
	 */
	private static int lastSelectedOrder;
	
	/**
	 * True while onDialogShown selects a network resource; setImportOptionsVisible returns early
	 * while it is set.
	 */
	private boolean suppressNavigate = false;

	/**
	 * The request that the two system-dialog constructors are given (owner window, dialog type and
	 * title, filters, active cell, history key, text, duration and extra value), kept as given.
	 */
	private java.awt.Window owner;
	private int dialogType, duration;
	private FileFilter[] filters;
	private String activeCell, historyKey, textValue, dialogTitle, extra;
	
	/**
	 * Builds the default layout with rebuildDialog and, in network mode, installs the user's
	 * network workspace; the Frame-owned constructor below does the same.
	 */
	public OpenFileDialog(AppContext2 app, JDialog owner) {
		super(app, owner, true, true);
		dialogFlag = 1;
		hidden = false;
		rebuildDialog(false, true, false, false);
		restoreNetWorkspace();
	}
	
	public OpenFileDialog(AppContext2 app, Frame owner) {
		super(app, owner, true, true);
		dialogFlag = 1;
		hidden = false;
		rebuildDialog(false, true, false, false);
		restoreNetWorkspace();
	}
	
	/**
	 * Uses reloadDialog instead of rebuildDialog, then adds every given filter. Without a
	 * remembered filter name in ShellFileIcons.displayText it selects filters[0], so the array
	 * must not be empty.
	 */
	public OpenFileDialog(AppContext2 app, Frame owner, FileFilter[] filters,
			Object icon, String fileName, String title, String recentDir) {
		super(app, owner, true, true);
		autoSize = true;
		dialogFlag = 1;
		hidden = false;
		
		reloadDialog(false);
		
		for (int i = 0; i < filters.length; i++) {
			addFilter(filters[i]);
		}
		// A remembered filter name wins over the first filter; if no item matches it,
		// selectFilterByName leaves the selection unchanged.
		if (ShellFileIcons.displayText == null)
			selectFilter(filters[0]);
		else
			selectFilterByName(ShellFileIcons.displayText);
		setPersistEnabled(true);
		
		toolbar.setIcon(icon, fileName, title, recentDir);
		restoreNetWorkspace();
	}
	
	/**
	 * Location codes 6, 2 and 8 get the rebuilt layout and all others the reloaded one.
	 * locationType is read again by setPathText (2, 3 and 4 pick default folders),
	 * setImportOptionsVisible (-1 and 11) and updateImportRadios (11).
	 */
	public OpenFileDialog(AppContext2 app, JDialog owner, int location) {
		super(app, owner, true, true);
		dialogFlag = 1;
		hidden = false;
		this.locationType = location;
		if (location != 6 && location != 2 && location != 8)
			reloadDialog(false);
		else
			rebuildDialog(false, true, false, false);
		restoreNetWorkspace();
	}
	
	/**
	 * Always rebuilds the layout, whatever the location code.
	 */
	public OpenFileDialog(AppContext2 app, Frame owner, int location) {
		super(app, owner, true, true);
		hidden = false;
		this.locationType = location;
		
		rebuildDialog(false, true, false, false);
		restoreNetWorkspace();
	}
	
	/**
	 * Both short forms delegate with showNow true, so the dialog is shown before the constructor
	 * returns.
	 */
	public OpenFileDialog(AppContext2 app, Frame owner,
			FileFilter[] filters, boolean isImport) {
		this(app, owner, filters, isImport, "", true);
	}
	
	public OpenFileDialog(AppContext2 app, Frame owner,
			FileFilter[] filters, boolean isImport, String fileName) {
		this(app, owner, filters, isImport, fileName, true);
	}
	
	public OpenFileDialog(AppContext2 app, Frame owner,
			FileFilter[] filters, boolean isImport,
			String fileName, boolean showNow) {
		super(app, owner, true, true);
		dialogFlag = 1;
		// Kept true until every filter is added, so the selection changes made here do not refresh
		// the navigator each time.
		initializing = true;
		hidden = false;
		
		selectable = true;
		
		reloadDialog(false);
		
		for (int i = 0; i < filters.length; i++) {
			addFilter(filters[i]);
		}
		if (ShellFileIcons.displayText == null)
			selectFilter(filters[0]);
		else
			selectFilterByName(ShellFileIcons.displayText);
			
		setPersistEnabled(true);
		initializing = false;
		
		// Import mode ignores fileName: it lists the recent directory and switches to the
		// all-files filter.
		if (isImport) {
			
			String recentDir = ShellFileIcons.getRecentDirectory();
			openPath(recentDir);
			selectFilter(allFilesItem);
			
		} else if (fileName != null && !fileName.equals("")) {
			
			// Cloud names are opened through a CloudFileSource built from the user's properties,
			// using webNetPath or, when that is empty, the user's root path. Example: "云文档/a/b"
			// gives subPath "/a/b", which becomes "\a\b", so openCloudFolder receives "云文档\a\b".
			if (fileName.startsWith("云文档") && 
					CloudAccount.isNetDiskEnabled()) {
				String subPath = fileName.length() > 
				"云文档".length() ? fileName.substring("云文档".length()) : "";
				
				Properties props = CloudAccount.getUserProperties();
				String netPath = props.getProperty("webNetPath");
				if (netPath == null || netPath.length() == 0) {
					netPath = CloudAccount.getUserRootPath();
				}
				CloudFileSource fs = new CloudFileSource(props, netPath);
				
				navigator.setFileService(fs);
				navigator.navigateToDefaultCloud();
				navigator.updateToolbar(20);
				
				checkOkButton(true);
				if (subPath != null && subPath.length() > 0) {
					subPath = subPath.replaceAll("/", "\\\\");
					navigator.openCloudFolder("云文档" + subPath);
				}
			} else {
				// With the net disk off, a cloud name is cleared so openPath does not treat the
				// cloud label as a local file name.
				if (fileName.startsWith("云文档")) {
					fileName = "";
				}
				openPath(fileName);
			}
		}
		restoreNetWorkspace();
		
		// Leaves no row selected when the options say the file name should start empty.
		if (DialogOptions.clearFileName) {
			fileTable.getTableModel().setSelectedRow(-1);
		}
		
		// Passing false lets the caller configure the dialog further before showing it.
		if (showNow) {
			show();
		}
	}
	
	public OpenFileDialog(AppContext2 app, Frame owner, int location,
			FileFilter[] filters, int filterIndex2, String title) {
		this(app, owner, location, filters,
				filterIndex2, title, false);
	}
	
	/**
	 * Replaces any filters with the given ones and selects one: filterIndex2 of 1 picks
	 * filters[1], 0 picks filters[0] and any other value picks filters[2], so for example 5 needs
	 * at least three filters. setNewFileEnabled(false) leaves the import radio selected, and the
	 * dialog is shown at once.
	 */
	public OpenFileDialog(AppContext2 app, Frame owner, int location,
			FileFilter[] filters, int filterIndex2, String title, boolean rebuild) {
		super(app, owner, true, true);
		dialogFlag = 1;
		hidden = false;
		this.locationType = location;
		if (rebuild) {
			rebuildDialog(false, true, false, false);
		} else
			reloadDialog(false);
		
		clearFilters();
		for (FileFilter ff : filters) {
			addFilter(ff);
		}
		setTitle(title);
		selectFilter(filterIndex2 == 1 ? filters[1]
				: filterIndex2 != 0 ? filters[2] : filters[0]);
		setNewFileEnabled(false);
		restoreNetWorkspace();
		show();
	}
	
	/**
	 * Keeps the whole request in fields, as described on them, and uses the rebuilt layout with
	 * its third flag set; the JDialog-owned constructor below does the same.
	 */
	public OpenFileDialog(AppContext2 app, Frame frame,
			int type, String title, FileFilter[] filters,
			String activeCell, String historyKey, String textValue,
			int duration, String extra, boolean systemDialog) {
		super(app, frame, true, true);
		this.owner = frame;
		dialogFlag = 1;
		this.dialogType = type;
		this.filters = filters;
		this.activeCell = activeCell;
		this.historyKey = historyKey;
		this.textValue = textValue;
		this.duration = duration;
		this.dialogTitle = title;
		this.extra = extra;
		this.systemDialogFlag = systemDialog;
		setTitle(title);
		hidden = false;
		
		rebuildDialog(false, true, true, false);
		
		restoreNetWorkspace();
	}
	
	public OpenFileDialog(AppContext2 app, JDialog dialog,
			int type, String title, FileFilter[] filters,
			String activeCell, String historyKey, String textValue,
			int duration, String extra, boolean systemDialog) {
		super(app, dialog, true, true);
		this.owner = dialog;
		dialogFlag = 1;
		this.dialogType = type;
		this.filters = filters;
		this.activeCell = activeCell;
		this.historyKey = historyKey;
		this.textValue = textValue;
		this.duration = duration;
		this.dialogTitle = title;
		this.extra = extra;
		this.systemDialogFlag = systemDialog;
		setTitle(title);
		hidden = false;
		
		rebuildDialog(false, true, true, false);
		
		restoreNetWorkspace();
	}
	
	/**
	 * Only in network mode: a "NetUserWorkSpace" attribute becomes the navigator's file service
	 * and enables the toolbar's net-space entry; without it the entry is disabled. Outside network
	 * mode nothing changes.
	 */
	private void restoreNetWorkspace() {
		if (app.networkMode) {
			Object attribute = app.getAttribute("NetUserWorkSpace");
			if (attribute != null) {
				String networkWorkSpace = (String) attribute;
				NetStoreClient nc = new NetStoreClient(networkWorkSpace, null);
				navigator.setFileService(nc);
				toolbar.setNetSpaceEnabled(true);
			} else {
				toolbar.setNetSpaceEnabled(false);
			}
		}
	}
	
	@Override
	public void setTitle(String title) {
		super.setTitle(title);
	}
	
	@Override
	protected void onInitialized(int selectedIndex) {
		filterIndex = selectedIndex;
	}
	
	@Override
	protected int getInitialOffset() {
		return filterIndex;
	}
	
	/**
	 * OK and Cancel sit side by side at the right, two field rows below topY. Example: rightX 400,
	 * buttonWidth 80 and padding 6 put OK at x 228 and Cancel at x 314; the labels and boxes stack
	 * at leftX with one row of spacing.
	 */
	@Override
	protected void layoutPanels(int leftX, int topY, int rightX) {
		
		ok.added(contentPanel, rightX - 2 * (buttonWidth + padding),
				topY + 2 * (LayoutMetrics.fieldHeight + LayoutMetrics.vGap) - 0);
		cancel.added(contentPanel, rightX - buttonWidth - padding,
				topY + 2 * (LayoutMetrics.fieldHeight + LayoutMetrics.vGap) - 0);
		
		fileNameLabel.added(contentPanel, leftX, topY);
		fileTypeLabel.added(contentPanel, leftX, topY + LayoutMetrics.labelHeight + LayoutMetrics.vGap);
		
		fileNameBox.added(contentPanel, leftX, topY, fileNameLabel, labelWidth, this);
		fileTypeBox.added(contentPanel, leftX, topY + LayoutMetrics.fieldHeight + LayoutMetrics.vGap,
				fileTypeLabel, labelWidth, this);
	}
	
	@Override
	public void onDialogShown(boolean visible) {
		
		loadingPath = true;
		loadHistory();
		
		String historyPath = (String) app.getMainControl().getSetting(0, 9, 14);
		if (historyPath == null || !new File(historyPath).exists()) {
			if (historyPath == null || !historyPath.startsWith("ftp://")) {
				historyPath = app.getUserPaths().getOpenDir();
				if (historyPath == null || !new File(historyPath).exists()) {
					historyPath = useMyDocuments ? ENativeMethods.getMyDocForParsing()
							: "/";
				}
				File docDir = new File(historyPath);
				if (!docDir.exists() || !DirectoryModel.isDirectory(docDir, null)) {
					docDir.mkdir();
				}
			}
		}
		
		if (currentDirPath != null && currentDirPath.length() > 0)
			historyPath = currentDirPath;
		
		startBackgroundTask();
		
		// For a UNC path the host is the text between the leading two backslashes and the next
		// separator; "\\srv\share\x" gives "srv". Unknown hosts only produce a message and the
		// listing is not changed.
		if (historyPath.startsWith("\\\\")) {
			int pos = historyPath.indexOf(File.separator, 2);
			String host = historyPath.substring(2, pos < 0 ? historyPath.length() : pos);
			
			if (neighborhood.isLoad() && neighborhood.hasNetName(host)) {
				File input = new File(historyPath);
				if (!input.exists()) {
					suppressNavigate = true;
					navigator.selectFolderItem(openMode);
					fileTable.selectNetResource(host);
					suppressNavigate = false;
				}
				navigator.populateFromPath(historyPath);
			} else {
				MessageBox.showMessage(this, "c10290", host, "");
			}
			
		} else if (historyPath.equals(neighborhood.getDesktopDir().getPath())) {
			navigator.selectIndex(0);
		} else if (UIConstants.OS == 0 && DocumentFileKit.isLoginHidden() && systemDialogFlag) {
			navigator.navigateToDefaultCloud();
		} else if (UIConstants.OS == 1) {
			navigator.selectIndex(0);
		} else {
			navigator.populateFromPath(historyPath);
		}
		loadingPath = false;
	}
	
	// Load visited file history from settings cache
	private void loadHistory() {
		
		Integer countEntry = (Integer) super.settings.getValue(14, 13);
		if (countEntry == null || countEntry.intValue() == 0)
			return;
		
		int count = countEntry.intValue();
		for (int i = 1; i <= count; i++) {
			String entry = (String) super.settings.getValue(14, 13 + i);
			if (entry != null) {
				fileNameBox.addItem(entry);
			}
		}
		ETextField edt = (ETextField) fileNameBox.getEditor();
		edt.setText("");
	}
	
	/**
	 * Adds the text unless an equal item exists, then selects it. The action listener is detached
	 * meanwhile so selecting the item does not run onEditorEnter. When the box held 11 items
	 * before this call, the first item is removed to keep the history short.
	 */
	public void addHistoryEntry(String text) {
		int count = fileNameBox.getItemCount();
		boolean flag = true;
		for (int i = 0; i < count; i++) {
			String t = (String) fileNameBox.getItemAt(i);
			if (t.equals(text)) {
				flag = false;
				break;
			}
		}
		fileNameBox.removeActionListener(this);
		if (flag)
			fileNameBox.addItem(text);
		fileNameBox.setSelectedItem(text);
		if (count == 11)
			fileNameBox.removeItemAt(0);
			
		fileNameBox.getEditor().getEditorComponent().requestFocus();
		fileNameBox.getEditor().selectAll();
		
		fileNameBox.addActionListener(this);
	}
	
	/**
	 * Runs completion after a keystroke that inserts text in the file name editor, and keeps the
	 * OK button and the file table in step with what is typed.
	 */
	@Override
	public void onFileNameKeyReleased(KeyEvent e) {
		
		int k = e.getKeyCode();
		
		if (k == KeyEvent.VK_ALT || e.isAltDown()) {
			lastTypedText = "";
			return;
		}
		
		ETextField edt = (ETextField) fileNameBox.getEditor();
		// Skip while the input method is still composing, unless Enter was pressed
		if ((edt.getComposition().isActive()
				|| (TextEditor.getInputMethodState() == 1 && edt.getImeHandler().isComposing()))
				&& k != KeyEvent.VK_ENTER)
			return;
		
		String tmp = (String) edt.getItem();
		if (tmp.trim().equals("")) {
			return;
		}
		
		// VK_UP, VK_DOWN and the keypad up and down keys (224 and 225) browse the history, so they
		// re-enable OK and drop the table selection.
		if (k == KeyEvent.VK_DOWN || k == KeyEvent.VK_UP ||
				k == 225 || k == 224) {
			checkOkButton(true);
			fileTable.resetSelection();
		}
		
		// Accepts only keys that can insert text: letters, digits, keypad digits, punctuation and
		// a few editing keys. Anything else, except Enter, ends here.
		boolean filter = ((k >= 65 && k <= 90) || (k >= 45 && k <= 57)
				|| (k >= 96 && k <= 105) || k == 8 || k == 32 || k == 35 || k == 36
				|| k == 37 || k == 39 || k == 59 || k == 61 || k == 91
				|| k == File.separatorChar || k == 93 || k == 106 || k == 107 || k == 109
				|| k == 110 || k == 111 || k == 127 || k == 192 || k == 222);
		
		if (!filter && k != KeyEvent.VK_ENTER) {
			return;
		}
		
		// Deletion, Home, End and arrow keys passed the filter above but must not trigger
		// completion, since the user is editing rather than extending the text.
		if (k == 8 || k == 226 || k == 227 || k == 225 || k == 224
				|| k == 127 || k == 36 || k == 35 || k == 37 || k == 39
				|| k == 40 || k == 38) {
			return;
		}
		
		fileTable.resetSelection();
		// Same text as last time needs no new completion; only Enter forces it.
		if (tmp.equals(lastTypedText) || tmp.equals(lastResolvedPath)) {
			if (k != KeyEvent.VK_ENTER)
				return;
		}
		
		if (!ok.isEnabled()) {
			checkOkButton(true);
		}
		navigator.updateToolbar(20);
		
		lastTypedText = tmp;
		
		// A null result means no completion was found and the editor keeps the typed text.
		String text = autoComplete(tmp);
		if (text == null)
			return;
		lastResolvedPath = text;
		
		// The editor shows only the leaf of the completed path, and the caret is moved back to the
		// typed length so the added part follows what the user typed.
		edt.setItem(ShellFileIcons.getLeafName(text));
		
		edt.moveCaretPosition(tmp.length());
	}
	
	/**
	 * Saves settings before the flags are changed, then resets singleSelect so the next dialog
	 * starts without it.
	 */
	@Override
	public void close() {
		saveSettings();
		closing = true;
		dialogOpen = false;
		setSingleSelect(false);
		super.close();
	}
	
	/**
	 * On OS 1 with a native chooser pending in open mode, the filters are handed over as flat
	 * pairs of extension and description, which addFilter collected, plus an all-files pair when
	 * that filter was added. A non-empty native result clears the pending flag and is returned;
	 * otherwise the files gathered by confirmSelection are returned compacted.
	 */
	public File[] getSelectedFiles() {
		if (nativeDialogPending && UIConstants.OS == 1
				&& openMode) {
			String nowPath = navigator
					.getSelectedPath();
			// The native chooser starts in the navigator's folder only when that folder exists on
			// disk.
			if (!new File(nowPath).exists())
				nowPath = null;
			
			if (includeAllFilter) {
				filterList.add("*.*");
				filterList.add("所有文件");
			}
			
			int filterCount = 0;
			Object[] filters = filterList.toArray();
			if (filters != null)
				filterCount = filters.length;
			
			String[] filters2 = new String[filterCount];
			System.arraycopy(filters, 0, filters2, 0, filterCount);
			
			File[] files = FileDialogs.linked(
					getParent(), app,
					openMode ? 0 : 1, singleSelect,
					getTitle(), filters2, nowPath,
					!openMode);
			
			if (files != null && files.length > 0) {
				nativeDialogPending = false;
				return files;
			}
		}
		
		if (pendingCleanup && UIConstants.OS == 0) {
			DocumentFileKit.isLoginHidden();
		}
		
		return (File[]) SheetUtils
				.compactArray(selectedFiles);
	}
	
	/**
	 * Returns the first of the selected files, or null when the dialog was closed without a
	 * selection.
	 */
	public File getSelectedFile() {
		File[] files = getSelectedFiles();
		return files != null ? files[0] : null;
	}
	
	// Check ESC and Enter
	@Override
	public void checkEscAndCR(int keyCode) {
		if (keyCode == KeyEvent.VK_ESCAPE) {
			super.setDialogResult(0);
			super.close();
		}
	}
	
	// Shows the drop-down menu of the OK button (open, read-only, copy)
	private boolean showContextMenu(ActionEvent e) {
		
		// ID -1 builds and shows the menu under the OK button, ID -2 clears the menu selection
		// path, and any other ID returns false so actionPerformed treats the event as a plain OK
		// click.
		if (e.getID() == -1) {
			
			EButtonMenu popup = new EButtonMenu("", null, 3853, 0, 1073741952);
			int menuLength = menuLabels.length;
			boolean enableMenus = false;
			// The read-only and copy items are enabled only when the selection resolves to an
			// existing file on disk, or when the recent-files view is shown.
			if (fileTable != null && fileTable.hasSelection()) {
				String nowPath = null;
				if (fileTable.getSelectedPath() != null)
					nowPath = fileTable.getSelectedPath();
				else if (fileTable.getSelectedItem() != null)
					nowPath = navigator
							.getSelectedPath() + File.separator + (String) fileNameBox.getEditor().getItem();
				
				if (nowPath != null && new File(nowPath).exists()
						&& new File(nowPath).isFile())
					enableMenus = true;
				else if (nowPath != null && 
						 toolbar.getSelectedIndex() == 0 && navigator != null 
						 && ShellFileIcons.getRecentDirectory().equals(navigator.getSelectedPath())) {
					enableMenus = true;
				}
			}
			
			boolean enabled = (fileType == 10 || fileType == 12)
					|| enableMenus;
			
			menuBusy = true;
			String[] files = fileTable.getSelectedFiles();
			menuBusy = false;
			
			// For PDF documents the menu has only the first item. Otherwise, any selected name
			// ending in pdf or ofd turns the read-only and copy items off.
			if (PdfSupport.getPdfType() == app.getDocumentType()) {
				menuLength = 1;
			} else if (files != null) {
				String tmp[] = files;
				for (String tmp2 : tmp) {
					if (tmp2 != null
							&& (tmp2.toLowerCase().endsWith("pdf")
									|| tmp2.toLowerCase().endsWith("ofd"))) {
						enabled = false;
						break;
					}
				}
			}
			
			EMenuItem[] item = new EMenuItem[menuLength];
			for (int i = 0; i < menuLength; i++) {
				item[i] = EMenuItem.create(menuLabels[i], menuMnemonics[i], (i + 1) << 8, this);
			}
			
			// Item 2 needs boundsApplied and the import radio not chosen; item 3 also needs
			// fileType other than 12. The item orders are 256, 512 and 768, which actionPerformed
			// shifts back to 1, 2 and 3.
			if (!simpleMenu && menuLength > 1) {
				if (boundsApplied && getRadioSelection() != 1)
					item[1].setEnabled(enabled);
				else
					item[1].setEnabled(false);
				
				if (boundsApplied && fileType != 12
						&& getRadioSelection() != 1)
					item[2].setEnabled(enabled);
				else
					item[2].setEnabled(false);
			}
			
			popup.add(item);
			popup.setActionListener(this);
			popup.show(ok, 0, 0);
			return true;
		} else if (e.getID() == -2) {
			EMenuSelectionManager.clearPath();
			return true;
		}
		
		return false;
	}
	
	/**
	 * Runs when the file type box changes. It applies the chosen filter to the table, hides the
	 * import options for the all-files filter or the blank placeholder, and refreshes the listing.
	 */
	private void onFilterSelected() {
		if (!itemListenerEnabled)
			return;
		
		// The typed name is kept aside while the editor is emptied for refiltering, then restored
		// at the end.
		String typedName = (String) fileNameBox.getEditor().getItem();
		
		ETextField edt = (ETextField) fileNameBox.getEditor();
		edt.setText("");
		
		String fileName = "".trim();
		File file = new File(fileName);
		
		if (file.exists() && DirectoryModel.isDirectory(file, null)) {
			confirmSelection();
			fileNameBox.getEditor().setItem(null);
		} else if (UIConstants.OS == 1 || fileName.indexOf(':') > 0) {
			if (file.exists() && file.isFile()) {
				fileNameBox.getEditor().setItem(file.getParent());
				confirmSelection();
				fileName = file.getName();
				
				int index = fileName.lastIndexOf(".");
				if (index > 0 && index < fileName.length())
					fileName = fileName.substring(0, index);
				
				fileNameBox.getEditor().setItem(fileName.trim());
			}
		}
		
		fileName = (String) fileNameBox.getEditor().getItem();
		fileTable.setNameFilter(fileName.equals("") ? null : fileName);
		
		// A real filter removes the blank placeholder added by addBlankFilter; the all-files
		// filter means no table filter at all.
		Object selectedFilter = fileTypeBox.getSelectedItem();
		if (selectedFilter instanceof FileFilter) {
			fileTypeBox.removeItem(" ");
			fileTable.setFilter(null);
			
			FileFilter filter = (FileFilter) selectedFilter;
			if (filter.equals(allFilesItem)) {
				setImportOptionsVisible(false);
				fileTable.setFilter(null);
			} else {
				fileTable.setFilter(filter);
			}
		} else {
			// The blank placeholder only hides the import options and returns early, without
			// refreshing or restoring the typed name.
			if (selectedFilter.toString().equals(" ")) {
				setImportOptionsVisible(false);
				return;
			}
			setImportOptionsVisible(false);
			fileTable.setFilter(null);
		}
		
		// The navigator's listener is off during refresh so its events do not feed back into the
		// dialog; while initializing no refresh is done.
		navigator.setListenerEnabled(false);
		if (!initializing)
			navigator.refresh();
		navigator.setListenerEnabled(true);
		
		((ETextField) fileNameBox.getEditor()).setText(typedName);
	}
	
	public void setDialogTitle(String title) {
		setTitle(title);
	}
	
	/**
	 * Replaces the OK button with a new single button at the same bounds, so the drop-down menu is
	 * gone. The old button is handed to addRemovedComponent and setButton re-registers the OK and
	 * Cancel pair.
	 */
	public void setOkButtonText(String text) {
		okButtonText = text;
		Rectangle bounds = ok.getBounds();
		contentPanel.remove(ok);
		addRemovedComponent(ok);
		ok = new EButton(text);
		ok.setDoubleButton(false);
		ok.addActionListener(this);
		ok.setBounds(bounds);
		super.setButton(ok, cancel);
		contentPanel.add(ok);
	}
	
	/**
	 * Keeps the existing button and changes only its text and mnemonic, which onVisibilityChanged
	 * puts back later.
	 */
	public void setOkTextAndMnemonic(String text, char mnemonic) {
		mnemonicChar = mnemonic;
		okButtonText = text;
		ok.setText(text, mnemonic);
	}
	
	/**
	 * A null filter only refreshes the listing with the current filter; otherwise the combo
	 * selection changes, and onFilterSelected reacts to it through actionPerformed.
	 */
	public void selectFilter(FileFilter filter) {
		fileTable.setNameFilter(null);
		
		if (filter == null) {
			navigator.setListenerEnabled(false);
			navigator.refresh();
			navigator.setListenerEnabled(true);
		} else {
			fileTypeBox.setSelectedItem(filter);
		}
	}
	
	@Override
	public void resetFileType() {
		fileTypeBox.setSelectedItem(allFilesItem);
	}
	
	@Override
	public void selectFilterByName(String code) {
		int l = fileTypeBox.getItemCount();
		for (int i = 0; i < l; i++) {
			String fe = fileTypeBox.getItemAt(i).toString();
			if (code.trim().equals(fe)) {
				fileTypeBox.setSelectedIndex(i);
				break;
			}
		}
	}
	
	/**
	 * Same match as selectFilterByName, but with itemListenerEnabled off so onFilterSelected does
	 * not run.
	 */
	public void selectFilterQuietly(String code) {
		itemListenerEnabled = false;
		
		int l = fileTypeBox.getItemCount();
		for (int i = 0; i < l; i++) {
			String fe = fileTypeBox.getItemAt(i).toString();
			if (code.trim().equals(fe)) {
				fileTypeBox.setSelectedIndex(i);
				break;
			}
		}
		
		itemListenerEnabled = true;
	}
	
	/**
	 * Inserts one blank " " item at the top and selects it; a second call finds it and does
	 * nothing. onFilterSelected treats this item as "no filter" and removes it once a real filter
	 * is chosen.
	 */
	public void addBlankFilter() {
		int l = fileTypeBox.getItemCount();
		for (int i = 0; i < l; i++) {
			String fd = fileTypeBox.getItemAt(i).toString();
			if (fd.equals(" "))
				return;
		}
		fileTypeBox.insertItemAt(" ", 0);
		fileTypeBox.setSelectedItem(" ");
		return;
	}
	
	/**
	 * Sets the table filter directly without changing the combo selection; null clears it, and a
	 * name with no matching item leaves the filter as it was.
	 */
	public void applyFilterName(String filterName) {
		if (filterName == null) {
			fileTable.setFilter(null);
			return;
		}
		
		int l = fileTypeBox.getItemCount();
		for (int i = 0; i < l; i++) {
			String fileType2 = filterName.trim();
			if (fileType2.equals(fileTypeBox.getItemAt(i).toString())) {
				fileTable.setFilter((FileFilter) fileTypeBox
						.getItemAt(i));
				break;
			}
		}
	}
	
	/**
	 * Adds the filter to the combo and, unless it is the all-files entry, records the text in its
	 * last parentheses and the text before them as an extension and description pair. Example:
	 * "Text (*.txt)" gives "*.txt" and "Text ". Descriptions without both parentheses only reach
	 * the combo.
	 */
	public void addFilter(FileFilter filter) {
		fileTable.setNameFilter(null);
		
		fileTypeBox.addItem(filter);
		
		String ds = filter.getDescription();
		if (ds.startsWith("所有文件")) {
			includeAllFilter = true;
			return;
		}
		
		if (ds != null) {
			String extension = null;
			String extensionDesc = null;
			int m1 = ds.lastIndexOf("(");
			int m2 = ds.lastIndexOf(")");
			
			if (m1 != -1 && m2 != -1) {
				extension = ds.substring(m1 + 1, m2);
				extensionDesc = ds.substring(0, m1);
				filterList.add(extension);
				filterList.add(extensionDesc);
			}
		}
		return;
	}
	
	public void setFileType(int index) {
		fileType = index;
	}

	/** The type of the entry last selected in the file list (10 and 12 are files). */
	public int getFileType() {
		return fileType;
	}
	
	public void clearFilters() {
		itemListenerEnabled = false;
		fileTypeBox.removeAllItems();
		itemListenerEnabled = true;
	}
	
	/**
	 * Indexes at or past the item count are ignored.
	 */
	public void removeFilterAt(int index) {
		if (index < fileTypeBox.getItemCount())
			fileTypeBox.removeItemAt(index);
	}
	
	public void removeFilter(FileFilter filter) {
		fileTypeBox.removeItem(filter);
	}
	
	public String getEditorText() {
		return (String) ((ETextField) fileNameBox.getEditor()).getItem();
	}
	
	/**
	 * Returns a snapshot of the combo items in their current order.
	 */
	public Object[] getFilterItems() {
		int l = fileTypeBox.getItemCount();
		Object[] items = new Object[l];
		for (int i = 0; i < l; i++)
			items[i] = (Object) fileTypeBox.getItemAt(i);
		return items;
	}
	
	/**
	 * Blank input only clears the editor. Otherwise the item is added even when it is already
	 * listed, unlike addHistoryEntry, and it is selected with the listener detached so
	 * onEditorEnter does not run.
	 */
	public void addEditorItem(String item) {
		if (item.trim().equals("")) {
			ETextField edt = (ETextField) fileNameBox.getEditor();
			edt.setText("");
			return;
		}
		fileNameBox.addItem(item);
		fileNameBox.removeActionListener(this);
		fileNameBox.setSelectedItem(item);
		fileNameBox.addActionListener(this);
	}
	
	public int getSelectedMenuOrder() {
		return selectedMenuOrder;
	}
	
	/**
	 * A null path means AppPaths.getPath(0). A path that is not an existing folder is replaced by
	 * the insert-file, insert-picture or insert-object folder for location 2, 3 or 4 and opened
	 * with openPath; for other locations the call does nothing.
	 */
	@Override
	public void setPathText(String path) {
		if (pathChangeInProgress) {
			return;
		}
		pathChangeInProgress = true;
		
		if (path == null) {
			path = AppPaths.getPath(0);
		}
		
		File input = new File(path);
		
		if (path.equals(neighborhood.getDesktopDir().getPath())) {
			navigator.selectIndex(0);
			
		} else if (!DirectoryModel.isDirectory(input, null) || !input.exists()) {
			if (locationType == 2) {
				path = this.app.getUserPaths().getInsertFileDir();
				
			} else if (locationType == 3) {
				path = this.app.getUserPaths().getInsertPictureDir();
				
			} else if (locationType == 4) {
				path = this.app.getUserPaths().getInsertObjectDir();
				
			} else {
				return;
			}
			
			openPath(path);
			
		} else {
			
			// UNC paths on a known host that are not reachable yet first select the network folder
			// item and the host's resource; unknown hosts get a message, but the path is still
			// populated.
			if (path.startsWith("\\\\")) {
				int pos = path.indexOf(File.separator, 2);
				String host = path.substring(2, pos < 0 ? path.length() : pos);
				if (neighborhood.isLoad() && neighborhood.hasNetName(host)) {
					input = new File(path);
					if (!input.exists()) {
						navigator.selectFolderItem(openMode);
						fileTable.selectNetResource(host);
					}
				} else {
					MessageBox.showMessage(this, "c10290", host, "");
				}
			}
			navigator.populateFromPath(path);
			
		}
	}
	
	/**
	 * super.actionPerformed runs first; when it reports a button click only the layout is redone.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
		if (buttonClicked) {
			doLayout();
			return;
		}
		
		Object source = e.getSource();
		
		if (source instanceof EButtonMenu) {
			if (e.getID() == 0) {
				ok.closePopup();
			}
			
		} else if (source instanceof EMenuItem) {
			
			// A menu item confirms with result -1 and records which of the three actions was
			// chosen, both for this dialog and statically.
			super.setDialogResult(-1);
			selectedMenuOrder = ((EMenuItem) source).order >> 8;
			lastSelectedOrder = ((EMenuItem) source).order >> 8;
			confirmSelection();
			
		} else if (source == ok) {
			
			if (!showContextMenu(e)) {
				
				String nowText = (String) fileNameBox.getEditor().getItem();
				// With text typed and no table row past the first selected, the table selection is
				// reset so confirmSelection works from the typed name.
				if (!nowText.equals("")) {
					if (fileTable.getTable() == null
							|| fileTable.getTable().getSelectedRow() <= 0) {
						fileTable.resetSelection();
						fileNameBox.getEditor().getEditorComponent().requestFocus();
						fileNameBox.getEditor().selectAll();
					}
				}
				
				confirmSelection();
				
			}
			
		} else if (source == cancel) {
			
			// Cancel clears the chosen file and the recent items, so callers see no selection.
			selectedFile = null;
			recentItems = null;
			
		} else if (source == fileTypeBox) {
			onFilterSelected();
			
		} else if (source == fileNameBox) {
			
			onEditorEnter();
			
		} else if (source == dataSourceButton) {
			
			// The dialog is hidden while DataSourceDialog runs on the active sheet with this
			// dialog passed to it.
			setVisible(false);
			DataSourceDialog
					.showDialog(app.getMainControl().getModel()
							.getActiveSheet(), app.getFrame(), true, 0, this);
			
		}
	}
	
	/**
	 * Creates the radios when none exist and the all-files filter is selected, then enables them:
	 * new-file follows the argument, and import also needs an active, writable document with a
	 * negative document type and no PDF path. Location 11 allows import only.
	 */
	public void updateImportRadios(boolean every) {
		
		if (importRadio == null && isAllFilesSelected()) {
			setImportOptionsVisible(true);
		}
		
		if (importRadio == null)
			return;
		
		newFileRadio.setEnabled(every);
		if (app.getFrameControl().activeDocument != null && !app.getDocumentHandler().isReadOnly(null) &&
				(app.getDocumentType() < 0 && !PdfSupport.isPdfType(app.getDocumentPath()))) {
			importRadio.setEnabled(every);
		} else {
			importRadio.setEnabled(false);
		}
		
		if (locationType == 11) {
			importRadio.setEnabled(true);
			newFileRadio.setEnabled(false);
		}
	}
	
	/**
	 * Only for locations -1 and 11, and not while suppressNavigate is set; link mode always hides.
	 * The radios are created once, and on OS 0 with the login hidden the system dialog never puts
	 * them or the separator on the panel.
	 */
	public void setImportOptionsVisible(boolean every) {
		if (locationType != -1 && locationType != 11)
			return;
		
		if (suppressNavigate)
			return;
		
		if (linkMode)
			every = false;
			
		// The radio row sits directly above the file name box, one radio height plus one separator
		// height higher.
		int radioY = fileNameBox.getLocation().y
				- LayoutMetrics.radioHeight - LayoutMetrics.separatorHeight;
		
		if (importRadio == null) {
			importRadio = new ERadioButton("导入到当前文件(M)", false, 'M');
			newFileRadio = new ERadioButton("新建一个文件(C)", true, 'C');
			
			EButtonGroup bg = new EButtonGroup(null, this, ok, null);
			if (UIConstants.OS != 0 ||
					(!DocumentFileKit.isLoginHidden() || !systemDialogFlag)) {
				bg.add(importRadio);
				bg.add(newFileRadio);
			}
			
			if (app.getFrameControl().activeDocument == null || app.getDocumentHandler().isReadOnly(null)
					|| (app.getDocumentType() >= 0 || PdfSupport.isPdfType(app.getDocumentPath()))) {
				importRadio.setEnabled(false);
			}
		}
		
		if (separator == null) {
			separator = new JSeparator();
		}
		separator.setBackground(UIConstants.OBJECT_BRIGHTER_BACKCOLOR);
		separator.setForeground(UIConstants.OBJECT_DARKER_BACKCOLOR);
		separator.setPreferredSize(new Dimension(
				contentWidth, LayoutMetrics.separatorHeight - UIConstants.DPIAdjust(2)));
		
		newFileRadio.setPreferredSize(new Dimension(
				spacing, LayoutMetrics.radioHeight));
		importRadio.setPreferredSize(new Dimension(
				spacing, LayoutMetrics.radioHeight));
		
		// Showing shrinks the file table by 30 DPI-adjusted pixels and places import and new-file
		// side by side with the separator under them; hiding removes all three and gives the table
		// back its full height.
		if (every) {
			if (!detailsShown) { // Show on demand
				
				fileTable.setPreferredSize(new Dimension(fullWidth,
						listHeight - UIConstants.DPIAdjust(30)));
				if (UIConstants.OS != 0 ||
						(!DocumentFileKit.isLoginHidden()
								|| !systemDialogFlag)) {
					importRadio.added(contentPanel,
							leftWidth + padding,
							radioY);
					newFileRadio.added(contentPanel,
							leftWidth + padding + spacing + LayoutMetrics.hGap,
							radioY);
				}
				separator.setBounds(leftWidth + padding,
						radioY + LayoutMetrics.radioHeight + UIConstants.DPIAdjust(2),
						contentWidth,
						LayoutMetrics.separatorHeight);
				
				if (UIConstants.OS != 0 ||
						(!DocumentFileKit.isLoginHidden() || !systemDialogFlag)) {
					contentPanel.add(separator);
				}
				detailsShown = true;
				
			}
		} else {
			if (detailsShown) {
				contentPanel.remove(importRadio);
				super.addRemovedComponent(importRadio);
				
				contentPanel.remove(newFileRadio);
				super.addRemovedComponent(newFileRadio);
				
				contentPanel.remove(separator);
				super.addRemovedComponent(separator);
				
				fileTable.setPreferredSize(new Dimension(fullWidth, listHeight));
				
				detailsShown = false;
			}
		}
		
		// For documents with a positive type the radios stay invisible even when they have been
		// added.
		if (app.getDocumentType() > 0) {
			importRadio.setVisible(false);
			newFileRadio.setVisible(false);
		}
		
		contentPanel.revalidate();
		contentPanel.repaint();
	}
	
	/**
	 * 1 means import into the current file and 2 means a new file; a missing or disabled import
	 * radio always counts as 2.
	 */
	public int getRadioSelection() {
		if (importRadio == null) {
			return 2;
		}
		
		if (!importRadio.isEnabled())
			return 2;
		
		return importRadio.isSelected() ? 1 : 2;
	}
	
	/**
	 * Visible in plain open mode with no layout pending shows the default open label; any other
	 * state shows the custom label and mnemonic.
	 */
	@Override
	public void onVisibilityChanged(boolean visible) {
		if (ok == null)
			return;
		
		if (visible && !saveMode && !layoutPending) {
			ok.setText("  ".concat("打开(O)"));
			ok.setMnemonic('o');
		} else {
			ok.setText(okButtonText);
			ok.setMnemonic(mnemonicChar);
		}
	}
	
	public String getHttpUrl() {
		return this.httpUrl;
	}
	
	public void selectFileAt(int index) {
		fileContext.changeDirectory(ShellFileIcons.getFtpDirectory(), false);
		// Downloads into the FTP folder either the file at index in selectedFiles or, when there
		// is no array, selectedFile. One of the two must be non-null.
		fileContext.download(selectedFiles != null ? selectedFiles[index].getName()
				: selectedFile.getName());
	}
	
	/**
	 * Re-runs the post-load step during a search; otherwise it reselects the current row when the
	 * editor has text or a row is selected.
	 */
	@Override
	public void onCancelled() {
		navigator.refreshSelection();
		if (navigator.isSearchActive()) {
			onAfterLoad();
			
		} else {
			int i = -1;
			if (fileTable.getTableModel() != null)
				i = fileTable.getTableModel().findSelectedRow();
			
			String editorName = (String) fileNameBox.getEditor().getItem();
			if (!editorName.equals("") || i != -1) {
				fileTable.selectCurrent();
				fileTable.revalidate();
			}
		}
	}
	
	/**
	 * The trimmed editor text becomes the table's name filter, and blank text clears it.
	 */
	@Override
	public void onPrepare() {
		String editorName = (String) fileNameBox.getEditor().getItem();
		editorName = editorName.trim();
		if (editorName.equals("")) {
			editorName = null;
		}
		fileTable.setNameFilter(editorName);
	}
	
	/**
	 * Static; while set, onVisibilityChanged keeps the custom OK label.
	 */
	public static boolean saveMode;
	
	/**
	 * Static; while set, confirmSelection ignores typed paths and quoted lists and takes the table
	 * selection.
	 */
	public static boolean pathInputLocked;
	
	/**
	 * Static; close clears it.
	 */
	public static boolean dialogOpen;

	/** Raised while a double click in the file list opens the selection: folders are then entered. */
	public static boolean doubleClicking;
	
	public boolean isAllFilesSelected() {
		return getSelectedFilter().equals(allFilesItem);
	}
	
	/**
	 * Stores boundsApplied, which showContextMenu requires before it enables the read-only and
	 * copy items.
	 */
	public void setFilterEnabled(boolean enabled) {
		boundsApplied = enabled;
	}
	
	public boolean isDirectoryAllowed() {
		return selectable;
	}
	
	/**
	 * Alt shortcuts are handled first. Down arrow on OK opens its drop-down, and Enter confirms
	 * unless the name box popup is open. In the editor, Backspace on empty text syncs the folder
	 * selection, and Escape with the popup closed cancels with result 0.
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		
		if (handleAltShortcut(e)) {
			e.consume();
			return;
		}
		
		if (e.getSource().equals(ok)) {
			if (e.getKeyCode() == 40) {
				e.consume();
				ok.popup(true);
			}
		}
		
		int code = e.getKeyCode();
		if (code == KeyEvent.VK_ENTER) {
			if (fileNameBox.isPopupVisible())
				return;
			confirmSelection();
			e.consume();
		}
		
		if (e.getSource().equals(fileNameBox.getEditor().getEditorComponent())) {
			String editorName = ((String) ((ETextField) fileNameBox
					.getEditor()).getItem());
			if (editorName.equals(""))
				if (code == KeyEvent.VK_BACK_SPACE) {
					navigator.syncFolderSelection();
					return;
				}
			if (!fileNameBox.isShowing())
				return;
			
			if (fileNameBox.isPopupVisible()) {
				if (code == KeyEvent.VK_ENTER) {
					fileNameBox.setPopupVisible(false);
				}
			} else {
				if ((e.getKeyCode() == KeyEvent.VK_ESCAPE)) {
					selectedFile = null;
					e.consume();
					super.setDialogResult(0);
					close();
				}
			}
		}
		return;
		
	}
	
	/**
	 * Any throwable from onCancelled is discarded so the background thread ends quietly.
	 */
	@Override
	public void run() {
		try {
			onCancelled();
		} catch (Throwable e) {
		}
		if (fileNameBox != null && fileTable != null)
			return;
		
	}
	
	/**
	 * An empty folder disables OK only when the editor is blank, marks the toolbar with an error
	 * state and clears the row. Otherwise the row just past the folder count is selected, so with
	 * 3 folders row 3 is chosen.
	 */
	@Override
	public void onAfterLoad() {
		
		FileTableModel fi = fileTable.getTableModel();
		if (fi.getFileCount() == 0) {
			if (getEditorText().trim().equals("")) {
				checkOkButton(false);
			}
			navigator.updateToolbarForPath(20, "error");
			fi.setSelectedRow(-1);
			return;
		}
		checkOkButton(true);
		fi.setSelectedRow(fi.getFolderCount());
		fileTable.selectCurrent();
	}
	
	/**
	 * Both arrays are read by the same index in showContextMenu, so they must have matching
	 * lengths.
	 */
	public void setMenuItems(String[] labels, char[] mnemonics) {
		this.menuLabels = labels;
		this.menuMnemonics = mnemonics;
	}
	
	public void setSimpleMenu(boolean simple) {
		simpleMenu = simple;
	}
	
	public boolean isNativeDialog() {
		return nativeDialog;
	}
	
	public void setNativeDialog(boolean nativeDialog) {
		this.nativeDialog = nativeDialog;
	}
	
	public ImportSource getDefaultFilter() {
		return defaultFilter;
	}
	
	public void setDefaultFilter(ImportSource defaultFilter) {
		this.defaultFilter = defaultFilter;
	}
	
	public String getStartDirectory() {
		return startDirectory;
	}
	
	public void setStartDirectory(String startDirectory) {
		this.startDirectory = startDirectory;
	}
	
	public Vector getFileFilters() {
		return fileFilters;
	}
	
	public void setFileFilters(Vector fileFilters) {
		this.fileFilters = fileFilters;
	}
	
	public int getVisibleRows() {
		return visibleRows;
	}
	
	public void setVisibleRows(int visibleRows) {
		this.visibleRows = visibleRows;
	}
	
	public void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}
	
	@Override
	public boolean isSaveMode() {
		return confirmed;
	}
	
	public void setShowingPreview(boolean showingPreview) {
		this.showingPreview = showingPreview;
	}
	
	@Override
	public boolean canGoUp() {
		return showingPreview;
	}
	
	/**
	 * Unregisters the dialog, disposes the table, navigator, toolbar and file context, detaches
	 * listeners and nulls the fields. Most other methods dereference these fields, so the dialog
	 * cannot be used afterwards.
	 */
	public void releaseResources() {
		app.removeDialog(this);
		getRootPane().setBorder(null);
		importRadio = null;
		newFileRadio = null;
		settings = null;
		selectedFile = null;
		if (fileTable != null) {
			fileTable.release();
			fileTable = null;
		}
		
		if (navigator != null) {
			navigator.stopLoading();
			navigator.dispose();
			navigator = null;
		}
		
		if (toolbar != null) {
			toolbar.dispose();
			toolbar = null;
		}
		
		if (fileContext != null) {
			fileContext.close();
			fileContext = null;
		}
		
		if (fileNameBox != null) {
			fileNameBox.getEditor().getEditorComponent().removeKeyListener(this);
			fileNameBox.removeActionListener(this);
			fileNameBox = null;
		}
		
		if (fileTypeBox != null) {
			fileTypeBox.removeActionListener(this);
			fileTypeBox = null;
		}
		
		allFilesItem = null;
		recentItems = null;
		settings = null;
		
		if (recentItems != null) {
			for (int n = recentItems.length - 1; n >= 0; n--) {
				recentItems[n] = null;
			}
		}
		if (selectedFiles != null) {
			for (int n = selectedFiles.length - 1; n >= 0; n--) {
				selectedFiles[n] = null;
			}
		}
		ok = null;
		app = null;
		
		ShellFileIcons.releaseCaches();
		
	}
	
	/**
	 * Must run after layout, since it reads the current box sizes. Both boxes shrink by one button
	 * width plus a gap, and the data source button is placed at the right end of the name box's
	 * current width on the same row.
	 */
	public void layoutDataSourceButton() {
		int numButtonWidth = ScreenMetrics.buttonWidth
				+ LayoutMetrics.hGap;
		
		fileNameBox.setPreferredSize(new Dimension(
				fileNameBox.getWidth() - numButtonWidth,
				fileNameBox.getHeight()));
		
		fileTypeBox.setPreferredSize(new Dimension(
				fileTypeBox.getWidth() - numButtonWidth,
				fileTypeBox.getHeight()));
		
		dataSourceButton = new EButton("数据源(S)...", 'S');
		dataSourceButton.setPreferredSize(new Dimension(
				ScreenMetrics.buttonWidth, UIConstants.DPIAdjust(22)));
		dataSourceButton.added(contentPanel,
				fileNameBox.getX() + fileNameBox.getWidth()
						- ScreenMetrics.buttonWidth,
				fileNameBox.getY(), this);
		
		dataSourceButton.addActionListener(this);
		
		return;
	}
	
	public int getSelectedFilterIndex() {
		return fileTypeBox.getSelectedIndex();
	}
	
	/**
	 * Does nothing for documents with a positive type. The radios are created once in a plain
	 * ButtonGroup below the list, new-file on the left. Turning new-file off selects import.
	 */
	public void setNewFileEnabled(boolean enabled) {
		if (app.getDocumentType() > 0)
			return;
		
		if (this.newFileRadio == null) {
			this.importRadio = new ERadioButton(
					"导入到当前文件(M)", false, 'M');
			this.newFileRadio = new ERadioButton(
					"新建一个文件(C)", true, 'C');
			
			ButtonGroup bg = new ButtonGroup();
			bg.add(importRadio);
			bg.add(newFileRadio);
			
			newFileRadio.setPreferredSize(new Dimension(spacing, LayoutMetrics.radioHeight));
			newFileRadio.added(contentPanel, leftWidth + padding,
					headerHeight + listHeight + verticalGap - UIConstants.DPIAdjust(26));
			
			importRadio.setPreferredSize(new Dimension(spacing, LayoutMetrics.radioHeight));
			importRadio.added(contentPanel,
					leftWidth + padding + spacing + LayoutMetrics.hGap,
					headerHeight + listHeight + verticalGap - UIConstants.DPIAdjust(26));
		}
		
		newFileRadio.setEnabled(enabled);
		if (!enabled)
			importRadio.setSelected(true);
		return;
	}
	
	public static void setSingleSelect(boolean singleSelect2) {
		singleSelect = singleSelect2;
	}
	
	@Override
	public boolean isSelectionEnabled() {
		return singleSelect;
	}
	
	/**
	 * An existing file lists its parent folder, shows its name and reapplies the filter; an
	 * existing folder goes through setPathText. Anything else is populated as given, after the
	 * fallback folder is checked and created, and clearFileName then decides whether the name is
	 * shown.
	 */
	public void openPath(String path) {
		if (path == null)
			return;
		
		File file = new File(path);
		if (file.isFile() && file.exists()) {
			
			navigator.populateFromPath(
					file.getParent());
			fileNameBox.getEditor().setItem(file.getName());
			selectFilter(
					(FileFilter) getSelectedFilter());
			
		} else if (DirectoryModel.isDirectory(file, null)
				&& file.exists()) {
			setPathText(file.getPath());
		} else {
			String text = (String) app.getMainControl()
					.getSetting(0, 9, 14);
			
			if (text == null || !new File(text).exists()) {
				text = app.getUserPaths().getOpenDir();
				if (text == null || !new File(text).exists()) {
					text = AppPaths
							.getPath(0);
				}
				File docDir = new File(text);
				if (!docDir.exists() || !DirectoryModel.isDirectory(docDir, null)) {
					docDir.mkdir();
				}
			}
			
			navigator.populateFromPath(file.getPath());
			if (DialogOptions.clearFileName && text != null) {
				fileNameBox.getEditor().setItem("");
			} else {
				fileNameBox.getEditor().setItem(file.getName());
			}
			selectFilter((FileFilter) getSelectedFilter());
			
		}
	}
	
	public ArrayList getSelectedPaths() {
		return selectedPaths;
	}
	
	/**
	 * Returns true when the typed text was handled, whether it opened something, navigated or
	 * showed a message; false lets the caller go on. Every non-empty text is added to the history
	 * first.
	 */
	private boolean handleTypedPath(String pathString) {
		if (pathString.equals("")) {
			fileTable.setNameFilter(null);
			navigator.setListenerEnabled(false);
			navigator.refresh();
			navigator.setListenerEnabled(true);
			fileNameBox.getEditor().getEditorComponent().requestFocus();
			return true;
		}
		addHistoryEntry(pathString);
		
		if (pathString.toLowerCase().startsWith("http://")) {
			httpUrl = pathString;
			close();
			return true;
		}
		
		// The host is the text after the six-character ftp prefix up to the next slash, or all of
		// it when there is none. A downloaded file closes the dialog and opens the document;
		// otherwise the navigator moves to the returned path unless that is just the host.
		if (pathString.toLowerCase().startsWith("ftp://")) {
			int pos;
			String tmp = pathString.substring(6);
			pos = tmp.indexOf("/");
			String host = (pos < 0) ? pathString.substring(6) : tmp.substring(0, pos);
			((ETextField) fileNameBox.getEditor()).setText("");
			if (navigator.addFtpLocation(host)) {
				String downloadPath = FileSaveDialog.downloadFtpPath(
						app, pathString, navigator.ftpSites);
				if (downloadPath != null && downloadPath.length() > 0) {
					File downloadFile = new File(downloadPath);
					if (downloadFile.exists() && downloadFile.isFile()) {
						close();
						app.configStore.openDocument(downloadPath, 1, 1, "");
					} else {
						((ETextField) fileNameBox.getEditor()).setText("");
						if (!host.equals(downloadPath))
							navigator.navigateTo(downloadPath);
					}
				}
			}
			return true;
		}
		
		// UNC input: a known host's folder is listed, an existing file is chosen and the dialog
		// closes, and a bare host with a trailing separator just refreshes. Anything else,
		// including an unknown host, shows a message and selects the text.
		if (pathString.startsWith("\\\\")) {
			int pos = pathString.indexOf(File.separator, 2);
			if (pos < 0)
				pos = pathString.length();
			String host = pathString.substring(2, pos);
			if (neighborhood.isLoad() && neighborhood.hasNetName(host)) {
				File input = new File(pathString);
				if (!input.exists()) {
					navigator.selectFolderItem(openMode);
					fileTable.selectNetResource(host);
				}
				if (input.exists() && DirectoryModel.isDirectory(input, null)) {
					loadingPath = true;
					navigator.populateFromPath(readFileContent(input));
					loadingPath = false;
					
					((ETextField) fileNameBox.getEditor()).setText("");
					navigator.refresh();
					fileNameBox.getEditor().getEditorComponent().requestFocus();
					return true;
					
				} else if (input.isFile() && input.exists()) {
					selectedFile = input;
					if (selectedFiles == null || selectedFiles.length < 1) {
						selectedFiles = new File[1];
					}
					selectedFiles[0] = selectedFile;
					((ETextField) fileNameBox.getEditor()).setText("");
					close();
					return true;
				} else if (pos + 1 >= pathString.length()) {
					((ETextField) fileNameBox.getEditor()).setText("");
					navigator.refresh();
					fileNameBox.getEditor().getEditorComponent().requestFocus();
					return true;
				}
			}
			MessageBox.showMessage(this, "c10290", pathString, "");
			fileNameBox.getEditor().getEditorComponent().requestFocus();
			fileNameBox.getEditor().selectAll();
			return true;
		}
		
		if (pathString.endsWith(".lnk") && neighborhood.isLoad()) {
			pathString = ShortcutResolver
					.resolve(pathString);
		}
		
		// On OS 0 a path on an inaccessible partition is refused with a message before any file
		// check.
		if (UIConstants.OS == 0 && !ENativeMethods.isPartitionAccessible(pathString)) {
			MessageBox.show("c11194");
			fileNameBox.getEditor().selectAll();
			return true;
		} else {
			File input = new File(pathString);
			// Absolute files (OS 1, or a colon after the first character) are chosen at once and
			// the dialog closes; folders are listed instead.
			if (UIConstants.OS == 1 || pathString.indexOf(':') > 0) {
				if (input.isFile()) {
					selectedFile = input;
					if (selectedFiles == null || selectedFiles.length < 1) {
						selectedFiles = new File[1];
					}
					selectedFiles[0] = selectedFile;
					close();
					return true;
				}
			}
			if (DirectoryModel.isDirectory(input, null)) {
				
				selectedFile = null;
				((ETextField) fileNameBox.getEditor()).setText("");
				if (pathString.endsWith(":")) {
					pathString.concat(File.separator);
				}
				navigator.populateFromPath(readFileContent(input));
				fileNameBox.getEditor().getEditorComponent().requestFocus();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Builds selectedFiles from the typed text or the table selection and closes with result -1
	 * when every entry resolves. Otherwise it navigates, downloads or shows a message and keeps
	 * the dialog open.
	 */
	public void confirmSelection() {
		String nowPath = navigator.getSelectedPath();
		String fileName = ((String) fileNameBox.getEditor().getItem()).trim();
		
		// Remembered statically so onDialogShown reopens this folder next time.
		currentDirPath = nowPath;
		
		String[] selections = null;
		
		File file = null;
		// The typed text is used directly only when the dialog is visible, input is not locked,
		// and the text contains a separator and names an existing file; otherwise the selection
		// comes from a quoted list or the table.
		if (!isVisible() || pathInputLocked || fileName == null || fileName.length() <= 0
				|| ((fileName.indexOf("\\") < 0 && fileName.indexOf("/") < 0)
						|| !new File(fileName).isFile())) {
			if (openMode && !pathInputLocked && fileName != null && fileName.length() > 0) {
				// Several quoted names separated by blanks
				if (fileName.startsWith("\"") && fileName.indexOf(' ') > 0) {
					// Splitting on the quote-blank-quote separator leaves a stray quote at each
					// end, which is trimmed: the typed text "a.doc" "b.doc" becomes a.doc and
					// b.doc. Each name is resolved under the current folder; type 11 names are
					// kept as typed, a missing name aborts with a message, and existing folders
					// are skipped.
					String[] paths = fileName.split("\" \"");
					if (paths != null && paths.length > 0) {
						
						int len = paths.length;
						
						paths[0] = (paths[0] != null && paths[0].length() > 1) ? paths[0]
								.substring(1) : "";
						
						if (len > 1)
							paths[len - 1] = paths[len - 1].substring(0,
									paths[len - 1].length() - 1);
						
						ArrayList list = new ArrayList();
						String pathPrefix = nowPath + File.separator;
						String simple = "";
						
						for (int i = 0; i < len; i++) {
							if (fileTable.getFileType() == 11) {
								list.add(paths[i]);
								continue;
							}
							file = new File(pathPrefix.concat(paths[i]));
							if (file.isFile())
								list.add(pathPrefix.concat(paths[i]));
							else if (!file.exists()) {
								MessageBox.showMessage(this, "w10727", file
										.getName(), "");
								file = null;
								return;
							}
						}
						if (list != null && list.size() > 0)
							selections = (String[]) list.toArray(new String[0]);
						
						else {
							selections = fileTable.getSelectedFiles();
						}
					} else {
						selections = fileTable.getSelectedFiles();
					}
				} else {
					selections = fileTable.getSelectedFiles();
				}
				
			} else {
				selections = fileTable.getSelectedFiles();
			}
			
		} else {
			selections = new String[] { fileName };
		}
		
		if (selections != null) {
			boolean failed = false;
			// No selection at all: cloud type 15 takes the typed name, an http address is
			// downloaded to a temp file whose suffix comes from the last dot or is ".data", and
			// anything else becomes one null entry resolved below.
			if (selections.length == 0) {
				
				String fileNameLower = fileName.toLowerCase();
				
				if (navigator.getSelectedType() == 15) {
					selections = new String[1];
					selections[0] = fileName;
				} else if ((locationType == 2 && fileNameLower.startsWith("http://") 
						&& UIConstants.OS == 0)
						|| (1 == UIConstants.OS && fileNameLower.startsWith("http://"))) {
					
					try {
						int pos = fileName.lastIndexOf('.');
						String type = pos > 0 ? fileName.substring(pos) : ".data";
						File temp = File.createTempFile("temp", type);
						String target = temp.getAbsolutePath();
						if (!DocumentFileKit.copyUrlToFile(fileName, target)) {
							selections = new String[1];
							failed = true;
						} else {
							selections = new String[] { target };
						}
					} catch (Exception ex) {
						failed = true;
					}
					if (failed) {
						MessageBox.showPathMessage(this, "c10278", fileName,
								UIConstants.OS == 1 ? "/usr/local/filename" : "D:\\location\\filename", true);
						return;
					}
				} else {
					selections = new String[1];
					selections[0] = null;
				}
				
			}
			int count = selections.length;
			selectedFiles = new File[count];
			// The loop ends only by returning; passing the last entry sets result -1 and closes.
			for (int i = 0;; i++) {
				if (i >= count) {
					super.setDialogResult(-1);
					close();
					return;
				}
				// A null entry means the typed name must be resolved. When the table has focus
				// nothing is done; otherwise handleTypedPath gets the first try, and then the name
				// is joined to the current folder.
				if (selections[i] == null) {
					if (fileTable.getTable() != null)
						if (fileTable.getTable().hasFocus()) {
							return;
						}
					selectedFile = null;
					if (handleTypedPath(fileName))
						return;
					
					String newPathString = null;
					if (nowPath.endsWith(File.separator)) {
						newPathString = nowPath
								.concat(fileName);
					} else {
						newPathString = nowPath
								.concat(File.separator)
								.concat(fileName);
					}
					
					// Under driveName, earlier seen paths with the same leaf name are searched: a
					// file replaces the joined path, and a folder is listed instead.
					if (newPathString.startsWith(driveName)) {
						
						int length = ShellFileIcons.pathsSeen != null ? ShellFileIcons.pathsSeen
								.size()
								: 0;
						
						for (int k = 0; k < length; k++) {
							
							String seenPath = ShellFileIcons.pathsSeen.get(k).toString();
							int x = seenPath.lastIndexOf(File.separator);
							if (x == -1)
								continue;
							
							if (seenPath.substring(x + 1).equals(fileName)) {
								
								if (seenPath.endsWith(".lnk")) {
									seenPath = ShortcutResolver
											.resolve(seenPath);
								}
								
								if (new File(seenPath).isFile()) {
									newPathString = seenPath;
									break;
								}
								if (new File(seenPath).isDirectory()) {
									navigator.populateFromPath(seenPath);
									return;
								}
							} else
								continue;
						}
					}
					
					if (newPathString.endsWith(".lnk")) {
						if (neighborhood.isLoad()) {
							newPathString = ShortcutResolver
									.resolve(newPathString);
						}
					}
					
					// Names in the recent-cloud view are looked up by file name in the cached list
					// and marked downloadable. The dialog and the current document are then closed
					// and the file is opened through a cloud source.
					if (newPathString != null && newPathString.startsWith("最近访问")) {
						
						SimpleFileinfo simplefileinfo = null;
						if (WebOfficeHelper.cachedFileList != null) {
							Iterator it = WebOfficeHelper.cachedFileList
									.iterator();
							while (it.hasNext()) {
								SimpleFileinfo fi = (SimpleFileinfo) it
										.next();
								if (fileName != null && fi != null
										&& fileName
												.equals(fi.fileName)) {
									simplefileinfo = fi;
									simplefileinfo.setCanDownload(true);
									break;
								}
							}
						}
						
						CloudFileSource nc = new CloudFileSource(
								CloudAccount.getUserProperties(), 
								"/");
						close();
						if (app.currentDocument != null) {
							app.closeDocument(null, true);
						}
						nc.updateMenuState(app,
								simplefileinfo);
						
						app.executeCommand(8192, null);
						return;
					}
					
					selectedFile = new File(newPathString);
					if (selectedFile.isFile()) {
						selectedFiles[i] = selectedFile;
						close();
						super.setDialogResult(-1);
					} else if (DirectoryModel.isDirectory(selectedFile, null)) {
						
						((ETextField) fileNameBox.getEditor()).setText("");
						navigator.populateFromPath(readFileContent(selectedFile));
						fileNameBox.getEditor().getEditorComponent().requestFocus();
						selectedFile = null;
						return;
					} else if (selectedFile != null && !selectedFile.exists()) {
						if (fileName != null && fileName.indexOf(File.separator) > 0) {
							if (new File(fileName.substring(0, fileName.indexOf(File.separator))).exists()
									&& new File(fileName.substring(0, fileName.indexOf(File.separator))).isDirectory()) {
								
								newPathString = fileName.substring(0, 1).toUpperCase()
										+ fileName.substring(1);
							} else {
								MessageBox.showMessage(this, "e11015");
								return;
							}
						}
						MessageBox.showMessage(this, "w12060", newPathString, "");
						return;
					} else {
						// Navigator types 2, 3, 5 and 9 only get the path message; other types go
						// through handleInvalidName.
						int currentType = navigator
								.getActiveType();
						if (currentType == 2
								|| currentType == 3
								|| currentType == 5
								|| currentType == 9) {
							selectedFile = null;
							MessageBox.showPathMessage(this, "c10278", fileName,
									UIConstants.OS == 1 ? "/usr/local/filename" : "D:\\location\\filename", true);
							fileNameBox.getEditor().getEditorComponent().requestFocus();
							fileNameBox.getEditor().selectAll();
						} else {
							handleInvalidName(fileName);
							return;
						}
					}
					return;
				} 
				// FTP entries are downloaded into the FTP folder, and the local copy there becomes
				// the chosen file.
				if (fileTable.getFileType() == 12) {
					fileContext.changeDirectory(ShellFileIcons.getFtpDirectory(), false);
					fileContext.download(selections[i]);
					selectedFile = new File(ShellFileIcons.getFtpDirectory().concat(File.separator)
							.concat(selections[i]));
				} else if (navigator.getSelectedType() == 15) {
					String path = navigator.toNetPath(navigator.getSelectedPath());
					String nowPath2 = path;
					NetStoreClient nc = navigator
							.getFileService();
					int spos = Math.max(selections[i].lastIndexOf(47),
							selections[i].lastIndexOf(File.separatorChar));
					String parentPath = spos >= 0 ? path
							.concat(selections[i].substring(0, spos)) : path;
							
							path = spos >= 0 ? selections[i].substring(spos + 1)
									: selections[i];
							
							SimpleFileinfo fi = nc.getFileInfo(parentPath, path);
							if (selectedPaths == null) {
								selectedPaths = new ArrayList();
							}
							
							if (fi == null) {
								if (handleTypedPath(selections[i])) {
									return;
								}
								fileNameBox.getEditor().selectAll();
								return;
							} else if (!fi.isFolder()) {
								selectedPaths.add(fi.getRealPath() + '<' + '>'
										+ path);
								
								if (WebConfig.instance.downloadToLocal) {
									downloadFile(fi, path);
								} else {
									close();
									((CloudFileSource) nc).updateMenuState(app, fi);
								}
								
								app.executeCommand(8192, null);
							} else {
								openNetworkFolder(nowPath2, parentPath, path);
								return;
							}
							
				} else {
					// Shortcuts are resolved first. In the recent-files view a selection is cut to
					// its last separator and leaf, so "C:\x\a.doc" becomes "\a.doc", and is
					// replaced by the first recent file ending in that text.
					if (selections[i].endsWith(".lnk")) {
						if (neighborhood.isLoad()) {
							selections[i] = ShortcutResolver
									.resolve(selections[i]);
						}
					}
					if (toolbar.getSelectedIndex() == 0
							&& selections[i] != null
							&& selections[i].length() > 0
							&& navigator != null
							&& ShellFileIcons.getRecentDirectory().equals(
									navigator.getSelectedPath())) {
						selections[i] = selections[i]
								.substring(selections[i]
										.lastIndexOf(File.separator));
						
						String[] nameSelections = app.getRecentFileList().getRecentFiles();
						String[] temp = nameSelections;
						for (String tmp : temp) {
							if (tmp.endsWith(selections[i])) {
								selections[i] = tmp;
								break;
							}
						}
					}
					selectedFile = new File(selections[i]);
				}
				// Stores the resolved file for this entry; the loop goes on to the next one.
				selectedFiles[i] = selectedFile;
			}
		} else
			handleEmptySelection();
	}
	
	/**
	 * Names without reserved characters: a drive such as "D:" is listed if it is a folder, and the
	 * message repeats while it returns 0. Other colon forms get a path message, and any other name
	 * becomes the table's name filter. Nothing happens when the name already is the current
	 * filter.
	 */
	private void handleInvalidName(String fileName) {
		File file = new File(fileName);
		if (fileName.indexOf("<") < 0 && fileName.indexOf(">") < 0
				&& fileName.indexOf(File.separator) < 0
				&& fileName.indexOf("|") < 0 && fileName.indexOf("/") < 0) {
			if (!fileName.equals(((FileTable) fileTable).getNameFilter())) {
				selectedFile = null;
				if (fileName.endsWith(":")) {
					
					if (fileName.lastIndexOf(':') == 1) {
						do {
							if (DirectoryModel.isDirectory(file, null)) {
								((ETextField) fileNameBox.getEditor()).setText("");
								navigator.populateFromPath(readFileContent(file));
								fileNameBox.getEditor().getEditorComponent().requestFocus();
								return;
							}
						} while (MessageBox.showMessage(this, "e40043") == 0);
					} else {
						MessageBox.showPathMessage(this, "c10278", fileName,
								UIConstants.OS == 1 ? "/usr/local/filename" : "D:\\location\\filename", true);
					}
					
					fileNameBox.getEditor().getEditorComponent().requestFocus();
					fileNameBox.getEditor().selectAll();
				} else {
					fileTable.setNameFilter(fileName);
					fileNameBox.getEditor().getEditorComponent().requestFocus();
					fileNameBox.getEditor().selectAll();
					navigator.setListenerEnabled(false);
					navigator.refresh();
					navigator.setListenerEnabled(true);
				}
			}
		} else {
			// Names with reserved characters: location 0 shows a not-found message, a drive root
			// such as "D:\" gets the same retry loop, and others get the path message; the popup
			// is closed and the text selected.
			selectedFile = null;
			if (locationType == 0) {
				MessageBox.showMessage(this, "w10727", fileName, "");
			} else if (fileName.endsWith(":".concat(File.separator))
					&& fileName.lastIndexOf(':') == 1) {
				do {
					if (DirectoryModel.isDirectory(file, null)) {
						((ETextField) fileNameBox.getEditor()).setText("");
						navigator.populateFromPath(readFileContent(file));
						fileNameBox.getEditor().getEditorComponent().requestFocus();
						return;
					}
				} while (MessageBox.showMessage(this, "e40043") == 0);
			} else {
				MessageBox.showPathMessage(this, "c10278", fileName,
						UIConstants.OS == 1 ? "/usr/local/filename" : "D:\\location\\filename", true);
			}
			fileNameBox.getEditor().getEditorComponent().requestFocus();
			fileNameBox.setPopupVisible(false);
			fileNameBox.getEditor().selectAll();
		}
	}
	
	/**
	 * The parent path is converted to the platform separator, prefixed with "网络空间" when missing
	 * and given a trailing separator. On Windows "/a/b" and "c" become "网络空间\a\b\c".
	 */
	private void openNetworkFolder(String sourcePath, String parentPath,
			String folderName) {
		sourcePath.replace('/', File.separatorChar);
		parentPath = parentPath.replace('/', File.separatorChar);
		if (!parentPath.startsWith("网络空间")) {
			parentPath = "网络空间".concat(parentPath);
		}
		if (!parentPath.endsWith(File.separator)) {
			parentPath = parentPath.concat(File.separator);
		}
		String dest = parentPath.concat(folderName);
		navigator.openCloudFolder(dest);
		((ETextField) fileNameBox.getEditor()).setText("");
	}
	
	/**
	 * Runs when the name box fires an action; ignored once closing has begun. Non-blank text
	 * enables OK, then FTP and UNC input and folder or file names are handled.
	 */
	private void onEditorEnter() {
		if (closing) {
			return;
		}
		
		String nowPath = navigator.getSelectedPath();
		String fileName = ((String) fileNameBox.getEditor().getItem()).trim();
		if (!fileName.equals("")) {
			ok.setEnabled(true);
			// An ftp address only registers its host with the navigator and clears the editor;
			// unlike handleTypedPath, nothing is downloaded.
			if (fileName.toLowerCase().startsWith("ftp://")) {
				int pos;
				String tmp = fileName.substring(6);
				pos = tmp.indexOf("/");
				String host = (pos < 0) ? fileName.substring(6) : tmp
						.substring(0, pos);
				navigator.addFtpLocation(host);
				((ETextField) fileNameBox.getEditor()).setText("");
				return;
			}
			// A UNC file on a known host becomes the table's name filter instead of being chosen.
			if (fileName.startsWith("\\\\")) {
				int pos = fileName.indexOf(File.separator, 2);
				if (pos < 0)
					pos = fileName.length();
				String host = fileName.substring(2, pos);
				if (neighborhood.isLoad() && neighborhood.hasNetName(host)) {
					File input = new File(fileName);
					if (!input.exists()) {
						navigator.selectFolderItem(openMode);
						fileTable.selectNetResource(host);
					}
					
					if (DirectoryModel.isDirectory(input, null)) {
						((ETextField) fileNameBox.getEditor()).setText("");
						navigator.populateFromPath(readFileContent(input));
						return;
					} else if (input.isFile()) {
						fileTable.setNameFilter(fileName);
						fileNameBox.getEditor().getEditorComponent().requestFocus();
						fileNameBox.getEditor().selectAll();
						
						navigator.setListenerEnabled(false);
						navigator.refresh();
						navigator.setListenerEnabled(true);
						return;
					} else if (pos + 1 >= fileName.length()) {
						((ETextField) fileNameBox.getEditor()).setText("");
						fileNameBox.getEditor().getEditorComponent().requestFocus();
						return;
					}
				}
				MessageBox.showMessage(this, "c10290", fileName, "");
				fileNameBox.getEditor().getEditorComponent().requestFocus();
				fileNameBox.getEditor().selectAll();
				return;
			}
			// A name relative to the current folder is tried first, then the name as an absolute
			// path. An absolute file lists its parent and shows its name.
			String newPathString;
			if (nowPath.endsWith(File.separator)) {
				newPathString = nowPath.concat(fileName);
			} else {
				newPathString = nowPath.concat(File.separator).concat(fileName);
			}
			
			selectedFile = new File(newPathString);
			File input = new File(fileName);
			
			if (DirectoryModel.isDirectory(selectedFile, null)) {
				((ETextField) fileNameBox.getEditor()).setText("");
				navigator.populateFromPath(readFileContent(selectedFile));
			} else if (DirectoryModel.isDirectory(input, null)) {
				selectedFile = null;
				((ETextField) fileNameBox.getEditor()).setText("");
				if (fileName.endsWith(":")) {
					fileName.concat(File.separator);
				}
				navigator.populateFromPath(readFileContent(input));
			} else if (input.isFile() && input.exists()) {
				selectedFile = null;
				navigator.populateFromPath(input.getParent());
				((ETextField) fileNameBox.getEditor()).setItem(input.getName());
			} else {
				
				int currentType = navigator.getActiveType();
				
				if (currentType == 2 || currentType == 3
						|| currentType == 5 || currentType == 9) {
					selectedFile = null;
					if (!fileName.equals("")) {
						MessageBox.showPathMessage(this, "c10278", fileName,
								UIConstants.OS == 1 ? "/usr/local/filename" : "D:\\location\\filename", true);
						fileNameBox.getEditor().getEditorComponent().requestFocus();
						fileNameBox.getEditor().selectAll();
					}
				} else {
					// Non-http names with reserved characters get the path message; other names
					// become the table's name filter, applied only when it changes.
					if (!fileName.toLowerCase().startsWith("http://") 
							&& (fileName.indexOf("<") >= 0
							|| fileName.indexOf(">") >= 0
							|| fileName.indexOf(File.separator) >= 0
							|| fileName.indexOf("|") >= 0 || fileName.indexOf("/") >= 0)) {
						selectedFile = null;
						MessageBox.showPathMessage(this, "c10278", fileName,
								UIConstants.OS == 1 ? "/usr/local/filename" : "D:\\location\\filename", true);
						fileNameBox.getEditor().getEditorComponent().requestFocus();
						fileNameBox.setPopupVisible(false);
						fileNameBox.getEditor().selectAll();
					} else {
						if (!fileName.equals(((FileTable) fileTable).getNameFilter())) {
							selectedFile = null;
							fileTable.setNameFilter(fileName);
							fileNameBox.getEditor().getEditorComponent().requestFocus();
							fileNameBox.getEditor().selectAll();
							navigator.setListenerEnabled(false);
							navigator.refresh();
							navigator.setListenerEnabled(true);
						}
					}
				}
				return;
			}
			return;
		}
		return;
	}
	
	/**
	 * Without persistence the name history is rebuilt from the registry entry for this location.
	 * With view mode 2 the listing refreshes here; otherwise a DialogLoadTask does it on a new
	 * thread. super.show runs last.
	 */
	@Override
	public void show() {
		linkMode = getTitle().equals("链接到文件");
		if (linkMode)
			setImportOptionsVisible(false);
			
		if (!persistEnabled) {
			fileNameBox.removeAllItems();
			if (locationType != -1)
				applyHistoryEntry(ArrayRegistry.defaultInstance.getSheetItem(locationType));
		}
		
		hidden = true;
		
		if (fileTable != null && fileTable.viewMode == 2) {
			navigator.refresh();
			navigator.getParent().repaint();
		} else {
			DialogLoadTask task = new DialogLoadTask(this);
			new Thread(task).start();
		}
		
		super.show();
	}
	
	/**
	 * Like show, but keeps the existing name history and always refreshes the listing before
	 * showing.
	 */
	public void showWithoutRefresh() {
		linkMode = getTitle().equals("链接到文件");
		if (linkMode)
			setImportOptionsVisible(false);
			
		if (!persistEnabled) {
			if (locationType != -1)
				applyHistoryEntry(ArrayRegistry.defaultInstance.getSheetItem(locationType));
		}
		
		hidden = true;
		navigator.refresh();
		
		super.show();
	}
	
	public static int getLastSelectedOrder() {
		return lastSelectedOrder;
	}
	
	public AppContext2 getAppContext() {
		return app;
	}
	
	/**
	 * Builds a download URL from the user's token and the file id, reads the "path" value from the
	 * JSON reply and fetches its bytes. Any failure leaves the buffer null. The name and id are
	 * stored in the user's properties, the bytes are written under the temp folder with the given
	 * name, and selectedFile then points there.
	 */
	public void downloadFile(SimpleFileinfo fileinfo, String fileName) {
		Properties props = CloudAccount.getUserProperties();
		byte[] buffers = null;
		
		try {
			// Files not marked downloadable raise an alert and leave selectedFile unchanged.
			if (!fileinfo.getCanDownload()) {
				MessageBox.show("w11888");
				return;
			}
			String urlOfLoad = CloudAccount.buildDownloadUrl(
					props.getProperty("webToken"), fileinfo.getFileId());
			String webPathLoad = WebOfficeHelper.fetchUrlText(urlOfLoad);
			webPathLoad = WebOfficeHelper.extractJsonValue(webPathLoad, "path");
			buffers = DocumentFileKit.readUrlBytes(webPathLoad, false);
		} catch (Exception e) {
		}
		
		String tmpFileName = fileinfo.getFileName();
		
		if (fileinfo.getRealPath() != null) {
		}
		
		props.setProperty("webFileName", tmpFileName);
		props.setProperty("webFileID", fileinfo.getFileId());
		int pathHash = 0;
		
		File fOut = new File(DocumentFileKit.getTempDir() + fileName);
		
		AppState.writeBytes(buffers, fOut, 0, -1L);
		selectedFile = fOut;
	}
	
}
