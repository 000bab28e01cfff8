/*
 * Wraps one paragraph of the text model (a TextLayout2) as a scriptable Paragraph object. Every
 * public member except next and previous passes three things to the inherited invoke: the name of
 * its matching ...Impl method, the parameter types and the boxed arguments. It then casts or
 * unboxes the returned Object. Each Impl writes a log line and then does the work. Some Impls read
 * or change the model directly: borders, style, tabs, range, shading, outline and indent steps.
 * Most property Impls instead forward to one ParagraphFormat, which is built lazily over the
 * paragraph's attributes and cached in the format field. The Paragraphs collection given at
 * construction supplies the paragraph list that next and previous walk to build sibling wrappers.
 */
package vba.word;

import tools.word.model.BorderAttributes;
import tools.text.attr.ParagraphAttributes;
import tools.word.model.DropCapSettings;
import engine.text.model.ParagraphTabs;
import tools.text.model.ParagraphList;
import app.api.model.StyleDefinition;
import app.api.model.StyleModel;
import tools.text.model.TextLayout2;

import vba.office.OfficeBaseImpl;

/**
 * 段落.Paragraph对象，表示文档中的单个段落。
 */
public class Paragraph extends OfficeBaseImpl {
    
    private static final short clsid = 0x009f;
    /**
     * Underlying paragraph model. Most Impls reach it directly or through the ParagraphFormat
     * built over its attributes and text range. It is assumed non-null, since no method here
     * checks it.
     */
    private TextLayout2 mpara;
    /**
     * Owning collection. Only next and previous use it, to fetch the current paragraph list and
     * find this paragraph's position in it.
     */
    private Paragraphs paras;
    /**
     * Created on first use by getFormatImpl and reused afterwards, so all format-backed properties
     * of this wrapper act on one ParagraphFormat. It stays null as long as the model reports no
     * paragraph attributes.
     */
    private ParagraphFormat format;
    private ElriNor elriNor;
    private boolean isStyleSeparator;
    /**
     * Held only on this wrapper and never written to the model. A wrapper created later for the
     * same paragraph, for example by next or previous, starts with a null ID.
     */
    private String id;

    /**
     * Only stores the references. The format cache starts empty and is filled the first time a
     * format-backed member runs.
     */
    public Paragraph(Object application, Object parent,Paragraphs paras , TextLayout2 mpara) {
        super(application, parent);
        this.mpara = mpara;
        this.paras = paras;
    }

    /**
     * Gives subclasses and package code the wrapped model object itself.
     */
    protected TextLayout2 getMParagraph() {
        return (TextLayout2) mpara;
    }

    /**
     * 返回或设置一个 整数，该整数指定在文档中的 East Asian 文本和 ASCII 文本自动添加的间距。
     * 
     * @return
     */
    public int getAddSpaceBetweenFarEastAndAlpha() { 
        // The Impl's int result arrives boxed in an Object. The cast and unboxing throw
        // NullPointerException if invoke yields null, and the same holds for every primitive
        // getter in this class.
        return (Integer) invoke(this, "getAddSpaceBetweenFarEastAndAlphaImpl", null, null); 
    } 

	/**
	 * Reads through the public getFormat, which itself goes through invoke and logs
	 * Paragraph::getFormat, so one property read writes two log lines. If the paragraph has no
	 * attributes, getFormat returns null and this call throws NullPointerException; the same
	 * applies to every format-backed Impl below.
	 */
	public int getAddSpaceBetweenFarEastAndAlphaImpl() { 
		writeLog("Paragraph::getAddSpaceBetweenFarEastAndAlpha");
		return getFormat().getAddSpaceBetweenFarEastAndAlpha();
	}

	/**
	 * 返回或设置一个 整数，该整数指定在文档中的 East Asian 文本和 ASCII 文本自动添加的间距。
	 * 
	 * @param val
	 */
	public void setAddSpaceBetweenFarEastAndAlpha(int val)  {
		// Names int.class to match the primitive int parameter of the Impl and boxes the value so
		// it fits the Object array.
		invoke(this, "setAddSpaceBetweenFarEastAndAlphaImpl", new Class[] { int.class },
				new Object[] { Integer.valueOf(val) });
	}

	/**
	 * The value goes to the shared cached ParagraphFormat, so later getters on this wrapper read
	 * from the same format object that received it.
	 */
	public void setAddSpaceBetweenFarEastAndAlphaImpl(int val) {
		writeLog("Paragraph::setAddSpaceBetweenFarEastAndAlpha(" + val + ")");
		getFormat().setAddSpaceBetweenFarEastAndAlpha(val);
	}

	/**
	 * 返回或设置一个 整数，该整数指定在文档中的 East Asian 文本和数字之间自动添加的间距。
	 * 
	 * @return
	 */
    public int getAddSpaceBetweenFarEastAndDigit() { 
        return (Integer) invoke(this, "getAddSpaceBetweenFarEastAndDigitImpl", null, null); 
    } 

	public int getAddSpaceBetweenFarEastAndDigitImpl() { 
		writeLog("Paragraph::getAddSpaceBetweenFarEastAndDigit");
		return getFormat().getAddSpaceBetweenFarEastAndDigit();
	}

	/**
	 * 返回或设置一个 整数，该整数指定在文档中的 East Asian 文本和数字之间自动添加的间距。
	 * 
	 * @param val
	 */
	public void setAddSpaceBetweenFarEastAndDigit(int val)  {
		invoke(this, "setAddSpaceBetweenFarEastAndDigitImpl", new Class[] { int.class },
				new Object[] { Integer.valueOf(val) });
	}

	public void setAddSpaceBetweenFarEastAndDigitImpl(int val) {
		writeLog("Paragraph::setAddSpaceBetweenFarEastAndDigit(" + val + ")");
		getFormat().setAddSpaceBetweenFarEastAndDigit(val);

	}

