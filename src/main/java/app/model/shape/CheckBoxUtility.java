/*
 * Rectangle given by its top-left corner plus width and height, kept as four float fields; each
 * setter stores its value as given, with no range check, and a new instance holds 0 in all four.
 */
package app.model.shape;

/**
 * 矩形区域：左上角坐标与宽高
 * 
 */
public class CheckBoxUtility {

	/**
	 * 左上角横坐标
	 */
	private float x;

	/**
	 * 左上角纵坐标
	 */
	private float y;

	/**
	 * 宽度
	 */
	private float width;

	/**
	 * 高度
	 */
	private float height;

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}
}
