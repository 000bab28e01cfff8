/*
 * A chart style element that keeps its scalar settings as integers under keys in the inherited
 * attributes array, and keeps its strings and palette in tables of a DoorData document, storing
 * only table indices in attributes. The document reference is transient and is set again by the
 * constructor, clone, blend and adjustAfterOpen, so accessors that read a table entry need one of
 * these to have run first. setState drops the palette for any state but 1, and isEditable combines
 * mode, state and the fixed and hidden flags.
 */
package app.chart.style;

import app.dalsavia.AppState;
import app.hyperlink.dialog.BorderState;
import app.shape.draw.ShapeUtil;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.doors.JustSaver;

public final class ChartElement extends DoorObject implements DoorsObject, JustSaver {

	private transient DoorData document;
	private int state,
			mode;

	public DoorsObject clone(DoorData p_data, int p_rec, DoorData source,
			int p_sourceRec, int list) {
		// The copy is pointed at the source document. When the list's section type is 2 and the
		// copy has a position other than -1, it is registered with the shape helper before it is
		// returned.
		ChartElement e = (ChartElement) super.clone(p_data, p_rec, source,
				p_sourceRec, list);
		e.setDocument(source);
		if (getSectionType(list) == 2) {
			if (e.getPosition() != -1) {
				ShapeUtil.getHelper().register(e);
			}
			return e;
		}
		if (getSectionType(list) == 3) {
			return e;
		}
		return e;
	}

	public void blend(DoorData blending, int blendingRec, DoorData source,
			int sourceRec, int oldState, int blend) {
		super.blend(blending, blendingRec, source, sourceRec, oldState, blend);
		setDocument(source);
	}

	public ChartElement() {

	}

	/**
	 * Default state constructor
	 */
	public ChartElement(DoorData document, int mode) {
		// The document is set first because setPalette, reachable through setState, and setTitle
		// look up document tables. setTitle("") stores nothing, so the title key stays unset and
		// getTitle returns "".
		setDocument(document);
		setIndex(0);
		setState(0);
		setLocked(false);
		setHidden(false);
		setMode(mode);
		setFixed(false);
		setPosition(-1);
		setCount(0);
		setTitle("");
	}

