/*
 * Wraps one JDBC connection, opened in the constructor from a JdbcSource, and answers the browse
 * queries of the data-source dialogs: schemas, tables filtered by type, a table's columns, sample
 * distinct values of a column, and a column's type. Tables travel as CellAddress objects and
 * columns as NamedRange objects. Their text is stripped of its first and last characters with
 * substring(1, length - 1) before it is used in queries. Except listSchemas, which returns an
 * empty list, the query methods close the connection on SQLException and rethrow it as
 * BrowserException. After success the caller must call closeConnection. For MySQL, names and
 * values are decoded from raw bytes with a charset looked up in information_schema.
 */
package app.datasource.dialog2;

import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.ErrorLog;
import game.commonkit.CompareContext;
import app.format.CellFormat;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Locale;
import java.util.Vector;

/**
 * JDBC数据浏览器
 * 
 * 此类执行各类SQL语句。每次在外在建立连接，可多次执行SQL，最后需要调用closeConnection把连接关闭。
 */
public class DatabaseBrowser implements Comparator {
	/**
	 * Opened in the constructor; it may be null when the source returns no connection, and
	 * ensureMetaData may replace it.
	 */
	private Connection connection;
	private DatabaseMetaData metaData;
	private JdbcSource source;

	/**
	 * Orders table names in sortTables.
	 */
	private CompareContext collator;

	public DatabaseBrowser(JdbcSource dataSource, SpreadsheetView sheet)
			throws BrowserException {
		collator = new CompareContext();
		source = dataSource;
		connection = dataSource.connect(sheet);
		// A null connection, such as one refused in DataSourceConfig.connect, leaves metaData null
		// instead of throwing.
		if (connection == null) {
			closeConnection();
			return;
		}
		try {
			metaData = connection.getMetaData();
		} catch (SQLException e) {
			closeConnection();
			throw new BrowserException(e, 2);
		}
	}

	private DatabaseMetaData ensureMetaData(SpreadsheetView sheet)
			throws BrowserException {
		// For a ReconnectSource a fresh connection is fetched on every call and metadata is read
		// from it; other sources reuse the metadata from the constructor.
		if (source instanceof ReconnectSource) {
			try {
				connection = source.connectDirect(sheet);
				metaData = connection.getMetaData();
			} catch (SQLException e) {
				closeConnection();
				throw new BrowserException(e, 2);
			}
		}
		return metaData;
	}

	public boolean isFileSource() {
		return source instanceof DataSourceConfig;
	}

	Connection getConnection() {
		return connection;
	}

	// GET LIST OF SCHEMAS

	/**
	 * Returns a list of schemas that contain at least one table.
	 */
	public Vector listSchemas() throws BrowserException {
		Vector list = new Vector(); // STRING
		// Only DataSourceConfig sources list schemas; any other source gets an empty list.
		if (source instanceof DataSourceConfig) {
			try {
				ResultSet rs1 = metaData.getSchemas();
				while (rs1.next()) {
					String arg = rs1.getString("TABLE_SCHEM"); //$NON-NLS-1$
					// A schema is kept only if an unfiltered getTables on it returns at least one
					// row. Any SQLException drops partial results and yields an empty list.
					if (metaData.getTables(null, arg, null, null).next()) {
						list.add(arg);
					}
				}
				rs1.close();
			} catch (SQLException e) {
				list = new Vector();
			}
		}
		return list;
	}

	// GET TABLE FILTER

	public CellFormat newTableFilter() throws BrowserException {
		return new CellFormat();
	}

	// GET LIST OF TABLES

	/**
	 * Returns the tables of the types selected in the filter.
	 */
	public Vector listTables(CellFormat filter) throws BrowserException {
		// get names
		Vector temp = new Vector();
		// The filter's flags act as table-type switches: enabled picks TABLE, visible picks VIEW,
		// locked picks SYSTEM TABLE, and printable picks both ALIAS and SYNONYM. The label serves
		// as the schema pattern and wrapped turns on sorting.
		if (filter.getEnabled())
			temp.add("TABLE"); //$NON-NLS-1$
		if (filter.getVisible())
			temp.add("VIEW"); //$NON-NLS-1$
		if (filter.getLocked())
			temp.add("SYSTEM TABLE"); //$NON-NLS-1$
		if (filter.getPrintable()) {
			temp.add("ALIAS"); //$NON-NLS-1$
			temp.add("SYNONYM"); //$NON-NLS-1$
		}
		int tempsize = temp.size();
		String[] args = new String[tempsize];
		for (int i = 0; i < tempsize; i++)
			args[i] = (String) temp.get(i);
		// With no type selected the array is empty and queryTables returns an empty list without
		// querying.
		Vector tables = queryTables(null, filter.getLabel(), null, args);
		// sort
		if (filter.getWrapped())
			sortTables(tables);

		return tables;
	}

