package emo.system;

import app.sheet.view.ObjectStateController;

import emo.doors.Document2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Keeps the states of a context's commands (its menu and bar items) in step with the state of its
 * windows, documents and selection. The states themselves stand in the context's action manager:
 * the selection turns commands off and on through status bit {@link #OBJECT_STATE} of their
 * entries there, apart from the bits that other reasons set. Updates asked for while a window
 * closes or the controller is busy wait, and are laid out on the bars together.
 */
public class CommandStateController {

	/** The status bit in the action manager by which the selection turns a command off. */
	public static final int OBJECT_STATE = 8;

	/** The listener flag that marks a modal listener (a window edited on its own). */
	public static final int MODAL = 0x40000000;

	protected AppContext2 owner;

	/** Set while a window closes; updates asked for meanwhile wait for the next one. */
	public boolean closing;

	/** The popup that holds the commands while it shows; null while none does. */
	public Object popup;

	/** Whether the navigation panel's pages go back to their first page when it is laid out again. */
	public boolean resetPages;

	/** The object edited in place (a chart, an embedded object); null while the document has the commands. */
	public Object current;

	/** The view type of the window being edited on its own; 0 while none is. */
	private int mode;

	/** The state bits of the documents: 256 while no document is open. */
	private int docState;

	/** The type of the selected object whose bar the commands follow; -1 for none. */
	private int toolbarType = -1;

	/** The edit type of each document that one is set for. */
	private final Map<Object, Integer> editTypes = new HashMap<Object, Integer>();

	/** The state controllers of the document kinds, made when first asked for. */
	private final Map<Integer, Object> controllers = new HashMap<Integer, Object>();

	private ActionListener listener;
	private int listenerFlags;

	/** The parts (flags of update) waiting to be brought up to date. */
	private int pending;
	private boolean posted;
	private boolean busy;

	public CommandStateController(AppContext2 owner) {
		this.owner = owner;
	}

	// ---- the states of single commands ----

	/** Clears the selection's bit on the command: it is on as far as the selection goes. */
	public void enableItem(int cmd) {
		owner.actionManager.setEnabledState(cmd, ~OBJECT_STATE);
	}

	/** Sets the selection's bit on the command: it is off until the selection turns it on. */
	public void disableItemRaw(int cmd) {
		owner.actionManager.setEnabledState(cmd, OBJECT_STATE);
	}

	/** Clears (on) or sets (off) the selection's bit on the command. */
	public void setEnabledFlag(int cmd, boolean enabled) {
		owner.actionManager.setEnabledState(cmd, enabled ? ~OBJECT_STATE : OBJECT_STATE);
	}

	// ---- the selection and edit state ----

	/**
	 * Follows the bar of the selected object's type (-1 for none): the bars are laid out again when
	 * the type changes.
	 */
	public void updateToolbarState(int type) {
		if (type != toolbarType) {
			toolbarType = type;
			update(0x20);
		}
	}

	/** The edit type of the document in front; 0 or less clears it. */
	public void setEditType(int type) {
		ActionInfo at = owner.getDocumentHolder();
		Object doc = at != null ? at.document : null;
		if (type > 0) {
			editTypes.put(doc, Integer.valueOf(type));
		} else {
			editTypes.remove(doc);
		}
	}

	/** The edit type set for the document while it was in front; 0 while none is. */
	public int getEditState(Object doc) {
		Integer type = editTypes.get(doc);
		return type != null ? type.intValue() : 0;
	}

	/** Drops the object edited in place and the edit type of the document in front. */
	public void clearSelection() {
		current = null;
		setEditType(0);
	}

	/** Whether the object edited in place answers the methods of the mode. */
	public boolean hasMethods(int mode) {
		Object o = current;
		return o instanceof ValueResolver && ((ValueResolver) o).resolve(mode, null) != null;
	}

	/**
	 * The state controller of a document kind (0: the workbook's), that turns the commands of that
	 * kind on and off; made on first asking and kept for the context, one for all its documents of
	 * the kind.
	 */
	public Object getController(Object doc, int kind) {
		Integer key = Integer.valueOf(kind);
		Object c = controllers.get(key);
		if (c == null && kind == 0) {
			c = new ObjectStateController(owner);
			controllers.put(key, c);
		}
		return c;
	}

	/** 1 while a window of the view type is edited on its own, else 0. */
	public int getState(int viewType) {
		return mode != 0 && mode == viewType ? 1 : 0;
	}

	// ---- the windows and documents ----

	/** The view type of the window edited on its own; 0 when it closes. */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/** The state bits of the documents: 256 once the last one closed, 0 while some are open. */
	public void setDocState(int state) {
		this.docState = state;
	}

	public boolean hasState(int bits) {
		return (docState & bits) != 0;
	}

	/**
	 * The listener that hears the notices fired while it is set, with flags: a positive value sets
	 * its bits, a negative one (a complement) keeps only its bits; {@link #MODAL} marks it modal.
	 */
	public void setListener(ActionListener l, int flags) {
		listener = l;
		listenerFlags = flags < 0 ? listenerFlags & flags : listenerFlags | flags;
	}

	public boolean isModal() {
		return (listenerFlags & MODAL) != 0;
	}

	/** Tells a notice of the windows or documents to the context's listeners and the one set here. */
	public void fire(int code, Object data) {
		owner.commands.execute(code, 0, data, 0);
		ActionListener l = listener;
		if (l != null) {
			l.actionPerformed(new ActionEvent(data != null ? data : this, code, null));
		}
	}

	/** Drops what is kept for a document that closed, and brings the states up to date. */
	public void documentClosed(Document2 doc, boolean removed) {
		editTypes.remove(doc);
		update(0x10000);
	}

	// ---- bringing the states up to date ----

	/**
	 * Asks for the parts in flags to be brought up to date; the parts asked for are gathered and
	 * laid out together on the event thread.
	 */
	public void update(int flags) {
		pending |= flags;
		if (!posted) {
			posted = true;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					posted = false;
					if (!closing && !busy) {
						refresh();
					}
				}
			});
		}
	}

	/** Brings the parts asked for up to date at once and lays the bars out again. */
	public void refresh() {
		int flags = pending;
		pending = 0;
		owner.commands.refresh(flags != 0 ? flags : -1);
	}

	/** While busy, the updates asked for wait; they are laid out when it ends. */
	public void setBusy(boolean busy) {
		this.busy = busy;
		if (!busy && pending != 0) {
			update(0);
		}
	}
}
