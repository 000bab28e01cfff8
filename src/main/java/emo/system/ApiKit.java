package emo.system;

import app.api.frame.ItemManager;
import app.api.frame.StatusWatcher;

import java.awt.Frame;

import tools.api.model.ShortcutTable;

/**
 * What the application object model (application.Application2 and its wrappers) reaches of one
 * context: its trace log, the models of its command bars, key bindings, recent files and
 * plug-ins, the title of its main frame, and the arguments the program was started with.
 */
public class ApiKit {

	private final AppContext2 context;

	/** The key bindings that macros add to the context, made on first use. */
	private ShortcutTable keyBindings;

	public ApiKit(AppContext2 context) {
		this.context = context;
	}

	/**
	 * Writes the message to the trace log of the context when its level is at most the log's.
	 */
	public void writeLog(Object message, int level) {
		TraceLog logger = context.getLogger();
		if (logger != null) {
			logger.log(String.valueOf(message), level);
		}
	}

	/**
	 * @return the items of the menu bar and tool bars, as the command bars wrap them
	 */
	public ItemManager getCommandBarsModel() {
		return context.getApp().getItemManager();
	}

	/**
	 * @return the key bindings that macros add to the context
	 */
	public synchronized ShortcutTable getKeyBindingsModel() {
		if (keyBindings == null) {
			keyBindings = new ShortcutTable();
		}
		return keyBindings;
	}

	/**
	 * @return the list of the files opened lately
	 */
	public RecentFiles getRecentFilesModel() {
		return context.getRecentFileList();
	}

	/**
	 * @return the plug-ins of the context and their states
	 */
	public StatusWatcher getPluginModel() {
		return context.getApp().getStatusWatcher();
	}

	/**
	 * @return the task pane of the context, whose pages the application's task panel manager shows,
	 *         adds and removes
	 */
	public NavigationPanel getTaskPaneModel() {
		return context.getTaskPaneManager();
	}

	/**
	 * @return the arguments the program was started with, or null before the start
	 */
	public String[] getArgs() {
		return ControlSystem.commandArgs;
	}

	/**
	 * Shows the title on the main frame of the context.
	 */
	public void setTitle(String title) {
		Frame frame = context.getMainFrame();
		if (frame != null) {
			frame.setTitle(title);
		}
	}
}
