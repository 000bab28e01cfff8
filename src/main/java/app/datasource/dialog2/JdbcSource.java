/*
 * Abstract base for a JDBC data source that holds user, URL, driver class and title, and opens a
 * connection through DriverManager after loading the driver class. The connection is cached in a
 * transient field and reused while it is open. The password is kept Base64-encoded in
 * passwordBytes, with a transient plain copy rebuilt on demand. Subclasses supply persistence
 * through writeTo, store, release and clone.
 */
package app.datasource.dialog2;

import app.format.Base64Codec;
import app.dalsavia.RecordStream;
import emo.doors.Anchored;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public abstract class JdbcSource implements Anchored 
{
	static final String TYPE_ONE = "1";
	static final String TYPE_TWO = "2";
	static final String TYPE_THREE = "3";
	static final String TYPE_FOUR = "4";

	protected String user;

	protected byte[] passwordBytes;

	/**
	 * Left out of serialization; getPassword rebuilds it from passwordBytes whenever it is null.
	 */
	protected transient String password;

	protected String url;

	protected String title;

	protected String driverClass;

	transient Connection connection;

	protected boolean active = true;

	protected boolean readOnly;

	public void open(SpreadsheetView cw) throws BrowserException
	{
		connection = connect(cw);
	}

	/**
	 * 连接到对应数据库或ODBC.
	 * @param cw 当前视窗
	 * @return 返回连接。
	 * @throws BrowserException 当连接中抛出异常时触发。
	 */
	public Connection connect(SpreadsheetView cw) throws BrowserException
	{

		try
		{
			// An open cached connection is returned without reconnecting; a failure inside
			// isClosed falls through to the outer catch.
			if (connection == null || connection.isClosed())
			{
				try {
					// A read-only source never opens a connection, so callers get null, and open
					// then caches null.
					if (readOnly)
					{
						return null;
					}
					
					// Loading the class lets the driver register with DriverManager; any load,
					// link or instantiation failure becomes code 7.
					Class.forName(driverClass).newInstance(); 
					
					connection = DriverManager.getConnection(url, user,
							getPassword());
				} catch (UnsatisfiedLinkError e) {
					throw new BrowserException(7);
				} catch (InstantiationException e) {
					throw new BrowserException(7);
				} catch (IllegalAccessException e) {
					throw new BrowserException(7);
				} catch (ClassNotFoundException e) {
					throw new BrowserException(7);
				} catch (SQLException e) {
					// Connection failures give code 11 for a DataSourceConfig and code 10 for any
					// other source.
					if (this instanceof DataSourceConfig)
						throw new BrowserException(11);
					throw new BrowserException(10);
				} catch (NullPointerException e) {
					if (this instanceof DataSourceConfig)
						throw new BrowserException(11);
					throw new BrowserException(10);
				}
			}

		}
		catch (SQLException e)
		{
			if (this instanceof DataSourceConfig)
				throw new BrowserException(11);
			throw new BrowserException(10);
		}

		return connection;

	}

	/**
	 * Unlike connect, always opens a new connection, ignores readOnly and replaces the cached one;
	 * every exception is wrapped as code 7 with its cause.
	 */
	Connection connectDirect(SpreadsheetView cw) throws BrowserException, SQLException
	{
		try
		{
			Class.forName(driverClass).newInstance();
			connection = DriverManager.getConnection(url, user,
					getPassword());
		}
		catch (Exception e) {
			throw new BrowserException(e, 7);
		}
		
		return connection;
	}
	
	public String getUser()
	{
		return user;
	}

	public void setUser(String user)
	{
		this.user = user;
	}
	
	/**
	 * 获取从数据库到odbc的密码。
	 * @return 返回从数据库到odbc的密码。
	 */
	String getPassword()
	{
		// Decoded only once, with the platform default charset that setPassword also uses.
		if(password==null)
			password= new String(Base64Codec.decode(passwordBytes));

		return password;
	}

	/**
	 * 设置数据库到odbc的密码。
	 * @param password 数据库到odbc的密码。
	 */
	public void setPassword(String password)
	{
		this.password = password;
		// password must not be null; both forms are set together, so getPassword never decodes
		// stale bytes.
		this.passwordBytes = Base64Codec.encode(password.getBytes());
	}

	/**
	 * 获取数据库的链接。
	 * @return 返回数据的链接。
	 */
	String getUrl()
	{
		return this.url;
	}

	/**
	 * 设置数据库的链接。
	 * @param url 数据库的链接。
	 */
	public void setUrl(String url)
	{
		this.url = url;
	}

	/**
	 * 获取当前数据链接名称。
	 * @return 返回当前数据链接名称。
	 */
	public String getTitle()
	{
		return this.title;
	}

	/**
	 * 设置当前数据链接名称。
	 * @param title 当前的数据链接名称。
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setActive(boolean active)
	{
		this.active = active;

	}


	public abstract void writeTo(RecordStream rw) throws IOException;

	public String toString()
	{
		return title;
	}

	public abstract int store(SpreadsheetView cw, int index);

	public abstract void release(DoorData doorData);

	String getDriverClass()
	{
		return driverClass;
	}

	public void setDriverClass(String driverClass)
	{
		this.driverClass = driverClass;
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	public abstract Object clone();

}
