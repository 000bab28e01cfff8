/*
 * Gathers the formatting that all cells of the current sheet selection share into a FormatSettings
 * for the format dialog, then turns the dialog's edits back into a CellStyle2 of changed fields
 * and applies it. buildAttributes walks each selected range row by row and hands each distinct
 * cell style to mergeFormat, which keeps one common value and one uniform flag per attribute; a
 * cleared flag is reported as "mixed" (-1, 1 or 100). The result is snapshotted in
 * originalAttributes. setStyle compares the dialog's settings with that snapshot, so
 * buildAttributes must run first, and it clears the snapshot afterwards. applyChanges applies the
 * style, records it through FormulaWriter and queues itself with postUpdate so update can replay
 * it.
 */
package app.sheet.border;

import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.CellStyleStore;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.Updatable;
import emo.ss.dialog.format.FormatDialog;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.sheet.view.SheetView;
import app.format2.CellStyle2;
import app.format2.FormatSettings;
import app.sheet.format.PictureInserter;
import app.sheet.subtotal.TableStyleManager;
import app.macro.support.record.FormulaWriter;

import java.awt.Frame;
import java.util.Vector;

public class FormatStateTracker implements CellStyleStore, Updatable {
    /**
     * Settings built by the last buildAttributes call; applyChanges passes them to FormulaWriter
     * next to originalAttributes.
     */
    private FormatSettings attributes;
    /**
     * Clone of attributes taken at the end of buildAttributes; setStyle does nothing while it is
     * null and sets it back to null when done, so each setStyle needs a fresh buildAttributes
     * before it.
     */
    private FormatSettings originalAttributes;
    /**
     * Created anew on each setStyle; each attribute the dialog changed has its matching ...Set
     * flag raised beside its value.
     */
    private CellStyle2 changedAttributes;
    /**
     * Selection ranges, replaced by buildAttributes and again by hasRanges in setStyle, and handed
     * back to the view after a merge operation.
     */
    private Vector ranges;
    /**
     * Cleared when the ranges relate to merged areas in different ways, when a range only partly
     * hits a merged area, or when more than one range exactly matches one; it picks the 0/1/2
     * value given to setOffset.
     */
    private boolean uniformAcrossRanges = true;
    /**
     * Each uniform flag starts true and is only ever turned false by mergeFormat; uniformLocked is
     * paired with sourceId, uniformHidden with commonLocked and uniformStyle with commonHidden.
     */
    private boolean uniformItalic = true;
    private boolean uniformAlignment = true;
    private boolean uniformIndent = true;
    private boolean uniformWrap = true;
    private boolean uniformVertical = true;
    private boolean uniformBorder = true;
    private boolean uniformShrink = true;
    private boolean uniformRotation = true;
    private boolean uniformFill = true;
    private boolean uniformNumberFormat = true;
    private boolean uniformLocked = true;
    private boolean uniformHidden = true;
    private boolean uniformStyle = true;
    /**
     * Seeded from the constructor argument, then overwritten by mergeFormat with the reference
     * cell's styleKey; reported through setKey.
     */
    private int sourceId;
    private int commonAlignment;
    /**
     * Starts at 1, the same neutral indent mergeFormat assumes when a style is missing.
     */
    private int commonIndent = 1;
    private boolean commonWrap;
    private boolean commonVertical;
    private boolean commonShrink;
    /**
     * Set when some selected range exactly equals a merged range; turns offset 0 into 2 while
     * uniformAcrossRanges holds.
     */
    private boolean hasMatchingRange;
    private boolean commonItalic;
    private int commonRotation;
    private int commonBorder;
    private int commonFill;
    /**
     * Starts as an empty string; mergeFormat replaces it with the reference cell's numberFormat,
     * which may be null.
     */
    private String commonNumberFormat = "";
    private boolean commonLocked;
    private boolean commonHidden;

