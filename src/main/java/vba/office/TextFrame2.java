/*
 * Exposes a shape's text-frame properties (auto-size mode, text presence, horizontal anchor, four
 * margins in points and text rotation lock) plus a delete-text action. Each public member passes
 * the name of its Impl counterpart and, for setters, a one-element type and value array to invoke,
 * then casts the returned Object to the declared primitive type. The Impl methods keep no state:
 * setters and DeleteText only write a log line with their argument, and getters log and return 0,
 * so a value set is not read back.
 */
package vba.office;

/**
 * 包含文本、边距以及与形状中文本格式设置相关的其他属性。
 */
public class TextFrame2 extends OfficeBaseImpl {
	
	/**
	 * Parent and origin go unchanged to the base class, from which invoke and writeLog are
	 * inherited.
	 */
	public TextFrame2(Object parent, Object origin) {
		super(parent, origin);
	}

    /**
     * 设置自动调整大小格式设置如何影响父形状，指定值为 MsoAutoSize 枚举之一。
     * 
     * @param autoSize MsoAutoSize。
     */
    public void setAutoSize(int autoSize){
            // The int is autoboxed to Integer in the value array, matching the Integer.class entry
            // of the type array.
            invoke(this, "setAutoSizeImpl", new Class[]{Integer.class}, new Object[]{autoSize});
    }
    /**
     * 设置自动调整大小格式设置如何影响父形状，指定值为 MsoAutoSize 枚举之一。
     * 
     * @param autoSize MsoAutoSize。
     */
    public void setAutoSizeImpl(int autoSize){
        
        writeLog("TextFrame2::setAutoSize(" + autoSize + ")");
    }

    /**
     * 返回自动调整大小格式设置，值为 MsoAutoSize 枚举之一。
     * 
     * @return Integer
     */
    public int getAutoSize(){
        // The (int) cast unboxes the Object returned by invoke; a null there would throw
        // NullPointerException.
        return (int)invoke(this, "getAutoSizeImpl", null, null);
    }
    /**
     * 返回自动调整大小格式设置，值为 MsoAutoSize 枚举之一。
     * 
     * @return Integer
     */
    public int getAutoSizeImpl(){
        
        writeLog("TextFrame2::getAutoSize");
        // A fixed 0 is returned regardless of any earlier setAutoSize call, since nothing is
        // stored.
        return 0;
    }

    /**
     * 删除此文本框内的所有文本。
     */
    public void DeleteText(){
            // No argument arrays are needed because DeleteTextImpl takes no parameters.
            invoke(this, "DeleteTextImpl", null, null);
    }
    /**
     * 删除此文本框内的所有文本。
     */
    public void DeleteTextImpl(){
        
        writeLog("TextFrame2::DeleteText");
    }

    /**
     * 如果父形状（或对象表示其父形状）包含任何文本，则为True；否则为False。 只读
     * 
     * @return MsoTriState
     */
    public int getHasText(){
        // The tri-state result is carried as a plain int, so the caller compares it against the
        // MsoTriState values itself.
        return (int)invoke(this, "getHasTextImpl", null, null);
    }
    /**
     * 如果父形状（或对象表示其父形状）包含任何文本，则为True；否则为False。 只读
     * 
     * @return MsoTriState
     */
    public int getHasTextImpl(){
        
        writeLog("TextFrame2::getHasText");
        // Returns 0 whether or not the shape has text, because nothing is inspected.
        return 0;
    }

    /**
     * 设置文本框中文本的水平对齐方式。
     * 
     * @param horizontalAnchor MsoTextFrameAlignHorizontal 常量。
     */
    public void setHorizontalAnchor(int horizontalAnchor){
            invoke(this, "setHorizontalAnchorImpl", new Class[]{Integer.class}, new Object[]{horizontalAnchor});
    }
    /**
     * 设置文本框中文本的水平对齐方式。
     * 
     * @param horizontalAnchor MsoTextFrameAlignHorizontal 常量。
     */
    public void setHorizontalAnchorImpl(int horizontalAnchor){
        
        // The log line embeds the argument, e.g. setHorizontalAnchor(2) for a value of 2.
        writeLog("TextFrame2::setHorizontalAnchor(" + horizontalAnchor + ")");
    }

    /**
     * 返回文本框中文本的水平对齐方式，值为 MsoTextFrameAlignHorizontal 常量。
     * 
     * @return Long
     */
    public int getHorizontalAnchor(){
        return (int)invoke(this, "getHorizontalAnchorImpl", null, null);
    }
    /**
     * 返回文本框中文本的水平对齐方式，值为 MsoTextFrameAlignHorizontal 常量。
     * 
     * @return Long
     */
    public int getHorizontalAnchorImpl(){
        
        writeLog("TextFrame2::getHorizontalAnchor");
        return 0;
    }

