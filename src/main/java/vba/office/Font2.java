/*
 * Presents the font-formatting properties of a Host text range as paired get/set accessors. Each
 * public accessor delegates to an Impl method of the same name, and each Impl first writes a log
 * entry. setSizeImpl is the one Impl that changes formatting. It edits the FontAttributes copy
 * taken from the range at construction, then apply writes that copy back to the range. Every
 * getter returns a fixed value (0, null or an empty string) and every other setter only logs.
 * getNameAscii and getNameOther reach their Impl through the inherited invoke instead of a direct
 * call.
 */
package vba.office;

import app.text.attrs.FontAttributes;
import tools.word.model.Host;

public class Font2 extends OfficeBaseImpl{

    /**
     * Range that font is read from and written back to; apply and initFont skip work when it is
     * null, but the constructor calls getBorderAttrs on it, so a non-null Host is needed at
     * construction.
     */
    private Host range;
    /**
     * Working copy of the range's attributes, taken once in the constructor; setSizeImpl edits it
     * and apply copies the whole object back to the range.
     */
    private FontAttributes font ;
    
    public Font2(Object application, Object parent, Host range) {
	super(application, parent);
	this.range = range;
	this.font = range.getBorderAttrs();
    }
/**
 * Edits to font reach the document only through this call; without it the range keeps its previous
 * attributes.
 */
private void apply(){
    if(null!=range){
	range.applyBorderAttrs(font,false);
    }
}
private void initFont(){
    if(null!=range){
	font = range.getBorderAttrs();
    }
}
    /**
     * Integer.valueOf boxes the int and it is unboxed again on return, so every int getter here
     * yields exactly what its Impl returns.
     */
    public int getAllcaps() {
	return Integer.valueOf(getAllcapsImpl());
    }

    /**
     * Logs the read and returns 0 whatever the range's attributes are; the other int getters
     * behave the same way.
     */
    public int getAllcapsImpl() {
	writeLog("Font2::getAllcaps");
	return 0;
    }

    public void setAllcaps(int a1) {
	setAllcapsImpl(a1);
    }

    /**
     * Only records the requested value in the log; nothing is stored, so a following getAllcaps
     * still returns 0.
     */
    public void setAllcapsImpl(int a1) {
	writeLog("Font2::setAllcaps(" + a1 + ")");
    }

    public int getAutoRotateNumbers() {
	return Integer.valueOf(getAutoRotateNumbersImpl());
    }

    public int getAutoRotateNumbersImpl() {
	writeLog("Font2::getAutoRotateNumbers");
	return 0;
    }

    public void setAutoRotateNumbers(int a1) {
	setAutoRotateNumbersImpl(a1);
    }

    public void setAutoRotateNumbersImpl(int a1) {
	writeLog("Font2::setAutoRotateNumbers(" + a1 + ")");
    }

    /**
     * Float BaselineOffset (pts) 文本中字符相对于基线的垂直位置
     */
    public float getBaselineOffset() {
	// As with the int getters, Float.valueOf boxes and unboxes without changing the Impl's value.
	return Float.valueOf(getBaselineOffsetImpl());
    }

    public float getBaselineOffsetImpl() {
	writeLog("Font2::getBaselineOffset");
	return 0;
    }

    public void setBaselineOffset(float a1) {
	setBaselineOffsetImpl(a1);
    }

    public void setBaselineOffsetImpl(float a1) {
	writeLog("Font2::setBaselineOffset(" + a1 + ")");
    }

    /**
     * TriState Bold 指示是否对字符加粗
     */
    public int getBold() {
	return Integer.valueOf(getBoldImpl());
    }

    public int getBoldImpl() {
	writeLog("Font2::getBold");
	return 0;
    }

    public void setBold(int a1) {
	setBoldImpl(a1);
    }

    /**
     * Example: setBold(1) writes the log entry Font2::setBold(1) and leaves font and range
     * untouched.
     */
    public void setBoldImpl(int a1) {
	writeLog("Font2::setBold(" + a1 + ")");
    }

    /**
     * Variant Caps 指示是否为字符设置了“大写”格式
     */
    public int getCaps() {
	return Integer.valueOf(getCapsImpl());
    }

    public int getCapsImpl() {
	writeLog("Font2::getCaps");
	return 0;
    }

    public void setCaps(int a1) {
	setCapsImpl(a1);
    }

    public void setCapsImpl(int a1) {
	writeLog("Font2::setCaps(" + a1 + ")");
    }

