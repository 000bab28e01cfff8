/*
 * Holds the state for a style selection dialog as plain fields, each read and written only through
 * its own getter and setter, with no checks and no logic between them. Setters store the array or
 * object reference they are given, and getters return that same reference, so a caller that edits
 * an array after passing it in, or after reading it out, changes the held state directly. Every
 * array and object field starts as null and the changed flag starts as false.
 */
package app.style.dialog;

import app.chart.style2.ShapeProperties;

public class StyleDialogData {
    /**
     * The left and right names, scopes, selected and all arrays are separate fields; nothing here
     * checks that they match in length or line up index by index, so any pairing between them is
     * kept by the callers.
     */
    private String[] leftNames;
    private String[] leftScopes;
    private String[] rightNames;
    private String[] rightScopes;
    /**
     * Starts as null and stays null until setStyle is called.
     */
    private ShapeProperties style;
    /**
     * Independent of leftSelected and rightSelected; setting one of these does not update the
     * others.
     */
    private String selectedName;
    private String[] leftSelected;
    private String[] rightSelected;
    private String[] leftAll;
    private String[] rightAll;
    /**
     * Only setChanged alters this flag, so it reads false until a caller sets it and stays true
     * until a caller clears it.
     */
    private boolean changed;
    /*
     * The style lists of the style list dialog (StyleDialog2): the styles in use, the user's, all,
     * the paragraph and character styles (mode -1), and the styles chosen for an index (mode 0) or
     * a table of contents (mode 1). The dialog reads them when it fills its lists and writes them
     * back on apply; a list that was never set reads as null.
     */
    private String[] inUseStyleNames;
    private String[] userStyleNames;
    private String[] allStyleNames;
    private String[] paragraphStyleNames;
    private String[] charStyleNames;
    private String[] indexStyleNames;
    private String[] contentsStyleNames;

    public String[] getLeftNames() {
        return leftNames;
    }

    /**
     * Stores the caller's array itself rather than a copy, so later edits to that array show
     * through getLeftNames.
     */
    public void setLeftNames(String[] leftNames) {
        this.leftNames = leftNames;
    }

    public String[] getLeftScopes() {
        return leftScopes;
    }

    public void setLeftScopes(String[] leftScopes) {
        this.leftScopes = leftScopes;
    }

    public String[] getRightNames() {
        return rightNames;
    }

    public void setRightNames(String[] rightNames) {
        this.rightNames = rightNames;
    }

    public String[] getRightScopes() {
        return rightScopes;
    }

    public void setRightScopes(String[] rightScopes) {
        this.rightScopes = rightScopes;
    }

    public ShapeProperties getStyle() {
        return style;
    }

    public void setStyle(ShapeProperties style) {
        this.style = style;
    }

    public String getSelectedName() {
        return selectedName;
    }

    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
    }

    /**
     * Returns the stored array itself, so writing into the result alters this object's selection.
     */
    public String[] getLeftSelected() {
        return leftSelected;
    }

    public void setLeftSelected(String[] leftSelected) {
        this.leftSelected = leftSelected;
    }

    public String[] getRightSelected() {
        return rightSelected;
    }

    public void setRightSelected(String[] rightSelected) {
        this.rightSelected = rightSelected;
    }

    public String[] getLeftAll() {
        return leftAll;
    }

    public void setLeftAll(String[] leftAll) {
        this.leftAll = leftAll;
    }

    public String[] getRightAll() {
        return rightAll;
    }

    public void setRightAll(String[] rightAll) {
        this.rightAll = rightAll;
    }

    /**
     * Reports only the last value passed to setChanged; no setter here changes it as a side
     * effect.
     */
    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public String[] getInUseStyleNames() {
        return inUseStyleNames;
    }

    public void setInUseStyleNames(String[] inUseStyleNames) {
        this.inUseStyleNames = inUseStyleNames;
    }

    public String[] getUserStyleNames() {
        return userStyleNames;
    }

    public void setUserStyleNames(String[] userStyleNames) {
        this.userStyleNames = userStyleNames;
    }

    public String[] getAllStyleNames() {
        return allStyleNames;
    }

    public void setAllStyleNames(String[] allStyleNames) {
        this.allStyleNames = allStyleNames;
    }

    public String[] getParagraphStyleNames() {
        return paragraphStyleNames;
    }

    public void setParagraphStyleNames(String[] paragraphStyleNames) {
        this.paragraphStyleNames = paragraphStyleNames;
    }

    public String[] getCharStyleNames() {
        return charStyleNames;
    }

    public void setCharStyleNames(String[] charStyleNames) {
        this.charStyleNames = charStyleNames;
    }

    public String[] getIndexStyleNames() {
        return indexStyleNames;
    }

    public void setIndexStyleNames(String[] indexStyleNames) {
        this.indexStyleNames = indexStyleNames;
    }

    public String[] getContentsStyleNames() {
        return contentsStyleNames;
    }

    /**
     * Passing null clears the list, so getContentsStyleNames then returns null, the same as a list
     * that was never set.
     */
    public void setContentsStyleNames(String[] contentsStyleNames) {
        this.contentsStyleNames = contentsStyleNames;
    }
}
