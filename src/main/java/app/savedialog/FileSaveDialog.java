/*
 * Runs a save-as and export file chooser on top of FileChooserDialog. Each constructor stores the
 * start path, source document, location type and format hints, then rebuilds the dialog; the main
 * save forms also call initFileTypes, which fills the type list and selects the filter matching
 * the document's extension. Enter, OK and menu actions go through actionPerformed to confirmSave,
 * which checks the typed name with validatePath and may open folders instead, then to performSave,
 * which adds an extension, checks limits, permissions and overwrite, and sets selectedFile before
 * closing. Static FTP helpers download to a staging folder and record the URL and login in
 * ArrayRegistry so later uploads can find them.
 */
package app.savedialog;

import game.commonkit.DocumentFileKit;
import game.commonkit.WebOfficeHelper;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.WorkbookDocument;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.net.NetStoreClient;
import emo.net.SimpleFileinfo;
import emo.product.install.InstallKit;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.ComponentFactory;
import emo.system.DocWindowManager;
import emo.system.ImageLoader;
import emo.system.MessageBox;

import app.attrs.BitMaskUtil;
import app.shape.menu.FileDialogs;
import app.dalsavia.AppState;
import app.dalsavia.ArrayRegistry;
import app.filedialog.ftp.FtpClient;
import app.filedialog.FtpLogin;
import app.filedialog.FtpLoginDialog;
import app.filedialog.FileChooserDialog;
import app.filedialog.FileFilter;
import app.filedialog.FileTableModel;
import app.filedialog.ShellFileIcons;
import app.filedialog.ShortcutResolver;
import app.cloud.account.CloudAccount;
import app.doc.util.EditEvent;
import app.view.locate.ItemLocator;
import app.api.edit.listener.CellEditorInterface;
import emo.file.print.DocumentHandle;
import ui.LayoutMetrics;
import app.dialog.geometry.ScreenMetrics;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JSeparator;
import javax.swing.JTable;

/**
 * 文件保存/导出对话框
 * 继承自 FileChooserDialog，处理文件另存为与导出逻辑。
 */
public class FileSaveDialog extends FileChooserDialog implements ActionListener, FocusListener, KeyListener, CellEditorInterface, Runnable {
   /**
    * Set by makeCopyName the first time it adds the copy prefix; every later call returns the path
    * unchanged, so the prefix is added at most once per dialog.
    */
   boolean copyNameUsed = false;
   /**
    * False until run() first executes. That first call only focuses and selects the name box;
    * every later call runs onCancelled instead.
    */
   private boolean focusRequested;
   /**
    * Set by setFolderChooserMode and setConfirmMode. It sends Enter in the name box to
    * onFolderSelected instead of confirmSave, enables OK when the name box gains focus, and lets
    * caretUpdate shorten long names.
    */
   private boolean folderMode;
   /**
    * Label and mnemonic that onVisibilityChanged puts back on OK when the dialog leaves open mode;
    * onFilterChanged swaps them between the save and export texts while titleSwitchable is set.
    */
   private char buttonMnemonic = 'S';
   private String buttonText = "保存(S)";
   /**
    * Static, so the offset recorded by onInitialized is shared by every instance and read back by
    * getInitialOffset.
    */
   private static int initialOffset;
   private ELabel optionLabel;
   private ERadioButton dataRadio;
   private ERadioButton linkRadio;
   /**
    * True when the last validatePath call returned 1. performSave stops early when this is false
    * and neither the typed file nor its parent folder passes the existence probe.
    */
   private boolean pathValid = true;
   /**
    * Set together with originalPath by setOverwriteOptions. When false and the target equals
    * originalPath ignoring case, performSave skips the overwrite prompt and treats the answer as
    * yes.
    */
   private boolean canOverwrite = true;
   /**
    * When false, performSave replaces an existing file without the usual overwrite prompt.
    */
   private boolean showConfirmation = true;
   /**
    * Set by initFileTypes(0). While true, and unless AppState.isIntegrated reports the source
    * document, onFilterChanged retitles the dialog and relabels OK for native or export formats.
    */
   private boolean titleSwitchable = false;
   private String originalPath;
   private Document2 sourceDocument;
   /**
    * Name the dialog proposes for the file. resetName, onFilterChanged and confirmSave put it back
    * into the name box after the box was cleared or used to navigate.
    */
   private String currentFileName;
   /**
    * Path of the document being saved. onDialogShown may set it to null while picking the start
    * folder and restores it afterwards; updateDefaultName fills it from the active document when
    * it is empty.
    */
   private String startPath;
   /**
    * Mirrors the flag last passed to onVisibilityChanged. While true, performSave and
    * confirmSelection open the selected table entry instead of saving.
    */
   private boolean openMode2;
   /**
    * When set, performSave asks with a different confirmation whose answer 2 closes the dialog
    * without a selected file.
    */
   private boolean skipPrompts;
   /**
    * When set, proposed names come from updateLinkName and formatCodes instead of buildFileName,
    * and show() keeps the name history.
    */
   private boolean directSave;
   private boolean completed;
   /**
    * Two codes read by updateLinkName and by the overwrite prompt in performSave: index 0 picks a
    * component (0 to 2 have fixed names, 3 or more use a plugin property, -1 none) and index 1 a
    * sheet object, -1 meaning none.
    */
   private int[] formatCodes;
   /**
    * Format hint from the caller. Only 0 lets addFilterIfMatching select the filter matching the
    * document's extension; 8 makes initFileTypes select the old-format filter outright, 3 selects
    * the combined filter, and the constructor uses rebuildDialog for 4.
    */
   private int initialFormatType;
   /**
    * savedFolder keeps the folder shown before onFilterChanged moved to the template folder held
    * in defaultFolder; when a non-template filter is chosen and both are set, the dialog returns
    * to savedFolder and defaultFolder is cleared.
    */
   private String savedFolder;
   private String defaultFolder;
   /**
    * -1 by default; 1 after showAltButton, where updateDefaultName only re-extends pendingPath; 0
    * in the two folder modes.
    */
   private int buttonMode = -1;
   /** Set by the constructor that is given a preset source, name and folder, and once initFileTypes(0) has filled the type list. */
   private boolean presetMode, typesInitialized;
   /**
    * Network storage settings from getValidProperties. When non-null, openWebFolder installs a
    * NetStoreClient, onDialogShown opens the network folder instead of a local one, and
    * performSave reads permissions from it outside the cloud root.
    */
   private Properties webProperties;
   /**
    * Length of the text autocomplete last wrote; a key release that leaves the text at this length
    * is ignored, so a completion just written is not processed again.
    */
   private int lastTextLength;
   /**
    * Text last sent to autocomplete, so an unchanged text is not looked up twice; Alt and Enter
    * clear it.
    */
   private String lastTypedText;
   /**
    * File name set by setPathFromFile, without its folder. In buttonMode 1 updateDefaultName swaps
    * its extension and shows it.
    */
   private String pendingPath;
   /**
    * Scanned in order by resolveTargetPath, which appends the first entry found in the selected
    * filter's description. Longer extensions must come before shorter ones they contain: a
    * description naming xlsx also contains xls, and since xlsx is listed first the name gets
    * .xlsx.
    */
   private static String[] knownExtensions = new String[]{"eio", "docm", "dotm", "xlsm", "xltm", "pptm", "ppsm", "potm", "htm", "html", "xlsx", "docx", "pptx", "dotx", "potx", "xltx", "xls", "txt", "emc", "tst", "csv", "pdf", "frm", "java", "eit", "doc", "ppt", "eiw", "jpg", "gif", "png", "bmp", "tiff", "rtf", "xml", "prn", "uof", "uot", "uos", "uop", "dot", "xlt", "pot", "ees", "ect", "dbf", "esg", "esp", "mdb", "accdb", "p12", "ppsx", "pps", "gif", "eis", "eid", "eip", "mht", "mhtml", "ofd", "eig"};
   private static String[] legacyExtensions = new String[]{"eio", "docm", "dotm", "xlsm", "xltm", "pptm", "ppsm", "potm", "htm", "html", "xlsx", "docx", "pptx", "dotx", "potx", "xltx", "xls", "txt", "emc", "tst", "csv", "pdf", "frm", "java", "eit", "doc", "ppt", "eiw", "jpg", "gif", "png", "bmp", "tiff", "rtf", "xml", "prn", "uof", "uot", "uos", "uop", "dot", "xlt", "pot", "ees", "ect", "dbf", "esg", "esp", "mdb", "accdb", "p12", "ppsx", "pps", "gif", "eis", "eid", "eip", "jdb", "jdx", "jdw", "jdp", "mht", "mhtml", "ofd", "eig"};
   /**
    * Parallel arrays indexed by app type 0, 1 and 2; initFileTypes builds the old-format filter
    * from the same index in oldOfficeExtensions and officeDescriptions.
    */
   public static final String[] oldOfficeExtensions = new String[]{"xls", "doc", "ppt"};
   public static final String[] newOfficeExtensions = new String[]{"xlsx", "docx", "pptx"};
   public static final String[] officeDescriptions = new String[]{"Microsoft Excel 97/2000/XP/2003 文件", "Microsoft Word 97/2000/XP/2003 文件", "Microsoft PowerPoint 97/2000/XP/2003 文件"};
   /**
    * Characters that make hasNoIllegalChars fail; ':' is among them, so any drive-qualified string
    * fails that check.
    */
   public static final char[] illegalFileChars = new char[]{'*', '?', '<', '>', '|', '"', ':'};
   /**
    * Result of a network-folder save: performSave stores the net path followed by a marker
    * character, or an empty string when the user declines to overwrite.
    */
   private String pendingResult = null;
   /**
    * While 0, the first layoutPanels call skips placing the two radio buttons and resets this to
    * -1, so they are placed from the next layout on; -1 places them on the first layout.
    */
   private int initialMode = -1;
   /**
    * Static switch for adding the file-type row in layoutPanels; close() sets it back to true, so
    * a false value lasts only until a dialog closes.
    */
   public static boolean showFilterBar = true;
   public static int recentLimit = 2;
   /**
    * Static; onFilterChanged sets it when the chosen filter's description contains ';' but not
    * 'htm'. While true, buildFileName's view branch keeps the whole typed name instead of cutting
    * off its extension.
    */
   private static boolean packedFile;

   /**
    * Minimal save dialog for a start path: rebuilds the layout without loading or options and
    * leaves the network toolbar button off.
    */
   public FileSaveDialog(AppContext2 context, Frame frame, String path) {
      super(context, frame, true, false);
      this.dialogFlag = 1;
      this.startPath = path;
      this.rebuildDialog(false, true, false, false);
      this.toolbar.setNetEnabled(false);
   }

   /**
    * Like the path-only form but remembers the document to save and rebuilds through reloadDialog;
    * a null document leaves sourceDocument as it was.
    */
   public FileSaveDialog(AppContext2 context, Frame frame, String path, Document2 document) {
      super(context, frame, true, false);
      this.initialMode = 0;
      this.dialogFlag = 1;
      this.startPath = path;
      if (document != null) {
         this.sourceDocument = document;
      }

      this.reloadDialog(false);
      this.toolbar.setNetEnabled(false);
   }

   /**
    * On a non-zero OS, location types 2, 3 and 4 are reset to -1 before the rebuild; showOptions
    * is passed on to rebuildDialog.
    */
   public FileSaveDialog(AppContext2 context, Frame frame, String path, Document2 document, boolean showOptions) {
      super(context, frame, true, false);
      this.initialMode = 0;
      this.dialogFlag = 1;
      this.startPath = path;
      if (document != null) {
         this.sourceDocument = document;
      }

      if (UIConstants.OS != 0 && (this.locationType == 2 || this.locationType == 3 || this.locationType == 4)) {
         this.locationType = -1;
      }

      this.rebuildDialog(false, true, showOptions, false);
      this.toolbar.setNetEnabled(false);
   }

   /**
    * Child of another dialog in loading mode; the back and up navigation buttons are disabled
    * after the rebuild.
    */
   public FileSaveDialog(AppContext2 context, JDialog dialog, String path, boolean loading) {
      super(context, dialog, true, false);
      this.initialMode = 0;
      this.dialogFlag = 1;
      this.loading = loading;
      this.startPath = path;
      this.rebuildDialog(true, true, false, false);
      this.disableNavButtons();
      this.toolbar.setNetEnabled(false);
   }

   /**
    * Folder picker owned by another dialog: it starts at getDefaultFolder(), switches to the
    * folder-only layout and to folder chooser mode, which replaces the OK button, and on OS 1
    * places the file table again below the title and toolbar.
    */
   public FileSaveDialog(AppContext2 context, JDialog dialog, boolean loading, boolean ready) {
      super(context, dialog, true, false);
      this.initialMode = 0;
      // Read before the rebuild so setPathText can open it once the navigator exists.
      String folder = getDefaultFolder();
      this.dialogFlag = 1;
      this.loading = loading;
      this.ready = ready;
      this.rebuildDialog(true, true, false, false);
      this.addFilter(new FileFilter("    ", "All EIO files"));
      this.setPathText(folder);
      this.setFolderOnlyLayout();
      this.setFolderChooserMode();
      if (UIConstants.OS == 1) {
         this.fileTable.added(this.contentPanel, ScreenMetrics.leftInset, UIConstants.DPIAdjust(48) + LayoutMetrics.titleHeight + toolbarHeight);
      }

      this.disableNavButtons();
      this.toolbar.setNetEnabled(false);
   }

   /**
    * Loading-mode dialog owned by a frame, built through rebuildDialog with the back and up
    * buttons disabled.
    */
   public FileSaveDialog(AppContext2 context, Frame frame, String path, boolean loading, boolean withButtons) {
      super(context, frame, true, false);
      this.initialMode = 0;
      this.dialogFlag = 1;
      this.loading = loading;
      this.startPath = path;
      this.rebuildDialog(true, true, false, false);
      this.disableNavButtons();
      this.toolbar.setNetEnabled(false);
   }

   /**
    * Loading-mode dialog built through reloadDialog, with the back and up buttons disabled.
    */
   public FileSaveDialog(AppContext2 context, Frame frame, String path, boolean loading) {
      super(context, frame, true, false);
      this.initialMode = 0;
      this.dialogFlag = 1;
      this.loading = loading;
      this.startPath = path;
      this.reloadDialog(true);
      this.disableNavButtons();
      this.toolbar.setNetEnabled(false);
   }

   /**
    * Default save dialog built through reloadDialog with no start path or document.
    */
   public FileSaveDialog(AppContext2 context, Frame frame) {
      super(context, frame, true, false);
      this.dialogFlag = 1;
      this.reloadDialog(false);
      this.toolbar.setNetEnabled(false);
   }

   /**
    * Preset mode: the type list is filled before the toolbar receives the source, name, folder and
    * description, and the dialog is shown before the constructor returns.
    */
   public FileSaveDialog(AppContext2 context, Frame frame, Object source, String name, String folder, String description) {
      super(context, frame, true, false);
      this.presetMode = true;
      this.dialogFlag = 1;
      this.reloadDialog(false);
      this.initFileTypes(0);
      this.toolbar.init(source, name, folder, description);
      this.toolbar.setNetEnabled(false);
      this.show();
   }

   /**
    * Single-filter dialog: adding and selecting the filter also runs updateDefaultName, then
    * restoreDefaultButtons rearranges the panel and the dialog is shown at once.
    */
   public FileSaveDialog(AppContext2 context, Frame frame, FileFilter filter, String title) {
      super(context, frame, true, false);
      this.dialogFlag = 1;
      this.reloadDialogWith(false, false);
      this.setTitle(title);
      this.addFilter(filter);
      this.selectFilter(filter);
      this.restoreDefaultButtons();
      this.addListeners();
      this.toolbar.setNetEnabled(false);
      this.show();
   }

   /**
    * Single-filter dialog for a given location type, built through rebuildDialog and shown at
    * once.
    */
   public FileSaveDialog(AppContext2 context, Frame frame, FileFilter filter, String title, int location) {
      super(context, frame, true, false);
      this.initialMode = 0;
      this.dialogFlag = 1;
      this.locationType = location;
      this.rebuildDialog(false, false, false, false);
      this.setTitle(title);
      this.addFilter(filter);
      this.selectFilter(filter);
      this.addListeners();
      this.toolbar.setNetEnabled(false);
      this.show();
   }

   /**
    * Save dialog with a caller-supplied filter. When keepOverwrite is false and mode is 0, saving
    * over the document's own path is not prompted, which needs a non-null document here.
    * Persisting is enabled so show() keeps the name history, and openWebFolder sets the network
    * button from webProperties.
    */
   public FileSaveDialog(AppContext2 context, Frame frame, FileFilter filter, String path, Document2 document, boolean keepOverwrite, int mode, boolean visible) {
      super(context, frame, true, false);
      this.dialogFlag = 1;
      this.startPath = path;
      this.sourceDocument = document;
      this.reloadDialogWith(false, false);
      this.addFilter(filter);
      this.selectFilter(filter);
      if (!keepOverwrite && mode == 0) {
         this.setOverwriteOptions(false, document.getPath());
      }

      this.setPersistEnabled(true);
      this.addListeners();
      this.openWebFolder();
      if (visible) {
         this.show();
      }

   }

   /**
    * Visible variant; delegates to the full form with visible set to true.
    */
   public FileSaveDialog(AppContext2 context, Frame frame, String path, Document2 document, boolean keepOverwrite, int mode, int formatType) {
      this(context, frame, path, document, keepOverwrite, mode, formatType, true);
   }

   /**
    * Main save-as form. It loads network properties for the document, uses rebuildDialog for
    * format type 4 and reloadDialogWith otherwise, then fills the type list so the filter matching
    * the document is selected before the overwrite rule, persisting and listeners are set.
    */
   public FileSaveDialog(AppContext2 context, Frame frame, String path, Document2 document, boolean keepOverwrite, int mode, int formatType, boolean visible) {
      super(context, frame, true, false);
      this.dialogFlag = 1;
      this.initialFormatType = formatType;
      this.startPath = path;
      if (document != null) {
         this.sourceDocument = document;
      }

      Properties properties = this.getValidProperties(document);
      if (properties != null) {
         this.webProperties = properties;
      }

      if (formatType == 4) {
         this.rebuildDialog(false, false, false, false);
      } else {
         this.reloadDialogWith(false, false);
      }

      this.initFileTypes(0);
      // Saving back over the document's own path is then answered yes without a prompt; document
      // must be non-null on this path.
      if (!keepOverwrite && mode == 0) {
         this.setOverwriteOptions(false, document.getPath());
      }

      this.setPersistEnabled(true);
      this.addListeners();
      if (visible) {
         this.show();
      }

   }

