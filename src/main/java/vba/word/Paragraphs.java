package vba.word;

import tools.text.model.ParagraphList;
import tools.text.model.TextLayout2;

import vba.office.OfficeBaseImpl;

/**
 * 段落集合：一个区域所含的段落。<p>
 * The paragraphs are those of the range's paragraph list, numbered from 1; the formats set on the
 * collection go to each of its paragraphs.
 */
public class Paragraphs extends OfficeBaseImpl {

    private final Range range;

    public Paragraphs(Application application, Object parent, Range range) {
        super(application, parent);
        this.range = range;
    }

    /**
     * @return the paragraph list of the range
     */
    public ParagraphList getMParagraphs() {
        return range.getMRange().getParagraphList();
    }

    public int getCount() {
        writeLog("Paragraphs::getCount");
        return getMParagraphs().count();
    }

    /**
     * @param index 1 to getCount()
     * @return the paragraph, or null when index is out of range
     */
    public Paragraph item(int index) {
        writeLog("Paragraphs::item(" + index + ")");
        ParagraphList list = getMParagraphs();
        if (index < 1 || index > list.count()) {
            return null;
        }
        Object para = list.get(index - 1);
        return para == null ? null : new Paragraph(getApplication(), getParent(), this, (TextLayout2) para);
    }

    public Paragraph getFirst() {
        return item(1);
    }

    public Paragraph getLast() {
        return item(getCount());
    }

    public Borders getBorders() {
        writeLog("Paragraphs::getBorders");
        return range.getBorders();
    }

    public void setBorders(Borders borders) {
        writeLog("Paragraphs::setBorders(" + borders + ")");
        range.setBorders(borders);
    }

    public Shading getShading() {
        writeLog("Paragraphs::getShading");
        return new Shading(getApplication(), this, range, 1);
    }

    /**
     * @return the tab stops of the first paragraph
     */
    public TabStops getTabStops() {
        writeLog("Paragraphs::getTabStops");
        Paragraph first = getFirst();
        return first == null ? null : first.getTabStops();
    }

    public void setTabStops(TabStops stops) {
        writeLog("Paragraphs::setTabStops(" + stops + ")");
        int count = getCount();
        for (int i = 1; i <= count; i++) {
            item(i).setTabStops(stops);
        }
    }

    /**
     * @return the style of the first paragraph
     */
    public Object getStyle() {
        writeLog("Paragraphs::getStyle");
        Paragraph first = getFirst();
        return first == null ? null : first.getStyle();
    }

    /**
     * Gives each paragraph the style (a Style, its name or its index).
     */
    public void setStyle(Object style) {
        writeLog("Paragraphs::setStyle(" + style + ")");
        int count = getCount();
        for (int i = 1; i <= count; i++) {
            item(i).setStyle(style);
        }
    }

    /**
     * Deletes the paragraph at index (counted from 0), its mark included.
     */
    public void delete(int index) {
        writeLog("Paragraphs::delete(" + index + ")");
        Paragraph para = item(index + 1);
        if (para != null) {
            para.getRange().delete(null, null);
        }
    }
}
