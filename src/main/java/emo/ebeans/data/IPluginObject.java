package emo.ebeans.data;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import javax.swing.JComponent;

/**
 * Content of a shape that a plugin supplies (a picture, a placeholder) rather than the document
 * model: it paints itself, takes the mouse and the components of its editing, is copied with the
 * shape, and is saved and read back as its bytes.
 */
public interface IPluginObject {
	void paint(Graphics g, float x, float y, float width, float height, float rotation, int angle,
			float xZoom, float yZoom, boolean clipping, int layer, boolean paintBack);
	void resetSize(float width, float height);
	void applyFormat(int format);
	void clearContent();
	void dispose();
	void fireAttrChange(int type);
	int getClickMode();
	void addComponent(JComponent c, double x, double y, double width, double height);
	void removeComponent(JComponent c);
	void dispatchEvent(MouseEvent e, JComponent host, float x, float y, float width, float height,
			double scale, float xZoom, float yZoom);
	/** A copy for a copied shape. */
	Object clonePluginObject();
	/** The bytes the content is saved as. */
	byte[] getData();
	/** Reads the content back from the bytes it was saved as. */
	void readData(byte[] data);
}
