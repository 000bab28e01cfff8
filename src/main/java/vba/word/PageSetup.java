/*
 * Reads and writes page settings across several section models at once. Each getter walks the
 * models array, turns each section's flag into -1 or 0, and returns 9999999 as soon as one section
 * differs from those before it. Each setter writes the same value to every model. The array passed
 * to the constructor is stored as given, so setters change those section models themselves.
 */
package vba.word;

import tools.word.model.PageSetupModel;

import vba.office.OfficeBaseImpl;

/**
 * 页面设置：一个区域所跨各节的页面设置。<p>
 * A value read is that of all the sections, or 9999999 (undefined) where they differ; a value set
 * goes to each section. The flags are -1 for true and 0 for false.
 */
public class PageSetup extends OfficeBaseImpl {

    /** What a value read over sections that differ gives. */
    private static final int UNDEFINED = 9999999;

    /**
     * The sections' page setup models. With an empty array every getter returns 0 and every setter
     * does nothing.
     */
    private final PageSetupModel[] models;

    public PageSetup(Application application, Object parent, PageSetupModel[] models) {
        super(application, parent);
        this.models = models;
    }

    public int getDifferentFirstPageHeaderFooter() {
        writeLog("PageSetup::getDifferentFirstPageHeaderFooter");
        int value = 0;
        for (int i = 0; i < models.length; i++) {
            int v = models[i].isDifferentFirstPage() ? -1 : 0;
            // Example: flags true, true, false give -1, -1, then 0 at i = 2, which differs, so
            // UNDEFINED is returned. The i > 0 test keeps the first section from being compared
            // with the starting 0.
            if (i > 0 && v != value) {
                return UNDEFINED;
            }
            value = v;
        }
        return value;
    }

    public void setDifferentFirstPageHeaderFooter(int value) {
        writeLog("PageSetup::setDifferentFirstPageHeaderFooter(" + value + ")");
        for (int i = 0; i < models.length; i++) {
            // Any nonzero value turns the option on, not only -1.
            models[i].setDifferentFirstPage(value != 0);
        }
    }

    public int getOddAndEvenPagesHeaderFooter() {
        writeLog("PageSetup::getOddAndEvenPagesHeaderFooter");
        int value = 0;
        for (int i = 0; i < models.length; i++) {
            int v = models[i].isDifferentOddEven() ? -1 : 0;
            if (i > 0 && v != value) {
                return UNDEFINED;
            }
            value = v;
        }
        return value;
    }

    public void setOddAndEvenPagesHeaderFooter(int value) {
        writeLog("PageSetup::setOddAndEvenPagesHeaderFooter(" + value + ")");
        for (int i = 0; i < models.length; i++) {
            models[i].setDifferentOddEven(value != 0);
        }
    }

    /**
     * Gives every section the line numbering lines.
     */
    public void setLineNumbering(LineNumbering lines) {
        // A null lines fails on the first section; its values are read again for each section.
        writeLog("PageSetup::setLineNumbering(" + lines + ")");
        for (int i = 0; i < models.length; i++) {
            // Numbering is switched on when getActive is nonzero.
            models[i].setLineNumbering(lines.getActive() != 0);
            models[i].setLineNumberStart(lines.getStartingNumber());
            models[i].setLineNumberDistance(lines.getDistanceFromText());
            models[i].setLineNumberCountBy(lines.getCountBy());
            models[i].setLineNumberRestart(lines.getRestartMode());
        }
    }
}
