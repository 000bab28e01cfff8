/*
 * A form-control button bean built on EButton that exposes property-style accessors and fires a
 * PropertyChangeEvent from several setters, so a designer can follow edits. It keeps its own
 * width, height, text, name and visible fields next to Swing's state. getWidth and getHeight
 * return the stored width and height only while paint has raised inPaint. paint draws the button
 * unscaled inside a FormWindow or EIOGroupBox, and elsewhere scales the Graphics by widthScale and
 * heightScale.
 */
package emo.eiobeans;

import emo.ebeans.EButton;
import emo.ebeans.UIConstants;

import app.view.control.FormWindow;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.Serializable;

import javax.swing.Icon;

/**
 * EIOButton按钮组件
 */
public class EIOButton extends EButton implements Serializable, IBean {

	private static final long serialVersionUID = -540996519967687526L;
	private String name;// 组件名称
	private String text;// 组件标题文本
	private int mousePointer = 0;// 当鼠标移动到该组件上显示的鼠标指针形状
	private Cursor customCursor;// 自定义的鼠标指针图标
	private String mnemonicChar;// 助记字符
	private String onAction;

	/**
	 * Default size of 71 by 23 scaled pixels, applied by every constructor. Field initializers run
	 * after the super(...) call but before the constructor body, so these values are ready for
	 * setSize. They are also the sizes reported while inPaint is set.
	 */
	private int width = UIConstants.DPIAdjust(71);// 组件的宽度
	private int height = UIConstants.DPIAdjust(23);// 组件的高度
	/**
	 * Captured once from the bounds at construction and afterwards updated only by setTop and
	 * setLeft. They serve as the old values in the change events, while getTop and getLeft read
	 * the live bounds.
	 */
	private int top = this.getBounds().y;// 组件上边缘的坐标值
	private int left = this.getBounds().x;// 组件左边缘的坐标值

	private boolean inPaint;// 是否正在绘制
	private double widthScale = 1.0;// 宽度缩放倍数
	private double heightScale = 1.0;// 高度缩放倍数
	private boolean visible = true;// 组件是否可见

	public EIOButton() {
		super("EIOButton", null);
		super.setSize(width, height);
		// Sets one extra bit in the inherited type field on top of whatever EButton set.
		type = type | 0x40000000;
	}
	public EIOButton(String text) {
		super(text, null);
		super.setSize(width, height);
		type = type | 0x40000000;
	}
	public EIOButton(Icon icon) {
		super(icon);
		super.setSize(width, height);
		type = type | 0x40000000;
	}
	public EIOButton(String text, Icon icon) {
		super(text, icon);
		super.setSize(width, height);
		type = type | 0x40000000;
	}

	/**
	 * 获取或设置组件标题文本
	 * <p>通常该属性显示在组件的表面</p>
	 */
	@Override
	public void setText(String text) {
		// getText returns this cached copy rather than asking the superclass.
		this.text = text;
		super.setText(this.text);
	}
	@Override
	public String getText() {
		return text;
	}

	/**
	 * 获取或设置组件的提示文本
	 * <p>当鼠标停留在该组件上时该属性值显示在一个提示框中</p>
	 */
	@Override
	public void setToolTipText(String toolTipText) {
		String old = getToolTipText();
		// The argument must not be null. An empty string is stored as null, which makes Swing show
		// no tooltip.
		if (toolTipText.equals("")) {
			toolTipText = null;
		}
		super.setToolTipText(toolTipText);
		firePropertyChange("toolTipText", old, toolTipText);
	}
	@Override
	public String getToolTipText() {
		return super.getToolTipText();
	}

	/**
	 * 获取或设置组件标题文本的字号设置
	 */
	@Override
	public Font getFont() {
		return super.getFont();
	}
	@Override
	public void setFont(Font font) {
		super.setFont(font);
	}

