/*
 * Declares what a shape view must supply: its items and shapes, editor display, region repaint,
 * image creation, view size, active index, and mode, lock and frame settings.
 */
package app.shape;

import emo.doors.Binder;

import java.awt.Image;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;

public interface ShapeView2 {

	List getItems();

	ShapeObject[] getShapes();

	void showEditor(JComponent comp, boolean show);

	void repaintRegion(Binder src, int type, int index, int flag, int state);

	Image createImage(int width, int height);

	float getViewWidth(boolean real);

	float getViewHeight(boolean real);

	int getActiveIndex();

	void setMode(int mode);

	void setLocked(boolean lock);

	void attachFrame(JFrame frame);
}
