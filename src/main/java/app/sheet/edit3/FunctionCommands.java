package app.sheet.edit3;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.FtRangeAttr;
import app.border2.BorderResolver;
import app.border2.TableHelper;
import app.comment.nav.CommentSorter;
import app.contentcontrol.ContentControls;
import app.border.BorderUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.DocumentPane;
import app.editor.input.DocumentViewUtils;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.format2.TableSpec;
import app.layout.align.BorderApplier;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.sheet.edit4.RangeEditor;
import app.text.layout3.RulerIndentMarker;
import app.style.BorderFormatter;
import app.style.CellEditorPanel;
import app.style2.AttrStyleManager;
import app.style2.OffsetArea;
import app.text.layout3.CheckBoxUtility;
import app.text.layout3.LayoutContainer;
import app.text.layout3.LayoutLocator;
import app.text.layout3.LayoutShape;
import app.text.layout3.PageLayout3;
import app.text.table.CaptionConstants;
import app.track.MarkRangeUpdater;
import app.writer.crossref.CrossRefHandler;
import app.writer.layout.spacing.TextSpacingAdjuster;
import app.writer.link.LinkRemover;
import doc.api.table.edit.RangeStyleBuilder;
import app.geom.render.Bounds;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import game.commonkit.ShapeObjectUtils;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.MessageBox;
import app.command.DocumentGuard;
import app.contentcontrol.SdtController;
import app.contentcontrol.SelectionGuard;
import app.doc.layout.DocumentHelper2;
import app.layout.page.ContainerNode;
import app.ui.shape.MarkManager;
import app.ui.shape.ShapeElement;
import emo.interfaces.graphics.IShapeMediator;
import java.util.ArrayList;
import emo.doors.CellRange;
import app.chart.style2.PositionRegistry;
import app.layout.page.ObjectStyle;
import app.border2.CursorFinder;
import app.comment.StylePanel2;
import emo.system.ActionManager;
import app.shape.draw.TextFormatUtils;
import emo.ebeans.InstantBar;
import emo.system.link.ClipItem;
import app.sheet.style.StyleUtil;
import app.editor.input.FormatController;
import app.editor.input.LockedTextHelper;
import app.doc.layout.controls.ControlLocks;
import app.table.tools.TableLocator;
import app.table.tools.ZoomHelper;
import app.model.table.view.ViewState;
import app.jalsalio.JalsaLioData;
import app.view.layout.SheetContext;
import app.border2.CalcContext;
import app.border.util.CursorLocator;
import sheet.edit.Command;
import app.barcode.SolidObjectModel;
import app.sort.SortOperation;
import app.editor.task.TaskPaneHelper;
import app.dropdown.FormulaBar;
import app.shape.draw.ShapeUtil;
import app.sheet.edit4.TableObject;
import app.attributes.RangeAttributes;
import app.attributes.RangePaster;
import app.commands.CellRefAction;
import game.commonkit.ReflectUtil;
import emo.file.ole.OleObject;
import java.util.Vector;
import app.doc.util.EditorStates;
import app.editor.doc.LayoutInvalidator;
import app.style2.WpDocument;
import app.editor.input.TableCaret;
import app.editor.input.TableRepainter;
import emo.interfaces.graphics.ShapeModel;
import app.chart.style2.LineWidthManager;
import app.frame.ShapeMediators;
import app.model.doc.element.FloatingTable;
import app.model.table.cell.Row;
import app.model.table.cell.TableProperties;
import app.model.table.format.TableFormat;
import app.sheet.edit4.paste.PasteState;
import app.commands.PropertyChangeAction;
import app.sheet.edit4.undo.BorderUndoEdit;
import app.commands.ShiftCellsCommand;
import app.sheet.edit4.undo.TableUndoEdit;
import app.layout.flow.GeometryUtil;
import app.sheet.layout.TableLayout;
import app.tools.table.SelectionRanges;
import app.tools.table.TableFormats;
import app.undo.edit.UndoEdit;
import java.awt.Color;
import emo.interfaces.spreadsheet.SheetStorage;
import app.file.DocumentFlags;
import app.settings.table.Defaults;
import app.clip.paste.ClipPaster;
import app.commands.ActionCommand;
import app.layout.flow.LayoutRow;
import app.layout.flow.TextFrame;
import app.table.util.CellRangeHelper;
import app.table.util.FrameHelper;
import app.table.util.TableCellHelper;
import app.text.edit.hooks.EditHooks;
import app.barcode.ShapeEditor;
import app.text.layout3.LayoutUtils;
import app.editor.input.CaretPainter;
import app.chart.style.ColorPalette;
import doc.api.table.edit.EditInfo;
import doc.api.table.view.TableFrame;
import doc.api.text.base.AlignParams;
import doc.api.text.base.CaretModel;
import doc.api.text.view.RootView;
import doc.api.text.view.ViewList;
import java.awt.Graphics;
import java.awt.Rectangle;
import javax.swing.JComponent;
import app.api.model.caret.Caret;
import app.attrs.BitMaskUtil;
import app.editor.view.EditorView;
import app.editor.view.ViewTypes;
import app.field.core.FieldUtil;
import app.field.nav.FieldNavigator;
import app.sheet.table.actions.TableActionUtil;
import app.text.table.TableSelection;
import app.text.table.TableState;
import app.text.table.TableUtil;
import game.commonkit.ObjectNames;
import game.commonkit.ReferenceUtil;
import emo.interfaces.spreadsheet.CellData;

import app.layout.pagestate.TextFlowEditor;
import app.geom.render.LayoutNode;
import app.chart.style2.ShapeStyle;
import app.border2.BorderHelper;
import app.barcode.ShapeLayoutUtil;
import java.awt.Point;
import java.awt.geom.Point2D;
import app.format2.CellStyle;
import app.format2.border.BorderSettings;
import app.text.border.para.ParagraphBorderHelper;
import game.commonkit.DlgUtility;

public class FunctionCommands implements RangeStyleBuilder {

    @Override
    public boolean startEdit(TextEditor editor, int rangeType) {
        return editor.getEditManager().startEdit(editor, rangeType);
    }

    @Override
    public void endEdit(TextEditor editor, int rangeType) {
        editor.getEditManager().endEdit(editor, rangeType);
    }

    @Override
    public void setEditing(TextEditor editor, boolean newLine) {
        editor.getEditManager().setEditing(editor, newLine);
    }

    @Override
    public int countRows(TextEditor editor, int startRow, char code) {
        return TableTextConverter.countLinesForChar(editor, startRow, code);
    }

    @Override
    public int countRowsAtCursor(TextEditor editor, char code) {
        return TableTextConverter.countLinesAtCursor(editor, code);
    }

    @Override
    public ShapeNode insertTable(TextEditor editor, long offset, TableSpec spec, boolean beforeInline, boolean cellSelect) {
        if (!startEdit(editor, 1023)) {
            return null;
        }

        editor.beginEdit();
        if (!beforeInline) {
            editor.finishComposition();
        }
        DocumentModel model = editor.getDocument();

        // 删除选中的内容
        long viewStart = editor.getSelectionStart();
        long viewEnd = editor.getSelectionEnd();
        long viewLength = viewEnd - viewStart;
        if (model != null && ContentControls.canRemove(editor, viewStart, viewEnd)) {
            model.removeText(viewStart, viewLength);
        }

        CellFormat format = model.getEditor();
        AttributeSet2 attrs;

        if (format.isFieldStart(model.getLeafElement(offset).getCellRef())) {
            // 如果插入位置的是fld起始字符 则将插入位置从fld起始位置到fld结束位置之间
            offset += 1;
        }

        // 校验表格嵌套层数
        boolean reachMaxLevel = true;
        ShapeNode highNode = TableHelper.findTableContaining(model, offset);
        if (highNode != null) {
            for (int i = 0; i < 7; i++) {
                highNode = (ShapeNode) highNode.getParentNode();
                if (highNode == null) {
                    reachMaxLevel = false;
                    break;
                }
            }
            if (reachMaxLevel) {
                MessageBox.show("示例软件", -2, -1, "该单元格内嵌表格数量已到上限");
                return null;
            }
        }

        boolean insertPara = false;
        long oldOffset = offset;

        int appType = editor.getAppType();
        if ((appType == 2 || appType == 3)) {
            if (TableHelper.getTableAt(offset - 1, model) != null) {
                //当上一个字符是表格，添加一个回车，并返回偏移
                model.insertString(offset, "\n", null);
                offset++;
                insertPara = true;
            }
        }

        //插入位置的左边是否有表格
        boolean hasLeftTable = TableHelper.hasTableBefore(model, offset);
        boolean insertPos = ((CommentSorter) model.getHandler(3)).contains(offset, offset);
        TextRun style = model.getParagraphAt(offset);
        boolean startParagraphBegin = false;
        if (style.getStartOffset(model) == offset) {
            startParagraphBegin = true;
        }
        CellRef ref;
        // 不在段首时先换行再插入表格
        if (insertPos && !hasLeftTable && !startParagraphBegin) {
            model.insertString(offset, "\n", null);
            offset = offset + 1;
        }
        ref = style.getCellRef();
        attrs = new AttributeSet2(ref, model);
        if (format.getBoxBorder(attrs) != null) {
            format.setBoxBorder(attrs, null);
        }

        if (format.getTopBorder(attrs) != null) {
            format.setTopBorder(attrs, null);
        }

        if (format.getLeftBorder(attrs) != null) {
            format.setLeftBorder(attrs, null);
        }

        if (format.getBottomBorder(attrs) != null) {
            format.setBottomBorder(attrs, null);
        }

        if (format.getRightBorder(attrs) != null) {
            format.setRightBorder(attrs, null);
        }

        if (format.getQuaternaryArray(attrs) != null) {
            format.setQuaternaryArray(attrs, null);
        }

        int tEscapement = format.getAttr297(attrs);
        float sub = format.getEscapementOffset(attrs);
        boolean sc = format.isEscapementScaled(attrs);
        float fontSize = format.getFontSize(attrs);
        boolean fc = format.isFontSizeScaled(attrs);
        if (tEscapement != 0) {
            format.setAttr297(attrs, 0);
        }

        if (format.getEscapementOffset(attrs) != 0.0F) {
            format.setEscapementOffset(attrs, 0.0F);
        }

        if (fontSize != 0.0F) {
            format.setFontSize(attrs, 0.0F);
        }

        format.setFontNames(attrs, null);
        spec.setParagraphAttributes(attrs);
        String str = model.getText(offset + 1, 1);
        ref = null;
        if (str != null && str.equals("\n")) {
            ref = editor.getDocument().getAttributesAt(offset + 1);
        } else {
            ref = editor.getDocument().getAttributesAt(offset);
        }

        attrs = new AttributeSet2(ref, model);
        float wpRate = format.getScaleRate(attrs);
        if (format.getFieldAt(model.getLeafElement(offset)) == null) {
            attrs.removeAttribute(51);
            attrs.removeAttribute(150);
        }

        attrs.removeAttribute(16428);
        CheckBoxUtility.getInstance().applyDefaults(attrs, model);
        spec.setTextAttributes(attrs);
        boolean paperSwitched = false;

        if (SelectionUtil.getArea(offset) == 0) {
            ShapeNode shape = TableHelper.getTableAt(offset, model);
            if (shape != null) {
                PageLayout pr = shape.getCellAtOffset(offset, model);
                if (pr.getCellProperties().isMerged()) {
                    if (MessageBox.prompt("w50949") != 0) {
                        return null;
                    }
                    RangeEditor.splitCell(model, shape, pr);
                }
                if (editor.getAppType() == 0 && (pr.getCellProperties().getTextDirection() > 0 && pr.getCellProperties().getTextDirection() < 4 || pr.getCellProperties().getTextDirection() == 7)) {
                    paperSwitched = true;
                }
            } else {
                //表格不存在时，按插入位置的文本类型判断
                int textType = BorderResolver.getTextType(model, offset);
                if (textType != 0 && textType != 4) {
                    paperSwitched = true;
                }
            }
        }

        int isauto = spec.getWidthType();
        float tw = spec.getColumnWidth();
        int maxTwips = spec.getColumnCount();
        AppContext2 appContext = editor.getMainControl();
        float appWrapWidth;
        //宽度类型为0且指定了列宽时，按列宽计算表格宽度
        if (isauto == 0 && tw > 0.0F) {
            appWrapWidth = tw * maxTwips;
            if (!appContext.getOptions().isDefaultUnit()) {
                TableHelper.convertWidth(appWrapWidth, appContext.getOptions().getMeasureUnit());
            }
        } else {
            ShapeNode prevShape = TableHelper.getTableAt(offset - 1, model);
            if (prevShape != null) {
                float tw2 = prevShape.getWidth();
                float wrapWidth = RulerIndentMarker.getWrapWidth(editor, offset);
                float tl = prevShape.getLayoutState().getBorderWidths().left;
                float tr = prevShape.getLayoutState().getBorderWidths().right;
                if (Math.abs(tw2 - wrapWidth + prevShape.getLayoutState().getLeftSpacing() + prevShape.getLayoutState().getRightSpacing() + tl / 2.0F + tr / 2.0F) < 1.0F) {
                    appWrapWidth = tw2;
                } else {
                    appWrapWidth = wrapWidth;
                }
            } else {
                appWrapWidth = RulerIndentMarker.getWrapWidth(editor, offset);
            }
        }

        int st = model.getLayoutCache().insert(offset, false);
        int end = model.getLayoutCache().insert(offset, true);
        boolean inCellEditor = editor.getParent() instanceof CellEditorPanel;
        boolean captionSelected = CrossRefHandler.isCaptionMode(editor);
        CellRef inputRef = editor.getInputAttributes();
        ((TextSpacingAdjuster) model.getHandler(21)).insertText(editor, offset, String.valueOf('\u000b'), inputRef);
        ShapeNode shap = createTable(editor, offset, inputRef, spec, null, appWrapWidth, TableHelper.getTableAt(offset, model) != null);
        float insertFontSize;
        if (!fc) {
            insertFontSize = (float) (fontSize * 1.3333333333333333);
        } else {
            insertFontSize = (float) (fontSize * wpRate * 1.3333333333333333);
        }

        float appEscapedFontSize;
        if (tEscapement == 2) {
            if (!sc) {
                appEscapedFontSize = (float) (sub * 1.3333333333333333);
            } else {
                appEscapedFontSize = (float) (sub * wpRate * 1.3333333333333333);
            }
        } else {
            appEscapedFontSize = 0.0F;
        }

        shap.getLayoutState().setTopOffset(appEscapedFontSize + insertFontSize);
        if (shap != null && shap.getParentNode() != null) {
            int[] prevStyle = ((ShapeNode) shap.getParentNode()).getLayoutState().getBuiltInStyle();
            if (prevStyle[0] <= 105 && prevStyle[0] > 0) {
                boolean print = model.isTrackChanges();
                model.setTrackChanges(false);
                BorderFormatter.formatTable(shap, new AttributeSet2(), (AttrStyleManager) model.getEditor(), model, null, true);

                model.setTrackChanges(print);
            }
        }

        ContentControls.updateControlRange(model, offset, 1L, 0);
        int[] cl = spec.getStyleIds();
        if (shap != null && paperSwitched) {
            shap.getLayoutState().setVertical(paperSwitched);
            AttributeSet2 atr = new AttributeSet2();
            format.setVertical(atr, paperSwitched);
            FtRangeAttr fa = (FtRangeAttr) shap.getAttributeHolder();
            fa.applyAttributes(atr, model.getDocument());
        }

        int textType;
        textType = BorderResolver.getTextType(model, offset);
        if (shap != null && textType == 4) {
            long[] posArray = new long[]{1L, 0L, shap.getStart(), shap.getEnd()};
            DocumentViewUtils.updateTextBox(editor, posArray, textType);
        }

        boolean isEmpty = false;
        ShapeNode prevTable = TableHelper.getTableAt(shap.getStart() - 1L, model);
        if (prevTable != null && TableHelper.canMergeTables(prevTable, shap) && cl[0] == prevTable.getLayoutState().getStyleIds()[0]) {
            shap = RangeEditor.mergeSheetsInto(editor, model, prevTable, shap);
            isEmpty = true;
        }

        if (cl != null && cl[0] != 0) {
            BorderApplier.applyStyle(editor, cl, false, shap);
            RangeEditor.refreshTable(shap);
        }

        if (!inCellEditor && captionSelected && (offset < 1152921504606846976L || offset >= 5764607523034234880L)) {
            offset = ((CrossRefHandler) model.getHandler(17)).insertCaption(CaptionConstants.labels[3], editor, offset);
        }

        if (!inCellEditor && (offset < 1152921504606846976L || offset >= 5764607523034234880L) && !captionSelected) {
            ShapeNode nextShape = TableHelper.getTableAt(offset + 1L, model);
            ((CrossRefHandler) model.getHandler(17)).insertCaption(CaptionConstants.labels[3], editor, nextShape);
        }

        MarkRangeUpdater.update(model, st, end);
        model.getLayoutCache().removeMark(st);
        model.getLayoutCache().removeMark(end);
        boolean autoCorrection = false;
        if (((DocumentPane) editor).getInputMode() == -2) {
            autoCorrection = true;
        }

        editor.endEdit();
        long originalOffset = isEmpty ? prevTable.getEnd() : shap.getStart();
        if (PageLayout3.getInstance().findShape(LayoutLocator.getContainer(editor, offset), offset, true) != null) {
            originalOffset = isEmpty ? prevTable.getEnd() : (shap.getStart() > 0L ? shap.getStart() - 1L : 0L);
        }

        if (insertPara) {
            model.removeText(oldOffset, 1L);
        }

        editor.getCaret().moveTo(originalOffset, false);
        LayoutContainer container = LayoutLocator.getContainer(editor, originalOffset);
        LayoutShape inshape = PageLayout3.getInstance().findShape(container, originalOffset, true);
        if (inshape != null && inshape.getWrapType() == 1) {
            editor.getCaret().setInShape(true);
        }

        if (editor instanceof DocumentPane && ((DocumentPane) editor).isImeActive()) {
            ((DocumentPane) editor).getImeHandler().reset();
            ((DocumentPane) editor).getImeHandler().setRange(editor.getSelectionStart(), editor.getSelectionStart());
        }

        editor.setEditName("插入表格");
        LinkRemover.removeLinks(editor);
        if (!cellSelect && !autoCorrection) {
            appContext.getCommands().refresh(8388608);
        }

        this.endEdit(editor, 15);
        return shap;
    }


    /**
     * 在指定位置插入表格，不校验表格嵌套层数
     */
    public ShapeNode insertTextTable(TextEditor editor, long offset, TableSpec tableSpec, boolean beforeInline, boolean cellSelect) {
        startEdit(editor, 1023);
        editor.beginEdit();
        DocumentModel doc = editor.getDocument();

        // 删除选中的内容
        long firstVisibleIndex = editor.getSelectionStart();
        long lastVisibleIndex = editor.getSelectionEnd();
        long visibleLength = lastVisibleIndex - firstVisibleIndex;
        if (doc != null && ContentControls.canRemove(editor, firstVisibleIndex, lastVisibleIndex)) {
            doc.removeText(firstVisibleIndex, visibleLength);
        }

        CellFormat cellFormat = doc.getEditor();

        if (cellFormat.isFieldStart(doc.getLeafElement(offset).getCellRef())) {
            // 如果插入位置的是fld起始字符 则将插入位置从fld起始位置到fld结束位置之间
            offset += 1;
        }

        if (((CommentSorter) doc.getHandler(3)).contains(offset, offset)) {
            doc.insertString(offset, "\n", null);
            offset = offset + 1;
        }

        CellRef ref = doc.getParagraphAt(offset).getCellRef();
        AttributeSet2 attrs = new AttributeSet2(ref, doc);
        if (cellFormat.getBoxBorder(attrs) != null) {
            cellFormat.setBoxBorder(attrs, null);
        }

        if (cellFormat.getTopBorder(attrs) != null) {
            cellFormat.setTopBorder(attrs, null);
        }

        if (cellFormat.getLeftBorder(attrs) != null) {
            cellFormat.setLeftBorder(attrs, null);
        }

        if (cellFormat.getBottomBorder(attrs) != null) {
            cellFormat.setBottomBorder(attrs, null);
        }

        if (cellFormat.getRightBorder(attrs) != null) {
            cellFormat.setRightBorder(attrs, null);
        }

        if (cellFormat.getQuaternaryArray(attrs) != null) {
            cellFormat.setQuaternaryArray(attrs, null);
        }

        if (cellFormat.getAttr297(attrs) != 0) {
            cellFormat.setAttr297(attrs, 0);
        }

        if (cellFormat.getEscapementOffset(attrs) != 0.0F) {
            cellFormat.setEscapementOffset(attrs, 0.0F);
        }

        if (cellFormat.getFontSize(attrs) != 0.0F) {
            cellFormat.setFontSize(attrs, 0.0F);
        }

        cellFormat.setFontNames(attrs, null);
        tableSpec.setParagraphAttributes(attrs);
        ref = editor.getDocument().getAttributesAt(offset);
        attrs = new AttributeSet2(ref, doc);
        if (cellFormat.getFieldAt(doc.getLeafElement(offset)) == null) {
            attrs.removeAttribute(51);
            attrs.removeAttribute(150);
        }

        attrs.removeAttribute(16428);
        CheckBoxUtility.getInstance().applyDefaults(attrs, doc);
        tableSpec.setTextAttributes(attrs);
        boolean vertical = false;
        if (SelectionUtil.getArea(offset) == 0) {
            ShapeNode shape = TableHelper.getTableAt(offset, doc);
            if (shape != null) {
                PageLayout pr = shape.getCellAtOffset(offset, doc);
                if (pr.getCellProperties().isMerged()) {
                    if (MessageBox.prompt("w50949") != 0) {
                        return null;
                    }
                    RangeEditor.splitCell(doc, shape, pr);
                }

                if (editor.getAppType() == 0 && pr.getCellProperties().getTextDirection() > 0 && pr.getCellProperties().getTextDirection() < 4) {
                    vertical = true;
                }
            } else {
                //表格不存在时，按插入位置的文本类型判断
                int textType = BorderResolver.getTextType(doc, offset);
                if (textType != 0 && textType != 4) {
                    vertical = true;
                }
            }
        }

        int isauto = tableSpec.getWidthType();
        float tw = tableSpec.getColumnWidth();
        int maxTwips = tableSpec.getColumnCount();
        AppContext2 appContext = editor.getMainControl();
        float appWrapWidth;
        //宽度类型为0且指定了列宽时，按列宽计算表格宽度
        if (isauto == 0 && tw > 0.0F) {
            appWrapWidth = tw * maxTwips;
            if (!appContext.getOptions().isDefaultUnit()) {
                TableHelper.convertWidth(appWrapWidth, appContext.getOptions().getMeasureUnit());
            }
        } else {
            ShapeNode prevShape = TableHelper.getTableAt(offset - 1, doc);
            if (prevShape != null) {
                float tw2 = prevShape.getWidth();
                float wrapWidth = RulerIndentMarker.getWrapWidth(editor, offset);
                float tl = prevShape.getLayoutState().getBorderWidths().left;
                float tr = prevShape.getLayoutState().getBorderWidths().right;
                float leftMargin = prevShape.getLayoutState().getLeftSpacing();
                float rightMargin = prevShape.getLayoutState().getRightSpacing();
                int le = doc.getEditor().getCompatibilityMode((CellRef) doc);
                if (Math.abs(tw2 - wrapWidth + leftMargin + rightMargin + tl / 2.0F + tr / 2.0F) < 1.0F) {
                    appWrapWidth = tw2;
                } else if (le < 15) {
                    appWrapWidth = wrapWidth;
                } else {
                    appWrapWidth = wrapWidth - leftMargin - rightMargin - tl / 2.0F - tr / 2.0F;
                }
            } else {
                appWrapWidth = RulerIndentMarker.getWrapWidth(editor, offset);
            }
        }

        boolean inCellEditor = editor.getParent() instanceof CellEditorPanel;
        boolean captionSelected = CrossRefHandler.isCaptionMode(editor);
        if (!inCellEditor && captionSelected && (offset < 1152921504606846976L || offset >= 5764607523034234880L)) {
            offset = ((CrossRefHandler) doc.getHandler(17)).insertCaption(CaptionConstants.labels[3], editor, offset);
        }

        ref = editor.getInputAttributes();
        ((TextSpacingAdjuster) doc.getHandler(21)).insertText(editor, offset, String.valueOf('\u000b'), ref);
        ShapeNode shape = createTable(editor, offset, ref, tableSpec, null, appWrapWidth, TableHelper.getTableAt(offset, doc) != null);

        ContentControls.updateControlRange(doc, offset, 1L, 0);
        int[] cl = tableSpec.getStyleIds();

        boolean isEmpty = false;
        ShapeNode previousShape = TableHelper.getTableAt(shape.getStart() - 1L, doc);
        if (cl != null && cl[0] != 0) {
            BorderApplier.applyStyle(editor, cl, false, shape);
            RangeEditor.refreshTable(shape);
        }

        if (!inCellEditor && (offset < 1152921504606846976L || offset >= 5764607523034234880L) && !captionSelected) {
            ShapeNode nextShape = TableHelper.getTableAt(offset + 1L, doc);
            ((CrossRefHandler) doc.getHandler(17)).insertCaption(CaptionConstants.labels[3], editor, nextShape);
        }

        if (shape != null && vertical) {
            shape.getLayoutState().setVertical(vertical);
            AttributeSet2 atr = new AttributeSet2();
            doc.getEditor().setVertical(atr, vertical);
            FtRangeAttr bf = (FtRangeAttr) shape.getAttributeHolder();
            bf.applyAttributes(atr, doc.getDocument());
        }

        boolean autoCorrection = false;
        if (((DocumentPane) editor).getInputMode() == -2) {
            autoCorrection = true;
        }

        editor.endEdit();
        long shapeDesStart = isEmpty ? previousShape.getEnd() : shape.getStart();
        if (PageLayout3.getInstance().findShape(LayoutLocator.getContainer(editor, offset), offset, true) != null) {
            shapeDesStart = isEmpty ? previousShape.getEnd() : (shape.getStart() > 0L ? shape.getStart() - 1L : 0L);
        }

        editor.getCaret().moveTo(shapeDesStart, false);
        LayoutContainer container = LayoutLocator.getContainer(editor, shapeDesStart);
        LayoutShape inshape = PageLayout3.getInstance().findShape(container, shapeDesStart, true);
        if (inshape != null && inshape.getWrapType() == 1) {
            editor.getCaret().setInShape(true);
        }

        if (editor instanceof DocumentPane && ((DocumentPane) editor).isImeActive()) {
            ((DocumentPane) editor).getImeHandler().reset();
            ((DocumentPane) editor).getImeHandler().setRange(editor.getSelectionStart(), editor.getSelectionStart());
        }

        LinkRemover.removeLinks(editor);
        if (!cellSelect && !autoCorrection) {
            appContext.getCommands().refresh(8388608);
        }

        this.endEdit(editor, 15);
        return shape;
    }

    @Override
    public ShapeNode createTable(TextEditor texteditor, long offset, CellRef ref, TableSpec tableSpec, Bounds bounds, float wrapWidth, boolean beforeInline) {
        return RangeEditor.insertTable(texteditor, offset, ref, tableSpec, bounds, wrapWidth, beforeInline);
    }

    @Override
    public void insertTableAtCursor(TextEditor editor, TableSpec tableSpec, boolean beforeInline) {
        ISolidObject[] selecteds = editor.getShapeMediator().getSelectedObjects();
        boolean cellSelect = false;
        if (selecteds != null && selecteds.length == 1 && editor.getActiveObject() == null) {
            if (selecteds[0].getObjectType() == 22) {
                selecteds = ShapeObjectUtils.getSelectedChildren(selecteds);
            }

            if (selecteds != null && selecteds[0].getDataByPointer() instanceof TextContent) {
                editor.finishComposition();
                TextContent tc = (TextContent) selecteds[0].getDataByPointer();
                editor.getShapeMediator().getView().beginEdit();
                editor = tc.getEditor();
                cellSelect = true;
            }
        }

        if (!DocumentViewUtils.isPositionVisible(editor.getSelectionStart(), editor)) {
            return;
        }

        long offset = editor.getSelectionStart();
        DocumentModel doc = editor.getDocument();
        boolean print = doc.isTrackChanges();

        try {
            boolean alter = false;
            if (print) {
                if (OffsetArea.getAreaBase(offset) == 5764607523034234880L) {
                    ISolidObject parent = BorderUtil.getObjectAt(doc, offset);
                    if (selecteds != null) {
                        ISolidObject rootParent = ShapeObjectUtils.getRootParent(parent);
                        if (rootParent != null && (rootParent.isOrganization() || rootParent.isJalsaLio())) {
                            alter = true;
                        }
                    }
                }

                if (SelectionUtil.isInObject(doc, offset) || alter) {
                    doc.setTrackChanges(false);
                }
            }

            insertTable(editor, EditorHelper.adjustOffset(doc, offset, -2), tableSpec, cellSelect, beforeInline);
        } finally {
            doc.setTrackChanges(print);
        }

    }

    @Override
    public void insertTextTableAtCursor(TextEditor editor, TableSpec tableSpec, boolean keepState, boolean skipTables) {
        ISolidObject[] selecteds = editor.getShapeMediator().getSelectedObjects();
        boolean cellSelect = false;
        if (selecteds != null && selecteds.length == 1 && editor.getActiveObject() == null) {
            if (selecteds[0].getObjectType() == 22) {
                selecteds = ShapeObjectUtils.getSelectedChildren(selecteds);
            }

            if (selecteds != null && selecteds[0].getDataByPointer() instanceof TextContent) {
                editor.finishComposition();
                TextContent tc = (TextContent) selecteds[0].getDataByPointer();
                editor.getShapeMediator().getView().beginEdit();
                editor = tc.getEditor();
                cellSelect = true;
            }
        }

        if (!DocumentViewUtils.isPositionVisible(editor.getSelectionStart(), editor)) {
            return;
        }

        long offset = editor.getSelectionStart();
        DocumentModel doc = editor.getDocument();
        if (skipTables) {
            // 跳过插入位置所在的表格
            for (ShapeNode shape = null; (shape = TableHelper.findTableContaining(doc, offset)) != null; offset = shape.getEnd()) {
                ;
            }
        }

        insertTextTable(editor, EditorHelper.adjustOffset(doc, offset, -2), tableSpec, cellSelect, keepState);
    }



    public void insertLine(TextEditor textEditor, long pos) {
        if (!checkAccess(textEditor, 1023)) {
            return;
        }

        if (!DocumentViewUtils.isPositionVisible(pos, textEditor)) {
            return;
        }

        textEditor.finishComposition();
        DocumentModel doc = textEditor.getDocument();

        ShapeNode aTable = textEditor.getCurrentSelectionInfo().getActiveTable();
        if (aTable == null) {
            aTable = TableHelper.getTableAt(pos, doc);
        }

        if (aTable == null) {
            return;
        }
        if (aTable.getLayoutState().isLocked()) {
            MessageBox.show("w11070");
            return;
        }
        textEditor.beginEdit();
        ContainerNode dRow = aTable.getRowAtOffset(pos, doc);
        int rowIndex = dRow.getPosition();
        long end = aTable.getEndOffset();
        long start = dRow.getStartTime();

        int styleIndex = EditorHelper.getStyleIndex(pos);
        ArrayList imeMarks = null;

        // Input in progress blocks the insert when the table end cannot be modified, unless the
        // style index is 5.
        if (textEditor instanceof DocumentPane && ((DocumentPane) textEditor).isImeActive() && styleIndex != 5
                && !LockedTextHelper.canEditText((DocumentPane) textEditor, end - 1L, 1L)) {
            return;
        }

        ArrayList bmkList = null;
        if (EditorHelper.isGroupG(textEditor.getEditorType())
                && DocumentHelper2.hasMarks(0, doc)) {
            bmkList = ((MarkManager) doc.getHandler(0)).getMarksAt(start);
        }

        AppContext2 context = textEditor.getMainControl();
        ArrayList listControls = ContentControls.getRowControls(doc, aTable, false, rowIndex);
        boolean bExp = DocumentViewUtils.isFeatureEnabled(context);

        // A cell-level content control spanning several rows around the position blocks the insertion
        SdtController fld = ContentControls.getFormStore(doc);
        // The controls are scanned across the whole table, but only those containing pos and
        // spanning two different rows matter.
        if (fld != null && aTable != null) {
            app.contentcontrol.ShapeElement[] controls = fld.getControlsIn(aTable.getStartOffset(), aTable.getEndOffset(), false);

            if (controls != null) {
                for (int i = 0; i < controls.length; i++) {
                    app.contentcontrol.ShapeElement cc = controls[i];
                    if (cc != null) {
                        long st = cc.getSizeAttr(doc);
                        long end1 = cc.getPosAttr(doc);
                        ContainerNode dr1 = aTable.getRowAtOffset(st, doc);
                        ContainerNode dr2 = aTable.getRowAtOffset(end1, doc);
                        if (dr1 != null && dr2 != null && dr1 != dr2 && cc.isCellControl()
                                && st < pos && end1 > pos && !bExp) {
                            return;
                        }
                    }
                }
            }
        }

        // The mark makes the row start follow the edit below, so its new offset can be read back
        // once the cells have changed.
        final int markIndex1 = doc.getLayoutCache().insert(start, true);
        ContainerNode prevRow = aTable.getRowAtOffset(pos - 1L, doc);
        RangeEditor.deleteCellsAlt(textEditor, doc, new long[]{prevRow.getStartTime(), prevRow.getEndTime()}, false, false);

        // Read the tracked position before the mark is removed. Every later step that repositions
        // bookmarks or controls uses this value.
        final long lineStartMark1 = doc.getLayoutCache().getPosition(markIndex1);
        doc.getLayoutCache().removeMark(markIndex1);
        // IME
        if (imeMarks != null) {
            // Entries 0 and 1 are mark indexes and entries 2 and 3 are the offsets those marks
            // held before the edit. For example, with an old range of 10..14 (length 4) that now
            // spans 7, mark 0 is set to 10 + 7 - 4 = 13.
            long oldLen = (Long) imeMarks.get(3) - (Long) imeMarks.get(2);
            long newLen = doc.getLayoutCache().getPosition((Integer) imeMarks.get(1)) - doc.getLayoutCache().getPosition((Integer) imeMarks.get(0));

            if (newLen > oldLen) {
                doc.getLayoutCache().update((Integer) imeMarks.get(0), (Long) imeMarks.get(2) + newLen - oldLen);
            }
        }

        // bookmark
        if (bmkList != null) {
            for (int k = 0; k < bmkList.size(); k++) {
                ShapeElement bmk = (ShapeElement) bmkList.get(k);
                // A collapsed bookmark, where start equals end, gets its start moved as well, so
                // it stays collapsed at the new position instead of turning into a span.
                if (bmk.readStart(doc) == bmk.readEnd(doc)) {
                    bmk.setStartOffset(lineStartMark1, doc);
                }
                bmk.setEndOffset(lineStartMark1, doc);
            }
        }

        ContentControls.insertControlsAt(textEditor, aTable, false, listControls, rowIndex + 1, false);
        // Control ranges are shifted from the tracked line start, not from the stale offset taken
        // before the edit.
        ContentControls.updateControlRange(doc, lineStartMark1, 1L, 0);

        long lineStart = aTable.getRowAt(rowIndex).getStartTime();

        AutoSumHelper.deselectNonDataObjects(textEditor, false);

        textEditor.endEdit();
        // Adjusting is switched on only around the move, so the caret jump is treated as part of
        // this edit.
        textEditor.getCaret().setAdjusting(true);
        textEditor.getCaret().moveTo(lineStart, false);
        textEditor.getCaret().setAdjusting(false);
        textEditor.setEditName("插入行");
        // Status is fired after endEdit and after the undo record, so listeners see the finished
        // table.
        refreshEditor(textEditor, 15);
    }

