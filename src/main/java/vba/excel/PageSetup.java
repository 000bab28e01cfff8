/*
 * Exposes a spreadsheet's print settings to VBA-style callers as Excel PageSetup properties, with
 * each public accessor paired with an Impl method of the same name. Most Impl methods forward to
 * the page setup model held in mPageSetup, and several translate between VBA constant codes and
 * the model's stored values: orientation, page order, comment mode, error mode, paper size names
 * and the first page number. Properties that accept either a Boolean or a number, such as
 * FitToPagesTall, FitToPagesWide, Zoom and PrintQuality, take and return Object and branch on the
 * runtime type. The only state is the model reference, which is fixed at construction and shared
 * by every Impl method. getPages also depends on the parent passed to the constructor being a
 * Worksheet.
 */
package vba.excel;

import app.sheet.selection2.PrintSettingsAdapter;

import vba.office.OfficeBaseImpl;

/**
 * This is the VBA PageSetup object. Each public accessor routes through invoke using the name of
 * its ...Impl method, and the Impl method logs the call and then reads or writes the page setup
 * held by this object.
 */
public class PageSetup extends OfficeBaseImpl {

    private static final short clsid = 2134;
    /**
     * Page setup model that every forwarding Impl method reads or writes. It is assigned only in
     * the constructor and dereferenced without a null check, so a null here makes each of those
     * methods throw NullPointerException.
     */
    private emo.interfaces.ss.ma.PageSetup mPageSetup;

    /**
     * obj and parent go straight to OfficeBaseImpl. mPageSetup is kept as the given reference, so
     * changes made through this object land in the caller's model.
     */
    public PageSetup(Object obj, Object parent, emo.interfaces.ss.ma.PageSetup mPageSetup) {
        super(obj, parent);
        this.mPageSetup = mPageSetup;
    }

    public boolean isBlackAndWhite() {
        // The method name string and the Class array, null here for a method with no parameters,
        // must match the Impl signature. The compiler cannot check the string, so renaming an Impl
        // breaks only at run time. Casting to Boolean and unboxing throws if invoke returns null
        // or another type.
        return ((Boolean) invoke(this, "isBlackAndWhiteImpl", null, null)).booleanValue();
    }

    public boolean isBlackAndWhiteImpl() {
        writeLog("PageSetup::isBlackAndWhite");
        return false;
    }

    public void setBlackAndWhite(boolean blackandwhite) {
        // The Class array names boolean.class, not Boolean.class, to match the Impl's primitive
        // parameter, while the value itself travels boxed in the Object array.
        invoke(this, "setBlackAndWhiteImpl", new Class[]{boolean.class}, new Object[]{Boolean.valueOf(blackandwhite)});
    }

    public void setBlackAndWhiteImpl(boolean blackandwhite) {
        writeLog("PageSetup::setBlackAndWhite(" + blackandwhite + ")");
    }

    public double getBottomMargin() {
        return ((Double) invoke(this, "getBottomMarginImpl", null, null)).doubleValue();
    }

    public double getBottomMarginImpl() {
        writeLog("PageSetup::getBottomMargin");
        return mPageSetup.getBottomMargin();
    }

    public void setBottomMargin(double bottommargin) {
        invoke(this, "setBottomMarginImpl", new Class[]{double.class}, new Object[]{Double.valueOf(bottommargin)});
    }

    public void setBottomMarginImpl(double bottommargin) {
        writeLog("PageSetup::setBottomMargin(" + bottommargin + ")");
        mPageSetup.setBottomMargin(bottommargin);
    }

    public java.lang.String getCenterFooter() {
        // String results are only cast, not unboxed, so a null from the Impl reaches the caller as
        // null.
        return (String) invoke(this, "getCenterFooterImpl", null, null);
    }

    public java.lang.String getCenterFooterImpl() {
        writeLog("PageSetup::getCenterFooter");
        // The getter casts to PrintSettingsAdapter, so the page setup passed to the constructor
        // must be that subtype or this throws ClassCastException.
        return ((PrintSettingsAdapter) mPageSetup).getCellText();
    }

    public void setCenterFooter(java.lang.String cf) {
        invoke(this, "setCenterFooterImpl", new Class[]{String.class}, new Object[]{cf});
    }

    public void setCenterFooterImpl(java.lang.String cf) {
        writeLog("PageSetup::setCenterFooter(" + cf + ")");
        // The footer and header setters make the same call and differ only in the boolean, which
        // is false here and true in setCenterHeaderImpl.
        mPageSetup.applyPrintArea(cf, false, 1, 1);
    }

    public Graphic getCenterFooterPicture() {
        return (Graphic) invoke(this, "getCenterFooterPictureImpl", null, null);
    }

    public Graphic getCenterFooterPictureImpl() {
        writeLog("PageSetup::getCenterFooterPicture");
        return null;
    }

    public java.lang.String getCenterHeader() {
        return (String) invoke(this, "getCenterHeaderImpl", null, null);
    }

