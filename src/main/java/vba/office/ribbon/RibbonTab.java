/*
 * Wraps a ribbon tab model for the scripting layer, covering its label, name, visibility, groups
 * and a control-id record. A tab can exist before its model does: the int constructor leaves the
 * model null, and groups passed to add are queued. createImpl then appends a real tab through the
 * application's RibbonView, adopts that tab's model and creates each queued group. Most public
 * methods pass the Impl method name and parameter types to invoke, and the layout methods only
 * write a log line.
 */
package vba.office.ribbon;

import core.view.ribbon.TabSelector;
import core.ui.ribbon.TabModel;

import java.util.Vector;

import vba.office.AbstractApplication;
import vba.office.OfficeBaseImpl;

public class RibbonTab extends OfficeBaseImpl implements RibbonComponent {

	private TabModel mRibbonTab;
	private RibbonGroups groups;
	/**
	 * Holds the groups added before creation; createImpl walks this list in order to build them.
	 */
	private Vector groupList = new Vector(0);
	private String name;
	private String label;
	private RibbonControlId controlId;
	private int nativeTab;
	private static final short clsid = 10118;

	public RibbonControlId getControlId() {
		return controlId;
	}

	/**
	 * A null argument is ignored, so the id record set in the constructor is never replaced by
	 * null and the id accessors below can rely on it.
	 */
	public void setControlId(RibbonControlId controlId) {
		if (controlId == null)
			return;
		this.controlId = controlId;
	}

	public String getOfficeId() {
		return controlId.getOfficeId();

	}

	public void setOfficeId(String officeId) {
		controlId.setOfficeId(officeId);

	}

	public String getCustomId() {
		return controlId.getCustomId();
	}

	public void setCustomId(String customId) {
		controlId.setCustomId(customId);
	}

	public int getControlIdType() {
		return controlId.getControlIdType();
	}

	public void setControlIdType(int controlIdType) {
		controlId.setControlIdType(controlIdType);
	}

	public RibbonTab(Object application, Object parent, TabModel ribbonTab) {
		super(application, parent);
		mRibbonTab = ribbonTab;

		label = "";
		controlId = new RibbonControlId(application, this);
	}

	/**
	 * Builds a wrapper with no model yet. Methods that read mRibbonTab directly need create to
	 * have run first.
	 */
	public RibbonTab(Object application, Object parent, int nativeObject) {
		this(application, parent, null);
		nativeTab = nativeObject;
	}

	public int getID() {
		return ((Integer) invoke(this, "getIDImpl", null, null)).intValue();
	}

	public int getIDImpl() {
		 return mRibbonTab.getId();
	}

	public void delete() {
		invoke(this, "deleteImpl", null, null);
	}

	public void deleteImpl() {
		mRibbonTab.delete();
	}

	public void setVisible(boolean visible) {
		invoke(this, "setVisibleImpl", new Class[] { boolean.class },
				new Object[] { Boolean.valueOf(visible) });
	}

	public void setVisibleImpl(boolean visible) {
		writeLog("RibbonTab::setVisible(" + visible + ")");

		mRibbonTab.setVisible(visible);
	}

	public boolean isVisible() {
		return ((Boolean) invoke(this, "isVisibleImpl", null, null))
				.booleanValue();
	}

	public boolean isVisibleImpl() {
		return mRibbonTab.isVisible();
	}

	public void setText(String text) {
		invoke(this, "setTextImpl", new Class[] { String.class },
				new Object[] { text });
	}

	public void setTextImpl(String text) {
		writeLog("RibbonTab::setText(" + text + ")");
		mRibbonTab.setText(text);
	}

	public String getText() {
		return (String) invoke(this, "getTextImpl", null, null);
	}

	public String getTextImpl() {
		return mRibbonTab.getText();
	}

	public void reset() {
		invoke(this, "resetImpl", null, null);
	}

	public void resetImpl() {
		mRibbonTab.reset();
	}

	public RibbonGroups getGroups() {
		return (RibbonGroups) invoke(this, "getGroupsImpl", null, null);
	}

	/**
	 * The groups collection is built once from the model's groups and then cached, so later calls
	 * return the same RibbonGroups.
	 */
	public RibbonGroups getGroupsImpl() {
		if (groups == null) {
			groups = new RibbonGroups(getApplication(), this, mRibbonTab.getGroups());
		}
		return groups;
	}

	public String getTabSetName() {
		return (String) invoke(this, "getTabSetNameImpl", null, null);
	}

	public String getTabSetNameImpl() {
		return mRibbonTab.getTabSetName();
	}

