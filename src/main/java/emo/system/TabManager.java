/*
 * Tracks the main window's tab entries and moves focus between them. Each entry is backed either
 * by a PageView or by a shell app keyed by an Integer id. Entries live in an ordered list, shared
 * with the TabStripPanel built in initView, and in a lookup table by key; app entries from openApp
 * wait in a pending table until select adds them. switchTo is the one path that changes focus: the
 * current entry may veto leaving, then the strip is told and the new entry is activated.
 * closeEntry asks the entry to exit, removes it from both structures, renumbers later indexes and
 * picks a neighbour to focus, so initView must run before either is used.
 */
package emo.system;

import emo.ebeans.UIConstants;
import emo.enative.Shell;
import emo.system.browser.YozoScriptObject;

import app.filebrowser.HomeTabPanel;
import app.filebrowser.RecentPanel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.SwingUtilities;

// Keeps the tab entries of the main window, whether backed by a page view or by a native app,
// and switches, opens and closes them.
public class TabManager
{
	public TabItem focusedEntry;
	/**
	 * Never added to entries or entriesById; switchTo falls back to it when data and entry are
	 * both null, creating its RecentPanel on first use.
	 */
	public TabItem rootEntry;
	/**
	 * Order must match each TabItem.index, since closeEntry removes by that index and renumbers
	 * the entries after it.
	 */
	ArrayList entries;
	private AppContext2 context;
	private Hashtable entriesById = new Hashtable();
	private Hashtable pendingEntries = new Hashtable();

	/**
	 * Source of Long keys for addOrUpdate; a Long never equals an Integer, so these keys cannot
	 * clash with app ids in entriesById.
	 */
	private int nextId;
	private TabStripPanel view;
	private String currentName;
	/**
	 * Preferred next focus when a non-shell close removes the focused entry; it is used once and
	 * then cleared.
	 */
	protected TabItem lastFocusedEntry;

	public TabManager(AppContext2 context)
	{
		this.context = context;
		rootEntry = new TabItem();
		entries = new ArrayList(5);
	}

	public void initView()
	{
		view = new TabStripPanel(context, this, entries);
		// With no shell, the root entry is shown at once.
		if(context.shell == null){
			this.switchTo(null, null);
		}
	}

	public void openApp(int guid, String name, Object icon, String params)
	{
		Object shell = context.shell;
		if(shell != null){
			Integer key = Integer.valueOf(guid);
			TabItem entry = new TabItem();
			entry.data = key;
			entry.title = name;
			entry.icon = icon;
			entry.extra = shell;
			// The entry is stored before createApp runs, so a later select for the same guid
			// reuses its title and icon.
			pendingEntries.put(key, entry);
			((Shell)shell).createApp(0, guid, params, 0, 0, 0);
		}
	}

	/**
	 * Flag bits: 1 marks the entry for the check in commitPending, 2 puts the fallback view on it,
	 * 4 forces the switch. For keys below -1, bit 8 keeps the current focus unless nothing is
	 * open; for example key -2 with flag 8 and a focused entry does nothing.
	 */
	public void select(int key, int flag)
	{
		if(key < -1){
			// Keys below -1 go back to the root entry.
			if(((flag & 8) == 0) || (focusedEntry == null && entries.size() == 0)) switchTo(null, null);
			return;
		}
		Object shell = context.shell;
		// With a shell the fallback is null, so new entries get the shell in extra and no view.
		PageView fallback = shell != null ? null : context.fallback;
		Integer id = Integer.valueOf(key);
		TabItem entry = (TabItem)entriesById.get(id);
		if(entry == null){
			// Not shown yet: take the pending entry or create one.
			entry = (TabItem)pendingEntries.get(id);
			if(entry == null){
				entry = new TabItem();
				entry.data = id;
				if(shell != null)
					entry.extra = shell;
				else
					entry.view = fallback;
				pendingEntries.put(id, entry);
			}
			entriesById.put(id, entry);
			entries.add(entry);
		}
		if((flag & 1) != 0) entry.needsCheck = true;
		if((flag & 2) != 0){
			if(entry.view != fallback) setEntryHandler(entry, fallback);
		}

		// The switch happens when forced, when UIConstants.OS is nonzero, when there is no shell,
		// or when processApp with -2 returns true.
		if(((flag & 4) != 0) || UIConstants.OS != 0 || shell == null
				|| ((Shell)shell).processApp(key, (byte)-2)) this.switchTo(id, entry);
	}

