/*
 * Control-format facade whose properties are plain fields of this wrapper. Each public accessor
 * forwards by name through invoke to an Impl method; the setter stores the value and the getter
 * returns it. Until set, values are Java defaults: 0, false or null. Nothing is validated or
 * written to the shape, so Min may exceed Max and ListIndex may lie outside ListCount. The
 * list-editing methods only log, and getList returns an empty string.
 */
package vba.excel;

import app.clipboard.ShapeObject;

import vba.office.OfficeBaseImpl;

public class ControlFormat extends OfficeBaseImpl {
	/**
	 * Shape handed in by the creator of this format object.
	 */
	private ShapeObject shape;
	/**
	 * Set only through setDropDownLines; 0 until then.
	 */
	private int DropDownLines;
	/**
	 * Defaults to false, so a new wrapper reports disabled until setEnabled(true) is called.
	 */
	private boolean Enabled;
	private int LargeChange;
	/**
	 * Stored as the raw string given; it is not parsed or resolved to a Range.
	 */
	private String LinkedCell;
	/**
	 * Independent of the item methods: addItem and removeItem do not change it.
	 */
	private int ListCount;
	/**
	 * Kept as given; it does not fill any list.
	 */
	private String ListFillRange;
	/**
	 * Not checked against ListCount or tied to Value.
	 */
	private int ListIndex;
	private boolean LockedText;
	/**
	 * Max and Min are stored separately with no ordering check.
	 */
	private int Max;
	private int Min;
	/**
	 * Has no access modifier, so other classes in this package can read or write it directly
	 * without going through invoke.
	 */
	boolean PrintObject;
	private int MultiSelect;
	private int SmallChange;
	/**
	 * Stored alone; it is not clamped to the range between Min and Max.
	 */
	private int Value;
	private final static short clsid = 0x07fa;

	public ControlFormat(Object application, Object parent, ShapeObject shape) {
		super(application, parent);
		this.shape = shape;
	}

	public int getDropDownLines() {
		// The Integer result of invoke is unboxed, so the Impl method must return an Integer.
		return (Integer) invoke(this, "getDropDownLinesImpl", null, null);
	}

	public int getDropDownLinesImpl() {
		writeLog("ControlFormat::getDropDownLines");
		return DropDownLines;
	}

	public void setDropDownLines(int lines) {
		invoke(this, "setDropDownLinesImpl", new Class[] { int.class },
				new Object[] { lines });
	}

	/**
	 * Stores lines as given; 0 and negative values are accepted.
	 */
	public void setDropDownLinesImpl(int lines) {
		writeLog("ControlFormat::setDropDownLines(" + lines + ")");
		this.DropDownLines = lines;
	}

	public boolean isEnabled() {
		return (Boolean) invoke(this, "isEnabledImpl", null, null);
	}

	public boolean isEnabledImpl() {
		writeLog("ControlFormat::isEnabled");
		return Enabled;
	}

	public void setEnabled(boolean enabled) {
		// Uses boolean.class so that the lookup matches setEnabledImpl's primitive parameter.
		invoke(this, "setEnabledImpl", new Class[] { boolean.class },
				new Object[] { enabled });
	}

	public void setEnabledImpl(boolean enabled) {
		writeLog("ControlFormat::setEnabled(" + enabled + ")");
		this.Enabled = enabled;
	}

	public int getLargeChange() {
		return (Integer) invoke(this, "getLargeChangeImpl", null, null);
	}

	public int getLargeChangeImpl() {
		writeLog("ControlFormat::getLargeChange");
		return LargeChange;
	}

	public void setLargeChange(int largeChange) {
		invoke(this, "setLargeChangeImpl", new Class[] { int.class },
				new Object[] { largeChange });
	}

	public void setLargeChangeImpl(int largeChange) {
		writeLog("ControlFormat::setLargeChange(" + largeChange + ")");
		this.LargeChange = largeChange;
	}

	public String getLinkedCell() {
		return (String) invoke(this, "getLinkedCellImpl", null, null);
	}

