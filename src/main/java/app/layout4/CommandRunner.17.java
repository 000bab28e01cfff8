package app.layout4;

import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes2;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.ErrorLog;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.text.attrs.AttributeSet2;
import app.attrs.BitMaskUtil;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.attrs.RowSpanElement;
import app.attrs.StyleUtil;
import app.editor.input.CaretPainter;
import app.editor.input.TextContent;
import app.editor.input.ClipSession;
import app.style2.WpDocument;
import app.wp.format.style.FormatUtil;
import app.fields.FieldManager;
import app.doc.model.CaretState;
import app.api.text.doc.DocumentModel;
import app.doc.model.TextRun;
import app.api.text.content.JalsaLioData;
import app.clipboard.SelectionEvent;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeSnapshot;
import app.align.StyleAttributes;
import app.shape.JalsaLioShape;
import app.shape.ShapeObject;
import app.listformat.ListFormatUtil;
import app.shape.attrs.ShapeAttributes;
import shape.undo.ShapePropertyAction;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextFormatUtils;
import app.paste.ShapeClipHelper;
import app.command2.EditModeCommand;
import app.command2.PropertyChangeAction;
import app.present.undo.ShapeEditor;
import app.present.model.PresentationModel;
import app.imagecache.SlideUtils;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import app.slide.layout.ShapeGroup;
import app.slide.view.EditMediator;
import app.transition.AnimationUtils;
import app.sheet.edit5.ListStyles;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;

import java.awt.Color;

// Smart-art command paths that reset shape styles, convert shapes to and from smart art,
// and copy or clear text runs and their attributes.
public class CommandRunner implements ShapeInteractionListener, ShapeHandler, Runnable {

    private IShapeMediator mediator;
    protected static FrameEdge sharedHelper;
    private AppContext2 app;
    private ISolidObject currentObject;
    private boolean busy;

