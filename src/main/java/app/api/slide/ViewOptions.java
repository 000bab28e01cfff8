package app.api.slide;

/**
 * The options of how a presentation is shown: the view mode, the zoom and whether it fits the
 * window, the side panes, and the page setup of its slides (size, orientation, paper, first
 * number, print option).
 */
public interface ViewOptions {

    /** Switches the view to the mode of the code, or leaves editing (code 9). */
    void handleEditAction(int code);

    /** @return the view mode, or 4 while the chart editor has ended */
    int getEditMode();

    int getZoomLevel();

    void setZoomLevel(int zoom);

    /** Turns fitting the slide to the window on or off, and fits it. */
    void setShowGrid(boolean fit);

    /** @return whether the slide is fitted to the window */
    boolean isGridVisible();

    /** Shows or hides the side pane. */
    void setAutoSave(boolean shown);

    /** @return whether the side pane is shown */
    boolean isAutoSave();

    void setOutlineShown(boolean shown);

    boolean isOutlineShown();

    /** Repaints the pages. */
    void repaintPages();

    boolean isFitToPaper();

    double getSlideHeight();

    double getSlideWidth();

    String getPaperName();

    int getPrintOption();

    int getStartNumber();

    void setFitToPaper(boolean fit);

    void setSlideHeight(double height, int unit);

    void setSlideWidth(double width, int unit);

    void setPaperName(String name);

    /** Sets the orientation: 1 landscape (or square), 0 portrait. */
    void setOrientation(int orientation);

    int getOrientation();

    void setPrintOption(int option);

    void setStartNumber(int number);
}
