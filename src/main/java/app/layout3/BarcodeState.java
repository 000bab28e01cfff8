/*
 * Holds one snapshot of the floating-object layout options as plain fields, with logic in only two
 * methods: hasChanges asks whether any change flag is set, and applyChanges clears the mixed flag
 * of each value whose change flag is set. The value setters never touch the matching change or
 * mixed flag, so a caller that edits a value must also set its flag for either method to see the
 * edit. Many accessors are second names for the same field, so a write through one name is read
 * back through the other. applyChanges only acts on change flags that are already set when it
 * runs.
 */
package app.layout3;

/**
 * The layout options of the selected floating objects, as the layout dialogs show and edit them:
 * wrapping, horizontal and vertical position and alignment, distances from text and the anchor
 * options. Each value keeps whether a dialog panel changed it since the state was taken (the Changed
 * flags, which the panels set next to the value) and whether the selected objects differ in it (the
 * Mixed flags); -1 means no value.
 */
public class BarcodeState {
	/**
	 * The byte options (overlap, move with text, lock anchor, layout in cell, reverse, measure
	 * from right, base, and the two new alignment types) all start at -1; the class only stores
	 * what callers pass and gives no meaning to other values.
	 */
	private byte allowOverlap = -1;
	private boolean allowOverlapChanged;
	/**
	 * Float positions start at 0.0, not -1, so an unset position and a zero position hold the same
	 * number; only the separate Blank flag can tell them apart.
	 */
	private float horizontalPosition;
	private boolean horizontalPositionBlank;
	private boolean horizontalPositionChanged;
	private boolean horizontalPositionMixed;
	private int horizontalRelativeTo = -1;
	private boolean horizontalRelativeToChanged;
	private int horizontalAlign = -1;
	private boolean horizontalAlignChanged;
	private boolean horizontalAlignMixed;
	/**
	 * The percent modes and relative margins, horizontal and vertical, have neither a change flag
	 * nor a mixed flag, so hasChanges never reports an edit of them.
	 */
	private int horizontalPercentMode = -1;
	private int horizontalRelativeMargin = -1;
	private float horizontalPercent;
	private boolean horizontalPercentBlank;
	private boolean horizontalPercentChanged;
	private boolean horizontalPercentMixed;
	private float verticalPosition;
	private boolean verticalPositionBlank;
	private boolean verticalPositionChanged;
	private boolean verticalPositionMixed;
	private int verticalRelativeTo = -1;
	private boolean verticalRelativeToChanged;
	private int verticalAlign = -1;
	private boolean verticalAlignChanged;
	private boolean verticalAlignMixed;
	private int verticalRelativeMargin = -1;
	private int verticalPercentMode = -1;
	private float verticalPercent;
	private boolean verticalPercentBlank;
	private boolean verticalPercentChanged;
	private boolean verticalPercentMixed;
	private byte moveWithText = -1;
	private boolean moveWithTextChanged;
	private byte lockAnchor = -1;
	private boolean lockAnchorChanged;
	private byte layoutInCell = -1;
	private boolean layoutInCellChanged;
	/**
	 * reverseFlag, measureFromRight and baseFlag have no change flag either, so hasChanges ignores
	 * them.
	 */
	private byte reverseFlag = -1;
	private byte measureFromRight = -1;
	private byte baseFlag = -1;
	private int layoutType = -1;
	private boolean layoutTypeChanged;
	private int wrapTextType = -1;
	private boolean wrapTextTypeChanged;
	/**
	 * The new alignment types and targets are kept apart from horizontalAlign/verticalAlign and
	 * horizontalRelativeTo/verticalRelativeTo; no method here copies one into the other.
	 */
	private byte horAlignNewType = -1;
	private int newHorAlignTo = -1;
	private byte verAlignNewType = -1;
	private int newVerAlignTo = -1;
	/**
	 * The four distances from text start at 0.0 and have no Blank flag, so a state whose distances
	 * were never filled reports 0 for each of them.
	 */
	private float levelUp;
	private boolean levelUpChanged;
	private boolean levelUpMixed;
	private float levelDown;
	private boolean levelDownChanged;
	private boolean levelDownMixed;
	private float levelLeft;
	private boolean levelLeftChanged;
	private boolean levelLeftMixed;
	private float levelRight;
	private boolean levelRightChanged;
	private boolean levelRightMixed;

	public byte getAllowOverlap() {
		return this.allowOverlap;
	}

	public boolean isAllowOverlapChanged() {
		return this.allowOverlapChanged;
	}

