package vba.office;

/**
 * 表示一组制表位。 通过使用 Add 方法向集合中逐个添加 TabStop2 对象，可以创建一个完整的 TabStops2 集合。
 */
public class TabStops2 extends OfficeBaseImpl {
	
	public TabStops2(Object parent, Object origin) {
		super(parent, origin);
	}
	
    /**
     * 返回集合中 TabStop2 对象的数目。 只读 Integer。
     * 
     * @return Integer
     */
    public int getCount(){
        // The cast is redundant because getCountImpl already returns int; the count is always
        // zero.
        return (int)getCountImpl();
    }
    /**
     * 返回集合中 TabStop2 对象的数目。 只读 Integer。
     * 
     * @return Integer
     */
    public int getCountImpl(){
        
        writeLog("TabStops2::getCount");
        return 0;
    }

    /**
     * 返回或设置默认制表位之间的距离。 读写浮点型。
     * 
     * @return Float
     */
    public float getDefaultSpacing(){
        // The default spacing is not stored, so setDefaultSpacing has no effect on a later get.
        return (float)getDefaultSpacingImpl();
    }
    /**
     * 返回或设置默认制表位之间的距离。 读写浮点型。
     * 
     * @return Float
     */
    public float getDefaultSpacingImpl(){
        
        writeLog("TabStops2::getDefaultSpacing");
        return 0;
    }
    /**
     * 返回或设置默认制表位之间的距离。 读写浮点型。
     * 
     * @param spacing 制表位之间的距离。
     */
    public void setDefaultSpacing(float spacing){
        setDefaultSpacingImpl(spacing);
    }
    /**
     * 返回或设置默认制表位之间的距离。 读写浮点型。
     * 
     * @param spacing 制表位之间的距离。
     */
    public void setDefaultSpacingImpl(float spacing){
        
        writeLog("TabStops2::setDefaultSpacing(" + spacing + ")");
    }

    /**
     * 向 TabStops2 集合添加一个制表位。 此方法返回 TabStop2 对象。
     * 
     * @param type 新制表位的类型，使用 MsoTabStopType 枚举。
     * @param position 新制表位的位置。
     * @return TabStop2
     */
    public TabStop2 add(int type, float position){
        // Calls addImpl directly; the returned stop is null, so chained calls on it fail.
        return addImpl(type, position);
    }
    /**
     * 向 TabStops2 集合添加一个制表位。 此方法返回 TabStop2 对象。
     * 
     * @param type 新制表位的类型，使用 MsoTabStopType 枚举。
     * @param position 新制表位的位置。
     * @return TabStop2
     */
    public TabStop2 addImpl(int type, float position){
        
        writeLog("TabStops2::add(" + type + "," + position + ")");
        return null;
    }

    /**
     * 返回单一 TabStop2 对象，该对象是 TabStops2 集合的成员。
     * 
     * @param index 指定单一的 TabStop2 对象作为返回。 可以包含一个标识所需TabStop2 对象的整数或包含对象名称的字符串。
     * @return TabStop2
     */
    public TabStop2 item(Object index){
        // index may be an integer position or a name string; it is logged via its toString.
        return itemImpl(index);
    }
    /**
     * 返回单一 TabStop2 对象，该对象是 TabStops2 集合的成员。
     * 
     * @param index 指定单一的 TabStop2 对象作为返回。 可以包含一个标识所需TabStop2 对象的整数或包含对象名称的字符串。
     * @return TabStop2
     */
    public TabStop2 itemImpl(Object index){
        
        // A null index prints as "null" in the log and still returns null.
        writeLog("TabStops2::item(" + index + ")");
        return null;
    }
}
