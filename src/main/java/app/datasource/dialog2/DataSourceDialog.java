/*
 * Lets the user choose a data source for the spreadsheet, either from a list dialog of configured
 * user data sources or from a file picked in an open dialog. The dialog fills and sorts its list,
 * enables OK once a row is selected, then opens the chosen JdbcSource against the view and, for a
 * writable source, hands off to a ChartModel. The static helpers choose a file, send it by
 * extension to a text import, a web-page surface, an Access-style connection or a sheet import,
 * and report the choice to an editor as a tagged list. The static fields sourceType, parentDialog
 * and lastSelectedIndex are shared by every instance and by the static helpers, so each new dialog
 * overwrites them.
 */
package app.datasource.dialog2;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import app.doc.util.TextEditor;
import app.dalsavia.AppState;
import app.filedialog.FileFilter;
import app.filedialog.OpenFileDialog;
import app.shape.menu.FileDialogs;
import app.sheet.input.DialogHost;
import app.sheet.input.SheetDataHandler;
import app.sheet.input.TextWrapper;
import app.sheet.util.error.ErrorHandler;
import game.commonkit.DocumentFileKit;
import game.commonkit.InsertQueue;
import game.commonkit.SheetFormulaUtil;
import emo.commonkit.font.FontCache;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.ImageLoader;
import emo.system.MessageBox;
import ui.LayoutMetrics;
import app.ui.sizes.TableSizes;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modal or modeless dialog listing data sources, acting as its own button and list-selection
 * listener.
 */
public class DataSourceDialog extends EDialog implements ActionListener, ListSelectionListener {
   private static final long serialVersionUID = 1L;
   /**
    * Icon shown in the description panel; its pixel size drives the panel height.
    */
   private ImageIcon iconImage;
   private int iconWidth;
   private int iconHeight;
   /**
    * panelWidth and panelHeight size the bordered description panel; contentWidth and
    * contentHeight size the area above the OK and Cancel buttons.
    */
   private int panelWidth;
   private int panelHeight;
   private int contentWidth;
   private int contentHeight;
   private int dialogWidth;
   private int dialogHeight;
   private Frame owner;
   /**
    * Entries are cast to ReconnectSource when sorted and to JdbcSource when OK is pressed.
    */
   private Vector dataSources;
   private SpreadsheetView book;
   private JScrollPane listScroll;
   private EList sourceList;
   private EPanel contentPanel;
   private int dialogX;
   /**
    * Static, so the latest constructor call wins and openSource passes it on to ChartModel.
    */
   private static int sourceType;
   /**
    * Also static: Cancel reshows this dialog, OK records the selected row in it, and it becomes
    * ChartModel's parent.
    */
   private static OpenFileDialog parentDialog;
   /**
    * Written by OK only when there is no parent dialog, and read back by pickDataSource when no
    * file is chosen.
    */
   private static int lastSelectedIndex;

   /**
    * Stores the type and parent in the static fields before setup, so any later dialog replaces
    * them.
    */
   DataSourceDialog(SpreadsheetView view, Frame frame, boolean modal, Vector sources, int type, OpenFileDialog parent) {
      super(frame, modal);
      this.book = view;
      this.owner = frame;
      this.dataSources = sources;
      sourceType = type;
      parentDialog = parent;
      this.setup();
   }

   /**
    * Layout must run first: bindListeners uses the ok and cancel buttons it creates, and init
    * needs the dialog size it computes.
    */
   private void setup() {
      this.buildLayout();
      this.bindListeners();
      this.init(this.dialogX, this.dialogWidth, this.dialogHeight);
   }

