/*
 * Serializable snapshot of a transition's settings: eight int values and an ApplyScope mode. It is
 * filled either from a SlideEffectPanel or from a SheetModel, and its getters read the values
 * back. The field names do not describe their contents, so callers have to rely on the constructor
 * mappings.
 */
package app.imagecache;

import app.slide.layout.SheetModel;
import app.view.layout.ApplyScope;
import emo.page.taskpane.SlideEffectPanel;

import java.io.Serializable;

/**
 * 动画选项的设置值。
 *
 */
public class FrameSettings implements Serializable {

    private int left;
    private int top;
    private int right;
    private int bottom;
    private int rows;
    private int cols;
    private int spacing;
    private int flags;
    /**
     * Neither constructor sets this field, so it stays null until setMode is called.
     */
    private ApplyScope mode;

    public ApplyScope getMode() {
        return mode;
    }

    public void setMode(ApplyScope mode) {
        this.mode = mode;
    }

    private static final long serialVersionUID = 611010996737325283L;

    /**
     * Reads the panel in the same order as the sheet constructor. The three switch values are
     * copied as ints, and flags holds the interval.
     */
    public FrameSettings(SlideEffectPanel ant) {
        left = ant.getSelectedSlideIndex();
        top = ant.getEffectIndex();
        right = ant.getDurationMs();
        bottom = ant.getSoundIndex();
        rows = ant.isClickMouseSelected();
        cols = ant.isIntervalSelected();
        spacing = ant.isLoopSelected();
        flags = ant.getIntervalMs();
    }

    /**
     * Captures a sheet's transition in the same order as the panel constructor. The three
     * switches are stored as 1 or 0, and flags holds the advance time.
     */
    public FrameSettings(SheetModel mal) {
        left = mal.getTransition();
        top = mal.getTransitionIndex();
        right = mal.getTransitionDuration();
        bottom = mal.getTransitionSound();
        rows = mal.isLoopSound() ? 1 : 0;
        cols = mal.isAutoAdvance() ? 1 : 0;
        spacing = mal.isAdvanceOnClick() ? 1 : 0;
        flags  = mal.getAdvanceTime();
    }

    public int getLeft() {
        return left;
    }

    public int getTop(){
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    public int getSpacing() {
        return spacing;
    }

    public int getRows() {
        return rows;
    }

    public int getCols() {

        return cols;
    }

    public int getFlags(){
        return flags;
    }
}