	/**
	 * 返回或设置段落的对齐方式（WdParagraphAlignment 常量）。
	 */
	public int getAlignment() {
		return (Integer) invoke(this, "getAlignmentImpl", null, null);
	}

	public int getAlignmentImpl() {
		writeLog("Paragraph::getAlignment");
		return ((ParagraphFormat) getFormat()).getAlignment();
	}

	/**
	 * 返回或设置段落的对齐方式（WdParagraphAlignment 常量）。
	 */
	public void setAlignment(int alignment) {
		invoke(this, "setAlignmentImpl", new Class[] { int.class },
				new Object[] { Integer.valueOf(alignment) });
	}

	public void setAlignmentImpl(int alignment) {
		writeLog("Paragraph::setAlignment(" + alignment + ")");
		((ParagraphFormat) getFormat()).setAlignment(alignment);
	}

    public int getAutoAdjustRightIndent() { 
        return (Integer) invoke(this, "getAutoAdjustRightIndentImpl", null, null); 
    } 

	public int getAutoAdjustRightIndentImpl() { 
		writeLog("Paragraph::getAutoAdjustRightIndent");
		return getFormat().getAutoAdjustRightIndent();
	}

	public void setAutoAdjustRightIndent(int adjustRightIndent)  {
		invoke(this, "setAutoAdjustRightIndentImpl", new Class[] { int.class },
				new Object[] { Integer.valueOf(adjustRightIndent) });
	}

	public void setAutoAdjustRightIndentImpl(int adjustRightIndent) {
		writeLog("Paragraph::setAutoAdjustRightIndent(" + adjustRightIndent + ")");
		getFormat().setAutoAdjustRightIndent(adjustRightIndent);
	}

    public int getBaseLineAlignment() { 
        return (Integer) invoke(this, "getBaseLineAlignmentImpl", null, null); 
    } 

	public int getBaseLineAlignmentImpl() { 
		writeLog("Paragraph::getBaseLineAlignment");
		return getFormat().getBaseLineAlignment();
	}

	public void setBaseLineAlignment(int baseLineAlignment)  {
		invoke(this, "setBaseLineAlignmentImpl", new Class[] { int.class },
				new Object[] { Integer.valueOf(baseLineAlignment) });
	}

	public void setBaseLineAlignmentImpl(int baseLineAlignment) {
		writeLog("Paragraph::setBaseLineAlignment(" + baseLineAlignment + ")");
		getFormat().setBaseLineAlignment(baseLineAlignment);
	}

    public Borders getBorders() { 
        return (Borders) invoke(this, "getBordersImpl", null, null); 
    } 

	/**
	 * Builds a new Borders over the model's border attributes on each call, so two calls return
	 * two distinct wrapper objects. When the model has no border attributes the result is null
	 * rather than an empty Borders.
	 */
	public Borders getBordersImpl() { 
		writeLog("Paragraph::getBorders");
		BorderAttributes attr = mpara.getBorderAttributes();
		if (attr != null) {
			return new Borders((Application) getApplication(), this, attr);
		}
		return null;
	}

	public void setBorders(Borders borders) {
		invoke(this, "setBordersImpl", new Class[] { Borders.class }, new Object[] { borders });
	}

	public void setBordersImpl(Borders borders) {
		writeLog("Paragraph::setBorders(" + borders + ")");
		if (borders == null)
			throw new NullPointerException();
		// Works on the attribute object taken from the given Borders. That object is adjusted
		// below and then handed to the model as the paragraph's borders.
		BorderAttributes attr = ((Borders) borders).getMBorderAttribute();
		// Sets the apply target to 1 and marks the attributes as set on the paragraph rather than
		// inherited. Both happen before the side computation and the hand-off to the model.
		attr.setApplyTo(1);
		attr.setInherited(false);
		// 无线型时先补上默认线型
		if (attr.getLineStyle() == 0) {
			// A line style of 0 is treated as having no line, so the default line is filled in
			// first.
			attr.setDefaultLine();
		}
		// Runs after the default-line step so computeSides sees the attributes in their final
		// form. Its result is stored back on the same object before that object goes to the model.
		attr.setSides(attr.computeSides());
		mpara.setBorderAttributes(attr);
	}

	public double getCharacterUnitFirstLineIndent() { 
		return (Double) invoke(this, "getCharacterUnitFirstLineIndentImpl", null, null); 
	} 

	public double getCharacterUnitFirstLineIndentImpl() { 
		writeLog("Paragraph::getCharacterUnitFirstLineIndent");
		return getFormat().getCharacterUnitFirstLineIndent();
	}

	public void setCharacterUnitFirstLineIndent(double unit)  {
		invoke(this, "setCharacterUnitFirstLineIndentImpl", new Class[] { double.class },
				new Object[] { Double.valueOf(unit) });
	}

	public void setCharacterUnitFirstLineIndentImpl(double unit) {
		writeLog("Paragraph::setCharacterUnitFirstLineIndent(" + unit + ")");
		// The double is narrowed to float, keeping about seven significant digits. For example,
		// 0.1 becomes 0.1f, whose exact double value is 0.10000000149011612. Most double setters
		// below narrow the same way.
		getFormat().setCharacterUnitFirstLineIndent((float) unit);
	}

    public double getCharacterUnitLeftIndent() { 
        return (Double) invoke(this, "getCharacterUnitLeftIndentImpl", null, null); 
    } 

	public double getCharacterUnitLeftIndentImpl() { 
		writeLog("Paragraph::getCharacterUnitLeftIndent");
		return getFormat().getCharacterUnitLeftIndent();
	}

