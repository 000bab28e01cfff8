package app.browser.event;

import emo.doors.Document2;
import emo.doors.WorkbookDocument;
import emo.system.ActionInfo;

import java.awt.Point;
import java.util.EventObject;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameEvent;

/**
 * Event that the document system sends to its DocEventListeners: the id names what happened
 * (241 before exit, 245 after open, 246 before close, 248 before print, 249 before save, 3845 and
 * 3846 status changes, ...), the node is the document it happened to, and for mouse status
 * changes the location and the AWT event that caused it ride along.
 */
public class DocEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    private final int id;

    private final Document2 node;

    private final Point location;

    private final Object sourceEvent;

    public DocEvent(Object source, int id, Document2 node)
    {
        this(source, id, node, null, null);
    }

    public DocEvent(Object source, int id, Document2 node, Point location, Object sourceEvent)
    {
        super(source);
        this.id = id;
        this.node = node;
        this.location = location;
        this.sourceEvent = sourceEvent;
    }

    /**
     * @return the event id
     */
    public int getID()
    {
        return id;
    }

    /**
     * @return the document the event is about, or null for application-wide events
     */
    public Document2 getNode()
    {
        return node;
    }

    /**
     * @return the document as a workbook binder, or null when the node is of another kind
     */
    public WorkbookDocument getBinder()
    {
        return node instanceof WorkbookDocument ? (WorkbookDocument) node : null;
    }

    /**
     * @return the point of a mouse event, or null
     */
    public Point getLocation()
    {
        return location;
    }

    /**
     * @return the AWT event that caused this one, or null
     */
    public Object getSourceEvent()
    {
        return sourceEvent;
    }

    /**
     * @return the document window the event came from: the window that rides along as the
     *         source event, or the window of the internal frame event that caused this one; null
     *         when the event came from no window
     */
    public ActionInfo getOwner()
    {
        if (sourceEvent instanceof ActionInfo)
        {
            return (ActionInfo) sourceEvent;
        }
        if (sourceEvent instanceof InternalFrameEvent)
        {
            JInternalFrame frame = ((InternalFrameEvent) sourceEvent).getInternalFrame();
            return frame instanceof ActionInfo ? (ActionInfo) frame : null;
        }
        return null;
    }

    @Override
    public String toString()
    {
        return getClass().getName() + "[id=" + id + ",node=" + node + "]";
    }
}
