/*
 * Keeps a table of command actions indexed by command id, creating each EAction lazily and
 * otherwise holding its status bits in the parallel defaultStatus array, so commands with no
 * action yet can still be enabled, disabled or tested. A static flag table of 1173 ints, read once
 * from a resource, gives created actions their flags and drives the flag-based bulk status
 * updates. Ids below baseIndex are forwarded to the parent manager. Most setters skip creating an
 * action when the new value is the default (null, false or 0); when they do need one they pass the
 * id ORed with Integer.MIN_VALUE to getAction, because only that form creates. initState applies
 * the startup states taken from the document settings and configuration.
 */
package emo.system;

import application.Application;

import app.chart.style2.NumberUtils2;
import app.settings.DocumentSettings;

import emo.ebeans.EAction;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuItemData;
import emo.ebeans.data.ReadUtil;

import java.awt.Color;
import java.io.File;

import javax.swing.Action;

public class ActionManager {
	protected ActionManager parent;

	/**
	 * Shared by every manager and filled by the first constructor; entry n is the flag word for
	 * command id n.
	 */
	private static int[] actionFlags;

	/**
	 * Ids below this value belong to the parent manager and are forwarded to it.
	 */
	protected int baseIndex;

	protected EAction[] actions;
	/**
	 * Status bits for commands whose action is not created yet; 0 means enabled. getAction hands
	 * the value to the action when it creates it.
	 */
	protected int[] defaultStatus;
	/**
	 * Cache for ids beyond the flag table; see getAction.
	 */
	protected EAction[] extraActions;

	protected AppContext2 owner;

	/**
	 * Last whole percent written by setPercent, used to skip label updates that would not change.
	 */
	private int lastPercent;

	public ActionManager(AppContext2 owner, int size, int extra) {
		this.owner = owner;
		this.actions = new EAction[size];
		this.defaultStatus = new int[size];
		if (extra > 0) {
			this.extraActions = new EAction[extra];
		}
		if (actionFlags == null) {
			// Each entry takes four bytes, so the resource must hold at least 1173 * 4 = 4692
			// bytes.
			byte[] arr = (byte[]) ReadUtil.readFile("/g/a1/actionFlag", 307494912);
			int[] as = actionFlags = new int[1173];
			// the flag table is stored as little-endian ints
			for (int off = 0; off < 1173; ++off) {
				int n = off << 2;
				// The top byte is not masked because shifting it left by 24 pushes its
				// sign-extended bits out of the int.
				as[off] = (arr[n++] & 255) //
						| ((arr[n++] & 255) << 8) //
						| ((arr[n++] & 255) << 16) //
						| (arr[n] << 24);
			}
		}
	}

	public EAction[] getActions() {
		return actions;
	}

	/**
	 * Only the low 16 bits of cmd select the entry, so the high bits are free to carry the create
	 * request (Integer.MIN_VALUE) used by the other methods.
	 */
	public EAction getAction(int cmd) {
		if ((char) cmd >= 1173) {
			// ids beyond the flag table are cached in the extra slots when they fit
			int slot = cmd + 176 + 1;
			// The slot is taken from the full cmd: cmd -177 gives slot 0 and is cached, while cmd
			// -1 gives slot 176, out of range, so each call builds a fresh uncached action.
			if (slot < 0 || slot >= 176) {
				return new ActionCommand(this.owner, cmd, 26 << 26, 0);
			}
			EAction res = extraActions[slot];
			if (res == null) {
				res = extraActions[slot] = new ActionCommand(this.owner, cmd, 26 << 26, 0);
			}
			return res;
		}
		EAction cc = this.actions[(char) cmd];
		// A plain in-range id never creates: getAction(75) returns null until getAction(75 |
		// Integer.MIN_VALUE) builds the action from actionFlags[75] and defaultStatus[75].
		if (cc == null && cmd != (char) cmd) {
			cc = this.actions[(char) cmd] = new ActionCommand(this.owner, (char) cmd, actionFlags[(char) cmd],
					defaultStatus[(char) cmd]);
		}
		return cc;
	}

	/**
	 * Creates the action if needed and runs it with a null event, but only when isEnabled3 allows
	 * it; returns whether it ran.
	 */
	public boolean fire(int cmd) {
		if (isEnabled3(cmd)) {
			getAction(cmd | Integer.MIN_VALUE).actionPerformed(null);
			return true;
		}
		return false;
	}

