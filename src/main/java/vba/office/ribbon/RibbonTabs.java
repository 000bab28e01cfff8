/*
 * Provides lookup and insertion of ribbon tabs over a TabsModel, returning a new RibbonTab
 * wrapper, built with the application and this collection's parent, for each model found or added.
 * Lookups go by name prefix, by position or by ID. Insertions by index resolve the index to a
 * neighbouring tab's ID and then use the ID-based methods, which call addTab on the model with
 * true for the after variant and false for the before variant. findControl searches the tabs in
 * order and stops at the first hit.
 */
package vba.office.ribbon;

import emo.system.AppContext2;

import app.doc.util.TextEditor;
import g.a9.view.DocumentPanel;
import app.style2.AttrStyleManager;
import app.doc.model.CellRef;
import core.ui.ribbon.TabModel;
import core.ui.ribbon.TabsModel;

import java.util.LinkedList;

import vba.office.AbstractApplication;
import vba.office.OfficeBaseImpl;

public class RibbonTabs extends OfficeBaseImpl {

	private TabsModel mRibbonTabs;
	private static final short clsid = 10119;

	public RibbonTabs(Object application, Object parent, TabsModel ribbonTabs) {
		super(application, parent);
		mRibbonTabs = ribbonTabs;
	}

	public RibbonTab getTab(String name) {
		return (RibbonTab) invoke(this, "getTabImpl",
				new Class[] { String.class }, new Object[] { name });
	}

	public RibbonTab getTabImpl(String name) {
		// A null or blank name returns null without searching.
		if (name == null || name.trim().equals(""))
			return null;
		TabModel tab = findTab(name);
		return tab != null ? new RibbonTab(getApplication(), getParent(), tab)
				: null;
	}

	/**
	 * Unlike most methods here, this calls its Impl directly instead of going through invoke. It
	 * returns every tab whose text starts with the name, ignoring case; for example, "ho" matches
	 * both "Home" and "Hold".
	 */
	public RibbonTab[] getTab2(String name) {
		return getTab2Impl(name);
	}

	public RibbonTab[] getTab2Impl(String name) {
		if (name == null || name.trim().equals(""))
			return null;

		TabModel[] tabModels = mRibbonTabs.getTabs();
		LinkedList tabsList = new LinkedList();
		for (int i = 0; i < tabModels.length; i++) {
			String name1 = tabModels[i].getText().toLowerCase();
			String name2 = name.toLowerCase();
			if (name1.startsWith(name2))
				tabsList.add(tabModels[i]);
		}
		tabModels = (TabModel[]) tabsList
				.toArray(new TabModel[tabsList.size()]);
		if (tabModels == null)
			return new RibbonTab[0];
		RibbonTab[] tabs = new RibbonTab[tabModels.length];
		for (int i = 0; i < tabModels.length; i++)
			tabs[i] = new RibbonTab(getApplication(), getParent(), tabModels[i]);
		return tabs;
	}

	public RibbonTab getTabByIndex(int index) {
		return (RibbonTab) invoke(this, "getTabByIndexImpl",
				new Class[] { int.class }, new Object[] { Integer.valueOf(index) });
	}

	public RibbonTab getTabByIndexImpl(int index) {
		// An index equal to the count passes this check, but findTabByIndex then returns null, so
		// any index outside 0 to count-1 yields null.
		if (index < 0 || index > getCount())
			return null;
		TabModel tab = findTabByIndex(index);
		return tab != null ? new RibbonTab(getApplication(), getParent(), tab)
				: null;
	}

	public RibbonTab getTabByID(int id) {
		return (RibbonTab) invoke(this, "getTabByIDImpl",
				new Class[] { int.class }, new Object[] { Integer.valueOf(id) });
	}

	public RibbonTab getTabByIDImpl(int id) {
		TabModel tab = findTabByID(id);
		return tab != null ? new RibbonTab(getApplication(), getParent(), tab)
				: null;
	}

	public RibbonTab addTabAfterByIndex(int index, int id, String label) {
		return (RibbonTab) invoke(this, "addTabAfterByIndexImpl",
				new Class[] { int.class, int.class, String.class }, new Object[] {
						Integer.valueOf(index), Integer.valueOf(id), label });
	}

	public RibbonTab addTabAfterByIndexImpl(int index, int id, String label) {
		if (id < 0)
			return null;

		TabModel[] tabList = mRibbonTabs.getTabs();

		// An out-of-range index falls back to the last tab, and the -1 this gives for an empty
		// list is raised to 0. For example, with 5 tabs, index 9 becomes 4, and the ID of the tab
		// at index 4 becomes the anchor.
		if (index < 0 || index >= tabList.length)
			index = tabList.length - 1;

		if (index < 0)
			index = 0;

		 return addTabAfterByID(tabList[index].getId(), id, label);
		
	}

	public RibbonTab addTabBeforeByIndex(int index, int id, String label) {
		return (RibbonTab) invoke(this, "addTabBeforeByIndexImpl",
				new Class[] { int.class, int.class, String.class }, new Object[] {
						Integer.valueOf(index), Integer.valueOf(id), label });
	}

	public RibbonTab addTabBeforeByIndexImpl(int index, int id, String label) {
		if (id < 0)
			return null;

		TabModel[] tabList = mRibbonTabs.getTabs();

		// Applies the same clamping as addTabAfterByIndexImpl, then passes the chosen tab's ID on
		// as the anchor.
		if (index < 0 || index >= tabList.length)
			index = tabList.length - 1;

		if (index < 0)
			index = 0;

		return addTabBeforeByID(tabList[index].getId(), id, label);
	}