    public FormatStateTracker(Object state) {
        // Only the numeric code of state is kept, as the initial sourceId.
        this.sourceId = SheetUtils.getNumericCode(state);
    }

    /**
     * Hands this tracker to the dialog as its style store and returns the dialog's result once
     * show returns.
     */
    public int showFormatDialog(Frame frame, Document2 doc) {
        FormatDialog dialog = new FormatDialog(frame, doc, this, 0);
        dialog.show();
        return dialog.getResult();
    }

    /**
     * Same as showFormatDialog, but the dialog opens on tab nCurTab.
     */
    public int showFormatDialogAt(Frame frame, Document2 doc, int nCurTab) {
        FormatDialog dialog = new FormatDialog(frame, doc, this, 0, nCurTab);
        dialog.show();
        return dialog.getResult();
    }

    @Override
    public FormatSettings getStyle(AppContext2 context) {
        // Reads both the view and the active pane's spreadsheet; isSingleCell is true only when
        // the view's selection kind is 2.
        SheetView view = (SheetView) context.getView();
        SpreadsheetView cell = context.getMainControl().getActivePane().getSpreadsheet();
        return buildAttributes(view.getSelectionKind() == 2, cell.getActiveSheet(), cell.getRanges(), cell, context);
    }

    /**
     * Resets the attribute state per call only through attributes; the uniform flags and common
     * values are fields and keep whatever earlier calls left in them.
     */
    public FormatSettings buildAttributes(boolean isSingleCell, SheetModel2 model, Vector range, SpreadsheetView en, AppContext2 controler) {
        this.attributes = new FormatSettings(controler);
        this.ranges = range;
        // An empty selection is replaced by a new one-cell range at 0,0; the caller's vector is
        // not modified.
        if (this.ranges.size() < 1) {
            this.ranges = new Vector();
            this.ranges.add(new CellRange(0, 0, 0, 0));
        }

        // Seeds the common values from the active style, which matters only if mergeFormat is
        // never reached with a reference cell.
        loadFormat(en);

        en.getActiveStyle();
        int endRow = model.getUsedRowCount();
        int endCol = model.getUsedColumnCount();
        int emptySheet = 0;

        // A sheet with no used rows or columns is treated as 1 by 1 for the first range's
        // clamping; emptySheet then forces both bounds to 0 inside the loop.
        if (endRow == 0 && endCol == 0) {
            endRow = 1;
            endCol = 1;
            emptySheet = 1;
        }

        // The reference cell is the top-left cell of the first range; every other style is
        // compared against it.
        CellRange selectionRange = (CellRange) this.ranges.get(0);
        int initialRow = selectionRange.getStartRow();
        int initialCol = selectionRange.getStartColumn();

        Vector refRanges = model.getMergedRanges();
        CellStyle2 abstract_cell = model.getCellStyle(initialRow, initialCol);
        // The clone is taken before its merged field is written in the single-cell path.
        if (abstract_cell != null) {
            abstract_cell = (CellStyle2) abstract_cell.clone();
        }

        SheetFlags nf = en.getSheetFlags();
        int defaultStyle = model.getActiveIndex();
        int currentStyle = -1;
        int prev_style = -1;
        boolean first_cell = false;
        boolean had_single_cell = false;
        int rangeToFind = 0;
        int mged_state = -1;
        // mged_state holds the first range's overlap result, rangeToFind sums exact merged matches
        // over all ranges, and prev_style lets runs of equal styles be skipped across rows and
        // ranges.
        int count = this.ranges.size();
        TableStyleManager styleMgr = (TableStyleManager) en.findEntry(10);
        boolean contains_table = false;
        for (int iterationCount = 0; iterationCount < count; iterationCount++) {
            CellRange someRange = (CellRange) this.ranges.get(iterationCount);
            initialRow = someRange.getStartRow();
            int finalRow = someRange.getEndRow();
            initialCol = someRange.getStartColumn();
            int finalCol = someRange.getEndColumn();

            // Example: two ranges that each exactly equal a merged block give overlap 1 each,
            // rangeToFind reaches 2 and uniformity is cleared; a range with overlap 1 also
            // requires the reference cell to be marked merged.
            if (uniformAcrossRanges) {
                int overlap = checkOverlap(refRanges, initialRow, initialCol, finalRow, finalCol);
                if (mged_state == -1) {
                    mged_state = overlap;
                } else if (mged_state != overlap) {
                    uniformAcrossRanges = false;
                }
                if (overlap == 1) {
                    hasMatchingRange = true;
                }
                if (overlap > 0) {
                    if (!abstract_cell.merged)
                        uniformAcrossRanges = false;
                }
                rangeToFind += overlap;
                if (rangeToFind > 1)
                    uniformAcrossRanges = false;
            }

            // Searches every sheet, last to first, for table cells in this range and stops at the
            // first hit; once a table is found, later ranges skip the search.
            if (styleMgr != null && !contains_table) {
                SheetModel2[] tars = en.getSheets();
                int xnt = tars.length;
                while (--xnt >= 0) {
                    contains_table = styleMgr.hasCellInRange(tars[xnt], initialRow, initialCol, finalRow, finalCol);
                    if (contains_table) {
                        break;
                    }
                }
            }

            // Clamps a range that runs past the used area to one row or column beyond it: used
            // rows 10 and range rows 3 to 1000 give finalRow 11. A range starting at or past the
            // used edge is not clamped.
            if (endRow < 0 && !contains_table) {
                finalRow = initialRow;
            } else if (initialRow < endRow && finalRow > endRow) {
                finalRow = endRow + 1;
            }
            if (initialCol < endCol && finalCol > endCol) {
                finalCol = endCol + 1;
            }

            if (emptySheet != 0) {
                endRow = 0;
                endCol = 0;
            }
            // At or below endRow both bounds are 0, so right becomes -1 after the decrement and
            // only the column-finalCol style merge below runs for that row.
            for (int currentRow = initialRow; currentRow <= finalRow; currentRow++) {
                int left = getLeftBound(currentRow, endRow, model);
                if (left < 0)
                    left = 0;

                int right = getRightBound(currentRow, endRow, model);
                if (right < 0)
                    right = 0;
                if (left < 0 || right < 0)
                    continue;

                // The row's last-column value is treated as one past the last cell.
                right = right - 1;
                // When the row's content stops before the range's end, the style of the cell at
                // finalCol is merged too, so unfilled trailing cells still count.
                if (right < initialCol || right < finalCol) {
                    mergeFormat(abstract_cell, model.getCellStyle(currentRow, finalCol));
                }
                if (right > finalCol)
                    right = finalCol;

                // Column -1 asks for the row's own style, the first fallback for a cell with no
                // style.
                int sty = model.resolveIndex(currentRow, -1);

                for (int iterationCol = initialCol; iterationCol <= right; iterationCol++) {
                    // In single-cell mode only one merge happens for the whole call: the reference
                    // cell is marked merged and merged with itself, which refreshes the common
                    // values without clearing any flag.
                    if (isSingleCell) {
                        if (had_single_cell)
                            continue;
                        abstract_cell.merged = true;
                        had_single_cell = true;
                    } else {
                        // Falls back from cell style to row style, column style (row -1) and the
                        // sheet's active index; consecutive cells with the same index are skipped,
                        // so indices 5, 5, 7 lead to two merges.
                        int cur_style = model.resolveIndex(currentRow, iterationCol);
                        if (cur_style == -1) {
                            cur_style = sty;
                        }
                        if (cur_style == -1) {
                            cur_style = model.resolveIndex(-1, iterationCol);
                        }
                        if (cur_style == -1)
                            cur_style = defaultStyle;
                        if (first_cell && cur_style == prev_style) {
                            continue;
                        }
                        prev_style = cur_style;
                        currentStyle = cur_style;
                        first_cell = true;
                    }

                    CellStyle2 charge;
                    if (isSingleCell)
                        charge = abstract_cell;
                    else
                        charge = nf.styleAt(currentStyle);

                    mergeFormat(abstract_cell, charge);
                }
            }
        }

        // Visibility is false when any range holds table cells, otherwise false only while a shape
        // is selected.
        if (contains_table) {
            attributes.setVisible(false);
        } else {
            attributes.setVisible(!model.isShapeSelected());
        }

        // Tri-state encoding used below: 0 or 2 for a uniform off or on value, 1 for mixed; here 2
        // means uniform with an exact merged-range match.
        attributes.setOffset(
                this.uniformAcrossRanges ?
                        (this.hasMatchingRange ? 2 : 0) : 1);
        // The setter names do not match the attributes: setIndent carries alignment, setColumns
        // indent and setRows border, each -1 when mixed.
        attributes.setIndent(this.uniformAlignment ? this.commonAlignment : -1);
        attributes.setColumns(this.uniformIndent ? this.commonIndent : -1);
        attributes.setRows(this.uniformBorder ? this.commonBorder : -1);
        attributes
                .setHeight(this.uniformWrap ? (this.commonWrap ? 2 : 0) : 1);
        attributes
                .setDepth(this.uniformVertical ? (this.commonVertical ? 2 : 0) : 1);
        // Shrink is inverted: 0 means shrink is on, 1 means off or mixed.
        attributes
                .setFontStyle(this.uniformShrink ? (this.commonShrink ? 0 : 1) : 1);

        // Rotation reports 100 when mixed, the value setStyle checks for.
        attributes.setWidth((this.uniformRotation) ? this.commonRotation : 100);

        attributes.setWeight((this.uniformFill) ? this.commonFill : -1);

        attributes.setLabel((this.uniformNumberFormat) ? this.commonNumberFormat : null);

        // setLevel is gated by uniformHidden but reports commonLocked; setPriority is gated by
        // uniformStyle but reports commonHidden.
        attributes.setLevel((this.uniformHidden) ? (this.commonLocked ? 1 : 0) : -1);
        attributes.setPriority((this.uniformStyle) ? (this.commonHidden ? 1 : 0) : -1);

        // The style key is reported only for edition types 1 and 15; otherwise it keeps the
        // FormatSettings default.
        if (controler.getDocumentInfo().getEditionType() == 1
                || controler.getDocumentInfo().getEditionType() == 15) {
            attributes.setKey(this.uniformLocked ? this.sourceId : -1);
        }

        // The italic tri-state is filled in only when alignment is uniformly 7, border uniformly 0
        // and shrink uniformly off.
        if (this.uniformAlignment
                && this.commonAlignment == 7
                && this.uniformBorder
                && this.commonBorder == 0
                && this.uniformShrink
                && !this.commonShrink) {
            attributes.setSpan(
                    this.uniformItalic ? (this.commonItalic ? 2 : 0) : 1);
        }

        this.originalAttributes = (FormatSettings) attributes.clone();

        return attributes;
    }