	public void setAllowOverlap(byte value) {
		this.allowOverlap = value;
	}

	/**
	 * Reads horizontalPositionMixed, the same field as isHorPositionMixed; its only setter is
	 * setHorPositionMixed.
	 */
	public boolean isHorizontalMixed() {
		return this.horizontalPositionMixed;
	}

	public int getHorizontalRelativeTo() {
		return this.horizontalRelativeTo;
	}

	public int getHorizontalAlign() {
		return this.horizontalAlign;
	}

	public int getHorizontalPercentMode() {
		return this.horizontalPercentMode;
	}

	public int getHorizontalRelativeMargin() {
		return this.horizontalRelativeMargin;
	}

	public float getHorizontalPosition() {
		return this.horizontalPosition;
	}

	public boolean isHorizontalPercentBlank() {
		return this.horizontalPercentBlank;
	}

	public float getHorizontalPercent() {
		return this.horizontalPercent;
	}

	public boolean isVerticalMixed() {
		return this.verticalPositionMixed;
	}

	public int getVerticalRelativeTo() {
		return this.verticalRelativeTo;
	}

	public int getVerticalAlign() {
		return this.verticalAlign;
	}

	public int getVerticalRelativeMargin() {
		return this.verticalRelativeMargin;
	}

	public float getVerticalPosition() {
		return this.verticalPosition;
	}

	public int getVerticalPercentMode() {
		return this.verticalPercentMode;
	}

	public boolean isVerticalPercentBlank() {
		return this.verticalPercentBlank;
	}

	public float getVerticalPercent() {
		return this.verticalPercent;
	}

	public byte getMoveWithText() {
		return this.moveWithText;
	}

	public byte getLockAnchor() {
		return this.lockAnchor;
	}

	public byte getLayoutInCell() {
		return this.layoutInCell;
	}

	public boolean isHorizontalAlignChanged() {
		return this.horizontalAlignChanged;
	}

	public void setHorizontalPercentMode(int value) {
		this.horizontalPercentMode = value;
	}

	/**
	 * setHorizontalAlign and setHorAlignType write the same field, which getHorizontalAlign and
	 * getHorAlignType both read; none of them sets horizontalAlignChanged.
	 */
	public void setHorizontalAlign(int value) {
		this.horizontalAlign = value;
	}

	/**
	 * Reads the same flag as isHorAlignToChanged.
	 */
	public boolean isHorizontalRelativeChanged() {
		return this.horizontalRelativeToChanged;
	}

	public void setHorizontalRelativeMargin(int value) {
		this.horizontalRelativeMargin = value;
	}

	public void setHorizontalRelativeTo(int value) {
		this.horizontalRelativeTo = value;
	}

	public boolean isHorizontalPercentChanged() {
		return this.horizontalPercentChanged;
	}

	public void setHorizontalPercentBlank(boolean value) {
		this.horizontalPercentBlank = value;
	}

	/**
	 * setHorizontalPercent and setHorPercentValue both write horizontalPercent, and
	 * getHorizontalPercent and getHorPercentValue both read it.
	 */
	public void setHorizontalPercent(float value) {
		this.horizontalPercent = value;
	}

	public boolean isHorizontalPositionChanged() {
		return this.horizontalPositionChanged;
	}

	public boolean isHorizontalPositionBlank() {
		return this.horizontalPositionBlank;
	}

	public void setHorizontalPositionBlank(boolean value) {
		this.horizontalPositionBlank = value;
	}

	public void setHorizontalPosition(float value) {
		this.horizontalPosition = value;
	}

	public boolean isVerticalAlignChanged() {
		return this.verticalAlignChanged;
	}

	public void setVerticalPercentMode(int value) {
		this.verticalPercentMode = value;
	}

	public void setVerticalAlign(int value) {
		this.verticalAlign = value;
	}

	public boolean isVerticalRelativeChanged() {
		return this.verticalRelativeToChanged;
	}

	public void setVerticalRelativeMargin(int value) {
		this.verticalRelativeMargin = value;
	}

	public void setVerticalRelativeTo(int value) {
		this.verticalRelativeTo = value;
	}

	public boolean isVerticalPercentChanged() {
		return this.verticalPercentChanged;
	}

	public void setVerticalPercentBlank(boolean value) {
		this.verticalPercentBlank = value;
	}

	public void setVerticalPercent(float value) {
		this.verticalPercent = value;
	}

	public boolean isVerticalPositionChanged() {
		return this.verticalPositionChanged;
	}

	public boolean isVerticalPositionBlank() {
		return this.verticalPositionBlank;
	}

