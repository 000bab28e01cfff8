/*
 * Wraps a single defined name held as a SheetClipboard entry inside the MNames manager, which the
 * code casts to NameManager2. The name text comes from getHtml, the comment from getFormat, the
 * reference formula from getPasteText against the manager's view, and the range areas from
 * getCopyFormats. Local and value variants forward to the plain accessors through their public
 * methods. R1C1 access switches the view's reference style around the plain call and then puts it
 * back. Category, macro type, shortcut key and visibility return fixed values, and their setters
 * only log.
 */
package vba.excel;

import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.ss.ma.CellRange;
import emo.interfaces.ss.ma.MNames;

import app.sheet.selection2.NameManager2;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

public class Name extends OfficeBaseImpl {

    private static final short clsid = 2122;

    /**
     * Entry for this one name; every read and write of name, comment and reference goes through
     * it.
     */
    private SheetClipboard name;

    /**
     * Owning collection, used to find this name's position, to reach the view and to delete the
     * entry.
     */
    private MNames mNames;

    public Name(Object application, Object parent, MNames nameCollection, SheetClipboard sheetClipboard) {
        super(application, parent);
        mNames = nameCollection;
        name = sheetClipboard;
    }

    public String getCategory() {
        return (String) invoke(this, "getCategoryImpl", null, null);
    }

    /**
     * Always returns an empty string. setCategory and the local variants store nothing.
     */
    public String getCategoryImpl() {
        writeLog("Name::getCategory");
        return "";
    }

    public void setCategory(String category) {
        invoke(this, "setCategoryImpl", new Class<?>[] { String.class }, new Object[] { category });
    }

    public void setCategoryImpl(String category) {
        writeLog("Name::setCategory(" + category + ")");
    }

    public String getCategoryLocal() {
        return (String) invoke(this, "getCategoryLocalImpl", null, null);
    }

    public String getCategoryLocalImpl() {
        writeLog("Name::getCategoryLocal");
        return "";
    }

    public void setCategoryLocal(String category) {
        invoke(this, "setCategoryLocalImpl", new Class<?>[] { String.class }, new Object[] { category });
    }

    public void setCategoryLocalImpl(String category) {
        writeLog("Name::setCategoryLocal(" + category + ")");
    }

    public String getComment() {
        return (String) invoke(this, "getCommentImpl", null, null);
    }

    /**
     * The comment is kept in the entry's format text, and setCommentImpl writes it back there.
     */
    public String getCommentImpl() {
        writeLog("Name::getComment");
        return name.getFormat();
    }

    public void setComment(String comment) {
        invoke(this, "setCommentImpl", new Class<?>[] { String.class }, new Object[] { comment });
    }

    public void setCommentImpl(String comment) {
        writeLog("Name::setComment(" + comment + ")");
        name.setFormat(comment);
    }

    public int getIndex() {
        return (Integer) invoke(this, "getIndexImpl", null, null);
    }

    /**
     * Compares this name's text with each definition's text and returns a 1-based position. If two
     * definitions share the text, the higher position wins because the scan runs from the end.
     */
    public int getIndexImpl() {
        writeLog("Name::getIndex");
        String str = getName();
        // For example, with 4 definitions and a match at i = 2, the method returns 3. If nothing
        // matches, MacroRunException is thrown.
        for (int i = mNames.getCount() - 1; i >= 0; i--) {
            if (((NameManager2) mNames).getDefinitionAt(i).getHtml().equals(str)) {
                return i + 1;
            }
        }
        throw new MacroRunException("要求对象");
    }

    public int getMacroType() {
        return (Integer) invoke(this, "getMacroTypeImpl", null, null);
    }

    public int getMacroTypeImpl() {
        writeLog("Name::getMacroType");
        return 0;
    }

    public void setMacroType(int macroType) {
        invoke(this, "setMacroTypeImpl", new Class<?>[] { Integer.TYPE }, new Object[] { Integer.valueOf(macroType) });
    }

    public void setMacroTypeImpl(int macroType) {
        writeLog("Name::setMacroType(" + macroType + ")");
    }