	/**
	 * Bubble sort in place: each pass moves the largest remaining name to the end. Names are
	 * compared by toString with the first and last character dropped, so a 6-character string
	 * compares by its middle 4.
	 */
	private void sortTables(Vector tables) {
		int k = tables.size();
		while (--k >= 0)
			for (int j = 0; j < k; j++) {
				// 对遍历出来的表进行排序
				int tmplen1 = ((CellAddress) tables.get(j)).toString().length();
				int tmplen2 = ((CellAddress) tables.get(j + 1)).toString()
						.length();
				String temptablname1 = ((CellAddress) tables.get(j)).toString()
						.substring(1, tmplen1 - 1);
				String temptablname2 = ((CellAddress) tables.get(j + 1))
						.toString().substring(1, tmplen2 - 1);
				if (collator.compare(temptablname1, temptablname2) > 0) {
					CellAddress temp = (CellAddress) tables.get(j);
					tables.setElementAt((CellAddress) tables.get(j + 1), j);
					tables.setElementAt(temp, j + 1);
				}
			}
	}
	
	private String getProductName(){
		String pruductName=null;
		try{
		//获得服务器类型
		if(source != null && source.connection != null && source.connection.getMetaData() != null)
			pruductName=source.connection.getMetaData().getDatabaseProductName();
		}
		catch(Exception e){
			ErrorLog.log(e);
		}
		return pruductName;
	}

	private Vector queryTables(String cat, String schemPatt, String tblPatt,
			String[] tblTypes) throws BrowserException {
		try {
			Vector out = new Vector();
			// The schema pattern applies only to DataSourceConfig sources; others search all
			// schemas.
			String sch = (source instanceof DataSourceConfig) ? schemPatt : null;
			boolean isMySql=false;
			String charSet="utf8";
			if ("MySQL".equals(getProductName())) {
				isMySql=true;
				Statement statement=null;
				ResultSet rs=null;
				// For MySQL a charset is looked up from the current database's column metadata. A
				// failure is logged and the utf8 default kept.
				try {
					if (source != null) {
						statement=source.connection.createStatement();
						rs=statement.executeQuery("select TABLE_NAME,COLUMN_NAME,CHARACTER_SET_NAME from information_schema.COLUMNS where table_schema = (select DATABASE())");
						while(rs.next()){
							if("TABLE_NAME".equals(rs.getString("COLUMN_NAME"))){
								charSet=rs.getString("CHARACTER_SET_NAME");
							}
						}
					}
				}catch(Exception e){
					ErrorLog.log(e);
				}finally{
					if(rs != null)rs.close();
					if(statement != null)statement.close();
				}
			}
			if (tblTypes != null && tblTypes.length > 0) { // 返回DatabaseMetaData 中指定的表信息
				ResultSet rs = metaData.getTables(cat, sch, tblPatt, tblTypes);
				while (rs.next()) {
					String catalog = rs.getString("TABLE_CAT"); //$NON-NLS-1$
					String schema = rs.getString("TABLE_SCHEM"); //$NON-NLS-1$
					String name = null;
					// MySQL names are decoded from raw bytes with that charset. If decoding
					// throws, name stays null and the row is still added. Otherwise, or when the
					// charset is null, the driver's string is used.
					if(isMySql && charSet!=null){
						try{
							byte[] bytes=rs.getBytes("TABLE_NAME");
							name = new String(bytes,charSet); //$NON-NLS-1$
						}
						catch(Exception ex){
							ErrorLog.log(ex);
						}
						
					}
					else{
						name = rs.getString("TABLE_NAME"); //$NON-NLS-1$
					}
					
					// Each row is tagged with the first requested type, not with the row's own
					// table type.
					out.add(new CellAddress(catalog, name, schema, tblTypes[0]));
				}
			}
			return out;
		} catch (SQLException e) {
			closeConnection();
			throw new BrowserException(e, 2);
		}
	}

	// GET LIST OF COLUMNS