    /**
     * Locals start at neutral values: alignment 0, indent 1, no flags on, rotation 0, number
     * format id 0, style key 1.
     */
    private void mergeFormat(CellStyle2 abstract_cell, CellStyle2 nextImage) {
        int currentAlignment = 0;
        int currentIndent = 1;
        boolean initialFontStyle = false;
        int initialRotation = 0;
        int currentBorderStyle = 0;
        boolean wordWrap = false;
        boolean shadow = false;
        boolean italic = false;
        int font_id = 0;
        int protection = 1;
        String fontName = "";
        boolean isHidden = false;
        boolean hidden = false;

        if (nextImage != null) {
            currentAlignment = nextImage.alignment;
            currentIndent = nextImage.indent;
            initialFontStyle = nextImage.shrink;
            initialRotation = nextImage.rotation;
            currentBorderStyle = nextImage.border;
            wordWrap = nextImage.wrap;
            shadow = nextImage.vertical;
            font_id = nextImage.numberFormatId;
            fontName = nextImage.numberFormat;
            italic = nextImage.italic;
            protection = nextImage.styleKey;
            isHidden = nextImage.locked;
            hidden = nextImage.hidden;
        }

        // The common values are always overwritten from the reference cell, so after any merge
        // they describe that cell, not a blend.
        if (abstract_cell != null) {
            this.commonAlignment = abstract_cell.alignment;
            this.commonIndent = abstract_cell.indent;
            this.commonShrink = abstract_cell.shrink;
            this.commonRotation = abstract_cell.rotation;
            this.commonBorder = abstract_cell.border;
            this.commonWrap = abstract_cell.wrap;
            this.commonVertical = abstract_cell.vertical;
            this.commonFill = abstract_cell.numberFormatId;
            this.commonNumberFormat = abstract_cell.numberFormat;
            this.commonItalic = abstract_cell.italic;
            this.sourceId = abstract_cell.styleKey;
            this.commonLocked = abstract_cell.locked;
            this.commonHidden = abstract_cell.hidden;
        }

        // With no next style, the reference cell is checked against the neutral values; with both
        // null, whatever common values are left are checked instead.
        if (nextImage == null) {
            if (this.uniformAlignment
                    && this.commonAlignment != 0) {
                this.uniformAlignment = false;
            }
            if (this.uniformIndent
                    && this.commonIndent != 1) {
                this.uniformIndent = false;
            }
            if (this.uniformWrap
                    && this.commonWrap) {
                this.uniformWrap = false;
            }
            if (this.uniformItalic
                    && this.commonItalic) {
                this.uniformItalic = false;
            }
            if (this.uniformVertical
                    && this.commonVertical) {
                this.uniformVertical = false;
            }
            if (this.uniformBorder
                    && this.commonBorder != 0) {
                this.uniformBorder = false;
            }

            if (this.uniformShrink
                    && this.commonShrink) {
                this.uniformShrink = false;
            }
            if (this.uniformRotation
                    && this.commonRotation != 0) {
                this.uniformRotation = false;
            }
            if (this.uniformFill
                    && this.commonFill != 0) {
                this.uniformFill = false;
            }
            if (this.uniformNumberFormat
                    && this.commonNumberFormat != null) {
                this.uniformNumberFormat = false;
            }
            if (this.uniformLocked
                    && this.sourceId != 1) {
                this.uniformLocked = false;
            }
            if (this.uniformHidden
                    && this.commonLocked) {
                this.uniformHidden = false;
            }
            if (this.uniformStyle
                    && this.commonHidden) {
                this.uniformStyle = false;
            }
        } else if (abstract_cell == null) {
            this.uniformAlignment =
                    (this.uniformAlignment && currentAlignment == 0);
            this.uniformIndent =
                    (this.uniformIndent && currentIndent == 1);
            this.uniformWrap =
                    (this.uniformWrap && (!wordWrap));
            this.uniformItalic =
                    (this.uniformItalic && (!italic));
            this.uniformVertical =
                    (this.uniformVertical && (!shadow));
            this.uniformBorder =
                    (this.uniformBorder && currentBorderStyle == 0);
            this.uniformShrink =
                    (this.uniformShrink && initialFontStyle);
            this.uniformRotation =
                    (this.uniformRotation && initialRotation == 0);
            this.uniformFill =
                    (this.uniformFill && font_id == 0);
            this.uniformNumberFormat =
                    (this.uniformNumberFormat && fontName == null);
            this.uniformLocked =
                    (this.uniformLocked && protection == 1);
            this.uniformHidden =
                    (this.uniformHidden && (!isHidden));
            this.uniformStyle =
                    (this.uniformStyle && (!hidden));

        } else {
            this.uniformAlignment =
                    (this.uniformAlignment && currentAlignment == this.commonAlignment);
            this.uniformIndent =
                    (this.uniformIndent && currentIndent == this.commonIndent);
            this.uniformWrap =
                    (this.uniformWrap && wordWrap == this.commonWrap);
            this.uniformItalic =
                    (this.uniformItalic && italic == this.commonItalic);
            this.uniformVertical =
                    (this.uniformVertical && shadow == this.commonVertical);
            this.uniformBorder =
                    (this.uniformBorder && currentBorderStyle == this.commonBorder);
            this.uniformShrink =
                    (this.uniformShrink && initialFontStyle == this.commonShrink);
            this.uniformRotation =
                    (this.uniformRotation && initialRotation == this.commonRotation);
            this.uniformFill =
                    (this.uniformFill && font_id == this.commonFill);
            this.uniformNumberFormat =
                    (this.uniformNumberFormat && fontName == this.commonNumberFormat);
            this.uniformLocked =
                    (this.uniformLocked && protection == this.sourceId);
            this.uniformHidden =
                    (this.uniformHidden && isHidden == this.commonLocked);
            this.uniformStyle =
                    (this.uniformStyle && hidden == this.commonHidden);
        }
    }