   /**
    * Sizes are built bottom-up from TableSizes and LayoutMetrics; e.g. with rowGap 10, a 32-pixel
    * icon, tableWidth 200 and buttonWidth 80, panelHeight is 32+20=52, panelWidth 200+80+10=290
    * and contentWidth 290+20=310.
    */
   private void buildLayout() {
      this.setTitle("\u6570\u636e\u8fde\u63a5");
      this.iconImage = ImageLoader.getIcon(85);
      this.iconWidth = this.iconImage.getIconWidth();
      this.iconHeight = 0 + this.iconImage.getIconHeight();
      this.panelHeight = this.iconHeight + TableSizes.rowGap * 2;
      this.sourceList = new EList(-1, -1);
      this.listScroll = EBeanUtilities.getPane(this.sourceList, 5);
      this.listScroll.setBorder(EBorder.TEXT_BORDER);
      // Button width is the wider of LayoutMetrics.gap and this label's text width plus a
      // DPI-scaled 6-pixel pad.
      int textWidth = FontCache.getFontMetrics(this.sourceList.getFont()).stringWidth("\u914d\u7f6e(C)...");
      textWidth += UIConstants.DPIAdjust(6);
      int buttonWidth = LayoutMetrics.gap;
      if (buttonWidth < textWidth) {
         buttonWidth = textWidth;
      }

      this.panelWidth = TableSizes.tableWidth + buttonWidth + TableSizes.rowGap;
      this.contentWidth = 0 + this.panelWidth + TableSizes.rowGap * 2;
      // Content height stacks the label row, the list, the description panel and six row gaps.
      this.contentHeight = 0 + LayoutMetrics.fieldHeight + TableSizes.tableHeight;
      this.contentHeight += this.panelHeight + TableSizes.rowGap * 6;
      this.contentPanel = new EPanel("", this.contentWidth, this.contentHeight);
      int x = TableSizes.rowGap;
      int y = TableSizes.rowGap;
      (new ELabel("\u7528\u6237\u6570\u636e\u6e90(U):", 'U')).added(this.contentPanel, x, y);
      y += LayoutMetrics.fieldHeight;
      // Puts the list into its scroll pane; the dialog itself is passed in as the listener
      // argument.
      this.sourceList.added(this.listScroll, 0, 0, new ELabel("", 'u'), 0, this);
      EBeanUtilities.added(this.listScroll, this.contentPanel, x, y, TableSizes.tableWidth, TableSizes.tableHeight);
      EPanel infoPanel = new EPanel();
      // Anchors the description panel to the bottom of the content area, half a row gap above its
      // lower edge.
      y = this.contentHeight - this.panelHeight - TableSizes.rowGap / 2;
      infoPanel.setBounds(x, y, this.panelWidth, this.panelHeight);
      infoPanel.setBorder(EBorder.TEXT_BORDER);
      infoPanel.added(this.contentPanel, x, y);
      ELabel iconLabel = new ELabel(this.iconImage);
      iconLabel.setPreferredSize(new Dimension(this.iconWidth, this.iconHeight));
      int iconX = 0;
      int iconY = 0;
      iconLabel.added(infoPanel, iconX, iconY + 5);
      // Description text starts to the right of the icon and is as wide as what remains of the
      // panel less one row gap.
      x = TableSizes.rowGap + this.iconWidth;
      DescriptionText description = new DescriptionText("ODBC \u7528\u6237\u6570\u636e\u6e90\u5b58\u50a8\u4e86\u5982\u4f55\u4e0e\u6307\u5b9a\u6570\u636e\u63d0\u4f9b\u8005\u8fde\u63a5\u7684\u4fe1\u606f\u3002", infoPanel, x, iconY + TableSizes.rowGap / 2 + 5, this.panelWidth - x - TableSizes.rowGap, this.iconHeight + TableSizes.rowGap / 2);
      description.setOpaque(false);
      int panelX = 0;
      int panelY = 0;
      this.contentPanel.setBounds(panelX, panelY, this.contentWidth, this.contentHeight);
      this.panel.add(this.contentPanel);
      // Buttons go one row gap below the content; Cancel is right-aligned and OK sits left of it
      // by one gap plus a margin.
      y = panelY + this.contentHeight + TableSizes.rowGap;
      this.cancel = new EButton("\u53d6\u6d88");
      x = this.contentWidth - LayoutMetrics.gap;
      this.cancel.added(this.panel, x, y);
      this.ok = new EButton("\u786e\u5b9a");
      x -= LayoutMetrics.gap + LayoutMetrics.margin;
      this.ok.added(this.panel, x, y);
      this.dialogWidth = this.contentWidth;
      // Dialog height leaves one line height under the button row.
      this.dialogHeight = y + LayoutMetrics.lineHeight;
   }

   /**
    * Sorts and loads the list, then starts with OK disabled so nothing can be opened until
    * valueChanged sees a selection; selection mode 0 allows one row at a time.
    */
   private void bindListeners() {
      Vector sorted = this.sortSources(this.dataSources);
      this.sourceList.setListData(sorted);
      this.ok.setEnabled(false);
      this.sourceList.setSelectionMode(0);
      this.ok.addActionListener(this);
      this.cancel.addActionListener(this);
      this.sourceList.addListSelectionListener(this);
   }

