/*
 * Exposes a macro-facing border collection that reads and writes colour, line style and weight on
 * all four edges and both diagonals at once. A setting goes to the parent Style when the parent is
 * one. Otherwise it goes to the shared BorderStyleModel, which setBorderAttr then pushes back to a
 * Range or FormatCondition parent. Getters report one value only when the edges agree.
 * Disagreement shows up as a null colour or the -3 sentinel, and the public line-style and weight
 * getters turn that sentinel into a MacroRunException. Several public entry points dispatch
 * through invoke to a matching Impl method that logs and does the work.
 */
package vba.excel;

import java.awt.Color;

import app.ui.api.BorderStyleModel;
import app.chart.style2.ChartStyle;
import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

public class Borders extends OfficeBaseImpl {
	private static final short clsid = 2016;
	
	/**
	 * Border settings edited in place when the parent is not a Style. It may be null, in which
	 * case the setters leave it alone and the colour getter returns null.
	 */
	private BorderStyleModel borderAttribute;
	/**
	 * Set only when the parent is a Style. When non-null, it takes precedence over borderAttribute
	 * for reading and writing colour, line style and weight.
	 */
	private Style style;
	private Object obj;
	
	public Borders(Object application, Object parent, BorderStyleModel borderAttribute, Object obj){
		super(application, parent);
		this.borderAttribute = borderAttribute;
		this.obj = obj;
		
		// A Style parent is kept separately so the setters delegate to it instead of editing the
		// model.
		if(parent instanceof Style)
			style = (Style)parent;
	}
	
	/**
	 * color值为整型
	 * 
	 * @param color
	 */
	public void setColor(Object color)
	{
		// Calls the Impl directly rather than through invoke, unlike setColorIndex and the
		// line-style and weight setters.
		setColorImpl(color);
	}
	
	public void setColorImpl(Object color)
	{
		writeLog("Borders::setColor(" + color + ")");
		
		if(color instanceof Number){
			// Only Number arguments are acted on; anything else is ignored without error. The VBA
			// colour integer is converted to a java.awt.Color first.
			Color c = Utilities.getJavaColorFromVBColor(((Number)color).intValue());
			
			if(style != null)
			{
				style.setColor(c, this);
			}
			else if(borderAttribute != null)
			{
				setColor(c, borderAttribute);

				// 无边框线或各边线型不一致时，先设为默认实线
				int lineStyle = getLineStyle(borderAttribute);
				// A colour alone would not show on edges that have no line or that disagree, so
				// those two sentinels first get type 0 at width 0.75. getLineStyle reads that pair
				// back as 1.
				if(lineStyle == -4142 || lineStyle == -3)
				{
					setLineStyle(0, 0.75f, borderAttribute);
				}

				// Pushes the edited model to the parent so the change takes effect there.
				setBorderAttr(borderAttribute);
			}
		}
	}
		
	/**
	 * Writes one colour to four edges and two diagonals. A null colour is stored as is, which the
	 * line-style and weight setters use to clear mixed colours.
	 */
	private void setColor(Color color, BorderStyleModel attr)
	{
		if(attr != null)
		{
			attr.setLeftColor(color);
			attr.setTopColor(color);
			attr.setRightColor(color);
			attr.setBottomColor(color);
			attr.setDiagonalUpColor(color);
			attr.setDiagonalDownColor(color);
		}
	}
	
	public Object getColor()
	{
		return getColorImpl();
	}

	/**
	 * 返回color值为整型,这里返回Object
	 * 
	 * @return
	 */
	public Object getColorImpl()
	{
		writeLog("Borders::getColor");
		
		if(style != null){
			Color color = style.getColor(this);
			
			// Null when the Style reports no colour; otherwise the RGB is converted back to a VBA
			// colour integer.
			return color != null ? Integer.valueOf(Utilities.translateToVBColor(color.getRGB())) : null;
		}
		else
		{
			if(borderAttribute == null)
				return null;
			
			Color color = getColor(borderAttribute);

			return color != null ? Integer.valueOf(Utilities.translateToVBColor(color.getRGB())) : null;
		}
	}
	
