package app.export.dialog;

import emo.ebeans.ELabel;
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.interfaces.spreadsheet.SpreadsheetView;

import app.datasource.dialog2.CellOverlaySet;
import app.datasource.dialog2.DbImporter;
import app.datasource.dialog2.ImportSource;
import app.datasource.dialog2.JdbcSource;
import app.export.model.ExportContext;

import ui.LayoutMetrics;

import javax.swing.JPanel;

/**
 * The query page of the export wizard: the range goes to the database of the query whose imported
 * block holds the active cell. The page shows the query's name, its connection and its SQL.
 */
public class QueryPanel extends JPanel {
  private static final long serialVersionUID = 1L;

  private static final int LABEL_WIDTH = LayoutMetrics.BUTTON_WIDTH + LayoutMetrics.H_GAP * 2;

  private ExportContext exportConfig;
  private ETextField nameField;
  private ETextField connectionField;
  private ETextArea sqlArea;
  /** The connection of the query found by the last refresh; null when there is none. */
  private JdbcSource source;

  public QueryPanel(ExportWizardDialog wizard, ExportContext context, int width, int height) {
    this.exportConfig = context;
    setLayout(null);
    setSize(width, height);
    int x = LayoutMetrics.H_GAP * 2;
    int y = LayoutMetrics.V_GAP;
    int fieldWidth = width - x * 2 - LABEL_WIDTH;
    int rowHeight = LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.V_GAP;

    this.nameField = new ETextField(null, fieldWidth);
    this.nameField.setEditable(false);
    this.nameField.added(this, x, y, new ELabel("查询(Q):", 'Q'), LABEL_WIDTH, wizard);
    y += rowHeight;
    this.connectionField = new ETextField(null, fieldWidth);
    this.connectionField.setEditable(false);
    this.connectionField.added(this, x, y, new ELabel("数据源(S):", 'S'), LABEL_WIDTH, wizard);
    y += rowHeight;
    int areaHeight = height - y - LayoutMetrics.LABEL_HEIGHT - LayoutMetrics.V_GAP * 2;
    this.sqlArea = new ETextArea(width - x * 2, areaHeight, true);
    this.sqlArea.setEditable(false);
    this.sqlArea.added(this, x, y, new ELabel("SQL 语句(L):", 'L'), 0, wizard);
  }

  /**
   * Finds the query again, since the active cell may have moved since the page was last shown.
   */
  public void refresh() {
    SpreadsheetView view = this.exportConfig.getSheet();
    DbImporter importer = CellOverlaySet.findAtActiveCell(view, view.getActiveSheet());
    ImportSource query = importer == null ? null : importer.getSource();
    this.source = query == null ? null : query.getConnection();
    this.nameField.setText(query == null ? "" : query.getName());
    this.connectionField.setText(this.source == null ? "" : this.source.getTitle());
    this.sqlArea.setText(query == null ? "" : query.getQuery());
  }

  /** The connection of the query at the active cell; null where the cell lies in no query. */
  public JdbcSource getSource() {
    return this.source;
  }
}
