package app.sheet.edit4;
import app.format2.CellStyle2;
import app.border2.TableHelper;
import app.layout.page.ContainerNode;
import app.layout.page.ObjectStyle;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.doc.model.core.DataLeaf;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.commands.CellAlignCommand;
import app.commands.CellMoveAction;
import app.commands.ChartStyle;
import app.commands.PropertyChangeAction;
import app.commands.RangeUndo;
import app.sheet.style.StyleUtil;
import app.style2.CellLookup;
import app.style2.TextEditUtil;
import app.attrs.AttributeSet2;
import app.attrs.BitMaskUtil;
import app.attrs.CellFormat;
import app.attrs.RowSpanElement;
import app.ui.units.Defaults;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import java.util.Vector;
import app.props.ErrorValue;
import formula.eval.FormulaFormatter;
import app.format2.DataSeries;
import app.format2.PictureObject;
import doc.edit.EditController;
import app.view.control.ControlEditor;
import app.doc.model.CellRef;
import app.doc.model.TextEvent;
import app.media.MediaObject;
import app.sheet.edit3.TableTextConverter;
import app.commands.ActionCommand;
import app.commands.CellCommand;
import app.commands.CellRangeAction;
import app.style2.SprmUtil;
import app.style2.ViewRefresher;
import app.style2.WpDocument;
import app.hyperlink.LinkController;
import app.text.layout3.LineBreakLayout;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.wp.format.BorderUtil;
import app.attrs.FtRangeAttr;
import app.attrs.TextLeaf;
import game.commonkit.SheetUtils;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.system.AppContext2;
import game.commonkit.CellAttributes3;
import game.commonkit.DlgUtility;
import emo.doors.AttributeValues;
import emo.doors.TableFormat;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.ISheet;
import emo.system.ActionManager;
import app.format2.TableSpec;
import app.props.ColorScheme;
import app.draw.views.ShapeView;
import app.commands.ListItemAction;
import app.sheet.grid.setup.TableSetup;
import app.tables.core.TableUtils;
import app.tables.data.lookup.AttributeLookup;
import app.tables.data.lookup.NodeFinder;
import app.text.model.core.Paragraph;
import app.geom.render.Bounds;
import app.word.attr.AttributeFactory;
import app.word.control.RevisionChecks;
import app.wp.cache.AttributeCache;
import app.wp.doc.Dispatch;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Calendar;
import app.attrs.ParagraphRun;
import app.border2.CursorFinder;
import app.clip.paste.CachedLayoutEngine;
import app.clip.paste.ClipPaster;
import app.contentcontrol.ContentControls;
import app.contentcontrol.FlagAction;
import app.contentcontrol.SdtController;
import app.doors.model.AppOptions;
import app.editor.input.FormatController;
import app.editor.input.SelectionUtil;
import app.doc.layout.DocumentHelper2;
import app.link.CommentManager;
import app.ui.shape.MarkManager;
import app.geom.render.LayoutNode;
import emo.system.MessageBox;
import emo.system.link.ClipItem;
import app.doc.attrs.AttrRuns;
import app.attrs.ChangeEvent2;
import app.draw.undo.ShapeFlagAction;
import app.command2.ShapeSelectAction;
import app.command2.ShapeStateAction;
import app.layout.page.PageNode;
import app.view.layout.SheetContext;
import app.view.layout.event.DropEvent;
import app.view.layout.event.SlideEvent;
import app.shape.draw.TextAutoFitter;
import app.layout.align.BorderApplier;
import app.editor.input.TextContent;
import app.list.format.ListNumbering;
import app.layout.page.TextStyle;
import app.sheet.style.CellStyle;
import app.doc.util.ActionContext;
import app.doc.attrs.ObjectAnchor;
import app.attrs.Searcher;
import app.border2.BorderResolver;
import app.layout.page.LineStyle;
import app.sheet.edit4.undo.TableChangeAction;
import app.sheet.edit4.undo.TableStateAction;
import text.lookup.ShortPairTable;
import app.attrs.CellHelper;
import app.core.doc.model.DocumentModel2;
import app.doc.util.EditorManager;
import app.commands.CellRefAction;
import app.text.format.ModuleSupport;
import app.contentcontrol.ShapeElement;
import app.list.format.CellFormatter;
import app.style2.AttrStyleManager;
import app.text.model.RangeResolver;
import emo.doors.Doors;
import app.border2.BorderHelper;
import app.doc.attrs.FormulaContent;
import app.tables.util.LayoutLookup;
import app.text.table.view.TableLayoutView;
import app.style2.ObjectNode;
import emo.interfaces.spreadsheet.SheetModel;
import emo.interfaces.spreadsheet.CellData;
import app.doc.attrs.AttributeZone;
import app.doc.attrs.edit.AttrRegistry;
import app.sheet.edit4.commands.MergeSheetsCommand;
import java.util.Arrays;
import g.a2.b.spell.SpellRangeUtil;
import app.list.format.BorderUndo;
import app.spell.check.SpellGrammarChecker;
import app.style2.SheetIndex;
import doc.api.editor.spell.EditorHost;
import app.doc.layout.ranges.RangeRegistry;
import app.doc.layout.ranges.RangeStore;
import game.commonkit.ShapeObjectUtils;
import emo.doors.DoorsUtil;
import app.editor.input.DocumentViewUtils;
import app.sheet.edit4.commands.PendingEdit;
import app.commands.SelectionModeAction;
import app.commands.ShiftCellsCommand;
import app.commands.StateApplyAction;
import emo.interfaces.spreadsheet.ContextPack;
import app.sheet.edit4.commands.TableSelectionAction;
import app.layout.page.FlagSet;
import text.lookup.OffsetLocator;
import game.commonkit.ReflectUtil;
import emo.doors.AttrTable;
import emo.doors.Document2;
import emo.doors.DoorsObject;
import app.format2.StyleInfo;
import app.layout.flow.TextFrame;

public class RangeEditor {

    public static boolean editingLocked = false;


    // ---- Cell Style ----

    public static void applyCellStyle(DocumentModel doc, int sheetIndex,
                                       int row, int col, CellStyle2 style) {
        CellStyle2 oldStyle = null;
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
        SpreadsheetView view = sheet.getSheet();
        if (doc.isRecording()) {
            oldStyle = TableHelper.copyCellStyle(sheet, row, col);
        }
        sheet.setCellFormat(row, col, view.getSheetFlags().countStyle(style));
        if (doc.isRecording()) {
            doc.fireCommand(new PropertyChangeAction(doc, sheetIndex, row, col, oldStyle, 10000));
        }
    }

    protected static void applyCellStyleWithUndo(DocumentModel doc, SheetModel2 sheet,
                                                   int row, int col, CellStyle2 style) {
        CellStyle2 oldStyle = null;
        SpreadsheetView view = sheet.getSheet();
        if (doc.isRecording()) {
            oldStyle = TableHelper.copyCellStyle(sheet, row, col);
        }
        sheet.setCellFormat(row, col, view.getSheetFlags().countStyle(style));
        if (doc.isRecording()) {
            doc.fireCommand(new PropertyChangeAction(doc, sheet.getIndex(), row, col, oldStyle, 10000));
        }
    }

    protected static void setCellIndexWithUndo(DocumentModel doc, SheetModel2 sheet,
                                                int row, int col, int index) {
        CellStyle2 oldStyle = null;
        if (doc.isRecording()) {
            oldStyle = TableHelper.copyCellStyle(sheet, row, col);
        }
        sheet.setCellFormat(row, col, index);
        if (doc.isRecording()) {
            doc.fireCommand(new PropertyChangeAction(doc, sheet.getIndex(), row, col, oldStyle, 10000));
        }
    }

    public static void applyRowStyle(DocumentModel doc, int sheetIndex, int row, CellStyle2 style) {
        CellStyle2 oldStyle = null;
        if (doc.isRecording()) {
            oldStyle = copyCellStyle(doc, sheetIndex, row);
        }
        TableHelper.getSheetAt(doc, sheetIndex)
			.setRowFormat(row, TableHelper.getSheetModel(doc).getSheetFlags().countStyle(style));
        if (doc.isRecording()) {
            doc.fireCommand(new PropertyChangeAction(doc, sheetIndex, row, 0, oldStyle, 10001));
        }
    }

    public static void applyTableStyle(DocumentModel doc, int sheetIndex,
                                        CellStyle2 style, boolean noUndo) {
        CellStyle2 oldStyle = null;
        if (doc.isRecording() && !noUndo) {
            oldStyle = copyDefaultStyle(doc, sheetIndex);
        }
        TableHelper.getSheetAt(doc, sheetIndex)
			.setDefaultFormat(TableHelper.getSheetModel(doc).getSheetFlags().countStyle(style));
        if (doc.isRecording() && !noUndo) {
            doc.fireCommand(new PropertyChangeAction(doc, sheetIndex, 0, 0, oldStyle, 10002));
        }
    }

    protected static void applyDefaultStyle(DocumentModel doc, SheetModel2 sheet,
                                             CellStyle2 style) {
        CellStyle2 oldStyle = null;
        if (doc.isRecording()) {
            oldStyle = copyDefaultStyleOf(sheet);
        }
        sheet.setDefaultFormat(TableHelper.getSheetModel(doc).getSheetFlags().countStyle(style));
        if (doc.isRecording()) {
            doc.fireCommand(new PropertyChangeAction(doc, sheet.getIndex(), 0, 0, oldStyle, 10002));
        }
    }

    protected static CellStyle2 getCellStyle(DocumentModel doc, int sheetIndex, int col) {
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
        return TableHelper.getSheetModel(doc).getSheetFlags().getStyle(sheet.getRowFormat(col));
    }

    public static CellStyle2 copyCellStyle(DocumentModel doc, int sheetIndex, int col) {
        CellStyle2 style = getCellStyle(doc, sheetIndex, col);
        return style != null ? (CellStyle2) style.clone() : null;
    }

    protected static CellStyle2 getDefaultStyle(DocumentModel doc, int sheetIndex) {
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
        return TableHelper.getSheetModel(doc).getSheetFlags().getStyle(sheet.getDefaultFormat());
    }

    protected static CellStyle2 getDefaultStyleOf(SheetModel2 sheet) {
        return sheet.getSheet().getSheetFlags().getStyle(sheet.getDefaultFormat());
    }

    public static CellStyle2 copyDefaultStyle(DocumentModel doc, int sheetIndex) {
        CellStyle2 style = getDefaultStyle(doc, sheetIndex);
        return style != null ? (CellStyle2) style.clone() : null;
    }

    protected static CellStyle2 copyDefaultStyleOf(SheetModel2 sheet) {
        CellStyle2 style = getDefaultStyleOf(sheet);
        return style != null ? (CellStyle2) style.clone() : null;
    }

    // ---- Cell Object ----

    protected static Object getCellObject(DocumentModel doc, int sheetIndex, int row, int col) {
        return TableHelper.getCellObject(
            TableHelper.getSheetAt(doc, sheetIndex), row, col);
    }

    public static void setCellObjectWithUndo(DocumentModel doc, int sheetIndex,
                                              int row, int col, Object value, ActionList output) {
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
        if (TableHelper.getCellObject(sheet, row, col) == value) {
            return;
        }
        int oldAttr = sheet.findCellIndex(row, col, 32708);
        int newAttr = -1;
        if (value != null) {
            newAttr = sheet.getObjectPool().register(23, value);
        }
        TableHelper.setCellAttr(sheet, row, col, 32708, newAttr);
        if (doc.isRecording()) {
            output.addEdit(new CellMoveAction(doc, sheetIndex, row, col, oldAttr, newAttr, 2));
        }
    }

    public static void setCellObject(DocumentModel doc, int sheetIndex,
                                      int row, int col, Object value) {
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
        if (TableHelper.getCellObject(sheet, row, col) == value) {
            return;
        }
        int oldAttr = sheet.findCellIndex(row, col, 32708);
        int newAttr = -1;
        if (value != null) {
            newAttr = sheet.getObjectPool().register(23, value);
        }
        TableHelper.setCellAttr(sheet, row, col, 32708, newAttr);
        if (doc.isRecording()) {
            doc.fireCommand(new CellMoveAction(doc, sheetIndex, row, col, oldAttr, newAttr, 2));
        }
    }

    protected static void setObjectAtSelection(DocumentModel doc, int sheetIndex,
                                                PageLayout layout, int col, Object value) {
        layout.setCellValue(value);
        CellRange range = layout.getRange();
        int row = range.getRow();
        int col2 = range.getColumn();
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
        int oldAttr = sheet.findCellIndex(row, col2, 32708);
        TableHelper.setCellAttr(sheet, row, col2, 32708, col);
        if (doc.isRecording()) {
            doc.fireCommand(new CellMoveAction(doc, sheetIndex, row, col2, oldAttr, col, 2));
        }
    }

    public static void setObjectAtSelectionWithUndo(DocumentModel doc, int sheetIndex,
                                                     PageLayout layout, int col,
                                                     Object value, ActionList output) {
        ((EditableLayout) layout).setCellValue(value, output);
        CellRange range = layout.getRange();
        int row = range.getRow();
        int col2 = range.getColumn();
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
        int oldAttr = sheet.findCellIndex(row, col2, 32708);
        TableHelper.setCellAttr(sheet, row, col2, 32708, col);
        if (doc.isRecording()) {
            output.addEdit(new CellMoveAction(doc, sheetIndex, row, col2, oldAttr, col, 2));
        }
    }

    public static void replaceCellObjectWithUndo(DocumentModel doc, SheetModel2 sheet,
                                                  int row, int col, Object value) {
        if (doc.isRecording()) {
            Object oldObj = sheet.getCellObject(row, col);
            doc.fireCommand(new ChartStyle(sheet, row, col, oldObj, value));
        }
        sheet.setCellObject(row, col, value);
    }

    public static SheetStorage getCellLinkTarget(SheetModel2 sheet, int row, int col) {
        Object cell = sheet.getCellObject(row, col);
        if (cell != null && (cell instanceof SheetStorage)) {
            return (SheetStorage) cell;
        }
        return null;
    }

    protected static Object getCellValue(DocumentModel doc, int sheetIndex, int row, int col) {
        return TableHelper.getSheetAt(doc, sheetIndex).getCellObject(row, col);
    }

    // ---- Clear Range ----

    private static void clearRange(DocumentModel doc, SheetModel2 sheet,
                                    int fromRow, int fromCol, int toRow, int toCol,
                                    boolean addUndo) {
        for (int r = fromRow; r <= toRow; r++) {
            for (int c = fromCol; c <= toCol; c++) {
                if (r == fromRow && c == fromCol) continue;
                if (TableHelper.getCellObject(sheet, r, c) != null) {
                    if (addUndo && doc.isRecording()) {
                        int oldAttr = sheet.findCellIndex(r, c, 32708);
                        Object oldFormula = TableHelper.getCellObject(sheet, r, c);
                        Object oldObj = sheet.getCellObject(r, c);
                        doc.fireCommand(new RangeUndo(sheet, r, c, oldFormula, oldObj, oldAttr));
                    }
                    TableHelper.setCellAttr(sheet, r, c, 32708, -1);
                    sheet.setCellObject(r, c, null);
                }
            }
        }
    }

    // ---- Cell Attributes ----

    public static int getCellAttributeValue(SheetModel2 sheet, int row, int col, int attrType) {
        return sheet.findCellIndex(row, col, attrType);
    }

    public static void setColumnAttribute(SheetModel2 sheet, int col1, int col2, int value) {
        TableHelper.setCellAttr(sheet, col1, -1, col2, value);
    }

    public static void setColumnAttributeRange(SheetModel2 sheet, int col1, int col2,
                                                int value, int col3) {
        TableHelper.applyCellAttr(sheet, col1, -1, col2, value, col3);
    }

    public static void setRowAttribute(SheetModel2 sheet, int row1, int row2, int value) {
        TableHelper.setCellAttr(sheet, -1, row1, row2, value);
    }

    public static void setRowAttributeRange(SheetModel2 sheet, int row1, int row2,
                                             int value, int row3) {
        TableHelper.applyCellAttr(sheet, -1, row1, row2, value, row3);
    }

    // ---- Chart Stack Mode ----

    public static void setChartStackMode(ShapeNode shape, int mode, boolean recursive) {
        if (shape == null) return;
        shape.getChartFormat().setStackType((byte) mode);
        float totalValue = shape.getTotal();
        int seriesCount = shape.getSeriesCount();
        ObjectStyle binding = shape.getChartFormat();
        float base = binding.getBase();
        if (mode == 1) {
            binding.setPercentStacked(true);
            binding.setCumulative(false);
            for (int i = 0; i < seriesCount; i++) {
                ContainerNode containerNode = shape.getRowAt(i);
                int pointCount = containerNode.getEntryCount();
                for (int j = 0; j < pointCount; j++) {
                    PageLayout layout = containerNode.getChild(j);
                    layout.getLabel().setPercent(100.0f * (layout.getValue() - base) / totalValue);
                }
            }
            binding.setPercentAxis(true);
            binding.setMaximum(100.0f);
            if (binding.getOffset() != 0.0f) {
                int anchor = binding.getOffsetUnit();
                binding.setOffset(0.0f);
                binding.setOffsetUnit(anchor);
            }
        } else if (mode == 0) {
            binding.setMaximum(0.0f);
            binding.setPercentStacked(false);
            for (int i = 0; i < seriesCount; i++) {
                ContainerNode containerNode = shape.getRowAt(i);
                int pointCount = containerNode.getEntryCount();
                for (int j = 0; j < pointCount; j++) {
                    containerNode.getChild(j).getLabel().setPercent(0.0f);
                }
            }
            binding.setPercentAxis(false);
        } else {
            binding.setPercentStacked(false);
            for (int i = 0; i < seriesCount; i++) {
                ContainerNode containerNode = shape.getRowAt(i);
                int pointCount = containerNode.getEntryCount();
                for (int j = 0; j < pointCount; j++) {
                    PageLayout layout = containerNode.getChild(j);
                    layout.getLabel().setPercent(layout.getValue() - base);
                }
            }
            binding.setPercentAxis(false);
            binding.setMaximum(0.0f);
        }
        if (recursive) {
            binding.setStacked(mode == 1 || mode == 0
                     || mode == 3 || mode == 4);
        }
    }

    public static void setChartStackModeSimple(ShapeNode shape, int mode) {
        if (shape == null) return;
        shape.getChartFormat().setStackType((byte) mode);
        float totalValue = shape.getTotal();
        int seriesCount = shape.getSeriesCount();
        ObjectStyle binding = shape.getChartFormat();
        if (mode == 1) {
            binding.setPercentStacked(true);
            for (int i = 0; i < seriesCount; i++) {
                ContainerNode containerNode = shape.getRowAt(i);
                int pointCount = containerNode.getEntryCount();
                for (int j = 0; j < pointCount; j++) {
                    PageLayout layout = containerNode.getChild(j);
                    layout.getLabel().setPercent(100.0f * layout.getValue() / totalValue);
                }
            }
            binding.setPercentAxis(true);
            binding.setMaximum(100.0f);
            binding.setOffset(0.0f);
        } else if (mode == 0) {
            binding.setMaximum(0.0f);
            binding.setPercentStacked(false);
            for (int i = 0; i < seriesCount; i++) {
                ContainerNode containerNode = shape.getRowAt(i);
                int pointCount = containerNode.getEntryCount();
                for (int j = 0; j < pointCount; j++) {
                    containerNode.getChild(j).getLabel().setPercent(0.0f);
                }
            }
            binding.setPercentAxis(false);
        } else {
            binding.setPercentStacked(false);
            for (int i = 0; i < seriesCount; i++) {
                ContainerNode containerNode = shape.getRowAt(i);
                int pointCount = containerNode.getEntryCount();
                for (int j = 0; j < pointCount; j++) {
                    PageLayout layout = containerNode.getChild(j);
                    layout.getLabel().setPercent(layout.getValue());
                }
            }
            binding.setPercentAxis(false);
            binding.setMaximum(0.0f);
        }
    }

    // ---- Cell Creation Utilities ----

    protected static int createDefaultCellFormat(DocumentModel doc, int param, boolean defaultMargin) {
        CellStyle2 style = new CellStyle2(doc.getAppContext());
        style.alignTop = true;
        style.alignTopValue = 0;
        style.alignBottom = true;
        style.alignBottomValue = 0;
        style.wrapEnabled = true;
        style.shrinkEnabled = true;
        style.lockedEnabled = true;
        style.hiddenEnabled = false;
        style.indentEnabled = true;
        style.indentLevel = 0;
        style.indentObject = null;
        style.indentScale = 0.5f;
        style.borderEnabled = true;
        style.borderStyle = 0;
        style.borderColor = null;
        style.borderWidth = 0.5f;
        style.patternEnabled = true;
        style.patternIndex = 0;
        style.patternColor = null;
        style.patternScale = 0.5f;
        style.fontEnabled = true;
        style.fontIndex = 0;
        style.fontObject = null;
        style.fontScale = 0.5f;
        style.numberEnabled = true;
        style.numberIndex = 0;
        style.leftMarginSet = true;
        style.leftMargin = (int)(TableHelper.roundToThousandth(Defaults.CELL_MARGIN) * 1000.0f);
        style.rightMarginSet = true;
        style.rightMargin = (int)(TableHelper.roundToThousandth(Defaults.CELL_MARGIN) * 1000.0f);
        style.topMarginSet = true;
        style.topMargin = (int)(TableHelper.roundToThousandth(0.0f) * 1000.0f);
        style.bottomMarginSet = true;
        style.bottomMargin = (int)(TableHelper.roundToThousandth(0.0f) * 1000.0f);
        return TableHelper.getSheetModel(doc).getSheetFlags().countStyle(style);
    }

    public static CellStyle2 createDefaultStyle(Object context) {
        CellStyle2 style = new CellStyle2(context);
        style.alignTop = true;
        style.alignTopValue = 0;
        style.alignBottom = true;
        style.alignBottomValue = 0;
        style.wrapEnabled = true;
        style.shrinkEnabled = true;
        style.lockedEnabled = true;
        style.hiddenEnabled = false;
        style.indentEnabled = true;
        style.indentLevel = 0;
        style.indentObject = null;
        style.indentScale = 0.5f;
        style.borderEnabled = true;
        style.borderStyle = 0;
        style.borderColor = null;
        style.borderWidth = 0.5f;
        style.patternEnabled = true;
        style.patternIndex = 0;
        style.patternColor = null;
        style.patternScale = 0.5f;
        style.fontEnabled = true;
        style.fontIndex = 0;
        style.fontObject = null;
        style.fontScale = 0.5f;
        style.spacingEnabled = true;
        style.spacingIndex = -2;
        style.spacingObject = null;
        style.spacingScale = 0.5f;
        style.protectionEnabled = true;
        style.protectionIndex = -2;
        style.protectionObject = null;
        style.protectionScale = 0.5f;
        style.leftMargin = 0;
        style.numberEnabled = true;
        style.numberIndex = 0;
        style.leftMarginSet = true;
        style.leftMargin = (int)(TableHelper.roundToThousandth(7.2f) * 1000.0f);
        style.rightMarginSet = true;
        style.rightMargin = (int)(TableHelper.roundToThousandth(7.2f) * 1000.0f);
        style.topMarginSet = true;
        style.topMargin = (int)(TableHelper.roundToThousandth(0.0f) * 1000.0f);
        style.bottomMarginSet = true;
        style.bottomMargin = (int)(TableHelper.roundToThousandth(0.0f) * 1000.0f);
        return style;
    }

    private static CellStyle2 createStyle(Object context) {
        return createDefaultStyle(context);
    }

    // ---- Reset Cell Style ----

    public static void resetCellStyle(DocumentModel doc, int sheetIndex, int row) {
        resetCellStyleWithUndo(doc, sheetIndex, row, false);
    }

    public static void resetCellStyleWithUndo(DocumentModel doc, int sheetIndex,
                                               int row, boolean noUndo) {
        if (doc.isRecording() && !noUndo) {
            CellStyle2 defaultStyle = (CellStyle2)
                createDefaultStyle(doc.getAppContext()).clone();
            doc.fireCommand(new PropertyChangeAction(doc, sheetIndex, row, defaultStyle, 100002));
        }
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
        setColumnAttribute(sheet, row, 16269, 0);
        setColumnAttribute(sheet, row, 16261, 1);
        setColumnAttribute(sheet, row, 16262, 0);
    }

    public static CellStyle2 createBlankStyle(DocumentModel doc, int sheetIndex) {
        CellStyle2 style = new CellStyle2(doc.getAppContext());
        style.fontEnabled = false;
        style.patternEnabled = false;
        style.indentEnabled = false;
        style.borderEnabled = false;
        return style;
    }

    // ---- Merged Range ----

    protected static CellRange findSelectedObject(DocumentModel doc, int sheetIndex, int row, int col) {
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
        Object sel = null;
        CellStyle2 style;
        if (doc.getDocType() == 14) {
            style = StyleUtil.getEffectiveStyle(doc, sheetIndex, row, col);
        } else {
            style = TableHelper.getCellStyleAt(doc, sheetIndex, row, col);
        }
        if (style != null && style.ownStyle) {
            Vector ranges = sheet.getMergedRanges();
            if (ranges != null) {
                int n = ranges.size();
                for (int i = 0; i < n; i++) {
                    CellRange range = (CellRange) ranges.get(i);
                    if (range != null && range.contains(row, col)) {
                        return range;
                    }
                }
            }
            if (style.ownStyle) {
                CellStyle2 resolved = TableHelper.copyCellStyleAt(doc, sheetIndex, row, col);
                resolved.sharedStyle = true;
                resolved.ownStyle = false;
                applyCellStyle(doc, sheetIndex, row, col, resolved);
            }
        }
        return null;
    }

    protected static ActionList clearMergedRange(DocumentModel doc, int sheetIndex,
                                                  int row, int col, int rowSpan, int colSpan) {
        if (rowSpan <= 0 && colSpan <= 0) {
            return null;
        }
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
        int endRow = row + rowSpan - 1;
        int endCol = col + colSpan - 1;
        int[] cell = findFirstNonEmptyCell(sheet, row, col, endRow, endCol);
        Object firstValue = null;
        int firstAttr = -1;
        if (cell != null) {
            firstValue = TableHelper.getCellObject(sheet, cell[0], cell[1]);
            firstAttr = getCellAttributeValue(sheet, cell[0], cell[1], 32708);
        }
        if (cell == null || cell[0] != row || cell[1] != col) {
            TableHelper.setCellAttr(sheet, row, col, 32708, firstAttr);
        }
        clearRange(doc, sheet, row, col, endRow, endCol, false);
        return null;
    }

    public static ActionList clearRangeWithUndo(DocumentModel doc, int sheetIndex,
                                                 int row, int col, int rowSpan, int colSpan) {
        if (rowSpan <= 0 && colSpan <= 0) {
            return null;
        }
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
        int endRow = row + rowSpan - 1;
        int endCol = col + colSpan - 1;
        int[] cell = findFirstNonEmptyCell(sheet, row, col, endRow, endCol);
        SheetStorage firstLink = null;
        int firstAttr = -1;
        if (cell != null) {
            firstLink = getCellLinkTarget(sheet, cell[0], cell[1]);
            firstAttr = getCellAttributeValue(sheet, cell[0], cell[1], 32708);
        }
        if (cell == null || cell[0] != row || cell[1] != col) {
            if (doc.isRecording()) {
                int oldAttr = sheet.findCellIndex(row, col, 32708);
                doc.fireCommand(new CellAlignCommand(
                    sheet, row, col, 32708,
                    oldAttr == Integer.MAX_VALUE ? -1 : oldAttr, firstAttr));
            }
            TableHelper.setCellAttr(sheet, row, col, 32708, firstAttr);
            if (firstLink != null) {
                replaceCellObjectWithUndo(doc, sheet, row, col, firstLink);
            }
        }
        clearRange(doc, sheet, row, col, endRow, endCol, true);
        return null;
    }

    private static int[] findFirstNonEmptyCell(SheetModel2 sheet, int fromRow, int fromCol,
                                                int toRow, int toCol) {
        int[] cell = new int[2];
        for (int r = fromRow; r <= toRow; r++) {
            for (int c = fromCol; c <= toCol; c++) {
                if (sheet.getCellObject(r, c) != null
                    && TableHelper.getCellObject(sheet, r, c) != null) {
                    cell[0] = r;
                    cell[1] = c;
                    return cell;
                }
            }
        }
        return null;
    }

    // ---- Selection Record ----

    protected static ActionList getSelectionRecord(
            DocumentModel doc, int sheetIndex, int row, int col,
            int rowCount, int colCount) {
        CompoundEdit edit = new CompoundEdit();
        TableHelper.getSheetAt(doc, sheetIndex)
            .collectEdits(row, col, rowCount, colCount, edit);
        if (edit.isEmpty()) {
            return null;
        }
        edit.end();
        return edit;
    }

    protected static ActionList getSelectionRecordOf(
            DocumentModel doc, int sheetIndex, CellRange range) {
        return getSelectionRecord(
            doc, sheetIndex,
            range.getRow(), range.getColumn(),
            range.getRowCount(), range.getColumnCount());
    }

    // ---- Attribute Element Creation ----

    protected static RowSpanElement createCellStyleAt(
            DoorData doors, DocumentModel doc, long position) {
        TextRun empty = TextEditUtil.createTextRun(doc, null, new char[]{});
        RowSpanElement stateEl = (RowSpanElement)
            BitMaskUtil.createElement(doc, doors, (short) 10000);
        int startRow = stateEl.getRowIndex(doc);
        CellLookup.setValue(doc, doors, startRow, 0,
            TextEditUtil.insertStyledRange(doc, null, position, position + 1));
        CellLookup.setValue(doc, doors, startRow, 1, empty);
        return stateEl;
    }

    protected static RowSpanElement createCellStyleAtWithIndex(
            DoorData doors, DocumentModel doc, long position, int styleIndex) {
        TextRun empty = TextEditUtil.createTextRun(doc, null, new char[]{});
        RowSpanElement stateEl = (RowSpanElement)
            BitMaskUtil.createElement(doc, doors, (short) 10000);
        int startRow = stateEl.getRowIndex(doc);
        AttributeSet2 newAttrs = new AttributeSet2();
        CellFormat fmt = doc.getEditor();
        fmt.setStyleIndex(newAttrs, styleIndex);
        fmt.setFlag(newAttrs, true);
        fmt.setIndent(newAttrs, 0.0f);
        CellLookup.setValue(doc, doors, startRow, 0,
            TextEditUtil.insertStyledRange(doc, newAttrs, position, position + 1));
        CellLookup.setValue(doc, doors, startRow, 1, empty);
        return stateEl;
    }

    // ---- Data Leaves ----

    public static DataLeaf[] getRangeDataArray(
            DocumentModel doc, ShapeNode cellSlot, RowSpanElement rowSpanElement) {
        return collectDataLeaves(doc,
            TableHelper.getDoorsAt(cellSlot.getParentNode(), doc), rowSpanElement);
    }


    protected static CellRef[] resolveRefPair(DocumentModel doc, DoorData doors, RowSpanElement attr) {
        CellRef[] result = new CellRef[2];
        if (attr == null) return result;
        FtRangeAttr range = (FtRangeAttr) CellLookup.getValueAt(doors, attr.getStartRow(doc), 0);
        ShapeNode prev = TableHelper.createTableFromCell(range, doc);
        ShapeNode prevPrev = prev;
        // Walk out of nested tables until the outermost paragraph is reached
        while (prevPrev != null) {
            int idx = prevPrev.getSheetIndex();
            prev = prevPrev;
            Object val = TableHelper.getCellObject(TableHelper.getSheetAt(doc, idx), prev.getAnchorRow(),
                    prev.getAnchorColumn());
            if (val == null) return result;
            attr = (RowSpanElement) val;
            int row = attr.getStartRow(doc);
            DoorData doorData = TableHelper.getDoorsAt(idx, doc);
            range = (FtRangeAttr) CellLookup.getValueAt(doorData, row, 0);
            prevPrev = TableHelper.createTableFromCell(range, doc);
        }
        result[0] = range.getCellRef();
        TextEditor actve = EditorHelper.getNavigationService().getEditor(doc);
        if (actve == null) actve = EditorHelper.getActiveEditor(doc.getAppContext());
        if (actve == null) {
            AppContext2 ac = doc.getAppContext();
            if (ac != null && ac.getMode() == 2) actve = TableHelper.getEditingSheet(ac);
        }
        if (actve != null) {
            CellRef editCell = actve.getDocument().getAttributesAt(range.getStartPos());
            result[1] = editCell;
        } else result[1] = null;
        return result;
    }

    public static RowSpanElement createFormulaCell(DoorData cellInfo, DocumentModel doc, long startPos,
                                                   CellRef formulaStyleRef, CellRef cellStyleRef) {
        LineBreakLayout.getInstance().adjustShape(cellStyleRef, doc);
        CellFormat s = doc.getEditor();
        AttributeSet2 fs = null;
        if (formulaStyleRef != null) {
            fs = new AttributeSet2(formulaStyleRef, doc);
            s.setFontIndex(fs, Integer.MIN_VALUE);
            s.setOrder(fs, Integer.MIN_VALUE);
            s.setLinked(fs, false);
            if (doc.isCompatibilityMode()) s.setIntArray(fs, null);
            SprmUtil.setAttribute(fs, 16362, Integer.MIN_VALUE);
        }
        TextRun cellText = TextEditUtil.createRun(doc, cellStyleRef, new char[0]);
        RowSpanElement attr = (RowSpanElement) BitMaskUtil.createElement(doc, cellInfo, (short) 10000);
        int row = attr.getStartRow(doc);
        TextRun data = TextEditUtil.insertStyledRange(doc, fs, startPos, startPos + 1);
        data.setAttributeIndex(s.evaluate(data, null, fs), doc);
        s.clearCache();
        CellLookup.setValue(doc, cellInfo, row, 0, data);
        CellLookup.setValue(doc, cellInfo, row, 1, cellText);
        return attr;
    }

    public static void writeCellText(TextEditor tea, ShapeNode shape, int row, int Col, SheetStorage cellInfo,
                                     CellRef cellRef) {
        PageLayout pg = shape.getCellAt(row, Col);
        if (pg.isFull()) pg = pg.getParent();
        CellRange cr = pg.getRange();
        DocumentModel doc = shape.getDocument();
        SheetModel2 sheet = TableHelper.getSheetAt(doc, shape.getSheetIndex());
        String ft = FormulaFormatter.toText(cellInfo.getItems(), sheet, row, Col);
        String d;
        if (ft.equals("=NOW()")) {
            d = BorderUtil.formatDate((Double) cellInfo.getPayload(), "");
        }
        else d = toDisplayString(cellInfo, sheet);
        d = normalizeWhitespace(d);
        try {
            doc.beginWrite();
            if (tea == null) tea = EditorHelper.getActiveEditor(((WpDocument) doc).getAppContext());
            long selStart = tea.getSelectionStart();
            long selEnd = tea.getSelectionEnd();
            long start = pg.getStart();
            long end = pg.getEnd();
            replaceCellObjectWithUndo(doc, sheet, cr.getStartRow(), cr.getStartColumn(), cellInfo);
            pg.getState().setModified(true);
            CellFormat s = doc.getEditor();
            if (s.getRunKind(doc.getLeafElement(start)) == 1) {
                doc.replaceText(start + 1, end - start, d, cellRef);
            }
            else if (s.getRunKind(doc.getLeafElement(start)) == 2) {
                doc.replaceText(start, end - start - 2, d, cellRef);
            } else doc.replaceText(selStart, selEnd - selStart, d, cellRef);
            ViewRefresher.refresh(doc.getAppContext(), null);
        } finally {
            doc.endWrite();
        }
    }

    public static String toDisplayString(SheetStorage val, SheetModel2 sm) {
        Object result = val.getPayload();
        if (result instanceof DataSeries) {
            int fmtType = sm.getFormatType();
            return ((DataSeries) result).toText(fmtType);
        } else if (result instanceof MediaObject)
            return ((MediaObject) result).getFileName();
        else if (result instanceof ErrorValue)
            return ((ErrorValue) result).getText();
        else if (result instanceof ControlEditor)
            return ((ControlEditor) result).getLabel();
        else if (result instanceof EditController)
            return ErrorValue.codeToText(13);
        else if (result instanceof PictureObject)
            return ErrorValue.codeToText(13);
        else if (result instanceof SheetViewport)
            return result.toString();
        return SheetUtils.formatNumberText(result);
    }

    // If the text starts with a control or special character, every occurrence of it becomes a space
    private static String normalizeWhitespace(String s) {
        if (s == null) return "";
        int len = s.length();
        if (len == 0) return s;
        char ch = s.charAt(0);
        switch (ch) {
            case 7:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 1600:
            case 8194:
            case 8195:
            case 65535:
                return s.replace(ch, ' ');
            case 1:
            case 2:
            case 5:
            case 6:
            case 8:
                return s.replace(ch, ' ');
            default:
                return s;
        }
    }

    private static RowSpanElement copyRowsWithHeader(DocumentModel doc, DoorData src, DoorData dst,
                                                     int startRow, int endRow, int[] holder) {
        CellFormat s = doc.getEditor();
        int styleIdx = s.lookupIndexValue(-1, 268435468);
        RowSpanElement attr = new RowSpanElement(dst, -1, -1, styleIdx, (short) 10000);
        int numCol = 0;
        for (int i = startRow; i <= endRow; i++) {
            int col = CellLookup.getColumnCount(src, i);
            numCol = (numCol < col) ? col : numCol;
        }
        FtRangeAttr data = (FtRangeAttr) CellLookup.getValueAt(src, endRow, 0);
        TextLeaf bodyData = (TextLeaf) CellLookup.getValueAt(src, endRow, numCol - 1);
        if (canCopyCell(doc, data, bodyData)) {
            holder[0] = 1;
            CellLookup.allocateRows(dst, attr, endRow - startRow + 2, numCol);
            int row = attr.getStartRow(doc);
            for (int i = startRow; i <= endRow; i++) {
                for (int j = 0; j < numCol; j++) {
                    CellLookup.setValue(doc, dst, row, j, CellLookup.getValueAt(src, i, j));
                }
                row++;
            }
            TextRun bodyRecord = TextEditUtil.createRun(doc, null, new char[0]);
            FtRangeAttr metaRecord = data;
            long pos = metaRecord.getDocumentPosition(doc);
            if (doc.isRecording()) doc.fireCommand(new CellCommand(doc, pos, 1, 0));
            doc.removeText(pos, 1, true);
            CellLookup.setValue(doc, dst, row, 0, TextEditUtil.insertStyledRange(doc, null, pos, pos + 1));
            CellLookup.setValue(doc, dst, row, 1, bodyRecord);
            return attr;
        }
        CellLookup.allocateRows(dst, attr, endRow - startRow + 1, numCol);
        int row = attr.getStartRow(doc);
        for (int i = startRow; i <= endRow; i++) {
            for (int j = 0; j < numCol; j++) {
                CellLookup.setValue(doc, dst, row, j, CellLookup.getValueAt(src, i, j));
            }
            row++;
        }
        return attr;
    }

    private static RowSpanElement copyRows(DocumentModel doc, DoorData src, DoorData dst, int startRow) {
        return copyRowsWithSeries(doc, src, dst, startRow, null);
    }

    private static RowSpanElement copyRowsWithSeries(DocumentModel doc, DoorData src, DoorData dst, int startRow, int[] holder) {
        CellFormat s = doc.getEditor();
        int styleIdx = s.lookupIndexValue(-1, 268435468);
        RowSpanElement attr = new RowSpanElement(dst, -1, -1, styleIdx, (short) 10000);
        FtRangeAttr data = (FtRangeAttr) CellLookup.getValueAt(src, startRow, 0);
        int maxRow = CellLookup.getColumnCount(src, startRow);
        TextLeaf format = (TextLeaf) CellLookup.getValueAt(src, startRow, maxRow - 1);
        int end = 0;
        // Count the following rows that continue the same run (linked or plain-formatted paragraphs)
        if (holder != null && startRow + 1 < holder[1]) {
            LinkController linkHandler = new LinkController(doc);
            FtRangeAttr r = data;
            long pos = r.getEndPos() - 1;
            long pp = linkHandler.findLinkEnd(pos, pos, pos);
            boolean hasLink = (!editingLocked && pp > pos);
            int attrVal = s.getAttrValueOf(r.getCellRef(), -311);
            if ((hasLink) || (attrVal == 0 || attrVal == -48 || attrVal == 1)) {
                for (int i = 1; startRow + i < holder[1]; i++) {
                    r = (FtRangeAttr) CellLookup.getValueAt(src, startRow + i, 0);
                    pos = (r != null) ? r.getEndPos() - 1 : 0;
                    pp = linkHandler.findLinkEnd(pos, pos, pos);
                    hasLink = (r != null) ? (pp > pos) : false;
                    attrVal = (r != null) ? s.getAttrValueOf(r.getCellRef(), -311) : -1;
                    if ((hasLink) || (attrVal == 0 || attrVal == -48 || attrVal == 1)) {
                        end++;
                    } else break;
                }
                end++;
            }
        }
        int row;
        if (end == 0 && canCopyCell(doc, data, format)) {
            CellLookup.allocateRows(dst, attr, 2, maxRow);
            row = attr.getStartRow(doc);
            for (int i = 0; i < maxRow; i++) {
                CellLookup.setValue(doc, dst, row, i, CellLookup.getValueAt(src, startRow, i));
            }
            char[] c = new char[]{'\r'};
            CellRef r1 = format.getCellRef();
            AttributeSet2 fs = new AttributeSet2(r1, doc);
            s.setIntArray(fs, null);
            TextRun bodyRecord = TextEditUtil.createRun(doc, fs, c);
            FtRangeAttr metaRecord = data;
            long pos = metaRecord.getDocumentPosition(doc);
            if (doc.isRecording()) doc.fireCommand(new CellCommand(doc, pos, 1, 0));
            doc.removeText(pos, 1, true);
            AttributeSet2 fs2 = null;
            TextRun h = TextEditUtil.insertStyledRange(doc, null, pos, pos + 1);
            r1 = metaRecord.getCellRef();
            if (r1 != null) {
                fs2 = new AttributeSet2();
                int attrVal = s.getStyleIndex(r1);
                if (attrVal != 1) s.setStyleIndex(fs2, attrVal);
                s.setFontIndex(fs2, Integer.MIN_VALUE);
                s.setOrder(fs2, Integer.MIN_VALUE);
                s.setChildRecord(fs2, null);
                s.setTopBorder(fs2, null);
                s.setLeftBorder(fs2, null);
                s.setBottomBorder(fs2, null);
                s.setRightBorder(fs2, null);
                s.setBetweenBorder(fs2, null);
                TableTextConverter.refreshCellAt(doc, pos - 1);
            }
            h.setAttributeIndex(s.evaluate(h, null, fs2), doc);
            s.clearCache();
            row = row + 1;
            CellLookup.setValue(doc, dst, row, 0, h);
            CellLookup.setValue(doc, dst, row, 1, bodyRecord);
            row = row + 1;
        } else {
            CellLookup.allocateRows(dst, attr, 1 + end, maxRow);
            row = attr.getStartRow(doc);
            for (int i = 0; i < maxRow; i++) {
                CellLookup.setValue(doc, dst, row, i, CellLookup.getValueAt(src, startRow, i));
            }
            row = row + 1;
        }
        for (int i = 0; i < end; i++) {
            startRow = startRow + 1;
            if ((FtRangeAttr) CellLookup.getValueAt(src, startRow, 0) != null) {
                maxRow = CellLookup.getColumnCount(src, startRow);
                for (int j = 0; j < maxRow; j++) {
                    CellLookup.setValue(doc, dst, row, j, CellLookup.getValueAt(src, startRow, j));
                }
                row = row + 1;
                holder[0] = startRow;
            }
        }
        return attr;
    }

    public static boolean isPlainFormat(DocumentModel doc, FtRangeAttr ftRangeAttr) {
        CellFormat s = doc.getEditor();
        int attrVal = s.getAttrValueOf(ftRangeAttr.getCellRef(), -311);
        return (attrVal == 0 || attrVal == 1 || attrVal == -48);
    }

    public static boolean canCopyCell(DocumentModel doc, FtRangeAttr strAttr, TextLeaf data) {
        if (data != null) {
            CellRef r = data.getCellRef();
            int f = doc.getEditor().getAttr16370(r);
            if (f > 0) return true;
        }
        CellFormat s = doc.getEditor();
        int attrVal = s.getAttrValueOf(strAttr.getCellRef(), -311);
        return (attrVal == 0 || attrVal == 1 || attrVal == -48);
    }

    protected static ActionList insertRow(DocumentModel doc, int sheetIdx, int row) {
        return insertRows(doc, sheetIdx, row, 1);
    }

    public static ActionList insertRows(DocumentModel doc, int sheetIdx, int startRow, int count) {
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIdx);
        CompoundEdit edit = new CompoundEdit();
        if (isPreviewEnabled())
            edit.addEdit(TableHelper.getSheetModel(doc).createLayoutPart(sheet, startRow, 0, startRow + count - 1, 16383, false, true, true));
        edit.addEdit(new CellRangeAction(sheet, null, new CellRange(startRow, 0, startRow + count - 1, 16383), true));
        sheet.insertRows(startRow, count);
        edit.end();
        return edit;
    }

    public static ActionList insertColumn(DocumentModel doc, int sheetIdx, int col) {
        return insertColumns(doc, sheetIdx, col, 1);
    }

    public static ActionList insertColumns(DocumentModel doc, int sheetIdx, int startCol, int count) {
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIdx);
        CompoundEdit edit = new CompoundEdit();
        if (isPreviewEnabled())
            edit.addEdit(TableHelper.getSheetModel(doc).createLayoutPart(sheet, 0, startCol, 1048575, startCol + count - 1, false, true, false));
        edit.addEdit(new CellRangeAction(sheet, null, new CellRange(0, startCol, 1048575, startCol + count - 1), false));
        sheet.insertColumns(startCol, count);
        edit.end();
        return edit;
    }

    private static boolean isPreviewEnabled() {
        return false;
    }

    public static void fillSelection(TableObject model, SheetModel2 sm, ContainerNode items, PageLayout currentPage,
                                     int amount, boolean prev) {
        DocumentModel doc = model.getDocument();
        long pos0 = doc.getAreaStart(items.getKey());
        long pos1 = doc.getAreaEnd(items.getKey());
        TextEvent edit = newRangeAt(doc, pos0, pos1 - pos0, 4);
        TextEvent ci = null;
        if (doc.isRecording()) {
            ci = newRangeAt(doc, pos0, pos1 - pos0, 4);
            doc.fireCommand(new ActionCommand((ShapeNode) items.getTable(), ci, 9, 0));
        }
        int idx = sm.getIndex();
        CellRange cr = currentPage.getRange();
        long insPos = -1;
        if (prev) {
            long start = currentPage.getStart();
            PageLayout[] nodes = new PageLayout[1];
            CellRange cr2 = new CellRange(cr.getStartRow(), cr.getStartColumn() - amount, cr.getStartRow(),
                    cr.getStartColumn() - amount);
            PageLayout tn = new TableSegment(items, cr2);
            CellStyle2 s2 = TableHelper.copyCellStyleAt(doc, idx, cr.getStartRow(), cr.getStartColumn());
            applyCellStyle(doc, idx, cr2.getStartRow(), cr2.getStartColumn(), s2);
            nodes[0] = tn;
            if (doc.isRecording()) doc.fireCommand(new CellCommand(doc, start, 1, 0));
            insPos = start;
            doc.removeText(insPos, 1, true);
            AttributeSet2 fs = new AttributeSet2(doc.getParagraphAt(currentPage.getStart()).getCellRef(), doc);
            AttributeSet2 fs2 = new AttributeSet2(doc.getLeafElement(currentPage.getStart()).getCellRef(), doc);
            tn.setContent(createFormulaCell(TableHelper.getDoorsAt(idx, doc), doc, insPos, fs, fs2));
            tn.getState().setOffset(items.getOffset());
            edit.addChange(newTableSelection((ShapeNode) items.getTable(), nodes[0], ci));
            items.insertCells(doc, currentPage.getIndex(), 0, nodes, edit, ci);
            if (amount > 1) {
                int r1 = cr2.getStartRow();
                int r2 = r1;
                int c1 = cr2.getStartColumn();
                int c2 = c1 + amount - 1;
                Vector v = sm.getMergedRanges();
                if (v == null) v = new Vector();
                cr2.setBounds(r1, c1, r2, c2);
                s2.merged = true;
                s2.mergeChanged = true;
                v.add(new CellRange(r1, c1, r2, c2));
                sm.setMergeList(v);
                rebuildMerges(doc, model);
                TableHelper.refreshTable(model);
            }
        } else {
            PageLayout prevPg = currentPage.getPrevious();
            CellStyle2 s2 = TableHelper.copyCellStyleAt(doc, idx, prevPg.getRange().getStartRow(),
                    prevPg.getRange().getStartColumn());
            applyCellStyle(doc, idx, cr.getStartRow(), cr.getStartColumn(), s2);
            currentPage.getState().setOffset(items.getEndOffset());
            long start = currentPage.getEnd();
            PageLayout[] nodes = new PageLayout[1];
            CellRange cr2 = new CellRange(cr.getStartRow(), cr.getStartColumn() + amount, cr.getStartRow(),
                    cr.getStartColumn() + amount);
            PageLayout tn = new TableSegment(items, cr2);
            nodes[0] = tn;
            if (doc.isRecording()) doc.fireCommand(new CellCommand(doc, start, 1, 0));
            insPos = start;
            doc.removeText(insPos, 1, true);
            AttributeSet2 fs = new AttributeSet2(doc.getParagraphAt(prevPg.getStart()).getCellRef(), doc);
            AttributeSet2 fs2 = new AttributeSet2(doc.getLeafElement(prevPg.getStart()).getCellRef(), doc);
            tn.setContent(createFormulaCell(TableHelper.getDoorsAt(idx, doc), doc, insPos, fs, fs2));
            edit.addChange(newTableSelection((ShapeNode) items.getTable(), nodes[0], ci));
            items.insertCells(doc, currentPage.getIndex() + 1, 0, nodes, edit, ci);
            if (amount > 1) {
                int r1 = cr.getStartRow();
                int r2 = r1;
                int c1 = cr.getStartColumn();
                int c2 = c1 + amount - 1;
                Vector v = sm.getMergedRanges();
                cr.setBounds(r1, c1, r2, c2);
                s2.merged = true;
                s2.mergeChanged = true;
                if (v == null) v = new Vector();
                v.add(new CellRange(r1, c1, r2, c2));
                sm.setMergeList(v);
                rebuildMerges(doc, model);
                TableHelper.refreshTable(model);
            }
            doc.setParagraphAttributes(currentPage.getStart(), currentPage.getEnd() - currentPage.getStart(),
                    doc.getParagraphAt(prevPg.getStart()).getCellRef());
            doc.applyAttributes(currentPage.getStart(), currentPage.getEnd() - currentPage.getStart(),
                    doc.getLeafElement(prevPg.getStart()).getCellRef());
        }
    }

    protected static ActionList createRangeOp(DocumentModel doc, int sheetIdx, CellRange range, boolean up) {
        return buildRangeOp(doc, sheetIdx, range.getStartRow(), range.getStartColumn(), range.getRowCount(),
                range.getColumnCount(), up);
    }

    private static ActionList buildRangeOp(DocumentModel doc, int sheetIdx, int startRow, int startCol, int numRow,
                                           int numCol, boolean up) {
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIdx);
        CompoundEdit edit = new CompoundEdit();
        if (up) {
            if (isPreviewEnabled())
                edit.addEdit(TableHelper.getSheetModel(doc).createLayoutPart(sheet, startRow, startCol, startRow + numRow - 1,
                        startCol + numCol - 1, true, true, false));
            edit.addEdit(new CellRangeAction(sheet, null, new CellRange(startRow, startCol, startRow + numRow - 1,
                    startCol + numCol - 1), false));
            sheet.insertColumns(startRow, startCol, numRow, numCol);
        } else {
            if (isPreviewEnabled())
                edit.addEdit(TableHelper.getSheetModel(doc).createLayoutPart(sheet, startRow, startCol, startRow + numRow - 1,
                        startCol + numCol - 1, true, true, true));
            edit.addEdit(new CellRangeAction(sheet, null, new CellRange(startRow, startCol, startRow + numRow - 1,
                    startCol + numCol - 1), true));
            sheet.insertCellsShiftDown(startRow, startCol, numRow, numCol);
        }
        edit.end();
        return edit;
    }

    public static ActionList deleteRow(DocumentModel doc, int sheetIdx, int row) {
        return deleteRows(doc, sheetIdx, row, 1);
    }

    protected static ActionList deleteRows(DocumentModel doc, int sheetIdx, int startRow, int count) {
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIdx);
        CompoundEdit edit = new CompoundEdit();
        if (isPreviewEnabled())
            edit.addEdit(TableHelper.getSheetModel(doc).createLayoutPart(sheet, startRow, 0, startRow + count - 1, 16383, false,
                    false, true));
        edit.addEdit(new CellRangeAction(sheet, new CellRange(startRow, 0, startRow + count - 1, 16383), null, true));
        sheet.deleteRows(startRow, count);
        edit.end();
        return edit;
    }

    protected static ActionList deleteColumn(DocumentModel doc, int sheetIdx, int col) {
        return deleteColumns(doc, sheetIdx, col, 1);
    }

    protected static ActionList deleteColumns(DocumentModel doc, int sheetIdx, int startCol, int count) {
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIdx);
        CompoundEdit edit = new CompoundEdit();
        if (isPreviewEnabled())
            edit.addEdit(TableHelper.getSheetModel(doc).createLayoutPart(sheet, 0, startCol, 1048575, startCol + count - 1, false,
                    false, false));
        edit.addEdit(new CellRangeAction(sheet, new CellRange(0, startCol, 1048575, startCol + count - 1), null, false));
        sheet.deleteColumns(startCol, count);
        edit.end();
        return edit;
    }

    protected static ActionList shiftRange(DocumentModel doc, int sheetIdx, CellRange range, boolean up) {
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIdx);
        int startRow = range.getStartRow(), startCol = range.getStartColumn(), numRow = range.getRowCount(),
                numCol = range.getColumnCount();
        CompoundEdit edit = new CompoundEdit();
        if (up) {
            if (isPreviewEnabled())
                edit.addEdit(TableHelper.getSheetModel(doc).createLayoutPart(sheet, startRow, startCol, startRow + numRow - 1,
                        startCol + numCol - 1, true, false, false));
            edit.addEdit(new CellRangeAction(sheet, new CellRange(startRow, startCol, startRow + numRow - 1,
                    startCol + numCol - 1), null, false));
            sheet.deleteColumns(startRow, startCol, numRow, numCol);
        } else {
            if (isPreviewEnabled())
                edit.addEdit(TableHelper.getSheetModel(doc).createLayoutPart(sheet, startRow, startCol, startRow + numRow - 1,
                        startCol + numCol - 1, true, false, true));
            edit.addEdit(new CellRangeAction(sheet, new CellRange(startRow, startCol, startRow + numRow - 1,
                    startCol + numCol - 1), null, false));
            sheet.deleteCellsShiftUp(startRow, startCol, numRow, numCol);
        }
        edit.end();
        return edit;
    }

    public static int findLastRowIndex(ShapeNode shape) {
        ArrayList rows = shape.getShapes();
        int rowCount = rows.size();
        for (int i = 0; i < rowCount; i++) {
            ContainerNode node = (ContainerNode) rows.get(i);
            if (!node.getRowProperties().isHeaderRow()) {
                // This returns the index just before the first non-header row, so it is -1 when
                // row 0 is not a header. When every row is a header, the result falls through to
                // the last index.
                return i - 1;
            }
        }
        return rows.size() - 1;
    }

    public static void updateTableEdges(long startPos, long length, boolean fromStart, DocumentModel model) {
        // The end is inclusive. A zero length gives endPos = startPos - 1, which can land in a
        // different table from startPos.
        long endPos = startPos + length - 1L;
        ShapeNode startTable = TableHelper.getTableAt(startPos, model);
        ShapeNode endTable = TableHelper.getTableAt(endPos, model);

        ContainerNode startRow = null;
        ContainerNode endRow = null;

        if (startTable != null) {
            startRow = startTable.getRowAtOffset(startPos, model);
        }
        if (endTable != null) {
            endRow = endTable.getRowAtOffset(endPos, model);
        }
        if (startTable != null && startRow != null) {
            ContainerNode lastRow = startTable.getRowAt(startTable.getLastRow());
            applyRowSpanEdits(model, startTable, startRow, lastRow);
        }
        // Only the tail of the start table and the head of a different end table are edited. When
        // both ends fall in the same table, only the first call runs, from startRow to that
        // table's last row.
        if (endTable != null && startTable != endTable && endRow != null) {
            ContainerNode firstRowInTable = endTable.getRowAt(endTable.getFirstRow());
            applyRowSpanEdits(model, endTable, firstRowInTable, endRow);
        }
    }

    public static void removeTable(TextEditor textEditor, long pos, DocumentModel model) {
        // Nothing is removed unless a node exists at pos, even if a table lookup would otherwise
        // succeed.
        if (NodeFinder.findNode(model, pos) == null) {
            return;
        }

        ShapeNode table = TableHelper.getTableAt(pos, model);
        if (table != null) {
            cutRange(textEditor, table);
        }
    }

    public static void removeTablesInRange(DocumentModel model, long start, long length) {
        ShapeNode[] tables = TableHelper.getTablesInRange(model, start, start + length);
        ArrayList tableList = TableHelper.getTableList(model);

        // Null entries in the array are skipped. For each table, the list entry referenced by its
        // paragraph's list id is cleared after an undo record is added, so undo can restore it.
        for (ShapeNode table : tables) {
            if (table != null) {
                tableList.remove(table);
                Paragraph paragraph = table.getParagraph();
                if (paragraph != null) {
                    int listIdPropId = 16048;
                    int listId = AttributeLookup.lookup(paragraph.getAttributeData(), listIdPropId);
                    Object listInfo = Dispatch.getObjectAt(model.getBook(), 89, listId);
                    if (listInfo != null) {
                        model.fireCommand(new ListItemAction(model, listInfo, listId));
                        Dispatch.setObject(model, model.getBook(), 89, listId, null);
                    }
                }
            }
        }
    }

    public static void setRowHeight(DocumentModel model, int tableIndex, int row, float height) {
        ISheet table = TableUtils.getSheet(model, tableIndex);
        applyRowHeight(model, table, row, height);
    }

    protected static void applyRowHeight(DocumentModel model, ISheet table, int row, float height) {
        // Batch mode wraps the undo capture and the attribute write, and is turned off only on the
        // normal path. An exception in between leaves the sheet in batch mode.
        table.setBatchMode(true);
        float currentHeight = getRowHeight(table, row);
        if (model.isRecording()) {
            model.fireCommand(new PropertyChangeAction(
                    model, table.getIndex(), row, Float.valueOf(currentHeight), 100001));
        }
        // The height is stored as model units times 1000, truncated to int, so sub-thousandth
        // fractions are lost.
        setRowAttribute(table, row, 16263, (int) (TableUtils.toModelUnits(height) * 1000.0f));
        table.setBatchMode(false);
    }

    /**
     * heightValue is written as-is, with no unit conversion. It must already be in the scaled
     * model units that getRowHeightRaw returns.
     */
    protected static void applyRowHeightRaw(DocumentModel model, ISheet table, int row, int heightValue) {
        table.setBatchMode(true);
        float currentHeight = getRowHeight(table, row);
        if (model.isRecording()) {
            model.fireCommand(new PropertyChangeAction(model, table.getIndex(), row, Float.valueOf(currentHeight), 100001));
        }
        setRowAttribute(table, row, 16263, heightValue);
        table.setBatchMode(false);
    }

    public static void setRowHeightInContext(DocumentModel model, int tableIndex, int row, float height) {
        ISheet table = TableUtils.getSheet(model, tableIndex);
        setRowHeightInSheet(table, row, height);
    }

    protected static void setRowHeightInSheet(ISheet table, int row, float height) {
        table.setBatchMode(true);
        putRowAttribute(table, row, 16263, (int) (TableUtils.toModelUnits(height) * 1000.0f), 0);
        table.setBatchMode(false);
    }

    public static float getRowHeightInContext(DocumentModel model, int tableIndex, int row) {
        ISheet table = TableUtils.getSheet(model, tableIndex);
        return getRowHeight(table, row);
    }

    public static float getRowHeight(ISheet table, int row) {
        // An invalid stored value is reported as 0, so callers cannot tell an unset height from a
        // zero height.
        int pointHeight = table.getRowProperty(row, 16263);
        if (AttributeValues.isValid(pointHeight)) {
            // This reverses the 1000x scaling of the stored value. For example, a stored 12000
            // becomes 12 points, which is then converted to pixels by POINT_TO_PIXEL.
            return DlgUtility.POINT_TO_PIXEL * pointHeight / 1000.0f;
        }
        return 0.0f;
    }

    protected static int getRowHeightRaw(ISheet table, int row) {
        int pointHeight = table.getRowProperty(row, 16263);
        if (AttributeValues.isValid(pointHeight)) {
            return pointHeight;
        }
        return 0;
    }

    public static void setColumnWidth(DocumentModel model, int tableIndex, int column, float width) {
        float currentWidth;
        // An undo record is added only when undo is on and the width actually changes. The
        // assignment inside the condition runs only when undo is enabled.
        if (model.isRecording() && (currentWidth = getColumnWidth(model, tableIndex, column)) != width) {
            model.fireCommand(new PropertyChangeAction(
                    model, tableIndex, column, Float.valueOf(currentWidth), 100000));
        }
        ISheet table = TableUtils.getSheet(model, tableIndex);
        setColumnAttribute(table, column, 16260, (int) (TableUtils.toModelUnits(width) * 1000.0f));
    }

    protected static void applyColumnWidth(DocumentModel model, ISheet table, int column, float width) {
        float currentWidth;
        if (model.isRecording() && (currentWidth = getColumnWidth(model, table.getIndex(), column)) != width) {
            model.fireCommand(new PropertyChangeAction(model, table.getIndex(), column, Float.valueOf(currentWidth), 100000));
        }
        setColumnAttribute(table, column, 16260, (int) (TableUtils.toModelUnits(width) * 1000.0f));
    }

    /**
     * Unlike setColumnWidth, this records no undo.
     */
    public static void setColumnWidthInContext(DocumentModel model, int tableIndex, int column, float width) {
        ISheet table = TableUtils.getSheet(model, tableIndex);
        setColumnAttribute(table, column, 16260, (int) (TableUtils.toModelUnits(width) * 1000.0f));
    }

    protected static void setColumnWidthInSheet(ISheet table, int column, float width) {
        setColumnAttribute(table, column, 16260, (int) (TableUtils.toModelUnits(width) * 1000.0f));
    }

    public static float getColumnWidth(DocumentModel model, int tableIndex, int column) {
        ISheet table = TableUtils.getSheet(model, tableIndex);
        int pxWidth = table.getColumnProperty(column, 16260);
        if (AttributeValues.isValid(pxWidth)) {
            return DlgUtility.toPoints(pxWidth) / 1000.0f;
        }
        return 0.0f;
    }

    protected static float getColumnWidthInSheet(ISheet table, int column) {
        int pxWidth = table.getColumnProperty(column, 16260);
        if (AttributeValues.isValid(pxWidth)) {
            return DlgUtility.toPoints(pxWidth) / 1000.0f;
        }
        return 0.0f;
    }

    public static boolean containsTable(DocumentModel model, ShapeNode table) {
        ArrayList tables = TableHelper.getTableList(model);
        if (tables.size() == 0) {
            return false;
        }
        int tableIdx = tables.indexOf(table);
        if (tableIdx >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Each entry is {row, firstCol, lastCol}, and the column range includes both ends. Every cell
     * in that range must exist, since getCell's result is dereferenced directly.
     */
    public static boolean hasFlaggedCell(ShapeNode table, int[][] cells) {
        int cellLen = cells.length;
        for (int i = 0; i < cellLen; i++) {
            ContainerNode row = table.getRowAt(cells[i][0]);
            for (int col = cells[i][1]; col <= cells[i][2]; col++) {
                if (row.getChild(col).getContent().isFlagged()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static ShapeNode createTable(ISolidObject shape, long pos, DocumentModel model, int rows, int columns, float height, float width, int style, ColorScheme colorMap, int[] styleIndexes) {
        try {
            model.beginBatch();
            int tableIdx = TableUtils.allocateSheet(model);
            int tableWidth = TableSetup.getDefaultWidth(model.getBook());
            TableSetup.setTableWidth(model, tableIdx, tableWidth);
            ISheet table = TableUtils.getSheet(model, tableIdx);
            TableUtils.attachSheet(tableIdx, model);
            int cellStartPos = 0;
            int cellFormatId = TableSetup.createCellFormat(model, tableIdx);
            for (int r = 0; r < rows; r++) {
                // Each row gets one extra cell past the last column. cellStartPos counts every one
                // of them, so cell text positions run rows * (columns + 1) long.
                for (int c = 0; c < columns + 1; c++) {
                    table.setCellFormat(r, c, cellFormatId);
                    RowSpanElement cellAttr = createCellStyleAtWithIndex(TableUtils.getFormat(tableIdx, model), model, pos + cellStartPos, style);
                    TableUtils.setCellContent(table, r, c, cellAttr);
                    cellStartPos++;
                }
            }
            // The loop runs over columns but passes the index to setRowHeight, which splits height
            // evenly across indexes 0 to columns - 1. For example, a height of 60 with 3 columns
            // gives 20 each. Index `columns` is then fixed at 12.
            for (int c = 0; c < columns; c++) {
                setRowHeight(model, tableIdx, c, height / columns);
            }
            setRowHeight(model, tableIdx, columns, 12.0f);

            ShapeNode tableShape = insertLineBreak(pos, null, false, model, tableIdx, rows - 1, columns, false);
            shape.setPGTableByPointer(tableShape);
            ((AlignParams) tableShape.getLayoutState()).setColorScheme(colorMap);
            ((AlignParams) tableShape.getLayoutState()).setStyleIndexes(styleIndexes);
            ShapeView controller = (ShapeView) shape.getParent().getView();
            // Only slots 0, 1 and 3 are set; the rest stay 0.
            int[] attrArr = new int[7];
            attrArr[0] = controller.getLayerIndex();
            attrArr[1] = 2;
            attrArr[3] = 2;
            TableSetup.placeTable(shape, tableShape, attrArr, true);
            // Every row is switched to height rule 0 with a fixed DPI-adjusted size, which
            // overrides the sizes set earlier in this method.
            for (int r = 0; r < rows; r++) {
                ContainerNode row = tableShape.getRowAt(r);
                row.getRowProperties().setHeightRule(0);
                tableShape.setRowSize(r, UIConstants.DPIAdjust(39.17f));
            }
            TableUtils.refreshLayout(tableShape);
            tableShape.getLayoutState().setAutoFit(false);
            tableShape.getLayoutState().setNewlyInserted(true);
            tableShape.getLayoutState().setLeftSpacing((float) DlgUtility.convertLength(0, 0.13d));
            tableShape.getLayoutState().setRightSpacing((float) DlgUtility.convertLength(0, 0.13d));
            tableShape.getLayoutState().setMode((byte) 3);
            return tableShape;
        } finally {
            model.endBatch();
        }
    }

    public static void clearTableFormat(ISolidObject shape, long pos, DocumentModel model, ColorScheme colorMap, CompoundEdit edit) {
        ShapeNode table = TableHelper.findTableContaining(model, pos);
        if (table == null) {
            return;
        }
        try {
            model.beginBatch();
            int tableIdx = table.getSheetIndex();
            int tableWidth = TableSetup.getDefaultWidth(model.getBook());
            TableSetup.setTableWidth(model, tableIdx, tableWidth);
            TableFormat tableFormat = TableUtils.getSheet(model, tableIdx).getFormat();
            // This same block of four table-format settings appears in every table setup or reset
            // path here. Change them together.
            tableFormat.setIntAttribute(203, 18, 0);
            tableFormat.setFloatAttribute(203, 20, 0.5f);
            tableFormat.setIntAttribute(203, 21, 0);
            tableFormat.setFloatAttribute(203, 23, 0.5f);
            int columnCount = table.getColumnCount();
            int rowCount = table.getRowCount() - 1;
            for (int c = 0; c < columnCount; c++) {
                TableSetup.resetColumn(model, tableIdx, c);
            }
            TableUtils.refreshLayout(table);
            table.getLayoutState().setAutoFit(false);
            table.getLayoutState().setNewlyInserted(false);
            table.getLayoutState().setLeftSpacing((float) DlgUtility.convertLength(0, 0.13d));
            table.getLayoutState().setRightSpacing((float) DlgUtility.convertLength(0, 0.13d));
            table.getLayoutState().setMode((byte) 3);
        } finally {
            model.endBatch();
        }
    }

    public static void clearTableCells(long pos, DocumentModel model) {
        ShapeNode table = TableHelper.findTableContaining(model, pos);
        if (table == null) {
            return;
        }
        try {
            model.beginBatch();
            int tableIdx = table.getSheetIndex();
            int columnCount = table.getColumnCount();
            for (int c = 0; c < columnCount; c++) {
                TableSetup.resetColumn(model, tableIdx, c);
            }
            TableUtils.refreshLayout(table);
            table.getLayoutState().setAutoFit(false);
            table.getLayoutState().setNewlyInserted(false);
            table.getLayoutState().setLeftSpacing((float) DlgUtility.convertLength(0, 0.13d));
            table.getLayoutState().setRightSpacing((float) DlgUtility.convertLength(0, 0.13d));
            table.getLayoutState().setMode((byte) 3);
        } finally {
            model.endBatch();
        }
    }

    public static void resetTableFormat(ISolidObject shape, long pos, DocumentModel model, float height, float width, int flag, ColorScheme colorMap, boolean resetColumns, CompoundEdit edit) {
        ShapeNode table = TableHelper.findTableContaining(model, pos);
        if (table == null) {
            return;
        }
        try {
            model.beginBatch();
            int tableIdx = table.getSheetIndex();

            CellStyle2 cellFormat = createStyle(model.getAppContext());
            applyTableStyle(model, tableIdx, cellFormat, false);

            ISheet sheet = TableUtils.getSheet(model, tableIdx);
            TableFormat tableFormat = sheet.getFormat();
            tableFormat.setIntAttribute(203, 18, 0);
            tableFormat.setFloatAttribute(203, 20, 0.5f);
            tableFormat.setIntAttribute(203, 21, 0);
            tableFormat.setFloatAttribute(203, 23, 0.5f);
            TableSetup.createCellFormat(model, tableIdx);

            int columnCount = table.getColumnCount();
            int rowCount = table.getRowCount() - 1;
            // Columns are reset and zeroed only when the shape reports a default size. The
            // trailing index `rowCount` is always set to 12 whatever the flags are.
            if (shape.isDefaultSize()) {
                for (int c = 0; c < columnCount; c++) {
                    TableSetup.resetColumn(model, tableIdx, c);
                    setColumnWidth(model, tableIdx, c, 0.0f);
                }
            }
            if (resetColumns) {
                for (int r = 0; r < rowCount; r++) {
                    // rowCount is one less than the row count, so when the table has a single row
                    // the division by rowCount is by zero. In float arithmetic that gives Infinity
                    // or NaN rather than an exception.
                    setRowHeight(model, tableIdx, r, height / rowCount);
                }
            }
            setRowHeight(model, tableIdx, rowCount, 12.0f);
            TableUtils.refreshLayout(table);
            table.getLayoutState().setAutoFit(false);
            table.getLayoutState().setNewlyInserted(false);
            table.getLayoutState().setLeftSpacing((float) DlgUtility.convertLength(0, 0.13d));
            table.getLayoutState().setRightSpacing((float) DlgUtility.convertLength(0, 0.13d));
            table.getLayoutState().setMode((byte) 3);
        } finally {
            model.endBatch();
        }
    }

    public static int createFillStyle(DocumentModel model, int isFill, Color forecolor, Color backcolor) {
        return CellAttributes3.encodeEffect(Dispatch.getActionContext(model), 268435479, -1, isFill, -1, null, forecolor, -1, null, backcolor, 0);
    }

    public static ShapeNode insertTable(TextEditor controller, long startpos, CellRef selection,
                                        TableSpec result, Bounds size, float defaultWidth, boolean output) {
        DocumentModel model = controller.getDocument();
        ShapeNode pgtable;
        try {
            model.beginBatch();
            AttributeFactory dfactory = model.getAttributeFactory();

            // output chooses whether the paragraph searched forward or backward from startpos
            // supplies the attributes before the table. para2 is the paragraph at startpos itself.
            Paragraph para = output ? model.getParagraphForward(startpos) : model.getParagraphBackward(startpos);
            Paragraph para2 = model.getParagraphAt(startpos);
            int tableIdx = TableUtils.allocateSheet(model);
            TableUtils.attachSheet(tableIdx, model);
            boolean midParagraph = startpos != para.getStart(model);
            // The offset skips the one or two newline characters inserted ahead of the table. With
            // a mid-paragraph insert the length is 2, so cell text starts at startpos + 1;
            // otherwise it starts at startpos itself.
            fillTableRange(tableIdx, model, result, size, startpos + (midParagraph ? "\n\n" : "\n").length() - 1L,
                    defaultWidth, para.getAttributes(), para2.getAttributes());
            if (result != null) {
                // The row argument is one less than the spec's row count.
                pgtable = insertLineBreakFormatted(result.getStyleId(), startpos, selection, midParagraph, model, tableIdx,
                        result.getRowCount() - 1, result.getColumnCount(), false);
                // Width mode 0 picks layout mode 3 when a preferred width is set, and 4 otherwise.
                // Modes 1 and 2 map to 0 and 1. Any other mode leaves the layout unchanged.
                if (result.getWidthMode() == 0) {
                    if (result.getPreferredWidth() > 0.0f) {
                        pgtable.getLayoutState().setMode((byte) 3);
                        TableUtils.refreshLayout(pgtable);
                    } else {
                        pgtable.getLayoutState().setMode((byte) 4);
                    }
                } else if (result.getWidthMode() == 1) {
                    pgtable.getLayoutState().setMode((byte) 0);
                } else if (result.getWidthMode() == 2) {
                    pgtable.getLayoutState().setMode((byte) 1);
                }
            } else {
                pgtable = insertLineBreak(startpos, selection, midParagraph, model, tableIdx, 0, 1, false);
                pgtable.getLayoutState().setMode((byte) 3);
            }
            pgtable.getLayoutState().setNewlyInserted(true);
            // with change tracking on, the inserted table is marked as a revision by the current user
            if (model.isTrackChanges() && !RevisionChecks.isRevisionSuppressed(model, startpos)) {
                AttributeSet2 attr = new AttributeSet2();
                dfactory.setRevision(attr,
                        ((WpDocument) model).getRevisionTracker()
                        .createRevision(false, null, model.getApplication().getMainControl().getUserProfile().getUser().getName(),
                                1, Calendar.getInstance().getTimeInMillis()));
                long start = pgtable.getStartOffset();
                // For a mid-paragraph insert, the revision range starts one position earlier and
                // is one longer, so the extra break before the table is also marked.
                if (midParagraph) {
                    ((WpDocument) model).applyAttributes(start - 1L, pgtable.getEndOffset() - start + 1L, attr);
                } else {
                    ((WpDocument) model).applyAttributes(start, pgtable.getEndOffset() - start, attr);
                }
            }

            dfactory.setModified(true);
            dfactory.fireChanged();

            // Actions are enabled only when a main frame exists, so headless documents skip this
            // step.
            if (controller.getDocument() != null && controller.getDocument().getMainFrame() != null) {
                ActionManager actionManager = controller.getDocument().getMainFrame().getActionManager();
                actionManager.setEnabled3(1130, true);
                actionManager.setEnabled3(1124, true);
                actionManager.setEnabled3(1125, true);
                actionManager.setEnabled3(1126, true);
                actionManager.setEnabled3(1127, true);
                actionManager.setEnabled3(1128, true);
                actionManager.setEnabled3(1129, true);
                actionManager.setEnabled3(1131, true);
            }
        } finally {
            model.endBatch();
        }
        return pgtable;
    }

    public static long fillTableRange(int index, DocumentModel model, TableSpec specs, Bounds size, long pos, float defaultWidth, CellRef beginRef, CellRef endRef) {
        applyTableStyle(model, index, createStyle(model.getAppContext()), true);
        ISheet table = TableUtils.getSheet(model, index);
        TableFormat tableFormat = table.getFormat();
        tableFormat.setIntAttribute(203, 18, 0);
        tableFormat.setFloatAttribute(203, 20, 0.5f);
        tableFormat.setIntAttribute(203, 21, 0);
        tableFormat.setFloatAttribute(203, 23, 0.5f);
        long startPosition = pos;
        // specs is dereferenced here before the null check below. With a null specs this throws
        // before reaching the size branch, so that branch is reached only when specs is non-null
        // and it returns early.
        CellRef address = specs.getTextAttributes();
        CellRef caddress2 = specs.getCellAttributes();
        AttributeCache.getInstance().register(caddress2, model);
        int styleId = 0;

        AttributeFactory dfactory = model.getAttributeFactory();
        if (null != address) {
            // A break type of 1 on the text attributes makes the trailing cell of each row get a
            // copy with break type 1 set. The shared attributes are left unchanged.
            if (dfactory.getBreakType(address) == 1) {
                styleId = 1;
            }
        }
        if (specs != null) {
            int row = specs.getRowCount();
            int column = specs.getColumnCount();
            int cellStartPos = 0;
            for (int r = 0; r < row; r++) {
                for (int c = 0; c < column + 1; c++) {
                    if (c == column) {
                        // the last column gets its own copy of the attributes with break type 1
                        if (styleId != 0) {
                            AttributeSet2 cellFormat = new AttributeSet2(address, model);
                            dfactory.setBreakType(cellFormat, 1);
                            RowSpanElement cellAttr = createFormulaCell(tableFormat, model, (startPosition + cellStartPos), cellFormat, caddress2);
                            TableUtils.setCellContent(table, r, c, cellAttr);
                        } else {
                            RowSpanElement cellAttr = createFormulaCell(tableFormat, model, (startPosition + cellStartPos), address, caddress2);
                            TableUtils.setCellContent(table, r, c, cellAttr);
                        }
                    } else {
                        RowSpanElement cellAttr = createFormulaCell(tableFormat, model, (startPosition + cellStartPos), address, caddress2);
                        TableUtils.setCellContent(table, r, c, cellAttr);
                    }
                    ++cellStartPos;
                }
            }
            // The row index r is passed as a column index to setColumnWidth, so columns 0 to row -
            // 1 are zeroed. Any later columns are left untouched.
            for (int r = 0; r < row; r++) {
                resetCellStyleWithUndo(model, index, r, true);
                setColumnWidth(model, index, r, 0.0f);
            }
            // Width mode 1 gives fixed sizes of 16 for indexes 0 to column - 1 and 12 for the
            // trailing index. A positive defaultWidth splits it evenly instead; for example, 300
            // over 4 gives 75. Otherwise nothing is resized.
            if (specs.getWidthMode() == 1) {
                for (int c = 0; c < column; c++) {
                    setRowHeight(model, index, c, 16.0f);
                }
                setRowHeight(model, index, column, 12.0f);
                return pos;
            } else if (defaultWidth > 0.0f) {
                for (int c = 0; c < column; c++) {
                    setRowHeight(model, index, c, defaultWidth / column);
                }
                setRowHeight(model, index, column, 12.0f);
                return pos;
            }
            return pos;
        }
        if (size != null) {
            RowSpanElement cellAttr = createFormulaCell(tableFormat, model, pos, address, caddress2);
            TableUtils.setCellContent(table, 0, 0, cellAttr);
            cellAttr = createFormulaCell(tableFormat, model, pos + 1L, address, caddress2);
            TableUtils.setCellContent(table, 0, 1, cellAttr);
            // The bounds' height is used as the column width and its width as the row height.
            setColumnWidth(model, index, 0, size.getHeight());
            resetCellStyle(model, index, 0);
            setRowHeight(model, index, 0, size.getWidth());
        }
        return pos;
    }

    public static ShapeNode fillTableRangeFiltered(DocumentModel model, long offset, CellRef filter, TableSpec specs, Bounds size, float defaultWidth, boolean reserved, Vector initiativeRanges) {
        try {
            model.beginBatch();
            AttributeFactory dfactory = model.getAttributeFactory();

            Paragraph para = reserved ? model.getParagraphForward(offset) : model.getParagraphBackward(offset);
            Paragraph para2 = model.getParagraphAt(offset);
            int sheetIndex = TableUtils.allocateSheet(model);
            TableUtils.attachSheet(sheetIndex, model);
            ISheet sheet = TableUtils.getSheet(model, sheetIndex);
            // The merged ranges are set before any content is filled in, because the inner fill
            // asks for each cell's range to skip covered cells.
            sheet.setMergedRanges(initiativeRanges);
            CellStyle2 emptyStyle = new CellStyle2(sheet);
            emptyStyle.ownsStyle = true;
            emptyStyle.ownsFormat = true;
            // A null range vector counts as empty.
            int recordSize = initiativeRanges != null ? initiativeRanges.size() : 0;
            for (int m = 0; m < recordSize; m++) {
                CellRange range = (CellRange) initiativeRanges.get(m);
                sheet.getEditor().applyStyle(sheet, range.getFirstRow(), range.getFirstCol(), range.getLastRow(), range.getLastCol(), emptyStyle, null);
            }
            boolean midParagraph = offset != para.getStart(model);
            // The offset is computed the same way as in insertTable: one extra position is skipped
            // when the insert point is not at the start of its paragraph.
            fillTableRangeFilteredInner(sheetIndex, model, specs, size, offset + (midParagraph ? "\n\n" : "\n").length() - 1L,
                    defaultWidth, para.getAttributes(), para2.getAttributes());
            ShapeNode pgtable;
            if (specs != null) {
                // A style id of -1 is passed here, where insertTable passes the spec's own style
                // id.
                pgtable = insertLineBreakFormatted(-1, offset, filter, midParagraph, model, sheetIndex, specs.getRowCount() - 1, specs.getColumnCount(), false);
                if (specs.getWidthMode() == 0) {
                    if (specs.getPreferredWidth() > 0.0f) {
                        pgtable.getLayoutState().setMode((byte) 3);
                        TableUtils.refreshLayout(pgtable);
                    } else {
                        pgtable.getLayoutState().setMode((byte) 4);
                    }
                } else if (specs.getWidthMode() == 1) {
                    pgtable.getLayoutState().setMode((byte) 0);
                } else if (specs.getWidthMode() == 2) {
                    pgtable.getLayoutState().setMode((byte) 1);
                }
            } else {
                pgtable = insertLineBreak(offset, filter, midParagraph, model, sheetIndex, 0, 1, false);
                pgtable.getLayoutState().setMode((byte) 3);
            }
            // with change tracking on, the inserted table is marked as a revision by the current user
            if (model.isTrackChanges() && !RevisionChecks.isRevisionSuppressed(model, offset)) {
                AttributeSet2 attr = new AttributeSet2();
                dfactory.setRevision(attr,
                        ((WpDocument) model).getRevisionTracker()
                        .createRevision(false, null, ((WpDocument) model).getApplication().getMainControl().getUserProfile().getUser().getName(),
                                1, Calendar.getInstance().getTimeInMillis()));
                ((WpDocument) model).applyAttributes(pgtable.getStartOffset(), pgtable.getEndOffset() - pgtable.getStartOffset(), attr);
            }

            dfactory.setModified(true);
            dfactory.fireChanged();
            return pgtable;
        } finally {
            model.endBatch();
        }
    }

    private static long fillTableRangeFilteredInner(int index, DocumentModel model, TableSpec specs, Bounds size, long pos, float defaultWidth, CellRef beginRef, CellRef endRef) {
        applyTableStyle(model, index, createStyle(model.getAppContext()), true);
        ISheet table = TableUtils.getSheet(model, index);
        TableFormat tableFormat = table.getFormat();
        tableFormat.setIntAttribute(203, 18, 0);
        tableFormat.setFloatAttribute(203, 20, 0.5f);
        tableFormat.setIntAttribute(203, 21, 0);
        tableFormat.setFloatAttribute(203, 23, 0.5f);
        long startPosition = pos;
        CellRef address = specs.getTextAttributes();
        CellRef caddress2 = specs.getCellAttributes();
        AttributeCache.getInstance().register(caddress2, model);

        if (specs != null) {
            int row = specs.getRowCount();
            int column = specs.getColumnCount();
            int cellStartPos = 0;
            for (int r = 0; r < row; r++) {
                for (int c = 0; c < column + 1; c++) {
                    // cells covered by a merged range get no content of their own
                    CellRange range = findSelectedObject(model, index, r, c);
                    // Cells inside a merged range other than its anchor are skipped, and
                    // cellStartPos advances only for cells that get content, so text positions
                    // stay contiguous across the merged area.
                    if (range != null && (r != range.getRow() || c != range.getCol())) ;
                    else {
                        RowSpanElement cellAttr = createFormulaCell(tableFormat, model, (startPosition + cellStartPos), address, caddress2);
                        TableUtils.setCellContent(table, r, c, cellAttr);
                        ++cellStartPos;
                    }
                }
            }
            for (int r = 0; r < row; r++) {
                resetCellStyleWithUndo(model, index, r, true);
                setColumnWidth(model, index, r, 0.0f);
            }
            if (specs.getWidthMode() == 1) {
                for (int c = 0; c < column; c++) {
                    setRowHeight(model, index, c, 16.0f);
                }
                setRowHeight(model, index, column, 12.0f);
                return pos;
            } else if (defaultWidth > 0.0f) {
                for (int c = 0; c < column; c++) {
                    setRowHeight(model, index, c, defaultWidth / column);
                }
                setRowHeight(model, index, column, 12.0f);
                return pos;
            }
            return pos;
        }
        if (size != null) {
            RowSpanElement cellAttr = createFormulaCell(tableFormat, model, pos, address, caddress2);
            TableUtils.setCellContent(table, 0, 0, cellAttr);
            cellAttr = createFormulaCell(tableFormat, model, pos + 1L, address, caddress2);
            TableUtils.setCellContent(table, 0, 1, cellAttr);
            setColumnWidth(model, index, 0, size.getHeight());
            resetCellStyle(model, index, 0);
            setRowHeight(model, index, 0, size.getWidth());
        }
        return pos;
    }

    public static void cutRange(TextEditor textEditor, ShapeNode cv) {
        long oldStart = cv.getStartOffset();
        long oldEnd = cv.getEndOffset();
        DocumentModel doc = cv.getDocument();

        if (textEditor == null) {
            textEditor = EditorHelper.getActiveEditor(((WpDocument) doc).getEditorHost());
        }

        // the clip saved at the start offset is put back once the range is removed
        ClipItem clip = ((FormatController) textEditor.getController())
                .saveClipAt(doc, oldStart, null);

        doc.removeText(oldStart, oldEnd - oldStart);
        if (clip != null) {
            doc.insertClip(oldStart, clip);
        }
    }

    public static void deleteRange(ShapeNode cv) {
        long oldStart = cv.getStartOffset();
        long oldEnd = cv.getEndOffset();
        cv.getDocument().removeText(oldStart, oldEnd - oldStart);
    }

    public static ShapeNode moveSegment(TextEditor textEditor, ShapeNode oldRb, long insertPos, boolean appendToExisting) {
        DocumentModel doc = textEditor.getDocument();

        TextRun targetRun = doc.getParagraphElement(insertPos);
        if (targetRun == null) return oldRb;

        long oldStart = oldRb.getStartOffset();
        long oldEnd = oldRb.getEndOffset();

        // Dropping onto the segment's own start, or onto a run that ends where the segment ends,
        // is treated as no move and returns the segment unchanged.
        boolean isEmpty = (insertPos == oldStart)
                || (targetRun.getEndOffset(doc) == oldEnd);
        if (isEmpty) return oldRb;

        // A target that lies inside the segment's own table is refused.
        if (TableHelper.getTableAt(insertPos, doc) != null
                && TableHelper.isInsideTable(oldRb, insertPos, doc)) {
            return oldRb;
        }

        boolean hasComments = doc.hasHandler(1);
        if (hasComments) {
            CommentManager cm = (CommentManager) doc.getHandler(1);
            // A target at the start or end of a comment is refused with a message. moveSegmentFull
            // refuses the same case without a message.
            if (cm.containsStart(insertPos) || cm.containsEnd(insertPos)) {
                MessageBox.show("w10682");
                return oldRb;
            }
        }

        if (TableHelper.getTableAt(insertPos, doc) != null) {
            targetRun = doc.getLeafElement(insertPos);
        } else {
            targetRun = doc.getParagraphElement(insertPos);
        }

        long insertionPass = targetRun.getEndOffset(doc);

        // In append mode, the run end is refused as well if a comment starts or ends there.
        if (appendToExisting) {
            boolean targetIsEmpty = hasComments && (((CommentManager) doc.getHandler(1)).containsStart(insertionPass)
                    || ((CommentManager) doc.getHandler(1)).containsEnd(insertionPass));
            if (targetIsEmpty) return oldRb;
        }

        int lastIndex = oldRb.getLastRow();
        int firstIndex = oldRb.getFirstRow();
        int rowCount = lastIndex - firstIndex + 1;

        // rowRanges[0] holds the row count, start/end pairs of the rows follow
        long[] rowRanges = new long[(rowCount + 1) * 2];
        rowRanges[0] = rowCount;
        rowRanges[1] = 0;

        for (int i = 0; i < rowCount; i++) {
            ContainerNode row = oldRb.getRowAt(firstIndex + i);
            rowRanges[2 * (i + 1)] = row.getStartTime();
            rowRanges[2 * (i + 1) + 1] = row.getEndTime();
        }

        ClipItem clip = ClipPaster.copyRanges(rowRanges, doc, null);

        cutRange(textEditor, oldRb);

        CachedLayoutEngine handler = ClipPaster.createPasteOps(clip);
        ShapeNode result;

        if (appendToExisting) {
            result = handler.fillRange(targetRun.getContainer(), new long[]{insertionPass, insertionPass}, doc, null);
        } else {
            result = handler.fillRange(targetRun.getContainer(), new long[]{insertPos, insertPos}, doc, null);
        }
        return result;
    }

    public static ShapeNode moveSegmentWithFlags(TextEditor textEditor, ShapeNode oldRb, long insertPos, boolean forceStandalone, boolean sameRangeNoop) {
        return moveSegmentFull(textEditor, oldRb, insertPos, forceStandalone, sameRangeNoop, false);
    }

    public static ShapeNode moveSegmentFull(TextEditor textEditor, ShapeNode oldRb, long insertPos, boolean forceStandalone, boolean sameRangeNoop, boolean nativeLink) {
        DocumentModel doc = textEditor.getDocument();

        TextRun targetRun = doc.getLeafElement(insertPos);
        if (targetRun == null) return oldRb;

        long oldEnd = oldRb.getEndOffset();
        boolean insideTable = TableHelper.getTableAt(oldEnd, doc) != null;
        LayoutNode cursor = CursorFinder.find(oldRb, textEditor);
        // An element type of 66 disables the same-position shortcut, so the move still takes
        // place.
        boolean isToc = (cursor != null) && (cursor.getAnchorInfo() != null) && (cursor.getAnchorInfo().getType() == 66);
        if (sameRangeNoop && !nativeLink) {
            long oldStart = oldRb.getStartOffset();
            boolean isEmpty = insertPos == oldStart
                    || (targetRun.getEndOffset(doc) == oldEnd && !insideTable);
            if (isEmpty && !isToc) return oldRb;
        }

        if (TableHelper.getTableAt(insertPos, doc) != null
                && TableHelper.isInsideTable(oldRb, insertPos, doc)) {
            return oldRb;
        }

        boolean hasComments = doc.hasHandler(1);
        if (hasComments) {
            CommentManager cm = (CommentManager) doc.getHandler(1);
            if (cm.containsStart(insertPos) || cm.containsEnd(insertPos)) {
                return oldRb;
            }
        }

        if (TableHelper.getTableAt(insertPos, doc) != null) {
            targetRun = doc.getLeafElement(insertPos);
        } else {
            targetRun = doc.getParagraphElement(insertPos);
        }

        long insertionPass = targetRun.getEndOffset(doc);

        if (forceStandalone) {
            boolean targetIsEmpty = hasComments && (((CommentManager) doc.getHandler(1)).containsStart(insertionPass)
                    || ((CommentManager) doc.getHandler(1)).containsEnd(insertionPass));
            if (targetIsEmpty) return oldRb;
        }

        int lastIndex = oldRb.getLastRow();
        int firstIndex = oldRb.getFirstRow();
        int rowCount = lastIndex - firstIndex + 1;

        long[] rowRanges = new long[(rowCount + 1) * 2];
        rowRanges[0] = rowCount;
        rowRanges[1] = 0;

        for (int i = 0; i < rowCount; i++) {
            ContainerNode row = oldRb.getRowAt(firstIndex + i);
            rowRanges[2 * (i + 1)] = row.getStartTime();
            rowRanges[2 * (i + 1) + 1] = row.getEndTime();
        }

        ClipItem clip = ClipPaster.copyRanges(rowRanges, doc, null);

        // With nativeLink the source is left in place and only a copy is pasted.
        if (!nativeLink) {
            cutRange(textEditor, oldRb);
        }

        CachedLayoutEngine handler = ClipPaster.createPasteOps(clip);
        ShapeNode result;

        if (forceStandalone) {
            long runEndPos = targetRun.getEndOffset(doc);
            result = handler.fillRange(targetRun.getContainer(), new long[]{runEndPos, runEndPos}, doc, null);
        } else {
            result = handler.fillRange(targetRun.getContainer(), new long[]{insertPos, insertPos}, doc, textEditor);
        }
        return result;
    }

    private static ShapeNode moveSegmentInternal(TextEditor textEditor, ShapeNode oldRb, long insertPos, boolean forceStandalone) {
        DocumentModel doc = textEditor.getDocument();

        TextRun targetRun = doc.getParagraphElement(insertPos);
        if (targetRun == null) return oldRb;

        long oldStart = oldRb.getStartOffset();
        long oldEnd = oldRb.getEndOffset();

        boolean isEmpty = (insertPos == oldStart)
                || (targetRun.getEndOffset(doc) == oldEnd);
        if (isEmpty) return oldRb;

        int lastIndex = oldRb.getLastRow();
        int firstIndex = oldRb.getFirstRow();
        int rowCount = lastIndex - firstIndex + 1;

        long[] rowRanges = new long[(rowCount + 1) * 2];
        rowRanges[0] = rowCount;
        rowRanges[1] = 0;

        for (int i = 0; i < rowCount; i++) {
            ContainerNode row = oldRb.getRowAt(firstIndex + i);
            rowRanges[2 * (i + 1)] = row.getStartTime();
            rowRanges[2 * (i + 1) + 1] = row.getEndTime();
        }

        ClipItem clip = ClipPaster.copyRanges(rowRanges, doc, null);

        boolean insideTable = TableHelper.getTableAt(insertPos, doc) != null;
        if (insideTable) {
            targetRun = doc.getLeafElement(insertPos);
        } else {
            targetRun = doc.getParagraphElement(insertPos);
        }

        boolean needResetStyle = false;
        ShapeNode prevAbstract = (ShapeNode) oldRb.getParentNode();
        int[] needStyleIndex = oldRb.getAttributes().getStyleIndexes();
        // the parent table must start inside the offset range [0x1000000000000000, 0x2000000000000000)
        if (prevAbstract != null && insertPos == prevAbstract.getEndOffset()
                && prevAbstract.getStartOffset() >= 0x1000000000000000L
                && prevAbstract.getStartOffset() < 0x2000000000000000L) {
            int[] prevIndex = prevAbstract.getAttributes().getStyleIndexes();
            if (needStyleIndex[0] != prevIndex[0]) {
                needResetStyle = true;
                prevAbstract.getAttributes().setLocked(true);
            }
        }

        // The rows are copied into a clip before the cut, because the cut removes the text that
        // the ranges point to.
        cutRange(textEditor, oldRb);

        long runEndPos = targetRun.getEndOffset(doc);

        CachedLayoutEngine handler = ClipPaster.createPasteOps(clip);
        handler.setBusy(true);

        ShapeNode result;

        // Inside a table, or when forced, the rows are pasted as a table at the end of the run.
        // Otherwise they are pasted as rows.
        if (insideTable) {
            result = handler.fillRange(targetRun.getContainer(), new long[]{runEndPos, runEndPos}, doc, textEditor);
        } else {
            if (forceStandalone) {
                result = handler.fillRange(targetRun.getContainer(), new long[]{runEndPos, runEndPos}, doc, textEditor);
            } else {
                result = handler.fillWithGuard(targetRun.getContainer(), new long[]{runEndPos, runEndPos}, doc, textEditor);
            }
        }

        if (needResetStyle && result != null) {
            prevAbstract.getAttributes().setLocked(false);
            result.getAttributes().setStyleIndexes(needStyleIndex);
        }
        return result;
    }

    public static ShapeNode moveSegmentSimple(TextEditor textEditor, ShapeNode oldRb, long insertPos) {
        return moveSegmentInternal(textEditor, oldRb, insertPos, false);
    }

    public static ShapeNode moveSegmentQuiet(TextEditor textEditor, ShapeNode oldRb, long insertPos) {
        DocumentModel doc = textEditor.getDocument();
        // Input is disabled during the move and the previous state is restored in finally, even on
        // failure.
        boolean oldInputEnabled = doc.isInputEnabled();
        try {
            if (oldInputEnabled) doc.setInputEnabled(false);
            return moveSegmentInternal(textEditor, oldRb, insertPos, true);
        } finally {
            doc.setInputEnabled(oldInputEnabled);
        }
    }

    public static long delBottomRightRow(TextEditor textEditor, DocumentModel doc, ShapeNode cv, long cursorPos, boolean needCleanSdt, boolean keepCursorOnNext) {
        try {
            doc.beginCompoundEdit();
            ContainerNode row = cv.getRowAtOffset(cursorPos, doc);
            long start = row.getStartTime();
            int index = row.getIndex();
            // With keepCursorOnNext the split starts at the row after the cursor, and if there is
            // no such row the method returns -1. Splitting at row 0 also returns -1, because
            // nothing would remain above it.
            if (keepCursorOnNext) {
                index++;
                // This early return happens inside the try block, so the compound edit is still
                // ended by the finally block.
                if (index > cv.getLastRow()) return -1;
            }
            if (index == 0) return -1;

            row = cv.getRowAt(index);

            TextEvent oldInfos = newRangeAt(doc, row.getStartTime(), row.getEndTime() - row.getStartTime(), 1);
            TextEvent restInfos = null;
            if (doc.isRecording()) {
                restInfos = newRangeAt(doc, row.getStartTime(), row.getEndTime() - row.getStartTime(), 2);
                doc.fireCommand(new ActionCommand(
                        cv, restInfos, 9, 0)
                );
            }
            TableHelper.clearLayout(cv);
            applyRowSplits(doc, cv, index, oldInfos, restInfos);
            if (doc.isRecording()) {
                doc.fireCommand(new ActionCommand(
                        cv, oldInfos, 9, 1)
                );
            }
            applyCellUpdate(doc, cv, oldInfos);

            AppOptions.setBatchMode(true);
            // If another table directly follows, the new rows go after that table's end, otherwise
            // after this table's end.
            ShapeNode settingBottomRightRow = TableHelper.findTableContaining(doc, cv.getEndOffset());
            long pos;
            if (settingBottomRightRow != null) {
                pos = settingBottomRightRow.getEndOffset();
            } else {
                pos = cv.getEndOffset();
            }
            insertRowsFromRange(textEditor, doc, pos, cv, index, cv.getLastRow(), needCleanSdt);
            AppOptions.setBatchMode(false);
            return start;
        } finally {
            doc.endCompoundEdit();
        }
    }

    public static ShapeNode deleteRowAndShift(TextEditor textEditor, DocumentModel doc, ShapeNode cv, long cursorPos, boolean needCleanSdt, boolean fixTableMark) {
        ContainerNode row = cv.getRowAtOffset(cursorPos, doc);
        int rowIndex = row.getIndex();
        int colIndex = row.findChildAt(doc, cursorPos).getColumnIndex().getIndex();

        // The first row cannot be split off, so the table is returned unchanged.
        if (rowIndex == 0) {
            return cv;
        }
        deleteRowCore(doc, cv, true, rowIndex, colIndex);
        // a temporary paragraph mark is inserted and removed again afterwards
        boolean addMark = false;
        AppOptions.setBatchMode(true);
        ShapeNode settingBottomRightRow = TableHelper.findTableContaining(doc, cv.getEndOffset());
        long pos;
        if (cv.getParentNode() == null && settingBottomRightRow != null) {
            pos = cv.getEndOffset();
            doc.insertStringWithAttrs(pos, String.valueOf('\n'),
                    null, null, 1);
            addMark = true;
        } else {
            pos = cv.getEndOffset();
        }
        ShapeNode upRightRow = insertRowsFromRange(textEditor, doc, pos, cv, rowIndex, cv.getLastRow(), needCleanSdt);
        AppOptions.setBatchMode(false);
        ObjectStyle upAs = upRightRow.getStyle();
        ObjectStyle downAs = cv.getStyle();
        // Grid columns are copied back only for tables that are not auto-fit.
        if (!upAs.isAutoFit()) {
            upAs.setGridColumns(upRightRow.getGridColumns());
            downAs.setGridColumns(cv.getGridColumns());
        }
        if (addMark) {
            doc.removeText(upRightRow.getEndOffset(), 1);
        }
        if (fixTableMark) {
            return upRightRow;
        }
        return cv;
    }

    public static long shiftRowRange(TextEditor textEditor, DocumentModel doc, ShapeNode cv, long pos, boolean up, boolean wholeRow) {
        ContainerNode row = cv.getRowAtOffset(pos, doc);
        long oldRowStart = row.getStartTime();
        int trackIsWholeRow = row.getIndex();
        int oldFlagCol = row.findChildAt(doc, pos).getColumnIndex().getIndex();
        int oldJc = cv.getAttributes().getAlignment();
        // Alignments are snapshotted before deleteRowCore changes the table, because the copy-back
        // below indexes them by the original row positions.
        int[][] jc = new int[cv.getRowCount()][cv.getColumnCount()];
        int rowCount = cv.getRowCount();
        int colCount = cv.getColumnCount();
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < colCount; j++) {
                jc[i][j] = cv.getCellAt(i, j) != null ? cv.getCellAt(i, j).getTextStyle().getAlignment() : 0;
            }
        }
        int[] oldLastRowAttrs = cv.getAttributes().getStyleIndexes();

        // Moving the first row as a whole row splits nothing. A line break is inserted at the
        // table start instead.
        if (wholeRow && trackIsWholeRow == 0) {
            return insertLineBreak(textEditor, doc, cv);
        } else if (!wholeRow && (oldFlagCol == 0 || oldFlagCol == cv.getLastColumnIndex())) {
            return pos;
        }
        deleteRowCore(doc, cv, wholeRow, trackIsWholeRow, oldFlagCol);

        boolean addMark = false;
        AppOptions.setBatchMode(true);
        ShapeNode settingBottomRightRow = TableHelper.findTableContaining(doc, cv.getEndOffset());
        long updateOffset;
        // For a top-level table that has another table right after it, a temporary paragraph mark
        // keeps the two apart while rows are inserted. The mark is removed again at the end.
        if (cv.getParentNode() == null && settingBottomRightRow != null) {
            updateOffset = cv.getEndOffset();
            doc.insertStringWithAttrs(updateOffset, String.valueOf('\n'),
                    null, null, 1);
            addMark = true;
        } else {
            updateOffset = cv.getEndOffset();
        }
        long h = -1;
        long t = -1;
        int align = 0;

        long oldStart = cv.getStartOffset();
        long oldEnd = cv.getEndOffset();
        SdtController sdtController = ContentControls.getFormStore(doc);
        if (rowCount > 1) {
            ShapeElement sdt1 = sdtController == null ? null : sdtController.getControlAt(pos, false);
            if (sdt1 != null) {
                h = sdt1.getSizeAttr(doc);
                t = sdt1.getPosAttr(doc);
                align = sdt1.getIndex();
            }
        }

        ShapeNode upRightRow;
        if (wholeRow) {
            ArrayList l2 = null;
            if (EditorHelper.isTextDocument(doc.getDocumentKind()) && DocumentHelper2.isEnabled(0, doc)) {
                l2 = ((MarkManager) doc.getHandler(0)).getMarksAt(updateOffset);
            }
            // The update offset is tracked through the row insertion so that marks sitting at the
            // old offset can be moved to where that offset ends up afterwards.
            int shape = doc.getLayoutCache().insert(updateOffset, true);
            upRightRow = insertRowsFromRange(textEditor, doc, updateOffset, cv, trackIsWholeRow, cv.getLastRow(), up);
            long newOffset = doc.getLayoutCache().getPosition(shape);
            doc.getLayoutCache().removeMark(shape);
            if (l2 != null) {
                for (int i = 0; i < l2.size(); i++) {
                    app.ui.shape.ShapeElement mark = (app.ui.shape.ShapeElement) l2.get(i);
                    // A collapsed mark, whose start equals its end, has its start moved too so
                    // that it stays collapsed. Other marks only have their end extended.
                    if (mark.readStart(doc) == mark.readEnd(doc)) {
                        mark.setStartOffset(newOffset, doc);
                    }
                    mark.setEndOffset(newOffset, doc);
                }
            }
        } else {
            upRightRow = insertRowsFromCells(textEditor, doc, updateOffset, cv, oldFlagCol, up);
        }

        // a content control that spanned the whole table now ends with the new table
        if (rowCount > 1 && h == oldStart && t == oldEnd - 2) {
            int endIndex = doc.getParagraphIndex(upRightRow.getEndOffset() - 2, true);
            sdtController.swapControlEnds(align, endIndex);
            if (doc.isRecording()) {
                doc.fireCommand(new FlagAction(sdtController, endIndex, align));
            }
        }
        AppOptions.setBatchMode(false);
        ObjectStyle upAs = upRightRow.getStyle();
        ObjectStyle downAs = cv.getStyle();
        Object[][] colorAf = (Object[][]) TableHelper.getStyleSheet(doc, cv.getStyleIndex())
                .getAttributeStore().getValue(203, 35);
        // Cell alignments captured before the split are copied back onto the new table only when
        // the style sheet value is present and the first style index lies between 1 and 105. A
        // whole-row move takes each cell's old alignment by row offset, and a column move uses the
        // table alignment.
        if (colorAf != null && oldLastRowAttrs[0] <= 105 && oldLastRowAttrs[0] > 0) {
            for (int i = 0; i < upRightRow.getRowCount(); i++) {
                ContainerNode createRow = upRightRow.getRowAt(i);
                for (int j = 0; j < createRow.getEntryCount(); j++) {
                    if (upRightRow.getCellAt(i, j) != null) {
                        if (wholeRow) {
                            upRightRow.getCellAt(i, j).getTextStyle().setAlignment(jc[trackIsWholeRow + i][j]);
                        } else {
                            upRightRow.getCellAt(i, j).getTextStyle().setAlignment(oldJc);
                        }
                    }
                }
            }
        }

        if (!upAs.isAutoFit() && (cv.getAttributes().getPreferredWidth() != 0)) {
            upAs.setGridColumns(upRightRow.getGridColumns());
            downAs.setGridColumns(cv.getGridColumns());
        }

        if (addMark) {
            doc.removeText(upRightRow.getEndOffset(), 1);
        }
        return oldRowStart;
    }

    /**
     * removeRow chooses a row split at row, and false chooses a column split at col. The whole
     * change sits in one compound edit, which is closed even if an exception is thrown.
     */
    private static void deleteRowCore(DocumentModel doc, ShapeNode cv, boolean removeRow, int row, int col) {
        try {
            doc.beginCompoundEdit();
            ContainerNode rowCn = cv.getRowAt(row);
            // Two change events over the row are made. Kind 1 is always made and fired after the
            // split, and kind 2 is made only while undo is recording. Undo edits are added before
            // and after the split so that both states can be replayed.
            TextEvent oldInfos = newRangeAt(doc, rowCn.getStartTime(), rowCn.getEndTime() - rowCn.getStartTime(), 1);
            TextEvent restInfos = null;
            if (doc.isRecording()) {
                restInfos = newRangeAt(doc, rowCn.getStartTime(), rowCn.getEndTime() - rowCn.getStartTime(), 2);
                doc.fireCommand(new ActionCommand(
                        cv, restInfos, 9, 0)
                );
            }
            TableHelper.clearLayout(cv);
            if (removeRow) {
                applyRowSplits(doc, cv, row, oldInfos, restInfos);
            } else {
                applyColumnSplits(doc, cv, col, oldInfos, restInfos);
            }

            if (doc.isRecording()) {
                doc.fireCommand(new ActionCommand(
                        cv, oldInfos, 9, 1)
                );
            }
            applyCellUpdate(doc, cv, oldInfos);
        } finally {
            doc.endCompoundEdit();
        }
    }

    private static long insertLineBreak(TextEditor textEditor, DocumentModel doc, ShapeNode cv) {
        long start = cv.getStartOffset();
        ShapeNode parent = (ShapeNode) cv.getParentNode();
        TextRun run;
        if (parent == null) {
            run = TextEditUtil.getElementAt(doc, start);
        } else {
            run = (ParagraphRun) parent.getCellAtOffset(start, doc).getContent();
        }

        boolean isAtRowEnd = start == run.getEndOffset(doc);
        ShapeNode prev = TableHelper.getTableAt(start - 1, doc);
        if (prev == null && cv != null) {
            isAtRowEnd = true;
        }
        // A line break is placed by one of three paths: plain insertion at the table start,
        // insertion right after an adjacent table, or a split one character before the start when
        // neither applies and the preceding character cannot be copied.
        boolean isSubSdt = !isAtRowEnd && prev != null && prev.getEndOffset() == cv.getStartOffset();
        boolean canCanCopy = !isAtRowEnd && canCopyCell(doc, (FtRangeAttr) doc.getLeafElement(start - 1), null);

        boolean needSplitField = !isAtRowEnd && !isSubSdt && !canCanCopy;

        String text = String.valueOf('\n');
        short[] values = new short[3];
        values[0] = -9;
        AttributeSet2 as = new AttributeSet2(values);
        if (textEditor == null) {
            textEditor = EditorHelper.getActiveEditor(((WpDocument) doc).getEditorHost());
        }

        boolean isFlagInclusive =
                SelectionUtil.isAfterMarker(textEditor, start);

        if (cv.getParentNode() == null && !needSplitField) {
            // When the caret sits after a marker, the break goes one character earlier, before the
            // marker.
            doc.insertStringWithAttrs(!isFlagInclusive ? start : start - 1,
                    text,
                    null, null, 1);
            ((WpDocument) doc).applyAttributes(start, 1, as);
            return start;
        }
        long pos = needSplitField ? start - 1 : start;
        doc.insertString(pos, text, null);
        ((WpDocument) doc).applyAttributes(needSplitField ? pos + 1 : pos, 1, as);
        return needSplitField ? pos + 1 : pos;
    }

    public static long shiftRowRangeAt(TextEditor textEditor, DocumentModel doc, long pos, boolean up) {
        return shiftRangeAt(textEditor, doc, pos, up, true);
    }

    public static long shiftRangeAt(TextEditor textEditor, DocumentModel doc, long pos, boolean up, boolean wholeRow) {
        ShapeNode table = TableHelper.getTableAt(pos, doc);
        ShapeNode foundTable = TableHelper.findTableContaining(doc, pos);
        // If the selection extends past the end of the table at pos, the table found by findTable
        // is used instead.
        return shiftRowRange(textEditor, doc, table.getEndOffset() < textEditor.getSelectionEnd() ? foundTable : table, pos, up, wholeRow);
    }

    private static ShapeNode insertRowsFromRange(TextEditor textEditor, DocumentModel doc, long updateOffset, ShapeNode cv, int index, int end, boolean addNewLine) {
        // The flat array begins with the row count and a zero, then one start/end pair per row
        // from index to end inclusive. For index 2 and end 4 that is 3 rows, length 6, and an
        // 8-slot array {3, 0, s2, e2, s3, e3, s4, e4}.
        int length = (end - index + 1) * 2;
        long[] drs = new long[length + 2];
        drs[0] = (end - index + 1);
        drs[1] = 0;
        for (int i = 0, len = length / 2; i < len; i++) {
            ContainerNode row = cv.getRowAt(index + i);
            drs[2 * (i + 1)] = row.getStartTime();
            drs[2 * (i + 1) + 1] = row.getEndTime();
        }
        // The height handed on is the smallest height among the copied rows, not the height of the
        // first row.
        float targetHeight = cv.getRowAt(index).getHeight();
        for (int i = index + 1; i <= end; i++) {
            targetHeight = Math.min(cv.getRowAt(i).getHeight(), targetHeight);
        }
        return insertParagraphAt(textEditor, doc, updateOffset, cv, addNewLine, drs, targetHeight, index, end);
    }

    /**
     * Each row contributes the span from the given column's cell to the row end. A row with no
     * cell at that column contributes only its last character.
     */
    private static ShapeNode insertRowsFromCells(TextEditor textEditor, DocumentModel doc, long updateOffset, ShapeNode cv, int colIndex, boolean addNewLine) {
        int rows = cv.getLastRow() - cv.getFirstRow() + 1;
        long[] drs = new long[(rows + 1) * 2];
        drs[0] = rows;
        drs[1] = 0;
        for (int i = 0; i < rows; i++) {
            PageLayout cell = cv.getCellAt(i, colIndex);
            drs[2 * (i + 1)] = (cell != null
                    ? cell.getStartOffset()
                    : cv.getRowAt(i).getEndTime() - 1);
            drs[2 * (i + 1) + 1] =
                    cv.getRowAt(i).getEndTime();
        }
        return insertRowsCore(textEditor, doc, updateOffset, cv, addNewLine, drs, 0.0f, rows);
    }

    private static ShapeNode insertRowsCore(TextEditor textEditor, DocumentModel doc, long updateOffset, ShapeNode cv, boolean addNewLine, long[] drs, float sub, int rows) {
        int n = (TableHelper.getTableAt(updateOffset, doc)) != null ? 1 : 0;
        // When a new line is requested, a marker is inserted and styled first, and the insertion
        // point moves one past it so that the pasted table follows the marker.
        if (addNewLine) {
            doc.insertMarker(updateOffset, "\r",
                    null, false);
            short[] values = new short[3];
            values[0] = -9;
            AttributeSet2 as = new AttributeSet2(values);
            ((WpDocument) doc).applyAttributes(updateOffset, 1, as);
            updateOffset++;
        }
        boolean inputEnabled = doc.isInputEnabled();
        // Input is turned off only if it was on, and the captured state is restored at the end, so
        // a caller that had already turned it off keeps it off.
        if (inputEnabled) doc.setInputEnabled(false);
        ClipItem item = ClipPaster.copyRanges(drs, doc, null);
        // The insertion offset is tracked across the deletion of the source ranges, because
        // removing text before it shifts it. The tracker is released once the new position has
        // been read.
        int tracker = doc.getLayoutCache().insert(updateOffset, false);
        long[] realRange = new long[rows * 2];
        // Only the start/end pairs after the two header slots are passed to deleteRanges. With 3
        // rows that is 6 values copied from index 2.
        System.arraycopy(drs, 2, realRange, 0, rows * 2);
        deleteRanges(textEditor, doc, realRange);
        updateOffset = doc.getLayoutCache().getPosition(tracker);
        doc.getLayoutCache().removeMark(tracker);

        // Inside a table the character element is used as the paste anchor, and elsewhere the
        // paragraph element is used. The paste goes at the end of that run.
        TextRun run = n != 0 ? doc.getLeafElement(updateOffset) : doc.getParagraphElement(updateOffset);
        long runPos = run.getEndOffset(doc);
        ShapeNode cvs = ClipPaster.createPasteOps(item).fillRange(run
                        .getContainer(),
                new long[]{runPos, runPos}, doc,
                null
        );
        ObjectStyle as0 = cvs.getStyle();
        // With a fixed width, the table width grows by sub, and the old width and height are
        // recorded as undo edits before the change. Otherwise the width type is written back
        // unchanged and only the width value grows by sub.
        if (as0.hasFixedWidth()) {
            float orginWidth = cvs.getTableWidth();
            float orginHeight = cv.getTableHeight();
            if (doc.isRecording()) {
                doc.fireCommand(new PropertyChangeAction(
                        cvs, orginWidth, 16295)
                );
                doc.fireCommand(new PropertyChangeAction(
                        cvs, orginHeight, 16296)
                );
            }
            cvs.setTableWidth(orginWidth + sub);
        } else {
            int flag = as0.getWidthType();
            float h = as0.getWidth();
            as0.setWidthType(flag);
            as0.setWidth(h + sub);
        }
        TableHelper.updateColumns(cvs, cvs.getGridColumns());
        removeEmptyColumns(doc, cvs);
        doc.setInputEnabled(inputEnabled);
        return cvs;
    }

	/**
	 * Copies the given ranges, pastes them as a new object after the run at the insertion point,
	 * shifts it by offset and reapplies the source's border indexes and minimum height.
	 */
	private static ShapeNode insertParagraphAt(TextEditor textEditor, DocumentModel paramDocument1, long paramLong, ShapeNode paramWPGroupShape2, boolean paramBoolean, long[] ranges, float offset, int indent,int depth) {
		boolean flag = (TableHelper.getTableAt(paramLong, paramDocument1) != null);
		// When requested, a paragraph mark is inserted first and given its own attribute; the
		// paste point then moves past it by one.
		if (paramBoolean) {
			paramDocument1.insertStringWithFlag(paramLong, "\r", null, false);
			short[] arrayOfShort = new short[3];
			arrayOfShort[0] = -9;
			AttributeSet2 attributeSet2 = new AttributeSet2(arrayOfShort);
			((WpDocument)paramDocument1).applyAttributes(paramLong, 1L, attributeSet2);
			paramLong++;
		} 
		// The edit lock is lifted for the paste and restored to its earlier state at the end,
		// whether it was set or not.
		boolean bool = paramDocument1.isLocked();
		if (bool)
			paramDocument1.setLocked(false); 
		if (textEditor == null) {
			textEditor = EditorHelper.getActiveEditor(((WpDocument)paramDocument1).getContext());
		} 
		
		ClipItem clipItem = ClipPaster.buildClipItem(ranges, paramDocument1, null);
		
		// The insertion offset is pinned before the row-span edits and read back after them,
		// because those edits shift text; the pin is released right after so it does not linger.
		int i = paramDocument1.getLayoutCache().insert(paramLong, false);
		applyRowSpanEditsWith(textEditor, paramDocument1, paramWPGroupShape2, paramWPGroupShape2.getRowAt(indent),paramWPGroupShape2.getRowAt(paramWPGroupShape2.getLastRow()));
		long l = paramDocument1.getLayoutCache().getPosition(i);
		paramDocument1.getLayoutCache().removeMark(i);
		// Inside a table the run at the offset is the target, otherwise the run after it.
		TextRun textRun = flag ? paramDocument1.getLeafElement(l) : paramDocument1.getLeafElement(l);
		long l1 = textRun.resolveEnd(paramDocument1);
		ShapeNode wLPGraphicObject = ClipPaster.createPasteHandler(clipItem).pasteRange(textRun.getRunIndex(), new long[] { l1, l1 }, paramDocument1, null);
		ObjectStyle objectStyle = wLPGraphicObject.getStyle();
		// With a transform the shift goes into the angle, and the old angle and the source scale
		// are recorded first so undo can restore both.
		if (objectStyle.usesTransform()) {
			float f1 = wLPGraphicObject.getAngle();
			float f2 = paramWPGroupShape2.getScaleX();
			if (paramDocument1.isRecording()) {
				paramDocument1.fireCommand(new PropertyChangeAction(wLPGraphicObject, Float.valueOf(f1), 16295));
				paramDocument1.fireCommand(new PropertyChangeAction(wLPGraphicObject, Float.valueOf(f2), 16296));
			} 
			
			wLPGraphicObject.setAngle(f1 + offset);
		} else {
			int i1 = objectStyle.getMode();
			float f1 = objectStyle.getValue();
			objectStyle.setMode(i1);
			// The transform branch is skipped here, so only the style value moves by offset; the
			// mode is written back unchanged.
			objectStyle.setValue(f1 + offset);
		} 
		int[] arrayOfInt = paramWPGroupShape2.getStyle().getIndexes();
		// Border indexes are reapplied only when the first index lies in 1..105.
		if (arrayOfInt[0] <= 105 && arrayOfInt[0] > 0)
			BorderApplier.applyToSelectionRange(textEditor, wLPGraphicObject, arrayOfInt, false, null, false); 
		TableHelper.adjustHeightMin(wLPGraphicObject, wLPGraphicObject.getMinHeight());
		removeEmptyColumns(paramDocument1, wLPGraphicObject);
		paramDocument1.setLocked(bool);
		return wLPGraphicObject;
	}

	private static void applyStyleToLine(DocumentModel paramWPDocument, ShapeNode paramWPGroupShape, int paramInt, TextEvent paramChangeEvent2, TextEvent paramChangeEvent2_1) {
		ContainerNode lPListFrame = paramWPGroupShape.getRowAt(paramInt);
		int i = lPListFrame.getEntryCount();
		for (int b = 0; b < i; b++) {
			PageLayout lPListItemFrame = lPListFrame.getChild(b);
			if (lPListItemFrame.isMarked())
				splitCell(paramWPDocument, paramWPGroupShape, lPListItemFrame, paramInt, paramChangeEvent2, paramChangeEvent2_1); 
		} 
		compactEmptyLines(paramWPDocument, paramWPGroupShape, paramChangeEvent2, paramChangeEvent2_1, true);
	}

	public static ShapeNode insertLineBreak(long paramLong, CellRef paramBoolean, boolean paramBoolean1, DocumentModel paramBoolean2, int paramWPDocument, int paramInt1, int paramInt2, boolean paramInt3) {
		return insertLineBreakFormatted(0, paramLong, paramBoolean, paramBoolean1,paramBoolean2, paramWPDocument, paramInt1, paramInt2, paramInt3);
	}

	/**
	 * Inserts one or two line-break characters at paramLong and builds a table object after them;
	 * the object starts at the last inserted character, e.g. paramLong 40 with two breaks gives
	 * start 41.
	 */
	public static ShapeNode insertLineBreakFormatted(int paramInt1,long paramLong, CellRef paramCellRef, boolean paramBoolean1, DocumentModel paramWPDocument, int paramInt2, int paramInt3, int paramInt4, boolean paramBoolean2) {
		String str = paramBoolean1 ? "\n\n" : "\n";
		ShapeNode wPGroupShape = new TableObject(paramLong + str.length() - 1L, paramInt2, 0, 0, paramInt3, paramInt4);
		TableHelper.resetTableStyle(paramInt2, paramWPDocument);
		int i = paramWPDocument.getEditor().registerStyle(89, wPGroupShape);
		wPGroupShape.attach(paramWPDocument);
		wPGroupShape.setAlignParams(new app.sheet.edit4.CellFormatter(wPGroupShape));
		DoorData cOleObjEvent = TableHelper.getSheetAt(paramWPDocument, paramInt2).copy();
		boolean bool = false;
		int[] arrayOfInt = wPGroupShape.getStyle().getIndexes();
		// A preset border style needs exactly seven indexes with the first in 1..105.
		if (arrayOfInt.length == 7 && arrayOfInt[0] <= 105 && arrayOfInt[0] > 0)
			bool = true; 
		// Without a preset border style, fall back to default border indexes
		if (!bool && paramWPDocument.getEditor().getDocProps().getPageSettings().viewMode == 1) {
			arrayOfInt = new int[7];
			// Indexes 1, 3 and 4 are set to 2, the rest stay 0; the same array goes to the sheet
			// copy and the style.
			arrayOfInt[4] = arrayOfInt[3] = arrayOfInt[1] = 2;
			cOleObjEvent.putObject(203, 7, arrayOfInt);
			wPGroupShape.getStyle().setIndexes(arrayOfInt);
		} 
		
		wPGroupShape.getStyle().setIndex(paramInt1);
		if (paramWPDocument.getViewType() == 14) {
			wPGroupShape.getPoints();
		} else {
			wPGroupShape.getSelectedShapes();
		}
		if (paramBoolean2)
			resetItemOffsets(wPGroupShape, paramLong + (paramBoolean1 ? 1 : 0)); 
		ChangeEvent2 changeEvent2_ = new ChangeEvent2(paramWPDocument, paramLong, str.length(), 1, 0);
		LineBreakLayout.getInstance().adjustShape(paramCellRef, paramWPDocument);
		TextRun[] arrayOfTextRun = TextEditUtil.splitRuns(changeEvent2_, str, paramCellRef);
		AttrRuns.Writer.applyRuns(paramLong, str.length(), arrayOfTextRun, -2, changeEvent2_);
		paramWPDocument.getAttrMap().setRangeFlag(paramWPDocument, paramLong, str.length(), true);
		long l = wPGroupShape.getEnd() - wPGroupShape.getStart();
		// The range state skips the inserted breaks and covers the object's length minus one.
		paramWPDocument.setRangeState(paramLong + (paramBoolean1 ? 2 : 1), l - 1L, true);
		// With two breaks the split yields the object's runs at indexes 2 and 3 instead of 0 and
		// 1.
		TextRun textRun1 = paramBoolean1 ? arrayOfTextRun[2] : arrayOfTextRun[0];
		TextRun textRun2 = paramBoolean1 ? arrayOfTextRun[3] : arrayOfTextRun[1];
		short[] arrayOfShort1 = textRun1.getAttrs();
		// The attributes are cloned so the sprm update does not change the source run's array in
		// place.
		if (arrayOfShort1 != null)
			arrayOfShort1 = (short[])arrayOfShort1.clone(); 
		short[] arrayOfShort2 = SprmUtil.setSprm(arrayOfShort1, 16048, i);
		textRun2.setAttrs(arrayOfShort2);
		wPGroupShape.addChildShape(textRun1);
		AttributeSet2 attributeSet2 = new AttributeSet2();
		CellFormat cellFormat = paramWPDocument.getEditor();
		cellFormat.setOrder(attributeSet2, 0);
		if (wPGroupShape.getStyle().getIndexCount() == 0) {
			cellFormat.setFormatId(attributeSet2, 0);
		} else {
			cellFormat.setFormatId(attributeSet2, 2);
		} 
		cellFormat.setBorderStyleRef(attributeSet2, 0);
		// Formatting is applied before the run's attributes are overwritten with the new sprm set,
		// and the format cache is cleared both after evaluation and after the insert event.
		textRun1.applyFormat(cellFormat.evaluate(textRun1, null, attributeSet2), paramWPDocument);
		cellFormat.clearCache();
		textRun1.setAttrs(arrayOfShort2);
		paramWPDocument.addListener(18, new SegmentHelper(paramWPDocument));
		if (paramWPDocument.isRecording())
			paramWPDocument.fireCommand(new CellAlignCommand(paramWPDocument, wPGroupShape, paramLong, i, arrayOfTextRun, str, paramBoolean1, l, arrayOfShort2)); 
		if (paramBoolean2)
			TableHelper.sortTables(paramWPDocument); 
		
		TableHelper.addTable(paramWPDocument, wPGroupShape);

		((WpDocument)paramWPDocument).fireInsertUpdate(changeEvent2_);
		cellFormat.clearCache();
		long l1 = paramLong + str.length() - 1L;
		ViewRefresher.refreshRange(paramWPDocument, wPGroupShape, l1, l - 1L);
		ShapeNode wPGroupShape1 = (ShapeNode) wPGroupShape.getParentNode();
		// A nested object refreshes only the page of its parent containing the break; a top-level
		// one refreshes from the break marker to its end.
		if (wPGroupShape1 != null) {
			PageLayout lPListItemFrame = wPGroupShape1.getCellAtOffset(l1, paramWPDocument);
			ArrayList<PageLayout> arrayList = new ArrayList(1);
			arrayList.add(lPListItemFrame);
			ViewRefresher.refreshListRange(paramWPDocument, wPGroupShape1.getDocLayer().copy(), arrayList);
		} else {
			ViewRefresher.refreshMarker((WpDocument)paramWPDocument, l1, 1L);
			ViewRefresher.refreshTo((WpDocument)paramWPDocument, wPGroupShape.getEnd());
		} 

		return wPGroupShape;
	}

	/**
	 * Assigns each page a running offset, advancing by that page's length, so pages sit back to
	 * back from paramLong across all containers.
	 */
	private static void resetItemOffsets(ShapeNode paramWPGroupShape, long paramLong) {
		int i = paramWPGroupShape.getFlipCount();

		for (int b = 0; b < i; b++) {
			ContainerNode lPListFrame = paramWPGroupShape.getRowAt(b);
			int j = lPListFrame.getEntryCount();
			for (int b1 = 0; b1 < j; b1++) {
				PageLayout lPListItemFrame = lPListFrame.getChild(b1);
				((PageLayout) lPListItemFrame).setOffset(paramLong);
				paramLong += lPListItemFrame.getEnd() - lPListItemFrame.getStart();
			} 
		} 
	}

	/**
	 * Toggles the selected flag of rows covering the range; a range end past its start is pulled
	 * back by one so the end offset is exclusive.
	 */
	public static void updateRowFlags(DocumentModel paramWPDocument, ShapeNode paramWPGroupShape, long[] paramArrayOfLong) {
		long l1 = paramArrayOfLong[0];
		long l2 = paramArrayOfLong[paramArrayOfLong.length - 1];
		if (l2 > l1)
			l2--; 
		if (paramWPGroupShape == null)
			return; 
		ContainerNode lPListFrame1 = paramWPGroupShape.getRowAtOffset(l1, paramWPDocument);
		if (lPListFrame1 == null)
			return; 
		int j = lPListFrame1.getIndex();
		ContainerNode lPListFrame2 = paramWPGroupShape.getRowAtOffset(l2, paramWPDocument);
		if (lPListFrame2 == null)
			return; 
		int k = lPListFrame2.getIndex();
		for (int b = j; b <= k;) {
			ContainerNode lPListFrame;
			CellRange cellRange;
			int lastRowIndex;
			int m;
			// While the last row is unselected, rows from the first onward are selected; a row
			// whose largest cell spans several rows selects the whole span and jumps past it.
			if (!lPListFrame2.getFlags().isSelected()) {
				lPListFrame = paramWPGroupShape.getRowAt(b);
				lPListFrame.getFlags().setSelected(true);
				PageLayout selectedCell = findLargestCell(lPListFrame);
				cellRange = selectedCell.getRange();
				if (cellRange.getCellCount() > 1) {
					int n = cellRange.getStartRow();
					lastRowIndex = cellRange.getEndRow();
					for (m = n; m <= lastRowIndex; m++) {
						paramWPGroupShape.getRowAt(m).getFlags().setSelected(true);
					}
					b = lastRowIndex;
				}
				b++;
				continue;
			}
			// Once the last row is selected, the current row and its span are cleared, then every
			// row after it up to the last row, and the loop stops.
			lastRowIndex = findLastRowIndex(paramWPGroupShape);
			m = b;
			if (lPListFrame2.getFlags().isSelected()) {
				lPListFrame = paramWPGroupShape.getRowAt(b);
				lPListFrame.getFlags().setSelected(false);
				PageLayout selectedCell = findLargestCell(lPListFrame);
				cellRange = selectedCell.getRange();
				if (cellRange.getCellCount() > 1) {
					int n = cellRange.getStartRow();
					b = cellRange.getEndRow();
					for (m = n; m <= b; m++) {
						paramWPGroupShape.getRowAt(m).getFlags().setSelected(false);
					}
					m = b;
				} 
			} 
			for (b = m + 1; b <= lastRowIndex; b++) {
				paramWPGroupShape.getRowAt(b).getFlags().setSelected(false);
			}
			break;
		}

		updateGroupRange(paramWPGroupShape, j, k);
	}

	/**
	 * Same toggle as updateRowFlags, but the table comes from the ranges and missing containers
	 * are not checked.
	 */
	public static void updateRowFlagsForRange(DocumentModel paramWPDocument, long[] paramArrayOfLong) {
		long l2 = paramArrayOfLong[0];
		long l3 = paramArrayOfLong[paramArrayOfLong.length - 1];
		if (l3 > l2)
			l3--; 
		ShapeNode wPGroupShape = TableHelper.getTableForRanges(paramWPDocument, paramArrayOfLong);
		if (wPGroupShape == null)
			return; 
		ContainerNode lPListFrame1 = wPGroupShape.getRowAtOffset(l2, paramWPDocument);
		int j = lPListFrame1.getIndex();
		ContainerNode lPListFrame2 = wPGroupShape.getRowAtOffset(l3, paramWPDocument);
		int k = lPListFrame2.getIndex();
		for (int b = j; b <= k;) {
			ContainerNode lPListFrame;
			CellRange cellRange;
			int lastRowIndex;
			int m;
			if (!lPListFrame2.getFlags().isSelected()) {
				lPListFrame = wPGroupShape.getRowAt(b);
				lPListFrame.getFlags().setSelected(true);
				PageLayout selectedCell = findLargestCell(lPListFrame);
				cellRange = selectedCell.getRange();
				if (cellRange.getCellCount() > 1) {
					int n = cellRange.getStartRow();
					lastRowIndex = cellRange.getEndRow();
					for (m = n; m <= lastRowIndex; m++) {
						wPGroupShape.getRowAt(m).getFlags().setSelected(true);
					}
					b = lastRowIndex;
				}
				b++;
				continue;
			}
			lastRowIndex = findLastRowIndex(wPGroupShape);
			m = b;
			if (lPListFrame2.getFlags().isSelected()) {
				lPListFrame = wPGroupShape.getRowAt(b);
				lPListFrame.getFlags().setSelected(false);
				PageLayout selectedCell = findLargestCell(lPListFrame);
				cellRange = selectedCell.getRange();
				if (cellRange.getCellCount() > 1) {
					int n = cellRange.getStartRow();
					b = cellRange.getEndRow();
					for (m = n; m <= b; m++) {
						wPGroupShape.getRowAt(m).getFlags().setSelected(false);
					}
					m = b;
				} 
			} 
			for (b = m + 1; b <= lastRowIndex; b++) {
				wPGroupShape.getRowAt(b).getFlags().setSelected(false);
			}
			break;
		}

		updateGroupRange(wPGroupShape, j, k);
	}

	/**
	 * Clears emptied cells from the sheet, then fires an insert update over the whole object with
	 * list numbering active only for that event.
	 */
	public static void refreshStructure(ShapeNode paramWPGroupShape) {
		DocumentModel document = paramWPGroupShape.getDocument();
		suspendLayout(document);
		clearCells(document, paramWPGroupShape);
		if (document.isRecording())
			document.fireCommand(new ActionCommand(paramWPGroupShape, 6)); 
		long l1 = paramWPGroupShape.getStart();
		long l2 = paramWPGroupShape.getEnd();
		TextEvent changeEvent2 = new ChangeEvent2(document, l1, l2 - l1, 1, 0);
		changeEvent2.addChange(new SegmentChange(paramWPGroupShape, paramWPGroupShape, -1, null, null, 65536));
		ListNumbering.setActiveFlag(document, true);
		((WpDocument)document).fireInsertUpdate(changeEvent2);
		ListNumbering.setActiveFlag(document, false);
	}

	/**
	 * Does nothing unless the shape, its parent and the parent's sheet context all exist.
	 */
	public static void removeShape(ISolidObject paramWPAutoShape, DocumentModel paramWPDocument, boolean paramBoolean1, boolean paramBoolean2) {
		if (paramWPAutoShape == null || paramWPAutoShape.getParent() == null || paramWPAutoShape.getParent().getSheetContext() == null)
			return; 
		SheetContext sheetContext = paramWPAutoShape.getParent().getSheetContext();
		DropEvent oLEShapeEvent = new DropEvent(paramWPAutoShape.getParent(), 203, paramWPAutoShape);
		sheetContext.addShapeListener(oLEShapeEvent);
		if (paramWPDocument.isRecording())
			paramWPDocument.fireCommand(new ShapeStateAction(sheetContext, oLEShapeEvent)); 
		if (paramBoolean1) {
			if (paramWPDocument.isRecording())
				paramWPDocument.fireCommand(new ShapeFlagAction(paramWPAutoShape, 14, false)); 
			paramWPAutoShape.setWantRecalTextSize();
		} 
		if (paramBoolean2) {
			((TextContent)paramWPAutoShape.getDataByPointer()).updateText();
			TextAutoFitter.adjustTextSize(paramWPAutoShape, sheetContext.getMediator().getView(), 2);
			if (paramWPDocument.isRecording())
				paramWPDocument.fireCommand(new ShapeSelectAction(sheetContext, paramWPAutoShape, false)); 
			// The mediator is used unchecked for layout above, but checked here before
			// synchronizing.
			if (sheetContext.getMediator() != null)
				sheetContext.getMediator().synchronizeState(paramWPAutoShape); 
			sheetContext.setActionSink(new SlideEvent(paramWPAutoShape.getParent(), 354));
		} 
	}

	private static void clearCells(DocumentModel paramWPDocument, ShapeNode paramWPGroupShape) {
		SheetModel2 stSheetItem = TableHelper.getSheetAt(paramWPDocument, paramWPGroupShape.getSheetIndex());
		int i = paramWPGroupShape.getRowCount();
		for (int b1 = 0; b1 < i; b1++) {
			ContainerNode lPListFrame = paramWPGroupShape.getRowAt(b1);
			int j = lPListFrame.getEntryCount();
			for (int b2 = 0; b2 < j; b2++) {
				PageLayout lPListItemFrame = lPListFrame.getChild(b2);
				CellRange cellRange = lPListItemFrame.getRange();
				int k = cellRange.getStartRow();
				int m = cellRange.getStartCol();
				int n = cellRange.getEndRow();
				int i1 = cellRange.getEndCol();
				// Cells without content drop whatever the sheet still holds in their range
				if (lPListItemFrame.getContent() == null && stSheetItem.getCellObject(k, m) != null)
					for (int i2 = k; i2 <= n; i2++) {
						for (int i3 = m; i3 <= i1; i3++) {
							stSheetItem.setCellObject(i2, i3, null);
						}
					}  
			} 
		} 
	}

	/**
	 * Every update below suspends sheet layout and style handling before building its event.
	 */
	protected static void suspendLayout(DocumentModel paramDocument) {
		TableHelper.getSheetModel(paramDocument).setLayoutSuspended(true);
		paramDocument.getEditor().setStyleSuspended(true);
	}

	public static void markFormatChanged(ShapeNode paramWPGroupShape) {
		DocumentModel document = paramWPGroupShape.getDocument();
		suspendLayout(document);
		if (document.isRecording())
			document.fireCommand(new ActionCommand(paramWPGroupShape, 7)); 
		long l1 = paramWPGroupShape.getStart();
		long l2 = paramWPGroupShape.getEnd();
		TextEvent changeEvent2 = new ChangeEvent2(document, l1, l2 - l1, 2097152, 0);
		// A zero-length object still gets an event of length 1 so listeners receive it.
		if (changeEvent2.getLength() < 1L)
			changeEvent2.setLength(1L); 
		changeEvent2.addChange(new SegmentChange(paramWPGroupShape, paramWPGroupShape, -1, null, null, 524288));
		((WpDocument)document).fireChangedUpdate(changeEvent2);
	}

	/**
	 * Records the container span for undo and fires one change covering containers paramInt1
	 * through paramInt2 inclusive.
	 */
	public static void updateGroupRange(ShapeNode paramWPGroupShape, int paramInt1, int paramInt2) {
		DocumentModel document = paramWPGroupShape.getDocument();
		suspendLayout(document);
		ContainerNode lPListFrame1 = paramWPGroupShape.getRowAt(paramInt1);
		ContainerNode lPListFrame2 = paramWPGroupShape.getRowAt(paramInt2);
		if (document.isRecording())
			document.fireCommand(new ActionCommand(paramWPGroupShape, new long[] { paramInt1, paramInt2 }, 2)); 
		long l1 = lPListFrame1.getStart();
		long l2 = paramWPGroupShape.getRowAt(paramInt2).getEnd();
		TextEvent changeEvent2 = new ChangeEvent2(document, l1, l2 - l1, 2097152, 0);
		if (changeEvent2.getLength() < 1L)
			changeEvent2.setLength(1L); 
		int i = lPListFrame1.getIndex();
		int j = lPListFrame2.getIndex();
		ContainerNode[] arrayOfLPListFrame = new ContainerNode[j - i + 1];
		for (int k = i; k <= j; k++)
			arrayOfLPListFrame[k - i] = paramWPGroupShape.getRowAt(k); 
		changeEvent2.addChange(new SegmentChange(paramWPGroupShape, paramWPGroupShape, arrayOfLPListFrame, 512));
		((WpDocument)document).fireChangedUpdate(changeEvent2);
	}

	/**
	 * Ranges come as start/end pairs; an odd trailing value is ignored. An empty pair uses its
	 * start, otherwise the end is exclusive, e.g. 10..15 covers pages at 10 through 14.
	 */
	public static void updateRanges(ShapeNode paramWPGroupShape, long[] paramArrayOfLong) {
		DocumentModel document = paramWPGroupShape.getDocument();
		suspendLayout(document);
		if (document.isRecording())
			document.fireCommand(new ActionCommand(paramWPGroupShape, paramArrayOfLong, 1)); 
		int i = paramArrayOfLong.length;
		long l1 = paramArrayOfLong[0];
		long l2 = paramArrayOfLong[i - 1];
		TextEvent oLEEvent = new ChangeEvent2(document, l1, l2 - l1, 2097152, 0);
		if (oLEEvent.getLength() < 1L)
			oLEEvent.setLength(1L); 
		int j = i / 2;
		for (int b = 0; b < j; b++) {
			long l4 = paramArrayOfLong[2 * b];
			long l5 = paramArrayOfLong[2 * b + 1];
			// Pages are looked up in the container found at the pair's start, so a pair is assumed
			// to stay in one container.
			long l3 = (l5 == l4) ? l4 : (l5 - 1L);
			ContainerNode lPListFrame1 = paramWPGroupShape.getRowAtOffset(l4, document);
			PageLayout lPListItemFrame1 = paramWPGroupShape.getCellAtOffset(l4, document);
			PageLayout lPListItemFrame2 = paramWPGroupShape.getCellAtOffset(l3, document);
			int k = lPListItemFrame1.getIndex();
			int m = lPListItemFrame2.getIndex();
			PageLayout[] arrayOfLPListItemFrame = new PageLayout[m - k + 1];
			for (int n = k; n <= m; n++)
				arrayOfLPListItemFrame[n - k] = lPListFrame1.getChild(n); 
			oLEEvent.addChange(new SegmentChange(paramWPGroupShape, lPListFrame1, arrayOfLPListItemFrame, 8));
		} 
		((WpDocument)document).fireChangedUpdate(oLEEvent);
	}

	/**
	 * Fires a change for the single page at its index within its parent node.
	 */
	public static void updateItemStyle(ShapeNode paramWPGroupShape, PageLayout paramPageLayout) {
		DocumentModel document = paramWPGroupShape.getDocument();
		suspendLayout(document);
		if (document.isRecording())
			document.fireCommand(new ActionCommand(paramWPGroupShape, paramPageLayout, 3)); 
		long l1 = paramPageLayout.getStart();
		long l2 = paramPageLayout.getEnd();
		TextEvent changeEvent2 = new ChangeEvent2(document, l1, l2 - l1, 2097152, 0);
		PageNode objectNode = paramPageLayout.getParentNode();
		PageNode[] arrayOfObjectNode = new PageNode[1];
		arrayOfObjectNode[0] = paramPageLayout;
		int i = paramPageLayout.getIndex();
		changeEvent2.addChange(new SegmentChange(paramWPGroupShape, objectNode, i, arrayOfObjectNode, arrayOfObjectNode, 4));
		((WpDocument)document).fireChangedUpdate(changeEvent2);
	}

	public static void markStyleChanged(ShapeNode paramWPGroupShape) {
		DocumentModel document = paramWPGroupShape.getDocument();
		suspendLayout(document);
		long l1 = paramWPGroupShape.getStart();
		long l2 = paramWPGroupShape.getEnd();
		if (document.isRecording())
			document.fireCommand(new ActionCommand(paramWPGroupShape, 5)); 
		TextEvent changeEvent2 = new ChangeEvent2(document, l1, l2 - l1, 2097152, 0);
		if (changeEvent2.getLength() < 1L)
			changeEvent2.setLength(1L); 
		changeEvent2.addChange(new SegmentChange(paramWPGroupShape, paramWPGroupShape, -1, null, null, 1048576));
		((WpDocument)document).fireChangedUpdate(changeEvent2);
	}

	public static void updateRangeStyles(ShapeNode paramWPGroupShape, long[] paramArrayOfLong) {
		DocumentModel document = paramWPGroupShape.getDocument();
		suspendLayout(document);
		if (document.isRecording())
			document.fireCommand(new ActionCommand(paramWPGroupShape, paramArrayOfLong, 0)); 
		int i = paramArrayOfLong.length;
		long l1 = paramArrayOfLong[0];
		long l2 = paramArrayOfLong[i - 1];
		TextEvent oLEEvent = new ChangeEvent2(document, l1, l2 - l1, 2097152, 0);
		if (oLEEvent.getLength() < 1L)
			oLEEvent.setLength(1L); 
		int j = i / 2;
		for (int b = 0; b < j; b++) {
			long l4 = paramArrayOfLong[2 * b];
			long l5 = paramArrayOfLong[2 * b + 1];
			long l3 = (l5 == l4) ? l4 : (l5 - 1L);
			ContainerNode lPListFrame1 = paramWPGroupShape.getRowAtOffset(l4, document);
			PageLayout lPListItemFrame1 = paramWPGroupShape.getCellAtOffset(l4, document);
			PageLayout lPListItemFrame2 = paramWPGroupShape.getCellAtOffset(l3, document);
			int k = lPListItemFrame1.getIndex();
			int m = lPListItemFrame2.getIndex();
			// Unlike the other range updates, a pair whose end page lies before its start page
			// adds no change.
			if (m >= k) {
				PageLayout[] arrayOfLPListItemFrame = new PageLayout[m - k + 1];
				for (int n = k; n <= m; n++)
					arrayOfLPListItemFrame[n - k] = lPListFrame1.getChild(n); 
				oLEEvent.addChange(new SegmentChange(paramWPGroupShape, lPListFrame1, arrayOfLPListItemFrame, 16));
			} 
		} 
		((WpDocument)document).fireChangedUpdate(oLEEvent);
	}

	public static void markLayoutChanged(ShapeNode paramWPGroupShape) {
		DocumentModel document = paramWPGroupShape.getDocument();
		suspendLayout(document);
		long l1 = paramWPGroupShape.getStart();
		long l2 = paramWPGroupShape.getEnd();
		if (document.isRecording())
			document.fireCommand(new ActionCommand(paramWPGroupShape, 11)); 
		TextEvent changeEvent2 = new ChangeEvent2(document, l1, l2 - l1, 2097152, 0);
		if (changeEvent2.getLength() < 1L)
			changeEvent2.setLength(1L); 
		changeEvent2.addChange(new SegmentChange(paramWPGroupShape, paramWPGroupShape, -1, null, null, 4194304));
		((WpDocument)document).fireChangedUpdate(changeEvent2);
	}

	public static void updateRangeGroups(ShapeNode paramWPGroupShape, long[] paramArrayOfLong) {
		DocumentModel document = paramWPGroupShape.getDocument();
		suspendLayout(document);
		if (document.isRecording())
			document.fireCommand(new ActionCommand(paramWPGroupShape, paramArrayOfLong, 12)); 
		int i = paramArrayOfLong.length;
		long l1 = paramArrayOfLong[0];
		long l2 = paramArrayOfLong[i - 1];
		TextEvent oLEEvent = new ChangeEvent2(document, l1, l2 - l1, 2097152, 0);
		if (oLEEvent.getLength() < 1L)
			oLEEvent.setLength(1L); 
		int j = i / 2;
		for (int b = 0; b < j; b++) {
			long l4 = paramArrayOfLong[2 * b];
			long l5 = paramArrayOfLong[2 * b + 1];
			long l3 = (l5 == l4) ? l4 : (l5 - 1L);
			ContainerNode lPListFrame1 = paramWPGroupShape.getRowAtOffset(l4, document);
			PageLayout lPListItemFrame1 = paramWPGroupShape.getCellAtOffset(l4, document);
			PageLayout lPListItemFrame2 = paramWPGroupShape.getCellAtOffset(l3, document);
			int k = lPListItemFrame1.getIndex();
			int m = lPListItemFrame2.getIndex();
			PageLayout[] arrayOfLPListItemFrame = new PageLayout[m - k + 1];
			for (int n = k; n <= m; n++)
				arrayOfLPListItemFrame[n - k] = lPListFrame1.getChild(n); 
			oLEEvent.addChange(new SegmentChange(paramWPGroupShape, lPListFrame1, arrayOfLPListItemFrame, 128));
		} 
		((WpDocument)document).fireChangedUpdate(oLEEvent);
	}

	/**
	 * The undo action uses the same code as markStyleChanged, while the change flag differs.
	 */
	public static void markRangeChanged(ShapeNode paramWPGroupShape) {
		DocumentModel document = paramWPGroupShape.getDocument();
		suspendLayout(document);
		long lStart = paramWPGroupShape.getStart();
		long lEnd = paramWPGroupShape.getEnd();
		if (document.isRecording())
			document.fireCommand(new ActionCommand(paramWPGroupShape, 5)); 
		TextEvent changeEvent2 = new ChangeEvent2(document, lStart, lEnd - lStart, 2097152, 0);
		if (changeEvent2.getLength() < 1L)
			changeEvent2.setLength(1L); 
		changeEvent2.addChange(new SegmentChange(paramWPGroupShape, paramWPGroupShape, -1, null, null, 2097152));
		((WpDocument)document).fireChangedUpdate(changeEvent2);
	}

    /**
     * 为给定区域内的单元格创建更新事件并通知文档。
     * 输入 kt 是偶数个 long：(起始位置, 结束位置) 对。
     */
    public static void fillSeriesRanges(ShapeNode node, long[] kt) {
        DocumentModel doc = node.getDocument();
        suspendLayout(doc);

        // Undo is recorded before the change event is fired.
        if (doc.isRecording()) {
            doc.fireCommand(new ActionCommand(node, kt, 10));
        }
		int n = kt.length;

        /* create event first */
        long start = kt[0];
		long end = kt[n-1];
		// One event covers the whole span from the first start to the last end, and each row below
		// adds a part to it. A zero-length span is widened to 1 so the event is not empty.
		TextEvent event = ((WpDocument) doc).createNode(doc, start, end-start, 2097152, 0);
		if (event.getLength() < 1) {
			event.setLength(1);
		}

        // kt holds (start, end) pairs, one pair per row, and an odd trailing value is ignored. An
        // end that differs from its start is exclusive, so it steps back one to name the last
        // cell; an end equal to its start is kept as is.
        for (int i=0; i<n/2; i++) { // i表示行
            start = kt[2*i];
		    end = kt[2*i+1];
            if (end == start) {
                end = start;
            } else {
                end = end -1;
            }
            ContainerNode row = node.getRowAtOffset(start, doc);
            PageLayout first = node.getCellAtOffset(start, doc);
            PageLayout last = node.getCellAtOffset(end, doc);
            int sp = first.getIndex();
            int ep = last.getIndex();
            PageLayout[] cells = new PageLayout[ep - sp + 1];
            for (int j = sp; j <= ep; j++) {
                PageLayout cell = row.getChild(j);
                cells[j - sp] = cell;
            }
            /* add cells of one row in one event part */
            FrameEdge part = new FrameEdge(node, row, cells, 64);
            event.addPart(part);
        }
        ((WpDocument) doc).fireChangedUpdate(event);

    }

    /**
     * 设置区域内单元格的标志。
     * 坐标数组 kt 为偶数个 long。
     */
    public static void setCellFlags(ShapeNode node, long[] kt, byte flags) {
        DocumentModel doc = node.getDocument();
        int[][] ranges = mapRangesToSpans(doc, node, kt);
        int rowsNum = ranges.length;
        for (int i = 0; i < rowsNum; i++) {
            int ri = ranges[i][0];  //行索引
            int cs = ranges[i][1];  //起始位置
            int ce = ranges[i][2];  //结束位置
            ContainerNode row = node.getRowAt(ri);
            for (int j = cs; j <= ce; j++) {
                PageLayout cell = row.getChild(j);
                TextStyle style = cell.getTextStyle();
                style.setFlags(flags);
            }
        }
        markFormatChanged(node);
    }

    /**
     * 找出容器中范围最大的单元格（处理合并格）。
     */
    private static PageLayout findLargestCell(ContainerNode row) {
        int i, count = row.getEntryCount();
        // A merged cell is measured through its parent, so a merge is compared by its full range.
        // When widths tie, the first widest cell is kept.
        PageLayout del = row.getChild(0);
        if (del.isVisible()) {
            del = del.getParent();
        }
        int keep = del.getRange().getWidth();
        int width;
        PageLayout ms;
        for (i = 1; i < count; i++) {
            ms = row.getChild(i);
            if (ms.isVisible()) {
                ms = ms.getParent();
            }
            width = ms.getRange().getWidth();
            if (keep < width) {
                keep = width;
                del = ms;
            }
        }
        return del;
    }

    /**
     * 刷新表格的行布局。
     */
    public static void refreshLayout(ShapeNode node, float limit) {
        TableHelper.layoutTableRows(node);
    }

    public static void updateLayout(ShapeNode table, float limit) {


        TableHelper.adjustHeight(table, limit);
    }

    /** 根据总尺寸规范化线宽。 */
    public static void normalizeTotals(ShapeNode node, float w) {

        ObjectStyle style = node.getStyle();
        float sp = node.getTotalSize();
        if (style.getLineWidth() != 0) {
            if (style.isAutoFit()) {
                // In auto-fit mode the total is converted to a percentage of w. For example, 300
                // of 600 gives 50. A width already at 100, or a bound node, is left unchanged.
                if (style.getLineWidth() != 100 && node.getBinding() == null) {
                    sp = 100 * sp / w;
                    style.setLineWidth(sp);
                }
            } else {
				style.setLineWidth(sp);		
            }
        }
	}

    public static void applyPercentages(ShapeNode node, float[] pcts) {
        int n, i, m, j;
        ContainerNode row;
        PageLayout de;

        m = node.getRowCount();
        for (i = 0; i < m; i++) {
            row = node.getRowAt(i);
            n = row.getEntryCount();
            for (j = 0; j < n; j++) {
                de = row.getChild(j);
                // Only locked cells receive a percentage.
                if (de.isLocked()) {
                    float pv = computeCellPercent(node, de,  pcts);
                    de.getTextStyle().setPercent(pv);
                }
            }
        }
    }

    /**
     * 计算单元格所跨范围内的值之和，百分比模式下换算为百分比。
     */
    private static float computeCellPercent(ShapeNode node, PageLayout de, float[] pcts) {
        int n, i;
        float sum = 0f;
        CellRange r = de.getRange();
        n = r.getLastRow();
        for (i = r.getFirst(); i <= n; i++) {
            sum += pcts[i];
        }

        if (node.getStyle().isPercent()) {
            // In percent mode the span's sum is taken as a share of the whole array. For example,
            // pcts {10,20,30,40} with a span over 1..2 gives 100*50/100 = 50. An all-zero array
            // divides by zero.
            return 100 * sum / sumValues(node,pcts);
        } else {
            return sum;
        }
    }

    /* 得到数组和，为百分比计算 */
    private static float sumValues(ShapeNode node, float[] pcts) {
        float v = 0f;
        for (float t : pcts) {
            v += t;
        }
        return v;
    }

    /*
     * 用 newValue 设置该行的高度，只处理正值
     */
    public static void adjustSeriesValue(float newValue, ContainerNode row) {

        // Zero and negative heights are ignored, and nothing is marked changed.
        if (newValue > 0) {
            ShapeNode node = (ShapeNode) row.getParentNode();
            node.setRowHeightAt(row.getIndex(), newValue);
            markFormatChanged(node);
        }
    }

    /*
     * 按位移 dy 移动单元格边框；位移越过相邻行高时，改为对同一起始位置的锁定单元格整体处理
     */
    public static void moveSeriesPoint(
            TextEditor controller, AppContext2 helper,
            float dy, PageLayout temp, float limit, boolean shift) {

        ISolidObject item;
        // A zero move does nothing.
        if (dy == 0) return;

        ContainerNode row  = (ContainerNode)temp.getRow();
        ShapeNode node = (ShapeNode) row.getParentNode();
        DocumentModel doc = node.getDocument();
        PageLayout prev, temp1;
        int i, sp, first, last, len, n;
        if (dy > 0) {
            prev = temp.getPrevious();
            if (prev != null) {
                i = prev.getRange().getLastRow();
                // A downward move that comes within 2 units of the previous row's height, or
                // exceeds it, switches to moving every locked cell that starts at the same
                // position across all rows. That path returns before the ordinary resize.
                if (dy >= node.getRowHeight(i) - 2 ) {
                    sp = temp.getRange().getFirst();
                    first = node.getFirstRow();
                    last = node.getLastRow();
                    len = last - first + 1;
                    PageLayout[] delayed = new PageLayout[len];
                    n = 0;
                    for (i = first; i <= last; i++) {
                        temp1 = node.getCellAt(i, sp);
                        // A cell is collected only if it is locked and its range starts exactly at
                        // sp, so cells merged in from an earlier position are skipped. The array
                        // is then trimmed to the count found.
                        if (temp1 != null && temp1.isLocked() && temp1.getRange().getFirst() == sp) {
                            delayed[n++] = temp1;
                        }
                    }
                    if (n < len) {
                        PageLayout[] slots = new PageLayout[n];
                        System.arraycopy(delayed, 0, slots, 0, n);
                        delayed = slots;
                    }
                    if (shift) {
                        applyBordersUniform(doc, node, delayed, dy, limit);
                    } else {
                        applyBordersFiltered(controller, doc, node, delayed, dy, limit);
                    }
                    int split = doc.getDocType();
                    // For document type 14 the table's shape style is copied to its graphic
                    // object. If the node has no object, the selected free table is used; if there
                    // is none, this step is skipped.
                    if (split == 14) {
                        item = node.getSolidObject();
                        if (item == null) {
                            item = TableHelper.getSelectedFreeTableFromEvent(doc.getAppContext());
                        }
                        if (item != null) {
                            StyleUtil.applyShapeStyle(item, node, node.getStyle().getBorderStyleRaw(), false);
                        }
                    }

                    return;
                }
            } else {
                sp = temp.getRange().getFirst();
                float limit1 = 0;
                // With no previous cell there is no neighbour to collapse at position 0, so the
                // group move only applies when sp > 0.
                if (sp > 0) {
                    limit1 = node.getRowHeight(sp - 1);
                }
                if (sp > 0 && dy >= limit1 - 2) {
                    first = node.getFirstRow();
                    last = node.getLastRow();
                    len = last - first + 1;
                    PageLayout[] divs = new PageLayout[len];
                    n = 0;
                    for (i = first; i <= last; i++) {
                        temp1 = node.getCellAt(i, sp);
                        if (temp1 != null && temp1.isLocked() && temp1.getRange().getFirst() == sp) {
                            divs[n++] = temp1;
                        }
                    }
                    if (n < len) {
                        PageLayout[] divs1 = new PageLayout[n];
                        System.arraycopy(divs, 0, divs1, 0, n);
                        divs = divs1;
                    }
                    if (shift) {
                        applyBordersUniform(doc, node, divs, dy, limit);
                    } else {
                        applyBordersFiltered(controller, doc, node, divs, dy, limit);
                    }
                    int kind = doc.getDocType();
                    if (kind == 14) {
                        item = node.getSolidObject();
                        if (item == null) {
                            item = TableHelper.getSelectedFreeTableFromEvent(doc.getAppContext());
                        }
                        if (item != null) {
                            StyleUtil.applyShapeStyle(item, node, node.getStyle().getBorderStyleRaw(), false);
                        }
                    }
                    return;
                }
            }
        } else {
            sp = temp.getRange().getFirst();
            // An upward move that comes within 2 units of this row's own height, or exceeds it,
            // also becomes a group move.
            if (-dy >= node.getRowHeight(sp) - 2) {
                first = node.getFirstRow();
                last = node.getLastRow();
                len = last - first + 1;
                PageLayout[] divs = new PageLayout[len];
                n = 0;
                for (i = first; i <= last; i++) {
                    temp1 = node.getCellAt(i, sp);
                    if (temp1 != null && temp1.isLocked() && temp1.getRange().getFirst() == sp) {
                        divs[n++] = temp1;
                    }
                }
                if (n < len) {
                    PageLayout[] divs1 = new PageLayout[n];
                    System.arraycopy(divs, 0, divs1, 0, n);
                    divs = divs1;
                }
                if (shift) {
                    applyBordersUniform(doc, node, divs, dy, limit);
                } else {
                    applyBordersFiltered(controller, doc, node, divs, dy, limit);
                }
                int kind = doc.getDocType();
                if (kind == 14) {
                    item = node.getSolidObject();
                    if (item == null) {
                        item = TableHelper.getSelectedFreeTableFromEvent(doc.getAppContext());
                    }
                    if (item != null) {
                        StyleUtil.applyShapeStyle(item, node, node.getStyle().getBorderStyleRaw(), false);
                    }
                }
                return;
            }
        }

        ObjectStyle style = node.getStyle();
        // Mode 3 is set before the resize.
        style.setMode((byte) 3);
        node.resizeRange(controller, helper, dy, row.getIndex(), temp.getIndex(), shift);

        float rawWidth = style.getLineWidth();
        float covered = node.getTotalSize();
        // After the resize, an auto-fit width is stored as a percentage of limit. Otherwise the
        // new total is stored when it differs from a positive stored width, or when it exceeds
        // limit. The && binds before ||.
        if (style.isAutoFit()) {
            /* 根据调整后的界线，更改百分比坐标 */
            style.setLineWidth(100 * covered / limit);
        } else if (rawWidth > 0 && covered != rawWidth || covered > limit) {
            style.setLineWidth(covered);
        }
        refreshLayout(node, limit);
        int kind = doc.getDocType();
        if (kind == 14) {
            item = node.getSolidObject();
            if (item == null) {
                item = TableHelper.getSelectedFreeTableFromEvent(doc.getAppContext());
            }
            if (item != null) {
                StyleUtil.applyShapeStyle(item, node, style.getBorderStyleRaw(), false);
            }
        }
        markFormatChanged(node);
    }

    /**
     * 与 moveSeriesPoint 相同，但不更新设计文档中的图形样式。
     *
     * @param controller 文档编辑控制器
     * @param helper 应用上下文
     * @param dy 移动距离
     * @param temp 要移动的单元格
     * @param limit 最大限制尺寸
     * @param shift true 时使用 applyBordersUniform，否则使用 applyBordersFiltered
     */
    public static void moveSeriesPointQuietly(
            TextEditor controller, AppContext2 helper,
            float dy, PageLayout temp, float limit, boolean shift) {

        if (dy == 0) return;

        ContainerNode row  = (ContainerNode)temp.getRow();
        ShapeNode node = (ShapeNode) row.getParentNode();
        DocumentModel doc = node.getDocument();
        PageLayout prev, temp1;
        int i, sp, first, last, len, n;
        if (dy > 0) {
            prev = temp.getPrevious();
            if (prev != null) {
                i = prev.getRange().getLastRow();
                if (dy >= node.getRowHeight(i) - 2 ) {
                    sp = temp.getRange().getFirst();
                    first = node.getFirstRow();
                    last = node.getLastRow();
                    len = last - first + 1;
                    PageLayout[] delayed = new PageLayout[len];
                    n = 0;
                    for (i = first; i <= last; i++) {
                        temp1 = node.getCellAt(i, sp);
                        if (temp1 != null && temp1.isLocked() && temp1.getRange().getFirst() == sp) {
                            delayed[n++] = temp1;
                        }
                    }
                    if (n < len) {
                        PageLayout[] slots = new PageLayout[n];
                        System.arraycopy(delayed, 0, slots, 0, n);
                        delayed = slots;
                    }
                    if (shift) {
                        applyBordersUniform(doc, node, delayed, dy, limit);
                    } else {
                        applyBordersFiltered(controller, doc, node, delayed, dy, limit);
                    }

                    return;
                }
            } else {
                sp = temp.getRange().getFirst();
                float limit1 = 0;
                if (sp > 0) {
                    limit1 = node.getRowHeight(sp - 1);
                }
                if (sp > 0 && dy >= limit1 - 2) {
                    first = node.getFirstRow();
                    last = node.getLastRow();
                    len = last - first + 1;
                    PageLayout[] divs = new PageLayout[len];
                    n = 0;
                    for (i = first; i <= last; i++) {
                        temp1 = node.getCellAt(i, sp);
                        if (temp1 != null && temp1.isLocked() && temp1.getRange().getFirst() == sp) {
                            divs[n++] = temp1;
                        }
                    }
                    if (n < len) {
                        PageLayout[] divs1 = new PageLayout[n];
                        System.arraycopy(divs, 0, divs1, 0, n);
                        divs = divs1;
                    }
                    if (shift) {
                        applyBordersUniform(doc, node, divs, dy, limit);
                    } else {
                        applyBordersFiltered(controller, doc, node, divs, dy, limit);
                    }

                    return;
                }
            }
        } else {
            sp = temp.getRange().getFirst();
            // In this variant an upward move never takes the group path; it always falls through
            // to the ordinary resize.
            float limit1 = node.getRowHeight(sp);
        }

        ObjectStyle style = node.getStyle();
        style.setMode((byte) 3);
        node.resizeRangeQuietly(controller, helper, dy, row.getIndex(), temp.getIndex(), shift);

        float rawWidth = style.getLineWidth();
        float covered = node.getTotalSize();
        if (style.isAutoFit()) {
            /* 根据调整后的界线，更改百分比坐标 */
            style.setLineWidth(100 * covered / limit);
        } else if (rawWidth > 0 && covered != rawWidth || covered > limit) {
            style.setLineWidth(covered);
        }
        refreshLayout(node, limit);

        markFormatChanged(node);
    }

    /**
     * 与 moveSeriesPoint 类似，但总是使用 applyBordersFiltered；
     * 向上移动首行边框时，位移受单元格缩进与段前间距之和限制。
     */
    public static void moveSeriesPointClamped(
            TextEditor controller, AppContext2 helper,
            float dy, PageLayout temp, float limit) {

        if (dy == 0) return;

        ContainerNode row  = (ContainerNode)temp.getRow();
        ShapeNode node = (ShapeNode) row.getParentNode();
        DocumentModel doc = node.getDocument();
        PageLayout prev, temp1;
        int i, sp, first, last, len, n;
        if (dy > 0) {  //移动下面的边框向下
            prev = temp.getPrevious();
            if (prev != null) {      //有前一单元格
                i = prev.getRange().getLastRow(); //前一单元格范围的末位
                if (dy >= node.getRowHeight(i) - 2 ) {
                    sp = temp.getRange().getFirst();
                    first = node.getFirstRow();
                    last = node.getLastRow();
                    len = last - first + 1;
                    PageLayout[] delayed = new PageLayout[len];
                    n = 0;
                    for (i = first; i <= last; i++) {
                        temp1 = node.getCellAt(i, sp);
                        if (temp1 != null && temp1.isLocked() && temp1.getRange().getFirst() == sp) {
                            delayed[n++] = temp1;
                        }
                    }
                    if (n < len) {
                        PageLayout[] slots = new PageLayout[n];
                        System.arraycopy(delayed, 0, slots, 0, n);
                        delayed = slots;
                    }
                    applyBordersFiltered(controller, doc, node, delayed, dy, limit);
                    return;
                }
            } else {    //没有前一单元格
                i = temp.getRange().getFirst();
                // With no previous cell, this reads the height at index first - 1. When first is 0
                // that index is -1.
                if (dy >= node.getRowHeight(i - 1) - 2 ) {
                    sp = temp.getRange().getFirst();
                    first = node.getFirstRow();
                    last = node.getLastRow();
                    len = last - first + 1;
                    PageLayout[] delayed = new PageLayout[len];
                    n = 0;
                    for (i = first; i <= last; i++) {
                        temp1 = node.getCellAt(i, sp);
                        if (temp1 != null && temp1.isLocked() && temp1.getRange().getFirst() == sp) {
                            delayed[n++] = temp1;
                        }
                    }
                    if (n < len) {
                        PageLayout[] slots = new PageLayout[n];
                        System.arraycopy(delayed, 0, slots, 0, n);
                        delayed = slots;
                    }
                    applyBordersFiltered(controller, doc, node, delayed, dy, limit);
                    return;
                }

            }
        } else {    //将线向上移动
            sp = temp.getRange().getFirst();
            float limit1 = node.getRowHeight(sp);
            // Moving the first row's line upward is clamped rather than grouped. If the move
            // reaches the row height, dy is cut so the row keeps the cell's indent plus
            // space-before. For example, height 20 and minimum 6 give dy = -14.
            if (sp == 0) {  //向上移动第一行的线
                if (-dy >= limit1 - 2 ) {
                    TextStyle style21 = temp.getTextStyle();
                    float mnh = style21.getIndent() + style21.getSpaceBefore();
                    if (limit1 > mnh) {
                        dy = mnh - limit1;
                    }
                }
            } else {
                if (-dy >= limit1 - 2) {
                    first = node.getFirstRow();
                    last = node.getLastRow();
                    len = last - first + 1;
                    PageLayout[] divs = new PageLayout[len];
                    n = 0;
                    for (i = first; i <= last; i++) {
                        temp1 = node.getCellAt(i, sp);
                        if (temp1 != null && temp1.isLocked() && temp1.getRange().getFirst() == sp) {
                            divs[n++] = temp1;
                        }
                    }
                    if (n < len) {
                        PageLayout[] divs1 = new PageLayout[n];
                        System.arraycopy(divs, 0, divs1, 0, n);
                        divs = divs1;
                    }
                    applyBordersFiltered(controller, doc, node, divs, dy, limit);
                    return;
                }
            }

        }

        ObjectStyle style = node.getStyle();
        style.setMode((byte) 3);
        // This variant always resizes with shift set to false.
        node.resizeRange(controller, helper, dy, row.getIndex(), temp.getIndex(), false);

        float rawWidth = style.getLineWidth();
        float covered = node.getTotalSize();
        if (style.isAutoFit()) {
            /* 根据调整后的界线，更改百分比坐标 */
            style.setLineWidth(100 * covered / limit);
        } else if (rawWidth > 0 && covered != rawWidth || covered > limit) {

            style.setLineWidth(covered);
        }
        refreshLayout(node, limit);

        markFormatChanged(node);
    }

    /**
     * 在选区内平均分布边框。
     */
    public static void applyFillSeries(DocumentModel model, long[] kt, float limit) {
        ShapeNode node = TableHelper.getTableForRanges(model, kt);
        if (node == null) {
            return;
        }
        int[][] ranges;
        // A single pair that lies within one span selects every row of the table. Otherwise the
        // selection must form exactly one group, or the user is shown a message and nothing
        // changes.
        if (kt.length == 2 && TableHelper.isSameSpan(node, kt[0], kt[1], model)) {
            ranges = buildAllRanges(node);
        } else {
            int[][][] index = splitSpanGroups(model, node, kt);
            if (index.length > 1) {
                MessageBox.show("w10049");
                return;
            }
            ranges = index[0];
        }
        // A selection that contains any merged cell is refused.
        if (!isRangeEditable(node, ranges)) {
            MessageBox.show("w10049");
            return;
        }
        int[] fallback = filterMergeableRows(node, ranges);
        // When whole rows are selected and either no merge spans several rows or some rows cannot
        // be merged, the row heights are evened out instead.
        if (isFullRowRange(node, ranges)) {
            boolean singleRow = isSingleStacked(model, node);
            // Here fallback is shorter than ranges exactly when some selected rows were filtered
            // out as not mergeable.
            if (singleRow || fallback.length < ranges.length) {
                distributeEvenly(model, node, limit);
                return;
            }
        }
        // All edits are grouped in one batch, and the finally block always ends it, even if an
        // edit throws.
        try {
            model.beginBatch();
            long start, end;
            start = kt[0];
            end = kt[kt.length - 1];
            TextEvent fallback1 = newRangeAt(model, start, end - start, 4);
            TextEvent pending = null;
            if (model.isRecording()) {
                // A second event of the same span is created for undo, and the command with flag 0
                // is queued before any edit. Together with the command with flag 1 queued after
                // the edits, it brackets the change.
                pending = newRangeAt(model, start, end - start, 4);
                model.fireCommand(new ActionCommand(node, pending, 9, 0));
            }
            int prev, cur;
            float sp;
            // Mergeable rows are walked from last to first. Neighbouring indices (difference 1)
            // are filled one row at a time. A gap (difference greater than 1) is handled as one
            // block from prev+1 to cur, but only if every row in it lines up column for column.
            for (int i = fallback.length - 1; i > 0; i--) {
                prev = fallback[i-1];
                cur = fallback[i];
                if (cur - prev == 1) { //上下相邻
                    // The target width is the average over the span. For example, widths summing
                    // to 300 across columns 2..4 give 300 / 3 = 100 per cell.
                    sp = sumColumnWidths(node, ranges[cur][0], ranges[cur][1], ranges[cur][2]) / (ranges[cur][2] - ranges[cur][1] + 1);
                    fillSegmentRecursive(model, node, ranges[cur][0], ranges[cur][1], ranges[cur][2], fallback1, pending, sp, limit);
                } else if (cur - prev > 1) {
                    if (areBlocksAligned(node, ranges, prev + 1, cur)) {
                        sp = sumColumnWidths(node, ranges[prev+1][0], ranges[prev+1][1], ranges[prev+1][2]) / (ranges[prev+1][2] - ranges[prev+1][1] + 1);
                        applyBorderRange(model, node, ranges[prev+1][0], ranges[cur][0], ranges[prev+1][1], ranges[prev+1][2], fallback1, pending, sp, limit);
                    }
                }
            }
            int prev1;
            // Index 0 is never reached by the loop above, so the first group is handled here. It
            // is filled row-wise when it is itself mergeable, or as a block ending at fallback[0]
            // when rows 0..prev1 are aligned.
            prev1 = fallback[0];
            if (prev1 == 0) {
                sp = sumColumnWidths(node, ranges[0][0], ranges[0][1], ranges[0][2]) / (ranges[0][2] - ranges[0][1] + 1);
                fillSegmentRecursive(model, node, ranges[0][0], ranges[0][1], ranges[0][2], fallback1, pending, sp, limit);
            } else if (areBlocksAligned(node, ranges, 0, prev1)) {
                sp = sumColumnWidths(node, ranges[0][0], ranges[0][1], ranges[0][2]) / (ranges[0][2] - ranges[0][1] + 1);
                applyBorderRange(model, node, ranges[0][0], ranges[prev1][0], ranges[0][1], ranges[0][2], fallback1, pending, sp, limit);
            }
            // Layout, undo and the update event are produced only when at least one segment was
            // recorded into the event. If nothing changed, the batch just closes.
            if (fallback1.getSegment() != null) {
                node.getStyle().setChanged(false);
                compactEmptyLines(model, node, fallback1, pending, true);
                rebuildMerges(model, node);
                refreshLayout(node, limit);
                TableHelper.adjustHeight(node, limit);
                if (model.isRecording()) {
                    model.fireCommand(new ActionCommand(node, fallback1, 9, 1));
                }
                applyCellUpdate(model, node, fallback1);
            }
        } finally {
            model.endBatch();
        }
    }

    private static void distributeEvenly(DocumentModel doc, ShapeNode node, float width) {
        float total = node.getTotalSize();
        // The slot count minus one is the number of rows evened. For example, a total of 300 with
        // 4 slots gives 3 rows of 100.
        int leaves = node.getSlotCount() - 1;
        float height = total / leaves;
        boolean modified = false;
        for (int z = 0; z < leaves; z++) {
            // Only rows that differ from the target by more than 1 are rewritten, which avoids
            // churn from float rounding.
            if (Math.abs(node.getRowHeight(z) - height) > 1) {
                node.setRowHeightInternal(z, height);
                modified = true;
            }
        }
        if (modified) { node.getStyle().setChanged(false); }
        refreshLayout(node, width);
        markFormatChanged(node);
    }

    private static boolean isSingleStacked(DocumentModel doc, ShapeNode node) {
        Vector merges = TableHelper.getSheetAt(doc, node.getSheetIndex()).getTableVector();
        // A missing or empty merge list counts as single-stacked.
        if (merges == null) { return true; }
        int count = merges.size();
        if (count == 0) { return true; }
        // 只要有一个范围跨多行即返回 false
        for (int i = 0; i < count; i++) {
            CellRange cr = (CellRange) merges.get(i);
            if (cr.getCellCount() > 1) {
                return false;
            }
        }
        return true;
    }

    private static int[][] buildAllRanges(ShapeNode node) {
        int rowsNum = node.getSectionCount();
        int[][] ranges = new int[rowsNum][3];
        for (int i = 0; i < rowsNum; i++) {
            ranges[i][0] = i;
            ranges[i][1] = 0;
            int actualCount = node.getRowAt(i).getEntryCount();
            // The end column is childCount - 2, so the last child of each container is left out of
            // the range.
            ranges[i][2] = actualCount - 2;
        }
        return ranges;
    }

    private static boolean isRangeEditable(ShapeNode node, int[][] ranges) {
        int rowsNum = ranges.length;
        for (int i = 0; i < rowsNum; i++) {
            for (int j = ranges[i][1]; j <= ranges[i][2]; j++) {
                PageLayout cell = node.getCellAtIndex(ranges[i][0], j);
                if (cell.isVisible()) { return false; }
            }
        }
        return true;
    }

    private static boolean areBlocksAligned(ShapeNode node, int[][] ranges, int start, int end) {
        // A block made of one row is aligned by definition.
        if (start == end) { return true; }
        for (int k = start + 1; k <= end; k++) {
            if (!isBlockAligned(node, ranges, k)) { return false; }
        }
        return true;
    }

    private static boolean isBlockAligned(ShapeNode node, int[][] ranges, int i) {
        int curStart = ranges[i][1];
        int curEnd = ranges[i][2];
        int prevStart = ranges[i-1][1];
        int prevEnd = ranges[i-1][2];
        // Both ranges must cover the same number of columns, and each pair of cells must share
        // both range keys. Otherwise the rows are not treated as one block.
        int curCols = curEnd - curStart;
        int prevCols = prevEnd - prevStart;
        if (curCols != prevCols) { return false; }
        for (int k = 0; k <= curCols; k++) {
            PageLayout cellCur = node.getCellAtIndex(ranges[i][0], curStart + k);
            PageLayout cellPrev = node.getCellAtIndex(ranges[i-1][0], prevStart + k);
            CellRange rangeCur = cellCur.getRange();
            CellRange rangePrev = cellPrev.getRange();
            if (rangeCur.getKeyA() != rangePrev.getKeyA()
                    || rangeCur.getKeyB() != rangePrev.getKeyB()) {
                return false;
            }
        }
        return true;
    }

    /*
     * 递归调整行 ep 在 (is, ie) 范围内的边框，直到没有明显偏差；width 为该范围的平均宽度
     * */
    private static void fillSegmentRecursive(DocumentModel model, ShapeNode node, int ep, int is, int ie, TextEvent fallback, TextEvent pending, float width, float limit) {
        // A span with a single cell has no inner border to move, so recursion ends here.
        if (is == ie) { return; }
        float[] offsets = rowOffsets(node, ep, is, ie, width);
        if (!hasSignificantDelta(offsets)) { return; }
        int kx = offsets.length - 1;
        int px = ie;
        // This walks from the right end ie back toward is, pairing each cell with the matching
        // offset from the end of the array. The cell at index is is never visited, so its left
        // edge stays fixed.
        while ((px > is) && (kx >= 0)) {
            PageLayout cell = node.getCellAtIndex(ep, px);
            float pv = offsets[kx];
            // Offsets within half a unit are ignored so that rounding noise does not cause a
            // resize.
            if (Math.abs(pv) > 0.5f) {
                if (pv > 0) {
                    // A positive offset is applied only when the previous cell's weight is greater
                    // than the offset. A negative one is applied only when this cell's own weight
                    // is greater than its magnitude. This keeps a shift from consuming a whole
                    // neighbouring cell.
                    if (cell.getPrevious().getWeight() > pv) {
                        resizeLineBlock(model, node, cell, pv, fallback, pending, false);
                    }
                } else if (cell.getWeight() > -pv) {
                    shrinkLine(model, node, cell, pv, fallback, pending, limit);
                }
            }
            px--;
            kx--;
        }
        // Each pass adjusts the cells and then calls itself again; recursion stops only when
        // rowOffsets reports no delta that hasSignificantDelta counts. If an adjustment is skipped
        // because a neighbour's weight is too small, the same offsets can come back on the next
        // pass, so termination depends on those helpers.
        fillSegmentRecursive(model, node, ep, is, ie, fallback, pending, width, limit);
    }

    private static void applyBorderRange(DocumentModel model, ShapeNode shape,
            int pageIdx, int endPage, int left, int right,
            TextEvent primary, TextEvent backup, float delta, float margin) {
        // An empty span has nothing to resize. This check also stops the recursion below once the
        // work narrows to nothing.
        if(left == right) return;

        // A single row needs no cross-row coordination, so it is handed to the per-segment
        // routine.
        if(pageIdx == endPage) {
            fillSegmentRecursive(model, shape, pageIdx, left, right,
                    primary, backup, delta, margin);
            return;
        }
        // Offset of each cell's weight from the requested delta.
        float[] originalWeights = rowOffsets(shape, pageIdx, left, right, delta);
        // This is the stopping condition for the self-call at the end. When every cell is within
        // 0.5 of delta, the range counts as done.
        if(!hasSignificantDelta(originalWeights)) return;
        // Walk from the right edge.
        int segIdx = originalWeights.length - 1;
        for(int col = right; col > left && segIdx >= 0; col--, segIdx--) {
            PageLayout cell = shape.getCellAt(pageIdx, col);
            float curWeight = originalWeights[segIdx];
            // Only offsets larger than 2 trigger a change. Smaller ones are left alone in this
            // pass.
            if(Math.abs(curWeight) > 2) {
                // The neighbouring merged ranges are recorded before any split below, so they can
                // be merged again afterwards. They are cloned so later splits do not alter the
                // recorded ranges.
                Vector pendingMerges = collectAdjacentBorders(shape, pageIdx, endPage, cell);
                if(curWeight > 0) {
                    // A positive offset is applied only while the previous cell is wider than the
                    // offset. Otherwise the move would consume the neighbour.
                    if(cell.getPrevious().getWeight() > curWeight) {
                        // Rows are handled bottom to top, from endPage up to pageIdx.
                        for(int r = endPage; r >= pageIdx; r--) {
                            PageLayout p = shape.getCellAt(r, cell.getRange().getAnchorColumn());
                            CellRange edgeRange = p.getRange();
                            PageLayout leftEdge = p.getPrevious();
                            CellRange leftRange = leftEdge.getRange();
                            if(leftEdge.isLocked()) {
                                // The left neighbour is locked and spans more rows than this cell.
                                // Only the merged part directly below this cell's last row is
                                // split off; the neighbour itself is kept.
                                if(leftRange.getRowCount() > edgeRange.getRowCount()) {
                                    // splitRow is the first row under the edge cell. For example,
                                    // an edge covering rows 4 to 5 gives row 6.
                                    int splitRow = edgeRange.getEndRow() + 1;
                                    PageLayout splitTarget = shape.getCellAt(splitRow, leftRange.getEndColumn());
                                    if(splitTarget != null && splitTarget.isFull())
                                        splitCell(model, shape, splitTarget, splitRow, primary, backup);
                                }
                            }
                            else
                                splitCell(model, shape, leftEdge,
                                        leftEdge.getRow().getIndex(), primary, backup);
                            if(canExtendCell(shape, p, curWeight) && p != null && p.isLocked())
                                resizeLineBlock(
                                        model,
                                        shape,
                                        p,
                                        curWeight,
                                        primary,
                                        backup,
                                        false);
                        }
                    }
                }
                else if(cell.getWeight() > -curWeight) {
                    for(int r = endPage; r >= pageIdx; r--) {
                        PageLayout p = shape.getCellAt(r, cell.getRange().getAnchorColumn());
                        CellRange edgeRange = p.getRange();
                        PageLayout leftEdge = p.getPrevious();
                        CellRange leftRange = leftEdge.getRange();
                        if(leftEdge.isLocked()) {
                            if(leftRange.getRowCount() > edgeRange.getRowCount()) {
                                int splitRow = edgeRange.getEndRow() + 1;
                                PageLayout splitTarget = shape.getCellAt(splitRow, leftRange.getEndColumn());
                                if(splitTarget != null && splitTarget.isFull())
                                    splitCell(model, shape, splitTarget, splitRow, primary, backup);
                            }
                        }
                        else
                            splitCell(model, shape, leftEdge,
                                    leftEdge.getRow().getIndex(), primary, backup);
                        if(canExtendCell(shape, p, curWeight) && p != null && p.isLocked())
                            shrinkLine(
                                    model,
                                    shape,
                                    p,
                                    curWeight,
                                    primary,
                                    backup,
                                    margin);
                    }
                }
                // The merges split apart above are restored here. Each uses the parent's column
                // extent and the recorded row extent.
                int mergeCount = pendingMerges.size();
                if(mergeCount > 0) {
                    for(int k = 0; k < mergeCount; k++) {
                        CellRange mRange = (CellRange)pendingMerges.get(k);
                        PageLayout mCell = shape.getCellAt(mRange.getStartRow(), mRange.getStartColumn());
                        // The recorded range may no longer start a cell after the edits, so it is
                        // skipped.
                        if(mCell == null) continue;
                        CellRange mParentRange = mCell.getParent().getRange();
                        int topR = mRange.getStartRow();
                        int topC = mParentRange.getStartColumn();
                        int botR = mRange.getEndRow();
                        int botC = mParentRange.getEndColumn();
                        // Merging only goes ahead when the block still has matching left and right
                        // edges on every row.
                        if(!isUniformRect(shape, topR, topC, botR, botC)) continue;
                        mergeRangeWithStyles(model, shape, topR, topC, botR, botC, false, true, primary, backup);
                    }
                }
            }
        }
        // Repeat until no offset is significant any more.
        applyBorderRange(model, shape, pageIdx, endPage, left, right, primary, backup, delta, margin);
    }

    // Collects copies of the merged ranges beside the given column on each row, from endPage up to pageIdx.
    private static Vector collectAdjacentBorders(ShapeNode shape, int pageIdx, int endPage, PageLayout cell) {
        // Entries are CellRange clones, listed bottom row first.
        Vector ranges = new Vector();
        for(int r = endPage; r >= pageIdx; r--) {
            PageLayout p = shape.getCellAt(r, cell.getRange().getAnchorColumn());
            CellRange edgeRange = p.getRange();
            PageLayout leftEdge = p.getPrevious();
            if(leftEdge != null) {
                CellRange leftRange = leftEdge.getRange();
                if(leftEdge.isLocked() && leftRange.getRowCount() > edgeRange.getRowCount()) {
                    PageLayout target = shape.getCellAt(edgeRange.getEndRow() + 1, leftRange.getEndColumn());
                    if(target != null && target.isFull())
                        ranges.add((CellRange)target.getParent().getRange().clone());
                } else if(leftEdge != null && leftEdge.isFull())
                    ranges.add((CellRange)leftEdge.getParent().getRange().clone());
            }
        }
        return ranges;
    }

    public static void applyBorders(TextEditor ctrl, DocumentModel model, ShapeNode shape, PageLayout[] cells, float delta, float margin, boolean compact) {
        // compact resizes all cells as one block. Otherwise each cell is handled against its left
        // neighbour.
        if(compact) applyBordersUniform(model, shape, cells, delta, margin);
        else applyBordersWithNeighbors(ctrl, model, shape, cells, delta, margin);
    }

    // Resizes all given cells, then compacts lines, merges where rows match and refreshes the layout.
    public static void applyBordersUniform(DocumentModel model, ShapeNode shape, PageLayout[] cells, float deltaPt, float dpi) {
        // A zero delta changes nothing, so no edit or undo entry is opened.
        if(deltaPt == 0) return;
        int count = cells.length;
        if(count == 0) return;

        // Nothing is touched unless the whole group passes the check.
        if(!canMergeCellGroup(shape, cells, deltaPt)) return;

        try {
            // Every beginEdit is paired with the endEdit in finally, even if a step throws.
            model.beginWrite();

            // The event covers the text from the first cell's start to the last cell's end. Cells
            // must be in document order. For example, offsets 100 to 160 give length 60.
            long from = cells[0].getStartOffset();
            long to   = cells[count-1].getEndOffset();

            TextEvent op = newRangeAt(model, from, to - from, 4);
            ActionCommand undoCmd = null;
            TextEvent undoOp = null;
            // An undo entry is registered before the changes (last argument 0) and another after
            // them (1), so the two bracket the edit.
            if(model.isRecording()) {
                undoOp = newRangeAt(model, from, to - from, 4);
                undoCmd = new ActionCommand(shape, undoOp, 9, 0);
                model.fireCommand(undoCmd);
            }

            // Build span table
            int[][] spans = buildSpanTable(shape, cells);

            // Merged parts in the first span row, and in the row below the last span, are split
            // before the spans are inspected.
            processRowEdges(model, shape, spans, op, undoOp);
            // Collect ranges needing merge
            int[][] mergeSpans = collectMergeSpans(shape, spans);

            // Additional cell-level edge processing
            processCellEdges(model, shape, spans, op, undoOp);

            // Line changes happen only after all splits, so they act on unmerged cells.
            applyLineStyles(model, shape, spans, deltaPt, dpi, op, undoOp);

            // The recorded merges are restored after resizing, and only where the block stayed
            // rectangular.
            applyMergedBorders(model, shape, mergeSpans, op, undoOp);

            // Lines emptied by the resize are removed before the layout is recomputed.
            compactEmptyLines(model, shape, op, undoOp, true);

            refreshLayout(shape, dpi);

            TableHelper.adjustHeight(shape, dpi);

            rebuildMerges(model, shape);

            if(model.isRecording())
                model.fireCommand(new ActionCommand(shape, op, 9, 1));

            // The cell update runs only if the event actually collected changes.
            if(op.getChanges() != null)
                applyCellUpdate(model, shape, op);
        } finally {
            model.endWrite();
        }
    }

    /**
     * Like {@link #applyBordersUniform} but shortens lines with
     * shiftSegmentScaled.
     */
    public static void applyBordersScaled(DocumentModel model, ShapeNode shape, PageLayout[] cells, float deltaPt, float dpi) {
        if(deltaPt == 0) return;
        int count = cells.length;
        if(count == 0) return;

        // Same precondition and step order as applyBordersUniform. Only the shortening routine
        // differs.
        if(!canMergeCellGroup(shape, cells, deltaPt)) return;

        try {
            model.beginWrite();

            long from = cells[0].getStartOffset();
            long to   = cells[count-1].getEndOffset();

            TextEvent op = newRangeAt(model, from, to - from, 4);
            ActionCommand undoCmd = null;
            TextEvent undoOp = null;
            if(model.isRecording()) {
                undoOp = newRangeAt(model, from, to - from, 4);
                undoCmd = new ActionCommand(shape, undoOp, 9, 0);
                model.fireCommand(undoCmd);
            }

            // Build span table
            int[][] spans = buildSpanTable(shape, cells);

            processRowEdges(model, shape, spans, op, undoOp);
            // Collect ranges needing merge
            int[][] mergeSpans = collectMergeSpans(shape, spans);

            // Additional cell-level edge processing
            processCellEdges(model, shape, spans, op, undoOp);

            applyLineStylesAlt(model, shape, spans, deltaPt, dpi, op, undoOp);

            applyMergedBorders(model, shape, mergeSpans, op, undoOp);

            compactEmptyLines(model, shape, op, undoOp, true);

            refreshLayout(shape, dpi);

            TableHelper.adjustHeight(shape, dpi);

            rebuildMerges(model, shape);

            if(model.isRecording())
                model.fireCommand(new ActionCommand(shape, op, 9, 1));

            if(op.getChanges() != null)
                applyCellUpdate(model, shape, op);
        } finally {
            model.endWrite();
        }
    }

    private static void processRowEdges(DocumentModel model, ShapeNode shape, int[][]spans, TextEvent op, TextEvent undoOp) {
        // Each span entry is {row, first cell index, last cell index}. spans[0] is the topmost
        // row.
        int start = spans[0][1];
        int end   = spans[0][2];
        for(int cid = start; cid < end; cid++) {
            PageLayout c = shape.getCellAt(spans[0][0], cid);
            if(c.isFull()) splitCell(model, shape, c, spans[0][0], op, undoOp);
        }
        int last = spans[spans.length-1][0];
        // This only runs when a row exists below the last span row.
        if(last+1 <= shape.getLastRow()) {
            // also split merged parts in the row below the last span
            PageLayout cell = shape.getCellAt(last+1, shape.getCellAt(last, spans[spans.length-1][1]).getRange().getStartColumn());
            if(cell == null) return;
            int print = cell.getIndex();
            int printe = shape.getRowAt(last+1).getEntryCount() - 1;
            // The bound is exclusive, so the last cell of that row is not checked.
            for(int cid = print; cid < printe; cid++) {
                PageLayout c = shape.getCellAt(last+1, cid);
                if(c.isFull()) splitCell(model, shape, c, last+1, op, undoOp);
            }
        }
    }

    /** Merges the regions described by mergeSpans: each entry is {fromRow, toRow, cell index}. Skips ranges whose rows are not aligned. */
    private static void applyMergedBorders(DocumentModel model, ShapeNode shape, int[][] mergeSpans, TextEvent op, TextEvent undoOp) {
        if(mergeSpans == null) return;
        int len = mergeSpans.length;
        if(len == 0) return;

        for(int i = 0; i < len; i++) {
            int row1 = mergeSpans[i][0];
            int row2 = mergeSpans[i][1];
            CellRange r = shape.getCellAt(mergeSpans[i][0], mergeSpans[i][2]).getRange();
            int col1 = r.getStartColumn();
            int col2 = r.getEndColumn();
            if(isUniformRect(shape, row1, col1, row2, col2))
                mergeRangeWithStyles(model, shape, row1, col1, row2, col2, false, true, op, undoOp);
        }
    }

    private static void applyLineStyles(DocumentModel model, ShapeNode shape, int[][] spans, float delta, float defaultWidth, TextEvent op, TextEvent undoOp) {
        int len = spans.length;
        // Growing walks each row left to right, including the last index. Shrinking walks right to
        // left, so each shift acts on cells not yet moved.
        if(delta > 0) {
            for(int i = 0; i < len; i++) {
                int s = spans[i][1];
                int e = spans[i][2];
                // The bound is inclusive; spans[i][2] is the row's last cell index.
                for(int m = s; m <= e; m++) {
                    PageLayout cell = shape.getCellAt(spans[i][0], m);
                    growLine(model, shape, cell, delta, op, undoOp);
                }
            }
        } else {
            for(int i = 0; i < len; i++) {
                int s = spans[i][2];
                int e = spans[i][1];
                for(int m = s; m >= e; m--) {
                    PageLayout cell = shape.getCellAt(spans[i][0], m);
                    shrinkLine(model, shape, cell, delta, op, undoOp, defaultWidth);
                }
            }
        }
    }

    private static void applyLineStylesAlt(DocumentModel model, ShapeNode shape, int[][] spans, float delta, float defaultWidth, TextEvent op, TextEvent undoOp) {
        int len = spans.length;
        if(delta > 0) {
            for(int i = 0; i < len; i++) {
                int s = spans[i][1];
                int e = spans[i][2];
                for(int m = s; m <= e; m++) {
                    PageLayout cell = shape.getCellAt(spans[i][0], m);
                    growLine(model, shape, cell, delta, op, undoOp);
                }
            }
        } else {
            for(int i = 0; i < len; i++) {
                int s = spans[i][2];
                int e = spans[i][1];
                for(int m = s; m >= e; m--) {
                    PageLayout cell = shape.getCellAt(spans[i][0], m);
                    shiftSegmentScaled(model, shape, cell, delta, op, undoOp, defaultWidth);
                }
            }
        }
    }

    /** Builds row spans {row, first cell index, last cell index} for the locked cells. */
    private static int[][] buildSpanTable(ShapeNode shape, PageLayout[] cells) {
        int len = cells.length;
        int min = cells[0].getRange().getStartRow();
        // The table has one slot per row from the first cell's start row to the last cell's end
        // row. For example, rows 3 to 5 give 3 slots. The cells are assumed to be ordered by row.
        int max = cells[len-1].getRange().getEndRow();
        int[][] spans = new int[max - min + 1][3];
        int idx = 0;
        for(int i = 0; i < len; i++) {
            if(cells[i].isLocked()) {
                CellRange r = cells[i].getRange();
                // A multi-row locked cell adds one entry per row it covers. Rows below its first
                // row start at the cell found under its start column.
                if(r.getRowCount() > 1) {
                    spans[idx][0] = r.getStartRow();
                    spans[idx][1] = cells[i].getIndex();
                    spans[idx][2] = shape.getRowAt(r.getStartRow()).getEntryCount() - 1;
                    idx++;
                    int start = r.getStartRow() + 1;
                    int end = r.getEndRow();
                    int col = r.getStartColumn();
                    for(int m = start; m <= end; m++) {
                        spans[idx][0] = m;
                        spans[idx][1] = shape.getCellAt(m, col).getIndex();
                        spans[idx][2] = shape.getRowAt(m).getEntryCount() - 1;
                        idx++;
                    }
                } else {
                    spans[idx][0] = r.getStartRow();
                    spans[idx][1] = cells[i].getIndex();
                    spans[idx][2] = shape.getRowAt(r.getStartRow()).getEntryCount() - 1;
                    idx++;
                }
            }
        }

        // Unlocked cells leave slots unused, so the table is trimmed to the entries actually
        // written.
        if(idx == spans.length) return spans;
        int[][] tmp = new int[idx][3];
        System.arraycopy(spans, 0, tmp, 0, idx);
        return tmp;
    }

    private static void processCellEdges(DocumentModel model, ShapeNode shape, int[][] spans, TextEvent op, TextEvent undoOp) {
        int start = 0;
        int end = spans.length;
        for(int i = start; i < end; i++) {
            // Scanning starts one cell to the left to include the left neighbour. On the first
            // cell it is clamped to the span's own start.
            int min = spans[i][1] - 1;
            int max = spans[i][2];
            min = min < 0 ? spans[i][1] : min;
            for(int cidx2 = min; cidx2 < max; cidx2++) {
                PageLayout cc = shape.getCellAt(spans[i][0], cidx2);
                CellRange r = cc.getRange();
                if(cc.isFull()) splitCell(model, shape, cc, spans[i][0], op, undoOp);
                else if(r.getRowCount() > 1) {
                    PageLayout c2 = shape.getCellAt(spans[i][0] + 1, r.getStartColumn());
                    if(c2.isFull()) splitCell(model, shape, c2, spans[i][0] + 1, op, undoOp);
                }
            }
        }
    }

    /** Returns {startRow, endRow, cell index} for each locked multi-row cell in the spans, or null if there is none. */
    private static int[][] collectMergeSpans(ShapeNode shape, int[][] spans) {
        int start = 0;
        int end = spans.length;
        ArrayList list = new ArrayList();
        for(int i = start; i < end; i++) {
            int min = spans[i][1] - 1;
            int max = spans[i][2];
            min = min < 0 ? spans[i][1] : min;
            for(int cidx2 = min; cidx2 < max; cidx2++) {
                PageLayout cc = shape.getCellAt(spans[i][0], cidx2);
                CellRange r = cc.getRange();
                // Only locked cells covering more than one row are recorded.
                if(!cc.isLocked() || r.getRowCount() <= 1) continue;
                int row = r.getStartRow();
                int endRow = r.getEndRow();
                int col = cc.getIndex();
                list.add(new int[]{row, endRow, col});
            }
        }
        int len = list.size();
        if(len > 0) {
            int[][] mergeSpans = new int[len][3];
            for(int i = 0; i < len; i++) mergeSpans[i] = (int[])list.get(i);
            return mergeSpans;
        }
        // null, not an empty array, means no merges. applyMergedBorders checks for it.
        return null;
    }

    public static void applyBordersWithNeighbors(TextEditor ctrl, DocumentModel model, ShapeNode shape, PageLayout[] cells, float deltaPt, float dpi) {
        int count = cells.length;
        if(count == 0) return;
        // A single cell is resized directly, with no group check or undo bracket here.
        if(count == 1) { resizeSegment(model, shape, cells[0], deltaPt, dpi); return; }

        if(!canMergeCellGroup(shape, cells, deltaPt)) return;

        long from = cells[0].getStartOffset();
        long to   = cells[count-1].getEndOffset();

        java.util.Vector rangeTasks = new java.util.Vector();
        
        try {
            model.beginWrite();

            TextEvent op = newRangeAt(model, from, to - from, 4);
            ActionCommand undoCmd = null;
            TextEvent undoOp = null;
            if(model.isRecording()) {
                undoOp = newRangeAt(model, from, to - from, 4);
                undoCmd = new ActionCommand(shape, undoOp, 9, 0);
                model.fireCommand(undoCmd);
            }

            // The first pass only records neighbour merges, before any split changes them. The
            // second pass splits and resizes.
            for(int i = count-1; i >= 0; i--) {
                PageLayout cell = cells[i];
                CellRange cellRange = cell.getRange();
                PageLayout neighbor = cell.getPrevious();

                if(neighbor != null) {
                    CellRange neighborRange = neighbor.getRange();
                    if(neighbor.isLocked() && neighborRange.getRowCount() > cellRange.getRowCount()) {
                        PageLayout npg = shape.getCellAt(cellRange.getEndRow() + 1, neighborRange.getEndColumn());
                        if(npg != null && npg.isFull())
                            rangeTasks.add((CellRange)npg.getParent().getRange().clone());
                    } else if(neighbor != null && neighbor.isFull()) 
                        rangeTasks.add((CellRange)neighbor.getParent().getRange().clone());
                }
            }

            // Cells run from last to first, so changing a cell does not shift the positions of
            // cells still to be visited.
            for(int i = count-1; i >= 0; i--) {
                PageLayout cell = cells[i];
                CellRange cellRange = cell.getRange();
                PageLayout neighbor = cell.getPrevious();

                if(neighbor != null) {
                    CellRange neighborRange = neighbor.getRange();
                    if(neighbor.isLocked() && neighborRange.getRowCount() > cellRange.getRowCount()) {
                        int row = cellRange.getEndRow() + 1;
                        PageLayout npg = shape.getCellAt(row, neighborRange.getEndColumn());
                        if(npg != null && npg.isFull())
                            splitCell(model, shape, npg, row, op, undoOp);
                    } else if(neighbor != null && neighbor.isFull())
                        splitCell(model, shape, neighbor, neighbor.getRow().getIndex(), op, undoOp);
                }

                // A positive delta grows the line. Zero or negative shifts the segment.
                if(deltaPt > 0) growLine(model, shape, cell, deltaPt, op, undoOp);
                else shrinkLine(model, shape, cell, deltaPt, op, undoOp, dpi);
            }

            compactEmptyLines(model, shape, op, undoOp, true);

            refreshLayout(shape, dpi);

            TableHelper.adjustHeight(shape, dpi);

            rebuildMerges(model, shape);
            
            if(model.isRecording())
                model.fireCommand(new ActionCommand(shape, op, 9, 1));

            if(op.getChanges() != null)
                applyCellUpdate(model, shape, op);
        } finally {
            model.endWrite();
        }

        // The recorded merges are rebuilt after endEdit through the editor control, outside the
        // undo bracket opened above.
        int n = rangeTasks.size();
        if(n > 0) {
            for(int i = 0; i < n; i++) {
                CellRange d = (CellRange)rangeTasks.get(i);
                // A recorded range whose start no longer finds a cell is skipped.
                PageLayout p = shape.getCellAt(d.getStartRow(), d.getStartColumn());
                if(p == null) continue;
                CellRange r = p.getParent().getRange();
                int ri = d.getStartRow();
                int ci = r.getStartColumn();
                int ri2 = d.getEndRow();
                int ci2 = r.getEndColumn();
                if(isUniformRect(shape, ri, ci, ri2, ci2))
                    buildRangeMerge(ctrl, model, shape, ri, ci, ri2, ci2, false, true);
            }
        }
    }

    /**
     * Unlike applyBordersWithNeighbors, there is no group check up front. Cells that cannot extend
     * are skipped one by one.
     */
    public static void applyBordersFiltered(TextEditor ctrl, DocumentModel model, ShapeNode shape, PageLayout[] cells, float deltaPt, float dpi) {
        int count = cells.length;
        if(count == 0) return;
        if(count == 1) { resizeSegment(model, shape, cells[0], deltaPt, dpi); return; }

        long from = cells[0].getStartOffset();
        long to   = cells[count-1].getEndOffset();

        java.util.Vector rangeTasks = new java.util.Vector();

        try {
            model.beginWrite();

            TextEvent op = newRangeAt(model, from, to - from, 4);
            ActionCommand undoCmd = null;
            TextEvent undoOp = null;
            if(model.isRecording()) {
                undoOp = newRangeAt(model, from, to - from, 4);
                undoCmd = new ActionCommand(shape, undoOp, 9, 0);
                model.fireCommand(undoCmd);
            }

            for(int i = count-1; i >= 0; i--) {
                PageLayout cell = cells[i];
                CellRange cellRange = cell.getRange();
                PageLayout neighbor = cell.getPrevious();

                if(neighbor != null) {
                    CellRange neighborRange = neighbor.getRange();
                    if(neighbor.isLocked() && neighborRange.getRowCount() > cellRange.getRowCount()) {
                        PageLayout npg = shape.getCellAt(cellRange.getEndRow() + 1, neighborRange.getEndColumn());
                        if(npg != null && npg.isFull())
                            rangeTasks.add((CellRange)npg.getParent().getRange().clone());
                    } else if(neighbor != null && neighbor.isFull())
                        rangeTasks.add((CellRange)neighbor.getParent().getRange().clone());
                }
            }

            for(int i = count-1; i >= 0; i--) {
                PageLayout cell = cells[i];
                CellRange cellRange = cell.getRange();
                PageLayout neighbor = cell.getPrevious();

                if(neighbor != null) {
                    CellRange neighborRange = neighbor.getRange();
                    if(neighbor.isLocked() && neighborRange.getRowCount() > cellRange.getRowCount()) {
                        int row = cellRange.getEndRow() + 1;
                        PageLayout npg = shape.getCellAt(row, neighborRange.getEndColumn());
                        if(npg != null && npg.isFull())
                            splitCell(model, shape, npg, row, op, undoOp);
                    } else if(neighbor != null && neighbor.isFull())
                        splitCell(model, shape, neighbor, neighbor.getRow().getIndex(), op, undoOp);
                }

                // Neighbour splits above still happen for a skipped cell.
                if(!canExtendCell(shape, cell, deltaPt)) continue;

                if(deltaPt > 0) growLine(model, shape, cell, deltaPt, op, undoOp);
                else shrinkLine(model, shape, cell, deltaPt, op, undoOp, dpi);
            }

            // In this variant there is no refreshLayout call, and merges are rebuilt before the
            // height is adjusted.
            compactEmptyLines(model, shape, op, undoOp, true);

            rebuildMerges(model, shape);

            TableHelper.adjustHeight(shape, dpi);

            if(model.isRecording())
                model.fireCommand(new ActionCommand(shape, op, 9, 1));

            if(op.getChanges() != null)
                applyCellUpdate(model, shape, op);
        } finally {
            model.endWrite();
        }

        int n = rangeTasks.size();
        if(n > 0) {
            for(int i = 0; i < n; i++) {
                CellRange d = (CellRange)rangeTasks.get(i);
                PageLayout p = shape.getCellAt(d.getStartRow(), d.getStartColumn());
                if(p == null) continue;
                CellRange r = p.getParent().getRange();
                int ri = d.getStartRow();
                int ci = r.getStartColumn();
                int ri2 = d.getEndRow();
                int ci2 = r.getEndColumn();
                if(isUniformRect(shape, ri, ci, ri2, ci2))
                    buildRangeMerge(ctrl, model, shape, ri, ci, ri2, ci2, false, true);
            }
        }
    }

    // Checks whether a rectangular block of cells spans identical columns across rows.
    private static boolean isUniformRect(ShapeNode shape, int startRow, int startCol, int endRow, int endCol) {
        // The top row's cells are looked up without a null check, so they must exist.
        CellRange topLeft = shape.getCellAt(startRow, startCol).getRange();
        CellRange topRight = shape.getCellAt(startRow, endCol).getRange();
        // For a single row (endRow == startRow) the loop does not run and the result is true.
        for(int y = startRow + 1; y <= endRow; y++) {
            PageLayout leftCell = shape.getCellAt(y, startCol);
            if(leftCell == null) return false;
            CellRange rr1 = leftCell.getRange();
            PageLayout rightCell = shape.getCellAt(y, endCol);
            if(rightCell == null) return false;
            CellRange rr2 = rightCell.getRange();

            // Every lower row must start at the same column as the top-left cell and end at the
            // same column as the top-right cell.
            if(topLeft.getStartColumn() != rr1.getStartColumn()) return false;
            if(topLeft.getStartRow() != topRight.getStartRow()) return false;
            if(topRight.getEndColumn() != rr2.getEndColumn()) return false;
            // The left and right cells of each row must end on the same row, so no merge sticks
            // out at the bottom.
            if(rr1.getEndRow() != rr2.getEndRow()) return false;
        }
        return true;
    }

    private static float[] rowOffsets(ShapeNode shape, int pageIdx, int left, int right, float fallback) {
        // There is one offset per cell from left up to, but not including, right. Each offset is
        // the cell weight minus fallback. For example, weight 12 and fallback 10 give 2.
        float[] offsets = new float[right - left];
        for(int col = 0; col < offsets.length; col++)
            offsets[col] = shape.getCellAt(pageIdx, left + col).getWeight() - fallback;
        return offsets;
    }

    private static boolean hasSignificantDelta(float[] offsets) {
        // An offset counts only when it is more than 0.5 in either direction.
        for(int i = 0; i < offsets.length; i++)
            if(Math.abs(offsets[i]) > 0.5f)
                return true;
        return false;
    }

    private static float sumColumnWidths(ShapeNode shape, int pageIdx, int left, int right) {
        float total = 0;
        // The total covers all columns from the left cell's start column to the right cell's end
        // column, inclusive. This means merged cells at either end count in full.
        int startCol = shape.getCellAt(pageIdx, left).getRange().getStartColumn();
        int endCol = shape.getCellAt(pageIdx, right).getRange().getEndColumn();
        for(int col = startCol; col <= endCol; col++)
            total += shape.getColumnWidth(col);
        return total;
    }

    /**
     * The result holds indices into rows, not the row entries themselves. It is trimmed when some
     * rows fail.
     */
    private static int[] filterMergeableRows(ShapeNode shape, int[][] rows) {
        int rowCount = rows.length;
        // Each rows entry is {row, left, right}.
        int[] mergeable = new int[rowCount];
        int count = 0;
        for(int i = 0; i < rowCount; i++)
            if(canMergeRow(shape, rows[i][0], rows[i][1], rows[i][2]))
                mergeable[count++] = i;
        if(count < rowCount) {
            int[] result = new int[count];
            System.arraycopy(mergeable, 0, result, 0, count);
            return result;
        }
        return mergeable;
    }

    private static boolean canMergeRow(ShapeNode shape, int pageIdx, int left, int right) {
        for(int col = left; col <= right; col++) {
            PageLayout cell = shape.getCellAt(pageIdx, col);
            // A merged part can be merged only if it ends on the same row as its master. Any other
            // cell spanning several rows blocks the merge.
            if(cell.isFull()) {
                PageLayout master = cell.getParent();
                if(cell.getRange().getEndRow() != master.getRange().getEndRow())
                    return false;
            } else if(cell.getRange().getRowCount() > 1)
                return false;
        }
        return true;
    }

    /**
     * Shrinks the line block lp by dy (dy is negative growth, so -dy is the new visible height). A
     * fixed-height line is first stretched to the table's last row. A height that hits a row
     * boundary only moves ranges. Otherwise the row at that height is split in two. Every range
     * change is recorded as an undo edit before it is applied.
     */
    private static void shrinkLine( DocumentModel doc, ShapeNode obj,
	    PageLayout lp, float dy, TextEvent collectStart,
	    TextEvent collectEnd, float oldHeight )
    {
	boolean bFixHeight = lp.isFixedHeight();

	CellRange r0 = lp.getRange();
	int row = r0.getEndRow();
	int firstRow = r0.getStartRow();

	CellStyle cellStyle0 = lp.getTextStyle().getCellStyle();

	int sheetCount = obj.getSheetIndex();
	SheetModel2 sheet = TableHelper.getSheetAt( doc, sheetCount );

	Object selectionObj = lp.getContent();

	int rules = TableHelper.getSheetAt( doc, sheetCount ).getAttributeMask( r0.getStart(), r0.getEnd(), 32708 );

	if( bFixHeight )
	{
	    float top = 0;
	    for( int i = 0; i < firstRow; i++ )
		top += obj.getRowHeight( i );

	    // Rows above the line, less dy, exceed the shape height: the last row absorbs the excess
	    // so the table height stays equal to the shape height.
	    if( top - dy > obj.getHeight() )
	    {
		int rr = obj.getLastRow();

		// With a single-row table the line's own row is shrunk directly and the range stays as it
		// is.
		if( firstRow == rr )
		    obj.setRowHeightAt( row, obj.getRowHeight( row ) - dy );
		else
		{
		    // Example: top 120, dy -30, height 140 and last row 20 give 120+30-140+20 = 30 for the
		    // last row.
		    obj.setRowHeightAt( rr, top - dy - obj.getHeight() + obj.getRowHeight( rr ) );

		    CellRange newRBox = cellRange( r0.getStartColumn(), r0.getStartRow(), r0.getEndColumn(), obj.getLastRow() );
		    // The old range is cloned before setRange so undo restores the pre-change bounds.
		    if ( doc.isRecording() )
			doc.fireCommand( new CellMoveAction( obj, lp.getRow().getIndex(),
				lp.getIndex(), r0.clone(), 1 ) );

		    lp.attachDoor( newRBox );
		    r0 = newRBox;
		}
	    }
	    else
	    {
		CellRange newRBox = cellRange( r0.getStartColumn(), r0.getStartRow(), r0.getEndColumn(), obj.getLastRow() );
		if ( doc.isRecording() )
		    doc.fireCommand( new CellMoveAction( obj, lp.getRow().getIndex(),
			    lp.getIndex(), r0.clone(), 1 ) );
		lp.attachDoor( newRBox );

		r0 = newRBox;
	    }
	}

	float realHeight = lp.getHeight();
	float viewHeight = -dy;

	// A requested height at or above the current one (within 0.5) cannot be met by splitting. The
	// line is reduced to its minimum instead, and the method stops.
	if( !bFixHeight && ( viewHeight > realHeight || Math.abs( viewHeight - realHeight ) < 0.5f ) )
	{
	    TextStyle lts = lp.getTextStyle();
	    // The minimum is the vertical insets, but never below 2; e.g. insets 1+0.5 give 2.
	    float minHeight = (float)Math.max( 2, lts.getTopInset() + lts.getBottomInset() );
	    if( realHeight > minHeight )
		shrinkLine( doc, obj, lp, -(realHeight-minHeight), collectStart, collectEnd, oldHeight );
	    return;
	}

 	// The range may have been replaced above, so the column count and first row are read again
 	// from r0.
 	int cols = r0.getColumnCount();

	// the editing line
	firstRow = r0.getStartRow();
	int firstColumn = r0.getStartColumn();
	int lastColumn = r0.getEndColumn();

	// get row style and attr
	CellStyle2 rowStyle2 = TableHelper.getRowStyle( doc, sheetCount, firstColumn, firstRow );

	TextStyle lts = lp.getTextStyle();
	boolean newLine = lts.isNewLine();
	int lineSpace = lts.getLineSpace();
	boolean bSmallCaps = lts.isSmallCaps();

	// The link target is captured before the split so it can be written back onto the moved range.
	SheetStorage cl = getCellLinkTarget( sheet, firstColumn, firstRow );

	// The styles are saved now because moving these cells and their previous lines below resets
	// them; index k belongs to column firstColumn+1+k.
	PageLayout[] cp = null;		  // cells of the other columns of the line
	CellStyle[] tc = null;
	CellStyle[] tc2 = null;

	if( cols > 1 )
	{
	    cp = new PageLayout[ cols - 1 ];		// don't count editor line
	    tc = new CellStyle[ cols - 1 ];
	    tc2 = new CellStyle[ cols - 1 ];

	    for( int i = 0; i < cols - 1; i++ )
	    {
		cp[i] = obj.getCellAt( r0.getStartColumn()+1+i, row );
		tc[i] = cp[i].getTextStyle().getCellStyle();
		PageLayout prev = cp[i].getPrevious();
		if( prev != null )
		    tc2[i] = prev.getTextStyle().getCellStyle();
	    }
	}

	// newRow is the row in which the new height ends. It is -1 when the height runs past the
	// range, and then the delta loop adds nothing.
	int newRow = -1;
	newRow = findRowIndex( obj, r0, viewHeight );

	float delta = 0;
	for( int i = firstRow; i < newRow; i++ )
	    delta += obj.getRowHeight( i );

	// The height ends inside a row, not on a boundary, so that row is split. Example: rows 20 and
	// 30 with viewHeight 35 give newRow = firstRow+1, delta 20, and that row split into 15 and
	// oldRH-15.
	if ( differsSignificantly( delta, viewHeight ) )
	{
	    int cnt = obj.getColumnCount();

	    float oldRH = getRowHeightInContext( doc, sheetCount, newRow );
	    float h1 = viewHeight - delta;
	    float h2 = oldRH - h1;

	    // split row
	    shiftCellsDown( doc, obj, newRow, 1, collectStart, collectEnd );
	    ActionList ppa = insertColumn( doc, sheetCount, newRow+1);
	    if ( doc.isRecording() )
		doc.fireCommand(ppa);

	    obj.setRowHeightAt( newRow, h1 );
	    obj.setRowHeightAt( newRow+1, h2 );

	    // set new row style
	    for( int i = 0; i < cnt; i++ )
	    {
		// Cells outside the edited columns that cross the split row grow by one row to cover both
		// halves; fixed-height cells are left alone.
		if( i < firstColumn || i > lastColumn )
		{
		    PageLayout lr0 = obj.getCellAt( i, newRow );
		    if( lr0 == null || lr0.isFixedHeight() )
			continue;
		    CellRange RBox = lr0.getRange();

		    CellRange newRBox = cellRange(
			    RBox.getStartColumn(), RBox.getStartRow(), RBox.getEndColumn(), RBox.getEndRow()+1 );
		    if ( doc.isRecording() )
			doc.fireCommand( new CellMoveAction( obj, lr0.getRow().getIndex(),
				lr0.getIndex(), RBox.clone(), 1 ) );
		    lr0.attachDoor( newRBox );
		    applyRangeChange( doc, sheetCount, newRBox );
		}
		else if( i == firstColumn )
		{
		    CellRange RBox = lp.getRange();
		    // The edited line now starts below the split and keeps its old span plus the inserted
		    // row.
		    CellRange newRBox = cellRange( RBox.getStartColumn(), newRow+1, RBox.getEndColumn(), RBox.getEndRow()+1 );
		    if ( doc.isRecording() ) {
			doc.fireCommand( new CellMoveAction( obj, lp.getRow().getIndex(),
				lp.getIndex(), RBox.clone(), 1 ) );
		    }
		    // The cached layout is dropped because the range it was computed for no longer holds.
		    lp.setLayoutCache( null );
		    lp.attachDoor( newRBox );

		    collectStart.addChange( newTableSelection( obj, lp, collectEnd ) );	// mark dirty
		    applyRangeChange( doc, sheetCount, newRBox );

		    applyCellStyle( doc, sheetCount, newRBox.getStartColumn(), newRBox.getStartRow(), rowStyle2 );
		    // applyCellStyle may replace the text style, so the saved line attributes are put back
		    // afterwards.
		    lts = lp.getTextStyle();
		    lts.setNewLine( newLine );
		    lts.setLineSpace( lineSpace );
		    lts.setSmallCaps( bSmallCaps );
		    lts.setCellStyle( cellStyle0 );
		    lts.setAlignment( lp.getAlignment() );
		    RangeEditor.setObjectAtSelection( doc, sheetCount, lp, rules, selectionObj );

		    RangeEditor.replaceCellObjectWithUndo( doc, sheet, newRBox.getStart(), newRBox.getEnd(), cl );
		}
		else
		{
		    PageLayout lp0 = cp[i-firstColumn-1];
		    PageLayout lp1 = lp0.getPrevious();
		    CellRange RBox = lp0.getRange();
		    CellRange newRBox = cellRange(
			    i, newRow+1, i, RBox.getEndRow()+1 );
		    if ( doc.isRecording() )
			doc.fireCommand( new CellMoveAction( obj, lp0.getRow().getIndex(),
				lp0.getIndex(), RBox.clone(), 1 ) );

		    lp0.attachDoor( newRBox );

		    lp0.getTextStyle().setCellStyle( tc[i-firstColumn-1] );

		    collectStart.addChange( newTableSelection( obj, lp0, collectEnd ) );	// mark dirty

		    // The previous line of each other column ends at the upper half, newRow, so the two
		    // lines meet at the split.
		    if( lp1 != null )
		    {
			RBox = lp1.getRange();
			newRBox = cellRange(
				RBox.getStartColumn(), RBox.getStartRow(), RBox.getEndColumn(), newRow );
			if ( doc.isRecording() )
			    doc.fireCommand( new CellMoveAction( obj, lp1.getRow().getIndex(),
				    lp1.getIndex(), RBox.clone(), 1 ) );

			lp1.attachDoor( newRBox );

			collectStart.addChange( newTableSelection( obj, lp1, collectEnd ) );	// mark dirty
			applyRangeChange( doc, sheetCount, newRBox );

			lp1.getTextStyle().setCellStyle( tc2[i-firstColumn-1] );
		    }
		}
	    }

	    // One row was added to the table; the undo entry records the last-row change before it is
	    // applied.
	    if ( doc.isRecording() )
		doc.fireCommand( new ChartStyle( obj, obj.getLastRow(), obj.getLastRow()+1, 2 ) );

	    obj.setLastRow( obj.getLastRow()+1 );

	    // A fixed-height table records its new size, as a percentage of oldHeight when the height
	    // is relative. The edited line is then cut back to its first row.
	    if( bFixHeight )
	    {
		ObjectStyle aus = obj.getSizeStyle();
		if(aus.isRelativeHeight())
		    aus.setHeight( 100f*obj.getHeight()/oldHeight );
		else
		    aus.setHeight( obj.getHeight() );

		CellRange RBox = lp.getRange();
		lp.attachDoor( cellRange( RBox.getStartColumn(), RBox.getStartRow(), RBox.getEndColumn(), RBox.getStartRow() ) );
	    }
	}
	else
	{
	    CellRange RBox = lp.getRange();
	    int boxLine = RBox.getRowCount();
	    int row1 = RBox.getStartRow();

	    int row2 = RBox.getEndRow();
	    // No split is needed. A fixed-height line still spans down to the last row, and the cells
	    // above newRow are separated off.
	    if( bFixHeight )
	    {
		CellRange newRBox = cellRange(
			RBox.getStartColumn(), row1, RBox.getEndColumn(), obj.getLastRow() );
		if ( doc.isRecording() )
		    doc.fireCommand( new CellMoveAction( obj, lp.getRow().getIndex(),
			    lp.getIndex(), RBox.clone(), 1 ) );

		lp.attachDoor( newRBox );

		if( newRow > row1 )
		    insertCellsAbove( doc, obj, lp, newRow, collectStart, collectEnd );

	    }
	    else if( boxLine > 1 && newRow > row1 && newRow <= row2 )
	    {
		row = newRow;
		insertCellsAbove( doc, obj, lp, row, collectStart, collectEnd );
	    }
	}
    }

    // The table's cell ranges are written column first: (startColumn, startRow) to
    // (endColumn, endRow); CellRange takes its corners row first.
    private static CellRange cellRange( int startColumn, int startRow, int endColumn, int endRow )
    {
	return new CellRange( startRow, startColumn, endRow, endColumn );
    }

    // Returns the row of the range at which the given height ends, or -1 when
    // the height runs past the last row of the range.
    private static int findRowIndex( ShapeNode obj, CellRange RBox, float vHeight )
    {
	int cnt = RBox.getRowCount();
	int First = RBox.getStartRow();
	int last = RBox.getEndRow();

	// A one-row range always answers its own row, whatever the height.
	if( cnt == 1 )
	    return First;

	for( int i = First; i <= last; i++ )
	{
	    float h = obj.getRowHeight( i );
	    if( Math.abs( vHeight - h ) < 0.5f )
		return i + 1;
	    if( vHeight > h )
		vHeight = vHeight - h;
	    else
		return i;
	}
	return -1;
    }

    // True when the two heights differ by half a unit or more.
    private static boolean differsSignificantly(float a, float b)
    {
	if( (float)Math.abs(b - a) < 0.5f)
	    return false;
	return true;
    }

    /**
     * Always compacts empty lines afterwards.
     */
    private static void growLine( DocumentModel doc, ShapeNode obj,
	    PageLayout lp, float dy, TextEvent collectStart, TextEvent collectEnd )
    {
	resizeLineBlock(doc, obj, lp, dy, collectStart, collectEnd, true);
    }

    /**
     * Moves the top edge of line lp by dy by resizing its previous line l1 to h1-dy, splitting a
     * row when that height ends inside one. The first line of a column (index 0) has no previous
     * line and is handled by spanCellAcrossRow.
     */
    private static void resizeLineBlock( DocumentModel doc, ShapeNode obj,
	    PageLayout lp, float dy, TextEvent collectStart, TextEvent collectEnd, boolean compactAfter )
    {
	if( lp.getIndex() == 0 )
	{
	    spanCellAcrossRow(doc, obj, lp, dy, collectStart, collectEnd);
	    return;
	}
	TextStyle lts = lp.getTextStyle();
	CellStyle ots = lts.getCellStyle();

	boolean newLine = lts.isNewLine();
	int lineSpace = lts.getLineSpace();
	boolean bSmallCaps = lts.isSmallCaps();

	CellRange nodes = lp.getRange();
	int cnt = nodes.getColumnCount();
	int row = nodes.getEndRow();

	int firstColumn = nodes.getStartColumn();
	int lastColumn = nodes.getEndColumn();
	int sheetCount = obj.getSheetIndex();

	CellStyle2 rowStyle2 = TableHelper.getRowStyle( doc, sheetCount, firstColumn, nodes.getStartRow() );

	PageLayout[] cp = null;
	CellStyle[] ts = null;
	CellStyle[] tc2 = null;
	// get the other cells of the merged line
	if( cnt > 1 )
	{
	    cp = new PageLayout[ cnt - 1 ];		// don't count editor line
	    ts = new CellStyle[ cnt - 1 ];
	    tc2 = new CellStyle[ cnt - 1 ];
	    for( int i = 0; i < cnt - 1; i++ )
	    {
		cp[i] = obj.getCellAt( firstColumn+1+i, row );
		ts[i] = cp[i].getTextStyle().getCellStyle();
		PageLayout prev = cp[i].getPrevious();
		if( prev != null )
		    tc2[i] = prev.getTextStyle().getCellStyle();
	    }
	}

	// l1 - prev line
	PageLayout l1 = lp.getPrevious();

	// l1 must not be null here; index 0 was sent elsewhere above.
	CellStyle ots1 = l1.getTextStyle().getCellStyle();

	float h1 = l1.getHeight();
	float nh = h1 - dy;	// new height of prev line

	float mheight = minSpanHeight(obj, lp);
	// The previous lines cannot give up dy (within 0.5). The line is instead grown by what they
	// can spare above their minimum height, and the method returns.
	if ((float)Math.abs( mheight - dy ) < 0.5f || mheight - dy < 0.0f)
	{
	    TextStyle prevTextStyle = l1.getTextStyle();
	    float min = Math.max(2, prevTextStyle.getTopInset() + prevTextStyle.getBottomInset());
	    if (mheight > min)
		growLine(doc, obj, lp, mheight - min, collectStart, collectEnd);
	    return;
	}

	CellRange prevNodes = l1.getRange();
	int newRow = -1;
	int row0 = prevNodes.getStartRow();

	newRow = findRowIndex(obj, prevNodes, nh);

	float delta = 0;
	for (int i = row0; i < newRow; i++)
	    delta = delta + obj.getRowHeight(i);

	if( differsSignificantly(delta, nh) )
	{
	    // alloc new row
	    int cnt1 = obj.getColumnCount();

	    float oldRH = getRowHeightInContext( doc, sheetCount, newRow );
	    h1 = nh - delta;
	    float h2 = oldRH - h1;

	    // keep old row style
	    CellStyle cStyle[] = new CellStyle[cnt1];
	    for( int i = 0; i < cnt1; i++ )
	    {
		PageLayout lr0 = obj.getCellAt( i, newRow );
		if( lr0 == null )
		    cStyle[i] = null;
		else
		    cStyle[i] = lr0.getTextStyle().getCellStyle();
	    }

	    // split row
	    shiftCellsDown( doc, obj, newRow, 1, collectStart, collectEnd );
	    ActionList ppa = insertColumn( doc, sheetCount, newRow+1 );
	    if ( doc.isRecording() )
		doc.fireCommand(ppa);

	    obj.setRowHeightAt( newRow, h1 );
	    obj.setRowHeightAt( newRow+1, h2 );

	    // set style for new row
	    for( int i = 0; i < cnt1; i++ )
	    {
		if( i < firstColumn || i > lastColumn ) 	// grow line
		{
		    PageLayout lr0 = obj.getCellAt( i, newRow );
		    if( lr0 == null || lr0.isFixedHeight() )
			continue;
		    CellRange oldNodes = lr0.getRange();

		    CellRange newNodes = cellRange(
			    oldNodes.getStartColumn(), oldNodes.getStartRow(), oldNodes.getEndColumn(), oldNodes.getEndRow()+1 );
		    if ( doc.isRecording() )
			doc.fireCommand( new CellMoveAction( obj, lr0.getRow().getIndex(),
				lr0.getIndex(), oldNodes.clone(), 1 ) );

		    lr0.attachDoor( newNodes );
		    applyRangeChange( doc, sheetCount, newNodes );

		    if( cStyle[i] != null )
			lr0.getTextStyle().setCellStyle( cStyle[i] );
		}
		else if( i == firstColumn )			// line in editing
		{
		    CellRange prevBox = l1.getRange();
		    // The edited line now runs from the lower half of the split row to its old end row
		    // plus one.
		    CellRange newNodes = cellRange(
			    firstColumn, newRow+1, lastColumn, row+1 );

		    CellRange RBox = lp.getRange();

		    if ( doc.isRecording() )
			doc.fireCommand( new CellMoveAction( obj, lp.getRow().getIndex(),
				lp.getIndex(), RBox.clone(), 1 ) );

		    lp.attachDoor( newNodes );

		    collectStart.addChange( newTableSelection( obj, lp, collectEnd ) );

		    applyRangeChange( doc, sheetCount, newNodes );
		    applyCellStyle( doc, sheetCount, newNodes.getStartColumn(), newNodes.getStartRow(), rowStyle2 );

		    lts = lp.getTextStyle();
		    lts.setCellStyle( ots );
		    lts.setNewLine( newLine );
		    lts.setLineSpace( lineSpace );
		    lts.setSmallCaps( bSmallCaps );
		    lts.setAlignment( lp.getAlignment() );

		    // The previous line ends at the upper half, newRow.
		    CellRange prevRBox = cellRange(
			    prevBox.getStartColumn(), prevBox.getStartRow(), prevBox.getEndColumn(), newRow );

		    if ( doc.isRecording() )
			doc.fireCommand( new CellMoveAction( obj, l1.getRow().getIndex(),
				l1.getIndex(), prevBox.clone(), 1 ) );

		    l1.attachDoor( prevRBox );

		    collectStart.addChange( newTableSelection( obj, l1, collectEnd ) );	// mark dirty
		    applyRangeChange( doc, sheetCount, prevRBox );

		    l1.getTextStyle().setAlignment( l1.getAlignment() );
		    l1.getTextStyle().setCellStyle( ots1 );
		}
		else								// grow line
		{
		    PageLayout lp0 = cp[i-firstColumn-1];
		    CellRange oldNodes = lp0.getRange();
		    CellRange newNodes = cellRange(
			    i, newRow+1, i, row+1 );
		    if ( doc.isRecording() )
			doc.fireCommand( new CellMoveAction( obj, lp0.getRow().getIndex(),
				lp0.getIndex(), oldNodes.clone(), 1 ) );

		    lp0.attachDoor( newNodes );
		    collectStart.addChange(newTableSelection(obj, lp0, collectEnd));
		    lp0.getTextStyle().setCellStyle( ts[i-firstColumn-1] );

		    lp0 = lp0.getPrevious();		// prev line
		    if( lp0 != null )
		    {
			oldNodes = lp0.getRange();
			newNodes = cellRange(
				oldNodes.getStartColumn(), oldNodes.getStartRow(), oldNodes.getEndColumn(), newRow );
			if ( doc.isRecording() )
			    doc.fireCommand( new CellMoveAction( obj, lp0.getRow().getIndex(),
				    lp0.getIndex(), oldNodes.clone(), 1 ) );

			lp0.attachDoor( newNodes );

			collectStart.addChange( newTableSelection( obj, lp0, collectEnd ) );	// mark dirty
			applyRangeChange( doc, sheetCount, newNodes );

			if( lp0.hasAlignment() )
			    lp0.getTextStyle().setAlignment( lp0.getAlignment() );
			lp0.getTextStyle().setCellStyle( tc2[i-firstColumn-1] );
		    }
		}
	    }

	    // add row
	    if ( doc.isRecording() )
		doc.fireCommand( new ChartStyle(obj, obj.getLastRow(), obj.getLastRow() + 1, 2) );

	    obj.setLastRow( obj.getLastRow() + 1 );

	    // Only growLine asks for compaction, which removes rows left empty by earlier shrinking.
	    if( compactAfter )
	    {
		compactEmptyLines( doc, obj, collectStart, collectEnd, true );
		TableHelper.refreshLayout( obj );
	    }
	}
	else
	{
	    int col = nodes.getStartColumn();
	    int col0 = nodes.getEndColumn();
	    // The row just above the line; a missing cell there is treated as a single-column range
	    // from row 0.
	    int row1 = nodes.getStartRow() - 1;

	    for( int i = col; i <= col0; i++ )
	    {
		PageLayout lp0 = obj.getCellAt( i, row1 );		// previous row
		if( lp0 != null )
		    nodes = lp0.getRange();
		else
		    nodes = cellRange( i, 0, i, row1 );
		int cnt1 = nodes.getRowCount();
		row = nodes.getStartRow();
		int row2 = nodes.getEndRow();
		// Only multi-row cells spanning newRow are divided, so the boundary lines up with the new
		// top edge.
		if( cnt1 > 1 )
		{
		    if( newRow > row && newRow <= row2 )
		    {
			if( lp0 != null )
			    mergeCellsUp( doc, obj, lp0, newRow, collectStart, collectEnd );
			else
			{
			    lp0 = obj.getCellAt( i, row1+1 );				// next row
			    mergeCellsDown( doc, obj, lp0, nodes, newRow, collectStart, collectEnd );
			}
		    }
		}
	    }
	}
    }

    // Smallest height of the previous lines above the columns of the given line.
    private static float minSpanHeight(ShapeNode obj, PageLayout l1)
    {
	PageLayout lp0;
	CellRange nodes = l1.getRange();
	int col0 = nodes.getStartColumn();
	int col = nodes.getEndColumn();
	float mheight = l1.getPrevious().getHeight();
	if (col > col0)
	{
	    int row0 = nodes.getStartRow();
	    for (int i = col0 + 1; i <= col; i++)
	    {
		lp0 = obj.getCellAt(i, row0);
		if (lp0 != null)
		{
		    float h = lp0.getPrevious().getHeight();
		    mheight = (float)(Math.min(h, mheight));
		}
	    }
	}
	return mheight;
    }

    /**
     * Widens cell by spanWidth. If the leftover width after subtracting the columns before the
     * cell is at most 1, an existing column is split or cells are merged down. Otherwise a new
     * leading column is inserted with the leftover width.
     */
    private static void spanCellAcrossRow(DocumentModel doc, ShapeNode chart,
                                          PageLayout cell, float spanWidth,
                                          TextEvent undoEvent, TextEvent redoEvent) {
        int startRow = cell.getRange().getStartRow();
        int topRow = cell.getRange().getStartColumn();
        int sheetIndex = chart.getSheetIndex();
        SheetModel2 model = TableHelper.getSheetAt(doc, sheetIndex);
        // Sum of the widths of columns 0 up to topRow. It is what the span has to cover before the
        // cell starts.
        float rowHeight = chart.sumHeights(0, topRow);
        float colWidth;
        // When topRow is 0 no columns precede the cell, so the whole span becomes the new column's
        // width.
        if (topRow != 0) {
            colWidth = spanWidth - rowHeight;
        } else {
            colWidth = spanWidth;
        }
        // Selection, vertical alignment and small caps are captured now, because applyCellStyle
        // later replaces the style object and they are written back afterward.
        TextStyle textStyle = cell.getTextStyle();
        boolean selected = textStyle.isSelected();
        int vertAlign = textStyle.getVertAlign();
        boolean smallCaps = textStyle.isSmallCaps();
        // Written as a negated comparison, so a NaN width also takes this branch.
        if (!(colWidth > 1.0F)) {
            // the cell starts inside the span: split a column so the span ends on a column boundary
            float overlapWidth = rowHeight - spanWidth;
            CellRange cellRange = cell.getRange();
            int startCol = cellRange.getStartRow();
            int lastCol = cellRange.getEndRow();
            int spanCount = cellRange.getRowCount();
            int endCol = cellRange.getEndColumn();
            app.format2.CellStyle ps = cell.getTextStyle().getSelection();
            CellStyle2 cs = TableHelper.copyCellStyleAt(doc, sheetIndex, startCol, cellRange.getStartColumn());
            PageLayout[] colCells = null;
            app.format2.CellStyle[] colStyles = null;
            // A single-row span has no companion cells, so both arrays stay null. The else branch
            // below that reads them is only reached for rows past startCol within the span.
            if (spanCount > 1) {
                int others = spanCount - 1;
                colCells = new PageLayout[others];
                colStyles = new app.format2.CellStyle[others];
                for (int cIdx = 0; cIdx < others; cIdx++) {
                    // Companion cells are collected before any column is inserted, while their
                    // indices still address the cells being moved.
                    colCells[cIdx] = chart.getCellAt(startCol + 1 + cIdx, endCol);
                    colStyles[cIdx] = colCells[cIdx].getTextStyle().getSelection();
                }
            }
            CellRange mergeRange = new CellRange(cellRange.getStartRow(), 0, cellRange.getEndRow(), topRow - 1);
            int boundaryRow = mergeRange.getStartColumn();
            // The span's left edge falls at splitColumn. deltaHeight sums the widths of the
            // columns from boundaryRow up to it, to test whether that edge lands exactly on a
            // column boundary.
            int splitColumn = findRowBoundary(chart, mergeRange, overlapWidth);
            float deltaHeight = 0.0F;
            for (; boundaryRow < splitColumn; boundaryRow++) {
                deltaHeight += chart.getColumnWidth(boundaryRow);
            }
            // Only when the summed widths miss overlapWidth is a column split. For example,
            // columns 40 and 30 with an overlap of 50 give deltaHeight 40, so the next column is
            // split into 10 and 20.
            if (differsSignificantly(deltaHeight, overlapWidth)) {
                int rowCount = chart.getFlipCount();
                float rowSpanHeight = getColumnWidth(doc, sheetIndex, splitColumn);
                float remainingColumnHeight = overlapWidth - deltaHeight;
                float remainingSpanRowHeight = rowSpanHeight - remainingColumnHeight;
                // Cells are shifted before the sheet column is inserted, so the layout and the
                // sheet model both gain the new column at splitColumn + 1.
                shiftCellsDown(doc, chart, splitColumn, 1, undoEvent, redoEvent);
                ActionList redo = insertColumn(doc, sheetIndex, splitColumn + 1);
                if (doc.isRecording()) {
                    doc.fireCommand(redo);
                }
                // The split column keeps the remainder needed to reach the overlap, and the new
                // column takes the rest of its former width.
                chart.setColumnWidthAt(splitColumn, remainingColumnHeight);
                chart.setColumnWidthAt(splitColumn + 1, remainingSpanRowHeight);
                for (int i = 0; i < rowCount; i++) {
                    // Rows outside the edited cell just grow by one column, so they still cover
                    // both halves of the split column.
                    if (i < startCol || i > lastCol) {
                        PageLayout rowCell = chart.getCellAt(i, splitColumn);
                        CellRange tempRange;
                        if (rowCell == null) {
                            // A null cell is handled only when i equals startCol, which this outer
                            // branch excludes. Every null cell here is therefore skipped, and
                            // rowCell is non-null below.
                            if (i != startCol) {
                                continue;
                            }
                            tempRange = mergeRange;
                        } else {
                            tempRange = rowCell.getRange();
                        }
                        CellRange grownRange = new CellRange(tempRange.getStartRow(), tempRange.getStartColumn(),
                                tempRange.getEndRow(), tempRange.getEndColumn() + 1);
                        if (doc.isRecording()) {
                            doc.fireCommand(new CellMoveAction(chart, rowCell.getRow().getIndex(),
                                    rowCell.getIndex(), tempRange.clone(), 1));
                        }
                        rowCell.attachDoor(grownRange);
                        applyRangeChange(doc, sheetIndex, grownRange);
                    } else if (i == startCol) {
                        // The edited cell is moved to begin just after the split and end one
                        // column later, because the inserted column shifts its end.
                        CellRange newRange = new CellRange(startCol, splitColumn + 1,
                                lastCol, endCol + 1);
                        CellRange tempRange = cell.getRange();
                        if (doc.isRecording()) {
                            doc.fireCommand(new CellMoveAction(chart, cell.getRow().getIndex(),
                                    cell.getIndex(), tempRange.clone(), 1));
                        }
                        cell.attachDoor(newRange);
                        undoEvent.addChange(newTableSelection(chart, cell, redoEvent));
                        applyRangeChange(doc, sheetIndex, newRange);
                        applyCellStyle(doc, sheetIndex, newRange.getStartRow(), newRange.getStartColumn(), cs);
                        TextStyle newStyle = cell.getTextStyle();
                        newStyle.setSelection(ps);
                        newStyle.setPreferredWidth(cell.getPreferredWidth());
                        newStyle.setSelected(selected);
                        newStyle.setVertAlign(vertAlign);
                        newStyle.setSmallCaps(smallCaps);
                    } else {
                        CellRange newRange = new CellRange(i, splitColumn + 1, i, endCol + 1);
                        // Companion rows are indexed from startCol + 1, so i - startCol - 1 maps
                        // them to the arrays filled above.
                        PageLayout rowCell = colCells[i - startCol - 1];
                        CellRange tempRange = rowCell.getRange();
                        if (doc.isRecording()) {
                            doc.fireCommand(new CellMoveAction(chart, rowCell.getRow().getIndex(),
                                    rowCell.getIndex(), tempRange.clone(), 1));
                        }
                        rowCell.attachDoor(newRange);
                        undoEvent.addChange(newTableSelection(chart, rowCell, redoEvent));
                        rowCell.getTextStyle().setSelection(colStyles[i - startCol - 1]);
                    }
                }
                if (doc.isRecording()) {
                    // The chart's rotation counter is increased by one after a column is added,
                    // and the old value is recorded for undo.
                    doc.fireCommand(new ChartStyle(chart, chart.getRotation(), chart.getRotation() + 1, 2));
                }
                chart.setRotation(chart.getRotation() + 1);
                // Compaction runs before layout so that rows left empty by the move are removed
                // before row positions are computed.
                compactEmptyLines(doc, chart, undoEvent, redoEvent, true);
                TableHelper.layoutTableRows(chart);
            } else {
                mergeCellsDown(doc, chart, cell, mergeRange, splitColumn, undoEvent, redoEvent);
            }
        } else {
            // the span reaches past the first column: insert a new leading column
            app.format2.CellStyle ps = textStyle.getSelection();
            CellStyle2 cs = TableHelper.copyCellStyle(model, startRow, topRow);
            CellRange cellRange = cell.getRange();
            int startCol = cellRange.getStartRow();
            int lastCol = cellRange.getEndRow();
            // The array length is the number of extra rows. It is zero for a single-row cell, and
            // the loops below then do nothing.
            PageLayout[] colCells = new PageLayout[lastCol - startCol];
            if (lastCol > startCol) {
                for (int i = startCol + 1; i <= lastCol; i++) {
                    colCells[i - startCol - 1] = chart.getCellAt(i, topRow);
                }
            }
            // A shift of -1 moves every cell right by one, to make room for the new column 0.
            shiftCellsDown(doc, chart, -1, 1, undoEvent, redoEvent);
            ActionList redo = insertColumn(doc, sheetIndex, 0);
            if (doc.isRecording()) {
                doc.fireCommand(redo);
            }
            chart.setColumnWidthAt(0, colWidth);
            if (chart.isGrouped()) {
                // In a grouped chart the angle is reduced by the new width, but only when the
                // horizontal alignment type is -1. The old value is recorded first.
                if (chart.getHorAlignType() == -1) {
                    if (doc.isRecording()) {
                        doc.fireCommand(new PropertyChangeAction(chart, Float.valueOf(chart.getAngle()), 16295));
                    }
                    chart.setAngle(chart.getAngle() - colWidth);
                }
            } else {
                ObjectStyle os = chart.getObjectStyle();
                float tHeight = os.getWidth();
                tHeight -= colWidth;
                // The object width is clamped to 0 when it would go negative inside a container.
                // It is left unchanged for document type 14.
                if (tHeight < 0.0F && chart.getContainer() != null) {
                    os.setWidth(0.0F);
                } else if (doc.getDocType() != 14) {
                    os.setWidth(tHeight);
                }
            }
            CellRange temp = cell.getRange();
            // The edited cell now starts at the new column 0 and keeps its end column.
            CellRange mergeRange = new CellRange(startCol, 0, lastCol, temp.getEndColumn());
            if (doc.isRecording()) {
                doc.fireCommand(new CellMoveAction(chart, cell.getRow().getIndex(), cell.getIndex(), temp.clone(), 1));
            }
            cell.attachDoor(mergeRange);
            undoEvent.addChange(newTableSelection(chart, cell, redoEvent));
            applyRangeChange(doc, sheetIndex, mergeRange);
            // The style is re-read because applyCellStyle may install a new style object, and the
            // saved attributes must be written to it.
            textStyle = cell.getTextStyle();
            textStyle.setPreferredWidth(cell.getPreferredWidth());
            applyCellStyle(doc, sheetIndex, mergeRange.getAnchorRow(), mergeRange.getAnchorColumn(), cs);
            textStyle.setSelection(ps);
            textStyle.setSelected(selected);
            textStyle.setVertAlign(vertAlign);
            textStyle.setSmallCaps(smallCaps);
            if (lastCol > startCol) {
                for (int i = startCol + 1; i <= lastCol; i++) {
                    PageLayout temCell = colCells[i - startCol - 1];
                    temp = temCell.getRange();
                    mergeRange = new CellRange(i, 0, i, temp.getEndColumn());
                    if (doc.isRecording()) {
                        doc.fireCommand(new CellMoveAction(chart, temCell.getRow().getIndex(), temCell.getIndex(), temp.clone(), 1));
                    }
                    temCell.attachDoor(mergeRange);
                    temCell.getTextStyle().setSelection(ps);
                    undoEvent.addChange(newTableSelection(chart, temCell, redoEvent));
                }
            }
            if (doc.isRecording()) {
                doc.fireCommand(new ChartStyle(chart, chart.getRotation(), chart.getRotation() + 1, 2));
            }
            chart.setRotation(chart.getRotation() + 1);
            compactEmptyLines(doc, chart, undoEvent, redoEvent, true);
        }
    }

    /**
     * Moves each row cell of the span so it starts at boundaryRow. The first row also receives the
     * copied style, content and formula attribute. This only runs for a multi-column range that
     * starts before the boundary, or when both the range start and the boundary are 0.
     */
    private static void mergeCellsDown(DocumentModel doc, ShapeNode chart, PageLayout thisCell, CellRange mergeRange, int boundaryRow, TextEvent undoEvent, TextEvent redoEvent) {
        int sheetIndex = chart.getSheetIndex();
        if (mergeRange.getColumnCount() > 1 && mergeRange.getStartColumn() < boundaryRow || mergeRange.getStartColumn() == 0 && boundaryRow == 0) {
            int startCol = mergeRange.getStartRow();
            int lastCol = mergeRange.getEndRow();
            int topRow = thisCell.getRange().getStartColumn();
            SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
            for (int i = startCol; i <= lastCol; i++) {
                PageLayout tempCell = chart.getCellAt(i, topRow);
                TextStyle textStyle = tempCell.getTextStyle();
                app.format2.CellStyle ps = textStyle.getSelection();
                boolean selected = textStyle.isSelected();
                int vertAlign = textStyle.getVertAlign();
                boolean smallCaps = textStyle.isSmallCaps();
                CellRange range = tempCell.getRange();
                CellStyle2 cs = TableHelper.copyCellStyleAt(doc, sheetIndex, range.getStartRow(), range.getStartColumn());
                // Content, style and the formula attribute are read before the range changes,
                // because afterward the anchor coordinates point elsewhere.
                RowSpanElement rowSpan = (RowSpanElement) tempCell.getContent();
                int formulaFlag = sheet.findCellIndex(range.getAnchorRow(), range.getAnchorColumn(), 32708);
                if (i == startCol) {
                    CellRange temp = new CellRange(range.getStartRow(), boundaryRow, range.getEndRow(), range.getEndColumn());
                    applyRangeChange(doc, sheetIndex, temp);
                    if (doc.isRecording()) {
                        doc.fireCommand(new CellMoveAction(chart, tempCell.getRow().getIndex(), tempCell.getIndex(), tempCell.getRange().clone(), 1));
                    }
                    tempCell.attachDoor(temp);
                    undoEvent.addChange(newTableSelection(chart, tempCell, redoEvent));
                    setObjectAtSelection(doc, sheetIndex, tempCell, formulaFlag, rowSpan);
                    applyCellStyle(doc, sheetIndex, temp.getStartRow(), temp.getStartColumn(), cs);
                    textStyle = tempCell.getTextStyle();
                    // The width percent is recomputed against the chart's total width, because the
                    // cell's column span has changed.
                    textStyle.setWidthPercent(TableHelper.computeCellPercent(chart, tempCell, chart.getWidth()));
                    textStyle.setSelection(ps);
                    textStyle.setSelected(selected);
                    textStyle.setVertAlign(vertAlign);
                    textStyle.setSmallCaps(smallCaps);
                    continue;
                }
                CellRange temp = new CellRange(i, boundaryRow, i, range.getEndColumn());
                if (doc.isRecording()) {
                    doc.fireCommand(new CellMoveAction(chart, tempCell.getRow().getIndex(), tempCell.getIndex(), tempCell.getRange().clone(), 1));
                }
                tempCell.attachDoor(temp);
                tempCell.getTextStyle().setSelection(ps);
                undoEvent.addChange(newTableSelection(chart, tempCell, redoEvent));
            }
        }
    }

    /**
     * Splits thisCell at boundaryRow. The part before the boundary keeps thisCell's selection, and
     * the following cell (getNext) is moved to start at the boundary. The first row's following
     * cell gets the copied style, content and formula attribute.
     */
    private static void mergeCellsUp(DocumentModel doc, ShapeNode chart, PageLayout thisCell, int boundaryRow, TextEvent undoEvent, TextEvent redoEvent) {
        app.format2.CellStyle ps = thisCell.getTextStyle().getSelection();
        CellRange thisRange = thisCell.getRange();
        int sheetIndex = chart.getSheetIndex();
        if (thisRange.getColumnCount() > 1 && thisRange.getStartColumn() < boundaryRow) {
            int startCol = thisRange.getStartRow();
            int lastCol = thisRange.getEndRow();
            SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
            for (int i = startCol; i <= lastCol; i++) {
                PageLayout tempCell = chart.getCellAt(i, boundaryRow);
                PageLayout topCell = tempCell.getNext();
                app.format2.CellStyle topPs = topCell.getTextStyle().getSelection();
                CellRange range = topCell.getRange();
                CellStyle2 cs = TableHelper.copyCellStyleAt(doc, sheetIndex, range.getStartRow(), range.getStartColumn());
                RowSpanElement rowSpan = (RowSpanElement) topCell.getContent();
                int formulaFlag = sheet.findCellIndex(range.getAnchorRow(), range.getAnchorColumn(), 32708);
                if (i == startCol) {
                    CellRange temp = new CellRange(thisRange.getStartRow(), thisRange.getStartColumn(),
                            thisRange.getEndRow(), boundaryRow - 1);
                    // A 1x1 range is not passed to applyRangeChange, which is only called for
                    // ranges spanning more than one cell.
                    if (temp.getRowCount() > 1 || temp.getColumnCount() > 1) {
                        applyRangeChange(doc, sheetIndex, temp);
                    }
                    if (doc.isRecording()) {
                        doc.fireCommand(new CellMoveAction(chart, tempCell.getRow().getIndex(), tempCell.getIndex(), tempCell.getRange().clone(), 1));
                    }
                    tempCell.attachDoor(temp);
                    undoEvent.addChange(newTableSelection(chart, tempCell, redoEvent));
                    tempCell.getTextStyle().setWidthPercent(TableHelper.computeCellPercent(chart, tempCell, chart.getWidth()));
                    tempCell.getTextStyle().setSelection(ps);
                    temp = new CellRange(range.getStartRow(), boundaryRow, range.getEndRow(), range.getEndColumn());
                    applyRangeChange(doc, sheetIndex, temp);
                    if (doc.isRecording()) {
                        doc.fireCommand(new CellMoveAction(chart, topCell.getRow().getIndex(), topCell.getIndex(), topCell.getRange().clone(), 1));
                    }
                    topCell.attachDoor(temp);
                    undoEvent.addChange(newTableSelection(chart, topCell, redoEvent));
                    setObjectAtSelection(doc, sheetIndex, topCell, formulaFlag, rowSpan);
                    applyCellStyle(doc, sheetIndex,
                            temp.getStartRow(), temp.getStartColumn(), cs);
                    topCell.getTextStyle().setPreferredWidth(topCell.getPreferredWidth());
                    topCell.getTextStyle().setSelection(topPs);
                    continue;
                }
                CellRange temp = new CellRange(i, thisRange.getStartColumn(), i, boundaryRow - 1);
                if (doc.isRecording()) {
                    doc.fireCommand(new CellMoveAction(chart, tempCell.getRow().getIndex(), tempCell.getIndex(), tempCell.getRange().clone(), 1));
                }
                tempCell.attachDoor(temp);
                tempCell.getTextStyle().setSelection(ps);
                undoEvent.addChange(newTableSelection(chart, tempCell, redoEvent));
                temp = new CellRange(i, boundaryRow, i, range.getEndColumn());
                if (doc.isRecording()) {
                    doc.fireCommand(new CellMoveAction(chart, topCell.getRow().getIndex(), topCell.getIndex(), topCell.getRange().clone(), 1));
                }
                topCell.attachDoor(temp);
                topCell.getTextStyle().setSelection(topPs);
                undoEvent.addChange(newTableSelection(chart, topCell, redoEvent));
            }
        }
    }

    /**
     * Moves the cell at boundaryRow in each spanned row so it starts at the boundary and ends
     * where thisCell ended. The first row takes thisCell's content, style and formula attribute,
     * all captured before any range changes.
     */
    private static void insertCellsAbove(DocumentModel doc, ShapeNode chart, PageLayout thisCell,
                                         int boundaryRow, TextEvent undoEvent, TextEvent redoEvent) {
        app.format2.CellStyle ps = thisCell.getTextStyle().getSelection();
        CellRange thisRange = thisCell.getRange();
        int sheetIndex = chart.getSheetIndex();
        CellStyle2 cs = TableHelper.copyCellStyleAt(doc, sheetIndex, thisRange.getStartRow(), thisRange.getStartColumn());
        TextStyle style = thisCell.getTextStyle();
        boolean selected = style.isSelected();
        int vertAlign = style.getVertAlign();
        boolean smallCaps = style.isSmallCaps();
        RowSpanElement rowSpan = (RowSpanElement) thisCell.getContent();
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
        int formulaFlag = sheet.findCellIndex(thisRange.getAnchorRow(), thisRange.getAnchorColumn(), 32708);
        if (thisRange.getColumnCount() > 1 && thisRange.getStartColumn() < boundaryRow) {
            int startCol = thisRange.getStartRow();
            int lastCol = thisRange.getEndRow();
            for (int i = startCol; i <= lastCol; i++) {
                PageLayout tempCell = chart.getCellAt(i, boundaryRow);
                if (i == startCol) {
                    CellRange temp = new CellRange(thisRange.getStartRow(), boundaryRow, thisRange.getEndRow(), thisRange.getEndColumn());
                    applyRangeChange(doc, sheetIndex, temp);
                    if (doc.isRecording()) {
                        doc.fireCommand(new CellMoveAction(chart, tempCell.getRow().getIndex(), tempCell.getIndex(), tempCell.getRange().clone(), 1));
                    }
                    // The content is cleared before the new range is set, and setObjectAtSelection
                    // then installs thisCell's saved content.
                    tempCell.setContent(null);
                    tempCell.attachDoor(temp);
                    undoEvent.addChange(newTableSelection(chart, tempCell, redoEvent));
                    setObjectAtSelection(doc, sheetIndex, tempCell, formulaFlag, rowSpan);
                    applyCellStyle(doc, sheetIndex,
                            temp.getStartRow(), temp.getStartColumn(), cs);
                    style = tempCell.getTextStyle();
                    style.setPreferredWidth(tempCell.getPreferredWidth());
                    style.setSelected(selected);
                    style.setVertAlign(vertAlign);
                    style.setSmallCaps(smallCaps);
                    style.setSelection(ps);
                    continue;
                }
                CellRange temp = new CellRange(i, boundaryRow, i, thisRange.getEndColumn());
                if (doc.isRecording()) {
                    doc.fireCommand(new CellMoveAction(chart, tempCell.getRow().getIndex(), tempCell.getIndex(), tempCell.getRange().clone(), 1));
                }
                tempCell.attachDoor(temp);
                tempCell.getTextStyle().setSelection(ps);
                undoEvent.addChange(newTableSelection(chart, tempCell, redoEvent));
            }
        }
    }

    /**
     * Works like insertCellsAbove, but first trims the preceding cell in each row so that it ends
     * just before boundaryRow. Rows without a preceding cell skip the trim.
     */
    private static void insertCellsBelow(DocumentModel doc, ShapeNode chart,
                                         PageLayout thisCell, int boundaryRow, TextEvent undoEvent,
                                         TextEvent redoEvent) {
        app.format2.CellStyle ps = thisCell.getTextStyle().getSelection();
        CellRange thisRange = thisCell.getRange();
        int sheetIndex = chart.getSheetIndex();
        int tCol = thisRange.getStartRow();
        int tRow = thisRange.getStartColumn();
        CellStyle2 cs = TableHelper.copyCellStyleAt(doc, sheetIndex, tCol, tRow);
        TextStyle style = thisCell.getTextStyle();
        boolean selected = style.isSelected();
        int vertAlign = style.getVertAlign();
        boolean smallCaps = style.isSmallCaps();
        RowSpanElement rowSpan = (RowSpanElement) thisCell.getContent();
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
        int formulaFlag = sheet.findCellIndex(tCol, tRow, 32708);
        if (thisRange.getColumnCount() > 1 && thisRange.getStartColumn() < boundaryRow) {
            int startCol = thisRange.getStartRow();
            int lastCol = thisRange.getEndRow();
            for (int i = startCol; i <= lastCol; i++) {
                PageLayout tempCell = chart.getCellAt(i, boundaryRow);
                if (i == startCol) {
                    PageLayout topCell = tempCell.getPrevious();
                    if (topCell != null) {
                        app.format2.CellStyle topPs = topCell.getTextStyle().getSelection();
                        CellRange range = topCell.getRange();
                        CellRange temp = new CellRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(), boundaryRow - 1);
                        applyRangeChange(doc, sheetIndex, temp);
                        if (doc.isRecording()) {
                            doc.fireCommand(new CellMoveAction(chart, topCell.getRow().getIndex(), topCell.getIndex(), topCell.getRange().clone(), 1));
                        }
                        topCell.attachDoor(temp);
                        undoEvent.addChange(newTableSelection(chart, topCell, redoEvent));
                        topCell.getTextStyle().setPreferredWidth(topCell.getPreferredWidth());
                        topCell.getTextStyle().setSelection(topPs);
                    }
                    CellRange temp = new CellRange(thisRange.getStartRow(), boundaryRow, thisRange.getEndRow(), thisRange.getEndColumn());
                    applyRangeChange(doc, sheetIndex, temp);
                    if (doc.isRecording()) {
                        doc.fireCommand(new CellMoveAction(chart, tempCell.getRow().getIndex(), tempCell.getIndex(), tempCell.getRange().clone(), 1));
                    }
                    tempCell.attachDoor(temp);
                    undoEvent.addChange(newTableSelection(chart, tempCell, redoEvent));
                    setObjectAtSelection(doc, sheetIndex, tempCell, formulaFlag, rowSpan);
                    applyCellStyle(doc, sheetIndex,
                            temp.getStartRow(), temp.getStartColumn(), cs);
                    style = tempCell.getTextStyle();
                    style.setPreferredWidth(tempCell.getPreferredWidth());
                    style.setSelected(selected);
                    style.setVertAlign(vertAlign);
                    style.setSmallCaps(smallCaps);
                    style.setSelection(ps);
                    continue;
                }
                PageLayout topCell = tempCell.getPrevious();
                if (topCell != null) {
                    app.format2.CellStyle topPs = topCell.getTextStyle().getSelection();
                    CellRange range = topCell.getRange();
                    CellRange temp = new CellRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(), boundaryRow - 1);
                    if (doc.isRecording()) {
                        doc.fireCommand(new CellMoveAction(chart, topCell.getRow().getIndex(), topCell.getIndex(), topCell.getRange().clone(), 1));
                    }
                    topCell.attachDoor(temp);
                    topCell.getTextStyle().setSelection(topPs);
                    undoEvent.addChange(newTableSelection(chart, topCell, redoEvent));
                }
                CellRange temp = new CellRange(i, boundaryRow, i, thisRange.getEndColumn());
                if (doc.isRecording()) {
                    doc.fireCommand(new CellMoveAction(chart, tempCell.getRow().getIndex(), tempCell.getIndex(), tempCell.getRange().clone(), 1));
                }
                tempCell.attachDoor(temp);
                undoEvent.addChange(newTableSelection(chart, tempCell, redoEvent));
                tempCell.getTextStyle().setSelection(ps);
            }
        }
    }

    /**
     * Checks that a group of cells can be widened together. They must share one start column and
     * not be split, and no row cells above the first or last cell may block the extension. A
     * single cell is checked with canExtendCell instead.
     */
    private static boolean canMergeCellGroup(ShapeNode chart, PageLayout[] thisCell, float width) {
        int count = thisCell.length;
        if (count == 1) {
            return canExtendCell(chart, thisCell[0], width);
        }
        int rowNum = thisCell[0].getRange().getStartColumn();
        int i;
        for (i = 0; i < count; i++) {
            if (thisCell[i].getRange().getStartColumn() != rowNum) {
                return false;
            }
        }
        // Split cells are continuations of another cell and cannot be resized independently.
        if (thisCell[0].isSplit()) {
            return false;
        }
        PageLayout topCell = thisCell[0].getPrevious();
        if (topCell == null) {
            CellRange range = thisCell[0].getRange();
            int startCol = range.getStartRow();
            int lastCol = range.getEndRow();
            int topRow = range.getStartColumn() - 1;
            for (i = startCol + 1; i <= lastCol; i++) {
                topCell = chart.getCellAt(i, topRow);
                if (topCell != null) {
                    return false;
                }
            }
        } else if (topCell.isSplit()) {
            return false;
        }
        PageLayout botCell = thisCell[count - 1];
        if (botCell.isSplit()) {
            // For a split last cell, the checks use the cell it was split from.
            botCell = botCell.getOrigin();
        }
        CellRange trange = botCell.getRange();
        PageLayout rightCell = chart.getCellAt(trange.getEndRow(), trange.getStartColumn());
        if (rightCell == null) {
            return false;
        }
        topCell = rightCell.getPrevious();
        if (topCell == null) {
            int startCol = trange.getStartRow();
            int lastCol = trange.getEndRow();
            int topRow = trange.getStartColumn() - 1;
            for (i = startCol + 1; i <= lastCol; i++) {
                if (chart.getCellAt(i, topRow) != null) {
                    return false;
                }
            }
        } else {
            topCell = topCell.getOrigin();
            CellRange range = botCell.getRange();
            CellRange range2 = topCell.getRange();
            // The preceding cell must end on the same row as the last cell, or the extension would
            // cut through it.
            if (range.getEndRow() != range2.getEndRow()) {
                return false;
            }
        }
        return true;
    }

    /**
     * A width of 0 means there is nothing to extend. Split cells are rejected. With no preceding
     * cell, extension is allowed only if no other spanned row has one either.
     */
    private static boolean canExtendCell(ShapeNode chart, PageLayout thisCell, float width) {
        if (width == 0.0F) {
            return false;
        }
        if (thisCell.isSplit()) {
            return false;
        }
        CellRange range = thisCell.getRange();
        int startCol = range.getStartRow();
        int lastCol = range.getEndRow();
        int topRow = range.getStartColumn() - 1;

        PageLayout topCell = thisCell.getPrevious();
        PageLayout rightCell;
        PageLayout nextThisCell;
        PageLayout nextCell;
        if (topCell == null) {
            for (int i = startCol + 1; i <= lastCol; i++) {
                // getCell is assumed to return a cell here. Unlike other lookups, the result is
                // not checked for null.
                rightCell = chart.getCellAt(i, topRow + 1);
                topCell = rightCell.getPrevious();
                if (topCell != null) {
                    return false;
                }
            }
            return true;
        }
        if (topCell.isSplit()) {
            return false;
        }
        range = topCell.getRange();
        int topCol = range.getEndRow();
        // The preceding cell must not reach past the last row of this cell.
        if (topCol > lastCol) {
            return false;
        }
        rightCell = chart.getCellAt(lastCol, topRow);
        if (rightCell == null) {
            return false;
        }
        nextThisCell = rightCell.getOrigin();
        range = nextThisCell.getRange();
        int trCol = range.getEndRow();
        if (trCol > lastCol) {
            return false;
        }
        // Only a positive width is compared against the preceding cell's width. A negative width
        // skips this check.
        if (width > 0.0F) {
            for (int j = startCol; j <= lastCol; j++) {
                nextCell = chart.getCellAt(lastCol, topRow);
                if (nextCell != null) {
                    float rowWidth = nextCell.getWidth();
                    if (rowWidth < width) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Gives every column of the cell the same accumulatedHeight. If any row's summed cell widths
     * then exceed maxWidth, the chart switches to size mode 3 and auto-size is turned off, before
     * the rows are laid out again.
     */
    public static void adjustRowHeights(ShapeNode chart, PageLayout cell,
                                        float accumulatedHeight, float maxWidth) {
        int topRow = cell.getRange().getStartColumn();
        int bottomRow = cell.getRange().getEndColumn();
        for (int i = topRow; i <= bottomRow; i++) {
            chart.setColumnWidthAt(i, accumulatedHeight);
        }
        ArrayList allRows = chart.getShapes();
        if (allRows != null) {
            int rows = allRows.size();
            if (rows > 0) {
                float totalLRunWidth = 0.0F;
                for (int j = 0; j < rows; j++) {
                    ContainerNode row = (ContainerNode) allRows.get(j);
                    int cellCount = row.getEntryCount();
                    float colWidth = 0.0F;
                    for (int k = 0; k < cellCount; k++) {
                        PageLayout tempCell = row.getChild(k);
                        if (tempCell != null) {
                            colWidth += tempCell.getTextStyle().getWidth();
                        }
                    }
                    totalLRunWidth = Math.max(totalLRunWidth, colWidth);
                }
                if (totalLRunWidth > maxWidth) {
                    chart.getObjectStyle().setSizeMode((byte) 3);
                    chart.getObjectStyle().setAutoSize(false);
                }
            }
        }
        TableHelper.layoutTableRows(chart);
        markFormatChanged(chart);
    }

    /**
     * Resizes all columns and rows of a table to match the given width
     * and row scale factor.
     *
     * @param dimWidth     new table width
     * @param dimHeight    scale factor for the row heights
     * @param colWidths    column widths array
     * @param rowHeights   row heights array
     * @param tableNode    the target table object
     * @param scaleColumns true to also adjust the table to its width afterwards
     */
    private static void resizeRows( float dimWidth, float dimHeight,
                                    float[] colWidths, float[] rowHeights,
                                    ShapeNode tableNode, boolean scaleColumns ) {

        ObjectStyle objStyle = tableNode.getStyle();
        float borderLineW = objStyle.getLineWidth();

        // switch to layout mode 3
        objStyle.setMode( (byte) 3 );

        // compute current table width from columns
        float currW = 0;
        int colCount = colWidths.length;
        for ( int c = 0; c < colCount; c++ ) {
            currW += colWidths[c];
        }

        // Exact float comparison: a width that differs from the column sum only by rounding still
        // takes the resize path.
        if ( dimWidth == currW && dimHeight == 1 ) {
            return;   // no change needed
        }

        // scale columns proportionally
        float colScale = dimWidth / tableNode.getWidth();

        for ( int c = 0; c < colCount; c++ ) {
            tableNode.setColumnWidthAt( c, (float) ( tableNode.getColumnWidth( c ) * colScale ) );
        }

        int rowCount = rowHeights.length;

        // Row heights are always rebuilt from the rowHeights array, not from the node's current
        // heights, so rowHeights must hold one entry per table row.
        if ( borderLineW > 0 ) {
            // adjust rows for border line widths
            for ( int r = 0; r < rowCount; r++ ) {
                LineStyle tmp;
                tmp =
                    tableNode.getRowAt( r ).getLineStyle();
                tmp.setStyleIndex( 0 );
                // The first and last rows lose 1.5 border widths, inner rows lose one. With a
                // height of 20, a border of 2 and a scale of 1, edge rows become 17 and inner rows
                // 18.
                if ( r == 0 || r == rowCount - 1 ) {
                    tableNode.setRowHeightAt( r, (float) ( ( rowHeights[r] - ( 1.5f * borderLineW ) ) * dimHeight ) );
                }
                else {
                    tableNode.setRowHeightAt( r, (float) ( ( rowHeights[r] - borderLineW ) * dimHeight ) );
                }
            }
        }
        else {
            for ( int r = 0; r < rowCount; r++ ) {
                tableNode.getRowAt( r ).getLineStyle().setStyleIndex( 0 );
                tableNode.setRowHeightAt( r, (float) ( rowHeights[r] * dimHeight ) );
            }
        }

        // recalculate layout and adjust to the table width
        TableHelper.layoutTableRows( tableNode );
        if ( scaleColumns ) {
            TableHelper.adjustHeight( tableNode, tableNode.getWidth() );
        }

        markFormatChanged( tableNode );
    }

    /**
     * Scales rows and columns of a table by independent scale factors.
     *
     * @param colScaleFactor multiplier for column widths
     * @param rowScaleFactor multiplier for row heights
     * @param colWidths      original column widths
     * @param rowHeights     original row heights
     * @param tableNode      the target table object
     * @param totalHeight    size passed on to the layout refresh
     */
    public static void scaleRowsAndColumns( float colScaleFactor, float rowScaleFactor,
                                            float[] colWidths, float[] rowHeights,
                                            ShapeNode tableNode, float totalHeight) {

        ObjectStyle objStyle = tableNode.getStyle();

        // switch to layout mode 3
        objStyle.setMode( (byte) 3 );

        // compute current table width
        float currW = 0;
        int colCount = colWidths.length;

        for ( int c = 0; c < colCount; c++ ) {
            currW += colWidths[c];
        }

        // This check runs after the layout mode is already set, so even a call that changes
        // nothing leaves the table in mode 3; currW is computed but unused.
        if ( colScaleFactor == 1 && rowScaleFactor == 1 ) {
            return;
        }

        // scale columns
        for ( int c = 0; c < colCount; c++ ) {
            // Columns scale from the node's current widths, while rows below scale from the passed
            // rowHeights; calling this twice compounds the column scaling but not the row scaling.
            tableNode.setColumnWidthAt( c, tableNode.getColumnWidth( c ) * colScaleFactor );
        }

        // scale rows
        int rowCount = rowHeights.length;

        for ( int r = 0; r < rowCount; r++ ) {
            tableNode.setRowHeightAt( r, rowHeights[r] * rowScaleFactor );
        }

        refreshLayout( tableNode, totalHeight );

        TableHelper.adjustHeight( tableNode, totalHeight );

        markFormatChanged( tableNode );
    }

    /**
     * Resizes the table by scaling its columns and rows
     * to match the given target dimensions.
     *
     * @param dimWidth  new table width
     * @param dimHeight new table height
     * @param tableNode the target table object
     */
    public static void resizeTable( float dimWidth, float dimHeight, ShapeNode tableNode ) {
        // switch to layout mode 3
        tableNode.getStyle().setMode( (byte) 3 );

        float currW = tableNode.getWidth();
        float currH = tableNode.getHeight();

        if ( dimWidth == currW && dimHeight == currH ) {
            return;
        }

        // compute scale factors
        float hScale = dimWidth / currW;
        // currW or currH of zero yields an infinite or NaN factor that is written into every
        // column and row.
        float vScale = dimHeight / currH;

        int rowCount = tableNode.getRowCount();
        int colCount = tableNode.getColumnCount();

        // scale all columns but the last one
        for ( int c = 0; c < colCount - 1; c++ ) {
            tableNode.setColumnWidthAt( c, tableNode.getColumnWidth( c ) * hScale );
        }

        // scale rows
        for ( int r = 0; r < rowCount; r++ ) {
            tableNode.setRowHeightAt( r, tableNode.getRowHeight( r ) * vScale );
        }

        TableHelper.layoutTableRows( tableNode );

        markFormatChanged( tableNode );
    }

    /**
     * Converts a range of paragraphs into a new table, one paragraph per cell.
     *
     * @param startCP        start character position
     * @param endCP          end character position
     * @param insertPos      position for insertion
     * @param mainDoc        the main document model
     * @param insertParams   table specification with rows/cols and distribution
     * @param totalWidth     width distributed over the columns, ignored if not positive
     * @param adjustSeries   true to copy the rows with series handling
     * @return               the newly created table object
     */
    public static ShapeNode insertTableRange( long startCP, long endCP,
                                              CellRef insertPos, DocumentModel mainDoc,
                                              TableSpec insertParams, float totalWidth,
                                              boolean adjustSeries ) {
        LinkController linkCtrl;

        linkCtrl = new LinkController( mainDoc );

        long linkStart = linkCtrl.findLinkStart( startCP, startCP );
        // Searches from endCP - 1, the last character inside the range, so a range of length zero
        // looks one character before startCP.
        long linkEnd = linkCtrl.findLinkEnd( endCP - 1, endCP - 1, endCP - 1 );

        // && binds tighter than ||, so this reads (linkStart != -1 && linkStart < startCP) ||
        // linkEnd > endCP: a link end past endCP sets the flag even when no link start was found.
        if ( linkStart != -1 && linkStart < startCP || linkEnd > endCP ) {
            // The flag is static and shared by every caller; each call to this method overwrites
            // it before the table is built.
            editingLocked = true;
        }
        else {
            editingLocked = false;
        }

        ShapeNode tableObj;
        try {
            mainDoc.beginBatch();

            // resolve cell range
            int paraStart;
            int paraEnd;
            TextRun cp;
            cp = Searcher.findRun( mainDoc, startCP,
                                                    ( endCP - startCP ) );
            paraStart = (int) cp.findIndexAt( mainDoc, startCP );
            paraEnd = (int) cp.findIndexAt( mainDoc, endCP );

            // get cell format manager
            CellFormat cellFmt;
            cellFmt = mainDoc.getEditor();

            DoorData srcCell;
            srcCell = cp.getDoorData( mainDoc );

            // obtain sheet model
            int tableIdx;
            // The index returned here is used as the index of the new sheet, so it must be read
            // before any table is added to the document.
            tableIdx= TableHelper.getRowCount( mainDoc );

            SheetModel2 sheet;
            sheet= TableHelper.getSheetAt( mainDoc, tableIdx);

            DoorData srcDoors;
            srcDoors = sheet.getDoorData();

            Integer rowIdx;
            rowIdx = paraStart;

            int rows, cols;
            rows = insertParams.getRowCount();
            // getLastColumn is zero-based, hence the + 1; with a last column of 2 the table has 3
            // columns.
            cols = insertParams.getLastColumn() + 1;

            // determine default cell style
            int defaultStyleIdx;
            defaultStyleIdx = createDefaultCellFormat( mainDoc, tableIdx,
                false );

            // copy content rows to insertion range
            if ( adjustSeries ) {

                for (int r= 0; r < rows; ++r) {
                    for (int c= 0; c < cols; ++c) {
                        // temp[0] is filled by copyRowsWithSeries with the last paragraph it
                        // consumed, so the next cell starts right after it and one cell may take
                        // several paragraphs.
                        int[] temp = {rowIdx, paraEnd};
                        RowSpanElement copied = copyRowsWithSeries(mainDoc, srcCell,
                            srcDoors, rowIdx, temp);
                        Integer lastRow = temp[0];

                        // apply default style and copied content
                        sheet.setCellEntry( r, c, defaultStyleIdx );
                        TableHelper.setCellValueStyle( sheet, r, c, copied );
                        rowIdx = lastRow.intValue() + 1;
                    }
                }
            }
            else {
                for ( int r = 0; r < rows; ++r ) {
                    for ( int c = 0; c < cols; ++c ) {
                        RowSpanElement copied = copyRows( mainDoc, srcCell, srcDoors,
                                           rowIdx );

                        // apply default style and copied content
                        sheet.setCellEntry( r, c, defaultStyleIdx );
                        TableHelper.setCellValueStyle( sheet, r, c, copied );
                        // Without series handling each cell takes exactly one paragraph, so rows *
                        // cols paragraphs are read starting at paraStart.
                        rowIdx = rowIdx.intValue() + 1;
                    }
                }
            }

            // reset row styles and heights
            for ( int r = 0; r < rows; ++r ) {
                resetCellStyleWithUndo( mainDoc, tableIdx, r, true );
                setRowHeight( mainDoc, tableIdx, r, 0 );
            }

            // distribute column widths
            if ( totalWidth > 0 ) {
                for ( int c = 0; c < cols - 1; ++c ) {
                    setColumnWidth( mainDoc, tableIdx, c,
                                      totalWidth / ( cols - 1 ) );
                }

                setColumnWidth( mainDoc,tableIdx, cols - 1, 12 );
            }

            // register new table object
            String blanktext;
            blanktext = "\n";

            tableObj = new TableObject( startCP, tableIdx, 0, 0,
                                        rows - 1, cols - 1 );

            TableHelper.resetTableStyle( tableIdx, mainDoc );

            int objectID;
            // The returned ID is stored as the value of sprm 16048 on the right run below, which
            // is how removeTable later finds this object again.
            objectID = mainDoc.getDocument().addObject( 89, tableObj );

            // attach object and build paragraph content
            tableObj.setDocument( mainDoc );
            tableObj.setAlignParams( new AlignParams( tableObj ) );
            tableObj.getSelectedShapes();

            ChangeEvent2 changeEvent;
            changeEvent = new ChangeEvent2( mainDoc,startCP, 1, 1, 0);

            TextRun[] insertRuns = { cp };
            changeEvent.setRuns( insertRuns );

            TextRun[] tmpRun;
            tmpRun = TextEditUtil.insertText(changeEvent, blanktext, insertPos);

            TextRun tmpRunLeft = tmpRun[0];
            TextRun tmpRunRight = tmpRun[1];

            // Sprm -311 with value 0 is added to the left run's paragraph sprms, while the right
            // run keeps the object reference.
            short[] sprms = SprmUtil.buildSprm( tmpRunLeft.getParagraphSprms(mainDoc), -311, 0 );

            short[] spes = SprmUtil.buildSprm(tmpRunRight.getAttrs(), 16048, objectID );
            tmpRunRight.setAttrs(spes);

            tableObj.setTextRun(tmpRunLeft);
            AttributeSet2 sprmset = new AttributeSet2(sprms);
            if (tableObj.getStyle().getMode() == 0) {
                cellFmt.mergeAttributes(sprmset, 0);
            }
            else {
                cellFmt.mergeAttributes(sprmset, 2);
            }
            cellFmt.applyAttributes(sprmset, 0);
            tmpRunLeft.setPosition(cellFmt.createAttributes(tmpRunLeft, null, sprmset), mainDoc);
            // The left run gets the same sprms as the right run, replacing the paragraph sprms
            // used to build its attributes just above.
            tmpRunLeft.setAttrs(spes);

            // update cell content references
            TextRun[][] cellContent = new TextRun[1][2];

            cellContent[0][0] = tmpRunLeft;
            cellContent[0][1] = tmpRunRight;

            // record undo action for table creation
            if (mainDoc.isRecording()) {
                mainDoc.fireCommand(new TableChangeAction( mainDoc, tableObj, startCP,
                        endCP, cellContent, true, 1, adjustSeries ) );
            }

            // Passes paraEnd - paraStart as the paragraph count, one less than
            // insertSingleRowTable passes for the same range.
            updateCellData(startCP, cp, paraStart, changeEvent, cellContent, paraEnd - paraStart);

            // apply layout mode and column widths
            if ( insertParams != null ) {
                if ( insertParams.getWidthMode() == 0 ) {
                    if ( insertParams.getColumnWidth() > 0 ) {
                        // Every column gets the same percentage value from the spec; mode 3 is set
                        // before applyPercentages so the percentages take effect.
                        tableObj.getStyle().setMode( (byte) 3 );

                        int colCnt;
                        colCnt = tableObj.getColumnCount();

                        float[] percentages = new float[ colCnt ];
                        for ( int ltmp = 0; ltmp < colCnt; ++ltmp ) {
                            percentages[ltmp] =
                                insertParams.getColumnWidth();
                        }

                        applyPercentages( tableObj, percentages );
                    }
                    else {
                        tableObj.getStyle().setMode( (byte) 4 );
                    }
                }
                else if ( insertParams.getWidthMode() == 1 ) {
                    tableObj.getStyle().setMode( (byte) 0 );
                }
                else if ( insertParams.getWidthMode() == 2 ) {
                    tableObj.getStyle().setMode( (byte) 1 );
                }
            }

            int indent = CellHelper.getCellIndent(mainDoc, endCP);

            // Only an indent value of 4 is copied into the border mode of every cell; other values
            // leave cell borders unchanged.
            if ( indent == 4 ) {
                for ( int r = 0; r < rows; ++r ) {
                    for ( int c = 0; c < cols; ++c ) {
                        tableObj.getCellAt( r,c).getCellStyle().setBorderMode( (byte) indent );
                    }
                }
            }

            tableObj.getStyle().setCommitted(true);

            ( (WpDocument) mainDoc).fireInsertUpdate(changeEvent);

            cellFmt.endEdit();
        }
        finally {
            // endUpdate runs even if building the table fails, so a beginUpdate is never left
            // open; addTable below runs only on success.
            mainDoc.endBatch();
        }

        // notify observers
        TableHelper.addTable( mainDoc, tableObj );

        return tableObj;
    }

    /**
     * Moves the cell content into the document, limiting the count
     * when the range reaches the row limit of the text run.
     *
     * @param startCP     start character position
     * @param cp          text run at the cell location
     * @param paraStart   paragraph start index
     * @param changeEvent the change event to record
     * @param cellContent the cell content array
     * @param offset      number of paragraphs in the range
     */
    private static void updateCellData( long startCP, TextRun cp,
                                        int paraStart, ChangeEvent2 changeEvent,
                                        TextRun[][] cellContent, int offset ) {
        int ltmp = paraStart + offset - 1;
        int endlimit;
        endlimit = ( (RowSpanElement) cp ).getRowLimit();

        // The count is capped so the replaced paragraphs never run past the text run's row limit;
        // a range reaching the limit uses endlimit - 1 instead of offset.
        if ( ltmp >= endlimit ) {
            BorderResolver.replaceContent( startCP, cp, paraStart, cellContent,
                              endlimit - 1, changeEvent );
        }
        else {
            BorderResolver.replaceContent( startCP, cp, paraStart, cellContent,
                              offset, changeEvent );
        }
    }

    /**
     * Returns the paragraph index at the given character position.
     *
     * @param mainDoc the main document model
     * @param shape   the character position
     * @param cp      the length of the range to search
     * @return        the paragraph index
     */
    public static int getRowIndex(DocumentModel mainDoc, long shape, long cp) {

        TextRun cp2;

        cp2 = Searcher.findRun( mainDoc, shape,cp);

        return (int) cp2.findIndexAt(mainDoc, shape);
    }

    /**
     * Converts a range of paragraphs into a single-row table with two cells,
     * registering it as a shape object and updating the document model.
     *
     * @param startCP        start character position
     * @param endCP          end character position
     * @param insertPos      position for insertion
     * @param mainDoc        the main document model
     * @param insertParams   table specification with rows/cols and distribution
     * @return               the newly created single-row table
     */
    public static ShapeNode insertSingleRowTable( long startCP, long endCP,
            CellRef insertPos,
            DocumentModel mainDoc,
            TableSpec insertParams) {
        ShapeNode tableObj;

        try {

            mainDoc.beginBatch();

            // get cell format manager
            CellFormat cellFmt;

            cellFmt = mainDoc.getEditor();

            // resolve cell range
            TextRun cp;
            cp = Searcher.findRun( mainDoc, startCP,
                                                    ( endCP - startCP ) );

            int paraStart;
            int paraEnd;
            paraStart = (int) cp.findIndexAt( mainDoc, startCP );
            paraEnd = (int) cp.findIndexAt( mainDoc, endCP );

            DoorData srcCell;
            srcCell = cp.getDoorData( mainDoc );

            // obtain sheet model
            int tableIdx;

            tableIdx= TableHelper.getRowCount( mainDoc );

            DoorData srcDoors;
            srcDoors = TableHelper.getDoorsAt( tableIdx, mainDoc );

            SheetModel2 sheet;
            sheet= TableHelper.getSheetAt( mainDoc, tableIdx);

            initTableStyle( mainDoc, tableIdx, toCellStyle( mainDoc.getDocument() ), true );

            // Sets paired integer and float attributes in group 203 before any cell is filled, so
            // the default cell format computed next sees them.
            srcDoors.setInt( 203, 18, 0 );
            srcDoors.setFloat( 203, 20, 0.5f );
            srcDoors.setInt( 203, 21, 0 );
            srcDoors.setFloat( 203, 23, 0.5f );

            // compute default cell style
            int defaultStyleIdx;
            defaultStyleIdx = createDefaultCellFormat( mainDoc, tableIdx,
                false );

            int[] temp = new int[1];
            temp[0] = 0;

            // first cell takes all paragraphs but the last, second cell the last one
            TableHelper.setCellValueStyle( sheet, 0, 0, copyRowsWithHeader( mainDoc, srcCell, srcDoors,
                  paraStart, paraEnd - 1, temp ) );
            sheet.setCellEntry( 0, 0, defaultStyleIdx );
            // The second cell always holds just the paragraph at paraEnd and gets no explicit cell
            // style.
            TableHelper.setCellValueStyle( sheet, 0, 1, copyRows( mainDoc, srcCell, srcDoors, paraEnd ) );

            setRowHeight( mainDoc, tableIdx, 0, 0 );

            resetCellStyleWithUndo( mainDoc,tableIdx, 0, true);

            // create table object
            String blanktext;
            blanktext = "\n";

            tableObj = new TableObject( startCP, tableIdx, 0, 0, 0, 1 );

            TableHelper.resetTableStyle( tableIdx, mainDoc );

            int objectID;
            objectID = mainDoc.getDocument().addObject( 89, tableObj );

            tableObj.setDocument( mainDoc );
            tableObj.setAlignParams( new AlignParams( tableObj ) );
            tableObj.getSelectedShapes();

            ChangeEvent2 changeEvent;

            changeEvent = new ChangeEvent2( mainDoc,startCP, 1, 1, 0);

            TextRun[] insertRuns = { cp };
            changeEvent.setRuns( insertRuns );

            TextRun[] tmpRun;
            tmpRun = TextEditUtil.insertText(changeEvent, blanktext, insertPos);

            TextRun tmpRunLeft = tmpRun[0];
            TextRun tmpRunRight = tmpRun[1];

            short[] sprms = SprmUtil.buildSprm( tmpRunLeft.getParagraphSprms(mainDoc), -311, 0 );

            short[] spes = SprmUtil.buildSprm(tmpRunRight.getAttrs(), 16048, objectID );
            tmpRunRight.setAttrs(spes);

            tableObj.setTextRun(tmpRunLeft);
            AttributeSet2 sprmset = new AttributeSet2(sprms);
            if (tableObj.getStyle().getMode() == 0) {
                cellFmt.mergeAttributes(sprmset, 0);
            }
            else {
                cellFmt.mergeAttributes(sprmset, 2);
            }
            cellFmt.applyAttributes(sprmset, 0);
            tmpRunLeft.setPosition(cellFmt.createAttributes(tmpRunLeft, null, sprmset), mainDoc);
            tmpRunLeft.setAttrs(spes);

            // update cell content references
            TextRun[][] cellContent = new TextRun[1][2];

            cellContent[0][0] = tmpRunLeft;
            cellContent[0][1] = tmpRunRight;

            // record undo action for table creation
            if (mainDoc.isRecording()) {
                mainDoc.fireCommand(new TableChangeAction( mainDoc, tableObj, startCP,
                        endCP, cellContent, temp[0] == 1, 1, false ) );
            }

            updateCellData(startCP, cp, paraStart, changeEvent, cellContent, paraEnd - paraStart + 1);

            // apply layout mode and column widths
            if ( insertParams != null ) {
                if ( insertParams.getWidthMode() == 0 ) {
                    if ( insertParams.getColumnWidth() > 0 ) {
                        tableObj.getStyle().setMode( (byte) 3 );

                        int colCnt;
                        colCnt = tableObj.getColumnCount();

                        float[] percentages = new float[ colCnt ];
                        for ( int ltmp = 0; ltmp < colCnt; ++ltmp ) {
                            percentages[ltmp] =
                                insertParams.getColumnWidth();
                        }

                        applyPercentages( tableObj, percentages );
                    }
                    else {
                        tableObj.getStyle().setMode( (byte) 4 );
                    }
                }
                else if ( insertParams.getWidthMode() == 1 ) {
                    tableObj.getStyle().setMode( (byte) 0 );
                }
                else if ( insertParams.getWidthMode() == 2 ) {
                    tableObj.getStyle().setMode( (byte) 1 );
                }
            }

            tableObj.getStyle().setCommitted(true);

            ( (WpDocument) mainDoc).fireInsertUpdate(changeEvent);

            cellFmt.endEdit();
        }
        finally {
            mainDoc.endBatch();
        }

        // refresh view and register table
        long start;
        start = tableObj.getStartOffset();
        ViewRefresher.refreshRange( mainDoc, start,
                                             tableObj.getEndOffset() - start );

        ShapeNode parent;
        parent = (ShapeNode) tableObj.getParentNode();

        // A table nested in another table is refreshed through its enclosing cell; a top-level
        // table invalidates its anchor character and everything after its end.
        if ( parent != null ) {
            // refresh the cell of the enclosing table
            PageLayout nd;
            nd = parent.getCellAtOffset( startCP, mainDoc );

            ArrayList<PageLayout> view;
            view = new ArrayList<PageLayout>( 1 );
            view.add( nd );

            ViewRefresher.refreshCells( mainDoc, parent.getAnchor().getPosition(),
                                             view );
        }
        else {
            ViewRefresher.invalidateRange( (WpDocument) mainDoc, startCP, 1 );
            ViewRefresher.invalidateFrom( (WpDocument) mainDoc, tableObj.getEndOffset() );
        }

        TableHelper.addTable( mainDoc, tableObj );

        return tableObj;
    }

    /**
     * Removes a table object from the document, putting its cell content
     * back as plain paragraphs, and optionally removes nested tables as well.
     *
     * @param obj             the table object to remove
     * @param levelByLevel   true to remove nested tables recursively
     */
    public static void removeTable( ShapeNode obj,
                                            boolean levelByLevel) {
        long start;
        start = obj.getStartOffset();

        long end;
        end = obj.getEndOffset();

        DocumentModel doc;
        doc = obj.getDoor();

        int keepnode;
        // Reads the object ID that insertion stored under sprm 16048 on the owning run; it is used
        // to clear the object store entry after removal.
        keepnode = ShortPairTable.lookup( obj.getOwner().getSprms(), 16048 );

        try {
            // begin edit
            doc.beginBatch();

            ShapeNode table;
            table= (ShapeNode) obj.getParentNode();

            TextRun cp;

            // A top-level table finds its run from the document, a nested one from the enclosing
            // cell's content; either way the run must be a RowSpanElement for the casts below.
            if ( table == null ) {
                cp = TextEditUtil.getRunAt( doc, start );
            }
            else {
                cp = (RowSpanElement)
                     table.getCellAtOffset( start, doc ).getContent();
            }

            int selection;
            selection = Searcher.findParagraph( doc,
                                                       ( (RowSpanElement) cp ).getParagraphs(),
                                                       ( (RowSpanElement) cp ).getStartParagraph( doc ),
                                                       ( (RowSpanElement) cp ).getEndParagraph( doc ),
                                                       start );

            DoorData sheet;
            sheet= TableHelper.getDoorsAt( obj.getIndex(), doc );

            int rcnt;
            rcnt = obj.getCount();

            int length;
            length = 0;

            ArrayList savecp;
            savecp = new ArrayList();

            // start and end paragraph of each cell, -1 for cells without content
            int[][][] spcs = new int[rcnt][obj.getSpan() + 1][2];
            for ( int rindx = 0; rindx < rcnt; rindx++ ) {
                for ( int cindx = 0; cindx < obj.getSpan() + 1; cindx++ ) {
                    spcs[rindx][cindx][0] = -1;
                    spcs[rindx][cindx][1] = -1;
                }
            }

            ArrayList alltables = new ArrayList();

            // collect the paragraphs of every cell
            for ( int rindx = 0; rindx < rcnt; rindx++ ) {
                ContainerNode row;
                row = obj.getRowAt( rindx );

                int cellCount;
                cellCount = row.getEntryCount();

                for ( int cindx = 0; cindx < cellCount; cindx++ ) {
                    Object content = row.getChild( cindx ).getContent();

                    if ( content != null ) {
                        RowSpanElement ocp = (RowSpanElement) content;
                        int rspan = ocp.getStartParagraph( doc );
                        int cspan = ocp.getEndParagraph( doc );
                        spcs[rindx][cindx][0] = rspan;
                        spcs[rindx][cindx][1] = cspan;

                        // The end paragraph is exclusive: a cell spanning paragraphs 4 to 7 saves
                        // paragraphs 4, 5 and 6.
                        for ( ; rspan < cspan; rspan++ ) {
                            ShapeNode cinftab;
                            // Tables anchored inside cell paragraphs are collected so they can be
                            // removed after this one when levelByLevel is true.
                            cinftab = TableHelper.createTableFromCell( (ObjectAnchor) CellLookup.getItem(
                                sheet, rspan, 0 ),doc );

                            if ( cinftab != null ) {
                                alltables.add( cinftab );
                            }

                            int addNoEnter;
                            addNoEnter = CellLookup.getItemCount( sheet,
                                    rspan );

                            TextRun[] temp = new TextRun
                                                           [addNoEnter];
                            for ( int i1 = 0; i1 < addNoEnter; i1++ ) {
                                temp[i1] = (TextRun) CellLookup.getItem(
                                    sheet,
                                    rspan,
                                    i1);
                            }

                            savecp.add( temp );
                        }
                    }
                }
            }

            int length2;

            length2 = savecp.size();

            TextRun[][] cellContent = new TextRun[ length2 ][];
            for ( int kk = 0; kk < length2; kk++ ) {
                cellContent[kk] = (TextRun[]) savecp.get(kk);
            }

            // build change event for the view
            ChangeEvent2 changeEvent;

            changeEvent = new ChangeEvent2( doc,start, end -
                start,
                1, 0 );

            TextRun[] tmpruns = { cp };

            changeEvent.setRuns( tmpruns );

            Object edit = null;

            // record undo action for table removal
            if ( doc.isRecording() ) {
                // The undo action is recorded before the content is replaced, so it captures the
                // state the table still holds.
                doc.fireCommand(new TableChangeAction(
                    doc, cp,
                    obj, start, end, selection,
                    1, cellContent.length, spcs, keepnode,
                    2 ) );
            }

            BorderResolver.replaceContent( start, cp,
                                          selection,
                                          cellContent, 1, changeEvent );

            // update document and fire change event
            ( (WpDocument) doc).fireInsertUpdate( changeEvent );

            TableHelper.getTableList( doc
                ).remove( obj );

            // The object store entry is cleared only if present, so removing a table twice does
            // not fail here.
            if ( CellLookup.getItem( doc.getDocument(),
                                   89, keepnode ) != null ) {
                CellLookup.setItem( doc, doc.getDocument(), 89,
                                            keepnode, null );
            }

            // Nested tables are removed after this table's content is restored, each inside its
            // own update; alltables is never null here.
            if ( levelByLevel && alltables != null ) {
                for (int i2 = 0, length3 = alltables.size(); i2 < length3; i2++) {
                    if ( alltables.get( i2 ) != null ) {
                        removeTable(
                            (ShapeNode) alltables.get( i2 ), true );
                    }
                }

                alltables.clear();
            }
        }
        finally {
            doc.endBatch();
        }
    }

    /**
     * Checks if a table has any content outside of the specified row range.
     *
     * @param tabledir the table shape to check
     * @param topsheetindex the top row index (inclusive)
     * @param bottomsheetindex the bottom row index (inclusive)
     * @param selection the cell selection index
     * @return true if content exists outside the specified row range
     */
    protected static boolean hasContentOutside( ShapeNode tabledir,
                                       int topsheetindex,
                                       int bottomsheetindex,
                                       int selection ) {
        int top;
        top = tabledir.getFirstRow();

        int bottom;
        bottom = tabledir.getLastRow();

        DocumentModel doc;
        doc = tabledir.getDoor();

        int col;
        col = tabledir.getIndex();

        // Only rows between the table's start and end rows are checked, so content outside that
        // span is never seen.
        for ( int ii = top; ii <= bottom; ii++ ) {
            if ( ( ii < topsheetindex || ii > bottomsheetindex )
                 && getCellObject( doc,col,ii,selection ) != null ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Applies alternating row and column sizes to create a striped table pattern.
     *
     * @param tableNode      the table object to modify
     * @param oddColWidth    width for the first and every second column after it
     * @param evenColWidth   width for the other columns, 0 to use oddColWidth
     * @param oddRowHeight   height for the first and every second row after it
     * @param evenRowHeight  height for the other rows, 0 to use oddRowHeight
     */
    public static void applyAlternatingSizes(ShapeNode tableNode, float oddColWidth, float evenColWidth,
         float oddRowHeight, float evenRowHeight) {

        tableNode.getStyle().setMode( (byte) 3 );

        // Refresh is turned off before the sizes change; layoutTableRows below recomputes the
        // layout once at the end.
        tableNode.getStyle().setNeedsRefresh( false );

        int rows, cols;
        rows = tableNode.getRowCount();
        cols = tableNode.getColumnCount();

        for (int i = 0; i < rows; i++) {
            ContainerNode aRow = tableNode.getRowAt(i);

            LineStyle dl = aRow.getLineStyle();
            dl.setStyleIndex( 1 );
            dl.setVisible(false);

            float rowHeight;
            // Index 0 counts as odd: rows 0, 2, 4 take oddRowHeight, and rows 1, 3 take
            // evenRowHeight unless it is 0.
            if ( i % 2 == 0 ) {
                rowHeight = oddRowHeight;
                tableNode.setRowHeightAt( i, rowHeight );
            }
            else {
                if ( evenRowHeight != 0 ) {
                    rowHeight = evenRowHeight;
                    tableNode.setRowHeightAt( i, rowHeight );
                }
                else {
                    rowHeight = oddRowHeight;
                    tableNode.setRowHeightAt( i, rowHeight );
                }
            }

            int cellCount;
            cellCount = aRow.getEntryCount();

            for ( int j = 0; j < cellCount; j++ ) {
                aRow.getChild( j ).getCellStyle().setFillPattern( 1 );
            }
        }

        // set sizes for columns
        for ( int i = 0; i < cols; i++ ) {
            if ( i % 2 == 0 ) {
                tableNode.setColumnWidthAt( i, oddColWidth );
            }
            else {
                if ( evenColWidth != 0 ) {
                    tableNode.setColumnWidthAt( i,
                                              evenColWidth );
                }
                else {
                    tableNode.setColumnWidthAt( i,
                                              oddColWidth );
                }
            }
        }

        TableHelper.layoutTableRows( tableNode );

        markFormatChanged( tableNode );
    }

    /**
     * Always returns null.
     *
     * @param obj           the reference object
     * @param nd            the current cell
     * @param paraIterator  another cell
     * @return              null
     */
    public static PageLayout[][] getBorderStyles( ShapeNode obj,
                                               PageLayout nd,
                                               PageLayout paraIterator) {
        return null;
    }

    /**
     * Clears the style flag of a cell and removes the cell object
     * at its position in the table's sheet.
     *
     * @param doc      the document model
     * @param obj      the sheet table object
     * @param nd       the cell to reset
     */
    public static void resetCellStyle(DocumentModel doc, ShapeNode obj, PageLayout nd) {

        nd.getCellStyle().setHasStyle( false );

        SheetModel2 sheet = TableHelper.getSheetAt( doc, obj.getIndex() );
        CellRange range = nd.getRange();

        // Passing null clears the cell object at the cell's row and column in the sheet.
        replaceCellObjectWithUndo( doc, sheet, range.getRow(),
                                range.getColumn(), null );
    }

    /**
     * Clears the highlight of a cell, recording an undo action if enabled.
     *
     * @param doc      the document model
     * @param tablenode the sheet table object
     * @param cell     the cell to clear
     */
    public static void clearCellFormat(DocumentModel doc, ShapeNode tablenode,
                                        PageLayout cell ) {
        // add undo action if active
        if ( doc.isRecording() ) {
            // The old highlight state and colour are recorded before being cleared so undo can
            // restore them.
            doc.fireCommand(new TableStateAction( cell,
                                                                    cell.getCellStyle().isHighlighted(),
                                                                    false,
                                                                    cell.getCellStyle().getHighlightColor(),
                                                                    0 ) );
        }

        // reset highlight flag and color
        cell.getCellStyle().setHighlighted(false);
        cell.getCellStyle().setHighlightColor(0);
    }

    /**
     * Clears the given range of tables, optionally only when the
     * application options allow it.
     *
     * @param startRow       the start position
     * @param endRow         the end position
     * @param doc            the document model
     * @param level          true to check the options first
     */
    public static void refreshIfEnabled(long startRow, long endRow, DocumentModel doc, boolean level) {

        boolean ret = true;

        if (level) {
            ret = doc.getMainControl().getView().getSettings().getTableOptions().isAutoClearEnabled();
        }

        if (ret) {
            TableHelper.clearRangeInTable( startRow, endRow, doc );
        }
    }

    /**
     * Applies the given row heights to the table holding the ranges,
     * then splits the cell range.
     *
     * @param actionEvent  the triggering action context
     * @param sheetModel   the document model
     * @param range        array of range positions
     * @param actionEvent2 true to apply the row heights
     * @param level        the number of rows involved
     * @param selection    the cell selection index
     * @param rheight      array of row heights to apply
     */
    public static long[] adjustSpans(ActionContext actionEvent, DocumentModel sheetModel,
                long[] range, boolean actionEvent2,
                int level,
                int selection,
                float[] rheight ) {

        // Heights are applied only when requested, more than one row is involved and the row count
        // covers at least half the range entries; otherwise the range goes straight to splitting.
        if ( actionEvent2 && level > 1 && level >=
            range.length / 2 ) {

            int l = rheight.length;

            // find the table
            ShapeNode tableshape =
                            TableHelper.getTableForRanges( sheetModel, range );

            if ( tableshape == null ) {
                // Without a table holding the ranges, the range comes back unchanged and is not
                // split.
                return range;
            }

            ContainerNode targetrow =
                tableshape.getRowAtOffset( range[0], sheetModel );
            int startRow = targetrow.getIndex();

            // change the height of the rows
            if ( range.length != 2 ||
                targetrow.getLineStyle().getWidth() != 0 ) {
                for (int i = 0; i < l; i++) {
                    // Merged rows, and rows whose height at index i is zero, keep their height.
                    // The zero check reads index i while the write uses startRow + i, so both line
                    // up only when startRow is 0.
                    if ( tableshape.getRowAt(
                        startRow + i).getLineStyle().getMergeType() != 1 &&
                        tableshape.getRowHeight(
                            i) != 0) {
                        tableshape.setRowHeightAt(
                            startRow + i, rheight[i] );
                    }
                }
            }
        }

        return splitCellRange( actionEvent, sheetModel,
                             range, actionEvent2, level, selection );
    }

    /**
     * Entry point: split cell range(s). The (ranges, byRow, span, count)
     * tuple fully specifies the operation.
     *
     * @return the new range limits
     */
    public static long[] splitCellRange(TextEditor editor, DocumentModel2 doc,
                                        long[] ranges, boolean byRow, int span, int count) {
        // The list formatter is suspended while cells change and resumed in the finally block;
        // list indices are gathered both before and after so the final update covers items that
        // moved.
        CellFormatter cf = DocumentHelper2.hasComponentAt(6, doc) ? (CellFormatter) doc.getHandler(6) : null;
        ArrayList<Integer> cfList = new ArrayList<>();
        ShapeNode table = null;

        try {
            int shapeIndex = 0;
            // Every exit path, including the early returns, reaches endUpdate in the finally
            // block, keeping beginUpdate and endUpdate paired.
            doc.beginUpdate();

            long start = ranges[0];
            table = TableHelper.getTableForRanges(doc, ranges);
            if (table == null) {
                return ranges;
            }

            if (cf != null) {
                long[] listRngs = new long[]{table.getStartOffset(), table.getEndOffset()};
                ArrayList<Integer> indices = ListNumbering.buildRangeIndexes(doc, listRngs[0], listRngs[1], null);
                ListNumbering.queueListUpdate(doc, cf, listRngs, indices, true, true);
                if (indices != null) {
                    int ls = indices.size();
                    for (int ii = 0; ii < ls; ++ii) {
                        cfList.add(indices.get(ii));
                    }
                }
                cf.suspend();
            }

            if (doc.isRecordingUndo()) {
                doc.addEdit(new CellRefAction(table));
            }

            PageLayout cell = table.getCellAtOffset(start, doc);
            int rowIndex = cell.getRow().getIndex();

            // One entry per start/end pair in ranges. Every entry is read from the same start
            // offset, so all entries hold the same column index.
            int[] colIndex = new int[ranges.length / 2];
            for (int i = 0; i < colIndex.length; i++) {
                colIndex[i] = table.getCellAtOffset(start, doc).getIndex();
            }

            // Length from the first offset to the last one, at least 1, so an empty selection
            // still yields a usable text event.
            long len = ranges[ranges.length - 1] - start;
            if (len < 1) {
                len = 1;
            }

            TextEvent before = newRangeAt(doc, start, len, 4);
            TextEvent after = null;
            int[][] oldRect = null;
            int[][] newRect = null;

            boolean singleCell = isSingleCell(doc, table, ranges);
            boolean hasDoorsRef = false;

            if (editor == null) {
                editor = EditorManager.getEditor(((WpDocument) doc).getOwner());
            }
            int[] cornerInfo = table.getAttributes().getBorderStyle();
            // Border references are only looked up when the table's first border style value is in
            // 1..105; the same test later decides whether borders are applied again.
            if (cornerInfo[0] <= 105 && cornerInfo[0] > 0) {
                int endColIndex = 0;
                Doors doors = TableHelper.getSheetAt(doc, table.getIndex()).getDoors();
                Object[][] top = (Object[][]) doors.getProperty(203, 35);
                Object[][] bottom = (Object[][]) doors.getProperty(203, 36);

                int[] rc = cell.getTextStyle().getGridPosition(table, cell);
                int gridRow = rc[0];
                int gridCol = rc[1];

                if (top != null) {
                    // Reads the row of the grid at gridRow, which must exist in the top or bottom
                    // array. The bottom array is only scanned when top is null.
                    for (int i = 0; i < top[gridRow].length; i++) {
                        if (top[gridRow][i] != null) {
                            endColIndex = 1;
                            break;
                        }
                    }
                } else if (bottom != null) {
                    for (int i = 0; i < bottom[gridRow].length; i++) {
                        if (bottom[gridRow][i] != null) {
                            endColIndex = 1;
                            break;
                        }
                    }
                }
                if (top != null || bottom != null) {
                    hasDoorsRef = true;
                }
            }
            boolean singleCellhasDoorsRef = false;

            // A split over the whole table skips the grouped-cell check below
            if (table.getStartOffset() == ranges[0] && table.getEndOffset() == ranges[1]) {
                singleCellhasDoorsRef = true;
            }
            // A grouped cell is handled like a cell with border references
            if (table != null && singleCellhasDoorsRef == false) {
                FtRangeAttr ftRange = (FtRangeAttr) doc.getElementAt(table.getStartOffset());
                AttrStyleManager sm = (AttrStyleManager) doc.getStyleManager();
                int attrCode = sm.getAttributeId(ftRange);
                int attrIndex = sm.getAttributeIndex(attrCode);
                // Integer.MIN_VALUE here means the attribute is not set; any other value makes the
                // table go the border-reference path.
                if (sm.getAttribute(attrIndex, -307) != Integer.MIN_VALUE) {
                    hasDoorsRef = true;
                }
            }

            // Column splits over more than one cell, or any split of a table with border
            // references, go through the selected rectangles; the rest work on a single cell or
            // group.
            if (!byRow && !singleCell || hasDoorsRef) {
                if (doc.isRecordingUndo()) {
                    after = newRangeAt(doc, start, len, 4);
                    doc.addEdit(new ActionCommand(table, after, 9, 0));
                }

                newRect = mapRangesToSpans(doc, table, ranges);
                normalizeCellRects(table, newRect);

                if (newRect.length == 1 && span > 1) {
                    ContainerNode selRow = table.getRowAt(newRect[0][0]);
                    PageLayout firstCell = selRow.getChild(newRect[0][1]);
                    PageLayout lastCell = selRow.getChild(newRect[0][2]);
                    CellRange range = firstCell.getRange();
                    if (range.getRowCount() > 1) {
                        int startRow = range.getStartRow();
                        int startCol = range.getStartColumn();
                        int endRow = range.getEndRow();
                        int endCol = lastCell.getRange().getEndColumn();
                        int[][] rows = new int[range.getRowCount()][3];
                        // Cells are split from the bottom row upward, so the rows still to be
                        // handled keep their indices.
                        for (int i = endRow; i > startRow; i--) {
                            splitCell(doc, table, table.getCellAt(i, startCol), i, before, after);
                        }
                        for (int i = startRow; i <= endRow; i++) {
                            int st = table.getCellAt(i, startCol).getIndex();
                            int et = table.getCellAt(i, endCol).getIndex();
                            rows[i - startRow][0] = i;
                            rows[i - startRow][1] = st;
                            rows[i - startRow][2] = et;
                        }
                        newRect = rows;
                    } else {
                        newRect = splitRowSpan(doc, table, newRect, span, before, after);
                    }
                }

                oldRect = countFilledCells(table, newRect);

                if (hasDoorsRef && byRow) {
                    // With border references and a row split, count is divided by the first row's
                    // cell count. That count is at least 1 because every rect spans at least one
                    // column.
                    adjustRowHeights(doc, table, newRect, count / oldRect[0][0], before, after);
                } else {
                    adjustRowHeights(doc, table, newRect, count, before, after);
                }

                if (cornerInfo[0] <= 105 && cornerInfo[0] > 0) {
                    int borderMode;
                    // A collapsed range (one offset given twice) uses border mode 20011, anything
                    // else 20013.
                    if (ranges.length == 2 && ranges[0] == ranges[1]) {
                        borderMode = 20011;
                    } else {
                        borderMode = 20013;
                    }
                    BorderApplier.applyToSelectionRange(editor, table, cornerInfo, false, new int[]{borderMode, span,
                            count, newRect.length, newRect[0][0], newRect[0][1], oldRect.length, oldRect[0][0]}, false);
                }
            } else {
                PageLayout groupCell = singleCell ? cell : resizeRowsInRange(editor, doc, table, ranges);
                if (groupCell == null) {
                    return ranges;
                }

                if (doc.isRecordingUndo()) {
                    after = newRangeAt(doc, start, len, 4);
                    doc.addEdit(new ActionCommand(table, after, 9, 0));
                }

                CellRange range = groupCell.getRange();

                newRect = new int[1][3];
                newRect[0][0] = groupCell.getRow().getIndex();
                newRect[0][1] = groupCell.getIndex();
                newRect[0][2] = groupCell.getIndex();

                if (span > 1) {
                    int row = range.getRowCount();
                    if (row > 1) {
                        int startRow = range.getStartRow();
                        int startCol = range.getStartColumn();
                        int endRow = range.getEndRow();
                        int endCol = range.getEndColumn();
                        // When the spanned row count is an exact multiple of span (other than span
                        // itself), cells are only split at every row-th row, leaving span groups
                        // each row rows tall. Example: 6 rows, span 3 gives groups of 2 rows.
                        if (row % span == 0 && row != span) {
                            row /= span;
                            // Walks up from the bottom in steps of row and splits at the first row
                            // of each lower group; the top group stays attached to startRow.
                            for (int i = endRow; i > row + startRow; i -= row) {
                                splitCell(doc, table, table.getCellAt(i - row + 1, startCol), i - row + 1, before, after);
                            }

                            newRect = new int[span][3];
                            int newCount = 0;
                            for (int i = startRow; i <= endRow && newCount < span; i += row, newCount++) {
                                int st = table.getCellAt(i, startCol).getIndex();
                                int et = table.getCellAt(i, endCol).getIndex();
                                newRect[newCount][0] = i;
                                newRect[newCount][1] = st;
                                newRect[newCount][2] = et;
                            }
                        } else {
                            // Otherwise every spanned row becomes its own cell, again splitting
                            // bottom-up.
                            for (int i = endRow; i > startRow; i--) {
                                splitCell(doc, table, table.getCellAt(i, startCol), i, before, after);
                            }

                            newRect = new int[row][3];
                            for (int i = startRow; i <= endRow; i++) {
                                int st = table.getCellAt(i, startCol).getIndex();
                                int et = table.getCellAt(i, endCol).getIndex();
                                newRect[i - startRow][0] = i;
                                newRect[i - startRow][1] = st;
                                newRect[i - startRow][2] = et;
                            }
                        }
                    } else {
                        newRect = splitRowSpan(doc, table, newRect, span, before, after);
                    }
                }

                adjustRowHeights(doc, table, newRect, count, before, after);

                if (cornerInfo[0] <= 105 && cornerInfo[0] > 0) {
                    BorderApplier.applyToSelectionRange(editor, table, cornerInfo, false, new int[]{20011, span,
                            count, newRect.length, newRect[0][0], newRect[0][1]}, false);
                }
            }

            TableHelper.layoutTableRows(table);
            rebuildMerges(doc, table);

            if (byRow) {
                PageLayout[][] cells = new PageLayout[1][count];
                for (int i = 0; i < count; i++) {
                    cells[0][i] = table.getCellAt(rowIndex, colIndex[0] + i);
                }
                assignCellGroups(doc, table, cells, count);
            } else {
                // One column is left out of the count before dividing into groups of count.
                // Example: 7 columns, count 3 gives 2 groups.
                int groupCount = (table.getColumnCount() - 1) / count;
                for (int index = 0; index < groupCount; index++) {
                    PageLayout[][] cells = new PageLayout[ranges.length / 2][count];
                    for (int i = 0; i < ranges.length / 2; i++) {
                        for (int j = 0; j < count; j++) {
                            cells[i][j] = table.getCellAt(rowIndex + i, colIndex[i] + j + index * count);
                        }
                    }

                    assignCellGroups(doc, table, cells, count);
                }
            }

            long[] rangeIds;
            if (!byRow && !singleCell) {
                rangeIds = new long[newRect.length * 2];
                for (int i = 0; i < rangeIds.length / 2; i++) {
                    rangeIds[2 * i] = table.getCellAt(newRect[i][0], newRect[i][1]).getStartOffset();
                    int len1 = table.getRowAt(newRect[i][0]).getEntryCount();
                    // The end column is found from the rect start plus the row's cell count times
                    // count, less the covered cells; it is capped at the row's last cell.
                    int j = newRect[i][1] + oldRect[i][0] * count - 1 - oldRect[i][1];
                    if (j >= len1) {
                        j = len1 - 1;
                    }
                    PageLayout end0 = table.getCellAt(newRect[i][0], j);
                    // A covered end cell gives its start offset, an uncovered one its end offset.
                    if (end0.isFull() == true) {
                        rangeIds[2 * i + 1] = end0.getStartOffset();
                    } else {
                        rangeIds[2 * i + 1] = end0.getEndOffset();
                    }
                }
            } else {
                rangeIds = new long[newRect.length * 2];
                for (int i = 0; i < rangeIds.length / 2; i++) {
                    PageLayout end0 = table.getCellAt(newRect[i][0], newRect[i][1]);
                    // Covered cells are replaced by their owner cell so the offsets belong to a
                    // real cell.
                    if (end0.isFull() == true) {
                        end0 = end0.getParent();
                    }
                    rangeIds[2 * i] = end0.getStartOffset();

                    end0 = table.getCellAt(newRect[i][0], newRect[i][1] + count - 1);
                    // The cell at count - 1 past the start may not exist; the end offset then
                    // stays 0.
                    if (end0 != null && end0.isFull() == true) {
                        end0 = end0.getParent();
                    }
                    if (end0 != null) {
                        rangeIds[2 * i + 1] = end0.getEndOffset();
                    }
                }
            }

            if (doc.isRecordingUndo()) {
                // This undo edit goes last, after the one recorded with the after event, so both
                // events sit around the changes made in between.
                doc.addEdit(new ActionCommand(table, before, 9, 1));
            }

            applyCellUpdate(doc, table, before);

            return rangeIds;
        } finally {
            if (cf != null) {
                cf.resume();
                if (table != null) {
                    long[] listRng = new long[]{table.getStartOffset(), table.getEndOffset()};
                    ArrayList<Integer> indices = ListNumbering.buildRangeIndexes(doc, listRng[0], listRng[1], null);
                    ListNumbering.queueListUpdate(doc, cf, listRng, indices, false, true);
                    if (indices != null) {
                        int ls = indices.size();
                        for (int ii = 0; ii < ls; ++ii) {
                            cfList.add(indices.get(ii));
                        }
                    }
                    cf.update(cfList, false, listRng, true);
                }
            }
            doc.endUpdate();
        }
    }

    /**
     * Checks whether the given range lies within a single cell.
     *
     * @param doc      the owning DocumentModel2
     * @param table    the table node providing geometry for hit-testing/measurement
     * @param ranges   start/end offsets passed in
     * @return true if this case was detected
     */
    public static boolean isSingleCell(DocumentModel2 doc, ShapeNode table, long[] ranges) {
        if (ranges.length == 2) {
            long g0 = ranges[0];
            // The end offset is exclusive, so the last character is at end - 1, unless the range
            // is empty.
            long g1 = ranges[1] > g0 ? ranges[1] - 1 : g0;
            return table.getCellAtOffset(g0, doc) == table.getCellAtOffset(g1, doc);
        }
        return false;
    }

    /**
     * For each row of the given ranges returns its cell count and the number
     * of covered cells in it: [cellCount, coveredCount].
     */
    public static int[][] countFilledCells(ShapeNode table, int[][] ranges) {
        int[][] result = new int[ranges.length][2];
        for (int i = 0; i < result.length; i++) {
            int col1 = ranges[i][1];
            int col2 = ranges[i][2];
            result[i][0] = col2 - col1 + 1;
            result[i][1] = 0;
            // Counts the covered cells in the row between col1 and col2, inclusive.
            for (int j = col1; j <= col2; j++) {
                PageLayout cell = table.getCellAt(ranges[i][0], j);
                if (cell.isFull()) {
                    result[i][1]++;
                }
            }
        }
        return result;
    }

    /**
     * Gives the new cells of each split row their own span element, sharing
     * out the contents of the row's first cell among them.
     *
     * @param doc the owning DocumentModel2
     * @param table the table node providing geometry for hit-testing/measurement
     * @param cells the cells of each split row
     * @param newCount the number of cells per row
     */
    private static void assignCellGroups(DocumentModel2 doc, ShapeNode table, PageLayout[][] cells, int newCount) {
        int rowCount = cells.length;

        long start = table.getStartOffset();
        long end = table.getEndOffset();
        SdtController cm = ContentControls.getFormStore(doc);
        ShapeElement[] rss = cm == null ? null : cm.getControlsIn(start, end, false);
        // When the table range holds more than one form control, the span elements are left as
        // they are.
        if (rss != null && rss.length > 1) {
            return;
        }

        if (newCount == 1) {
            return;
        }

        for (int i = 0; i < rowCount; i++) {
            PageLayout firstCell = cells[i][0];
            if (firstCell == null || firstCell.isFull()) {
                continue;
            }

            RowSpanElement rs = (RowSpanElement) firstCell.getContent();
            if (rs == null) {
                // A non-empty first cell without a span element ends the whole pass, not just this
                // row.
                return;
            }
            CellRange oldRange = new CellRange();
            RangeResolver.resolve(rs.getDoors(), oldRange, rs.getStart(), rs.getEnd());
            RowSpanElement destRS = rs.derive(rs.getDoors(), rs.getPosition(), rs.getDoors(), oldRange.getPosition(), 1, false);

            int count = firstCell.getContents().size();
            if (count > 1) {
                DoorData sd = TableHelper.getDoorsAt(table.getIndex(), doc);
                int pos = destRS.getOffset(doc);
                int[] seat = new int[newCount];
                for (int j = 0; j < newCount; j++) {
                    seat[j] = 0;
                }

                // The first-cell contents are shared out as evenly as possible across the new
                // cells, earlier cells taking any remainder; their sum always equals count.
                seat = distribute(seat, count, newCount);

                for (int j = 0; j < newCount; j++) {
                    if (seat[j] != 0) {
                        int seatIndex = doc.getStyleManager().allocateId(-1, 268435468);
                        // Any text already in the other target cells is removed first, so only the
                        // first cell's contents remain to be shared out.
                        if (cells[i][j] != firstCell) {
                            long s1 = cells[i][j].getStartOffset();
                            long e1 = cells[i][j].getEndOffset();

                            if (e1 > s1) {

                                if (doc.isRecordingUndo()) {
                                    doc.addEdit(new CellCommand(doc, s1, e1 - s1, 1));
                                }

                                doc.removeText(s1, e1 - s1, true);
                            }
                        }
                        // Each seated cell gets a span of seat[j] positions starting where the
                        // previous one ended, so the spans tile the derived span from its start
                        // without gaps.
                        RowSpanElement newRS = new RowSpanElement(sd, pos, pos + seat[j], seatIndex, (short) 10000);
                        pos += seat[j];

                        cells[i][j].setContent(newRS);
                    }
                }
            }
        }
    }

    /**
     * Distribute the reminding cell range into all columns.
     *
     * @param seats the seat array to distribute the reminding cell range
     * @param cnt the reminding cell range
     * @param cnt2 the available seat count
     * @return the updated seat array
     */
    public static int[] distribute(int[] seats, int cnt, int cnt2) {
        // Recursive round-robin: while cnt is at least cnt2, every seat gets one more and cnt
        // drops by cnt2; the remainder (cnt < cnt2) goes one each to the first seats. Example: cnt
        // 7, cnt2 3 from all zeros gives [3,2,2]. cnt2 must be positive or the division fails.
        if (cnt / cnt2 > 0) {
            for (int i = 0; i < cnt2; i++) {
                seats[i]++;
            }
            return distribute(seats, cnt - cnt2, cnt2);
        }
        // Here cnt is below cnt2, so the first cnt seats each get one extra and no index runs past
        // the array.
        for (int i = 0; i < cnt; i++) {
            seats[i]++;
        }

        return seats;
    }

    /**
     * Splits the first row of {@code ranges} into {@code numRows} rows of equal height.
     */
    private static int[][] splitRowSpan(DocumentModel2 doc, ShapeNode table, int[][] ranges, int numRows, TextEvent before, TextEvent after) {
        ContainerNode mainRow = table.getRowAt(ranges[0][0]);
        // Each of the numRows rows gets an equal share of the original row height. Example: 60
        // split into 3 gives 20 each.
        float minRowHeight = table.getRowHeight(ranges[0][0]) / numRows;

        int colCount = mainRow.getEntryCount();
        CellStyle[] oldStyle = new CellStyle[colCount];
        for (int i = 0; i < colCount; i++) {
            // Styles are copied before rows are inserted, since the insertion changes the main
            // row's cells.
            oldStyle[i] = mainRow.getChild(i).getParent().getTextStyle().copyCellStyle();
        }
        insertRows(doc, table, ranges, numRows - 1, oldStyle, before, after);
        // Rows below the inserted block move down by the number of new rows so their ranges fit
        // the new row indices.
        shiftRowsBelow(doc, table, ranges[0][0], numRows - 1);
        int lastRowIndex = ranges[0][0] + numRows - 1;
        for (int i = ranges[0][0]; i <= lastRowIndex; i++) {
            table.setRowHeightAt(i, minRowHeight);
        }
        int[][] newRect = new int[numRows][3];
        for (int i = 0; i < newRect.length; i++) {
            newRect[i][0] = ranges[0][0] + i;
            newRect[i][1] = ranges[0][1];
            newRect[i][2] = ranges[0][2];
        }
        return newRect;
    }

    /**
     * Inserts {@code numRows} rows below the first row of {@code ranges} and gives
     * them that row's properties and cell styles.
     */
    private static void insertRows(DocumentModel2 doc, ShapeNode table, int[][] ranges, int numRows, CellStyle[] oldStyle, TextEvent before, TextEvent after) {
        int col1, col2;

        ContainerNode mainRow = table.getRowAt(ranges[0][0]);
        int colCount = mainRow.getEntryCount();
        col1 = ranges[0][1];
        col2 = ranges[0][2];
        int rangeColCount = col2 - col1 + 1;
        long start = mainRow.getEndTime();

        int columnCount = table.getColumnCount();
        int tableIndex = table.getIndex();

        CellStyle2[] tableCellStyle;
        SheetModel2 oldSD = TableHelper.getSheetAt(doc, tableIndex);
        tableCellStyle = new CellStyle2[columnCount];
        CellRef[] ranges1 = new CellRef[columnCount];
        CellRef[] ranges2 = new CellRef[columnCount];
        for (int i = 0; i < columnCount; i++) {
            // Per-column sheet styles of the main row are copied and marked as changed and not
            // inherited, so the new rows keep them outright.
            tableCellStyle[i] = TableHelper.copyCellStyle(oldSD, ranges[0][0], i);

            tableCellStyle[i].changed = true;
            tableCellStyle[i].inherited = false;

            RowSpanElement rs = (RowSpanElement) TableHelper.getCellObject(oldSD, ranges[0][0], i);
            // When the sheet has no value for this cell, a covered cell takes its owner's span
            // element.
            if (rs == null) {
                PageLayout psfCell = table.getCellAt(ranges[0][0], i);
                if (psfCell != null && psfCell.isFull()) {
                    rs = (RowSpanElement) psfCell.getParent().getContent();
                }
            }

            CellRef crf[] = getRangeDataArray(doc, table, rs);
            ranges1[i] = crf[0];
            ranges2[i] = crf[1];
        }
        LineStyle lineStyle = mainRow.getLineStyle();
        float rowHeight = lineStyle.getHeight();
        boolean style = lineStyle.isFixed();
        boolean pcount = lineStyle.isSplittable();
        int bVal = lineStyle.getHeightRule();
        int aVal = lineStyle.getAlignment();

        int startRow = ranges[0][0] + 1;
        int endRow = startRow + numRows - 1;

        ActionList subAction = insertSheetRows(doc, tableIndex, startRow, numRows);

        if (doc.isRecordingUndo()) {
            doc.addEdit(subAction);
        }

        int maxRow = table.getLastRow();
        int newMax = table.getLastRow() + numRows;
        table.setLastRow(newMax);

        // Each new row takes one character per split column plus one for the row end. Example: 3
        // split columns and 2 rows give 8.
        int charCount = (rangeColCount + 1) * numRows;

        if (doc.isRecordingUndo()) {
            doc.addEdit(new ChartStyle(table, maxRow, newMax, 1));
            doc.addEdit(new CellCommand(doc, start, charCount, 0));
        }

        doc.insertText(start, charCount, true);

        // Add the new rows
        ContainerNode[] rows = new ContainerNode[numRows];
        for (int i = startRow; i <= endRow; i++) {
            ContainerNode ci = new CellRun(table);
            rows[i - startRow] = ci;
        }
        table.insertRows(doc, startRow, 0, rows, before, after);

        // Add the cells of each new row
        for (int i = startRow; i <= endRow; i++) {
            PageLayout tabCells[] = new PageLayout[colCount];
            for (int j = 0; j < colCount; j++) {
                PageLayout sc = mainRow.getChild(j);
                CellRange range = sc.getRange();
                int cellCol1 = range.getStartColumn();
                int cellCol2 = range.getEndColumn();
                CellRange left = new CellRange(i, cellCol1, i, cellCol2);
                PageLayout ds = new TableSegment(rows[i - startRow], left);
                tabCells[j] = ds;
                // The last cell of each row gets an extra span element and offset for the row end,
                // in addition to any split-column span.
                if (j == colCount - 1) {
                    RowSpanElement rs = createFormulaCell(TableHelper.getDoorsAt(tableIndex, doc), doc, start, ranges1[cellCol1], ranges2[cellCol1]);
                    ds.setContent(rs);
                    // start moves on by one for every character used, matching the insertText
                    // call.
                    start++;
                }

                if (j >= col1 && j <= col2) {
                    RowSpanElement rs;

                    rs = createFormulaCell(TableHelper.getDoorsAt(tableIndex, doc), doc, start, ranges1[cellCol1], ranges2[cellCol1]);
                    ds.setContent(rs);
                    start++;

                    applyRangeChange(doc, tableIndex, left);
                } else {
                    if (cellCol2 > cellCol1) {
                        applyRangeChange(doc, tableIndex, left);
                    }
                }
            }
            rows[i - startRow].insertCells(doc, 0, 0, tabCells, before, after);
        }

        // Extend the cells outside the split columns over the new rows
        for (int i = 0; i < col1; i++) {
            ContainerNode tabRow = mainRow;
            PageLayout sc = tabRow.getChild(i).getParent();
            CellRange range = sc.getRange();
            range = new CellRange(range.getStartRow(), range.getStartColumn(), range.getEndRow() + numRows, range.getEndColumn());

            if (doc.isRecordingUndo()) {
                doc.addEdit(new CellMoveAction(table, sc.getRow().getIndex(), sc.getIndex(), sc.getRange().clone(), 1));
            }

            sc.attachDoor(range);

            FlagSet ev = newTableSelection(table, sc, after);
            before.addChange(ev);
        }

        // The same holds to the right, stopping before the last cell of the row.
        for (int i = col2 + 1; i < colCount - 1; i++) {
            ContainerNode tabRow = mainRow;
            PageLayout sc = tabRow.getChild(i).getParent();
            CellRange range = sc.getRange();
            range = new CellRange(range.getStartRow(), range.getStartColumn(), range.getEndRow() + numRows, range.getEndColumn());

            if (doc.isRecordingUndo()) {
                doc.addEdit(new CellMoveAction(table, sc.getRow().getIndex(), sc.getIndex(), sc.getRange().clone(), 1));
            }

            sc.attachDoor(range);

            FlagSet ev = newTableSelection(table, sc, after);
            before.addChange(ev);
        }

        // Set the row properties of the new rows
        for (int i = startRow; i <= endRow; i++) {
            ContainerNode row = table.getRowAt(i);
            LineStyle ls = row.getLineStyle();

            ls.setAlignment(aVal);
            ls.setHeightRule(bVal);

            ls.setSplittable(pcount);
            ls.setFixed(style);
            ls.setHeight(rowHeight);

            for (int j = 0; j < columnCount; j++) {
                if (tableCellStyle[j] != null) {
                    applyCellStyle(doc, tableIndex, i, j, tableCellStyle[j]);
                }
            }

            for (int j = 0; j < colCount; j++) {
                row.getChild(j).getTextStyle().setCellStyle(oldStyle[j]);
            }
        }
    }

    /**
     * Moves the ranges of the rows after the {@code n} rows inserted below
     * {@code atRow} down by {@code n}.
     */
    public static void shiftRowsBelow(DocumentModel2 model,
                                      ShapeNode tableShape, int atRow, int n) {
        int last = tableShape.getLastRow();
        // Starts just below the inserted block, since those rows already have the right indices.
        for (int r = atRow + 1 + n; r <= last; r++) {
            int colCount = tableShape.getRowAt(r).getEntryCount();
            for (int c = 0; c < colCount; c++) {
                PageLayout cs = tableShape.getCellAt(r, c);
                CellRange range = cs.getRange();
                CellRange newRange = new CellRange(
                        range.getStartRow() + n, range.getStartColumn(),
                        range.getEndRow() + n, range.getEndColumn());
                if (model.isRecordingUndo()) {
                    model.addEdit(new CellMoveAction(tableShape, cs.getRow().getIndex(), cs.getIndex(), cs.getRange().clone(), 1));
                }

                cs.attachDoor(newRange);
            }
        }
    }

    /**
     * Splits every uncovered cell of the given rects into {@code newSpan} cells,
     * widening its column first when the cell is too narrow.
     */
    private static void adjustRowHeights(DocumentModel2 model, ShapeNode tableNode, int[][] rowCells,
                                         int newSpan, TextEvent ev, TextEvent ev1) {
        // Rects are handled bottom row first and right to left, so splitting a cell does not shift
        // cells still to be handled.
        for (int bottom = rowCells.length - 1; bottom >= 0; bottom--) {
            ContainerNode row = tableNode.getRowAt(rowCells[bottom][0]);
            int startCol = rowCells[bottom][1];
            for (int col = rowCells[bottom][2]; col >= startCol; col--) {
                PageLayout tc = row.getChild(col);
                if (tc.isFull()) {
                    continue;
                }

                float height = tc.getWidth();
                // Each new piece needs at least 16 units; a narrower cell first has its end column
                // widened. Example: span 4 needs 64, so a width of 50 gets 14 more.
                int minHeight = newSpan * 16;
                if (height < minHeight) {
                    int cColIndex = tc.getRange().getEndColumn();
                    tableNode.setColumnWidthAt(cColIndex,
                            tableNode.getColumnWidth(cColIndex) + (minHeight - height));
                    height = minHeight;
                }

                // The piece size is taken once, before the loop, so the newSpan - 1 splits each
                // cut off the same share.
                float fixedHeight = height / newSpan;
                for (int i = 0; i < newSpan - 1; i++) {
                    tc = splitRowAtHeight(model, tableNode, tc, height - fixedHeight, ev, ev1);
                    // The piece returned by each split is split again next time; a null result
                    // keeps the previous cell and its width.
                    if (tc != null) {
                        height = tc.getWidth();
                    }
                }
            }
        }
    }

    private static PageLayout splitRowAtHeight(DocumentModel doc, ShapeNode shape, PageLayout page, float totalHeight, TextEvent preSplit, TextEvent postSplit) {
        // A null page yields null, and so does a requested height of zero or less or one not below
        // the page weight, so the split point always lies strictly inside the page.
        if (page == null || totalHeight >= page.getWeight() || totalHeight <= 0.0F) return null;

        int tableIdx = shape.getSheetIndex();
        CellRange rangeRef = page.getRange();
        int originCol = rangeRef.getLeft();
        int originRow = rangeRef.getTop();
        int farRight = rangeRef.getRight();

        // Determine the row boundary and preceding height
        int splitRow = findRowBoundary(shape, rangeRef, totalHeight);
        float cumulativeHeight = 0.0F;
        for (int r = originRow; r < splitRow; ++r) {
            cumulativeHeight += shape.getRowHeightAt(r);
        }
        // If the height up to the row boundary is within one unit of the request, the split falls
        // on an existing row line and no row is inserted. An existing multi-row span is then only
        // cut at splitRow, and only when splitRow lies after its top and no further down than its
        // bottom.
        if (!isHeightChanged(cumulativeHeight, totalHeight)) {
            // splitRow must be above originRow and no further down than the bottom, otherwise
            // splitCellsAt would produce an empty upper or lower part.
            return (rangeRef.getRowCount() > 1 && splitRow > originRow && splitRow <= rangeRef.getBottom())
                    ? splitCellsAt(doc, shape, page, splitRow, preSplit, postSplit) : null;
        }

        // Build shared style and capture source formula refs
        CellStyle2 newCellStyle = TableHelper.copyCellStyleAt(doc, tableIdx, originCol, originRow);
        CellStyle baseStyle = page.getFormat().getCellStyle();
        newCellStyle.enabled = true;
        newCellStyle.locked = false;

        // Only a range spanning several rows copies the A/B/C values from the page's own style, so
        // both halves of the split keep the spanned cell's settings.
        if (rangeRef.getRowCount() > 1) {
            newCellStyle.spanning = true;
            newCellStyle.valueA = baseStyle.valueA;
            newCellStyle.valueB = baseStyle.valueB;
            newCellStyle.valueC = baseStyle.valueC;
        }

        // The formula references are read from the origin cell before any row is inserted, while
        // they still describe the unsplit range.
        RowSpanElement fmlaElem = (RowSpanElement) TableHelper.getCellObject(
                TableHelper.getSheetAt(doc, tableIdx), originCol, originRow);
        CellRef[] formulaRefs = getRangeDataArray(doc, shape, fmlaElem);
        CellRef startRef = formulaRefs[0];
        CellRef endRef = formulaRefs[1];

        // Snap the two heights together when they differ only by floating-point drift
        int colCount = shape.getFlipCount();
        float cappedHeight = getRowHeightInContext(doc, tableIdx, splitRow);
        // highSide is the part of the split row above the requested height and lowSide is the
        // rest. Example: with cumulativeHeight 30, totalHeight 42 and cappedHeight 20, highSide is
        // 12 and lowSide is 8.
        float highSide = totalHeight - cumulativeHeight;
        float lowSide = cappedHeight - highSide;
        // highSide and lowSide are snapped to the same value when they differ by under 0.01, so
        // float drift does not leave the two new rows with slightly different heights.
        if (Math.abs(highSide - lowSide) < 0.01D) {
            highSide = lowSide;
        }

        // Shift down subsequent cells
        shiftCellsDown(doc, shape, splitRow, 1, preSplit, postSplit);
        ActionList rowAct = insertColumn(doc, tableIdx, splitRow + 1);
        // The inserted row action is recorded for undo before any cell range changes, so undo
        // replays the steps in reverse order.
        if (doc.isRecording()) doc.fireCommand(rowAct);

        PageLayout focusCell = null;
        for (int col = originCol; col <= farRight; ++col) {
            PageLayout sprCell = shape.getCellAt(col, splitRow);
            if (sprCell == null || sprCell.isLast()) continue;

            CellRange origRange = sprCell.getRange();
            PageLayout[] insertArr = new PageLayout[1];

            // Only the origin column gets a new content cell with the formula references. The
            // other columns in the span receive empty segments that carry the base style.
            if (col == originCol) {
                CellRange topRange = new CellRange(origRange.getLeft(), splitRow + 1, origRange.getRight(), origRange.getBottom() + 1);
                PageLayout newPage = new TableSegment(shape.getRowAt(col), topRange);

                applyCellStyle(doc, tableIdx, topRange.getLeft(), topRange.getTop(), newCellStyle);
                insertArr[0] = newPage;

                // The anchor is the last position of the old cell. One character is marked there,
                // and the undo record goes before markRange so the marking can be reverted.
                long offsetAnchor = sprCell.getEndOffset();
                if (doc.isRecording()) doc.fireCommand(new CellCommand(doc, offsetAnchor, 1L, 0));

                doc.markRange(offsetAnchor, 1L, true);
                newPage.setContent(createFormulaCell(TableHelper.getDoorsAt(tableIdx, doc), doc, offsetAnchor, startRef, endRef));
                newPage.getFormat().setScaleValue(newPage.getScaleValue());
                applyRangeChange(doc, tableIdx, topRange);
                newPage.getFormat().applyStyle(baseStyle);

                CellRange bottomRange = new CellRange(origRange.getLeft(), origRange.getTop(), origRange.getRight(), splitRow);
                // The range is cloned for the undo record before attachDoor replaces it, so undo
                // restores the old bounds.
                if (doc.isRecording()) doc.fireCommand(new CellMoveAction(shape, sprCell.getRow().getIndex(), sprCell.getIndex(), sprCell.getRange().clone(), 1));

                sprCell.attachDoor(bottomRange);
                preSplit.addChange(newTableSelection(shape, sprCell, postSplit));
                applyRangeChange(doc, tableIdx, bottomRange);
                // The returned focus is the original page, not the new lower segment.
                focusCell = page;

                applyCellStyle(doc, tableIdx, bottomRange.getLeft(), bottomRange.getTop(), newCellStyle);
                sprCell.getFormat().applyStyle(baseStyle);
            } else {
                CellRange topRange = new CellRange(col, splitRow + 1, col, origRange.getBottom() + 1);
                PageLayout newPage = new TableSegment(shape.getRowAt(col), topRange);

                newPage.getFormat().replaceStyle(baseStyle);
                insertArr[0] = newPage;

                CellRange bottomRange = new CellRange(col, origRange.getTop(), col, splitRow);
                if (doc.isRecording()) doc.fireCommand(new CellMoveAction(shape, sprCell.getRow().getIndex(), sprCell.getIndex(), sprCell.getRange().clone(), 1));

                sprCell.attachDoor(bottomRange);
                preSplit.addChange(newTableSelection(shape, sprCell, postSplit));

                // With a span value of 1, the upper part's scale shrinks by lowSide /
                // cappedHeight. Example: a scale of 1.0 with lowSide 8 and cappedHeight 20 becomes
                // 0.4.
                if (shape.getStyle().getSpanValue() == 1) {
                    sprCell.getFormat().setScaleValue(sprCell.getScaleValue() * lowSide / cappedHeight);
                }

                sprCell.getFormat().replaceStyle(baseStyle);
            }

            shape.getRowAt(col).replaceChildren(doc, sprCell.getIndex() + 1, 0, insertArr, preSplit, postSplit);
        }

        // Cells to the left and right of the split range are not split. They only grow by one row,
        // so they cover the newly inserted row.
        for (int col = 0; col < originCol; ++col) {
            PageLayout sprCell = shape.getCellAt(col, splitRow);
            if (sprCell == null || sprCell.isLast()) continue;

            CellRange curRange = sprCell.getRange();
            CellRange nextRange = new CellRange(curRange.getLeft(), curRange.getTop(), curRange.getRight(), curRange.getBottom() + 1);

            // A cell whose new bottom is exactly the new row keeps the style it had before
            // attachDoor, which is captured first and reapplied afterwards.
            if (nextRange.getBottom() == splitRow + 1) {
                CellStyle savedOpts = sprCell.getFormat().getCellStyle();
                if (doc.isRecording()) doc.fireCommand(new CellMoveAction(shape, sprCell.getRow().getIndex(), sprCell.getIndex(), sprCell.getRange().clone(), 1));

                sprCell.attachDoor(nextRange);
                sprCell.getFormat().replaceStyle(savedOpts);
            } else {
                if (doc.isRecording()) doc.fireCommand(new CellMoveAction(shape, sprCell.getRow().getIndex(), sprCell.getIndex(), sprCell.getRange().clone(), 1));
                sprCell.attachDoor(nextRange);
            }
            applyRangeChange(doc, tableIdx, nextRange);
        }

        for (int col = farRight + 1; col < colCount; ++col) {
            PageLayout sprCell = shape.getCellAt(col, splitRow);
            if (sprCell == null || sprCell.isLast()) continue;

            CellRange curRange = sprCell.getRange();
            CellRange nextRange = new CellRange(curRange.getLeft(), curRange.getTop(), curRange.getRight(), curRange.getBottom() + 1);

            if (nextRange.getBottom() == splitRow + 1) {
                CellStyle savedOpts = sprCell.getFormat().getCellStyle();
                if (doc.isRecording()) doc.fireCommand(new CellMoveAction(shape, sprCell.getRow().getIndex(), sprCell.getIndex(), sprCell.getRange().clone(), 1));
                sprCell.attachDoor(nextRange);
                sprCell.getFormat().replaceStyle(savedOpts);
            } else {
                if (doc.isRecording()) doc.fireCommand(new CellMoveAction(shape, sprCell.getRow().getIndex(), sprCell.getIndex(), sprCell.getRange().clone(), 1));
                sprCell.attachDoor(nextRange);
            }
            applyRangeChange(doc, tableIdx, nextRange);
        }

        // The rotation value is used here as a row counter. It goes up by one to match the
        // inserted row, and its undo entry is recorded before the change.
        if (doc.isRecording()) doc.fireCommand(new ChartStyle(shape, shape.getRotation(), shape.getRotation() + 1, 2));
        shape.setRotation(shape.getRotation() + 1);
        // The two heights are set only after all cells are rearranged, so splitRow takes highSide
        // and the new row takes lowSide.
        shape.setRowHeightValue(splitRow, highSide);
        shape.setRowHeightValue(splitRow + 1, lowSide);

        return focusCell;
    }

    /**
     * Every segment from riserHeight places past the cell at riserRow moves down by riserHeight
     * rows. The cell at riserRow and the ones right after it stay where they are.
     */
    public static void shiftCellsDown(DocumentModel doc, ShapeNode shape, int riserRow, int riserHeight, TextEvent preSplit, TextEvent postSplit) {
        int colCount = shape.getFlipCount();

        for (int c = 0; c < colCount; ++c) {
            PageLayout baseCell = shape.getCellAt(c, riserRow);

            if (baseCell != null && !baseCell.isLast()) {
                ContainerNode cont = shape.getRowAt(c);
                int baseSprIdx = baseCell.getIndex();
                int arraySize = cont.getEntryCount();

                for (int spr = baseSprIdx + riserHeight; spr < arraySize; ++spr) {
                    PageLayout targetSpr = cont.getChild(spr);
                    CellRange targetRange = targetSpr.getRange();
                    CellRange shiftedRange = new CellRange(targetRange.getLeft(), targetRange.getTop() + riserHeight, targetRange.getRight(), targetRange.getBottom() + riserHeight);

                    if (doc.isRecording()) doc.fireCommand(new CellMoveAction(shape, targetSpr.getRow().getIndex(), targetSpr.getIndex(), targetSpr.getRange().clone(), 1));
                    targetSpr.attachDoor(shiftedRange);
                }
            } else {
                // Handle gaps falling directly above existing blocks
                ContainerNode cont = shape.getRowAt(c);
                // A column with no cell at riserRow moves all of its segments, but only when
                // riserRow is above the column's first segment. A deleted cell, or a gap inside
                // the column, moves nothing.
                if (baseCell == null && riserRow < cont.getChild(0).getRange().getTop()) {
                    int arraySize = cont.getEntryCount();
                    for (int spr = 0; spr < arraySize; ++spr) {
                        PageLayout targetSpr = cont.getChild(spr);
                        CellRange targetRange = targetSpr.getRange();
                        CellRange shiftedRange = new CellRange(targetRange.getLeft(), targetRange.getTop() + riserHeight, targetRange.getRight(), targetRange.getBottom() + riserHeight);

                        if (doc.isRecording()) doc.fireCommand(new CellMoveAction(shape, targetSpr.getRow().getIndex(), targetSpr.getIndex(), (CellRange) targetRange.clone(), 1));
                        targetSpr.attachDoor(shiftedRange);
                    }
                }
            }
        }
    }

    /**
     * This returns one index per column for the segment just above the anchor row, or null as soon
     * as a column starts below the anchor row. The undo bracket opened earlier is then left
     * without its closing entry.
     */
    private static int[] collectRowIndexes(DocumentModel doc, ShapeNode shape, long anchorPos) {
        long tableStart = shape.getStartOffset();
        long tableEnd = shape.getEndOffset();
        TextEvent rangeSelection = newRangeAt(doc, tableStart, tableEnd - tableStart, 4);

        TextEvent historySelection = null;
        if (doc.isRecording()) {
            historySelection = newRangeAt(doc, tableStart, tableEnd - tableStart, 2);
            doc.fireCommand(new ActionCommand(shape, historySelection, 9, 0));
        }

        int anchorRowIdx = shape.getCellAtOffset(anchorPos, doc).getRange().getTop();
        int colCount = shape.getFlipCount();
        int[] rowsArr = new int[colCount];

        for (int c = 0; c < colCount; ++c) {
            ContainerNode cont = shape.getRowAt(c);
            int currentBottom = cont.getChild(cont.getEntryCount() - 1).getRange().getBottom();

            // A column that ends above the anchor row has its last segment stretched down to reach
            // that row before the split.
            if (anchorRowIdx - currentBottom > 0) {
                updateCellRange(doc, shape, c, cont.getEntryCount() - 1, anchorRowIdx - currentBottom, true);
            }

            if (cont.getChild(0).getRange().getTop() - anchorRowIdx > 0) {
                return null;
            }

            PageLayout sprCell = shape.getCellAt(c, anchorRowIdx);
            PageLayout splitResult = splitCellsAt(doc, shape, sprCell, anchorRowIdx, rangeSelection, historySelection);

            // When no split happened, the entry is the index of the segment before the anchor
            // cell.
            if (splitResult == null) rowsArr[c] = sprCell.getIndex() - 1;
            else rowsArr[c] = splitResult.getIndex();
        }

        if (doc.isRecording()) doc.fireCommand(new ActionCommand(shape, rangeSelection, 9, 1));

        rebuildMerges(doc, shape);
        return rowsArr;
    }

    private static void applyRowSplits(DocumentModel doc, ShapeNode shape, int targetRowIndex, TextEvent preSplit, TextEvent postSplit) {
        int colCount = shape.getFlipCount();
        for (int c = 0; c < colCount; ++c) {
            PageLayout sprCell = shape.getCellAt(c, targetRowIndex);
            // Only cells that exist, are not their row's last cell and are locked get split at targetRowIndex.
            if (sprCell != null && (sprCell == null || !sprCell.isLast())) {
                if (sprCell.isLocked()) {
                    splitCellsAt(doc, shape, sprCell, targetRowIndex, preSplit, postSplit);
                }
            }
        }
        rebuildMerges(doc, shape);
    }

    /**
     * This splits a multi-row cell so that its upper part ends at splitRow - 1 and a new segment
     * covers splitRow to the old bottom. It returns null, with no change, when the cell spans a
     * single row or splitRow is not below its top.
     */
    private static PageLayout splitCellsAt(DocumentModel doc, ShapeNode shape, PageLayout sprCell, int splitRow, TextEvent preSplit, TextEvent postSplit) {
        CellRange cellRange = sprCell.getRange();
        int tableIdx = shape.getSheetIndex();
        int originCol = cellRange.getLeft();
        int farRight = cellRange.getRight();

        CellStyle2 cellStyle = TableHelper.copyCellStyleAt(doc, tableIdx, originCol, cellRange.getTop());
        cellStyle.enabled = true;
        cellStyle.locked = false;

        CellStyle baseStyle = sprCell.getFormat().getCellStyle();
        if (cellRange.getRowCount() > 1) {
            cellStyle.spanning = true;
            cellStyle.valueA = baseStyle.valueA;
            cellStyle.valueB = baseStyle.valueB;
            cellStyle.valueC = baseStyle.valueC;
        }

        // The formula references are read before the early-return check, so they are fetched even
        // when nothing is split.
        RowSpanElement fmlaElem = (RowSpanElement) sprCell.getContent();
        CellRef[] formulaRefs = getRangeDataArray(doc, shape, fmlaElem);
        CellRef startR = formulaRefs[0];
        CellRef endR = formulaRefs[1];

        if (cellRange.getRowCount() <= 1 || cellRange.getTop() >= splitRow) {
            return null;
        }

        PageLayout focusCell = null;

        // Columns are handled from right to left, so the origin column, which holds the content,
        // is handled last.
        for (int col = farRight; col >= originCol; --col) {
            PageLayout baseSpr = shape.getCellAt(col, splitRow);
            PageLayout[] insertArr = new PageLayout[1];

            if (col == originCol) {
                CellRange topRange = new CellRange(cellRange.getLeft(), cellRange.getTop(), cellRange.getRight(), splitRow - 1);
                applyRangeChange(doc, tableIdx, topRange);

                if (doc.isRecording()) doc.fireCommand(new CellMoveAction(shape, baseSpr.getRow().getIndex(), baseSpr.getIndex(), baseSpr.getRange().clone(), 1));
                baseSpr.attachDoor(topRange);
                preSplit.addChange(newTableSelection(shape, baseSpr, postSplit));
                focusCell = baseSpr;

                baseSpr.getFormat().setPercentValue(TableHelper.computeCellPercent(shape, baseSpr, shape.getFillMode()));
                baseSpr.getFormat().replaceStyle(baseStyle);

                CellRange bottomRange = new CellRange(cellRange.getLeft(), splitRow, cellRange.getRight(), cellRange.getBottom());
                applyRangeChange(doc, tableIdx, bottomRange);

                PageLayout newSeg = new TableSegment(shape.getRowAt(col), bottomRange);
                insertArr[0] = newSeg;

                long offsetAnchor = baseSpr.getEndOffset();
                if (doc.isRecording()) doc.fireCommand(new CellCommand(doc, offsetAnchor, 1L, 0));

                doc.markRange(offsetAnchor, 1L, true);
                newSeg.setContent(createFormulaCell(TableHelper.getDoorsAt(tableIdx, doc), doc, offsetAnchor, startR, endR));
                applyCellStyle(doc, tableIdx, bottomRange.getLeft(), bottomRange.getTop(), cellStyle);

                newSeg.getFormat().setScaleValue(newSeg.getScaleValue());
                newSeg.getFormat().applyStyle(baseStyle);
            } else {
                CellRange topRange = new CellRange(col, cellRange.getTop(), col, splitRow - 1);
                if (doc.isRecording()) doc.fireCommand(new CellMoveAction(shape, baseSpr.getRow().getIndex(), baseSpr.getIndex(), baseSpr.getRange().clone(), 1));
                baseSpr.attachDoor(topRange);
                preSplit.addChange(newTableSelection(shape, baseSpr, postSplit));
                baseSpr.getFormat().replaceStyle(baseStyle);

                CellRange bottomRange = new CellRange(col, splitRow, col, cellRange.getBottom());
                PageLayout newSeg = new TableSegment(shape.getRowAt(col), bottomRange);
                newSeg.getFormat().replaceStyle(baseStyle);
                insertArr[0] = newSeg;
            }
            shape.getRowAt(col).replaceChildren(doc, baseSpr.getIndex() + 1, 0, insertArr, preSplit, postSplit);
        }

        return focusCell;
    }

    /**
     * This returns the first row at or after the target height. A row ending within one unit of
     * the target counts as reached, and the row after it is returned. A single-row span always
     * returns its top, and -1 means the target is past the span's bottom.
     */
    public static int findRowBoundary(ShapeNode shape, CellRange span, float targetHeight) {
        int rowDepth = span.getRowCount();
        int startY = span.getTop();
        int endY = span.getBottom();

        if (rowDepth == 1) return startY;

        int currentY = startY;
        float remHeight = targetHeight;

        while (currentY <= endY) {
            float hRow = shape.getRowHeightAt(currentY);
            if (Math.abs(remHeight - hRow) < 1.0F) return currentY + 1;
            if (!(remHeight > hRow)) return currentY;
            remHeight -= hRow;
            ++currentY;
        }
        return -1;
    }

    public static boolean isHeightChanged(float currentHeight, float targetHeight) {
        // Differences under one unit count as unchanged, the same tolerance findRowBoundary uses.
        return !(Math.abs(targetHeight - currentHeight) < 1.0F);
    }

    public static PageLayout resizeRowsToFit(TextEditor activeEd, DocumentModel doc, long[] cellRanges, float[] targetHeights) {
        int rowCount = targetHeights.length;
        ShapeNode shape = TableHelper.getTableForRanges(doc, cellRanges);
        if (shape == null) return null;

        int originSprIdx = shape.getCellAtOffset(cellRanges[0], doc).getIndex();

        if (rowCount > 1) {
            for (int r = 0; r < rowCount; ++r) {
                // A row's height is applied only when it has no hidden cell (other than the row's last) outside the
                // selected ranges.
                ArrayList rowItems = shape.getRowAt(originSprIdx + r).getItems();
                boolean unlocked = true;

                for (int c = 0; c < rowItems.size(); ++c) {
                    PageLayout spr = (PageLayout) rowItems.get(c);
                    if (!spr.isVisible() && !spr.isLast() && !BorderHelper.isInRanges(spr, cellRanges)) {
                        unlocked = false;
                        break;
                    }
                }

                if (unlocked) shape.setRowHeightAt(originSprIdx + r, targetHeights[r]);
            }
        }

        return resizeRows(activeEd, doc, cellRanges);
    }

    public static PageLayout resizeRows(TextEditor activeEd, DocumentModel doc, long[] cellRanges) {
        try {
            doc.beginBatch();
            ShapeNode shape = TableHelper.getTableForRanges(doc, cellRanges);
            if (shape == null) return null;

            int[][] sprRefs = mapRangesToSpans(doc, shape, cellRanges);

            int sprCount = sprRefs.length;
            for (int i = 0; i < sprCount; ++i) {
                ContainerNode rCont = shape.getRowAt(sprRefs[i][0]);
                int lastIdx = rCont.getEntryCount() - 1;
                // Both indexes are capped at the second-to-last item, so the container's last item
                // is never part of the merge.
                sprRefs[i][1] = sprRefs[i][1] >= lastIdx ? lastIdx - 1 : sprRefs[i][1];
                sprRefs[i][2] = sprRefs[i][2] >= lastIdx ? lastIdx - 1 : sprRefs[i][2];
            }

            // The undo entry for the whole table goes before the merge. beginBatch and endBatch
            // always come in pairs, even when there is no table or an exception is thrown.
            if (doc.isRecording()) doc.fireCommand(new CellRefAction(shape));
            return applyRowResize(activeEd, doc, shape, sprRefs, true, true);

        } finally {
            doc.endBatch();
        }
    }

    private static PageLayout resizeRowsInRange(TextEditor activeEd, DocumentModel doc, ShapeNode shape, long[] cellRanges) {
        return applyRowResize(activeEd, doc, shape, mapRangesToSpans(doc, shape, cellRanges), true, true);
    }

    private static PageLayout applyRowResize(TextEditor activeEd, DocumentModel doc, ShapeNode shape, int[][] spans, boolean resizeText, boolean changeHeight) {
        int beforeNumRow = shape.getFlipCount();
        int beforeNumCol = shape.getColumnCount();

        PageLayout targetCell = shape.getRowAt(spans[0][0]).getChild(spans[0][1]);
        CellRange anchorRange = targetCell.getRange();
        CellStyle2 newStyle = TableHelper.copyCellStyleAt(doc, shape.getSheetIndex(), anchorRange.getLeft(), anchorRange.getTop());

        // A single span with equal start and end indexes covers one cell, so there is nothing to
        // merge and that cell is returned unchanged.
        if (spans.length == 1 && spans[0][1] == spans[0][2]) return targetCell;

        // When flagged cells are present and the user declines the warning, the merge stops with
        // null before anything changes.
        if (changeHeight && hasFlaggedCell(shape, spans) && MessageBox.prompt("w50949") != 0) return null;
        boolean isTargetBlank = isRangeBlank(shape, spans);

        if (shape.getRowAt(spans[0][0]).getSettings().isLocked()) {
            int iStart = spans[0][0] + 1;
            ContainerNode lastRowCont = shape.getRowAt(spans[spans.length - 1][0]);
            int endY = lastRowCont.getChild(spans[spans.length - 1][1]).getRange().getRight();

            for (int k = iStart; k <= endY; ++k) {
                shape.getRowAt(k).getSettings().setLocked(true);
            }
        }

        SheetModel2 sheet = TableHelper.getSheetAt(doc, shape.getSheetIndex());
        PageLayout startCell = shape.getCellAt(spans[0][0], spans[0][1]);
        PageLayout endCellFirstRow = shape.getRowAt(spans[0][0]).getChild(spans[0][2]);
        PageLayout endCellLastRow = shape.getRowAt(spans[spans.length - 1][0]).getChild(spans[spans.length - 1][2]);

        int startColumn = startCell.getRange().getLeft();
        int startRow = startCell.getRange().getTop();
        int endColMax = endCellLastRow.getRange().getRight();
        int firstRowBottom = endCellFirstRow.getRange().getBottom();
        int lastRowBottom = endCellLastRow.getRange().getBottom();
        int endRow = firstRowBottom > lastRowBottom ? firstRowBottom : lastRowBottom;

        AppContext2 appCtx = doc.getAppContext();
        FtRangeAttr emptyCell = null;

        Object attr = TableHelper.getCellObject(sheet, startColumn, startRow);
        boolean needStartCellUpdate = attr != null && attr instanceof RowSpanElement;

        // In mode 1, when the range covers more than one row and the start cell holds a row-span
        // element, this searches backward for the last cell with several content cells. beginRow
        // is set to the row after that cell.
        if (endRow > startRow && appCtx.getMode() == 1 && needStartCellUpdate) {
            DoorData rDoor = sheet.getDoorData();
            int beginCol = -1;
            int beginRow = -1;

            for (int col = endColMax; col >= startColumn; --col) {
                for (int row = endRow; row >= startRow; --row) {
                    if (col == startColumn && row == startRow) continue;
                    if (beginCol != -1) break;

                    Object val = TableHelper.getCellObject(sheet, col, row);
                    if (val != null && val instanceof RowSpanElement) {
                        long cellCnt = ((FtRangeAttr) CellLookup.getValueAt(rDoor, ((RowSpanElement) val).getStartRow(null), 0)).countCells(doc);

                        if (cellCnt != 1L && cellCnt > 1L) {
                            beginCol = col;
                            beginRow = row + 1;
                            break;
                        }
                    }
                }
            }

            if (beginCol == -1) beginCol = startColumn;
            if (beginRow == -1 || beginRow > endRow) beginRow = endRow;

            if (beginCol != startColumn || beginRow != startRow) {
                Object beginValue = TableHelper.getCellObject(sheet, beginCol, beginRow);
                if (beginValue != null && beginValue instanceof RowSpanElement) {
                    FtRangeAttr beginAttr = (FtRangeAttr) CellLookup.getValueAt(rDoor, ((RowSpanElement) beginValue).getStartRow(null), 0);
                    // emptyCell is captured before clearCellRanges, because afterwards the cell's
                    // attributes can no longer be read.
                    if (beginAttr.countCells(doc) == 1L) emptyCell = beginAttr;
                }
            }
        }

        clearCellRanges(doc, shape, spans);

        // Cells are looked up again after clearing, because clearCellRanges can change the
        // container contents.
        targetCell = shape.getRowAt(spans[0][0]).getChild(spans[0][1]);
        PageLayout endCellL = shape.getRowAt(spans[spans.length - 1][0]).getChild(spans[spans.length - 1][2]);
        long refStart = targetCell.getFirstPosition();
        long refEnd = endCellL.getEndOffset();
        TextEvent tEvent = newRangeAt(doc, refStart, refEnd - refStart, 1);

        TextEvent tEvent2 = null;
        if (doc.isRecording()) {
            tEvent2 = newRangeAt(doc, refStart, refEnd - refStart, 2);
            doc.fireCommand(new ActionCommand(shape, tEvent2, 9, 0));
        }

        PageLayout resultCell = mergeCellBlock(shape, doc, spans, tEvent, tEvent2, newStyle, resizeText, changeHeight);

        if (emptyCell != null) {
            FtRangeAttr lastAttr = (FtRangeAttr) CellLookup.getValueAt(sheet.getDoorData(), ((RowSpanElement) attr).getEndRow(null) - 1, 0);
            if (lastAttr != null && emptyCell != null) {
                // The marker attribute is applied first, and then the saved attributes are copied
                // onto the last position of the merged range.
                AttributeSet2 attrMark = new AttributeSet2(new short[]{-9, 0, 0});
                doc.applyAttributeSet(lastAttr.getStartOffsetIn(doc), 1L, attrMark);

                AttributeSet2 copiedAttr = new AttributeSet2(emptyCell, doc);
                doc.applyAttributeSet(lastAttr.getStartOffsetIn(doc), 1L, copiedAttr);
            }
        }

        if (doc.isRecording()) doc.fireCommand(new ActionCommand(shape, tEvent, 9, 1));

        if (resultCell.getFormat().getKind() == 1) {
            ArrayList childTblList = ((TableSegment) resultCell).getChildList();

            if (childTblList != null) {
                int listSize = childTblList.size();
                for (int i = 0; i < listSize; ++i) {
                    ShapeNode childShape = (ShapeNode) childTblList.get(i);
                    ObjectStyle pd = childShape.getStyle();

                    if (!pd.isFrozen()) {
                        pd.setFrozen(true);
                        AttributeSet2 pAttr = new AttributeSet2();
                        doc.getEditor().setLinked(pAttr, true);
                        ((FtRangeAttr) childShape.getAttrRange()).applyAttributes(pAttr, doc.getDocument());
                        shape.setMovedByText(true);
                    }
                }
            }
        }

        rebuildMerges(doc, shape);
        if (!shape.getStyle().isShadowed() || shape.getStyle().getSpanValue() != 0) {
            TableHelper.layoutTableRows(shape);
        }

        if (isTargetBlank) {
            resultCell.getFormat().setScaleValue(0.0F);
        }

        applyCellUpdate(doc, shape, tEvent);

        if (activeEd == null) {
            WpDocument doc2 = (WpDocument) doc;
            activeEd = EditorHelper.getActiveEditor(doc2.getAppContext());
        }

        int afterNumRow = shape.getFlipCount();
        int afterNumCol = shape.getColumnCount();
        int[] pdimNbytes = shape.getStyle().getDimensions();

        // Borders are reapplied only when the first dimension is between 1 and 105. The second
        // slot records whether only the rows (1) or the columns too (2) changed in count.
        if (pdimNbytes[0] <= 105 && pdimNbytes[0] > 0) {
            int[] borderArray = new int[4 + spans.length * 2];

            borderArray[0] = 20012;
            borderArray[1] = beforeNumRow == afterNumRow ? 0 : 1;
            borderArray[1] = beforeNumCol == afterNumCol ? borderArray[1] : 2;

            if (borderArray[1] == 1) {
                borderArray[2] = spans[0][0];
                borderArray[3] = spans[0][0] + spans.length - 1;

                for (int j = 0; j < spans.length; ++j) {
                    borderArray[4 + j * 2] = spans[j][1];
                    borderArray[4 + j * 2 + 1] = spans[j][2];
                }
            } else if (borderArray[1] == 2) {
                borderArray[2] = spans[0][1];
                // For a column change, the range ends at start + end + 1. A table reduced to one
                // row with two columns instead uses the full range of the old columns.
                borderArray[3] = spans[0][1] + spans[0][2] + 1;

                if (shape.getFlipCount() == 1 && shape.getColumnCount() == 2) {
                    borderArray[2] = 0;
                    borderArray[3] = beforeNumCol - 1;
                }
            }

            BorderApplier.applyToSelectionRange(activeEd, shape, pdimNbytes, false, borderArray, false);
        }
        return resultCell;
    }

    /**
     * Only the first row and its column span in ranges are checked.
     */
    public static boolean isRangeBlank(ShapeNode table, int[][] ranges) {
        ContainerNode row = table.getRowAt(ranges[0][0]);
        int col1 = ranges[0][1];
        int col2 = ranges[0][2];
        for (int col = col1; col <= col2; ++col) {
            PageLayout cell = row.getChild(col);
            // The range is not blank when a cell there is locked and has a positive tracking
            // value.
            if (cell.isLocked() && cell.getTextStyle().getTracking() > 0.0F)
                return false;
        }
        return true;
    }

    private static PageLayout buildRangeMerge(TextEditor editor, DocumentModel doc, ShapeNode table, int row1, int col1, int row2, int col2, boolean repaint, boolean collapse) {
        // Nothing is merged when both corners already belong to the same owner cell.
        if (table.getCellAt(row1, col1).getParent() == table.getCellAt(row2, col2).getParent()) return null;
        int length = row2 - row1 + 1;
        int[][] rowColBegColEnd = new int[length][3];
        for (int row = row1; row <= row2; ++row) {
            PageLayout begCell = table.getCellAt(row, col1);
            PageLayout endCell = table.getCellAt(row, col2);
            // Covered cells are replaced by the cell that covers them, so each row records the
            // true start row and index of its first and last cell.
            if (begCell.isFull()) begCell = begCell.getParent();
            if (endCell.isFull()) endCell = endCell.getParent();
            int begCol = begCell.getIndex();
            int endCol = endCell.getIndex();
            rowColBegColEnd[row - row1][0] = begCell.getRange().getStartRow();
            rowColBegColEnd[row - row1][1] = begCol;
            rowColBegColEnd[row - row1][2] = endCol;
        }
        return applyRowResize(editor, doc, table, rowColBegColEnd, collapse, false);
    }

    private static PageLayout mergeRangeWithStyles(DocumentModel doc, ShapeNode table, int row1, int col1, int row2, int col2, boolean repaint, boolean collapse, TextEvent event, TextEvent undoEvent) {
        if (table.getCellAt(row1, col1).getParent() == table.getCellAt(row2, col2).getParent()) return null;
        int length = row2 - row1 + 1;
        int[][] rowColBegColEnd = new int[length][3];
        CellStyle2 cellStyle2 = TableHelper.copyCellStyleAt(doc, table.getSheetIndex(), row1, col1);
        for (int row = row1; row <= row2; ++row) {
            PageLayout begCell = table.getCellAt(row, col1);
            PageLayout endCell = table.getCellAt(row, col2);
            if (begCell.isFull()) begCell = begCell.getParent();
            if (endCell.isFull()) endCell = endCell.getParent();
            int begCol = begCell.getIndex();
            int endCol = endCell.getIndex();
            rowColBegColEnd[row - row1][0] = begCell.getRange().getStartRow();
            rowColBegColEnd[row - row1][1] = begCol;
            rowColBegColEnd[row - row1][2] = endCol;
        }
        return mergeCellBlock(table, doc, rowColBegColEnd, event, undoEvent, cellStyle2, collapse, false);
    }

    public static PageLayout buildRangeMergeDeferred(TextEditor editor, DocumentModel doc, ShapeNode table, int row1, int col1, int row2, int col2, boolean repaint, boolean collapse) {
        if (table.getCellAt(row1, col1).getParent() == table.getCellAt(row2, col2).getParent()) return null;
        int length = row2 - row1 + 1;
        int[][] rowColBegColEnd = new int[length][3];
        for (int row = row1; row <= row2; ++row) {
            PageLayout begCell = table.getCellAt(row, col1);
            PageLayout endCell = table.getCellAt(row, col2);
            if (begCell.isFull()) begCell = begCell.getParent();
            if (endCell.isFull()) endCell = endCell.getParent();
            int begCol = begCell.getIndex();
            int endCol = endCell.getIndex();
            rowColBegColEnd[row - row1][0] = begCell.getRange().getStartRow();
            rowColBegColEnd[row - row1][1] = begCol;
            rowColBegColEnd[row - row1][2] = endCol;
        }
        return applyRowResize(editor, doc, table, rowColBegColEnd, collapse, true);
    }

    public static PageLayout mergeCellRange(TextEditor editor, DocumentModel doc, ShapeNode table, PageLayout first, PageLayout last, boolean repaint) {
        // Nothing is merged when the range is a single cell.
        if (first == last) return null;
        // The range runs from the first cell's start to the last cell's end, so merged spans at
        // either corner are fully included.
        return RangeEditor.buildRangeMergeDeferred(editor, doc, table, first.getRange().getStartRow(), first.getRange().getStartColumn(), last.getRange().getEndRow(), last.getRange().getEndColumn(), repaint, true);
    }

    /**
     * Moves the text of all cells in the given ranges into the first cell.
     */
    public static void clearCellRanges(DocumentModel doc, ShapeNode table, int[][] ranges) {
        PageLayout first = table.getRowAt(ranges[0][0]).getChild(ranges[0][1]);
        CellRef cellRef = doc.getLeafElement(table.getRowAt(ranges[0][0]).getChild(ranges[0][2]).getStartOffset()).getCellRef();
        FormulaContent formulaContent;
        if (cellRef.getValue(doc) != null) {
            formulaContent = new FormulaContent(cellRef, doc);
        } else {
            // With no value at the reference, a three-item formula whose first item is -9 is used
            // instead.
            short[] formulaItems = new short[3];
            formulaItems[0] = -9;
            formulaContent = new FormulaContent(formulaItems);
        }
        int length = ranges.length;
        ArrayList list = new ArrayList<>();
        // Auto update is turned off while text moves between cells and set back to its former
        // state afterwards.
        boolean autoUpdate = doc.isEventsEnabled();
        if (autoUpdate) {
            doc.setEventsEnabled(false);
        }
        for (int row1 = 0; row1 < length; ++row1) {
            ContainerNode rows = doc == null ? null : table.getRowAt(ranges[row1][0]);
            for (int col = ranges[row1][1]; col <= ranges[row1][2]; ++col) {
                PageLayout cell = rows.getChild(col);
                long beg = cell.getStartOffset();
                long end = cell.getEndOffset();
                // A cell whose text is a single character is skipped and not added to the refresh
                // list.
                if (beg + 1L == end) continue;
                list.add(cell);
                // Within a row, simple cells other than the last are added to the list but their
                // text is not moved.
                if (cell.isSimple() && col != ranges[row1][2]) continue;
                ClipItem clipItem = doc.getMainControl().getFrame().getEditor().getClipFactory().createClipItem(doc.getMainControl().getFrame().getEditor());
                ObjectNode objectNode = new ObjectNode(doc);
                objectNode.setAC(true);
                clipItem.setAssistant(objectNode);
                AppOptions.setActive(true);
                long len = end - beg;
                TextRun run = doc.getLeafElement(end - 1L);
                // When the cell's last run is a single character and this is not the row's last
                // cell, that character is left out of the copy.
                if (run.getEndOffset(doc) - run.getStartOffset(doc) == 1L && col != ranges[row1][2]) {
                    doc.copyTo(beg, len - 1L, clipItem);
                } else {
                    doc.copyTo(beg, len, clipItem);
                }
                ((WpDocument) doc).removeContent(beg, len - 1L);
                // Text is pasted just before the first cell's final character, so it stays at the
                // end of that cell.
                doc.pasteFrom(first.getEndOffset() - 1L, clipItem);
                clipItem.dispose();
                AppOptions.setActive(false);
            }
        }
        DoorData doorData = table.getOwner().getData();
        // A cell with content gets a group object; a simple cell instead gets the formula
        // attribute built above.
        if (!first.isSimple()) {
            RangeEditor.addGroupObject(doorData, (RowSpanElement) first.getContent(), first, doc);
        } else {
            ((WpDocument) doc).applyAttributes(first.getStartOffset(), 1L, formulaContent);
        }
        doc.setEventsEnabled(autoUpdate);
        ViewRefresher.refresh(doc, doorData, list);
    }

    private static PageLayout mergeCellBlock(ShapeNode table, DocumentModel doc, int[][] ranges, TextEvent event, TextEvent undoEvent, CellStyle2 cellStyle2, boolean collapse, boolean resetStyles) {
        PageLayout first = table.getCellAtIndex(ranges[0][0], ranges[0][1]);
        PageLayout firstRowEnd = table.getRowAt(ranges[0][0]).getChild(ranges[0][2]);
        PageLayout lastRowEnd = table.getRowAt(ranges[ranges.length - 1][0]).getChild(ranges[ranges.length - 1][2]);
        int row1 = first.getRange().getStartRow();
        int col1 = first.getRange().getStartColumn();
        int row2 = lastRowEnd.getRange().getEndRow();
        int endCol1 = firstRowEnd.getRange().getEndColumn();
        int endCol2 = lastRowEnd.getRange().getEndColumn();
        // The right edge is the larger end column of the first and last rows, so the block covers
        // the wider of the two.
        int col2 = endCol1 > endCol2 ? endCol1 : endCol2;
        CellStyle topLeft = first.getTextStyle().getSelection();
        CellStyle topRight = table.getCellAt(row1, col2).getTextStyle().getSelection();
        CellStyle bottomLeft = table.getCellAt(row2, col1).getTextStyle().getSelection();
        // borders of the merged cell: right edge from the top-right cell, bottom edge from the bottom-left cell
        CellStyle copy = new CellStyle();
        copy.leftStyle = topLeft.leftStyle;
        copy.leftColor = topLeft.leftColor;
        copy.leftWidth = topLeft.leftWidth;
        copy.topStyle = topLeft.topStyle;
        copy.topColor = topLeft.topColor;
        copy.topWidth = topLeft.topWidth;
        copy.diagUpStyle = topLeft.diagUpStyle;
        copy.diagUpColor = topLeft.diagUpColor;
        copy.diagUpWidth = topLeft.diagUpWidth;
        copy.diagDownStyle = topLeft.diagDownStyle;
        copy.diagDownColor = topLeft.diagDownColor;
        copy.diagDownWidth = topLeft.diagDownWidth;
        copy.rightStyle = topRight.rightStyle;
        copy.rightColor = topRight.rightColor;
        copy.rightWidth = topRight.rightWidth;
        copy.bottomStyle = bottomLeft.bottomStyle;
        copy.bottomColor = bottomLeft.bottomColor;
        copy.bottomWidth = bottomLeft.bottomWidth;
        // Width of all merged columns; for a table with relative widths this becomes a percentage
        // of the total, e.g. 150 of 600 gives 25.
        float width = table.sumHeights(col1, col2 - col1 + 1);
        if (table.getLayoutState().isRelativeWidth()) {
            width = 100.0F * width / table.getWidth();
        }
        int tableId = table.getSheetIndex();
        SheetModel2 spread = TableHelper.getSheetAt(doc, tableId);
        PageLayout merged = null;
        for (int row = row1; row <= row2; ++row) {
            PageLayout cell = table.getCellAt(row, col1);
            PageLayout cell1 = table.getCellAt(row, col2);
            ContainerNode rowNode = table.getRowAt(row);
            int begCol = cell.getIndex();
            int endCol = cell1.getIndex();
            // If the end cell is the row's last child, the range stops one index earlier, so that
            // last child is never replaced.
            int lastCol = endCol == rowNode.getEntryCount() - 1 ? rowNode.getEntryCount() - 2 : endCol;
            // In the first row the top-left cell keeps its own text; only text after it is
            // deleted. In other rows all text from the first cell on is deleted.
            long begText = row == row1 ? cell.getEndOffset() : cell.getStartOffset();
            long endText = cell1.getEndOffset();
            if (endText > begText) {
                if (doc.isRecording()) {
                    doc.fireCommand(new CellCommand(doc, begText, endText - begText, 1));
                }
                doc.deleteText(begText, endText - begText, true);
            }
            PageLayout[] cellBoxes = new PageLayout[1];
            PageLayout node;
            // Only the first row gets a segment spanning all rows, carrying the top-left cell's
            // value; later rows get a one-row segment that takes the merged borders.
            if (row == row1) {
                Object cval = TableHelper.getCellObject(spread, row1, col1);
                node = new TableSegment(rowNode, new CellRange(row1, col1, row2, col2), cval);
                merged = node;
            } else {
                node = new TableSegment(rowNode, new CellRange(row, col1, row, col2), null);
                node.getTextStyle().setSelection(copy);
            }
            cellBoxes[0] = node;
            int length = lastCol - begCol + 1;
            PageLayout[] removedCells = new PageLayout[length];
            for (int col = begCol; col <= lastCol; ++col) {
                removedCells[col - begCol] = rowNode.getChild(col);
                if (resetStyles && removedCells[col - begCol] != null) {
                    TextStyle cs = removedCells[col - begCol].getTextStyle();
                    if (cs.isSmallCaps()) {
                        RangeEditor.resetCellStyle(doc, table, removedCells[col - begCol]);
                    }
                    if (cs.isFormatted()) {
                        RangeEditor.clearCellFormat(doc, table, removedCells[col - begCol]);
                    }
                }
            }
            rowNode.replaceChildren(doc, begCol, length, cellBoxes, event, undoEvent);
        }
        // Clears the sheet values under the merged block, with undo recorded when undo is on.
        ActionList actionList = RangeEditor.clearRangeWithUndo(doc, tableId, row1, col1, row2 - row1 + 1, col2 - col1 + 1);
        if (doc.isRecording()) {
            doc.fireCommand(actionList);
        }
        if (collapse) {
            RangeEditor.compactEmptyLines(doc, table, null, undoEvent, true);
            RangeEditor.collapseShortRows(doc, table, row1 + 1, row2, event, undoEvent);
        }
        RangeEditor.applyCellStyle(doc, table.getSheetIndex(), row1, col1, cellStyle2);
        merged.getTextStyle().setPreferredWidth(width);
        merged.getTextStyle().setSelection(copy);
        return merged;
    }

    /**
     * Removes the columns that hold no value in any row, widening the column before each one.
     */
    public static void removeEmptyColumns(DocumentModel doc, ShapeNode table) {
        try {
            doc.beginWrite();
            long beg = table.getStartOffset();
            long end = table.getEndOffset();
            TextEvent event = RangeEditor.newRangeAt(doc, beg, end - beg, 1);
            TextEvent undoEvent = null;
            if (doc.isRecording()) {
                undoEvent = RangeEditor.newRangeAt(doc, beg, end - beg, 2);
                doc.fireCommand(new ActionCommand(table, undoEvent, 9, 0));
            }
            // Cells are shifted to the origin first so that column indices from here on start at
            // zero.
            RangeEditor.shiftCellsToOrigin(doc, table, event, undoEvent, true);
            int rowCount = table.getShapes().size();
            ContainerNode lastRow = table.getRowAt(rowCount - 1);
            lastRow.getChild(lastRow.getEntryCount() - 1);
            int lastCol = table.getLastCol();
            boolean[] emptyCols = new boolean[lastCol + 1];
            int emptyCount = 0;
            SheetModel spread = TableHelper.getSheetAt(doc, table.getSheetIndex());
            // Column 0 is never tested, so it is never removed; this also keeps col - 1 valid when
            // an empty column is merged into its left neighbour below.
            for (int col = 1; col <= lastCol; ++col) {
                int row;
                // The loop stops at the first non-null value or after the last row; a column
                // counts as empty only when row reaches rowCount, i.e. no row holds a value.
                for (row = 0; TableHelper.getCellObject(spread, row, col) == null && row < rowCount; ++row) {
                }
                emptyCols[col] = row == rowCount;
                if (emptyCols[col]) {
                    ++emptyCount;
                }
            }
            if (doc.isRecording()) {
                ChartStyle columnEdit = new ChartStyle(table, table.getLastCol(), lastCol - emptyCount, 2);
                ChartStyle rowEdit = new ChartStyle(table, table.getLastRow(), rowCount - 1, 1);
                doc.fireCommand(columnEdit);
                doc.fireCommand(rowEdit);
            }
            // The new bounds are set and recorded for undo before the early return, so they apply
            // even when no column is empty.
            table.setLastRow(rowCount - 1);
            table.setLastCol(lastCol - emptyCount);
            if (emptyCount <= 0) {
                return;
            }
            FrameEdge frameEdge = new FrameEdge(table, table, emptyCols, 131072);
            if (event != null) {
                event.addChange(frameEdge);
            }
            for (int i = 0; i < rowCount; ++i) {
                ContainerNode rowNode = table.getRowAt(i);
                int lengthCol = rowNode.getEntryCount();
                int endCol = rowNode.getChild(lengthCol - 1).getRange().getEndColumn();
                int begCol = rowNode.getChild(0).getRange().getMinColumn();
                // shrink cells whose span ends on empty columns
                for (int col = Math.min(lastCol, endCol); col >= begCol; --col) {
                    int spanEnd = col;
                    for (; emptyCols[col] && col >= 0; --col) {
                    }
                    if (spanEnd > col) {
                        PageLayout cell = rowNode.getChild(RangeEditor.indexOfCellAt(rowNode, spanEnd));
                        if (cell != null) {
                            CellRange range = cell.getRange();
                            CellRange shrunk = new CellRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn() - (spanEnd - col));
                            if (doc.isRecording()) {
                                doc.fireCommand(new CellMoveAction(table, cell.getRow().getIndex(), cell.getIndex(), cell.getRange().clone(), 1));
                            }
                            cell.attachDoor(shrunk);
                            if (event != null) {
                                event.addChange(RangeEditor.newTableSelection(table, cell, undoEvent));
                            }
                        }
                    }
                }
                // move every cell left by the number of empty columns before it
                for (int index = lengthCol - 1; index >= 0; --index) {
                    PageLayout cell = rowNode.getChild(index);
                    CellRange range = cell.getRange();
                    int col = range.getStartColumn();
                    int shift = 0;
                    // Counts empty columns at or before the cell's start column; e.g. empty
                    // columns 2 and 4 shift a cell starting at column 5 left by 2.
                    for (; col >= 0; --col) {
                        shift += emptyCols[col] ? 1 : 0;
                    }
                    if (shift > 0) {
                        CellRange moved = new CellRange(range.getStartRow(), range.getStartColumn() - shift, range.getEndRow(), range.getEndColumn() - shift);
                        if (doc.isRecording()) {
                            doc.fireCommand(new CellMoveAction(table, cell.getRow().getIndex(), cell.getIndex(), cell.getRange().clone(), 1));
                        }
                        cell.attachDoor(moved);
                    }
                }
            }
            int tableId = table.getSheetIndex();
            // Columns are deleted from the highest index down so that deleting one does not shift
            // the indices of empty columns still to be handled.
            for (int col = lastCol; col >= 0; --col) {
                if (emptyCols[col]) {
                    // The removed column's width is added to the column on its left, so the table
                    // keeps its total width; e.g. widths 40 and 25 leave one column of 65.
                    float width = RangeEditor.getColumnWidth(doc, tableId, col) + RangeEditor.getColumnWidth(doc, tableId, col - 1);
                    CellStyle[] borders = new CellStyle[rowCount];
                    for (int row = 0; row < rowCount; ++row) {
                        // Borders of every row are read before any is written, since setting
                        // borders on col - 1 could otherwise change what is read for the next row.
                        borders[row] = BinderImpl.getCellBorders(doc, table, tableId, row, col);
                    }
                    for (int row = 0; row < rowCount; ++row) {
                        BinderImpl.setCellBorders(doc, tableId, row, col - 1, row, col - 1, (short) 8, borders[row]);
                    }
                    ActionList actionList = RangeEditor.deleteColumn(doc, tableId, col);
                    if (doc.isRecording()) {
                        doc.fireCommand(actionList);
                    }
                    table.setColumnWidthAt(col - 1, width);
                }
            }
            if (doc.isRecording()) {
                doc.fireCommand(new ActionCommand(table, event, 9, 1));
            }
            RangeEditor.rebuildMerges(doc, table);
            TableHelper.layoutTableRows(table);
            RangeEditor.applyCellUpdate(doc, table, event);
        }
        finally {
            doc.endWrite();
        }
    }

    public static void removeShortRows(DocumentModel doc, ShapeNode table, int row1, int row2) {
        try {
            doc.beginWrite();
            long beg = table.getStartOffset();
            long end = table.getEndOffset();
            TextEvent event = RangeEditor.newRangeAt(doc, beg, end - beg, 1);
            TextEvent undoEvent = null;
            if (doc.isRecording()) {
                undoEvent = RangeEditor.newRangeAt(doc, beg, end - beg, 2);
                doc.fireCommand(new ActionCommand(table, undoEvent, 9, 0));
            }
            int tableId = table.getSheetIndex();
            // Row 0 has no row above to join into, so it is never removed.
            if (row1 == 0) {
                ++row1;
            }
            // Rows are handled from the bottom up so removing one does not shift the indices of
            // rows still to be checked.
            for (int row = row2; row >= row1; --row) {
                ContainerNode rowNode = table.getRowAt(row);
                if (rowNode == null) continue;
                long textBeg = rowNode.getStartTime();
                long textLength = rowNode.getEndTime() - textBeg;
                if (textLength >= 2L) continue;
                if (textLength > 0L) {
                    if (doc.isRecording()) {
                        doc.fireCommand(new CellCommand(doc, textBeg, textLength, 1));
                    }
                    doc.deleteText(textBeg, textLength, true);
                }
                int cellCount = rowNode.getEntryCount();
                ContainerNode prevRow = table.getRowAt(row - 1);
                // A row with fewer cells than the row above is skipped after its text is cleared,
                // so it is not removed.
                if (prevRow != null && cellCount < prevRow.getEntryCount()) continue;
                // shorten the merged cells that reach into this row
                for (int index = 0; index < cellCount; ++index) {
                    PageLayout cell = rowNode.getChild(index);
                    if (!cell.isFull()) continue;
                    PageLayout owner = cell.getParent();
                    CellStyle borders = owner.getTextStyle().getSelection();
                    CellRange range = owner.getRange();
                    CellRange shrunk = new CellRange(range.getStartRow(), range.getStartColumn(), range.getEndRow() - 1, range.getEndColumn());
                    if (doc.isRecording()) {
                        doc.fireCommand(new CellMoveAction(table, owner.getRow().getIndex(), owner.getIndex(), owner.getRange().clone(), 1));
                    }
                    owner.attachDoor(shrunk);
                    owner.getTextStyle().setSelection(borders);
                }
                int rowCount = table.getRowCount();
                for (int next = row + 1; next < rowCount; ++next) {
                    ContainerNode nextRow = table.getRowAt(next);
                    int nextCount = nextRow.getEntryCount();
                    for (int index = 0; index < nextCount; ++index) {
                        PageLayout cell = nextRow.getChild(index);
                        CellRange range = cell.getRange();
                        CellRange moved = new CellRange(range.getStartRow() - 1, range.getStartColumn(), range.getEndRow() - 1, range.getEndColumn());
                        if (doc.isRecording()) {
                            doc.fireCommand(new CellMoveAction(table, cell.getRow().getIndex(), cell.getIndex(), cell.getRange().clone(), 1));
                        }
                        cell.attachDoor(moved);
                    }
                }
                // The row above takes the removed row's height, so the table's total height stays
                // the same.
                RangeEditor.setRowHeight(doc, tableId, row - 1, table.getRowHeight(row - 1) + table.getRowHeight(row));
                PageNode[] pageNode = new PageNode[1];
                pageNode[0] = table.getRowAt(row);
                int childCount = pageNode[0].getChildCount();
                if (childCount > 0) {
                    pageNode[0].replaceChildren(doc, 0, childCount, null, event, undoEvent);
                }
                table.replaceChildren(doc, row, 1, null, event, undoEvent);
                ActionList actionList = RangeEditor.deleteRow(doc, table.getSheetIndex(), row);
                if (doc.isRecording()) {
                    doc.fireCommand(actionList);
                    doc.fireCommand(new ChartStyle(table, table.getLastRow(), table.getLastRow() - 1, 1));
                }
                table.setLastRow(table.getLastRow() - 1);
            }
            if (doc.isRecording()) {
                doc.fireCommand(new ActionCommand(table, event, 9, 1));
            }
            RangeEditor.rebuildMerges(doc, table);
            RangeEditor.applyCellUpdate(doc, table, event);
        }
        finally {
            doc.endWrite();
        }
    }

    /**
     * Joins every row in the given range that holds at most one character into the row above it.
     *
     * @return true if any row was removed
     */
    public static boolean collapseShortRows(DocumentModel doc, ShapeNode table, int row1, int row2, TextEvent event, TextEvent undoEvent) {
        boolean collapsed = false;
        int tableId = table.getSheetIndex();
        // Row 0 has no row above to join into, so it is never removed.
        if (row1 == 0) {
            ++row1;
        }
        TextEditor editor = EditorHelper.getNavigationService().getEditor(doc);
        TableLayoutView layout = null;
        if (editor != null) {
            layout = LayoutLookup.findTableLayout(table, editor);
        }
        // Heights are read before any row is removed, so rowHeights keeps the original row indices
        // that row - 1 refers to while rows are removed bottom-up.
        float[] rowHeights = RangeEditor.getFilteredRowHeights(table, layout);
        // Rows are handled from the bottom up so removing one does not shift the indices of rows
        // still to be checked.
        for (int row = row2; row >= row1; --row) {
            ContainerNode rowNode = table.getRowAt(row);
            long textBeg = rowNode.getStartTime();
            long textLength = rowNode.getEndTime() - textBeg;
            // A row with two or more characters of text is kept; a row with one character has that
            // character deleted before it is removed.
            if (textLength >= 2L) continue;
            if (textLength > 0L) {
                if (doc.isRecording()) {
                    doc.fireCommand(new CellCommand(doc, textBeg, textLength, 1));
                }
                doc.deleteText(textBeg, textLength, true);
            }
            int cellCount = rowNode.getEntryCount();
            // Each merged cell that covers this row is shortened by one row, keeping its borders,
            // which attachDoor could otherwise replace.
            for (int index = 0; index < cellCount; ++index) {
                PageLayout cell = rowNode.getChild(index);
                if (!cell.isFull()) continue;
                PageLayout owner = cell.getParent();
                CellStyle borders = owner.getTextStyle().getSelection();
                CellRange range = owner.getRange();
                CellRange shrunk = new CellRange(range.getStartRow(), range.getStartColumn(), range.getEndRow() - 1, range.getEndColumn());
                if (doc.isRecording()) {
                    doc.fireCommand(new CellMoveAction(table, owner.getRow().getIndex(), owner.getIndex(), owner.getRange().clone(), 1));
                }
                owner.attachDoor(shrunk);
                owner.getTextStyle().setSelection(borders);
            }
            int rowCount = table.getRowCount();
            // Every cell below the removed row moves up one row so that ranges stay contiguous.
            for (int next = row + 1; next < rowCount; ++next) {
                ContainerNode nextRow = table.getRowAt(next);
                int nextCount = nextRow.getEntryCount();
                for (int index = 0; index < nextCount; ++index) {
                    PageLayout cell = nextRow.getChild(index);
                    CellRange range = cell.getRange();
                    CellRange moved = new CellRange(range.getStartRow() - 1, range.getStartColumn(), range.getEndRow() - 1, range.getEndColumn());
                    if (doc.isRecording()) {
                        doc.fireCommand(new CellMoveAction(table, cell.getRow().getIndex(), cell.getIndex(), cell.getRange().clone(), 1));
                    }
                    cell.attachDoor(moved);
                }
            }
            // The row above takes the removed row's height, so the table's total height stays the
            // same.
            float height = rowHeights[row - 1] + table.getRowHeight(row);
            ContainerNode prevRow = table.getRowAt(row - 1);
            if (prevRow != null) {
                prevRow.getContent().setState(0);
            }
            RangeEditor.setRowHeight(doc, tableId, row - 1, height);
            PageNode[] pageNode = new PageNode[1];
            pageNode[0] = table.getRowAt(row);
            int childCount = pageNode[0].getChildCount();
            // The row's cells are detached first, then the row itself is removed from the table.
            if (childCount > 0) {
                pageNode[0].replaceChildren(doc, 0, childCount, null, event, undoEvent);
            }
            table.replaceChildren(doc, row, 1, null, event, undoEvent);
            collapsed = true;
            ActionList actionList = RangeEditor.deleteRow(doc, table.getSheetIndex(), row);
            if (doc.isRecording()) {
                doc.fireCommand(actionList);
                doc.fireCommand(new ChartStyle(table, table.getLastRow(), table.getLastRow() - 1, 1));
            }
            table.setLastRow(table.getLastRow() - 1);
        }
        return collapsed;
    }

    private static float[] getFilteredRowHeights(ShapeNode table, LayoutNode layoutNode) {
        int row1 = table.getFirstRow();
        int row2 = table.getLastRow();
        // Entries outside the first and last row stay at 0.
        float[] heights = new float[table.getRowCount()];
        if (layoutNode != null) {
            for (int row = row1; row <= row2; ++row) {
                ContainerNode rowNode = table.getRowAt(row);
                if (rowNode == null) {
                    heights[row] = 0.0F;
                    continue;
                }
                // The height laid out on screen is preferred; the stored row height is used when
                // no layout box is found at the row's offset.
                LayoutNode pageBox = layoutNode.getChildAt(rowNode.getStartTime());
                heights[row] = pageBox != null ? pageBox.getHeight() : table.getRowHeight(row);
            }
            return heights;
        }
        for (int row = row1; row <= row2; ++row) {
            heights[row] = table.getRowHeight(row);
        }
        return heights;
    }

    public static float[] getRowHeights(ShapeNode table) {
        int row1 = table.getFirstRow();
        int row2 = table.getLastRow();
        float[] heights = new float[table.getRowCount()];
        for (int row = row1; row <= row2; ++row) {
            heights[row] = table.getRowHeight(row);
        }
        return heights;
    }

    public static float[] getColumnWidths(ShapeNode table) {
        int col1 = table.getFirstCol();
        int col2 = table.getLastCol();
        float[] widths = new float[table.getColumnCount()];
        for (int col = col1; col <= col2; ++col) {
            widths[col] = table.getColumnWidth(col);
        }
        return widths;
    }

    public static long getFirstCellPosition(RowSpanElement opcRowSpan, DocumentModel doc) {
        int row = opcRowSpan.getStartRow(doc);
        return ((FtRangeAttr) CellLookup.findCell(opcRowSpan.getSheet(), row, 0)).getOffset(doc);
    }

    /**
     * Returns the start position of the first item in the last row of the span plus that row's offset.
     */
    public static long computeEndPosition(RowSpanElement p_rowSpan, DocumentModel doc) {
        int sheetPos = p_rowSpan.getRowEnd(doc) - 1;
        int sheetIndex = 0;
        FtRangeAttr storage = (FtRangeAttr) Dispatch.getItem(p_rowSpan.getSheet(), sheetPos, sheetIndex);
        long offset = Searcher.getOffsetOf(doc, p_rowSpan.getSheet(), sheetPos);
        return storage.getStartPosition(doc) + offset;
    }

    /**
     * Merges two sheets into one new sheet that holds the rows of both.
     *
     * @param sheet1 first sheet
     * @param sheet2 second sheet
     * @return the new sheet, or {@code sheet2} when one of the sheets has a cell narrower than 2
     */
    public static ShapeNode mergeSheets(DocumentModel doc, ShapeNode sheet1, ShapeNode sheet2) {
        // Passes no editor, so the merge falls back to the active editor of the document when
        // borders have to be reapplied.
        return mergeSheetsInto(null, doc, sheet1, sheet2);
    }

    /**
     * Merges two sheets into one new sheet, rows of sheet1 first, on the merged set of cell
     * boundaries. All cell data is saved before the new sheet is built, because the source sheets
     * are removed afterwards. Returns sheet2 unchanged when any cell of either sheet would be
     * narrower than 2.
     */
    public static ShapeNode mergeSheetsInto(TextEditor textEditor, DocumentModel doc, ShapeNode sheet1, ShapeNode sheet2) {
        // Read before the merge so the border setting of sheet1 can be reapplied to the new sheet
        // at the end.
        int[] borderInfo = sheet1.getLayoutInfo().getBorderInfo();
        long tableStart = sheet1.getStart();

        // Captures the zone at the table start for the attribute record and the final insert
        // notification.
        AttributeZone backup = new AttributeZone(doc, tableStart, 1L, 1, 0);
        short[] attrs = ((TableObject) sheet1).getOrder();

        if (attrs != null) {
            // The attribute array is copied because sheet1 is removed later and the values are
            // restored onto the new sheet.
            attrs = attrs.clone();
        }

        // The tables inside both sheets are collected now, while the sheets still exist, so they
        // can be removed and handed to the undo command.
        ShapeNode[] sheets1 = TableHelper.getTablesInRange(doc, sheet1.getStart(), sheet1.getEnd());
        ShapeNode[] sheets2 = TableHelper.getTablesInRange(doc, sheet2.getStart(), sheet2.getEnd());
        int[][] spanInfo1 = buildSpanIndexTable(sheet1);
        int[][] spanInfo2 = buildSpanIndexTable(sheet2);

        try {
            // Every exit path, including the early return of sheet2, passes through the finally
            // block, so beginUpdate and endUpdate always stay paired.
            doc.beginBatch();
            Object[][] cells1 = collectCellValues(doc, sheet1, spanInfo1);
            Object[][] cells2 = collectCellValues(doc, sheet2, spanInfo2);
            CellStyle[][] styles1 = collectCellStyles(doc, sheet1, spanInfo1);
            CellStyle[][] styles2 = collectCellStyles(doc, sheet2, spanInfo2);
            int[][] types1 = collectCellTypes(doc, sheet1, spanInfo1);
            int[][] types2 = collectCellTypes(doc, sheet2, spanInfo2);
            CellStyle sheetStyle = sheet1.getLayoutInfo().getStyle();
            CellData[] colData = collectColumnAttributes(doc, sheet1, sheet2);
            float width1 = sheet1.getLayoutInfo().getWidth();
            float width2 = sheet2.getLayoutInfo().getWidth();
            // This is a signed difference, so any sheet1 that is less than 1 wider than sheet2
            // counts as equal, including one that is much narrower.
            boolean isEqualWidth = width1 - width2 < 1.0F;
            float[] colWidths1 = buildBoundaryArray(sheet1, width1, isEqualWidth);
            float[] colWidths2 = buildBoundaryArray(sheet2, width2, isEqualWidth);
            float[][] ranges1 = buildRangeBounds(doc, sheet1, colWidths1, spanInfo1);
            float[][] ranges2 = buildRangeBounds(doc, sheet2, colWidths2, spanInfo2);
            // Checked before anything is changed, so a rejected merge leaves the document as it
            // was.
            if (!allSpansWideEnough(ranges1) || !allSpansWideEnough(ranges2)) {
                return sheet2;
            } else {
                // Example: boundaries {0, 50, 62} and {0, 51, 100, 112} sort to {0, 0, 50, 51, 62,
                // 100, 112}. The second 0 and 51 lie within 2 of a kept value and are dropped,
                // which leaves {0, 50, 62, 100, 112}.
                float[] mergedColWidths = mergeBoundaries(colWidths1, colWidths2);
                long insertStart = sheet1.getStart();
                long insertEnd = sheet2.getEnd();
                TextRun paragraphMark = Searcher.getRunAt(doc, insertStart, insertEnd - insertStart);
                // When no run is found in the span of both sheets, the run of sheet1 itself is
                // used as the paragraph mark.
                if (paragraphMark == null) {
                    paragraphMark = sheet1.toTextRun();
                }

                long paraOffset = paragraphMark.findOffset(doc, tableStart);
                TextRun[][] spans = createPlaceholderRanges(doc, paragraphMark, insertStart);
                ShapeNode newTable = combineTables(doc, paragraphMark, spans, sheet1, sheet2, mergedColWidths.length);
                int colCount = mergedColWidths.length;

                // Each column width is the gap between neighbouring merged boundaries. With {0,
                // 50, 62} the widths are 50 and 12.
                for (int i = 1; i < colCount; ++i) {
                    newTable.setCellWidth(i - 1, mergedColWidths[i] - mergedColWidths[i - 1]);
                }

                // The last column always gets the fixed width of 12, the same margin that
                // buildBoundaryArray adds after the last boundary.
                newTable.setCellWidth(colCount - 1, 12.0F);
                int sheetIndex1 = sheet1.getSheetIndex();
                int sheetIndex2 = sheet2.getSheetIndex();
                int newSheetIndex = newTable.getSheetIndex();
                SheetModel2 sheetModel1 = TableHelper.getSheetAt(doc, sheetIndex1);
                SheetModel2 sheetModel2 = TableHelper.getSheetAt(doc, sheetIndex2);
                SheetModel2 newSheetModel = TableHelper.getSheetAt(doc, newSheetIndex);
                // Only the table styles of sheet1 carry over to the new sheet. The array is cloned
                // so the two models don't share it.
                Object[] tableStyles1 = sheetModel1.getDoorData().getAllAsArray(203);

                if (tableStyles1 != null) {
                    newSheetModel.getDoorData().setAllFromArray(203, tableStyles1.clone());
                }

                applyTableStyle(doc, newSheetIndex, copyDefaultStyle(doc, sheetIndex1), false);
                // Moves each cell onto the merged boundaries. This uses the bounds measured before
                // the merge, which are indexed by the rows of sheet1 followed by the rows of
                // sheet2.
                applyRowBoundaries(doc, newTable, mergedColWidths, ranges1, ranges2);
                // Must run after applyRowBoundaries, because each cell value is looked up through
                // the range of the cell after it has been moved.
                relinkCells(doc, newTable, cells1, cells2, styles1, styles2, types1, types2, sheetModel1, sheetModel2);
                applyColumnAttributes(doc, newTable, colData);
                compactEmptyLines(doc, newTable, null, null, false);
                // The paragraph runs are captured before the source tables are removed, so the
                // undo command can rebuild them.
                if (doc.isRecording()) {
                    DoorData dd = paragraphMark.getDoorData(doc);
                    TextRun[][] paragraphs = new TextRun[2][];

                    for (int i = 0; i < 2; ++i) {
                        // Reads the two paragraph slots that start at paraOffset, one after the
                        // other.
                        int length = Dispatch.count(dd, i + (int) paraOffset);
                        paragraphs[i] = new TextRun[length];

                        for (int j = 0; j < length; ++j) {
                            Object item = Dispatch.getItem(dd, i + (int) paraOffset, j);
                            paragraphs[i][j] = (TextRun) item;
                        }
                    }

                    doc.fireCommand(new MergeSheetsCommand(doc, sheet1, sheet2, newTable, insertStart, paragraphMark,
                                                               (int) paraOffset, paragraphs, spans, sheets1, sheets2));
                }

                // Removal comes after the undo record, because the command holds the arrays of
                // removed tables.
                TableHelper.removeTables(doc, sheets1);
                TableHelper.removeTables(doc, sheets2);
                AttrRegistry.record(insertStart, paragraphMark, (int) paraOffset, spans, 2, backup);
                ViewRefresher.refreshRange(doc, insertStart, insertEnd - insertStart);
                doc.addListener(18, new SegmentHelper(doc));
                rebuildMerges(doc, newTable);
                TableHelper.layoutTableRows(newTable);
                TableHelper.adjustHeight(newTable, newTable.getHeight());
                newTable.getLayoutInfo().setStyle(sheetStyle);
                if (newTable.isGrouped()) {
                    ((TableObject) newTable).setAttributes(attrs);
                }

                if (textEditor == null) {
                    textEditor = EditorHelper.getActiveEditor(((WpDocument) doc).getDocumentContext());
                }

                // Borders are reapplied only when the first entry of the saved border info lies
                // between 1 and 105.
                if (borderInfo != null && borderInfo[0] <= 105 && borderInfo[0] > 0) {
                    BorderApplier.applyToSelectionRange(textEditor, newTable, borderInfo, false, null, false);
                }

                // The new sheet is registered only after layout and cell clearing are done, and
                // listeners are told about the insertion after that.
                clearCells(doc, newTable);
                TableHelper.addTable(doc, newTable);
                ((WpDocument) doc).fireInsertUpdate(backup);
                doc.getEditor().clearCache();
                return newTable;
            }
        } finally {
            doc.endBatch();
        }
    }

    /** Whether every span in the bounds table is at least 2 wide. */
    private static boolean allSpansWideEnough(float[][] bounds) {
        for (int i = 0, length = bounds.length; i < length; ++i) {
            for (int j = 0, len = bounds[i].length; j < len / 2; ++j) {
                if (bounds[i][j * 2 + 1] - bounds[i][j * 2] < 2.0F) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Builds a table of [row, first cell, last cell] for every row of the sheet. */
    private static int[][] buildSpanIndexTable(ShapeNode sheet) {
        int rowCount = sheet.getRowsSize();
        int[][] spans = new int[rowCount][3];
        for (int i = 0; i < rowCount; ++i) {
            spans[i][0] = i;
            spans[i][1] = 0;
            spans[i][2] = sheet.getRowAt(i).getEntryCount() - 1;
        }
        return spans;
    }

    /**
     * Builds the cumulative cell boundaries of the sheet, each shifted left by a fraction of the sheet width
     * unless {@code equalWidths} is set.
     */
    private static float[] buildBoundaryArray(ShapeNode sheet, float sheetWidth, boolean equalWidths) {
        if (equalWidths) {
            sheetWidth = 0.0F;
        } else if (sheetWidth > 0.0F) {
            // Example: a width of 189 gives a per-boundary shift of about 40.4.
            sheetWidth = (float) ((double) sheetWidth * 0.21375661375661378D);
        }

        int count = sheet.getCellCount();
        float[] bounds = new float[count + 1];

        // Boundary index count - 1 is the last one computed. Index count is set separately below.
        for (int i = 1; i < count; i++) {
            bounds[i] = sheet.getColumnWidth(i - 1) + bounds[i - 1] - sheetWidth;
        }

        float lastEdge = bounds[count - 1] + 12.0F;
        bounds[count] = lastEdge;
        return bounds;
    }

    /** Returns the cumulative cell boundaries of the sheet. */
    public static float[] cumulativeWidths(ShapeNode sheet) {
        int count = sheet.getCellCount();
        float[] bounds = new float[count + 1];

        for (int i = 1; i <= count; i++) {
            bounds[i] = sheet.getColumnWidth(i - 1) + bounds[i - 1];
        }

        return bounds;
    }

    /** Fills in the left and right boundary positions of all cells of the given spans from the boundary table. */
    private static float[][] buildRangeBounds(DocumentModel doc, ShapeNode sheet, float[] bounds, int[][] spans) {
        int spanCount = spans.length;
        float[][] result = new float[spanCount][];

        for (int i = 0; i < spanCount; ++i) {
            int row = spans[i][0];
            ContainerNode rowObj = sheet.getRowAt(row);
            int first = spans[i][1];
            int last = spans[i][2];
            int length = (last - first + 1) * 2;
            result[i] = new float[length];

            for (int j = first; j <= last; ++j) {
                PageLayout cell = rowObj.getChild(j);
                CellRange range = cell.getRange();
                result[row][(j - first) * 2] = bounds[range.getStartIndex()];
                result[row][(j - first) * 2 + 1] = bounds[range.getEndIndex() + 1];
            }
        }

        return result;
    }

    /** Saves the value of every cell in the given spans. */
    private static Object[][] collectCellValues(DocumentModel doc, ShapeNode sheet, int[][] spans) {
        int spanCount = spans.length;
        Object[][] result = new Object[spanCount][];

        for (int i = 0; i < spanCount; ++i) {
            int row = spans[i][0];
            ContainerNode rowObj = sheet.getRowAt(row);
            int first = spans[i][1];
            int last = spans[i][2];
            int length = last - first + 1;
            result[i] = new Object[length];

            for (int j = 0; j < length; ++j) {
                TableSegment cell = (TableSegment) rowObj.getChild(first + j);
                result[i][j] = cell.getStyle();
            }
        }

        return result;
    }

    /** Saves the style of every cell in the given spans. */
    private static CellStyle[][] collectCellStyles(DocumentModel doc, ShapeNode sheet, int[][] spans) {
        int spanCount = spans.length;
        CellStyle[][] styles = new CellStyle[spanCount][];

        for (int i = 0; i < spanCount; ++i) {
            int row = spans[i][0];
            ContainerNode rowObj = sheet.getRowAt(row);
            int first = spans[i][1];
            int last = spans[i][2];
            int length = last - first + 1;
            styles[i] = new CellStyle[length];

            for (int j = 0; j < length; ++j) {
                PageLayout cell = rowObj.getChild(first + j);
                styles[i][j] = ((CellStyleHolder) cell.getStyleRef()).getStyle();
            }
        }

        return styles;
    }

    /** Saves the style type of every cell in the given spans. */
    private static int[][] collectCellTypes(DocumentModel doc, ShapeNode sheet, int[][] spans) {
        int spanCount = spans.length;
        int[][] types = new int[spanCount][];

        for (int i = 0; i < spanCount; ++i) {
            int row = spans[i][0];
            ContainerNode rowObj = sheet.getRowAt(row);
            int first = spans[i][1];
            int last = spans[i][2];
            int length = last - first + 1;
            types[i] = new int[length];

            for (int j = 0; j < length; ++j) {
                PageLayout cell = rowObj.getChild(first + j);
                types[i][j] = cell.getStyleRef().getType();
            }
        }

        return types;
    }

    /** Saves the column attributes of both sheets, those of the first sheet first. */
    private static CellData[] collectColumnAttributes(DocumentModel doc, ShapeNode sheet1, ShapeNode sheet2) {
        int colCount1 = sheet1.getSpanCount();
        int colCount2 = sheet2.getSpanCount();
        CellData[] result = new CellData[colCount1 + colCount2];
        SheetModel2 model1 = TableHelper.getSheetAt(doc, sheet1.getSheetIndex());
        SheetModel2 model2 = TableHelper.getSheetAt(doc, sheet2.getSheetIndex());
        int total = colCount1 + colCount2;

        for (int i = 0; i < total; ++i) {
            result[i] = i < colCount1 ? model1.getCellData(i, -1) : model2.getCellData(i - colCount1, -1);
        }

        return result;
    }

    /** Applies the given column attributes to the sheet. */
    private static void applyColumnAttributes(DocumentModel doc, ShapeNode sheet, CellData[] attrs) {
        // Only as many attributes are applied as the sheet has spans. Any extra saved entries are
        // ignored, and a shorter array would throw.
        int colCount = sheet.getSpanCount();
        SheetModel2 model = TableHelper.getSheetAt(doc, sheet.getSheetIndex());

        for (int i = 0; i < colCount; ++i) {
            model.setCellData(i, -1, attrs[i]);
        }
    }

    /** Merges two boundary arrays into one sorted array, dropping boundaries within 2 of the previous kept one. */
    private static float[] mergeBoundaries(float[] bounds1, float[] bounds2) {
        int len1 = bounds1.length;
        int len2 = bounds2.length;
        int totalLength = len1 + len2;
        float[] merged = new float[totalLength];
        System.arraycopy(bounds1, 0, merged, 0, len1);
        System.arraycopy(bounds2, 0, merged, len1, len2);
        Arrays.sort(merged);
        int pivot = 0;
        int count = 1;

        for (int i = 1; i < totalLength; ) {
            while (i < totalLength && Math.abs(merged[i] - merged[pivot]) <= 2.0F) {
                merged[i++] = -1.0F;
            }

            if (i < totalLength) {
                pivot = i++;
                ++count;
            }
        }

        float[] result = new float[count];
        count = 0;

        for (int i = 0; i < totalLength; ++i) {
            if (merged[i] > -1.0F) {
                result[count++] = merged[i];
            }
        }

        return result;
    }

    /**
     * Creates an empty sheet of the specified size at the specified position.
     *
     * @param start insertion position
     * @param rows  number of cell rows in the sheet
     * @param cols  number of cell columns of the sheet
     */
    private static ShapeNode createEmptyTable(DocumentModel doc, long start, int rows, int cols, TextRun[][] placeholders, CellRef ref) {
        int sheetIndex = TableHelper.getRowCount(doc);
        ShapeNode attrh = new TableObject(start, sheetIndex, 0, 0, rows - 1, cols - 1);
        TableHelper.resetTableStyle(sheetIndex, doc);
        int formatId = doc.getAttrTable().getObject(89, attrh);
        attrh.setDocument(doc);
        attrh.setFormatter(new app.sheet.edit4.CellFormatter(attrh));
        // The paragraph-mark run gets the encoded attributes first. The range run then receives
        // the same attributes after its target is set.
        short[] cellAttrs = SprmUtil.encode(placeholders[0][1].getText(), 16048, formatId);
        placeholders[0][1].setCharData(cellAttrs);
        attrh.setPrevTable(placeholders[0][0]);
        AttributeSet2 attrSet = new AttributeSet2(ref, doc);
        CellFormat formatter = doc.getEditor();
        formatter.setOrder(attrSet, 0);
        formatter.setFormatId(attrSet, formatter.getFormatId(ref));
        int rowAttrs = formatter.evaluate(placeholders[0][0], null, attrSet);
        placeholders[0][0].setTarget(rowAttrs, doc);
        placeholders[0][0].setCharData(cellAttrs);
        // The cache is cleared because the formatter was given new order and format ids for this
        // sheet.
        formatter.clearCache();
        return attrh;
    }

    /** Creates the placeholder runs for a new sheet: a range run at {@code start} and a paragraph-mark run. */
    private static TextRun[][] createPlaceholderRanges(DocumentModel doc, TextRun rowItem, long start) {
        TextRun[][] result = new TextRun[1][2];
        char[] data = new char[]{'\r'};
        result[0][1] = TextEditUtil.createRun(doc, null, data);
        result[0][0] = TextEditUtil.insertStyledRange(doc, null, start, start + 1L);
        return result;
    }

    /** Moves the cell's range onto the boundary indexes that lie within 2 of {@code x1} and {@code x2}. */
    private static void applyCellSplit(DocumentModel doc, ShapeNode sheet, PageLayout range, float x1, float x2, float[] bounds) {
        int length = bounds.length;
        int index1 = -1;

        for (int i = 0; i < length; ++i) {
            if (index1 < 0 && Math.abs(bounds[i] - x1) <= 2.0F) {
                index1 = i;
            }

            if (index1 >= 0 && Math.abs(bounds[i] - x2) <= 2.0F) {
                int index2 = i - index1;
                // The two edges fall on the same boundary, so the cell collapses to that single
                // index.
                if (index2 == 0) {
                    CellRange newRange0 = range.getRange();
                    CellRange newRange = new CellRange(newRange0.getStartCol(), index1, newRange0.getEndCol(), index1);
                    if (doc.isRecording()) {
                        // The old range is cloned before setRange, so undo keeps the range from
                        // before the move.
                        doc.fireCommand(new CellMoveAction(sheet, range.getRow().getIndex(), range.getIndex(), range.getRange().clone(), 1));
                    }

                    range.attachDoor(newRange);
                    getCellAt(doc, sheet.getSheetIndex(), newRange.getStartCol(), newRange.getStartIndex(), newRange.getColumnCount(), newRange.getRowCount());
                } else if (index2 > 0) {
                    // When the cell is marked as after its start, it also collapses to index1
                    // instead of spanning up to i - 1.
                    if (range.isAfterStart()) {
                        CellRange newRange0 = range.getRange();
                        CellRange newRange = new CellRange(newRange0.getStartCol(), index1, newRange0.getEndCol(), index1);
                        if (doc.isRecording()) {
                            doc.fireCommand(new CellMoveAction(sheet, range.getRow().getIndex(), range.getIndex(), range.getRange().clone(), 1));
                        }

                        range.attachDoor(newRange);
                        getCellAt(doc, sheet.getSheetIndex(), newRange.getStartCol(), newRange.getStartIndex(), newRange.getColumnCount(), newRange.getRowCount());
                    } else {
                        CellRange newRange0 = range.getRange();
                        CellRange newRange = new CellRange(newRange0.getStartCol(), index1, newRange0.getEndCol(), i - 1);
                        if (doc.isRecording()) {
                            doc.fireCommand(new CellMoveAction(sheet, range.getRow().getIndex(), range.getIndex(), range.getRange().clone(), 1));
                        }

                        range.attachDoor(newRange);
                        getCellAt(doc, sheet.getSheetIndex(), newRange.getStartCol(), newRange.getStartIndex(), newRange.getColumnCount(), newRange.getRowCount());
                    }
                }
                break;
            }
        }
    }

    /** Creates a new sheet holding copies of the rows of both sheets, those of {@code sheet1} first. */
    private static ShapeNode combineTables(DocumentModel doc, TextRun paragraph, TextRun[][] ranges, ShapeNode sheet1, ShapeNode sheet2, int colCount) {
        long start = sheet1.getStart();
        int rowCount1 = sheet1.getRowsSize();
        int rowCount2 = sheet2.getRowsSize();
        int totalRows = rowCount1 + rowCount2;
        int columns = colCount;
        CellRef root = sheet1.getOwner().getPage();
        ShapeNode merged = createEmptyTable(doc, start, totalRows, columns, ranges, root);
        ContainerNode[] allRows = new ContainerNode[totalRows];

        for (int i = 0; i < rowCount1; ++i) {
            allRows[i] = copyColumnCells(sheet1.getRowAt(i), merged);
        }

        for (int i = 0; i < rowCount2; ++i) {
            allRows[i + rowCount1] = copyColumnCells(sheet2.getRowAt(i), merged);
        }

        // The rows of both sheets are copied into the new sheet in a single call.
        merged.replaceRows(doc, 0, 0, allRows, false);

        // Ensure that cells from the second table have the correct row numbers (sheet1's rows precede those of sheet2 in this table)
        for (int i = rowCount1; i < totalRows; ++i) {
            ContainerNode row = merged.getRowAt(i);
            int cellCount = row.getEntryCount();

            for (int j = 0; j < cellCount; ++j) {
                PageLayout cell = row.getChild(j);
                CellRange range = cell.getRange();
                CellRange setter = new CellRange(range.getStartCol() + rowCount1, range.getStartIndex(), range.getEndCol() + rowCount1, range.getEndIndex());
                cell.attachDoor(setter);
            }
        }

        return merged;
    }

    /** Creates a row of the new sheet {@code sheet1} holding copies of the cell ranges of the row {@code range0}. */
    private static ContainerNode copyColumnCells(ContainerNode range0, ShapeNode sheet1) {
        ContainerNode range1 = new CellRun(sheet1);
        ArrayList items = range1.getItems();
        int cellCount = range0.getEntryCount();

        for (int j = 0; j < cellCount; ++j) {
            CellRange range2 = (CellRange) range0.getChild(j).getRange().clone();
            TableSegment cell = new TableSegment(range1, range2, j);
            items.add(cell);
        }

        return range1;
    }

    /** Re-establishes the links between the cells of the new sheet and the underlying table. */
    private static void relinkCells(DocumentModel doc, ShapeNode sheet1, Object[][] cells1, Object[][] cells2, CellStyle[][] styles1, CellStyle[][] styles2, int[][] types1, int[][] types2, SheetModel2 model1, SheetModel2 model2) {
        SheetModel2 model = TableHelper.getSheetAt(doc, sheet1.getSheetIndex());
        int rowCount = sheet1.getRowsSize();
        int boundary = cells1.length;

        for (int i = 0; i < rowCount; ++i) {
            ContainerNode row = sheet1.getRowAt(i);
            int columnCount = row.getEntryCount();
            row.setOwner(sheet1);

            for (int j = 0; j < columnCount; ++j) {
                PageLayout cell = row.getChild(j);
                cell.setContainer(row);
                // Rows below the row count of sheet1 read the data saved for sheet2, indexed from
                // 0.
                Object cv = i >= boundary ? cells2[i - boundary][j] : cells1[i][j];
                CellStyle cs = i >= boundary ? styles2[i - boundary][j] : styles1[i][j];
                SheetModel2 srcmodel = i >= boundary ? model2 : model1;
                ((TableSegment) cell).setStyle(translateValue(model, srcmodel, cv));
                cell.setCellValue(TableHelper.getCellObject(model, cell.getRange().getRow(), cell.getRange().getColumn()));
                // The style reference is reset before the saved style is set, so no state from the
                // copy remains.
                cell.getStyleRef().reset();
                cell.getStyleRef().setStyle(cs);
            }
        }
    }

    /** Copies a cell value from the source model into the target model; values that are no {@link CellData} give null. */
    private static CellData translateValue(DoorData target, DoorData src, Object value) {
        if (value instanceof CellData) {
            return (CellData) ((CellData) value).copyTo(src, 0, target, 0, 1, true);
        } else {
            return null;
        }
    }

    /**
     * Places every cell of the merged sheet on the merged boundaries, using the edges saved for
     * its source row. The loop runs over getSpanCount, which must match the number of rows.
     */
    private static void applyRowBoundaries(DocumentModel doc, ShapeNode sheet, float[] bounds, float[][] ranges1, float[][] ranges2) {
        int rowCount = sheet.getSpanCount();
        int boundary = ranges1.length;

        for (int i = 0; i < rowCount; ++i) {
            ContainerNode row = sheet.getRowAt(i);
            int cellCount = row.getEntryCount();
            row.setOwner(sheet);

            for (int j = 0; j < cellCount; ++j) {
                PageLayout cell = row.getChild(j);
                cell.setContainer(row);
                int r = i - boundary;
                float x1 = r >= 0 ? ranges2[r][j * 2] : ranges1[i][j * 2];
                float x2 = r >= 0 ? ranges2[r][j * 2 + 1] : ranges1[i][j * 2 + 1];
                applyCellSplit(doc, sheet, cell, x1, x2, bounds);
            }
        }
    }

    /**
     * Deletes the rows of the selected cells of a free table.
     *
     * @param rangeOff offsets of the selected cells
     */
    public static void deleteRows(DocumentModel doc, long[] rangeOff, int cursor) {
        try {
            doc.beginBatch();
            ShapeNode sheet = TableHelper.getTableForRanges(doc, rangeOff);

            if (sheet == null) {
                return;
            } else {
                long start = rangeOff[0];
                if (doc.isRecording()) {
                    doc.fireCommand(new CellRefAction(sheet));
                }

                int[][] spans = collectRowSpans(sheet, mapRangesToSpans(doc, sheet, rangeOff));
                int length = spans.length;

                for (int i = 0; i < length; ++i) {
                    // Offsets index 5 of every span by cursor - 1. A cursor of 1 leaves the spans
                    // unchanged.
                    spans[i][5] = spans[i][5] + (cursor - 1);
                }

                // The event covers the range from the first selected offset to the last one.
                long len0 = rangeOff[rangeOff.length - 1] - start;
                TextEvent event = newRangeAt(doc, start, len0, 1);
                TextEvent eventOld = null;
                if (doc.isRecording()) {
                    eventOld = newRangeAt(doc, start, len0, 2);
                    doc.fireCommand(new ActionCommand(sheet, eventOld, 9, 0));
                }

                resetSpanBorders(doc, sheet, spans, event, eventOld);
                shiftCellRuns(doc, sheet, spans, true, event, eventOld);
                if (doc.isRecording()) {
                    doc.fireCommand(new ActionCommand(sheet, event, 9, 1));
                }

                applyCellUpdate(doc, sheet, event);
                return;
            }
        } finally {
            doc.endBatch();
        }
    }

    /**
     * Deletes the selected cells within a free table.
     *
     * @param rangeOff offsets of the selected cells
     * @return the result of the last row update, or null
     */
    public static long[] deleteCells(DocumentModel doc, long[] rangeOff) {
        ShapeNode sheet = TableHelper.getTableForRanges(doc, rangeOff);

        if (sheet == null) {
            return null;
        } else {
            long start = rangeOff[0];
            int[][] spans = mapRangesToSpans(doc, sheet, rangeOff);
            SheetModel2 model = TableHelper.getSheetAt(doc, sheet.getSheetIndex());

            if (isSingleSpanAll(model.getSpans()) && isBlockedMove(sheet, spans)) {
                normalizeTotals(sheet, sheet.getHeight());
            } else {
                long[] result = null;
                // The row count is the difference between the last and first selected rows plus
                // one. The loop starts at the row number of the first span, but it uses that
                // number as an index into spans.
                int len = spans[spans.length - 1][0] - spans[0][0] + 1;

                for (int i = spans[0][0]; i < len; ++i) {
                    int row = spans[i][0];
                    int colc = spans[i][2] - spans[i][1] + 1;
                    result = updateCellRange(doc, sheet, row, spans[i][2] + 1, colc, true);
                }

                return result;
            }

            return null;
        }
    }

    public static long[] applyRowEdit(TextEditor editor, DocumentModel doc, long[] ranges, boolean moveNearby) {
        ShapeNode layout = TableHelper.getTableForRanges(doc, ranges);
        if (layout == null) {
            return ranges;
        }
        long startOffset = ranges[0];
        int[][] segments = mapRangesToSpans(doc, layout, ranges);
        Vector floating = TableHelper.getSheetAt(doc, layout.getSheetIndex()).getFloatingList();
        // When moving nearby, no floating range is wider than one column and the move is blocked,
        // the edit becomes a column reflow instead, and the selection is refreshed afterwards.
        if (moveNearby && isSingleSpanAll(floating) && isBlockedMove(layout, segments)) {
            long[] newRanges = reflowRange(editor, doc, ranges, true);
            updateSelection(layout, layout.getSelection());
            return newRanges;
        }
        CellFormatter cf = DocumentHelper2.hasComponentAt(6, doc) ? (CellFormatter) doc.getHandler(6) : null;
        ArrayList changedListObjs = null;
        long[] newRanges;
        try {
            // The batch is always closed in the finally block, even if an edit step throws.
            doc.beginBatch();
            if (doc.isRecording()) {
                doc.fireCommand(new CellRefAction(layout));
            }
            int[][] mergedSegments = collectRowSpans(layout, segments);
            long runLen = ranges[ranges.length - 1] - startOffset;
            // The "before" event gathers the cell anchors touched by the edit. The "after" event
            // exists only while recording, and is null otherwise.
            TextEvent textBefore = newRangeAt(doc, startOffset, runLen, 1);
            TextEvent textAfter = null;
            if (doc.isRecording()) {
                textAfter = newRangeAt(doc, startOffset, runLen, 2);
                // This command (code 0) is recorded before the edits and its partner (code 1)
                // after them, so together they bracket the recorded steps.
                doc.fireCommand(new ActionCommand(layout, textAfter, 9, 0));
                if (cf != null) {
                    changedListObjs = new ArrayList<>();
                    doc.fireCommand(new BorderUndo(cf, changedListObjs, false));
                }
            }
            if (moveNearby) {
                resetSpanBorders(doc, layout, mergedSegments, textBefore, textAfter);
                newRanges = shiftCellRuns(doc, layout, mergedSegments, moveNearby, textBefore, textAfter);
                compactEmptyLines(doc, layout, textBefore, textAfter, true);
            } else {
                newRanges = reflowRows(editor, doc, layout, segments, textBefore, textAfter);
            }
            if (doc.isRecording()) {
                doc.fireCommand(new ActionCommand(layout, textBefore, 9, 1));
            }
            rebuildMerges(doc, layout);
            if (changedListObjs != null) {
                // Layout of this array: flag 1 at index 0, index 1 left at 0, then the start and
                // end offsets of the edited text.
                long[] segmentsRange = new long[4];
                segmentsRange[0] = 1L;
                segmentsRange[2] = startOffset;
                segmentsRange[3] = startOffset + runLen;
                ListNumbering.collectListIndexes(doc, changedListObjs, segmentsRange);
            }
            applyCellUpdate(doc, layout, textBefore);
        } finally {
            doc.endBatch();
        }
        return newRanges;
    }

    /**
     * Returns true when no range in the list spans more than one column.
     */
    private static boolean isSingleSpanAll(Vector floating) {
        // A null or empty list counts as having no range wider than one column.
        if (floating == null) {
            return true;
        }
        int size = floating.size();
        if (size == 0) {
            return true;
        }
        for (int i = 0; i < size; i++) {
            if (((CellRange) floating.get(i)).getColumnCount() > 1) {
                return false;
            }
        }
        return true;
    }

    private static long[] reflowRows(TextEditor editor, DocumentModel model, ShapeNode layout, int[][] rows, TextEvent textBefore, TextEvent textAfter) {
        // The line style of the current last row is captured now, before rows are added, and is
        // copied onto each inserted row further down.
        LineStyle ls0 = layout.getRowAt(layout.getLastRow()).getLineStyle();
        float lw = ls0.getWidth();
        int noWlines = ls0.getSpacing();
        boolean lFillColor = ls0.isFilled();
        boolean lDashed = ls0.isDashed();
        long startOffset = layout.getStartOffset();
        SheetIndex idx = (SheetIndex) model.getLayoutCache();
        // Each indexed position is stored as its run plus the distance into that run, so it can be
        // recomputed after the rows are inserted. For example, position 120 in a run that starts
        // at 100 is stored as 20, and if the run later starts at 150, the position becomes 170.
        int[] shapeIndxs = idx.findRange(startOffset, layout.getEndOffset() - startOffset);
        TextRun[] scopes = new TextRun[shapeIndxs.length];
        long[] points = new long[shapeIndxs.length];
        for (int i = 0; i < shapeIndxs.length; i++) {
            long pos = idx.getPosition(shapeIndxs[i]);
            TextRun run = model.getLeafElement(pos);
            scopes[i] = run;
            points[i] = pos - run.getStartOffset(model);
        }
        long blockStart = layout.getStartOffset();
        long blockEnd = layout.getEndOffset();
        SpellRangeUtil.applyRange(model, blockStart, blockEnd - blockStart, -1, 1, true);
        int sh = layout.getSheetIndex();
        int fromRow0 = rows[0][0];
        int toRow0 = rows[rows.length - 1][0];
        int rowSpan = toRow0 - fromRow0 + 1;
        ContainerNode rsubr = layout.getRowAt(fromRow0);
        int fc0 = rsubr.getChild(rows[0][1]).getRange().getCol();
        int ec0 = rsubr.getChild(rows[0][2]).getRange().getColEnd();
        // This is the number of cells in the first row block. For example, cell indexes 2 to 4
        // give 3.
        int cols = rows[0][2] - rows[0][1] + 1;
        CellStyle[] runStyle = new CellStyle[cols];
        CellStyle2[] segmentStyle = new CellStyle2[cols];
        CellRef[] data = new CellRef[cols];
        CellRef[] cached = new CellRef[cols];
        float[] scales = new float[cols];
        for (int k = 0; k < cols; k++) {
            PageLayout src = rsubr.getChild(k + rows[0][1]);
            runStyle[k] = src.getFormat().getStyle();
            segmentStyle[k] = TableHelper.copyCellStyleAt(model, sh, src.getRange().getRow(), src.getRange().getCol());
            scales[k] = src.getFormat().getScale();
            CellRef[] vals = getRangeDataArray(model, layout, (RowSpanElement) src.getContent());
            data[k] = vals[0];
            cached[k] = vals[1];
        }
        int toRow = layout.getLastRow();
        ContainerNode lastRowNode = layout.getRowAt(toRow);
        // The last column index of the last row; the per-column arrays hold one more entry than
        // this so column 0 is included.
        int tableCols = layout.getRowAt(toRow).getChild(lastRowNode.getEntryCount() - 1).getRange().getColEnd();
        CellStyle2[] rowStyle = new CellStyle2[tableCols + 1];
        CellRef[] rowData = new CellRef[tableCols + 1];
        CellRef[] rowCached = new CellRef[tableCols + 1];
        SheetModel2 sheet = TableHelper.getSheetAt(model, layout.getSheetIndex());
        for (int k = 0; k <= tableCols; k++) {
            rowStyle[k] = TableHelper.copyCellStyle(sheet, toRow, k);
            RowSpanElement sub = (RowSpanElement) TableHelper.getCellObject(sheet, toRow, k);
            if (sub == null) {
                // a covered cell takes the content of the cell it is merged into
                PageLayout cp = layout.getCellAt(toRow, k);
                if (cp != null && cp.isMergePart()) {
                    sub = (RowSpanElement) cp.getParent().getContent();
                }
            }
            CellRef[] vals = getRangeDataArray(model, layout, sub);
            rowData[k] = vals[0];
            rowCached[k] = vals[1];
        }
        ActionList ua = buildRangeOp(model, sh, fromRow0, fc0, toRow0 - fromRow0 + 1, ec0 - fc0 + 1, false);
        if (model.isRecording()) {
            model.fireCommand(ua);
        }
        DoorData doorData = sheet.getDoorData();
        for (int r = fromRow0; r <= toRow0; r++) {
            ContainerNode row = layout.getRowAt(r);
            int sc = indexOfCellAt(row, fc0);
            int ec = indexOfCellAt(row, ec0);
            for (int c = sc; c <= ec; c++) {
                PageLayout target = row.getChild(c);
                // The content copied into each row of the block is indexed by its position from
                // the cell at column fc0, using the snapshot taken from the first row.
                target.setContent(createFormulaCell(doorData, model, 0L, data[c - sc], cached[c - sc]));
                applyCellStyle(model, sh, target.getRange().getRow(), target.getRange().getCol(), segmentStyle[c - sc]);
                target.getFormat().setStyle(runStyle[c - sc]);
                target.getFormat().setScale(scales[c - sc]);
                textBefore.addChange(newTableSelection(layout, target, textAfter));
            }
        }
        int rowCount0 = layout.getLastRow();
        // Cells in rows below the block are refilled from the sheet values at their own
        // coordinates.
        for (int r = toRow0 + 1; r <= rowCount0; r++) {
            ContainerNode row = layout.getRowAt(r);
            int sc = indexOfCellAt(row, fc0);
            int ec = indexOfCellAt(row, ec0);
            for (int c = sc; c <= ec; c++) {
                PageLayout target = row.getChild(c);
                CellRange cr = target.getRange();
                target.setContent(TableHelper.getCellObject(sheet, cr.getRow(), cr.getCol()));
                textBefore.addChange(newTableSelection(layout, target, textAfter));
            }
        }
        // For example, 9 rows with a row span of 2 give a new last row of 11.
        int rowCount1 = rowCount0 + rowSpan;
        if (model.isRecording()) {
            // The old last row is recorded before the row count changes, so the undo step keeps
            // the earlier value.
            model.fireCommand(new ChartStyle(layout, layout.getLastRow(), rowCount1, 1));
        }
        layout.setRowCount(rowCount1);
        for (int r = rowCount0 + 1; r <= rowCount1; r++) {
            // Only the columns outside fc0..ec0 are filled from the last-row snapshot; the columns
            // inside that range are not set here.
            for (int j = 0; j < fc0; j++) {
                RowSpanElement subr = createFormulaCell(doorData, model, 0L, rowData[j], rowCached[j]);
                applyCellStyle(model, sh, r, j, rowStyle[j]);
                setCellObject(model, sh, r, j, subr);
            }
            for (int j = ec0 + 1; j <= tableCols; j++) {
                RowSpanElement subr = createFormulaCell(doorData, model, 0L, rowData[j], rowCached[j]);
                applyCellStyle(model, sh, r, j, rowStyle[j]);
                setCellObject(model, sh, r, j, subr);
            }
        }
        // One character for each cell of each new row. For example, 5 columns and 2 rows give 10.
        int len = (tableCols + 1) * rowSpan;
        if (model.isRecording()) {
            model.fireCommand(new CellCommand(model, blockEnd, len, 0));
        }
        // The new text is inserted at the old end of the table block, after all existing rows.
        model.setSpan(blockEnd, len, true);
        ContainerNode[] insert = new ContainerNode[rowSpan];
        for (int i = 0; i < rowSpan; i++) {
            insert[i] = new CellRun(layout);
        }
        layout.insertRows(model, rowCount0 + 1, 0, insert, textBefore, textAfter);
        for (int r = rowCount0 + 1; r <= rowCount1; r++) {
            PageLayout[] nodes = new PageLayout[tableCols + 1];
            LineStyle ls1 = insert[r - rowCount0 - 1].getLineStyle();
            ls1.setSpacing(noWlines);
            ls1.setWidth(lw);
            ls1.setDashed(lDashed);
            ls1.setFilled(lFillColor);
            for (int i = 0; i <= tableCols; i++) {
                Object cellObj = TableHelper.getCellObject(sheet, r, i);
                nodes[i] = new TableSegment(insert[r - rowCount0 - 1], new CellRange(r, i, r, i), cellObj);
            }
            insert[r - rowCount0 - 1].insertCells(model, 0, 0, nodes, textBefore, textAfter);
        }
        if (model.isRecording()) {
            model.fireCommand(new CellCommand(model, layout, blockStart, 2));
        }
        TableHelper.relocateCells(layout, blockStart);
        // Rebuilds the indexed positions from the runs and distances captured before the edit, now
        // that text has been inserted.
        for (int i = 0; i < shapeIndxs.length; i++) {
            long newOffset = scopes[i].getStartOffset(model) + points[i];
            idx.update(shapeIndxs[i], newOffset);
        }
        // Without an editor, one is created from the navigation service; if that also yields null,
        // the spell-check request is skipped.
        if (editor == null) {
            editor = EditorHelper.getNavigationService().createStyleCommand(model);
        }
        if (editor != null) {
            EditorHost host = editor.getSpellChecker();
            if (host != null && host instanceof SpellGrammarChecker) {
                host.setIdle(false);
                host.requestCheck(blockStart, blockEnd - blockStart);
            }
        }
        int spanCount = rows.length;
        // This runs only when the moved rows cover the full column span of the table.
        if (isFullColumnSpan(layout, rows)) {
            // rows below the moved block take the line style of the row above them
            int r0 = rows[spanCount - 1][0] + 1;
            for (int r = layout.getLastRow(); r >= r0; r--) {
                ContainerNode sRow = layout.getRowAt(r);
                ContainerNode tRow = layout.getRowAt(r - 1);
                if (tRow != null && sRow != null) {
                    LineStyle from = tRow.getLineStyle();
                    LineStyle to = sRow.getLineStyle();
                    to.setSpacing(from.getSpacing());
                    to.setWidth(from.getWidth());
                    to.setDashed(from.isDashed());
                    to.setFilled(from.isFilled());
                }
            }
        }
        // The result holds one start/end pair for each row segment.
        long[] newRanges = new long[spanCount * 2];
        for (int i = 0; i < spanCount; i++) {
            newRanges[2 * i] = layout.getRowAt(rows[i][0]).getChild(rows[i][1]).getStart();
            newRanges[2 * i + 1] = layout.getRowAt(rows[i][0]).getChild(rows[i][2]).getEnd();
        }
        return newRanges;
    }

    public static long[] updateCellRange(DocumentModel model, ShapeNode layout, int row, int c0, int w, boolean moveNearby) {
        long[] newRanges;
        try {
            model.beginBatch();
            PageLayout src = layout.getCellAt(row, c0);
            long startOffset = src.getStart();
            CellRange cr0 = src.getRange();
            // The seven fields follow the layout built by collectRowSpans: row, row end, row span,
            // column span, first cell index, last cell index, first column.
            int[][] segments = new int[1][7];
            segments[0][0] = cr0.getRow();
            segments[0][1] = cr0.getRowEnd();
            segments[0][2] = cr0.getRowCount();
            segments[0][3] = cr0.getColumnCount();
            segments[0][4] = c0;
            segments[0][5] = c0 + w - 1;
            segments[0][6] = cr0.getCol();
            // The text range covers the single character at the cell's start.
            TextEvent textBefore = newRangeAt(model, startOffset, 1L, 1);
            TextEvent textAfter = null;
            if (model.isRecording()) {
                textAfter = newRangeAt(model, startOffset, 1L, 2);
                model.fireCommand(new ActionCommand(layout, textAfter, 9, 0));
            }
            resetSpanBorders(model, layout, segments, textBefore, textAfter);
            newRanges = shiftCellRuns(model, layout, segments, moveNearby, textBefore, textAfter);
            compactEmptyLines(model, layout, textBefore, textAfter, true);
            if (model.isRecording()) {
                model.fireCommand(new ActionCommand(layout, textBefore, 9, 1));
            }
            applyCellUpdate(model, layout, textBefore);
        } finally {
            model.endBatch();
        }
        return newRanges;
    }

    /**
     * Builds one entry per row block: row, row end, row span, column span,
     * first cell index, last cell index, first column.
     */
    private static int[][] collectRowSpans(ShapeNode layout, int[][] segments) {
        int length = segments.length;
        ArrayList<int[]> list = new ArrayList<>();
        int lastRowEnd = -1;
        for (int i = 0; i < length; i++) {
            int startIndex = segments[i][1];
            PageLayout first = layout.getCellAt(segments[i][0], segments[i][1]);
            if (first != null) {
                int endIndex = segments[i][2];
                PageLayout last = layout.getCellAt(segments[i][0], segments[i][2]);
                if (last != null) {
                    int cellCount = last.getRow().getEntryCount();
                    CellRange range = first.getRange();
                    // A segment whose first row falls inside the rows of the block kept before it
                    // is dropped. This relies on the segments being in ascending row order.
                    if (range.getRow() > lastRowEnd) {
                        int[] span = new int[7];
                        span[0] = range.getRow();
                        span[1] = range.getRowEnd();
                        span[2] = range.getRowCount();
                        span[3] = range.getColumnCount();
                        span[4] = startIndex;
                        // The last cell index is clamped to the last cell of that row.
                        span[5] = endIndex > cellCount - 1 ? cellCount - 1 : endIndex;
                        span[6] = range.getCol();
                        lastRowEnd = span[1];
                        list.add(span);
                    }
                }
            }
        }
        int size = list.size();
        int[][] result = new int[size][7];
        for (int i = 0; i < size; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    private static void resetSpanBorders(DocumentModel doc, ShapeNode layout, int[][] mergedAreas, TextEvent textBefore, TextEvent textAfter) {
        int length = mergedAreas.length;
        int activeRow = layout.getActiveRow();
        int lastRow = layout.getLastRow();
        for (int i = 0; i < length; i++) {
            int row = mergedAreas[i][0];
            int rowEnd = mergedAreas[i][1];
            int firstIndex = mergedAreas[i][4];
            // Merge parts after the first cell are cleared in the block's own row, but the active
            // row is skipped.
            if (row != activeRow) {
                ContainerNode rsubr = layout.getRowAt(row);
                int ec = rsubr.getEntryCount();
                for (int col2 = firstIndex + 1; col2 < ec; col2++) {
                    PageLayout target = rsubr.getChild(col2);
                    if (target.isMergePart()) {
                        splitCell(doc, layout, target, row, textBefore, textAfter);
                    }
                }
            }
            // When the block is not in the last row, merge parts in the row just below it are
            // cleared too.
            if (rowEnd != lastRow) {
                ContainerNode rsubr = layout.getRowAt(rowEnd + 1);
                int ec = rsubr.getEntryCount();
                PageLayout edge = rsubr.findByPosition(mergedAreas[i][6]);
                if (edge != null) {
                    for (int col2 = edge.getIndex() + 1; col2 < ec; col2++) {
                        PageLayout target = rsubr.getChild(col2);
                        if (target.isMergePart()) {
                            splitCell(doc, layout, target, rowEnd + 1, textBefore, textAfter);
                        }
                    }
                    // Once the edge cell is found, the whole-row check below is not needed.
                    continue;
                }
                // no cell at that column in the next row: check the whole row if it starts to the right
                if (mergedAreas[i][6] < rsubr.getChild(0).getRange().getCol()) {
                    for (int col2 = 0; col2 < ec; col2++) {
                        PageLayout target = rsubr.getChild(col2);
                        if (target.isMergePart()) {
                            splitCell(doc, layout, target, rowEnd + 1, textBefore, textAfter);
                        }
                    }
                }
            }
        }
    }

    private static long[] shiftCellRuns(DocumentModel doc, ShapeNode layout, int[][] segments, boolean moveNearby, TextEvent textBefore, TextEvent textAfter) {
        long[] newRanges = new long[segments.length * 2];
        int last = segments.length - 1;
        DoorData doorData = TableHelper.getDoorsAt(layout.getSheetIndex(), doc);
        int inserted = 0;
        for (int i = 0; i <= last; i++) {
            int row = segments[i][0];
            int firstIndex = segments[i][4];
            int count = segments[i][5] - firstIndex + 1;
            long start = layout.getCellAt(row, firstIndex).getStart();
            // Each segment's result range is shifted by the number of cells inserted for the
            // segments before it. For example, with counts 2 and 3 at starts 10 and 20, the
            // results are [10,12] and [22,25].
            newRanges[i * 2] = start + inserted;
            newRanges[i * 2 + 1] = start + inserted + count;
            inserted += count;
        }
        int lastIndex = layout.getRowAt(segments[last][0]).getEntryCount() - 1;
        recordMergeRange(doc, layout, segments[0][0], segments[last][0], layout.getRowAt(segments[0][0]).getChild(segments[0][4]).getRange().getCol(),
                layout.getRowAt(segments[last][0]).getChild(segments[last][5] > lastIndex ? lastIndex : segments[last][5]).getRange().getColEnd());
        int sh = layout.getSheetIndex();
        int plainMode = doc.getViewMode() == 14 ? 1 : 0;
        // Segments are handled from last to first, so inserting cells into a later segment does
        // not move the start offsets still to be read for earlier segments.
        for (int i = last; i >= 0; i--) {
            int row = segments[i][0];
            CellRange cr = layout.getRowAt(row).getChild(segments[i][4]).getRange();
            int rowEnd = cr.getRowEnd();
            int rowSpan = cr.getRowCount();
            int colSpan = cr.getColumnCount();
            int col = segments[i][6];
            int colEnd = col + colSpan - 1;
            int insertIndex = segments[i][4];
            int count = segments[i][5] - insertIndex + 1;
            // Cells to the right move by the column span times the number of copies. For example,
            // a column span of 2 with 3 copies moves them by 6 columns.
            int shift = colSpan * count;
            PageLayout src = layout.getCellAt(row, insertIndex);
            // A cell that is part of a merge takes its style, content, run style and scale from
            // the merge anchor rather than from itself.
            CellStyle2 cellStyle = TableHelper.copyCellStyleAt(doc, sh, row, src.isMergeChild() ? src.getMergeParent().getMergeAnchor().getRange().getCol() : col);
            cellStyle.keepFormat = true;
            cellStyle.keepBorder = true;
            CellRef[] vals = getRangeDataArray(doc, layout, src.isMergeChild() ? (RowSpanElement) src.getMergeParent().getMergeAnchor().getContent() : (RowSpanElement) src.getContent());
            CellStyle runStyle = src.isMergeChild() ? src.getMergeParent().getMergeAnchor().getFormat().getStyle() : src.getFormat().getStyle();
            float scale = src.isMergeChild() ? src.getMergedScale() : src.getFormat().getScale();
            long offset = src.getStart();
            // One range operation is recorded for each inserted copy, plus a merge operation when
            // the source covers more than one cell.
            for (int k = 0; k < count; k++) {
                ActionList ua = buildRangeOp(doc, sh, row, col, rowSpan, colSpan, moveNearby);
                if (doc.isRecording()) {
                    doc.fireCommand(ua);
                }
                if (rowSpan > 1 || colSpan > 1) {
                    ActionList merge = clearMergedRange(doc, sh, row, col, rowSpan, colSpan);
                    if (doc.isRecording()) {
                        doc.fireCommand(merge);
                    }
                }
            }
            for (int r = row; r <= rowEnd; r++) {
                ContainerNode rsubr = layout.getRowAt(r);
                PageLayout[] cells = new PageLayout[count];
                // Rows with no cell at this column get no inserted cells.
                if (layout.getCellAt(r, col) != null) {
                    if (r == row) {
                        if (doc.isRecording()) {
                            doc.fireCommand(new CellCommand(doc, offset, count, 0));
                        }
                        // One character is inserted per new cell, and the offset moves by 1 after
                        // each cell is filled.
                        doc.setSpan(offset, count, true);
                        for (int k = 0; k < count; k++) {
                            CellRange range = new CellRange(row, col + k * colSpan, rowEnd, colEnd + k * colSpan);
                            PageLayout cell;
                            if (plainMode != 0) {
                                cell = new TableSegment(rsubr, range, null, -1, true);
                            } else {
                                cell = new TableSegment(rsubr, range);
                            }
                            cells[k] = cell;
                            cell.setContent(createFormulaCell(doorData, doc, offset, vals[0], vals[1]));
                            applyCellStyle(doc, sh, range.getRow(), range.getCol(), cellStyle);
                            cell.getFormat().setScale(scale);
                            cell.getFormat().mergeStyle(runStyle);
                            offset += 1L;
                        }
                    } else {
                        for (int k = 0; k < count; k++) {
                            CellRange range = new CellRange(r, col + k * colSpan, r, colEnd + k * colSpan);
                            PageLayout cell;
                            if (plainMode != 0) {
                                cell = new TableSegment(rsubr, range, null, -1, true);
                            } else {
                                cell = new TableSegment(rsubr, range);
                            }
                            cells[k] = cell;
                            cell.getFormat().mergeStyle(runStyle);
                        }
                        // Rows below the first row of a merged block can hold a different number
                        // of cells, so the insert position is looked up again by column for each
                        // of these rows.
                        insertIndex = layout.getCellAt(r, col).getIndex();
                    }
                    rsubr.insertCells(doc, insertIndex, 0, cells, textBefore, textAfter);
                    int cellCount = rsubr.getEntryCount();
                    int firstMoved = insertIndex + cells.length;
                    // cells after the inserted ones move right by the inserted width
                    if (r == row) {
                        for (int j = firstMoved; j < cellCount; j++) {
                            PageLayout moved = rsubr.getChild(j);
                            CellRange old = moved.getRange();
                            CellRange shifted = new CellRange(old.getRow(), old.getCol() + shift, old.getRowEnd(), old.getColEnd() + shift);
                            if (doc.isRecording()) {
                                doc.fireCommand(new CellMoveAction(layout, moved.getRow().getIndex(), moved.getIndex(), moved.getRange().clone(), 1));
                            }
                            moved.attachDoor(shifted);
                        }
                    } else {
                        for (int j = firstMoved; j < cellCount; j++) {
                            PageLayout moved = rsubr.getChild(j);
                            CellRange old = moved.getRange();
                            CellRange shifted = new CellRange(r, old.getCol() + shift, r, old.getColEnd() + shift);
                            if (doc.isRecording()) {
                                doc.fireCommand(new CellMoveAction(layout, moved.getRow().getIndex(), moved.getIndex(), moved.getRange().clone(), 1));
                            }
                            moved.attachDoor(shifted);
                        }
                    }
                    // The table's last column grows only when this row now ends past it.
                    int lastCol = rsubr.getChild(rsubr.getEntryCount() - 1).getRange().getColEnd();
                    int oldLastCol = layout.getLastCol();
                    if (lastCol > oldLastCol) {
                        if (doc.isRecording()) {
                            int currentLastCol = layout.getLastCol();
                            doc.fireCommand(new ChartStyle(layout, currentLastCol, lastCol, 2));
                        }
                        layout.setLastCol(lastCol);
                        // The new last column takes the width of the old last column, and every
                        // column from the old last column up to the new last column takes the
                        // width of the column before the old last column. Both widths are read
                        // before any column is changed. For example, if the old last column is 5
                        // and the new last column is 8, column 8 gets the width of column 5, and
                        // columns 5, 6 and 7 get the width of column 4.
                        layout.setColumnWidthAt(lastCol, layout.getColumnWidth(oldLastCol));
                        float width = layout.getColumnWidth(oldLastCol - 1);
                        for (int j = lastCol - 1; j >= oldLastCol; j--) {
                            layout.setColumnWidthAt(j, width);
                        }
                        TableHelper.updateColumnLayout(layout);
                    }
                }
            }
        }
        return newRanges;
    }

    private static void recordMergeRange(DocumentModel doc, ShapeNode layout, int fromRow, int toRow, int fromCol, int toCol) {
        // Merge undo is recorded only when merge tracking is enabled and the range is not empty.
        if (isMergeTrackingEnabled() && toRow >= fromRow && toCol >= fromCol) {
            ActionList ua = TableHelper.getMergeManager(doc).createMergeUndo(TableHelper.getSheetAt(doc, layout.getSheetIndex()), fromRow, fromCol, toRow, toCol, true, true, false);
            if (doc.isRecording()) {
                doc.fireCommand(ua);
            }
        }
    }

    public static long[] reflowRange(TextEditor editor, DocumentModel doc, long[] ranges, boolean moveNearby) {
        ShapeNode layout = TableHelper.getTableForRanges(doc, ranges);
        if (layout == null) {
            return ranges;
        }
        int[] bounds = computeSpan(layout, doc, ranges, moveNearby);
        ContainerNode row = layout.getRowAtOffset(ranges[0], doc);
        int lastCol = row.getChild(row.getEntryCount() - 1).getRange().getColEnd();
        int colCount = lastCol + 1;
        // The bounds are clamped to the row's last column. For example, with a last column of 5, a
        // first bound of 7 becomes 5 when moving nearby and 4 otherwise, and a second bound of 6
        // or more becomes 5.
        if (moveNearby && bounds[0] >= lastCol) {
            bounds[0] = lastCol;
        } else {
            bounds[0] = bounds[0] >= lastCol ? lastCol - 1 : bounds[0];
        }
        bounds[1] = bounds[1] >= colCount ? colCount - 1 : bounds[1];
        return doExtendRange(editor, doc, layout, bounds, moveNearby);
    }

    public static long[] extendRange(TextEditor textEditor, DocumentModel doc, long[] anchor, boolean before) {
        ShapeNode node = TableHelper.getTableForRanges(doc, anchor);
        if (node == null) {
            return anchor;
        }
        int[] span = computeSpan(node, doc, anchor, before);
        ContainerNode line = node.getRowAtOffset(anchor[0], doc);
        int lastColumn = line.getChild(line.getEntryCount() - 1).getRange().getEndColumn();
        int columnLimit = lastColumn + 1;
        // Clamp the anchor to the row's last column. Insert-after reads lastColumn after it was
        // decremented, so it lands one column further left.
        if (before && span[0] >= lastColumn) {
            span[0] = lastColumn;
        } else if (span[0] >= lastColumn) {
            lastColumn--;
            span[0] = lastColumn;
        }
        // The count is capped at lastColumn + 1, which is one less in the after case because of
        // the decrement above.
        if (span[1] >= columnLimit) {
            columnLimit--;
            span[1] = columnLimit;
        }
        return doExtendRange(textEditor, doc, node, span, before);
    }

    private static long[] doExtendRange(TextEditor host, DocumentModel doc, ShapeNode table, int[] span, boolean after) {
        if (host == null) {
            AppContext2 ac = ((WpDocument) doc).getAppContext();
            host = EditorHelper.getActiveEditor(ac);
        }
        // Cell references are snapshotted before any structural change, so undo restores them
        // last.
        if (doc.isRecording()) {
            doc.fireCommand(new CellRefAction(table));
        }
        boolean[][] rowInfo = findBlankFlags(table, span, after);
        long[][] cellInfo = collectBounds(table, span, after);
        CellFormatter formatter = DocumentHelper2.hasComponentAt(6, doc) ? (CellFormatter) doc.getHandler(6) : null;
        ArrayList indexes = null;
        try {
            doc.lockWrite();
            long editStart = table.getStartOffset();
            long startPos = cellInfo[0][0];
            // The edit may not start before the table; a non-positive length becomes 1 so the undo
            // range is never empty.
            if (startPos < editStart) {
                startPos = editStart;
            }
            long endPos = cellInfo[cellInfo.length - 1][0];
            if (endPos > startPos) {
                endPos -= startPos;
            } else {
                endPos = 1L;
            }
            TextEvent undoRange = newRangeAt(doc, startPos, endPos, 1);
            TextEvent shifted = null;
            if (doc.isRecording()) {
                shifted = newRangeAt(doc, startPos, endPos, 2);
                // The before and after snapshots (flags 0 and 1) bracket the whole edit, so undo
                // replays it as a single table action.
                doc.fireCommand(new ActionCommand(table, shifted, 9, 0));
                if (formatter != null) {
                    indexes = new ArrayList<>();
                    doc.fireCommand(new BorderUndo(formatter, indexes, false));
                }
            }
            int rows = table.getFlipCount();
            CellStyle2[] styles = new CellStyle2[rows];
            CellRef[] fromRefs = new CellRef[rows];
            CellRef[] toRefs = new CellRef[rows];
            CellStyle[] shadeBack = new CellStyle[rows];
            int startRow = table.getFirstRow();
            int endRow = table.getLastRow();
            // Format and references are captured per row before shifting, because the shift moves
            // the cell at span[0]. Covered cells use their merge origin so the copied style is
            // that of the visible cell.
            for (int r = startRow; r <= endRow; r++) {
                CellRef[] doorPair;
                PageLayout cell = table.getCellAt(r, span[0]);
                if (cell != null && cell.isVisible() && !cell.isLocked()) {
                    cell = cell.getParent();
                }
                if (cell != null) {
                    if (cell.hasLinkedCell()) {
                        cell = cell.getLinkedCell();
                    }
                    styles[r] = ((AttrOps) cell.getTextStyle()).copyCellAttr();
                    // Force a full style application on the new cells instead of merging it into
                    // their defaults.
                    styles[r].applyAll = true;
                    styles[r].keepExisting = false;
                    doorPair = getRangeDataArray(doc, table, (RowSpanElement) cell.getContent());
                    fromRefs[r] = doorPair[0];
                    toRefs[r] = doorPair[1];
                    CellRange cr = cell.getRange();
                    // Only the style of merged sources is kept, to be copied onto the new cells.
                    if (cr.getRowCount() > 1 || cr.getColumnCount() > 1) {
                        shadeBack[r] = cell.getTextStyle().getCellStyle();
                    }
                }
            }
            shiftAfter(doc, table, span, after, undoRange, shifted);
            long[] range = rebuildRange(host, table, doc, cellInfo, span, rowInfo, after, undoRange, shifted, styles, fromRefs, toRefs, shadeBack);
            if (doc.isRecording()) {
                doc.fireCommand(new ActionCommand(table, undoRange, 9, 1));
            }
            // Merges are rebuilt after the new cells exist, and list numbering is collected over
            // the edited offsets afterwards.
            rebuildMerges(doc, table);
            if (indexes != null) {
                long[] ranges = new long[]{1, 0, startPos, startPos + endPos};
                ListNumbering.collectListIndexes(doc, indexes, ranges);
            }
            applyCellUpdate(doc, table, undoRange);
            int[] attr = table.getLayoutState().getStyleInfo();
            // Border styling only runs for table style codes from 1 to 105.
            if (attr[0] <= 105 && attr[0] > 0) {
                BorderApplier.applyToSelectionRange(host, table, attr, false, new int[]{20008, after ? 4 : 3, span[0], span[1]}, false);
            }
            return range;
        } finally {
            doc.unlockWrite();
        }
    }

    public static long[] insertCells(TextEditor host, DocumentModel doc, ShapeNode node, int row, int col, boolean before) {
        int len = node.getRotation();
        int row2 = before ? row : row + 1;
        // Insert-before may point one past the end to append; insert-after is clamped to the last
        // index.
        if (before && row2 >= len) {
            row2 = len;
        } else if (row2 >= len) {
            row2 = len - 1;
        }
        return doInsertCells(host, doc, node, new int[]{row2, col}, before);
    }

    private static long[] doInsertCells(TextEditor host, DocumentModel doc, ShapeNode table, int[] span, boolean after) {
        if (host == null) {
            AppContext2 ac = ((WpDocument) doc).getAppContext();
            host = EditorHelper.getActiveEditor(ac);
        }
        if (doc.isRecording()) {
            doc.fireCommand(new CellRefAction(table));
        }
        boolean[][] rowInfo = findBlankFlags(table, span, after);
        long[][] cellInfo = collectBounds(table, span, after);
        CellFormatter formatter = DocumentHelper2.hasComponentAt(6, doc) ? (CellFormatter) doc.getHandler(6) : null;
        ArrayList indexes = null;
        try {
            doc.lockWrite();
            long editStart = table.getStartOffset();
            long startPos = cellInfo[0][0];
            if (startPos < editStart) {
                startPos = editStart;
            }
            long endPos = cellInfo[cellInfo.length - 1][0];
            if (endPos > startPos) {
                endPos -= startPos;
            } else {
                endPos = 1L;
            }
            TextEvent undoRange = newRangeAt(doc, startPos, endPos, 1);
            TextEvent shifted = null;
            if (doc.isRecording()) {
                shifted = newRangeAt(doc, startPos, endPos, 2);
                doc.fireCommand(new ActionCommand(table, shifted, 9, 0));
                if (formatter != null) {
                    indexes = new ArrayList<>();
                    doc.fireCommand(new BorderUndo(formatter, indexes, false));
                }
            }
            int rows = table.getFlipCount();
            CellStyle2[] styles = new CellStyle2[rows];
            CellRef[] fromRefs = new CellRef[rows];
            CellRef[] toRefs = new CellRef[rows];
            CellStyle[] shadeBack = new CellStyle[rows];
            int startRow = table.getFirstRow();
            int endRow = table.getLastRow();
            for (int r = startRow; r <= endRow; r++) {
                CellRef[] doorPair;
                // Unlike extendRange, covered merge cells are not replaced with their origin here.
                PageLayout cell = table.getCellAt(r, span[0]);
                if (cell != null) {
                    if (cell.hasLinkedCell()) {
                        cell = cell.getLinkedCell();
                    }
                    styles[r] = ((AttrOps) cell.getTextStyle()).copyCellAttr();
                    styles[r].applyAll = true;
                    styles[r].keepExisting = false;
                    doorPair = getRangeDataArray(doc, table, (RowSpanElement) cell.getContent());
                    fromRefs[r] = doorPair[0];
                    toRefs[r] = doorPair[1];
                    CellRange cr = cell.getRange();
                    if (cr.getRowCount() > 1 || cr.getColumnCount() > 1) {
                        shadeBack[r] = cell.getTextStyle().getCellStyle();
                    }
                }
            }
            shiftAfter(doc, table, span, after, undoRange, shifted);
            long[] range = rebuildRange(host, table, doc, cellInfo, span, rowInfo, after, undoRange, shifted, styles, fromRefs, toRefs, shadeBack);
            if (doc.isRecording()) {
                doc.fireCommand(new ActionCommand(table, undoRange, 9, 1));
            }
            rebuildMerges(doc, table);
            if (indexes != null) {
                long[] ranges = new long[]{1, 0, startPos, startPos + endPos};
                ListNumbering.collectListIndexes(doc, indexes, ranges);
            }
            applyCellUpdate(doc, table, undoRange);
            int[] attr = table.getLayoutState().getStyleInfo();
            if (attr[0] <= 105 && attr[0] > 0) {
                BorderApplier.applyToSelectionRange(host, table, attr, false, new int[]{20001, after ? 4 : 3, span[0], span[1]}, false);
            }
            return range;
        } finally {
            doc.unlockWrite();
        }
    }

    /**
     * Empty; it does nothing.
     */
    public static void reserveRows(DocumentModel doc, ShapeNode table, int rowCount, boolean after) {
    }

    public static void shiftAfter(DocumentModel doc, ShapeNode table, int[] span, boolean afterMode, TextEvent undo, TextEvent redo) {
        // Insert-before shifts cells from the span column; insert-after shifts from the next
        // column. span[1] is the number of new columns, so it is the shift distance.
        shiftDoors(doc, table, afterMode ? span[0] : span[0] + 1, span[1], undo, redo);
    }

    private static void shiftDoors(DocumentModel model, ShapeNode owner, int anchor, int delta, TextEvent undoEvent, TextEvent redoEvent) {
        int endRow = owner.getLastRow();
        int startRow = owner.getFirstRow();
        for (int rowIndex = startRow; rowIndex <= endRow; rowIndex++) {
            ContainerNode row = owner.getRowAt(rowIndex);
            PageLayout anchorCell = owner.getCellAt(rowIndex, anchor);
            if (anchorCell != null) {
                int startIndex = anchorCell.getIndex();
                int rowCount = row.getEntryCount();
                for (int idx = startIndex; idx < rowCount; idx++) {
                    CellMoveAction moveAction;
                    if (idx == startIndex) {
                        CellRange range = anchorCell.getRange();
                        // An anchor cell that starts left of the anchor column spans across it, so
                        // only its end column grows by delta and the cell stays put. The change is
                        // recorded into the undo event before the cell is skipped.
                        if (range.getStartColumn() != anchor) {
                            CellRange newRange = new CellRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn() + delta);
                            if (model.isRecording()) {
                                moveAction = new CellMoveAction(owner, anchorCell.getRow().getPosition(), anchorCell.getIndex(), anchorCell.getRange().clone(), 1);
                                model.fireCommand(moveAction);
                            }
                            anchorCell.attachDoor(newRange);
                            undoEvent.addChange(newTableSelection(owner, anchorCell, redoEvent));
                            continue;
                        }
                        // An anchor cell starting exactly at the anchor column moves right by
                        // delta as a whole, like every cell after it in the row.
                        CellRange newRange = new CellRange(range.getStartRow(), range.getStartColumn() + delta, range.getEndRow(), range.getEndColumn() + delta);
                        if (model.isRecording()) {
                            moveAction = new CellMoveAction(owner, anchorCell.getRow().getPosition(), anchorCell.getIndex(), anchorCell.getRange().clone(), 1);
                            model.fireCommand(moveAction);
                        }
                        anchorCell.attachDoor(newRange);
                        continue;
                    }
                    PageLayout shift = row.getChild(idx);
                    CellRange range = shift.getRange();
                    CellRange newRange = new CellRange(range.getStartRow(), range.getStartColumn() + delta, range.getEndRow(), range.getEndColumn() + delta);
                    if (model.isRecording()) {
                        moveAction = new CellMoveAction(owner, shift.getRow().getPosition(), shift.getIndex(), shift.getRange().clone(), 1);
                        model.fireCommand(moveAction);
                    }
                    shift.attachDoor(newRange);
                }
                continue;
            }
            // Rows with no cell at the anchor column are shifted only if their first cell begins
            // right of the anchor; rows ending before the anchor are left alone.
            if (anchor >= owner.getRowAt(rowIndex).getChild(0).getRange().getStartColumn()) continue;
            int rowCount = row.getEntryCount();
            for (int idx = 0; idx < rowCount; idx++) {
                PageLayout shift = row.getChild(idx);
                CellRange range = shift.getRange();
                CellRange newRange = new CellRange(range.getStartRow(), range.getStartColumn() + delta, range.getEndRow(), range.getEndColumn() + delta);
                if (model.isRecording()) {
                    CellMoveAction action = new CellMoveAction(owner, shift.getRow().getPosition(), shift.getIndex(), (CellRange) range.clone(), 1);
                    model.fireCommand(action);
                }
                shift.attachDoor(newRange);
            }
        }
    }

    private static long[] rebuildRange(TextEditor textEditor, ShapeNode ownerShape, DocumentModel model, long[][] anchors, int[] insertArgs,
                                       boolean[][] probeDoors,
                                       boolean shiftRow,
                                       TextEvent eventA, TextEvent eventB, CellStyle2[] styleRows, CellRef[] doorA,
                                       CellRef[] doorB,
                                       CellStyle[] extraStyle) {
        PageLayout rep;
        AppContext2 ac = model.getAppContext();
        if (textEditor == null) {
            textEditor = EditorHelper.getActiveEditor(ac);
        }
        long layoutKey = textEditor.getCaret().getDot();
        int rowStart = ownerShape.getFirstRow();
        int rowEnd = ownerShape.getLastRow();
        int tableId = ownerShape.getSheetIndex();
        int sourceCol = insertArgs[0];
        int firstCol = shiftRow ? sourceCol : sourceCol + 1;
        int colCount = insertArgs[1];
        int lastCol = firstCol + colCount - 1;
        int measurementCol = firstCol;
        // When the new columns start at the current column count, i.e. appending at the right
        // edge, there is no column at firstCol yet, so the width is measured on the last existing
        // column instead. Example: 4 columns, firstCol 4, so width comes from column 3.
        if (firstCol == ownerShape.getRotation()) {
            measurementCol = firstCol - 1;
        }
        int rowHeight = 0;
        byte nodeType = ownerShape.getLayoutState().getKind();
        // For a merged cell under the caret in a table of kind 2, 3 or 4, the width is the sum of
        // the columns the merge covers, read at index r - 1. A merge within a single column adds
        // nothing here, so the width stays 0 and falls to the loop below.
        if ((rep = ownerShape.getCellAtOffset(layoutKey, model)) != null && rep.isVisible() && (nodeType == 2 || nodeType == 3 || nodeType == 4)) {
            TextStyle style = rep.getTextStyle();
            int startRowIndex = style.getFirstColumn();
            int endRowIndex = style.getSpanRange().getEndColumn();
            if (startRowIndex != endRowIndex) {
                for (int r = startRowIndex; r <= endRowIndex; r++) {
                    rowHeight += ownerShape.getColumnWidth(r - 1);
                }
            }
        } else {
            rowHeight = ownerShape.getColumnWidth(measurementCol);
        }
        // step back to earlier columns while the measured width is too small to copy
        while (rowHeight < 5.0f && measurementCol > 0) {
            rowHeight = ownerShape.getColumnWidth(--measurementCol);
        }
        ActionList shiftUndo = insertColumns(model, tableId, firstCol, colCount);
        if (model.isRecording()) {
            model.fireCommand(shiftUndo);
        }
        for (int col = firstCol; col <= lastCol; col++) {
            ownerShape.setColumnWidthAt(col, rowHeight);
        }
        if (model.isRecording()) {
            model.fireCommand(new ChartStyle(ownerShape, ownerShape.getRotation(), ownerShape.getRotation() + colCount, 2));
        }
        ownerShape.setRotation(ownerShape.getRotation() + colCount);
        boolean spreadMode = model.getDocType() == 14;
        DoorData anchorSource = TableHelper.getDoorsAt(tableId, model);
        // Rows are filled from the last to the first. Each insertBlank shifts every later offset,
        // so working bottom-up keeps the offsets already collected for earlier rows valid.
        for (int row = rowEnd; row >= rowStart; row--) {
            ContainerNode rowNode = ownerShape.getRowAt(row);
            // Rows where the insertion column falls inside a merged cell, or has no cell, get no
            // new cells; the merge is widened by shiftDoors instead.
            if (probeDoors[row][0]) continue;
            PageLayout[] cells = new PageLayout[colCount];
            PageLayout anchor = rowNode.getChild((int) anchors[row][1]);
            // New content goes in just before the anchor cell, or after the end of its linked cell
            // when it has one. odd then grows by one per inserted blank so the created cells sit
            // one after another.
            long odd = anchor.hasLinkedCell() ? anchor.getLinkedCell().getEndOffset() : anchor.getStartOffset();
            anchor.getRange();
            int sCol = firstCol;
            while (sCol <= lastCol) {
                PageLayout created;
                CellRange newRange = new CellRange(row, sCol, row, sCol);
                if (spreadMode) {
                    created = new TableSegment(rowNode, newRange, null, -1, true);
                } else {
                    created = new TableSegment(rowNode, newRange);
                }
                cells[sCol - firstCol] = created;
                // probeDoors[row][1] is always false as set by findBlankFlags, so every created
                // cell gets a blank and content.
                if (probeDoors[row][1]) {
                    ++sCol;
                    continue;
                }
                if (model.isRecording()) {
                    CellCommand skin = new CellCommand(model, odd, 1L, 0);
                    model.fireCommand(skin);
                }
                model.insertBlank(odd, 1L, true);
                created.setContent(createFormulaCell(anchorSource, model, odd, doorA[row], doorB[row]));
                if (styleRows[row] != null) {
                    if (styleRows[row].getFlags() != 0) {
                    }
                    styleRows[row].setFlags(0);
                    applyCellStyle(model, tableId, newRange.getTopRow(), newRange.getLeftColumn(), styleRows[row]);
                }
                if (extraStyle[row] != null) {
                    created.getTextStyle().setCellStyle(extraStyle[row]);
                }
                ++odd;
                ++sCol;
            }
            // The created cells are spliced in at the anchor's index within the row, so cell order
            // in the row matches column order.
            rowNode.addCells(model, (int) anchors[row][1], 0, cells, eventA, eventB);
        }
        TableHelper.layoutTableRows(ownerShape);
        // Result holds a start and end offset per row, at 2*row and 2*row+1. Rows skipped below
        // stay 0.
        long[] range = new long[2 * ownerShape.getFlipCount()];
        RangeStore rangeStore = RangeRegistry.getStore(model);
        for (int row = rowStart; row <= rowEnd; row++) {
            PageLayout rep1 = ownerShape.getCellAt(row, firstCol);
            if (rep1 == null) continue;
            PageLayout startCell = rep1.isFull() ? rep1.getParent() : rep1;
            range[2 * row] = startCell.getStartOffset();
            PageLayout endCell = ownerShape.getCellAt(row, lastCol);
            if (endCell.isFull()) {
                endCell = endCell.getParent();
            }
            range[2 * row + 1] = endCell.getEndOffset();
            if (rangeStore == null) continue;
            ContainerNode rowRep = ownerShape.getRowAtOffset(range[2 * row], model);
            rowRep.getEntryCount();
            // For rows registered in the range store, the returned span is widened by one
            // neighbouring cell: to the cell after the new block when inserting before, or the
            // cell before it otherwise. The one-character nudge keeps it just inside that
            // neighbour.
            if (rangeStore.findRange(rowRep.getStartTime(), rowRep.getEndTime()) == null) continue;
            if (shiftRow) {
                PageLayout cellAfter = ownerShape.getCellAt(row, lastCol + 1);
                range[2 * row + 1] = cellAfter.getEndOffset() - 1;
                continue;
            }
            PageLayout cellBefore = ownerShape.getCellAt(row, firstCol - 1);
            range[2 * row] = cellBefore.getStartOffset() + 1;
        }
        return range;
    }

    public static int[] computeSpan(ShapeNode ownerShape, DocumentModel model, long[] anchors, boolean shiftRow) {
        long leadingAnchor = anchors[0];
        long trailingAnchor = anchors[1];
        PageLayout leadingCell = ownerShape.getCellAtOffset(leadingAnchor, model);
        // The end offset is exclusive, so it is stepped back by one to land inside the last
        // selected cell. This is skipped when the range is empty or reversed.
        PageLayout trailingCell = ownerShape.getCellAtOffset(trailingAnchor > leadingAnchor ? trailingAnchor - 1 : trailingAnchor, model);
        // The column count comes from cell indexes within the row, not column numbers, so a merged
        // cell in the selection counts as one.
        int colCount = trailingCell.getIndex() - leadingCell.getIndex() + 1;
        if (trailingCell.hasLinkedCell()) {
            trailingCell = trailingCell.getLinkedCell();
        }
        // Insert-before anchors at the first selected column, insert-after at the last; a linked
        // trailing cell gives its end column.
        return new int[]{shiftRow ? leadingCell.getRange().getStartColumn() : trailingCell.getRange().getEndColumn(), colCount};
    }

    public static boolean[][] findBlankFlags(ShapeNode ownerShape, int[] spanInfo, boolean shiftRow) {
        int sourceCol = spanInfo[0];
        int firstCol = shiftRow ? sourceCol : sourceCol + 1;
        int rowStart = ownerShape.getFirstRow();
        int rowEnd = ownerShape.getLastRow();
        boolean[][] flags = new boolean[ownerShape.getFlipCount()][2];
        for (int row = rowStart; row <= rowEnd; row++) {
            PageLayout firstCell = ownerShape.getCellAt(row, firstCol);
            if (firstCell == null) {
                // Row has no cell at the insertion column; it is skipped when cells are created.
                flags[row][0] = true;
                flags[row][1] = false;
                continue;
            }
            // True when a cell spans into firstCol from the left, so the row gets no new cell
            // there.
            flags[row][0] = !(firstCell.getRange().getStartColumn() == firstCol);
            flags[row][1] = false;
        }
        return flags;
    }

    public static long[][] collectBounds(ShapeNode ownerShape, int[] spanInfo, boolean shiftRow) {
        int sourceCol = spanInfo[0];
        int firstCol = shiftRow ? sourceCol : sourceCol + 1;
        int rowStart = ownerShape.getFirstRow();
        int rowEnd = ownerShape.getLastRow();
        long[][] bounds = new long[ownerShape.getFlipCount()][2];
        for (int row = rowStart; row <= rowEnd; row++) {
            PageLayout firstCell = ownerShape.getCellAt(row, firstCol);
            if (firstCell == null) {
                // Rows with no cell get offset and index 0; rebuildRange never reads them because
                // their blank flag is set.
                bounds[row][0] = 0L;
                bounds[row][1] = 0L;
                continue;
            }
            bounds[row][0] = firstCell.getStartOffset();
            bounds[row][1] = firstCell.getIndex();
        }
        return bounds;
    }

    public static void removeRange(DocumentModel model, long[] range, boolean shiftRows) {
        ShapeNode owner = TableHelper.getTableForRanges(model, range);
        if (owner == null) {
            return;
        }
        int[] spec = computeRangeBounds(owner, model, range, shiftRows, false);
        removeSpan(model, owner, spec, shiftRows);
    }

    public static void deleteCells(TextEditor textEditor, DocumentModel model, long[] range, boolean shiftRows, boolean allowReverse) {
        ShapeNode owner = TableHelper.getTableForRanges(model, range);
        if (owner == null) {
            return;
        }
        if (textEditor == null) {
            AppContext2 ac = ((WpDocument) model).getAppContext();
            textEditor = EditorHelper.getActiveEditor(ac);
        }
        int[] range2 = computeRangeBounds(owner, model, range, shiftRows, allowReverse);
        removeSpan(model, owner, range2, shiftRows);
        int[] attr = owner.getLayoutState().getStyleInfo();
        if (attr[0] <= 105 && attr[0] > 0) {
            BorderApplier.applyToSelectionRange(textEditor, owner, attr, false, new int[]{20000, shiftRows ? 1 : 2, range2[0], range2[2]}, true);
        }
    }

    public static void deleteCellsAlt(TextEditor textEditor, DocumentModel model, long[] range, boolean shiftRows, boolean allowReverse) {
        ShapeNode owner = TableHelper.getTableForRanges(model, range);
        if (owner == null) {
            return;
        }
        if (textEditor == null) {
            AppContext2 ac = ((WpDocument) model).getAppContext();
            textEditor = EditorHelper.getActiveEditor(ac);
        }
        int[] range2 = computeRangeBounds(owner, model, range, shiftRows, allowReverse);
        removeSpan(model, owner, range2, shiftRows);
        int[] attr = owner.getLayoutState().getStyleInfo();
        if (attr[0] <= 105 && attr[0] > 0) {
            BorderApplier.applyToSelectionRange(textEditor, owner, attr, false, new int[]{20006, shiftRows ? 1 : 2, range2[0], range2[2]}, true);
        }
    }

    public static void insertLines(TextEditor textEditor, ShapeNode ownerShape, int sourceRow, int span, boolean shiftRow) {
        DocumentModel model = ownerShape.getDocument();
        if (textEditor == null) {
            AppContext2 ac = ((WpDocument) model).getAppContext();
            textEditor = EditorHelper.getActiveEditor(ac);
        }
        PageLayout rep = null;
        int[] spec = new int[4];
        ContainerNode sourceLine = ownerShape.getRowAt(sourceRow);
        int row = sourceLine.getPosition();
        if (shiftRow) {
            spec[0] = row;
            spec[1] = sourceLine.getEntryCount();
            int count = 0;
            // Shift mode counts cells not covered by a merge. Otherwise it counts cells that end
            // in this row: origins spanning one row, and covered cells whose merge ends here.
            for (int col = 0; col < spec[1]; col++) {
                rep = ownerShape.getCellAtIndex(spec[0], col);
                if (rep.isFull()) continue;
                ++count;
            }
            spec[3] = count;
        } else {
            spec[0] = row;
            spec[1] = sourceLine.getEntryCount();
            int count = 0;
            for (int col = 0; col < spec[1]; col++) {
                rep = ownerShape.getCellAtIndex(row, col);
                if (rep.isLocked()) {
                    if (rep.getRange().getRowCount() > 1) continue;
                    ++count;
                    continue;
                }
                if (rep.getRange().getEndRow() != rep.getParent().getRange().getEndRow()) continue;
                ++count;
            }
            spec[3] = count;
        }
        spec[2] = span;
        removeSpan(model, ownerShape, spec, shiftRow);
        int[] attr = ownerShape.getLayoutState().getStyleInfo();
        if (attr[0] <= 105 && attr[0] > 0) {
            BorderApplier.applyToSelectionRange(textEditor, ownerShape, attr, false, new int[]{20000, shiftRow ? 1 : 2, spec[0], spec[2]}, true);
        }
    }

    private static void removeSpan(DocumentModel model, ShapeNode owner, int[] range, boolean shiftRow) {
        ContainerNode line = owner.getRowAt(range[0]);
        // Shift mode edits from the row start, otherwise from the row end; the length is always
        // the full row.
        long startPos = shiftRow ? line.getStartTime() : line.getEndTime();
        long endPos = line.getEndTime() - line.getStartTime();
        boolean[] flags = markChangedCells(owner, range[0], shiftRow);
        CellFormatter formatter = DocumentHelper2.hasComponentAt(6, model) ? (CellFormatter) model.getHandler(6) : null;
        ArrayList indexes = null;
        try {
            model.lockWrite();
            TextEvent undoRange = newRangeAt(model, startPos, endPos, 1);
            TextEvent shifted = null;
            if (model.isRecording()) {
                shifted = newRangeAt(model, startPos, endPos, 2);
                model.fireCommand(new ActionCommand(owner, shifted, 9, 0));
                if (formatter != null) {
                    indexes = new ArrayList<>();
                    model.fireCommand(new BorderUndo(formatter, indexes, false));
                }
            }
            int cellCount = line.getEntryCount();
            CellStyle[] styles = new CellStyle[cellCount];
            PageLayout cell = null;
            for (int col = 0; col < cellCount; col++) {
                // Styles are read from merge origins before the ranges shift, because the shift
                // alters which cell covers which column.
                cell = line.getChild(col).getParent();
                styles[col] = cell.getTextStyle().getCellStyle();
            }
            // The order matters: ranges shift first, then the duplicate is styled at startPos,
            // then the trailing cells move.
            shiftCellRanges(model, owner, range, shiftRow, undoRange, shifted);
            duplicateRangeWithStyles(model, owner, range, startPos, flags, shiftRow, styles, undoRange, shifted);
            shiftTrailingCells(model, owner, range, shiftRow);
            if (model.isRecording()) {
                model.fireCommand(new ActionCommand(owner, undoRange, 9, 1));
            }
            rebuildMerges(model, owner);
            if (indexes != null) {
                long[] ranges = new long[]{1, 0, startPos, startPos + endPos};
                ListNumbering.collectListIndexes(model, indexes, ranges);
            }
            applyCellUpdate(model, owner, undoRange);
        } finally {
            model.unlockWrite();
        }
    }

	/**
	 * Params follow the computeRangeBounds layout: [0] anchor row, [1] its cell count, [2] rows to
	 * add, [3] cells to fill per row. Forward mode grows every merge that a child cell of the
	 * anchor row belongs to.
	 */
	public static void shiftCellRanges(DocumentModel doc, ShapeNode table, int[] params, boolean forward, TextEvent event, TextEvent undoEvent) {
		// Extend the merged cells crossing the given row by params[2] rows
		if (forward) {
			for (int col = 0; col < params[1]; col++) {
				PageLayout cell = table.getCellAt(params[0], col);
				if (cell.isFull()) {
					PageLayout parent = cell.getParent();
					CellRange pr = parent.getRange();
					CellRange shifted = new CellRange(pr.getX1(), pr.getY1(), pr.getX2() + params[2], pr.getY2());
					// The undo action takes a clone of the old range before attachDoor replaces
					// it, so undo can restore the original span.
					if (doc.isRecording()) {
						doc.fireCommand(new CellMoveAction(table, parent.getRow().getPosition(),
							parent.getPosition(), parent.getRange().clone(), 1));
					}
					parent.attachDoor(shifted);
					if (event != null) event.addChange(newTableSelection(table, parent, undoEvent));
				}
			}
		} else {
			// Backward mode grows only merges that continue past the anchor row, plus locked cells
			// that span more than one row. Merges that end on this row are left alone.
			for (int col = 0; col < params[1]; col++) {
				PageLayout cell = table.getCellAt(params[0], col);
				PageLayout parent = cell.getParent();
				if ((cell.isFull() && cell.getRange().getX2() != parent.getRange().getX2())
						|| (cell.isLocked() && cell.getRange().getRowCount() > 1)) {
					CellRange pr = parent.getRange();
					CellRange shifted = new CellRange(pr.getX1(), pr.getY1(), pr.getX2() + params[2], pr.getY2());
					if (doc.isRecording()) {
						doc.fireCommand(new CellMoveAction(table, parent.getRow().getPosition(),
							parent.getPosition(), parent.getRange().clone(), 1));
					}
					parent.attachDoor(shifted);
					if (event != null) event.addChange(newTableSelection(table, parent, undoEvent));
				}
			}
		}
	}

	/** Moves the cells of the rows after the inserted rows down by params[2] rows. */
	public static void shiftTrailingCells(DocumentModel doc, ShapeNode table, int[] params, boolean isInsert) {
		// The loop runs up to and including getRowCount(), so the rows that were just added are
		// counted.
		int maxRow = table.getRowCount();
		// Inserting below starts one row later. Either way, the rows that were just inserted are
		// then skipped by adding params[2].
		int startRow = isInsert ? params[0] : params[0] + 1;
		startRow += params[2];
		for (int row = startRow; row <= maxRow; row++) {
			int colCount = table.getRowAt(row).getEntryCount();
			for (int col = 0; col < colCount; col++) {
				PageLayout cell = table.getCellAt(row, col);
				CellRange r = cell.getRange();
				// Only the row coordinates (X1/X2) move. Column coordinates stay as they are.
				CellRange shifted = new CellRange(r.getX1() + params[2], r.getY1(),
					r.getX2() + params[2], r.getY2());
				if (doc.isRecording()) {
					doc.fireCommand(new CellMoveAction(table, cell.getRow().getPosition(),
						cell.getPosition(), cell.getRange().clone(), 1));
				}
				cell.attachDoor(shifted);
			}
		}
	}

	/** Duplicate cell range data and styles to new rows (spanning version). */
	private static void duplicateRangeWithStyles(DocumentModel doc, ShapeNode table, int[] params, long insertPos, boolean[] skipCols, boolean isInsertDown, CellStyle[] borderStyles, TextEvent event, TextEvent undoEvent) {
		// Styles, alignments and cell contents are read from the anchor row before any rows are
		// inserted, because the insert below changes the model's row numbering.
		ContainerNode row = table.getRowAt(params[0]);
		int colCount = table.getColumnCount();
		int sheetIndex = table.getSheetIndex();
		CellStyle2[] cellStyles = new CellStyle2[colCount];
		SheetModel2 model = TableHelper.getSheetAt(doc, sheetIndex);
		CellRef[] rangeData = new CellRef[colCount];
		AttributeSet2[] attrSets = new AttributeSet2[colCount];
		int[] alignments = new int[colCount];
		boolean isCompact = table.getFormat().isCompact();
		int[] fontSizes = null;

		// Font size tracking happens only while the document tracks changes and its view mode is 0
		// through 5. Otherwise fontSizes stays null and font sizes are not reapplied.
		if (doc.isTrackChanges() && doc.getViewMode() >= 0 && doc.getViewMode() <= 5) {
			fontSizes = ((WpDocument)doc).getRangeTracker().startTracking(null, 1);
		}

		for (int col = 0; col < colCount; col++) {
			cellStyles[col] = TableHelper.copyCellStyle(model, params[0], col);
			alignments[col] = readCellValue(model, params[0], col, isCompact);
			cellStyles[col].enabledFlag = true;
			cellStyles[col].dirtyFlag = false;

			RowSpanElement rse = (RowSpanElement) TableHelper.getCellObject(model, params[0], col);
			// A child cell has no value of its own, so its content and kerning are taken from the
			// parent of its merge.
			if (rse == null) {
				PageLayout cell = table.getCellAt(params[0], col);
				if (cell != null && cell.isFull()) {
					PageLayout parent = cell.getParent();
					rse = (RowSpanElement) cell.getParent().getContent();
					alignments[col] = parent.getTextStyle().getKerning();
				}
			}
			CellRef[] result = getRangeDataArray(doc, table, rse);
			rangeData[col] = result[0];
			attrSets[col] = (AttributeSet2) result[1];
			if (fontSizes != null && attrSets[col] != null) {
				doc.getStyleStore().applyFontSizes(attrSets[col], fontSizes);
			}
		}

		LineStyle ls = table.getRowAt(params[0]).getLineStyle();
		int lsIdx = ls.getStyleIndex();
		boolean lsLeft = ls.isLeft();
		boolean lsRight = ls.isRight();
		int paddingVal = ls.getOffsetValue();
		int cellPadding = ls.getMargin();

		// Inserting down puts the new rows at the anchor row. Otherwise they go right after it.
		// For example, anchor 4 with 2 rows inserted below gives rows 5 to 6.
		int insStart = isInsertDown ? params[0] : params[0] + 1;
		int insEnd = insStart + params[2] - 1;
		ActionList insertActions = insertRows(doc, sheetIndex, insStart, params[2]);
		if (doc.isRecording()) doc.fireCommand(insertActions);
		int oldRows = table.getLastRow();
		int newRows = table.getLastRow() + params[2];
		table.setLastRow(newRows);
		if (doc.isRecording()) {
			doc.fireCommand(new ChartStyle(table, oldRows, newRows, 1));
			// Each new row reserves one position for every cell that gets content. For example, 3
			// fillable cells × 2 rows reserves 6 positions starting at insertPos.
			doc.fireCommand(new CellCommand(doc, insertPos, params[3] * params[2], 0));
		}
		doc.reserveRange(insertPos, params[3] * params[2], true);

		ContainerNode[] newRowArray = new ContainerNode[params[2]];
		for (int r = insStart; r <= insEnd; r++) {
			newRowArray[r - insStart] = new CellRun(table);
		}
		// The empty row containers must be in the table before cells are added to them in the loop
		// below.
		table.replaceChildren(doc, insStart, 0, newRowArray, event, undoEvent);

		boolean mode14 = doc.getMode() == 14;
		DoorData doors = TableHelper.getDoorsAt(sheetIndex, doc);

		for (int r = insStart; r <= insEnd; r++) {
			PageLayout[] cellArray = new PageLayout[params[1]];
			for (int c = 0; c < params[1]; c++) {
				CellRange r2 = row.getChild(c).getRange();
				// Per cell, nx and ny are the first and last columns it covers. These column
				// indexes select the snapshot data taken above.
				int nx = r2.getY1();
				int ny = r2.getY2();
				CellRange dupRange = new CellRange(r, nx, r, ny);
				PageLayout tableCell;
				if (mode14) {
					tableCell = new TableSegment(newRowArray[r - insStart], dupRange, null, -1, true);
				} else {
					tableCell = new TableSegment(newRowArray[r - insStart], dupRange);
				}
				cellArray[c] = tableCell;
				// Skipped columns get no content and use no position, which is why insertPos only
				// advances here. This keeps the count equal to params[3] per row.
				if (!skipCols[c]) {
					tableCell.setContent(createFormulaCell(doors, doc, insertPos, rangeData[nx], attrSets[nx]));
					tableCell.getTextStyle().setFormatIndex(alignments[nx]);
					insertPos++;
					if (dupRange.getColumnCount() > 1) {
						applyRangeChange(doc, sheetIndex, dupRange);
					}
				} else {
					// A skipped cell still gets its range registered when it spans several
					// columns.
					if (ny > nx) applyRangeChange(doc, sheetIndex, dupRange);
				}
			}
			newRowArray[r - insStart].replaceChildren(doc, 0, 0, cellArray, event, undoEvent);
		}

		ContainerNode adjRow = null;
		// When inserting below, the anchor row sits directly above the first new row. Its merges
		// pass their style index on to the new cells.
		if (!isInsertDown) adjRow = table.getRowAt(insStart - 1);

		for (int ri = insStart; ri <= insEnd; ri++) {
			ContainerNode r = table.getRowAt(ri);
			LineStyle rls = r.getLineStyle();
			// New rows copy the anchor row's line style, margin and offset.
			rls.setMargin(cellPadding);
			rls.setRight(lsRight);
			rls.setLeft(lsLeft);
			rls.setStyleIndex(lsIdx);
			rls.setOffsetValue(paddingVal);

			for (int c = 0; c < colCount; c++) {
				if (cellStyles[c] != null) {
					applyCellStyle(doc, sheetIndex, ri, c, cellStyles[c]);
				}
			}

			// A row with style index 0 in which no locked cell has alignment other than 1 gets a
			// fixed height of 21.
			if (lsIdx == 0 && allSpansSingle(r)) {
				rls.setHeight(21f);
			}

			for (int ci = 0; ci < params[1]; ci++) {
				PageLayout item = r.getChild(ci);
				item.getTextStyle().setStyleRef(borderStyles[ci]);
				CellStyle bs = (CellStyle) borderStyles[ci].clone();

				int[] ci_info = table.getFormat().getChangeInfo();
				// This applies only when there is no pending change info (ci_info[0] == 0) and the
				// row is now the last row of the table.
				if (ci_info[0] == 0 && r.getPosition() == table.getRowCount() - 1
						&& bs.kind == -1 && bs.thickness <= 0.5f && bs.style == -2) {
					bs.kind = -2;
					item.getTextStyle().setStyle(bs);
				}

				if (ci_info[0] == 0 && params[0] == table.getRowCount() - 1 && params[2] == 1 && !item.isMarked()) {
					bs.style = bs.style;
					bs.color = bs.color;
					bs.weight = bs.weight;
					item.getTextStyle().setStyle(bs);
				}

				if (!isInsertDown) {
					PageLayout ppbr = adjRow.getChild(ci).getParent();
					CellRange ppr = ppbr.getRange();
					int px1 = ppr.getX1();
					int px2 = ppr.getX2();
					// Only visible merges that span more than one row pass their style index on.
					if (ppbr.isVisible() && px2 - px1 > 0) {
						int flag = ppbr.getTextStyle().getStyleIndex();
						item.getTextStyle().setFlagIndex(flag);
					}
				}
			}
		}
	}

	private static float readScaledCellValue(SheetModel2 sheet, int row, int col, boolean isCompact) {
		int rdata = sheet.getCellData(row, col, 16265);
		if (!DoorsUtil.isValid(rdata)) return 0.0f;
		// Compact tables keep the raw value in thousandths, so 1500 reads as 1.5. Other tables
		// convert the unit first.
		if (isCompact) return (float) rdata / 1000.0f;
		return (float) DlgUtility.convertUnit(rdata) / 1000.0f;
	}

	public static int readCellValue(SheetModel2 sheet, int row, int col, boolean isCompact) {
		int rdata = sheet.getCellData(row, col, 16265);
		// Invalid data reads as 0.
		if (!DoorsUtil.isValid(rdata)) return 0;
		return rdata;
	}

	public static boolean allSpansSingle(ContainerNode row) {
		// The last item of the row is not checked.
		int count = row.getEntryCount() - 1;
		for (int i = 0; i < count; i++) {
			PageLayout cell = row.getChild(i);
			if (!cell.isLocked()) continue;
			if (cell.getTextStyle().getAlignment() != 1) return false;
		}
		return true;
	}

	/** Mark cells in the given row that should be skipped during processing. */
	public static boolean[] markChangedCells(ShapeNode table, int rowIdx, boolean isInsertDown) {
		ContainerNode row = table.getRowAt(rowIdx);
		int colCount = row.getEntryCount();
		boolean[] skip = new boolean[colCount];
		for (int c = 0; c < colCount; c++) {
			PageLayout cell = row.getChild(c);
			if (isInsertDown) {
				// When inserting down, every child cell is skipped. When inserting below, only
				// child cells whose merge continues below this row are skipped, along with locked
				// cells that span more than one row.
				if (cell.isFull()) skip[c] = true;
			} else {
				if (cell.isFull()) {
					PageLayout parent = cell.getParent();
					if (cell.getRange().getX2() != parent.getRange().getX2()) {
						skip[c] = true;
					}
				} else if (cell.getRange().getRowCount() > 1) {
					skip[c] = true;
				}
			}
		}
		return skip;
	}

	/** Computes the anchor row, its cell count, the number of rows covered and the number of cells that get new content. */
	public static int[] computeRangeBounds(ShapeNode table, DocumentModel doc, long[] docRanges, boolean isInsertDown, boolean isMerge) {
		long startIdx = docRanges[0];
		long endIdx = docRanges[docRanges.length - 1];
		ContainerNode startRow = table.getRowAtOffset(startIdx, doc);
		int startRowIdx = startRow.getPosition();
		int endRowIdx;
		ContainerNode endRow;
		if (isMerge) {
			// An end offset past the start is moved back by one so that it falls inside the last
			// selected cell and not at the following boundary.
			long effectiveEnd = (endIdx > startIdx) ? endIdx - 1 : endIdx;
			PageLayout cell = table.getCellAtOffset(effectiveEnd, doc);
			// When merging, the end row is the bottom of the merge that contains the last cell, so
			// the bounds cover the whole merge.
			endRowIdx = cell.getRange().getX2();
			endRow = table.getRowAt(endRowIdx);
		} else {
			long effectiveEnd = (endIdx > startIdx) ? endIdx - 1 : endIdx;
			endRow = table.getRowAtOffset(effectiveEnd, doc);
			endRowIdx = endRow.getPosition();
		}
		int[] bounds = new int[4]; // [row, cell count, row count, cells to fill]
		if (isInsertDown) {
			bounds[0] = startRowIdx;
			bounds[1] = startRow.getEntryCount();
			int colSpan = 0;
			for (int c = 0; c < bounds[1]; c++) {
				PageLayout cell = table.getCellAt(bounds[0], c);
				// Only cells that start a merge get new content when inserting down.
				if (!cell.isFull()) colSpan++;
			}
			bounds[3] = colSpan;
		} else {
			bounds[0] = endRowIdx;
			bounds[1] = endRow.getEntryCount();
			int colSpan = 0;
			for (int c = 0; c < bounds[1]; c++) {
				PageLayout cell = table.getCellAt(endRowIdx, c);
				if (cell.isLocked()) {
					if (cell.getRange().getRowCount() <= 1) colSpan++;
				} else {
					// When inserting below, only cells whose merge ends on the anchor row get new
					// content.
					if (cell.getRange().getX2() == cell.getParent().getRange().getX2()) colSpan++;
				}
			}
			bounds[3] = colSpan;
		}
		// For example, start row 2 and end row 4 give 3 rows.
		bounds[2] = endRowIdx - startRowIdx + 1;
		return bounds;
	}

	public static void updateRangeLayout(DocumentModel doc, long[] docRanges) {
		ShapeNode table = TableHelper.getTableForRanges(doc, docRanges);
		if (table == null) return;
		int[][] rowRanges = collectRowRanges(doc, table, docRanges);
		if (doc.isSuspended() && doc.getMode() >= 0 && doc.getMode() <= 5) {
			// Rows and cells are walked from last to first so the tracked offsets of earlier cells
			// are not moved by later changes.
			for (int ri = rowRanges.length - 1; ri >= 0; ri--) {
				ContainerNode row = table.getRowAt(rowRanges[ri][0]);
				int cs = rowRanges[ri][1];
				int ce = rowRanges[ri][2];
				for (int ci = ce; ci >= cs; ci--) {
					if (row == null) continue;
					PageLayout cell = row.getChild(ci);
					if (cell != null) {
						long cellStart = cell.getStart();
						long cellEnd = cell.getEnd();
						if (cellEnd > cellStart) {
							((WpDocument)doc).getRangeTracker().trackRange(cellStart, cellEnd - cellStart);
						}
					}
				}
			}
			long tableEnd = table.getEnd();
			boolean isOrg = false;
			if (TextEditUtil.getTypeBits(tableEnd) == 5764607523034234880L) {
				ISolidObject obj = BorderUtil.getObjectAt(doc, tableEnd);
				if (obj != null) {
					ISolidObject root = ShapeObjectUtils.getRootParent(obj);
					if (root != null && (root.isOrganization() || root.isJalsaLio())) {
						isOrg = true;
					}
				}
			}
			TextEditor ae = EditorHelper.getActiveEditor(((WpDocument)doc).getAppContext());
			// While suspended, the edit goes ahead only if the table end is in the active
			// selection or belongs to an organization chart or JalsaLio root.
			if (ae == null || (!SelectionUtil.isInSelection(ae, tableEnd) && !isOrg)) return;
		}
		// When every row is selected, the whole table is removed instead of editing its rows.
		if (rowRanges.length == table.getRowsSize()) {
			deleteRange(table);
		} else {
			applyEdits(doc, table, rowRanges);
			int[] ci = table.getFormat().getChangeInfo();
			// Borders are reapplied only when the change info is between 1 and 105.
			if (ci[0] <= 105 && ci[0] > 0) {
				BorderApplier.applyToSelectionRange(
					EditorHelper.getActiveEditor(((WpDocument)doc).getAppContext()),
					table, ci, false,
					new int[]{20002, 3, rowRanges[0][0], rowRanges.length}, true);
			}
		}
	}

	/** Applies the row edits to all cells of the rows from startRow through endRow. */
	public static void applyRowSpanEdits(DocumentModel doc, ShapeNode table, ContainerNode startRow, ContainerNode endRow) {
		int r1 = startRow.getPosition();
		int r2 = endRow.getPosition();
		int[][] ranges = new int[r2 - r1 + 1][3];
		for (int i = r1; i <= r2; i++) {
			ranges[i - r1][0] = i;
			ranges[i - r1][1] = 0;
			// Each range covers the whole row, from cell 0 to the last cell.
			ranges[i - r1][2] = table.getRowAt(i).getEntryCount() - 1;
		}
		applyEdits(doc, table, ranges);
	}

	/** Row span edits with a specific text editor context. */
	private static void applyRowSpanEditsWith(TextEditor editor, DocumentModel doc, ShapeNode table, ContainerNode startRow, ContainerNode endRow) {
		int r1 = startRow.getPosition();
		int r2 = endRow.getPosition();
		int[][] ranges = new int[r2 - r1 + 1][3];
		for (int i = r1; i <= r2; i++) {
			ranges[i - r1][0] = i;
			ranges[i - r1][1] = 0;
			ranges[i - r1][2] = table.getRowAt(i).getEntryCount() - 1;
		}
		applyEditsLocked(editor, doc, table, ranges);
	}

	public static void applyEdits(DocumentModel doc, ShapeNode table, int[][] ranges) {
		TextEditor ae = EditorHelper.getActiveEditor(((WpDocument)doc).getAppContext());
		applyEditsLocked(ae, doc, table, ranges);
	}

	public static void applyEditsLocked(TextEditor editor, DocumentModel doc, ShapeNode table, int[][] ranges) {
		if (doc.isRecording()) {
			// The cell reference action is recorded first, so undo restores references after the
			// row changes are undone.
			doc.fireCommand(new CellRefAction(table));
		}
		TextEditor ae = (editor != null) ? editor : EditorHelper.getActiveEditor(((WpDocument)doc).getAppContext());
		if (isFullRowRange(table, ranges)) {
			removeTable(ae, table.getStart(), doc);
			return;
		}
		int numRows = ranges.length;
		long spanStart = table.getRowAt(ranges[0][0]).getStart();
		long spanEnd = table.getRowAt(ranges[numRows - 1][0]).getEnd();
		// The span is widened by one to include the boundary before the first row, unless that row
		// starts the table.
		if (spanStart > table.getStart()) spanStart--;
		CellFormatter cellFormatter = null;
		if (DocumentHelper2.hasComponentAt(6, doc)) {
			cellFormatter = (CellFormatter) doc.getHandler(6);
		}
		ArrayList indexList = null;
		long[] freezeRange = null;
		if (cellFormatter != null) {
			boolean prevPause = cellFormatter.isPaused();
			// Clearing needs the formatter unpaused. Its previous pause state is then restored.
			cellFormatter.setPaused(false);
			cellFormatter.clearRange(spanStart, spanEnd - spanStart);
			cellFormatter.setPaused(prevPause);
			indexList = cellFormatter.getIndexList();
			cellFormatter.commit();
			freezeRange = new long[]{spanStart};
			ListNumbering.queueListUpdate(doc, cellFormatter, freezeRange, indexList, true, true);
		}
		// Cell contents are deleted before the batch starts. The structural changes inside the
		// batch then work on empty cells.
		deleteRanges(doc, table, ranges);
		try {
			// endBatch and release run in finally, so the batch is closed and the formatter
			// released even if a step throws.
			doc.beginBatch();
			TextEvent event = newRangeAt(doc, spanStart, spanEnd - spanStart, 2);
			TextEvent undoEvent = null;
			if (doc.isRecording()) {
				undoEvent = newRangeAt(doc, spanStart, spanEnd - spanStart, 1);
				doc.fireCommand(new ActionCommand(table, undoEvent, 9, 0));
			}
			shiftBoundaryDoors(doc, table, ranges, event, undoEvent);
			removeRows(doc, table, ranges, event, undoEvent);
			// Door shifting uses the first removed row and the number of rows that were removed.
			shiftDoorsBack(doc, table, ranges[0][0], numRows);
			compactEmptyLines(doc, table, event, undoEvent, true);
			if (doc.isRecording()) {
				doc.fireCommand(new ActionCommand(table, event, 9, 1));
			}
			TableHelper.layoutTableRows(table);
			TableHelper.adjustHeightMin(table, table.getNumRows());
			rebuildMerges(doc, table);
			applyCellUpdate(doc, table, event);
		} finally {
			doc.endBatch();
			if (cellFormatter != null) cellFormatter.release();
		}
		// List numbering is restored only after the batch has ended.
		if (indexList != null && cellFormatter != null) {
			ListNumbering.queueListUpdate(doc, cellFormatter, freezeRange, indexList, false, true);
			cellFormatter.restore(indexList, false, freezeRange, true);
		}
		int[] rci = table.getFormat().getChangeInfo();
		if (rci[0] <= 105 && rci[0] > 0) {
			BorderApplier.applyToSelectionRange(ae, table, rci, false,
				new int[]{20002, 3, ranges[0][0], ranges.length, rci[0]}, false);
		}
	}

	/** Apply cell data edits within an existing span. */
	private static void applyEditsInSpan(DocumentModel doc, ShapeNode table, int[][] ranges, long spanStart, long spanEnd) {
		try {
			doc.beginBatch();
			TextEvent event = newRangeAt(doc, spanStart, spanEnd - spanStart, 2);
			TextEvent undoEvent = null;
			if (doc.isRecording()) {
				undoEvent = newRangeAt(doc, spanStart, spanEnd - spanStart, 1);
				doc.fireCommand(new ActionCommand(table, undoEvent, 9, 0));
			}
			shiftBoundaryDoors(doc, table, ranges, event, undoEvent);
			if (doc.isRecording()) {
				doc.fireCommand(new ActionCommand(table, event, 9, 1));
			}
			applyCellUpdate(doc, table, event);
		} finally {
			doc.endBatch();
		}
	}

	protected static void deleteRanges(DocumentModel doc, ShapeNode table, int[][] ranges) {
		// Deleting from the last row and last cell back to the first keeps the offsets of the
		// cells not yet deleted valid.
		for (int i = ranges.length - 1; i >= 0; i--) {
			ContainerNode row = table.getRowAt(ranges[i][0]);
			int cs = ranges[i][1];
			int ce = ranges[i][2];
			for (int ci = ce; ci >= cs; ci--) {
				if (row == null) continue;
				PageLayout cell = row.getChild(ci);
				if (cell != null && !cell.isLast()) {
					long sf = cell.getStart();
					long ef = cell.getEnd();
					if (ef > sf) {
						boolean ws = doc.isTrackChanges();
						// Change tracking is paused only for the delete and set again afterwards, so
						// the caller's state is kept.
						if (ws) doc.setTrackChanges(false);
						((WpDocument)doc).removeText(sf, ef - sf);
						if (ws) doc.setTrackChanges(true);
					}
				}
			}
		}
	}

	private static void resetCellFormats(DocumentModel doc, ShapeNode table, int[][] ranges, TextEvent event, TextEvent undoEvent) {
		int numRows = ranges.length;
		SheetModel2 model = TableHelper.getSheetAt(doc, table.getSheetIndex());
		for (int i = numRows - 1; i >= 0; i--) {
			ContainerNode row = table.getRowAt(ranges[i][0]);
			int cs = ranges[i][1];
			int ce = ranges[i][2];
			for (int ci = ce; ci >= cs; ci--) {
				if (row == null) continue;
				PageLayout cell = row.getChild(ci);
				// The row's last cell and cells with no content are left untouched.
				if (cell == null || cell.isLast()) continue;
				long sf = cell.getStart();
				long ef = cell.getEnd();
				if (ef <= sf) continue;
				boolean ws = doc.isTrackChanges();
				if (ws) doc.setTrackChanges(false);
				TextStyle ts = cell.getTextStyle();
				boolean wasMarked = ts.isMarked();
				boolean wasSmallCaps = ts.isSmallCaps();
				CellRange range = cell.getRange();
				int minX = range.getMinX();
				int minY = range.getMinY();
				int maxX = range.getMaxX();
				int maxY = range.getMaxY();
				if (wasMarked) ts.setMarked(false);
				if (wasSmallCaps) {
					ts.setSmallCaps(false);
					// The object at the top-left corner of a small-caps cell is cleared with undo
					// before its cells are rebuilt.
					replaceCellObjectWithUndo(doc, model, range.getMinX(), range.getMinY(), null);
				}
				for (int x = minX; x <= maxX; x++) {
					// Every sheet cell under the merge gets a new styled item, not just the
					// top-left one.
					for (int y = minY; y <= maxY; y++) {
						setCellIndexWithUndo(doc, model, x, y, createStyledItem(doc, table, model, x, y));
					}
				}
				event.addChange(newTableSelection(table, cell, undoEvent));
				((WpDocument)doc).removeText(sf, ef - sf);
				if (ws) doc.setTrackChanges(true);
			}
		}
	}

	/** Reset cell formats for all but each row's last cell, skipping overlap areas. */
	private static void resetCellFormatsExcept(DocumentModel doc, ShapeNode table, int[][] ranges, int[][][] overlapRanges, TextEvent event, TextEvent undoEvent) {
		int numRows = ranges.length;
		SheetModel2 model = TableHelper.getSheetAt(doc, table.getSheetIndex());
		for (int i = numRows - 1; i >= 0; i--) {
			int rowIdx = ranges[i][0];
			ContainerNode row = table.getRowAt(rowIdx);
			int cs = ranges[i][1];
			int ce = ranges[i][2];
			for (int ci = ce; ci >= cs; ci--) {
				if (row == null) continue;
				// Cells inside any of the overlap ranges are skipped. Everything else is handled
				// as in resetCellFormats.
				if (isInsideRanges(overlapRanges, rowIdx, ci)) continue;
				PageLayout cell = row.getChild(ci);
				if (cell == null || cell.isLast()) continue;
				long sf = cell.getStart();
				long ef = cell.getEnd();
				if (ef <= sf) continue;
				boolean ws = doc.isTrackChanges();
				if (ws) doc.setTrackChanges(false);
				TextStyle ts = cell.getTextStyle();
				boolean wasMarked = ts.isMarked();
				boolean wasSmallCaps = ts.isSmallCaps();
				CellRange range = cell.getRange();
				int minX = range.getMinX();
				int minY = range.getMinY();
				int maxX = range.getMaxX();
				int maxY = range.getMaxY();
				if (wasMarked) ts.setMarked(false);
				if (wasSmallCaps) {
					ts.setSmallCaps(false);
					replaceCellObjectWithUndo(doc, model, range.getMinX(), range.getMinY(), null);
				}
				for (int x = minX; x <= maxX; x++) {
					for (int y = minY; y <= maxY; y++) {
						setCellIndexWithUndo(doc, model, x, y, createStyledItem(doc, table, model, x, y));
					}
				}
				event.addChange(newTableSelection(table, cell, undoEvent));
				((WpDocument)doc).removeText(sf, ef - sf);
				if (ws) doc.setTrackChanges(true);
			}
		}
	}

    // Copies the style of the given sheet cell, applies the table's default borders and
    // paddings to it and registers it with the sheet's style pool.
    private static int createStyledItem(DocumentModel model, ShapeNode node, SheetModel2 sheet, int r, int c) {
        final CellStyle styles = node.getTableFormat().getDefaultStyle();
        CellStyle2 styleslong = TableHelper.copyCellStyle(sheet, r, c);
        // Every value set here also sets its has-flag, so the copied style overrides indent,
        // rotation, wrap, shrink, borders and paddings instead of inheriting them.
        styleslong.hasIndent = true;
        styleslong.indent = 0;
        styleslong.hasRotation = true;
        styleslong.rotation = 0;
        styleslong.hasWrapText = true;
        styleslong.wrapText = true;
        styleslong.hasShrinkToFit = true;
        styleslong.shrinkToFit = false;
        styleslong.hasRightBorder = true;
        styleslong.rightBorderType = styles.rightBorderType;
        styleslong.rightBorderColor = styles.rightBorderColor;
        styleslong.rightBorderWidth = styles.rightBorderWidth;
        styleslong.hasBottomBorder = true;
        styleslong.bottomBorderType = styles.bottomBorderType;
        styleslong.bottomBorderColor = styles.bottomBorderColor;
        styleslong.bottomBorderWidth = styles.bottomBorderWidth;
        styleslong.hasLeftBorder = true;
        styleslong.leftBorderType = styles.leftBorderType;
        styleslong.leftBorderColor = styles.leftBorderColor;
        styleslong.leftBorderWidth = styles.leftBorderWidth;
        styleslong.hasTopBorder = true;
        styleslong.topBorderType = styles.topBorderType;
        styleslong.topBorderColor = styles.topBorderColor;
        styleslong.topBorderWidth = styles.topBorderWidth;
        styleslong.bordersChanged = true;
        styleslong.hasLeftPadding = true;
        // Padding is rounded to a thousandth and kept as an integer in thousandths, so 0.19
        // becomes 190.
        styleslong.leftPadding = (int) (TableHelper.roundToThousandth(Defaults.CELL_PADDING) * 1000);
        styleslong.hasRightPadding = true;
        styleslong.rightPadding = (int) (TableHelper.roundToThousandth(Defaults.CELL_PADDING) * 1000);
        styleslong.hasTopPadding = true;
        styleslong.topPadding = (int) (TableHelper.roundToThousandth(0) * 1000);
        styleslong.hasBottomPadding = true;
        styleslong.bottomPadding = (int) (TableHelper.roundToThousandth(0) * 1000);

        // The returned id is the pool's id for the registered style; callers store this id, not
        // the style object.
        int stylesid = TableHelper.getSheetModel(model).getSheetFlags().countStyle(styleslong);
        return stylesid;

    }

    /**
     * A null ranges array counts as containing no cell.
     */
    private static boolean isInsideRanges(int[][][] ranges, int r, int c) {
        if(ranges == null)
            return false;
        for(int i=0, cnt=ranges.length; i<cnt; i++) {
            int[][] realpos = ranges[i];
            int len = realpos.length;
            // Entries of one range are ordered by consecutive row, so the entry for row r sits at
            // offset r minus the first row; this needs no gaps between rows.
            if(r >= realpos[0][0] && r <= realpos[len - 1][0]){
                int index = r - realpos[0][0];
                if(c >= realpos[index][1] && c <= realpos[index][2])
                    return true;
            }
        }
        return false;
    }

    // Returns one {row, firstCell, lastCell} entry for every row touched by the offset range.
    public static int[][] collectRowRanges(DocumentModel model, ShapeNode node, long[] range){
        long st = range[0];
        long ed = range[range.length - 1];
        int startRow = node.getRowAtOffset(st, model).getIndex();

        // The offset range is half-open, so the last row comes from the offset just before the
        // end; an empty range (st == ed) uses st itself.
        int endRow = node.getRowAtOffset(ed > st ? ed - 1 : ed, model).getIndex();
        PageLayout row1 = node.getCellAtOffset(st, model);
        PageLayout row2;
        if(st == ed)
            row2 = node.getCellAtOffset(ed, model);
        else
            row2 = node.getCellAtOffset(ed - 1, model);
        boolean sc = row1 == row2;
        // When both ends fall in the same visible cell in mode 2, the rows come from that cell's
        // own range, so a merged cell yields all the rows it spans.
        if(model.getSettings().getMode() == 2 && sc && row1.isVisible()){
            CellRange srng = row1.getRange();
            startRow = srng.getStartRow();
            endRow = srng.getEndRow();
        }
        // Each entry spans the whole row: column 0 to the last child index. Example: rows 3..5
        // give {3,0,n3-1}, {4,0,n4-1}, {5,0,n5-1}.
        int[][] realpos = new int[endRow - startRow + 1][3];
        for(int i=0, cnt=realpos.length; i<cnt; i++){
            realpos[i][0] = i + startRow;
            realpos[i][1] = 0;
            realpos[i][2] = node.getRowAt(i + startRow).getEntryCount() - 1;
        }
        return realpos;

    }

    private static void shiftBoundaryDoors(DocumentModel model, ShapeNode node, int[][] realpos,
            TextEvent range, TextEvent fValue) {

        int rcnt = realpos.length;
        int ss = realpos[0][0];
        int ee = realpos[rcnt - 1][0];
        // Merged cells reaching down into the first removed row are handled only when rows exist
        // above it, and those reaching up from the row after the block only when one exists below.
        if(ss != 0) {
            moveDoorsAcross(model, node, ss, ee, ss, range, fValue);
        }
        if(ee < node.getRowsSize() - 1) {
            moveDoorsAcross(model, node, ss, ee, ee + 1, range, fValue);
        }
    }

    // Moves the door ranges of all cells from rowNext on up by rowCount rows.
    private static void shiftDoorsBack(DocumentModel model, ShapeNode node, int rowNext, int rowCount) {
        int rows = node.getFlipCount();
        if(rowCount > 0 && rowNext < rows) {
            for(int row = rowNext; row < rows; row++) {
                ContainerNode trow = node.getRowAt(row);
                int ttlCells = trow.getEntryCount();
                for(int j = 0; j < ttlCells; j++) {
                    PageLayout oCell = trow.getChild(j);
                    CellRange range = oCell.getRange();
                    // Only the row bounds move; columns stay as they are. Example: rows 7..8 with
                    // rowCount 3 become rows 4..5.
                    range = new CellRange(range.getStartRow() - rowCount, range.getStartColumn(), range.getEndRow() - rowCount, range.getEndColumn());
                    // The undo edit keeps the range from before attachDoor replaces it.
                    if(model.isRecording())
                        model.fireCommand(new CellMoveAction(node, oCell.getParent().getIndex(), oCell.getIndex(), oCell.getRange().clone(), 1));
                    oCell.attachDoor(range);
                }
            }
        }
    }

    // Adjusts merged cells that reach into or across the rows ss..ee being removed.
    private static void moveDoorsAcross(DocumentModel model, ShapeNode node, int ss, int ee, int row,
            TextEvent range, TextEvent fValue){
        ContainerNode trow = node.getRowAt(row);
        boolean sameRow = row == ss;
        boolean ctRow = row != ss;
        for(int j=0; j<trow.getEntryCount(); j++){
            PageLayout oCell = trow.getChild(j);
            if(!oCell.isVisible() || !oCell.isVisible())
                continue;
            CellRange zCell = oCell.getRange();
            PageLayout cell = oCell.getParent();
            CellRange rngCell = cell.getRange();
            // across means the merge starts above and ends below the removed block, so it only
            // loses rows and keeps its head.
            boolean across = rngCell.getStartRow() < ss && rngCell.getEndRow() > ee;
            // Only merges whose start lies within their row span of this row are adjusted.
            if(rngCell.getStartRow() - row < rngCell.getRowCount()){
                if(sameRow && !across){
                    // On the first removed row a merge that does not cross the block is cut to end
                    // on the row just above.
                    CellRange range2 = new CellRange(rngCell.getStartRow(), rngCell.getStartColumn(), row - 1, rngCell.getEndColumn());
                    if(model.isRecording())
                        model.fireCommand(new CellMoveAction(node, cell.getParent().getIndex(), cell.getIndex(), cell.getRange().clone(), 1));
                    cell.attachDoor(range2);
                    applyRangeChange(model, node.getSheetIndex(), range2);
                    if(range != null)
                        range.addChange(newTableSelection(node, cell, fValue));
                }
                if(ctRow && across){
                    // A crossing merge shrinks by the number of removed rows. Example: ss=2, ee=4
                    // removes 3 rows, so a merge over rows 1..6 ends on row 3.
                    int delta = ee - ss + 1;
                    CellRange range2 = new CellRange(rngCell.getStartRow(), rngCell.getStartColumn(), rngCell.getEndRow() - delta, rngCell.getEndColumn());
                    if(model.isRecording())
                        model.fireCommand(new CellMoveAction(node, cell.getParent().getIndex(), cell.getIndex(), cell.getRange().clone(), 1));
                    cell.attachDoor(range2);
                    applyRangeChange(model, node.getSheetIndex(), range2);
                    if(range != null)
                        range.addChange(newTableSelection(node, cell, fValue));
                }else if(ctRow){
                    // The merge's head is in the removed rows, so this cell on the row below
                    // becomes the new head; its text is reset and it gets a fresh style before it
                    // takes the lower part of the merge.
                    CellRange ncr = new CellRange(row, zCell.getStartColumn(), rngCell.getEndRow(), zCell.getEndColumn());
                    long id = oCell.getStartOffset();
                    if(model.isRecording())
                        model.fireCommand(new CellCommand(model, id, 1L, 0));
                    // The undo command for the text reset is queued before the reset so it records
                    // the old content.
                    model.resetRange(id, 1L, true);

                    RowSpanElement stylesID = createCellStyleAt(TableHelper.getDoorsAt(node.getSheetIndex(), model), model, id);
                    oCell.setContent(stylesID);
                    if(model.isRecording())
                        model.fireCommand(new CellMoveAction(node, oCell.getParent().getIndex(), oCell.getIndex(), oCell.getRange().clone(), 1));
                    oCell.attachDoor(ncr);
                    applyRangeChange(model, node.getSheetIndex(), ncr);
                    if(range != null)
                        range.addChange(newTableSelection(node, oCell, fValue));
                }
            }
        }
    }

    // Removes the rows listed in realpos together with their cells and their text.
    private static void removeRows(DocumentModel model, ShapeNode node, int[][] realpos,
            TextEvent range, TextEvent fValue){
        int rcnt = realpos.length;
        int y = realpos[0][0];
        int endRow = realpos[rcnt - 1][0];
        // The offsets are read before any cell is removed, since removal changes the offsets.
        long s1 = node.getRowAt(y).getStartTime();
        long e1 = node.getRowAt(endRow).getEndTime();
        long cnt = node.getEndOffset();
        int rows = endRow - y + 1;
        ShapeNode[] rowelems = new ShapeNode[rows];
        for(int i=0; i<rows; i++){
            rowelems[i] = node.getRowAt(y + i);
            int fcells = rowelems[i].getRowsSize();
            if(fcells > 0){
                rowelems[i].removeChildren(model, 0, fcells, null, range, fValue);
            }
        }

        if(s1 < e1){
            SheetIndex index = (SheetIndex)model.getLayoutCache();
            int[] ids = null;
            // When the block reaches the table's end offset, index entries at the last offset are
            // looked up first so they can be moved to s1 - 1 after the text is gone.
            if(cnt == e1)
                ids = index.findRange(cnt - 1, 0);
            notifyRangeRemoved(model, s1, e1 - s1);
            if(cnt == e1 && ids != null){
                for(int i=0; i<ids.length; i++){
                    // Only negative ids are moved.
                    if(ids[i] < 0)
                        index.update(ids[i], s1 - 1);
                }
            }
        }

        node.replaceChildren(model, y, rcnt, null, range, fValue);
        if(model.isRecording())
            model.fireCommand(new ChartStyle(node, node.getLastRow(), node.getLastRow() - rcnt, 1));
        node.setLevel7(node.getLastRow() - rcnt);
        // The sheet is told about the removed rows only after the table's own rows are gone.
        model.fireCommand(deleteRows(model, node.getSheetIndex(), y, endRow - y + 1));
    }

    public static void applyFromSelection(DocumentModel model, ShapeNode node, long[] range,
                                   boolean action, float percent){
        applyRows(model, range, action);

    }

    public static void applyRows(DocumentModel model, long[] range, boolean action) {

        ShapeNode node = TableHelper.getTableForRanges(model, range);
        if(node == null)
            return;
        int[][][] ranges = splitRanges(model, node, range);
        if(ranges == null)
            return;

        int ubound = ranges.length;
        int[][] r = ranges[0];
        if(action){
            // A selection that covers whole rows deletes the range and ends here.
            boolean fullrow = isFullRowRange(node, r);
            if(fullrow) {
                deleteRange(node);
                return;
            }else if(ubound == 1 && isFullColumnSpan(node, r)) {
                int lt = r.length;
                int ed = r[lt-1][0] - r[0][0] + 1;
                // If the selected entries skip rows, their count differs from the row distance,
                // and each row is edited alone from the bottom up so the lower edits do not shift
                // the indices of rows still to do.
                if(lt != ed) {
                    for(int i=lt - 1; i >= 0; i--) {
                        applyRowSpanEdits(model, node, node.getRowAt(r[i][0]),
                            node.getRowAt(r[i][0]));
                    }
                }else {
                    applyEdits(model, node, r);
                }
                return;
            }else if(ubound != 1) {
                int[] rng = getSpanEdgeBounds(node, r);
                // With several groups the edge bounds are used only if the span can be moved;
                // otherwise nothing happens.
                boolean added = canMoveSpan(node, r, rng);
                if(added) {

                    int[][] rcr = computeSpanBounds(model, node, rng[0], rng[1]);
                    boolean fullrow2 = isFullRowRange(node, rcr);
                    if(fullrow2) {
                        deleteRange(node);
                    }else {
                        trimRanges(model, node, rcr);
                    }
                    return;
                }else
                    return;
            }else {
                // Groups are handled from last to first so changes in later rows do not shift
                // earlier groups.
                for(int i=ubound - 1; i >= 0; i--) {
                    int lt = ranges[i].length;
                    for(int v=0; v<lt; v++) {
                        int lastCol = node.getRowAt(ranges[i][v][0]).getEntryCount() - 1;
                        // A selection that ends on the row's last cell is cut back by one cell,
                        // unless that would leave it empty.
                        if(lastCol == ranges[i][v][2] &&
                            ranges[i][v][2] > ranges[i][v][1])
                            ranges[i][v][2] -= 1;
                    }
                    relayoutRanges(model, node, ranges[i]);
                }

                return;

            }
        }

        // Reached only when action is false.
        removeRangesWithDoors(model, node, ranges);

    }

    public static int[][][] splitRanges(DocumentModel model, ShapeNode node, long[] range) {

        int[][] r = mapRangesToSpansClamped(model, node, range);
        int len = r.length;
        ArrayList ls = new ArrayList();
        for(int i=0; i<len; i++) {
            for(int x=r[i][1]; x<=r[i][2]; x++) {
                collectSpanChildren(node, i, x, ls, r);
            }
        }

        int cnt = ls.size();
        // With no extra spans found, the clamped ranges are returned as the single group.
        if(cnt == 0)
            return new int[][][]{r};
        ArrayList tpls = new ArrayList();
        for(int i=0; i<cnt; i++) {
            int[][] data = (int[][])ls.get(i);
            for(int d=0; d<data.length; d++) {
                tpls.add(data[d]);
            }
        }

        len = r.length;
        int tlen = len + tpls.size();
        int[][] realpos = new int[tlen][3];
        System.arraycopy(r, 0, realpos, 0, len);
        for(int i=len; i<tlen; i++) {
            realpos[i] = (int[])tpls.get(i - len);
        }
        // The extra spans and the selection are sorted together before overlapping spans are
        // merged into groups.
        sortSpans(realpos);

        return mergeOverlappingSpans(realpos);
    }

    private static void removeRangesWithDoors(DocumentModel model, ShapeNode node,
                                      int[][][] ranges){

        long s1 = node.getStartOffset();
        long cCount = node.getEndOffset();

        // fValue collects changed items of the whole table; range is made only when undo is on,
        // and everything below must accept it being null.
        TextEvent fValue = newRangeAt(model, s1, cCount - s1, 4);
        TextEvent range = null;
        if(model.isRecording()){
            range = newRangeAt(model, s1, cCount - s1, 2);
            model.fireCommand(new ActionCommand(node, range, 6, 0));
        }

        int[][] r = ranges[0];
        // With several groups only the cell formats are reset; segments are cut only for a single
        // group.
        if(ranges.length > 1) {
            resetCellFormats(model, node, r, fValue, range);
        }else {
            int[][][] ranges2 = splitIntoSegments(node, r);
            resetCellFormatsExcept(model, node, r, ranges2, fValue, range);
            if(ranges2 != null) {

                ranges2 = mergeAdjacent(ranges2);

                int len = ranges2.length;
                // Segments are processed from the rightmost one back so earlier column indices
                // stay valid.
                for(int i=len-1; i>=0; i--) {
                    processRange(model, node, ranges2[i], fValue, range);
                }
            }
        }

        // Layout, merges and structure are rebuilt only if some item changed; otherwise only the
        // style is marked as changed.
        if(fValue.getItems() != null){
            TableHelper.layoutTableRows(node);
            rebuildMerges(model, node);
            if(model.isRecording())
                model.fireCommand(new ActionCommand(node, fValue, 6, 1));
            refreshStructure(node);
        }else
            markStyleChanged(node);

    }

    // Merges neighbouring segments whose columns touch; merged-away entries are moved to the
    // front and cut off.
    private static int[][][] mergeAdjacent(int[][][] ranges) {
        int len = ranges.length;
        if(len == 1)
            return ranges;
        int v = 0;
        // When i and i+1 touch, i+1 absorbs i's column bounds and i is bubbled to the front; v
        // counts the absorbed entries that are cut off after the loop.
        for(int i=0; i+1<len; i++) {
            boolean adj = areAdjacent(ranges[i], ranges[i+1]);
            if(adj) {
                int len2 = ranges[i+1].length;
                for(int k=0; k<len2; k++){
                    // Both segments must have the same rows, which areAdjacent checks, so entry k
                    // of each refers to the same row.
                    ranges[i+1][k][1] = Math.min(ranges[i][k][1], ranges[i+1][k][1]);
                    ranges[i+1][k][2] = Math.max(ranges[i][k][2], ranges[i+1][k][2]);
                }
                for(int k=i; k>=1; k--) {
                    swapRanges(ranges, k, k-1);
                }
                v++;
            }
        }

        if(v == 0)
            return ranges;
        int[][][] r = new int[len - v][][];
        System.arraycopy(ranges, v, r, 0, len - v);
        return r;
    }

    private static void swapRanges(int[][][] ranges, int i, int j) {
        int[][] temp = ranges[i];
        ranges[i] = ranges[j];
        ranges[j] = temp;
    }

    private static boolean areAdjacent(int[][] ranges, int[][] ranges2) {

        if(ranges.length != ranges2.length)
            return false;
        int ubound = ranges.length;
        for(int i=0; i<ubound; i++) {
            if(ranges[i][0] != ranges2[i][0])
                return false;
            // Segments touch when the second starts no more than one column from where the first
            // ends.
            if(Math.abs(ranges2[i][1] - ranges[i][2]) > 1)
                return false;
        }
        return true;
    }

    // Splits a selection into column segments whose borders line up in every selected row.
    private static int[][][] splitIntoSegments(ShapeNode node, int[][] r) {
        PageLayout cell1 = node.getCellAt(r[0][0], r[0][1]);
        PageLayout cell2;
        int ubound = r.length;
        if(ubound == 1) {
            int cc = node.getRowAt(r[0][0]).getEntryCount();
            // With a single row the last cell is left out when the selection reaches it and holds
            // more than one cell.
            r[0][2] = r[0][2] == cc - 1 && r[0][2] > r[0][1] ? cc - 2 : r[0][2];
            int startCol = r[0][1];
            int endCol = r[0][2];
            int cols = endCol - startCol + 1;
            // A single column cannot be split and is returned as it is.
            if(cols == 1)
                return new int[][][]{r};
            int[][][] rcvRows = new int[cols][][];
            for(int i=startCol; i<=endCol; i++) {
                int[][] rcvCols = new int[1][3];
                rcvCols[0][0] = r[0][0];
                rcvCols[0][1] = i;
                rcvCols[0][2] = i;
                rcvRows[i - startCol] = rcvCols;
            }
            return rcvRows;
        }
        cell2 = node.getCellAt(r[0][0], r[0][2]);
        int startCol = cell1.getIndex();
        int endCol = cell2.getIndex();

        int[][][] segments0 = new int[endCol - startCol + 1][ubound][3];
        int v = 0;
        for(int x=startCol; x<=endCol; x++) {
            PageLayout oCell = node.getCellAt(r[0][0], x);
            // A segment may start only at a column where each later row also has a cell border,
            // and it ends at the first column where the borders meet again; x skips to that end.
            if(!canStartAt(node, r, oCell))
                continue;
            for(int start=x; start<=endCol; start++) {
                PageLayout endCell = node.getCellAt(r[0][0], start);
                x = start;
                if(canEndAt(node, r, endCell)){
                    int[][] coordinate = buildSegment(node, r, oCell, endCell);
                    if(coordinate != null)
                        segments0[v++] = coordinate;
                    break;
                }
            }
        }
        // Null means no column cut lines up in every row.
        if(v == 0)
            return null;

        int[][][] rcv = new int[v][ubound][3];
        System.arraycopy(segments0, 0, rcv, 0, v);
        return rcv;
    }

    private static boolean canStartAt(ShapeNode node, int[][] meta, PageLayout cell1) {
        CellRange rng = cell1.getRange();
        int row = rng.getStartColumn();
        int ubound = meta.length;
        for(int i=1; i<ubound; i++) {
            // Rows that end before this column are not checked.
            if(row < node.getRowAt(meta[i][0]).getChild(node.getRowAt(meta[i][0]).getEntryCount() - 1).getRange().getEndColumn()) {
                PageLayout nCell1 = node.getCellAt(meta[i][0], row);
                if(nCell1 == null)
                    return false;
                CellRange tStart = nCell1.getRange();
                if(tStart.getStartColumn() != row)
                    return false;
            }
        }
        return true;
    }

    private static boolean canEndAt(ShapeNode node, int[][] meta, PageLayout cell1) {
        CellRange rng = cell1.getRange();
        int col = rng.getEndColumn();
        int ubound = meta.length;
        for(int i=1; i<ubound; i++) {
            if(col < node.getRowAt(meta[i][0]).getChild(node.getRowAt(meta[i][0]).getEntryCount() - 1).getRange().getEndColumn()) {
                PageLayout nCell1 = node.getCellAt(meta[i][0], col);
                if(nCell1 == null)
                    return false;
                CellRange tEnd = nCell1.getRange();
                if(tEnd.getEndColumn() != col)
                    return false;
            }

        }
        return true;
    }

    // Builds the {row, firstCell, lastCell} rows of one segment, or null when the segment
    // cannot be cut out cleanly or holds only blank cells.
    private static int[][] buildSegment(ShapeNode node, int[][] meta, PageLayout cell1, PageLayout cell2) {
        CellRange rg1 = cell1.getRange();
        CellRange rg2 = cell2.getRange();
        int startRow = rg1.getStartColumn();
        int endCol = rg2.getEndColumn();
        int ubound = meta.length;
        // A blank last cell is widened to the end column of a later row's cell, so the segment
        // covers that cell fully.
        if(cell2.isFull()) {
            for(int seg=1; seg<ubound; seg++) {
                PageLayout oCell = node.getCellAt(meta[seg][0], endCol);
                if(oCell != null && !oCell.isFull()) {
                    int ecc = oCell.getIndex();
                    if(ecc < meta[seg][2]) {
                        oCell = node.getCellAt(meta[seg][0], meta[seg][2]);
                        oCell = oCell.isFull() ? oCell.getParent() : oCell;
                        endCol = oCell.getRange().getEndColumn();
                        break;
                    }
                }
            }
        }
        int[][] segment = new int[ubound][3];
        segment[0][0] = meta[0][0];
        segment[0][1] = cell1.getIndex();
        segment[0][2] = cell2.getIndex();
        int spCount = 1;

        for(int i=1; i<ubound; i++) {
            PageLayout oCell1 = node.getCellAt(meta[i][0], startRow);
            PageLayout oCell2 = node.getCellAt(meta[i][0], endCol);
            if(oCell1 != null && !oCell1.isFull()) {
                int v1 = oCell1.getIndex();
                if(oCell2 != null && !oCell2.isFull()) {
                    int v2 = oCell2.getIndex();

                    if(v2 <= meta[i][2] && v1 >= meta[i][1]) {
                        segment[i][0] = meta[i][0];
                        segment[i][1] = v1;
                        segment[i][2] = v2;
                        spCount++;
                    }else{
                        // A cell reaching past the selection is allowed only if the earlier rows
                        // have a border right after it and it is not merged; either way the rows
                        // after this are dropped.
                        if(v2 > meta[i][2]) {
                            for(int x=0; x<i; x++) {
                                int nextCol = node.getCellAt(meta[i][0], meta[i][2]).getRange().getEndColumn() + 1;
                                PageLayout oCell = node.getCellAt(meta[x][0], nextCol);
                                if(oCell != null && oCell.getRange().getStartColumn() != nextCol)
                                    return null;
                            }
                            oCell1 = node.getCellAt(meta[i][0], meta[i][2]);
                            if(oCell1.isVisible())
                                return null;
                        }
                        if(v1 < meta[i][1]) {
                            for(int x=0; x<i; x++) {
                                int prevCol = node.getCellAt(meta[i][0], meta[i][1]).getRange().getStartColumn() - 1;
                                PageLayout oCell = node.getCellAt(meta[x][0], prevCol);
                                if(oCell != null && oCell.getRange().getEndColumn() != prevCol)
                                    return null;
                            }
                            oCell1 = node.getCellAt(meta[i][0], meta[i][1]);
                            if(oCell1.isVisible())
                                return null;
                        }

                        break;
                    }
                }else{
                    // When the end column has no cell in this row, the segment runs to the row's
                    // last cell.
                    segment[i][0] = meta[i][0];
                    int ubound2 = node.getRowAt(meta[i][0]).getEntryCount();
                    int v2 = node.getRowAt(meta[i][0]).getChild(ubound2 - 1).getIndex();
                    segment[i][1] = v1;
                    segment[i][2] = v2;
                    spCount++;

                }
            }else{
                // When the start column has no cell here, the row's last cell alone is used.
                segment[i][0] = meta[i][0];
                int ubound2 = node.getRowAt(meta[i][0]).getEntryCount();
                int v1 = node.getRowAt(meta[i][0]).getChild(ubound2 - 1).getIndex();

                segment[i][1] = v1;
                segment[i][2] = v1;
                spCount++;

            }
        }
        int[][] v = new int[spCount][3];
        System.arraycopy(segment, 0, v, 0, spCount);
        // A segment whose first cells are all blank yields null.
        return allBlank(node, v) ? null : v;
    }

    private static boolean allBlank(ShapeNode node, int[][] meta){
        int cnt = meta.length;
        for(int i=0; i<cnt; i++){
            if(!node.getCellAt(meta[i][0], meta[i][1]).isFull())
                return false;
        }
        return true;
    }

    // Checks whether the cells below the segment line up with its column borders, so the
    // segment can be moved without breaking merged cells.
    private static boolean isSegmentMovable(ShapeNode node, int[][] meta) {
        int len = meta.length;
        // A segment ending on the last row has nothing below it and cannot move.
        if(meta[len - 1][0] == node.getLastRow())
            return false;
        PageLayout cell1 = node.getCellAt(meta[0][0], meta[0][1]);
        PageLayout cell2 = node.getCellAt(meta[0][0], meta[0][2]);
        if(cell1 == null || cell2 == null)
            return false;
        // When the first row starts blank, the bounds are taken from the last later row that does
        // not start blank.
        if(cell1.isFull() && len > 1) {
            for(int i=1; i<len; i++) {
                PageLayout oCell1 = node.getCellAt(meta[i][0], meta[i][1]);
                if(!oCell1.isFull()) {
                    cell1 = oCell1;
                    cell2 = node.getCellAt(meta[i][0], meta[i][2]);
                }
            }
        }
        CellRange rng = cell1.getRange();
        CellRange rng2 = cell2.getRange();
        int startRow = rng.getStartColumn();
        int endRow = rng2.getEndColumn();

        for(int c=startRow; c<=endRow; c++) {
            PageLayout oCell = node.getCellAt(meta[0][0], c);
            if(oCell != null && oCell.isVisible()) {
                return false;
            }

        }
        // As many rows below the segment as it is tall are checked, but no further than the last
        // row.
        int sr = meta[len - 1][0] + 1;
        int er = sr + len - 1;
        er = er > node.getLastRow() ? node.getLastRow() : er;
        for(int r=sr; r<=er; r++) {
            PageLayout oCell = node.getCellAt(r, startRow);
            if(oCell == null) {
                PageLayout parr = node.getCellAt(r, 0);
                if(startRow < parr.getRange().getStartColumn())
                    return false;
            }
            if(oCell != null && !oCell.isFull() && (oCell.getRange().getFirstColumn() != startRow)) {
                return false;
            }

            oCell = node.getCellAt(r, endRow);
            if(oCell != null && !oCell.isFull() && (oCell.getRange().getLastColumn() != endRow)) {
                return false;
            }
        }
        for(int c=startRow; c<=endRow; c++) {
            PageLayout oCell1 = node.getCellAt(er, c);
            if(oCell1 != null) {
                if(oCell1.isVisible()) {
                    // A merged cell in the last checked row must be the merge's bottom row so the
                    // move does not split it.
                    if(oCell1.getRange().getEndRow() != oCell1.getParent().getRange().getEndRow())
                        return false;
                }else {
                    if(oCell1.getRange().getRowCount() > 1)
                        return false;
                }
            }
        }

        return true;
    }

	/**
	 * 将范围下方的行上移到范围内,并处理空出的行
	 * @param doc      文档对象
	 * @param shape    表格对象
	 * @param p        范围列表
	 */
	private static void processRange(DocumentModel doc, ShapeNode shape, int[][] p, TextEvent myRedo, TextEvent myUndo) {
		if(!hasCellsBelow(shape, p)) {
			resetCellFormats(doc, shape, p, myRedo, myUndo);
			return;
		}
		if(!isSegmentMovable(shape, p)) {
			int[][][] ps = splitIntoSegments(shape, p);
			int incSize = ps.length;
			if(ps.length > 1) {
				for(int i=incSize-1; i>=0; i--) {
					processRange(doc, shape, ps[i], myRedo, myUndo);
				}
			}else{
				resetCellFormats(doc, shape, p, myRedo, myUndo);
			}
			return;
		}
		if(needsExpand(shape, p)) {
			p = expandRows(doc, shape, p, myRedo, myUndo);
		}
		int countSize = p.length;					// 选择范围的行数
		// 选择范围下面的第一行
		int startRow = p[countSize-1][0]+1;
		int startActive = p[0][0];
		// 最大行
		int mR = shape.getLastRow();
		int endRow = p[countSize-1][0]+countSize;
		int incR = endRow;
		// 左边列
		PageLayout cp1 = shape.getCellAt(p[countSize-1][0], p[countSize-1][1]);
		// 右边列
		PageLayout cp2 = shape.getCellAt(p[countSize-1][0], p[countSize-1][2]);
		// 起始位置和终止位置对应的单元格列
		int sC = cp1.getRange().getStartCol();
		int eC = cp2.getRange().getEndCol();
		for(int i=startRow; i<=endRow; i++) {
			// 行超出最大行
			if(i > mR) {
				int[][] p2 = new int[1][3];
				p2[0] = p[i-mR];
				if((startActive+(i-startRow)) <= mR) {
					updateRowCells(doc, shape, startActive+i-startRow, sC, eC, myRedo, myUndo);
				}
				resetCellFormats(doc, shape, p2, myRedo, myUndo);
				continue;
			}
			// 范围内的行,进行上移
			moveRowBlock(doc, shape, startActive+i-startRow, i, sC, eC, myRedo, myUndo);
		}
		if(endRow > mR) endRow = mR;
		int[][] p1 = new int[endRow-startRow+1][3];
		for(int i=startRow; i<=endRow; i++) {
			p1[i-startRow][0] = i;
			p1[i-startRow][1] = shape.getCellAt(i, sC).getIndex();
			p1[i-startRow][2] = shape.getCellAt(i, eC).getIndex();
			for(int j=sC; j<=eC; j++) {
				// 单元格为空时跳过
				PageLayout c = shape.getCellAt(startActive+i-startRow, j);
				if(c == null || c.isFull()) continue;
				if(c.isSubCell()) c = c.getParent();
				PageLayout c2 = shape.getCellAt(i, j);
				if(c2 == null || c2.isSubCell() || c2.isFull()) {
					continue;
				}
				CellRange r2 = c2.getRange();
				// 仅对每个单元格的首单元处理
				if(r2.getStartCol() < j) {
					continue;
				}
				applyCellChange(doc, shape, c2, c, myRedo, myUndo);
				if(r2.getEndCol() > j) {
					j = r2.getEndCol();
				}
			}
		}
		// 若没有超出最大行,继续做类似处理
		if(incR < mR) {
			processRange(doc, shape, p1, myRedo, myUndo);
		}else{
			for(int i=endRow; i>=(endRow-p.length+1); i--) {
				updateRowCells(doc, shape, i, sC, eC, myRedo, myUndo);
			}
			resetCellFormats(doc, shape, p1, myRedo, myUndo);			
		}
	}

	/**
	 * 判断范围下是否存在数据
	 * @param shape
	 * @param p
	 * @return
	 */
	private static boolean hasCellsBelow(ShapeNode shape, int[][] p) {
		int count=p.length;
		int de=p[count-1][0];
		PageLayout c = shape.getCellAt(de, p[count-1][1]);
		int mR = shape.getLastRow();
		int pc = c.getRange().getStartCol();
		// 范围以下,是否有存在数据的地方
		for(int r=de+1; r<=mR; r++) {
			PageLayout cp = shape.getCellAt(r, pc);
			if(cp == null || cp.isFull()) {
				continue;
			}
			return true;
		}
		return false;
	}

	/**
	 * 更新指定行内列范围的单元格
	 * @param shape   表格对象
	 * @param r       行
	 * @param sC      起始列
	 * @param eC      终止列
	 */
	private static void updateRowCells(DocumentModel doc, ShapeNode shape, int r, int sC, int eC, TextEvent myRedo, TextEvent myUndo) {
		PageLayout cp = shape.getCellAt(r, sC);
		PageLayout cp2 = shape.getCellAt(r, eC);
		int sC2 = cp.getIndex();
		int eC2 = cp2.getIndex();
		for(int i=sC2; i<=eC2; i++) {
			PageLayout cp3 = shape.getCellAt(r, i);
			CellRange cp3R = cp3.getRange();
			if(cp3.isSubCell()) {
				DoorData de = TableHelper.getDoorsAt(shape.getSheetIndex(), doc);
				long pos1 = cp3.getStart();
                if(doc.isRecording()) {
                    doc.fireCommand(new CellCommand(doc, pos1, 1L, 0));
                }
				doc.setRangeLinked(pos1, 1L, true);
				cp3.setContent(createCellStyleAt(de, doc, pos1));
				myRedo.addChange(newTableSelection(shape, cp3, myUndo));
			}else if(cp3R.getCellCount() > 1) {
                if(doc.isRecording()) {
                    doc.fireCommand(new CellMoveAction(shape, r, i, cp3R.clone(), 1));
                }
				cp3.attachDoor(new CellRange(cp3R.getLeft(), cp3R.getTop(), cp3R.getLeft(), cp3R.getBottom()));
				myRedo.addChange(newTableSelection(shape, cp3, myUndo));
			}
		}
	}

	/**
	 * 指定行的范围向上移动
	 * @param shape     表格对象
	 * @param r2        目标行
	 * @param r         来源行
	 * @param sC        起始列
	 * @param eC        终止列
	 */
	private static void moveRowBlock(DocumentModel doc, ShapeNode shape, int r2, int r, int sC, int eC, TextEvent myRedo, TextEvent myUndo) {
		if(r2 == r) return;
		PageLayout cp = shape.getCellAt(r, sC);
		PageLayout cp2 = shape.getCellAt(r, eC);
		// 来源范围的列信息
		int sC2 = cp.getIndex();
		int eC2 = cp2.getIndex();
		// 目标范围的列信息
		PageLayout c3 = shape.getCellAt(r2, sC);
		PageLayout c4 = shape.getCellAt(r2, eC);
		int sC3 = c3.getIndex();
		int eC3 = c4.getIndex();
		// 目标范围的单元格信息
		PageLayout[] dts = new PageLayout[(eC3-sC3)+1];
		for(int j=sC3; j<=eC3; j++) {
			dts[j-sC3] = shape.getCellAt(r2, j);
			dts[j-sC3].reset();
		}
	    // 来源的范围对象
	    PageLayout[] cs = new PageLayout[(eC2-sC2)+1];
	    for(int j=sC2; j<=eC2; j++) {
	        cs[j-sC2] = shape.getCellAt(r, j);
	    }
		// 两者结构是否不同
		if(layoutDiffers(dts, cs)) {
			// 目标范围的起始位置,终止位置
			long pos5 = c3.getStart();
			long pos3 = pos5, pos4 = c4.getEnd();
			long size2 = pos4-pos3;
			// 来源范围中非子单元格的个数
			long limit = 0;
			for(int i=sC2; i<=eC2; i++) {
			    if(!cs[i-sC2].isSubCell()) {
			        limit++;
	    		}
			}
			if(doc.isRecording()) {
				doc.fireCommand(new SelectionModeAction(doc, shape, shape.getStartOffset(), 1L, 2, 0));
			}
			if(size2 != limit) {
				if(size2 > limit) {
					if(doc.isRecording()) {
						doc.fireCommand(new SelectionModeAction(doc, shape, pos3, size2-limit, 1, 1));
					}	
					notifyRangeChanged(doc, shape, pos3, size2-limit);
				}else{
					if(doc.isRecording()) {
						doc.fireCommand(new SelectionModeAction(doc, shape, pos4, limit-size2, 0, 1));
					}	
					doc.setRangeLinked(pos4, limit-size2, true);
				}
			}
			for(int k=sC3; k<=eC3; k++) {
				dts[k-sC3].setContent(null);
			}
			PageLayout[] toAdd = new PageLayout[eC2-sC2+1];
			ContainerNode container = shape.getRowAt(r2);
			// 将对应的内容填充到数组
			DoorData de = TableHelper.getDoorsAt(shape.getSheetIndex(), doc);
			for(int j=sC2; j<=eC2; j++) {
				CellRange r3 = cs[j-sC2].getRange();
				CellRange r4 = new CellRange(r2, r3.getTop(), r2+r3.getCellCount()-1, r3.getBottom());
				// 生成对应的单元格布局对象
				PageLayout c5 = new TableSegment(container, r4);
	   		    if(!cs[j-sC2].isSubCell()) {
		    		c5.setContent(createCellStyleAt(de, doc, pos5));
		    		pos5++;
		        }
	   			toAdd[j-sC2] = c5;
			}
			container.replaceChildren(doc, sC3, dts.length, toAdd, myRedo, myUndo);
			if(size2 > limit) {
    			if(doc.isRecording()) {
	   				doc.fireCommand(new SelectionModeAction(doc, shape, pos3, size2-limit, 1, 0));
    			}
			}else{
		    	if(doc.isRecording()) {
	   				doc.fireCommand(new SelectionModeAction(doc, shape, pos4, limit-size2, 0, 0));
	   			}
			}
			if(doc.isRecording()) {
				doc.fireCommand(new SelectionModeAction(doc, shape, shape.getStartOffset(), 1L, 2, 1));
			}
		}
	}

	/**
	 * 判断两组单元格的结构是否不同
	 * @param cp1    左边数组
	 * @param cp2     右边数组
	 * @return 不同时返回true
	 */
	private static boolean layoutDiffers(PageLayout[] cp1, PageLayout[] cp2) {		
		if(cp1.length != cp2.length) {
			return true;
		}
		for(int i=0; i<cp1.length; i++) {
			CellRange r1 = cp1[i].getRange();
			CellRange r2 = cp2[i].getRange();
			if(r1.getCellCount() > 1 || r2.getCellCount() > 1
					|| cp2[i].isSubCell() || cp1[i].isSubCell()) {
				return true;
			}
			if(r1.getTop() != r2.getTop() || r1.getBottom() != r2.getBottom()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 范围所在行是否需要扩展
	 * @param shape  表格对象
	 * @param p       范围列表
	 * @return
	 */
	private static boolean needsExpand(ShapeNode shape, int[][] p) {
		int count=p.length;
		// 起始行
		int startActive = p[0][0];
		// 终止行
		int endActive = p[count-1][0]+count;
		int mR = shape.getLastRow();
		// 行超出最大行
		if(endActive > mR) endActive = mR;
		PageLayout c1 = shape.getCellAt(p[0][0], p[0][1]);
		PageLayout cp2 = shape.getCellAt(p[0][0], p[0][2]);
		if(c1.isFull() && count > 1) {
			for(int i=1; i<count; i++) {
				c1 = shape.getCellAt(p[i][0], p[i][1]);
				if(!c1.isFull()) {
					cp2 = shape.getCellAt(p[i][0], p[i][2]);
				}
			}
		}
		int sC = cp2.getRange().getEndCol();
		// 遍历每行的信息
		for(int i=startActive; i<=endActive; i++) {
			PageLayout cpLast = shape.getCellAt(i, sC);
			if(cpLast != null && !cpLast.isFull()) {
				continue;
			}
			// 获取每行对应的最终列信息
			ContainerNode container = shape.getRowAt(i);
			int lastCIndex = container.getEntryCount()-1;
			int endCol = container.getChildAt(lastCIndex).getRange().getEndCol();
			if(sC < endCol) {
				continue;
			}
			return true;
		}
		return false;
	}

	/**
	 * 扩展范围所在的行
	 * @param shape     表格对象
	 * @param p          范围列表
	 * @return
	 */
	private static int[][] expandRows(DocumentModel doc, ShapeNode shape, int[][] p, TextEvent myRedo, TextEvent myUndo) {
		int count=p.length;
		// 起始行
		int startActive = p[0][0];
		// 终止行
		int endActive = p[count-1][0]+count;
		int mR = shape.getLastRow();
		// 行超出最大行
		if(endActive > mR) endActive = mR;
		PageLayout c1 = shape.getCellAt(p[0][0], p[0][1]);
		PageLayout cp2 = shape.getCellAt(p[0][0], p[0][2]);
		if(c1.isFull() && count > 1) {
			for(int i=1; i<count; i++) {
				PageLayout next = shape.getCellAt(p[i][0], p[i][1]);
				if(!next.isFull()) {
					c1 = next;
					cp2 = shape.getCellAt(p[i][0], p[i][2]);
				}
			}
		}
		int sC = c1.getRange().getStartCol();
		int sC2 = cp2.getRange().getEndCol();
		if(cp2.isFull() && count > 1) {
			int currentEndCol = sC2;
			for(int i=1; i<count; i++) {
				c1 = shape.getCellAt(p[i][0], p[i][2]);
				int colEnd = c1.getRange().getEndCol();
				if(colEnd > currentEndCol) {
					currentEndCol = colEnd;
				}
			}
			sC2 = currentEndCol;
		}
		// 遍历每行的信息
		for(int i=startActive; i<=endActive; i++) {
			PageLayout cpLast = shape.getCellAt(i, sC2);
			if(cpLast != null && !cpLast.isFull()) {
				continue;
			}
			// 获取每行对应的最终列信息
			ContainerNode container = shape.getRowAt(i);
			int lastCIndex = container.getEntryCount()-1;
			int endCol = container.getChildAt(lastCIndex).getRange().getEndCol();
			int sIndex = container.getChildAt(lastCIndex).getIndex();
			if(sC2 < endCol) {
				continue;
			}
			// 补齐该行
			copyRowSpan(doc, shape, i, sIndex, sC2-endCol+1, myRedo, myUndo);
			// 更新选择范围内的列信息
			if(i >= startActive && i <= p[count-1][0]) {
				cpLast = shape.getCellAt(i, sC);
				if(cpLast != null) {
					p[i-startActive][1] = cpLast.getIndex();
				}
				cpLast = shape.getCellAt(i, sC2);
				if(cpLast != null) {
					p[i-startActive][2] = cpLast.getIndex();
				}
			}
		}
		return p;
	}

	/**
	 * 复制指定单元格所在的行列
	 * @param shape   表格对象
	 * @param r       行
	 * @param sC      单元格索引
	 * @param sC2     复制的个数
	 */
	private static void copyRowSpan(DocumentModel doc, ShapeNode shape, int r, int sC, int sC2, TextEvent myRedo, TextEvent myUndo) {
		PageLayout cp1 = shape.getCellAt(r, sC);
		CellRange r2 = cp1.getRange();
		int[][] p2 = new int[1][7];
		p2[0][0] = r2.getStartRow();
		p2[0][1] = r2.getEndRow();
		p2[0][2] = r2.getCellCount();
		p2[0][3] = r2.getColumnCount();
		p2[0][4] = sC;
		p2[0][5] = sC+sC2-1;
		p2[0][6] = r2.getStartCol();
		copyCellRange(doc, shape, p2, true, myRedo, myUndo);		
	}

	/**
	 * 更新单元格的内容信息
	 * @param shape    表格对象
	 * @param cp1       目标单元格
	 * @param cp2       来源单元格
	 */
	private static void applyCellChange(DocumentModel doc, ShapeNode shape, PageLayout cp1, PageLayout cp2, TextEvent myRedo, TextEvent myUndo) {
		boolean pendingEnabled = doc.isUpdating();
		if(pendingEnabled) {
	        doc.setUpdating(false);
	    }
		applyCellPair(doc, shape, cp1, cp2, myRedo, myUndo);
	    DoorData de = shape.getEditor().copy();
	    if(!cp2.isDetached()) {
	        addGroupObject(de, (RowSpanElement)cp2.getContent(), cp2, doc);
	    }
	    doc.setUpdating(pendingEnabled);
	}

	/**
	 * 将一个单元格的属性和内容转到另一个单元格
	 * @param shape    表格对象
	 * @param cp1       来源单元格
	 * @param cp2       目标单元格
	 */
	private static void applyCellPair(DocumentModel doc, ShapeNode shape, PageLayout cp1, PageLayout cp2, TextEvent myRedo, TextEvent myUndo) {
		SheetModel2 sheet = TableHelper.getSheetAt(doc, shape.getSheetIndex());
		cp2.reset();
		TextStyle style = cp1.getTextStyle();
		CellStyle outClear = style.getSelection();
		CellStyle2 p1 = TableHelper.copyCellStyle(sheet, cp1.getRange().getStartRow(), cp1.getRange().getStartCol());
		boolean indented = style.isIndented();
		boolean smallCaps = style.isSmallCaps();
		CellRange r = cp2.getRange();
		int sR = r.getStartRow();
		int sC = r.getStartCol();
		applyCellStyleWithUndo(doc, sheet, sR, sC, p1);
		TextStyle style2 = cp2.getTextStyle();
		style2.setSelection(outClear);
		if(indented) {
			int cW = style.getIndentLevel();
			style.setIndentLevel(0);
			style2.setIndentLevel(cW);
		} else if(style2.isIndented()) {
			style2.setIndentLevel(0);
			cp2.reset();		
		}
		if(smallCaps) {
			Object value = cp1.getValue();
			CellRange r2 = cp1.getRange();
			style.setSmallCaps(false);
			replaceCellObjectWithUndo(doc, sheet, r2.getLeft(), r2.getTop(), null);
			style2.setSmallCaps(true);
			replaceCellObjectWithUndo(doc, sheet, sR, sC, value);
		}else if(style2.isSmallCaps()) {
			style2.setSmallCaps(false);
			replaceCellObjectWithUndo(doc, sheet, sR, sC, null);
		}
		myRedo.addChange(newTableSelection(shape, cp1, myUndo));
		myRedo.addChange(newTableSelection(shape, cp2, myUndo));
		if(r.getCellCount() > 1) {
			// 跨行的单元格,其余各行同样处理
			int endRow = r.getEndRow();
			for(int i=sR+1; i<=endRow; i++) {
				PageLayout cp = shape.getCellAt(i, sC);
				cp.getTextStyle().setSelection(outClear);
			}
		}
		if(cp1.isDetached()) {
			return;
		}
		ClipItem item = doc.getHost().getContext().getDocument().getClipboard()
				.createClipItem(doc.getHost().getContext().getDocument());
		ObjectNode oc = new ObjectNode(doc);
		oc.setAC(true);
		item.setAssistant(oc);
		// 复制来源单元格的内容
		long pos = cp1.getStart();
		long length = cp1.getEnd()-pos;
		AppOptions.setCopyMode(true);
		doc.insertClip(pos, length, item);
		// 覆盖内容
		doc.insertClipAt(cp2.getEnd()-1L, item);
		item.dispose();
		AppOptions.setCopyMode(false);
	}

	/**
	 * 添加选择对象
	 * @param shape   表格对象
	 * @param cp1      单元格对象
	 */
	private static void addPendingEdit(DocumentModel doc, ShapeNode shape, PageLayout cp1, TextEvent myRedo, TextEvent myUndo) {
		if(doc.isRecording()) {
			doc.fireCommand(new PendingEdit(shape, cp1, myUndo, 128));
		}
		myRedo.addChange(new FrameEdge(shape, cp1.getRegion(), new PageLayout[]{cp1}, 128));
	}

    /**
     * 是否不允许操作
     * @param shape     表格对象
     * @param doc
     * @param p
     * @param pc        0或1
     * @return
     */
    public static boolean isRangeBlocked(ShapeNode shape, DocumentModel doc, long[] p, int pc) {
        if(pc == 0) {
            int[][] p2 = collectRowRanges(doc, shape, p);
            if(p2.length == shape.getRowCount()) {
                return true;
            }
            if(isFullRowRange(shape, p2)) {
                return true;
            }
        }
        int[][][] ps = splitSpanGroups(doc, shape, p);
        if(isFullRowRange(shape, ps[0])) {
            return true;
        }
        if(pc == 1) {
            int[] p3 = getSpanEdgeBounds(shape, ps[0]);
            if(canMoveSpan(shape, ps[0], p3)) {
                if(ps.length > 1) {
                    int[][] mv = computeSpanBounds(doc, shape, p3[0], p3[1]);
                    if(isFullRowRange(shape, mv)) {
                        return true;
                    }
                }else if(isFullRowRange(shape, ps[0])) {
                    return true;
                }
            }else{
                int[] d = rangeColumnBounds(doc, shape, p);
                int[][][] ps2 = splitSpanGroups(doc, shape, BorderResolver.computeRanges(d[0], d[1], shape));
                if(ps2 != null && isFullRowRange(shape, ps2[0])) {
                    return true;
                }
            }
        }
        return false;
    }

	/**
	 * 对选择范围进行处理
	 * @param editor   编辑器对象
	 * @param doc      文档对象
	 * @param p         范围
	 */
	public static void applyToRange(TextEditor editor, DocumentModel doc, long[] p) {
		ShapeNode shape = TableHelper.getTableForRanges(doc, p);
		if(shape == null) return;
		int[][][] ps1 = splitSpanGroups(doc, shape, p);
		if(editor == null) {
			editor = EditorHelper.getActiveEditor(doc.getHost().getContext().getDocument());
		}
		int pc = editor != null ? BorderResolver.getBorderState(editor) :-2;
		boolean blinkOnly = false;
		if(pc == 2) {
			if(shape.getRowAtOffset(p[0], doc).getEntryCount() == shape.getAnchor()
					&& ps1[0][0][1] != ps1[0][0][2]) {
				blinkOnly = true;
			}
		}
		if(isFullRowRange(shape, ps1[0]) || blinkOnly) {
			deleteRange(shape);
		} else {
			int[] p1 = getSpanEdgeBounds(shape, ps1[0]);
			if(canMoveSpan(shape, ps1[0], p1)) {
				if(ps1.length > 1) {
					int[][] mv = computeSpanBounds(doc, shape, p1[0], p1[1]);
					if(isFullRowRange(shape, mv)) {
						deleteRange(shape);
						return;
					}
					trimRanges(doc, shape, mv);							
				}else{
					if(isFullRowRange(shape, ps1[0])) {
						deleteRange(shape);
						return;
					}
					// 范围终止于行末单元格时,不包含该单元格
					int cc = ps1[0].length;
					for(int i=0; i<cc; i++) {
						int c = shape.getRowAt(ps1[0][i][0]).getEntryCount()-1; 
						if(c == ps1[0][i][2] && ps1[0][i][2] > ps1[0][i][1]) {
							ps1[0][i][2] = c-1;
						}
					}
					relayoutRanges(doc, shape, ps1[0]);
				}
			} else {
				int[] p2 = rangeColumnBounds(doc, shape, p);
				long[] la = BorderResolver.computeRanges(p2[0], p2[1], shape);
				boolean updating = DocumentViewUtils.isFeatureEnabled(doc.getHost().getContext().getDocument());
				SdtController fs = ContentControls.getFormStore(doc);
				if(fs != null) {
					for(int i=0; i<la.length; i+=2) {
						ShapeElement[] eles = fs.getControlsIn(la[i], la[i+1], false);
						if(eles != null) {
							for(int j=0; j<eles.length; j++) {
								ShapeElement ele = eles[j];
								if(ele != null && ele.isFlag1() 
										&& !updating) {
									return;
								}
							}
						}
					}
				}
				applyRows(doc, la, true);
			}
			int[] p2 = shape.getLayoutInfo().getBounds();
			if(p2[0] <= 105 && p2[0] > 0) {
				int[] ps2 = ps1[0][0];
				int eCol = ps2[2] - ps2[1] + 1;
				BorderApplier.applyToSelectionRange(editor, shape, p2, false, 
						new int[] {20003, 3, ps2[1], eCol}, false);
			}
		}
	}

	/**
	 * 执行选择范围校验
	 * @param doc     doc对象
	 * @param shape    表格对象
	 * @param p        选择范围
	 * @param pc       校验类型:0、1、2,其他值返回false
	 * @return
	 */
	public static boolean checkRange(DocumentModel doc, ShapeNode shape, long[] p, int pc) {
		switch (pc) {
		case 0:
			return isFullSpan(doc, shape, p);
		case 1:
			return isRowBlocked(doc, shape, p);
		case 2:
			return coversAllRows(doc, shape, p);
		}
		return false;
	}

	/**
	 * 校验类型1的判断
	 * @param doc    文档对象
	 * @param shape   组件
	 * @param p       选择范围
	 * @return
	 */
	private static boolean isRowBlocked(DocumentModel doc, ShapeNode shape, long[] p) {
		int[][][] ps1 = splitSpanGroups(doc, shape, p);
		if(isFullRowRange(shape, ps1[0])) {
			return true;
		}
		int[] p1 = getSpanEdgeBounds(shape, ps1[0]);
		if(canMoveSpan(shape, ps1[0], p1)) {
			if(ps1.length > 1) {
				int[][] mv = computeSpanBounds(doc, shape, p1[0], p1[1]);
				if(isFullRowRange(shape, mv)) {
					return true;
				}							
			}
		}else{
			int[] p2 = rangeColumnBounds(doc, shape, p);
			long[] la = BorderResolver.computeRanges(p2[0], p2[1], shape);
			if(isFullSpan(doc, shape, la)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 是否包含了所有行
	 * @param doc    doc文档对象
	 * @param shape   表格对象
	 * @param p        选择范围
	 * @return
	 */
	private static boolean coversAllRows(DocumentModel doc, ShapeNode shape, long[] p) {
        int[][] p2 = collectRowRanges(doc, shape, p);
        if(p2.length == shape.getRowCount()) {
            return true;
        }
        return false;
	}

    public static void setPagePosition(TextEditor editor, ShapeNode shape, float x, float y) {
        DocumentModel doc = editor.getDocument();

        int pageAlign = BorderResolver.getPageIndex(doc, editor.getCaretPosition());
        // Page indexes 1 to 3 count as mirrored. This flag flips the horizontal and the vertical
        // anchor chosen further down.
        boolean isMirrored = pageAlign > 0 && pageAlign < 4;
        
        ObjectStyle os = shape.getObjectStyle();
        

        // The shape is grouped and its rows laid out before the linked attribute is applied, so
        // that the layout reflects the grouped state.
        if (!shape.isGrouped()) {
            os.setGrouped(true);
            TableHelper.layoutTableRows(shape);
        }
        
        CellFormat cellFormat = doc.getEditor();
        // The undo entry is built before the attributes change, so it captures the linked flag the
        // style had before this call.
        if (doc.isRecording()) {
            FtRangeAttr attr0 = (FtRangeAttr) shape.resolvePrevTable();
            boolean flag0 = cellFormat.isLinked(attr0.getCachedAttr());
            doc.fireCommand(new StateApplyAction(doc, shape, (FtRangeAttr) shape.resolvePrevTable(), flag0, true));
        }
        
        AttributeSet2 attrs = new AttributeSet2();
        cellFormat.setLinked(attrs, true);
        FtRangeAttr attr = (FtRangeAttr) shape.resolvePrevTable();
        attr.applyAttributes(attrs, doc.getDocument());

        long tableStart = shape.getStartOffset();
        long tableEnd = shape.getEndOffset();
        // Repaints from the shape start for its full length. For example, offsets 100 to 140
        // refresh 40 units starting at 100.
        ViewRefresher.refreshRange(doc, tableStart, tableEnd - tableStart);

        // Wrapping is forced off both on the object style and in the cell format. This keeps the
        // two in agreement.
        if (shape.getObjectStyle().getWrapMode() != 0) {
            shape.getObjectStyle().setWrapMode(0);
            
            AttributeSet2 attrs1 = new AttributeSet2();
            cellFormat.setWrapMode(attrs1, 0);
            
            if (doc.isRecording()) {
                int id = cellFormat.getFormatId(attr.getCachedAttr());
                // An undo entry is added only when the style has a nonzero format id. Id 0 has
                // nothing to restore.
                if (id != 0) {
                    doc.fireCommand(new ShiftCellsCommand(doc, shape, id, 0));
                }
            }
            
            attr.setStyle(cellFormat.evaluate(attr, null, attrs1), doc);
            // The cached format results must be dropped after the style changes, or later lookups
            // may return the old wrap mode.
            cellFormat.clearCache();
        }

        // Alignment type -1 lets the absolute x set below take effect. The old type is recorded
        // first so undo can bring it back.
        if (shape.getHorAlignType() != -1) {
            if (doc.isRecording() && shape.getHorAlignType() != -1) {
                doc.fireCommand(new PropertyChangeAction(shape, Byte.valueOf(shape.getHorAlignType()), 16297));
            }
            shape.setHorAlignType((byte)-1);
        }

        if (doc.isRecording() && shape.getAngle() != x) {
            doc.fireCommand(new PropertyChangeAction(shape, Float.valueOf(shape.getAngle()), 16295));
        }
        shape.setPageX(x);

        // Mirrored pages anchor horizontally to 2 and other pages to 1. The vertical anchor below
        // uses the opposite pairing.
        if (isMirrored) {
            if (shape.getHorAlignTo() != 2) {
                if (doc.isRecording() && shape.getHorAlignTo() != 2) {
                    doc.fireCommand(new PropertyChangeAction(shape, Byte.valueOf(shape.getHorAlignTo()), 16298));
                }
                shape.setHorAlignTo((byte)2);
            }
        } else {
            if (shape.getHorAlignTo() != 1) {
                if (doc.isRecording() && shape.getHorAlignTo() != 1) {
                    doc.fireCommand(new PropertyChangeAction(shape, Byte.valueOf(shape.getHorAlignTo()), 16298));
                }
                shape.setHorAlignTo((byte)1);
            }
        }

        if (shape.getVerAlignType() != -1) {
            if (doc.isRecording() && shape.getVerAlignType() != -1) {
                doc.fireCommand(new PropertyChangeAction(shape, Byte.valueOf(shape.getVerAlignType()), 16299));
            }
            shape.setVerAlignType((byte)-1);
        }

        if (doc.isRecording() && shape.getPageY() != y) {
            doc.fireCommand(new PropertyChangeAction(shape, Float.valueOf(shape.getScaleX()), 16296));
        }
        shape.setPageY(y);

        if (isMirrored) {
            if (shape.getVerAlignTo() != 1) {
                if (doc.isRecording() && shape.getVerAlignTo() != 1) {
                    doc.fireCommand(new PropertyChangeAction(shape, Byte.valueOf(shape.getVerAlignTo()), 16300));
                }
                shape.setVerAlignTo((byte)1);
            }
        } else {
            if (shape.getVerAlignTo() != 2) {
                if (doc.isRecording() && shape.getVerAlignTo() != 2) {
                    doc.fireCommand(new PropertyChangeAction(shape, Byte.valueOf(shape.getVerAlignTo()), 16300));
                }
                shape.setVerAlignTo((byte)2);
            }
        }

        // Every undo entry in this block is added only when the current value differs from the
        // value the placement expects: 0 for the top and bottom levels, and 12 for the left and
        // right levels.
        os.setOffset(0.0f);
        if (doc.isRecording() && shape.getLevelUp() != 0.0f) {
            doc.fireCommand(new PropertyChangeAction(shape, Float.valueOf(shape.getLevelUp()), 16307));
        }
        if (doc.isRecording() && shape.getLevelDown() != 0.0f) {
            doc.fireCommand(new PropertyChangeAction(shape, Float.valueOf(shape.getLevelDown()), 16308));
        }
        if (doc.isRecording() && shape.getLevelLeft() != 12.0f) {
            doc.fireCommand(new PropertyChangeAction(shape, Float.valueOf(shape.getLevelLeft()), 16309));
        }
        if (doc.isRecording() && shape.getLevelRight() != 12.0f) {
            doc.fireCommand(new PropertyChangeAction(shape, Float.valueOf(shape.getLevelRight()), 16310));
        }

        if (doc.isRecording() && shape.getWrapTextType() != 0) {
            doc.fireCommand(new PropertyChangeAction(shape, Byte.valueOf(shape.getWrapTextType()), 16306));
        }
        // Each setter here runs even when the value is already 0. Only the undo entry depends on
        // the comparison.
        shape.setWrapTextType((byte)0);
        
        if (doc.isRecording() && shape.getLayoutType() != 0) {
            doc.fireCommand(new PropertyChangeAction(shape, Byte.valueOf(shape.getLayoutType()), 16305));
        }
        shape.setLayoutType((byte)0);
        
        if (doc.isRecording() && shape.getCoordinateState() != 0) {
            doc.fireCommand(new PropertyChangeAction(shape, Byte.valueOf(shape.getCoordinateState()), 100005));
        }
        shape.setCoordinateState((byte)0);
    }

    /**
     * Reverses the grouped state that setPagePosition creates. It unlinks the style, clears the
     * wrap mode and then applies the vertical offset.
     */
    public static void setLayoutOffset(DocumentModel doc, ShapeNode shape, float y) {
        ObjectStyle os = shape.getObjectStyle();        
        if (os.isGrouped()) {
            os.setGrouped(false);
            if (doc.isRecording()) {
                doc.fireCommand(new StateApplyAction(doc, shape, (FtRangeAttr) shape.resolvePrevTable(), true, false));
            }
            AttributeSet2 attrs = new AttributeSet2();
            doc.getEditor().setLinked(attrs, false);
            ((FtRangeAttr) shape.resolvePrevTable()).applyAttributes(attrs, doc.getDocument());
        }
        os.setWrapMode(0);
        os.setOffset(y);
    }

    /**
     * Clears the wrap mode whatever the spacing direction. Only horizontal spacing also ungroups
     * and unlinks the shape.
     */
    public static void setSpacing(DocumentModel doc, ShapeNode shape, boolean isXSpacing, float space) {
        int wrapMode = shape.getObjectStyle().getWrapMode();
        ObjectStyle os = shape.getObjectStyle();
        if (wrapMode != 0) {
            os.setWrapMode(0);
        }

        if (isXSpacing && shape.isGrouped()) {
            os.setGrouped(false);
            AttributeSet2 attrs = new AttributeSet2();
            doc.getEditor().setLinked(attrs, false);
            FtRangeAttr attr = (FtRangeAttr) shape.resolvePrevTable();
            attr.applyAttributes(attrs, doc.getDocument());
        }
        
        os.setOffset(space);
    }

    /**
     * Drops the last cell of each row from its selected range, then passes the ranges on
     * to relayoutRanges.
     */
    public static void trimRanges(DocumentModel doc, ShapeNode tableBlock, int[][] ranges) {
        // Each range row holds {row, first cell, last cell}. A range ending on the row's last cell
        // gives that cell up only when it covers more than one cell. For example, with 5 cells,
        // {r,1,4} becomes {r,1,3}, while {r,4,4} stays as it is.
        if (doc.isRecording()) {
            doc.fireCommand(new CellRefAction(tableBlock));
        }

        int len = ranges.length;
        
        for (int i = 0; i < len; i++) {
            int lastColIdx = tableBlock.getRowAt(ranges[i][0]).getEntryCount() - 1;
            
            if (lastColIdx == ranges[i][2] && ranges[i][2] > ranges[i][1]) {
                ranges[i][2] = lastColIdx - 1;
            } 
        }
        
        relayoutRanges(doc, tableBlock, ranges);
    }

    public static void relayoutRanges(DocumentModel doc,
                                      ShapeNode tableBlock,       
                                      int[][] ranges) {
        if (doc.isRecording()) {
            doc.fireCommand(new CellRefAction(tableBlock));
        }
        
        int len = ranges.length;
        // The ranges must be non-empty and ordered by row. The first and the last entry bound the
        // text span that is edited.
        ContainerNode firstLine = tableBlock.getRowAt(ranges[0][0]);
        ContainerNode nextLine = tableBlock.getRowAt(ranges[len - 1][0]);

        long tableBlock_A = firstLine.getStartTime();
        long tableBlock_B = nextLine.getEndTime();

        // save the heights of the rows after the span so they can be restored afterwards
        int[] tmpLevel = getSpanEdgeBounds(tableBlock, ranges);
        boolean ltmp = canMoveSpan(tableBlock, ranges, tmpLevel);

        float[] rowHeights = null;
        if(ltmp) {
            // Counts the rows after the span. For example, with getRotation() at 10 and
            // tmpLevel[1] at 5, the heights of rows 6 to 9 are saved, which is 4 values.
            int ntmp = tableBlock.getRotation() - 1 - tmpLevel[1];
            if (ntmp > 0) {
                rowHeights = new float[ntmp];
                for (int j = 0; j < ntmp; j++) {
                    rowHeights[j] = tableBlock.getRowHeight(tmpLevel[1] +1 + j);
                }
            }
        }

        // The formatter is unpaused only while it gathers the selection, and then set back to its
        // old pause state. It stays suspended through the edit and is resumed in the finally
        // block.
        CellFormatter formatter = DocumentHelper2.hasComponentAt(6, doc)
                ? (CellFormatter) doc.getHandler(6) : null;
        ArrayList index_list = null;
        long[] bounds = null;
        if (formatter != null) {
            boolean isPaused = formatter.isPaused();
            formatter.setPaused(false);
            formatter.gatherSelection(tableBlock, ranges);
            formatter.setPaused(isPaused);

            index_list = formatter.getIndexList();
            formatter.suspend();
            bounds = new long[]{tableBlock_A};
            ListNumbering.queueListUpdate(doc, formatter, bounds, index_list, true, true);
        }

        // Runs before beginEdit, so its changes are not part of the grouped edit below.
        deleteRanges(doc, tableBlock, ranges);

        try {
            doc.beginWrite();
            {
                // selA gathers the affected selections. selB exists only while undo is recorded
                // and feeds the opening undo entry.
                TextEvent selA = newRangeAt(doc, tableBlock_A, tableBlock_B - tableBlock_A, 2);
                TextEvent selB = null;

                if (doc.isRecording()) {
                    selB = newRangeAt(doc, tableBlock_A, tableBlock_B - tableBlock_A, 1);
                    doc.fireCommand(new ActionCommand(tableBlock, selB, 9, 0));
                }

                int[][] srcRanges = new int[len][3];
                boolean[][] levels = computeWrapFlags(tableBlock, ranges, srcRanges);
                // Left null, so shiftCellsLeft keeps the existing cell heights.
                float[] heights = null;

                adjustLeadingCells(doc, tableBlock, ranges, levels, selA, selB);

                // The cell bounds are taken before the cells shift, so they still point at the
                // text of the cells to delete.
                long[][] ltmpRng = toCellBounds(tableBlock, ranges, levels);
                shiftCellsLeft(doc, tableBlock, ranges, srcRanges, heights);
                boolean isEmpty = deleteCellRanges(doc, tableBlock, ranges, srcRanges, ltmpRng, levels, true, selA, selB);
                compactEmptyLines(doc, tableBlock, selA, selB, true);

                boolean hasHiddenCells = collapseShortRows(doc, tableBlock, tableBlock.getFirstRow(), tableBlock.getLastRow(), selA, selB);

                if (doc.isRecording()) {                  
                    doc.fireCommand(new ActionCommand(tableBlock, selA, 9, 1));
                }

                // restore the saved row heights, counting back from the last row
                if (ltmp && rowHeights != null) {
                    int len1 = rowHeights.length;
                    int rows = tableBlock.getRotation() - 1;
                    int save_type = tmpLevel[0];
                    // Heights are restored only when the saved count matches the rows from
                    // tmpLevel[0] to the last row. They are written backwards. For example, with
                    // rows at 9, tmpLevel[0] at 6 and 4 heights, rows 9, 8, 7 and 6 get the
                    // heights saved at indexes 3, 2, 1 and 0.
                    if (len1 == (rows - save_type + 1) && rows >= save_type) {
                        for (int j = 0; j < len1; j++) {
                            if(rows - j >= save_type && j <= rows) {
                                tableBlock.setRowHeightAt(rows - j, rowHeights[len1 - 1 - j]);
                            }
                        }
                    }
                }

                rebuildMerges(doc, tableBlock);
                TableHelper.layoutTableRows(tableBlock);

                // An emptied table or hidden cells need a full structure refresh. Otherwise only
                // the cells in selA are updated.
                if (isEmpty || hasHiddenCells) {
                    refreshStructure(tableBlock);
                } else {
                    applyCellUpdate(doc, tableBlock, selA);
                }
            }
        } finally {
            // The edit is closed and the formatter resumed even when a step above throws.
            doc.endWrite();
            if (formatter != null) {
                formatter.resume();
            }
        }
        // The second list update runs after the edit is closed, with the index list gathered
        // before the delete.
        if (index_list != null && formatter != null) {
            ListNumbering.queueListUpdate(doc, formatter, bounds, index_list, false, true);
            formatter.restoreIndexList(index_list, false, bounds, true);
        }
    }

    protected static void relayoutRowsDirect(DocumentModel doc,
                                             ShapeNode tableBlock,
                                             int[][] ranges,
                                             boolean isOp) {
        
        int len = ranges.length;
        for (int i = 0; i < len; i++) {
            // Negative start cells are clamped to 0 for both paths, so that relayoutRanges also
            // sees the clamped values.
            if (ranges[i][1] < 0) {
                ranges[i][1] = 0;
            }
        }
        
        // Without isOp the call goes through the full relayout. The direct path below skips
        // splitting merged cells, shifting, row-height restore and row collapsing.
        if (!isOp) {
            relayoutRanges(doc, tableBlock, ranges);
            return;
        }
        
        ContainerNode firstLine = tableBlock.getRowAt(ranges[0][0]);
        ContainerNode nextLine = tableBlock.getRowAt(ranges[len - 1][0]);

        long tableBlock_A = firstLine.getStartTime();
        long tableBlock_B = nextLine.getEndTime();

        CellFormatter formatter = DocumentHelper2.hasComponentAt(6, doc)
                ? (CellFormatter) doc.getHandler(6) : null;
        ArrayList index_list = null;
        long[] bounds = null;
        if (formatter != null) {
            boolean isPaused = formatter.isPaused();
            formatter.setPaused(false);
            formatter.gatherSelection(tableBlock, ranges);
            formatter.setPaused(isPaused);

            index_list = formatter.getIndexList();
            formatter.suspend();
            bounds = new long[]{tableBlock_A};
            ListNumbering.queueListUpdate(doc, formatter, bounds, index_list, true, true);
        }

        deleteRanges(doc, tableBlock, ranges);

        try {
            doc.beginWrite();

            TextEvent selA = newRangeAt(doc, tableBlock_A, tableBlock_B - tableBlock_A, 2);
            TextEvent selB = null;

            if (doc.isRecording()) {
                selB = newRangeAt(doc, tableBlock_A, tableBlock_B - tableBlock_A, 1);
                doc.fireCommand(new ActionCommand(tableBlock, selB, 9, 0));
            }
            int[][] srcRanges = new int[len][3];
            boolean[][] levels = computeWrapFlags(tableBlock, ranges, srcRanges);
            long[][] ltmpRng = toCellBounds(tableBlock, ranges, levels);

            deleteCellRanges(doc, tableBlock, ranges, srcRanges, ltmpRng, levels, false, selA, selB);

            compactEmptyLines(doc, tableBlock, selA, selB, true);

            if (doc.isRecording()) {
                doc.fireCommand(new ActionCommand(tableBlock, selA, 9, 1));
            }

            rebuildMerges(doc, tableBlock);
            // Keeps the table at its current height instead of laying out its rows again.
            TableHelper.adjustHeight(tableBlock, tableBlock.getHeight());
            applyCellUpdate(doc, tableBlock, selA);

        } finally {
            doc.endWrite();
            if (formatter != null) {
                formatter.resume();
            }
        }
    }

    /**
     * Fills srcIntervals with each range's row and its covered column span, and returns per row
     * whether the range covers the whole row and whether its width matches the previous range.
     */
    public static boolean[][] computeWrapFlags(ShapeNode tableBlock,
            int[][] ranges, int[][] srcIntervals) {
        int len = ranges.length;

        boolean[][] intervalLevels = new boolean[ranges.length][2];
        final int startRow = ranges[0][0];

        int lastStart = -1,
        lastEnd = -1;
        for (int i = 0; i < len; i++) {
            int fromRowIdx = ranges[i][0];
            ContainerNode fromRow = tableBlock.getRowAt(fromRowIdx);
            int numCols = fromRow.getEntryCount();

            // Ranges that lie entirely outside the row are skipped. Their srcIntervals entry keeps
            // zeros and their flags stay false.
            if (ranges[i][2] < 0 || ranges[i][1] > (numCols - 1)) {
                continue;
            }

            int fromColIdx = Math.max(0, ranges[i][1]);
            int toColIdx = Math.min(numCols - 1, ranges[i][2]);

            if (fromColIdx < 0 || toColIdx < 0) {
                int[][] arrayRef = srcIntervals;
                int from_x1 = -1;
                int from_x2 = -1;
                arrayRef[i][0] = fromRowIdx;
                srcIntervals[i][1] = from_x1;
                srcIntervals[i][2] = from_x2;

                intervalLevels[i][0] = false;
                intervalLevels[i][1] = true;

                lastStart = from_x1;
                lastEnd = from_x2;

                continue;
            }

            // Cell indexes are converted to sheet columns through the merged ranges. A merged
            // first or last cell therefore widens the span to its full width.
            int startColIdx = fromRow.getChild(fromColIdx).getRange().getStartColumn();
            int endColIdx = fromRow.getChild(toColIdx).getRange().getEndColumn();

            int[][] arrayRef2 = srcIntervals;
            arrayRef2[i][0] = fromRowIdx;
            srcIntervals[i][1] = startColIdx;
            srcIntervals[i][2] = endColIdx;

            int numCells = tableBlock.getRowAt(fromRowIdx).getEntryCount();
            // Flag 0 marks a range that covers the whole row: it starts at the first cell and ends
            // at the last or second-to-last cell.
            intervalLevels[i][0] = (fromColIdx == 0)
                    && (toColIdx == (numCells - 2) || toColIdx == (numCells - 1));

            // Flag 1 holds when the width in columns equals the previous kept range's width. For
            // example, 2..4 after 1..3 keeps it true. The first range keeps the flag only when it
            // starts at row 0.
            intervalLevels[i][1] = true;
            if (lastEnd >= 0) {
                if ((endColIdx - startColIdx) != (lastEnd - lastStart)) {
                    intervalLevels[i][1] = false;
                }
            }

            lastStart = startColIdx;
            lastEnd = endColIdx;

            if (i == 0 && fromRowIdx != 0) {
                intervalLevels[i][1] = false;
            }
        }

        return intervalLevels;
    }

    /**
     * Splits the merged cells that reach into the rows of the ranges and into the row right
     * below the last range.
     */
    private static void adjustLeadingCells(DocumentModel doc,
                                           ShapeNode tableBlock,
                                           int[][] ranges, boolean[][] intervalLevels,
                                           TextEvent selA,
                                           TextEvent selB) {
        final int len = ranges.length;
 
        for (int i = 0; i < len; i++) {
            if (intervalLevels[i][1]) {
                continue;
            }

            int rowIdx = ranges[i][0];
            if (rowIdx == 0) {
                continue;
            }

            // The first range is scanned from its own first cell. Later ranges are scanned from
            // the cell after their last cell.
            int firstColIdx = (i == 0 ? ranges[i][1] : ranges[i][2] + 1);
            ContainerNode rowBlock = tableBlock.getRowAt(rowIdx);

            // from firstColIdx to the end.
            for (int j = firstColIdx; j < rowBlock.getEntryCount(); j++) {
                PageLayout cellBlock = rowBlock.getChild(j);
                if (cellBlock == null || !cellBlock.isVisible()) {
                    continue;
                }

                splitCell(doc, tableBlock, cellBlock, rowIdx, selA, selB);
            }
        }

        // There is no row below the last range when it is the final row.
        if (ranges[len - 1][0] >= (tableBlock.getRowCount() - 1)) {
            return;
        }

        // fetch the last range.
        int fillRowIdx = ranges[len - 1][0], fillColIdx = ranges[len - 1][1];
        // A start cell of -1 is taken as the first cell of the row.
        if (fillColIdx == -1)
            fillColIdx = 0;
        int startColIdx = tableBlock.getRowAt(fillRowIdx).getChild(fillColIdx).getRange().getStartColumn();

        // only the row right below the last range is processed.
        fillRowIdx++;
        ContainerNode row = tableBlock.getRowAt(fillRowIdx);
        // When no cell starts at that column, the whole row is scanned.
        int idx = indexOfCellAt(row, startColIdx);
        if (idx == -1) {
            idx = 0;
        }

        for (int i = idx; i < row.getEntryCount(); i++) {
            PageLayout cellBlock = row.getChild(i);
            // Only cells that are both spanned and merged are split.
            if (cellBlock == null || (!cellBlock.isVisible())) {
                continue;
            }
            if (!cellBlock.isVisible()) {
                continue;
            }
            splitCell(doc, tableBlock, cellBlock, fillRowIdx, selA, selB);
        }
    }

    /**
     * Splits the merged range holding cellBlock into the rows above rowIdx and the rows from
     * rowIdx on, the lower part going to cellBlock.
     */
    private static void splitCell(DocumentModel doc, ShapeNode shape, PageLayout cellBlock, int rowIdx,
                                  TextEvent selA, TextEvent selB) {

        PageLayout super_block = cellBlock.getParent();
        CellRange rng = super_block.getRange();
        int x1 = rng.getStartRow(), y1 = rng.getStartColumn(), x2 = rng.getEndRow(), y2 = rng.getEndColumn();

        // style of the cell at (x1, y1).
        CellStyle2 cellStyle = TableHelper.copyCellStyleAt(doc, shape.getSheetIndex(), x1, y1);
        // The styles are read before the range changes, because applyCellStyle moves the style to
        // the new start cells.
        CellStyle cellStyle0 = super_block.getCellAttributes().getStyle();
        CellStyle prop0 = (CellStyle)cellStyle0.clone();

        RowSpanElement element = (RowSpanElement)
                TableHelper.getCellObject(TableHelper.getSheetAt(doc, shape.getSheetIndex()), x1, y1);
        CellRef[] ranges = getRangeDataArray(doc, shape, element);
        CellRef ref0 = ranges[0];
        CellRef ref2 = ranges[1];

        // Splits only when rowIdx lies inside the span. For example, rows 2 to 5 have a span of 4,
        // and rowIdx 4 gives 2, which is less than 4. That yields rows 2 to 3 for the master cell
        // and rows 4 to 5 for cellBlock.
        if (rowIdx - rng.getStartRow() < rng.getRowCount()) {
            // segment the range to two parts by row @rowIdx.
            CellRange rng1 = new CellRange(x1, y1, rowIdx - 1, y2);
            CellRange rng2 = new CellRange(rowIdx, y1, x2, y2);

            // update the cell: super block.
            if (doc.isRecording()) {
                doc.fireCommand(new CellMoveAction(shape,
                        super_block.getRow().getIndex(),
                        super_block.getIndex(),
                        super_block.getRange().clone(), 1));
            }

            super_block.attachDoor(rng1);

            // relocate and apply the cellstyle when splitting.
            applyCellStyle(doc, shape.getSheetIndex(), rng1.getStartRow(), rng1.getStartColumn(), cellStyle);
            super_block.getCellAttributes().applyStyle(cellStyle0);

            long cellStart = cellBlock.getStartOffset();
            if (doc.isRecording()) {
                // The undo entry is added before the blank is inserted, so undo removes the
                // one-unit blank at the same offset.
                doc.fireCommand(new CellCommand(doc, cellStart, 1L, 0));
            }
            doc.insertBlank(cellStart, 1L, true);

            // The inserted blank gives cellBlock its own element, built from the first two
            // references of the original range.
            RowSpanElement element2 = createFormulaCell(TableHelper.getDoorsAt(shape.getSheetIndex(), doc), doc, cellStart, ref0, ref2);
            cellBlock.setContent(element2);

            // update the cell block: rng2
            if (doc.isRecording()) {
                doc.fireCommand(new CellMoveAction(shape,
                        cellBlock.getRow().getIndex(),
                        cellBlock.getIndex(),
                        cellBlock.getRange().clone(), 1));
            }

            cellBlock.attachDoor(rng2);

            // relocate and apply the cellstyle when splitting.
            applyCellStyle(doc, shape.getSheetIndex(), rng2.getStartRow(), rng2.getStartColumn(), cellStyle);
            cellBlock.getCellAttributes().setStyle(prop0);
            cellBlock.getCellAttributes().setHeight(cellBlock.getHeight());
            
            // One selection is added for every row of the original span at its first column.
            if (selA != null) {
                for (int i = x1; i <= x2; i++) {
                    PageLayout l = shape.getCellAt(i, y1);
                    selA.addChange(newTableSelection(shape, l, selB));
                }
            }
            
        }
    }

    /**
     * Moves the cells after each range left by the width of the removed columns.
     */
    public static void shiftCellsLeft(DocumentModel doc,
            ShapeNode tableBlock,
            int[][] ranges, int[][] srcRanges, float[] heights) {
        int len = ranges.length;

        for (int i = 0; i < len; i++) {
            // for rows.

            int rowIdx = srcRanges[i][0];
            // Ranges with a negative first or last cell are left in place.
            if (ranges[i][1] < 0 || ranges[i][2] < 0) {
                continue;
            }

            int fromColIdx = ranges[i][2] + 1;
            ContainerNode rowBlock = tableBlock.getRowAt(rowIdx);

            // n is the width of the removed columns. For example, columns 2 to 4 give n = 3, so a
            // cell at column 5 moves to column 2.
            int n = srcRanges[i][2] - srcRanges[i][1] + 1;

            for (int j = fromColIdx; j < rowBlock.getEntryCount(); j++) {

                PageLayout cellBlock = rowBlock.getChild(j);

                CellRange range = cellBlock.getRange();

                if (heights != null) {
                    // heights is indexed like cumulative offsets. The difference between the two
                    // moved positions gives the cell's new height.
                    cellBlock.getCellAttributes().setHeight(heights[range.getEndIndex() + 1 - n]-heights[range.getStartIndex() - n]);
                }
                // update cell block: super block.
                CellRange rng = new CellRange(range.getStartRow(),
                        range.getStartColumn() - n,
                        range.getEndRow(),
                        range.getEndColumn() - n);

                // The undo entry keeps a clone of the old range, because setRange replaces it.
                if (doc.isRecording()) {
                    doc.fireCommand(new CellMoveAction(tableBlock,
                            cellBlock.getRow().getIndex(),
                            cellBlock.getIndex(),
                            cellBlock.getRange().clone(), 1));
                }

                cellBlock.attachDoor(rng);
            } // end of moving cells in a row.
        } // end of processing rows.
    }

    /**
     * Moves the cells of later rows up by the number of fully selected rows before them.
     */
    private static void shiftCellsRight(DocumentModel doc,
            ShapeNode tableBlock,
            int[][] ranges, boolean[][] intervalLevels) {
        int len = ranges.length;
        int numRows = 0;
        for (int i = 0; i < len; i++) {
            numRows += intervalLevels[i][0] ? 1 : 0;
        }
        // Rows move up only when some ranges, but not all, cover a full row. Each row moves by the
        // number of full-row ranges before it. For example, full flags {true, false} move the
        // second range's row up by 1.
        if (numRows > 0 && numRows != len) {
            for (int i = 1 ; i < len; i++ ) {
                if (intervalLevels[i][0]) {
                    continue;
                }
                int offset = 0;
                for (int j = 0; j < i; j++) {
                    offset += intervalLevels[j][0] ? 1 : 0;
                }
                if (offset <= 0) {
                    continue;
                }
                int rowIdx = ranges[i][0];
                ContainerNode rowBlock = tableBlock.getRowAt(rowIdx);
                int numCols1 = rowBlock.getEntryCount();
                for (int j = 0; j < numCols1; j++) {
                    PageLayout cellBlock = rowBlock.getChild(j);

                    CellRange range = cellBlock.getRange();
                        // update cell block: super block.
                    CellRange rng = new CellRange(range.getStartRow() - offset,
                                range.getStartColumn(),
                                range.getEndRow() - offset,
                                range.getEndColumn());

                    if (doc.isRecording()) {
                        doc.fireCommand(new CellMoveAction(tableBlock,
                                cellBlock.getRow().getIndex(),
                                cellBlock.getIndex(),
                                cellBlock.getRange().clone(), 1));
                    }
                    cellBlock.attachDoor(rng);
                } 
            }
        }
        
        // Every row after the last range moves up by the total number of full rows. This is
        // skipped when there are none or when no row follows.
        int start_row = ranges[len - 1][0] + 1;

        int numRows1 = tableBlock.getFlipCount();
        if (numRows <= 0 || start_row >= numRows1) {
            return;
        }
        for (int j = start_row; j < numRows1; j++) {
            ContainerNode rowBlock = tableBlock.getRowAt(j);
            int numCols1 = rowBlock.getEntryCount();
            for (int k = 0; k < numCols1; k++) {
                PageLayout cellBlock = rowBlock.getChild(k);

                CellRange range = cellBlock.getRange();
                    // update cell block: super block.
                CellRange rng = new CellRange(range.getStartRow() - numRows,
                            range.getStartColumn(),
                            range.getEndRow() - numRows,
                            range.getEndColumn());

                if (doc.isRecording()) {
                    doc.fireCommand(new CellMoveAction(tableBlock,
                            cellBlock.getRow().getIndex(),
                            cellBlock.getIndex(),
                            cellBlock.getRange().clone(), 1));
                }
                cellBlock.attachDoor(rng);
            }
        }
    }

    // ============================================================
    // 单元格区域删除
    // ============================================================

    public static boolean deleteCellRanges(DocumentModel model, ShapeNode shapeNode, int[][] negativeRegions,
                                           int[][] originalRegions, long[][] scaledRegions, boolean[][] fullFlags,
                                           boolean isNullRange, TextEvent fromTextEvent, TextEvent toTextEvent) {
        // 清除选区覆盖的单元格内容
        updateRowSpans(model, shapeNode, originalRegions, isNullRange);

        boolean updated = false;
        int regionCount = negativeRegions.length;

        // 从最后一个区域倒序处理
        for (int i = regionCount - 1; i >= 0; i--) {
            int rowIndex = negativeRegions[i][0];

            // ========== Case 1: 整行删除 ==========
            if (fullFlags[i][0]) {
                long endOffset = scaledRegions[i][2];
                int firstRow = negativeRegions[i][0];
                long startOffset = scaledRegions[i][1];

                // firstRow and rowIndex both come from negativeRegions[i][0], so exactly one row
                // is collected here.
                PageNode[] rows = new PageNode[rowIndex - firstRow + 1];
                for (int r = 0; r < rowIndex - firstRow + 1; r++) {
                    rows[r] = shapeNode.getRowAt(r + firstRow);
                }

                // 清除行内所有单元格
                for (int r = 0; r < rowIndex - firstRow + 1; r++) {
                    PageNode row = rows[r];
                    int cellCount = row.getChildCount();
                    if (cellCount > 0) {
                        // Cells are removed before the row node, so the cell removals fire on a
                        // row that still exists.
                        row.removeChildren(model, 0, cellCount, null, fromTextEvent, toTextEvent);
                    }
                }

                // 通知字符删除
                if (startOffset < endOffset) {
                    notifyRangeRemoved(model, startOffset, endOffset - startOffset);
                }

                // 删除节点
                shapeNode.replaceChildren(model, firstRow, rowIndex - firstRow + 1, null, fromTextEvent, toTextEvent);

                // The new last row is the old last row minus the number of removed rows. The undo
                // edit is recorded before setLastRow so it captures the old value.
                int coverCount = shapeNode.getLastRow() - (rowIndex - firstRow + 1);

                // 记录行数变更
                if (model.isRecording()) {
                    model.fireCommand(new ChartStyle(shapeNode, shapeNode.getLastRow(), coverCount, 1));
                }

                shapeNode.setLastRow(coverCount);

                // 删除表格行
                ActionList action = deleteRows(model, shapeNode.getSheetIndex(), firstRow, rowIndex - firstRow + 1);
                // Unlike the other edits in this method, this one is added even when undo is
                // disabled.
                model.fireCommand(action);

                shiftDoorsBack(model, shapeNode, firstRow, rowIndex - firstRow + 1);

                updated = true;
                continue;
            }

            // ========== Case 2: 单元格范围删除 ==========
            int colStart = negativeRegions[i][1];
            int colEnd = negativeRegions[i][2];
            ContainerNode rowContainer = shapeNode.getRowAt(rowIndex);
            int rowCellCount = rowContainer.getEntryCount();

            // 跳过无效范围
            if (colStart < 0 && colEnd < 0) continue;
            // The last child of a row is excluded from deletion. Ranges that lie entirely on it
            // are skipped, and colEnd is clamped to cellCount - 2.
            if (colStart >= rowCellCount - 1 && colEnd >= rowCellCount - 1) continue;
            if (colStart > colEnd) continue;

            colStart = Math.max(0, colStart);
            colEnd = Math.min(rowCellCount - 2, colEnd);
            int deleteCount = colEnd - colStart + 1;

            // cellNodes is filled but never read later in this method.
            PageNode[] cellNodes = new PageNode[deleteCount];
            for (int c = 0; c < deleteCount; c++) {
                cellNodes[c] = rowContainer.getChild(c + colStart);
            }

            // 通知字符删除
            long rangeStart = scaledRegions[i][1];
            long rangeEnd = scaledRegions[i][2];
            if (rangeStart < rangeEnd) {
                notifyRangeRemoved(model, rangeStart, rangeEnd - rangeStart);
            }

            // 清除单元格数据
            if (!isNullRange) {
                for (int c = colStart; c <= colEnd; c++) {
                    PageLayout cellNode = rowContainer.getChild(c);
                    cellNode.setData(null);
                }
            }

            // 删除单元格
            rowContainer.removeChildren(model, colStart, colEnd - colStart + 1, null, fromTextEvent, toTextEvent);

            CellRange pos = new CellRange(originalRegions[i][0], originalRegions[i][1],
                    originalRegions[i][0], originalRegions[i][2]);

            // 记录 CellRange 变更
            if (isNullRange) {
                // The shifted range is built from originalRegions rather than the adjusted
                // negative region, which keeps the sheet coordinates.
                ActionList action = shiftRange(model, shapeNode.getSheetIndex(), pos, true);
                if (model.isRecording()) {
                    model.fireCommand(action);
                }
            }
        }

        return updated;
    }

    // ============================================================
    // 区域内容清除与位置通知
    // ============================================================

    private static void updateRowSpans(DocumentModel model, ShapeNode shapeNode, int[][] spans, boolean isNullRange) {
        if (isNullRange) {
            int rowCount = spans.length;
            if (isPreviewEnabled()) {
                // 清除区域内的单元格
                if (spans[rowCount - 1][2] >= spans[0][1]) {
                    ActionList action = TableHelper.getSheetModel(model)
                            .clearCells(TableHelper.getSheetAt(model, shapeNode.getSheetIndex()), spans[0][0], spans[0][1],
                            spans[rowCount - 1][0], spans[rowCount - 1][2], true, false, false);
                    if (model.isRecording()) {
                        model.fireCommand(action);
                    }
                }
            }
        }
    }

    /**
     * The order matters: the undo edit is recorded first, then marks are removed, then offsets
     * shift, then trackers drop the range. The undo edit is created while the range still exists.
     */
    private static void notifyRangeRemoved(DocumentModel model, long start, long length) {
        if (model.isRecording()) {
            model.fireCommand(new CellCommand(model, start, length, 1));
        }
        if (model.hasHandler(0)) {
            ((MarkManager) model.getHandler(0)).removeMarksInRangeWith(start, length, model, true);
        }
        model.adjustOffsets(start, length, true);
        model.getRangeTracker().remove(model, start, length, true);
    }

    private static void notifyRangeChanged(DocumentModel model, ShapeNode shapeNode, long start, long length) {
        if (model.hasHandler(0)) {
            ((MarkManager) model.getHandler(0)).updateMarks(start, length);
        }
        model.adjustOffsets(start, length, true);
        model.getRangeTracker().remove(model, start, length, true);
    }

    protected static void updateRangeState(DocumentModel model, long start, long length) {
        // Both hooks run only when the start offset's area type is 0. The check is repeated after
        // the removal.
        if (TextEditUtil.getTypeBits(start) == 0L) {
            TextEditUtil.beforeRemove(model, start, length);
        }
        DocumentHelper2.removeObjects(start, length, model);
        if (TextEditUtil.getTypeBits(start) == 0L) {
            TextEditUtil.afterRemove(model, start, length);
        }
        if (model.isRecording()) {
            model.fireCommand(new CellCommand(model, start, length, 1));
        }
        model.adjustOffsets(start, length, true);
        model.getRangeTracker().remove(model, start, length, true);
    }

    private static void shiftCellsToOrigin(DocumentModel model, ShapeNode shapeNode,
                                            TextEvent fromTextEvent, TextEvent toTextEvent, boolean isNullRange) {
        int rowCount = shapeNode.getShapes().size();
        // The origin column is the smallest first column of any row's first cell. The origin row
        // is read from row 0 only.
        int originColumn = Integer.MAX_VALUE;
        int originRow = Integer.MAX_VALUE;
        for (int r = 0; r < rowCount; r++) {
            ContainerNode row = shapeNode.getRowAt(r);
            PageLayout cellNode = row.getChild(0);
            CellRange cellRange = cellNode.getRange();
            originColumn = Math.min(cellRange.getFirstColumn(), originColumn);
            if (r == 0) {
                originRow = Math.min(cellRange.getFirstRow(), originRow);
            }
        }

        // Only a table whose origin is already at or before 0 in both axes is left unmoved. In
        // every other case both offsets are subtracted from each cell.
        if (originColumn <= 0 && originRow <= 0) {
            // 已在原点，无需位移
        } else {
            for (int r = 0; r < rowCount; r++) {
                ContainerNode row = shapeNode.getRowAt(r);
                int cellCount = row.getEntryCount();
                for (int c = 0; c < cellCount; c++) {
                    PageLayout cellNode = row.getChild(c);
                    CellRange newRange = cellNode.getRange();
                    CellRange updatedRange = new CellRange(
                            newRange.getFirstRow() - originRow,
                            newRange.getFirstColumn() - originColumn,
                            newRange.getLastRow() - originRow,
                            newRange.getLastColumn() - originColumn
                    );
                    if (model.isRecording() && isNullRange) {
                        model.fireCommand(new CellMoveAction(shapeNode, cellNode.getParentNode().getIndex(), cellNode.getIndex(),
                                cellNode.getRange().clone(), 1));
                    }
                    cellNode.attachDoor(updatedRange);
                }
            }
        }

        // 删除左侧空列
        int contextIndex = shapeNode.getSheetIndex();
        // The columns left of the origin are deleted, and their summed width is taken off the
        // table width. For example, an origin column of 2 with widths 10 and 12 removes 22.
        int sheetLeft = originColumn;
        if (sheetLeft > 0) {
            // 累计删除列的宽度
            float deletedWidth = 0;
            for (int c = 0; c < sheetLeft; c++) {
                deletedWidth += shapeNode.getColumnWidth(c);
            }
            ActionList action = deleteColumns(model, contextIndex, 0, sheetLeft);
            if (model.isRecording()) {
                model.fireCommand(action);
            }
            BinderImpl.reduceTableWidth(shapeNode, deletedWidth);
        }

        // 删除顶部空行
        if (originRow > 0) {
            ActionList action = deleteRows(model, contextIndex, 0, originRow);
            if (model.isRecording()) {
                model.fireCommand(action);
            }
        }
    }

    public static void compactEmptyLines(DocumentModel model, ShapeNode shapeNode,
                                         TextEvent fromTextEvent, TextEvent toTextEvent,
                                         boolean isNullRange) {
        // The cells must first be moved so the table starts at row 0 and column 0. The
        // empty-column scan and the width merge below both index columns from 0.
        shiftCellsToOrigin(model, shapeNode, fromTextEvent, toTextEvent, isNullRange);

        int coverCount = shapeNode.getShapes().size();
        int sheetCount = shapeNode.getLastCol() + 1;
        int removedCount = 0;
        boolean[] compactFlags = new boolean[sheetCount];
        ContextPack contextPack = TableHelper.getSheetAt(model, shapeNode.getSheetIndex());

        // Step 1: 标记所有行都为空的列
        for (int s = 1; s < sheetCount; s++) {
            int r;
            // The null test runs before the bound check, so getCellValue is also called with r ==
            // coverCount. The column counts as empty only when the loop reaches coverCount.
            for (r = 0; TableHelper.getCellObject(contextPack, r, s) == null && r < coverCount; r++) {
            }
            compactFlags[s] = r == coverCount;
            if (compactFlags[s]) removedCount++;
        }

        // 记录行列数变更
        if (model.isRecording() && isNullRange) {
            ChartStyle newSC = new ChartStyle(shapeNode, shapeNode.getLastCol(), sheetCount - 1 - removedCount, 2);
            ChartStyle newSC2 = new ChartStyle(shapeNode, shapeNode.getLastRow(), coverCount - 1, 1);
            model.fireCommand(newSC);
            model.fireCommand(newSC2);
        }
        shapeNode.setLastRow(coverCount - 1);
        shapeNode.setLastCol(sheetCount - 1 - removedCount);

        if (removedCount <= 0) return;

        // Step 2: 调整单元格位置
        for (int r = 0; r < coverCount; r++) {
            ContainerNode row = shapeNode.getRowAt(r);
            int cCount = row.getEntryCount();
            int cRight = row.getChild(cCount - 1).getRange().getEndColumn();
            int cLeft = row.getChild(0).getRange().getFirstColumn();

            // 收缩跨越空列的单元格结束列
            for (int c = Math.min(sheetCount - 1, cRight); c >= cLeft; c--) {
                int column = c;
                while (compactFlags[c] && c >= 0) c--;
                if (column > c) {
                    PageLayout cell = row.getChild(indexOfCellAt(row, column));
                    if (cell != null) {
                        CellRange cellRange = cell.getRange();
                        CellRange updatedRange = new CellRange(cellRange.getStartRow(), cellRange.getStartColumn(),
                                cellRange.getEndRow(), cellRange.getEndColumn() - (column - c));
                        if (model.isRecording() && isNullRange) {
                            model.fireCommand(new CellMoveAction(shapeNode, cell.getParentNode().getIndex(), cell.getIndex(),
                                    cell.getRange().clone(), 1));
                        }
                        cell.attachDoor(updatedRange);
                        if (fromTextEvent != null) {
                            fromTextEvent.addChange(newTableSelection(shapeNode, cell, toTextEvent));
                        }
                    }
                }
            }

            // 按左侧空列数前移单元格
            for (int c = cCount - 1; c >= 0; c--) {
                PageLayout cell = row.getChild(c);
                CellRange cellRange = cell.getRange();
                int column = cellRange.getStartColumn();
                int emptyCount = 0;
                // This counts the empty columns at or left of the cell's start column, including
                // the start column itself. For example, with columns 1 and 3 empty, a cell
                // starting at 4 moves left by 2 to column 2.
                while (column >= 0) {
                    emptyCount = emptyCount + (compactFlags[column] ? 1 : 0);
                    column--;
                }
                if (emptyCount > 0) {
                    CellRange updatedRange = new CellRange(cellRange.getStartRow(), cellRange.getStartColumn() - emptyCount,
                            cellRange.getEndRow(), cellRange.getEndColumn() - emptyCount);
                    if (model.isRecording() && isNullRange) {
                        model.fireCommand(new CellMoveAction(shapeNode, cell.getParentNode().getIndex(), cell.getIndex(),
                                cell.getRange().clone(), 1));
                    }
                    cell.attachDoor(updatedRange);
                }
            }
        }

        // 删除空列
        int context = shapeNode.getSheetIndex();
        // Columns are removed right to left so that the indexes of empty columns still to be
        // processed do not shift.
        for (int c = sheetCount - 1; c >= 0; c--) {
            if (compactFlags[c]) {
                // The width kept for column c-1 is the sum of the two values read for c and c-1,
                // so that column absorbs the deleted one.
                float width = getRowHeightInContext(model, context, c) + getRowHeightInContext(model, context, c - 1);
                CellStyle[] dataArray = new CellStyle[coverCount];
                for (int r = 0; r < coverCount; r++) {
                    dataArray[r] = BinderImpl.getCellStyle(model, shapeNode, context, r, c);
                }

                // 复制 CellStyle 到左侧列
                for (int r = 0; r < coverCount; r++) {
                    // The styles of the deleted column are copied onto the column to its left
                    // before it is removed, so they survive the deletion.
                    BinderImpl.setCellStyle(model, context, r, c - 1, r, c - 1, (short) 8, dataArray[r]);
                }

                // 删除列
                ActionList action = deleteColumn(model, context, c);
                if (model.isRecording() && isNullRange) {
                    model.fireCommand(action);
                }

                // 合并列宽到左侧列
                shapeNode.setColumnWidthAt(c - 1, width);
            }
        }

        // 刷新表格
        TableHelper.layoutTableRows(shapeNode);
    }

    // ============================================================
    // 单元格范围计算
    // ============================================================

    public static int[][] computeSpanBounds(DocumentModel model, ShapeNode shapeNode,
                                            int cellStart, int cellRight) {
        int rowCount = shapeNode.getRowCount();
        int[][] spans = new int[rowCount][];

        for (int r = 0; r < rowCount; r++) {
            ContainerNode row = shapeNode.getRowAt(r);
            int cellCount = row.getEntryCount();
            // The end column of the second-to-last child is used as the cap for cellRight, so the
            // last child is never reached by a right-bound search.
            int cellRightIndex = row.getChild(cellCount - 2).getRange().getEndColumn();

            spans[r] = new int[3];
            spans[r][0] = r;

            // 搜索起始列
            int startIndex = searchCellIndex(row, cellStart, 0, cellCount - 2);
            // When the start column is not found, a column before the row's first column maps to
            // 0. Otherwise it maps to the trailing child, cellCount - 1.
            spans[r][1] = startIndex == -1 ? (cellStart < row.getFirstColumn() ? 0 : cellCount - 1) : startIndex;

            // 搜索结束列
            int endIndex = startIndex == cellCount - 1 ? cellCount - 1 : searchCellIndex(row, Math.min(cellRight, cellRightIndex), 0, cellCount - 2);
            spans[r][2] = endIndex;
        }

        return spans;
    }

    // ============================================================
    // 将文本范围拆分为行区域
    // ============================================================

    public static int[][][] splitSpanGroups(DocumentModel model, ShapeNode shapeNode, long[] rangeArray) {
        int[][] rowSpans = mapRangesToSpansClamped(model, shapeNode, rangeArray);
        int spanCount = rowSpans.length;
        ArrayList<int[][]> expandedSpans = new ArrayList<>();

        // 计算扩展范围
        for (int i = 0; i < spanCount; i++) {
            int rowIndex = rowSpans[i][0];
            int cellCount = shapeNode.getRowAt(rowIndex).getEntryCount();
            // An end on the trailing child is pulled back to cellCount - 2, but only when the span
            // covers more than one cell. A selection of only the trailing child keeps that child.
            rowSpans[i][2] = rowSpans[i][2] == cellCount - 1 && rowSpans[i][2] > rowSpans[i][1] ? cellCount - 2 : rowSpans[i][2];

            for (int j = rowSpans[i][1]; j <= rowSpans[i][2]; j++) {
                collectSpanChildren(shapeNode, i, j, expandedSpans, rowSpans);
            }
        }

        int expandedCount = expandedSpans.size();
        if (expandedCount == 0) {
            // With no merged cells reaching downward, the row spans are returned unsorted and
            // unmerged as a single group.
            return new int[][][]{rowSpans};
        }

        // 合并扩展范围
        ArrayList<int[]> spanList = new ArrayList<>();
        for (int i = 0; i < expandedCount; i++) {
            int[][] range = expandedSpans.get(i);
            for (int[] r : range) {
                spanList.add(r);
            }
        }

        int originalCount = rowSpans.length;
        int totalCount = originalCount + spanList.size();

        int[][] allSpans = new int[totalCount][3];
        System.arraycopy(rowSpans, 0, allSpans, 0, originalCount);
        for (int i = originalCount; i < totalCount; i++) {
            allSpans[i] = spanList.get(i - originalCount);
        }

        // 排序并合并同一行的范围
        sortSpans(allSpans);
        return mergeOverlappingSpans(allSpans);
    }

    private static void collectSpanChildren(ShapeNode shapeNode, int startRow, int startColumn,
                                             ArrayList<int[][]> output, int[][] selectionSpans) {
        PageLayout cell = shapeNode.getRowAt(selectionSpans[startRow][0]).getChild(startColumn);
        if (cell.isFull()) return;

        CellRange cellRange = cell.getRange();
        int spanRow = cellRange.getEndRow();
        int spanRowIndex = spanRow - selectionSpans[startRow][0];

        // Only the origin of a merge that reaches below the current selection row adds child rows.
        // Each child row spans the origin's column extent.
        if (!cell.isVisible() || !cell.isLocked() || spanRowIndex <= 0) return;

        int deltaXStart = cellRange.getStartColumn();
        int deltaXEnd = cellRange.getEndColumn();
        int baseRow = selectionSpans[startRow][0];
        int rowCount = spanRow - baseRow;

        if (rowCount > 0) {
            int[][] childRanges = new int[rowCount][3];
            for (int i = 0; i < rowCount; i++) {
                int rowIdx = baseRow + i + 1;
                ContainerNode childRow = shapeNode.getRowAt(rowIdx);
                // A row that getRow returns as null leaves its triple as {0,0,0}.
                if (childRow != null) {
                    childRanges[i][0] = rowIdx;
                    childRanges[i][1] = indexOfCellAt(childRow, deltaXStart);
                    childRanges[i][2] = indexOfCellAt(childRow, deltaXEnd);
                }
            }
            output.add(childRanges);
        }
    }

    public static int[][] mapRangesToSpans(DocumentModel model, ShapeNode shapeNode, long[] rangeArray) {
        int rangeCount = rangeArray.length / 2;
        int[][] spans = new int[rangeCount][3];
        for (int i = 0; i < rangeCount; i++) {
            int rowIdx = shapeNode.indexOfRow(model, rangeArray[i * 2]);
            ContainerNode row = shapeNode.getRowAt(rowIdx);
            int cellCount = row.getEntryCount();
            int startIdx = row.findOffset(model, rangeArray[i * 2]);
            // An empty range (end <= start) maps to the cell at its start. Otherwise the end is
            // exclusive, so end - 1 is looked up.
            int endIdx = row.findOffset(model, rangeArray[i * 2 + 1] > rangeArray[i * 2] ? rangeArray[i * 2 + 1] - 1 : rangeArray[i * 2]);
            spans[i][0] = rowIdx;
            spans[i][1] = startIdx;
            // This caps the end at cellCount - 2, which excludes the trailing child. The clamped
            // variant below caps it at cellCount - 1.
            spans[i][2] = startIdx != cellCount - 1 ? Math.min(endIdx, cellCount - 2) : cellCount - 1;
        }
        return spans;
    }

    private static int[][] mapRangesToSpansClamped(DocumentModel model, ShapeNode shapeNode, long[] rangeArray) {
        int rangeCount = rangeArray.length / 2;
        int[][] spans = new int[rangeCount][3];
        for (int i = 0; i < rangeCount; i++) {
            int rowIdx = shapeNode.indexOfRow(model, rangeArray[i * 2]);
            ContainerNode row = shapeNode.getRowAt(rowIdx);
            int cellCount = row.getEntryCount();
            int startIdx = row.findOffset(model, rangeArray[i * 2]);
            int endIdx = row.findOffset(model, rangeArray[i * 2 + 1] > rangeArray[i * 2] ? rangeArray[i * 2 + 1] - 1 : rangeArray[i * 2]);
            spans[i][0] = rowIdx;
            spans[i][1] = startIdx;
            spans[i][2] = startIdx != cellCount - 1 ? Math.min(endIdx, cellCount - 1) : cellCount - 1;
        }
        return spans;
    }

    // ============================================================
    // 范围排序和合并
    // ============================================================

    private static void sortSpans(int[][] spans) {
        // This is two insertion-sort passes, the first by end index and the second by row. The
        // second pass is stable, so the result is ordered by row and then by end index within each
        // row. Merging depends on spans of the same row being adjacent.
        int spanCount = spans.length;
        for (int x = 0; x < spanCount; x++) {
            int k = x;
            while (k > 0 && spans[k - 1][2] > spans[k][2]) {
                swapSpanRows(spans, k, k - 1);
                k--;
            }
        }
        for (int x = 0; x < spanCount; x++) {
            int k = x;
            while (k > 0 && spans[k - 1][0] > spans[k][0]) {
                swapSpanRows(spans, k, k - 1);
                k--;
            }
        }
    }

    private static int[][][] mergeOverlappingSpans(int[][] spans) {
        int spanCount = spans.length;
        int mergedCount = spanCount;
        int[][] overlayRanges = new int[spanCount][3];
        // Slots in overlayRanges that stay unset remain {0,0,0}; callers read the second array
        // only when it is returned.
        boolean hasOverlay = false;

        for (int k = spanCount - 1; k > 0; k--) {
            if (spans[k][0] == spans[k - 1][0]) {
                int prevStart = spans[k - 1][1];
                int curStart = spans[k][1];
                int prevEnd = spans[k - 1][2];
                int curEnd = spans[k][2];

                spans[k - 1][1] = Math.min(spans[k][1], spans[k - 1][1]);
                spans[k - 1][2] = Math.max(spans[k][2], spans[k - 1][2]);

                // Move remaining elements left
                for (int m = k; m < spanCount - 1; m++) {
                    swapSpanRows(spans, m, m + 1);
                }
                mergedCount--;

                // Detect overlay
                if (Math.abs(prevEnd - curStart) != 1 && Math.abs(prevStart - curEnd) != 1) {
                    // An overlay is recorded only when neither span contains the other, that is,
                    // when the two partly overlap.
                    if ((prevStart > curStart || prevEnd < curEnd) && (prevStart < curStart || prevEnd > curEnd)) {
                        // This stores a reference to the array that the shift loop has just moved,
                        // not a copy of the merged span.
                        overlayRanges[k] = spans[k];
                        hasOverlay = true;
                    }
                }
            }
        }

        // Return trimmed array
        int[][] result = new int[mergedCount][3];
        System.arraycopy(spans, 0, result, 0, mergedCount);

        if (hasOverlay) {
            return new int[][][]{result, overlayRanges};
        }
        return new int[][][]{result};
    }

    private static void swapSpanRows(int[][] arr, int x, int y) {
        int[] temp = arr[x];
        arr[x] = arr[y];
        arr[y] = temp;
    }

    // ============================================================
    // 多单元格区域处理
    // ============================================================

    public static void applyRangeChange(DocumentModel model, int sheetIndex, CellRange range) {
        // Single cells are skipped; only ranges larger than one cell in either direction are
        // cleared.
        if (range.getColumnCount() > 1 || range.getRowCount() > 1) {
            ActionList action = clearRangeWithUndo(model, sheetIndex, range.getStartRow(), range.getStartColumn(),
                    range.getRowCount(), range.getColumnCount());
            if (model.isRecording()) {
                model.fireCommand(action);
            }
        }
    }

    // ============================================================
    // 单元格范围转换为文本偏移
    // ============================================================

    public static long[][] toCellBounds(ShapeNode shapeNode, int[][] cellSelection, boolean[][] stateFlags) {
        int selectionCount = cellSelection.length;
        long[][] rangeOffsets = new long[selectionCount][3];

        for (int i = 0; i < selectionCount; i++) {
            int rowIndex = cellSelection[i][0];
            ContainerNode row = shapeNode.getRowAt(rowIndex);
            int cellCount = row.getEntryCount();

            // Skipped entries keep {0,0,0} in the result, so callers cannot tell them apart from
            // row 0 starting at offset 0.
            if (cellSelection[i][2] < 0 || cellSelection[i][1] > cellCount - 1) continue;

            int cellLeft = Math.max(0, cellSelection[i][1]);
            int cellRight = Math.min(cellCount - 1, cellSelection[i][2]);
            if (cellLeft < 0 || cellRight < 0) continue;

            PageLayout cellStart = row.getChild(cellLeft);
            // When the state flag is set, the end offset extends to the row's trailing child.
            PageLayout cellEnd = row.getChild(stateFlags[i][0] ? cellCount - 1 : cellRight);

            rangeOffsets[i][0] = rowIndex;
            rangeOffsets[i][1] = cellStart.getStartOffset();
            rangeOffsets[i][2] = cellEnd.getEndOffset();
        }

        return rangeOffsets;
    }

    // ============================================================
    // 完整性验证
    // ============================================================

    public static boolean isFullColumnSpan(ShapeNode shapeNode, int[][] negativeRegions) {
        int regionCount = negativeRegions.length;
        if (regionCount > 0) {
            for (int r = 0; r < regionCount; r++) {
                ContainerNode rowContainer = shapeNode.getRowAt(negativeRegions[r][0]);
                if (negativeRegions[r][1] != 0) return false;
                if (!(negativeRegions[r][2] == rowContainer.getEntryCount() - 2 || negativeRegions[r][2] == rowContainer.getEntryCount() - 1)) return false;
            }
            return true;
        }
        return false;
    }

    public static boolean isFullSpan(DocumentModel model, ShapeNode shapeNode, long[] rangeArray) {
        int[][][] redrawRegions = splitSpanGroups(model, shapeNode, rangeArray);
        return isFullRowRange(shapeNode, redrawRegions[0]);
    }

    public static boolean isFullRowRange(ShapeNode shapeNode, int[][] rowSpans) {
        int rowCount = shapeNode.getRowCount();
        // The span count must equal the row count, and spans are read by position i. It is assumed
        // that span i describes row i.
        if (rowCount == rowSpans.length) {
            for (int i = 0; i < rowCount; i++) {
                ContainerNode row = shapeNode.getRowAt(i);
                int cellCount = row.getEntryCount();
                if (rowSpans[i][1] != 0) return false;
                if (!(rowSpans[i][2] == cellCount - 1 || rowSpans[i][2] == cellCount - 2)) return false;
            }
            return true;
        }
        return false;
    }

    private static boolean isBlockedMove(ShapeNode shapeNode, int[][] negativeRegions) {
        int spanCount = negativeRegions.length;
        int coverCount = shapeNode.getRowCount();

        if (spanCount == coverCount) {
            int firstRow = negativeRegions[0][0];
            int lastRow = negativeRegions[spanCount - 1][0];
            // When every row is selected, every non-covered cell must overlap the column bounds.
            // Any cell lying entirely outside them returns false.
            if (firstRow != shapeNode.getFirstRow() || lastRow != shapeNode.getLastRow()) return false;

            int selectionCount = negativeRegions.length;
            int[] rowBounds = getSpanEdgeBounds(shapeNode, negativeRegions);
            for (int i = 0; i < selectionCount; i++) {
                for (int c = negativeRegions[i][1]; c <= negativeRegions[i][2]; c++) {
                    PageLayout cell = shapeNode.getCellAt(negativeRegions[i][0], c);
                    if (cell.isFull()) continue;
                    CellRange cellRange = cell.getRange();
                    if (cellRange.getStartColumn() > rowBounds[1] || cellRange.getEndColumn() < rowBounds[0]) return false;
                }
            }
            return true;
        } else {
            // 其他情况需要检查
            int startCol = shapeNode.getCellAt(negativeRegions[0][0], negativeRegions[0][1]).getRange().getStartRow();
            int startEnd = shapeNode.getCellAt(negativeRegions[spanCount - 1][0], negativeRegions[spanCount - 1][1]).getRange().getEndRow();
            if (startCol != shapeNode.getFirstRow() || startEnd != shapeNode.getLastRow()) return false;

            int selectionCount = negativeRegions.length;
            int[] rowBounds = getSpanEdgeBounds(shapeNode, negativeRegions);
            for (int i = 0; i < selectionCount; i++) {
                for (int c = negativeRegions[i][1]; c <= negativeRegions[i][2]; c++) {
                    PageLayout cell = shapeNode.getCellAt(negativeRegions[i][0], c);
                    if (cell.isFull()) continue;
                    CellRange cellRange = cell.getRange();
                    if (cellRange.getStartColumn() > rowBounds[1] && cellRange.getEndColumn() < rowBounds[0]) return false;
                }
            }
            return true;
        }
    }

    public static boolean canMoveSpan(ShapeNode shapeNode, int[][] cellSelection, int[] bounds) {
        int selectionCount = cellSelection.length;
        int rowCount = shapeNode.getRowCount();

        // Selecting every row always allows the move, without checking columns.
        if (selectionCount == rowCount) return true;

        int firstRow = cellSelection[0][0];
        int lastRow = cellSelection[selectionCount - 1][0];
        PageLayout firstCell = shapeNode.getCellAt(firstRow, cellSelection[0][1]);
        PageLayout lastCell = shapeNode.getCellAt(lastRow, cellSelection[selectionCount - 1][1]);

        if (firstCell.getRange().getStartRow() != shapeNode.getFirstRow() || lastCell.getRange().getEndRow() != shapeNode.getLastRow()) {
            return false;
        }

        for (int i = 0; i < cellSelection.length; i++) {
            for (int c = cellSelection[i][1]; c <= cellSelection[i][2]; c++) {
                if (shapeNode.getCellAt(cellSelection[i][0], c).isFull()) continue;
                CellRange cellRange = shapeNode.getCellAt(cellSelection[i][0], c).getRange();
                if (cellRange.getStartColumn() > bounds[1] && cellRange.getEndColumn() < bounds[0]) {
                    return false;
                }
            }
        }

        return true;
    }

    public static int[] getSpanEdgeBounds(ShapeNode shapeNode, int[][] cellSelection) {
        int[] result = new int[2];
        ContainerNode rowContainer = shapeNode.getRowAt(cellSelection[0][0]);
        PageLayout startCell = rowContainer.getChild(cellSelection[0][1]);
        PageLayout endCell = rowContainer.getChild(cellSelection[0][2]);

        int selectionCount = cellSelection.length;
        // A leading covered cell is dropped and the bounds are computed recursively from the
        // remaining rows. A single covered row falls through and uses its own range.
        if (startCell.isFull() && selectionCount > 1) {
            int[][] trimmed = new int[selectionCount - 1][3];
            System.arraycopy(cellSelection, 1, trimmed, 0, selectionCount - 1);
            return getSpanEdgeBounds(shapeNode, trimmed);
        }

        result[0] = startCell.getRange().getStartColumn();
        result[1] = endCell.getRange().getEndColumn();

        for (int i = 1; i < selectionCount; i++) {
            PageLayout colCell = shapeNode.getRowAt(cellSelection[i][0]).getChild(cellSelection[i][1]);
            if (colCell != null) {
                // The bounds narrow to the intersection. A row's cell counts only if it is not
                // covered and either has content or starts at column 0.
                if ((colCell.getContent() != null || colCell.getRange().getStartColumn() == 0) && !colCell.isFull()) {
                    result[0] = Math.max(result[0], colCell.getRange().getStartColumn());
                }

                PageLayout rowCell = shapeNode.getRowAt(cellSelection[i][0]).getChild(cellSelection[i][2]);
                if (rowCell != null && (rowCell.getContent() != null || rowCell.getRange().getStartColumn() == 0) && !rowCell.isFull()) {
                    result[1] = Math.min(result[1], rowCell.getRange().getEndColumn());
                }
            }
        }

        return result;
    }

    /**
     * Returns the smallest minY and largest maxY over the cells covering each [start, end) offset
     * pair in ranges. The array must hold an even count of values. With an empty array the result
     * is {MAX_VALUE, MIN_VALUE}.
     */
    public static int[] rangeColumnBounds(DocumentModel doc,
                                          ShapeNode node, long[] ranges) {
        int a = Integer.MAX_VALUE, b = Integer.MIN_VALUE, tmp;
        int[] rc = new int[2];
        PageLayout cl;
        for (int n = 0; n < ranges.length; n += 2) {
            cl = node.getCellAtOffset(ranges[n], doc);
            if ((tmp = cl.getRange().getMinY()) < a) a = tmp;
            // If the range ends inside the first cell, that cell supplies the right edge.
            // Otherwise the cell holding the last character (end - 1) supplies it.
            if (ranges[n + 1] <= cl.getEndPos()) {
                tmp = cl.getRange().getMaxY();
            } else {
                cl = node.getCellAtOffset(ranges[n + 1] - 1, doc);
                // A merged cell defers to its previous cell for the edge.
                if (cl.isVisible()) cl = cl.getPrevious();
                tmp = cl.getRange().getMaxY();
            }
            if (tmp > b) b = tmp;
        }
        rc[0] = a;
        rc[1] = b;
        return rc;
    }

    /**
     * Binary search over the children numbered lo..hi for the one whose Y span contains y. The
     * children must be sorted by Y and must not overlap. Returns -1 when no child covers y.
     */
    protected static int searchCellIndex(ContainerNode n, int y,
                                         int lo, int hi) {
        int mid;
        while (lo <= hi) {
            mid = (lo + hi) >> 1;
            CellRange i = ((PageLayout) n.getChildAt(
                    mid)).getRange();
            if (i.getMinY() <= y && y <= i.getMaxY()) return mid;

            if (y < i.getMinY()) {
                hi = mid - 1;
            } else {
                lo = mid + 1;
            }
        }
        return -1;
    }

    /**
     * Same search over the whole row. A cell spanning several columns matches any y inside its
     * span.
     */
    public static int indexOfCellAt(ContainerNode node, int x) {
        int bottom = 0;
        int top = node.getEntryCount() - 1;
        int mid;
        while (bottom <= top) {
            mid = (bottom + top) >> 1;
            CellRange ri = ((PageLayout) node.getChildAt(
                    mid)).getRange();
            //将跨单元格的区域也视为相交
            if (ri.getMinY() <= x && x <= ri.getMaxY()) {
                return mid;
            }
            if (x < ri.getMinY()) {
                top = mid - 1;
            } else {
                bottom = mid + 1;
            }
        }
        return -1;
    }

    /**
     * Clamps the length to at least 1 and the position to at least 0 before the event is created.
     */
    public static TextEvent newRangeAt(DocumentModel doc, long pos, long len, int type) {
        if (len < 1) len = 1;
        if (pos < 0) pos = 0;
        return (((WpDocument) doc).createEvent(doc, pos, len, type, 0));
    }

    /**
     * Clears cells and suspends layout before firing the event. Type 1 means insert, type 2 means
     * remove, and anything else is fired as a change. A length below 1 is raised to 1.
     */
    public static void applyCellUpdate(DocumentModel doc, ShapeNode table,
                                       TextEvent evt) {
        clearCells(doc, table);
        suspendLayout(doc);
        if (evt.getLength() < 1) evt.setLength(1);
        if (evt.getType() == 1) {
            ((WpDocument) doc).fireInsertUpdate(evt);
        } else if (evt.getType() == 2) {
            ((WpDocument) doc).fireRemoveUpdate(evt);
        } else {
            ((WpDocument) doc).fireChangedUpdate(evt);
        }
    }

    /**
     * Checks that, in every row, each cell's attribute children chain end to start with no
     * reversed runs, skipping plain-format runs. It also checks that neighbouring cells share
     * offset bounds, and, unless merged, that their Y spans are contiguous. A null cell fails the
     * check.
     */
    private static boolean isTableConsistent(DocumentModel doc, ShapeNode node) {
        int first = node.getFirstRow();
        int last = node.getLastRow();
        ContainerNode row;
        int i, j, n;
        PageLayout cell, next;
        ArrayList list;
        FtRangeAttr a;
        for (i = first; i <= last; i++) {
            row = node.getRowAt(i);
            n = row.getEntryCount();
            for (j = 0; j < n; j++) {
                cell = (PageLayout) row.getChildAt(j);
                if (cell == null) return false;
                list = cell.getChildren();
                int cc = list.size();
                if (cc > 1) {
                    a = (FtRangeAttr) list.get(0);
                    if (!isPlainFormat(doc, a)) {
                        if (a.getStartPos() > a.getEndPos()) return false;
                    }
                    for (int k = 1; k < cc; k++) {
                        if (isPlainFormat(doc, (FtRangeAttr) list.get(k))
                                || isPlainFormat(doc, (FtRangeAttr) list.get(k - 1)))
                            continue;
                        if ((((FtRangeAttr) list.get(k)).getStartPos() !=
                                ((FtRangeAttr) list.get(k - 1)).getEndPos())) {
                            return false;
                        }
                        if (((FtRangeAttr) list.get(k)).getStartPos() >
                                ((FtRangeAttr) list.get(k)).getEndPos()) {
                            return false;
                        }
                    }
                }
                next = cell.getNext();
                if (next != null) {
                    if (cell.getEndPos() != next.getStartPos()
                            || !cell.isVisible() && cell.getRange().getMaxY() + 1 !=
                                    next.getRange().getMinY()) return false;
                }
            }
        }
        return true;
    }

    /**
     * Records an undoable selection action before building the change, so undo sees it first. The
     * change covers the single cell first.
     */
    public static FlagSet newTableSelection(ShapeNode table, PageLayout first, TextEvent evt) {
        DocumentModel doc = table.getDocument();
        if (doc.isRecording()) {
            doc.fireCommand(new TableSelectionAction(table, first, evt, 4));
        }
        ContainerNode row = (ContainerNode) first.getParentNode();
        int pos = first.getIndex();
        PageNode[] len = {first};
        return new SegmentChange(table, row, row.getIndex(), pos, len, len, 4);
    }

    /**
     * Builds a new TableObject over columns startCol..endCol of the old table's rows. The order
     * matters here: merges, cell properties, the size setting, then per-cell styles are copied
     * into the destination sheet. Returns null when the old table's sheet cannot be found.
     */
    public static DoorsObject copySheetRange(TableObject oldTable, DoorData prevSheet,
                                             DoorData dest, int startCol, int endCol) {
        SheetModel2 sheet = prevSheet.getBinder().getView().getSheetById(oldTable.getSheetIndex());
        if (sheet == null) return null;
        int startRow = oldTable.getBeginRow(), endRow = oldTable.getFinishRow();
        Document2 doc2 = dest.getBinder();
        SpreadsheetView s = doc2.getView();
        // When the destination document has no view yet, one is created by reflection so that a
        // sheet model exists to copy into.
        if (s == null)
            s = (SpreadsheetView) (ReflectUtil.newInstanceWithArgs("emo.spreadsheet.CellEditor2", doc2));
        SheetModel2 xxx = s.getActiveSheet();
        copyMergeRanges(sheet, xxx, oldTable, startCol, endCol);
        copyCellProperties(sheet, xxx);
        xxx.copy().getSettings().setSize(dest.size());
        copyRegionStyles(sheet, xxx, startCol, endCol, startRow, endRow);
        // The new object keeps the original row numbers. Its column extent is endCol - startCol,
        // which is the width minus one.
        TableObject aTableObj = new TableObject(0L, xxx.size(), 0, startRow, endCol - startCol, endRow);
        short[] xxx2 = oldTable.getOrder();
        if (xxx2 != null) {
            // The attribute array is cloned so the two tables do not share it.
            xxx2 = (short[]) xxx2.clone();
            aTableObj.setAttributes(xxx2);
        }
        return aTableObj;
    }

    private static void copyRegionStyles(SheetModel2 src, SheetModel2 dest, int startCol, int endCol, int startRow, int endRow) {
        // Rows start at startRow - 1, so the row before the table is copied as well. Column -1 is
        // copied separately for each row, and its position is not shifted.
        for (int i = startRow - 1; i <= endRow; i++) {
            DoorsUtil.copyCell(src, -1, i,
                    dest, -1, i, 335544320);
        }
        for (int i = startCol; i <= endCol; i++) {
            for (int j = startRow - 1; j <= endRow; j++) {
                DoorsUtil.copyCell(src, i, j,
                        dest, i - startCol, j, 335544320);
            }
        }
    }

    private static void copyCellProperties(SheetModel2 aTable2, SheetModel2 aNewData) {
        Object[] props = aTable2.copy().getAllAsArray(203);
        if (props != null) {
            props = (Object[]) props.clone();
            aNewData.copy().setAllFromArray(203, props);
        }
        if (aTable2.getSheet().getTable().get(aTable2.getKey()) != null) {
            aNewData.setAttrTable(AttrTable.createAttrValue(aTable2.getBinder().getDocumentId(),
                    aNewData.getSheet().getDocContext(), 268435484,
                    aTable2.getKey(), 0));
        }
    }

    /**
     * Copies merges that touch the column window [startCol, endCol] into destSheet, shifted so
     * startCol becomes column 0. A merge fully inside is kept whole. A merge that starts inside is
     * clipped at endCol. A merge that ends inside is clipped at startCol. Merges entirely outside
     * the window are dropped. Example: with window 2..4, a merge over columns 3..6 becomes 1..2.
     */
    private static void copyMergeRanges(SheetModel2 srcSheet, SheetModel2 destSheet,
                                        ShapeNode oldTable, int startCol, int endCol) {
        Vector mergedRanges = srcSheet.getMergedRanges();
        Vector newMergedRanges = null;
        // When the source has no merges, or an empty list, destSheet receives null rather than an
        // empty vector.
        if (mergedRanges != null) {
            int size = mergedRanges.size();
            if (size > 0) {
                newMergedRanges = new Vector();
            }
            CellRange mg = null;
            for (int i = 0; i < size; i++) {
                mg = (CellRange) mergedRanges.get(i);
                if (mg.getMinX() >= startCol && mg.getMaxX() <= endCol) {
                    newMergedRanges.add(new CellRange(mg.getX1() - startCol, mg.getY1(), mg.getX2() - startCol, mg.getY2()));//合并区域完全包含于区域
                } else if (mg.getX1() >= startCol && mg.getX1() <= endCol) {//合并区域部分包含于区域
                    // A clip that leaves a single column is dropped unless the merge spans more
                    // than one row, so no one-cell merge is produced.
                    if (endCol > mg.getX1() || mg.getY2() > mg.getY1()) {
                        newMergedRanges.add(new CellRange(mg.getX1() - startCol, mg.getY1(), endCol - startCol, mg.getY2()));
                    }
                } else if (mg.getX2() >= startCol && mg.getX2() <= endCol) {
                    // The same one-cell check applies to the left-clipped case: the merge must
                    // still cover more than one column or more than one row.
                    if (mg.getX2() > startCol || mg.getY2() > mg.getY1()) {
                        newMergedRanges.add(new CellRange(0, mg.getY1(), mg.getX2() - startCol, mg.getY2()));
                    }
                }
            }
        }
        destSheet.setMergedRanges(newMergedRanges);
    }

    public static void insertText(DocumentModel doc, long offset,
                                  String text, CellRef attr) {
        ((WpDocument) doc).insertPlainText(offset, text, attr);
        ViewRefresher.refreshRange(doc, offset, text.length());
    }

    public static void insertTextWithRange(DocumentModel doc,
                                           long offset, String text, CellRef a1, CellRef inserted) {
        ((WpDocument) doc).insertAttrText(offset, text, a1, inserted, -2);
        ViewRefresher.refreshRange(doc, offset, text.length());
    }

    public static void insertTextConditional(DocumentModel doc,
                                             long offset, String text, CellRef a1, CellRef inserted, boolean conditional) {
        ((WpDocument) doc).insertAttrText(offset, text, a1, inserted, conditional ? -1 : -2);
        ViewRefresher.refreshRange(doc, offset, text.length());
    }

    /**
     * Debug output to standard out. It runs only when enabled is true.
     */
    static void dumpTableState(ShapeNode table, DocumentModel doc, String desp, boolean enabled) {
        if (!enabled) return;
        System.out.println("dump:======" + desp);
        dumpRowValueIds(table);
        dumpRowCells(table);
        dumpCellContents(table);
        SheetModel2 dd = TableHelper.getSheetAt(doc, table.getSheetIndex());
        dumpSheetContents(dd, doc, table.getFlipCount(), table.getAnchor());
        dumpSheetMerges(dd, doc);
        dumpMergeCheck(dd, table);
    }

    /**
     * Exceptions are swallowed so a malformed table cannot break the caller while dumping.
     */
    static void dumpRowValueIds(ShapeNode tableLayout) {
        try {
            System.out.println("---table----");
            PageLayout cellLayout;
            int rows = tableLayout.getFlipCount();
            int rr;
            int a1;
            for (a1 = 0; a1 < rows; a1++) {
                System.out.print("ROW:[" + a1 + "]");
                ContainerNode row = tableLayout.getRowAt(a1);
                rr = row.getEntryCount();
                for (int i = 0; i < rr; i++) {
                    cellLayout = (PageLayout) row.getChildAt(i);
                    System.out.print(i + ":");
                    System.out.print(formatRange(cellLayout.getRange()) + ",");
                }
                System.out.println();
            }
        } catch (Exception ex) {
        }
    }

    static void dumpRowCells(ShapeNode tableLayout) {
        try {
            System.out.println("---table----");
            int rows = tableLayout.getFlipCount();
            int rr, i0;
            int a1;
            for (a1 = 0; a1 < rows; a1++) {
                System.out.print("ROW:[" + a1 + "]");
                ContainerNode row = tableLayout.getRowAt(a1);
                rr = row.getEntryCount();
                PageLayout first = (PageLayout) row.getChildAt(0);
                // Indents by the first cell's starting column so the bars line up across rows.
                if (first.getRange().getY1() > 0) {
                    for (i0 = 0; i0 < first.getRange().getY1(); i0++)
                        System.out.print("     ");
                }
                for (int i = 0; i < rr; i++) {
                    printCellBar((PageLayout) row.getChildAt(i));
                }
                System.out.println();
            }
        } catch (Exception ex) {
        }
    }

    public static void printCellBar(PageLayout cell) {
        CellRange cr = cell.getRange();
        String msg = "";
        boolean m = cr.getY2() > cr.getX1();
        for (int i = cr.getY1(); i < cr.getY2() + 1; i++) {
            String aa = i == cr.getY1() ? "+" : ".";
            msg += aa;
            msg += "----";
        }
        System.out.print(msg);
    }

    public static String formatRange(CellRange r) {
        return "[" + r.getMinX() + "," + r.getMinY() + "~" + r.getMaxX() + "," +
                r.getMaxY() + "]";
    }

    static void dumpCellContents(ShapeNode tableLayout) {
        try {
            System.out.println("---table----");
            PageLayout cellLayout;
            int rows = tableLayout.getFlipCount();
            int rr;
            int a1;
            for (a1 = 0; a1 < rows; a1++) {
                System.out.print("[" + a1 + "]");
                ContainerNode row = tableLayout.getRowAt(a1);
                rr = row.getEntryCount();
                for (int i = 0; i < rr; i++) {
                    cellLayout = (PageLayout) row.getChildAt(i);
                    System.out.print(i + ":");
                    Object co = cellLayout.getContent();
                    String text = "";
                    if (co == null)
                        text = "{----},";
                    else {
                        text = OffsetLocator.describeOffset(((RowSpanElement) co).getStartPosition(tableLayout.
                                getDocument()));
                        text += ",";
                    }
                    // Pads each entry to 10 characters to form columns.
                    for (int l = text.length(); l < 10; l++) text += " ";
                    System.out.print(text);
                }
                System.out.println();
            }
        } catch (Exception ex) {
        }
    }

    static void dumpSheetContents(DoorData dd, DocumentModel doc, int aCount, int col) {
        try {
            System.out.println("---sheet----");
            SheetModel2 sheet = (SheetModel2) dd;
            CellData cellData;
            for (int i = 0; i < aCount; i++) {
                System.out.print("[" + i + "]");
                for (int j = 0; j < col; j++) {
                    cellData = (CellData) sheet.getValue(i, j);
                    System.out.print(j + ":");
                    Object co = cellData.getContent();
                    String text = "";
                    if (co == null)
                        text = "{----},";
                    else {
                        text = OffsetLocator.describeOffset(((RowSpanElement) co).getStartPosition(doc));
                        text += ",";
                    }
                    for (int l = text.length(); l < 10; l++) text += " ";
                    System.out.print(text);
                }
                System.out.println();
            }
        } catch (Exception ex) {
        }
    }

    static void dumpSheetFlags(DoorData dd, DocumentModel doc, int aCount, int col) {
        try {
            System.out.println("---sheet----");
            SheetModel2 sheet = (SheetModel2) dd;
            CellData cellData;
            int j;
            for (int i = 0; i < aCount; i++) {
                System.out.print("[" + i + "]");
                for (j = 0; j < col; j++) {
                    cellData = (CellData) sheet.getValue(i, j);
                    System.out.print(j + ":");
                    Object co = cellData.getContent();
                    String text = "";
                    if (co == null) {
                        boolean b = TableHelper.getCellStyleAt(doc, sheet.size(),
                                i, j).merged;
                        text = b + ",";
                    } else {
                        boolean c = TableHelper.getCellStyleAt(doc, sheet.size(),
                                i, j).merged;
                        text = c + ",";
                    }
                    for (int l = text.length(); l < 10; l++) text += " ";
                    System.out.print(text);
                }
                System.out.println();
            }
        } catch (Exception ex) {
        }
    }

    static void dumpSheetMerges(DoorData dd, DocumentModel doc) {
        System.out.println("sheet merge");
        SheetModel2 sheet = (SheetModel2) dd;
        Vector ranges = sheet.getMergedRanges();
        if (ranges == null) return;
        int n = ranges.size();
        CellRange r;
        for (int i = 0; i < n; i++) {
            System.out.print("  ");
            r = (CellRange) ranges.get(i);
            System.out.print(formatRange(r));
        }
        System.out.println();
    }

    /**
     * Compares the locked multi-cell spans in the layout with the sheet's merge list. It reports a
     * count mismatch, or the first layout span missing from the sheet.
     */
    static void dumpMergeCheck(//merge correct
                               DoorData dd, ShapeNode tbNode) {
        int rr = tbNode.getFlipCount();
        PageLayout cellLayout;
        Vector ranges2 = new Vector();
        for (int rwid = 0; rwid < rr; rwid++) {
            ContainerNode row = tbNode.getRowAt(rwid);
            int rc = row.getEntryCount();
            for (int i = 0; i < rc; i++) {
                cellLayout = (PageLayout) row.getChildAt(i);
                if (cellLayout.isLocked()) {
                    if (cellLayout.getRange().getRowCount() > 1 ||
                            cellLayout.getRange().getColumnCount() > 1) {
                        ranges2.add(cellLayout.getRange());
                    }
                }
            }
        }
        System.out.println("table merge");
        int n = ranges2.size();
        CellRange r;
        for (int i = 0; i < n; i++) {
            System.out.print("  ");
            r = (CellRange) ranges2.get(i);
            System.out.print(formatRange(r));
        }
        System.out.println();
        SheetModel2 sheet2 = (SheetModel2) dd;
        Vector ranges = sheet2.getMergedRanges();
        if (ranges != null && ranges2.size() != ranges.size() ||
                ranges == null && ranges2.size() > 0) {
            System.out.println("\u4e2a\u6570\u4e0d\u540c\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
            return;
        }
        int size = ranges2.size();
        for (int i = 0; i < size; i++) {
            r = (CellRange) ranges2.get(i);
            if (!ranges.contains(r)) {
                System.out.println(r
                        + "\u4e0d\u5b58\u5728\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
                return;
            }
        }
        System.out.println("Merge Setting OK");
    }

    static void printFlagGrid(boolean flags[][]) {
        for (int i = 0; i < flags.length; i++) {
            System.out.println(i + ")" + (flags[i][0] ? "X" : "[] ") +
                    (flags[i][1] ? "--" : "0<"));
        }
    }

    static void printFlagGridCopy(boolean flags[][]) {
        for (int i = 0; i < flags.length; i++) {
            System.out.println(i + ")" + (flags[i][0] ? "X" : "[] ") +
                    (flags[i][1] ? "--" : "0<"));
        }
    }

    /**
     * Prefix sums of row heights. Entry i is the top of row i and the last entry is the total
     * height; for example, heights 10 and 20 give 0, 10, 30.
     */
    public static float[] rowOffsets(ShapeNode table) {
        int rows = table.getFlipCount();
        float[] yy = new float[rows + 1];
        for (int i = 1; i <= rows; i++) {
            yy[i] = table.getRowHeight(i - 1) + yy[i - 1];
        }
        return yy;
    }

    /**
     * Returns null when the search misses or the index is past the row's child count.
     */
    protected static PageLayout findCellAt(ContainerNode row, int a, int lo, int hi) {
        int ci = searchCellIndex(row, a, lo, hi);
        if (ci == -1 || ci >= row.getEntryCount()) return null;
        return (PageLayout) row.getChildAt(ci);
    }

    protected static PageLayout findCellInRow(ContainerNode row, int a) {
        int ci = indexOfCellAt(row, a);
        if (ci == -1 || ci >= row.getEntryCount()) return null;
        return (PageLayout) row.getChildAt(ci);
    }

    /**
     * Steps to the neighbouring cell. When forward is true it moves to the previous cell. From a
     * row's first cell it wraps to the second-to-last child of the row above. In row 0 it stays in
     * place. Otherwise it moves to the next cell, stepping past one merged cell. Skippable cells
     * are passed by recursion. A chain of skippable cells at an edge that maps to itself would not
     * end.
     */
    public static PageLayout findEdgeCell(PageLayout first, boolean forward) {
        PageLayout tmp = first;
        if (forward) {
            if (first.getIndex() == 0) {
                int day = first.getParentNode().getIndex();
                if (day == 0)
                    tmp = first;
                else {
                    ContainerNode textnode = ((ShapeNode) first.getParentNode().getParentNode()).getRowAt(
                            day - 1);
                    tmp = (PageLayout) textnode.getChildAt(textnode.getEntryCount() - 2);
                }
            } else {
                tmp = first.getPrevious();
            }
        } else {
            PageLayout store = first.getNext();
            if (store != null) {
                if (store.isVisible()) {
                    PageLayout next = store.getNext();
                    if (next == null) {
                        tmp = store;
                    } else {
                        tmp = next;
                    }
                } else {
                    tmp = store;
                }
            } else {
                tmp = first;
            }
        }
        if (tmp.isSkippable()) return findEdgeCell(tmp, forward);
        return tmp;
    }

    /**
     * Replaces the sheet's merge list with the merges the layout currently shows. First pass:
     * every locked cell spanning more than one row or column, except the last cell of each row, is
     * collected. Second pass: every old sheet merge is painted unmerged. Then the collected ranges
     * are painted merged. Each paint is recorded as its own compound edit when the document is
     * recording.
     */
    public static void rebuildMerges(DocumentModel doc, ShapeNode tableLayout) {
        SheetModel2 dd = TableHelper.getSheetAt(doc, tableLayout.getSheetIndex());
        SpreadsheetView view = dd.getSheet();
        PageLayout cellLayout;
        int rows = tableLayout.getFlipCount();
        int rr;
        int a1;
        Vector ranges2 = null;
        for (a1 = 0; a1 < rows; a1++) {
            ContainerNode row = tableLayout.getRowAt(a1);
            rr = row.getEntryCount();
            for (int i = 0; i < rr; i++) {
                cellLayout = (PageLayout) row.getChildAt(i);
                CellRange r = cellLayout.getRange();
                // The last cell of a row is never collected as a merge. If it spans rows, it is
                // cut back to a single row and re-attached with a copy of the range.
                if (i == rr - 1) {
                    if (r.getRowCount() > 1) {
                        // The range object is changed in place, so the layout cell itself loses
                        // its row span before the clone is attached.
                        r.setMaxY(r.getMinY());
                        cellLayout.attachDoor((CellRange) r.clone());
                    }
                } else {
                    if (cellLayout.isLocked()) {
                        if (r.getRowCount() > 1 || r.getColumnCount() > 1) {
                            if (ranges2 == null) ranges2 = new Vector();
                            ranges2.add(r.clone());
                        }
                    }
                }
            }
        }
        Vector ranges = dd.getMergedRanges();
        int size;
        CellRange r;
        if (ranges != null) {
            Object sg = null;
            CellStyle2 bb;
            int docType = doc.getDocType();
            // Document type 14 gets the CellStyle subclass; every other type uses the base
            // CellStyle2.
            if (docType == 14) {
                bb = new CellStyle(view.getDocument());
            } else {
                bb = new CellStyle2(view.getDocument());
            }
            bb.overwrite = true;
            bb.merged = false;
            size = ranges.size();
            for (int i = 0; i < size; i++) {
                r = (CellRange) ranges.get(i);
                CompoundEdit ce = new CompoundEdit();
                view.paintItem(dd,
                        r.getX1(), r.getY1(), r.getX2(), r.getY2(),
                        bb, ce);
                ce.end();
                if (doc.isRecording()) doc.fireCommand(ce);
            }
            // The old list is cleared, not replaced. The collected ranges below are added back
            // into the same vector.
            ranges.clear();
        }
        if (ranges2 != null) {
            if (ranges == null) ranges = new Vector();
            ranges.addAll(ranges2);
            dd.setMergedRanges(ranges);
            Object sg = null;
            CellStyle2 bb;
            int docType = doc.getDocType();
            if (docType == 14) {
                bb = new CellStyle(view.getDocument());
            } else {
                bb = new CellStyle2(view.getDocument());
            }
            bb.overwrite = true;
            bb.merged = true;
            size = ranges.size();
            for (int i = 0; i < size; i++) {
                r = (CellRange) ranges.get(i);
                CompoundEdit ce = new CompoundEdit();
                view.paintItem(dd,
                        r.getX1(), r.getY1(), r.getX2(), r.getY2(),
                        bb, ce);
                ce.end();
                if (doc.isRecording()) doc.fireCommand(ce);
            }
        } else {
            dd.setMergedRanges(null);
        }
    }

    // Removes the range; when a single run-ending mark inside a table is removed, its
    // attributes are applied again at that position afterwards.
    public static void insertBreakRun(DocumentModel doc, long pos, long length) {
        AttributeSet2 bAttrs = null;
        AttributeSet2 sAttrs = null;
        AttributeSet2 markAttrs = null;
        long offset = -1;

        CellFormat format = doc.getEditor();

        TextRun next = doc.getLeafElement(pos);
        boolean wasLast = false; //用来在销毁回车标记后，判断原回车标记是否在行最后
        // The line-end check has to happen before releaseRange, while the mark still exists at
        // pos.
        if(doc.isTrackChanges())
            wasLast = EditorHelper.isLastInLine(doc,pos);
        // Only a one-character removal that ends its run at pos + 1, does not start at the run's
        // start, and has pos and pos + 1 in the same table keeps its attributes for later.
        if (next != null && length == 1L)
            if (pos + 1 == next.getEndOffset(doc)) {
                ShapeNode start = TableHelper.getTableAt(pos, doc);
                ShapeNode end = TableHelper.getTableAt(pos + 1, doc);
                if (pos != next.getStartOffset(doc) &&
                        end == start) {
                    int order = format.getOrder(next.getAttrs());
                    if (order != -48 && order != 1) {

                        // Copies are taken here because the run and the leaf may not exist once
                        // the range is removed.
                        bAttrs = new AttributeSet2(next.getStyleAttributes(doc));
                        if (sAttrs == null)
                            sAttrs = new AttributeSet2(doc.getLeafElement(pos).getStyleAttributes(doc));

                        int index = format.getStyleIndex(bAttrs);
                        markAttrs = new AttributeSet2();
                        format.setStyleIndex(markAttrs, index);

                        offset = pos;
                    }
                }
            }
        ((WpDocument)doc).releaseRange(pos, length);
        ViewRefresher.refreshRange(doc, pos, length);

        // All three values are set only when the removed range was one character long and ended
        // the run that held it, inside one table, with an order other than -48 or 1.
        if (bAttrs != null && markAttrs != null && offset != -1) {
            short[] attrs = {-9, 0, 0};
            AttributeSet2 dAttrs = new AttributeSet2(attrs);

            // With tracking on, the removed character is kept and only marked, so the position
            // moves one past it unless it was the last in its line.
            long dPos = offset;
            if(doc.isTrackChanges()){
                if(!wasLast)
                    dPos += 1;
            }
            ((WpDocument)doc).applyAttributes(dPos, 1, dAttrs);
            ((WpDocument)doc).applyAttributes(dPos, 1, markAttrs);
            ((WpDocument)doc).applyAttributes(dPos, 1, bAttrs);
            // The run at the old offset is looked up again because removing the range changed the
            // runs. Its last character gets the leaf attributes saved before the removal.
            next = doc.getLeafElement(offset);
            if (sAttrs != null && next != null && next.getEndOffset(doc) > 0L)
                doc.applyAttributes(next.getEndOffset(doc) - 1L, 1L, sAttrs);
        }
    }

    public static void setRangeData(DocumentModel doc, long pos, long length, CellRef ref) {
        ((WpDocument)doc).applyAttributes(pos, length, ref);
        ViewRefresher.refreshRange(doc, pos, length);
    }

    public static void addGroupObject(DoorData sheet, RowSpanElement element, PageLayout cell, DocumentModel doc) {
        ((WpDocument)doc).addElement(element);
    }

    public static void appendTextOf(ShapeNode shape, Document2 doc, StringBuffer contents) {
        int row1 = shape.getFirstRow();
        int row2 = shape.getLastRow();
        int column1 = shape.getLayer();
        // getRotation is one past the last column, so 1 is taken off here to make the loop bound
        // inclusive. collectFromRegion uses getRotation as it is.
        int column2 = shape.getRotation() - 1;

        SheetModel2 sheet1 = (SheetModel2)doc.getObject(shape.getSheetIndex());
        DoorData sheetImp1 = sheet1.getDoorData();
        DoorData sheetImp2 = doc.findObject(sheetImp1.getSettings().getKey());

        for (; row1 <= row2; row1++) {
            for (int i = column1; i <= column2; i++) {

                Object value = TableHelper.getCellObject(sheet1, row1, i);
                if (value != null && value instanceof RowSpanElement) {
                    RowSpanElement cell = (RowSpanElement)value;
                    int startRow = cell.getStartRow(null);
                    int endRow = cell.getEndRow(null);
                    // The end row is exclusive. A group covering rows 3 to 5 visits rows 3 and 4.
                    for (; startRow < endRow; startRow++) {
                        // Column 0 of each group row holds the key that finds a nested region.
                        // When no region is found, columns 1 and up of that row are read as plain
                        // text.
                        ShapeNode sub = (ShapeNode)sheetImp2.getEntry(89, ShortPairTable.lookup(((FtRangeAttr)CellLookup.getValueAt(sheetImp1, startRow, 0)).getKeyValue(), 16048));
                        if (sub == null) {

                            int columnLen = CellLookup.getValueCount(sheetImp1, startRow);
                            for (int j = 0; j < columnLen; j++) {
                                Object cell2 = CellLookup.getValueAt(sheetImp1, startRow, j + 1);
                                if (cell2 != null && cell2 instanceof TextLeaf) {
                                    // This buffer is never read. The text goes straight into
                                    // contents.
                                    StringBuffer buffer = new StringBuffer( ((TextLeaf)cell2).getText());

                                    contents.append( ((TextLeaf)cell2).getText() );
                                }
                            }
                            continue;
                        }
                        appendTextOf(sub, doc, contents);
                    }
                }
                // At the last column of each row a trailing carriage return becomes a newline, so
                // the rows come out as newline-separated lines.
                if (i == column2 && contents.length() > 0 && contents.toString().endsWith("\r"))
                    contents.replace(contents.length() - 1, contents.length(), "\n");
            }
        }
    }

    /**
     * Builds the same text as appendTextOf, but returns a new String rather than appending to a
     * buffer.
     */
    public static String getTextOf(ShapeNode shape, Document2 doc) {
        String text = "";
        int row1 = shape.getFirstRow();
        int row2 = shape.getLastRow();
        int column1 = shape.getLayer();
        int column2 = shape.getRotation() - 1;

        SheetModel2 sheet = (SheetModel2)doc.getObject(shape.getSheetIndex());
        DoorData sheetImp1 = sheet.getDoorData();
        DoorData sheetImp2 = doc.findObject(sheetImp1.getSettings().getKey());

        for (; row1 <= row2; row1++) {
            for (int i = column1; i <= column2; i++) {

                Object value = TableHelper.getCellObject(sheet, row1, i);
                if (value != null && value instanceof RowSpanElement) {
                    RowSpanElement cell = (RowSpanElement)value;
                    int startRow = cell.getStartRow(null);
                    int endRow = cell.getEndRow(null);
                    for (; startRow < endRow; startRow++) {
                        ShapeNode sub = (ShapeNode)sheetImp2.getEntry(89, ShortPairTable.lookup(((FtRangeAttr)CellLookup.getValueAt(sheetImp1, startRow, 0)).getKeyValue(), 16048));
                        if (sub == null) {

                            int columnLen = CellLookup.getValueCount(sheetImp1, startRow);
                            for (int j = 0; j < columnLen; j++) {
                                Object cell2 = CellLookup.getValueAt(sheetImp1, startRow, j + 1);
                                if (cell2 instanceof TextLeaf) {
                                    text = text.concat(((TextLeaf)cell2).getText());
                                }
                            }
                            continue;
                        }
                        text = text.concat(getTextOf(sub, doc));
                    }
                }
                // Same row ending rule as appendTextOf: a final carriage return at the last column
                // becomes a newline.
                if (i == column2 && text.length() > 0 && text.endsWith("\r"))
                    text = new StringBuilder(String.valueOf(text.substring(0, text.length() - 1))).append("\n").toString();
            }
        }
        return text;
    }

    /**
     * Returns, in row order, the key cell and the non-null text runs of each group row that has no
     * nested region. Nested regions are walked depth first.
     */
    public static ArrayList collectElements(RegionShape sub, DocumentModel doc)
    {
        ArrayList list = new ArrayList();
        collectFromRegion(sub, doc, list);
        return list;
    }

    private static void collectFromGroup(DocumentModel doc, ArrayList list, RowSpanElement element) {
        DoorData sheet = element.getSheet();
        int startRow = element.getStartRow(null);
        int end = element.getEndRow(null);
        // The end row is exclusive here as well.
        for (; startRow < end; startRow++) {
            FtRangeAttr info = (FtRangeAttr)CellLookup.getValueAt(sheet, startRow, 0);
            int doorId = ShortPairTable.lookup(info.getKeyValue(), 16048);
            RegionShape sub = (RegionShape)doc.getDocument().getEntry(89, doorId);
            if (sub == null) {
                // The key cell goes in first, followed by its row's runs, so every row's entries
                // start with its key.
                list.add(info);
                int columnCount = CellLookup.getValueCount(sheet, startRow);
                for (int i = 0; i < columnCount; i++) {
                    TextRun run = (TextRun)CellLookup.getValueAt(sheet, startRow, i + 1);
                    if (run != null) {
                        list.add(run);
                    }
                }
                continue;
            }
            collectFromRegion(sub, doc, list);
        }
    }

    private static void collectFromRegion(RegionShape shape, DocumentModel doc, ArrayList list)
    {
        int row1 = shape.getTopRow();
        int row2 = shape.getLevel7();
        int column1 = shape.getLayer();
        // Unlike the text readers, the column bound here is not reduced by 1.
        int column2 = shape.getRotation();

        SheetModel2 source = TableHelper.getSheetAt(doc, shape.getSheetIndex());
        for (int row = row1; row <= row2; row++) {
            for (int column = column1; column <= column2; column++) {
                Object value = TableHelper.getCellObject(source, row, column);

                if (value instanceof RowSpanElement) {
                    collectFromGroup(doc, list, (RowSpanElement)value);
                }
            }
        }
    }

    // Reads the border, fill and diagonal settings of the sheet's style; defaults when it has none.
    public static StyleInfo createStyleInfo(SheetModel2 sheet) {
        StyleInfo info = new StyleInfo();

        CellStyle2 source = sheet.getSheet().getSheetFlags().getFormatTable().getStyle(sheet.getActiveIndex());

        DoorData doors = sheet.getDoorData();
        if (source != null) {

            info.topStyle = source.topStyle;
            info.topColor = source.topColor;
            info.topWidth = source.topWidth;
            info.bottomStyle = source.bottomStyle;
            info.bottomColor = source.bottomColor;
            info.bottomWidth = source.bottomWidth;

            info.fillIndex = source.fillIndex;
            info.fillColor = source.fillColor;
            info.fillAlpha = source.fillAlpha;

            info.shadeIndex = source.shadeIndex;
            info.shadeColor = source.shadeColor;
            info.shadeAlpha = source.shadeAlpha;

            info.diagonalStyle = source.diagonalStyle;
            info.diagonalColor = source.diagonalColor;
            info.diagonalWidth = source.diagonalWidth;

            info.insideStyle = source.insideStyle;
            info.insideColor = source.insideColor;
            info.insideWidth = source.insideWidth;

            // The diagonal and back-diagonal line settings come from keys 18 to 23 of group 203 in
            // the sheet's doors, not from the style. A missing value gives style -1, a null color,
            // or width 0.5.
            Object diagonalValue1 = doors.getValue(203, 18);
            Object diagonalValue2 = doors.getValue(203, 19);
            Object diagonalWidthValue = doors.getValue(203, 20);
            Object backDiagonalValue1 = doors.getValue(203, 21);
            Object backDiagonalValue2 = doors.getValue(203, 22);
            Object backDiagonalWidthValue = doors.getValue(203, 23);

            info.diagonalLineStyle = diagonalValue1 != null ? ((Integer)diagonalValue1).intValue() : -1;
            info.diagonalLineColor = diagonalValue2 != null ? TableHelper.toColor(((Integer)diagonalValue2).intValue()) : null;
            info.diagonalLineWidth = diagonalWidthValue != null ? ((Float)diagonalWidthValue).floatValue() : 0.5F;
            info.backDiagonalStyle = backDiagonalValue1 != null ? ((Integer)backDiagonalValue1).intValue() : -1;
            info.backDiagonalColor = backDiagonalValue2 != null ? TableHelper.toColor(((Integer)backDiagonalValue2).intValue()) : null;
            info.backDiagonalWidth = backDiagonalWidthValue != null ? ((Float)backDiagonalWidthValue).floatValue() : 0.5F;
        } else {
            // With no style, diagonalStyle and insideStyle are -1, but the line styles are 0, not
            // the -1 used for missing values above.
            info.topStyle = 0;
            info.topColor = null;
            info.topWidth = 0.5F;
            info.bottomStyle = 0;
            info.bottomColor = null;
            info.bottomWidth = 0.5F;

            info.fillIndex = 0;
            info.fillColor = null;
            info.fillAlpha = 0.5F;
            info.shadeIndex = 0;
            info.shadeColor = null;
            info.shadeAlpha = 0.5F;

            info.diagonalStyle = -1;
            info.insideStyle = -1;
            info.diagonalLineStyle = 0;
            info.diagonalLineColor = null;
            info.diagonalLineWidth = 0.5F;
            info.backDiagonalStyle = 0;
            info.backDiagonalColor = null;
            info.backDiagonalWidth = 0.5F;
        }

        return info;
    }

    public static void setCellBackground(DocumentModel doc, ShapeNode table, SheetModel2 sheet, int row, int column1, int column2, int shadeIndex, float shadeAlpha, Color shadeColor) {
        setCellBackgroundInRange(doc, table, sheet, row, column1, column2, shadeIndex, shadeAlpha, shadeColor, -1, null);
    }

    public static void setCellBackgroundInRange(DocumentModel doc, ShapeNode table, SheetModel2 sheet, int row, int column1, int column2, int shadeIndex, float shadeAlpha, Color shadeColor, int patShadeIndex, ColorScheme patShadeColor) {
        // A row outside 0 to rowCount - 1 is ignored without error.
        if (row < 0 || row > table.getRowCount() - 1) {

            return;
        }

        PageLayout run = table.getCellAt(row, column1);
        if (run != null) {
            CellRange range = run.getRange();
            // When a merged cell crosses the left edge, the range starts after it, so a cell that
            // is only partly selected is left unchanged.
            if (range.getStartColumn() < column1) {
                column1 = range.getEndColumn() + 1;
            }
        }

        PageLayout run1 = table.getCellAt(row, column2);
        if (run1 != null) {
            CellRange range = run1.getRange();
            // Likewise, a merged cell crossing the right edge is left out by ending the range
            // before it.
            if (range.getEndColumn() > column2) {
                column2 = range.getStartColumn() - 1;
            }
        }

        // Mode 2 edits the cell styles kept in the sheet itself.
        boolean sheetMode = doc.getViewSettings().getMode() == 2;
        for (int column = column1; column <= column2; column++) {
            PageLayout run2 = table.getCellAt(row, column);
            if (run2 != null) {
                CellRange range = run2.getRange();

                if (sheetMode) {

                    CellStyle style = StyleUtil.getCellStyleCopyInSheet(sheet, row, column);
                    style.shadeSet = true;
                    style.shadeIndex = shadeIndex;
                    style.shadeColor = shadeColor;
                    style.shadeAlpha = shadeAlpha;
                    style.shadePatternIndex = patShadeIndex;
                    style.shadePatternColor = patShadeColor;
                    StyleUtil.setCellStyleInSheet(doc, sheet, row, column, style);
                } else {
                    // Outside sheet mode the style is read and written at the merged range's
                    // top-left cell, so every column of one merge writes to the same cell.
                    CellStyle2 style = TableHelper.copyCellStyle(sheet, range.getStartRow(), range.getStartColumn());
                    style.shadeSet = true;
                    style.shadeIndex = shadeIndex;
                    style.shadeColor = shadeColor;
                    style.shadeAlpha = shadeAlpha;

                    // The pattern index and color only reach the sheet-mode style. Here only the
                    // plain shade is set.
                    applyCellStyleWithUndo(doc, sheet, range.getStartRow(), range.getStartColumn(), style);
                }
            }
        }
    }

    public static void setCellShade(DocumentModel doc, ShapeNode table, SheetModel2 sheet, int row, int column1, int column2, int fillIndex, float fillAlpha, Color fillColor) {
        setCellShadeInRange(doc, table, sheet, row, column1, column2, fillIndex, fillAlpha, fillColor, -1, null);
    }

    public static void setCellShadeInRange(DocumentModel doc, ShapeNode table, SheetModel2 sheet, int row, int column1, int column2, int fillIndex, float fillAlpha, Color fillColor, int patFillIndex, ColorScheme patColor) {
        if (row < 0 || row > table.getRowCount() - 1) {

            return;
        }

        PageLayout run = table.getCellAt(row, column1);
        if (run != null) {
            CellRange range = run.getRange();
            // Edges are trimmed around partly selected merged cells, the same as for shading.
            if (range.getStartColumn() < column1) {
                column1 = range.getEndColumn() + 1;
            }
        }

        PageLayout run1 = table.getCellAt(row, column2);
        if (run1 != null) {
            CellRange range = run1.getRange();
            if (range.getEndColumn() > column2) {
                column2 = range.getStartColumn() - 1;
            }
        }

        // Mode 2 edits the cell styles kept in the sheet itself.
        boolean sheetMode = doc.getViewSettings().getMode() == 2;
        for (int column = column1; column <= column2; column++) {
            if (table.getCellAt(row, column) != null) {

                if (sheetMode) {

                    CellStyle style = StyleUtil.getCellStyleCopyInSheet(sheet, row, column);
                    style.fillSet = true;
                    style.fillIndex = fillIndex;
                    style.fillColor = fillColor;
                    style.fillAlpha = fillAlpha;
                    style.fillPatternIndex = patFillIndex;
                    style.fillPatternColor = patColor;
                    StyleUtil.setCellStyleInSheet(doc, sheet, row, column, style);
                } else {
                    // Unlike the shading path, this copies the style at the given row and column,
                    // not at the merge's top-left cell.
                    CellStyle2 style = TableHelper.copyCellStyle(sheet, row, column);
                    style.fillSet = true;
                    style.fillIndex = fillIndex;
                    style.fillColor = fillColor;
                    style.fillAlpha = fillAlpha;

                    applyCellStyleWithUndo(doc, sheet, row, column, style);
                }
            }
        }
    }

    // Registers a new table region with the document and returns its index among the doors.
    public static int addRegion(long offset, int row1, int column1, int row2, int column2, int flow, WpDocument doc) {
        if (doc.getDrawings() == null) {
            doc.setDrawings(new ArrayList());
        }

        ShapeNode shape = new RegionShape(offset, row1, column1, row2, column2, flow);
        // The index is read before attachTo and addTable register the shape.
        int index = doc.getDocument().indexOfValue(89, shape);
        shape.setDocument(doc);

        shape.setAlignParams(new AlignParams(shape));
        shape.getSelectedShapes();

        TableHelper.addTable(doc, shape);
        return index;
    }

    /**
     * Inserts len rows above or below row where, and copies to them the styles, row heights,
     * alignments and merges of the len rows starting at row1.
     */
    public static void applyRegionFormat(DocumentModel doc, ShapeNode shape, int row1, int where, int len, boolean above) {
        Vector mergeCellList = new Vector();
        CellStyle2[][] styles = new CellStyle2[len][shape.getColumnCount()];

        float[] heights = new float[len];
        boolean[] fixedHeights = new boolean[len];
        boolean[] autoFits = new boolean[len];
        int[] aligns = new int[len];
        int[] vAligns = new int[len];

        // The state is captured before any row is inserted, since the insert moves the source
        // rows.
        collectRowState(doc, shape, row1, where, len, mergeCellList, styles, heights, fixedHeights, autoFits, aligns, vAligns, above);

        CellFormatter formatter = ((DocumentHelper2.hasComponentAt(6, doc))) ?
                (CellFormatter)doc.getHandler(6) : null;
        ArrayList indexes = null;

        ContainerNode oldRow = shape.getRowAt(where);
        // New rows go at the start of the reference row when above is set, and at its end
        // otherwise.
        long pos = above ? oldRow.getStart() : oldRow.getEnd();

        long length = oldRow.getEnd() - oldRow.getStart();
        try {
            // Everything up to endBatch is one batch. The finally block closes it even if a step
            // throws.
            doc.beginBatch();
            TextEvent oldRun = newRangeAt(doc, pos, length, 1);
            TextEvent newRun = null;

            if (doc.isRecording()) {
                // The second range is made only while recording, so newRun stays null otherwise.
                newRun = newRangeAt(doc, pos, length, 2);

                // Recording pairs the 9/0 command here with the 9/1 command after the rows are
                // rebuilt.
                doc.fireCommand(new ActionCommand(shape, newRun, 9, 0));
                if (formatter != null) {
                    indexes = new ArrayList();
                    doc.fireCommand(new BorderUndo(formatter, indexes, false));
                }
            }

            insertTableRows(doc, shape, where, len, above, oldRun, newRun);

            // The array holds {where, 0, len, 0}: the reference row and the number of rows added.
            int[] array = {where, 0, len, 0};
            shiftTrailingCells(doc, shape, array, above);

            applyDoorSplits(doc, shape, mergeCellList, oldRun, newRun);
            applyRowStyles(doc, shape, where, styles, heights, fixedHeights, autoFits, aligns, vAligns, above);

            // Rows are laid out before merges are rebuilt, and list indexes are collected after
            // both.
            TableHelper.layoutTableRows(shape);
            rebuildMerges(doc, shape);

            if (indexes != null) {
                long[] indexArray = {1, 0, pos, pos + length};

                ListNumbering.collectListIndexes(doc, indexes, indexArray);
            }

            if (doc.isRecording()) {
                doc.fireCommand(new ActionCommand(shape, oldRun, 9, 1));
            }

            applyCellUpdate(doc, shape, oldRun);
        } finally {

            doc.endBatch();
        }

    }

    private static void applyRowStyles(DocumentModel doc, ShapeNode shape, int pos, CellStyle2[][] styles, float[] heights, boolean[] fixedHeights, boolean[] autoFits, int[] aligns, int[] vAligns, boolean rowAbove) {
        int len = styles.length;
        // Below-mode rows start one after the reference row. This must match the choice in
        // insertTableRows.
        int row = (rowAbove) ? pos : (pos + 1);
        SheetModel2 sheet = TableHelper.getSheetAt(doc, shape.getSheetIndex());
        for (int i = 0; i < len; i++) {
            ContainerNode childRow = shape.getRowAt(row + i);
            restoreRowState(childRow, i, heights, fixedHeights, autoFits, aligns, vAligns);
            applyCellStyles(doc, sheet, styles, row, i);

        }
    }

    private static void applyCellStyles(DocumentModel doc, SheetModel2 sheet, CellStyle2[][] styles, int row, int i) {
        int columnCount = styles[i].length;
        for (int j = 0; j < columnCount; j++)
            applyCellStyleWithUndo(doc, sheet, row + i, j, styles[i][j]);
    }

    private static void restoreRowState(ContainerNode row, int i, float[] heights, boolean[] fixedHeights, boolean[] autoFits, int[] aligns, int[] vAligns) {
        LineStyle style = row.getLineStyle();
        style.setHeight(heights[i]);
        style.setFixed(fixedHeights[i]);
        style.setAutoFit(autoFits[i]);
        style.setAlign(aligns[i]);
        style.setVAlign(vAligns[i]);
    }

    private static void applyDoorSplits(DocumentModel doc, ShapeNode shape, Vector mergeCellList, TextEvent oldRun, TextEvent newRun) {
        int len = mergeCellList.size();
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                CellRange range = (CellRange)mergeCellList.get(i);
                mergeRangeWithStyles(doc, shape, range.getTopRow(), range.getLeftColumn(), range.getBottomRow(), range.getRightColumn(), false,
                        true, oldRun, newRun);
            }

        }
    }

    private static void collectRowState(DocumentModel doc, ShapeNode shape, int row1, int where, int len, Vector mergeCellList, CellStyle2[][] styles, float[] heights, boolean[] fixedHeights, boolean[] autoFits, int[] aligns, int[] vAligns, boolean rowAbove) {
        // Rows row1 to row1 + len - 1 are read, so row1 + len - 1 must be a row of the shape.
        int row2 = row1 + len - 1;
        SheetModel2 sheet = TableHelper.getSheetAt(doc, shape.getSheetIndex());
        for (int row = row1; row <= row2; row++) {
            ContainerNode containerRow = shape.getRowAt(row);
            fillCellArray(shape, sheet, row - row1, row1, styles);
            collectDoorDescriptors(row1, where, mergeCellList, rowAbove, containerRow, row);
            saveRowState(shape, containerRow, row - row1, heights, fixedHeights, autoFits, aligns, vAligns);
        }

    }

    private static void saveRowState(ShapeNode shape, ContainerNode containerRow, int i, float[] heights, boolean[] fixedHeights, boolean[] autoFits, int[] aligns, int[] vAligns) {
        LineStyle style = containerRow.getLineStyle();
        heights[i] = style.getHeight();
        fixedHeights[i] = style.isFixed();
        autoFits[i] = style.isAutoFit();
        aligns[i] = style.getAlign();
        vAligns[i] = style.getVAlign();
    }

    private static void fillCellArray(ShapeNode shape, SheetModel2 sheet, int rowIndex, int row1, CellStyle2[][] styles) {
        int len = shape.getColumnCount();
        for (int column = 0; column < len; column++) {
            styles[rowIndex][column] = TableHelper.copyCellStyle(sheet, rowIndex + row1, column);
        }
    }

    private static void collectDoorDescriptors(int row1, int where, Vector mergeCellList, boolean rowAbove, ContainerNode containerRow, int row) {
        // The last child of each row is not checked for merges.
        int len = containerRow.getEntryCount() - 1;

        for (int j = 0; j < len; j++) {
            PageLayout run = containerRow.getChildAt(j);
            if (run.isVisible()) {
                CellRange range = run.getRange();
                if (range.getRowCount() > 1 || range.getColumnCount() > 1) {
                    // Each merge gets a row index in the new rows: with row1 = 2, where = 5, and
                    // rows added below, source row 3 maps to 5 + 1 + 1 = 7.
                    int rowi = (rowAbove) ? (where + row - row1) : (where + 1 + row - row1);
                    int row2 = rowi + range.getRowCount() - 1;
                    mergeCellList.add(new CellRange(rowi, range.getLeftColumn(), row2, range.getRightColumn()));
                }
            }
        }
    }

    private static void insertTableRows(DocumentModel doc, ShapeNode shape, int row1, int len, boolean rowAbove, TextEvent oldRun, TextEvent newRun) {
        int index = shape.getSheetIndex();
        int column1 = shape.getColumnCount();
        ContainerNode whereRow = shape.getRowAt(row1);
        long pos = rowAbove ? whereRow.getStart() : whereRow.getEnd();

        // row2 is the first new row: where itself when above, else the row after it.
        int row2 = rowAbove ? row1 : (row1 + 1);
        int row3 = row2 + len - 1;

        ActionList actionList = insertRows(doc, index, row2, len);
        if (doc.isRecording()) {

            doc.fireCommand(actionList);
        }

        int n1 = shape.getLastRow();
        int n2 = n1 + len;

        if (doc.isRecording()) {
            doc.fireCommand(new ChartStyle(shape, n1, n2, 1));
            // Each new row adds one position per column, so the affected length is column1 * len.
            doc.fireCommand(new CellCommand(doc, pos, column1 * len, 0));
        }
        // The end row is set before the rows are filled, so the shape already counts the new rows.
        shape.setEndRow(n2);

        doc.markDirty(pos, column1 * len, true);

        ContainerNode[] array = new ContainerNode[len];
        for (int row = row2; row <= row3; row++)
            array[row - row2] = new CellRun(shape);
        shape.fillRows(doc, row2, 0, array, oldRun, newRun);

        DoorData sheet = TableHelper.getDoorsAt(index, doc);
        for (int i = row2; i <= row3; i++) {
            PageLayout[] row = new PageLayout[column1];
            for (int j = 0; j < column1; j++) {
                CellRange range = new CellRange(i, j, i, j);
                TableSegment run = new TableSegment(array[i - row2], range);
                row[j] = run;
                run.setData(createFormulaCell(sheet, doc, pos, null, null));
                // Each new cell takes the next document position, one per cell, starting at the
                // insertion point.
                pos += 1;
            }

            array[i - row2].fillRows(doc, 0, 0, row, oldRun, newRun);
        }
    }

    public static float getRowHeight(ShapeNode shape, TextFrame frame, TextEditor editor) {
        float[] rowHeights = getRowHeights(shape);

        float height = 0.0F;
        for (int row = 0; row < rowHeights.length; row++) {
            // Spacing is added for every row. A row with a stored height of 0 also gets its
            // measured height.
            height += rowHeights[row] + shape.getBorderStyle().getSpacing();

            if (rowHeights[row] == 0.0F) {
                height += TableHelper.getRowHeight(shape, frame, editor, row);
            }
        }
        return height;
    }
}
