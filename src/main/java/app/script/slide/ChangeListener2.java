package app.script.slide;

import app.layout5.Binder;
import app.layout5.PropertySource;
import app.model.attr.AttributeSink;
import emo.interfaces.ss.ma.Workbook2;

/**
 * One slide, layout or notes page as the macro object model sees it. A slide also serves as a
 * one-item selection of slides, so it answers the range calls (items, count, copy, cut, delete).
 */
public interface ChangeListener2 {
    /** 0 when the slide is shown in the slide show, 1 when it is hidden. */
    int getHiddenState();

    void setHidden(boolean hidden);

    boolean isFollowMaster();

    void applyLayout(int type);

    int getLayoutType();

    String getLayoutName();

    void setLayoutName(String name);

    /** The notes page of a slide (made on demand), or null for a layout or notes page. */
    ChangeListener2 getNotes();

    String getNotesText();

    void setNotesText(String text);

    /** The slide's own number. */
    int getNumber();

    /** The 0-based place in the document. */
    int getPosition();

    /** The place counted from the document's first slide number. */
    int getAbsolutePosition();

    Binder getTransition();

    void setTransition(Binder transition);

    void moveTo(int index);

    void moveToSection(String sectionName);

    void select();

    void setLocked(boolean locked);

    void copy();

    void cut();

    void delete();

    ChangeListener2[] getItems();

    int getCount();

    /** Applies animation effect id with its parameter to the slide's objects. */
    void applyAnimationEffect(int id, int param);

    int getPageWidth();

    int getPageHeight();

    boolean isModified();

    void setFlags(int flags);

    int getFlags();

    void exportImage(String fileName, String type, int width, int height);

    /** Writes a thumbnail of the slide to a temporary file and gives its path. */
    String exportThumbnail();

    void saveAsPresentation(Workbook2 book, String path, boolean overwrite, boolean perSlide) throws Exception;

    /** The format of the slide's background and shapes. */
    AttributeSink getFormat();

    /** Applies the format to the slide. */
    void applyFormat(AttributeSink value);

    /** Builds the slide's palette from the scheme's colours. */
    void setColorScheme(ChartModel value);

    /** Sets the header and footer of the slide (a notes page: of the notes master). */
    void setHeaderFooter(PropertySource value);

    /** Duplicates the slide; the copy, placed after it, is returned as a range. */
    LineChain duplicate();
}
