/*
 * Handles mouse input on the editor canvas by wrapping the base shape handler with selection
 * refresh, cursor updates and deferred focus. A press records the selection's size and each item's
 * depth; the matching release compares the new selection against that record and calls
 * updateJalsaLioToolState only on a change. Press, release and drag each report the selection to
 * an action 0 and queue a focus task unless CommentManager.disabled is set. setHistoryRecorder
 * must run before any enabled press or release, because both call historyRecorder.
 */
package app.comment2;

import app.doc.util.TextEditor;
import app.editor.input.ShapeMouseHandler;
import app.layout4.ShapeHandler;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class EditorView extends ShapeMouseHandler {

	private int previousCount;
	private int[] savedItemTypes;

	private ShapeHandler historyRecorder;

	public EditorView(TextEditor e) {
		super(e);

		this.initCursorHandler((byte) 9);
	}

	protected void setHistoryRecorder(ShapeHandler sm) {
		historyRecorder = sm;
	}

	/**
	 * Compares the selection against the snapshot taken in mousePressed to decide whether the
	 * JalsaLio tool state needs updating.
	 */
	public void mouseReleased(MouseEvent e) {
		cursorTracker.update(e.getPoint());
		editor.getEditorState().setMouseActive(true);

		super.mouseReleased(e);

		// These run after the base handler so they see the selection it has just changed.
		CommentManager.refreshAll(editor, false, true);
		CommentManager.updateCursor(editor, true, false);

		if (!CommentManager.disabled) {
			historyRecorder.invokeWithArgs(0,
					CommentManager.selectedItems);
			SwingUtilities.invokeLater(new ViewFocusTask(this));
		}

		// Refresh the tool state only if items were added or an item's depth changed
		int count = CommentManager.selectedItems != null ? CommentManager.selectedItems
				.size() : 0;
		// Items are compared by position. Example: 3 items at press and 2 at release compares only
		// the first two depths and returns early if they match; 4 items at release skips the loop
		// and always updates.
		if (count <= previousCount) {
			boolean ischanged = false;
			for (int i = 0; i < count; i++) {
				JalsaLioItem doc = (JalsaLioItem) CommentManager.selectedItems.get(i);
				if (doc.getDepth() != savedItemTypes[i]) {
					ischanged = true;
					break;				
				}
			}
			if (!ischanged)
				return;
		}

		application.getMainControl().updateJalsaLioToolState();
	}

	public void mousePressed(MouseEvent e) {
		cursorTracker.update(e.getPoint());
		
		// Remember the depth of every selected item before the press
		previousCount = CommentManager.selectedItems != null ? CommentManager.selectedItems
				.size() : 0;
		savedItemTypes = new int[previousCount];
		// Depths are copied now because the base handler may change the selected items before
		// release.
		for (int i = 0; i < previousCount; i++) {
			JalsaLioItem doc = (JalsaLioItem) CommentManager.selectedItems.get(i);
			savedItemTypes[i] = doc.getDepth();	
		}
		
		editor.getEditorState().setMouseActive(true);
		super.mousePressed(e);
		CommentManager.refreshAll(editor, false, true);
		CommentManager.updateCursor(editor, true, false);
		
		// Button 3 is MouseEvent.BUTTON3; only other buttons activate the editor state, and only
		// when canActivate allows it.
		if (e.getButton() != 3) {
			if (editor.getEditorState()
					.canActivate()) {
				if (!editor.getEditorState().isActivated()) {
					editor.getEditorState().setActivated(true);
				}
			}
		}
		if (!CommentManager.disabled) {
			historyRecorder.invokeWithArgs(0,
					CommentManager.selectedItems);
			SwingUtilities.invokeLater(new ViewFocusFallbackTask(this));
		}
	}

	public void mouseDragged(MouseEvent e) {
		editor.getEditorState().setMouseActive(true);
		super.mouseDragged(e);
		CommentManager.refreshAll(editor, false, true);
		CommentManager.updateCursor(editor, true, false);
		// A zero-size rectangle at the pointer makes the editor scroll as the drag reaches or
		// leaves its visible area.
		java.awt.Rectangle r = new java.awt.Rectangle(e.getX(), e.getY(), 0, 0);
		editor.scrollRectToVisible(r);
		if (!CommentManager.disabled) {
			// Unlike press and release, drag reports the selection through CommentManager.host
			// rather than historyRecorder.
			CommentManager.host.invokeWithArgs(0,
					CommentManager.selectedItems);
			SwingUtilities.invokeLater(new WaitCursorFocusTask(this));
		}
	}
}