    public java.lang.String getCenterHeaderImpl() {
        writeLog("PageSetup::getCenterHeader");
        // This cast carries the same PrintSettingsAdapter requirement as the footer getter. The
        // header reads getCellDisplayText, while the footer reads getCellText.
        return ((PrintSettingsAdapter) mPageSetup).getCellDisplayText();
    }

    public void setCenterHeader(java.lang.String ch) {
        invoke(this, "setCenterHeaderImpl", new Class[]{String.class}, new Object[]{ch});
    }

    public void setCenterHeaderImpl(java.lang.String ch) {
        writeLog("PageSetup::setCenterHeader(" + ch + ")");
        mPageSetup.applyPrintArea(ch, true, 1, 1);
    }

    public Graphic getCenterHeaderPicture() {
        return (Graphic) invoke(this, "getCenterHeaderPictureImpl", null, null);
    }

    public Graphic getCenterHeaderPictureImpl() {
        writeLog("PageSetup::getCenterHeaderPicture");
        return null;
    }

    public boolean isCenterHorizontally() {
        return ((Boolean) invoke(this, "isCenterHorizontallyImpl", null, null)).booleanValue();
    }

    public boolean isCenterHorizontallyImpl() {
        writeLog("PageSetup::isCenterHorizontally");
        return mPageSetup.isCenterHorizontally();
    }

    public void setCenterHorizontally(boolean centerhorizontally) {
        invoke(this, "setCenterHorizontallyImpl", new Class[]{boolean.class}, new Object[]{Boolean.valueOf(centerhorizontally)});
    }

    public void setCenterHorizontallyImpl(boolean centerhorizontally) {
        writeLog("PageSetup::setCenterHorizontally(" + centerhorizontally + ")");
        mPageSetup.setCenterHorizontally(centerhorizontally);
    }

    public boolean isCenterVertically() {
        return ((Boolean) invoke(this, "isCenterVerticallyImpl", null, null)).booleanValue();
    }

    public boolean isCenterVerticallyImpl() {
        writeLog("PageSetup::isCenterVertically");
        // Only a stored 1 reads as true, so a stored 0, 2 or any other value reads as false.
        return mPageSetup.getCenterVerticallyValue() == 1;
    }

    public void setCenterVertically(boolean centervertically) {
        invoke(this, "setCenterVerticallyImpl", new Class[]{boolean.class}, new Object[]{Boolean.valueOf(centervertically)});
    }

    public void setCenterVerticallyImpl(boolean centervertically) {
        writeLog("PageSetup::setCenterVertically(" + centervertically + ")");
        // Only 1 or 0 is ever written from here, which matches the getter's test for 1.
        mPageSetup.setCenterVerticallyValue(centervertically ? 1 : 0);
    }

    public int getChartSize() {
        return ((Integer) invoke(this, "getChartSizeImpl", null, null)).intValue();
    }

    public int getChartSizeImpl() {
        writeLog("PageSetup::getChartSize");
        return 0;
    }

    public void setChartSize(int chartsize) {
        invoke(this, "setChartSizeImpl", new Class[]{int.class}, new Object[]{Integer.valueOf(chartsize)});
    }

    public void setChartSizeImpl(int chartsize) {
        writeLog("PageSetup::setChartSize(" + chartsize + ")");
    }

    public boolean isDifferentFirstPageHeaderFooter() {
        return ((Boolean) invoke(this, "isDifferentFirstPageHeaderFooterImpl", null, null)).booleanValue();
    }

    public boolean isDifferentFirstPageHeaderFooterImpl() {
        writeLog("PageSetup::isDifferentFirstPageHeaderFooter");
        return mPageSetup.isDifferentFirstPageHeaderFooter();
    }

    public void setDifferentFirstPageHeaderFooter(boolean v) {
        invoke(this, "setDifferentFirstPageHeaderFooterImpl", new Class[]{boolean.class}, new Object[]{Boolean.valueOf(v)});
    }

    public void setDifferentFirstPageHeaderFooterImpl(boolean v) {
        writeLog("PageSetup::setDifferentFirstPageHeaderFooter(" + v + ")");
        mPageSetup.setDifferentFirstPageHeaderFooter(v);
    }

    public boolean isDraft() {
        return ((Boolean) invoke(this, "isDraftImpl", null, null)).booleanValue();
    }

    public boolean isDraftImpl() {
        writeLog("PageSetup::isDraft");
        return false;
    }

    public void setDraft(boolean v) {
        invoke(this, "setDraftImpl", new Class[]{boolean.class}, new Object[]{Boolean.valueOf(v)});
    }

    public void setDraftImpl(boolean v) {
        writeLog("PageSetup::setDraft(" + v + ")");
    }

    public int getFirstPageNumber() {
        return ((Integer) invoke(this, "getFirstPageNumberImpl", null, null)).intValue();
    }

