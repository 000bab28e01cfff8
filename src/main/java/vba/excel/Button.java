/*
 * Wraps a button drawn on a sheet in a VBA-style object model. The constructor takes the button
 * component from the shape's first solid object and keeps it in eioButton. Caption, text, name,
 * enabled state, accelerator and macro calls go to that component. Size, position, visibility,
 * locking and alignment calls go to the shape. Many other properties return fixed defaults, and
 * their setters do nothing. Copy and cut briefly select the shape so the application's copy action
 * and clipboard transfer act on it.
 */
package vba.excel;

import emo.eiobeans.EIOButton;
import emo.interfaces.graphics.ISolidObject;

import app.clipboard.ShapeObject;
import app.view.control.ControlEditor;
import tools.graphics.shape.ShapeBase;

import java.awt.Component;

import vba.office.OfficeBaseImpl;
import vba.office.Utilities;
import vba.word.WPUtil;

public class Button extends OfficeBaseImpl {
	private static final short clsid = 2239;
	
	private ShapeBase shape;
	private EIOButton eioButton;
	/**
	 * Held as the concrete Application, because copyPicture needs its action and clipboard
	 * methods.
	 */
	private Application app;
	
	public Button(Object application, Object parent, ShapeBase shape){
		super(application, parent);
		this.shape = shape;
		this.app = (Application)application;
		
		// The shape must be a ShapeObject, and the first solid object's data must be a
		// ControlEditor, or these casts throw ClassCastException.
		ISolidObject[] atoms = ((ShapeObject)shape).getSolidObjects();
		if(atoms != null && atoms.length > 0){
			Object o = atoms[0].getDataByPointer();
			Component comp = ((ControlEditor)o).getComponent2();
			
			// eioButton stays null if there are no solid objects or the component is not an
			// EIOButton; getCharacters and getFont return null in that case.
			if(comp instanceof EIOButton){
				eioButton = (EIOButton)comp;
			}
		}
	}
	
	/**
	 * 与accelerator有关
	 * 
	 * @return
	 */
	public Object getAccelerator()
	{
		return eioButton.getAccelerator();
	}

	public void setAccelerator(Object value)
	{
		eioButton.setAccelerator((String)value);
	}
	
	public boolean isAddIndent()
	{
		return false;
	}
	
	public void setAddIndent(boolean addIndent)
	{
	}
	
	@Override
	public Application getApplication()
	{
		return null;
	}
	
	public Object getAutoScaleFont()
	{
		return null;
	}
	
	public void setAutoScaleFont(Object autoScaleFont)
	{
	}
	
	/**
	 * 指定控件是否会随文本值的改变而进行调整。
	 * @return
	 */
	public boolean isAutoSize()
	{
		return false;
	}
	
	public void setAutoSize(boolean autoSize)
	{
		shape.setAutoSize(autoSize);
	}
	
	public Range getBottomRightCell()
	{
		return null;
	}
	
	public boolean isCancelButton()
	{
		return false;
	}
	
	public void setCancelButton(boolean value)
	{
	}
	
	public String getCaption()
	{		
		return eioButton.getCaption();
	}
	
	public void setCaption(String value)
	{
		eioButton.setCaption(value);
	}
	
	public EIOCharacters getCharacters(Object start, Object length)
	{
		// start and length are logged only; the returned characters object covers the whole
		// button.
		writeLog("Button::characters(" + start + "," + length + ")");
		
		if(eioButton != null){
			return new EIOCharacters(this.getApplication(), this, eioButton);
		}
		else
		{
			return null;
		}
	}
	
	public boolean isDefaultButton()
	{
		return false;
	}
	
	public void setDefaultButton(boolean value)
	{
	}
	
	public boolean isDismissButton()
	{
		return false;
	}
	
	public void setDismissButton(boolean value)
	{
	}
	
	public boolean isEnabled()
	{
		return eioButton.isEnabled();
	}
	
	public void setEnabled(boolean value)
	{
		eioButton.setEnabled(value);
	}
	
	public EIOFont getFont()
	{
		// Passes getParent() as the parent, rather than this button as getCharacters does.
		if(eioButton != null){
			return new EIOFont(this.getApplication(), getParent(), eioButton);
		}else
			return null;
	}
	
	public String getFormula()
	{
		return "";
	}
	
	public void setFormula(String formula)
	{
	}
	
	/**
	 * 外接矩形的高度
	 * 
	 * @return
	 */
	public double getHeight()
	{
		// Converts the stored pixel height to points and rounds it to two decimals. The float cast
		// then limits the returned double to float precision.
		return (float)WPUtil.round(Utilities.pixelToPoint((float)shape.getHeight()), 2);
	}
	
	public void setHeight(double height)
	{
		// Reverses getHeight, turning the point value back into pixels for the shape.
		shape.setHeight(Utilities.pointToFloatPixel((float)height));
	}
	
	public boolean isHelpButton()
	{
		return false;
	}
	
	public void setHelpButton(boolean value)
	{
	}
	
	/**
	 * 用于确定水平对齐方式
	 * 
	 * @return
	 */
	public Object getHorizontalAlignment()
	{
		return null;
	}
	
	/**
	 * 非数字参数时按1处理
	 * 
	 * @param value
	 */
	public void setHorizontalAlignment(Object value)
	{
		int alignment = 1;
		
		// Non-numeric values keep the default of 1. Numbers are cut to an int, so 2.7 becomes 2.
		if(value instanceof Number)
			alignment = ((Number)value).intValue();
		
		shape.setHorizontalAlignmentCode(alignment);
	}
	
	public int getIndex()
	{
		return 0;
	}

