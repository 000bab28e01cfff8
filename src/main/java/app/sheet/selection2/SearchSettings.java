/*
 * Holds search options as plain state: several flags and numbers packed into a twelve-slot int
 * array, a start and an end CellStyle2 that take format, border, font and alignment settings, a
 * label, a source name and an anchor cell. init creates both styles, so it must be called before
 * any setter that applies onto a style. The border and font getters build new spec objects from
 * the styles through FindReplacePanel on each call.
 */
package app.sheet.selection2;

import app.chart.style2.CharacterStyle;
import app.format2.CellStyle2;
import app.search.FindReplacePanel;
import app.style.AlignmentSpec;
import app.style.BorderSpec;
import app.text.attrs.FontAttributes;
import app.style.FormatSpec;
import emo.doors.CellRange;
import emo.interfaces.ss.ma.SearchOptions;
import emo.system.AppContext2;

public class SearchSettings implements SearchOptions{
	private boolean hidden;
	private CellStyle2 startRange;
	private CellStyle2 endRange;
	private int order;
	private boolean dirty;
	/**
	 * Slot 0 holds multiline, 1 shrink, 7 value, 8 orientation, 9 styled and 11 alignment. The
	 * booleans are stored as 1 or 0.
	 */
	private int[] values = new int[12];

	public SearchSettings(){
	}

	@Override
	public void init(final AppContext2 context) {
        this.startRange = new CellStyle2(context.getStyleTable());
        this.endRange = new CellStyle2(context.getStyleTable());
    }

	@Override
	public void setHidden(final boolean hidden) {
        this.hidden = hidden;
    }

	@Override
	public boolean isHidden() {
        return this.hidden;
    }

	@Override
	public void setLabel(final String label) {
        this.label = label;
    }

	@Override
	public String getLabel() {
        return this.label;
    }

	@Override
	public void setValue(final int value) {
        this.values[7] = value;
    }

	@Override
	public int getValue() {
        return this.values[7];
    }

	@Override
	public void setAlignment(final int alignment) {
        this.values[11] = alignment;
    }

	public int getAlignment() {
        return this.values[11];
    }

	@Override
	public void setOrientation(final int orientation) {
        this.values[8] = orientation;
    }

	@Override
	public int getOrientation() {
    	int orientation = this.values[8];
    	return orientation;
    }

	@Override
	public void setMultiline(final boolean isMultiline) {
        this.values[0] = (isMultiline ? 1 : 0);
    }

	@Override
	public boolean isMultiline() {
        // Only exactly 1 reads as true, which matters when callers write the array through
        // getValues.
        return this.values[0] == 1;
    }

	@Override
	public void setShrink(final boolean isShrink) {
        this.values[1] = (isShrink ? 1 : 0);
    }

	@Override
	public boolean isShrink() {
        return this.values[1] == 1;
    }

	@Override
	public void setStyled(final boolean isStyle) {
        this.values[9] = (isStyle ? 1 : 0);
    }

	@Override
	public boolean isStyled() {
        return this.values[9] == 1;
    }

	@Override
	public void setOrder(final int order) {
        this.order = order;
    }

	@Override
	public int getOrder() {
        return this.order;
    }

	@Override
	public void setStartFormat(final FormatSpec range) {
        // Applies the given format onto the existing start style, whereas setEndFormat below swaps
        // out the end style object itself.
        this.startRange.apply(range);
    }

	@Override
	public FormatSpec getStartFormat() {
        return this.startRange;
    }

	@Override
	public void setStartBorder(final BorderSpec borderSpec) {
        this.startRange.apply(borderSpec);
    }

	@Override
	public BorderSpec getStartBorder() {
        return FindReplacePanel.buildBorderSpec(null, this.startRange);
    }

	@Override
	public void setStartFont(final FontAttributes fontSpec) {
        // The font passed in must be a CharacterStyle, or the cast fails.
        FindReplacePanel.copyFontToFormat(this.startRange, (CharacterStyle)fontSpec);
    }

	@Override
	public FontAttributes getStartFont() {
        return FindReplacePanel.buildFontSpec(null, this.startRange);
    }

	@Override
	public void setStartAlignment(final AlignmentSpec alignmentSpec) {
        this.startRange.apply(alignmentSpec);
    }

	@Override
	public void setSourceName(final String sourceName) {
        this.sourceName = sourceName;
    }

	@Override
	public String getSourceName() {
        return this.sourceName;
    }

	@Override
	public void setEndFormat(final FormatSpec range) {
        // Keeps the caller's object, which must be a CellStyle2 or the cast throws
        // ClassCastException. Later end border, font and alignment setters then modify that same
        // object.
        this.endRange = (CellStyle2)range;
    }

	@Override
	public FormatSpec getEndFormat() {
        return this.endRange;
    }

	@Override
	public void setEndBorder(final BorderSpec borderSpec) {
        this.endRange.apply(borderSpec);
    }

	@Override
	public BorderSpec getEndBorder() {
        return FindReplacePanel.buildBorderSpec(null, this.endRange);
    }

	@Override
	public void setEndFont(final FontAttributes fontSpec) {
        FindReplacePanel.copyFontToFormat(this.endRange, (CharacterStyle)fontSpec);
    }

	@Override
	public FontAttributes getEndFont() {
        return FindReplacePanel.buildFontSpec(null, this.endRange);
    }

	@Override
	public void setEndAlignment(final AlignmentSpec alignmentSpec) {
        this.endRange.apply(alignmentSpec);
    }

	@Override
	public void setDirty(final boolean dirty) {
        this.dirty = dirty;
    }

	@Override
	public boolean isDirty() {
        return this.dirty;
    }

	public int[] getValues() {
		// Returns the live array, so writes by the caller change these settings directly.
		return this.values;
	}

	public CellStyle2 getStartRange(){
		return this.startRange;
	}

	public CellStyle2 getEndRange(){
		return this.endRange;
	}
	private String label;
	private String sourceName;
	/**
	 * -1 in both anchor fields means setAnchor has not been called.
	 */
	private int anchorRow = -1;
	private int anchorColumn = -1;
	@Override
	public void setAnchor(int row, int column) {
		this.anchorRow = row;
		this.anchorColumn = column;
	}

	@Override
	public CellRange getAnchorRange() {
		// While the anchor row is -1, null is returned. Otherwise the result is a range covering
		// just the anchor cell.
		if ((this.anchorRow == -1) || (this.anchorRow == -1)) {
			return null;
		}
		return new CellRange(this.anchorRow, this.anchorColumn, this.anchorRow, this.anchorColumn);
	}
}
