package vba.office;

/**
 * 表示一个制表符，它是 TabStops2 集合的成员。
 */
public class TabStop2 extends OfficeBaseImpl {
	
	public TabStop2(Object parent, Object origin) {
		super(parent, origin);
	}

    /**
     * 返回或设置制表位的位置。 读写浮点型。
     * 
     * @return Float
     */
    public float getPosition(){
        // TabStop2 calls its Impl methods directly rather than through invoke, so overriding an
        // Impl method in a subclass changes the result.
        return (float)getPositionImpl();
    }
    /**
     * 返回或设置制表位的位置。 读写浮点型。
     * 
     * @return Float
     */
    public float getPositionImpl(){
        
        writeLog("TabStop2::getPosition");
        // The position is always zero and setPositionImpl keeps nothing, so a set followed by a
        // get does not round-trip.
        return 0;
    }
    /**
     * 返回或设置制表位的位置。 读写浮点型。
     * 
     * @param position 制表位的位置。
     */
    public void setPosition(float position){
        setPositionImpl(position);
    }
    /**
     * 返回或设置制表位的位置。 读写浮点型。
     * 
     * @param position 制表位的位置。
     */
    public void setPositionImpl(float position){
        
        writeLog("TabStop2::setPosition(" + position + ")");
    }

    /**
     * 返回或设置制表位的类型，指定值为 MsoTabStopType 枚举的成员。
     * 
     * @return Integer
     */
    public int getType(){
        return (int)getTypeImpl();
    }
    /**
     * 返回或设置制表位的类型，指定值为 MsoTabStopType 枚举的成员。
     * 
     * @return Integer
     */
    public int getTypeImpl(){
        
        writeLog("TabStop2::getType");
        return 0;
    }
    /**
     * 返回或设置制表位的类型，指定值为 MsoTabStopType 枚举的成员。
     * 
     * @param type 制表位的类型。
     */
    public void setType(int type){
        setTypeImpl(type);
    }
    /**
     * 返回或设置制表位的类型，指定值为 MsoTabStopType 枚举的成员。
     * 
     * @param type 制表位的类型。
     */
    public void setTypeImpl(int type){
        
        writeLog("TabStop2::setType(" + type + ")");
    }

    /**
     * 移除指定的制表位。
     */
    public void clear(){
            // Only logs; the tab stop stays in its collection.
            clearImpl();
    }
    /**
     * 移除指定的制表位。
     */
    public void clearImpl(){
        
        writeLog("TabStop2::clear");
    }

}
