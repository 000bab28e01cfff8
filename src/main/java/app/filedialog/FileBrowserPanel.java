/*
 * Swing panel that shows the file chooser's current folder, either as one of several
 * CellEditorTable views over a shared FileTableModel or as a grid of FileButton tiles built from
 * FileItem entries. The dialog's directory tree drives it: path and listing events reach
 * pathChanged and listingChanged, DirectoryModel fills the table model, and mouse, key and
 * selection listeners call updateSelection or selectButton to push the chosen path, type code and
 * name-box text back into the owning FileChooserDialog. resolveSelection turns the selection into
 * paths to open or save, or navigates instead when the selection names a folder, share, FTP
 * location or cloud folder. The static pendingPath, pendingName and pendingIndex fields carry a
 * grid double-click into the next resolveSelection call. release nulls the dialog, tables and
 * models, so no other method can be called on the panel afterwards.
 */
package app.filedialog;

import game.commonkit.ColorUtil;
import game.commonkit.DocumentFileKit;
import game.commonkit.WebOfficeHelper;
import emo.commonkit.image.CachedImageLoader;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EButton;
import emo.ebeans.EButtonMenu;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.enative.Neighborhood;
import emo.net.NetStoreClient;
import emo.net.SimpleFileinfo;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.ImageLoader;
import emo.system.MessageBox;

import app.cloud.account.CloudAccount;
import app.cloud.account.CloudFileSource;
import app.cloud.account.LoginDialog;
import app.cloud.config.CloudSettings;
import ui.LayoutMetrics;
import app.dalsavia.AppState;
import app.dialog.geometry.ScreenMetrics;
import app.filedialog.table.FileListModel;
import app.filedialog.table.RowRenderer;
import app.filedialog.tree.event.ListingEvent;
import app.filedialog.tree.event.ListingListener;
import app.filedialog.tree.event.PathEvent;
import app.filedialog.tree.event.PathListener;
import app.pdf.view.PdfSupport;
import app.savedialog.FileSaveDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.attribute.BasicFileAttributeView;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