	public void setVerticalPositionBlank(boolean value) {
		this.verticalPositionBlank = value;
	}

	public void setVerticalPosition(float value) {
		this.verticalPosition = value;
	}

	public boolean isMoveWithTextChanged() {
		return this.moveWithTextChanged;
	}

	/**
	 * Sets only the flag; the position itself is written separately through setVerticalPosition.
	 */
	public void setVerticalPositionChanged(boolean value) {
		this.verticalPositionChanged = value;
	}

	public void setVerticalRelativeChanged(boolean value) {
		this.verticalRelativeToChanged = value;
	}

	/**
	 * setMoveWithText and setMovedByText write the same byte; lockAnchor (setLockAnchor,
	 * setAnchorLock) and layoutInCell (setLayoutInCell, setTableLayout) are paired the same way.
	 */
	public void setMoveWithText(byte value) {
		this.moveWithText = value;
	}

	public boolean isLockAnchorChanged() {
		return this.lockAnchorChanged;
	}

	public void setLockAnchor(byte value) {
		this.lockAnchor = value;
	}

	public boolean isLayoutInCellChanged() {
		return this.layoutInCellChanged;
	}

	public void setLayoutInCell(byte value) {
		this.layoutInCell = value;
	}

	public void setHorizontalPositionChanged(boolean value) {
		this.horizontalPositionChanged = value;
	}

	public void setHorizontalPercentChanged(boolean value) {
		this.horizontalPercentChanged = value;
	}

	public void setHorizontalAlignChanged(boolean value) {
		this.horizontalAlignChanged = value;
	}

	public void setHorizontalRelativeChanged(boolean value) {
		this.horizontalRelativeToChanged = value;
	}

	public void setVerticalAlignChanged(boolean value) {
		this.verticalAlignChanged = value;
	}

	public void setVerticalPercentChanged(boolean value) {
		this.verticalPercentChanged = value;
	}

	public void setMoveWithTextChanged(boolean value) {
		this.moveWithTextChanged = value;
	}

	public void setLockAnchorChanged(boolean value) {
		this.lockAnchorChanged = value;
	}

	public void setAllowOverlapChanged(boolean value) {
		this.allowOverlapChanged = value;
	}

	public void setLayoutInCellChanged(boolean value) {
		this.layoutInCellChanged = value;
	}

	public void setReverseFlag(byte value) {
		this.reverseFlag = value;
	}

	public void setMeasureFromRight(byte value) {
		this.measureFromRight = value;
	}

	public void setBaseFlag(byte value) {
		this.baseFlag = value;
	}

	public int getLayoutType() {
		return this.layoutType;
	}

	/**
	 * The only setter of horizontalPositionMixed; applyChanges may also reset it to false.
	 */
	public void setHorPositionMixed(boolean value) {
		this.horizontalPositionMixed = value;
	}

	public void setVerPositionMixed(boolean value) {
		this.verticalPositionMixed = value;
	}

	public void setWrapTextType(int value) {
		this.wrapTextType = value;
	}

	public void setHorAlignNewType(byte value) {
		this.horAlignNewType = value;
	}

	public void setNewHorAlignTo(int value) {
		this.newHorAlignTo = value;
	}

	public void setHorPercentValue(float value) {
		this.horizontalPercent = value;
	}

	public void setHorAlignType(int value) {
		this.horizontalAlign = value;
	}

	public int getHorAlignType() {
		return this.horizontalAlign;
	}

	public byte getMeasureFromRight() {
		return this.measureFromRight;
	}

	/**
	 * The text direction of the objects: 1 when they are laid out right to left (the reverse
	 * position flag), 0 when left to right, -1 when they differ.
	 */
	public int getDirection() {
		// Widening the signed byte to int keeps its sign, so a reverseFlag of -1 is returned as
		// -1, not 255. The field is written only through setReverseFlag.
		return this.reverseFlag;
	}

	public int getHorAlignTo() {
		return this.horizontalRelativeTo;
	}

	public void setVerAlignNewType(byte value) {
		this.verAlignNewType = value;
	}

	public void setNewVerAlignTo(int value) {
		this.newVerAlignTo = value;
	}

	public void setVerPercentValue(float value) {
		this.verticalPercent = value;
	}

	public void setVerAlignType(byte value) {
		// Takes a byte and widens it into the field that setVerticalAlign writes, so
		// setVerAlignType((byte) -1) stores -1 there; alignment codes above 127 cannot be passed
		// through this method.
		this.verticalAlign = (int) value;
	}

	public int getVerAlignType() {
		return this.verticalAlign;
	}

