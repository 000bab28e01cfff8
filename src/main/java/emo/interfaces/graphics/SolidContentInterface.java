package emo.interfaces.graphics;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import javax.swing.JComponent;

/**
 * The content a shape holds (text, a picture, an embedded object, a barcode): its type, the editor
 * it is edited in, its size, and the image it shows.
 */
public interface SolidContentInterface {
	int getContentType();
	boolean hasContent();
	boolean isEditing();
	JComponent getEditor();
	void beginEdit(JComponent jComponent0, float f1, float f2, float f3, float f4, double d5, float f6);
	void setSolidObject(Object o);
	void stopEdit(JComponent jComponent);
	void resetSize(float f0, float f1, float f2, float f3, double d4);
	Object getSolidObject();
	Point2D getEditorOffset();
	boolean canEdit();
	Image getImage();
	void paint(Graphics g, float x, float y, float width, float height, float zoom, int mode, float scaleX, float scaleY, boolean focused, int state, boolean printing);
	void clearContent();
	void applyFormat(int format);
	int getClickMode();
	void fireAttrChange(int attr);
	void resetSize(float width, float height);
	void dispose();
	void dispatchEvent(MouseEvent event, JComponent component, float x, float y, float width, float height, double zoom, float scaleX, float scaleY);
}