	/**
	 * Returns a list of current column names of selected table.
	 */
	public Vector listColumns(CellAddress addr, SpreadsheetView sheet)
			throws BrowserException {
		try {
			// get names
			Vector list = new Vector(); // NAMEDREFERENCE
			
			// A null table yields an empty list.
			if (addr == null)
				return list;
			
		
			String scope = addr.getScope(); // 目录
			String sheetPrefix = addr.getText();
			String sName = addr.getSheet(); // 表模式
			String columnName = "COLUMN_NAME";
			
			// The table text loses its first and last character before it is used as the pattern,
			// so it must be at least two characters long.
			ResultSet result = ensureMetaData(sheet).getColumns(scope, sName,
					sheetPrefix.substring(1, sheetPrefix.length() - 1), null);
			
			while (result.next()) {
				byte[] bytes = result.getBytes(columnName);
				String text = "";
				try {
					// Column names are always decoded as UTF-8. On failure the name is empty, and
					// each entry's reference is the table text, a dot and the quoted name.
					text = new String(bytes, "utf8");
				} catch (Exception e) {
					ErrorLog.log(e);
				}
				
				String name = '\"' + text + '\"';
				// 将字段值转成字符串
				String ref = sheetPrefix + '.' + name;
				list.add(new NamedRange(ref, addr));
			}
			result.close();
			return list;
		} catch (SQLException e) {
			closeConnection();
			throw new BrowserException(e, 2);
		}
	}

	// GET LIST OF FIELD VALUES

	/**
	 * Returns the sorted distinct values of a column (read from at most 100
	 * rows), with a blank entry first.
	 */
	public Vector listDistinctValues(NamedRange range) throws BrowserException {
		Statement statement=null;
		ResultSet rs=null;
		try {
			// get names
			Vector list = new Vector(); // STRING
			// Slot 0 holds the blank entry; the insertion loop starts at index 1 so it never
			// compares against it.
			list.add(""); //$NON-NLS-1$

			
			String sheet = range.getRef().qualifiedName();
			String table_name = range.getShortName();
			// Both names lose their first and last characters; a 5-character value keeps its
			// middle 3.
			String column=table_name.substring(1, table_name.length() - 1);
			String sheet_name=sheet.substring(1,sheet.length()-1);
			boolean isMySql=false;
			String charSet="utf8";
			if ("MySQL".equals(getProductName())) { 
				isMySql=true;
				try {
					if (source != null) {
						statement=source.connection.createStatement();
						rs=statement.executeQuery("select TABLE_NAME,COLUMN_NAME,CHARACTER_SET_NAME from information_schema.COLUMNS where table_schema = (select DATABASE())");
						
						while(rs.next()){
							String t_name=rs.getString("COLUMN_NAME");
							String s_name=rs.getString("TABLE_NAME");
							// The charset comes from the row that matches both column and table;
							// if none matches, utf8 stays.
							if(t_name.equals(column) && s_name.equals(sheet_name)){
								charSet=rs.getString("CHARACTER_SET_NAME");
							}
						}
					}
				}catch(Exception e){
					ErrorLog.log(e);
				}finally{
					if(rs != null)rs.close();
					if(statement != null)statement.close();
				} 
			}
			// The default form uses TOP 100 with brackets. The driver name switches it to LIMIT
			// for MySQL and MyODBC, to TOP without brackets for SQL Server, and to ROWNUM for
			// names containing ORCL. Each form reads at most 100 rows.
			String sql ="SELECT TOP 100 "+column+" FROM ["+sheet_name+"]";

			statement = connection.createStatement();
			if(connection.getMetaData().getDriverName().toUpperCase().indexOf("MYSQL")!=-1){
				sql = "SELECT "+column+" FROM "+sheet_name+" LIMIT 100";
			}
			else if(connection.getMetaData().getDriverName().toUpperCase().indexOf("SQLSERV")!=-1){
				sql = "SELECT TOP 100 "+column+" FROM "+sheet_name;
			}
			else if(connection.getMetaData().getDriverName().toUpperCase().indexOf("ORCL")!=-1){
				sql = "SELECT "+column+" FROM "+sheet_name+" WHERE ROWNUM <= 100";
			}
			else if(connection.getMetaData().getDriverName().toUpperCase().indexOf("MYODBC")!=-1){
				sql = "SELECT "+column+" FROM "+sheet_name+" LIMIT 100";
			}
			rs = statement.executeQuery(sql);
			
			ResultSetMetaData meta = rs.getMetaData();
			// case-insensitive sorting
			CompareContext comparer = new CompareContext();
			comparer.ignoreCase = true;

			Object item;
			while (rs.next()) {
				// Date and timestamp columns are formatted as yyyy-M-d H:mm:ss in English locale,
				// or only H:mm:ss when getYear returns -1; null values are skipped.
				if(meta.getColumnType(1)==Types.TIMESTAMP || meta.getColumnType(1)==Types.DATE)
				{
					Timestamp value = rs.getTimestamp(1);
					if (value == null)
						continue;
					String temp = "H:mm:ss"; //$NON-NLS-1$
					if (value.getYear() != -1)
						temp = "yyyy-M-d " + temp; //$NON-NLS-1$
					SimpleDateFormat date = new SimpleDateFormat("y", Locale.ENGLISH); //$NON-NLS-1$
					date.applyPattern(temp);
					item = date.format(value);
				}
				else if(isMySql && charSet!=null)
				{
					// A null byte array or a failed decode skips the row.
					byte[] bytes=rs.getBytes(1);
					if(bytes==null) continue;
					String text=null;
					try{
						text=new String(bytes,charSet);
						
					}catch(UnsupportedEncodingException e){
						ErrorLog.log(e);
					}
					if(text==null) continue;
					else{
						item=text;
					}
				}
				else
				{
					// Other values are compared as strings; null and empty strings are skipped.
					Object value = rs.getObject(1);
					if (value == null)
						continue;
					if("".equals(value.toString()))//处理空串
						continue;
					item = value.toString(); // 先转为String
				}
			
				// 保证item不为空值
				if(item==null)
					continue;
				// 将最新数据插入指定位置
				int j = list.size();
				boolean found = false;
				// Insertion keeps the list sorted and free of duplicates. The item goes before the
				// first larger entry, is dropped on an equal one, and is appended when none is
				// larger. Example: with blank, apple, cherry, the item banana lands at index 2 and
				// another apple is dropped.
				for (int i = 1; i < j; i++) {
					int cmp = comparer.compare(item.toString(), list
							.elementAt(i));
					if (cmp < 0) {
						list.insertElementAt(item, i);
						found = true;
						break;
					} else if (cmp == 0) {
						found = true;
						break;
					}
				}
				if (!found)
					list.add(item);
			}

			return list;
		} catch (SQLException e) {
			closeConnection();
			throw new BrowserException(e, 2);
		}finally {
			// Closes the last statement and result set opened; close errors are ignored.
			try {
				if(rs != null)rs.close();
				if(statement != null)statement.close();
			} catch (SQLException sqle) {
			}
		}
	}