	public void setCharacterUnitLeftIndent(double val)  {
		invoke(this, "setCharacterUnitLeftIndentImpl", new Class[] { double.class },
				new Object[] { Double.valueOf(val) });
	}

	public void setCharacterUnitLeftIndentImpl(double val) {
		writeLog("Paragraph::setCharacterUnitLeftIndent(" + val + ")");
		getFormat().setCharacterUnitLeftIndent((float) val);
	}

    public double getCharacterUnitRightIndent() {
		return (Double) invoke(this, "getCharacterUnitRightIndentImpl", null, null); 
	}

	public double getCharacterUnitRightIndentImpl() {
		writeLog("Paragraph::getCharacterUnitRightIndent");
		return getFormat().getCharacterUnitRightIndent();
	} 

    public void setCharacterUnitRightIndent(double val) {
        invoke(this, "setCharacterUnitRightIndentImpl", new Class[] { double.class }, new Object[] { Double.valueOf(val) });
 	}
    
	public void setCharacterUnitRightIndentImpl(double val) {
		writeLog("Paragraph::setCharacterUnitRightIndent(" + val + ")");
		getFormat().setCharacterUnitRightIndent((float) val);
	}

    public int getDisableLineHeightGrid() { 
        return (Integer) invoke(this, "getDisableLineHeightGridImpl", null, null); 
    } 

	public int getDisableLineHeightGridImpl() { 
		writeLog("Paragraph::getDisableLineHeightGrid");
		return getFormat().getDisableLineHeightGrid();
	}

	public void setDisableLineHeightGrid(int mso)  {
		invoke(this, "setDisableLineHeightGridImpl", new Class[] { int.class },
				new Object[] { Integer.valueOf(mso) });
	}

	public void setDisableLineHeightGridImpl(int mso) {
		writeLog("Paragraph::setDisableLineHeightGrid(" + mso + ")");
		getFormat().setDisableLineHeightGrid(mso);
	}

    public ElriNor getElriNor() { 
        return (ElriNor) invoke(this, "getElriNorImpl", null, null); 
    } 

	/**
	 * The settings stored on the paragraph take priority and produce a fresh ElriNor on every
	 * call. When there are none, the elriNor field is returned instead, and that field is never
	 * assigned anywhere in this class.
	 */
	public ElriNor getElriNorImpl() { 
		writeLog("Paragraph::getElriNor");
		DropCapSettings mElriNor = mpara.getElriNorSettings();
		if (mElriNor != null) {
			return new ElriNor(getApplication(), this, mElriNor);
		}
		return elriNor;
	}

    public int getFarEastLineBreakControl() { 
        return (Integer) invoke(this, "getFarEastLineBreakControlImpl", null, null); 
    } 

	public int getFarEastLineBreakControlImpl() { 
		writeLog("Paragraph::getFarEastLineBreakControl");
		return getFormat().getFarEastLineBreakControl();
	}

	public void setFarEastLineBreakControl(int mso)  {
		invoke(this, "setFarEastLineBreakControlImpl", new Class[] { int.class },
				new Object[] { Integer.valueOf(mso) });
	}

	public void setFarEastLineBreakControlImpl(int mso) {
		writeLog("Paragraph::setFarEastLineBreakControl(" + mso + ")");
		getFormat().setFarEastLineBreakControl(mso);
	}

    public double getFirstLineIndent() { 
        return (Double) invoke(this, "getFirstLineIndentImpl", null, null); 
    } 

	public double getFirstLineIndentImpl() { 
		writeLog("Paragraph::getFirstLineIndent");
		return getFormat().getFirstLineIndent();
	}

	public void setFirstLineIndent(double indent)  {
		invoke(this, "setFirstLineIndentImpl", new Class[] { double.class },
				new Object[] { Double.valueOf(indent) });
	}

	public void setFirstLineIndentImpl(double indent) {
		writeLog("Paragraph::setFirstLineIndent(" + indent + ")");
		getFormat().setFirstLineIndent((float) indent);
	}

    /**
     * Every format-backed Impl in this class calls this public getter rather than getFormatImpl
     * directly. The lookup therefore passes through invoke and logs each time.
     */
    public ParagraphFormat getFormat() { 
        return (ParagraphFormat) invoke(this, "getFormatImpl", null, null); 
    } 

	public ParagraphFormat getFormatImpl() { 
		writeLog("Paragraph::getFormat");
		// Builds the ParagraphFormat only once, from the model's text range and paragraph
		// attributes. If the attributes are null, nothing is cached and the next call tries again.
		if (format == null) {
			ParagraphAttributes mParagraphAttr = mpara.getParagraphAttributes();
			if (mParagraphAttr != null) {
				format = new ParagraphFormat(getApplication(), this,
						mpara.getTextRange(), (ParagraphAttributes) mParagraphAttr);

			}
		}
		return format;
	}

	public void setFormat(ParagraphFormat format)  {
		invoke(this, "setFormatImpl", new Class[] { ParagraphFormat.class },
				new Object[] { format });
	}

	public void setFormatImpl(ParagraphFormat format) {
		writeLog("Paragraph::setFormat(" + format + ")");
		// Takes the underlying attributes of the given ParagraphFormat; a null argument throws
		// NullPointerException on this call.
		ParagraphAttributes attr = ((ParagraphFormat) format)
				.getMParagraphFormat();
		// The attributes are set on the model with the flag true. The cached format field is not
		// changed, so getFormat keeps returning the ParagraphFormat built earlier, if one exists.
		mpara.setParagraphAttributes(attr, true);
	}

    public int getHalfWidthPunctuationOnTopOfLine() { 
        return (Integer) invoke(this, "getHalfWidthPunctuationOnTopOfLineImpl", null, null); 
    } 