    public int getFirstPageNumberImpl() {
        writeLog("PageSetup::getFirstPageNumber");
        // The stored value is returned as it is. After setFirstPageNumber(-4105) this yields
        // Integer.MIN_VALUE rather than -4105.
        return mPageSetup.getCellFontSize();
    }

    public void setFirstPageNumber(int n) {
        invoke(this, "setFirstPageNumberImpl", new Class[]{int.class}, new Object[]{Integer.valueOf(n)});
    }

    public void setFirstPageNumberImpl(int n) {
        writeLog("PageSetup::setFirstPageNumber(" + n + ")");
        // -4105 requests automatic numbering, other negative values fall back to 0
        if (n == -4105) {
            n = Integer.MIN_VALUE;
        } else if (n < 0) {
            n = 0;
        }
        // Examples: -4105 becomes Integer.MIN_VALUE, -7 becomes 0, and 0 or 12 are stored
        // unchanged.
        mPageSetup.setCellFontSize(n);
    }

    public Object getFitToPagesTall() {
        // The Impl result is passed through without a cast, so the caller receives either Boolean
        // false or an Integer.
        return invoke(this, "getFitToPagesTallImpl", null, null);
    }

    public Object getFitToPagesTallImpl() {
        writeLog("PageSetup::getFitToPagesTall");
        // Examples: a stored 3 comes back as the boxed Integer 3, and a stored -1 comes back as
        // Boolean false. Other negatives such as -2 are returned as Integers.
        int i = mPageSetup.getPagesDownCount();
        // -1 means no page count is set
        if (i == -1)
            return false;
        return i;
    }

    public void setFitToPagesTall(Object arg) {
        invoke(this, "setFitToPagesTallImpl", new Class[]{Object.class}, new Object[]{arg});
    }

    public void setFitToPagesTallImpl(Object arg) {
        writeLog("PageSetup::setFitToPagesTall(" + arg + ")");
        // Any Boolean, true or false, sets -1. A Number is truncated by intValue, so 2.9 stores 2,
        // with no range check. Any other argument, including null or a String, is only logged and
        // changes nothing.
        if (arg instanceof Boolean) {
            mPageSetup.setPagesDownCount(-1);
        } else if (arg instanceof Number) {
            mPageSetup.setPagesDownCount(((Number) arg).intValue());
        }
    }

    public Object getFitToPagesWide() {
        return invoke(this, "getFitToPagesWideImpl", null, null);
    }

    public Object getFitToPagesWideImpl() {
        writeLog("PageSetup::getFitToPagesWide");
        // Uses the same convention as getFitToPagesTallImpl, applied to the across count: -1 comes
        // back as Boolean false and anything else as an Integer.
        int i = mPageSetup.getPagesAcrossCount();
        // -1 means no page count is set
        if (i == -1)
            return false;
        return i;
    }

    public void setFitToPagesWide(Object arg) {
        invoke(this, "setFitToPagesWideImpl", new Class[]{Object.class}, new Object[]{arg});
    }

    public void setFitToPagesWideImpl(Object arg) {
        writeLog("PageSetup::setFitToPagesWide(" + arg + ")");
        // Uses the same dispatch as setFitToPagesTallImpl. Any Boolean stores -1, a Number is
        // truncated, and other types are ignored.
        if (arg instanceof Boolean) {
            mPageSetup.setPagesAcrossCount(-1);
        } else if (arg instanceof Number) {
            mPageSetup.setPagesAcrossCount(((Number) arg).intValue());
        }
    }

    public double getFooterMargin() {
        return ((Double) invoke(this, "getFooterMarginImpl", null, null)).doubleValue();
    }

    public double getFooterMarginImpl() {
        writeLog("PageSetup::getFooterMargin");
        return mPageSetup.getFooterMargin();
    }

    public void setFooterMargin(double m) {
        invoke(this, "setFooterMarginImpl", new Class[]{double.class}, new Object[]{Double.valueOf(m)});
    }

    public void setFooterMarginImpl(double m) {
        writeLog("PageSetup::setFooterMargin(" + m + ")");
        mPageSetup.setFooterMarginValue(m);
    }

    public double getHeaderMargin() {
        return ((Double) invoke(this, "getHeaderMarginImpl", null, null)).doubleValue();
    }

    public double getHeaderMarginImpl() {
        writeLog("PageSetup::getHeaderMargin");
        return mPageSetup.getHeaderMargin();
    }

    public void setHeaderMargin(double m) {
        invoke(this, "setHeaderMarginImpl", new Class[]{double.class}, new Object[]{Double.valueOf(m)});
    }

    public void setHeaderMarginImpl(double m) {
        writeLog("PageSetup::setHeaderMargin(" + m + ")");
        mPageSetup.setHeaderMarginValue(m);
    }

    public java.lang.String getLeftFooter() {
        return (String) invoke(this, "getLeftFooterImpl", null, null);
    }

    public java.lang.String getLeftFooterImpl() {
        writeLog("PageSetup::getLeftFooter");
        return "";
    }