    @Override
    public void insertLineRelative(TextEditor textEditor, int lineCount, boolean before) {
        if (!checkAccess(textEditor, 1023)) {
            return;
        }

        if (!DocumentViewUtils.isPositionVisible(textEditor.getCaretPosition(), textEditor)) {
            return;
        }

        DocumentModel doc = textEditor.getDocument();
        int mode = EditorHelper.getCellAlignment(doc);
        if (mode == 3 || mode == 4) {
            textEditor.getMainControl().showMessage("文档正处于保护状态，不支持编辑操作。如需修改文档内容，请先取消文档保护，使文档退出保护状态。");
            return;
        }

        textEditor.finishComposition();
        // Entry 0 holds the number of runs, and start/end pairs follow from entry 2. Entry 2 *
        // count + 1 is therefore the end of the last run: with 1 run that is entry 3, and with 3
        // runs it is entry 7.
        long[] selectRuns = textEditor.getSelectionData();
        int cellCount = (int) selectRuns[0];

        ShapeNode aTable;
        boolean bSelectRows = false;

        int mType = textEditor.getCurrentSelectionInfo().getSelectType();
        if (mType == 29) {
            // whole rows selected: take the selected table up to its end
            aTable = BorderResolver.getPendingStarts()[0];
            selectRuns[3] = aTable.getEndOffset();
            bSelectRows = true;
        } else {

            if (selectRuns[2] == selectRuns[3]) {
                aTable = TableHelper.getTableAt(selectRuns[2], doc);
            } else {
                aTable = BorderResolver.findOwnerItem(doc, selectRuns);
            }
        }

        if (aTable == null) {
            return;
        }
        if (aTable.getLayoutState().isLocked()) {
            MessageBox.show("w11070");
            return;
        }
        textEditor.beginEdit();
        final boolean bEntryRow = (mType == 3);
        long start = selectRuns[2];
        // Subtract one so the offset falls inside the last selected cell rather than on the
        // boundary after it. When start equals end, the selection is a caret.
        long end = selectRuns[2] == selectRuns[3] ? selectRuns[2] : selectRuns[2 * cellCount + 1] - 1;
        // A selection of type 3 always starts from row 0.
        int startLevel = bEntryRow ? 0 : aTable.getRowAtOffset(start, doc).getPosition();
        int endLevel;
        ContainerNode toLevel;
        if (!bSelectRows && !bEntryRow) {
            toLevel = aTable.getRowAtOffset(end, doc);
            endLevel = toLevel.getPosition();
        } else {
            // For whole-row and type-3 selections, the target is the table's last row.
            endLevel = aTable.getRowCount() - 1;
            toLevel = aTable.getRowAt(endLevel);
        }

        end = aTable.getEndOffset();
        // Insert above the first selected row, or below the last one, where the table end is the
        // insertion point when that row closes the table.
        long lineStart = before ? aTable.getRowAt(startLevel).getStartTime()
                : ((toLevel.getEndTime() == end) ? end : toLevel.getEndTime());
        int styleIndex = EditorHelper.getStyleIndex(start);

        DocumentGuard guard = null;
        ArrayList imeMarks = null;

        if (textEditor instanceof DocumentPane) {
            DocumentPane control = (DocumentPane) textEditor;

            if (control.isImeActive() && styleIndex != 5) {
                if (!LockedTextHelper.canEditText(control, end - 1, 1)) {
                    return;
                }
                guard = control.getImeHandler();

                if (!before) {
                    // Only an insert below can grow the guarded range at the table end. Its two
                    // current offsets are appended as entries 2 and 3, so growth can be measured
                    // after the edit.
                    imeMarks = guard.getRangeMarks(end, true);

                    if (imeMarks != null) {
                        imeMarks.add(Long.valueOf(doc.getLayoutCache().getPosition(((Integer) imeMarks.get(0)).intValue())));
                        imeMarks.add(Long.valueOf(doc.getLayoutCache().getPosition(((Integer) imeMarks.get(1)).intValue())));
                    }
                }
            }
        }

        ArrayList bmkList = null;
        if (EditorHelper.isGroupG(textEditor.getEditorType())
                && DocumentHelper2.hasMarks(0, doc)) {
            MarkManager bmkMgr = (MarkManager) doc.getHandler(0);
            bmkList = bmkMgr.getMarksAt(lineStart);
            // Marks lying exactly at the insertion point are also moved, but only when inserting
            // below.
            ShapeElement[] marks = bmkMgr.getMarksIn(lineStart, lineStart);
            if (marks != null && !before) {
                for (int i = 0; i < marks.length; i++) {
                    bmkList.add(marks[i]);
                }
            }
        }

        // The mark lets the insertion point be tracked through insertLines, which shifts offsets.
        final int markIndex1 = doc.getLayoutCache().insert(lineStart, true);

        // Controls are collected from the reference row before insertLines, because afterwards the
        // row indexes have changed.
        ArrayList listControls = ContentControls.getRowControls(doc, aTable, before, before ? startLevel : endLevel);

        RangeEditor.insertLines(textEditor, aTable, (before ? startLevel : endLevel), lineCount, before);
        final long lineStartMark1 = doc.getLayoutCache().getPosition(markIndex1);
        doc.getLayoutCache().removeMark(markIndex1);

        // IME
        if (imeMarks != null) {
            long oldLen = (Long) imeMarks.get(3) - (Long) imeMarks.get(2);
            long newLen = doc.getLayoutCache().getPosition((Integer) imeMarks.get(1)) - doc.getLayoutCache().getPosition((Integer) imeMarks.get(0));

            if (newLen > oldLen) {
                doc.getLayoutCache().update((Integer) imeMarks.get(0), (Long) imeMarks.get(2) + newLen - oldLen);
            }
        }

        // bookmark
        if (bmkList != null) {
            for (int k = 0; k < bmkList.size(); k++) {
                ShapeElement bmk = (ShapeElement) bmkList.get(k);
                if (bmk.readStart(doc) == bmk.readEnd(doc)) {
                    bmk.setStartOffset(lineStartMark1, doc);
                }
                bmk.setEndOffset(lineStartMark1, doc);
            }
        }

        // keep the guarded range's end mark at the end of the grown table
        if (guard != null && !before) {
            ArrayList imeList = guard.getRangeList();

            if (imeList.size() > 0) {
                ShapeNode ta = TableHelper.getTableAt(doc.getLayoutCache().getPosition((Integer) imeList.get(0)), doc);
                if (ta != null && ta.equals(aTable)) {
                    int idx = (Integer) imeList.get(1);
                    long tablePos = doc.getLayoutCache().getPosition(idx);
                    // Re-read the end, because the table has grown and the value from before the
                    // edit is stale.
                    end = aTable.getEndOffset();
                    // The mark only ever moves forward, so a guarded end already at or past the
                    // table end stays where it is.
                    if (tablePos < end) {
                        doc.getLayoutCache().update(idx, end);
                    }
                }
            }
        }

        // Inserting below puts the first new row at endLevel + 1. Inserting above puts it at
        // startLevel, pushing the old rows down.
        int lineLevel = before ? startLevel : endLevel + 1;

        lineStart = aTable.getRowAt(lineLevel).getStartTime();
        // The last new row is lineCount - 1 rows after the first. For example, 2 rows inserted
        // below row 4 occupy rows 5..6.
        long lineEnd = aTable.getRowAt(before ? (startLevel + lineCount - 1) : (endLevel + lineCount)).getEndTime();
        ContentControls.insertControlsAt(textEditor, aTable, before, listControls, lineLevel, false);
        ContentControls.updateControlRange(doc, lineStartMark1, 1L, 0);

        AutoSumHelper.deselectNonDataObjects(textEditor, false);

        textEditor.endEdit();
        textEditor.getCaret().setAdjusting(true);
        textEditor.getCaret().moveTo(lineStart, false);
        textEditor.getCaret().setAdjusting(false);
        // The new rows are left selected as one range.
        textEditor.getCaret().moveToSelection(new long[]{lineStart, lineEnd}, 0);
        textEditor.setEditName(before ? "在上方插入行" : "在下方插入行");
        refreshEditor(textEditor, 15);
    }

    public void insertLineBesideInTable(TextEditor textEditor, ShapeNode aTable, int lineCount, boolean isBefore) {
        if (!checkAccess(textEditor, 1023)) {
            return;
        }

        if (!DocumentViewUtils.isPositionVisible(textEditor.getCaretPosition(), textEditor)) {
            return;
        }

        DocumentModel doc = textEditor.getDocument();
        int mode = EditorHelper.getCellAlignment(doc);
        if (mode == 3 || mode == 4) {
            textEditor.getMainControl().showMessage("文档正处于保护状态，不支持编辑操作。如需修改文档内容，请先取消文档保护，使文档退出保护状态。");
            return;
        }

        textEditor.finishComposition();
        final long[] selectRuns = textEditor.getSelectionData();
        if (aTable == null) {
            return;
        }
        if (aTable.getLayoutState().isLocked()) {
            MessageBox.show("w11070");
            return;
        }
        textEditor.beginEdit();
        // the row holding the table's last content position
        long start = aTable.getEndOffset() - 2L;
        int rowLevel = aTable.getRowAtOffset(start, doc).getPosition();
        // The selected row is found the same way as in the other commands, by taking the last
        // run's end minus one.
        ContainerNode selRow = aTable.getRowAtOffset(selectRuns[2] == selectRuns[3] ? selectRuns[2] : selectRuns[2 * (int) selectRuns[0] + 1] - 1L, doc);
        long end = aTable.getEndOffset();
        // This can hold only when the last row is row 0, that is, in a single-row table.
        boolean atFirstRow = isBefore && aTable.getRowAt(0).containsTime(start);
        long lineStart = end;
        if (atFirstRow) {
            lineStart = aTable.getRowAt(0).getStartTime();
        } else if (!isBefore && selRow != null) {
            // An insert below uses the selected row's end, while the rows themselves are added
            // next to rowLevel.
            lineStart = (selRow.getEndTime() == end) ? end : selRow.getEndTime();
        }
        int styleIndex = EditorHelper.getStyleIndex(start);

        DocumentGuard guard = null;
        ArrayList imeMarks = null;

        if (textEditor instanceof DocumentPane) {
            DocumentPane control = (DocumentPane) textEditor;

            if (control.isImeActive() && styleIndex != 5) {
                if (!LockedTextHelper.canEditText(control, end - 1, 1)) {
                    return;
                }
                guard = control.getImeHandler();

                if (!isBefore) {
                    imeMarks = guard.getRangeMarks(end, true);
                    if (imeMarks != null) {
                        imeMarks.add(Long.valueOf(doc.getLayoutCache().getPosition(((Integer) imeMarks.get(0)).intValue())));
                        imeMarks.add(Long.valueOf(doc.getLayoutCache().getPosition(((Integer) imeMarks.get(1)).intValue())));
                    }
                }
            }
        }

        ArrayList bmkList = null;
        // Bookmarks are collected only when inserting below, or above a single-row table.
        if ((!isBefore || atFirstRow)
                && EditorHelper.isGroupG(textEditor.getEditorType())
                && DocumentHelper2.hasMarks(0, doc)) {
            MarkManager bmkMgr = (MarkManager) doc.getHandler(0);
            bmkList = bmkMgr.getMarksAt(lineStart);
            ShapeElement[] marks = bmkMgr.getMarksIn(lineStart, lineStart);
            if (marks != null && !isBefore) {
                for (int i = 0; i < marks.length; i++) {
                    bmkList.add(marks[i]);
                }
            }
        }

        final int markIndex1 = doc.getLayoutCache().insert(lineStart, true);

        ArrayList listControls = ContentControls.getRowControls(doc, aTable, isBefore, rowLevel);

        RangeEditor.insertLines(textEditor, aTable, rowLevel, lineCount, isBefore);
        final long lineStartMark1 = doc.getLayoutCache().getPosition(markIndex1);
        doc.getLayoutCache().removeMark(markIndex1);

        // IME
        if (imeMarks != null) {
            long oldLen = (Long) imeMarks.get(3) - (Long) imeMarks.get(2);
            long newLen = doc.getLayoutCache().getPosition((Integer) imeMarks.get(1)) - doc.getLayoutCache().getPosition((Integer) imeMarks.get(0));

            if (newLen > oldLen) {
                doc.getLayoutCache().update((Integer) imeMarks.get(0), (Long) imeMarks.get(2) + newLen - oldLen);
            }
        }

        // bookmark
        if (bmkList != null) {
            for (int k = 0; k < bmkList.size(); k++) {
                ShapeElement bmk = (ShapeElement) bmkList.get(k);
                if (bmk.readStart(doc) == bmk.readEnd(doc)) {
                    bmk.setStartOffset(lineStartMark1, doc);
                }
                bmk.setEndOffset(lineStartMark1, doc);
            }
        }

        // keep the guarded range's end mark at the end of the grown table
        if (guard != null && !isBefore) {
            ArrayList imeList = guard.getRangeList();

            if (imeList.size() > 0) {
                ShapeNode ta = TableHelper.getTableAt(doc.getLayoutCache().getPosition((Integer) imeList.get(0)), doc);
                if (ta != null && ta.equals(aTable)) {
                    int idx = (Integer) imeList.get(1);
                    long tablePos = doc.getLayoutCache().getPosition(idx);
                    long tableEnd = aTable.getEndOffset();
                    if (tablePos < tableEnd) {
                        doc.getLayoutCache().update(idx, tableEnd);
                    }
                }
            }
        }

        // Controls go to the first inserted row: rowLevel when inserting above, rowLevel + 1 when
        // inserting below.
        ContentControls.insertControlsAt(textEditor, aTable, isBefore, listControls, isBefore ? rowLevel : rowLevel + 1, false);
        ContentControls.updateControlRange(doc, lineStartMark1, 1L, 0);

        // Unlike the other commands, this one leaves the caret and selection as they are.
        textEditor.endEdit();
        textEditor.setEditName(isBefore ? "在上方插入行" : "在下方插入行");
        refreshEditor(textEditor, 15);
    }

    @Override
    public void insertLinesForSelection(TextEditor textEditor, boolean before) {
        if (!checkAccess(textEditor, 1023)) {
            return;
        }

        if (!DocumentViewUtils.isPositionVisible(textEditor.getCaretPosition(), textEditor)) {
            return;
        }

        textEditor.finishComposition();
        long[] selectRuns = textEditor.getSelectionData();
        int cellCount = (int) selectRuns[0];
        boolean bSelectRows = false;
        boolean bExp = DocumentViewUtils.isFeatureEnabled(textEditor.getMainControl());
        DocumentModel doc = textEditor.getDocument();

        ShapeNode aTable;
        int mType = textEditor.getCurrentSelectionInfo().getSelectType();
        if (mType == 29) {
            // whole rows selected: take the selected table up to its end
            aTable = BorderResolver.getPendingStarts()[0];
            selectRuns[3] = aTable.getEndOffset();
            bSelectRows = true;
        } else if (selectRuns[2] == selectRuns[3]) {
            aTable = TableHelper.getTableAt(selectRuns[2], doc);
        } else {
            aTable = BorderResolver.findOwnerItem(doc, selectRuns);
        }

        if (aTable == null) {
            return;
        }
        if (aTable.getLayoutState().isLocked()) {
            MessageBox.show("w11070");
            return;
        }
        textEditor.beginEdit();
        final boolean bEntryRow = (mType == 3);
        long start = selectRuns[2];
        // This takes the last run's end minus one, so the offset stays inside the last selected
        // cell.
        long end = selectRuns[2] == selectRuns[3] ? selectRuns[2] : selectRuns[2 * cellCount + 1] - 1;
        int startLevel = bEntryRow ? 0 : aTable.getRowAtOffset(start, doc).getPosition();
        int endLevel;
        ContainerNode toLevel;
        if (!bSelectRows && !bEntryRow) {
            toLevel = aTable.getRowAtOffset(end, doc);
            endLevel = toLevel.getPosition();
        } else {
            endLevel = aTable.getRowCount() - 1;
            toLevel = aTable.getRowAt(endLevel);
        }

        end = aTable.getEndOffset();
        long lineStart = before ? aTable.getRowAt(startLevel).getStartTime()
                : ((toLevel.getEndTime() == end) ? end : toLevel.getEndTime());
        // A whole-row selection derives its row range from the run offsets. Any other selection
        // asks the editor for the selected rows.
        long[] rowRange = bSelectRows
                ? BorderResolver.buildRun(selectRuns[2], selectRuns[3], aTable)
                : BorderResolver.getSelectionRanges(textEditor);
        int styleIndex = EditorHelper.getStyleIndex(start);

        DocumentGuard guard = null;
        ArrayList imeMarks = null;

        if (textEditor instanceof DocumentPane) {
            DocumentPane control = (DocumentPane) textEditor;

            if (control.isImeActive() && styleIndex != 5) {
                if (!LockedTextHelper.canEditText(control, end - 1, 1)) {
                    return;
                }
                guard = control.getImeHandler();

                if (!before) {
                    imeMarks = guard.getRangeMarks(end, true);
                    if (imeMarks != null) {
                        imeMarks.add(Long.valueOf(doc.getLayoutCache().getPosition(((Integer) imeMarks.get(0)).intValue())));
                        imeMarks.add(Long.valueOf(doc.getLayoutCache().getPosition(((Integer) imeMarks.get(1)).intValue())));
                    }
                }
            }
        }

        ArrayList bmkList = null;
        if (EditorHelper.isGroupG(textEditor.getEditorType())
                && DocumentHelper2.hasMarks(0, doc)) {
            MarkManager bmkMgr = (MarkManager) doc.getHandler(0);
            bmkList = bmkMgr.getMarksAt(lineStart);
            ShapeElement[] marks = bmkMgr.getMarksIn(lineStart, lineStart);
            if (marks != null && !before) {
                for (int i = 0; i < marks.length; i++) {
                    bmkList.add(marks[i]);
                }
            }
        }

        final int markIndex1 = doc.getLayoutCache().insert(lineStart, true);

        // a single selected shape loses its selection before the rows are inserted
        IShapeMediator mediator = textEditor.getShapeMediator();
        if (mediator != null) {
            ISolidObject[] selectedObjects = mediator.getSelectedObjects();
            if (selectedObjects != null && selectedObjects.length == 1) {
                // Deselection is applied only when exactly one object is selected.
                selectedObjects[0].setSelected(mediator.getView(), false);
            }
        }

        ArrayList listControls = ContentControls.getRowControls(doc, aTable, before, before ? startLevel : endLevel);
        ContainerNode startRow = aTable.getRowAtOffset(start, doc);
        // A guarded row blocks the insert unless the feature flag is on. The check runs after the
        // tracking mark has been added.
        if (startRow != null && SelectionGuard.isGuarded(textEditor, startRow.getStartTime(), startRow.getEndTime(), false) && !bExp) {
            return;
        }

        // As many rows are inserted as are selected, either above or below the selection.
        RangeEditor.insertRowsAt(textEditor, doc, rowRange, before, bEntryRow);
        final long lineStartMark1 = doc.getLayoutCache().getPosition(markIndex1);
        doc.getLayoutCache().removeMark(markIndex1);

        // IME
        if (imeMarks != null) {
            long oldLen = (Long) imeMarks.get(3) - (Long) imeMarks.get(2);
            long newLen = doc.getLayoutCache().getPosition((Integer) imeMarks.get(1)) - doc.getLayoutCache().getPosition((Integer) imeMarks.get(0));

            if (newLen > oldLen) {
                doc.getLayoutCache().update((Integer) imeMarks.get(0), (Long) imeMarks.get(2) + newLen - oldLen);
            }
        }

        // bookmark
        if (bmkList != null) {
            for (int k = 0; k < bmkList.size(); k++) {
                ShapeElement bmk = (ShapeElement) bmkList.get(k);
                if (bmk.readStart(doc) == bmk.readEnd(doc)) {
                    bmk.setStartOffset(lineStartMark1, doc);
                }
                bmk.setEndOffset(lineStartMark1, doc);
            }
        }

        // keep the guarded range's end mark at the end of the grown table
        if (guard != null && !before) {
            ArrayList imeList = guard.getRangeList();

            if (imeList.size() > 0) {
                ShapeNode ta = TableHelper.getTableAt(doc.getLayoutCache().getPosition((Integer) imeList.get(0)), doc);
                if (ta != null && ta.equals(aTable)) {
                    int idx = (Integer) imeList.get(1);
                    long tablePos = doc.getLayoutCache().getPosition(idx);
                    end = aTable.getEndOffset();
                    if (tablePos < end) {
                        doc.getLayoutCache().update(idx, end);
                    }
                }
            }
        }

        ContentControls.insertControlsAt(textEditor, aTable, before, listControls,
                before ? startLevel : endLevel + (endLevel - startLevel + 1), false);
        // Unlike the other commands, this one shifts controls from the start of the row range
        // rather than from the tracked mark.
        ContentControls.updateControlRange(doc, rowRange[0], 1L, 0);
        lineStart = before ? aTable.getRowAt(startLevel).getStartTime() : aTable.getRowAt(endLevel + 1).getStartTime();
        // Inserting above selects the new rows up to endLevel. Inserting below selects up to the
        // last inserted row, using the same arithmetic as the control index.
        long lineEnd = before ? aTable.getRowAt(endLevel).getEndTime()
                : aTable.getRowAt(endLevel + (endLevel - startLevel + 1)).getEndTime();

        AutoSumHelper.deselectNonDataObjects(textEditor, false);

        textEditor.endEdit();
        textEditor.getCaret().setAdjusting(true);
        textEditor.getCaret().moveTo(lineStart, false);
        textEditor.getCaret().setAdjusting(false);
        textEditor.getCaret().moveToSelection(new long[]{lineStart, lineEnd}, 0);
        textEditor.setEditName(before ? "在上方插入行" : "在下方插入行");
        refreshEditor(textEditor, 15);
    }

    public void insertRowBelow(TextEditor editor) {
        if (!checkAccess(editor, 1023)) {
            return;
        }
        if (!DocumentViewUtils.isPositionVisible(editor.getSelectionStart(), editor)) {
            return;
        }

        editor.beginEdit();
        long arange[] = BorderResolver.getSelectionRanges(editor);
        ShapeNode shapenode = editor.getViewModel().getCurrentNode();
        DocumentModel docModel = editor.getDocument();
        if (shapenode == null)
            shapenode = TableHelper.getTableAt(editor.getSelectionStart(), docModel);
        if (shapenode == null)
            return;
        ObjectStyle cellstyle = shapenode.getStyle();
        // A protected table style is refused with a warning before any edit state is changed.
        if (cellstyle.isLocked()) {
            MessageBox.show("w11070");
            return;
        }
        AppContext2 appContext = editor.getMainControl();
        boolean featureOn = DocumentViewUtils.isFeatureEnabled(appContext);
        PageLayout pageLayout = shapenode.getCellAtOffset(arange[0], docModel);
        editor.beginEdit();
        long GrowIndex = shapenode.getEnd();
        long lastRow = GrowIndex - 1L;
        int nRow = shapenode.getRowAtOffset(lastRow, docModel).getIndex();
        boolean bMarkGroupG = true;
        ArrayList lMarkAfter = null;
        int styleindex = EditorHelper.getStyleIndex(lastRow);
        // Mark tracking after the last row applies only while the IME is active and the last row's
        // style index is not 5.
        if ((editor instanceof DocumentPane) && ((DocumentPane) editor).isImeActive() && styleindex != 5) {
            if (!LockedTextHelper.canEditText((DocumentPane) editor, lastRow, 0))
                return;
            DocumentGuard handler = ((DocumentPane) editor).getImeHandler();
            if (bMarkGroupG) {
                // When marks follow the last row, entries 0 and 1 are registry ids. The two values
                // added here, at entries 2 and 3, are those ids' positions before the edit, kept
                // so the growth can be measured later.
                lMarkAfter = handler.getRangeMarks(lastRow + 1L, true);
                if (lMarkAfter != null) {
                    lMarkAfter.add(Long.valueOf(docModel.getPositionRegistry().getPosition(((Integer) lMarkAfter.get(0)).intValue())));
                    lMarkAfter.add(Long.valueOf(docModel.getPositionRegistry().getPosition(((Integer) lMarkAfter.get(1)).intValue())));
                }
            }
        }
        long atextranges[] = pageLayout != null ? arange : new long[]{shapenode.getStart(), shapenode.getEnd()};
        // the lock checks take the ranges prefixed by their pair count
        long ranges[] = new long[atextranges.length + 2];
        // Slot 0 holds the pair count, slot 1 stays zero, and the pairs start at slot 2. For
        // example, a selection {10,20,30,40} becomes {2,0,10,20,30,40}.
        ranges[0] = atextranges.length / 2;
        System.arraycopy(atextranges, 0, ranges, 2, atextranges.length);
        boolean flag = SelectionGuard.isRangeLocked(editor, ranges, 1);
        boolean flag1 = SelectionGuard.isRangeLockedAlt(editor, ranges);
        // A lock from either check stops the command unless protection is being ignored. The error
        // goes to the status bar, and nothing has been changed yet at this point.
        if ((flag || flag1) && !featureOn) {
            editor.getStatusBar().showError("\u4e0d\u5141\u8bb8\u4fee\u6539\uff0c\u56e0\u4e3a\u6240\u9009\u5185\u5bb9\u5df2\u88ab\u9501\u5b9a\u3002");
            return;
        }
        ArrayList lMark = null;
        // Marks at the table end are gathered only for group-G keys when plugin 0 is present.
        // Their starts are moved to the new end after the insert.
        if (bMarkGroupG && EditorHelper.isGroupG(editor.getGroupKey()) && DocumentHelper2.hasComponentAt(0, docModel)) {
            MarkManager markManager = (MarkManager) docModel.getHandler(0);
            lMark = markManager.getMarksAt(GrowIndex);
            ShapeElement marks[] = markManager.getMarksInSpan(GrowIndex, GrowIndex);
            if (marks != null) {
                for (int idx = 0; idx < marks.length; idx++)
                    lMark.add(marks[idx]);

            }
        }
        ArrayList rowControls = ContentControls.getRowControls(docModel, shapenode, false, nRow);
        if (SelectionGuard.isRangeProtected(editor, atextranges[0], atextranges[1], false) && !featureOn)
            return;
        // The table end is registered before the removal so the shifted end can be read back
        // afterwards. The difference newEnd - GrowIndex is the shift that the caret step uses
        // below.
        int pos = docModel.getPositionRegistry().addPosition(GrowIndex, true);
        RangeEditor.removeRange(docModel, new long[]{lastRow, lastRow}, false);
        int[] aint = shapenode.getStyle().getRawBounds();
        if (aint[0] <= 105 && aint[0] > 0) {
            int pos2[] = RangeEditor.computeRangeBounds(shapenode, docModel, new long[]{lastRow, lastRow}, false, false);
            int layout[] = {20009, 2, pos2[0], pos2[2]};
            BorderApplier.applyToSelectionRange(editor, shapenode, aint, false, layout, false);
        }

        // Read the tracked end, then drop the registry entry so no temporary position is left
        // behind.
        long newEnd = docModel.getPositionRegistry().getPosition(pos);
        docModel.getPositionRegistry().removePosition(pos);

        if (lMarkAfter != null) {
            long lIndex1 = ((Long) lMarkAfter.get(2)).longValue();
            long GrowIndex1 = ((Long) lMarkAfter.get(3)).longValue();

            long lIndex = docModel.getPositionRegistry().getPosition(((Integer) lMarkAfter.get(0)).intValue());
            long lIndex2 = docModel.getPositionRegistry().getPosition(((Integer) lMarkAfter.get(1)).intValue());

            // This is how much the tracked span grew beyond its old length. For example, old
            // 100..110 (length 10) and new 100..125 gives 25 - 10 = 15, so the start becomes 100 +
            // 15 = 115. No growth leaves the start as it is.
            if (lIndex2 - lIndex - (GrowIndex1 - lIndex1) > 0) {
                docModel.getPositionRegistry().setPosition((((Integer) lMarkAfter.get(0)).intValue()), lIndex1 + (lIndex2 - lIndex - (GrowIndex1 - lIndex1)));
            }
        }
        long lStartIndex = shapenode.getStart();
        if (lMark != null) {
            for (int idx = 0; idx < lMark.size(); idx++) {
                ShapeElement e1 = (ShapeElement) lMark.get(idx);
                long lIndex3 = e1.readStart(docModel);
                // A mark that begins at the table start is moved to offset 0 instead of the new
                // end.
                if (lIndex3 == lStartIndex) {
                    newEnd = 0L;
                }
                // A zero-length mark also has its end moved, so it stays zero-length at the new
                // start.
                if (lIndex3 == e1.readEnd(docModel)) {
                    e1.setEndOffset(newEnd, docModel);
                }
                e1.setStartOffset(newEnd, docModel);
            }

        }
        // Row controls collected for the last row are reinserted at the row after it.
        nRow++;

        // Unless protection is ignored, a control at the last position with flag 0 set is deleted
        // before the row controls are reinserted.
        if (!featureOn) {
            SdtController sdtstore = ContentControls.getFormStore(docModel);
            app.contentcontrol.ShapeElement sdt = sdtstore == null ? null : sdtstore.getControlAt(lastRow, true);
            if (sdt != null && sdt.isFlag0())
                sdtstore.detachControl(sdt);
        }

        StylePanel2.refreshTaskPane(appContext);

        ContentControls.insertControlsAt(editor, shapenode, false, rowControls, nRow, false);
        ContentControls.updateControlRange(docModel, arange[0], 1L, 0);
        if (pageLayout != null) {
            CellRange cellrange = pageLayout.getCellRange();
            PageLayout pageLay = shapenode.getCellAt(cellrange.getStartRow(), cellrange.getStartCol());
            if (pageLay != null) {
                editor.getCaret().moveTo(pageLay.getStart(), false);
            } else {
                editor.getCaret().moveTo(arange[0], false);
            }
        } else {

            boolean tableAfterStart = shapenode.getStart() > arange[0];
            // When the table begins after the selection, the caret stays at the selection start.
            // Otherwise it shifts by the inserted length. For example, arange[0]=50, GrowIndex=200
            // and newEnd=230 gives 50 + 230 - 200 = 80.
            editor.getCaret().moveTo(tableAfterStart ? arange[0] : (arange[0] + newEnd - GrowIndex), false);
        }

        editor.endEdit();
        editor.setEditName("\u5728\u4e0b\u65b9\u63d2\u5165\u884c");// 操作名称
        // Command states are refreshed last, after the undo label is set, so they reflect the
        // finished edit.
        refreshEditor(editor, 15);
    }

    public void insertColumnRight(TextEditor editor) {
        if (!checkAccess(editor, 1023)) {
            return;
        }
        DocumentModel docModel = editor.getDocument();
        boolean featureOn = DocumentViewUtils.isFeatureEnabled(editor.getMainControl());

        long[] arange = BorderResolver.getSelectionRanges(editor);
        ShapeNode shapenode = editor.getViewModel().getCurrentNode();
        if (shapenode == null) {
            shapenode = TableHelper.getTableAt(editor.getSelectionStart(), docModel);
        }
        if (shapenode == null) {
            return;
        }
        ObjectStyle cellstyle = shapenode.getStyle();
        if (cellstyle.isLocked()) {
            MessageBox.show("w11070");
            return;
        }
        PageLayout pageLayout = shapenode.getCellAtOffset(arange[0], docModel);
        if (!DocumentViewUtils.isPositionVisible(editor.getSelectionStart(), editor)) {
            return;
        }
        boolean flag = false;
        if (shapenode.getStyle().getColumnMode() == 1) {
            flag = true;
        }

        ArrayList shapes = shapenode.getShapes();
        int list_size = shapes.size();
        for (int k = 0; k < list_size; k++) {
            ContainerNode containernode5 = (ContainerNode) shapes.get(k);
            // Any cell spanning 64 or more rows blocks the insert, with a warning and no change.
            if (containernode5.getEntryCount() >= 64) {
                MessageBox.show("w10306");
                return;
            }
        }
        if (BorderResolver.confirmAndRestore(editor)) {
            return;
        }
        editor.beginEdit();
        editor.beginEdit();
        long endIndex = shapenode.getEnd();
        // The selection ranges are used only when a layout exists and the selection ends within
        // the table. Otherwise the whole table span is used.
        long[] ranges = pageLayout != null && endIndex >= arange[1] ? arange : new long[]{shapenode.getStart(), endIndex};
        long ranges2[] = new long[ranges.length + 2];
        ranges2[0] = ranges.length / 2;
        System.arraycopy(ranges, 0, ranges2, 2, ranges.length);
        boolean flag3 = SelectionGuard.isRangeLocked(editor, ranges2, 1);
        boolean flag4 = SelectionGuard.isRangeLockedAlt(editor, ranges2);
        if ((flag3 || flag4) && !featureOn) {
            editor.getStatusBar().showError("\u4e0d\u5141\u8bb8\u4fee\u6539\uff0c\u56e0\u4e3a\u6240\u9009\u5185\u5bb9\u5df2\u88ab\u9501\u5b9a\u3002");
            return;
        }
        Object[] obj = ContentControls.computeCaretPosition(docModel, shapenode, ranges, flag, false);
        ArrayList ate_ele = ContentControls.getControlsForRows(docModel, shapenode, (Boolean) obj[1], ((Integer) obj[0]).intValue(), false);
        if (SelectionGuard.isRangeProtected(editor, shapenode.getStart(), shapenode.getEnd(), false) && !featureOn) {
            return;
        }
        String actionName = "\u5728\u53f3\u4fa7\u63d2\u5165\u5217";
        long long4[] = RangeEditor.insertCells(editor, docModel, shapenode, shapenode.getRotation(), 1, flag);
        long lastPos = shapenode.getEnd() - 1L;
        if (!featureOn) {
            SdtController sdtstore = ContentControls.getFormStore(docModel);
            app.contentcontrol.ShapeElement sdt = sdtstore == null ? null : sdtstore.getControlAt(lastPos, true);
            if (sdt != null && sdt.isFlag0())
                sdtstore.detachControl(sdt);
        }

        ContentControls.reinsertControlsInRows(editor, shapenode, (Boolean) obj[1], ate_ele, false);
        ContentControls.updateControlRange(docModel, ranges[0], 1L, 0);
        long ranges3[] = BorderResolver.compactRanges(long4);
        ObjectStyle style = shapenode.getStyle();
        // Kind 1 skips width normalization entirely. For kind 4 without fixed layout, style kind 5
        // with a height above the cell width leaves the totals alone.
        if (style.getKindCode() != 1) {
            if (style.getKindCode() == 4) {
                if (!style.isFixed()) {
                    float cellWidth = CursorFinder.findCursor(shapenode, editor).getCellWidth();

                    ObjectStyle objectStyle = shapenode.getStyle();
                    if (CursorFinder.findCursor(shapenode, editor).getTableInfo().getStyleKind() == 5 && shapenode.getHeight() > cellWidth) {
                        TextRun textRun = docModel.getLeafElement(shapenode.getStart());
                        // In that case only a nonzero line width is reset to the cell width, and
                        // only when the run holds at most one shape.
                        if (docModel.getLayoutCache().countShapesIn(textRun) <= 1 && objectStyle.getLineWidth() != 0.0F) {
                            objectStyle.setLineWidth(cellWidth);
                        }
                    } else {
                        RangeEditor.normalizeTotals(shapenode, CursorFinder.findCursor(shapenode, editor).getCellWidth());
                    }
                } else {
                    RangeEditor.normalizeTotals(shapenode, CursorFinder.findCursor(shapenode, editor).getCellWidth());
                }
            } else {
                RangeEditor.normalizeTotals(shapenode, CursorFinder.findCursor(shapenode, editor).getCellWidth());
            }
        }

        AutoSumHelper.deselectNonDataObjects(editor, false);
        if (pageLayout != null) {
            CellRange cellrange = pageLayout.getCellRange();
            PageLayout pageLay = shapenode.getCellAt(cellrange.getStartRow(), cellrange.getStartCol());
            if (pageLay != null) {
                editor.getCaret().moveTo(pageLay.getStart(), false);
            } else {
                editor.getCaret().moveTo(arange[0], false);
            }
        } else {
            // The caret advances by the number of compacted pairs. For example, a compacted array
            // of length 6 moves it by 3.
            editor.getCaret().moveTo(arange[0] + (ranges3.length / 2), false);
        }

        docModel.refreshViews();// 刷新当前view

        editor.endEdit();
        editor.setEditName(actionName);
        refreshEditor(editor, 15);
    }

    public void insertColumnAtCell(TextEditor editor, long long1) {
        if (!checkAccess(editor, 1023)) {
            return;
        }
        DocumentModel docModel = editor.getDocument();
        long arange[] = new long[]{long1, long1};
        int i = arange.length;
        ShapeNode shapenode = editor.getViewModel().getCurrentNode();
        if (shapenode == null) {
            shapenode = BorderResolver.findTable(docModel, arange[0], arange[i - 1]);
        }
        if (shapenode == null) {
            return;
        }
        PageLayout pageLayout = shapenode.getCellAtOffset(long1, docModel);
        // The end of the range is widened to the end of the page layout that contains long1.
        arange[i - 1] = pageLayout.getEnd();
        ObjectStyle cellstyle = shapenode.getStyle();
        if (cellstyle.isLocked()) {
            MessageBox.show("w11070");
            return;
        }
        if (!DocumentViewUtils.isPositionVisible(long1, editor)) {
            return;
        }
        boolean flag = false;
        if (shapenode.getStyle().getColumnMode() == 1) {
            flag = true;
        }
        ArrayList arrayList = shapenode.getShapes();
        int list_size = arrayList.size();
        for (int k = 0; k < list_size; k++) {
            ContainerNode containernode5 = (ContainerNode) arrayList.get(k);
            if (containernode5.getEntryCount() >= 64) {
                MessageBox.show("w10306");
                return;
            }
        }
        if (BorderResolver.confirmAndRestore(editor)) {
            return;
        }
        editor.beginEdit();
        editor.beginEdit();
        boolean flag1 = !flag;
        long aLong[] = pageLayout != null ? arange : new long[]{shapenode.getStart(), shapenode.getEnd()};
        Object[] obj = ContentControls.computeCaretPosition(docModel, shapenode, aLong, flag1, false);
        ArrayList ate_ele = ContentControls.getControlsForRows(docModel, shapenode, (Boolean) obj[1], ((Integer) obj[0]).intValue(), false);

        String s = "\u63d2\u5165\u5217";
        long lRangeStart = editor.getSelectionStart();
        long lRangeEnd = editor.getSelectionEnd();

        boolean featureOn = DocumentViewUtils.isFeatureEnabled(editor.getMainControl());
        SdtController sdtstore = ContentControls.getFormStore(docModel);
        app.contentcontrol.ShapeElement[] selele = null;
        // When the table holds form controls, the protection check uses the span of the last node
        // found for a control instead of the selection.
        if (sdtstore != null && shapenode != null) {
            selele = sdtstore.getControlsIn(shapenode.getStart(), shapenode.getEnd(), false);
            if (selele != null) {
                for (int j = 0; j < selele.length; j++) {
                    app.contentcontrol.ShapeElement sdt = selele[j];
                    if (sdt != null) {
                        ContainerNode node = shapenode.getRowAtOffset(sdt.getSizeAttr(docModel), docModel);
                        if (node != null) {
                            lRangeStart = node.getStart();
                            lRangeEnd = node.getEnd();
                        }
                    }
                }
            }
        }

        if (SelectionGuard.isRangeProtected(editor, lRangeStart, lRangeEnd, false) && !featureOn) {
            return;
        }
        long ranges[] = RangeEditor.extendRange(editor, docModel, arange, flag1);
        ContentControls.reinsertControlsInRows(editor, shapenode, (Boolean) obj[1], ate_ele, false);
        ContentControls.updateControlRange(docModel, aLong[0], 1L, 0);
        long ranges2[] = BorderResolver.compactRanges(ranges);
        ObjectStyle style = shapenode.getStyle();
        if (style.getKindCode() != 1) {
            if (style.getKindCode() == 4) {
                if (!style.isFixed()) {
                    float cellWidth = CursorFinder.findCursor(shapenode, editor).getCellWidth();
                    if (CursorFinder.findCursor(shapenode, editor).getTableInfo().getStyleKind() != 5 || !(shapenode.getHeight() > cellWidth)) {
                        RangeEditor.normalizeTotals(shapenode, CursorFinder.findCursor(shapenode, editor).getCellWidth());
                    }
                } else {
                    RangeEditor.normalizeTotals(shapenode, CursorFinder.findCursor(shapenode, editor).getCellWidth());
                }
            } else {
                RangeEditor.normalizeTotals(shapenode, CursorFinder.findCursor(shapenode, editor).getCellWidth());
            }
        }
        AutoSumHelper.deselectNonDataObjects(editor, false);
        docModel.refreshViews();

        editor.endEdit();

        int rowCount = shapenode.getPageCount();
        long alongs[] = new long[2 * rowCount];
        int found = 0;
        int styleId = shapenode.getCellAtOffset(ranges2[0], docModel).getPrevious().getContents().getStyleId();
        // count the leading rows that have a cell in the inserted column
        for (int k = 0; k < rowCount && shapenode.getCellAt(k, styleId) != null; k++) {
            found++;
        }
        // Only the leading found rows are filled. Any pairs after them stay zero.
        for (int j2 = 0; j2 < found; j2++) {
            alongs[j2 * 2] = shapenode.getCellAt(j2, styleId).getStart();
            alongs[j2 * 2 + 1] = shapenode.getCellAt(j2, styleId).getEnd();
        }
        editor.getCaret().setCaretSuppressed(true);
        // When the table has controls and the caret is not inside one, the caret and selection use
        // the per-row cells of the new column instead of the compacted ranges.
        editor.getCaret().moveTo(selele != null && !ContentControls.isCaretInControl(editor) ? alongs[0] : ranges2[0], false);
        editor.getCaret().setCaretSuppressed(false);
        editor.getCaret().selectRanges(selele != null && !ContentControls.isCaretInControl(editor) ? alongs : ranges2);
        editor.setEditName(s);

        refreshEditor(editor, 15);
    }