	/**
	 * With cmd -1 the command comes from the menu item registered for source, and that item's own
	 * action is run only when it is enabled; any other id runs through this manager's action.
	 */
	public boolean perform2(int cmd, int source) {
		if (cmd == -1) {
			Object cc = owner.menuResource.getMenuData(source, 0);
			if (cc instanceof MenuItemData) {
				MenuItemData mc = (MenuItemData) cc;
				cmd = mc.actionID;
				Action a = mc.getAction();
				if (a instanceof EAction && a.isEnabled()) {
					((EAction) a).perform(cmd, source, cc, 1);
					return true;
				}
			}
		} else if (isEnabled3(cmd)) {
			getAction(cmd | Integer.MIN_VALUE).perform(cmd, source, null, 1);
			return true;
		}
		return false;
	}

	public void setPercent(int cmd, float percent) {
		// A zero percent only resets the memory, so the next nonzero value is always written.
		if (percent == 0) {
			lastPercent = 0;
			return;
		}
		// Rounds to a whole percent: 0.456 gives 45.6 + 0.5, truncated to 46, shown as "46%".
		int d = (int) (percent * 100 + 0.5);
		if (d != lastPercent) {
			lastPercent = d;
			setProperty(cmd, 7, -1, Integer.toString(d) + '%');
		}
	}

	public void setLabel(int cmd, Object s) {
		setProperty(cmd, 7, -1, s);
	}

	/**
	 * Resolves ids below baseIndex through the parent. Clearing a value on an uncreated action is
	 * a no-op, since there is nothing to clear.
	 */
	public void setProperty(int cmd, int prop, int selectorStatus, Object val) {
		int i = cmd - baseIndex;
		if (i < 0) {
			parent.setProperty(cmd, prop, selectorStatus, val);
			return;
		}
		EAction mi = actions[i];
		if (mi == null) {
			if (val == null) {
				return;
			}
			mi = getAction(cmd | Integer.MIN_VALUE);
		}
		mi.setProperty(prop, selectorStatus, val);
	}

	/**
	 * Only created actions are touched; uncreated ones hold no properties.
	 */
	public void resetProperty(int prop) {
		EAction[] actions = this.actions;
		int i = actions.length;
		while (i-- > 0) {
			EAction a = actions[i];
			if (a != null) {
				a.setProperty(prop, -1, null);
			}
		}
	}

	public Object getProperty(int cmd, int prop) {
		// Negative ids are not looked up and yield null.
		if (cmd >= 0) {
			int i = cmd - baseIndex;
			if (i < 0) {
				return parent.getProperty(cmd, prop);
			}
			EAction action = actions[i];
			if (action != null) {
				return action.getProperty(prop);
			}
		}
		return null;
	}

	public void setSelectedState(int cmd, int sIndex, boolean state) {
		int i = cmd - baseIndex;
		if (i < 0) {
			parent.setSelectedState(cmd, sIndex, state);
			return;
		}
		EAction action = actions[i];
		// Unselecting a command that has no action is skipped, as an uncreated action is already
		// unselected.
		if (action == null) {
			if (!state) {
				return;
			}
			action = getAction(cmd | Integer.MIN_VALUE);
		}
		action.setSelected(sIndex, state);
	}

	public void setSelectedIndex(int cmd, int index) {
		EAction mi;
		// Negative ids bypass the baseIndex check and go straight to getAction, which may create
		// the action or use an extra slot.
		if (cmd < 0) {
			mi = getAction(cmd);
		} else {
			int i = cmd - baseIndex;
			if (i < 0) {
				parent.setSelectedIndex(cmd, index);
				return;
			}
			mi = actions[i];
		}
		if (mi == null) {
			if (index == 0) {
				return;
			}
			mi = getAction(cmd | Integer.MIN_VALUE);
		}
		mi.setSelectedIndex(index);
	}

	public void setSelectedFlag(int cmd, boolean f) {
		EAction mi;
		if (cmd < 0) {
			mi = getAction(cmd);
		} else {
			int i = cmd - baseIndex;
			if (i < 0) {
				parent.setSelectedFlag(cmd, f);
				return;
			}
			mi = actions[i];
		}
		if (mi == null) {
			if (!f) {
				return;
			}
			mi = getAction(cmd | Integer.MIN_VALUE);
		}
		mi.setSelected(f);
	}