	/**
	 * 获取或设置组件标题文本的颜色
	 */
	public void setForeColor(Color fore) {
		setForeground(fore);
	}
	@Override
	public void setForeground(Color fore) {
		super.setForeground(fore);
	}
	@Override
	public Color getForeground() {
		// Falls back to UIConstants.OBJECT_FONTCOLOR when no foreground has been set on this
		// component itself, instead of inheriting the parent's color.
		if (isForegroundSet()) {
			return super.getForeground();
		} else {
			return UIConstants.OBJECT_FONTCOLOR;
		}
	}
	public Color getForeColor() {
		return getForeground();
	}

	/**
	 * 获取或设置当鼠标处于浮动状态时要显示的鼠标形状，即鼠标指针的外形
	 * <p>-1 表示默认指针，其他值为 {@link Cursor} 的预定义指针类型</p>
	 */
	public int getMousePointer() {
		return mousePointer;
	}
	/**
	 * A value of -1 restores the default cursor when customCursor is null. Any other value goes to
	 * Cursor.getPredefinedCursor, which throws IllegalArgumentException outside its predefined
	 * range. The change event fires on both paths.
	 */
	public void setMousePointer(int mousePointer) {
		int old = getMousePointer();
		this.mousePointer = mousePointer;
		if (this.mousePointer == -1) {
			if (customCursor == null) {
				this.setCursor(Cursor.getDefaultCursor());
			}
			firePropertyChange("mousePointer", old, this.mousePointer);
			return;
		}
		this.setCursor(Cursor.getPredefinedCursor(this.mousePointer));
		firePropertyChange("mousePointer", old, this.mousePointer);
	}

	/**
	 * 获取或设置对应该组件的快捷字符
	 */
	public void setMnemonicChar(String mnemonicChar) {
		String old = getMnemonicChar();
		this.mnemonicChar = mnemonicChar;
		// null, the literal text "null" and the empty string all clear the mnemonic with -1.
		// Otherwise only the first character is used, for example "Save" gives 'S', and only this
		// branch fires mnemonicChar.
		if (mnemonicChar == null || mnemonicChar.equals("null") || mnemonicChar.equals("")) {
			this.setMnemonic(-1);
		} else {
			this.setMnemonic(mnemonicChar.charAt(0));
			firePropertyChange("mnemonicChar", old, mnemonicChar);
		}
	}
	public String getMnemonicChar() {
		return mnemonicChar;
	}

	/**
	 * 获取或设置系统用于识别该组件的名称
	 * <p>组件名称只用于程序内部，不会在窗体上显示</p>
	 */
	public void setName(String name) {
		String old = getName();
		this.name = name;
		// The local copy backs getName, and super.setName keeps Component's name in step with it.
		super.setName(this.name);
	}
	public String getName() {
		return this.name;
	}

	public void setCaption(String caption) {

	}
	public String getCaption() {
		return null;
	};

	public boolean isWordWrap() {
		return false;
	}

	public int getBackStyle() {
		return -1;
	}
	public void setBackStyle(int backStyle) {
	}

	public String getAccelerator() {
		return null;
	}
	public void setAccelerator(String accelerator) {
	}

	public void setBackColor(Color back) {
	}
	public Color getBackColor() {
		return null;
	};

	public String getControlTipText() {
		return "";
	}
	public void setControlTipText(String controlTipText) {
	};

	public boolean isLocked() {
		return false;
	}
	public void setLocked(boolean locked) {
	}

	public void setMouseIcon(String mouseIcon) {
	}
	public String getMouseIcon() {
		return null;
	};

	public String getPicture() {
		return null;
	};
	public void setPicture(String picture) {
	}

	public int getPicturePosition() {
		return -1;
	}
	public void setPicturePosition(int picturePosition) {
	}

	public boolean isTabStop() {
		return false;
	}
	public void setTabStop(boolean tabStop) {
	}

	public String getTag() {
		return null;
	}
	public void setTag(String tag) {
	}

	public void setWordWrap(boolean wordWrap) {
	}
	public boolean getWordWrap() {
		return false;
	}

	@Override
	public void setZoom(float Zoom) {
	}