    public String getName() {
        return (String) invoke(this, "getNameImpl", null, null);
    }

    /**
     * The entry's HTML text is used as the name; getIndexImpl and deleteImpl match on the same
     * value.
     */
    public String getNameImpl() {
        writeLog("Name::getName");
        return name.getHtml();
    }

    public void setName(String newName) {
        invoke(this, "setNameImpl", new Class<?>[] { String.class }, new Object[] { newName });
    }

    /**
     * Renaming is done by calling equalsData with an empty first argument, and its result is
     * ignored.
     */
    public void setNameImpl(String newName) {
        writeLog("Name::setName(" + newName + ")");
        name.equalsData("", newName);
    }

    public String getNameLocal() {
        return (String) invoke(this, "getNameLocalImpl", null, null);
    }

    public String getNameLocalImpl() {
        writeLog("Name::getNameLocal");
        return getName();
    }

    public void setNameLocal(String newName) {
        invoke(this, "setNameLocalImpl", new Class<?>[] { String.class }, new Object[] { newName });
    }

    public void setNameLocalImpl(String newName) {
        writeLog("Name::setNameLocal(" + newName + ")");
        setName(newName);
    }

    public Object getRefersTo() {
        return invoke(this, "getRefersToImpl", null, null);
    }

    /**
     * The formula text depends on the view passed in, so it follows that view's current reference
     * style; the R1C1 accessors rely on this.
     */
    public Object getRefersToImpl() {
        writeLog("Name::getRefersTo");
        return name.getPasteText(((NameManager2) mNames).getView());
    }

    public void setRefersTo(Object value) {
        invoke(this, "setRefersToImpl", new Class<?>[] { Object.class }, new Object[] { value });
    }

    public void setRefersToImpl(Object value) {
        writeLog("Name::setRefersTo(" + value + ")");
        String refersTo = null;
        // Any non-String value, such as a Range or a number, is passed on as null.
        if (value instanceof String) {
            refersTo = String.valueOf(value);
        }
        name.setPasteText(((NameManager2) mNames).getView(), refersTo);
    }

    public Object getRefersToLocal() {
        return invoke(this, "getRefersToLocalImpl", null, null);
    }

    /**
     * Goes through the public getRefersTo, so the same formula text is returned and logged twice.
     */
    public Object getRefersToLocalImpl() {
        writeLog("Name::getRefersToLocal");
        return getRefersTo();
    }

    public void setRefersToLocal(Object value) {
        invoke(this, "setRefersToLocalImpl", new Class<?>[] { Object.class }, new Object[] { value });
    }

    public void setRefersToLocalImpl(Object value) {
        writeLog("Name::setRefersToLocal(" + value + ")");
        setRefersTo(value);
    }

    public Object getRefersToR1C1() {
        return invoke(this, "getRefersToR1C1Impl", null, null);
    }

    /**
     * The R1C1 flag must be set before the read and restored after it. Otherwise the caller's view
     * would be left in R1C1 style, or the text would come back in the current style.
     */
    public Object getRefersToR1C1Impl() {
        writeLog("Name::getRefersToR1C1");
        SpreadsheetView mBook = ((NameManager2) mNames).getView();
        boolean wasR1C1 = mBook.isR1C1Style();
        mBook.setR1C1(true);
        String refersTo = (String) getRefersTo();
        mBook.setR1C1(wasR1C1);
        return refersTo;
    }

    public void setRefersToR1C1(Object value) {
        invoke(this, "setRefersToR1C1Impl", new Class<?>[] { Object.class }, new Object[] { value });
    }

    /**
     * The value is parsed while the view is in R1C1 style, and the earlier style is restored
     * afterwards.
     */
    public void setRefersToR1C1Impl(Object value) {
        writeLog("Name::setRefersToR1C1(" + value + ")");
        SpreadsheetView mBook = ((NameManager2) mNames).getView();
        boolean wasR1C1 = mBook.isR1C1Style();
        mBook.setR1C1(true);
        setRefersTo(value);
        mBook.setR1C1(wasR1C1);
    }

    public Object getRefersToR1C1Local() {
        return invoke(this, "getRefersToR1C1LocalImpl", null, null);
    }