	public boolean isSelected(int cmd) {
		int i = cmd - baseIndex;
		if (i < 0) {
			return parent.isSelected(cmd);
		}
		EAction mi = actions[i];
		if (mi != null && mi.isActionSelected()) {
			return true;
		}
		return false;
	}

	public int getSelectedIndex(int cmd) {
		int i = cmd - baseIndex;
		if (i < 0) {
			return parent.getSelectedIndex(cmd);
		}
		EAction mi = actions[i];
		return mi != null ? mi.getSelectedIndex() : 0;
	}

	public void setStateIndex(int cmd, int state, int v) {
		EAction mi;
		if (cmd < 0) {
			mi = getAction(cmd);
		} else {
			int i = cmd - baseIndex;
			if (i < 0) {
				parent.setStateIndex(cmd, state, v);
				return;
			}
			mi = actions[i];
		}
		if (mi == null) {
			if (v == 0) {
				return;
			}
			mi = getAction(cmd | Integer.MIN_VALUE);
		}
		mi.setStateIndex(v, state);
	}

	public void setState(int cmd, int v) {
		EAction mi;
		if (cmd < 0) {
			mi = getAction(cmd);
		} else {
			int i = cmd - baseIndex;
			if (i < 0) {
				parent.setState(cmd, v);
				return;
			}
			mi = actions[i];
		}
		if (mi == null) {
			if (v == 0) {
				return;
			}
			mi = getAction(cmd | Integer.MIN_VALUE);
		}
		mi.setStateIndex(v, -1);
	}

	public int getStateIndex(int cmd, int state) {
		EAction mi;
		if (cmd < 0) {
			mi = getAction(cmd);
		} else {
			int i = cmd - baseIndex;
			if (i < 0) {
				return parent.getStateIndex(cmd, state);
			}
			mi = actions[i];
		}
		if (mi == null) {
			return 0;
		}
		int v = mi.getStateIndex();
		// With state >= 0 one bit is returned: a value of 6 and state 1 give (6 >>> 1) & 1 = 1.
		return state < 0 ? v : ((v >>> state) & 1);
	}

	public void setValue2(int cmd, String type, Object val) {
		// Unlike the setters above, this always creates the action, even for a null value.
		getAction(cmd | Integer.MIN_VALUE).putValue(type, val);
	}

	public Object getValue(int cmd, String type) {
		int i = cmd - baseIndex;
		if (i < 0) {
			return parent.getValue(cmd, type);
		}
		EAction mi = actions[i];
		return mi != null ? mi.getValue(type) : null;
	}

	public boolean isStatusUnset(int cmd, int flagVal) {
		int i = cmd - baseIndex;
		if (i < 0) {
			return parent.isStatusUnset(cmd, flagVal);
		}
		// Reads the created action's status, or the pending default when none exists.
		int st = actions[i] != null ? actions[i].status : defaultStatus[i];
		return (st & flagVal) == 0;
	}

	public boolean isEnabled3(int cmd) {
		int i = cmd - baseIndex;
		if (i < 0) {
			return parent.isEnabled3(cmd);
		}
		if (actions[i] != null) {
			return actions[i].isEnabled();
		}
		// An uncreated command counts as enabled only when no status bit is set.
		return defaultStatus[i] == 0;
	}

	public void setEnabled3(int cmd, boolean f) {
		// Enabling ANDs with -2, clearing bit 0 only; disabling ORs in 1. Other bits, such as the
		// 2 that initState sets, stay set, so enabling does not undo them.
		setEnabledState(cmd, f ? -2 : 1);
	}

	public void setEnabledState(int cmd, int v) {
		if (cmd < 0) {
			getAction(cmd).setEnabled(v);
			return;
		}
		int i = cmd - baseIndex;
		if (i < 0) {
			parent.setEnabledState(cmd, v);
			return;
		}
		if (actions[i] != null) {
			actions[i].setEnabled(v);
		} else if (v > 0) {
			// A positive v sets bits and zero or negative v is an AND mask, matching what
			// setEnabled3 passes.
			defaultStatus[i] |= v; // disabled
		} else {
			defaultStatus[i] &= v;
		}
	}

	/**
	 * Same update as setEnabledState, except negative ids are not sent to getAction and go through
	 * the baseIndex path.
	 */
	public void setCheckStatus(int cmd, int v) {
		int i = cmd - baseIndex;
		if (i < 0) {
			parent.setCheckStatus(cmd, v);
			return;
		}
		if (actions[i] != null) {
			actions[i].setEnabled(v);
		} else if (v > 0) {
			defaultStatus[i] |= v; // disabled
		} else {
			defaultStatus[i] &= v;
		}
	}

