/*
 * Holds one paragraph format as independent fields, with no logic linking them beyond needsSave,
 * the two truncating int getters and the boolean form of setSnapToGrid. Each setter writes only
 * its own field, so writing a value never raises that value's Set, Changed or Modified flag.
 * needsSave reads only dirty and the change flags, never the values or the Set flags, so a value
 * written without raising its change flag is invisible to it. clone gives a copy that carries the
 * same flags and so the same needsSave answer.
 */
package app.chart.style2;

/**
 * The format of a paragraph as the paragraph dialogs, the ruler and the style dialog edit it:
 * indents (in points, or in characters where the ...InChars flag is set), spacing before and after
 * (in points or lines), line spacing, alignment, outline level, the text-flow and East Asian
 * typography options, and for each value whether it is set and whether it was changed, so that
 * only changed values are written back.
 */
public class DrawSource implements Cloneable {

	/** The alignments, in the order of the alignment values 0-4. */
	public static final String[] alignmentNames = { "\u5de6\u5bf9\u9f50", "\u5c45\u4e2d", "\u53f3\u5bf9\u9f50", "\u4e24\u7aef\u5bf9\u9f50", "\u5206\u6563\u5bf9\u9f50" };
	/** The alignments offered by the typesetting panel; the same list. */
	public static final String[] alignOptions = alignmentNames;
	/** Special indent: none, first line, hanging. */
	public static final String[] specialIndentNames = { "(\u65e0)", "\u9996\u884c\u7f29\u8fdb", "\u60ac\u6302\u7f29\u8fdb" };
	/** Outline levels: body text, then levels 1 to 9. */
	public static final String[] outlineLevelNames = { "\u6b63\u6587\u6587\u672c", "1 \u7ea7", "2 \u7ea7", "3 \u7ea7", "4 \u7ea7", "5 \u7ea7",
			"6 \u7ea7", "7 \u7ea7", "8 \u7ea7", "9 \u7ea7" };
	/** Line spacing rules: single, 1.5 lines, double, at least, exactly, multiple. */
	public static final String[] lineSpacingNames = { "\u5355\u500d\u884c\u8ddd", "1.5 \u500d\u884c\u8ddd", "2 \u500d\u884c\u8ddd", "\u6700\u5c0f\u503c", "\u56fa\u5b9a\u503c", "\u591a\u500d\u884c\u8ddd" };

