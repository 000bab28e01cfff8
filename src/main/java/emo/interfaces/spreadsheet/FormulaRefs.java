package emo.interfaces.spreadsheet;

import app.doc.model.TextRun;
import app.print.sheet.SheetLayoutNode;
import app.print.sheet.SheetPageLayout;

/**
 * The pages a printed sheet is cut into: the ranges of rows and columns on each, the title rows
 * and columns repeated, the comment pages, and the links between the layout nodes of the pages.
 */
public interface FormulaRefs {
	void setTitleRanges(int i0, int i1, int i2, int i3);
	Object getNode();
	Object getRun();
	/** Sets the text run that the page's sheet is laid out into (one run per sheet, shared by its pages). */
	void setRun(TextRun run);
	/** @return the sheet the page shows */
	SheetModel2 getSheet();
	void setOwner(SheetPageLayout sheetPageLayout);
	void setPageCounts(int i0, int i1);
	void setPageRanges(SheetModel2 sheetModel20, int[] i1, int[] i2, int[] i3, int[] i4, SheetViewport[] sheetViewport5, float f6);
	void release();
	int getCount();
	void setCommentPages(SheetViewport[] sheetViewport);
	Object getRowCount();
	void setBounds(boolean b0, boolean b1, float f2, float f3, float f4, float f5);
	void setLinks(boolean b0, boolean b1, SheetLayoutNode sheetLayoutNode2, SheetLayoutNode sheetLayoutNode3);
}