    @Override
    public void onEnd(IShapeMediator mediator, final JalsaLioShape shape) {
        setMediator(mediator != null ? mediator : app.getActiveMediator());
        setJalsaLio(shape);
        // With no selection, the shape itself is the undo target and the object set resynchronised
        // at the end.
        ISolidObject[] selectedObjects = shape.getSelectedObjects();
        if (selectedObjects == null) {
            selectedObjects = new ISolidObject[]{shape};
        }
        CompoundEdit compoundEdit = new BarcodeEditCommand(this.mediator, selectedObjects, selectedObjects, true);
        int defaultColorType = 10;
        int defaultStyle = 1;
        int oldStyle = shape.getJalsaLio_Style();
        int oldColorType = shape.getJalsaLio_ColorType();
        // Each reset is recorded in the compound edit before the shape changes, with the old and
        // new values, so undo returns to the previous style and color type.
        compoundEdit.addEdit(new ShapePropertyAction(shape, oldStyle, defaultStyle, 2));
        shape.setJalsaLio_Style(defaultStyle);
        compoundEdit.addEdit(new ShapePropertyAction(shape, oldColorType, defaultColorType, 1));
        shape.setJalsaLio_ColorType(defaultColorType);
        // The old value is read before the setter on the next line runs. Moving the setter first
        // would record the new value as the old one and make undo a no-op.
        compoundEdit.addEdit(new ShapePropertyAction(shape, shape.isLayoutFromLeftToRight() ? 1 : 0, 1, 12));
        shape.setLayoutFromLeftToRight(true);
        compoundEdit.addEdit(new ShapeSnapshot(this.mediator, new ShapeObject[]{shape}, 10, true));
        DocumentModel docModel = null;
        boolean savedFlag = false;
        // In app type 1, auto update is off for the reset and the previous flag is restored in
        // finally, even if a step throws.
        try {
            if (app.appType == 1) {
                docModel = EditorHelper.getActiveEditor(app).getTextPane().getDocument();
                savedFlag = docModel.isAutoUpdate();
                docModel.setAutoUpdate(false);
            }
            AttrTable shareAttLib = shape.getShareAttLib();
            int fillAttRow = shape.getFillAttRow();
            shape.setFillAttLib(shape.getFillInfo().toDefaultAttLib(shareAttLib, fillAttRow, -1, false));
            shape.setLineOtherLib(shape.getLineInfo().toDefaultAttLib(shareAttLib, fillAttRow, -1, false));
            shape.setShadowAttLib(ListFormatUtil.setListAlignment(shareAttLib, shape.getShadowAttRow(), shape.getShadowAttLib(), 0));
            shape.setReflectAttLib(ShapeAttributes.setGroupId(shareAttLib, shape.getReflectAttRow(), shape.getReflectAttLib(), 0));
            // The second call reads the lib the first call just stored, so both changes build on
            // each other. Reading the old lib once for both calls would lose the first change.
            shape.setShineAttLib(ShapeAttributes.setLineStyle(shareAttLib, shape.getShineAttRow(), shape.getShineAttLib(), 0));
            shape.setShineAttLib(ShapeAttributes.setBorderWidth(shareAttLib, shape.getShineAttRow(), shape.getShineAttLib(), 0));
            shape.setThreeDAttLib(CellAttributes2.resolveIndex(shareAttLib, shape.getThreeDAttRow(), shape.getThreeDAttLib(), false));
            applyLabeledStep(shape, compoundEdit, "\u8fd8\u539f\u9ed8\u8ba4\u8bbe\u7f6e", 4);
            ISolidObject[] directChild = shape.getDirectChild();
            if ((directChild == null ? 0 : directChild.length) > 0) {
                ShapeView view = this.mediator.getView();
                ISolidObject object = view.isEditing() ? view.getEditObject() : null;
                TextEditor textEditor = null;
                long[] selection = null;
                long savedPos = 0L;
                // An object being edited has its caret and selection saved and its edit stopped
                // before the children are restyled, then edit is resumed and the caret restored.
                if (object != null) {
                    JalsaLioData contentData = (JalsaLioData) object.getDataByPointer();
                    textEditor = contentData.getEditor();
                    CaretPainter caretPainter = (CaretPainter) textEditor.getCaret();
                    selection = caretPainter.getSelectionRanges();
                    if (selection != null) {
                        // The raw data holds the range count at index 0, skips index 1, and lists
                        // start/end pairs from index 2. For example, raw {2, x, 5, 9, 14, 20}
                        // becomes {5, 9, 14, 20}.
                        long[] raw = textEditor.getSelectionData();
                        selection = new long[(int) raw[0] * 2];
                        for (int idx = 0; idx < raw[0] * 2L; idx++) {
                            selection[idx] = raw[idx + 2];
                        }
                    }
                    // With a selection, the caret goes to the start of the first range.
                    savedPos = selection == null ? caretPainter.getCaretPosition() : selection[0];
                    view.stopEdit(object);
                }
                int length = directChild.length;
                for (int idx = 0; idx < length; idx++) {
                    ISolidObject child = directChild[idx];
                    child.setShapeStyleIndex(-1);
                    child.setShapeStyleType(-1);
                }
                LayoutRules.resetSmartChangeFlags(directChild, compoundEdit);
                // The flag is set only around the font fitting and add dispatch, then cleared to
                // null.
                app.putProperty("isResetShape", true);
                JalsaLioUtil.fitFontSizes(directChild[0], mediator);
                dispatchAdd(shape, this.mediator);
                app.putProperty("isResetShape", null);
                if (object != null) {
                    view.beginEdit(object);
                    ((CaretPainter) textEditor.getCaret()).setCaretPosition(savedPos);
                    // A single collapsed range is already covered by the caret position, so ranges
                    // are reapplied only for several ranges or a non-empty one.
                    if (selection != null && (selection.length > 2 || selection[0] != selection[1])) {
                        textEditor.getCaret().setSelectionRanges(selection);
                        textEditor.getCaret().fireSelectionChanged();
                    }
                }
            }
        } finally {
            // Runs even when the reset fails, so the command dispatch and state sync always
            // happen.
            if (docModel != null) {
                docModel.setAutoUpdate(savedFlag);
            }
            this.dispatchCommand(12, true);
            this.mediator.synchronizeState(selectedObjects);
        }
    }