public class FileBrowserPanel
  extends EPanel
  implements PathListener, ListingListener, ListSelectionListener, MouseListener, ActionListener, MouseMotionListener, KeyListener, MouseWheelListener
{
  /**
   * Application context used for stored dialog settings, the recent-file list, the format
   * registry, and commands run after a cloud file is opened.
   */
  AppContext2 context;
  /**
   * Current layout code: showIconView sets 0, showListView 1, showDetailView and showGridView 2,
   * and showThumbView 3. updateSelection, getSelectedPath and resolveSelection also test 4 and 5;
   * there the table's model is read as a FileListModel.
   */
  protected int viewMode;
  /**
   * Widths of the name, size, type and date columns. The constructor reads them from stored
   * settings and showListView applies them once, when it first builds the list table.
   */
  protected int[] columnWidths;
  /**
   * Type code of the last selected row, taken from the first element of that row's int[] flag
   * array, or set through setFileType. It drives OK-button state, context-menu contents, preview
   * loading and whether createFile writes locally or through the cloud file service.
   */
  protected int fileType;
  protected CellEditorTable listTable;
  protected CellEditorTable detailTable;
  protected CellEditorTable iconTable;
  protected CellEditorTable thumbTable;
  /**
   * Column headers for name, size, type and modified time; the blank fifth column holds each row's
   * int[] flag array, which the code reads at index 4.
   */
  protected Object[] columnNames = { "名称", "大小", "类型", "修改时间", "" };
  protected DirectoryModel directoryModel;
  protected JScrollPane scrollPane;
  protected EPanel loginPanel;
  protected FileTableModel tableModel;
  protected ThumbnailPanel thumbnailPanel;
  protected FileChooserDialog dialog;
  /**
   * When true, list and detail views cannot be shown, and the selection code reads File objects
   * straight from a FileListModel.
   */
  protected boolean netMode;
  /**
   * Result of the open dialog's read-only check for the current selection; showContextMenu reads
   * it to grey out the read-only and copy items.
   */
  protected boolean readOnlyAllowed;
  /**
   * Full path of the selected entry, or null. updateSelection sets it, and the preview timer and
   * context menus read it.
   */
  protected String selectedPath;
  /**
   * Single-shot 500 ms timer that updateSelection starts or restarts on each selection in view 5.
   * Because restart pushes the deadline back, quickly stepping through rows loads a preview only
   * for the row that stays selected.
   */
  protected Timer previewTimer;
  /**
   * Type code of the last row that resolveSelection handled, returned by getLastIndex; -1 until a
   * row has been handled.
   */
  protected int lastType = -1;
  /**
   * Copied from the dialog at construction; when set, valueChanged hands selection changes to
   * dialog.syncSelection instead of running updateSelection.
   */
  private boolean simpleMode;
  /**
   * Shared 1×1 rectangle at the origin that resetView scrolls into view to bring the table back to
   * its top-left corner; it is created on first use.
   */
  private static Rectangle originRect;
  /**
   * Pointer position and selected cell recorded by mouseMoved; mouseDragged uses the point as the
   * drag start and compares the cell with the start cell.
   */
  private Point mousePoint;
  private long lastClickTime;
  private int[] lastSelectedRows;
  private int movedRow;
  private int movedColumn;
  /**
   * Press location in grid mode, used as one corner of the rubber-band rectangle; it is null while
   * a table view handles the mouse.
   */
  private Point pressPoint;
  /**
   * Set by mouseDragged and cleared by mousePressed, so mouseReleased can tell a plain click on
   * the grid background from the end of a rubber-band drag.
   */
  private boolean dragging;
  /**
   * Modifier state for tile selection, set from key events in keyPressed and keyReleased and
   * always cleared at the end of keyReleased; selectButton uses it for range and toggle selection.
   */
  private boolean shiftDown;
  private boolean controlDown;
  /**
   * True while the grid of FileButton tiles is shown (view style 2); many handlers branch on it
   * because getTable returns null in that view.
   */
  private boolean gridMode = false;
  /**
   * FileItem entries filled by loadItems; populateGrid creates one FileButton per element, in this
   * order.
   */
  private DefaultListModel itemModel;
  /**
   * FileButton tiles in grid order; layoutButtons places them and the selection, drag and key code
   * walk them by index.
   */
  private Vector buttons = new Vector<>();
  private EPanel gridPanel;
  /**
   * Absolute paths gathered by collectFile for one collectPaths call; folders and folder shortcuts
   * go into folderPaths and other entries into filePaths, so the result can list folders first.
   */
  private ArrayList folderPaths;
  private ArrayList filePaths;
  /**
   * Path recorded by a grid double-click for resolveSelection to open; static, so it is shared by
   * every panel instance.
   */
  private static String pendingPath;
  /**
   * Name used by resolveSelection for shortcut, network and cloud-folder handling; populateGrid
   * clears it on every grid rebuild.
   */
  static String pendingName;
  /**
   * Row of the last double-clicked tile; in grid mode resolveSelection returns null while it is -1
   * and resets it to -1 once it has found the matching row.
   */
  private static int pendingIndex = -1;
  /**
   * Row of the last tile selected without Shift; Shift ranges start from it and handleArrowKey
   * moves relative to it.
   */
  private int anchorIndex;
  /**
   * Row of the last tile turned on by selectButton; arrow keys handled in keyReleased move from
   * here.
   */
  private int focusIndex;
  /**
   * Tiles per grid row as computed by the last layoutButtons call; up and down arrows step by this
   * amount.
   */
  private int columnsPerRow;
  private FileItem cloudItem = null;
  /**
   * Recent cloud files fetched once on the first recent-location load and reused by later loads in
   * this panel.
   */
  private List recentCloudFiles = null;
  /**
   * Scratch state for loadItems: the modification time chosen for the current tile and whether it
   * came from a Recent-folder entry.
   */
  private boolean recentTimeFound = false;
  private long lastModifiedTime;
  /**
   * Last single-clicked file tile in web mode; resolveSelection downloads it when the dialog is
   * confirmed.
   */
  private FileItem selectedCloudItem = null;
  /**
   * Set when a FileButton fires an action; while set, updateSelection and selectCurrent locate the
   * row by the names in selectedNames instead of the table's own selection. selectCell clears it.
   */
  private boolean buttonSelection;
  /**
   * Names of the currently selected tiles, rebuilt by selectButton in tile order; the last element
   * is treated as the current one.
   */
  ArrayList selectedNames;
  /**
   * File name of the last tile passed to selectButton; resolveSelection joins it to the current
   * folder.
   */
  String selectedName;
  private ELabel loginLabel;
  private PressedStyleButton loginButton;
  private ELabel loginIcon;
  /**
   * Template folder under application path 7, ending in a separator so createFile can append a
   * template file name directly.
   */
  private static final String TEMPLATE_DIR = new StringBuilder(String.valueOf(AppPaths.getPath(7))).append(File.separator).append("Templates").append(File.separator).append("DefaultTemplate").append(File.separator).toString();
  /**
   * Static multi-selection switch shared by every panel; updateSelectionMode recomputes it before
   * clicks and presses, and it gates Shift ranges, Ctrl toggles and rubber-band dragging.
   */
  public static boolean multiSelect = true;
  /**
   * Folder for which collectPaths last listed drive roots; loadItems and collectPaths compare the
   * current path with it to decide between a roots listing and a plain directory listing.
   */
  public static String rootsPath = null;
  
  /**
   * After a bounds change, revalidates every view that exists so the tables recompute their
   * layout, and reflows the grid tiles to the new width minus a DPI-scaled 130-pixel margin.
   */
  @Override
  public void reshape(int x, int y, int width, int height)
  {
    super.reshape(x, y, width, height);
    if (this.scrollPane != null) {
      this.scrollPane.revalidate();
    }
    if (this.loginPanel != null) {
      this.loginPanel.revalidate();
    }
    if (this.listTable != null) {
      this.listTable.revalidate();
    }
    if (this.detailTable != null) {
      this.detailTable.revalidate();
    }
    if (this.iconTable != null) {
      this.iconTable.revalidate();
    }
    if (this.thumbTable != null) {
      this.thumbTable.revalidate();
    }
    if (this.gridPanel != null) {
      layoutButtons(this.buttons, width - UIConstants.DPIAdjust(130));
    }
  }
  
  /**
   * Builds the table model with one placeholder row, registers with the directory tree for path
   * and listing events, and loads the stored view style and column widths. Settings come from the
   * document manager under one key group for open dialogs (14) and another for save dialogs (15);
   * item 9 is the style and items 1 to 4 are the widths.
   */
  public FileBrowserPanel(AppContext2 context, FileChooserDialog dialog)
  {
    this.dialog = dialog;
    this.context = context;
    this.simpleMode = dialog.isSimpleMode();
    setLayout(new BorderLayout(6, 6));
    // The placeholder row's last element is a flag array like every real row's, so code that reads
    // index 4 works before the first listing arrives.
    Object[][] rows = { { " ", " ", " ", " ", new int[] { 5, 1, -10 } } };
    boolean openMode = dialog.openMode;
    // A missing stored style falls back to 1, which setViewStyle shows as the list view.
    Integer style = (Integer)context.getDocumentManager().getData(0, openMode ? 14 : 15, 9);
    int viewStyle = style == null ? 1 : style.intValue();
    this.tableModel = new FileTableModel();
    this.tableModel.setDataVector(rows, this.columnNames);
    this.directoryModel = new DirectoryModel(context);
    this.directoryModel.setDialog(dialog);
    dialog.directoryTree.addPathListener(this);
    dialog.directoryTree.addListingListener(this);
    Integer nameWidth = (Integer)context.getDocumentManager().getData(0, openMode ? 14 : 15, 1);
    Integer sizeWidth = (Integer)context.getDocumentManager().getData(0, openMode ? 14 : 15, 2);
    Integer typeWidth = (Integer)context.getDocumentManager().getData(0, openMode ? 14 : 15, 3);
    Integer dateWidth = (Integer)context.getDocumentManager().getData(0, openMode ? 14 : 15, 4);
    int nameColumn = nameWidth == null ? 0 : nameWidth.intValue();
    int sizeColumn = sizeWidth == null ? 0 : sizeWidth.intValue();
    int typeColumn = typeWidth == null ? 0 : typeWidth.intValue();
    int dateColumn = dateWidth == null ? 0 : dateWidth.intValue();
    // The defaults apply only when all four stored widths are zero. A partly stored set, such as
    // name 200 and the rest 0, is kept as it is.
    if ((nameColumn == 0) && (sizeColumn == 0) && (typeColumn == 0) && (dateColumn == 0))
    {
      nameColumn = UIConstants.DPIAdjust(130);
      sizeColumn = UIConstants.DPIAdjust(100);
      typeColumn = UIConstants.DPIAdjust(120);
      dateColumn = UIConstants.DPIAdjust(150);
    }
    this.columnWidths = new int[] { nameColumn, sizeColumn, typeColumn, dateColumn };
    // Called last because showListView reads columnWidths and every view needs the table model and
    // dialog already assigned.
    setViewStyle(viewStyle);
  }
  
  /**
   * Replaces the table contents with rows from DirectoryModel. It resets the views, appends each
   * row, counts folder-like rows from the type code in each row's flag array, sorts, stores the
   * folder count, and refreshes the icon and thumbnail row counts when that table is the one on
   * screen.
   */
  public void setRows(Vector rows)
  {
    if (this.iconTable != null) {
      this.iconTable.resetLayout();
    }
    if (this.thumbTable != null) {
      this.thumbTable.resetLayout();
    }
    resetView();
    int folderCount = 0;
    if (rows != null)
    {
      int size = rows.size();
      for (int i = 0; i < size; i++)
      {
        Object[] row = (Object[])rows.elementAt(i);
        this.tableModel.addRow(row);
        int[] flags = (int[])row[(row.length - 1)];
        if (flags != null)
        {
          int type = flags[0];
          // Type codes 1 to 4, 6, 11 and 15 count as folders. For example, rows of types 4, 10 and
          // 15 give a folder count of 2, which createFile later uses as the insert position for a
          // new folder.
          if (((type >= 1) && (type <= 4)) || (type == 6) || (type == 11) || (type == 15)) {
            folderCount++;
          }
        }
      }
      // Sorting happens only when rows were given; a null vector leaves the model empty with a
      // folder count of 0.
      this.tableModel.sort();
    }
    this.tableModel.setFolderCount(folderCount);
    // A non-null parent means the table is currently in the viewport, so only the visible icon or
    // thumbnail table recomputes its cell grid.
    if ((this.iconTable != null) && (this.iconTable.getParent() != null)) {
      this.iconTable.updateRowCount(this.tableModel.getRowCount());
    }
    if ((this.thumbTable != null) && (this.thumbTable.getParent() != null)) {
      this.thumbTable.updateThumbnailRowCount(this.tableModel.getRowCount());
    }
  }
  
  /**
   * Recomputes icon and thumbnail grids from the current row count, skipped while DirectoryModel
   * is still loading so a partly filled model is not laid out.
   */
  public void refreshLayout()
  {
    if ((!this.directoryModel.isLoading()) && (this.iconTable != null) && (this.iconTable.getParent() != null))
    {
      this.iconTable.resetLayout();
      this.iconTable.updateRowCount(this.tableModel.getRowCount());
    }
    if ((!this.directoryModel.isLoading()) && (this.thumbTable != null) && (this.thumbTable.getParent() != null))
    {
      this.thumbTable.resetLayout();
      this.thumbTable.updateThumbnailRowCount(this.tableModel.getRowCount());
    }
  }
  
  /**
   * Returns the component in the viewport only when it is a JTable; in grid mode the viewport
   * holds an EPanel, so this returns null, and every caller must allow for that.
   */
  public JTable getTable()
  {
    if (this.scrollPane.getViewport().getComponentCount() > 0)
    {
      Component component = this.scrollPane.getViewport().getComponent(0);
      if ((component instanceof JTable)) {
        return (JTable)component;
      }
    }
    return null;
  }
  
  public DirectoryModel getFileModel()
  {
    return this.directoryModel;
  }
  
  public FileTableModel getTableModel()
  {
    return this.tableModel;
  }
  
  /**
   * Empty hook; nothing here reacts to row-count changes.
   */
  public void onRowCountChanged(int count) {}
  
  public RowRenderer getPreviewSource()
  {
    return null;
  }
  
  public void onRowAdded(Object[] row) {}
  
  public String[] getColumnTitles()
  {
    return null;
  }
  
  protected void focusTable()
  {
    JTable table = getTable();
    if (table != null) {
      table.requestFocus();
    }
  }
  
  /**
   * Clears the navigator's selection (argument 20 for open dialogs, 0 for save dialogs) and the
   * table selection.
   */
  public void resetSelection()
  {
    JTable table = getTable();
    this.dialog.navigator.clearSelection(this.dialog.openMode ? 20 : 0);
    if (table != null)
    {
      // A running cell edit is committed before the selection is cleared, so the edited value is
      // stored in the row it was typed for.
      if (table.isEditing()) {
        table.editingStopped(null);
      }
      table.clearSelection();
    }
  }
  
  public int getFileType()
  {
    return this.fileType;
  }
  
  public void setFileType(int fileType)
  {
    this.fileType = fileType;
  }
  
  /**
   * Empties the preview, the model data and the model state, then scrolls the table to its origin
   * and clears editing and selection.
   */
  public void resetView()
  {
    if (this.thumbnailPanel != null) {
      this.thumbnailPanel.clear();
    }
    this.tableModel.clearAll();
    this.tableModel.resetState();
    // Before setViewStyle has created the scroll pane there is no table to reset, so only the
    // model is cleared.
    if (this.scrollPane == null) {
      return;
    }
    JTable table = getTable();
    if (table != null)
    {
      if (originRect == null) {
        originRect = new Rectangle(0, 0, 1, 1);
      }
      table.scrollRectToVisible(originRect);
      if (table.isEditing()) {
        table.editingStopped(null);
      }
      table.clearSelection();
    }
  }
  
  public void setFilter(FileFilter filter)
  {
    this.directoryModel.setFilter(filter);
  }
  
  public void setNameFilter(String filter)
  {
    this.directoryModel.setNameFilter(filter);
  }
  
  /**
   * Brings the dialog in line with the table selection. It finds the model index of the selected
   * cell, records selectedPath and fileType, rebuilds the open dialog's name box from the
   * selection, sets the OK, open-option and read-only states, reports to the navigator, and in
   * view 5 schedules a preview.
   */
  protected void updateSelection()
  {
    this.selectedPath = null;
    if (this.dialog == null) {
      return;
    }
    JTable table = getTable();
    if (table == null)
    {
      resetSelection();
      return;
    }
    // Only icon view (mode 0) reads the column; list and detail views keep column 0, so their
    // model index is the row itself.
    int column = 0;
    if (this.viewMode == 0) {
      column = table.getSelectedColumn() == -1 ? 0 : table.getSelectedColumn();
    }
    int selectedRow = table.getSelectedRow();
    // After a tile selection, the row is found by comparing the last entry of selectedNames with
    // the text after the last backslash of each row path. If several rows match, the last one
    // wins.
    if ((this.buttonSelection) && (this.selectedNames != null) && (this.selectedNames.size() > 0))
    {
      int count = this.tableModel.getFileNames().length;
      for (int i = 0; i < count; i++)
      {
        int separator = this.tableModel.getValueAt(i, 0).toString().lastIndexOf("\\");
        String name = this.tableModel.getValueAt(i, 0).toString().substring(separator + 1);
        if (((String)this.selectedNames.get(this.selectedNames.size() - 1)).equals(name))
        {
          selectedRow = i;
          this.tableModel.setSelectedRow(i);
        }
      }
    }
    // In view 5, having no selection also empties the preview panel.
    if ((this.viewMode == 5) && (selectedRow < 0)) {
      this.thumbnailPanel.clear();
    }
    boolean openMode = this.dialog.openMode;
    // With nothing selected: OK is disabled, the navigator is told "error" and the model's
    // selected row is set to -1. An open dialog disables input only if its name box is empty; a
    // save dialog keeps input enabled and resets its name.
    if (selectedRow < 0)
    {
      this.dialog.checkOkButton(false);
      if ((!openMode) || (((OpenFileDialog)this.dialog).getEditorText().trim().equals(""))) {
        this.dialog.setInputEnabled(!openMode);
      }
      this.dialog.navigator.updateSelection(20, "error");
      if (!openMode) {
        ((FileSaveDialog)this.dialog).resetName();
      }
      this.tableModel.setSelectedRow(-1);
      return;
    }
    this.dialog.setInputEnabled(true);
    // Network views 4 and 5 read the File straight from the FileListModel: a directory gives type
    // 4 and anything else type 10, and a missing entry disables OK.
    if ((this.netMode) && ((this.viewMode == 4) || (this.viewMode == 5)))
    {
      File file = (File)((FileListModel)table.getModel()).getFileAt(selectedRow);
      if (file == null)
      {
        this.dialog.checkOkButton(false);
        return;
      }
      this.selectedPath = file.getPath();
      if (DirectoryModel.isDirectory(file, null)) {
        this.fileType = 4;
      } else {
        this.fileType = 10;
      }
    }
    else
    {
      // icon views lay rows out column by column, so the model index is row + rowsPerColumn * column
      if ((selectedRow + ShellFileIcons.defaultIconCount * column >= this.tableModel.getRowCount()) || (selectedRow + ShellFileIcons.defaultIconCount * column < 0))
      {
        this.dialog.checkOkButton(false);
        return;
      }
      // Column 0 holds the entry's full path string, which becomes selectedPath.
      this.selectedPath = this.tableModel.getValueAt(selectedRow + ShellFileIcons.defaultIconCount * column, 0).toString();
      // A save dialog resets its name, disables OK and clears the selection when the row has no
      // path; an open dialog only returns.
      if (this.selectedPath == null)
      {
        if (!openMode)
        {
          this.tableModel.setSelectedRow(-1);
          this.dialog.checkOkButton(false);
          this.dialog.setInputEnabled(true);
          ((FileSaveDialog)this.dialog).resetName();
          resetSelection();
        }
        return;
      }
      this.tableModel.setSelectedRow(selectedRow + ShellFileIcons.defaultIconCount * column);
      // The type code is the first element of the row's flag array in column 4.
      this.fileType = ((int[])this.tableModel.getValueAt(selectedRow + ShellFileIcons.defaultIconCount * column, 4))[0];
      // In open dialogs, for any type except 13, 1, 5 and 20, the name box is rebuilt from the
      // selection. Typed names that match a selected name are kept in typed order, and selected
      // non-folder names that are missing are put in front, quoted when more than one row is
      // selected.
      if ((this.dialog.openMode) && (this.fileType != 13) && (this.fileType != 1) && (this.fileType != 5) && (this.fileType != 20))
      {
        String text = ((ETextField)this.dialog.fileNameBox.getEditor()).getText();
        int[] selectedRows = table.getSelectedRows();
        // When the selection came from tiles, the table rows are replaced by every row whose short
        // name equals any name in selectedNames.
        if ((this.buttonSelection) && (this.selectedNames != null) && (this.selectedNames.size() > 0))
        {
          int count = (this.tableModel != null) && (this.tableModel.getFileNames() != null) ? this.tableModel.getFileNames().length : 0;
          ArrayList list = new ArrayList<>();
          int matched = 0;
          for (int row = 0; row < count; row++)
          {
            int size = this.selectedNames.size();
            for (int i = 0; i < size; i++)
            {
              int separator = this.tableModel.getValueAt(row, 0).toString().lastIndexOf("\\");
              if (this.tableModel.getValueAt(row, 0).toString().substring(separator + 1).equals(this.selectedNames.get(i)))
              {
                matched++;
                list.add(Integer.valueOf(row));
              }
            }
          }
          // The selected-row array is replaced only when at least one row matched; otherwise the
          // table's own selection is kept.
          if (matched > 0) {
            selectedRows = new int[matched];
          }
          for (int i = 0; i < matched; i++) {
            selectedRows[i] = ((Integer)list.get(i)).intValue();
          }
        }
        // quoted holds every selected short name in quotes, e.g. "a.doc" "b.doc", and is used
        // below to test which typed tokens still refer to a selected file.
        String quoted = "";
        int length = selectedRows.length;
        String[] names = new String[length];
        for (int i = 0; i < length; i++)
        {
          String path = this.tableModel.getValueAt(selectedRows[i], 0).toString();
          int separator = path.lastIndexOf(File.separatorChar);
          // The short name is the text after the last separator; a separator at position 0 or at
          // the very end leaves the whole path as the name.
          String name = (separator > 0) && (separator < path.length() - 1) ? path.substring(separator + 1) : path;
          quoted = new StringBuilder(String.valueOf(quoted)).append("\"").append(name).append("\" ").toString();
          names[i] = name;
        }
        // Typed text is split on single spaces, so each token is compared with the selected names
        // on its own.
        String[] typed = text.split(" ");
        int typedCount = typed != null ? typed.length : 0;
        String result = "";
        for (int i = 0; i < typedCount; i++) {
          if (quoted.contains(typed[i])) {
            for (int j = 0; j < length; j++) {
              if ((names[j] != null) && (names[j].equals(typed[i]))) {
                result = new StringBuilder(String.valueOf(result)).append(typed[i]).append(i < typedCount - 1 ? " " : "").toString();
              }
            }
          }
        }
        // Worked example: a.doc and b.doc are selected and the box holds a.doc. The first pass
        // keeps "a.doc"; for b.doc the result is first quoted to "\"a.doc\"" and then b.doc is put
        // in front, giving "\"b.doc\" \"a.doc\"".
        for (int i = 0; i < length; i++)
        {
          int type = ((int[])this.tableModel.getValueAt(selectedRows[i], 4))[0];
          if ((type != 4) && (type != 15))
          {
            String path = this.tableModel.getValueAt(selectedRows[i], 0).toString();
            int separator = path.lastIndexOf(File.separatorChar);
            String name = (separator > 0) && (separator < path.length() - 1) ? path.substring(separator + 1) : path;
            if (!result.contains(name))
            {
              // Before a second name is added, an unquoted single name is wrapped in quotes so
              // that every name in the final text is quoted.
              if ((result != null) && (result.length() > 1) && (result.lastIndexOf("\"") < 0)) {
                result = new StringBuilder("\"").append(result).append("\"").toString();
              }
              result = new StringBuilder(String.valueOf(length > 1 ? "\"" : "")).append(name).append(length > 1 ? "\" " : "").append(result).toString();
            }
          }
        }
        // A result ending in .lnk is not shown; the box is cleared instead.
        if ((result != null) && (result.length() > 0) && (!result.endsWith(".lnk")))
        {
          ((ETextField)this.dialog.fileNameBox.getEditor()).setText(result);
          ((ETextField)this.dialog.fileNameBox.getEditor()).setCaretPosition(0);
        }
        else
        {
          ((ETextField)this.dialog.fileNameBox.getEditor()).setText("");
        }
      }
      else if (openMode)
      {
        ((ETextField)this.dialog.fileNameBox.getEditor()).setText("");
      }
    }
    // Open options are enabled only for the listed spreadsheet, document, presentation, .eio and
    // .eit extensions, and never while the current folder is under the 云文档 (cloud documents)
    // prefix.
    if (openMode)
    {
      String lower = this.selectedPath.toLowerCase();
      if (((!lower.endsWith(".xls")) && (!lower.endsWith(".doc")) && (!lower.endsWith(".ppt")) && (!lower.endsWith(".xlsx")) && (!lower.endsWith(".docx")) && (!lower.endsWith(".pptx")) && (!lower.endsWith(".eio")) && (!lower.endsWith(".eit"))) || (this.dialog.navigator.getCurrentPath().startsWith("云文档"))) {
        ((OpenFileDialog)this.dialog).setOpenOptionsEnabled(false);
      } else {
        ((OpenFileDialog)this.dialog).setOpenOptionsEnabled(true);
      }
      // Read-only opening follows the dialog's own check but is turned off for paths ending in
      // "eiw" and for shortcuts that point to folders.
      this.readOnlyAllowed = ((OpenFileDialog)this.dialog).canOpenReadOnly();
      if ((this.selectedPath.endsWith("eiw")) || ((this.selectedPath.endsWith(".lnk")) && (ShortcutResolver.isFolderLink(this.selectedPath)))) {
        this.readOnlyAllowed = false;
      }
      ((OpenFileDialog)this.dialog).setReadOnlyAllowed(this.readOnlyAllowed);
    }
    // The navigator always receives the final type and path, even when OK is disabled below.
    this.dialog.navigator.updateSelection(this.fileType, this.selectedPath);
    if (openMode) {
      ((OpenFileDialog)this.dialog).setFileType(this.fileType);
    }
    // Types other than 10, 12 and 16 enable OK straight away. For those three, OK depends only on
    // whether the path is a folder shortcut, and a save dialog copies the selected file's name
    // into its name field.
    if ((this.fileType != 10) && (this.fileType != 12) && (this.fileType != 16))
    {
      if (!openMode) {
        ((FileSaveDialog)this.dialog).resetName();
      }
      this.dialog.checkOkButton(true);
    }
    else
    {
      boolean folderLink = (this.selectedPath.endsWith(".lnk")) && (ShortcutResolver.isFolderLink(this.selectedPath));
      this.dialog.checkOkButton(folderLink);
      if ((!openMode) && (!folderLink))
      {
        String path = this.selectedPath;
        String name = path.substring(path.lastIndexOf(File.separatorChar) + 1);
        ((FileSaveDialog)this.dialog).setFileName(name);
      }
    }
    // In view 5 a non-file selection clears the preview at once, and the single-shot preview timer
    // is created on first use and restarted after that.
    if (this.viewMode == 5)
    {
      if (this.fileType != 10) {
        this.thumbnailPanel.clear();
      }
      if (this.previewTimer == null)
      {
        this.previewTimer = new Timer(500, this);
        this.previewTimer.setRepeats(false);
        this.previewTimer.start();
      }
      else
      {
        this.previewTimer.restart();
      }
    }
  }
  
  /**
   * Builds a context menu for the selected entry. It is shown only outside the cloud prefix with a
   * non-zero source index, or in the network view. Folder-like types get open plus delete and
   * rename (or delete and modify for type 7); file types get the open or save commands, delete,
   * rename and properties.
   */
  public void showContextMenu(MouseEvent event)
  {
    // Command numbers passed to EMenuItem.create are handled by the dialog: 256 opens in open
    // mode, 20 opens or saves otherwise, and 512 and 768 are the read-only and copy-open commands.
    if (((!this.dialog.navigator.getCurrentPath().startsWith("云文档")) && (this.dialog.sourceBox.getSourceIndex() != 0)) || (this.dialog.sourceBox.isNetworkView()))
    {
      // When OK is disabled the selection cannot be acted on, so the new-item menu is shown
      // instead.
      if (!((FileChooserDialog)this.dialog).ok.isEnabled())
      {
        showNewMenu(event);
        return;
      }
      boolean openMode = this.dialog.openMode;
      EButtonMenu menu = new EButtonMenu(13);
      menu.exFlag |= 8;
      // When there is no path, the first branch is used even if fileType is a file type.
      if (((this.fileType != 10) && (this.fileType != 12) && (this.fileType != 16)) || (this.selectedPath == null))
      {
        if ((this.fileType != 4) && (this.fileType != 11) && (this.fileType != 15))
        {
          if (this.fileType == 7)
          {
            menu.add(EMenuItem.create("打开(O)", 'O', openMode ? 256 : 20, this.dialog));
            menu.addSeparator();
            menu.add(EMenuItem.create("删除(R)", 'R', 0, this.dialog.navigator.removeAction));
            menu.add(EMenuItem.create("更改(M)", 'M', 0, this.dialog.navigator.modifyAction));
          }
          else
          {
            menu.add(EMenuItem.create("打开(O)", 'O', openMode ? 256 : 20, this.dialog));
          }
        }
        else
        {
          menu.add(EMenuItem.create("打开(O)", 'O', openMode ? 256 : 20, this.dialog));
          menu.addSeparator();
          menu.add(EMenuItem.create("删除(D)", 'D', 0, this.dialog.navigator.deleteAction));
          menu.add(EMenuItem.create("重命名(M)", 'M', 0, this.dialog.navigator.renameAction));
        }
      }
      else
      {
        if (openMode)
        {
          // The first item copies the OK button's current text and mnemonic, so the menu matches
          // whatever the dialog shows on that button.
          EMenuItem openItem = EMenuItem.create(((FileChooserDialog)this.dialog).ok.getText().trim(), (char)((FileChooserDialog)this.dialog).ok.getMnemonic(), 256, this.dialog);
          EMenuItem readOnlyItem = EMenuItem.create("以只读方式打开(R)", 'R', 512, this.dialog);
          EMenuItem copyItem = EMenuItem.create("以副本方式打开(C)", 'C', 768, this.dialog);
          menu.add(openItem);
          menu.add(readOnlyItem);
          menu.add(copyItem);
          // Read-only and copy opening are greyed when read-only is not allowed, for folder
          // shortcuts, and when the dialog's open style is 1.
          if ((!this.readOnlyAllowed) || ((this.selectedPath.endsWith(".lnk")) && (ShortcutResolver.isFolderLink(this.selectedPath))) || (((OpenFileDialog)this.dialog).getOpenStyle() == 1))
          {
            readOnlyItem.setEnabled(false);
            copyItem.setEnabled(false);
          }
          // Type 12 still allows read-only opening but not copy opening.
          if (this.fileType == 12) {
            copyItem.setEnabled(false);
          }
          // When the running product type equals the PDF type, both items are removed; otherwise a
          // path ending in "pdf" in any case only greys them.
          if (PdfSupport.getPdfType() == this.context.getProductType())
          {
            menu.remove(readOnlyItem);
            menu.remove(copyItem);
          }
          else if (this.selectedPath.toLowerCase().endsWith("pdf"))
          {
            readOnlyItem.setEnabled(false);
            copyItem.setEnabled(false);
          }
        }
        else
        {
          // A folder shortcut in a save dialog gets an open, delete and rename menu and returns
          // here, so it does not get the save and properties items.
          if ((this.selectedPath.endsWith(".lnk")) && (ShortcutResolver.isFolderLink(this.selectedPath)))
          {
            menu.add(EMenuItem.create("打开(O)", 'O', openMode ? 256 : 20, this.dialog));
            menu.addSeparator();
            menu.add(EMenuItem.create("删除(D)", 'D', 0, this.dialog.navigator.deleteAction));
            menu.add(EMenuItem.create("重命名(M)", 'M', 0, this.dialog.navigator.renameAction));
            menu.show((Component)event.getSource(), event.getX(), event.getY());
            return;
          }
          menu.add(EMenuItem.create("保存(S)", 'S', 20, this.dialog));
        }
        menu.addSeparator();
        menu.add(EMenuItem.create("删除(D)", 'D', 0, this.dialog.navigator.deleteAction));
        menu.add(EMenuItem.create("重命名(M)", 'M', 0, this.dialog.navigator.renameAction));
        menu.addSeparator();
        menu.add(EMenuItem.create("属性(P)...", 'P', 0, this.dialog.navigator.propertiesAction));
      }
      menu.show((Component)event.getSource(), event.getX(), event.getY());
    }
  }
  
  /**
   * Shows the new-item menu, only outside the cloud prefix, with a non-zero source index and an
   * enabled create action. The folder item is always present; outside simple mode it is followed
   * by new-document items whose icons are looked up by extension, and createFile recognises these
   * labels by substring.
   */
  public void showNewMenu(MouseEvent event)
  {
    if ((!this.dialog.navigator.getCurrentPath().startsWith("云文档")) && (this.dialog.sourceBox.getSourceIndex() != 0))
    {
      if (this.dialog.navigator.createAction.isEnabled())
      {
        EButtonMenu menu = new EButtonMenu(13);
        menu.exFlag |= 8;
        // The folder item's action is then replaced with the newItemAction reached through
        // navigator.owner.
        EMenuItem folderItem = EMenuItem.create("新建文件夹", '\000', 0, this.dialog.navigator.newItemAction);
        folderItem.setIcon(ImageLoader.getIcon(1076));
        folderItem.setAction(this.dialog.navigator.owner.navigator.newItemAction);
        menu.add(folderItem);
        if (!this.simpleMode)
        {
          menu.addSeparator();
          EMenuItem documentItem = EMenuItem.create("新建 晨星办公 文件", '\000', 0, this.dialog.navigator.newItemAction);
          documentItem.setIcon(ShellFileIcons.getIcon(5, ".eio", true));
          menu.add(documentItem);
          EMenuItem excelItem = EMenuItem.create("新建 Microsoft Excel 97 - 2003 文件", '\000', 0, this.dialog.navigator.newItemAction);
          excelItem.setIcon(ShellFileIcons.getIcon(5, ".xls", true));
          menu.add(excelItem);
          EMenuItem wordItem = EMenuItem.create("新建 Microsoft Word 97 - 2003 文件", '\000', 0, this.dialog.navigator.newItemAction);
          wordItem.setIcon(ShellFileIcons.getIcon(5, ".doc", true));
          menu.add(wordItem);
          EMenuItem powerPointItem = EMenuItem.create("新建 Microsoft PowerPoint 97 - 2003 文件", '\000', 0, this.dialog.navigator.newItemAction);
          powerPointItem.setIcon(ShellFileIcons.getIcon(5, ".ppt", true));
          menu.add(powerPointItem);
        }
        menu.show((Component)event.getSource(), event.getX(), event.getY());
      }
    }
  }
  
  /**
   * Creates a new item in the current folder from a menu label. The label picks the template and
   * extension, a free file name is chosen, the item is written locally or to the cloud service,
   * and if the model's filters accept it a row is inserted and selected.
   */
  public void createFile(String type)
  {
    if (type == null) {
      return;
    }
    String templatePath = "";
    int folder = 0;
    String extension;
    // Labels are matched case-insensitively with indexOf > 0, so a key at the very start of the
    // label does not match. The more specific "97 - 2003" keys are tested first: a label
    // containing "excel 97 - 2003" gets .xls, and one containing only "excel" gets .xlsx.
    if (type.toLowerCase().indexOf("excel 97 - 2003") > 0)
    {
      templatePath = new StringBuilder(String.valueOf(TEMPLATE_DIR)).append("MsSpreadsheet.eit").toString();
      extension = ".xls";
    }
    else if (type.toLowerCase().indexOf("word 97 - 2003") > 0)
    {
      templatePath = new StringBuilder(String.valueOf(TEMPLATE_DIR)).append("MsNormal.eit").toString();
      extension = ".doc";
    }
    else if (type.toLowerCase().indexOf("powerpoint 97 - 2003") > 0)
    {
      templatePath = new StringBuilder(String.valueOf(TEMPLATE_DIR)).append("MsPresentation.eit").toString();
      extension = ".ppt";
    }
    else if (type.toLowerCase().indexOf("excel") > 0)
    {
      templatePath = new StringBuilder(String.valueOf(TEMPLATE_DIR)).append("MsSpreadsheet.eit").toString();
      extension = ".xlsx";
    }
    else if (type.toLowerCase().indexOf("word") > 0)
    {
      templatePath = new StringBuilder(String.valueOf(TEMPLATE_DIR)).append("MsNormal.eit").toString();
      extension = ".docx";
    }
    else if (type.toLowerCase().indexOf("powerpoint") > 0)
    {
      templatePath = new StringBuilder(String.valueOf(TEMPLATE_DIR)).append("MsPresentation.eit").toString();
      extension = ".pptx";
    }
    else if (type.toLowerCase().equals("新建文件夹".toLowerCase()))
    {
      extension = "";
      folder = 1;
    }
    else
    {
      // Any other label uses the template path from the native layer, or Normal.eit in the
      // template folder when that is empty, and gets the .eio extension.
      templatePath = ENativeMethods.getCreateFileTemplatePath();
      if ((templatePath == null) || (templatePath.length() == 0)) {
        templatePath = new StringBuilder(String.valueOf(TEMPLATE_DIR)).append("Normal.eit").toString();
      }
      extension = ".eio";
    }
    // Without a current folder nothing is created.
    String directory = this.dialog.navigator.getCurrentPath();
    if (directory == null) {
      return;
    }
    // The name is the label plus the extension; while a file with that name exists the suffix
    // counter is tried next, e.g. "X.xls" taken gives "X(1).xls", then "X(2).xls".
    File file = new File(new StringBuilder(String.valueOf(directory)).append(File.separator).append(type).append(extension).toString());
    int suffix = 1;
    while (file.exists())
    {
      file = new File(new StringBuilder(String.valueOf(directory)).append(File.separator).append(type).append("(").append(suffix).append(")").append(extension).toString());
      suffix++;
    }
    boolean created = false;
    // Types 15 and 16 go through the navigator's cloud file service: a folder is created, or the
    // template's bytes are uploaded. Other types create a local directory or copy the template.
    if ((this.fileType != 15) && (this.fileType != 16))
    {
      if (folder != 0) {
        created = file.mkdir();
      } else {
        created = AppState.copyFile(new File(templatePath), file, 0, -1L);
      }
    }
    else
    {
      String cloudPath = this.dialog.navigator.toCloudPath(directory);
      if (WebOfficeHelper.isTokenValid(this.dialog.navigator.getFileService().getToken()))
      {
        if (folder != 0)
        {
          this.dialog.navigator.getFileService().createFolder(cloudPath, file.getName());
          created = true;
        }
        else
        {
          byte[] data = DocumentFileKit.readFileBytes(new File(templatePath));
          if (data != null) {
            created = WebOfficeHelper.upload(this.context, data, this.dialog.navigator.getFileService().getToken(), cloudPath, file.getName());
          }
        }
      }
      else {
        // An invalid token shows a message and leaves created false, so nothing is added to the
        // table.
        MessageBox.show("w11808");
      }
    }
    if (!created) {
      return;
    }
    // Folders are always accepted. A file must pass at least one filter when a filter list exists;
    // if a name matcher exists it must also match and DirectoryModel.accept must agree. A rejected
    // file stays on disk but gets no row.
    int accepted = folder != 0 ? 1 : 0;
    String name = file.getName();
    if ((this.directoryModel != null) && (accepted == 0))
    {
      ArrayList filters = this.directoryModel.getFilters();
      if (filters != null)
      {
        int count = filters != null ? filters.size() : 0;
        for (int i = 0; i < count; i++) {
          if (((FileFilter)filters.get(i)).accept(file, name, false, false))
          {
            accepted = 1;
            break;
          }
        }
        if (accepted == 0) {
          return;
        }
      }
      NameMatcher matcher = this.directoryModel.getNameMatcher();
      if (matcher != null)
      {
        accepted = 0;
        if ((matcher.matches(name, filters == null)) && (this.directoryModel.accept(file))) {
          accepted = 1;
        }
      }
    }
    // Only the column chosen by navigator.detailColumn gets a value: 1 for size, 2 for type, 3 for
    // date. The others stay null.
    int insertIndex = 0;
    if ((this.tableModel != null) && (accepted != 0))
    {
      Vector row = new Vector<>(5);
      // A folder is inserted at the current folder count and the count is increased, keeping
      // folders ahead of files; cloud rows get their own flag arrays {15, 4, -1} or {16, 5, -1}.
      if (folder != 0)
      {
        insertIndex = this.tableModel.getFolderCount();
        row.add(name);
        row.add(null);
        row.add(this.dialog.navigator.detailColumn == 2 ? ShellFileIcons.getTypeName(file, name, true, null) : null);
        row.add(this.dialog.navigator.detailColumn == 3 ? new Date(file.lastModified()) : null);
        row.add((this.fileType != 15) && (this.fileType != 16) ? ShellFileIcons.folderItemFlags : new int[] { 15, 4, -1 });
        this.tableModel.setFolderCount(insertIndex + 1);
        this.tableModel.insertRow(insertIndex, row);
      }
      else
      {
        row.add(name);
        // The size is converted to kilobytes and formatted by ColorUtil.formatSize.
        row.add(this.dialog.navigator.detailColumn == 1 ? ColorUtil.formatSize(ShellFileIcons.bytesToKilobytes(file.length()).longValue()) : null);
        row.add(this.dialog.navigator.detailColumn == 2 ? ShellFileIcons.getTypeName(file, name, false, null) : null);
        row.add(this.dialog.navigator.detailColumn == 3 ? new Date(file.lastModified()) : null);
        row.add((this.fileType != 15) && (this.fileType != 16) ? ShellFileIcons.fileItemFlags : new int[] { 16, 5, -1 });
        this.tableModel.addFileRow(row, file, name);
      }
      // The model is sorted and redrawn; icon view also recomputes its grid because the row count
      // changed.
      this.tableModel.sort();
      this.tableModel.fireTableDataChanged();
      if ((this.viewMode == 0) && (this.iconTable != null))
      {
        this.iconTable.resetLayout();
        this.iconTable.updateRowCount(this.tableModel.getRowCount());
      }
      // A folder is selected at its insert index and a file at the last row. Views other than 0
      // and 3 pass column 0; icon views pass -1 so selectCell works out the column itself.
      selectCell(folder != 0 ? insertIndex : this.tableModel.getRowCount() - 1, (this.viewMode != 0) && (this.viewMode != 3) ? 0 : -1);
      // A RefreshTask is queued to run after the current event.
      SwingUtilities.invokeLater(new RefreshTask(this));
    }
  }
  
  /**
   * Returns the full path of the selected cell, or null. Icon and thumbnail views add column ×
   * defaultIconCount to the row; for example with 8 per column, row 3 in column 2 reads model
   * index 19. An index past the last row returns null.
   */
  public String getSelectedPath()
  {
    JTable table = getTable();
    if (table == null) {
      return null;
    }
    int column = 0;
    // Only icon (0) and thumbnail (3) views read the selected column.
    if ((this.viewMode == 0) || (this.viewMode == 3)) {
      column = table.getSelectedColumn();
    }
    int selectedRow = table.getSelectedRow();
    if (selectedRow < 0) {
      return null;
    }
    String result = null;
    String path;
    // In net mode outside views 0 and 3, the path comes from the FileListModel's File.
    if ((this.netMode) && (this.viewMode != 0) && (this.viewMode != 3))
    {
      path = ((File)((FileListModel)table.getModel()).getFileAt(selectedRow)).getPath();
    }
    else
    {
      if (selectedRow + column * ShellFileIcons.defaultIconCount > this.tableModel.getRowCount() - 1) {
        return result;
      }
      path = this.tableModel.getValueAt(selectedRow + column * ShellFileIcons.defaultIconCount, 0).toString();
    }
    return path;
  }
  
  /**
   * Switches the layout: 0 icon, 1 list, 2 grid. The first call creates the scroll pane and the
   * cloud login panel. The login panel takes the centre instead of the scroll pane when
   * UIConstants.OS is 1, no user properties exist and the cloud source is selected.
   */
  public void setViewStyle(int style)
  {
    // The panel itself never takes keyboard focus; the viewport is told about mouse clicks so a
    // click on empty space clears the selection.
    if (this.scrollPane == null)
    {
      this.scrollPane = EBeanUtilities.getPane(null, 20);
      this.scrollPane.setFocusable(false);
      this.scrollPane.getViewport().setFocusable(false);
      this.scrollPane.getVerticalScrollBar().setFocusable(false);
      this.scrollPane.getHorizontalScrollBar().setFocusable(false);
      this.scrollPane.getViewport().setBackground(UIConstants.WINDOW_BACKCOLOR);
      // Mode 0 is JViewport.SIMPLE_SCROLL_MODE, which repaints the whole view on each scroll
      // instead of copying pixels.
      this.scrollPane.getViewport().setScrollMode(0);
      this.scrollPane.setBorder(EBorder.TEXT_BORDER);
      this.scrollPane.getVerticalScrollBar().setUnitIncrement(ShellFileIcons.scrollUnit);
      this.scrollPane.getViewport().addMouseListener(this);
    }
    // The login panel is built once and positioned absolutely; relayoutLogin rebuilds it when the
    // dialog size changes.
    if (this.loginPanel == null)
    {
      this.loginPanel = new EPanel();
      this.loginPanel.setBackground(Color.WHITE);
      this.loginPanel.setBorder(BorderFactory.createLineBorder(new Color(231, 231, 231)));
      this.loginPanel.setOpaque(true);
      Icon icon = ImageLoader.getIcon(8496);
      int buttonWidth = UIConstants.DPIAdjust(130);
      int textWidth = EBeanUtilities.getTextWidth("使用晨星云盘，可以从任何位置访问你的文件并与任何人共享。", getFont(), 0, 0);
      // Elements are centred on LayoutMetrics.PANEL_WIDTH; for example a panel width of 600 and a
      // 130-pixel button give x = (600 − 130) / 2 = 235.
      int textX = (LayoutMetrics.PANEL_WIDTH - textWidth) / 2;
      int textY = UIConstants.DPIAdjust(290);
      int buttonX = (LayoutMetrics.PANEL_WIDTH - buttonWidth) / 2;
      int buttonY = UIConstants.DPIAdjust(320);
      int iconX = (LayoutMetrics.PANEL_WIDTH - icon.getIconWidth()) / 2;
      int iconY = UIConstants.DPIAdjust(95);
      // Save dialogs place the icon, text and button 20 DPI-scaled pixels higher.
      if (!this.dialog.openMode)
      {
        textY = UIConstants.DPIAdjust(270);
        buttonY = UIConstants.DPIAdjust(300);
        iconY = UIConstants.DPIAdjust(75);
      }
      this.loginIcon = new ELabel(icon);
      this.loginIcon.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
      this.loginIcon.added(this.loginPanel, iconX, iconY);
      this.loginLabel = new ELabel("使用晨星云盘，可以从任何位置访问你的文件并与任何人共享。");
      this.loginButton = new PressedStyleButton("立即登录");
      this.loginButton.setPreferredSize(new Dimension(LayoutMetrics.BUTTON_WIDTH, 30));
      this.loginButton.setBounds(buttonX, buttonY, buttonWidth, 40);
      this.loginButton.setBackground(UIConstants.C2019_BUTTON_D_PRESSED);
      this.loginButton.setForeground(Color.WHITE);
      this.loginLabel.added(this.loginPanel, textX, textY);
      this.loginPanel.add(this.loginButton);
      this.loginButton.addActionListener(this);
    }
    // A new ScrollListener is added on every call.
    this.scrollPane.getVerticalScrollBar().addAdjustmentListener(new ScrollListener(this));
    ShellFileIcons.scrollUnit = UIConstants.DPIAdjust(20);
    if (style == 2) {
      this.gridMode = true;
    } else {
      this.gridMode = false;
    }
    switch (style)
    {
    case 0: 
      showIconView();
      break;
    case 1: 
      showListView();
      break;
    case 2: 
      showGridView();
      break;
    default: 
      break;
    }
    // The grid style returns early because its viewport holds an EPanel: the cast of the viewport
    // view to CellEditorTable used by the table branch below would fail for it.
    if (style == 2)
    {
      add(this.scrollPane, "Center");
      add(new EPanel("", LayoutMetrics.GAP, LayoutMetrics.GAP), "East");
      // The login-panel condition treats source index 1 as cloud in open dialogs and 0 in save
      // dialogs, or uses the source box's cloudSelected flag.
      if ((UIConstants.OS == 1) && (CloudAccount.getUserProperties() == null) && ((this.dialog.sourceBox.getSourceIndex() == (this.dialog.openMode ? 1 : 0)) || (this.dialog.sourceBox.cloudSelected)))
      {
        add(this.loginPanel, "Center");
        this.scrollPane.setVisible(false);
        this.loginPanel.setVisible(true);
      }
      else
      {
        this.scrollPane.setVisible(true);
        this.loginPanel.setVisible(false);
      }
      revalidate();
      return;
    }
    // Table styles re-apply the selection mode before showing the view, so it matches the current
    // location.
    resetSelectionMode();
    add(this.scrollPane, "Center");
    add(new EPanel("", LayoutMetrics.GAP, LayoutMetrics.GAP), "East");
    if ((UIConstants.OS == 1) && (CloudAccount.getUserProperties() == null) && ((this.dialog.sourceBox.getSourceIndex() == (this.dialog.openMode ? 1 : 0)) || (this.dialog.sourceBox.cloudSelected)))
    {
      add(this.loginPanel, "Center");
      this.scrollPane.setVisible(false);
      this.loginPanel.setVisible(true);
    }
    else
    {
      this.scrollPane.setVisible(true);
      this.loginPanel.setVisible(false);
    }
    // The table is registered as a change listener on its viewport so it learns about scrolling.
    CellEditorTable view = (CellEditorTable)this.scrollPane.getViewport().getView();
    this.scrollPane.getViewport().addChangeListener(view);
    revalidate();
  }
  
  /**
   * Shows the thumbnail table; each table is created on first use with its selection and mouse
   * listeners, and on reuse only its viewMode is reset.
   */
  protected boolean showThumbView()
  {
    this.viewMode = 3;
    // The previous view and any detail preview panel are removed first, so the viewport holds
    // exactly one table.
    if (this.scrollPane.getViewport().getComponentCount() != 0) {
      this.scrollPane.getViewport().removeAll();
    }
    if (this.thumbnailPanel != null) {
      remove(this.thumbnailPanel);
    }
    if (this.thumbTable == null)
    {
      this.thumbTable = new CellEditorTable(this.tableModel, 3);
      this.thumbTable.setRowHeight(ItemLayout.rowHeight);
      this.thumbTable.setDialog(this.dialog);
      this.thumbTable.getSelectionModel().addListSelectionListener(this);
      this.thumbTable.addMouseListener(this);
      this.thumbTable.addMouseMotionListener(this);
    }
    else
    {
      this.thumbTable.viewMode = 3;
    }
    this.scrollPane.getViewport().add(this.thumbTable);
    // Horizontal AS_NEEDED (30) with vertical NEVER (21): the icon-style layouts scroll sideways.
    this.scrollPane.setHorizontalScrollBarPolicy(30);
    this.scrollPane.setVerticalScrollBarPolicy(21);
    return true;
  }
  
  /**
   * Shows the icon table, reusing it after the first call; like thumbnails it fills columns of
   * defaultIconCount rows and scrolls horizontally.
   */
  protected boolean showIconView()
  {
    this.viewMode = 0;
    if (this.scrollPane.getViewport().getComponentCount() != 0) {
      this.scrollPane.getViewport().removeAll();
    }
    if (this.thumbnailPanel != null) {
      remove(this.thumbnailPanel);
    }
    if (this.iconTable == null)
    {
      this.iconTable = new CellEditorTable(this.tableModel, 0);
      this.iconTable.setDialog(this.dialog);
      this.iconTable.getSelectionModel().addListSelectionListener(this);
      this.iconTable.addMouseListener(this);
      this.iconTable.addMouseMotionListener(this);
    }
    else
    {
      this.iconTable.viewMode = 0;
    }
    this.scrollPane.getViewport().add(this.iconTable);
    this.scrollPane.setHorizontalScrollBarPolicy(30);
    this.scrollPane.setVerticalScrollBarPolicy(21);
    return true;
  }
  
  /**
   * Shows the list table, or nothing in net mode; it returns whether a table was placed and leaves
   * viewMode unchanged in net mode.
   */
  protected boolean showListView()
  {
    boolean shown = false;
    if (this.scrollPane.getViewport().getComponentCount() != 0) {
      this.scrollPane.getViewport().removeAll();
    }
    if (this.thumbnailPanel != null) {
      remove(this.thumbnailPanel);
    }
    // Selection mode 2 is multiple-interval and 0 is single, chosen from the dialog's selection
    // setting when the table is built.
    if (!this.netMode)
    {
      this.viewMode = 1;
      if (this.listTable == null)
      {
        this.listTable = new CellEditorTable(this.tableModel, 1);
        this.listTable.setDialog(this.dialog);
        if (this.dialog.isSelectionEnabled()) {
          this.listTable.getSelectionModel().setSelectionMode(2);
        } else {
          this.listTable.getSelectionModel().setSelectionMode(0);
        }
        // Mode 2 is AUTO_RESIZE_SUBSEQUENT_COLUMNS: dragging a column edge takes the space from
        // the columns to its right.
        this.listTable.setAutoResizeMode(2);
        this.listTable.getSelectionModel().addListSelectionListener(this);
        this.listTable.addMouseListener(this);
        this.listTable.addMouseMotionListener(this);
        setColumnWidths(this.columnWidths);
      }
      else
      {
        this.listTable.viewMode = 1;
      }
      this.scrollPane.getViewport().add(this.listTable);
      shown = true;
    }
    this.scrollPane.setHorizontalScrollBarPolicy(30);
    this.scrollPane.setVerticalScrollBarPolicy(20);
    return shown;
  }
  
  /**
   * Shows the detail table (not in net mode) with the preview panel placed East; horizontal
   * scrolling is off (31) and vertical is as needed (20).
   */
  protected boolean showDetailView()
  {
    boolean shown = false;
    if (this.scrollPane.getViewport().getComponentCount() != 0) {
      this.scrollPane.getViewport().removeAll();
    }
    if (!this.netMode)
    {
      this.viewMode = 2;
      if (this.detailTable == null)
      {
        this.detailTable = new CellEditorTable(this.tableModel, 2);
        this.detailTable.setDialog(this.dialog);
        if (this.dialog.isSelectionEnabled()) {
          this.detailTable.getSelectionModel().setSelectionMode(2);
        } else {
          this.detailTable.getSelectionModel().setSelectionMode(0);
        }
        this.detailTable.getSelectionModel().addListSelectionListener(this);
        this.detailTable.addMouseListener(this);
        this.detailTable.addMouseMotionListener(this);
      }
      else
      {
        this.detailTable.viewMode = 2;
      }
      this.scrollPane.getViewport().add(this.detailTable);
      shown = true;
    }
    // The preview panel is created once and added again on every later call.
    if (this.thumbnailPanel == null)
    {
      this.thumbnailPanel = new ThumbnailPanel(this.context);
      add(this.thumbnailPanel, "East");
    }
    else
    {
      add(this.thumbnailPanel, "East");
    }
    // Detail view uses NEVER for horizontal and AS_NEEDED for vertical, the reverse axis of the
    // icon layouts.
    this.scrollPane.setHorizontalScrollBarPolicy(31);
    this.scrollPane.setVerticalScrollBarPolicy(20);
    return shown;
  }
  
  /**
   * Applies the first four widths as both preferred and current widths on the list table; the flag
   * column keeps a preferred width of 0. The array must have at least four entries.
   */
  public void setColumnWidths(int[] widths)
  {
    if (this.listTable != null)
    {
      TableColumnModel columnModel = this.listTable.getColumnModel();
      columnModel.getColumn(0).setPreferredWidth(widths[0]);
      columnModel.getColumn(1).setPreferredWidth(widths[1]);
      columnModel.getColumn(2).setPreferredWidth(widths[2]);
      columnModel.getColumn(3).setPreferredWidth(widths[3]);
      // The flag column (index 4) is set to a preferred width of 0 twice and never gets a current
      // width.
      columnModel.getColumn(4).setPreferredWidth(0);
      columnModel.getColumn(0).setWidth(widths[0]);
      columnModel.getColumn(1).setWidth(widths[1]);
      columnModel.getColumn(2).setWidth(widths[2]);
      columnModel.getColumn(3).setWidth(widths[3]);
      columnModel.getColumn(4).setPreferredWidth(0);
    }
  }
  
  /**
   * Only icon view resizes columns, each to the width CellEditorTable.getColumnWidth reports,
   * passing mode 1 as true.
   */
  public void fitColumns(int mode)
  {
    if (this.viewMode == 0)
    {
      TableColumnModel columnModel = this.iconTable.getColumnModel();
      int columnCount = columnModel.getColumnCount();
      for (int i = 0; i < columnCount; i++)
      {
        int width = this.iconTable.getColumnWidth(i, mode == 1);
        columnModel.getColumn(i).setPreferredWidth(width);
      }
      this.iconTable.validate();
    }
  }
  
  /**
   * Returns the list table's four preferred widths, or all zeros if the list table was never
   * built.
   */
  public int[] getColumnWidths()
  {
    int[] widths = new int[4];
    if (this.listTable != null)
    {
      TableColumnModel columnModel = this.listTable.getColumnModel();
      widths[0] = columnModel.getColumn(0).getPreferredWidth();
      widths[1] = columnModel.getColumn(1).getPreferredWidth();
      widths[2] = columnModel.getColumn(2).getPreferredWidth();
      widths[3] = columnModel.getColumn(3).getPreferredWidth();
    }
    return widths;
  }
  
  /**
   * Tears the panel down: the directory model is released first, then every table is detached and
   * disposed, the dialog and viewport listeners are dropped, the preview timer is stopped and the
   * table model is disposed last.
   */
  public void release()
  {
    // Releasing DirectoryModel first means no listing can write into the table model while it is
    // being disposed.
    if (this.directoryModel != null)
    {
      this.directoryModel.release();
      this.directoryModel = null;
    }
    removeAll();
    if (this.listTable != null)
    {
      if (this.listTable.getSelectionModel() != null) {
        this.listTable.getSelectionModel().removeListSelectionListener(this);
      }
      this.listTable.removeMouseListener(this);
      this.listTable.dispose();
      this.listTable = null;
    }
    if (this.detailTable != null)
    {
      if (this.detailTable.getSelectionModel() != null) {
        this.detailTable.getSelectionModel().removeListSelectionListener(this);
      }
      this.detailTable.removeMouseListener(this);
      this.detailTable.dispose();
      this.detailTable = null;
    }
    if (this.iconTable != null)
    {
      if (this.iconTable.getSelectionModel() != null) {
        this.iconTable.getSelectionModel().removeListSelectionListener(this);
      }
      this.iconTable.removeMouseListener(this);
      this.iconTable.dispose();
      this.iconTable = null;
    }
    if (this.thumbTable != null)
    {
      if (this.thumbTable.getSelectionModel() != null) {
        this.thumbTable.getSelectionModel().removeListSelectionListener(this);
      }
      this.thumbTable.removeMouseListener(this);
      this.thumbTable.dispose();
      this.thumbTable = null;
    }
    if (this.gridPanel != null)
    {
      this.gridPanel.removeMouseListener(this);
      this.gridPanel = null;
    }
    // After this the dialog is null, so any later call that reads this.dialog fails.
    this.columnNames = null;
    this.dialog = null;
    if (this.scrollPane != null)
    {
      if (this.scrollPane.getViewport() != null) {
        this.scrollPane.getViewport().removeMouseListener(this);
      }
      this.scrollPane.getViewport().removeChangeListener(this.listTable);
      this.scrollPane.getViewport().removeChangeListener(this.detailTable);
      this.scrollPane.getViewport().removeChangeListener(this.iconTable);
      this.scrollPane.getViewport().removeChangeListener(this.thumbTable);
      this.scrollPane.removeAll();
      this.scrollPane = null;
    }
    if (this.thumbnailPanel != null)
    {
      this.thumbnailPanel.release();
      this.thumbnailPanel = null;
    }
    // Stopping the timer keeps a pending preview from firing after the panel has been released.
    if (this.previewTimer != null)
    {
      this.previewTimer.stop();
      this.previewTimer = null;
    }
    if (this.tableModel != null)
    {
      this.tableModel.disposeAll();
      this.tableModel = null;
    }
  }
  
  /**
   * Starts renaming the selected entry in place: selects the current row, opens the name-cell
   * editor, then focuses and selects all of its text so typing replaces the name.
   */
  public void startEdit()
  {
    JTable table = getTable();
    if (table == null) {
      return;
    }
    // selectCurrent first moves the table selection to the model's recorded row, or to the tile's
    // row after a grid selection.
    selectCurrent();
    int selectedRow = table.getSelectedRow();
    int selectedColumn = table.getSelectedColumn();
    if ((selectedRow >= 0) && (selectedColumn >= 0))
    {
      // Rows without a flag array in column 4 cannot be edited.
      if ((int[])this.tableModel.getValueAt(selectedRow + selectedColumn * ShellFileIcons.defaultIconCount, 4) == null) {
        return;
      }
      // Net mode outside the icon views edits column 0 of the row; list and detail edit column 0,
      // and icon views edit the selected column.
      if ((this.netMode) && (this.viewMode != 0) && (this.viewMode != 3)) {
        table.editCellAt(selectedRow, 0, null);
      } else {
        table.editCellAt(selectedRow, (this.viewMode != 0) && (this.viewMode != 3) ? 0 : selectedColumn, null);
      }
      // The editor is an EditorComponent whose text field gets focus.
      Component editor = table.getEditorComponent();
      if (editor != null)
      {
        ((EditorComponent)editor).getTextField().grabFocus();
        ((EditorComponent)editor).getTextField().selectAll();
        table.repaint();
      }
    }
  }
  
  /**
   * Returns the type code of the last row handled by resolveSelection; the name does not match the
   * value it returns.
   */
  public int getLastIndex()
  {
    return this.lastType;
  }
  
  /**
   * Connects to the network resource whose row path ends with name. It asks for a password while
   * the connect result is 86 or 5, and for user name and password while it is 1326. When
   * connected, display type 3 opens the resource and any other type adds it to the list and
   * refreshes the network view.
   */
  public void selectNetResource(String name)
  {
    // View 5 is ignored, and view 4 stops when the selected entry is missing or a directory.
    if (this.viewMode == 5) {
      return;
    }
    JTable table = getTable();
    int column = 0;
    if ((this.viewMode == 3) && (table != null))
    {
      column = table.getSelectedColumn() <= 0 ? 0 : table.getSelectedColumn();
    }
    else if ((this.viewMode == 4) && (table != null))
    {
      File file = (File)((FileListModel)table.getModel()).getFileAt(table.getSelectedRow());
      if ((file == null) || (DirectoryModel.isDirectory(file, null))) {
        return;
      }
    }
    // The first row whose path ends with name, compared case-insensitively, is used.
    int found = -1;
    int rowCount = this.tableModel.getRowCount();
    for (int i = 0; i < rowCount; i++) {
      if (this.tableModel.getValueAt(i, 0).toString().toLowerCase().endsWith(name.toLowerCase()))
      {
        found = i;
        break;
      }
    }
    if (found == -1) {
      return;
    }
    int[] flags = (int[])this.tableModel.getValueAt(found + column * ShellFileIcons.defaultIconCount, 4);
    String resourceName = this.tableModel.getValueAt(found + column * ShellFileIcons.defaultIconCount, 0).toString();
    // The third element of the row's flag array is the resource handle passed to the Neighborhood
    // calls.
    int resource = flags[2];
    int displayType = Neighborhood.getNeighborhood().getNetResourceDisplayType(resource);
    Neighborhood.getNeighborhood().setPassword(null);
    Neighborhood.getNeighborhood().setUserName(null);
    int result = Neighborhood.getNeighborhood().wNetConnection(resource);
    String password = "";
    String userName = "";
    // Each password is set on Neighborhood and the connection is retried; a cancelled dialog (null
    // password) shows message c10052 and stops asking.
    for (; (result == 86) || (result == 5); result = Neighborhood.getNeighborhood().wNetConnection(resource))
    {
      NetworkPasswordDialog passwordDialog = new NetworkPasswordDialog(this.dialog, resourceName, password);
      passwordDialog.show();
      password = passwordDialog.getPassword();
      if (password == null)
      {
        MessageBox.showConfirm(this.dialog, "c10052", resourceName, "");
        break;
      }
      Neighborhood.getNeighborhood().setPassword(password);
    }
    // With an empty user name the dialog is shown again without a new connection attempt, since
    // result stays 1326.
    while (result == 1326)
    {
      CredentialsDialog credentialsDialog = new CredentialsDialog(this.dialog, resourceName, userName, password);
      credentialsDialog.show();
      password = credentialsDialog.getPassword();
      userName = credentialsDialog.getUserName();
      if (password == null)
      {
        MessageBox.showConfirm(this.dialog, "c10052", resourceName, "");
        break;
      }
      if (userName.trim().equals("")) {
        continue;
      }
      Neighborhood.getNeighborhood().setPassword(password);
      Neighborhood.getNeighborhood().setUserName(userName);
      result = Neighborhood.getNeighborhood().wNetConnection(resource);
    }
    // Result 53 shows a message and returns without changing the view.
    if ((result != 86) && (result != 5) && (result != 1326))
    {
      if (result == 53)
      {
        MessageBox.showConfirm(this.dialog, "c10052", resourceName, "");
        return;
      }
      if (displayType != 3)
      {
        Neighborhood.getNeighborhood().addListRes(resource);
        this.dialog.navigator.refreshNetwork();
      }
      else if (displayType == 3)
      {
        this.dialog.navigator.open(resourceName);
      }
    }
  }
  
  public void setNetMode(boolean netMode)
  {
    this.netMode = netMode;
  }
  
  public boolean isNetMode()
  {
    return this.netMode;
  }
  
  /**
   * Moves the table selection to the model's recorded selected row. After a tile selection it
   * first waits up to five 100 ms sleeps for the model's file names to appear, then picks the row
   * matching the last selected name.
   */
  public void selectCurrent()
  {
    int selected = this.tableModel.findSelectedRow();
    if ((this.buttonSelection) && (this.selectedNames != null) && (this.selectedNames.size() > 0))
    {
      int count = (this.tableModel != null) && (this.tableModel.getFileNames() != null) ? this.tableModel.getFileNames().length : 0;
      int attempts = 0;
      // The sleeps block the calling thread; with no names after five tries, count stays 0 and the
      // model's row is used.
      while ((count == 0) && (attempts < 5)) {
        try
        {
          Thread.sleep(100L);
          count = (this.tableModel != null) && (this.tableModel.getFileNames() != null) ? this.tableModel.getFileNames().length : 0;
          attempts++;
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
        }
      }
      for (int i = 0; i < count; i++)
      {
        int separator = this.tableModel.getValueAt(i, 0).toString().lastIndexOf("\\");
        String name = this.tableModel.getValueAt(i, 0).toString().substring(separator + 1);
        if (((String)this.selectedNames.get(this.selectedNames.size() - 1)).equals(name))
        {
          selected = i;
          this.tableModel.setSelectedRow(i);
        }
      }
    }
    // Nothing is selected when no row is recorded.
    if (selected < 0) {
      return;
    }
    selectCell(selected, -1);
  }
  
  /**
   * Selects a model row in list or icon view; other view modes do nothing. In list view the row is
   * used directly in column 0.
   */
  public void selectCell(int row, int requestedColumn)
  {
    JTable table = null;
    if (row < 0) {
      return;
    }
    if (this.viewMode == 1)
    {
      JTable list = this.listTable;
      list.changeSelection(row, 0, false, false);
      list.repaint();
    }
    else if (this.viewMode == 0)
    {
      // A requested column other than -1 is used with the row as given.
      int column = 0;
      if (requestedColumn != -1)
      {
        column = requestedColumn;
      }
      else
      {
        table = this.viewMode == 0 ? this.iconTable : this.thumbTable;
        this.dialog.stopEditing();
        // With -1, a model index is split into cell coordinates; for example with 8 rows per
        // column, index 19 becomes column 2, row 3.
        if (row >= ShellFileIcons.defaultIconCount)
        {
          column = row / ShellFileIcons.defaultIconCount;
          row -= column * ShellFileIcons.defaultIconCount;
        }
      }
      // updateSelection runs right away so the dialog reflects the new cell, then buttonSelection
      // is cleared so later updates follow the table again.
      table.changeSelection(row, column, false, false);
      updateSelection();
      this.buttonSelection = false;
      table.repaint();
    }
  }
  
  /**
   * Only path events from this dialog's own directory tree reload the panel.
   */
  @Override
  public void pathChanged(PathEvent event)
  {
    if (event.getSource().equals(this.dialog.directoryTree)) {
      loadPath(event);
    }
  }
  
  /**
   * Clears the preview and both icon grids, then loads the new folder into the thumbnail table
   * when it is on screen, and otherwise into the icon table.
   */
  private void loadPath(PathEvent event)
  {
    if (this.thumbnailPanel != null) {
      this.thumbnailPanel.clear();
    }
    if (this.iconTable != null) {
      this.iconTable.resetLayout();
    }
    // A thumbnail table that exists but has no parent is not on screen, so the icon table is
    // loaded instead.
    if (this.thumbTable != null)
    {
      this.thumbTable.resetLayout();
      if (this.thumbTable.getParent() != null)
      {
        resetView();
        this.directoryModel.loadDirectory(event, this.tableModel, this.thumbTable, this.dialog.navigator.detailColumn);
        return;
      }
    }
    // The view is reset before loading so rows from the previous folder do not stay mixed with the
    // new listing.
    resetView();
    this.directoryModel.loadDirectory(event, this.tableModel, this.iconTable, this.dialog.navigator.detailColumn);
  }
  
  /**
   * Opens the context menu for the selected cell without a mouse click by building a synthetic
   * right-button event at that cell and passing it to showContextMenu.
   */
  public void showMenuForSelection()
  {
    JTable table = getTable();
    if (table == null) {
      return;
    }
    // Icon and thumbnail views require the selected cell to map to an existing model index; other
    // views skip this check.
    if (((this.viewMode != 0) && (this.viewMode != 3)) || (table.getSelectedRow() + table.getSelectedColumn() * ShellFileIcons.defaultIconCount <= this.tableModel.getRowCount() - 1))
    {
      int selectedRow = table.getSelectedRow();
      int selectedColumn = table.getSelectedColumn();
      if ((selectedRow >= 0) && (selectedColumn >= 0))
      {
        Rectangle cellRect = table.getCellRect(selectedRow, selectedColumn, true);
        int x = cellRect.x;
        int y = cellRect.y;
        // Thumbnail view aims at the middle of the cell; other views use a point 8 pixels inside
        // its top-left corner.
        if (this.viewMode == 3) {
          showContextMenu(new MouseEvent(table, 0, 0L, 0, x + ItemLayout.cellWidth / 2, y + ItemLayout.cellHeight / 2, 2, false));
        } else {
          showContextMenu(new MouseEvent(table, 0, 0L, 0, x + 8, y + 8, 2, false));
        }
      }
    }
  }
  
  /**
   * Resolves the selection with navigation allowed.
   */
  public String[] getSelectedFiles()
  {
    return resolveSelection(true);
  }
  
  /**
   * Turns the selection into paths for the dialog, or navigates instead. It returns null when it
   * navigated, warned or found nothing; an empty array when nothing more should happen; and
   * otherwise paths, which only open dialogs fill. When navigate is false, the folder, drive and
   * folder-shortcut branches do not open the target.
   */
  public String[] resolveSelection(boolean navigate)
  {
    // Inside the cloud prefix while offline, a warning is shown and nothing is returned.
    if ((this.dialog.navigator != null) && (this.dialog.navigator.getCurrentPath() != null) && (this.dialog.navigator.getCurrentPath().startsWith("云文档")) && (!CloudAccount.isOnline()))
    {
      MessageBox.show("w10308");
      return null;
    }
    // Grid mode is resolved from tile state and the static pending fields before any table lookup.
    if (this.gridMode)
    {
      // A web-mode cloud tile that is not read-only is looked up in the current cloud folder,
      // retried once after 500 ms, downloaded, and the dialog is closed; the method then continues
      // below.
      if ((CloudSettings.webMode) && (this.selectedCloudItem != null))
      {
        String name = this.selectedCloudItem.toString();
        if (!this.selectedCloudItem.readOnly)
        {
          String cloudPath = this.dialog.navigator.toCloudPath(this.dialog.navigator.getCurrentPath());
          NetStoreClient store = new CloudFileSource(CloudAccount.getUserProperties(), "/");
          SimpleFileinfo fileinfo = store.getFileInfo(cloudPath, name);
          if (fileinfo == null)
          {
            try
            {
              Thread.sleep(500L);
            }
            catch (InterruptedException e) {}
            fileinfo = store.getFileInfo(cloudPath, name);
            if (fileinfo == null) {
              return null;
            }
          }
          ((OpenFileDialog)this.dialog).downloadFile(fileinfo, name);
          this.dialog.close();
        }
      }
      // With no pending path, or one equal to the current folder, the result comes from
      // pendingName, selectedName or the name box.
      if ((pendingPath == null) || (pendingPath.equals(this.dialog.navigator.getCurrentPath())))
      {
        if ((this.cloudItem != null) && (CloudAccount.getUserProperties() != null) && (!this.cloudItem.directory) && (!this.cloudItem.getName().startsWith("云文档")) && ((this.dialog instanceof OpenFileDialog)))
        {
          String name = this.cloudItem.toString();
          String location = this.cloudItem.getName();
          if (!this.cloudItem.readOnly)
          {
            NetStoreClient store = new CloudFileSource(CloudAccount.getUserProperties(), "/");
            SimpleFileinfo fileinfo = store.getFileInfo(location, name);
            if (this.cloudItem != null) {
              CloudAccount.getUserProperties().setProperty("folderId", this.cloudItem.getDescription());
            }
            if (fileinfo == null)
            {
              try
              {
                Thread.sleep(500L);
              }
              catch (InterruptedException e) {}
              fileinfo = store.getFileInfo(location, name);
              if (fileinfo == null) {
                return null;
              }
            }
            this.dialog.close();
            if (this.context.mainFrame != null) {
              this.context.closeView(null, true);
            }
            ((CloudFileSource)store).updateMenuState(this.context, fileinfo);
            this.context.executeCommand(8192, null);
          }
        }
        // pendingName is resolved in order: an entry in the shortcut folder, a .lnk shortcut, a
        // network host, a cloud folder, and finally selectedName joined to the current folder.
        if (pendingName != null)
        {
          // In the shortcut folder, the desktop item with that name is resolved through its
          // shortcut; a file is returned and a directory is opened.
          if (this.dialog.navigator.getCurrentPath().equals(FileChooserDialog.SHORTCUT_FOLDER))
          {
            int count = FileViewSupport.desktopItems != null ? FileViewSupport.desktopItems.size() : 0;
            for (int i = 0; i < count; i++)
            {
              String path = FileViewSupport.desktopItems.get(i).toString();
              int separator = path.lastIndexOf(File.separator);
              if ((separator != -1) && (path.substring(separator + 1).equals(pendingName)))
              {
                if (path.endsWith(".lnk")) {
                  path = ShortcutResolver.resolve(path);
                }
                if (new File(path).isFile()) {
                  return new String[] { path };
                }
                if (new File(path).isDirectory())
                {
                  if (!new File(path).exists())
                  {
                    MessageBox.showMessage("w10729", path, "");
                    return null;
                  }
                  this.dialog.navigator.open(path);
                  return null;
                }
              }
            }
          }
          // A shortcut to a folder is opened instead of being returned; pendingName then holds the
          // resolved target.
          if (pendingName.endsWith(".lnk"))
          {
            pendingName = ShortcutResolver.resolve(new StringBuilder(String.valueOf(this.dialog.navigator.getCurrentPath())).append(File.separator).append(pendingName).toString());
            if (new File(pendingName).isDirectory())
            {
              this.dialog.navigator.open(pendingName);
              return null;
            }
          }
          // In the network view when UIConstants.OS is 0, the text inside the last parentheses is
          // opened, e.g. "Share (PC1)" opens "PC1".
          if ((this.dialog.sourceBox.isNetworkView()) && (UIConstants.OS == 0))
          {
            int open = pendingName.lastIndexOf("(");
            int close = pendingName.lastIndexOf(")");
            if ((open != -1) && (close != -1)) {
              pendingName = pendingName.substring(open + 1, close);
            }
            this.dialog.navigator.open(pendingName);
            pendingName = null;
            return null;
          }
          // In the cloud prefix with an empty name box, a cloud folder is opened and the grid
          // rebuilt; either way nothing is returned.
          String currentPath = this.dialog.navigator.getCurrentPath();
          String item = (String)this.dialog.fileNameBox.getEditor().getItem();
          if ((currentPath.startsWith("云文档")) && ((item == null) || (item.length() == 0)) && (pendingName != null))
          {
            String cloudPath = this.dialog.navigator.toCloudPath(this.dialog.navigator.getCurrentPath());
            if (this.dialog.navigator.getFileService().getFileInfo(cloudPath, pendingName).isFolder)
            {
              this.dialog.navigator.openCloudFolder(this.dialog.navigator.getCurrentPath().concat(File.separator).concat(pendingName));
              showGridView();
            }
            return null;
          }
          // selectedName, not pendingName, is joined to the current folder; a directory is opened
          // and pendingName is cleared unless the dialog stays open.
          String path = new StringBuilder(String.valueOf(currentPath)).append(currentPath.endsWith(File.separator) ? "" : File.separator).append(this.selectedName).toString();
          if ((pendingName != null) && (pendingName.endsWith(".lnk"))) {
            path = ShortcutResolver.resolve(path);
          }
          if (new File(path).isDirectory())
          {
            this.dialog.navigator.open(path);
            if (!OpenFileDialog.stayOpen) {
              pendingName = null;
            }
            return null;
          }
        }
        // The name box text becomes the result: in the recent location it is looked up in the
        // recent list by suffix, elsewhere it is joined to the current folder; cloud paths are
        // never returned.
        String path = null;
        if ((this.dialog.navigator.getCurrentPath() != null) && (this.dialog.navigator.getCurrentPath().equals("最近访问")) && (this.dialog.fileNameBox.getEditor().getItem() != null)) {
          path = findRecentPath((String)this.dialog.fileNameBox.getEditor().getItem());
        } else if ((this.dialog.fileNameBox.getEditor().getItem() != null) && (((String)this.dialog.fileNameBox.getEditor().getItem()).length() > 0)) {
          path = new StringBuilder(String.valueOf(this.dialog.navigator.getCurrentPath())).append(File.separator).append((String)this.dialog.fileNameBox.getEditor().getItem()).toString();
        }
        // An empty array means nothing usable was typed.
        if ((path != null) && (!path.equals("")) && (!path.startsWith("云文档"))) {
          return new String[] { path };
        }
        return new String[0];
      }
      // A pending path from another folder is resolved when it is a shortcut: a missing target
      // warns and a folder target is opened.
      if (pendingPath.endsWith(".lnk"))
      {
        pendingPath = ShortcutResolver.resolve(pendingPath);
        if (!new File(pendingPath).exists())
        {
          MessageBox.showMessage("w10729", pendingPath, "");
          return null;
        }
        if (new File(pendingPath).isDirectory())
        {
          this.dialog.navigator.open(pendingPath);
          return null;
        }
      }
      // A path that does not start with two backslashes is returned and cleared; a UNC path falls
      // through to the row-based handling below.
      if (!pendingPath.startsWith("\\\\"))
      {
        String[] result = { pendingPath };
        pendingPath = null;
        return result;
      }
    }
    // Row-based resolution covers every view except 4 and 5, and also grid mode.
    JTable table = getTable();
    if (((this.viewMode != 4) && (this.viewMode != 5)) || (this.gridMode))
    {
      int[] rows = null;
      // In grid mode the row is the one whose column-0 path equals pendingPath; afterwards
      // pendingIndex and pendingPath are reset so the double-click is consumed once.
      if (this.gridMode)
      {
        if (pendingIndex == -1)
        {
          pendingPath = null;
          return null;
        }
        if (this.tableModel != null)
        {
          int rowCount = this.tableModel.getRowCount();
          for (int i = 0; i < rowCount; i++)
          {
            String value = this.tableModel.getValueAt(i, 0).toString();
            if ((value != null) && (value.equals(pendingPath)))
            {
              rows = new int[] { i };
              break;
            }
          }
          if (rows == null) {
            return null;
          }
        }
        pendingIndex = -1;
        pendingPath = null;
      }
      else
      {
        rows = table.getSelectedRows();
      }
      boolean openMode = this.dialog.openMode;
      int matched = 0;
      String item = (String)this.dialog.fileNameBox.getEditor().getItem();
      int matchedColumn = -1;
      int columnCount = getTable().getColumnCount();
      // In an open dialog with nothing selected, in the recent or shortcut folder, the typed name
      // is compared with the first entry of each icon column, the model index column ×
      // defaultIconCount.
      if ((rows != null) && (rows.length == 0) && (openMode) && (item != null) && (!item.equals("")) && (this.dialog.navigator != null) && (this.dialog.navigator.getCurrentPath() != null) && ((this.dialog.navigator.getCurrentPath().equals("最近访问")) || (this.dialog.navigator.getCurrentPath().equals(FileChooserDialog.SHORTCUT_FOLDER)))) {
        for (int i = 0; i < columnCount; i++)
        {
          String name = this.tableModel.getValueAt(i * ShellFileIcons.defaultIconCount, 0).toString();
          int separator = name.lastIndexOf(File.separator);
          if (separator != -1) {
            name = name.substring(separator + 1);
          }
          if (item.equals(name))
          {
            matched = 1;
            matchedColumn = i;
            break;
          }
        }
      }
      // A match becomes the single row to resolve, e.g. column 2 with 8 per column gives row 16.
      if (matched != 0) {
        rows = new int[] { matchedColumn * ShellFileIcons.defaultIconCount };
      }
      // In the recent location with still nothing selected, the typed name is looked up in the
      // recent list by suffix.
      if ((rows != null) && (rows.length == 0) && (openMode) && ((String)this.dialog.fileNameBox.getEditor().getItem() != null) && (this.dialog.navigator != null) && (this.dialog.navigator.getCurrentPath() != null) && (this.dialog.navigator.getCurrentPath().equals("最近访问"))) {
        return new String[] { findRecentPath((String)this.dialog.fileNameBox.getEditor().getItem()) };
      }
      // Only open dialogs collect paths; save dialogs act on each row and end up returning null.
      String[] paths = openMode ? new String[rows.length] : null;
      int length = rows.length;
      for (int i = 0; i < length; i++)
      {
        int[] flags = (int[])this.tableModel.getValueAt(rows[i], 4);
        int type = flags[0];
        String path = this.tableModel.getValueAt(rows[i], 0).toString();
        int resource = flags[2];
        // The type code from the row's flag array decides the action; a row that only navigates
        // leaves its paths entry null.
        if (type == 4)
        {
          if (openMode)
          {
            // A folder is opened unless folder selection is allowed, and double-clicking always
            // opens it; opening returns null straight away.
            if (((!this.dialog.selectFolders) && (!OpenFileDialog.folderSelection)) || (OpenFileDialog.doubleClicking))
            {
              if (Neighborhood.getNeighborhood().isLoad())
              {
                path = ShortcutResolver.resolve(path);
                if (!new File(path).exists())
                {
                  MessageBox.showMessage("w10729", path, "");
                  return null;
                }
              }
              if (navigate) {
                openFolder(path);
              }
              return null;
            }
            // With folder selection allowed, the folder path itself is returned as a result.
            paths[i] = path;
          }
          else
          {
            // Save dialogs navigate into the folder and go on to the next row.
            this.dialog.navigator.open(path);
          }
        }
        else if (type == 20)
        {
          // Type 20 rows keep their target in column 1, and the navigator opens it.
          String target = this.tableModel.getValueAt(rows[i], 1).toString();
          if (target != null) {
            this.dialog.navigator.open(target);
          }
        }
        else if (type == 21)
        {
          // Type 21 rows keep a path in column 1; only the part before the "!_!" separator is
          // returned.
          paths[i] = this.tableModel.getValueAt(rows[i], 1).toString().split("!_!")[0];
        }
        else
        {
          // Type 22 rows are cloud files whose column 1 holds the real path and file id separated
          // by "!_!". They are handed to the cloud layer and an empty array is returned, so the
          // dialog opens nothing itself.
          if (type == 22)
          {
            String[] parts = this.tableModel.getValueAt(rows[i], 1).toString().split("!_!");
            SimpleFileinfo fileinfo = new SimpleFileinfo();
            fileinfo.setFileId(parts[1]);
            fileinfo.setFileName(path);
            fileinfo.setRealPath(parts[0]);
            fileinfo.setCanDownload(true);
            // Web mode looks the file up in the current cloud folder, retrying once after 500 ms,
            // and downloads it; otherwise the real path is stored in the account properties and
            // CloudAccount opens the file.
            if (CloudSettings.webMode)
            {
              String cloudPath = this.dialog.navigator.toCloudPath(this.dialog.navigator.getCurrentPath());
              NetStoreClient store = new CloudFileSource(CloudAccount.getUserProperties(), "/");
              SimpleFileinfo found = store.getFileInfo(cloudPath, path);
              if (found == null)
              {
                try
                {
                  Thread.sleep(500L);
                }
                catch (InterruptedException e) {}
                found = store.getFileInfo(cloudPath, path);
                if (found == null) {
                  return null;
                }
              }
              ((OpenFileDialog)this.dialog).downloadFile(found, path);
              this.dialog.close();
            }
            else
            {
              this.dialog.close();
              Properties properties = CloudAccount.getUserProperties();
              if ((properties != null) && (parts != null) && (parts.length > 0) && (parts[0] != null)) {
                properties.setProperty("webNetPathID", parts[0]);
              }
              CloudAccount.openFile(this.context, fileinfo);
            }
            return new String[0];
          }
          // Type 2 opens the documents folder reported by the native layer.
          if (type == 2)
          {
            this.dialog.navigator.open(ENativeMethods.getMyDocForParsing());
          }
          else if (type == 1)
          {
            // Type 1 shows the computer view with mode (extendedMode ? 2 : 1) + (isExtended ? 1 :
            // 0), e.g. 3 when both are extended. An open dialog that stays open does not switch
            // views, and open dialogs always return null here.
            computer:
            {
              if (openMode)
              {
                OpenFileDialog openDialog = (OpenFileDialog)this.dialog;
                if (!OpenFileDialog.stayOpen)
                {
                  this.dialog.navigator.showComputer((this.dialog.navigator.extendedMode ? 2 : 1) + (this.dialog.isExtended() ? 1 : 0));
                  break computer;
                }
              }
              if (!openMode) {
                this.dialog.navigator.showComputer((this.dialog.navigator.extendedMode ? 2 : 1) + (this.dialog.isExtended() ? 1 : 0));
              }
            }
            if (openMode) {
              return null;
            }
          }
          else
          {
            // Type 3 shows the network view unless an open dialog stays open; this branch returns
            // null in every case.
            if (type == 3)
            {
              if (openMode)
              {
                OpenFileDialog openDialog = (OpenFileDialog)this.dialog;
                if (!OpenFileDialog.stayOpen)
                {
                  this.dialog.navigator.showNetwork(this.dialog.openMode);
                  return null;
                }
              }
              if (openMode) {
                return null;
              }
              this.dialog.navigator.showNetwork(this.dialog.openMode);
              return null;
            }
            // Type 13 is a drive or partition. A shortcut is resolved first, a partition the
            // native layer reports as inaccessible shows c11194 when UIConstants.OS is not 1, and
            // the drive is opened when navigate is set.
            if (type == 13)
            {
              if ((path.endsWith(".lnk")) && (Neighborhood.getNeighborhood().isLoad()))
              {
                path = ShortcutResolver.resolve(path);
                if (!new File(path).exists())
                {
                  MessageBox.showMessage("w10729", path, "");
                  return null;
                }
              }
              if ((UIConstants.OS != 1) && (!ENativeMethods.isPartitionAccessible(path)))
              {
                MessageBox.show("c11194");
                return null;
              }
              if (navigate) {
                this.dialog.navigator.open(path);
              }
              if (openMode) {
                return null;
              }
            }
            else
            {
              // Type 7 rows are opened as FTP locations and end the call.
              if (type == 7)
              {
                this.dialog.navigator.openFtp(path);
                return null;
              }
              // Type 5 repeats the network connect loop of selectNetResource for this row, except
              // that cancelling the credential dialog stops without a message; display type 3 is
              // opened as a folder through openFolder.
              if (type == 5)
              {
                int displayType = Neighborhood.getNeighborhood().getNetResourceDisplayType(resource);
                Neighborhood.getNeighborhood().setPassword(null);
                Neighborhood.getNeighborhood().setUserName(null);
                int result = Neighborhood.getNeighborhood().wNetConnection(resource);
                String password = "";
                String userName = "";
                for (; (result == 86) || (result == 5); result = Neighborhood.getNeighborhood().wNetConnection(resource))
                {
                  NetworkPasswordDialog passwordDialog = new NetworkPasswordDialog(this.dialog, path, password);
                  passwordDialog.show();
                  password = passwordDialog.getPassword();
                  if (password == null)
                  {
                    MessageBox.showConfirm(this.dialog, "c10052", path, "");
                    break;
                  }
                  Neighborhood.getNeighborhood().setPassword(password);
                }
                while (result == 1326)
                {
                  CredentialsDialog credentialsDialog = new CredentialsDialog(this.dialog, path, userName, password);
                  credentialsDialog.show();
                  password = credentialsDialog.getPassword();
                  userName = credentialsDialog.getUserName();
                  if (password == null) {
                    break;
                  }
                  if (userName.trim().equals("")) {
                    continue;
                  }
                  Neighborhood.getNeighborhood().setPassword(password);
                  Neighborhood.getNeighborhood().setUserName(userName);
                  result = Neighborhood.getNeighborhood().wNetConnection(resource);
                }
                if ((result != 86) && (result != 5) && (result != 1326))
                {
                  if (result == 53)
                  {
                    MessageBox.showConfirm(this.dialog, "c10052", path, "");
                    return null;
                  }
                  if (displayType != 3)
                  {
                    Neighborhood.getNeighborhood().addListRes(resource);
                    this.dialog.navigator.refreshNetwork();
                  }
                  else if (displayType == 3)
                  {
                    openFolder(path);
                  }
                }
                return null;
              }
              if (type == 11)
              {
                String folder = this.dialog.directoryTree.getFolderPath(true);
                String root = this.dialog.directoryTree.getServerRoot();
                String ftpPath;
                if (folder.equals("/")) {
                  ftpPath = root.concat(folder).concat(path);
                } else {
                  ftpPath = root.concat(folder).concat("/").concat(path);
                }
                this.dialog.navigator.openFtp(ftpPath);
                if (openMode) {
                  return null;
                }
              }
              else if (type == 15)
              {
                // Type 15 joins the row name to the current cloud folder, adding a separator only
                // when one is missing, and opens it.
                String currentPath = this.dialog.navigator.getCurrentPath();
                String cloudFolder;
                if (currentPath.endsWith(File.separator)) {
                  cloudFolder = currentPath.concat(path);
                } else {
                  cloudFolder = currentPath.concat(File.separator).concat(path);
                }
                this.dialog.navigator.openCloudFolder(cloudFolder);
              }
              else
              {
                // Type 6 shows the history view and ends the call.
                if (type == 6)
                {
                  this.dialog.navigator.showHistory();
                  return null;
                }
                // Type 10 is a file: open dialogs record its path, save dialogs disable OK and
                // save after the shortcut checks below.
                if (type == 10)
                {
                  if (openMode) {
                    paths[i] = path;
                  } else {
                    this.dialog.checkOkButton(false);
                  }
                  // A shortcut is resolved when Neighborhood is loaded; a missing target warns, a
                  // folder target is navigated to, and for an open dialog the target replaces the
                  // shortcut in the result.
                  if ((path.endsWith(".lnk")) && (Neighborhood.getNeighborhood().isLoad()))
                  {
                    String target = ShortcutResolver.resolve(path);
                    if (!new File(target).exists())
                    {
                      MessageBox.showMessage("w10729", target, "");
                      return null;
                    }
                    if (openMode) {
                      paths[i] = target;
                    }
                    if (DirectoryModel.isDirectory(null, target))
                    {
                      if (navigate) {
                        this.dialog.navigator.open(target);
                      }
                      return null;
                    }
                    // For a UNC target the host is the text between the leading backslashes and
                    // the next separator, e.g. "\\srv\share\f" gives "srv"; a host known to
                    // Neighborhood is selected in the network view when the target is missing, or
                    // the view is refreshed when it is a folder.
                    if (target.startsWith("\\\\"))
                    {
                      int end = target.indexOf(File.separator, 2);
                      String host = target.substring(2, end < 0 ? target.length() : end);
                      if ((Neighborhood.getNeighborhood().isLoad()) && (Neighborhood.getNeighborhood().hasNetName(host)))
                      {
                        File file = new File(target);
                        if (!file.exists())
                        {
                          this.dialog.navigator.showNetwork(openMode);
                          selectNetResource(host);
                        }
                        if ((file.exists()) && (DirectoryModel.isDirectory(file, null)))
                        {
                          this.dialog.navigator.refresh();
                          return null;
                        }
                      }
                    }
                    // A target equal to 我的电脑 (My Computer) shows the computer view, and the open
                    // dialog drops this entry from the result.
                    if (target.equals("我的电脑"))
                    {
                      this.dialog.navigator.showComputer(1);
                      if (openMode) {
                        paths[i] = null;
                      }
                    }
                  }
                  // Save dialogs save directly from here.
                  if (!openMode) {
                    ((FileSaveDialog)this.dialog).save();
                  }
                }
                else if (type == 12)
                {
                  // Types 12 and 16 behave like type 10 without shortcut handling: open dialogs
                  // record the path and save dialogs save.
                  if (openMode)
                  {
                    paths[i] = path;
                  }
                  else
                  {
                    this.dialog.checkOkButton(false);
                    ((FileSaveDialog)this.dialog).save();
                  }
                }
                else if (type == 16)
                {
                  if (openMode)
                  {
                    paths[i] = path;
                  }
                  else
                  {
                    this.dialog.checkOkButton(false);
                    ((FileSaveDialog)this.dialog).save();
                  }
                }
              }
            }
          }
        }
        // lastType ends up as the type of the last row processed.
        this.lastType = type;
      }
      return paths;
    }
    // Views 4 and 5 read File objects from the FileListModel; directories and missing entries
    // become null slots in the result.
    FileListModel model = (FileListModel)table.getModel();
    int[] selectedRows = table.getSelectedRows();
    String[] paths = new String[selectedRows.length];
    int length = selectedRows.length;
    for (int i = 0; i < length; i++)
    {
      File file = (File)model.getFileAt(selectedRows[i]);
      if ((file != null) && (!DirectoryModel.isDirectory(file, null))) {
        paths[i] = file.getPath();
      } else {
        paths[i] = null;
      }
    }
    return paths;
  }
  
  public void selectName(String name) {}
  
  /**
   * Listing events from this dialog's tree are rebuilt into rows with type 7 and shown.
   */
  @Override
  public void listingChanged(ListingEvent event)
  {
    if (event.getSource().equals(this.dialog.directoryTree)) {
      refreshItems(event.getItems(), 7);
    }
  }
  
  /**
   * Builds table rows from a listing through DirectoryModel; a null result empties the view and
   * sets the folder count to 0, otherwise the rows replace the table contents.
   */
  public void refreshItems(Vector items, int type)
  {
    if (this.thumbnailPanel != null) {
      this.thumbnailPanel.clear();
    }
    Vector rows = this.directoryModel.buildRows(items, type);
    if (rows == null)
    {
      resetView();
      if (this.listTable != null)
      {
        this.listTable.invalidate();
        this.tableModel.setFolderCount(0);
      }
      return;
    }
    setRows(rows);
  }
  
  public int getViewMode()
  {
    return this.viewMode;
  }
  
  public DirectoryModel getModelFromPanel()
  {
    return this.directoryModel;
  }
  
  /**
   * Adjusting events are skipped so a drag selection updates the dialog once, when the gesture
   * ends.
   */
  @Override
  public void valueChanged(ListSelectionEvent event)
  {
    if (!this.simpleMode)
    {
      if (!event.getValueIsAdjusting()) {
        updateSelection();
      }
    }
    else {
      this.dialog.syncSelection();
    }
  }
  
  /**
   * Copies a tile's file name into the name box; tiles whose path does not exist are ignored.
   */
  public void updateEditorText(FileButton button)
  {
    FileItem item = button.getItem();
    String name = item.toString();
    String path = item.getName().concat(File.separator).concat(name);
    File file = new File(path);
    if (!file.exists()) {
      return;
    }
    // Save dialogs disable OK, enable input and copy the name of files only.
    if ((this.dialog != null) && (!this.dialog.openMode) && ((this.dialog instanceof FileSaveDialog)))
    {
      this.dialog.checkOkButton(false);
      this.dialog.setInputEnabled(true);
      if (file.isFile()) {
        this.dialog.fileNameBox.editor.setText(name);
      }
    }
    else if ((this.dialog != null) && (this.dialog.openMode) && ((this.dialog instanceof OpenFileDialog)))
    {
      this.dialog.checkOkButton(false);
      this.dialog.setInputEnabled(true);
      // Open dialogs copy names of files that are not shortcuts and clear the box for anything
      // else.
      if ((file.isFile()) && (!file.getAbsolutePath().endsWith(".lnk"))) {
        this.dialog.fileNameBox.editor.setText(name);
      } else {
        this.dialog.fileNameBox.editor.setText("");
      }
    }
    repaint();
  }
  
  /**
   * Handles clicks for all views. In grid mode, double-clicks open cloud files, cloud folders or
   * local folders, or record pendingPath, and single clicks set OK and the name box. Then a click
   * on empty viewport clears the selection, a left double-click confirms, and a right-click shows
   * the context or new-item menu.
   */
  @Override
  public void mouseClicked(MouseEvent event)
  {
    // The selection mode is recomputed on every click, since the current location decides whether
    // several items may be selected.
    resetSelectionMode();
    if (this.gridMode)
    {
      this.gridPanel.requestFocus();
      if (!this.dialog.openMode) {
        ((FileSaveDialog)this.dialog).focusInputField();
      }
      // Only a double-click on a FileButton is handled; clicks on the grid background return
      // early.
      if ((event.getButton() == 1) && (event.getClickCount() >= 2) && (this.gridMode))
      {
        if (!(event.getSource() instanceof FileButton)) {
          return;
        }
        FileItem item = ((FileButton)event.getSource()).getItem();
        // pendingIndex marks that a tile was double-clicked, which resolveSelection requires in
        // grid mode.
        pendingIndex = ((FileButton)event.getSource()).getRow();
        String name = item.toString();
        // A non-folder tile outside the cloud prefix that has a description, in an open dialog, is
        // opened as a cloud file, with the description used as its file id.
        if ((item.getName() != null) && (!item.directory) && (!item.getName().startsWith("云文档")) && (item.getDescription() != null) && ((this.dialog instanceof OpenFileDialog)))
        {
          NetStoreClient store = new CloudFileSource(CloudAccount.getUserProperties(), "/");
          SimpleFileinfo fileinfo = store.getFileInfo(item.getName(), name);
          if (item != null) {
            CloudAccount.getUserProperties().setProperty("folderId", item.getDescription());
          }
          // A lookup that fails is retried after 500 ms, then at the cloud root in web mode, and
          // finally a file record is built from the description alone; without a description the
          // click is ignored.
          if (fileinfo == null)
          {
            try
            {
              Thread.sleep(500L);
            }
            catch (InterruptedException e) {}
            fileinfo = store.getFileInfo(item.getName(), name);
            if ((fileinfo == null) && (CloudSettings.webMode)) {
              fileinfo = store.getFileInfo("/", name);
            }
            // The dialog and current view are closed before the file is handed to the cloud layer.
            if (fileinfo == null)
            {
              if ((item.getDescription() == null) || (item.getDescription().length() <= 0)) {
                return;
              }
              fileinfo = new SimpleFileinfo();
              fileinfo.setFileId(item.getDescription());
              fileinfo.setFolder(false);
              fileinfo.setCanDownload(true);
              fileinfo.setFileName(name);
            }
          }
          this.dialog.close();
          if (this.context.mainFrame != null) {
            this.context.closeView(null, true);
          }
          // Web mode downloads the file; otherwise CloudFileSource updates the menu state. Both
          // then run command 8192.
          if (CloudSettings.webMode) {
            ((OpenFileDialog)this.dialog).downloadFile(fileinfo, item.getName());
          } else {
            ((CloudFileSource)store).updateMenuState(this.context, fileinfo);
          }
          this.context.executeCommand(8192, null);
          return;
        }
        // Tiles under the team or cloud prefixes outside web mode: open dialogs open folders or
        // hand files to the file service, save dialogs only open folders.
        if ((item.getName() != null) && ((item.getName().startsWith("团队文档")) || (item.getName().startsWith("云文档"))) && (!CloudSettings.webMode))
        {
          if ((this.dialog instanceof OpenFileDialog))
          {
            String cloudPath = this.dialog.navigator.toCloudPath(this.dialog.navigator.getCurrentPath());
            NetStoreClient store = this.dialog.navigator.getFileService();
            SimpleFileinfo fileinfo = store.getFileInfo(cloudPath, name);
            if (fileinfo.isFolder)
            {
              this.dialog.navigator.openCloudFolder(this.dialog.navigator.getCurrentPath().concat(File.separator).concat(name));
              showGridView();
            }
            else
            {
              this.dialog.close();
              ((CloudFileSource)store).updateMenuState(this.context, fileinfo);
              this.context.executeCommand(8192, null);
            }
          }
          else if ((this.dialog instanceof FileSaveDialog))
          {
            String cloudPath = this.dialog.navigator.toCloudPath(this.dialog.navigator.getCurrentPath());
            if (this.dialog.navigator.getFileService().getFileInfo(cloudPath, name).isFolder)
            {
              this.dialog.navigator.openCloudFolder(this.dialog.navigator.getCurrentPath().concat(File.separator).concat(name));
              showGridView();
            }
          }
          return;
        }
        // Local tiles: a directory is opened and the click ends.
        String path = item.getName().concat(File.separator).concat(name);
        File file = new File(path);
        if (UIConstants.OS == 0)
        {
          if (file.isDirectory())
          {
            this.dialog.navigator.open(path);
            return;
          }
        }
        else if (UIConstants.OS == 1)
        {
          // When UIConstants.OS is 1, a path that is missing or not a file falls back to the
          // tile's parent folder as the pending path.
          if ((file.exists()) && (file.isDirectory()))
          {
            this.dialog.navigator.open(path);
            return;
          }
          if ((!file.exists()) || (!file.isFile())) {
            path = item.getName();
          }
        }
        // The later left-click handling in this method confirms the dialog, and resolveSelection
        // then reads pendingPath.
        pendingPath = path;
      }
      else
      {
        // Single clicks in save dialogs enable OK only for read-only tiles that have a name.
        if ((!this.dialog.openMode) && ((event.getSource() instanceof FileButton)) && (event.getButton() == 1) && (event.getClickCount() == 1))
        {
          if ((((FileButton)event.getSource()).getItem().getName() != null) && (((FileButton)event.getSource()).getItem().readOnly)) {
            this.dialog.checkOkButton(true);
          } else {
            this.dialog.checkOkButton(false);
          }
        }
        else if (((this.dialog instanceof OpenFileDialog)) && ((event.getSource() instanceof FileButton)) && (event.getButton() == 1) && (event.getClickCount() == 1))
        {
          // In open dialogs a file tile rebuilds the name box from all selected tiles and, in web
          // mode, becomes the tile to download.
          if ((((FileButton)event.getSource()).getItem().toString() != null) && (((FileButton)event.getSource()).getItem().getName() != null) && (!new File(new StringBuilder(String.valueOf(((FileButton)event.getSource()).getItem().getName())).append(File.separator).append(((FileButton)event.getSource()).getItem().toString()).toString()).isDirectory()))
          {
            updateNameFromButtons();
            if (CloudSettings.webMode) {
              this.selectedCloudItem = ((FileButton)event.getSource()).getItem();
            }
          }
          // OK is enabled only for folder tiles, and only when the dialog can open folders or is
          // in folder mode.
          if ((!this.dialog.canOpenFolder()) && (!this.dialog.isFolderMode())) {
            this.dialog.checkOkButton(false);
          } else if ((((FileButton)event.getSource()).getItem().getName() != null) && (new File(new StringBuilder(String.valueOf(((FileButton)event.getSource()).getItem().getName())).append(File.separator).append(((FileButton)event.getSource()).getItem().toString()).toString()).isDirectory())) {
            this.dialog.checkOkButton(true);
          } else {
            this.dialog.checkOkButton(false);
          }
        }
        else
        {
          this.dialog.checkOkButton(false);
        }
        repaint();
      }
    }
    // The following handling applies to every view mode, including grid mode.
    boolean openMode = this.dialog.openMode;
    focusTable();
    // A click on empty viewport space clears the selection and disables OK; save dialogs reset the
    // name, and open dialogs disable input when the name box is empty.
    if (event.getSource().equals(this.scrollPane.getViewport()))
    {
      resetSelection();
      focusTable();
      if (!openMode)
      {
        if (!this.gridMode) {
          this.tableModel.setSelectedRow(-1);
        }
        this.dialog.checkOkButton(false);
        this.dialog.setInputEnabled(true);
        ((FileSaveDialog)this.dialog).resetName();
      }
      else
      {
        if (!this.gridMode) {
          this.tableModel.setSelectedRow(-1);
        }
        this.dialog.checkOkButton(false);
        if (this.dialog.fileNameBox.getEditor().getItem().equals("")) {
          this.dialog.setInputEnabled(false);
        }
      }
      // The new-item menu is offered only when the current folder is writable.
      boolean writable = true;
      String currentPath = this.dialog.navigator.getCurrentPath();
      if (currentPath != null) {
        writable = DocumentFileKit.canWrite(new File(currentPath));
      }
      // A right-click on empty space in a writable folder shows the new-item menu.
      if ((SwingUtilities.isRightMouseButton(event)) && (writable)) {
        showNewMenu(event);
      }
    }
    else
    {
      // A left click counts as a double-click when it comes within 1000 ms of the last one on the
      // same selection, or when the event reports two clicks; e.g. clicks 800 ms apart on the same
      // rows confirm, 1100 ms apart do not.
      if (SwingUtilities.isLeftMouseButton(event))
      {
        long now = System.currentTimeMillis();
        int[] rows = getTable() != null ? getTable().getSelectedRows() : null;
        if (((now - this.lastClickTime <= 1000L) && (sameSelection(rows, this.lastSelectedRows))) || (event.getClickCount() == 2)) {
          if (openMode)
          {
            // doubleClicking is set only around confirmSelection, so a selected folder is
            // navigated into even where folder selection is allowed.
            OpenFileDialog.doubleClicking = true;
            ((OpenFileDialog)this.dialog).confirmSelection();
            OpenFileDialog.doubleClicking = false;
          }
          else
          {
            getSelectedFiles();
          }
        }
        this.lastClickTime = now;
        this.lastSelectedRows = rows;
      }
      // Modifiers exactly 4 (BUTTON3_MASK) means a plain right-click with no other modifier; grid
      // mode is excluded because the source is not a JTable.
      if ((event.getModifiers() == 4) && (!this.gridMode)) {
        if (openMode)
        {
          JTable source = (JTable)event.getSource();
          // In open dialogs, a right-click with no selected row shows the new-item menu.
          if (source.getSelectedRow() == -1)
          {
            showNewMenu(event);
            return;
          }
          Point point = event.getPoint();
          int column = source.columnAtPoint(point);
          // In list and detail views the name column shows the entry menu only when its renderer
          // is a MeasuredCellRenderer.
          if ((column == 0) && ((source == this.listTable) || (source == this.detailTable)))
          {
            int row = source.rowAtPoint(point);
            // The click point is moved into cell coordinates and the selection is refreshed before
            // the menu is built.
            if ((source.prepareRenderer(source.getCellRenderer(row, column), row, column) instanceof MeasuredCellRenderer))
            {
              Rectangle cellRect = source.getCellRect(row, column, false);
              point.translate(-cellRect.x, -cellRect.y);
              updateSelection();
              showContextMenu(event);
            }
          }
          else if ((column > 0) && ((source == this.listTable) || (source == this.detailTable)))
          {
            // Right-clicks on the other list or detail columns show the new-item menu.
            showNewMenu(event);
          }
          else if ((source == this.iconTable) || (source == this.thumbTable))
          {
            updateSelection();
            if (this.selectedPath != null) {
              showContextMenu(event);
            } else {
              showNewMenu(event);
            }
          }
        }
        else
        {
          // Save dialogs show the entry menu when the refreshed selection has a path, and the
          // new-item menu otherwise.
          updateSelection();
          if (this.selectedPath != null) {
            showContextMenu(event);
          } else {
            showNewMenu(event);
          }
        }
      }
    }
  }
  
  /**
   * True when both arrays are non-empty, have the same length and every current row appears in the
   * previous array; two empty selections do not count as the same.
   */
  private boolean sameSelection(int[] rows, int[] previousRows)
  {
    if ((rows != null) && (previousRows != null) && (rows.length == previousRows.length))
    {
      // Returning false for empty selections means two clicks on empty space never count as a
      // double-click.
      if (rows.length == 0) {
        return false;
      }
      int[] current = rows;
      int length = rows.length;
      for (int i = 0; i < length; i++) {
        if (!containsIndex(previousRows, current[i])) {
          return false;
        }
      }
      return true;
    }
    return false;
  }
  
  /**
   * Linear membership test used by sameSelection.
   */
  private boolean containsIndex(int[] indices, int index)
  {
    int[] values = indices;
    int length = indices.length;
    for (int i = 0; i < length; i++) {
      if (values[i] == index) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Opens a folder after checking that it exists, is a directory and passes any installed security
   * manager's read check; otherwise it shows error e40044.
   */
  private void openFolder(String path)
  {
    File file = new File(path);
    // denied starts at 1 for a missing path or a non-directory, and a SecurityException from
    // checkRead also sets it.
    int denied = (file != null) && (file.exists()) && (DirectoryModel.isDirectory(file, null)) ? 0 : 1;
    if (denied == 0) {
      try
      {
        SecurityManager securityManager = System.getSecurityManager();
        if (securityManager != null) {
          securityManager.checkRead(path);
        }
      }
      catch (Exception e)
      {
        denied = 1;
      }
    }
    if (denied != 0)
    {
      // The error message is shown again for as long as showConfirm returns 0.
      while (MessageBox.showConfirm(this.dialog, "e40044", path, "") == 0) {}
    }
    else
    {
      // After navigating, the table is invalidated so it lays out the new contents.
      this.dialog.navigator.open(path);
      if (getTable() != null) {
        getTable().invalidate();
      }
    }
  }
  
  @Override
  public void mouseEntered(MouseEvent event) {}
  
  @Override
  public void mouseExited(MouseEvent event) {}
  
  /**
   * Starts a press: clears dragging, and in grid mode records the rubber-band start point; icon
   * and thumbnail tables refresh the dialog's selection at once.
   */
  @Override
  public void mousePressed(MouseEvent event)
  {
    resetSelectionMode();
    this.dragging = false;
    if (this.gridMode)
    {
      this.pressPoint = event.getPoint();
      return;
    }
    this.pressPoint = null;
    // Outside grid mode getTable is expected to return a CellEditorTable here.
    int mode = ((CellEditorTable)getTable()).getViewMode();
    if ((mode == 0) || (mode == 3)) {
      updateSelection();
    }
  }
  
  /**
   * A plain left click on the grid background, with no drag and no Ctrl or Shift held, deselects
   * every tile and gives focus to the grid.
   */
  @Override
  public void mouseReleased(MouseEvent event)
  {
    if ((event.getSource() == this.gridPanel) && (event.getButton() == 1) && (this.gridMode) && (!this.dragging) && (!this.controlDown) && (!this.shiftDown) && (this.buttons != null))
    {
      for (FileButton button : (Vector<FileButton>)this.buttons) {
        if (button.selected) {
          button.setSelected(false);
        }
      }
      this.gridPanel.requestFocusInWindow();
      repaint();
    }
  }
  
  /**
   * Handles three sources: the preview timer, a tile's action, and the login button.
   */
  @Override
  public void actionPerformed(ActionEvent event)
  {
    if (event.getSource() == this.previewTimer)
    {
      // If the dialog or preview is no longer showing, the timer is dropped, so the next selection
      // creates a new one.
      if ((this.dialog == null) || (!this.dialog.isShowing()) || (this.thumbnailPanel == null) || (!this.thumbnailPanel.isShowing()))
      {
        this.previewTimer = null;
        return;
      }
      // Directories and an empty selection produce no preview.
      if (this.selectedPath == null) {
        return;
      }
      File file = new File(this.selectedPath);
      String lower = this.selectedPath.toLowerCase();
      if (DirectoryModel.isDirectory(file, null)) {
        return;
      }
      // Only types 10 and 12 are previewed: paths with an image decoder show as images, .txt and
      // .java as text, and paths supported by the format registry or isPreviewableFormat also as
      // images; anything else clears the preview.
      if ((this.fileType == 10) || (this.fileType == 12)) {
        if (CachedImageLoader.getService().getDecoder(lower) != null) {
          this.thumbnailPanel.showImage(file);
        } else if ((!this.selectedPath.endsWith(".txt")) && (!this.selectedPath.endsWith(".java"))) {
          // The format registry is asked about support code 1 for this path.
          if (this.context.getFormatRegistry().supports(this.selectedPath, 1)) {
            this.thumbnailPanel.showImage(file);
          } else if (isPreviewableFormat(this.selectedPath)) {
            this.thumbnailPanel.showImage(file);
          } else {
            this.thumbnailPanel.clear();
          }
        } else {
          // Paths ending in .txt or .java are shown as text.
          this.thumbnailPanel.showText(file);
        }
      }
    }
    else if ((event.getSource() instanceof FileButton))
    {
      // A tile's action switches selection tracking to tile names before the tile is selected.
      this.buttonSelection = true;
      selectButton(event.getSource());
    }
    else if ((event.getSource() instanceof PressedStyleButton))
    {
      // The login button closes the dialog, then opens the login dialog when online or shows
      // w10308 when not.
      this.dialog.close();
      if (CloudAccount.isOnline()) {
        new LoginDialog(this.context, this.context.getFrame(), true);
      } else {
        MessageBox.show("w10308");
      }
    }
  }
  
  /**
   * Applies one tile click with the current modifier state, scrolls the tile into view, rebuilds
   * selectedNames and the name box text, and records selectedName.
   */
  private void selectButton(Object source)
  {
    // With multi-selection off, Ctrl is ignored, so every click selects a single tile.
    if (!multiSelect) {
      this.controlDown = false;
    }
    // Ctrl on an already selected tile turns it off; any other click turns the tile on and makes
    // it the focus.
    if ((this.controlDown) && (((FileButton)source).selected))
    {
      ((FileButton)source).setSelected(false);
    }
    else
    {
      ((FileButton)source).setSelected(true);
      this.focusIndex = ((FileButton)source).getRow();
    }
    // Without Ctrl every other tile is deselected.
    if (!this.controlDown) {
      for (FileButton button : (Vector<FileButton>)this.buttons) {
        if (button != source) {
          button.setSelected(false);
        }
      }
    }
    // Shift selects every tile between the anchor and the clicked tile, inclusive; e.g. anchor 2
    // and click 5 select 2, 3, 4 and 5, and the anchor stays at 2.
    if ((this.shiftDown) && (this.anchorIndex >= 0) && (multiSelect))
    {
      int index = ((FileButton)source).getRow();
      if (index >= this.anchorIndex) {
        for (int i = this.anchorIndex; i <= index; i++)
        {
          FileButton button = (FileButton)this.buttons.get(i);
          if (button != null) {
            button.setSelected(true);
          }
        }
      } else {
        for (int i = this.anchorIndex; i >= index; i--)
        {
          FileButton button = (FileButton)this.buttons.get(i);
          if (button != null) {
            button.setSelected(true);
          }
        }
      }
    }
    // Only a click without Shift moves the anchor.
    if (!this.shiftDown) {
      this.anchorIndex = ((FileButton)source).getRow();
    }
    // Scrolling keeps the tile visible: with a view from y 0 to 300 and a 64-high tile at y 280,
    // the bar moves down by 44; a tile above the view scrolls to its own y.
    Rectangle bounds = ((FileButton)source).getBounds();
    Rectangle viewRect = this.scrollPane.getViewport().getViewRect();
    if ((bounds.y < viewRect.y) || (bounds.y + bounds.height > viewRect.y + viewRect.height)) {
      if (bounds.y + bounds.height > viewRect.y + viewRect.height) {
        this.scrollPane.getVerticalScrollBar().setValue(this.scrollPane.getVerticalScrollBar().getValue() + (bounds.y + bounds.height - viewRect.y - viewRect.height));
      } else {
        this.scrollPane.getVerticalScrollBar().setValue(bounds.y);
      }
    }
    // selectedNames lists selected tiles in tile order, so its last entry is the lowest selected
    // tile, not necessarily the one just clicked.
    int count = 0;
    this.selectedNames = new ArrayList<>();
    for (FileButton button : (Vector<FileButton>)this.buttons) {
      if ((button != null) && (button.selected))
      {
        this.selectedNames.add(button.getFileName());
        count++;
      }
    }
    // The name text is built the same way as in updateSelection: matching typed names are kept in
    // order and missing selected names are put in front, quoted when more than one tile is
    // selected.
    String text = ((ETextField)this.dialog.fileNameBox.getEditor()).getText();
    String quoted = "";
    String[] names = new String[count];
    for (int i = 0; i < count; i++)
    {
      String path = (String)this.selectedNames.get(i);
      int separator = path.lastIndexOf(File.separatorChar);
      String name = (separator > 0) && (separator < path.length() - 1) ? path.substring(separator + 1) : path;
      quoted = new StringBuilder(String.valueOf(quoted)).append("\"").append(name).append("\" ").toString();
      names[i] = name;
    }
    String[] typed = text.split(" ");
    int typedCount = typed != null ? typed.length : 0;
    String result = "";
    for (int i = 0; i < typedCount; i++) {
      if (quoted.contains(typed[i])) {
        for (int j = 0; j < count; j++) {
          if ((names[j] != null) && (names[j].equals(typed[i]))) {
            result = new StringBuilder(String.valueOf(result)).append(typed[i]).append(i < typedCount - 1 ? " " : "").toString();
          }
        }
      }
    }
    for (int i = 0; i < count; i++) {
      // Names are added only when the panel's fileType is not 4 or 15; the test uses the panel's
      // fileType, not each tile's type.
      if ((this.fileType != 4) && (this.fileType != 15))
      {
        String path = (String)this.selectedNames.get(i);
        int separator = path.lastIndexOf(File.separatorChar);
        String name = (separator > 0) && (separator < path.length() - 1) ? path.substring(separator + 1) : path;
        if (!result.contains(name))
        {
          if ((result != null) && (result.length() > 1) && (result.lastIndexOf("\"") < 0)) {
            result = new StringBuilder("\"").append(result).append("\"").toString();
          }
          result = new StringBuilder(String.valueOf(count > 1 ? "\"" : "")).append(name).append(count > 1 ? "\" " : "").append(result).toString();
        }
      }
    }
    // The result is joined to the current folder only to check whether it names a directory.
    String currentPath = this.dialog.navigator.getCurrentPath();
    String fullPath = new StringBuilder(String.valueOf(currentPath)).append(currentPath.endsWith(File.separator) ? "" : File.separator).append(result).toString();
    // A result that is a shortcut or names a folder is not shown; the box is cleared instead.
    if ((result != null) && (result.length() > 0) && (!result.endsWith(".lnk")) && (!new File(fullPath).isDirectory()))
    {
      ((ETextField)this.dialog.fileNameBox.getEditor()).setText(result);
      ((ETextField)this.dialog.fileNameBox.getEditor()).setCaretPosition(0);
    }
    else
    {
      ((ETextField)this.dialog.fileNameBox.getEditor()).setText("");
    }
    // selectedName keeps the full file name of the clicked tile for resolveSelection.
    this.selectedName = ((FileButton)source).fileName;
    repaint();
  }
  
  /**
   * True only for the .ecc, .ecs, .epd, .ebw and .ead suffixes; the match is case-sensitive.
   */
  static boolean isPreviewableFormat(String path)
  {
    if ((!path.endsWith(".ecc")) && (!path.endsWith(".ecs")) && (!path.endsWith(".epd")) && (!path.endsWith(".ebw")) && (!path.endsWith(".ead"))) {
      return false;
    }
    return true;
  }
  
  /**
   * Rebuilds the name box from every selected tile in open grid mode, or whenever fileType is not
   * 4, 13, 1, 5 or 20; otherwise an open dialog's box is cleared.
   */
  private void updateNameFromButtons()
  {
    // The first pass counts selected tiles that are local files, or cloud or name-prefixed entries
    // with a size above zero; that count decides whether names are quoted.
    if (((this.dialog.openMode) && (this.gridMode)) || ((this.fileType != 4) && (this.fileType != 13) && (this.fileType != 1) && (this.fileType != 5) && (this.fileType != 20)))
    {
      String text = ((ETextField)this.dialog.fileNameBox.getEditor()).getText();
      String quoted = "";
      int count = this.buttons != null ? this.buttons.size() : 0;
      String[] names = new String[count];
      int fileCount = 0;
      for (int i = 0; i < count; i++) {
        if (((FileButton)this.buttons.get(i)).selected)
        {
          FileItem item = ((FileButton)this.buttons.get(i)).getItem();
          String name = item.toString();
          String path = item.getName().concat(File.separator).concat(name);
          // Cloud entries count toward quoting and typed-name matching even though the second pass
          // adds only local files.
          if ((new File(path).isFile()) || ((path != null) && ((path.startsWith("云文档")) || (path.startsWith(name))) && (item.getSize() > 0L)))
          {
            fileCount++;
            String fullName = ((FileButton)this.buttons.get(i)).fileName;
            int separator = fullName.lastIndexOf(File.separatorChar);
            String shortName = (separator > 0) && (separator < fullName.length() - 1) ? fullName.substring(separator + 1) : fullName;
            quoted = new StringBuilder(String.valueOf(quoted)).append("\"").append(shortName).append("\" ").toString();
            names[i] = shortName;
          }
        }
      }
      String[] typed = text.split(" ");
      int typedCount = typed != null ? typed.length : 0;
      String result = "";
      for (int i = 0; i < typedCount; i++) {
        if (quoted.contains(typed[i])) {
          for (int j = 0; j < count; j++) {
            if ((names[j] != null) && (names[j].equals(typed[i]))) {
              result = new StringBuilder(String.valueOf(result)).append(typed[i]).append(i < typedCount - 1 ? " " : "").toString();
            }
          }
        }
      }
      // The second pass puts missing local file names in front, as in selectButton.
      for (int i = 0; i < count; i++) {
        if (((FileButton)this.buttons.get(i)).selected)
        {
          FileItem item = ((FileButton)this.buttons.get(i)).getItem();
          String name = item.toString();
          String path = item.getName().concat(File.separator).concat(name);
          if (new File(path).isFile())
          {
            String fullName = ((FileButton)this.buttons.get(i)).fileName;
            int separator = fullName.lastIndexOf(File.separatorChar);
            String shortName = (separator > 0) && (separator < fullName.length() - 1) ? fullName.substring(separator + 1) : fullName;
            if (!result.contains(shortName))
            {
              if ((result != null) && (result.length() > 1) && (result.lastIndexOf("\"") < 0)) {
                result = new StringBuilder("\"").append(result).append("\"").toString();
              }
              result = new StringBuilder(String.valueOf(fileCount > 1 ? "\"" : "")).append(shortName).append(fileCount > 1 ? "\" " : "").append(result).toString();
            }
          }
        }
      }
      // Shortcut results are suppressed, as in updateSelection.
      if ((result != null) && (result.length() > 0) && (!result.endsWith(".lnk")))
      {
        ((ETextField)this.dialog.fileNameBox.getEditor()).setText(result);
        ((ETextField)this.dialog.fileNameBox.getEditor()).setCaretPosition(0);
        return;
      }
      ((ETextField)this.dialog.fileNameBox.getEditor()).setText("");
      return;
    }
    if (this.dialog.openMode) {
      ((ETextField)this.dialog.fileNameBox.getEditor()).setText("");
    }
  }
  
  /**
   * Grid drags select the tiles that intersect the rubber band; table drags extend the cell
   * selection, with icon-view rows clamped to one column's height and the anchor and lead
   * maintained by hand.
   */
  @Override
  public void mouseDragged(MouseEvent event)
  {
    // Rubber-band selection works only with multi-selection on.
    if ((event.getSource() == this.gridPanel) && (multiSelect))
    {
      Point point = event.getPoint();
      this.dragging = true;
      if ((this.buttons != null) && (this.pressPoint != null))
      {
        // The rectangle is normalised from the press and current points; e.g. a press at (100, 50)
        // dragged to (40, 120) gives x 40, y 50, width 60, height 70.
        int left = this.pressPoint.x > point.x ? point.x : this.pressPoint.x;
        int width = Math.abs(this.pressPoint.x - point.x);
        int top = this.pressPoint.y > point.y ? point.y : this.pressPoint.y;
        int height = Math.abs(this.pressPoint.y - point.y);
        Rectangle rectangle = new Rectangle(left, top, width, height);
        // Tiles inside the rectangle are selected and all others cleared, so shrinking the band
        // deselects tiles again.
        for (FileButton button : (Vector<FileButton>)this.buttons)
        {
          if (rectangle.intersects(button.getBounds()))
          {
            if (!button.selected) {
              button.setSelected(true);
            }
            continue;
          }
          button.setSelected(false);
        }
        // The name box follows the band while it is dragged.
        updateNameFromButtons();
        repaint();
        return;
      }
      return;
    }
    // Table drags are ignored when the source index is 0.
    JTable table = getTable();
    // The drag starts at the point recorded by the last mouseMoved call, so a drag without a
    // preceding move has no start point.
    if ((table != null) && (this.dialog.sourceBox.getSourceIndex() != 0))
    {
      int startRow = table.rowAtPoint(this.mousePoint);
      int startColumn = this.viewMode == 1 ? 0 : table.columnAtPoint(this.mousePoint);
      // The drag is ignored while the selection recorded at that move is the start cell.
      if ((this.movedRow == startRow) && (this.movedColumn == startColumn)) {
        return;
      }
      int endRow = table.rowAtPoint(event.getPoint());
      int endColumn = this.viewMode == 1 ? 0 : table.columnAtPoint(event.getPoint());
      if ((endRow < 0) || (endColumn < 0)) {
        return;
      }
      // Cells past the data are pulled back to the last valid row of their column; e.g. with 25
      // rows, 10 per column and start column 2, row 8 (index 28) becomes row 4.
      int size = this.tableModel.getDataVector().size();
      if ((startRow + startColumn * ShellFileIcons.defaultIconCount > size) && (endRow + endColumn * ShellFileIcons.defaultIconCount > size)) {
        return;
      }
      // When only one end lies past the data, that end alone is clamped.
      if (startRow + startColumn * ShellFileIcons.defaultIconCount > size) {
        startRow = size - startColumn * ShellFileIcons.defaultIconCount - 1;
      }
      if (endRow + endColumn * ShellFileIcons.defaultIconCount > size) {
        endRow = size - endColumn * ShellFileIcons.defaultIconCount - 1;
      }
      // List and detail views select plain row and column intervals.
      if ((this.viewMode != 0) && (this.viewMode != 3))
      {
        table.setRowSelectionInterval(startRow, endRow);
        table.setColumnSelectionInterval(startColumn, endColumn);
      }
      else
      {
        // Icon views keep a cell's selection index in the row model next to the row itself; e.g.
        // with 10 per column an anchor of 1023 gives row 3, and a column anchor of 1023 gives
        // column 2.
        ListSelectionModel rowSelection = table.getSelectionModel();
        ListSelectionModel columnSelection = table.getColumnModel().getSelectionModel();
        // anchors of 1000 and above encode an index offset by 1000
        int anchorRow = rowSelection.getAnchorSelectionIndex();
        if (anchorRow >= 1000) {
          anchorRow = anchorRow - 1000 - (anchorRow - 1000) / ShellFileIcons.defaultIconCount * ShellFileIcons.defaultIconCount;
        }
        int anchorColumn = columnSelection.getAnchorSelectionIndex();
        if (anchorColumn >= 1000) {
          anchorColumn = (anchorColumn - 1000) / ShellFileIcons.defaultIconCount;
        }
        // Rows are clamped to the last row of a column, defaultIconCount − 1.
        if (startRow >= ShellFileIcons.defaultIconCount) {
          startRow = ShellFileIcons.defaultIconCount - 1;
        }
        if (endRow >= ShellFileIcons.defaultIconCount) {
          endRow = ShellFileIcons.defaultIconCount - 1;
        }
        // If the anchor is the start cell but that cell is not selected, it is selected first so
        // the range has a start.
        if ((anchorRow == startRow) && (anchorColumn == startColumn) && (!table.isCellSelected(startRow, startColumn))) {
          table.changeSelection(startRow, startColumn, false, false);
        }
        int minRow = Math.min(startRow, endRow);
        int maxRow = Math.max(startRow, endRow);
        int minColumn = Math.min(startColumn, endColumn);
        int maxColumn = Math.max(startColumn, endColumn);
        // Shift restarts the selection at the top-left corner of the dragged rectangle.
        if (event.isShiftDown()) {
          table.changeSelection(minRow, minColumn, false, false);
        }
        // An anchor outside the rectangle is moved to its top-left corner (toggling when Ctrl is
        // held), and the anchor is read again.
        if ((anchorRow < minRow) || (anchorRow > maxRow) || (anchorColumn < minColumn) || (anchorColumn > maxColumn))
        {
          table.changeSelection(minRow, minColumn, event.isControlDown(), false);
          anchorRow = rowSelection.getAnchorSelectionIndex();
          if (anchorRow >= 1000) {
            anchorRow = anchorRow - 1000 - (anchorRow - 1000) / ShellFileIcons.defaultIconCount * ShellFileIcons.defaultIconCount;
          }
          anchorColumn = columnSelection.getAnchorSelectionIndex();
          if (anchorColumn >= 1000) {
            anchorColumn = (anchorColumn - 1000) / ShellFileIcons.defaultIconCount;
          }
        }
        if ((anchorRow >= minRow) && (anchorRow <= maxRow) && (anchorColumn >= minColumn) && (anchorColumn <= maxColumn))
        {
          // Ctrl adds every cell in the rectangle by both its row and its selection index, then
          // returns without moving the lead.
          if (event.isControlDown())
          {
            for (int row = minRow; row <= maxRow; row++) {
              for (int column = minColumn; column <= maxColumn; column++)
              {
                rowSelection.addSelectionInterval(row, row);
                int index = ((CellEditorTable)table).toSelectionIndex(row, column);
                rowSelection.addSelectionInterval(index, index);
                columnSelection.addSelectionInterval(column, column);
              }
            }
            return;
          }
          // Without Ctrl the lead goes to whichever corner is not the anchor, e.g. end row and end
          // column when the drag began at the anchor.
          int leadRow = startRow == anchorRow ? endRow : startRow;
          int leadColumn = startColumn == anchorColumn ? endColumn : startColumn;
          rowSelection.setLeadSelectionIndex(leadRow);
          rowSelection.setLeadSelectionIndex(((CellEditorTable)table).toSelectionIndex(leadRow, leadColumn));
          columnSelection.setLeadSelectionIndex(leadColumn);
        }
      }
    }
  }
  
  /**
   * Records the pointer and the selected cell so the next drag knows where it began.
   */
  @Override
  public void mouseMoved(MouseEvent event)
  {
    JTable table = getTable();
    if (table != null)
    {
      this.mousePoint = event.getPoint();
      this.movedRow = table.getSelectedRow();
      this.movedColumn = table.getSelectedColumn();
    }
  }
  
  /**
   * Switches to the tile grid: list view is first switched to icon view, then a new grid panel
   * with mouse, wheel and key listeners is filled, laid out 726 DPI-scaled pixels wide and placed
   * in the viewport.
   */
  protected void showGridView()
  {
    // viewMode is set to 2 below even though showIconView sets it to 0 first.
    if (this.viewMode == 1) {
      showIconView();
    }
    if (this.scrollPane.getViewport().getComponentCount() != 0) {
      this.scrollPane.getViewport().removeAll();
    }
    if (this.thumbnailPanel != null) {
      remove(this.thumbnailPanel);
    }
    this.viewMode = 2;
    // A new grid panel is built on every call.
    this.gridPanel = new EPanel();
    this.gridPanel.addMouseListener(this);
    this.gridPanel.addMouseMotionListener(this);
    this.gridPanel.setBackground(Color.WHITE);
    this.gridPanel.setOpaque(true);
    populateGrid();
    layoutButtons(this.buttons, UIConstants.DPIAdjust(726));
    this.gridPanel.addMouseWheelListener(this);
    this.gridPanel.addKeyListener(this);
    this.scrollPane.getViewport().add(this.gridPanel);
    this.scrollPane.setHorizontalScrollBarPolicy(31);
    this.scrollPane.setVerticalScrollBarPolicy(20);
    // A unit increment of 50 makes each wheel or arrow step move about one tile row.
    this.scrollPane.getVerticalScrollBar().setUnitIncrement(50);
    doLayout();
  }
  
  /**
   * Rebuilds the tiles from loadItems, giving each its index as row, and preselects the tile whose
   * name matches the model's selected row. In the recent location tiles are sorted by date and
   * trimmed to the configured maximum.
   */
  private void populateGrid()
  {
    pendingName = null;
    this.buttons.clear();
    loadItems();
    int size = this.itemModel.getSize();
    // The selected row's path is split at its last backslash; without one, no tile is preselected.
    int selected = this.tableModel.findSelectedRow();
    int separator = this.tableModel.getValueAt(selected, 0).toString().lastIndexOf("\\");
    for (int i = 0; i < size; i++)
    {
      FileButton button = new FileButton(this, (FileItem)this.itemModel.elementAt(i));
      button.setRow(i);
      button.addActionListener(this);
      button.addMouseListener(this);
      button.addKeyListener(this);
      this.buttons.add(button);
      // Every tile reports actions, mouse and key events to this panel, which is how selectButton
      // and the key handlers receive them.
      if (separator != -1)
      {
        String name = this.tableModel.getValueAt(selected, 0).toString().substring(separator + 1);
        if ((name != null) && (!name.equals("")) && (name.equals(button.getFileName()))) {
          button.setSelected(true);
        }
      }
    }
    // For recent items the list is sorted by DateComparator and cut from the end until it fits
    // getMaxRecentCount, e.g. 30 items and a maximum of 25 drop the last 5.
    if ((this.buttons != null) && (this.dialog.navigator != null) && ("最近访问".equals(this.dialog.navigator.getCurrentPath())))
    {
      int maxCount = this.context.getRecentSettings().getMaxRecentCount();
      this.buttons.sort(new DateComparator(this));
      while (this.buttons.size() > maxCount) {
        this.buttons.removeElementAt(this.buttons.size() - 1);
      }
    }
  }
  
  /**
   * Places tiles in rows of fixed-size cells and sizes the panel to fit. With a DPI scale of 1 and
   * width 726, three 220-wide tiles fit per row; seven tiles make two full rows plus one, and the
   * panel becomes 3 × 88 = 264 pixels high.
   */
  private void layoutButtons(Vector items, int width)
  {
    this.gridPanel.removeAll();
    this.gridPanel.updateUI();
    int panelWidth = width;
    int buttonWidth = UIConstants.DPIAdjust(220);
    int buttonHeight = UIConstants.DPIAdjust(64);
    int topGap = UIConstants.DPIAdjust(12);
    int bottomGap = UIConstants.DPIAdjust(12);
    int leftGap = UIConstants.DPIAdjust(8);
    int rightGap = UIConstants.DPIAdjust(16);
    // At least one column is used even when the width is below one tile.
    this.columnsPerRow = Math.max(1, panelWidth / buttonWidth);
    int count = items.size();
    int fullRows = count / this.columnsPerRow;
    int remainder = count % this.columnsPerRow;
    // Each row is 64 high plus 12 above and 12 below; a partly filled last row counts as a full
    // row.
    this.gridPanel.setPreferredSize(new Dimension(panelWidth, ((remainder == 0 ? 0 : 1) + fullRows) * (buttonHeight + topGap + bottomGap)));
    int index = 0;
    for (int row = 0; row < fullRows; row++) {
      for (int column = 0; column < this.columnsPerRow; column++)
      {
        // Tiles are 244 pixels apart horizontally (220 + 16 + 8) and start 8 in, giving x of 8,
        // 252 and 496 in the first three columns; y is row × 88 + 12.
        EBeanUtilities.added((EButton)items.get(index), this.gridPanel, column * (buttonWidth + rightGap + leftGap) + leftGap, row * (buttonHeight + topGap + bottomGap) + topGap, buttonWidth, buttonHeight);
        index++;
      }
    }
    // The leftover tiles fill the last row from the left.
    for (int column = 0; column < remainder; column++)
    {
      EBeanUtilities.added((EButton)items.get(index), this.gridPanel, column * (buttonWidth + rightGap + leftGap) + leftGap, fullRows * (buttonHeight + topGap + bottomGap) + topGap, buttonWidth, buttonHeight);
      index++;
    }
  }
  
  /**
   * Fills itemModel for the grid. Cloud and team folders are listed through the web API, folders
   * first and then files that match the selected filter; local folders come from collectPaths or
   * the table, with recent-list dates; the recent location also appends cached recent cloud files.
   */
  private void loadItems()
  {
    if (this.itemModel == null) {
      this.itemModel = new DefaultListModel<>();
    } else {
      this.itemModel.removeAllElements();
    }
    String currentPath = this.dialog.navigator.getCurrentPath();
    // A failed or unparsable cloud listing leaves the grid empty.
    if ((currentPath != null) && ((currentPath.startsWith("云文档")) || (currentPath.startsWith("团队文档"))))
    {
      String listing = CloudAccount.listFolder(CloudAccount.getUserProperties() == null ? "" : CloudAccount.getUserProperties().getProperty("webToken"), this.dialog.navigator.toCloudPath(currentPath));
      if (listing == null) {
        return;
      }
      List list = WebOfficeHelper.parseFileList(listing);
      if (list != null)
      {
        int size = list.size();
        for (int i = 0; i < size; i++) {
          // Cloud folders are added first, then files, so folders lead the grid.
          if (((SimpleFileinfo)list.get(i)).isFolder)
          {
            ImageIcon icon = ImageLoader.getIcon(8158);
            FileItem item = new FileItem(((SimpleFileinfo)list.get(i)).fileName, icon, currentPath, (int)((SimpleFileinfo)list.get(i)).getSize(), ((SimpleFileinfo)list.get(i)).getModifiedTime(), false, ((SimpleFileinfo)list.get(i)).isFolder);
            this.itemModel.addElement(item);
          }
        }
        int fileCount = list.size();
        for (int i = 0; i < fileCount; i++) {
          if (!((SimpleFileinfo)list.get(i)).isFolder)
          {
            // Without a selected filter the listing stops, leaving only the folders.
            FileFilter filter = (FileFilter)this.dialog.getSelectedFilter();
            if (filter == null) {
              return;
            }
            String description = filter.getDescription();
            // Extensions come from the filter description; e.g. "Documents (*.doc; *.docx)"
            // becomes ".doc; *.docx" and the regular expression "; *." then gives [".doc",
            // ".docx"]. A description yielding ".*" accepts every file.
            String[] extensions = description.substring(description.indexOf('(') + 2, description.indexOf(')')).split("; *.");
            if ((extensions[0].equals(".*")) || (matchesName(((SimpleFileinfo)list.get(i)).fileName, extensions)))
            {
              Icon icon = ShellFileIcons.getFileTypeIcon(((SimpleFileinfo)list.get(i)).fileName, true);
              FileItem item = new FileItem(((SimpleFileinfo)list.get(i)).fileName, icon, currentPath, (int)((SimpleFileinfo)list.get(i)).getSize(), ((SimpleFileinfo)list.get(i)).getModifiedTime(), false, ((SimpleFileinfo)list.get(i)).isFolder);
              this.itemModel.addElement(item);
            }
          }
        }
        return;
      }
      return;
    }
    // Local paths come from collectPaths; when it finds nothing outside the recent location, the
    // string paths in the table's first column are used instead.
    String[] paths = collectPaths();
    int fromTable = 0;
    // fromTable also decides the icon: rows taken from the table get a 64-pixel thumbnail when one
    // exists.
    if ((paths == null) && (this.tableModel.getRowCount() > 0) && (!this.dialog.navigator.getCurrentPath().equals("最近访问")))
    {
      fromTable = 1;
      int count = 0;
      paths = new String[this.tableModel.getRowCount()];
      int rowCount = this.tableModel.getRowCount();
      for (int i = 0; i < rowCount; i++) {
        if ((this.tableModel.getValueAt(i, 0) instanceof String)) {
          paths[(count++)] = ((String)this.tableModel.getValueAt(i, 0));
        }
      }
    }
    if (paths != null)
    {
      int length = paths.length;
      for (int i = 0; i < length; i++) {
        if ((paths[i] != null) && (paths[i].length() != 0))
        {
          File file = new File(paths[i]);
          if (file != null)
          {
            boolean directory;
            // In a roots listing or the network view, the directory flag comes from the drive list
            // entry at the same index.
            if ((!this.dialog.sourceBox.isNetworkView()) && ((currentPath == null) || (!currentPath.equals(rootsPath)))) {
              directory = file.isDirectory();
            } else {
              directory = ((File)((Object[])ShellFileIcons.listDrives().get(i))[0]).isDirectory();
            }
            String parent = paths[i];
            int separator;
            // FTP paths split at the last "/"; paths starting with "user_" have "/" turned into
            // backslashes before splitting at the platform separator.
            if (parent.toLowerCase().startsWith("ftp://"))
            {
              separator = parent.lastIndexOf("/");
            }
            else
            {
              if (parent.toLowerCase().startsWith("user_")) {
                parent = parent.replaceAll("/", "\\\\");
              }
              separator = parent.lastIndexOf(File.separator);
            }
            // The parent is cut at the last separator; when UIConstants.OS is 1, a separator at
            // position 0 also cuts, leaving an empty parent for entries directly under "/".
            if ((separator > 0) || ((UIConstants.OS == 1) && (separator == 0))) {
              parent = parent.substring(0, separator);
            }
            // The tile name is the text after the last slash or backslash.
            String path = paths[i];
            int backslash = path.lastIndexOf('\\');
            int slash = path.lastIndexOf('/');
            if (backslash < slash) {
              backslash = slash;
            }
            String name = backslash >= 0 ? path.substring(backslash + 1) : path;
            Icon icon;
            if (fromTable != 0)
            {
              icon = FileViewSupport.getThumbnail(paths[i], UIConstants.DPIAdjust(64));
              if (icon == null) {
                icon = ShellFileIcons.getFileTypeIcon(paths[i], true);
              }
            }
            else
            {
              icon = ShellFileIcons.getFileTypeIcon(paths[i], true);
            }
            // The date prefers the modification time of a same-named entry, ignoring a .lnk
            // ending, in the Recent folder under application path 4.
            String recentDir = AppPaths.getPath(4).concat(File.separator).concat("Recent");
            File[] recentFiles = new File(recentDir).listFiles();
            if (recentFiles != null)
            {
              int recentCount = recentFiles.length;
              for (int j = 0; j < recentCount; j++)
              {
                String recentName = recentFiles[j].getName();
                int recentBackslash = recentName.lastIndexOf('\\');
                int recentSlash = recentName.lastIndexOf('/');
                if (recentBackslash < recentSlash) {
                  recentBackslash = recentSlash;
                }
                if ((recentName != null) && (recentName.endsWith(".lnk"))) {
                  recentName = recentName.substring(0, recentName.lastIndexOf("."));
                }
                // When UIConstants.OS is 1 the time is read without following links, so a
                // shortcut's own time is used; a read failure clears recentTimeFound.
                if ((recentBackslash >= 0 ? recentName.substring(recentBackslash + 1) : recentName).equals(file.getName()))
                {
                  if (UIConstants.OS == 1) {
                    try
                    {
                      this.lastModifiedTime = Files.getFileAttributeView(recentFiles[j].toPath(), BasicFileAttributeView.class, LinkOption.NOFOLLOW_LINKS).readAttributes().lastModifiedTime().toMillis();
                      this.recentTimeFound = true;
                      break;
                    }
                    catch (Exception e)
                    {
                      this.recentTimeFound = false;
                      break;
                    }
                  }
                  this.lastModifiedTime = recentFiles[j].lastModified();
                  this.recentTimeFound = true;
                  break;
                }
              }
            }
            // When recentTimeFound is still false, the file's own modification time is used.
            if (!this.recentTimeFound) {
              this.lastModifiedTime = file.lastModified();
            }
            FileItem item = new FileItem(name, icon, parent, file.length(), new Date(this.lastModifiedTime), true, directory);
            this.itemModel.addElement(item);
          }
        }
      }
    }
    // Recent cloud files are fetched only on the first recent-location load and added after the
    // local items.
    if ((currentPath != null) && (currentPath.equals("最近访问")) && (CloudAccount.getUserProperties() != null))
    {
      this.recentCloudFiles = (this.recentCloudFiles == null ? WebOfficeHelper.getRecentFiles(CloudAccount.getUserProperties()) : this.recentCloudFiles);
      if (this.recentCloudFiles != null)
      {
        int size = this.recentCloudFiles.size();
        for (int i = 0; i < size; i++)
        {
          Icon icon;
          if (((SimpleFileinfo)this.recentCloudFiles.get(i)).isFolder) {
            icon = ImageLoader.getIcon(8158);
          } else {
            icon = ShellFileIcons.getFileTypeIcon(((SimpleFileinfo)this.recentCloudFiles.get(i)).fileName, true);
          }
          FileItem item = new FileItem(((SimpleFileinfo)this.recentCloudFiles.get(i)).fileName, icon, ((SimpleFileinfo)this.recentCloudFiles.get(i)).fileName, (int)((SimpleFileinfo)this.recentCloudFiles.get(i)).getSize(), ((SimpleFileinfo)this.recentCloudFiles.get(i)).getModifiedTime(), false, ((SimpleFileinfo)this.recentCloudFiles.get(i)).getFileId(), ((SimpleFileinfo)this.recentCloudFiles.get(i)).isFolder);
          this.itemModel.addElement(item);
        }
      }
    }
  }
  
  /**
   * Returns candidate paths for the grid: folders then files for a local folder, recent files for
   * the recent location, or filtered drive roots. It returns null when nothing is found.
   */
  public String[] collectPaths()
  {
    String currentPath = this.dialog.navigator.getCurrentPath();
    File[] files = null;
    // The recent location starts from the recent-file list instead of a directory listing.
    if ((currentPath != null) && (currentPath.equals("最近访问")))
    {
      String[] recent = this.context.getRecentFileList().getRecentFiles();
      if (recent == null) {
        return null;
      }
      files = new File[recent.length];
      int length = recent.length;
      for (int i = 0; i < length; i++) {
        files[i] = new File(recent[i]);
      }
    }
    // Outside the network view and the roots folder, each entry goes through collectFile, which
    // sorts it into the folder or file list.
    if ((!this.dialog.sourceBox.isNetworkView()) && ((currentPath == null) || (!currentPath.equals(rootsPath))))
    {
      if (currentPath != null)
      {
        this.filePaths = null;
        this.folderPaths = null;
        File directory = new File(currentPath);
        if (files == null) {
          files = directory.listFiles();
        }
        if (files != null)
        {
          int length = files.length;
          for (int i = 0; i < length; i++) {
            collectFile(files[i]);
          }
        }
        // Empty lists come back from toArray as null, which selects the return case below.
        String[] folders = toArray(this.folderPaths);
        String[] plainFiles = toArray(this.filePaths);
        if ((folders == null) && (plainFiles == null)) {
          return null;
        }
        if (plainFiles == null) {
          return folders;
        }
        if (folders == null) {
          return plainFiles;
        }
        // Folders are copied first and files after them.
        String[] all = new String[plainFiles.length + folders.length];
        System.arraycopy(folders, 0, all, 0, folders.length);
        System.arraycopy(plainFiles, 0, all, folders.length, plainFiles.length);
        return all;
      }
      return null;
    }
    // In the roots case the current path is recorded as rootsPath, so loadItems and later calls
    // recognise it.
    rootsPath = currentPath;
    Vector roots = ShellFileIcons.listDrives();
    if (roots == null) {
      return null;
    }
    int size = roots.size();
    String[] paths = new String[size];
    for (int i = 0; i < size; i++)
    {
      Object[] root = (Object[])roots.get(i);
      // When UIConstants.OS is 0 every drive entry is a File; on other systems a "/" entry
      // replaces the whole list with the children of "/".
      if (UIConstants.OS == 0)
      {
        if (root != null) {
          paths[i] = ((File)root[0]).getAbsolutePath();
        }
      }
      else if (root != null) {
        if ((root[0] instanceof File))
        {
          paths[i] = ((File)root[0]).getAbsolutePath();
        }
        else if (((root[0] instanceof String)) && ("/".equals(root[0])))
        {
          // If "/" cannot be listed the method returns null.
          File[] children = new File("/").listFiles();
          if (children != null)
          {
            paths = new String[children.length];
            int length = children.length;
            for (int j = 0; j < length; j++) {
              paths[j] = children[j].getAbsolutePath();
            }
            continue;
          }
          return null;
        }
      }
    }
    // Directories, non-files, shortcuts and files accepted by the selected filter are kept.
    Vector accepted = new Vector<>();
    FileFilter filter = (FileFilter)this.dialog.getSelectedFilter();
    int count = paths != null ? paths.length : 0;
    for (int i = 0; i < count; i++)
    {
      File file = new File(paths[i]);
      if ((!file.isFile()) || (file.isDirectory()) || (filter.accept(file, file.getName(), false, false)) || (file.getAbsolutePath().endsWith(".lnk"))) {
        accepted.add(paths[i]);
      }
    }
    String[] result = new String[accepted != null ? accepted.size() : 0];
    accepted.toArray(result);
    return result;
  }
  
  /**
   * Converts a string list to an array, returning null rather than an empty array so callers can
   * tell that nothing was collected.
   */
  public String[] toArray(ArrayList list)
  {
    if ((list != null) && (list.size() != 0))
    {
      int size = list.size();
      String[] array = new String[size];
      for (int i = 0; i < size; i++) {
        array[i] = ((String)list.get(i));
      }
      return array;
    }
    return null;
  }
  
  /**
   * Adds one directory entry to folderPaths or filePaths after filtering. Shortcuts to folders
   * count as folders; files must match the selected filter's extensions; hidden entries and some
   * dot-named entries are skipped.
   */
  private void collectFile(File file)
  {
    if (file == null) {
      return;
    }
    String currentPath = this.dialog.navigator.getCurrentPath();
    String absolutePath = file.getAbsolutePath();
    String target = null;
    // A .lnk file is resolved so a shortcut to a folder is listed with the folders.
    if ((absolutePath != null) && (absolutePath.endsWith(".lnk"))) {
      target = ShortcutResolver.resolve(file.getAbsolutePath());
    }
    int folderLink = 0;
    if ((target != null) && (new File(target).isDirectory())) {
      folderLink = 1;
    }
    // Plain files must match an extension from the filter description, parsed as in loadItems;
    // without a filter the file is dropped.
    if ((file.isFile()) && (folderLink == 0))
    {
      FileFilter filter = (FileFilter)this.dialog.getSelectedFilter();
      if (filter == null) {
        return;
      }
      String description = filter.getDescription();
      // The description is parsed from two characters after "(" up to ")" and split with the
      // regular expression "; *.".
      String[] extensions = description.substring(description.indexOf('(') + 2, description.indexOf(')')).split("; *.");
      if ((!extensions[0].equals(".*")) && (!matchesFilter(file, extensions))) {
        return;
      }
    }
    if (currentPath != null)
    {
      // A negative attribute value from DirectoryModel drops the entry.
      int attributes = DirectoryModel.getAttributes(file, absolutePath);
      if (attributes < 0) {
        return;
      }
      // Entries with attribute bit 0x2 are kept only when hidden items are shown; when
      // UIConstants.OS is 0 the native layer decides, otherwise they are always shown.
      int hidden = (attributes & 0x2) != 0 ? 1 : 0;
      boolean showHidden = true;
      if (UIConstants.OS == 0) {
        showHidden = ENativeMethods.isWindowFolderFileHidden();
      }
      if ((!showHidden) && (hidden != 0)) {
        return;
      }
      // When UIConstants.OS is 1, entries with attribute bit 0x10 whose name starts with a dot are
      // skipped.
      if (((attributes & 0x10) != 0) && (UIConstants.OS == 1) && (file.getName().startsWith("."))) {
        return;
      }
    }
    String path = file.getAbsolutePath();
    int separator;
    if (path.toLowerCase().startsWith("ftp://"))
    {
      separator = path.lastIndexOf("/");
    }
    else
    {
      if (path.toLowerCase().startsWith("user_")) {
        path = path.replaceAll("/", "\\\\");
      }
      separator = path.lastIndexOf(File.separator);
    }
    if (separator > 0) {
      path.substring(0, separator);
    }
    String name = file.getName();
    int backslash = name.lastIndexOf('\\');
    int slash = name.lastIndexOf('/');
    if (backslash < slash) {
      backslash = slash;
    }
    String shortName = backslash >= 0 ? name.substring(backslash + 1) : name;
    // Anything that is not a directory and not a folder shortcut goes to filePaths.
    if ((!file.isDirectory()) && (folderLink == 0))
    {
      if (this.filePaths == null) {
        this.filePaths = new ArrayList<>();
      }
      this.filePaths.add(file.getAbsolutePath());
    }
    else
    {
      if (this.folderPaths == null) {
        this.folderPaths = new ArrayList<>();
      }
      this.folderPaths.add(file.getAbsolutePath());
    }
  }
  
  /**
   * True when the file name ends with one of the extensions, compared case-insensitively, or with
   * the extension plus ".lnk", compared case-sensitively. An empty array accepts everything. For
   * [".doc"], "A.DOC" and "a.doc.lnk" match but "a.DOC.lnk" does not.
   */
  private static boolean matchesFilter(File file, String[] extensions)
  {
    if (extensions.length > 0)
    {
      String[] values = extensions;
      int length = extensions.length;
      for (int i = 0; i < length; i++)
      {
        String extension = values[i];
        if (file.getName().toLowerCase().endsWith(extension.toLowerCase())) {
          return true;
        }
        if (file.getName().endsWith(extension.concat(".lnk"))) {
          return true;
        }
      }
      return false;
    }
    return true;
  }
  
  /**
   * Same rule as matchesFilter, applied to a bare name such as a cloud file name.
   */
  private static boolean matchesName(String name, String[] extensions)
  {
    if (extensions.length > 0)
    {
      String[] values = extensions;
      int length = extensions.length;
      for (int i = 0; i < length; i++)
      {
        String extension = values[i];
        if (name.toLowerCase().endsWith(extension.toLowerCase())) {
          return true;
        }
        if (name.endsWith(extension.concat(".lnk"))) {
          return true;
        }
      }
      return false;
    }
    return true;
  }
  
  /**
   * Maps the home directory to 桌面 (Desktop) and the documents path to 我的文档 (My Documents),
   * ignoring case; any other path returns null.
   */
  public String getDisplayName(String path)
  {
    // For paths containing ".gvfs", the native route table is loaded once, if it has not been
    // loaded yet.
    if ((!FileViewSupport.routesLoaded()) && (path != null) && (path.indexOf(".gvfs") >= 0)) {
      ENativeMethods.getRouteinesToFilesystem();
    }
    String documents = AppPaths.getPath(0);
    // The path must not be null here.
    if (path.equalsIgnoreCase(ShellFileIcons.homeDirectory.toString())) {
      return "桌面";
    }
    if (path.equalsIgnoreCase(documents)) {
      return "我的文档";
    }
    return null;
  }
  
  /**
   * Tracks Shift (key code 16) and Ctrl (17) pressed on a tile in grid mode; both flags are
   * cleared first, so only the key just pressed counts.
   */
  @Override
  public void keyPressed(KeyEvent event)
  {
    this.shiftDown = false;
    this.controlDown = false;
    // Modifier flags are set only for key events from tiles in grid mode.
    if ((this.gridMode) && ((event.getSource() instanceof FileButton)))
    {
      int keyCode = event.getKeyCode();
      if (keyCode == 16) {
        this.shiftDown = true;
      }
      if (keyCode == 17) {
        this.controlDown = true;
      }
    }
  }
  
  /**
   * Moves the grid selection with the arrow keys (37 to 40): left and right step 1, up and down
   * step columnsPerRow, starting from anchorIndex. For example, with 3 per row, anchor 4 and the
   * down arrow select tile 7.
   */
  protected boolean handleArrowKey(KeyEvent event)
  {
    if ((this.gridMode) && ((event.getSource() instanceof FileButton)) && (this.buttons != null) && (this.buttons.size() > 0))
    {
      int keyCode = event.getKeyCode();
      if ((keyCode == 37) || (keyCode == 39) || (keyCode == 38) || (keyCode == 40))
      {
        if (this.anchorIndex < 0) {
          this.anchorIndex = 0;
        }
        // A negative anchor is treated as 0 before stepping.
        int step = (keyCode != 37) && (keyCode != 39) ? this.columnsPerRow : 1;
        int target = (keyCode != 37) && (keyCode != 38) ? this.anchorIndex + step : this.anchorIndex - step;
        if ((target >= 0) && (target < this.buttons.size()))
        {
          selectButton(this.buttons.get(target));
          return true;
        }
        // A move that would leave the grid still returns true, so the key is treated as handled.
        return true;
      }
    }
    return false;
  }
  
  /**
   * Handles Home (36) and End (35), which select the first or last tile, and the arrow keys, which
   * move from focusIndex. Shift and Ctrl count only when the modifiers are exactly SHIFT_MASK (1)
   * or CTRL_MASK (2).
   */
  @Override
  public void keyReleased(KeyEvent event)
  {
    if ((this.gridMode) && ((event.getSource() instanceof FileButton)))
    {
      int keyCode = event.getKeyCode();
      if ((keyCode != 37) && (keyCode != 39) && (keyCode != 38) && (keyCode != 40))
      {
        // Home and End extend the range when only Shift is held.
        if ((keyCode == 36) || (keyCode == 35))
        {
          this.shiftDown = (event.getModifiers() == 1);
          selectButton(this.buttons.get(keyCode == 36 ? 0 : this.buttons.size() - 1));
        }
      }
      else
      {
        // Arrow moves that would leave the grid are ignored.
        int step = (keyCode != 37) && (keyCode != 39) ? this.columnsPerRow : 1;
        int target = (keyCode != 37) && (keyCode != 38) ? this.focusIndex + step : this.focusIndex - step;
        if ((target < 0) || (target >= this.buttons.size())) {
          return;
        }
        this.shiftDown = (event.getModifiers() == 1);
        this.controlDown = (event.getModifiers() == 2);
        selectButton(this.buttons.get(target));
        repaint();
      }
    }
    // Both modifier flags are cleared after every key release.
    this.shiftDown = false;
    this.controlDown = false;
  }
  
  @Override
  public void keyTyped(KeyEvent event) {}
  
  public boolean isGridMode()
  {
    return this.gridMode;
  }
  
  /**
   * Returns the first recent path that ends with name, or null for an empty name or no match;
   * because it is a suffix test, "a.doc" also matches "/x/ba.doc".
   */
  public String findRecentPath(String name)
  {
    if ((name != null) && (name.length() > 0))
    {
      String[] recent = this.context.getRecentFileList().getRecentFiles();
      if (recent == null) {
        return null;
      }
      String[] paths = recent;
      int length = recent.length;
      for (int i = 0; i < length; i++)
      {
        String path = paths[i];
        if ((path != null) && (path.endsWith(name))) {
          return path;
        }
      }
      return null;
    }
    return null;
  }
  
  public String getPendingName()
  {
    return pendingName;
  }
  
  public String getPendingPath()
  {
    return pendingPath;
  }
  
  private void resetSelectionMode()
  {
    updateSelectionMode(false);
  }
  
  /**
   * Sets the static multiSelect flag: true forces it off; otherwise it is off in the recent
   * location, in the cloud prefix, in open dialogs without multi-selection and in save dialogs,
   * and on elsewhere. The list and icon tables are updated to match.
   */
  public void updateSelectionMode(boolean single)
  {
    if (single)
    {
      multiSelect = false;
    }
    else
    {
      // currentPath is read from the dialog before the null checks on dialog below.
      String currentPath = this.dialog.navigator.getCurrentPath();
      if ((currentPath != null) && ((currentPath.equals("最近访问")) || (currentPath.startsWith("云文档")))) {
        multiSelect = false;
      } else if ((this.dialog != null) && (this.dialog.openMode) && (!((OpenFileDialog)this.dialog).isSelectionEnabled())) {
        multiSelect = false;
      } else if ((this.dialog != null) && (!this.dialog.openMode) && ((this.dialog instanceof FileSaveDialog))) {
        multiSelect = false;
      } else {
        multiSelect = true;
      }
    }
    // Mode 2 is MULTIPLE_INTERVAL_SELECTION and 0 is SINGLE_SELECTION; detail and thumbnail tables
    // are not changed here.
    if (this.listTable != null) {
      if (multiSelect) {
        this.listTable.getSelectionModel().setSelectionMode(2);
      } else {
        this.listTable.getSelectionModel().setSelectionMode(0);
      }
    }
    if (this.iconTable != null) {
      if (multiSelect) {
        this.iconTable.getSelectionModel().setSelectionMode(2);
      } else {
        this.iconTable.getSelectionModel().setSelectionMode(0);
      }
    }
  }
  
  /**
   * Scrolls the grid by wheel units times the unit increment, e.g. 3 units × 50 = 150 pixels.
   */
  @Override
  public void mouseWheelMoved(MouseWheelEvent event)
  {
    if ((this.scrollPane.getVerticalScrollBar() != null) && (this.gridMode))
    {
      int value = this.scrollPane.getVerticalScrollBar().getValue();
      int unitIncrement = this.scrollPane.getVerticalScrollBar().getUnitIncrement();
      // Downward scrolling is skipped when the bar value already equals its maximum; upward
      // scrolling always applies.
      if ((event.getUnitsToScroll() * unitIncrement <= 0) || (value != this.scrollPane.getVerticalScrollBar().getMaximum())) {
        this.scrollPane.getVerticalScrollBar().setValue(value + event.getUnitsToScroll() * unitIncrement);
      }
    }
  }
  
  /**
   * Turns on multiple-interval selection for the list table only.
   */
  public void setMultiSelect()
  {
    if (this.listTable != null) {
      this.listTable.getSelectionModel().setSelectionMode(2);
    }
  }
  
  /**
   * Puts the login panel in the centre without hiding the scroll pane.
   */
  public void showLogin()
  {
    add(this.loginPanel, "Center");
    revalidate();
  }
  
  /**
   * Rebuilds the visible login panel for the current dialog size. When it is hidden, the login
   * panel is removed and the scroll pane is added back in its place.
   */
  public void relayoutLogin()
  {
    if ((this.loginPanel != null) && (this.loginPanel.isVisible()))
    {
      // The content width is the dialog width minus the left pane once the dialog is wider than
      // its default size, and never less than LayoutMetrics.PANEL_WIDTH.
      int contentWidth = ScreenMetrics.rightWidth;
      if (this.dialog.getWidth() > ScreenMetrics.defaultWidth) {
        contentWidth = this.dialog.getWidth() - ScreenMetrics.leftWidth;
      }
      this.loginPanel.removeAll();
      this.loginPanel.setBackground(Color.WHITE);
      this.loginPanel.setBorder(BorderFactory.createLineBorder(new Color(231, 231, 231)));
      this.loginPanel.setOpaque(true);
      Icon icon = ImageLoader.getIcon(8496);
      int panelWidth = contentWidth;
      if (panelWidth < LayoutMetrics.PANEL_WIDTH) {
        panelWidth = LayoutMetrics.PANEL_WIDTH;
      }
      // Extra height beyond the default is split, so each element moves down by half of it; e.g.
      // 100 pixels of extra height moves the icon, text and button down 50.
      int extraHeight = this.dialog.getHeight() > ScreenMetrics.defaultHeight ? this.dialog.getHeight() - ScreenMetrics.defaultHeight : 0;
      int buttonWidth = UIConstants.DPIAdjust(130);
      int textY = UIConstants.DPIAdjust(290) + extraHeight / 2;
      int buttonX = (panelWidth - buttonWidth) / 2;
      int buttonY = UIConstants.DPIAdjust(320) + extraHeight / 2;
      int iconX = (panelWidth - icon.getIconWidth()) / 2;
      int iconY = UIConstants.DPIAdjust(95) + extraHeight / 2;
      if (!this.dialog.openMode)
      {
        textY = UIConstants.DPIAdjust(270) + extraHeight / 2;
        buttonY = UIConstants.DPIAdjust(300) + extraHeight / 2;
        iconY = UIConstants.DPIAdjust(75) + extraHeight / 2;
      }
      this.loginIcon = new ELabel(icon);
      this.loginIcon.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
      this.loginIcon.added(this.loginPanel, iconX, iconY);
      this.loginLabel = new ELabel("使用晨星云盘，可以从任何位置访问你的文件并与任何人共享。");
      // Unlike setViewStyle, the text is centred on the label's own preferred width.
      int textX = (panelWidth - this.loginLabel.getPreferredSize().width) / 2;
      this.loginButton = new PressedStyleButton("立即登录");
      this.loginButton.setPreferredSize(new Dimension(LayoutMetrics.BUTTON_WIDTH, 30));
      this.loginButton.setBounds(buttonX, buttonY, buttonWidth, 40);
      this.loginButton.setBackground(UIConstants.C2019_BUTTON_D_PRESSED);
      this.loginButton.setForeground(Color.WHITE);
      this.loginLabel.added(this.loginPanel, textX, textY);
      this.loginPanel.add(this.loginButton);
      this.loginButton.addActionListener(this);
      // Removing and adding the panel again moves it back to the centre position after the
      // rebuild.
      remove(this.loginPanel);
      add(this.loginPanel, "Center");
    }
    else
    {
      // The scroll pane is added back without a constraint, which BorderLayout treats as the
      // centre.
      if (this.loginPanel != null) {
        remove(this.loginPanel);
      }
      if (this.scrollPane != null)
      {
        remove(this.scrollPane);
        add(this.scrollPane);
      }
    }
  }
}