   /**
    * Delegates with no document.
    */
   public FileSaveDialog(AppContext2 context, Frame frame, String path, int location) {
      this(context, (Document2)null, frame, path, location);
   }

   /**
    * Location-based save dialog; the type list is filled unless the location is 2 or 10.
    */
   public FileSaveDialog(AppContext2 context, Document2 document, Frame frame, String path, int location) {
      super(context, frame, true, false);
      this.initialMode = 0;
      if (document != null) {
         this.sourceDocument = document;
      }

      this.dialogFlag = 1;
      this.startPath = path;
      this.locationType = location;
      this.reloadDialog(false);
      // Both halves of the OS test compare the same value, since locationType was just set to
      // location, so the outcome does not depend on the OS.
      if (UIConstants.OS != 0 && location != 2 && location != 10 || UIConstants.OS == 0 && this.locationType != 2 && this.locationType != 10) {
         this.initFileTypes(0);
      }

      this.toolbar.setNetEnabled(false);
   }

   public FileSaveDialog(AppContext2 context, Frame frame, String path, int location, String docUrl, String extra) {
      super(context, frame, true, false);
      if (docUrl != null && docUrl.length() > 0) {
         int firstComma = docUrl.indexOf(",");
         String owner = docUrl.substring(firstComma + 1, docUrl.indexOf(",", firstComma + 1));
         String tail = docUrl.substring(docUrl.lastIndexOf(44) + 1);
         String ownerKey = owner.replace('@', '_');
         String folder;
         if (tail != null && !"".equals(tail)) {
            folder = tail.substring(0, tail.indexOf(47));
         } else {
            folder = "";
         }

         String folderKey = folder.replace('@', '_');
         if (!ownerKey.equals(folderKey) && folderKey != null && folderKey.length() != 0 && !"DOC_PUBLIC".equals(folderKey)) {
            String prefix = docUrl.substring(0, docUrl.lastIndexOf(44) + 1);
            prefix = prefix + ownerKey + "/Document";
         }
      }

      Properties properties = this.getValidProperties(this.sourceDocument);
      if (properties != null) {
         this.webProperties = properties;
      }

      this.dialogFlag = 1;
      this.startPath = path;
      this.locationType = location;
      this.reloadDialog(false);
      // Unlike the location-only form, the type list is filled for every location here.
      this.initFileTypes(0);
   }

   /**
    * Loading-mode dialog with one caller filter, selected before the listeners are added; the back
    * and up buttons are disabled.
    */
   public FileSaveDialog(AppContext2 context, Frame frame, String path, boolean loading, FileFilter filter) {
      super(context, frame, true, false);
      this.dialogFlag = 1;
      this.loading = loading;
      this.startPath = path;
      this.reloadDialogWith(true, false);
      this.addFilter(filter);
      this.selectFilter(filter);
      this.addListeners();
      this.disableNavButtons();
      this.toolbar.setNetEnabled(false);
   }

   /**
    * Installs a NetStoreClient built from webProperties and its webNetPath entry as the
    * navigator's file service and enables the network button; without properties the button is
    * only disabled and any earlier service is left in place.
    */
   private void openWebFolder() {
      if (this.webProperties != null) {
         NetStoreClient netClient = new NetStoreClient(this.webProperties, this.webProperties.getProperty("webNetPath"));
         this.navigator.setFileService(netClient);
         this.toolbar.setNetEnabled(true);
      } else {
         this.toolbar.setNetEnabled(false);
      }

   }

   public FileSaveDialog(AppContext2 context, JDialog dialog, int location) {
      this(context, dialog, location, true);
   }

   /**
    * Child dialog for a location type; withTitleBar controls whether buildTitleBar adds the white
    * title bar with its close item.
    */
   public FileSaveDialog(AppContext2 context, JDialog dialog, int location, boolean withTitleBar) {
      super(context, dialog, true, false);
      this.initialMode = 0;
      this.dialogFlag = 1;
      this.locationType = location;
      this.reloadDialogWithOptions(false, true, false);
      if (withTitleBar) {
         this.buildTitleBar(" 保存到");
      }

      this.toolbar.setNetEnabled(false);
   }

   /**
    * On OS 1 initialMode stays -1, so layoutPanels places the radio buttons on its first pass; on
    * other systems they wait for the second.
    */
   public FileSaveDialog(AppContext2 context, Frame frame, int location) {
      super(context, frame, true, false);
      this.initialMode = UIConstants.OS == 1 ? -1 : 0;
      this.dialogFlag = 1;
      this.locationType = location;
      this.reloadDialog(false);
      this.toolbar.setNetEnabled(false);
      this.buildTitleBar(" 保存到");
   }

   /**
    * Restores a dialog from saved state: scroll offset, filter list, default path, last file name,
    * display path, history index and bounds spec. The title is also stored as selectedPath, and
    * systemDialogFlag, which onDialogShown reads, is set from the last argument.
    */
   public FileSaveDialog(AppContext2 context, Frame owner, int offset, String title, FileFilter[] filters, String path, String fileName, String display, int index, String bounds, boolean systemDialog) {
      super(context, owner, true, false);
      this.focusOwner = owner;
      this.scrollOffset = offset;
      this.fileTypes = filters;
      this.defaultPath = path;
      this.lastFileName = fileName;
      this.displayPath = display;
      this.historyIndex = index;
      this.selectedPath = title;
      this.dialogFlag = 1;
      this.boundsSpec = bounds;
      systemDialogFlag = systemDialog;
      this.reloadDialog(false);
      this.setTitle(title);
   }

   /**
    * Same restore as the frame-owned form, owned by another dialog instead.
    */
   public FileSaveDialog(AppContext2 context, JDialog owner, int offset, String title, FileFilter[] filters, String path, String fileName, String display, int index, String bounds, boolean systemDialog) {
      super(context, owner, true, false);
      this.focusOwner = owner;
      this.scrollOffset = offset;
      this.fileTypes = filters;
      this.defaultPath = path;
      this.lastFileName = fileName;
      this.displayPath = display;
      this.historyIndex = index;
      this.selectedPath = title;
      this.dialogFlag = 1;
      this.boundsSpec = bounds;
      systemDialogFlag = systemDialog;
      this.reloadDialog(false);
      this.setTitle(title);
   }

   /**
    * Used by the loading and folder-picker forms so the user cannot step back or up from the start
    * folder.
    */
   public void disableNavButtons() {
      this.navigator.backButton.setEnabled(false);
      this.navigator.upButton.setEnabled(false);
   }

   /**
    * 根据所选文件类型更新默认文件名
    */
   public void updateDefaultName() {
      // Only runs when the dialog is dirty or in buttonMode 1; the folder modes clear dirty, so
      // their name box is left alone.
      if (this.dirty || this.buttonMode == 1) {
         Object fileFilter = this.fileTypeBox.getSelectedItem();
         String extension = "";
         // Without a FileFilter selected the extension stays empty, and since every string ends
         // with "", no swap happens below.
         if (fileFilter instanceof FileFilter) {
            extension = ((FileFilter)fileFilter).getExtension();
         }

         if (this.buttonMode == 1) {
            if (this.pendingPath != null) {
               int position = this.pendingPath.lastIndexOf(".");
               // Replaces everything after the last dot: 'report.doc' with extension 'docx'
               // becomes 'report.' plus 'docx'. Names without a dot after index 0, names already
               // ending in the extension and the '*' filter are left unchanged.
               if (!extension.equals("*") && !this.pendingPath.endsWith(extension) && position > 0) {
                  this.pendingPath = this.pendingPath.substring(0, position + 1);
                  this.pendingPath += extension;
               }

               this.currentFileName = this.pendingPath;
               this.setTypedText(this.pendingPath);
            }

         } else {
            String fileName;
            try {
               // Falls back to the active document's path, then to the path of the last visible
               // binder; if that lookup throws, the catch below supplies a fixed default name.
               if (this.startPath == null || this.startPath.length() < 1) {
                  this.startPath = app.getDocumentManager().getActivePath();
                  if (this.startPath == null) {
                     this.startPath = ((Document2)app.getDocumentManager().getVisibleBinders().lastElement()).getPath();
                  }
               }

               // FTP URLs use '/', so only that is searched; local paths split at whichever of the
               // platform separator or '/' comes last, e.g. 'C:\docs/a.eio' gives 'a.eio'.
               if (this.startPath.toLowerCase().startsWith("ftp://")) {
                  int position = this.startPath.lastIndexOf("/");
                  fileName = this.startPath.substring(position + 1);
               } else {
                  int position = Math.max(this.startPath.lastIndexOf(File.separator), this.startPath.lastIndexOf(47));
                  fileName = this.startPath.substring(position + 1);
               }
            } catch (Exception e) {
               fileName = "集成文件";
            }

            // Same extension swap as in buttonMode 1, applied to the name taken from the path.
            int position = fileName.lastIndexOf(".");
            if (!fileName.endsWith(extension) && position > 0) {
               fileName = fileName.substring(0, position + 1);
               fileName = fileName + extension;
            }

            this.currentFileName = fileName;
            // The condition below reads this document's settings once its first checks pass, so a
            // focused document must exist then.
            Document2 document = app.getWindowManager().focusedDoc;
            // Only for an unsaved document (save state 0) in a normal save: the name is replaced
            // by the document title when it is an .eio name, when the document has no sheets and
            // is integrated, or for app type 3 with an .eio or .eit name.
            if (this.dirty && !this.directSave && app.getWorkspace() != null && document.getSettings().getSaveState() == 0 && (fileName.endsWith("eio") || (document.getSheetBook() == null || document.getSheetBook().getSheets().size() == 0) && AppState.isIntegrated(document) || app.getAppType() == 3 && (fileName.endsWith("eio") || fileName.endsWith("eit")))) {
               // App types 1 and 3 take the main editor's title through BitMaskUtil.toFileName and
               // app type 2 takes view attribute 45. Type 1 keeps .eio or otherwise uses .doc,
               // type 3 keeps .eit or otherwise uses .eio, type 2 always uses .eio; an empty title
               // keeps the earlier name.
               if (app.getAppType() == 1) {
                  String title = BitMaskUtil.toFileName(((DocumentHandle)app.getActiveView().getModel()).getMainEditor().getTitle());
                  if (title != null && title.length() > 0) {
                     fileName = fileName.endsWith(".eio") ? title.concat(".eio") : title.concat(".doc");
                  }
               } else if (app.getAppType() == 2) {
                  String title = (String)app.getActiveView().getModel().getAttribute(45, null);
                  if (title != null && title.length() > 0) {
                     fileName = title.concat(".eio");
                  }
               } else if (app.getAppType() == 3) {
                  String title = BitMaskUtil.toFileName(((DocumentHandle)app.getActiveView().getModel()).getMainEditor().getTitle());
                  if (title != null) {
                     fileName = fileName.endsWith("eit") ? title.concat(".eit") : title.concat(".eio");
                  }
               }
            }

            // Direct saves name the file from formatCodes; otherwise buildFileName applies the
            // filter with auto-numbering allowed.
            if (this.directSave) {
               this.updateLinkName(fileFilter, fileName);
            } else if (!fileName.equals("")) {
               this.buildFileName(fileFilter, fileName, true);
            }

         }
      }
   }

   /**
    * Splits a path into folder and name: '/tmp/a.txt' navigates to '/tmp' and puts 'a.txt' in the
    * box. An existing directory is only navigated to, a name with no parent goes into the box as
    * given, and null is ignored.
    */
   public void setPathFromFile(String path) {
      if (path != null) {
         File file = new File(path);
         if (file.isDirectory()) {
            this.navigator.populateFromPath(file.getPath());
            this.pendingPath = "";
         } else if (file.getParent() == null) {
            this.fileNameBox.getEditor().setItem(path);
            this.pendingPath = path;
         } else {
            this.navigator.populateFromPath(file.getParent());
            this.fileNameBox.getEditor().setItem(file.getName());
            this.pendingPath = file.getName();
         }

         this.currentFileName = this.pendingPath;
      }
   }

   /**
    * Chooses the folder the dialog opens on. parentOnly is read differently in the two branches:
    * with no start path it means using the parent of the active path, with a start path it means
    * using the start path itself rather than its parent.
    */
   @Override
   public void onDialogShown(boolean parentOnly) {
      String originalStart = this.startPath;
      // A start path whose document is still unsaved (save state 0) is ignored for the folder
      // choice and restored at the end.
      if (this.startPath != null) {
         Document2 currentDoc = app.getDocumentManager().findBinder(this.startPath);
         if (currentDoc != null) {
            AppState state = currentDoc.getSettings();
            if (state != null && state.getSaveState() == 0) {
               this.startPath = null;
            }
         }
      }

      String folder;
      if (this.startPath == null) {
         try {
            String activePath = app.getDocumentManager().getActivePath();
            Document2 currentDoc = app.getDocumentManager().findBinder(activePath);
            if (currentDoc != null) {
               AppState state = currentDoc.getSettings();
               // Unsaved active document: the last folder used by file dialogs is taken, or the
               // options' document folder when there is none.
               if (state != null && state.getSaveState() == 0) {
                  activePath = FileDialogs.getLastFolder();
                  if (activePath == null) {
                     activePath = app.getOptions().getDocumentDir();
                  }
               }
            }

            if (parentOnly) {
               folder = (new File(activePath)).getParent();
            } else {
               folder = activePath;
            }
         } catch (Exception e) {
            folder = (String)app.getDocumentManager().getData(0, 9, 14);
            this.startPath = originalStart;
         }
      } else {
         if (this.startPath.toLowerCase().startsWith("ftp://")) {
            int lastSepIndex = this.startPath.lastIndexOf("/");
            this.loginFtpServer(this.startPath);
            this.navigator.openFtp(this.startPath.substring(6, lastSepIndex));
            this.navigator.updateToolbar(20);
            this.checkOkButton(true);
            return;
         }
         if (parentOnly) {
            folder = this.startPath;
         } else {
            folder = (new File(this.startPath)).getParent();
         }
      }

      int rootIndex = 0;
      // With network properties the network folder is shown and all local folder handling is
      // skipped.
      if (this.webProperties != null) {
         this.openWebFolder();
         this.navigator.showNetFolder();
         this.navigator.updateToolbar(20);
         this.checkOkButton(true);
         return;
      }

      this.startBackgroundTask();
      // Normalizes the folder: null or a path that is neither file nor directory becomes
      // AppPaths.getPath(0), and a file is replaced by its parent.
      if (folder == null) {
         folder = AppPaths.getPath(0);
      } else if ((new File(folder)).isFile()) {
         folder = (new File(folder)).getParent();
      } else if (!(new File(folder)).isDirectory()) {
         folder = AppPaths.getPath(0);
      }

      // UNC path such as '\\srv\share\x': the host is the text between the leading backslashes and
      // the next separator, here 'srv'. Without a loaded network neighborhood only a message
      // naming the host is shown.
      if (folder.startsWith("\\\\")) {
         String host = folder.substring(2, folder.indexOf(File.separator, 2));
         if (this.neighborhood.isLoad()) {
            if (!(new File(folder)).exists()) {
               this.navigator.selectFolderItem(this.openMode);
               this.fileTable.selectNetResource(host);
            }

            this.navigator.populateFromPath(folder);
         } else {
            MessageBox.showMessage(this, "c10290", host, "");
         }
      } else if (folder.equals(this.neighborhood.getDesktopDir().getPath())) {
         this.navigator.showDesktop(rootIndex);
      } else if (UIConstants.OS == 1 || UIConstants.OS == 0 && DocumentFileKit.useSystemHome() && systemDialogFlag) {
         this.navigator.showHome();
      } else {
         this.navigator.populateFromPath(folder);
      }

      // Restores the start path that may have been cleared above, then refreshes the toolbar and
      // enables OK.
      this.startPath = originalStart;
      this.navigator.updateToolbar(20);
      this.checkOkButton(true);
   }

   private void loginFtpServer(String url) {
      int lastSlash = url.lastIndexOf("/");
      int slash = url.substring(6, lastSlash).indexOf("/");
      if (slash < 0) {
         return;
      }

      String host = url.substring(6, lastSlash).substring(0, slash);
      String user = "anonymous";
      String password = "anonymous";
      String[] credentials = findFtpCredentials(this.app, host);
      if (credentials != null && credentials.length == 2) {
         user = credentials[0];
         password = credentials[1];
      }

      this.fileContext.connect(host, user, password);
   }

   /**
    * 创建保存选项（保存数据/保存链接）控件
    */
   @Override
   protected void createButtons() {
      // Adds the separator and the save-data/save-link radio pair before the base class creates
      // its controls, then loads the name history and listens for Enter and focus on the name
      // editor. The whole options row is hidden on OS 1 when no cloud account is signed in.
      int width = contentWidth;
      this.optionLabel = new ELabel();
      this.optionLabel.setText("保存选项");
      this.separator = new JSeparator();
      this.separator.setForeground(new Color(14671839));
      this.separator.setPreferredSize(new Dimension(width, UIConstants.DPIAdjust(45)));
      this.contentPanel.add(this.separator);
      this.dataRadio = new ERadioButton(" ".concat("保存数据(A)"), true, 'A');
      this.linkRadio = new ERadioButton(" ".concat("保存链接(K)"), false, 'K');
      // The group makes the two buttons exclusive and reports changes to this dialog.
      new EButtonGroup(new ERadioButton[]{this.dataRadio, this.linkRadio}, this, null);
      if (CloudAccount.getAccount() == null && UIConstants.OS == 1) {
         this.separator.setVisible(false);
         this.optionLabel.setVisible(false);
         this.dataRadio.setVisible(false);
         this.linkRadio.setVisible(false);
      }

      super.createButtons();
      this.fillHistory();
      this.fileNameBox.getEditor().addActionListener(this);
      this.fileNameBox.getEditor().getEditorComponent().addFocusListener(this);
   }

   /**
    * No default format is imposed by this dialog.
    */
   public int defaultFormat() {
      return -1;
   }

   /**
    * 1 when save data is chosen; save link gives 2 only while the source document is unchanged and
    * falls back to 1 otherwise; -1 when neither is selected. A non-null source is read as a
    * WorkbookDocument.
    */
   public int getSaveMode() {
      if (this.dataRadio.isSelected()) {
         return 1;
      } else if (this.linkRadio.isSelected()) {
         if (this.sourceDocument != null && ((WorkbookDocument)this.sourceDocument).isChanged()) {
            return 1;
         } else {
            return 2;
         }
      } else {
         return -1;
      }
   }

