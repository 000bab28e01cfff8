package vba.office;

public class SoftEdgeFormat extends OfficeBaseImpl {
	private static final short clsid = 10081;
	
	public SoftEdgeFormat(Object parent, Object origin) {
		super(parent, origin);
	}

    /**
     * 返回或设置柔化边缘的外延的大小，以磅为单位。
     * 
     * @return Double
     */
    public double getRadius(){
        // The radius accessors call their Impl methods directly, bypassing invoke, while the type
        // accessors go through it.
        return getRadiusImpl();
    }
    /**
     * 返回或设置柔化边缘的外延的大小，以磅为单位。
     * 
     * @return Double
     */
    public double getRadiusImpl(){
        // Always reports a radius of zero points, and setRadiusImpl discards the value.
        return 0;
    }
    /**
     * 返回或设置柔化边缘的外延的大小，以磅为单位。
     * 
     * @param radius 外延的大小。
     */
    public void setRadius(double radius){
        setRadiusImpl(radius);
    }
    /**
     * 返回或设置柔化边缘的外延的大小，以磅为单位。
     * 
     * @param radius 外延的大小。
     */
    public void setRadiusImpl(double radius){
        
    }

    /**
     * 返回或设置一个值，用于指定所应用的柔化边缘的类型（如果有）。
     * 
     * @return MsoSoftEdgeType
     */
    public int getType(){
        // The int value stands for an MsoSoftEdgeType member; nothing checks its range.
        return (int)invoke(this, "getTypeImpl", null, null);
    }
    /**
     * 返回或设置一个值，用于指定所应用的柔化边缘的类型（如果有）。
     * 
     * @return MsoSoftEdgeType
     */
    public int getTypeImpl(){
        return 0;
    }
    /**
     * 返回或设置一个值，用于指定所应用的柔化边缘的类型（如果有）。
     * 
     * @param type MsoSoftEdgeType
     */
    public void setType(int type){
        // Uses int.class to match setTypeImpl's primitive parameter for the reflective lookup.
        invoke(this, "setTypeImpl", new Class[]{int.class}, new Object[]{type});
    }
    /**
     * 返回或设置一个值，用于指定所应用的柔化边缘的类型（如果有）。
     * 
     * @param type MsoSoftEdgeType
     */
    public void setTypeImpl(int type){
        
    }

}
