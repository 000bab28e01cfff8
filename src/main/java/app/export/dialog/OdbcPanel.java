package app.export.dialog;

import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.EPassword;
import emo.ebeans.ETextField;
import emo.enative.ENativeMethods;

import app.datasource.dialog2.DataSourceConfig;
import app.datasource.dialog2.JdbcSource;
import app.export.model.ExportContext;

import ui.LayoutMetrics;

import java.util.Vector;

import javax.swing.JPanel;

/**
 * The user ODBC page of the export wizard: the user's ODBC data sources, one of which the range
 * is exported to, with the user and password of the connection.
 */
public class OdbcPanel extends JPanel {
  private static final long serialVersionUID = 1L;

  /** The JDBC driver that reaches an ODBC data source, and the URL prefix naming the source. */
  private static final String ODBC_DRIVER = "sun.jdbc.odbc.JdbcOdbcDriver";
  private static final String ODBC_URL = "jdbc:odbc:";

  private static final int LABEL_WIDTH = LayoutMetrics.BUTTON_WIDTH + LayoutMetrics.H_GAP * 2;

  private EList sourceList;
  private ETextField userField;
  private EPassword passwordField;

  public OdbcPanel(ExportWizardDialog wizard, ExportContext context, int width, int height) {
    setLayout(null);
    setSize(width, height);
    int x = LayoutMetrics.H_GAP * 2;
    int y = LayoutMetrics.V_GAP;
    int rowHeight = LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.V_GAP;
    int listWidth = width - x * 2;
    // The list takes the height the two field rows and the label leave.
    int listHeight = height - y * 2 - rowHeight * 2 - LayoutMetrics.LABEL_HEIGHT - LayoutMetrics.V_GAP;

    this.sourceList = new EList(listWidth, listHeight);
    this.sourceList.setSelectionMode(0);
    this.sourceList.setListData(loadSourceNames());
    this.sourceList.added(this, x, y, new ELabel("用户数据源(U):", 'U'), 0, wizard);
    y += LayoutMetrics.LABEL_HEIGHT + LayoutMetrics.V_GAP + listHeight + LayoutMetrics.V_GAP;

    int fieldWidth = listWidth - LABEL_WIDTH;
    this.userField = new ETextField(null, fieldWidth);
    this.userField.added(this, x, y, new ELabel("用户名(N):", 'N'), LABEL_WIDTH, wizard);
    y += rowHeight;
    this.passwordField = new EPassword(fieldWidth);
    this.passwordField.added(this, x, y, new ELabel("密码(P):", 'P'), LABEL_WIDTH, wizard);
  }

  /** The names of the user's ODBC data sources, as the system lists them; empty where none are. */
  private static Vector loadSourceNames() {
    Vector names = new Vector();
    String list = ENativeMethods.getRegistryODBC("USER");
    if (list != null) {
      String[] parts = list.split(";");
      for (int i = 0; i < parts.length; i++) {
        if (parts[i].length() > 0) {
          names.add(parts[i]);
        }
      }
    }
    return names;
  }

  /**
   * A data source reaching the chosen ODBC source with the entered user and password, titled by
   * the source's name; null while no source is chosen.
   */
  public JdbcSource getSource() {
    Object name = this.sourceList.getSelectedValue();
    if (name == null) {
      return null;
    }
    DataSourceConfig config = new DataSourceConfig();
    config.setDriverClass(ODBC_DRIVER);
    config.setUrl(ODBC_URL + name);
    config.setTitle(name.toString());
    config.setUser(this.userField.getText().trim());
    config.setPassword(new String(this.passwordField.getPassword()));
    return config;
  }
}