    @Override
    public void insertColumnDirected(TextEditor editor, boolean flag) {
        if (!checkAccess(editor, 1023)) {
            return;
        }

        DocumentModel docModel = editor.getDocument();
        long arange[] = BorderResolver.getSelectionRanges(editor);
        int i = arange.length;
        ShapeNode shapenode = BorderResolver.findTable(docModel, arange[0], arange[i - 1]);
        if (shapenode == null)
            return;
        ObjectStyle cellstyle = shapenode.getStyle();
        if (cellstyle.isLocked()) {
            MessageBox.show("w11070");
            return;
        }
        if (!DocumentViewUtils.isPositionVisible(editor.getSelectionStart(), editor)) {
            return;
        }
        boolean flag1 = false;
        if (shapenode.getStyle().getColumnMode() == 1)
            flag1 = true;
        ArrayList arrayList = shapenode.getShapes();
        int j = arrayList.size();
        ContainerNode containernode = shapenode.getRowAtOffset(arange[0], docModel);
        int k = containernode.findChildAt(docModel, arange[0]).getIndex();
        PageLayout pagelayout = containernode.findChildAt(docModel, arange[1]);
        int l = pagelayout == null ? containernode.findChildAt(docModel, arange[1] - 1).getIndex() : pagelayout.getIndex();
        // When the start and end pages have the same index, l is bumped so at least one column is
        // counted.
        l = k != l ? l : l + 1;
        for (int i1 = 0; i1 < j; i1++) {
            ContainerNode containernode5 = (ContainerNode) arrayList.get(i1);
            // This projects the span after the insert against the same limit of 64. For example,
            // k=2 and l=4 adds 2, so a span of 63 would reach 65 and is refused.
            if (containernode5.getEntryCount() + (l - k) > 0x40) {
                MessageBox.show("w10306");
                return;
            }
        }

        if (BorderResolver.confirmAndRestore(editor)) {
            return;
        }
        editor.beginEdit();
        editor.beginEdit();
        // Column mode 1 reverses the requested direction.
        boolean flag2 = flag1 ? !flag : flag;
        long aLong[] = shapenode.getCellAtOffset(arange[0], docModel) != null ? arange : new long[]{shapenode.getStart(), shapenode.getEnd()};
        Object[] obj = ContentControls.computeCaretPosition(docModel, shapenode, aLong, flag2, false);
        ArrayList ate_ele = ContentControls.getControlsForRows(docModel, shapenode, (Boolean) obj[1], ((Integer) obj[0]).intValue(), false);
        AppContext2 appContext = editor.getMainControl();
        boolean flag3 = appContext.getActionManager().isSelected(293);
        // The edit lock is taken only when action 293 is not selected. It is released under the
        // same condition further down, so the two must stay paired.
        if (!flag3) {
            editor.getLayoutHelper().setEditLock(editor, true);
        }

        boolean flag5 = DocumentViewUtils.isFeatureEnabled(appContext);
        SdtController sdtstore = ContentControls.getFormStore(docModel);
        if (sdtstore != null && shapenode != null) {
            app.contentcontrol.ShapeElement[] selele = sdtstore.getControlsIn(shapenode.getStart(), shapenode.getEnd(), false);
            if (selele != null) {
                for (int j1 = 0; j1 < selele.length; j1++) {
                    app.contentcontrol.ShapeElement sdt = selele[j1];
                    if (sdt == null)
                        continue;
                    ContainerNode node = shapenode.getRowAtOffset(sdt.getSizeAttr(docModel), docModel);
                    if (node == null)
                        continue;
                    if (SelectionGuard.isRangeProtected(editor, node.getStart(), node.getEnd(), false) && !flag5) {
                        return;
                    }
                }
            }
        }
        long ranges[] = RangeEditor.reflowRange(editor, docModel, aLong, flag2);

        // View mode 2 skips the anchoring and the control reinsertion and just compacts the
        // ranges.
        boolean isSimple = (appContext == null ? false : appContext.getViewMode() == 2);
        long alongs[];
        if (!isSimple) {
            // anchor the new ranges so they follow the reinserted controls
            PositionRegistry positionregistry = docModel.getPositionRegistry();
            int ai[] = new int[ranges.length];
            // Pairs are walked from the end. Empty pairs are not anchored. Starts and ends are
            // registered with opposite flags so each pair keeps its extent while controls are
            // reinserted.
            for (int i1 = ranges.length - 1; i1 > 0; i1 -= 2) {
                if (ranges[i1] == ranges[i1 - 1]) {
                    continue;
                }
                ai[i1 - 1] = positionregistry.addPosition(ranges[i1 - 1], false);
                ai[i1] = positionregistry.addPosition(ranges[i1], true);
            }

            ContentControls.reinsertControlsInRows(editor, shapenode, (Boolean) obj[1], ate_ele, false);
            ContentControls.updateControlRange(docModel, aLong[0], 1L, 0);
            alongs = BorderResolver.compactRanges(ranges);
            // Read each anchored pair back and release both ids, so the registry is left as it was
            // before.
            for (int i2 = alongs.length - 1; i2 > 0; i2 -= 2) {
                alongs[i2 - 1] = positionregistry.getPosition(ai[i2 - 1]);
                alongs[i2] = positionregistry.getPosition(ai[i2]);
                positionregistry.removePosition(ai[i2]);
                positionregistry.removePosition(ai[i2 - 1]);
            }

        } else {
            alongs = BorderResolver.compactRanges(ranges);
        }

        ObjectStyle style = shapenode.getStyle();
        if (style.getKindCode() != 1) {
            if (style.getKindCode() == 4) {
                if (!style.isFixed()) {
                    float cellWidth = CursorFinder.findCursor(shapenode, editor).getCellWidth();
                    if (CursorFinder.findCursor(shapenode, editor).getTableInfo().getStyleKind() != 5 || !(shapenode.getHeight() > cellWidth)) {
                        RangeEditor.normalizeTotals(shapenode, CursorFinder.findCursor(shapenode, editor).getCellWidth());
                    }
                } else {
                    RangeEditor.normalizeTotals(shapenode, CursorFinder.findCursor(shapenode, editor).getCellWidth());
                }

            } else if (style.getKindCode() == 0) {
                // Kind 0 is auto-adjusted instead of normalized.
                AutoSumHelper.autoAdjustTable(editor, 0, false);
            } else {
                RangeEditor.normalizeTotals(shapenode, CursorFinder.findCursor(shapenode, editor).getCellWidth());
            }
        }
        String s = flag ? "\u63d2\u5165\u5217" : "\u5728\u53f3\u4fa7\u63d2\u5165\u5217";
        AutoSumHelper.deselectNonDataObjects(editor, false);
        docModel.refreshViews();
        if (!flag3) {
            editor.getLayoutHelper().setEditLock(editor, false);
        }

        editor.endEdit();

        editor.getCaret().setCaretSuppressed(true);
        editor.getCaret().moveTo(alongs[0], false);
        editor.getCaret().setCaretSuppressed(false);
        editor.getCaret().selectRanges(alongs);
        editor.setEditName(s);
        refreshEditor(editor, 15);
    }

	public void insertColumn(TextEditor te, ShapeNode tnode, int count, boolean before) {
		if(!checkAccess(te, 1023))
			return;

		DocumentModel model = te.getModel();
		
        if(tnode == null)
            return;
        
        if(tnode.getStyle().isLocked()) {
			MessageBox.show("w11070");
			return;
        }
        
        if(!DocumentViewUtils.isPositionVisible(te.getSelectionStart(), te))
        	return;
        
        int mode = EditorHelper.getCellAlignment(model);
		if(mode == 3 || mode == 4) {
			te.getNotifier().showWarning("文档正处于保护状态，不支持编辑操作。如需修改文档内容，请先取消文档保护，使文档退出保护状态。");
			return;
		}
		
        boolean rtl = tnode.getStyle().getDirection() == 1;
        
        // Fallback insertion anchor: two offsets before the table end. The loop below replaces it
        // with the end of the widest row, so the new column follows that row's cells.
        long nextPos = tnode.getEndOffset() - 2;
        ArrayList cells = tnode.getShapes();
        
        int len = cells.size(), max = 0, endu;
        for(int i = 0; i < len; i++) {
            endu = ((ContainerNode)cells.get(i)).getEntryCount();
            // The check adds the requested count: with 60 cells in a row and count 4, 60 + 4 = 64
            // is refused. No row may reach 64 cells.
            if(endu  + count  >= 64 ) {
            	MessageBox.show("w10306");
                return;
            }
            
            // Strictly greater, so when rows tie for width, the first widest row supplies nextPos.
            if(endu > max) {
                max = endu;
                nextPos = ((ContainerNode)cells.get(i)).getEndTime() - 2;
            }
        }
        
        PageLayout layout = tnode.getCellAtOffset(nextPos, model);
        if(layout == null) {
        	return;
        }

        if(BorderResolver.confirmAndRestore(te))
        	return;
        
        boolean rv = DocumentViewUtils.isFeatureEnabled(te.getMainControl());
        
        // Inserting before takes the page node's start index. Inserting after takes its last
        // index, which is end index minus one.
        int nextRow = before ? layout.getRange().getStartIndex() : layout.getRange().getEndIndex() - 1;
    	
		long[] range = {1L, 0L, nextPos, nextPos};
		boolean locked = SelectionGuard.isGuardedRange(te, range, 1);
		boolean lockedAll = SelectionGuard.isGuardedRangeAll(te, range);
		// Locked content blocks the insert only when the feature checked just above is off. When
		// it is on, the edit continues.
		if((locked || lockedAll) && !rv) {
			te.getNotifier().showWarning("不允许修改，因为所选内容已被锁定。");
			return;
		}
		
        // The begin/end pair runs before any model change. It comes after every early-return
        // check, so a refused command never reaches it.
        te.beginEdit() ;
        te.endEdit();
        
		// In a right-to-left table the side is flipped, so "before" is visual rather than logical.
		// The same flipped value must be passed to the control lookup, the cell insert and the
		// control reinsert, or the controls are restored on the wrong side.
		ArrayList controls = ContentControls.getControlsForRows(model, tnode, rtl ? !before : before, nextRow, false);
		
		//按列插入单元格时要将Range作为返回值返回
		long[] ranges = RangeEditor.insertCells(te, model, tnode, nextRow, count, rtl ? !before : before);
		
		ContentControls.reinsertControlsInRows(te, tnode, rtl ? !before : before, controls, false);
		ContentControls.updateControlRange(model, nextPos, 1, 0);
		
		// The compacted ranges give both the selection anchor (element 0) and the range list set
		// at the end of the method.
		ranges = BorderResolver.compactRanges(ranges);        
        ObjectStyle style = tnode.getStyle();
        // Mode 1 keeps its widths unchanged. In mode 4 with a non-fixed style, when the cursor's
        // style kind is 5 and the table is wider than the available space, the width is clamped to
        // that space. Every other case rescales the totals to the offset width.
        if(style.getMode() != 1) {
			if(style.getMode() == 4) {
				if(!style.isFixed()) {
					float space = CursorFinder.findCursor(tnode, te).getOffsetWidth();
					ObjectStyle tstyle = tnode.getStyle();
					if(CursorFinder.findCursor(tnode, te).getStyle().getKind() == 5 &&
							tnode.getWidth() > space) {
						tstyle.setLineWidth(space);
					} else {
						RangeEditor.normalizeTotals(tnode, CursorFinder.findCursor(tnode, te).getOffsetWidth());
					}
				} else {
					RangeEditor.normalizeTotals(tnode, CursorFinder.findCursor(tnode, te).getOffsetWidth());
				}
			} else {
				RangeEditor.normalizeTotals(tnode, CursorFinder.findCursor(tnode, te).getOffsetWidth());
			}
        }
        
        String name = before ? "插入列" : "在右侧插入列";
        AutoSumHelper.deselectNonDataObjects(te, false);
        
        model.invalidate();
        
        te.syncView();
        te.getCaret().setSelecting(true);
        // The selection is rebuilt only after syncView, so the inserted-cell offsets resolve
        // against the refreshed view.
        te.getCaret().moveTo(ranges[0], false);
        te.getCaret().setSelecting(false);
        te.getCaret().setRanges(ranges);
        te.setEditName(name);
        refreshEditor(te, 15);
	}

	@Override
	public void insertColumnsInSelection(TextEditor te, int count, boolean oriented) {
		if(!checkAccess(te, 1023))
			return;

		DocumentModel model = te.getModel();
		
		long[] ranges = BorderResolver.getSelectionRanges(te);
		
		// ranges holds start/end offset pairs. The table is looked up from the first start and the
		// last end.
		int endRange = ranges.length;
		ShapeNode tnode = BorderResolver.findTable(model, ranges[0], ranges[endRange - 1]);
        
		if(tnode == null) {//Range选择一段文本，点击插入列时tnode为空
			tnode = TableHelper.findTableContaining(model, ranges[0]);
			// When the selection lies inside text, the last end is stretched to the end of the
			// containing table. The ranges array is changed in place.
			ranges[endRange - 1] = tnode != null ? tnode.getEndOffset() : ranges[endRange - 1];
		}
		
        if(tnode == null)
            return;

        if(tnode.getStyle().isLocked()) {
			MessageBox.show("w11070");
			return;
        }
        
        if(!DocumentViewUtils.isPositionVisible(te.getSelectionStart(), te))
			return;
        
        int mode = EditorHelper.getCellAlignment(model);
		if(mode == 3 || mode == 4) {
			te.getNotifier().showWarning("文档正处于保护状态，不支持编辑操作。如需修改文档内容，请先取消文档保护，使文档退出保护状态。");
			return;
		}
		
        boolean rtl = tnode.getStyle().getDirection() == 1;
		
		ArrayList cells = tnode.getShapes();
        
        int len = cells.size(), endu;
        for(int i = 0; i < len; i++) {
            endu = ((ContainerNode)cells.get(i)).getEntryCount();
            // Unlike insertColumn, count is not added here. A row is refused only when it already
            // has 64 or more cells.
            if(endu >= 64 ) {
                MessageBox.show("w10306");
                return;
            }
        }
        
        PageLayout start = tnode.getCellAtOffset(ranges[0], model);
        if(start == null) {
        	return;
        }
        
        // End offsets are exclusive, so one is subtracted to find the page holding the last
        // selected character. For a collapsed selection the start page is reused.
        PageLayout end = ranges[0] == ranges[1] ? start : tnode.getCellAtOffset(ranges[1] - 1, model);
        if(end == null) {
        	return;
        }

        if(BorderResolver.confirmAndRestore(te))
        	return;

        // "oriented" chooses the first row of the start page or the last row of the end page as
        // the insertion row.
        int nextRow = oriented ? start.getRange().getStartIndex() : end.getRange().getEndIndex() - 1;

        te.beginEdit() ;
        te.endEdit();
        
        // result[0] is the row index and result[1] the side flag. Both are used for collecting
        // controls and for reinserting them.
        Object[] result = ContentControls.computeCaretPosition(model, tnode, ranges, rtl ? !oriented : oriented, false);
        ArrayList controls = ContentControls.getControlsForRows(model, tnode, (Boolean)result[1], (Integer)result[0], false);
        long[] inserted = RangeEditor.insertCells(te, model, tnode, nextRow, count, rtl ? !oriented : oriented);
		ContentControls.reinsertControlsInRows(te, tnode, (Boolean)result[1], controls, false);
		ContentControls.updateControlRange(model, ranges[0], 1, 0);
		
		inserted = BorderResolver.compactRanges(inserted);        
        ObjectStyle style = tnode.getStyle();
        if(style.getMode() != 1) {
			if(style.getMode() == 4) {
				// Here the cursor can be null. In that case the table's own width is used as the
				// target total.
				if(!style.isFixed() && CursorFinder.findCursor(tnode, te) != null) {
					float space = CursorFinder.findCursor(tnode, te).getOffsetWidth();
					ObjectStyle tstyle = tnode.getStyle();
					if(CursorFinder.findCursor(tnode, te).getStyle().getKind() == 5 &&
							tnode.getWidth() > space) {
						tstyle.setLineWidth(space);
					} else {
						RangeEditor.normalizeTotals(tnode, CursorFinder.findCursor(tnode, te).getOffsetWidth());
					}
				} else if(CursorFinder.findCursor(tnode, te) == null) {
					RangeEditor.normalizeTotals(tnode, tnode.getWidth());
				} else {
						RangeEditor.normalizeTotals(tnode, CursorFinder.findCursor(tnode, te).getOffsetWidth());
				}
			} else {
				// This branch calls findCursor without a null check.
				RangeEditor.normalizeTotals(tnode, CursorFinder.findCursor(tnode, te).getOffsetWidth());
			}
        }
		
        String name = oriented ? "插入列" : "在右侧插入列";
        AutoSumHelper.deselectNonDataObjects(te, false);
        
        model.invalidate();
        
        te.syncView();
        te.getCaret().setSelecting(true);
        te.getCaret().moveTo(inserted[0], false);
        te.getCaret().setSelecting(false);
        te.getCaret().setRanges(inserted);
        te.setEditName(name);
        refreshEditor(te, 15);
	}

	@Override
	public void insertCell(TextEditor te, boolean inLine) {
		//动作不可用时直接返回
		if( !te.getMainControl().getActionManager().isEnabled3(196))
			return;
		
		if(!checkAccess(te, 1023))
			return;
		
		DocumentModel model = te.getModel();
        
		long[] ranges = BorderResolver.getSelectionRanges(te);
		ShapeNode tnode = BorderResolver.findTable(model, ranges[0], ranges[ranges.length - 1]);
		
        if(tnode == null) {
            return;
        }
        
        if(tnode.getStyle().isLocked()) {
			MessageBox.show("w11070");
			return;
        }
		
		long start = te.getSelectionStart();
		
		if(!DocumentViewUtils.isPositionVisible(start, te))
			return;
		
		boolean wholeRow = false;
		if(inLine) {
			int i;
			if(ranges[0] != ranges[1])
				for(i = ranges.length - 1; i >= 0; i -= 2) {
					int s = tnode.getCellAtOffset(ranges[i - 1], model).getIndex();
					int e = tnode.getCellAtOffset(ranges[i] - 1, model).getIndex();
		            
		            if(e - s + tnode.getRowAtOffset(ranges[i - 1], model).getEntryCount() >= 64) {
		                MessageBox.show("w10306");
		                return;
		            }
				}
			else {
				if(tnode.getRowAtOffset(te.getCaret().getDot(), model).getEntryCount()
						>= 64) {
	                MessageBox.show("w10306");
	                return;
				}
			}
		} else {
			// Type 1 expands the insert to whole rows. Type 2 is refused with a message. Any other
			// type inserts cells normally.
			int type = AutoSumHelper.classifyRangeOperation(te, tnode, ranges);
			
			if(type == 1) {
				wholeRow = true;
			} else if(type == 2) {
                MessageBox.show("w10069");
                return;
            }
		}
		
        if(BorderResolver.confirmAndRestore(te))
        	return;
        
        te.beginEdit();
        te.endEdit();
    	
		// The span mapping is taken before the structure changes, so the border update further
		// down still sees the original selection shape.
		int[][] info = RangeEditor.mapRangesToSpans(model, tnode, ranges);
		
		ArrayList controls = null;
		long[] ranges2 = null;
        if(wholeRow) {
        	//将选择区域扩大到整行
        	PageLayout start1 = tnode.getCellAtOffset(ranges[0], model);
    		int cs = start1.getRange().getFirstColumn();
    		// For a collapsed selection the start offset itself is used. Otherwise the exclusive
    		// end minus one gives the last selected cell's page.
    		int ce = tnode.getCellAtOffset(ranges[0] == ranges[1] ? ranges[0] : ranges[1] - 1, model).getRange().getLastColumn();
        	
    		int rowStart = start1.getCellInfo().getIndex();
    		int rowEnd = 0;
    		if(ranges.length == 2) {
    			rowEnd = rowStart;
    		} else {
    			ContainerNode cell = tnode.getRowAtOffset(ranges[ranges.length - 1] - 1, model);
    			rowEnd = cell.getIndex();
    		}

    		controls = ContentControls.getRowControls(model, tnode, true, rowEnd);
    		
    		int s = EditorHelper.getStyleIndex(start);
    		
    		ArrayList bookmarks = null;
    		// Only while IME is active and the style index is not 5, the bookmark around the end
    		// of the last affected row is recorded. The command stops if that range fails the
    		// guard check.
    		if (te instanceof DocumentPane && ((DocumentPane)te).isImeActive() && s != 5) {
    			long pos = tnode.getRowAt(rowEnd).getEndTime();
				if (!LockedTextHelper.canEditText(((DocumentPane)te), pos - 1, 1)) {
					return ;
				}
				
    			DocumentGuard docGuard = ((DocumentPane)te).getImeHandler();
    			if(tnode.getRowAt(tnode.getFlipCount() - 1).containsTime(start)) {
					bookmarks = docGuard.getRangeMarks(pos, true);
	    			if (bookmarks != null) {
	    				// Positions 2 and 3 keep the bookmark's absolute start and end before
	    				// removal, next to its two position handles.
	    				bookmarks.add(Long.valueOf(model.getLayoutCache().getPosition((Integer) bookmarks.get(0) )));
	    				bookmarks.add(Long.valueOf(model.getLayoutCache().getPosition((Integer) bookmarks.get(1) )));
	    			}
    			}
    		}

    		RangeEditor.removeRange(model, ranges, true);
    		
    		if (bookmarks != null) {
    			long pos1 = (Long) bookmarks.get(2);
    			long pos2 = (Long) bookmarks.get(3);
    			
    			long bkStart = model.getLayoutCache().getPosition((Integer) bookmarks.get(0) );
    			long bkEnd = model.getLayoutCache().getPosition((Integer) bookmarks.get(1) );

    			// Example: the bookmark spanned 10 to 14 and now spans 10 to 20. Then rlt = 10 - 4
    			// = 6 and its start moves to 16, so it keeps its old length at the end.
    			long rlt = bkEnd - bkStart - (pos2- pos1 );
    			
    			if (rlt > 0) {
    				model.getPositionRegistry().setPosition((Integer) bookmarks.get(0), pos1 + rlt); 
    			}
    			
    		}
    		
    		// Two entries per row from rowStart to rowEnd. Each pair runs from column cs's start
    		// to column ce's end, which reselects the rectangle in the rebuilt rows.
    		ranges2 = new long[2 * (rowEnd - rowStart + 1)];
    		for (int i = rowStart, j = 0; i <= rowEnd; i++, j += 2) {
    			ranges2[j] = tnode.getCellAt(i, cs).getStartOffset();
    			ranges2[j + 1] = tnode.getCellAt(i, ce).getEndOffset();
    		}
        		
			ContentControls.insertControlsAt(te, tnode, true, controls, rowEnd, false);
			ContentControls.updateControlRange(model, ranges[0], 1, 0);
			
        	int[] borderInfo = tnode.getStyle().getFlags();
    		// Borders are reapplied only for flag values 1 to 105. This check runs again after the
    		// branch with selection details.
    		if (borderInfo[0] <= 105 && borderInfo[0] > 0) {
    			BorderApplier.applyToSelectionRange(te, tnode, borderInfo, false, null, false);
    		}
        } else {
			Object[] result = ContentControls.computeCaretPosition(model, tnode, ranges, true, false);
			controls = ContentControls.getControlsForRows(model, tnode, (Boolean)result[1], (Integer)result[0], false);
			
			ranges2 = RangeEditor.applyRowEdit(te, model, ranges, inLine);
	        RangeEditor.normalizeTotals(tnode, CursorFinder.findCursor(tnode, te).getOffsetWidth());
	        
			ContentControls.reinsertControlsInRows(te, tnode, true, controls, false);
			ContentControls.updateControlRange(model, ranges[0], 1, 0);
        }
        
		AutoSumHelper.deselectNonDataObjects(te, false);
    	
    	int[] borderInfo = tnode.getStyle().getFlags();
		if (borderInfo[0] <= 105 && borderInfo[0] > 0) {
			int count = info.length;
			int num = info[0][2] - info[0][1] + 1;
			int mode = inLine ? 3 : 2;
			// The descriptor carries the first span's row and its column range. Example: columns 2
			// to 4 give num = 3, and count is the number of spans.
			int[] selection = new int[] {20010, mode, info[0][0], info[0][1], count, num};
			BorderApplier.applyToSelectionRange(te, tnode, borderInfo, false, selection, false);
		}
        
        model.invalidate();
        
        te.syncView();
        if(ranges2 != null) {
	        te.getCaret().setSelecting(true);
	        te.getCaret().moveTo(ranges2[0], false);
	        te.getCaret().setSelecting(false);
	        te.getCaret().setRanges(ranges2);
        }
        
        te.setEditName("插入单元格");
        refreshEditor(te, 15);
	}

	@Override
	public void deleteTable(TextEditor te) {
		if(!checkAccess(te, 1023))
			return;
		
		DocumentModel model = te.getModel();
		long[] ranges = BorderResolver.getSelectionRanges(te);
		
        ShapeNode tnode = BorderResolver.findTable(model, ranges[0], ranges[ranges.length - 1]);
        
		if(tnode == null) {
			return;
		}
		
		AppContext2 ac = te.getMainControl();
		ShapeNode flt = (ShapeNode)tnode.getParentNode();
		
		int type = te.getActionType();		
		// Action type 14 takes a separate delete path and skips every lock and control check
		// below.
		if(type == 14) {
			TextFormatUtils.deleteSelectedTableInEditor(te);
			TextFormatUtils.refreshOutline(ac);
			return;
		}

		te.beginEdit();
		te.endEdit();
		
        if(tnode.getStyle().isLocked()) {
			MessageBox.show("w11070");
			return;
        }
        
		long end = tnode.getEndOffset();
		long start = tnode.getStartOffset();
		
		if(!DocumentViewUtils.isPositionVisible(start, te))
			return;
		
		ArrayList controls = ContentControls.getControlsInRangeOf(model, tnode);

		boolean rv = DocumentViewUtils.isFeatureEnabled(ac);
		
		SdtController sdt = ContentControls.getFormStore(model);
		if (sdt != null) {
			app.contentcontrol.ShapeElement[] elements = sdt.getControlsIn(tnode.getStartOffset(), tnode.getEndOffset(), false);
			if (elements != null) {
				for (int i=0; i<elements.length;i++) {
					app.contentcontrol.ShapeElement formEle = elements[i];
					if (formEle != null && formEle.isFlag1()) {
						// A flagged form control inside the table cancels the delete unless the
						// feature is enabled.
						if (!rv) {
							return ;
						}
					}
				}
			}
		}
		
		RangeEditor.cutRange(te, tnode);
		if(flt != null && ac != null && ac.getActionManager() != null) {
			ActionManager am = ac.getActionManager();
			// A flag of -1 is treated as 0 before the parent's state is selected in action 1130.
			// All states are cleared first, so only one stays selected.
			int mat = flt.getStyle().getFlags()[0];
			if(mat == -1) {
				mat = 0;
			}
			am.setSelectedState(1130, -1, false);
			am.setSelectedState(1130, mat, true);
		}
		StylePanel2.refreshTaskPane(ac);
		ContentControls.reinsertControls(te, controls);
		ContentControls.updateControlRange(model, start, 1, 0);
		AutoSumHelper.deselectNonDataObjects(te, true);
        te.syncView();
        // After the cut the caret is put at the table's old start offset. Under IME the guard
        // marks are reset to that empty position.
        te.getCaret().moveTo(start, false) ;
        
        if (te instanceof DocumentPane && ((DocumentPane)te).isImeActive() ) {
        	((DocumentPane)te).getImeHandler().reset();
			((DocumentPane)te).getImeHandler().setRange(te.getSelectionStart(), te.getSelectionStart()) ;
		}
        te.setEditName("删除表格");
        refreshEditor(te, 15);
	}

	@Override
	public void deleteTableSilently(TextEditor te) {
		if(!checkAccess(te, 1023))
			return;
		
		DocumentModel model = te.getModel();
		long[] ranges = BorderResolver.getSelectionRanges(te);
		
        ShapeNode tnode = BorderResolver.findTable(model, ranges[0], ranges[ranges.length - 1]);
        
		if(tnode == null) {
			return;
		}
		
		AppContext2 ac = te.getMainControl();
		
		int type = te.getActionType();		
		if(type == 14) {
			TextFormatUtils.deleteSelectedTableInEditor(te);
			TextFormatUtils.refreshOutline(ac);
			return;
		}

		// Unlike deleteTable, beginEdit has no endEdit here. There is also no action-state,
		// task-pane or action-name update.
		te.beginEdit();
		
        if(tnode.getStyle().isLocked()) {
			MessageBox.show("w11070");
			return;
        }
        
		long end = tnode.getEndOffset();
		long start = tnode.getStartOffset();
		
		if(!DocumentViewUtils.isPositionVisible(start, te))
			return;
		
		ArrayList controls = ContentControls.getControlsInRangeOf(model, tnode);

		boolean rv = DocumentViewUtils.isFeatureEnabled(ac);
		
		SdtController sdt = ContentControls.getFormStore(model);
		if (sdt != null) {
			app.contentcontrol.ShapeElement[] elements = sdt.getControlsIn(tnode.getStartOffset(), tnode.getEndOffset(), false);
			if (elements != null) {
				for (int i=0; i<elements.length;i++) {
					app.contentcontrol.ShapeElement formEle = elements[i];
					if (formEle != null && formEle.isFlag1()) {
						if (!rv) {
							return ;
						}
					}
				}
			}
		}
		
		RangeEditor.cutRange(te, tnode);
		
		ContentControls.reinsertControls(te, controls);
		ContentControls.updateControlRange(model, start, 1, 0);
		AutoSumHelper.deselectNonDataObjects(te, true);
        te.syncView();
        te.getCaret().moveTo(start, false) ;
        
        if (te instanceof DocumentPane && ((DocumentPane)te).isImeActive() ) {
        	((DocumentPane)te).getImeHandler().reset();
			((DocumentPane)te).getImeHandler().setRange(te.getSelectionStart(), te.getSelectionStart()) ;
		}
        refreshEditor(te, 15);
	}

    @Override
    public void deleteRow(TextEditor te) {
        DocumentModel dm = te.getDocument();
        // Captured before any check so the finally block can always restore the document's
        // tracking flag to its entry state.
        boolean busverChanged = dm.isTrackChanges();
        try {
            if (!checkAccess(te, 1023)) {
                return;
            }
            if (!DocumentViewUtils.isPositionVisible(te.getCaretPosition(), te)) {
                return;
            }
            int keyIndex = ((DocumentPane) te).getImeStatus();
            AppContext2 aw = te.getContext();
            if (!aw.getMode().isEnabled(200) && keyIndex != 6) {
                return;
            }

            long[] rPos = BorderResolver.getSelectionRanges(te);
            boolean maybeRow = false;
            ShapeNode tableNode;
            // Caret type 29 is a whole-table selection: the range is widened to the table end and
            // split into per-row ranges, and maybeRow skips the whole-table shortcuts that follow.
            if (te.getCaret().getType() == 29) {
                tableNode = BorderResolver.getPendingStarts()[0];
                rPos[1] = tableNode.getEnd();
                rPos = BorderResolver.buildRun(rPos[0], rPos[1], tableNode);
                maybeRow = true;
            } else {
                tableNode = BorderResolver.findTable(dm, rPos[0], rPos[rPos.length - 1]);
            }

            if (tableNode == null) {
                return;
            }

            if (tableNode.getStyle().isLocked()) {
                MessageBox.show("w11070");
                return;
            }

            // In view mode 14 a selection covering every row removes the whole table instead of
            // deleting rows one by one.
            if (!maybeRow && te.getViewMode() == 14 && RangeEditor.checkRange(dm, tableNode, rPos, 2)) {
                TextFormatUtils.deleteSelectedTableInEditor(te);
                TextFormatUtils.refreshOutline(aw);
                return;
            }

            if (rPos != null) {
                if (te.getSelectionGuide() != null && te.getSelectionGuide().check(1, rPos) == 1) {
                    return;
                }
                te.beginEdit();
                te.beginEdit();
                long lostPos = tableNode.getRowAtOffset(rPos[0], dm).getStart();
                // When the selection is a single position the row containing it is taken;
                // otherwise the last boundary minus one lands inside the final selected row, so
                // its end bounds the deleted range.
                ContainerNode deleteCon = tableNode.getRowAtOffset(rPos[0] == rPos[1] ? rPos[0] : rPos[rPos.length - 1] - 1L, dm);

                ArrayList imageList = deleteCon.getObjects();

                boolean lock = false;
                if (imageList != null) {
                    for (int idx = 0; idx < imageList.size(); ++idx) {
                        if (imageList.get(idx) != null && ((PageLayout) imageList.get(idx)).isLocked()) {
                            lock = true;
                            break;
                        }
                    }
                    // Locked objects in the deleted row only matter while tracking is on; tracking
                    // is then suspended so the deletion is not recorded as a tracked change.
                    if (lock && busverChanged) {
                        if (BorderResolver.checkLocked(te)) {
                            return;
                        }
                        dm.setTrackChanges(false);
                    }
                    // When the deleted row is the last one in view mode 14, the start moves up to
                    // the previous row so the caret and the locked-range check stay inside the
                    // table.
                    if (!maybeRow && te.getViewMode() == 14 && deleteCon.getPosition().getRow() == tableNode.getLastRow()) {//删除的是下边框的行
                        lostPos = tableNode.getRowAtOffset(lostPos - 1L, dm).getStart();
                    }
                    // The span from the first deleted row's start to the end of the row found
                    // above; it drives the lock check, control collection and the later control
                    // update.
                    long[] cs = new long[]{lostPos, deleteCon.getEnd()};

                    //锁检测
                    if (!LockedTextHelper.isRangeEditable(dm, lostPos, cs[1])) {
                        if (te.getStatusBar() != null) {
                            te.showMessage("文档正处于保护状态，不支持编辑操作。如需修改文档内容，请先取消文档保护，使文档退出保护状态。");
                        }
                        return;
                    }

                    // Controls inside the span are collected before deleting and reattached
                    // afterwards by restore.
                    ArrayList nList = ContentControls.collect(dm, cs);
                    ViewState view = ZoomHelper.getView(tableNode, te);
                    float zoom = view == null ? 100.0F : view.getZoom();

                    // 保存要删除的表格的剪切板内容
                    ClipItem cii = ((FormatController) te.getController()).getClipItem(dm, lostPos, null);
                    boolean force = DocumentViewUtils.isFeatureEnabled(aw);
                    SdtController sdtManager = ContentControls.getFormStore(dm);
                    if (sdtManager != null && !force) {
                        app.contentcontrol.ShapeElement[] elems = sdtManager.getControlsIn(tableNode.getStart(), tableNode.getEnd(), false);
                        if (elems != null) {
                            ContainerNode curRow = tableNode.getRowAtOffset(te.getCaretPosition(), dm);
                            for (int idx = 0; idx < elems.length; idx++) {
                                app.contentcontrol.ShapeElement elem = elems[idx];
                                if (elem != null && (elem.isFlag2() || elem.isFlag1())) {
                                    long startPos = elem.getSizeAttr(dm);
                                    long endPos = elem.getPosAttr(dm);
                                    ContainerNode srcCon = tableNode.getRowAtOffset(startPos, dm);
                                    // a locked control in the caret's row or spanning the deleted row blocks the deletion
                                    if (srcCon != null && curRow != null && srcCon == curRow || startPos == cs[0] && endPos == rPos[1] - 2L) {
                                        return;
                                    }
                                }
                            }
                        }
                    }

                    RangeEditor.deleteRows(dm, rPos);
                    if (cii != null) {
                        dm.restoreClip(lostPos, cii);
                    }

                    // The table may no longer exist after the deletion, so it is relaid out only
                    // if the document still holds it.
                    if (TableHelper.getTableList(dm).contains(tableNode)) {
                        TableLocator.relayout(tableNode, zoom);
                    }

                    InstantBar lastBar = ((DocumentPane) te).getInstantBar(-1, null);
                    if (lastBar != null) {
                        lastBar.close();
                    }

                    ContentControls.restore(te, nList);

                    boolean edgeRow = false;
                    // Control positions are updated only when the deletion is strictly inside the
                    // table, not at its first or last row.
                    if (rPos[0] == tableNode.getRowAt(0).getStart() || tableNode.getRowAt(tableNode.getRowCount() - 1).getStart() == rPos[1]) {
                        edgeRow = true;
                    }
                    if (!edgeRow) {
                        ContentControls.update(dm, cs[0], cs[1], true);
                    }

                    if (te.getViewMode() == 14) {
                        ISolidObject solid = TableHelper.getSelectedFreeTableFromEvent(aw);
                        if (solid != null) {
                            StyleUtil.applyShapeStyle(solid, tableNode, tableNode.getStyle().getBorderStyleRaw(), false);
                        }
                    }

                    AutoSumHelper.updateView(te, true);
                    te.endEdit();
                    te.getCaret().setPosition(lostPos);
                    te.setEditName("删除行");
                    refreshEditor(te, 15);
                }
            }
        } finally {
            // Tracking may be switched off above when a locked object sits in the deleted row;
            // this restores the value captured on entry on every exit path, including the early
            // returns.
            dm.setTrackChanges(busverChanged);
        }
    }

