package app.style2;

import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.attrs.RowSpanElement;
import app.attrs.Searcher;
import app.border2.TableHelper;
import app.chart.style.ChartElement;
import app.chart.style2.FillStyle;
import app.chart.style2.NumberingStyle;
import app.core.DocTypes;
import app.drawing.numbering.ListLevel;
import app.drawing.style.ShapeStyle;
import app.hyperlink.dialog.BorderState;
import app.metrics.LayoutDefaults;
import app.model.tree.CellRef;
import app.model.tree.DocumentModel;
import app.model.tree.TextRun;
import app.select.TextRange;
import app.table.geometry.CellSlot;
import app.table.geometry.HeaderResizer;
import app.table.geometry.RowBand;
import app.text.run.CharStyle;
import app.ui.numbering.NumberingLookup;
import app.ui.refresh.ZoomController;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SheetView;
import text.lookup.ShortPairTable;

public class AttrStyleManager extends CellFormat {

    private TextRun children;

    /**
     * Classifies the indent by sign after resolving it in the order direct value, list level, then
     * paragraph style; a null or empty array skips straight to the fallbacks.
     */
    @Override
    public int getIndentKindOf(short[] attrs) {
        int indent = Integer.MIN_VALUE;
        int listId = Integer.MIN_VALUE;
        boolean hasListId = false;
        int listOff = Integer.MIN_VALUE;
        byte level = -1;
        int styleIndex = Integer.MIN_VALUE;
        // attributes are stored as triples: key, then the value split over two shorts
        if (attrs != null && attrs.length != 0) {
            for (int k = 0; k < attrs.length; k += 3) {
                if (attrs[k] == -325) {
                    indent = ShortPairTable.combine(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -307) {
                    styleIndex = ShortPairTable.combine(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -10) {
                    hasListId = true;
                    listId = ShortPairTable.combine(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -54) {
                    level = (byte) ShortPairTable.combine(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -312) {
                    listOff = ShortPairTable.combine(attrs[k + 1], attrs[k + 2]);
                }
            }
        }
        // An explicit -325 value takes priority over list and style: 0 gives kind 0, positive
        // gives kind 1, negative gives kind 2.
        if (indent != Integer.MIN_VALUE) {
            if (indent == 0) {
                return 0;
            }
            if (indent > 0) {
                return 1;
            }
            return 2;
        }
        // A -312 value of exactly 1 cancels any list id, so the paragraph is treated as if it had
        // none, while hasListId stays true.
        if (listOff == 1) {
            listId = Integer.MIN_VALUE;
        }
        // List numbering is only consulted for document types other than 8, 9, 10, 11 and 14; for
        // those types a list id is ignored and the lookup falls through to the paragraph style.
        if (docType != 8 && docType != 9 && docType != 10 && docType != 11 && docType != 14) {
            // With a list id but no explicit -54 level, the level comes from getListLevel, and a
            // negative result is clamped to level 0.
            if (listId >= 0 && level < 0) {
                byte listLevelIndex = getListLevel(attrs);
                level = listLevelIndex < 0 ? (byte) 0 : listLevelIndex;
            }
            if (listId >= 0) {
                ListLevel listLevel = NumberingLookup.getLevel(source, listId, level);
                if (listLevel != null && !listLevel.isDisabled()) {
                    float value = NumberingLookup.getIndent(source, listId, level);
                    if (value == 0.0F) {
                        return 0;
                    }
                    if (value > 0.0F) {
                        return 1;
                    }
                    return 2;
                }
            } else if (hasListId) {
                return 0;
            }
        }
        // No style index and nothing resolved above means kind 0.
        if (styleIndex == Integer.MIN_VALUE) {
            return 0;
        }
        short[] styleAttrs = getStyleAttrs(styleIndex);
        // The paragraph's own -312 value is copied into a clone of the style's attributes, so the
        // shared style array is never changed while the paragraph's list-off setting still wins
        // over the style's.
        if (styleAttrs != null && !DocTypes.isStandalone(docType) && AttrOps.contains(attrs, -312)) {
            int value = AttrOps.getValue(attrs, -312);
            if (value != Integer.MIN_VALUE) {
                styleAttrs = AttrOps.withValue(styleAttrs.clone(), -312, value);
            }
        }
        return getIndentKind(new AttributeSet2(styleAttrs));
    }

    @Override
    public float getIndentAmount(CellRef ref) {
        return getIndentAmountOf(ref.getAttrs(source));
    }

    /**
     * Same resolution order as getIndentKindOf, but returns the magnitude of the indent; a
     * disabled or missing list level falls through to the style.
     */
    @Override
    public float getIndentAmountOf(short[] attrs) {
        int indent = Integer.MIN_VALUE;
        int listId = Integer.MIN_VALUE;
        boolean hasListId = false;
        int listOff = Integer.MIN_VALUE;
        byte level = -1;
        int styleIndex = Integer.MIN_VALUE;
        if (attrs != null && attrs.length != 0) {
            for (int k = 0; k < attrs.length; k += 3) {
                if (attrs[k] == -325) {
                    indent = ShortPairTable.combine(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -307) {
                    styleIndex = ShortPairTable.combine(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -10) {
                    hasListId = true;
                    listId = ShortPairTable.combine(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -54) {
                    level = (byte) ShortPairTable.combine(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -312) {
                    listOff = ShortPairTable.combine(attrs[k + 1], attrs[k + 2]);
                }
            }
        }
        if (indent != Integer.MIN_VALUE) {
            // The stored value keeps a flag in its lowest bit, so it is shifted right once and
            // read in hundredths; for example 601 gives 300, so 3.0.
            return Math.abs((indent >> 1) / 100.0F);
        }
        if (listOff == 1) {
            listId = Integer.MIN_VALUE;
        }
        if (docType != 8 && docType != 9 && docType != 10 && docType != 11 && docType != 14) {
            if (listId >= 0 && level < 0) {
                byte listLevelIndex = getListLevel(attrs);
                level = listLevelIndex < 0 ? (byte) 0 : listLevelIndex;
            }
            if (listId >= 0) {
                ListLevel listLevel = NumberingLookup.getLevel(source, listId, level);
                if (listLevel != null && !listLevel.isDisabled()) {
                    return Math.abs(NumberingLookup.getIndent(source, listId, level));
                }
            } else if (hasListId) {
                return 0.0F;
            }
        }
        if (styleIndex == Integer.MIN_VALUE) {
            // Without a style, the document type's default for -325 is decoded the same way as a
            // stored value.
            return Math.abs(AttrOps.getDefault(-325, docType) >> 1) / 100.0F;
        }
        short[] styleAttrs = getStyleAttrs(styleIndex);
        if (styleAttrs != null && !DocTypes.isStandalone(docType) && AttrOps.contains(attrs, -312)) {
            int value = AttrOps.getValue(attrs, -312);
            if (value != Integer.MIN_VALUE) {
                styleAttrs = AttrOps.withValue(styleAttrs.clone(), -312, value);
            }
        }
        return getIndentAmount(new AttributeSet2(styleAttrs));
    }

    /**
     * Unlike getIndentAmountOf, the sign is kept, and a non-negative list id returns the numbering
     * indent without checking that the list level exists or is enabled.
     */
    @Override
    public float getSignedIndent(CellRef ref) {
        int indent = Integer.MIN_VALUE;
        int listId = Integer.MIN_VALUE;
        boolean hasListId = false;
        int listOff = Integer.MIN_VALUE;
        byte level = -1;
        int styleIndex = Integer.MIN_VALUE;
        short[] attrs = ref.getAttrs(source);
        if (attrs != null && attrs.length != 0) {
            for (int k = 0; k < attrs.length; k += 3) {
                if (attrs[k] == -325) {
                    indent = ShortPairTable.combine(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -307) {
                    styleIndex = ShortPairTable.combine(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -10) {
                    hasListId = true;
                    listId = ShortPairTable.combine(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -54) {
                    level = (byte) ShortPairTable.combine(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -312) {
                    listOff = ShortPairTable.combine(attrs[k + 1], attrs[k + 2]);
                }
            }
        }
        if (indent != Integer.MIN_VALUE) {
            // The arithmetic shift keeps the sign: a stored -601 becomes -301, so -3.01.
            return (indent >> 1) / 100.0F;
        }
        if (listOff == 1) {
            listId = Integer.MIN_VALUE;
        }
        if (docType != 8 && docType != 9 && docType != 10 && docType != 11 && docType != 14) {
            if (listId >= 0 && level < 0) {
                byte listLevelIndex = getListLevel(attrs);
                level = listLevelIndex < 0 ? (byte) 0 : listLevelIndex;
            }
            if (listId >= 0) {
                return NumberingLookup.getIndent(source, listId, level);
            }
            if (hasListId) {
                return 0.0F;
            }
        }
        if (styleIndex == Integer.MIN_VALUE) {
            return (AttrOps.getDefault(-325, docType) >> 1) / 100.0F;
        }
        short[] styleAttrs = getStyleAttrs(styleIndex);
        if (styleAttrs != null && !DocTypes.isStandalone(docType) && AttrOps.contains(attrs, -312)) {
            int value = AttrOps.getValue(attrs, -312);
            if (value != Integer.MIN_VALUE) {
                styleAttrs = AttrOps.withValue(styleAttrs.clone(), -312, value);
            }
        }
        return getSignedIndent(new AttributeSet2(styleAttrs));
    }

    @Override
    public boolean isIndentFlagged(CellRef ref) {
        return isIndentFlaggedOf(ref.getAttrs(source));
    }

    public boolean isIndentFlaggedOf(short[] attrs) {
        int indent = Integer.MIN_VALUE;
        // The list id starts at -1 here rather than Integer.MIN_VALUE; both are negative, so the
        // list branch is skipped when no -10 key is present.
        int listId = -1;
        byte level = -1;
        int listOff = Integer.MIN_VALUE;
        int styleIndex = Integer.MIN_VALUE;
        if (attrs != null && attrs.length != 0) {
            for (int k = 0; k < attrs.length; k += 3) {
                if (attrs[k] == -325) {
                    indent = ShortPairTable.combine(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -307) {
                    styleIndex = ShortPairTable.combine(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -10) {
                    listId = ShortPairTable.combine(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -54) {
                    level = (byte) ShortPairTable.combine(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -312) {
                    listOff = ShortPairTable.combine(attrs[k + 1], attrs[k + 2]);
                }
            }
        }
        if (indent != Integer.MIN_VALUE) {
            // the lowest bit of the stored value carries the flag
            return (indent & 1) != 0;
        }
        if (listOff == 1) {
            listId = Integer.MIN_VALUE;
        }
        // An enabled list level always reports the flag as clear, without consulting the style.
        if (docType != 8 && docType != 9 && docType != 10 && docType != 11 && docType != 14 && listId >= 0) {
            ListLevel listLevel = NumberingLookup.getLevel(source, listId, level);
            if (listLevel != null && !listLevel.isDisabled()) {
                return false;
            }
        }
        if (styleIndex == Integer.MIN_VALUE) {
            return false;
        }
        short[] styleAttrs = getStyleAttrs(styleIndex);
        if (styleAttrs != null && !DocTypes.isStandalone(docType) && AttrOps.contains(attrs, -312)) {
            int value = AttrOps.getValue(attrs, -312);
            if (value != Integer.MIN_VALUE) {
                styleAttrs = AttrOps.withValue(styleAttrs.clone(), -312, value);
            }
        }
        return isIndentFlagged(new AttributeSet2(styleAttrs));
    }

    public void setChildren(TextRun children) {
        this.children = children;
    }

    private boolean isLeftBlocked(CellRef atom, CellRef atom2, CharStyle style) {
        DocumentModel model = this.source;
        // Only applies when children is set and at depth 0; otherwise the left side is never
        // reported as blocked.
        if (this.children == null || this.children.getDepth(model) != 0) {
            return false;
        }
        TextRun atom3 = (TextRun) atom2;
        // The run's last position (end minus one) is looked up to find the enclosing row-span
        // element.
        long pos = atom3.getEnd(model) - 1;
        TextRun atom4 = this.children.findAt(model, pos);
        if (!(atom4 instanceof RowSpanElement)) {
            return false;
        }
        RowSpanElement rowSpan = (RowSpanElement) atom4;
        DoorData doorData = rowSpan.getRows();
        int endIdx = rowSpan.getRowCount(model) - 1;
        // The cell checked is the last used cell of the last row of that span.
        TextRun cellMark = (TextRun) doorData.getElement(endIdx, rowSpan.getRows().getCellCount(endIdx) - 1);
        return !hasBorderEdge(cellMark, style);
    }

    @Override
    public boolean isConflicting(CellRef excludeRef, CellRef cursorPos, CharStyle style) {
        // Without placeholder ids on either reference there is nothing to conflict with.
        if (getPlaceholderIds(cursorPos) == null && getPlaceholderIds(excludeRef) == null) {
            return false;
        }
        int caretMode = this.source.getCaretMode();
        // The check runs unless the type is special, the style's effect kind is 14 or 16, and the
        // caret mode is 0 or 2 all at once.
        if (!isTypeSpecial() && (style == null || style == null || style.effects.kind != 14 && style.effects.kind != 16) || caretMode != 0 && caretMode != 2) {
            if (((WpDocument) this.source).getViewSettings().getMarkTypes() == null) {
                return false;
            }
            TextRun leafRun = (TextRun) cursorPos;
            DocumentModel model = this.source;
            // Attribute 16048 holds an index into store table 89; the row walk only happens when
            // it is set and the model has tables.
            int idx = AttrOps.getValue(cursorPos.getOwnAttrs(), 16048);
            if (TableHelper.hasTables(model) && idx != Integer.MIN_VALUE) {
                HeaderResizer header = (HeaderResizer) model.getStore().getObject(89, idx);
                SheetView sheet = model.getStore().getApplication().getSheets().getSheet(header.getSheetId());
                int first = header.getFirstRow();
                int r = header.getLastRow();
                // walk the rows bottom-up; stop at the first row whose last merged cell has no border edge
                rows:
                while (r >= first) {
                    int col = Dispatch.getObjectCount(sheet, r);
                    while (col > 0) {
                        col--;
                        Object item = Dispatch.getObject(sheet, r, col);
                        if (!(item instanceof RowSpanElement)) {
                            continue;
                        }
                        RowSpanElement rowSpan = (RowSpanElement) item;
                        DoorData doorData = rowSpan.getRows();
                        int endIdx = rowSpan.getRowCount(model) - 1;
                        if (!hasBorderEdge((TextRun) doorData.getElement(endIdx, rowSpan.getRows().getCellCount(endIdx) - 1), style)) {
                            break rows;
                        }
                        break;
                    }
                    r--;
                }
                // Every row from last to first had a bordered final merged cell, so the conflict
                // is reported without further checks.
                if (r < first) {
                    return true;
                }
                long startOffset = leafRun.getStart(model);
                long length = leafRun.getEnd(model) - startOffset;
                TextRun foundRun = Searcher.findRun(model, startOffset, length);
                if (foundRun == null || foundRun.getType() != 10000) {
                    return false;
                }
                RowSpanElement rowSpan = (RowSpanElement) foundRun;
                int gridCount = rowSpan.getRowCount(model);
                // The search continues from the first cell of the span's last row.
                leafRun = (TextRun) rowSpan.getRows().getElement(gridCount - 1, 0);
            }
            // The cursor must be released on every path that acquired it, including the early
            // return below.
            CellCursor temp = model.acquireCursor(leafRun.getEnd(model) - 1);
            if (temp != null) {
                if (temp.getRun().getType() == 10000) {
                    HeaderResizer tableInfo = TableHelper.findTable(leafRun.getEnd(model) - 1, model);
                    // Positions from 1152921504606846976 up to but not including
                    // 2305843009213693952 are skipped for the table band check.
                    if (tableInfo != null && (leafRun.getEnd(model) < 1152921504606846976L || leafRun.getEnd(model) >= 2305843009213693952L)) {
                        RowBand band = tableInfo.getBand(leafRun.getEnd(model) - 1, model);
                        CellSlot pl = band == null ? null : band.getSlot(band.getSlotCount() - 1);
                        if (pl != null && pl.isValid()) {
                            RowSpanElement rowSpan2 = (RowSpanElement) pl.getElement();
                            int rowIdx = rowSpan2.getRowIndex(model);
                            DoorData rowData = TableHelper.getCellData(pl.getTableId(), model);
                            TextRun cellMark2 = (TextRun) rowData.getElement(rowIdx, rowSpan2.getRows().getUsedCount(rowIdx) - 1);
                            if (hasBorderEdge(cellMark2, style)) {
                                CellCursor.release(temp);
                                return true;
                            }
                        }
                    }
                }
                CellCursor.release(temp);
            }
            boolean hasBorder = hasBorderEdge(excludeRef, style);
            return hasBorder;
        }
        return false;
    }

    /**
     * Reports whether any placeholder id on the reference matches a marked type or the caret mode;
     * returns false when mark mode is 1 or 2 and the caret mode is 0 or 2.
     */
    public boolean hasBorderEdge(CellRef excludeRef, CharStyle style) {
        int[] ids = getPlaceholderIds(excludeRef);
        if (ids == null) {
            return false;
        }
        int[] escIds = ((WpDocument) this.source).getViewSettings().getMarkTypes();
        int border = ((WpDocument) this.source).getViewSettings().getMarkMode();
        int caretMode = this.source.getCaretMode();
        if ((border != 2 && border != 1) || (caretMode != 0 && caretMode != 2)) {
            // Mark types are read at indexes 0, 2 and 4, so the array must hold at least five
            // entries whenever this branch runs.
            boolean firstMarked = escIds[0] == 6;
            boolean secondMarked = escIds[2] == 6;
            boolean thirdMarked = escIds[4] == 6;
            // A dirty style with a nonzero baseline maps caret modes 1 and 3 to 0 and 2 before
            // matching.
            if (style != null && style.baseline != 0 && style.dirty) {
                if (caretMode == 1) {
                    caretMode = 0;
                } else if (caretMode == 3) {
                    caretMode = 2;
                }
            }
            // Ids are read in groups of four starting three from the end, moving backward; for a
            // length of 8 this checks indexes 5 and 1.
            for (int y = ids.length - 3; y >= 0; y -= 4) {
                int p = ids[y];
                if ((firstMarked || caretMode == 2 || caretMode == 3) && p == 1) {
                    return true;
                }
                if ((secondMarked || caretMode == 0 || caretMode == 1) && p == 2) {
                    return true;
                }
                if (thirdMarked && p == 12) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * An empty range yields true; the last non-null cursor is kept so it can be released even
     * after next() returns null.
     */
    public boolean allHaveBorderEdge(TextRange range, CharStyle style) {
        long start = range.getStart();
        long end = range.getEnd();
        CellCursor cursor = ((WpDocument) this.source).openCursor(start);
        CellCursor last = cursor;
        while (cursor != null && cursor.getPosition() < end) {
            if (!hasBorderEdge(cursor.getRef(), style)) {
                CellCursor.release(last);
                return false;
            }
            cursor = cursor.next();
            last = cursor != null ? cursor : last;
        }
        CellCursor.release(last);
        return true;
    }

    public NumberingStyle getBorderSpec(CellRef excludeRef) {
        // A negative index means no spec is stored, and a fresh default NumberingStyle is returned
        // instead of null.
        int idx = getAttrValueOf(excludeRef, 144);
        if (idx < 0) {
            return new NumberingStyle();
        }
        return (NumberingStyle) getObjectFromModel(536870976, idx);
    }

    /**
     * Null stores Integer.MIN_VALUE so later lookups see a negative index; otherwise the object is
     * registered under type 536870976 and its index is stored.
     */
    public void setBorderSpec(AttributeSet2 coll, NumberingStyle chart) {
        if (chart == null) {
            AttrOps.setValue(coll, 144, Integer.MIN_VALUE);
        } else {
            AttrOps.setValue(coll, 144, getModel().register(chart, 536870976));
        }
    }

    /**
     * This getter and the colour getters below all read an index from one attribute and, when it
     * is negative, return the shared DEFAULT_STYLE instance.
     */
    @Override
    public ShapeStyle getStyle(CellRef excludeRef) {
        int idx = getAttrValueOf(excludeRef, 129);
        if (idx < 0) {
            return ZoomController.DEFAULT_STYLE;
        }
        return (ShapeStyle) getObjectFromModel(536870971, idx);
    }

    public ShapeStyle getLineColor(CellRef excludeRef) {
        int idx = getAttrValueOf(excludeRef, 158);
        if (idx < 0) {
            return ZoomController.DEFAULT_STYLE;
        }
        return (ShapeStyle) getObjectFromModel(536870971, idx);
    }

    public void setLineColor(AttributeSet2 coll, ShapeStyle border) {
        if (border == null) {
            AttrOps.setValue(coll, 158, Integer.MIN_VALUE);
        } else {
            AttrOps.setValue(coll, 158, getModel().register(border, 536870971));
        }
    }

    public ShapeStyle getFrameColor(CellRef excludeRef) {
        int idx = getAttrValueOf(excludeRef, 160);
        if (idx < 0) {
            return ZoomController.DEFAULT_STYLE;
        }
        return (ShapeStyle) getObjectFromModel(536870971, idx);
    }

    public void setFrameColor(AttributeSet2 coll, ShapeStyle fill) {
        if (fill == null) {
            AttrOps.setValue(coll, 160, Integer.MIN_VALUE);
        } else {
            AttrOps.setValue(coll, 160, getModel().register(fill, 536870971));
        }
    }

    public ShapeStyle getShadowColor(CellRef excludeRef) {
        int idx = getAttrValueOf(excludeRef, 161);
        if (idx < 0) {
            return ZoomController.DEFAULT_STYLE;
        }
        return (ShapeStyle) getObjectFromModel(536870971, idx);
    }

    public void setShadowColor(AttributeSet2 coll, ShapeStyle shadow) {
        if (shadow == null) {
            AttrOps.setValue(coll, 161, Integer.MIN_VALUE);
        } else {
            AttrOps.setValue(coll, 161, getModel().register(shadow, 536870971));
        }
    }

    public ShapeStyle getFontColor(CellRef excludeRef) {
        int idx = getAttrValueOf(excludeRef, 159);
        if (idx < 0) {
            return ZoomController.DEFAULT_STYLE;
        }
        return (ShapeStyle) getObjectFromModel(536870971, idx);
    }

    public void setFontColor(AttributeSet2 coll, ShapeStyle rect) {
        if (rect == null) {
            AttrOps.setValue(coll, 159, Integer.MIN_VALUE);
        } else {
            AttrOps.setValue(coll, 159, getModel().register(rect, 536870971));
        }
    }

    public ShapeStyle getHighlightColor(CellRef excludeRef) {
        int idx = getAttrValueOf(excludeRef, 162);
        if (idx < 0) {
            return ZoomController.DEFAULT_STYLE;
        }
        return (ShapeStyle) getObjectFromModel(536870971, idx);
    }

    public void setHighlightColor(AttributeSet2 coll, ShapeStyle ellipse) {
        if (ellipse == null) {
            AttrOps.setValue(coll, 162, Integer.MIN_VALUE);
        } else {
            AttrOps.setValue(coll, 162, getModel().register(ellipse, 536870971));
        }
    }

    @Override
    public ChartElement getLinkStyle(CellRef excludeRef) {
        // Link and text styles share store table 29 and return null when no index is stored.
        int idx = getAttrValueFromDoc(excludeRef, 32726);
        if (idx < 0) {
            return null;
        }
        return (ChartElement) getObjectAt(this.source.getStore(), 29, idx);
    }

    @Override
    public void setLinkStyle(AttributeSet2 coll, ChartElement link) {
        if (link == null) {
            AttrOps.setValue(coll, 32726, Integer.MIN_VALUE);
        } else {
            AttrOps.setValue(coll, 32726, indexOfValue(this.source.getStore(), 29, link));
        }
    }

    @Override
    public ChartElement getTextStyle(CellRef excludeRef) {
        int idx = getAttrValueFromDoc(excludeRef, 32727);
        if (idx < 0) {
            return null;
        }
        return (ChartElement) getObjectAt(this.source.getStore(), 29, idx);
    }

    @Override
    public void setTextStyle(AttributeSet2 coll, ChartElement pict) {
        if (pict == null) {
            AttrOps.setValue(coll, 32727, Integer.MIN_VALUE);
        } else {
            AttrOps.setValue(coll, 32727, indexOfValue(this.source.getStore(), 29, pict));
        }
    }

    /**
     * Only the reference's own attributes are read here, not the inherited ones.
     */
    public BorderState getPictureData(short[] attr) {
        int idx = findAttrValue(attr, 32728);
        if (idx < 0) {
            return null;
        }
        return (BorderState) getObjectAt(this.source.getStore(), 30, idx);
    }

    @Override
    public BorderState getImageStyle(CellRef excludeRef) {
        return getPictureData(excludeRef.getOwnAttrs());
    }

    @Override
    public void setImageStyle(AttributeSet2 coll, BorderState path) {
        if (path == null) {
            AttrOps.setValue(coll, 32728, Integer.MIN_VALUE);
        } else {
            AttrOps.setValue(coll, 32728, indexOfValue(this.source.getStore(), 30, path));
        }
    }

    @Override
    public float getGapWidth(short[] attr) {
        // Without an explicit -403 value, the gap is half the document's default spacing; a stored
        // 250 gives 2.5.
        int value = getAttrOrMin(attr, -403);
        if (value == Integer.MIN_VALUE) {
            return LayoutDefaults.getDefaultSpacing(this.source) / 2.0F;
        }
        return value / 100.0F;
    }

    public FillStyle getFillStyle(CellRef excludeRef) {
        int idx = getAttrValueOf(excludeRef, 122);
        if (idx < 0) {
            return null;
        }
        return (FillStyle) getObjectFromModel(536870975, idx);
    }

    public void setFillStyle(AttributeSet2 coll, FillStyle fill) {
        if (fill == null) {
            AttrOps.setValue(coll, 122, Integer.MIN_VALUE);
        } else {
            AttrOps.setValue(coll, 122, getModel().register(fill, 536870975));
        }
    }

    /**
     * Returns the raw -507 value with no decoding.
     */
    public int getTag(CellRef excludeRef) {
        return getAttrValueOf(excludeRef, -507);
    }

    public int getCommonTag(CellRef first, CellRef second) {
        return getCommonAttrValue(first, second, -507);
    }

    public void setTag(AttributeSet2 coll, int tag) {
        AttrOps.setValue(coll, -507, tag);
    }
}
