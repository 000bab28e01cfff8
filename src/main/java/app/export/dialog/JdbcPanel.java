package app.export.dialog;

import emo.ebeans.ELabel;
import emo.ebeans.EPassword;
import emo.ebeans.ETextField;

import app.datasource.dialog2.DataSourceConfig;
import app.datasource.dialog2.JdbcSource;
import app.export.model.ExportContext;

import ui.LayoutMetrics;

import javax.swing.JPanel;

/**
 * The JDBC page of the export wizard: the driver class, the database URL, the user and the
 * password of the connection the range is exported through.
 */
public class JdbcPanel extends JPanel {
  private static final long serialVersionUID = 1L;

  private static final int LABEL_WIDTH = LayoutMetrics.BUTTON_WIDTH + LayoutMetrics.H_GAP * 2;

  private ETextField driverField;
  private ETextField urlField;
  private ETextField userField;
  private EPassword passwordField;

  public JdbcPanel(ExportWizardDialog wizard, ExportContext context, int width, int height) {
    setLayout(null);
    setSize(width, height);
    int x = LayoutMetrics.H_GAP * 2;
    int y = LayoutMetrics.V_GAP;
    int fieldWidth = width - x * 2 - LABEL_WIDTH;
    int rowHeight = LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.V_GAP;

    this.driverField = new ETextField(null, fieldWidth);
    this.driverField.added(this, x, y, new ELabel("驱动程序(D):", 'D'), LABEL_WIDTH, wizard);
    y += rowHeight;
    this.urlField = new ETextField(null, fieldWidth);
    this.urlField.added(this, x, y, new ELabel("URL(U):", 'U'), LABEL_WIDTH, wizard);
    y += rowHeight;
    this.userField = new ETextField(null, fieldWidth);
    this.userField.added(this, x, y, new ELabel("用户名(N):", 'N'), LABEL_WIDTH, wizard);
    y += rowHeight;
    this.passwordField = new EPassword(fieldWidth);
    this.passwordField.added(this, x, y, new ELabel("密码(P):", 'P'), LABEL_WIDTH, wizard);
  }

  /**
   * Readies the page to be shown again: the driver, URL and user stay as entered, the password
   * is asked for anew.
   */
  public void refresh() {
    this.passwordField.setText("");
  }

  /**
   * A data source of the entered driver, URL, user and password, titled by its URL; null while
   * the driver or the URL is empty.
   */
  public JdbcSource getSource() {
    String driver = this.driverField.getText().trim();
    String url = this.urlField.getText().trim();
    if (driver.length() == 0 || url.length() == 0) {
      return null;
    }
    DataSourceConfig config = new DataSourceConfig();
    config.setDriverClass(driver);
    config.setUrl(url);
    config.setTitle(url);
    config.setUser(this.userField.getText().trim());
    config.setPassword(new String(this.passwordField.getPassword()));
    return config;
  }
}
