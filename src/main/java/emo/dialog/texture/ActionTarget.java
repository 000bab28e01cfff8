package emo.dialog.texture;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * A swatch grid that tells its action listeners when a cell is activated (double-clicked). The
 * owning panels register under several names: addListener, setOwner and addSwatchListener add a
 * listener; removeListener, clearOwner and removeSwatchListener take it off.
 */
public class ActionTarget extends JComponent
{
    public void addListener(ActionListener l)
    {
        listenerList.add(ActionListener.class, l);
    }

    public void removeListener(ActionListener l)
    {
        listenerList.remove(ActionListener.class, l);
    }

    /**
     * Hands the event to the listeners, the last added first.
     */
    public void fireActionPerformed(ActionEvent e)
    {
        Object[] listeners = listenerList.getListenerList();
        for ( int i = listeners.length - 2; i >= 0; i -= 2 )
        {
            if ( listeners[i] == ActionListener.class )
                ((ActionListener)listeners[i + 1]).actionPerformed(e);
        }
    }
}
