/*
 * A layered Swing container with an etched, titled border that acts as a group box for child
 * controls. Radio buttons added or removed through add and remove are also added to or removed
 * from one shared ButtonGroup, so at most one of them stays selected. Disabling the box greys its
 * title and lays a transparent panel over the children; add keeps that panel in front and sized to
 * the box, and enabling removes it. Caption, font, visibility and pointer setters fire
 * property-change events. Picture, tag and border-style members are fixed stubs that store
 * nothing.
 */
package emo.eiobeans;

import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.Serializable;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JLayeredPane;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class EIOGroupBox extends JLayeredPane implements Serializable, IBean{
	private static final long serialVersionUID = -4952511295891298739L;
	/**窗体和控件的大小是否不一致的缩放比例*/
	private double widthScale = 1, heightScale = 1;
	/**
	 * Holds every JRadioButton passed through add, and remove takes a button out again, so the
	 * group's members follow the box's children.
	 */
	private ButtonGroup btnGroup;
	/**鼠标形状*/
	private int mousePointer = 0;
	/**
	 * Only read by setMousePointer: while it is null, pointer value -1 restores the default
	 * cursor.
	 */
	private Cursor customCursor;
	/**标题*/
	private String caption = "Group Box";
	/**边框*/
	private TitledBorder border;
	/**字体*/
	private Font font = EIOConstants.FONT;
	/**可见属性*/
	private boolean visible = true;
	/**控件名称*/
	private String name = "GroupBox";
	
	/**
	 * Transparent overlay that exists only while the box is disabled: setEnabled(false) creates it
	 * and setEnabled(true) removes it and sets this back to null. Marked transient, so it is not
	 * serialized.
	 */
	private transient EPanel enabledPane;
	
	public EIOGroupBox(){
		super();
		// Default size is 216 by 144 before DPI adjustment.
		setSize(UIConstants.DPIAdjust(216), UIConstants.DPIAdjust(144));
		// The group must exist before any child is added, because add registers radio buttons in
		// it.
		btnGroup = new ButtonGroup();
		initial();
	}
	
	/**
	 * 执行控件初始化
	 */
	private void initial(){
		// With no layout manager, children keep whatever bounds they are given.
		setLayout(null);
		setOpaque(true);
		// The title comes from getText, which at this point is the field default "Group Box". The
		// colour and font passed here are then replaced by black and the font field.
		border = new TitledBorder(new EtchedBorder(), getText(), 
				TitledBorder.LEADING, TitledBorder.TOP, EIOConstants.FONT, UIConstants.MESSAGEBOX_FONTCOLOR);
		border.setTitleColor(Color.black);
		border.setTitleFont(font);
		setBorder(border);
	}
	
	/**
	 * Maps a requested layer n to JLayeredPane layer -n at position n. For example, setLayer(c, 2)
	 * puts c in layer -2 at position 2, so larger requested values sit further back. A null
	 * component is ignored.
	 */
	public void setLayer(Component c, int layer) {
		if (c != null) {
			super.setLayer(c, -layer, layer);
		}
	}

	/**
	 * Exceptions raised while adding are caught and discarded. While the box is disabled, the
	 * overlay is switched off during the insertion. It is then switched back on, moved to position
	 * 0 of its layer and stretched to the full box, so the new child stays underneath it.
	 */
	public void add(Component c, Object constraints, int index) {
		try {
			if (!isEnabled() && enabledPane != null) {
				enabledPane.setEnabled(false);
			}
			super.add(c, constraints, index);
			if(c instanceof JRadioButton){
				btnGroup.add((AbstractButton)c);
			}
			if (!isEnabled()) {
				enabledPane.setEnabled(true);
                //将遮罩面板移到本层最前
				setPosition(enabledPane, 0);
				enabledPane.setBounds(0, 0, getWidth(), getHeight());
			}
		} catch (Exception ex) {
		}
	}	
	
	/**
	 * Mirrors add: a removed radio button also leaves the ButtonGroup, and exceptions are
	 * discarded.
	 */
	public void remove(Component c) {
		try {
			super.remove(c);
			if(c instanceof JRadioButton){
				btnGroup.remove((AbstractButton)c);
			}
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Reports the box as focusable in every state, including while disabled.
	 */
	public boolean isFocusable() {
		return true;
	}
	
	/**
	 * 获得控件名称
	 * @return 返回控件名称
	 */
	public String getName(){
		return name;
	}
	
	/**
	 * 设置控件名称
	 * @param name 要设置的控件名称
	 */
	public void setName(String name){
		this.name = name;
		super.setName(this.name);
	}
	
    public boolean isEnabled() {
    	return super.isEnabled();
    }
    
    /**
     * 设置控件是否可用
     */
    public void setEnabled(boolean enabled){
    	// Each call with false builds a fresh overlay. super.add places it without the
    	// radio-button handling done by this class's add.
    	super.setEnabled(enabled);
		if (!enabled) {
			border.setTitleColor(Color.GRAY);
			enabledPane = new EPanel();
			enabledPane.setOpaque(false);
			super.add(enabledPane);
		} else {
			// The restored title colour comes from getForeground, which falls back to
			// UIConstants.OBJECT_FONTCOLOR when no foreground was set.
			border.setTitleColor(getForeground());
			if (enabledPane != null) {
				super.remove(enabledPane);
				enabledPane = null;
			}
		}
    }
    
    /**写Caption属性 即标题*/
    public void setCaption(String sCaption){
    	setText(sCaption);
    }
    
    /**
     * 设置标题
     */
	public void setText(String caption) {
		// The caption event fires only when the text changes, but the border title is updated and
		// repainted on every call.
		String old = this.caption;
		this.caption = caption;
		if(!old.equals(caption)){
			this.firePropertyChange("caption" , old , this.caption);
		}
		border.setTitle(this.caption);
		this.setBorder(this.border);
		repaint();
	}
    
    public String getCaption(){
    	return getText();
    }
    
    public String getText() {
		return this.caption;
	}

	public void setHeight(int height) {
		// Keeps the current location and width and replaces only the height.
		super.setBounds(getX(), getY(), getWidth(),height);
	}

	public void setWidth(int width) {
		super.setBounds(getX(), getY(), width, getHeight());
	}
	/**获得控件左边到表格的左边的长度*/
	public int getLeft() {
		return super.getBounds().x;
	}

	public void setLeft(int left) {
		// Moves horizontally only; the current y is kept.
		super.setLocation(left, super.getY());
	}
	/**获得控件顶边到表格的顶边的长度*/
	public int getTop() {
		return super.getBounds().y;
	}

	public void setTop(int top) {
		super.setLocation(super.getX(), top);
	}

	/*
	 * 可见属性
	 */
    public boolean isVisible() {
        // Returns the stored flag, which setVisible keeps in step with Swing's own visibility.
        return visible;
    }
    
    public void setVisible(boolean visible) {
    	boolean old = this.visible;
    	this.visible = visible;
    	super.setVisible(this.visible);
    	// Component.firePropertyChange for booleans sends nothing when old and new are equal.
    	this.firePropertyChange("visible" , old , this.visible);
    }
    
    public int getSpecialEffect() {
        return -1;
    }
    
    public void setSpecialEffect(int specialEffect) {
    }
    
    public String getControlTipText(){
    	return getToolTipText();
    }

	/**
	 * 获得控件的文本提示
	 */
    public String getToolTipText(){
    	return super.getToolTipText();
    }
    
    public void setControlTipText(String controlTipText){
    	setToolTipText(controlTipText);
    }

	/**
	 * 设置控件的文本提示
	 */
    public void setToolTipText(String text){
    	super.setToolTipText(text);
		// The tip is copied to the overlay that covers the box while it is disabled. An overlay
		// created later by setEnabled(false) does not receive it.
		if (this.enabledPane != null) {
			enabledPane.setToolTipText(text);
		}
    }
    
    public void setForeColor(Color foreColor){
    	setForeground(foreColor);
    }

    /**
     * 设置前景色
     */
	public void setForeground(Color foreColor) {
		 // While disabled the call is ignored, so the grey title stays. A colour passed in that
		 // state is lost, and re-enabling uses the earlier foreground.
		 if(!this.isEnabled())return;
		 super.setForeground(foreColor);
		 border.setTitleColor(foreColor);
	}
		
    public Color getForeColor(){
    	return getForeground();
    }
    
    public void setBackColor(Color backColor){
    	setBackground(backColor);
    }
    
    /**
     * 设置背景色
     */
	public void setBackground(Color color) {
		super.setBackground(color);
	}

    public Color getBackColor(){
    	return getBackground(); 
    }
    
    /**获得背景色*/
    public Color getBackground(){
    	// Without an explicit background, UIConstants.OBJECT_BACKCOLOR is reported instead of the
    	// inherited Swing value.
    	if (isBackgroundSet())
    		return super.getBackground();
		return UIConstants.OBJECT_BACKCOLOR;
	}
    public Color getForeground(){ 
    	// Likewise, UIConstants.OBJECT_FONTCOLOR is the fallback when no foreground was set.
    	if (isForegroundSet())
    		return super.getForeground();
		return UIConstants.OBJECT_FONTCOLOR;
	}

    /**
     * 获得边框样式
     */
    public int getBorderStyle(){
    	return 0;
    }
    
    /**
     * 设置边框样式
     */
    public void setBorderStyle(int borderStyle){
    }
    
    /**获得边框颜色*/
    public Color getBorderColor(){
    	return null;
    }
    
    /**设置边框颜色*/
    public void setBorderColor(Color borderColor){
    }
    
    /**
     * 获得字体
     */
    public Font getFont() {
		// Returns this class's own font field, which setFont keeps equal to the Swing font.
		return font;
	}
	
    /**
     * 设置字体
     */
	public void setFont(Font f) {
		Font old = getFont();
		this.font = f;
		super.setFont(f);
		// The border is null until initial runs, so this guard keeps setFont usable before then.
		if (border != null) {
		    border.setTitleFont(f);
		}
		this.firePropertyChange("font" , old , this.font);
	}

	/**获得鼠标形状图标*/
	public String getMouseIcon(){
		return "";
	}
	
	/**设置鼠标形状图标*/
	public void setMouseIcon(String mouseIcon){
		
	}
	
	/**获得鼠标形状*/
	public int getMousePointer(){
		return this.mousePointer;
	}
	
	/**设置鼠标形状*/
	public void setMousePointer(int mousePointer){
		int old = this.getMousePointer();
		this.mousePointer = mousePointer;
		// 默认鼠标形状
		if (this.mousePointer == -1) {
			if (customCursor == null)
				this.setCursor(Cursor.getDefaultCursor());

			this.firePropertyChange("mousePointer" , old , this.mousePointer);
			return;
		}

		this.setCursor(Cursor.getPredefinedCursor(this.mousePointer));

		this.firePropertyChange("mousePointer" , old , this.mousePointer);
	}
	
    //标签
    public String getTag(){
    	return "";
    }
    public void setTag(String tag){
    }

    /**设置背景图片属性*/
	public void setPicture(String picPath) {
		
	}

    /**获得背景图片属性*/
	public String getPicture() {
		return "";
	}

	/**设置图片显示方式*/
	public void setPictureSizeMode(int pictureSizeMode) {
		
	}

	/**获得图片显示方式*/
	public int getPictureSizeMode() {
		return -1;
	}

	/**设置背景图片的对齐方式*/
	public void setPictureAlignment(int pictureAlignment) {
		
	}

	/**获得背景图片的对齐方式*/
	public int getPictureAlignment() {
		return -1;
	}

	public void setPictureTiling(boolean pictureTiling) {
		
	}

	public boolean isPictureTiling() {
		return false;
	}

	/**
	 * 设置当前区域
	 */
	public void setBounds(Rectangle r) {
		// While disabled, the overlay is given the same rectangle just before the box itself is
		// resized.
		if (!isEnabled() && enabledPane != null) {
			enabledPane.setBounds(r.x, r.y, r.width, r.height);
		}
		super.setBounds(r.x, r.y, r.width, r.height);
	}

	/**设置缩放比例 当前控件不实现方法*/
	public void setZoom(float zoom) {
		
	}

	public Rectangle getBounds() {
		return super.getBounds();
	}

	public void setWidthScale(double widthScale) {
		this.widthScale = widthScale;
	}

	public void setHeightScale(double heightScale) {
		this.heightScale = heightScale;
	}

	/**设置当前控件是否在绘制中 当前控件不需要具体实现*/
	public void setInPaint(boolean inPaint) {
		
	}
	
	/**设置链接单元格属性*/
	public void setLinkedCell(String linkedCell){
		
	}
	
	/**设置列表填充范围属性*/
	public void setListFillRange(String listFillRange){
		
	}
	
	
}
