/*
 * Serializable snapshot of header and footer dialog choices, made of two independent groups plus
 * the title-slide switch. The first tab's fields are read only when that tab was visited, and the
 * second tab's only when it was visited. Fields of an unvisited tab keep their defaults: false, 0
 * or null. The generic field names hold the dialog values listed in the comments below, and mode
 * is set separately through setMode.
 */
package app.imagecache;

import app.ui.headerfooter.HeaderFooterDialog;
import app.view.layout.ApplyScope;

import java.io.Serializable;

/**
 * 页眉页脚设置
 *
 */
public class ObjectStyle implements Serializable {
    /**
     * The version number is used to verify the compatibility of objects.
     */
    private static final long serialVersionUID = 6308057743905390848L;

    /**
     * textual records whether the first tab was visited and shaped whether the second was; they
     * gate which group the constructor reads.
     */
    private boolean textual;
    private boolean shaped;
    private boolean locked;
    private boolean filled;
    private boolean gradient;
    private boolean shadowed;
    private boolean outlined;

    /**
     * For the first tab: title holds the date format, left the language index, width the calendar
     * index, filled whether the date is shown, shadowed auto-update, italic the slide number,
     * wrapped the footer switch, and caption the footer text.
     */
    private String title;
    /**
     * For the second tab: label holds the date format, top the language index, height the calendar
     * index, gradient the date switch, outlined auto-update, angle the header flag, fontName the
     * header text, underlined the page number, rotated the header-footer switch, and comment the
     * header-footer text.
     */
    private String label;
    private int left;
    private int top;
    private int width;
    private int height;
    private boolean italic;
    private boolean underlined;
    private boolean wrapped;
    private String caption;
    private int angle;
    private boolean rotated;
    private String fontName;
    private String comment;
    /**
     * No constructor sets this, so it stays null until setMode is called.
     */
    private ApplyScope mode;

    public ObjectStyle(HeaderFooterDialog dlg) {
        textual = dlg.isTab1Visited();
        shaped = dlg.isTab2Visited();
        // The title-slide switch is read whichever tabs were visited.
        locked = dlg.isTitleSlideIncluded();
        if (textual) {
            // 记录日期和时间样式
            filled = dlg.isDateShown1();
            shadowed = dlg.isAutoUpdate1();
            width = dlg.getSlideCalendarIndex();
            left = dlg.getSlideLanguageIndex();
            title = dlg.getSlideDateFormat();
            // 记录幻灯片编号和页脚样式
            italic = dlg.isSlideNumberShown();
            wrapped = dlg.isSlideFooterShown();
            caption = dlg.getSlideFooterText();
        }
        if (shaped) {
            // 记录日期和时间样式
            gradient = dlg.isDateShown2();
            outlined = dlg.isAutoUpdate2();
            height = dlg.getHeaderCalendarIndex();
            top = dlg.getHeaderLanguageIndex();
            label = dlg.getHeaderDateFormat();
            // 记录页码和页眉样式
            angle = dlg.getHeaderFlag();
            fontName = dlg.getSlideHeaderText();
            underlined = dlg.isPageNumberShown();
            rotated = dlg.isHeaderFooterShown();
            comment = dlg.getHeaderFooterText();
        }
    }

    public boolean getShaped() {
        return shaped;
    }

    public boolean getTextual() {
        return textual;
    }

    public boolean getLocked() {
        return locked;
    }

    public boolean getFilled() {
        return filled;
    }

    public boolean getGradient() {
        return gradient;
    }

    public boolean getShadowed() {
        return shadowed;
    }

    public boolean getOutlined() {
        return outlined;
    }

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean getItalic() {
        return italic;
    }

    public boolean getUnderlined() {
        return underlined;
    }

    public boolean getWrapped() {
        return wrapped;
    }

    public boolean getRotated() {
        return rotated;
    }

    public String getCaption() {
        return caption;
    }

    public int getAngle() {
        return angle;
    }

    public String getFontName() {
        return fontName;
    }

    public String getComment() {
        return comment;
    }

    public ApplyScope getMode() {
        return mode;
    }

    public void setMode(ApplyScope mode) {
        this.mode = mode;
    }
}
