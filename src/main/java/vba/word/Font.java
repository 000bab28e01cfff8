/*
 * Maps macro-level font properties onto a FontAttributes set and, when a Host range is attached,
 * onto the document text. Most public setters hand off to a matching Impl method through the
 * inherited invoke call. The Impl edits the held attribute set and then calls apply. apply either
 * writes the set straight back to the range or hands this Font to its parent Style, Find,
 * Replacement or Selection. Getters that read attributes first reload the set from the range
 * through initFont, then turn internal mode numbers into the integers macros expect. Several
 * properties only log the call and return fixed values.
 */
package vba.word;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.DocumentViewUtils;
import app.text.attrs.FontAttributes;
import tools.word.model.Host;
import app.model.text.StyleModel;

import java.awt.Color;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;
import vba.office.Utilities;
import vba.word.constants.YwColor;

/**
 * Holds one working attribute set per instance. Whether an edit reaches the document directly
 * depends on isApply and on range being non-null at the moment apply runs.
 */
public class Font extends OfficeBaseImpl {

	private static final short clsid = 79;
	/**
	 * Text range the attributes are read from and written to. The FontAttributes constructor
	 * leaves it null; then initFont never reloads, grow, shrink and reset do nothing, and apply
	 * always takes the parent path.
	 */
	private Host range;
	/**
	 * Working attribute set that setters edit in place. Each getter that calls initFont replaces
	 * it with a fresh read from range, so on a range-backed font that does not apply immediately,
	 * edits not yet applied are dropped if a getter runs first.
	 */
	private FontAttributes mfont;
	/**
	 * Only when this is true and range is set does apply write straight to the range; otherwise
	 * the parent object is told about the change.
	 */
	private boolean isApply = false;

    /**
     * Takes the range from the selection's current Range at construction; apply may replace it
     * later through checkRange.
     */
    public Font(Object application, Object parent, Selection selection, boolean isapply) {
        super(application, parent);
        this.range = selection.getRange().getMRange();
        this.mfont = this.range.getBorderAttrs();
        this.isApply = isapply;
    }

    public Font(Object application, Object parent, Host mrange, boolean isapply) {
        super(application, parent);
        this.mfont = mrange.getBorderAttrs();
        this.range = mrange;
        this.isApply = isapply;
    }
 
	/**
	 * Wraps the given attribute set by storing that same reference, with no range attached.
	 */
	public Font(Object application, Object parent, FontAttributes font, boolean isapply) {
		super(application, parent);
        this.mfont = font;
        this.isApply = isapply;
	}

	
	// 是立即应用字体属性吗?
	private void apply() {
		// A true isApply with a null range does not write anything here and falls through to the
		// parent notification below.
		if((isApply == true) && (range != null)) {
			// The range is refreshed before writing because a Selection parent's range can differ
			// from the one captured when this Font was built.
			checkRange();
			range.applyBorderAttrs(mfont, false);
		}
		else {
			// 设置MFont属性
			Object parent = getParent();
			// Parent path: a Style re-applies its definition, while Find, Replacement and
			// Selection each receive this Font; any other parent gets no notice.
			if (parent instanceof Style)
			{
			    Style style = (Style)parent;
			    style.modify();
			}
			else if (parent instanceof Find)
			{
			    Find f = (Find)parent;
			    f.setFont(this);
			}
			else if (parent instanceof Replacement)
			{
			    Replacement r = (Replacement)parent;
			    r.setFont(this);
			}
			else if (parent instanceof Selection) {
			    ((Selection)parent).setFont(this);
			}
		}
	}
	
	private void checkRange()
	{
		Object parent = this.getParent();
		// Only a Selection parent replaces the range; for every other parent the range captured at
		// construction stays in use.
		if (parent instanceof Selection)
		{
			Selection selcton = (Selection)parent;
			this.range = selcton.getRange().getMRange();
		}
	}

	public FontAttributes getMFontAttribute(){
	    writeLog("Font::getMFontAttribute");
	    initFont();
	    return mfont;
	}
	
	// 从range获取字体属性
	private void initFont() {
	    // Reload from the range so getters report the document's current state; without a range
	    // the held set is returned as it stands.
	    if (range != null) {
            mfont = range.getBorderAttrs();
	    }
	}

	
	public void setAllCaps(int value){
		// The method name string and the Class array passed to invoke must stay in step with
		// setAllCapsImpl's name and parameter types; every other invoke-based setter and getter
		// here follows the same pattern.
		invoke(this, "setAllCapsImpl", new Class[]{int.class}, new Object[]{value});
	}
	public void setAllCapsImpl(int value){
	    writeLog("Font::setAllCaps(" + value +")");
		// 9999999 is ignored with no change. 9999998 flips the state reported by getAllCaps: a
		// reported 0 turns the mode on, anything else turns it off. Any other value turns the mode
		// on when nonzero.
		if(value == 9999999){
			return; // 无效参数
		}
		if(value == 9999998){
			// getAllCaps calls initFont, so the toggle edits a freshly reloaded set.
			int flag = getAllCaps();
			this.mfont.setAllcapsMode(flag == 0);
		}else{
			this.mfont.setAllcapsMode(value != 0);
		}
		apply();
	}
	public int getAllCaps(){
	    writeLog("Font::getAllCaps");
		initFont();
		// Internal mode 1 reports 9999999, 2 reports -1, and anything else reports 0; most of the
		// mode getters below use the same three-way mapping.
		int allCaps = mfont.getAllcapsMode();
		if(allCaps == 1){
			return 9999999;
		}else if(allCaps ==2){
			return -1;
		}else {
			return 0;
		}
	}

