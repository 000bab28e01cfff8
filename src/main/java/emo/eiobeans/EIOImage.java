/*
 * An image control built on a label that shows a picture loaded from a file path, with a black
 * line border and a default size of 71 by 71 before DPI adjustment. It keeps its own width,
 * height, left and top fields and fires property changes when they are set. When painted inside a
 * parent that is neither a FormWindow nor an EIOGroupBox, it scales the graphics by widthScale and
 * heightScale. During that scaled paint, getWidth and getHeight report the stored size instead of
 * the real one. Picture-mode, border, tag and auto-size members are fixed stubs.
 */
package emo.eiobeans;

import emo.ebeans.ELabel;
import emo.ebeans.UIConstants;

import app.view.control.FormWindow;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.border.LineBorder;

/**
 * 图片组件类
 */

public class EIOImage extends ELabel implements Serializable, IBean{
	private static final long serialVersionUID = -6644632970271264684L;
	/**组件宽度*/
	private int width = UIConstants.DPIAdjust(71);
	/**组件高度*/
	private int height = UIConstants.DPIAdjust(71);
	/**距离表格顶边的大小*/
	private int top = getBounds().y;
	/**距离表格左边的大小*/
	private int left = getBounds().x;
	private Cursor customCursor;
	/**是否在绘制中*/
	private boolean inPaint;
	/**窗体和控件的大小是否不一致的缩放比例*/
	private double widthScale = 1, heightScale = 1;
	/**标准属性*/
	private String controlTipText = "";
	/**
	 * -1 stands for the default cursor, as handled in setMousePointer.
	 */
	private int mousePointer = -1;
	private String picture = "null";
	private boolean visible = true;
	/**组件名称*/
	private String name = "Image";
	
	public EIOImage(){
		super();
		// Sets the real size from the width and height fields, so the stored and real sizes start
		// equal.
		super.setSize(width, height);
		initComponents();
		this.setOpaque(true);
		/**设置组件初始为可获得焦点的状态*/
		this.setFocusable(true);
	}
	
	/**
	 * 加载对象的属性
	 */
	private void initComponents() {
		// Any non-zero back style makes the label opaque, so 1 gives an opaque background.
		setBackStyle( 1);
		setBorder(new LineBorder(Color.BLACK));
		// The preferred size is 200 by 200 before DPI adjustment and is independent of the 71 by
		// 71 actual size.
		setPreferredSize(new Dimension(UIConstants.DPIAdjust(200), UIConstants.DPIAdjust(200)));
		super.setCursor(Cursor.getDefaultCursor());
		setDoubleBuffered(true);
		setText("");
		setFocusable(true);
	}


	/**
	 * Always returns an empty string, whatever text was set on the label.
	 */
	public String getText() {
		return "";
	}
	
	public String getName(){
		return this.name;
	}
	
	public void setName(String name){
		this.name = name;
		super.setName(this.name);
	}
	
    public boolean isEnabled() {
    	return super.isEnabled();
    }
    
    public void setEnabled(boolean enabled){
    	super.setEnabled(enabled);
    }
	
	/**
	 * 获得图片url的对应字符串
	 */
	public String getPicture(){
		return picture;
	}
	
	/**
	 * 设置图片url的对应字符串
	 */
	public void setPicture(String picture) {
		// A null path clears the icon. Otherwise ImageIcon reads the file named by the path, and
		// it does not throw when the file is missing.
		ImageIcon img = null;
		if (picture != null) {
			img = new ImageIcon(picture);
		}
		setIcon(img);
	}
	
	public void setIcon(Icon img) {
		Icon old = this.getIcon();
		super.setIcon(img);
		this.firePropertyChange("icon" , old , img);
	}
	
	/**
	 * 获得图片icon
	 */
	public Icon getIcon(){
		return super.getIcon();
	}
	
	/**
	 * 此方法判断图片是否填充整个组件
	 * @return 是否填充
	 */
	public boolean isPictureTiling(){
		return false;
	}
	
