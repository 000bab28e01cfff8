/*
 * Runs a modal export wizard whose pages swap inside one fixed-size content panel: a
 * method-selection page, an optional ODBC, JDBC or query source page, and a new-table page. The
 * dialog title doubles as the page marker, so showExportPanel and showSelectPanel read getTitle()
 * to decide where Next and Back lead. The Next button's label tells actionPerformed whether a
 * press advances or finishes. Every page shares one ExportContext, which holds the selected export
 * type, the target and the source. File-type exports skip the source page and end by closing the
 * wizard and prompting for a save file; database exports end by storing the target and source in
 * the context and closing.
 */
package app.export.dialog;

import game.commonkit.DocumentFileKit;
import emo.doors.Document2;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;

import app.sheet.util.error.ErrorHandler;
import app.export.model.ExportContext;
import app.datasource.dialog2.BrowserException;
import app.datasource.dialog2.JdbcSource;
import app.filedialog.FileFilter;
import app.filedialog.OpenFileDialog;
import app.savedialog.FileSaveDialog;
import app.shape.menu.FileDialogs;

import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JPanel;

public class ExportWizardDialog extends EDialog implements ActionListener {
  private static final long serialVersionUID = 1L;
  /**
   * Shared with every page panel and read by each handler; chooseSaveFile sets it to null after a
   * file export, so nothing in this dialog may read it after that point.
   */
  private ExportContext exportConfig;
  private NewTablePanel newTablePanel;
  private SelectMethodPanel selectPanel;
  private OdbcPanel odbcPanel;
  private JdbcPanel jdbcPanel;
  private QueryPanel queryPanel;
  private EButton prevButton;
  private JPanel contentPanel;
  /**
   * Copied from the new-table panel's size in buildUi; every page and the content panel get these
   * bounds, so switching pages never changes the layout.
   */
  private int dialogWidth;
  private int dialogHeight;
  private Color backgroundColor;
  /**
   * Source read from the current source page when Next is pressed there. It stays set even if
   * connecting then fails, is cleared on Back from the new-table page and on teardown, and is
   * exposed to the package through getSelectedSetting.
   */
  private JdbcSource selectedSetting;

  public ExportWizardDialog(Frame frame, boolean modal, ExportContext context) {
    super(frame, true);
    this.exportConfig = context;
    this.backgroundColor = UIConstants.C2019_PANEL;
    buildUi();
  }

  /**
   * Lays everything out with absolute coordinates: the content panel sits at the top, then the
   * buttons go right to left on one row below it, and init receives the total height plus 3. The
   * new-table panel is built first only to size the dialog and stays hidden until a later page
   * adds it.
   */
  private void buildUi() {
    this.newTablePanel = new NewTablePanel(this, this.exportConfig, this.backgroundColor);
    this.newTablePanel.setOpaque(true);
    this.newTablePanel.setBackground(this.backgroundColor);
    this.dialogWidth = this.newTablePanel.panelWidth;
    this.dialogHeight = this.newTablePanel.panelHeight;
    int i = 0;

    this.contentPanel = new JPanel();
    this.contentPanel.setLayout(null);
    this.contentPanel.setOpaque(true);
    this.contentPanel.setBackground(this.backgroundColor);
    this.contentPanel.setBounds(0, i, this.dialogWidth, this.dialogHeight);

    // Hidden here and shown again by showExportPanel when it is added to the content panel.
    this.newTablePanel.setVisible(false);
    this.panel.add(this.contentPanel);
    this.selectPanel = new SelectMethodPanel(this, this.exportConfig, this.dialogWidth, this.dialogHeight);
    this.selectPanel.setBounds(0, 0, this.dialogWidth, this.dialogHeight);
    this.selectPanel.setBackground(this.backgroundColor);

    this.contentPanel.setOpaque(true);
    this.contentPanel.add(this.selectPanel);

    setTitle("选择导出方式");
    // i now marks the top of the button row: the page height plus one vertical gap.
    i += LayoutMetrics.V_GAP + this.dialogHeight;

    // Cancel's right edge lines up with the content width.
    int j = this.dialogWidth - LayoutMetrics.BUTTON_WIDTH;
    this.cancel = new EButton("取消", 'C');
    this.cancel.setBounds(j, i, LayoutMetrics.BUTTON_WIDTH, LayoutMetrics.BUTTON_HEIGHT);
    this.panel.add(this.cancel);
    this.cancel.addActionListener(this);

    // Next and Back both take the width measured from the Back label plus padding, while their x
    // positions still step left by H_GAP plus BUTTON_WIDTH.
    int k = getFontMetrics(UIConstants.FONT).stringWidth("< 上一步(B)") + LayoutMetrics.BUTTON_PADDING;

    j -= LayoutMetrics.H_GAP + LayoutMetrics.BUTTON_WIDTH;
    this.ok = new EButton("下一步(N) >", 'N');
    this.ok.setBounds(j, i, k, LayoutMetrics.BUTTON_HEIGHT);
    this.panel.add(this.ok);
    this.ok.addActionListener(this);

    j -= LayoutMetrics.H_GAP + LayoutMetrics.BUTTON_WIDTH;
    this.prevButton = new EButton("< 上一步(B)", 'B');
    this.prevButton.setBounds(j, i, k, LayoutMetrics.BUTTON_HEIGHT);
    this.panel.add(this.prevButton);
    this.prevButton.addActionListener(this);
    // Back stays disabled on the first page; showExportPanel enables it, and showSelectPanel
    // disables it again on return to the select page.
    this.prevButton.setEnabled(false);
    i += LayoutMetrics.BUTTON_HEIGHT;
    init(-1, this.dialogWidth, i + 3);
  }

