package vba.office.ribbon;

/**
 * 功能: Ribbon下拉框Ribbon对象实现
 */
public class RibbonDropDown extends RibbonControl 
{
	private int nativeDropDow = 0;
	private String image;
	private int selectIndex;
	
	private static final short clsid = 0x2779;
	
	/**
	 * 功能: 构造
	 * 
	 * @param application 顶层应用
	 * @param parent 父对象
	 * @param nativeObject 本地对象
	 */
	public RibbonDropDown(Object application, Object parent, int nativeObject) {
		// No control info exists yet; mControl stays null until create() attaches one.
		super(application, parent, null);
		// The int passed in is only stored here; the factory supplies its type argument as this
		// value.
		this.nativeDropDow = nativeObject;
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
		this.writeLog("RibbonDropDown::getImage");
		// This value is held only on this Java object and is not sent to the native control.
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
		this.writeLog("RibbonDropDown::setImage(" + value + ")");
		this.image = value;
	}
	
	/**
	 * 功能: 获取此控件的当前所选项打的索引编号
	 * 
	 * @return int
	 */
	public int getSelectedItemIndex() {
		return (Integer) this.invoke(this, "getSelectedItemIndexImpl", null, null);
	}
	
	/**
	 * 功能: 获取此控件的当前所选项打的索引编号
	 * 
	 * @return int
	 */
	public int getSelectedItemIndexImpl() {
		this.writeLog("RibbonDropDown::getSelectedItemIndex");
		// The stored index is returned as set; it is not range-checked against any item list.
		return selectIndex;
	}
	
	/**
	 * 功能: 设置此控件的当前所选项打的索引编号
	 * 
	 * @param value int
	 */
	public void setSelectedItemIndex(int value) {
		this.invoke(this, "setSelectedItemIndexImpl", new Class<?>[] { int.class }, new Object[] { value });
	}
	
	/**
	 * 功能: 设置此控件的当前所选项打的索引编号
	 * 
	 * @param value int
	 */
	public void setSelectedItemIndexImpl(int value) {
		this.writeLog("RibbonDropDown::setSelectedItemIndex("+value+")");
		this.selectIndex = value;
	}
	
	/** 
	 * 功能: 创建下拉框
	 */
	public void create(RibbonControls controls) {
	    invoke(this,"createImpl", new Class<?>[]{RibbonControls.class},new Object[]{controls});
	}
	
	public void createImpl(RibbonControls controls) {
	    writeLog("RibbonDropDown::create(" + controls + ")");
	    // ID -1 appends to the end; after=false has no effect because -1 OR the flag is still -1.
	    // The secondary type 0 and the current label set the new control's kind and caption.
	    RibbonControl contorl = controls.addControl(-1, -1, 0, getLabel(), false);
	    // If the add fails, mControl keeps its old value and no error is raised.
	    if (contorl != null) {
			mControl = contorl.getMContorl();
			if (mControl == null) {
			    return;	        
			}
	    }
	}
}
