/*
 * Keeps the application's document windows, ActionInfo internal frames, in ordered arrays and
 * drives them on a Swing desktop: activation and focus, hiding, tiling and cascading, side-by-side
 * pairs, outline dragging, modal edit sessions, the window menu and the main frame title.
 * activateFrame adds a window to the lists when the desktop first selects it, and removeWindow
 * takes it out again; removeWindow is reached from tryCloseWindow for one window, or from
 * closeDocument for a whole document once resolveOpen and queryFileAction have settled saving.
 * Batch closes set switching so that each removal skips its own refocus, and updateFocus then runs
 * once at the end. Derived orders are held in iconCache and cachedOrder and are dropped when the
 * window set or visibility changes. layoutValid records whether windows are in their normal,
 * non-maximized layout, and syncLayout returns to it before windows are placed explicitly.
 */
package emo.system;

import game.commonkit.ChartUtils;
import emo.commonkit.mediaplayer.ProgressListener;
import emo.doors.Document2;
import emo.doors.WorkbookDocument;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.PaintGraphics;
import emo.ebeans.ScreenUtil;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuItemData;
import emo.file.ole.OleObject;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.system.link.ClipItem;

import modules.about.window.WindowListDialog;
import app.chart.data.ChartObject;
import app.control.MainControl;
import app.dalsavia.AppState;
import app.dalsavia.DocSettingsSync;
import app.sellebex.dialog.DocumentPlugin;
import app.sellebex.dialog.DraftTitleDialog;
import app.sellebex.dialog.RegisterItemDialog;
import modules.drawing.menu.ShapeState;
import modules.drawing.model.base.ViewRegistry;
import modules.editor.input.InputEditor;
import emo.chart.control.ChartControl;
import app.macro.support.EventLog;
import app.pdf.view.PdfSupport;
import app.protect.dialog.ProtectWorkbookDialog;
import g.x.b.OfdExporter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultDesktopManager;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

/**
 * Extends Swing's DefaultDesktopManager, so the desktop's activate, drag, resize and maximize
 * callbacks pass through this class. As an ActionListener it serves the entry that opens the full
 * window list.
 */
public class DocWindowManager extends DefaultDesktopManager implements ActionListener {
	protected boolean updating;
	AppContext2 app;
	/**
	 * The window that was activated last; most operations act on it, and null means no document
	 * window is active.
	 */
	public ActionInfo activeWindow;
	/**
	 * Zero when no modal edit is running. closeWindow does nothing at zero and lets the window's
	 * target handle the close at -1; enterEditMode and canShowWindow both require zero.
	 */
	public int modalState;
	public int lastState;
	/**
	 * Tiling bits: the low two select the arrangement, 4 is set once a tile list was built, 8
	 * reserves a strip for icons, 0x10 limits tiling to the current document, 0x20 arranges icons
	 * only, and 0x40 lets getTileList reuse iconCache.
	 */
	public int layoutFlags;
	/**
	 * The window the current modal session acts on; getFocusedWindow prefers it to activeWindow.
	 */
	public ActionInfo modalWindow;
	/**
	 * Result of the modal window's action 3. It goes to componentHelper with 39 on entry and with
	 * 40 when it is replaced, both only while a close listener is set.
	 */
	public ObjectMediatorHub modalObject;
	/**
	 * Set by enterModal when the controller has no popup; the modal window is then activated, and
	 * the previous window is restored later.
	 */
	public boolean autoPopup;
	public Document2 focusedDoc;
	public int windowStyle;
	public int lastVersion;
	/**
	 * Listener passed to enterModal. It stays non-null while a modal session waits for its end,
	 * and resetModal clears it.
	 */
	public ActionListener closeListener;

	/**
	 * Window to activate again after a modal session that switched away from it.
	 */
	public ActionInfo previousWindow;

	/**
	 * Every managed window, in list order; findTopWindow, tiling and most searches follow this
	 * order. Adding and removing replace the array instead of editing it, so a local copy of the
	 * reference stays a stable snapshot.
	 */
	public ActionInfo[] windows;

	/**
	 * Order used by the window menu and the window list dialog; new windows go at the end.
	 */
	public ActionInfo[] tileOrder;
	/**
	 * markRemoved cuts this list at a window the first time that window is marked.
	 */
	ActionInfo[] removedWindows;
	/**
	 * Cached tile lists: slot 0 for normal tiling and slot 1 when the first window is iconified.
	 * It is null until tiling runs, and clearPairCache drops it.
	 */
	ActionInfo[][] iconCache;

	/**
	 * Order snapshot for cycleWindow, so that repeated cycling walks one fixed sequence; it is
	 * reset to null when windows are added, removed or hidden.
	 */
	ActionInfo[] cachedOrder;
	/**
	 * Kept parallel to windows by activateFrame and removeWindow.
	 */
	ActionInfo[] listedWindows;

	/**
	 * Position in cachedOrder of the window that cycleWindow activated last.
	 */
	int cycleIndex;

	boolean pendingRelayout;
	/**
	 * True while windows are in their normal, non-maximized layout. syncLayout sets it back after
	 * un-maximizing every window, and getActiveBounds only reports bounds while it is true.
	 */
	public boolean layoutValid;

	/**
	 * Set during batch operations so that removeWindow and onWindowRemoved skip their own refocus;
	 * the caller runs updateFocus once afterwards.
	 */
	public boolean switching;
	boolean busy;

	/**
	 * Application title last passed to applyTitle; it is reused when applyTitle gets null.
	 */
	public String baseTitle;
	/**
	 * Set once the title has been shown without a window part; further calls then skip until a new
	 * title arrives or the layout is maximized.
	 */
	private boolean titleUpdating;

	/**
	 * Side-by-side pairs indexed by view type, each holding the two windows. The array is created
	 * on the first pairing with one slot per view type.
	 */
	private ActionInfo[][] pairs;
	/**
	 * Pair broken by enterEditMode and restored by closeWindow, together with the sync scrolling
	 * state kept in pendingPairFlag.
	 */
	private ActionInfo[] pendingPair;
	private boolean pendingPairFlag;

	/**
	 * Bits for a multi-document close: 1 means more than one document is open, 2 means an answer
	 * in the prompt made the rest save without asking, and 4 means at least one document was
	 * handled.
	 */
	protected int multiWindow;

	/**
	 * Outline drag state: 1 means a resize began, 2 means an outline is drawn and frameX to
	 * frameHeight describe it, and 4 means the last drag or resize has ended.
	 */
	private int dragFlags = 0;
	private int frameX;
	private int frameY;
	private int frameWidth;
	private int frameHeight;
	/**
	 * Difference between the drawn outline and the frame when a new drag continues an existing
	 * outline; it is added to every position the desktop reports.
	 */
	private int dragOffsetX;
	private int dragOffsetY;

	/**
	 * Smallest outline that resizeFrame accepts; row and column tiling also keep windows at least
	 * this large.
	 */
	private final static int MIN_WIDTH = 150;
	private final static int MIN_HEIGHT = 60;

	/**
	 * Editor that closeWindow closes and drops when a modal session in state -1 ends.
	 */
	private transient InputEditor chartEditor;
	/**
	 * Makes layoutAll re-split the current pair instead of re-tiling; unpairWindows clears it.
	 */
	private transient boolean pendingLayout;
	/**
	 * Makes layoutAll re-split the pair on the 16385 notice; that call always clears it.
	 */
	private boolean pendingAutoShow;

	/**
	 * Starts with empty lists and the normal layout, so the array methods never meet a null list.
	 */
	public DocWindowManager(AppContext2 app) {
		this.app = app;
		layoutValid = true;

		ActionInfo[] windows = new ActionInfo[0];
		this.windows = windows;
		tileOrder = new ActionInfo[0];
		removedWindows = new ActionInfo[0];
		listedWindows = new ActionInfo[0];
	}

	public int getMultiWindow() {
		return multiWindow;
	}

	/**
	 * During a modal session the modal window counts as focused; the title and side-by-side
	 * commands rely on this.
	 */
	public ActionInfo getFocusedWindow() {
		return modalWindow != null ? modalWindow : activeWindow;
	}

	/**
	 * Finds a window by one of several keys and can also set flag tile to flag on the matches; a
	 * tile below zero only looks. A component resolves to its nearest enclosing ActionInfo, and an
	 * ActionTarget matches the window whose target it is. Other objects are resolved through
	 * configStore and matched by source.
	 */
	public ActionInfo findWindow(Object object, int tile, boolean flag) {
		if (object instanceof Component) {
			for (Component c = (Component) object; c != null; c = c.getParent()) {
				if (c instanceof ActionInfo) {
					ActionInfo at = (ActionInfo) c;
					if (tile >= 0) {
						at.setFlag(tile, flag);
					}
					return at;
				}
			}
		}
		else if (object instanceof Document2) {
			// For a document with tile set, every window of that document gets the flag and null
			// is returned; without tile, the first window of view type 0 is returned.
			int n = windows.length;
			for (int i = 0; i < n; i++) {
				ActionInfo at = windows[i];
				if (at.document == object) {
					if (tile >= 0) {
						at.setFlag(tile, flag);
					}
					else if (at.viewType == 0) {
						return at;
					}
				}
			}
			return null;
		}
		else if (!(object instanceof ActionTarget)) {
			// Arrays are used as they are, while other keys must resolve to a config entry. An
			// ActionInfo[] is walked itself; anything else is compared with each window's source.
			if (object instanceof Object[] || (object = app.configStore.resolveEntry(null, object)) != null) {
				ActionInfo[] windows = object instanceof ActionInfo[] ? (ActionInfo[]) object : this.windows;
				for (ActionInfo window : windows) {
					if (windows == object || window.source == object) {
						// setFlag gets tile cast to a byte, so the 0x100 bit only steers the
						// return. With that bit set, every matching window is flagged and null
						// comes back; without it, the first match is returned. Example: tile 0x105
						// sets flag 5 on every window of the entry.
						if (tile >= 0) {
							window.setFlag((byte) tile, flag);
						}

						if (tile < 0 || windows != object && (tile & 0x100) == 0) {
							return window;
						}
					}
				}
			}
			return null;
		}

		// The remaining case is an ActionTarget, compared with each window's target.
		int n = windows.length;
		for (int i = 0; i < n; i++) {
			ActionInfo at = windows[i];
			if (at.target == object) {
				if (tile >= 0) {
					at.setFlag(tile, flag);
				}
				return at;
			}
		}
		return null;
	}

	/**
	 * Runs the clip refresh on the event thread after the pending events, so callers on other
	 * threads can use it.
	 */
	public void activateLater(boolean tile, ClipItem clip) {
		SwingUtilities.invokeLater(new ClipRefreshTask(this, tile, clip));
	}

	/**
	 * Returns x, y, width and height of the active window, or null when no window is active or
	 * windows are maximized; setActiveBounds accepts the same array back.
	 */
	public int[] getActiveBounds() {
		ActionInfo at = activeWindow;
		if (at != null && layoutValid) {
			return new int[] { at.getX(), at.getY(), at.getWidth(), at.getHeight() };
		}
		return null;
	}

	/**
	 * Null bounds maximize the active window. Otherwise the normal layout is restored first, so
	 * the bounds apply to an unmaximized window.
	 */
	public void setActiveBounds(int[] bounds) {
		ActionInfo at = activeWindow;
		if (at != null) {
			if (bounds != null) {
				syncLayout();
				at.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
			}
			else {
				at.setMaximum(true);
			}
		}
	}

	/**
	 * The type is a view type, or below zero for the active window's type. Types 0 to 2 index the
	 * array directly; larger types use their high half minus 16381, so 0x40000000 gives 16384 -
	 * 16381 = 3. Results outside the range from 3 to the array size give null.
	 */
	public ActionInfo[] getPairs(int type) {
		if (pairs != null && activeWindow != null) {
			if (type < 0) {
				type = activeWindow.viewType;
			}
			if (type >= 3) {
				type = (type >> 16) - 16381;
				if (type < 3 || type >= pairs.length) {
					return null;
				}
			}
			return pairs[type];
		}

		return null;
	}

	/**
	 * Sets flag 0x11 on every view-type-0 window of the active document, and only when the active
	 * window itself has view type 0. An active window is required.
	 */
	public void setAllMinimized(boolean flag) {
		if (activeWindow.viewType == 0) {
			ActionInfo[] windows = findDocWindows(activeWindow.document, 0, null);
			for (int i = windows.length; i-- > 0;) {
				windows[i].setFlag(0x11, flag);
			}
		}
	}