    public void setLeftFooter(java.lang.String lf) {
        invoke(this, "setLeftFooterImpl", new Class[]{String.class}, new Object[]{lf});
    }

    public void setLeftFooterImpl(java.lang.String lf) {
        writeLog("PageSetup::setLeftFooter(" + lf + ")");
    }

    public Graphic getLeftFooterPicture() {
        return (Graphic) invoke(this, "getLeftFooterPictureImpl", null, null);
    }

    public Graphic getLeftFooterPictureImpl() {
        writeLog("PageSetup::getLeftFooterPicture");
        return null;
    }

    public java.lang.String getLeftHeader() {
        return (String) invoke(this, "getLeftHeaderImpl", null, null);
    }

    public java.lang.String getLeftHeaderImpl() {
        writeLog("PageSetup::getLeftHeader");
        return "";
    }

    public void setLeftHeader(java.lang.String lf) {
        invoke(this, "setLeftHeaderImpl", new Class[]{String.class}, new Object[]{lf});
    }

    public void setLeftHeaderImpl(java.lang.String lf) {
        writeLog("PageSetup::setLeftHeader(" + lf + ")");
    }

    public Graphic getLeftHeaderPicture() {
        return (Graphic) invoke(this, "getLeftHeaderPictureImpl", null, null);
    }

    public Graphic getLeftHeaderPictureImpl() {
        writeLog("PageSetup::getLeftHeaderPicture");
        return null;
    }

    public double getLeftMargin() {
        return ((Double) invoke(this, "getLeftMarginImpl", null, null)).doubleValue();
    }

    public double getLeftMarginImpl() {
        writeLog("PageSetup::getLeftMargin");
        return mPageSetup.getPaperHeight();
    }

    public void setLeftMargin(double lm) {
        invoke(this, "setLeftMarginImpl", new Class[]{double.class}, new Object[]{Double.valueOf(lm)});
    }

    public void setLeftMarginImpl(double lm) {
        writeLog("PageSetup::setLeftMargin(" + lm + ")");
        mPageSetup.setPaperHeight(lm);
    }

    public boolean isOddAndEvenPagesHeaderFooter() {
        return ((Boolean) invoke(this, "isOddAndEvenPagesHeaderFooterImpl", null, null)).booleanValue();
    }

    public boolean isOddAndEvenPagesHeaderFooterImpl() {
        writeLog("PageSetup::isOddAndEvenPagesHeaderFooter");
        return mPageSetup.isOddAndEvenPagesHeaderFooter();
    }

    public void setOddAndEvenPagesHeaderFooter(boolean v) {
        invoke(this, "setOddAndEvenPagesHeaderFooterImpl", new Class[]{boolean.class}, new Object[]{Boolean.valueOf(v)});
    }

    public void setOddAndEvenPagesHeaderFooterImpl(boolean v) {
        writeLog("PageSetup::setOddAndEvenPagesHeaderFooter(" + v + ")");
        mPageSetup.setOddAndEvenPagesHeaderFooter(v);
    }

    public int getOrder() {
        return ((Integer) invoke(this, "getOrderImpl", null, null)).intValue();
    }

    public int getOrderImpl() {
        writeLog("PageSetup::getOrder");
        // The stored across flag becomes 2 when true and 1 when false.
        return mPageSetup.isPagesOrderAcross() ? 2 : 1;
    }

    public void setOrder(int order) {
        invoke(this, "setOrderImpl", new Class[]{int.class}, new Object[]{Integer.valueOf(order)});
    }

    public void setOrderImpl(int order) {
        writeLog("PageSetup::setOrder(" + order + ")");
        // Any value other than 1, including 0 or 3, sets the across flag, and the getter then
        // reports 2. Only 1 clears the flag.
        mPageSetup.setPagesOrderAcross(order != 1);
    }

    public int getOrientation() {
        return ((Integer) invoke(this, "getOrientationImpl", null, null)).intValue();
    }

    public int getOrientationImpl() {
        writeLog("PageSetup::getOrientation");
        // A print mode of 1 is reported as 2, and every other mode, including 0, as 1.
        return mPageSetup.getPrintMode() == 1 ? 2 : 1;
    }

    public void setOrientation(int orientation) {
        invoke(this, "setOrientationImpl", new Class[]{int.class}, new Object[]{Integer.valueOf(orientation)});
    }

    public void setOrientationImpl(int orientation) {
        writeLog("PageSetup::setOrientation(" + orientation + ")");
        // This calls the public getOrientation, so it goes through invoke and writes a second log
        // entry. When the requested value already matches, the method returns before touching the
        // model.
        if (orientation == getOrientation())
            return;
        // Only 1 and 2 are accepted. Any other value, such as 0 or 3, is logged and then ignored.
        if (orientation == 1 || orientation == 2) {
            // 2 is stored as mode 1 and 1 as mode 0, the inverse of the getter's mapping. For
            // example, setOrientation(2) stores 1, which getOrientation reads back as 2.
            mPageSetup.setPrintMode(orientation == 2 ? 1 : 0);
        }
    }

