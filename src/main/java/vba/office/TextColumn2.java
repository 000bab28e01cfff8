package vba.office;

/**
 * 表示由 TextColumns2 集合的成员揭示的单个文本列。
 */
public class TextColumn2 extends OfficeBaseImpl {
	private static final short clsid = 10083;
	
	public TextColumn2(Object parent, Object origin) {
		super(parent, origin);
	}

    /**
     * 返回或设置关联的文本区域中列的数目。
     * 
     * @return Integer
     */
    public int getNumber(){
        // Values go through invoke; the Impl methods keep nothing, so setters have no effect on
        // later reads.
        return (int)invoke(this, "getNumberImpl", null, null);
    }
    /**
     * 返回或设置关联的文本区域中列的数目。
     * 
     * @return Integer
     */
    public int getNumberImpl(){
        return 0;
    }
    /**
     * 返回或设置关联的文本区域中列的数目。
     * 
     * @param number 列的数目。
     */
    public void setNumber(int number){
        invoke(this, "setNumberImpl", new Class[]{int.class}, new Object[]{number});
    }
    /**
     * 返回或设置关联的文本区域中列的数目。
     * 
     * @param number 列的数目。
     */
    public void setNumberImpl(int number){
        
    }

    /**
     * 返回或设置文本列之间的间隔量的大小，指定值必须大于或等于 0 且小于或等于关联的文本区域的边界大小。
     * 
     * @return Double
     */
    public double getSpacing(){
        // Unboxing to double fails if invoke ever returns null.
        return (double)invoke(this, "getSpacingImpl", null, null);
    }
    /**
     * 返回或设置文本列之间的间隔量的大小，指定值必须大于或等于 0 且小于或等于关联的文本区域的边界大小。
     * 
     * @return Double
     */
    public double getSpacingImpl(){
        return 0;
    }
    /**
     * 返回或设置文本列之间的间隔量的大小，指定值必须大于或等于 0 且小于或等于关联的文本区域的边界大小。
     * 
     * @param spacing 间隔量。
     */
    public void setSpacing(double spacing){
        // The allowed range of 0 up to the text area's size is not checked here.
        invoke(this, "setSpacingImpl", new Class[]{double.class}, new Object[]{spacing});
    }
    /**
     * 返回或设置文本列之间的间隔量的大小，指定值必须大于或等于 0 且小于或等于关联的文本区域的边界大小。
     * 
     * @param spacing 间隔量。
     */
    public void setSpacingImpl(double spacing){
        
    }

    /**
     * 返回或设置关联的文本列中的文本流向，指定值为 MsoTextDirection 枚举之一。
     * 
     * @return Long
     */
    public int getTextDirection(){
        return (int)invoke(this, "getTextDirectionImpl", null, null);
    }
    /**
     * 返回或设置关联的文本列中的文本流向，指定值为 MsoTextDirection 枚举之一。
     * 
     * @return Long
     */
    public int getTextDirectionImpl(){
        return 0;
    }
    /**
     * 返回或设置关联的文本列中的文本流向，指定值为 MsoTextDirection 枚举之一。
     * 
     * @param dir 文本流向。
     */
    public void setTextDirection(int dir){
        // The direction stands for an MsoTextDirection member and is passed through unchecked.
        invoke(this, "setTextDirectionImpl", new Class[]{int.class}, new Object[]{dir});
    }
    /**
     * 返回或设置关联的文本列中的文本流向，指定值为 MsoTextDirection 枚举之一。
     * 
     * @param dir 文本流向。
     */
    public void setTextDirectionImpl(int dir){
        
    }
}
