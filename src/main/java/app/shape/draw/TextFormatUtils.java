package app.shape.draw;

import game.commonkit.AttrStyleApplier;
import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes3;
import game.commonkit.DlgUtility;
import game.commonkit.InsertQueue;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ReflectUtil;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.TextFontHelper;
import emo.doors.AttrTable;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetExtension;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import emo.system.EditorPanel;
import emo.system.ErrorLog;

import app.attrs.AttributeSet2;
import app.attrs.BitMaskUtil;
import app.attrs.CellFormat;
import app.attrs.CellHelper;
import app.attrs.DecodedText;
import app.attrs.FormatOptions;
import app.attrs.RowSpanElement;
import app.attrs.StyleUtil;
import app.border2.TableHelper;
import app.chart.style.ChartElement;
import app.chart.style.StyleSettings;
import app.chart.style.TextEffect;
import app.chart.style2.CharacterStyle;
import app.chart.style2.NumberingState;
import app.command2.EditCommandBase;
import app.command2.ParagraphBoundEdit;
import app.command2.ParagraphRemoveEdit;
import app.command2.ShapeSelectAction;
import app.command2.UndoManager2;
import app.commands.CellRefAction;
import app.contentcontrol.ContentControls;
import app.dialog.numbering.NumberingDialogModel;
import app.dialog.numbering.NumberingHelper;
import app.doc.base.BorderUtil;
import app.doc.base.layout.LayoutFlags;
import app.doc.base.numbering.NumberLevel;
import app.doc.base.numbering.NumberingList;
import app.doc.util.EditorHelper;
import app.doc.util.InputState;
import app.doc.util.TextEditor;
import app.doors.model.ClipUtils;
import app.editor.input.TextContent;
import app.effect.EffectInfo;
import app.layout.page.ShapeNode;
import app.layout.page.TableCellNode;
import app.layout4.JalsaLioUtil;
import app.layout4.SmartFlagAction;
import app.macro.attr.AttrReader;
import app.macro.support.ControlFocusUtil;
import app.numbering.NumberingCompare;
import app.props.ColorScheme;
import app.shape.ShapeObject;
import app.shape.edit.AttLibUtil;
import app.shape.edit.ShapeSnapshot;
import sheet.edit.Command;
import sheet.edit.CompoundEdit;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.slide.layout.model.PlaceholderInfo;
import app.slide.layout.page.MasterSlide;
import app.slide.layout.PresentationSlide;
import app.slide.layout.page.SlideShape;
import app.slide.text.TextStyleUtil;
import app.slide.view.SlideEditorPanel;
import app.style2.AttrStyleManager;
import app.style2.CellLookup;
import app.style2.RangeOps;
import app.style2.SprmUtil;
import doc.api.DocumentView;
import app.view.text.caret.CaretState;
import app.jalsalio.JalsaLioData;
import app.geom.render.Container2;
import app.geom.render.LayoutNode;
import app.text.layout.LayoutPoint;
import app.text.layout.LayoutRun;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.text.model.StyleCollector;
import app.doc.model.TextRun;
import app.text.model.UndoRecorder;
import app.view.control.ControlEditor;
import app.view.form.ControlContent;
import app.view.layout.DrawObject;
import app.view.layout.SheetContext;

