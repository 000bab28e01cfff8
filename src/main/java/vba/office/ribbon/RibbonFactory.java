/*
 * Creates standalone Ribbon wrapper objects on request, with one public method per wrapper type.
 * Each public method hands its own Impl method name, parameter types and arguments to the
 * inherited invoke and casts what comes back. The matching Impl method writes a log entry and
 * constructs a new object from the top-level application, with the factory itself as parent.
 * Nothing is cached, so every call yields a fresh object, and none of these objects is placed into
 * a Ribbon collection here.
 */
package vba.office.ribbon;

import vba.office.OfficeBaseImpl;

/**
 * 功能: Ribbon工厂对象实现
 */
public class RibbonFactory extends OfficeBaseImpl 
{
	private static final short clsid = 0x277C;
	
	/**
	 * 功能: 构造
	 * 
	 * @param application 顶层应用
	 * @param parent 父对象
	 */
	public RibbonFactory(Object application, Object parent) {
		// The factory holds no state of its own beyond what the base class keeps for the
		// application and the parent.
		super(application, parent);
		
	}
	
	/**
	 * 功能: 取得一个RibbonButton类型的对象
	 */
	public RibbonButton createRibbonButton(int controlType) {
		// The Class array and the argument array describe the Impl signature, one int here. Both
		// have to be kept in step with createRibbonButtonImpl if its parameters change.
		return (RibbonButton) this.invoke(this, "createRibbonButtonImpl", new Class<?>[] { int.class }, new Object[] { controlType });
	}
	
	/**
	 * 功能: 取得一个RibbonButton类型的对象
	 */
	public RibbonButton createRibbonButtonImpl(int controlType) {
		this.writeLog("RibbonFactory::createRibbonButton");
		// The parent passed on is this factory, not a tab or group, so this call does not decide
		// where the button sits in the Ribbon.
		return new RibbonButton(this.getApplication(), this, controlType);
	}
	
	/**
	 * 功能: 取得一个RibbonTab类型的对象
	 */
	public RibbonTab createRibbonTab(int controlType) {
		return (RibbonTab) this.invoke(this, "createRibbonTabImpl", new Class<?>[] { int.class }, new Object[] { controlType });
	}
	
	/**
	 * 功能: 取得一个RibbonTab类型的对象
	 */
	public RibbonTab createRibbonTabImpl(int controlType) {
		this.writeLog("RibbonFactory::createRibbonTab");
		// controlType is forwarded unchanged with no range check, so any int reaches the RibbonTab
		// constructor.
		return new RibbonTab(this.getApplication(), this, controlType);
	}
	
	/**
	 * 功能: 取得一个RibbonGroup类型的对象
	 */
	public RibbonGroup createRibbonGroup(int controlType) {
		return (RibbonGroup) this.invoke(this, "createRibbonGroupImpl", new Class<?>[] { int.class }, new Object[] { controlType });
	}
	
	/**
	 * 功能: 取得一个RibbonGroup类型的对象
	 */
	public RibbonGroup createRibbonGroupImpl(int controlType) {
		this.writeLog("RibbonFactory::createRibbonGroup");
		// Same pattern as the tab and button creators; the log text names the public method, not
		// the Impl method.
		return new RibbonGroup(this.getApplication(), this, controlType);
	}
	
	/**
	 * 功能: 取得一个RibbonBox类型的对象
	 */
	public RibbonBox createRibbonBox(int controlType) {
		return (RibbonBox) this.invoke(this, "createRibbonBoxImpl", new Class<?>[] { int.class }, new Object[] { controlType });
	}
	
	/**
	 * 功能: 取得一个RibbonBox类型的对象
	 */
	public RibbonBox createRibbonBoxImpl(int controlType) {
		this.writeLog("RibbonFactory::createRibbonBox");
		return new RibbonBox(this.getApplication(), this, controlType);
	}
	
	/**
	 * 功能: 取得一个RibbonButtonGroup类型的对象
	 */
	public RibbonButtonGroup createRibbonButtonGroup(int controlType) {
		return (RibbonButtonGroup) this.invoke(this, "createRibbonButtonGroupImpl", new Class<?>[] { int.class }, new Object[] { controlType });
	}
	
