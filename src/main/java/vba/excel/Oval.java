/*
 * Wraps one oval drawing object, held as a ShapeBase, behind the object model's Shape API. Each
 * property or method is a pair: the public method hands invoke the name, parameter types and
 * arguments of its Impl counterpart, and the Impl method holds the behaviour. Most Impl methods
 * only write a log line and return a fixed default such as false, 0, null or true, and their
 * setters store nothing. CopyImplImpl, DeleteImpl and SelectImpl are the only ones that read
 * mShape, which the constructor also hands to the superclass. Copy reaches its work through two
 * invoke hops.
 */
package vba.excel;

import tools.graphics.shape.ShapeBase;

/** 椭圆形绘图控件 */
public class Oval extends Shape{

    private static final short clsid = 2133;

    /** 椭圆形 对应的对象*/
    private ShapeBase mShape;

    /** 构造函数 */
    public Oval(Application app, Object parent, ShapeBase shape){
        // The superclass receives the same ShapeBase that is kept in mShape, so base-class and
        // Oval members act on one drawing object.
        super(app, parent, shape);

        // mShape is not checked for null here. Copy, Delete and Select dereference it, so a null
        // shape makes those three throw NullPointerException, while every other method ignores it.
        mShape = shape;
    }

    /**
     * The cast unboxes invoke's Object result, so a null from invoke would throw
     * NullPointerException; a Boolean must come back for this getter to return normally. The same
     * holds for every boolean, int and double getter below.
     */
    public boolean isAddIndent() {
        return (Boolean) invoke(this, "isAddIndentImpl", null, null);
    }
    /**
     * Only logs and reports false, and setAddIndentImpl keeps nothing, so a value written through
     * setAddIndent is not read back.
     */
    public boolean isAddIndentImpl() {
        writeLog("Oval::isAddIndent()");
        return false;
    }
    /**
     * Setters discard invoke's result. The Class array names the primitive boolean parameter of
     * the Impl method, while the Object array carries the autoboxed Boolean.
     */
    public void setAddIndent(boolean indent){
        invoke(this, "setAddIndentImpl", new Class[]{boolean.class}, new Object[]{indent});
    }
    public void setAddIndentImpl(boolean indent){
        writeLog("Oval::setAddIndent()");
    }
    
    /**
     * Object-typed getters return invoke's result without a cast, so a null from
     * getAutoScalFontImpl reaches the caller unchanged.
     */
    public Object getAutoScalFont(){
        return invoke(this, "getAutoScalFontImpl", null, null);	
    }
    public Object getAutoScalFontImpl(){
    	writeLog("Oval::getAutoScalFont()");
    	return null;
    }

    public void setAutoScalFont(Object obj){
    	invoke(this, "setAutoScalFontImpl", new Class[]{Object.class}, new Object[]{obj});
    }
    public void setAutoScalFontImpl(Object obj){
    	writeLog("Oval::setAutoScalFont()");
    }

    public boolean isAutoSize() {
        return (Boolean) invoke(this, "isAutoSizeImpl", null, null);
    }
    public boolean isAutoSizeImpl(){
    	writeLog("Oval::isAutoSize()");
    	return false;
    }
    public void setAutoSize(boolean autSiz){
        invoke(this, "setAutoSizeImpl", new Class[]{boolean.class}, new Object[]{autSiz});
    }
    public void setAutoSizeImpl(boolean autSiz){
        writeLog("Oval::setAutoSize()");
    }

    /**
     * A reference cast such as (Border) lets null through, unlike the primitive getters, so
     * getBorder simply returns the null from its Impl.
     */
    public Border getBorder(){
        return (Border) invoke(this, "getBorderImpl", null, null);
    }
    public Border getBorderImpl(){
        writeLog("Oval::getBorder()");
        return null;
    }

    /**
     * Overrides Shape's accessor pair; both halves here log and return null, so no cell Range is
     * computed for the oval.
     */
    @Override
    public Range getBottomRightCell() {
        return (Range) invoke(this, "getBottomRightCellImpl", null, null);
    }
    @Override
    public Range getBottomRightCellImpl(){
        writeLog("Oval::getBottomRightCell()");
        return null;
    }

