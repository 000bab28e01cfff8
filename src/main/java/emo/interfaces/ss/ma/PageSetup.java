package emo.interfaces.ss.ma;

/**
 * The page setup of one worksheet as the macro object model reads and writes it (the PageSetup
 * object of a worksheet): paper, orientation, margins, zoom or fit to pages, print area and
 * titles, header and footer texts, and what is printed.
 */
public interface PageSetup {

	/** Whether the sheet is fitted to a set number of pages rather than printed at a zoom. */
	boolean isPrintEnabled();

	/** Turns fit-to-pages mode on or off. */
	void setPrintEnabled(boolean enabled);

	/** Sets the print zoom in percent and leaves fit-to-pages mode. */
	void setPrintScale(double scale);

	/** The print zoom in percent. */
	double getPrintScale();

	void setPrintGridlines(int value);

	int getPrintGridlines();

	/** Sets the print area of the sheet from a reference text. */
	void setLeftHeader(String header);

	/** The reference text of the print area of the sheet. */
	String getLeftHeader();

	/** Sets the columns repeated on every printed page. */
	void setCenterHeader(String header);

	/** The reference text of the columns repeated on every printed page. */
	String getCenterHeader();

	/** Sets the rows repeated on every printed page. */
	void setRightHeader(String header);

	/** The reference text of the rows repeated on every printed page. */
	String getRightHeader();

	void setPaperSize(int size);

	int getPaperSize();

	void setPaperOrientation(int orientation);

	int getPaperOrientation();

	void setFitToPage(boolean fit);

	boolean isFitToPage();

	void setCenterHorizontally(boolean center);

	boolean isCenterHorizontally();

	void setMarginLeft(double margin);

	double getMarginLeft();

	void setHeaderMarginAndFlag(double margin, int flag);

	double getMarginBottom();

	int getStartPage();

	void setMarginRight(double margin);

	double getMarginRight();

	/** Sets the orientation of the paper: 0 portrait, 1 landscape. */
	void setPrintMode(int mode);

	/** The orientation of the paper: 0 portrait, 1 landscape. */
	int getPrintMode();

	/** Sets the paper height; the paper id follows the new size. */
	void setRangeStart(double start);

	/** The paper height. */
	double getRangeStart();

	/** Sets the paper width; the paper id follows the new size. */
	void setRangeEnd(double end);

	/** The paper width. */
	double getRangeEnd();

	/** Sets the paper by its name. */
	void setNumberFormat(String format);

	/** The name of the paper. */
	String getNumberFormat();

	void setPaperWidth(double width);

	double getPaperWidth();

	void setPaperHeight(double height);

	double getPaperHeight();

	void setHeaderHeight(double height);

	double getHeaderHeight();

	void setFooterHeight(double height);

	double getFooterHeight();

	int getResolution();

	void setCopies(int copies);

	int getQuality();

	void setQuality(int quality);

	/** Sets the pages across the sheet is fitted to, and turns fit-to-pages mode on. */
	void setZoomPercent(int zoom);

	int getPagesAcross();

	int getPagesDown();

	/** Sets the number of pages down the sheet is fitted to, and turns fit-to-pages mode on. */
	void setPagesAcross(int pages);

	void setComment(String comment);

	void setPrintComments(boolean print);

	boolean isPrintObjects();

	boolean isPrintBlankPages();

	void setPrintBlankPages(boolean print);

	double getHeaderMargin();

	void setHeaderMarginValue(double margin);

	double getFooterMargin();

	void setFooterMarginValue(double margin);

	boolean isPrintFormulas();

	void setPrintFormulas(boolean print);

	boolean isPrintNotes();

	void setPrintNotes(boolean print);

	/** The print resolution: kind 2 the vertical one, any other kind the horizontal one. */
	int getPrintSetting(int kind);

	/** Sets the print resolution: kind 2 both directions, any other kind the horizontal one. */
	void setPrintSetting(int kind, int value);

	double getPaperMargin();

	void setPaperMargin(double margin);

	double getBottomMargin();

	void setBottomMargin(double margin);

	/** Inserts a header or footer field of the given kind. */
	void applyPrintSheet(int kind, boolean field);

	/**
	 * Sets a header text block (a footer one when isAreaBottom is false) at the given row and
	 * column of the header and footer section.
	 */
	void applyPrintArea(String text, boolean isAreaBottom, int row, int column);

	/** The number of the first printed page; -4105 for automatic numbering. */
	int getCellFontSize();

	/** Sets the number of the first printed page; Integer.MIN_VALUE for automatic numbering. */
	void setCellFontSize(int size);

	/** The number of pages down the sheet is fitted to; -1 for none. */
	int getPagesDownCount();

	/** Sets the number of pages down the sheet is fitted to; -1 for none. */
	void setPagesDownCount(int n);

	/** The number of pages across the sheet is fitted to; -1 for none. */
	int getPagesAcrossCount();

	/** Sets the number of pages across the sheet is fitted to; -1 for none. */
	void setPagesAcrossCount(int n);
}