	public void setAnimation(int value){
	    invoke(this, "setAnimationImpl", new Class[]{int.class}, new Object[]{value});
	}
	public void setAnimationImpl(int value) {
	    /** @unsupportedproperty*/
	    writeLog("Font::setAnimation(" + value +")");
	}
	public int getAnimation() {
	    return ((Integer)invoke(this, "getAnimationImpl", null, null)).intValue();
	}
	/**
	 * Returns 0 whatever the attribute set holds.
	 */
	public int getAnimationImpl() {
	    /** @unsupportedproperty*/
	    writeLog("Font::getAnimation");
		return 0;
	}
	
	public void setBold(int value ){
	    invoke(this, "setBoldImpl", new Class[]{int.class}, new Object[]{value});
	}
	public void setBoldImpl(int value ){
		writeLog("Font::setBold(" + value + ")");
        // The style integer packs bold and italic as the branches read it: 0 neither, 1 bold, 2
        // italic, 3 both. For example b=3 with value 0 becomes 2, keeping italic, and b=2 with a
        // nonzero value becomes 3.
        int b = mfont.getFontStyleInt();
		if (value == 9999998)
		{
			// The toggle re-enters through the public setBold with 0 when currently bold (1 or 3),
			// otherwise -1, and that nested call performs the update.
			this.setBold(((b == 1) || (b == 3)) ? 0 : -1);
		}
		else if (value == 0)
		{
			if (b == 3)
			{
				b = 2;
			}
			else if (b == 1)
			{
				b = 0;
			}
			else
			{
				b = 0;
			}
			mfont.setFontStyleInt(b);
		}
		else
		{
			if (b == 2)
			{
				b = 3;
			}
			else
			{
				b = 1;
			}
			mfont.setFontStyleInt(b);
		}
		
		// Runs after every branch, including the toggle, and marks the style as explicitly set
		// before apply.
		mfont.setFontStyleSet(true);

		apply();
	}
	public int getBold(){
        writeLog("Font::getBold");
        initFont();
        // A style integer of -1 reports 9999999; otherwise -1 means bold (1 or 3) and 0 means not
        // bold.
        int b = mfont.getFontStyleInt();
        if(b == -1) return 9999999;
        else return ((b == 1) || (b == 3)) ? -1 : 0 ;
    }
	
	public void setBoldBi(int value ){
	    invoke(this, "setBoldBiImpl", new Class[]{int.class}, new Object[]{value});
	}
	public void setBoldBiImpl(int value ){
		writeLog("Font::setBoldBi(" + value + ")");
		// Uses the same bold/italic encoding as setBoldImpl, but clearing only rewrites 3 or 1.
		// For example b=2 with value 0 stays 2 and is not stored again.
		int b = mfont.getFontStyleInt();
		if (value == 9999998)
		{
			this.setBold(((b == 1) || (b == 3)) ? 0 : -1);
		}
		else if (value == 0)
		{
			if (b == 3)
			{
				b = 2;
				mfont.setFontStyleInt(b);
			}
			else if (b == 1)
			{
				b = 0;
				mfont.setFontStyleInt(b);
			}
		}
		else
		{
			if (b == 2)
			{
				b = 3;
			}
			else
			{
				b = 1;
			}
			
			mfont.setFontStyleInt(b);
		}
		
		apply();
	}
	public int getBoldBi(){
    	writeLog("Font::getBoldBi");
        initFont();
        int b = mfont.getFontStyleInt();
        if(b == -1) return 9999999;
        else return ((b == 1) || (b == 3)) ? -1 : 0 ;
	}
	
	public void setBorders(Borders borders){
	    invoke(this, "setBordersImpl", new Class[]{Borders.class}, new Object[]{borders});
	}
	/**
	 * Borders are only logged here, and getBordersImpl always returns null.
	 */
	public void setBordersImpl(Borders borders){
	    writeLog("Font::setBorders(" + borders +")");
	}
	public Borders getBorders(){ 
	    return (Borders)invoke(this, "getBordersImpl", null, null);
	}
	public Borders getBordersImpl(){
	    writeLog("Font::getBorders");
		return null;
	}
	public void setColor(int value ){
	    invoke(this, "setColorImpl", new Class[]{int.class}, new Object[]{value});
	}
	public void setColorImpl(int value ){
		writeLog("Font::setColor(" + value + ")");
		// 9999999 switches on automatic colour and returns immediately, so apply is not called on
		// this path.
		if (value == 9999999)
		{
			// 设置自动颜色
			mfont.setForegroundAuto(true);
			return;
		}
		
		// The macro colour integer is converted to a Java RGB value by Utilities before the Color
		// is built. The auto flag is then cleared so the explicit colour is the one in force.
		value = Utilities.translateToJavaColor(value);
		mfont.setForeground(new Color(value));
		mfont.setForegroundAuto(false);
		
		apply();
	}
	public int getColor(){
		writeLog("Font::getColor");
		initFont();

		// 自动颜色处理
		if (mfont.isForegroundAuto())
		{
			return 9999999;
		}
		
		Color c = mfont.getForeground();
		if (c == null) return YwColor.ywColorBlack;
		
		int value = c.getRGB();
		
		value = Utilities.translateToVBColor(value);
		
		return value;
	}
	public void setColorIndex(int value ){
		invoke(this, "setColorIndexImpl", new Class[]{int.class}, new Object[]{value});
    }
	public void setColorIndexImpl(int value ){
		writeLog("Font::setColorIndex(" + value + ")");
		
		// Index-to-colour lookup is done by Utilities with a second argument of 1. getColorIndex
		// passes the same 1 to the reverse lookup and reports 0 when no foreground is set.
		Color c = Utilities.getJavaColorFromVBColorIndex(value, 1);
		mfont.setForeground(c);

		apply();
    }
	public int getColorIndex(){
		writeLog("Font::getColorIndex");
		initFont();
		
		Color javaColor = mfont.getForeground();
		if (javaColor == null) return 0;
		
		return Utilities.getVBColorIndexFromJavaColor(javaColor, 1);
    }