	/**
	 * Runs after the settings, menu resource and controller of the owner exist, since it reads and
	 * refreshes them.
	 */
	protected void initState() {
		AppContext2 app = owner;
		Object v;

		v = app.docSettings.getValue(0, 33, 1);
		setSelectedFlag(221, v != null ? (Boolean) v : false);

		if (AppContext2.mode == 1) {
			setEnabledState(84, 2);
			setEnabledState(279, 2);
			setEnabledState(187, 2);
			setEnabledState(188, 2);
			setEnabledState(189, 2);
			setEnabledState(343, 2);
			setEnabledState(553, 2);
			setEnabledState(176, 2);
			setEnabledState(177, 2);
		}
		setEnabledState(24, 2);
		setEnabledState(338, 2);
		setEnabledState(340, 2);
		setEnabledState(54, 2);
		
		setProperty(429, 9, -1, Color.gray);
		
		setEnabledState(511, 2);
		setEnabledState(463, 2);
		setEnabledState(464, 2);
		setEnabledState(426, 2);
		
		v = app.docSettings.getValue(0, 3, 11);
		setValue2(297, "recentList", v instanceof Object[] ? (Object[]) v : new Object[0]);
		String[] rs = NumberUtils2.getUserFonts();
		if (rs == null || rs.length == 0) {
			rs = NumberUtils2.getDefaultNames();
		}

		// rotate the entries after the last one starting with a character up to 'z' to the top
		int total = rs.length, ix = total;
		while (ix-- > 0) {
			String ss = rs[ix];
			if (ss.length() > 0 && ss.charAt(0) <= 'z') {
				++ix;
				total -= ix;
				if (total > 0) {
					String[] nas = rs;
					rs = new String[total + ix];
					System.arraycopy(nas, ix, rs, 0, total);
					System.arraycopy(nas, 0, rs, total, ix);
				}
				break;
			}
		}
		DocumentSettings settings = app.getOptions();
		setValue2(297, "data", rs);

		// Menus and controller are refreshed before the remaining states, after the font list is
		// stored.
		app.menuResource.refresh();
		app.controller.update(-1);

		setEnabledState(69, 2);
		setEnabledState(72, 2);
		setEnabledState(70, 2);
		setEnabledState(71, 2);
		setEnabledState(74, 2);
		setSelectedFlag(528, true);

		setSelectedIndex(75, settings.getRowSpacing());

		setSelectedFlag(76, settings.isShowTips());

		if (settings.getCommentDisplay() == 2) {
			app.docSettings.setState(0, true);
		}

		app.docSettings.setState(2, true);
		setProperty(646, 10, -1, Boolean.TRUE);

		int link = Integer.valueOf(AppConfig.get(17));
		// Bit 4 of the config value chooses which of the two commands gets the property; the other
		// gets null.
		setProperty(657, 10, -1, (link & 4) != 0 ? null : Boolean.TRUE);
		setProperty(281, 10, -1, (link & 4) == 0 ? null : Boolean.TRUE);

		int wh = Integer.valueOf(AppConfig.get(10));
		int fullscale = Integer.valueOf(AppConfig.get(15));
		// The property is set when the config value is nonzero, the window is not maximized, or
		// the OS code is 1.
		if (wh != 0 || !settings.isMaximized() || UIConstants.OS == 1) {
			setProperty(290, 10, 0, Boolean.TRUE);
		}
		if (fullscale != 0 || !settings.isFullScreen2() || UIConstants.OS == 1) {
			setProperty(567, 10, 0, Boolean.TRUE);
		}

		setProperty(21, 10, -1, UIConstants.OS == 0 && !settings.isTrackChanges2() ? 1 : 2);

		int lt = settings.getTextLockMode();
		if (lt == 0) {
			setProperty(326, 10, -1, "");
			setProperty(327, 10, 0, "");
		} else if (lt != 1 && lt != 15) {
			setProperty(326, 10, -1, "");
		}

		setProperty(738, 10, -1, lt == 0 && 0 != 0 ? null : Boolean.TRUE);

		if (app.getAppType() == 1) {
			String path = Application.getSystemPath(7) + File.separator
					+ "Templates" + File.separator + "Wordprocessor" + File.separator + "红头公文";
			if (!new File(path).exists()) {
				setProperty(0, 10, -1, Boolean.TRUE);
			}
		}
		
		// Bit 1 of the restrict flags both disables command 61 and clears its selection.
		if ((app.restrictFlags & 1) != 0) {
			setEnabledState(61, 2);
			setSelectedFlag(61, false);
		}
	}

