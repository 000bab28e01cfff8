/*
 * Exposes one embedded shape to macros as a control with size, position, name, selection and
 * clipboard actions. Each public member forwards through the inherited invoke to its Impl method,
 * which logs the call and then reads or writes the wrapped shape. Sizes and positions are given in
 * points at this boundary and converted to and from the shape's pixels with Utilities; left and
 * top are also adjusted by the shape's insets. Copy and cut first mark the shape as selected, then
 * run the active document editor's clipboard action on that selection.
 */
package vba.word;

import app.clipboard.ShapeObject;
import app.doc.util.TextEditor;

import java.awt.geom.Point2D;

import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

public class OLEControl extends OfficeBaseImpl {

	private static final short clsid = 146;

	private ShapeObject shape;
	/**
	 * COPY and CUT are final fields with constant initialisers, which makes them constant
	 * variables and lets doAction use them as case labels.
	 */
	private final int COPY = 0;
	private final int CUT = 1;

	public OLEControl(final Object application, final Object parent, final ShapeObject s) {
		super(application, parent);
		this.shape = s;
	}

	public long getIDispatch() {
		return (long) invoke(this, "getIDispatchImpl", null, null);
	}

	public long getIDispatchImpl() {
		writeLog("OLEControl::getIDispatch");
		return -1;
	}

	public Object getAutomation() {
		return invoke(this, "getAutomationImpl", null, null);
	}

	public Object getAutomationImpl() {
		writeLog("OLEControl::getAutomation");
		return null;
	}

	public float getHeight() {
		// getHeightImpl returns float while setHeight takes a double; this cast unboxes a Float,
		// so changing the Impl's return type would make the cast fail at run time.
		return (float) invoke(this, "getHeightImpl", null, null);
	}

	public float getHeightImpl() {
		writeLog("OLEControl::getHeight");
		return Utilities.pixelToPoint((float) shape.getHeight());
	}

	public void setHeight(final double value) {
		invoke(this, "setHeightImpl", new Class[]{double.class},
				new Object[]{Double.valueOf(value)});
	}

	public void setHeightImpl(final double value) {
		writeLog("OLEControl::setHeight(" + value + ")");
		shape.setHeight(Utilities.pointToFloatPixel((float) value));
	}

	public double getWidth() {
		return (double) invoke(this, "getWidthImpl", null, null);
	}

	public double getWidthImpl() {
		writeLog("OLEControl::getWidth");
		return Utilities.pixelToPoint((float) shape.getWidth());
	}

	public void setWidth(final double value) {
		invoke(this, "setWidthImpl", new Class[]{double.class},
				new Object[]{Double.valueOf(value)});
	}

	public void setWidthImpl(final double value) {
		writeLog("OLEControl::setWidth(" + value + ")");
		shape.setWidth(Utilities.pointToFloatPixel((float) value));
	}

	public double getTop() {
		return (double) invoke(this, "getTopImpl", null, null);
	}

	public double getTopImpl() {
		writeLog("OLEControl::getTop");
		return Utilities.pixelToPoint((float) shape.getLocation().getY());
	}

	public void setTop(final double value) {
		invoke(this, "setTopImpl", new Class[]{double.class},
				new Object[]{Double.valueOf(value)});
	}

	public void setTopImpl(final double value) {
		writeLog("OLEControl::setTop(" + value + ")");
		// Shapes whose layer is 6 are left where they are. For any other shape the new top is the
		// point value plus the top inset, converted to pixels, and the old x position and size are
		// kept.
		if (shape.getLayer() != 6) {
			float insets_top = shape.getInsets().getTop();
			Point2D p = shape.getLocation();
			float top = Utilities.pointToFloatPixel((float) value + insets_top);
			// setBounds receives left, top, right and bottom edges, so the bottom is recomputed as
			// the new top plus the current height to keep the size unchanged.
			shape.setBounds((float) p.getX(), top, (float) (p.getX() + shape.getWidth()), (float) (top + shape.getHeight()));
		}
	}

	public double getLeft() {
		return (double) invoke(this, "getLeftImpl", null, null);
	}

	public double getLeftImpl() {
		writeLog("OLEControl::getLeft");
		float insets_left = shape.getInsets().getLeft();
		// The x position is converted to points first and the left inset is then subtracted in
		// points, mirroring setLeftImpl, which adds the inset before converting. With an inset of
		// 2, setting 10 stores the pixel value for 12, and reading it back gives about 10.
		return Utilities.pixelToPoint((float) shape.getLocation().getX()) - insets_left;
	}

	public void setLeft(final double value) {
		invoke(this, "setLeftImpl", new Class[]{double.class},
				new Object[]{Double.valueOf(value)});
	}

	public void setLeftImpl(final double value) {
		writeLog("OLEControl::setLeft(" + value + ")");
		if (shape.getLayer() != 6) {
			float insets_left = shape.getInsets().getLeft();
			Point2D p = shape.getLocation();
			float left = Utilities.pointToFloatPixel((float) value + insets_left);
			shape.setBounds(left, (float) p.getY(), (float) (left + shape.getWidth()), (float) (p.getY() + shape.getHeight()));
		}
	}

	public void delete() {
		invoke(this, "deleteImpl", null, null);
	}

	public void deleteImpl() {
		writeLog("OLEControl::delete");
		shape.delete();
	}

	public void copy() {
		invoke(this, "copyImpl", null, null);
	}

	public void copyImpl() {
		writeLog("OLEControl::copy");
		shape.setSelected(true);
		doAction(COPY);
	}

	public void cut() {
		invoke(this, "cutImpl", null, null);
	}

	public void cutImpl() {
		writeLog("OLEControl::cut");
		shape.setSelected(true);
		doAction(CUT);
	}

	public void select() {
		invoke(this, "selectImpl", null, null);
	}

	public void selectImpl() {
		writeLog("OLEControl::select");
		shape.setSelected(true);
	}

	public void activate() {
		invoke(this, "activateImpl", null, null);
	}

	public void activateImpl() {
		writeLog("OLEControl::activate");
	}

	public void setName(final String value) {
		invoke(this, "setNameImpl", new Class[]{String.class},
				new Object[]{value});
	}

	public void setNameImpl(final String value) {
		writeLog("OLEControl::setName(" + value + ")");
		// Null, empty or whitespace-only names are ignored, so setName("  ") keeps the current
		// name.
		if (value != null && value.trim().length() != 0) {
			shape.setName(value);
		}
	}

	public String getName() {
		return (String) invoke(this, "getNameImpl", null, null);
	}

	public String getNameImpl() {
		writeLog("OLEControl::getName");
		return shape.getName();
	}

	private void doAction(final int type) {
		// The clipboard action runs in the application's active document editor; with no active
		// document nothing happens, although the shape has already been marked as selected.
		Document doc = ((Application) getApplication()).getActiveDocument();
		if (doc != null) {
			TextEditor tp = doc.getMDocument().getEditor();
			switch (type) {
				case COPY:
					tp.getActionHandler().copy(tp);
					break;
				case CUT:
					tp.getActionHandler().cut(tp);
					break;
			}
		}
	}
}