	public void setColorIndexBi(int value ){
	    invoke(this, "setColorIndexBiImpl", new Class[]{int.class}, new Object[]{value});
	}
	public void setColorIndexBiImpl(int value ){
		// ColorIndexBi is only logged and its getter always returns 0; DiacriticColor and
		// DisableCharacterSpaceGrid below behave the same way, returning 0 and false.
		writeLog("Font::setColorIndexBi(" + value + ")");
    }
	public int getColorIndexBi(){
	    writeLog("Font::getColorIndexBi");
		return 0;
    }
	
	public void setDiacriticColor(int value ){
	    invoke(this, "setDiacriticColorImpl", new Class[]{int.class}, new Object[]{value});
	}
	public void setDiacriticColorImpl(int value ){
		writeLog("Font::setDiacriticColor(" + value + ")");
    }
	public int getDiacriticColor(){
	    writeLog("Font::getDiacriticColor");
		return 0;
    }
	
	public boolean isDisableCharacterSpaceGrid(){
        writeLog("Font::isDisableCharacterSpaceGrid");
	    return false;
    }
	public void setDisableCharacterSpaceGrid(boolean  value ){
	    invoke(this, "setDisableCharacterSpaceGridImpl", new Class[]{boolean.class}, new Object[]{value});
	}
	public void setDisableCharacterSpaceGridImpl(boolean value ){
		writeLog("Font::setDisableCharacterSpaceGrid(" + value + ")");
    }
	
	public void setDoubleStrikeThrough(int value ){
	    invoke(this, "setDoubleStrikeThroughImpl", new Class[]{int.class}, new Object[]{value});
	}
	public void setDoubleStrikeThroughImpl(int value ){
		writeLog("Font::setDoubleStrikeThrough(" + value + ")");
		if (value == 9999999)
		{
			return; // 无效参数
		}
		
		if (value == 9999998)
		{
			// The toggle decides from getDoubleStrikeThrough, which reloads the set first; a
			// reported 0 turns the mode on, anything else turns it off.
			int flag = getDoubleStrikeThrough();
			this.mfont.setDoubleStrikeMode(flag == 0);
		}
		else
		{
			this.mfont.setDoubleStrikeMode(value != 0);
		}
		
		apply();
	}
	public int getDoubleStrikeThrough(){
	    writeLog("Font::getDoubleStrikeThrough");
		initFont();
		
		int wh = mfont.getDoubleStrikeMode();
		if (wh == 1)
		{
			return 9999999;
		}
		else if (wh == 2)
		{
			return -1;
		}
		else
		{
			return 0;
		}
    }
	
	/**
	 * A copy shares this Font's application and parent but is built with isApply false, so its
	 * setters notify the parent instead of writing to the range. A range-backed copy reads its
	 * attribute set from the range; a set-backed copy holds the same FontAttributes reference.
	 */
	public Font duplicate(){
		if (range != null)
		{
			return new Font(getApplication(), getParent(), range, false);
		}
		else
		{
			return new Font(getApplication(), getParent(), mfont, false);
		}
		
    }
	
	public void setEmboss(int value ){
		invoke(this, "setEmbossImpl", new Class[]{int.class}, new Object[]{value});
	}
	public void setEmbossImpl(int value ){
		writeLog("Font::setEmboss(" + value + ")");
		if (value == 9999999)
		{
			return; // 无效参数
		}
		
		if (value == 9999998)
		{
			// Turning emboss on, by toggle or by a nonzero value, clears engrave when its mode is
			// above 0, so this setter never leaves both switched on.
			if (getEmboss() == 0)
			{
				mfont.setEmbossMode(true);
				if (mfont.getEngraveMode() > 0)
				{
					mfont.setEngraveMode(false);
				}
			}
			else
			{
				mfont.setEmbossMode(false);
			}
		}
		else if (value == 0)
		{
			mfont.setEmbossMode(false);
		}
		else
		{
			mfont.setEmbossMode(true);
			if (mfont.getEngraveMode() > 0)
			{
				mfont.setEngraveMode(false);
			}
		}
		
		apply();
	}
	public int getEmboss(){
		writeLog("Font::getEmboss");
		initFont();
		
		int wh = mfont.getEmbossMode();
		if (wh == 1)
		{
			return 9999999;
		}
		else if (wh == 2)
		{
			return -1;
		}
		else
		{
			return 0;
		}
    }
	
