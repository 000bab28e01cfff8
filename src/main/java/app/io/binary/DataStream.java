package app.io.binary;

import java.awt.Image;

/**
 * The stream an embedded object or picture is exchanged through: it hands the object its
 * picture and attribute type, and carries the object's file name and its placement (offset and
 * size) both ways.
 */
public interface DataStream {

	/** The attribute type of the object read from the stream. */
	public abstract int getAttrType();

	/** The picture the stream holds. */
	public abstract Image getImage();

	public abstract String getFileName();

	public abstract void setFileName(String fileName);

	public abstract float getOffsetX();

	public abstract void setOffsetX(float offsetX);

	public abstract float getOffsetY();

	public abstract void setOffsetY(float offsetY);

	public abstract float getWidth();

	public abstract void setWidth(float width);

	public abstract float getHeight();

	public abstract void setHeight(float height);
}
