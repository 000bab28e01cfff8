package emo.interfaces.ss.ma;

/**
 * The extra attributes a cell carries, in the plain forms the object model reads and writes
 * them: the four attribute values A to D, the A and C flags, and the scales A to C in hundredths
 * (150 for 1.5).
 */
public interface CellAttributes {
	int getAttrAInt();

	void setAttrAInt(int attr);

	int getAttrBInt();

	void setAttrBInt(int attr);

	void setAttrCInt(int attr);

	void setAttrDInt(int attr);

	boolean isFlagAValue();

	void setFlagAValue(boolean flagA);

	boolean isFlagCValue();

	void setFlagCValue(boolean flagC);

	/** Scale A in hundredths. */
	int getScaleAInt();

	void setScaleAInt(int scale);

	int getScaleBInt();

	void setScaleBInt(int scale);

	int getScaleCInt();

	void setScaleCInt(int scale);

	/** The number of spans the cell's attributes cover. */
	int getSpanCount();
}
