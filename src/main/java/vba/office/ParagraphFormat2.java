/*
 * Paragraph formatting object in which each property has a public accessor that calls its Impl
 * counterpart directly, without going through invoke. A getter Impl logs ClassName::property and
 * returns 0 or null. A setter Impl logs the property with the passed value in parentheses. No
 * field holds a value, so a getter returns the same default after any setter call, and a subclass
 * can override an Impl to change what its accessor yields.
 */
package vba.office;

public class ParagraphFormat2 extends OfficeBaseImpl {

	/**
	 * Passes both arguments straight to the base constructor, because this class keeps no state of
	 * its own.
	 */
	public ParagraphFormat2(Object app, Object obj) {
		super(app, obj);
	}

    /**
     * The result comes entirely from getWordWrapImpl. Since this is an ordinary virtual call, an
     * overriding Impl in a subclass decides what callers see.
     */
    public int getWordWrap(){
        return getWordWrapImpl();
    }

    public int getWordWrapImpl(){
        writeLog("ParagraphFormat2::getWordWrap");
        return 0;
    }

    /**
     * Example: setWordWrap(1) reaches setWordWrapImpl(1), which logs
     * ParagraphFormat2::setWordWrap(1).
     */
    public void setWordWrap(int item) {
       setWordWrapImpl(item);
    }

    public void setWordWrapImpl(int item){
        writeLog("ParagraphFormat2::setWordWrap(" + item +")");
    }

	public int getTextDirection(){
        return getTextDirectionImpl();
    }

    public int getTextDirectionImpl(){
        writeLog("ParagraphFormat2::getTextDirection");
        return 0;
    }

    public void setTextDirection(int line) {
       setTextDirectionImpl(line);
    }

    public void setTextDirectionImpl(int line){
         writeLog("ParagraphFormat2::setTextDirection(" + line +")");
    }

	/**
	 * Returns null from getTabStops2Impl, so a caller that chains a method call onto the result
	 * throws NullPointerException.
	 */
	public TabStops2 getTabStops2() {
        return getTabStops2Impl();
    }

    /**
     * Writes the log entry before returning, so every read of the tab stops leaves a trace even
     * though no object is produced.
     */
    public TabStops2 getTabStops2Impl(){
        writeLog("ParagraphFormat2::getTabStops2");
        return null;
    }

    public float getSpaceWithin(){
        return getSpaceWithinImpl();
    }

    /**
     * The int literal 0 widens to 0.0f for the float return type.
     */
    public float  getSpaceWithinImpl(){
        writeLog("ParagraphFormat2::getSpaceWithin");
        return 0;
    }

    public void setSpaceWithin(float value){
        setSpaceWithinImpl(value);
    }

    /**
     * String concatenation prints the float in Java's default form. For example,
     * setSpaceWithin(1.5f) logs ParagraphFormat2::setSpaceWithin(1.5), and setSpaceWithin(2f) logs
     * ParagraphFormat2::setSpaceWithin(2.0).
     */
    public void setSpaceWithinImpl(float line){
        writeLog("ParagraphFormat2::setSpaceWithin(" + line +")");
    }

    public float getSpaceBefore(){
         return getSpaceBeforeImpl();
    }

    public float getSpaceBeforeImpl(){
         writeLog("ParagraphFormat2::getSpaceBefore");
         return 0;
    }

    public void setSpaceBefore(float value){
        setSpaceBeforeImpl(value);
    }

    public void setSpaceBeforeImpl(float line){
        writeLog("ParagraphFormat2::setSpaceBefore(" + line +")");
    }

    public float getSpaceAfter(){
        return getSpaceAfterImpl();
    }

    public float getSpaceAfterImpl(){
        writeLog("ParagraphFormat2::getSpaceAfter");
        return 0;
    }

    /**
     * Follows the same flow as the other float setters: the public method forwards the value
     * unchanged, and the Impl formats it into the log.
     */
    public void setSpaceAfter(float line){
        setSpaceAfterImpl(line);
    }

    public void setSpaceAfterImpl(float line){
       writeLog("ParagraphFormat2::setSpaceAfter(" + line +")");
    }

    public float getRightIndent(){
        return getRightIndentImpl();
    }

    public float getRightIndentImpl(){
        writeLog("ParagraphFormat2::getRightIndent");
        return 0;
    }

    public void setRightIndent(float line){
        setRightIndentImpl(line);
    }

    public void setRightIndentImpl(float line){
         writeLog("ParagraphFormat2::setRightIndent(" + line +")");
    }

    /**
     * Like the other int getters, this yields 0 regardless of any earlier setLineRuleWithin call.
     */
    public int getLineRuleWithin(){
          return getLineRuleWithinImpl();
    }

    public int getLineRuleWithinImpl(){
        writeLog("ParagraphFormat2::getLineRuleWithin");
        return 0;
    }

	public void setLineRuleWithin(int  item){
        setLineRuleWithinImpl(item);
    }