    public String getCaption(){
        return (String) invoke(this, "getCaptionImpl", null, null);
    }
    public String getCaptionImpl(){
    	writeLog("Oval::setAddIndent()");
    	return null;
    }

    /**
     * The string is passed on, but setCaptionImpl neither stores nor logs it, so getCaption still
     * yields null afterwards.
     */
    public void setCaption(String str){
        invoke(this, "setCaptionImpl", new Class[]{String.class}, new Object[]{str});
    }
    public void setCaptionImpl(String str){
    	writeLog("Oval::setCaption()");
    }

    public Characters getCharacters(){
    	return (Characters)invoke(this, "getCharactersImpl", null, null);
    }
    public Characters getCharactersImpl(){
    	writeLog("Oval::getCharacters()");
    	return null;
    }
    
    /**
     * Reports false, so a caller checking isEnabled sees the oval as disabled whatever setEnabled
     * was given.
     */
    public boolean isEnabled(){
    	return (Boolean)invoke(this, "isEnabledImpl", null, null);
    }
    
    public boolean isEnabledImpl(){
    	writeLog("Oval::isEnabled()");
    	return false;
    }
    
    public void setEnabled(boolean enabled){
    	invoke(this, "setEnabledImpl", new Class[]{boolean.class}, new Object[]{enabled});
    }
    public void setEnabledImpl(boolean enabled){
    	writeLog("Oval::setEnabled()");
    }
    
    public Font getFont(){
    	return (Font)invoke(this, "getFontImpl", null, null);
    }
    public Font getFontImpl(){
    	writeLog("Oval::getFont()");
    	return null;
    }

    public String getFormula() {
        return (String) invoke(this, "getFormulaImpl", null, null);
    }
    public String getFormulaImpl(){
    	writeLog("Oval::getFormula()");
    	return null;
    }
    public void setFormula(String text){
        invoke(this, "setFormulaImpl", new Class[]{String.class}, new Object[]{text});
    }
    public void setFormulaImpl(String text){
        writeLog("Oval::setFormula()");
    }

    /**
     * Height, like Left, Top and Width, is not read from mShape: the Impl returns 0.0, which comes
     * back through invoke and unboxes unchanged.
     */
    @Override
    public double getHeight() {
        return (Double) invoke(this, "getHeightImpl", null, null);
    }
    @Override
    public double getHeightImpl(){
        writeLog("Oval::getHeight()");
        return 0;
    }
    @Override
    public void setHeight(double height){
        // The double is autoboxed into the Object array while double.class describes the Impl
        // parameter. setHeightImpl only logs, so the shape keeps its size.
        invoke(this, "setHeightImpl", new Class[]{double.class}, new Object[]{height});
    }
    @Override
    public void setHeightImpl(double height){
        writeLog("Oval::setHeight()");
    }

    public Object getHorizontalAlignment(){
        return invoke(this, "getHorizontalAlignmentImpl", null, null);
    }
    public Object getHorizontalAlignmentImpl(){
    	writeLog("Oval::getHorizontalAlignment()");
    	return null;
    }
    public void setHorizontalAlignment(Object obj){
    	invoke(this, "setHorizontalAlignmentImpl", new Class[]{Object.class}, new Object[]{obj});
    }
    public void setHorizontalAlignmentImpl(Object obj){
    	writeLog("Oval::setHorizontalAlignment()");
    }
    
    /**
     * The index is reported as 0 whatever setIndex was given, since setIndexImpl stores nothing.
     */
    public int getIndex(){
        return (Integer) invoke(this, "getIndexImpl", null, null);
    }
    public int getIndexImpl(){
    	writeLog("Oval::getIndex()");
    	return 0;
    }

    public void setIndex(int index){
        invoke(this, "setIndexImpl", new Class[]{int.class}, new Object[]{index});
    }
    public void setIndexImpl(int index){
        writeLog("Oval::setIndex()");
    }

    public Interior getInterior() {
        return (Interior) invoke(this, "getInteriorImpl", null, null);
    }
    public Interior getInteriorImpl(){
        writeLog("Oval::getInterior()");
    	return null;
    }

    @Override
    public double getLeft() {
        return (Double) invoke(this, "getLeftImpl", null, null);
    }
    @Override
    public double getLeftImpl(){
        writeLog("Oval::getLeft()");
        return 0;
    }
    @Override
    public void setLeft(double left){
        invoke(this, "setLeftImpl", new Class[]{double.class}, new Object[]{left});
    }
    @Override
    public void setLeftImpl(double left){
    	writeLog("Oval::setLeft()");
    }

