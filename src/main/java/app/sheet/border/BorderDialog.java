/*
 * Gathers the formatting of every selected cell range on each selected sheet into one
 * CharacterStyle for the format dialog, and applies the style the dialog hands back.
 * createFormatData walks the ranges through collectSheetState. The first style met is copied into
 * the value fields by loadState, and each later style, via mergeState or mergeCellFormats, can
 * only turn a same* flag false. fillFormat then turns each value and flag into a concrete value or
 * a mixed marker. applyFormat, reached from update or execute, either passes the style to an open
 * in-cell editor or applies it to the cells and fires change events.
 */
package app.sheet.border;

import emo.doors.CellRange;
import emo.doors.DoorsConfig;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.ObjectView;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.Updatable;
import emo.ss.dialog.format.FormatDialog;
import emo.system.AppContext2;

import app.attrs.CellFormat;
import app.attrs.RowSpanElement;
import app.sheet.view.SheetView;
import app.format2.CellStyle2;
import app.chart.style2.CharacterStyle;
import app.sheet.edit.CellTextBuilder;
import app.text.layout.CellEditor2;
import app.macro.support.record.FormulaWriter;
import app.doc.api.control.DocumentController;
import app.doc.model.CellRef;

import java.awt.Color;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Vector;

/**
 * set cell formats, including number format, alignment, etc, data loaded from
 * current cursor area.
 */
public class BorderDialog implements DocumentController, Updatable
{
    /**
     * Source of the workspace, view, input control and sheet used by every method here.
     */
    private AppContext2 mainControl;

    /**
     * Style built by the last applyFormat call; notifyStateChanged reads it, so it only holds
     * meaningful data after applyFormat has assigned it.
     */
    private CellStyle2 cellState;

    // true until the first cell state has been loaded
    private boolean isFirst = true;

    // each flag stays true while all collected cells agree on that attribute
    private boolean sameBegins = true;

    private boolean sameEnds = true;

    private boolean sameTextAlign = true;

    private boolean sameFontSize = true;

    private boolean sameTextColor = true;

    private boolean sameDecorationStyle = true;

    private boolean sameDecorationColor = true;

    private boolean sameBold = true;

    private boolean sameItalic = true;

    private boolean sameUnderline = true;

    private boolean sameStrikethrough = true;

    private boolean sameTopBorder = true;

    private boolean sameBottomBorder = true;

    private boolean sameLeftBorder = true;

    private boolean sameRightBorder = true;

    private boolean sameHonourRule = true;

    private boolean sameWrapLines = true;

    /**
     * Values taken from the first loaded style; later styles never overwrite them, they only clear
     * the matching same* flag when they differ.
     */
    private String begins;

    private String ends;

    private String categoryName;

    private int textAlign;

    /**
     * Starts at 12, but fillFormat resets it to the configured font height before collecting, and
     * loadState replaces it with the first style's size.
     */
    private float fontSize = 12;

    private Color textColor;

    private int decorationStyle;

    private Color decorationColor;

    private boolean bold, italic, underline, strikethrough;

    private boolean topBorder, bottomBorder, leftBorder, rightBorder;

    private boolean honourRule, wrapLines;

    @Override
    public AppContext2 getIMainControl()
    {
        return mainControl;
    }

    public BorderDialog(AppContext2 masv)
    {
        mainControl = masv;
    }

    /**
     * show dialog
     */
    public void showDialog(Frame frm)
    {
        openDialog(frm, false);
    }

    /**
     * Builds the dialog data from the current selection at the moment of opening and passes this
     * object to the dialog as its controller.
     */
    public void openDialog(Frame frm, boolean inPlace)
    {
        new FormatDialog(frm, true, createFormatData(), 0, this,
                inPlace);
    }

    public CharacterStyle createFormatData()
    {
        // Reads the active sheet's selection list; an empty list leaves the new CharacterStyle
        // unfilled.
        return collectFormat(new CharacterStyle(), mainControl.getWorkspace().getActivePane().getSpreadsheetView().getActiveSheet().getSelection());
    }