	public void setEmphasisMark(int value ){
	    invoke(this, "setEmphasisMarkImpl", new Class[]{int.class}, new Object[]{value});
	}
	public void setEmphasisMarkImpl(int value ){
		writeLog("Font::setEmphasisMark(" + value + ")");
		if (value == 9999999)
		{
			return; // 无效参数
		}

		// 0 clears the dot mark; any other value except 9999999 sets it.
		if (value == 0)
		{
			mfont.applyDot(false);
		}
		else
		{
			mfont.applyDot(true);
		}
		
		apply();
    }
	public int getEmphasisMark(){
	    writeLog("Font::getEmphasisMark");
		initFont();
		
		// A dot value of -1 reports 9999999, 1 reports 1, and everything else reports 0.
		int wh = mfont.getDotValue();
		if (wh == -1)
		{
			return 9999999;
		}
		else if (wh == 1)
		{
			return 1;
		}
		else
		{
			return 0;
		}
    }
	
	public void setEngrave(int value ){
	    invoke(this, "setEngraveImpl", new Class[]{int.class}, new Object[]{value});
	}
	public void setEngraveImpl(int value ){
		writeLog("Font::setEngrave(" + value + ")");
		if (value == 9999999)
		{
			return; // 无效参数
		}
		
		if (value == 9999998)
		{
			// Mirrors setEmbossImpl: turning engrave on clears emboss when its mode is above 0.
			if (getEngrave() == 0)
			{
				mfont.setEngraveMode(true);
				if (mfont.getEmbossMode() > 0)
				{
					mfont.setEmbossMode(false);
				}
			}
			else
			{
				mfont.setEngraveMode(false);
			}
		}
		else if (value == 0)
		{
			mfont.setEngraveMode(false);
		}
		else
		{
			mfont.setEngraveMode(true);
			if (mfont.getEmbossMode() > 0)
			{
				mfont.setEmbossMode(false);
			}
		}
		
		apply();
    }
	public int getEngrave(){
	    writeLog("Font::getEngrave");
		initFont();
		
		int wh = mfont.getEngraveMode();
		if (wh == 1)
		{
			return 9999999;
		}
		else if (wh == 2)
		{
			return -1;
		}
		else
		{
			return 0;
		}
    }
	
	public void grow() {
	    invoke(this, "growImpl", null, null);
    }
	public void growImpl() {
		writeLog("Font::grow");
		changeFontSize(true);
	}
	
	private void changeFontSize(boolean bInc)
	{
		// Works only with a range. The size stepping over the range's start and end offsets is
		// done by EditorHelper, wrapped in a single beginEdit/endEdit edit. Afterwards the edit
		// gets a grow or shrink label, and a relayout and view update make the new size show.
		// mfont is not touched here, so the next getter reloads it.
		if (range == null) return;

		TextEditor edt = range.getEditor();
		edt.beginEdit();

		long nStart = range.getStart();
		long nEnd = range.getEnd();
		
		EditorHelper.applyFontSizeRange(range.getContext().getHandle(), nStart, nEnd, bInc);
   
		edt.endEdit();
		if(bInc){
			edt.setEditName("增大字体");
		}else{
			edt.setEditName("缩小字体");
		}
	
		DocumentViewUtils.triggerRelayout(edt);
		edt.getActionHandler().updateView(edt, 15);
	}
	
	
	public void setHidden(int value ){
		invoke(this, "setHiddenImpl", new Class[]{int.class}, new Object[]{value});
    }
	public void setHiddenImpl(int value ){
		writeLog("Font::setHidden(" + value + ")");
		if (value == 9999999)
		{
			return; // 无效参数
		}
		
		if (value == 9999998)
		{
			// The toggle uses getHidden's reported value: 0 turns hidden on, anything else turns
			// it off.
			if (getHidden() == 0)
			{
				mfont.setHiddenMode(true);
			}
			else
			{
				mfont.setHiddenMode(false);
			}
		}
		else if (value == 0)
		{
			mfont.setHiddenMode(false);
		}
		else
		{
			mfont.setHiddenMode(true);
		}
		
		apply();
    }
	public int getHidden(){
	    Object holder =(Object)invoke(this, "getHiddenImpl", null, null);
		return (holder instanceof Integer) ? (Integer)holder:null;
    }
	public int getHiddenImpl(){
		writeLog("Font::getHidden");
		initFont();
		
		int wh = mfont.getHiddenMode();
		if (wh == 1)
		{
			return 9999999;
		}
		else if (wh == 2)
		{
			return -1;
		}
		else
		{
			return 0;
		}
    }
	