    public int getPaperSize() {
        return ((Integer) invoke(this, "getPaperSizeImpl", null, null)).intValue();
    }

    public int getPaperSizeImpl() {
        writeLog("PageSetup::getPaperSize");
        // s is dereferenced right away, so a null from the model throws NullPointerException here.
        String s = mPageSetup.getNumberFormat();
        // An empty name reports 9, the same code as A4 and as the final fallback.
        if (s.length() == 0)
            return 9;
        // Names are compared case-insensitively in sequence and the first match wins, so "a3"
        // returns 8.
        if (s.equalsIgnoreCase("10x14"))
            return 16;
        if (s.equalsIgnoreCase("11x17"))
            return 17;
        if (s.equalsIgnoreCase("A3"))
            return 8;
        if (s.equalsIgnoreCase("A4"))
            return 9;
        if (s.equalsIgnoreCase("A4 小号"))
            return 10;
        if (s.equalsIgnoreCase("A5"))
            return 11;
        if (s.equalsIgnoreCase("B4 (JIS)"))
            return 12;
        if (s.equalsIgnoreCase("B5 (JIS)"))
            return 13;
        if (s.equalsIgnoreCase("C size sheet"))
            return 24;
        if (s.equalsIgnoreCase("自定义尺寸"))
            return 256;
        if (s.equalsIgnoreCase("D size sheet"))
            return 25;
        if (s.equalsIgnoreCase("信封 #10"))
            return 20;
        if (s.equalsIgnoreCase("信封 #11"))
            return 21;
        if (s.equalsIgnoreCase("信封 #12"))
            return 22;
        if (s.equalsIgnoreCase("信封 #14"))
            return 23;
        if (s.equalsIgnoreCase("信封 #9"))
            return 19;
        if (s.equalsIgnoreCase("信封 B4"))
            return 33;
        if (s.equalsIgnoreCase("信封 B5"))
            return 34;
        if (s.equalsIgnoreCase("信封 B6"))
            return 35;
        if (s.equalsIgnoreCase("信封 C3"))
            return 29;
        if (s.equalsIgnoreCase("信封 C4"))
            return 30;
        if (s.equalsIgnoreCase("信封 C5"))
            return 28;
        if (s.equalsIgnoreCase("信封 C6"))
            return 31;
        if (s.equalsIgnoreCase("信封 C65"))
            return 32;
        if (s.equalsIgnoreCase("DL 信封"))
            return 27;
        if (s.equalsIgnoreCase("Monarch"))
            return 37;
        if (s.equalsIgnoreCase("E size sheet"))
            return 26;
        if (s.equalsIgnoreCase("Executive"))
            return 7;
        if (s.equalsIgnoreCase("德国法律专用纸 Fanfold"))
            return 41;
        if (s.equalsIgnoreCase("德国标准 Fanfold"))
            return 40;
        if (s.equalsIgnoreCase("美国标准 Fanfold"))
            return 39;
        if (s.equalsIgnoreCase("Folio"))
            return 14;
        if (s.equalsIgnoreCase("Ledger"))
            return 4;
        if (s.equalsIgnoreCase("法律专用纸"))
            return 5;
        if (s.equalsIgnoreCase("信纸"))
            return 1;
        if (s.equalsIgnoreCase("小号信纸"))
            return 2;
        if (s.equalsIgnoreCase("便笺"))
            return 18;
        if (s.equalsIgnoreCase("Quarto"))
            return 15;
        if (s.equalsIgnoreCase("Statement"))
            return 6;
        if (s.equalsIgnoreCase("Tabloid"))
            return 3;
        // Any name not listed above, such as one written by a setter case that has no matching
        // entry here, reports 9.
        return 9;
    }

    public void setPaperSize(int ps) {
        invoke(this, "setPaperSizeImpl", new Class[]{int.class}, new Object[]{Integer.valueOf(ps)});
    }