	/**
	 * The special indent is kept twice, as specialIndentChars and as specialIndent, and this flag
	 * picks which applies; the three fields are independent, so flipping the flag loses neither
	 * stored number.
	 */
	private boolean specialIndentInChars;
	private float specialIndentChars;
	private float specialIndent;
	private boolean leftIndentInChars;
	private float leftIndentChars;
	private float leftIndent;
	private boolean rightIndentInChars;
	private float rightIndentChars;
	private float rightIndent;
	/**
	 * specialType and specialIndentType further down are two separate fields with their own
	 * accessors and change flags (specialTypeChanged here, specialIndentTypeModified there), and
	 * nothing in this class keeps the two in step.
	 */
	private int specialType;
	private boolean paragraphFormat;
	/**
	 * spaceBefore, spaceAfter and their InLines flags are stored apart from spaceBeforeLines and
	 * spaceAfterLines further down; no setter updates one from another, so a caller that relies on
	 * both forms must write both.
	 */
	private float spaceBefore;
	private boolean spaceBeforeInLines;
	private boolean spaceBeforeChanged;
	private float spaceAfter;
	private boolean spaceAfterInLines;
	private boolean spaceAfterChanged;
	/**
	 * These change flags are read by needsSave; leftIndentChanged and rightIndentChanged also
	 * answer hasLeftIndent and hasRightIndent, and specialIndentChanged answers
	 * hasFirstLineIndent, so raising one both marks the format for saving and reports that indent
	 * as changed.
	 */
	private boolean leftIndentChanged;
	private boolean rightIndentChanged;
	private boolean specialIndentChanged;
	private boolean specialTypeChanged;
	private boolean paragraphChanged;
	/**
	 * setSnapToGrid(boolean) only ever writes 1 or 0, while setSnapToGrid(byte) stores any byte
	 * unchanged, so getSnapToGrid returns another value only when the byte overload supplied it.
	 */
	private byte snapToGrid;
	private boolean lineSpacingDefined;
	/**
	 * lineSpacingRule and lineSpacingType are separate fields with their own accessors; setting
	 * one leaves the other as it was.
	 */
	private int lineSpacingRule;
	private boolean spacingDefined;
	private float lineSpacing;
	private boolean indentDefined;
	private boolean firstLineIndentDefined;
	private float firstLineIndent;
	/**
	 * setAlignment checks no range, so setAlignment(5) is stored as 5; alignmentNames and
	 * alignOptions are the same five-entry array, so a value used to look a name up must lie in 0
	 * to 4. An edit can be flagged through alignmentModified or alignmentChanged, and needsSave
	 * reads both.
	 */
	private int alignment;
	private boolean paraAfter;
	private float spaceBeforeLines;
	private float spaceAfterLines;
	private int lineSpacingType;
	private int specialIndentType;
	/**
	 * Each ...Set flag from here on is stored beside its value and only returned; needsSave reads
	 * none of them, so a value read in with its Set flag raised does not by itself mark the format
	 * for saving.
	 */
	private boolean leftIndentSet;
	private boolean specialIndentSet;
	private boolean specialIndentTypeSet;
	private boolean alignmentSet;
	private boolean lineSpacingTypeSet;
	private boolean lineSpacingSet;
	/**
	 * autoSpaceBefore and autoSpaceAfter are separate from spaceBeforeAuto and spaceAfterAuto
	 * further down; each has its own accessors, and needsSave reads none of the four.
	 */
	private boolean autoSpaceBefore;
	private boolean spaceBeforeSet;
	private boolean spaceAfterSet;
	private boolean autoSpaceAfter;
	private boolean fontAlignmentSet;
	private byte fontAlignment;
	private boolean directionSet;
	private byte direction;
	private boolean rightIndentSet;
	private boolean outlineLevelSet;
	/**
	 * setOutlineLevel checks no range; outlineLevelNames has ten entries, so a value used to index
	 * it must lie in 0 to 9, with 0 naming body text.
	 */
	private int outlineLevel;
	/**
	 * needsSave reads none of the boolean values from widowControl down to topLinePunctuation, nor
	 * their Set flags, so editing one of them alone leaves needsSave false.
	 */
	private boolean widowControlSet;
	private boolean widowControl;
	private boolean keepWithNextSet;
	private boolean keepWithNext;
	private boolean keepTogetherSet;
	private boolean keepTogether;
	private boolean pageBreakBeforeSet;
	private boolean pageBreakBefore;
	private boolean suppressLineNumbersSet;
	private boolean suppressLineNumbers;
	private boolean hyphenationSet;
	private boolean hyphenation;
	private boolean autoSpaceEastAsianSet;
	private boolean autoSpaceEastAsian;
	private boolean autoSpaceDigitsSet;
	private boolean autoSpaceDigits;
	private boolean hangingPunctuationSet;
	private boolean hangingPunctuation;
	private boolean lineBreakRulesSet;
	private boolean lineBreakRules;
	private boolean wordWrapSet;
	private boolean wordWrap;
	private boolean topLinePunctuationSet;
	private boolean topLinePunctuation;
	private boolean snapToGridSet;
	private boolean verticalAlignmentSet;
	private int verticalAlignment;
	private boolean mirrorIndentsSet;
	private boolean mirrorIndents;
	/**
	 * Kept as a float, but getFirstLineIndentChars hands it out truncated to an int.
	 */
	private float firstLineIndentChars;
	/**
	 * The byte options here and the ...Changed flags after them are separate fields; only the
	 * flags are read by needsSave, so writing one of these bytes alone does not mark the format
	 * for saving.
	 */
	private byte singleLine;
	private byte sectionNoPageBreak;
	private byte nextSectionSamePage;
	private byte beforeParagraphPage;
	private byte cancelLineNumber;
	private byte syllableBreak;
	private byte longCharMode;
	private byte keepHeadingNext;
	private boolean singleLineChanged;
	private boolean sectionChanged;
	private boolean nextSectionChanged;
	private boolean beforeParaChanged;
	private boolean cancelLineChanged;
	private boolean syllableChanged;
	private boolean keepHeadingChanged;
	private boolean longCharChanged;
	/**
	 * A catch-all change flag: once setDirty(true) is called, needsSave returns true whatever the
	 * other flags hold, and setDirty(false) clears only this field, leaving any other raised flag
	 * in force.
	 */
	private boolean dirty;
	/**
	 * The optionN flags are only stored and returned; needsSave reads none of them, so changing
	 * one alone leaves needsSave false.
	 */
	private boolean option5;
	private boolean option6;
	private boolean option3;
	private boolean option8;
	private boolean option9;
	private boolean option10;
	private boolean option1;
	private boolean option2;
	private boolean option4;
	private boolean option7;
	private boolean option11;
	private boolean option12;
	private boolean option13;
	private boolean option14;
	private boolean option15;
	private boolean option16;
	private boolean option17;
	private boolean option18;
	private boolean option19;
	private boolean option20;
	private boolean option21;
	private boolean option22;
	private boolean option23;
	private boolean option24;
	private boolean option25;
	private boolean option26;
	private boolean option27;
	private boolean option28;
	private boolean option29;
	private boolean option30;
	private boolean option31;
	private boolean option32;
	/**
	 * autoAdjustRightIndent and noSpaceBetweenSameStyle are bytes whose setters raise nothing;
	 * their edits reach needsSave only through autoAdjustRightIndentModified and
	 * noSpaceBetweenSameStyleModified, which, unlike most ...Modified flags, can also be read
	 * back.
	 */
	private byte autoAdjustRightIndent;
	private byte noSpaceBetweenSameStyle;
	/**
	 * The ...Undefined and ...Auto flags are only stored and returned; needsSave reads none of
	 * them.
	 */
	private boolean leftIndentUndefined;
	private boolean rightIndentUndefined;
	private boolean specialIndentUndefined;
	private boolean spaceBeforeAuto;
	private boolean spaceAfterAuto;
	/**
	 * Most ...Modified flags have a setter and no getter, so needsSave is the only place that
	 * reads them. Each indent has both a Modified and a Changed flag: both feed needsSave, but
	 * only the Changed one answers hasLeftIndent, hasRightIndent or hasFirstLineIndent.
	 */
	private boolean alignmentModified;
	private boolean outlineLevelModified;
	private boolean leftIndentModified;
	private boolean rightIndentModified;
	private boolean specialIndentTypeModified;
	private boolean specialIndentModified;
	/**
	 * Unlike the flags around it, this one records a unit rather than an edit, and needsSave does
	 * not read it.
	 */
	private boolean firstLineIndentInChars;
	private boolean spaceBeforeModified;
	private boolean spaceAfterModified;
	private boolean lineSpacingTypeModified;
	private boolean lineSpacingModified;
	private boolean directionModified;
	private boolean snapToGridModified;
	private boolean autoAdjustRightIndentModified;
	private boolean noSpaceBetweenSameStyleModified;
	/**
	 * Each of these byte modes pairs by name with a ...Changed flag below (firstLastMode with
	 * firstLastChanged and so on); the flags reach needsSave, the modes do not.
	 */
	private byte firstLastMode;
	private byte wordWrapMode;
	private byte punctOverflowMode;
	private byte compressLeadingPunct;
	private byte chineseWesternSpacing;
	private byte digitSpacing;
	private boolean firstLastChanged;
	private boolean wordWrapChanged;
	private boolean punctOverflowChanged;
	private boolean compressLeadingPunctChanged;
	private boolean chineseWesternSpacingChanged;
	private boolean digitSpacingChanged;
	private boolean alignmentChanged;

	public boolean isSpecialIndentInChars() {
		return specialIndentInChars;
	}