    public boolean isLocked(){
        return (Boolean)invoke(this, "isLockedImpl", null, null);
    }
    public boolean isLockedImpl(){
    	writeLog("Oval::isLocked()");
    	return false;
    }

    @Override
    public void setLocked(boolean locke){
        invoke(this, "setLockedImpl", new Class[]{boolean.class}, new Object[]{locke});
    }
    @Override
    public void setLockedImpl(boolean locke){
        writeLog("Oval::setLocked()");
    }

    public boolean isLockedText(){
        return (Boolean) invoke(this, "isLockedTextImpl", null, null);
    }
    public boolean isLockedTextImpl(){
        writeLog("Oval::isLockedText()");
        return false;
    }
    public void setLockedText(boolean locked){
        invoke(this, "setLockedTextImpl", new Class[]{boolean.class}, new Object[]{locked});
    }
    public void setLockedTextImpl(boolean locked){
    	writeLog("Oval::setLockedText()");
    }

    /**
     * Both name accessors override Shape. The getter yields null here and the setter keeps
     * nothing, so a name set on the oval cannot be read back through this class.
     */
    @Override
    public String getName() {
        return (String) invoke(this, "getNameImpl", null, null);
    }
    @Override
    public String getNameImpl(){
        writeLog("Oval::getName()");
        return null;
    }
    @Override
    public void setName(String name){
        invoke(this, "setNameImpl", new Class[]{String.class}, new Object[]{name});
    }
    @Override
    public void setNameImpl(String name){
        writeLog("Oval::setName()");
    }

    @Override
    public String getOnAction() {
        return (String) invoke(this, "getOnActionImpl", null, null);
    }
    @Override
    public String getOnActionImpl(){
        writeLog("Oval::getOnAction()");
        return null;
    }
    @Override
    public void setOnAction(String name){
        invoke(this, "setOnActionImpl", new Class[]{String.class}, new Object[]{name});
    }
    @Override
    public void setOnActionImpl(String name){
    	writeLog("Oval::setOnAction()");
    }
    
    public Object getOrientation() {
        return invoke(this, "getOrientationImpl", null, null);
    }
    public Object getOrientationImpl(){
        writeLog("Oval::getOrientation()");
    	return null;
    }
    public void setOrientation(Object obj){
        invoke(this, "setOrientationImpl", new Class[]{Object.class}, new Object[]{obj});
    }
    public void setOrientationImpl(Object obj){
    	writeLog("Oval::setOrientation()");
    }
    
    /**
     * getplacement and its setter keep their lowercase name, and the Impl name string passed to
     * invoke repeats it exactly.
     */
    public Object getplacement() {
        return invoke(this, "getplacementImpl", null, null);
    }
    public Object getplacementImpl(){
        writeLog("Oval::getplacement()");
        return null;
    }
    public void setplacement(Object obj){
        invoke(this, "setplacementImpl", new Class[]{Object.class}, new Object[]{obj});
    }
    public void setplacementImpl(Object obj){
    	writeLog("Oval::setplacement()");
    }
    
    public boolean isPrintObject(){
    	return (Boolean) invoke(this, "isPrintObjectImpl", null, null);
    }
    public boolean isPrintObjectImpl(){
    	writeLog("Oval::isPrintObject()");
    	return false;
    }
    public void setPrintObject(boolean obj){
    	invoke(this, "setPrintObjectImpl", new Class[]{boolean.class}, new Object[]{obj});
    }
    public void setPrintObjectImpl(boolean obj){
    	writeLog("Oval::setPrintObject()");
    }
    
    public int getReadingOrder(){
    	return (Integer) invoke(this, "getReadingOrderImpl", null, null);
    }
    public int getReadingOrderImpl(){
    	writeLog("Oval::getReadingOrder()");
    	return 0;
    }

    public void setReadingOrder(int index){
    	invoke(this, "setReadingOrderImpl", new Class[]{int.class}, new Object[]{index});
    }
    public void setReadingOrderImpl(int index){
    	writeLog("Oval::setReadingOrder()");
    }
    