    @Override
    public void deleteRowAt(TextEditor te, long difStart, ShapeNode startTable) {
        if (!checkAccess(te, 1023)) {
            return;
        }
        if (!DocumentViewUtils.isPositionVisible(te.getCaretPosition(), te)) {
            return;
        }
        DocumentModel dm = te.getDocument();
        ShapeNode tableNode = TableHelper.getTableAt(difStart, dm);

        // This repeats the identical lookup; with the same arguments it yields the same result.
        if (tableNode == null) {
            tableNode = TableHelper.getTableAt(difStart, dm);
        }

        if (tableNode == null) {
            return;
        }

        if (tableNode.getStyle().isLocked()) {
            MessageBox.show("w11070");
            return;
        }

        // When the found table is nested inside startTable at any depth, the outer table is the
        // one whose row is deleted.
        if (startTable != null && tableNode.getParentNode() != null) {
            for (ShapeNode node = tableNode; node.getParentNode() != null; node = (ShapeNode) node.getParentNode()) {
                if (node.getParentNode() == startTable) {
                    tableNode = startTable;
                    break;
                }
            }
        }

        te.beginEdit();
        te.beginEdit();
        ViewState view = ZoomHelper.getView(tableNode, te);
        float zoom = view == null ? 100.0F : view.getZoom();
        ContainerNode deleteCon = tableNode.getRowAtOffset(difStart, dm);
        // The deleted range runs from difStart to the end of the row containing it, so exactly one
        // row is removed.
        long[] rPos = new long[]{difStart, deleteCon.getEnd()};
        ArrayList nList = ContentControls.collect(dm, rPos);

        RangeEditor.deleteRows(dm, rPos);

        if (TableHelper.getTableList(dm).contains(tableNode)) {
            TableLocator.relayout(tableNode, zoom);
        }

        ContentControls.restore(te, nList);

        // Shifts control positions from difStart by one to keep them aligned after the removal.
        ContentControls.updateControlRange(dm, difStart, 1L, 0);
        AutoSumHelper.updateView(te, true);
        te.endEdit();
        te.getCaret().setPosition(difStart);
        te.setEditName("删除行");
        refreshEditor(te, 15);
    }

    @Override
    public void deleteColumn(TextEditor te) {
        if (!checkAccess(te, 1023)) {
            return;
        }
        if (!DocumentViewUtils.isPositionVisible(te.getCaretPosition(), te)) {
            return;
        }
        AppContext2 aw = te.getContext();
        if (!aw.getMode().isEnabled(200)) {
            return;
        }
        DocumentModel dm = te.getDocument();
        long[] rPos = BorderResolver.getSelectionRanges(te);

        long lostPos = rPos[0];
        ShapeNode tableNode = BorderResolver.findTable(dm, rPos[0], rPos[rPos.length - 1]);
        if (tableNode == null) {
            return;
        }
        if (tableNode.getStyle().isLocked()) {
            MessageBox.show("w11070");
            return;
        }

        if (te.getViewMode() == 14 && RangeEditor.checkRange(dm, tableNode, rPos, 1)) {
            TextFormatUtils.deleteSelectedTableInEditor(te);
            TextFormatUtils.refreshOutline(aw);
            return;
        }

        if (tableNode != null) {
            if (BorderResolver.checkLocked(te)) {
                return;
            }
            te.beginEdit();
            te.beginEdit();
            // If the selection matches the state range, every row's last cell is selected and a
            // message is shown instead of deleting; nothing is removed in this case.
            if (AutoSumHelper.isSameStateRange(tableNode, rPos)) {
                int first = tableNode.getFirstRow();
                int last = tableNode.getLastRow();
                // Two slots per row hold that row's last-cell start and end, indexed by the row
                // number.
                long[] allRange = new long[2 * tableNode.getRowCount()];
                for (int i = first; i <= last; ++i) {
                    PageLayout rl = tableNode.getCellAt(i, tableNode.getRowAt(i).getEntryCount() - 1);
                    allRange[2 * i] = rl.getStart();
                    allRange[2 * i + 1] = rl.getEnd();
                }
                te.getCaret().moveToSelection(allRange, 0);
                MessageBox.show("w11022");
                dm.fireChanged();
                return;
            }
            boolean force = DocumentViewUtils.isFeatureEnabled(aw);
            int[] effect = RangeEditor.rangeColumnBounds(dm, tableNode, rPos);
            long[] cosIndex = BorderResolver.computeRanges(effect[0], effect[1], tableNode);
            // The column ranges are shifted two slots right and slot 0 holds the pair count, e.g.
            // 6 boundaries give 3 pairs, the layout the lock checks read.
            long[] newIndex = new long[cosIndex.length + 2];

            newIndex[0] = cosIndex.length / 2;
            System.arraycopy(cosIndex, 0, newIndex, 2, cosIndex.length);

            boolean app = ControlLocks.isAppendLocked(te, newIndex, 1);
            boolean merger = ControlLocks.isMergeLocked(te, newIndex);
            if ((app || merger) && !force) {
                te.showMessage("不允许修改，因为所选内容已被锁定。");
                return;
            }
            long start = tableNode.getStart();
            // The caret's column is recorded so the caret can return to the same column in row 0
            // after deletion.
            int quluCheck = tableNode.getCellAtOffset(lostPos, dm).getPosition().getColumn();

            float zoom = ZoomHelper.getView(tableNode, te).getZoom();
            // Controls are not collected when the whole range is selected, since they go with the
            // table.
            ArrayList nList = RangeEditor.isRangeBlocked(tableNode, dm, rPos, 1) ? null : ContentControls.collect(dm, cosIndex);

            // 保存要删除的表格的剪切板内容
            ClipItem cii = ((FormatController) te.getController()).getClipItem(dm, start, null);
            SdtController sdtManager = ContentControls.getFormStore(dm);
            if (sdtManager != null && tableNode != null) {
                app.contentcontrol.ShapeElement[] elems = sdtManager.getControlsIn(tableNode.getStart(), tableNode.getEnd(), false);
                if (elems != null) {
                    for (int i = 0; i < elems.length; i++) {
                        app.contentcontrol.ShapeElement elem = elems[i];
                        if (elem != null) {
                            ContainerNode cn = tableNode.getRowAtOffset(elem.getSizeAttr(dm), dm);
                            if (cn != null && ControlLocks.isRangeLocked(te, cn.getStart(), cn.getEnd(), false) && !force) {
                                return;
                            }
                        }
                    }
                }
            }

            RangeEditor.deleteColumns(te, dm, rPos);
            ContentControls.restore(te, nList);

            ContentControls.updateControlRange(dm, lostPos, 1L, 0);

            if (cii != null) {
                dm.restoreClip(start, cii);
            }

            long nextCur;
            // If the table was removed entirely the caret returns to where the table started.
            if (!TableHelper.getTableList(dm).contains(tableNode)) {
                nextCur = start;
            } else {
                PageLayout pl = tableNode.getCellAtIndex(0, quluCheck);

                // When the old column no longer exists, the caret falls back to the last column of
                // row 0.
                if (pl == null) {
                    nextCur = tableNode.getCellAtIndex(0, tableNode.getRowAt(0).getPosition().getColumnCount() - 1).getStart();
                } else {
                    // A merged cell redirects the caret to the start of the cell that owns the
                    // merge.
                    nextCur = pl.isVisible() ? pl.getParent().getStart() : pl.getStart();
                }

                TableLocator.relayout(tableNode, zoom);
            }

            if (dm.getViewMode() == 14) {
                ISolidObject solid = tableNode.getSolidObject();

                if (solid == null) {
                    solid = TableHelper.getSelectedFreeTableFromEvent(aw);
                }

                if (solid != null)
                    StyleUtil.applyShapeStyle(solid, tableNode, tableNode.getStyle().getBorderStyleRaw(), false);
            }

            InstantBar lastBar = ((DocumentPane) te).getInstantBar(-1, null);
            if (lastBar != null) {
                lastBar.close();
            }

            AutoSumHelper.updateView(te, true);

            dm.fireChanged();

            te.endEdit();
            te.getCaret().setPosition(nextCur);
            te.setEditName("删除列");
            refreshEditor(te, 5);
        }
    }

    @Override
    public void deleteCell(TextEditor te, boolean insert) {
        if (!checkAccess(te, 1023)) {
            return;
        }
        if (!DocumentViewUtils.isPositionVisible(te.getCaretPosition(), te)) {
            return;
        }
        AppContext2 aw = te.getContext();
        if (!aw.getMode().isEnabled(200)) {
            return;
        }
        // The edit is opened before any check, so the returns below leave it open.
        te.beginEdit();
        te.beginEdit();
        DocumentModel dm = te.getDocument();
        long cPos = te.getCaretPosition();
        long[] rPos = BorderResolver.getSelectionRanges(te);
        ShapeNode tableNode = BorderResolver.findTable(dm, rPos[0], rPos[rPos.length - 1]);

        if (tableNode == null) {
            return;
        }
        if (tableNode.getStyle().isLocked()) {
            MessageBox.show("w11070");
            return;
        }

        if (te.getViewMode() == 14 && RangeEditor.isFullSpan(dm, tableNode, rPos)) {
            TextFormatUtils.deleteWholeTable(aw);
            TextFormatUtils.refreshOutline(aw);
            return;
        }

        // Merge locks are checked only for a plain delete; the insert flag skips this check.
        if (!insert) {
            int[] c = RangeEditor.rangeColumnBounds(dm, tableNode, rPos);
            long[] cosIndex = BorderResolver.computeRanges(c[0], c[1], tableNode);
            long[] newIndex = new long[cosIndex.length + 2];

            newIndex[0] = cosIndex.length / 2;
            System.arraycopy(cosIndex, 0, newIndex, 2, cosIndex.length);
            if (ControlLocks.isMergeLocked(te, newIndex)) {
                return;
            }
        }

        if (AutoSumHelper.isAllSatisfied(tableNode, rPos)) {
            MessageBox.show("w11022");
            return;
        }

        if (BorderResolver.checkLocked(te)) {
            return;
        }

        int cc = tableNode.getColumnCount();
        PageLayout pl = tableNode.getCellAtOffset(cPos, dm);
        // Row index and column of the caret cell are kept so the caret can be placed at the same
        // grid spot after the table is rebuilt.
        int qululn = pl.getParent().getIndex();
        int quluCheck = pl.getPosition().getColumn();
        long oldPos = tableNode.getStart();
        float zoom = ZoomHelper.getView(tableNode, te).getZoom();
        // 保存要删除的表格的剪切板内容
        ClipItem cii = ((FormatController) te.getController()).getClipItem(dm, oldPos, null);
        boolean force = DocumentViewUtils.isFeatureEnabled(aw);
        boolean deleteCurPos = true;
        SdtController sdtManager = ContentControls.getFormStore(dm);
        if (sdtManager != null) {
            app.contentcontrol.ShapeElement[] elems = sdtManager.getControlsIn(tableNode.getStart(), tableNode.getEnd(), false);
            if (elems != null) {
                for (int i = 0; i < elems.length; i++) {
                    app.contentcontrol.ShapeElement elem = elems[i];
                    if (elem != null && elem.isFlag2() && !force) {
                        PageLayout srcCell = tableNode.getCellAtOffset(elem.getSizeAttr(dm), dm);
                        if (srcCell != null && srcCell == pl) {
                            return;
                        }
                    }
                }
            }

            // With insert set, a control that straddles the caret without starting in its cell
            // keeps its content: the collected controls are then not restored.
            app.contentcontrol.ShapeElement end = sdtManager.getControlAt(cPos, true);
            if (end != null) {
                long startPos = end.getSizeAttr(dm);
                long endPos = end.getPosAttr(dm);
                PageLayout plStart = tableNode.getCellAtOffset(startPos, dm);
                PageLayout plEnd = tableNode.getCellAtOffset(endPos, dm);
                if (insert && (plStart == null && plEnd != null && cPos < plEnd.getStart() ||
                        plEnd == null && plStart != null && cPos >= plStart.getEnd() ||
                        plStart != null && plEnd != null && cPos >= plStart.getEnd() && cPos < plEnd.getStart())) {
                    deleteCurPos = false;
                }
            }
        }
        boolean select = RangeEditor.isRangeBlocked(tableNode, dm, rPos, -1);
        long[] cs = new long[]{tableNode.getStart(), tableNode.getEnd()};
        ArrayList nList = select ? null : ContentControls.collectAll(dm, cs);
        ArrayList nSelList = select ? null : ContentControls.filterSelected(te, nList);

        // 得到表格对应的边框属性
        ShapeNode table = TableLocator.getHiddenTable(dm, rPos);
        int[][] attributeValue = null;
        int[][][] mapping = null;
        if (table != null) {
            mapping = RangeEditor.getBorderMapping(dm, table, rPos);
            attributeValue = mapping[0];
        }
        RangeEditor.deleteCells(dm, rPos, insert);
        ObjectStyle info = tableNode.getStyle();
        int[] borderValue = info.getBorderAttributes();
        boolean allcols = true;
        // Border values in 1..105 are reapplied after deletion; 0 means no border to restore.
        if (borderValue[0] <= 105 && borderValue[0] > 0) {
            int[] args = null;
            if (attributeValue != null) {
                int listNums = attributeValue.length + 1;
                args = new int[listNums];
                args[0] = 20007;
                for (int j = 0; j < attributeValue.length; ++j) {
                    args[j + 1] = attributeValue[j][0];
                    // Any entry that does not span the full grid width, first column equal to last
                    // and equal to the final grid column, disables the whole-table border
                    // application.
                    if (attributeValue[j][1] != attributeValue[j][2] || attributeValue[j][1] != tableNode.getGridColumns() - 1) {
                        allcols = false;
                        break;
                    }
                }
            }
            if (allcols) {
                BorderApplier.apply(te, tableNode, borderValue, false, args, false);
            } else if (mapping != null) {
                // The rectangle runs from the first mapped row over as many rows as the mapping
                // holds, with that entry's column bounds.
                int[] current = new int[]{20014, 2, mapping[0][0][0], mapping[0][0][0] + mapping[0].length - 1, mapping[0][0][1], mapping[0][0][2]};

                // If the column count is unchanged and the selection spans all or all but one
                // column, borders are applied by column instead.
                if (insert && cc == tableNode.getColumnCount() && (rPos[1] - rPos[0] == tableNode.getColumnCount() - 1 || rPos[1] - rPos[0] == tableNode.getColumnCount())) {
                    int cols = current[3] - current[2];
                    int[] col = new int[]{20002, 3, current[2], cols};
                    BorderApplier.apply(te, tableNode, borderValue, false, col, false);
                } else if (insert) {
                    BorderApplier.apply(te, tableNode, borderValue, false, current, false);
                } else {
                    int[] rows = new int[]{20016, 2, mapping[0][0][0], mapping[0][0][0] + mapping[0].length - 1, mapping[0][0][1], mapping[0][0][2]};
                    BorderApplier.apply(te, tableNode, borderValue, false, rows, false);
                }
            }
        }

        byte oldType = info.getLayoutType();

        if (oldType == 0) {
            RangeEditor.applyLayoutType(tableNode, oldType, true);
        }

        if (nSelList != null && nSelList.size() > 0) {
            ContentControls.restoreSelected(te, nSelList);
        }

        if (deleteCurPos) {
            ContentControls.restore(te, nList);
        }

        ContentControls.updateControlRange(dm, cPos, 1L, 0);

        if (cii != null) {
            dm.restoreClip(oldPos, cii);
        }

        if (TableHelper.getTableList(dm).contains(tableNode)) {
            TableLocator.relayout(tableNode, zoom);
            if (insert) {
                // When the caret's row vanished the caret goes to the end of the row above it.
                if (tableNode.getRowAt(qululn) == null) {
                    cPos = tableNode.getRowAt(qululn - 1).getEnd();
                } else {
                    pl = tableNode.getCellAtIndex(qululn, quluCheck);

                    if (pl == null) {
                        cPos = tableNode.getRowAt(qululn).getStart();
                    } else {
                        cPos = pl.isVisible() ? pl.getParent().getStart() : pl.getStart();
                    }
                }
            }
        } else {
            cPos = oldPos;
        }

        AutoSumHelper.updateView(te, true);

        int[] ts = tableNode.getStyle().getBorderAttributes();

        if (!select && ts[0] != 0) {
            int[] tableRowRes = tableNode.getStyle().getBorderAttributes();

            // Tracking is switched off for this block and restored to its previous value
            // afterwards.
            boolean busverChanged = dm.isTrackChanges();

            if (busverChanged) {
                dm.setTrackChanges(false);
            }

            if (tableRowRes[0] <= 105) {
                int typeres = tableRowRes[0];
            }

            dm.setTrackChanges(busverChanged);
        }

        dm.fireChanged();

        te.endEdit();

        // For a plain delete the caret goes to the start of the cell it was in before deletion.
        if (pl != null && !insert) {
            cPos = pl.getStart();
        }
        te.getCaret().setPosition(cPos);
        te.setEditName("删除单元格");
        refreshEditor(te, 15);
    }

    @Override
    public void selectAutoSum(TextEditor te, int command) {
        if (!checkAccess(te, 1022)) {
            return;
        }
        // A null range means there is nothing to select and the caret is left unchanged.
        long[] lr = AutoSumHelper.resolveRange(te, command);
        if (lr != null) {
            te.getCaret().moveTo(lr[0], false);
            // The anchor is set at the range start so that the following range selection extends
            // from there.
            te.getCaret().setMark(lr[0]);
            te.getCaret().moveToSelection(lr, 0);
            refreshEditor(te, 15);
            te.refreshSelection();
            te.getCaret().setSelectionMode(BorderResolver.toSelectionType(command));
        }
    }

    @Override
    public void mergeCells(TextEditor te) {
        if (!checkAccess(te, 1023)) {
            return;
        }
        long[] rPos = BorderResolver.getSelectionRanges(te);
        te.beginEdit();
        te.beginEdit();
        DocumentModel dm = te.getDocument();
        ShapeNode tableNode = BorderResolver.findTable(dm, rPos[0], rPos[rPos.length - 1]);
        if (tableNode != null && tableNode.getStyle().isLocked()) {
            MessageBox.show("w11070");
            return;
        }

        if (BorderResolver.checkLocked(te)) {
            return;
        }

        PageLayout pl = null;
        if (tableNode != null) {

            boolean bSameRange = AutoSumHelper.isFreeOfSpans(tableNode, rPos);
            boolean state = true;
            // The confirmation is asked only when the selection has spans and contains merged
            // cells; answer 2 cancels the merge.
            if (!bSameRange) {
                if (AutoSumHelper.hasMergedCells(tableNode, rPos)) {
                    state = false;
                }
            }

            if (!state) {
                int r = MessageBox.show("w21014");
                if (r == 2) {
                    dm.fireChanged();
                    return;
                }
            }

            ArrayList nList = ContentControls.collect(dm, rPos);
            ArrayList nSelList = ContentControls.filterSelected(te, nList);
            // The merge builds the new cell; controls are restored afterwards and shifted by one
            // from the range start.
            pl = AutoSumHelper.createRangeShape(te, rPos);

            if (nSelList != null && nSelList.size() > 0) {
                ContentControls.restoreSelected(te, nSelList);
            }

            ContentControls.restore(te, nList);
            ContentControls.updateControlRange(dm, rPos[0], 1L, 0);
        }
        dm.fireChanged();
        te.endEdit();
        if (pl != null) {
            // Adjusting mode is kept on during the move so the single-point move is not treated as
            // a final selection before the merged cell's range is set.
            te.getCaret().setAdjusting(true);
            te.getCaret().moveTo(pl.getStart(), false);
            te.getCaret().setAdjusting(false);
            te.getCaret().selectRanges(new long[]{pl.getStart(), pl.getEnd()});
            te.setEditName("合并单元格");
        }
        refreshEditor(te, 15);
    }

	/**
	 * 拆分单元格
	 */
	@Override
	public void splitCells(TextEditor editor, int cols, int rows, boolean down) {

		if (!checkAccess(editor, 1023)) return;
		if (!editor.getMainControl().getActionManager().isEnabled3(206)) return;

		editor.beginUpdate();
		editor.finishComposition();
		long[] ranges = BorderResolver.getSelectionRanges(editor);
		DocumentModel doc = editor.getDocument();

		/** 获取选择区域所在的表格*/
		ShapeNode table = BorderResolver.findTable(doc, ranges[0], ranges[ranges.length - 1]);
		if (table == null)
            return;
		if (table.getStyle().isLocked()) {  //文档是否被保护
			MessageBox.show("w11070");
			return;
		}

		long endPosition = table.getEndOffset();
		// Only a split with more than one column that touches the last segment of the table can
		// push content past the table end, so only that case snapshots the guards and marks at the
		// end.
		boolean lastRowSplit = (cols > 1)
				&& table.getRowAt(table.getFlipCount() - 1).containsTime(ranges[ranges.length - 1]);
		ArrayList save = null;
		ArrayList saver = null;

		int type = EditorHelper.getStyleIndex(ranges[0]); //区域类型
		// Guard bookkeeping runs only while the input handler is active, and never for style index
		// 5; if the table end is not locked the split stops before any update is done.
		if (editor instanceof DocumentPane && ((DocumentPane) editor).isImeActive() && type != 5) {
			if (!LockedTextHelper.canEditText((DocumentPane) editor, endPosition - 1L, 1L)) {
				return;
			}
			DocumentGuard ime = ((DocumentPane) editor).getImeHandler();
			if (lastRowSplit) {
				// 表格末尾处的保护下标及其偏移
				save = ime.getRangeMarks(endPosition, true);
				if (save != null) {
					save.add(Long.valueOf(doc.getLayoutCache().getPosition(
							((Integer) save.get(0)).intValue())));
					save.add(Long.valueOf(doc.getLayoutCache().getPosition(
							((Integer) save.get(1)).intValue())));
				}
			}

			ArrayList buf = ime.getRangeList();
			if(buf.size()>0){
				saver = new ArrayList<>();
				saver.add((Integer) buf.get(0));
				saver.add((Integer) buf.get(1));
				saver.add(Long.valueOf(doc.getLayoutCache().getPosition(((Integer) buf.get(0)).intValue())));
				saver.add(Long.valueOf(doc.getLayoutCache().getPosition(((Integer) buf.get(1)).intValue())));
			}
		}

		ArrayList handleRedrawUrl = null;  //手绘
		if ((lastRowSplit) && (EditorHelper.isTextMode(editor.getMode())) && (DocumentHelper2.hasComponentAt(0, doc))) {
			handleRedrawUrl = ((MarkManager) doc.getHandler(0)).getMarksAt(endPosition);
		}

		// A tracked position is placed at the old table end before the split so the new end can be
		// read back afterwards; it must be removed once read, otherwise the position list keeps
		// growing with each split.
		int sys = doc.getPositionRegistry().addPosition(endPosition, true);
		long[] ranges2 = AutoSumHelper.applyRangeOperation(editor, ranges, down, cols, rows);

		TableLocator.updateBounds(table, CursorLocator.findCursorFor(table, editor).getHeight());
		long pos = doc.getLayoutCache().getPosition(sys);
		doc.getPositionRegistry().removePosition(sys);
		if (handleRedrawUrl != null) {
			for (int i = 0; i < handleRedrawUrl.size(); i++) {
				ShapeElement mark = (ShapeElement) handleRedrawUrl.get(i);
				// A mark that collapsed to one offset is moved whole to the new table end; other
				// marks only have their end stretched to it.
				if (mark.readStart(doc) == mark.readEnd(doc)) {
					mark.setStartOffset(pos, doc);
				}
				mark.setEndOffset(pos, doc);
			}
		}
		if (save != null) {
			// 表格变长时将保护起点顺移相同长度
			long q = (Long) save.get(2);
			long len = (Long) save.get(3);
			long u = doc.getLayoutCache().getPosition((Integer) save.get(1)) - len;
			if (u > 0L) {
				doc.getPositionRegistry().setPosition((Integer) save.get(0), q + u);
			}
		}
		if (saver != null) {
			// saver's third entry is the offset of the first guard index before the split; the
			// guard end is moved to the table's new end only when that offset still lies in this
			// same table.
			ShapeNode node = TableHelper.getTableAt((Long) saver.get(2), doc);
			if((node!=null)&&(node.equals(table))){
                int index = (Integer) saver.get(1);
                long tableEnd = table.getEndOffset();
                doc.getPositionRegistry().setPosition(index, tableEnd);
            }
		}

		editor.endUpdate();

		// The cursor goes to the first returned offset before the full list is applied as the
		// selection, so the caret sits at the start of the split result.
		editor.getRangeOps().setCursor(ranges2[0],false);
		editor.getRangeOps().setSelectedRanges(ranges2);
		editor.refreshSelection();
		editor.setEditName("拆分单元格");
		refreshEditor(editor, 15);

	}

	/**
	 * 拆分表格
	 */
	public long splitTable(TextEditor editor, boolean copy, boolean fixed) {

		if (!checkAccess(editor, 1023)) return -1L;
		editor.beginUpdate();
		editor.finishComposition();
		long index = splitTableCore(editor, copy, fixed);
		// An early -1 returns without endUpdate, so the update opened above is left open on this
		// path.
		if (index == -1L)
			return -1L;
		editor.endUpdate();

		ISolidObject shapes[] = editor.getShapeMediator().getSelectedObjects();
		if (shapes != null && EditorHelper.getStyleIndex(index) == 5) {
			IShapeMediator mediator = editor.getShapeMediator();
			if (shapes[0].getDataByPointer() == null && editor.getContentHolder() != null) {
				ISolidObject shape = editor.getContentHolder().getSolidObject();
				if (shape != null) {
					mediator.deSelect(shapes[0]);
					editor.getShapeMediator().select(shape, false);
					editor.getShapeMediator().getView().beginEdit(shape);
				}
			}
		}
		TaskPaneHelper.refreshFor(editor.getMainControl());
		editor.getRangeOps().removeRangeAt(index);

		if (editor instanceof DocumentPane && ((DocumentPane) editor).isImeActive()) {
			((DocumentPane) editor).getImeHandler().reset();
			((DocumentPane) editor).getImeHandler().setRange(editor.getSelectionStart(), editor.getSelectionStart());
		}
		editor.setEditName("拆分表格");
		refreshEditor(editor, 15);
		return index;

	}

	@Override
	public long splitTableSimple(TextEditor editor, boolean fixed) {
		return splitTable(editor, true, fixed);
	}

	/**
	 * 拆分表格逻辑
	 */
	protected long splitTableCore(TextEditor editor, boolean copy, boolean fixed) {
		long startPos = editor.getSelectionStart();
		DocumentModel doc = editor.getDocument();
		ShapeNode table = TableHelper.getTableAt(startPos, doc);
		if (table.getStyle().isLocked()) {
			MessageBox.show("w11070");
			return -1L;
		}

		int attrsType = EditorHelper.getStyleIndex(startPos);
		long rowStart = doc.getAreaStart(startPos);

		if (editor.getShapeMediator().getSelectedObjects() != null && attrsType != 5) {
			editor.getShapeMediator().deSelectAll();
		}

		long end = table.getEndOffset();
		boolean lastRowSplit = (fixed)
				&& (table.getRowAt(table.getFlipCount() - 1).containsTime(startPos));

		ArrayList saverMarks = null; //表格末尾的踩点数据
		ArrayList handleRedrawMarks = null;
		ArrayList headMarks = null; //表格开头的踩点数据

		if (editor instanceof DocumentPane && ((DocumentPane) editor).isImeActive() && attrsType != 5) {
			if (!LockedTextHelper.canEditText((DocumentPane) editor, startPos, 0)) {
				return -1L;
			}
			DocumentGuard ime = ((DocumentPane) editor).getImeHandler();
			long orig = table.getStartOffset();
			// When splitting in the first segment of a table whose row starts before the table
			// start, the guards that end just before the table are recorded; otherwise, for a
			// fixed split in the last segment, the guards at the table end are recorded. Only one
			// of the two is ever taken.
			if ((fixed) && rowStart < orig && (table.getRowAt(0).containsTime(startPos))) {
				headMarks = ime.getRangeMarks(doc.getNodeAt(orig - 1L).getEndOffsetIn(doc), true);
				if (headMarks != null) {
					headMarks.add(Long.valueOf(doc.getLayoutCache().getPosition(((Integer) headMarks.get(0)).intValue())));
					headMarks.add(Long.valueOf(doc.getLayoutCache().getPosition(((Integer) headMarks.get(1)).intValue())));
				}
			} else if (lastRowSplit) {
				saverMarks = ime.getRangeMarks(end, true);
				if (saverMarks != null) {
					saverMarks.add(Long.valueOf(doc.getLayoutCache().getPosition(((Integer) saverMarks.get(0)).intValue())));
					saverMarks.add(Long.valueOf(doc.getLayoutCache().getPosition(((Integer) saverMarks.get(1)).intValue())));
				}
			}

			ArrayList buf = ime.getRangeList();
			if (buf.size() > 0) {
				handleRedrawMarks = new ArrayList<>();
				handleRedrawMarks.add((Integer) buf.get(0));
				handleRedrawMarks.add((Integer) buf.get(1));
				handleRedrawMarks.add(Long.valueOf(doc.getLayoutCache().getPosition(((Integer) buf.get(0)).intValue())));
				handleRedrawMarks.add(Long.valueOf(doc.getLayoutCache().getPosition(((Integer) buf.get(1)).intValue())));
			}
		}

		ArrayList flagMarks = null;  //手绘数据
		if ((lastRowSplit) && (EditorHelper.isTextMode(editor.getMode())) && (DocumentHelper2.hasComponentAt(0, doc))) {
			flagMarks = ((MarkManager) doc.getHandler(0)).getMarksAt(end);
		}

		int endTableMark = doc.getPositionRegistry().addPosition(end, true);

		long startBefore = table.getStartOffset();
		long tableLen = table.getEndOffset() - startBefore;

		long newSels = RangeEditor.splitTableAt(editor, doc, startPos, copy, fixed);

		long pos = doc.getLayoutCache().getPosition(endTableMark);
		doc.getPositionRegistry().removePosition(endTableMark);

		long startAfter = table.getStartOffset();
		// If the original table's length changed, the split created a new table; this decides
		// whether the guard end has to move onto the following table.
		boolean tableAdded = table.getEndOffset() - startAfter != tableLen;

		/**
		 * 给拆分表格后新增加表格设置手绘
		 */
		if (flagMarks != null) {
			for (int i = 0; i < flagMarks.size(); i++) {
				ShapeElement mark = (ShapeElement) flagMarks.get(i);
				if (mark.readStart(doc) == mark.readEnd(doc)) {
					mark.setStartOffset(pos, doc);
				}
				mark.setEndOffset(pos, doc);
			}
		}
		if (saverMarks != null) {
			long endMarkStart = (Long) saverMarks.get(2);
			long endPosition = (Long) saverMarks.get(3);
			long grow = doc.getLayoutCache().getPosition((Integer) saverMarks.get(1)) - endPosition;
			if (grow > 0L) {
				doc.getPositionRegistry().setPosition((Integer) saverMarks.get(0), endMarkStart + grow);
			}
		}
		// The guard pair's start offset before the split is looked up again: if it is no longer
		// inside a table and lies before this table, its start index is put back at that offset;
		// if it is still inside this table and a new table was made, its end index is moved to the
		// end of the table that now follows.
		if (handleRedrawMarks != null) {
			long longV = (Long) handleRedrawMarks.get(2);
			ShapeNode newTable = TableHelper.getTableAt(longV, doc);
			if (newTable == null) {
				if (longV < table.getStartOffset()) {
					int rendered = (Integer) handleRedrawMarks.get(0);
					doc.getPositionRegistry().setPosition(rendered, longV);
				}
			} else if ((newTable != null)&&(newTable.equals(table)) && tableAdded) {
				int rendered = (Integer) handleRedrawMarks.get(1);
				// The table right after this one is assumed to exist here, since tableAdded says
				// the split produced one.
				long nextEnd = TableHelper.getTableAt(table.getEndOffset() + 1L, doc).getEndOffset();
				doc.getPositionRegistry().setPosition(rendered, nextEnd);
			}
		}

		// The table start moved by startAfter minus startBefore; the guard end is pulled back by
		// the same distance. Example: start 100 to 120 with the guard end at 130 gives 110.
		if (headMarks != null) {
			// 表格起点移动后把踩点终点移回相同距离
			long headPos = doc.getLayoutCache().getPosition((Integer) headMarks.get(1));
			doc.getLayoutCache().update((Integer) headMarks.get(1), headPos - (startAfter - startBefore));
		}

		int appType = doc.getView().getConfig().getAppContext();
		// When the feature check fails, a removable content control at the new split offset is
		// deleted so it is not left holding the split point.
		if (!DocumentViewUtils.isFeatureEnabled(appType)) {
			SdtController elAt = ContentControls.getFormStore(doc);
			app.contentcontrol.ShapeElement control = elAt == null ? null : elAt.getControlAt(newSels, true);
			if (control != null && control.isFlag0()){
				elAt.detachControl(control);
			}
		}

		return newSels;

	}

	protected long splitTableKeepSelection(TextEditor editor, boolean fixed) {
		return splitTableCore(editor, true, fixed);
	}

	/**
	 * 自动套用格式
	 */
	@Override
	public void applyAutoFormat(TextEditor editor, int[] format) {

		if (!checkAccess(editor, 1023)) return;
		editor.finishComposition();
		editor.beginUpdate();
		BorderApplier.applyToSelection(editor, format, false);
		editor.setEditName("自动套用格式");
		editor.endUpdate();
		refreshEditor(editor, 15);
		if (EditorHelper.isSheetMode(editor.getMode())) {
			SheetContext doc = ShapeUtil.getDocumentOf(editor.getDocument());
			if (doc != null && doc.getMediator() != null) {
				doc.getMediator().changeEditorBackground();
			}
		}

	}

	/**
	 * 平均行高或列宽
	 *
	 * @param flag   type
	 */
	@Override
	public void applyLayoutMode(TextEditor editor, int flag) {

		if (!checkAccess(editor, 1023)) return;
		editor.finishComposition();
		switch (flag) {
			case 0:
			case 1:
			case 2:
				AutoSumHelper.autoAdjustTable(editor, flag, true);
				break;
			case 3: //平均行高
				AutoSumHelper.applyColumnWidthToSelection(editor);
				editor.setEditName("分布行");
				break;
			case 4: //平均列宽
				AutoSumHelper.applyRangeFormatToSelection(editor);
				editor.setEditName("分布列");
				break;
			default:
				break;
		}
		refreshEditor(editor, 15);

	}

	/**
	 * 表格标题行
	 */
	@Override
	public void toggleHeaderRow(TextEditor editor) {

		if (!checkAccess(editor, 1023)) return;
		editor.beginUpdate();
		editor.finishComposition();
		RangeEditor.updateRowFlagsForRange(editor.getDocument(), BorderResolver.getSelectionRanges(editor));
		editor.setEditName("表格标题行");
		editor.endUpdate();
		refreshEditor(editor, 15);

	}

	/**
	 * 绘制斜线表头
	 */
	@Override
	public void drawDiagonalHeader(TextEditor editor, Vector vec) {

		if (!editor.getMainControl().getActionManager().isEnabled3(216)) {
			return;
		}
		if (!checkAccess(editor, 1023)) return;
		editor.beginUpdate();
		editor.finishComposition();
		BorderApplier.applyDiagonalHeader(editor, vec);
		editor.setEditName("绘制斜线表头");
		editor.endUpdate();
		// Runs after the refresh; the cast assumes the editor is a DocumentPane, so any other
		// editor type fails here.
		refreshEditor(editor, 15);
		((DocumentPane) editor).getImeSecondary().notifyEvent(68, vec);
		((DocumentPane) editor).setInputFlag(false);
	}

	/**
	 * 表格转文本
	 */
	@Override
	public void convertToText(TextEditor editor, final Object cp) {
		TableTextConverter.convertTableToTextFromInput(editor, cp);
	}