    // callback
    public void applyFormat(CharacterStyle fmtData)
    {
        // While the in-cell editing bar is open, the format goes only to a CellEditor2 editor and
        // the method returns without touching cell styles; with any other editor nothing is
        // applied.
        if (((SheetView)mainControl.getView()).hasInstantBarOpen())
        {
            ObjectView comp = ((SheetView)mainControl.getView()).getActiveEditor();
            if (comp instanceof CellEditor2)
            {
                ((CellEditor2) comp).setCellValue(fmtData);
            }
            return;
        }

        cellState = new CellStyle2(mainControl);
        cellState.setFont(fmtData);

        // Nothing happens when the font data produced no changes. Otherwise editing is stopped
        // first, then the style is applied, listeners receive the new cellState, the format is
        // recorded through FormulaWriter, and the sheet fires the applied event, in that order.
        if (cellState.hasChanges())
        {
            mainControl.getInputControl().stopEditing();
            cellState.apply();
            notifyStateChanged();
            FormulaWriter.writeFormat(mainControl, fmtData);
            ((SheetView)mainControl.getView()).getSheet().fireFormatApplied(this, fmtData);
        }
    }

    @Override
    public void update(Object data)
    {
        // The cast throws ClassCastException for data that is not a CharacterStyle, whereas
        // execute checks the type first.
        applyFormat((CharacterStyle) data);
    }


    private CharacterStyle collectFormat(CharacterStyle fmtData, Vector ccats)
    {
        // Returns the argument unchanged when it is null or the selection is empty.
        if (fmtData == null || ccats.size() < 1)
            return fmtData;

        // With the editing bar open, the editor's own format replaces the passed object; if the
        // active editor is not a CellEditor2, the object is returned as it came in, unfilled.
        if (mainControl.getView() != null
                && ((SheetView)mainControl.getView()).hasInstantBarOpen())
        {
            ObjectView comp = ((SheetView)mainControl.getView()).getActiveEditor();
            if (comp instanceof CellEditor2)
            {
                CellEditor2 tt = (CellEditor2) ((SheetView)mainControl.getView())
                        .getActiveEditor();
                fmtData = tt.getCellFormat();
            }
        } else
        {
            fillFormat(fmtData, ccats);
        }
        return fmtData;
    }

    protected void fillFormat(CharacterStyle fmtData, Vector ccats)
    {
        if (ccats.size() < 1)
            return;

        SpreadsheetView ss = mainControl.getWorkspace().getActivePane().getSpreadsheetView();

        // Fallbacks are set before collecting so that, if no style is ever loaded, the dialog
        // still shows the configured font names and height instead of values left from an earlier
        // call.
        begins = DoorsConfig.primaryFallbackName;
        ends = DoorsConfig.secondaryFallbackName;
        fontSize = DoorsConfig.fontHeight;

        // Each selected sheet is scanned against the same range list, from the last selected index
        // to the first, and all of them feed one shared set of values and flags.
        int[] ssm = ss.getSelectedIndices();
        for (int i = ssm.length - 1; i >= 0; i--)
        {
            collectSheetState(ss, ss.getSheetByIndex(ssm[i]), ccats);
        }

        // Mixed values are encoded per attribute: an empty font name, -1 for alignment, size and
        // decoration style, and a mixed flag for the two colors. For example, if one cell is 11 pt
        // and another 14 pt, sameFontSize ends false and the size is written as -1.
        fmtData.setPrimaryFontName(sameBegins ? begins : "");
        fmtData.setSecondaryFontName(sameEnds ? ends : "");
        fmtData.setTextAlign(sameTextAlign ? (byte) textAlign : (byte) -1);
        fmtData.setFontSize(sameFontSize ? fontSize : -1f);
        if (sameTextColor)
        {
            fmtData.setTextColor(textColor);
        } else
            fmtData.setTextColorMixed(true);

        fmtData.setDecorationStyle(sameDecorationStyle ? decorationStyle : -1);
        if (sameDecorationColor)
        {
            fmtData.setDecorationColor(decorationColor);
        } else
            fmtData.setDecorationColorMixed(true);

        // 2 = set, 0 = not set, 1 = differs between the cells
        fmtData.setBoldState(sameBold ? (byte) (bold ? 2 : 0) : (byte) 1);
        fmtData.setItalicState(!sameBold ? (byte) 0
                : sameItalic ? (byte) (italic ? 2 : 0)
                        : (byte) 1);
        fmtData.setUnderlineState(sameUnderline ? (byte) (underline ? 2 : 0) : (byte) 1);
        fmtData.setStrikethroughState(!sameUnderline ? (byte) 0
                : sameStrikethrough ? (byte) (strikethrough ? 2 : 0)
                        : (byte) 1);
        fmtData.setTopBorderState(sameTopBorder ? (byte) (topBorder ? 2 : 0) : (byte) 1);
        fmtData.setBottomBorderState(sameBottomBorder ? (byte) (bottomBorder ? 2 : 0) : (byte) 1);
        fmtData.setLeftBorderState(sameLeftBorder ? (byte) (leftBorder ? 2 : 0) : (byte) 1);
        fmtData.setRightBorderState(sameRightBorder ? (byte) (rightBorder ? 2 : 0) : (byte) 1);
        fmtData.setHonourRuleState(sameHonourRule ? (byte) (honourRule ? 2 : 0) : (byte) 1);
        fmtData.setWrapLinesState(sameWrapLines ? (byte) (wrapLines ? 2 : 0) : (byte) 1);
        // Category, base size and base alignment come from the first loaded style whether or not
        // the cells agree.
        fmtData.setCategoryName(categoryName);
        fmtData.setBaseFontSize(fontSize);
        fmtData.setBaseTextAlign((byte)textAlign);
    }