	public void setItalic(int value ){
	    invoke(this, "setItalicImpl", new Class[]{int.class}, new Object[]{value});
	}
	public void setItalicImpl(int value ){
		writeLog("Font::setItalic(" + value + ")");
        // Same encoding as bold, with italic as the 2 component. For example b=1 with a nonzero
        // value becomes 3, and b=3 with 0 becomes 1.
        int b = mfont.getFontStyleInt();
		if (value == 9999998)
		{
			// The toggle re-enters through the public setItalic with 0 when currently italic (2 or
			// 3), otherwise -1.
			this.setItalic(((b == 2) || (b == 3)) ? 0 : -1);
		}
		else if (value == 0)
		{
			if (b == 3)
			{
				b = 1;
			}
			else if (b == 2)
			{
				b = 0;
			}
			else
			{
				b = 0;
			}
			mfont.setFontStyleInt(b);
		}
		else
		{
			if (b == 1)
			{
				b = 3;
			}
			else
			{
				b = 2;
			}
			mfont.setFontStyleInt(b);
		}
		
		mfont.setFontStyleSet(true);
		
		apply();
    }
	public int getItalic(){
		writeLog("Font::getItalic");
        initFont();
        int b = mfont.getFontStyleInt();
        if(b == -1) return 9999999;
        else return ((b == 2) || (b == 3)) ? -1 : 0;
    }
	
	public void setItalicBi(int value ){
	    invoke(this, "setItalicBiImpl", new Class[]{int.class}, new Object[]{value});
	}
	public void setItalicBiImpl(int value ){
		writeLog("Font::setItalicBi(" + value + ")");
		// Clearing only rewrites 3 or 2. For example b=1 with value 0 stays 1 and is not stored
		// again.
		int b = mfont.getFontStyleInt();
		if (value == 9999998)
		{
			this.setItalic(((b == 2) || (b == 3)) ? 0 : -1);
		}
		else if (value == 0)
		{
			if (b == 3)
			{
				b = 1;
				mfont.setFontStyleInt(b);
			}
			else if (b == 2)
			{
				b = 0;
				mfont.setFontStyleInt(b);
			}
		}
		else
		{
			if (b == 1)
			{
				b = 3;
			}
			else
			{
				b = 2;
			}
			
			mfont.setFontStyleInt(b);
		}
		
		apply();
    }
	public int getItalicBi(){
	    Object holder =(Object)invoke(this, "getItalicBiImpl", null, null);
		return (holder instanceof Integer) ? (Integer)holder:null;
    }
	public int getItalicBiImpl(){
		writeLog("Font::getItalicBi");
		initFont();
		
		int wh = mfont.getFontStyleInt();
		if (wh == 1)
		{
			return 9999999;
		}
		else if (wh == 2)
		{
			return -1;
		}
		else
		{
			return 0;
		}
    }
	
	public void setKerning(double value ){
		invoke(this, "setKerningImpl", new Class[]{double.class}, new Object[]{value});
	}
	public void setKerningImpl(double value ){
		writeLog("Font::setKerning(" + value + ")");
		// The kerning value is narrowed to float before it is stored.
		mfont.applyKerning((float)value);
		apply();
    }
	public double getKerning(){
		writeLog("Font::getKerning");
		initFont();
		return mfont.getKerningValue();
    }
	
	public void setName(String name) {
		invoke(this, "setNameImpl", new Class[]{String.class}, new Object[]{name});
	}	
	public void setNameImpl(String name) {
		writeLog("Font::setName(" + name +")");
		
		// A null name is ignored. Otherwise the name is trimmed, stored as the font name, and also
		// written as the Latin font name when Utilities.isExistChinese reports it true.
		if (name == null)
		{
			return;
		}
		
		name = name.trim();
		mfont.setFontName(name);
		if (Utilities.isExistChinese(name))
		{
			mfont.applyLatinFontName(name);
		}
		
		apply();
	}
	public String getName() {
		writeLog("Font::getName");
		initFont();
		// Reports the display name the attribute set exposes, after a reload from the range.
		return mfont.getDisplayFontName();
	}
	
	public void setNameAscii(String name) {
		invoke(this, "setNameAsciiImpl", new Class[]{String.class}, new Object[]{name});
	}	
	public void setNameAsciiImpl(String name) {
		writeLog("Font::setNameAscii(" + name +")");
		
		if (name == null)
		{
			return;
		}
		
		name = name.trim();
		// Sets only the Latin font name; getNameAscii reports an empty string when none is stored.
		mfont.applyLatinFontName(name);
		
		apply();
		}
	public String getNameAscii() {
		writeLog("Font::getNameAscii");
		initFont();
		String str = mfont.getLatinFontValue();
		if (str == null) str = "";
		return str;
	}
	
	
	public void setNameBi(String name) {
		invoke(this, "setNameBiImpl", new Class[]{String.class}, new Object[]{name});
	}
	public void setNameBiImpl(String name) {
		// NameBi is only logged and its getter returns an empty string; NameOther below behaves
		// the same way.
		writeLog("Font::setNameBi(" + name +")");
    }
	public String getNameBi() {
		writeLog("Font::getNameBi");
		return "";
	}
	
	public void setNameFarEast(String name) {
		invoke(this, "setNameFarEastImpl", new Class[]{String.class}, new Object[]{name});
	}	
	public void setNameFarEastImpl(String name) {
		writeLog("Font::setNameFarEast(" + name +")");
		
		if (name == null)
		{
			return;
		}
		
		name = name.trim();
		// Sets only the Asian font name; getNameFarEast reports an empty string when none is
		// stored.
		mfont.applyAsiaFontName(name);
		
		apply();
    }
	public String getNameFarEast() {
		writeLog("Font::getNameFarEast");
		initFont();
		String str = mfont.getAsiaFontValue();
		if (str == null) str = "";
		return str;
	}
	
