/*
 * Drag gesture recognizer with no input listeners of its own. fireGesture sets component and
 * actions, records the mouse event, then fires recognition at its point; exceptions are swallowed.
 */
package emo.system;

import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

class FlavorGestureRecognizer extends DragGestureRecognizer {

	FlavorGestureRecognizer(DragGestureListener dgl)
	{
		super(DragSource.getDefaultDragSource(), null, 0, dgl);
	}

	void fireGesture(JComponent component, MouseEvent mouseevent, int i, int j)
	{
		try{
			setComponent(component);
			setSourceActions(i);
			appendEvent(mouseevent);
			fireDragGestureRecognized(j, mouseevent.getPoint());
		}
		catch(Exception exception) { }
	}

	/**
	 * Gestures arrive only through fireGesture.
	 */
	protected void registerListeners()
	{}

	protected void unregisterListeners()
	{}

}