   // bubble sort by display text, ignoring case
   private Vector sortSources(Vector sources) {
      // Each outer pass bubbles the largest remaining entry to the end, so after the pass for
      // last=n-1 the tail is in order; an empty vector skips both loops.
      for(int last = sources.size(); --last >= 0; ) {
         for(int index = 0; index < last; ++index) {
            // Compares toString() without regard to case, so "beta" comes before "Gamma".
            if (((ReconnectSource)sources.get(index)).toString().compareToIgnoreCase(((ReconnectSource)sources.get(index + 1)).toString()) > 0) {
               ReconnectSource current = (ReconnectSource)sources.get(index);
               sources.setElementAt((ReconnectSource)sources.get(index + 1), index);
               sources.setElementAt(current, index + 1);
            }
         }
      }

      // Returns the same Vector it was given, now reordered in place, so dataSources is sorted as
      // well.
      return sources;
   }

   /**
    * Hides the dialog while connecting so an error message is not covered by it.
    */
   private void openSource(JdbcSource source) {
      this.setVisible(false);

      try {
         // The source is marked active only after open succeeds; on failure it stays inactive.
         source.setActive(false);
         source.open(this.book);
         source.setActive(true);
      } catch (BrowserException exception) {
         ErrorHandler.showError(exception, null);
         this.setVisible(true);
         return;
      }

      this.close();
      // Read-only sources stop here; writable ones continue to a ChartModel that gets the same
      // view, owner, static type and parent.
      if (!source.isReadOnly()) {
         new ChartModel(this.book, this.owner, true, source, sourceType, parentDialog);
      }

   }

   /**
    * Does nothing.
    */
   public void onChanged(ChangeEvent event) {
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      // Cancel closes this dialog and brings back the parent file dialog if there is one.
      Object source = event.getSource();
      if (source == this.cancel) {
         this.close();
         if (parentDialog != null) {
            parentDialog.setVisible(true);
         }
      }

      // The selected row's index is kept before opening, either in lastSelectedIndex or, when a
      // parent exists, passed to the parent's setVisibleRows.
      if (source == this.ok) {
         JdbcSource selected = (JdbcSource)this.sourceList.getSelectedValue();
         if (parentDialog == null) {
            lastSelectedIndex = this.sourceList.getSelectedIndex();
         } else {
            parentDialog.setVisibleRows(this.sourceList.getSelectedIndex());
         }

         this.openSource(selected);
      }

   }

   @Override
   public void valueChanged(ListSelectionEvent event) {
      // Enables OK on any selection change while the list has rows; nothing here disables it
      // again.
      EList list = (EList)event.getSource();
      int size = list.getModel().getSize();
      if (size > 0) {
         this.ok.setEnabled(true);
      }

   }

   /**
    * Builds and shows the list dialog; loading fails only through BrowserException, which shows
    * the error and returns without a dialog.
    */
   public static void showDialog(SpreadsheetView view, Frame frame, boolean modal, int type, OpenFileDialog parent) {
      Vector sources = null;

      try {
         // Sources are loaded only when UIConstants.OS is 0; otherwise the dialog opens with an
         // empty list.
         if (UIConstants.OS == 0) {
            sources = FileBrowser.loadDataSources();
         } else {
            sources = new Vector();
         }
      } catch (BrowserException exception) {
         ErrorHandler.showError(exception, null);
         return;
      }

      DataSourceDialog dialog = new DataSourceDialog(view, frame, modal, sources, type, parent);
      dialog.show();
   }