	public int getHalfWidthPunctuationOnTopOfLineImpl() { 
		writeLog("Paragraph::getHalfWidthPunctuationOnTopOfLine");
		return getFormat().getHalfWidthPunctuationOnTopOfLine();
	}

	public void setHalfWidthPunctuationOnTopOfLine(int mso)  {
		invoke(this, "setHalfWidthPunctuationOnTopOfLineImpl", new Class[] { int.class },
				new Object[] { Integer.valueOf(mso) });
	}

	public void setHalfWidthPunctuationOnTopOfLineImpl(int mso) {
		writeLog("Paragraph::setHalfWidthPunctuationOnTopOfLine(" + mso + ")");
		getFormat().setHalfWidthPunctuationOnTopOfLine(mso);
	}

    public int getHangingPunctuation() { 
        return (Integer) invoke(this, "getHangingPunctuationImpl", null, null); 
    } 

	public int getHangingPunctuationImpl() { 
		writeLog("Paragraph::getHangingPunctuation");
		return getFormat().getHangingPunctuation();
	}

	public void setHangingPunctuation(int mso)  {
		invoke(this, "setHangingPunctuationImpl", new Class[] { int.class }, new Object[] { Integer.valueOf(mso) });
	}

	public void setHangingPunctuationImpl(int mso) {
		writeLog("Paragraph::setHangingPunctuation(" + mso + ")");
		getFormat().setHangingPunctuation(mso);
    }
    
    public int getHyphenation() { 
        return (Integer) invoke(this, "getHyphenationImpl", null, null); 
    } 
    
	public int getHyphenationImpl() { 
		writeLog("Paragraph::getHyphenation");
		return getFormat().getHyphenation(); 
	}

    public void setHyphenation(int hyphenation) { 
    	invoke(this, "setHyphenationImpl", new Class[] { int.class }, new Object[] { Integer.valueOf(hyphenation) }); 
    } 

	public void setHyphenationImpl(int hyphenation) { 
		writeLog("Paragraph::setHyphenation(" + hyphenation + ")");
		getFormat().setHyphenation(hyphenation); 
	}

	/**
	 * 标记段落的 ID。
	 * 
	 * @return
	 */
    public String getID() { 
        return (String) invoke(this, "getIDImpl", null, null); 
    } 

	public String getIDImpl() {
		writeLog("Paragraph::getID");
		// Returns whatever setID last stored on this wrapper, or null if it was never called.
		return id;
	}

	/**
	 * 标记段落的 ID。
	 * 
	 * @param id
	 */
	public void setID(String id) { 
        invoke(this, "setIDImpl", new Class[] { String.class }, new Object[] { id }); 
    } 

	public void setIDImpl(String id) {
		writeLog("Paragraph::setID(" + id + ")");
		this.id = id;
	}

	public int getKeepTogether() { 
        return (Integer) invoke(this, "getKeepTogetherImpl", null, null); 
    } 

	public int getKeepTogetherImpl() {
		writeLog("Paragraph::getKeepTogether");
		return getFormat().getKeepTogether();
	}

    public void setKeepTogether(int val) {
    	invoke(this, "setKeepTogetherImpl", new Class[] { int.class }, new Object[] { Integer.valueOf(val) });
 	}
    
	public void setKeepTogetherImpl(int val) {
		writeLog("Paragraph::setKeepTogether(" + val + ")");
		getFormat().setKeepTogether(val);
	}

	public int getKeepWithNext() {
		return (Integer) invoke(this, "getKeepWithNextImpl", null, null); 
	}

	public int getKeepWithNextImpl() {
		writeLog("Paragraph::getKeepWithNext");
		return getFormat().getKeepWithNext();
	}

    public void setKeepWithNext(int val) {
    	invoke(this, "setKeepWithNextImpl", new Class[] { int.class }, new Object[] { Integer.valueOf(val) });
 	}
    
	public void setKeepWithNextImpl(int val) {
		writeLog("Paragraph::setKeepWithNext(" + val + ")");
		getFormat().setKeepWithNext(val);
	}

	/**
	 * 返回或设置一个 Double 值，该值表示段落左侧的缩进宽度。
	 * 
	 * @return
	 */
    public double getLeftIndent() {
		return (Double) invoke(this, "getLeftIndentImpl", null, null);
 	}
    
	public double getLeftIndentImpl() {
		writeLog("Paragraph::getLeftIndent");
		return (double) ((getFormat()).getLeftIndent());
	};

	/**
	 * 返回或设置一个 Double 值，该值表示段落左侧的缩进宽度。
	 * 
	 * @param val
	 */
    public void setLeftIndent(double val) {
    	invoke(this, "setLeftIndentImpl", new Class[] { double.class }, new Object[] { Double.valueOf(val) });
 	}
    
	public void setLeftIndentImpl(double val) {
		writeLog("Paragraph::setLeftIndent(" + val + ")");
		(getFormat()).setLeftIndent((float) val);
	};

    public double getLineSpacing() {
    	return (Double) invoke(this, "getLineSpacingImpl", null, null);  
 	}
    
	public double getLineSpacingImpl() {
		writeLog("Paragraph::getLineSpacing");
		return getFormat().getLineSpacing();
	}

	/**
	 * 返回或设置段落的行距，其含义取决于 LineSpacingRule 属性。
	 */
	public void setLineSpacing(double val) {
		invoke(this, "setLineSpacingImpl", new Class[] { double.class }, new Object[] { Double.valueOf(val) });
	}

	public void setLineSpacingImpl(double val) {
		writeLog("Paragraph::setLineSpacing(" + val + ")");
		// Unlike the other double setters here, the value is passed on without narrowing to float.
		getFormat().setLineSpacing(val);
	}

    public int getLineSpacingRule() {
		return (Integer) invoke(this, "getLineSpacingRuleImpl", null, null); 
	}

