/*
 * Routes property changes of the document scroll pane to ScrollPaneUI. The UI then moves its
 * listeners and realigns headers when the viewport, a header or a scroll bar is replaced, and
 * revalidates when a scroll bar policy changes.
 */
package app.ui.scroll2;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ScrollPanePropertyListener implements PropertyChangeListener {

    final ScrollPaneUI ui;

    public ScrollPanePropertyListener(ScrollPaneUI ui) {
        this.ui = ui;
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        String changeName = e.getPropertyName();
        // Both policy properties lead to the same revalidate and repaint; any other property name
        // is ignored.
        if (changeName.equals("verticalScrollBarPolicy")) {
            ui.revalidateOnPolicyChange(e);
        } else if (changeName.equals("horizontalScrollBarPolicy")) {
            ui.revalidateOnPolicyChange(e);
        } else if (changeName.equals("viewport")) {
            ui.viewportChanged(e);
        } else if (changeName.equals("rowHeader")) {
            ui.rowHeaderChanged(e);
        } else if (changeName.equals("columnHeader")) {
            ui.columnHeaderChanged(e);
        } else if (changeName.equals("verticalScrollBar")) {
            ui.verticalScrollBarChanged(e);
        } else if (changeName.equals("horizontalScrollBar")) {
            ui.horizontalScrollBarChanged(e);
        }
    }
}