  /**
   * On the new-table page Next reads 完成(F), so a press finishes the export; on any other page it
   * advances through showExportPanel.
   */
  @Override
  public void actionPerformed(ActionEvent event) {
    Object source = event.getSource();
    if (source == this.ok) {
      if ("完成(F)".equalsIgnoreCase(this.ok.getText())) {
        int type = this.exportConfig.getSelectedType();
        // Invalid new-table input keeps the wizard open on that page.
        if (!this.newTablePanel.validateInput()) {
          return;
        }
        // For file types the wizard closes first, then chooseSaveFile shows the save prompt and
        // runs the export; the wizard stays closed whether or not a file is chosen.
        if ((type == this.exportConfig.TYPE_DBF) || (type == this.exportConfig.TYPE_MDB) || (type == this.exportConfig.TYPE_ACCDB) ||
          (type == this.exportConfig.TYPE_HTML)) {
          this.exportConfig.setTarget(this.newTablePanel.getTarget());
          close();
          if (!chooseSaveFile()) {
            return;
          }
          return;
        }
        // Database types store the target, then take the source from the panel that matches the
        // type, and close.
        this.exportConfig.setTarget(this.newTablePanel.getTarget());
        if (type == this.exportConfig.TYPE_ODBC) this.exportConfig.setSource(this.odbcPanel.getSource());
        else if (type == this.exportConfig.TYPE_JDBC) this.exportConfig.setSource(this.jdbcPanel.getSource());
        else if (type == this.exportConfig.TYPE_QUERY) this.exportConfig.setSource(this.queryPanel.getSource());
        close();
      } else {
        showExportPanel();
      } } else { if (source == this.prevButton) {
        showSelectPanel(); return; }
      if (source == this.cancel)
        close();
    }
  }