	public boolean isDefault() {
		// For example, state 0 with both flags clear is default, while state 1 or a set fixed flag
		// is not.
		return getState() == 0 && !isFixed() && !isHidden();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof ChartElement) {
			ChartElement element = (ChartElement) obj;
			if (!(element.getMode() == getMode())) {
				return false;
			}
			if (!(element.getState() == getState())) {
				return false;
			}
			if (!(element.getIndex() == getIndex())) {
				return false;
			}
			if (!(element.isLocked() == isLocked())) {
				return false;
			}
			if (!(element.isFixed() == isFixed())) {
				return false;
			}
			if (!(element.getCount() == getCount())) {
				return false;
			}
			if (!element.getTitle().equals(getTitle())) {
				return false;
			}
			if (!(element.isHidden() == isHidden())) {
				return false;
			}
			// Palettes are compared only when the other element has one; if its palette is null,
			// this element's palette is not checked.
			if (element.getPalette() != null) {
				if (!element.getPalette().equals(getPalette())) {
					return false;
				}
			}

		}
		return true;
	}

	public boolean isEditable() {
		// Mode 1 never yields true, because the second branch needs mode 0. Mode 0 with state 1,
		// not fixed and not hidden gives true, and state 0 gives false.
		if (mode == 1 && isDefault())
			return false;
		if (mode == 0
				&& state == 1
				&& !isFixed()
				&& !isHidden()) {
			return true;
		}
		return false;
	}

	public void setDocument(DoorData document) {
		this.document = document;
	}

	/**
	 * @return the document
	 */
	public DoorData getDocument() {
		return document;
	}

	/**
	 * @return the state
	 */
	public int getState() {
		return state;
	}

	/**
	 * @param state
	 *            the state to set
	 */
	public void setState(int state) {
		this.state = state;
		// Any state other than 1 passes null to setPalette, which stores whatever index the
		// document returns for null.
		if (state != 1) {
			if (getPalette() != null) {
				setPalette(null);
			}
		}
	}

	/**
	 * @return the mode
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * @param mode
	 *            the mode to set
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getSlot() {
		// An unset or invalid index reads as 0.
		int index = DoorsUtil.getValue(attributes, (short) 0x3EC9);
		if (!DoorsUtil.isValid(index)) {
			return 0;
		}
		return index;
	}

	public void setSlot(int value) {
		attributes = DoorsUtil.setValue(attributes, (short) 0x3EC9,
				value,
				false);
	}

	public String getLabel() {
		int index = DoorsUtil.getValue(attributes, (short) 0x7FEE);
		if (!DoorsUtil.isValid(index)) {
			return "";
		}
		String label = (String) document.getEntry(24,
				index);
		if (label == null) {
			return "";
		}
		return label;
	}

	public void setLabel(String label) {
		// With no valid index, a non-null label is looked up in table 24 and its index stored.
		// With a valid index, the entry is replaced in place. A null label changes nothing.
		int index = DoorsUtil.getValue(attributes, (short) 0x7FEE);
		if (!DoorsUtil.isValid(index)) {
			if (label != null) {
				index = document.indexOfValue(24, label);
				attributes = DoorsUtil.setValue(attributes,
						(short) 0x7FEE, index, false);
			}
		} else if (label != null) {
			document.replaceItem(24, index, label);
		}
	}

	public void clearLabel() {
		int index = DoorsUtil.getValue(attributes, (short) 0x7FEE);
		// The table entry is set to null but the index stays in attributes, so getLabel then
		// returns "" through its null check.
		if (DoorsUtil.isValid(index)) {
			if (document != null) {
				document.replaceItem(24, index, null);
			}
		}
	}

	// Uses the same attribute key as the slot.
	public int getIndex() {
		int index = DoorsUtil.getValue(attributes, (short) 0x3EC9);
		if (!DoorsUtil.isValid(index)) {
			return 0;
		}
		return index;
	}

	public void setIndex(int value) {
		attributes = DoorsUtil.setValue(attributes, (short) 0x3EC9,
				value,
				false);
	}

	public int getPosition() {
		// An unset value reads as -1, which clone treats as having no position.
		int index = DoorsUtil.getValue(attributes, (short) 0x3ECB);
		if (!DoorsUtil.isValid(index)) {
			return -1;
		}
		return index;
	}

	public void setPosition(int value) {
		attributes = DoorsUtil.setValue(attributes, (short) 0x3ECB,
				value,
				false);
	}

	public int getCount() {
		int index = DoorsUtil.getValue(attributes, (short) 0x3ECC);
		if (!DoorsUtil.isValid(index)) {
			return 0;
		}
		return index;
	}

	public void setCount(int value) {
		attributes = DoorsUtil.setValue(attributes, (short) 0x3ECC,
				value,
				false);
	}

	public String getTitle() {
		int index = DoorsUtil.getValue(attributes, (short) 0x7FEF);
		if (!DoorsUtil.isValid(index)) {
			return "";
		}
		// Unlike getLabel, a null entry is returned as null rather than "".
		return (String) document.getEntry(24, index);
	}

	public void setTitle(String value) {
		// A null or empty value leaves any existing title unchanged.
		if (value != null && value.length() > 0 && value != "") {
			int vPos = document.indexOfValue(24, value);
			attributes = DoorsUtil.setValue(attributes, (short) 0x7FEF,
					vPos, false);
		}
	}

	public boolean isFixed() {
		int index = DoorsUtil.getValue(attributes, (short) 0x3ECE);
		// Any non-zero stored value counts as true, for the hidden and locked flags as well.
		if (index != 0) {
			return true;
		}
		return false;
	}

	public void setFixed(boolean value) {
		attributes = DoorsUtil.setValue(attributes, (short) 0x3ECE,
				value ? 1 : 0, false);
	}

	public boolean isHidden() {
		int index = DoorsUtil.getValue(attributes, (short) 0x3ECF);
		if (index != 0) {
			return true;
		}
		return false;
	}

	public void setHidden(boolean value) {
		attributes = DoorsUtil.setValue(attributes, (short) 0x3ECF,
				value ? 1 : 0, false);
	}

	public boolean isLocked() {
		int index = DoorsUtil.getValue(attributes, (short) 0x3ED0);
		if (index != 0) {
			return true;
		}
		return false;
	}

	public void setLocked(boolean value) {
		attributes = DoorsUtil.setValue(attributes, (short) 0x3ED0,
				value ? 1 : 0, false);
	}

	public BorderState getPalette() {
		int index = DoorsUtil.getValue(attributes, (short) 0x7FF0);
		if (!DoorsUtil.isValid(index)) {
			return null;
		}
		return (BorderState) document.getEntry(30,
				index);
	}

	public int getPaletteIndex() {
		int index = DoorsUtil.getValue(attributes, (short) 0x7FF0);
		if (!DoorsUtil.isValid(index)) {
			return -1;
		}
		return index;
	}

	public void setPaletteIndex(int index) {
		attributes = DoorsUtil.setValue(attributes, (short) 0x7FF0,
				index, false);
	}

	public void setPalette(BorderState palette) {
		// Needs a non-null document; the index comes from its table 30.
		int index = document.indexOfValue(30, palette);
		attributes = DoorsUtil.setValue(attributes, (short) 0x7FF0,
				index, false);
	}

	public int getAttrType() {
		return 0;
	}

	public int getSubType() {
		return 0;
	}

	public int getDoorsObjectType() {
		return 2228224;
	}

	public int getInternalType() {
		return 2228224;
	}

	public void adjustAfterOpen(DoorData document, int state, int notUsed) {
		super.adjustAfterOpen(document, state, notUsed);
		this.document = document;
	}

	public byte[] getBytes(DoorData doorData, int state) {
		return null;
	}

	public void justSave(AppState appState, DoorData document, int strSize,
			int startOffset, boolean isUndo, int list) {
		// During undo, null is passed as the changed object. The attributes are saved with the
		// document field, not the document parameter.
		appState.markChanged(document.size(), strSize, startOffset, isUndo ? null
				: this);
		DoorsUtil.saveAttributes(attributes, appState, this.document, isUndo, list);
	}
}
