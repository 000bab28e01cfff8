/*
 * Holds a cell's data series, an id and an int value, plus the sheet name and document it belongs
 * to. Those two are set only on the copies that forSheet and bindTo return.
 */
package app.format2;

/**
 * 单元格中的数据序列对象：序列号与当前值，以及它所在的工作表与文档。
 */
public class DataSeries implements Cloneable {

	/** 序列号 */
	private int seriesId;

	/** 当前值 */
	private int value;

	/** 所在工作表的名字 */
	private String sheetName;

	/** 所属的文档或工作簿 */
	private Object document;

	public DataSeries(int seriesId, int value) {
		this.seriesId = seriesId;
		this.value = value;
	}

	public int getSeriesId() {
		return seriesId;
	}

	public void setSeriesValue(int value) {
		this.value = value;
	}

	/** 当前值的文字 */
	public String toText(int formatType) {
		return Integer.toString(value);
	}

	/** 属于 sheetName 工作表的副本 */
	public DataSeries forSheet(String sheetName) {
		// clone copies field by field, so the receiver keeps its old sheet, and the document
		// object ends up shared by reference between the copies.
		DataSeries copy = (DataSeries) clone();
		copy.sheetName = sheetName;
		return copy;
	}

	/** 属于 document 的副本 */
	public DataSeries bindTo(Object document) {
		DataSeries copy = (DataSeries) clone();
		copy.document = document;
		return copy;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
}
