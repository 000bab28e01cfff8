package app.datasource.dialog2;

import app.dalsavia.RecordStream;
import app.chart.io.RecordReader;
import app.format.QueryParams;
import app.props.CellAddress;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.io.IOException;

/**
 * Where an import puts its data and how: the properties of the external data range
 * (QueryParams), the cell the range starts at, and whether a new sheet is to be added for it
 * first. It is stored with the sheet (saveToCache, and the constructor that reads it back) and in
 * an import block's stream (write, read).
 */
public class ImportSettings implements Cloneable {

	private QueryParams params = new QueryParams();

	/** The cell the data goes to; null until it is known. */
	private CellAddress target;

	private boolean newSheet;

	/** The record the settings are stored in, 0 when they are not stored. */
	private int cacheHandle;

	public ImportSettings() {
	}

	/**
	 * Reads the settings stored in data under handle: the handle of the properties, the target
	 * cell and the new-sheet flag.
	 */
	public ImportSettings(DoorData data, int handle) {
		cacheHandle = handle;
		Object[] rec = data.getRow(handle);
		params = new QueryParams(data, (Integer) rec[0]);
		target = (CellAddress) rec[1];
		newSheet = (Boolean) rec[2];
	}

	public QueryParams getParams() {
		return params;
	}

	/** Whether a new sheet is added for the data; cleared once it has been. */
	public boolean isNewSheet() {
		return newSheet;
	}

	public void setNewSheet(boolean newSheet) {
		this.newSheet = newSheet;
	}

	public CellAddress getTarget() {
		return target;
	}

	public void setTarget(CellAddress target) {
		this.target = target;
	}

	/**
	 * Stores the settings with the sheet and answers their record handle; a later call updates
	 * the same record.
	 */
	public int saveToCache(SpreadsheetView view, int sheetId) {
		Object[] rec = { params.saveToCache(view, sheetId), target, newSheet };
		if (cacheHandle > 0) {
			view.setDoorValues(sheetId, cacheHandle, rec);
		} else {
			cacheHandle = view.indexOfDoorValue(sheetId, rec);
		}
		return cacheHandle;
	}

	/**
	 * Removes the stored record, with that of the properties.
	 */
	public void releaseCache(DoorData data) {
		if (cacheHandle > 0) {
			params.releaseCache(data);
			data.removeRange(cacheHandle);
			cacheHandle = 0;
		}
	}

	/**
	 * Reads the fields in the order write writes them.
	 */
	public ImportSettings read(RecordReader in) throws IOException {
		params = new QueryParams().read(in);
		target = null;
		if (in.readBoolean()) {
			target = new CellAddress();
			target.bookName = in.readString();
			target.sheetName = in.readString();
			target.sheetIndex = in.readInt();
			target.setBounds(in.readInt(), in.readInt(), in.readInt(), in.readInt());
		}
		newSheet = in.readBoolean();
		return this;
	}

	public void write(RecordStream out) throws IOException {
		params.write(out);
		out.writeBoolean(target != null);
		if (target != null) {
			out.writeString(target.bookName);
			out.writeString(target.sheetName);
			out.writeInt(target.sheetIndex);
			out.writeInt(target.startRow);
			out.writeInt(target.startColumn);
			out.writeInt(target.endRow);
			out.writeInt(target.endColumn);
		}
		out.writeBoolean(newSheet);
	}

	@Override
	public Object clone() {
		ImportSettings copy = new ImportSettings();
		copy.params = (QueryParams) params.clone();
		copy.target = target == null ? null : (CellAddress) target.clone();
		copy.newSheet = newSheet;
		return copy;
	}
}
