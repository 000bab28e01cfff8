package app.browser.event;

import emo.doors.Document2;
import emo.doors.WorkbookDocument;

import java.awt.Point;
import java.util.EventObject;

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

    @Override
    public String toString()
    {
        return getClass().getName() + "[id=" + id + ",node=" + node + "]";
    }
}