	public void setMovedByText(byte value) {
		this.moveWithText = value;
	}

	public void setAnchorLock(byte value) {
		this.lockAnchor = value;
	}

	public void setTableLayout(byte value) {
		this.layoutInCell = value;
	}

	public void setLevelUp(float value) {
		this.levelUp = value;
	}

	public void setLevelDown(float value) {
		this.levelDown = value;
	}

	public void setLevelLeft(float value) {
		this.levelLeft = value;
	}

	public void setLevelRight(float value) {
		this.levelRight = value;
	}

	public void setLayoutType(int value) {
		this.layoutType = value;
	}

	public boolean isHorAlignTypeMixed() {
		return this.horizontalAlignMixed;
	}

	public void setHorAlignTypeMixed(boolean value) {
		this.horizontalAlignMixed = value;
	}

	/**
	 * Writes horizontalRelativeTo, the field that setHorizontalRelativeTo writes and that
	 * getHorAlignTo and getHorizontalRelativeTo read.
	 */
	public void setHorAlignTo(int value) {
		this.horizontalRelativeTo = value;
	}

	public boolean isHorPositionMixed() {
		return this.horizontalPositionMixed;
	}

	public float getHorPosition() {
		return this.horizontalPosition;
	}

	public boolean isVerAlignTypeMixed() {
		return this.verticalAlignMixed;
	}

	public void setVerAlignTypeMixed(boolean value) {
		this.verticalAlignMixed = value;
	}

	public int getVerAlignTo() {
		return this.verticalRelativeTo;
	}

	/**
	 * Writes verticalRelativeTo, shared with setVerticalRelativeTo, getVerAlignTo and
	 * getVerticalRelativeTo.
	 */
	public void setVerAlignTo(int value) {
		this.verticalRelativeTo = value;
	}

	public boolean isVerPositionMixed() {
		return this.verticalPositionMixed;
	}

	public float getVerPosition() {
		return this.verticalPosition;
	}

	public byte getMovedByText() {
		return this.moveWithText;
	}

	public byte getAnchorLock() {
		return this.lockAnchor;
	}

	public byte getTableLayout() {
		return this.layoutInCell;
	}

	/**
	 * The wrap type has a change flag but no mixed flag; it is -1 until setWrapTextType is called.
	 */
	public int getWrapTextType() {
		return this.wrapTextType;
	}

	public boolean isLevelUpMixed() {
		return this.levelUpMixed;
	}

	public float getLevelUp() {
		return this.levelUp;
	}

	public void setLevelUpMixed(boolean value) {
		this.levelUpMixed = value;
	}

	public boolean isLevelDownMixed() {
		return this.levelDownMixed;
	}

	public float getLevelDown() {
		return this.levelDown;
	}

	public void setLevelDownMixed(boolean value) {
		this.levelDownMixed = value;
	}

	public boolean isLevelLeftMixed() {
		return this.levelLeftMixed;
	}

	public float getLevelLeft() {
		return this.levelLeft;
	}

	public void setLevelLeftMixed(boolean value) {
		this.levelLeftMixed = value;
	}

	public boolean isLevelRightMixed() {
		return this.levelRightMixed;
	}

	public float getLevelRight() {
		return this.levelRight;
	}

	public void setLevelRightMixed(boolean value) {
		this.levelRightMixed = value;
	}

	public boolean isLayoutTypeChanged() {
		return this.layoutTypeChanged;
	}

	public void setLayoutTypeChanged(boolean value) {
		this.layoutTypeChanged = value;
	}

	/**
	 * Reads horizontalAlignChanged, as isHorizontalAlignChanged does.
	 */
	public boolean isHorAlignTypeChanged() {
		return this.horizontalAlignChanged;
	}

	/**
	 * -1 until setHorAlignNewType is called; it has no change flag of its own.
	 */
	public byte getHorAlignNewType() {
		return this.horAlignNewType;
	}

	public boolean isHorAlignToChanged() {
		return this.horizontalRelativeToChanged;
	}

	public int getNewHorAlignTo() {
		return this.newHorAlignTo;
	}

	public boolean isHorPercentChanged() {
		return this.horizontalPercentChanged;
	}

	public boolean isHorPercentMixed() {
		return this.horizontalPercentMixed;
	}

	public float getHorPercentValue() {
		return this.horizontalPercent;
	}

	public boolean isVerPercentChanged() {
		return this.verticalPercentChanged;
	}

	public boolean isVerPercentMixed() {
		return this.verticalPercentMixed;
	}

