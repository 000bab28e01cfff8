package app.sheet.fill;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.ActionInfo;
import emo.spreadsheet.CalcEvent;
import emo.spreadsheet.SheetActionListener;
import emo.spreadsheet.SheetEventAdapter;
import emo.system.MessageBox;

import app.names.DefinedName;
import app.props.CellAddress;
import app.sheet.calc.RecalcController;
import app.sheet.border2.ListChangeUndo;
import app.sheet.edit2.SheetReference;
import formula.eval.FormulaFormatter;
import game.commonkit.CellReferenceParser;
import sheet.edit.CompoundEdit;
import sheet.formula.text.CellRef;
import sheet.formula.text.FormulaUtil;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/**
 * The defined names of one workbook: the names the user gives to ranges and formulas, and the
 * names a sheet's print settings stand under (its print area and its print titles). It is the
 * book's handler in slot 3. A name is global (scope -1) or local to one sheet (scope = that
 * sheet's position in the book); a lookup from a sheet finds the sheet's own name first.
 */
public class PrintNames extends SheetEventAdapter implements SheetActionListener {

    /** The handler slot of the book that holds its names. */
    public static final int LAYOUT_MODE = 3;

    /** The local name that holds a sheet's print area. */
    public static final String PRINT_AREA = "Print_Area";

    /** The local name that holds a sheet's print titles (repeated columns, then rows). */
    public static final String PRINT_TITLES = "Print_Titles";

    /** Collects the undo steps of name changes while a name dialog is open; null otherwise. */
    private static CompoundEdit sink;

    /**
     * The cells (CellRef each) whose formulas use the name last given to updateCellsForName; the
     * caller empties it before that call and reads it right after.
     */
    public static Vector changedCells;

    private final SpreadsheetView book;
    private Vector names = new Vector();
    private final Vector listeners = new Vector();
    private DefinedName current;
    private boolean enabled = true;

    /**
     * Makes the name list of a book and registers it as the book's handler in slot 3.
     */
    public PrintNames(SpreadsheetView book) {
        this(book, false);
    }

    /**
     * Makes the name list of a book; with load set it takes over the names the book saved.
     */
    public PrintNames(SpreadsheetView book, boolean load) {
        this.book = book;
        if (load) {
            Object[] saved = book.getDoorValues(0, 21);
            for (int i = 0; saved != null && i < saved.length; i++) {
                if (saved[i] instanceof DefinedName) {
                    names.add(saved[i]);
                }
            }
        }
        book.addEntry(this);
    }

    // ---------------------------------------------------------------- finding the list

    /** The name list of a book, or null when the book has none yet. */
    public static PrintNames find(SpreadsheetView book) {
        return book == null ? null : (PrintNames) book.findEntry(LAYOUT_MODE);
    }




    /** The name list of a book; with create set, one is made when the book has none. */
    public static PrintNames getOrCreate(SpreadsheetView book, boolean create) {
        PrintNames names = find(book);
        if (names == null && create && book != null) {
            names = new PrintNames(book);
        }
        return names;
    }


    /** The name of any scope in a book that has the given text, or null. */
    public static DefinedName find(SpreadsheetView book, String name) {
        PrintNames list = find(book);
        if (list == null || name == null) {
            return null;
        }
        for (int i = 0; i < list.names.size(); i++) {
            DefinedName dn = (DefinedName) list.names.get(i);
            if (dn.isFormatSupported(name)) {
                return dn;
            }
        }
        return null;
    }

    /** The name of the given scope (-1 for the book, else a sheet position), or null. */
    public static DefinedName findNameFor(SpreadsheetView book, int scope, String name) {
        PrintNames list = find(book);
        return list == null ? null : list.lookup(scope, name);
    }

    // ---------------------------------------------------------------- the list itself

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The name last defined or changed through this list, or null. */
    public DefinedName getCurrent() {
        return current;
    }

    /** The print area of a sheet, or null when it has none. */
    public DefinedName find(SheetModel2 sheet) {
        return lookup(scopeOf(sheet), PRINT_AREA);
    }

    /** Every name of the book, in the order they were defined. */
    public Vector getAllNames() {
        return names;
    }

    public void addName(DefinedName name) {
        record();
        names.add(name);
        current = name;
        changed();
    }

    public void removeName(DefinedName name) {
        record();
        names.remove(name);
        if (current == name) {
            current = null;
        }
        changed();
    }

    /** Replaces every name at once (an undo step switching back to a saved list). */
    public void setNames(Vector list) {
        names = list != null ? new Vector(list) : new Vector();
        current = null;
        changed();
    }