    public boolean isShadow(){
    	return (Boolean) invoke(this, "isShadowImpl", null, null);
    }
    public boolean isShadowImpl(){
    	writeLog("Oval::isShadow()");
    	return false;
    }
    public void setShadow(boolean shadow){
    	invoke(this, "setShadowImpl", new Class[]{boolean.class}, new Object[]{shadow});
    }
    public void setShadowImpl(boolean shadow){
    	writeLog("Oval::setShadow()");
    }
    
    /**
     * The ShapeRange accessor also overrides Shape and yields null, so callers get no ShapeRange
     * from this class.
     */
    @Override
    public ShapeRange getShapeRange() {
        return (ShapeRange) invoke(this, "getShapeRangeImpl", null, null);
    }
    @Override
    public ShapeRange getShapeRangeImpl(){
        writeLog("Oval::getShapeRange()");
        return null;
    }
    
    public String getText(){
    	return (String) invoke(this, "getTextImpl", null, null);
    }
    public String getTextImpl(){
    	writeLog("Oval::getText()");
    	return null;
    }
    public void setText(String text){
    	invoke(this, "setTextImpl", new Class[]{String.class}, new Object[]{text});
    }
    public void setTextImpl(String text){
    	writeLog("Oval::setText()");
    }

    @Override
    public double getTop() {
        return (Double) invoke(this, "getTopImpl", null, null);
    }
    public double getTopImpl(){
        writeLog("Oval::getTop()");
        return 0;
    }
    @Override
    public void setTop(double tp) {
        invoke(this, "setTopImpl", new Class[]{double.class}, new Object[]{tp});
    }
    public void setTopImpl(double tp) {
        writeLog("Oval::setTop()");
    }

    @Override
    public Range getTopLeftCell() {
        return (Range) invoke(this, "getTopLeftCellImpl", null, null);
    }
    public Range getTopLeftCellImpl(){
        writeLog("Oval::getTopLeftCell()");
    	return null;
    }

    public Object getVerticalAlignment(){
        return invoke(this, "getVerticalAlignmentImpl", null, null);
    }
    public Object getVerticalAlignmentImpl(){
    	writeLog("Oval::getVerticalAlignment()");
    	return null;
    }
    public void setVerticalAlignment(Object obj){
    	invoke(this, "setVerticalAlignmentImpl", new Class[]{Object.class}, new Object[]{obj});
    }
    public void setVerticalAlignmentImpl(Object obj){
    	writeLog("Oval::setVerticalAlignment()");
    }
    
    /**
     * Reports false even for a shape on screen, since the Impl does not consult mShape.
     */
    public boolean isVisible(){
    	return (Boolean) invoke(this, "isVisibleImpl", null, null);
    }
    public boolean isVisibleImpl(){
    	writeLog("Oval::isVisible()");
    	return false;
    }
    public void setVisible(boolean visible){
    	invoke(this, "setVisibleImpl", new Class[]{boolean.class}, new Object[]{visible});
    }
    public void setVisibleImpl(boolean visible){
    	writeLog("Oval::setVisible()");
    }
    
    @Override
    public double getWidth() {
        return (Double) invoke(this, "getWidthImpl", null, null);
    }
    @Override
    public double getWidthImpl(){
    	writeLog("Oval::getWidth()");
    	return 0;
    }
    
    @Override
    public void setWidth(double width){
    	invoke(this, "setWidthImpl", new Class[]{double.class}, new Object[]{width});
    }
    @Override
    public void setWidthImpl(double width){
    	writeLog("Oval::setWidth()");
    }
    
    /**
     * Z-order is reported as 0 and setZOrder changes nothing; sendToBack below likewise leaves the
     * order untouched.
     */
    public int getZOrder(){
        return (Integer) invoke(this, "getZOrderImpl", null, null);
    }
    public int getZOrderImpl(){
    	writeLog("Oval::getZOrder()");
    	return 0;
    }

    public void setZOrder(int zorder){
    	invoke(this, "setZOrderImpl", new Class[]{int.class}, new Object[]{zorder});
    }
    public void setZOrderImpl(int zorder){
    	writeLog("Oval::setZOrder()");
    }
    
