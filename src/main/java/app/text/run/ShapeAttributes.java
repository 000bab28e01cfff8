/*
 * Holds a shape's style as int values under fixed keys in the inherited short array from getOrder,
 * along with arrays of child shapes and child groups. Each setter writes through StyleUtil.putAttr
 * and hands the result to setAttributes. Each getter reads its key with ShortPairTable.lookup and
 * falls back to a per-key default when the lookup gives Integer.MIN_VALUE. getSaveSize, getBytes
 * and clone each cover the superclass data first, then the child shapes, then the child groups,
 * while dispose clears the children before the attributes.
 */
package app.text.run;

import app.storage.ByteWriter;
import app.attrs.StyleUtil;
import text.lookup.ShortPairTable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsObject;

public class ShapeAttributes extends DoorObject {

	/**
	 * Child shapes; the setters store the array given, not a copy, so later edits to that array
	 * show here.
	 */
	protected CellInfo[] childShapes;

	/**
	 * Child groups, handled like childShapes except that dispose clears their attributes instead
	 * of releasing them.
	 */
	protected DoorShape[] childGroups;

	/**
	 * Shape type codes; getShapeType answers TYPE_2 when no type is stored.
	 */
	public static final short TYPE_0 = 0;

	public static final short TYPE_1 = 1;

	public static final short TYPE_2 = 2;

	public static final short TYPE_3 = 3;

	public static final short TYPE_4 = 4;

	public void setChildShapes(CellInfo[] shapes) {
		childShapes = shapes;
	}

	public CellInfo[] getChildShapes() {
		return childShapes;
	}

	public void setChildGroups(DoorShape[] groups) {
		childGroups = groups;
	}

	public DoorShape[] getChildGroups() {
		return childGroups;
	}

	/**
	 * Sets both arrays in one call; either may be null, which getSaveSize, getBytes and dispose
	 * treat as empty.
	 */
	public void setChildren(CellInfo[] shapes, DoorShape[] groups) {
		childShapes = shapes;
		childGroups = groups;
	}

	/**
	 * The float goes in as its raw int bits, e.g. 1.5f as 0x3FC00000; each float getter turns the
	 * bits back with Float.intBitsToFloat.
	 */
	public void setLineWidth(float lineWidth) {
		setAttributes(StyleUtil.putAttr(getOrder(), 16336, Float.floatToIntBits(lineWidth)));
	}

	public void setMiterLimit(float limit) {
		setAttributes(StyleUtil.putAttr(getOrder(), 16398, Float.floatToIntBits(limit)));
	}

	/**
	 * Gives 0 when the key is absent. A stored -0.0f has the bits 0x80000000, equal to the
	 * Integer.MIN_VALUE sentinel, so it also reads back as the default.
	 */
	public float getLineWidth() {
		float lineWidth = 0f;
		int value = ShortPairTable.lookup(getOrder(), 16336);

		if (value != Integer.MIN_VALUE) {
			lineWidth = Float.intBitsToFloat(value);
		}

		return lineWidth;
	}

	public float getMiterLimit() {
		// The only float getter here whose default is -1 rather than 0.
		float limit = -1;
		int value = ShortPairTable.lookup(getOrder(), 16398);

		if (value != Integer.MIN_VALUE) {
			limit = Float.intBitsToFloat(value);
		}

		return limit;
	}

	public void setOpacity(float opacity) {
		setAttributes(StyleUtil.putAttr(getOrder(), 16335, Float.floatToIntBits(opacity)));
	}

	public float getOpacity() {
		float opacity = 0f;
		int value = ShortPairTable.lookup(getOrder(), 16335);

		if (value != Integer.MIN_VALUE) {
			opacity = Float.intBitsToFloat(value);
		}

		return opacity;
	}

	public void setRotation(float angle) {
		setAttributes(StyleUtil.putAttr(getOrder(), 16322, Float.floatToIntBits(angle)));
	}

	public float getRotation() {
		float angle = 0f;
		int value = ShortPairTable.lookup(getOrder(), 16322);

		if (value != Integer.MIN_VALUE) {
			angle = Float.intBitsToFloat(value);
		}

		return angle;
	}

	public void setShiftX(float x) {
		setAttributes(StyleUtil.putAttr(getOrder(), 16321, Float.floatToIntBits(x)));
	}

	public float getShiftX() {
		float x = 0f;
		int value = ShortPairTable.lookup(getOrder(), 16321);

		if (value != Integer.MIN_VALUE) {
			x = Float.intBitsToFloat(value);
		}

		return x;
	}

	public void setShiftY(float y) {
		setAttributes(StyleUtil.putAttr(getOrder(), 16323, Float.floatToIntBits(y)));
	}

	public float getShiftY() {
		float y = 0f;
		int value = ShortPairTable.lookup(getOrder(), 16323);

		if (value != Integer.MIN_VALUE) {
			y = Float.intBitsToFloat(value);
		}

		return y;
	}

