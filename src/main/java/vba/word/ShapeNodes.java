package vba.word;

import vba.office.OfficeBaseImpl;
import vba.office.ShapeNode;

/**
 * Node collection for a shape; count is always 0, item always returns null and the editing methods
 * only log.
 */
public class ShapeNodes extends OfficeBaseImpl {
	private static final short clsid = 191;

	public ShapeNodes(Application app, Object parent) {
		super(app, parent);
	}

	public int getCount() {
		return ((Integer) invoke(this, "getCountImpl", null, null));
	}

	public int getCountImpl() {
		writeLog("ShapeNodes::getCount");
		return 0;
	}

	//ByVal Index As Long
	public void delete(int index) {
		invoke(this, "deleteImpl", new Class[] { int.class },
				new Object[] { index });
	}

	public void deleteImpl(int index) {
		writeLog("ShapeNodes::delete(" + index + ")");
	}

	//ByVal Index As Long, ByVal EditingType As MsoEditingType, ByVal SegmentType As MsoSegmentType, ByVal X1 As Single, ByVal Y1 As Single, Optional ByVal X2, Optional ByVal Y2, Optional ByVal X3, Optional ByVal Y3
	public void insert(int index, int editingType, int segmentType,
			double x1, double y1, double x2, double y2, double x3, double y3) {
		// Every optional coordinate is boxed as a double, so all nine arguments must be supplied
		// for the reflective lookup to match.
		invoke(
				this,
				"insertImpl",
				new Class[] { int.class, int.class, int.class, double.class,
						double.class, double.class, double.class, double.class,
						double.class }, new Object[] { index, editingType,
						segmentType, x1, y1, x2, y2, x3, y3 });
	}
	
	public void insertImpl(int index, int editingType, int segmentType,
			double x1, double y1, double x2, double y2, double x3, double y3) {
		writeLog("ShapeNodes::insert(" + index + "," + editingType + ","
				+ segmentType + "," + x1 + "," + y1 + "," + x2 + "," + y2 + ","
				+ x3 + "," + y3 + ")");
	}
	
	//ByVal Index As Long
	public ShapeNode item(Object index) {
		// The index is declared as Object here, unlike the int indexes of the other methods, so
		// the lookup signature uses Object.class.
		return ((ShapeNode) invoke(this, "itemImpl", new Class[] { Object.class },
				new Object[] { index }));
	}
	
	public ShapeNode itemImpl(Object index) {
		writeLog("ShapeNodes::item(" + index + ")");
		return null;
	}
	
	//ByVal Index As Long, ByVal EditingType As MsoEditingType
	public void setEditingType(int index, int editingType) {
		invoke(this, "setEditingTypeImpl", new Class[] { int.class,
				int.class }, new Object[] { index, editingType });
	}

	public void setEditingTypeImpl(int index, int editingType) {
		writeLog("ShapeNodes::setEditingType(" + index + "," + editingType
				+ ")");
	}

	//ByVal Index As Long, ByVal X1 As Single, ByVal Y1 As Single
	public void setPosition(int index, double x1, double y1) {
		invoke(this, "setPositionImpl", new Class[] { int.class, double.class,
				double.class }, new Object[] { index, x1, y1 });
	}

	public void setPositionImpl(int index, double x1, double y1) {
		writeLog("ShapeNodes::setPosition(" + index + "," + x1 + "," + y1 + ")");
	}

	//ByVal Index As Long, ByVal SegmentType As MsoSegmentType
	public void setSegmentType(int index, int segmentType) {
		invoke(this, "setSegmentTypeImpl", new Class[] { int.class,
				int.class }, new Object[] { index, segmentType });
	}

	public void setSegmentTypeImpl(int index, int segmentType) {
		writeLog("ShapeNodes::setSegmentType(" + index + "," + segmentType
				+ ")");
	}
}
