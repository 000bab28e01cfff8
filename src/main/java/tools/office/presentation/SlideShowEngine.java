package tools.office.presentation;

import app.script.slide.ChangeListener2;

/**
 * A running slide show as the macro object model drives it: its steps and slides, the pointer
 * tool, and its end. Slides are counted from 0.
 */
public interface SlideShowEngine {

    /** Goes on by one step: the next animation, or the next slide. */
    void advance();

    /** Goes back by one step. */
    void retreat();

    /** Plays the slide shown now up to the given animation step. */
    void gotoStep(int effect);

    /** Shows the slide at the index. */
    void gotoSlide(int index);

    /** @return the index of the slide shown now */
    int getCurrentSlideIndex();

    /** @return the slide shown now, or null when the show has ended */
    ChangeListener2 getCurrentDocument();

    /** @return the order of the slides in the show, or null */
    int[] getSlideIndexes();

    /** @return the number of slides of the show, or -1 while the show has no controller */
    int getPageCount();

    /** Sets the pointer tool (arrow, pen, eraser ...). */
    void setTool(int tool);

    /** Starts playing the show. */
    void startPlayback();

    /** Leaves the drawing of the pen on the slide. */
    void exitDrawing();

    /** Lets the show's controller go, refreshing it. */
    void closeController();

    /** Ends the show. */
    void endShow();

    /** Ends the show on the slide at the index. */
    void endShowAt(int index);
}
