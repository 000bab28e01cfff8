/*
 * Implementers expose their selection host and cell range model.
 */
package vba.word;

import engine.text.model.CellRangeModel;
import engine.text.model.SelectionHost;

/**
 * 单元格的引用接口
 */
public interface IMTable {
	public SelectionHost getMTable();
	public CellRangeModel getMRange();
}
