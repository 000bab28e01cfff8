package app.macro.core;

import app.desktop.AppContext2;
import app.desktop.MainFrame;
import app.macro.props.PropertyTabbedPane;
import emo.macro.model.MacroController;

/**
 * The macro editor as its property editors see it: the editor's frame, the property pane that hosts
 * their cell editors and the objects being edited, and the macro controller that binds events.
 */
public final class MacroWorkbench {

	private final MainFrame frame;

	private MacroWorkbench(MainFrame frame) {
		this.frame = frame;
	}

	/** A workbench over the macro editor's frame of the current context. */
	public static MacroWorkbench current() {
		return new MacroWorkbench(getActiveFrame());
	}

	/** The macro editor's frame of the context the editor runs for. */
	public static MainFrame getActiveFrame() {
		return AppContext2.getMainFrame(AppContext2.getAppContext());
	}

	/** The macro controller that adds and binds the event handlers. */
	public static MacroController macros() {
		return AppContext2.getController();
	}

	public MainFrame getFrame() {
		return frame;
	}

	/** The property pane of the frame, which shows the selected objects and hosts the cell editors. */
	public PropertyTabbedPane getHost() {
		return frame.getEditorPane();
	}
}