  /**
   * Prompts for the output file and runs the export, returning false when the type has no file
   * format or no file is picked. When OS equals 1 and the login is not hidden it uses
   * FileDialogs.openFiles with a pattern and description pair; otherwise it uses FileSaveDialog
   * with a FileFilter. Both branches build the same FileFilter for the type, which exportToFile
   * receives together with the file.
   */
  private boolean chooseSaveFile() {
    int i = UIConstants.OS;
    // Limits the open-file dialog to one selection, matching the files[0] read below.
    OpenFileDialog.setSingleSelect(true);
    SpreadsheetView sheet = this.exportConfig.getSheet();
    Document2 document = sheet.getDocument();
    File file = null;
    FileFilter filter = null;

    if ((UIConstants.OS != 1) || (DocumentFileKit.isLoginHidden())) {
      FileSaveDialog saveDialog = new FileSaveDialog(document.getApp(), document.getApp().getFrame(), sheet.getActiveSheet().getSheetName(), document);
      saveDialog.setTitle("保存为数据库文件");
      if (this.exportConfig.getSelectedType() == this.exportConfig.TYPE_DBF)
        filter = new FileFilter("dbf", "DBF 4（dBase IV）");
      else if (this.exportConfig.getSelectedType() == this.exportConfig.TYPE_MDB)
        filter = new FileFilter("mdb", "Access 数据库");
      else if (this.exportConfig.getSelectedType() == this.exportConfig.TYPE_ACCDB)
        filter = new FileFilter("accdb", "Access 数据库");
      else if (this.exportConfig.getSelectedType() == this.exportConfig.TYPE_HTML) {
        filter = new FileFilter("html", "网页文件");
      }
      // An export type with no file format ends here before the dialog is shown.
      if (filter == null) return false;
      saveDialog.addFilter(filter);
      saveDialog.selectFilter(filter);
      saveDialog.show();
      file = saveDialog.getSelectedFile();
    } else {
      String[] filterSpec;
      if (this.exportConfig.getSelectedType() == this.exportConfig.TYPE_DBF) {
        filterSpec = new String[] { "*.dbf", "DBF 4（dBase IV）" };
        filter = new FileFilter("dbf", "DBF 4（dBase IV）");
      } else if (this.exportConfig.getSelectedType() == this.exportConfig.TYPE_MDB) {
        filterSpec = new String[] { "*.mdb", "Access 数据库" };
        filter = new FileFilter("mdb", "Access 数据库");
      } else if (this.exportConfig.getSelectedType() == this.exportConfig.TYPE_ACCDB) {
        filterSpec = new String[] { "*.accdb", "Access 数据库" };
        filter = new FileFilter("accdb", "Access 数据库");
      } else if (this.exportConfig.getSelectedType() == this.exportConfig.TYPE_HTML) {
        filterSpec = new String[] { "*.html", "网页文件" };
        filter = new FileFilter("html", "网页文件");
      } else {
        return false;
      }
      File[] files = FileDialogs.openFiles(this, document.getApp(), 1, false, "保存为数据库文件", filterSpec, null, true);
      // A null or empty result leaves file null, so the method returns false below.
      if ((files != null) && (files.length > 0)) file = files[0];
    }
    if (file == null) return false;

    // The context is released after the export attempt, whatever its result; actionPerformed has
    // already closed the wizard by this point.
    boolean exported = this.exportConfig.exportToFile(file, filter);
    this.exportConfig = null;
    return exported;
  }