    /**
     * Despite their names, x and x2 are the start and end rows and row and row2 the start and end
     * columns.
     */
    private int checkOverlap(Vector vector_of_ranges, int x, int row, int x2, int row2) {
        int mcount = 0;
        if (vector_of_ranges == null)
            return 0;
        find_intersects:
        {
            int mxc = vector_of_ranges.size();
            // Scans merged ranges from last to first and stops at the first one that equals, lies
            // inside or intersects the range; only an exact match returns 1, the other two clear
            // uniformAcrossRanges and return 0.
            while (--mxc >= 0) {
                CellRange mr = (CellRange) vector_of_ranges.get(mxc);
                if (mr == null)
                    continue;

                if (mr.getFirstRow() == x && mr.getLastRow() == x2
                        && mr.getFirstColumn() == row && mr.getLastColumn() == row2) {
                    mcount = 1;
                    break find_intersects;
                }

                if (mr.getFirstRow() >= x && mr.getLastRow() <= x2
                        && mr.getFirstColumn() >= row && mr.getLastColumn() <= row2) {
                    this.uniformAcrossRanges = false;
                    break find_intersects;
                }

                if (mr.intersects(x, row, x2, row2)) {
                    this.uniformAcrossRanges = false;
                    break find_intersects;
                }
            }
        }
        return mcount;
    }