    public Object getRefersToR1C1LocalImpl() {
        writeLog("Name::getRefersToR1C1Local");
        return getRefersToR1C1();
    }

    public void setRefersToR1C1Local(Object value) {
        invoke(this, "setRefersToR1C1LocalImpl", new Class<?>[] { Object.class }, new Object[] { value });
    }

    /**
     * Non-String values become null here before the R1C1 setter converts them again.
     */
    public void setRefersToR1C1LocalImpl(Object value) {
        writeLog("Name::setRefersToR1C1Local(" + value + ")");
        String refersTo = null;
        if (value instanceof String) {
            refersTo = String.valueOf(value);
        }
        setRefersToR1C1(refersTo);
    }

    public Range getRefersToRange() {
        return (Range) invoke(this, "getRefersToRangeImpl", null, null);
    }

    /**
     * Only the first area returned for the active sheet is used. The sheet named in that area is
     * looked up through the parent, which must be a Workbook for the cast to succeed.
     */
    public Range getRefersToRangeImpl() {
        writeLog("Name::getRefersToRange");
        emo.doors.CellRange[] areas = name.getCopyFormats(((NameManager2) mNames).getView().getActiveSheet());
        if (areas != null) {
            String sheetName = areas[0].sheetName;
            int s_column = areas[0].startColumn;
            int s_row = areas[0].startRow;
            int e_column = areas[0].endColumn;
            int e_row = areas[0].endRow;
            // an open end falls back to the start
            e_column = e_column == -1 ? s_column : e_column;
            e_row = e_row == -1 ? s_row : e_row;

            Worksheet worksheet = (Worksheet) ((Workbook) getParent()).getWorksheets().item(sheetName);
            CellRange cellRange = worksheet.getMWorksheet().getRange((int) s_column, (int) s_row, (int) e_column, (int) e_row);
            return new Range(getApplication(), worksheet, cellRange);
        }
        // A null area list means the name does not resolve to cells, so MacroRunException is
        // thrown.
        throw new MacroRunException("对象错误");
    }

    public String getShortcutKey() {
        return (String) invoke(this, "getShortcutKeyImpl", null, null);
    }

    /**
     * Fixed empty value; setShortcutKeyImpl stores nothing.
     */
    public String getShortcutKeyImpl() {
        writeLog("Name::getShortcutKey");
        return "";
    }

    public void setShortcutKey(String shortcutKey) {
        invoke(this, "setShortcutKeyImpl", new Class<?>[] { String.class }, new Object[] { shortcutKey });
    }

    public void setShortcutKeyImpl(String shortcutKey) {
        writeLog("Name::setShortcutKey(" + shortcutKey + ")");
    }

    public String getValue() {
        return (String) invoke(this, "getValueImpl", null, null);
    }

    /**
     * Value and RefersTo share the same text; the cast assumes getRefersTo returns a String.
     */
    public String getValueImpl() {
        writeLog("Name::getValue");
        return (String) getRefersTo();
    }

    public void setValue(String value) {
        invoke(this, "setValueImpl", new Class<?>[] { String.class }, new Object[] { value });
    }

    public void setValueImpl(String value) {
        writeLog("Name::setValue(" + value + ")");
        setRefersTo(value);
    }

    public boolean isVisible() {
        return (Boolean) invoke(this, "isVisibleImpl", null, null);
    }

    /**
     * Every name reports as visible, and setVisibleImpl changes nothing.
     */
    public boolean isVisibleImpl() {
        writeLog("Name::isVisible");
        return true;
    }

    public void setVisible(boolean visible) {
        invoke(this, "setVisibleImpl", new Class<?>[] { Boolean.TYPE }, new Object[] { Boolean.valueOf(visible) });
    }

    public void setVisibleImpl(boolean visible) {
        writeLog("Name::setVisible(" + visible + ")");
    }

    public void delete() {
        invoke(this, "deleteImpl", null, null);
    }

    /**
     * Removes by name text, the same key getNameImpl returns.
     */
    public void deleteImpl() {
        writeLog("Name::delete");
        mNames.remove(name.getHtml());
    }
}