	public int getLineSpacingRuleImpl() {
		writeLog("Paragraph::getLineSpacingRule");
		return getFormat().getLineSpacingRule();
	}

	/**
	 * 返回或设置段落的行距规则。
	 */
    public void setLineSpacingRule(int val) {
    	invoke(this, "setLineSpacingRuleImpl", new Class[] { int.class }, new Object[] { Integer.valueOf(val) });
 	}

	public void setLineSpacingRuleImpl(int val) {
		writeLog("Paragraph::setLineSpacingRule(" + val + ")");
		getFormat().setLineSpacingRule(val);
	}

    public double getLineUnitAfter() {
		return (Double) invoke(this, "getLineUnitAfterImpl", null, null); 
	}

	public double getLineUnitAfterImpl() {
		writeLog("Paragraph::getLineUnitAfter");
		return getFormat().getLineUnitAfter();
	}

	/**
	 * LineUnitAfter 设置或返回段落之后的间距（以行为单位）。
	 */
    public void setLineUnitAfter(double val) {
		invoke(this, "setLineUnitAfterImpl", new Class[] { double.class }, new Object[] { Double.valueOf(val) });
	}

	public void setLineUnitAfterImpl(double val) {
		writeLog("Paragraph::setLineUnitAfter(" + val + ")");
		// Narrowed to float. For example, 1.5 lines is exact in float, while 0.3 becomes
		// 0.30000001192092896 when read back as a double.
		getFormat().setLineUnitAfter((float) val);
	}

    public double getLineUnitBefore() {
		return (Double) invoke(this, "getLineUnitBeforeImpl", null, null); 
	}

	public double getLineUnitBeforeImpl() {
		writeLog("Paragraph::getLineUnitBefore");
		return getFormat().getLineUnitBefore();
	}

	/**
	 * LineUnitBefore 设置或返回段落之前的间距（以行为单位）。
	 */
    public void setLineUnitBefore(double val) {
    	invoke(this, "setLineUnitBeforeImpl", new Class[] { double.class }, new Object[]{ Double.valueOf(val)});
	}

	public void setLineUnitBeforeImpl(double val) {
		writeLog("Paragraph::setLineUnitBefore(" + val + ")");
		// Same float narrowing as setLineUnitAfterImpl.
		getFormat().setLineUnitBefore((float) val);
    }

    public int getNoLineNumber() { 
    	return (Integer) invoke(this, "getNoLineNumberImpl", null, null); 
    } 

	public int getNoLineNumberImpl() { 
		writeLog("Paragraph::getNoLineNumber");
		return getFormat().getNoLineNumber();
	}

	/**
	 * 返回或设置是否将相应段落中的行排除在行编号之外。
	 */
	public void setNoLineNumber(int val) { 
    	invoke(this, "setNoLineNumberImpl", new Class[] { int.class }, new Object[] { Integer.valueOf(val) }); 
    } 

	public void setNoLineNumberImpl(int val) { 
		writeLog("Paragraph::setNoLineNumber(" + val + ")");
		getFormat().setNoLineNumber(val);
    }

    public int getOutlineLevel() { 
        return (Integer) invoke(this, "getOutlineLevelImpl", null, null); 
    } 

	public int getOutlineLevelImpl() { 
		writeLog("Paragraph::getOutlineLevel");
		return getFormat().getOutlineLevel();
	}

	/**
	 * 返回或设置段落的大纲级别（wdOutlineLevel1-9 或 wdOutlineLevelBodyText）。
	 */
    public void setOutlineLevel(int val) { 
    	invoke(this, "setOutlineLevelImpl", new Class[] { int.class }, new Object[] { Integer.valueOf(val) }); 
    } 

	public void setOutlineLevelImpl(int val) { 
		writeLog("Paragraph::setOutlineLevel(" + val + ")");
		getFormat().setOutlineLevel(val);
    }

    public int getPageBreakBefore() { 
        return (Integer) invoke(this, "getPageBreakBeforeImpl", null, null); 
    } 

	public int getPageBreakBeforeImpl() { 
		writeLog("Paragraph::getPageBreakBefore");
		return getFormat().getPageBreakBefore();
	}

    public void setPageBreakBefore(int val) { 
    	invoke(this, "setPageBreakBeforeImpl", new Class[] { int.class }, new Object[] { Integer.valueOf(val) }); 
    } 

	public void setPageBreakBeforeImpl(int val) { 
		writeLog("Paragraph::setPageBreakBefore(" + val + ")");
		getFormat().setPageBreakBefore(val);
    }

    public int getReadingOrder() { 
        return (Integer) invoke(this, "getReadingOrderImpl", null, null); 
    } 

	public int getReadingOrderImpl() { 
		writeLog("Paragraph::getReadingOrder");
		return getFormat().getReadingOrder();
	}

    public void setReadingOrder(int val) { 
    	invoke(this, "setReadingOrderImpl", new Class[] { int.class }, new Object[] { Integer.valueOf(val) }); 
    } 

	public void setReadingOrderImpl(int val) { 
		writeLog("Paragraph::setReadingOrder(" + val + ")");
		getFormat().setReadingOrder(val);
    }

	/**
	 * 设置或返回一个值，该值表示段落右侧的缩进宽度。
	 */
    public double getRightIndent() { 
    	return (Double) invoke(this, "getRightIndentImpl", null, null); 
    } 
    
	public double getRightIndentImpl() { 
		writeLog("Paragraph::getRightIndent");
		return (double) ((getFormat()).getRightIndent());
	};

	public void setRightIndent(double val) { 
    	invoke(this, "setRightIndentImpl", new Class[] { double.class }, new Object[] { Double.valueOf(val) }); 
    } 
    
	public void setRightIndentImpl(double val) { 
		writeLog("Paragraph::setRightIndent(" + val + ")");
		(getFormat()).setRightIndent((float) val);
	};

