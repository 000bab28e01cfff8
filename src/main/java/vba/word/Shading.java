/*
 * Exposes one shading format to macros: each public accessor routes by name through invoke to its
 * matching Impl method, which logs the call and then works on mShadingAttribute. Getters turn the
 * stored Java colours and style into macro colour values, colour indexes or texture indexes.
 * Setters convert the other way, write into the format, and apply() then pushes it to the host
 * range, if there is one, and to the parent style or table cells. The type field only takes effect
 * inside apply(), where it becomes the format's width and so decides which table cells get
 * formatted.
 */
package vba.word;

import app.api.format.ColorFormat;
import engine.text.model.CellRangeModel;
import tools.word.model.Host;

import java.awt.Color;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;
import vba.office.Utilities;
import vba.word.constants.YwColor;

/**
 * Wraps one ColorFormat (pattern, pattern colour, fill and the mode it applies to) and exposes it
 * as a macro-visible shading object. Every setter writes into that format and then calls apply(),
 * so changes reach the document immediately.
 */
public class Shading extends OfficeBaseImpl {
	private static final short clsid = 187;
	/**
	 * Null when the object was built from a ColorFormat alone; apply() then writes nothing back to
	 * a range.
	 */
	private Host mrange = null;
	/**
	 * Stays 0 when the first constructor is used; apply() copies it into the format's width before
	 * writing to the range.
	 */
	private int type;
	private ColorFormat mShadingAttribute;

	public Shading(Object application, Object parent,
			ColorFormat shadingAttribute) {
		super(application, parent);
		this.mShadingAttribute = shadingAttribute;
	}
	
	public Shading(Object application, Object parent,
			ColorFormat shadingAttribute, int ctype) {
		super(application, parent);
		this.mShadingAttribute = shadingAttribute;
		this.type = ctype;
	}
	
	/**
	 * Reads the format from the range's host, and apply() later writes it back to that same host.
	 */
	public Shading(Object application, Object parent, Range range, int ctype) {
		super(application, parent);
		this.mrange = range.getMRange();
		this.type = ctype;
		this.mShadingAttribute = mrange.getShadingAttribute();
	}
	
	public Shading(Object application, Object parent, Host range, int ctype) {
		super(application, parent);
		this.mrange = range;
		this.type = ctype;
		this.mShadingAttribute = mrange.getShadingAttribute();
	}
	
	protected void setType(int type) {
		this.type = type;
	}
	
	public int getBackgroundPatternColor() {
		return ((Integer) invoke(this, "getBackgroundPatternColorImpl", null,
				null));
	}

	//Property Get BackgroundPatternColor() As Long
	public int getBackgroundPatternColorImpl() {
		writeLog("Shading::getBackgroundPatternColor");
		// The getRGB value of the background colour is turned into the macro colour number by
		// Utilities.
		return Utilities.translateToVBColor(mShadingAttribute.getBackground()
				.getRGB());
	}
	
	public int getForegroundPatternColor() {
		return ((Integer) invoke(this, "getForegroundPatternColorImpl", null,
				null));
	}

	//Property Get ForegroundPatternColor() As Long
	public int getForegroundPatternColorImpl() {
		writeLog("Shading::getForegroundPatternColor");
		return Utilities.translateToVBColor(mShadingAttribute.getForeground()
				.getRGB());
	}
	
	public int getTexture() {
		return ((Integer) invoke(this, "getTextureImpl", null, null));
	}

	//Property Get Texture() As WdTextureIndex
	public int getTextureImpl() {
		writeLog("Shading::getTexture");
		// Maps the host's style number to the macro texture index, the reverse of setTextureImpl.
		int index = WPUtil.getMSTextureIndexFromYozo(mShadingAttribute.getStyle());
		return index;
	}
	
	public int getBackgroundPatternColorIndex() {
		return ((Integer) invoke(this, "getBackgroundPatternColorIndexImpl", null,
				null));
	}

	//Property Get BackgroundPatternColorIndex() As WdColorIndex
	public int getBackgroundPatternColorIndexImpl() {
		writeLog("Shading::getBackgroundPatternColorIndex");
		return Utilities.getVBColorIndexFromJavaColor(
				mShadingAttribute.getBackground(), 1);
	}
	
	public int getForegroundPatternColorIndex() {
		return ((Integer) invoke(this, "getForegroundPatternColorIndexImpl", null,
				null));
	}

	//Property Get ForegroundPatternColorIndex() As WdColorIndex
	public int getForegroundPatternColorIndexImpl() {
		writeLog("Shading::getForegroundPatternColorIndex");
		return Utilities.getVBColorIndexFromJavaColor(
				mShadingAttribute.getForeground(), 1);
	}
	
	public void setTexture(int value) {
		invoke(this, "setTextureImpl", new Class[] { int.class },
				new Object[] { value });
	}

	//Property Let Texture(Optional ByVal Value As WdTextureIndex)
	public void setTextureImpl(int value) {
		writeLog("Shading::setTexture(" + value + ")");
		// Converts the macro texture index to the host's style number before storing it.
		int thisVal = WPUtil.getYozoTextureIndexFromMS(value);
		mShadingAttribute.setStyle(thisVal);
		apply();
	}
    