	/**
	 * Flipping the unit flag converts nothing: specialIndentChars and specialIndent stay as
	 * stored, so a caller switching units writes the other number itself.
	 */
	public void setSpecialIndentInChars(boolean specialIndentInChars) {
		this.specialIndentInChars = specialIndentInChars;
	}

	public float getSpecialIndentChars() {
		return specialIndentChars;
	}

	public void setSpecialIndentChars(float specialIndentChars) {
		this.specialIndentChars = specialIndentChars;
	}

	public float getSpecialIndent() {
		return specialIndent;
	}

	public void setSpecialIndent(float specialIndent) {
		this.specialIndent = specialIndent;
	}

	/**
	 * leftIndentChars and leftIndent are separate fields, as with the special indent; this flag
	 * only says which applies and changing it alters neither.
	 */
	public boolean isLeftIndentInChars() {
		return leftIndentInChars;
	}

	public void setLeftIndentInChars(boolean leftIndentInChars) {
		this.leftIndentInChars = leftIndentInChars;
	}

	public float getLeftIndentChars() {
		return leftIndentChars;
	}

	public void setLeftIndentChars(float leftIndentChars) {
		this.leftIndentChars = leftIndentChars;
	}

	public float getLeftIndent() {
		return leftIndent;
	}

	/** Whether the left indent is one of the values this format changes. */
	public boolean hasLeftIndent() {
		// It reads leftIndentChanged, not leftIndentSet, so a left indent that was read in but not
		// edited answers false here even though its Set flag is true.
		return leftIndentChanged;
	}

	/**
	 * Stores the value only: neither leftIndentChanged nor leftIndentModified is raised, so
	 * hasLeftIndent and needsSave keep their answers until a caller raises one of them.
	 */
	public void setLeftIndent(float leftIndent) {
		this.leftIndent = leftIndent;
	}

	/**
	 * Like the left and special pairs, rightIndentChars and rightIndent are both kept, and this
	 * flag picks which applies without converting either.
	 */
	public boolean isRightIndentInChars() {
		return rightIndentInChars;
	}

	public void setRightIndentInChars(boolean rightIndentInChars) {
		this.rightIndentInChars = rightIndentInChars;
	}

	public float getRightIndentChars() {
		return rightIndentChars;
	}

	public void setRightIndentChars(float rightIndentChars) {
		this.rightIndentChars = rightIndentChars;
	}

	public float getRightIndent() {
		return rightIndent;
	}

	/** Whether the right indent is one of the values this format changes. */
	public boolean hasRightIndent() {
		// Reads rightIndentChanged, the flag needsSave also checks; rightIndentSet and
		// rightIndentModified have no effect on this answer.
		return rightIndentChanged;
	}

	/**
	 * Stores only the value; setRightIndentChanged(true) is what lets hasRightIndent and needsSave
	 * see the edit.
	 */
	public void setRightIndent(float rightIndent) {
		this.rightIndent = rightIndent;
	}

	public int getSpecialType() {
		return specialType;
	}

	public void setSpecialType(int specialType) {
		this.specialType = specialType;
	}

	public void setParagraphFormat(boolean paragraphFormat) {
		this.paragraphFormat = paragraphFormat;
	}

	public float getSpaceBefore() {
		return spaceBefore;
	}

	/**
	 * Writing the value leaves spaceBeforeChanged and spaceBeforeModified alone; needsSave never
	 * compares old and new values, so it turns true only when one of those flags is raised, even
	 * if the value is unchanged.
	 */
	public void setSpaceBefore(float spaceBefore) {
		this.spaceBefore = spaceBefore;
	}

	/**
	 * Reports the unit flag only; spaceBefore holds the same number whichever way the flag is set.
	 */
	public boolean isSpaceBeforeInLines() {
		return spaceBeforeInLines;
	}

	public void setSpaceBeforeInLines(boolean spaceBeforeInLines) {
		this.spaceBeforeInLines = spaceBeforeInLines;
	}

	public void setSpaceBeforeChanged(boolean spaceBeforeChanged) {
		this.spaceBeforeChanged = spaceBeforeChanged;
	}

	public float getSpaceAfter() {
		return spaceAfter;
	}

	public void setSpaceAfter(float spaceAfter) {
		this.spaceAfter = spaceAfter;
	}

	public boolean isSpaceAfterInLines() {
		return spaceAfterInLines;
	}

	public void setSpaceAfterInLines(boolean spaceAfterInLines) {
		this.spaceAfterInLines = spaceAfterInLines;
	}

	public void setSpaceAfterChanged(boolean spaceAfterChanged) {
		this.spaceAfterChanged = spaceAfterChanged;
	}

	public void setLeftIndentChanged(boolean leftIndentChanged) {
		this.leftIndentChanged = leftIndentChanged;
	}

	public void setRightIndentChanged(boolean rightIndentChanged) {
		this.rightIndentChanged = rightIndentChanged;
	}

	public void setSpecialIndentChanged(boolean specialIndentChanged) {
		this.specialIndentChanged = specialIndentChanged;
	}

	public void setSpecialTypeChanged(boolean specialTypeChanged) {
		this.specialTypeChanged = specialTypeChanged;
	}

	public void setParagraphChanged(boolean paragraphChanged) {
		this.paragraphChanged = paragraphChanged;
	}

	public byte getSnapToGrid() {
		return snapToGrid;
	}

	public void setSnapToGrid(byte snapToGrid) {
		this.snapToGrid = snapToGrid;
	}

	/**
	 * Maps true to 1 and false to 0, overwriting whatever the byte overload stored: a stored 2
	 * reads back as 1 after setSnapToGrid(true).
	 */
	public void setSnapToGrid(boolean snapToGrid) {
		this.snapToGrid = (byte) (snapToGrid ? 1 : 0);
	}

	public void setLineSpacingDefined(boolean lineSpacingDefined) {
		this.lineSpacingDefined = lineSpacingDefined;
	}

	public int getLineSpacingRule() {
		return lineSpacingRule;
	}

