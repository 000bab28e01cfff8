package vba.office.ribbon;

/**
 * 功能: Ribbon编辑框Ribbon对象实现
 */
public class RibbonEditBox extends RibbonControl 
{
	private int nativeEditBox = 0;
	private String text;
	private String image;
	private static final short clsid = 0x277B;
	
	/**
	 * 功能: 构造
	 * 
	 * @param application 顶层应用
	 * @param parent 父对象
	 * @param nativeEditBox 本地对象
	 */
	public RibbonEditBox(Object application, Object parent, int nativeEditBox) {
		// The control info is null at first; createImpl fills in mControl.
		super(application, parent, null);
		this.nativeEditBox = nativeEditBox;
	}

	/**
	 * 功能: 取得编辑框文本框种的内容
	 * 
	 * @return String
	 */
	@Override
	public String getText() {
		return (String) this.invoke(this, "getTextImpl", null, null);
	}
	
	/**
	 * 功能: 取得编辑框文本框种的内容
	 * 
	 * @return String
	 */
	@Override
	public String getTextImpl() {
		this.writeLog("RibbonEditBox::getText");
		// This overrides the base text accessors, so the text lives only in this field and is not
		// read from mControl.
		return text;
	}
	
	/**
	 * 功能: 设置编辑框文本框种的内容
	 * 
	 * @param value String
	 */
	@Override
	public void setText(String value) {
		this.invoke(this, "setTextImpl", new Class<?>[] { String.class }, new Object[] { value });
	}
	
	/**
	 * 功能: 设置编辑框文本框种的内容
	 * 
	 * @param value String
	 */
	@Override
	public void setTextImpl(String value) {
		this.writeLog("RibbonEditBox::setText(" + value + ")");
		// Setting the text only changes this field and has no effect on the native edit box.
		this.text = value;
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
		this.writeLog("RibbonEditBox::getImage");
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
		this.writeLog("RibbonEditBox::setImage(" + value + ")");
		this.image = value;
	}
	
	/** 
	 * 功能: 创建编辑框
	 */
	public void create(RibbonControls controls) {
	    invoke(this,"createImpl", new Class<?>[]{RibbonControls.class},new Object[]{controls});
	}
	
	public void createImpl(RibbonControls controls) {
	    writeLog("RibbonEditBox::create(" + controls + ")");
	    // Appends with ID -1, so the after flag has no effect. It uses secondary type 0, the same
	    // as the drop-down, and takes the current label as the caption.
	    RibbonControl editBoxControl = controls.addControl(-1, -1, 0, getLabel(), false);
	    // A null result leaves mControl unchanged, so the edit box stays unattached without any
	    // error.
	    if (editBoxControl != null) {
			mControl = editBoxControl.getMContorl();
			if (mControl == null) {
			    return;	        
			}  
	    }
	}
}