   /**
    * Places the option row, the name and type rows and the two buttons. rowY starts below the
    * option label and separator; OK sits one button width plus padding left of Cancel, two combo
    * rows below rowY. The option label is left out for location types 2 and 9, and the type row
    * whenever showFilterBar is false.
    */
   @Override
   protected void layoutPanels(int x, int y, int width) {
      int rowY = y + UIConstants.DPIAdjust(20) + LayoutMetrics.labelHeight + LayoutMetrics.separatorHeight;
      if (this.locationType != 2 && this.locationType != 9) {
         this.optionLabel.added(this.contentPanel, x, y + UIConstants.DPIAdjust(20));
      }

      if (this.initialMode == -1) {
         this.linkRadio.added(this.contentPanel, x + this.labelWidth, y + UIConstants.DPIAdjust(20));
         this.dataRadio.added(this.contentPanel, x + (contentWidth - UIConstants.DPIAdjust(180)) / 3 + this.padding + this.labelWidth, y + UIConstants.DPIAdjust(20));
      } else {
         this.initialMode = -1;
      }

      this.separator.setBounds(x, y + UIConstants.DPIAdjust(20) + LayoutMetrics.labelHeight + UIConstants.DPIAdjust(2), contentWidth, LayoutMetrics.separatorHeight - UIConstants.DPIAdjust(2));
      this.fileNameLabel.added(this.contentPanel, x, rowY);
      this.fileNameBox.added(this.contentPanel, x, rowY, this.fileNameLabel, this.labelWidth, this);
      if (showFilterBar) {
         this.fileTypeBox.added(this.contentPanel, x, rowY + LayoutMetrics.comboHeight + LayoutMetrics.rowGap, this.fileTypeLabel, this.labelWidth, this);
         this.fileTypeLabel.added(this.contentPanel, x, rowY + LayoutMetrics.labelHeight + LayoutMetrics.rowGap);
      }

      int buttonX = width - this.buttonWidth - this.padding;
      this.ok.added(this.contentPanel, buttonX - (this.buttonWidth + this.padding) - 0, rowY + 2 * (LayoutMetrics.comboHeight + LayoutMetrics.rowGap) - 0);
      this.cancel.added(this.contentPanel, buttonX - 0, rowY + 2 * (LayoutMetrics.comboHeight + LayoutMetrics.rowGap) - 0);
   }

   /**
    * Loads the name history from document-manager data: slot 13 of group 15 holds the count and
    * slots 14 onwards the entries, so a count of 3 reads slots 14, 15 and 16. A null or zero count
    * adds nothing, and null entries are skipped.
    */
   private void fillHistory() {
      Integer count = (Integer)this.app.getDocumentManager().getData(0, 15, 13);
      if (count != null && count != 0) {
         int total = count;

         for(int i = 1; i <= total; ++i) {
            String entry = (String)this.app.getDocumentManager().getData(0, 15, i + 13);
            if (entry != null) {
               this.fileNameBox.addItem(entry);
            }
         }
      }
   }

   /**
    * 校验输入的文件名，必要时执行保存
    */
   public void confirmSave(boolean save) {
      if (!this.ok.isEnabled() && save) {
         this.close();
      }

      // Tabs become spaces and the ends are trimmed before any check, so a name typed with a tab
      // and trailing blanks is handled without them.
      String input = ((String)this.fileNameBox.getEditor().getItem()).replaceAll("\t", " ").trim();
      if (!input.equals("")) {
         String folder = this.navigator.getCurrentPath();
         // validatePath returns 1 for usable, 0 for refused without its own message, and -1 for
         // refused after it already showed one; only 0 gets the generic error here, while -1
         // carries on with pathValid false.
         int validity = this.validatePath(input, folder);
         this.pathValid = validity == 1;
         if (!this.pathValid && validity == 0) {
            MessageBox.show("e11015");
            return;
         }

         if (!folder.endsWith(File.separator)) {
            folder = folder + File.separator;
         }

         String fullPath = folder.concat(input);
         // An FTP URL typed into the box navigates there instead of saving, and the proposed name
         // goes back into the box.
         if (input.toLowerCase().startsWith("ftp://")) {
            this.navigator.openFtp(input.substring(6));
            ((ETextField)this.fileNameBox.getEditor()).setItem(this.currentFileName);
            this.fileNameBox.getEditor().selectAll();
            return;
         }

         // UNC input such as '\\srv\share': the host ends at the next separator or at the end of
         // the text.
         if (input.startsWith("\\\\")) {
            int hostEnd = input.indexOf(File.separator, 2);
            if (hostEnd < 0) {
               hostEnd = input.length();
            }

            String host = input.substring(2, hostEnd);
            byte invalid = 0;
            // Host names containing / : [ ] | * { } get a warning, but the checks below still run.
            if (host.indexOf("/") >= 0 || host.indexOf(":") >= 0 || host.indexOf("[") >= 0 || host.indexOf("]") >= 0 || host.indexOf("|") >= 0 || host.indexOf("*") >= 0 || host.indexOf("{") >= 0 || host.indexOf("}") >= 0) {
               invalid = 1;
            }

            if (invalid != 0) {
               MessageBox.show("w11851");
            }

            // An unknown host or an unloaded neighborhood stops here with a message naming the
            // typed path.
            if (!this.neighborhood.isLoad() || !this.neighborhood.hasNetName(host)) {
               MessageBox.showMessage(this, "c10290", input, "");
               this.fileNameBox.getEditor().selectAll();
               return;
            }

            File netFile = new File(input);
            if (!netFile.exists()) {
               this.navigator.selectFolderItem(this.openMode);
               this.fileTable.selectNetResource(host);
            }

            // An existing UNC folder is opened and the box cleared.
            if (netFile.isDirectory() && netFile.exists()) {
               this.navigator.populateFromPath(this.readFileContent(netFile));
               ((ETextField)this.fileNameBox.getEditor()).setText("");
               return;
            }

            // Nothing after the host separator, e.g. '\\srv' or '\\srv\', clears the box and
            // refreshes instead of saving.
            if (hostEnd + 1 >= input.length()) {
               ((ETextField)this.fileNameBox.getEditor()).setText("");
               this.navigator.refresh();
               this.fileNameBox.getEditor().getEditorComponent().requestFocus();
               return;
            }
         }

         // On OS 0 a path on a partition the native check reports as inaccessible is refused.
         if (UIConstants.OS == 0 && !ENativeMethods.isPartitionAccessible(input)) {
            MessageBox.show("c11194");
            this.fileNameBox.getEditor().selectAll();
            return;
         }

         // A typed absolute folder is opened rather than saved to.
         File file = new File(input);
         if (file.isDirectory() && file.exists()) {
            if (input.endsWith(":")) {
               input = input + File.separator;
            }

            this.navigator.populateFromPath(this.readFileContent(file));
            ((ETextField)this.fileNameBox.getEditor()).setItem(this.currentFileName);
            this.fileNameBox.getEditor().selectAll();
            return;
         }

         // Records the typed name in the history before it is checked against the current folder.
         this.setTypedText(input);
         // folder plus input naming an existing folder, e.g. 'sub' inside the current folder, is
         // also opened.
         File target = new File(fullPath);
         if (target.exists() && target.isDirectory()) {
            this.navigator.populateFromPath(this.readFileContent(target));
            ((ETextField)this.fileNameBox.getEditor()).setItem(this.currentFileName);
            this.fileNameBox.getEditor().selectAll();
            return;
         }

         // With a path or wildcard character in the input, a final name whose part before the
         // first dot is empty, such as 'dir\.eio', is refused. Skipped when validatePath returned
         // -1.
         if (target != null && target.getName() != null && validity != -1 && input != null) {
            String name = target.getName();
            if (name.indexOf(".") >= 0 && (input.indexOf('\\') >= 0 || input.indexOf('/') >= 0 || input.indexOf(':') >= 0 || input.indexOf('*') >= 0 || input.indexOf('?') >= 0 || input.indexOf('"') >= 0 || input.indexOf('<') >= 0 || input.indexOf('>') >= 0 || input.indexOf('|') >= 0)) {
               String baseName = name.substring(0, name.indexOf("."));
               if (baseName == null || baseName.length() == 0) {
                  MessageBox.show("e11015");
                  this.fileNameBox.getEditor().selectAll();
                  return;
               }
            }
         }

         // save is false when the caller only wants the checks and navigation.
         if (save) {
            this.performSave();
         }

      } else {
         // Empty box: a default name is derived first, then performSave runs on it when save is
         // set.
         this.handleEmptyInput();
         this.fileNameBox.getEditor().getEditorComponent().requestFocus();
         this.fileNameBox.getEditor().selectAll();
         if (save) {
            this.performSave();
         }

      }
   }

   /**
    * Puts the dialog's own file name back into the name box, when the selection in the file list
    * is cleared or is a folder.
    */
   public void resetName() {
      this.fileNameBox.getEditor().setItem(this.currentFileName);
   }

   /**
    * Shows a name in the box and keeps the drop-down history. Empty text is accepted only while
    * loading, where it just clears the editor; otherwise null or empty disables OK. New names are
    * added and selected; known ones are selected and enable OK.
    */
   public void setTypedText(String text) {
      if (text != null && (!text.equals("") || this.loading)) {
         int count = this.fileNameBox.getItemCount();
         boolean isNew = true;

         for(int i = 0; i < count; ++i) {
            if (((String)this.fileNameBox.getItemAt(i)).equals(text)) {
               isNew = false;
               break;
            }
         }

         if (isNew) {
            if (!text.equals("")) {
               this.fileNameBox.addItem(text);
               this.fileNameBox.setSelectedItem(text);
            }

            this.fileNameBox.getEditor().setItem(text);
         } else {
            this.fileNameBox.getEditor().setItem(text);
            this.fileNameBox.setSelectedItem(text);
            this.checkOkButton(true);
         }

         // count was taken before any insert; when it was 11 the oldest entry at index 0 is
         // dropped, which keeps the list at about eleven names.
         if (count == 11) {
            this.fileNameBox.removeItemAt(0);
         }

      } else {
         this.checkOkButton(false);
      }
   }

   /**
    * Drives autocomplete in the name box on key release. Alt (18) and Enter (10) only reset the
    * last typed text; keys outside letters, digits, the numeric pad and a set of punctuation and
    * editing keys are ignored.
    */
   @Override
   public void onFileNameKeyReleased(KeyEvent event) {
      int keyCode = event.getKeyCode();
      if (keyCode == 18) {
         this.lastTypedText = "";
      } else if (keyCode == 10) {
         this.lastTypedText = "";
      } else if ((keyCode < 65 || keyCode > 90) && (keyCode < 45 || keyCode > 57) && (keyCode < 96 || keyCode > 105) && keyCode != 8 && keyCode != 32 && keyCode != 35 && keyCode != 36 && keyCode != 37 && keyCode != 39 && keyCode != 59 && keyCode != 61 && keyCode != 91 && keyCode != File.separatorChar && keyCode != 93 && keyCode != 106 && keyCode != 107 && keyCode != 109 && keyCode != 110 && keyCode != 111 && keyCode != 127 && keyCode != 192 && keyCode != 222) {
         // 其他按键不处理
      } else {
         ETextField editor = (ETextField)this.fileNameBox.getEditor();
         String item = (String)editor.getItem();
         // Same length as the last completion means the release belongs to text autocomplete just
         // wrote, so nothing is redone.
         if (item.length() == this.lastTextLength) {
            return;
         }

         // An emptied box disables OK and clears the table selection, except in folder mode where
         // an empty box still confirms the current folder.
         if (item.equals("") && !this.folderMode) {
            this.checkOkButton(false);
            this.fileTable.resetSelection();
            this.navigator.updateToolbar(20);
         }

         // Backspace, Delete, Home, End and the arrow keys, keypad arrows 224 to 227 included,
         // only clear the table selection, so deleting text does not bring the completion back.
         if (keyCode != 8 && keyCode != 226 && keyCode != 227 && keyCode != 225 && keyCode != 224 && keyCode != 127 && keyCode != 36 && keyCode != 35 && keyCode != 37 && keyCode != 39 && keyCode != 40 && keyCode != 38) {
            if (!item.equals("")) {
               this.fileTable.resetSelection();
               this.checkOkButton(true);
               this.navigator.updateToolbar(20);
            }

            if (item.equals(this.lastTypedText)) {
               return;
            }

            this.lastTypedText = item;
            // The match's leaf name replaces the text and the caret moves from its end back to the
            // typed length, leaving the completed tail selected: typing 'rep' against 'report.eio'
            // shows 'report.eio' with 'ort.eio' selected, so the next key overwrites it.
            String match = this.autoComplete(item);
            if (match == null) {
               return;
            }

            String completion = ShellFileIcons.getLeafName(match);
            this.lastTextLength = completion.length();
            editor.setItem(completion);
            editor.setCaretPosition(completion.length());
            editor.moveCaretPosition(item.length());
         } else {
            this.fileTable.resetSelection();
         }
      }

   }

   @Override
   public void close() {
      showFilterBar = true;
      this.saveSettings();
      if (this.fileNameBox != null && this.fileNameBox.getEditor() != null) {
         this.fileNameBox.getEditor().removeActionListener(this);
      }

      super.close();
   }