    public Object checkSpelling(int customDictionary , int ignoreUppercase, int ignoreNumbers, int alwaysSuggest){
    	return invoke(this, "CheckSpellingImpl", new Class[]{int.class, int.class, int.class, int.class},
    			new Object[]{customDictionary, ignoreUppercase, ignoreNumbers, alwaysSuggest});
    }
    /**
     * Logs and returns null; none of the four int flags is read.
     */
    public Object checkSpellingImpl(int customDictionary , int ignoreUppercase, int ignoreNumbers, int alwaysSuggest){
    	writeLog("Oval::checkSpelling()");
    	return null;
    }
    
    /**
     * Copy needs two invoke hops. Copy dispatches to CopyImpl, which dispatches again to
     * CopyImplImpl, where the work is done; neither hop passes parameter types or arguments.
     */
    public Object Copy(){
    	return invoke(this, "CopyImpl", null, null);
    }
    public Object CopyImpl(){
    	return invoke(this, "CopyImplImpl", null, null);
    }
    /**
     * Copies this oval to the system clipboard. It selects the shape, passes the pair 21, 24 to
     * the application's actionPerformed, moves the data to the system clipboard, and then restores
     * the earlier selection state.
     */
    public Object CopyImplImpl(){
    	writeLog("Oval::Copy");
		// The prior selection must be saved before setSelected(true) overwrites it; otherwise the
		// restore step at the end could not tell whether to deselect.
		boolean old1 = mShape.isSelected();
		mShape.setSelected(true);
		// The shape is selected before this call and before the clipboard transfer, so both run
		// with the oval in the selection.
		getApplication().actionPerformed(21,
				24);
		getApplication().dataToSysClipboard();
		// A shape is deselected again only if it was unselected on entry. For example, old1 false
		// gives select, copy, deselect, while old1 true leaves the shape selected.
		if (!old1) {
			mShape.setSelected(false);
		}
		// Returns Boolean true once the calls return; the outcomes of actionPerformed and
		// dataToSysClipboard are not examined.
		return true;
    }
    
    public Object CopyPicture(int Appearance, int Format){
    	return invoke(this, "CopyPictureImpl", new Class[]{int.class, int.class}, new Object[]{Appearance, Format});
    }
    /**
     * Logs both arguments and returns true without copying anything.
     */
    public Object CopyPictureImpl(int Appearance, int Format){
    	writeLog("Oval::CopyPicture(" + Appearance + "," + Format + ")");
    	return true;
    }
    
    public Object Cut(){
    	return invoke(this, "CutImpl", null, null);
    }
    /**
     * Logs and returns true; mShape stays in place and nothing reaches the clipboard.
     */
    public Object CutImpl(){
    	writeLog("Oval::Cut");
    	return true;
    }
    
    public Object Delete(){
    	return invoke(this, "DeleteImpl", null, null);
    }
    public Object DeleteImpl(){
    	writeLog("Oval::Delete");
    	// Removal is left to ShapeBase.delete. mShape keeps its reference afterwards, and true is
    	// returned once delete returns.
    	mShape.delete();
    	return true;
    }
    
    public Object Duplicate(){
    	return invoke(this, "DuplicateImpl", null, null);
    }
    /**
     * Logs and returns null, so no copy of the oval is created.
     */
    public Object DuplicateImpl(){
    	writeLog("Oval::Duplicate");
    	return null;
    }
    
    public Object Select(Object Replace){
    	return invoke(this, "SelectImpl", new Class[]{Object.class}, new Object[]{Replace});
    }
    /**
     * Replace decides the new selection state. Null counts as true and selects the oval, a Boolean
     * sets the state to its own value, and any other type, such as Integer 1 or a String, leaves
     * the selection unchanged. The result is true in all three cases.
     */
    public Object SelectImpl(Object Replace){
    	writeLog("Oval::Select(" + Replace + ")");
    	Object tmpResult = Replace;
		if (Replace == null) {
			tmpResult = Boolean.valueOf(true);
		}
		if (tmpResult instanceof Boolean) {
			mShape.setSelected(((Boolean) tmpResult).booleanValue());
		}
		return true;
    }
    
    public Object sendToBack(){
    	return invoke(this, "sendToBackImpl", null, null);
    }
    /**
     * Logs and returns true without changing the shape's stacking order.
     */
    public Object sendToBackImpl(){
    	writeLog("Oval::sendToBack()");
    	return true;
    }
}
