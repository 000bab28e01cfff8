package app.sheet.edit5;

import app.align.StyleAttributes;
import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.attrs.ChangeEvent2;
import app.attrs.FtRangeAttr;
import app.attrs.SpanRef;
import app.border2.BorderHelper;
import app.border2.BorderResolver;
import app.border2.CursorFinder;
import app.border2.TableHelper;
import app.chart.style.ChartElement;
import app.chart.style2.CharacterStyle;
import app.props.ColorScheme;
import app.command2.ActionContextHelper;
import app.command2.DocumentImporter;
import app.command2.EditCommandBase;
import app.commands.PropertyChangeAction;
import app.command2.ShapeSelectAction;
import app.commands.CellRefAction;
import app.comment.nav.CommentSorter;
import app.dialog.action.ActionSettingDialog;
import app.fields.CharInfo;
import app.view.text.caret.CaretState;
import app.jalsalio.JalsaLioData;
import app.doc.layout.DocumentHelper2;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doc.view.ViewLayout;
import app.doors.model.ClipUtils;
import app.doc.util.TextCaret;
import app.editor.input.DocumentViewUtils;
import app.editor.input.FormatController;
import app.editor.input.SelectionUtil;
import app.editor.input.StyleDefaults;
import app.editor.input.TextContent;
import app.fields.FieldManager;
import app.fields.nav.FieldNavigator;
import app.math.core.MathTextHelper;
import app.hyperlink.dialog.BorderState;
import app.hyperlink.dialog.ExternalLinks;
import app.hyperlink.dialog.HyperlinkDialog;
import app.imagecache.SlideUtils;
import app.layout.page.CellNode;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.layout.pagestate.TextFlowEditor;
import app.layout4.CommandRunner;
import app.layout4.LayoutRules;
import app.layout4.JalsaLioLayoutHelper;
import app.layout4.JalsaLioUtil;
import app.layout4.SmartFlagAction;
import app.hyperlink.LinkController;
import app.list.format.CellFormatter;
import app.list.format.ListFormatHelper;
import app.macro.support.log.ActionLogger;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextFormatUtils;
import app.shape.edit.AttLibUtil;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeSnapshot;
import app.sheet.edit3.AutoSumHelper;
import app.sheet.edit4.RangeEditor;
import app.sheet.frame.CellFrame;
import app.sheet.style.StyleUtil;
import app.slide.layout.SheetModel;
import app.slide.view.EditMediator;
import app.slide.view.RibbonController;
import app.slide.view.SlideEditorPanel;
import app.slide.view.SplitPane;
import app.style2.RangeOps;
import app.style2.SprmUtil;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.quaverio.FormatUtil;
import app.ui.text3.PageFieldInserter;
import app.view.layout.SheetContext;
import app.workbook.ExternalSheets;
import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes3;
import game.commonkit.DlgUtility;
import game.commonkit.ShapeObjectUtils;
import game.commonkit.SheetUtils;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.ebeans.EComboItem;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import emo.system.MessageBox;

