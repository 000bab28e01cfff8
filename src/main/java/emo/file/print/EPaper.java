/*
 * Extends AWT Paper with a paper ID, an enabled flag and a virtual size whose width and height
 * swap with the orientation of the PageFormat given at construction.
 */
package emo.file.print;

import java.awt.print.PageFormat;
import java.awt.print.Paper;

public class EPaper extends Paper implements Cloneable {
    private double virtualWidth;
    private double virtualHeight;
    private PageFormat pageFormat;
    /**
     * Zero until setPaperEnabled is called; nothing in this class reads it.
     */
    private int paperEnabled = 0;
    private int paperID = PrintConstants2.DEFAULT_PAPER_ID;

    public EPaper(PageFormat value) {
        this.pageFormat = value;
    }

    public int getPaperID() {
        return this.paperID;
    }

    public void setPaperEnabled(int value) {
        this.paperEnabled = value;
    }

    public int getPaperEnabled() {
        return this.paperEnabled;
    }

    public void setPaperID(int value) {
        this.paperID = value;
    }

    @Override
    public Object clone() {
        return super.clone();
    }

    public void setVitualPaperWidth(double value) {
        this.virtualWidth = value;
    }

    /**
     * PageFormat orientation 1 is PORTRAIT, which returns the stored width; landscape and reverse
     * landscape return the stored height instead, so a virtual size set as 200 wide and 300 high
     * reads as 300 wide.
     */
    public double getVirtualPaperWidth() {
        return this.pageFormat.getOrientation() == 1 ? this.virtualWidth : this.virtualHeight;
    }

    public void setVirtualPaperHeight(double value) {
        this.virtualHeight = value;
    }

    /**
     * Mirrors getVirtualPaperWidth, so in landscape the same 200 by 300 size reads as 200 high.
     */
    public double getVirtualPaperHeight() {
        return this.pageFormat.getOrientation() == 1 ? this.virtualHeight : this.virtualWidth;
    }
}