    public double getSpaceAfter() {
    	return (Double) invoke(this, "getSpaceAfterImpl", null, null);
 	}
    
	public double getSpaceAfterImpl() {
		writeLog("Paragraph::getSpaceAfter");
		return getFormat().getSpaceAfter();
	}

	/**
	 * 返回或设置段落之后的间距。
	 */
	public void setSpaceAfter(double val) {
		invoke(this, "setSpaceAfterImpl", new Class[] { double.class }, new Object[] { Double.valueOf(val) });
	}

	public void setSpaceAfterImpl(double val) {
		writeLog("Paragraph::setSpaceAfter(" + val + ")");
		// Narrowed to float, as with the other spacing setters. setSpaceBeforeImpl below does the
		// same.
		getFormat().setSpaceAfter((float) val);

	}

    public int getSpaceAfterAuto() { 
        return (Integer) invoke(this, "getSpaceAfterAutoImpl", null, null); 
    } 

	public int getSpaceAfterAutoImpl() { 
		writeLog("Paragraph::getSpaceAfterAuto");
		return getFormat().getSpaceAfterAuto();
	}

    public void setSpaceAfterAuto(int val) { 
    	invoke(this, "setSpaceAfterAutoImpl", new Class[] { int.class }, new Object[] { Integer.valueOf(val) }); 
    } 

	/**
	 * 返回或设置是否自动设置段落之后的间距（MsoTriState）。
	 */
    public void setSpaceAfterAutoImpl(int val) { 
		writeLog("Paragraph::setSpaceAfterAuto(" + val + ")");
		getFormat().setSpaceAfterAuto(val);
    }

    public double getSpaceBefore() { 
        return (Double) invoke(this, "getSpaceBeforeImpl", null, null); 
    } 

	public double getSpaceBeforeImpl() { 
		writeLog("Paragraph::getSpaceBefore");
		return getFormat().getSpaceBefore();
	}

	/**
	 * 返回或设置段落之前的间距。
	 */
    public void setSpaceBefore(double val) { 
    	invoke(this, "setSpaceBeforeImpl", new Class[] { double.class }, new Object[] { Double.valueOf(val) }); 
    } 

	public void setSpaceBeforeImpl(double val) { 
		writeLog("Paragraph::setSpaceBefore(" + val + ")");
		getFormat().setSpaceBefore((float) val);
    }

    public int getSpaceBeforeAuto() { 
        return (Integer) invoke(this, "getSpaceBeforeAutoImpl", null, null); 
    } 

	public int getSpaceBeforeAutoImpl() { 
		writeLog("Paragraph::getSpaceBeforeAuto");
		return getFormat().getSpaceBeforeAuto();
	}

	/**
	 * 返回或设置是否自动设置段落之前的间距（MsoTriState）。
	 */
    public void setSpaceBeforeAuto(int val) { 
    	invoke(this, "setSpaceBeforeAutoImpl", new Class[] { int.class }, new Object[] { Integer.valueOf(val) }); 
    } 

	public void setSpaceBeforeAutoImpl(int val) { 
		writeLog("Paragraph::setSpaceBeforeAuto(" + val + ")");
		getFormat().setSpaceBeforeAuto(val);
    }

    public Object getStyle() {
    	return invoke(this, "getStyleImpl", null, null); 
 	}
    
	public Object getStyleImpl() {
		writeLog("Paragraph::getStyle");
		// With no style model on the paragraph the result is null.
		StyleModel mStyleModel = mpara.getStyleModel();
		if (mStyleModel != null) {
			Object app = getApplication();
			// The style definition comes from the application's active document, not from this
			// paragraph's collection. The cast throws ClassCastException if the application object
			// is not an Application.
			Document doc = ((Application) app).getActiveDocument();
			StyleDefinition mStyleDefinition = doc.getMDocument().getModel().getStyleDefinition();
			// A new Style is made on each call. Its parent is this paragraph's parent, not the
			// paragraph itself.
			return new Style(getApplication(), getParent(), mStyleDefinition, mStyleModel);
		}
		return null;
	}

	/**
	 * 设置段落的样式，可为 Style 对象、样式名称字符串或样式编号。
	 */
    public void setStyle(Object newStyle) {
		invoke(this, "setStyleImpl", new Class[] { Object.class }, new Object[] { newStyle });
	}
    
	/**
	 * Handles only three argument types: Style, String and Integer. Any other non-null value, such
	 * as a Long or Double index, falls through every branch and leaves the style unchanged.
	 */
	public void setStyleImpl(Object newStyle) {
		writeLog("Paragraph::setStyle(" + newStyle + ")");
		if (newStyle == null)
			throw new NullPointerException();
		if (newStyle instanceof Style) {
			StyleModel mStyleModel = ((Style) newStyle).getMStyle();
			// A Style is applied by the name held in its model, not by keeping the Style object.
			mpara.setStyleName(mStyleModel.getName());
		} else if (newStyle instanceof String) {
			mpara.setStyleName((String) newStyle);
		} else if (newStyle instanceof Integer) {
			int mStyleIndex = ((Integer) newStyle).intValue();
			// For example, 0 and 3 go to setStyleIndex as they are, while -1 is first converted to
			// a style name by WPUtil.
			if (mStyleIndex >= 0) {
				mpara.setStyleIndex(mStyleIndex);
			} else {
				// 负数为 MS 内置样式编号，先转换为样式名
				String style = WPUtil.convertStyleIndexFormMs2Yozo(mStyleIndex);
				mpara.setStyleName(style);
			}

		}
	}

    public TabStops getTabStops() { 
    	return (TabStops) invoke(this, "getTabStopsImpl", null, null); 
    } 