  /**
   * Advances one page. From the select page it empties the content panel and adds the page for the
   * chosen type: the new-table page with the Finish label for file types, or a source panel that
   * is built on first use and reused afterwards. From a source page it reads the source and
   * connects it against the sheet, and swaps in the new-table page only when that succeeds.
   */
  private void showExportPanel() {
    // The current wizard page is identified by the dialog title.
    String title = getTitle();
    int type = this.exportConfig.getSelectedType();
    if ("选择导出方式".equalsIgnoreCase(title)) {
      this.contentPanel.removeAll();
      this.contentPanel.setLayout(null);
      this.contentPanel.setOpaque(true);
      this.contentPanel.setBackground(this.backgroundColor);
      if ((type == this.exportConfig.TYPE_DBF) || (type == this.exportConfig.TYPE_MDB) || (type == this.exportConfig.TYPE_ACCDB) ||
        (type == this.exportConfig.TYPE_HTML)) {
        setTitle("导出为新表");

        this.prevButton.setEnabled(true);
        this.newTablePanel.setVisible(true);
        this.newTablePanel.setBounds(0, 0, this.dialogWidth, this.dialogHeight);
        // Only refreshFields runs here, whereas the database path below calls resetFields before
        // refreshFields.
        this.newTablePanel.refreshFields();
        this.newTablePanel.repaint();
        this.contentPanel.add(this.newTablePanel);
        this.ok.setText("完成(F)");
        this.ok.setMnemonic('F');
      } else if (type == this.exportConfig.TYPE_ODBC) {
        setTitle("用户 ODBC");
        if (this.odbcPanel == null) {
          this.odbcPanel = new OdbcPanel(this, this.exportConfig, this.dialogWidth, this.dialogHeight);
          this.odbcPanel.setOpaque(true);
          this.odbcPanel.setBackground(this.backgroundColor);
        }
        this.odbcPanel.setVisible(true);
        this.odbcPanel.setBounds(0, 0, this.dialogWidth, this.dialogHeight);
        this.odbcPanel.repaint();
        this.contentPanel.add(this.odbcPanel);
      } else if (type == this.exportConfig.TYPE_JDBC) {
        setTitle("JDBC");
        if (this.jdbcPanel == null) {
          this.jdbcPanel = new JdbcPanel(this, this.exportConfig, this.dialogWidth, this.dialogHeight);
          this.jdbcPanel.setOpaque(true);
          this.jdbcPanel.setBackground(this.backgroundColor);
        }
        // JDBC and query panels are refreshed each time they are shown; the ODBC panel is only
        // repainted.
        this.jdbcPanel.refresh();
        this.jdbcPanel.setVisible(true);
        this.jdbcPanel.setBounds(0, 0, this.dialogWidth, this.dialogHeight);
        this.contentPanel.add(this.jdbcPanel);
      } else if (type == this.exportConfig.TYPE_QUERY) {
        setTitle("查询");
        if (this.queryPanel == null) {
          this.queryPanel = new QueryPanel(this, this.exportConfig, this.dialogWidth, this.dialogHeight);
          this.queryPanel.setOpaque(true);
          this.queryPanel.setBackground(this.backgroundColor);
        }
        this.queryPanel.refresh();
        this.queryPanel.setVisible(true);
        this.queryPanel.setBounds(0, 0, this.dialogWidth, this.dialogHeight);
        this.contentPanel.add(this.queryPanel);
      }
      this.prevButton.setEnabled(true);
    } else {
      // Source-page branch: the source panel for the type is asked for its settings.
      if ((type == this.exportConfig.TYPE_ODBC) || (type == this.exportConfig.TYPE_JDBC) || (type == this.exportConfig.TYPE_QUERY)) {
        if (type == this.exportConfig.TYPE_ODBC) {
          if (this.odbcPanel != null)
            this.selectedSetting = this.odbcPanel.getSource();
        } else if (type == this.exportConfig.TYPE_JDBC) {
          if (this.jdbcPanel != null)
            this.selectedSetting = this.jdbcPanel.getSource();
        } else if (type == this.exportConfig.TYPE_QUERY) {
          if (this.queryPanel != null) {
            this.selectedSetting = this.queryPanel.getSource();
          }
        }
        // A null source keeps the user on the source page without a message.
        if (this.selectedSetting == null) {
          return;
        }
        try {
          // A null connection shows a message and stays on the source page; a BrowserException
          // shows the error and also stays. The returned connection itself is not kept.
          if (this.selectedSetting.connect(this.exportConfig.getSheet()) == null) {
            MessageBox.show("c11596");
            return;
          }
        } catch (BrowserException e) {
          ErrorHandler.showError(e, null);
          return;
        }
        this.contentPanel.removeAll();
        this.contentPanel.setLayout(null);
        this.contentPanel.setOpaque(true);
        this.contentPanel.setBackground(this.backgroundColor);
        setTitle("导出为新表");
        this.prevButton.setEnabled(true);
        this.newTablePanel.setVisible(true);
        this.newTablePanel.setBounds(0, 0, this.dialogWidth, this.dialogHeight);
        this.newTablePanel.resetFields();
        this.newTablePanel.refreshFields();
        this.newTablePanel.repaint();
        this.contentPanel.add(this.newTablePanel);
        this.ok.setText("完成(F)");
        this.ok.setMnemonic('F');
      } else {
        this.contentPanel.removeAll();
        this.contentPanel.setLayout(null);
        this.contentPanel.setOpaque(true);
        this.contentPanel.setBackground(this.backgroundColor);
      }
    }
    this.contentPanel.repaint();
  }