	public void setLineSpacingRule(int lineSpacingRule) {
		this.lineSpacingRule = lineSpacingRule;
	}

	public void setSpacingDefined(boolean spacingDefined) {
		this.spacingDefined = spacingDefined;
	}

	public float getLineSpacing() {
		return lineSpacing;
	}

	/**
	 * Raises neither lineSpacingModified nor lineSpacingSet; a caller records those itself.
	 */
	public void setLineSpacing(float lineSpacing) {
		this.lineSpacing = lineSpacing;
	}

	public void setIndentDefined(boolean indentDefined) {
		this.indentDefined = indentDefined;
	}

	public void setFirstLineIndentDefined(boolean firstLineIndentDefined) {
		this.firstLineIndentDefined = firstLineIndentDefined;
	}

	/**
	 * The cast truncates toward zero: 18.75 reads as 18 and -7.9 as -7; the field keeps its
	 * fraction, only this getter drops it.
	 */
	public int getFirstLineIndent() {
		return (int) firstLineIndent;
	}

	/**
	 * Whether the first-line (special) indent is one of the values this format changes: the ruler
	 * raises the special indent's changed flag when the first-line or hanging marker is dragged.
	 */
	public boolean hasFirstLineIndent() {
		// setFirstLineIndent, setSpecialIndent and setSpecialIndentChars raise nothing, so after
		// changing any of them a caller needs setSpecialIndentChanged(true) for this method and
		// needsSave to report it; firstLineIndentDefined plays no part in the answer.
		return specialIndentChanged;
	}

	public void setFirstLineIndent(float firstLineIndent) {
		this.firstLineIndent = firstLineIndent;
	}

	public int getAlignment() {
		return alignment;
	}

	/**
	 * Raises neither alignmentChanged nor alignmentModified; either must be set for needsSave to
	 * count the new alignment.
	 */
	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public boolean hasParaAfter() {
		return paraAfter;
	}

	/**
	 * spaceBeforeLines is independent of spaceBefore and spaceBeforeInLines, and setting it raises
	 * no change flag.
	 */
	public float getSpaceBeforeLines() {
		return spaceBeforeLines;
	}

	public void setSpaceBeforeLines(float spaceBeforeLines) {
		this.spaceBeforeLines = spaceBeforeLines;
	}

	public float getSpaceAfterLines() {
		return spaceAfterLines;
	}

	public void setSpaceAfterLines(float spaceAfterLines) {
		this.spaceAfterLines = spaceAfterLines;
	}

	public int getLineSpacingType() {
		return lineSpacingType;
	}

	public void setLineSpacingType(int lineSpacingType) {
		this.lineSpacingType = lineSpacingType;
	}

	/**
	 * Separate from specialType; edits to this field are flagged through
	 * specialIndentTypeModified, which needsSave reads.
	 */
	public int getSpecialIndentType() {
		return specialIndentType;
	}

	public void setSpecialIndentType(int specialIndentType) {
		this.specialIndentType = specialIndentType;
	}

	public boolean isLeftIndentSet() {
		return leftIndentSet;
	}

	public void setLeftIndentSet(boolean leftIndentSet) {
		this.leftIndentSet = leftIndentSet;
	}

	public boolean isSpecialIndentSet() {
		return specialIndentSet;
	}

	public void setSpecialIndentSet(boolean specialIndentSet) {
		this.specialIndentSet = specialIndentSet;
	}

	public boolean isSpecialIndentTypeSet() {
		return specialIndentTypeSet;
	}

	public void setSpecialIndentTypeSet(boolean specialIndentTypeSet) {
		this.specialIndentTypeSet = specialIndentTypeSet;
	}

	public boolean isAlignmentSet() {
		return alignmentSet;
	}

	public void setAlignmentSet(boolean alignmentSet) {
		this.alignmentSet = alignmentSet;
	}

	public boolean isLineSpacingTypeSet() {
		return lineSpacingTypeSet;
	}

	public void setLineSpacingTypeSet(boolean lineSpacingTypeSet) {
		this.lineSpacingTypeSet = lineSpacingTypeSet;
	}

	public boolean isLineSpacingSet() {
		return lineSpacingSet;
	}

	public void setLineSpacingSet(boolean lineSpacingSet) {
		this.lineSpacingSet = lineSpacingSet;
	}

	public boolean isAutoSpaceBefore() {
		return autoSpaceBefore;
	}

	public void setAutoSpaceBefore(boolean autoSpaceBefore) {
		this.autoSpaceBefore = autoSpaceBefore;
	}

	public boolean isSpaceBeforeSet() {
		return spaceBeforeSet;
	}

	public void setSpaceBeforeSet(boolean spaceBeforeSet) {
		this.spaceBeforeSet = spaceBeforeSet;
	}

	public boolean isSpaceAfterSet() {
		return spaceAfterSet;
	}

	public void setSpaceAfterSet(boolean spaceAfterSet) {
		this.spaceAfterSet = spaceAfterSet;
	}

	public boolean isAutoSpaceAfter() {
		return autoSpaceAfter;
	}

	public void setAutoSpaceAfter(boolean autoSpaceAfter) {
		this.autoSpaceAfter = autoSpaceAfter;
	}

	public boolean isFontAlignmentSet() {
		return fontAlignmentSet;
	}

	public void setFontAlignmentSet(boolean fontAlignmentSet) {
		this.fontAlignmentSet = fontAlignmentSet;
	}

	public byte getFontAlignment() {
		return fontAlignment;
	}

	public void setFontAlignment(byte fontAlignment) {
		this.fontAlignment = fontAlignment;
	}

	public boolean isDirectionSet() {
		return directionSet;
	}

	public void setDirectionSet(boolean directionSet) {
		this.directionSet = directionSet;
	}

	public byte getDirection() {
		return direction;
	}

	/**
	 * Raises neither directionSet nor directionModified; of the two, only directionModified
	 * reaches needsSave.
	 */
	public void setDirection(byte direction) {
		this.direction = direction;
	}

	public boolean isRightIndentSet() {
		return rightIndentSet;
	}