	public float getVerPercentValue() {
		return this.verticalPercent;
	}

	/**
	 * Reads verticalAlignChanged, as isVerticalAlignChanged does.
	 */
	public boolean isVerAlignTypeChanged() {
		return this.verticalAlignChanged;
	}

	public byte getVerAlignNewType() {
		return this.verAlignNewType;
	}

	public boolean isVerAlignToChanged() {
		return this.verticalRelativeToChanged;
	}

	public int getNewVerAlignTo() {
		return this.newVerAlignTo;
	}

	/**
	 * Reads horizontalPositionChanged, as isHorizontalPositionChanged does.
	 */
	public boolean isHorPositionChanged() {
		return this.horizontalPositionChanged;
	}

	public boolean isVerPositionChanged() {
		return this.verticalPositionChanged;
	}

	public boolean isMovedByTextChanged() {
		return this.moveWithTextChanged;
	}

	public boolean isAnchorLockChanged() {
		return this.lockAnchorChanged;
	}

	public boolean isTableLayoutChanged() {
		return this.layoutInCellChanged;
	}

	public boolean isWrapTextTypeChanged() {
		return this.wrapTextTypeChanged;
	}

	public boolean isLevelUpChanged() {
		return this.levelUpChanged;
	}

	public boolean isLevelDownChanged() {
		return this.levelDownChanged;
	}

	public boolean isLevelLeftChanged() {
		return this.levelLeftChanged;
	}

	public boolean isLevelRightChanged() {
		return this.levelRightChanged;
	}

	/**
	 * Only this setter raises wrapTextTypeChanged; setWrapTextType leaves it as it is.
	 */
	public void setWrapTextTypeChanged(boolean value) {
		this.wrapTextTypeChanged = value;
	}

	public void setLevelUpChanged(boolean value) {
		this.levelUpChanged = value;
	}

	public void setLevelDownChanged(boolean value) {
		this.levelDownChanged = value;
	}

	public void setLevelLeftChanged(boolean value) {
		this.levelLeftChanged = value;
	}

	public void setLevelRightChanged(boolean value) {
		this.levelRightChanged = value;
	}

	/**
	 * True when a dialog panel changed any value since the state was made.
	 */
	public boolean hasChanges() {
		// ORs all eighteen change flags and stops at the first true one. A value set without its
		// flag does not count: after setLevelUp(12f) alone the result stays false until
		// setLevelUpChanged(true) is called. Values that have no change flag, such as the percent
		// modes, relative margins and direction, never make it true.
		return this.allowOverlapChanged
		        || this.horizontalPositionChanged
		        || this.horizontalRelativeToChanged
		        || this.horizontalAlignChanged
		        || this.horizontalPercentChanged
		        || this.verticalPositionChanged
		        || this.verticalRelativeToChanged
		        || this.verticalAlignChanged
		        || this.verticalPercentChanged
		        || this.moveWithTextChanged
		        || this.lockAnchorChanged
		        || this.layoutInCellChanged
		        || this.layoutTypeChanged
		        || this.wrapTextTypeChanged
		        || this.levelUpChanged
		        || this.levelDownChanged
		        || this.levelLeftChanged
		        || this.levelRightChanged;
	}

	/**
	 * Takes the values the dialog panels set as the values of every selected object: a value whose
	 * change flag is set is one value for all of them, not mixed. The change flags stay set, since
	 * applying the state to the objects reads them.
	 */
	public void applyChanges() {
		// Each line clears a mixed flag only when its change flag is set. No line sets a mixed
		// flag to true or touches a change flag, so a second call changes nothing. For example,
		// with horizontalAlignChanged and horizontalAlignMixed both true, isHorAlignTypeMixed
		// returns false afterwards, while verticalAlignMixed stays true if verticalAlignChanged is
		// false. Values that have a change flag but no mixed flag are not affected.
		if (this.horizontalPositionChanged) this.horizontalPositionMixed = false;
		if (this.horizontalAlignChanged) this.horizontalAlignMixed = false;
		if (this.horizontalPercentChanged) this.horizontalPercentMixed = false;
		if (this.verticalPositionChanged) this.verticalPositionMixed = false;
		if (this.verticalAlignChanged) this.verticalAlignMixed = false;
		if (this.verticalPercentChanged) this.verticalPercentMixed = false;
		if (this.levelUpChanged) this.levelUpMixed = false;
		if (this.levelDownChanged) this.levelDownMixed = false;
		if (this.levelLeftChanged) this.levelLeftMixed = false;
		if (this.levelRightChanged) this.levelRightMixed = false;
	}
}
