package app.api.slide;

import app.api.print.PrintManager;
import app.api.show.ActionTarget2;
import app.model.attr.AttributeSink;
import app.script.slide.ChangeListener2;
import app.view.layout.event.AnimationPaneListener;
import tools.office.presentation.ShowWindowCollection;
import tools.office.presentation.ShowWindowCore;
import tools.office.presentation.SlideCollection;
import tools.office.presentation.SlideShowEngine;

/**
 * The commands of a presentation on its pages: delete, select, copy, cut and paste them, apply a
 * style, a layout, data or a file to them, insert files and masters, print, and keep or restore
 * the named slide lists. It also hands out the other faces of the presentation: its slides, its
 * masters and its page and view options.
 */
public interface PageCommands {

    /** @return the named slide lists as they stand, or null when the document has none */
    PageSnapshot saveState();

    /** Puts back the named slide lists that saveState returned. */
    void restoreState(PageSnapshot snapshot);

    /** Deletes the page at the index; an index outside the pages is ignored. */
    void deletePage(int index);

    void notifyPageSelected(int index);

    /** Selects the page at the index and tells the listeners that the selection changed. */
    void notifyPageChanged(int index);

    /** @return the slide show of the presentation */
    SlideShowEngine getPageNavigator();

    /** @return the slide show settings of the presentation (named show, mode, slides shown) */
    ActionTarget2 getPageProperties();

    /** Applies slide show settings that getPageProperties returned. */
    void applyPageProperties(ActionTarget2 state);

    void removePage(int index);

    void removeItem(int index);

    void deleteSelection(int index);

    /** Applies the style of the child of a slide to that slide, or with toAll to every one. */
    void applyStyle(int slideIndex, int childIndex, boolean toAll);

    /** Inserts a table of rows by columns on the page at the index. */
    void applyLayout(int index, int rows, int columns);

    void copyPages(int start, int count);

    void pastePages(int index, boolean keepFormat);

    void cutPages(int start, int count);

    void pasteLink(int index, boolean keepFormat);

    void pasteSpecial(int index, int kind, int format);

    void changeLayout(int layout);

    PageData getPageData(int index);

    void setPageData(int index, PageData data, boolean toAll);

    AttributeSink getPageStyle(int index);

    void setPageStyle(int index, AttributeSink style, boolean toAll);

    /** Applies the template file to the slides. */
    void insertFile(String path);

    /** Applies the template file to the master at the index. */
    void insertMasterFile(String path, int index);

    /** Applies the template file to the page at the index, counted from 1. */
    void insertFileAfter(String path, int index);

    int getPaperType();

    /** @return a new print job of the presentation */
    PrintManager createPrintSettings();

    String getDocumentName();

    /** @return the slides as the slide browser reaches them */
    SlideBrowser asPageSource();

    /** Inserts a page after the selected one. */
    ChangeListener2 insertPageAfterCurrent();

    /** @return the slides as one collection */
    SlideCollection asPageCollection();

    void setShowName(String name);

    /** @return the page and view options of the presentation */
    ViewOptions asSlideDeck();

    ShowWindowCore getPageSetup();

    ShowWindowCollection getPageInfo();

    void updateLayout();

    /** @return whether the name may be given to the document */
    boolean isValidName(String name);

    /** Compresses the pictures: first, second or both of the two options. */
    void setHeaderFooter(boolean first, boolean second);

    /** Adds the listener of the page events and turns the events on. */
    void applyPageEvent(AnimationPaneListener listener);

    /** Removes the listener of the page events. */
    void applyPageOrder(AnimationPaneListener listener);

    /** Turns the page events on or off. */
    void setDirty(boolean enabled);

    /** Prints pages from to to, copies times, into the named file when one is given. */
    void printPages(int from, int to, String outputName, int copies, boolean collate);

    void setMode(int mode);

    int getMode();

    void finishEdit();

    void commitEdit();
}
