/*
 * Renders a spreadsheet cell's text frame through a SheetRenderer and applies style changes to its
 * row span, rows, cells and text run. createLayout and updateRun create the renderer on demand,
 * bind it to the editor and point it at the current row span element and scale; updateRun and
 * applyStyleChange also write a text leaf into the start row's column 1 inside a document batch.
 * applyStyleChange turns cell, row and element attribute sets into style indexes, through
 * CellFormat.evaluate for a row span element and through the page context otherwise, and stores
 * them as positions or under sprm 16610. Both mutating methods hold the document's monitor for all
 * their work, and the stored CellStyle2 is handed to the renderer's StyleHolder.
 */
package app.sheet.input2;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.CellHelper;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.attrs.Searcher;
import app.attrs.TextLeaf;
import app.doc.util.EditorHelper;
import app.doc.util.TextFrameObject;
import app.doc.util.TextEditor;
import app.doc.util.ViewCache;
import app.format2.CellStyle2;
import app.doc.layout.TextLayout;
import app.text.run2.SheetRenderer;
import app.text.run2.StyleHolder;
import app.style2.SprmUtil;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

public class SheetView extends TextFrameObject {
    /**
     * Set by the constructor and on every applyStyleChange call, where applyStyles passes null; it
     * is the style handed to the renderer's StyleHolder.
     */
    private CellStyle2 style;

    public SheetView() {
    }

    public SheetView(AppContext2 ctx, RowSpanElement elem, AttrTable table, DoorData data, int index, byte type, CellStyle2 style) {
        super(ctx, elem, table, data, index, type);
        this.style = style;
    }

    @Override
    public TextLayout createLayout(boolean flag) {
        TextEditor editor = this.getEditor();
        DocumentModel doc = editor.getDocument();
        CellFormat format = doc.getEditor();
        AttributeSet2 attrs = new AttributeSet2();
        this.content = this.getContent();
        // The first two style codes become the last two arguments of the SheetRenderer
        // constructor.
        short[] sizes = this.getStyleCodes();
        // The renderer is built only once; later calls reuse it, including one installed through
        // setRenderer, but it is bound to the editor on every call.
        if (this.layout == null) {
            this.layout = new SheetRenderer(doc, this.content, editor.getEditorUI().getCellBounds(), new StyleHolder(this.style), this.objectType, flag, sizes[0], sizes[1]);
        }

        this.bindLayout(editor, this.layout);
        // The editor's suspended flag is cleared while the direction, base mode, cached view
        // attributes and vertical alignment are applied, and set again before the method returns
        // (the steps of the text frame's createLayout).
        editor.setSuspended(false);
        format.setVerticalAlignment(attrs, this.getTextDirection());
        this.applyAlignmentToSpec(this.getBaseMode(), attrs);
        ViewCache.apply(doc, this.content, attrs);
        this.setAlignmentValueOf(this.getVerticalAlignMode());
        this.applyAlign(this.getVerticalAlign());
        editor.setSuspended(true);
        return this.layout;
    }