   /**
    * Sets up the given open dialog with one filter per file kind and shows it; fromEditor drops
    * the web-page filter.
    */
   private static void showSourceChooser(OpenFileDialog dialog, boolean fromEditor) {
      dialog.setTitle("\u9009\u53d6\u6570\u636e\u6e90");
      dialog.clearFilters();
      dialog.setNativeDialog(fromEditor);
      boolean featureEnabled = DocumentFileKit.isFeatureEnabled();
      // 13 is the most filters added below: six always, the web filter, dbf and db, the two Access
      // ones, uof, and xml. E.g. OS not 0, feature on, fromEditor true gives 13-2-1=10 slots.
      int filterCount = 13;
      if (UIConstants.OS != 0) {
         filterCount -= 2;
      }

      if (!featureEnabled) {
         --filterCount;
      }

      if (fromEditor) {
         --filterCount;
      }

      FileFilter[] filters = new FileFilter[filterCount];
      int index = 0;
      String[] extensions;
      if (UIConstants.OS == 0) {
         if (featureEnabled) {
            if (fromEditor) {
               extensions = new String[]{"eio", "eit", "xls", "xlsx", "xlsm", "xlt", "xltx", "xltm", "txt", "csv", "dbf", "db", "uof", "xml", "mdb", "accdb"};
            } else {
               extensions = new String[]{"eio", "eit", "xls", "xlsx", "xlsm", "xlt", "xltx", "xltm", "html", "htm", "mht", "mhtml", "asp", "jsp", "txt", "csv", "dbf", "db", "uof", "xml", "mdb", "accdb"};
            }
         } else if (fromEditor) {
            extensions = new String[]{"eio", "eit", "xls", "xlsx", "xlsm", "xlt", "xltx", "xltm", "txt", "csv", "dbf", "db", "xml", "mdb", "accdb"};
         } else {
            extensions = new String[]{"eio", "eit", "xls", "xlsx", "xlsm", "xlt", "xltx", "xltm", "html", "htm", "mht", "mhtml", "asp", "jsp", "txt", "csv", "dbf", "db", "xml", "mdb", "accdb"};
         }
      } else if (featureEnabled) {
         if (fromEditor) {
            extensions = new String[]{"eio", "eit", "xls", "xlsx", "xlsm", "xlt", "xltx", "xltm", "txt", "csv", "dbf", "db", "uof", "xml"};
         } else {
            extensions = new String[]{"eio", "eit", "xls", "xlsx", "xlsm", "xlt", "xltx", "xltm", "html", "htm", "mht", "mhtml", "asp", "jsp", "txt", "csv", "dbf", "db", "uof", "xml"};
         }
      } else if (fromEditor) {
         extensions = new String[]{"eio", "eit", "xls", "xlsx", "xlsm", "xlt", "xltx", "xltm", "txt", "csv", "dbf", "db", "xml"};
      } else {
         extensions = new String[]{"eio", "eit", "xls", "xlsx", "xlsm", "xlt", "xltx", "xltm", "html", "htm", "mht", "mhtml", "asp", "jsp", "txt", "csv", "dbf", "db", "xml"};
      }

      // Filters are written in order into the array sized above, so each condition here must match
      // a decrement in the count.
      filters[index++] = new FileFilter("*", "\u6240\u6709\u6587\u4ef6");
      filters[index++] = new FileFilter("eio", "\u6c38\u4e2dOffice \u6587\u4ef6");
      filters[index++] = new FileFilter(new String[]{"xls", "xlsx", "xlsm"}, "Microsoft Excel \u6587\u4ef6");
      filters[index++] = new FileFilter(new String[]{"txt", "csv"}, "\u6587\u672c\u6587\u4ef6");
      filters[index++] = new FileFilter("eit", "\u6c38\u4e2dOffice \u6a21\u677f\u6587\u4ef6");
      filters[index++] = new FileFilter(new String[]{"xlt", "xltx", "xltm"}, "Microsoft Excel \u6a21\u677f\u6587\u4ef6");
      if (!fromEditor) {
         filters[index++] = new FileFilter(new String[]{"html", "htm", "mht", "mhtml", "asp", "jsp"}, "\u7f51\u9875\u6587\u4ef6");
      }

      filters[index++] = new FileFilter("dbf", "DBF 4\uff08dBase IV\uff09");
      filters[index++] = new FileFilter("db", "Paradox \u6587\u4ef6");
      if (UIConstants.OS == 0) {
         filters[index++] = new FileFilter("mdb", "Access \u6570\u636e\u5e93");
         filters[index++] = new FileFilter("accdb", "Access \u6570\u636e\u5e93");
      }

      if (DocumentFileKit.isFeatureEnabled()) {
         filters[index++] = new FileFilter("uof", "\u4e2d\u6587\u529e\u516c\u8f6f\u4ef6\u6807\u51c6\u683c\u5f0f");
      }

      filters[index++] = new FileFilter("xml", "XML \u6587\u6863");

      for(int filterIndex = 0; filterIndex < filters.length; ++filterIndex) {
         dialog.addFilter(filters[filterIndex]);
      }

      // The OK button is relabelled as an open button only when UIConstants.OS is 0.
      if (UIConstants.OS == 0) {
         addOpenButton(dialog);
      }

      dialog.show();
   }