	public RibbonTab addTabAfterByID(int beforeID, int id, String label) {
		return (RibbonTab) invoke(this, "addTabAfterByIDImpl",
				new Class[] { int.class, int.class, String.class }, new Object[] {
						Integer.valueOf(beforeID), Integer.valueOf(id), label });
	}

	public RibbonTab addTabAfterByIDImpl(int beforeID, int id, String label) {
		if (id < 0)
			return null;
		// Anchor IDs below -1 are raised to -1, the same value appendTabImpl passes. A negative
		// new id returns null before the model is touched.
		if (beforeID < -1)
			beforeID = -1;
		TabModel tab = mRibbonTabs.addTab(beforeID, id, label, true);
		return tab != null ? new RibbonTab(getApplication(), getParent(), tab)
				: null;
	}

	public RibbonTab addTabBeforeByID(int afterID, int id, String label) {
		return (RibbonTab) invoke(this, "addTabBeforeByIDImpl",
				new Class[] { int.class, int.class, String.class }, new Object[] {
						Integer.valueOf(afterID), Integer.valueOf(id), label });
	}

	public RibbonTab addTabBeforeByIDImpl(int afterID, int id, String label) {
		if (id < 0)
			return null;
		if (afterID < -1)
			afterID = -1;
		TabModel tab = mRibbonTabs.addTab(afterID, id, label, false);
		return tab != null ? new RibbonTab(getApplication(), getParent(), tab)
				: null;
	}

	public RibbonTab appendTab(int id, String label) {
		return (RibbonTab) invoke(this, "appendTabImpl", new Class[] {
				int.class, String.class }, new Object[] { Integer.valueOf(id), label });
	}

	public RibbonTab appendTabImpl(int id, String label) {
		return addTabAfterByID(-1, id, label);
	}

	public RibbonTab[] getAllTabs() {
		return (RibbonTab[]) invoke(this, "getAllTabsImpl", null, null);
	}

	public RibbonTab[] getAllTabsImpl() {
		TabModel[] models = mRibbonTabs.getTabs();
		if (models == null)
			return new RibbonTab[0];
		RibbonTab[] tabs = new RibbonTab[models.length];
		for (int i = 0; i < models.length; i++)
			tabs[i] = new RibbonTab(getApplication(), getParent(), models[i]);
		return tabs;
	}

	public int getCount() {
		return ((Integer) invoke(this, "getCountImpl", null, null)).intValue();
	}

	public int getCountImpl() {
		TabModel[] models = mRibbonTabs.getTabs();
		// A null tab array counts as zero.
		return models == null ? 0 : models.length;
	}

	public void reset() {
        invoke(this, "resetImpl", null, null);
    }

    public void resetImpl() {
        mRibbonTabs.reset();
    }

	public RibbonControl findControl(Object target) {
		return (RibbonControl) invoke(this, "findControlImpl",
				new Class[] { Object.class }, new Object[] { target });
	}

	public RibbonControl findControlImpl(Object target) {
		RibbonControl control = null;
		// Goes through getAllTabs, so each tab gets a new wrapper, and with it a new groups
		// collection, for the search.
		RibbonTab[] tabs = getAllTabs();
		for (int i = 0; i < tabs.length; i++) {
			control = tabs[i].findControl(target);

			if (control != null)
				break;

		}

		return control;
	}

	private TabModel findTab(String name) {
		TabModel tabs[] = mRibbonTabs.getTabs();
		int appType = super.getAppType();
		AppContext2 context = ((AbstractApplication) super
				.getApplication()).getMainControl();
		boolean isTable = false;
		// The flag is read only for app type 1 with a document view; for other app types the full
		// list is searched.
		if (appType == 1 && context.getActiveDocument().docView != null) {
			TextEditor editor = ((DocumentPanel) context
					.getActiveDocument().docView.getEditor())
					.getCurrentEditor();
			isTable = ((AttrStyleManager) editor.getDocument()
					.getEditor()).getFlagAttr((CellRef) editor
					.getDocument());
		}
		// For app type 1 without the flag, the first eight tabs are skipped
		if (appType == 1 && !isTable) {
			for (int i = 8; i < tabs.length; i++) {
				String name1 = tabs[i].getText().toLowerCase();
				String name2 = name.toLowerCase();
				if (name1.startsWith(name2))
					return tabs[i];
			}

			return null;
		}
		// Returns the first tab whose lower-cased text starts with the lower-cased name, so "ins"
		// finds "Insert".
		for (int i = 0; i < tabs.length; i++) {
			String name1 = tabs[i].getText().toLowerCase();
			String name2 = name.toLowerCase();
			if (name1.startsWith(name2))
				return tabs[i];
		}
		return null;
	}

	private TabModel findTabByIndex(int index) {
		TabModel tabs[] = mRibbonTabs.getTabs();
		if (index >= 0 && index < tabs.length)
			return tabs[index];
		else
			return null;
	}

	private TabModel findTabByID(int id) {
		TabModel tabs[] = mRibbonTabs.getTabs(true);
		for (int i = 0; i < tabs.length; i++) {
			int tabId = tabs[i].getId();
			// Compares only the low 16 bits of each tab ID, read both as an unsigned char and as a
			// signed short. For example, a tab ID of 0x18000 matches an id of 32768 or -32768.
			if (id == (char) tabId || id == (short) tabId)
				return tabs[i];
		}
		return null;
	}

	public void appendTab(RibbonTab tab) {
		invoke(this, "appendTabImpl", new Class[] { RibbonTab.class },
				new Object[] { tab });
	}

	/**
	 * Creates the tab only if it has no model yet, so appending a tab that is already created does
	 * nothing.
	 */
	public void appendTabImpl(RibbonTab tab) {
		writeLog("RibbonTabs::appendTab");
		if (tab.getMRibbonTab() == null)
			tab.create();
	}
}
