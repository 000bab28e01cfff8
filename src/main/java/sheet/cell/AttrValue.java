/*
 * Holds a typed cell attribute value with locked, primary and dirty flags, an index and a previous
 * integer value. The type codes follow the list on the type field. isSameAs compares two values by
 * primary flag, then by type, then with a per-type check. getFlagBits packs the type and the two
 * flags into one int, and the three-argument constructor unpacks it.
 */
package sheet.cell;

import game.commonkit.BitUtil;
import app.props.ErrorValue;

public class AttrValue implements Cloneable {
	/**
	 * short type: 0   int
	 * 				1   boolean
	 * 				2,3 number
	 *  			4   String
	 *  			5	null
	 *  			6   error
	 */
	private short type;
	private Object value;
	private boolean locked;
	private boolean primary;
	private boolean dirty;
	/**
	 * Set only by pushValue, to the integer held before the last push; it is -1 until then.
	 */
	private int prevValue = -1;
	public int index = -1;

	public AttrValue() {
		type = 5;
	}

	/**
	 * The int argument becomes the index, not the type. The type is always 4, and the value is
	 * marked primary.
	 */
	public AttrValue(int type, Object value) {
        this.primary = true;
		this.type = 4;
		this.value = value;
		this.index = type;
	}

	/**
	 * Type 5 leaves the value null.
	 */
	public AttrValue(short type, Object value) {
		if (type == 5)
			this.type = type;
		else {
			this.type = type;
			this.value = value;
		}
	}

	/**
	 * Does nothing unless the type is 0, and in that case the current value must be a Number.
	 */
	public void pushValue(int value) {
		if (type == 0) {
			prevValue = ((Number) this.value).intValue();
			this.value = value;
		}
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public Object getValue() {
		return value;
	}
	
	public boolean isSameAs(AttrValue attr) {
    	if (attr.primary != this.primary)
    		return false;
		if (attr.type != type)
			return false;
		Object obj = attr.getValue();
		// Type 0 and type 5 values count as equal once primary and type match. Numbers are
		// compared as doubles, so Integer 2 and Double 2.0 match. Error values differ only when
		// both are ErrorValue with different codes.
		switch (type) {
		case 0:
			break;
		case 1:
			if (!((Boolean) obj).equals(this.value))
				return false;
			break;
		case 2:
		case 3:
			if (((Number) obj).doubleValue() != ((Number) this.value).doubleValue())
				return false;
			break;
		case 4:
			if (!((String) obj).equals((String) this.value))
				return false;
			break;
		case 5:
			break;
		case 6:
			if (obj instanceof ErrorValue && this.value instanceof ErrorValue
					&& ((ErrorValue) obj).getCode() != ((ErrorValue) this.value).getCode())
				return false;
			break;
		}
		return true;
	}
	
    public boolean isLocked() {
        return this.locked;
    }

    public short getType() {
        return this.type;
    }

    public boolean isPrimary() {
        return this.primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public int toInt() {
    	// Type 0 values that are not Numbers are parsed from their text; any other type gives -1.
    	if (type == 0 && value != null) {
    		if (value instanceof Number)
    			return ((Number) value).intValue();
    		return Integer.parseInt(value.toString());
    	}
    	return -1;
    }

	public int getIndex() {
		return this.index;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public int getPrevValue() {
		return prevValue;
	}
	
	public Object swapValue(Object value) {
		Object oldValue = this.value;
		this.value = value;
		return oldValue;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isDirty() {
		return this.dirty;
	}

	@Override
	public AttrValue clone() {
		// The clone shares the value object with this one.
		AttrValue att = new AttrValue();
		att.type = type;
		att.value = value;
		att.locked = locked;
		att.primary = primary;
		att.prevValue = prevValue;
		att.index = index;
		att.dirty = dirty;
		return att;
	}
	
	/*
	 * type in the low bits, locked at bit 17, primary at bit 18
	 */
	public int getFlagBits() {
		// For example, type 4 with locked and primary set gives 4 | 0x20000 | 0x40000 = 0x60004.
		int flag = type;
		if (locked)
			flag |= 0x20000;
		if (primary)
			flag |= 0x40000;
		return flag;
	}
	
	public AttrValue(Object value, int flags, boolean sharedFormula) {
		// The type comes from the low 16 bits, and bits 17 and 18 are read back as locked and
		// primary, matching getFlagBits. Type 5 drops the value.
		type = (short) (flags & 0xFFFF);
		locked = BitUtil.getIntBit(flags, 17);
		primary = BitUtil.getIntBit(flags, 18);
		if (type == 5)
			this.value = null;
		else {
			this.value = value;
		}
    }
}
