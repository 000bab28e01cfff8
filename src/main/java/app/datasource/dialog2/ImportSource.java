package app.datasource.dialog2;

import app.dalsavia.RecordStream;
import app.chart.io.RecordReader;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.io.IOException;
import java.util.Vector;

/**
 * Where an import takes its data: a named query (its SQL) on a database connection, or, with
 * type "3", a sheet of another workbook. It keeps the columns the query gives (NamedRange each),
 * whether the first row holds the headers and whether key columns are tracked so that edits can
 * be written back. It is stored with the sheet (persist, and the constructor that reads it back)
 * and in an import block's stream (write, read).
 */
public class ImportSource implements Cloneable {

	/** The columns of the query's result, NamedRange each. */
	public static class FieldSet {

		private final Vector columns = new Vector();

		public Vector getColumns() {
			return columns;
		}

		/** Puts the fields a new run of the query gave in place of the old ones. */
		public void replace(Vector fields) {
			columns.clear();
			columns.addAll(fields);
		}
	}

	private String name = "";

	private String type = "";

	private String sql = "";

	private JdbcSource connection;

	/** The columns; null until the query was run once. */
	private FieldSet fields;

	private boolean firstRowHeader;

	private boolean trackingKeys;

	/** The sheet a type "3" source reads; not stored. */
	private transient SheetModel2 sheet;

	/** The record the source is stored in, 0 when it is not stored. */
	private int cacheHandle;

	public ImportSource() {
	}

	/**
	 * Reads the source stored for the sheet under handle.
	 */
	public ImportSource(SpreadsheetView view, int sheetId, int handle) {
		cacheHandle = handle;
		Object[] rec = view.getDoorValues(sheetId, handle);
		name = (String) rec[0];
		type = (String) rec[1];
		sql = (String) rec[2];
		firstRowHeader = (Boolean) rec[3];
		trackingKeys = (Boolean) rec[4];
		int connectionHandle = (Integer) rec[5];
		if (connectionHandle > 0) {
			connection = new DataSourceConfig(view, sheetId, connectionHandle);
		}
		int[] columnHandles = (int[]) rec[6];
		if (columnHandles != null) {
			fields = new FieldSet();
			for (int h : columnHandles) {
				fields.columns.add(new NamedRange(view, sheetId, h));
			}
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The kind of source: the JdbcSource types "1" to "4"; "3" is a sheet of a workbook. */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** The query's SQL text. */
	public String getQuery() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	/** The database connection the query runs on. */
	public JdbcSource getConnection() {
		return connection;
	}

	public void setConnection(JdbcSource connection) {
		this.connection = connection;
	}

	/** The columns of the query's result, or null before the query has run. */
	public FieldSet getSchema() {
		return fields;
	}

	public void setFields(Vector columns) {
		fields = new FieldSet();
		fields.replace(columns);
	}

	public boolean hasHeaderRow() {
		return firstRowHeader;
	}

	public void setFirstRowHeader(boolean firstRowHeader) {
		this.firstRowHeader = firstRowHeader;
	}

	/** Whether key columns are tracked, so that edited rows can be found again in the table. */
	public boolean isTrackingKeys() {
		return trackingKeys;
	}

	public void setTrackingKeys(boolean trackingKeys) {
		this.trackingKeys = trackingKeys;
	}

	/** Whether edits can be written back: the connection allows writing. */
	public boolean isUpdatable() {
		return connection != null && !connection.isReadOnly();
	}

	public SheetModel2 getSourceSheet() {
		return sheet;
	}

	public void setSheet(SheetModel2 sheet) {
		this.sheet = sheet;
	}

	/**
	 * Stores the source with the sheet and answers its record handle.
	 */
	public int persist(SpreadsheetView view, int sheetId) {
		int connectionHandle = connection == null ? 0 : connection.store(view, sheetId);
		int[] columnHandles = null;
		if (fields != null) {
			columnHandles = new int[fields.columns.size()];
			for (int i = 0; i < columnHandles.length; i++) {
				columnHandles[i] = ((NamedRange) fields.columns.get(i)).store(view, sheetId);
			}
		}
		Object[] rec = { name, type, sql, firstRowHeader, trackingKeys, connectionHandle, columnHandles };
		if (cacheHandle > 0) {
			for (int i = 0; i < rec.length; i++) {
				view.setDoorValue(sheetId, cacheHandle, i, rec[i]);
			}
		} else {
			cacheHandle = view.indexOfDoorValue(sheetId, rec);
		}
		return cacheHandle;
	}

	/**
	 * Removes the stored record, with those of the connection and the columns.
	 */
	public void releaseCache(DoorData doorData) {
		if (cacheHandle > 0) {
			if (connection != null) {
				connection.release(doorData);
			}
			if (fields != null) {
				for (Object column : fields.columns) {
					((NamedRange) column).release(doorData);
				}
			}
			doorData.removeRange(cacheHandle);
			cacheHandle = 0;
		}
	}

	public void write(RecordStream out) throws IOException {
		out.writeString(name);
		out.writeString(type);
		out.writeString(sql);
		out.writeBoolean(firstRowHeader);
		out.writeBoolean(trackingKeys);
		out.writeBoolean(connection != null);
		if (connection != null) {
			connection.writeTo(out);
		}
		out.writeInt(fields == null ? -1 : fields.columns.size());
		if (fields != null) {
			for (Object column : fields.columns) {
				((NamedRange) column).write(out);
			}
		}
	}

	public ImportSource read(RecordReader in) throws IOException {
		name = in.readString();
		type = in.readString();
		sql = in.readString();
		firstRowHeader = in.readBoolean();
		trackingKeys = in.readBoolean();
		connection = in.readBoolean() ? new DataSourceConfig().readFrom(in) : null;
		int count = in.readInt();
		fields = null;
		if (count >= 0) {
			fields = new FieldSet();
			for (int i = 0; i < count; i++) {
				fields.columns.add(new NamedRange().read(in));
			}
		}
		return this;
	}

	@Override
	public Object clone() {
		ImportSource copy = new ImportSource();
		copy.name = name;
		copy.type = type;
		copy.sql = sql;
		copy.connection = connection == null ? null : (JdbcSource) connection.clone();
		if (fields != null) {
			Vector columns = new Vector();
			for (Object column : fields.columns) {
				columns.add(((NamedRange) column).clone());
			}
			copy.setFields(columns);
		}
		copy.firstRowHeader = firstRowHeader;
		copy.trackingKeys = trackingKeys;
		copy.sheet = sheet;
		return copy;
	}
}