   /**
    * Turns the typed name into a target and sets selectedFile when the save may go ahead. Kinds 7
    * and 11 are handled as FTP locations and kind 15 as a network folder; each refusal shows a
    * message, refocuses and selects the name box, and leaves the dialog open.
    */
   public void performSave() {
      if (this.openMode2) {
         this.fileTable.openSelected();
         this.selectedFile = null;
      } else {
         this.selectedFile = null;
         String folder = this.navigator.getCurrentPath();
         // resolveTargetPath adds the selected filter's extension when it is missing, e.g.
         // 'report' under a filter naming .docx becomes 'report.docx'.
         String fileName = this.resolveTargetPath(folder, ((String)this.fileNameBox.getEditor().getItem()).trim());
         if (fileName.equals("")) {
            return;
         }

         int kind = this.navigator.getSelectedType();
         // Local kinds 4, 2, 8 and 13 are checked for length. OS 1 asks the native allowName;
         // other systems refuse a folder over 246 characters or a full path over 256, e.g. a
         // 240-character folder plus a separator and a 20-character name gives 261 and is refused.
         if (kind != 7 && kind != 11) {
            if (kind == 4 || kind == 2 || kind == 8 || kind == 13) {
               String fullPath = folder.concat(String.valueOf(File.separatorChar)).concat(fileName);
               if (UIConstants.OS == 1) {
                  if (ENativeMethods.allowName(folder, fileName) == 0) {
                     MessageBox.showMessage(this, "c10621", fullPath, "");
                     this.fileNameBox.getEditor().getEditorComponent().requestFocus();
                     this.fileNameBox.getEditor().selectAll();
                     return;
                  }
               } else {
                  if (folder.length() > 246) {
                     MessageBox.show("w11637");
                     this.fileNameBox.getEditor().getEditorComponent().requestFocus();
                     this.fileNameBox.getEditor().selectAll();
                     return;
                  }

                  if (fullPath.length() > 256) {
                     MessageBox.showMessage(this, "c10621", fullPath, "");
                     this.fileNameBox.getEditor().getEditorComponent().requestFocus();
                     this.fileNameBox.getEditor().selectAll();
                     return;
                  }
               }
            }
         } else {
            // FTP target: a folder without '/' is taken as a host, so 'h' becomes 'h/'; otherwise
            // the client's host is prefixed, so '/pub' becomes 'h/pub/'. The scheme is added if
            // missing and the URL with the name must fit in 215 characters.
            String ftpFolder;
            if (folder.indexOf("/") < 0) {
               ftpFolder = folder.concat("/");
            } else {
               ftpFolder = this.fileContext.getHost().concat(folder).concat("/");
            }

            if (!ftpFolder.toLowerCase().startsWith("ftp://")) {
               ftpFolder = "ftp://".concat(ftpFolder);
            }

            String ftpPath = ftpFolder.concat(fileName);
            if (ftpPath.length() > 215) {
               MessageBox.showMessage(this, "w10723", ftpPath, "");
               this.fileNameBox.getEditor().getEditorComponent().requestFocus();
               this.fileNameBox.getEditor().selectAll();
               return;
            }
         }

         if (kind == 7 || kind == 11) {
            // 先在服务器上建临时目录，检查是否有写权限
            this.fileContext.makeDirectory("temp", true);
            if (this.fileContext.getReplyCode() != 0) {
               MessageBox.showMessage(this, "w10040", fileName, "");
               this.selectedFile = null;
               this.fileNameBox.getEditor().getEditorComponent().requestFocus();
               this.fileNameBox.setPopupVisible(false);
               this.fileNameBox.getEditor().selectAll();
               this.fileContext.removeDirectory("temp", true);
               return;
            }

            // The probe folder is removed on success as well, before the save continues.
            this.fileContext.removeDirectory("temp", true);
         }

         // exists here means either an existing file named by the text as typed, which must have a
         // parent, or a parent folder in which a temporary file can be created, so 'C:\new\a.eio'
         // counts when C:\new is writable. A bare name like 'a.eio' has no parent and counts as
         // not existing.
         File file = new File(fileName);
         boolean exists = file.exists();
         if (exists && file.getParent() == null) {
            exists = false;
         }

         if (!exists && file.getParentFile() != null) {
            try {
               File probe = File.createTempFile("temp", "eio", file.getParentFile());
               exists = probe.exists();
               probe.delete();
            } catch (IOException e) {
               exists = false;
            }
         }

         String targetPath;
         // In that case the typed text is the full target; otherwise it is joined to the current
         // folder.
         if (exists) {
            targetPath = fileName;
         } else {
            // A name already refused by validatePath stops here.
            if (!this.pathValid) {
               return;
            }

            // For kinds 3, 9, 5, 1 and 6 a relative name is refused with a warning.
            if (kind == 3 || kind == 9 || kind == 5 || kind == 1 || kind == 6) {
               MessageBox.showMessage(this, "w10039");
               this.fileNameBox.getEditor().getEditorComponent().requestFocus();
               this.fileNameBox.getEditor().selectAll();
               return;
            }

            // For FTP the target is built in the local staging folder from ShellFileIcons and the
            // client is pointed there too; cancelDialog uploads from that folder later.
            if (kind == 11 || kind == 7) {
               folder = ShellFileIcons.getFtpDirectory();
               this.fileContext.changeDirectory(ShellFileIcons.getFtpDirectory(), false);
            }

            if (folder.endsWith(File.separator)) {
               targetPath = folder.concat(fileName);
            } else {
               targetPath = folder.concat(File.separator).concat(fileName);
            }
         }

         // Network folder saves end inside this block: the target goes to pendingResult instead of
         // selectedFile, and the dialog closes only after a successful check.
         if (kind == 15) {
            if (fileName != null) {
               this.currentPath = fileName;
            }

            String description = ((FileFilter)this.getSelectedFilter()).getDescription();
            // Combined, single-page web, DBF, CSV and image export formats are refused for network
            // folders.
            if (description != null && (description.startsWith("全部 Microsoft Office 格式") || description.startsWith("单个网页文件") || description.startsWith("全部 Microsoft Office 模板格式") || description.startsWith("DBF 4（dBase IV）") || description.startsWith("DBF 3（dBase III）") || description.startsWith("CSV （逗号分隔）") || description.startsWith("GIF 图形交换格式") || description.startsWith("JPEG 文件交换格式") || description.startsWith("PNG 可移植式网络图象格式") || description.startsWith("与装置无关的位图格式") || description.startsWith("TIFF 格式"))) {
               MessageBox.show("w12010");
               return;
            }

            String folderId = this.navigator.toNetPath(this.navigator.getCurrentPath());
            if (folderId != null && folderId.length() != 0) {
               long permissions;
               // Folders under the cloud root read permissions from the signed-in account, others
               // from webProperties; bit value 4 must be set to save.
               if (this.navigator.getCurrentPath().startsWith("云文档")) {
                  permissions = CloudAccount.getPermissions(CloudAccount.getUserProperties(), folderId);
               } else {
                  permissions = WebOfficeHelper.getPermission(this.webProperties, folderId);
               }

               if ((permissions & 4L) == 0L) {
                  MessageBox.show("w11626");
                  return;
               }

               // Refreshes the account state, then lists the folder; a null listing ends the save
               // quietly.
               CloudAccount.refresh(app, null);
               List files = this.navigator.getFileService().listFiles(folderId);
               if (files == null) {
                  return;
               }

               int found = 0;

               for(int i = 0; i < files.size(); ++i) {
                  // Exact, case-sensitive name match, unlike fileExistsIn.
                  if (((SimpleFileinfo)files.get(i)).getFileName().equals(fileName)) {
                     found = 1;
                     break;
                  }
               }

               String netPath = this.navigator.toNetPath(targetPath);
               // An existing name asks before overwriting; declining clears pendingResult and
               // keeps the dialog open.
               if (found != 0) {
                  if (MessageBox.showMessage(this, "w50041", fileName, "") == 0) {
                     this.setPendingResult(netPath + ">");
                     this.setPendingResult(netPath + "<");
                     this.close();
                  } else {
                     this.setPendingResult("");
                     this.fileNameBox.getEditor().getEditorComponent().requestFocus();
                     this.fileNameBox.setPopupVisible(false);
                     this.fileNameBox.getEditor().selectAll();
                  }
               } else {
                  int lastSlash = netPath.lastIndexOf("/");
                  if (lastSlash == -1) {
                     this.selectedFile = null;
                     return;
                  }

                  this.setPendingResult(netPath.substring(0, lastSlash) + netPath.substring(lastSlash) + "<");
                  this.close();
               }

               this.selectedFile = null;
               // After a network save the user properties record the current net folder id as the
               // target folder.
               Properties properties = CloudAccount.getUserProperties();
               if (properties != null) {
                  properties.setProperty("targetFolderId", properties.getProperty("webNetPathID"));
               }

               return;
            }

            // Reached when the current path has no net folder id.
            MessageBox.show("w11608");
            return;
         }

         // Refuses an existing read-only file, a target whose document is open read-only, or a
         // parent folder that DocumentFileKit reports as not writable; the last case gets its own
         // message.
         File target = new File(targetPath);
         Document2 openDocument = app.getDocumentManager().findBinder(DocumentFileKit.canonicalPathOf(target));
         boolean writable = DocumentFileKit.canWrite(target.getParentFile());
         if (target.exists() && !target.canWrite() || openDocument != null && openDocument.isReadOnly() || !writable) {
            if (!writable) {
               MessageBox.show("w10661");
            } else {
               MessageBox.showMessage(this, "w10625", targetPath, "");
            }

            this.fileNameBox.getEditor().getEditorComponent().requestFocus();
            this.fileNameBox.setPopupVisible(false);
            this.fileNameBox.getEditor().selectAll();
            return;
         }

         // New file, or any kind 11 target: checks the HTML/XML sheet rule and canSaveAs, then
         // falls through to the final probe below with selectedFile set.
         if (!this.fileExistsIn(folder, fileName) && !target.exists() || kind == 11) {
            if (this.isSaveAsAllowed(targetPath)) {
               MessageBox.showMessage(this, "w11407");
               return;
            }

            this.selectedFile = new File(targetPath);
            Document2 document = this.sourceDocument != null ? this.sourceDocument : app.getWindowManager().focusedDoc;
            // canSaveAs compares the source document's path, or currentFileName without a
            // document, with the target; the refusal only applies while currentFileName is
            // non-empty.
            if (!app.getDocumentManager().canSaveAs(document != null ? document.getPath() : this.currentFileName, this.selectedFile) && this.currentFileName != null && !this.currentFileName.equals("")) {
               MessageBox.showMessage(this, "w10477");
               this.selectedFile = null;
               this.fileNameBox.getEditor().getEditorComponent().requestFocus();
               this.fileNameBox.setPopupVisible(false);
               this.fileNameBox.getEditor().selectAll();
               return;
            }
         } else {
            int answer;
            // Existing file: saving back to originalPath with canOverwrite false is answered yes
            // silently, and locationType 5 accepts the existing file without any prompt.
            if (!this.canOverwrite && targetPath.equalsIgnoreCase(this.originalPath)) {
               answer = 0;
            } else {
               if (this.locationType == 5) {
                  this.selectedFile = new File(targetPath);
                  this.close();
                  return;
               }

               if (fileName.length() != 0) {
                  // Answer 0 means overwrite. The usual prompt is skipped for the combined
                  // formats, when showConfirmation is false, and for direct saves of a non-native
                  // format whose formatCodes name a component other than 0 and no sheet.
                  if (this.skipPrompts) {
                     answer = MessageBox.confirm(this, "w60844", fileName, "", 2097152);
                  } else {
                     String description = ((FileFilter)this.getSelectedFilter()).getDescription();
                     if (description.indexOf("全部 Microsoft Office 格式") == -1 && description.indexOf("全部 Microsoft Office 模板格式") == -1 && this.showConfirmation && (!this.directSave || description.indexOf("永中Office 文件") != -1 || this.formatCodes == null || this.formatCodes[0] == 0 || this.formatCodes[1] != -1)) {
                        answer = MessageBox.showMessage(this, "w50041", fileName, "");
                     } else {
                        answer = 0;
                     }
                  }
               } else {
                  answer = 0;
               }

               // Before accepting, canSaveAs is checked again against the focused document and the
               // parent folder must be writable; either failure turns the answer into 1.
               if (answer == 0) {
                  Document2 active = app.getWindowManager().focusedDoc;
                  this.selectedFile = new File(targetPath);
                  if (this.currentFileName != null && !app.getDocumentManager().canSaveAs(active != null ? active.getPath() : this.currentFileName, this.selectedFile)) {
                     MessageBox.showMessage(this, "w10477");
                     answer = 1;
                  } else if (!DocumentFileKit.isWritable(this.selectedFile.getParentFile())) {
                     MessageBox.showMessage(this, "w10625", this.selectedFile.getPath(), "");
                     answer = 1;
                  } else {
                     String name = this.selectedFile.getName();
                     // With backups enabled on a local target, the existing file is copied to
                     // 'Backup of <name>.ebk' in the current folder before it is replaced.
                     if (this.isBackupEnabled() && kind != 11 && kind != 7) {
                        String backupName = "Backup of ".concat(name).concat(".ebk");
                        File backup = new File(folder.concat(File.separator).concat(backupName));
                        AppState.copyFile(this.selectedFile, backup, 0, this.selectedFile.length());
                     }
                  }
               }

               // Answer 2 from the skipPrompts confirmation closes the dialog without a selected
               // file.
               if (answer == 2 && this.skipPrompts) {
                  this.close();
                  return;
               }
            }

            // Accepted overwrite: the HTML/XML sheet rule is checked again, then the dialog closes
            // with result -1.
            if (answer == 0) {
               if (this.isSaveAsAllowed(targetPath)) {
                  MessageBox.showMessage(this, "w11407");
                  return;
               }

               this.selectedFile = new File(targetPath);
               this.close();
               super.setDialogResult(-1);
               return;
            }

            if (answer != 0) {
               this.selectedFile = null;
               this.fileNameBox.getEditor().getEditorComponent().requestFocus();
               this.fileNameBox.setPopupVisible(false);
               this.fileNameBox.getEditor().selectAll();
               return;
            }
         }

         // Final probe for new files: the file itself, or a temporary file created in its parent,
         // decides whether the target is usable.
         boolean chosenExists = this.selectedFile.exists();
         if (!chosenExists && this.selectedFile.getParentFile() != null) {
            try {
               File probe = File.createTempFile("temp", "eio", this.selectedFile.getParentFile());
               chosenExists = probe.exists();
               probe.delete();
            } catch (IOException e) {
               chosenExists = false;
            }
         }

         // Removes the probe target before closing. The caller writes selectedFile afterwards.
         if (chosenExists || !this.canOverwrite && targetPath.equalsIgnoreCase(this.originalPath)) {
            this.selectedFile.delete();
            if (!(this.getSelectedFilter() instanceof FileFilter)) {
               this.close();
               return;
            }

            this.close();
            return;
         }

         // The probe failed, so the selection is cleared and the dialog stays open with a message
         // naming the target.
         MessageBox.showMessage(this, "w10291", targetPath, "");
         this.selectedFile = null;
         this.fileNameBox.getEditor().getEditorComponent().requestFocus();
         this.fileNameBox.setPopupVisible(false);
         this.fileNameBox.getEditor().selectAll();
      }
   }

   /**
    * Returns true only for app type 0 saving to .htm, .html or .xml while some sheet of the source
    * is both locked and shared; performSave treats true as a refusal. The source document must be
    * set in that case.
    */
   private boolean isSaveAsAllowed(String path) {
      boolean result = false;
      if (this.app.getAppType() == 0 && (path.endsWith(".htm") || path.endsWith(".html") || path.endsWith(".xml"))) {
         Vector sheets = this.sourceDocument.getSheetBook().getSheets();
         int count = sheets.size();

         for(int i = 0; i < count; ++i) {
            SheetModel2 sheet = (SheetModel2)sheets.elementAt(i);
            if (sheet.isLocked() && sheet.isShared()) {
               return true;
            }
         }

         return result;
      } else {
         return result;
      }
   }

   /**
    * Returns 1 when the name may be used, 0 when it is refused without a message of its own so the
    * caller reports it, and -1 when a message was already shown and the box refocused. '.eio',
    * whose last dot is at index 0, gives -1; an empty name, a UNC path or an 'ftp:\' prefix gives
    * 1 without further checks.
    */
   private int validatePath(String name, String folder) {
      if (name.trim().lastIndexOf(46) == 0) {
         MessageBox.showMessage(this, "e10860");
         this.focusFileName();
         return -1;
      } else if (!ShellFileIcons.isNameCheckEnabled()) {
         return 1;
      } else if (!name.trim().equals("") && !name.startsWith("\\\\") && !name.toLowerCase().startsWith("ftp:\\")) {
         // Drops a trailing separator so later joins add exactly one.
         if (folder.endsWith(File.separator)) {
            folder = folder.substring(0, folder.length() - 1);
         }

         if (!name.startsWith(File.separator) && !name.startsWith("/")) {
            if (name.startsWith("\\\\")) {
               return 1;
            } else if (name.indexOf("*") < 0 && name.indexOf("?") < 0 && name.indexOf("<") < 0 && name.indexOf(">") < 0 && name.indexOf("|") < 0) {
               if (name.indexOf(File.separator) < 0 && name.indexOf("/") < 0) {
                  // A lone '.' clears the box, disables OK and returns 0.
                  if (!name.equals(".") && !name.equals(File.separator)) {
                     // A bare drive such as 'D:' passes only if it exists; a missing one with ':'
                     // at index 1 gets the drive message, anything else the path-format hint with
                     // a platform example.
                     if (name.endsWith(":")) {
                        if ((new File(name)).exists()) {
                           return 1;
                        } else {
                           if (name.lastIndexOf(58) == 1) {
                              MessageBox.showMessage(this, "e40043");
                           } else {
                              MessageBox.showPathMessage(this, "c10278", name, UIConstants.OS == 1 ? "/usr/local/filename" : "D:\\location\\filename", true);
                           }

                           this.focusFileName();
                           return -1;
                        }
                     } else if ((name.indexOf(":") != 0 && name.indexOf(":") <= 1 || name.startsWith("http") || name.startsWith("ftp")) && name.indexOf("\"") < 0) {
                        if (this.navigator.getSelectedType() == 15) {
                           byte invalid;
                           if (name.indexOf("/") < 0 && name.indexOf(":") < 0 && name.indexOf("[") < 0 && name.indexOf("]") < 0 && name.indexOf("|") < 0 && name.indexOf("*") < 0 && name.indexOf("{") < 0 && name.indexOf("}") < 0) {
                              invalid = 0;
                           } else {
                              invalid = 1;
                           }

                           if (invalid != 0) {
                              MessageBox.show("w11851");
                              this.focusFileName();
                              return -1;
                           }
                        }

                        return 1;
                     } else {
                        this.focusFileName();
                        return 0;
                     }
                  } else {
                     ((ETextField)this.fileNameBox.getEditor()).setText("");
                     this.checkOkButton(false);
                     return 0;
                  }
               } else {
                  // Relative names with a separator pass if the file exists, if its parent accepts
                  // a temporary file, or if it is a directory; otherwise the same name inside the
                  // current folder is tried before a message is shown.
                  File file = new File(name);
                  if (file.exists()) {
                     return 1;
                  } else if (!this.isParentWritable(file.getParentFile()) && !file.isDirectory()) {
                     File relative = new File(folder + File.separator + name);
                     if (this.isParentWritable(relative.getParentFile())) {
                        return 1;
                     } else {
                        if (this.locationType == 10) {
                           MessageBox.showMessage(this, "w10247", name, "");
                        } else if (name.endsWith(":".concat(File.separator)) && name.lastIndexOf(58) == 1) {
                           MessageBox.showMessage(this, "e40043");
                        } else {
                           MessageBox.showPathMessage(this, "c10278", name, UIConstants.OS == 1 ? "/usr/local/filename" : "D:\\location\\filename", true);
                        }

                        this.focusFileName();
                        return -1;
                     }
                  } else {
                     return 1;
                  }
               }
            } else {
               this.focusFileName();
               return 0;
            }
         } else {
            // Names starting with a separator: an existing folder below the current folder passes;
            // otherwise the name is put on the current folder's drive, e.g. folder 'D:\docs' and
            // '\x\a.eio' give 'D:\x\a.eio', whose parent must accept a temporary file.
            File absolute = new File(folder.concat(name));
            if (absolute.isDirectory() && absolute.exists()) {
               return 1;
            } else {
               File onDrive = new File(folder.substring(0, 2).concat(name));
               if (!this.isParentWritable(onDrive.getParentFile())) {
                  MessageBox.showMessage(this, "w10291", folder.substring(0, 2).concat(name), "");
                  this.focusFileName();
                  return -1;
               } else if (name.indexOf("\\/") >= 0 || name.indexOf("/\\") >= 0) {
                  this.focusFileName();
                  return 0;
               } else {
                  return this.hasNoIllegalChars(name) && DocumentFileKit.isValidPath(onDrive.getPath()) ? 1 : 0;
               }
            }
         }
      } else {
         return 1;
      }
   }

   /**
    * Returns focus to the name box with its popup closed and text selected, so the user can retype
    * after a refusal.
    */
   public void focusFileName() {
      this.fileNameBox.getEditor().getEditorComponent().requestFocus();
      this.fileNameBox.setPopupVisible(false);
      this.fileNameBox.getEditor().selectAll();
   }

   /**
    * False as soon as any character of the name is in illegalFileChars, e.g. 'a?b' fails on '?';
    * an empty name passes.
    */
   private boolean hasNoIllegalChars(String name) {
      for(int i = name.length() - 1; i >= 0; --i) {
         char current = name.charAt(i);

         for(int j = illegalFileChars.length - 1; j >= 0; --j) {
            if (current == illegalFileChars[j]) {
               return false;
            }
         }
      }

      return true;
   }

   /**
    * Tests a folder by creating and deleting a temporary file in it; a null folder or an
    * IOException gives false.
    */
   private boolean isParentWritable(File folder) {
      if (folder != null) {
         try {
            File probe = File.createTempFile("temp", "eio", folder);
            probe.delete();
            return true;
         } catch (IOException e) {
            return false;
         }
      } else {
         return false;
      }
   }

   public void confirmSelection() {
      if (this.openMode2) {
         this.fileTable.openSelected();
         this.selectedFile = null;
      } else {
         int kind = this.navigator.getSelectedType();
         if (kind != 3 && kind != 9 && kind != 5 && kind != 1) {
            String folder = this.navigator.getCurrentPath();
            String input = ((String)this.fileNameBox.getEditor().getItem()).trim();
            this.pathValid = this.validatePath(input, folder) == 1;
            if (!this.pathValid) {
               return;
            }

            if (kind == 11 || kind == 7) {
               String ftpFolder = this.navigator.getCurrentPath();
               if (ftpFolder.indexOf("/") < 0) {
                  ftpFolder = ftpFolder.concat("/");
               } else {
                  ftpFolder = this.fileContext.getHost().concat(ftpFolder).concat("/");
               }

               if (!ftpFolder.toLowerCase().startsWith("ftp://")) {
                  ftpFolder = "ftp://".concat(ftpFolder);
               }

               folder = ftpFolder;
            }

            String fullPath;
            if (folder.endsWith(File.separator)) {
               fullPath = folder.concat(input);
            } else {
               fullPath = folder.concat(File.separator).concat(input);
            }

            // If folder plus input is an existing folder it is opened; otherwise an existing
            // folder named by the input alone is opened, with 'C:' completed by a separator.
            File target = new File(fullPath);
            if (!target.isDirectory() || !target.exists()) {
               File inputFile = new File(input);
               boolean exists = inputFile.exists();
               if (exists && inputFile.isDirectory()) {
                  if (input.endsWith(":")) {
                     input = input + File.separator;
                  }

                  this.navigator.populateFromPath(input);
                  ((ETextField)this.fileNameBox.getEditor()).setText("");
               } else {
                  if (!exists && inputFile.getParentFile() != null) {
                     try {
                        File probe = File.createTempFile("temp", "eio", inputFile.getParentFile());
                        exists = probe.exists();
                        probe.delete();
                     } catch (IOException e) {
                        exists = false;
                     }
                  }

                  // An input containing ':' that exists or has a writable parent is used as typed;
                  // every other input is resolved from the joined path, which gets the filter's
                  // extension.
                  if (exists) {
                     if (input.indexOf(":") > 0) {
                        this.selectedFile = inputFile;
                     } else {
                        this.selectedFile = new File(this.resolveTargetPath(folder, fullPath));
                     }
                  } else {
                     this.selectedFile = new File(this.resolveTargetPath(folder, fullPath));
                  }

                  this.close();
               }
            } else {
               this.navigator.populateFromPath(fullPath);
               ((ETextField)this.fileNameBox.getEditor()).setText("");
               this.fileNameBox.getEditor().selectAll();
            }

         } else {
            this.selectedFile = null;
            MessageBox.showMessage(this, "w10039");
         }
      }
   }

