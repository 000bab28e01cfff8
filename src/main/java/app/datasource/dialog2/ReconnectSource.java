package app.datasource.dialog2;

import app.dalsavia.RecordStream;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.io.IOException;

/**
 * A data source reached through ODBC by its connection string: a user data source of the system
 * (the string is the source's name) or a database file opened directly (the string names the
 * driver and the file). It has no user or password of its own and no configuration dialog; the
 * browser connects to it directly. It is kept in the document as the equivalent configured data
 * source, with the same driver and URL, and comes back as one.
 */
public class ReconnectSource extends JdbcSource {

	/** The JDBC driver that reaches an ODBC data source, and the URL prefix naming the source. */
	private static final String ODBC_DRIVER = "sun.jdbc.odbc.JdbcOdbcDriver";
	private static final String ODBC_URL = "jdbc:odbc:";

	/** The ODBC connection string. */
	private final String connectionString;

	/** The configured data source this one was stored as, until it is released. */
	private DataSourceConfig stored;

	/**
	 * @param name the name shown in the list of sources
	 * @param connection the ODBC connection string
	 */
	public ReconnectSource(String name, String connection) {
		this.title = name;
		this.connectionString = connection;
		this.driverClass = ODBC_DRIVER;
		this.url = ODBC_URL + connection;
		this.user = "";
		setPassword("");
	}

	/** The configured data source with this one's name, driver and URL. */
	private DataSourceConfig toConfig() {
		DataSourceConfig config = new DataSourceConfig();
		config.setTitle(title);
		config.setDriverClass(driverClass);
		config.setUrl(url);
		config.setUser(user);
		config.setPassword(getPassword());
		return config;
	}

	@Override
	public void writeTo(RecordStream rw) throws IOException {
		toConfig().writeTo(rw);
	}

	@Override
	public int store(SpreadsheetView cw, int index) {
		if (stored == null) {
			stored = toConfig();
		}
		return stored.store(cw, index);
	}

	@Override
	public void release(DoorData doorData) {
		if (stored != null) {
			stored.release(doorData);
			stored = null;
		}
	}

	@Override
	public Object clone() {
		ReconnectSource copy = new ReconnectSource(title, connectionString);
		copy.readOnly = readOnly;
		copy.active = active;
		return copy;
	}
}
