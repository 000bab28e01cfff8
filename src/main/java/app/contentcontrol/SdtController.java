package app.contentcontrol;

import emo.chart.control.ChartControl;
import emo.chart.control.ChartEditor;
import emo.commonkit.image.ImageUtils;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.ImageLoader;
import emo.system.AppContext2;
import emo.system.link.ClipItem;
import game.commonkit.DocumentFileKit;

import app.bridge.ContentControlAccess;
import app.api.RangeListener;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.ChangeEvent2;
import app.attrs.EditHistory;
import app.attrs.RunCursor;
import app.barcode.ShapeEditor;
import app.barcode.ShapeLayoutUtil;
import app.barcode.SolidObjectModel;
import app.clipboard.SelectionEvent;
import app.clipboard.ShapeFactory;
import app.bridge.ContentControlBridge;
import app.doc.edit.EditGuard;
import app.doc.format.DateFormatter;
import app.fields.CharInfo;
import app.doc.layout.DefaultLayerSource;
import app.doc.links.LinkRemover;
import app.ui.shape.MarkManager;
import app.text.run.CharStyle;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.DocumentViewUtils;
import app.editor.input.LockedTextHelper;
import app.editor.input.ProtectionUtil;
import app.editor.input.TextContent;
import app.fields.FieldManager;
import app.layout.flow.LayoutUtilsLayout;
import app.options.AppOptionsHolder;
import app.link.PasteLinkUtil;
import app.format2.PictureObject;
import app.border2.BorderResolver;
import app.border2.CursorFinder;
import app.border2.TableHelper;
import app.query.attr.TextRunHelper;
import app.shape.edit.BarcodeEditCommand;
import app.sheet.validation.ValidationInfo;
import app.style2.AttrStyleManager;
import app.style2.CellLookup;
import app.style2.ObjectNode;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.style2.undo.UndoHelper;
import app.view.text.caret.CaretState;
import app.text.layout.AnchorEntry;
import app.geom.render.LayoutNode;
import app.text.layout3.Anchor;
import app.text.layout3.LayoutUtils;
import app.text.layout3.TextFrame;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.layout.pagestate.PageState;
import app.doc.model.TextRun;
import app.text.model.TextRunChars;
import app.doc.model.ViewFilter;
import app.layout.pagestate.TextFlowEditor;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;

import java.awt.Color;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import javax.imageio.ImageIO;

public class SdtController extends DefaultLayerSource implements RangeListener {
    protected DocumentModel document;
    protected CellFormat attrs;
    private DoorData model;
    private String title;
    private long savedPos;
    private Point anchorPoint;
    private int pendingFlag;
    private boolean visible;
    private boolean locked;
    private boolean editing;
    private HashMap pendingMap = new HashMap<>(5);
    private boolean suspended;
    private boolean paused;

    @Override
    public void reset() {
        suspended = true;
        pendingMap.clear();
    }

