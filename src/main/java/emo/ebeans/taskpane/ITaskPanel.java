package emo.ebeans.taskpane;

import javax.swing.JComponent;

/**
 * A panel of the task pane: it is told when it is shown and taken away, lays itself out in
 * the pane's width, and answers the pane's questions by code.
 */
public interface ITaskPanel {

	/** The panel was put into the task pane. */
	void hasBeenAdded();

	/** The panel is about to leave the task pane. */
	void willBeRemoved();

	/** The component the pane shows for the panel. */
	JComponent getComponent();

	/** Lays the panel out. */
	void doLayout();

	/** The least height the panel needs at the width. */
	int getMinHeight(int width);

	/** Answers the pane's question by code (its state, whether it serves a document). */
	Object checkInfo(int code, Object info);
}