    @Override
    protected void updateRun(TextRun run, float scaleX, float scaleY, boolean keepRatio, double scale, boolean flag) {
        // All updates run while holding the document's monitor, the same lock applyStyleChange
        // takes.
        synchronized (this.document) {
            boolean sameElement = true;
            TextEditor editor = this.getEditor();
            DocumentModel doc = this.getEditorModel();
            this.content = this.getContent();
            TextRun child;
            // A row span element becomes the new content; sameElement records whether it is the
            // one already shown so the renderer is re-targeted only on a change.
            if (run instanceof RowSpanElement) {
                sameElement = run == this.content;
                this.content = (RowSpanElement) run;
                // For object types 7 and 24, when the child at the start row exists and has zero
                // or negative length, the content is attached to the document.
                if (this.objectType == 7 || this.objectType == 24) {
                    child = this.content.getElementAt(doc, this.content.getStartRow(doc));
                    if (child != null && child.getLength(doc) <= 0L) {
                        doc.attachElement(doc, this.content);
                    }
                }
            } else {
                // Any run that is not a row span element is kept as the text run.
                this.textRun = (TextLeaf) run;
            }

            if (run instanceof TextLeaf) {
                try {
                    doc.beginBatch();
                    // The leaf is written into column 1 of the content's start row inside a batch,
                    // and the batch is closed in finally even if the write fails.
                    CellHelper.setValue(doc, this.document, this.content.getStartRow(doc), 1, run);
                    // The first row's child gets its end moved to its start plus the leaf's span
                    // length; for example start 40 and span 12 give end 52.
                    child = this.content.getElementAt(doc, this.content.getFirstRow(doc));
                    ((FtRangeAttr) child).setEndPos(child.getStartPosition(doc) + this.textRun.getSpanLength(doc));
                } finally {
                    doc.endBatch();
                }
            }

            // The renderer is created here, as in createLayout, when neither method has made one
            // yet.
            if (this.layout == null) {
                short[] sizes = this.getStyleCodes();
                this.layout = new SheetRenderer(doc, this.content, editor.getEditorUI().getCellBounds(), new StyleHolder(this.style), this.objectType, flag, sizes[0], sizes[1]);
                this.bindLayout(editor, this.layout);
            }

            if (!sameElement) {
                this.layout.setCurrentElement(this.content);
            }

            if (doc != this.layout.getDocument()) {
                this.layout.setDocument(doc);
            }

            // A scaleX of -1 means no shape scaling; any other value scales the content by scaleX
            // and scaleY, keeping the ratio when keepRatio is set.
            if ((double) scaleX != -1.0D) {
                EditorHelper.applyShapeScale(doc, this.content, scaleX, scaleY, keepRatio);
            }

            // The current element and scale are set on every call, whether or not the element
            // changed.
            this.layout.setCurrentElement(this.content);
            this.layout.setScale(scale);
        }
    }

    /**
     * Builds the attributes for a target cell by starting from a copy of its raw attributes and
     * copying in each listed source value only where the target lacks that sprm and the source has
     * it. Some copies also require a usable source value: a non-null color, a positive underline
     * type, a non-null underline color. For sprm 215 the check is on the source's 106 and the
     * source font name is copied; the values for -284 and -283 are read with isBold and isItalic.
     */
    private AttributeSet2 collectStyleChanges(CellRef target, CellRef source, DocumentModel doc) {
        AttributeSet2 changes = new AttributeSet2(target.getRawAttributes(doc));
        CellFormat format = doc.getEditor();
        if (!SprmUtil.hasSprm(target, 106, doc) && SprmUtil.hasSprm(source, 106, doc)) {
            format.setFontName(changes, format.getFontName(source));
        }

        if (!SprmUtil.hasSprm(target, 108, doc) && SprmUtil.hasSprm(source, 108, doc)) {
            format.setSymbolFontName(changes, format.getSymbolFontName(source));
        }

        if (!SprmUtil.hasSprm(target, 107, doc) && SprmUtil.hasSprm(source, 107, doc)) {
            format.setAsianFontName(changes, format.getAsianFontName(source));
        }

        if (!SprmUtil.hasSprm(target, 215, doc) && SprmUtil.hasSprm(source, 106, doc)) {
            format.setComplexFontName(changes, format.getFontName(source));
        }

        if (!SprmUtil.hasSprm(target, -304, doc) && SprmUtil.hasSprm(source, -304, doc)) {
            format.setFontSize(changes, format.getFontSize(source));
        }

        if (!SprmUtil.hasSprm(target, -302, doc) && SprmUtil.hasSprm(source, -302, doc)) {
            format.setFontSizeCs(changes, format.getAttr302(source));
        }

        if (!SprmUtil.hasSprm(target, -303, doc) && SprmUtil.hasSprm(source, -303, doc) && format.getColor303(source) != null) {
            format.setColor(changes, format.getColor303(source));
        }

        if (!SprmUtil.hasSprm(target, -306, doc) && SprmUtil.hasSprm(source, -306, doc)) {
            format.setBold(changes, format.isBold(source));
        }

        if (!SprmUtil.hasSprm(target, -284, doc) && SprmUtil.hasSprm(source, -284, doc)) {
            format.setAttr284(changes, format.isBold(source));
        }

        if (!SprmUtil.hasSprm(target, -305, doc) && SprmUtil.hasSprm(source, -305, doc)) {
            format.setItalic(changes, format.isItalic(source));
        }

        if (!SprmUtil.hasSprm(target, -283, doc) && SprmUtil.hasSprm(source, -283, doc)) {
            format.setAttr283(changes, format.isItalic(source));
        }

        if (!SprmUtil.hasSprm(target, -297, doc) && SprmUtil.hasSprm(source, -297, doc)) {
            format.setAttr297(changes, format.getAttr297(source));
        }

        if (!SprmUtil.hasSprm(target, -301, doc) && SprmUtil.hasSprm(source, -301, doc) && format.getUnderlineType(source) > 0) {
            format.setUnderline(changes, format.getUnderlineType(source));
        }

        if (!SprmUtil.hasSprm(target, -299, doc) && SprmUtil.hasSprm(source, -299, doc) && format.getColor299(source) != null) {
            format.setUnderlineColor(changes, format.getColor299(source));
        }

        if (!SprmUtil.hasSprm(target, -298, doc) && SprmUtil.hasSprm(source, -298, doc)) {
            format.setAttr298(changes, format.getAttr298(source));
        }

        if (!SprmUtil.hasSprm(target, -295, doc) && SprmUtil.hasSprm(source, -295, doc)) {
            format.setAttr295(changes, format.getAttr295(source));
        }

        if (!SprmUtil.hasSprm(target, -296, doc) && SprmUtil.hasSprm(source, -296, doc)) {
            format.setNibble296(changes, format.getNibble296(source));
        }

        return changes;
    }

