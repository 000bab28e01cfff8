package emo.system;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.InvalidDnDOperationException;

/**
 * Starts the drag that a recognized gesture asks for: the handler of the dragging component makes
 * what is dragged, and hears the moves and the end of the drag.
 */
class ExportContext implements DragGestureListener, DragSourceListener {

	private final DragDropHandler handler;

	ExportContext(DragDropHandler handler) {
		this.handler = handler;
	}

	public void dragGestureRecognized(DragGestureEvent e) {
		Transferable t = handler == null ? null : handler.createTransferable(e);
		if (t == null) {
			return;
		}
		DndManager.setDragActive(true);
		try {
			e.startDrag(null, t, this);
		} catch (InvalidDnDOperationException ex) {
			// another drag is still running: this one ends before it starts
			DndManager.setDragActive(false);
			handler.clearDrag();
		}
	}

	public void dragEnter(DragSourceDragEvent e) {
		handler.onDragMotion(e);
	}

	public void dragOver(DragSourceDragEvent e) {
		handler.onDragMotion(e);
	}

	public void dropActionChanged(DragSourceDragEvent e) {
		handler.onDragMotion(e);
	}

	public void dragExit(DragSourceEvent e) {
	}

	public void dragDropEnd(DragSourceDropEvent e) {
		DndManager.setDragActive(false);
		handler.onDragEnd(e);
	}
}
