/*
 * Holds a JDBC data source's settings (title, user name, remark, driver class, URL, skip-dialog
 * flag, login user and password) and moves them between the sheet's door-value store, a record
 * stream and the connection dialog. The constructor, store, writeTo and readFrom all use the same
 * field order, positions 0 to 7. A new field must be added at the same position in every one of
 * them. cacheHandle ties the object to its stored entry: store fills it and release clears it.
 * When skipDialog is false, connect first shows the dialog and continues only if the dialog
 * reports a positive id through setChosenId.
 */
package app.datasource.dialog2;

import app.format.Base64Codec;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SpreadsheetView;
import app.chart.io.RecordReader;
import app.dalsavia.RecordStream;

import java.awt.Dialog;
import java.awt.Frame;
import java.io.IOException;
import java.sql.Connection;
import java.util.Vector;

/**
 * Data Source Properties.
 */
public class DataSourceConfig extends JdbcSource {
	/**
	 * Element id of this source in the sheet's door-value store; 0 or less means nothing is stored
	 * yet, so store adds a new entry and release does nothing.
	 */
	private int cacheHandle;
	private String remark;
	/** Result of the connection dialog; 0 aborts the connection. */
	private int chosenId;
	/** true=skip, false=show */
	private boolean skipDialog = true; // 默认不弹出对话框
	private String userName;

	public DataSourceConfig() {
		title = ""; //$NON-NLS-1$
		password = ""; //$NON-NLS-1$
		user = ""; //$NON-NLS-1$
		userName = ""; //$NON-NLS-1$
		remark = ""; //$NON-NLS-1$
	}

	/**
	 * Loads a data source from the record stored for the sheet.
	 */
	public DataSourceConfig(SpreadsheetView sheet, int sheetId, int elementId) {
		cacheHandle = elementId;
		// The values are read by position, and the order 0 to 7 must match store and writeTo.
		Object[] dsrc = sheet.getDoorValues(sheetId, elementId);
		title = (String) dsrc[0];
		userName = (String) dsrc[1];
		remark = (String) dsrc[2];
		driverClass = (String) dsrc[3];
		url = (String) dsrc[4];
		// Unboxing throws NullPointerException if slot 5 holds null.
		skipDialog = (Boolean) dsrc[5];
		user = (String) dsrc[6];
		password = (String) dsrc[7];
	}

	// DATA SOURCE METHODS


	@Override
	public Connection connect(SpreadsheetView sheet)
			throws BrowserException {
		// The dialog is asked for only when it is enabled and the inherited active flag is false.
		// A result of 0 or less returns null without connecting.
		if (!skipDialog && !active) {
			int ok = promptForId(sheet);
			if (ok <= 0) {
				return null;
			}
		}
		return super.connect(sheet);
	}

	/**
	 * Displays the configuration dialog.
	 */
	private int promptForId(SpreadsheetView sheet1)
			throws BrowserException {
		if (!skipDialog) {
			Frame frame = sheet1.getAppContext().getFrame();
			new ConnectionDialog(frame, this, true).show();
			// chosenId starts at 0 and stays 0 unless the dialog calls setChosenId, so an
			// untouched dialog raises BrowserException. A negative id is returned, and connect
			// then returns null.
			if (chosenId == 0)
				throw new BrowserException(6);
			return chosenId;
		}
		// With the dialog disabled, 1 stands for success so connect goes on.
		return 1;
	}

	void setChosenId(int id) {
		chosenId = id;
		// An id of 0 or below also marks the inherited source as read-only.
		readOnly = id <= 0;
	}

	public boolean isSkipDialog() {
		return skipDialog;
	}

	public void setSkipDialog(boolean skip) {
		skipDialog = skip;
	}

	String getUserName() {
		return userName;
	}

	public void setUserName(String username) {
		userName = username;
	}

	// DATA SOURCE CHOOSER

	/**
	 * Displays the connection dialog to edit this data source.
	 * 
	 * @param parent
	 *            parent dialog
	 */
	public void showDialog(Dialog parent, Vector userNames, Vector sources) {
		if (!skipDialog) {
			password = ""; //$NON-NLS-1$
			skipDialog = false;
		}
		new ConnectionDialog(parent, this, userNames, sources).show();
	}