    @Override
    public void onCancel(IShapeMediator carrier, final JalsaLioShape holder) {
        CompoundEdit undoCmd = new CompoundEdit();
        ShapeView renderer = carrier != null ? carrier.getView() : null;
        if (renderer.isEditing()) {
            renderer.stopEdit();
        }
        DocumentModel docModel = null;
        boolean savedFlag = false;
        // The mode is read once and steers the animation, auto update, selection event and status
        // panel steps.
        int mode = app.appType;
        try {
            // In mode 2, animation updates are added to the undo entry before the node change
            // edit.
            if (mode == 2) {
                AnimationUtils.buildAnimationUpdates(carrier, holder, undoCmd);
            }
            if (mode == 1) {
                docModel = EditorHelper.getActiveEditor(app).getTextPane().getDocument();
                savedFlag = docModel.isAutoUpdate();
                docModel.setAutoUpdate(false);
            }
            undoCmd.addEdit(LayoutRules.makeNodeChangeEdit(carrier, holder));
        } catch (Exception e) {
            ErrorLog.log(e);
        } finally {
            if (docModel != null) {
                docModel.setAutoUpdate(savedFlag);
            }
        }
        undoCmd.end();
        carrier.getModel().fireUndoableEditUpdate(undoCmd, "\u5c06\u667a\u80fd\u56fe\u5f62\u8f6c\u6362\u4e3a\u5f62\u72b6");
        ISolidObject[] selected = carrier.getSelectedObjects();
        carrier.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlagged(carrier.getView(), selected, mode == 2));
        // The status panel is refreshed only in mode 0.
        if (mode == 0) {
            app.statusPanel.update(0);
        }
        carrier.synchronizeState(selected);
    }

    @Override
    public void onRelease(IShapeMediator logic, final JalsaLioShape anchor) {
        ShapeView renderer = logic != null ? logic.getView() : null;
        // Returns unless a view exists in app type 2. The cast on the mediator relies on this.
        boolean smartMode = renderer != null && renderer.getAppType() == 2;
        if (!smartMode || renderer == null) {
            return;
        }
        EditMediator mediator1 = (EditMediator) logic;
        if (renderer.isEditing()) {
            renderer.stopEdit();
        }
        ISolidObject[] selected = anchor.getSelectedObjects();
        if (selected == null) {
            selected = new ISolidObject[]{anchor};
        }
        // Alt objects start empty and are set to the new text object before the edit ends.
        BarcodeEditCommand wrapper = new BarcodeEditCommand(logic, selected, null, true);
        ISolidObject[] children = anchor.getDirectChild();
        if (children != null) {
            // Children are snapshotted before the original shape is removed, so undo can bring
            // them back.
            wrapper.addEdit(new ShapeSnapshot(logic, children, 10, false));
        }
        AnimationUtils.buildAnimationUpdates(logic, anchor, wrapper);
        mediator1.select(anchor, true);
        PresentationModel host = (PresentationModel) logic.getModel();
        DoorData textData = host.getDoorData();
        TextEditor textEditor = EditorHelper.getPaintService().createEditor(textData, 14);
        DocumentModel docModel = textEditor.getDocument();
        RowSpanElement rowSpan = (RowSpanElement) BitMaskUtil.createSection(14, docModel);
        JalsaLioData repliced = new TextContent(rowSpan, null, textData.getBook().nextObjectId(), textData, 14);
        ISolidObject solidObject = logic.getSolidObject(repliced);
        solidObject.setTextSize(null);
        solidObject.setBoundsByLayout(anchor.getX(), anchor.getY(), anchor.getWidth(), anchor.getHeight());
        // The registered index serves as the new object's column number and as the add target.
        int columnIdx = textData.registerObject(49, solidObject);
        solidObject.setColumnNumber(columnIdx);
        ShapeClipHelper.refreshFillAndLine(host, solidObject);
        wrapper.addEdit(mediator1.addObject(columnIdx));
        JalsaLioEditor mediator = anchor.getJalsaLioEditor(logic);
        mediator.refresh();
        JalsaLioRoot srcTreeRoot = mediator.getRoot();
        long pos = repliced.getOrCreateModel().getStartOffset(docModel);
        int childCount = srcTreeRoot.getChildCount();
        if (childCount > 0) {
            // The mark starts at the insertion offset and moves as text is pasted there. Each node
            // pastes at the mark's current offset, so nodes end up in tree order, and the mark's
            // final offset is the end of the pasted text.
            int sheetIndex = docModel.getMarks().addMark(pos, true);
            // Batch mode is on only while pasting, and the previous value is restored in finally.
            boolean wasFlag = ((WpDocument) docModel).isBatchMode();
            try {
                ((WpDocument) docModel).setBatchMode(true);
                for (int i = 0; i < childCount; i++) {
                    JalsaLioNode targetNode = (JalsaLioNode) srcTreeRoot.getChildAt(i);
                    applyItemToTree(targetNode, textEditor, docModel, sheetIndex);
                }
            } finally {
                ((WpDocument) docModel).setBatchMode(wasFlag);
            }
            long end = docModel.getMarks().getMarkOffset(sheetIndex);
            docModel.getMarks().removeMark(sheetIndex);
            CellFormat styleProvider = docModel.getAttrProvider();
            // Removes one character at the end of the pasted text, and only when something was
            // pasted. With nothing pasted, end equals pos and the text is left alone.
            if (end > pos) {
                docModel.removeText(end, 1L);
            }
            long limit = docModel.getBlockEnd(pos);
            SheetModel owner = anchor.getParent() != null ? (SheetModel) anchor.getParent() : null;
            // A nested or embedded owner resolves to its owner group. A shape without a parent
            // gives a null sheet.
            ShapeGroup sheet = owner == null ? null : (owner.isNested() || owner.isEmbedded()) ? (ShapeGroup) owner.getOwnerGroup() : (ShapeGroup) owner;
            int slideIdx = host.getStyleManager().findStyleIndex("SLIDE:1", sheet, -1, -1, 1);
            int tableIndex = cachedTableIndex(docModel);
            CellCursor start = docModel.getParagraphCursor(pos);
            CellCursor last = start;
            TextRun prevRun = null;
            // Restyle every paragraph of the copied text up to the end of the inserted block
            while (true) {
                TextRun next = start != null ? start.getRun() : null;
                // The first paragraph is styled once on entry. Later paragraphs are styled when
                // the cursor moves into them.
                if (prevRun == null) {
                    prevRun = start.paragraph;
                    applyNodeStyle(docModel, styleProvider, prevRun, slideIdx, tableIndex, logic);
                }
                // The loop ends at the end of the runs or at a paragraph starting at or past the
                // block end, releasing the last cursor it held.
                if (next == null || prevRun != start.paragraph) {
                    if ((next == null ? null : start.paragraph) == null) {
                        CellCursor.release(last);
                        break;
                    }
                    prevRun = start.paragraph;
                    applyNodeStyle(docModel, styleProvider, prevRun, slideIdx, tableIndex, logic);
                    if (prevRun.getStartOffset(docModel) >= limit) {
                        CellCursor.release(last);
                        break;
                    }
                }
                // Paragraphs whose level reads -1 are marked not expanded.
                if (styleProvider.getLevelF(prevRun) == -1) {
                    AttributeSet2 replacementAtts = new AttributeSet2();
                    styleProvider.setExpanded(replacementAtts, false);
                    docModel.setParagraphAttributes(start.getStart(), 1L, replacementAtts);
                }
                if (!StyleUtil.hasAttribute(next.getAttributes(docModel), -302)) {
                    AttributeSet2 paraAtts = new AttributeSet2(next.getAttributes(docModel));
                    paraAtts.removeAttribute(-304);
                    StyleAttributes styleAttrs = FormatUtil.createStyle(docModel.getContainerData().getBook().getDefaultFontStyle());
                    // Only an exact white default font color is switched to auto color. Any other
                    // color keeps the run's own attributes.
                    if (styleAttrs != null && styleAttrs.getColor() != null && styleAttrs.getColor().equals(new Color(255, 255, 255))) {
                        styleAttrs.setAutoColor(true);
                        styleAttrs.setColorMode(1);
                        styleAttrs.setGradient(null);
                        styleAttrs.setColorIndex(-1, null);
                        FormatUtil.applyStyle(styleProvider, paraAtts, styleAttrs);
                    }
                    long start1 = start.getStart();
                    AttributeSet2 propertyAtts = new AttributeSet2(new short[]{-9, 0, 0});
                    docModel.setCharacterAttributes(start1, start.getEnd() - start1, propertyAtts);
                    docModel.setCharacterAttributes(start1, start.getEnd() - start1, paraAtts);
                }
                start = start.next();
                last = start == null ? last : start;
            }
        }
        // The original shape is removed only after its text has been copied into the new object.
        wrapper.addEdit(logic.removeObject(anchor.getColumnNumber()));
        renderer.beginEdit(solidObject);
        renderer.stopEdit(solidObject);
        logic.select(solidObject, true, false, false);
        solidObject.setTextAttLib(CellAttributes.setChecked(solidObject.getShareAttLib(), solidObject.getTextAttRow(), solidObject.getTextAttLib(), true));
        ISolidObject[] resources = new ISolidObject[]{solidObject};
        wrapper.setAltObjects(resources);
        wrapper.end();
        logic.getModel().fireUndoableEditUpdate(wrapper, "\u5c06\u667a\u80fd\u56fe\u5f62\u8f6c\u6362\u4e3a\u6587\u672c");
        logic.getModel().fireStateChangeEvent(SelectionEvent.obtainMulti(renderer, resources));
        logic.synchronizeState(resources);
    }

    /**
     * Restyles one paragraph against a style range starting at bias; excusal is the length used
     * outside that range.
     */
    private void applyNodeStyle(DocumentModel model, CellFormat provider,
                                TextRun content, int bias,
                                int excusal, IShapeMediator logic) {
        AttributeSet2 node = new AttributeSet2(content.getAttributes(model));
        node.removeAttribute(-620);
        node.removeAttribute(-625);
        int rawBorderStyle = provider.getLevelF(content);
        // Zero and negative levels, including -1, are clamped to 0, so resolvedLevel is always at
        // least 1. A raw level of 2 gives 3.
        if (rawBorderStyle <= 0) {
            rawBorderStyle = 0;
        }
        int resolvedLevel = 1 + rawBorderStyle;
        provider.setBorderStyleRef(node, resolvedLevel);
        int attr307Index = provider.getAttr307Index(content);
        // Some presentation document types leave the lower bound out of the level range
        boolean exclusiveLowerBound = false;
        if (logic != null && logic.getView() != null && logic.getView().getAppType() == 2) {
            PresentationModel intialModel = (PresentationModel) logic.getModel();
            if (intialModel != null && (intialModel.getDocumentType() == 7
                    || intialModel.getDocumentType() == 8
                    || intialModel.getDocumentType() == 9)) {
                exclusiveLowerBound = true;
            }
        }
        // With bias 10, indices 10 to 18 are kept in the style range, or 11 to 18 when the lower
        // bound is exclusive. In range, the index is rebased to bias + resolvedLevel - 1, so level
        // 0 maps to 10. Out of range, the paragraph gets explicit indent values instead.
        if (exclusiveLowerBound ? attr307Index > bias && attr307Index <= bias + 8
                : attr307Index >= bias && attr307Index <= bias + 8) {
            node.removeAttribute(-10);
            node.removeAttribute(-54);
            node.removeAttribute(-622);
            provider.setAttr307(node, bias + resolvedLevel - 1);
        } else {
            provider.setBorderColorIndex(node, -1);
            provider.setLength(node, excusal);
            provider.setFillType(node, (byte) 0);
            // The indent grows with the level: resolvedLevel 3 gives three tab steps.
            provider.setMeasure(node, ListStyles.tabStep * resolvedLevel);
        }
        if (!provider.isMarked(content)) {
            node.removeAttribute(-329);
        }
        node.removeAttribute(-324);
        node.removeAttribute(-323);
        node.removeAttribute(-325);
        short[] curAtt = node.getAttributes(model);
        if (StyleUtil.hasAttribute(curAtt, -321) || StyleUtil.hasAttribute(curAtt, -321)) {
            if (curAtt[17] <= 100) {
                node.removeAttribute(-322);
                node.removeAttribute(-321);
            }
        }
        // The small set is applied before the full attribute set, in two steps on the same
        // paragraph. The same pattern appears in clearNodeStyle and the run loop of onRelease.
        AttributeSet2 delAtt = new AttributeSet2(new short[]{-9, 0, 0});
        long l1 = content.getStartOffset(model);
        model.setParagraphAttributes(l1, 1L, delAtt);
        model.setParagraphAttributes(l1, 1L, node);
    }

    /**
     * Resets one paragraph's style index to 0 and marks it not expanded.
     */
    private void clearNodeStyle(DocumentModel model, TextRun content) {
        CellFormat provider = model.getAttrProvider();
        AttributeSet2 node = new AttributeSet2(content.getAttributes(
                model));
        node = (AttributeSet2) node.clone();
        node.removeAttribute(-329);
        node.removeAttribute(-621);
        node.removeAttribute(-662);
        int rawBorderStyle = provider.getBorderStyleRef(content);
        if (rawBorderStyle > 1) {
            provider.setBorderStyleRef(node, rawBorderStyle);
        }
        provider.setAttr307(node, 0);
        provider.setExpanded(node, false);
        AttributeSet2 delAtt = new AttributeSet2(new short[]{-9, 0, 0});
        long l1 = content.getStartOffset(model);
        model.setParagraphAttributes(l1, 1L, delAtt);
        model.setParagraphAttributes(l1, 1L, node);
    }

    /**
     * Depth-first and only through nodes that have content. A node without content skips its whole
     * subtree, even children that have content. A node with no clip item still recurses into its
     * children.
     */
    private void applyItemToTree(JalsaLioNode mediator, TextEditor editor,
                                 DocumentModel documentTarget, int sheetIndex) {
        if (mediator.hasContent()) {
            ClipItem item = (ClipItem) mediator.getProperties().get(-2);
            long f1 = documentTarget.getMarks().getMarkOffset(sheetIndex);
            if (item != null) {
                // The collapsed range pastes at the mark without replacing any text.
                ClipSession.paste(editor, item, new long[]{f1, f1}, true);
            }
            int total = mediator == null ? 0 : mediator.getChildCount();
            for (int i = 0; i < total; i++) {
                JalsaLioNode child = (JalsaLioNode) mediator.getChildAt(i);
                if (child.hasContent()) {
                    applyItemToTree(child, editor, documentTarget, sheetIndex);
                }
            }
        }
    }

    @Override
    public void onPointMoved(IShapeMediator mediator, ISolidObject object, int x, int y) {
        if (mediator.getView().getAppType() != 2) {
            return;
        }
        object.setShapeStyleIndex(-1);
        setMediator(mediator != null ? mediator : app.getActiveMediator());
        ISolidObject[] holders = this.mediator.getSelectedObjects();
        CompoundEdit pendingUndo = null;
        boolean isEditing = this.mediator.getView().isEditing();
        if (holders != null) {
            // Only the first selected object's editor is consulted. While editing, the whole
            // conversion ends up nested in that editor's undo entry.
            TextContent rendered = (TextContent) holders[0].getDataByPointer();
            if (isEditing) {
                pendingUndo = ShapeEditor.obtainFrom(rendered.getEditor());
                ((ShapeEditor) pendingUndo).setMode(1);
            }
        }
        CompoundEdit compoundEdit = new BarcodeEditCommand(this.mediator, holders, (ISolidObject[]) null, true, -1, false, false);
        compoundEdit.addEdit(new ShapeSnapshot(this.mediator, holders, 10, true));
        JalsaLioShape shape = this.createJalsaLioObject(this.mediator, x, y);
        shape.setBoundsByLayout(object.getX(), object.getY(), object.getWidth(), object.getHeight());
        SolidContentInterface dataPointer = object.getDataByPointer();
        if (dataPointer != null && !(dataPointer instanceof JalsaLioData)) {
            return;
        }
        JalsaLioData contentData = (JalsaLioData) dataPointer;
        PresentationModel document = (PresentationModel) this.mediator.getModel();
        // When not editing, a placeholder of type 12 on a slide that has outline text contributes
        // no content, so the smart art is built from the default nodes.
        if (!isEditing
                && object.getPlaceHolderType() == 12) {
            PresentationSlide slide = document.getCurrentSlide();
            if (slide.hasOutlineText()) {
                contentData = null;
            }
        }
        if (contentData != null) {
            TextEditor editor = contentData.getEditor();
            CaretState caretRecord = ((ShapeController) this.mediator)
                    .getDefaultLayoutInfo();
            if (caretRecord != null) {
                caretRecord.beginChange(2);
            }
            DocumentModel docModel = editor.getDocument();
            long start = contentData.getStartOffset();
            long end = contentData.getEndOffset();
            // Text shorter than two characters is not reset. Otherwise the character attributes
            // are reset, fields removed and each paragraph cleared up to the block end.
            if (start < end - 1L) {
                CellFormat styleProvider = docModel.getAttrProvider();
                AttributeSet2 menuAtts = new AttributeSet2();
                styleProvider.setIndent(menuAtts, 0);
                styleProvider.setTabs(menuAtts, null);
                styleProvider.setSpaceBefore(menuAtts, 0);
                styleProvider.setKeepTogether(menuAtts, false);
                styleProvider.setFontColor(menuAtts, null);
                styleProvider.setUnderlineColor(menuAtts, -1, null);
                styleProvider.setAsianFont(menuAtts, UIConstants.ASIAN_FONT_NAME);
                styleProvider.setLatinFont(menuAtts, UIConstants.LATIN_FONT_NAME);
                styleProvider.setCharSpacing(menuAtts, 0);
                styleProvider.setLineSpacing(menuAtts, 0);
                styleProvider.setBullet(menuAtts, null);
                StyleAttributes baseStyle = FormatUtil.createStyle(docModel
                        .getContainerData().getBook().getDefaultFontStyle());
                baseStyle.setAutoColor(true);
                baseStyle.setColorMode(1);
                baseStyle.setGradient(null);
                baseStyle.setColorIndex(-1, null);
                baseStyle.setEffect(0);
                baseStyle.setScale(-2.0F);
                baseStyle.setSpacing(0);
                baseStyle.setPosition(0);
                baseStyle.setKerning(0);
                baseStyle.setColorIndex(-1, null);
                baseStyle.setHighlight(-1, null);
                FormatUtil.applyStyle(styleProvider, menuAtts, baseStyle);
                docModel.setCharacterAttributes(start, end - start, menuAtts);
                FieldManager fld = (FieldManager) docModel
                        .getService(5);
                fld.removeFields(start, end - start);
                long limit = docModel.getBlockEnd(start);
                CellCursor nodeCursor = docModel.getRunCursor(start);
                CellCursor anchor = nodeCursor;
                // Stops at the first missing run or at the block end. Only the last non-null
                // cursor is released.
                while (nodeCursor != null) {
                    TextRun content = nodeCursor.getRun();
                    if (content == null || nodeCursor.getStart() >= limit) {
                        break;
                    }
                    this.clearNodeStyle(docModel, content);
                    nodeCursor = nodeCursor.next();
                    anchor = nodeCursor != null ? nodeCursor : anchor;
                }
                CellCursor.release(anchor);
            }
            LayoutRules.appendPendingUndo(compoundEdit, caretRecord);
        }
        JalsaLioEditor mediator2 = shape.getJalsaLioEditor(this.mediator);
        // Without content there is no source tree, and the nodes are built with the default count
        // of -1.
        JalsaLioRoot srcTreeRoot = contentData == null ? null : mediator2.buildTree(y, contentData, 0);
        boolean hasOriginal = srcTreeRoot == null ? false : srcTreeRoot.getChildCount() > 0;
        if (hasOriginal) {
            this.buildNodes(y, shape, null, srcTreeRoot.getChildCount(), srcTreeRoot);
        } else {
            this.buildNodes(y, shape, (CompoundEdit) null, -1, (JalsaLioRoot) null);
        }
        JalsaLioLayoutHelper layouter = new JalsaLioLayoutHelper(shape);
        LayoutRules.applyTypeConnectors(shape, layouter, 1);
        if (hasOriginal) {
            // Visit state is copied only from a source tree that had children.
            this.applyVisitState(shape, srcTreeRoot);
        }
        mediator2.refresh();
        if (object.getPlaceHolderType() == 12) {
            PresentationSlide slide2 = (PresentationSlide) document
                    .getCurrentSlide();
            TextEditor helper = TextFormatUtils.getTextEditor(document);
            CaretState caretRecord = helper
                    .getCaretState();
            if (caretRecord != null) {
                caretRecord.beginChange(2);
            }
            ShapeEditor slideEdit = ShapeEditor.obtainFrom(helper);
            RowSpanElement bufferContent = slide2.getTextSection();
            DocumentModel docModel = helper.getDocument();
            long l0 = bufferContent.getStartOffset(docModel);
            // The length leaves out the last character of the section. Start 100 and end 120 clear
            // offsets 100 to 118, so the section's final character survives.
            long l2 = bufferContent.getEndOffset(docModel) - l0 - 1L;
            ((WpDocument) docModel).clearRange(l0, l2);
            slide2.setTextChanged(true);
            AttributeSet2 removeAtt = new AttributeSet2(new short[]{-9, 0, 0});
            ((WpDocument) docModel).setParagraphAttributes(l0, 1L, removeAtt);
            AttributeSet2 addAtt = new AttributeSet2(new short[]{-307, 0, 10});
            ((WpDocument) docModel).setParagraphAttributes(l0, 1L, addAtt);
            ((WpDocument) docModel).setCharacterAttributes(l0, 1L, removeAtt);
            slideEdit.addEdit(new EditModeCommand(slide2, false, l0 + l2));
            slideEdit.addEdit(caretRecord.endChange(2));
            slideEdit.end();
            helper.refreshView();
            if (pendingUndo != null) {
                pendingUndo.addEdit(slideEdit);
            }
        }
        this.dispatchAdd(shape, this.mediator);
        ActionList rets = this.mediator.addJalsaLio(shape);
        int placeId = shape.getColumnNumber();
        ISolidObject[] prejudge = shape.getEmployeeObjects();
        // Employee and assistant objects point at the new shape through its column number.
        for (ISolidObject mem : prejudge) {
            mem.setLeader(placeId);
        }
        ISolidObject[] engage = shape.getAssistObjects();
        int assCount = engage == null ? 0 : engage.length;
        for (int i = 0; i < assCount; i++) {
            engage[i].setLeader(placeId);
        }
        LayoutRules.applyLayout(shape, 1, layouter,
                this.mediator, null);
        // The original object is removed, the placeholder restored and the undo entry fired only
        // when adding the smart art produced edits. Updates are suppressed across the property
        // change and removal and resumed before selecting the new shape.
        if (rets != null) {
            CompoundEdit editor = compoundEdit;
            editor.addEdit(rets);
            ((ShapeController) this.mediator)
                    .setSuppressUpdates(true);
            PropertyChangeAction action2 = new PropertyChangeAction(
                    object, 12, false);
            compoundEdit.addEdit(action2);
            editor.addEdit(this.mediator
                    .removeObject(object.getColumnNumber()));
            ((ShapeController) this.mediator)
                    .setSuppressUpdates(false);
            this.mediator.select(shape, true);
            ((BarcodeEditCommand) editor)
                    .setAltObjects(new ISolidObject[]{shape});
            // Placeholder objects are restored into their slide within the same undo entry.
            if (ShapeUtil.isPlaceholderType(object
                    .getPlaceHolderType())) {
                SlideUtils.restorePlaceholder(
                        (SheetModel) object.getParent(), object, editor);
            }
            editor.end();
            // While editing, the conversion joins the editor's pending undo entry, so one undo
            // covers both the text change and the shape swap.
            if (pendingUndo != null) {
                pendingUndo.addEdit(editor);
                this.mediator.fireUndoableEditUpdate(pendingUndo, "\u8f6c\u6362\u4e3a\u667a\u80fd\u56fe\u5f62");
            } else {
                this.mediator.fireUndoableEditUpdate(editor, "\u8f6c\u6362\u4e3a\u667a\u80fd\u56fe\u5f62");
            }
            this.mediator.synchronizeState(shape);
        }
        shape.getJalsaLioEditor(this.mediator);
        this.mediator.getModel().fireStateChangeEvent(
                SelectionEvent.obtainSingle(this.mediator.getView(), shape));
        this.dispatchAdd(shape, this.mediator);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    private static boolean initialized;

}