	public void setNameOther(String name) {
	    invoke(this, "setNameOtherImpl", new Class[]{String.class}, new Object[]{name});
	}
	public void setNameOtherImpl(String name) {
	    writeLog("Font::setNameOther(" + name + ")");
    }
	public String getNameOther() {
	    writeLog("Font::getNameOther");
		return "";
    }
	
	public void setOutline(int value ){
	    invoke(this, "setOutlineImpl", new Class[]{int.class}, new Object[]{value});
	}
	public void setOutlineImpl(int value ){
		writeLog("Font::setOutline(" + value + ")");
		if (value == 9999999)
		{
			return; // 无效参数
		}
		
		if (value == 9999998)
		{
			if (getOutline() == 0)
			{
				mfont.setOutlineMode(true);
			}
			else
			{
				mfont.setOutlineMode(false);
			}
		}
		else if (value == 0)
		{
			mfont.setOutlineMode(false);
		}
		else
		{
			mfont.setOutlineMode(true);
		}
		
		apply();
    }
	public int getOutline(){
	    writeLog("Font::getOutline");
		initFont();
		
		int wh = mfont.getOutlineMode();
		if (wh == 1)
		{
			return 9999999;
		}
		else if (wh == 2)
		{
			return -1;
		}
		else
		{
			return 0;
		}
    }
	
	public void setPosition(int value ){
	    invoke(this, "setPositionImpl", new Class[]{int.class}, new Object[]{value});
	}
	public void setPositionImpl(int value ){
		writeLog("Font::setPosition(" + value + ")");
		// Accepts -1584 to 1584 inclusive and throws MacroRunException outside that. The sign goes
		// into the unit (0 for zero, 1 positive, 2 negative) and the magnitude into the position.
		// For example -6 stores unit 2 and 6, and getPosition then returns -6.
		if(value < -1584 || value > 1584){
			throw new MacroRunException("参数越界: " + value);
		}
		int t = (value == 0) ? 0 : ((value > 0) ? 1 : 2);
		mfont.setPositionUnit(t);
		value = Math.abs(value);
		mfont.applyCharacterPosition(value);
		
		apply();
    }
	public int getPosition(){
		writeLog("Font::getPosition");
		initFont();
		int type = mfont.getPositionUnit();
		float value = mfont.getCharacterPositionValue();
		// Unit -1 reports 9999999, while unit 0 or any unknown unit reports 0 whatever magnitude
		// is stored; fractional magnitudes are truncated by the int cast.
		if (type == -1)
		{
			return 9999999;
		}
		else if (type == 1)
		{
			return (int)value;
		}
		else if (type == 2)
		{
			return (int)(-1 * value);
		}
		else
		{
			return 0;
		}
    }
	
	public void reset() {
		writeLog("Font::reset");
		// Replaces the range's style with the style model's default style. This bypasses invoke
		// and apply, and does nothing when there is no range.
		if (range != null)
		{
			StyleModel stylemodel = range.getStyleModel();
			range.setStyle(stylemodel.getDefaultStyle());
		}
	}
	
	public void setScaling(int value ){
	    invoke(this, "setScalingImpl", new Class[]{int.class}, new Object[]{value});
	}
	public void setScalingImpl(int value ){
		// Scaling and setAsTemplateDefault are only logged, and getScaling always returns 0.
		writeLog("Font::setScaling(" + value + ")");
    }
	public int getScaling(){
	    writeLog("Font::getScaling");
		return 0;
    }
	
	public void setAsTemplateDefault(){
		invoke(this, "setAsTemplateDefaultImpl", null, null);
    }
	public void setAsTemplateDefaultImpl(){
		writeLog("Font::setAsTemplateDefault");
    }
	
    public Shading getShading() {
        writeLog("Font::getShading");
        initFont();
        Object parent = this.getParent();

        Shading ret = null;
        // Looks for shading in this order: this Font's own range, then a Style parent's shading,
        // then the range of a Find's own parent (a Range or a Selection). For a Replacement it
        // uses the whole content of the active document. The result is null when no case yields a
        // range.
        if (range != null) {
            ret = new Shading(getApplication(), getParent(), range, 0);

        } else if (parent instanceof Style) {
            Style sty = (Style) parent;
            ret = sty.getShading();

        } else if (parent instanceof Find) {
            Range r = null;
            Find f = (Find) parent;
            // For a Find, its own parent decides which range the shading covers.
            parent = f.getParent();
            if (parent instanceof Range) {
                r = (Range) parent;
            } else if (parent instanceof Selection) {
                r = ((Selection) parent).getRange();
            }

            if (r != null) {
                ret = new Shading(getApplication(), getParent(), r.getMRange(), 0);
            }
        } else if (parent instanceof Replacement) {
            // A Replacement carries no range of its own, so the active document's full content is
            // used.
            Application app = (Application) this.getApplication();
            Document doc = app.getActiveDocument();
            Range r = doc.getContent();
            if (r != null) {
                ret = new Shading(getApplication(), getParent(), r.getMRange(), 0);
            }

        }

        return ret;

    }
	
