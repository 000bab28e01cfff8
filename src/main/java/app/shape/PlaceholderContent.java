/*
 * Acts as a placeholder solid content: it stores no data, edits nothing and returns null, 0 or
 * false from its accessors, yet reports that it has content. paint draws a cross along the two
 * diagonals of the scaled target rectangle. clonePluginObject reuses DoorObject's clone, and
 * getEditorOffset returns a new zero point on each call.
 */
package app.shape;

import emo.doors.DoorObject;
import emo.ebeans.data.IPluginObject;
import emo.interfaces.graphics.SolidContentInterface;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

public class PlaceholderContent extends DoorObject implements SolidContentInterface, IPluginObject {
	
	@Override
	public void addComponent(JComponent comp, double x, double y, double width, double height) {
		
	}

	@Override
	public void removeComponent(JComponent comp) {
		
	}

	@Override
	public int getDoorsObjectType() {
		return 37121;
	}

	@Override
	public void applyFormat(int style) {
		
	}

	@Override
	public void beginEdit(JComponent c, float x, float y, float width, float height, double angle, float mapMode) {
		
	}

	@Override
	public boolean canEdit() {
		return false;
	}

	@Override
	public void clearContent() {
		
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public void fireAttrChange(int style) {
		
	}

	@Override
	public int getClickMode() {
		return 0;
	}

	@Override
	public int getContentType() {
		return 0;
	}

	@Override
	public JComponent getEditor() {
		return null;
	}

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public Object getSolidObject() {
		return null;
	}

	/**
	 * Reports content even though no data is held, so callers treat the placeholder as filled.
	 */
	@Override
	public boolean hasContent() {
		return true;
	}

	@Override
	public boolean isEditing() {
		return false;
	}

	@Override
	public void paint(Graphics g, float x, float y, float width, float height, float zoom1, int zoom2, float zoom3,
			float zoom4, boolean forSelection, int alpha, boolean print) {
		// Only zoom3 and zoom4 scale the corners, and the other zoom, selection, alpha and print
		// arguments are ignored: x 10, y 20, width 30, height 40, zoom3 2 and zoom4 1 draw
		// (20,20)-(80,60) and (20,60)-(80,20).
		g.drawLine((int)(x * zoom3), (int)(y * zoom4), 
				(int)((x + width) * zoom3), (int)((y + height) * zoom4));
		g.drawLine((int)(x * zoom3), (int)((y + height) * zoom4), 
				(int)((x + width) * zoom3), (int)(y * zoom4));
	}

	@Override
	public void resetSize(float width, float height) {

	}

	@Override
	public void resetSize(float x, float x1, float y, float y1, double flag) {
		
	}

	@Override
	public void setSolidObject(Object anObjRef) {
		
	}

	@Override
	public void stopEdit(JComponent editor) {
		
	}

	@Override
	public int getAttrType() {
		return 0;
	}
	
	@Override
	public int getInternalType() {
		return 0;
	}

	@Override
	public byte[] getData() {
		// No data is ever produced, and readData below ignores whatever it receives.
		return null;
	}

	@Override
	public void readData(byte[] data) {
		
	}

	@Override
	public IPluginObject clonePluginObject() {
		return (IPluginObject)super.clone();
	}

	@Override
	public void dispatchEvent(MouseEvent e, JComponent view, float vx, float vy, float vw, float vh, double docScale, 
			float themeIndex, float zoomIn) {

	}

	@Override
	public Point2D getEditorOffset() {
		return new Point2D.Float(0, 0);
	}
}
