/*
 * Exposes print settings held by a DelayTimer as a read-only view. The constructor stores the
 * DelayTimer, and each getter forwards to the same-named method on it and returns the result
 * unchanged. Nothing is cached, so every call reads the current value from the DelayTimer.
 */
package vba.office;

import tools.print.info.DelayTimer;

public class OfficePrintInfo {

	private static final short clsid = 269;
	/**
	 * Source of every value returned here. Only the constructor assigns it, so passing null there
	 * makes each getter throw NullPointerException.
	 */
	DelayTimer infomation;

	public OfficePrintInfo(DelayTimer info) {
		infomation = info;
	}

	public String getPrinterName() {
		String name = infomation.getPrinterName();
		return name;
	}

	public boolean isDuplex() {
		return infomation.isDuplex();
	}

	public boolean isMirror() {
		return infomation.isMirror();
	}

	public boolean isPrintToFile() {
		return infomation.isPrintToFile();
	}

	public boolean isEnvelop() {
		return infomation.isEnvelop();
	}

	public boolean isAll() {
		return infomation.isAll();
	}

	public boolean isCurrentPage() {
		return infomation.isCurrentPage();
	}

	public boolean isSelectedContents() {
		return infomation.isSelectedContents();
	}

	public boolean isPageSelected() {
		return infomation.isPageSelected();
	}

	public String getCustomPages() {
		return infomation.getCustomPages();
	}

	public boolean isEntireBook() {
		return infomation.isEntireBook();
	}

	/**
	 * The copy count is passed through as is, with no range check in this class.
	 */
	public int getCustomCopies() {
		return infomation.getCustomCopies();
	}

	public boolean isCollate() {
		return infomation.isCollate();
	}

	public double getWPScalePagesWidth() {
		return infomation.getWPScalePagesWidth();
	}

	public double getWPScalePagesHeight() {
		return infomation.getWPScalePagesHeight();
	}

	public boolean isPrinterChanged() {
		return infomation.isPrinterChanged();
	}

	public boolean isCopiesEnable() {
		return infomation.isCopiesEnable();
	}

	public boolean isPrintError() {
		return infomation.isPrintError();
	}
}