   /**
    * Builds the same filter set as showSourceChooser, minus the macro-enabled Excel extensions,
    * and shows it via FileDialogs; returns the selection array as FileDialogs gives it.
    */
   private static String[] pickSourceName(AppContext2 context, boolean fromEditor) {
      String title = "\u9009\u53d6\u6570\u636e\u6e90";
      boolean featureEnabled = DocumentFileKit.isFeatureEnabled();
      // Same filter count as in showSourceChooser, with the same three decrements.
      int filterCount = 13;
      if (UIConstants.OS != 0) {
         filterCount -= 2;
      }

      if (!featureEnabled) {
         --filterCount;
      }

      if (fromEditor) {
         --filterCount;
      }

      FileFilter[] filters = new FileFilter[filterCount];
      int index = 0;
      filters[index++] = new FileFilter("*", "\u6240\u6709\u6587\u4ef6");
      filters[index++] = new FileFilter("eio", "\u6c38\u4e2dOffice \u6587\u4ef6");
      filters[index++] = new FileFilter(new String[]{"xls", "xlsx"}, "Microsoft Excel \u6587\u4ef6");
      filters[index++] = new FileFilter(new String[]{"txt", "csv"}, "\u6587\u672c\u6587\u4ef6");
      filters[index++] = new FileFilter("eit", "\u6c38\u4e2dOffice \u6a21\u677f\u6587\u4ef6");
      filters[index++] = new FileFilter(new String[]{"xlt", "xltx"}, "Microsoft Excel \u6a21\u677f\u6587\u4ef6");
      if (!fromEditor) {
         filters[index++] = new FileFilter(new String[]{"html", "htm", "mht", "mhtml", "asp", "jsp"}, "\u7f51\u9875\u6587\u4ef6");
      }

      filters[index++] = new FileFilter("dbf", "DBF 4\uff08dBase IV\uff09");
      filters[index++] = new FileFilter("db", "Paradox \u6587\u4ef6");
      if (UIConstants.OS == 0) {
         filters[index++] = new FileFilter("mdb", "Access \u6570\u636e\u5e93");
         filters[index++] = new FileFilter("accdb", "Access \u6570\u636e\u5e93");
      }

      if (DocumentFileKit.isFeatureEnabled()) {
         filters[index++] = new FileFilter("uof", "\u4e2d\u6587\u529e\u516c\u8f6f\u4ef6\u6807\u51c6\u683c\u5f0f");
      }

      filters[index++] = new FileFilter("xml", "XML \u6587\u6863");
      // The filters are turned into one filter string for FileDialogs rather than added to a
      // dialog one by one.
      String filterList = FileDialogs.buildFilterList(filters);
      String defaultName = FileDialogs.defaultFileName(context, "");
      String[] selection = FileDialogs.showOpenDialog(context.getMainFrame(), 5, title, filterList, defaultName, "\u6570\u636e\u6e90...", 6, context);
      return selection;
   }