	/**
	 * Places two windows side by side and records them as the pair for the view type of one.
	 * Actions 0x2A to 0x2C of one receive arg around the layout.
	 */
	public void pairWindows(ActionInfo one, ActionInfo two, boolean arg) {
		if (one == null || two == null) {
			return;
		}

		int type = one.viewType;
		// View type 0 refuses to pair windows that carry flag 0x11 and shows a message instead.
		if (type == 0 && (one.hasFlag(0x11) || two.hasFlag(0x11))) {
			MessageBox.show("w11431");
			return;
		}

		// A chart being edited stops editing first, but only while an active editor exists, so its
		// content is committed before the windows move.
		ChartControl editor = ChartUtils.getSelectedChart(app);
		if (editor != null && editor.isEditing()) {
			if (app.getActiveEditor() != null) {
				editor.stopEditing();
			}
		}

		one.perform(0x2A, arg);
		ActionInfo[] arr = { one, two };

		if (pairs == null) {
			pairs = new ActionInfo[app.getViewTypeCount()][];
		}

		// Uses the same slot mapping as getPairs, so the pair is found again by view type; a pair
		// of the same type replaces the earlier one.
		pairs[type < 3 ? type : (type >> 16) - 16381] = arr;

		// Each window remembers whether the layout was normal, so that unpairWindows can return to
		// that state.
		one.setSavedLayout(layoutValid);
		two.setSavedLayout(layoutValid);

		app.configStore.storePair(0, 3, 16, type);

		layoutPair(type);

		activeWindow.toFront();

		one.perform(0x2B, arg);
		one.perform(0x2C, arg);

		// Commands 0x2AF and 0x2B0 get state -17 while a pair exists; unpairWindows sets them back
		// to 0x10.
		app.commands.setState(0x2AF, -17);
		app.commands.setState(0x2B0, -17);

		app.controller.refresh();
		app.navPanel.checkAutoShown(52);
	}

	/**
	 * Breaks the pair of the given view type; below zero means the type of arg if arg is a window,
	 * else the active type. arg == this stashes the pair for closeWindow to restore. Any other
	 * non-null arg must be one of the two windows, or nothing happens.
	 */
	public void unpairWindows(int type, Object arg) {
		if (type < 0 && arg instanceof ActionInfo) {
			type = ((ActionInfo) arg).viewType;
		}

		ActionInfo[] arr = getPairs(type);
		if (arr == null) {
			return;
		}

		if (type < 0) {
			type = activeWindow.viewType;
		}

		ActionInfo one = arr[0];
		ActionInfo two = arr[1];

		if (arg == this) {
			pendingPair = arr;
			pendingPairFlag = app.commands.isSelected(0x2AF);
		}
		else if (arg != null && arg != one && arg != two) {
			return;
		}

		one.perform(0x2D, null);

		// The current bounds of both windows go into one array, the first at offset 1 and the
		// second at offset 5, and are stored in configStore under the view type.
		boolean maximum = layoutValid;
		int[] bounds = new int[9];
		one.saveBounds(maximum, bounds, 1);
		two.saveBounds(maximum, bounds, 5);

		app.configStore.updateList(0, 3, 16, type, bounds);

		// If the active window belongs to the pair, the layout state from before pairing wins over
		// the current one. true restores the normal layout; false maximizes the active window.
		if (activeWindow == arr[0] || activeWindow == arr[1]) {
			maximum = one.savedLayout;
		}
		applyLayoutMode(maximum ? 0 : 2);

		boolean s1 = one.isIcon();
		boolean s2 = two.isIcon();

		one.restoreLayout(maximum);
		two.restoreLayout(maximum);

		// When only the first window was iconified, it is activated again, but only outside split
		// mode.
		if (s1 && !s2) {
			if (app.getSplitMode() == 0) {
				one.activate(true);
			}
		}

		activeWindow.toFront();

		one.perform(46, null);
		one.perform(47, null);

		// Clears the slot and resets the side-by-side commands, so menus show no pair.
		pairs[type < 3 ? type : (type >> 16) - 16381] = null;
		app.navPanel.checkAutoShown(52);

		app.commands.setSelected(0x2AE, false);
		app.commands.setSelected(0x2AF, false);
		app.commands.setState(0x2AF, 0x10);
		app.commands.setState(0x2B0, 0x10);

		app.controller.refresh();
		pendingLayout = false;
	}

	/**
	 * Shows the focused window side by side with the window of the given title; whether the two
	 * now stand as a pair.
	 */
	public boolean compareSideBySideWith(String title) {
		ActionInfo other = getWindowAt(title);
		ActionInfo focused = getFocusedWindow();
		if (other == null || focused == null || other == focused) {
			return false;
		}
		pairWindows(focused, other, false);
		// pairWindows can refuse, so success is read back from the pair slot.
		return getPairs(focused.viewType) != null;
	}

	/**
	 * Shows the focused window side by side with the only other window of its kind; false when
	 * there is no other window of that kind or more than one.
	 */
	public boolean compareSideBySide() {
		ActionInfo focused = getFocusedWindow();
		if (focused == null) {
			return false;
		}
		ActionInfo other = null;
		// Looks for other windows of the same view type and stops as soon as a second candidate
		// appears.
		for (int i = 0; i < windows.length; i++) {
			ActionInfo at = windows[i];
			if (at != focused && at.viewType == focused.viewType) {
				if (other != null) {
					return false;
				}
				other = at;
			}
		}
		if (other == null) {
			return false;
		}
		pairWindows(focused, other, false);
		return getPairs(focused.viewType) != null;
	}

	/** Ends the side-by-side view of the active window's kind; whether there was one to end. */
	public boolean breakSideBySide() {
		if (getPairs(-1) == null) {
			return false;
		}
		unpairWindows(-1, null);
		return true;
	}

	/** Whether the windows side by side scroll together: the state of command 0x2AF. */
	public boolean isSyncScrolling() {
		return app.commands.isSelected(0x2AF);
	}

	public void setSyncScrolling(boolean sync) {
		app.commands.setSelected(0x2AF, sync);
	}

	/**
	 * Splits the desktop between the pair. View type 0 stacks them, with the second window on top
	 * and the first below; other types put the second window left and the first right, then focus
	 * the first unless a chart is selected or focus is suppressed. Example: a 1000 x 600 desktop
	 * gives view type 0 two 1000 x 300 halves, at y 0 and y 300.
	 */
	public void layoutPair(int type) {
		ActionInfo[] arr = getPairs(type);
		if (arr == null) {
			return;
		}

		syncLayout();
		// The packed size holds the width in the low 16 bits and the height in the high 16 bits.
		int size = app.desktop.getPackedSize();
		short w = (short) size;
		int h = size >> 16;
		if (type == 0 || (type < 0 && activeWindow.viewType == 0)) {
			int t = h >> 1;
			arr[1].applyBounds(0, new int[] { 0, 0, w, t }, 0);
			arr[0].applyBounds(0, new int[] { 0, t, w, t }, 0);
		}
		else {
			int t = w >> 1;
			arr[1].applyBounds(0, new int[] { 0, 0, t, h }, 0);
			arr[0].applyBounds(0, new int[] { t, 0, t, h }, 0);

			if (ChartUtils.getSelectedChart(app) == null && !app.suppressFocus) {
				arr[0].activate(true);
				arr[1].activate(false);
			}
		}
		activeWindow.toFront();
	}

	/**
	 * Like layoutPair, but for desktop resizes: iconified windows keep their place unless focus is
	 * true, and only with focus is anything activated. For view type 0 with focus, the top window
	 * gets activate(true) when it was iconified, and the bottom window gets it otherwise.
	 */
	public void layoutPairSplit(int type, boolean focus) {
		ActionInfo[] arr = getPairs(type);
		if (arr == null) {
			return;
		}

		syncLayout();
		int size = app.desktop.getPackedSize();
		short w = (short) size;
		int h = size >> 16;
		if (type == 0 || (type < 0 && activeWindow.viewType == 0)) {
			int t = h >> 1;
			boolean s1 = arr[1].isIcon();
			boolean s2 = arr[0].isIcon();

			if (!s1 || focus) {
				arr[1].applyBounds(0, new int[] { 0, 0, w, t }, 0);
			}

			if (!s2 || focus) {
				arr[0].applyBounds(0, new int[] { 0, t, w, t }, 0);
			}

			if (focus) {
				arr[1].activate(s1);
				arr[0].activate(!s1);
			}
		}
		else {
			int t = w >> 1;

			if (!arr[1].isIcon() || focus) {
				arr[1].applyBounds(0, new int[] { 0, 0, t, h }, 0);
			}

			if (!arr[0].isIcon() || focus) {
				arr[0].applyBounds(0, new int[] { t, 0, t, h }, 0);
			}

			if (ChartUtils.getSelectedChart(app) == null && !app.suppressFocus && focus) {
				arr[0].activate(true);
				arr[1].activate(false);
			}
		}

		activeWindow.toFront();
	}

	/**
	 * Passes the flag to action 0x30 of the first window when the view type has a pair.
	 */
	public void setPairFocus(int type, boolean flag) {
		ActionInfo[] arr = getPairs(type);
		if (arr != null) {
			arr[0].perform(0x30, flag);
		}
	}

	/**
	 * Builds the side-by-side menu label. It is only computed when no pair exists, command 0x2AE
	 * is enabled and exactly two visible windows share the active view type. Command 0x2AE also
	 * gets value 1 while a pair exists.
	 */
	public String getMenuLabel() {
		ActionInfo[] arr = getPairs(-1);
		ActionInfo[] pair = null;
		if (arr == null && activeWindow != null) {
			if (app.commands.isEnabled(0x2AE)) {
				pair = findWindows(null, activeWindow.viewType, null, false, false);
			}
		}

		app.commands.setValue(0x2AE, arr != null ? 1 : 0);

		if (pair != null && pair.length == 2) {
			String s = pair[0] == activeWindow ? pair[1].getTitle() : pair[0].getTitle();

			String label = "与 * 并排比较(B)";
			label = label.replace("*", s);

			Font f = UIConstants.menuFont;
			// The label may take a third of the screen width, less four font sizes and 10 pixels.
			// On a 1920 pixel screen with a 12 point font that is 640 - 58 = 582; a 650 pixel
			// label with a 400 pixel title keeps 332 pixels of the title.
			int max = ScreenUtil.getBounds(0).width / 3;
			max -= f.getSize() * 4 + 10;

			int w = EBeanUtilities.getTextWidth(label, f, 0, 0x20);
			if (w > max) {
				int i = EBeanUtilities.getTextWidth(s, f, 0, 0x20);
				s = EBeanUtilities.clipFileName(s, f, i - (w - max), (char) 0);
				label = "与 * 并排比较(B)";
				label = label.replace("*", s);
			}
			return label;
		}
		return null;
	}

	/**
	 * Starts editing in the active window, outside any modal state. The pair is stashed with this
	 * as the key, so closeWindow can put it back. With button, the document goes to action 0x14,
	 * and doubleButton adds bit 16, giving 0x10014.
	 */
	public void enterEditMode(boolean button, boolean doubleButton) {
		ActionInfo at = activeWindow;
		if (modalState != 0 || at == null || focusedDoc == null) {
			return;
		}

		app.autoShapeManager.resetButton();
		int type = at.viewType;

		unpairWindows(type, this);
		if (button) {
			at.perform(0x14 | (doubleButton ? 1 : 0) << 16, focusedDoc);
		}
		else {
			app.controller.setMode(type);
			// Without a button, the controller mode follows the view type and flag 14 marks the
			// window; closeWindow clears that flag.
			at.perform(0x14, null);
			at.setFlag(14, true);
		}
		app.controller.update(262272);
	}