	/**
	 * 功能: 取得一个RibbonButtonGroup类型的对象
	 */
	public RibbonButtonGroup createRibbonButtonGroupImpl(int controlType) {
		this.writeLog("RibbonFactory::createRibbonButtonGroup");
		return new RibbonButtonGroup(this.getApplication(), this, controlType);
	}
	
	/**
	 * 功能: 取得一个RibbonCheckBox类型的对象
	 */
	public RibbonCheckBox createRibbonCheckBox(int controlType) {
		return (RibbonCheckBox) this.invoke(this, "createRibbonCheckBoxImpl", new Class<?>[] { int.class }, new Object[] { controlType });
	}
	
	/**
	 * 功能: 取得一个RibbonCheckBox类型的对象
	 */
	public RibbonCheckBox createRibbonCheckBoxImpl(int controlType) {
		this.writeLog("RibbonFactory::createRibbonCheckBox");
		return new RibbonCheckBox(this.getApplication(), this, controlType);
	}
	
	/**
	 * 功能: 取得一个RibbonComboBox类型的对象
	 */
	public RibbonComboBox createRibbonComboBox(int controlType) {
		return (RibbonComboBox) this.invoke(this, "createRibbonComboBoxImpl", new Class<?>[] { int.class }, new Object[] { controlType });
	}
	
	/**
	 * 功能: 取得一个RibbonComboBox类型的对象
	 */
	public RibbonComboBox createRibbonComboBoxImpl(int controlType) {
		this.writeLog("RibbonFactory::createRibbonComboBox");
		return new RibbonComboBox(this.getApplication(), this, controlType);
	}
	
	/**
	 * 功能: 取得一个RibbonDropDown类型的对象
	 */
	public RibbonDropDown createRibbonDropDown(int type) {
		return (RibbonDropDown) this.invoke(this, "createRibbonDropDownImpl", new Class<?>[] { int.class }, new Object[] { type });
	}
	
	/**
	 * 功能: 取得一个RibbonDropDown类型的对象
	 */
	public RibbonDropDown createRibbonDropDownImpl(int type) {
		this.writeLog("RibbonFactory::createRibbonDropDown");
		// The int becomes the drop-down's nativeObject, kept in its own field, while the
		// RibbonControl base gets a null control. The object stays unattached until its
		// create(RibbonControls) is called, which appends a control through addControl with id -1
		// and takes over that control's handle if one is returned.
		return new RibbonDropDown(this.getApplication(), this, type);
	}
	
	/**
	 * 功能: 取得一个RibbonEditBox类型的对象
	 */
	public RibbonEditBox createRibbonEditBox(int type) {
		return (RibbonEditBox) this.invoke(this, "createRibbonEditBoxImpl", new Class<?>[] { int.class }, new Object[] { type });
	}
	
	/**
	 * 功能: 取得一个RibbonEditBox类型的对象
	 */
	public RibbonEditBox createRibbonEditBoxImpl(int type) {
		this.writeLog("RibbonFactory::createRibbonEditBox");
		// Built like the drop-down: type is kept in the edit box's native field, and text and
		// image start as null until their setters are called.
		return new RibbonEditBox(this.getApplication(), this, type);
	}
	
	/**
	 * 功能: 取得一个RibbonGallery类型的对象
	 */
	public RibbonGallery createRibbonGallery(int controlType) {
		return (RibbonGallery) this.invoke(this, "createRibbonGalleryImpl", new Class<?>[] { int.class }, new Object[] { controlType });
	}
	
	/**
	 * 功能: 取得一个RibbonGallery类型的对象
	 */
	public RibbonGallery createRibbonGalleryImpl(int controlType) {
		this.writeLog("RibbonFactory::createRibbonGallery");
		// As with every creator here, the new object goes straight back to the caller and the
		// factory keeps no reference to it.
		return new RibbonGallery(this.getApplication(), this, controlType);
	}
	
