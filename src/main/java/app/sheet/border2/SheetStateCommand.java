/*
 * Undoable command that snapshots one sheet's state and exchanges the snapshot with the live sheet
 * on every undo and redo. The mode is fixed at construction by the page-setup sheet name and
 * forceApply. In layout mode it keeps the four layout lists, the page-setup scale and name, and a
 * wrap flag; otherwise it keeps copies of the cells, styles, ranges and note list. swapState finds
 * the sheet again by workbook title and index, swaps the relevant values with the stored ones,
 * keeps what it replaced for the next swap, and marks the sheet dirty.
 */
package app.sheet.border2;

import emo.file.print.PageSetup;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import sheet.edit.Command;

import java.util.Vector;

/**
 * Swaps the saved sheet state, including its page setup in layout mode,
 * with the current one on undo and redo.
 */
public class SheetStateCommand extends Command {
    /**
     * Page-setup scale divided by 100. For a scale of 150 this holds 1.5, and swapState writes
     * back (int) (1.5 * 100) = 150 while storing the replaced scale here.
     */
    private float zoomScale;
    private Vector savedRanges;
    private Vector savedNotes;
    private String sheetName;
    /**
     * Page-setup sheet name to install on the next layout swap; each swap stores the name it
     * replaced here.
     */
    private String pendingText;
    /**
     * savedBandsA to savedBandsD hold the layout cells, styles, ranges and notes, in that order,
     * matching the setLayout calls they are passed to.
     */
    private Vector savedBandsA;
    private Vector savedBandsB;
    private PageSetup formatSettings;   // current sheet's page setup
    private Vector savedBandsC;
    private Vector savedBandsD;
    private int sheetIndex;
    private AppContext2 sheetModel;
    private Vector savedStyles;
    private Vector savedCells;
    /**
     * In the first two layout branches of swapState this records whether the saved layout lists
     * are installed; in the third it is exchanged with the sheet's own wrap setting.
     */
    private boolean wrapEnabled;
    private int anchorCol;
    /**
     * Selects layout mode even when the page-setup sheet name is empty.
     */
    private boolean forceApply;
    private int anchorRow;
    private int rowCount;
    private int colCount;

    private SheetStateCommand(String sheetName, SheetModel2 sheet, boolean forceApply) {
        this.sheetName = sheetName;
        this.sheetIndex = sheet.getIndex();
        this.sheetModel = sheet.getBinder().getApp();
        this.forceApply = forceApply;

        formatSettings = sheet.getPageSetup();
        zoomScale = formatSettings.getScale() / 100.0F;
        pendingText = formatSettings.getSheetName();

        // Layout mode applies when the page setup carries a non-empty sheet name or forceApply is
        // set; swapState repeats the same test against the page setup's current name.
        if (pendingText != null && pendingText.length() > 0 || forceApply) { // layout view
            if (pendingText != null && pendingText.length() > 0) {
                // new Vector takes a copy, so later additions or removals on the sheet's lists do
                // not change the snapshot; a null list stays null.
                this.savedBandsA = sheet.getLayoutCells() == null ? null : new Vector(sheet.getLayoutCells());
                this.savedBandsB = sheet.getLayoutStyles() == null ? null : new Vector(sheet.getLayoutStyles());
                this.savedBandsC = sheet.getLayoutRanges() == null ? null : new Vector(sheet.getLayoutRanges());
                this.savedBandsD = sheet.getLayoutNotes() == null ? null : new Vector(sheet.getLayoutNotes());
            } else {
                // Reached only through forceApply with an empty page-setup name; savedBandsC and
                // savedBandsD are still null here, so both start as empty vectors.
                if (this.savedBandsC == null) {
                    this.savedBandsC = new Vector();
                }

                if (this.savedBandsD == null) {
                    this.savedBandsD = new Vector();
                }

                this.savedRanges = sheet.getRanges() == null ? null : new Vector(sheet.getRanges());
                this.savedNotes = sheet.getNoteList() == null ? null : new Vector(sheet.getNoteList());

                int size = 0;

                if (this.savedRanges != null) {
                    size = this.savedRanges.size();

                    // Each saved range value becomes a triple {value, 0, 1048575}; for a value of
                    // 4 the entry is {4, 0, 1048575}. Notes below follow the same shape with 16383
                    // as the last element.
                    for (int t1 = 0; t1 < size; t1++) {
                        savedBandsC.add(new int[]{(Integer) this.savedRanges.elementAt(t1), 0, 1048575});
                    }
                }

                size = 0;

                if (this.savedNotes != null) {
                    size = this.savedNotes.size();

                    for (int t2 = 0; t2 < size; t2++) {
                        savedBandsD.add(new int[]{(Integer) this.savedNotes.elementAt(t2), 0, 16383});
                    }
                }

                // The built triples are installed on the sheet during construction, before any
                // undo happens.
                sheet.setLayoutRanges(this.savedBandsC);
                sheet.setLayoutNotes(this.savedBandsD);
            }

            wrapEnabled = sheet.isWrapEnabled();
        } else {
            // Outside layout mode only these four lists are copied, and the layout fields stay
            // null.
            this.savedCells = sheet.getCells() == null ? null : new Vector(sheet.getCells());
            this.savedStyles = sheet.getStyles() == null ? null : new Vector(sheet.getStyles());
            this.savedRanges = sheet.getRanges() == null ? null : new Vector(sheet.getRanges());
            this.savedNotes = sheet.getNoteList() == null ? null : new Vector(sheet.getNoteList());
        }
    }

