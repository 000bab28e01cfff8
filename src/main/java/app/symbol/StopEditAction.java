/*
 * Removes the active cell editor of the JTable that fired the event.
 */
package app.symbol;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

class StopEditAction extends AbstractAction
{

    StopEditAction()
    {
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        ((JTable)actionevent.getSource()).removeEditor();
    }
}