	public void setRightIndentSet(boolean rightIndentSet) {
		this.rightIndentSet = rightIndentSet;
	}

	public boolean isOutlineLevelSet() {
		return outlineLevelSet;
	}

	public void setOutlineLevelSet(boolean outlineLevelSet) {
		this.outlineLevelSet = outlineLevelSet;
	}

	public int getOutlineLevel() {
		return outlineLevel;
	}

	public void setOutlineLevel(int outlineLevel) {
		this.outlineLevel = outlineLevel;
	}

	public boolean isWidowControlSet() {
		return widowControlSet;
	}

	public void setWidowControlSet(boolean widowControlSet) {
		this.widowControlSet = widowControlSet;
	}

	public boolean getWidowControl() {
		return widowControl;
	}

	public void setWidowControl(boolean widowControl) {
		this.widowControl = widowControl;
	}

	public boolean isKeepWithNextSet() {
		return keepWithNextSet;
	}

	public void setKeepWithNextSet(boolean keepWithNextSet) {
		this.keepWithNextSet = keepWithNextSet;
	}

	public boolean getKeepWithNext() {
		return keepWithNext;
	}

	public void setKeepWithNext(boolean keepWithNext) {
		this.keepWithNext = keepWithNext;
	}

	public boolean isKeepTogetherSet() {
		return keepTogetherSet;
	}

	public void setKeepTogetherSet(boolean keepTogetherSet) {
		this.keepTogetherSet = keepTogetherSet;
	}

	public boolean getKeepTogether() {
		return keepTogether;
	}

	public void setKeepTogether(boolean keepTogether) {
		this.keepTogether = keepTogether;
	}

	public boolean isPageBreakBeforeSet() {
		return pageBreakBeforeSet;
	}

	public void setPageBreakBeforeSet(boolean pageBreakBeforeSet) {
		this.pageBreakBeforeSet = pageBreakBeforeSet;
	}

	public boolean getPageBreakBefore() {
		return pageBreakBefore;
	}

	public void setPageBreakBefore(boolean pageBreakBefore) {
		this.pageBreakBefore = pageBreakBefore;
	}

	public boolean isSuppressLineNumbersSet() {
		return suppressLineNumbersSet;
	}

	public void setSuppressLineNumbersSet(boolean suppressLineNumbersSet) {
		this.suppressLineNumbersSet = suppressLineNumbersSet;
	}

	public boolean getSuppressLineNumbers() {
		return suppressLineNumbers;
	}

	public void setSuppressLineNumbers(boolean suppressLineNumbers) {
		this.suppressLineNumbers = suppressLineNumbers;
	}

	public boolean isHyphenationSet() {
		return hyphenationSet;
	}

	public void setHyphenationSet(boolean hyphenationSet) {
		this.hyphenationSet = hyphenationSet;
	}

	public boolean getHyphenation() {
		return hyphenation;
	}

	public void setHyphenation(boolean hyphenation) {
		this.hyphenation = hyphenation;
	}

	public boolean isAutoSpaceEastAsianSet() {
		return autoSpaceEastAsianSet;
	}

	public void setAutoSpaceEastAsianSet(boolean autoSpaceEastAsianSet) {
		this.autoSpaceEastAsianSet = autoSpaceEastAsianSet;
	}

	public boolean getAutoSpaceEastAsian() {
		return autoSpaceEastAsian;
	}

	public void setAutoSpaceEastAsian(boolean autoSpaceEastAsian) {
		this.autoSpaceEastAsian = autoSpaceEastAsian;
	}

	public boolean isAutoSpaceDigitsSet() {
		return autoSpaceDigitsSet;
	}

	public void setAutoSpaceDigitsSet(boolean autoSpaceDigitsSet) {
		this.autoSpaceDigitsSet = autoSpaceDigitsSet;
	}

	public boolean getAutoSpaceDigits() {
		return autoSpaceDigits;
	}

	public void setAutoSpaceDigits(boolean autoSpaceDigits) {
		this.autoSpaceDigits = autoSpaceDigits;
	}

	public boolean isHangingPunctuationSet() {
		return hangingPunctuationSet;
	}

	public void setHangingPunctuationSet(boolean hangingPunctuationSet) {
		this.hangingPunctuationSet = hangingPunctuationSet;
	}

	public boolean getHangingPunctuation() {
		return hangingPunctuation;
	}

	public void setHangingPunctuation(boolean hangingPunctuation) {
		this.hangingPunctuation = hangingPunctuation;
	}

	public boolean isLineBreakRulesSet() {
		return lineBreakRulesSet;
	}

	public void setLineBreakRulesSet(boolean lineBreakRulesSet) {
		this.lineBreakRulesSet = lineBreakRulesSet;
	}

	public boolean getLineBreakRules() {
		return lineBreakRules;
	}

	public void setLineBreakRules(boolean lineBreakRules) {
		this.lineBreakRules = lineBreakRules;
	}

	public boolean isWordWrapSet() {
		return wordWrapSet;
	}

	public void setWordWrapSet(boolean wordWrapSet) {
		this.wordWrapSet = wordWrapSet;
	}

	public boolean getWordWrap() {
		return wordWrap;
	}

	public void setWordWrap(boolean wordWrap) {
		this.wordWrap = wordWrap;
	}

	public boolean isTopLinePunctuationSet() {
		return topLinePunctuationSet;
	}

	public void setTopLinePunctuationSet(boolean topLinePunctuationSet) {
		this.topLinePunctuationSet = topLinePunctuationSet;
	}

	public boolean getTopLinePunctuation() {
		return topLinePunctuation;
	}

	public void setTopLinePunctuation(boolean topLinePunctuation) {
		this.topLinePunctuation = topLinePunctuation;
	}

	public boolean isSnapToGridSet() {
		return snapToGridSet;
	}

	public void setSnapToGridSet(boolean snapToGridSet) {
		this.snapToGridSet = snapToGridSet;
	}

	public boolean isVerticalAlignmentSet() {
		return verticalAlignmentSet;
	}