	/**
	 * 获得外接矩形的left坐标值
	 * 
	 * @return
	 */
	public double getLeft()
	{
		return 0.0;
	}
	 
	public void setLeft(double value)
	{
		// Unlike the height setter, this passes the value to the shape without any point-to-pixel
		// conversion.
		shape.setLeft((float)value);
	}
	
	/**
	 * 指定绘制对象是否处于锁定位置
	 * 
	 * @return
	 */
	public boolean isLocked()
	{
		return shape.isLockLocation();	
	}

	public void setLocked(boolean value)
	{
		shape.setLockLocation(value);
	}

	public boolean isLockedText()
	{
		return false;
	}

	public void setLockedText(boolean value)
	{
	}

	public String getName()
	{
		return eioButton.getName();
	}

	public void setName(String value)
	{
		eioButton.setName(value);
	}

	public String getOnAction()
	{
		return eioButton.getOnAction();
	}

	public void setOnAction(String value)
	{
		eioButton.setOnAction(value);
	}

	/**
	 * 按钮文本旋转度
	 * 
	 * @return
	 */
	public Object getOrientation()
	{
		return null;
	}

	public void setOrientation(Object value)
	{
	}

	public Object getPhoneticAccelerator()
	{
		return null;
	}

	public void setPhoneticAccelerator(Object value)
	{
	}

	public Object getPlacement()
	{
		return null;
	}

	public void setPlacement(Object value)
	{
	}

	public boolean isPrintObject()
	{
		return false;
	}

	public void setPrintObject(boolean value)
	{
	}

	/**
	 * 获取文本方向值
	 * 
	 * @return
	 */
	public int getReadingOrder()
	{
		return 0;
	}

	public void setReadingOrder(int value)
	{
	}

	public ShapeRange getShapeRange()
	{
		return null;
	}

	public String getText()
	{
		return eioButton.getText();
	}

	public void setText(String text)
	{
		eioButton.setText(text);
	}
	
	/**
	 * 外接矩阵的top的坐标
	 * 
	 * @return
	 */
	public double getTop()
	{
		// Returned as the shape stores it, with no pixel-to-point conversion.
		return shape.getTop();
	}

	/**
	 * 为对象左上角设置垂直位置(相对于工作表窗口)
	 * 
	 * @param value
	 */
	public void setTop(double value)
	{
		shape.setTop((float)value);
	}
	
	public Range getTopLeftCell()
	{
		writeLog("Button::getTopLeftCell");
		return null;
	}
	
	/**
	 * 获得控件的垂直对齐方式 
	 * 
	 * @return
	 */
	public Object getVerticalAlignment()
	{
		// Returns the shape's stored code as is, so it reads back whatever setVerticalAlignment
		// last stored.
		return shape.getVerticalAlignmentCode();
	}

	/**
	 * 设置控件的垂直对齐方式，非数字参数时按1处理
	 * 
	 * @param value
	 */
	public void setVerticalAlignment(Object value)
	{
		int alignment = 1;
		
		// Same rule as setHorizontalAlignment: anything that is not a Number becomes 1, and 3.9
		// becomes 3.
		if(value instanceof Number)
			alignment = ((Number)value).intValue();
		
		shape.setVerticalAlignmentCode(alignment);
	}
	
	/**
	 * 是否显示控件
	 * 
	 * @return
	 */
	public boolean isVisible()
	{
		return shape.isVisible();
	}
	
	public void setVisible(boolean value)
	{
		shape.setVisible(value);
	}
	
	public double getWidth()
	{
		// Width is returned as the shape stores it, unlike getHeight, which converts to points.
		return shape.getWidth();
	}
	
	public void setWidth(double value)
	{
		shape.setWidth((float) value);
	}
	
	/**
	 * 获得按钮的堆积次序
	 * 
	 * @return
	 */
	public int getZOrder()
	{
		// Layer indexes start at 0, so adding 1 makes the order start at 1: the bottom layer 0
		// reports 1.
		return shape.getLayerIndex() + 1;
	}
	
	public Object checkSpelling(Object customDictionary, Object ignoreUppercase, Object mainDictionary, Object customDictionaries)
	{
		return null;
	}
	
	/**
	 * @param appearance
	 * @param format
	 * @return
	 */
	public Object copyPicture(int appearance, int format)
	{
		// Remembers the earlier selection so the temporary selection below can be undone
		// afterwards.
		boolean selected = shape.isSelected();
		shape.setSelected(true);
		// The copy action and clipboard transfer act on the selected shape, so the shape is
		// selected first.
		app.actionPerformed(21, 24);
		app.dataToSysClipboard();
		// Clears the selection only if this method set it; a shape that was already selected stays
		// selected.
		if(!selected)
			shape.setSelected(false);

		return true;
	}
	
	public Object copy()
	{
		// Returns copyPicture's result, which is always true.
		return copyPicture(0, 0);
	}
	
	public Object cut()
	{
		// The copy must come before delete, while the shape still exists and can be selected.
		copyPicture(0, 0);
		shape.delete();
		return true;
	}
	
	/**
	 * 复制指定的形状
	 * 
	 * @return
	 */
	public Shape duplicate()
	{
		return null;
	}
	
	/**
	 * 选定控件
	 * 
	 * @return
	 */
	public Object select()
	{
		shape.setSelected(true);
		return true;
	}
	
	/**
	 * 从工作表中删除按钮
	 * 
	 * @return
	 */
	public Object delete()
	{
		shape.delete();
		return true;
	}
	
	public Object SendToBack()
	{
		return null;
	}
	
	public Object BringToFront()
	{
		return null;
	}
}