    /**
     * TriState DoubleStrikeThrough 指示是否为字体应用了双删除文本效果
     */
    public int getDoubleStrikeThrough() {
	return Integer.valueOf(getDoubleStrikeThroughImpl());
    }

    public int getDoubleStrikeThroughImpl() {
	writeLog("Font2::getDoubleStrikeThrough");
	return 0;
    }

    public void setDoubleStrikeThrough(int a1) {
	setDoubleStrikeThroughImpl(a1);
    }

    public void setDoubleStrikeThroughImpl(int a1) {
	writeLog("Font2::setDoubleStrikeThrough(" + a1 + ")");
    }

    /**
     * TriState Embeddable 检索字体是否可供存储
     */
    public int getEmbeddable() {
	// Embeddable and Embedded have getters only, so they are read-only through this class.
	return Integer.valueOf(getEmbeddableImpl());
    }

    public int getEmbeddableImpl() {
	writeLog("Font2::getEmbeddable");
	return 0;
    }

    /**
     * TriState Embedded 指定是否为文档存储字体
     */
    public int getEmbedded() {
	return Integer.valueOf(getEmbeddedImpl());
    }

    public int getEmbeddedImpl() {
	writeLog("Font2::getEmbedded");
	return 0;
    }

    /**
     * Variant Equalize 指示是否为字符设置了“等所有”格式
     */
    public int getEqualize() {
	return Integer.valueOf(getEqualizeImpl());
    }

    public int getEqualizeImpl() {
	writeLog("Font2::getEqualize");
	return 0;
    }

    public void setEqualize(int a1) {
	setEqualizeImpl(a1);
    }

    public void setEqualizeImpl(int a1) {
	writeLog("Font2::setEqualize(" + a1 + ")");
    }

    /**
     * Fill 文本的填充属性
     */
    public FillFormat getFill() {
	// getFillImpl returns null, so callers must check before using the result; Glow, Highlight,
	// Line, Reflection, Shadow, SoftEdgeFormat and UnderlineColor also return null.
	return getFillImpl();
    }

    public FillFormat getFillImpl() {
	writeLog("Font2::getFill");
	return null;
    }

    /**
     * GlowFormat Glow 一个对象，它包含字体的发光属性。
     */
    public GlowFormat getGlow() {
	return getGlowImpl();
    }

    public GlowFormat getGlowImpl() {
	writeLog("Font2::getGlow");
	return null;
    }

    /**
     * Highlight 字体高亮颜色
     */
    public ColorFormat getHighlight() {
	return getHighlightImpl();
    }

    public ColorFormat getHighlightImpl() {
	writeLog("Font2::getHighlight");
	return null;
    }

    /**
     * TriState Italic 指定文本中的字符为倾斜 在倾斜和非倾斜之间切换
     */
    public int getItalic() {
	return Integer.valueOf(getItalicImpl());
    }

    public int getItalicImpl() {
	writeLog("Font2::getItalic");
	return 0;
    }

    public void setItalic(int a1) {
	setItalicImpl(a1);
    }

    public void setItalicImpl(int a1) {
	writeLog("Font2::setItalic(" + a1 + ")");
    }

    /**
     * Float Kerning 指示 间距距离
     */
    public float getKerning() {
	// Like the other float getters, this returns 0, and setKerning only logs.
	return Float.valueOf(getKerningImpl());
    }

    public float getKerningImpl() {
	writeLog("Font2::getKerning");
	return 0;
    }

    public void setKerning(int a1) {
	setKerningImpl(a1);
    }

    public void setKerningImpl(int a1) {
	writeLog("Font2::setKerning(" + a1 + ")");
    }

    /**
     * LineFormat Line 对象，包含所选文本的线条格式设置。
     */
    public LineFormat getLine() {
	return getLineImpl();
    }

    public LineFormat getLineImpl() {
	writeLog("Font2::getLine");
	return null;
    }

    /**
     * String Name 指定字体名称
     */
    public String getName() {
	// getNameImpl returns an empty string, while getNameAsciiImpl and getNameComplexScriptImpl
	// return null; code reading several name variants must handle both.
	return getNameImpl();
    }

    public String getNameImpl() {
	writeLog("Font2::getName");
	return "";
    }

    public void setName(String a1) {
	setNameImpl(a1);
    }

    public void setNameImpl(String a1) {
	writeLog("Font2::setName(" + a1 + ")");
    }