   /**
    * Picks one file and imports it into view: .txt goes to the text import, web pages go to a
    * DrawSurface when UIConstants.OS is 0, Access files go to a ChartModel, and everything else is
    * opened as a document and imported through a Marker dialog.
    */
   public static void openDataSourceFile(SpreadsheetView view, AppContext2 context, boolean modal, int type) {
      File file;
      // When UIConstants.OS is 1, FileDialogs takes filters as alternating pattern and description
      // strings; only the first chosen file is used.
      if (UIConstants.OS == 1) {
         String[] filters;
         if (DocumentFileKit.isFeatureEnabled()) {
            filters = new String[]{"*.*", "\u6240\u6709\u6587\u4ef6", "*.eio", "\u6c38\u4e2dOffice \u6587\u4ef6", "*.xls;*.xlsx", "Microsoft Excel \u6587\u4ef6", "*.txt;*.csv", "\u6587\u672c\u6587\u4ef6", "*.eit", "\u6c38\u4e2dOffice \u6a21\u677f\u6587\u4ef6", "*.xlt;*.xltx", "Microsoft Excel \u6a21\u677f\u6587\u4ef6", "*.html;*.htm;*.mht;*.mhtml;*.asp;*.jsp", "\u7f51\u9875\u6587\u4ef6", "*.dbf", "DBF 4\uff08dBase IV\uff09", "*.db", "Paradox \u6587\u4ef6", "*.uof", "\u4e2d\u6587\u529e\u516c\u8f6f\u4ef6\u6807\u51c6\u683c\u5f0f", "*.xml", "XML \u6587\u6863"};
         } else {
            filters = new String[]{"*.*", "\u6240\u6709\u6587\u4ef6", "*.eio", "\u6c38\u4e2dOffice \u6587\u4ef6", "*.xls;*.xlsx", "Microsoft Excel \u6587\u4ef6", "*.txt;*.csv", "\u6587\u672c\u6587\u4ef6", "*.eit", "\u6c38\u4e2dOffice \u6a21\u677f\u6587\u4ef6", "*.xlt;*.xltx", "Microsoft Excel \u6a21\u677f\u6587\u4ef6", "*.html;*.htm;*.mht;*.mhtml;*.asp;*.jsp", "\u7f51\u9875\u6587\u4ef6", "*.dbf", "DBF 4\uff08dBase IV\uff09", "*.db", "Paradox \u6587\u4ef6", "*.xml", "XML \u6587\u6863"};
         }

         File[] files = FileDialogs.chooseFiles(null, context, true, false, "\u9009\u53d6\u6570\u636e\u6e90", filters);
         if (files == null || files.length <= 0) {
            return;
         }

         file = files[0];
      } else {
         OpenFileDialog fileDialog = new OpenFileDialog(context, context.getMainFrame());
         showSourceChooser(fileDialog, false);
         file = fileDialog.chooseFile();
         // No file chosen: the dialog may still hold a typed address.
         if (file == null) {
            String enteredPath = fileDialog.getHttpUrl();
            if (enteredPath == null) {
               return;
            }

            // remote sources are downloaded into a temporary file first
            if (enteredPath.toUpperCase().startsWith("HTTP:") || enteredPath.toUpperCase().startsWith("FTP:")) {
               try {
                  // The download is saved under a timestamp name ending in .txt, so it later takes
                  // the text import path.
                  String tempPath = DocumentFileKit.getTempDir() + System.currentTimeMillis() + ".txt";
                  if (DocumentFileKit.copyUrlToFile(enteredPath, tempPath)) {
                     file = new File(tempPath);
                  }
               } catch (Exception exception) {
                  // Any download error ends the import silently.
                  return;
               }
            }

            // A typed address that was not HTTP or FTP leaves file null, and a failed copy leaves
            // the temp file missing; both return here.
            if (file == null || !file.exists()) {
               return;
            }
         }

         int fileType = fileDialog.getFileType();
         // Access sources are caught by the dialog's file type (10 or 11) or by an mdb/accdb
         // suffix; the dialog is released after ChartModel is opened.
         if (fileType == 10 || fileType == 11 || isAccessFile(file)) {
            openAccessSource(view, context.getMainFrame(), file, type, fileDialog);
            fileDialog.releaseResources();
            fileDialog = null;
            return;
         }

         fileDialog.releaseResources();
         fileDialog = null;
      }

      // Lower-cased so the extension checks below ignore case.
      String fileName = file.getName();
      fileName = fileName.toLowerCase();
      Document2 document;
      if (fileName.endsWith(".txt")) {
         openTextFile(view, context, file);
         return;
      }

      if (!fileName.endsWith(".html") && !fileName.endsWith(".htm") && !fileName.endsWith(".mht") && !fileName.endsWith(".mhtml") && !fileName.endsWith(".asp") && !fileName.endsWith(".jsp")) {
         // After opening the workbook, the current undo edit is ended and dropped from the queue,
         // so opening the source does not stay as an undoable step.
         document = AppState.openDocument(context, file.getAbsolutePath());
         InsertQueue undoManager = SheetFormulaUtil.getCurrentUndoManager(context);
         if (undoManager != null && undoManager.getCurrentEdit() != null) {
            undoManager.getCurrentEdit().end();
            undoManager.removeLast();
         }
      } else if (UIConstants.OS == 0) {
         DrawSurface webDialog = new DrawSurface(context.getMainFrame(), view, file.getAbsolutePath());
         webDialog.show();
         return;
      } else {
         document = AppState.openDocument(context, file.getAbsolutePath());
      }

      // On every failure path the target view's window is activated again before returning.
      if (document == null) {
         MessageBox.show("w11772");
         context.getWindowManager().activate(view.getWindow());
      } else {
         SpreadsheetView sourceView = document.getActiveSheet();
         if (sourceView == null || sourceView.getSheets() == null || sourceView.getSheets().size() == 0) {
            MessageBox.show("w11771");
            context.getWindowManager().activate(view.getWindow());
            return;
         }

         SheetModel2 sheet = null;
         boolean firstRowHeader = false;
         // With more than one sheet the user picks one and the header flag; cancelling aborts the
         // import. A single sheet uses the active sheet with no header row.
         if (sourceView.getSheets().size() > 1) {
            SheetChooser chooser = new SheetChooser(context.getMainFrame(), sourceView, file, null);
            chooser.setVisible(true);
            if (chooser.isCancelled()) {
               return;
            }

            sheet = chooser.getSelectedSheet();
            firstRowHeader = chooser.isFirstRowHeader();
         } else {
            sheet = sourceView.getActiveSheet();
         }

         if (sheet == null) {
            MessageBox.show("w11771");
            context.getWindowManager().activate(view.getWindow());
            return;
         }

         ImportSource importSource = new ImportSource();
         importSource.setSheet(sheet);
         // CSV files are always imported with a header row, whatever the sheet chooser returned.
         if (fileName.endsWith(".csv")) {
            firstRowHeader = true;
         }

         importSource.setFirstRowHeader(firstRowHeader);
         String sourceFileName = sourceView.getDocument().getFileName();
         // Source name is the file name up to its last '.' (char 46), e.g. "sales.2024.xls"
         // becomes "sales.2024".
         importSource.setName(sourceFileName.substring(0, sourceFileName.lastIndexOf(46)));
         importSource.setType("3");
         Marker importDialog = new Marker(context.getMainFrame(), true, view, importSource);
         importDialog.show();
         // A temporary document opened only for the import is closed once the import dialog is
         // confirmed, unless it is the target view itself.
         if (document.isTemporary() && view != sourceView && importDialog.isConfirmed()) {
            document.closeDocument();
            context.getWindowManager().refreshWindows();
         }
      }

   }

