package svg.render;

import java.awt.Shape;

/**
 * Pairs a shape with its style. SvgRenderer skips it when the style is null.
 */
public class StyledShape {
	private Shape shape;
	private SvgStyle style;
	
	public StyledShape() {}
	
	/**
	 * 构造函数。
	 * 
	 * @param shape 图形对象。
	 * @param style 样式对象。
	 */
	public StyledShape(Shape shape, SvgStyle style){
		this.shape = shape;
		this.style = style;
	}
	
	/**
	 * 设置图形和样式对象。
	 * 
	 * @param shape 图形对象。
	 * @param style 样式对象。
	 */
	public void setShapeAndStyle(Shape shape, SvgStyle style){
		this.shape = shape;
		this.style = style;
	}
	
	/**
	 * 获取图形对象。
	 * 
	 * @return 图形对象。
	 */
	public Shape getShape() {
		return shape;
	}
	
	/**
	 * 设置图形对象。
	 * 
	 * @param shape 图形对象。
	 */
	public void setShape(Shape shape) {
		this.shape = shape;
	}
	
	/**
	 * 获取样式对象。
	 * 
	 * @return 样式对象。
	 */
	public SvgStyle getStyle() {
		return style;
	}
	
	/**
	 * 设置样式对象。
	 * 
	 * @param style 样式对象。
	 */
	public void setStyle(SvgStyle style) {
		this.style = style;
	}
}
