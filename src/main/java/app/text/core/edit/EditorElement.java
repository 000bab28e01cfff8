/*
 * Declares what a window needs from a text editor, with no behaviour of its own. Most members come
 * as setter and getter pairs for flags that window and mouse handlers set and read. Repainting has
 * several entry points over an x, y, width, height region or a Rectangle. Scrolling and disposal
 * have overloads, and separate calls start the auto-scroll and blink timers.
 */
package app.text.core.edit;

import app.doc.util.AttrOps;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;
import javax.swing.JPopupMenu;
import javax.swing.Timer;

/**
 * The text editor as an element of its window: its painting and scrolling, its view point and
 * bounds, its cursor, popup menu and timers, and the flags that the window and the mouse handlers set.
 */
public interface EditorElement {
    boolean isEditable();
    Color getCaretColor();
    void setEnabledState(boolean e);
    void setHorizontalScroll(boolean vp);
    void setVerticalScroll(boolean vp);
    void setScrollbarVisible(boolean vp);
    /**
     * Declared as a pair with unlockView; the interface itself does not enforce that every lock is
     * matched by an unlock.
     */
    void lockView();
    void unlockView();
    void setUpdateEnabled(boolean updateEnabled);
    boolean isUpdateEnabled();
    AttrOps getEditorUI();
    void startAutoScroll();
    Timer getUpdateTimer();
    void scrollToCaret();
    void autoScroll(Point point);
    /**
     * repaintRegion, the two safeRepaint overloads and directRepaint all take the same region
     * shape, and the interface leaves to each implementation how they differ in timing.
     */
    void repaintRegion(int x, int y, int width, int height);
    void safeRepaint(int x, int y, int width, int height);
    void repaintAll();
    void safeRepaint(Rectangle rect);
    Component asComponent();
    void setViewPoint(Point point);
    Point getViewPoint();
    void setScrollLock(boolean lock);
    boolean isScrollLock();
    void stopDrag();
    void directRepaint(int x, int y, int width, int height);
    String getTitle();
    boolean canClose(boolean force);
    /**
     * This no-argument dispose sits beside dispose(keepDocument), which adds a flag about keeping
     * the document when the editor goes.
     */
    void dispose();
    void dispose(boolean keepDocument);
    void setEmbedded(boolean b);
    Hashtable getProperties();
    boolean isDisposed();
    void setModifiedFlag(boolean vp);
    boolean isResizeFlag();
    void setResizeFlag(boolean b);
    void startBlinkTimer();
    /**
     * All three scroll overloads return a boolean; the widest also takes a content position and
     * whether to adjust the view.
     */
    boolean scroll(boolean scrollUp);
    boolean scroll(boolean scrollUp, boolean isScroll);
    boolean scroll(boolean scrollUp, Point contentPosition, boolean isAdjustView);
    void setAttribute(String attr, String value);
    /**
     * Same as the two-argument form, with an extra int that carries a repaint choice.
     */
    void setAttribute(String attr, String value, int repaint);
    void moveTo(Point p);
    /**
     * moveTo accepts either an integer Point or float coordinates.
     */
    void moveTo(float x, float y);
    boolean isReadOnlyView();
    boolean isWidgetMenuEnabled();
    void setWidgetMenuEnabled(boolean widgetMenuEnabled);
    void setMovingEnabled(boolean movingEnabled);
    boolean isMovingEnabled();
    void setCursorStyle(boolean cursorStyle);
    boolean isCursorStyle();
    void setAlternateCursor(boolean alternateCursor);
    boolean isAlternateCursor();
    void setPositionLocked(boolean isLocked);
    void setViewBackground(boolean viewBgFlg);
    void setIgnoreEnter(boolean ignoreEnter);
    boolean isKeyPressed();
    void setKeyPressed(boolean b);
    void setPressedFlag(boolean b);
    boolean isPressedFlag();
    void setButtonState(int btnState);
    int getButtonState();
    Rectangle getViewBounds();
    Cursor getCustomCursor();
    void setPictureFlag(boolean pictureFlag);
    boolean isPictureFlag();
    void setExpandEnabled(boolean enableExpand);
    boolean isExpandEnabled();
    void setPopupMenu(JPopupMenu popMenu);
    JPopupMenu getPopupMenu();
    boolean isTimerFlag();
    void setTimerFlag(boolean timerFlag);
    boolean isControlDown();
    void resetView();
    int getBlinkMode();
    void setBlinkMode(int blinkMode);
    void setPrimary(boolean primeFlag);
    boolean isPrimary();
    boolean isDefaultStyle();
    void setDefaultStyle(boolean defaultStyle);
}