	public void setScaleY(float kw) {
		setAttributes(StyleUtil.putAttr(getOrder(), 16324, Float.floatToIntBits(kw)));
	}

	public float getScaleY() {
		float kw = 0f;
		int value = ShortPairTable.lookup(getOrder(), 16324);

		if (value != Integer.MIN_VALUE) {
			kw = Float.intBitsToFloat(value);
		}

		return kw;
	}

	public void setBounds(float rotation, float angle, float width, float height) {
		setShiftX(rotation);
		setRotation(angle);
		setShiftY(width);
		setScaleY(height);
	}

	public short getShapeType() {
		short type = TYPE_2;
		int value = ShortPairTable.lookup(getOrder(), 16320);

		if (value != Integer.MIN_VALUE) {
			type = (short) value;
		}

		return type;
	}

	/**
	 * Example: on a fresh object setShapeType(TYPE_2) writes nothing, and the getter still answers
	 * TYPE_2 from its default; once TYPE_4 is stored, setShapeType(TYPE_2) does write, because the
	 * stored type differs.
	 */
	public void setShapeType(short type) {
		// the default type is only stored when a different one is already set
		if (type != TYPE_2 || getShapeType() != TYPE_2) {
			setAttributes(StyleUtil.putAttr(getOrder(), 16320, type));
		}
	}

	public int getZOrder() {
		int value = ShortPairTable.lookup(getOrder(), 16325);

		if (value != Integer.MIN_VALUE) {
			return value;
		}

		return 0;
	}

	public void setZOrder(int order) {
		setAttributes(StyleUtil.putAttr(getOrder(), 16325, order));
	}

	/**
	 * The stored int is cut to a byte, keeping only its low 8 bits; -1 means none is stored.
	 */
	public byte getAlignment() {
		int value = ShortPairTable.lookup(getOrder(), 16326);

		if (value != Integer.MIN_VALUE) {
			return (byte) value;
		}

		return -1;
	}

	public void setAlignment(byte v) {
		setAttributes(StyleUtil.putAttr(getOrder(), 16326, v));
	}

	/**
	 * Reads the key that setLevel writes, narrowed to short; -1 when absent.
	 */
	public short getLevel3() {
		int value = ShortPairTable.lookup(getOrder(), 16091);

		if (value != Integer.MIN_VALUE) {
			return (short) value;
		}

		return -1;
	}

	public void setLevel(short level) {
		setAttributes(StyleUtil.putAttr(getOrder(), 16091, level));
	}

	/**
	 * Sort index, group id, layer and tag each give -1 when their key is absent.
	 */
	public int getSortIndex() {
		int value = ShortPairTable.lookup(getOrder(), 16327);

		if (value != Integer.MIN_VALUE) {
			return value;
		}

		return -1;
	}

	public void setSortIndex(int index) {
		setAttributes(StyleUtil.putAttr(getOrder(), 16327, index));
	}

	public int getGroupId() {
		int value = ShortPairTable.lookup(getOrder(), 16328);

		if (value != Integer.MIN_VALUE) {
			return value;
		}

		return -1;
	}

	public void setGroupId(int groupID) {
		setAttributes(StyleUtil.putAttr(getOrder(), 16328, groupID));
	}

	public int getLayer() {
		int value = ShortPairTable.lookup(getOrder(), 16329);

		if (value != Integer.MIN_VALUE) {
			return value;
		}

		return -1;
	}

	public void setLayer(int n) {
		setAttributes(StyleUtil.putAttr(getOrder(), 16329, n));
	}

	public int getLeftMargin() {
		int value = ShortPairTable.lookup(getOrder(), 16330);

		if (value != Integer.MIN_VALUE) {
			return value;
		}

		return 0;
	}

	/**
	 * Writes only when the new margin is positive or a positive one is already stored. Example: on
	 * a fresh object setLeftMargin(0) or setLeftMargin(-3) stores nothing and the getter gives 0;
	 * after setLeftMargin(5), setLeftMargin(0) stores 0. setRightMargin follows the same rule.
	 */
	public void setLeftMargin(int v) {
		if (v > 0 || getLeftMargin() > 0) {
			setAttributes(StyleUtil.putAttr(getOrder(), 16330, v));
		}
	}

	/**
	 * Unlike the left and right margins, the top margin defaults to -1 and its setter writes every
	 * value.
	 */
	public int getTopMargin() {
		int value = ShortPairTable.lookup(getOrder(), 16331);

		if (value != Integer.MIN_VALUE) {
			return value;
		}

		return -1;
	}

	public void setTopMargin(int v) {
		setAttributes(StyleUtil.putAttr(getOrder(), 16331, v));
	}

	public int getRightMargin() {
		int value = ShortPairTable.lookup(getOrder(), 16332);

		if (value != Integer.MIN_VALUE) {
			return value;
		}

		return 0;
	}