	public void setVerticalAlignmentSet(boolean verticalAlignmentSet) {
		this.verticalAlignmentSet = verticalAlignmentSet;
	}

	/**
	 * Neither verticalAlignment nor verticalAlignmentSet is read by needsSave, so an edit here
	 * alone does not mark the format for saving.
	 */
	public int getVerticalAlignment() {
		return verticalAlignment;
	}

	public void setVerticalAlignment(int verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}

	public boolean isMirrorIndentsSet() {
		return mirrorIndentsSet;
	}

	public void setMirrorIndentsSet(boolean mirrorIndentsSet) {
		this.mirrorIndentsSet = mirrorIndentsSet;
	}

	public boolean getMirrorIndents() {
		return mirrorIndents;
	}

	public void setMirrorIndents(boolean mirrorIndents) {
		this.mirrorIndents = mirrorIndents;
	}

	/**
	 * Truncated toward zero like getFirstLineIndent: 1.5 characters reads as 1 and 0.9 as 0, so a
	 * fraction below one character reads the same as no indent.
	 */
	public int getFirstLineIndentChars() {
		return (int) firstLineIndentChars;
	}

	public void setFirstLineIndentChars(float firstLineIndentChars) {
		this.firstLineIndentChars = firstLineIndentChars;
	}

	public byte getSingleLine() {
		return singleLine;
	}

	public void setSingleLine(byte singleLine) {
		this.singleLine = singleLine;
	}

	public byte getSectionNoPageBreak() {
		return sectionNoPageBreak;
	}

	public void setSectionNoPageBreak(byte sectionNoPageBreak) {
		this.sectionNoPageBreak = sectionNoPageBreak;
	}

	public byte getNextSectionSamePage() {
		return nextSectionSamePage;
	}

	public void setNextSectionSamePage(byte nextSectionSamePage) {
		this.nextSectionSamePage = nextSectionSamePage;
	}

	public byte getBeforeParagraphPage() {
		return beforeParagraphPage;
	}

	public void setBeforeParagraphPage(byte beforeParagraphPage) {
		this.beforeParagraphPage = beforeParagraphPage;
	}

	public byte getCancelLineNumber() {
		return cancelLineNumber;
	}

	public void setCancelLineNumber(byte cancelLineNumber) {
		this.cancelLineNumber = cancelLineNumber;
	}

	public byte getSyllableBreak() {
		return syllableBreak;
	}

	public void setSyllableBreak(byte syllableBreak) {
		this.syllableBreak = syllableBreak;
	}

	public byte getLongCharMode() {
		return longCharMode;
	}

	public void setLongCharMode(byte longCharMode) {
		this.longCharMode = longCharMode;
	}

	public byte getKeepHeadingNext() {
		return keepHeadingNext;
	}

	public boolean isSingleLineChanged() {
		return singleLineChanged;
	}

	public void setSingleLineChanged(boolean singleLineChanged) {
		this.singleLineChanged = singleLineChanged;
	}

	public boolean isSectionChanged() {
		return sectionChanged;
	}

	public void setSectionChanged(boolean sectionChanged) {
		this.sectionChanged = sectionChanged;
	}

	public boolean isNextSectionChanged() {
		return nextSectionChanged;
	}

	public void setNextSectionChanged(boolean nextSectionChanged) {
		this.nextSectionChanged = nextSectionChanged;
	}

	public boolean isBeforeParaChanged() {
		return beforeParaChanged;
	}

	public void setBeforeParaChanged(boolean beforeParaChanged) {
		this.beforeParaChanged = beforeParaChanged;
	}

	public boolean isCancelLineChanged() {
		return cancelLineChanged;
	}

	public void setCancelLineChanged(boolean cancelLineChanged) {
		this.cancelLineChanged = cancelLineChanged;
	}

	public boolean isSyllableChanged() {
		return syllableChanged;
	}

	public void setSyllableChanged(boolean syllableChanged) {
		this.syllableChanged = syllableChanged;
	}

	public void setKeepHeadingChanged(boolean keepHeadingChanged) {
		this.keepHeadingChanged = keepHeadingChanged;
	}

	public boolean isLongCharChanged() {
		return longCharChanged;
	}

	public void setLongCharChanged(boolean longCharChanged) {
		this.longCharChanged = longCharChanged;
	}

	/**
	 * needsSave tests dirty first, so with it raised the rest of the chain is not evaluated.
	 */
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isOption5() {
		return option5;
	}

	public void setOption5(boolean option5) {
		this.option5 = option5;
	}

	public boolean isOption6() {
		return option6;
	}

	public void setOption6(boolean option6) {
		this.option6 = option6;
	}

	public boolean isOption3() {
		return option3;
	}

	public void setOption3(boolean option3) {
		this.option3 = option3;
	}

	public boolean isOption8() {
		return option8;
	}

	public void setOption8(boolean option8) {
		this.option8 = option8;
	}

	public boolean isOption9() {
		return option9;
	}

	public void setOption9(boolean option9) {
		this.option9 = option9;
	}

	public boolean isOption10() {
		return option10;
	}

	public void setOption10(boolean option10) {
		this.option10 = option10;
	}

	public boolean isOption1() {
		return option1;
	}

	public void setOption1(boolean option1) {
		this.option1 = option1;
	}

	public boolean isOption2() {
		return option2;
	}

	public void setOption2(boolean option2) {
		this.option2 = option2;
	}

	public boolean isOption4() {
		return option4;
	}

	public void setOption4(boolean option4) {
		this.option4 = option4;
	}

	public boolean isOption7() {
		return option7;
	}

	public void setOption7(boolean option7) {
		this.option7 = option7;
	}

	public boolean isOption11() {
		return option11;
	}

	public void setOption11(boolean option11) {
		this.option11 = option11;
	}

	public boolean isOption12() {
		return option12;
	}

	public void setOption12(boolean option12) {
		this.option12 = option12;
	}

	public boolean isOption13() {
		return option13;
	}

	public void setOption13(boolean option13) {
		this.option13 = option13;
	}