  /**
   * Goes back one page and always empties the content panel first. From the new-table page, file
   * types return to the select page with Back disabled, while database types return to their
   * source page. From a source page it returns to the select page; any other title leaves the
   * content panel empty.
   */
  private void showSelectPanel() {
    this.contentPanel.removeAll();
    this.contentPanel.setLayout(null);
    this.contentPanel.setOpaque(true);
    this.contentPanel.setBackground(this.backgroundColor);
    String title = getTitle();
    int type = this.exportConfig.getSelectedType();
    if ("导出为新表".equalsIgnoreCase(title)) {
      if ((type == this.exportConfig.TYPE_DBF) || (type == this.exportConfig.TYPE_MDB) || (type == this.exportConfig.TYPE_ACCDB) ||
        (type == this.exportConfig.TYPE_HTML)) {
        setTitle("选择导出方式");
        this.prevButton.setEnabled(false);
        this.selectPanel.setBounds(0, 0, this.dialogWidth, this.dialogHeight);
        this.selectPanel.repaint();
        this.contentPanel.add(this.selectPanel);
        this.ok.setText("下一步(N) >");
        this.ok.setMnemonic('N');
      } else {
        if (type == this.exportConfig.TYPE_ODBC) {
          setTitle("用户 ODBC");
          if (this.odbcPanel == null) {
            this.odbcPanel = new OdbcPanel(this, this.exportConfig, this.dialogWidth, this.dialogHeight);
            this.odbcPanel.setOpaque(true);
            this.odbcPanel.setBackground(this.backgroundColor);
          }
          this.odbcPanel.setVisible(true);
          this.odbcPanel.setBounds(0, 0, this.dialogWidth, this.dialogHeight);
          this.odbcPanel.repaint();
          this.contentPanel.add(this.odbcPanel);
        } else if (type == this.exportConfig.TYPE_JDBC) {
          setTitle("JDBC");
          if (this.jdbcPanel == null) {
            this.jdbcPanel = new JdbcPanel(this, this.exportConfig, this.dialogWidth, this.dialogHeight);
            this.jdbcPanel.setOpaque(true);
            this.jdbcPanel.setBackground(this.backgroundColor);
          }
          this.jdbcPanel.refresh();
          this.jdbcPanel.setVisible(true);
          this.jdbcPanel.setBounds(0, 0, this.dialogWidth, this.dialogHeight);
          this.contentPanel.add(this.jdbcPanel);
        } else if (type == this.exportConfig.TYPE_QUERY) {
          setTitle("查询");
          if (this.queryPanel == null) {
            this.queryPanel = new QueryPanel(this, this.exportConfig, this.dialogWidth, this.dialogHeight);
            this.queryPanel.setOpaque(true);
            this.queryPanel.setBackground(this.backgroundColor);
          }
          this.queryPanel.refresh();
          this.queryPanel.setVisible(true);
          this.queryPanel.setBounds(0, 0, this.dialogWidth, this.dialogHeight);
          this.contentPanel.add(this.queryPanel);
        }
        // Forgets the source so that the next Next reads it and connects again.
        this.selectedSetting = null;
        this.ok.setText("下一步(N) >");
        this.ok.setMnemonic('N');
        // Back stays enabled on a source page, since this branch does not change it.
        this.ok.setEnabled(true);
      }
    } else if (("用户 ODBC".equalsIgnoreCase(title)) || ("JDBC".equalsIgnoreCase(title)) || ("查询".equalsIgnoreCase(title))) {
      setTitle("选择导出方式");
      this.prevButton.setEnabled(false);
      this.selectPanel.setBounds(0, 0, this.dialogWidth, this.dialogHeight);
      this.selectPanel.repaint();
      this.contentPanel.add(this.selectPanel);
      this.ok.setText("下一步(N) >");
      this.ok.setMnemonic('N');
      this.ok.setEnabled(true);
    }
    this.contentPanel.repaint();
  }

  /**
   * Gives package code the last source read on a source page, or null.
   */
  JdbcSource getSelectedSetting() {
    return this.selectedSetting;
  }

  /**
   * Teardown hook that drops every page, panel and listener reference held by the wizard. Page
   * panels are cleared with EBeanUtilities.clearComponent, while selectPanel and contentPanel are
   * removed from the dialog. ok and cancel are dereferenced without null checks, relying on
   * buildUi having created both.
   */
  @Override
  protected void extraAction() {
    this.selectedSetting = null;
    this.backgroundColor = null;
    if (this.newTablePanel != null) {
      EBeanUtilities.clearComponent(this.newTablePanel);
      this.newTablePanel = null;
    }
    if (this.selectPanel != null) {
      remove(this.selectPanel);
      this.selectPanel = null;
    }
    if (this.odbcPanel != null) {
      EBeanUtilities.clearComponent(this.odbcPanel);
      this.odbcPanel = null;
    }
    if (this.jdbcPanel != null) {
      EBeanUtilities.clearComponent(this.jdbcPanel);
      this.jdbcPanel = null;
    }
    if (this.queryPanel != null) {
      EBeanUtilities.clearComponent(this.queryPanel);
      this.queryPanel = null;
    }
    if (this.prevButton != null) {
      this.prevButton.removeActionListener(this);
      this.prevButton = null;
    }
    if (this.contentPanel != null) {
      remove(this.contentPanel);
      this.contentPanel = null;
    }
    this.ok.removeActionListener(this);
    this.cancel.removeActionListener(this);
    this.ok = null;
    this.cancel = null;
  }
}