   /**
    * Returns a list tagged by its first element: 0 means a named source followed by source, name,
    * fields and row index; 1 means a file followed by the File and its type code.
    */
   public static List pickDataSource(TextEditor editor, AppContext2 context) {
      File file;
      if (UIConstants.OS == 1) {
         file = null;
         List result = new ArrayList();
         String[] filters;
         if (DocumentFileKit.isFeatureEnabled()) {
            filters = new String[]{"*.*", "\u6240\u6709\u6587\u4ef6", "*.eio", "\u6c38\u4e2dOffice \u6587\u4ef6", "*.xls;*.xlsx", "Microsoft Excel \u6587\u4ef6", "*.txt;*.csv", "\u6587\u672c\u6587\u4ef6", "*.eit", "\u6c38\u4e2dOffice \u6a21\u677f\u6587\u4ef6", "*.xlt;*.xltx", "Microsoft Excel \u6a21\u677f\u6587\u4ef6", "*.dbf", "DBF 4\uff08dBase IV\uff09", "*.db", "Paradox \u6587\u4ef6", "*.uof", "\u4e2d\u6587\u529e\u516c\u8f6f\u4ef6\u6807\u51c6\u683c\u5f0f", "*.xml", "XML \u6587\u6863"};
         } else {
            filters = new String[]{"*.*", "\u6240\u6709\u6587\u4ef6", "*.eio", "\u6c38\u4e2dOffice \u6587\u4ef6", "*.xls;*.xlsx", "Microsoft Excel \u6587\u4ef6", "*.txt;*.csv", "\u6587\u672c\u6587\u4ef6", "*.eit", "\u6c38\u4e2dOffice \u6a21\u677f\u6587\u4ef6", "*.xlt;*.xltx", "Microsoft Excel \u6a21\u677f\u6587\u4ef6", "*.dbf", "DBF 4\uff08dBase IV\uff09", "*.db", "Paradox \u6587\u4ef6", "*.xml", "XML \u6587\u6863"};
         }

         File[] files = FileDialogs.chooseFiles(context, true, false, "\u9009\u53d6\u6570\u636e\u6e90", filters);
         if (files != null && files.length > 0) {
            file = files[0];
         }

         // With no file chosen, the previous choice is sent back from ChartModel's saved static
         // fields and lastSelectedIndex; this branch never returns null.
         if (file == null) {
            result.add(0);
            result.add(ChartModel.savedSource);
            result.add(ChartModel.savedName);
            result.add(ChartModel.savedFields);
            result.add(lastSelectedIndex);
         } else {
            // Type comes from a case-sensitive suffix check with no dot: a name ending in "dbf"
            // gives 8, one ending in "db" gives 9, and any other name gives 0.
            int fileType = 0;
            if (file.getName().endsWith("dbf")) {
               fileType = 8;
            } else if (file.getName().endsWith("db")) {
               fileType = 9;
            }

            result.add(1);
            result.add(file);
            result.add(fileType);
         }

         return result;
      } else {
         OpenFileDialog fileDialog = new OpenFileDialog(context, context.getMainFrame());
         showSourceChooser(fileDialog, true);
         file = fileDialog.chooseFile();
         List result = new ArrayList();
         if (file == null) {
            ImportSource importSource = fileDialog.getImportSource();
            String sourceName = fileDialog.getSourceName();
            Vector sourceFields = fileDialog.getSourceFields();
            // Returns null when the dialog holds neither a file nor both an import source and a
            // name.
            if (importSource == null || sourceName == null) {
               return null;
            }

            result.add(0);
            result.add(importSource);
            result.add(sourceName);
            result.add(sourceFields);
            result.add(fileDialog.getSourceIndex());
         } else {
            int fileType = fileDialog.getFileType();
            result.add(1);
            result.add(file);
            result.add(fileType);
         }

         fileDialog.releaseResources();
         fileDialog = null;
         return result;
      }
   }