    /**
     * Font names, category and size are always copied; every other value is copied only when its
     * *Set flag is on, so an unset attribute keeps its previous value. Bit layout read here: style
     * mask 1 bold and 2 italic, line mask 1 underline and 2 strikethrough, border flags 1 top, 2
     * bottom, 4 left and 8 right, layout flags 1 wrap and 2 honour rule.
     */
    private void loadState(CellStyle2 state)
    {
        if (state == null)
            return;

        begins = state.primaryFontName;
        ends = state.secondaryFontName;
        categoryName = state.categoryName;
        if (state.textAlignSet)
        {
            textAlign = state.textAlign;
        }
        fontSize = state.fontSize;
        if (state.textColorSet)
        {
            textColor = state.textColor;
        }
        if (state.decorationStyleSet)
        {
            decorationStyle = state.decorationStyle;
        }
        if (state.decorationColorSet)
        {
            decorationColor = state.decorationColor;
        }
        if (state.styleMaskSet)
        {
            bold = (state.styleMask & 1) != 0 ? true : false;
            italic = (state.styleMask & 2) != 0 ? true : false;
        }
        if (state.lineMaskSet)
        {
            underline = (state.lineMask & 1) != 0 ? true : false;
            strikethrough = (state.lineMask & 2) != 0 ? true : false;
        }
        if (state.borderFlagsSet)
        {
            topBorder = (state.borderFlags & 1) != 0 ? true : false;
            bottomBorder = (state.borderFlags & 2) != 0 ? true : false;
            leftBorder = (state.borderFlags & 4) != 0 ? true : false;
            rightBorder = (state.borderFlags & 8) != 0 ? true : false;
        }
        if (state.layoutFlagsSet)
        {
            honourRule = (state.layoutFlags & 2) != 0 ? true : false;
            wrapLines = (state.layoutFlags & 1) != 0 ? true : false;
        }
    }

