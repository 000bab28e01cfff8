/*
 * Declares only getter and setter pairs for placing an object: horizontal and vertical alignment
 * types and align-to values as bytes, and horizontal and vertical percent values. It also covers
 * movedByText, anchorLock, allowOverlap and tableLayout flags, layout and wrap-text types, four
 * level distances, a position id, page x and y, a coordinate state and an old offset.
 */
package app.geom.render;

public interface LevelMargins {
	void setHorAlignType(byte horAlignType);

	byte getHorAlignType();

	void setHorAlignTo(byte horAlignTo);

	byte getHorAlignTo();

	void setHorPercentValue(float horPecentValue);

	float getHorPercentValue();

	void setVerPercentValue(float verPecentValue);

	float getVerPercentValue();

	/**
	 * A second set of horizontal and vertical alignment type and align-to pairs, kept apart from
	 * the first set above.
	 */
	void setHorAlignNewType(byte newHorAlignType);

	byte getHorAlignNewType();

	void setVerAlignNewType(byte newVerAlignType);

	byte getVerAlignNewType();

	void setNewHorAlignTo(byte newHorAlignTo);

	byte getNewHorAlignTo();

	void setNewVerAlignTo(byte newVerAlignTo);

	byte getNewVerAlignTo();

	void setVerAlignType(byte verAlignType);

	byte getVerAlignType();

	void setVerAlignTo(byte verAlignTo);

	byte getVerAlignTo();

	void setMovedByText(boolean movedByText);

	boolean isMovedByText();

	void setAnchorLock(boolean anchorLock);

	boolean isAnchorLock();

	void setAllowOverlap(boolean allowOverlap);

	boolean isAllowOverlap();

	void setTableLayout(boolean tableLayout);

	boolean isTableLayout();

	void setLayoutType(byte layoutType);

	byte getLayoutType();

	void setWrapTextType(byte wrapTextType);

	byte getWrapTextType();

	void setLevelUp(float levelUp);

	float getLevelUp();

	void setLevelDown(float levelDown);

	float getLevelDown();

	void setLevelLeft(float levelLeft);

	float getLevelLeft();

	void setLevelRight(float levelRight);

	float getLevelRight();

	void setPositionID(int positionID);

	int getPositionID();

	float getPageX();

	void setPageX(float pageX);

	float getPageY();

	void setPageY(float pageY);

	byte getCoordinateState();

	void setCoordinateState(byte state);

	long getOldOffset();

	void setOldOffset(long offset);
}