    /**
     * String NameAscii 返回或设置可应用于所选文本中的 ASCII 字符的字体的名称。
     */
    public String getNameAscii() {

	// Unlike most accessors, this passes the Impl's name as a string to the inherited invoke and
	// casts the returned Object to String, so the compiler does not check that getNameAsciiImpl
	// still exists under that name.
	return (String) invoke(this, "getNameAsciiImpl", null, null);
    }

    public String getNameAsciiImpl() {
	writeLog("Font2::getNameAscii");
	return null;
    }

    public void setNameAscii(String a1) {
	setNameAsciiImpl(a1);
    }

    public void setNameAsciiImpl(String a1) {
	writeLog("Font2::setNameAscii(" + a1 + ")");
    }

    /**
     * String NameComplexScript 返回或设置用于双向文字段或国际音标字符串的字体的名称。
     */
    public String getNameComplexScript() {
	return getNameComplexScriptImpl();
    }

    public String getNameComplexScriptImpl() {
	writeLog("Font2::getNameComplexScript");
	return null;
    }

    public void setNameComplexScript(String a1) {
	setNameComplexScriptImpl(a1);
    }

    public void setNameComplexScriptImpl(String a1) {
	writeLog("Font2::setNameComplexScript(" + a1 + ")");
    }

    /**
     * String NameFarEast 返回或设置可应用于所选文本中亚洲字符的字体的名称。
     */
    public String getNameFarEast() {
	// Returns the empty string from getNameFarEastImpl, not null.
	return getNameFarEastImpl();
    }

    public String getNameFarEastImpl() {
	writeLog("Font2::getNameFarEast");
	return "";
    }

    public void setNameFarEast(String a1) {
	setNameFarEastImpl(a1);
    }

    public void setNameFarEastImpl(String a1) {
	writeLog("Font2::setNameFarEast(" + a1 + ")");
    }

    /**
     * String NameOther 返回或设置可应用于所选文本中的 ASCII 字符以外的字符的字体的名称。
     */
    public String getNameOther() {

	// Same string-named indirection as getNameAscii; renaming getNameOtherImpl needs this literal
	// changed by hand.
	return (String) invoke(this, "getNameOtherImpl", null, null);
    }

    public String getNameOtherImpl() {
	writeLog("Font2::getNameOther");
	return "";
    }

    public void setNameOther(String a1) {
	setNameOtherImpl(a1);
    }

    public void setNameOtherImpl(String a1) {
	writeLog("Font2::setNameOther(" + a1 + ")");
    }

    /**
     * ReflectionFormat Reflection 一个对象，它包含字体的倒影属性。
     */
    public ReflectionFormat getReflection() {
	return getReflectionImpl();
    }

    public ReflectionFormat getReflectionImpl() {
	writeLog("Font2::getReflection");
	return null;
    }

    /**
     * ShadowFormat Shadow 一个对象，它包含字体的阴影属性。
     */
    public ShadowFormat getShadow() {
	return getShadowImpl();
    }

    public ShadowFormat getShadowImpl() {
	writeLog("Font2::getShadow");
	return null;
    }

    /**
     * Float Size (points) 指定文本中字符的大小（以磅为单位）
     */
    public float getSize() {
	return Float.valueOf(getSizeImpl());
    }

    public float getSizeImpl() {
	writeLog("Font2::getSize");
	return 0;
    }

    public void setSize(float a1) {
	setSizeImpl(a1);
    }

    /**
     * The one setter that changes formatting: example, setSize(12f) logs Font2::setSize(12.0),
     * stores 12.0 in font and applies it to the range. getSize still returns 0 afterwards, because
     * getSizeImpl does not read font.
     */
    public void setSizeImpl(float a1) {
	writeLog("Font2::setSize(" + a1 + ")");
	// Changes only the cached object; apply on the next line writes it to the range.
	font.applyFontSize(a1);
	apply();
    }

    /**
     * TriState Smallcaps 指示是否为字符设置了“小型大写字母”格式
     */
    public int getSmallcaps() {
	return Integer.valueOf(getSmallcapsImpl());
    }

    public int getSmallcapsImpl() {
	writeLog("Font2::getSmallcaps");
	return 0;
    }

    public void setSmallcaps(int a1) {
	setSmallcapsImpl(a1);
    }

    public void setSmallcapsImpl(int a1) {
	writeLog("Font2::setSmallcaps(" + a1 + ")");
    }

