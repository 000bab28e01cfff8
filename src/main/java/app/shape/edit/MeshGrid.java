/*
 * Holds a square grid of integer points as one flat array of x, y pairs. A size n gives side n+1
 * and 2*(n+1)^2 ints; for example, 10 gives 11 and 242. The constructor leaves the origin, width
 * and height at zero, and setSide does not resize the points array.
 */
package app.shape.edit;

class MeshGrid {
	
	public int originX;
	public int originY;
	public int side;
	public int width;
	public int height;
	public int[] points;
	
	public MeshGrid(int size){
		side = size + 1;
		points = new int[side * side * 2];
	}
	
	public int getOriginX() {
		return originX;
	}
	public void setOriginX(int originX) {
		this.originX = originX;
	}
	public int getOriginY() {
		return originY;
	}
	public void setOriginY(int originY) {
		this.originY = originY;
	}
	public int getSide() {
		return side;
	}
	public void setSide(int side) {
		this.side = side;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int[] getPoints() {
		return points;
	}
	public void setPoints(int[] points) {
		this.points = points;
	}

	
}
