/*
 * Listener called with a ModelEvent when a selection changes.
 */
package emo.interfaces.spreadsheet;

import java.util.EventListener;

public abstract interface SelectionListener extends EventListener
{
  public abstract void onSelectionChanged(ModelEvent paramModelEvent);
}