	/**
	 * Returns null until a linked cell has been set.
	 */
	public String getLinkedCellImpl() {
		writeLog("ControlFormat::getLinkedCell");
		return LinkedCell;
	}

	public void setLinkedCell(String linkedCell) {
		invoke(this, "setLinkedCellImpl", new Class[] { String.class },
				new Object[] { linkedCell });
	}

	public void setLinkedCellImpl(String linkedCell) {
		writeLog("ControlFormat::setLinkedCell(" + linkedCell + ")");
		this.LinkedCell = linkedCell;
	}

	public int getListCount() {
		return (Integer) invoke(this, "getListCountImpl", null, null);
	}

	public int getListCountImpl() {
		writeLog("ControlFormat::getListCount");
		return ListCount;
	}

	public void setListCount(int listCount) {
		invoke(this, "setListCountImpl", new Class[] { int.class },
				new Object[] { listCount });
	}

	/**
	 * Only updates the field; it does not add or remove list items.
	 */
	public void setListCountImpl(int listCount) {
		writeLog("ControlFormat::setListCount(" + listCount + ")");
		this.ListCount = listCount;
	}

	public String getListFillRange() {
		return (String) invoke(this, "getListFillRangeImpl", null, null);
	}

	public String getListFillRangeImpl() {
		writeLog("ControlFormat::getListFillRange");
		return ListFillRange;
	}

	public void setListFillRange(String listFillRange) {
		invoke(this, "setListFillRangeImpl", new Class[] { String.class },
				new Object[] { listFillRange });
	}

	public void setListFillRangeImpl(String listFillRange) {
		writeLog("ControlFormat::setListFillRange(" + listFillRange + ")");
		this.ListFillRange = listFillRange;
	}

	public int getListIndex() {
		return (Integer) invoke(this, "getListIndexImpl", null, null);
	}

	public int getListIndexImpl() {
		writeLog("ControlFormat::getListIndex");
		return ListIndex;
	}

	public void setListIndex(int listIndex) {
		invoke(this, "setListIndexImpl", new Class[] { int.class },
				new Object[] { listIndex });
	}

	/**
	 * Any int is accepted, including values outside the current ListCount.
	 */
	public void setListIndexImpl(int listIndex) {
		writeLog("ControlFormat::setListIndex(" + listIndex + ")");
		ListIndex = listIndex;
	}

	public boolean isLockedText() {
		return (Boolean) invoke(this, "isLockedTextImpl", null, null);
	}

	public boolean isLockedTextImpl() {
		writeLog("ControlFormat::isLockedText");
		return LockedText;
	}

	public void setLockedText(boolean lockedText) {
		invoke(this, "setLockedTextImpl", new Class[] { boolean.class },
				new Object[] { lockedText });
	}

	public void setLockedTextImpl(boolean lockedText) {
		writeLog("ControlFormat::setLockedText(" + lockedText + ")");
		this.LockedText = lockedText;
	}

	public int getMax() {
		return (Integer) invoke(this, "getMaxImpl", null, null);
	}

	public int getMaxImpl() {
		writeLog("ControlFormat::getMax");
		return Max;
	}

	public void setMax(int max) {
		invoke(this, "setMaxImpl", new Class[] { int.class },
				new Object[] { max });
	}

	/**
	 * Not compared with Min, so setting Max below Min is accepted.
	 */
	public void setMaxImpl(int max) {
		writeLog("ControlFormat::setMax(" + max + ")");
		this.Max = max;
	}

	public int getMin() {
		return (Integer) invoke(this, "getMinImpl", null, null);
	}

	public int getMinImpl() {
		writeLog("ControlFormat::getMin");
		return Min;
	}

	public void setMin(int min) {
		invoke(this, "setMinImpl", new Class[] { int.class },
				new Object[] { min });
	}

	/**
	 * Not compared with Max.
	 */
	public void setMinImpl(int min) {
		writeLog("ControlFormat::setMin(" + min + ")");
		this.Min = min;
	}

	public boolean isPrintObject() {
		return (Boolean) invoke(this, "isPrintObjectImpl", null, null);
	}

