package tools.office.presentation;

/**
 * The window a slide show runs in: its place and size on the screen in pixels, whether it fills
 * the screen, and the show and presentation it holds.
 */
public interface ShowWindowCore {

    /** Switches the editor to the show and takes its frame. */
    void attach();

    /** Brings the window to the front with the focus. */
    void show();

    boolean isVisible();

    int getX();

    void setX(int x);

    int getY();

    void setY(int y);

    int getWidth();

    void setWidth(int width);

    int getHeight();

    void setHeight(int height);

    /** @return whether the window is exactly the size of the screen */
    boolean isFullScreen();

    void setFullScreen(boolean full);

    /** Moves the window to the screen: 0 the primary one, any other the next. */
    void moveToScreen(int index);

    /** @return the presentation the window shows */
    Object getDocument();

    /** @return the show running in the window */
    SlideShowEngine getCurrentWindow();
}