	/**
	 * 文本转表格
	 */
	@Override
	public void convertToTableLayout(TextEditor editor, final Object cp) {
		TableTextConverter.convertSelectionToTableLayout(editor, cp);
	}

	/**
	 * 排序
	 */
	@Override
	public void sortRows(TextEditor editor, Object option) {

		ArrayList optnList = (ArrayList) option;
		// A sixth option set to true sends the whole option list to the list-based sort, with no
		// access check or table lookup here.
		boolean b = optnList.size() > 5 ? ((Boolean) optnList.get(5)).booleanValue() : false;
		if (b) {
			sortWithList(editor, optnList);
			return;
		}

		if (!checkAccess(editor, 1023)) return;
		long[] ranges = BorderResolver.getSelectionRanges(editor);
		TableObject table = (TableObject) TableHelper.getTableAt(
				ranges[0] == ranges[1] ? ranges[0] : ranges[ranges.length - 1] - 1L, editor.getDocument());
		if (table != null) {
			boolean dividable = false;
			if (optnList.size() >= 2) {
				Object obj = optnList.get(1);
				if (obj instanceof Boolean) {
					dividable = (Boolean) obj;
				}
			}

			editor.beginUpdate();
			// The dividable option keeps pending input from being cleared before the sort.
			if (!dividable) {
				editor.finishComposition();
			}

			RangeAttributes ranges2 = (RangeAttributes) optnList.get(0);
			if (new RangePaster().paste(editor, table, ranges2, editor.getIndex())) {
				if (ranges2 != null && editor.getMainControl().viewMode == 1) {
					IShapeMediator mediator = editor.getShapeMediator();
					if (mediator != null) {
						SolidObjectModel model = (SolidObjectModel) mediator.getModel();
						if (model != null) {
							// 关闭排序范围内正在运行的OLE对象
							long start1 = table.getRowAt(ranges2.minRow).getStartTime();
							ISolidObject[] shapes = model.getObjectsInRange(start1,
									table.getRowAt(ranges2.maxRow).getEndTime() - start1);
							if (shapes != null) {
								for (int i = 0; i < shapes.length; i++) {
									if (shapes[i].getDataByPointer() instanceof OleObject) {
										OleObject ole = (OleObject) shapes[i].getDataByPointer();
										if (ole.isOleRunning()) {
											ole.setOleRunning(false);
											ole.opOleObject(3);
										}
									}
								}
							}
						}
					}
				}
				editor.setEditName("排序");
			}

			editor.endUpdate();
			refreshEditor(editor, 15);
		}
	}

	/**
	 * 排序
	 */
	@Override
	public void sortWithList(TextEditor editor, ArrayList optnList) {

		if (!checkAccess(editor, 1023)) return;

		boolean dividable = false;
		boolean covered = false;
		Object obj = optnList.get(4);
		if (obj instanceof Boolean) {
			dividable = (Boolean) obj;
		}
		// The covered flag is read only when the list has at least ten entries; index 4 is always
		// read, so shorter lists must still have five entries.
		if (optnList.size() >= 10) {
			Object obj2 = optnList.get(9);
			if (obj2 instanceof Boolean) {
				covered = (Boolean) obj2;
			}
		}

		editor.beginUpdate();
		if (!dividable) editor.finishComposition();
		// The sorting flag is switched off only for the duration of the sort when covered is set,
		// and always switched back on afterwards, even when the sort reports no change.
		if (covered) {
			editor.getDocument().setSortingMode(false); //设置排序标志
		}
		boolean sorted = new SortOperation().sort(editor, optnList);
		if (covered) {
			editor.getDocument().setSortingMode(true);
		}
		if (sorted) {
			editor.setEditName("排序");
		}
		editor.endUpdate();
		refreshEditor(editor, 15);
	}

	@Override
	public void setRangeBounds(TextEditor editor, Object obj) {

		if (!checkAccess(editor, 1023)) return;

		ArrayList list = (ArrayList) obj;
		Long val = (Long) list.get(0);
		// A null first entry skips both the removal and the addition; the second table offset is
		// added only after the first is removed.
		if (val != null) {
			editor.getRangeOps().removeTable(val);
			if (list.size() > 1) {
				Long next = (Long) list.get(1);
				if (next != null) {
					editor.getRangeOps().addTable(next);
				}
			}
		}
		refreshEditor(editor, 15);
	}

	/**
	 * 表格升序降序
	 */
	@Override
	public void sortByOrder(TextEditor editor, boolean bAscent) {

		if (!checkAccess(editor, 1023)) return;
		editor.finishComposition();
		long[] ranges = BorderResolver.getSelectionRanges(editor);
		if (RangePaster.pasteRange(editor,
				(TableObject) TableHelper.getTableAt(ranges[0] == ranges[1] ? ranges[0] : ranges[ranges.length - 1] - 1L, editor.getDocument()),
				AutoSumHelper.getCellIndex(editor), bAscent, editor.getIndex())) {
			editor.setEditName(bAscent ? "递增排序" : "递减排序");
		}
		refreshEditor(editor, 15);
	}

	/**
	 * 编辑公式栏
	 */
	@Override
	public void openFormulaBar(TextEditor editor, Object rtc) {

		AppContext2 ar = editor.getMainControl();
		BorderResolver.resetSheetView(ar);

		long cv = editor.getSelectionStart();
		DocumentModel doc = editor.getDocument();
		PageLayout page = BorderResolver.findItemForRange(editor, BorderResolver.getSelectionRanges(editor)).getRowAtOffset(cv, doc);

		// For a protected page, choosing answer 2 in the dialog restores the state and stops; any
		// other answer continues with calculating switched on.
		if(page.getTextStyle().isProtectedPage()) {
			if (MessageBox.show("w21060") == 2) {
				CalcContext.restoreState(ar);
				return;
			}
			CalcContext.setCalculating(true);
		}

		// When confirmAndRestore returns true, the formula bar is not opened and the document is
		// not refreshed.
		if (BorderResolver.confirmAndRestore(editor))
			return;

		editor.suspendUpdates(false);

		if (page.getTextStyle().isEditable()) {
			// The formula bar is created once per application context and reused after that.
			if (ar.formulaBar == null) {
				ar.formulaBar = new FormulaBar(ar);
			}
			ar.formulaBar.redo();
		} else {
			ReflectUtil.newInstanceWithArgs("g.a4.h.k.c", ar, ar.getAppName(), true);
		}
		doc.refresh();

	}

	/**
	 * 重绘
	 */
	@Override
	public void repaintView(TextEditor editor) {
		editor.repaint();
		refreshEditor(editor, 2);
	}

	/**
	 * 表格属性
	 */
	@Override
	public void applyTableProperties(TextEditor editor, Object fmt) {

		if (!checkAccess(editor, 1023)) return;
		editor.beginUpdate();
		editor.finishComposition();
		setTableProperties(editor, fmt);
		editor.setEditName("表格属性");
		editor.endUpdate();
		refreshEditor(editor, 15);

	}

	protected void setTableProperties(TextEditor editor, Object obj) {
		BorderApplier.applyTableProperties(editor, obj);
	}

	/**
	 * 表格换行
	 */
	@Override
	public void applyCellWrap(TextEditor editor, Object fmt) {

		if (!checkAccess(editor, 1023)) return;
		editor.beginUpdate();
		editor.finishComposition();
		BorderApplier.applyAlignment(editor, fmt);
		editor.setEditName("表格换行");
		editor.endUpdate();
		refreshEditor(editor, 15);
	}

	/**
	 * 表格选项
	 */
	@Override
	public void applyTableOptions(TextEditor editor, Object fmt) {

		if (!checkAccess(editor, 1023)) return;
		editor.beginUpdate();
		editor.finishComposition();
		BorderApplier.applyLevelsFor(editor, fmt);
		editor.setEditName("表格选项");
		editor.endUpdate();
		refreshEditor(editor, 15);
	}

	/**
	 * 边框和底纹
	 */
	@Override
	public void applyBordersAndShading(TextEditor editor, Object o) {

		if (!editor.getMainControl().getActionManager().isEnabled3(507)) {
			return;
		}

		if (!checkAccess(editor, 1023)) return;
		editor.beginUpdate();
		editor.finishComposition();
		BorderApplier.applyToRanges(editor, o);
		editor.setEditName("边框和底纹");
		editor.endUpdate();
		refreshEditor(editor, 15);
		((DocumentPane) editor).getImeSecondary().notifyEvent(30, o);
		((DocumentPane) editor).setInputFlag(false);
	}

	/**
	 * 行高
	 *
	 * @param size     高度
	 */
	@Override
	public void setRowHeight(TextEditor editor, ContainerNode dragline, float size) {

		if (!checkAccess(editor, 1023)) return;
		editor.finishComposition();
		editor.beginUpdate();
		RangeEditor.adjustSeriesValue(size, dragline);

		// 关闭范围内正在运行的OLE对象
		if(editor.getMainControl().viewMode==1) {
			IShapeMediator mediator = editor.getShapeMediator();
			if(mediator!=null){
				SolidObjectModel model = (SolidObjectModel)mediator.getModel();
				if(model != null){
					ShapeNode item = (ShapeNode) dragline.getTable();
					long start = dragline.getStartTime();
					ISolidObject[] shapes = model.getObjectsInRange(start, item.getEndOffset() - start);
					if (shapes != null) {
						for (int i = 0; i < shapes.length; i++) {
							if (shapes[i].getDataByPointer() instanceof OleObject) {
								OleObject ole=(OleObject)shapes[i].getDataByPointer();
								if(ole.isOleRunning()){
									ole.setOleRunning(false);
									ole.opOleObject(3);
								}
							}
						}
					}
				}
			}
		}

		// Here endUpdate comes before recordAction, the reverse of the order used by the other
		// commands.
		editor.endUpdate();
		editor.setEditName("行高");
		refreshEditor(editor, 0);

	}

	@Override
	public void setColumnWidth(TextEditor editor, PageLayout page, float size, boolean multi, boolean quick, boolean add) {

		if (!checkAccess(editor, 1023)) return;
		editor.finishComposition();
		editor.beginUpdate();
		// add chooses between adjusting by the given size and resizing the column directly; both
		// run inside the same update and undo label.
		if (add) {
			resizeColumnAtCell(editor, page, size, multi, quick);
		} else {
			resizeColumn(editor, page, size, multi, quick);
		}
		editor.endUpdate();
		editor.setEditName("表格列宽");
		refreshEditor(editor, 0);
	}

	@Override
	public void resizeColumn(TextEditor editor, PageLayout page, float size, boolean multi, boolean quick) {

		DocumentModel doc = editor.getDocument();
		ShapeNode owner = (ShapeNode) page.getRow().getTable();
		// The cell reference action is pushed before the change, and only when the document is
		// recording.
		if (doc.isRecording()){
			doc.pushCommand(new CellRefAction(owner));
		}

		AppContext2 ar = editor.getMainControl();
		JalsaLioData diagram = editor.getContentHolder();
		// For kind 0 in view mode 2 with a JalsaLio open, the diagram shape is moved left by the
		// same size, and an undo edit is pushed so that this move is undone together with the
		// resize.
		if ((page.getTarget().getKind() == 0) && (diagram != null) && (ar.viewMode == 2)) {
			ISolidObject shape = diagram.getSolidObject();
			Command cmd = ShapeUtil.getDocumentOf(doc).getMediator().getSolidObjectUndoEdit(new ISolidObject[]{shape}, 6);
			shape.setXY(shape.getX() - size, shape.getY(), true);
			doc.fireCommand(cmd);
		}

		RangeEditor.moveSeriesPoint(editor, ar, size, page, CursorLocator.findCursorFor(owner, editor).getHeight(), quick);

		// 关闭范围内正在运行的OLE对象
		if(ar.viewMode==1) {
			IShapeMediator mediator = editor.getShapeMediator();
			if(mediator!=null){
				SolidObjectModel model = (SolidObjectModel)mediator.getModel();
				if(model != null){
					long start = owner.getStartOffset();
					ISolidObject[] shapes = model.getObjectsInRange(start, owner.getEndOffset() - start);
					if (shapes != null) {
						for (int i = 0; i < shapes.length; i++) {
							if (shapes[i].getDataByPointer() instanceof OleObject) {
								OleObject ole=(OleObject)shapes[i].getDataByPointer();
								if(ole.isOleRunning()){
									ole.setOleRunning(false);
									ole.opOleObject(3);
								}
							}
						}
					}
				}
			}
		}

	}

    public void resizeColumnAtCell(TextEditor editor, PageLayout cell, float delta, boolean disableAutoFit, boolean keepTotal) {
        DocumentModel doc = editor.getDocument();
        ShapeNode table = (ShapeNode) cell.getParent().getParent();
        // The table snapshot is taken before any change so undo restores the widths and the
        // auto-fit flag together.
        if (doc.isRecording()) {
            doc.fireCommand(new TableUndoEdit(table));
        }
        if (disableAutoFit) {
            ((ShapeNode) cell.getParent().getParent()).getLayoutState().setAutoFit(false);
        }
        FloatingTable floatingTable = editor.getFloatingTable();
        // Only for the first column with a floating table and docType 2: the frame moves left by
        // delta so the right edge of the column stays put, and its own undo edit is added so undo
        // restores the position.
        if (cell.getGrid().getColumn() == 0 && floatingTable != null && editor.getContext().docType == 2) {
            // moving the first column shifts the floating frame that holds the table
            ISolidObject solidObject = floatingTable.getSolidObject();
            UndoEdit solidObjectUndoEdit = ShapeMediators.of(doc).getMediator().getSolidObjectUndoEdit(new ISolidObject[]{solidObject}, 6);
            solidObject.setXY(solidObject.getX() - delta, solidObject.getY(), true);
            doc.fireCommand(solidObjectUndoEdit);
        }
        RangeEditor.resizeColumnAt(editor, editor.getContext(), delta, cell, TableFormats.of(table, editor).getUnit(), keepTotal);
    }

    @Override
    public void setColumnWidth(TextEditor editor, DocumentModel doc, ShapeNode table, PageLayout cell, float width, boolean disableAutoFit) {
        if (!checkAccess(editor, 1023)) {
            return;
        }
        editor.beginEdit();
        editor.beginEdit();
        if (doc.isRecording()) {
            doc.fireCommand(new TableUndoEdit(table));
        }
        if (disableAutoFit) {
            table.getLayoutState().setAutoFit(false);
        }
        RangeEditor.setColumnWidth(doc, table, cell, width, TableFormats.of(table, editor).getUnit());
        editor.endEdit();
        editor.endEdit("\u8868\u683c\u5217\u5bbd");
        refreshEditor(editor, 0);
    }

    @Override
    public void setColumnWidths(TextEditor editor, ShapeNode table, PageLayout[] cells, float width, boolean disableAutoFit, boolean keepSelection) {
        applyColumnWidths(editor, table, cells, width, disableAutoFit, keepSelection, false);
    }