    /**
     * The second parameter receives endRow: rows at or past it get 0, others the model's row
     * start.
     */
    private int getLeftBound(int x, int currentRow, SheetModel2 model) {
        int left;
        if (x >= currentRow)
            left = 0;
        else
            left = model.getRowStart(x);
        return left;
    }

    /**
     * Same rule as getLeftBound, but with the model's last column for the row.
     */
    private int getRightBound(int x, int currentRow, SheetModel2 model) {
        int right;
        if (x >= currentRow)
            right = 0;
        else
            right = model.getLastColumnInRow(x);
        return right;
    }

    @Override
    public void setStyle(AppContext2 context, FormatSettings settings) {
        // Returns without applying anything for null settings, an empty selection, or no snapshot
        // from buildAttributes.
        if (settings == null)
            return;

        if (!hasRanges(context)) {
            return;
        }

        if (this.originalAttributes == null)
            return;

        boolean dialogChanged = false;

        this.changedAttributes = new CellStyle2(context);//修改属性集合

        // A value of -1 means the field was mixed and left alone; a change also stores the
        // alignment as the last used one and refreshes the toolbars.
        int cangAlignment = settings.getIndent();
        if (cangAlignment != -1
                && cangAlignment != this.originalAttributes.getIndent()) {
            dialogChanged = true;

            this.changedAttributes.alignmentSet = true;
            //设置对齐方式
            this.changedAttributes.alignment = cangAlignment;
            //储存对齐方式
            context.getFormatState().lastAlignment = cangAlignment;

            context.toolBars.update();
        }

        int cangIndent = settings.getColumns();
        if (cangIndent != -1
                && cangIndent != this.originalAttributes.getColumns()) {
            dialogChanged = true;

            this.changedAttributes.indentSet = true;
            this.changedAttributes.indent = cangIndent;
        }

        if (settings.getRows() != -1
                && settings.getRows() != this.originalAttributes.getRows()) {
            dialogChanged = true;

            this.changedAttributes.borderSet = true;
            this.changedAttributes.border = settings.getRows();
        }


        // Any change of the tri-state counts, and vertical is on only for 2, so a move to mixed
        // (1) writes vertical off.
        if (settings.getDepth() != this.originalAttributes.getDepth()) {
            dialogChanged = true;

            this.changedAttributes.verticalSet = true;
            this.changedAttributes.vertical = (settings
                    .getDepth() == 2);
        }

        // Changed when the id differs, or a label is given that differs from the original and is
        // not "General" while the original id was 0; with id -1 nothing is written.
        if (settings.getWeight() != -1
                && (settings.getLabel() != null
                && (this.originalAttributes.getWeight() != 0 || !settings
                .getLabel().equals("General"))
                && !settings.getLabel().equals(this.originalAttributes.getLabel())
                || settings.getWeight() != this.originalAttributes
                .getWeight())) {
            dialogChanged = true;

            this.changedAttributes.numberFormatSet = true;
            this.changedAttributes.numberFormatId = settings.getWeight();
            this.changedAttributes.numberFormat = settings.getLabel();
        }

        // Shrink-on (0) is always written, even when unchanged; if the original rotation was mixed
        // (100), rotation is reset to 0 with it.
        if (settings.getFontStyle() == 0
                || settings.getFontStyle() != this.originalAttributes
                .getFontStyle()) {
            dialogChanged = true;

            this.changedAttributes.shrinkSet = true;
            this.changedAttributes.shrink = (settings.getFontStyle() == 0);

            if (this.originalAttributes.getWidth() == 100) {
                this.changedAttributes.rotationSet = true;
                this.changedAttributes.rotation = 0;
            }
        }

        // Any nonzero rotation is written, and a return to 0 only if the original was uniform; it
        // runs after the shrink block, so width 45 with shrink on ends as rotation 45, shrink off.
        if (settings.getWidth() != 0
                || (this.originalAttributes.getWidth() != 100
                && settings.getWidth() != this.originalAttributes.getWidth())) {
            dialogChanged = true;
            this.changedAttributes.rotationSet = true;
            this.changedAttributes.rotation = settings.getWidth();

            if (settings.getWidth() != 0) {
                this.changedAttributes.shrinkSet = true;
                this.changedAttributes.shrink = false;
            }

        }

        int offset = settings.getOffset();

        // An unchanged offset becomes 1, meaning no merge operation; a changed one passes through
        // as 0 or 2.
        int offsetIndex =
                offset == this.originalAttributes.getOffset() ? 1 : offset;

        // Offset 2 is downgraded to 1 when any two selected ranges overlap; isNonOverlapping shows
        // the message.
        if (offsetIndex == 2
                && !isNonOverlapping(this.ranges)) {
            offsetIndex = 1;
        }


        //设置自动换行
        if (settings.getHeight() != this.originalAttributes.getHeight()) {
            dialogChanged = true;

            this.changedAttributes.wrapSet = true;
            this.changedAttributes.wrap = (settings
                    .getHeight() == 2);
        }

        // A span change writes italic as on only for 2 and re-sends cangAlignment, the dialog's
        // alignment value, with it.
        if (settings.getSpan() != this.originalAttributes.getSpan()) {
            dialogChanged = true;

            this.changedAttributes.italicSet = true;
            this.changedAttributes.italic = (settings
                    .getSpan() == 2);

            this.changedAttributes.alignmentSet = true;
            this.changedAttributes.alignment = cangAlignment;

        }

        if (settings.getKey() != -1
                && settings.getKey() != this.originalAttributes.getKey()) {
            dialogChanged = true;

            this.changedAttributes.styleKeySet = true;
            this.changedAttributes.styleKey = settings.getKey();


        }

        // Locked and hidden rely on the settings' own changed flags rather than the snapshot.
        if (settings.isLevelChanged()) {
            dialogChanged = true;

            this.changedAttributes.lockedSet = settings.isLevelChanged();
            this.changedAttributes.locked = settings.getLevel() == 1;
        }
        if (settings.isPriorityChanged()) {
            dialogChanged = true;

            this.changedAttributes.hiddenSet = settings.isPriorityChanged();
            this.changedAttributes.hidden = settings.getPriority() == 1;
        }

        // applyChanges runs only if a field changed or a merge operation (offset 0 or 2) was asked
        // for.
        if (dialogChanged || offsetIndex != 1) {
            applyChanges(context, dialogChanged, offsetIndex);
        }
        this.originalAttributes = null;
    }

