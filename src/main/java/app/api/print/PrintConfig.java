/*
 * Declares print options as setters, most paired with a getter of the same type so a caller can
 * read back what it wrote. These are write-only here: setDuplex, setPageList, setFullPage,
 * setFooter, setFontName, setFontStyle, setFontBold, setInkLevel, setPrintable, setLayoutCode,
 * setPaperSizeName, setPaperSizeCode and setPaperDescription.
 */
package app.api.print;

import java.util.Vector;

/**
 * The options of a print run as the program's interface sees them: printer, pages, copies, paper,
 * layout and the output switches. The print settings of a document implement it.
 */
public interface PrintConfig {

    void setPrinterName(String value);
    String getPrinterName();
    void setPrintAll(boolean value);
    boolean isPrintAll();
    void setDuplex(int value);
    void setFitToPage(boolean value);
    boolean isFitToPage();
    /**
     * setCollated with isCollated and setCollate with isCollate are declared separately, so this
     * interface does not tie writing one to the value of the other.
     */
    void setCollated(boolean value);
    boolean isCollated();
    void setReverseOrder(boolean value);
    boolean isReverseOrder();
    void setShowDialog(boolean value);
    boolean isShowDialog();
    void setTwoSided(boolean value);
    boolean isTwoSided();
    void setPrintBackground(boolean value);
    boolean isPrintBackground();
    void setAnnotations(boolean value);
    boolean isAnnotations();
    void setTitle(String value);
    String getTitle();
    /**
     * Takes a raw Vector with no declared element type, and there is no getter to read the list
     * back.
     */
    void setPageList(Vector value);
    void setInvertColors(boolean value);
    boolean isInvertColors();
    void setDraft(boolean value);
    boolean isDraft();
    void setFullPage(boolean value);
    void setCopies(int value);
    int getCopies();
    void setAutoRotate(boolean value);
    boolean isAutoRotate();
    void setFooter(String footer);
    void setFontName(String value);
    /**
     * Font style, boldness, ink level, layout, paper size and print quality are passed as bytes,
     * so each value must fit from -128 to 127.
     */
    void setFontStyle(byte value);
    void setFontBold(byte value);
    void setInkLevel(byte value);
    void setScaleMode(String value);
    String getScaleMode();
    void setPaperWidth(double paperWidth);
    void setPaperHeight(double paperHeight);
    void setPrintable(boolean value);
    void setJobName(String value);
    String getJobName();
    void setLayoutCode(byte value);
    void setPaperSizeName(String value);
    void setPaperSizeCode(byte value);
    void setAutoOrient(boolean value);
    boolean isAutoOrient();
    void setHasWatermark(boolean value);
    boolean isHasWatermark();
    void setManualFeed(boolean value);
    boolean isManualFeed();
    void setMirrorPage(boolean value);
    boolean isMirrorPage();
    void setPreview(boolean value);
    boolean isPreview();
    void setPrintQualityCode(byte value);
    byte getPrintQualityCode();
    double getPaperWidth();
    double getPaperHeight();
    void setCollate(boolean value);
    boolean isCollate();
    boolean isScaleEnabled();
    void setScaleEnabled(boolean value);
    void setPaperDescription(String value);
    void setEnabled(boolean value);
    boolean isEnabled();
}
