/*
 * Holds one process-wide copy of editor and view state in static fields: four int positions, many
 * boolean flags and five flags named flagA to flagE, each with plain getters and setters. Every
 * caller reads and writes the same values. resetView and resetAnchors each restore a different
 * group of fields to the declared defaults, false or 0. Several differently named setters write
 * the same field (flagA or flagB), so whichever is called last decides the stored value.
 */
package app.fill2;

public class UiState {

	/**
	 * Neither reset method touches flagA to flagE, so they keep their value until a setter below
	 * writes them.
	 */
	private static boolean flagA=false, flagB=false,flagC=false, flagD = false,flagE = false;
	/**
	 * No setter checks its int, so negative or out-of-range values are stored as given and
	 * returned unchanged.
	 */
	private static int anchorX=0,anchorY=0,caretPos=0,rowIndex=0;
	/**
	 * These display flags, from showGrid through printing, are the ones resetAnchors clears.
	 */
	private static boolean showGrid=false,showRuler=false,showHeader=false,showFooter=false;
	private static boolean wrapText=false,autoScroll=false,lockAspect=false,dragging=false;
	private static boolean hidden=false,readOnly=false,selected=false,enabled=false;
	private static boolean visible=false,focused=false,modified=false,printing=false;
	/**
	 * The flags from locked through shadowed are read and written only through their own pairs
	 * below, and resetView clears them.
	 */
	private static boolean locked=false,collapsed=false,expanded=false,pinned=false;
	private static boolean highlighted=false,editing=false,filtered=false,sorted=false;
	private static boolean marked=false,hovered=false,pressed=false,checked=false;
	private static boolean ticked=false,reversed=false,fixed=false,indented=false;
	private static boolean bordered=false,underlined=false,italic=false,bold=false,shadowed=false;
	/** Whether the axis format pane shows its label options and its number format sections open. */
	private static boolean labelOptionsExpanded=false,numberFormatExpanded=false;
	
	/**
	 * Each accessor reads or writes the shared static field directly, so a value set by one caller
	 * is seen by every other caller at once.
	 */
	public static int getAnchorX(){ return anchorX; }
	public static void setAnchorX(int x){ anchorX = x; }
	public static int getAnchorY(){ return anchorY; }
	public static void setAnchorY(int y){ anchorY = y; }
	public static int getCaretPos(){ return caretPos; }
	public static void setCaretPos(int p){ caretPos = p; }
	public static int getRowIndex(){ return rowIndex; }
	public static void setRowIndex(int i){ rowIndex = i; }

	
	public static boolean isShowGrid(){ return showGrid; }
	public static boolean isShowRuler(){ return showRuler; }
	public static boolean isShowHeader(){ return showHeader; }
	public static boolean isShowFooter(){ return showFooter; }
	public static boolean isWrapText(){ return wrapText; }
	public static boolean isAutoScroll(){ return autoScroll; }
	public static boolean isLockAspect(){ return lockAspect; }
	public static boolean isDragging(){ return dragging; }
	public static boolean isHidden(){ return hidden; }
	public static boolean isReadOnly(){ return readOnly; }
	public static boolean isSelected(){ return selected; }
	public static boolean isEnabled(){ return enabled; }
	public static boolean isVisible(){ return visible; }
	public static boolean isFocused(){ return focused; }
	public static boolean isModified(){ return modified; }
	public static boolean isPrinting(){ return printing; }
	
	public static void setShowGrid(boolean b){ showGrid = b; }
	public static void setShowRuler(boolean b){ showRuler = b; }
	public static void setShowHeader(boolean b){ showHeader = b; }
	public static void setShowFooter(boolean b){ showFooter = b; }
	public static void setWrapText(boolean b){ wrapText = b; }
	public static void setAutoScroll(boolean b){ autoScroll = b; }
	public static void setLockAspect(boolean b){ lockAspect = b; }
	public static void setDragging(boolean b){ dragging = b; }
	public static void setHidden(boolean b){ hidden = b; }
	public static void setReadOnly(boolean b){ readOnly = b; }
	public static void setSelected(boolean b){ selected = b; }
	public static void setEnabled(boolean b){ enabled = b; }
	public static void setVisible(boolean b){ visible = b; }
	public static void setFocused(boolean b){ focused = b; }
	public static void setModified(boolean b){ modified = b; }
	public static void setPrinting(boolean b){ printing = b; }
	
	public static boolean isLocked(){ return locked; }
	public static boolean isCollapsed(){ return collapsed; }
	public static boolean isExpanded(){ return expanded; }
	public static boolean isPinned(){ return pinned; }
	public static boolean isHighlighted(){ return highlighted; }
	public static boolean isEditing(){ return editing; }
	public static boolean isFiltered(){ return filtered; }
	public static boolean isSorted(){ return sorted; }
	public static boolean isMarked(){ return marked; }
	public static boolean isHovered(){ return hovered; }
	public static boolean isPressed(){ return pressed; }
	public static boolean isChecked(){ return checked; }
	public static boolean isTicked(){ return ticked; }
	public static boolean isReversed(){ return reversed; }
	public static boolean isFixed(){ return fixed; }
	public static boolean isIndented(){ return indented; }
	public static boolean isBordered(){ return bordered; }
	public static boolean isUnderlined(){ return underlined; }
	public static boolean isItalic(){ return italic; }
	public static boolean isBold(){ return bold; }
	public static boolean isShadowed(){ return shadowed; }
	
