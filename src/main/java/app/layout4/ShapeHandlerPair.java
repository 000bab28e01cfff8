/*
 * Couples two shape handlers so that an action raised by one is forwarded to the other, with an
 * optional reply sent back to the sender. While dispatch runs, the sending handler is recorded as
 * active, so code called from the forwarding can ask who started it. The remaining helpers address
 * only the secondary handler with fixed command ids, and each becomes a no-op once that handler is
 * null. The dispose methods release handlers and drop their references.
 */
package app.layout4;

public class ShapeHandlerPair {
    private ShapeHandler primary = null;
    private ShapeHandler secondary = null;
    /**
     * Starts false, is overwritten by each dispatch, and is forced to true when no target exists
     * or reset is called.
     */
    private boolean finished;
    /**
     * Non-null only while dispatch is forwarding; isBusy and the two isXActive checks read it.
     */
    private ShapeHandler active;

    public ShapeHandlerPair() {}

    public ShapeHandlerPair(ShapeHandler primary, ShapeHandler secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public void setPrimary(ShapeHandler handler) {
        this.primary = handler;
    }

    public ShapeHandler getPrimary() {
        return this.primary;
    }

    public void setSecondary(ShapeHandler handler) {
        this.secondary = handler;
    }

    public ShapeHandler getSecondary() {
        return this.secondary;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Sends the action to the other handler of the pair and, unless finished,
     * passes a non-null result back to the calling handler.
     */
    public void dispatch(ShapeHandler handler, int action, boolean finished, Object... data) {
        this.finished = finished;
        active = handler;
        // Only an exact reference match with primary routes to secondary; any other sender, even
        // one outside the pair, routes to primary.
        ShapeHandler target = (handler == primary) ? secondary : primary;
        if (target != null) {
            Object result = target.invoke(action, data);
            if (!finished && result != null) {
                // The reply goes back under the same action id as a single argument.
                handler.invoke(action, result);
            }
        } else {
            // With no counterpart the exchange ends at once, whatever finished flag was passed.
            active = null;
            this.finished = true;
            return;
        }
        active = null;
    }

    public ShapeHandler getActive() {
        return active;
    }

    public boolean isPrimaryActive() {
        // Also true when idle with no primary set, since both compare as null.
        return active == primary;
    }

    public boolean isSecondaryActive() {
        return active == secondary;
    }

    public boolean isBusy() {
        return active != null;
    }

    public void cancel() {
        if (secondary != null) {
            secondary.invoke(-1, false);
        }
    }

    public void cancelWithFlag(boolean flag) {
        if (secondary != null) {
            secondary.invoke(-1, flag);
        }
    }

    public void cancelWithData(boolean flag, Object data) {
        if (secondary != null) {
            secondary.invoke(-1, flag, data);
        }
    }

    public void sendReset() {
        if (secondary != null) {
            // A bare null here becomes the varargs array itself, so the handler receives null args
            // rather than a one-element array.
            secondary.invoke(21, null);
        }
    }

    public void sendRefresh() {
        if (secondary != null) {
            secondary.invoke(11, null);
        }
    }

    public void commitIfReady() {
        // query(0) must yield a non-null Boolean; unboxing null throws NullPointerException.
        if (secondary != null && (Boolean) secondary.query(0, (Object) null)) {
            secondary.invoke(20, null);
        }
    }

    public void setSecondaryValue(int key, Object val) {
        if (secondary != null) {
            secondary.update(key, val);
        }
    }

    public Object querySecondary(int key, Object meta) {
        return secondary != null ? secondary.query(key, meta) : null;
    }

    public ShapeSelectionHandler getPrimaryShape() {
        return primary != null ? primary.getSelectionHandler() : null;
    }

    public void reset() {
        active = null;
        this.finished = true;
    }

    public void disposeSecondary() {
        if (secondary != null) {
            secondary.dispose();
            // Clearing the reference turns every secondary-only helper into a no-op afterwards.
            secondary = null;
        }
    }

    public void disposeAll() {
        if (primary != null) {
            primary.dispose();
            primary = null;
        }
        if (secondary != null) {
            secondary.dispose();
            secondary = null;
        }
        // Unlike reset, this leaves the finished flag unchanged.
        active = null;
    }
}