	/**
	 * 功能: 取得一个RibbonLabel类型的对象
	 */
	public RibbonLabel createRibbonLabel(int controlType) {
		return (RibbonLabel) this.invoke(this, "createRibbonLabelImpl", new Class<?>[] { int.class }, new Object[] { controlType });
	}
	
	/**
	 * 功能: 取得一个RibbonLabel类型的对象
	 */
	public RibbonLabel createRibbonLabelImpl(int controlType) {
		this.writeLog("RibbonFactory::createRibbonLabel");
		// Two calls with the same controlType give two distinct RibbonLabel objects, because no
		// instance is looked up or reused.
		return new RibbonLabel(this.getApplication(), this, controlType);
	}
	
	/**
	 * 功能: 取得一个RibbonMenu类型的对象
	 */
	public RibbonMenu createRibbonMenu(int controlType) {
		return (RibbonMenu) this.invoke(this, "createRibbonMenuImpl", new Class<?>[] { int.class }, new Object[] { controlType });
	}
	
	/**
	 * 功能: 取得一个RibbonMenu类型的对象
	 */
	public RibbonMenu createRibbonMenuImpl(int controlType) {
		this.writeLog("RibbonFactory::createRibbonMenu");
		return new RibbonMenu(this.getApplication(), this, controlType);
	}
	
	/**
	 * 功能: 取得一个RibbonSeparator类型的对象
	 */
	public RibbonSeparator createRibbonSeparator(int controlType) {
		return (RibbonSeparator) this.invoke(this, "createRibbonSeparatorImpl", new Class<?>[] { int.class }, new Object[] { controlType });
	}
	
	/**
	 * 功能: 取得一个RibbonSeparator类型的对象
	 */
	public RibbonSeparator createRibbonSeparatorImpl(int controlType) {
		this.writeLog("RibbonFactory::createRibbonSeparator");
		return new RibbonSeparator(this.getApplication(), this, controlType);
	}
	
	/**
	 * 功能: 取得一个RibbonSplitButton类型的对象
	 */
	public RibbonSplitButton createRibbonSplitButton(int controlType) {
		return (RibbonSplitButton) this.invoke(this, "createRibbonSplitButtonImpl", new Class<?>[] { int.class }, new Object[] { controlType });
	}
	
	/**
	 * 功能: 取得一个RibbonSplitButton类型的对象
	 */
	public RibbonSplitButton createRibbonSplitButtonImpl(int controlType) {
		this.writeLog("RibbonFactory::createRibbonSplitButton");
		return new RibbonSplitButton(this.getApplication(), this, controlType);
	}
	
	/**
	 * 功能: 取得一个RibbonToggleButton类型的对象
	 */
	public RibbonToggleButton createRibbonToggleButton(int controlType) {
		return (RibbonToggleButton) this.invoke(this, "createRibbonToggleButtonImpl", new Class<?>[] { int.class }, new Object[] { controlType });
	}
	
	/**
	 * 功能: 取得一个RibbonToggleButton类型的对象
	 */
	public RibbonToggleButton createRibbonToggleButtonImpl(int controlType) {
		this.writeLog("RibbonFactory::createRibbonToggleButton");
		return new RibbonToggleButton(this.getApplication(), this, controlType);
	}
	
	/**
	 * 功能: 取得RibbonDropDownItem对象
	 */
	public RibbonDropDownItem createRibbonDropDownItem() {
		// No parameter types or arguments are passed, which matches the parameterless
		// createRibbonDropDownItemImpl.
		return (RibbonDropDownItem) this.invoke(this, "createRibbonDropDownItemImpl", null, null);
	}
	
	/**
	 * 功能: 取得RibbonDropDownItem对象
	 */
	public RibbonDropDownItem createRibbonDropDownItemImpl() {
		this.writeLog("RibbonFactory::createRibbonDropDownItem");
		// The item takes no type value; its label starts as an empty string and its image as null
		// until they are set.
		return new RibbonDropDownItem(this.getApplication(), this);
	}
}