   /**
    * Confirms a folder in folder mode: selectedFile becomes a writable existing directory named by
    * the input, tried as typed and then inside the current folder. An empty box stands for the
    * current folder, which is refused for FTP kinds 7 and 11, and 'D:' is completed to 'D:' plus a
    * separator.
    */
   final void onOkPressed() {
      this.fileNameBox.getEditor().getEditorComponent().addFocusListener(this);
      String input = ((String)this.fileNameBox.getEditor().getItem()).trim();
      String path;
      if (input != null && input.length() != 0) {
         path = input;
      } else {
         if (this.navigator.getSelectedType() == 7 || this.navigator.getSelectedType() == 11) {
            MessageBox.showMessage(this, "c10678");
            return;
         }

         path = this.navigator.getCurrentPath();
      }

      if (path.endsWith(":")) {
         path = path.concat(File.separator);
      }

      String folder = this.navigator.getCurrentPath();
      this.pathValid = this.validatePath(path, folder) == 1;
      if (!this.pathValid) {
         return;
      }

      // When the OK button itself has focus, http and ftp URLs are refused and .lnk shortcuts are
      // resolved while the neighborhood is loaded; the path as typed must pass
      // DocumentFileKit.canWrite before the joined form is tried.
      if (this.ok.hasFocus()) {
         if (!path.toLowerCase().startsWith("http://") && !path.toLowerCase().startsWith("ftp://")) {
            if (path.endsWith(".lnk") && this.neighborhood.isLoad()) {
               path = ShortcutResolver.resolve(path);
            }

            File file = new File(path);
            if (file.isDirectory() && file.exists() && DocumentFileKit.canWrite(file)) {
               this.selectedFile = file;
               this.close();
               return;
            }

            if (!DocumentFileKit.canWrite(file)) {
               MessageBox.showMessage(this, "c10266", path, "");
               this.fileNameBox.getEditor().getEditorComponent().requestFocus();
               this.fileNameBox.getEditor().selectAll();
               return;
            }

            if (!file.isDirectory() || !file.exists()) {
               String joined = folder.concat(File.separator).concat(path);
               if (joined.endsWith(".lnk") && this.neighborhood.isLoad()) {
                  joined = ShortcutResolver.resolve(joined);
               }

               File joinedFile = new File(joined);
               if (joinedFile.isDirectory() && joinedFile.exists() && DocumentFileKit.canWrite(joinedFile)) {
                  this.selectedFile = joinedFile;
                  this.close();
                  return;
               }

               // Confirming the current folder itself closes without setting selectedFile.
               if (folder.equals(path)) {
                  this.close();
                  return;
               }

               // ready picks which of two refusal messages is shown.
               if (this.ready) {
                  MessageBox.show("w13018");
               } else {
                  MessageBox.showMessage(this, "c10266", path, "");
               }

               this.fileNameBox.getEditor().getEditorComponent().requestFocus();
               this.fileNameBox.getEditor().selectAll();
               return;
            }
         } else {
            MessageBox.showMessage(this, "c10678");
         }
      }

      // Keyboard path, with OK not focused: the same two attempts without shortcut resolution or
      // URL checks.
      File file = new File(path);
      if (file.isDirectory() && file.exists() && DocumentFileKit.canWrite(file)) {
         this.selectedFile = file;
         this.close();
      } else {
         file = new File(folder.concat(String.valueOf(File.separatorChar)).concat(path));
         if (file.isDirectory() && file.exists() && DocumentFileKit.canWrite(file)) {
            this.selectedFile = file;
            this.close();
         } else if (folder.equals(path)) {
            this.close();
         } else {
            if (this.ready) {
               MessageBox.show("w13018");
            } else {
               MessageBox.showMessage(this, "c10266", path, "");
            }

            this.fileNameBox.getEditor().getEditorComponent().requestFocus();
            this.fileNameBox.getEditor().selectAll();
         }
      }
   }

   /**
    * End-of-dialog step for remote locations. A network folder, kind 15, is closed and disposed;
    * other non-FTP kinds do nothing.
    */
   public void cancelDialog() {
      int kind = this.navigator.getSelectedType();
      if (kind != 11 && kind != 7) {
         if (kind == 15) {
            this.close();
            this.dispose();
         }
      } else {
         // FTP kinds 7 and 11: the client moves to the local staging folder, then uploads every
         // pending file from FileDialogs, asking before replacing a name already listed and
         // deleting each uploaded local copy; with no pending list the selected file is uploaded
         // instead.
         this.fileContext.changeDirectory(ShellFileIcons.getFtpDirectory(), false);
         String[] files = FileDialogs.getPendingFiles();
         if (files != null) {
            int count = files.length;

            for(int i = 0; i < count; ++i) {
               File file = new File(files[i]);
               int answer = 0;
               String name = file.getName();
               if (this.fileExistsIn(file.getParent(), name)) {
                  answer = MessageBox.showMessage("w50041", name, "");
               }

               if (answer == 0) {
                  this.fileContext.upload(name);
                  file.delete();
               }
            }

            return;
         }

         this.fileContext.upload(this.selectedFile.getName());
         this.selectedFile.delete();
      }

   }

   /**
    * 将本地临时文件传回对应的 Ftp 位置
    */
   public static boolean openFtpFile(String localPath) {
      if (localPath == null) {
         return true;
      } else {
         String[] entry = ArrayRegistry.defaultInstance.getStringArray(localPath);
         if (entry != null && entry.length != 0) {
            String urlPath = entry[0].substring(6);
            String host = urlPath.substring(0, urlPath.indexOf("/"));
            String remoteFolder = urlPath.substring(urlPath.indexOf("/"), urlPath.lastIndexOf("/"));
            String fileName = urlPath.substring(urlPath.lastIndexOf("/") + 1);
            String user = entry[1];
            String password = entry[2];
            // Both credentials missing means anonymous login; a single missing one becomes an
            // empty string.
            if (user == null && password == null) {
               user = "anonymous";
               password = "anonymous";
            }

            if (password == null) {
               password = "";
            }

            if (user == null) {
               user = "";
            }

            FtpClient client = new FtpClient();
            client.connect(host, user, password);
            // Changes to the remote folder, then to the local staging folder from which upload
            // reads the file; the temporary folder probe must succeed before the upload.
            client.changeDirectory(remoteFolder, true);
            client.changeDirectory(ShellFileIcons.getFtpDirectory(), false);
            client.makeDirectory("temp", true);
            if (client.getReplyCode() != 0) {
               MessageBox.show("w10661");
               client.removeDirectory("temp", true);
               return false;
            } else {
               client.upload(fileName);
               client.removeDirectory("temp", true);
               return true;
            }
         } else {
            return true;
         }
      }
   }

