package app.editor.input;

import game.commonkit.ChartUtils;
import emo.ebeans.EAction;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.core.attrs.ParagraphElement;
import app.attrs.StyleUtil;
import app.core.data.chars.CharInfo;
import app.core.data.entry.EntryIndex;
import app.text.run.FlagUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import g.a9.e.fieldformat.TableEditUtil;
import app.command.DocumentGuard;
import app.list.format.ListNumbering;
import app.index.edit.TocBuilder;
import app.text.layout3.LayoutUtils;
import app.style2.RangeOps;
import app.model.doc.content.CellRef;
import app.model.doc.content.DocumentModel;
import app.attrs.FtRangeAttr;
import app.model.doc.control.CaretState;
import app.model.doc.control.DocumentController;
import app.model.doc.layout.LayoutNode;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.shape.edit.ShapeController;
import app.layout4.CommandRunner;
import app.layout4.JalsaLioLayout2;
import app.shape.command.JalsaLioRefresher;
import app.shape.JalsaLioShape;
import app.border2.BorderResolver;
import app.border2.TableHelper;
import app.table.history.log.ActionLogger;
import java.awt.Point;
import java.awt.Rectangle;

public class AutoFormatAction extends EAction implements DocumentController, Runnable {

    private AppContext application;

    protected void handleTabKey(TextEditor view) {
        if (TableEditUtil.isEditing(view)) {
            ActionTarget.handleTableTab(view, true);
            return;
        }
        if (view instanceof Dispatch && !DocumentGuard.canEdit((Dispatch) view)) {
            return;
        }
        view.finishComposition();
        view.clearStatus();
        if (ActionTarget.isTabInsertMode(view.getEditType())) {
            ActionTarget.insertText("\t", view, true);
            view.commitEdit("插入制表符");
            return;
        }
        DocumentModel doc = view.getDocument();
        CellFormat pa = doc.getAttributeHandler();
        // In outline view, outside a table, Tab lowers the outline level.
        if (view.getViewMode() == 1
                && (!TableHelper.isInTable(doc, view.getSelectionStart()) || !TableHelper.isInTable(doc, view.getSelectionEnd()))
                && pa.getLayoutKind((CellRef) doc) != 6) {
            RangeOps.applyLevelToRanges(view, view.getSelectionRanges(), 1, false, false);
            view.refresh();
            view.commitEdit("降低大纲级别");
            if (EditorHelper.isInputAllowed(view)) {
                ActionLogger.logAction(view);
            }
            return;
        }
        IShapeMediator shape = view.getShapeMediator();
        ISolidObject[] shapes = shape == null ? null : shape.getSelectedObjects();
        if (shapes != null && !shape.getView().isEditing() && this.acceptsObject(shapes[0])) {
            this.focusNextShape(view, shape);
            return;
        }
        if (shapes != null && shapes[0].isChartType()) {
            boolean f = false;
            if (this.application.getAppType() == 1 && view instanceof Dispatch) {
                f = ActionTarget.getObjectKind(doc.getObjectTable().getObject(shapes[0].getPositionID())) == 5;
            }
            if (f) {
                ChartUtils.openChartEditor(shape, this.application);
            }
        }
        ShapeController control = (ShapeController) this.application.getActiveController();
        ISolidObject cur = control == null ? null : control.getCurrentCanvas();
        boolean smart = cur != null && cur.isJalsaLio();
        boolean forceBypass = doc.isEventsEnabled();
        if (smart) {
            doc.setEventsEnabled(false);
        }
        try {
            long start = view.getSelectionStart();
            long end = view.getSelectionEnd();
            int attrFlags = view.getEditType();
            boolean forceTab = false;
            if (smart && start != end) {
                if (start != end) {
                    forceTab = true;
                } else if (pa.getRank(doc.getParagraph(start)) < 0) {
                    forceTab = true;
                }
            }
            if (!EditorHelper.isTextEditType(attrFlags) && attrFlags != 12 && attrFlags != 14 || forceTab) {
                ActionTarget.insertText("\t", view, true);
                if (smart) {
                    JalsaLioRefresher.refresh(this.application, true);
                }
                view.commitEdit("插入制表符");
                if (EditorHelper.isInputAllowed(view)) {
                    ActionLogger.logAction(view);
                }
                return;
            }
            long[] extents = view.getCaret().getCellSelection();
            if (extents == null) {
                if (BorderResolver.hasEditableCell(doc, start)) {
                    ShapeNode table = TableHelper.getTableAt(start, doc);
                    this.moveSelectionDown(view, table, table.getCellAt(start, doc));
                    return;
                }
            } else {
                switch (BorderResolver.classifyRange(doc, extents[0], extents[1])) {
                    case 0:
                    case 1: {
                        view.getCaret().setDot(extents[0]);
                        if (EditorHelper.isInputAllowed(view)) {
                            ActionLogger.logAction(view);
                        }
                        return;
                    }
                    case 2: {
                        ShapeNode table = TableHelper.getTableAt(extents[0], doc);
                        PageLayout entry = table.getCellAt(extents[0], doc);
                        if (extents.length == 2 && entry.getEndOffset() >= extents[1]) {
                            this.moveSelectionDown(view, table, entry);
                            return;
                        }
                        view.getCaret().setDot(entry.getStartOffset());
                        view.getCaret().moveDot(entry.getEndOffset() - 1L);
                        if (EditorHelper.isInputAllowed(view)) {
                            ActionLogger.logAction(view);
                        }
                        return;
                    }
                    default:
                        break;
                }
            }
            if (EntryIndex.isAutoFormatEnabled(this.application) && EntryIndex.isTabIndentEnabled(this.application)) {
                boolean enter = true;
                LayoutNode cursorNode = LayoutUtils.findLine(view, start, false);
                if (cursorNode != null) {
                    char ch = doc.charAt(cursorNode.getStartOffset(doc));
                    if (ch == '\n' || ch == '\r' || ch == '\u000b' || ch == '\t') {
                        enter = false;
                    }
                }
                FtRangeAttr range = doc.getParagraph(start);
                CellRef ca = range.getAttributes();
                float dpFactor = FlagUtil.getCharUnitWidth(doc, start);
                if (this.isRangeAligned(view, start)) {
                    if (smart) {
                        ISolidObject[] childRects = cur.getSelectedObjects();
                        JalsaLioShape shape1 = (JalsaLioShape) cur;
                        boolean enableIndent = JalsaLioLayout2.canIncreaseLevel(shape1, control, childRects, false);
                        int level = pa.getRank(ca);
                        if (enableIndent && level >= 0) {
                            CommandRunner.getInstance(this.application).increaseLevel(control, shape1, childRects, false);
                            view.commitEdit("增加缩进");
                            view.refresh();
                        } else {
                            ActionTarget.insertText("\t", view, true);
                            CommandRunner.runCommand(this.application, 12, true);
                            view.commitEdit("插入制表符");
                        }
                        if (EditorHelper.isInputAllowed(view)) {
                            ActionLogger.logAction(view);
                        }
                        return;
                    }
                    if (ListNumbering.toggleListFormat(view, false)) {
                        view.commitEdit("增加缩进");
                        view.refresh();
                        if (EditorHelper.isInputAllowed(view)) {
                            ActionLogger.logAction(view);
                        }
                        return;
                    }
                    if (!enter) {
                        ActionTarget.insertText("\t", view, true);
                        if (cur != null && cur.isJalsaLio()) {
                            CommandRunner.runCommand(this.application, 12, true);
                        }
                        view.commitEdit("插入制表符");
                        if (EditorHelper.isInputAllowed(view)) {
                            ActionLogger.logAction(view);
                        }
                        return;
                    }
                    if (start == range.getEndOffset(doc) - 1L) {
                        ActionTarget.insertText("\t", view, true);
                        view.commitEdit("插入制表符");
                        if (EditorHelper.isInputAllowed(view)) {
                            ActionLogger.logAction(view);
                        }
                        return;
                    }
                    if (start != end) {
                        long rigthPos = LayoutUtils.getLineEndOffset(view, start, false);
                        long lineEnd = doc.getParagraph(start).getEndOffset(doc);
                        boolean selLeft = end == lineEnd || end == lineEnd - 1L;
                        if (end < rigthPos && !selLeft) {
                            view.select(start, end - start);
                            view.getCaret().setDot(start);
                            short[] tabs = pa.getTabStops(ca);
                            if (tabs != null && StyleUtil.countTabs(tabs) > 0) {
                                ActionTarget.insertText("\t", view, true);
                                view.commitEdit("插入制表符");
                                if (EditorHelper.isInputAllowed(view)) {
                                    ActionLogger.logAction(view);
                                }
                                return;
                            }
                            int indentFlag = pa.getSpecialIndentType(ca);
                            float fIndention = pa.getSpecialIndent(ca);
                            if (pa.isSpecialIndentInChars(ca)) {
                                fIndention *= dpFactor;
                            }
                            float defaultTab = pa.getDefaultTabStop((CellRef) doc);
                            AttributeSet2 change = new AttributeSet2();
                            if (indentFlag == 0) {
                                if (smart) {
                                    ActionTarget.insertText("\t", view, true);
                                    CommandRunner.runCommand(this.application, 12, true);
                                    view.commitEdit("插入制表符");
                                    return;
                                }
                                float fixpos = pa.getLeftIndent(ca);
                                float strate = ceilToMultiple(fixpos + fIndention, defaultTab);
                                float marginpos = pa.getRightIndent(ca);
                                if (pa.isRightIndentInChars(ca)) {
                                    marginpos *= dpFactor;
                                }
                                float freeSpace = computeFreeSpace(view, start, marginpos);
                                if (strate < freeSpace) {
                                    pa.setSpecialIndentType(change, 1);
                                    pa.setSpecialIndent(change, strate - fixpos + fIndention);
                                }
                            } else if (indentFlag == 1) {
                                float fixpos = pa.getLeftIndent(ca);
                                if (pa.isLeftIndentInChars(ca)) {
                                    fixpos *= dpFactor;
                                }
                                float marginpos = pa.getRightIndent(ca);
                                if (pa.isRightIndentInChars(ca)) {
                                    marginpos *= dpFactor;
                                }
                                if (isMultiple(fixpos + fIndention, defaultTab)) {
                                    float strate = ceilToMultiple(fixpos, defaultTab);
                                    float freeSpace = computeFreeSpace(view, start, marginpos);
                                    float moveto = strate - fixpos;
                                    if (fixpos + fIndention + moveto > freeSpace) {
                                        if (strate < fixpos + fIndention) {
                                            pa.setLeftIndent(change, strate);
                                            pa.setSpecialIndent(change, fIndention - moveto);
                                        }
                                    } else {
                                        pa.setLeftIndent(change, strate);
                                    }
                                } else if (sameGridCell(fixpos, fixpos + fIndention, defaultTab)) {
                                    float freeSpace = computeFreeSpace(view, start, marginpos);
                                    float strate = ceilToMultiple(fixpos + fIndention, defaultTab);
                                    if (strate < freeSpace) {
                                        pa.setSpecialIndentType(change, 1);
                                        pa.setSpecialIndent(change, fIndention + strate - fixpos - fIndention);
                                    }
                                } else {
                                    float strate = ceilToMultiple(fixpos, defaultTab);
                                    float freeSpace = computeFreeSpace(view, start, marginpos);
                                    float moveto = strate - fixpos;
                                    if (fixpos + fIndention + moveto > freeSpace) {
                                        if (strate < fixpos + fIndention) {
                                            pa.setLeftIndent(change, strate);
                                            pa.setSpecialIndent(change, fIndention - moveto);
                                        }
                                    } else {
                                        pa.setLeftIndent(change, strate);
                                    }
                                }
                            } else {
                                float fixpos = pa.getLeftIndent(ca);
                                if (pa.isLeftIndentInChars(ca)) {
                                    fixpos *= dpFactor;
                                }
                                if (spansSameGrid(fixpos, fixpos + fIndention, defaultTab)) {
                                    pa.setSpecialIndentType(change, 0);
                                    pa.setSpecialIndent(change, 0.0f);
                                    pa.setLeftIndent(change, fixpos + fIndention);
                                } else {
                                    pa.setSpecialIndentType(change, 2);
                                    float strate = ceilToMultiple(fixpos, defaultTab);
                                    pa.setSpecialIndent(change, fIndention - (strate - fixpos));
                                    pa.setLeftIndent(change, strate);
                                }
                            }
                            setRelayoutFlag(false);
                            doc.setParagraphAttributes(view.getSelectionStart(), Math.max(1L, view.getSelectionEnd() - view.getSelectionStart()), change);
                            view.commitEdit("自动套用格式");
                            view.refresh();
                            if (EditorHelper.isInputAllowed(view)) {
                                ActionLogger.logAction(view);
                            }
                            return;
                        }
                        if (end != rigthPos && !selLeft) {
                            short[] tabs = pa.getTabStops(ca);
                            if (tabs != null && StyleUtil.countTabs(tabs) > 0) {
                                ActionTarget.insertText("\t", view, true);
                                view.commitEdit("插入制表符");
                                if (EditorHelper.isInputAllowed(view)) {
                                    ActionLogger.logAction(view);
                                }
                                return;
                            }
                            float defaultTab = pa.getDefaultTabStop((CellRef) doc);
                            AttributeSet2 change = new AttributeSet2();
                            long cur2 = view.getSelectionStart();
                            long endPos = view.getSelectionEnd();
                            long moveTo = DocumentViewUtils.getParagraphLimit(doc, cur2);
                            // Shift every selected paragraph to the next tab stop.
                            while (true) {
                                FtRangeAttr range1 = doc.getParagraph(cur2);
                                if (range1 == null) {
                                    break;
                                }
                                long lineStart = range1.getStartOffset(doc);
                                long paraEnd = range1.getEndOffset(doc);
                                float penstrate = pa.getLeftIndent(range1.getAttributes());
                                if (pa.isLeftIndentInChars(ca)) {
                                    penstrate *= dpFactor;
                                }
                                int defIndentFlag = pa.getSpecialIndentType(ca);
                                if (defIndentFlag == 2) {
                                    float fIndention = pa.getSpecialIndent(ca);
                                    if (pa.isSpecialIndentInChars(ca)) {
                                        fIndention *= dpFactor;
                                    }
                                    float strate = ceilToMultiple(penstrate, defaultTab);
                                    float strateEnd = ceilToMultiple(penstrate + fIndention, defaultTab);
                                    float marginpos = pa.getRightIndent(ca);
                                    if (pa.isRightIndentInChars(ca)) {
                                        marginpos *= dpFactor;
                                    }
                                    if (strateEnd < computeFreeSpace(view, cur2, marginpos)) {
                                        pa.setLeftIndent(change, strate);
                                    }
                                } else if (defIndentFlag == 0) {
                                    float strate = ceilToMultiple(penstrate, defaultTab);
                                    float marginpos = pa.getRightIndent(ca);
                                    if (pa.isRightIndentInChars(ca)) {
                                        marginpos *= dpFactor;
                                    }
                                    if (strate < computeFreeSpace(view, cur2, marginpos)) {
                                        pa.setLeftIndent(change, strate);
                                    }
                                } else {
                                    float strate = ceilToMultiple(penstrate, defaultTab);
                                    float marginpos = pa.getRightIndent(ca);
                                    float dismove = strate - penstrate;
                                    if (pa.isRightIndentInChars(ca)) {
                                        marginpos *= dpFactor;
                                    }
                                    float fIndention = pa.getSpecialIndent(ca);
                                    if (pa.isSpecialIndentInChars(ca)) {
                                        fIndention *= dpFactor;
                                    }
                                    float freeSpace = computeFreeSpace(view, cur2, marginpos);
                                    if (penstrate + fIndention + dismove < freeSpace) {
                                        pa.setLeftIndent(change, strate);
                                    } else if (strate < freeSpace) {
                                        pa.setLeftIndent(change, strate);
                                        pa.setSpecialIndentType(change, 1);
                                        pa.setSpecialIndent(change, fIndention - dismove);
                                    }
                                }
                                doc.setParagraphAttributes(lineStart, paraEnd - lineStart, change);
                                if (paraEnd >= endPos || paraEnd >= moveTo) {
                                    break;
                                }
                                cur2 = paraEnd;
                            }
                            setRelayoutFlag(false);
                            view.commitEdit("自动套用格式");
                            view.refresh();
                            if (EditorHelper.isInputAllowed(view)) {
                                ActionLogger.logAction(view);
                            }
                            return;
                        }
                        short[] tabs = pa.getTabStops(ca);
                        if (tabs != null && StyleUtil.countTabs(tabs) > 0) {
                            ActionTarget.insertText("\t", view, true);
                            long[] start_end = view.getSelectionRanges();
                            AttributeSet2 allItem = new AttributeSet2();
                            pa.setTabStops(allItem, new float[]{Float.MIN_VALUE});
                            if (start_end != null) {
                                for (int i = 1; start_end != null && i <= start_end[0]; ++i) {
                                    long len = start_end[i * 2 + 1] - start_end[i * 2];
                                    long pos = len > 0L ? len : 1L;
                                    doc.setParagraphAttributes(start_end[i * 2], pos, allItem);
                                }
                            }
                            view.commitEdit("插入制表符");
                            if (EditorHelper.isInputAllowed(view)) {
                                ActionLogger.logAction(view);
                            }
                            return;
                        }
                        int defIndentFlag = pa.getSpecialIndentType(ca);
                        float fIndention = pa.getSpecialIndent(ca);
                        if (pa.isSpecialIndentInChars(ca)) {
                            fIndention *= dpFactor;
                        }
                        float fixpos = pa.getLeftIndent(ca);
                        if (pa.isLeftIndentInChars(ca)) {
                            fixpos *= dpFactor;
                        }
                        float marginpos = pa.getRightIndent(ca);
                        if (pa.isRightIndentInChars(ca)) {
                            marginpos *= dpFactor;
                        }
                        float defaultTab2 = pa.getDefaultTabStop((CellRef) doc);
                        AttributeSet2 change = new AttributeSet2();
                        if (defIndentFlag == 0) {
                            float freeSpace = computeFreeSpace(view, start, marginpos);
                            float strate = ceilToMultiple(fixpos, defaultTab2);
                            if (strate < freeSpace) {
                                pa.setSpecialIndentType(change, 1);
                                pa.setSpecialIndent(change, strate - fixpos);
                            }
                        } else if (defIndentFlag == 1) {
                            float strate = ceilToMultiple(fixpos + fIndention, defaultTab2);
                            float freeSpace = computeFreeSpace(view, start, marginpos);
                            float dismove = strate - fixpos - fIndention;
                            if (strate < freeSpace) {
                                pa.setLeftIndent(change, strate - fIndention);
                            } else if (fIndention - dismove > 0.0f) {
                                pa.setLeftIndent(change, strate - fIndention);
                                pa.setSpecialIndentType(change, 1);
                                pa.setSpecialIndent(change, fIndention - dismove);
                            }
                        } else {
                            float strate = ceilToMultiple(fixpos, defaultTab2);
                            if (strate < fixpos + fIndention) {
                                pa.setLeftIndent(change, strate);
                                pa.setSpecialIndentType(change, 2);
                                pa.setSpecialIndent(change, fIndention - (strate - fixpos));
                            } else {
                                pa.setLeftIndent(change, fixpos + fIndention);
                                pa.setSpecialIndentType(change, 0);
                                pa.setSpecialIndent(change, 0.0f);
                            }
                        }
                        setRelayoutFlag(false);
                        doc.setParagraphAttributes(view.getSelectionStart(), Math.max(1L, view.getSelectionEnd() - view.getSelectionStart()), change);
                        view.commitEdit("自动套用格式");
                        view.refresh();
                        if (EditorHelper.isInputAllowed(view)) {
                            ActionLogger.logAction(view);
                        }
                        return;
                    }
                    if (EditorHelper.isProtected(doc)) {
                        return;
                    }
                    long li = start;
                    long lineEnd = range.getEndOffset(doc);
                    char c = doc.charAt(li);
                    boolean isNothing = true;
                    // Only break characters up to the paragraph end: a plain tab is inserted.
                    scan:
                    while (li < lineEnd - 1L) {
                        switch (c) {
                            case '\n':
                            case '\u000b':
                            case '\u000f':
                            case '\f':
                            case '\u000e':
                            case '\r': {
                                ++li;
                                c = doc.charAt(li);
                                continue scan;
                            }
                        }
                        isNothing = false;
                        break;
                    }
                    if (isNothing) {
                        ActionTarget.insertText("\t", view, true);
                        view.commitEdit("插入制表符");
                        return;
                    }
                    short[] tabs = pa.getTabStops(ca);
                    if (tabs != null && StyleUtil.countTabs(tabs) > 0) {
                        ActionTarget.insertText("\t", view, true);
                        view.commitEdit("插入制表符");
                        return;
                    }
                    int indentFlag = pa.getSpecialIndentType(ca);
                    float fIndention = pa.getSpecialIndent(ca);
                    if (pa.isSpecialIndentInChars(ca)) {
                        fIndention *= dpFactor;
                    }
                    float defaultTab = pa.getDefaultTabStop((CellRef) doc);
                    AttributeSet2 change = new AttributeSet2();
                    if (indentFlag == 0) {
                        if (smart) {
                            ActionTarget.insertText("\t", view, true);
                            CommandRunner.runCommand(this.application, 12, true);
                            view.commitEdit("插入制表符");
                            return;
                        }
                        float fixpos = pa.getLeftIndent(ca);
                        float strate = ceilToMultiple(fixpos + fIndention, defaultTab);
                        float marginpos = pa.getRightIndent(ca);
                        if (pa.isRightIndentInChars(ca)) {
                            marginpos *= dpFactor;
                        }
                        float freeSpace = computeFreeSpace(view, start, marginpos);
                        if (strate < freeSpace) {
                            pa.setSpecialIndentType(change, 1);
                            pa.setSpecialIndent(change, strate - fixpos + fIndention);
                        }
                    } else if (indentFlag == 1) {
                        float fixpos = pa.getLeftIndent(ca);
                        if (pa.isLeftIndentInChars(ca)) {
                            fixpos *= dpFactor;
                        }
                        float marginpos = pa.getRightIndent(ca);
                        if (pa.isRightIndentInChars(ca)) {
                            marginpos *= dpFactor;
                        }
                        if (isMultiple(fixpos + fIndention, defaultTab)) {
                            float strate = ceilToMultiple(fixpos, defaultTab);
                            float freeSpace = computeFreeSpace(view, start, marginpos);
                            float moveto = strate - fixpos;
                            if (fixpos + fIndention + moveto > freeSpace) {
                                if (strate < fixpos + fIndention) {
                                    pa.setLeftIndent(change, strate);
                                    pa.setSpecialIndent(change, fIndention - moveto);
                                }
                            } else {
                                pa.setLeftIndent(change, strate);
                            }
                        } else if (sameGridCell(fixpos, fixpos + fIndention, defaultTab)) {
                            float freeSpace = computeFreeSpace(view, start, marginpos);
                            float strate = ceilToMultiple(fixpos + fIndention, defaultTab);
                            if (strate < freeSpace) {
                                pa.setSpecialIndentType(change, 1);
                                pa.setSpecialIndent(change, fIndention + strate - fixpos - fIndention);
                            }
                        } else {
                            float strate = ceilToMultiple(fixpos, defaultTab);
                            float freeSpace = computeFreeSpace(view, start, marginpos);
                            float moveto = strate - fixpos;
                            if (fixpos + fIndention + moveto > freeSpace) {
                                if (strate < fixpos + fIndention) {
                                    pa.setLeftIndent(change, strate);
                                    pa.setSpecialIndent(change, fIndention - moveto);
                                }
                            } else {
                                pa.setLeftIndent(change, strate);
                            }
                        }
                    } else {
                        float fixpos = pa.getLeftIndent(ca);
                        if (pa.isLeftIndentInChars(ca)) {
                            fixpos *= dpFactor;
                        }
                        if (spansSameGrid(fixpos, fixpos + fIndention, defaultTab)) {
                            pa.setSpecialIndentType(change, 0);
                            pa.setSpecialIndent(change, 0.0f);
                            pa.setLeftIndent(change, fixpos + fIndention);
                        } else {
                            pa.setSpecialIndentType(change, 2);
                            float strate = ceilToMultiple(fixpos, defaultTab);
                            pa.setSpecialIndent(change, fIndention - (strate - fixpos));
                            pa.setLeftIndent(change, strate);
                        }
                    }
                    doc.setParagraphAttributes(view.getSelectionStart(), Math.max(1L, view.getSelectionEnd() - view.getSelectionStart()), change);
                    if (EditorHelper.isInputAllowed(view)) {
                        ActionLogger.logAction(view);
                    }
                    setRelayoutFlag(false);
                    view.commitEdit("自动套用格式");
                    view.refresh();
                    return;
                }
                if (!enter) {
                    ActionTarget.insertText("\t", view, true);
                    CommandRunner.runCommand(this.application, 12, true);
                    view.commitEdit("插入制表符");
                    if (EditorHelper.isInputAllowed(view)) {
                        ActionLogger.logAction(view);
                    }
                    return;
                }
                boolean backward = view.getCaret().isBackwardBias();
                LayoutNode row = LayoutUtils.findRow(view, start, backward);
                if (row == null) {
                    return;
                }
                boolean atRowStart = false;
                for (LayoutNode child = row.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child.getStartOffset(doc) == start && !backward) {
                        atRowStart = true;
                        break;
                    }
                }
                if (!atRowStart && !DocumentViewUtils.indentOnTab) {
                    short[] tabs = pa.getTabStops(ca);
                    long lineStart = range.getStartOffset(doc);
                    long lineEnd = range.getEndOffset(doc);
                    long[] start_end = view.getSelectionRanges();
                    TocBuilder tocManager = (TocBuilder) doc.getHandler(14);
                    CharInfo oneTocEntry = tocManager.findEntry(lineStart, lineEnd);
                    AttributeSet2 change = new AttributeSet2();
                    pa.setTabStops(change, new float[]{Float.MIN_VALUE});
                    if (start_end != null && start_end[0] == 1L && tabs != null && StyleUtil.countTabs(tabs) > 0 && oneTocEntry != null) {
                        long len = start_end[3] - start_end[2];
                        long pos = len > 0L ? len : 1L;
                        if (oneTocEntry.getStartOffset(doc) < start_end[2] && lineEnd == start_end[3] + 2L) {
                            doc.setParagraphAttributes(start_end[2], pos, change);
                        }
                    }
                    ActionTarget.insertText("\t", view, true);
                    CommandRunner.runCommand(this.application, 12, true);
                    view.commitEdit("插入制表符");
                    if (EditorHelper.isInputAllowed(view)) {
                        ActionLogger.logAction(view);
                    }
                    return;
                }
                // 0: no selection, 1: within the line, 2: within the paragraph, 3: past the paragraph
                int selMode = 0;
                if (start != end) {
                    if (end > LayoutUtils.getLineEndOffset(view, start, false)) {
                        if (end > doc.getParagraph(start).getEndOffset(doc)) {
                            selMode = 3;
                        } else {
                            selMode = 2;
                        }
                    } else {
                        selMode = 1;
                    }
                }
                if (selMode == 1) {
                    view.select(start, end - start);
                    shape.deSelectAll();
                }
                if (selMode == 3) {
                    AttributeSet2 change = new AttributeSet2();
                    float defaultTab = pa.getDefaultTabStop((CellRef) doc);
                    long pos2 = view.getSelectionStart();
                    long endPos = view.getSelectionEnd();
                    long limit = DocumentViewUtils.getParagraphLimit(doc, pos2);
                    CellRef firstAttrs = doc.getParagraph(pos2).getAttributes();
                    float firstLeft = pa.getLeftIndent(firstAttrs);
                    if (pa.isLeftIndentInChars(firstAttrs)) {
                        firstLeft *= dpFactor;
                    }
                    float moveto = ceilToMultiple(firstLeft, defaultTab) - firstLeft;
                    while (true) {
                        FtRangeAttr range2 = doc.getParagraph(pos2);
                        if (range2 != null) {
                            long lineStart = range2.getStartOffset(doc);
                            long paraEnd = range2.getEndOffset(doc);
                            CellRef attrs = range2.getAttributes();
                            int defIndentFlag = pa.getSpecialIndentType(attrs);
                            float left = pa.getLeftIndent(attrs);
                            if (pa.isLeftIndentInChars(attrs)) {
                                left *= dpFactor;
                            }
                            float marginpos = pa.getRightIndent(attrs);
                            if (pa.isRightIndentInChars(attrs)) {
                                marginpos *= dpFactor;
                            }
                            if (defIndentFlag == 0) {
                                if (left + moveto < computeFreeSpace(view, lineStart, marginpos)) {
                                    pa.setLeftIndent(change, left + moveto);
                                }
                            } else {
                                float freeSpace = computeFreeSpace(view, lineStart, marginpos);
                                float fIndention = pa.getSpecialIndent(attrs);
                                if (pa.isSpecialIndentInChars(ca)) {
                                    fIndention *= dpFactor;
                                }
                                if (left + fIndention + moveto < freeSpace) {
                                    pa.setLeftIndent(change, left + moveto);
                                } else if (fIndention > moveto) {
                                    pa.setLeftIndent(change, left + moveto);
                                    pa.setSpecialIndentType(change, defIndentFlag);
                                    pa.setSpecialIndent(change, fIndention - moveto);
                                } else if (fIndention == moveto) {
                                    pa.setLeftIndent(change, left + moveto);
                                    pa.setSpecialIndentType(change, 0);
                                    pa.setSpecialIndent(change, 0.0f);
                                }
                            }
                            doc.setParagraphAttributes(lineStart, 1L, change);
                            if (paraEnd < endPos && paraEnd < limit) {
                                pos2 = paraEnd;
                                continue;
                            }
                        }
                        setRelayoutFlag(true);
                        break;
                    }
                } else if (!EditorHelper.isProtected(doc)) {
                    int indentFlag = pa.getSpecialIndentType(ca);
                    float fIndention = pa.getSpecialIndent(ca);
                    if (pa.isSpecialIndentInChars(ca)) {
                        fIndention *= dpFactor;
                    }
                    float defaultTab = pa.getDefaultTabStop((CellRef) doc);
                    AttributeSet2 change = new AttributeSet2();
                    float fixpos = pa.getLeftIndent(ca);
                    if (pa.isLeftIndentInChars(ca)) {
                        fixpos *= dpFactor;
                    }
                    float marginpos = pa.getRightIndent(ca);
                    if (pa.isRightIndentInChars(ca)) {
                        marginpos *= dpFactor;
                    }
                    if (indentFlag == 0) {
                        float freeSpace = computeFreeSpace(view, start, marginpos);
                        if (ceilToMultiple(fixpos, defaultTab) < freeSpace) {
                            pa.setLeftIndent(change, ceilToMultiple(fixpos, defaultTab));
                        }
                    } else {
                        float strate = ceilToMultiple(fixpos, defaultTab);
                        if (strate > fixpos + fIndention) {
                            pa.setLeftIndent(change, fixpos + fIndention);
                            pa.setSpecialIndentType(change, 0);
                            pa.setSpecialIndent(change, 0.0f);
                        } else {
                            pa.setLeftIndent(change, strate);
                            pa.setSpecialIndentType(change, indentFlag);
                            pa.setSpecialIndent(change, fIndention - (strate - fixpos));
                        }
                    }
                    setRelayoutFlag(true);
                    doc.setParagraphAttributes(view.getSelectionStart(), Math.max(1L, view.getSelectionEnd() - view.getSelectionStart()), change);
                    view.refresh();
                    LayoutNode lineNode = LayoutUtils.findLine(view, view.getSelectionStart(), false);
                    view.getCaret().setDot(lineNode.getStartOffset(doc));
                }
                CaretState caret = view.getCaret();
                if (selMode == 1) {
                    caret.setKeepSelection(true);
                    caret.setVisible(false);
                    view.refresh();
                    caret.reset();
                    LayoutNode node = LayoutUtils.findRow(view, ((ParagraphElement) doc.getParagraph(start)).getStartOffset(doc), false).getFirstChild();
                    LayoutNode lNode = node.getNextSibling();
                    if (lNode == null) {
                        lNode = node;
                    }
                    caret.setPosition(lNode.getStartOffset(doc), false);
                    caret.setVisible(true);
                    Rectangle cellRect = view.getTextView().modelToView(caret.getDot(), caret.isBackwardBias());
                    if (cellRect != null) {
                        caret.setMagicPosition(new Point(cellRect.x, cellRect.y));
                    }
                }
                view.commitEdit("自动套用格式");
                if (EditorHelper.isInputAllowed(view)) {
                    ActionLogger.logAction(view);
                }
                return;
            }
            ActionTarget.insertText("\t", view, true);
            view.commitEdit("插入制表符");
            if (EditorHelper.isInputAllowed(view)) {
                ActionLogger.logAction(view);
            }
            return;
        } finally {
            if (smart) {
                doc.setEventsEnabled(forceBypass);
            }
        }
    }
}