    @Override
    protected void applyStyles(TextRun run, double scale, CellRef elementAttrs, CellRef rowAttrs, CellRef cellAttrs, boolean flag, boolean applyDirectly) {
        // Delegates with a null style and force set to false, so the stored style is cleared on
        // this path.
        this.applyStyleChange(run, (CellStyle2) null, scale, elementAttrs, rowAttrs, cellAttrs, flag, applyDirectly, false);
    }

    public void applyStyleChange(TextRun run, CellStyle2 style, double scale, CellRef elementAttrs, CellRef rowAttrs, CellRef cellAttrs, boolean flag, boolean applyDirectly, boolean force) {
        // The style is assigned before the lock is taken, so it changes even if the synchronized
        // work later throws.
        this.style = style;
        synchronized (this.document) {
            boolean sameElement = true;
            TextEditor editor = this.getEditor();
            DocumentModel doc = this.getEditorModel();
            this.content = this.getContent();
            TextRun child;
            if (run instanceof TextLeaf) {
                this.textRun = (TextLeaf) run;

                try {
                    doc.beginBatch();
                    CellHelper.setValue(doc, this.document, this.content.getStartRow(doc), 1, run);
                    child = this.content.getElementAt(doc, this.content.getFirstRow(doc));
                    ((FtRangeAttr) child).setEndPos(child.getStartPosition(doc) + this.textRun.getSpanLength(doc));
                } finally {
                    doc.endBatch();
                }
            } else if (run instanceof RowSpanElement) {
                sameElement = run == this.content;
                this.content = (RowSpanElement) run;
                if (this.objectType == 7 || this.objectType == 24) {
                    child = this.content.getElementAt(doc, this.content.getStartRow(doc));
                    if (child != null && child.getLength(doc) <= 0L) {
                        doc.attachElement(doc, this.content);
                    }
                }
            }

            // On first use the renderer gets a holder for the current style; afterwards the check
            // below keeps the holder's style in step with the field.
            if (this.layout == null) {
                short[] sizes = this.getStyleCodes();
                StyleHolder holder = new StyleHolder(this.style);
                holder.setStyle(this.style);
                this.layout = new SheetRenderer(doc, this.content, editor.getEditorUI().getCellBounds(), holder, this.objectType, flag, sizes[0], sizes[1]);
                this.bindLayout(editor, this.layout);
            }

            if (this.layout != null && this.layout.getHolder().getStyle() != this.style) {
                this.layout.getHolder().setStyle(this.style);
            }

            if (!sameElement) {
                this.layout.setCurrentElement(this.content);
            }

            CellFormat format = doc.getEditor();
            // For object type 7 while editing, writing mode 0 is set into the element attributes;
            // the cast requires elementAttrs to be an AttributeSet2 on this path.
            if (this.objectType == 7 && this.isEditing()) {
                format.setWritingMode((AttributeSet2) elementAttrs, 0);
            }

            if (doc != this.layout.getDocument()) {
                this.layout.setDocument(doc);
            }

            int row = 0;
            int styleIndex = 0;
            short[] attrs;
            // For a row span element, cell attributes go to every cell of each row, row attributes
            // to each row item and element attributes to the run itself, each through
            // CellFormat.evaluate.
            if (run instanceof RowSpanElement) {
                TextRun rowItem;
                if (cellAttrs != null) {
                    int count;
                    int index;
                    short[] spans;
                    TextRun cell;
                    // The direct path merges attributes into each cell and evaluates a style index
                    // per cell; the other path registers one attribute set per row and stores its
                    // value under 16610 on every cell of that row.
                    if (applyDirectly) {
                        AttrTable table = doc.getAttrTable();

                        // Rows run from the first row to the last index inclusive; rows with no
                        // item at column 0 are skipped.
                        for (row = (int) run.getFirstRow(doc); row <= run.getLastIndex(doc); ++row) {
                            rowItem = CellHelper.getItemAt(run.getOwnerSheet(doc), row, 0);
                            if (rowItem != null) {
                                TextRun[] children = Searcher.getRuns(doc, rowItem);
                                TextRun[] cells = children;
                                count = children.length;

                                for (index = 0; index < count; ++index) {
                                    cell = cells[index];
                                    CellRef cellRef = cell.getCellRef();
                                    // The style lookup and the 16610 cleanup run only when the
                                    // duplicated document is a SheetModel2.
                                    DoorData owner = this.document.duplicate();
                                    if (owner instanceof SheetModel2) {
                                        CellStyle2 found = ((SheetModel2) owner).getStyleSet().findStyle((SheetModel2) owner, 0, ((SheetModel2) owner).getIndex(), (String) null, 4);
                                        AttributeSet2 command = new AttributeSet2(cellRef, doc);
                                        int sprm = SprmUtil.getValue(command.getRawAttributes(doc), 16610);
                                        // Only when the cell carries a positive 16610 and no style
                                        // was found is 16610 dropped; if the table entry for that
                                        // value starts with -303, -303 is dropped too and the
                                        // color from cellAttrs is set on a new attribute set.
                                        if (sprm > 0 && found == null) {
                                            command.removeAttribute(16610);
                                            spans = doc.getAttrTable().getAttrs(CellFormat.mapKind(cell), sprm);
                                            if (spans != null && spans.length > 0 && spans[0] == -303) {
                                                command.removeAttribute(-303);
                                                format.setColor(new AttributeSet2(cellRef.getRawAttributes(doc)), doc.getEditor().getColor303(cellAttrs));
                                            }

                                            command.restore(command.getRawAttributes(doc));
                                        }
                                    }

                                    // Cells without their own font attributes receive the merged
                                    // changes and a freshly evaluated style index; cells that have
                                    // them lose 16610 instead.
                                    if (this.isSimpleStyle(cellRef, doc)) {
                                        AttributeSet2 changes = this.collectStyleChanges(cellRef, cellAttrs, doc);
                                        // evaluate turns the merged attributes into the style
                                        // index that is stored both under 16610 and as the cell's
                                        // position.
                                        styleIndex = format.evaluate(cell, null, new AttributeSet2(changes.getRawAttributes(doc)));
                                        attrs = cell.getAttrs();
                                        int sprm = SprmUtil.getValue(attrs, 16610);
                                        spans = table.getAttrs(CellFormat.mapKind(cell), sprm);
                                        short[] stripped;
                                        if (spans != null && spans.length > 0) {
                                            stripped = SprmUtil.remove(cell.getAttrs(), 16610);
                                            cell.setAttrs(stripped != null && stripped.length == 0 ? null : stripped);
                                        }

                                        attrs = SprmUtil.setSprm(attrs, 16610, styleIndex);
                                        cell.setAttrs(attrs);
                                        cell.setPosition(styleIndex, doc);
                                    } else {
                                        attrs = SprmUtil.remove(cell.getAttrs(), 16610);
                                        // An attribute array left empty by the removal is stored
                                        // as null.
                                        cell.setAttrs(attrs != null && attrs.length == 0 ? null : attrs);
                                    }
                                }
                            }
                        }

                        // The format cache is cleared once after all rows, while the row and
                        // element paths below clear it after each evaluate.
                        format.clearCache();
                    } else {
                        for (row = (int) run.getFirstRow(doc); row <= run.getLastIndex(doc); ++row) {
                            rowItem = CellHelper.getItemAt(run.getOwnerSheet(doc), row, 0);
                            if (rowItem != null) {
                                TextRun[] children = Searcher.getRuns(doc, rowItem);
                                attrs = cellAttrs.getRawAttributes(doc);
                                boolean hasAttrs = attrs != null && attrs.length > 0;
                                // The cell attributes are registered once per row and the returned
                                // value is reused for every cell in that row.
                                int value = format.register(cellAttrs.getRawAttributes(doc), 268435470);
                                TextRun[] cells = children;
                                count = children.length;

                                for (index = 0; index < count; ++index) {
                                    cell = cells[index];
                                    // When cellAttrs has at least one attribute each cell gets
                                    // 16610 set to that value; otherwise 16610 is removed and an
                                    // empty result becomes null.
                                    short[] candidate = hasAttrs ? SprmUtil.setSprm(cell.getAttrs(), 16610, value) : SprmUtil.remove(cell.getAttrs(), 16610);
                                    short[] newAttrs;
                                    if (hasAttrs) {
                                        newAttrs = SprmUtil.setSprm(cell.getAttrs(), 16610, value);
                                    } else {
                                        newAttrs = SprmUtil.remove(cell.getAttrs(), 16610);
                                        newAttrs = newAttrs != null && newAttrs.length == 0 ? null : newAttrs;
                                    }

                                    cell.setAttrs(newAttrs);
                                }
                            }
                        }
                    }
                }

                if (rowAttrs != null) {
                    int startRow = this.content.getStartRow((DocumentModel) null);
                    int endRow = this.content.getEndRow((DocumentModel) null);

                    // Row attributes cover rows from the start row up to but not including the end
                    // row, unlike the inclusive cell loop above.
                    for (row = startRow; row < endRow; ++row) {
                        rowItem = CellHelper.getItemAt(run.getOwnerSheet(doc), row, 0);
                        styleIndex = format.evaluate(rowItem, null, rowAttrs);
                        rowItem.setPosition(styleIndex, doc);
                        format.clearCache();
                    }
                }

                // Element attributes become the run's own position through evaluate.
                if (elementAttrs != null) {
                    styleIndex = format.evaluate(run, null, elementAttrs);
                    run.setPosition(styleIndex, doc);
                    format.clearCache();
                }
            } else {
                short[] values;
                if (cellAttrs != null) {
                    attrs = cellAttrs.getRawAttributes(doc);
                    // With a null run the cell attributes go to the value leaf at the start row's
                    // column 1, if one exists, and are then applied through the editor as well.
                    if (run == null) {
                        values = cellAttrs.getRawAttributes(doc);
                        if (cellAttrs != null) {
                            TextLeaf valueLeaf = (TextLeaf) CellHelper.getValueAt(this.document, this.content.getStartRow(doc), 1);
                            if (valueLeaf != null) {
                                valueLeaf.setPosition(this.pageContext.addAttrs(values, 268435470), doc);
                                editor.applyAttributes((AttributeSet2) cellAttrs);
                            }
                        }
                    } else {
                        // For a text run the attributes are added to the page context, and the
                        // returned index is either set as the run's position or stored under
                        // 16610.
                        styleIndex = this.pageContext.addAttrs(attrs, 268435470);
                        if (applyDirectly) {
                            this.textRun.setPosition(styleIndex, doc);
                            // On the direct path 16610 is removed only when getValue does not
                            // return Integer.MIN_VALUE for it, and an emptied array is stored as
                            // null.
                            if (SprmUtil.getValue(this.textRun.getAttrs(), 16610) != Integer.MIN_VALUE) {
                                values = SprmUtil.remove(this.textRun.getAttrs(), 16610);
                                values = values != null && values.length == 0 ? null : values;
                                this.textRun.setAttrs(values);
                            }
                        } else {
                            attrs = SprmUtil.setSprm(this.textRun.getAttrs(), 16610, styleIndex);
                            this.textRun.setAttrs(attrs);
                        }
                    }
                }

                // Row attributes are added once and the same index is set on every run of the
                // content; a null run list leaves nothing changed.
                if (rowAttrs != null) {
                    attrs = rowAttrs.getRawAttributes(doc);
                    styleIndex = this.pageContext.addAttrs(attrs, 268435469);
                    TextRun[] runs = doc.getRunsOf(this.content);
                    if (runs != null) {
                        for (row = 0; row < runs.length; ++row) {
                            runs[row].setPosition(styleIndex, doc);
                        }
                    }
                }

                // Element attributes are added to the page context and set as the content's
                // position.
                if (elementAttrs != null) {
                    attrs = elementAttrs.getRawAttributes(doc);
                    styleIndex = this.pageContext.addAttrs(attrs, 268435468);
                    this.content.setPosition(styleIndex, doc);
                }
            }

            // These final steps run for every run type, after all attribute sets have been
            // applied.
            this.layout.setCurrentElement(this.content);
            this.layout.setScale(scale);
            // Alignment is re-applied from the stored vertical alignment after every style change.
            this.applyAlign(this.verticalAlign);
            // The renderer flag is only ever set to true here; a false argument leaves its current
            // value.
            if (flag) {
                this.layout.setFlag(true);
            }

        }
    }