	public boolean isOption14() {
		return option14;
	}

	public void setOption14(boolean option14) {
		this.option14 = option14;
	}

	public boolean isOption15() {
		return option15;
	}

	public void setOption15(boolean option15) {
		this.option15 = option15;
	}

	public boolean isOption16() {
		return option16;
	}

	public void setOption16(boolean option16) {
		this.option16 = option16;
	}

	public boolean isOption17() {
		return option17;
	}

	public void setOption17(boolean option17) {
		this.option17 = option17;
	}

	public boolean isOption18() {
		return option18;
	}

	public void setOption18(boolean option18) {
		this.option18 = option18;
	}

	public boolean isOption19() {
		return option19;
	}

	public void setOption19(boolean option19) {
		this.option19 = option19;
	}

	public boolean isOption20() {
		return option20;
	}

	public void setOption20(boolean option20) {
		this.option20 = option20;
	}

	public boolean isOption21() {
		return option21;
	}

	public void setOption21(boolean option21) {
		this.option21 = option21;
	}

	public boolean isOption22() {
		return option22;
	}

	public void setOption22(boolean option22) {
		this.option22 = option22;
	}

	public boolean isOption23() {
		return option23;
	}

	public void setOption23(boolean option23) {
		this.option23 = option23;
	}

	public boolean isOption24() {
		return option24;
	}

	public void setOption24(boolean option24) {
		this.option24 = option24;
	}

	public boolean isOption25() {
		return option25;
	}

	public void setOption25(boolean option25) {
		this.option25 = option25;
	}

	public boolean isOption26() {
		return option26;
	}

	public void setOption26(boolean option26) {
		this.option26 = option26;
	}

	public boolean isOption27() {
		return option27;
	}

	public void setOption27(boolean option27) {
		this.option27 = option27;
	}

	public boolean isOption28() {
		return option28;
	}

	public void setOption28(boolean option28) {
		this.option28 = option28;
	}

	public boolean isOption29() {
		return option29;
	}

	public void setOption29(boolean option29) {
		this.option29 = option29;
	}

	public boolean isOption30() {
		return option30;
	}

	public void setOption30(boolean option30) {
		this.option30 = option30;
	}

	public boolean isOption31() {
		return option31;
	}

	public void setOption31(boolean option31) {
		this.option31 = option31;
	}

	public boolean isOption32() {
		return option32;
	}

	public void setOption32(boolean option32) {
		this.option32 = option32;
	}

	public byte getAutoAdjustRightIndent() {
		return autoAdjustRightIndent;
	}

	public void setAutoAdjustRightIndent(byte autoAdjustRightIndent) {
		this.autoAdjustRightIndent = autoAdjustRightIndent;
	}

	public byte getNoSpaceBetweenSameStyle() {
		return noSpaceBetweenSameStyle;
	}

	public void setNoSpaceBetweenSameStyle(byte noSpaceBetweenSameStyle) {
		this.noSpaceBetweenSameStyle = noSpaceBetweenSameStyle;
	}

	public boolean isLeftIndentUndefined() {
		return leftIndentUndefined;
	}

	public void setLeftIndentUndefined(boolean leftIndentUndefined) {
		this.leftIndentUndefined = leftIndentUndefined;
	}

	public boolean isRightIndentUndefined() {
		return rightIndentUndefined;
	}

	public void setRightIndentUndefined(boolean rightIndentUndefined) {
		this.rightIndentUndefined = rightIndentUndefined;
	}

	public boolean isSpecialIndentUndefined() {
		return specialIndentUndefined;
	}

	public void setSpecialIndentUndefined(boolean specialIndentUndefined) {
		this.specialIndentUndefined = specialIndentUndefined;
	}

	public boolean isSpaceBeforeAuto() {
		return spaceBeforeAuto;
	}

	public void setSpaceBeforeAuto(boolean spaceBeforeAuto) {
		this.spaceBeforeAuto = spaceBeforeAuto;
	}

	public boolean isSpaceAfterAuto() {
		return spaceAfterAuto;
	}

	public void setSpaceAfterAuto(boolean spaceAfterAuto) {
		this.spaceAfterAuto = spaceAfterAuto;
	}

	/**
	 * Both this flag and alignmentChanged, set at the end of the class, are read by needsSave;
	 * either one alone makes it return true.
	 */
	public void setAlignmentModified(boolean alignmentModified) {
		this.alignmentModified = alignmentModified;
	}

	public void setOutlineLevelModified(boolean outlineLevelModified) {
		this.outlineLevelModified = outlineLevelModified;
	}

	public void setLeftIndentModified(boolean leftIndentModified) {
		this.leftIndentModified = leftIndentModified;
	}

	public void setRightIndentModified(boolean rightIndentModified) {
		this.rightIndentModified = rightIndentModified;
	}

	public void setSpecialIndentTypeModified(boolean specialIndentTypeModified) {
		this.specialIndentTypeModified = specialIndentTypeModified;
	}

	public void setSpecialIndentModified(boolean specialIndentModified) {
		this.specialIndentModified = specialIndentModified;
	}

	public void setFirstLineIndentInChars(boolean firstLineIndentInChars) {
		this.firstLineIndentInChars = firstLineIndentInChars;
	}

	public void setSpaceBeforeModified(boolean spaceBeforeModified) {
		this.spaceBeforeModified = spaceBeforeModified;
	}

	public void setSpaceAfterModified(boolean spaceAfterModified) {
		this.spaceAfterModified = spaceAfterModified;
	}

	public void setLineSpacingTypeModified(boolean lineSpacingTypeModified) {
		this.lineSpacingTypeModified = lineSpacingTypeModified;
	}

	public void setLineSpacingModified(boolean lineSpacingModified) {
		this.lineSpacingModified = lineSpacingModified;
	}

	public void setDirectionModified(boolean directionModified) {
		this.directionModified = directionModified;
	}

	/**
	 * One of the few ...Modified flags with a getter; neither setSnapToGrid overload touches it,
	 * so a caller raises it after changing snapToGrid.
	 */
	public boolean isSnapToGridModified() {
		return snapToGridModified;
	}