	@Override
	public String toString() {
		return (String) invoke(this, "toStringImpl", null, null);
	}

	/**
	 * Handles a missing model, unlike the other Impl methods here, so it can be called before
	 * create.
	 */
	public String toStringImpl() {
		if (mRibbonTab == null)
			return "RibbonTab::mRibbonTab=null";
		else
			return "text:" + mRibbonTab.getText() + ",id:"
					+ mRibbonTab.getId();
	}

	public RibbonControl findControl(Object target) {
		return (RibbonControl) invoke(this, "findControlImpl",
				new Class[] { Object.class }, new Object[] { target });
	}

	public RibbonControl findControlImpl(Object target) {
		// Delegates to getGroups, which builds the cached collection if it does not exist yet.
		return getGroups().findControl(target);
	}

	public void add(Object obj) {
		invoke(this, "addImpl", new Class[] { Object.class },
				new Object[] { obj });
	}

	public void addImpl(Object obj) {
		writeLog("RibbonTab::add(" + obj + ")");

		if (obj instanceof RibbonGroup) {
			groupList.add((RibbonGroup) obj);

			// Once a model exists, the group is created straight away in the cached groups
			// collection; before that, it only waits in groupList.
			if (mRibbonTab != null) {
				((RibbonGroup) obj).create(groups);
			}

		}
	}

	public void create() {
		invoke(this, "createImpl", null, null);
	}

	public void createImpl() {
		writeLog("RibbonTab::create");

		AbstractApplication aa = (AbstractApplication) getApplication();

		RibbonView ribbonView = aa.getRibbonView();

		RibbonTabs tabs = ribbonView.getTabs();

		// The tab is appended with the ID 32512 and the current label, and the returned wrapper is
		// used only to obtain its model.
		RibbonTab tab = tabs.appendTab(32512, label);
		if (tab != null) {

			mRibbonTab = tab.getMRibbonTab();
			if (mRibbonTab == null)
				return;

			// Called for its side effect of filling the groups field; the return value is not
			// needed.
			getGroups();

			if (groups == null)
				return;

			RibbonGroup group;
			int size = groupList.size();
			for (int i = 0; i < size; i++) {
				group = (RibbonGroup) groupList.get(i);
				if (group != null)
					group.create(groups);

			}
		}
	}

	public TabModel getMRibbonTab() {
		return mRibbonTab;
	}

	public String getLabel() {
		return (String) invoke(this, "getLabelImpl", null, null);
	}

	public String getLabelImpl() {
		writeLog("RibbonTab::getLabel");
		return label;
	}

	public void setLabel(String value) {
		invoke(this, "setLabelImpl", new Class[] { String.class },
				new Object[] { value });
	}

	public void setLabelImpl(String label) {
		writeLog("RibbonTab::setLabel(" + label + ")");
		// The label is kept locally even before creation, so createImpl can use it when it appends
		// the tab.
		this.label = label;
		if (mRibbonTab != null)
			mRibbonTab.setText(label);
	}

	@Override
	public String getName() {
		return (String) invoke(this, "getNameImpl", null, null);
	}

	public String getNameImpl() {
		writeLog("RibbonTab::getName");
		return name;
	}

	@Override
	public void setName(String value) {
		invoke(this, "setNameImpl", new Class[] { String.class },
				new Object[] { value });
	}

	public void setNameImpl(String name) {
		writeLog("RibbonTab::setName(" + name + ")");
		this.name = name;
		// When the id type is 0, the name is also copied into the custom id.
		if (controlId.getControlIdType() == 0)
			controlId.setCustomId(name);
	}

	@Override
	public void resumeLayout() {
		writeLog("RibbonTab::resumeLayout");

	}

	@Override
	public void performLayout() {
		writeLog("RibbonTab::performLayout");

	}

	@Override
	public void suspendLayout() {
		writeLog("RibbonTab::suspendLayout");

	}

	@Override
	public void performDynamicLayout() {
		writeLog("RibbonTab::performDynamicLayout");

	}

	@Override
	public void resumeLayout(boolean value) {
		writeLog("RibbonTab::resumeLayout(" + value + ")");

	}

	public void select() {
		invoke(this, "selectImpl", null, null);
	}

	public void selectImpl() {
		writeLog("RibbonTab::select");

		// Only a visible tab is activated. The model is cast to TabSelector, so it must implement
		// that interface.
		if( mRibbonTab.isVisible()){
			((TabSelector)mRibbonTab).activate();
		}
	}
}
