/*
 * A task-pane list that, on each mouse press, refreshes both dialog factories from EditorHelper
 * before the base list handles the event, and also looks up the active editor of the current
 * context. Wheel events refresh the same factories and release the drawing service without calling
 * the base wheel handler. Hover tracking is frozen while a popup menu is open.
 */
package app.comment;

import emo.ebeans.taskpane.ETPList;
import emo.ebeans.taskpane.ICellRenderer;
import emo.system.AppContext2;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.DocumentViewUtils;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

class MouseAwareList extends ETPList
{
    private TextEditor editor;
    public MouseAwareList( int colnum, ICellRenderer cr, int width, int height, int xi, int yi )
    {
        super( colnum, cr, width, height, xi, yi );
    }

    @Override
    protected void processMouseEvent( MouseEvent e ){
        // Only presses refresh; moves, releases and clicks skip straight to the lookup and the
        // base handling.
        if (e.getID() == MouseEvent.MOUSE_PRESSED ) {
            EditorHelper.getDialogFactory().refresh();
            EditorHelper.getDialogFactoryAlt().refresh();
        }
        AppContext2 ac = AppContext2.findContext(null);
        TextEditor current = DocumentViewUtils.getActiveEditor(ac);
        int i = 0;
        if(current!=null){
            EditorHelper.isCellEnabled(current.getDocument());
        }
        super.processMouseEvent(e);
    }

    @Override
    protected void setMouseIndex( int x, int y )
    {
        // While popupMenu is set the hover index keeps its last value.
        if(this.popupMenu != null)
            return;
        super.setMouseIndex( x, y );
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent event)
    {
        // super is never called here.
        EditorHelper.getDialogFactory().refresh();
        EditorHelper.getDialogFactoryAlt().refresh();
        EditorHelper.releaseDrawingService();
    }

}