    /** Drops the resolved ranges of every name, after sheets were renamed or moved. */
    public void reload() {
        for (int i = 0; i < names.size(); i++) {
            ((DefinedName) names.get(i)).clear();
        }
    }

    /** Removes the names local to sheets that are being deleted. */
    public void removeNamesForSheets(SheetModel2[] sheets) {
        if (sheets == null) {
            return;
        }
        boolean recorded = false;
        for (int s = 0; s < sheets.length; s++) {
            int scope = scopeOf(sheets[s]);
            for (int i = names.size() - 1; i >= 0 && scope != -1; i--) {
                if (((DefinedName) names.get(i)).getSize() == scope) {
                    if (!recorded) {
                        record();
                        recorded = true;
                    }
                    names.remove(i);
                }
            }
        }
        if (recorded) {
            changed();
        }
    }

    /** Registers a listener that hears of the book's sheet actions after the names followed them. */
    public void addListener(SheetActionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    // ---------------------------------------------------------------- lookups by name

    /** The name a sheet sees under the given text: its own local name first, then the global one. */
    public DefinedName findName(SheetModel2 sheet, String name) {
        DefinedName dn = sheet != null ? lookup(scopeOf(sheet), name) : null;
        return dn != null ? dn : lookup(-1, name);
    }

    /** Whether a name of exactly this scope (null for the book) has the given text. */
    public boolean containsName(SheetModel2 scope, String name) {
        return lookup(scope == null ? -1 : scopeOf(scope), name) != null;
    }

    /** The value a name stands for: the value of the first cell it refers to, or null. */
    public Object getNameValue(SheetModel2 sheet, String name) {
        DefinedName dn = findName(sheet, name);
        CellRange[] ranges = dn != null ? dn.getRanges(sheet) : null;
        if (ranges == null || ranges.length == 0) {
            return null;
        }
        SheetModel2 target = dn.copyCell(sheet);
        return (target != null ? target : sheet).getCellValue(ranges[0].getStartRow(), ranges[0].getStartColumn(), false);
    }

    // ---------------------------------------------------------------- lookups by range

    /** The name a sheet sees that covers exactly the given range, local names first; or null. */
    public String nameAt(SheetModel2 sheet, int row, int col, int lastRow, int lastCol) {
        int scope = scopeOf(sheet);
        DefinedName global = null;
        for (int i = 0; i < names.size(); i++) {
            DefinedName dn = (DefinedName) names.get(i);
            int s = dn.getSize();
            if ((s == scope || s == -1) && !isPrintName(dn.getText()) && dn.copyRange(sheet, row, col, lastRow, lastCol)) {
                if (s == scope) {
                    return dn.getText();
                }
                if (global == null) {
                    global = dn;
                }
            }
        }
        return global != null ? global.getText() : null;
    }

    /** The position in the given names of the first that covers exactly the range on the book's active sheet, or -1. */
    public static int indexOfNameAt(SpreadsheetView book, int row, int col, int lastRow, int lastCol, Object[] list) {
        SheetModel2 sheet = book.getActiveSheet();
        for (int i = 0; list != null && i < list.length; i++) {
            if (list[i] instanceof DefinedName && ((DefinedName) list[i]).copyRange(sheet, row, col, lastRow, lastCol)) {
                return i;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------- lists of names

    /** The names a sheet can use (the global ones and its own), print names left out. */
    public String[] getNames(SheetModel2 sheet) {
        int scope = scopeOf(sheet);
        Vector out = new Vector();
        for (int i = 0; i < names.size(); i++) {
            DefinedName dn = (DefinedName) names.get(i);
            if ((dn.getSize() == -1 || dn.getSize() == scope) && !isPrintName(dn.getText()) && !out.contains(dn.getText())) {
                out.add(dn.getText());
            }
        }
        return (String[]) out.toArray(new String[out.size()]);
    }

    /**
     * The names a sheet can use as rows: element 0 holds one String[] a name (its text, its
     * reference, the scope's sheet name or "" for the book, its comment).
     */
    public Vector[] collectNameRowsFor(SheetModel2 sheet) {
        int scope = scopeOf(sheet);
        Vector rows = new Vector();
        for (int i = 0; i < names.size(); i++) {
            DefinedName dn = (DefinedName) names.get(i);
            if ((dn.getSize() == -1 || dn.getSize() == scope) && !isPrintName(dn.getText())) {
                SheetModel2 owner = dn.getSize() == -1 ? null : sheetAt(book, dn.getSize());
                rows.add(new String[] {dn.getText(), referenceText(dn, sheet),
                        owner == null ? "" : owner.getName(), dn.getFormat()});
            }
        }
        return new Vector[] {rows};
    }

    /** The names usable from the book's active sheet. */
    public static String[] listUsableNames(SpreadsheetView book) {
        PrintNames list = find(book);
        return list == null ? new String[0] : list.getNames(book.getActiveSheet());
    }

    /** The live list of a book's defined names (DefinedName), or null when the book has none yet. */
    public static Vector namesOf(SpreadsheetView book) {
        PrintNames list = find(book);
        return list == null ? null : list.names;
    }

    /** The text of every name of a book, each scope's own (a text may stand more than once). */
    public static Vector collectNames(SpreadsheetView book) {
        Vector out = new Vector();
        PrintNames list = find(book);
        for (int i = 0; list != null && i < list.names.size(); i++) {
            out.add(((DefinedName) list.names.get(i)).getText());
        }
        return out;
    }

    /** Whether a text stands at most once in a list of names (compared as names are, ignoring case). */
    public static boolean isNameUnique(Vector list, String name) {
        int count = 0;
        for (int i = 0; list != null && i < list.size(); i++) {
            if (name != null && name.equalsIgnoreCase(String.valueOf(list.get(i)))) {
                count++;
            }
        }
        return count <= 1;
    }

    // ---------------------------------------------------------------- defining names

    /** Defines (or redefines) a global name of a book as the given reference or formula. */
    public static void defineName(SpreadsheetView book, String name, String reference) {
        getOrCreate(book, true).define(-1, name, reference, null, true);
    }

    /** Defines a global name only when the book has none of that text. */
    public static void defineNameOnly(SpreadsheetView book, String name, String reference) {
        getOrCreate(book, true).define(-1, name, reference, null, false);
    }

    /** Gives an existing name of the book a new reference; false when there is no such name or the reference is wrong. */
    public static boolean modify(SpreadsheetView book, String name, String reference) {
        PrintNames list = find(book);
        SheetModel2 sheet = book.getActiveSheet();
        DefinedName dn = list != null ? list.findName(sheet, name) : null;
        if (dn == null) {
            return false;
        }
        SheetStorage storage = parseReference(sheet, reference);
        if (storage == null) {
            return false;
        }
        list.record();
        dn.setSource(storage);
        list.current = dn;
        return true;
    }

    /** Names the current selection of a sheet with a global name. */
    public void add(SheetModel2 sheet, String name) {
        define(-1, name, buildNameFormula(sheet), null, true);
    }

    /** Names the current selection of a sheet with a global name of its book. */
    public static void setNameFormula(SheetModel2 sheet, String name) {
        getOrCreate(sheet.getSpreadsheetView(), true).add(sheet, name);
    }

    /**
     * Defines a name from the name dialog: its text, the sheet name of its scope (null for the
     * book), its reference and its comment. With initialValues (the edited name's text, scope,
     * reference and comment at 0, 1, 2 and 4) the old name gives way to the new one. False when
     * the reference is wrong.
     */
    public static boolean setCellNameAndValue(SpreadsheetView book, String name, String scope, String reference,
            String comment, Object[] initialValues) {
        SheetModel2 sheet = scope != null ? book.getSheetByName(scope) : null;
        SheetStorage storage = parseReference(sheet != null ? sheet : book.getActiveSheet(), reference);
        if (storage == null) {
            MessageBox.show("w10070");
            return false;
        }
        PrintNames list = getOrCreate(book, true);
        list.record();
        if (initialValues != null) {
            SheetModel2 old = initialValues[1] != null && initialValues[1].toString().length() > 0
                    ? book.getSheetByName(initialValues[1].toString()) : null;
            DefinedName dn = list.lookup(old == null ? -1 : list.scopeOf(old), initialValues[0].toString());
            list.names.remove(dn);
        }
        DefinedName dn = new DefinedName(name, sheet == null ? -1 : list.scopeOf(sheet), storage);
        dn.setFormat(comment != null ? comment : "");
        list.names.add(dn);
        list.current = dn;
        list.changed();
        return true;
    }

    /** The reference text of a sheet's current selection, as a name is defined from it ("=Sheet1!$A$1:$B$3"). */
    public static String buildNameFormula(SheetModel2 sheet) {
        CellRange[] ranges = sheet.getSelectedRanges();
        StringBuilder out = new StringBuilder("=");
        for (int i = 0; ranges != null && i < ranges.length; i++) {
            if (i > 0) {
                out.append(',');
            }
            out.append(formatReference(sheet.getName(), ranges[i]));
        }
        if (ranges == null || ranges.length == 0) {
            out.append(formatReference(sheet.getName(),
                    new CellRange(sheet.getActiveRow(), sheet.getActiveColumn(), sheet.getActiveRow(), sheet.getActiveColumn())));
        }
        return out.toString();
    }

    /**
     * Asks for a new text for a name that clashes with another name of its scope. The text
     * comes back unchanged when nothing clashes; with auto set the first free text "name_2",
     * "name_3", ... is taken without asking. Null when the user cancels.
     */
    public static String promptNewName(SpreadsheetView book, SheetModel2 sheet, String name, boolean auto) {
        PrintNames list = find(book);
        int scope = list == null || sheet == null ? -1 : list.scopeOf(sheet);
        if (list == null || list.count(scope, name) <= 1) {
            return name;
        }
        String text = name;
        for (int n = 2; list.count(scope, text) > 0; n++) {
            text = name + "_" + n;
        }
        while (!auto) {
            text = JOptionPane.showInputDialog(null, name, text);
            if (text == null || (SheetReference.isValidDefinedName(text) && list.count(scope, text) == 0)) {
                break;
            }
        }
        return text;
    }

    // ---------------------------------------------------------------- references

    /** The reference or formula text parsed on a sheet into the storage a name keeps; null when it is wrong. */
    public static SheetStorage parseReference(SheetModel2 sheet, String formula) {
        if (sheet == null || formula == null || formula.trim().length() == 0) {
            return null;
        }
        String text = formula.trim();
        return FormulaUtil.evaluateRange(text.charAt(0) == '=' ? text.substring(1) : text, sheet, 0, 0);
    }

    /**
     * The range a text stands for in a book: a name the active sheet sees (its first range), or
     * an A1 reference, with or without a sheet. Null when it is neither.
     */
    public static CellAddress parseRange(SpreadsheetView book, String text) {
        return parseRangeOnSheet(book, book.getActiveSheet(), text);
    }

    /** As {@link #parseRange}, with the given sheet as the one the text is read on. */
    public static CellAddress parseRangeOnSheet(SpreadsheetView book, SheetModel2 sheet, String text) {
        if (sheet == null || text == null || text.trim().length() == 0) {
            return null;
        }
        text = text.trim();
        if (text.charAt(0) == '=') {
            text = text.substring(1);
        }
        PrintNames list = find(book);
        DefinedName dn = list != null ? list.findName(sheet, text) : null;
        if (dn != null) {
            CellRange[] ranges = dn.getRanges(sheet);
            SheetModel2 target = dn.copyCell(sheet);
            return ranges == null || ranges.length == 0 ? null
                    : toAddress(book, target != null ? target : sheet, ranges[0], text);
        }
        CellRange range = CellReferenceParser.parseReferenceDefault(text, sheet);
        if (range == null) {
            return null;
        }
        SheetModel2 target = range.sheetName != null && range.sheetName.length() > 0
                ? book.getSheetByName(range.sheetName) : sheet;
        return target == null ? null : toAddress(book, target, range, text);
    }

    /** The reference of a name the active sheet sees, without its '='; "" when the text is no name. */
    public static String resolveNameRef(SpreadsheetView book, String text) {
        PrintNames list = find(book);
        SheetModel2 sheet = book.getActiveSheet();
        DefinedName dn = list != null && text != null ? list.findName(sheet, text.trim()) : null;
        if (dn == null) {
            return "";
        }
        String ref = referenceText(dn, sheet);
        return ref.startsWith("=") ? ref.substring(1) : ref;
    }

    // ---------------------------------------------------------------- print area and titles

    /** The first range of a sheet's print area, or null. */
    public static CellAddress getPrintAreaRange(SpreadsheetView book, SheetModel2 sheet) {
        CellAddress[] all = getPrintAreaRanges(book, sheet);
        return all == null ? null : all[0];
    }

    /** The ranges of a sheet's print area, or null when it has none. */
    public static CellAddress[] getPrintAreaRanges(SpreadsheetView book, SheetModel2 sheet) {
        return ranges(book, sheet, PRINT_AREA, 0);
    }

    /** The print area of the sheet of the given name, or null. */
    public static CellAddress findPrintArea(SpreadsheetView book, String sheetName) {
        SheetModel2 sheet = book.getSheetByName(sheetName);
        return sheet == null ? null : getPrintAreaRange(book, sheet);
    }

    /** The reference text of a sheet's print area, or "" when it has none. */
    public static String getPrintAreaRef(SpreadsheetView book, SheetModel2 sheet) {
        PrintNames list = find(book);
        DefinedName dn = list != null ? list.lookup(list.scopeOf(sheet), PRINT_AREA) : null;
        return dn == null ? "" : referenceText(dn, sheet);
    }

    /**
     * Sets a sheet's print area to a reference ("" or null clears it); with record set, the
     * change goes to the undo sink of an open name dialog.
     */
    public static void setPrintArea(SpreadsheetView book, SheetModel2 sheet, String reference, boolean record) {
        PrintNames list = getOrCreate(book, true);
        int scope = list.scopeOf(sheet);
        if (reference == null || reference.trim().length() == 0) {
            DefinedName dn = list.lookup(scope, PRINT_AREA);
            if (dn != null) {
                if (record) {
                    list.record();
                }
                list.names.remove(dn);
                list.changed();
            }
            return;
        }
        list.define(scope, PRINT_AREA, qualify(sheet, reference), null, true, record);
    }

    /**
     * Sets a sheet's print titles: titles[0] the columns to repeat, titles[1] the rows, each a
     * reference or "" for none.
     */
    public static void setPrintTitles(SpreadsheetView book, SheetModel2 sheet, String[] titles) {
        PrintNames list = getOrCreate(book, true);
        StringBuilder ref = new StringBuilder();
        for (int i = 0; titles != null && i < titles.length && i < 2; i++) {
            if (titles[i] != null && titles[i].trim().length() > 0) {
                if (ref.length() > 0) {
                    ref.append(',');
                }
                ref.append(qualify(sheet, titles[i]));
            }
        }
        int scope = list.scopeOf(sheet);
        if (ref.length() == 0) {
            DefinedName dn = list.lookup(scope, PRINT_TITLES);
            if (dn != null) {
                list.record();
                list.names.remove(dn);
                list.changed();
            }
            return;
        }
        list.define(scope, PRINT_TITLES, ref.toString(), null, true);
    }

    /** The columns a sheet repeats on each printed page, or null. */
    public static CellAddress getRepeatColumnsRange(SpreadsheetView book, SheetModel2 sheet) {
        CellAddress[] all = ranges(book, sheet, PRINT_TITLES, 1);
        return all == null ? null : all[0];
    }

    /** The rows a sheet repeats on each printed page, or null. */
    public static CellAddress getRepeatRowsRange(SpreadsheetView book, SheetModel2 sheet) {
        CellAddress[] all = ranges(book, sheet, PRINT_TITLES, 2);
        return all == null ? null : all[0];
    }

    public static String getRepeatColumnsRef(SpreadsheetView book, SheetModel2 sheet) {
        CellAddress range = getRepeatColumnsRange(book, sheet);
        return range == null ? "" : formatReference(sheet.getName(), range);
    }

    public static String getRepeatRowsRef(SpreadsheetView book, SheetModel2 sheet) {
        CellAddress range = getRepeatRowsRange(book, sheet);
        return range == null ? "" : formatReference(sheet.getName(), range);
    }

    // ---------------------------------------------------------------- cells using a name

    /**
     * Adds to changedCells every formula cell of the sheet's book whose formula uses the name, so
     * that they can be calculated again after the name was defined (state 2), removed (state 0)
     * or changed (state 1); the cells are the same for every state.
     */
    public static void updateCellsForName(SheetModel2 sheet, String name, int state) {
        if (changedCells == null) {
            changedCells = new Vector();
        }
        if (sheet == null || name == null || name.length() == 0) {
            return;
        }
        Vector sheets = sheet.getSheet().getSheets();
        for (int m = 0; m < sheets.size(); m++) {
            SheetModel2 model = (SheetModel2) sheets.get(m);
            int lastRow = model.getLastRow();
            int lastCol = model.getLastColumn();
            for (int r = 0; r <= lastRow; r++) {
                for (int c = 0; c <= lastCol; c++) {
                    Object value = model.getCellValue(r, c, true);
                    if (value instanceof SheetStorage
                            && usesName(FormulaFormatter.toText((SheetStorage) value, model, r, c), name)) {
                        changedCells.add(new CellRef(model.getName(), model.getIndex(), r, c));
                    }
                }
            }
        }
    }

    /**
     * Whether the formula text holds the name as a whole word outside quoted text, not followed by
     * '!' (that would be a sheet name); names compare without regard to case.
     */
    private static boolean usesName(String formula, String name) {
        if (formula == null) {
            return false;
        }
        String text = formula.toUpperCase();
        String key = name.toUpperCase();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '"') {
                quoted = !quoted;
            } else if (!quoted && text.startsWith(key, i)
                    && (i == 0 || !isNameChar(text.charAt(i - 1)))
                    && (i + key.length() == text.length() || !isNameChar(text.charAt(i + key.length()))
                            && text.charAt(i + key.length()) != '!')) {
                return true;
            }
        }
        return false;
    }

    private static boolean isNameChar(char ch) {
        return Character.isLetterOrDigit(ch) || ch == '_' || ch == '.' || ch == '\\';
    }

    // ---------------------------------------------------------------- applying names

    /** A cell reference or range in formula text, with its sheet when it has one. */
    private static final Pattern REFERENCE = Pattern.compile(
            "(?:('(?:[^']|'')+'|[A-Za-z_][\\w.]*)!)?(\\$?[A-Za-z]{1,3}\\$?\\d+(?::\\$?[A-Za-z]{1,3}\\$?\\d+)?)");

    /**
     * Replaces, in the formulas of the cells of the ranges, every reference that is exactly the
     * range of a name by that name (relative or absolute alike). The names are those given, or,
     * with names null, every name the sheet sees. The changes go into edit when it is not null.
     * True when a formula changed.
     */
    public static boolean applyNames(SpreadsheetView book, SheetModel2 sheet, String[] names, Vector ranges,
            CompoundEdit edit) {
        PrintNames list = find(book);
        if (list == null || sheet == null || ranges == null) {
            return false;
        }
        Vector candidates = new Vector();
        if (names == null) {
            for (int i = 0; i < list.names.size(); i++) {
                DefinedName dn = (DefinedName) list.names.get(i);
                if (dn.getSize() == -1 || dn.getSize() == list.scopeOf(sheet)) {
                    candidates.add(dn);
                }
            }
        } else {
            for (int i = 0; i < names.length; i++) {
                DefinedName dn = list.findName(sheet, names[i]);
                if (dn != null) {
                    candidates.add(dn);
                }
            }
        }
        java.util.Map targets = new java.util.HashMap();
        for (int i = 0; i < candidates.size(); i++) {
            DefinedName dn = (DefinedName) candidates.get(i);
            CellRange[] rs = dn.getRanges(sheet);
            if (rs != null && rs.length == 1 && !isPrintName(dn.getText())) {
                String key = referenceKey(rs[0].sheetName, rs[0]);
                if (!targets.containsKey(key)) {
                    targets.put(key, dn.getText());
                }
            }
        }
        if (targets.isEmpty()) {
            return false;
        }
        boolean changed = false;
        for (int k = 0; k < ranges.size(); k++) {
            CellRange range = (CellRange) ranges.get(k);
            if (range == null) {
                continue;
            }
            int lastRow = Math.min(range.getEndRow(), sheet.getLastRow());
            int lastCol = Math.min(range.getEndColumn(), sheet.getLastColumn());
            for (int r = range.getStartRow(); r <= lastRow; r++) {
                for (int c = range.getStartColumn(); c <= lastCol; c++) {
                    Object value = sheet.getCellValue(r, c, true);
                    if (!(value instanceof SheetStorage)) {
                        continue;
                    }
                    String formula = FormulaFormatter.toText((SheetStorage) value, sheet, r, c);
                    String named = replaceReferences(formula, sheet.getName(), targets);
                    if (named == null) {
                        continue;
                    }
                    SheetStorage storage = FormulaUtil.evaluateRange(
                            named.startsWith("=") ? named.substring(1) : named, sheet, r, c);
                    if (storage != null) {
                        if (edit != null) {
                            sheet.setCellValueWith(r, c, storage, edit);
                        } else {
                            sheet.setCellValue(r, c, storage);
                        }
                        changed = true;
                    }
                }
            }
        }
        return changed;
    }

    /**
     * The formula with each reference found in targets (keyed by referenceKey) replaced by the
     * name it maps to, leaving quoted text alone; null when nothing was replaced.
     */
    private static String replaceReferences(String formula, String sheetName, java.util.Map targets) {
        if (formula == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        boolean replaced = false;
        int i = 0;
        while (i < formula.length()) {
            char ch = formula.charAt(i);
            if (ch == '"') {
                int end = formula.indexOf('"', i + 1);
                end = end < 0 ? formula.length() : end + 1;
                out.append(formula, i, end);
                i = end;
                continue;
            }
            Matcher m = REFERENCE.matcher(formula);
            m.region(i, formula.length());
            if ((i == 0 || !isNameChar(formula.charAt(i - 1))) && m.lookingAt()
                    && (m.end() == formula.length() || !isNameChar(formula.charAt(m.end()))
                            && formula.charAt(m.end()) != '(')) {
                String sheetPart = m.group(1);
                if (sheetPart != null && sheetPart.startsWith("'")) {
                    sheetPart = sheetPart.substring(1, sheetPart.length() - 1).replace("''", "'");
                }
                String name = (String) targets.get(
                        (sheetPart != null ? sheetPart : sheetName).toUpperCase() + "!" + m.group(2).replace("$", "").toUpperCase());
                if (name != null) {
                    out.append(name);
                    replaced = true;
                } else {
                    out.append(m.group());
                }
                i = m.end();
                continue;
            }
            out.append(ch);
            i++;
        }
        return replaced ? out.toString() : null;
    }

    /** "SHEET1!A1:B2" for a range: sheet and cells in capitals, no '$', one cell without ':'. */
    private static String referenceKey(String sheetName, CellRange r) {
        StringBuilder out = new StringBuilder(sheetName == null ? "" : sheetName.toUpperCase()).append('!');
        out.append(columnName(r.getStartColumn())).append(r.getStartRow() + 1);
        if (r.getEndRow() != r.getStartRow() || r.getEndColumn() != r.getStartColumn()) {
            out.append(':').append(columnName(r.getEndColumn())).append(r.getEndRow() + 1);
        }
        return out.toString();
    }

    /**
     * Brings a book up to date after a name's area came back through undo or redo: with recalc
     * set the formulas are calculated again (only those using the name, where the area is a
     * name's text), with repaint set the book is painted again.
     */
    public static void refreshArea(Object area, SpreadsheetView book, boolean recalc, boolean repaint) {
        if (book == null) {
            return;
        }
        if (recalc) {
            if (area instanceof String) {
                changedCells = new Vector();
                updateCellsForName(book.getActiveSheet(), (String) area, 1);
                if (!changedCells.isEmpty()) {
                    RecalcController.applyReferences(book,
                            (CellRef[]) changedCells.toArray(new CellRef[changedCells.size()]));
                }
            } else {
                RecalcController.applyAllSheetCells(book);
            }
        }
        if (repaint) {
            book.repaint();
        }
    }

    // ---------------------------------------------------------------- undo sink

    /** Installs (or, with null, removes) the edit that collects the undo steps of name changes. */
    public static void setSink(CompoundEdit edit) {
        sink = edit;
    }

    /** Whether names changed since the undo sink was installed. */
    public boolean isEditing() {
        return sink != null && !sink.isEmpty();
    }

    // ---------------------------------------------------------------- the book's handler

    public int getLayoutMode() {
        return LAYOUT_MODE;
    }

    /** Sheets deleted (action 3) take their local names with them; listeners hear of every action after. */
    public void onSheetAction(ActionInfo action, CompoundEdit edit) {
        if (action.getType() == 3) {
            removeNamesForSheets(action.getCells());
        }
        for (int i = 0; i < listeners.size(); i++) {
            ((SheetActionListener) listeners.get(i)).onSheetAction(action, edit);
        }
    }

    /** Names keep no cell styles. */
    public void applyStyle(CalcEvent event, CompoundEdit edit) {
    }

    /** Names give no value to cell events. */
    public Object fetchValue(CalcEvent event, boolean isSheet) {
        return null;
    }

    /** Names hold no cell ids to compact when the book tidies its cells. */
    public void markFlags(int[] span, boolean[][] area) {
    }

    public void dispose() {
        names.clear();
        listeners.clear();
        current = null;
    }

    // ---------------------------------------------------------------- helpers

    private void define(int scope, String name, String reference, String comment, boolean replace) {
        define(scope, name, reference, comment, replace, true);
    }

    /** Adds a name of a scope, or gives the existing one the new reference when replace is set. */
    private void define(int scope, String name, String reference, String comment, boolean replace, boolean undo) {
        SheetModel2 sheet = scope == -1 ? book.getActiveSheet() : sheetAt(book, scope);
        SheetStorage storage = parseReference(sheet, reference);
        if (storage == null || name == null) {
            return;
        }
        DefinedName dn = lookup(scope, name);
        if (dn != null && !replace) {
            return;
        }
        if (undo) {
            record();
        }
        if (dn == null) {
            dn = new DefinedName(name, scope, storage);
            names.add(dn);
        } else {
            dn.setSource(storage);
        }
        if (comment != null) {
            dn.setFormat(comment);
        }
        current = dn;
        changed();
    }

    private DefinedName lookup(int scope, String name) {
        for (int i = 0; name != null && i < names.size(); i++) {
            DefinedName dn = (DefinedName) names.get(i);
            if (dn.getSize() == scope && dn.isFormatSupported(name)) {
                return dn;
            }
        }
        return null;
    }

    private int count(int scope, String name) {
        int n = 0;
        for (int i = 0; i < names.size(); i++) {
            DefinedName dn = (DefinedName) names.get(i);
            if (dn.getSize() == scope && dn.isFormatSupported(name)) {
                n++;
            }
        }
        return n;
    }

    /** The scope of a sheet's local names: its position in the book, or -1. */
    private int scopeOf(SheetModel2 sheet) {
        return sheet == null ? -1 : book.getSheets().indexOf(sheet);
    }

    private static SheetModel2 sheetAt(SpreadsheetView book, int index) {
        Vector sheets = book.getSheets();
        return index >= 0 && index < sheets.size() ? (SheetModel2) sheets.get(index) : null;
    }

    private static boolean isPrintName(String name) {
        return PRINT_AREA.equalsIgnoreCase(name) || PRINT_TITLES.equalsIgnoreCase(name);
    }

    /** Puts the undo step of a name change into the sink, before the change. */
    private void record() {
        if (sink != null) {
            sink.add(new ListChangeUndo(book, names));
        }
    }

    /** Keeps the book's saved copy of the names in step with the list. */
    private void changed() {
        book.setPendingData(names);
    }

    /**
     * The ranges of a sheet's local name as addresses; part 1 keeps only whole columns, part 2
     * only whole rows, 0 all. Null when there are none.
     */
    private static CellAddress[] ranges(SpreadsheetView book, SheetModel2 sheet, String name, int part) {
        PrintNames list = find(book);
        DefinedName dn = list != null && sheet != null ? list.lookup(list.scopeOf(sheet), name) : null;
        CellRange[] ranges = dn != null ? dn.getRanges(sheet) : null;
        Vector out = new Vector();
        for (int i = 0; ranges != null && i < ranges.length; i++) {
            if (part == 0 || (part == 1 ? ranges[i].isEntireColumn() : ranges[i].isEntireRow())) {
                out.add(toAddress(book, sheet, ranges[i], name));
            }
        }
        return out.isEmpty() ? null : (CellAddress[]) out.toArray(new CellAddress[out.size()]);
    }

    private static CellAddress toAddress(SpreadsheetView book, SheetModel2 sheet, CellRange range, String text) {
        int index = book.getSheets().indexOf(sheet);
        return new CellAddress(index, index, range.getStartRow(), range.getEndRow(), range.getStartColumn(),
                range.getEndColumn(), text, sheet.getName());
    }

    /** The reference text of a name, with its '=', read on a sheet. */
    private static String referenceText(DefinedName dn, SheetModel2 sheet) {
        SheetStorage storage = dn.getStorage();
        return storage == null ? "=" : "=" + FormulaFormatter.toText(storage, sheet, 0, 0);
    }

    /** A reference with the sheet's name put before each part that has none. */
    private static String qualify(SheetModel2 sheet, String reference) {
        String text = reference.trim();
        if (text.startsWith("=")) {
            text = text.substring(1);
        }
        StringBuilder out = new StringBuilder();
        String[] parts = text.split(",");
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                out.append(',');
            }
            String part = parts[i].trim();
            out.append(part.indexOf('!') < 0 ? quoteSheet(sheet.getName()) + "!" + part : part);
        }
        return out.toString();
    }

    private static String quoteSheet(String name) {
        for (int i = 0; i < name.length(); i++) {
            if (!Character.isLetterOrDigit(name.charAt(i)) && name.charAt(i) != '_') {
                return "'" + name.replace("'", "''") + "'";
            }
        }
        return name;
    }

    /** "Sheet1!$A$1:$B$2", "Sheet1!$A:$B" for whole columns, "Sheet1!$1:$2" for whole rows. */
    static String formatReference(String sheetName, CellRange r) {
        StringBuilder out = new StringBuilder(quoteSheet(sheetName)).append('!');
        if (r.isEntireColumn()) {
            return out.append('$').append(columnName(r.getStartColumn())).append(":$")
                    .append(columnName(r.getEndColumn())).toString();
        }
        if (r.isEntireRow()) {
            return out.append('$').append(r.getStartRow() + 1).append(":$").append(r.getEndRow() + 1).toString();
        }
        out.append('$').append(columnName(r.getStartColumn())).append('$').append(r.getStartRow() + 1);
        if (r.getEndRow() != r.getStartRow() || r.getEndColumn() != r.getStartColumn()) {
            out.append(":$").append(columnName(r.getEndColumn())).append('$').append(r.getEndRow() + 1);
        }
        return out.toString();
    }

    /** "A" for column 0, "Z" for 25, "AA" for 26. */
    static String columnName(int col) {
        StringBuilder out = new StringBuilder();
        for (int c = col; c >= 0; c = c / 26 - 1) {
            out.insert(0, (char) ('A' + c % 26));
        }
        return out.toString();
    }
}