   /**
    * Looks up a stored login in table 19 of the first DoorData: slot 1 holds the count and entry i
    * uses slots 2+3(i-1) to 4+3(i-1) for host, user and password, so entry 2 reads slots 5, 6 and
    * 7. The scan stops after 85 entries, once i*3 passes 256; a stored null user gives the
    * anonymous pair, and a null host or no match returns null.
    */
   private static String[] findFtpCredentials(AppContext2 context, String host) {
      if (host != null) {
         DoorData data = context.getDocumentManager().getDoorData(0);
         Integer count = (Integer)data.getValue(19, 1);
         int total = count == null ? 0 : count;
         if (count != null && total != 0) {
            for(int i = 1; i <= total; ++i) {
               if (i * 3 > 256) {
                  return null;
               }

               if (host.equals(data.getValue(19, 2 + (i - 1) * 3))) {
                  String user = (String)data.getValue(19, 3 + (i - 1) * 3);
                  String password = (String)data.getValue(19, 4 + (i - 1) * 3);
                  if (user == null) {
                     user = "anonymous";
                     password = "anonymous";
                  }

                  return new String[]{user, password};
               }
            }

            return null;
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Downloads an FTP URL with only stored or prompted credentials.
    */
   public static String resolveFtpUrl(AppContext2 context, String url) {
      return downloadFtpPath(context, url, (Vector)null);
   }

   /**
    * 下载Ftp文件
    */
   public static String downloadFtpPath(AppContext2 appContext, String ftpUrl, Vector loginEntries) {
      // Sandboxed contexts and non-FTP text return an empty string without any network access.
      if (AppContext2.sandboxed) {
         return "";
      }
      if (ftpUrl == null || !ftpUrl.toLowerCase().startsWith("ftp://")) {
         return "";
      }

      String url = ftpUrl;
      String urlPath = ftpUrl.substring(6);
      int slashIdx = urlPath.indexOf("/");
      int lastSlashIdx = urlPath.lastIndexOf("/");
      String hostName = slashIdx > 0 ? urlPath.substring(0, slashIdx) : urlPath;
      String folderPath = "";
      String savePath = null;
      if (lastSlashIdx > slashIdx) {
         folderPath = urlPath.substring(slashIdx + 1, lastSlashIdx);
         savePath = urlPath.substring(0, lastSlashIdx);
      } else if (lastSlashIdx == slashIdx) {
         savePath = hostName;
      }
      String localPath = "";
      if (lastSlashIdx > 0) {
         localPath = urlPath.substring(lastSlashIdx + 1);
      }
      String userName = null;
      String password = null;
      FtpClient ftpClient = new FtpClient();
      try {
         // Credentials come first from the caller's login list, then from the stored table, and
         // only then from a login dialog; a matching entry with a null user means anonymous.
         if (loginEntries != null) {
            int entryCount = loginEntries.size();
            for(int i = 0; i < entryCount; ++i) {
               FtpLogin entry = (FtpLogin)loginEntries.get(i);
               if (hostName.equals(entry.getHost())) {
                  userName = entry.getUserName();
                  if (userName == null) {
                     userName = "anonymous";
                     password = "anonymous";
                     break;
                  }
                  password = entry.getPassword();
                  break;
               }
            }
         }
         if (userName == null) {
            String[] credentials = findFtpCredentials(appContext, hostName);
            if (credentials != null && credentials.length == 2) {
               userName = credentials[0];
               if (userName == null) {
                  userName = "anonymous";
                  password = "anonymous";
               } else {
                  password = credentials[1];
               }
            }
         }
         // No known login: the dialog asks first, and a cancel, a connection exception or a
         // non-zero reply code returns an empty string.
         if (userName == null) {
            FtpLoginDialog ftpLoginDialog = new FtpLoginDialog(appContext.getFrame(), new FtpLogin(hostName, (String) null, (String) null));
            ftpLoginDialog.show();
            if (ftpLoginDialog.isCancelled()) {
               MessageBox.showMessage("w10056", url, "");
               return "";
            }
            userName = ftpLoginDialog.getUserName();
            password = ftpLoginDialog.getPassword();

            try {
               ftpClient.connect(hostName, userName, password);
            } catch (Exception e) {
               return "";
            }
            if (ftpClient.getReplyCode() != 0) {
               return "";
            }
         } else {
            // A listed or stored login that the server rejects gets one retry through the login
            // dialog; a second failure or a cancel returns an empty string.
            ftpClient.connect(hostName, userName, password);
            if (ftpClient.getReplyCode() != 0) {
               FtpLoginDialog ftpLoginDialog = new FtpLoginDialog(appContext.getFrame(), new FtpLogin(hostName, (String) null, (String) null));
               ftpLoginDialog.show();
               if (ftpLoginDialog.isCancelled()) {
                  MessageBox.showMessage("w10056", url, "");
                  return "";
               }
               userName = ftpLoginDialog.getUserName();
               password = ftpLoginDialog.getPassword();

               try {
                  ftpClient.connect(hostName, userName, password);
               } catch (Exception e) {
                  return "";
               }
               if (ftpClient.getReplyCode() != 0) {
                  return "";
               }
            }
         }
      } catch (Exception e) {
         return "";
      }
      // A folder the server refuses sends the client back to the host folder and reports the path.
      ftpClient.changeDirectory(folderPath, true);
      if (ftpClient.getReplyCode() != 0) {
         ftpClient.changeDirectory(hostName, true);
         MessageBox.showMessage("c10266", urlPath, "");
         return "";
      } else {
         // The file is downloaded into the local staging folder.
         ftpClient.changeDirectory(ShellFileIcons.getFtpDirectory(), false);
         ftpClient.download(localPath);
         File localFile = new File(ShellFileIcons.getFtpDirectory(), localPath);
         // No file part: savePath is returned with every trailing '/' removed, e.g. 'h/pub/'
         // becomes 'h/pub'.
         if ("".equals(localPath)) {
            for(; savePath.lastIndexOf("/") == savePath.length() - 1; savePath = savePath.substring(0, savePath.length() - 1)) {
            }
            return savePath;
         } else if (!localFile.exists()) {
            ftpClient.changeDirectory(localPath, true);
            return ftpClient.getReplyCode() == 0 ? savePath + "/" + localPath : savePath;
         } else {
            // A real download is registered under its canonical path as [url, user, password],
            // which openFtpFile and uploadFtpPath look up later; a result equal to the staging
            // folder itself is returned as empty.
            String downloadedPath = DocumentFileKit.canonicalPathOf(localFile);
            String[] ftpCredentials = new String[]{url, userName, password};
            ArrayRegistry.defaultInstance.putStringArray(downloadedPath, ftpCredentials);
            return downloadedPath.equals(ShellFileIcons.getFtpDirectory()) ? "" : downloadedPath;
         }
      }
   }

   /**
    * Pushes a downloaded copy back to its URL. Unlike openFtpFile it takes the login from the
    * stored table, defaulting to anonymous, and does not probe for write access first.
    */
   public static void uploadFtpPath(AppContext2 context, String localPath) {
      if (localPath == null) {
         return;
      }

      String[] entry = ArrayRegistry.defaultInstance.getStringArray(localPath);
      if (entry != null && entry.length != 0) {
         String urlPath = entry[0].substring(6);
         String host = urlPath.substring(0, urlPath.indexOf("/"));
         String remoteFolder = urlPath.substring(urlPath.indexOf("/"), urlPath.lastIndexOf("/"));
         String fileName = urlPath.substring(urlPath.lastIndexOf("/") + 1);
         String user = "anonymous";
         String password = "anonymous";
         String[] credentials = findFtpCredentials(context, host);
         if (credentials != null && credentials.length == 2) {
            user = credentials[0];
            password = credentials[1];
         }

         FtpClient client = new FtpClient();
         client.connect(host, user, password);
         client.changeDirectory(remoteFolder, true);
         client.changeDirectory(ShellFileIcons.getFtpDirectory(), false);
         client.upload(fileName);
      }
   }

   /**
    * Case-insensitive existence test for the overwrite prompts. Local kinds list the folder and
    * ignore subfolders, so 'A.EIO' matches 'a.eio', and an unreadable folder gives false; FTP
    * kinds 7 and 11 scan column 0 of the file table model instead.
    */
   private boolean fileExistsIn(String folder, String name) {
      int kind = this.navigator.getSelectedType();
      if (kind != 11 && kind != 7) {
         File[] files = (new File(folder)).listFiles();
         if (files == null) {
            return false;
         } else {
            int count = files.length;

            for(int i = 0; i < count; ++i) {
               if (!files[i].isDirectory() && files[i].getName().equalsIgnoreCase(name)) {
                  return true;
               }
            }

            return false;
         }
      } else {
         FileTableModel model = this.fileTable.getTableModel();
         int rowCount = model.getRowCount();

         for(int i = 0; i < rowCount; ++i) {
            if (model.getValueAt(i, 0).toString().equalsIgnoreCase(name)) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * When the name editor gains focus OK returns to its save label, and in folder mode OK is
    * enabled.
    */
   @Override
   public void focusGained(FocusEvent event) {
      if (this.fileNameBox != null && this.fileNameBox.getEditor() != null) {
         if (event.getSource().equals(this.fileNameBox.getEditor().getEditorComponent())) {
            ((String)this.fileNameBox.getEditor().getItem()).equals("");
            this.onVisibilityChanged(false);
            if (this.folderMode) {
               if (this.fileNameBox == null) {
                  return;
               }

               this.checkOkButton(true);
            }
         }

      }
   }

   @Override
   public void focusLost(FocusEvent event) {
   }

   /**
    * Alt shortcuts the base class handles are consumed. In the name editor, keys are ignored while
    * the box is not showing, Enter with the history popup open only closes the popup, and Escape
    * cancels the dialog with result 0.
    */
   @Override
   public void keyPressed(KeyEvent event) {
      if (this.handleAltShortcut(event)) {
         event.consume();
      } else {
         if (event.getSource().equals(this.fileNameBox.getEditor().getEditorComponent())) {
            int keyCode = event.getKeyCode();
            if (!this.fileNameBox.isShowing()) {
               return;
            }

            if (this.fileNameBox.isPopupVisible()) {
               if (keyCode == 10) {
                  this.fileNameBox.setPopupVisible(false);
               }

               return;
            }

            if (keyCode == 27) {
               event.consume();
               super.setDialogResult(0);
               this.close();
            }

            if (this.folderMode) {
               keyCode = event.getKeyCode();
               if (!this.fileNameBox.isShowing()) {
                  return;
               }

               if (this.fileNameBox.isPopupVisible()) {
                  if (keyCode == 10) {
                     this.fileNameBox.setPopupVisible(false);
                  }

                  return;
               }

               if (keyCode == 27) {
                  event.consume();
                  super.setDialogResult(0);
                  this.close();
               }
            }
         }

      }
   }

   /**
    * Reacts to a new file type: filters the table, adjusts folder, radios and title, refreshes the
    * listing and rewrites the proposed name for the new extension.
    */
   final void onFilterChanged() {
      Object selected = this.fileTypeBox.getSelectedItem();
      String item = (String)this.fileNameBox.getEditor().getItem();
      // Cleared first so a non-filter selection leaves the table unfiltered.
      this.fileTable.setFilter((FileFilter)null);
      if (selected instanceof FileFilter) {
         FileFilter filter = (FileFilter)selected;
         this.fileTable.setFilter(filter);
         String description = filter.getDescription();
         // Web edition: for image, web-page and combined formats the toolbar is moved to the local
         // default path when the first toolbar entry or the network space is current, and the
         // network button stays off for them.
         if (this.app.webEdition) {
            boolean imageOrWeb = description.indexOf(".tiff") > 0 || description.indexOf(".bmp") > 0 || description.indexOf(".jpg") > 0 || description.indexOf(".gif") > 0 || description.indexOf(".png") > 0 || description.indexOf(".html") > 0 || description.indexOf(".htm") > 0 || description.startsWith("全部 Microsoft Office 格式") || description.startsWith("全部 Microsoft Office 模板格式");
            if (imageOrWeb && (this.toolbar.getSelectedIndex() == 0 || this.navigator.getCurrentPath().startsWith("网络空间"))) {
               this.toolbar.setPath(AppPaths.getPath(0));
               this.toolbar.actionPerformed(new ActionEvent(this.toolbar.getDefaultButton(), 0, ""));
            }

            this.toolbar.setNetEnabled(this.navigator.getFileService() != null && !imageOrWeb);
         }

         // Template formats, whose descriptions contain eit, dot, xlt or pot, force save data,
         // remember the current folder unless it is already the template folder, create the
         // template folder if missing and move there.
         if (description.indexOf("eit") > 0 || description.indexOf("potx") > 0 || description.indexOf("dotx") > 0 || description.indexOf("xltx") > 0 || description.indexOf("pot") > 0 || description.indexOf("dot") > 0 || description.indexOf("xlt") > 0) {
            if (!this.navigator.getCurrentPath().equals(this.app.getOptions().getTemplateFolder())) {
               this.savedFolder = this.navigator.getCurrentPath();
            }

            this.dataRadio.setSelected(true);
            this.linkRadio.setSelected(false);
            this.defaultFolder = this.app.getOptions().getTemplateFolder();
            File templateFolder = new File(this.defaultFolder);
            if (!templateFolder.isDirectory() || !templateFolder.exists()) {
               templateFolder.mkdir();
            }

            this.setPathText(this.defaultFolder);
         } else if (this.savedFolder != null && this.defaultFolder != null) {
            this.defaultFolder = null;
            this.setPathText(this.savedFolder);
         }

         // The data and link radios only apply to .eio and .eit formats.
         boolean nativeFormat = description.indexOf(".eio") >= 0 || description.indexOf(".eit") >= 0;
         this.dataRadio.setEnabled(nativeFormat);
         this.linkRadio.setEnabled(nativeFormat);
         if (this.titleSwitchable && !AppState.isIntegrated(this.sourceDocument)) {
            this.setTitle(nativeFormat ? "另存为" : "导出");
            this.buttonText = nativeFormat ? "保存(S)" : "导出(E)";
            this.buttonMnemonic = nativeFormat ? 'S' : 'E';
            this.ok.setText(this.buttonText, this.buttonMnemonic);
         }
      } else {
         this.fileTable.setFilter((FileFilter)null);
      }

      this.navigator.setRefreshEnabled(false);
      this.navigator.refresh();
      this.navigator.setRefreshEnabled(true);
      // An empty box gets currentFileName back, and the name to convert is taken from the start
      // path's last part; with nothing there the method stops.
      if (item.trim().equals("")) {
         this.fileNameBox.getEditor().setItem(this.currentFileName);
         if (this.startPath != null) {
            item = this.startPath.substring(this.startPath.lastIndexOf(File.separator) + 1);
         }

         if (item.trim().equals("")) {
            return;
         }
      }

      this.checkOkButton(true);
      // In loading mode the typed name is left as is; packedFile is updated only on this
      // non-direct path.
      if (this.directSave) {
         this.updateLinkName(selected, item);
      } else {
         if (!this.loading) {
            this.buildFileName(selected, item, false);
         }

         if (selected instanceof FileFilter) {
            String filterText = ((FileFilter)selected).getDescription();
            if (filterText != null) {
               packedFile = filterText.contains(";") && !filterText.contains("htm");
            }
         }
      }

   }

   /**
    * Writes the given name, converted for the selected filter and sometimes numbered, into the
    * name box. The web edition keeps only the part after the last separator or '/'.
    * Combined-format filters show the name without an extension; other formats get '.' plus the
    * filter's extension, e.g. 'Book1.eio' with an xlsx filter becomes 'Book1.xlsx'.
    */
   private void buildFileName(Object item, String name, boolean autoNumber) {
      String result;
      if (this.app.webEdition) {
         result = name.substring(Math.max(name.lastIndexOf(File.separator), name.lastIndexOf(47)) + 1);
      } else {
         result = name;
      }

      if (item instanceof FileFilter) {
         FileFilter filter = (FileFilter)item;
         int dot = name.lastIndexOf(".");
         String description = filter.getDescription();
         int appType = this.app.getAppType();
         if (this.sourceDocument == null) {
            // A missing source falls back to the focused document, whose path the branches below
            // read.
            this.sourceDocument = this.app.getWindowManager().focusedDoc;
         }

         if (dot >= 0) {
            result = name.substring(0, dot);
            // For app type 0 the '*' extension keeps the whole typed name.
            if (appType == 0) {
               if (description.indexOf("全部 Microsoft Office 格式") != -1 || description.indexOf("全部 Microsoft Office 模板格式") != -1) {
                  this.fileNameBox.getEditor().setItem(result);
                  return;
               }

               if (!filter.getExtension().equals("*")) {
                  result = result + ".".concat(filter.getExtension());
               } else {
                  result = name;
               }
            } else if ((DoorData)this.app.getView(15, null) != null) {
               String baseName = name;
               int lastDot = name.lastIndexOf(".");
               if (lastDot != -1 && !packedFile) {
                  baseName = name.substring(0, lastDot);
               }

               result = baseName;
               if (baseName != null) {
                  String docPath = this.sourceDocument.getPath();
                  String docName = docPath.substring(docPath.lastIndexOf(File.separator) + 1, docPath.length());
                  if (description.indexOf("全部 Microsoft Office 格式") != -1 || description.indexOf("全部 Microsoft Office 模板格式") != -1) {
                     if (result.equalsIgnoreCase(docName.concat("_").concat(baseName))) {
                        result = result.substring(0, result.lastIndexOf(95));
                     }

                     this.fileNameBox.getEditor().setItem(result);
                     return;
                  }

                  if (description.indexOf("永中Office 文件") == -1 && description.indexOf("永中Office 模板文件") == -1) {
                     if (!filter.getExtension().equals("*")) {
                        if (result.equalsIgnoreCase(docName) && !result.equalsIgnoreCase(baseName)) {
                           result = result + "_".concat(baseName).concat(".").concat(filter.getExtension());
                        } else {
                           result = result + ".".concat(filter.getExtension());
                        }
                     }
                  } else {
                     if (result.equalsIgnoreCase(docName.concat("_").concat(baseName))) {
                        result = result.substring(0, result.lastIndexOf(95));
                     }

                     result = result + ".".concat(filter.getExtension());
                  }
               }
            } else {
               if (description.indexOf("全部 Microsoft Office 格式") != -1 || description.indexOf("全部 Microsoft Office 模板格式") != -1) {
                  this.fileNameBox.getEditor().setItem(result);
                  return;
               }

               if (!filter.getExtension().equals("*")) {
                  result = result + ".".concat(filter.getExtension());
               }
            }
         } else if (appType == 0) {
            if (description.indexOf("全部 Microsoft Office 格式") != -1 || description.indexOf("全部 Microsoft Office 模板格式") != -1) {
               this.fileNameBox.getEditor().setItem(result);
               return;
            }

            if (!filter.getExtension().equals("*")) {
               result = result + ".".concat(filter.getExtension());
            }
         } else {
            if (description.indexOf("全部 Microsoft Office 格式") != -1 || description.indexOf("全部 Microsoft Office 模板格式") != -1) {
               this.fileNameBox.getEditor().setItem(result);
               return;
            }

            // Nameless input of other app types: non-native formats may get the view name added.
            // With source '/d/Report.eio', input 'Report' and view name 'Sheet1', a csv filter
            // gives 'Report_Sheet1.csv'; native formats just get their extension.
            if (description.indexOf("永中Office 文件") == -1 && description.indexOf("永中Office 模板文件") == -1) {
               if (!filter.getExtension().equals("*")) {
                  DoorData data = (DoorData)this.app.getView(15, null);
                  if (data != null) {
                     String dataName = data.getName();
                     if (dataName != null) {
                        String docPath = this.sourceDocument.getPath();
                        int separatorIndex = Math.max(docPath.lastIndexOf(File.separatorChar), docPath.lastIndexOf(47));
                        int extensionIndex = docPath.lastIndexOf(46);
                        if (extensionIndex < separatorIndex) {
                           extensionIndex = -1;
                        }

                        if (result.equalsIgnoreCase(docPath.substring(docPath.lastIndexOf(File.separator) + 1, extensionIndex > 0 ? extensionIndex : docPath.length())) && !result.equalsIgnoreCase(dataName)) {
                           result = result + "_".concat(dataName).concat(".").concat(filter.getExtension());
                        } else {
                           result = result + ".".concat(filter.getExtension());
                        }
                     }
                  } else {
                     result = result + ".".concat(filter.getExtension());
                  }
               }
            } else {
               result = result + ".".concat(filter.getExtension());
            }
         }

         // CSV from an unsaved spreadsheet, save state 0 in app type 0, swaps the fixed
         // integrated-file default name for the spreadsheet-document one.
         if (this.sourceDocument != null && this.sourceDocument.getSettings() != null && this.sourceDocument.getSettings().getSaveState() == 0 && this.app.getAppType() == 0 && filter.getDescription().toLowerCase().indexOf("csv") != -1) {
            result = result.replaceAll("集成文件", "电子表格文档");
         }

         // Auto-numbering applies only to already-saved sources, when the caller allows it and the
         // option is on; the name needs a dot after index 0.
         if (this.sourceDocument != null && this.sourceDocument.getSettings().getSaveState() != 0 && result != null && result.length() > 0 && autoNumber && this.app.getOptions().isAutoNumberNames()) {
            // 自动为文件名编号：纯数字名加一，末尾带数字的递增，否则追加序号
            int lastDot = result.lastIndexOf(".");
            if (lastDot > 0) {
               String base = result.substring(0, lastDot);
               String suffix = result.substring(lastDot);
               char[] chars = base != null ? base.toCharArray() : null;
               int length = chars != null ? chars.length : 0;
               int allDigits = 0;
               String digits = "";

               // digits keeps only the trailing run of digits, since any non-digit resets it:
               // 'a1b23' leaves '23'. allDigits is set when the run covers the whole base.
               for(int i = 0; i < length; ++i) {
                  if (Character.isDigit(chars[i])) {
                     digits = digits + chars[i];
                     if (digits.length() == length) {
                        allDigits = 1;
                     }
                  } else {
                     allDigits = 0;
                     digits = "";
                  }
               }

               int copyIndex = 2;
               // '17.xlsx' becomes '18.xlsx', or the next number whose file does not exist
               // relative to the working directory. A digit run too long for an int fails to parse
               // and restarts at 1.
               if (allDigits != 0) {
                  int number;
                  try {
                     number = Integer.parseInt(base);
                  } catch (Exception e) {
                     number = 0;
                  }

                  ++number;

                  for(File file = new File(number + suffix); file.exists(); file = new File(number + suffix)) {
                     ++number;
                  }

                  result = number + suffix;
               } else if (digits.length() > 0) {
                  String prefix = base.substring(0, base.length() - digits.length());
                  int number;
                  try {
                     number = Integer.parseInt(digits);
                  } catch (Exception e) {
                     number = 0;
                  }

                  ++number;
                  result = prefix + number + suffix;

                  for(File file = new File(result); file.exists(); file = new File(prefix + number + suffix)) {
                     ++number;
                  }
               } else {
                  result = base + " " + copyIndex + suffix;

                  for(File file = new File(result); file.exists(); file = new File(base + " " + copyIndex + suffix)) {
                     ++copyIndex;
                  }
               }
            }
         }
      }

      this.fileNameBox.getEditor().setItem(result);
      this.fileNameBox.setSelectedItem(result);
   }

   /**
    * Puts the copy prefix before the file-name part: '/d/a.eio' becomes '/d/' plus the prefix plus
    * 'a.eio', and a path without a separator is prefixed whole. Only the first call changes
    * anything.
    */
   private String makeCopyName(String path) {
      if (this.copyNameUsed) {
         return path;
      } else {
         String copyName;
         int separatorIndex = Math.max(path.lastIndexOf(File.separator), path.lastIndexOf(47));
         if (separatorIndex < 0) {
            copyName = "副本".concat(path);
         } else {
            copyName = path.substring(0, separatorIndex + 1) + "副本" + path.substring(separatorIndex + 1, path.length());
         }

         this.copyNameUsed = true;
         return copyName;
      }
   }

   /**
    * Builds the name for a direct save from formatCodes: a sheet index names a sheet object,
    * otherwise the app index names a component. docName is the source file name between the last
    * separator and the last dot, so the source path needs an extension.
    */
   private void updateLinkName(Object item, String name) {
      String result = name;
      if (item instanceof FileFilter) {
         FileFilter filter = (FileFilter)item;
         int dot = name.lastIndexOf(".");
         String description = filter.getDescription();
         result = dot > 0 ? result.substring(0, dot) : result;
         String docPath = this.sourceDocument.getPath();
         String docName = docPath.substring(docPath.lastIndexOf(File.separator) + 1, docPath.lastIndexOf(46));
         int appIndex = this.formatCodes[0];
         int sheetIndex = this.formatCodes[1];
         DoorData sheet = null;
         String componentName = null;
         if (sheetIndex != -1) {
            sheet = this.sourceDocument.getObject(sheetIndex);
         } else if (appIndex >= 0) {
            if (appIndex >= 3) {
               componentName = (String)ComponentFactory.getPluginProperty(this.sourceDocument, appIndex, 1, this.sourceDocument.getContext().owner);
            } else {
               componentName = appIndex == 0 ? "电子表格" : (appIndex == 1 ? "文字处理" : "简报制作");
            }
         }

         // Non-native formats: with a sheet, a name equal to docName gains '_' and the sheet name
         // before the extension, e.g. 'Plan' with sheet 'Q1' and csv gives 'Plan_Q1.csv'. Without
         // a sheet, component 0 turns docName_component back into docName plus extension, and
         // other components turn it into docName with no extension.
         if (description.indexOf("永中Office 文件") == -1) {
            if (sheet != null) {
               if (!result.equalsIgnoreCase(docName + '_' + sheet.getName()) && result.equalsIgnoreCase(docName)) {
                  result = result + '_' + sheet.getName() + '.' + filter.getExtension();
               } else {
                  result = result + '.' + filter.getExtension();
               }
            } else {
               String joinedName = docName + '_' + componentName;
               if (appIndex == 0) {
                  if (result.equalsIgnoreCase(joinedName)) {
                     result = docName + '.' + filter.getExtension();
                  } else {
                     result = result + '.' + filter.getExtension();
                  }
               } else if (result.equalsIgnoreCase(joinedName)) {
                  result = docName;
               }
            }
         } else if (sheet != null) {
            if (!result.equalsIgnoreCase(docName + '_' + sheet.getName()) && result.equalsIgnoreCase(docName)) {
               result = result + '_' + sheet.getName() + '.' + filter.getExtension();
            } else {
               result = result + '.' + filter.getExtension();
            }
         } else if (appIndex == -1) {
            result = result + '.' + filter.getExtension();
         } else {
            String joinedName = docName + '_' + componentName;
            if (!result.equalsIgnoreCase(joinedName) && result.equalsIgnoreCase(docName)) {
               result = result + '_' + componentName + '.' + filter.getExtension();
            } else {
               result = result + '.' + filter.getExtension();
            }
         }
      }

      this.fileNameBox.getEditor().setItem(result);
   }

   public void setDialogTitle(String title) {
      this.setTitle(title);
   }

   /**
    * Replaces OK with a new label and mnemonic at the same bounds. The old button goes through
    * addRemovedComponent, then the first four children of the content panel are removed by
    * position, so this relies on the order they were added; on OS 1 an iteration that finds
    * fileNameLabel first removes nothing. The table is resized and added again and the title bar
    * rebuilt.
    */
   public void setOkButton(String text, char mnemonic) {
      this.buttonMnemonic = mnemonic;
      this.buttonText = text;
      Rectangle bounds = this.ok.getBounds();
      this.contentPanel.remove(this.ok);
      this.addRemovedComponent(this.ok);

      for(int i = 0; i < 4; ++i) {
         if (UIConstants.OS != 1 || this.contentPanel.getComponent(0) == null || !this.contentPanel.getComponent(0).equals(this.fileNameLabel)) {
            this.contentPanel.remove(0);
         }
      }

      this.ok = new EButton(text, mnemonic, this.contentPanel, this.buttonWidth, 0, this.buttonWidth, this);
      this.fileTable.setPreferredSize(new Dimension(this.fullWidth, this.listHeight + UIConstants.DPIAdjust(32)));
      this.fileTable.added(this.contentPanel, this.leftWidth, UIConstants.DPIAdjust(18) + toolbarHeight + headerHeight + this.verticalGap);
      this.ok.addActionListener(this);
      this.ok.setBounds(bounds);
      this.setButton(this.ok, this.cancel);
      this.ok.setPreferredSize(new Dimension(this.buttonWidth, LayoutMetrics.buttonHeight));
      this.buildTitleBar(" 保存到");
   }

   @Override
   public void setTitle(String title) {
      super.setTitle(title);
   }

   /**
    * Adds the same OK button back at its old bounds after removing the first four children without
    * any OS check, and gives the table a list 52 unscaled pixels taller, placed directly under the
    * header.
    */
   public void restoreDefaultButtons() {
      Rectangle bounds = this.ok.getBounds();
      this.contentPanel.remove(this.ok);
      this.addRemovedComponent(this.ok);

      for(int i = 0; i < 4; ++i) {
         this.contentPanel.remove(0);
      }

      this.fileTable.setPreferredSize(new Dimension(this.fullWidth, this.listHeight + 52));
      this.fileTable.added(this.contentPanel, this.leftWidth, 2 * (headerHeight + this.verticalGap));
      this.ok.setBounds(bounds);
      this.setButton(this.ok, this.cancel);
      this.ok.setPreferredSize(new Dimension(this.buttonWidth, LayoutMetrics.buttonHeight));
      this.contentPanel.add(this.ok);
   }

   /**
    * Alternate action mode: buttonMode 1 makes updateDefaultName work on pendingPath, dirty is
    * cleared, and the new OK button reports to a CustomBarActionListener rather than to this
    * dialog.
    */
   public void showAltButton(String text) {
      this.buttonMode = 1;
      this.dirty = false;
      this.buttonText = text;
      Rectangle bounds = this.ok.getBounds();
      this.contentPanel.remove(this.ok);
      this.addRemovedComponent(this.ok);

      for(int i = 0; i < 4; ++i) {
         this.contentPanel.remove(0);
      }

      this.fileTable.setPreferredSize(new Dimension(this.fullWidth, this.listHeight + UIConstants.DPIAdjust(32)));
      this.fileTable.added(this.contentPanel, this.leftWidth, 2 * headerHeight + 2 * this.verticalGap + toolbarHeight);
      this.ok = new EButton(text, 's', this.contentPanel, this.buttonWidth, 0, this.buttonWidth, this);
      this.ok.addActionListener(new CustomBarActionListener(1, 1, this));
      this.ok.setBounds(bounds);
      this.setButton(this.ok, this.cancel);
      this.ok.setPreferredSize(new Dimension(this.buttonWidth, LayoutMetrics.buttonHeight));
   }

   /**
    * Folder-picker mode: folderMode routes Enter to onFolderSelected, the new OK reports to a
    * CustomBarActionListener, and the title bar shows the save-location text.
    */
   public void setFolderChooserMode() {
      this.buttonMode = 0;
      this.folderMode = true;
      this.dirty = false;
      this.buttonMnemonic = ' ';
      this.buttonText = "选择文件夹";
      Rectangle bounds = this.ok.getBounds();
      this.contentPanel.remove(this.ok);
      this.addRemovedComponent(this.ok);

      for(int i = 0; i < 4; ++i) {
         if (UIConstants.OS != 1 || this.contentPanel.getComponent(0) == null || !this.contentPanel.getComponent(0).equals(this.fileNameLabel)) {
            this.contentPanel.remove(0);
         }
      }

      this.fileTable.setPreferredSize(new Dimension(this.fullWidth, this.listHeight + UIConstants.DPIAdjust(32)));
      this.fileTable.added(this.contentPanel, this.leftWidth, 2 * (headerHeight + this.verticalGap) + toolbarHeight);
      this.ok = new EButton(this.buttonText, this.buttonMnemonic, this.contentPanel, this.buttonWidth, 0, this.buttonWidth, this);
      this.ok.addActionListener(new CustomBarActionListener(1, 2, this));
      this.ok.setBounds(bounds);
      this.setButton(this.ok, this.cancel);
      this.ok.setPreferredSize(new Dimension(this.buttonWidth, LayoutMetrics.buttonHeight));
      this.buildTitleBar("保存位置");
   }

   /**
    * Same as setFolderChooserMode except for the OK label and the title text.
    */
   public void setConfirmMode() {
      this.buttonMode = 0;
      this.folderMode = true;
      this.dirty = false;
      this.buttonMnemonic = ' ';
      this.buttonText = "确定";
      Rectangle bounds = this.ok.getBounds();
      this.contentPanel.remove(this.ok);
      this.addRemovedComponent(this.ok);

      for(int i = 0; i < 4; ++i) {
         if (UIConstants.OS != 1 || this.contentPanel.getComponent(0) == null || !this.contentPanel.getComponent(0).equals(this.fileNameLabel)) {
            this.contentPanel.remove(0);
         }
      }

      this.fileTable.setPreferredSize(new Dimension(this.fullWidth, this.listHeight + UIConstants.DPIAdjust(32)));
      this.fileTable.added(this.contentPanel, this.leftWidth, 2 * (headerHeight + this.verticalGap) + toolbarHeight);
      this.ok = new EButton(this.buttonText, this.buttonMnemonic, this.contentPanel, this.buttonWidth, 0, this.buttonWidth, this);
      this.ok.addActionListener(new CustomBarActionListener(1, 2, this));
      this.ok.setBounds(bounds);
      this.setButton(this.ok, this.cancel);
      this.ok.setPreferredSize(new Dimension(this.buttonWidth, LayoutMetrics.buttonHeight));
      this.buildTitleBar(" 保存到");
   }

   /**
    * Builds a white bar across the top of the content panel with an icon chosen by product type 0,
    * 1, 2 or other, and a close menu item whose tooltip actionPerformed recognises. The title
    * label and close panel go into the bar, and the left filler panel is added, only when
    * OS_RELEASE is not 0.
    */
   public void buildTitleBar(String title) {
      this.setTitle(title);
      this.bottomPanel = new EPanel();
      this.bottomPanel.setLayout(new BorderLayout());
      this.bottomPanel.setOpaque(true);
      this.bottomPanel.setPreferredSize(new Dimension(this.fullWidth + this.leftWidth, toolbarHeight));
      this.bottomPanel.added(this.contentPanel, UIConstants.DPIAdjust(8), 0);
      this.bottomPanel.setBackground(Color.white);
      this.titleLabel = new ELabel(title);
      int iconId;
      switch(this.app.getProductType()) {
         case 0:
            iconId = 8186;
            break;
         case 1:
            iconId = 8187;
            break;
         case 2:
            iconId = 8188;
            break;
         default:
            iconId = 8185;
      }

      this.titleLabel.setIcon(ImageLoader.getIcon(iconId));
      this.titleLabel.setPreferredSize(new Dimension(this.fullWidth - UIConstants.DPIAdjust(48), LayoutMetrics.labelHeight));
      this.closeItem = EMenuItem.create((String)null, ImageLoader.getIcon(53), "关闭", 0, '\u8000', 1073758208);
      this.closeItem.addActionListener(this);
      this.closeItem.setPreferredSize(new Dimension(UIConstants.DPIAdjust(20), UIConstants.DPIAdjust(20)));
      ELabel spacer = new ELabel();
      spacer.setPreferredSize(new Dimension(UIConstants.DPIAdjust(12), UIConstants.DPIAdjust(20)));
      EPanel leftPanel = new EPanel();
      leftPanel.setPreferredSize(new Dimension(UIConstants.DPIAdjust(8), UIConstants.DPIAdjust(30)));
      EPanel closePanel = new EPanel();
      closePanel.setPreferredSize(new Dimension(UIConstants.DPIAdjust(42), headerHeight));
      closePanel.setLayout(new BorderLayout());
      closePanel.setOpaque(false);
      closePanel.add(this.closeItem, "Center");
      closePanel.add(spacer, "East");
      if (UIConstants.OS_RELEASE != 0) {
         leftPanel.setLayout(new BorderLayout());
         leftPanel.setOpaque(true);
         leftPanel.added(this.contentPanel, 0, 0);
         leftPanel.setBackground(Color.white);
         this.bottomPanel.add(this.titleLabel, "Center");
         this.bottomPanel.add(closePanel, "East");
      }

   }

   /**
    * In folder mode a name box text over 255 characters is cut to its first 254, e.g. a pasted
    * 300-character path keeps 254.
    */
   @Override
   public void caretUpdate(EditEvent event) {
      if (this.ok != null) {
         if (this.folderMode && event.getComponent() == this.fileNameBox.getEditor().getEditorComponent()) {
            String item = (String)((ETextField)this.fileNameBox.getEditor()).getItem();
            if (item.length() > 255) {
               this.fileNameBox.getEditor().setItem(item.substring(0, 254));
            }
         }

      }
   }

   /**
    * Enter in folder mode; the folder itself is confirmed by onOkPressed.
    */
   public void onFolderSelected() {
      if (!this.ok.isEnabled()) {
         this.close();
      }

      this.onOkPressed();
   }

   /**
    * Like setOkButton but without the OS 1 exception or the title bar, and it also empties the
    * name history.
    */
   public void setSingleButton(String text) {
      Rectangle bounds = this.ok.getBounds();
      this.contentPanel.remove(this.ok);
      this.addRemovedComponent(this.ok);

      for(int i = 0; i < 4; ++i) {
         this.contentPanel.remove(0);
      }

      this.fileTable.setPreferredSize(new Dimension(this.fullWidth, this.listHeight + UIConstants.DPIAdjust(32)));
      this.fileTable.added(this.contentPanel, this.leftWidth, UIConstants.DPIAdjust(18) + toolbarHeight + headerHeight + this.verticalGap);
      this.ok = new EButton(text, 's', this.contentPanel, this.buttonWidth, 0, this.buttonWidth, this);
      this.ok.addActionListener(this);
      this.ok.setBounds(bounds);
      this.setButton(this.ok, this.cancel);
      this.ok.setPreferredSize(new Dimension(this.buttonWidth, LayoutMetrics.buttonHeight));
      this.fileNameBox.removeAllItems();
   }

   /**
    * Selects a filter and applies it to the table; updateDefaultName then re-extends the proposed
    * name.
    */
   public void selectFilter(FileFilter filter) {
      this.fileTypeBox.setSelectedItem(filter);
      this.fileTable.setFilter(filter);
      this.updateDefaultName();
   }

   /**
    * Selects without changing the table's filter, for callers that only want the name updated.
    */
   public void selectFilterQuietly(FileFilter filter) {
      this.fileTypeBox.setSelectedItem(filter);
      this.updateDefaultName();
   }

   /**
    * Adds a type to the box. An all-files description sets includeAllFilter; any other description
    * with parentheses adds two entries to filterList, the pattern inside the last pair and the
    * label before it: 'Text (*.txt)' adds '*.txt' then 'Text '.
    */
   public void addFilter(FileFilter filter) {
      this.fileTypeBox.addItem(filter);
      String description = filter.getDescription();
      if (description.startsWith("所有文件")) {
         this.includeAllFilter = true;
      } else {
         if (description != null) {
            int open = description.lastIndexOf("(");
            int close = description.lastIndexOf(")");
            if (open != -1 && close != -1) {
               String pattern = description.substring(open + 1, close);
               String label = description.substring(0, open);
               this.filterList.add(pattern);
               this.filterList.add(label);
            }
         }

      }
   }

   /**
    * When overwrite is false, performSave accepts saving back to path without a prompt.
    */
   public void setOverwriteOptions(boolean overwrite, String path) {
      this.canOverwrite = overwrite;
      this.originalPath = path;
   }

   public void setShowConfirmation(boolean show) {
      this.showConfirmation = show;
   }

   /**
    * Clears the name box and opens the folder, null meaning AppPaths.getPath(0); a path that is
    * not an existing directory leaves the navigator where it was.
    */
   @Override
   public void setPathText(String path) {
      if (path == null) {
         path = AppPaths.getPath(0);
      }

      ((ETextField)this.fileNameBox.getEditor()).setText("");
      File folder = new File(path);
      if (folder.isDirectory() && folder.exists()) {
         this.navigator.populateFromPath(path);
      }

   }

   /**
    * Dispatches after the base class; when it marks the event as a button click nothing more
    * happens. Type box changes go to onFilterChanged, Enter in the name editor to onFolderSelected
    * or confirmSave, OK to confirmSave with result -1, and Cancel clears the selection with result
    * 0.
    */
   @Override
   public void actionPerformed(ActionEvent event) {
      super.actionPerformed(event);
      if (!this.buttonClicked) {
         Object source = event.getSource();
         if (source == this.fileTypeBox) {
            this.onFilterChanged();
         } else if (source.equals(this.fileNameBox.getEditor().getEditorComponent())) {
            if (this.folderMode) {
               this.onFolderSelected();
            } else {
               this.confirmSave(true);
            }
         } else if (source.equals(this.ok)) {
            this.confirmSave(true);
            super.setDialogResult(-1);
         } else if (source.equals(this.cancel)) {
            this.selectedFile = null;
            super.setDialogResult(0);
         } else if (source instanceof EMenuItem) {
            if (((EMenuItem)source).getToolTipText() == null || !((EMenuItem)source).getToolTipText().equals("关闭")) {
               if (((EMenuItem)source).getText() != null && ((EMenuItem)source).getText().equals("保存(S)")) {
                  this.confirmSave(true);
                  super.setDialogResult(-1);
               } else {
                  this.performSave();
               }
            } else {
               this.selectedFile = null;
               super.setDialogResult(0);
               this.close();
            }
         }

      }
   }

   /**
    * In open mode, except while loading, OK becomes an open button with mnemonic 'o'; otherwise
    * buttonText and buttonMnemonic are restored.
    */
   @Override
   public void onVisibilityChanged(boolean openMode) {
      this.openMode2 = openMode;
      if (openMode && !this.loading) {
         this.ok.setText("打开(O)");
         this.ok.setMnemonic('o');
      } else {
         this.ok.setText(this.buttonText);
         this.ok.setMnemonic(this.buttonMnemonic);
      }

   }

   /**
    * Read by performSave before replacing an existing local file.
    */
   public boolean isBackupEnabled() {
      return this.app.getOptions().isBackupEnabled();
   }

   /**
    * Runnable step: the first run focuses the name box if it is visible, closes its popup and
    * selects the text; every later run refreshes through onCancelled, with any Throwable
    * swallowed.
    */
   @Override
   public void run() {
      if (this.focusRequested) {
         try {
            this.onCancelled();
         } catch (Throwable e) {
         }
      } else {
         this.focusRequested = true;
         if (this.fileNameBox != null) {
            if (this.fileNameBox.isVisible()) {
               this.fileNameBox.getEditor().getEditorComponent().requestFocus();
            }

            this.fileNameBox.setPopupVisible(false);
            this.fileNameBox.getEditor().selectAll();
         }
      }

   }

   /**
    * Refreshes the listing and reselects the current table entry; while the navigator is not
    * loaded it also clears the busy state and reselects only when the model reports a selected
    * row.
    */
   @Override
   public void onCancelled() {
      this.navigator.refresh();
      if (this.navigator.isLoaded()) {
         this.fileTable.selectCurrent();
         this.fileTable.revalidate();
      } else {
         this.navigator.setBusy(false);
         int selectedRow;
         if (this.fileTable.getTableModel() != null) {
            selectedRow = this.fileTable.getTableModel().findSelectedRow();
         } else {
            selectedRow = -1;
         }

         if (selectedRow != -1) {
            this.fileTable.selectCurrent();
            this.fileTable.revalidate();
         }
      }

   }

   /**
    * Fills the type box for the source document and selects the matching type; only mode 0 does
    * anything. Each add goes through addFilterIfMatching or addTypeFilter, which thread the
    * selected flag so the first filter whose extension equals the document's is the one selected.
    */
   public void initFileTypes(int mode) {
      switch(mode) {
         case 0:
            this.typesInitialized = true;
            AppContext2 context = this.app;
            boolean noDocument = ItemLocator.hasNoDocument(context);
            boolean singleProduct = context.singleProduct;
            // With documents open and no source, the current document, then the first one, becomes
            // the source.
            if (!noDocument && this.sourceDocument == null) {
               this.sourceDocument = context.getDocumentManager().getCurrent();
               if (this.sourceDocument == null) {
                  this.sourceDocument = context.getDocumentManager().getFirstDocument();
               }
            }

            // In single-product mode the source's view mode replaces the product type, and a
            // non-negative value means per-document mode, which adds no native default filter.
            int productType = singleProduct && this.sourceDocument != null ? ((WorkbookDocument)this.sourceDocument).viewMode : context.getProductType();
            boolean perDocument = singleProduct && productType >= 0;
            this.titleSwitchable = true;
            boolean selected = false;
            FileFilter defaultFilter;
            if (perDocument) {
               defaultFilter = null;
            } else if (productType == 0) {
               defaultFilter = new FileFilter("eis", "永中表格文件");
               this.addFilter(defaultFilter);
            } else if (productType == 1) {
               defaultFilter = new FileFilter("eid", "永中文字文件");
               this.addFilter(defaultFilter);
            } else if (productType == 2) {
               defaultFilter = new FileFilter("eip", "永中简报文件");
               this.addFilter(defaultFilter);
            } else {
               defaultFilter = new FileFilter("eio", "永中Office 文件");
               this.addFilter(defaultFilter);
            }

            if (!noDocument) {
               String extension = this.sourceDocument.getSettings().getExtension();
               int appType = context.getAppType();
               DocWindowManager windowManager = context.getWindowManager();
               // A non-zero window docType overrides the app type: -1 maps to 0, 1 and 2 stay,
               // anything else gives -1.
               if (windowManager != null && windowManager.docType != 0) {
                  appType = windowManager.docType == -1 ? 0 : (windowManager.docType == 1 ? 1 : (windowManager.docType == 2 ? 2 : -1));
               }

               // In per-document mode a native extension starting with 'ei' is matched as the old
               // format of the same app type.
               if (perDocument && extension.startsWith("ei")) {
                  extension = oldOfficeExtensions[appType];
               }

               FileFilter filter = new FileFilter(oldOfficeExtensions[appType], officeDescriptions[appType]);
               // Format type 8 adds and selects the old-format filter outright, switching to the
               // newer spreadsheet format for app type 0.
               if (this.initialFormatType == 8) {
                  this.addFilter(filter);
                  if (appType == 0) {
                     filter = new FileFilter("xlsx", "Microsoft Excel 2007/2010 文件");
                  }

                  this.selectFilter(filter);
                  selected = true;
               } else if (context.embedLevel <= 0 && context.embedContainer == null || context.getProductType() >= 0) {
                  selected = this.addFilterIfMatching(filter, extension, selected);
               }

               if (context.embedLevel <= 0 && context.embedContainer == null || context.getProductType() >= 0) {
                  if (appType == 0) {
                     // Nested calls run innermost first, so the list order is xlsx, xlsm, xltm;
                     // extension 'xlsm' selects the second while the others are only added.
                     selected = this.addTypeFilter("xltm", "启用宏的 Excel 模板文件", extension, this.addTypeFilter("xlsm", "启用宏的 Excel 文件", extension, this.addTypeFilter("xlsx", "Microsoft Excel 2007/2010 文件", extension, selected)));
                  } else if (appType == 1) {
                     selected = this.addTypeFilter("dotm", "启用宏的 Word 模板文件", extension, this.addTypeFilter("docm", "启用宏的 Word 文件", extension, this.addTypeFilter("docx", "Microsoft Word 2007/2010 文件", extension, selected)));
                  } else if (appType == 2) {
                     selected = this.addTypeFilter("potm", "启用宏的 PowerPoint 模板文件", extension, this.addTypeFilter("ppsm", "启用宏的 PowerPoint 放映文件", extension, this.addTypeFilter("pptm", "启用宏的 PowerPoint 文件", extension, this.addTypeFilter("ppsx", "Microsoft PowerPoint 2007/2010 放映文件", extension, this.addTypeFilter("pps", "Microsoft PowerPoint 97/2000/XP/2003 放映文件", extension, this.addTypeFilter("pptx", "Microsoft PowerPoint 2007/2010 文件", extension, selected))))));
                  }
               }

               // The combined old-format filter exists only outside the web edition, with a
               // negative product type and no embedding; format type 3 selects it.
               if (!context.webEdition && productType < 0 && context.embedLevel <= 0 && context.embedContainer == null) {
                  filter = new FileFilter(new String[]{"doc", "xls", "ppt"}, "全部 Microsoft Office 格式");
                  this.addFilter(filter);
                  if (this.initialFormatType == 3) {
                     selected = true;
                     this.selectFilter(filter);
                  }
               }

               (new File(InstallKit.getInstallPath() + "xReader")).exists();
               // Standard office format types need DocumentFileKit support and no embedding; app
               // type 3 gets none of them.
               if (DocumentFileKit.hasUofSupport() && context.embedContainer == null && context.embedLevel <= 0) {
                  if (context.getAppType() != 3) {
                     selected = this.addTypeFilter("uof", "中文办公软件标准格式", extension, selected);
                  }

                  if (context.getAppType() == 0) {
                     selected = this.addTypeFilter("uos", "中文办公软件标准格式 2.0", extension, selected);
                  } else if (context.getAppType() == 1) {
                     selected = this.addTypeFilter("uot", "中文办公软件标准格式 2.0", extension, selected);
                  } else if (context.getAppType() == 2) {
                     selected = this.addTypeFilter("uop", "中文办公软件标准格式 2.0", extension, selected);
                  }
               }

               if (context.getAppType() == 1 && (context.embedLevel <= 0 && context.embedContainer == null || context.getProductType() >= 0)) {
                  selected = this.addTypeFilter("rtf", "RTF 格式", extension, selected);
               }

               // Web-page types for every app type except 3.
               if (context.getAppType() != 3 && (context.embedLevel <= 0 && context.embedContainer == null || context.getProductType() >= 0)) {
                  filter = new FileFilter(new String[]{"htm", "html"}, "网页文件");
                  selected = this.addFilterIfMatching(filter, extension, selected);
               }

               // XML types depend on the app type; app type 1 adds two, and only the last one
               // added stays in filter.
               if (context.embedLevel <= 0 && context.embedContainer == null || context.getProductType() >= 0) {
                  if (context.getAppType() == 0) {
                     filter = new FileFilter("xml", "XML 电子表格 2003");
                     this.addFilter(filter);
                  } else if (context.getAppType() == 1) {
                     this.addFilter(new FileFilter("xml", "Word XML 文档"));
                     filter = new FileFilter("xml", "Word 2003 XML");
                     this.addFilter(filter);
                  } else if (context.getAppType() == 2) {
                     filter = new FileFilter("xml", "PowerPoint XML 演示文稿");
                     this.addFilter(filter);
                  }

                  if (context.getAppType() != 3) {
                     filter = new FileFilter(new String[]{"mht", "mhtml"}, "单个网页文件");
                     selected = this.addFilterIfMatching(filter, extension, selected);
                  }
               }

               // The native template type is skipped in per-document mode.
               if (!perDocument && ((context.embedLevel > 0 || context.embedContainer != null) && context.getProductType() < 0 || context.embedLevel <= 0 && context.embedContainer == null)) {
                  filter = new FileFilter("eit", "永中Office 模板文件");
                  selected = this.addTypeFilter("eit", "永中Office 模板文件", extension, selected);
               }

               // Old then new template formats for the app type; the combined template filter
               // follows outside the web edition with a negative product type.
               if (context.embedLevel <= 0 && context.embedContainer == null || context.getProductType() >= 0) {
                  if (context.getAppType() == 0) {
                     boolean templateSelected = this.addFilterIfMatching(new FileFilter("xlt", "Microsoft Excel 97/2000/XP/2003 模板文件"), extension, selected);
                     filter = new FileFilter("xltx", "Microsoft Excel 2007/2010 模板文件");
                     selected = this.addFilterIfMatching(filter, extension, templateSelected);
                  } else if (context.getAppType() == 1) {
                     boolean templateSelected = this.addFilterIfMatching(new FileFilter("dot", "Microsoft Word 97/2000/XP/2003 模板文件"), extension, selected);
                     filter = new FileFilter("dotx", "Microsoft Word 2007/2010 模板文件");
                     selected = this.addFilterIfMatching(filter, extension, templateSelected);
                  } else if (context.getAppType() == 2) {
                     boolean templateSelected = this.addFilterIfMatching(new FileFilter("pot", "Microsoft PowerPoint 97/2000/XP/2003 模板文件"), extension, selected);
                     filter = new FileFilter("potx", "Microsoft PowerPoint 2007/2010 模板文件");
                     selected = this.addFilterIfMatching(filter, extension, templateSelected);
                  }

                  if (!context.webEdition && productType < 0) {
                     filter = new FileFilter(new String[]{"dot", "xlt", "pot"}, "全部 Microsoft Office 模板格式");
                     this.addFilter(filter);
                  }

                  if (context.getAppType() == 0) {
                     selected = this.addTypeFilter("dbf", "DBF 3（dBase III）", extension, this.addTypeFilter("dbf", "DBF 4（dBase IV）", extension, selected));
                  }

                  // Spreadsheet text exports are added in the order tab-separated text, Unicode
                  // text, csv, prn.
                  if (context.getAppType() == 0) {
                     boolean tabSelected = this.addTypeFilter("txt", "文本文件（制表符分隔）", extension, selected);
                     filter.setFlags(0);
                     boolean unicodeSelected = this.addTypeFilter("txt", "Unicode 文本", extension, tabSelected);
                     filter.setFlags(0);
                     selected = this.addTypeFilter("prn", "带格式文本文件 （空格分隔）", extension, this.addTypeFilter("csv", "CSV （逗号分隔）", extension, unicodeSelected));
                  } else if (context.getAppType() == 1) {
                     // With the plain-text default option set, earlier matches are dropped and
                     // 'txt' is treated as the document extension, so with format type 0 the plain
                     // text type is selected.
                     if (context.getOptions().isPlainTextDefault()) {
                        selected = false;
                        extension = "txt";
                     }

                     selected = this.addTypeFilter("txt", "纯文本", extension, selected);
                     this.addFilter(new FileFilter("txt", "编码文本"));
                  }
               }
            }

            // No match: the native default is selected, or for product type 0 the newer
            // spreadsheet format when the document extension starts with neither 'ei' nor 'txt'. A
            // match disables both radio buttons.
            if (!selected) {
               if (productType == 0 && !this.sourceDocument.getSettings().getExtension().startsWith("ei") && !this.sourceDocument.getSettings().getExtension().startsWith("txt")) {
                  defaultFilter = new FileFilter("xlsx", "Microsoft Excel 2007/2010 文件");
               }

               this.selectFilter(defaultFilter);
            } else {
               this.linkRadio.setEnabled(false);
               this.dataRadio.setEnabled(false);
            }

            return;
         default:
      }
   }

   /**
    * Shorthand that builds a single-extension filter for addFilterIfMatching.
    */
   private boolean addTypeFilter(String extension, String description, String currentExtension, boolean matched) {
      return this.addFilterIfMatching(new FileFilter(extension, description), currentExtension, matched);
   }

   /**
    * Always adds the filter; selects it only when nothing matched yet, initialFormatType is 0 and
    * the document extension equals the filter's, ignoring case. Returns the updated flag, true
    * once any filter has matched.
    */
   private boolean addFilterIfMatching(FileFilter filter, String currentExtension, boolean matched) {
      this.addFilter(filter);
      if (!matched && this.initialFormatType == 0 && currentExtension.equalsIgnoreCase(filter.getExtension())) {
         this.selectFilter(filter);
         return true;
      } else {
         return matched;
      }
   }

   /**
    * Drops the dialog's references after use: the navigator stops loading before it is disposed,
    * the FTP client is closed, and ShellFileIcons is cleared. getSelectedFile returns null
    * afterwards.
    */
   public void releaseResources() {
      this.ok = null;
      this.selectedFile = null;
      if (this.fileTable != null) {
         this.fileTable.release();
         this.fileTable = null;
      }

      if (this.navigator != null) {
         this.navigator.stopLoading();
         this.navigator.dispose();
         this.navigator = null;
      }

      if (this.toolbar != null) {
         this.toolbar.release();
         this.toolbar = null;
      }

      if (this.fileContext != null) {
         this.fileContext.close();
         this.fileContext = null;
      }

      if (this.fileNameBox != null) {
         this.fileNameBox = null;
      }

      if (this.fileTypeBox != null) {
         this.fileTypeBox = null;
      }

      this.sourceDocument = null;
      ShellFileIcons.clear();
   }

   /**
    * Only acts on an empty box: derives a default name and, outside loading mode, disables OK.
    */
   public void handleEmptyInput() {
      if (((String)this.fileNameBox.getEditor().getItem()).trim().equals("")) {
         this.updateDefaultName();
         if (!this.loading) {
            this.checkOkButton(false);
         }
      }

   }

   /**
    * Without persisting, the name history is cleared, though kept for direct saves, and for
    * location types other than -1 and 5 the registry entry for that type is applied. hidden is set
    * and the listing refreshed before the base class shows the dialog.
    */
   @Override
   public void show() {
      if (!this.persistEnabled) {
         if (!this.directSave) {
            this.fileNameBox.removeAllItems();
         }

         if (this.locationType != -1 && this.locationType != 5) {
            this.applyHistoryEntry(ArrayRegistry.defaultInstance.getSheetItem(this.locationType));
         }
      }

      this.hidden = true;
      this.navigator.refresh();
      super.show();
   }

   /**
    * Switches to browsing folders only: browse and view mode 0, navigator collapsed, type row
    * hidden and the name label changed to the folder label.
    */
   public void setFolderOnlyLayout() {
      this.navigator.setBrowseMode(0);
      this.fileTable.setViewMode(0);
      this.navigator.collapse();
      this.fileTypeBox.setVisible(false);
      this.fileTypeLabel.setVisible(false);
      this.fileNameLabel.setText("文件夹(N):");
   }

   public boolean isFolderMode() {
      return this.folderMode;
   }

   public void focusInputField() {
      this.fileNameBox.getEditor().getEditorComponent().requestFocus();
      this.fileNameBox.getEditor().selectAll();
   }

   /**
    * Returns the name with the selected filter's extension. A name with a dot after index 0 whose
    * end matches any type item's text is kept as typed; the text used is the four characters
    * before the item's last character, e.g. '.xls' from '...(*.xls)'.
    */
   private String resolveTargetPath(String folder, String name) {
      String description = ((FileFilter)this.getSelectedFilter()).getDescription();
      if (name.indexOf(".") > 0) {
         int count = this.fileTypeBox.getItemCount();

         for(int i = 0; i < count; ++i) {
            String itemText = this.fileTypeBox.getItemAt(i).toString();
            if (itemText != null && itemText.length() > 5 && name.endsWith(itemText.substring(itemText.length() - 5, itemText.length() - 1))) {
               // Under the combined old-format filter, whose description lists .ppt and .xls but
               // not .pptx, a typed 'a.ppt' or 'a.doc' is rewritten to 'a.xls'.
               if (description != null && description.indexOf(".ppt") > 0 && description.indexOf(".xls") > 0 && description.indexOf(".pptx") < 0 && (name.endsWith(".ppt") || name.endsWith(".doc"))) {
                  name = name.substring(0, name.lastIndexOf(".")) + ".xls";
               }

               return name;
            }
         }
      }

      // Otherwise the first knownExtensions entry found in the selected description is appended
      // unless the name already ends with it, compared in lower case.
      String lowerName = name.toLowerCase();
      String[] extensions = knownExtensions;
      int length = extensions.length;

      for(int i = 0; i < length; ++i) {
         // htm and html are skipped for descriptions naming both .mht and .mhtml, so such names
         // get the mht extension found later in the list; for docm, a name already ending in dotm
         // is kept as well.
         if (description.indexOf(extensions[i]) < 0 || (i == 8 || i == 9) && description.indexOf(".mht") >= 0 && description.indexOf(".mhtml") >= 0) {
            continue;
         }

         if (i == 1) {
            if (!lowerName.endsWith(".".concat(extensions[i])) && !lowerName.endsWith(".".concat(extensions[i + 1]))) {
               name = name + ".".concat(extensions[i]);
            }
         } else if (!lowerName.endsWith(".".concat(extensions[i]))) {
            name = name + ".".concat(extensions[i]);
         }
         break;
      }

      // On OS 0 a name rooted with one separator or '/' gets the current folder's drive: folder
      // 'D:\docs' and '\a.eio' give 'D:\a.eio'.
      if (UIConstants.OS == 0 && (name.startsWith(File.separator) && !name.startsWith("\\\\") || name.startsWith("/"))) {
         name = folder.substring(0, 2) + name;
      }

      return name;
   }

   /**
    * Opening is allowed only in loading mode.
    */
   @Override
   public boolean canOpen() {
      return this.loading;
   }

   /**
    * After a listing loads: an empty folder disables OK and clears the selection; otherwise the
    * first file row, which follows the folder rows, is selected.
    */
   @Override
   public void onAfterLoad() {
      FileTableModel model = this.fileTable.getTableModel();
      if (model.getFileCount() == 0) {
         this.checkOkButton(false);
         this.navigator.updateToolbar(20);
         model.setSelectedRow(-1);
      } else {
         this.checkOkButton(true);
         this.navigator.updateToolbar(4);
         model.setSelectedRow(model.getFolderCount());
         this.fileTable.selectCurrent();
      }

   }

   /**
    * Syncs the name box with the table selection. No selected row changes nothing beyond the
    * navigator update.
    */
   @Override
   public void onBeforeLoad() {
      this.navigator.updateSelection(1, "*");
      JTable table = this.fileTable.getTable();
      int column = 0;
      int viewType = this.fileTable.getViewMode();
      // In view modes 0 and 3 items run down columns of defaultIconCount, so row 2 of column 1
      // with a count of 10 is item 12.
      if (viewType == 0 || viewType == 3) {
         column = table.getSelectedColumn();
      }

      FileTableModel model = this.fileTable.getTableModel();
      if (table == null) {
         this.setTypedText("");
         model.setSelectedRow(-1);
      } else {
         int row = table.getSelectedRow();
         if (row < 0) {
            return;
         }

         this.checkOkButton(true);
         if (row + ShellFileIcons.defaultIconCount * column < model.getRowCount() && ShellFileIcons.defaultIconCount * column >= 0) {
            if (model.getValueAt(row + ShellFileIcons.defaultIconCount * column, 0).toString() == null) {
               this.setTypedText("");
               model.setSelectedRow(-1);
               this.fileTable.resetSelection();
               return;
            }

            model.setSelectedRow(row + ShellFileIcons.defaultIconCount * column);
            int itemKind = ((int[])model.getValueAt(row + ShellFileIcons.defaultIconCount * column, 4))[0];
            this.fileTable.setFileType(itemKind);
            String itemName = model.getValueAt(row + ShellFileIcons.defaultIconCount * column, 0).toString();
            this.navigator.updateSelection(itemKind, itemName);
            // Item kinds 13, 10, 12 and 4 put their name into the box; other kinds clear it and
            // keep OK enabled.
            if (itemKind != 13 && itemKind != 10 && itemKind != 12 && itemKind != 4) {
               this.setTypedText("");
               this.checkOkButton(true);
            } else {
               this.setTypedText(itemName);
            }

            this.onVisibilityChanged(false);
         }
      }

   }

   /**
    * Stores the offset in the static field shared by all dialogs.
    */
   @Override
   protected void onInitialized(int offset) {
      initialOffset = offset;
   }

   @Override
   protected int getInitialOffset() {
      return initialOffset;
   }

   public void setSkipPrompts(boolean skip) {
      this.skipPrompts = skip;
   }

   public void setDirectSave(boolean direct) {
      this.directSave = direct;
   }

   /**
    * Must be set before a direct save reaches updateLinkName, which reads both entries.
    */
   public void setFormatCodes(int[] codes) {
      this.formatCodes = codes;
   }

   public int getSelectedType() {
      return this.navigator.getSelectedType();
   }

   /**
    * @return the file the user chose to save to, or null when the dialog was cancelled
    */
   public File getSelectedFile() {
      return this.selectedFile;
   }

   /**
    * The FTP client used for remote locations; null after releaseResources.
    */
   public FtpClient getFtpClient() {
      return this.fileContext;
   }

   public void setInitialFormatType(int formatType) {
      this.initialFormatType = formatType;
   }

   public boolean isCompleted() {
      return this.completed;
   }

   public void setPendingResult(String result) {
      this.pendingResult = result;
   }

   public String getPendingResult() {
      return this.pendingResult;
   }

   public void setStartPath(String path) {
      this.startPath = path;
   }

   @Override
   public Document2 getDocument() {
      return this.sourceDocument;
   }

   /**
    * Copies the type box items, in order, into a new array.
    */
   public Object[] getItems() {
      int count = this.fileTypeBox.getItemCount();
      Object[] items = new Object[count];

      for(int i = 0; i < count; ++i) {
         items[i] = this.fileTypeBox.getItemAt(i);
      }

      return items;
   }

   public int getSelectedFilterIndex() {
      return this.fileTypeBox.getSelectedIndex();
   }

   /**
    * Replaces all types with a single common-files filter for product types 0, 1 and 2, using xls,
    * doc or ppt; other product types leave the box empty.
    */
   public void resetFilters() {
      this.fileTypeBox.removeAllItems();
      int productType = this.app.getProductType();
      String[] extensions = null;
      if (productType == 0) {
         extensions = new String[]{"xls"};
      } else if (productType == 1) {
         extensions = new String[]{"doc"};
      } else if (productType == 2) {
         extensions = new String[]{"ppt"};
      }

      if (extensions != null) {
         this.addFilter(new FileFilter(extensions, "常用文件"));
      }

   }

   /**
    * Removes the name box and its label from the content panel.
    */
   public void removeFileControls() {
      this.contentPanel.remove(this.fileNameBox);
      this.contentPanel.remove(this.fileNameLabel);
   }

   /**
    * Start folder for the folder picker: the application's home path on OS 1, otherwise the home
    * directory reported by fileSystemView.
    */
   private static String getDefaultFolder() {
      String folder;
      if (UIConstants.OS == 1) {
         folder = AppPaths.getHomePath();
      } else {
         folder = fileSystemView.getHomeDirectory().getAbsolutePath();
      }

      return folder;
   }
}