	public void setEntryHandler(TabItem entry, PageView view)
	{
		// A null entry means the focused entry, and a null view means the fallback; only
		// Integer-keyed entries are handled.
		if(entry == null) entry = focusedEntry;
		Object data = entry != null ? entry.data : null;
		if(!(data instanceof Integer)) return;
		PageView fallback = context.shell != null ? null : context.fallback;
		if(view == null) view = fallback;
		PageView oldView = entry.view;
		if(oldView == view) return;
		entry.view = view;
		// The fallback is shared, so it is never disposed here.
		if(oldView != fallback) oldView.dispose();

		if(entry == focusedEntry){
			if(oldView == fallback) oldView.canApply(data);
			this.view.swapView(oldView, view);
			view.applyCategory(data);
		}
	}

	public Object invokeEntry(int id, Object code, Object param)
	{
		TabItem entry = (TabItem)entriesById.get(id);
		// Passing the context itself as param reads the property for code; any other param stores
		// it.
		if(entry != null) return param == context ? entry.getProperty(code) : entry.putProperty(code, param);
		return null;
	}

	public void commitPending(boolean invalidateView)
	{
		TabItem entry = focusedEntry;
		// Only an entry flagged through select bit 1 is checked; an empty dispatch result closes
		// it.
		if(invalidateView && entry != null && entry.needsCheck){
			entry.needsCheck = false;
			boolean b = context.commands.dispatch(((Integer)entry.data).intValue()).length == 0;
			if(b) closeEntry(entry.data, entry, true);
		}
		switchTo(null, null);
		return;
	}

	public boolean switchTo(Object data, TabItem entry)
	{
		if(data == null){
			currentName = null;
		}else if(data instanceof String){
			currentName = (String)data;
		}
		// True when both are null, which selects the root entry.
		if((Object)data == entry){
			entry = rootEntry;
			if(entry.view == null) entry.view = new RecentPanel(context);
			// Reset the recent panel once when a re-creation was requested.
			if(YozoScriptObject.needReCreate)
			{
				if(entry.view instanceof RecentPanel)
				{
					((RecentPanel)entry.view).setState(0, -1);
					YozoScriptObject.needReCreate = false;
				}
			}
		}else if(entry == null){
			// An unknown key leaves entry null, so nothing changes and true is returned.
			entry = (TabItem)entriesById.get(data);
		}
		if(entry != null){
			TabItem focused = this.focusedEntry;
			if(entry != focused){
				// The entry being left can refuse: its view's canApply or the shell's processApp
				// with 1 returning false keeps focus unchanged.
				if(focused != null){
					if(focused.view != null){
						if(!focused.view.canApply(focused.data)) return false;
					}else{
						if(!((Shell)focused.extra).processApp(((Integer)focused.data).intValue(), (byte)1)) return false;
					}
				}
				this.focusedEntry = entry;
			}
			view.onSelectionChanged(focused, entry);
			if(entry != focused){
				// Leaving a shell-backed entry returns keyboard focus to the main component.
				if(focused != null && focused.extra != null) context.getMainComponent().requestFocus();
				if(entry.view != null){
					entry.view.applyCategory(data);
				}else{
					((Shell)entry.extra).processApp(((Integer)data).intValue(), (byte)0);
				}
			}
		}
		return true;
	}

	public TabItem findEntry(Object data)
	{
		return (TabItem)entriesById.get(data);
	}

	public void addOrUpdate(Object key, PageView view, String name, Object icon)
	{
		ArrayList list = entries;
		if(key == null){
			key = new Long(nextId++);
		}else{
			TabItem oldEntry = (TabItem)entriesById.get(key);
			if(oldEntry != null){
				if(name != null) oldEntry.title = name;
				if(icon != null) oldEntry.icon = icon;
				// Keep the home panel from loading while switching to the existing entry.
				HomeTabPanel.setLoadDisabled(true);
				try
				{
					switchTo(key, oldEntry);
				}finally
				{
					HomeTabPanel.setLoadDisabled(false);
				}
				return;
			}
		}

		TabItem entry = new TabItem();
		entry.data = key;
		entry.view = view;
		entry.title = name;
		entry.icon = icon;
		entriesById.put(key, entry);
		list.add(entry);
		this.switchTo(key, entry);
	}