	/**
	 * Returns the left colour only when top, right and bottom equal it; diagonals are not
	 * compared. Example: left red, top red, right blue gives null.
	 */
	private Color getColor(BorderStyleModel attr)
	{
		if(attr == null)
			return null;
		
		Color leftColor = attr.getLeftColor();
		if(leftColor == null)
			return null;
		
		Color topColor = attr.getTopColor();
		if(!leftColor.equals(topColor))
			return null;
		
		Color rightColor = attr.getRightColor();
		if(!leftColor.equals(rightColor))
			return null;
		
		Color bottomColor = attr.getBottomColor();
		if(!leftColor.equals(bottomColor))
			return null;			//边框线颜色不相同时,返回null
		
		return leftColor;
	}
	
	public void setColorIndex(Object colorIndex)
	{
		invoke(this, "setColorIndexImpl", new Class[]{Object.class}, new Object[]{colorIndex});
	}

	public void setColorIndexImpl(Object colorIndex)
	{
		writeLog("Borders::setColorIndex(" + colorIndex + ")");
		
		if(colorIndex instanceof Number){
			// The palette index is resolved to a Color whose RGB is sent back through setColor as
			// a Number, so it follows the same path as a direct colour value.
			Color c = Utilities.getJavaColorFromVBColorIndex(((Number)colorIndex).intValue(), 0);
			setColor(Integer.valueOf(c.getRGB()));
		}
	}

	public Object getColorIndex()
	{
		return invoke(this, "getColorIndexImpl", null, null);
	}

	public Object getColorIndexImpl()
	{
		writeLog("Borders::getColorIndex");
		
		Object color = getColor();
		
		// Reads through getColor, so a mixed or absent colour becomes a null Color before index
		// lookup. The cast relies on getColor returning an Integer when non-null.
		return Utilities.getVBColorIndexFromJavaColor(color != null ? new Color(((Integer)color).intValue()) : null, 0);
	}
		
	/**
	 * 代码中的可以用数字表示，也可以用int值表示
	 * 
	 * @param style
	 */
	public void setLineStyle(Object style)
	{
		invoke(this, "setLineStyleImpl", new Class[]{Object.class}, new Object[]{style});
	}

	public void setLineStyleImpl(Object style)
	{
		writeLog("Borders::setLineStyle(" + style + ")");
		
		if(style instanceof Number){
			int s;
			float w = 0.0f;
			// Maps each accepted macro line-style code to an internal type and width; any other
			// code raises MacroRunException. Example: 13 becomes type 4 at width 1.5, and
			// getLineStyle maps that pair back to 13.
			switch(((Number)style).intValue())
			{
			case -4142:
				// Width stays 0 for this case.
				s = -10;
				break;

			case -4119:
				s = 6;
				w = 0.75f;
				break;

			case -4118:
				s = 2;
				w = 0.5f;
				break;

			case -4115:
				s = 2;
				w = 0.25f;
				break;

			case 1:
				s = 0;
				w = 0.75f;
				break;

			case 4:
				s = 4;
				w = 0.5f;
				break;

			case 5:
				s = 5;
				w = 0.5f;
				break;

			case 13:
				s = 4;
				w = 1.5f;
				break;

			default:
				throw new MacroRunException("无效参数");
			}

			if(this.style != null)
			{
				this.style.setLineStyle(s, w, this);
			}
			else
			{
				setLineStyle(s, w, borderAttribute);
				
				Color color = getColor(borderAttribute);
				// If the edges' colours disagree, all of them are reset to null so the uniform
				// style is not left with mixed colours.
				if(color == null)
				{
					setColor(null, borderAttribute);
				}

				setBorderAttr(borderAttribute);
			}
		}
	}

	/**
	 * Applies one type and width to all four edges and both diagonals; a null model is ignored.
	 */
	private void setLineStyle(int lineStyle, float width, BorderStyleModel attr)
	{
		if(attr != null)
		{
			attr.setLeftType(lineStyle);
			attr.setLeftWidth(width);
			attr.setTopType(lineStyle);
			attr.setTopWidth(width);
			attr.setRightType(lineStyle);
			attr.setRightWidth(width);
			attr.setBottomType(lineStyle);
			attr.setBottomWidth(width);
			attr.setDiagonalUpStyle(lineStyle);
			attr.setDiagonalUpWidth(width);
			attr.setDiagonalDownStyle(lineStyle);
			attr.setDiagonalDownWidth(width);
		}
	}

	public Object getLineStyle()
	{
		return invoke(this, "getLineStyleImpl", null, null);
	}