    /**
     * 设置文本框的下边距，以磅为单位。
     * 
     * @param marginBottom Single
     */
    public void setMarginBottom(float marginBottom){
            // Unlike the integer setters, the type array holds the primitive float.class while the
            // value is boxed to Float.
            invoke(this, "setMarginBottomImpl", new Class[]{float.class}, new Object[]{marginBottom});
    }
    /**
     * 设置文本框的下边距，以磅为单位。
     * 
     * @param marginBottom Single
     */
    public void setMarginBottomImpl(float marginBottom){
        
        // String concatenation prints the float in Java's default form, e.g. 7.2f is logged as
        // setMarginBottom(7.2).
        writeLog("TextFrame2::setMarginBottom(" + marginBottom + ")");
    }

    /**
     * 返回文本框的下边距，以磅为单位。
     * 
     * @return Single
     */
    public float getMarginBottom(){
        // The (float) cast requires the Object from invoke to be a Float, which is then unboxed.
        return (float)invoke(this, "getMarginBottomImpl", null, null);
    }
    /**
     * 返回文本框的下边距，以磅为单位。
     * 
     * @return Single
     */
    public float getMarginBottomImpl(){
        
        writeLog("TextFrame2::getMarginBottom");
        return 0;
    }

    /**
     * 设置文本框的左边距，以磅为单位。
     * 
     * @param marginLeft Single
     */
    public void setMarginLeft(float marginLeft){
            invoke(this, "setMarginLeftImpl", new Class[]{float.class}, new Object[]{marginLeft});
    }
    /**
     * 设置文本框的左边距，以磅为单位。
     * 
     * @param marginLeft Single
     */
    public void setMarginLeftImpl(float marginLeft){
        
        writeLog("TextFrame2::setMarginLeft(" + marginLeft + ")");
    }

    /**
     * 返回文本框的左边距，以磅为单位。
     * 
     * @return Single
     */
    public float getMarginLeft(){
        // Margins are read independently; each getter triggers its own invoke and log line.
        return (float)invoke(this, "getMarginLeftImpl", null, null);
    }
    /**
     * 返回文本框的左边距，以磅为单位。
     * 
     * @return Single
     */
    public float getMarginLeftImpl(){
        
        writeLog("TextFrame2::getMarginLeft");
        return 0;
    }

    /**
     * 设置文本框的右边距，以磅为单位。
     * 
     * @param marginRight Single
     */
    public void setMarginRight(float marginRight){
            invoke(this, "setMarginRightImpl", new Class[]{float.class}, new Object[]{marginRight});
    }
    /**
     * 设置文本框的右边距，以磅为单位。
     * 
     * @param marginRight Single
     */
    public void setMarginRightImpl(float marginRight){
        
        writeLog("TextFrame2::setMarginRight(" + marginRight + ")");
    }

    /**
     * 返回文本框的右边距，以磅为单位。
     * 
     * @return Single
     */
    public float getMarginRight(){
        return (float)invoke(this, "getMarginRightImpl", null, null);
    }
    /**
     * 返回文本框的右边距，以磅为单位。
     * 
     * @return Single
     */
    public float getMarginRightImpl(){
        
        writeLog("TextFrame2::getMarginRight");
        return 0;
    }

    /**
     * 设置文本框的上边距，以磅为单位。
     * 
     * @param marginTop Single
     */
    public void setMarginTop(float marginTop){
            // The top margin follows the same float path as the bottom, left and right setters;
            // values are not range-checked.
            invoke(this, "setMarginTopImpl", new Class[]{float.class}, new Object[]{marginTop});
    }
    /**
     * 设置文本框的上边距，以磅为单位。
     * 
     * @param marginTop Single
     */
    public void setMarginTopImpl(float marginTop){
        
        writeLog("TextFrame2::setMarginTop(" + marginTop + ")");
    }

    /**
     * 返回文本框的上边距，以磅为单位。
     * 
     * @return Single
     */
    public float getMarginTop(){
        return (float)invoke(this, "getMarginTopImpl", null, null);
    }
    /**
     * 返回文本框的上边距，以磅为单位。
     * 
     * @return Single
     */
    public float getMarginTopImpl(){
        
        writeLog("TextFrame2::getMarginTop");
        return 0;
    }

    /**
     * 设置父形状旋转时其中的文本是否保持不旋转。
     * 
     * @param noTextRotation MsoTriState
     */
    public void setNoTextRotation(int noTextRotation){
            // setNoTextRotationImpl accepts and logs any int, not only tri-state values, sent here
            // as a boxed Integer.
            invoke(this, "setNoTextRotationImpl", new Class[]{Integer.class}, new Object[]{noTextRotation});
    }
    /**
     * 设置父形状旋转时其中的文本是否保持不旋转。
     * 
     * @param noTextRotation MsoTriState
     */
    public void setNoTextRotationImpl(int noTextRotation){
        
        writeLog("TextFrame2::setNoTextRotation(" + noTextRotation + ")");
    }

    /**
     * 返回父形状旋转时其中的文本是否保持不旋转。
     * 
     * @return Long
     */
    public int getNoTextRotation(){
        return (int)invoke(this, "getNoTextRotationImpl", null, null);
    }
    /**
     * 返回父形状旋转时其中的文本是否保持不旋转。
     * 
     * @return Long
     */
    public int getNoTextRotationImpl(){
        
        writeLog("TextFrame2::getNoTextRotation");
        // Always 0 because setNoTextRotationImpl keeps nothing to read back.
        return 0;
    }
}