	public void setSnapToGridModified(boolean snapToGridModified) {
		this.snapToGridModified = snapToGridModified;
	}

	public boolean isAutoAdjustRightIndentModified() {
		return autoAdjustRightIndentModified;
	}

	public void setAutoAdjustRightIndentModified(boolean autoAdjustRightIndentModified) {
		this.autoAdjustRightIndentModified = autoAdjustRightIndentModified;
	}

	public boolean isNoSpaceBetweenSameStyleModified() {
		return noSpaceBetweenSameStyleModified;
	}

	public void setNoSpaceBetweenSameStyleModified(boolean noSpaceBetweenSameStyleModified) {
		this.noSpaceBetweenSameStyleModified = noSpaceBetweenSameStyleModified;
	}

	public byte getFirstLastMode() {
		return firstLastMode;
	}

	public void setFirstLastMode(byte firstLastMode) {
		this.firstLastMode = firstLastMode;
	}

	/**
	 * wordWrapMode is a byte separate from the wordWrap boolean and its wordWrapSet flag; setting
	 * either leaves the other as it was.
	 */
	public byte getWordWrapMode() {
		return wordWrapMode;
	}

	public void setWordWrapMode(byte wordWrapMode) {
		this.wordWrapMode = wordWrapMode;
	}

	public byte getPunctOverflowMode() {
		return punctOverflowMode;
	}

	public void setPunctOverflowMode(byte punctOverflowMode) {
		this.punctOverflowMode = punctOverflowMode;
	}

	public byte getCompressLeadingPunct() {
		return compressLeadingPunct;
	}

	public void setCompressLeadingPunct(byte compressLeadingPunct) {
		this.compressLeadingPunct = compressLeadingPunct;
	}

	public byte getChineseWesternSpacing() {
		return chineseWesternSpacing;
	}

	public void setChineseWesternSpacing(byte chineseWesternSpacing) {
		this.chineseWesternSpacing = chineseWesternSpacing;
	}

	public byte getDigitSpacing() {
		return digitSpacing;
	}

	public void setDigitSpacing(byte digitSpacing) {
		this.digitSpacing = digitSpacing;
	}

	public boolean isFirstLastChanged() {
		return firstLastChanged;
	}

	public void setFirstLastChanged(boolean firstLastChanged) {
		this.firstLastChanged = firstLastChanged;
	}

	/**
	 * needsSave reads wordWrapChanged; writing wordWrap or wordWrapMode does not raise it.
	 */
	public boolean isWordWrapChanged() {
		return wordWrapChanged;
	}

	public void setWordWrapChanged(boolean wordWrapChanged) {
		this.wordWrapChanged = wordWrapChanged;
	}

	public boolean isPunctOverflowChanged() {
		return punctOverflowChanged;
	}

	public void setPunctOverflowChanged(boolean punctOverflowChanged) {
		this.punctOverflowChanged = punctOverflowChanged;
	}

	public boolean isCompressLeadingPunctChanged() {
		return compressLeadingPunctChanged;
	}

	public void setCompressLeadingPunctChanged(boolean compressLeadingPunctChanged) {
		this.compressLeadingPunctChanged = compressLeadingPunctChanged;
	}

	public boolean isChineseWesternSpacingChanged() {
		return chineseWesternSpacingChanged;
	}

	public void setChineseWesternSpacingChanged(boolean chineseWesternSpacingChanged) {
		this.chineseWesternSpacingChanged = chineseWesternSpacingChanged;
	}

	public boolean isDigitSpacingChanged() {
		return digitSpacingChanged;
	}

	public void setDigitSpacingChanged(boolean digitSpacingChanged) {
		this.digitSpacingChanged = digitSpacingChanged;
	}

	public void setAlignmentChanged(boolean alignmentChanged) {
		this.alignmentChanged = alignmentChanged;
	}

	/** A copy of this format; it holds only values, so the copy is independent of it. */
	@Override
	public Object clone() {
		// Object.clone copies every field bit for bit, flags included, so the copy gives the same
		// needsSave answer as the original until one of them is changed; the copy is returned as
		// Object and must be cast by the caller.
		try {
			return super.clone();
		} catch (CloneNotSupportedException ex) {
			// The class implements Cloneable, so Object.clone cannot throw
			// CloneNotSupportedException here; the catch is only there because the checked
			// exception must be handled, and it turns that exception into an error instead of
			// returning null.
			throw new InternalError(ex);
		}
	}

	/** Whether any value was changed since the format was read. */
	public boolean needsSave() {
		// A fresh instance has every flag false and returns false; setLeftIndent(12) alone keeps
		// it false, and setLeftIndentChanged(true) then makes it true. Values are never compared,
		// so a flag raised for an unchanged value still counts, while the Set, Undefined, Auto,
		// Defined and optionN flags play no part. The chain stops at the first raised flag.
		return dirty
				|| spaceBeforeChanged
				|| spaceAfterChanged
				|| leftIndentChanged
				|| rightIndentChanged
				|| specialIndentChanged
				|| specialTypeChanged
				|| paragraphChanged
				|| singleLineChanged
				|| sectionChanged
				|| nextSectionChanged
				|| beforeParaChanged
				|| cancelLineChanged
				|| syllableChanged
				|| keepHeadingChanged
				|| longCharChanged
				|| alignmentModified
				|| outlineLevelModified
				|| leftIndentModified
				|| rightIndentModified
				|| specialIndentTypeModified
				|| specialIndentModified
				|| spaceBeforeModified
				|| spaceAfterModified
				|| lineSpacingTypeModified
				|| lineSpacingModified
				|| directionModified
				|| snapToGridModified
				|| autoAdjustRightIndentModified
				|| noSpaceBetweenSameStyleModified
				|| firstLastChanged
				|| wordWrapChanged
				|| punctOverflowChanged
				|| compressLeadingPunctChanged
				|| chineseWesternSpacingChanged
				|| digitSpacingChanged
				|| alignmentChanged;
	}
}
