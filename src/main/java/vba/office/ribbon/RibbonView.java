package vba.office.ribbon;

import tools.ui.ribbon.RibbonUIModel;

import vba.office.AbstractApplication;
import vba.office.OfficeBaseImpl;

/**
 * Represents one ribbon view. Provides access to the ribbon tabs and the file
 * menu of the ribbon.
 */
public class RibbonView extends OfficeBaseImpl {

	/**
	 * Class id of this wrapper.
	 */
	private static final short clsid = 10122;
	private RibbonUIModel mRibbonUI;
	private RibbonTabs ribbonTabs;
	private RibbonFileMenu ribbonFileMenu;
	@SuppressWarnings("unused")
	private RibbonQAB ribbonQAB;

	public RibbonView(Object parent, Object application, RibbonUIModel mRibbonUI) {
		super(parent, application);
		this.mRibbonUI = mRibbonUI;
	}

	/**
	 * @return The collection of ribbon tabs of this view, created on first
	 *         access
	 */
	public RibbonTabs getTabs() {
		return (RibbonTabs) invoke(this, "getTabsImpl", null, null);
	}

	/**
	 * @return The collection of ribbon tabs of this view, created on first
	 *         access
	 */
	public RibbonTabs getTabsImpl() {
		if (ribbonTabs == null) {
			// The application object is passed as both parent and application.
			ribbonTabs = new RibbonTabs(getApplication(), getApplication(), mRibbonUI.getTabs());
		}
		((AbstractApplication) getApplication()).getMainControl().getActionManager().refresh(1048576);
		return ribbonTabs;
	}

	/**
	 * @return The file menu of this view, created on first access
	 */
	public RibbonFileMenu getFileMenu() {
		return (RibbonFileMenu) invoke(this, "getFileMenuImpl", null, null);
	}

	/**
	 * @return The file menu of this view, created on first access
	 */
	public RibbonFileMenu getFileMenuImpl() {
		if (ribbonFileMenu == null) {
			ribbonFileMenu = new RibbonFileMenu((AbstractApplication) getApplication(), (AbstractApplication) getApplication(), mRibbonUI.getFileMenu());
		}
		((AbstractApplication) getApplication()).getMainControl().getActionManager().refresh(1048576);
		return ribbonFileMenu;
	}

	public void setVisible(boolean visible) {
		invoke(this, "setVisibleImpl", new Class[] { boolean.class }, new Object[] { visible });
	}

	public void setVisibleImpl(boolean visible) {
		mRibbonUI.setVisible(visible);
	}

	public boolean isVisible() {
		// Unboxes the invoke result; a null result would throw NullPointerException.
		return (Boolean) invoke(this, "isVisibleImpl", null, null);
	}

	public boolean isVisibleImpl() {
		return mRibbonUI.isVisible();
	}
}