	public void setShadow(int value ){
	    invoke(this, "setShadowImpl", new Class[]{int.class}, new Object[]{value});
	}
	public void setShadowImpl(int value ){
		writeLog("Font::setShadow(" + value + ")");
		if (value == 9999999)
		{
			return; // 无效参数
		}
		
		if (value == 9999998)
		{
			// The toggle uses getShadow's reported value: 0 turns shadow on, anything else turns
			// it off.
			if (getShadow() == 0)
			{
				mfont.setFontShadowMode(true);
			}
			else
			{
				mfont.setFontShadowMode(false);
			}
		}
		else if (value == 0)
		{
			mfont.setFontShadowMode(false);
		}
		else
		{
			mfont.setFontShadowMode(true);
		}
		
		apply();
    }
	public int getShadow(){
		writeLog("Font::getShadow");
		initFont();
		
		int wh = mfont.getFontShadowMode();
		if (wh == 1)
		{
			return 9999999;
		}
		else if (wh == 2)
		{
			return -1;
		}
		else
		{
			return 0;
		}
    }
	
	public void shrink() {
	    invoke(this, "shrinkImpl", null, null);
	}
	public void shrinkImpl() {
		writeLog("Font::shrink");
		changeFontSize(false);
	}
	
	public void setSize(double value ){
	    invoke(this, "setSizeImpl", new Class[]{double.class}, new Object[]{value});
	}
	public void setSizeImpl(double value ){
		writeLog("Font::setSize(" + value + ")");
		// The size is passed through as a double. getSize narrows the stored size to float and
		// reports -1 as 9999999.0F.
		mfont.applyFontSize(value);
		apply();
    }
	public double getSize(){
		writeLog("Font::getSize");
		initFont();
		float value = (float)mfont.getFontSizeValue();
		if (value == -1) return 9999999.0F;
		return value;
    }
	
	public void setSizeBi(double value ){
	    invoke(this, "setSizeBiImpl", new Class[]{double.class}, new Object[]{value});
	}
	public void setSizeBiImpl(double value ){
		// SizeBi is only logged and its getter always returns 0.
		writeLog("Font::setSizeBi(" + value + ")");
    }
	public double getSizeBi(){
	    writeLog("Font::getSizeBi");
		return 0;
    }
	
	public void setSmallCaps(int value ){
	    invoke(this, "setSmallCapsImpl", new Class[]{int.class}, new Object[]{value});
	}
	public void setSmallCapsImpl(int value ){
		writeLog("Font::setSmallCaps(" + value + ")");
		if (value == 9999999)
		{
			return; // 无效参数
		}
		
		if (value == 9999998)
		{
			// The toggle uses getSmallCaps' reported value; any other value turns small caps on
			// when nonzero.
			if (getSmallCaps() == 0)
			{
				mfont.setSmallcapsMode(true);
			}
			else
			{
				mfont.setSmallcapsMode(false);
			}
		}
		else
		{
			mfont.setSmallcapsMode(value != 0);
		}
		
		apply();
    }
	public int getSmallCaps(){
		writeLog("Font::getSmallCaps");
		initFont();
		
		int wh = mfont.getSmallcapsMode();
		if (wh == 1)
		{
			return 9999999;
		}
		else if (wh == 2)
		{
			return -1;
		}
		else
		{
			return 0;
		}
    }
	
	public void setSpacing(double value){
		invoke(this, "setSpacingImpl", new Class[]{double.class}, new Object[]{value});
    }
	public void setSpacingImpl(double value){
		writeLog("Font::setSpacing(" + value + ")");
		// Accepts 0 to 1584 inclusive and throws MacroRunException outside that. The unit is
		// forced to 1 and the value is narrowed to float; getSpacing reports unit -1 as 9999999.0.
		if(value < 0.0 || value > 1584.0){
			throw new MacroRunException("参数越界: " + value);
		}
		mfont.setSpacingUnit(1);
		mfont.applyCharacterSpacing((float)value);
		
		apply();
    }
	public double getSpacing(){
		writeLog("Font::getSpacing");
		initFont();
		if (mfont.getSpacingUnit() == -1) return 9999999.0;
		else return mfont.getCharacterSpacingValue();
    }
	
	public void setStrikeThrough(int value ){
	    invoke(this, "setStrikeThroughImpl", new Class[]{int.class}, new Object[]{value});
	}
	public void setStrikeThroughImpl(int value ){
		writeLog("Font::setStrikeThrough(" + value + ")");
		if (value == 9999999)
		{
			return; // 无效参数
		}
		
		if (value == 9999998)
		{
			// The toggle uses getStrikeThrough's reported value; any other value turns
			// strikethrough on when nonzero.
			if (getStrikeThrough() == 0)
			{
				mfont.setStrikeThroughMode(true);
			}
			else
			{
				mfont.setStrikeThroughMode(false);
			}
		}
		else
		{
			mfont.setStrikeThroughMode(value != 0);
		}
		
		apply();
    }
	public int getStrikeThrough(){
		writeLog("Font::getStrikeThrough");
		initFont();
		
		int wh = mfont.getStrikeThroughMode();
		if (wh == 1)
		{
			return 9999999;
		}
		else if (wh == 2)
		{
			return -1;
		}
		else
		{
			return 0;
		}
    }
	