	public boolean closeEntry(Object data, TabItem entry, boolean isShell)
	{
		if(data instanceof Integer && entry == null) entry = (TabItem)entriesById.get(data);
		// The closing flag stops re-entry; unknown or already closing entries count as closed.
		if(entry == null || entry.closing) return true;
		entry.closing = true;
		setEntryHandler(entry, null);
		// After setEntryHandler with a shell present, an Integer-keyed entry has no view, so b
		// marks an app entry; with isShell it is brought to front before processApp with 2 asks it
		// to close.
		boolean b = (data instanceof Integer) && (entry.view == null);
		if(isShell && focusedEntry != entry && b){
			switchTo(entry.data, entry);
			view.refresh( -1);
		}
		boolean result = entry.view != null ? entry.view.canExit(data)
				: ((b) ? ((Shell)entry.extra).processApp(((Integer)data).intValue(), (byte)2) : true);
		entry.closing = false;
		// The root entry is asked but never removed.
		if(!result || entry == rootEntry) return result;

		ArrayList list = entries;
		int index = entry.index;
		// When this bit is set, only Integer-keyed entries may take focus next, and if none is
		// found focus is cleared without a switch.
		boolean flag = (this.context.flags & 0x4000000) != 0;

		if(entry.view instanceof HomeTabPanel){
			((HomeTabPanel)entry.view).removePdfMenu();
		}
		entriesById.remove(data);
		list.remove(index);

		int size = list.size();
		for(int i = index; i < size; i++){
			TabItem later = (TabItem)list.get(i);
			later.index = i;
		}
		if(focusedEntry == entry){
			if(!isShell){
				TabItem selected = lastFocusedEntry;
				lastFocusedEntry = null;
				// Search to the right, then to the left: closing C in [A,B,C,D] leaves [A,B,D] and
				// picks D at index 2, or B if D is refused.
				for(int i = index; selected == null && i < size; i++){
					selected = (TabItem)list.get(i);
					if(flag && !(selected.data instanceof Integer)) selected = null;
				}
				for(int i = index; selected == null && i-- > 0;){
					selected = (TabItem)list.get(i);
					if(flag && !(selected.data instanceof Integer)) selected = null;
				}
				if(selected != null || !flag) switchTo(selected != null ? selected.data : null, selected);
			}
			if(focusedEntry == entry){// Failed to switch. clear focus.
				focusedEntry = null;
			}
		}
		return result;
	}

	public boolean closeAll(boolean appOnly)
	{
		// The focused entry closes first, then the rest from the end; the first refusal stops the
		// loop.
		TabItem entry = focusedEntry;
		boolean b = true;
		if(entry != null){
			if(entry != rootEntry && !closeEntry(entry.data, entry, true)) return false;
		}
		for(int i = entries.size(); b && i-- > 0;){
			entry = (TabItem)entries.get(i);
			b = closeEntry(entry.data, entry, true);
		}
		if(b && appOnly){
			entry = rootEntry;
			b = closeEntry(null, entry, true);
		}

		if(!b){
			// entry still refers to whichever entry refused, which gets focus back.
			switchTo(entry.data, entry);
		}else if(!appOnly){
			switchTo(null, null);
		}else{
			// With appOnly the root entry's view is also taken off the strip and dropped.
			view.swapView(entry.view, null);
			focusedEntry = null;
			entry.view = null;
		}
		return b;
	}

	public String getCurrentName()
	{
		return currentName;
	}

	protected boolean filterMouse(int x, int y, int button)
	{
		// Buttons above 2 pass through; for button 1, a point over a child component gets y = -1
		// so hitTest finds no tab. False means a tab was hit.
		if(button > 2) return true;
		TabStripPanel panel = view;
		if(button == 1){
			Component menu = SwingUtilities.getDeepestComponentAt(panel, x, y);
			if(menu != panel) y = -1;
		}
		TabItem entry = panel.hitTest(null, x, y, button);
		if(entry != null) return false;
		return true;
	}
}