	public Object getLineStyleImpl()
	{
		writeLog("Borders::getLineStyle");
		
		int lineStyle = getLineStyle(borderAttribute);
		
		// -3 means there is no model or the edges disagree, and it is reported as an error rather
		// than returned.
		if(lineStyle == -3)
			throw new MacroRunException("line style is null");
		
		return lineStyle;
	}
	
	/**
	 * 返回-3表示没有边框属性或各边的线型不一致
	 */
	private int getLineStyle(BorderStyleModel attr)
	{
		int s;
		float w;
		if(style != null)
		{
			s = style.getLineStyle(this);
			w = style.getLineWidth(this);

			if(s == -3 || w == -3.0f)
				return -3;
		}
		else
		{
			if(attr == null)
				return -3;
			
	        // The model is cast to ChartStyle to read its mixed and diagonal flags, so another
	        // implementation would fail the cast. Any mixed flag or any type/width mismatch yields
	        // -3; diagonals are compared only when present.
	        if(((ChartStyle)attr).isTopMixed())
	            return -3;
	            
        	s = attr.getLeftType();
        	w = attr.getLeftWidth();
        	if(((ChartStyle)attr).isLeftMixed()
        			|| s != attr.getTopType()
        			|| w != attr.getTopWidth())
        		return -3;
        	
        	if(((ChartStyle)attr).isBottomMixed()
        			|| s != attr.getRightType()
        			|| w != attr.getRightWidth())
        		return -3;

        	if(((ChartStyle)attr).isRightMixed()
        			|| s != attr.getBottomType()
        			|| w != attr.getBottomWidth())
        		return -3;
        	
        	if(((ChartStyle)attr).isSecondDiagonalPresent()
        			&& (s != attr.getSecondDiagonalType() || w != attr.getSecondDiagonalWidth()))
        		return -3;

        	if(((ChartStyle)attr).isFirstDiagonalPresent()
        			&& (s != attr.getFirstDiagonalType() || w != attr.getFirstDiagonalWidth()))
        		return -3;
		}
		
		// Translates the internal type/width pair back to a macro code. Pairs without a match fall
		// through and return the raw internal type. Example: type 2 at width 0.5 gives -4118,
		// while type 2 at width 1.0 returns 2.
		if(s == -1)
		{
			return -4142;
		}
		
		if(s == 0)
		{
			if(w == 0.75f)
				return 1;
		}
		else if(s == 2)
		{
			if(w == 0.25f)
			{
				return -4115;
			}
			else if(w == 0.5f)
			{
				return -4118;
			}
		}
		else if(s == 4)
		{
			if(w == 0.5f)
			{
				return 4;
			}
			else if(w == 1.5f)
			{
				return 13;
			}
		}
		else if(s == 5)
		{
			if(w == 0.5f)
			{
				return 5;
			}
		}
		else if(s == 6)
		{
			if(w == 0.75f)
				return -4119;
		}
		
		return s;
	}
	
	/**
	 * 参数表达中也有整型表式，可用数字表示。而getWeight返回Integer类型
	 * 
	 * @param weight
	 */
	public void setWeight(Object weight)
	{
		invoke(this, "setWeightImpl", new Class[]{Object.class}, new Object[]{weight});
	}

	public void setWeightImpl(Object weight)
	{
		writeLog("Borders::setWeight(" + weight + ")");
		
		if(weight instanceof Number)
		{
			// Colours are normalised and the model is pushed to the parent only when the weight
			// was actually applied.
			if(setWeight(((Number)weight).intValue(), borderAttribute))
			{
				Color color = getColor(borderAttribute);
				if(color == null)
				{
					setColor(null, borderAttribute);
				}
				
				setBorderAttr(borderAttribute);
			}
		}
	}

	private boolean setWeight(int weight, BorderStyleModel attr)
	{
		int s;
		float w;
		// Maps macro weight codes to an internal type and width; any other code throws
		// MacroRunException.
		switch(weight)
		{
		case -4138:
			s = 0;
			w = 1.5f;
			break;
			
		case 1:
			s = 1;
			w = 0.25f;
			break;
			
		case 2:
			s = 0;
			w = 0.75f;
			break;
			
		case 4:
			s = 0;
			w = 2.25f;
			
			// 范围的四边都是双线时不修改
			Object obj = getParent();
			if(obj instanceof Range)
			{
				BorderStyleModel borderAttr = ((Range)obj).getMRange().getBorderAttributes();
				
				int l = borderAttr.getRightType();
				if(l == 6 &&
						(l == borderAttr.getBottomType()
						&& l == borderAttr.getLeftType()
						&& l == borderAttr.getTopType()))
					return false;
			}
			break;
			
		default:
			throw new MacroRunException("无效参数");
		}

		if(style != null)
		{
			style.setLineStyle(s, w, this);
		}
		else
		{
			setLineStyle(s, w, attr);
		}

		return true;
	}

