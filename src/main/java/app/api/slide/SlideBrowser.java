package app.api.slide;

import app.script.slide.ChangeListener2;
import app.script.slide.LineChain;

/**
 * Browses the slides and masters of a presentation: the page objects by index, the selected and
 * current ones, the slides of the show and of the selection, and the masters by index or name,
 * which it can also add and load from a file.
 */
public interface SlideBrowser {

    PageHandle getPageObject(int index);

    int getSlideCount();

    PageHandle getMasterItem(int index);

    int getItemCount();

    PageHandle getSelectedItem();

    PageHandle getCurrentItem();

    /** @return the slide of the show at the index, or null */
    ChangeListener2 getShowPage(int index);

    /** @return every slide, or null when there are none */
    ChangeListener2[] getSelectedPages();

    /** @return the selected slides, as one range */
    LineChain getSelectedPageSet();

    /** Adds a master of the name after the one at the index (below 0: the last). */
    MasterDesign addMaster(String name, int index);

    String[] getMasterNames();

    int getMasterCount();

    /** @return the master at the index, or null */
    MasterDesign getMaster(int index);

    /** @return the master of the name, or null */
    MasterDesign findMaster(String name);

    /** @return the name of the master at the index, or null */
    String getMasterName(int index);

    /** Replaces the design of the master at the index (below 0: the last) from the file. */
    boolean loadMaster(String path, int index);
}