   /**
    * Access suffixes count only when UIConstants.OS is 0; the suffix check is case-sensitive.
    */
   private static boolean isAccessFile(File file) {
      if (UIConstants.OS == 0) {
         String name = file.getName();
         if (name.endsWith("mdb") || name.endsWith("accdb")) {
            return true;
         }
      }

      return false;
   }

   /**
    * Relabels the dialog's OK button with a mnemonic, then refreshes its buttons so the new label
    * shows.
    */
   private static void addOpenButton(OpenFileDialog dialog) {
      dialog.setOkButtonText("\u6253\u5f00(O)");
      dialog.setOkTextAndMnemonic("\u6253\u5f00(O)", 'O');
      dialog.updateButtons();
   }

   /**
    * Builds a driver connection string ending in the file's absolute path and opens a ChartModel
    * for it, using the file name as the source's display name; any exception is printed and the
    * import stops.
    */
   private static void openAccessSource(SpreadsheetView view, Frame frame, File file, int type, OpenFileDialog parent) {
      try {
         String name = file.getName();
         String connection = "driver={Microsoft Access Driver (*.mdb, *.accdb)};DBQ=";
         connection = connection + file.getAbsolutePath();
         ReconnectSource source = new ReconnectSource(name, connection);
         new ChartModel(view, frame, true, source, type, parent);
      } catch (Exception exception) {
         exception.printStackTrace();
      }

   }

   /**
    * A format result of -2 shows a message and imports nothing; otherwise the file is read with
    * the encoding CachedLayoutEngine reports for it.
    */
   private static void openTextFile(SpreadsheetView view, AppContext2 context, File file) {
      int format = DocumentFileKit.detectFormatWithContext(context, file, false);
      if (format == -2) {
         MessageBox.showMessage(context.getMainFrame(), "w10130");
      } else {
         String path = DocumentFileKit.canonicalPathOf(file);
         SheetDataHandler handler = new SheetDataHandler(0);
         boolean loaded = handler.loadTextContent(path, CachedLayoutEngine.getEncoding(file));
         // If the text fails to load, nothing is shown.
         if (loaded) {
            // The handler is bound to the view's active sheet before the settings copy its data
            // and charset, and the import starts at row 0.
            handler.bind(view, view.getActiveSheet());
            TextWrapper settings = new TextWrapper();
            settings.setData(handler.getData());
            settings.setCharset(handler.getCharset());
            settings.setFromFile(true);
            settings.setStartRow(0);
            DialogHost importDialog = new DialogHost(context, context.getMainFrame(), true, settings, handler, true, 0);
            importDialog.show();
         }
      }
   }
}
