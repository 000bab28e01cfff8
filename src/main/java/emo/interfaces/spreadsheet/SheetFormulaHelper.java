package emo.interfaces.spreadsheet;

import emo.doors.DoorData;

/**
 * The external links of a workbook: the formulas that read cells of other workbooks. Each link is
 * named by the reference text the formulas use and the path of the workbook it reads; the link
 * table keeps, per link, the raw path (column 0), the resolved file path (column 1) and the names
 * of the linked workbook's sheets (column 3).
 */
public interface SheetFormulaHelper {

	/** The link table of the workbook. */
	DoorData getContext();

	/** The row of the link table that holds the external link of the given index. */
	int getNameCount(int index);

	/** The sheet range an external name of the given index refers to; null for a local name. */
	int[] getRefs(int index);

	/** The status of a link as the links dialog shows it: normal, or why its source fails. */
	String joinFormula(String reference, String source);

	/** Opens the workbook a link reads. */
	void replaceFormula(String reference, String source);

	/** Reads the link's values anew from its source; returns the source read, or null or "" where none was. */
	String evalFormula(String reference, String source);

	/**
	 * Points a link at another source the user picks (repair: the old source is missing). Returns
	 * the new link (reference, source, and "true" where the linked sheet was found), an empty
	 * array where the link was removed, or null where nothing changed.
	 */
	String[] splitFormula(String reference, String source, boolean repair);

	/** Breaks a link: the formulas that read it keep their current values. */
	void setFormula(String reference, String source);
}