    /**
     * Snapshots the view's active sheet.
     */
    public SheetStateCommand(SpreadsheetView sheet, boolean forceApply) {
        this(sheet.getDocument().getTitle(), sheet.getActiveSheet(), forceApply);
    }

    /**
     * Snapshots the sheet at sheetIndex with forceApply off.
     */
    public SheetStateCommand(SpreadsheetView snapshot, int sheetIndex) {
        this(snapshot.getDocument().getTitle(), snapshot.getSheetByIndex(sheetIndex), false);
    }

    @Override
    public boolean undo() {
        // A refused undo leaves the sheet unchanged.
        if (!super.undo()) {
            return false;
        }

        this.swapState();

        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }

        this.swapState();

        return true;
    }

    /**
     * Swaps the saved state with the sheet's current state.
     */
    private void swapState() {
        // The sheet is looked up again by workbook title and index on each swap.
        SheetModel2 sheetModel = this.sheetModel.getWorkbooks().getByName(this.sheetName).getSpreadsheet()
                .getSheet(this.sheetIndex);
        String s4 = null;

        if (this.formatSettings != null) {
            s4 = this.formatSettings.getSheetName();
        }

        if (s4 != null && s4.length() > 0 || this.forceApply) {
            float layoutTmp = 1.0F;
            boolean flag;
            Vector XaTmp;
            Vector XbTmp;
            Vector XcTmp;
            Vector XdTmp;

            // Three cases follow. With wrapEnabled set and an empty pendingText, the layout lists
            // are removed and the page-setup name is cleared. With wrapEnabled off, the saved
            // lists and name are restored. With both set, everything is exchanged with the sheet,
            // including its wrap setting.
            if (this.pendingText == null || this.pendingText.length() <= 0 || !this.wrapEnabled) {
                if (this.wrapEnabled) {
                    if (this.formatSettings != null) {
                        layoutTmp = this.formatSettings.getScale() / 100.0F;
                        this.formatSettings.setScale((int) (this.zoomScale * 100.0F));
                        this.formatSettings.setSheetName("");
                        // The replaced scale is kept so the next swap can write it back.
                        this.zoomScale = layoutTmp;
                        this.pendingText = s4;
                    }

                    this.wrapEnabled = false;
                    sheetModel.setLayoutCells(null);
                    sheetModel.setLayoutStyles(null);
                    sheetModel.setLayoutRanges(null);
                    sheetModel.setLayoutNotes(null);
                } else {
                    if (this.formatSettings != null) {
                        layoutTmp = this.formatSettings.getScale() / 100.0F;
                        this.formatSettings.setScale((int) (this.zoomScale * 100.0F));
                        this.formatSettings.setSheetName(this.pendingText);
                        this.zoomScale = layoutTmp;
                        this.pendingText = s4;
                    }

                    this.wrapEnabled = true;
                    sheetModel.setLayoutCells(this.savedBandsA);
                    sheetModel.setLayoutStyles(this.savedBandsB);
                    sheetModel.setLayoutRanges(this.savedBandsC);
                    sheetModel.setLayoutNotes(this.savedBandsD);
                }
            } else {
                if (this.formatSettings != null) {
                    layoutTmp = this.formatSettings.getScale() / 100.0F;
                    this.formatSettings.setScale((int) (this.zoomScale * 100.0F));
                    this.formatSettings.setSheetName(this.pendingText);
                    this.zoomScale = layoutTmp;
                    this.pendingText = s4;
                }

                flag = sheetModel.isWrapEnabled();
                sheetModel.setWrapEnabled(this.wrapEnabled);
                this.wrapEnabled = flag;
                // Copies of the live layout lists are taken before the saved ones are installed,
                // and then become the saved ones for the next swap.
                XaTmp = sheetModel.getLayoutCells() == null ? null : new Vector(sheetModel.getLayoutCells());
                XbTmp = sheetModel.getLayoutStyles() == null ? null : new Vector(sheetModel.getLayoutStyles());
                XcTmp = sheetModel.getLayoutRanges() == null ? null : new Vector(sheetModel.getLayoutRanges());
                XdTmp = sheetModel.getLayoutNotes() == null ? null : new Vector(sheetModel.getLayoutNotes());

                sheetModel.setLayoutCells(this.savedBandsA);
                sheetModel.setLayoutStyles(this.savedBandsB);
                sheetModel.setLayoutRanges(this.savedBandsC);
                sheetModel.setLayoutNotes(this.savedBandsD);
                this.savedBandsA = XaTmp;
                this.savedBandsB = XbTmp;
                this.savedBandsC = XcTmp;
                this.savedBandsD = XdTmp;
            }
        } else {
            // Copies of the live lists are taken before the saved lists are written, then kept as
            // the snapshot for the next swap.
            Vector savedCells = sheetModel.getCells() == null ? null : new Vector(sheetModel.getCells());
            Vector savedStyles = sheetModel.getStyles() == null ? null : new Vector(sheetModel.getStyles());
            Vector savedRanges = sheetModel.getRanges() == null ? null : new Vector(sheetModel.getRanges());
            Vector savedNotes = sheetModel.getNoteList() == null ? null : new Vector(sheetModel.getNoteList());

            sheetModel.setRanges(this.savedRanges);
            sheetModel.setNotes(this.savedNotes);
            sheetModel.setCells(this.savedCells);
            sheetModel.setStyles(this.savedStyles);

            this.savedCells = savedCells;
            this.savedStyles = savedStyles;
            this.savedRanges = savedRanges;
            this.savedNotes = savedNotes;
        }

        // Both dirty flags are set after every swap, whichever branch ran.
        sheetModel.markDirty(1073741824L);
        sheetModel.markDirty(33554432L);
    }

    @Override
    public void dispose() {
        super.dispose();

        // With sheetName and sheetModel nulled, swapState can no longer find the sheet, so dispose
        // must come after the last undo or redo.
        sheetName = null;

        if (this.savedCells != null) {
            this.savedCells.clear();
            this.savedCells = null;
        }

        if (this.savedStyles != null) {
            this.savedStyles.clear();
            this.savedStyles = null;
        }

        if (this.savedRanges != null) {
            this.savedRanges.clear();
            this.savedRanges = null;
        }

        if (this.savedNotes != null) {
            this.savedNotes.clear();
            this.savedNotes = null;
        }

        if (this.savedBandsA != null) {
            this.savedBandsA.clear();
            this.savedBandsA = null;
        }

        if (this.savedBandsB != null) {
            this.savedBandsB.clear();
            this.savedBandsB = null;
        }

        if (this.savedBandsC != null) {
            this.savedBandsC.clear();
            this.savedBandsC = null;
        }

        if (this.savedBandsD != null) {
            this.savedBandsD.clear();
            this.savedBandsD = null;
        }

        this.formatSettings = null;
        this.sheetModel = null;
    }
}