	/**
	 * Ends the modal state for a window, or for the active one when null; it does nothing while
	 * modalState is zero. Recording is paused during the close steps, and any pair stashed by
	 * enterEditMode is restored afterwards.
	 */
	public void closeWindow(ActionInfo at) {
		int state = modalState;
		if (state == 0 || (at == null && (at = activeWindow) == null)) {
			return;
		}

		CommandStateController ac = app.controller;
		ActionInfo p = at.ownerWindow;
		EMenuSelectionManager.clearPath();

		boolean taskRunning = app.isRecording();
		if (taskRunning) {
			app.setRecording(false);
		}

		ac.setMode(0);

		// A window without an owner closes itself: in state -1 its target handles the close while
		// closing is set, otherwise action 21 runs and flag 14 is cleared. A window with an owner
		// is closed by the owner and then removed through tryCloseWindow.
		if (p == null) {
			if (state == -1) {
				ac.closing = true;

				at.target.handle(21, at);
				if (chartEditor != null) {
					chartEditor.close();
					chartEditor = null;
				}

				ac.closing = false;
			}
			else {
				at.perform(21, null);
				ac.update(1);
				at.setFlag(14, false);
			}
		}
		else {
			ac.closing = true;
			p.perform(21, at);
			tryCloseWindow(at);
			ac.closing = false;
		}

		if (taskRunning) {
			app.setRecording(true);
		}

		if (pendingPair != null) {
			pairWindows(pendingPair[0], pendingPair[1], pendingPairFlag);
			pendingPair = null;
		}

		ac.update(262272);
	}

	/**
	 * Rebuilds each window of the document, passing removed on. Before that, the active window
	 * runs action 0 when it has pending updates, several documents may be open, the view mode is
	 * not 2 and the document is writable.
	 */
	public void closeDocWindows(Document2 doc, boolean removed) {
		app.navPanel.documentClosing(doc, true);
		ActionInfo[] windows = findDocWindows(doc, -1, null);
		int length = windows.length;
		for (int i = 0; i < length; i++) {
			ActionInfo at = windows[i];
			if (!removed && at == activeWindow && at.updateCount > 0 && !AppContext2.singleDocMode && app.getApp().getViewMode() != 2) {
				if (!doc.isReadOnly()) {
					at.perform(0, null);
				}
			}
			at.rebuild(i, removed, false);
		}
	}

	/**
	 * Rebuilds every window of the document in place, giving each its position among that
	 * document's windows.
	 */
	protected void relayoutDoc(Document2 doc) {
		ActionInfo[] windows = findDocWindows(doc, -1, null);
		int length = windows.length;
		for (int i = 0; i < length; i++) {
			ActionInfo at = windows[i];
			at.rebuild(i, false, true);
		}
	}