	public boolean isPrintObjectImpl() {
		writeLog("ControlFormat::isPrintObject");
		return PrintObject;
	}

	public void setPrintObject(boolean printObject) {
		invoke(this, "setPrintObjectImpl", new Class[] { boolean.class },
				new Object[] { printObject });
	}

	/**
	 * Writes the package-visible field, so a direct write from the package is read back the same
	 * way.
	 */
	public void setPrintObjectImpl(boolean printObject) {
		writeLog("ControlFormat::setPrintObject(" + printObject + ")");
		this.PrintObject = printObject;
	}

	public int getMultiSelect() {
		return (Integer) invoke(this, "getMultiSelectImpl", null, null);
	}

	public int getMultiSelectImpl() {
		writeLog("ControlFormat::getMultiSelect");
		return MultiSelect;
	}

	public void setMultiSelect(int multiSelect) {
		invoke(this, "setMultiSelectImpl", new Class[] { int.class },
				new Object[] { multiSelect });
	}

	/**
	 * Stores the mode number as given, without checking it.
	 */
	public void setMultiSelectImpl(int multiSelect) {
		writeLog("ControlFormat::setMultiSelect(" + multiSelect + ")");
		this.MultiSelect = multiSelect;
	}

	public int getSmallChange() {
		return (Integer) invoke(this, "getSmallChangeImpl", null, null);
	}

	public int getSmallChangeImpl() {
		writeLog("ControlFormat::getSmallChange");
		return SmallChange;
	}

	public void setSmallChange(int smallChange) {
		invoke(this, "setSmallChangeImpl", new Class[] { int.class },
				new Object[] { smallChange });
	}

	public void setSmallChangeImpl(int smallChange) {
		writeLog("ControlFormat::setSmallChange(" + smallChange + ")");
		this.SmallChange = smallChange;
	}

	public int getValue() {
		return (Integer) invoke(this, "getValueImpl", null, null);
	}

	public int getValueImpl() {
		writeLog("ControlFormat::getValue");
		return Value;
	}

	public void setValue(int value) {
		invoke(this, "setValueImpl", new Class[] { int.class },
				new Object[] { value });
	}

	/**
	 * Stores the value with no range check against Min or Max.
	 */
	public void setValueImpl(int value) {
		writeLog("ControlFormat::setValue(" + value + ")");
		Value = value;
	}

	public void addItem(String text, Object index) {
		invoke(this, "addItemImpl", new Class[] { String.class,
				Object.class }, new Object[] { text, index });
	}

	/**
	 * Logs only; text is not stored and ListCount is unchanged.
	 */
	public void addItemImpl(String text, Object index) {
		writeLog("ControlFormat::addItem(" + text + "," + index + ")");
	}

	public void setList(Object items) {
		invoke(this, "setListImpl", new Class[] { Object.class },
				new Object[] { items });
	}

	/**
	 * Logs only; neither the list contents nor ListCount change.
	 */
	public void setListImpl(Object items) {
		writeLog("ControlFormat::setList(" + items + ")");
	}

	public Object getList(Object index) {
		return invoke(this, "getListImpl", new Class[] { Object.class },
				new Object[] { index });
	}

	/**
	 * Always returns an empty string whatever the index.
	 */
	public Object getListImpl(Object index) {
		writeLog("ControlFormat::getList(" + index + ")");
		return "";
	}

	public void removeAllItems() {
		invoke(this, "removeAllItemsImpl", null, null);
	}

	/**
	 * Logs only; ListCount and ListIndex keep their values.
	 */
	public void removeAllItemsImpl() {
		writeLog("ControlFormat::removeAllItems");
	}

	public void removeItem(int index, Object count) {
		invoke(this, "removeItemImpl", new Class[] { int.class,
				Object.class }, new Object[] { index, count });
	}

	/**
	 * Logs only; nothing is removed.
	 */
	public void removeItemImpl(int index, Object count) {
		writeLog("ControlFormat::removeItem(" + index + "," + count + ")");
	}
}