	/**
	 * Applies the mask to created actions and to pending defaults alike, so uncreated commands
	 * inherit it when created.
	 */
	public void andStatus(int mask) {
		EAction[] actions = this.actions;
		int i = actions.length;
		while (i-- > 0) {
			EAction action = actions[i];
			if (action != null) {
				action.status &= mask;
			} else {
				defaultStatus[i] &= mask;
			}
		}
	}

	public void orStatus(int mask) {
		EAction[] actions = this.actions;
		int i = actions.length;
		while (i-- > 0) {
			EAction action = actions[i];
			if (action != null) {
				action.status |= mask;
			} else {
				defaultStatus[i] |= mask;
			}
		}
	}

	/**
	 * Each character of the string is used directly as a command id, with no baseIndex offset.
	 */
	public void orStatusChars(String set, int f) {
		for (char c : set.toCharArray()) {
			EAction a = actions[c];
			if (a != null) {
				a.status |= f;
			} else {
				defaultStatus[c] |= f;
			}
		}
	}

	public void setStatusChars(String userid, int v) {
		for (char c : userid.toCharArray()) {
			EAction a = actions[c];
			if (a != null) {
				// A negative v acts as an AND mask, zero or a positive v as bits to OR in.
				a.status = v < 0 ? a.status & v : a.status | v;
			} else if (v < 0) {
				defaultStatus[c] &= v;
			} else {
				defaultStatus[c] |= v;
			}
		}
	}

	public void setStatusByFlag(int prop, int v) {
		// Walks the whole flag table, using the action's own flag when it exists and the static
		// table otherwise; actions must have at least 1173 entries.
		int i = 1173;
		while (i-- > 0) {
			EAction a = actions[i];
			if (a != null) {
				if ((a.flag & prop) != 0) {
					a.status = v < 0 ? a.status & v : a.status | v;
				}
			} else if ((actionFlags[i] & prop) != 0) {
				if (v < 0) {
					defaultStatus[i] &= v;
				} else {
					defaultStatus[i] |= v;
				}
			}
		}
	}

	/**
	 * Commands whose flags share a bit with prop_mask get the bits of v set; all others get them
	 * cleared.
	 */
	public void setStatusByMask(int prop_mask, int v) {
		int i = 1173;
		while (i-- > 0) {
			EAction a = actions[i];
			if (a != null) {
				a.status = (a.flag & prop_mask) == 0 ? (a.status & ~v) : a.status | v;
			} else if ((actionFlags[i] & prop_mask) == 0) {
				defaultStatus[i] &= ~v;
			} else {
				defaultStatus[i] |= v;
			}
		}
	}

	public void unselect(int cmd) {
		setSelectedFlag(cmd, false);
	}

	/**
	 * Sets (v >= 0, OR) or clears (v < 0, an AND mask) status bits of every command.
	 */
	public void updateAllStates(int v) {
		if (v < 0) {
			andStatus(v);
		} else {
			orStatus(v);
		}
	}

	public void enableItem(int cmd) {
		setEnabled3(cmd, true);
	}

	public void disableItem(int cmd) {
		setEnabled3(cmd, false);
	}

	/** Sets the disabled bit (1) of the command: setEnabledState(cmd, 1). */
	public void disableItemRaw(int cmd) {
		setEnabledState(cmd, 1);
	}

	/** The state value of the command, as setState sets it. */
	public int getState(int cmd) {
		return getStateIndex(cmd, -1);
	}

	/**
	 * Runs the command with an argument (the source its listener is told) when it is enabled;
	 * true when it ran.
	 */
	public boolean perform(int cmd, Object arg) {
		if (isEnabled3(cmd)) {
			getAction(cmd | Integer.MIN_VALUE).perform(cmd, 0, arg, 1);
			return true;
		}
		return false;
	}

	public void setItemDisabled(int cmd, boolean f) {
		setEnabled3(cmd, !f);
	}

	/** Lays the bars out again after the states of a group of commands changed. */
	public void refresh(int group) {
		owner.commands.refresh(group);
	}

	/** Clears the status bits of every command. */
	public void clearFlags(int bits) {
		andStatus(~bits);
	}
}
