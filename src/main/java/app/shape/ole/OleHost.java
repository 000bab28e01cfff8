package app.shape.ole;

/**
 * A view that holds embedded OLE controls and objects (a sheet or slide view, the slide show's
 * render surface): it keeps the objects it shows, makes the native window handle they are
 * inserted into, and lays them out with the view.
 */
public interface OleHost {

	/** The native handle the objects are inserted into, made when create is set and none exists. */
	long ensureViewHandle(boolean create);

	void resetViewHandle();

	void updateStatus(boolean canEdit);

	/** Lays the objects out again after the view moved or was resized. */
	void updateViewBounds();

	void refreshAllShapes();

	void updateShapeBounds(OleObjectApi obj);

	int getShapeCount();

	int getObjectId(OleObjectApi obj);

	/** The index of the object among the host's, -1 when the host does not hold it. */
	int indexOfShape(OleObjectApi obj);

	OleObjectApi getShapeAt(int index);

	OleObjectApi findShapeById(int objectId);

	boolean insertShape(float x, float y, float width, float height, OleObjectApi shape, Object control,
			int flags, int extraFlags);

	boolean insertShapeInto(long handle, float x, float y, float width, float height, OleObjectApi shape,
			Object control, int flags, int extraFlags);

	boolean insertShapeDefault(float x, float y, float width, float height, OleObjectApi shape, Object control,
			int flags, int id);

	boolean isHandledName(String name);

	float getScaleFactor();

	void removeShape(OleObjectApi shape);

	void setEditing(boolean editing);

	boolean isEditing();

	String createFilePath(String controlName, int sheetIndex);

	void initProperties();

	boolean canEditInPlace(OleObjectApi shape);

	void onShapeChanged(OleObjectApi shape);

	String[] getFieldNames(long handle);

	/** Whether the object is one this host shows. */
	default boolean isDisplayed(OleObjectApi obj) {
		return indexOfShape(obj) >= 0;
	}
}