	public void setRightMargin(int v) {
		if (v > 0 || getRightMargin() > 0) {
			setAttributes(StyleUtil.putAttr(getOrder(), 16332, v));
		}
	}

	public int getTag() {
		int value = ShortPairTable.lookup(getOrder(), 16333);

		if (value != Integer.MIN_VALUE) {
			return value;
		}

		return -1;
	}

	public void setTag(int tag) {
		setAttributes(StyleUtil.putAttr(getOrder(), 16333, tag));
	}

	/**
	 * Only a stored value of exactly 1 counts as visible; an absent key or any other value gives
	 * false.
	 */
	public boolean isVisible() {
		int value = ShortPairTable.lookup(getOrder(), 16334);

		if (value != Integer.MIN_VALUE) {
			if (value == 1) {
				return true;
			}
			return false;
		}

		return false;
	}

	/**
	 * Only true is written, as 1; setVisible(false) leaves any stored value as it is.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			setAttributes(StyleUtil.putAttr(getOrder(), 16334, 1));
		}
	}

	/**
	 * Releases each child shape and clears each child group's attributes, nulling each slot, then
	 * drops both arrays and finally this object's own attributes. Every entry must be non-null
	 * here, unlike in getBytes, which skips null slots.
	 */
	public void dispose() {
		int len = (childShapes != null) ? childShapes.length : 0;
		for (int i = 0; i < len; i++) {
			childShapes[i].release();
			childShapes[i] = null;
		}
		childShapes = null;
		len = (childGroups != null) ? childGroups.length : 0;
		for (int i = 0; i < len; i++) {
			childGroups[i].clearAttributes();
			childGroups[i] = null;
		}
		childGroups = null;
		setAttributes(null);
	}

	public int getAttrType() {
		return 268435473;
	}

	// Saved size: header, attribute array, then each child shape and group
	public long getSaveSize(int version) {
		// Example: a 6-entry attribute array and no children give 4 + (4 + 12) + 4 + 4 = 28; each
		// 4-byte count is added even when its array is null.
		int size = 4;
		short[] order = getOrder();
		size += 4 + ((order != null) ? order.length : 0) * 2;
		int len = (childShapes != null) ? childShapes.length : 0;
		size += 4;
		for (int i = 0; i < len; i++) {
			size += childShapes[i].getSaveSize(version);
		}
		len = (childGroups != null) ? childGroups.length : 0;
		size += 4;
		for (int i = 0; i < len; i++) {
			size += childGroups[i].getSaveSize(version);
		}
		return size;
	}

	public int getDoorsObjectType() {
		return 3342336;
	}

	public int getInternalType() {
		return 3342336;
	}

	public DoorsObject clone(DoorData old, int id, DoorData dod, int handle, int kind) {
		// Starts from the superclass copy, then gives the copy new child arrays filled with clones
		// made with the same arguments, so the copy does not share this object's arrays. Entries
		// must be non-null.
		ShapeAttributes obj = (ShapeAttributes) super.clone(old, id, dod, handle, kind);
		if (this.childShapes != null) {
			int len = this.childShapes.length;
			obj.childShapes = new CellInfo[len];
			for (int i = 0; i < len; i++) {
				obj.childShapes[i] = (CellInfo) this.childShapes[i].clone(old, id, dod, handle, kind);
			}
		}
		if (this.childGroups != null) {
			int len = this.childGroups.length;
			obj.childGroups = new DoorShape[len];
			for (int i = 0; i < len; i++) {
				obj.childGroups[i] = (DoorShape) this.childGroups[i].clone(old, id, dod, handle, kind);
			}
		}
		if (DoorObject.getSectionType(kind) == 3) {
			return obj;
		}
		return obj;
	}

	public byte[] getBytes(DoorData target, int version) {
		// adjustBeforeSave and adjustAfterSave bracket the write; if a child's getBytes throws,
		// adjustAfterSave is not reached.
		adjustBeforeSave(target, -1, -1);
		ByteWriter o = new ByteWriter();
		// The output is the superclass bytes when not null, then each non-null child shape, then
		// each non-null child group, in array order.
		byte[] a = super.getBytes(target, version);
		if (a != null) {
			o.write(a);
		}
		if (this.childShapes != null) {
			int len = this.childShapes.length;
			for (int i = 0; i < len; i++) {
				if (this.childShapes[i] != null) {
					o.write(this.childShapes[i].getBytes(target, version));
				}
			}
		}
		if (this.childGroups != null) {
			int len = this.childGroups.length;
			for (int i = 0; i < len; i++) {
				if (this.childGroups[i] != null) {
					o.write(this.childGroups[i].getBytes(target, version));
				}
			}
		}
		adjustAfterSave(target, -1, -1);
		return o.toByteArray();
	}
}
