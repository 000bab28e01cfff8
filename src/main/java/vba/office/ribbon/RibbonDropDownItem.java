package vba.office.ribbon;

import vba.office.OfficeBaseImpl;

/**
 * 功能: 下拉列表项选项Ribbon对象实现
 */
public class RibbonDropDownItem extends OfficeBaseImpl {
	/**
	 * It starts as the empty string rather than null, so getLabel returns a non-null string until
	 * setLabel is given null.
	 */
	private String label = ""; //$NON-NLS-1$
	private String image;
	private static final short clsid = 0x277A;
	
	/**
	 * 功能: 构造
	 * 
	 * @param application 顶层应用
	 * @param parent 父对象
	 */
	public RibbonDropDownItem(Object application, Object parent) {
		super(application, parent);
	}

	/**
	 * 功能: 取得分配给依据 imageMso 属性的控件的图标引用
	 * 
	 * @return String
	 */
	public String getImage() {
		return (String) this.invoke(this, "getImageImpl", null, null);
	}
	
	/**
	 * 功能: 取得分配给依据 imageMso 属性的控件的图标引用
	 * 
	 * @return String
	 */
	public String getImageImpl() {
		this.writeLog("RibbonDropDownItem::getImage");
		// This value is only stored on this object; nothing here pushes it to a native control.
		return image;
	}
	
	/**
	 * 功能: 设置分配给依据 imageMso 属性的控件的图标引用
	 * 
	 * @param value String
	 */
	public void setImage(String value) {
		this.invoke(this, "setImageImpl", new Class<?>[] { String.class }, new Object[] { value });
	}
	
	/**
	 * 功能: 设置分配给依据 imageMso 属性的控件的图标引用
	 * 
	 * @param value String
	 */
	public void setImageImpl(String value) {
		this.writeLog("RibbonDropDownItem::setImage(" + value + ")");
		this.image = value;
	}
	
	/**
	 * 功能: 获取此项所显示的文本名称
	 * 
	 * @return String
	 */
	public String getLabel() {
		return (String) this.invoke(this, "getLabelImpl", null, null);
	}
	
	/**
	 * 功能: 获取此项所显示的文本名称
	 * 
	 * @return String
	 */
	public String getLabelImpl() {
		this.writeLog("RibbonDropDownItem::getLabel");
		return label;
	}
	
	/**
	 * 功能: 设置此项所显示的文本名称
	 * 
	 * @param value String
	 */
	public void setLabel(String value) {
		this.invoke(this, "setLabelImpl", new Class<?>[] { String.class }, new Object[] { value });
	}
	
	/**
	 * 功能: 设置此项所显示的文本名称
	 * 
	 * @param value String
	 */
	public void setLabelImpl(String value) {
		this.writeLog("RibbonDropDownItem::setLabel(" + value + ")");
		// The value, including null, is stored as is, and no native control is updated.
		this.label = value;
	}
}
