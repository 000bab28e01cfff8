package app.editor.view;

import emo.system.ActionInfo;

import java.util.ArrayList;
import java.util.List;

import tools.word.model.DocumentBody;

/**
 * The settings of one window of a text document: the internal frame that shows the document,
 * the body of the document it shows, the pane it shows it in, and whether the document map is
 * shown beside the text.
 * The windows are kept in the order they were opened, so that each one can hand on the next and
 * the previous window.
 */
public class DocSettings {

    /** Window state: neither maximised nor minimised. */
    public static final int STATE_NORMAL = 0;

    /** Window state: maximised. */
    public static final int STATE_MAXIMIZED = 1;

    /** Window state: minimised to an icon. */
    public static final int STATE_MINIMIZED = 2;

    /** The open text document windows, in the order they were opened. */
    private static final List<DocSettings> windows = new ArrayList<DocSettings>();

    /** The internal frame of the window */
    private final ActionInfo frame;

    /** The body of the document the window shows */
    private final DocumentBody body;

    /** The pane the window shows the document in */
    private final DrawSurface pane;

    /** Whether the document map is shown beside the text */
    private boolean documentMapVisible;

    /**
     * @param frame
     *            the internal frame of the window
     * @param body
     *            the body of the document the window shows
     */
    public DocSettings(ActionInfo frame, DocumentBody body) {
        this.frame = frame;
        this.body = body;
        this.pane = new DrawSurface(body);
        synchronized (windows) {
            windows.add(this);
        }
    }

    /** @return the body of the document the window shows */
    public DocumentBody getDocumentBody() {
        return body;
    }

    /** @return the internal frame of the window */
    public ActionInfo getInternalFrame() {
        return frame;
    }

    /** @return the pane of the window that shows the document */
    public DrawSurface getActivePane() {
        return pane;
    }

    /** @return whether the window is the selected one of the desktop */
    public boolean isActive() {
        return frame.isSelected();
    }

    /** Brings the window to the front, shown and restored, and gives it the focus. */
    public void activate() {
        frame.activate(true);
    }

    /** @return the text of the window's title bar */
    public String getTitle() {
        return frame.getTitle();
    }

    /** @param title the text the window's title bar shows */
    public void setTitle(String title) {
        frame.setTitle(title);
    }

    /** @return whether the window is shown */
    public boolean isVisible() {
        return frame.isVisible();
    }

    /** @param visible whether the window is shown or hidden */
    public void setVisible(boolean visible) {
        frame.setHidden(!visible);
    }

    /**
     * @param state
     *            {@link #STATE_NORMAL}, {@link #STATE_MAXIMIZED} or {@link #STATE_MINIMIZED}; other
     *            values leave the window as it is
     */
    public void setState(int state) {
        switch (state) {
        case STATE_NORMAL:
            frame.restoreWindow();
            frame.setMaximum(false);
            break;
        case STATE_MAXIMIZED:
            frame.restoreWindow();
            frame.setMaximum(true);
            break;
        case STATE_MINIMIZED:
            frame.setIconified(true);
            break;
        default:
            break;
        }
    }

    /**
     * @return the number of the window among the windows of its document, from 1; the title of a
     *         window after the first carries it after a colon
     */
    public int getWindowNumber() {
        return frame.cloneIndex + 1;
    }

    /** @return whether the document map is shown beside the text */
    public boolean isDocumentMapVisible() {
        return documentMapVisible;
    }

    /** @param visible whether the document map is shown beside the text */
    public void setDocumentMapVisible(boolean visible) {
        documentMapVisible = visible;
    }

    /** @return the window opened after this one, or the first one after the last */
    public DocSettings getNextWindow() {
        return neighbour(1);
    }

    /** @return the window opened before this one, or the last one before the first */
    public DocSettings getPreviousWindow() {
        return neighbour(-1);
    }

    private DocSettings neighbour(int step) {
        synchronized (windows) {
            int count = windows.size();
            int index = windows.indexOf(this);
            if (index < 0 || count == 0) {
                return this;
            }
            return windows.get((index + step + count) % count);
        }
    }

    /** Closes the window: it leaves the list of open windows and its frame leaves the desktop. */
    public void close() {
        synchronized (windows) {
            windows.remove(this);
        }
        frame.release(true);
    }
}