    public void setBackgroundPatternColor(int value) {
		invoke(this, "setBackgroundPatternColorImpl", new Class[] {
				int.class }, new Object[] { value });
	}

    // Property Let BackgroundPatternColor(Optional ByVal Value As Long)
    public void setBackgroundPatternColorImpl(int value) {
		writeLog("Shading::setBackgroundPatternColor("
				+ value + ")");
		// Automatic is replaced by white before the range test, so it is accepted even if its own
		// value lies outside that range.
		if (value == YwColor.ywColorAutomatic) {
			value = YwColor.ywColorWhite;
		}
		// 16777215 is 0xFFFFFF, the largest 24-bit RGB value; a negative or larger value throws
		// and leaves the format and document unchanged.
		if (value >= 0 && value <= 16777215) {
	        Color color = Utilities.getJavaColorFromVBColor(value);
	        mShadingAttribute.setBackground(color);
	        apply();
		} else {
			throw new MacroRunException("参数超出范围");
		}
	}
    
	public void setBackgroundPatternColorIndex(int value) {
		invoke(this, "setBackgroundPatternColorIndexImpl", new Class[] {
				int.class }, new Object[] { value });
	}
	
	// Property Let BackgroundPatternColorIndex(Optional ByVal Value As WdColorIndex)
	public void setBackgroundPatternColorIndexImpl(int value) {
		writeLog("Shading::setBackgroundPatternColorIndex("
				+ value + ")");
	    Color color = Utilities.getJavaColorFromVBColorIndex(value, 1);
	    mShadingAttribute.setBackground(color);
        apply();
	}


	public void setForegroundPatternColor(int value) {
		invoke(this, "setForegroundPatternColorImpl", new Class[] { int.class }, new Object[] { value });
	}
	

	// Property Let ForegroundPatternColor(Optional ByVal Value As wdColor)
	public void setForegroundPatternColorImpl(int value) {
		writeLog("Shading::setForegroundPatternColor("
				+ value + ")");
       // No range test is made here, unlike the background setter, so the value goes straight to
       // conversion.
       Color color = Utilities.getJavaColorFromVBColor(value);
       mShadingAttribute.setForeground(color);
       apply();
	}
	
	public void setForegroundPatternColorIndex(int value) {
		invoke(this, "setForegroundPatternColorIndexImpl", new Class[] {int.class }, new Object[] { value });
	}

	// Property Let ForegroundPatternColorIndex(Optional ByVal Value As WdColorIndex)
	public void setForegroundPatternColorIndexImpl(int value) {
		writeLog("Shading::setForegroundPatternColorIndex("
				+ value + ")");
		Color color = Utilities.getJavaColorFromVBColorIndex(value, 1);
	    mShadingAttribute.setForeground(color);
	    apply();
	}
	

    /**
	 * Pushes the shading to the range if there is one, then updates the
	 * parent style or the affected table cells.
	 */
	private void apply() {
		
		// The width slot carries the type as a mode number, so it is set only when there is a
		// range to write to. Without a range the mode stays whatever the format already held.
		if (mrange != null) {
			mShadingAttribute.setWidth(type);
			mrange.setShadingAttribute((mShadingAttribute));
		}

		Object parent = getParent();

		Object p = getParent();
		// A Style parent is rebuilt through modify() and the table branches are skipped.
		if (p instanceof Style) {
			((Style) p).modify();
		} else {
			// Only modes 2 and 3 touch table cells. For example, mode 2 with a Columns parent, or
			// mode 1 with any parent, does nothing more.
			int nmode = mShadingAttribute.getWidth();
			if (nmode == 2) {
				if (parent instanceof IMTable) {
					IMTable table = (IMTable) parent;
					CellRangeModel rg = table.getMRange();
					int left, right, top, bottom;
					// The bounds come from the IMTable's cell range and are passed to selectRange
					// in left, top, right, bottom order, so exactly that rectangle is formatted.
					left = rg.getStartColumn();
					right = rg.getEndColumn();
					top = rg.getStartRow();
					bottom = rg.getEndRow();
					table.getMTable().selectRange(left, top, right, bottom)
							.setCellFormat(mShadingAttribute);
				} else if (parent instanceof Table) {
					Table table = (Table) parent;
					// A Table parent formats whatever cells its table currently has selected, not
					// a stored rectangle.
					table.getMTable().getSelection().setCellFormat(mShadingAttribute);
				}
			} else if (nmode == 3) {
				if (parent instanceof Table) {
					Table table = (Table) parent;
					table.getMTable().getSelection().setCellFormat(mShadingAttribute);
				} else if (parent instanceof Columns) {
					Columns c = (Columns) parent;
					CellRangeModel mrg = c.getMRange();
					int left, right, top, bottom;
					// Same rectangle logic as the IMTable case, using the Columns object's cell
					// range.
					left = mrg.getStartColumn();
					right = mrg.getEndColumn();
					top = mrg.getStartRow();
					bottom = mrg.getEndRow();
					c.getMTable().selectRange(left, top, right, bottom)
							.setCellFormat(mShadingAttribute);
				}
			}
		}
	}
}