	/**
	 * Counts windows that match either a config entry or a document and view type. A non-array,
	 * non-document object is resolved through configStore first and compared with each source,
	 * ignoring doc and tile; if it cannot be resolved, the count is 0. Otherwise a null doc or a
	 * tile below zero matches anything.
	 */
	public int countWindows(Document2 doc, int tile, Object object) {
		if (object != null && !(object instanceof Object[]) && !(object instanceof Document2)) {
			if ((object = app.configStore.resolveEntry(doc, object)) == null) {
				return 0;
			}
		}
		int n = 0;
		int length = windows.length;
		for (int i = 0; i < length; i++) {
			ActionInfo at = windows[i];
			if (object != null ? object == at.source : (doc == null || at.document == doc) && (tile < 0 || at.viewType == tile)) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Returns the matches in list order; the array is sized by countWindows, and filling stops
	 * once it is full.
	 */
	public ActionInfo[] findDocWindows(Document2 doc, int tile, Object object) {
		int c = 0;
		if (object != null && !(object instanceof Object[]) && !(object instanceof Document2)) {
			if ((object = app.configStore.resolveEntry(doc, object)) != null) {
				c = countWindows(doc, tile, object);
			}
		}
		else {
			c = countWindows(doc, tile, object);
		}

		ActionInfo[] res = new ActionInfo[c];
		for (int i = 0, index = 0, length = windows.length; i < length && index < c; i++) {
			ActionInfo at = windows[i];
			if (object != null ? object == at.source : at.document == doc && (tile < 0 || at.viewType == tile)) {
				res[index++] = at;
			}
		}

		return res;
	}

	/**
	 * Collects the windows whose workbook document belongs to group bg, skipping windows without a
	 * document.
	 */
	public ActionInfo[] getWindowsByKind(int bg) {
		Vector list = new Vector();
		int count = windows.length;

		for (int i = 0; i < count; i++) {
			ActionInfo window = windows[i];
			WorkbookDocument doc = (WorkbookDocument) window.document;

			if (doc == null) {
				continue;
			}

			if (doc.group == bg) {
				list.add(window);
			}
		}

		ActionInfo[] windowList = new ActionInfo[list.size()];
		list.toArray(windowList);

		return windowList;
	}

	/**
	 * Arranges the windows from getTileList. flags below zero keep the current arrangement and the
	 * cached list; other values replace layoutFlags, with 0x10 added when remember is set. Nothing
	 * happens while the active window has flag 0x11 and is maximized.
	 */
	public void tileWindows(int flags, boolean remember) {
		ActionInfo[] windows;
		int arrangement;
		int count;

		if (flags >= 0) {
			layoutFlags = remember ? flags | 16 : flags;
		}

		windows = getTileList();

		if (windows == null || (count = windows.length) <= 0) {
			return;
		}

		if (activeWindow != null && activeWindow.hasFlag(0x11) && activeWindow.isMaximum()) {
			return;
		}

		int size = app.desktop.getPackedSize();
		int width = (short) size;
		int height = size >> 16;

		// 0x40 is set first; then the low two bits pick the arrangement: 0 a grid, 1 full-width
		// rows, 2 full-height columns, 3 a cascade.
		arrangement = layoutFlags |= 0x40;
		arrangement &= 3;

		if ((layoutFlags & 0x20) != 0) {
			// 仅安排图标
			int x = 0, y = height, t, iconWidth;
			boolean newRow = true;

			// Icons start at the bottom left and go rightwards, moving a row up when the next icon
			// would pass the right edge; the list is walked from its end and stops once the top is
			// reached. Pass 0 places the icons of visible iconified windows, and pass 1 places all
			// the others.
			for (int pass = 0; pass < 2; pass++) {
				for (int index = count; index-- > 0 && y > 0;) {
					ActionInfo at = windows[index];
					JComponent c = at.getDesktopIcon();
					if (c != null && (pass == 0) == (!at.hidden && at.isIcon())) {
						iconWidth = c.getWidth();
						if (iconWidth > 0) {
							t = c.getHeight();
							if (x > (width - iconWidth) && !newRow) {
								y -= t;
								x = 0;
							}
							c.setLocation(x, y - t);
							x += iconWidth;
							newRow = false;
						}
					}
				}
			}
			return;
		}

		syncLayout();

		// When some window is iconified, 25 pixels at the bottom stay free for icons.
		if ((layoutFlags & 8) != 0) {
			height -= 25;
			if (height < 0) {
				height = 0;
			}
		}

		if (count == 1) {
			windows[0].placeAt(0, 0, width, height);
		}
		else if (arrangement == 0) {
			// Grid: the column count is the square root rounded up, and the last count % columns
			// columns get one extra row. Example: 5 windows give 3 columns and 1 row; the two
			// right columns hold two half-height windows each, and the left column holds one
			// full-height window. Windows are taken from the end of the list, right column first.
			int columns = (int) Math.sqrt(count);
			if (columns * columns < count) {
				columns++;
			}

			int rows = count / columns;
			int columnsBase = count % columns;
			int columns1 = columns - columnsBase;

			int x = columns1 * width / columns;
			double y = (double) height / (rows + 1);
			double dx = (double) width / columns;

			for (int i = columnsBase; i-- > 0;) {
				int tmp0 = (int) (i * dx) + x;
				for (int j = rows + 1; j-- > 0;) {
					windows[--count].placeAt(tmp0, (int) (j * y), (int) dx, (int) y);
				}
			}

			y = (double) height / (rows);
			for (int i = columns1; i-- > 0;) {
				int tmp0 = (int) (i * dx);
				for (int j = rows; j-- > 0;) {
					windows[--count].placeAt(tmp0, (int) (j * y), (int) dx, (int) y);
				}
			}
		}
		else if (arrangement == 1) {
			// Rows share the height equally but are at least MIN_HEIGHT tall. With 12 windows on
			// 600 pixels, each row is 60 tall at a 50 pixel step, so the rows overlap.
			double x = (double) height / count;
			int y = (int) x < MIN_HEIGHT ? MIN_HEIGHT : (int) x;

			for (int i = count; i-- > 0;) {
				windows[i].placeAt(0, (int) (x * i), width, y);
			}
		}
		else if (arrangement == 2) {
			// Columns work the same way, with MIN_WIDTH as the limit.
			double x = (double) width / count;
			int y = (int) x < MIN_WIDTH ? MIN_WIDTH : (int) x;

			for (int i = count; i-- > 0;) {
				windows[i].placeAt((int) (x * i), 0, y, height);
			}
		}
		else {
			// Cascade: the number of 22 pixel steps comes from the desktop size and the screen
			// area, capped at count - 1, and the windows shrink by the total offset. Example: an
			// 800 x 600 desktop on a 1920 x 1080 screen gives (1400 - 1037 + 11) / 44 = 8 steps; 5
			// windows cap this at 4, so the windows are 712 x 512 at offsets 0 to 88, with the
			// last window at 0.
			int minicon_xy = 22;
			Rectangle s = ScreenUtil.getBounds(0);
			int halfDiag = (width + height - (int) Math.sqrt((width - height) * (width - height) + s.width * s.height / 2) + minicon_xy / 2) / (2 * minicon_xy);
			int maxExpansion;

			if (halfDiag < 1) {
				maxExpansion = 0;
			}
			else {
				if (halfDiag >= count) {
					halfDiag = count - 1;
				}
				maxExpansion = halfDiag * minicon_xy;
				width -= maxExpansion;
				height -= maxExpansion;
			}

			int offset = 0;

			// Offsets wrap to 0 after maxExpansion, so more windows than steps restart the
			// cascade.
			while (count-- > 0) {
				windows[count].placeAt(offset, offset, width, height);
				offset += minicon_xy;
				if (offset > maxExpansion) {
					offset = 0;
				}
			}
		}

		if (activeWindow != null && activeWindow.hasFlag(0x11)) {
			activeWindow.syncWith(activeWindow);
		}
	}

	/**
	 * The identity hash serves as a handle that activateByHash and getWindowData accept back;
	 * findWindowByHash searches from the end of the list.
	 */
	public int getWindowHash() {
		return System.identityHashCode(activeWindow);
	}

	public void activateByHash(int hash) {
		ActionInfo at = findWindowByHash(hash);
		if (at != null) {
			at.actionPerformed(null);
		}
	}

	public Object getWindowData(int hash) {
		ActionInfo at;
		if ((at = findWindowByHash(hash)) != null) {
			return at.perform(3, null);
		}
		return null;
	}

	private ActionInfo findWindowByHash(int hash) {
		for (int i = windows.length; i-- > 0;) {
			if (hash != System.identityHashCode(windows[i])) {
				continue;
			}
			return windows[i];
		}
		return null;
	}

	/**
	 * Decides whether a window or dialog of kind this_id may open now. Bit 0x400 refuses inside a
	 * dialog, a nonzero dumbFlag refuses unless bit 0x100 is set, and without bit 0x200 command 1
	 * must be enabled. The low byte is a view type: 0x201 gives 1, while 0x280 gives -128 and
	 * skips the main-window check.
	 */
	public boolean canShowWindow(int this_id) {
		if (this_id > 0 && (this_id & 0x400) != 0 && ComponentHelper.isInDialog()) {
			return false;
		}

		if (ComponentHelper.dumbFlag != 0 && (this_id < 0 || (this_id & 0x100) == 0)) {
			return false;
		}

		if (this_id >= 0 && (this_id & 0x200) != 0 || app.commands.isEnabled(1)) {
			byte type = (byte) this_id;
			// Allowed when nothing modal runs, state 15 is clear, and one of these holds: no
			// window is active, a dialog is open, the controller lacks 0x8000, or the focused
			// document has a main window of that type, no image is loading, the two types are not
			// both 0, and the active window passes checkClose(0).
			if (modalState == 0 && modalWindow == null && app.componentHelper.checkState(15) == 0
					&& (activeWindow == null || app.dialogCount != 0 || !app.controller.hasState(0x8000)
							|| type >= 0 && findMainWindow(focusedDoc, type) != null && !app.getImageLoader().isLoading()
									&& (type != 0 || activeWindow.viewType != 0) && activeWindow.checkClose(0))) {
				ChartUtils.bringChartEditorToFront(app);
				return true;
			}

			// Otherwise still allowed when no dialog is open and the controller has state 0x8000.
			if (app.dialogCount == 0 && app.controller.hasState(0x8000)) {
				return true;
			}
			return false;
		}

		return false;
	}

	/**
	 * The main window is the first one of that type and document with clone index 0 and without
	 * flag 0x10.
	 */
	public ActionInfo findMainWindow(Document2 doc, int type) {
		int length = windows.length;
		for (int i = 0; i < length; i++) {
			ActionInfo t = windows[i];
			if (t.viewType == type && t.document == doc && t.cloneIndex == 0 && !t.hasFlag(0x10)) {
				return t;
			}
		}
		return null;
	}

	/**
	 * Called after the desktop changes size, and every window hears the new size first. oldy 16385
	 * only re-splits a pending pair and clears pendingAutoShow; 16384 skips re-layout and icon
	 * moves; any other nonzero value moves each icon down by oldy.
	 */
	void layoutAll(int width, int height, int oldy, int flags) {
		ActionInfo[] all = windows;
		int i = all.length;

		for (int g = 0; g < i; g++) {
			all[g].desktopResized(width, height);
		}

		if (oldy == 16385) {
			if (layoutValid && app.getWindowManager().getPairs(-1) != null && pendingAutoShow) {
				layoutPairSplit(-1, false);
			}
			pendingAutoShow = false;
			return;
		}

		// Without a modal state, a desktop that has been tiled (iconCache set) is re-tiled from
		// the cached list, or re-split when pendingLayout is set; an icon-only arrangement stops
		// there. Otherwise a normal layout re-splits the pair, which does nothing when no pair
		// exists.
		if (modalState == 0 && oldy != 16384) {
			if (iconCache != null) {
				if (pendingLayout) {
					layoutPairSplit(-1, false);
				}
				else {
					tileWindows(-1, false);
				}
				if ((layoutFlags & 0x20) != 0) {
					return;
				}
			}
			else if (activeWindow != null && layoutValid) {
				layoutPairSplit(-1, false);
			}
		}

		for (int g = i; g-- > 0;) {
			ActionInfo t = all[g];

			if (oldy != 0 && oldy != 16384) {
				JComponent c = t.getDesktopIcon();
				if (c != null && c.getWidth() > 0) {
					c.setLocation(c.getX(), c.getY() + oldy);
				}
			}

			// flags & 5 refreshes each window with 27. Bit 2 makes maximized windows fill the new
			// size; all other windows refresh with 0x3F.
			if ((flags & 5) != 0) {
				t.refresh(27, false);
			}

			if ((flags & 2) != 0 && t.isMaximum()) {
				t.setBounds(0, 0, width, height);
			}
			else {
				t.refresh(0x3F, false);
			}
		}
	}

	/**
	 * Leaves the maximized layout for all windows, but only when component state 4 is clear;
	 * otherwise layoutValid stays false.
	 */
	public void syncLayout() {
		if (!layoutValid) {
			if (app.componentHelper.checkState(4) == 0) {
				for (int i = windows.length; i-- > 0;) {
					windows[i].setMaximum(false);
				}
				layoutValid = true;
			}
		}
	}

	/**
	 * Returns the first window in list order that is visible, has a nonzero show state and is not
	 * iconified. If every candidate is iconified, the first of them is returned, and null if there
	 * are none. In group mode only windows of the current group count.
	 */
	ActionInfo findTopWindow() {
		ActionInfo bottom = null;

		for (int i = 0, n = windows.length; i < n; i++) {
			ActionInfo at = windows[i];

			if (app.groupMode && at.document != null) {
				if (app.currentGroup != ((WorkbookDocument) at.document).group) {
					at = null;
				}
			}

			if (at != null && !at.hidden && at.getShowState() != 0) {
				if (!at.isIcon()) {
					return at;
				}
				if (bottom == null) {
					bottom = at;
				}
			}
		}

		return bottom;
	}

	/**
	 * Takes a window out of all lists and tears it down, in this order: events are sent while the
	 * window still belongs to its document, then the lists shrink, then the modal state and the
	 * pair end, then the controller learns whether the view type changes, and only then is the
	 * window released.
	 */
	void removeWindow(ActionInfo at, boolean relayout) {
		ProgressListener.stopAll();

		int index = indexOfWindow(tileOrder, at);
		if (index != -1) {
			markRemoved(at);
			tileOrder = removeAt(tileOrder, index);
		}

		index = indexOfWindow(windows, at);
		if (index != -1) {
			// Windows that carry flag 0x1000 are not unregistered from ViewRegistry.
			if ((at.flags & 0x1000) == 0) {
				ViewRegistry.unregister(at);
			}

			if (at != null && at.getDocument() != null) {
				app.fireEvent(251, at.getDocument(), at);
				at.getDocument().fireEvent(2, at.getViewKey());
			}

			windows = removeAt(windows, index);

			index = indexOfWindow(listedWindows, at);
			listedWindows = removeAt(listedWindows, index);

			closeWindow(at);
			// at is passed as arg, so only a pair that contains this window is broken.
			unpairWindows(at.viewType, at);

			ActionInfo top = findTopWindow();
			// 0x20 is added when the window taking over has a different view type, or when no
			// window remains.
			int flags = 0x10000;

			if (top == null || at.viewType != top.viewType) {
				flags |= 0x20;
			}

			app.controller.update(flags);

			at.checkClose(0);

			// Outside a batch, closing the active view-type-0 window refocuses at once when the
			// document still has such windows, and again at the end.
			if (!switching && at.viewType == 0 && at == activeWindow) {
				ActionInfo[] windows = app.getWindowManager().findDocWindows(at.document, at.viewType, null);
				if (windows != null && windows.length > 0) {
					updateFocus(null);
				}
			}

			at.release(relayout);

			cachedOrder = null;

			if (!switching) {
				updateFocus(null);
			}
		}
	}

	/**
	 * Returns a new array one longer, with t appended (last) or prepended; the input is unchanged.
	 * Example: [a, b] with last false gives [t, a, b].
	 */
	ActionInfo[] addWindow(ActionInfo[] windows, ActionInfo t, boolean last) {
		int n = windows.length;
		ActionInfo[] t1 = new ActionInfo[n + 1];
		if (n > 0) {
			System.arraycopy(windows, 0, t1, last ? 0 : 1, n);
		}
		t1[last ? n : 0] = t;
		return t1;
	}

	/**
	 * Returns the input itself when the length already matches, else a copy of its first length
	 * elements.
	 */
	ActionInfo[] truncateWindows(ActionInfo[] windows, int length) {
		if (length == windows.length) {
			return windows;
		}

		ActionInfo[] t = new ActionInfo[length];
		if (length > 0) {
			System.arraycopy(windows, 0, t, 0, length);
		}
		return t;
	}

	/**
	 * Activates the next (down) or previous window, wrapping at both ends and skipping hidden and
	 * locked windows. The order comes from cachedOrder, so it stays fixed while cycling; a new
	 * snapshot starts at index 0, so the first step down goes to the second window. Example: with
	 * 3 windows, down from 2 gives 0 and up from 0 gives 2.
	 */
	void cycleWindow(boolean down) {
		if (activeWindow == null) {
			return;
		}

		int index = cycleIndex;
		ActionInfo[] windows = cachedOrder;
		if (windows == null) {
			windows = this.windows.clone();
			index = 0;
		}

		int length = windows.length;

		ActionInfo t;
		do {
			if (down) {
				index += 1;
				if (index >= length) {
					index = 0;
				}
			}
			else {
				index = (index > 0 ? index : length) - 1;
			}

			t = windows[index];
		}
		while (t.hidden || t.isLocked());

		cycleIndex = index;
		t.activate(true);
		cachedOrder = windows;
	}

	/**
	 * Dropping iconCache makes the next tiling build its list afresh.
	 */
	void clearPairCache() {
		iconCache = null;
	}

	/**
	 * Returns the windows that tileWindows arranges, from the cache when possible. Clearing 0x2C
	 * drops the per-call bits; without 0x40 the cache is ignored, which happens after tileWindows
	 * got explicit flags. The first window decides the mode: if it is iconified, or there are no
	 * windows, everything is arranged as icons.
	 */
	private ActionInfo[] getTileList() {
		ActionInfo[][] cache;
		ActionInfo[] windows;
		ActionInfo at = null;
		boolean allIcons = false;
		boolean currentDoc = false;

		int arrangement = layoutFlags &= ~0x2C;
		cache = arrangement < 0x40 ? null : iconCache;

		if (this.windows.length > 0) {
			at = this.windows[0];
		}

		if (at == null || at.isIcon()) {
			allIcons = true;
			layoutFlags |= 0x20;
		}

		currentDoc = (arrangement & 0x10) != 0;

		if (cache == null) {
			cache = iconCache = new ActionInfo[2][];
		}
		else if (at != null) {
			ActionInfo[] last;
			if (allIcons) {
				last = cache[1];
				if (last != null) {
					return last;
				}
			}
			else {
				last = cache[0];
				if (last != null) {
					// A cached list is reused unless tiling is limited to the current document and
					// that document has changed.
					if (!currentDoc || at.document == last[0].document) {
						return last;
					}
				}
			}
		}

		windows = this.windows.clone();

		if (allIcons) {
			cache[1] = windows;
			return windows;
		}

		// Compacts in place: hidden and unloaded windows and those with flag 0x11 drop out, and
		// any iconified window sets bit 8 to reserve the icon strip.
		int n = 0;
		for (ActionInfo at2 : windows) {
			if (!at2.hidden && at2.isLoaded()) {
				if (at2.isIcon()) {
					layoutFlags |= 8;
				}
				else if (!at2.hasFlag(0x11)) {
					windows[n++] = at2;
				}
			}
		}

		// With no window to tile, the cache is also dropped and null makes tileWindows do nothing.
		if (n == 0) {
			clearPairCache();
			return null;
		}

		layoutFlags |= 4;
		// 如果只排列当前文档，则选择当前文档中的其它窗口进行排列
		if (currentDoc) {
			Document2 doc = windows[0].document;
			int w = 1;
			for (int j = 1; j < n; j++) {
				ActionInfo at2 = windows[j];
				if (at2.document == doc) {
					windows[w++] = at2;
				}
			}
			n = w;
		}

		windows = truncateWindows(windows, n);

		return cache[0] = windows;
	}

	/**
	 * Asks whether the active window may close; the answer is true when no window is active. The
	 * mediator hub must answer Boolean.TRUE to 0x2E. A positive force goes into the high half of
	 * action 0x3A, so force 1 sends 0x1003A, and the window agrees by returning null.
	 */
	public boolean canClose(int force) {
		if (activeWindow != null) {
			ObjectMediatorHub listener = app.getMediatorHub();
			if (listener != null && listener.invoke(0x2E, null) != Boolean.TRUE) {
				return false;
			}
			app.controller.update(0x4000);
			if (force > 0) {
				return activeWindow.perform((force << 16) | 0x3A, this) == null;
			}
			return activeWindow.checkClose(0);
		}
		return true;
	}

	/**
	 * Closes one window. It returns 0 when the window is gone, or when it carries flag 0x2000 and
	 * is left alone; it returns 1 when the window, a modal window or a document listener refuses.
	 * The last window of a document, or any window of a shared document outside a modal state,
	 * closes the whole document and returns closeObject's code.
	 */
	public int tryCloseWindow(ActionInfo at) {
		if (at != null && (at.flags & 0x2000) != 0) {
			return 0;
		}

		Object editor;
		if ((editor = app.getService("subChartEditor")) != null) {
			((AppContext2) editor).close();
		}

		if (at == null || modalWindow != null || !at.checkClose(0)) {
			return 1;
		}

		Document2 doc = at.document;
		if (doc == null) {
			removeWindow(at, true);
			return 0;
		}

		if (!doc.fireEvent(2048, at.getViewKey())) {
			return 1;
		}

		if (countWindows(doc, -1, null) < 2 || modalState == 0 && app.configStore.isShared(doc)) {
			return closeObject(at, true, false);
		}

		boolean taskRunning = app.isRecording();
		if (taskRunning) {
			EventLog.logClose(app, at.getTitle());
			app.setRecording(false);
		}

		removeWindow(at, true);

		if (taskRunning) {
			app.setRecording(true);
		}
		return 0;
	}

	/**
	 * Closes the windows that match doc, tile and object; force sets bit 0x40000000 on each. When
	 * they are all of the document's windows, the document closes through the first one: without
	 * force it saves, with force and no object it does not save, and with force and an object it
	 * saves while closeFlags holds 0x50000, which makes queryFileAction answer 1 unless an earlier
	 * check there applies.
	 */
	public void closeMatching(Document2 doc, int tile, Object object, boolean force) {
		ActionInfo[] windows = findDocWindows(doc, tile, object);
		int length = windows.length;

		if (force) {
			for (int i = 0; i < length; i++) {
				windows[i].flags |= 0x40000000;
			}
		}

		if (length > 0 && length >= countWindows(doc, -1, null)) {
			boolean check = force;
			int n = 0;

			if (check) {
				if (object != null) {
					n = 1;
					app.closeFlags |= 0x50000;
				}
				else {
					n = -1;
				}
			}

			closeObject(windows[0], n >= 0, false);

			if (n > 0) {
				app.closeFlags &= ~0x50000;
			}
		}
		else {
			// Otherwise each window closes on its own with refocus held back, stopping at the
			// first refusal.
			switching = true;
			for (int i0 = 0; i0 < length; i0++) {
				if (tryCloseWindow(windows[i0]) != 0) {
					break;
				}
			}
			switching = false;
			updateFocus(null);
		}
	}

	/**
	 * Closes the document of each listed window in turn; at the first one that does not close, it
	 * stops and returns false. Windows without a document are skipped.
	 */
	public boolean closeAll(ActionInfo[] fs) {
		boolean b = true;
		int n = fs.length;
		switching = true;
		for (int i = 0; i < n; i++) {
			Document2 doc = fs[i].document;
			if (doc != null && closeObject(doc, true, false) != 0) {
				b = false;
				break;
			}
		}
		switching = false;
		updateFocus(null);
		return b;
	}

	/**
	 * Activates to, or the top window when to is null. When there is none, group mode first tries
	 * a switch within the current group and stops if that activated a window; otherwise all active
	 * state is cleared and the UI is reset.
	 */
	void updateFocus(ActionInfo to) {
		AppContext2 app = this.app;
		ActionInfo from = activeWindow;

		if (to == null && (to = findTopWindow()) == null) {
			if (app.groupMode) {
				app.groupManager.switchTo(app.currentGroup, null, false);

				if (from != activeWindow) {
					return;
				}
			}

			app.commands.refresh(-2147481598);
			activeWindow = null;
			focusedDoc = null;

			app.configStore.setCurrent(null);
			app.autoShapeManager.resetButton();

			app.autoShapeManager.setObject(null, null);
			app.navPanel.show(null, -1, false);

			app.controller.update(103);
			app.status.select(-1);

			// to is null in this branch, so the test comes down to whether any window remains: if
			// so, docState 0 and event 20609; if not, docState 256 and event 20608.
			if (windows.length != 0 && (windows.length != 1 || to == null || to.document != null)) {
				app.controller.setDocState(0);
				app.controller.fire(20609, null);
			}
			else {
				app.controller.setDocState(256);
				app.controller.fire(20608, null);
			}

			app.desktop.notifyChange(-1, 16384, null);
			app.componentHelper.checkObject(47, null);
		}
		else {
			to.activate(true);
			app.controller.update(3);
		}
	}

	/**
	 * Called when a window leaves the normal layout. The tile cache is dropped even during a
	 * batch, but refocus is not done then. With changed, the top window is activated, or at itself
	 * when the top window is iconified and a modal window exists.
	 */
	void onWindowRemoved(ActionInfo at, boolean changed) {
		markRemoved(at);
		clearPairCache();

		if (switching) {
			return;
		}

		if (changed) {
			syncLayout();

			ActionInfo top = findTopWindow();
			boolean m = top.isIcon();

			if (m && modalWindow != null) {
				top = at;
			}

			at.focusPending = false;
			top.activate(true);

			if (m) {
				app.controller.update(3);
			}
		}
		else {
			app.controller.update(67);
		}
	}

	/**
	 * Builds the window menu from tileOrder, taking at most ten candidates that are visible,
	 * loaded and not the owner of the active window during a modal state. Slot 0 stays empty, and
	 * slots 1 to 9 get key codes '1' to '9'. A tenth candidate turns slot 10 into the entry that
	 * opens the window list through actionPerformed. Style 257 marks the active window, and 1
	 * marks the rest.
	 */
	public Component[] createWindowMenuItems(int menuId) {
		int[] indexes = new int[10];
		int count = 0;

		// 1-based position of the active window. It stays 10 when the active window is not among
		// the candidates, which marks the tenth entry if that entry exists.
		int selectedIndex = 10;

		ActionInfo excluded = null;
		if (modalState != 0 && activeWindow != null) {
			excluded = activeWindow.ownerWindow;
		}

		for (int i = 0, length = tileOrder.length; i < length && count < 10; i++) {
			ActionInfo at = tileOrder[i];
			if (!at.hidden && at != excluded && at.isLoaded()) {
				indexes[count++] = i;

				if (at == activeWindow) {
					selectedIndex = count;
				}
			}
		}

		if (count == 0) {
			return null;
		}

		Component[] items = new Component[count + 1];

		// Entries are disabled during a modal state, and while a close listener waits with style
		// 0x400.
		boolean enabled = modalState == 0 && (closeListener == null || (windowStyle & 0x400) == 0);

		if (count > 9) {
			items[10] = MenuItemData.createItem("更多窗口(M)...", this, selectedIndex > 9 ? 257 : 1, menuId, 'M');
			items[10].setEnabled(enabled);
			count = 9;
		}

		for (int i = 1; i <= count; i++) {
			char keyCode = (char) ('0' + i);
			ActionInfo at = tileOrder[indexes[i - 1]];

			String title = at.getTitle();
			// In a negative app mode, OFD and PDF documents show the name from fileInfo[2] instead
			// of the window title.
			if (app.getMode() < 0) {
				Object[] w = at.fileInfo;
				if (w != null) {
					int mark = at.getDocument().getFileType();
					boolean file = OfdExporter.isOfdType(mark) || PdfSupport.isPdfType(mark);
					if (file) {
						title = (String) w[2];
					}
				}
			}

			items[i] = MenuItemData.createItem(EBeanUtilities.clipFileName(title, null, 0, keyCode), at,
					selectedIndex == i ? 257 : 1, menuId, keyCode);
			items[i].setEnabled(enabled && at.getShowState() != 0);
		}

		return items;
	}

	/**
	 * Compares by identity and returns -1 when the object is absent.
	 */
	protected int indexOfWindow(ActionInfo[] windows, Object object) {
		for (int i = 0, n = windows.length; i < n; i++) {
			if (object == windows[i]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns a copy one shorter without the element at index. Example: length 4 and index 1 copy
	 * element 0, then elements 2 and 3.
	 */
	ActionInfo[] removeAt(ActionInfo[] windows, int index) {
		int length = windows.length - 1;
		ActionInfo[] t = new ActionInfo[length];
		if (index > 0) {
			System.arraycopy(windows, 0, t, 0, index);
		}
		if (length > index) {
			System.arraycopy(windows, index + 1, t, index, length - index);
		}
		return t;
	}

	/**
	 * Runs once per window: bit 0x800 records the call, and the window and every window after it
	 * leave removedWindows.
	 */
	protected void markRemoved(ActionInfo at) {
		if ((at.flags & 0x800) == 0) {
			at.flags |= 0x800;

			int index = indexOfWindow(removedWindows, at);
			if (index != -1) {
				removedWindows = truncateWindows(removedWindows, index);
			}
		}
	}

	/**
	 * Returns windows whose hidden state equals show, so false gives visible ones, that also match
	 * doc, entry and view type (null or negative means any) and have a nonzero show state. useTile
	 * takes them in menu order. An entry that cannot be resolved gives an empty array.
	 */
	public ActionInfo[] findWindows(Document2 doc, int idx, Object entry, boolean useTile, boolean show) {
		if (entry != null) {
			if (!(entry instanceof Object[])) {
				if ((entry = app.configStore.resolveEntry(doc, entry)) == null) {
					return new ActionInfo[0];
				}
			}
		}

		ActionInfo[] windows = useTile ? tileOrder : this.windows;

		int length = windows.length;
		int count = 0;
		ActionInfo[] arr = new ActionInfo[length];
		for (int i = 0; i < length; i++) {
			ActionInfo t = windows[i];
			if (t.hidden == show && (doc == null || t.getDocument() == doc) && (entry == null || entry == t.source) && (idx < 0 || idx == t.viewType) && t.getShowState() != 0) {
				arr[count++] = t;
			}
		}

		return truncateWindows(arr, count);
	}

	/**
	 * Counts with the same rules as findWindows, over the main list.
	 */
	public int countMatching(Document2 doc, int idx, Object entry, boolean show) {
		if (entry != null) {
			if (!(entry instanceof Object[])) {
				if ((entry = app.configStore.resolveEntry(doc, entry)) == null) {
					return 0;
				}
			}
		}

		int count = 0;
		for (ActionInfo at : windows) {
			if (at.hidden == show && (doc == null || at.getDocument() == doc) && (entry == null || entry == at.source) && (idx < 0 || idx == at.viewType) && at.getShowState() != 0) {
				count++;
			}
		}

		return count;
	}

	/**
	 * Mode 1 iconifies and mode 2 maximizes the active window; any other mode restores the normal
	 * layout. Nothing happens when no window is active.
	 */
	public void applyLayoutMode(int mode) {
		if (activeWindow != null) {
			if (mode == 1) {
				activeWindow.setIconified(true);
			}
			else if (mode == 2) {
				activeWindow.setMaximum(true);
			}
			else {
				syncLayout();
			}
		}
	}

	/**
	 * An Integer is an index into the main list, giving null when out of range. Anything else is
	 * taken as a title and compared ignoring case, searching from the end.
	 */
	public ActionInfo getWindowAt(Object arg) {
		if (arg instanceof Integer) {
			int idx = (Integer) arg;
			return idx < 0 || idx >= windows.length ? null : windows[idx];
		}

		for (int i = windows.length; i-- > 0;) {
			ActionInfo at = windows[i];
			if (at.getTitle().equalsIgnoreCase((String) arg)) {
				return at;
			}
		}

		return null;
	}

	/**
	 * Hides or shows a window, the active one when at is null. It returns false when the window is
	 * not managed, already in that state or locked, or when action 0x31, checkClose or canShow
	 * refuses.
	 */
	public boolean setWindowHidden(ActionInfo at, boolean flag) {
		if (at == null) {
			at = activeWindow;
		}

		if (indexOfWindow(windows, at) == -1 || at.hidden == flag || at.isLocked()) {
			return false;
		}

		if (at.perform(0x31, null) != null) {
			return false;
		}

		boolean taskRunning;
		Document2 d = at.document;
		taskRunning = app.isRecording();

		if (flag) {
			// The isHidden property is present while checkClose(1) runs and removed right after.
			app.putProperty("isHidden", flag);
			if (!at.checkClose(1)) {
				return false;
			}
			if (taskRunning) {
				EventLog.logHide(app, at.getTitle());
				app.setRecording(false);
			}
			app.putProperty("isHidden", null);

			// While hiding, the pair is broken and switching is held, so the removal does not
			// refocus by itself. The target hears 0x24 before the hide, and 0x12 with the new top
			// window after it.
			unpairWindows(at.viewType, at);
			switching = true;
			app.configStore.notifyWindow(at, 5);

			ActionTarget t = at.target;
			if (t != null) {
				t.handle(0x24, null);
			}

			at.setHidden(true);

			at = findTopWindow();
			if (t != null) {
				t.handle(0x12, at);
				ChartUtils.bringChartEditorToFront(app);
			}
			switching = false;
		}
		else {
			if (!at.canShow()) {
				return false;
			}
			if (taskRunning) {
				EventLog.logShow(app, at.getTitle());
				app.setRecording(false);
			}
			at.setHidden(false);
			at.perform(0x25, null);
			app.configStore.notifyWindow(at, 1);
		}

		// The document's windows are rebuilt and the caches dropped. Focus then moves to at, which
		// after a hide is the new top window.
		if (d != null) {
			relayoutDoc(d);
			d.refreshView();
		}

		cachedOrder = null;
		iconCache = null;

		updateFocus(at);
		app.controller.update(0x10000);

		if (taskRunning) {
			app.setRecording(true);
		}
		app.getActionManager().setSelectedFlag(0x470, !flag);
		return true;
	}

	/**
	 * Opens the window list dialog on the visible windows in menu order, with the active window
	 * preselected.
	 */
	public void actionPerformed(ActionEvent e) {
		ActionInfo[] windows = findWindows(null, -1, null, true, false);
		int cur = indexOfWindow(windows, activeWindow);
		new WindowListDialog(app.getMainFrame(), windows, cur);
	}

	/**
	 * A document window that the desktop selects joins the windows of the context the first time
	 * (at the end of the lists and of the window menu) and becomes the active window.
	 */
	@Override
	public void activateFrame(JInternalFrame f) {
		super.activateFrame(f);
		if (!(f instanceof ActionInfo)) {
			return;
		}
		ActionInfo at = (ActionInfo) f;
		if (indexOfWindow(windows, at) == -1) {
			windows = addWindow(windows, at, true);
			tileOrder = addWindow(tileOrder, at, true);
			listedWindows = addWindow(listedWindows, at, true);
			cachedOrder = null;
		}
		activeWindow = at;
		focusedDoc = at.document;
	}

	/**
	 * Continues a drag from an existing outline when one is drawn and not yet ended, keeping the
	 * offset between outline and frame; otherwise the drag starts from scratch.
	 */
	public void beginDraggingFrame(JComponent f) {
		if ((dragFlags & 4) != 0 || (dragFlags & 2) == 0) {
			dragOffsetY = dragOffsetX = 0;
			dragFlags = 0;
		}
		else {
			dragOffsetX = frameX - f.getX();
			dragOffsetY = frameY - f.getY();
		}
	}

	/**
	 * Only the outline moves here; the frame itself moves in endDraggingFrame.
	 */
	public void dragFrame(JComponent f, int newX, int newY) {
		moveFrame(f, newX + dragOffsetX, newY + dragOffsetY, f.getWidth(), f.getHeight());
	}

	/**
	 * Applies the outline's bounds once at the end and then forgets the outline. frameWidth 0
	 * means no outline was drawn, so a click without movement changes nothing. The height also
	 * becomes the window's normal height.
	 */
	public void endDraggingFrame(JComponent f) {
		dragFlags |= 4;
		if (frameWidth > 0) {
			clearPairCache();

			if (f instanceof ActionInfo) {
				((ActionInfo) f).normalHeight = frameHeight;
			}

			setBoundsForFrame(f, frameX, frameY, frameWidth, frameHeight);
			frameWidth = 0;
		}
	}

	/**
	 * A fresh resize clears the offsets and sets bit 1. A resize after an unfinished drag outline
	 * takes the drag offsets and clears bit 2, so the next outline is drawn without erasing the
	 * previous one. A resize that continues a resize keeps the size difference.
	 */
	public void beginResizingFrame(JComponent f, int direction) {
		if ((dragFlags & 4) != 0 || (dragFlags & 2) == 0) {
			dragFlags = 1;
			dragOffsetX = dragOffsetY = 0;
		}
		else if ((dragFlags & 1) == 0) {
			beginDraggingFrame(f);
			dragFlags &= ~2;
		}
		else {
			dragOffsetX = frameWidth - f.getWidth();
			dragOffsetY = frameHeight - f.getHeight();
		}
	}

	/**
	 * Accepts a size only when it is at least 150 x 60 and fits the screen, or is no larger than
	 * the current outline. On a 1920 pixel wide screen with a 2000 pixel outline, 1990 is accepted
	 * and 2010 is not.
	 */
	public void resizeFrame(JComponent f, int newX, int newY, int newWidth, int newHeight) {
		newWidth += dragOffsetX;
		newHeight += dragOffsetY;
		Rectangle s = ScreenUtil.getBounds(0);
		if (newWidth >= MIN_WIDTH && newHeight >= MIN_HEIGHT && (newWidth <= s.width || newWidth <= frameWidth)
				&& (newHeight <= s.height || newHeight <= frameHeight)) {
			moveFrame(f, newX, newY, newWidth, newHeight);
		}
	}

	public void endResizingFrame(JComponent f) {
		endDraggingFrame(f);
	}

	/**
	 * Draws the outline in XOR mode: drawing the previous rectangle again erases it, then the new
	 * one is drawn and stored. A window with flag 0x11 that is not maximized does not move.
	 * Without graphics, nothing is drawn or stored.
	 */
	private void moveFrame(JComponent f, int x, int y, int width, int height) {
		if (f instanceof ActionInfo) {
			if (((ActionInfo) f).hasFlag(0x11) && !((ActionInfo) f).isMaximum()) {
				return;
			}
			markRemoved((ActionInfo) f);
		}

		Container parent = f.getParent();
		Graphics g = parent.getGraphics();

		if (g != null) {
			if (app.altStyle) {
				g.setColor(PaintGraphics.tabScheme);
			}

			g.setXORMode(parent.getBackground());
			if ((dragFlags & 2) != 0) {
				g.drawRect(frameX, frameY, frameWidth - 1, frameHeight - 1);
			}
			frameX = x;
			frameY = y;
			frameWidth = width;
			frameHeight = height;
			g.drawRect(x, y, width - 1, height - 1);

			dragFlags |= 2;
			g.dispose();
		}
	}

	/**
	 * An iconified frame is only restored. Otherwise its bounds are saved as normal bounds and it
	 * fills the desktop.
	 */
	public void maximizeFrame(JInternalFrame f) {
		if (f.isIcon()) {
			((ActionInfo) f).setIconified(false);
			return;
		}

		f.setNormalBounds(f.getBounds());

		int size = app.desktop.getPackedSize();
		setBoundsForFrame(f, 0, 0, (short) size, size >> 16);
	}

	/**
	 * Ends a modal session. The controller gets the listener with the complement of the 0x40000000
	 * bit that enterModal set. With style 0x400, the active window gets action 0x22 with null;
	 * otherwise setModalWindow(null) winds the session down. With autoPopup, the window that was
	 * active before is activated again.
	 */
	public void resetModal() {
		app.controller.setListener(closeListener, -1073741825);

		if (modalWindow != null) {
			if ((windowStyle & 0x400) == 0) {
				setModalWindow(null);
			}
			else {
				modalWindow = null;
				activeWindow.perform(0x22, null);
			}
		}

		if (closeListener != null) {
			closeListener = null;
			if (autoPopup) {
				(previousWindow == null ? activeWindow : previousWindow).activate(true);
			}

			previousWindow = null;
			app.controller.update(3);
		}
	}

	/**
	 * Swaps the modal window and returns true when the new window is refused at once. When a new
	 * window replaces the old one, the old window's target is cancelled and its modal object
	 * handed back. With autoPopup, the new window's action 3 result becomes modalObject, and
	 * configStore switches to its document.
	 */
	protected boolean setModalWindow(ActionInfo modalWindow) {
		ActionInfo oldWindow = this.modalWindow;

		this.modalWindow = modalWindow;
		if (oldWindow != null) {
			ActionTarget t = oldWindow.target;
			if (t != null) {
				if (modalWindow != null) {
					t.cancel();
				}
			}

			if (closeListener != null && modalObject != null) {
				app.componentHelper.checkObject(40, modalObject);
			}

			modalObject = null;
			// This reads as (autoPopup and not the active window) or iconified.
			if (autoPopup && oldWindow != activeWindow || oldWindow.isIcon()) {
				oldWindow.activate(false);
			}
			else if (modalWindow != null && modalWindow != oldWindow) {
				oldWindow.activate(false);
			}
		}

		if (modalWindow != null) {
			ActionTarget t = modalWindow.target;
			if (autoPopup) {
				// Without style 0x80 and with no status entries, the session ends at once.
				// modalWindow is already null, so resetModal does not call back into this method.
				if ((windowStyle & 0x80) == 0 && app.status.count == 0) {
					previousWindow = null;
					this.modalWindow = null;
					resetModal();
					return true;
				}

				ObjectMediatorHub listener = modalObject = (ObjectMediatorHub) modalWindow.perform(3, null);
				if (listener != null && closeListener != null) {
					app.componentHelper.checkObject(39, listener);
				}

				if (oldWindow != null && t != null) {
					t.handle(0x1D, null);
				}

				app.configStore.switchTo(modalWindow.document, null);
			}
		}
		else if (oldWindow != null && (oldWindow != activeWindow) && autoPopup) {
			activeWindow.activate(true);
		}

		return false;
	}

	/**
	 * Starts a modal session with the listener and style; style 0x400 makes the active window
	 * modal in place. Otherwise, when a previous window is remembered and the active window is not
	 * view type 0, the two swap roles: the previous window becomes modal and the active one is
	 * remembered. With view type 0 the memory is dropped. The document version is kept in
	 * lastVersion.
	 */
	protected void enterModal(ActionListener listener, int style) {
		closeListener = listener;
		windowStyle = style;

		if ((windowStyle & 0x400) != 0) {
			modalWindow = activeWindow;
			activeWindow.perform(0x22, listener);
			app.controller.update(0);
		}
		else if (autoPopup = app.controller.popup == null) {
			ActionInfo at = activeWindow;
			ActionInfo lastActive = previousWindow;

			if (lastActive != null) {
				if (at.viewType != 0) {
					previousWindow = at;
					at = lastActive;
					at.activate(true);
				}
				else {
					previousWindow = null;
				}
			}

			app.componentHelper.checkObject(41, at.perform(0x3, null));
			lastVersion = at.document.getVersion();
			setModalWindow(at);

			if (lastActive != null) {
				if (lastActive != at) {
					lastActive.activate(true);
				}
			}
		}

		app.controller.setListener(closeListener, 1073741824);
	}

	/**
	 * Title changes from other threads are posted to the event thread.
	 */
	public void updateTitle(String title) {
		if (SwingUtilities.isEventDispatchThread()) {
			applyTitle(title);
		}
		else {
			SwingUtilities.invokeLater(new StringActionTask(this, title));
		}
	}

	/**
	 * Sets the main frame title, and with a null title reuses baseTitle or does nothing if none is
	 * set. The window title is added only while windows are maximized and the focused window is
	 * not iconified; otherwise the title is shown alone, once, until another one arrives. A
	 * focused window without a target leaves the title unchanged.
	 */
	public void applyTitle(String title) {
		if (title != null) {
			if (title == "") {
				title = baseTitle;
			}
			else {
				baseTitle = title;
			}
			titleUpdating = false;
		}
		else {
			title = baseTitle;
			if (title == null) {
				return;
			}
		}

		ActionInfo at = getFocusedWindow();

		if (at == null || at.target != null) {
			if (!layoutValid && at != null && !at.isIcon()) {
				titleUpdating = false;
			}
			else if (titleUpdating) {
				return;
			}
			else {
				at = null;
				titleUpdating = true;
			}
		}
		else {
			return;
		}

		AppContext2 app = this.app;

		// Unless option 0x10 is set, the navigation panel is enabled only for a focused window
		// without flag 0x11, outside a modal state, whose action 0x1C returns null.
		if ((app.options & 0x10) == 0) {
			boolean enabled = modalState == 0 && at != null && !at.hasFlag(0x11) && at.perform(0x1C, null) == null;
			app.navPanel.setState(enabled);
			if (app.shell != null) {
				app.shell.post(2, enabled ? 1 : 0, null);
			}
		}

		if ((app.options & 0x4) == 0) {
			Object frame = app.getMainFrame();

			if (frame == null) {
				return;
			}

			if (at != null) {
				// altStyle puts the window title first, giving "W - T" instead of "T - W".
				title = app.altStyle ? at.getTitle() + " - " + title : title + " - " + at.getTitle();
			}

			try {
				app.getMainFrame().setTitle(title);
			}
			catch (Throwable th) {
				ErrorLog.log(th);
			}

			if (app.shell != null) {
				app.shell.post(0, 0, app.groupMode ? title : (at != null ? at.getTitleText(true) : null));
			}
		}
	}

	/**
	 * Saves each loaded document once, in window order, with recording paused and a single
	 * save-all step logged. Visible windows after the first are activated before their document is
	 * saved. Afterwards the first window is activated again and the list order from before the
	 * loop is put back.
	 */
	public void refreshViews() {
		AppContext2 app = this.app;

		ActionInfo[] arr = windows.clone();

		int length = arr.length;
		if (length == 0) {
			return;
		}

		if (!app.started) {
			return;
		}

		boolean currentState = app.isRecording();

		if (currentState) {
			EventLog.logSaveAll(app);
			app.setRecording(false);
		}

		int n = length;
		boolean[] flags = null;

		if (length > 1) {
			flags = new boolean[length];
		}

		boolean arrChanged = false;
		for (int i = 0; i < n; i++) {
			ActionInfo at = arr[i];
			Document2 doc = at.document;
			if (doc == null) {
				continue;
			}

			if (flags != null && flags[i]) {
				continue;
			}

			if (!at.isLoaded()) {
				continue;
			}

			// 同一文档只处理一次
			if (flags != null) {
				flags[i] = true;
				for (int j = i; ++j < n;) {
					if (!flags[j] && doc == arr[j].document) {
						flags[j] = true;
					}
				}
			}

			if (i != 0 && at.isVisible()) {
				if (!arrChanged) {
					arr = (ActionInfo[]) arr.clone();
					arrChanged = true;
				}
				at.activate(true);
			}

			app.saver.save(doc);
		}

		if (arrChanged) {
			arr[0].activate(true);
			windows = arr;
		}

		if (currentState) {
			app.setRecording(true);
		}
	}

	public boolean saveAll(boolean notify, boolean showDialog) {
		return saveAllWindows(notify, showDialog, 0);
	}

	/**
	 * Runs the close routine on every document, passing showDialog as its save argument. The loop
	 * walks a snapshot, since each removal makes removeWindow replace this.windows. It returns
	 * false at the first document that is not closed, and shows a message when notify is set and
	 * the result is 2.
	 */
	public boolean saveAllWindows(boolean notify, boolean showDialog, int saveType) {
		AppContext2 app = this.app;

		if (!app.started) {
			return true;
		}

		if (!app.commands.isEnabled(17) || app.componentHelper.checkState(4) != 0 || ComponentHelper.isInDialog()) {
			return false;
		}

		// multiWindow 1 makes queryFileAction use its multi-document prompt; bit 2 then carries an
		// answer that saves the next documents without asking.
		multiWindow = app.configStore.getVisibleBinders().size() > 1 ? 1 : 0;

		ActionInfo[] windows = this.windows;
		for (int i0 = 0; i0 < windows.length; i0++) {
			ActionInfo at = windows[i0];
			Document2 doc = at.document;
			if (doc == null) {
				continue;
			}

			// Unloaded windows are activated before their document is closed.
			if (!at.isLoaded()) {
				at.actionPerformed(null);
			}

			int temp = closeObjectWithFlags(at, showDialog, true, saveType);
			if (temp != 0) {
				if (notify) {
					if (temp == 2) {
						MessageBox.show("c10432");
					}
				}
				return false;
			}

			if (multiWindow > 0) {
				multiWindow |= 4;
			}
		}

		return true;
	}

	public int closeObject(Object object, boolean save, boolean notify) {
		return closeObjectWithFlags(object, save, notify, 0);
	}

	public int closeObjectWithFlags(Object object, boolean save, boolean notify, int type) {
		return closeDocument(object, save, notify, false, type);
	}

	public int closeObjectOptions(Object object, boolean save, boolean notify, boolean opt) {
		return closeDocument(object, save, notify, opt, 0);
	}

	/**
	 * Closes a document, or the document of a window. It returns 0 when the document was closed,
	 * or for type 1 when it has nothing pending; 1 when a listener vetoes, the answer cancels, or
	 * type is neither 0 nor 1; and 2 when no document was found.
	 */
	public int closeDocument(Object object, boolean save, boolean notify, boolean opt, int type) {
		// A call without notify starts a new multi-document sequence.
		if (!notify) {
			multiWindow = 0;
		}

		int temp = 0;
		Document2 doc = null;

		AppContext2 app = this.app;

		if (AppContext2.singleDocMode) {
			if (object instanceof Document2) {
				doc = (Document2) object;
			}
		}
		else {
			ActionInfo at = null;

			if (object instanceof Document2) {
				ActionInfo[] windows = findDocWindows((Document2) object, -1, null);
				if (windows.length > 0) {
					at = windows[0];
				}
			}
			else {
				at = object instanceof ActionInfo ? (ActionInfo) object : activeWindow;

				// temp becomes 1 when the window's file entry is no longer listed for its
				// document. Such a close ignores both vetoes below, and resolveOpen does not abort
				// on a cancelled or failed save.
				if (at != null && at.document != null && at.fileInfo != null && app.configStore.indexOf(at.document, at.fileInfo) < 0) {
					temp = 1;
				}
			}

			if (at != null) {
				app.executeCommand(8193, at.document);
				// Action 55 must return null, and the window must pass checkClose(-1) unless temp
				// is set. A window with no document is removed directly.
				if (at.perform(55, null) == null && (at.checkClose(-1) || temp > 0)) {
					doc = at.document;
					if (doc == null) {
						removeWindow(at, false);
						return 0;
					}
				}
			}
		}

		if (doc == null) {
			return 2;
		}

		if (!app.fireEvent(246, doc, activeWindow) && temp == 0) {
			return 1;
		}

		if (!doc.fireEvent(4, null) && temp == 0) {
			return 1;
		}

		if (app.controller.isModal()) {
			resetModal();
		}

		closeWindow(null);

		if (save) {
			// Saving is skipped when option 1043 is set for the document, or when it is unmodified
			// and the sheet helper reports feature 8.
			if (app.configStore.checkOption(doc, -1, 1043) || !doc.getSettings().isModified(false, false) && app.getSheetHelper().hasFeature(doc, 8)) {
				save = false;
			}
		}

		doc.fireEvent(28, null);

		// Type 1 skips the save question and requires pending settings. Type 0 asks through
		// notifyOpening and closes unless the answer is 2 or more.
		if (type == 1 || notifyOpening(doc, temp, save) < 2) {
			if (type == 0 || type == 1 && prepareDoc(doc)) {
				if (app.getService("mainChartEditor") == null) {
					app.getChartService().exit(doc);
				}

				app.navPanel.remove(doc);

				// switching is set for every window but the last, so only the final removal
				// refocuses.
				ActionInfo[] windows = findDocWindows(doc, -1, null);
				int length = windows.length - 1;
				if (length > 0) {
					switching = true;
				}

				if (app.isRecording()) {
					EventLog.logCloseDocument(app, doc.getPath());
				}

				for (int i = 0; i <= length; i++) {
					if (i == length) {
						switching = false;
					}

					windows[i].document.fireEvent(0x800, windows[i].getViewKey());
					removeWindow(windows[i], false);
				}

				app.configStore.remove(null, doc);
				app.controller.documentClosed(doc, true);
				app.desktop.notifyChange(-1, 16385, doc);
				app.configStore.detach(doc);
				app.configStore.remove(doc);

				((MainControl) app.getApp()).refreshTree(doc, 3);

				// closed stays true only if every remaining visible document is saved. Their paths
				// go to DocSettingsSync, and when no document remains, the recovery data is reset.
				boolean closed = true;
				Vector list = app.configStore.getVisibleBinders();

				int length0 = list.size();
				if (length0 >= 0) {
					String[] paths = new String[length0];

					for (int i = 0; i < length0; i++) {
						Document2 other = (Document2) list.get(i);
						if (other != null) {
							paths[i] = other.getPath();
							if (!other.getSettings().saved) {
								closed = false;
							}
						}
					}

					DocSettingsSync.update(paths);
				}

				if (length0 == 0) {
					app.getRecovery().reset();
				}

				if (closed) {
					AppState.allSaved = false;
				}

				GarbageCollectionHelper.requestGc(8);
				doc.fireEvent(25, null);
				app.getApp().handleMouseEvent(doc, null, 3875);
				return 0;
			}

			if (type == 1 && !prepareDoc(doc)) {
				return 0;
			}
		}

		updateFocus(null);
		return 1;
	}

	/**
	 * True when any visible document has pending settings; false when the application or its
	 * registry is missing.
	 */
	public boolean hasUnsavedDocs() {
		if (app == null || app.registry == null) {
			return false;
		}

		Vector list = null;
		list = app.configStore.getVisibleBinders();

		if (list == null) {
			return false;
		}

		for (int i = 0, length0 = list.size(); i < length0; i++) {
			Document2 doc = (Document2) list.get(i);
			if (doc.getSettings().getPending() != null) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Marks the document as closing in every case and reports whether it has pending settings.
	 */
	private boolean prepareDoc(Document2 doc) {
		AppState state = doc.getSettings();
		state.setClosing(true);

		if (state.getPending() == null) {
			return false;
		}
		return true;
	}

	/**
	 * Result 1 runs OleObject step 2 and result 0 runs step 3; result 2 runs neither.
	 */
	private int notifyOpening(Document2 doc, int tag, boolean flag) {
		int re;
		re = resolveOpen(doc, tag, flag);
		if (re == 1) {
			OleObject.opOpeningObjects(doc, 2);
		}
		else if (re == 0) {
			OleObject.opOpeningObjects(doc, 3);
		}
		return re;
	}

	/**
	 * Settles saving before a close and returns 0 when the save answer was taken, 1 to close
	 * without saving, or 2 to abort. flags above zero turn cancels and failed saves into
	 * continuing. A running chart task gives 1, and a workbook protected as read-only gives 2,
	 * both without asking.
	 */
	private int resolveOpen(Document2 doc, int flags, boolean notify) {
		Object obj = app.getAttribute(ChartObject.class);
		if (obj != null && ((ChartObject) obj).getTaskState() != -1) {
			return 1;
		}

		if (doc.getProtection() != null) {
			int[] info = (int[]) doc.getProtection().getAttribute(0, 1, 11);
			if (info != null && (info[0] & ProtectWorkbookDialog.READ_ONLY) != 0) {
				return 2;
			}
		}

		obj = app.getService("subChartEditor");
		if (obj != null) {
			((AppContext2) obj).close();
		}

		int flag = 0;
		String message = doc.getPath();

		AppState bo = doc.getSettings();
		bo.setClosing(true);

		// The document counts as dirty with pending flag 1, with closeFlags bit 0x2000, or when
		// its settings report dirty.
		boolean dirty = doc.getPendingFlags(1) != 0 || (app.closeFlags & 0x2000) != 0 || bo.isDirty();
		boolean check = bo.saved;

		// 插件功能未启用
		int usePlugin = 0;

		// The plugin values are read only when usePlugin is nonzero; otherwise ofd is -1,
		// chartRunning is false, triggerPoint is empty and msgMap is null.
		byte ofd = usePlugin != 0 ? DocumentPlugin.getInstance().getEditMode(app) : (byte) -1;
		boolean chartRunning = usePlugin != 0 ? DocumentPlugin.getInstance().isManaged(doc) : false;

		int openStatus = doc.getSettings().getSource() == 0 ? 1 : 0;

		String triggerPoint = usePlugin != 0 ? DocumentPlugin.getInstance().getTrigger(doc) : "";
		boolean opOpen = "web_open_template".equals(triggerPoint) || "web_new".equals(triggerPoint) || "web_open_copy".equals(triggerPoint)
				|| "web_native_open".equals(triggerPoint);

		int mode = doc.getFormat();

		Map msgMap = usePlugin != 0 ? DocumentPlugin.getInstance().getSessionInfo(app, doc) : null;
		boolean isValue = false;
		if (msgMap != null) {
			Object createTime = msgMap.get("createTime");
			Object updateTime = msgMap.get("updateTime");

			isValue = createTime != null && updateTime != null && !createTime.toString().equals(updateTime.toString());
		}

		boolean isVauleMap = msgMap == null || msgMap.isEmpty() || DocumentPlugin.getInstance().isUnchanged(doc);

		boolean t_canEdit = DocumentPlugin.getInstance().canEdit(app);

		if (notify && (dirty || opOpen && !isValue) && (!t_canEdit || t_canEdit)) {
			// In frame mode 0 the main frame is restored and raised before the question appears.
			if (AppContext2.frameMode == 0) {
				Frame frame = app.frame;
				if (frame.getState() == Frame.ICONIFIED) {
					frame.setState(Frame.NORMAL);
				}
				frame.toFront();
			}

			String title = doc.getPath();

			// A new file that was never saved shows its name without the extension; a path without
			// a dot stays whole.
			if (bo.getSource() == 0 && AppState.isNewFile(doc)) {
				int index = title.lastIndexOf('.');
				if (index >= 0) {
					title = title.substring(0, index);
				}
			}

			if (usePlugin != 0 && !doc.isOnline()) {
				flag = queryFileAction(title);

				if ((mode != 1 || isVauleMap) && chartRunning) {
					if (flag == 0 && !DocumentPlugin.getInstance().upload(app, doc, true)) {
						ErrorLog.trace("3125 return 2");
						return 2;
					}
					ErrorLog.trace("3125 return result " + flag);
					return flag;
				}

				if (DocumentPlugin.getInstance().isDraft(doc) && flag != 2) {
					if (flag == 1) {
						DocumentPlugin.getInstance().markClosed(app, false);
						ErrorLog.trace("3136 return 1");
						return 1;
					}
					Integer ret = 0;
					DraftTitleDialog dialog = new DraftTitleDialog(app, app.getMainFrame(), flag == 0, ret, true);
					ret = dialog.resultCode;
					if (ret.intValue() == 0) {
						ErrorLog.trace("3146 return 2");
						return 2;
					}
					if (ret.intValue() == 1) {
						ErrorLog.trace("3151 return 0");
						return 0;
					}
				}
				else if (chartRunning && ofd > 3 && !opOpen && DocumentPlugin.getInstance().isCollaborative(app) && flag != 2) {
					if (flag == 1) {
						DocumentPlugin.getInstance().markClosed(app, false);
						ErrorLog.trace("3160 return 1");
						return 1;
					}

					boolean addItems = DocumentPlugin.getInstance().hasAddedItems(doc) || DocumentPlugin.getInstance().hasPendingAdds(app);
					boolean deleteItems = DocumentPlugin.getInstance().hasDeletedItems(doc) || DocumentPlugin.getInstance().hasPendingDeletes(app);

					if (flag == 0 && DocumentPlugin.getInstance().isAutoSave(app) && (addItems || deleteItems) && !DocumentPlugin.getInstance().isPromptDisabled(app)
							|| flag == 0 && DocumentPlugin.getInstance().isForcedSave(app)) {
						DocumentPlugin.getInstance().upload(app, doc, true);
						ErrorLog.trace("3174 return 0");
						return 0;
					}

					int answer = MessageBox.show("c53003");
					if (answer == 2) {
						return 2;
					}
					if (answer == 1 && flag == 1) {
						DocumentPlugin.getInstance().markClosed(app, false);
						return 1;
					}
					if (answer == 1 && flag == 0) {
						if (!DocumentPlugin.getInstance().upload(app, doc, true)) {
							return 2;
						}
						return 0;
					}
					if (answer == 0 && flag == 0 && DocumentPlugin.getInstance().isImported(doc)) {
						if (!DocumentPlugin.getInstance().upload(app, doc, true)) {
							return 2;
						}
						return 0;
					}
					if (answer == 0) {
						Integer ret = 0;
						DraftTitleDialog dialog = new DraftTitleDialog(app, app.getMainFrame(), flag == 0, ret, true);
						ret = dialog.resultCode;
						if (ret.intValue() == 0) {
							return 2;
						}
						if (ret.intValue() == 1) {
							return 0;
						}
					}
				}

				if (openStatus == 0 && !opOpen || flag != 1 || !chartRunning || ofd <= 3 || isValue) {
					if (openStatus == 0 && !opOpen || flag != 0 || !chartRunning || ofd == 2) {
						if (flag != 2 && chartRunning && ofd == 4) {
							if (flag == 0) {
								if (!DocumentPlugin.getInstance().upload(app, doc, true)) {
									return 2;
								}
								return 0;
							}
							Integer ret = 0;
							DraftTitleDialog dialog = new DraftTitleDialog(app, app.getMainFrame(), flag == 0, ret);
							ret = dialog.resultCode;
							if (ret.intValue() == 0) {
								return 1;
							}
							if (ret.intValue() == 1) {
								return 2;
							}
						}
						else {
							if (flag == 0 && chartRunning && (ofd == 2 || ofd == 5)) {
								if (!DocumentPlugin.getInstance().saveAndShare(app, doc)) {
									return 2;
								}
								if (chartRunning && ofd == 5 && flag != 2) {
									DocumentPlugin.getInstance().markClosed(app, notify);
								}
								else {
									DocumentPlugin.getInstance().markClosed(app, false);
								}
								return 0;
							}
							if (flag == 0 && chartRunning && ofd == 1) {
								DocumentPlugin.getInstance().markClosed(app, notify);
								return 0;
							}
						}
					}
					else {
						if (mode != 1) {
							if (!DocumentPlugin.getInstance().upload(app, doc, true)) {
								return 2;
							}
							return 0;
						}
						if (ofd == 5 || ofd == 4 && DocumentPlugin.getInstance().isFormatChanged(app, doc)) {
							if (!DocumentPlugin.getInstance().saveAndShare(app, doc)) {
								ErrorLog.trace("3252 return 0");
								return 2;
							}
							if (chartRunning && ofd == 5 && flag != 2) {
								DocumentPlugin.getInstance().markClosed(app, notify);
							}
							else {
								DocumentPlugin.getInstance().markClosed(app, false);
							}
							return 0;
						}
						RegisterItemDialog ribox = new RegisterItemDialog(app, app.getMainFrame(), true);
						if (ribox.result.intValue() == 0) {
							return 2;
						}
						if (ribox.result.intValue() == 1) {
							return 0;
						}
					}
				}
				else {
					DocumentPlugin.getInstance().release(app, doc);
				}
			}
			else {
				flag = queryFileAction(title);
			}

			// Cancel aborts unless flags is above zero.
			if (flag == 2 && flags <= 0) {
				return 2;
			}

			if (flag == 0) {
				if (usePlugin != 0) {
					if (!doc.isOnline() && !app.saver.save(doc) && flags <= 0) {
						return 2;
					}

					if (doc.isOnline()) {
						if (chartRunning && ofd == 5 && flag != 2) {
							DocumentPlugin.getInstance().markClosed(app, notify);
						}
						return 1;
					}
				}
				else {
					// ShapeState.saving is set around the save and cleared even if the save
					// throws.
					boolean failed;
					ShapeState.saving = true;
					try {
						failed = !app.saver.save(doc);
					}
					finally {
						ShapeState.saving = false;
					}
					if (failed && flags <= 0) {
						return 2;
					}
				}
			}
		}
		else if (usePlugin != 0 && chartRunning && ofd > 3 && !opOpen && DocumentPlugin.getInstance().isCollaborative(app) && !doc.isOnline() && mode == 1
				&& (!DocumentPlugin.getInstance().hasDeletedItems(doc) || DocumentPlugin.getInstance().hasDeletedItems(doc) && DocumentPlugin.getInstance().hasPendingDeletes(app))) {

			boolean addItems = DocumentPlugin.getInstance().hasAddedItems(doc) || DocumentPlugin.getInstance().hasPendingAdds(app);
			boolean deleteItems = DocumentPlugin.getInstance().hasDeletedItems(doc) || DocumentPlugin.getInstance().hasPendingDeletes(app);

			if (!DocumentPlugin.getInstance().isAutoSave(app) && !addItems && !deleteItems || isVauleMap) {
				DocumentPlugin.getInstance().markClosed(app, notify);
				ErrorLog.trace("3372 return 1");
				return 1;
			}

			if (!DocumentPlugin.getInstance().isAutoSave(app) && DocumentPlugin.getInstance().hasAddedItems(doc)) {
				DocumentPlugin.getInstance().markClosed(app, notify);
				ErrorLog.trace("3378 return 1");
				return 1;
			}

			if (DocumentPlugin.getInstance().isAutoSave(app) && (addItems || deleteItems) && !DocumentPlugin.getInstance().isPromptDisabled(app)) {
				DocumentPlugin.getInstance().markClosed(app, notify);
				ErrorLog.trace("3388 return 1");
				return 1;
			}
			if (DocumentPlugin.getInstance().isAutoSave(app) && !DocumentPlugin.getInstance().isPromptDisabled(app) && DocumentPlugin.getInstance().isForcedSave(app)) {
				DocumentPlugin.getInstance().markClosed(app, notify);
				ErrorLog.trace("3397 return 1");
				return 1;
			}

			int answer = MessageBox.show("c53003");
			if (answer == 2) {
				return 2;
			}
			if (answer == 14 || answer == 14 && DocumentPlugin.getInstance().hasPendingAdds(app)) {
				DocumentPlugin.getInstance().markClosed(app, notify);
				return 1;
			}
			if (answer == 13) {
				Integer ret = 0;
				DraftTitleDialog dialog = new DraftTitleDialog(app, app.getMainFrame(), dirty, ret, true);
				ret = dialog.resultCode;
				if (ret.intValue() == 0) {
					return 2;
				}
				if (ret.intValue() == 1) {
					return 0;
				}
			}
		}
		else {
			// A document that is not dirty is still saved silently if its settings report
			// needsSave.
			if (bo.needsSave()) {
				app.saver.save(doc);
			}

			if (usePlugin != 0) {
				if (openStatus == 0 && !opOpen || ofd <= 3 || !chartRunning || isValue || t_canEdit) {
					if ((openStatus != 0 || opOpen) && chartRunning && isValue || chartRunning && (ofd == 1 || ofd == 2)) {
						DocumentPlugin.getInstance().markClosed(app, notify);
					}
				}
				else {
					DocumentPlugin.getInstance().release(app, doc);
				}
			}
		}

		// A template is offered for saving under its path with the extension replaced by .eio, and
		// answer 0 saves it as type 4. Cancel aborts unless flags is above zero, in which case it
		// counts as 1.
		if (notify && bo.isTemplate()) {
			int index = message.lastIndexOf('.');
			flag = queryFileAction((index >= 0 ? message.substring(0, index) : message).concat(".eio"));

			if (flag == 2) {
				if (flags <= 0) {
					return 2;
				}
				flag = 1;
			}

			if (flag == 0) {
				app.saver.saveAs(doc, 4);
			}
		}

		try {
			if (usePlugin != 0 && chartRunning && ofd == 5 && flag != 2 && !doc.isOnline()) {
				DocumentPlugin.getInstance().markClosed(app, dirty);
			}

			bo.setSaving(true);

			// If closing the settings object fails, the save-all bit is cleared from multiWindow
			// so the next document is asked again, and 2 is returned. The finally block clears the
			// closing mark only when flag is 2 or more, and always clears saving.
			if (!bo.close(app, doc, message, 1)) {
				multiWindow &= ~2;
				return 2;
			}
		}
		catch (IOException ex) {
			ErrorLog.log(ex);
		}
		finally {
			if (flag >= 2) {
				bo.setClosing(false);
			}
			bo.setSaving(false);
		}

		app.controller.fire(0x1089, doc);
		ShapeState.reset();
		return flag;
	}

	/**
	 * Asks how to handle an unsaved document and returns 0 to save, 1 to skip, or the dialog's
	 * answer. closeFlags 0x2000, or bit 2 already set in multiWindow, gives 0 without asking. In a
	 * multi-document sequence, answer 6 is stored as bit 2 and counts as 0.
	 */
	private int queryFileAction(String name) {
		int ai = app.closeFlags;
		if ((ai & 0x2000) != 0 || (multiWindow & 2) != 0) {
			return 0;
		}

		if (multiWindow > 0) {
			int usrsel;
			// With 0x20000, answers 1 and 2 both become 1; other answers go on to the check for 6.
			if ((ai & 0x20000) != 0) {
				usrsel = MessageBox.ask("wf0801", name, "");
				if (usrsel == 1 || usrsel == 2) {
					return 1;
				}
			}
			else if ((ai & 0x40000) != 0) {
				return 1;
			}
			else {
				usrsel = MessageBox.ask("w90756", name, "");
			}

			if (usrsel == 6) {
				multiWindow |= 2;
				return 0;
			}

			return usrsel;
		}
		else if ((ai & 0x20000) != 0) {
			// Outside a sequence, 0x20000 narrows the answer to 0 or 1, and 0x40000 gives 1
			// without asking.
			return MessageBox.ask("w50792", name, "") == 0 ? 0 : 1;
		}
		else if ((ai & 0x40000) != 0)
			return 1;

		Object obj = app.getAttribute(ChartObject.class);
		boolean chartRunning = obj != null && ((ChartObject) obj).getTaskState() != -1;

		// A silent message box or a running chart task skips the question and gives 1.
		if (MessageBox.isSilent() || chartRunning) {
			return 1;
		}

		return MessageBox.ask("w60231", name, "");
	}

	public InputEditor getChartEditor() {
		return chartEditor;
	}

	public void setChartEditor(InputEditor chartEditor) {
		this.chartEditor = chartEditor;
	}

	public void setPendingLayout(boolean pendingLayout) {
		this.pendingLayout = pendingLayout;
	}

	public boolean isPendingLayout() {
		return pendingLayout;
	}

	public boolean isPendingAutoShow() {
		return pendingAutoShow;
	}

	public void setPendingAutoShow(boolean pendingAutoShow) {
		this.pendingAutoShow = pendingAutoShow;
	}
}