    @Override
    public void applyColumnWidths(TextEditor editor, ShapeNode table, PageLayout[] cells, float width, boolean disableAutoFit, boolean keepSelection, boolean fixed) {
        if (!checkAccess(editor, 1023)) {
            return;
        }
        // an outer command may already have opened the compound edit
        int inCompound = editor.getDocument().getUserData("has initActiveCompoundEdit") != null ? 1 : 0;
        if (inCompound == 0) {
            editor.beginEdit();
            editor.beginEdit();
        }
        if (disableAutoFit) {
            table.getLayoutState().setAutoFit(false);
        }
        int rangeCount = 0;
        int[][] cellIndexes = null;
        DocumentModel doc = editor.getDocument();
        // Cell offsets shift when widths change, so the selection is saved as row index plus first
        // and last cell index per range and rebuilt afterwards; raw offsets would point at the
        // wrong cells.
        if (keepSelection) {
            long[] ranges = ((TableCaret) editor.getCaret()).getCellRanges();
            if (ranges == null) {
                // Without explicit cell ranges the plain selection is treated as one range.
                ranges = new long[]{editor.getSelectionStart(), editor.getSelectionEnd()};
            }
            rangeCount = ranges.length / 2;
            cellIndexes = new int[rangeCount][3];
            for (int n = 0; n < rangeCount; n++) {
                PageLayout cell = table.getCellAtOffset(ranges[2 * n], doc);
                cellIndexes[n][0] = cell.getParent().getIndex();
                cellIndexes[n][1] = cell.getIndex();
                // The end offset is exclusive, so the last selected cell is found one position
                // before it.
                cellIndexes[n][2] = table.getCellAtOffset(ranges[2 * n + 1] - 1L, doc).getIndex();
            }
        }
        if (fixed) {
            RangeEditor.setColumnWidthsFixed(editor, doc, table, cells, width, TableFormats.of(table, editor).getUnit());
        } else {
            RangeEditor.setColumnWidths(editor, doc, table, cells, width, TableFormats.of(table, editor).getUnit(), keepSelection);
        }
        // Running OLE objects inside the resized rows are stopped so they redraw at the new column
        // width.
        if (editor.getContext().docType == 1) {
            IShapeMediator mediator = editor.getShapeMediator();
            if (mediator != null) {
                ShapeModel model = (ShapeModel) mediator.getModel();
                if (model != null) {
                    // The scan starts at the first row of the given cells, so cells is expected to
                    // be non-empty; an empty array fails here.
                    long start = ((Row) cells[0].getParent()).getStartOffset();
                    ISolidObject[] objects = model.getObjectsInRange(start, table.getEndOffset() - start);
                    if (objects != null) {
                        for (int n = 0; n < objects.length; n++) {
                            if (objects[n].getDataByPointer() instanceof OleObject) {
                                OleObject dataByPointer = (OleObject) objects[n].getDataByPointer();
                                if (dataByPointer.isOleRunning()) {
                                    dataByPointer.setOleRunning(false);
                                    dataByPointer.opOleObject(3);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Closed before the selection is restored so the selection change is not recorded in the
        // compound edit.
        if (inCompound == 0) {
            editor.endEdit();
        }
        if (keepSelection) {
            long[] ranges = new long[rangeCount * 2];
            for (int n = 0; n < rangeCount; n++) {
                ranges[2 * n] = table.getCellAt(cellIndexes[n][0], cellIndexes[n][1]).getStartOffset();
                ranges[2 * n + 1] = table.getCellAt(cellIndexes[n][0], cellIndexes[n][2]).getEndOffset();
            }
            long dot = editor.getCaret().getDot();
            long mark = editor.getCaret().getMark();
            int dotColumn = table.getCellAtOffset(dot, doc).getGrid().getColumn();
            // The anchor follows selection direction: 0 when the dot lies after the mark,
            // otherwise 1, together with the columns of mark and dot.
            int anchor = SelectionUtil.anchorFor(dot > mark ? 0 : 1, table.getCellAtOffset(mark, doc).getGrid().getColumn(), dotColumn);
            editor.getCaret().moveToSelection(ranges, anchor);
        }
        if (inCompound == 0) {
            editor.endEdit("\u8868\u683c\u5217\u5bbd");
        }
        refreshEditor(editor, 0);
    }

    @Override
    public void resizeTable(TextEditor editor, float width, float height, ShapeNode table) {
        if (!checkAccess(editor, 1023)) {
            return;
        }
        editor.beginEdit();
        editor.beginEdit();
        // A table in any fit mode other than 0 is fixed first so the new size is not recomputed
        // away by auto-fit.
        if (table.getLayoutState().getFitMode() != 0) {
            TableEditHelper.fixLayout(editor, 0, false);
        }
        RangeEditor.resizeTable(width, height, table);
        editor.endEdit();
        editor.endEdit("\u8868\u683c\u5927\u5c0f");
        refreshEditor(editor, 0);
    }

    @Override
    public void resizeTableWithGrid(TextEditor editor, float width, float height, float[] columnWidths, float[] rowHeights, ShapeNode table) {
        if (!checkAccess(editor, 1023)) {
            return;
        }
        editor.beginEdit();
        editor.beginEdit();
        // Captured before the resize because repainting starts from the table's original start
        // offset.
        long start = table.getStartOffset();
        doResizeTable(editor, width, height, columnWidths, rowHeights, table);
        editor.endEdit();
        TableRepainter.repaintFrom(editor, start, false);
        editor.endEdit("\u8868\u683c\u5927\u5c0f");
        refreshEditor(editor, 0);
    }

    protected void doResizeTable(TextEditor editor, float width, float height, float[] columnWidths, float[] rowHeights, ShapeNode table) {
        // Unlike resizeTable, only fit mode 1 is fixed here.
        if (table.getLayoutState().getFitMode() == 1) {
            TableEditHelper.fixLayout(editor, 0, false);
        }
        RangeEditor.resizeTableGrid(width, height, columnWidths, rowHeights, table, TableFormats.of(table, editor).getFrame().getInnerWidth());
        DocumentModel doc = editor.getDocument();
        if (editor.getContext().docType == 1) {
            IShapeMediator mediator = editor.getShapeMediator();
            if (mediator != null) {
                ShapeModel model = (ShapeModel) mediator.getModel();
                if (model != null) {
                    long start = table.getStartOffset();
                    ISolidObject[] objects = model.getObjectsInRange(start, table.getEndOffset() - start);
                    if (objects != null) {
                        for (int n = 0; n < objects.length; n++) {
                            if (objects[n].getDataByPointer() instanceof OleObject) {
                                OleObject dataByPointer = (OleObject) objects[n].getDataByPointer();
                                if (dataByPointer.isOleRunning()) {
                                    dataByPointer.setOleRunning(false);
                                    dataByPointer.opOleObject(3);
                                }
                            }
                        }
                    }
                }
            }
        }
        // nested tables are resized from the innermost one outwards
        ArrayList list = TableHelper.getTablesInside(table, doc);
        for (int n = list.size() - 1; n >= 0; n--) {
            ShapeNode nested = (ShapeNode) list.get(n);
            TableFormat format = TableFormats.of(nested, editor);
            float[] nestedColumns = TableFormats.columnWidths(null, format);
            float[] nestedRows = TableFormats.rowHeights(format, null);
            if (nested.getLayoutState().getFitMode() == 1) {
                TableEditHelper.fixLayout(editor, 0, false);
            }
            RangeEditor.resizeTableGrid(width, height, nestedColumns, nestedRows, nested, ((ShapeNode) nested.getParentNode()).getCellAtOffset(nested.getEndOffset(), doc).getFormat().getInnerWidth());
        }
    }

    @Override
    public void alignCells(TextEditor editor, ShapeNode table, byte horizontal, byte vertical, int position) {
        if (!checkAccess(editor, 1023)) {
            return;
        }
        editor.beginEdit();
        TableEditHelper.alignCells(editor, table, horizontal, vertical);
        // The position only picks the undo label; any value outside 0 to 8 leaves the edit without
        // a commit name.
        switch (position) {
            case 0:
                editor.endEdit("\u9876\u7aef\u5de6\u5bf9\u9f50");
                break;
            case 1:
                editor.endEdit("\u9876\u7aef\u5c45\u4e2d");
                break;
            case 2:
                editor.endEdit("\u9876\u7aef\u53f3\u5bf9\u9f50");
                break;
            case 3:
                editor.endEdit("\u4e2d\u90e8\u5de6\u5bf9\u9f50");
                break;
            case 4:
                editor.endEdit("\u4e2d\u90e8\u5c45\u4e2d");
                break;
            case 5:
                editor.endEdit("\u4e2d\u90e8\u53f3\u5bf9\u9f50");
                break;
            case 6:
                editor.endEdit("\u5e95\u7aef\u5de6\u5bf9\u9f50");
                break;
            case 7:
                editor.endEdit("\u5e95\u7aef\u5c45\u4e2d");
                break;
            case 8:
                editor.endEdit("\u5e95\u7aef\u53f3\u5bf9\u9f50");
                break;
            default:
                break;
        }
        refreshEditor(editor, 15);
    }

    @Override
    public void toggleDrawTable(TextEditor editor) {
        if (!checkAccess(editor, 1007)) {
            return;
        }
        AppContext2 context = editor.getContext();
        // A cell being edited is closed first so the tool acts on committed content.
        if (context.getInputState().mode == 1 && EditorStates.isEditing(context)) {
            exitCellEdit(editor, false);
        }
        // Action state 510 holds the active table tool: 1 for the pen here, 2 for the eraser in
        // toggleEraser.
        if (context.getActionManager().getState(510) == 1) {
            if (editor.getViewType() == 14) {
                String[] messages = {"\u5355\u51fb\u5e76\u62d6\u52a8\u53ef\u521b\u5efa\u8868\u683c\u5e76\u7ed8\u5236\u884c\u3001\u5217\u548c\u8fb9\u6846\u3002",
                        ""};
                context.getMessenger().post(52, messages);
            } else {
                editor.getStatusBar().showHint("\u5355\u51fb\u5e76\u62d6\u52a8\u53ef\u521b\u5efa\u8868\u683c\u5e76\u7ed8\u5236\u884c\u3001\u5217\u548c\u8fb9\u6846\u3002");
                editor.getToolbar().pressButton((byte) 5);
            }
        } else {
            if (editor.getViewType() == 14) {
                ShapeMediators.of(editor.getDocument()).getMessenger().post(53, null);
            }
            refreshEditor(editor, 15);
            editor.getToolbar().releaseButton((byte) 5);
        }
        // A double click keeps the tool after one stroke by re-setting state 510 to the pen.
        if (editor.getClickCount() == 2) {
            // a double click keeps the pen active
            editor.getActionHandler().keepTool(editor, 0);
            context.getActionManager().setState(510, 1);
        }
    }

    @Override
    public void toggleEraser(TextEditor editor) {
        if (!checkAccess(editor, 1007)) {
            return;
        }
        AppContext2 context = editor.getContext();
        if (context.getInputState().mode == 1 && EditorStates.isEditing(context)) {
            exitCellEdit(editor, false);
        }
        if (context.getActionManager().getState(510) == 2) {
            if (editor.getViewType() == 14) {
                String[] messages = {"\u5355\u51fb\u5e76\u62d6\u52a8\u53ef\u53d6\u6d88\u5355\u5143\u683c\u5212\u5206\u3002",
                        ""};
                context.getMessenger().post(52, messages);
            } else {
                editor.getStatusBar().showHint("\u5355\u51fb\u5e76\u62d6\u52a8\u53ef\u53d6\u6d88\u5355\u5143\u683c\u5212\u5206\u3002");
                editor.getToolbar().pressButton((byte) 5);
            }
        } else {
            if (editor.getViewType() == 14) {
                ShapeMediators.of(editor.getDocument()).getMessenger().post(53, null);
            }
            refreshEditor(editor, 15);
            editor.getToolbar().releaseButton((byte) 5);
        }
    }

    @Override
    public void applyBorder(TextEditor editor, int border) {
        AppContext2 context = editor.getContext();
        ActionManager actions = context.getActionManager();
        DocumentModel doc = editor.getDocument();
        int wholeTable = 0;
        long[] selection = SelectionUtil.getRanges(editor);
        if (selection.length == 2) {
            ShapeNode table = TableHelper.findTableContaining(doc, selection[0]);
            // A single range ending one past the table end counts as a whole-table selection,
            // which is allowed even when action 507 is not selected.
            if (table != null && selection[1] == table.getEndOffset() + 1L) {
                wholeTable = 1;
            }
        }
        if (!actions.isSelected(507) && wholeTable == 0) {
            return;
        }
        if (!checkAccess(editor, 1023)) {
            return;
        }
        editor.beginEdit();
        // docType 1 and 3 take the general pen defaults; other types use the sheet pen defaults.
        int usesPen = context.docType != 1 && context.docType != 3 ? 0 : 1;
        float penWidth = usesPen != 0 ? LineWidthManager.getInstance().getWidth() : LineWidthManager.getInstance().getActiveWidth();
        int penStyle = usesPen != 0 ? LineWidthManager.getInstance().getSelectedPosition() : LineWidthManager.getInstance().getActiveTableIndex();
        Color color = usesPen != 0 ? LineWidthManager.getInstance().getColor() : LineWidthManager.getInstance().getActiveColor();
        // A pen style of -1 is passed on as line style -2.
        int lineStyle = penStyle == -1 ? -2 : penStyle;
        boolean cellSelection = editor.isCellSelection();
        int borderFlags = AutoSumHelper.getBorderFlags(editor);
        boolean remove = false;
        // Each border kind toggles: if the current flags already show that border it is removed,
        // else added; kind 7 always removes.
        switch (border) {
            case 0:
                remove = (borderFlags & 1) != 0;
                break;
            case 1:
                remove = (borderFlags & 2) != 0;
                break;
            case 2:
                remove = (borderFlags & 4) != 0;
                break;
            case 3:
                remove = (borderFlags & 8) != 0;
                break;
            case 4:
                remove = (borderFlags & 0x10) != 0;
                break;
            case 5:
                remove = (borderFlags & 0x20) != 0;
                break;
            case 6:
                remove = (borderFlags & 0x40) != 0;
                break;
            case 7:
                remove = true;
                break;
            case 8:
                remove = (borderFlags & 0x80) != 0;
                break;
            case 9:
                remove = (borderFlags & 0x100) != 0;
                break;
            case 10:
                remove = (borderFlags & 0x200) != 0;
                break;
            case 11:
                remove = (borderFlags & 0x400) != 0;
                break;
            default:
                break;
        }
        long[] range = new long[2];
        if (cellSelection && TableEditHelper.hasMultipleRanges(editor, null)) {
            long[] ranges = SelectionRanges.getRanges(editor, false);
            int length = ranges.length;
            int index = 0;
            boolean first = true;
            // Each cell range is handled in turn as a start and end pair; only the first call to
            // BorderApplier receives first as true.
            while (index < length) {
                range[0] = ranges[index];
                range[1] = ranges[index + 1];
                ShapeNode table = TableHelper.getTableAt(ranges[index + 1] - 1L, doc);
                // A range spanning several tables is applied to the innermost table containing it.
                if (BorderResolver.spansBoundary(doc, ranges[index], ranges[index + 1])) {
                    table = TableHelper.getTableForRanges(doc, new long[]{ranges[index], ranges[index + 1]});
                }
                if (table == null) {
                    // Returning here leaves the edit begun but not committed, including for ranges
                    // already bordered.
                    return;
                }
                int pairLength = 2;
                long[] pair = new long[pairLength];
                System.arraycopy(ranges, index, pair, 0, pairLength);
                // An empty range is widened by one so it covers at least the position it sits on.
                pair[1] = pair[0] == pair[1] ? pair[1] + 1L : pair[1];
                // Selection kind 4 marks the whole table as selected.
                boolean tableSelected = SelectionUtil.getSelectionKind(editor, pair, true) == 4;
                if (doc.isRecording()) {
                    doc.fireCommand(new BorderUndoEdit(table, pair));
                }
                BorderApplier.apply(table, border, doc, pair, lineStyle, penWidth, color, remove, tableSelected, first);
                first = false;
                index += 2;
                RangeEditor.updateRangeStyles(table, pair);
            }
        } else if (!cellSelection) {
            Object pending = null;
            long[] ranges;
            if (!BorderResolver.spansBoundary(doc, selection[0], selection[selection.length - 1])) {
                ranges = SelectionRanges.getCellRanges(editor);
            } else {
                ranges = SelectionRanges.getRanges(editor, false);
            }
            if (ranges == null) {
                return;
            }
            ShapeNode table = TableHelper.getTableAt(ranges[0], doc);
            if (BorderResolver.spansBoundary(doc, ranges[0], ranges[ranges.length - 1])) {
                table = TableHelper.getTableForRanges(doc, ranges);
            }
            if (table == null) {
                return;
            }
            ranges[1] = ranges[0] == ranges[1] ? ranges[1] + 1L : ranges[1];
            boolean tableSelected = SelectionUtil.getSelectionKind(editor, ranges, true) == 4;
            if (doc.isRecording()) {
                doc.fireCommand(new BorderUndoEdit(table, ranges));
            }
            BorderApplier.apply(table, border, doc, ranges, lineStyle, penWidth, color, remove, tableSelected, true);
            // After borders on a non-cell selection, the border actions 1124 to 1131 are enabled.
            ActionManager docActions = doc.getAppContext().getActionManager();
            docActions.setEnabled3(1130, true);
            docActions.setEnabled3(1124, true);
            docActions.setEnabled3(1125, true);
            docActions.setEnabled3(1126, true);
            docActions.setEnabled3(1127, true);
            docActions.setEnabled3(1128, true);
            docActions.setEnabled3(1129, true);
            docActions.setEnabled3(1131, true);
            RangeEditor.updateRangeStyles(table, ranges);
            // With the whole table selected, the outer table borders are refreshed as well.
            if (tableSelected) {
                RangeEditor.updateTableBorders(table);
            }
        }
        editor.endEdit("\u8bbe\u7f6e\u8fb9\u6846\u548c\u5e95\u7eb9\u683c\u5f0f");
        refreshEditor(editor, 15);
        ((DocumentPane) editor).getToolbarState().setLastValue(81, border);
    }

    @Override
    public void pasteTable(TextEditor editor) {
        int target = SelectionUtil.getPasteTarget(editor);
        AppContext2 context = editor.getContext();
        int mode;
        // Target 21 always maps to mode 4; the first test only puts the source type 0 case ahead
        // of the 19 and 23 checks.
        if (context.getClipBoard().getClip(context).getSourceObjectType() == 0 && target == 21) {
            mode = 4;
        } else if (target == 19) {
            mode = 1;
        } else if (target == 23) {
            mode = 2;
        } else if (target == 21) {
            mode = 4;
        } else {
            mode = 3;
        }
        // The paste mode is global state, set only around pasteSpecial and then reset to 0.
        PasteState.setMode(mode);
        editor.getActionHandler().pasteSpecial(editor, 0);
        PasteState.setMode(0);
    }

    @Override
    public void setTableAlignment(int alignment, CellFormat format, DocumentModel doc, ShapeNode table) {
        table.getLayoutState().setAlignment(alignment);
        // Left alignment of an inline table clears its indent.
        if (alignment == 0 && !table.isFloating()) {
            table.getLayoutState().setIndent(0.0F);
        }
        AttributeSet2 attributes = new AttributeSet2();
        format.applyAlignment(attributes, alignment);
        format.commit();
        if (doc.isRecording()) {
            // The previous alignment is read from the format before the new attributes are
            // registered, so the undo edit records the real change.
            int oldAlignment = format.getAlignment(((FtRangeAttr) table.resolvePrevTable()).getIndex());
            if (oldAlignment != alignment) {
                doc.fireCommand(new ShiftCellsCommand(doc, table, oldAlignment, alignment));
            }
        }
        int index = doc.getAttrTable().register(table.getAttributes(), null, attributes);
        table.getAttributes().setAttributes(index, doc);
        LayoutInvalidator.invalidate((WpDocument) doc, table.getStartOffset(), 1L);
        // Floating tables also keep the alignment as a horizontal align type, with its own undo
        // edit.
        if (table.isFloating()) {
            if (doc.isRecording() && table.getHorAlignType() != (byte) alignment) {
                doc.fireCommand(new PropertyChangeAction(table, Byte.valueOf(table.getHorAlignType()), 16297));
            }
            table.setHorAlignType((byte) alignment);
        }
        RangeEditor.relayoutTable(table);
    }

    @Override
    public void updateRange(long start, long end, boolean flag, DocumentModel doc) {
        RangeEditor.updateTableEdges(start, end, flag, doc);
    }

    @Override
    public void increaseIndent(TextEditor editor, DocumentModel doc, long[] range) {
        // For a collapsed range the caret position is used; otherwise the last position inside the
        // range, since the end is exclusive.
        ShapeNode table = TableHelper.getTableAt(range[0] == range[1] ? range[0] : range[1] - 1L, doc);
        if (table == null) {
            return;
        }
        TableProperties properties = table.getLayoutState();
        // Each step adds 14 units; a result above 1440 is ignored and the indent stays as it was.
        float indent = properties.getIndent() + 14.0F;
        if (indent <= 1440.0F) {
            // A char width of 0 means none was stored, so it is taken from the layout at the range
            // end before indenting.
            if (properties.getCharWidth() == 0.0F) {
                properties.setCharWidth(GeometryUtil.charWidthOf((TableLayout) TableFormats.layoutAt(editor, range[1] - 1L)));
            }
            properties.setIndent(indent);
            RangeEditor.relayoutTable(table);
        }
    }

    @Override
    public void selectCurrentCell(TextEditor editor) {
        if (!checkAccess(editor, 1023)) {
            return;
        }
        DocumentModel doc = editor.getDocument();
        long start = editor.getSelectionStart();
        ShapeNode table = TableHelper.getTableAt(start, doc);
        if (table != null) {
            PageLayout cell = table.getCellAtOffset(start, doc);
            TableEditHelper.selectCell(editor, table, cell.getParent().getGrid().getRow(), cell.getGrid().getColumn());
        }
        refreshEditor(editor, 15);
    }

    @Override
    public void decreaseIndent(DocumentModel doc, long[] range) {
        ShapeNode table = TableHelper.getTableAt(range[0] == range[1] ? range[0] : range[1] - 1L, doc);
        if (table == null) {
            return;
        }
        TableProperties properties = table.getLayoutState();
        // Indent is clamped at 0; e.g. 10 minus 14 gives 0, not -4.
        float indent = properties.getIndent() - 14.0F;
        properties.setIndent(indent < 0.0F ? 0.0F : indent);
        RangeEditor.relayoutTable(table);
    }

    /**
     * Applies the style code to every plain cell in the given range, one row span at a time, then
     * may reset the row width for codes 1, 2, 3 and 7.
     */
    @Override
    public void applyStyle(TextEditor editor, ShapeNode table, long[] range, byte code) {

        DocumentModel documentModel = table.getDocument();

        // Each entry is {row, first column, last column}, both columns inclusive, as the inner
        // loop reads them.
        int[][] cellRanges = RangeEditor.mapRangesToSpans(documentModel, table, range);

        int count = cellRanges.length;
        // t marks that at least one cell in the current row span changed; m marks that the span
        // touches a merged group of more than one cell. Both are cleared after each row span is
        // handled.
        boolean t = false;

        int m = 0;
        // w starts at the default width and w0 holds the stored width of the last changed row;
        // both carry over from one row span to the next.
        float w = Defaults.defaultWidth, w0 = 0.0F;

        // When the feature is on, guarded cells are restyled anyway.
        boolean r = DocumentViewUtils.isFeatureEnabled(editor.getMainControl());

        for (int m0 = 0; m0 < count; m0++) {
            int row = cellRanges[m0][0];
            int column = cellRanges[m0][1];
            int n1 = cellRanges[m0][2];

            ContainerNode parent = table.getRowAt(row);

            for (int i = column; i <= n1; i++) {

                PageLayout cell = parent.getChild(i);
                // A cell inside a merge reports the size of its parent's group, so merges are
                // noticed whether the range hits the anchor or a covered cell.
                if (cell.isInSpan()) {
                    if (cell.getParent().getSpanInfo().getCount() > 1) {
                        m = 1;
                    }
                } else {
                    if (cell.getSpanInfo().getCount() > 1) {
                        m = 1;
                    }
                }

                // Only plain cells are restyled here; anchors get only the write-back below, and
                // covered cells are skipped.
                if (!cell.isSpanAnchor() && !cell.isInSpan()) {
                    byte nd = cell.getFormat().getStyleCode();

                    boolean j = true;

                    if (SelectionGuard.isBlocked(editor, cell.getStartPos(), cell.getEndPos(), false)) {
                        if (!r) {
                            j = false;
                        }
                    }

                    // Writes when the code differs and the cell is not blocked, or always when the
                    // view has allowEdit set, even when the code is the same or the cell is
                    // guarded.
                    if ((nd != code && j) || editor.getView().allowEdit) {

                        cell.getFormat().setStyleCode(code);

                        ArrayList children = cell.getChildren();

                        // Nested tables inside the cell are realigned with the hidden flag
                        // cleared.
                        if (children != null) {
                            int size = children.size();
                            for (int index = 0; index < size; index++) {
                                if (children.get(index) != null) {
                                    BorderApplier.applyAlignment((ShapeNode) children.get(index), false);
                                }
                            }
                        }

                        // Only the width of the last changed cell's row is kept for the width step
                        // below.
                        w0 = parent.getFormat().getWidth();

                        if (w0 == 0) {
                            // No stored row width: take the space of the laid-out row instead
                            long s0 = parent.getEndTime() - 1;

                            TextFrame old = (TextFrame) FrameHelper.findFrame(editor, s0);

                            if (old != null && !old.isEmpty()) {
                                LayoutRow rowView = (LayoutRow) old.getLastChild(s0);
                                if (rowView != null && !rowView.isEmpty()) {
                                    w = rowView.getSpace();
                                }
                            }
                        }

                        ((ShapeEditor) editor.getShapeEditor()).alignObjects(nd, code, cell.getStartPos(), cell.getEndPos() - cell.getStartPos());

                        t = true;

                        RangeEditor.updateItemStyle(table, cell);

                        AutoSumHelper.layoutCellSpacing(cell, documentModel, code);
                    }
                } else if (cell.isSpanAnchor()) {
                    // Rewrites the anchor's own style code unchanged.
                    cell.getFormat().setStyleCode(cell.getFormat().getStyleCode());
                }
            }

            if (t) {

                // Only codes 1, 2, 3 and 7 reach the width logic below; other codes leave the
                // width alone.
                if (code == 1 || code == 2 || code == 3 || code == 7) {
                    // Near merged cells, only a row with no stored width gets one: the laid-out
                    // space minus 1.
                    if (m == 1) {
                        if (w0 == 0) {
                            parent.getFormat().setWidth(w - 1);
                            RangeEditor.updateGroupRange(table, row, row);
                        }
                    } else {

                        // With a focus cell, no resize happens when the cell just before the span,
                        // or else the one just after it, lies inside a merge that isRangesOutside
                        // reports as not outside.
                        boolean resize = true;
                        if (editor.getFocusCell() != null) {

                            PageLayout p = parent.getChild(column).getPrevious();

                            if (p == null) {
                                p = parent.getChild(n1).getNext();
                                if (p != null) {
                                    if (p.isInSpan()) {
                                        resize = AutoSumHelper.isOutsideRanges(editor, p.getParent().getStartPos());
                                    }
                                }
                            } else {
                                if (p.isInSpan()) {
                                    resize = AutoSumHelper.isOutsideRanges(editor, p.getParent().getStartPos());
                                } else {
                                    p = parent.getChild(n1).getNext();
                                    if (p != null) {
                                        if (p.isInSpan()) {
                                            resize = AutoSumHelper.isOutsideRanges(editor, p.getParent().getStartPos());
                                        }
                                    }
                                }
                            }
                        }

                        // A document reference on the model always turns the resize off.
                        if (DocumentFlags.hasDocument(editor.getModel().getDocumentRef())) {
                            resize = false;
                        }

                        if (resize) {

                            // The stored width w0 replaces any laid-out space, and the default is
                            // the floor: a stored 0 becomes Defaults.defaultWidth.
                            if (w != w0) {
                                w = w0;
                            }

                            w = Defaults.defaultWidth >= w ? Defaults.defaultWidth : w;

                            parent.getFormat().setWidth(w);
                        } else {
                            // Without a resize, only a row with no stored width gets the laid-out
                            // space minus 1.
                            if (w0 == 0) {
                                parent.getFormat().setWidth(w - 1);
                            }
                        }
                        RangeEditor.updateGroupRange(table, row, row);
                    }
                }
                m = 0;
                t = false;
                // The caret refreshes once per changed row span, not once per cell.
                if (editor.getCaret() != null) {
                    editor.getCaret().refreshEditor();
                }
            }
        }
    }

    @Override
    public void enterChar(TextEditor editor, char s, ShapeNode[] tables, int type, boolean shiftPressed) {
        // type picks the table whose start position takes the character.
        TableTextConverter.insertChar(editor, tables[type].getStartOffset(), s, true, shiftPressed);
    }

    @Override
    public void setRangeHidden(TextEditor editor, long __st, long __end, boolean t) {

        ArrayList tables = TableHelper.getTableList(editor.getModel());
        int n = tables.size();

        for (int i = 0; i < n; i++) {

            ShapeNode table = (ShapeNode) tables.get(i);

            long ___end = table.getEndOffset();

            if (___end == 0) {
                continue;
            }

            if (table.getParentNode() != null) {
                continue;
            }

            if (!(table.getStartOffset() >= __st && ___end <= __end)) {
                continue;
            }

            BorderApplier.applyAlignment(table, t);

            // A table aligned vertically with value 2 has its align type reset to -1.
            if (table.getVerAlignTo() == 2) {
                table.setVerAlignType((byte) -1);
            }
        }
    }

    @Override
    public void refreshCell(long st, DocumentModel documentModel) {

        ShapeNode table = TableHelper.findTableContaining(documentModel, st);
        if (table != null) {

            PageLayout commet = table.getCellAtOffset(st, documentModel);

            if (commet != null) {
                RangeEditor.resetCellStyle(documentModel, table, commet);
            }
        }
    }

    @Override
    public void pasteClip(TextEditor editor, ClipItem defaultItem, DocumentModel documentModel, long __ck_ref) {
        ClipPaster handler = ClipPaster.forItem(defaultItem);
        handler.pasteTo(null, new long[]{__ck_ref, __ck_ref}, documentModel, editor);
    }

    @Override
    public void pasteClipSpecial(TextEditor editor, ClipItem defaultItem, DocumentModel documentModel, long __ck_ref) {
        ClipPaster.pasteItem(false, new long[]{__ck_ref, __ck_ref}, documentModel, editor, defaultItem);
    }

    /**
     * The caret model must be a CaretPainter, or the cast throws.
     */
    @Override
    public void applyToRange(TextEditor editor, CaretModel caretView, long st, boolean[] __th_flag, long[] selectionPosition, int th) {
        BinderImpl.applyRange(editor, (CaretPainter) caretView, st, __th_flag, selectionPosition, th);
    }

    /**
     * Writes a type-4 record for the cell editor handle at the selection end, only when every part
     * of the packet is present and count is at most half the data length.
     */
    @Override
    public void writeObjectData(TextEditor editor, AlignParams para) {

        long ___st = resolveSelectionEnd(editor, para, editor.getSelectionStart(), true);

        Poolable packet = AutoSumHelper.createHandle(editor, ___st);

        if (packet != null) {

            if (packet.kind != null && packet.data != null && packet.headers != null && packet.trailer != null && packet.count <= packet.data.length / 2) {

                para.beginRecord(32);
                para.writeType(4);

                float scale = EditorHelper.getNavigationService().getZoomScale(editor);

                // Editor coordinates are divided by the zoom scale so they are stored unscaled;
                // the scale is written last.
                para.writeX(editor.getX() / scale);
                para.writeY(editor.getY() / scale);

                para.writeLeft(packet.left);
                para.writeTop(packet.top);
                para.writeKind(packet.kind);
                para.writeHeaders(packet.headers);

                para.writeCount(packet.count);
                para.writeTrailer(packet.trailer);

                para.writeData(packet.data);
                para.writeScale(scale);
            }

            // The packet is released even when its check fails and nothing was written.
            packet.release();
        }
    }

    /**
     * With exactly two selection bounds, the end is aligned; with more, the second-to-last entry
     * is used; with none, st is used. At a table end the result steps back one, e.g. 120 gives
     * 119, and when t is set the flag records that step.
     */
    private long resolveSelectionEnd(TextEditor editor, AlignParams para, long st, boolean t) {

        DocumentModel model = editor.getModel();

        long[] sels = ((CaretPainter) editor.getCaret()).getSelectionRanges();
        long __st;
        if (sels != null && sels.length == 2) {

            __st = LayoutUtils.alignOffset(editor, sels[1], true);
        } else {
            __st = sels == null ? st : sels[sels.length - 2];
        }

        boolean atTableEnd = TableHelper.isTableEnd(__st, model);

        long ___st = atTableEnd ? __st - 1 : __st;

        if (t) {
            para.setFlag(atTableEnd);
        }
        return ___st;
    }

    @Override
    public ShapeNode createObject(ISolidObject object, long st, DocumentModel documentModel, int charCount, int paragraphCount, float width, float height, int optionIndex, ColorPalette colorPalette, int[] __color_agl) {
        return RangeEditor.createTable(object, st, documentModel, charCount, paragraphCount, width, height, optionIndex, colorPalette, __color_agl);
    }

    @Override
    public void refreshInputBar(AppContext2 appContext, TextEditor editor) {

        if (appContext == null) {
            return;
        }

        // Only a shown status bar is refreshed. With no editor its two texts are cleared.
        if (!(appContext.statusBar == null
                || !((JComponent) appContext.statusBar).isVisible())) {
            if (editor == null) {
                appContext.statusBar.setStatusText("");
                appContext.statusBar.setRightText("");
            } else {
                // With a selection array present, the position one before the caret is used.
                CalcContext.setCaretOffset(editor, editor.getSelections() == null ? editor.getCaret().getDot() : editor.getCaret().getDot() - 1);
            }
        }
    }

    @Override
    public void refreshAfterEdit(TextEditor editor) {
        // Both refreshAfterEdit and the delete methods pass 1023 to checkAccess.
        checkAccess(editor, 1023);
        AutoSumHelper.autoSumSelection(editor);
        refreshEditor(editor, 15);
    }

    @Override
    public void updateView(AppContext2 ac, TextEditor editor) {
        AutoSumHelper.autoSumDispatch(ac, editor);
    }

    @Override
    public void adjustLayout(TextEditor editor) {
        AutoSumHelper.openCustomDialog(editor);
    }

    @Override
    public boolean isEditAllowed(boolean value, TextEditor editor, long position) {
        return AutoSumHelper.confirmSheetFlag(value, editor, position);
    }

    @Override
    public void resetState() {
        AutoSumHelper.resetPromptFlag();
    }

    /**
     * Clears the merge and span of the cell at ck_ref, recording an undo step first when the model
     * is recording.
     */
    @Override
    public void clearCellMerge(DocumentModel __model, long ck_ref) {
        ShapeNode table = TableHelper.findTableContaining(__model, ck_ref);

        if (table != null) {
            PageLayout cell = table.getCellAtOffset(ck_ref, __model);
            if (cell != null) {
                if (__model.isRecording())
                    __model.fireCommand(new ActionCommand(table, cell, 3));
                cell.getFormat().setMerged(false);
                cell.getFormat().setSpan(0);

                RangeEditor.updateItemStyle(table, cell);
            }
        }
    }

    @Override
    public void refreshCellRange(TextEditor editor, DocumentModel model, long[] range) {
        // range[1] - 1 finds the table holding the last character of the range.
        RangeEditor.refreshTable(editor, TableHelper.findTableContaining(model, range[1] - 1));
    }

    /**
     * Deletes the row at the position. Before any edit it stops at a failed state check, a
     * non-editable selection, a missing table or row, a blocked row, or a locked table, which
     * shows a message.
     */
    public void deleteRow(TextEditor editor, long position) {
        if (!checkAccess(editor, 1023)) {
            return;
        }
        if (!DocumentViewUtils.isPositionVisible(editor.getSelectionStart(), editor)) {
            return;
        }
        DocumentModel model = editor.getModel();
        ShapeNode table = editor.getTableSelection().getActiveTable();
        if (table == null) {
            table = TableHelper.findTableContaining(model, position);
        }
        if (table == null) {
            return;
        }
        if (table.getLayoutState().isLocked()) {
            MessageBox.show("w11070");
            return;
        }
        ContainerNode row = table.getRowAtOffset(position, model);
        if (row == null) {
            return;
        }
        boolean r = DocumentViewUtils.isFeatureEnabled(editor.getMainControl());
        if (SelectionGuard.isBlocked(editor, row.getStartTime(), row.getEndTime(), false) && !r) {
            return;
        }
        editor.beginEdit();
        editor.stopCellEditing();
        EditHooks.beforeDelete(editor);
        TableFrame frame = FrameHelper.getTableFrame(table, editor);
        float scale = frame == null ? 100.0F : frame.getScale();
        long[] range = {position, row.getEndTime()};
        // Content controls are collected before the layout update and restored after it, then
        // shifted back by one from the position.
        ArrayList controls = ContentControls.collect(model, range);
        RangeEditor.updateRangeLayout(model, range);
        ContentControls.restore(editor, controls);
        ContentControls.updateControlRange(model, position, 1L, 0);
        // The scale is reapplied only if the table still exists after the deletion.
        if (TableHelper.getTableList(model).contains(table)) {
            TableHelper.applyScale(table, scale);
        }
        AutoSumHelper.refreshTables(editor, true);
        editor.endEdit();
        editor.getCaret().setPosition(position);
        editor.setEditName("\u5220\u9664\u884c");
        refreshEditor(editor, 15);
    }

    /**
     * Whether a cell holds more than its end mark: in the row at the position when wholeRow is set,
     * else in the columns spanned by the cell at the position.
     */
    private boolean hasCellContent(TextEditor editor, ShapeNode table, long position, boolean wholeRow) {
        // A cell spans at least its end mark, so a length above 1 means it has content. A null
        // cell in a row ends the scan with false.
        DocumentModel model = table.getDocument();
        if (wholeRow) {
            ArrayList cells = table.getRowAtOffset(position, model).getItems();
            for (int i = 0; i < cells.size(); i++) {
                PageLayout cell = (PageLayout) cells.get(i);
                if (cell == null) {
                    return false;
                }
                long start = cell.getStartPos();
                if (cell.getEndPos() - start > 1) {
                    return true;
                }
            }
            return false;
        }
        PageLayout cell = table.getCellAtOffset(position, model);
        long[] ranges = null;
        if (cell != null) {
            ranges = BorderResolver.computeRanges(cell.getSpanInfo().getStartColumn(), cell.getSpanInfo().getEndColumn(), table);
        }
        if (ranges == null) {
            return false;
        }
        // ranges holds start and end pairs, so its length is twice the pair count.
        int count = ranges.length / 2;
        for (int i = 0; i < count; i++) {
            long start = ranges[i * 2];
            long end = ranges[i * 2 + 1];
            PageLayout first = table.getCellAtOffset(start, model);
            if (first.getEndPos() - first.getStartPos() > 1) {
                return true;
            }
            for (PageLayout next = first.getNext(); next != null; next = next.getNext()) {
                long nextStart = next.getStartPos();
                long nextEnd = next.getEndPos();
                // Cells that end past the pair's end belong to later spans, so the scan of this
                // pair stops there.
                if (nextEnd > end) {
                    break;
                }
                if (nextEnd - nextStart > 1) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void clearRange(DocumentModel model, long[] range) {
        RangeEditor.updateRangeLayout(model, range);
    }

    /**
     * Deletes the column or columns spanned at the position, asking the user first when they hold
     * content.
     */
    public void deleteColumn(TextEditor editor, long position) {
        if (!checkAccess(editor, 1023)) {
            return;
        }
        if (!DocumentViewUtils.isPositionVisible(editor.getSelectionStart(), editor)) {
            return;
        }
        DocumentModel model = editor.getModel();
        ShapeNode table = editor.getTableSelection().getActiveTable();
        if (table == null) {
            table = TableHelper.findTableContaining(model, position);
        }
        if (table == null) {
            return;
        }
        if (table.getLayoutState().isLocked()) {
            MessageBox.show("w11070");
            return;
        }
        if (table != null) {
            if (CellRangeHelper.hasPendingEdit(editor)) {
                return;
            }
            long start = editor.getSelectionStart();
            long end = editor.getSelectionEnd();
            boolean r = DocumentViewUtils.isFeatureEnabled(editor.getMainControl());
            SdtController controller = ContentControls.getFormStore(model);
            // When the table holds content controls, the guard check uses the row of the last
            // control found instead of the selection.
            if (controller != null && table != null) {
                app.contentcontrol.ShapeElement[] fields = controller.getControlsIn(table.getStartOffset(), table.getEndOffset(), false);
                if (fields != null) {
                    for (int i = 0; i < fields.length; i++) {
                        app.contentcontrol.ShapeElement field = fields[i];
                        if (field != null) {
                            ContainerNode fieldRow = table.findRowAt(field.getPosition(model), model);
                            if (fieldRow != null) {
                                start = fieldRow.getStartTime();
                                end = fieldRow.getEndTime();
                            }
                        }
                    }
                }
            }
            if (SelectionGuard.isBlocked(editor, start, end, false) && !r) {
                return;
            }
            if (hasCellContent(editor, table, position, false) && MessageBox.show("c51821") != 0) {
                model.fireChanged();
                return;
            }
            editor.beginEdit();
            editor.stopCellEditing();
            long tableStart = table.getStartOffset();
            int column = table.getCellAtOffset(position, model).getSpanInfo().getColumn();
            float scale = FrameHelper.getTableFrame(table, editor).getScale();
            // Both the column index and the scale are read before the delete, because the cell and
            // frame may be gone afterwards.
            long[] selection = {position, table.getCellAtOffset(position, model).getEndPos()};
            int[] bounds = RangeEditor.rangeColumnBounds(model, table, selection);
            long[] spans = BorderResolver.computeRanges(bounds[0], bounds[1], table);
            // Layout: ranges[0] is the pair count, ranges[1] is left at 0, and the pairs start at
            // index 2.
            long[] ranges = new long[spans.length + 2];
            ranges[0] = spans.length / 2;
            System.arraycopy(spans, 0, ranges, 2, spans.length);
            boolean locked = SelectionGuard.isRangeLocked(editor, ranges, 1);
            boolean guarded = SelectionGuard.isRangeProtected(editor, ranges);
            if ((locked || guarded) && !r) {
                editor.getMessageHandler().showWarning("\u4e0d\u5141\u8bb8\u4fee\u6539\uff0c\u56e0\u4e3a\u6240\u9009\u5185\u5bb9\u5df2\u88ab\u9501\u5b9a\u3002");
                return;
            }
            ArrayList controls = ContentControls.collect(model, spans);
            RangeEditor.deleteColumns(editor, model, selection);
            int[] styleInfo = table.getLayoutState().getStyleInfo();
            // Style numbers 1 to 105 are reapplied after the delete.
            if (styleInfo[0] <= 105 && styleInfo[0] > 0) {
                int[][][] grid = RangeEditor.splitSpanGroups(model, table, selection);
                BorderApplier.applyTableStyle(editor, table, styleInfo, false, new int[]{20005, 2, grid[0][0][1], 1}, false);
            }
            ContentControls.restore(editor, controls);
            ContentControls.updateControlRange(model, position, 1L, 0);
            long caretPos;
            // If the table is gone, the caret goes to its old start. Otherwise it goes to row 0 at
            // the same column, falling back to the last column, or to the cell before a span
            // anchor.
            if (!TableHelper.getTableList(model).contains(table)) {
                caretPos = tableStart;
            } else {
                PageLayout cell = table.getCellAt(0, column);
                if (cell == null) {
                    caretPos = table.getCellAt(0, table.getRowAt(0).getSpanInfo().getColumnCount() - 1).getStartPos();
                } else {
                    caretPos = cell.isSpanAnchor() ? cell.getPrevious().getStartPos() : cell.getStartPos();
                }
                TableHelper.applyScale(table, scale);
            }
            // Object type 14 also refreshes the shape that holds the table.
            if (editor.getEditorType() == 14) {
                ISolidObject object = TableHelper.getSelectedFreeTableFromEvent(editor.getMainControl());
                if (object != null) {
                    StyleUtil.applyShapeStyle(object, table, table.getLayoutState().getBorderStyleRaw(), false);
                }
            }
            AutoSumHelper.refreshTables(editor, true);
            model.fireChanged();
            editor.endEdit();
            editor.getCaret().setPosition(caretPos);
            editor.setEditName("\u5220\u9664\u5217");
            refreshEditor(editor, 5);
        }
    }

    /**
     * Does the same column deletion as deleteColumn, with no checks, prompts, caret move or undo
     * bracket; it assumes a table exists at selection[0].
     */
    @Override
    public void removeCells(TextEditor editor, long[] selection) {
        DocumentModel model = editor.getModel();

        ShapeNode source = null;

        source = TableHelper.findTableContaining(model, selection[0]);

        int[] _range = RangeEditor.rangeColumnBounds(model, source, selection);

        long[] _sp = BorderResolver.computeRanges(_range[0], _range[1], source);
        long[] range = new long[_sp.length + 2];

        range[0] = _sp.length / 2;
        System.arraycopy(_sp, 0, range, 2, _sp.length);


        ArrayList left = ContentControls.collect(model, _sp);

        RangeEditor.deleteColumns(editor, model, selection);

        ContentControls.restore(editor, left);

        ContentControls.updateControlRange(model, selection[0], 1L, 0);
    }

    @Override
    public void refreshPosition(ShapeNode table, TextEditor editor) {
        TableHelper.applyScale(table, FrameHelper.getTableFrame(table, editor).getScale());
    }

    @Override
    public Rectangle drawCellRect(TextEditor editor, Graphics gc, long start, long end, RootView pos, ViewList views, float visibleY, float ph_space, float viewWidth, Color color) {

        return AutoSumHelper.drawCellRect(editor, gc, start, end, pos, views, visibleY, ph_space, viewWidth, color);
    }

    @Override
    public EditInfo getCellEditor(TextEditor editor, long position) {
        return AutoSumHelper.createHandle(editor, position);
    }

    @Override
    public void setEditMode(TextEditor editor, boolean v) {
        AutoSumHelper.setEditMode(editor, v);
    }

    @Override
    public void pasteGuarded(boolean st, long[] __selectionPosition, DocumentModel model, TextEditor editor, ClipItem clipItem) {

        // Pasting is skipped if any content control at the selection start is read-only.
        boolean m = false;
        if (editor.hasContentControls()) {
            SdtController manager = ContentControls.getFormStore(model);

            if (manager != null) {
                app.contentcontrol.ShapeElement[] fields = manager.getControlsIn(editor.getSelectionStart(), editor.getSelectionStart(), false);

                if (fields != null) {

                    for (int i = 0; i < fields.length; i++) {

                        app.contentcontrol.ShapeElement field = fields[i];
                        if (field.isReadOnly()) {
                            m = true;
                            break;
                        }
                    }
                }
            }
        }
        if (!m) {
            ClipPaster.pasteItem(st, __selectionPosition, model, editor, clipItem);
        }
    }

    @Override
    public ClipItem copyClip(long[] selectionPosition, DocumentModel documentModel, TextEditor editor, ClipItem cur_clip_data) {

        return (ClipPaster.copySelection(selectionPosition, documentModel, editor, cur_clip_data));
    }

    @Override
    public void pasteClipAt(TextEditor editor, DocumentModel documentModel, ClipItem clipItem, long[] selectionPosition) {
        ClipPaster.pasteAt(editor, documentModel, clipItem, selectionPosition);
    }

    @Override
    public long getActiveCell(TextEditor editor, boolean flag) {
        return AutoSumHelper.getActiveCell(editor, flag);
    }

    /**
     * Whether the editor's command handler lets an edit of the given kinds (the bits of mask) go
     * ahead; the table commands return without a change when it does not.
     */
    private static boolean checkAccess(TextEditor editor, int mask) {
        return editor.getActionHandler().checkEditable(editor, mask);
    }

    /**
     * Has the editor's command handler bring the view up to date after a table command; hint bits
     * as for its updateView (8 refreshes the view, 4 shows the caret, 15 does both).
     */
    private static void refreshEditor(TextEditor editor, int hint) {
        editor.getActionHandler().updateView(editor, hint);
    }

    @Override
    public boolean canEdit(TextEditor flipRightCmd) {

        return AutoSumHelper.canEdit(flipRightCmd);
    }

    @Override
    public PageLayout findCellAt(TextEditor editor, float x, float wy, RootView schemaRef) {
        return GeometryUtil.findPageStateAt(editor, x, wy, schemaRef);
    }

    /**
     * Writes the stored cell text into the cell using the attributes at the caret, with
     * auto-format turned off during the write and restored after it.
     */
    @Override
    public void applyFormatAt(TextEditor editor, SheetStorage storage, int row, int column, ShapeNode table) {

        editor.stopCellEditing();

        editor.beginEdit();
        boolean f = false;
        DocumentModel model = editor.getModel();
        if (model.isAutoFormat()) {
            f = true;
            model.setAutoFormat(false);
        }

        long c = editor.getSelectionStart();

        // When the caret is not at the cell start, the attributes come from one character before
        // it.
        if (table.getCellAt(row, column).getStartPos() != c)
            c--;
        RangeEditor.writeCellText(editor, table, row, column, storage, model.getAttributesAt(c));

        if (f) {
            model.setAutoFormat(true);
        }
        PageLayout current = table.getCellAt(row, column);

        // A pending flag set elsewhere clears this cell's merge once, with an undo step, and then
        // resets the flag.
        if (TableCellHelper.pendingFlag) {
            if (model.isRecording()) {
                model.fireCommand(new ActionCommand(table, current, 3));
            }
            current.getFormat().setMerged(false);
            RangeEditor.updateItemStyle(table, current);
            TableCellHelper.pendingFlag = false;

        }

        editor.getCaret().refreshEditor();

        editor.endEdit();

        editor.repaintAll();

        SelectionUtil.updateSelection(false, editor, editor.getCaret().getDot(),
                current.getStartPos(), current.getEndPos(), true, false);
    }

    @Override
    public void updateFormulaBar(EditorView view, long position) {
        if (!view.isActive()) {
            return;
        }
        int viewType = view.getViewType();
        if (viewType == 14 && view.getSelectedObject() == null) {
            return;
        }
        AppContext2 control = view.getMainControl();
        if (control == null) {
            return;
        }
        FormulaBar formulaBar = control.formulaBar;
        if (formulaBar != null && ((JComponent) formulaBar).isVisible()
                && (viewType == 0 || viewType == 2 || viewType == 1 || viewType == 12 || ViewTypes.isTextView(viewType))) {
            // This is 1 when getEditState() returns 0 and 0 otherwise, so every "editingInactive
            // == 0" test below runs only while the edit state is nonzero.
            int editingInactive = control.getEditState() == 0 ? 1 : 0;
            DocumentModel document = view.getDocument();
            if (TableHelper.hasTables(document)) {
                ShapeNode table = TableHelper.getTableAt(position, document);
                if (table != null) {
                    PageLayout cell = table.getCellAtOffset(position, document);
                    if (cell != null && !cell.isVisible()) {
                        CellRange range = cell.getRange();
                        // Only the cell's first column and its row feed the name, so a range that
                        // spans columns is named by its leftmost cell.
                        String cellName = ReferenceUtil.getCellName(0, 0, range.getFirstColumn(), range.getRow(), 1, 1, false, false);
                        if (editingInactive == 0) {
                            formulaBar.insertText(cellName);
                        }
                        String formula = null;
                        if (cell.getCellFormat().isFormula()) {
                            CellData data = (CellData) cell.getContent();
                            formula = TableUtil.getFormulaEngine(document, table.getSheetIndex()).getFormulaText(data, 0, 0);
                            formulaBar.setName2(formula);
                        } else if (editingInactive == 0) {
                            formulaBar.setName2("");
                        }
                        // The null and visibility checks repeat the outer test; the edit copies
                        // and the "last" copies are written together so that both hold the same
                        // cell name and formula.
                        if (editingInactive != 0 && formulaBar != null && ((JComponent) formulaBar).isVisible()
                                && BitMaskUtil.getTypeBits(position) == 5764607523034234880L) {
                            formulaBar.setEditNameText(cellName);
                            // The formula stays null for a cell that does not hold a formula, so
                            // the edit and last formula texts keep their earlier values in that
                            // case.
                            if (formula != null) {
                                formulaBar.setEditFormulaText(formula);
                            }
                            formulaBar.setLastNameText(cellName);
                            if (formula != null) {
                                formulaBar.setLastFormulaText(formula);
                            }
                        }
                        // The flag lets a later call on a position outside any table clear the
                        // name and formula that this branch put into the bar.
                        TableState.formulaShown = true;
                        return;
                    }
                }
            }
            // clear what was shown for a table cell once the caret has left it
            if (TableState.formulaShown && editingInactive == 0) {
                formulaBar.insertText("");
                formulaBar.setName2("");
                TableState.formulaShown = false;
            }
            // Outside a table cell with the edit state at 0, a selected object's name replaces the
            // cell name and the formula text is emptied. Nothing changes when no object is
            // selected.
            if (editingInactive != 0 && BitMaskUtil.getTypeBits(position) == 5764607523034234880L) {
                if (view.getSelectedObject() == null) {
                    return;
                }
                String objectName = ObjectNames.getName(view.getSelectedObject().getSolidObject());
                formulaBar.setLastNameText(objectName);
                formulaBar.insertText(objectName);
                formulaBar.setName2("");
            }
        }
    }

    /**
     * Every early exit returns 24: a non-document view, a document without tables, or an empty
     * clipboard.
     */
    @Override
    public int getPasteState(EditorView view) {
        if (!ViewTypes.isDocumentView(view.getDocumentType())) {
            return 24;
        }
        if (!TableHelper.hasTables(view.getDocument())) {
            return 24;
        }
        ClipItem clip = view.getMainControl().getClipboard().getClip(view.getMainControl());
        if (clip == null) {
            return 24;
        }
        long[] ranges;
        // In table caret mode, the plain selection start and end are used as a single pair when
        // the caret reports no ranges.
        if (view.isTableCaretMode()) {
            ranges = ((TableCaret) view.getCaret()).getSelectedRanges();
            if (ranges == null) {
                ranges = new long[]{view.getSelectionStart(), view.getSelectionEnd()};
            }
        } else {
            ranges = BorderResolver.getSelectionRanges(view);
        }
        // The selection is passed as a flat array of start/end pairs.
        return TableActionUtil.getPasteState(view, clip, -2, -2, -1, -1, ranges);
    }

    /**
     * Returns a code for the shape of the selection. The value is -1 when the document holds no
     * tables or the position lies outside a table, and 17 when the selection leaves a single
     * table.
     */
    @Override
    public int getSelectionType(EditorView view, long[] ranges, boolean ignoreState) {
        // A stored selection type of 3 wins unless ignoreState is set, so the result can be
        // computed afresh.
        if (!ignoreState && view.getSelectionState() != null && view.getSelectionState().getSelectionType() == 3) {
            return 3;
        }
        DocumentModel document = view.getDocument();
        if (!TableHelper.hasTables(document)) {
            return -1;
        }
        ShapeNode table = null;
        // An empty selection is classified by the single cell that contains it.
        if (ranges[0] == ranges[1]) {
            ShapeNode cellTable = TableHelper.getTableAt(ranges[0], document);
            if (cellTable == null) {
                return -1;
            }
            return TableActionUtil.getSelectionType(cellTable.getCellAtOffset(ranges[0], document));
        }
        // A two-element array is one continuous span that must first be placed against table
        // boundaries; longer arrays are already split per row.
        if (ranges.length == 2) {
            ShapeNode[] startTables = BorderResolver.getPendingStarts();
            ShapeNode[] endTables = BorderResolver.getPendingEnds();
            // BorderResolver.getPendingStarts() and getPendingEnds() may still be unset. The one-slot
            // arrays made here are used only for this call and are not stored back, unlike in
            // extendSelection.
            if (startTables == null) {
                startTables = new ShapeNode[1];
                endTables = new ShapeNode[1];
            }
            // The end passed is ranges[1] - 1, so locate sees the last selected position rather
            // than the exclusive end.
            switch (BorderResolver.compareObjectRange(document, null, startTables, endTables, ranges[0], ranges[1] - 1L)) {
                case 0:
                    {
                        ShapeNode cellTable = TableHelper.getTableAt(ranges[0], document);
                        if (cellTable == null) {
                            return -1;
                        }
                        PageLayout cell = cellTable.getCellAtOffset(ranges[0], document);
                        // A span that runs past its starting cell counts as a cell-block
                        // selection. In a view whose document type is 14, a span that covers
                        // exactly one cell counts as a single cell instead.
                        if (!cell.contains(ranges[1]) && (view.getDocumentType() != 14 || cell.getEnd() != ranges[1] || cell.getStart() != ranges[0])) {
                            if (cell.isVisible()) {
                                // A merged cell records type 10 in the selection state as well as
                                // returning it.
                                view.getSelectionState().setSelectionType(10);
                                return 10;
                            }
                            if (cellTable.getRowCount() == 1) {
                                if (cellTable.getColumnCount() == 2) {
                                    return 4;
                                }
                                return 3;
                            }
                            return 8;
                        }
                        return TableActionUtil.getSelectionType(cell);
                    }
                case 1:
                    {
                        if (endTables[0].getParentNode() == null) {
                            // Ending exactly at the end of a top-level table gives -1; any other
                            // end gives 17.
                            return endTables[0].getEnd() == ranges[1] ? -1 : 17;
                        }
                        ShapeNode outerTable = (ShapeNode) endTables[0].getParentNode();
                        PageLayout cell = outerTable.getCellAtOffset(ranges[1] - 1L, document);
                        if (cell.getStart() == ranges[0] && cell.getEnd() == ranges[1]) {
                            return BorderResolver.isUniformRun(view, ranges, outerTable) ? 3 : 8;
                        }
                        return TableActionUtil.getSelectionType(cell);
                    }
                case 2:
                    {
                        if (startTables[0].getParentNode() == null) {
                            return startTables[0].getStart() == ranges[0] ? -1 : 17;
                        }
                        ShapeNode outerTable = (ShapeNode) startTables[0].getParentNode();
                        PageLayout cell = outerTable.getCellAtOffset(ranges[0], document);
                        if (cell.getStart() == ranges[0] && cell.getEnd() == ranges[1]) {
                            return BorderResolver.isUniformRun(view, ranges, outerTable) ? 3 : 8;
                        }
                        return TableActionUtil.getSelectionType(cell);
                    }
                case 3:
                    if (startTables[0].getParentNode() == null) {
                        return 17;
                    }
                    return TableActionUtil.getSelectionType(((ShapeNode) startTables[0].getParentNode()).getCellAtOffset(ranges[0], document));
                case 4:
                    table = startTables[0];
                    break;
                default:
                    break;
            }
            // The single span is cut into one start/end pair per table row, so the checks below
            // read each row's pair.
            ranges = BorderResolver.buildRun(ranges[0], ranges[1], table);
        } else {
            if (!BorderResolver.isSameObjectAt(document, ranges[0], ranges[ranges.length - 1])) {
                return 17;
            }
            table = BorderResolver.findTable(document, ranges[0], ranges[ranges.length - 1]);
            if (table == null) {
                return 17;
            }
        }
        long first = ranges[0];
        long last = ranges[ranges.length - 1];
        // Each row contributes two entries, so six entries give three rows.
        int rangeCount = ranges.length / 2;
        // The last entry is an exclusive end, so the last selected cell is found at last - 1.
        PageLayout lastCell = table.getCellAtOffset(last - 1L, document);
        // A one-position selection that ends in a merged cell is type 10.
        if (lastCell.isVisible() && last == first + 1L) {
            return 10;
        }
        // A selection that stops inside its last cell is classified by that cell alone.
        if (lastCell.getEnd() != last) {
            return TableActionUtil.getSelectionType(lastCell);
        }
        int selectionMode = view.getMainControl().selectionMode;
        if (table.getStart() == first) {
            long tableEnd = table.getEnd();
            // Selection modes 1 and 3 need the row ends to match exactly. Other modes also accept
            // an end one position short, as the loop below and the tableEnd - 1 test do.
            if (selectionMode != 1 && selectionMode != 3) {
                if (tableEnd == last) {
                    return 4;
                }
                // For example, a table ending at 120 and a selection ending at 119 still count as
                // the whole table, provided no row ends more than one position past its pair's
                // end.
                if (tableEnd - 1L == last) {
                    int wholeRows = 1;
                    for (int k = 0; k < rangeCount; k++) {
                        if (table.getRowAtOffset(ranges[2 * k], document).getEnd() > ranges[2 * k + 1] + 1L) {
                            wholeRows = 0;
                            break;
                        }
                    }
                    if (wholeRows != 0) {
                        return 4;
                    }
                }
            } else if (tableEnd == last) {
                for (int k = 0; k < rangeCount; k++) {
                    ContainerNode row = table.getRowAtOffset(ranges[2 * k], document);
                    if (row.getStart() != ranges[2 * k] || row.getEnd() != ranges[2 * k + 1]) {
                        break;
                    }
                    if (k == rangeCount - 1) {
                        return 4;
                    }
                }
            } else if (tableEnd == last + 1L) {
                for (int k = 0; k < rangeCount; k++) {
                    ContainerNode row = table.getRowAtOffset(ranges[2 * k], document);
                    if (row.getStart() != ranges[2 * k] || row.getEnd() != ranges[2 * k + 1] + 1L) {
                        break;
                    }
                    if (k == rangeCount - 1) {
                        return 4;
                    }
                }
            }
        }
        // Returns 2 only when every pair starts at its row's start and ends at its row's end, with
        // the same one-short allowance as above outside modes 1 and 3.
        for (int k = 0; k < rangeCount; k++) {
            ContainerNode row = table.getRowAtOffset(ranges[2 * k], document);
            if (selectionMode != 1 && selectionMode != 3) {
                if (row.getStart() != ranges[2 * k] || row.getEnd() != ranges[2 * k + 1] && row.getEnd() != ranges[2 * k + 1] + 1L) {
                    break;
                }
                if (k == rangeCount - 1) {
                    return 2;
                }
            } else {
                if (row.getStart() != ranges[2 * k] || row.getEnd() != ranges[2 * k + 1]) {
                    break;
                }
                if (k == rangeCount - 1) {
                    return 2;
                }
            }
        }
        // The irregular check must stay before the whole-table check, so that a non-rectangular
        // block is reported as 10 rather than 3.
        if (!BorderResolver.isRangeClear(table, ranges)) {
            return 10;
        }
        if (BorderResolver.isUniformRun(view, ranges, table)) {
            return 3;
        }
        // A selection whose first position lies inside its last cell covers just that one cell.
        if (lastCell.contains(first)) {
            return 8;
        }
        return 9;
    }

    /**
     * Returns false when the move is not handled here: the two ends lie in different stories, or
     * the placement case is unknown. Otherwise it places the caret and returns true.
     */
    @Override
    public boolean extendSelection(long anchor, long target, boolean exclusiveEnd, EditorView view, int command, int selectMode, int keyCode, boolean extend) {
        if (BitMaskUtil.getTypeBits(anchor) != BitMaskUtil.getTypeBits(target)) {
            return false;
        }
        Caret caret = view.getCaret();
        // An empty move with command -1 just sets the dot and builds no selection.
        if (anchor == (exclusiveEnd ? target - 1L : target) && command == -1) {
            caret.setDot(anchor);
            return true;
        }
        // An anchor of -1 means none is set yet, so the current dot becomes the anchor before the
        // selection is extended.
        if (view.getSelectionState().getAnchor() == -1L) {
            view.getSelectionState().setAnchor(caret.getDot());
        }
        // These shared one-slot arrays are created once and then reused by every later call.
        if (BorderResolver.cachedOwners == null) {
            BorderResolver.cachedOwners = new ShapeNode[1];
            BorderResolver.cachedBlocks = new ShapeNode[1];
        }
        DocumentModel document = view.getDocument();
        // backward is 1 when the target lies before the anchor, or equals it while the end is
        // exclusive. With anchor and target both at 10 and exclusiveEnd set, it is 1.
        int backward = anchor <= target && (anchor != target || !exclusiveEnd) ? 0 : 1;
        switch (BorderResolver.compareObjectRange(document, null, BorderResolver.cachedOwners, BorderResolver.cachedBlocks, anchor, exclusiveEnd ? target - 1L : target)) {
            case 0:
                {
                    BorderResolver.cachedOwners[0] = TableHelper.getTableAt(anchor, document);
                    if (BorderResolver.cachedOwners[0] == null) {
                        return false;
                    }
                    PageLayout cell = BorderResolver.cachedOwners[0].getCellAtOffset(anchor, document);
                    if (anchor != target && command != 26) {
                        // With an exclusive end that lands on the cell end, stepping back one
                        // position keeps the selection inside the cell.
                        if (exclusiveEnd && cell.getEnd() == target && command == -1) {
                            target -= 1L;
                        }
                        if (extend) {
                            // The anchor is placed while adjusting is on, and the dot moves only
                            // after adjusting is switched off. Keep that order in every branch
                            // below.
                            caret.setAdjusting(true);
                            caret.setDot(view.getSelectionState().getAnchor());
                            caret.setAdjusting(false);
                            caret.moveDot(target);
                        } else {
                            caret.setAdjusting(true);
                            caret.placeDot(view.getSelectionState().getAnchor());
                            caret.setAdjusting(false);
                            caret.dragDot(target);
                        }
                        return true;
                    }
                    // An empty move, or command 26, selects the whole cell that holds the anchor.
                    caret.select(new long[]{cell.getStart(), cell.getEnd()}, backward);
                    return true;
                }
            case 1:
                if (backward == 0) {
                    if (extend) {
                        caret.setAdjusting(true);
                        caret.setDot(view.getSelectionState().getAnchor());
                        caret.setAdjusting(false);
                        // Moving forward snaps the dot to the end of the target row; moving
                        // backward snaps it to the row start.
                        caret.moveDotToBoundary(BorderResolver.cachedBlocks[0].getRowAtOffset(exclusiveEnd ? target - 1L : target, document).getEnd(), true);
                    } else {
                        caret.setAdjusting(true);
                        caret.placeDot(view.getSelectionState().getAnchor());
                        caret.setAdjusting(false);
                        // locate may leave this slot empty, so the table is looked up at the
                        // target before its row is read.
                        if (BorderResolver.cachedBlocks[0] == null) {
                            BorderResolver.cachedBlocks[0] = TableHelper.getTableAt(exclusiveEnd ? target - 1L : target, document);
                        }
                        caret.dragDotToBoundary(BorderResolver.cachedBlocks[0].getRowAtOffset(exclusiveEnd ? target - 1L : target, document).getEnd(), true);
                    }
                } else if (extend) {
                    caret.setAdjusting(true);
                    caret.setDot(view.getSelectionState().getAnchor());
                    caret.setAdjusting(false);
                    caret.moveDotToBoundary(BorderResolver.cachedBlocks[0].getRowAtOffset(exclusiveEnd ? target - 1L : target, document).getStart(), false);
                } else {
                    caret.setAdjusting(true);
                    caret.placeDot(view.getSelectionState().getAnchor());
                    caret.setAdjusting(false);
                    if (BorderResolver.cachedBlocks[0] == null) {
                        BorderResolver.cachedBlocks[0] = TableHelper.getTableAt(exclusiveEnd ? target - 1L : target, document);
                    }
                    caret.dragDotToBoundary(BorderResolver.cachedBlocks[0].getRowAtOffset(exclusiveEnd ? target - 1L : target, document).getStart(), false);
                }
                return true;
            case 2:
                // In mode 4 the selection runs from the table edge that faces away from the
                // target, which is the end when moving backward and the start otherwise.
                if (selectMode == 4) {
                    // A nested table resets the cell selection mode to 0 before the caret moves.
                    if (TableHelper.getTableAt(anchor, document).getParentNode() != null) {
                        view.getEditorContext().getCellSelection().setMode((byte) 0);
                    }
                    long tableBoundary = anchor > target ? BorderResolver.cachedOwners[0].getEnd() : BorderResolver.cachedOwners[0].getStart();
                    caret.setAdjusting(true);
                    caret.placeDot(tableBoundary);
                    caret.setAdjusting(false);
                    caret.dragDot(target);
                    return true;
                }
                if ((selectMode == 1 || selectMode == 5) && TableHelper.getTableAt(anchor, document).getParentNode() != null) {
                    view.getEditorContext().getCellSelection().setMode((byte) 0);
                }
                if (!view.getSelectionState().hasAnchor()) {
                    view.getSelectionState().setAnchor(caret.getDot());
                }
                if (backward == 0) {
                    // Leaving the anchor's cell in the outer table at its exclusive end steps back
                    // one position so that the cell itself is not taken in.
                    if (exclusiveEnd && BorderResolver.cachedOwners[0].getParentNode() != null
                            && ((ShapeNode) BorderResolver.cachedOwners[0].getParentNode()).getCellAtOffset(anchor, document).getEnd() == target) {
                        target -= 1L;
                    }
                    if (extend) {
                        caret.setAdjusting(true);
                        caret.setDotToBoundary(BorderResolver.cachedOwners[0].getRowAtOffset(anchor, document).getStart(), false);
                        caret.setAdjusting(false);
                        caret.moveDot(target);
                    } else {
                        caret.setAdjusting(true);
                        caret.placeDotToBoundary(BorderResolver.cachedOwners[0].getRowAtOffset(anchor, document).getStart(), false);
                        caret.setAdjusting(false);
                        // A forward drag that ends inside a field is pushed out to the field's
                        // end, and a backward drag is pulled back to the field's start, so that a
                        // field is never cut.
                        if (FieldNavigator.isInField(document, target)) {
                            target = FieldUtil.toFieldEnd(document, target);
                        }
                        caret.dragDot(target);
                    }
                } else {
                    if (exclusiveEnd && BorderResolver.cachedOwners[0].getStart() == target) {
                        target -= 1L;
                    }
                    if (extend) {
                        caret.setAdjusting(true);
                        caret.setDotToBoundary(BorderResolver.cachedOwners[0].getRowAtOffset(anchor, document).getEnd(), true);
                        caret.setAdjusting(false);
                        caret.moveDot(target);
                    } else {
                        caret.setAdjusting(true);
                        caret.placeDotToBoundary(BorderResolver.cachedOwners[0].getRowAtOffset(anchor, document).getEnd(), true);
                        caret.setAdjusting(false);
                        if (backward == 1 && FieldNavigator.isInField(document, target)) {
                            target = FieldNavigator.toFieldStart(document, target);
                        }
                        caret.dragDot(target);
                    }
                }
                return true;
            case 3:
                if (selectMode != 4 && selectMode != 5) {
                    if (selectMode == 1 && TableHelper.getTableAt(anchor, document).getParentNode() != null) {
                        view.getEditorContext().getCellSelection().setMode((byte) 0);
                    }
                } else {
                    // Only a top-level table gets the row-snapped selection in modes 4 and 5; a
                    // nested table drops back to mode 0 and the row handling below.
                    if (TableHelper.getTableAt(anchor, document).getParentNode() == null) {
                        int direction;
                        long start;
                        long end;
                        if (anchor > target) {
                            direction = 3;
                            start = BorderResolver.cachedBlocks[0].getRowAtOffset(target, document).getStart();
                            end = BorderResolver.cachedOwners[0].getEnd();
                        } else {
                            direction = 0;
                            start = BorderResolver.cachedOwners[0].getStart();
                            end = BorderResolver.cachedBlocks[0].getRowAtOffset(target, document).getEnd();
                        }
                        caret.select(new long[]{start, end}, direction);
                        return true;
                    }
                    view.getEditorContext().getCellSelection().setMode((byte) 0);
                }
                if (!view.getSelectionState().hasAnchor()) {
                    view.getSelectionState().setAnchor(caret.getDot());
                }
                if (backward == 0) {
                    if (extend) {
                        caret.setAdjusting(true);
                        caret.setDotToBoundary(BorderResolver.cachedOwners[0].getRowAtOffset(anchor, document).getStart(), false);
                        caret.setAdjusting(false);
                        caret.moveDotToBoundary(BorderResolver.cachedBlocks[0].getRowAtOffset(exclusiveEnd ? target - 1L : target, document).getEnd(), true);
                    } else {
                        caret.setAdjusting(true);
                        caret.placeDotToBoundary(BorderResolver.cachedOwners[0].getRowAtOffset(anchor, document).getStart(), false);
                        caret.setAdjusting(false);
                        caret.dragDotToBoundary(BorderResolver.cachedBlocks[0].getRowAtOffset(exclusiveEnd ? target - 1L : target, document).getEnd(), true);
                    }
                } else if (extend) {
                    caret.setAdjusting(true);
                    caret.setDotToBoundary(BorderResolver.cachedOwners[0].getRowAtOffset(anchor, document).getEnd(), true);
                    caret.setAdjusting(false);
                    caret.moveDotToBoundary(BorderResolver.cachedBlocks[0].getRowAtOffset(exclusiveEnd ? target - 1L : target, document).getStart(), false);
                } else {
                    caret.setAdjusting(true);
                    caret.placeDotToBoundary(BorderResolver.cachedOwners[0].getRowAtOffset(anchor, document).getEnd(), true);
                    caret.setAdjusting(false);
                    caret.dragDotToBoundary(BorderResolver.cachedBlocks[0].getRowAtOffset(exclusiveEnd ? target - 1L : target, document).getStart(), false);
                }
                return true;
            case 4:
                {
                    // From here on the target is inclusive.
                    if (exclusiveEnd) {
                        target -= 1L;
                    }
                    PageLayout cellBeforeTarget = BorderResolver.cachedOwners[0].getCellAtOffset(target - 1L, document);
                    // Key code 39 is the right arrow in java.awt.event.KeyEvent. Only a
                    // right-arrow move that lands after a merged cell widens the block to the row
                    // end below.
                    int mergedToRight = cellBeforeTarget != null && cellBeforeTarget.isVisible() && keyCode == 39 ? 1 : 0;
                    // A left-arrow step (key code 37) made from a cell whose previous cell lies in
                    // another row selects only the anchor cell rather than wrapping into the row
                    // above.
                    if (selectMode == -1 && keyCode == 37) {
                        PageLayout anchorCell = BorderResolver.cachedOwners[0].getCellAtOffset(anchor, document);
                        PageLayout previousCell = anchorCell.getPrevious();
                        if ((anchorCell != null && previousCell != null && previousCell.getRange().getRow() != anchorCell.getRange().getRow() ? 1 : 0) != 0
                                && (anchor == target + 1L || command == 26)) {
                            caret.select(new long[]{anchorCell.getStart(), anchorCell.getEnd()}, backward);
                            return true;
                        }
                    }
                    // Mode 5 selects the whole table while the target stays inside the anchor's
                    // table, mode 1 selects whole rows, and mode 4 selects whole columns. Leaving
                    // the table falls back to mode 0 and the cell block below.
                    if (selectMode == 5) {
                        if (TableHelper.getTableAt(anchor, document).contains(target)) {
                            caret.select(new long[]{BorderResolver.cachedOwners[0].getStart(), BorderResolver.cachedOwners[0].getEnd()}, 0);
                            return true;
                        }
                        view.getEditorContext().getCellSelection().setMode((byte) 0);
                    } else if (selectMode == 1) {
                        if (TableHelper.getTableAt(anchor, document).contains(target)) {
                            int direction;
                            long start;
                            long end;
                            if (anchor > target) {
                                direction = 2;
                                start = BorderResolver.cachedOwners[0].getRowAtOffset(target, document).getStart();
                                end = BorderResolver.cachedOwners[0].getRowAtOffset(anchor, document).getEnd();
                            } else {
                                direction = 0;
                                start = BorderResolver.cachedOwners[0].getRowAtOffset(anchor, document).getStart();
                                end = BorderResolver.cachedOwners[0].getRowAtOffset(target, document).getEnd();
                            }
                            caret.select(new long[]{start, end}, direction);
                            return true;
                        }
                        view.getEditorContext().getCellSelection().setMode((byte) 0);
                    } else if (selectMode == 4) {
                        if (TableHelper.getTableAt(anchor, document).contains(target)) {
                            PageLayout anchorCell = BorderResolver.cachedOwners[0].getCellAtOffset(anchor, document);
                            PageLayout targetCell = BorderResolver.cachedOwners[0].getCellAtOffset(target, document);
                            if (anchorCell.getRange().getFirstColumn() <= targetCell.getRange().getFirstColumn()) {
                                BorderResolver.editState = 0;
                            } else {
                                BorderResolver.editState = 1;
                            }
                            int min = Math.min(anchorCell.getRange().getFirstColumn(), targetCell.getRange().getFirstColumn());
                            int max = Math.max(anchorCell.getRange().getLastColumn(), targetCell.getRange().getLastColumn());
                            // The column selection holds one start/end pair per table row.
                            long[] columnRanges = new long[BorderResolver.cachedOwners[0].getRowCount() * 2];
                            BorderResolver.buildSelectionRanges(view, BorderResolver.cachedOwners[0], min, max, columnRanges);
                            caret.select(columnRanges, backward);
                            return true;
                        }
                        view.getEditorContext().getCellSelection().setMode((byte) 0);
                    }
                    PageLayout targetCell = BorderResolver.cachedOwners[0].getCellAtOffset(target, document);
                    PageLayout anchorCell = BorderResolver.cachedOwners[0].getCellAtOffset(anchor, document);
                    boolean targetMerged = targetCell.isVisible();
                    int targetFirstColumn = targetCell.getRange().getFirstColumn();
                    int targetLastColumn = targetCell.getRange().getLastColumn();
                    int anchorFirstColumn = anchorCell.getRange().getFirstColumn();
                    int anchorLastColumn = anchorCell.getRange().getLastColumn();
                    // Directions 0 and 1 count rows from the anchor's row down to the target's;
                    // the other directions count them from the target's row.
                    int direction = BorderResolver.computeDirection(backward, targetFirstColumn, anchorFirstColumn);
                    int minColumn = targetFirstColumn < anchorFirstColumn ? targetFirstColumn : anchorFirstColumn;
                    int maxColumn = targetLastColumn < anchorLastColumn ? anchorLastColumn : targetLastColumn;
                    int rowIndex;
                    int lastRowIndex;
                    if (direction != 0 && direction != 1) {
                        rowIndex = targetCell.getParent().getIndex();
                        lastRowIndex = anchorCell.getParent().getIndex();
                    } else {
                        rowIndex = anchorCell.getParent().getIndex();
                        lastRowIndex = targetCell.getParent().getIndex();
                    }
                    // For example, rows 2 to 4 give 3 rows and a six-entry range array.
                    int rowCount = lastRowIndex - rowIndex + 1;
                    // one start/end pair per row of the rectangular cell block
                    long[] blockRanges = new long[rowCount * 2];
                    for (int k = 0; k < rowCount; k++) {
                        ContainerNode row = BorderResolver.cachedOwners[0].getRowAt(rowIndex);
                        int rowFirstColumn = row.getDoor().getFirstColumn();
                        int rowLastColumn = row.getDoor().getLastColumn();
                        // Each pair starts at the block's first column, clamped to the columns
                        // this row actually has.
                        blockRanges[2 * k] = rowFirstColumn > minColumn ? BorderResolver.cachedOwners[0].getCellAt(rowIndex, rowFirstColumn).getStart()
                                : BorderResolver.cachedOwners[0].getCellAt(rowIndex, rowLastColumn < minColumn ? rowLastColumn : minColumn).getStart();
                        int column = rowFirstColumn < maxColumn ? maxColumn : rowFirstColumn;
                        PageLayout endCell = rowLastColumn >= maxColumn && mergedToRight == 0 ? BorderResolver.cachedOwners[0].getCellAt(rowIndex, column) : BorderResolver.cachedOwners[0].getCellAt(rowIndex, rowLastColumn);
                        // A merged target cell extends every pair to the end of its row.
                        blockRanges[2 * k + 1] = targetMerged ? row.getEnd() : endCell.getEnd();
                        if (!targetMerged && endCell != null) {
                            // maxColumn only grows, so a wide cell met in one row widens the block
                            // for every row that follows.
                            maxColumn = Math.max(endCell.getRange().getLastColumn(), maxColumn);
                        }
                        rowIndex++;
                    }
                    // The per-row pairs are merged before selection; the merged array is what the
                    // caret receives.
                    long[] mergedRanges = TableSelection.mergeRanges(blockRanges);
                    BorderResolver.editState = (byte) direction;
                    // A first block selection fixes the anchor, so that further moves grow from
                    // the same cell.
                    if (!view.getSelectionState().hasAnchor()) {
                        view.getSelectionState().setAnchor(caret.getDot());
                        view.getSelectionState().setAnchorFixed(true);
                    }
                    // A TableCaret receives the ranges directly; its final flag is true for
                    // directions other than 1 and 3.
                    if (caret instanceof TableCaret) {
                        ((TableCaret) caret).selectRanges(mergedRanges, direction, extend, direction != 1 && direction != 3);
                    } else if (extend) {
                        caret.selectAndMove(mergedRanges, direction);
                    } else {
                        caret.select(mergedRanges, direction);
                    }
                    return true;
                }
            default:
                return false;
        }
    }

    /**
     * Returns how the given clip item is to be inserted.
     *
     * @param controller the active editor
     * @param clip       the clip to inspect
     * @return the insert type
     */
    @Override
    public int getInsertType(TextEditor controller, ClipItem clip) {
        int key;
        ArrayList<ArrayList<Object>> clipList = BorderResolver.getClipList(clip);

        if (clipList == null) {
            return 24;
        }

        // key is the number of items in the first clip row. The last table row must have key + 1
        // cells, which counts the row end cell, for rows to be appended (27); otherwise the result
        // is a plain insert (24).
        key = clipList.get(0).size();
        // A single item from a source of type 0 is always pasted as plain content.
        if (key == 1 && clipList.size() == 1 && clip.getSourceObjectType() == 0) {
            return 24;
        }

        DocumentModel model = controller.getDocument();
        // The table, if any, is looked up just before the paragraph that holds the caret, so a
        // paste right after a table can extend it.
        long paraBegin = EditorHelper.findParagraphStart(model, controller.getSelectionStart(), -2);
        ShapeNode table = TableHelper.getTableAt(paraBegin - 1, model);

        if (table != null && !table.isDeleted()) {
            // Tables with layout type 2 never take appended rows.
            if (table.getStyle().getLayoutType() == 2) {
                return 24;
            } else if (table.getRowAt(table.getRowsSize() - 1).getEntryCount() == key + 1) {
                return 27;
            } else {
                return 24;
            }
        }

        long end = controller.getSelectionEnd();
        TextRun run = model.getLeafElement(end);

        // When the run at the selection end has wrap type -48, the nearby table is not checked.
        if (model.getLayoutManager().getWrapType(run) == -48) {
            return 24;
        }

        table = TableHelper.findTopTable(ShapeLayoutUtil.findNearestPosition(model, end) + 1, model);

        if (table != null && !table.isDeleted()) {
            if (table.getRowAt(table.getRowsSize() - 1).getEntryCount() == key + 1) {
                return 27;
            }
        }

        return 24;
    }

    /**
     * Returns whether the given position hits the editor's area.
     *
     * @param controller the active editor
     * @param startX     the start x position
     * @param startY     the start y position
     * @return true when the position is a hit
     */
    @Override
    public boolean isHit(TextEditor controller, float startX, float startY) {
        float scaleZoom = EditorHelper.getBorderService().getZoom(controller);
        Rectangle rect = null;
        boolean hit = false;

        if (controller.getEditorType() == 14) {
            Rectangle bounds = controller.getBounds();
            if (bounds == null) {
                return false;
            }
            // Bounds are moved to the origin so the test is in the editor's own coordinates. This
            // changes the Rectangle that getBounds returned.
            bounds.setBounds(0, 0, bounds.width, bounds.height);
            hit = bounds.contains(startX, startY);
        } else {
            rect = new Rectangle();
            // The lookup runs in unscaled units at scale 1, and the result is then scaled back to
            // view units before the hit test.
            rect = LayoutUtils.getBoundsAt((startX / scaleZoom), (startY / scaleZoom), rect, controller, 1.0f);
            if (rect == null || rect.width <= 0 || rect.height <= 0) {
                return false;
            }
            rect.setBounds((int) (rect.x * scaleZoom), (int) (rect.y * scaleZoom),
                    (int) (rect.width * scaleZoom), (int) (rect.height * scaleZoom));
            hit = rect.contains(startX, startY);
        }
        AppContext2 app = controller.getMainControl();

        if (app == null) {
            return false;
        }
        int domainType = app.getOptions().getInt(510);

        // Only setting 510 values of 1 or 2 allow a hit, whatever the geometry says.
        if (!(domainType == 1 || domainType == 2)) {
            return false;
        }

        return (hit) ? true : false;
    }

    /**
     * Finds the text flow at the given position.
     *
     * @param controller           the active editor
     * @param caret                the caret
     * @param understandInputState whether to understand the input state
     * @param point                the point to query
     * @return the text flow at the given position
     */
    @Override
    public TextFlowEditor findShapeAt(TextEditor controller, long caret, boolean understandInputState, Point2D.Float point) {
        LayoutNode spBox = LayoutUtils.findLayoutAt(controller, caret, understandInputState, point);

        // A type 4 node is returned as it is. Otherwise a flow is returned only when the point is
        // on a type 66 node, text flow is enabled, and a layout exists at the selection start.
        if (spBox != null && spBox.getType() == 4) {
            return (TextFlowEditor) spBox;
        }

        LayoutNode tempLayout = CursorFinder.findTextFlow(controller, controller.getSelectionStart());

        if (spBox == null || spBox.getType() != 66
                || tempLayout == null || !DocumentViewUtils.isTextFlowEnabled(controller.getDocument())) {
            tempLayout = null;
        }

        return (TextFlowEditor) tempLayout;
    }

    /**
     * Gets the bounds of the item at the given point.
     *
     * @param controller the active editor
     * @param point      the point to query
     * @return the bounds at the point
     */
    @Override
    public Bounds findItemAt(TextEditor controller, Point point) {
        long cp = controller.viewToModel((int) point.getX(), (int) point.getY());
        LayoutNode layout = null;

        if (cp < 0) {
            return null;
        }
        ShapeNode table = TableHelper.getTableAt(cp, controller.getDocument());

        if (table == null) {
            return null;
        }
        layout = CursorFinder.findTextFlow(controller, cp);
        if (layout == null) {
            return null;
        }
        Bounds bounds = Bounds.getShared();

        LayoutUtils.getLayoutBounds(layout, bounds);
        // The hit area is widened by 12 units on the right, so points just past the item still
        // count.
        bounds.setBounds(bounds.x, bounds.y, bounds.width + 12.0f, bounds.height);
        float zoomRate = controller.getZoom();

        // Bounds are in unzoomed units, so the point is divided by the zoom first.
        if (bounds != null && bounds.contains(point.x / zoomRate, point.y / zoomRate)) {

            // The object is recycled before it is returned to the caller.
            bounds.flush();
            return bounds;
        }
        bounds.flush();
        return null;
    }

    /**
     * Creates the selection object for the current selection.
     *
     * @param controller the active editor
     * @return the selection
     */
    @Override
    public ShapeStyle createSelection(TextEditor controller) {
        DocumentModel model = controller.getDocument();
        long begin = controller.getSelectionStart(), end = controller.getSelectionEnd();
        ShapeNode table = null;
        long[] arrange = BorderHelper.getSelectedRange(controller, controller.getCaret());

        table = TableHelper.findTableContaining(model, begin);
        // When the selection ends one position past a table that is the last node, the end is
        // pulled back by one so it does not reach past the table; arrange is kept in step.
        if (table != null && table.getEnd() == end - 1 && table.getNext() == null) {
            --end;
            --arrange[1];
        }
        if (BorderResolver.spansBoundary(model, begin, end)) {
            table = TableHelper.getTableForRanges(model, new long[] { begin, end });
        } else {
            // With a non-empty selection the end is exclusive, so the table is looked up at end -
            // 1.
            table = TableHelper.getTableAt(begin == end ? end : end - 1, model);
        }

        return buildRangeSelection(controller, table, arrange);
    }

    /**
     * Builds the selection for the given table and range.
     *
     * @param controller the active editor
     * @param table      the table
     * @param range      the range to select
     * @return the selection
     */
    @Override
    public ShapeStyle buildRangeSelection(TextEditor controller, ShapeNode table, long[] range) {
        DocumentModel model = controller.getDocument();
        ShapeStyle rgs = new ShapeStyle(model);
        // Saved before ragPoints is replaced, so an empty range still yields selection type 3
        // further down.
        boolean contained = range[0] == range[1];
        long[] ragPoints = null;

        // An empty range stands for every row of the table.
        if (range[0] == range[1]) {
            int count = table.getRowCount();

            // Two entries per row, start then end; for 3 rows the array holds 6 values.
            ragPoints = new long[2 * count];
            for (int i = 0; i < count; i++) {
                ragPoints[2 * i] = table.getRowAt(i).getStart();
                ragPoints[2 * i + 1] = table.getRowAt(i).getEnd();
            }
        } else {
            ragPoints = range;
        }

        int len = ragPoints.length;
        // These names do not match their use: rightCp and rightCpEnd are both the first start, and
        // leftCp is the start of the last pair.
        long rightCp = ragPoints[0], leftCp = ragPoints[len - 2], rightCpEnd = ragPoints[0];
        ContainerNode container = table.getRowAtOffset(ragPoints[0], model);
        // When the first pair ends exactly at its row's end, the last cell is taken two positions
        // before that end, so the row end mark is skipped as well as the exclusive end. Otherwise
        // it is one before the pair's exclusive end.
        long leftCpEnd = ragPoints[1] == container.getEnd() ? container.getEnd() - 2 : ragPoints[1] - 1;
        int firstRow = table.getRowAtOffset(rightCp, model).getIndex();
        // True when the first and last pairs fall in different rows.
        boolean leftOnPageStart = firstRow != table.getRowAtOffset(leftCp, model).getIndex();
        int firstColumn = table.getCellAtOffset(rightCpEnd, model).getIndex();
        // True when the first and last cells of the selection lie in different columns. With the
        // flag above this picks single cell, single column, single row or multi cell below.
        boolean leftOnFrameStart = firstColumn != table.getCellAtOffset(leftCpEnd, model).getIndex();

        // The whole table counts as selected whether the range ends at the table end or one
        // position before it.
        if (ragPoints[0] == table.getStart() && ragPoints[len - 1] == table.getEnd()
                || ragPoints[0] == table.getStart() && ragPoints[len - 1] == table.getEnd() - 1) {
            // A row with a cell count of 2 is treated here as one column, and len == 2 means one
            // [start, end) pair, that is one row; both together give a single cell.
            if (table.getRowAtOffset(ragPoints[0], model).getEntryCount() == 2 && len == 2) {
                rgs.setSingleCell(true);
                rgs.setOuterEnabled(true);
                rgs.setNoInnerLines(true);
            } else if (table.getRowAtOffset(ragPoints[0], model).getEntryCount() == 2) {
                rgs.setSingleColumn(true);
                rgs.setOuterEnabled(true);
                rgs.setInnerHorizontal(true);
            } else if (len == 2) {
                rgs.setSingleRow(true);
                rgs.setOuterEnabled(true);
                rgs.setInnerVertical(true);
            } else {
                rgs.setMultiCell(true);
                rgs.setOuterFull(true);
                rgs.setInnerBoth(true);
            }
        } else if (!leftOnPageStart && !leftOnFrameStart) {
            rgs.setSingleCell(true);
            rgs.setOuterEnabled(true);
            rgs.setNoInnerLines(true);
        } else if (leftOnPageStart && !leftOnFrameStart) {
            rgs.setSingleColumn(true);
            rgs.setOuterEnabled(true);
            rgs.setInnerHorizontal(true);
        } else if (!leftOnPageStart && leftOnFrameStart) {
            rgs.setSingleRow(true);
            rgs.setOuterEnabled(true);
            rgs.setInnerVertical(true);
        } else if (leftOnPageStart && leftOnFrameStart) {
            rgs.setMultiCell(true);
            rgs.setOuterEnabled(true);
            rgs.setInnerBoth(true);
        }

        // Type 3 covers whole cells (or the empty, all-rows range); type 2 covers exactly one cell
        // span or one text run; type 0 is anything else. Only types 2 and 3 get the fill summary
        // below, and the others are passed to completeSelection.
        if (BorderHelper.coversCells(model, table, ragPoints) || contained) {
            rgs.setSelectionType(3);
        } else if (ragPoints[0] == table.getCellAtOffset(ragPoints[0], model).getStart()
                && ragPoints[len - 1] == table.getCellAtOffset(ragPoints[len - 1] - 1, model).getEnd()) {
            rgs.setSelectionType(2);
        } else {
            TextRun run = model.getLeafElement(ragPoints[0]);

            if (run.getStart(model) == ragPoints[0] && run.getEnd(model) - 1 == ragPoints[len - 1]) {
                rgs.setSelectionType(2);
            } else {
                rgs.setSelectionType(0);
            }
        }

        if (rgs.getSelectionType() == 2 || rgs.getSelectionType() == 3) {
            int fillFg = table.getCellAtOffset(ragPoints[0], model).getTextStyle().getFillColor(), pos;
            boolean isFill = table.getCellAtOffset(ragPoints[0], model).getTextStyle().isFilled(),
                    contiFill = true,
                    contiColumn = true;

            // Walks each [start, end) pair of ragPoints; when the pair's end is the row's end, the
            // last position is left out so the row mark is not read as a cell. The scan stops at
            // the first cell whose fill colour differs from the first cell's.
            for (pos = 0; pos < len - 1; pos += 2) {
                boolean b = false;

                for (long i = ragPoints[pos]; i < (table.getRowAtOffset(ragPoints[pos], model).getEnd() == ragPoints[pos + 1]
                        ? ragPoints[pos + 1] - 1 : ragPoints[pos + 1]); i++) {
                    if (TableHelper.getTableAt(i, model).getCellAtOffset(i, model) != null) {
                        if (fillFg != TableHelper.getTableAt(i, model).getCellAtOffset(i, model).getTextStyle().getFillColor()) {
                            contiFill = false;
                            b = true;
                            break;
                        } else {
                            // Filled/unfilled agreement is checked only while the colours still
                            // match; once a colour differs the outer loop ends, so contiColumn can
                            // stay true even though later cells were never read.
                            if (contiColumn) {
                                boolean f = TableHelper.getTableAt(i, model).getCellAtOffset(i, model).getTextStyle().isFilled();

                                if (f != isFill) {
                                    contiColumn = false;
                                }
                            }
                        }
                    }
                }
                if (b) {
                    break;
                }
            }

            if (contiFill) {
                rgs.setFillColor(fillFg);

                int[] types = table.getStyle().getTableStyleIds();

                // With some table style ids the first column or first row carries style fill, so a
                // -1 fill colour is reported instead of the cell's own colour. Because of && and
                // || precedence, the first-row test in the second branch does not check types for
                // null.
                if (types != null && leftOnPageStart && !leftOnFrameStart && firstColumn == 0
                        && (types[0] >= 21 && types[0] <= 27
                                || types[0] >= 49 && types[0] <= 55)) {
                    rgs.setFillColor(-1);
                } else if (!leftOnPageStart && leftOnFrameStart && firstRow == 0 || !leftOnFrameStart && leftOnPageStart && firstColumn == 0
                        && types != null && types[0] <= 105 && types[0] > 0) {
                    rgs.setFillColor(-1);
                }
            } else {
                // When colours are mixed, whole-table and partial selections are flagged apart,
                // using the same two table-end forms as above.
                if (ragPoints[0] == table.getStart() && ragPoints[len - 1] == table.getEnd()
                        || ragPoints[0] == table.getStart() && ragPoints[len - 1] == table.getEnd() - 1) {
                    rgs.setWholeTableMixed(true);
                } else {
                    rgs.setPartialMixed(true);
                }
                rgs.setFillColor(-1);
            }
            if (contiColumn) {
                // Fill state 2 means all filled, 0 means all unfilled, and 1 means mixed.
                rgs.setFillState(isFill ? (byte) 2 : (byte) 0);
            } else {
                rgs.setFillState((byte) 1);
            }

            return (rgs);
        } else {
            return BorderUtil.completeSelection(rgs, model, ragPoints[0], ragPoints[len - 1]);
        }

    }

	/**
	 * Collects the borders that the selected cells of a table have in common.
	 * A border style of -1 is taken from the table, -2 stands for no border.
	 */
	@Override
	public BorderSettings getBorderSettings(ShapeNode table, long[] selection) {
		BorderSettings settings = new BorderSettings();
		DocumentModel document = table.getDocument();
		long[] ranges = selection;
		boolean caret = ranges[0] == ranges[1];
		// a caret or the whole table is handled as one range per row
		if (ranges[0] == ranges[1] || ranges[0] == table.getStartOffset() && ranges[1] == table.getEndOffset()) {
			int rowCount = table.getRowCount();
			ranges = new long[rowCount * 2];
			for (int row = 0; row < rowCount; row++) {
				ranges[2 * row] = table.getRowAt(row).getStartTime();
				ranges[2 * row + 1] = table.getRowAt(row).getEndTime();
			}
		}
		int length = ranges.length;
		long firstStart = ranges[0];
		long lastStart = ranges[length - 2];
		long startOffset = ranges[0];
		ContainerNode firstRow = table.getRowAtOffset(ranges[0], document);
		// Offsets are treated as [start, end). If the first range runs to the row's end, stepping
		// back 2 skips the row-end marker and lands in the last real cell. Otherwise stepping back
		// 1 gives the last selected offset. For example, a row ending at 40 yields 38, and a range
		// ending at 25 yields 24.
		long endOffset = ranges[1] == firstRow.getEndTime() ? firstRow.getEndTime() - 2L : ranges[1] - 1L;
		boolean multiRow = table.getRowAtOffset(firstStart, document).getIndex() != table.getRowAtOffset(lastStart, document).getIndex();
		boolean multiColumn = table.getCellAtOffset(startOffset, document).getIndex() != table.getCellAtOffset(endOffset, document).getIndex();
		boolean tableMultiRow = table.getDisplayRowCount() > 1;
		// Each row's child count includes a trailing row-end cell. So a count above 2 means at
		// least two real cells, and childCount - 2 is the index of the last real cell.
		boolean tableMultiColumn = table.getRowAt(0).getEntryCount() > 2;
		if (tableMultiRow && tableMultiColumn) {
			settings.setTableMultiRowColumn(true);
		} else if (tableMultiRow && !tableMultiColumn) {
			settings.setTableMultiRow(true);
		} else if (tableMultiColumn && !tableMultiRow) {
			settings.setTableMultiColumn(true);
		} else if (!tableMultiColumn && !tableMultiRow) {
			settings.setTableSingleCell(true);
		}
		// Apply scope is 3 for a caret or the whole table. It is 2 when the selection runs from a
		// cell start to a cell end. It is 0 for a partial selection inside one paragraph, and 2
		// otherwise. Only scopes other than 2 and 3 take the text or paragraph path below.
		if (!BorderResolver.isWholeTableSelected(document, table, ranges) && !caret) {
			// The end offset is stepped back by 1 so that the lookup finds the cell that holds the
			// last selected offset, not the one after it.
			if (ranges[0] == table.getCellAtOffset(ranges[0], document).getStartOffset() && ranges[length - 1] == table.getCellAtOffset(ranges[length - 1] - 1L, document).getEndOffset()) {
				settings.setApplyScope(2);
			} else {
				TextRun paragraph = document.getParagraphElement(ranges[0]);
				// Scope 0 needs both ends in the same paragraph, with the selection not covering
				// that whole paragraph (its end offset minus 1).
				if (paragraph == document.getParagraphElement(ranges[length - 1]) && (paragraph.getStartOffset(document) != ranges[0] || paragraph.getEndOffset(document) - 1L != ranges[length - 1])) {
					settings.setApplyScope(0);
				} else {
					settings.setApplyScope(2);
				}
			}
		} else {
			settings.setApplyScope(3);
		}
		// A caret sets both the multi-row-column flag and the single-cell flag, so the caller can
		// offer every option for the cell under the caret.
		if (caret) {
			settings.setCaretSelection(true);
			settings.setSelectionMultiRowColumn(true);
			settings.setSelectionSingleCell(true);
		} else if (multiRow && multiColumn) {
			settings.setSelectionMultiRowColumn(true);
		} else if (multiRow && !multiColumn) {
			settings.setSelectionMultiRow(true);
		} else if (multiColumn && !multiRow) {
			settings.setSelectionMultiColumn(true);
		} else if (!multiColumn && !multiRow) {
			settings.setSelectionSingleCell(true);
		}
		// text inside a cell takes the text or paragraph borders
		if (settings.getApplyScope() != 2 && settings.getApplyScope() != 3) {
			BorderSettings result;
			if (settings.getApplyScope() == 0) {
				result = ParagraphBorderHelper.getTextBorders(document, ranges[0], ranges[length - 1], settings);
			} else {
				result = ParagraphBorderHelper.getParagraphBorders(document, ranges[0], ranges[length - 1], settings);
			}
			return result;
		}
		// The table-level values below are the fallback for every cell edge whose style is -1.
		CellStyle tableBorders = table.getTableFormat().getTableBorders();
		boolean resolveShared = !table.getTableFormat().hasCellSpacing();
		boolean mirror = table.getTableFormat().getDirection() == 1;
		int tableTop = tableBorders.topStyle;
		int tableLeft = tableBorders.leftStyle;
		int tableBottom = tableBorders.bottomStyle;
		int tableRight = tableBorders.rightStyle;
		int tableInsideH = tableBorders.insideHStyle;
		int tableInsideV = tableBorders.insideVStyle;
		int tableDiagonalUp = tableBorders.diagUpStyle;
		int tableDiagonalDown = tableBorders.diagDownStyle;
		Color tableTopColor = tableBorders.topColor;
		Color tableLeftColor = tableBorders.leftColor;
		Color tableBottomColor = tableBorders.bottomColor;
		Color tableRightColor = tableBorders.rightColor;
		Color tableInsideHColor = tableBorders.insideHColor;
		Color tableInsideVColor = tableBorders.insideVColor;
		Color tableDiagonalUpColor = tableBorders.diagUpColor;
		Color tableDiagonalDownColor = tableBorders.diagDownColor;
		float tableTopWidth = tableBorders.topWidth;
		float tableLeftWidth = tableBorders.leftWidth;
		float tableBottomWidth = tableBorders.bottomWidth;
		float tableRightWidth = tableBorders.rightWidth;
		float tableInsideHWidth = tableBorders.insideHWidth;
		float tableInsideVWidth = tableBorders.insideVWidth;
		float tableDiagonalUpWidth = tableBorders.diagUpWidth;
		float tableDiagonalDownWidth = tableBorders.diagDownWidth;
		PageLayout firstCell = table.getCellAtOffset(ranges[0], document);
		int firstRowIndex = firstCell.getParent().getIndex();
		int firstCellIndex = firstCell.getIndex();
		CellStyle firstBorders = firstCell.getCellFormat().getBorders();
		int firstTop = firstBorders.topStyle;
		int firstLeft = firstBorders.leftStyle;
		int firstBottom = firstBorders.bottomStyle;
		int firstRight = firstBorders.rightStyle;
		int firstDiagonalUp = firstBorders.diagUpStyle;
		int firstDiagonalDown = firstBorders.diagDownStyle;
		Color firstTopColor = firstBorders.topColor;
		Color firstLeftColor = firstBorders.leftColor;
		Color firstBottomColor = firstBorders.bottomColor;
		Color firstRightColor = firstBorders.rightColor;
		Color firstDiagonalUpColor = firstBorders.diagUpColor;
		Color firstDiagonalDownColor = firstBorders.diagDownColor;
		float firstTopWidth = firstBorders.topWidth;
		float firstLeftWidth = firstBorders.leftWidth;
		float firstBottomWidth = firstBorders.bottomWidth;
		float firstRightWidth = firstBorders.rightWidth;
		float firstDiagonalUpWidth = firstBorders.diagUpWidth;
		float firstDiagonalDownWidth = firstBorders.diagDownWidth;
		// An inherited top edge takes the table's outer top in row 0 and the inside horizontal
		// border in any later row.
		if (firstTop == -1) {
			if (firstRowIndex == 0) {
				firstTop = tableTop;
				firstTopColor = tableTopColor;
				firstTopWidth = tableTopWidth;
			} else {
				firstTop = tableInsideH;
				firstTopColor = tableInsideHColor;
				firstTopWidth = tableInsideHWidth;
			}
		}
		// Without cell spacing, neighbouring cells share an edge. BorderResolver works through
		// static fields, so style, colour and width must be written, the resolve call made, and
		// the results read back in this order. Nothing else may use those fields in between.
		if (resolveShared) {
			BorderResolver.style = firstTop;
			BorderResolver.color = firstTopColor;
			BorderResolver.width = firstTopWidth;
			BorderResolver.resolveTop(table, firstCell);
			firstTop = BorderResolver.style;
			firstTopColor = BorderResolver.color;
			firstTopWidth = BorderResolver.width;
		}
		if (firstLeft == -1) {
			if (firstCellIndex == 0) {
				firstLeft = tableLeft;
				firstLeftColor = tableLeftColor;
				firstLeftWidth = tableLeftWidth;
			} else {
				firstLeft = tableInsideV;
				firstLeftColor = tableInsideVColor;
				firstLeftWidth = tableInsideVWidth;
			}
		}
		if (resolveShared) {
			BorderResolver.style = firstLeft;
			BorderResolver.color = firstLeftColor;
			BorderResolver.width = firstLeftWidth;
			BorderResolver.resolveLeft(table, firstCell);
			firstLeft = BorderResolver.style;
			firstLeftColor = BorderResolver.color;
			firstLeftWidth = BorderResolver.width;
		}
		// Bottom and right of the first cell fall back to the inside borders only. They serve
		// below as the reference for the inside horizontal and vertical comparisons, not as outer
		// edges.
		if (firstBottom == -1) {
			firstBottom = tableInsideH;
			firstBottomColor = tableInsideHColor;
			firstBottomWidth = tableInsideHWidth;
		}
		if (firstRight == -1) {
			firstRight = tableInsideV;
			firstRightColor = tableInsideVColor;
			firstRightWidth = tableInsideVWidth;
		}
		if (firstDiagonalUp == -1) {
			firstDiagonalUp = tableDiagonalUp;
			firstDiagonalUpColor = tableDiagonalUpColor;
			firstDiagonalUpWidth = tableDiagonalUpWidth;
		}
		if (firstDiagonalDown == -1) {
			firstDiagonalDown = tableDiagonalDown;
			firstDiagonalDownColor = tableDiagonalDownColor;
			firstDiagonalDownWidth = tableDiagonalDownWidth;
		}
		Object reserved = null;
		PageLayout lastEndCell = table.getCellAtOffset(ranges[length - 1] - 1L, document);
		// A range that reaches the row end would find the row-end marker, so the real cell before
		// it is used instead.
		PageLayout lastCell = lastEndCell.isLast() ? lastEndCell.getPrevious() : lastEndCell;
		CellStyle lastBorders = lastCell.getCellFormat().getBorders();
		int lastRowIndex = lastCell.getParent().getIndex();
		int lastCellIndex = lastCell.getIndex();
		int lastBottom = lastBorders.bottomStyle;
		Color lastBottomColor = lastBorders.bottomColor;
		float lastBottomWidth = lastBorders.bottomWidth;
		// move right over merged cells that are still selected
		do {
			PageLayout next = lastCell.getNext();
			if (next != null && next.isFull()) {
				next = next.getParent();
			}
			if (next != null && BorderResolver.isSelected(next, ranges) && !next.isLast()) {
				lastCell = next;
			}
		} while (lastCell.getNext() != null && !lastCell.getNext().isLast() && lastCell.getNext().isFull() && BorderResolver.isSelected(lastCell.getNext().getParent(), ranges));
		// The right borders are read after the merge walk, while the bottom borders were read
		// before it from the unmoved cell.
		CellStyle lastRightBorders = lastCell.getCellFormat().getBorders();
		int lastRight = lastRightBorders.rightStyle;
		Color lastRightColor = lastRightBorders.rightColor;
		float lastRightWidth = lastRightBorders.rightWidth;
		if (lastBottom == -1) {
			// Only the table's last row inherits the outer bottom border. Earlier rows inherit the
			// inside horizontal border.
			if (lastRowIndex == table.getRowCount() - 1) {
				lastBottom = tableBottom;
				lastBottomColor = tableBottomColor;
				lastBottomWidth = tableBottomWidth;
			} else {
				lastBottom = tableInsideH;
				lastBottomColor = tableInsideHColor;
				lastBottomWidth = tableInsideHWidth;
			}
		}
		if (resolveShared) {
			BorderResolver.style = lastBottom;
			BorderResolver.color = lastBottomColor;
			BorderResolver.width = lastBottomWidth;
			BorderResolver.resolveBottom(table, lastCell);
			lastBottom = BorderResolver.style;
			lastBottomColor = BorderResolver.color;
			lastBottomWidth = BorderResolver.width;
		}
		if (lastRight == -1) {
			// The last real cell of a row inherits the outer right border, and all others inherit
			// the inside vertical border.
			if (lastCellIndex == lastCell.getParent().getChildCount() - 2) {
				lastRight = tableRight;
				lastRightColor = tableRightColor;
				lastRightWidth = tableRightWidth;
			} else {
				lastRight = tableInsideV;
				lastRightColor = tableInsideVColor;
				lastRightWidth = tableInsideVWidth;
			}
		}
		if (resolveShared) {
			BorderResolver.style = lastRight;
			BorderResolver.color = lastRightColor;
			BorderResolver.width = lastRightWidth;
			BorderResolver.resolveRight(table, lastCell);
			lastRight = BorderResolver.style;
			lastRightColor = BorderResolver.color;
			lastRightWidth = BorderResolver.width;
		}
		// These flags start true and stay true only while every compared edge, and the reference
		// edge, is -2.
		boolean topNone = true;
		boolean bottomNone = true;
		boolean leftNone = true;
		boolean rightNone = true;
		boolean diagonalUpNone = true;
		boolean diagonalDownNone = true;
		boolean insideHorizontalNone = true;
		boolean insideVerticalNone = true;
		// top border: cells of the first selected row
		ContainerNode topRow = table.getRowAtOffset(ranges[0], document);
		PageLayout topFirstCell = firstCell;
		PageLayout topEndCell = table.getCellAtOffset(ranges[1] - 1L, document);
		PageLayout topLastCell = topEndCell.isLast() ? topEndCell.getPrevious() : topEndCell;
		int topFrom = topFirstCell.getIndex();
		int topTo = topLastCell.getIndex();
		boolean topSame = true;
		// Covered cells are skipped so that each merged area is counted once, through its covering
		// cell.
		for (int cellIndex = topFrom; cellIndex <= topTo; cellIndex++) {
			PageLayout cell = topRow.getChild(cellIndex);
			if (!cell.isFull()) {
				CellStyle borders = cell.getCellFormat().getBorders();
				int cellTop = borders.topStyle;
				Color cellTopColor = borders.topColor;
				float cellTopWidth = borders.topWidth;
				if (cellTop == -1) {
					// Every cell here lies in the first selected row, so that row's index decides
					// between the outer top and the inside horizontal fallback.
					if (firstRowIndex == 0) {
						cellTop = tableTop;
						cellTopColor = tableTopColor;
						cellTopWidth = tableTopWidth;
					} else {
						cellTop = tableInsideH;
						cellTopColor = tableInsideHColor;
						cellTopWidth = tableInsideHWidth;
					}
				}
				if (resolveShared) {
					BorderResolver.style = cellTop;
					BorderResolver.color = cellTopColor;
					BorderResolver.width = cellTopWidth;
					BorderResolver.resolveTop(table, cell);
					cellTop = BorderResolver.style;
					cellTopColor = BorderResolver.color;
					cellTopWidth = BorderResolver.width;
				}
				if (topNone) {
					topNone = firstTop == -2 && cellTop == -2;
				}
				if (topSame) {
					// Two -2 edges count as equal whatever their colour and width. Otherwise
					// style, colour and width must all match the reference.
					topSame = firstTop == -2 && cellTop == -2 || firstTop == cellTop && DlgUtility.isSameColor(firstTopColor, cellTopColor) && firstTopWidth == cellTopWidth;
				}
				// The scan stops once the edge is known to be both present and mixed, because
				// further cells cannot change the result.
				if (!topNone && !topSame) {
					break;
				}
			}
		}
		if (!topNone) {
			if (topSame) {
				settings.setTopUniform(true);
				// A uniform edge whose style is -2 is reported as style -1.
				settings.setTopStyle(firstTop == -2 ? -1 : firstTop);
				settings.setTopColor(firstTopColor);
				settings.setTopWidth(firstTopWidth);
			} else {
				settings.setTopMixed(true);
			}
		}
		// left border: leftmost selected cell of each range
		boolean leftSame = true;
		// Only start offsets, at even indexes, are visited. Each one gives the leftmost selected
		// cell of its range, after walking left over selected merges.
		for (int index = 0; index < length; index += 2) {
			PageLayout cell = table.getCellAtOffset(ranges[index], document);
			do {
				PageLayout previous = cell.getPrevious();
				if (previous != null && previous.isFull()) {
					previous = previous.getParent();
				}
				if (previous != null && BorderResolver.isSelected(previous, ranges)) {
					cell = previous;
				}
			} while (cell.getPrevious() != null && cell.getPrevious().isFull() && BorderResolver.isSelected(cell.getPrevious().getParent(), ranges));
			int cellIndex = cell.getIndex();
			CellStyle borders = cell.getCellFormat().getBorders();
			int cellLeft = borders.leftStyle;
			Color cellLeftColor = borders.leftColor;
			float cellLeftWidth = borders.leftWidth;
			if (cellLeft == -1) {
				if (cellIndex == 0) {
					cellLeft = tableLeft;
					cellLeftColor = tableLeftColor;
					cellLeftWidth = tableLeftWidth;
				} else {
					cellLeft = tableInsideV;
					cellLeftColor = tableInsideVColor;
					cellLeftWidth = tableInsideVWidth;
				}
			}
			if (resolveShared) {
				BorderResolver.style = cellLeft;
				BorderResolver.color = cellLeftColor;
				BorderResolver.width = cellLeftWidth;
				BorderResolver.resolveLeft(table, cell);
				cellLeft = BorderResolver.style;
				cellLeftColor = BorderResolver.color;
				cellLeftWidth = BorderResolver.width;
			}
			if (leftNone) {
				leftNone = firstLeft == -2 && cellLeft == -2;
			}
			if (leftSame) {
				leftSame = firstLeft == -2 && cellLeft == -2 || firstLeft == cellLeft && DlgUtility.isSameColor(firstLeftColor, cellLeftColor) && firstLeftWidth == cellLeftWidth;
			}
			if (!leftNone && !leftSame) {
				break;
			}
		}
		if (!leftNone) {
			if (leftSame) {
				settings.setLeftUniform(true);
				settings.setLeftStyle(firstLeft == -2 ? -1 : firstLeft);
				settings.setLeftColor(firstLeftColor);
				settings.setLeftWidth(firstLeftWidth);
			} else {
				settings.setLeftMixed(true);
			}
		}
		// bottom border: cells of the last selected row
		boolean bottomSame = true;
		int bottomFrom = table.getCellAtOffset(ranges[length - 2], document).getIndex();
		PageLayout bottomEndCell = table.getCellAtOffset(ranges[length - 1] - 1L, document);
		PageLayout bottomLastCell = bottomEndCell.isLast() ? bottomEndCell.getPrevious() : bottomEndCell;
		int bottomTo = bottomLastCell.getIndex();
		// The bottom row is taken from the span of the last cell, so a vertically merged last cell
		// makes the scan use the row where that merge starts.
		int lastStartRow = bottomLastCell.getRange().getFirstRow();
		int lastEndRow = bottomLastCell.getRange().getLastRow();
		for (int cellIndex = bottomFrom; cellIndex <= bottomTo; cellIndex++) {
			PageLayout cell = table.getCellAt(lastStartRow, cellIndex);
			// Merge starts that reach below the last row are skipped. A covered cell counts only
			// through a covering cell that ends on that same last row.
			if (!cell.isMergeStart() || cell.getRange().getLastRow() <= lastEndRow) {
				if (cell.isFull()) {
					if (cell.getParent().getRange().getLastRow() != lastEndRow) {
						continue;
					}
					cell = cell.getParent();
				}
				CellStyle borders = cell.getCellFormat().getBorders();
				int cellBottom = borders.bottomStyle;
				Color cellBottomColor = borders.bottomColor;
				float cellBottomWidth = borders.bottomWidth;
				if (cellBottom == -1) {
					// The choice of fallback uses the last row of the span, not the row where the
					// cell starts.
					if (lastEndRow == table.getRowCount() - 1) {
						cellBottom = tableBottom;
						cellBottomColor = tableBottomColor;
						cellBottomWidth = tableBottomWidth;
					} else {
						cellBottom = tableInsideH;
						cellBottomColor = tableInsideHColor;
						cellBottomWidth = tableInsideHWidth;
					}
				}
				if (resolveShared) {
					BorderResolver.style = cellBottom;
					BorderResolver.color = cellBottomColor;
					BorderResolver.width = cellBottomWidth;
					BorderResolver.resolveBottom(table, cell);
					cellBottom = BorderResolver.style;
					cellBottomColor = BorderResolver.color;
					cellBottomWidth = BorderResolver.width;
				}
				if (bottomNone) {
					bottomNone = lastBottom == -2 && cellBottom == -2;
				}
				if (bottomSame) {
					bottomSame = lastBottom == -2 && cellBottom == -2 || lastBottom == cellBottom && DlgUtility.isSameColor(lastBottomColor, cellBottomColor) && lastBottomWidth == cellBottomWidth;
				}
				if (!bottomNone && !bottomSame) {
					break;
				}
			}
		}
		if (!bottomNone) {
			if (bottomSame) {
				settings.setBottomUniform(true);
				settings.setBottomStyle(lastBottom == -2 ? -1 : lastBottom);
				settings.setBottomColor(lastBottomColor);
				settings.setBottomWidth(lastBottomWidth);
			} else {
				settings.setBottomMixed(true);
			}
		}
		// right border: rightmost selected cell of each range
		boolean rightSame = true;
		// Only end offsets, at odd indexes, are visited. The right edge is read from the last real
		// cell of each range, widened over selected merges.
		for (int index = 1; index < length; index += 2) {
			PageLayout endCell = table.getCellAtOffset(ranges[index] - 1L, document);
			PageLayout cell = endCell.isLast() ? endCell.getPrevious() : endCell;
			do {
				PageLayout next = cell.getNext();
				if (next != null && next.isFull()) {
					next = next.getParent();
				}
				if (next != null && BorderResolver.isSelected(next, ranges) && !next.isLast()) {
					cell = next;
				}
			} while (cell.getNext() != null && !cell.getNext().isLast() && cell.getNext().isFull() && BorderResolver.isSelected(cell.getNext().getParent(), ranges));
			int cellIndex = cell.getIndex();
			CellStyle borders = cell.getCellFormat().getBorders();
			int cellRight = borders.rightStyle;
			Color cellRightColor = borders.rightColor;
			float cellRightWidth = borders.rightWidth;
			if (cellRight == -1) {
				if (cellIndex == cell.getParent().getChildCount() - 2) {
					cellRight = tableRight;
					cellRightColor = tableRightColor;
					cellRightWidth = tableRightWidth;
				} else {
					cellRight = tableInsideV;
					cellRightColor = tableInsideVColor;
					cellRightWidth = tableInsideVWidth;
				}
			}
			if (resolveShared) {
				BorderResolver.style = cellRight;
				BorderResolver.color = cellRightColor;
				BorderResolver.width = cellRightWidth;
				BorderResolver.resolveRight(table, cell);
				cellRight = BorderResolver.style;
				cellRightColor = BorderResolver.color;
				cellRightWidth = BorderResolver.width;
			}
			if (rightNone) {
				rightNone = lastRight == -2 && cellRight == -2;
			}
			if (rightSame) {
				rightSame = lastRight == -2 && cellRight == -2 || lastRight == cellRight && DlgUtility.isSameColor(lastRightColor, cellRightColor) && lastRightWidth == cellRightWidth;
			}
			if (!rightNone && !rightSame) {
				break;
			}
		}
		if (!rightNone) {
			if (rightSame) {
				settings.setRightUniform(true);
				settings.setRightStyle(lastRight == -2 ? -1 : lastRight);
				settings.setRightColor(lastRightColor);
				settings.setRightWidth(lastRightWidth);
			} else {
				settings.setRightMixed(true);
			}
		}
		boolean insideHorizontalChecked = true;
		// inside horizontal border: bottoms of all rows but the last, tops of all rows but the first
		if (multiRow) {
			boolean bottomSameH = true;
			boolean topSameH = true;
			boolean bottomNoneH = true;
			boolean topNoneH = true;
			int lastRange = length - 2;
			// Used to leave out merged cells that reach the last selected row, since their bottom
			// is an outer edge there.
			int lastRangeRow = table.getRowAtOffset(ranges[lastRange], document).getIndex();
			int rangeIndex = 0;
			bottomRanges:
			while (rangeIndex < lastRange) {
				PageLayout startCell = table.getCellAtOffset(ranges[rangeIndex], document);
				PageLayout endCell = table.getCellAtOffset(ranges[rangeIndex + 1] - 1L, document);
				PageLayout lastInRange = endCell.isLast() ? endCell.getPrevious() : endCell;
				int from = startCell.getIndex();
				int to = lastInRange.getIndex();
				ContainerNode row = (ContainerNode) startCell.getParent();
				int cellIndex = from;
				while (true) {
					if (cellIndex > to) {
						rangeIndex += 2;
						continue bottomRanges;
					}
					PageLayout cell = row.getChild(cellIndex);
					checkBottom: {
						if (!cell.isMergeStart() || cell.getRange().getLastRow() < lastRangeRow) {
							if (cell.isFull()) {
								// The covering cell is skipped when its merge reaches the last
								// selection row. In that case its bottom is the outer bottom, not
								// an inside edge.
								if (cell.getParent().getRange().getLastRow() >= lastEndRow) {
									break checkBottom;
								}
								cell = cell.getParent();
							}
							CellStyle borders = cell.getCellFormat().getBorders();
							int cellBottom = borders.bottomStyle;
							Color cellBottomColor = borders.bottomColor;
							float cellBottomWidth = borders.bottomWidth;
							if (cellBottom == -1) {
								cellBottom = tableInsideH;
								cellBottomColor = tableInsideHColor;
								cellBottomWidth = tableInsideHWidth;
							}
							if (bottomNoneH) {
								bottomNoneH = cellBottom == -2 && firstBottom == -2;
							}
							if (bottomSameH) {
								bottomSameH = firstBottom == -2 && cellBottom == -2 || firstBottom == cellBottom && DlgUtility.isSameColor(firstBottomColor, cellBottomColor) && firstBottomWidth == cellBottomWidth;
							}
							if (!bottomNoneH && !bottomSameH) {
								break;
							}
						}
					}
					cellIndex++;
				}
				// This point is reached only through the early break in the inner loop. It ends
				// the scan of all remaining ranges, because the outcome is already decided.
				break;
			}
			// Starts at the second range, because the first row's top is the outer top edge.
			int topRangeIndex = 2;
			topRanges:
			while (topRangeIndex < length) {
				PageLayout startCell = table.getCellAtOffset(ranges[topRangeIndex], document);
				PageLayout endCell = table.getCellAtOffset(ranges[topRangeIndex + 1] - 1L, document);
				PageLayout lastInRange = endCell.isLast() ? endCell.getPrevious() : endCell;
				int from = startCell.getIndex();
				int to = lastInRange.getIndex();
				ContainerNode row = (ContainerNode) startCell.getParent();
				int cellIndex = from;
				while (true) {
					if (cellIndex > to) {
						topRangeIndex += 2;
						continue topRanges;
					}
					PageLayout cell = row.getChild(cellIndex);
					// Covered cells have no top of their own inside the selection and are skipped.
					if (!cell.isFull()) {
						CellStyle borders = cell.getCellFormat().getBorders();
						int cellTop = borders.topStyle;
						Color cellTopColor = borders.topColor;
						float cellTopWidth = borders.topWidth;
						if (cellTop == -1) {
							cellTop = tableInsideH;
							cellTopColor = tableInsideHColor;
							cellTopWidth = tableInsideHWidth;
						}
						if (topNoneH) {
							topNoneH = cellTop == -2 && firstBottom == -2;
						}
						if (topSameH) {
							topSameH = firstBottom == -2 && cellTop == -2 || firstBottom == cellTop && DlgUtility.isSameColor(firstBottomColor, cellTopColor) && firstBottomWidth == cellTopWidth;
						}
						if (!topNoneH && !topSameH) {
							break;
						}
					}
					cellIndex++;
				}
				break;
			}
			boolean insideHNone = bottomNoneH && topNoneH;
			boolean insideHSame = bottomSameH && topSameH;
			if (!insideHNone) {
				if (insideHSame) {
					settings.setInsideHorizontalUniform(true);
					settings.setInsideHorizontalStyle(firstBottom == -2 ? -1 : firstBottom);
					settings.setInsideHorizontalColor(firstBottomColor);
					settings.setInsideHorizontalWidth(firstBottomWidth);
				} else {
					settings.setInsideHorizontalMixed(true);
				}
			}
		}
		boolean insideVerticalChecked = true;
		// inside vertical border: rights and lefts of cells that have a selected neighbour
		if (multiColumn) {
			boolean rightSameV = true;
			boolean leftSameV = true;
			boolean rightNoneV = true;
			boolean leftNoneV = true;
			int rangeIndex = 0;
			rightRanges:
			while (rangeIndex < length) {
				ContainerNode row = table.getRowAtOffset(ranges[rangeIndex], document);
				// The cells are looked up within this range's own row.
				PageLayout startCell = row.findChildAt(document, ranges[rangeIndex]);
				PageLayout endCell = row.findChildAt(document, ranges[rangeIndex + 1] - 1L);
				PageLayout lastInRange = endCell.isLast() ? endCell.getPrevious() : endCell;
				int from = startCell.getIndex();
				int to = lastInRange.getIndex();
				int cellIndex = from;
				while (true) {
					if (cellIndex > to) {
						rangeIndex += 2;
						continue rightRanges;
					}
					PageLayout cell = row.getChild(cellIndex);
					checkRight: {
						// The last cell of a range counts only when its right neighbour is
						// selected and is not the row end. Otherwise its right side is the outer
						// right edge.
						if (cellIndex == to) {
							PageLayout next = cell.getNext();
							if (next != null && next.isFull()) {
								next = next.getParent();
							}
							if (next == null || !BorderResolver.isSelected(next, ranges) || next.isLast()) {
								break checkRight;
							}
						}
						CellStyle borders = cell.getCellFormat().getBorders();
						int cellRight = borders.rightStyle;
						Color cellRightColor = borders.rightColor;
						float cellRightWidth = borders.rightWidth;
						if (cellRight == -1) {
							cellRight = tableInsideV;
							cellRightColor = tableInsideVColor;
							cellRightWidth = tableInsideVWidth;
						}
						if (rightNoneV) {
							rightNoneV = cellRight == -2 && firstRight == -2;
						}
						if (rightSameV) {
							// Right and left sides of inner vertical edges are both compared with
							// the first cell's right border.
							rightSameV = firstRight == -2 && cellRight == -2 || firstRight == cellRight && DlgUtility.isSameColor(firstRightColor, cellRightColor) && firstRightWidth == cellRightWidth;
						}
						if (!rightNoneV && !rightSameV) {
							break;
						}
					}
					cellIndex++;
				}
				break;
			}
			int leftRangeIndex = 0;
			leftRanges:
			while (leftRangeIndex < length) {
				ContainerNode row = table.getRowAtOffset(ranges[leftRangeIndex], document);
				PageLayout startCell = row.findChildAt(document, ranges[leftRangeIndex]);
				PageLayout endCell = row.findChildAt(document, ranges[leftRangeIndex + 1] - 1L);
				PageLayout lastInRange = endCell.isLast() ? endCell.getPrevious() : endCell;
				int from = startCell.getIndex();
				int to = lastInRange.getIndex();
				int cellIndex = from;
				while (true) {
					if (cellIndex > to) {
						leftRangeIndex += 2;
						continue leftRanges;
					}
					PageLayout cell = row.getChild(cellIndex);
					checkLeft: {
						// The first cell of a range counts only when its left neighbour is
						// selected. Otherwise its left side is the outer left edge.
						if (cellIndex == from) {
							PageLayout previous = cell.getPrevious();
							if (previous != null && previous.isFull()) {
								previous = previous.getParent();
							}
							if (previous == null || !BorderResolver.isSelected(previous, ranges)) {
								break checkLeft;
							}
						}
						CellStyle borders = cell.getCellFormat().getBorders();
						int cellLeft = borders.leftStyle;
						Color cellLeftColor = borders.leftColor;
						float cellLeftWidth = borders.leftWidth;
						if (cellLeft == -1) {
							cellLeft = tableInsideV;
							cellLeftColor = tableInsideVColor;
							cellLeftWidth = tableInsideVWidth;
						}
						if (leftNoneV) {
							leftNoneV = cellLeft == -2 && firstRight == -2;
						}
						if (leftSameV) {
							leftSameV = firstRight == -2 && cellLeft == -2 || firstRight == cellLeft && DlgUtility.isSameColor(firstRightColor, cellLeftColor) && firstRightWidth == cellLeftWidth;
						}
						if (!leftNoneV && !leftSameV) {
							break;
						}
					}
					cellIndex++;
				}
				break;
			}
			boolean insideVNone = rightNoneV && leftNoneV;
			boolean insideVSame = rightSameV && leftSameV;
			if (!insideVNone) {
				if (insideVSame) {
					settings.setInsideVerticalUniform(true);
					settings.setInsideVerticalStyle(firstRight == -2 ? -1 : firstRight);
					settings.setInsideVerticalColor(firstRightColor);
					settings.setInsideVerticalWidth(firstRightWidth);
				} else {
					settings.setInsideVerticalMixed(true);
				}
			}
		}
		boolean diagonalUpSame = true;
		int diagonalUpRange = 0;
		// Diagonals are checked for every cell in every range, including covered cells. They fall
		// back to the table diagonal when the cell style is -1.
		diagonalUpRanges:
		while (diagonalUpRange < length) {
			ContainerNode row = table.getRowAtOffset(ranges[diagonalUpRange], document);
			PageLayout startCell = row.findChildAt(document, ranges[diagonalUpRange]);
			PageLayout endCell = row.findChildAt(document, ranges[diagonalUpRange + 1] - 1L);
			PageLayout lastInRange = endCell.isLast() ? endCell.getPrevious() : endCell;
			int from = startCell.getIndex();
			int to = lastInRange.getIndex();
			int cellIndex = from;
			while (true) {
				if (cellIndex > to) {
					diagonalUpRange += 2;
					continue diagonalUpRanges;
				}
				CellStyle borders = row.getChild(cellIndex).getCellFormat().getBorders();
				int cellDiagonal = borders.diagUpStyle;
				Color cellDiagonalColor = borders.diagUpColor;
				float cellDiagonalWidth = borders.diagUpWidth;
				if (cellDiagonal == -1) {
					cellDiagonal = tableDiagonalUp;
					cellDiagonalColor = tableDiagonalUpColor;
					cellDiagonalWidth = tableDiagonalUpWidth;
				}
				if (diagonalUpNone) {
					diagonalUpNone = firstDiagonalUp == -2 && cellDiagonal == -2;
				}
				if (diagonalUpSame) {
					diagonalUpSame = firstDiagonalUp == -2 && cellDiagonal == -2 || firstDiagonalUp == cellDiagonal && DlgUtility.isSameColor(firstDiagonalUpColor, cellDiagonalColor) && firstDiagonalUpWidth == cellDiagonalWidth;
				}
				if (!diagonalUpNone && !diagonalUpSame) {
					break;
				}
				cellIndex++;
			}
			break;
		}
		if (!diagonalUpNone) {
			if (diagonalUpSame) {
				settings.setDiagonalUpUniform(true);
				settings.setDiagonalUpStyle(firstDiagonalUp == -2 ? -1 : firstDiagonalUp);
				settings.setDiagonalUpColor(firstDiagonalUpColor);
				settings.setDiagonalUpWidth(firstDiagonalUpWidth);
			} else {
				settings.setDiagonalUpMixed(true);
			}
		}
		boolean diagonalDownSame = true;
		int diagonalDownRange = 0;
		diagonalDownRanges:
		while (diagonalDownRange < length) {
			ContainerNode row = table.getRowAtOffset(ranges[diagonalDownRange], document);
			PageLayout startCell = row.findChildAt(document, ranges[diagonalDownRange]);
			PageLayout endCell = row.findChildAt(document, ranges[diagonalDownRange + 1] - 1L);
			PageLayout lastInRange = endCell.isLast() ? endCell.getPrevious() : endCell;
			int from = startCell.getIndex();
			int to = lastInRange.getIndex();
			int cellIndex = from;
			while (true) {
				if (cellIndex > to) {
					diagonalDownRange += 2;
					continue diagonalDownRanges;
				}
				CellStyle borders = row.getChild(cellIndex).getCellFormat().getBorders();
				int cellDiagonal = borders.diagDownStyle;
				Color cellDiagonalColor = borders.diagDownColor;
				float cellDiagonalWidth = borders.diagDownWidth;
				if (cellDiagonal == -1) {
					cellDiagonal = tableDiagonalDown;
					cellDiagonalColor = tableDiagonalDownColor;
					cellDiagonalWidth = tableDiagonalDownWidth;
				}
				if (diagonalDownNone) {
					diagonalDownNone = firstDiagonalDown == -2 && cellDiagonal == -2;
				}
				if (diagonalDownSame) {
					diagonalDownSame = firstDiagonalDown == -2 && cellDiagonal == -2 || firstDiagonalDown == cellDiagonal && DlgUtility.isSameColor(firstDiagonalDownColor, cellDiagonalColor) && firstDiagonalDownWidth == cellDiagonalWidth;
				}
				if (!diagonalDownNone && !diagonalDownSame) {
					break;
				}
				cellIndex++;
			}
			break;
		}
		if (!diagonalDownNone) {
			if (diagonalDownSame) {
				settings.setDiagonalDownUniform(true);
				settings.setDiagonalDownStyle(firstDiagonalDown == -2 ? -1 : firstDiagonalDown);
				settings.setDiagonalDownColor(firstDiagonalDownColor);
				settings.setDiagonalDownWidth(firstDiagonalDownWidth);
			} else {
				settings.setDiagonalDownMixed(true);
			}
		}
		// The apply mode is stored before any display conversion, so that later edits can be
		// compared against the starting state.
		settings.setInitialApplyMode(settings.getApplyMode());
		int applyType = settings.getApplyType();
		// Right and bottom styles are converted for display only for apply type 1, or for type 3
		// when the apply is not mixed.
		if (applyType == 1 || applyType == 3 && !settings.isMixedApply()) {
			settings.setRightStyle(BorderUtil.toDisplayStyle(settings.getRightStyle()));
			settings.setBottomStyle(BorderUtil.toDisplayStyle(settings.getBottomStyle()));
		}
		// All comparisons above use logical left and right. For a table with direction 1, the
		// finished result is mirrored once at the end.
		if (mirror) {
			settings = BorderResolver.mirror(settings, false);
		}
		return settings;
	}
}