	public Object getWeight()
	{
		return invoke(this, "getWeightImpl", null, null);
	}

	public Object getWeightImpl()
	{
		writeLog("Borders::getWeight");
		
		int s;
		float w;
		if(style != null)
		{
			s = style.getLineStyle(this);
			w = style.getLineWidth(this);

			if(s == -3 || w == -3.0f)
				throw new MacroRunException("line style is null");
		}
		else
		{
			s = getLineStyle(borderAttribute);

			if(s == -3)
				throw new MacroRunException("line style is null");
			
			// The left width stands for all edges, since getLineStyle has already confirmed they
			// share it.
			w = borderAttribute.getLeftWidth();
		}
		
		// Checks the code first, then width thresholds. Example: with code -4119 and width 0.75 no
		// code test matches, so the w <= 0.75 branch returns 2; width 2.25 passes every threshold
		// and returns 4.
		if(s == -1 || s == -4142)
		{
			return 2;
		}
		else if(s == -4115 || w <= 0.25f)
		{
			return 1;
		}
		else if(s == 1 || w <= 0.75f)
		{
			return 2;
		}
		else if(s == 13 || w <= 1.5f)
		{
			return -4138;
		}
		else
		{
			return 4;
		}
	}

	/**
	 * 特殊属性
	 * 
	 */
	public int getCount()
	{
		return getCountImpl();
	}
	
	public int getCountImpl()
	{
		writeLog("Borders::getCount");
		// Fixed at six regardless of parent or model.
		return 6;
	}
	
	public Border item(Object index)
	{
		return itemImpl(index);
	}

	public Border getItem(int index)
	{
		return itemImpl(index);
	}

	/**
	 * index值为整型
	 * 
	 * 索引1、2、3、4依次对应7、10、8、9，有效范围为5到12
	 * 
	 * @param index
	 * @return
	 */
	public Border itemImpl(Object index)
	{
		writeLog("Borders::item(" + index + ")");
	
		if(index instanceof Number)
		{
			int i = ((Number)index).intValue();
			
			if(i == 1)
				i = 7;
			else if(i == 2)
				i = 10;
			else if(i == 3)
				i = 8;
			else if(i == 4)
				i = 9;
			
			// A non-Number index, or any value outside 5 to 12 after remapping, yields null. Each
			// call builds a new Border rather than reusing one.
			if(i >= 5 && i <= 12)
				return new Border(getApplication(), getParent(), i);
		}

		return null;
	}

	/**
	 * value值为整型，也可用数字表达
	 * setValue(value)相当于setLineStyle(value)
	 * 
	 * @param value
	 */
	public void setValue(Object value)
	{
		invoke(this, "setValueImpl", new Class[]{Object.class}, new Object[]{value});
	}
	
	public void setValueImpl(Object value)
	{
		writeLog("Borders::setValue(" + value + ")");
		
		// Goes through setLineStyle and thus invoke again, so it accepts exactly the same codes.
		setLineStyle(value);
	}

	public Object getValue()
	{
		return invoke(this, "getValueImpl", null, null);
	}

	/**
	 * value值为整型，也可用数字表达
	 * 
	 * @return
	 */
	public Object getValueImpl()
	{
		writeLog("Borders::getValue");

		// Shares getLineStyle's error on a -3 sentinel.
		return getLineStyle();
	}

	/**
	 * Only Range and FormatCondition parents receive the model. CellFormat and Style parents, and
	 * a null model, leave the parent untouched here.
	 */
	private void setBorderAttr(BorderStyleModel attr)
	{
		Object obj = getParent();
		
		if(obj instanceof Range && attr != null)
		{
			((Range)obj).getMRange().applyBorderAttributes(attr);
		}
		else if(obj instanceof FormatCondition && attr != null)
		{
			((FormatCondition)obj).getMFormatCondition().applyBorderAttributes(attr);
		}
		else if(obj instanceof CellFormat)
		{
			
		}
		else if(obj instanceof Style)
		{
		
		}
	}
}