    @Override
    public void flush() {
        suspended = false;
        for (Object value : pendingMap.values()) {
            if (value instanceof ShapeElement) {
                removeControl((ShapeElement) value, false);
            }
        }
        pendingMap.clear();
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public String getTitle() {
        return title;
    }

    public void updateTitle(ShapeElement control) {
        String parentTitle = null;
        String parentText = null;
        ShapeElement parent = getParentOf(control);
        if (parent != null) {
            parentTitle = parent.getTitle();
            parentText = parent.getText();
        }
        if (parentTitle != null && !"".equals(parentTitle)) {
            title = parentTitle;
        } else if (parentText != null && !"".equals(parentText)) {
            title = parentText;
        } else {
            title = "项目";
        }
    }

    @Override
    public DocumentModel getDocument() {
        return document;
    }

    @Override
    public int getDefaultWidth() {
        return 25;
    }

    @Override
    public int getDefaultHeight() {
        return 25;
    }

    public SdtController(DocumentModel document) {
        this.document = document;
        model = document.getDocument();
        attrs = document.getEditor();
    }

    public ShapeElement insertControl(TextEditor editor, int type, String undoName) {
        editor.beginEdit();
        editor.beginUpdate();
        return createControl(editor, type, undoName, editor.getSelectionRanges(), false);
    }

    public ShapeElement insertControlRange(TextEditor editor, int type, String undoName, long start, long end) {
        editor.beginEdit();
        editor.beginUpdate();
        long[] ranges = new long[4];
        ranges[0] = 1L;
        ranges[2] = start;
        ranges[3] = end;
        return createControl(editor, type, undoName, ranges, true);
    }

    private ShapeElement createControl(TextEditor editor, int type, String undoName, long[] ranges, boolean explicitRange) {
        if (ContentControls.checkCanInsertControl(editor, this, type, ranges)) {
            editor.getContext().getEventBus().postEvent(1009, -1);
            return null;
        }
        if (isSameText(editor, type, editor.getSelectedText())) {
            editor.removeContent(ranges[2], ranges[3] - ranges[2], true, true, false);
            editor.getCaret().setPosition(ranges[2]);
            ranges = editor.getSelectionRanges();
        }
        AppContext2 context = editor.getContext();
        IShapeMediator mediator = context.getMediator();
        ISolidObject[] selectedObjects = mediator.getSelectedObjects();
        long selectionStart = editor.getSelectionStart();
        if (explicitRange) {
            selectionStart = ranges[2];
        }
        String selectedText = editor.getSelectedText();
        // a selected JalsaLio part is replaced by its parent object
        if (selectedObjects != null && selectedObjects.length == 1 && selectedObjects[0].isJalsaLio()) {
            ISolidObject parentObject = (ISolidObject) selectedObjects[0].getParentObject();
            if (parentObject != null) {
                selectedObjects = new ISolidObject[]{parentObject};
                mediator.select(parentObject, true);
                ranges = editor.getSelectionRanges();
                selectionStart = ranges[2];
            }
        }
        if (selectedObjects != null && selectedObjects.length == 1 && !selectedObjects[0].isEditing()
                && selectedObjects[0].getDataByPointer() instanceof TextContent) {
            ShapeView view = mediator.getView();
            TextContent content = (TextContent) selectedObjects[0].getDataByPointer();
            long contentStart = content.getStartOffset();
            long contentEnd = content.getEndOffset();
            view.beginEdit(selectedObjects[0]);
            long[] contentRanges = new long[4];
            contentRanges[0] = 1L;
            contentRanges[2] = contentStart;
            contentRanges[3] = contentEnd;
            ranges = contentRanges;
            selectionStart = contentStart;
            selectedText = content.readText(contentStart, contentEnd - 1L);
        }
        String marker = String.valueOf('\u0014');
        // -2: undecided, 1: every range is a whole table cell, 0: none is, -1: mixed
        int wholeCells = -2;
        if (ranges.length > 4 && ranges[2] != ranges[4]) {
            ShapeNode firstTable = TableHelper.getTableAt(ranges[2], document);
            ShapeNode lastTable = TableHelper.getTableAt(ranges[ranges.length - 1] - 1L, document);
            if (firstTable != null && firstTable == lastTable) {
                int count = (int) ranges[0];
                for (int index = 0; index < count; index++) {
                    ContainerNode cell = firstTable.getRowAtOffset(ranges[2 * index + 2], document);
                    long cellStart = cell.getStart();
                    long cellEnd = cell.getEnd();
                    if (cellStart == ranges[2 * index + 2] && cellEnd == ranges[2 * index + 3] + 1L) {
                        if (wholeCells == -2) {
                            wholeCells = 1;
                        } else if (wholeCells == 0) {
                            wholeCells = -1;
                        }
                    } else if (wholeCells == -2) {
                        wholeCells = 0;
                    } else if (wholeCells == 1) {
                        wholeCells = -1;
                    }
                    if (wholeCells == -1) {
                        break;
                    }
                }
            }
        }
        if (wholeCells == 1) {
            long[] merged = new long[4];
            merged[0] = 1L;
            merged[2] = ranges[2];
            merged[3] = ranges[ranges.length - 1];
            ranges = merged;
        }
        long start = ranges[2];
        long end = ranges[3];
        int enclosingIndex = findControlIndex(start);
        ShapeElement enclosing = enclosingIndex < 0 ? null : ContentControls.getControl(model, enclosingIndex);
        if (enclosing != null && enclosing.isFlag8() && selectedText != null && !"".equals(selectedText)
                && ranges[2] > enclosing.getSizeAttr(document) && ranges[3] <= enclosing.getPosAttr(document)) {
            ShapeElement updated = (ShapeElement) enclosing.clone();
            updated.setFlag8(false);
            ContentControls.setControl(document, enclosingIndex, updated);
            if (document.isRecording()) {
                document.fireCommand(new ObjectSwapAction(document, enclosing, enclosingIndex));
            }
        }
        CellRef startCell = editor.getEditorUI().getCellAt(start);
        AttributeSet2 startAttrs = new AttributeSet2(startCell, document);
        CellRef endCell = end == start ? startCell : editor.getEditorUI().getCellAt(end);
        AttributeSet2 endAttrs = new AttributeSet2(endCell, document);
        AttributeSet2 textAttrs = new AttributeSet2(startCell, document);
        AttrStyleManager styleManager = (AttrStyleManager) document.getEditor();
        if (start != end) {
            CellRef lastCell = document.getLeafElement(end - 1L).getCellRef();
            CellRef firstCell = document.getLeafElement(start).getCellRef();
            if (attrs.getStyleCode(firstCell) == 10001 && attrs.getStyleCode(lastCell) == 10006) {
                startAttrs.setColorIndex(16739);
                endAttrs.setColorIndex(16744);
            }
            Color color = styleManager.getHighlightColor(lastCell);
            if (end - 2L >= 0L && color != null) {
                Color previousColor = styleManager.getHighlightColor(document.getLeafElement(end - 2L).getCellRef());
                if (previousColor != null) {
                    attrs.setHighlightColor(endAttrs, previousColor);
                }
            }
        }
        if (type != 5) {
            short[] values = new short[3];
            values[0] = -9;
            textAttrs = new AttributeSet2(values);
            attrs.setBackgroundColor(textAttrs, new Color(128, 128, 128));
        }
        TextRun startRun = document.getLeafElement(start);
        if (startRun != null && start != end && attrs.isBorderEnabled()) {
            attrs.setBorderWidth(startAttrs, attrs.getBorderWidth(startRun));
            attrs.setBorderColor(startAttrs, attrs.getBorderColor(startRun));
            attrs.setBorderStyle(startAttrs, attrs.getBorderStyle(startRun));
            attrs.setBorderWidth(textAttrs, attrs.getBorderWidth(startRun));
            attrs.setBorderColor(textAttrs, attrs.getBorderColor(startRun));
            attrs.setBorderStyle(textAttrs, attrs.getBorderStyle(startRun));
        }
        attrs.setControlMark(startAttrs, 1);
        attrs.setControlMark(endAttrs, 2);
        attrs.setFlagC(startAttrs, false);
        attrs.setFlagC(endAttrs, false);
        attrs.setFlagA(endAttrs, false);
        ShapeElement control = new ShapeElement(type);
        String placeholder = ContentControls.getPlaceholderText(type);
        control.setFormat(placeholder);
        ((WpDocument) document).setMutating(true);
        int controlType = control.getType();
        try {
            IShapeMediator shapeMediator = editor.getShapeMediator();
            if (shapeMediator != null) {
                ISolidObject[] shapes = shapeMediator.getSelectedObjects();
                if (shapes != null && shapes.length == 1 && shapes[0].isChartType()
                        && ChartControl.getInstance(context, false, true).isEditing()) {
                    start = ShapeLayoutUtil.getPositionOf(document, shapes[0]);
                    end = start + 1L;
                    ((ChartEditor) shapeMediator.getView().getEditor()).stopEditing();
                }
            }
            long[] result = insertMarkedRange(editor, type, start, end, startAttrs, endAttrs, textAttrs, selectedText,
                    placeholder, control, explicitRange);
            long closeAt = result[0];
            long openAt = result[1];
            long rangeEnd = result[2];
            long textEnd = result[3];
            if ((controlType == 2 || controlType == 5 || controlType == 6 || controlType == 7 || controlType == 8)
                    && rangeEnd > openAt && !"\n".equals(selectedText) && !selectedText.equals("\r")) {
                long controlStart = control.getSizeAttr(document);
                long controlEnd = control.getPosAttr(document);
                boolean recording = document.isRecording();
                if (recording) {
                    document.setRecording(false);
                }
                // skip the control's own marker characters
                int skip = 1;
                TextRun run;
                for (run = document.getLeafElement(controlStart + skip); attrs.getControlMark(run) == 1
                        || attrs.getControlMark(run) == 2; run = document.getLeafElement(controlStart + skip)) {
                    skip++;
                }
                AttributeSet2 runAttrs = new AttributeSet2(run.getCellRef(), document);
                short[] values = new short[3];
                values[0] = -9;
                AttributeSet2 clearAttrs = new AttributeSet2(values);
                document.applyAttributes(controlStart + skip, controlEnd - skip - 1L - controlStart, clearAttrs);
                document.applyAttributes(controlStart + skip, controlEnd - skip - 1L - controlStart, runAttrs);
                document.setRecording(recording);
            }
            syncControl(control);
            long caretStart = editor.getSelectionStart();
            long caretEnd = editor.getSelectionEnd();
            ShapeNode table = TableHelper.findTableContaining(document, caretStart);
            if (table != null) {
                PageLayout box = table.getLastBox(caretStart, document);
                long boxStart = box.getStart();
                long boxEnd = box.getEnd();
                if (caretStart == boxStart && caretEnd == boxEnd - 2L && caretEnd - 1L == rangeEnd
                        && (controlType == 1 || controlType == 2 || controlType == 6 || controlType == 7
                        || controlType == 8 || controlType == 4)) {
                    pendingFlag = 0;
                }
            }
            control.setMode(pendingFlag);
            if (document.isRecording()) {
                document.fireCommand(new ElementSwapAction(this, this, control));
            }
            if (type == 9) {
                insertLinkedControl(editor, selectedText, marker, placeholder, type, startAttrs, endAttrs, textAttrs,
                        openAt, rangeEnd, textEnd, closeAt);
            } else if (type == 3) {
                if (!"\b".equals(selectedText)) {
                    insertPicture(editor, control.getSizeAttr(document), null, control, true);
                }
            } else {
                if (type == 5) {
                    attrs.setCaption(textAttrs, control.getCaption());
                }
                if (rangeEnd - openAt != 0L && !" ".equals(selectedText)) {
                    control.setFlag8(false);
                } else {
                    document.insertString(control.getSizeAttr(document) + 1L, placeholder, textAttrs);
                    if (type == 11) {
                        control.setFlag8(true);
                    }
                }
            }
        } finally {
            ((WpDocument) document).setMutating(false);
        }
        refreshAfterEdit(selectionStart, control.getPosAttr(document) - selectionStart, 0);
        editor.setBatchEditing(true);
        selectControlContent(editor, control.getSizeAttr(document), type);
        editor.setBatchEditing(false);
        editor.endUpdate();
        editor.setEditName(undoName);
        return control;
    }

    private void insertLinkedControl(TextEditor editor, String selectedText, String marker, String placeholder, int type,
            AttributeSet2 startAttrs, AttributeSet2 endAttrs, AttributeSet2 textAttrs, long start, long end, long textEnd,
            long closeAt) {
        long[] ranges = editor.getSelectionRanges();
        ShapeElement control = new ShapeElement(type + 1);
        long innerStart = start + 1L;
        control.setFormat(placeholder);
        int startIndex;
        int endIndex;
        if (!selectedText.endsWith("\n") && !selectedText.endsWith("\r") && selectedText != ""
                && !"".equals(selectedText)) {
            document.insertString(innerStart, marker, startAttrs);
            document.insertString(textEnd + 2L, marker, endAttrs);
            control.setFlag8(false);
            startIndex = document.createPosition(innerStart, true);
            endIndex = document.createPosition(textEnd + 3L, false);
        } else if (end - start != 0L && !" ".equals(selectedText) && !selectedText.equals("\n")
                && !selectedText.equals("\r")) {
            document.insertString(innerStart, marker, startAttrs);
            if (selectedText.endsWith("\r") && ranges[0] > 1L) {
                int allEmpty = 1;
                for (int index = (int) ranges[0]; index > 1; index--) {
                    if (ranges[2 * index] != ranges[2 * index - 1]) {
                        allEmpty = 0;
                    }
                }
                if (allEmpty != 0) {
                    document.insertString(innerStart + selectedText.length() - 1L, marker, endAttrs);
                    endIndex = document.createPosition(innerStart + selectedText.length(), false);
                } else {
                    document.insertString(innerStart + selectedText.length(), marker, endAttrs);
                    endIndex = document.createPosition(innerStart + selectedText.length() + 1L, false);
                }
            } else {
                document.insertString(closeAt + 2L, marker, endAttrs);
                endIndex = document.createPosition(closeAt + 3L, false);
            }
            startIndex = document.createPosition(innerStart, true);
            control.setFlag8(false);
        } else {
            document.insertString(innerStart, marker, startAttrs);
            document.insertString(innerStart + 1L, placeholder, textAttrs);
            document.insertString(innerStart + placeholder.length() + 1L, marker, endAttrs);
            startIndex = document.createPosition(innerStart, true);
            endIndex = document.createPosition(innerStart + placeholder.length() + 2L, false);
        }
        control.setSizeAttrId(startIndex);
        control.setPosAttrId(endIndex);
        syncControl(control);
        control.setMode(pendingFlag);
        if (document.isRecording()) {
            document.fireCommand(new ElementSwapAction(this, this, control));
        }
    }

    public void insertPicture(TextEditor editor, long position, String path, ShapeElement control, boolean checkSelection) {
        IShapeMediator mediator = editor.getShapeMediator();
        ISolidObject[] selectedObjects = mediator.getSelectedObjects();
        int pictureSelected = 0;
        if (selectedObjects != null && selectedObjects.length == 1
                && selectedObjects[0].getDataByPointer() instanceof PictureObject && checkSelection) {
            pictureSelected = 1;
        }
        if (pictureSelected == 0) {
            ISolidObject solidObject = mediator.getSolidObject(0);
            ShapeEditor shapeEditor = (ShapeEditor) editor.getShapeMediator();
            float size;
            if (path == null) {
                control.setFlag8(true);
                Image image = ImageLoader.getImageFor(6540, true);
                BufferedImage bitmap = new BufferedImage(200, 200, 2);
                bitmap.getGraphics().drawImage(image, 0, 0, 200, 200, null);
                String imagePath = DocumentFileKit.getTempPath() + "default.png";
                try {
                    ImageIO.write(bitmap, "png", new File(imagePath));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                PictureObject picture = new PictureObject();
                picture.setPath(imagePath);
                picture.setSheet(solidObject.getCellObjectSheet());
                picture.setBitmap(bitmap, false);
                picture.setGamma(1.0F);
                picture.setColorTemperature(6500);
                picture.setBorderColor(-1);
                picture.setBorderWidth(-1);
                picture.setEffectType(0);
                picture.setOpacity(0.0F);
                picture.setBrightnessPercent(50);
                solidObject.setDataByPointer(picture);
                float available = shapeEditor.getBoundsY(solidObject, position);
                float min = Math.min(available, available / picture.getPhysicalWidth() * picture.getPhysicalHeight());
                size = min > 200.0F ? 200.0F : min;
            } else {
                PictureObject picture = new PictureObject(mediator.getMainControl(), path);
                solidObject.setDataByPointer(picture);
                float available = shapeEditor.getBoundsWidth(solidObject);
                size = Math.min(available, available / picture.getPhysicalWidth() * picture.getPhysicalHeight());
            }
            solidObject.setSize(size, size);
            solidObject.setLayoutType((byte) 6);
            long insertAt = ShapeLayoutUtil.findNearestPosition(document, position + 1L);
            ActionList edit = ((SolidObjectModel) mediator.getModel()).addObjectToModel(solidObject, insertAt, false);
            if (document.isRecording()) {
                document.fireCommand(edit);
            }
        }
    }

    private long[] insertMarkedRange(TextEditor editor, int type, long start, long end, AttributeSet2 startAttrs,
            AttributeSet2 endAttrs, AttributeSet2 textAttrs, String selectedText, String placeholder,
            ShapeElement control, boolean explicitRange) {
        String marker = String.valueOf('\u0014');
        long[] result = new long[6];
        long closeAt = end;
        long textEnd = closeAt;
        long caret = editor.getSelectionStart();
        if (explicitRange) {
            caret = start;
        }
        long lineStart = document.getLineAt(start).getStartOffset(document);
        long lineEnd = document.getLineAt(start != end ? end - 1L : end).getEndOffset(document);
        int startIndex;
        int endIndex;
        if (end - start != 0L && !" ".equals(selectedText)) {
            if (type == 5) {
                pendingFlag = 0;
                document.removeText(start,
                        !selectedText.contains("\n") && !selectedText.contains("\r") ? end - start : end - start - 1L);
                start = document.insertString(start, marker, startAttrs);
                attrs.setCaption(textAttrs, control.getCaption());
                document.insertString(start + 1L, placeholder, textAttrs);
                long closePosition = start + 2L;
                document.insertString(closePosition, marker, endAttrs);
                startIndex = document.createPosition(start, true);
                endIndex = document.createPosition(closePosition + 1L, false);
            } else {
                boolean linkAt = LinkRemover.isLinkAt(document, start);
                if (linkAt) {
                    document.insertString(start, "\n", null);
                    end += 1L;
                }
                if (!"\n".equals(selectedText) && !selectedText.equals("\r")) {
                    long[] adjusted = adjustRange(SelectionHelper.findStart(editor, start, end, this), end, type);
                    long adjustedStart = adjusted[0];
                    end = adjusted[1];
                    closeAt = end;
                    textEnd = end;
                    long outerStart = SelectionHelper.findOuterStart(editor, lineStart, this);
                    Boolean endsInside = false;
                    ShapeElement atEnd = getControlAt(end, true);
                    if (atEnd != null && !atEnd.isFlag7() && atEnd.getPosAttr(document) - end == 1L) {
                        endsInside = true;
                    }
                    int offsetType = TextEditUtil.sectionIndex(adjustedStart);
                    ShapeNode table = TableHelper.findTableContaining(document, adjustedStart);
                    int clearPlaceholder = 1;
                    if (table != null && table.getRowCount() - 1 == 1) {
                        ContainerNode first = table.getRowAtOffset(adjustedStart, document);
                        ContainerNode last = table.getRowAtOffset(end, document);
                        if (first != null && last != null && first == last) {
                            clearPlaceholder = 0;
                        }
                    }
                    if (!linkAt && offsetType != 3 && ((selectedText.endsWith("\n") || end == lineEnd - 1L)
                            && (outerStart == adjustedStart || lineStart == adjustedStart)
                            || selectedText.endsWith("\r") || endsInside)) {
                        start = document.insertString(adjustedStart, marker, startAttrs);
                        document.insertString(end + 1L, marker, endAttrs);
                        startIndex = document.createPosition(start, true);
                        endIndex = document.createPosition(end + 2L, false);
                        closeAt = end;
                        if (clearPlaceholder != 0) {
                            control.setFlag8(false);
                        }
                    } else if (linkAt) {
                        start = document.insertString(adjustedStart, marker, startAttrs);
                        document.insertString(closeAt + 1L, marker, endAttrs);
                        startIndex = document.createPosition(start, true);
                        endIndex = document.createPosition(closeAt + 2L, false);
                        closeAt = end;
                        control.setFlag8(false);
                    } else {
                        start = document.insertString(adjustedStart, marker, startAttrs);
                        int startSegment = document.getSegmentIndex(start);
                        int endSegment = document.getSegmentIndex(end);
                        long endLineStart = document.getLineAt(end).getStartOffset(document);
                        TextRun line = document.getLineAt(start);
                        long paragraphStart = line.getStartOffset(document);
                        long paragraphEnd = line.getEndOffset(document);
                        long[] paragraphRange = adjustRange(paragraphStart, paragraphEnd, type);
                        if (endSegment - startSegment >= 1
                                && (!selectedText.endsWith("\n") || selectedText.endsWith("\n") && lineStart != start)) {
                            closeAt = endLineStart - 2L;
                            ShapeNode endTable = TableHelper.findTableContaining(document, closeAt);
                            if (endTable != null && endTable.getEnd() == endLineStart) {
                                closeAt -= 1L;
                            }
                            textEnd = closeAt;
                        }
                        if (document.getCharAt(closeAt) == '\u000b') {
                            closeAt -= 1L;
                        }
                        if (outerStart != start && end > paragraphEnd) {
                            if (control.getType() == 9) {
                                paragraphEnd = paragraphRange[1];
                            }
                            FieldManager fieldManager = (FieldManager) document.getHandler(5);
                            CharInfo field = fieldManager == null ? null : fieldManager.fieldAt(paragraphEnd - 1L);
                            long fieldStart = paragraphEnd;
                            int insideField = 0;
                            if (field != null) {
                                fieldStart = field.getStart(document);
                                long fieldEnd = field.getEnd(document);
                                if (fieldStart < paragraphEnd && fieldEnd > paragraphEnd) {
                                    insideField = 1;
                                }
                            }
                            document.insertString(insideField != 0 ? fieldStart : paragraphEnd - 1L, marker, endAttrs);
                            startIndex = document.createPosition(start, true);
                            endIndex = document.createPosition(insideField != 0 ? fieldStart + 1L : paragraphEnd, false);
                            control.setFlag8(false);
                        } else if ("\n".equals(editor.getText(paragraphStart + 1L, paragraphEnd - paragraphStart - 1L))) {
                            document.insertString(closeAt + 1L, marker, endAttrs);
                            document.insertString(paragraphStart + 1L, placeholder, textAttrs);
                            startIndex = document.createPosition(paragraphStart, true);
                            endIndex = document.createPosition(paragraphStart + placeholder.length() + 2L, false);
                            textEnd = paragraphStart + placeholder.length();
                            control.setFlag8(true);
                        } else {
                            document.insertString(closeAt + 1L, marker, endAttrs);
                            startIndex = document.createPosition(start, true);
                            endIndex = document.createPosition(closeAt + 2L, false);
                            control.setFlag8(false);
                        }
                    }
                } else {
                    pendingFlag = 0;
                    if (type == 9) {
                        start = document.insertString(start, marker, startAttrs);
                        document.insertString(start + 1L, marker, endAttrs);
                        closeAt = start + 1L;
                        startIndex = document.createPosition(start, true);
                        endIndex = document.createPosition(start + 2L, false);
                    } else {
                        if (type == 11) {
                            control.setFlag8(true);
                        }
                        start = document.insertString(start, marker, startAttrs);
                        document.insertString(start + 1L, placeholder, textAttrs);
                        document.insertString(placeholder.length() + start + 1L, marker, endAttrs);
                        startIndex = document.createPosition(start, true);
                        endIndex = document.createPosition(start + placeholder.length() + 2L, false);
                    }
                }
            }
        } else {
            pendingFlag = 0;
            int edgeType = ContentControls.getControlEdgeType(document, caret);
            long openAt;
            if (edgeType == 1) {
                document.insertString(caret, "\n", null);
                openAt = document.insertString(caret, marker, startAttrs);
            } else if (edgeType == 2) {
                document.insertString(caret, "\n", null);
                openAt = document.insertString(caret + 1L, marker, startAttrs);
            } else {
                openAt = document.insertString(caret, marker, startAttrs);
            }
            long closePosition = openAt + 1L;
            document.insertString(closePosition, marker, endAttrs);
            startIndex = document.createPosition(openAt, true);
            endIndex = document.createPosition(closePosition + 1L, false);
        }
        control.setSizeAttrId(startIndex);
        control.setPosAttrId(endIndex);
        result[0] = closeAt;
        result[1] = start;
        result[2] = end;
        result[3] = textEnd;
        return result;
    }

    public int getOverlapKind(TextEditor editor, ShapeElement control) {
        long[] ranges = editor.getSelectionRanges();
        int count = (int) ranges[0];
        for (int index = 0; index < count; index++) {
            if (ranges[count * 2 + 1] - ranges[count * 2] == 0L) {
                return 0;
            }
        }
        long start = control.getSizeAttr(document);
        long end = control.getPosAttr(document);
        LayoutNode startFlow = (TextFlowEditor) CursorFinder.findTextFlow(editor, start);
        LayoutNode endFlow = (TextFlowEditor) CursorFinder.findTextFlow(editor, end);
        LayoutNode lastFlow = endFlow == null ? startFlow : endFlow;
        LayoutNode firstFlow = startFlow == null ? lastFlow : startFlow;
        LayoutNode startRow = CursorFinder.findRow((LayoutUtilsLayout) firstFlow, start);
        LayoutNode endRow = CursorFinder.findRow((LayoutUtilsLayout) firstFlow, end);
        if (CursorFinder.locate(firstFlow, start, false) == CursorFinder.locate(lastFlow, end, true)) {
            return 0;
        }
        if (startRow != null && endRow != null) {
            long rowStart = startRow.getStartOffset(document);
            long rowEnd = startRow.getEndOffset(document);
            if (endRow.getTypeCode() == 2 && rowEnd - end == 2L || getTextOf(control).equals(control.getFormat())) {
                return 0;
            }
            if (start >= rowStart && end <= rowEnd) {
                return 2;
            }
        }
        if (firstFlow != null && lastFlow != null) {
            long flowStart = firstFlow.getStartOffset(document);
            long flowEnd = lastFlow.getEndOffset(document);
            if (start >= flowStart && end <= flowEnd) {
                return 1;
            }
            if (start < flowStart && end <= flowEnd || start >= flowStart && end > flowEnd) {
                return 3;
            }
        }
        return 0;
    }

    public String getControlText(Long offset) {
        if (getControlAt(offset, true) != null) {
            long start = document.getPosition(getControlAt(offset, true).getSizeAttrId());
            long end = document.getPosition(getControlAt(offset, true).getPosAttrId());
            return document.getString(start + 1L, end - start - 2L).replaceAll(String.valueOf('\b'), "")
                    .replaceAll(String.valueOf('\n'), "");
        }
        return null;
    }

    public String getTextOf(ShapeElement control) {
        if (control != null) {
            long start = control.getSizeAttr(document);
            long end = control.getPosAttr(document);
            return document.getString(start + 1L, end - start - 2L).replaceAll(String.valueOf('\b'), "")
                    .replaceAll(String.valueOf('\n'), "");
        }
        return null;
    }

    public ShapeElement getOuterControl(ShapeElement control) {
        if (control.getType() == 9) {
            return control;
        }
        return getControlAt(control.getSizeAttr(document), false);
    }

    public int countListItems(TextEditor editor) {
        long caret = editor.getCaret().getDot();
        int count = 0;
        ShapeElement control = getControlAt(caret, true);
        while (control != null) {
            control = getOuterControl(control);
            if (control.getType() == 9) {
                break;
            }
        }
        if (control != null) {
            ShapeElement[] controls = getControlsIn(control.getSizeAttr(document), control.getPosAttr(document), true);
            if (controls != null) {
                for (int index = controls.length - 1; index > 0; index--) {
                    if (controls[index].getType() == 10 && control == getOuterControl(controls[index])) {
                        count++;
                    }
                }
                return count;
            }
        }
        return count;
    }

    public void collectAt(TextEditor editor, long start, long end, ArrayList indices, ArrayList controls) {
        int index = findControlIndexAt(start, end);
        if (index >= 0) {
            ShapeElement control = ContentControls.getControlOf(document, index);
            if (control.getType() != 9 && control.getType() != 10) {
                indices.add(Integer.valueOf(index));
                controls.add(control);
            } else {
                collectRange(editor, start, end, index, control, indices, controls);
            }
        }
    }

    public void collectRange(TextEditor editor, long start, long end, int index, ShapeElement control,
            ArrayList indices, ArrayList controls) {
        int count = getControlCount();
        if (control.getType() == 9) {
            indices.add(Integer.valueOf(index));
            controls.add(control);
            long controlStart = control.getSizeAttr(document);
            long controlEnd = control.getPosAttr(document);
            for (int next = index + 1; next < count; next++) {
                ShapeElement candidate = getControl(next);
                if (candidate.getType() == 10) {
                    long candidateStart = candidate.getSizeAttr(document);
                    long candidateEnd = candidate.getPosAttr(document);
                    if (controlStart >= candidateStart && controlStart < candidateEnd
                            || controlEnd >= candidateStart && controlEnd < candidateEnd
                            || controlStart < candidateStart && controlEnd >= candidateEnd) {
                        indices.add(Integer.valueOf(next));
                        controls.add(candidate);
                    } else if (candidateStart >= controlEnd) {
                        return;
                    }
                }
            }
            return;
        }
        indices.add(Integer.valueOf(index));
        controls.add(control);
        int previous = index - 1;
        while (previous >= 0) {
            ShapeElement candidate = getControl(previous);
            if (candidate.getType() != 9) {
                if (candidate.getType() == 10) {
                    indices.add(0, Integer.valueOf(previous));
                    controls.add(0, candidate);
                }
                previous--;
                continue;
            }
            indices.add(0, Integer.valueOf(previous));
            controls.add(0, candidate);
            start = candidate.getSizeAttr(document);
            end = candidate.getPosAttr(document);
            break;
        }
        for (int next = index + 1; next < count; next++) {
            ShapeElement candidate = getControl(next);
            if (candidate.getType() == 10) {
                long candidateStart = candidate.getSizeAttr(document);
                long candidateEnd = candidate.getPosAttr(document);
                if (start >= candidateStart && start < candidateEnd || end >= candidateStart && end < candidateEnd
                        || start < candidateStart && end >= candidateEnd) {
                    indices.add(Integer.valueOf(next));
                    controls.add(candidate);
                } else if (candidateStart >= end) {
                    break;
                }
            }
        }
    }

    public void toggleCheckbox(TextEditor editor, int index, ShapeElement control) {
        editor.beginEdit();
        editor.beginUpdate();
        boolean checked = control.isFlag5();
        ShapeElement updated = (ShapeElement) control.clone();
        long start = control.getSizeAttr(document);
        long end = control.getPosAttr(document);
        String symbol = String.valueOf(checked ? control.getAlignV() : control.getAlignH());
        CellRef cell = editor.getEditorUI().getCellAt(start + 2L);
        document.removeText(start + 1L, end - start - 2L);
        AttributeSet2 symbolAttrs = new AttributeSet2(cell, document);
        attrs.setCaption(symbolAttrs, checked ? control.getCaption() : control.getLabel());
        document.insertString(start + 1L, symbol, symbolAttrs);
        updated.setFlag5(!checked);
        ContentControls.setControl(document, index, updated);
        if (document.isRecording()) {
            document.fireCommand(new ObjectSwapAction(document, control, index));
        }
        if (control.isFlag10()) {
            removeControl(getControl(index), true);
        }
        if (editor.getFieldsTracker() != null) {
            long position = editor.getFormFieldSupport().getCurrentField().getPosition(false);
            editor.getCaret().setPosition(position);
        } else {
            editor.getShapeMediator().deSelectAll();
            editor.getCaret().setPosition(savedPos);
        }
        editor.setEditName("复选框切换");
        editor.refreshCaret();
        editor.setModifiedFlag(false);
        editor.endUpdate();
    }

    public void updatePlaceholderText(TextEditor editor, int index, ShapeElement control) {
        boolean checked = control.isFlag5();
        long start = control.getSizeAttr(document);
        long end = control.getPosAttr(document);
        String symbol = String.valueOf(checked ? control.getAlignH() : control.getAlignV());
        document.removeText(start + 1L, end - start - 2L);
        CellRef cell = editor.getCellRef();
        AttributeSet2 symbolAttrs = new AttributeSet2(cell, document);
        attrs.setCaption(symbolAttrs, control.getCaption());
        document.insertString(start + 1L, symbol, symbolAttrs);
    }

    public void applyDropdownSelection(TextEditor editor, ValidationInfo info) {
        editor.beginEdit();
        editor.beginUpdate();
        DocumentModel doc = editor.getDocument();
        ShapeElement[] controls = info.getControls();
        int[] indices = info.getIndices();
        int length = indices.length;
        ShapeElement[] resolved = ContentControls.resolveControls(editor, info, controls);
        ShapeElement first = controls[0];
        int promptShown = 0;
        for (int index = 0; index < length; index++) {
            if (resolved[index].getType() == 7) {
                int matched = 0;
                long start = resolved[index].getSizeAttr(doc);
                long end = resolved[index].getPosAttr(doc);
                String[] pairs = resolved[index].getPairs();
                String text = doc.getString(start + 1L, end - start - 2L);
                for (int pair = 0; pair < pairs.length / 2; pair++) {
                    if (text.equals(pairs[2 * pair])) {
                        matched = 1;
                        break;
                    }
                }
                if (matched == 0) {
                    String prompt = "选择一项。";
                    resolved[index].setFlag9(true);
                    resolved[index].setFlag8(true);
                    resolved[index].setFormat(prompt);
                    editor.remove(start + 1L, end - start - 2L);
                    CellFormat format = doc.getEditor();
                    CellRef cell = editor.getCellRef();
                    AttributeSet2 promptAttrs = new AttributeSet2(cell, doc);
                    format.setBackgroundColor(promptAttrs, new Color(127, 127, 127));
                    doc.insertString(start + 1L, prompt, promptAttrs);
                    promptShown = 1;
                }
            }
            CellLookup.setValue(doc, model, 123, indices[index], resolved[index]);
        }
        if (first.getType() == 5 && (info.isCheckedSymbolChanged() || info.isCheckedFontChanged()
                || info.isUncheckedSymbolChanged() || info.isUncheckedFontChanged()) && !first.isReadOnlyElement()) {
            updatePlaceholderText(editor, indices[0], resolved[0]);
            if (info.isRemoveWhenEdited()) {
                ContentControls.removeControls(doc, editor, controls);
            }
        }
        model.setLocked(true);
        long start = first.getSizeAttr(doc);
        long end = first.getPosAttr(doc);
        int fireChange = info.isNewStyle() ? 0 : 1;
        ChangeEvent2 event = new ChangeEvent2(doc, start, end - start, 4, 65536);
        if (doc.isRecording()) {
            for (int index = 0; index < length; index++) {
                doc.fireCommand(new ObjectSwapAction(doc, controls[index], indices[index]));
            }
            if (fireChange != 0) {
                doc.fireCommand(UndoHelper.createAttributeEdit(doc, start, end - start, new AttributeSet2()));
            }
        }
        if (info.isNewStyle() || info.isStyleChanged()) {
            int styleIndex = info.hasStyle() ? doc.getEditor().findStyleIndex(info.getStyleName()) : -1;
            if (styleIndex < 0) {
                doc.setRangeFlags(start, end - start, Integer.MIN_VALUE);
            } else {
                int hasFilledItem = 0;
                if (first.getType() == 9) {
                    ShapeElement outer = getControlAt(start, true);
                    ShapeElement[] inner = getControlsIn(start, end, true);
                    for (int item = 0; item < inner.length; item++) {
                        if (inner[item].getType() == 10 && getOuterControl(inner[item]) == outer && !inner[item].isFlag8()) {
                            hasFilledItem = 1;
                            break;
                        }
                    }
                }
                if (!first.isFlag8() && (first.getType() != 9 || hasFilledItem != 0)) {
                    doc.setRangeFlags(start, end - start, styleIndex);
                    if (first.getType() == 5) {
                        boolean checked = first.isFlag5();
                        AttributeSet2 symbolAttrs = new AttributeSet2();
                        attrs.setCaption(symbolAttrs, checked ? first.getCaption() : first.getLabel());
                        doc.applyAttributes(start, end - start, symbolAttrs);
                    }
                } else {
                    doc.setRangeFlags(start, 1L, styleIndex);
                    if (first.getType() == 9) {
                        doc.setRangeFlags(start + 1L, 1L, styleIndex);
                        doc.setRangeFlags(end - 2L, 1L, styleIndex);
                    }
                }
            }
            editor.getEditorUI().refresh();
        }
        if (first.getType() == 8) {
            boolean dateChanged = info.isDateFormatChanged() || info.isLocaleChanged() || info.isCalendarChanged()
                    || info.isDateValueChanged();
            alterDate(editor, resolved[0], info.isDateStorageChanged(), dateChanged);
        } else if (first.getType() == 2 && first.isFlag4() && !resolved[0].isFlag4()) {
            breakLines(start, end);
        }
        if (fireChange != 0) {
            ((WpDocument) doc).fireChangedUpdate(event);
        }
        editor.setEditName("占位符属性");
        if (promptShown != 0) {
            editor.getCaret().setPosition(start + 1L);
            editor.getCaret().setEnd(end - 1L);
        }
        editor.refreshCaret();
        editor.setModifiedFlag(false);
        editor.endUpdate();
    }

    public void syncControl(ShapeElement control) {
        saveControl(document, control);
        sortControls();
    }

    public int getControlCount() {
        int count = CellLookup.getValueCount(model, 123);
        return count > 0 ? count : 0;
    }

    public ShapeElement getControl(int index) {
        checkIndex(index);
        return (ShapeElement) CellLookup.getValueAt(model, 123, index);
    }

    private void checkIndex(int index) {
        int count = getControlCount();
        if (index < count && index >= 0) {
            return;
        }
        throw new IndexOutOfBoundsException(new StringBuilder("Id:").append(index).append(",Size: ").append(count).toString());
    }

    public void saveControl(DocumentModel doc, ShapeElement control) {
        int type = 123;
        int count = CellLookup.getValueCount(model, type);
        CellLookup.setValue(doc, model, type, count, control);
        model.setLocked(true);
    }

    public void relocateControl(int oldId, int newId) {
        ShapeElement[] controls = getControls();
        if (controls != null && controls.length > 0) {
            for (int index = 0; index < controls.length; index++) {
                if (controls[index].getSizeAttrId() == oldId && controls[index].getPosAttrId() == oldId) {
                    controls[index].setSizeAttrId(newId);
                    controls[index].setPosAttrId(newId);
                }
            }
        }
        sortControls();
    }

    public void swapControlEnds(int firstId, int secondId) {
        ShapeElement[] controls = getControls();
        if (controls != null && controls.length > 0) {
            for (int index = 0; index < controls.length; index++) {
                if (controls[index].getPosAttrId() == firstId) {
                    controls[index].setPosAttrId(secondId);
                } else if (controls[index].getPosAttrId() == secondId) {
                    controls[index].setPosAttrId(firstId);
                }
            }
        }
        sortControls();
    }

    public ShapeElement[] sortControls() {
        ShapeElement[] controls = getControls();
        if (controls != null && controls.length > 0) {
            int length = controls.length;
            // insertion sort by start offset
            for (int index = 1; index < length; index++) {
                ShapeElement current = controls[index];
                int slot;
                for (slot = index; slot > 0 && controls[slot - 1].getSizeAttr(document) > current.getSizeAttr(document); slot--) {
                    controls[slot] = controls[slot - 1];
                }
                controls[slot] = current;
            }
            for (int index = 0; index < controls.length; index++) {
                CellLookup.setValue(document, model, 123, index, controls[index]);
            }
            model.setLocked(true);
            return controls;
        }
        return null;
    }

    @Override
    public int[][] computeRangeLayout(DocumentModel doc, long offset, long length, ViewFilter filter) {
        if (filter == null) {
            return null;
        }
        long rangeEnd = offset + length;
        long rangeStart = offset;
        int firstIndex = -1;
        ArrayList markers = new ArrayList<>();
        RunCursor cursor = doc.getRunNodeAt(rangeStart);
        RunCursor lastCursor = cursor;
        while (cursor != null && cursor.getStartOffset() < rangeEnd) {
            TextRun run = cursor.getRun();
            char[] chars = ((TextRunChars) run).getChars();
            short[] runAttrs = run.getAttrs();
            long runStart = cursor.getStartOffset();
            if (firstIndex == -1) {
                firstIndex = (int) (rangeStart - runStart);
            } else {
                firstIndex = 0;
            }
            int mark = TextRunHelper.getValue(runAttrs, 16659);
            if (mark > 0) {
                int limit = Math.min(chars.length, (int) (rangeEnd - runStart));
                for (int index = firstIndex; index < limit; index++) {
                    if (chars[index] == '\u0014') {
                        // positive for opening markers, negative for closing ones
                        markers.add(Long.valueOf((mark == 1 ? 1 : -1) * (runStart + index - rangeStart)));
                    }
                }
            }
            cursor = cursor.getNext();
            lastCursor = cursor != null ? cursor : lastCursor;
        }
        RunCursor.release(lastCursor);
        int doorCount = model.getCount();
        int type = 123;
        int controlCount = getControlCount();
        ArrayList styles = new ArrayList<>();
        styles.addAll(markers);
        ArrayList records = null;
        ArrayList rangeList = null;
        int found = 0;
        int alignment = -1;
        long[] selection = filter.getSheetData().getRanges();
        for (int index = 0; index < controlCount; index++) {
            ShapeElement control = getControl(index);
            long start = control.getSizeAttr(doc);
            long end = control.getPosAttr(doc);
            int overlap = MarkManager.compareRanges(rangeStart, rangeEnd, start, end, suspended);
            int controlType = control.getType();
            if (!((WpDocument) doc).isLayoutLocked() && overlap > 0 && controlType == 10) {
                ShapeElement outer = getControl(findNeighborControl(control, 1));
                if (outer == null) {
                    overlap = 0;
                } else {
                    long outerStart = outer.getSizeAttr(doc);
                    long outerEnd = outer.getPosAttr(doc);
                    if (suspended) {
                        if (!rangeHasSelected(selection, outerStart, outerEnd)) {
                            overlap = 0;
                        }
                    } else if (outerStart < rangeStart || outerEnd > rangeEnd) {
                        overlap = 0;
                    }
                }
            }
            if (overlap > 0) {
                found = 1;
                if (alignment == -1 && start == offset) {
                    if (controlType != 9 && controlType != 10) {
                        if (!control.isFlag7() && doc.getLineAt(start) != doc.getLineAt(end - 1L)) {
                            alignment = controlType;
                        }
                    } else if (rangeEnd == end || rangeEnd == end + 1L) {
                        alignment = controlType;
                    }
                }
                if (records == null) {
                    records = new ArrayList<>();
                    rangeList = new ArrayList<>();
                }
                long relativeStart;
                if (overlap == 3) {
                    relativeStart = -1L;
                } else {
                    relativeStart = start - offset;
                }
                if (overlap == 2) {
                    rangeList.add(new long[]{relativeStart, -1L, index, end - start});
                    if (pendingMap.containsKey(index)) {
                        Object pending = pendingMap.get(index);
                        if (pending instanceof ObjectNode) {
                            ((ObjectNode) pending).setFlag(14, true);
                            pendingMap.remove(Integer.valueOf(index));
                        }
                    } else {
                        pendingMap.put(index, 2);
                    }
                } else {
                    long relativeEnd = end - offset;
                    long[] entry = {relativeStart, relativeEnd, index, end - start};
                    if (overlap == 1) {
                        styles.remove(Long.valueOf(relativeStart));
                        styles.remove(Long.valueOf(-(relativeEnd - 1L)));
                    }
                    rangeList.add(entry);
                    int styleId = DoorsUtil.addCellStyle(doc.getDocument(), type, index, filter.getSheetData(), type, -1, doorCount);
                    records.add(Integer.valueOf(3735552));
                    records.add(Integer.valueOf(type));
                    records.add(Integer.valueOf(styleId));
                }
            } else if (found != 0 && start >= rangeEnd) {
                break;
            }
        }
        if (markers.size() > 0) {
            filter.setSelectedShapes(markers);
        }
        if (styles.size() > 0) {
            filter.setStyleList(styles);
        }
        if (rangeList != null && rangeList.size() != 0) {
            int[][] borderInfo = ObjectNode.buildRecords(records, doorCount, 1);
            filter.setBorderInfo(borderInfo);
            filter.setRangeArray((long[][]) rangeList.toArray(new long[rangeList.size()][]));
            if (alignment >= 0) {
                filter.setAlignment(alignment);
            }
            return borderInfo;
        }
        return null;
    }

    private boolean rangeHasSelected(long[] ranges, long start, long end) {
        if (ranges != null && ranges[0] != 0L) {
            int startSelected = 0;
            int endSelected = 0;
            for (int index = 1; index <= ranges[0]; index++) {
                long rangeStart = ranges[2 * index];
                long rangeEnd = ranges[2 * index + 1];
                if (startSelected == 0 && rangeStart <= start && start <= rangeEnd) {
                    startSelected = 1;
                }
                if (endSelected == 0 && rangeStart <= end && end <= rangeEnd) {
                    endSelected = 1;
                }
                if (startSelected != 0 && endSelected != 0) {
                    return true;
                }
            }
            if (startSelected != 0 && endSelected != 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public int[][] computeRangeLayoutAlt(DocumentModel doc, long offset, long length, ViewFilter filter) {
        return computeRangeLayout(doc, offset, length, filter);
    }

    @Override
    public void applyRange(DocumentModel doc, long offset, long length, ViewFilter filter) {
        if (!((WpDocument) doc).isBatchMode() && !PasteLinkUtil.getPasteBusy()) {
            int blockType = doc.getBlockType();
            if (EditorHelper.isTextBlock(blockType) && !AppOptionsHolder.isReadOnly()) {
                if (blockType != 15 && blockType != 16 && blockType != 17) {
                    long[][] ranges = filter.getRangeArray();
                    if (ranges != null && ranges.length >= 1) {
                        int[][] borderInfo = filter.getBorderInfo();
                        Document2 data = model.getBinder();
                        int layoutCount = doc.getLayoutRoot().getCount();
                        int type = 123;
                        int recordIndex = 0;
                        for (int index = 0; index < ranges.length; index++) {
                            long[] entry = ranges[index];
                            if (entry[1] < 0L) {
                                // only the opening marker was copied; pair it with its closing part later
                                int controlIndex = (int) entry[2];
                                long position = offset + entry[0];
                                Object pending = pendingMap.get(controlIndex);
                                if (pending instanceof ShapeElement) {
                                    ShapeElement control = (ShapeElement) pending;
                                    if (control != null) {
                                        long controlLength = entry[3];
                                        long controlEnd = control.getPosAttr(doc);
                                        if (controlEnd - position == controlLength || controlEnd - position == controlLength + 1L) {
                                            control.setSizeAttr(position, doc);
                                            pendingMap.remove(Integer.valueOf(controlIndex));
                                        }
                                    }
                                } else {
                                    if (pending instanceof Integer) {
                                        pendingMap.remove(Integer.valueOf(controlIndex));
                                    }
                                    int mark = ((WpDocument) doc).getLayoutCache().insert(position, true);
                                    pendingMap.put((int) entry[2], mark);
                                }
                            } else {
                                int row = borderInfo[recordIndex][0];
                                int sheet = borderInfo[recordIndex][2];
                                int column = borderInfo[recordIndex][3];
                                int cell = borderInfo[recordIndex][4];
                                recordIndex++;
                                ShapeElement control = (ShapeElement) DoorsUtil.createShapeElement(
                                        filter.resolve(sheet, row, column, cell), filter.getSheetData().getSheetAt(sheet),
                                        type, data, type, layoutCount);
                                boolean after = false;
                                long controlEnd = offset + entry[1];
                                long controlStart = offset + entry[0];
                                int startIndex;
                                if (entry[0] < 0L) {
                                    int controlIndex = (int) entry[2];
                                    Object pending = pendingMap.get(controlIndex);
                                    if (pending instanceof Integer) {
                                        int mark = (Integer) pending;
                                        pendingMap.remove(Integer.valueOf(controlIndex));
                                        long markOffset = doc.getLayoutCache().getPosition(mark);
                                        doc.getLayoutCache().removeMark(mark);
                                        if (controlEnd - markOffset != entry[3]) {
                                            continue;
                                        }
                                        startIndex = doc.createPosition(markOffset, after);
                                    } else {
                                        if (pending instanceof ShapeElement) {
                                            pendingMap.remove(Integer.valueOf(controlIndex));
                                        }
                                        startIndex = doc.createPosition(controlEnd - 1L, true);
                                        pendingMap.put((int) entry[2], control);
                                    }
                                } else {
                                    startIndex = doc.createPosition(controlStart, true);
                                }
                                int endIndex = doc.createPosition(controlEnd, after);
                                if (control.isFlag8()) {
                                    short[] runAttrs = doc.getLeafElement(controlStart + 1L).getRawAttributes(doc);
                                    if (doc.getEditor().getStyleKindOf(runAttrs) == 85) {
                                        control.setFlag8(false);
                                    }
                                }
                                if (startIndex != 0 && endIndex != 0) {
                                    control.setSizeAttrId(startIndex);
                                    control.setPosAttrId(endIndex);
                                    SdtController controller = ContentControls.getFormStore(doc);
                                    if (controller != null && controller.getControlAt(offset - 1L, false) != null) {
                                        refreshEnclosing(offset);
                                        control.setFlag10(true);
                                    }
                                    int count = CellLookup.getValueCount(model, type);
                                    CellLookup.insertElement(doc, offset, model, type, count, control);
                                    if (doc.isRecording()) {
                                        doc.fireCommand(new ElementSwapAction(this, this, control));
                                    }
                                }
                            }
                        }
                        sortControls();
                    }
                }
            }
        }
    }

    @Override
    public void onRangeChanged(long offset, long length) {
        if (paused) {
            return;
        }
        removeControlsInRange(offset, offset + length);
    }

    public void removeControl(ShapeElement control, boolean removeMarkers) {
        if (control != null) {
            int type = 123;
            int count = CellLookup.getValueCount(model, type);
            long start = control.getSizeAttr(document);
            long end = control.getPosAttr(document);
            long lineStart = document.getLineStart(start);
            long lineEnd = document.getLineEnd(end);
            int mode = ProtectionUtil.getModeCode(document);
            if (mode == 6 || mode == 2) {
                app.ui.shape.ShapeElement[] marks = ((MarkManager) document.getHandler(0)).getMarksInSpan(lineStart, lineEnd);
                int markCount = marks == null ? -1 : marks.length;
                if (markCount < 0) {
                    return;
                }
                for (int index = 0; index < markCount; index++) {
                    long markStart = marks[index].readStart(document);
                    long markEnd = marks[index].readEnd(document);
                    if (markStart > start || end > markEnd) {
                        return;
                    }
                }
            }
            for (int index = 0; index < count; index++) {
                ShapeElement candidate = (ShapeElement) CellLookup.getValueAt(model, type, index);
                long candidateStart = candidate.getSizeAttr(document);
                long candidateEnd = candidate.getPosAttr(document);
                if (start == candidateStart && end == candidateEnd) {
                    boolean temporary = candidate.isFlag10();
                    removeControlAt(document, candidate, index);
                    if (removeMarkers) {
                        boolean recording = document.isRecording();
                        if (recording && temporary) {
                            document.setRecording(false);
                        }
                        document.removeText(candidateEnd - 1L, 1L);
                        document.removeText(candidateStart, 1L);
                        document.setRecording(recording);
                    }
                    return;
                }
            }
        }
    }

    public void detachControl(ShapeElement control) {
        removeControl(control, false);
    }

    public int indexOfControl(ShapeElement control) {
        int count = getControlCount();
        if (control != null) {
            for (int index = count - 1; index >= 0; index--) {
                ShapeElement candidate = getControl(index);
                if (candidate.getSizeAttr(document) == control.getSizeAttr(document)
                        && candidate.getPosAttr(document) == control.getPosAttr(document)) {
                    return index;
                }
            }
            return -1;
        }
        return -1;
    }

    public void removeControlsInRange(long start, long end) {
        if (EditGuard.isActive()) {
            return;
        }
        int count = getControlCount();
        ShapeElement placeholderControl = null;
        int placeholderIndex = -1;
        boolean featureEnabled = DocumentViewUtils.isFeatureEnabled(model.getBinder().getContext());
        boolean undoEnabled = document.isRecording();
        for (int index = count - 1; index >= 0; index--) {
            ShapeElement control = getControl(index);
            long controlStart = control.getSizeAttr(document);
            long controlEnd = control.getPosAttr(document);
            if (start <= controlStart && end >= controlEnd) {
                checkIndex(index);
                removeControlAt(document, control, index);
            } else if (undoEnabled && !featureEnabled && placeholderControl == null && control.isFlag8()
                    && controlStart + 1L == start && end == controlEnd - 1L) {
                placeholderControl = control;
                placeholderIndex = index;
            }
        }
        if (placeholderControl != null) {
            ShapeElement updated = (ShapeElement) placeholderControl.clone();
            updated.setFlag8(false);
            ContentControls.setControl(document, placeholderIndex, updated);
            document.fireCommand(new ObjectSwapAction(document, placeholderControl, placeholderIndex));
        }
    }

    private void removeControlAt(DocumentModel doc, ShapeElement control, int index) {
        if (doc.isRecording()) {
            doc.fireCommand(new VisibilityAction(this, this, control, false));
        }
        CellLookup.removeElement(doc, control.getSizeAttr(doc), model, 123, index, 1, null);
        doc.getLayoutRoot().setLocked(true);
    }

    public ShapeElement[] getControls() {
        int type = 123;
        int count = CellLookup.getValueCount(model, type);
        if (count <= 0) {
            return null;
        }
        List list = new ArrayList<>();
        for (int index = 0; index < count; index++) {
            list.add(CellLookup.getValueAt(model, type, index));
        }
        return (ShapeElement[]) list.toArray(new ShapeElement[0]);
    }

    public ArrayList collectSelectedControls(TextEditor editor, LayoutNode node, ArrayList list, long start, long end) {
        // trim marker characters from a selection that is more than a bare marker pair
        if (end - start > 2L || document.getCharAt(start) != '\u0014' || document.getCharAt(end - 1L) != '\u0014') {
            for (; start < end && document.getCharAt(start) == '\u0014'; start += 1L) {}
            for (; start < end && document.getCharAt(end - 1L) == '\u0014'; end -= 1L) {}
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        int borderState = BorderResolver.getBorderState(editor);
        int count = getControlCount();
        int lockMode = LockedTextHelper.getLockMode(document);
        long caret = editor.getCaret().getDot();
        for (int index = 0; index < count; index++) {
            ShapeElement control = getControl(index);
            if (control != null) {
                long controlStart = control.getSizeAttr(document);
                long controlEnd = control.getPosAttr(document);
                long nodeStart = node.getRangeStart(document);
                long nodeEnd = node.getRangeEnd(document);
                if (node.getType() == 18) {
                    TextFrame frame = (TextFrame) node;
                    nodeStart = frame.getContentStart(document);
                    nodeEnd = frame.getContentEnd(document);
                } else if (TableHelper.hasTableAt(document, controlStart) && node.getType() == 8 && control.getMode() == 0) {
                    AnchorEntry startEntry = LayoutUtils.getAnchorEntry(editor, controlStart, false);
                    AnchorEntry endEntry = LayoutUtils.getAnchorEntry(editor, controlEnd - 1L, false);
                    Anchor startAnchor = LayoutUtils.getAnchor(startEntry);
                    Anchor endAnchor = LayoutUtils.getAnchor(endEntry);
                    int nodeIndex = ((Anchor) node).getIndex();
                    if (startAnchor != null && endAnchor != null
                            && (nodeIndex < startAnchor.getIndex() || nodeIndex > endAnchor.getIndex())) {
                        continue;
                    }
                    LayoutNode row;
                    for (row = startAnchor; row != null && controlStart > row.getRangeEnd(document); row = row.getNext()) {}
                    if (row != null && node != row) {
                        nodeStart = row.getRangeStart(document);
                        nodeEnd = row.getRangeEnd(document);
                    }
                }
                if (lockMode == 3 && controlStart <= caret && controlEnd >= caret) {
                    list.add(control);
                }
                int sameAnchor = 0;
                long flags = TextEditUtil.getTypeBits(controlStart);
                if (flags == 3458764513820540928L || flags == 4611686018427387904L) {
                    Anchor anchor = LayoutUtils.getNodeAtOffset(editor, controlStart, false);
                    if (anchor != null && node.getType() == 8 && anchor.getIndex() == ((Anchor) node).getIndex()) {
                        sameAnchor = 1;
                    }
                }
                if (start == end) {
                    if (start > controlStart && start < controlEnd
                            && (controlStart >= nodeStart && controlStart < nodeEnd
                            || controlEnd >= nodeStart && controlEnd <= nodeEnd
                            || controlStart <= nodeStart && controlEnd >= nodeEnd || sameAnchor != 0)) {
                        list.add(control);
                    }
                } else if (start >= controlStart && start < controlEnd && (end <= controlEnd || borderState == 2 || borderState == 4)) {
                    if (controlStart >= nodeStart && controlStart < nodeEnd || controlEnd >= nodeStart && controlEnd <= nodeEnd
                            || controlStart <= nodeStart && controlEnd >= nodeEnd || sameAnchor != 0) {
                        long blockEnd = document.getParagraphElement(start).getEndOffset(document);
                        if (!RangeRules.isInSameCell(editor, end, blockEnd - 1L)
                                || editor.getSelectionRanges() != null && editor.getSelectionRanges()[3] != blockEnd) {
                            list.add(control);
                        }
                    }
                } else if (!RangeRules.isInSameCell(editor, controlEnd - 1L, document.getParagraphElement(start).getEndOffset(document) - 1L)
                        && start + 1L == end
                        && LayoutUtils.findLeafAt2(editor, start, false) != LayoutUtils.findLeafAt2(editor, end, false)
                        && control.getType() != 3
                        && (controlStart >= nodeStart && controlStart < nodeEnd || controlEnd >= nodeStart && controlEnd <= nodeEnd
                        || controlStart <= nodeStart && controlEnd >= nodeEnd || sameAnchor != 0)
                        && controlEnd == start) {
                    list.add(control);
                }
            }
        }
        return list;
    }

    public boolean isContainedBy(long start, long end, ShapeElement control) {
        long controlStart = control.getSizeAttr(document);
        long controlEnd = control.getPosAttr(document);
        if (controlStart != controlEnd && start <= controlStart && end >= controlEnd) {
            return true;
        }
        return false;
    }

    public int[] getControlIndicesFor(long[] ranges, boolean contained) {
        if (getControlCount() == 0) {
            return null;
        }
        ArrayList list = new ArrayList<>();
        for (int index = 1; index <= (int) ranges[0]; index++) {
            long start = ranges[2 * index];
            long min = Math.min(document.getLineEnd(start), ranges[2 * index + 1]);
            collectIndices(list, start, min == start ? start + 1L : min, contained);
        }
        int size = list.size();
        if (size < 1) {
            return null;
        }
        int[] indices = new int[size];
        for (int index = 0; index < size; index++) {
            indices[index] = (Integer) list.get(index);
        }
        return indices;
    }

    public int[] getControlIndicesIn(long start, long end, boolean contained) {
        if (getControlCount() == 0) {
            return null;
        }
        ArrayList list = new ArrayList<>();
        collectIndices(list, start, end, contained);
        int size = list.size();
        if (size < 1) {
            return null;
        }
        int[] indices = new int[size];
        for (int index = 0; index < size; index++) {
            indices[index] = (Integer) list.get(index);
        }
        return indices;
    }

    protected void collectIndices(ArrayList list, long start, long end, boolean contained) {
        int count = getControlCount();
        if (count == 0) {
            return;
        }
        int found = 0;
        for (int index = 0; index < count; index++) {
            ShapeElement control = getControl(index);
            long controlStart = control.getSizeAttr(document);
            long controlEnd = control.getPosAttr(document);
            if (contained) {
                if (start <= controlStart && end >= controlEnd) {
                    found = 1;
                    list.add(Integer.valueOf(index));
                } else if (found != 0 && controlStart >= end) {
                    return;
                }
            } else if (start >= controlStart && start < controlEnd || end > controlStart && end < controlEnd
                    || start < controlStart && end >= controlEnd) {
                found = 1;
                list.add(Integer.valueOf(index));
            } else if (found != 0 && controlStart >= end) {
                return;
            }
        }
    }

    public int findControlIndexAt(long start, long end) {
        int count = getControlCount();
        if (count == 0) {
            return -1;
        }
        long bestStart = -1L;
        int best = -1;
        int found = 0;
        for (int index = 0; index < count; index++) {
            ShapeElement control = getControl(index);
            long controlStart = control.getSizeAttr(document);
            long controlEnd = control.getPosAttr(document);
            if (start >= controlStart && start < controlEnd || end >= controlStart && end < controlEnd
                    || start < controlStart && end >= controlEnd) {
                found = 1;
                if (best == -1) {
                    best = index;
                    bestStart = controlStart;
                } else if (controlStart > bestStart) {
                    best = index;
                }
            } else if (found != 0 && controlStart >= end) {
                return best;
            }
        }
        return best;
    }

    public int findControlIndex(long offset) {
        return findControlIndexFrom(offset, true);
    }

    public int findControlIndexFrom(long offset, boolean includeStart) {
        int count = getControlCount();
        if (count == 0) {
            return -1;
        }
        long bestStart = -1L;
        int best = -1;
        int found = 0;
        for (int index = 0; index < count; index++) {
            ShapeElement control = getControl(index);
            long controlStart = control.getSizeAttr(document);
            long controlEnd = control.getPosAttr(document);
            if (offset <= controlStart && (!includeStart || offset != controlStart) || offset >= controlEnd) {
                if (found != 0 && controlStart > offset) {
                    return best;
                }
            } else {
                found = 1;
                if (best == -1) {
                    best = index;
                    bestStart = controlStart;
                } else if (controlStart > bestStart) {
                    best = index;
                }
            }
        }
        return best;
    }

    public int findNeighborControl(ShapeElement control, int kind) {
        long start = control.getSizeAttr(document);
        long end = control.getPosAttr(document);
        int count = getControlCount();
        if (count == 0) {
            return -1;
        }
        for (int index = 0; index < count; index++) {
            ShapeElement candidate = getControl(index);
            long candidateStart = candidate.getSizeAttr(document);
            long candidateEnd = candidate.getPosAttr(document);
            if ((start >= candidateStart && start < candidateEnd || end >= candidateStart && end < candidateEnd
                    || start < candidateStart && end >= candidateEnd)
                    && (kind == 1 && candidate.getType() == 9 || kind == 2 && candidate.getType() == 10)) {
                return index;
            }
        }
        return -1;
    }

    public int findOverlap(long start, long end) {
        return findFirstControl(start, end, true);
    }

    public int findFirstControl(long start, long end, boolean includeStart) {
        int count = getControlCount();
        if (count == 0) {
            return -1;
        }
        for (int index = 0; index < count; index++) {
            ShapeElement control = getControl(index);
            long controlStart = control.getSizeAttr(document);
            long controlEnd = control.getPosAttr(document);
            if ((start > controlStart || includeStart && start == controlStart) && start < controlEnd
                    || end >= controlStart && end < controlEnd || start < controlStart && end >= controlEnd) {
                return index;
            }
        }
        return -1;
    }

    public ShapeElement findInnermostGroup(long start, long end) {
        ShapeElement[] controls = getControlsIn(start, end, false);
        ArrayList list = null;
        if (controls == null) {
            return null;
        }
        for (int index = 0; index < controls.length; index++) {
            if (controls[index].getType() == 11) {
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(controls[index]);
            }
        }
        if (list == null) {
            return null;
        }
        ShapeElement result = (ShapeElement) list.get(0);
        for (int index = 1; index < list.size(); index++) {
            long candidateStart = ((ShapeElement) list.get(index)).getSizeAttr(document);
            long candidateEnd = ((ShapeElement) list.get(index)).getPosAttr(document);
            if (candidateStart < result.getSizeAttr(document) && candidateEnd > result.getPosAttr(document)) {
                result = (ShapeElement) list.get(index);
            }
        }
        return result;
    }

    public ShapeElement[] getControlsIn(long start, long end, boolean contained) {
        if (getControlCount() == 0) {
            return null;
        }
        int[] indices = getControlIndicesIn(start, end, contained);
        if (indices == null) {
            return null;
        }
        int length = indices.length;
        ShapeElement[] controls = new ShapeElement[length];
        for (int index = 0; index < length; index++) {
            controls[index] = getControl(indices[index]);
        }
        return controls;
    }

    public ShapeElement[] getControlsOverlapping(long start, long end) {
        ShapeElement[] result = null;
        ArrayList list = new ArrayList<>();
        ShapeElement[] controls = getControlsIn(start, end, false);
        if (controls != null) {
            for (int index = 0; index < controls.length; index++) {
                long controlStart = controls[index].getSizeAttr(document);
                long controlEnd = controls[index].getPosAttr(document);
                if (controlStart >= start || controlEnd <= end) {
                    list.add(controls[index]);
                }
            }
            if (list.size() > 0) {
                result = new ShapeElement[list.size()];
                for (int index = 0; index < list.size(); index++) {
                    result[index] = (ShapeElement) list.get(index);
                }
                return result;
            }
            return result;
        }
        return null;
    }

    public ArrayList getControlIndexesAt(long offset) {
        int count = getControlCount();
        ArrayList list = null;
        long outerStart = 0L;
        long outerEnd = 0L;
        for (int index = 0; index < count; index++) {
            ShapeElement control = getControl(index);
            if (control != null) {
                long controlStart = control.getSizeAttr(document);
                long controlEnd = control.getPosAttr(document);
                if (offset >= controlStart && offset <= controlEnd) {
                    outerStart = controlStart;
                    outerEnd = controlEnd;
                }
                if (controlStart >= outerStart && controlEnd <= outerEnd) {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(Integer.valueOf(index));
                }
            }
        }
        return list;
    }

    public ArrayList getControlIndexesBetween(long offset, long length, boolean includeStart) {
        int count = getControlCount();
        long end = offset + length;
        ArrayList list = null;
        for (int index = 0; index < count; index++) {
            ShapeElement control = getControl(index);
            if (control != null) {
                long controlStart = control.getSizeAttr(document);
                long controlEnd = control.getPosAttr(document);
                if (offset == end) {
                    if ((offset > controlStart || includeStart && offset == controlStart) && offset < controlEnd) {
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        list.add(Integer.valueOf(index));
                    }
                } else if (controlStart >= offset && end > controlEnd) {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(Integer.valueOf(index));
                }
            }
        }
        return list;
    }

    public ShapeElement getParentOf(ShapeElement control) {
        long start = control.getSizeAttr(document);
        long end = control.getPosAttr(document);
        int[] indices = getControlIndicesIn(start, end, false);
        if (indices != null && indices.length != 1) {
            ShapeElement parent = null;
            for (int index = 0; index < indices.length; index++) {
                ShapeElement candidate = getControl(indices[index]);
                long candidateStart = candidate.getSizeAttr(document);
                long candidateEnd = candidate.getPosAttr(document);
                if (start > candidateStart && end < candidateEnd) {
                    parent = candidate;
                }
            }
            return parent;
        }
        return null;
    }

    public ShapeElement getControlAt(long offset, boolean includeStart) {
        int index = findControlIndexFrom(offset, includeStart);
        if (index >= 0) {
            return ContentControls.getControl(model, index);
        }
        return null;
    }

    public boolean canInsertAt(long offset, long length) {
        ShapeElement control = getControlAt(offset, true);
        if (control == null) {
            return true;
        }
        long start = control.getSizeAttr(document);
        if (control.getPosAttr(document) - start > 2L && length == 1L && document.getCharAt(offset) == '\u0014') {
            return false;
        }
        return true;
    }

    public boolean isFreeRange(TextEditor editor, long start, long end) {
        ShapeElement[] controls = getControlsIn(start, end, false);
        if (controls != null && controls.length >= 1) {
            for (int index = 0; index < controls.length; index++) {
                ShapeElement control = controls[index];
                if (control.getType() != 10) {
                    long controlStart = control.getSizeAttr(document);
                    long controlEnd = control.getPosAttr(document);
                    if (end == LayoutUtils.getObjectOffset(editor, controlEnd)) {
                        end -= 1L;
                    }
                    if (start < controlStart && end > controlStart && end < controlEnd
                            || start > controlStart && start < controlEnd && end > controlEnd
                            || start == controlStart && end == controlStart + 1L
                            || start == controlEnd - 1L && end == controlEnd) {
                        return false;
                    }
                }
            }
            return true;
        }
        return true;
    }

    public long[] adjustRange(long start, long end, int type) {
        boolean linkAt = LinkRemover.isLinkAt(document, end - 1L);
        TextEditor editor = EditorHelper.getActiveEditor(((WpDocument) document).getAppContext());
        char last = document.getCharAt(end - 1L);
        if (!linkAt && (last == '\n' || last == '\r' || last == '\f')) {
            end -= 1L;
        }
        if (document.getCharAt(end) == '\u0007') {
            end += 1L;
        }
        long[] result = {start, end};
        for (long position = start; document.getCharAt(position) == '\u0014'
                && attrs.getControlMark(document.getLeafElement(position)) == 1; position += 1L) {
            ShapeElement control = getControlAt(start, true);
            if (control != null && control.getPosAttr(document) > end) {
                start += 1L;
            }
        }
        for (long position = end; document.getCharAt(position - 1L) == '\u0014'
                && attrs.getControlMark(document.getLeafElement(position - 1L)) == 2; position -= 1L) {
            ShapeElement control = getControlAt(end - 1L, false);
            if (control != null && control.getSizeAttr(document) < start) {
                end -= 1L;
            }
        }
        long[] bounds = RangeRules.adjustBounds(editor, start, end, type);
        pendingFlag = (int) bounds[0];
        result[0] = start;
        result[1] = end == bounds[1] ? end : bounds[1];
        return result;
    }

    public void refreshAfterEdit(long offset, long length, int flags) {
        AppContext2 context = document.getDocument().getBinder().getContext();
        Boolean changingPicture = (Boolean) context.getAttribute("SDTChangePic");
        if (changingPicture != null && changingPicture) {
            return;
        }
        ShapeElement control;
        if (flags == 128) {
            ShapeElement[] controls = getControlsIn(offset, offset + length, true);
            control = controls == null ? null : controls[0];
            if (control == null) {
                control = getControlAt(offset, false);
            }
        } else {
            control = getControlAt(offset, false);
        }
        boolean featureEnabled = DocumentViewUtils.isFeatureEnabled(context);
        if (control != null && !featureEnabled && control.getType() != 9 && control.getType() != 10 && control.isFlag10()) {
            int mode = ProtectionUtil.getModeCode(document);
            if (mode == 6 || mode == 2 || mode == 1) {
                TextEditor editor = EditorHelper.getActiveEditor(context);
                if (editor == null) {
                    return;
                }
                app.ui.shape.ShapeElement mark = ((MarkManager) document.getHandler(0)).findMarkAt(editor.getCaret().getDot());
                if (mark == null) {
                    return;
                }
                long markStart = mark.readStart(document);
                long markEnd = mark.readEnd(document);
                long controlStart = control.getSizeAttr(document);
                long controlEnd = control.getPosAttr(document);
                if (markStart > controlStart || controlEnd > markEnd) {
                    return;
                }
            }
            removeControl(control, true);
        }
        if (length <= 0L) {
            return;
        }
        refreshEnclosing(offset);
    }

    private void refreshEnclosing(long offset) {
        if (getControlCount() == 0) {
            return;
        }
        TextRun line = document.getLineAt(offset);
        long lineStart = line.getStartOffset(document);
        long lineEnd = line.getEndOffset(document);
        int[] indices = getControlIndicesIn(lineStart, lineEnd - 1L, false);
        if (indices != null && indices.length != 0) {
            for (int index = 0; index < indices.length; index++) {
                ShapeElement control = ContentControls.getControl(model, indices[index]);
                if (control != null && control.getMode() == 0) {
                    long start = control.getSizeAttr(document);
                    long end = control.getPosAttr(document);
                    if (control.getType() != 10 && control.getType() != 9 && !control.isFlag7()) {
                        TextRun startLine = document.getLineAt(start);
                        if (startLine != null && end <= startLine.getEndOffset(document)) {
                            ShapeElement updated = (ShapeElement) control.clone();
                            if (start != lineStart || end != lineEnd - 1L) {
                                ShapeElement outer = getControlAt(end, false);
                                if (outer == null || outer.isFlag7() || start != outer.getSizeAttr(document) + 1L && start != lineStart
                                        || end != outer.getPosAttr(document) - 1L && end != lineEnd - 1L) {
                                    updated.setFlag10(true);
                                    ContentControls.setControl(document, indices[index], updated);
                                    ChangeEvent2 event = new ChangeEvent2(document, start, end - start, 4, 65536);
                                    if (document.isRecording()) {
                                        document.fireCommand(new ObjectSwapAction(document, control, indices[index]));
                                    }
                                    ((WpDocument) document).fireChangedUpdate(event);
                                }
                            }
                        }
                    } else if (control.isFlag7()) {
                        int fillsParagraph = 0;
                        long endLineEnd = document.getLineAt(end).getEndOffset(document);
                        if (lineEnd != endLineEnd) {
                            ShapeElement parent = getParentOf(control);
                            if (parent != null && !parent.isFlag7()) {
                                long parentStart = parent.getSizeAttr(document);
                                long parentEnd = parent.getPosAttr(document);
                                if (start == parentStart + 1L && end == parentEnd - 1L) {
                                    fillsParagraph = 1;
                                }
                            }
                            if (fillsParagraph == 0 && lineStart == start && end == endLineEnd - 1L) {
                                fillsParagraph = 1;
                            }
                        }
                        if (fillsParagraph != 0) {
                            ShapeElement updated = (ShapeElement) control.clone();
                            updated.setFlag10(false);
                            ContentControls.setControl(document, indices[index], updated);
                            ChangeEvent2 event = new ChangeEvent2(document, start, end - start, 4, 65536);
                            if (document.isRecording()) {
                                document.fireCommand(new ObjectSwapAction(document, control, indices[index]));
                            }
                            ((WpDocument) document).fireChangedUpdate(event);
                        }
                    }
                }
            }
        }
    }

    public void refreshAtRange(long start, long end) {
        AppContext2 context = document.getDocument().getBinder().getContext();
        TextEditor editor = EditorHelper.getActiveEditor(context);
        boolean featureEnabled = DocumentViewUtils.isFeatureEnabled(context);
        if (start != end || editor != null && editor.isEditOnly()) {
            int[] indices = getControlIndicesIn(start, end, false);
            if (indices == null || indices.length == 0) {
                return;
            }
            for (int index = 0; index < indices.length; index++) {
                ShapeElement control = ContentControls.getControl(model, indices[index]);
                if (control != null && !featureEnabled && control.getType() != 9 && control.getType() != 10 && control.isFlag10()) {
                    removeControl(control, true);
                }
            }
        } else {
            int index = findControlIndexFrom(start, true);
            ShapeElement control = index < 0 ? null : ContentControls.getControl(document.getDocument(), index);
            if (control != null && !featureEnabled && control.getType() != 9 && control.getType() != 10 && control.isFlag10()) {
                removeControl(control, true);
            }
        }
        refreshEnclosing(start);
    }

    public void alterDate(TextEditor editor, ShapeElement control, boolean storageChanged, boolean reformat) {
        DocumentModel doc = editor.getDocument();
        long start = control.getSizeAttr(doc);
        long end = control.getPosAttr(doc);
        if (reformat) {
            Date date = ContentControls.getDateValue(editor, control, true);
            if (date != null && !control.isFlag8()) {
                String format = control.getAuthor();
                long time = date.getTime();
                // local time converted to a spreadsheet day serial
                setControlText(editor, -1, control, -1L, false,
                        DateFormatter.format((time + TimeZone.getDefault().getOffset(time)) / 8.64E07 + 25569.0, format),
                        start + 1L, end - 1L, false);
                editor.getCaret().setPosition(control.getSizeAttr(doc) + 1L);
            }
        } else {
            setControlText(editor, -1, control, -1L, false, doc.getString(start + 1L, end - start - 2L), start + 1L,
                    end - 1L, false);
            editor.getCaret().setPosition(control.getSizeAttr(doc) + 1L);
        }
    }

    public void updateDateControl(TextEditor editor, ShapeElement control, int position) {
        editor.beginEdit();
        editor.beginUpdate();
        boolean featureEnabled = DocumentViewUtils.isFeatureEnabled(model.getBinder().getContext());
        ShapeElement section = getControl(findNeighborControl(control, 1));
        if (!featureEnabled && section != null && (section.isInsertAllowed() || control.isInsertAllowed())) {
            int itemIndex = findNeighborControl(control, 2);
            if (itemIndex == -1) {
                return;
            }
            ShapeElement item = getControl(itemIndex);
            item.refresh();
            long itemStart = item.getSizeAttr(document);
            long itemEnd = item.getPosAttr(document);
            ShapeElement[] preceding = getControlsIn(itemStart, control.getSizeAttr(document) + 1L, false);
            if (preceding != null) {
                for (int index = preceding.length - 1; index >= 0; index--) {
                    if (preceding[index].getType() == 10) {
                        item = preceding[index];
                        itemStart = item.getSizeAttr(document);
                        itemEnd = item.getPosAttr(document);
                        break;
                    }
                }
            }
            int sectionIndex = findNeighborControl(control, 1);
            if (sectionIndex != -1) {
                ShapeElement current = getControl(sectionIndex);
                ShapeElement updated = (ShapeElement) current.clone();
                updated.setFlag8(false);
                ContentControls.setControl(document, sectionIndex, updated);
                if (document.isRecording()) {
                    document.fireCommand(new ObjectSwapAction(document, current, sectionIndex));
                }
            }
            short[] values = new short[3];
            values[0] = -9;
            AttributeSet2 placeholderAttrs = new AttributeSet2(values);
            attrs.setBackgroundColor(placeholderAttrs, new Color(128, 128, 128));
            Document2 data = document.getLayoutRoot().getData();
            ClipItem clipItem = data.getContext().getClipBoard().createClipItem(data.getContext());
            updateTitle(item);
            String itemTitle = getTitle();
            long copyStart = itemStart;
            long copyEnd = itemEnd;
            int mode = ProtectionUtil.getModeCode(document);
            MarkManager markManager = (MarkManager) document.getHandler(0);
            if (position == 0) {
                // insert a copy of the item before it
                ShapeElement sectionControl = getControl(sectionIndex);
                long sectionStart = sectionControl.getSizeAttr(document);
                int atSectionStart = 0;
                if (sectionControl.getSizeAttr(document) + 1L == control.getSizeAttr(document)) {
                    atSectionStart = 1;
                }
                if (mode == 6 || mode == 2) {
                    app.ui.shape.ShapeElement[] marks = markManager.getMarksOfType(7);
                    int markCount = marks == null ? -1 : marks.length;
                    if (markCount > 0) {
                        int insideMark = 0;
                        for (int index = 0; index < markCount; index++) {
                            long markStart = marks[index].readStart(document);
                            long markEnd = marks[index].readEnd(document);
                            if (markStart <= sectionStart && sectionStart + 2L <= markEnd) {
                                insideMark = 1;
                                break;
                            }
                        }
                        if (insideMark == 0) {
                            return;
                        }
                    }
                }
                boolean recording = document.isRecording();
                if (recording) {
                    document.setRecording(false);
                }
                try {
                    ((WpDocument) document).setPasting(true);
                    long lineStart = document.getLineStart(copyStart);
                    ShapeNode table = TableHelper.getTableAt(copyStart, document);
                    int tableEdge = 0;
                    if (table != null) {
                        long tableStart = table.getStart();
                        if (table.getEnd() <= itemEnd && copyStart > tableStart) {
                            copyStart = tableStart;
                            tableEdge = 1;
                        }
                    } else {
                        ShapeNode endTable = TableHelper.getTableAt(itemEnd, document);
                        if (endTable != null) {
                            long tableStart = endTable.getStart();
                            long tableEnd = endTable.getEnd();
                            if (tableEnd > copyEnd && copyStart <= tableStart) {
                                copyEnd = tableEnd;
                                tableEdge = 2;
                            }
                        }
                    }
                    document.copyRange(copyStart, copyEnd - copyStart, clipItem);
                    AttributeSet2 markAttrs = null;
                    if (tableEdge == 1) {
                        CellRef cell = editor.getEditorUI().getCellAt(copyStart);
                        markAttrs = new AttributeSet2(cell, document);
                        attrs.setControlMark(markAttrs, 1);
                    }
                    if (tableEdge != 2) {
                        int shift = tableEdge == 1 && lineStart < copyStart ? 1 : 0;
                        document.insertString(copyStart - (shift != 0 ? 1 : 0), "\n", null);
                    }
                    document.pasteItem(copyStart, clipItem);
                    if (tableEdge == 1 && item != null && TableHelper.getTableAt(copyStart, document) != null) {
                        document.removeText(item.getSizeAttr(document), 1L);
                        String marker = String.valueOf('\u0014');
                        document.insertString(copyStart, marker, markAttrs);
                        item.setSizeAttr(copyStart, document);
                    }
                } finally {
                    ((WpDocument) document).setPasting(false);
                }
                ShapeElement[] pasted = getControlsIn(itemStart + 1L, getControlAt(itemStart, true).getPosAttr(document), true);
                if (pasted != null) {
                    for (int index = pasted.length - 1; index >= 0; index--) {
                        int type = pasted[index].getType();
                        if (type == 9 || type == 10) {
                            break;
                        }
                        long pastedStart = pasted[index].getSizeAttr(document);
                        long pastedEnd = pasted[index].getPosAttr(document);
                        String format = pasted[index].getFormat();
                        int pastedIndex = indexOfControl(pasted[index]);
                        ShapeElement updated = null;
                        if (format == null) {
                            format = ContentControls.getPlaceholderText(type);
                            updated = (ShapeElement) pasted[index].clone();
                            updated.setFormat(format);
                        }
                        if (!isSameText(editor, type, getTextOf(pasted[index])) && getControlsIn(pastedStart + 1L, pastedEnd, true) == null) {
                            editor.remove(pastedStart + 1L, getTextOf(pasted[index]).length());
                            if (pasted[index].getType() == 5) {
                                attrs.setCaption(placeholderAttrs, pasted[index].getCaption());
                            }
                            document.insertString(pastedStart + 1L, format, placeholderAttrs);
                            if (updated == null) {
                                updated = (ShapeElement) pasted[index].clone();
                            }
                            updated.setFlag8(true);
                            if (pasted[index].getType() == 3) {
                                insertPicture(editor, pastedStart, null, pasted[index], false);
                            }
                        }
                        if (updated != null) {
                            ContentControls.setControl(document, pastedIndex, updated);
                            if (document.isRecording()) {
                                document.fireCommand(new ObjectSwapAction(document, pasted[index], pastedIndex));
                            }
                        }
                        editor.getCaret().setPosition(pastedStart + 1L);
                    }
                } else {
                    ShapeEditor shapeEditor = (ShapeEditor) editor.getShapeMediator();
                    ISolidObject[] selectedObjects = shapeEditor.getSelectedObjects();
                    long outerStart = section.getSizeAttr(document);
                    long outerEnd = section.getPosAttr(document);
                    if (selectedObjects != null && selectedObjects.length >= 1) {
                        for (int index = 0; index < selectedObjects.length; index++) {
                            long objectPosition = ShapeLayoutUtil.getPositionOf(document, selectedObjects[index]);
                            if (objectPosition > outerStart && objectPosition < outerEnd) {
                                shapeEditor.deSelect(selectedObjects[index]);
                            }
                        }
                    }
                    editor.getCaret().setPosition(itemStart + 1L);
                }
                if (atSectionStart == 0 && sectionControl.isFlag10()) {
                    removeControlsInRange(sectionControl.getSizeAttr(document), sectionControl.getPosAttr(document));
                }
                document.setRecording(recording);
                editor.endUpdate();
                editor.setEditName(new StringBuilder("之前插入 ").append(itemTitle).append("(E)").toString());
                return;
            }
            if (position == 1) {
                // insert a copy of the item after it
                ShapeElement sectionControl = getControl(sectionIndex);
                long sectionEnd = sectionControl.getPosAttr(document);
                int atSectionEnd = 0;
                if (sectionControl.getPosAttr(document) - 1L == control.getPosAttr(document)) {
                    atSectionEnd = 1;
                }
                if (mode == 6 || mode == 2) {
                    app.ui.shape.ShapeElement[] marks = markManager.getMarksOfType(7);
                    int markCount = marks == null ? -1 : marks.length;
                    if (markCount > 0) {
                        int insideMark = 0;
                        for (int index = 0; index < markCount; index++) {
                            long markStart = marks[index].readStart(document);
                            long markEnd = marks[index].readEnd(document);
                            if (markStart <= sectionEnd - 2L && sectionEnd <= markEnd) {
                                insideMark = 1;
                                break;
                            }
                        }
                        if (insideMark == 0) {
                            return;
                        }
                    }
                }
                boolean recording = document.isRecording();
                if (recording) {
                    document.setRecording(false);
                }
                try {
                    ((WpDocument) document).setPasting(true);
                    ShapeNode table = TableHelper.getTableAt(copyStart, document);
                    int tableEdge = 0;
                    if (table != null) {
                        long tableStart = table.getStart();
                        if (table.getEnd() <= itemEnd && copyStart > tableStart) {
                            copyStart = tableStart;
                            tableEdge = 1;
                        }
                    } else {
                        ShapeNode endTable = TableHelper.getTableAt(itemEnd, document);
                        if (endTable != null) {
                            long tableStart = endTable.getStart();
                            long tableEnd = endTable.getEnd();
                            if (tableEnd > copyEnd && copyStart <= tableStart) {
                                copyEnd = tableEnd;
                                tableEdge = 2;
                            }
                        }
                    }
                    document.copyRange(copyStart, copyEnd - copyStart, clipItem);
                    AttributeSet2 markAttrs = null;
                    if (tableEdge != 2) {
                        document.insertString(copyEnd, "\n", null);
                        copyEnd += 1L;
                    } else {
                        CellRef cell = editor.getEditorUI().getCellAt(copyEnd - 2L);
                        markAttrs = new AttributeSet2(cell, document);
                        attrs.setControlMark(markAttrs, 2);
                    }
                    int mark = document.getLayoutCache().insert(copyEnd, true);
                    document.pasteItem(copyEnd, clipItem);
                    if (tableEdge == 2 && item != null) {
                        ShapeNode pastedTable = TableHelper.getTableAt(document.getLayoutCache().getPosition(mark) - 1L, document);
                        if (pastedTable != null) {
                            String marker = String.valueOf('\u0014');
                            document.insertString(pastedTable.getEnd() - 2L, marker, markAttrs);
                            document.removeText(copyEnd - 3L, 1L);
                            sectionControl.setPosAttr(pastedTable.getEnd() - 2L, document);
                        }
                    }
                    document.getLayoutCache().removeMark(mark);
                } finally {
                    ((WpDocument) document).setPasting(false);
                }
                ShapeElement[] pasted = getControlsIn(copyEnd + 1L, getControlAt(copyEnd, true).getPosAttr(document), true);
                if (pasted != null) {
                    for (int index = pasted.length - 1; index >= 0; index--) {
                        int type = pasted[index].getType();
                        long pastedStart = pasted[index].getSizeAttr(document);
                        long pastedEnd = pasted[index].getPosAttr(document);
                        if (type != 9 && type != 10) {
                            String format = pasted[index].getFormat();
                            int pastedIndex = indexOfControl(pasted[index]);
                            ShapeElement updated = null;
                            if (format == null) {
                                format = ContentControls.getPlaceholderText(type);
                                updated = (ShapeElement) pasted[index].clone();
                                updated.setFormat(format);
                            }
                            if (!pasted[index].isFlag8() && !getTextOf(pasted[index]).equals(format)
                                    && getControlsIn(pastedStart + 1L, pastedEnd, true) == null) {
                                editor.remove(pastedStart + 1L, getTextOf(pasted[index]).length());
                                if (pasted[index].getType() == 5) {
                                    attrs.setCaption(placeholderAttrs, pasted[index].getCaption());
                                }
                                document.insertString(pastedStart + 1L, format, placeholderAttrs);
                                if (updated == null) {
                                    updated = (ShapeElement) pasted[index].clone();
                                }
                                updated.setFlag8(true);
                                if (pasted[index].getType() == 3) {
                                    insertPicture(editor, pastedStart, null, pasted[index], false);
                                }
                            }
                            if (updated != null) {
                                ContentControls.setControl(document, pastedIndex, updated);
                                if (document.isRecording()) {
                                    document.fireCommand(new ObjectSwapAction(document, pasted[index], pastedIndex));
                                }
                            }
                            editor.getCaret().setPosition(pastedStart + 1L);
                        } else {
                            editor.getCaret().setPosition(pastedStart + 1L);
                            if (!pasted[index].isFlag8()) {
                                editor.getCaret().setEnd(pastedEnd - 1L);
                            }
                        }
                    }
                } else {
                    ShapeEditor shapeEditor = (ShapeEditor) editor.getShapeMediator();
                    ISolidObject[] selectedObjects = shapeEditor.getSelectedObjects();
                    long outerStart = section.getSizeAttr(document);
                    long outerEnd = section.getPosAttr(document);
                    if (selectedObjects != null && selectedObjects.length >= 1) {
                        for (int index = 0; index < selectedObjects.length; index++) {
                            long objectPosition = ShapeLayoutUtil.getPositionOf(document, selectedObjects[index]);
                            if (objectPosition > outerStart && objectPosition < outerEnd) {
                                shapeEditor.deSelect(selectedObjects[index]);
                            }
                        }
                    }
                    editor.getCaret().setPosition(copyEnd + 1L);
                }
                if (atSectionEnd == 0 && sectionControl.isFlag10()) {
                    removeControlsInRange(sectionControl.getSizeAttr(document), sectionControl.getPosAttr(document));
                }
                document.setRecording(recording);
                editor.endUpdate();
                editor.setEditName(new StringBuilder("之后插入 ").append(itemTitle).append("(F)").toString());
            }
        }
    }

    public void deleteControlContent(TextEditor editor, ShapeElement control, long[] ranges) {
        editor.beginEdit();
        editor.beginUpdate();
        DocumentModel doc = editor.getDocument();
        ShapeElement target = getParentOf(control);
        if (target != null) {
            if (target.getType() != 9) {
                for (; target.getType() != 10; target = getParentOf(target)) {}
            } else {
                target = control;
            }
        }
        boolean recording = doc.isRecording();
        if (recording) {
            doc.setRecording(false);
        }
        String itemTitle = getTitle();
        long start = target.getSizeAttr(doc);
        long end = target.getPosAttr(doc);
        if (target.getPosAttr(doc) - 1L == end) {
            doc.removeText(start - 1L, end - start + 1L);
            editor.getCaret().setPosition(start - 2L);
        } else {
            doc.removeText(start, end - start + 1L);
            editor.getCaret().setPosition(start + 1L);
        }
        doc.setRecording(recording);
        editor.endUpdate();
        editor.setEditName(new StringBuilder("删除 ").append(itemTitle).append("(D)").toString());
    }

    public boolean isSameText(TextEditor editor, int type, String text) {
        ShapeElement control = getControlAt(editor.getSelectionStart(), true);
        if (control != null && control.getFormat() != null && control.getFormat().length() > 0
                && control.getFormat().equals(text) && control.isFlag8()) {
            editor.setBatchEditing(true);
            return true;
        }
        return false;
    }

    public static ISolidObject replacePicture(TextEditor editor, ShapeElement control, ISolidObject object,
            IShapeMediator mediator, String path, boolean fromPlaceholder) {
        DocumentModel doc = editor.getDocument();
        AppContext2 mainControl = mediator.getMainControl();
        if (path == null) {
            String[] paths = ImageUtils.choosePictures(mainControl, mainControl.getMainFrame(), "插入图片");
            if (paths != null && paths.length > 0) {
                path = paths[0];
            }
        }
        if (path != null) {
            PictureObject picture = new PictureObject(mainControl, path);
            ISolidObject solidObject = mediator.getSolidObject(0);
            picture.setSheet(object.getCellObjectSheet());
            solidObject.setDataByPointer(picture);
            solidObject.setLayoutType((byte) 6);
            if (!fromPlaceholder) {
                solidObject.setRotateAngle(object.getRotateAngle());
                solidObject.setFillAttLib(object.getFillAttLib());
                solidObject.setLineOtherLib(object.getLineOtherLib());
                solidObject.setLineAttLib(object.getLineAttLib());
                solidObject.setShineAttLib(object.getShineAttLib());
                solidObject.setTextAttLib(object.getTextAttLib());
                solidObject.setShadowAttLib(object.getShadowAttLib());
                solidObject.setReflectAttLib(object.getReflectAttLib());
                solidObject.setShapeByPointer(ShapeFactory.createShape(mainControl, object.getShapeType()));
            }
            float width = picture.getPhysicalWidth();
            float height = picture.getPhysicalHeight();
            if (width > object.getWidth()) {
                float scale = object.getWidth() / width;
                width *= scale;
                height *= scale;
            }
            solidObject.setSize(width, height);
            long position = DateFormatter.getObjectPosition(doc, object);
            int mark = doc.getLayoutCache().insert(position, false);
            int index = -1;
            SdtController controller = ContentControls.getFormStore(doc);
            if (controller != null) {
                index = controller.indexOfControl(control);
            }
            CompoundEdit edit = new BarcodeEditCommand(mediator, new ISolidObject[]{object}, new ISolidObject[]{solidObject});
            if (fromPlaceholder) {
                PageState undoState = editor.getCursorState();
                if (undoState != null) {
                    undoState.setMode(2);
                }
                ContentControls.updateControlRange(doc, position, 1L, 128);
                if (undoState != null) {
                    edit.addEdit(undoState.takeEdit(2));
                }
            }
            if (index != -1) {
                ShapeElement current = ContentControls.getControlOf(doc, index);
                if (current != null) {
                    ShapeElement updated = (ShapeElement) current.clone();
                    updated.setFlag8(false);
                    ContentControls.setControl(doc, index, updated);
                    edit.addEdit(new ObjectSwapAction(doc, current, index));
                }
            }
            long insertAt = doc.getLayoutCache().getPosition(mark);
            mainControl.putProperty("SDTChangePic", !fromPlaceholder);
            boolean recording = doc.isRecording();
            doc.setRecording(false);
            edit.addEdit(((SolidObjectModel) mediator.getModel()).addObjectToModel(solidObject, insertAt, true));
            edit.addEdit(mediator.removeObject(object.getColumnNumber()));
            doc.setRecording(recording);
            mainControl.putProperty("SDTChangePic", null);
            doc.getLayoutCache().removeMark(mark);
            editor.getCaret().setPosition(insertAt);
            mediator.select(solidObject, true, true, true);
            edit.end();
            mediator.fireUndoableEditUpdate(edit, "更改图片");
            mediator.synchronizeState(object);
            mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlagged(mediator.getView(), new ISolidObject[]{object}, false));
            return solidObject;
        }
        return null;
    }

    public static CompoundEdit insertPictureObject(ISolidObject object, IShapeMediator mediator, String path) {
        ISolidObject[] objects = {object};
        PictureObject picture = new PictureObject(mediator.getMainControl(), path);
        ISolidObject solidObject = mediator.getSolidObject(0);
        picture.setSheet(object.getCellObjectSheet());
        solidObject.setDataByPointer(picture);
        solidObject.setLayoutType((byte) 6);
        float width = picture.getPhysicalWidth();
        float height = picture.getPhysicalHeight();
        if (width > object.getWidth()) {
            float scale = object.getWidth() / width;
            width *= scale;
            height *= scale;
        }
        solidObject.setSize(width, height);
        TextEditor word = mediator.getWord();
        long position = DateFormatter.getObjectPosition(word.getDocument(), object);
        CompoundEdit edit = new BarcodeEditCommand(mediator, objects, new ISolidObject[]{solidObject});
        edit.addEdit(mediator.removeObject(object.getColumnNumber()));
        edit.addEdit(((SolidObjectModel) mediator.getModel()).addObjectToModel(solidObject, position, true));
        PageState undoState = word.getCursorState();
        if (undoState != null) {
            undoState.setMode(2);
        }
        ContentControls.updateControlRange(word.getDocument(), position, 1L, 128);
        if (undoState != null) {
            edit.addEdit(undoState.takeEdit(2));
        }
        edit.end();
        mediator.select(solidObject, true);
        mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(mediator.getView(), new ISolidObject[]{solidObject}, true, 1));
        return edit;
    }

    private void breakLines(long start, long end) {
        if (DocumentViewUtils.isFeatureEnabled(model.getBinder().getContext())) {
            return;
        }
        char[] chars = document.getString(start + 1L, end - start - 2L).toCharArray();
        for (int index = chars.length - 1; index >= 0; index--) {
            long position = start + 1L + index;
            if (chars[index] == '\u000b' || chars[index] == '\n') {
                document.removeText(position, 1L);
            }
        }
    }

    public void setControlText(TextEditor editor, int type, ShapeElement control, long stamp, boolean recordUndo,
            String text, long start, long end, Boolean showPlaceholder) {
        if (!LockedTextHelper.canEditText(editor, start, end - start)) {
            return;
        }
        if (control.isReadOnlyElement()) {
            return;
        }
        if (recordUndo) {
            editor.beginEdit();
        }
        editor.beginUpdate();
        ShapeElement updated = null;
        int index = indexOfControl(control);
        if (index == -1) {
            return;
        }
        if (stamp != -1L) {
            if (updated == null) {
                updated = (ShapeElement) control.clone();
            }
            updated.setStamp(stamp);
        }
        if (LayoutUtils.getAnchorEntry(editor, start, false) != null) {
            CellFormat format = document.getEditor();
            AttributeSet2 textAttrs;
            if (control.getType() != 7 && control.getType() != 6 || !text.equals(control.getFormat()) || !showPlaceholder) {
                textAttrs = new AttributeSet2(document.getLeafElement(start - 1L).getCellRef(), document);
            } else {
                short[] values = new short[3];
                values[0] = -9;
                textAttrs = new AttributeSet2(values);
                attrs.setBackgroundColor(textAttrs, new Color(128, 128, 128));
                document.getEditor().setStyleIndex(textAttrs, 0);
            }
            if (control.getDepth() == 0) {
                document.getEditor().setStyleIndex(textAttrs, format.getStyleIndex(document.getLeafElement(start - 1L).getCellRef()));
            } else if (!text.equals(control.getFormat()) || !showPlaceholder) {
                document.getEditor().setStyleIndex(textAttrs, control.getDepth());
            }
            document.getEditor().setControlMark(textAttrs, 0);
            if (showPlaceholder) {
                if (updated == null) {
                    updated = (ShapeElement) control.clone();
                }
                updated.setFlag8(true);
            }
            if (updated != null) {
                ContentControls.setControl(document, index, updated);
                if (document.isRecording()) {
                    document.fireCommand(new ObjectSwapAction(document, control, index));
                }
            }
            String current = document.getString(start, end - start);
            int changed = text != null && !text.equals(current) ? 1 : 0;
            if (changed != 0) {
                document.removeText(start, end - start);
                document.insertString(start, text, textAttrs);
            }
            if (control.isFlag10() && changed != 0 && !DocumentViewUtils.isFeatureEnabled(editor.getContext())) {
                removeControl(control, true);
            }
        } else if (updated != null) {
            ContentControls.setControl(document, index, updated);
            if (document.isRecording()) {
                document.fireCommand(new ObjectSwapAction(document, control, index));
            }
        }
        editor.getCaret().setPosition(start);
        editor.endUpdate();
        if (recordUndo) {
            switch (type) {
                case 6:
                    editor.setEditName("组合框选择项");
                    break;
                case 7:
                    editor.setEditName("下拉列表选择项");
                    break;
                case 8:
                    editor.setEditName("日期选择器选择项");
                    break;
                default:
                    break;
            }
        }
    }

    public long getSavedPos() {
        return savedPos;
    }

    public void setSavedPos(long savedPos) {
        this.savedPos = savedPos;
    }

    public Point getAnchorPoint() {
        return anchorPoint;
    }

    public void setAnchorPoint(Point anchorPoint) {
        this.anchorPoint = anchorPoint;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void updatePlaceholderFormat(TextEditor editor, long offset) {
        boolean featureEnabled = DocumentViewUtils.isFeatureEnabled(editor.getContext());
        DocumentModel doc = editor.getDocument();
        int index = findControlIndexFrom(offset, true);
        ShapeElement control = index < 0 ? null : ContentControls.getControl(doc.getDocument(), index);
        if (control == null) {
            return;
        }
        boolean placeholderShown = control.isFlag8();
        if (!featureEnabled && placeholderShown) {
            PageState undoState = editor.getCursorState();
            ActionList action = undoState.getCurrentAction();
            int hasCurrent = action != null ? 1 : 0;
            if (hasCurrent == 0) {
                int count = undoState.getActionCount();
                action = count == 0 ? null : undoState.getActionAt(count - 1);
            }
            CompoundEdit edit = action instanceof CompoundEdit ? (CompoundEdit) action : null;
            long start = control.getSizeAttr(doc);
            long end = control.getPosAttr(doc);
            String text = doc.getString(start + 1L, end - start - 2L).replaceAll(String.valueOf('\b'), "")
                    .replaceAll(String.valueOf('\n'), "");
            if (control.getType() == 3 || text.equals(control.getFormat())) {
                return;
            }
            // merge into the last compound edit when none is open
            if (hasCurrent == 0 && edit != null) {
                editor.attachEdit(edit);
                edit.begin();
            }
            ShapeElement updated = (ShapeElement) control.clone();
            updated.setFormat(text);
            ContentControls.setControl(doc, index, updated);
            if (doc.isRecording()) {
                doc.fireCommand(new ObjectSwapAction(doc, control, index));
            }
            editor.getCaret().setPosition(start + 1L);
            editor.getCaret().setEnd(end - 1L);
            if (hasCurrent == 0 && edit != null) {
                edit.end();
                ((EditHistory) undoState).refreshEditor();
            }
        }
    }

    public void restorePlaceholder(TextEditor editor, long start, long end) {
        restorePlaceholderAt(editor, start, end, false);
    }

    public void restorePlaceholderAt(TextEditor editor, long start, long end, boolean force) {
        if (editor.isBlocked()) {
            return;
        }
        DocumentModel doc = editor.getDocument();
        int index = findControlIndexFrom(start, false);
        ShapeElement control = index < 0 ? null : ContentControls.getControl(doc.getDocument(), index);
        if (control == null) {
            return;
        }
        int type = control.getType();
        if (type == 5) {
            return;
        }
        if (start == end) {
            return;
        }
        long controlStart = control.getSizeAttr(doc);
        long controlEnd = control.getPosAttr(doc);
        TextRun startRun = doc.getLeafElement(controlStart);
        int[] codes = attrs.getBorderCodes(startRun);
        if (codes != null) {
            int count = attrs.getRecordCount(codes);
            for (int record = 0; record < count; record++) {
                if (attrs.getRecordValue(codes, record) == 2) {
                    return;
                }
            }
        }
        if (!force && end > controlStart && end < controlEnd) {
            return;
        }
        PageState undoState = editor.getCursorState();
        ActionList action = undoState.getCurrentAction();
        int hasCurrent = action != null ? 1 : 0;
        if (hasCurrent == 0) {
            int count = undoState.getActionCount();
            action = count == 0 ? null : undoState.getActionAt(count - 1);
        }
        CompoundEdit edit = action instanceof CompoundEdit ? (CompoundEdit) action : null;
        boolean featureEnabled = DocumentViewUtils.isFeatureEnabled(editor.getContext());
        if (featureEnabled && control.isFlag8()) {
            if (hasCurrent == 0 && edit != null) {
                editor.attachEdit(edit);
                edit.begin();
            }
            ShapeElement updated = (ShapeElement) control.clone();
            updated.setFormat(getTextOf(control).replaceAll(String.valueOf('\u0007'), "")
                    .replaceAll(String.valueOf('\u0002'), "").replaceAll(String.valueOf('\u0002'), ""));
            ContentControls.setControl(doc, index, updated);
            if (doc.isRecording()) {
                doc.fireCommand(new ObjectSwapAction(doc, control, index));
            }
            if (hasCurrent == 0 && edit != null) {
                edit.end();
                ((EditHistory) undoState).refreshEditor();
            }
            return;
        }
        editor.beginUpdate();
        editor.setBatchEditing(true);
        if (type == 3) {
            if (controlEnd - controlStart == 2L) {
                if (hasCurrent == 0 && edit != null) {
                    editor.attachEdit(edit);
                    edit.begin();
                }
                ShapeElement updated = (ShapeElement) control.clone();
                ContentControls.setControl(doc, index, updated);
                if (doc.isRecording()) {
                    doc.fireCommand(new ObjectSwapAction(doc, control, index));
                }
                long position = start;
                if (start == controlStart) {
                    position += 1L;
                }
                insertPicture(editor, position - 1L, null, updated, false);
                if (hasCurrent == 0 && edit != null) {
                    edit.end();
                    ((EditHistory) undoState).refreshEditor();
                }
            }
        } else {
            String text = editor.getText(controlStart + 1L, controlEnd - controlStart - 2L);
            TextRun run = doc.getLeafElement(controlStart);
            CharStyle charStyle = new CharStyle();
            attrs.fillFormat((CellRef) doc, charStyle);
            boolean blocked = ((AttrStyleManager) attrs).isBlockedBy(run, charStyle);
            String format = control.getFormat();
            if (!blocked && (text == null || text.length() == 0) && format != null && format.length() > 0) {
                if (hasCurrent == 0 && edit != null) {
                    editor.attachEdit(edit);
                    edit.begin();
                }
                CellRef cell = editor.getCellRef();
                AttributeSet2 placeholderAttrs = new AttributeSet2(cell, doc);
                attrs.setBackgroundColor(placeholderAttrs, new Color(127, 127, 127));
                placeholderAttrs.setColorIndex(-297);
                short[] styleAttrs = attrs.getData(attrs.getStyleIndex(run.getCellRef()));
                if (styleAttrs != null && attrs.getStyleKind(styleAttrs) == 85) {
                    placeholderAttrs.setColorIndex(32728);
                    attrs.setStyleIndex(placeholderAttrs, -1);
                }
                doc.insertString(controlStart + 1L, format, placeholderAttrs);
                ShapeElement updated = (ShapeElement) control.clone();
                updated.setFlag8(true);
                ContentControls.setControl(doc, index, updated);
                if (doc.isRecording()) {
                    doc.fireCommand(new ObjectSwapAction(doc, control, index));
                }
                if (end > start) {
                    editor.getCaret().setPosition(end + format.length());
                } else if (featureEnabled) {
                    editor.getCaret().setPosition(end);
                } else {
                    editor.getCaret().setPosition(start);
                }
                if (hasCurrent == 0 && edit != null) {
                    edit.end();
                    ((EditHistory) undoState).refreshEditor();
                }
            }
        }
        editor.refreshCaret();
        editor.setModifiedFlag(false);
        editor.endUpdate();
        editor.setBatchEditing(false);
    }

    private void selectControlContent(TextEditor editor, long offset, int type) {
        int index = findControlIndex(offset);
        if (index == -1) {
            return;
        }
        ShapeElement control = getControl(index);
        int inFlow = 0;
        TextFlowEditor startFlow = (TextFlowEditor) CursorFinder.findTextFlow(editor, control.getSizeAttr(document));
        if ((TextFlowEditor) CursorFinder.findTextFlow(editor, control.getPosAttr(document) - 1L) != null || startFlow != null) {
            inFlow = 1;
        }
        CaretState caret = editor.getCaret();
        if (control != null) {
            if (type == 9) {
                caret.setPosition(control.getSizeAttr(document) + 2L);
                if (!control.isFlag8() && control.getMode() == 0 && inFlow == 0) {
                    caret.setEnd(control.getPosAttr(document) - 2L);
                }
            } else {
                caret.setPosition(control.getSizeAttr(document) + 1L);
                if (!control.isFlag8() && control.getMode() == 0 && inFlow == 0 && control.getType() != 5) {
                    caret.setEnd(control.getPosAttr(document) - 1L);
                }
            }
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public ContentControlAccess addControl(int type, long start, long end) {
        TextEditor editor = EditorHelper.getActiveEditor(document.getDocument().getBinder().getContext());
        ShapeElement control = insertControlRange(editor, type, "创建内容控件", start, end);
        int index = indexOfControl(control);
        ShapeElement updated = (ShapeElement) control.clone();
        long lineStart = document.getLineAt(start).getStartOffset(document);
        long lineEnd = document.getLineAt(start).getEndOffset(document);
        if (updated.getSizeAttr(document) != lineStart || updated.getPosAttr(document) != lineEnd - 1L) {
            updated.setFlag10(true);
        }
        CellLookup.setValue(document, model, 123, index, updated);
        return new ContentControlBridge(editor, this, updated);
    }

    @Override
    public int getCount() {
        return CellLookup.getValueCount(model, 123);
    }

    @Override
    public ContentControlAccess getItem(Object position) {
        TextEditor editor = EditorHelper.getActiveEditor(document.getDocument().getBinder().getContext());
        ShapeElement[] controls = getControls();
        return new ContentControlBridge(editor, this, controls[Integer.parseInt(position.toString()) - 1]);
    }

    @Override
    public ArrayList getItemsIn(long start, long end, boolean contained) {
        TextEditor editor = EditorHelper.getActiveEditor(document.getDocument().getBinder().getContext());
        ArrayList list = new ArrayList<>();
        if (getControlCount() == 0) {
            return list;
        }
        int[] indices = getControlIndicesIn(start, end, contained);
        if (indices == null) {
            return list;
        }
        int length = indices.length;
        ShapeElement[] controls = new ShapeElement[length];
        for (int index = 0; index < length; index++) {
            controls[index] = getControl(indices[index]);
            if (controls[index] != null) {
                list.add(new ContentControlBridge(editor, this, controls[index]));
            }
        }
        return list;
    }

    public int countControlsIn(long start, long end) {
        int count = 0;
        ShapeElement[] controls = getControlsIn(start, end, false);
        if (controls != null) {
            count = controls.length;
        }
        return count;
    }

    public ContentControlAccess getItemIn(long start, long end, Object position) {
        TextEditor editor = EditorHelper.getActiveEditor(document.getDocument().getBinder().getContext());
        ShapeElement[] controls = getControlsIn(start, end, false);
        return new ContentControlBridge(editor, this, controls[Integer.parseInt(position.toString()) - 1]);
    }
}