    // True when the cell carries none of the font attributes that collectStyleChanges merges in.
    private boolean isSimpleStyle(CellRef cellRef, DocumentModel doc) {
        CellFormat format = doc.getEditor();
        if (!SprmUtil.hasSprm(cellRef, 106, doc) && !SprmUtil.hasSprm(cellRef, 108, doc) && !SprmUtil.hasSprm(cellRef, 107, doc)) {
            if (!SprmUtil.hasSprm(cellRef, -306, doc) && !SprmUtil.hasSprm(cellRef, -305, doc) && !SprmUtil.hasSprm(cellRef, -297, doc) && !SprmUtil.hasSprm(cellRef, -298, doc) && !SprmUtil.hasSprm(cellRef, -295, doc) && !SprmUtil.hasSprm(cellRef, -296, doc)) {
                if (!SprmUtil.hasSprm(cellRef, -304, doc) && !SprmUtil.hasSprm(cellRef, -302, doc)) {
                    if (SprmUtil.hasSprm(cellRef, -303, doc) && format.getColor303(cellRef) != null) {
                        return false;
                    } else if (SprmUtil.hasSprm(cellRef, -301, doc) && format.getUnderlineType(cellRef) > 0) {
                        return false;
                    } else {
                        return !SprmUtil.hasSprm(cellRef, -299, doc) || format.getColor299(cellRef) == null;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public TextEditor getEditor() {
        // The editor resolved for this frame is cast to DocumentPanel, so it must be one.
        return (DocumentPanel) this.resolveEditor(false);
    }

    /**
     * A renderer installed here is kept by createLayout, updateRun and applyStyleChange, since
     * they build a new one only when none is set.
     */
    public void setRenderer(SheetRenderer renderer) {
        this.layout = renderer;
    }
}
