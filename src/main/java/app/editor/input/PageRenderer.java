/*
 * Holds a DoorData document made from the context's config and passes it to an optional
 * PageHandler. dispatch hands the document to the handler's apply. execute asks the handler's
 * check and then always runs reset, which clears entries in the document and drops the handler, so
 * a handler serves at most one execute.
 */
package app.editor.input;

import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import emo.doors.Config;
import emo.doors.DoorData;
import emo.system.AppContext2;

public final class PageRenderer {

    private boolean enabled;
    public DoorData document;
    private PageHandler callback;
    private ParaStyle buffer;
    private ShapeStyle cache;

    /**
     * Marker value that prepare stores in the document when it cannot start.
     */
    public static final Byte NONE = null;

    public static final Byte STATE_CLOSED = new Byte((byte) 2);
    public static final Byte STATE_OPEN = new Byte((byte) 1);
    public static final Byte STATE_IDLE = new Byte((byte) 0);

    private PageRenderer(AppContext2 context) {
        document = Config.createData(context);
    }

    public PageRenderer setCallback(PageHandler callback) {
        // The handler is kept only while enabled is set. Otherwise the call changes nothing and
        // still returns this for chaining.
        if (enabled) {
            this.callback = callback;
        }
        return this;
    }

    public PageHandler getCallback() {
        return callback;
    }

    public PageRenderer dispatch() {
        if (callback != null) {
            callback.apply(document);
        }
        return this;
    }

    private void reset() {
        document.putValue(1, 0, null);
        int count = document.getColumnCount(12);
        for (int i1 = 0; i1 < count; i1++) {
            document.putValue(12, i1, null);
        }
        cache.clearAll();
        buffer.clearRefs();
        callback = null;
    }

    public PageRenderer prepare() {
        try {
            if (!canStart()) {
                document.putValue(15, 0, NONE);
                return this;
            }
            warmUp();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return this;
    }

    public boolean execute() {
        try {
            if (callback == null) {
                return false;
            }
            // Returns false when there is no handler; the finally block runs reset on both paths.
            return callback.check(document);
        } finally {
            reset();
        }
    }

    private boolean canStart() {
        return false;
    }

    private void warmUp() {
    }
}