import java.awt.Color;
import java.awt.Component;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class TextFormatUtils
{
    public static int flagBits;
    public static int retryCount;
    public static int cachedSheetIndex;
    public static DoorData cachedSheet;
    public static final int ITEM_MARKER = 18;
    public static final int ALT_MARKER = 9;
    public static boolean suspendFlag;
    public static Hashtable cacheTable;
    public static boolean outlineFlag;
    public static boolean autoFitting;

    // converted font sizes for pixel sizes 4 to 200
    private static final int[] SIZE_TABLE = {
        6, 8, 9, 11, 12, 13, 15, 17, 19, 20,
        22, 23, 25, 27, 28, 30, 31, 33, 35, 36,
        38, 39, 41, 43, 45, 46, 47, 49, 51, 52,
        54, 55, 57, 59, 60, 62, 63, 65, 67, 68,
        70, 71, 73, 75, 76, 78, 79, 81, 83, 84,
        86, 87, 89, 91, 92, 94, 95, 97, 99, 100,
        102, 103, 105, 107, 108, 110, 111, 113, 115, 116,
        118, 119, 121, 123, 124, 126, 127, 129, 131, 132,
        134, 135, 137, 139, 140, 142, 143, 145, 147, 148,
        150, 151, 153, 155, 156, 158, 159, 161, 163, 164,
        166, 167, 169, 171, 172, 174, 175, 177, 179, 180,
        182, 183, 185, 187, 188, 190, 191, 193, 195, 196,
        198, 199, 201, 203, 204, 206, 207, 209, 211, 212,
        214, 215, 217, 219, 220, 222, 223, 225, 227, 228,
        230, 231, 233, 235, 236, 238, 239, 241, 243, 244,
        246, 247, 249, 251, 252, 254, 255, 257, 259, 260,
        262, 263, 265, 267, 268, 270, 271, 273, 275, 276,
        278, 279, 281, 283, 284, 286, 287, 289, 290, 292,
        294, 295, 297, 299, 300, 302, 303, 305, 307, 308,
        310, 311, 313, 315, 316, 318, 319
    };

    public static final short[] loadCachedShortArray(final DoorData doors, final int sheetIndex) {
        int index = sheetIndex;
        if (index == 0) {
            index = 1;
        }
        final short[] shortArray = (short[])CellHelper.m(doors, 50, index);
        if (index != TextFormatUtils.cachedSheetIndex || doors != TextFormatUtils.cachedSheet) {
            TextFormatUtils.cachedSheetIndex = index;
            TextFormatUtils.cachedSheet = doors;
        }
        return shortArray;
    }

    public static TextEditor getTextEditor(final SheetContext sheetContext) {
        if (sheetContext != null) {
            return sheetContext.aw();
        }
        return null;
    }

    public static final long findWordStart(final DocumentModel model, long position) {
        final TextRun run = model.ak(position);
        if (run == null) {
            return position;
        }
        long start = run.N(model);
        if (start < 0L) {
            start = 0L;
        }
        long end = Math.min(run.O(model), model.az(position) - 1L);
        while (ContentControls.getLeadingCharCount(model, start) == 1) {
            ++start;
        }
        long back = end - 1L;
        while (ContentControls.getLeadingCharCount(model, back) == 2) {
            end = back;
            --back;
        }
        long length = end - start;
        if (length < 0L) {
            length = 0L;
        }
        final DecodedText text = model.G(start, length);
        if (text != null && text.length() > 0) {
            final BreakIterator wordInstance = BreakIterator.getWordInstance();
            wordInstance.setText(text);
            long offset = position - start;
            if (offset >= wordInstance.last()) {
                offset = wordInstance.last() - 1;
            }
            wordInstance.following((int)offset);
            position = start + wordInstance.previous();
        }
        return position;
    }

    public static final long findWordEnd(final DocumentModel documentModel, final long position) {
        final TextRun run = documentModel.ak(position);
        if (run == null) {
            return position;
        }
        long start = run.N(documentModel);
        if (start < 0L) {
            start = 0L;
        }
        long paragraphEnd;
        if (documentModel.b0() == 14) {
            final TextRun next = documentModel.bf(position);
            if (next != null) {
                paragraphEnd = next.O(documentModel);
            }
            else {
                paragraphEnd = documentModel.az(position);
            }
        }
        else {
            paragraphEnd = documentModel.az(position);
        }
        long length = Math.min(run.O(documentModel), paragraphEnd - 1L) - start;
        if (length < 0L) {
            length = 0L;
        }
        final DecodedText text = documentModel.G(start, length);
        if (text != null && text.length() > 0) {
            final BreakIterator wordInstance = BreakIterator.getWordInstance();
            wordInstance.setText(text);
            long offset = position - start;
            if (offset >= wordInstance.last()) {
                offset = wordInstance.last() - 1;
            }
            return start + wordInstance.following((int)offset);
        }
        return position;
    }

    public static void applyLineSpacing(final DocumentModel documentModel, final long start, long end, final boolean grow) {
        final CellFormat format = documentModel.at();
        long position = start;
        long next = documentModel.aj(position);
        final long paragraphEnd = documentModel.az(start);
        final AttributeSet2 set = new AttributeSet2();
        while (true) {
            long segmentEnd = next >= end ? end : next;
            final TextRun firstRun = documentModel.ah(position);
            final TextRun lastRun = documentModel.ak(position);
            float size = format.bh(firstRun.P(), lastRun.P());
            if (format.e2(firstRun)) {
                size = format.cx(firstRun);
            }
            final float stepped = stepFontSize(size, grow);
            final IShapeMediator mediator = documentModel.ck().ae();
            if (mediator != null) {
                final ISolidObject[] selectedObjects = mediator.getSelectedObjects();
                if (selectedObjects != null && selectedObjects[0] != null && selectedObjects[0] instanceof ShapeObject) {
                    final ShapeObject shapeObject = (ShapeObject)selectedObjects[0];
                    if (shapeObject.isSelected() && !shapeObject.isEditing()) {
                        shapeObject.b3(true);
                        documentModel.Q(new ShapeSnapshot(mediator, selectedObjects, 0));
                    }
                }
            }
            format.bj(set, stepped);
            format.bq(set, stepped);
            if (end == lastRun.O(documentModel) - 1L) {
                end += 1L;
            }
            TextRun segmentFirst = documentModel.ah(segmentEnd);
            TextRun segmentLast = documentModel.ak(segmentEnd);
            while (segmentFirst != null && segmentLast != null && segmentEnd < paragraphEnd && size == format.bh(segmentFirst.P(), segmentLast.P())) {
                segmentEnd = documentModel.aj(segmentEnd);
                segmentFirst = documentModel.ah(segmentEnd);
                segmentLast = documentModel.ak(segmentEnd);
            }
            if (segmentEnd >= end) {
                segmentEnd = end;
            }
            if ((size < 1638.0f && grow) || (size > 1.0f && !grow)) {
                documentModel.f(position, segmentEnd - position, set);
            }
            if (segmentEnd >= end || segmentEnd >= paragraphEnd) {
                documentModel.bm().c(start, end, 2);
                return;
            }
            position = segmentEnd;
            next = documentModel.aj(position);
        }
    }

    public static void releaseDetachedParagraphs(final DoorData doors) {
        if (doors == null) {
            return;
        }
        final int count = doors.af(48);
        for (int i = 0; i < count; ++i) {
            final Object element = doors.F(48, i);
            if (element instanceof JalsaLioData) {
                final RowSpanElement paragraph = ((JalsaLioData)element).a1();
                if (paragraph != null && paragraph != ((JalsaLioData)element).O()) {
                    paragraph.dispose();
                    ((JalsaLioData)element).a2(null);
                }
            }
        }
    }

    public static void autoFitText(final ISolidObject object, final Rectangle2D bounds, final TextEditor editor, final boolean horizontal) {
        final int placeHolderType = object.getPlaceHolderType();
        final AppContext2 mainControl = editor.c();
        if (ShapeUtil.h(placeHolderType) && LayoutFlags.a7(mainControl) || ShapeUtil.E(object) && LayoutFlags.a9(mainControl)) {
            // exactly one of the grow and shrink bits must be set
            if ((flagBits & 1) == 0 && (flagBits & 2) == 0 || (flagBits & 1) != 0 && (flagBits & 2) != 0) {
                return;
            }
            retryCount = 0;
            if (fitTextToBox(object, bounds, flagBits, 0, horizontal)) {
                editor.U();
                final long caret = editor.a7().q();
                final long paragraphEnd = editor.X().az(caret);
                if (caret < paragraphEnd) {
                    editor.g().l();
                }
                else {
                    final InputState input = editor.g();
                    input.h((AttributeSet2)input.n(paragraphEnd - 1L));
                }
            }
        }
    }

    public static boolean isPunctuationChar(final char c) {
        switch (c) {
            default: {
                return false;
            }
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 13:
            case 32:
            case 33:
            case 35:
            case 36:
            case 37:
            case 38:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 46:
            case 47:
            case 61:
            case 63:
            case 64:
            case 92:
            case 94:
            case 95:
            case 96:
            case 124:
            case 126:
            case 60:
            case 45:
            case 62:
            case 12288: {
                return true;
            }
        }
    }

    public static void applyCharAttribute(final Component component, final ISolidObject[] array, final CellRef attributes, final int flags, final UndoRecorder recorder, final String editName) {
        applyCharAttributeWithUndo(component, array, attributes, flags, recorder, editName, null, false);
    }

    public static void applyCharAttributeWithUndo(final Component component, final ISolidObject[] array, final CellRef attributes, final int flags, final UndoRecorder recorder, final String editName, final CompoundEdit parentEdit, final boolean changeFontSize) {
        applyCharAttributeCore(component, array, attributes, flags, false, recorder, editName, parentEdit, changeFontSize);
    }

    public static void applyCharAttributeCore(final Component component, final ISolidObject[] array, final CellRef attributes, final int flags, final boolean replace, final UndoRecorder recorder, final String editName, CompoundEdit parentEdit, final boolean changeFontSize) {
        if (array == null) {
            return;
        }
        final DoorData cellObjectSheet = array[0].getCellObjectSheet();
        SheetContext sheetContext = null;
        if (cellObjectSheet.p() == 2) {
            sheetContext = ShapeUtil.au(cellObjectSheet);
        }
        final IShapeMediator shapeMediator = (component != null) ? ((ShapeView)component).getMediator() : ((sheetContext != null) ? sheetContext.y() : AppContext2.q(null).ae());
        final String sheetName = cellObjectSheet.q().S().intern();
        final String[] undoNames = { InsertQueue.nullMarker + (String.valueOf((char)cellObjectSheet.M().l()) + sheetName).intern() };
        final CompoundEdit undoEdit = (CompoundEdit)ReflectUtil.newInstanceWithArgs("g.z.m.bb", sheetContext, array);
        if (recorder != null) {
            if (parentEdit == null && recorder.ao() != null) {
                parentEdit = (CompoundEdit)recorder.ao();
            }
            if (parentEdit == null) {
                if (sheetContext instanceof SheetModel) {
                    ((SheetModel)sheetContext).eA(true);
                }
                recorder.ap(undoEdit);
            }
            if (sheetContext == null || sheetContext.x() != 5 || !array[0].isMasterHolder()) {
                undoEdit.addEdit(new ShapeSnapshot(shapeMediator, array, 10, false, false, true));
            }
        }
        undoEdit.setExtraInfo(undoNames);
        AppContext2 mainControl = null;
        for (int i = 0; i < array.length; ++i) {
            if (array[i].isComposite()) {
                ISolidObject[] children = array[i].getSelectedObjects();
                if (children == null) {
                    children = array[i].getObjects();
                }
                for (int j = 0; j < children.length; ++j) {
                    final SolidContentInterface dataByPointer = children[j].getDataByPointer();
                    if (dataByPointer instanceof JalsaLioData) {
                        final JalsaLioData jalsaLioData = (JalsaLioData)dataByPointer;
                        if (mainControl == null) {
                            mainControl = jalsaLioData.y().c();
                        }
                        recorder.al(2);
                        if (replace) {
                            EditorHelper.b2(jalsaLioData, attributes);
                        }
                        else {
                            EditorHelper.b1(jalsaLioData, attributes, flags);
                        }
                        final CompoundEdit childEdit = recorder.am(2);
                        childEdit.end();
                        undoEdit.addEdit(childEdit);
                        if (changeFontSize) {
                            final int smartChangeFlag = children[j].getSmartChangeFlag();
                            children[j].setChangeFontSize();
                            undoEdit.addEdit(new SmartFlagAction(children[j], smartChangeFlag, children[j].getSmartChangeFlag()));
                        }
                        jalsaLioData.J();
                        if (component != null) {
                            ((ShapeView)component).recalcTextBox(children[j], 1);
                        }
                        else {
                            TextAutoFitter.c(children[j], null, 1);
                        }
                    }
                }
            }
            else {
                final SolidContentInterface dataByPointer = array[i].getDataByPointer();
                if (dataByPointer instanceof JalsaLioData) {
                    final JalsaLioData jalsaLioData = (JalsaLioData)dataByPointer;
                    if (mainControl == null) {
                        mainControl = jalsaLioData.y().c();
                    }
                    recorder.al(2);
                    if (replace) {
                        EditorHelper.b2(jalsaLioData, attributes);
                    }
                    else {
                        EditorHelper.b1(jalsaLioData, attributes, flags);
                    }
                    final CompoundEdit childEdit = recorder.am(2);
                    childEdit.end();
                    undoEdit.addEdit(childEdit);
                    if (changeFontSize) {
                        final int smartChangeFlag = array[i].getSmartChangeFlag();
                        array[i].setChangeFontSize();
                        undoEdit.addEdit(new SmartFlagAction(array[i], smartChangeFlag, array[i].getSmartChangeFlag()));
                    }
                    jalsaLioData.J();
                    if (component != null) {
                        ((ShapeView)component).recalcTextBox(array[i], 1);
                    }
                    else {
                        TextAutoFitter.c(array[i], null, 1);
                    }
                }
            }
            ClipUtils.h(array[i]);
        }
        if (sheetContext != null) {
            shapeMediator.fireChangeEvent(array, -1);
        }
        shapeMediator.synchronizeState(array);
        if (recorder != null) {
            if (parentEdit == null) {
                recorder.af(editName);
            }
            else {
                undoEdit.end();
                parentEdit.addEdit(undoEdit);
            }
        }
        if (mainControl != null && parentEdit == null && !mainControl.aH) {
            mainControl.D().a();
        }
    }

    public static boolean fitTextToBox(final ISolidObject solidObject, final Rectangle2D rectangle2D, final int mode, final int pass, final boolean horizontal) {
        final int limit = ShapeUtil.h(solidObject.getPlaceHolderType()) ? 1 : 10;
        final int sizeChangeCount = solidObject.getSizeChangeCount();
        if (sizeChangeCount >= limit && (mode & 0x1) != 0x0 || sizeChangeCount <= 0 && (mode & 0x2) != 0x0) {
            return false;
        }
        final Rectangle2D defaultTextSize = solidObject.getDefaultTextSize();
        final int target = (int)(horizontal ? rectangle2D.getWidth() : rectangle2D.getHeight());
        final int current = (int)(horizontal ? defaultTextSize.getWidth() : defaultTextSize.getHeight());
        if (target == current) {
            return false;
        }
        final boolean shrink = current > target;
        boolean lastPass = false;
        if (TextFormatUtils.retryCount++ > 20) {
            ErrorLog.trace("\u6587\u672c\u9002\u5e94\u6587\u672c\u6846 " + pass + shrink + target + current);
            return false;
        }
        if (pass != 1) {
            if (((mode & 0x1) == 0x0 || shrink) && ((mode & 0x2) == 0x0 || !shrink)) {
                return false;
            }
        }
        else if (!shrink) {
            lastPass = true;
        }
        final JalsaLioData jalsaLioData = (JalsaLioData)solidObject.getDataByPointer();
        final TextEditor editor = jalsaLioData.y();
        editor.Z().m().c();
        editor.aB();
        final DocumentModel documentModel = editor.getDocument();
        final CellFormat format = documentModel.at();
        final TextRun paragraph = jalsaLioData.z();
        final long start = paragraph.N(documentModel);
        final long end = paragraph.O(documentModel);
        long position = start;
        long next = documentModel.aj(position);
        final AttributeSet2 set = new AttributeSet2();
        boolean changed = false;
        boolean capped = false;
        while (true) {
            long segmentEnd = next >= end ? end : next;
            final TextRun firstRun = documentModel.ah(position);
            final TextRun lastRun = documentModel.al(position);
            final CellRef attributes = firstRun.P();
            float size = format.bh(attributes, lastRun.P());
            if (size <= 8.0f && !shrink) {
                if (segmentEnd < end) {
                    position = segmentEnd;
                    next = documentModel.aj(position);
                    continue;
                }
            }
            else {
                boolean apply = true;
                final float baseSize = format.bk(attributes);
                if (!shrink && (baseSize == 0.0f || sizeChangeCount == 0)) {
                    final AttributeSet2 baseSet = new AttributeSet2();
                    format.bm(baseSet, size);
                    documentModel.f(position, segmentEnd - position, baseSet);
                }
                else if (shrink && size >= baseSize && baseSize > 0.0f) {
                    size = baseSize;
                    apply = false;
                    capped = true;
                }
                if (!apply) {
                    if (segmentEnd < end) {
                        position = segmentEnd;
                        next = documentModel.aj(position);
                        continue;
                    }
                }
                else {
                    float stepped = stepFontSize(size, shrink);
                    if (shrink && stepped >= baseSize && baseSize > 0.0f) {
                        stepped = baseSize;
                        capped = true;
                    }
                    else {
                        capped = false;
                    }
                    format.bj(set, stepped);
                    format.bq(set, stepped);
                    if (segmentEnd == lastRun.O(documentModel) - 1L) {
                        segmentEnd += 1L;
                    }
                    documentModel.f(position, segmentEnd - position, set);
                    changed = true;
                    if (segmentEnd < end) {
                        position = segmentEnd;
                        next = documentModel.aj(position);
                        continue;
                    }
                }
            }
            break;
        }
        if (!changed) {
            return false;
        }
        solidObject.setSizeChangeCount(shrink ? (sizeChangeCount - 1) : (sizeChangeCount + 1));
        editor.aC();
        if (!lastPass) {
            fitTextToBox(solidObject, solidObject.getTextSize(), mode, shrink ? 1 : 2, horizontal);
        }
        if (capped) {
            solidObject.setSizeChangeCount(0);
        }
        return true;
    }

    public static void applyBoldStyle(final Component component, final ISolidObject[] array, final IShapeMediator shapeMediator, final boolean bold) {
        boolean began = false;
        TextEditor editor = SelectionUtil.a(array);
        CellFormat cellFormat;
        if (editor == null) {
            if (array.length != 1) {
                return;
            }
            began = beginTextEditing(array[0], (SheetContext)shapeMediator.getModel());
            editor = SelectionUtil.a(array);
            if (editor == null) {
                return;
            }
            cellFormat = editor.X().at();
        }
        else {
            cellFormat = editor.X().at();
        }
        final AttributeSet2 set = new AttributeSet2();
        cellFormat.aT(set, bold);
        cellFormat.b9(set, bold);
        EditorHelper.b9(component, array, set, 0, EditorHelper.b5(editor.c(), shapeMediator), "\u7c97\u4f53");
        if (shapeMediator.getModel() instanceof SheetModel) {
            final SlideEditorPanel panel = ((SheetModel)shapeMediator.getModel()).ag();
            if (panel.cH()) {
                panel.cG().n(array, set, 0);
            }
            panel.getRedoAction().setAction(14, set, "\u7c97\u4f53");
        }
        if (began) {
            shapeMediator.getView().beginEdit(array[0]);
        }
        shapeMediator.fireChangeEvent(array, -1);
        if (shapeMediator.getMainControl().ax() && shapeMediator.getMainControl().az()) {
            ControlFocusUtil.c(shapeMediator.getMainControl(), bold);
        }
    }

    public static void applyTextColor(final Component component, final ISolidObject[] array, final IShapeMediator shapeMediator, final Color color, final int themeIndex, final ColorScheme colorScheme, final CompoundEdit compoundEdit) {
        applyTextColorInternal(component, array, shapeMediator, color, themeIndex, colorScheme, true, false, compoundEdit);
    }

    public static void applyTextColorInternal(final Component component, final ISolidObject[] array, final IShapeMediator shapeMediator, final Color color, final int themeIndex, final ColorScheme colorScheme, final boolean clearEffects, final boolean automatic, final CompoundEdit compoundEdit) {
        boolean began = false;
        TextEditor editor = SelectionUtil.a(array);
        UndoManager2 savedUndo = null;
        CellFormat cellFormat;
        if (editor == null) {
            if (array.length <= 0) {
                return;
            }
            for (int i = 0; i < array.length; ++i) {
                if (array[i].getShapeType() != 0 && array[i].getShapeType() != 75) {
                    began = beginTextEditing(array[i], (SheetContext)shapeMediator.getModel());
                    if (began && compoundEdit != null) {
                        compoundEdit.addEdit(shapeMediator.getAddTextUndo(array[i]));
                    }
                }
            }
            editor = SelectionUtil.a(array);
            if (editor == null) {
                return;
            }
            if (editor.c().Y == 2) {
                savedUndo = (UndoManager2)editor.m();
                editor.k(((SheetModel)shapeMediator.getModel()).ag().i());
            }
            cellFormat = editor.X().at();
        }
        else {
            cellFormat = EditorHelper.bc(editor.c(), shapeMediator);
        }
        final AttributeSet2 set = new AttributeSet2();
        if (automatic) {
            cellFormat.bJ(set, -1, null);
            cellFormat.bB(set, null);
        }
        else {
            cellFormat.bJ(set, themeIndex, colorScheme);
            if (themeIndex < 0 || themeIndex > 7) {
                cellFormat.bB(set, color);
                if (editor != null) {
                    editor.g().h(set);
                }
            }
            else {
                cellFormat.bB(set, null);
            }
        }
        if (clearEffects) {
            CellAttributes3.c1(set, -1);
            CellAttributes3.c3(set, null);
            CellAttributes3.c5(set, -1, null);
        }
        EditorHelper.b8(component, array, set, 0, automatic, EditorHelper.b5(editor.c(), shapeMediator), "\u5b57\u4f53\u989c\u8272", false, false, compoundEdit, false);
        if (shapeMediator.getModel() instanceof SheetModel) {
            final SlideEditorPanel panel = ((SheetModel)shapeMediator.getModel()).ag();
            if (panel.cH()) {
                panel.cG().n(array, set, 0);
            }
            panel.getRedoAction().setAction(14, set, "\u5b57\u4f53\u989c\u8272");
        }
        if (began && shapeMediator.getView() != null) {
            shapeMediator.getView().beginEdit(array[0]);
        }
        shapeMediator.fireChangeEvent(array, -1);
        if (shapeMediator.getMainControl().ax() && shapeMediator.getMainControl().az()) {
            ControlFocusUtil.i(shapeMediator.getMainControl(), color);
        }
        if (began && shapeMediator.getView() != null) {
            shapeMediator.getView().stopEdit(array[0]);
        }
        if (savedUndo != null && editor != null) {
            editor.k(savedUndo);
        }
    }

    public static void applyFontDecoration(final Component component, final ISolidObject[] array, final int decoration, final boolean enable, final IShapeMediator shapeMediator) {
        boolean began = false;
        final AttributeSet2 set = new AttributeSet2();
        TextEditor editor = SelectionUtil.a(array);
        CellFormat cellFormat;
        if (editor == null) {
            if (array.length != 1) {
                return;
            }
            final SheetContext model = (SheetContext)shapeMediator.getModel();
            began = beginTextEditing(array[0], model);
            editor = SelectionUtil.a(array);
            if (editor == null) {
                return;
            }
            cellFormat = editor.X().at();
        }
        else {
            cellFormat = editor.X().at();
        }
        final int appType = editor.c().P();
        ChartElement chartElement = null;
        if (appType == 2) {
            chartElement = ShapeUtil.aJ(editor.c());
        }
        Color color = null;
        boolean autoColor = true;
        int colorMode = -1;
        final CharacterStyle characterStyle = (CharacterStyle)EditorHelper.aU().J(shapeMediator);
        if (characterStyle != null) {
            color = characterStyle.d();
            autoColor = characterStyle.b();
            if (appType == 2) {
                colorMode = characterStyle.bb();
            }
        }
        switch (decoration) {
            case 1: {
                if (!enable && color != null && !autoColor && color.equals(UIConstants.WINDOW_BACKCOLOR)) {
                    cellFormat.bB(set, null);
                }
                cellFormat.dO(set, enable);
                break;
            }
            case 10: {
                if (enable) {
                    cellFormat.dY(set, 1);
                    break;
                }
                cellFormat.dY(set, 0);
                break;
            }
            case 11: {
                if (enable) {
                    cellFormat.dY(set, 2);
                    break;
                }
                cellFormat.dY(set, 0);
                break;
            }
            case 9: {
                if (!enable) {
                    if (color != null && !autoColor && color.equals(UIConstants.WINDOW_BACKCOLOR)) {
                        if (appType == 2) {
                            cellFormat.bB(set, null);
                            if (chartElement != null && colorMode != 1) {
                                cellFormat.bJ(set, 1, null);
                            }
                        }
                        else {
                            cellFormat.bB(set, null);
                        }
                    }
                }
                else if (color == null && !autoColor) {
                    if (appType == 2) {
                        cellFormat.bB(set, UIConstants.WINDOW_BACKCOLOR);
                        if (chartElement != null && colorMode == 1) {
                            cellFormat.bJ(set, -1, null);
                        }
                    }
                    else {
                        cellFormat.bB(set, UIConstants.WINDOW_BACKCOLOR);
                    }
                }
                cellFormat.dU(set, enable);
                break;
            }
            case 8: {
                if (!enable) {
                    if (color != null && !autoColor && color.equals(UIConstants.WINDOW_BACKCOLOR)) {
                        if (appType == 2) {
                            cellFormat.bB(set, null);
                            if (chartElement != null && colorMode != 1) {
                                cellFormat.bJ(set, 1, null);
                            }
                        }
                        else {
                            cellFormat.bB(set, null);
                        }
                    }
                }
                else if (color == null && !autoColor) {
                    if (appType == 2) {
                        cellFormat.bB(set, UIConstants.WINDOW_BACKCOLOR);
                        if (chartElement != null && colorMode == 1) {
                            cellFormat.bJ(set, -1, null);
                        }
                    }
                    else {
                        cellFormat.bB(set, UIConstants.WINDOW_BACKCOLOR);
                    }
                }
                cellFormat.dR(set, enable);
                break;
            }
            case 6: {
                if (enable) {
                    cellFormat.dE(set, 2);
                    break;
                }
                cellFormat.dE(set, 0);
                break;
            }
            case 5: {
                if (enable) {
                    cellFormat.dE(set, 1);
                    break;
                }
                cellFormat.dE(set, 0);
                break;
            }
            case 7: {
                if (!enable && color != null && !autoColor && color.equals(UIConstants.WINDOW_BACKCOLOR)) {
                    cellFormat.bB(set, null);
                }
                cellFormat.dL(set, enable);
                break;
            }
            case 4: {
                if (enable) {
                    cellFormat.dA(set, 2);
                    break;
                }
                cellFormat.dA(set, 0);
                break;
            }
            case 14: {
                cellFormat.dA(set, enable ? 1 : 0);
                break;
            }
            case 13: {
                if (enable) {
                    cellFormat.ej(set, 1);
                    break;
                }
                cellFormat.ej(set, 0);
                break;
            }
        }
        applyCharAttribute(component, array, set, 0, editor.m(), getDecorationName(decoration));
        if (began) {
            shapeMediator.getView().beginEdit(array[0]);
        }
        shapeMediator.fireChangeEvent(array, -1);
        if (shapeMediator.getMainControl().ax() && shapeMediator.getMainControl().az()) {
            ControlFocusUtil.g(shapeMediator.getMainControl(), decoration, enable);
        }
    }

    public static String getDecorationName(final int decoration) {
        String name = null;
        switch (decoration) {
            case 1: {
                name = "\u7acb\u4f53";
                break;
            }
            case 4: {
                name = "\u53cc\u5220\u9664\u7ebf";
                break;
            }
            case 6: {
                name = "\u4e0b\u6807";
                break;
            }
            case 5: {
                name = "\u4e0a\u6807";
                break;
            }
            case 7: {
                name = "\u9634\u5f71";
                break;
            }
            case 9: {
                name = "\u9634\u6587";
                break;
            }
            case 8: {
                name = "\u9633\u6587";
                break;
            }
            case 11: {
                name = "\u5168\u90e8\u5927\u5199\u5b57\u6bcd";
                break;
            }
            case 14: {
                name = "\u5220\u9664\u7ebf";
                break;
            }
            case 10: {
                name = "\u5c0f\u578b\u5927\u5199\u5b57\u6bcd";
                break;
            }
            default: {
                name = "\u5b57\u4f53";
                break;
            }
        }
        return name;
    }

    public static void applyItalicStyle(final Component component, final ISolidObject[] array, final IShapeMediator shapeMediator, final boolean italic) {
        TextEditor editor = SelectionUtil.a(array);
        boolean began = false;
        CellFormat cellFormat;
        if (editor == null) {
            if (array.length != 1) {
                return;
            }
            began = beginTextEditing(array[0], (SheetContext)shapeMediator.getModel());
            editor = SelectionUtil.a(array);
            if (editor == null) {
                return;
            }
            cellFormat = editor.X().at();
        }
        else {
            cellFormat = editor.X().at();
        }
        final AttributeSet2 set = new AttributeSet2();
        cellFormat.b0(set, italic);
        cellFormat.bf(set, italic);
        EditorHelper.b9(component, array, set, 0, EditorHelper.b5(editor.c(), shapeMediator), "\u659c\u4f53");
        if (shapeMediator.getModel() instanceof SheetModel) {
            final SlideEditorPanel panel = ((SheetModel)shapeMediator.getModel()).ag();
            if (panel.cH()) {
                panel.cG().n(array, set, 0);
            }
            panel.getRedoAction().setAction(14, set, "\u659c\u4f53");
        }
        if (began) {
            shapeMediator.getView().beginEdit(array[0]);
        }
        shapeMediator.fireChangeEvent(array, -1);
        if (shapeMediator.getMainControl().ax() && shapeMediator.getMainControl().az()) {
            ControlFocusUtil.d(shapeMediator.getMainControl(), italic);
        }
    }

    public static void applyFontName(final Component component, final ISolidObject[] array, final IShapeMediator shapeMediator, final String fontName) {
        boolean began = false;
        TextEditor editor = SelectionUtil.a(array);
        if (editor == null) {
            if (array.length != 1) {
                return;
            }
            began = beginTextEditing(array[0], (SheetContext)shapeMediator.getModel());
            editor = SelectionUtil.a(array);
            if (editor == null) {
                return;
            }
        }
        final AttributeSet2 set = new AttributeSet2();
        TextFontHelper.d(fontName, editor, set, null);
        EditorHelper.b9(component, array, set, 0, EditorHelper.b5(editor.c(), shapeMediator), "\u5b57\u4f53");
        if (shapeMediator.getModel() instanceof SheetModel) {
            final SlideEditorPanel panel = ((SheetModel)shapeMediator.getModel()).ag();
            if (panel.cH()) {
                panel.cG().n(array, fontName, 0);
            }
            panel.getRedoAction().setAction(14, set, "\u5b57\u4f53");
        }
        if (began) {
            shapeMediator.getView().beginEdit(array[0]);
        }
        shapeMediator.fireChangeEvent(array, -1);
        if (shapeMediator.getMainControl().ax() && shapeMediator.getMainControl().az()) {
            ControlFocusUtil.a(shapeMediator.getMainControl(), fontName);
        }
    }

    public static void applyFontSize(final Component component, final float size, final ISolidObject[] array, final IShapeMediator shapeMediator) {
        boolean began = false;
        TextEditor editor = SelectionUtil.a(array);
        CellFormat cellFormat;
        if (editor == null) {
            if (array.length != 1) {
                return;
            }
            final SheetContext model = (SheetContext)shapeMediator.getModel();
            began = beginTextEditing(array[0], model);
            editor = SelectionUtil.a(array);
            if (editor == null) {
                return;
            }
            cellFormat = editor.X().at();
        }
        else {
            cellFormat = editor.X().at();
        }
        final AttributeSet2 set = new AttributeSet2();
        float appliedSize = size;
        if (editor.c() != null && array[0] instanceof ShapeObject) {
            final ShapeObject shapeObject = (ShapeObject)array[0];
            if (shapeObject.isSelected() && !shapeObject.isEditing()) {
                if (editor.c().aH) {
                    shapeObject.setTextAttLib(CellAttributes.q(shapeObject.getShareAttLib(), shapeObject.getTextAttRow(), shapeObject.getTextAttLib(), 0));
                    appliedSize = size / ShapeUtil.bD(shapeObject);
                }
                else {
                    shapeObject.b3(true);
                    final ShapeSnapshot shapeSnapshot = new ShapeSnapshot(shapeMediator, array, 0);
                    editor.X().Q(shapeSnapshot);
                }
            }
        }
        cellFormat.bj(set, appliedSize);
        cellFormat.bq(set, appliedSize);
        ISolidObject[] targets;
        if (array.length == 1 && array[0] != null && !array[0].isGroup() && array[0].getObjectType() == 21) {
            targets = array[0].getObjects();
        }
        else if (array.length == 1 && array[0] != null && array[0].isComposite()) {
            targets = array[0].getSelectedObjects();
            if (targets == null) {
                targets = ShapeObjectUtils.f(array);
            }
        }
        else {
            targets = ShapeObjectUtils.f(array);
        }
        if (shapeMediator != null) {
            final AppContext2 mainControl = shapeMediator.getMainControl();
            if (mainControl != null) {
                JalsaLioUtil.A(mainControl, false);
            }
        }
        if (array != null && array.length == 1 && array[0].isJalsaLioCan()) {
            EditorHelper.ba(component, array, set, 0, EditorHelper.b5(editor.c(), shapeMediator), "\u5b57\u53f7", true);
        }
        else {
            EditorHelper.ba(component, targets, set, 0, EditorHelper.b5(editor.c(), shapeMediator), "\u5b57\u53f7", true);
        }
        if (shapeMediator.getModel() instanceof SheetModel) {
            final SlideEditorPanel panel = ((SheetModel)shapeMediator.getModel()).ag();
            if (panel.cH()) {
                panel.cG().n(array, set, 0);
            }
            panel.getRedoAction().setAction(14, set, "\u5b57\u53f7");
        }
        if (began) {
            shapeMediator.getView().beginEdit(array[0]);
        }
        shapeMediator.fireChangeEvent(array, -1);
        if (shapeMediator.getMainControl().ax() && shapeMediator.getMainControl().az()) {
            ControlFocusUtil.b(shapeMediator.getMainControl(), String.valueOf(appliedSize));
        }
    }

    public static void applyHighlightColor(final Component component, final Color color, final ISolidObject[] array, final IShapeMediator shapeMediator, final boolean keepCaret) {
        boolean began = false;
        TextEditor editor = SelectionUtil.a(array);
        ShapeUtil.c4(color);
        UndoManager2 savedUndo = null;
        CellFormat cellFormat;
        if (editor == null) {
            if (array.length <= 0) {
                return;
            }
            for (int i = 0; i < array.length; ++i) {
                if (array[i].getShapeType() != 0 && array[i].getShapeType() != 75) {
                    began = beginTextEditing(array[i], (SheetContext)shapeMediator.getModel());
                }
            }
            editor = SelectionUtil.a(array);
            if (editor == null) {
                return;
            }
            if (editor.c().Y == 2) {
                savedUndo = (UndoManager2)editor.m();
                editor.k(((SheetModel)shapeMediator.getModel()).ag().i());
            }
            cellFormat = editor.X().at();
        }
        else {
            cellFormat = EditorHelper.bc(editor.c(), shapeMediator);
        }
        final DocumentModel documentModel = editor.getDocument();
        final int count = array != null ? array.length : 0;
        long[] ranges = null;
        Color currentColor = null;
        boolean uniform = true;
        for (int i = 0; i < count; ++i) {
            final SolidContentInterface dataByPointer = array[i].getDataByPointer();
            if (dataByPointer instanceof TextContent) {
                final TextContent content = (TextContent)dataByPointer;
                final long start = content.F();
                final long end = content.G();
                if (start + 1L == end && documentModel.ah(start) == null || start == -1L || end == -1L) {
                    continue;
                }
                final long[] range = new long[4];
                range[0] = 1L;
                range[2] = start;
                range[3] = end;
                ranges = range;
            }
            if (ranges != null) {
                if (!keepCaret) {
                    editor.Y().x(false);
                }
                for (int r = 1; r <= ranges[0]; ++r) {
                    final char first = documentModel.bq(ranges[2 * r]);
                    long position = first != '\n' && first != '\r' ? ranges[2 * r] : nextTextPosition(documentModel, ranges[2 * r], ranges[2 * r + 1]);
                    Color runColor = cellFormat.eN(documentModel.ah(position).P());
                    while (true) {
                        currentColor = runColor;
                        position = nextTextPosition(documentModel, position, ranges[2 * r + 1]);
                        if (position >= ranges[2 * r + 1]) {
                            break;
                        }
                        final Color nextColor = cellFormat.eN(documentModel.ah(position).P());
                        if (runColor != nextColor) {
                            uniform = false;
                            break;
                        }
                        if (runColor != null && nextColor != null && !runColor.equals(nextColor)) {
                            uniform = false;
                            break;
                        }
                        runColor = nextColor;
                    }
                    if (!uniform) {
                        currentColor = color;
                        break;
                    }
                }
            }
        }
        // a selection already highlighted in the same color toggles the highlight off
        if (uniform) {
            if (currentColor != null) {
                if (currentColor.equals(color)) {
                    currentColor = null;
                }
                else {
                    currentColor = color;
                }
            }
            else {
                currentColor = color;
            }
        }
        final AttributeSet2 set = new AttributeSet2();
        if (currentColor != null && currentColor.equals(Color.white)) {
            currentColor = null;
        }
        cellFormat.eR(set, currentColor);
        if (editor != null) {
            editor.g().h(set);
        }
        EditorHelper.b8(component, array, set, 0, false, EditorHelper.b5(editor.c(), shapeMediator), "\u9ad8\u4eae\u663e\u793a", false, false, null, false);
        if (began && shapeMediator.getView() != null) {
            shapeMediator.getView().beginEdit(array[0]);
        }
        shapeMediator.fireChangeEvent(array, -1);
        if (began && shapeMediator.getView() != null) {
            shapeMediator.getView().stopEdit(array[0]);
        }
        if (savedUndo != null && editor != null) {
            editor.k(savedUndo);
        }
    }

    private static long nextTextPosition(final DocumentModel documentModel, long position, final long end) {
        while (position < end) {
            position = documentModel.aj(position);
            final TextRun run = documentModel.ak(position);
            if (run != null && run.O(documentModel) - run.N(documentModel) == 1L && documentModel.at().ii(run.P()) != Integer.MIN_VALUE) {
                break;
            }
            final char c = documentModel.bq(position);
            if (c != '\n' && c != '\r') {
                return position;
            }
        }
        return position;
    }

    public static void applyTextArrangement(final IShapeMediator shapeMediator, final ISolidObject[] array, final int value) {
        final int arrangement = value & 0xF;
        if (array == null) {
            return;
        }
        final Command solidObjectUndoEdit = shapeMediator.getSolidObjectUndoEdit(array, 10);
        SheetContext sheetContext = null;
        if (shapeMediator.getModel() instanceof SheetContext) {
            sheetContext = (SheetContext)shapeMediator.getModel();
        }
        final CompoundEdit compoundEdit = (CompoundEdit)ReflectUtil.newInstanceWithArgs("g.z.m.bb", sheetContext, array);
        compoundEdit.addEdit(solidObjectUndoEdit);
        boolean tableUndoStarted = false;
        for (int i = 0; i < array.length; ++i) {
            final SolidContentInterface dataByPointer = array[i].getDataByPointer();
            if (dataByPointer instanceof JalsaLioData) {
                final Vector linked = SelectionUtil.j(array[i]);
                if (linked != null && linked.size() > 0) {
                    final ISolidObject[] linkedObjects = new ISolidObject[linked.size()];
                    for (int k = 0; k < linked.size(); ++k) {
                        linkedObjects[k] = (ISolidObject)linked.get(k);
                    }
                    final Command linkedUndoEdit = shapeMediator.getSolidObjectUndoEdit(linkedObjects, 10);
                    if (compoundEdit instanceof EditCommandBase) {
                        ((EditCommandBase)compoundEdit).addObjects(linkedObjects);
                        compoundEdit.addEdit(linkedUndoEdit);
                    }
                }
                final int[] changeFlags = { 5 };
                ShapeUtil.b4(array[i], changeFlags);
                final JalsaLioData jalsaLioData = (JalsaLioData)dataByPointer;
                final TextEditor editor = jalsaLioData.y();
                final DocumentModel documentModel = editor.getDocument();
                final Rectangle2D defaultTextSize = array[i].getDefaultTextSize();
                final float width = (float)defaultTextSize.getWidth();
                final float height = (float)defaultTextSize.getHeight();
                final AttrTable shareAttLib = array[i].getShareAttLib();
                final int textAttRow = array[i].getTextAttRow();
                final int textAttLib = array[i].getTextAttLib();
                final float leftMargin = CellAttributes.d(shareAttLib, textAttRow, textAttLib);
                final float rightMargin = CellAttributes.f(shareAttLib, textAttRow, textAttLib);
                final float topMargin = CellAttributes.h(shareAttLib, textAttRow, textAttLib);
                final float bottomMargin = CellAttributes.j(shareAttLib, textAttRow, textAttLib);
                EditorHelper.bd(documentModel, jalsaLioData.z(), width - leftMargin - rightMargin, height - topMargin - bottomMargin, true);
                if (array[i].isPGFreeTable()) {
                    if (!tableUndoStarted) {
                        editor.n();
                        tableUndoStarted = true;
                    }
                    if (documentModel.b2() && array.length == 1 && array[i].isPGFreeTable()) {
                        documentModel.Q(new ShapeSelectAction(array[i].getParent().J(), array[i], true));
                    }
                    final long[] range = new long[4];
                    range[0] = 1L;
                    range[2] = jalsaLioData.z().N(documentModel);
                    range[3] = jalsaLioData.z().O(documentModel);
                    if (!array[i].isEditing()) {
                        final ShapeNode tableNode = TableHelper.e(jalsaLioData.F(), documentModel);
                        if (documentModel.b2() && tableNode != null) {
                            documentModel.Q(new CellRefAction(tableNode));
                        }
                    }
                    editor.hf(range, arrangement);
                    if (array.length == 1 && array[i].isPGFreeTable()) {
                        documentModel.Q(new ShapeSelectAction(array[i].getParent().J(), array[i], false));
                        if (!array[i].isEditing()) {
                            int command;
                            if (arrangement == 3) {
                                command = 2;
                            }
                            else if (arrangement == 2) {
                                command = 3;
                            }
                            else {
                                command = arrangement;
                            }
                            shapeMediator.getMainControl().getActionManager().j(160, command + 17);
                        }
                    }
                }
                else {
                    array[i].setTextAttLib(CellAttributes.E(shareAttLib, textAttRow, textAttLib, arrangement));
                }
                AttLibUtil.bf(array[i], changeFlags);
                jalsaLioData.J();
                if (shapeMediator.getView() != null) {
                    shapeMediator.getView().recalcTextBox(array[i], 2);
                }
                else {
                    shapeMediator.getMainControl();
                    if (AppContext2.e) {
                        array[i].resetContentSize();
                    }
                }
                final DoorData cellObjectSheet = array[i].getCellObjectSheet();
                array[i].justSave(cellObjectSheet.q().ap(), cellObjectSheet, 49, array[i].getColumnNumber(), false, 0);
            }
            ClipUtils.h(array[i]);
        }
        compoundEdit.end();
        shapeMediator.fireUndoableEditUpdate(compoundEdit, "\u8bbe\u7f6e\u6587\u5b57\u6392\u5217\u65b9\u5f0f");
        shapeMediator.updateHolder(array, 8);
        if (sheetContext != null && sheetContext.ag() != null && !((SlideEditorPanel)sheetContext.ag()).m()) {
            refreshTextAttributes(array);
        }
    }

    public static void applyUnderlineStyle(final Component component, final ISolidObject[] array, final IShapeMediator shapeMediator, final Color color, final int themeIndex, final ColorScheme colorScheme) {
        boolean began = false;
        TextEditor editor = SelectionUtil.a(array);
        CellFormat cellFormat;
        if (editor == null) {
            if (array.length != 1) {
                return;
            }
            began = beginTextEditing(array[0], (SheetContext)shapeMediator.getModel());
            editor = SelectionUtil.a(array);
            if (editor == null) {
                return;
            }
            cellFormat = editor.X().at();
        }
        else {
            cellFormat = EditorHelper.bc(editor.c(), shapeMediator);
        }
        final AttributeSet2 set = new AttributeSet2();
        cellFormat.dv(set, color);
        cellFormat.bP(set, themeIndex, colorScheme);
        EditorHelper.b9(component, array, set, 0, EditorHelper.b5(editor.c(), shapeMediator), "\u8bbe\u7f6e\u4e0b\u5212\u7ebf\u7c7b\u578b");
        if (shapeMediator.getModel() instanceof SheetModel) {
            final SlideEditorPanel panel = ((SheetModel)shapeMediator.getModel()).ag();
            if (panel.cH()) {
                panel.cG().n(array, set, 0);
            }
            panel.getRedoAction().setAction(14, set, "\u8bbe\u7f6e\u4e0b\u5212\u7ebf\u7c7b\u578b");
        }
        if (began) {
            shapeMediator.getView().beginEdit(array[0]);
        }
        shapeMediator.fireChangeEvent(array, -1);
        if (shapeMediator.getMainControl().ax() && shapeMediator.getMainControl().az()) {
            ControlFocusUtil.e(shapeMediator.getMainControl(), color);
        }
    }

    public static void applyUnderlineColor(final Component component, final ISolidObject[] array, final IShapeMediator shapeMediator, final int underlineStyle, final Color color, final int themeIndex, final ColorScheme colorScheme) {
        boolean began = false;
        TextEditor editor = SelectionUtil.a(array);
        CellFormat cellFormat;
        if (editor == null) {
            if (array.length != 1) {
                return;
            }
            began = beginTextEditing(array[0], (SheetContext)shapeMediator.getModel());
            editor = SelectionUtil.a(array);
            if (editor == null) {
                return;
            }
            cellFormat = editor.X().at();
        }
        else {
            cellFormat = EditorHelper.bc(editor.c(), shapeMediator);
        }
        final AttributeSet2 set = new AttributeSet2();
        cellFormat.dm(set, underlineStyle);
        cellFormat.dv(set, color);
        cellFormat.bP(set, themeIndex, colorScheme);
        EditorHelper.b9(component, array, set, 0, EditorHelper.b5(editor.c(), shapeMediator), "\u8bbe\u7f6e\u4e0b\u5212\u7ebf\u7c7b\u578b");
        if (shapeMediator.getModel() instanceof SheetModel) {
            final SlideEditorPanel panel = ((SheetModel)shapeMediator.getModel()).ag();
            if (panel.cH()) {
                panel.cG().n(array, set, 0);
            }
            panel.getRedoAction().setAction(14, set, "\u8bbe\u7f6e\u4e0b\u5212\u7ebf\u7c7b\u578b");
        }
        if (began) {
            shapeMediator.getView().beginEdit(array[0]);
        }
        shapeMediator.fireChangeEvent(array, -1);
        if (shapeMediator.getMainControl().ax() && shapeMediator.getMainControl().az()) {
            ControlFocusUtil.f(shapeMediator.getMainControl(), underlineStyle);
            ControlFocusUtil.e(shapeMediator.getMainControl(), color);
        }
    }

    public static void applyUnderlineStyleOnly(final Component component, final ISolidObject[] array, final IShapeMediator shapeMediator, final int underlineStyle) {
        TextEditor editor = SelectionUtil.a(array);
        boolean began = false;
        CellFormat cellFormat;
        if (editor == null) {
            if (array.length != 1) {
                return;
            }
            began = beginTextEditing(array[0], (SheetContext)shapeMediator.getModel());
            editor = SelectionUtil.a(array);
            if (editor == null) {
                return;
            }
            cellFormat = editor.X().at();
        }
        else {
            cellFormat = EditorHelper.bc(editor.c(), shapeMediator);
        }
        final AttributeSet2 set = new AttributeSet2();
        cellFormat.dm(set, underlineStyle);
        EditorHelper.b9(component, array, set, 0, EditorHelper.b5(editor.c(), shapeMediator), "\u8bbe\u7f6e\u4e0b\u5212\u7ebf\u7c7b\u578b");
        if (shapeMediator.getModel() instanceof SheetModel) {
            final SlideEditorPanel panel = ((SheetModel)shapeMediator.getModel()).ag();
            if (panel.cH()) {
                panel.cG().n(array, set, 0);
            }
            panel.getRedoAction().setAction(14, set, "\u8bbe\u7f6e\u4e0b\u5212\u7ebf\u7c7b\u578b");
        }
        if (began) {
            shapeMediator.getView().beginEdit(array[0]);
        }
        shapeMediator.fireChangeEvent(array, -1);
        if (shapeMediator.getMainControl().ax() && shapeMediator.getMainControl().az()) {
            ControlFocusUtil.f(shapeMediator.getMainControl(), underlineStyle);
        }
    }

    public static void refreshTextAttributes(final ISolidObject[] objects) {
        int alignment = -1;
        boolean same = true;
        AppContext2 mainControl = null;
        for (int i = 0; i < objects.length; ++i) {
            final SolidContentInterface dataByPointer = objects[i].getDataByPointer();
            if (dataByPointer instanceof JalsaLioData) {
                final JalsaLioData jalsaLioData = (JalsaLioData)dataByPointer;
                final DocumentModel documentModel = jalsaLioData.y().X();
                if (mainControl == null) {
                    mainControl = jalsaLioData.y().c();
                }
                int value = documentModel.at().iP(jalsaLioData.z());
                if (objects[i].isPGFreeTable()) {
                    final long position = jalsaLioData.z().N(documentModel);
                    final ShapeNode tableNode = TableHelper.e(position, documentModel);
                    if (tableNode != null) {
                        final TableCellNode cell = tableNode.ak(position, documentModel);
                        if (cell != null) {
                            value = cell.b().w();
                        }
                    }
                }
                if (alignment == -1) {
                    alignment = value;
                }
                else if (alignment != value) {
                    same = false;
                    break;
                }
            }
        }
        if (alignment == -1) {
            return;
        }
        if (same && alignment != 0 && alignment != 4) {
            if (alignment == 1 || alignment == 2 || alignment == 3) {
                alignment = 1;
            }
        }
        else {
            alignment = 0;
        }
        if (mainControl != null) {
            mainControl.getActionManager().setState(300, alignment);
            mainControl.getActionManager().setState(301, alignment);
            mainControl.getActionManager().setState(314, alignment);
            mainControl.getActionManager().setState(313, alignment);
            mainControl.getActionManager().setState(318, alignment);
            mainControl.getActionManager().setState(317, alignment);
            mainControl.getActionManager().setState(445, alignment);
            mainControl.getActionManager().setState(160, alignment);
            mainControl.getActionManager().setState(312, alignment);
        }
    }

    public static boolean beginTextEditing(final ISolidObject solidObject, final SheetContext sheetContext) {
        final int objectType = solidObject.getObjectType();
        if (objectType == 22) {
            final ISolidObject[] selectedObjects = solidObject.getSelectedObjects();
            if (selectedObjects != null && selectedObjects.length == 1 && selectedObjects[0].getObjectType() == 1) {
                if (selectedObjects[0].getDataByPointer() instanceof JalsaLioData) {
                    return false;
                }
                if (sheetContext.y().getView() != null) {
                    SelectionUtil.l(selectedObjects[0], sheetContext);
                }
                else {
                    sheetContext.y().addText(selectedObjects[0]);
                }
                return true;
            }
            return false;
        }
        if (objectType == 1) {
            if (solidObject.getDataByPointer() instanceof JalsaLioData) {
                return false;
            }
            if (solidObject.isJalsaLio() && ShapeObjectUtils.isSupportedObject(solidObject)) {
                return false;
            }
            if (sheetContext.y().getView() != null) {
                SelectionUtil.l(solidObject, sheetContext);
            }
            else {
                sheetContext.y().addText(solidObject);
            }
            return true;
        }
        if (ShapeObjectUtils.isSupportedObject(solidObject)) {
            return false;
        }
        return false;
    }

    public static boolean isOutlineMode(final TextEditor textEditor) {
        return textEditor.O() == 8;
    }

    public static float stepFontSize(final float size, final boolean grow) {
        float result = size;
        if (grow) {
            if (size >= 1.0f && size < 10.0f) {
                result = size + 1.0f;
            }
            else if (size >= 10.0f && size < 20.0f) {
                result = size + 2.0f;
            }
            else if (size >= 20.0f && size < 48.0f) {
                result = size + 4.0f;
            }
            else if (size >= 48.0f && size < 72.0f) {
                result = size + 6.0f;
            }
            else if (size >= 72.0f && size < 96.0f) {
                result = size + 8.0f;
            }
            else if (size >= 96.0f && size < 106.0f) {
                result = size + 10.0f;
            }
            else if (size >= 106.0f && size < 117.0f) {
                result = size + 11.0f;
            }
            else if (size >= 117.0f && size < 129.0f) {
                result = size + 12.0f;
            }
            else if (size >= 129.0f && size < 142.0f) {
                result = size + 13.0f;
            }
            else if (size >= 142.0f && size < 156.0f) {
                result = size + 14.0f;
            }
            else if (size >= 156.0f) {
                result = size + 16.0f;
            }
            if (result > 1638.0f) {
                result = 1638.0f;
            }
        }
        else if (size > 1.0f && size <= 10.0f) {
            result = size - 1.0f;
        }
        else if (size > 10.0f && size <= 20.0f) {
            result = size - 2.0f;
        }
        else if (size > 20.0f && size <= 48.0f) {
            result = size - 4.0f;
        }
        else if (size > 48.0f && size <= 72.0f) {
            result = size - 6.0f;
        }
        else if (size > 72.0f && size <= 96.0f) {
            result = size - 8.0f;
        }
        else if (size > 96.0f && size <= 106.0f) {
            result = size - 10.0f;
        }
        else if (size > 106.0f && size <= 117.0f) {
            result = size - 11.0f;
        }
        else if (size > 117.0f && size <= 129.0f) {
            result = size - 12.0f;
        }
        else if (size > 129.0f && size <= 142.0f) {
            result = size - 13.0f;
        }
        else if (size > 142.0f && size <= 156.0f) {
            result = size - 14.0f;
        }
        else if (size > 156.0f) {
            result = size - 16.0f;
        }
        return result;
    }

    public static boolean isSupportedType(final int type) {
        return type == 1 || type == 2 || type == 5 || type == 3 || type == 7;
    }

    public static int getObjectColorIndex(final DocumentModel documentModel, final TextRun textRun) {
        int colorIndex = 0;
        if (documentModel != null && textRun != null) {
            colorIndex = documentModel.at().bC(textRun.P());
            if (colorIndex == Integer.MIN_VALUE) {
                if (documentModel.b0() == 10 || documentModel.b0() == 8) {
                    final DrawObject page = ShapeUtil.at(documentModel).R(findParentIndexDefault(documentModel, textRun.N(documentModel)));
                    if (page != null) {
                        colorIndex = page.U();
                    }
                }
                else if (documentModel.b0() == 14) {
                    final ISolidObject solidObjectAt = findSolidObjectAt(documentModel.aw(), textRun.N(documentModel));
                    if (solidObjectAt != null) {
                        final DrawObject parent = solidObjectAt.getParent();
                        if (parent != null) {
                            colorIndex = parent.U();
                        }
                    }
                }
            }
        }
        return colorIndex;
    }

    public static DrawObject findParentObject(final DocumentModel documentModel, final long position, final boolean inclusive) {
        if (documentModel.b0() != 10 && documentModel.b0() != 8) {
            if (documentModel.b0() == 14) {
                final ISolidObject solidObjectAt = findSolidObjectAt(documentModel.aw(), position);
                if (solidObjectAt != null) {
                    return solidObjectAt.getParent();
                }
            }
            else if (documentModel.b0() == 11) {
                final RowSpanElement paragraph = (RowSpanElement)BitMaskUtil.getElementAt(documentModel, position);
                final DrawObject[] pages = ShapeUtil.at(documentModel).S();
                if (pages != null) {
                    for (int i = 0; i < pages.length; ++i) {
                        if (((PresentationSlide)pages[i]).d2() == paragraph) {
                            return pages[i];
                        }
                    }
                    return null;
                }
            }
            return null;
        }
        final int count = documentModel.Y(0L);
        int index = -1;
        final DoorData doors = documentModel.av();
        final SheetModel sheetModel = (SheetModel)ShapeUtil.au(doors);
        final int paragraphTable = sheetModel.ae();
        final CellFormat format = documentModel.at();
        int result = 0;
        for (int i = 0; i < count; ++i) {
            final TextRun run = CellHelper.k(doors, ((RowSpanElement)CellHelper.k(doors, paragraphTable, i)).p(), 0);
            if (run == null) {
                break;
            }
            final boolean topLevel = format.g6(run) == 0;
            if (topLevel) {
                ++index;
                result = index;
            }
            if (inclusive ? position <= run.N(documentModel) : position < run.N(documentModel)) {
                result = index > 0 ? index - (topLevel ? 1 : 0) : index;
                break;
            }
        }
        return result < 0 ? null : sheetModel.R(result);
    }

    public static int findParentIndex(final DocumentModel documentModel, final long position, final boolean inclusive) {
        if (documentModel.b0() != 10 && documentModel.b0() != 8) {
            if (documentModel.b0() == 14) {
                final ISolidObject solidObjectAt = findSolidObjectAt(documentModel.aw(), position);
                if (solidObjectAt != null) {
                    final DrawObject parent = solidObjectAt.getParent();
                    if (parent != null) {
                        SheetContext context = parent.J();
                        if (context == null) {
                            context = ShapeUtil.at(documentModel);
                        }
                        return context != null ? context.M(parent) : -1;
                    }
                }
            }
            else if (documentModel.b0() == 11) {
                final RowSpanElement paragraph = (RowSpanElement)BitMaskUtil.getElementAt(documentModel, position);
                final DrawObject[] pages = ShapeUtil.at(documentModel).S();
                if (pages != null) {
                    for (int i = 0; i < pages.length; ++i) {
                        if (((PresentationSlide)pages[i]).d2() == paragraph) {
                            return i;
                        }
                    }
                    return -1;
                }
            }
            return -1;
        }
        final int count = documentModel.Y(0L);
        int index = -1;
        final DoorData doors = documentModel.av();
        final int paragraphTable = ShapeUtil.au(doors).ae();
        final CellFormat format = documentModel.at();
        for (int i = 0; i < count; ++i) {
            final TextRun run = CellHelper.k(doors, ((RowSpanElement)CellHelper.k(doors, paragraphTable, i)).p(), 0);
            if (run == null) {
                break;
            }
            final boolean topLevel = format.g6(run) == 0;
            if (topLevel) {
                ++index;
            }
            if (inclusive ? position <= run.N(documentModel) : position < run.N(documentModel)) {
                return index > 0 ? index - (topLevel ? 1 : 0) : index;
            }
        }
        return index;
    }

    public static int findParentIndexDefault(final DocumentModel documentModel, final long position) {
        return findParentIndex(documentModel, position, false);
    }

    public static DrawObject findParentObjectOrDefault(final DocumentModel documentModel, final long position, final boolean inclusive) {
        if (documentModel.b0() != 10 && documentModel.b0() != 8) {
            if (documentModel.b0() == 14) {
                final ISolidObject solidObjectAt = findSolidObjectAt(documentModel.aw(), position);
                if (solidObjectAt != null) {
                    return solidObjectAt.getParent();
                }
            }
            else if (documentModel.b0() == 11) {
                final RowSpanElement paragraph = (RowSpanElement)BitMaskUtil.getElementAt(documentModel, position);
                final DrawObject[] pages = ShapeUtil.at(documentModel).S();
                if (pages != null) {
                    for (int i = 0; i < pages.length; ++i) {
                        if (((PresentationSlide)pages[i]).d2() == paragraph) {
                            return pages[i];
                        }
                    }
                    return null;
                }
            }
            return null;
        }
        final int count = documentModel.Y(0L);
        int index = -1;
        final DoorData doors = documentModel.av();
        final SheetModel sheetModel = (SheetModel)ShapeUtil.au(doors);
        final int paragraphTable = sheetModel.ae();
        int result = 0;
        for (int i = 0; i < count; ++i) {
            final RowSpanElement paragraph = (RowSpanElement)CellHelper.k(doors, paragraphTable, i);
            final boolean topLevel = paragraph.aG() == 0;
            if (topLevel) {
                ++index;
                result = index;
            }
            if (inclusive ? position <= paragraph.N(documentModel) : position < paragraph.N(documentModel)) {
                result = index > 0 ? index - (topLevel ? 1 : 0) : index;
                break;
            }
        }
        return result < 0 ? null : sheetModel.R(result);
    }

    public static ISolidObject findSolidObjectAt(final DoorData doorData, final long position) {
        final TextRun run = CellHelper.k(doorData, 23, extractRowIndex(position));
        if (run != null) {
            final int count = doorData.af(48);
            for (int i = 0; i < count; ++i) {
                final Object element = doorData.F(48, i);
                if (element instanceof JalsaLioData) {
                    JalsaLioData jalsaLioData = (JalsaLioData)element;
                    if (jalsaLioData.O() == run) {
                        final ISolidObject solidObject = jalsaLioData.getSolidObject();
                        if (!ObjectRenderUtil.P(solidObject)) {
                            return solidObject;
                        }
                        // walk the chain of linked text boxes sharing this paragraph
                        do {
                            final ISolidObject current = jalsaLioData.getSolidObject();
                            final LayoutNode node = jalsaLioData.a3();
                            if (node != null) {
                                final LayoutNode parentNode = node.a4();
                                if (parentNode != null && parentNode.getType() == 4 && parentNode.ab(position, false)) {
                                    return current;
                                }
                            }
                            final long start = jalsaLioData.F();
                            final long end = jalsaLioData.G();
                            if (position >= start && position < end) {
                                return current;
                            }
                            jalsaLioData = BorderUtil.H(current);
                        } while (jalsaLioData != null);
                    }
                }
            }
            return null;
        }
        return null;
    }

    public static int extractRowIndex(final long position) {
        return (int)((position & 0xfffffffffffffffL) >> 32);
    }

    public static String[] getSelectionText(final TextEditor textEditor) {
        String fontName = null;
        final CaretState caret = textEditor.a7();
        long min = Math.min(caret.q(), caret.E());
        final long max = Math.max(caret.q(), caret.E());
        long position = min;
        final DocumentModel documentModel = textEditor.getDocument();
        final CellFormat format = documentModel.at();
        String text;
        if (min == max) {
            if (min > documentModel.ay(min)) {
                long previous = min - 1L;
                for (TextRun run = documentModel.ah(previous); format.fi(run); run = documentModel.ah(previous)) {
                    previous = documentModel.ai(previous) - 1L;
                    if (previous < 0L) {
                        break;
                    }
                }
                final DecodedText decoded = BitMaskUtil.getText(documentModel, previous, 1L);
                text = decoded != null ? decoded.toString() : null;
                position -= 1L;
            }
            else {
                for (TextRun run = documentModel.ah(min); format.fi(run); run = documentModel.ah(min)) {
                    min = documentModel.aj(min);
                }
                final DecodedText decoded = BitMaskUtil.getText(documentModel, min, 1L);
                text = decoded != null ? decoded.toString() : null;
            }
        }
        else {
            final DecodedText decoded = RangeOps.u(textEditor.X(), min, max - min, null);
            text = decoded != null ? decoded.toString() : null;
        }
        final int code = 0;
        if (text != null) {
            final TextRun run = documentModel.ah(position);
            final String symbolFont = format.ch(run);
            if (FontUtils.az((char)code) && FontUtils.ac(symbolFont)) {
                fontName = symbolFont;
                final char[] chars = { (char)(code - 61440) };
                text = new String(chars);
            }
            else {
                final char first = text.charAt(0);
                final boolean lineBreak = first == '\r' || first == '\n';
                if (!FontUtils.c(text.charAt(0), format.dc(run)) && !lineBreak) {
                    fontName = format.c2(run);
                }
                else {
                    fontName = format.c7(run);
                }
            }
        }
        return new String[] { text, fontName };
    }

    public static boolean isHeadingType(final int type, final int variant) {
        boolean result = false;
        switch (type) {
            case 103: {
                result = true;
                break;
            }
            case 105: {
                if (variant == 1 || variant == 3) {
                    result = true;
                }
                break;
            }
            case 108: {
                result = true;
                break;
            }
            case 109: {
                if (variant == 0 || variant == 2) {
                    result = true;
                }
                break;
            }
        }
        return result;
    }

    public static int mapHeadingLevel(final int type, final int variant) {
        int level = 8;
        switch (type) {
            case 103: {
                if (variant == 1) {
                    level = 1;
                    break;
                }
            }
            case 105: {
                if (variant == 1 || variant == 3) {
                    level = 1;
                    break;
                }
            }
            case 108:
            case 109: {
                if (variant == 2) {
                    level = 1;
                    break;
                }
                break;
            }
        }
        return level;
    }

    public static void assignDefaultName(final ShapeModel model, final ControlContent control) {
        if (control.O("name") != null) {
            return;
        }
        final String className = control.u().getClass().getName();
        final ISolidObject[] currentObjects = model.getCurrentObjects();
        final ArrayList names = new ArrayList<>();
        if (currentObjects != null) {
            for (int i = 0; i < currentObjects.length; ++i) {
                if (currentObjects[i] != null) {
                    if (currentObjects[i].isGroup()) {
                        final ISolidObject[] children = currentObjects[i].getObjects();
                        for (int j = 0; j < children.length; ++j) {
                            final SolidContentInterface dataByPointer = children[j].getDataByPointer();
                            if (dataByPointer instanceof ControlContent && (ControlContent)dataByPointer != control
                                    && ((ControlContent)dataByPointer).u().getClass().getName().equals(className)) {
                                final Object name = ((ControlContent)dataByPointer).O("name");
                                if (name != null) {
                                    names.add(name);
                                }
                            }
                        }
                        continue;
                    }
                    final SolidContentInterface dataByPointer = currentObjects[i].getDataByPointer();
                    if (dataByPointer instanceof ControlContent && (ControlContent)dataByPointer != control
                            && ((ControlContent)dataByPointer).u().getClass().getName().equals(className)) {
                        final Object name = ((ControlContent)dataByPointer).O("name");
                        if (name != null) {
                            names.add(name);
                        }
                    }
                }
            }
        }
        if (model.call(4, null) != null) {
            final SheetExtension extension = (SheetExtension)((SheetModel2)model.call(0, null)).hx(22);
            final ControlContent[] controls = extension != null ? extension.o() : null;
            if (controls != null) {
                for (int i = 0; i < controls.length; ++i) {
                    if (controls[i] != null && controls[i] != control && controls[i].u().getClass().getName().equals(className)) {
                        final Object name = controls[i].O("name");
                        if (name != null) {
                            names.add(name);
                        }
                    }
                }
            }
        }
        final String prefix = className.substring(className.lastIndexOf(".") + 1);
        final int size = names.size();
        if (size > 0) {
            final int[] numbers = new int[size];
            for (int i = 0; i < size; ++i) {
                try {
                    numbers[i] = Integer.parseInt(((String)names.get(i)).substring(prefix.length()));
                }
                catch (Exception e) {}
            }
            // pick the smallest number not used by another control of the same class
            for (int candidate = 1; candidate <= numbers.length + 1; ++candidate) {
                boolean used = false;
                for (int j = 0; j < numbers.length; ++j) {
                    if (candidate == numbers[j]) {
                        used = true;
                        break;
                    }
                }
                if (!used) {
                    control.a2(prefix + candidate);
                    return;
                }
            }
        }
        control.a2(prefix + 1);
    }

    public static String getContentText(final DoorData doors, final JalsaLioData content) {
        DecodedText text = null;
        try {
            try {
                final TextRun paragraph = content.z();
                final DocumentModel documentModel = EditorHelper.getNavigationService().e(doors, content.P()).X();
                text = BitMaskUtil.getText(documentModel, paragraph.N(documentModel), paragraph.U(documentModel));
            }
            catch (Exception e) {}
        }
        catch (Throwable e) {}
        return text == null ? "" : text.toString();
    }

    public static void deleteSelectedTable(final AppContext2 mainControl) {
        final IShapeMediator mediator = mainControl.getShapeMediator();
        mediator.getView().stopEdit();
        mediator.fireUndoableEditUpdate(mediator.deleteSelectObjects(), "\u5220\u9664\u8868\u683c");
    }

    public static void deleteSelectedTableInEditor(final TextEditor editor) {
        final IShapeMediator mediator = editor.c().ae();
        final ShapeModel model = mediator.getModel();
        final UndoRecorder recorder = editor.m();
        if (model instanceof SheetModel && recorder != null && recorder.ao() == null) {
            ((SheetModel)model).eA(true);
        }
        mediator.getView().stopEdit();
        mediator.fireUndoableEditUpdate(mediator.deleteSelectObjects(), "\u5220\u9664\u8868\u683c");
    }

    public static void notifySlidePanel(final AppContext2 mainControl) {
        ((SheetModel)mainControl.getShapeMediator().getModel()).ag().q();
    }

    public static boolean hasTextContent(final RowSpanElement paragraph, final DoorData doors) {
        if (paragraph.am(null) - paragraph.al(null) != 1) {
            return paragraph.am(null) - paragraph.al(null) > 0;
        }
        DoorData owner;
        if (doors.M() == paragraph.ay()) {
            owner = doors.M();
        }
        else if (doors.L() == paragraph.ay()) {
            owner = doors.L();
        }
        else {
            owner = paragraph.ay();
        }
        final int first = paragraph.al(null);
        if (CellHelper.j(owner, first) > 2) {
            return true;
        }
        final TextRun run = CellHelper.k(owner, first, 1);
        return run != null && run.U(null) > 1L;
    }

    public static boolean replaceSelection(final TextEditor editor, final String text) {
        final long start = editor.cV();
        final long end = editor.cW();
        if (start != end && editor.c().K().gy()) {
            if (editor.cU(start, end - start) == 0) {
                final DocumentModel documentModel = editor.getDocument();
                if (documentModel != null) {
                    documentModel.bh(start, end - start, text, editor.bs());
                    return true;
                }
            }
        }
        else {
            editor.ed(start, text, editor.bs());
        }
        return false;
    }

    public static void sortListByCommentEnd(final ArrayList list, final DocumentModel documentModel, final long position) {
        if (list.size() > 0) {
            final ISolidObject[] objects = new ISolidObject[list.size()];
            for (int i = 0; i < list.size(); ++i) {
                objects[i] = (ISolidObject)list.get(i);
            }
            sortObjectsByCommentEnd(objects, documentModel, position);
            list.clear();
            for (int i = 0; i < objects.length; ++i) {
                list.add(objects[i]);
            }
        }
    }

    public static ISolidObject[] sortObjectsByCommentEnd(final ISolidObject[] objects, final DocumentModel documentModel, final long position) {
        if (objects == null) {
            return null;
        }
        int low = 0;
        int high = objects.length - 1;
        while (high > low) {
            if (documentModel.ar(objects[high - 1].getWpCommentEnd()) > documentModel.ar(objects[high].getWpCommentEnd())) {
                final ISolidObject swap = objects[high - 1];
                objects[high - 1] = objects[high];
                objects[high] = swap;
            }
            if (high == low + 1) {
                ++low;
                high = objects.length - 1;
                continue;
            }
            --high;
        }
        return objects;
    }

    public static Color getTextColor(final AttributeSet2 attributes, final TextRun run, final DocumentModel documentModel) {
        final CellFormat format = documentModel.at();
        final RowSpanElement paragraph = (RowSpanElement)BitMaskUtil.getElementAt(documentModel, run.N(documentModel));
        int colorIndex = getObjectColorIndex(documentModel, paragraph);
        final SheetContext context = ShapeUtil.at(documentModel);
        DocumentView theme = null;
        ChartElement palette = null;
        SlideShape shape = null;
        if (context != null) {
            if (documentModel.b0() != 10 && documentModel.b0() != 9 && documentModel.b0() != 8) {
                final ISolidObject object = findObjectAt(documentModel, paragraph.N(documentModel));
                if (object != null) {
                    shape = (SlideShape)object.getParent();
                }
            }
            else {
                shape = (SlideShape)context.R(findParentIndexDefault(documentModel, paragraph.N(documentModel)));
            }
            if (shape == null) {
                shape = (SlideShape)context.Q();
            }
            if (shape != null) {
                if (shape instanceof PresentationSlide) {
                    if (!((PresentationSlide)shape).bn()) {
                        final int slideIndex = shape.co();
                        if (DoorsUtil.isValid(slideIndex) && colorIndex != slideIndex) {
                            colorIndex = slideIndex;
                        }
                    }
                    else {
                        final MasterSlide master = (MasterSlide)shape.Q();
                        int masterIndex = master.U();
                        if (!DoorsUtil.isValid(masterIndex)) {
                            masterIndex = master.eC().U();
                        }
                        if (DoorsUtil.isValid(masterIndex) && colorIndex != masterIndex) {
                            colorIndex = masterIndex;
                        }
                    }
                }
                else if (shape.M()) {
                    final MasterSlide master = (MasterSlide)shape;
                    int masterIndex = master.U();
                    if (!DoorsUtil.isValid(masterIndex)) {
                        masterIndex = master.eC().U();
                    }
                    if (DoorsUtil.isValid(masterIndex) && colorIndex != masterIndex) {
                        colorIndex = masterIndex;
                    }
                }
                theme = shape.dP();
            }
            palette = (ChartElement)context.T().F(36, colorIndex);
        }
        final int themeIndex = AttrStyleApplier.L(format, attributes, run);
        final ColorScheme transform = AttrStyleApplier.O(format, attributes, run);
        final int schemeIndex = format.sz(run);
        if (shape == null) {
            final ISolidObject object = findObjectAt(documentModel, run.N(documentModel));
            if (object != null && object.getParent() != null) {
                shape = (SlideShape)object.getParent();
                if (palette == null) {
                    palette = shape.B();
                    theme = shape.dP();
                }
            }
        }
        final int[] mapping = shape != null ? shape.ah() : null;
        Color color;
        if (palette != null) {
            if (themeIndex >= 0 && (short)themeIndex <= 11) {
                color = palette.D(mapping, themeIndex);
                if (transform != null) {
                    color = transform.applyColor(color, 0);
                }
            }
            else if (themeIndex == -2 && schemeIndex >= 0) {
                color = AttrStyleApplier.aH(theme, mapping, schemeIndex);
            }
            else {
                color = format.br(attributes);
            }
        }
        else {
            color = format.br(attributes);
        }
        if (color == null) {
            color = ShapeUtil.aN(documentModel.ah(run.N(documentModel)), run, documentModel, true);
        }
        return color;
    }

    public static float convertFontSize(final float size) {
        final int pixels = (int)(size / DlgUtility.POINT_TO_PIXEL + 0.55);
        float mapped;
        if (pixels >= 4 && pixels <= 200) {
            mapped = SIZE_TABLE[pixels - 4];
        }
        else if (pixels > 200 && pixels < 1366) {
            mapped = 319 + (pixels - 200) * 245 / 150;
        }
        else {
            mapped = size / 0.64F;
        }
        return mapped * (0.75F * DlgUtility.POINT_TO_PIXEL);
    }

    public static CompositeFont deriveRunFont(final CompositeFont font, final DocumentModel documentModel, final AttributeSet2 attributes) {
        return deriveRunFontWithMode(font, documentModel, attributes, 0);
    }

    public static CompositeFont deriveRunFontWithMode(final CompositeFont font, final DocumentModel documentModel, final AttributeSet2 attributes, final int mode) {
        final CellFormat format = documentModel.at();
        CompositeFont result = font;
        if (attributes == null) {
            return result;
        }
        String fontName = null;
        if (attributes.B(106) && mode != 1) {
            fontName = format.c2(attributes);
        }
        if (fontName != null) {
            if (fontName.equals("Symbol")) {
                result = FontCache.o(font, fontName);
            }
            else {
                result = FontCache.p(font, fontName);
            }
        }
        float fontSize = -1.0F;
        if (attributes.B(-304)) {
            fontSize = format.bg(attributes);
        }
        if (fontSize > 0.0F) {
            result = (CompositeFont)result.deriveFont(fontSize);
        }
        int style = -1;
        if (attributes.B(-306) || attributes.B(-305)) {
            style = format.aL(attributes);
        }
        if (style >= 0) {
            result = (CompositeFont)result.deriveFont(style);
        }
        return result;
    }

    public static Color getRunColor(final LayoutRun run, final LayoutNode node, final DocumentModel documentModel) {
        final CellRef runAttributes = run.j().P();
        final CellRef nodeAttributes = node.j().P();
        final CellFormat format = documentModel.at();
        boolean hasTextEffect = false;
        boolean effectFlag = false;
        final EffectInfo shadow = format.p6(runAttributes);
        final TextEffect outline = format.p2(runAttributes);
        final TextEffect glow = format.p4(runAttributes);
        if (shadow != null || outline != null && hasEffect(outline) || glow != null && hasEffect(glow)) {
            hasTextEffect = true;
            if (shadow != null && !effectFlag) {
                effectFlag = shadow.R();
            }
            if (outline != null && !effectFlag && outline.X() != null) {
                effectFlag = outline.X().R();
            }
            if (glow != null && !effectFlag && glow.X() != null) {
                effectFlag = glow.X().R();
            }
        }
        final int colorIndex = getObjectColorIndex(documentModel, (RowSpanElement)node.h().j());
        final SheetContext context = ShapeUtil.at(documentModel);
        final DoorData doors = documentModel.av();
        final DrawObject page = context == null ? null : context.Q();
        final int[] mapping = page == null ? null : page.ah();
        final ChartElement palette = (ChartElement)doors.F(36, colorIndex);
        int themeIndex = -2147483647;
        if (hasTextEffect) {
            if (effectFlag) {
                themeIndex = 7;
            }
            else {
                themeIndex = 6;
            }
        }
        if (themeIndex < 0 || (short)themeIndex > 11) {
            themeIndex = format.bK(runAttributes);
        }
        Color color;
        if (themeIndex >= 0 && (short)themeIndex <= 11) {
            if (palette == null) {
                color = format.du(runAttributes, nodeAttributes);
            }
            else {
                color = palette.D(mapping, themeIndex);
                final ColorScheme transform = format.bM(runAttributes);
                if (transform != null) {
                    color = transform.applyColor(color, 0);
                }
            }
        }
        else {
            final Color directColor = format.dp(runAttributes);
            if (directColor == null) {
                final int styleIndex = format.aG(nodeAttributes);
                if (styleIndex >= 0) {
                    final short[] sprms = format.ac(styleIndex);
                    if (sprms != null) {
                        if (StyleUtil.t(sprms, -266)) {
                            final int styleTheme = format.ot(sprms, -266);
                            if (styleTheme >= 0 && (short)styleTheme <= 11) {
                                if (palette == null) {
                                    color = format.du(runAttributes, nodeAttributes);
                                }
                                else {
                                    color = palette.D(mapping, styleTheme);
                                    final int transformIndex = format.ot(sprms, 202);
                                    if (transformIndex != Integer.MIN_VALUE) {
                                        final ColorScheme transform = (ColorScheme)format.l().v(536870986, transformIndex);
                                        if (transform != null) {
                                            color = transform.applyColor(color, 0);
                                        }
                                    }
                                }
                            }
                            else {
                                color = format.du(runAttributes, nodeAttributes);
                            }
                        }
                        else if (StyleUtil.t(sprms, -299)) {
                            color = format.du(runAttributes, nodeAttributes);
                        }
                        else {
                            final int nodeTheme = format.bL(runAttributes, nodeAttributes);
                            if (nodeTheme >= 0 && (short)nodeTheme <= 11) {
                                if (palette == null) {
                                    color = format.du(runAttributes, nodeAttributes);
                                }
                                else {
                                    color = palette.D(mapping, nodeTheme);
                                    final ColorScheme transform = format.bN(runAttributes, nodeAttributes);
                                    if (transform != null) {
                                        color = transform.applyColor(color, 0);
                                    }
                                }
                            }
                            else {
                                color = format.du(runAttributes, nodeAttributes);
                            }
                        }
                    }
                    else {
                        color = format.du(runAttributes, nodeAttributes);
                    }
                }
                else {
                    final int nodeTheme = format.bL(runAttributes, nodeAttributes);
                    if (nodeTheme >= 0 && (short)nodeTheme <= 11) {
                        if (palette == null) {
                            color = format.du(runAttributes, nodeAttributes);
                        }
                        else {
                            color = palette.D(mapping, nodeTheme);
                            final ColorScheme transform = format.bN(runAttributes, nodeAttributes);
                            if (transform != null) {
                                color = transform.applyColor(color, 0);
                            }
                        }
                    }
                    else {
                        color = format.du(runAttributes, nodeAttributes);
                    }
                }
            }
            else {
                color = directColor;
            }
        }
        if (color == null) {
            color = ShapeUtil.aO(run, node, documentModel);
        }
        return color;
    }

    public static byte resolveRenderMode(final byte mode, final TextRun run, final TextRun nextRun, final DocumentModel documentModel) {
        if (documentModel.b0() != 11) {
            final CellFormat format = documentModel.at();
            final EffectInfo shadow = format.p6(run.P());
            final TextEffect outline = format.p2(run.P());
            final TextEffect glow = format.p4(run.P());
            if (shadow != null || outline != null && hasEffect(outline) || glow != null && hasEffect(glow)) {
                return 2;
            }
        }
        return mode;
    }

    public static void initFormatOptions(final FormatOptions options, final int formatType) {
        final boolean enabled = StyleSettings.r();
        options.a = true;
        options.b = false;
        options.c = true;
        options.d = true;
        options.e = true;
        options.f = enabled;
        options.g = false;
        options.h = true;
        options.i = true;
        options.j = true;
        options.k = true;
        options.m = true;
        options.n = true;
        options.o = false;
        options.p = false;
        options.r = true;
        options.s = true;
        options.t = false;
        options.u = enabled;
        options.v = enabled;
        options.A = formatType == 18;
        options.B = false;
        options.C = false;
        options.D = false;
        options.E = false;
        options.F = true;
        options.H = false;
        options.I = false;
        options.J = false;
        options.K = false;
        options.L = false;
        options.M = false;
        options.O = false;
        options.P = false;
        options.Q = false;
        options.R = false;
        options.S = false;
        options.T = false;
        options.U = false;
        options.V = true;
        options.W = false;
        options.X = false;
        options.Y = false;
        options.Z = false;
        options.a0 = false;
        options.a1 = false;
        options.a2 = false;
        options.a3 = false;
        options.a6 = false;
        options.a7 = false;
        options.a8 = false;
        options.a9 = false;
        options.aa = false;
        options.ab = false;
        options.ac = false;
        options.ad = false;
        options.ae = false;
        options.af = false;
        options.ag = formatType == 18;
        options.ah = formatType == 18;
        options.ai = false;
        options.aj = false;
        options.ak = false;
        options.al = false;
        options.am = false;
        options.an = false;
        options.ao = false;
        options.ap = false;
        options.aq = false;
        options.ar = false;
        options.as = false;
        options.at = false;
        options.au = false;
        options.av = false;
        options.aw = false;
        options.ax = false;
        options.ay = false;
        options.az = false;
        options.aA = false;
        options.aB = false;
        options.aC = false;
        options.aD = false;
        options.aE = false;
        options.aF = false;
        options.aG = false;
        options.aH = false;
        options.aI = false;
        options.aJ = true;
        options.aK = true;
        options.aL = formatType;
    }

    public static void relayoutComments(final LayoutNode node, final DocumentModel documentModel, final long start, final long end) {
        if (!EditorHelper.f(documentModel.b0())) {
            return;
        }
        final SheetContext context = ShapeUtil.at(documentModel);
        if (context == null) {
            return;
        }
        if (context.ag() == null) {
            return;
        }
        if ((documentModel.b0() == 10 || documentModel.b0() == 14) && EditorHelper.aU().Z(documentModel, start, end)) {
            if (ShapeUtil.aM(context.y())) {
                final ISolidObject editObject = context.y().getView().getEditObject();
                if (editObject.getObjectType() == 23) {
                    final long commentStart = documentModel.ar(editObject.getWpCommentStart());
                    final long commentEnd = documentModel.ar(editObject.getWpCommentEnd());
                    if (start <= commentStart && commentEnd <= end) {
                        context.y().stopAll();
                    }
                }
            }
            final ISolidObject[] comments = EditorHelper.aU().a0(documentModel, start, end);
            if (comments == null) {
                return;
            }
            for (int i = 0; i < comments.length; ++i) {
                final LayoutPoint point = node.v(documentModel.ar(comments[i].getWpCommentEnd()), false, LayoutPoint.w());
                if (point != null) {
                    float x = point.c();
                    final float y = point.d();
                    if (x < 0.0F) {
                        x = 0.0F;
                    }
                    comments[i].setXY(x, y);
                    point.v();
                }
            }
        }
    }

    public static long[] adjustSelectionRange(final TextEditor editor, final long[] range) {
        final DocumentModel documentModel = editor.getDocument();
        final CellFormat format = documentModel.at();
        final boolean forward = range[0] < range[1];
        try {
            if (range[0] == range[1]) {
                editor.ab().g();
                return range;
            }
            if (documentModel.b0() == 8 && ShapeUtil.at(documentModel).I() == 0) {
                range[0] = 0L;
                range[1] = 0L;
                return range;
            }
            final TextRun run = documentModel.ak(forward ? range[0] : range[1]);
            final int level = format.g6(run.P());
            if (documentModel.b0() == 10 && level == 0) {
                if (run.O(documentModel) == (forward ? range[1] : range[0])) {
                    if (forward) {
                        range[1] -= 1L;
                        final LayoutNode node = EditorHelper.aU().a1(editor, range[1], false);
                        if (node != null && range[1] == node.y(documentModel)) {
                            editor.a7().j(false);
                        }
                        return range;
                    }
                    range[0] -= 1L;
                }
                return range;
            }
            if (documentModel.b0() != 8 && documentModel.X(range[0]).U(documentModel) == 1L && range.length > 2 && range[0] == range[2]) {
                range[1] = range[0];
                return range;
            }
            if (documentModel.b0() == 8 && level == 0 && run.O(documentModel) <= (forward ? range[1] : range[0])) {
                final long runStart = run.N(documentModel);
                if (forward) {
                    if (runStart < range[0]) {
                        range[0] = runStart;
                    }
                }
                else if (runStart < range[1]) {
                    range[1] = runStart;
                    editor.a7().j(false);
                }
            }
        }
        catch (Exception e) {}
        return range;
    }

    public static int getOutlineExpandState(final DocumentModel documentModel) {
        final int count = documentModel.a8(0L);
        final CellRef first = documentModel.am(0L, 0).P();
        final CellFormat format = documentModel.at();
        final boolean expanded = format.hn(first);
        for (int i = 1; i < count; ++i) {
            final CellRef attributes = documentModel.am(0L, i).P();
            if (format.g6(attributes) == 0 && expanded != format.hn(attributes)) {
                return 2;
            }
        }
        return expanded ? 0 : 1;
    }

    public static ISolidObject findSlideHolderAt(final DocumentModel documentModel, final long position) {
        if ((documentModel.b0() == 10 || documentModel.b0() == 8) && BitMaskUtil.getTypeBits(position) == 0L) {
            final DoorData doors = documentModel.aw();
            final SheetContext context = ShapeUtil.at(documentModel);
            final int count = doors.s(49);
            for (int i = 0; i < count; ++i) {
                final Object element = doors.F(49, i);
                if (element != null) {
                    final ISolidObject object = (ISolidObject)element;
                    if (ObjectRenderUtil.ad(object) && object.isSlideHolder() && object.getParent() != null && context != null
                            && context.M(object.getParent()) > -1) {
                        final JalsaLioData dataByPointer = (JalsaLioData)object.getDataByPointer();
                        final RowSpanElement paragraph = dataByPointer.z();
                        try {
                            final DocumentModel holderModel = dataByPointer.y().X();
                            final long start = paragraph.N(holderModel);
                            final long end = paragraph.O(holderModel);
                            if (start > position || position >= end) {
                                continue;
                            }
                            return object;
                        }
                        catch (Exception ignored) {}
                    }
                }
            }
            return null;
        }
        return null;
    }

    public static ISolidObject findObjectAt(final DocumentModel documentModel, final long position) {
        if (documentModel.b0() != 10 && documentModel.b0() != 8) {
            if (documentModel.b0() == 14) {
                return findSolidObjectAt(documentModel.aw(), position);
            }
            return null;
        }
        return findSlideHolderAt(documentModel, position);
    }

    public static boolean isIndentedRun(final TextRun run, final CellFormat format) {
        return run != null && format.hn(run) && format.g6(run) > 0;
    }

    public static int countTopLevelParagraphs(final DocumentModel documentModel) {
        final int count = documentModel.a8(0L);
        int result = 0;
        final int first = BitMaskUtil.getIndex(documentModel, 0L);
        final CellFormat format = documentModel.at();
        for (int i = 0; i < count; ++i) {
            if (format.g6(CellHelper.k(documentModel.av(), i + first, 0).P()) == 0) {
                ++result;
            }
        }
        return result;
    }

    public static Component getMainComponent(final AppContext2 mainControl) {
        return (Component)mainControl.V().c(44, null);
    }

    public static boolean hasEffect(final TextEffect effect) {
        boolean result = false;
        if (effect != null) {
            if (effect.A() == 0) {
                if (effect.T()) {
                    result = true;
                }
                if (effect.R()) {
                    result = true;
                }
            }
            else {
                result = true;
            }
        }
        return result;
    }

    public static void updateOutlineExpandState(final TextEditor editor) {
        if (isOutlineMode(editor)) {
            final DocumentModel documentModel = editor.getDocument();
            final int state = getOutlineExpandState(documentModel);
            ShapeUtil.at(documentModel).y().getMainControl().L().setOutliningExpandAll(state);
        }
    }

    public static final void collectStyles(final Document2 target, final DocumentModel documentModel, final long start, final long length, final StyleCollector collector) {
        final long last = start + (length > 0L ? length - 1L : 0L);
        long position = start;
        final CellFormat format = documentModel.at();
        final TextRun firstRun = documentModel.ak(position);
        final boolean wholeParagraph = length >= firstRun.U(documentModel) - (start - firstRun.N(documentModel));
        final DocumentView theme = documentModel.ck().bl(documentModel.aw());
        final ChartElement palette = documentModel.ck().bn(documentModel.aw());
        final int sheetIndex = collector.aZ();
        final DoorData targetSheet = target.ar(collector.aZ());
        collector.bM(targetSheet.G(36, palette), sheetIndex);
        final int[] mapping = ShapeUtil.aK(documentModel.ck());
        collector.bN(mapping != null ? targetSheet.G(126, mapping) : -1);
        final AttrTable sourceTable = theme.B();
        final AttrTable targetTable = target.aq();
        final ArrayList styleIds = collector.aG();
        final ArrayList copiedStyleIds = collector.aK();
        final ArrayList listIds = collector.aO();
        final ArrayList copiedListIds = collector.aQ();
        final ArrayList schemeIds = collector.aS();
        final ArrayList copiedSchemeIds = collector.aU();
        while (position <= last) {
            final TextRun run = documentModel.ak(position);
            position = run.O(documentModel);
            final int styleIndex = format.aG(run.P());
            if (styleIds.contains(styleIndex)) {
                continue;
            }
            short[] sprms = format.ac(styleIndex);
            if (sprms == null) {
                continue;
            }
            ColorScheme transform = null;
            // resolve theme colors to plain RGB before copying to the target document
            if (!StyleUtil.t(run.L(documentModel), -620) && StyleUtil.t(sprms, -7)) {
                final int themeIndex = StyleUtil.p(sprms, -7);
                if (palette != null && themeIndex >= 0 && themeIndex <= 11) {
                    if (StyleUtil.t(sprms, 193)) {
                        final int transformIndex = StyleUtil.p(sprms, 193);
                        transform = transformIndex >= 0 ? (ColorScheme)sourceTable.getObject(536870986, transformIndex) : null;
                    }
                    sprms = StyleUtil.m(sprms, -303, (transform != null ? transform.V(palette.D(mapping, themeIndex), 0) : palette.D(mapping, themeIndex)).getRGB());
                }
            }
            collectStyle(documentModel, sourceTable, targetTable, styleIndex, sprms, styleIds, copiedStyleIds, listIds, copiedListIds, collector, wholeParagraph);
            int baseStyle = format.ot(sprms, -307);
            while (baseStyle != Integer.MIN_VALUE && !styleIds.contains(baseStyle)) {
                final short[] baseSprms = format.ac(baseStyle);
                collectStyle(documentModel, sourceTable, targetTable, baseStyle, baseSprms, styleIds, copiedStyleIds, listIds, copiedListIds, collector, wholeParagraph);
                if (baseSprms != null) {
                    baseStyle = format.ot(baseSprms, -307);
                    continue;
                }
                baseStyle = Integer.MIN_VALUE;
            }
            final int schemeIndex = format.sz(run);
            if (schemeIndex != -1 && !schemeIds.contains(schemeIndex)) {
                short[] schemeSprms = AttrStyleApplier.h(theme, schemeIndex >> 16, (short)schemeIndex, AttrStyleApplier.styleMask);
                if (SprmUtil.t(schemeSprms, -7)) {
                    final int themeIndex = format.ot(schemeSprms, -7);
                    if (themeIndex >= 0 && (short)themeIndex > 0 && (short)themeIndex < 12) {
                        schemeSprms = StyleUtil.m(schemeSprms, -303, palette.D(mapping, themeIndex).getRGB());
                    }
                }
                final int copied = AttrTable.resolveAttIndex(sourceTable, targetTable, 268435469, sourceTable.addAttrs(schemeSprms, 268435469), -1, 268435456);
                schemeIds.add(Integer.valueOf(schemeIndex));
                copiedSchemeIds.add(Integer.valueOf(copied));
            }
        }
        final int lastStyle = format.aG(documentModel.ak(last).P());
        if (format.ac(lastStyle) != null) {
            collector.bf(lastStyle);
        }
    }

    private static final void collectStyle(final DocumentModel documentModel, final AttrTable sourceTable, final AttrTable targetTable, final int styleIndex, short[] sprms, final ArrayList styleIds,
            final ArrayList copiedStyleIds, final ArrayList listIds, final ArrayList copiedListIds, final StyleCollector collector, final boolean wholeParagraph) {
        final int listId = AttrReader.a(sprms, -312) == 1 ? -1 : AttrReader.a(sprms, -10);
        int found = -1;
        final int size = listIds.size();
        for (int i = 0; i < size; ++i) {
            if (((Integer)listIds.get(i)).intValue() == listId) {
                found = i;
                break;
            }
        }
        listIds.add(Integer.valueOf(listId));
        if (found != -1) {
            copiedListIds.add((Integer)copiedListIds.get(found));
        }
        else if (!BorderUtil.J(documentModel, listId)) {
            copiedListIds.add(Integer.valueOf(-1));
        }
        else {
            copiedListIds.add(Integer.valueOf(EditorHelper.aU().a2(documentModel, listId, collector)));
        }
        if (!wholeParagraph) {
            final Object[] split = TextStyleUtil.bn(sprms);
            final int baseStyle = StyleUtil.p(sprms, -307);
            sprms = (short[])split[1];
            if (baseStyle != Integer.MIN_VALUE) {
                sprms = DoorsUtil.setValue(sprms, -307, baseStyle, true);
            }
        }
        final int copied = AttrTable.resolveAttIndex(sourceTable, targetTable, 268435469, sourceTable.addAttrs(sprms, 268435469), -1, 268435456);
        styleIds.add(Integer.valueOf(styleIndex));
        copiedStyleIds.add(Integer.valueOf(copied));
    }

    public static StringBuffer normalizeLineBreaks(final DocumentModel documentModel, final long position, final String text) {
        final TextRun run = documentModel.ak(position);
        final int level = documentModel.at().g6(run);
        final int listLevel = documentModel.at().g0(run);
        StringBuffer buffer;
        if (level == 0 && listLevel < 0) {
            buffer = new StringBuffer(String.valueOf(replaceControlChars(text.toCharArray(), true)));
        }
        else {
            buffer = new StringBuffer(String.valueOf(replaceControlChars(text.toCharArray(), false)));
        }
        return buffer;
    }

    public static char[] replaceControlChars(final char[] chars, final boolean toSoftBreak) {
        if (chars != null) {
            for (int i = 0; i < chars.length; ++i) {
                if (chars[i] != '\u000b' && chars[i] != '\f' && chars[i] != '\u000e' && chars[i] != '\u000f') {
                    if ((chars[i] == '\r' || chars[i] == '\n') && toSoftBreak) {
                        chars[i] = '\u000b';
                    }
                }
                else {
                    chars[i] = ' ';
                }
            }
            return chars;
        }
        return chars;
    }

    public static void bindParagraph(final JalsaLioData content, final DoorData doors, final int type) {
        if (content != null && doors != null && content.P() != 14) {
            final int paragraphId = content.a8();
            final int count = doors.s(type);
            for (int i = 0; i < count; ++i) {
                final RowSpanElement paragraph = (RowSpanElement)doors.a5(type, i);
                if (paragraph != null && paragraphId == paragraph.al(null)) {
                    content.a9(paragraph, null);
                    return;
                }
            }
        }
    }

    public static void getOutlineRange(final DocumentModel documentModel, final int index, final long[] range) {
        final int paragraphTable = ShapeUtil.at(documentModel).ae();
        final int count = documentModel.Y(0L);
        RowSpanElement last = null;
        int level = -1;
        for (int i = 0; i < count; ++i) {
            final RowSpanElement paragraph = (RowSpanElement)CellHelper.k(documentModel.av(), paragraphTable, i);
            final int first = paragraph.p();
            final TextRun run = CellHelper.k(documentModel.av(), first, 0);
            if (level < index && paragraph.aG() == 0 && ++level == index) {
                range[0] = run.N(documentModel);
                last = paragraph;
            }
            else if (level == index) {
                if (paragraph.aG() == 0) {
                    break;
                }
                last = paragraph;
            }
            else {
                last = paragraph;
            }
        }
        if (last != null) {
            range[1] = last.O(documentModel);
        }
    }

    public static long[] getParagraphGroupRange(final DocumentModel documentModel, final long position) {
        final SheetContext context = ShapeUtil.at(documentModel);
        final DoorData doors = context.T();
        final int paragraphTable = context.ae();
        final int start = BitMaskUtil.getIndex(documentModel, position);
        final int count = documentModel.Y(0L);
        RowSpanElement current = null;
        if (start < count && start >= 0) {
            final CellFormat format = documentModel.at();
            final long[] range = new long[2];
            for (int i = start; i < count; ++i) {
                final RowSpanElement paragraph = (RowSpanElement)CellHelper.k(doors, paragraphTable, i);
                current = paragraph;
                if (format.g6(CellHelper.k(doors, paragraph.p(), 0)) == 0 && i > start) {
                    range[1] = paragraph.N(documentModel);
                    current = null;
                    break;
                }
            }
            if (current != null) {
                range[1] = current.O(documentModel);
            }
            RowSpanElement earliest = null;
            for (int i = start; i >= 0; --i) {
                final RowSpanElement paragraph = (RowSpanElement)CellHelper.k(doors, paragraphTable, i);
                earliest = paragraph;
                final TextRun run = CellHelper.k(doors, paragraph.p(), 0);
                if (format.g6(run) == 0) {
                    range[0] = run.N(documentModel);
                    return range;
                }
            }
            if (earliest != null) {
                range[0] = earliest.N(documentModel);
            }
            return range;
        }
        return null;
    }

    public static void getOutlineIndexRange(final DocumentModel documentModel, final int index, final int[] bounds) {
        final int paragraphTable = ShapeUtil.at(documentModel).ae();
        final int count = documentModel.Y(0L);
        final CellFormat format = documentModel.at();
        int level = -1;
        for (int i = 0; i < count; ++i) {
            final int first = ((RowSpanElement)CellHelper.k(documentModel.av(), paragraphTable, i)).p();
            final TextRun run = CellHelper.k(documentModel.av(), first, 0);
            if (level < index && format.g6(run) == 0 && ++level == index) {
                bounds[0] = i;
            }
            else if (level == index && format.g6(run) == 0) {
                bounds[1] = i - 1;
                return;
            }
        }
        bounds[1] = count - 1;
    }

    public static void setOutlineMode(final boolean outlineFlag) {
        TextFormatUtils.outlineFlag = outlineFlag;
    }

    public static CompoundEdit deleteRangeUnlinked(final SheetModel model, final DocumentModel documentModel, final long start, final long length) {
        final UndoManager2 undoManager = model.ag().i();
        if (documentModel.b2()) {
            undoManager.al(2);
        }
        unlinkEditorPair(model);
        documentModel.c(start, length);
        linkEditorPair(model);
        if (documentModel.b2()) {
            final CompoundEdit edit = undoManager.am(2);
            edit.end();
            return edit;
        }
        return null;
    }

    public static void mergeParagraphsOnDelete(final DocumentModel documentModel, final long start, final long length) {
        final long paragraphStart = documentModel.ay(start);
        final long paragraphEnd = documentModel.az(start);
        if (length >= paragraphEnd - paragraphStart) {
            return;
        }
        final long end = start + length;
        int firstIndex = BitMaskUtil.getIndex(documentModel, start);
        int lastIndex = BitMaskUtil.getIndex(documentModel, end >= paragraphEnd ? end - 1L : end);
        final int startParent = findParentIndexDefault(documentModel, start);
        final int endParent = findParentIndexDefault(documentModel, end);
        final PresentationSlide slide = (PresentationSlide)findParentObject(documentModel, start, false);
        int maxLevel = 0;
        if (slide != null) {
            maxLevel = SlideLayout.cM(slide);
        }
        final int rowCount = documentModel.Z();
        final int paragraphCount = documentModel.Y(start);
        final RowSpanElement firstParagraph = (RowSpanElement)documentModel.a0(start, firstIndex);
        if (firstParagraph == null) {
            return;
        }
        final boolean atEnd = start != 0L && firstParagraph.N(documentModel) == start && end == paragraphEnd;
        if (atEnd) {
            --firstIndex;
        }
        final SheetContext context = ShapeUtil.at(documentModel);
        if (context == null) {
            return;
        }
        final EditorPanel panel = context.ag();
        if (panel == null) {
            return;
        }
        final int mode = ((SlideEditorPanel)panel).getViewMode();
        if (lastIndex > firstIndex && lastIndex < paragraphCount) {
            final DoorData doors = documentModel.av();
            boolean shiftByOne = true;
            final CellFormat format = documentModel.at();
            final int paragraphTable = ShapeUtil.at(documentModel).ae();
            RowSpanElement head = (RowSpanElement)documentModel.a0(start, firstIndex);
            final RowSpanElement tail = (RowSpanElement)documentModel.a0(start, lastIndex);
            final int headFirst = head.al(documentModel);
            final int headLast = head.am(documentModel);
            final int tailLast = tail.am(documentModel);
            int removeCount = lastIndex - firstIndex;
            final TextRun headRun = CellHelper.k(doors, headFirst, 0);
            final boolean atDocumentStart = start == 0L || headRun.N(documentModel) == 0L;
            final int headLevel = format.g6(headRun);
            final boolean startsAtHead = start == headRun.N(documentModel);
            final TextRun tailRun = CellHelper.k(doors, tailLast - 1, 0);
            final int tailLevel = format.g6(tailRun);
            final boolean endsAtTail = start + length == tail.N(documentModel);
            if (endsAtTail && !startsAtHead && lastIndex - firstIndex == 1 && start == documentModel.ak(start).N(documentModel)
                    && (tailLevel != 0 || start != tailRun.N(documentModel) - 1L)) {
                return;
            }
            if (atDocumentStart && !atEnd && tailLevel > 0) {
                if (tailLast - BitMaskUtil.getIndex(documentModel, start + length) > 1) {
                    setParagraphBoundUndoable(head, documentModel, doors, paragraphTable, firstIndex, headLast + (BitMaskUtil.getIndex(documentModel, end) - BitMaskUtil.getIndex(documentModel, start)), 2);
                    setParagraphBoundUndoable(tail, documentModel, doors, paragraphTable, lastIndex, head.am(documentModel), 1);
                    if (--removeCount == 0) {
                        return;
                    }
                }
                else {
                    setParagraphBoundUndoable(head, documentModel, doors, paragraphTable, firstIndex, tail.am(documentModel), 2);
                    if (startParent != endParent) {
                        for (int k = 1; k < rowCount; ++k) {
                            final RowSpanElement next = (RowSpanElement)CellHelper.k(doors, paragraphTable, lastIndex + k);
                            if (next != null) {
                                final int level = format.g6(CellHelper.k(doors, next.al(documentModel), 0));
                                if (level == 0) {
                                    break;
                                }
                                if (level > 0) {
                                    if (next.aG() <= maxLevel) {
                                        if (head.aG() >= next.aG()) {
                                            setParagraphBoundUndoable(head, documentModel, doors, paragraphTable, firstIndex, next.am(documentModel), 2);
                                            ++removeCount;
                                        }
                                        else {
                                            setParagraphBoundUndoable(next, documentModel, doors, paragraphTable, lastIndex + k, head.am(documentModel), 1);
                                            head = next;
                                        }
                                    }
                                    else {
                                        setParagraphBoundUndoable(head, documentModel, doors, paragraphTable, firstIndex, next.am(documentModel), 2);
                                        ++removeCount;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else if (mode == 1 && headLevel > 0 && tailLevel == 0 && length == 1L && start + length == tailRun.N(documentModel) && !startsAtHead) {
                if (documentModel.b2()) {
                    setParagraphBoundUndoable(head, documentModel, doors, paragraphTable, firstIndex, tail.am(documentModel), 2);
                    if (startParent != endParent) {
                        for (int k = 1; k < rowCount; ++k) {
                            final RowSpanElement next = (RowSpanElement)CellHelper.k(doors, paragraphTable, lastIndex + k);
                            if (next != null) {
                                final int level = format.g6(CellHelper.k(doors, next.al(documentModel), 0));
                                if (level == 0) {
                                    break;
                                }
                                if (level > 0) {
                                    if (next.aG() <= maxLevel) {
                                        if (head.aG() >= next.aG()) {
                                            setParagraphBoundUndoable(head, documentModel, doors, paragraphTable, firstIndex, next.am(documentModel), 2);
                                            ++removeCount;
                                        }
                                        else {
                                            setParagraphBoundUndoable(next, documentModel, doors, paragraphTable, lastIndex + k, head.am(documentModel), 1);
                                            head = next;
                                        }
                                    }
                                    else {
                                        setParagraphBoundUndoable(head, documentModel, doors, paragraphTable, firstIndex, next.am(documentModel), 2);
                                        ++removeCount;
                                    }
                                }
                            }
                        }
                    }
                }
                else {
                    tail.ao(head.al(documentModel));
                    shiftByOne = false;
                }
            }
            else if (startsAtHead) {
                if (endsAtTail) {
                    if (TextStyleUtil.mergeEnabled) {
                        setParagraphBoundUndoable(tail, documentModel, doors, paragraphTable, lastIndex, head.al(documentModel), 1);
                        shiftByOne = false;
                    }
                    else {
                        int previousIndex = firstIndex - 1;
                        RowSpanElement previous = (RowSpanElement)CellHelper.k(doors, paragraphTable, previousIndex);
                        if (previous != null && format.g6(CellHelper.k(doors, previous.al(documentModel), 0)) > 0 && tailLevel > 0) {
                            if (headLevel == 0) {
                                previous.al(documentModel);
                                previous.am(documentModel);
                                setParagraphBoundUndoable(previous, documentModel, doors, paragraphTable, previousIndex, tail.am(documentModel), 2);
                                ++removeCount;
                                --firstIndex;
                                for (int k = 1; k < rowCount; ++k) {
                                    final RowSpanElement next = (RowSpanElement)CellHelper.k(doors, paragraphTable, lastIndex + k);
                                    if (next != null) {
                                        final int level = format.g6(CellHelper.k(doors, next.al(documentModel), 0));
                                        if (level == 0) {
                                            break;
                                        }
                                        if (level > 0) {
                                            if (next.aG() <= maxLevel) {
                                                if (previous.aG() >= next.aG()) {
                                                    setParagraphBoundUndoable(previous, documentModel, doors, paragraphTable, previousIndex, next.am(documentModel), 2);
                                                    ++removeCount;
                                                }
                                                else {
                                                    setParagraphBoundUndoable(next, documentModel, doors, paragraphTable, lastIndex + k, previous.am(documentModel), 1);
                                                    previous = next;
                                                    previousIndex = lastIndex + k;
                                                }
                                            }
                                            else {
                                                setParagraphBoundUndoable(previous, documentModel, doors, paragraphTable, previousIndex, next.am(documentModel), 2);
                                                ++removeCount;
                                            }
                                        }
                                    }
                                }
                            }
                            else {
                                if (startParent != endParent) {
                                    int outlineLevel = -1;
                                    for (int k = 0; k < rowCount; ++k) {
                                        final RowSpanElement next = (RowSpanElement)CellHelper.k(doors, paragraphTable, lastIndex + k);
                                        final long[] outlineRange = new long[2];
                                        getOutlineRange(documentModel, endParent, outlineRange);
                                        final int rangeLast = BitMaskUtil.getIndex(documentModel, outlineRange[1] > 0L ? outlineRange[1] - 1L : outlineRange[1]);
                                        final RowSpanElement rangeTail = (RowSpanElement)documentModel.a0(start, rangeLast);
                                        if (next != null) {
                                            final int nextLevel = next.aG();
                                            if (rangeTail != null) {
                                                outlineLevel = rangeTail.aG();
                                            }
                                            final int level = format.g6(CellHelper.k(doors, next.al(documentModel), 0));
                                            if (level == 0) {
                                                break;
                                            }
                                            if (level > 0) {
                                                if (nextLevel <= maxLevel && outlineLevel <= maxLevel) {
                                                    if (previous.aG() >= nextLevel) {
                                                        setParagraphBoundUndoable(previous, documentModel, doors, paragraphTable, previousIndex, next.am(documentModel), 2);
                                                        ++removeCount;
                                                    }
                                                    else {
                                                        setParagraphBoundUndoable(next, documentModel, doors, paragraphTable, lastIndex + k, previous.am(documentModel), 1);
                                                        previous = next;
                                                        previousIndex = lastIndex + k;
                                                    }
                                                }
                                                else if (nextLevel != maxLevel && outlineLevel <= maxLevel) {
                                                    setParagraphBoundUndoable(previous, documentModel, doors, paragraphTable, previousIndex, next.am(documentModel), 2);
                                                    ++removeCount;
                                                }
                                                else if (rangeTail != null) {
                                                    setParagraphBoundUndoable(rangeTail, documentModel, doors, paragraphTable, rangeLast, head.al(documentModel), 1);
                                                    if (documentModel.b2()) {
                                                        documentModel.Q(new ParagraphBoundEdit(rangeTail, rangeTail.aG(), head.aG(), 3));
                                                    }
                                                    rangeTail.aF(head.aG());
                                                    removeCount += rangeLast - lastIndex - k;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                else {
                                    setParagraphBoundUndoable(tail, documentModel, doors, paragraphTable, lastIndex, head.al(documentModel), 1);
                                }
                                shiftByOne = false;
                            }
                        }
                        else if (mode != 1) {
                            setParagraphBoundUndoable(tail, documentModel, doors, paragraphTable, lastIndex, head.al(documentModel), 1);
                            shiftByOne = false;
                        }
                        else {
                            final boolean previousTopLevel = previous != null && format.g6(CellHelper.k(doors, previous.al(documentModel), 0)) == 0;
                            final TextRun headFirstRun = CellHelper.k(doors, headFirst, 0);
                            if (tailLevel != 0 && (headFirstRun == null || !previousTopLevel || headFirstRun.O(documentModel) - headFirstRun.N(documentModel) != 1L || documentModel.ah(start) == null
                                    || !"\r".equals(documentModel.ah(start).Z()) && !"\n".equals(documentModel.ah(start).Z()))) {
                                setParagraphBoundUndoable(head, documentModel, doors, paragraphTable, firstIndex, tail.am(documentModel), 2);
                                if (previousTopLevel) {
                                    if (documentModel.b2()) {
                                        documentModel.Q(new ParagraphBoundEdit(head, head.aG(), 1, 3));
                                    }
                                    head.aF(1);
                                }
                                if (tailLevel > 0) {
                                    for (int k = 1; k < rowCount; ++k) {
                                        final RowSpanElement next = (RowSpanElement)CellHelper.k(doors, paragraphTable, lastIndex + k);
                                        if (next != null) {
                                            final int level = format.g6(CellHelper.k(doors, next.al(documentModel), 0));
                                            if (level == 0) {
                                                break;
                                            }
                                            if (level > 0) {
                                                if (next.aG() < maxLevel) {
                                                    if (head.aG() >= next.aG()) {
                                                        setParagraphBoundUndoable(head, documentModel, doors, paragraphTable, firstIndex, next.am(documentModel), 2);
                                                        ++removeCount;
                                                    }
                                                    else {
                                                        setParagraphBoundUndoable(next, documentModel, doors, paragraphTable, lastIndex + k, head.am(documentModel), 1);
                                                        head = next;
                                                    }
                                                }
                                                else {
                                                    setParagraphBoundUndoable(head, documentModel, doors, paragraphTable, firstIndex, next.am(documentModel), 2);
                                                    ++removeCount;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            else {
                                setParagraphBoundUndoable(tail, documentModel, doors, paragraphTable, lastIndex, head.al(documentModel), 1);
                                shiftByOne = false;
                            }
                        }
                    }
                }
                else if (headLevel == 0 && tailLevel > 0 || headLevel > 0 && tailLevel > 0 && startParent != endParent) {
                    int previousIndex = firstIndex - 1;
                    RowSpanElement previous = (RowSpanElement)CellHelper.k(doors, paragraphTable, previousIndex);
                    if (previous != null) {
                        if (format.g6(CellHelper.k(doors, previous.al(documentModel), 0)) > 0) {
                            if (headLevel == 0 && tailLevel > 0) {
                                previous.al(documentModel);
                                previous.am(documentModel);
                                setParagraphBoundUndoable(previous, documentModel, doors, paragraphTable, previousIndex, tail.am(documentModel), 2);
                                if (startParent > 0) {
                                    final PresentationSlide previousSlide = (PresentationSlide)context.R(startParent - 1);
                                    if (previousSlide != null) {
                                        maxLevel = SlideLayout.cM(previousSlide);
                                    }
                                }
                                ++removeCount;
                                --firstIndex;
                                for (int k = headLevel == 0 && tailLevel > 0 ? 1 : 0; k < rowCount; ++k) {
                                    final RowSpanElement next = (RowSpanElement)CellHelper.k(doors, paragraphTable, lastIndex + k);
                                    if (next != null) {
                                        final int level = format.g6(CellHelper.k(doors, next.al(documentModel), 0));
                                        if (level == 0) {
                                            break;
                                        }
                                        if (level > 0) {
                                            if (next.aG() <= maxLevel) {
                                                if (previous.aG() >= next.aG()) {
                                                    setParagraphBoundUndoable(previous, documentModel, doors, paragraphTable, previousIndex, next.am(documentModel), 2);
                                                    ++removeCount;
                                                }
                                                else {
                                                    setParagraphBoundUndoable(next, documentModel, doors, paragraphTable, lastIndex + k, previous.am(documentModel), 1);
                                                    previous = next;
                                                    previousIndex = lastIndex + k;
                                                }
                                            }
                                            else {
                                                setParagraphBoundUndoable(previous, documentModel, doors, paragraphTable, previousIndex, next.am(documentModel), 2);
                                                if (startParent == endParent) {
                                                    ++removeCount;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            else {
                                if (startParent != endParent) {
                                    for (int k = 0; k < rowCount; ++k) {
                                        final RowSpanElement next = (RowSpanElement)CellHelper.k(doors, paragraphTable, lastIndex + k);
                                        if (next != null) {
                                            final int level = format.g6(CellHelper.k(doors, next.al(documentModel), 0));
                                            if (level == 0) {
                                                break;
                                            }
                                            if (level > 0) {
                                                if (next.aG() <= maxLevel) {
                                                    if (previous.aG() >= next.aG()) {
                                                        setParagraphBoundUndoable(previous, documentModel, doors, paragraphTable, previousIndex, next.am(documentModel), 2);
                                                        ++removeCount;
                                                    }
                                                    else {
                                                        setParagraphBoundUndoable(next, documentModel, doors, paragraphTable, lastIndex + k, previous.am(documentModel), 1);
                                                        previous = next;
                                                        previousIndex = lastIndex + k;
                                                    }
                                                }
                                                else {
                                                    setParagraphBoundUndoable(previous, documentModel, doors, paragraphTable, previousIndex, next.am(documentModel), 2);
                                                    ++removeCount;
                                                }
                                            }
                                        }
                                    }
                                }
                                else {
                                    setParagraphBoundUndoable(tail, documentModel, doors, paragraphTable, lastIndex, head.al(documentModel), 1);
                                }
                                shiftByOne = false;
                            }
                        }
                        else {
                            setParagraphBoundUndoable(tail, documentModel, doors, paragraphTable, lastIndex, head.al(documentModel), 1);
                            shiftByOne = false;
                        }
                    }
                }
                else {
                    setParagraphBoundUndoable(tail, documentModel, doors, paragraphTable, lastIndex, head.al(documentModel), 1);
                    shiftByOne = false;
                }
            }
            else if (atEnd) {
                setParagraphBoundUndoable(head, documentModel, doors, paragraphTable, firstIndex, tail.am(documentModel), 2);
            }
            else if (endsAtTail) {
                if (removeCount > 1) {
                    if (headLevel > 0 && tailLevel > 0) {
                        setParagraphBoundUndoable(head, documentModel, doors, paragraphTable, firstIndex, tail.am(documentModel), 2);
                        if (startParent != endParent) {
                            for (int k = 1; k < rowCount; ++k) {
                                final RowSpanElement next = (RowSpanElement)CellHelper.k(doors, paragraphTable, lastIndex + k);
                                if (next != null) {
                                    final int level = format.g6(CellHelper.k(doors, next.al(documentModel), 0));
                                    if (level == 0) {
                                        break;
                                    }
                                    if (level > 0) {
                                        if (next.aG() <= maxLevel) {
                                            if (head.aG() >= next.aG()) {
                                                setParagraphBoundUndoable(head, documentModel, doors, paragraphTable, firstIndex, next.am(documentModel), 2);
                                                ++removeCount;
                                            }
                                            else {
                                                setParagraphBoundUndoable(next, documentModel, doors, paragraphTable, lastIndex + k, head.am(documentModel), 1);
                                                head = next;
                                            }
                                        }
                                        else {
                                            setParagraphBoundUndoable(head, documentModel, doors, paragraphTable, firstIndex, next.am(documentModel), 2);
                                            ++removeCount;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else if (headLevel > 0 && tailLevel == 0) {
                        setParagraphBoundUndoable(head, documentModel, doors, paragraphTable, firstIndex, ((RowSpanElement)CellHelper.k(doors, paragraphTable, lastIndex - 1)).am(documentModel), 2);
                        --removeCount;
                    }
                    else {
                        setParagraphBoundUndoable(head, documentModel, doors, paragraphTable, firstIndex, tail.am(documentModel), 2);
                        if (headLevel > 0) {
                            if (tailLevel == 0 && start == documentModel.ak(start).N(documentModel)) {
                                setParagraphBoundUndoable(head, documentModel, doors, paragraphTable, firstIndex, tail.al(documentModel), 2);
                                --removeCount;
                            }
                            else if (startParent != endParent) {
                                for (int k = 1; k < rowCount; ++k) {
                                    final RowSpanElement next = (RowSpanElement)CellHelper.k(doors, paragraphTable, lastIndex + k);
                                    if (next != null) {
                                        final int level = format.g6(CellHelper.k(doors, next.al(documentModel), 0));
                                        if (level == 0) {
                                            break;
                                        }
                                        if (level > 0) {
                                            if (next.aG() <= maxLevel) {
                                                if (head.aG() >= next.aG()) {
                                                    setParagraphBoundUndoable(head, documentModel, doors, paragraphTable, firstIndex, next.am(documentModel), 2);
                                                    ++removeCount;
                                                }
                                                else {
                                                    setParagraphBoundUndoable(next, documentModel, doors, paragraphTable, lastIndex + k, head.am(documentModel), 1);
                                                    head = next;
                                                }
                                            }
                                            else {
                                                setParagraphBoundUndoable(head, documentModel, doors, paragraphTable, firstIndex, next.am(documentModel), 2);
                                                ++removeCount;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else if (start != documentModel.ak(start).N(documentModel)) {
                    setParagraphBoundUndoable(head, documentModel, doors, paragraphTable, firstIndex, tail.am(documentModel), 2);
                    if (headLevel > 0) {
                        final RowSpanElement following = (RowSpanElement)CellHelper.k(doors, paragraphTable, lastIndex + 1);
                        if (following != null && format.g6(CellHelper.k(doors, following.al(documentModel), 0)) > 0 && tailLevel == 0) {
                            setParagraphBoundUndoable(head, documentModel, doors, paragraphTable, firstIndex, following.am(documentModel), 2);
                            ++removeCount;
                            if (startParent != endParent) {
                                for (int k = 2; k < rowCount; ++k) {
                                    final RowSpanElement next = (RowSpanElement)CellHelper.k(doors, paragraphTable, lastIndex + k);
                                    if (next != null) {
                                        final int level = format.g6(CellHelper.k(doors, next.al(documentModel), 0));
                                        if (level == 0) {
                                            break;
                                        }
                                        if (level > 0) {
                                            if (next.aG() <= maxLevel) {
                                                if (head.aG() >= next.aG()) {
                                                    setParagraphBoundUndoable(head, documentModel, doors, paragraphTable, firstIndex, next.am(documentModel), 2);
                                                    ++removeCount;
                                                }
                                                else {
                                                    setParagraphBoundUndoable(next, documentModel, doors, paragraphTable, lastIndex + k, head.am(documentModel), 1);
                                                    head = next;
                                                }
                                            }
                                            else {
                                                setParagraphBoundUndoable(head, documentModel, doors, paragraphTable, firstIndex, next.am(documentModel), 2);
                                                ++removeCount;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else if (removeCount > 1) {
                final TextRun startRun = documentModel.ak(start);
                if (end != paragraphEnd && start == startRun.N(documentModel) && tailLevel == 0) {
                    final RowSpanElement beforeTail = (RowSpanElement)CellHelper.k(doors, paragraphTable, lastIndex - 1);
                    --lastIndex;
                    --removeCount;
                    setParagraphBoundUndoable(head, documentModel, doors, paragraphTable, firstIndex, beforeTail.am(documentModel), 2);
                }
                else {
                    setParagraphBoundUndoable(head, documentModel, doors, paragraphTable, firstIndex, tail.am(documentModel), 2);
                    if (headLevel > 0 && startParent != endParent) {
                        for (int k = 1; k < rowCount; ++k) {
                            final RowSpanElement next = (RowSpanElement)CellHelper.k(doors, paragraphTable, lastIndex + k);
                            if (next != null) {
                                final int level = format.g6(CellHelper.k(doors, next.al(documentModel), 0));
                                if (level == 0) {
                                    break;
                                }
                                if (level > 0) {
                                    if (next.aG() <= maxLevel) {
                                        if (head.aG() >= next.aG()) {
                                            setParagraphBoundUndoable(head, documentModel, doors, paragraphTable, firstIndex, next.am(documentModel), 2);
                                            ++removeCount;
                                        }
                                        else {
                                            setParagraphBoundUndoable(next, documentModel, doors, paragraphTable, lastIndex + k, head.am(documentModel), 1);
                                            head = next;
                                        }
                                    }
                                    else {
                                        setParagraphBoundUndoable(head, documentModel, doors, paragraphTable, firstIndex, next.am(documentModel), 2);
                                        ++removeCount;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else if (tailLevel > 0) {
                setParagraphBoundUndoable(head, documentModel, doors, paragraphTable, firstIndex, tail.am(documentModel), 2);
            }
            else if (start != documentModel.ak(start).N(documentModel)) {
                setParagraphBoundUndoable(head, documentModel, doors, paragraphTable, firstIndex, tail.am(documentModel), 2);
                if (headLevel > 0 && startParent != endParent) {
                    for (int k = 1; k < rowCount; ++k) {
                        final RowSpanElement next = (RowSpanElement)CellHelper.k(doors, paragraphTable, lastIndex + k);
                        if (next != null) {
                            final int level = format.g6(CellHelper.k(doors, next.al(documentModel), 0));
                            if (level == 0) {
                                break;
                            }
                            if (level > 0) {
                                if (next.aG() <= maxLevel) {
                                    if (head.aG() >= next.aG()) {
                                        setParagraphBoundUndoable(head, documentModel, doors, paragraphTable, firstIndex, next.am(documentModel), 2);
                                        ++removeCount;
                                    }
                                    else {
                                        setParagraphBoundUndoable(next, documentModel, doors, paragraphTable, lastIndex + k, head.am(documentModel), 1);
                                        head = next;
                                    }
                                }
                                else {
                                    setParagraphBoundUndoable(head, documentModel, doors, paragraphTable, firstIndex, next.am(documentModel), 2);
                                    ++removeCount;
                                }
                            }
                        }
                    }
                }
            }
            else {
                if (start + length != documentModel.au(start)) {
                    return;
                }
                setParagraphBoundUndoable(head, documentModel, doors, paragraphTable, firstIndex, tail.am(documentModel), 2);
            }
            final TextRun[] removed = new TextRun[removeCount];
            final int offset = shiftByOne ? 1 : 0;
            for (int k = 0; k < removed.length; ++k) {
                final RowSpanElement paragraph = (RowSpanElement)documentModel.a0(start, k + firstIndex + offset);
                if (paragraph == null) {
                    return;
                }
                removed[k] = paragraph;
            }
            final int sheet = documentModel.bg(start).g(0L);
            if (documentModel.b2()) {
                documentModel.Q(new ParagraphRemoveEdit(documentModel, doors, sheet, firstIndex + offset, removed));
            }
            CellHelper.c(documentModel, doors, sheet, firstIndex + offset, removed.length, new TextRun[0]);
        }
    }

    public static void setParagraphBound(final RowSpanElement paragraph, final DocumentModel documentModel, final int value, final int boundType) {
        switch (boundType) {
            case 1: {
                if (documentModel != null && documentModel.b2()) {
                    documentModel.Q(new ParagraphBoundEdit(paragraph, paragraph.al(documentModel), value, boundType));
                }
                paragraph.ao(value);
                break;
            }
            case 2: {
                if (documentModel != null && documentModel.b2()) {
                    documentModel.Q(new ParagraphBoundEdit(paragraph, paragraph.am(documentModel), value, boundType));
                }
                paragraph.an(value);
                break;
            }
            default: {
                break;
            }
        }
    }

    public static void setParagraphBoundUndoable(final RowSpanElement paragraph, final DocumentModel documentModel, final DoorData doors, final int paragraphTable, final int index, final int value, final int boundType) {
        switch (boundType) {
            case 1: {
                if (documentModel != null && documentModel.b2()) {
                    documentModel.Q(new ParagraphBoundEdit(doors, paragraphTable, index, paragraph.al(documentModel), value, boundType));
                }
                paragraph.ao(value);
                break;
            }
            case 2: {
                if (documentModel != null && documentModel.b2()) {
                    documentModel.Q(new ParagraphBoundEdit(doors, paragraphTable, index, paragraph.am(documentModel), value, boundType));
                }
                paragraph.an(value);
                break;
            }
            default: {
                break;
            }
        }
    }

    public static void showNumberingDialog(final AppContext2 mainControl, final int type, final int tab) {
        final ISolidObject[] selectedObjects = mainControl.getShapeMediator().getSelectedObjects();
        final TextEditor editor = SelectionUtil.c(mainControl);
        NumberingDialogModel dialogModel;
        if (editor == null) {
            if (selectedObjects == null || SelectionUtil.a(selectedObjects) == null && selectedObjects.length > 1) {
                return;
            }
            dialogModel = (NumberingDialogModel)ReflectUtil.newInstanceWithArgs("g.z.c.n", mainControl, selectedObjects);
        }
        else {
            dialogModel = (NumberingDialogModel)ReflectUtil.newInstanceWithArgs("g.z.c.n", mainControl, editor, type);
        }
        ReflectUtil.newInstanceWithArgs("g.a9.d.f.b", mainControl.getFrame(), true, dialogModel);
    }

    public static Object createNumberingState(final AppContext2 mainControl, final ISolidObject[] objects) {
        final TextEditor editor = SelectionUtil.a(objects);
        final NumberingState state = new NumberingState();
        final DoorData cellObjectSheet = objects[0].getCellObjectSheet();
        boolean mixed = false;
        int listId = -1;
        byte listLevel = 0;
        long listStart = 0L;
        boolean first = true;
        boolean numbered = false;
        for (final ISolidObject object : objects) {
            final SolidContentInterface dataByPointer = object.getDataByPointer();
            if (dataByPointer instanceof TextContent) {
                final TextContent content = (TextContent)dataByPointer;
                final DocumentModel documentModel = content.y().X();
                final RowSpanElement paragraph = content.z();
                final CellFormat format = documentModel.at();
                final long paragraphStart = paragraph.N(documentModel);
                final long paragraphEnd = paragraph.O(documentModel);
                final TextRun run = documentModel.ak(paragraphStart);
                final long runStart = run.N(documentModel);
                final boolean hidden = format.hk(run);
                int id = hidden ? -1 : format.ii(run);
                byte level = id < 0 ? (byte)-1 : format.ie(run);
                final int fontIndex = format.fI(run);
                if (first) {
                    state.g(fontIndex);
                }
                long start = 0L;
                boolean hasList = false;
                boolean differs = false;
                if (!hidden && BorderUtil.I(documentModel, id, level)) {
                    start = runStart;
                    hasList = true;
                }
                else {
                    id = -1;
                    level = -1;
                }
                TextRun next;
                for (long position = run.O(documentModel); position < paragraphEnd; position = next.O(documentModel)) {
                    next = documentModel.ak(position);
                    final boolean nextHidden = format.hk(next);
                    final int nextId = nextHidden ? -1 : format.ii(next);
                    final byte nextLevel = nextId < 0 ? (byte)-1 : format.ie(next);
                    if (!nextHidden && BorderUtil.I(documentModel, nextId, nextLevel)) {
                        hasList = true;
                        if (!NumberingCompare.aD(documentModel, id, level, nextId, nextLevel)) {
                            differs = true;
                        }
                    }
                    else if (hasList) {
                        differs = true;
                    }
                    if (differs) {
                        break;
                    }
                }
                if (first) {
                    if (hasList && !differs) {
                        listId = id;
                        listLevel = level;
                        listStart = start;
                    }
                }
                else if (hasList && !mixed && !differs && !NumberingCompare.aD(documentModel, id, level, listId, listLevel)) {
                    differs = true;
                }
                numbered = hasList;
                mixed = hasList && differs;
                first = false;
            }
            if (mixed) {
                listLevel = 0;
                listId = -1;
                break;
            }
        }
        state.q(true);
        state.ac(2);
        state.Y(false);
        state.a0(mixed && numbered);
        if (!mixed && numbered) {
            state.c(true);
        }
        else {
            state.c(false);
        }
        state.W(false);
        if (listId >= 0) {
            state.M(listId);
            state.A(listLevel);
            state.K(listStart);
            final NumberLevel levelFormat = (NumberLevel)((NumberLevel)CellLookup.m(cellObjectSheet, 53 + listLevel, listId)).clone();
            NumberingHelper.N(mainControl, (AttrStyleManager)editor.X().at(), levelFormat);
            final byte kind = levelFormat.e();
            final int picture = kind != 23 && kind != -1 ? 1 : 0;
            state.aa(2);
            state.k(picture);
            state.i(picture);
            state.I(levelFormat);
            state.G(new NumberLevel[] { levelFormat });
        }
        else {
            state.k(0);
        }
        state.w(new int[9]);
        return state;
    }

    public static Object createNumberingStateForRange(final AppContext2 mainControl, final TextEditor editor, final long[] ranges, final int selection) {
        if (editor == null) {
            return null;
        }
        final DocumentModel documentModel = editor.getDocument();
        final NumberingState state = collectNumberingInfo(documentModel, ranges);
        state.ac(2);
        final int listId = state.N();
        int kind = -1;
        final boolean mixed = state.a1();
        if (listId > -1 && !mixed) {
            final NumberingList list = (NumberingList)CellLookup.m(documentModel.aw(), 52, listId);
            final int count = list.r() ? 1 : 9;
            final NumberLevel[] levels = new NumberLevel[count];
            for (int k = 0; k < count; ++k) {
                levels[k] = (NumberLevel)((NumberLevel)CellLookup.m(documentModel.aw(), 53 + k, listId)).clone();
                NumberingHelper.N(mainControl, documentModel.at(), levels[k]);
            }
            state.G(levels);
            if (list.v() == 0) {
                kind = 2;
            }
            else {
                final byte level = state.B() == -1 ? (byte)0 : state.B();
                final byte type = levels[level].e();
                kind = type != 23 && type != -1 ? 1 : 0;
                state.I(levels[level]);
            }
        }
        state.k(kind);
        state.i(selection != -1 ? selection : kind);
        return state;
    }

    public static NumberingState collectNumberingInfo(final DocumentModel documentModel, final long[] ranges) {
        final CellFormat format = documentModel.at();
        final NumberingState state = new NumberingState();
        final long lastEnd = ranges[(int)ranges[0] * 2 + 1];
        final TextRun run = documentModel.ak(ranges[2]);
        final long runStart = run.N(documentModel);
        final long runLength = run.U(documentModel);
        final boolean hidden = format.hk(run);
        int listId = hidden ? -1 : format.ii(run);
        byte level = listId < 0 ? (byte)-1 : format.ie(run);
        state.g(format.fI(run));
        long listStart = 0L;
        boolean hasList = false;
        if (!hidden && BorderUtil.I(documentModel, listId, level)) {
            hasList = true;
            listStart = runStart;
        }
        else {
            listId = -1;
            level = -1;
        }
        final boolean spansParagraphs = lastEnd > runStart + runLength;
        state.q(true);
        boolean mixed = false;
        if (spansParagraphs) {
            for (int r = 1; r <= (int)ranges[0]; ++r) {
                long position = ranges[2 * r];
                final long limit = Math.min(documentModel.az(position), ranges[2 * r + 1]);
                while (position <= limit) {
                    final TextRun current = documentModel.ak(position);
                    final boolean currentHidden = format.hk(current);
                    final int currentId = currentHidden ? -1 : format.ii(current);
                    final byte currentLevel = currentId < 0 ? (byte)-1 : format.ie(current);
                    if (!currentHidden && BorderUtil.I(documentModel, currentId, currentLevel)) {
                        hasList = true;
                        if (NumberingCompare.aD(documentModel, listId, level, currentId, currentLevel)) {
                            listId = currentId;
                            level = currentLevel;
                            listStart = current.N(documentModel);
                        }
                        else {
                            mixed = true;
                        }
                    }
                    else if (hasList) {
                        mixed = true;
                    }
                    position = current.O(documentModel);
                    if (position == limit) {
                        break;
                    }
                }
            }
        }
        state.Y(false);
        state.a0(mixed);
        state.W(false);
        if (listId >= 0) {
            state.M(listId);
            state.A(level);
            state.K(listStart);
            state.c(hasList);
            int[] levelStarts = format.ip(run, level);
            if (levelStarts == null) {
                levelStarts = new int[9];
            }
            state.w(levelStarts);
        }
        else {
            state.w(new int[9]);
        }
        return state;
    }

    public static int getBackgroundFlag(final LayoutNode node) {
        ISolidObject object = null;
        final Container2 container = node.ap();
        if (container != null && container.ak() == 18) {
            object = ((ControlEditor)container).cE();
        }
        if (object == null) {
            return -1;
        }
        final DrawObject parent = object.getParent();
        if (parent == null) {
            return -1;
        }
        if (parent.W() == -1) {
            final Paint paint = parent.D(null, 0);
            if (paint instanceof Color) {
                if (((Color)paint).getRGB() == -1) {
                    return -1;
                }
                return 0;
            }
        }
        return -1;
    }

    public static void applyTextAlignOption(final IShapeMediator shapeMediator, final ISolidObject[] objects, final int value) {
        final int option = value & 0xF;
        if (objects == null) {
            return;
        }
        final Command solidObjectUndoEdit = shapeMediator.getSolidObjectUndoEdit(objects, 10);
        SheetContext sheetContext = null;
        if (shapeMediator.getModel() instanceof SheetContext) {
            sheetContext = (SheetContext)shapeMediator.getModel();
        }
        final CompoundEdit compoundEdit = (CompoundEdit)ReflectUtil.newInstanceWithArgs("g.z.m.bb", sheetContext, objects);
        compoundEdit.addEdit(solidObjectUndoEdit);
        compoundEdit.end();
        for (int i = 0; i < objects.length; ++i) {
            final SolidContentInterface dataByPointer = objects[i].getDataByPointer();
            if (dataByPointer instanceof JalsaLioData) {
                final JalsaLioData jalsaLioData = (JalsaLioData)dataByPointer;
                final DocumentModel documentModel = jalsaLioData.y().X();
                final Rectangle2D defaultTextSize = objects[i].getDefaultTextSize();
                final float width = (float)defaultTextSize.getWidth();
                final float height = (float)defaultTextSize.getHeight();
                final AttrTable shareAttLib = objects[i].getShareAttLib();
                final int textAttRow = objects[i].getTextAttRow();
                final int textAttLib = objects[i].getTextAttLib();
                final float leftMargin = CellAttributes.d(shareAttLib, textAttRow, textAttLib);
                final float rightMargin = CellAttributes.f(shareAttLib, textAttRow, textAttLib);
                final float topMargin = CellAttributes.h(shareAttLib, textAttRow, textAttLib);
                final float bottomMargin = CellAttributes.j(shareAttLib, textAttRow, textAttLib);
                EditorHelper.bd(documentModel, jalsaLioData.z(), width - leftMargin - rightMargin, height - topMargin - bottomMargin, true);
                objects[i].setTextAttLib(CellAttributes.y(shareAttLib, textAttRow, textAttLib, option));
                jalsaLioData.J();
                shapeMediator.getView().recalcTextBox(objects[i], 2);
                final DoorData cellObjectSheet = objects[i].getCellObjectSheet();
                objects[i].justSave(cellObjectSheet.q().ap(), cellObjectSheet, 49, objects[i].getColumnNumber(), false, 0);
            }
            ClipUtils.h(objects[i]);
        }
        shapeMediator.fireUndoableEditUpdate(compoundEdit, "\u8bbe\u7f6e\u6587\u5b57\u6392\u5217\u65b9\u5f0f");
        shapeMediator.updateHolder(objects, 8);
        refreshTextAttributes(objects);
    }

    public static void applyTextAnchorOption(final IShapeMediator shapeMediator, final ISolidObject[] objects, final int value) {
        final int option = value & 0xF;
        if (objects == null) {
            return;
        }
        final Command solidObjectUndoEdit = shapeMediator.getSolidObjectUndoEdit(objects, 10);
        SheetContext sheetContext = null;
        if (shapeMediator.getModel() instanceof SheetContext) {
            sheetContext = (SheetContext)shapeMediator.getModel();
        }
        final CompoundEdit compoundEdit = (CompoundEdit)ReflectUtil.newInstanceWithArgs("g.z.m.bb", sheetContext, objects);
        compoundEdit.addEdit(solidObjectUndoEdit);
        compoundEdit.end();
        for (int i = 0; i < objects.length; ++i) {
            final SolidContentInterface dataByPointer = objects[i].getDataByPointer();
            if (dataByPointer instanceof JalsaLioData) {
                final JalsaLioData jalsaLioData = (JalsaLioData)dataByPointer;
                final DocumentModel documentModel = jalsaLioData.y().X();
                final Rectangle2D defaultTextSize = objects[i].getDefaultTextSize();
                final float width = (float)defaultTextSize.getWidth();
                final float height = (float)defaultTextSize.getHeight();
                final AttrTable shareAttLib = objects[i].getShareAttLib();
                final int textAttRow = objects[i].getTextAttRow();
                final int textAttLib = objects[i].getTextAttLib();
                final float leftMargin = CellAttributes.d(shareAttLib, textAttRow, textAttLib);
                final float rightMargin = CellAttributes.f(shareAttLib, textAttRow, textAttLib);
                final float topMargin = CellAttributes.h(shareAttLib, textAttRow, textAttLib);
                final float bottomMargin = CellAttributes.j(shareAttLib, textAttRow, textAttLib);
                EditorHelper.bd(documentModel, jalsaLioData.z(), width - leftMargin - rightMargin, height - topMargin - bottomMargin, true);
                objects[i].setTextAttLib(CellAttributes.A(shareAttLib, textAttRow, textAttLib, option));
                jalsaLioData.J();
                shapeMediator.getView().recalcTextBox(objects[i], 2);
                final DoorData cellObjectSheet = objects[i].getCellObjectSheet();
                objects[i].justSave(cellObjectSheet.q().ap(), cellObjectSheet, 49, objects[i].getColumnNumber(), false, 0);
            }
            ClipUtils.h(objects[i]);
        }
        shapeMediator.fireUndoableEditUpdate(compoundEdit, "\u8bbe\u7f6e\u6587\u5b57\u6392\u5217\u65b9\u5f0f");
        shapeMediator.updateHolder(objects, 8);
        refreshTextAttributes(objects);
    }

    public static boolean isTextBoxAt(final SlideShape shape, final PlaceholderInfo placeholder) {
        return isNonEmptyTextBox(shape.bN(placeholder.bo()));
    }

    public static boolean isNonEmptyTextBox(final ISolidObject object) {
        if (object != null && object.getObjectType() == 1) {
            boolean result = true;
            final SolidContentInterface dataByPointer = object.getDataByPointer();
            if (dataByPointer != null && dataByPointer instanceof TextContent) {
                final RowSpanElement paragraph = ((TextContent)dataByPointer).z();
                result = paragraph != null && hasTextContent(paragraph, object.getCellObjectSheet());
            }
            return result;
        }
        return false;
    }

    public static long[] splitRangesByParagraph(final DocumentModel documentModel, final long[] ranges) {
        final DoorData doors = documentModel.aw().M();
        final int paragraphTable = ShapeUtil.au(doors).ae();
        final int count = doors.s(paragraphTable);
        final int rangeCount = (int)ranges[0];
        int from = 0;
        int pieces = 0;
        final ArrayList list = new ArrayList<>();
        for (int r = 1; r <= rangeCount; ++r) {
            final long start = ranges[r * 2];
            final long end = ranges[r * 2 + 1];
            for (int k = from; k < count; ++k) {
                final RowSpanElement paragraph = (RowSpanElement)CellHelper.k(doors, paragraphTable, k);
                final long paragraphEnd = paragraph.O(documentModel);
                if (start > paragraphEnd) {
                    break;
                }
                final long paragraphStart = paragraph.N(documentModel);
                final long pieceStart = start < paragraphStart ? paragraphStart : start;
                list.add(Long.valueOf(pieceStart));
                ++pieces;
                if (end <= paragraphEnd) {
                    list.add(Long.valueOf(end));
                    from = k;
                    break;
                }
                list.add(Long.valueOf(paragraphEnd));
            }
        }
        final long[] result = new long[(pieces + 1) * 2];
        result[0] = pieces;
        for (int r = 1; r <= pieces; ++r) {
            result[r * 2] = (Long)list.get(2 * (r - 1));
            result[r * 2 + 1] = (Long)list.get(2 * (r - 1) + 1);
        }
        return result;
    }

    public static void linkEditorPair(final SheetContext sheetContext) {
        final DocumentModel documentModel = sheetContext.ad();
        final DocumentModel pairModel = EditorHelper.getNavigationService().e(documentModel.aw(), 10).X();
        pairModel.ba(documentModel);
        documentModel.ba(pairModel);
    }

    public static void unlinkEditorPair(final SheetContext sheetContext) {
        final DocumentModel documentModel = sheetContext.ad();
        final DocumentModel pairModel = EditorHelper.getNavigationService().e(documentModel.aw(), 10).X();
        pairModel.bb(documentModel);
        documentModel.bb(pairModel);
    }

    static {
        TextFormatUtils.cacheTable = new Hashtable();
    }
}
