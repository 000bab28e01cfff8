/*
 * Gives read-only access to the print settings held by a DelayTimer. Each getter forwards to the
 * timer with no logging or conversion, and the two WP-prefixed scale getters read the timer's
 * getScalePagesWidth and getScalePagesHeight.
 */
package vba.word;

import engine.api.dialog.DelayTimer;

/**
 * Unlike the other wrappers here, this class does not extend OfficeBaseImpl, so its getters
 * neither log nor pass through invoke.
 */
public class DocPrintInfo {

    private static final short clsid = 269;
    /**
     * Every getter reads straight from this timer, so the values reflect it at the time of each
     * call.
     */
    DelayTimer infomation;

    public DocPrintInfo(DelayTimer info) {
        infomation = info;
    }

    public String getPrinterName() {
        return infomation.getPrinterName();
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

    public int getCustomCopies() {
        return infomation.getCustomCopies();
    }

    public boolean isCollate() {
        return infomation.isCollate();
    }

    /**
     * Reads the timer's getScalePagesWidth; the WP prefix exists only in this class's name.
     */
    public double getWPScalePagesWidth() {
        return infomation.getScalePagesWidth();
    }

    /**
     * Reads the timer's getScalePagesHeight, paired with the width getter above.
     */
    public double getWPScalePagesHeight() {
        return infomation.getScalePagesHeight();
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