	public TabStops getTabStopsImpl() { 
		writeLog("Paragraph::getTabStops");
		// Returns null when the model has no tabs.
		ParagraphTabs mtabs = mpara.getTabs();
		if (mtabs != null) {
			// Otherwise builds a new TabStops on each call from the model's tabs and tab owner,
			// with this paragraph's parent as its parent.
			return new TabStops(getApplication(), getParent(), mtabs, mpara.getTabOwner());

		}
		return null;
	}

	public void setTabStops(TabStops tabs)  {
		invoke(this, "setTabStopsImpl", new Class[] { TabStops.class }, new Object[] { tabs });
	}

	public void setTabStopsImpl(TabStops tabs) {
		writeLog("Paragraph::setTabStops(" + tabs + ")");
		// A null argument throws NullPointerException on the getMtabs call; this setter makes no
		// explicit null check.
		ParagraphTabs mtabs = ((TabStops) tabs).getMtabs();
		mpara.setTabs(mtabs);
	}

    public int getWidowControl() { 
        return (Integer) invoke(this, "getWidowControlImpl", null, null); 
    } 

	public int getWidowControlImpl() {
		writeLog("Paragraph::getWidowControl");
		return getFormat().getWidowControl();
	}

	public void setWidowControl(int control)  {
		invoke(this, "setWidowControlImpl", new Class[] { int.class }, new Object[] { Integer.valueOf(control) });
	}

	public void setWidowControlImpl(int control) {
		writeLog("Paragraph::setWidowControl(" + control + ")");
		getFormat().setWidowControl(control);
	}

    public int getWordWrap() { 
		return (Integer) invoke(this, "getWordWrapImpl", null, null); 
    } 
    
	public int getWordWrapImpl() {
		writeLog("Paragraph::getWordWrap");
		writeLog("Paragraph.getWordWrap");
		return getFormat().getWordWrap();
	}

	public void setWordWrap(int wordWrap)  {
		invoke(this, "setWordWrapImpl", new Class[] { int.class }, new Object[] { Integer.valueOf(wordWrap) });
	}

	public void setWordWrapImpl(int wordWrap) {
		writeLog("Paragraph::setWordWrap(" + wordWrap + ")");
		writeLog("Paragraph.setWordWrap(" + wordWrap + ")");
		getFormat().setWordWrap(wordWrap);
	}

    public boolean isStyleSeparator() { 
    	return (Boolean) invoke(this, "isStyleSeparatorImpl", null, null); 
    } 

	public boolean isStyleSeparatorImpl() {
		writeLog("Paragraph::isStyleSeparator");
		return isStyleSeparator;
	}

    public Range getRange() { 
		return (Range) invoke(this, "getRangeImpl", null, null); 
    } 
    
	public Range getRangeImpl() { 
		writeLog("Paragraph::getRange");
		// Builds a fresh Range on each call over the model's text range, with this paragraph's
		// parent as its parent.
		return new Range((Application) getApplication(), getParent(), mpara.getTextRange());
	}

    public Shading getShading() {
    	return (Shading) invoke(this, "getShadingImpl", null, null); 
 	}
    
	public Shading getShadingImpl() {
		writeLog("Paragraph::getShading");
		// The model's shading is only tested for existence here, not passed on.
		if (mpara.getShading() != null) {
			// Builds the Shading over getRange(), which goes through invoke and so also logs
			// Paragraph::getRange, with the fixed argument 1.
			return new Shading(getApplication(), this, getRange() , 1);
		}
		return null;
	}

	// methods
	public void closeUp() {
		invoke(this, "closeUpImpl", null, null);
	}
    
	/**
	 * The spacing and reset commands all forward to the cached ParagraphFormat and take no
	 * arguments here: closeUp, openUp, openOrCloseUp, reset, space1, space15 and space2.
	 */
	public void closeUpImpl() {
		writeLog("Paragraph::closeUp");
		((ParagraphFormat) getFormat()).closeUp();
	}
    
    public void indent() { 
    	invoke(this, "indentImpl", null, null);
    } 

	public void indentImpl() { 
		writeLog("Paragraph::indent");
		// Acts on the model directly with the argument 2. It bypasses ParagraphFormat, unlike
		// indentCharWidth and indentFirstLineCharWidth, so it does not depend on getFormat
		// returning a value.
		mpara.indent(2);
	}

    public void indentCharWidth(int CharWidth) { 
    	invoke(this, "indentCharWidthImpl", new Class[] { int.class }, new Object[] { Integer.valueOf(CharWidth) });
    } 

	/**
	 * The character count goes to ParagraphFormat unchanged, with no range check in this class;
	 * indentFirstLineCharWidthImpl works the same way.
	 */
	public void indentCharWidthImpl(int CharWidth) { 
		writeLog("Paragraph::indentCharWidth(" + CharWidth + ")");
		((ParagraphFormat) getFormat()).indentCharWidth(CharWidth);
	}

    public void indentFirstLineCharWidth(int CharWidth) { 
    	invoke(this, "indentFirstLineCharWidthImpl", new Class[] { int.class }, new Object[] { Integer.valueOf(CharWidth) }); 
    } 

	public void indentFirstLineCharWidthImpl(int CharWidth) { 
		writeLog("Paragraph::indentFirstLineCharWidth(" + CharWidth + ")");
		((ParagraphFormat) getFormat()).indentFirstLineCharWidth(CharWidth);
    }

