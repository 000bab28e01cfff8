/*
 * Forwards AWT drop-target events to a DragDropHandler, asking DndManager messages first so other
 * parts can veto or take over a step. dragEnter chooses and records the active component, dragOver
 * drops repeated positions and rejects vetoed drags, and drop treats drags with no active source
 * dispatcher separately from drags started by another handler, whose drag state it also resets
 * after a move.
 */
package emo.system;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.JComponent;

import app.doc.util.TextEditor;
import app.sheet.edit5.DropHandler;

public class DropTargetHandler implements DropTargetListener {

	DragDropHandler target;

	/**
	 * Last position passed on to dragOver; dropActionChanged clears it so the next dragOver is not
	 * skipped.
	 */
	private Point lastLocation;

	public DropTargetHandler(DragDropHandler t) {
			this.target = t;
	}

	@Override
	public void dragEnter(DropTargetDragEvent e) {
		DndManager.dispatchMessage(0, target, this);

		DndManager.dispatchMessage(6, e, null);
		 // Failures while picking the component or forwarding are swallowed.
		 try {
			Object source = e.getSource();

			JComponent comp = null;
			// For an AutoscrollDropTarget source, its own component becomes the active one if it is a
			// JComponent; otherwise the target's component is used.
			if (source instanceof AutoscrollDropTarget) {
				Component sourceComp = ((AutoscrollDropTarget) source).getComponent();

				if (sourceComp instanceof JComponent) {
					comp = (JComponent) sourceComp;
				} else {
					comp = target.getComponent();
				}
			} else
				comp = target.getComponent();
			DndManager.setActiveComponent(comp);
			target.dragEnter(e);
		} catch (Exception e2) {
		}
	}

	@Override
	public void dragExit(DropTargetEvent e) {
		
		DndManager.dispatchMessage(1, target, this);

		try {
			DndManager.setActiveComponent(null);
			target.dragExit(e);
		} catch (Exception e2) {
		}

	}

	@Override
	public void dragOver(DropTargetDragEvent e) {
	
		// A non-null reply to either message rejects the drag and sends 529 to the target.
		if (DndManager.dispatchMessage(259, target, e) != null
				|| DndManager.dispatchMessage(6, this,this) != null) {
			e.rejectDrag();		
			target.dispatch(529, null, null);
			return;
		}

		try {
		
			Point location = e.getLocation();

			if (lastLocation != null && location.x == lastLocation.x && location.y == lastLocation.y)
				return;

			lastLocation = location;

			// The target checks each new position before dragOver sees it.
			if (!target.canDropAt(e.getLocation(), e.getTransferable())) {
				e.rejectDrag();
				this.target.dispatch(529, null, null);
				return;
			}
			
			target.dragOver(e);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void drop(DropTargetDropEvent e) {
		try {
			if (this.target != null) {
				DragDropHandler source = DndManager.activeDispatcher;
				// With no active source dispatcher, message 6 may veto the drop; file lists skip
				// the canDrop check.
				if (source == null) {
					if (DndManager.dispatchMessage(6, this, this) == null) {
						target.clearDrag();

						boolean result = true;
						if (DndManager.dispatchMessage(6, null, null) == null
								&& !e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
							if (target instanceof AbstractDropHandler)
								result = ((AbstractDropHandler) target).canDrop(e);
							else
								result = target.canDropAt(e.getLocation(), e.getTransferable());
						}
						if(result){
							target.acceptDrop(e);
							target.setDragAction(e.getDropAction());
						}
					}
				} else {
					Object dropResult = source.dispatch(266,
							target, e);
					// A non-null reply from the source ends the drop here, and message 1 is then
					// not sent.
					if (dropResult != null) {
						return;
					}

					JComponent sourceActive = DndManager
							.getActiveComponent();
					JComponent targetActive = DndManager
							.getActiveComponent();

					// When both lookups give text editors on the same document id with state mode
					// 2, only the source clears its drag.
					if (sourceActive instanceof TextEditor
							&& targetActive instanceof TextEditor
							&& ((TextEditor) sourceActive).getDocument()
									.getDocumentId() == ((TextEditor) targetActive)
									.getDocument().getDocumentId()
							&& ((TextEditor) sourceActive).getState().getMode() == 2) {
						source.clearDrag();
					} else {
						target.clearDrag();
						source.clearDrag();
					}
					boolean result = true;
					if (target instanceof AbstractDropHandler)
						result = ((AbstractDropHandler) target).canDrop(e);
					else
						result = target.canDropAt(e.getLocation(), e.getTransferable());

					if (result
							&& source.handleDrop(e)) {
						// A move not vetoed by message 514 resets the source: a text editor
						// finishes composition, moves the caret to the selection start and
						// refreshes.
						if (e.getDropAction() == DnDConstants.ACTION_MOVE
								&& DndManager.dispatchMessage(514,
										null, null) == null) {
							if (source.canImport(e.getTransferable())
									&& target.canDrop(source, target)) {

								JComponent comp = source.getComponent();

								if (comp instanceof TextEditor) {
									TextEditor editor = (TextEditor) comp;
									editor.finishComposition();
									editor.getCaret().setPosition(editor.getSelectionStart());
									((TextEditor) comp).refresh();
								}

								source.resetDrag();
							} else if (source instanceof DropHandler
									&& target.canDrop(source, target)) {
								((DropHandler) source).refreshEditor();
							}
						}
						target.acceptDrop(e);
						target.setDragAction(e.getDropAction());
					}
				}
			}
		} catch (Exception e2) {
		}
		// Sent after every drop that reaches this point, including ones whose exceptions were
		// swallowed.
		DndManager.dispatchMessage(1, null, null);
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent e) {
		// A null reply to 524 clears lastLocation so the next dragOver runs even at the same
		// point.
		if (target.dispatch(524, e, null) == null)
			lastLocation = null;
		if (e != null && DndManager.dispatchMessage(259, target, e) == null
				&& target.canDropAt(e.getLocation(), e.getTransferable()))
			e.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
		
	}

	/**
	 * Installs a DropTarget with a Binder listener on the component unless AppContext2 is
	 * disabled.
	 */
	public static void register(Component comp) {
		if (!AppContext2.disabled)
			new DropTarget(comp, new Binder());

	}
}