	/**
	 * Displays the connection dialog for a new data source.
	 * 
	 * @return the created data source, or null if cancelled
	 */
	public static DataSourceConfig choose(Dialog parent, Vector userNames,
			Vector sources) {
		// A fresh object has an empty title, so a title that is still empty after show returns is
		// treated as cancel.
		DataSourceConfig dbInfo = new DataSourceConfig();
		new ConnectionDialog(parent, dbInfo, userNames, sources).show();
		// error checking
		if (dbInfo.getTitle().equals("")) { //$NON-NLS-1$
			// cancelled
			dbInfo = null;
		}
		return dbInfo;
	}


	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	@Override
	public void writeTo(RecordStream str) throws IOException {
		str.writeString(this.title);
		str.writeString(this.userName);
		str.writeString(this.remark);
		str.writeString(this.driverClass);
		str.writeString(this.url);
		str.writeBoolean(skipDialog);
		str.writeString(this.user);
		// The password is Base64-encoded and written as a count followed by one tag per byte; with
		// no encoded bytes only a count of 0 is written.
		byte[] pass = Base64Codec.encode(this.password.getBytes());
		int passCount = 0;
		if (pass != null) {
			passCount = pass.length;
		}
		str.writeInt(passCount);
		for (int i = 0; i < passCount; i++) {
			str.writeTag(pass[i]);
		}
	}

	/**
	 * Fields are read back in exactly the order writeTo writes them.
	 */
	public DataSourceConfig readFrom(RecordReader reader) throws IOException {
		this.title = reader.readString();
		this.userName = reader.readString();
		this.remark = reader.readString();
		this.driverClass = reader.readString();
		this.url = reader.readString();
		this.skipDialog = reader.readBoolean();
		this.user = reader.readString();
		int passCount = reader.readInt();
		if (!skipDialog || passCount >= 200) {
			skipDialog = true;
			return this;
		}
		byte[] encode = new byte[passCount];
		for (int i = 0; i < passCount; i++) {
			encode[i] = reader.readByte();
		}
		this.password = new String(Base64Codec.decode(encode));
		return this;
	}

	@Override
	public int store(SpreadsheetView sheet, int sheetId) {
		// An existing entry is updated slot by slot in place; slot 5 goes through setDoorFlag
		// because it holds the boolean.
		if (cacheHandle > 0) {
			// 缓存中存在
			sheet.setAttr(sheetId, cacheHandle, 0, this.title);
			sheet.setAttr(sheetId, cacheHandle, 1, this.userName);
			sheet.setAttr(sheetId, cacheHandle, 2, this.remark);
			sheet.setAttr(sheetId, cacheHandle, 3, this.driverClass);
			sheet.setAttr(sheetId, cacheHandle, 4, this.url);
			sheet.setDoorFlag(sheetId, cacheHandle, 5, skipDialog);
			sheet.setAttr(sheetId, cacheHandle, 6, this.user);
			sheet.setAttr(sheetId, cacheHandle, 7, this.password);
		} else {
			// 缓存中不存在。
			cacheHandle = sheet.indexOfDoorValue(sheetId, new Object[] { this.title,
					this.userName, this.remark, this.driverClass, this.url,
					skipDialog, this.user, this.password });
		}
		// Without a handle, the whole tuple goes to indexOfDoorValue and the returned index
		// becomes the handle, so a later store updates that entry.
		return cacheHandle;
	}

	@Override
	public void release(DoorData doorData) {
		// Clears the connection fields (userName and remark are kept) and frees the stored entry.
		// Resetting the handle to 0 turns a second call into a no-op and makes a later store
		// create a new entry.
		if (cacheHandle > 0) {
			title = null;
			driverClass = null;
			url = null;
			user = null;
			password = null;
			doorData.removeRange(cacheHandle);
			cacheHandle = 0;
		}
	}
	
	@Override
	public Object clone() {
		// The copy keeps cacheHandle at 0, so it is not tied to this object's stored entry and its
		// first store creates its own.
		DataSourceConfig res = new DataSourceConfig();
		res.title = title;
		res.userName = userName;
		res.remark = remark;
		res.driverClass = driverClass;
		res.url = url;
		res.skipDialog = skipDialog;
		res.user = user;
		res.password = password;
		return res;
	}
}