    public Paragraph next(Object count) {
		// Not routed through invoke and writes no log line. Only a Number count is read, via
		// intValue, so 2.7 becomes 2. A non-number count, zero, a negative count or
		// Integer.MAX_VALUE all become 1.
		int paragraphs = count instanceof Number ? ((Number) count).intValue() : Integer.MAX_VALUE;
		if (paragraphs == Integer.MAX_VALUE || paragraphs <= 0) {
			paragraphs = 1;
		}
		// The list is fetched from the collection on each call, so the position reflects the list
		// at the time of the call.
		ParagraphList plist = paras.getMParagraphs();
		int index = plist.indexOf(mpara);
		if ((index + paragraphs) < 0) {
    		return null;
    	}
		// Example: at index 4 with count 2 the target is index 6. What happens past the end of the
		// list is decided by ParagraphList.get, and a null element yields null here.
		TextLayout2 para = (TextLayout2) plist.get(index + paragraphs);
		if (para != null) {
			// The sibling wrapper shares this paragraph's parent and collection but starts with
			// its own empty format cache and a null ID.
			return new Paragraph(getApplication(), getParent(),paras, para);
		}else{
			return null;
		}
    }

    public void openOrCloseUp() {
    	invoke(this, "openOrCloseUpImpl", null, null); 
    } 

	public void openOrCloseUpImpl() {
		writeLog("Paragraph::openOrCloseUp");
		((ParagraphFormat) getFormat()).openOrCloseUp();
    }

    public void openUp() {
    	invoke(this, "openUpImpl", null, null); 
    } 

	public void openUpImpl() { 
		writeLog("Paragraph::openUp");
		((ParagraphFormat) getFormat()).openUp();
	}

    public void outdent() {
    	invoke(this, "outdentImpl", null, null);
 	}
    
	public void outdentImpl() {
		writeLog("Paragraph::outdent");
		// Mirrors indentImpl with the same argument 2, acting on the model directly.
		mpara.outdent(2);
	}

    public void outlineDemote() {
    	invoke(this, "outlineDemoteImpl", null, null);
 	}
    
	public void outlineDemoteImpl() {
		writeLog("Paragraph::outlineDemote");
		// The three outline commands call the model directly and never go through getFormat, so
		// they do not depend on the paragraph having attributes.
		mpara.outlineDemote();
	}

    public void outlineDemoteToBody() {
    	invoke(this, "outlineDemoteToBodyImpl", null, null);
 	}
    
	public void outlineDemoteToBodyImpl() {
		writeLog("Paragraph::outlineDemoteToBody");
		mpara.outlineDemoteToBody();
    }
    
    public void outlinePromote() {
    	invoke(this, "outlinePromoteImpl", null, null);
 	}
    
	public void outlinePromoteImpl() {
		writeLog("Paragraph::outlinePromote");
		mpara.outlinePromote();
    }

    public Paragraph previous(Object count) {
		// Same count rules as next, counting backwards and also skipping invoke and logging.
		// Examples: at index 4, count 2 gives index 2; count 5 gives -1 and so null; a non-number
		// count gives index 3.
		int paragraphs = count instanceof Number ? ((Number) count).intValue() : Integer.MAX_VALUE;
		if (paragraphs == Integer.MAX_VALUE || paragraphs <= 0) {
			paragraphs = 1;
		}
		ParagraphList plist = paras.getMParagraphs();
		int index = plist.indexOf(mpara);
		if ((index - paragraphs) < 0) {
    		return null;
    	}
		TextLayout2 para = (TextLayout2) plist.get(index - paragraphs);
		if (para != null) {
			// Like next, the new wrapper shares parent and collection but has a fresh format
			// cache.
			return new Paragraph(getApplication(), getParent(),paras, para);
		}else{
			return null;
		}
    }

    public void reset() {
		invoke(this, "resetImpl", null, null);
	}
    
    public void resetImpl() {
		// Forwards to ParagraphFormat.reset, so it acts only on what that format object covers.
		writeLog("Paragraph::reset");
		((ParagraphFormat) getFormat()).reset();
    }
    
    public void resetAdvanceTo() {
    	invoke(this, "resetAdvanceToImpl", null, null); 
    } 

	public void resetAdvanceToImpl() {
		writeLog("Paragraph::resetAdvanceTo");
	}

    public void selectNumber() { 
    	invoke(this, "selectNumberImpl", null, null); 
    } 

	public void selectNumberImpl() {
		writeLog("Paragraph::selectNumber");
	}

	public void space1() { 
		invoke(this, "space1Impl", null, null); 
	}
	
	public void space1Impl() {
		// space1, space15 and space2 each call the ParagraphFormat method of the same name; this
		// class supplies no spacing value of its own.
		writeLog("Paragraph::space1");
		((ParagraphFormat) getFormat()).space1();
	}

	public void space15() {
		invoke(this, "space15Impl", null, null); 
	}
	
	public void space15Impl() { 
		writeLog("Paragraph::space15");
		((ParagraphFormat) getFormat()).space15();
	}

    public void space2() {
    	invoke(this, "space2Impl", null, null);
 	}
    
	public void space2Impl() {
		writeLog("Paragraph::space2");
		((ParagraphFormat) getFormat()).space2();
    }

    public void tabHangingIndent(int tab) {
    	invoke(this, "tabHangingIndentImpl", new Class[] { int.class }, new Object[] { Integer.valueOf(tab) });
 	}
    
	public void tabHangingIndentImpl(int tab) {
		// The tab count goes to ParagraphFormat unchanged, with no range check here.
		writeLog("Paragraph::tabHangingIndent(" + tab + ")");
		((ParagraphFormat) getFormat()).tabHangingIndent(tab);
    }
    
    public void tabIndent(int tab) {
    	invoke(this, "tabIndentImpl", new Class[] { int.class }, new Object[] { Integer.valueOf(tab) }); 
    } 
    
	public void tabIndentImpl(int tab) {
		// Works like tabHangingIndentImpl, forwarding the unchecked tab count to the cached
		// format.
		writeLog("Paragraph::tabIndent(" + tab + ")");
		((ParagraphFormat) getFormat()).tabIndent(tab);
    }

}