    public void setPaperSizeImpl(int ps) {
        writeLog("PageSetup::setPaperSize(" + ps + ")");
        // Starts as A4, so any code without a case, such as 0 or 38, stores A4, which getPaperSize
        // then reports as 9.
        String s = "A4";
        switch (ps) {
            case 16:
                s = "10x14";
                break;
            case 17:
                s = "11x17";
                break;
            case 8:
                s = "A3";
                break;
            case 9:
                s = "A4";
                break;
            case 10:
                s = "A4 小号";
                break;
            case 11:
                s = "A5";
                break;
            case 12:
                s = "B4 (JIS)";
                break;
            case 13:
                s = "B5 (JIS)";
                break;
            case 24:
                s = "C size sheet";
                break;
            case 256:
                s = "自定义尺寸";
                break;
            case 25:
                s = "D size sheet";
                break;
            case 20:
                s = "信封 #10";
                break;
            case 21:
                s = "信封 #11";
                break;
            case 22:
                s = "信封 #13";
                break;
            case 23:
                s = "信封 #14";
                break;
            case 19:
                s = "信封 #9";
                break;
            case 33:
                s = "信封 B4";
                break;
            case 34:
                s = "信封 B5";
                break;
            case 35:
                s = "信封 B6";
                break;
            case 29:
                s = "信封 C3";
                break;
            case 30:
                s = "信封 C4";
                break;
            case 28:
                s = "信封 C5";
                break;
            case 31:
                s = "信封 C6";
                break;
            case 32:
                s = "信封 C65";
                break;
            case 27:
                s = "DL 信封";
                break;
            case 36:
                s = "Italy";
                break;
            case 37:
                s = "信封 Monarch";
                break;
            case 26:
                s = "E size sheet";
                break;
            case 7:
                s = "Executive";
                break;
            case 41:
                s = "德国法律专用纸 Fanfold";
                break;
            case 40:
                s = "德国标准 Fanfold";
                break;
            case 39:
                s = "美国标准 Fanfold";
                break;
            case 14:
                s = "Folio";
                break;
            case 4:
                s = "Ledger";
                break;
            case 5:
                s = "法律专用纸";
                break;
            case 1:
                s = "信纸";
                break;
            case 2:
                s = "小号信纸";
                break;
            case 18:
                s = "便笺";
                break;
            case 15:
                s = "Quarto";
                break;
            case 6:
                s = "Statement";
                break;
            case 3:
                s = "Tabloid";
                break;
        }
        // Example: setPaperSize(11) stores "A5", and getPaperSize matches that name and returns 11
        // again.
        mPageSetup.setNumberFormat(s);
    }

    public String getPrintArea() {
        return (String) invoke(this, "getPrintAreaImpl", null, null);
    }

    public String getPrintAreaImpl() {
        writeLog("PageSetup::getPrintArea");
        return mPageSetup.getLeftHeader();
    }

    public void setPrintArea(String v) {
        invoke(this, "setPrintAreaImpl", new Class[]{String.class}, new Object[]{v});
    }

    public void setPrintAreaImpl(String v) {
        writeLog("PageSetup::setPrintArea(" + v + ")");
        mPageSetup.setLeftHeader(v);
    }

    public int getPrintComments() {
        return ((Integer) invoke(this, "getPrintCommentsImpl", null, null)).intValue();
    }

    public int getPrintCommentsImpl() {
        writeLog("PageSetup::getPrintComments");
        // Model mode 1 maps to code 1 and mode 2 to code 16.
        switch (mPageSetup.getPrintCommentsMode()) {
            case 1:
                return 1;
            case 2:
                return 16;
            default:
                // Mode 0, or any other stored mode, is reported as -4142.
                return -4142;
        }
    }

    public void setPrintComments(int i) {
        invoke(this, "setPrintCommentsImpl", new Class[]{int.class}, new Object[]{Integer.valueOf(i)});
    }

    public void setPrintCommentsImpl(int i) {
        writeLog("PageSetup::setPrintComments(" + i + ")");
        // j stays 0 for any code other than 1 or 16. For example, -4142 or 5 stores 0, which the
        // getter then reports as -4142.
        int j = 0;
        switch (i) {
            case 1:
                j = 1;
                break;
            case 16:
                j = 2;
                break;
        }
        mPageSetup.setPrintCommentsMode(j);
    }

    public int getPrintErrors() {
        return ((Integer) invoke(this, "getPrintErrorsImpl", null, null)).intValue();
    }

