package emo.doors;

/**
 * An object kept in a document as the raw bytes of its content (PictureObject): the stored bytes,
 * the preview image shown for it and the row it is linked to.
 */
public interface DataObject extends Cloneable {

	/** The stored bytes of the content. */
	public byte[] getData();

	public void setData(byte[] data);

	/** Sets the bytes of the preview image, null for none. */
	public void setPreviewImage(byte[] preview);

	/** The row the object is linked to. */
	public void setRowLink(int row);

	public int getRowLink();

	/** A copy of the object. */
	public Object clone();
}
