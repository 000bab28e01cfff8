package tools.office.presentation;

import app.script.slide.ChangeListener2;
import app.script.slide.LineChain;

/**
 * The slides of a presentation as the macro object model reaches them, counted from 0: looked up
 * by place, name or id, added, and inserted from another file.
 */
public interface SlideCollection {

    /** @return the number of slides */
    int getPageCount();

    /** @return the slide at the index, or null */
    ChangeListener2 getPageAt(int index);

    /** @return the slide of the name, or null */
    ChangeListener2 findPageByName(String name);

    /** @return the slide being edited now, or null */
    ChangeListener2 getCurrentPage();

    /** Adds a slide after the last one. */
    ChangeListener2 appendPage();

    /** Inserts a slide at the position. */
    ChangeListener2 insertPageAt(int position);

    /**
     * Inserts slides firstPage to lastPage (counted from 1) of the presentation file at the
     * position.
     * @return the number of slides inserted
     */
    int insertFileRange(String path, int position, int firstPage, int lastPage);

    /** @return the slides given, as one range */
    LineChain createPageSet(ChangeListener2[] pages);

    /** @return every slide, in order */
    default ChangeListener2[] getAllSlides() {
        int count = getPageCount();
        ChangeListener2[] slides = new ChangeListener2[count];
        for (int i = 0; i < count; i++) {
            slides[i] = getPageAt(i);
        }
        return slides;
    }

    /** @return the slide whose own number is id, or null */
    default ChangeListener2 findSlideById(int id) {
        int count = getPageCount();
        for (int i = 0; i < count; i++) {
            ChangeListener2 slide = getPageAt(i);
            if (slide != null && slide.getNumber() == id) {
                return slide;
            }
        }
        return null;
    }
}