    /**
     * For each range, the outer loop runs a from c1 (left) to r2 (right), with r2 clamped to the
     * sheet's max row but never below c1. The inner loop runs from r1 (top) to c2 (bottom), or to
     * a shorter stop. lastStyle persists across all ranges of this sheet.
     */
    private void collectSheetState(SpreadsheetView ss, SheetModel2 ssm, Vector doorList)
    {
        CellFormat cfmt = game.commonkit.CellFormatUtil.getCellFormat(ssm);
        int lastStyle = -1, r1, r2, c1, c2;

        boolean defStyle = false;
        int defStyle0 = ssm.getActiveIndex();

        CellRange door;
        int tmpStyle, rowStyle0;
        Object cell;
        int[] columnStyles;
        int i, c, len, maxRow = ssm.getMaxRow();
        CellData object;

        int a, columns = doorList.size();
        for (int index = 0; index < columns; index++)
        {
            door = (CellRange) doorList.get(index);
            c1 = door.getLeft();
            r2 = door.getRight();
            r1 = door.getTop();
            c2 = door.getBottom();

            if (r2 > maxRow)
            {
                r2 = maxRow;
                if (r2 < c1)
                {
                    r2 = c1;
                }
            }

            // Resolves an index for each position from c2 down to r1 with resolveIndex(-1, i). The
            // array is created only at the highest position whose index is at least 1, so len is 0
            // when no position has one, and positions at or past len are never looked up.
            columnStyles = null;
            for (i = c2; i >= r1; i--)
            {
                tmpStyle = ssm.resolveIndex(-1, i);
                if (tmpStyle >= 1 && columnStyles == null)
                {
                    columnStyles = new int[i + 1];
                }
                if (columnStyles != null)
                    columnStyles[i] = tmpStyle;
            }
            len = null == columnStyles ? 0 : columnStyles.length;

            for (a = c1; a <= r2; a++)
            {
                // The scan normally stops at the row's last stored entry. When the row is shorter
                // than the range, the style at (a, c2) is merged once to stand for the empty tail,
                // and the scan is still stretched to len - 1 so that positions with a resolved
                // index are visited. The stop is then capped at c2.
                i = ssm.getRowLength(a) - 1;
                if (i < r1 || i < c2)
                {
                    mergeState(ssm.getCellStyle(a, c2));
                    if (i < len)
                    {
                        i = len - 1;
                    }
                }
                if (i > c2)
                    i = c2;

                rowStyle0 = ssm.resolveIndex(a, -1);

                for (c = r1; c <= i; c++)
                {
                    object = ssm.getCellObject(a, c);
                    if (object == null)
                    {
                        tmpStyle = -1;
                        cell = null;
                    } else
                    {
                        tmpStyle = object.getStyleIndex();
                        cell = object.getValue();
                    }

                    // fall back to the row, column and sheet default style
                    if (tmpStyle == -1)
                        tmpStyle = rowStyle0;
                    // Example: an empty cell gets -1, and if its row also resolves to -1 but its
                    // column resolved to 5, it takes 5; if the column is -1 or lies at or past
                    // len, the sheet's active index is used instead.
                    if (tmpStyle == -1 && c < len)
                        tmpStyle = columnStyles[c];
                    if (tmpStyle == -1)
                        tmpStyle = defStyle0;
                    // An index below 1 only sets defStyle, which defers one merge of the pending
                    // or default style to the end. A cell is merged only when its index differs
                    // from the previous cell's, so a run of cells that all resolve to 5 costs a
                    // single getCellStyle call.
                    if (tmpStyle < 1)
                    {
                        defStyle = true;
                    } else if (tmpStyle != lastStyle)
                    {
                        mergeState(ssm.getCellStyle(a, c));
                        lastStyle = tmpStyle;
                    }

                    // For a RowSpanElement value, the references gathered by CellTextBuilder are
                    // compared as well, so their formats count toward the mixed state.
                    if (cell instanceof RowSpanElement)
                    {
                        mergeCellFormats(cfmt, CellTextBuilder
                                .collectRefs(ssm, (RowSpanElement) cell));
                    }
                }
            }

        }

        // When present, the pending style stands in for the default style of cells with no index
        // of their own.
        if (defStyle)
        {
            if (ss.getPendingStyle() != null)
            {
                mergeState(ss.getPendingStyle());
            } else
            {
                mergeState(ss.getDefaultStyle());
            }
        }
    }

    /**
     * The first call only loads the state and clears isFirst, even when that state is null; later
     * null states are ignored. Comparisons only ever turn flags false, so an attribute that is
     * mixed stays mixed.
     */
    private void mergeState(CellStyle2 state)
    {
        if (isFirst)
        {
            loadState(state);
            isFirst = false;
            return;
        }

        if (state == null)
            return;

        if (sameBegins && !begins.equals(state.primaryFontName))
            sameBegins = false;
        if (sameEnds && !ends.equals(state.secondaryFontName))
            sameEnds = false;

        if (sameTextAlign && textAlign != state.textAlign)
        {
            sameTextAlign = false;
        }
        if (sameFontSize && fontSize != state.fontSize)
        {
            sameFontSize = false;
        }
        // Colors are compared with equals; two nulls count as equal, and null against a color
        // counts as different.
        if (sameTextColor && ((textColor != null && !textColor.equals(state.textColor))
                || (textColor == null && state.textColor != null)))
        {
            sameTextColor = false;
        }

        if (sameDecorationStyle && decorationStyle != state.decorationStyle)
        {
            sameDecorationStyle = false;
        }

        // The decoration color counts as shared only when both sides have a decoration style of 1
        // or more, so a single undecorated cell marks the color as mixed.
        if (decorationStyle < 1 || state.decorationStyle < 1)
        {
            sameDecorationColor = false;
        }
        if (sameDecorationColor && ((decorationColor != null && !decorationColor.equals(state.decorationColor))
                || (decorationColor == null && state.decorationColor != null)))
        {
            sameDecorationColor = false;
        }

        if (sameBold && bold != ((state.styleMask & 1) != 0))
        {
            sameBold = false;
        }
        if (sameItalic && italic != ((state.styleMask & 2) != 0))
        {
            sameItalic = false;
        }
        if (sameUnderline
                && underline != ((state.lineMask & 1) != 0))
        {
            sameUnderline = false;
        }
        if (sameStrikethrough && strikethrough != ((state.lineMask & 2) != 0))
        {
            sameStrikethrough = false;
        }

        if (sameTopBorder
                && topBorder != ((state.borderFlags & 1) != 0))
        {
            sameTopBorder = false;
        }
        if (sameBottomBorder
                && bottomBorder != ((state.borderFlags & 2) != 0))
        {
            sameBottomBorder = false;
        }
        if (sameLeftBorder
                && leftBorder != ((state.borderFlags & 4) != 0))
        {
            sameLeftBorder = false;
        }
        if (sameRightBorder
                && rightBorder != ((state.borderFlags & 8) != 0))
        {
            sameRightBorder = false;
        }

        if (sameHonourRule
                && honourRule != (state.layoutFlags == 2))
        {
            sameHonourRule = false;
        }
        if (sameWrapLines
                && wrapLines != (state.layoutFlags == 1))
        {
            sameWrapLines = false;
        }
    }