	public int getColumnType2(NamedRange range) throws BrowserException {
		Statement statement=null;
		ResultSet rs=null;
		try {
			String arg = range.getRef().qualifiedName();
			// The column is queried only so its type can be read from the result metadata and
			// mapped by ColumnTypes. For file sources, double quotes are removed from the SQL
			// first.
			String sql = "select "+range.getName()+" from "+arg;
			if (isFileSource()) {
				sql = sql.replace("\"", "");
			}
			statement=connection.createStatement();
			rs=statement.executeQuery(sql);

			return ColumnTypes.fromSqlType(rs.getMetaData().getColumnType(1));

		} catch (SQLException e) {
			closeConnection();
			throw new BrowserException(e, 2);
		}finally {
			try {
				if(rs != null)rs.close();
				if(statement != null)statement.close();
			} catch (SQLException sqle) {
			}
		}
	}

	/**
	 * Returns the column list of a table with a blank entry first.
	 */
	public Vector listColumnsWithBlank(CellAddress table, SpreadsheetView sheet)
			throws BrowserException {
		// get names
		Vector list = listColumns(table, sheet);
		// The blank entry goes in front, which shifts the real columns to index 1 and up.
		Object blank = new NamedRange("", new CellAddress()); //$NON-NLS-1$
		list.add(0, blank);
		return list;
	}

	// GET LIST OF FIELD TYPES

	/**
	 * Returns a list of available field types.
	 */
	public Vector listFieldTypes(boolean advanced) {
		return DataTypeList.getTypes(advanced);
	}

	/**
	 * Closes the connection.
	 */
	public void closeConnection() {
		// Close errors are ignored and the field is not cleared, so it still refers to the closed
		// connection.
		if (connection != null)
			try {
				connection.close();
			} catch (SQLException e) {
			}
	}

	@Override
	public int compare(Object e1, Object e2) {
		// Orders any two objects by their toString values.
		return e1.toString().compareTo(e2.toString());
	}
}