	public static void setLocked(boolean b){ locked = b; }
	public static void setCollapsed(boolean b){ collapsed = b; }
	public static void setExpanded(boolean b){ expanded = b; }
	public static void setPinned(boolean b){ pinned = b; }
	public static void setHighlighted(boolean b){ highlighted = b; }
	public static void setEditing(boolean b){ editing = b; }
	public static void setFiltered(boolean b){ filtered = b; }
	public static void setSorted(boolean b){ sorted = b; }
	public static void setMarked(boolean b){ marked = b; }
	public static void setHovered(boolean b){ hovered = b; }
	public static void setPressed(boolean b){ pressed = b; }
	public static void setChecked(boolean b){ checked = b; }
	public static void setTicked(boolean b){ ticked = b; }
	public static void setReversed(boolean b){ reversed = b; }
	public static void setFixed(boolean b){ fixed = b; }
	public static void setIndented(boolean b){ indented = b; }
	public static void setBordered(boolean b){ bordered = b; }
	public static void setUnderlined(boolean b){ underlined = b; }
	public static void setItalic(boolean b){ italic = b; }
	public static void setBold(boolean b){ bold = b; }
	public static void setShadowed(boolean b){ shadowed = b; }

	/**
	 * The open state of the axis format pane's two sections, kept so that a pane shown again opens
	 * them as the last one left them (AxisFormatPanel writes them when it lays the sections out and
	 * reads them in applySettings).
	 */
	public static boolean isLabelOptionsExpanded(){ return labelOptionsExpanded; }
	public static void setLabelOptionsExpanded(boolean b){ labelOptionsExpanded = b; }
	public static boolean isNumberFormatExpanded(){ return numberFormatExpanded; }
	public static void setNumberFormatExpanded(boolean b){ numberFormatExpanded = b; }
	
	/**
	 * Clears rowIndex, the flags from locked through shadowed and the axis format pane's section
	 * flags back to their defaults. Anchor,
	 * caret, display flags and flagA to flagE stay as they are, so call resetAnchors as well for a
	 * full reset. Each call is a plain assignment, so the order of the calls does not matter.
	 */
	public static void resetView(){
		setRowIndex(0);
		setLocked(false); setCollapsed(false); setExpanded(false); setPinned(false);
		setHighlighted(false); setEditing(false); setFiltered(false); setSorted(false);
		setMarked(false); setHovered(false); setPressed(false); setTicked(false);
		setChecked(false); setReversed(false); setFixed(false); setIndented(false);
		setBordered(false); setUnderlined(false); setItalic(false); setBold(false);
		setShadowed(false);
		// Clearing these means a pane shown after resetView opens both sections closed, whatever
		// state the previous pane left.
		setLabelOptionsExpanded(false); setNumberFormatExpanded(false);
	}
	
	/**
	 * Clears the anchor, the caret and the sixteen display flags, and leaves rowIndex to
	 * resetView. Calling both methods returns every field except flagA to flagE to its declared
	 * default.
	 */
	public static void resetAnchors(){
		setAnchorX(0); setAnchorY(0); setCaretPos(0);
		setShowGrid(false); setShowRuler(false); setShowHeader(false); setShowFooter(false);
		setWrapText(false); setAutoScroll(false); setLockAspect(false); setDragging(false);
		setHidden(false); setReadOnly(false); setSelected(false); setEnabled(false);
		setVisible(false); setFocused(false); setModified(false); setPrinting(false);
	}

	/** Flag B: a change made in a format pane is being applied; cleared when its input is refused. */
	public static void setApplying(boolean b) {
		flagB = b;
	}

	public static void setChanging(boolean b) {
		flagB = b;
	}

	public static void setValueChanging(boolean b) {
		flagB = b;
	}

	/**
	 * This writes flagB and not flagA, so setInputValid(true) leaves a flagA set by
	 * setInputInvalid or setErrorShown as it was.
	 */
	public static void setInputValid(boolean b) {
		flagB = b;
	}

	/** Flag A: a format pane shows an input error (isFlagA). */
	public static void setErrorShown(boolean b) {
		flagA = b;
	}

	/**
	 * setErrorShown, setInputError, setInputInvalid and setFlagA all store into flagA, so isFlagA
	 * reports whichever of them ran last.
	 */
	public static void setInputError(boolean b) {
		flagA = b;
	}

	public static void setInputInvalid(boolean b) {
		flagA = b;
	}

	/**
	 * Returns whichever value the most recent of the five flagB writers stored.
	 */
	public static boolean isFlagB() {
		return flagB;
	}

	/**
	 * The parameter has the same name as the field, so the class name is needed to reach the
	 * static field.
	 */
	public static void setFlagB(boolean flagB) {
		UiState.flagB = flagB;
	}

	public static boolean isFlagA() {
		return flagA;
	}

	public static void setFlagA(boolean flagA) {
		UiState.flagA = flagA;
	}

	/**
	 * flagC, flagD and flagE have no alias setters, so only these pairs read or change them.
	 */
	public static boolean isFlagE() {
		return flagE;
	}

	public static void setFlagE(boolean flagE) {
		UiState.flagE = flagE;
	}

	public static boolean isFlagD() {
		return flagD;
	}

	public static void setFlagD(boolean flagD) {
		UiState.flagD = flagD;
	}

	public static boolean isFlagC() {
		return flagC;
	}

	public static void setFlagC(boolean flagC) {
		UiState.flagC = flagC;
	}
}