    public int getPrintErrorsImpl() {
        writeLog("PageSetup::getPrintErrors");
        // Reading goes through getQuality while writing goes through setQuality. Stored
        // values 1 to 3 are returned as they are, and anything else is returned as 0.
        switch (mPageSetup.getQuality()) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return 0;
        }
    }

    public void setPrintErrors(int pe) {
        invoke(this, "setPrintErrorsImpl", new Class[]{int.class}, new Object[]{Integer.valueOf(pe)});
    }

    public void setPrintErrorsImpl(int pe) {
        writeLog("PageSetup::setPrintErrors(" + pe + ")");
        // Only 1, 2 and 3 are stored as given. Any other value, such as 4 or -1, stores 0, which
        // the getter returns as 0.
        int j = 0;
        switch (pe) {
            case 1:
                j = 1;
                break;
            case 2:
                j = 2;
                break;
            case 3:
                j = 3;
                break;
        }
        mPageSetup.setQuality(j);
    }

    public boolean isPrintGridlines() {
        return ((Boolean) invoke(this, "isPrintGridlinesImpl", null, null)).booleanValue();
    }

    public boolean isPrintGridlinesImpl() {
        writeLog("PageSetup::isPrintGridlines");
        // Only a stored 1 counts as printing gridlines, and every other value reads as false.
        return mPageSetup.getPrintGridlines() == 1;
    }

    public void setPrintGridlines(boolean v) {
        invoke(this, "setPrintGridlinesImpl", new Class[]{boolean.class}, new Object[]{Boolean.valueOf(v)});
    }

    public void setPrintGridlinesImpl(boolean v) {
        writeLog("PageSetup::setPrintGridlines(" + v + ")");
        // Writes only 1 or 0, which matches the getter's test for 1.
        mPageSetup.setPrintGridlines(v ? 1 : 0);
    }

    public boolean isPrintHeadings() {
        return ((Boolean) invoke(this, "isPrintHeadingsImpl", null, null)).booleanValue();
    }

    public boolean isPrintHeadingsImpl() {
        writeLog("PageSetup::isPrintHeadings");
        return mPageSetup.isPrintHeadings();
    }

    public void setPrintHeadings(boolean v) {
        invoke(this, "setPrintHeadingsImpl", new Class[]{boolean.class}, new Object[]{Boolean.valueOf(v)});
    }

    public void setPrintHeadingsImpl(boolean v) {
        writeLog("PageSetup::setPrintHeadings(" + v + ")");
        mPageSetup.setPrintHeadings(v);
    }

    public boolean isPrintNotes() {
        return ((Boolean) invoke(this, "isPrintNotesImpl", null, null)).booleanValue();
    }

    public boolean isPrintNotesImpl() {
        writeLog("PageSetup::isPrintNotes");
        return false;
    }

    public void setPrintNotes(boolean v) {
        invoke(this, "setPrintNotesImpl", new Class[]{boolean.class}, new Object[]{Boolean.valueOf(v)});
    }

    public void setPrintNotesImpl(boolean v) {
        writeLog("PageSetup::setPrintNotes(" + v + ")");
    }

    public Object getPrintQuality(java.lang.Object pageType) {
        return invoke(this, "getPrintQualityImpl", new Class[]{Object.class}, new Object[]{pageType});
    }

    public Object getPrintQualityImpl(java.lang.Object pageType) {
        writeLog("PageSetup::getPrintQuality(" + pageType + ")");
        // pageType must be an Integer. A Long or Short throws ClassCastException and null throws
        // NullPointerException, unlike the setter, which accepts any Number.
        int i = ((Integer) pageType).intValue();
        // Integer.MAX_VALUE stands for "no index given": both values are returned
        if (i == Integer.MAX_VALUE) {
            // Index 0 holds setting 1 and index 1 holds setting 2. The int array is returned as a
            // single Object, not boxed element by element.
            int[] ia = new int[2];
            ia[0] = mPageSetup.getPrintSetting(1);
            ia[1] = mPageSetup.getPrintSetting(2);
            return ia;
        }
        // A single setting comes back as an autoboxed Integer, so callers must check the result's
        // type to tell the two cases apart.
        return mPageSetup.getPrintSetting(i);
    }

    public void setPrintQuality(Object pageType, Object quality) {
        invoke(this, "setPrintQualityImpl", new Class[]{Object.class, Object.class}, new Object[]{pageType, quality});
    }

    public void setPrintQualityImpl(Object pageType, Object quality) {
        writeLog("PageSetup::setPrintQuality(" + pageType + "," + quality + ")");
        // Starting at Integer.MAX_VALUE means any pageType that is not a Number, including null,
        // takes the two-value branch.
        int i = Integer.MAX_VALUE;
        if (pageType instanceof Number)
            i = ((Number) pageType).intValue();
        if (i == Integer.MAX_VALUE) {
            // quality must be an int array with at least two elements. An Integer array throws
            // ClassCastException and a one-element array throws ArrayIndexOutOfBoundsException.
            int[] ia = (int[]) quality;
            mPageSetup.setPrintSetting(1, ia[0]);
            mPageSetup.setPrintSetting(2, ia[1]);
        } else {
            // Here quality must be an Integer, and a Double or Long throws ClassCastException.
            mPageSetup.setPrintSetting(i, ((Integer) quality).intValue());
        }
    }

    public java.lang.String getPrintTitleColumns() {
        return (String) invoke(this, "getPrintTitleColumnsImpl", null, null);
    }

    public java.lang.String getPrintTitleColumnsImpl() {
        writeLog("PageSetup::getPrintTitleColumns");
        return mPageSetup.getCenterHeader();
    }

    public void setPrintTitleColumns(java.lang.String v) {
        invoke(this, "setPrintTitleColumnsImpl", new Class[]{String.class}, new Object[]{v});
    }

    public void setPrintTitleColumnsImpl(java.lang.String v) {
        writeLog("PageSetup::setPrintTitleColumns(" + v + ")");
        mPageSetup.setCenterHeader(v);
    }

    public java.lang.String getPrintTitleRows() {
        return (String) invoke(this, "getPrintTitleRowsImpl", null, null);
    }

    public java.lang.String getPrintTitleRowsImpl() {
        writeLog("PageSetup::getPrintTitleRows");
        return mPageSetup.getRightHeader();
    }

    public void setPrintTitleRows(java.lang.String tr) {
        invoke(this, "setPrintTitleRowsImpl", new Class[]{String.class}, new Object[]{tr});
    }

    public void setPrintTitleRowsImpl(java.lang.String tr) {
        writeLog("PageSetup::setPrintTitleRows(" + tr + ")");
        mPageSetup.setRightHeader(tr);
    }

    public java.lang.String getRightFooter() {
        return (String) invoke(this, "getRightFooterImpl", null, null);
    }

    public java.lang.String getRightFooterImpl() {
        writeLog("PageSetup::getRightFooter");
        return "";
    }

    public void setRightFooter(java.lang.String rf) {
        invoke(this, "setRightFooterImpl", new Class[]{String.class}, new Object[]{rf});
    }

    public void setRightFooterImpl(java.lang.String rf) {
        writeLog("PageSetup::setRightFooter(" + rf + ")");
    }

    public Graphic getRightFooterPicture() {
        return (Graphic) invoke(this, "getRightFooterPictureImpl", null, null);
    }

    public Graphic getRightFooterPictureImpl() {
        writeLog("PageSetup::getRightFooterPicture");
        return null;
    }

    public java.lang.String getRightHeader() {
        return (String) invoke(this, "getRightHeaderImpl", null, null);
    }

    public java.lang.String getRightHeaderImpl() {
        writeLog("PageSetup::getRightHeader");
        return "";
    }

    public void setRightHeader(java.lang.String rh) {
        invoke(this, "setRightHeaderImpl", new Class[]{String.class}, new Object[]{rh});
    }

    public void setRightHeaderImpl(java.lang.String rh) {
        writeLog("PageSetup::setRightHeader(" + rh + ")");
    }

    public Graphic getRightHeaderPicture() {
        return (Graphic) invoke(this, "getRightHeaderPictureImpl", null, null);
    }

    public Graphic getRightHeaderPictureImpl() {
        writeLog("PageSetup::getRightHeaderPicture");
        return null;
    }

    public double getRightMargin() {
        return ((Double) invoke(this, "getRightMarginImpl", null, null)).doubleValue();
    }

    public double getRightMarginImpl() {
        writeLog("PageSetup::getRightMargin");
        return mPageSetup.getMarginRight();
    }

    public void setRightMargin(double rm) {
        invoke(this, "setRightMarginImpl", new Class[]{double.class}, new Object[]{Double.valueOf(rm)});
    }

    public void setRightMarginImpl(double rm) {
        writeLog("PageSetup::setRightMargin(" + rm + ")");
        mPageSetup.setMarginRight(rm);
    }

    public double getTopMargin() {
        return ((Double) invoke(this, "getTopMarginImpl", null, null)).doubleValue();
    }

    public double getTopMarginImpl() {
        writeLog("PageSetup::getTopMargin");
        return mPageSetup.getTopMargin();
    }

    public void setTopMargin(double tm) {
        invoke(this, "setTopMarginImpl", new Class[]{double.class}, new Object[]{Double.valueOf(tm)});
    }

    public void setTopMarginImpl(double tm) {
        writeLog("PageSetup::setTopMargin(" + tm + ")");
        mPageSetup.setTopMargin(tm);
    }

    public Object getZoom() {
        return invoke(this, "getZoomImpl", null, null);
    }

    public Object getZoomImpl() {
        writeLog("PageSetup::getZoom");
        // The scale is reported only while the model's enabled flag is false.
        if (!mPageSetup.isPrintEnabled()) {
            return mPageSetup.getPrintScale();
        }
        // Once the enabled flag is set, Zoom reads as Boolean false whatever scale is stored.
        return false;
    }

    public void setZoom(Object arg) {
        invoke(this, "setZoomImpl", new Class[]{Object.class}, new Object[]{arg});
    }

    public void setZoomImpl(Object arg) {
        writeLog("PageSetup::setZoom(" + arg + ")");
        // Any Boolean, true or false, sets the enabled flag, so after either call getZoom returns
        // false.
        if (arg instanceof Boolean) {
            mPageSetup.setPrintEnabled(true);
        } else {
            // The argument is parsed from its string form: Integer 75 gives 75.0 and the String
            // "80" gives 80.0. null throws NullPointerException and "abc" throws
            // NumberFormatException. This branch does not clear the enabled flag, so a scale
            // written after a Boolean stays hidden from getZoom.
            mPageSetup.setPrintScale(Double.valueOf(arg.toString()));
        }
    }

    public Pages getPages() {
        // getPagesImpl is declared to return Object, so this cast is where a wrong result type
        // would fail.
        return (Pages) invoke(this, "getPagesImpl", null, null);
    }

    public Object getPagesImpl() {
        writeLog("PageSetup::getPages");
        // Builds a new Pages on every call from the application, this object and the parent
        // worksheet's model. getParent() must be a Worksheet, otherwise the cast throws
        // ClassCastException.
        return new Pages(getApplication(), this, ((Worksheet) getParent()).getMWorksheet());
    }
}
