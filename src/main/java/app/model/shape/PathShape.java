/*
 * A Binder shape with type string "Path" that carries its own name, numeric id and label. The name
 * and label are dropped on dispose. One constructor also stores a GeneralPath as the shape's
 * outline.
 */
package app.model.shape;

import java.awt.geom.GeneralPath;

/**
 * 路径形状
 */
public class PathShape extends Binder implements FrameEdge {
    
    public PathShape(int nType){
        super(nType);
    }
    
    public PathShape(GeneralPath path,int nType){
       super(nType);
       // outline is a field declared outside this class; the path object is stored by reference.
       this.outline = path;
    }


    public PathShape(boolean check,byte x, byte y, String str,
			int nType) {

    	super(check,x,y,str,nType);
	}

    /**
	 * 形状的标签
	 */
	private String label;

	/**
	 * 设置形状的标签
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * 获取形状的标签
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * 返回形状的类型
	 */
	@Override
	public String getType() {
		// Fixed type string for every instance, independent of the type number passed to the
		// constructor.
		return "Path";
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public void setId(long id) {
		this.id = id;
	}

    /**
	 * 形状的名称
	 */
	private String name;
	/** 形状的标识 */
	private long id;

	@Override
	public void dispose() {
		// Superclass disposal runs first, then name and label are cleared. The id keeps its value.
		super.dispose();
		this.name = null;
		this.label = null;
	}

}