import java.awt.Color;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ActionTarget extends FormatController {

    public ActionTarget(AppContext2 appContext) {
        this.appContext = appContext;
    }

    @Override
    public void applyCharacterAttributes(TextEditor textEditor, long[] ranges, CellRef attributes, boolean notify, boolean grouped) {
        if (grouped) {
            textEditor.beginEdit();
        }
        DocumentModel documentModel = textEditor.getDocument();
        IShapeMediator mediator = this.appContext.getShapeMediator();
        ISolidObject currentCanvas = mediator == null ? null : mediator.getCurrentCanvas();
        Object forEffect = textEditor.getContext().getAttribute("FOR_EFFECT");
        boolean effectOnJalsaLio = currentCanvas != null && currentCanvas.isJalsaLio()
                && !this.appContext.getPrefs().isJalsaLioAllowed() && forEffect != null
                && ((Boolean) forEffect).booleanValue();
        long selectionStart = textEditor.getSelectionStart();
        if (ranges != null && ranges[0] == 1L) {
            selectionStart = ranges[2];
        }
        CellFormat format = documentModel.getEditor();
        if (format.isSmallCaps(documentModel.getLeafElement(selectionStart).getCellRef())) {
            long selectionEnd = textEditor.getSelectionEnd();
            if (ranges != null && ranges[0] == 1L) {
                selectionEnd = ranges[3];
            }
            TextRun run = documentModel.getLeafElement(selectionStart);
            long start = run.getStartOffset(documentModel);
            long end = run.getEndOffset(documentModel);
            if (end < selectionEnd) {
                end = documentModel.getLeafElement(selectionEnd - 1L).getEndOffset(documentModel);
            }
            long[] wholeRuns = new long[4];
            wholeRuns[0] = 1L;
            wholeRuns[2] = start;
            wholeRuns[3] = end;
            ranges = wholeRuns;
        }
        if (ranges != null && ranges.length >= ranges[0] * 2L + 2L) {
            if (ranges[0] == 1L && ranges[2] == ranges[3]) {
                long position = ranges[2];
                short[] merged = format.mergeAttributes(((AttributeSet2) textEditor.getInputAttributes()).getRawAttributes(documentModel), attributes);
                textEditor.applySelectionStyle(new AttributeSet2(merged));
                if (documentModel.getLeafElement(position).getLength(documentModel) == 1L) {
                    documentModel.applyAttributes(position, 1L, attributes);
                }
                if (grouped) {
                    textEditor.endEdit();
                }
                return;
            }
            long[][] splitRanges = DocumentViewUtils.splitRangesForEdit(textEditor, attributes, ranges);
            long[] markers = null;
            if (splitRanges != null && splitRanges[0].length > 0) {
                ranges = splitRanges[0];
                markers = splitRanges[1];
            }
            AttributeSet2 selectionStyle = SelectionUtil.createSelectionStyle(documentModel, attributes);
            AttributeSet2 copy = selectionStyle.copy();
            selectionStyle.setMarker(107);
            copy.setMarker(106);
            for (int i = (int) ranges[0]; i > 0; i--) {
                long start = ranges[i * 2];
                long end = ranges[i * 2 + 1];
                TextRun run = documentModel.getLeafElement(end - 1L);
                if (end > start && run != null && end + 1L == run.getEndOffset(documentModel)) {
                    end += 1L;
                }
                if (markers != null && markers[i - 1] != 0L) {
                    if (markers[i - 1] == 1L) {
                        documentModel.applyAttributes(start, end - start, selectionStyle);
                    } else if (markers[i - 1] == 2L) {
                        documentModel.applyAttributes(start, end - start, copy);
                    }
                } else {
                    documentModel.applyAttributes(start, end - start, attributes);
                    AttributeSet2 current = (AttributeSet2) textEditor.getInputAttributes();
                    if (current == null) {
                        current = new AttributeSet2((short[]) null);
                    }
                    short[] merged = format.mergeAttributes(current.getRawAttributes(documentModel), attributes);
                    textEditor.applySelectionStyle(new AttributeSet2(merged));
                }
                if (documentModel.getLeafElement(end - 1L) != documentModel.getLeafElement(start)) {
                    ChangeEvent2 changeEvent = new ChangeEvent2(textEditor.getDocument(), start, end - start, 4, 0);
                    textEditor.getEditorSupport().getUndoManager().addChange(changeEvent);
                }
            }
        } else {
            long[] wordBounds = TextRangeHelper.getWordBounds(documentModel, selectionStart, new long[2]);
            long start = wordBounds[0];
            long end = wordBounds[1];
            if (start < selectionStart && end > selectionStart && end > start) {
                TextRun run = documentModel.getLeafElement(end);
                if (end > start && run != null && end + 1L == run.getEndOffset(documentModel)) {
                    end += 1L;
                }
                long[] wordRange = new long[4];
                wordRange[0] = 1L;
                wordRange[2] = start;
                wordRange[3] = end;
                long[][] splitRanges = DocumentViewUtils.splitRangesForEdit(textEditor, attributes, wordRange);
                long[] markers = null;
                if (splitRanges != null && splitRanges[0].length > 0) {
                    ranges = splitRanges[0];
                    markers = splitRanges[1];
                }
                AttributeSet2 selectionStyle = SelectionUtil.createSelectionStyle(documentModel, attributes);
                AttributeSet2 copy = selectionStyle.copy();
                selectionStyle.setMarker(107);
                copy.setMarker(106);
                for (int i = (int) ranges[0]; i > 0; i--) {
                    if (markers != null && markers[i - 1] != 0L) {
                        if (markers[i - 1] == 1L) {
                            documentModel.applyAttributes(start, end - start, selectionStyle);
                        } else if (markers[i - 1] == 2L) {
                            documentModel.applyAttributes(start, end - start, copy);
                        }
                    } else {
                        documentModel.applyAttributes(start, end - start, attributes);
                    }
                }
                textEditor.getRefresher().refresh();
            } else if (!((app.imagecache.DocumentModel) ShapeUtil.getDocumentOf(documentModel)).getViewport().isEnabled()) {
                short[] merged = format.mergeAttributes(((AttributeSet2) textEditor.getInputAttributes()).getRawAttributes(documentModel), attributes);
                AttributeSet2 style = new AttributeSet2(merged);
                textEditor.getRefresher().applyStyleAt(selectionStart, style);
                if (documentModel.getLeafElement(selectionStart).getLength(documentModel) == 1L && !effectOnJalsaLio) {
                    documentModel.applyAttributes(selectionStart, 1L, attributes);
                }
            }
        }
        app.imagecache.DocumentModel slideDocument = (app.imagecache.DocumentModel) ShapeUtil.getDocumentOf(textEditor.getDocument());
        if (slideDocument != null && slideDocument.getMediator() != null && slideDocument.getMediator().getView() != null) {
            slideDocument.getMediator().getView().changeEditorBackground();
        }
        if (grouped) {
            textEditor.endEdit();
        }
    }

    @Override
    public void clearFormat(TextEditor textEditor) {
        checkEditable(textEditor, 0);
        textEditor.beginEdit();
        DocumentModel documentModel = textEditor.getDocument();
        long selectionStart = textEditor.getSelectionStart();
        long selectionEnd = textEditor.getSelectionEnd();
        long[] rangeArray = textEditor.getSelections();
        textEditor.beginEdit();
        if (SlideUtils.needsFormatReset(documentModel, textEditor, selectionStart, selectionEnd - selectionStart + 1L)) {
            textEditor.endEdit();
            textEditor.setEditName("清除格式");
            updateView(textEditor, 15);
            return;
        }
        textEditor.beginEdit();
        AttributeSet2 attributeSet2 = new AttributeSet2(new short[]{-9, 0, 0});
        for (int i = (int) rangeArray[0]; i > 0; i--) {
            long start = rangeArray[i * 2];
            documentModel.applyAttributes(start, rangeArray[i * 2 + 1] - start, attributeSet2);
        }
        app.imagecache.DocumentModel slideDocument = (app.imagecache.DocumentModel) ShapeUtil.getDocumentOf(documentModel);
        IShapeMediator mediator = slideDocument != null ? slideDocument.getMediator() : null;
        ISolidObject currentCanvas = mediator == null ? null : mediator.getCurrentCanvas();
        ISolidObject[] selectedChildren = ShapeObjectUtils.getSelectedChildren(mediator.getSelectedObjects());
        if (currentCanvas == null) {
            currentCanvas = this.appContext.getSelectionState().objectInfo.getSelectJalsaLioCanvas(null);
        }
        JalsaLioShape jalsaLioShape = currentCanvas != null && currentCanvas.isJalsaLio() ? (JalsaLioShape) currentCanvas : null;
        if (jalsaLioShape != null) {
            CellCursor cursor = documentModel.obtainCursor(selectionStart);
            CellCursor lastCursor = cursor;
            // restore the smart art level attributes that the reset above removed
            while (cursor != null && cursor.getStartPos() < selectionEnd) {
                CellFormat format = documentModel.getEditor();
                TextRun run = cursor.getRun();
                long startPos = cursor.getStartPos();
                long endPos = cursor.getEndPos();
                int levelE = format.getLevelE(run);
                int levelF = format.getLevelF(run);
                int rank = format.getListIndex(run);
                byte fillType = format.getListLevel(run);
                documentModel.applyAttributes(startPos, 1L, attributeSet2);
                AttributeSet2 restored = new AttributeSet2();
                format.setLevelF(restored, levelF);
                format.setListId(restored, rank);
                format.setListLevel(restored, fillType);
                if (levelE > 0) {
                    format.setLevelE(restored, levelE);
                }
                documentModel.applyAttributes(startPos, endPos - startPos, restored);
                cursor = cursor.next();
                lastCursor = cursor != null ? cursor : lastCursor;
            }
            CellCursor.release(lastCursor);
            if (selectedChildren != null && selectedChildren.length > 0 && selectedChildren[0] != null) {
                int smartChangeFlag = selectedChildren[0].getSmartChangeFlag();
                selectedChildren[0].resetChangeFontSizeFlag();
                selectedChildren[0].resetChangeParaIndentFlag();
                selectedChildren[0].resetChangeParaSpaceFlag();
                int newSmartChangeFlag = selectedChildren[0].getSmartChangeFlag();
                if (documentModel.isRecording()) {
                    documentModel.fireCommand(new SmartFlagAction(selectedChildren[0], smartChangeFlag, newSmartChangeFlag));
                }
            }
            LayoutRules.layoutTree(jalsaLioShape);
            LayoutRules.refreshJalsaLio(mediator, jalsaLioShape);
        }
        textEditor.endEdit();
        textEditor.setEditName("清除格式");
        updateView(textEditor, 15);
        documentModel.getUndoRecorder().recordChange(selectionStart, selectionEnd, 2);
    }

    @Override
    public void selectSegment(TextEditor textEditor) {
        DocumentModel documentModel = textEditor.getDocument();
        long selectionStart = textEditor.getSelectionStart();
        long paragraphEnd = documentModel.getParagraphEnd(selectionStart);
        long paragraphStart = documentModel.getParagraphStart(selectionStart);
        if (documentModel.getDocType() != 8) {
            if (paragraphStart == paragraphEnd - 1L) {
                return;
            }
            CommentSorter commentSorter = (CommentSorter) documentModel.getHandler(3);
            if (commentSorter != null) {
                ISolidObject[] objectsInRange = commentSorter.getObjectsInRange(paragraphStart, paragraphEnd);
                if (objectsInRange != null && objectsInRange.length == paragraphEnd - paragraphStart - 1L) {
                    return;
                }
            } else if (documentModel.getEditor().getBorderStyleRef(documentModel.getLeafElement(paragraphStart).getCellRef()) == 0) {
                paragraphEnd -= 1L;
            }
        }
        TextCaret caret = (TextCaret) textEditor.getCaret();
        caret.clearSelection();
        caret.placeDot(paragraphStart, false);
        caret.setDotSelection(paragraphEnd, true);
        updateView(textEditor, 15);
    }

    @Override
    public void setThemeColor(TextEditor textEditor, int colorType, ColorScheme colorScheme, Color color, boolean toRanges) {
        textEditor.beginEdit();
        checkEditable(textEditor, 322);
        textEditor.beginEdit();
        DocumentModel documentModel = textEditor.getDocument();
        long[] rangeList = textEditor.getSelectionData();
        AttributeSet2 attributeSet2 = new AttributeSet2();
        CellFormat format = documentModel.getEditor();
        format.setColorAndLineStyle(attributeSet2, colorType, colorScheme);
        format.setColor(attributeSet2, color);
        CellAttributes3.setFillIndex(attributeSet2, -1);
        CellAttributes3.setFormatFillColor(attributeSet2, null);
        CellAttributes3.setLinkTarget(attributeSet2, -1, null);
        if (toRanges) {
            EditorHelper.applyStyleToRanges(null, documentModel, rangeList, attributeSet2);
        } else {
            applyCharacterAttributes(textEditor, rangeList, attributeSet2, false, true);
        }
        DocumentViewUtils.redefineStyleForSelection(textEditor, null);
        textEditor.endEdit();
        if (rangeList != null && rangeList.length >= rangeList[0] * 2L + 2L) {
            updateView(textEditor, 15);
        } else {
            updateView(textEditor, 4);
        }
        ((app.imagecache.DocumentModel) ShapeUtil.getDocumentOf(documentModel)).getViewport().getStatusBar().setStatusText(textEditor.getInputContext().getSource(), "字体颜色");
        if (EditorHelper.isInputAllowed(textEditor)) {
            ActionLogger.logFontColor(textEditor, color);
        }
    }

    @Override
    public void resetCharFormat(TextEditor textEditor) {
        checkEditable(textEditor, 0);
        applyFormatRange(textEditor, textEditor.getSelectionData(), true);
        updateView(textEditor, 15);
    }

    @Override
    public void applyDefaultBullet(TextEditor textEditor) {
        textEditor.beginEdit();
        applyOutlineLevel(textEditor, 1);
        textEditor.setEditName("默认项目符号");
    }

    @Override
    public void applyDefaultNumbering(TextEditor textEditor) {
        textEditor.beginEdit();
        applyOutlineLevel(textEditor, 8);
        textEditor.setEditName("默认编号");
    }

    @Override
    public void applyDefaultMultiLevel(TextEditor textEditor) {
        textEditor.beginEdit();
        applyOutlineLevel(textEditor, 1);
        textEditor.setEditName("按默认值设置多级符号");
    }

    private void applyOutlineLevel(TextEditor textEditor, int style) {
        checkEditable(textEditor, 1023);
        long[] rangeArray = textEditor.getSelections();
        DocumentModel documentModel = textEditor.getDocument();
        int formatKind = ListFormatHelper.getFormatKind(textEditor);
        if (formatKind == 1 && style == 1 || formatKind == 2 && style == 8) {
            CellFormatter.resetCellFormat(textEditor);
            updateView(textEditor, 15);
            return;
        }
        CellFormatter cellFormatter = (CellFormatter) documentModel.getHandler(6);
        Paragraph[] paragraphs = new Paragraph[1];
        ParagraphStub paragraphStub = new ParagraphStub();
        int level = 1 + (style - 1) / 7;
        if (style == 1) {
            paragraphs[0] = cellFormatter.getFmtFirst();
            cellFormatter.initFmtFirst(paragraphs[0]);
        } else {
            paragraphs[0] = cellFormatter.getFmtSecond();
            cellFormatter.initFmtSecond(paragraphs[0]);
        }
        paragraphStub.setLowNibble((byte) 4);
        paragraphStub.setFlagBit6(true);
        if (textEditor.getContext().isEnabledFlag()) {
            int remainder = style % 7;
            int index = remainder == 0 ? 7 : remainder;
            ActionLogger.logParagraphFormat(textEditor, paragraphs[0], false, 2, (byte) level, index);
        }
        cellFormatter.applyListFormat(textEditor, rangeArray, paragraphStub, paragraphs);
        updateView(textEditor, 15);
    }

    public void setActionSetting(TextEditor textEditor) {
        Frame frame = textEditor.getContext().getFrame();
        DocumentModel documentModel = textEditor.getDocument();
        DoorData doorData = documentModel.getDocument();
        CellFormat format = documentModel.getEditor();
        AttributeSet2 attributeSet2 = new AttributeSet2();
        long[] rangeArray = textEditor.getSelections();
        long start = rangeArray[2];
        long end = rangeArray[3];
        long paragraphStart = documentModel.getParagraphStart(start);
        long paragraphEnd = documentModel.getParagraphEnd(start);
        TextRun run = documentModel.getLeafElement(start);
        ChartElement linkStyle = format.getLinkStyle(run);
        ChartElement textStyle = format.getTextStyle(run);
        BorderState imageStyle = format.getImageStyle(run);
        if (imageStyle == null && start == end && start > paragraphStart && start < paragraphEnd - 1L) {
            run = documentModel.getLeafElement(start - 1L);
            linkStyle = format.getLinkStyle(run);
            textStyle = format.getTextStyle(run);
            imageStyle = format.getImageStyle(run);
        }
        if (imageStyle != null && linkStyle == null && textStyle == null) {
            linkStyle = new ChartElement(doorData, 0);
            textStyle = new ChartElement(doorData, 1);
            if (imageStyle.getKind() == 1 && imageStyle.getVariant() == 2) {
                int index = imageStyle.getIndex();
                if (index == 4) {
                    linkStyle.setIndex(5);
                } else {
                    linkStyle.setIndex(index);
                    if (imageStyle.getDisplayOrder() == 0) {
                        linkStyle.setPosition(imageStyle.getPositionValue());
                    }
                }
            } else if (imageStyle.getText().equals("最近观看的幻灯片")) {
                linkStyle.setIndex(4);
            } else {
                linkStyle.setIndex(11);
            }
            linkStyle.setState(1);
            linkStyle.setLabel(imageStyle.getText());
            linkStyle.setPaletteIndex(format.getAttrValue(run.getAttrs(), 32728));
        }
        boolean linkActive = false;
        if (linkStyle != null) {
            linkActive = linkStyle.getState() != 0;
        }
        boolean textActive = false;
        if (textStyle != null) {
            textActive = textStyle.getState() != 0;
        }
        if (linkStyle != null && linkStyle.getState() == 3) {
            if (!ExternalSheets.hasExternalSheets(this.appContext.getWorkbook().getPath())) {
                linkStyle.setState(0);
                linkStyle.setLabel("");
            } else {
                String[] externalSheets = ExternalSheets.getExternalSheets(this.appContext.getWorkbook().getPath());
                String name = linkStyle.getName();
                boolean found = false;
                if (externalSheets != null) {
                    for (String sheet : externalSheets) {
                        if (sheet.equals(name)) {
                            found = true;
                            break;
                        }
                    }
                }
                if (!found) {
                    linkStyle.setState(0);
                    linkStyle.setLabel("");
                }
            }
        }
        ActionSettingDialog actionSettingDialog = new ActionSettingDialog(frame, true, linkStyle, textStyle,
                ((app.imagecache.DocumentModel) textEditor.getContext().getShapeMediator().getModel()).getSelectionNode(), true, doorData);
        if (actionSettingDialog.isConfirmed()) {
            ChartElement clickAction = actionSettingDialog.getClickAction();
            ChartElement moveAction = actionSettingDialog.getMoveAction();
            if (clickAction != null && moveAction != null) {
                checkEditable(textEditor, 0);
                textEditor.beginEdit();
                textEditor.beginEdit();
                long selectionStart = textEditor.getSelectionStart();
                long selectionEnd = textEditor.getSelectionEnd();
                if (selectionStart == selectionEnd) {
                    if (linkStyle == null && textStyle == null || linkStyle != null && textStyle != null && !linkActive && !textActive) {
                        selectionStart = TextFormatUtils.findWordStart(documentModel, selectionStart);
                        selectionEnd = TextFormatUtils.getWordEnd(documentModel, selectionEnd);
                    } else {
                        long runStart = TextRangeHelper.findRunStart(textEditor, selectionStart);
                        selectionStart = runStart == -1L ? TextFormatUtils.findWordStart(documentModel, start) : runStart;
                        long runEnd = TextRangeHelper.findRunEnd(textEditor, selectionEnd);
                        selectionEnd = runEnd == -1L ? TextFormatUtils.getWordEnd(documentModel, start) : runEnd;
                    }
                }
                format.setLinkStyle(attributeSet2, clickAction);
                format.setTextStyle(attributeSet2, moveAction);
                if (clickAction.getDocument() != null) {
                    SprmUtil.setAttribute(attributeSet2, 32728, clickAction.getPaletteIndex());
                } else if (imageStyle != null && clickAction.getDocument() == null) {
                    format.setImageStyle(attributeSet2, null);
                }
                documentModel.applyAttributes(selectionStart, selectionEnd - selectionStart, attributeSet2);
                documentModel.getUndoRecorder().recordChange(selectionStart, selectionEnd, 2);
                textEditor.endEdit();
                updateView(textEditor, 15);
                textEditor.setEditName("动作设置");
                app.imagecache.DocumentModel slideDocument = (app.imagecache.DocumentModel) ShapeUtil.getDocumentOf(textEditor.getDocument());
                if (slideDocument != null && slideDocument.getMediator() != null && slideDocument.getMediator().getView() != null) {
                    slideDocument.getMediator().getView().changeEditorBackground();
                }
            }
        }
    }

    @Override
    public void insertHyperlink(TextEditor textEditor, Object data) {
        Frame frame = textEditor.getContext().getFrame();
        DocumentModel documentModel = textEditor.getDocument();
        DoorData doorData = documentModel.getDocument();
        CellFormat format = documentModel.getEditor();
        long[] rangeArray = textEditor.getSelections();
        long start = rangeArray[2];
        long end = rangeArray[3];
        String displayText = "<<在文档中选定的内容>>";
        boolean fromDocument = false;
        TextRun run = documentModel.getLeafElement(start);
        TextRun linkRun = documentModel.getLeafElement(start);
        AttributeSet2 attributeSet2 = new AttributeSet2();
        TextRun endRun = documentModel.getLeafElement(end);
        TextRun lastRun = documentModel.getLeafElement(end - 1L);
        if (run == endRun || end == run.getEndOffset(documentModel) && run == lastRun) {
            if (start != end) {
                boolean hasField = false;
                for (long position = start; position < end; position = documentModel.getAreaEnd(position)) {
                    if (format.isFlagA(documentModel.getLeafElement(position))) {
                        hasField = true;
                    }
                }
                if (hasField) {
                    displayText = "<<在文档中选定的内容>>";
                } else {
                    displayText = RangeOps.getPlainText(documentModel, new long[]{start, end}).toString();
                    fromDocument = true;
                }
            } else {
                TextRun currentRun = documentModel.getLeafElement(start);
                boolean isField = format.isFlagA(currentRun);
                CharInfo field = isField ? ((FieldManager) documentModel.getHandler(5)).fieldAt(start) : null;
                if (isField && field != null && start != field.getStart(documentModel)) {
                    displayText = "<<在文档中选定的内容>>";
                } else {
                    long textStart = start;
                    long textEnd = end;
                    if (TextRangeHelper.hasLinkAttributes(currentRun, format)) {
                        textStart = TextRangeHelper.findRunStart(textEditor, start);
                        textEnd = TextRangeHelper.findRunEnd(textEditor, end);
                    } else {
                        long runStart = run.getStartOffset(documentModel);
                        long runEnd = run.getEndOffset(documentModel);
                        if (runStart < start && start < runEnd - 1L) {
                            if (TextRangeHelper.hasLinkAttributes(documentModel.getLeafElement(start - 1L), format)) {
                                textStart = TextRangeHelper.findRunStart(textEditor, start - 1L);
                                textEnd = TextRangeHelper.findRunEnd(textEditor, start - 1L);
                                linkRun = documentModel.getLeafElement(start - 1L);
                            } else {
                                textStart = TextFormatUtils.findWordStart(documentModel, start);
                                textEnd = TextFormatUtils.getWordEnd(documentModel, end);
                                if (run.getEndOffset(documentModel) - 1L == start) {
                                    textStart = start;
                                    textEnd = run.getEndOffset(documentModel);
                                }
                            }
                        } else {
                            displayText = null;
                        }
                    }
                    if (textStart < textEnd) {
                        displayText = RangeOps.getPlainText(documentModel, new long[]{textStart, textEnd}).toString();
                    }
                    fromDocument = true;
                }
            }
            if (displayText != null) {
                char[] chars = displayText.toCharArray();
                if (!TextRangeHelper.isBlankLines(chars)) {
                    for (int i = 0; i < chars.length; i++) {
                        if (chars[i] == '\u000b') {
                            displayText = "<<在文档中选定的内容>>";
                            chars = null;
                            fromDocument = false;
                            break;
                        }
                        if (chars[i] == '\r' || chars[i] == '\n') {
                            chars[i] = ' ';
                        }
                    }
                    if (chars != null) {
                        displayText = String.valueOf(chars);
                    }
                } else {
                    displayText = null;
                }
            }
        }
        BorderState linkData = null;
        String linkText = null;
        ChartElement linkStyle = format.getLinkStyle(linkRun);
        ChartElement textStyle = format.getTextStyle(linkRun);
        if (linkStyle != null && textStyle != null && isMergeableHyperlink(linkStyle, textStyle)) {
            BorderState currentLink = linkStyle.getDocument();
            HyperlinkDialog hyperlinkDialog = new HyperlinkDialog(frame, true, 2, currentLink, doorData, displayText, fromDocument);
            if (hyperlinkDialog.isDeleteRequested()) {
                deleteHyperlink(textEditor);
                linkData = null;
                linkStyle = null;
                textStyle = null;
            } else {
                if (hyperlinkDialog.isCancelled()) {
                    return;
                }
                linkData = hyperlinkDialog.getLinkData();
                linkStyle = (ChartElement) DoorsUtil.cloneAttribute(linkStyle, linkStyle.getDoorData(), 29, linkStyle.getDoorData(), 29, 1);
                if (linkStyle.getDocument() != null) {
                    DoorsUtil.writeDoorEntry(doorData, 30, linkStyle.getPaletteIndex(), doorData.size());
                }
                if (linkData != null) {
                    if (linkData.getKind() == 1 && linkData.getVariant() == 2) {
                        int index = linkData.getIndex();
                        if (index == 4) {
                            linkStyle.setIndex(5);
                        } else {
                            linkStyle.setIndex(index);
                            if (linkData.getDisplayOrder() == 0) {
                                linkStyle.setPosition(linkData.getPositionValue());
                            }
                        }
                    } else if (linkData.getText().equals("最近观看的幻灯片")) {
                        linkStyle.setIndex(4);
                    } else {
                        linkStyle.setIndex(11);
                    }
                    linkStyle.setState(1);
                    linkStyle.setLabel(linkData.getText());
                    linkStyle.setPalette(linkData);
                    linkText = linkData.getName();
                } else {
                    linkStyle.setState(0);
                    linkStyle.setPalette(null);
                    linkStyle.setLabel("");
                }
            }
        } else if (linkStyle != null && textStyle != null && !isMergeableHyperlink(linkStyle, textStyle)) {
            ActionSettingDialog actionSettingDialog = new ActionSettingDialog(frame, true, linkStyle, textStyle,
                    ((app.imagecache.DocumentModel) textEditor.getContext().getShapeMediator().getModel()).getSelectionNode(), true, doorData);
            if (!actionSettingDialog.isConfirmed()) {
                return;
            }
            linkStyle = actionSettingDialog.getClickAction();
            textStyle = actionSettingDialog.getMoveAction();
            linkData = linkStyle.getDocument();
        } else if (linkStyle == null && textStyle == null) {
            long runStart = run.getStartOffset(documentModel);
            long runEnd = run.getEndOffset(documentModel);
            if (runStart != start || start != runEnd - 1L) {
                linkData = format.getImageStyle(linkRun);
            }
            HyperlinkDialog hyperlinkDialog = new HyperlinkDialog(frame, true, 2, linkData, doorData, displayText, fromDocument);
            if (hyperlinkDialog.isCancelled()) {
                return;
            }
            if (hyperlinkDialog.isDeleteRequested()) {
                deleteHyperlink(textEditor);
                linkData = null;
            } else {
                linkData = hyperlinkDialog.getLinkData();
                if (linkData != null) {
                    linkText = linkData.getName();
                }
            }
        }
        if (linkStyle != null && textStyle != null || linkData != null) {
            checkEditable(textEditor, 0);
            textEditor.beginEdit();
            textEditor.beginEdit();
            long selectionStart = textEditor.getSelectionStart();
            long selectionEnd = textEditor.getSelectionEnd();
            if (linkStyle != null && textStyle != null && linkStyle.getDocument() != null) {
                format.setLinkStyle(attributeSet2, linkStyle);
                format.setTextStyle(attributeSet2, textStyle);
                SprmUtil.setAttribute(attributeSet2, 32728, linkStyle.getPaletteIndex());
            } else if (linkStyle != null && textStyle != null) {
                format.setImageStyle(attributeSet2, null);
                format.setLinkStyle(attributeSet2, linkStyle);
                format.setTextStyle(attributeSet2, textStyle);
            } else {
                LinkController.resolveTarget(linkData, documentModel.getDoorDataCopy());
                format.setImageStyle(attributeSet2, linkData);
            }
            if (displayText == null) {
                String name = linkData.getName();
                if (selectionStart != selectionEnd && (documentModel.getParagraphEnd(selectionStart) != selectionEnd || selectionEnd - 1L != selectionStart)) {
                    documentModel.removeText(selectionStart, selectionEnd - selectionStart);
                }
                long length = 0L;
                if (name != null) {
                    length = name.length();
                }
                documentModel.insertString(selectionStart, name, textEditor.getInputAttributes());
                textEditor.getCaret().setMark(selectionStart + length);
                documentModel.applyAttributes(selectionStart, length, attributeSet2);
            } else if (selectionStart == selectionEnd) {
                selectionStart = TextRangeHelper.findRunStart(textEditor, start);
                if (selectionStart == -1L) {
                    selectionStart = TextFormatUtils.findWordStart(documentModel, start);
                }
                selectionEnd = TextRangeHelper.findRunEnd(textEditor, end);
                if (selectionEnd == -1L) {
                    selectionEnd = TextFormatUtils.getWordEnd(documentModel, start);
                }
                if (documentModel.getDocType() == 14) {
                    JalsaLioData jalsaLioData = textEditor.getContentHolder();
                    if (jalsaLioData != null && jalsaLioData.getSolidObject() != null && jalsaLioData.getSolidObject().getObjectType() == 23) {
                        int offset = jalsaLioData.getContentText().indexOf(7) + 1;
                        long minStart = documentModel.getParagraphStart(selectionStart) + offset;
                        if (selectionStart < minStart) {
                            selectionStart = minStart;
                            if (selectionStart > selectionEnd) {
                                selectionStart = selectionEnd;
                            }
                        }
                    }
                }
                if (linkText != null && !displayText.equals(linkText)) {
                    documentModel.removeText(selectionStart, selectionEnd - selectionStart);
                    documentModel.insertString(selectionStart, linkText, attributeSet2);
                    CaretState caret = textEditor.getCaret();
                    caret.setMark(selectionStart);
                    caret.setEnd(selectionStart + linkText.length());
                } else {
                    documentModel.applyAttributes(selectionStart, selectionEnd - selectionStart, attributeSet2);
                }
            } else if (linkText != null && !displayText.equals(linkText)) {
                if (documentModel.getParagraphEnd(selectionEnd - 1L) == selectionEnd) {
                    selectionEnd -= 1L;
                }
                documentModel.removeText(selectionStart, selectionEnd - selectionStart);
                documentModel.insertString(selectionStart, linkText, textEditor.getInputAttributes());
                CaretState caret = textEditor.getCaret();
                caret.setMark(selectionStart);
                caret.setEnd(selectionStart + linkText.length());
                documentModel.applyAttributes(selectionStart, linkText.length(), attributeSet2);
            } else {
                documentModel.applyAttributes(selectionStart, selectionEnd - selectionStart, attributeSet2);
            }
            documentModel.getUndoRecorder().recordChange(selectionStart, selectionEnd, 2);
            textEditor.endEdit();
            updateView(textEditor, 15);
            textEditor.setEditName("插入超链接");
        }
        app.imagecache.DocumentModel slideDocument = (app.imagecache.DocumentModel) ShapeUtil.getDocumentOf(textEditor.getDocument());
        if (slideDocument != null && slideDocument.getMediator() != null && slideDocument.getMediator().getView() != null) {
            slideDocument.getMediator().getView().changeEditorBackground();
        }
    }

    private boolean isMergeableHyperlink(ChartElement linkStyle, ChartElement textStyle) {
        boolean mergeable = false;
        if (textStyle.isDefault()) {
            if (linkStyle.isDefault()) {
                mergeable = true;
            } else if (linkStyle.getState() == 1 && !linkStyle.isFixed() && !linkStyle.isHidden() && linkStyle.getIndex() != 4) {
                mergeable = true;
            }
        }
        return mergeable;
    }

    @Override
    public void toggleHyperlinkStyle(TextEditor textEditor) {
        textEditor.beginEdit();
        DocumentModel documentModel = textEditor.getDocument();
        long selectionStart = textEditor.getSelectionStart();
        long selectionEnd = textEditor.getSelectionEnd();
        CellFormat format = documentModel.getEditor();
        if (selectionStart < selectionEnd) {
            if (selectionEnd == documentModel.getLeafElement(selectionEnd - 1L).getEndOffset(documentModel)) {
                selectionEnd -= 2L;
            } else {
                selectionEnd -= 1L;
            }
            if (selectionEnd < selectionStart) {
                selectionEnd = selectionStart;
            }
        } else if (selectionStart == selectionEnd) {
            TextRun runAtPosition = documentModel.getLeafElement(selectionStart);
            long startOffset = documentModel.getLeafElement(selectionStart).getStartOffset(documentModel);
            if (format.getImageStyle(runAtPosition) == null && format.getLinkStyle(runAtPosition) == null
                    && format.getTextStyle(runAtPosition) == null && selectionStart > startOffset) {
                selectionStart -= 1L;
            }
        }
        long linkStart = TextRangeHelper.findRunStart(textEditor, selectionStart);
        long linkEnd = TextRangeHelper.findRunEnd(textEditor, selectionStart == selectionEnd ? selectionStart : selectionEnd - 1L);
        if (linkStart != -1L && linkEnd == -1L && selectionEnd > documentModel.getAreaEnd(linkStart)) {
            linkEnd = TextRangeHelper.findRunEnd(textEditor, documentModel.getAreaEnd(linkStart) - 1L);
        }
        if (linkStart != -1L && linkEnd != -1L) {
            TextRun run = documentModel.getLeafElement(linkStart);
            ChartElement linkStyle = format.getLinkStyle(run.getCellRef());
            if (linkStyle != null) {
                linkStyle.setDocumentFlag(true);
                BorderState linkData = linkStyle.getDocument();
                if (linkData != null) {
                    linkData.setDeleted(true);
                    ExternalLinks.releaseLink(linkData);
                }
            } else {
                BorderState linkData = format.getImageStyle(run.getCellRef());
                if (linkData != null) {
                    linkData.setDeleted(true);
                    ExternalLinks.releaseLink(linkData);
                }
            }
            ChangeEvent2 changeEvent = ((WpDocument) documentModel).createNode(documentModel, linkStart, linkEnd - linkStart, 65536, 0);
            ((WpDocument) documentModel).fireChangedUpdate(changeEvent);
            updateView(textEditor, 15);
        }
    }

    @Override
    public void onFormatNoop(TextEditor textEditor, BorderState borderState, long position) {
    }

    @Override
    public void deleteHyperlink(TextEditor textEditor) {
        if (!checkEditable(textEditor, 0)) {
            return;
        }
        DocumentModel documentModel = textEditor.getDocument();
        long selectionStart = textEditor.getSelectionStart();
        long selectionEnd = textEditor.getSelectionEnd();
        long start = selectionStart;
        long end = selectionEnd;
        CellFormat format = documentModel.getEditor();
        if (selectionStart == selectionEnd) {
            long paragraphStart = documentModel.getParagraphStart(start);
            if (!TextRangeHelper.hasLinkAttributes(documentModel.getLeafElement(start), format) && paragraphStart < start) {
                start -= 1L;
            }
        } else if (selectionStart < selectionEnd) {
            if (end == documentModel.getLeafElement(end - 1L).getEndOffset(documentModel)) {
                end -= 2L;
            } else {
                end -= 1L;
            }
            if (end < start) {
                end = start;
            }
        }
        long linkStart = TextRangeHelper.findRunStart(textEditor, start);
        long runEnd = TextRangeHelper.findRunEnd(textEditor, end);
        long linkEnd = runEnd == -1L ? end : runEnd;
        if (linkStart != -1L) {
            textEditor.beginEdit();
            textEditor.beginEdit();
            AttributeSet2 attributeSet2 = new AttributeSet2();
            format.setImageStyle(attributeSet2, null);
            ChartElement linkStyle = format.getLinkStyle(attributeSet2);
            if (linkStyle != null) {
                linkStyle.setState(0);
            }
            format.setLinkStyle(attributeSet2, null);
            format.setTextStyle(attributeSet2, null);
            documentModel.applyAttributes(linkStart, linkEnd - linkStart, attributeSet2);
            documentModel.getUndoRecorder().recordChange(linkStart, linkEnd, 2);
            app.imagecache.DocumentModel slideDocument = (app.imagecache.DocumentModel) ShapeUtil.getDocumentOf(documentModel);
            if (slideDocument != null && slideDocument.getMediator() != null && slideDocument.getMediator().getView() != null) {
                slideDocument.getMediator().getView().changeEditorBackground();
            }
            textEditor.endEdit();
            textEditor.refreshCursor();
            textEditor.setEditName("删除超链接");
            updateView(textEditor, 15);
        }
    }

    @Override
    public void promote(TextEditor textEditor) {
        promoteLevel(textEditor, "升级");
    }

    public void promoteLevel(TextEditor textEditor, String undoName) {
        if (!textEditor.getContext().getEnv().canExecute(447)) {
            return;
        }
        textEditor.beginEdit();
        textEditor.beginEdit();
        DocumentModel documentModel = textEditor.getDocument();
        long selectionStart = textEditor.getSelectionStart();
        long selectionEnd = textEditor.getSelectionEnd();
        if (documentModel.getDocType() == 8) {
            SheetEditor.moveRows(documentModel, selectionStart, selectionEnd, 1, true);
        } else {
            SheetEditor.resizeCells(documentModel, selectionStart, selectionEnd, 1, true);
        }
        textEditor.endEdit();
        textEditor.getCaret().setMark(selectionStart);
        textEditor.getCaret().setEnd(selectionEnd);
        textEditor.setEditName(undoName);
        updateView(textEditor, 15);
    }

    @Override
    public void demote(TextEditor textEditor) {
        demoteLevel(textEditor, "降级");
    }

    public void demoteLevel(TextEditor textEditor, String undoName) {
        if (!textEditor.getContext().getEnv().canExecute(448)) {
            return;
        }
        textEditor.beginEdit();
        textEditor.beginEdit();
        DocumentModel documentModel = textEditor.getDocument();
        long selectionStart = textEditor.getSelectionStart();
        long selectionEnd = textEditor.getSelectionEnd();
        if (documentModel.getDocType() == 8) {
            SheetEditor.moveRows(documentModel, selectionStart, selectionEnd, 1, false);
        } else {
            SheetEditor.resizeCells(documentModel, selectionStart, selectionEnd, 1, false);
        }
        textEditor.endEdit();
        textEditor.getCaret().setMark(selectionStart);
        textEditor.getCaret().setEnd(selectionEnd);
        textEditor.setEditName(undoName);
        updateView(textEditor, 15);
    }

    @Override
    public void moveUp(TextEditor textEditor) {
        textEditor.beginEdit();
        textEditor.beginEdit();
        DocumentModel documentModel = textEditor.getDocument();
        long selectionStart = textEditor.getSelectionStart();
        long selectionEnd = textEditor.getSelectionEnd();
        TextRun runByIndex = documentModel.getLeafElement(selectionStart);
        if (textEditor.getContext().getEnv().canExecute(450) && runByIndex.getStartOffset(documentModel) != documentModel.getParagraphStart(selectionStart)) {
            TextRun previousRun = documentModel.getLeafElement(runByIndex.getStartOffset(documentModel) - 1L);
            if (previousRun == null) {
                return;
            }
            long length = previousRun.getLength(documentModel);
            long[] bounds = {selectionStart - length, selectionEnd - length};
            boolean moved;
            if (TextFormatUtils.isLayoutFlagged(textEditor)) {
                moved = SheetEditor.computeMoveBounds(documentModel, selectionStart, selectionEnd, -1, false, bounds);
            } else {
                moved = SheetEditor.moveRange(textEditor.getContext(), documentModel, selectionStart, selectionEnd, -1);
            }
            textEditor.endEdit();
            if (moved) {
                bounds[0] = documentModel.getLineAt(bounds[0]).getStartOffset(documentModel);
                bounds[1] = documentModel.getLineAt(bounds[1] - (bounds[1] > bounds[0] ? 1 : 0)).getEndOffset(documentModel);
                textEditor.getCaret().setMark(bounds[0]);
                textEditor.getCaret().setEnd(bounds[1]);
                textEditor.getCaret().setSelectionMode(true);
                textEditor.setEditName("上移");
            } else if (textEditor.getInputContext() != null) {
                textEditor.getInputContext().cancelPending();
            }
            updateView(textEditor, 4);
        }
    }

    @Override
    public void moveDown(TextEditor textEditor) {
        textEditor.beginEdit();
        textEditor.beginEdit();
        DocumentModel documentModel = textEditor.getDocument();
        long selectionStart = textEditor.getSelectionStart();
        long selectionEnd = textEditor.getSelectionEnd();
        TextRun runByIndex = documentModel.getLeafElement(selectionEnd > selectionStart ? selectionEnd - 1L : selectionEnd);
        if (textEditor.getContext().getEnv().canExecute(451) && runByIndex.getEndOffset(documentModel) != documentModel.getParagraphEnd(selectionStart)) {
            TextRun nextRun = documentModel.getLeafElement(runByIndex.getEndOffset(documentModel));
            if (nextRun == null) {
                return;
            }
            long length = nextRun.getLength(documentModel);
            long[] bounds = {selectionStart + length, selectionEnd + length};
            int firstParagraph = TextEditUtil.countParasBefore(documentModel, selectionStart);
            int lastParagraph = firstParagraph;
            if (selectionEnd > selectionStart) {
                lastParagraph = TextEditUtil.countParasBefore(documentModel, selectionEnd - 1L);
            }
            int paragraphCount = lastParagraph - firstParagraph + 1;
            boolean moved;
            if (TextFormatUtils.isLayoutFlagged(textEditor)) {
                moved = SheetEditor.computeMoveBounds(documentModel, selectionStart, selectionEnd, 1, false, bounds);
            } else {
                moved = SheetEditor.moveRange(textEditor.getContext(), documentModel, selectionStart, selectionEnd, paragraphCount);
            }
            textEditor.endEdit();
            if (moved) {
                bounds[0] = documentModel.getLineAt(bounds[0]).getStartOffset(documentModel);
                bounds[1] = documentModel.getLineAt(bounds[1] - (bounds[1] > bounds[0] ? 1 : 0)).getEndOffset(documentModel);
                textEditor.getCaret().setMark(bounds[0]);
                textEditor.getCaret().setEnd(bounds[1]);
                textEditor.setEditName("下移");
            } else if (textEditor.getInputContext() != null) {
                textEditor.getInputContext().cancelPending();
            }
            updateView(textEditor, 4);
        }
    }

    @Override
    public void shiftLeft(TextEditor textEditor) {
        shiftIndent(textEditor, 0);
    }

    @Override
    public void shiftRight(TextEditor textEditor) {
        shiftIndent(textEditor, 1);
    }

    @Override
    public void decreaseIndentAmount(TextEditor textEditor, boolean flag) {
        promoteLevel(textEditor, "减少缩进量");
    }

    @Override
    public void increaseIndentAmount(TextEditor textEditor, boolean flag) {
        demoteLevel(textEditor, "增加缩进量");
    }

    private void shiftIndent(TextEditor textEditor, int direction) {
        textEditor.beginEdit();
        DocumentModel documentModel = textEditor.getDocument();
        long start = textEditor.getCaret().getStart();
        long end = textEditor.getCaret().getEnd();
        OutlineHelper.shiftBlock(documentModel, Math.min(start, end), Math.max(start, end), direction);
        textEditor.endEdit();
        if (direction == 0 && ((SlideEditorPanel) ShapeUtil.getDocumentOf(documentModel).getViewPanel()).getCurrentMode() == 1) {
            expandSelectionToRows(textEditor);
            textEditor.refreshCursor();
        }
        TextFormatUtils.markFormatChanged(textEditor);
    }

    @Override
    public void expandAllOutline(TextEditor textEditor) {
        textEditor.beginEdit();
        OutlineHelper.resetAllStyles(textEditor.getDocument(), true);
        textEditor.endEdit();
        if (((SlideEditorPanel) ShapeUtil.getDocumentOf(textEditor.getDocument()).getViewPanel()).getCurrentMode() == 1) {
            expandSelectionToRows(textEditor);
            textEditor.refreshCursor();
        }
        textEditor.getContext().getSelectionState().setOutliningExpandAll(0);
    }

    @Override
    public void collapseAllOutline(TextEditor textEditor) {
        textEditor.beginEdit();
        OutlineHelper.resetAllStyles(textEditor.getDocument(), false);
        textEditor.endEdit();
        if (((SlideEditorPanel) ShapeUtil.getDocumentOf(textEditor.getDocument()).getViewPanel()).getCurrentMode() == 1) {
            textEditor.refreshCursor();
        }
        textEditor.getContext().getSelectionState().setOutliningExpandAll(1);
    }

    private void expandSelectionToRows(TextEditor textEditor) {
        long start = textEditor.getSelectionStart();
        long end = textEditor.getSelectionEnd();
        DocumentModel documentModel = textEditor.getDocument();
        CellFormat format = documentModel.getEditor();
        long[] bounds = new long[2];
        int startLevel = TextFormatUtils.getLevel(documentModel, start);
        int endLevel = TextFormatUtils.getLevel(documentModel, end - 1L);
        TextRun runByIndex = documentModel.getLeafElement(start);
        while (TextFormatUtils.isTextHolder(runByIndex, format)) {
            runByIndex = documentModel.getLeafElement(runByIndex.getStartOffset(documentModel) - 1L);
        }
        long endOffset = runByIndex.getEndOffset(documentModel) - 1L;
        long newStart = start;
        long newEnd = end;
        if (startLevel == endLevel) {
            if (endOffset < start) {
                textEditor.getCaret().setMark(endOffset);
                return;
            }
        } else {
            TextFormatUtils.getLastCellPosition(documentModel, startLevel, bounds);
            newStart = bounds[0];
        }
        if (end > start) {
            TextRun lastRun = documentModel.getLeafElement(end - 1L);
            while (TextFormatUtils.isTextHolder(lastRun, format)) {
                lastRun = documentModel.getLeafElement(lastRun.getStartOffset(documentModel) - 1L);
            }
            if (end > lastRun.getEndOffset(documentModel) - 1L) {
                TextFormatUtils.getLastCellPosition(documentModel, endLevel, bounds);
                if (end != bounds[1]) {
                    newEnd = bounds[1];
                }
            }
        }
        if (newStart != start || newEnd != end) {
            textEditor.getCaret().setMark(newStart);
            if (newStart < newEnd) {
                textEditor.getCaret().setEnd(newEnd);
            }
        }
    }

    @Override
    public IShapeMediator getMediator(TextEditor textEditor) {
        return textEditor.getContext().getShapeMediator();
    }

    @Override
    public void growFont(TextEditor textEditor, boolean increase) {
        textEditor.setUndoState(ActionContextHelper.allowed(textEditor));
        DocumentModel documentModel = textEditor.getDocument();
        long selectionStart = textEditor.getSelectionStart();
        long selectionEnd = textEditor.getSelectionEnd();
        app.imagecache.DocumentModel slideDocument = (app.imagecache.DocumentModel) ShapeUtil.getDocumentOf(documentModel);
        if (slideDocument != null) {
            ISolidObject[] selectedObjects = slideDocument.getMediator().getSelectedObjects();
            ISolidObject object;
            if (selectedObjects != null && selectedObjects.length > 0) {
                object = ShapeUtil.findObjectAtPointer(documentModel, selectedObjects, selectionStart);
            } else {
                object = ShapeUtil.findObjectByPointer(documentModel, selectionStart);
            }
            if (object != null && object instanceof ShapeObject) {
                ((ShapeObject) object).updateSingleCellRange(documentModel, textEditor.getSelections());
                documentModel.fireCommand(new ShapeSnapshot(textEditor.getShapeEditor(), selectedObjects, 0));
                if (object != null && object.isJalsaLio()) {
                    SpanRef span = ((JalsaLioData) object.getDataByPointer()).getSpan();
                    TextRun runByIndex = documentModel.getLeafElement(textEditor.getSelectionStart());
                    if (textEditor.getSelectionStart() == textEditor.getSelectionEnd()
                            && span.getEndOffset(documentModel) != span.getStartOffset(documentModel) + 1L
                            && runByIndex.getEndOffset(documentModel) != runByIndex.getStartOffset(documentModel) + 1L) {
                        this.appContext.putKey("SM_CHANGEFONTSIZE", object);
                        this.appContext.putKey("SS_PG AdjustTextObj Fontsize", true);
                    } else {
                        int smartChangeFlag = object.getSmartChangeFlag();
                        object.setChangeFontSize();
                        int newSmartChangeFlag = object.getSmartChangeFlag();
                        if (documentModel.isRecording()) {
                            documentModel.fireCommand(new SmartFlagAction(object, smartChangeFlag, newSmartChangeFlag));
                        }
                    }
                }
            }
        }
        checkEditable(textEditor, 325);
        if (selectionStart == selectionEnd) {
            long wordStart = TextFormatUtils.findWordStart(documentModel, selectionStart);
            long wordEnd = TextFormatUtils.getWordEnd(documentModel, selectionEnd);
            if (wordEnd == selectionEnd || wordStart == selectionStart) {
                CellFormat format = documentModel.getEditor();
                AttributeSet2 attributeSet2 = (AttributeSet2) textEditor.getInputAttributes();
                float fontSize;
                if (attributeSet2.hasAttribute(-304)) {
                    fontSize = format.getFontSize(attributeSet2);
                } else {
                    fontSize = format.getFontSize(documentModel.getLeafElement(selectionStart), documentModel.getLeafElement(selectionStart));
                }
                float newFontSize = TextFormatUtils.stepFontSize(fontSize, increase);
                long[] rangeArray = textEditor.getSelections();
                AttributeSet2 copy = new AttributeSet2(attributeSet2, documentModel);
                format.setFontSizeCs(copy, newFontSize);
                format.setAttr144(copy, newFontSize);
                format.setFontSizeCs(attributeSet2, newFontSize);
                format.setAttr144(attributeSet2, newFontSize);
                if (documentModel.getLeafElement(selectionStart).getEndOffset(documentModel) == selectionStart + 1L) {
                    documentModel.applyAttributes(selectionStart, 1L, copy);
                } else if (rangeArray != null && rangeArray[0] == 1L && rangeArray[2] != rangeArray[3]) {
                    documentModel.applyAttributes(rangeArray[2], rangeArray[3] - rangeArray[2], copy);
                } else {
                    textEditor.repaint(textEditor.getCaret().getCaretBounds());
                }
                updateView(textEditor, 4);
                if (documentModel.getParagraphLength(selectionStart) == 1L) {
                    if (increase) {
                        textEditor.setEditName("增大字号");
                    } else {
                        textEditor.setEditName("减小字号");
                    }
                }
                return;
            }
            TextFormatUtils.applyLineSpacing(documentModel, wordStart, wordEnd, increase);
        } else {
            long[] rangeList = textEditor.getSelectionData();
            if (rangeList != null) {
                for (int i = 0; i < rangeList[0]; i++) {
                    TextFormatUtils.applyLineSpacing(documentModel, rangeList[i * 2 + 2], rangeList[i * 2 + 3], increase);
                    if (documentModel.getLeafElement(rangeList[i * 2 + 2]) != documentModel.getLeafElement(rangeList[i * 2 + 3] - 1L)) {
                        ChangeEvent2 changeEvent = new ChangeEvent2(documentModel, selectionStart, selectionEnd - selectionStart, 4, 0);
                        textEditor.getEditorSupport().getUndoManager().addChange(changeEvent);
                    }
                }
            }
        }
        textEditor.getRefresher().refresh();
        updateView(textEditor, 4);
        IShapeMediator mediator = this.appContext != null ? this.appContext.getShapeMediator() : null;
        ISolidObject[] selectedObjects = mediator == null ? null : mediator.getSelectedObjects(2);
        ISolidObject[] flattened = ShapeObjectUtils.flattenGroupArray(selectedObjects);
        if (flattened != null && flattened.length == 1 && flattened[0].getObjectType() == 21 && flattened[0].isJalsaLio()) {
            flattened = LayoutRules.collectAllNodes((JalsaLioShape) selectedObjects[0]);
        }
        if (flattened != null) {
            for (ISolidObject node : flattened) {
                if (node != null && node.isJalsaLio()) {
                    int smartChangeFlag = node.getSmartChangeFlag();
                    node.setChangeFontSize();
                    int newSmartChangeFlag = node.getSmartChangeFlag();
                    if (documentModel.isRecording()) {
                        documentModel.fireCommand(new SmartFlagAction(node, smartChangeFlag, newSmartChangeFlag));
                    }
                }
            }
            JalsaLioUtil.fitSelection(this.appContext, false);
        }
        if (increase) {
            textEditor.setEditName("增大字号");
            if (EditorHelper.isInputAllowed(textEditor)) {
                ActionLogger.logIncreaseFont(textEditor);
            }
        } else {
            textEditor.setEditName("减小字号");
            if (EditorHelper.isInputAllowed(textEditor)) {
                ActionLogger.logDecreaseFont(textEditor);
            }
        }
    }

    @Override
    public void setFontSizeFromBox(TextEditor textEditor, EComboItem comboItem) {
        textEditor.setUndoState(ActionContextHelper.allowed(textEditor));
        float fontSize = SheetUtils.parseZoom(DlgUtility.normalizeInput((String) comboItem.getSelectedItem()));
        DocumentModel documentModel = textEditor.getDocument();
        CellFormat format = documentModel.getEditor();
        long[] rangeList = textEditor.getSelectionData();
        app.imagecache.DocumentModel slideDocument = (app.imagecache.DocumentModel) ShapeUtil.getDocumentOf(documentModel);
        if (slideDocument != null && slideDocument.getMediator() != null) {
            ISolidObject[] selectedObjects = slideDocument.getMediator().getSelectedObjects();
            long selectionStart = textEditor.getSelectionStart();
            ISolidObject object;
            if (selectedObjects != null && selectedObjects.length > 0) {
                object = ShapeUtil.findObjectAtPointer(documentModel, selectedObjects, selectionStart);
            } else {
                object = ShapeUtil.findObjectByPointer(documentModel, selectionStart);
            }
            float fontScale = ShapeUtil.getFontScale(object);
            boolean singleCell = false;
            if (object != null && object instanceof ShapeObject) {
                ((ShapeObject) object).updateSingleCellRange(documentModel, textEditor.getSelections());
                singleCell = ((ShapeObject) object).isSingleCellRange();
                documentModel.fireCommand(new ShapeSnapshot(textEditor.getShapeEditor(), selectedObjects, 0));
            }
            if (slideDocument.getViewport().isEnabled() || !singleCell) {
                if (slideDocument.getViewport().isEnabled() && singleCell) {
                    object.setTextAttLib(CellAttributes.setPadding(object.getShareAttLib(), object.getTextAttRow(), object.getTextAttLib(), 0));
                }
                fontSize /= fontScale;
            }
        }
        IShapeMediator shapeMediator = this.appContext.getShapeMediator();
        boolean isTextType = EditorHelper.isTextType(documentModel.getDocType());
        ISolidObject[] selectedObjects = shapeMediator == null ? null : shapeMediator.getSelectedObjects(2);
        boolean isGroup = selectedObjects != null && selectedObjects.length == 1 && selectedObjects[0].isGroup();
        ISolidObject[] targets;
        if (!isGroup) {
            targets = isTextType ? ShapeObjectUtils.flattenGroupArray(selectedObjects) : selectedObjects;
        } else {
            targets = selectedObjects[0].getSelectedObjects();
        }
        ISolidObject[] nodes = targets;
        if (isTextType && nodes != null && nodes.length == 1 && nodes[0].getObjectType() == 21
                && nodes[0].isJalsaLio() && !isGroup) {
            nodes = LayoutRules.collectAllNodes((JalsaLioShape) nodes[0]);
        }
        if (nodes != null) {
            for (ISolidObject node : nodes) {
                if (node != null && node.isJalsaLio()) {
                    int smartChangeFlag = node.getSmartChangeFlag();
                    node.setChangeFontSize();
                    int newSmartChangeFlag = node.getSmartChangeFlag();
                    if (documentModel.isRecording()) {
                        documentModel.fireCommand(new SmartFlagAction(node, smartChangeFlag, newSmartChangeFlag));
                    }
                }
            }
        }
        AttributeSet2 attributeSet2 = new AttributeSet2();
        format.setFontSizeCs(attributeSet2, fontSize);
        format.setAttr144(attributeSet2, fontSize);
        if (targets != null && targets[0] != null && targets[0].isJalsaLio()
                && documentModel.getLeafElement(textEditor.getSelectionStart()).getEndOffset(documentModel) == textEditor.getSelectionStart() + 1L) {
            documentModel.applyAttributes(textEditor.getSelectionStart(), 1L, attributeSet2);
        }
        if (!checkEditable(textEditor, 298)) {
            return;
        }
        applyCharacterAttributes(textEditor, textEditor.getSelectionData(), attributeSet2, false, true);
        DocumentViewUtils.redefineStyleForSelection(textEditor, null);
        if (rangeList != null && rangeList.length >= rangeList[0] * 2L + 2L) {
            updateView(textEditor, 15);
        } else {
            updateView(textEditor, 4);
        }
        textEditor.setEditName("字号");
        if (EditorHelper.isInputAllowed(textEditor)) {
            ActionLogger.logFontSize(textEditor, fontSize);
        }
    }

    @Override
    public void setPreviewMode(TextEditor textEditor, int mode) {
        try {
            ((SlideEditorPanel) ShapeUtil.getDocumentOf(textEditor.getDocument()).getViewPanel()).ensureEditorPane();
        } catch (Exception e) {
            // failures here are ignored
        }
        checkEditable(textEditor, 16);
        textEditor.getViewState().setTrackingFlag(false);
        textEditor.getViewState().setMode(mode);
        if (mode == 1 || mode == 2) {
            StyleDefaults.setCache(OutlineHelper.pageBoundsFor(textEditor, textEditor.getSelectionStart(), textEditor.getSelectionEnd()));
        }
        updateView(textEditor, 0);
    }

    @Override
    public void fireFormatUpdate(TextEditor textEditor) {
        textEditor.beginEdit();
        WpDocument document = (WpDocument) textEditor.getDocument();
        ChangeEvent2 changeEvent = null;
        if (document.getDocType() == 8) {
            changeEvent = document.createAttrChange(document, 0L, document.getParagraphLength(0L), 4, 0);
        } else if (document.getDocType() == 11) {
            app.imagecache.DocumentModel slideDocument = (app.imagecache.DocumentModel) ShapeUtil.getDocumentOf(document);
            SplitPane splitPane = slideDocument.getViewport().getNormalPanel();
            if (splitPane != null && splitPane.getSavedRatio() != 1.0) {
                SpanRef lastSpan = slideDocument.getMainDocument().getLastSpan();
                changeEvent = document.createAttrChange(document, lastSpan.getStartOffset(document), lastSpan.getLength(document), 4, 0);
            }
        }
        if (changeEvent != null) {
            document.fireChangedUpdate(changeEvent);
        }
        textEditor.endEdit();
    }

    @Override
    public void fireFormatUpdateFlag(TextEditor textEditor, boolean flag) {
        fireFormatUpdate(textEditor);
    }

    public void setParagraphFormat(TextEditor textEditor, Object formatData) {
        if (!checkEditable(textEditor, 139)) {
            return;
        }
        textEditor.beginEdit();
        textEditor.setUndoState(ActionContextHelper.allowed(textEditor));
        FormatUtil.applyParagraphFormatData(textEditor, formatData);
        textEditor.setEditName("设置段落格式");
        textEditor.endEdit();
        updateView(textEditor, 15);
    }

    @Override
    public void insertAutoText(TextEditor textEditor, String text) {
        int borderState = BorderResolver.getBorderState(textEditor);
        if (borderState != 10 && borderState != 8 && borderState != 9 && borderState != 2 && borderState != 3 && borderState != 4) {
            long selectionStart = textEditor.getSelectionStart();
            long selectionEnd = textEditor.getSelectionEnd();
            textEditor.beginEdit();
            textEditor.beginEdit();
            CellRef attributes = textEditor.getInputAttributes();
            DocumentModel documentModel = textEditor.getDocument();
            if (selectionStart != selectionEnd) {
                if (selectionEnd == documentModel.getLeafElement(selectionEnd - 1L).getEndOffset(documentModel)) {
                    selectionEnd -= 1L;
                }
                textEditor.remove(selectionStart, selectionEnd - selectionStart);
            }
            long insertEnd = ((PageFieldInserter) textEditor.getDocument().getHandler(12)).insertText(selectionStart, text, attributes);
            textEditor.endEdit();
            textEditor.getCaret().setMark(insertEnd);
            textEditor.setEditName("插入自动文集");
            updateView(textEditor, 15);
        }
    }

    @Override
    public void applyParagraphAttrs(TextEditor textEditor, Object data, long[] ranges) {
        if (!checkEditable(textEditor, 0)) {
            return;
        }
        textEditor.beginEdit();
        textEditor.setUndoState(ActionContextHelper.allowed(textEditor));
        Vector vector = (Vector) data;
        Hashtable hashtable = (Hashtable) vector.get(0);
        Hashtable positions = (Hashtable) vector.get(1);
        Hashtable cleared = (Hashtable) vector.get(4);
        DocumentModel documentModel = textEditor.getDocument();
        CellFormat format = documentModel.getEditor();
        AttributeSet2 attributeSet2 = new AttributeSet2();
        if (((Integer) vector.get(2)).intValue() == 1) {
            format.setFloat548Array(attributeSet2, new float[]{Float.MIN_VALUE});
        }
        if (hashtable != null && hashtable.size() > 0) {
            short[] values = null;
            Enumeration elements = hashtable.elements();
            while (elements.hasMoreElements()) {
                values = SprmUtil.appendShorts(values, (short[]) elements.nextElement());
            }
            format.setTabs(attributeSet2, values);
        }
        if (positions != null && positions.size() > 0) {
            float[] values = new float[positions.size()];
            Enumeration keys = positions.keys();
            int i = 0;
            while (keys.hasMoreElements()) {
                values[i++] = (Float) keys.nextElement();
            }
            format.setFloat548Array(attributeSet2, values);
        }
        if (cleared != null && cleared.size() > 0) {
            Enumeration keys = cleared.keys();
            while (keys.hasMoreElements()) {
                float value = (Float) keys.nextElement();
                format.setVertices(attributeSet2, new float[]{value});
            }
        }
        if (vector.get(3) != null) {
            format.setLineSpacing(attributeSet2, (Float) vector.get(3));
        }
        long length = ranges[3] - ranges[2];
        if (length == 0L) {
            length = 1L;
        }
        documentModel.applyAttributes(ranges[2], length, attributeSet2);
        textEditor.endEdit();
        updateView(textEditor, 15);
        textEditor.setEditName("制表符");
    }

    @Override
    public void insertComment(TextEditor textEditor, long start, long length) {
        textEditor.beginEdit();
        textEditor.beginEdit();
        DocumentModel documentModel = textEditor.getDocument();
        CommentSorter commentSorter = (CommentSorter) documentModel.getHandler(3);
        if (length > 0L && documentModel.getLeafElement(start + length - 1L).getEndOffset(documentModel) == start + length) {
            commentSorter.getObjectAt(textEditor, start, start + length - 1L);
        } else {
            commentSorter.getObjectAt(textEditor, start, start + length);
        }
        documentModel.getUndoRecorder().recordChange(start, start + length, 2);
        textEditor.setEditName("插入批注");
    }

    @Override
    public void removeComments(TextEditor textEditor, long start, long length) {
        textEditor.beginEdit();
        textEditor.beginEdit();
        ((CommentSorter) textEditor.getDocument().getHandler(3)).insert(textEditor, start, start + length);
    }

    @Override
    public void deleteCharacters(TextEditor textEditor, long[] ranges, boolean record, boolean fromKeyboard) {
        DocumentModel documentModel = textEditor.getDocument();
        textEditor.beginEdit();
        long position = ranges == null ? textEditor.getCaret().getStart() : ranges[2];
        long paragraphEnd = documentModel.getParagraphEnd(position);
        long paragraphStart = documentModel.getParagraphStart(position);
        app.imagecache.DocumentModel slideDocument = (app.imagecache.DocumentModel) ShapeUtil.getDocumentOf(documentModel);
        EditMediator editMediator = slideDocument.getMediator();
        boolean ready = editMediator.isReady();
        ShapeController shapeController = (ShapeController) textEditor.getShapeEditor();
        ISolidObject currentCanvas = editMediator == null ? null : editMediator.getCurrentCanvas();
        boolean jalsaLioCanvas = currentCanvas != null && currentCanvas.isJalsaLio() && !this.appContext.getPrefs().isJalsaLioAllowed();
        boolean editJalsaLio = !ready && jalsaLioCanvas;
        boolean layoutCustom = documentModel.isLayoutCustom();
        if (jalsaLioCanvas) {
            documentModel.setLayoutCustom(false);
        }
        CellFormat format = documentModel.getEditor();
        try {
            if (ranges == null) {
                if (position == paragraphEnd - 1L) {
                    textEditor.getRefresher().refresh();
                    return;
                }
                if (textEditor.isRangeLocked(position, 1L) == 1) {
                    if (DocumentHelper2.hasFields(documentModel, position)) {
                        CharInfo field = ((FieldManager) documentModel.getHandler(5)).fieldAt(position);
                        if (field != null) {
                            textEditor.getCaret().setMark(field.getStart(documentModel));
                            textEditor.getCaret().setEnd(field.getEnd(documentModel));
                        }
                    }
                    textEditor.getRefresher().refresh();
                    return;
                }
                if (DocumentHelper2.hasFields(documentModel, position)) {
                    CharInfo field = ((FieldManager) documentModel.getHandler(5)).fieldAt(position);
                    if (field != null) {
                        long fieldStart = field.getStart(documentModel);
                        field.normalizeField(documentModel);
                        long fieldEnd = field.getEnd(documentModel);
                        if (position == fieldStart) {
                            textEditor.endEdit();
                            textEditor.getCaret().setMark(fieldStart);
                            textEditor.getCaret().setEnd(fieldEnd - 1L);
                            if (EditorHelper.isInputAllowed(textEditor)) {
                                ActionLogger.logCellDelete(textEditor);
                            }
                            return;
                        }
                    }
                }
                CellRef cellRef = documentModel.getLeafElement(position).getCellRef();
                if (format.isFlag277(cellRef) || format.getAttr282(cellRef) > 0) {
                    textEditor.getCaret().setMark(documentModel.getAreaStart(position));
                    textEditor.getCaret().setEnd(documentModel.getAreaEnd(position));
                    return;
                }
                if (format.getPinyinElement(cellRef) != null) {
                    textEditor.getCaret().setMark(documentModel.getAreaStart(position));
                    textEditor.getCaret().setEnd(documentModel.getAreaEnd(position));
                    return;
                }
                PageLayout table = CursorFinder.findCell(position, documentModel);
                if (table != null) {
                    if (CursorFinder.isCellMergedEnd(table, position, documentModel)) {
                        position += 1L;
                        if (position == paragraphEnd - 1L) {
                            return;
                        }
                        PageLayout nextTable = CursorFinder.findCell(position, documentModel);
                        if (nextTable != null && CursorFinder.endsAtPosition(nextTable, position + 1L, documentModel)) {
                            return;
                        }
                    } else if (CursorFinder.endsAtPosition(table, position + 1L, documentModel)) {
                        return;
                    }
                }
                TextRun runAtPosition = documentModel.getLeafElement(position);
                int kind = format.getKind(runAtPosition);
                if (kind > 0) {
                    if (kind == 10006) {
                        textEditor.select(MathTextHelper.measureToBreak(documentModel, position), position + 1L);
                        return;
                    }
                    if (runAtPosition != null) {
                        if (kind == 10001) {
                            textEditor.setSelectionRange(position, documentModel.getRunOffset(format.getOffsetY(runAtPosition)));
                            return;
                        }
                        if (kind == 10003) {
                            long pieceEnd = documentModel.getRunOffset(format.getOffsetY(runAtPosition));
                            long linkedPosition = documentModel.getRunOffset(format.getOffsetX(runAtPosition));
                            if (linkedPosition > 0L) {
                                position += 1L;
                                pieceEnd -= 1L;
                                if (MathTextHelper.isAdjacentRange(documentModel, position, pieceEnd + 1L)) {
                                    FieldNavigator.linkToLastPiece(textEditor, linkedPosition, documentModel.getLeafElement(linkedPosition), format);
                                    return;
                                }
                            }
                            textEditor.select(position, pieceEnd);
                            return;
                        }
                        if (kind == 10002) {
                            FieldNavigator.linkToLastPiece(textEditor, position, runAtPosition, format);
                            return;
                        }
                        if (documentModel.getCharAt(position) == '\u0010' && MathTextHelper.tryMergeNext(textEditor, position)) {
                            return;
                        }
                    }
                }
                int patternIndex = format.getPatternIndex(runAtPosition);
                if (patternIndex > 0) {
                    if (patternIndex == 10006) {
                        textEditor.select(MathTextHelper.measureToBreak(documentModel, position), position + 1L);
                        return;
                    }
                    if (runAtPosition != null) {
                        if (patternIndex == 10001) {
                            textEditor.setSelectionRange(position, documentModel.getRunOffset(format.getOffsetY(runAtPosition)));
                            return;
                        }
                        if (patternIndex == 10003) {
                            long pieceEnd = documentModel.getRunOffset(format.getOffsetY(runAtPosition));
                            long linkedPosition = documentModel.getRunOffset(format.getOffsetX(runAtPosition));
                            if (linkedPosition > 0L) {
                                position += 1L;
                                pieceEnd -= 1L;
                                if (MathTextHelper.isAdjacentRange(documentModel, position, pieceEnd + 1L)) {
                                    FieldNavigator.linkToLastPiece(textEditor, linkedPosition, documentModel.getLeafElement(linkedPosition), format);
                                    return;
                                }
                            }
                            textEditor.select(position, pieceEnd);
                            return;
                        }
                        if (patternIndex == 10002) {
                            FieldNavigator.linkToLastPiece(textEditor, position, runAtPosition, format);
                            return;
                        }
                        if (documentModel.getCharAt(position) == '\u0010' && MathTextHelper.tryMergeNext(textEditor, position)) {
                            return;
                        }
                    }
                }
                if (record) {
                    textEditor.beginEdit();
                }
                long caretPosition = position;
                if (textEditor.getTextMode() == 8) {
                    TextRun paragraphRun = documentModel.getLeafElement(position);
                    TextRun indexRun = documentModel.getLeafElement(position);
                    if (position + 1L == paragraphRun.getEndOffset(documentModel) && format.getBorderStyleRef(indexRun) > 0
                            && position == indexRun.getStartOffset(documentModel) && position > paragraphRun.getStartOffset(documentModel)) {
                        position -= 1L;
                    }
                }
                if (editJalsaLio) {
                    JalsaLioShape jalsaLioShape = (JalsaLioShape) currentCanvas;
                    CommandRunner commandRunner = CommandRunner.getInstance(this.appContext);
                    if (editMediator.getView(textEditor).isEditing()
                            && commandRunner.tryEditCell(jalsaLioShape, editMediator.getView(textEditor).getEditObject(), textEditor.getCaret().getStart(), 0)) {
                        commandRunner.invokeWithArgs(12, true);
                        return;
                    }
                }
                boolean surrogatePair = false;
                char current = documentModel.getCharAt(position);
                char next = '\0';
                if (position + 1L < paragraphEnd) {
                    next = documentModel.getCharAt(position + 1L);
                }
                if (next != '\0' && Character.isHighSurrogate(current) && Character.isLowSurrogate(next)) {
                    surrogatePair = true;
                }
                if (surrogatePair) {
                    textEditor.removeContent(position, 2L, true, false, false);
                } else {
                    textEditor.removeContent(position, 1L, true, false, false);
                }
                app.imagecache.DocumentModel document = (app.imagecache.DocumentModel) ShapeUtil.getDocumentOf(documentModel);
                if (document == null && AppContext2.debugMode) {
                    return;
                }
                document.getMediator().setSuppressUpdates(true);
                textEditor.endEdit();
                document.getMediator().setSuppressUpdates(false);
                textEditor.getCaret().setMark(caretPosition);
                textEditor.getRefresher().refresh();
                CommandRunner.fireEvent(this.appContext, 12, null);
                if (record) {
                    JalsaLioData jalsaLioData = textEditor.getContentHolder();
                    if (jalsaLioData != null) {
                        ISolidObject solidObject = jalsaLioData.getSolidObject();
                        if (solidObject != null && document != null) {
                            EditMediator mediator = document.getMediator();
                            Vector vector = new Vector<>();
                            vector.add(solidObject);
                            mediator.unlinkObjects(document.getSelectionNode(), vector);
                        }
                    }
                    textEditor.setEditName("清除");
                }
            } else {
                long start = ranges[2];
                long end = ranges[3];
                boolean trailingCell = false;
                boolean atParagraphEnd = false;
                if (end == paragraphEnd) {
                    EditMediator mediator = slideDocument.getMediator();
                    int jalsaLioType = mediator.getCurrentCanvas() != null ? mediator.getCurrentCanvas().getJalsaLio_Type() : -1;
                    if (jalsaLioType == 19) {
                        atParagraphEnd = true;
                    }
                    ISolidObject editObject = editMediator.getView(textEditor).getEditObject();
                    if (editObject != null && editObject.isJalsaLio()) {
                        TextRun run = documentModel.getLeafElement(end);
                        if (run != null && format.getLevelE(run) == 1 && !((FtRangeAttr) run).isDirty() || jalsaLioType == 27) {
                            if (jalsaLioType == 27) {
                                trailingCell = true;
                                start -= 1L;
                            }
                        } else {
                            end -= 1L;
                        }
                    }
                }
                if (textEditor.isRangeLocked(start, end - start) == 1) {
                    textEditor.getRefresher().refresh();
                    return;
                }
                boolean textHolder = documentModel.isLayoutCustom() ? EditorHelper.isTextHolderFlag(textEditor, textEditor.getSelectionEnd()) : false;
                long cellEnd = DocumentViewUtils.getEndPosition(documentModel, start);
                int startTrack = documentModel.getLayoutCache().insert(start, true);
                int endTrack = documentModel.getLayoutCache().insert(end == cellEnd ? end - 1L : end, true);
                boolean wholeCell = false;
                if (documentModel.isLayoutCustom()) {
                    PageLayout table = CursorFinder.findCell(start, documentModel);
                    if (table != null && end <= table.getEndPos()) {
                        CellNode cell = table.getItemAt(start, documentModel);
                        if (cell != null && end >= cell.getRangeEnd()) {
                            wholeCell = true;
                        }
                    }
                }
                AttributeSet2 levelAttributes = editJalsaLio ? new AttributeSet2() : null;
                if (editJalsaLio) {
                    TextRun run = documentModel.getLeafElement(start);
                    format.setLevelF(levelAttributes, format.getLevelF(run));
                    format.setIndentLevel(levelAttributes, format.getIndentLevel(run));
                    format.setTextLevel(levelAttributes, format.getTextLevel(run));
                    if (trailingCell) {
                        format.setLevelE(levelAttributes, format.getLevelE(run));
                    }
                }
                boolean restoredLevel = false;
                AttributeSet2 previousStyle = null;
                AttributeSet2 previousRunStyle = null;
                AttributeSet2 orderStyle = null;
                long previousPosition = -1L;
                int startLevel = TextFormatUtils.getLevel(documentModel, start);
                int endLevel = TextFormatUtils.getLevel(documentModel, end);
                int lastLevel = TextFormatUtils.getLevel(documentModel, end - 1L);
                int sheetIndex = -1;
                if (textEditor.getTextMode() == 8) {
                    sheetIndex = slideDocument.getSheetAt(endLevel).getSheet().getIndex();
                }
                boolean crossLevels = startLevel != endLevel;
                if (textEditor.getTextMode() == 8) {
                    TextRun paragraphRun = documentModel.getLeafElement(start);
                    TextRun row = documentModel.getLineAt(start);
                    int borderStyle = format.getBorderStyleRef(row.getCellRef());
                    long paragraphRunEnd = paragraphRun.getEndOffset(documentModel);
                    TextRun lastParagraphRun = documentModel.getLeafElement(end - 1L);
                    if (start == 0L && startLevel != endLevel && startLevel != lastLevel && paragraphRunEnd > 1L
                            && end < documentModel.getParagraphEnd(0L) && lastLevel + 1 != endLevel) {
                        long[] splitRanges = new long[6];
                        splitRanges[0] = 2L;
                        splitRanges[2] = start;
                        splitRanges[3] = paragraphRunEnd - 1L;
                        splitRanges[4] = paragraphRunEnd;
                        splitRanges[5] = end;
                        ranges = splitRanges;
                    } else if (end == paragraphRun.getEndOffset(documentModel)) {
                        if (borderStyle > 0) {
                            if (end - start > 1L) {
                                end -= 1L;
                            } else if (start == row.getStartOffset(documentModel) && start > paragraphRun.getStartOffset(documentModel)) {
                                start -= 1L;
                                end -= 1L;
                            } else if (end - start == 1L && paragraphRun.getEndOffset(documentModel) - paragraphRun.getStartOffset(documentModel) != 1L) {
                                end -= 1L;
                            }
                        } else if (end < paragraphEnd) {
                            row = documentModel.getLineAt(end);
                            if (format.getBorderStyleRef(row) > 0 && end - start > 1L) {
                                end -= 1L;
                            }
                        }
                        atParagraphEnd = true;
                    } else if (end > 0L && end == lastParagraphRun.getEndOffset(documentModel) && borderStyle > 0
                            && start != paragraphRun.getStartOffset(documentModel)) {
                        end -= 1L;
                    } else if (format.getBorderStyleRef(row) > 0 && start == row.getStartOffset(documentModel)
                            && start > paragraphRun.getStartOffset(documentModel)) {
                        row = documentModel.getLeafElement(end - 1L);
                        if (end != row.getEndOffset(documentModel) && format.getBorderStyleRef(row) == 0) {
                            long rowStart = row.getStartOffset(documentModel);
                            long[] splitRanges = new long[6];
                            splitRanges[0] = 2L;
                            splitRanges[2] = start - 1L;
                            splitRanges[3] = rowStart - 1L;
                            splitRanges[4] = rowStart;
                            splitRanges[5] = end;
                            ranges = splitRanges;
                        }
                    }
                    if (end == documentModel.getParagraphLength(0L) && start > row.getStartOffset(documentModel)) {
                        end -= 1L;
                    }
                } else if (end == paragraphEnd) {
                    end -= 1L;
                    atParagraphEnd = true;
                    if (!documentModel.isLayoutCustom() && start <= documentModel.getLeafElement(end).getStartOffset(documentModel)
                            && start - 1L >= paragraphStart) {
                        long before = start - 1L;
                        if (!CursorFinder.isFlagged(before, documentModel)) {
                            TextRun run = documentModel.getLeafElement(before);
                            int order = format.getOrder(run.getCellRef());
                            if (order != -48 && order != 1) {
                                previousStyle = new AttributeSet2(run.getCellRef().toShortArray(documentModel));
                                if (start == documentModel.getLeafElement(end).getStartOffset(documentModel)) {
                                    previousRunStyle = new AttributeSet2(documentModel.getLeafElement(before).toShortArray(documentModel));
                                }
                                int orderIndex = format.getStyleIndex(previousStyle);
                                orderStyle = new AttributeSet2();
                                format.setStyleIndex(orderStyle, orderIndex);
                                previousPosition = start - 1L;
                                if (start == documentModel.getLeafElement(start).getStartOffset(documentModel)) {
                                    start = before;
                                }
                            }
                        }
                    }
                }
                if (record) {
                    textEditor.beginEdit();
                }
                app.imagecache.DocumentModel document = (app.imagecache.DocumentModel) ShapeUtil.getDocumentOf(documentModel);
                boolean freeOfSpans = CursorFinder.isFreeOfSpans(documentModel, start);
                int levelF = format.getLevelF(documentModel.getLeafElement(start));
                boolean[] nodeFlags = editJalsaLio ? LayoutRules.getNodeFlags(textEditor, editMediator, (JalsaLioShape) currentCanvas, null) : null;
                if (ranges[0] != 1L) {
                    for (int i = (int) ranges[0]; i > 0; i--) {
                        start = ranges[i * 2];
                        long rangeEnd = ranges[i * 2 + 1];
                        if (rangeEnd == paragraphEnd) {
                            rangeEnd -= 1L;
                        }
                        textEditor.removeContent(start, rangeEnd - start, true, false, false);
                    }
                } else {
                    long caretStart = textEditor.getCaret().getStart();
                    long linkStart = -1L;
                    long linkEnd = -1L;
                    if (caretStart > 0L && caretStart > documentModel.getParagraphStart(caretStart)) {
                        linkStart = TextRangeHelper.findRunStart(textEditor, caretStart - 1L);
                        linkEnd = TextRangeHelper.findRunEnd(textEditor, caretStart - 1L);
                    }
                    // a hyperlink that ends at the caret loses its link attributes
                    if (linkStart != -1L && linkEnd != -1L && caretStart == linkEnd) {
                        AttributeSet2 clearLink = new AttributeSet2();
                        format.setImageStyle(clearLink, null);
                        format.setLinkStyle(clearLink, null);
                        format.setTextStyle(clearLink, null);
                        documentModel.applyAttributes(linkStart, linkEnd - linkStart, clearLink);
                    }
                    textEditor.removeContent(start, end - start, true, false, false);
                }
                if (textEditor.getTextMode() == 8 && crossLevels) {
                    SheetModel sheetModel = (SheetModel) TextFormatUtils.findParentObject(documentModel, start, false);
                    int shapeIndex = document.getSlideIndex(sheetModel);
                    OutlineHelper.applyEdit(shapeIndex, document);
                    if (documentModel.isRecording()) {
                        documentModel.fireCommand(new DocumentImporter(document, shapeIndex, true));
                    }
                    if (sheetModel != null && sheetModel.isFlagA() && !freeOfSpans) {
                        OutlineHelper.refreshObjectsFlag(sheetModel, sheetModel.getModel().getIndex() != sheetIndex);
                    }
                }
                if (document == null && AppContext2.debugMode) {
                    documentModel.getLayoutCache().removeMark(startTrack);
                    documentModel.getLayoutCache().removeMark(endTrack);
                    return;
                }
                if (previousStyle != null && orderStyle != null && previousPosition != -1L) {
                    short[] clearValues = new short[3];
                    clearValues[0] = -9;
                    AttributeSet2 clearAttributes = new AttributeSet2(clearValues);
                    long target = documentModel.isLayoutCustom() ? previousPosition + 1L : previousPosition;
                    documentModel.applyAttributes(target, 1L, clearAttributes);
                    documentModel.applyAttributes(target, 1L, orderStyle);
                    documentModel.applyAttributes(target, 1L, previousStyle);
                    TextRun run = documentModel.getLeafElement(previousPosition);
                    if (previousRunStyle != null && run != null && run.getEndOffset(documentModel) > 0L) {
                        documentModel.applyAttributes(run.getEndOffset(documentModel) - 1L, 1L, previousRunStyle);
                    }
                }
                if (editJalsaLio) {
                    CommandRunner commandRunner = CommandRunner.getInstance(this.appContext);
                    if (editMediator.getView(textEditor).isEditing()) {
                        ISolidObject editObject = editMediator.getView(textEditor).getEditObject();
                        ShapeSnapshot snapshot = new ShapeSnapshot(editMediator, new ISolidObject[]{editObject}, 10, true);
                        commandRunner.applyCellLevel(documentModel, start, ((TextContent) editObject.getDataByPointer()).getEndOffset() - start, levelF, -1);
                        boolean[] newNodeFlags = LayoutRules.getNodeFlags(textEditor, editMediator, (JalsaLioShape) currentCanvas, editObject);
                        if (nodeFlags != null && newNodeFlags != null && !nodeFlags[0] && nodeFlags[1] && newNodeFlags[0] && !newNodeFlags[1]) {
                            LayoutRules.refreshNodeTextAttr(textEditor, editMediator, (JalsaLioShape) currentCanvas, editObject);
                        }
                        LayoutRules.layoutNodeShape(textEditor, editMediator, (JalsaLioShape) currentCanvas, editObject);
                        documentModel.fireCommand(snapshot);
                    }
                }
                textEditor.getCaret().getStart();
                long anchor;
                if (!wholeCell && documentModel.isLayoutCustom() && !textHolder) {
                    long resolved = documentModel.getLayoutCache().getPosition(endTrack);
                    anchor = paragraphEnd == resolved ? resolved - 1L : resolved;
                } else {
                    anchor = documentModel.getLayoutCache().getPosition(startTrack);
                }
                if (editJalsaLio && anchor == paragraphStart && DocumentViewUtils.getEndPosition(documentModel, anchor) == paragraphStart + 1L
                        && atParagraphEnd) {
                    short[] clearValues = new short[3];
                    clearValues[0] = -9;
                    AttributeSet2 clearAttributes = new AttributeSet2(clearValues);
                    documentModel.applyAttributes(anchor, 1L, clearAttributes);
                    if (editJalsaLio && levelAttributes != null) {
                        documentModel.applyAttributes(anchor, 1L, levelAttributes);
                    }
                    restoredLevel = true;
                    if (format.getFillPatternBits(documentModel.getLeafElement(anchor)) != null) {
                        format.setPatternBits(clearAttributes, null);
                    }
                    documentModel.applyAttributes(anchor, 1L, clearAttributes);
                }
                documentModel.getLayoutCache().removeMark(startTrack);
                documentModel.getLayoutCache().removeMark(endTrack);
                editMediator.setSuppressUpdates(true);
                textEditor.endEdit();
                editMediator.setSuppressUpdates(false);
                textEditor.getCaret().setMark(start);
                textEditor.getCaret().getStart();
                textEditor.getRefresher().refresh();
                if (record) {
                    JalsaLioData jalsaLioData = textEditor.getContentHolder();
                    if (jalsaLioData != null) {
                        ISolidObject solidObject = jalsaLioData.getSolidObject();
                        if (solidObject != null && document != null) {
                            EditMediator mediator = document.getMediator();
                            Vector vector = new Vector<>();
                            vector.add(solidObject);
                            mediator.unlinkObjects(document.getSelectionNode(), vector);
                        }
                    }
                    textEditor.setEditName("清除");
                }
                if (editJalsaLio && restoredLevel && editMediator.getView(textEditor).isEditing()) {
                    ISolidObject editObject = editMediator.getView(textEditor).getEditObject();
                    JalsaLioShape jalsaLioShape = (JalsaLioShape) currentCanvas;
                    JalsaLioLayoutHelper layoutHelper = new JalsaLioLayoutHelper(jalsaLioShape);
                    int[] path = layoutHelper.findObjectPath(editObject);
                    int jalsaLioType = jalsaLioShape.getJalsaLio_Type();
                    LayoutRules.layoutTracked(editObject, 0, layoutHelper, path[3], path[0], path[1], path[2], shapeController, null, true);
                    LayoutRules.setNodeLevels(jalsaLioType, editObject,
                            JalsaLioLayoutHelper.computeMode(jalsaLioType, path[3], path[0], path[1], path[2], (ShapeObject) editObject,
                                    jalsaLioShape.isLayoutFromLeftToRight()), path[0]);
                }
            }
            if (editJalsaLio) {
                JalsaLioUtil.fitSelection(this.appContext, false);
                CommandRunner.fireEvent(this.appContext, 12, true);
            }
        } finally {
            if (jalsaLioCanvas) {
                documentModel.setLayoutCustom(layoutCustom);
            }
        }
        CellVisitState.visiting = false;
    }

    @Override
    public void applyFontDialog(TextEditor textEditor, IShapeMediator mediator, Object style) {
        if (!checkEditable(textEditor, 1023)) {
            return;
        }
        AttributeSet2 attributeSet2 = new AttributeSet2();
        textEditor.beginEdit();
        textEditor.beginEdit();
        DocumentModel documentModel = textEditor.getDocument();
        ISolidObject[] selectedObjects = ((app.imagecache.DocumentModel) ShapeUtil.getDocumentOf(documentModel)).getMediator().getSelectedObjects();
        if (selectedObjects != null && selectedObjects.length > 0
                && ShapeUtil.findObjectAtPointer(documentModel, selectedObjects, textEditor.getSelectionStart()) instanceof ShapeObject) {
            documentModel.fireCommand(new ShapeSnapshot(textEditor.getShapeEditor(), selectedObjects, 0));
        }
        if (style instanceof CharacterStyle) {
            CharacterStyle characterStyle = (CharacterStyle) style;
            ISolidObject currentCanvas = mediator == null ? null : mediator.getCurrentCanvas();
            if (currentCanvas != null && currentCanvas.isJalsaLio() && !this.appContext.getPrefs().isJalsaLioAllowed()
                    && characterStyle.getForeground() == null) {
                characterStyle.setForeground(UIConstants.WINDOW_FONTCOLOR);
            }
            AttributeSet2 applied = EditorHelper.applyAttributes(textEditor.getDocument().getEditor(), attributeSet2, (CharacterStyle) style);
            FormatUtil.applyFontFormat(textEditor, (ShapeController) mediator, characterStyle, 1, false);
            if (style instanceof CharacterStyle) {
                StyleAttributes styleAttributes = ((CharacterStyle) style).getStyleAttributes();
                if (styleAttributes != null && styleAttributes.hasChanges()) {
                    FormatUtil.applyFormatPanel(this.appContext, styleAttributes, false);
                }
            }
            textEditor.setEditName("设置字体格式");
            textEditor.endEdit();
            DocumentViewUtils.redefineStyleForSelection(textEditor, applied);
            if (textEditor.getSelectionStart() != textEditor.getSelectionEnd()) {
                updateView(textEditor, 15);
            } else {
                updateView(textEditor, 4);
            }
        }
    }

    public void setVerticalAlign(TextEditor textEditor, IShapeMediator mediator, int alignment) {
        if (!checkEditable(textEditor, 1023)) {
            return;
        }
        textEditor.beginEdit();
        textEditor.beginEdit();
        DocumentModel documentModel = textEditor.getDocument();
        CellFormat format = documentModel.getEditor();
        AttributeSet2 attributeSet2 = new AttributeSet2();
        format.setAlignment3(attributeSet2, alignment);
        long selectionStart = textEditor.getSelectionStart();
        long selectionEnd = textEditor.getSelectionEnd();
        documentModel.applyAttributes(selectionStart, selectionStart < selectionEnd ? selectionEnd - selectionStart : 1L, attributeSet2);
        String undoName;
        if (alignment == 0) {
            undoName = "顶端对齐";
        } else if (alignment == 1) {
            undoName = "居中对齐";
        } else if (alignment == 3) {
            undoName = "底端对齐";
        } else {
            undoName = "罗马方式对齐";
        }
        textEditor.setEditName(undoName);
        textEditor.endEdit();
        if (textEditor.getSelectionStart() != textEditor.getSelectionEnd()) {
            updateView(textEditor, 15);
        } else {
            updateView(textEditor, 4);
        }
    }

    public void setLineSpacing(TextEditor textEditor, IShapeMediator mediator, boolean increase) {
        if (!checkEditable(textEditor, 1023)) {
            return;
        }
        textEditor.beginEdit();
        textEditor.beginEdit();
        DocumentModel documentModel = textEditor.getDocument();
        long selectionStart = textEditor.getSelectionStart();
        long selectionEnd = textEditor.getSelectionEnd();
        long[] rangeList = textEditor.getSelectionData();
        if (CursorFinder.findCell(selectionStart, documentModel) != null && rangeList != null) {
            for (int i = (int) rangeList[0]; i > 0; i--) {
                AdjustLineSpacing.adjust(documentModel, rangeList[i * 2], rangeList[i * 2 + 1], increase);
            }
        } else {
            AdjustLineSpacing.adjust(documentModel, selectionStart, selectionEnd, increase);
        }
        textEditor.setEditName(increase ? "增加行间距" : "减少行间距");
        textEditor.endEdit();
        if (textEditor.getSelectionStart() != textEditor.getSelectionEnd()) {
            updateView(textEditor, 15);
        } else {
            updateView(textEditor, 4);
        }
    }

    @Override
    public void applyRunAttributes(TextEditor textEditor, long[] ranges, CellRef attributes) {
        textEditor.beginEdit();
        DocumentModel documentModel = textEditor.getDocument();
        if (ranges != null && ranges.length >= ranges[0] * 2L + 2L) {
            for (int i = (int) ranges[0]; i > 0; i--) {
                long start = ranges[i * 2];
                long end = ranges[i * 2 + 1];
                if (start != end) {
                    for (long position = start; position < end; position = documentModel.getLeafElement(position).getEndOffset(documentModel)) {
                        documentModel.applyAttributes(position, 1L, attributes);
                    }
                } else {
                    documentModel.applyAttributes(start, 1L, attributes);
                }
            }
        } else {
            documentModel.applyAttributes(textEditor.getCaret().getStart(), 1L, attributes);
        }
        textEditor.endEdit();
    }

    @Override
    public void applyObjectState(TextEditor textEditor, int state, ISolidObject object) {
        int[] layoutFlags = {5};
        ShapeUtil.applyLayoutAtt(object, layoutFlags);
        super.applyObjectState(textEditor, state, object);
        AttLibUtil.syncMasterAttLibs(object, layoutFlags);
        RibbonController.updateRibbonState((app.imagecache.DocumentModel) ShapeUtil.getDocumentOf(textEditor.getDocument()), new ISolidObject[]{object});
        ClipUtils.removeClipItem(object);
    }

    public void insertRowOrColumn(AppContext2 context, ISolidObject object, PageLayout table, TextEditor textEditor, int type) {
        if (!textEditor.getActionHandler().checkEditable(textEditor, 1023)) {
            return;
        }
        CursorFinder.prepareObject(object, textEditor);
        boolean fromSelection = false;
        if (table == null) {
            table = CursorFinder.getTableOf(object);
            fromSelection = true;
        }
        if (table.getPageInfo().isLocked()) {
            MessageBox.show("w11070");
            return;
        }
        if (type == 1 || type == 2) {
            boolean before = type == 1;
            boolean rightToLeft = table.getPageInfo().getDirection() == 1;
            DocumentModel documentModel = textEditor.getDocument();
            ArrayList rows = table.getChildren();
            int size = rows.size();
            for (int i = 0; i < size; i++) {
                if (((ContainerNode) rows.get(i)).getEntryCount() == 64) {
                    MessageBox.show("w10306");
                    return;
                }
            }
            CellNode cell;
            if (before) {
                cell = ((ContainerNode) rows.get(0)).getChild(0);
            } else {
                ContainerNode lastRow = (ContainerNode) rows.get(size - 1);
                cell = lastRow.getChild(lastRow.getEntryCount() - 1);
            }
            textEditor.beginEdit();
            if (fromSelection) {
                textEditor.beginEdit();
            } else {
                SheetContext currentDocument = ShapeUtil.getCurrentDocument();
                textEditor.getInputContext().pushUndo(new EditCommandBase(currentDocument, object));
            }
            if (!fromSelection) {
                if (object.getParent() != null && object.getParent().getSheet() != null) {
                    documentModel.fireCommand(new ShapeSelectAction(object.getParent().getSheet(), object, true));
                }
                documentModel.fireCommand(new PropertyChangeAction(object, 14, true));
            }
            boolean insertBefore = rightToLeft ? !before : before;
            long[] range;
            if (cell != null) {
                range = new long[]{cell.getRangeStart(), cell.getRangeEnd()};
            } else {
                range = new long[]{table.getStartPos(), table.getEndPos()};
            }
            if (fromSelection) {
                range = BorderHelper.getSelectedRanges(textEditor, false);
            }
            float width = table.getWidth();
            long[] selection = BorderResolver.toSelectionRanges(StyleUtil.splitRanges(documentModel, range, insertBefore));
            CellFrame cellFrame = (CellFrame) TableHelper.findCellFrame((ViewLayout) textEditor.getContentHolder().getLayout(), table.getStartPos());
            if (cellFrame != null) {
                CursorFinder.adjustRowHeights(cellFrame, width, RangeEditor.getColumnWidths(table), table);
            }
            StyleUtil.applyShapeStyle(object, table, table.getPageInfo().getFlags(), false);
            if (!fromSelection) {
                RangeEditor.removeShape(object, textEditor.getDocument(), true, true);
            }
            String undoName = before ? "插入列" : "在右侧插入列";
            if (fromSelection) {
                textEditor.endEdit();
                textEditor.getCaret().setAdjusting(true);
                textEditor.getCaret().moveCaret(selection[0], false);
                textEditor.getCaret().setAdjusting(false);
                textEditor.getCaret().selectRanges(selection);
            }
            textEditor.setEditName(undoName);
            textEditor.getActionHandler().updateView(textEditor, 15);
            context.getEnv().post(-24, type);
        } else if (type == 3 || type == 4) {
            if (!DocumentViewUtils.isPositionVisible(textEditor.getSelectionStart(), textEditor)) {
                return;
            }
            boolean above = type == 3;
            if (fromSelection) {
                textEditor.beginEdit();
            } else {
                SheetContext currentDocument = ShapeUtil.getCurrentDocument();
                textEditor.getInputContext().pushUndo(new EditCommandBase(currentDocument, object));
            }
            DocumentModel documentModel = table.getModel();
            int firstIndex = -1;
            int lastIndex = -1;
            long[] range;
            if (fromSelection) {
                textEditor.beginEdit();
                range = BorderHelper.getSelectedRanges(textEditor, false);
                if (range != null && range.length >= 2) {
                    CellNode firstCell = table.getItemAt(range[0], documentModel);
                    firstIndex = firstCell.getRow().getRowIndex();
                    CellNode lastCell = table.getItemAt(range[range.length - 2], documentModel);
                    lastIndex = lastCell.getRow().getRowIndex();
                    if (range.length == 2 && range[0] != range[1]) {
                        lastCell = table.getItemAt(range[1] - 1L, documentModel);
                    }
                    if (firstCell == lastCell && !above) {
                        firstIndex = firstCell.getColumn().getColumnIndex();
                        lastIndex = lastCell.getColumn().getColumnIndex();
                    }
                }
            } else {
                if (documentModel.isRecording() && !fromSelection) {
                    if (object.getParent() != null && object.getParent().getSheet() != null) {
                        documentModel.fireCommand(new ShapeSelectAction(object.getParent().getSheet(), object, true));
                    }
                    documentModel.fireCommand(new PropertyChangeAction(object, 14, true));
                }
                ArrayList rows = table.getChildren();
                int size = rows.size();
                CellNode cell;
                if (above) {
                    cell = ((ContainerNode) rows.get(0)).getChild(0);
                } else {
                    cell = ((ContainerNode) rows.get(size - 1)).getChild(0);
                }
                range = new long[]{cell.getRangeStart(), cell.getRangeEnd()};
            }
            StyleUtil.fitRangeToContent(documentModel, range, above, false);
            StyleUtil.applyShapeStyle(object, table, table.getPageInfo().getFlags(), false);
            if (fromSelection) {
                long selectStart = table.getStartPos();
                long selectEnd = table.getStartPos();
                if (firstIndex != -1 && lastIndex != -1) {
                    selectStart = above ? table.getRowAt(firstIndex).getRangeStart() : table.getRowAt(lastIndex + 1).getRangeStart();
                    selectEnd = above ? table.getRowAt(lastIndex).getRangeEnd() : table.getRowAt(lastIndex + (lastIndex - firstIndex + 1)).getRangeEnd();
                }
                AutoSumHelper.deselectNonDataObjects(textEditor, false);
                textEditor.endEdit();
                textEditor.getCaret().setAdjusting(true);
                textEditor.getCaret().moveCaret(selectStart, false);
                textEditor.getCaret().setAdjusting(false);
                textEditor.getCaret().moveToSelection(new long[]{selectStart, selectEnd}, 0);
            }
            if (!fromSelection) {
                RangeEditor.removeShape(object, textEditor.getDocument(), true, true);
            }
            textEditor.setEditName(above ? "在上方插入行" : "在下方插入行");
            textEditor.getActionHandler().updateView(textEditor, 15);
            context.getEnv().post(-24, type);
        }
        if (!fromSelection) {
            BorderResolver.refreshAfterInsert(textEditor, object);
        }
    }

    public void adjustTableLayout(ISolidObject object, PageLayout table, TextEditor textEditor, int mode) {
        if (!textEditor.getActionHandler().checkEditable(textEditor, 1023)) {
            return;
        }
        CursorFinder.prepareObject(object, textEditor);
        String undoName = null;
        switch (mode) {
            case 0:
                undoName = "根据内容自动调整表格";
                break;
            case 2:
                undoName = "自动调整固定列宽";
                break;
            case 3:
                undoName = "分布行";
                break;
            case 4:
                undoName = "分布行";
                break;
            default:
                break;
        }
        DocumentModel documentModel = textEditor.getDocument();
        boolean fromSelection = false;
        long[] ranges;
        if (table == null) {
            fromSelection = true;
            ranges = BorderHelper.getSelectedRanges(textEditor, false);
            table = CursorFinder.getTableOf(object);
        } else {
            ranges = CursorFinder.getTableRanges(table);
        }
        if (fromSelection) {
            textEditor.beginEdit();
        } else {
            SheetContext currentDocument = ShapeUtil.getCurrentDocument();
            textEditor.getInputContext().pushUndo(new EditCommandBase(currentDocument, object));
            if (documentModel.isRecording() && object != null) {
                if (object.getParent() != null && object.getParent().getSheet() != null) {
                    documentModel.fireCommand(new ShapeSelectAction(object.getParent().getSheet(), object, true));
                }
                documentModel.fireCommand(new PropertyChangeAction(object, 14, true));
            }
        }
        switch (mode) {
            case 0:
            case 2:
                if (documentModel.isRecording()) {
                    documentModel.fireCommand(new CellRefAction(table));
                }
                RangeEditor.setChartStackMode(table, mode, true);
                RangeEditor.markFormatChanged(table);
                break;
            case 3:
                if (fromSelection) {
                    ranges = textEditor.getSelections();
                }
                AutoSumHelper.applyColumnWidth(textEditor, table, ranges);
                break;
            case 4:
                if (fromSelection) {
                    ranges = BorderResolver.getSelectionRanges(textEditor);
                    if (AutoSumHelper.isHeaderOnly(table)
                            || !AutoSumHelper.isPartialMerge(textEditor, table, ranges) && (ranges.length != 2 || ranges[0] != ranges[1])) {
                        MessageBox.show("w10049");
                        return;
                    }
                } else if (AutoSumHelper.isHeaderOnly(table)) {
                    MessageBox.show("w10049");
                    return;
                }
                TextFlowEditor editor = TableHelper.getEditor(table, textEditor);
                if (editor != null) {
                    StyleUtil.applyCellStyle(table, documentModel, textEditor, ranges, editor.getRowHeight());
                }
                break;
            default:
                break;
        }
        if (undoName != null) {
            if (!fromSelection) {
                RangeEditor.removeShape(object, documentModel, true, true);
            }
            textEditor.setEditName(undoName);
        }
        textEditor.getActionHandler().updateView(textEditor, 15);
    }

    @Override
    public void setRangeHighlightColor(TextEditor textEditor, Color color, long[] ranges, boolean keepTracking) {
        if (!checkEditable(textEditor, 2)) {
            return;
        }
        DocumentModel documentModel = textEditor.getDocument();
        IShapeMediator mediator = getMediator(textEditor);
        textEditor.getViewState().setMode(0);
        ShapeUtil.setHighlight(color);
        ISolidObject[] selectedChildren = ShapeObjectUtils.getSelectedChildren(mediator.getSelectedObjects());
        TextContent textContent = null;
        long caretPosition = 0L;
        if (selectedChildren != null) {
            if (ranges == null && selectedChildren[0].isChartType()) {
                long positionID = textEditor.getDocument().getRunOffset(selectedChildren[0].getPositionID());
                long[] chartRange = new long[4];
                chartRange[0] = 1L;
                chartRange[2] = positionID;
                chartRange[3] = positionID + 1L;
                ranges = chartRange;
            }
            SolidContentInterface dataByPointer = selectedChildren[0].getDataByPointer();
            if (selectedChildren.length == 1 && dataByPointer instanceof TextContent && !((TextContent) dataByPointer).isEditing()) {
                textContent = (TextContent) dataByPointer;
                long startPos = textContent.getStartOffset();
                long endPos = textContent.getEndOffset();
                if (startPos + 1L == endPos) {
                    return;
                }
                if (startPos == -1L || endPos == -1L) {
                    return;
                }
                long[] contentRange = new long[4];
                contentRange[0] = 1L;
                contentRange[2] = startPos;
                contentRange[3] = endPos;
                ranges = contentRange;
                caretPosition = endPos;
            }
        }
        if (ranges != null) {
            textEditor.beginEdit();
            if (!keepTracking) {
                textEditor.getViewState().setTrackingFlag(false);
            }
            textEditor.beginEdit();
            CellFormat format = documentModel.getEditor();
            Color highlight = null;
            boolean uniform = true;
            for (int i = 1; i <= ranges[0]; i++) {
                char first = documentModel.getCharAt(ranges[2 * i]);
                long position = first != '\n' && first != '\r' ? ranges[2 * i] : nextNonBreak(documentModel, ranges[2 * i], ranges[2 * i + 1]);
                Color currentColor = format.getColor287(documentModel.getLeafElement(position).getCellRef());
                while (true) {
                    highlight = currentColor;
                    position = nextNonBreak(documentModel, position, ranges[2 * i + 1]);
                    if (position >= ranges[2 * i + 1]) {
                        break;
                    }
                    Color nextColor = format.getColor287(documentModel.getLeafElement(position).getCellRef());
                    if (currentColor != nextColor) {
                        uniform = false;
                        break;
                    }
                    if (currentColor != null && nextColor != null && !currentColor.equals(nextColor)) {
                        uniform = false;
                        break;
                    }
                    currentColor = nextColor;
                }
                if (!uniform) {
                    highlight = color;
                    break;
                }
            }
            // a uniform selection already in this color toggles the highlight off
            if (uniform) {
                if (highlight != null) {
                    if (highlight.equals(color)) {
                        if (this.appContext.pendingEdit) {
                            return;
                        }
                        highlight = null;
                    } else {
                        highlight = color;
                    }
                } else {
                    highlight = color;
                }
            }
            AttributeSet2 attributeSet2 = new AttributeSet2();
            if (highlight != null && highlight.equals(Color.white)) {
                highlight = null;
            }
            format.setColor287(attributeSet2, highlight);
            boolean multiCell = false;
            int borderState = BorderResolver.getBorderState(textEditor);
            if (borderState == 3 || borderState == 8 || borderState == 9 || borderState == 4) {
                multiCell = true;
            }
            boolean moveCaret = false;
            for (int i = 1; i <= ranges[0]; i++) {
                long start = ranges[2 * i];
                long end = ranges[2 * i + 1];
                long cellStart = DocumentViewUtils.getStartPosition(documentModel, start);
                long cellEnd = DocumentViewUtils.getEndPosition(documentModel, start);
                if (!moveCaret && (i == 1 || multiCell)) {
                    while (true) {
                        TextRun run = documentModel.getLeafElement(start);
                        long runStart = run.getStartOffset(documentModel);
                        long runEnd = run.getEndOffset(documentModel);
                        if (runEnd != runStart + 1L || format.getListIndex(run.getCellRef()) >= 0) {
                            break;
                        }
                        start = runEnd;
                        if (start >= end || start >= cellEnd) {
                            start = runStart;
                            break;
                        }
                    }
                    findEnd: {
                        do {
                            TextRun run = documentModel.getLeafElement(end - 1L);
                            long runEnd = run.getEndOffset(documentModel);
                            long runStart = run.getStartOffset(documentModel);
                            if (runEnd != runStart + 1L) {
                                long last = end;
                                if (multiCell && ranges[0] > 1L) {
                                    last = ranges[2 * (int) ranges[0] + 1] - 1L;
                                }
                                if (runEnd == last) {
                                    last -= 1L;
                                }
                                caretPosition = last;
                                break findEnd;
                            }
                            if (format.getListIndex(run.getCellRef()) >= 0) {
                                end = runEnd;
                                caretPosition = end;
                                break findEnd;
                            }
                            end = runStart;
                            if (end <= start) {
                                caretPosition = end;
                                break findEnd;
                            }
                        } while (end > cellStart);
                        end = cellStart;
                        caretPosition = end;
                    }
                }
                if (end != start) {
                    moveCaret = true;
                }
                applyCharacterAttributes(textEditor, ranges, attributeSet2, false, true);
            }
            textEditor.setEditName("高亮显示");
            textEditor.endEdit();
            if (!this.appContext.pendingEdit) {
                ShapeView view = mediator.getView();
                if (textContent != null && view != null) {
                    view.beginEdit(selectedChildren[0]);
                } else if (selectedChildren != null) {
                    ISolidObject editObject = view.getEditObject();
                    mediator.deSelectAll();
                    if (editObject != null && editObject.getObjectType() != 3) {
                        editObject.setSelected(view, true);
                        view.beginEdit(editObject);
                    }
                }
                if (moveCaret) {
                    textEditor.getCaret().setVisibleFlag(true);
                    textEditor.getCaret().setMark(caretPosition);
                }
            }
            updateView(textEditor, 15);
            return;
        }
        textEditor.getViewState().setTrackingFlag(this.appContext.getEnv().isEnabled(321));
        updateView(textEditor, 15);
    }
}
