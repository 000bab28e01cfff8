package app.bravator;

import game.commonkit.ShapeObjectUtils;
import emo.commonkit.font.FontConfig;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;

import app.chart.style2.CharacterStyle;
import app.common.macro.log.ActionLogger;
import app.border2.BorderResolver;
import app.border2.TableHelper;
import app.attrs.AttributeSet2;
import app.attrs.BitMaskUtil;
import app.attrs.CellFormat;
import app.doc.border.BorderUtil;
import app.fields.CharInfo;
import app.doc.util.ActionContext;
import app.doc.util.EditorHelper;
import app.layout.page.ContainerNode;
import app.layout.page.ShapeNode;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.shape.draw.ShapeUtil;
import app.dialog.numbering.BorderDialogHelper;
import app.dialog.numbering.StylePickerPanel;
import app.editor.input.DocumentViewUtils;
import app.editor.input.FormatController;
import app.editor.input.LockedTextHelper;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.text.layout3.Anchor;
import app.text.layout3.LayoutElement;
import app.text.layout3.LayoutUtils;
import app.text.layout3.PageLayout3;
import app.text.layout3.TextObject;
import app.comment.nav.CommentCommand;
import app.comment.nav.CommentSorter;
import app.contentcontrol.ContentControls;
import app.fields.FieldManager;
import app.wp.model.links.LinkRemover;
import app.wp.model.lists.ListTypeUtil;
import app.ui.shape.MarkManager;
import app.ui.shape.ShapeElement;
import app.barcode.ShapeLayoutUtil;
import app.barcode.SolidObjectModel;
import app.textframe.TextFrameUtil;
import app.style2.AttrStyleManager;
import app.style2.CellAttr;
import app.style2.CellLookup;
import app.style2.TextEditUtil;
import app.style2.ViewRefresher;
import app.style2.WpDocument;
import app.sheet.task.RangeAttributeTask;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class PageEditor {
    public static void applyToSelection(ActionContext ac, long[] ranges, CharacterStyle characterStyle, boolean reset) {
        AttributeSet2 attributes;
        DocumentModel document = ac.getDocument();
        CellFormat format = document.getStyleManager();
        ISolidObject[] selectedObjects = null;
        if (ac.getController().getMediator(ac) != null) {
            selectedObjects = ac.getController().getMediator(ac).getSelectedObjects(2);
        }
        ISolidObject[] selectedChildren = ShapeObjectUtils.getSelectedChildren(selectedObjects);
        boolean shapeSelection = !EditorHelper.isFrameDocument(ac.getDocument().getDocType()) && BorderUtil.isShapeSelection(ac.getMainControl(), selectedChildren);
        if (shapeSelection) {
            attributes = new AttributeSet2();
        } else if (ranges != null || reset || EditorHelper.isFrameDocument(document.getDocType())) {
            attributes = new AttributeSet2();
        } else {
            attributes = (AttributeSet2) ac.getInputAttributes();
        }
        AttributeSet2 appliedAttributes = EditorHelper.applyAttributes(format, attributes, characterStyle);
        if (shapeSelection) {
            ac.getController().applyShapeAttributes(ac, ShapeObjectUtils.flattenGroupArray(selectedChildren), appliedAttributes, 0);
        } else {
            applyToRange(ac, ranges, appliedAttributes);
        }
    }

    public static void applyToRange(ActionContext ac, long[] ranges, CellRef style) {
        ac.beginEdit();
        DocumentModel document = ac.getDocument();
        if (ranges != null && ranges.length >= ranges[0] * 2L + 2L) {
            // a single empty range only changes the attributes at that position
            if (ranges[0] == 1L && ranges[2] == ranges[3]) {
                long position = ranges[2];
                ac.getAttributeAccess().setAttributes(position, (AttributeSet2) style);
                if (document.getElementAt(position).getEndOffset(document) == position + 1L) {
                    SelectionUtil.applyToEmptyParagraph(ac, position, 1L, style);
                }
                ac.endEdit();
                return;
            }
            long[][] split = DocumentViewUtils.splitRanges(ac, style, ranges);
            long[] kinds = null;
            if (split != null && split[0].length > 0) {
                ranges = split[0];
                kinds = split[1];
            }
            AttributeSet2 firstAttributes = SelectionUtil.deriveAttributes(document, style);
            AttributeSet2 secondAttributes = firstAttributes.copy();
            firstAttributes.removeAttribute(107);
            secondAttributes.removeAttribute(106);
            secondAttributes.removeAttribute(-58);
            long first = ranges[2];
            long last = ranges[(int) ranges[0] * 2 + 1];
            for (int i = (int) ranges[0]; i > 0; i--) {
                long start = ranges[i * 2];
                long end = ranges[i * 2 + 1];
                if (kinds != null && kinds[i - 1] != 0L) {
                    if (kinds[i - 1] == 1L) {
                        document.applyAttributes(start, end - start, firstAttributes);
                    } else if (kinds[i - 1] == 2L) {
                        document.applyAttributes(start, end - start, secondAttributes);
                    }
                } else {
                    document.applyAttributes(start, end - start, style);
                    if (SelectionUtil.getStyleIndex(start) == 5 && SelectionUtil.getStyleIndex(end) == 5) {
                        AttrStyleManager styleManager = (AttrStyleManager) document.getStyleManager();
                        AttributeSet2 inputAttributes = (AttributeSet2) ac.getInputAttributes();
                        if (inputAttributes != null) {
                            short[] merged = styleManager.mergeAttributes(inputAttributes.getRawAttributes(document), style);
                            ac.applySelectionStyle(new AttributeSet2(merged));
                        }
                    }
                }
            }
            if (last == document.getParagraphEnd(first) - 1L) {
                long next = last + 1L;
            }
        } else {
            long caret = ac.getCaretPosition();
            ac.applySelectionStyle((AttributeSet2) style);
            TextRun paragraph = document.getElementAt(caret);
            if (document.getStyleManager().getListIndex(paragraph) < 0 && paragraph.getEndOffset(document) == caret + 1L) {
                SelectionUtil.applyToEmptyParagraph(ac, caret, 1L, style);
            }
        }
        ac.endEdit();
    }

    public static void insertField(ActionContext actionContext, String text) {
        if (actionContext.getController().isActionEnabled(actionContext, 1023)) {
            LockedTextHelper.apply(actionContext, 6, text, null, null);
            actionContext.getController().updateState(actionContext, 15);
            if (SelectionUtil.isMacroRecording(actionContext)) {
                ActionLogger.recordInsert(actionContext, 6, text, null);
            }
        }
    }

    public static void setBooleanOption(ActionContext actionContext) {
        if (actionContext.getController().isActionEnabled(actionContext, 1022)) {
            Vector vector = new Vector(2);
            vector.add(Boolean.TRUE);
            actionContext.getController().applySettings(actionContext, vector);
            actionContext.getController().updateState(actionContext, 15);
        }
    }

    public static Image renderToImage(ActionContext actionContext, long position) {
        float zoom = EditorHelper.getBorderService().getZoom(actionContext);
        if (EditorHelper.getStyleIndex(position) == 0 && actionContext.getMainControl().getDocumentMode() == 2) {
            actionContext = ShapeUtil.getDocumentOf(actionContext.getDocument()).getActionContext();
        }
        LayoutElement element = LayoutUtils.findElement(actionContext, position, false);
        if (element == null) {
            return null;
        }
        TextObject decoration = element.getDecoration();
        if (decoration == null) {
            return null;
        }
        float x = decoration.getX();
        float y = decoration.getY();
        int width = (int) decoration.getWidth() + 1;
        int height = (int) decoration.getHeight() + 1;
        BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = (Graphics2D) bufferedImage.getGraphics();
        FontConfig fontConfig = FontConfig.wrap(graphics);
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.clipRect(0, 0, width, height);
        decoration.paint(fontConfig, null, x, y, zoom);
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        graphics.dispose();
        return bufferedImage;
    }

    public static void applyLayoutRange(AppContext2 appContext2, ActionContext actionContext, long[] ranges, int type, int level, boolean apply) {
        BorderDialogHelper borderDialogHelper = new BorderDialogHelper(appContext2, actionContext, -1);
        StylePickerPanel stylePickerPanel = new StylePickerPanel(type, type == 2 ? 1 : 2, 4, borderDialogHelper, 1, actionContext);
        stylePickerPanel.load(null, true, ranges);
        stylePickerPanel.applyStyle(type, level - 1, ranges, apply);
    }

    public static void insertLineBreak(ActionContext ac, long[] ranges, boolean interactive, boolean splitParagraph) {
        long start = ranges[2];
        if (BorderResolver.isCellHidden(ac, start)) {
            return;
        }
        ac.beginEdit();
        DocumentModel document = ac.getDocument();
        CellFormat format = document.getStyleManager();
        ShapeNode table = TableHelper.findTopTable(start, document);
        if (table != null) {
            long breakPosition = table.insertBreakBefore(ac, document, start, true);
            document.insertBreak(breakPosition, (AttributeSet2) ac.getAttributeAccess().getAttributes(breakPosition), 0, -1);
            ac.endEdit();
            ac.getCaret().moveTo(breakPosition + 1L, false);
            DocumentViewUtils.refreshView(ac);
            if (EditorHelper.isInputAllowed(ac)) {
                ActionLogger.recordAction(ac, 0, 0);
            }
            return;
        }
        if (ranges != null) {
            if (ranges[0] > 1L) {
                ac.endEdit();
                return;
            }
            IShapeMediator mediator = ac.getShapeMediator();
            if (mediator != null && mediator.getSelectedObjects() != null) {
                ISolidObject[] selectedObjects = mediator.getSelectedObjects();
                if (selectedObjects != null && selectedObjects.length == 1) {
                    byte layoutType = selectedObjects[0].getLayoutType();
                    int objectType = selectedObjects[0].getObjectType();
                    if (layoutType != 5) {
                        if (objectType == 1 || objectType == 7) {
                            ac.endEdit();
                            return;
                        }
                        ac.select(document.getPosition(selectedObjects[0].getPositionID()), 1L);
                        mediator.deSelectAll();
                        ac.getCaret().setVisibleFlag(true);
                    }
                }
            }
            ac.select(start, ranges[3] - start);
            AttributeSet2 attributes = (AttributeSet2) ac.getAttributeAccess().getAttributes(start);
            long insertPosition = start;
            if (splitParagraph && !isBlockBoundary(ac, start) && !SelectionUtil.isParagraphBreak(ac.getText(start - 1L, 1L).charAt(0))) {
                ac.insertString(start, String.valueOf('\r'), attributes);
                insertPosition = start + 1L;
            }
            if (!ac.canEdit(insertPosition, 0L)) {
                ac.endEdit();
                return;
            }
            document.insertBreak(insertPosition, attributes, 0, -1);
            ac.insertString(insertPosition + 1L, "\n", attributes);
            int mark = document.getLayoutCache().insert(insertPosition, false);
            ContentControls.refreshControl(document, insertPosition);
            long markedPosition = document.getLayoutCache().getPosition(mark);
            document.getLayoutCache().removeMark(mark);
            AttributeSet2 defaultAttributes = (AttributeSet2) ac.getDefaultAttributes();
            format.setUnderline(defaultAttributes, false);
            document.replaceCharacterAttributes(markedPosition, 1L, defaultAttributes);
            ac.endEdit();
            ac.getCaret().setAutoScroll(false);
            ac.getCaret().moveTo(markedPosition + 2L, false);
            ac.getCaret().setAutoScroll(true);
            DocumentViewUtils.refreshView(ac);
        } else {
            long rangeStart = ranges[2];
            long position = DocumentViewUtils.adjustPosition(ac, rangeStart);
            if (((CommentSorter) document.getHandler(3)).contains(position, position)
                    || !isBlockBoundary(ac, position) && !SelectionUtil.isParagraphBreak(ac.getText(position - 1L, 1L).charAt(0))
                    || SelectionUtil.getParagraphStart(ac, position) < position && TableHelper.isTableStart(document, position - 1L)) {
                DocumentViewUtils.insertText(String.valueOf('\r'), ac, false, interactive, position, position, false);
                position += 1L;
                long nextStart = rangeStart + 1L;
            }
            if (!ac.canEdit(position, 0L)) {
                ac.endEdit();
                return;
            }
            AttributeSet2 attributes = (AttributeSet2) ac.getAttributeAccess().getAttributes(start);
            document.insertBreak(position, attributes, 0, -1);
            ac.insertString(position + 1L, "\n", attributes);
            AttributeSet2 defaultAttributes = (AttributeSet2) ac.getDefaultAttributes();
            format.setUnderline(defaultAttributes, false);
            document.replaceCharacterAttributes(position, 1L, defaultAttributes);
            int mark = document.getLayoutCache().insert(position, false);
            ContentControls.refreshControl(document, position);
            long markedPosition = document.getLayoutCache().getPosition(mark);
            document.getLayoutCache().removeMark(mark);
            ac.endEdit();
            ac.getCaret().setAutoScroll(false);
            ac.getCaret().moveTo(markedPosition + 2L, false);
            ac.getCaret().setAutoScroll(true);
            DocumentViewUtils.refreshView(ac);
        }
        if (EditorHelper.isInputAllowed(ac)) {
            ActionLogger.recordAction(ac, 0, 0);
        }
    }

    private static boolean isBlockBoundary(ActionContext actionContext, long position) {
        DocumentModel document = actionContext.getDocument();
        TextRun paragraph = document.getElementAt(position);
        if (paragraph == null) {
            return false;
        }
        long paragraphStart = paragraph.getStartOffset(document);
        if (position != paragraphStart && !DocumentViewUtils.isSameBlock(document, paragraphStart, position)) {
            return false;
        }
        return true;
    }

    public static void insertComment(ActionContext actionContext, String user, long[] ranges) {
        if (user.equals("")) {
            user = "每个人";
        }
        applyCommentToRanges(actionContext, user, ranges);
    }

    public static ISolidObject insertWpComment(ActionContext actionContext, long start, long end, String author) {
        DocumentModel document = actionContext.getDocument();
        CommentSorter commentSorter = (CommentSorter) document.getHandler(3);
        commentSorter.setEnabled(-1);
        AttrStyleManager attrStyleManager = (AttrStyleManager) document.getStyleManager();
        CellRef startAttributes = document.getLeafElement(start).getCellRef();
        CellRef endAttributes = document.getLeafElement(end).getCellRef();
        if (attrStyleManager.isFieldAttribute(startAttributes) && attrStyleManager.isFieldAttribute(endAttributes)) {
            CharInfo field = ((FieldManager) document.getHandler(5)).fieldAt(start);
            if (field != null) {
                start = field.getStart(document);
                long fieldEnd = field.getEnd(document);
                if (fieldEnd > end) {
                    end = fieldEnd;
                }
            }
        }
        if (EditorHelper.isCommentPaneMode(actionContext.getViewMode())) {
            ISolidObject existingComment = CommentSorter.findCommentAt(actionContext, end);
            if (existingComment != null) {
                start = commentSorter.mapPosition(existingComment.getWpCommentStart(), 0L);
                end = commentSorter.mapPosition(existingComment.getWpCommentEnd(), 0L);
            }
        }
        long commentStart = ShapeLayoutUtil.findNearestPosition(document, start);
        ShapeNode table = TableHelper.findTableContaining(document, end > 0L ? end - 1L : 0L);
        if (table == null || table.getEndOffset() != end) {
            end = ShapeLayoutUtil.findNearestPosition(document, end);
        }
        boolean layoutReady = LayoutUtils.isLayoutReady(document);
        long paragraphEnd = document.getParagraphEnd(end);
        char previous = document.getCharAt(end > 0L ? end - 1L : 0L);
        if (paragraphEnd == end || end == LayoutUtils.getLineBoundary(actionContext, end, false) && (previous == '\n' || previous == '\r')) {
            end -= 1L;
            if (end < 0L) {
                end += 1L;
            }
        }
        if (commentStart != end) {
            long lineBoundary = LayoutUtils.getLineBoundary(actionContext, end, true);
            if (end == lineBoundary) {
                for (; previous == '\u0014'; previous = document.getCharAt(end > 0L ? end - 1L : 0L)) {
                    end -= 1L;
                }
                if (previous == '\n' || previous == '\r') {
                    end -= 1L;
                }
            }
            if (commentStart + 1L == end && document.getCharAt(commentStart) == '\r') {
                end = end >= lineBoundary ? lineBoundary - 1L : end;
            }
        }
        long before = end - 1L > 0L ? end - 1L : 0L;
        char beforeChar = document.getCharAt(before);
        ShapeElement[] pageMarks = ((MarkManager) document.getHandler(0)).getMarksOfType(14);
        if (beforeChar == '\f' && pageMarks == null && end > 0L) {
            end -= 1L;
        }
        char current = document.getCharAt(end);
        // step back over form feeds that directly follow a paragraph break
        for (; end > 0L && (current == '\f' && (beforeChar == '\n' || beforeChar == '\r') && !LinkRemover.isLinkEnd(document, end - 1L)); beforeChar = document.getCharAt(before)) {
            Anchor anchor = LayoutUtils.getAnchor(actionContext, before);
            if (anchor != null && PageLayout3.getInstance().findPageBreak(anchor, before, true) != null) {
                break;
            }
            end -= 1L;
            current = beforeChar;
            before = end - 1L > 0L ? end - 1L : 0L;
        }
        if (commentStart > end) {
            commentStart = end;
        }
        ShapeNode endTable = TableHelper.findTableContaining(document, end);
        if (endTable == null && end - commentStart > 0L) {
            endTable = TableHelper.findTableContaining(document, end - 1L);
        }
        if (endTable != null && end - commentStart > 0L) {
            ContainerNode cell = endTable.getRowAtOffset(end - 1L, document);
            if (cell != null && cell.getEndPosition() == end) {
                end -= 2L;
            } else if (TableHelper.isRowEnd(end, document)) {
                end -= 1L;
            }
        }
        if (EditorHelper.isFrameDocument(document.getDocType())) {
            ShapeUtil.getDocumentOf(document).updateLayout(document, commentStart);
        }
        AttributeSet2 attributeSet2 = new AttributeSet2();
        if (actionContext != null && actionContext.getInputAttributes() != null) {
            attributeSet2.setAttributeArray(actionContext.getInputAttributes().getAttributeArray(document));
        }
        attributeSet2.removeAttribute(16428);
        attributeSet2.removeAttribute(-489);
        attributeSet2.removeAttribute(-487);
        attrStyleManager.setCommentMark(attributeSet2, true);
        attributeSet2.removeAttribute(32728);
        // the comment anchor character
        if (attrStyleManager.getFieldInfo(document.getLeafElement(end - 1L)) == null) {
            ((WpDocument) document).insertRawString(end, String.valueOf('\u0007'), attributeSet2);
        } else {
            document.insertString(end, String.valueOf('\u0007'), attributeSet2);
        }
        ViewRefresher.refreshRange(document, end, 1L);
        if (EditorHelper.isFrameDocument(document.getDocType())) {
            ShapeUtil.getDocumentOf(document).updateLayout(document, commentStart);
            actionContext.endEdit();
        }
        int startId = commentStart == end && !TableHelper.isStartOfTable(commentStart, document) && LayoutUtils.getLineStart(actionContext, commentStart) != commentStart
                ? document.createPosition(commentStart, false) : document.createPosition(commentStart, true);
        int endId = document.createPosition(end + 1L, false);
        ContentControls.refreshControl(document, end);
        long startPosition = document.getPosition(startId);
        long anchorPosition = document.getPosition(endId) - 1L;
        int authorIndex = ((WpDocument) document).getRevisionTracker().authorIndex(author);
        ISolidObject createCommentObject = commentSorter.createCommentObject(actionContext, anchorPosition);
        actionContext.getShapeMediator().getModel().setObjectID(createCommentObject);
        createCommentObject.setWpCommentStart(startId);
        createCommentObject.setWpCommentEnd(endId);
        createCommentObject.setWpCommentTimeByPointer(System.currentTimeMillis());
        createCommentObject.setWpCommentResvionType(-1);
        createCommentObject.setWpCommentAuthor(authorIndex);
        createCommentObject.setWpCommentAuthorAbb(getAuthorAbbreviation(actionContext.getMainControl()));
        AppContext2 appContext = actionContext.getMainControl();
        boolean frameDocument = EditorHelper.isFrameDocument(document.getDocType());
        int kind = 65;
        int column = CellLookup.getColumn(document.getMainContainer(), kind);
        createCommentObject.setColumnNumber(column);
        createCommentObject.setObjectID(((SolidObjectModel) actionContext.getShapeMediator().getModel()).nextObjectId());
        CellLookup.insert(document, startPosition, document.getMainContainer(), kind, column, createCommentObject);
        createCommentObject.justSave(document.getMainContainer().getParent().getId(), document.getMainContainer(), 65, column, false, -1);
        if (!appContext.navPanel.hasPanel(10)) {
            appContext.navPanel.showLeft(10, true);
        }
        if ((column == 0 || (!layoutReady && LayoutUtils.isLayoutReady(document))) && (actionContext.getViewMode() == 0 || actionContext.getViewMode() == 1 || actionContext.getViewMode() == 2 || actionContext.getViewMode() == 4)) {
            document.relayout(0L, document.getParagraphEnd(startPosition));
        }
        CommentCommand commentCommand = null;
        if (document.isRecording()) {
            commentCommand = new CommentCommand(commentSorter, createCommentObject, true, 1);
            document.fireCommand(commentCommand);
        }
        commentSorter.renumberComments(document, createCommentObject, frameDocument);
        if (!actionContext.getMainControl().batchMode) {
            int displayMode = actionContext.getDisplayMode();
            LayoutUtils.getAnchor(actionContext, anchorPosition);
            if (displayMode == 0) {
                commentSorter.showAnchor(LayoutUtils.getAnchor(actionContext, anchorPosition));
            }
            if (displayMode != 1 && displayMode != 2 && displayMode != 3 && displayMode != 4) {
                SolidContentInterface dataByPointer = createCommentObject.getDataByPointer();
                if (frameDocument && dataByPointer instanceof TextContent) {
                    ((TextContent) dataByPointer).beginUpdate();
                }
                commentSorter.openEditor(actionContext, createCommentObject);
                if (dataByPointer instanceof TextContent) {
                    ((TextContent) dataByPointer).endUpdate();
                }
            }
        }
        if (commentCommand != null) {
            commentCommand.end();
        }
        return createCommentObject;
    }

    private static String getAuthorAbbreviation(AppContext2 appContext2) {
        String initials = appContext2.getOptions().getUserInitials();
        if (initials.equalsIgnoreCase("")) {
            return appContext2.getOptions().getUserName().substring(0, 1);
        }
        return initials;
    }

    private static boolean applyCommentToRanges(ActionContext actionContext, String user, long[] ranges) {
        int markId = LockedTextHelper.nextId(-1);
        boolean applied = false;
        DocumentModel document = actionContext.getDocument();
        MarkManager markManager = (MarkManager) document.getHandler(0);
        int length = ranges.length;
        for (int i = 0; i < length; i += 2) {
            long start = ranges[i];
            long end = ranges[i + 1];
            if (start != -1 && end != -1 && !LockedTextHelper.isRangeProtected(document, null, user, start, end)
                    && !LockedTextHelper.hasMarkText(document, String.valueOf(user) + "^" + markId, start, end)) {
                long region = BitMaskUtil.getTypeBits(ranges[i]);
                if (region == 3458764513820540928L || region == 4611686018427387904L || ((CommentSorter) document.getHandler(3)).isCommentAt(start)) {
                    return applied;
                }
                if (updateCommentRange(document, start, end, markManager, user, markId)) {
                    applied = true;
                }
            }
        }
        return applied;
    }

    private static boolean updateCommentRange(DocumentModel document, long start, long end, MarkManager markManager, String user, int markId) {
        boolean add = true;
        ShapeElement[] marks = markManager.getMarksOfType(7);
        ArrayList overlapping = new ArrayList();
        if (marks != null && marks.length > 0) {
            int index = 0;
            while (true) {
                if (index >= marks.length) {
                    break;
                }
                long markStart = marks[index].getStartOffset(document);
                long markEnd = marks[index].getEndOffset(document);
                if (start >= markStart && end <= markEnd) {
                    add = false;
                    break;
                }
                if (start <= markStart && end < markEnd && end > markStart) {
                    end = markEnd;
                    overlapping.add(marks[index]);
                } else if (start >= markStart && start < markEnd && end >= markEnd) {
                    start = markStart;
                    overlapping.add(marks[index]);
                } else if (start < markStart && end > markEnd) {
                    overlapping.add(marks[index]);
                }
                index++;
            }
        }
        if (overlapping.size() > 0) {
            for (int i = 0; i < overlapping.size(); i++) {
                markManager.removeMarkObject((ShapeElement) overlapping.get(i));
            }
        }
        if (add) {
            markManager.addMark(user, start, end, markId);
        }
        return add;
    }

    public static ArrayList insertPageNumbers(ActionContext ac, List options, long position, boolean withDashes, String separator, AttributeSet2 textAttributes) {
        ArrayList paragraphs = new ArrayList();
        DocumentModel document = ac.getDocument();
        int section = document.getSectionIndex(position);
        int placement = ((Integer) options.get(0)).intValue();
        byte alignment = ((Integer) options.get(1)).byteValue();
        if (alignment == 1) {
            alignment = 2;
        } else if (alignment == 2) {
            alignment = 1;
        }
        FieldManager fieldManager = (FieldManager) document.getHandler(5);
        FormatController controller = (FormatController) ac.getController();
        boolean eventsEnabled = document.isEventsEnabled();
        if (eventsEnabled) {
            document.setEventsEnabled(false);
        }
        if (placement == 0) {
            controller.showHeaderFooter(ac, 1, false);
        } else {
            controller.showHeaderFooter(ac, 2, false);
        }
        document.setEventsEnabled(eventsEnabled);
        for (int i = 0; i <= 1; i++) {
            TextRun area;
            if (placement == 0) {
                area = document.getHeader(TextEditUtil.getHeaderFooterPosition(document, section, i, 102));
            } else {
                area = document.getFooter(TextEditUtil.getHeaderFooterPosition(document, section, i, 103));
            }
            long areaStart = area.getStartOffset(document);
            long areaLength = area.getLength(document);
            LayoutElement ancestor = LayoutUtils.findAncestor(ac, areaStart, false);
            long contentStart;
            if (ancestor == null) {
                contentStart = areaStart;
            } else {
                contentStart = ancestor.getStartOffset(document);
            }
            AttrStyleManager attrStyleManager = (AttrStyleManager) document.getStyleManager();
            int found = 0;
            if (options.size() > 17 && ((Boolean) options.get(17)).booleanValue()) {
                // reuse an existing page number paragraph if there is one
                TextRun paragraph = null;
                for (long offset = contentStart; offset < areaStart + areaLength; offset += paragraph.getLength(document)) {
                    paragraph = document.getElementAt(offset);
                    if (paragraph == null) {
                        break;
                    }
                    if (attrStyleManager.getPageNumberAttr(paragraph) != null && LayoutUtils.isFieldParagraph(document, paragraph, true)) {
                        fieldManager.removeField(paragraph.getStartOffset(document), paragraph.getLength(document), 55, "Page");
                        found = 1;
                        break;
                    }
                }
                if (found != 0) {
                    CellAttr cellAttr = attrStyleManager.getCellAttr(paragraph);
                    cellAttr.setWrapMode(1);
                    cellAttr.setHorizontalPosition(Integer.MAX_VALUE - (alignment + 1));
                    if (placement == 2) {
                        cellAttr.setVerticalAnchor(1);
                    } else {
                        cellAttr.setVerticalAnchor(0);
                    }
                    if (placement >= 2) {
                        if (placement == 2) {
                            cellAttr.setVerticalPosition(Integer.MAX_VALUE - 3);
                        } else if (placement == 3) {
                            cellAttr.setVerticalPosition(Integer.MAX_VALUE - 4);
                        } else {
                            cellAttr.setVerticalPosition(Integer.MAX_VALUE - 5);
                        }
                        cellAttr.setVerticalAnchor(1);
                    } else {
                        cellAttr.setVerticalAnchor(2);
                    }
                    AttributeSet2 attributeSet2 = new AttributeSet2();
                    attrStyleManager.setCellAttr(attributeSet2, cellAttr);
                    attrStyleManager.setOutlineLevel(attributeSet2, 0);
                    int paragraphIndex = document.getParagraphIndex(paragraph.getStartOffset(document));
                    document.applyParagraphAttributes(paragraph.getStartOffset(document), paragraphIndex, paragraphIndex, attributeSet2);
                    document.fireCommand(new RangeAttributeTask(document, paragraph.getStartOffset(document), 1L, false));
                    if (!paragraphs.contains(paragraph)) {
                        paragraphs.add(paragraph);
                    }
                    ListTypeUtil.setAlignment(document, paragraph.getEndOffset(document), alignment == 1 ? (byte) 2 : alignment == 2 ? (byte) 1 : alignment);
                }
            }
            if (found == 0) {
                if (TableHelper.isTableStart(document, contentStart) || LinkRemover.isLinkEnd(document, areaStart)) {
                    document.insertString(contentStart, "\n", new AttributeSet2());
                }
                long nearestPosition = ShapeLayoutUtil.findNearestPosition(document, contentStart);
                CellAttr cellAttr = new CellAttr();
                cellAttr.setWrapMode(1);
                cellAttr.setWidthRule(0);
                cellAttr.setWidth(0.0f);
                cellAttr.setHeightRule(0);
                cellAttr.setHeight(0.0f);
                cellAttr.setHorizontalPosition(Integer.MAX_VALUE - (alignment + 1));
                cellAttr.setHorizontalAnchor(0);
                if (placement == 2) {
                    cellAttr.setVerticalAnchor(1);
                } else {
                    cellAttr.setVerticalAnchor(0);
                }
                if (placement >= 2) {
                    if (placement == 2) {
                        cellAttr.setVerticalPosition(Integer.MAX_VALUE - 3);
                    } else if (placement == 3) {
                        cellAttr.setVerticalPosition(Integer.MAX_VALUE - 4);
                    } else {
                        cellAttr.setVerticalPosition(Integer.MAX_VALUE - 5);
                    }
                    cellAttr.setVerticalAnchor(1);
                } else {
                    cellAttr.setVerticalAnchor(2);
                }
                cellAttr.setVerticalSpace(0.0f);
                cellAttr.setAnchorLocked(false);
                AttributeSet2 paragraphAttributes = new AttributeSet2();
                TextRun paragraph = document.getParagraphElement(nearestPosition);
                long paragraphStart = paragraph.getStartOffset(document);
                long insertPosition = paragraphStart;
                if (withDashes) {
                    AttributeSet2 embossAttributes = new AttributeSet2();
                    document.getStyleManager().setEmboss(embossAttributes, true);
                    document.replaceCharacterAttributes(insertPosition, 1L, embossAttributes);
                    if (separator == null) {
                        separator = "  ";
                    }
                    String prefix = "  —" + separator;
                    ((WpDocument) document).insertRawString(insertPosition, prefix, textAttributes != null ? textAttributes : paragraphAttributes);
                    insertPosition += (long) prefix.length();
                }
                CharInfo field = fieldManager.insertField(insertPosition, 55, "Page", paragraphAttributes);
                AttrStyleManager fieldStyles = (AttrStyleManager) document.getStyleManager();
                int fieldStyle = fieldStyles.findStyleIndex(41);
                long fieldStart = field.getStart(document);
                ((WpDocument) document).setStyleRange(fieldStart, field.getEnd(document) - fieldStart, fieldStyle);
                if (textAttributes != null) {
                    ((WpDocument) document).applyAttributes(fieldStart, field.getEnd(document) - fieldStart, textAttributes);
                }
                long fieldEnd = field.getEnd(document);
                if (withDashes) {
                    String suffix = String.valueOf(separator) + "—  ";
                    ((WpDocument) document).insertRawString(fieldEnd, suffix, textAttributes != null ? textAttributes : paragraphAttributes);
                    fieldEnd += (long) suffix.length();
                }
                ((WpDocument) document).insertRawString(fieldEnd, "\n", new AttributeSet2());
                fieldStyles.retainStyle(fieldStyle);
                fieldStyles.registerStyle(fieldStyle);
                int paragraphStyle;
                if (placement == 0) {
                    paragraphStyle = fieldStyles.findStyleIndex(31);
                    fieldStyles.retainStyle(paragraphStyle);
                    fieldStyles.registerStyle(paragraphStyle);
                } else {
                    paragraphStyle = fieldStyles.findStyleIndex(32);
                    fieldStyles.retainStyle(paragraphStyle);
                    fieldStyles.registerStyle(paragraphStyle);
                }
                attrStyleManager.setCellAttr(paragraphAttributes, cellAttr);
                attrStyleManager.setOutlineLevel(paragraphAttributes, 0);
                TextFrameUtil.setMargins(document, paragraphAttributes, 1.0f, 1.0f, 1.0f, 1.0f);
                int paragraphIndex = document.getParagraphIndex(paragraphStart);
                document.applyParagraphAttributes(paragraphStart, paragraphIndex, paragraphIndex, paragraphAttributes);
                document.fireCommand(new RangeAttributeTask(document, paragraphStart, 1L, false));
                if (!paragraphs.contains(paragraph)) {
                    paragraphs.add(paragraph);
                }
                TextRun fieldParagraph = document.getElementAt(fieldStart);
                if (fieldParagraph != null) {
                    ((WpDocument) document).setParagraphAttributes(fieldParagraph.getStartOffset(document), fieldParagraph.getLength(document), paragraphStyle);
                    if (placement == 0) {
                        AttributeSet2 shadingAttributes = new AttributeSet2();
                        attrStyleManager.setQuaternaryArray(shadingAttributes, null);
                        document.applyParagraphAttributes(paragraphStart, paragraphIndex, paragraphIndex, shadingAttributes);
                    }
                }
                boolean eventsWereEnabled = document.isEventsEnabled();
                document.setEventsEnabled(false);
                ListTypeUtil.setAlignment(document, fieldParagraph.getEndOffset(document), alignment == 1 ? (byte) 2 : alignment == 2 ? (byte) 1 : alignment);
                document.setEventsEnabled(eventsWereEnabled);
            }
        }
        return paragraphs;
    }
}