    /**
     * Compares each CellRef's attributes, read through cfmt, against the stored values under the
     * same rules as mergeState. It never loads values, so it relies on an earlier loadState having
     * set them. A null or empty list does nothing.
     */
    private void mergeCellFormats(CellFormat cfmt, ArrayList rwCDoors)
    {
        if (rwCDoors == null || rwCDoors.size() == 0)
            return;

        CellRef door;
        int attr;
        Color color;

        for (int i = 0; i < rwCDoors.size(); i++)
        {
            door = (CellRef) rwCDoors.get(i);
            if (sameBegins && !begins.equals(cfmt.getPrimaryFontName(door)))
            {
                sameBegins = false;
            }
            if (sameEnds && !ends.equals(cfmt.getSecondaryFontName(door)))
            {
                sameEnds = false;
            }

            if (sameTextAlign && textAlign != cfmt.getTextAlign(door))
            {
                sameTextAlign = false;
            }

            if (sameFontSize && fontSize != cfmt.getFontSize(door))
            {
                sameFontSize = false;
            }

            color = cfmt.getColor303(door);
            if (sameTextColor && ((textColor != null && !textColor.equals(color))
                    || (textColor == null && color != null)))
            {
                sameTextColor = false;
            }

            attr = cfmt.getDecorationStyle(door);
            if (sameDecorationStyle && decorationStyle != attr)
            {
                sameDecorationStyle = false;
            }

            color = cfmt.getDecorationColor(door);
            if (decorationStyle < 1 || attr < 1)
            {
                sameDecorationColor = false;
            }
            if (sameDecorationColor && ((decorationColor != null && !decorationColor.equals(color))
                    || (decorationColor == null && color != null)))
            {
                sameDecorationColor = false;
            }

            if (sameBold
                    && bold != (((cfmt.getStyleMask(door) & 1) != 0)))
            {
                sameBold = false;
            }
            if (sameItalic
                    && italic != (((cfmt.getStyleMask(door) & 2) != 0)))
            {
                sameItalic = false;
            }
            if (sameUnderline
                    && underline != (((cfmt.getLineMask(door) & 1) != 0)))
            {
                sameUnderline = false;
            }
            if (sameStrikethrough
                    && strikethrough != (((cfmt.getLineMask(door) & 2) != 0)))
            {
                sameStrikethrough = false;
            }

            if (sameTopBorder && topBorder != cfmt.isTopBorder(door))
            {
                sameTopBorder = false;
            }
            if (sameBottomBorder && bottomBorder != cfmt.isBottomBorder(door))
            {
                sameBottomBorder = false;
            }
            if (sameLeftBorder && leftBorder != cfmt.isLeftBorder(door))
            {
                sameLeftBorder = false;
            }
            if (sameRightBorder && rightBorder != cfmt.isRightBorder(door))
            {
                sameRightBorder = false;
            }

            if (sameHonourRule
                    && honourRule != ((cfmt.getLayoutFlags(door) & 2) != 0))
            {
                sameHonourRule = false;
            }
            if (sameWrapLines
                    && wrapLines != ((cfmt.getLayoutFlags(door) & 1) != 0))
            {
                sameWrapLines = false;
            }
        }
    }

    /**
     * notify other controls that the cell state changed.
     */
    private void notifyStateChanged()
    {
        ((SheetView)mainControl.getView()).getSheet().fireCellStateChanged(cellState);
    }

    @Override
    public Object execute(Object obj, int id, int status)
    {
        // Only a CharacterStyle with status 0 is applied; every call returns null.
        if (obj instanceof CharacterStyle && status == 0)
            applyFormat((CharacterStyle) obj);

        return null;
    }
}