	public void setSubscript(int value ){
	    invoke(this, "setSubscriptImpl", new Class[]{int.class}, new Object[]{value});
	}
	public void setSubscriptImpl(int value ){
		writeLog("Font::setSubscript(" + value + ")");
		if (value == 9999999)
		{
			return; // 无效参数
		}
		
		if (value == 9999998)
		{
			// The toggle uses getSubscript's reported value; any other value turns subscript on
			// when nonzero.
			if (getSubscript() == 0)
			{
				mfont.setSubScriptMode(true);
			}
			else
			{
				mfont.setSubScriptMode(false);
			}
		}
		else
		{
			mfont.setSubScriptMode(value != 0);
		}
		
		apply();
    }
	public int getSubscript(){
		writeLog("Font::getSubscript");
		initFont();
		
		int wh = mfont.getSubScriptMode();
		if (wh == 1)
		{
			return 9999999;
		}
		else if (wh == 2)
		{
			return -1;
		}
		else
		{
			return 0;
		}
    }
	
	public void setSuperscript(int value ){
	    invoke(this, "setSuperscriptImpl", new Class[]{int.class}, new Object[]{value});
	}
	public void setSuperscriptImpl(int value ){
		writeLog("Font::setSuperscript(" + value + ")");
		// The current state is read before any branch, and that read reloads mfont through
		// initFont even when the value turns out to be ignored.
		int wh = getSuperscript();

		if (value == 9999999)
		{
			return; // 无效参数
		}
		
		if (value == 9999998)
		{
			if (wh == 0)
			{
				mfont.setSuperScriptMode(true);
			}
			else
			{
				mfont.setSuperScriptMode(false);
			}
		}
		else
		{
			mfont.setSuperScriptMode(value != 0);
		}
		
		apply();
    }
	public int getSuperscript(){
		writeLog("Font::getSuperscript");
		initFont();
		
		int wh = mfont.getSuperScriptMode();
		if (wh == 1)
		{
			return 9999999;
		}
		else if (wh == 2)
		{
			return -1;
		}
		else
		{
			return 0;
		}
    }
	
	public ColorFormat getTextColor(){
		writeLog("Font::getTextColor");
		initFont();
		Color c = mfont.getForeground();
		// A missing foreground is treated as black; the RGB value goes to ColorFormat with the two
		// trailing arguments fixed at 0.
		if (c == null) c = Color.black;
		return new ColorFormat((Application)getApplication(), this, c.getRGB(), 0, 0);
    }
	
	public void setUnderline(int value ){
	    invoke(this, "setUnderlineImpl", new Class[]{int.class}, new Object[]{value});
	}
	public void setUnderlineImpl(int value ){
		writeLog("Font::setUnderline(" + value + ")");
		// Macro underline codes are translated to internal codes through a fixed table; codes not
		// listed leave u at 0. getUnderline holds the inverse table: for example 4 is stored as 5,
		// and 5 reads back as 4.
		int u = 0;
		switch(value){
		case 0: u= 0; break;
		case 1: u= 2; break;
		case 2: u= 1; break;
		case 3: u= 3; break;
		case 4: u= 5; break;
		case 6: u= 4; break;
		case 7: u= 7; break;
		case 9: u= 11; break;
		case 10: u= 13; break;
		case 11: u= 15; break;
		case 20: u= 6; break;
		case 23: u= 8; break;
		case 25: u= 12; break;
		case 26: u= 14; break;
		case 27: u= 16; break;
		case 39: u= 9; break;
		case 43: u= 17; break;
		case 55: u= 10; break;
		default: break;
		}
		mfont.applyUnderlineType(u);

		apply();
    }
	public int getUnderline(){
		writeLog("Font::getUnderline");
		initFont();
		int u = mfont.getUnderlineTypeValue();
		switch(u){
		case 0 : return 0;
		case 1 : return 2;
		case 2 : return 1;
		case 3 : return 3;
		case 4 : return 6;
		case 5 : return 4;
		case 6 : return 20;
		case 7 : return 7;
		case 8 : return 23;
		case 9 : return 39;
		case 10 : return 55;
		case 11 : return 9;
		case 12 : return 25;
		case 13 : return 10;
		case 14 : return 26;
		case 15 : return 11;
		case 16 : return 27;
		case 17 : return 43;
		// Internal codes missing from the table read back as 1.
		default: return 1;
		}
    }
	
	public void setUnderlineColor(int value ){
	    invoke(this, "setUnderlineColorImpl", new Class[]{int.class}, new Object[]{value});
	}
	public void setUnderlineColorImpl(int value ){
		writeLog("Font::setUnderlineColor(" + value + ")");
	
		// 他们的颜色转为我们的颜色
		value = Utilities.translateToJavaColor(value);
		mfont.applyUnderlineColor(new Color(value));
		
		apply();
    }
	public int getUnderlineColor(){
		writeLog("Font::getUnderlineColor");
		initFont();
		int value = mfont.getUnderlineColorValue().getRGB();
		
		// 我们的颜色转为他们的颜色
		value = Utilities.translateToVBColor(value);
		
		return value;
    }
	
	public FillFormat getFill(){
	    writeLog("Font::getFill");
		// Fill always reports null.
		return null;
	}
	
	@Override
	public String toString() {
		// The getters reload the set from the range. Bold and italic are summed, so bold italic
		// shows -2, and a mixed bold value adds 9999999.
		return this.getClass().getName() + "[" + getName() + "," + (getBold() + getItalic()) + "," + getSize() + "]";
	}
}