    /**
     * 需要计算所有非合并选区是不是有交叉内容
     */
    private boolean isNonOverlapping(Vector mranges) {
        // Checks every pair once, three pairs for three ranges, and stops at the first overlapping
        // pair.
        int count = mranges.size();
        CellRange[] arr = new CellRange[count];
        mranges.toArray(arr);
        for (int i = 0; i < count; i++) {
            for (int j = i + 1; j < count; j++) {
                if (arr[i].intersects(arr[j])) {
                    //不能重叠
                    MessageBox.show("w10999");
                    return false;
                }
            }
        }
        return true;
    }

    private boolean hasRanges(AppContext2 context) {
        // Side effect: this.ranges is replaced by the active sheet's selected ranges, which the
        // later overlap check and selection reset use.
        ranges = context.getMainControl().getActivePane().getSpreadsheet().getActiveSheet().getSelectedRanges();
        if (ranges == null || ranges.size() <= 0)
            return false;
        return true;
    }

    private void applyChanges(AppContext2 context, boolean dialogChanged,
                              int offsetIndex) {

        SheetView sheet = (SheetView) context.getView();

        if (dialogChanged || offsetIndex != 1) {
            //应用样式
            sheet.getSheet().applyStyle(dialogChanged ? changedAttributes : null, offsetIndex
                    , false);
            if (dialogChanged) {
                sheet.refresh();
                PictureInserter.recalculateCell(sheet, changedAttributes);
            }
        }

        FormulaWriter.writeFormat(context, originalAttributes, attributes);

        // After a merge operation the selection is set back to the stored ranges.
        if (offsetIndex != 1) {
            sheet.setSelectionRanges(this.ranges);
        }

        // The same arguments are queued for postUpdate, and update replays applyChanges with
        // them.
        sheet.getSheet().postUpdate(this, new Object[]{
                context, dialogChanged, offsetIndex
        });
    }

    private void loadFormat(SpreadsheetView en) {
        // Seeds every common value except italic and the style key; does nothing when there is no
        // active style.
        CellStyle2 im = en.getActiveStyle();
        if (im == null)
            return;

        this.commonAlignment = im.alignment;
        this.commonIndent = im.indent;
        this.commonShrink = im.shrink;
        this.commonRotation = im.rotation;
        this.commonBorder = im.border;
        this.commonWrap = im.wrap;
        this.commonVertical = im.vertical;
        this.commonFill = im.numberFormatId;
        this.commonNumberFormat = im.numberFormat;

        this.commonLocked = im.locked;
        this.commonHidden = im.hidden;
    }

    @Override
    public void removeStyle(FormatSettings settings) {
    }

    @Override
    public void update(Object result) {
        // Unpacks the array in the order applyChanges posted it: context, the changed flag, the
        // offset index.
        Object[] args = (Object[]) result;
        applyChanges((AppContext2) args[0], (Boolean) args[1], (Integer) args[2]);
    }

}
