/*
 * Declares setters and getters for per-sheet view options: mostly boolean flags, with one int mode
 * for the page-break view and one registry accessor. No shared state or call order is fixed here;
 * those come only from the implementing class.
 */
package emo.interfaces.ss.ma;

import app.sheet.selection2.NamedTargetRegistry;

/**
 * The view options of one worksheet: page-break view, gridlines, zero values, headings, outline
 * symbols, objects, sheet tabs, frozen panes and what is left out when printing.
 */
public interface SheetViewSettings {
	void setPageBreakMode(int type);
	int getPageBreakMode();
	void setGridlinesShown(boolean flag);
	boolean isGridlinesShown();
	void setPageBreakShown(boolean isPageBreak);
	boolean isPageBreakShown();
	void setZeroShown(boolean isZeroShown);
	boolean isZeroShown();
	void setHeadingShown(boolean isHeadingShown);
	boolean isHeadingShown();
	void setOutlineSymbolShown(boolean outlineSymbolShown);
	boolean isOutlineSymbolShown();
	void setObjectShown(boolean objectShown);
	boolean isObjectShown();
	void setOldSymbol(boolean isOldSymbol);
	boolean isOldSymbol();
	void setSheetTabEnabled(boolean sheetTabEnabled);
	boolean isSheetTabEnabled();
	/**
	 * Options 9, 10 and 13 each have two setters, setOptionN and setOptionNEnabled, but only one
	 * getter, isOptionNEnabled; the interface does not say whether both setters change what that
	 * getter reports.
	 */
	void setOption9(boolean enabled);
	void setOption10(boolean enabled);
	void setArrow(boolean isArrow);
	boolean isArrow();
	void setRightFrozen(boolean isRightFrozen);
	boolean isRightFrozen();
	void setOption13(boolean inMain);
	void setHeadingHiddenInPrint(boolean inPrint);
	boolean isHeadingHiddenInPrint();
	void setCommentHiddenInPrint(boolean inPrint);
	boolean isCommentHiddenInPrint();
	/**
	 * The only member here that returns an object rather than a boolean flag or an int mode.
	 */
	NamedTargetRegistry getNameRegistry();
	boolean isOption9Enabled();
	boolean isOption10Enabled();
	boolean isOption13Enabled();
	void setOption9Enabled(boolean enabled);
	void setOption10Enabled(boolean enabled);
	void setOption13Enabled(boolean enabled);
}