    /**
     * 返回一个 SoftEdgeEffect 对象，其中包含字体的柔化边缘属性。只读
     * SoftEdgeFormat 值
     */
    public SoftEdgeFormat getSoftEdgeFormat() {
	// Returns null, as the other object getters do.
	return getSoftEdgeFormatImpl();
    }

    public SoftEdgeFormat getSoftEdgeFormatImpl() {
	writeLog("Font2::getSoftEdgeFormat");
	return null;
    }

    /**
     * Float Spacing (points) 指定文本字符之间的间距
     */
    public float getSpacing() {
	return Float.valueOf(getSpacingImpl());
    }

    public float getSpacingImpl() {
	writeLog("Font2::getSpacing");
	return 0;
    }

    /**
     * Spacing is accepted as a float but only logged; getSpacing keeps returning 0.
     */
    public void setSpacing(float a1) {
	setSpacingImpl(a1);
    }

    public void setSpacingImpl(float a1) {
	writeLog("Font2::setSpacing(" + a1 + ")");
    }

    /**
     * TriState Strike 指示是否为文本中的字符加删除线
     */
    public int getStrike() {
	return Integer.valueOf(getStrikeImpl());
    }

    public int getStrikeImpl() {
	writeLog("Font2::getStrike");
	return 0;
    }

    public void setStrike(int a1) {
	setStrikeImpl(a1);
    }

    public void setStrikeImpl(int a1) {
	writeLog("Font2::setStrike(" + a1 + ")");
    }

    /**
     * TriState StrikeThrough 指示是否为文本中的字符加删除线
     */
    public int getStrikeThrough() {
	return Integer.valueOf(getStrikeThroughImpl());
    }

    public int getStrikeThroughImpl() {
	writeLog("Font2::getStrikeThrough");
	return 0;
    }

    public void setStrikeThrough(int a1) {
	setStrikeThroughImpl(a1);
    }

    public void setStrikeThroughImpl(int a1) {
	writeLog("Font2::setStrikeThrough(" + a1 + ")");
    }

    /**
     * TriState Subscript 指示文本中的字符是否为下标
     */
    public int getSubscript() {
	return Integer.valueOf(getSubscriptImpl());
    }

    public int getSubscriptImpl() {
	writeLog("Font2::getSubscript");
	return 0;
    }

    /**
     * Subscript and Superscript setters only log, so setting one does not clear the other.
     */
    public void setSubscript(int a1) {
	setSubscriptImpl(a1);
    }

    public void setSubscriptImpl(int a1) {
	writeLog("Font2::setSubscript(" + a1 + ")");
    }

    /**
     * TriState Superscript 指示文本中的字符是否为上标。 在上标和非上标之间切换
     */
    public int getSuperscript() {
	return Integer.valueOf(getSuperscriptImpl());
    }

    public int getSuperscriptImpl() {
	writeLog("Font2::getSuperscript");
	return 0;
    }

    public void setSuperscript(int a1) {
	setSuperscriptImpl(a1);
    }

    public void setSuperscriptImpl(int a1) {
	writeLog("Font2::setSuperscript(" + a1 + ")");
    }

    /**
     * ColorFormat UnderlineColor 下划线的颜色
     */
    public ColorFormat getUnderlineColor() {
	return getUnderlineColorImpl();
    }

    public ColorFormat getUnderlineColorImpl() {
	writeLog("Font2::getUnderlineColor");
	return null;
    }

    /**
     * MsoTextUnderlineType UnderlineStyle 指示是否为文本中的字符加下划线
     */
    public int getUnderlineStyle() {
	return Integer.valueOf(getUnderlineStyleImpl());
    }

    public int getUnderlineStyleImpl() {
	writeLog("Font2::getUnderlineStyle");
	return 0;
    }

    public void setUnderlineStyle(int a1) {
	setUnderlineStyleImpl(a1);
    }

    public void setUnderlineStyleImpl(int a1) {
	writeLog("Font2::setUnderlineStyle(" + a1 + ")");
    }

    /**
     * WordArtformat 应用到 WordArt 的形式
     */
    public int getWordArtformat() {
	return Integer.valueOf(getWordArtformatImpl());
    }

    public int getWordArtformatImpl() {
	writeLog("Font2::getWordArtformat");
	return 0;
    }

    /**
     * Like every setter here except setSize, only logs the value.
     */
    public void setWordArtformat(int a1) {
	setWordArtformatImpl(a1);
    }

    public void setWordArtformatImpl(int a1) {
	writeLog("Font2::setWordArtformat(" + a1 + ")");
    }

}