	/**
	 * 获取或设置组件上边缘的坐标值
	 */
	@Override
	public int getTop() {
		return this.getBounds().y;
	}
	@Override
	public void setTop(int top) {
		// The old value is the last value passed here (or the y at construction), not necessarily
		// the current bounds.
		int old = this.top;
		this.top = top;
		Rectangle r = getBounds();
		setBounds(r.x, this.top, r.width, r.height);
		firePropertyChange("top", old, this.top);
	}

	/**
	 * 获取或设置组件左边缘距离显示窗体的坐标值
	 */
	@Override
	public int getLeft() {
		return this.getBounds().x;
	}
	@Override
	public void setLeft(int left) {
		int old = this.left;
		this.left = left;
		Rectangle r = getBounds();
		setBounds(this.left, r.y, r.width, r.height);
		firePropertyChange("left", old, this.left);
	}

	/**
	 * 获取或设置组件的宽度
	 */
	@Override
	public int getWidth() {
		// While inPaint is set, this returns the stored width so that painting under the scaled
		// Graphics works at the unscaled size; otherwise it returns Swing's real width. Example:
		// with a stored width of 71 and a widthScale of 2, the drawn button covers 142 pixels.
		if (this.inPaint) {
			return width;
		}
		return super.getWidth();
	}
	@Override
	public void setWidth(int width) {
		int old = this.width;
		// Also becomes the width reported during scaled painting.
		this.width = width;
		Rectangle r = getBounds();
		setBounds(r.x, r.y, this.width, r.height);
		firePropertyChange("width", old, this.width);
	}

	/**
	 * 获取或设置组件的高度
	 */
	@Override
	public int getHeight() {
		if (this.inPaint) {
			return height;
		}
		return super.getHeight();
	}
	@Override
	public void setHeight(int height) {
		int old = this.height;
		// Also becomes the height reported during scaled painting.
		this.height = height;
		Rectangle r = getBounds();
		setBounds(r.x, r.y, r.width, this.height);
		firePropertyChange("height", old, this.height);
	}

	/**
	 * 获取或设置组件的范围
	 */
	@Override
	public Rectangle getBounds() {
		return super.getBounds();
	}
	@Override
	public void setBounds(Rectangle bounds) {
		super.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
	}

	/**
	 * 获取或设置组件的可见性
	 */
	@Override
	public void setVisible(boolean visible) {
		boolean old = this.visible;
		this.visible = visible;
		super.setVisible(this.visible);
		firePropertyChange("visible", old, this.visible);
	}
	@Override
	public boolean isVisible() {
		// Answers from the field set by setVisible rather than from Component's own state.
		return this.visible;
	}

	/**
	 * 获取或设置组件是否可用
	 */
	@Override
	public boolean isEnabled() {
		return super.isEnabled();
	}
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}

	@Override
	public void paint(Graphics _g) {
		Container container = getParent();
		// Inside a FormWindow or EIOGroupBox the button paints at its real size, with no scaling
		// and without inPaint.
		if(container != null && (container instanceof FormWindow || container instanceof EIOGroupBox)) {
			super.paint(_g);
			return;
		}
		Graphics2D g = (Graphics2D)_g;
		// Example: a widthScale of 1.5 and a stored width of 71 make the button span about 106
		// pixels.
		g.scale(widthScale, heightScale);
		inPaint = true;
		try {
			// Any Throwable from painting is swallowed, so the line after this block always clears
			// inPaint.
			super.paint(g);
		} catch (Throwable e) {
		}
		inPaint = false;
	}

	@Override
	public void setWidthScale(double widthScale) {
		this.widthScale = widthScale;
	}
	@Override
	public void setHeightScale(double heightScale) {
		this.heightScale = heightScale;
	}
	@Override
	public void setInPaint(boolean b) {
		inPaint = b;
	}

	@Override
	public void setLinkedCell(String cell) {

	}
	@Override
	public void setListFillRange(String listFillRange) {

	}

	/**
	 * 获取或设置点击该组件时触发事件
	 */
	public void setOnAction(String onAction) {
		// Stores the action name and fires onAction so a designer sees the new value.
		String old = this.getOnAction();
		this.onAction = onAction;
		firePropertyChange("onAction", old, this.onAction);
	}
	public String getOnAction() {
		return this.onAction;
	}
}