    public void setLineRuleWithinImpl(int  item){
         writeLog("ParagraphFormat2::setLineRuleWithin(" + item +")");
    }

    public int getLineRuleBefore(){
          return getLineRuleBeforeImpl();
    }

    public int getLineRuleBeforeImpl(){
        writeLog("ParagraphFormat2::getLineRuleBefore");
        return 0;
    }

	public void setLineRuleBefore(int  item){
        setLineRuleBeforeImpl(item);
    }

    public void setLineRuleBeforeImpl(int  item){
         writeLog("ParagraphFormat2::setLineRuleBefore(" + item +")");
    }

    public int getLineRuleAfter(){
          return getLineRuleAfterImpl();
    }

    public int getLineRuleAfterImpl(){
        writeLog("ParagraphFormat2::getLineRuleAfter");
        return 0;
    }

	public void setLineRuleAfter(int  item){
        setLineRuleAfterImpl(item);
    }

    public void setLineRuleAfterImpl(int  item){
         writeLog("ParagraphFormat2::setLineRuleAfter(" + item +")");
    }

    public float getLeftIndent(){
          return getLeftIndentImpl();
    }

    public float getLeftIndentImpl(){
         writeLog("ParagraphFormat2::getLeftIndent");
        return 0;
    }

	public void setLeftIndent(float  item){
        setLeftIndentImpl(item);
    }

    public void setLeftIndentImpl(float  item){
         writeLog("ParagraphFormat2::setLeftIndent(" + item +")");
    }

    /**
     * The indent level reads as 0 here, and setIndentLevel applies no range check. Any int,
     * negative included, is only written to the log.
     */
    public int getIndentLevel(){
           return getIndentLevelImpl();
    }

    public int getIndentLevelImpl(){
        writeLog("ParagraphFormat2::getIndentLevel");
        return 0;
    }

	public void setIndentLevel(int  item){
        setIndentLevelImpl(item);
    }

    public void setIndentLevelImpl(int  item){
         writeLog("ParagraphFormat2::setIndentLevel(" + item +")");
    }

    public int getHangingPunctuation(){
           return getHangingPunctuationImpl();
    }

    public int getHangingPunctuationImpl(){
        writeLog("ParagraphFormat2::getHangingPunctuation");
        return 0;
    }

	public void setHangingPunctuation(int  item){
        setHangingPunctuationImpl(item);
    }

    public void setHangingPunctuationImpl(int  item){
         writeLog("ParagraphFormat2::setHangingPunctuation(" + item +")");
    }

    public float getFirstLineIndent(){
        return getFirstLineIndentImpl();
    }

    public float getFirstLineIndentImpl(){
        writeLog("ParagraphFormat2::getFirstLineIndent");
        return 0;
    }

	public void setFirstLineIndent(float  item){
        setFirstLineIndentImpl(item);
    }

    public void setFirstLineIndentImpl(float  item){
         writeLog("ParagraphFormat2::setFirstLineIndent(" + item +")");
    }

    /**
     * The line break level is an int code passed through without validation, and
     * getFarEastLineBreakLevelImpl reports 0.
     */
    public int getFarEastLineBreakLevel(){
        return getFarEastLineBreakLevelImpl();
    }

    public int getFarEastLineBreakLevelImpl(){
        writeLog("ParagraphFormat2::getFarEastLineBreakLevel");
        return 0;
    }

	public void setFarEastLineBreakLevel(int  item){
        setFarEastLineBreakLevelImpl(item);
    }

    public void setFarEastLineBreakLevelImpl(int  item){
         writeLog("ParagraphFormat2::setFarEastLineBreakLevel(" + item +")");
    }

	 /**
	  * getBulletImpl returns null for the bullet format, so code that reads bullet properties must
	  * check for null first.
	  */
	 public BulletFormat2 getBullet(){
            return getBulletImpl();
    }

	public BulletFormat2 getBulletImpl(){
        writeLog("ParagraphFormat2::getBullet");
        return null;
    }

	public int getBaselineAlignment(){
           return getBaselineAlignmentImpl();
    }

    /**
     * Baseline alignment follows the int get/set pattern: 0 on read, and the logged value on
     * write.
     */
    public int getBaselineAlignmentImpl(){
        writeLog("ParagraphFormat2::getBaselineAlignment");
        return 0;
    }

	public void setBaselineAlignment(int  item){
        setBaselineAlignmentImpl(item);
    }

    public void setBaselineAlignmentImpl(int  item){
         writeLog("ParagraphFormat2::setBaselineAlignment(" + item +")");
    }

	public int getAlignment(){
           return getAlignmentImpl();
    }

    public int getAlignmentImpl(){
        writeLog("ParagraphFormat2::getAlignment");
        return 0;
    }

	public void setAlignment(int  item){
        setAlignmentImpl(item);
    }

    public void setAlignmentImpl(int  item){
         writeLog("ParagraphFormat3::setAlignment(" + item +")");
    }
}