	/**
	 * 此方法设置图片是否填充整个组件,当前组件不需要具体实现
	 * @param pictureTiling 是否填充
	 */
	public void setPictureTiling(boolean pictureTiling){
		
	}
	
	/**
	 * 获得图片大小模式,当前组件不需要具体实现
	 */
	public int getPictureSizeMode(){
		return 0;
	}
	
	/**
	 * 设置图片大小模式,当前组件不需要具体实现
	 * @param pictureSizeMode 图片大小模式
	 */
	public void setPictureSizeMode(int pictureSizeMode){
		
	}
	
	/**
	 * 此方法获得图片内容的 位置的属性，当前组件不需要具体实现
	 */
	public int getPictureAlignment(){
		return 0;
	}
	
	/**
	 * 此方法设置图片内容的 位置的属性，当前组件不需要具体实现
	 * @param pictureAlignment 图片位置
	 */
	public void setPictureAlignment(int pictureAlignment){
		
	}
	
	/**
	 * 获得边框颜色
	 */
	public Color getBorderColor(){
    	return null;
    }
    
    /**
     * 设置边框颜色
     */
    public void setBorderColor(Color borderColor){
    	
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
	
	public String getControlTipText(){
		return this.getToolTipText();
	}
	
	public String getToolTipText(){
		return super.getToolTipText();
	}

	public void setControlTipText(String controlTipText){
		setToolTipText(controlTipText);
	}
	
	/**
	 * 设置文本提示，当文本提示为空字符串时,将文本提示设为null,以保证提示不会出现
	 */
	public void setToolTipText(String s) {
		String old = this.getToolTipText();
		if ("".equals(s)) {
			s = null;
		}
		// The field keeps the normalized value, but getControlTipText reads Swing's tooltip
		// instead.
		this.controlTipText = s;
		super.setToolTipText(s);
		
		this.firePropertyChange("toolTipText" , old , s);
	}
	
//  标签
	public String getTag(){
		return "";
	}
	
	public void setTag(String tag){
	}
	
	public int getMousePointer(){
		return this.mousePointer;
	}
	
	/**
	 * 设置鼠标形状属性
	 */
	public void setMousePointer(int mousePointer){
		int old = this.getMousePointer();
		this.mousePointer = mousePointer;
		// 默认鼠标形状
		if (this.mousePointer == -1) {
			if (customCursor == null)
				setCursor(Cursor.getDefaultCursor());

			this.firePropertyChange("mousePointer" , old , this.mousePointer);
			return;
		}

		setCursor(Cursor.getPredefinedCursor(this.mousePointer));

		this.firePropertyChange("mousePointer" , old , this.mousePointer);
	}
	public String getMouseIcon(){
		return "";
	}
	
	public void setMouseIcon(String mouseIcon){
		
	}
	
	/**
	 * 此方法判断当前组件是否自适应大小
	 */
	public boolean isAutoSize(){
		return false;
	}
	
	/**
	 * 此方法设置当前组件是否自适应大小
	 */
	public void setAutoSize(boolean autoSize){
		
	}
	
	public int getSpecialEffect(){
		return 0;
	}
	
	public void setSpecialEffect(int specialEffect){
		
	}
	
	public int getBackStyle() {
		// Reports 0 when opaque and 1 when transparent.
		return this.isOpaque() ? 0 : 1;
	}
	
	public boolean isOpaque() {
		return super.isOpaque();
	}
	
	public void setBackStyle(int backStyle) {
		// 0 makes the label transparent; any other value makes it opaque.
		this.setOpaque(backStyle != 0);
	}
	
	public void setOpaque(boolean b) {
		super.setOpaque(b);
	}
	
	public void setWidth(int width) {
		// Stores the width that getWidth reports during a scaled paint, and resizes the real
		// bounds to the same value.
		int old = this.width;
		this.width = width;
		Rectangle r = getBounds();
		setBounds(r.x, r.y, this.width, r.height);
		
		this.firePropertyChange("width" , old , this.width);
	}
	
	public int getWidth(){
		// During a scaled paint the label lays itself out at the stored size, and g2.scale
		// stretches the result. For example, with a stored width of 71 and widthScale 2, the
		// content is drawn 142 pixels wide.
		if (inPaint) {
			return this.width;
		}
		return super.getWidth();
	}
	
	public void setHeight(int height) {
		int old = this.height;
		this.height = height;
		Rectangle r = getBounds();
		setBounds(r.x, r.y, r.width, this.height);
		
		this.firePropertyChange("height" , old , this.height);
	}
	
	public int getHeight(){
		if (inPaint) {
			return this.height;
		}
		return super.getHeight();
	}
	
	/**
	 * 获得左边的距离
	 */
	public int getLeft() {
		// Reads the real bounds; the left field only records the last value given to setLeft, for
		// use as the event's old value.
		return getBounds().x;
	}

	/**
	 * 设置左边的距离
	 */
	public void setLeft(int left) {
		int old = this.left;
		this.left = left;
		Rectangle r = getBounds();
		setBounds(this.left, r.y, r.width, r.height);
		
		this.firePropertyChange("left" , old , this.left);
	}

	/**
	 * 获得顶边的距离
	 */
	public int getTop() {
		return getBounds().y;
	}
	
	/**
	 * 设置顶边的距离
	 */
	public void setTop(int top) {
		int old = this.top;
		this.top = top;
		Rectangle r = getBounds();
		setBounds(r.x, this.top, r.width, r.height);
		
		this.firePropertyChange("top" , old , this.top);
	}
	
	
    /**
     * 获得控件的可见属性
     */
    public boolean isVisible() {
        return visible;
    }
    
    /**
     * 设置控件的可见属性
     */
    public void setVisible(boolean visible) {
    	boolean old = this.visible;
    	this.visible = visible;
    	super.setVisible(this.visible);
    	this.firePropertyChange("visible" , old , this.visible);
    }

	public void setForeColor(Color foreColor){
		super.setForeground(foreColor);
	}

    /**
     * 设置前景色
     */
	public void setForeground(Color foreColor) {
		super.setForeground(foreColor);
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
	public void setBackground(Color backColor) {
		super.setBackground(backColor);
	}

    public Color getBackColor(){
    	return getBackground();
    }
	
    /**
     * 获得背景色
     */
    public Color getBackground(){
		return super.getBackground();
	}

	/**
	 * 获得前景色
	 */
    public Color getForeground(){
		return super.getForeground();
	}
    
    public Rectangle getBoudns(){
    	return super.getBounds();
    }
    
	public void setBounds(Rectangle r) {
		super.setBounds(r.x, r.y, r.width, r.height);
	}
	
	/**设置缩放比例 当前控件不实现方法*/
	public void setZoom(float zoom) {
		
	}

	/**
	 * 绘制组件
	 */
	public void paint(Graphics g) {
		Container parent = this.getParent();
		// Inside a FormWindow or EIOGroupBox the label paints unscaled. Elsewhere inPaint is
		// raised around the scaled paint so that getWidth and getHeight switch to the stored size.
		if(parent != null && (parent instanceof FormWindow || parent instanceof EIOGroupBox)){
			super.paint(g);
		}else{
			Graphics2D g2 = (Graphics2D) g;
			g2.scale(widthScale, heightScale);
			inPaint = true;
			super.paint(g2);
			inPaint = false;
		}
	}
	
	public void setWidthScale(double widthScale) {
		this.widthScale = widthScale;
	}

	public void setHeightScale(double heightScale) {
		this.heightScale = heightScale;
	}
	
	/**设置当前控件是否在绘制中*/
	public void setInPaint(boolean inPaint) {
		// Lets a caller put getWidth and getHeight onto the stored size outside paint as well.
		this.inPaint = inPaint;
	}

	/**设置链接单元格属性*/
	public void setLinkedCell(String linkedCell){
		
	}
	
	/**设置列表填充范围属性*/
	public void setListFillRange(String listFillRange){
		
	}

}
