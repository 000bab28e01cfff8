package app.sheet.edit3;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.FtRangeAttr;
import app.border2.BorderResolver;
import app.border2.TableHelper;
import app.comment.nav.CommentSorter;
import app.contentcontrol.ContentControls;
import app.doc.shape.BorderUtil;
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
import doc.api.text.geom.Bounds;
import doc.api.text.model.CellRef;
import doc.api.text.model.DocumentModel;
import doc.api.text.model.TextRun;
import game.commonkit.ShapeObjectUtils;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.MessageBox;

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

        editor.beginCompoundEdit();
        if (!beforeInline) {
            editor.finishInput();
        }
        DocumentModel model = editor.getDocument();

        // 删除选中的内容
        long viewStart = editor.getSelectionStart();
        long viewEnd = editor.getSelectionEnd();
        long viewLength = viewEnd - viewStart;
        if (model != null && ContentControls.canRemove(editor, viewStart, viewEnd)) {
            model.remove(viewStart, viewLength);
        }

        CellFormat format = model.getAttributeManager();
        AttributeSet2 attrs;

        if (format.isFieldStart(model.getLeafAt(offset).getAttributes())) {
            // 如果插入位置的是fld起始字符 则将插入位置从fld起始位置到fld结束位置之间
            offset += 1;
        }

        // 校验表格嵌套层数
        boolean reachMaxLevel = true;
        ShapeNode highNode = TableHelper.findTableContaining(model, offset);
        if (highNode != null) {
            for (int i = 0; i < 7; i++) {
                highNode = (ShapeNode) highNode.getParentTable();
                if (highNode == null) {
                    reachMaxLevel = false;
                    break;
                }
            }
            if (reachMaxLevel) {
                MessageBox.showMessage("示例软件", -2, -1, "该单元格内嵌表格数量已到上限");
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
        ref = style.getAttributes();
        attrs = new AttributeSet2(ref, model);
        if (format.getTabStops(attrs) != null) {
            format.setTabStops(attrs, null);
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

        if (format.getShading(attrs) != null) {
            format.setShading(attrs, null);
        }

        int tEscapement = format.getEscapement(attrs);
        float sub = format.getEscapementOffset(attrs);
        boolean sc = format.isEscapementScaled(attrs);
        float fontSize = format.getFontSize(attrs);
        boolean fc = format.isFontSizeScaled(attrs);
        if (tEscapement != 0) {
            format.setEscapement(attrs, 0);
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
            ref = editor.getAttributeSource().getAttributesAt(offset + 1);
        } else {
            ref = editor.getAttributeSource().getAttributesAt(offset);
        }

        attrs = new AttributeSet2(ref, model);
        float wpRate = format.getScaleRate(attrs);
        if (format.getFieldAt(model.getLeafAt(offset)) == null) {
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
                PageLayout pr = shape.getCellAt(offset, model);
                if (pr.getCellProperties().isMerged()) {
                    if (MessageBox.confirm("w50949") != 0) {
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
        AppContext2 appContext = editor.getAppContext();
        float appWrapWidth;
        //宽度类型为0且指定了列宽时，按列宽计算表格宽度
        if (isauto == 0 && tw > 0.0F) {
            appWrapWidth = tw * maxTwips;
            if (!appContext.getSettings().isDefaultUnit()) {
                TableHelper.convertWidth(appWrapWidth, appContext.getSettings().getUnit());
            }
        } else {
            ShapeNode prevShape = TableHelper.getTableAt(offset - 1, model);
            if (prevShape != null) {
                float tw2 = prevShape.getWidth();
                float wrapWidth = RulerIndentMarker.getWrapWidth(editor, offset);
                float tl = prevShape.getProperties().getBorderWidths().left;
                float tr = prevShape.getProperties().getBorderWidths().right;
                if (Math.abs(tw2 - wrapWidth + prevShape.getProperties().getLeftMargin() + prevShape.getProperties().getRightMargin() + tl / 2.0F + tr / 2.0F) < 1.0F) {
                    appWrapWidth = tw2;
                } else {
                    appWrapWidth = wrapWidth;
                }
            } else {
                appWrapWidth = RulerIndentMarker.getWrapWidth(editor, offset);
            }
        }

        int st = model.getMarks().addMark(offset, false);
        int end = model.getMarks().addMark(offset, true);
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

        shap.getProperties().setTopOffset(appEscapedFontSize + insertFontSize);
        if (shap != null && shap.getParentTable() != null) {
            int[] prevStyle = ((ShapeNode) shap.getParentTable()).getProperties().getBuiltInStyle();
            if (prevStyle[0] <= 105 && prevStyle[0] > 0) {
                boolean print = model.isTracking();
                model.setTracking(false);
                BorderFormatter.formatTable(shap, new AttributeSet2(), (AttrStyleManager) model.getAttributeManager(), model, null, true);

                model.setTracking(print);
            }
        }

        ContentControls.updateRange(model, offset, 1L, 0);
        int[] cl = spec.getStyleIds();
        if (shap != null && paperSwitched) {
            shap.getProperties().setVertical(paperSwitched);
            AttributeSet2 atr = new AttributeSet2();
            format.setVertical(atr, paperSwitched);
            FtRangeAttr fa = (FtRangeAttr) shap.getAttributeHolder();
            fa.applyAttributes(atr, model.getStyleContext());
        }

        int textType;
        textType = BorderResolver.getTextType(model, offset);
        if (shap != null && textType == 4) {
            long[] posArray = new long[]{1L, 0L, shap.getStart(), shap.getEnd()};
            DocumentViewUtils.updateTextBox(editor, posArray, textType);
        }

        boolean isEmpty = false;
        ShapeNode prevTable = TableHelper.getTableAt(shap.getStart() - 1L, model);
        if (prevTable != null && TableHelper.canMerge(prevTable, shap) && cl[0] == prevTable.getProperties().getStyleIds()[0]) {
            shap = RangeEditor.mergeTables(editor, model, prevTable, shap);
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
        model.getMarks().removeMark(st);
        model.getMarks().removeMark(end);
        boolean autoCorrection = false;
        if (((DocumentPane) editor).getInputMode() == -2) {
            autoCorrection = true;
        }

        editor.endCompoundEdit();
        long originalOffset = isEmpty ? prevTable.getEnd() : shap.getStart();
        if (PageLayout3.getInstance().findShape(LayoutLocator.getContainer(editor, offset), offset, true) != null) {
            originalOffset = isEmpty ? prevTable.getEnd() : (shap.getStart() > 0L ? shap.getStart() - 1L : 0L);
        }

        if (insertPara) {
            model.remove(oldOffset, 1L);
        }

        editor.getCaret().moveTo(originalOffset, false);
        LayoutContainer container = LayoutLocator.getContainer(editor, originalOffset);
        LayoutShape inshape = PageLayout3.getInstance().findShape(container, originalOffset, true);
        if (inshape != null && inshape.getWrapType() == 1) {
            editor.getCaret().setInShape(true);
        }

        if (editor instanceof DocumentPane && ((DocumentPane) editor).hasMarker()) {
            ((DocumentPane) editor).getMarker().clear();
            ((DocumentPane) editor).getMarker().select(editor.getSelectionStart(), editor.getSelectionStart());
        }

        editor.setEditName("插入表格");
        LinkRemover.removeLinks(editor);
        if (!cellSelect && !autoCorrection) {
            appContext.getCommandState().refresh(8388608);
        }

        this.endEdit(editor, 15);
        return shap;
    }


    /**
     * 在指定位置插入表格，不校验表格嵌套层数
     */
    public ShapeNode insertTextTable(TextEditor editor, long offset, TableSpec tableSpec, boolean beforeInline, boolean cellSelect) {
        startEdit(editor, 1023);
        editor.beginCompoundEdit();
        DocumentModel doc = editor.getDocument();

        // 删除选中的内容
        long firstVisibleIndex = editor.getSelectionStart();
        long lastVisibleIndex = editor.getSelectionEnd();
        long visibleLength = lastVisibleIndex - firstVisibleIndex;
        if (doc != null && ContentControls.canRemove(editor, firstVisibleIndex, lastVisibleIndex)) {
            doc.remove(firstVisibleIndex, visibleLength);
        }

        CellFormat cellFormat = doc.getAttributeManager();

        if (cellFormat.isFieldStart(doc.getLeafAt(offset).getAttributes())) {
            // 如果插入位置的是fld起始字符 则将插入位置从fld起始位置到fld结束位置之间
            offset += 1;
        }

        if (((CommentSorter) doc.getHandler(3)).contains(offset, offset)) {
            doc.insertString(offset, "\n", null);
            offset = offset + 1;
        }

        CellRef ref = doc.getParagraphAt(offset).getAttributes();
        AttributeSet2 attrs = new AttributeSet2(ref, doc);
        if (cellFormat.getTabStops(attrs) != null) {
            cellFormat.setTabStops(attrs, null);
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

        if (cellFormat.getShading(attrs) != null) {
            cellFormat.setShading(attrs, null);
        }

        if (cellFormat.getEscapement(attrs) != 0) {
            cellFormat.setEscapement(attrs, 0);
        }

        if (cellFormat.getEscapementOffset(attrs) != 0.0F) {
            cellFormat.setEscapementOffset(attrs, 0.0F);
        }

        if (cellFormat.getFontSize(attrs) != 0.0F) {
            cellFormat.setFontSize(attrs, 0.0F);
        }

        cellFormat.setFontNames(attrs, null);
        tableSpec.setParagraphAttributes(attrs);
        ref = editor.getAttributeSource().getAttributesAt(offset);
        attrs = new AttributeSet2(ref, doc);
        if (cellFormat.getFieldAt(doc.getLeafAt(offset)) == null) {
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
                PageLayout pr = shape.getCellAt(offset, doc);
                if (pr.getCellProperties().isMerged()) {
                    if (MessageBox.confirm("w50949") != 0) {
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
        AppContext2 appContext = editor.getAppContext();
        float appWrapWidth;
        //宽度类型为0且指定了列宽时，按列宽计算表格宽度
        if (isauto == 0 && tw > 0.0F) {
            appWrapWidth = tw * maxTwips;
            if (!appContext.getSettings().isDefaultUnit()) {
                TableHelper.convertWidth(appWrapWidth, appContext.getSettings().getUnit());
            }
        } else {
            ShapeNode prevShape = TableHelper.getTableAt(offset - 1, doc);
            if (prevShape != null) {
                float tw2 = prevShape.getWidth();
                float wrapWidth = RulerIndentMarker.getWrapWidth(editor, offset);
                float tl = prevShape.getProperties().getBorderWidths().left;
                float tr = prevShape.getProperties().getBorderWidths().right;
                float leftMargin = prevShape.getProperties().getLeftMargin();
                float rightMargin = prevShape.getProperties().getRightMargin();
                int le = doc.getAttributeManager().getCompatibilityMode((CellRef) doc);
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

        ContentControls.updateRange(doc, offset, 1L, 0);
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
            shape.getProperties().setVertical(vertical);
            AttributeSet2 atr = new AttributeSet2();
            doc.getAttributeManager().setVertical(atr, vertical);
            FtRangeAttr bf = (FtRangeAttr) shape.getAttributeHolder();
            bf.applyAttributes(atr, doc.getStyleContext());
        }

        boolean autoCorrection = false;
        if (((DocumentPane) editor).getInputMode() == -2) {
            autoCorrection = true;
        }

        editor.endCompoundEdit();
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

        if (editor instanceof DocumentPane && ((DocumentPane) editor).hasMarker()) {
            ((DocumentPane) editor).getMarker().clear();
            ((DocumentPane) editor).getMarker().select(editor.getSelectionStart(), editor.getSelectionStart());
        }

        LinkRemover.removeLinks(editor);
        if (!cellSelect && !autoCorrection) {
            appContext.getCommandState().refresh(8388608);
        }

        this.endEdit(editor, 15);
        return shape;
    }

    @Override
    public ShapeNode createTable(TextEditor texteditor, long offset, CellRef ref, TableSpec tableSpec, Bounds bounds, float wrapWidth, boolean beforeInline) {
        return RangeEditor.createTable(texteditor, offset, ref, tableSpec, bounds, wrapWidth, beforeInline);
    }

    @Override
    public void insertTableAtCursor(TextEditor editor, TableSpec tableSpec, boolean beforeInline) {
        ISolidObject[] selecteds = editor.getObjectManager().getSelectedObjects();
        boolean cellSelect = false;
        if (selecteds != null && selecteds.length == 1 && editor.getActiveObject() == null) {
            if (selecteds[0].getObjectType() == 22) {
                selecteds = ShapeObjectUtils.getSelectedChildren(selecteds);
            }

            if (selecteds != null && selecteds[0].getDataByPointer() instanceof TextContent) {
                editor.finishInput();
                TextContent tc = (TextContent) selecteds[0].getDataByPointer();
                editor.getObjectManager().getView().beginEdit();
                editor = tc.getEditor();
                cellSelect = true;
            }
        }

        if (!DocumentViewUtils.canInsertTable(editor.getSelectionStart(), editor)) {
            return;
        }

        long offset = editor.getSelectionStart();
        DocumentModel doc = editor.getDocument();
        boolean print = doc.isTracking();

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
                    doc.setTracking(false);
                }
            }

            insertTable(editor, EditorHelper.adjustOffset(doc, offset, -2), tableSpec, cellSelect, beforeInline);
        } finally {
            doc.setTracking(print);
        }

    }

    @Override
    public void insertTextTableAtCursor(TextEditor editor, TableSpec tableSpec, boolean keepState, boolean skipTables) {
        ISolidObject[] selecteds = editor.getObjectManager().getSelectedObjects();
        boolean cellSelect = false;
        if (selecteds != null && selecteds.length == 1 && editor.getActiveObject() == null) {
            if (selecteds[0].getObjectType() == 22) {
                selecteds = ShapeObjectUtils.getSelectedChildren(selecteds);
            }

            if (selecteds != null && selecteds[0].getDataByPointer() instanceof TextContent) {
                editor.finishInput();
                TextContent tc = (TextContent) selecteds[0].getDataByPointer();
                editor.getObjectManager().getView().beginEdit();
                editor = tc.getEditor();
                cellSelect = true;
            }
        }

        if (!DocumentViewUtils.canInsertTable(editor.getSelectionStart(), editor)) {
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


}
