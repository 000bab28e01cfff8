package app.ui2;

import java.awt.Rectangle;

import javax.swing.JPanel;

import app.doc.util.TextEditor;

/**
 * The small floating panel a text editor keeps at the top right of its visible area (the
 * editor's floatingPanel, read through getFloatingPanel). It and the {@link ResumePanel} are
 * never shown together: the resume panel hides it while it shows and makes it active again
 * when it closes.
 */
public class FloatingButtonPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/** Whether the panel is in use again after the resume panel closed. */
	private boolean active;

	public FloatingButtonPanel() {
		super(null);
		setOpaque(false);
	}

	public boolean isActive() {
		return this.active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Keeps the editor's floating panel at the right edge of the editor's visible area, as the
	 * resume panel places itself when the floating panel has no place yet. A hidden panel is
	 * left where it is.
	 */
	public static void updateLocation(TextEditor editor) {
		if (editor == null) {
			return;
		}
		FloatingButtonPanel panel = editor.findFloatingPanel(editor.getMainControl());
		if (panel == null || !panel.isVisible()) {
			return;
		}
		Rectangle visible = editor.getVisibleRect();
		panel.setLocation(visible.x + visible.width - panel.getWidth(), visible.y);
	}
}
