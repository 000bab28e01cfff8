package app.editor.input;

import emo.interfaces.graphics.ISolidObject;
import emo.system.ActionManager;
import app.doc.util.EditorHelper;
import app.doc.util.ShapeStateHandler;
import app.doc.util.TextEditor;
import app.border2.PGTableUtil;
import app.layout.align.BorderApplier;
import app.barcode.ShapeLayoutUtil;
import app.doc.layout.DocumentHelper2;
import g.a9.e.fieldformat.FieldHandler;
import g.a9.e.fieldformat.TableEditUtil;
import app.ui.paragraph.RulerController;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.text.model.object.JalsaLioData;
import app.format2.PictureObject;

public class InkToolbarState extends ShapeStateHandler {

    @Override
    public void updateSelectionState(int yIsPage, TextEditor textEditor) {
        boolean editable = false;
        boolean permitted = false;

        ActionManager am = mainControl.getActionManager();
        am.setState(170, yIsPage > 0 ? 1 : 0);

        if (this.selectionState == yIsPage) {
            return;
        }
        this.selectionState = yIsPage;

        if (yIsPage == 0) {
            am.andStatus(-536870913);
            editable = true;
            if (!PGTableUtil.isActive(mainControl)) {
                BorderApplier.setBorderFlags(mainControl, true);
            }
        }
        else {
            DocumentModel doc = textEditor.getDocument();
            if (yIsPage == 3) {
                am.orStatusChars("",
                        536870912);
                am.orStatusChars("",
                        536870912);
                boolean bgOrIsFieldHw2 = yIsPage == 3
                        && textEditor.isFieldHw();
                if (bgOrIsFieldHw2) {
                    am.setEnabledState(170, 536870912);
                    am.setEnabledState(526, -536870913);
                    am.setEnabledState(527, -536870913);
                    am.setEnabledState(360, -536870913);
                    am.setEnabledState(366, -536870913);
                    am.setEnabledState(367, -536870913);
                    am.setEnabledState(529, -536870913);
                }
                if (textEditor.getTimeStamp() != -1L
                        && DocumentHelper2.hasFieldsIn(doc, textEditor.getTimeStamp(), textEditor.getTimeStamp())) {
                    FieldHandler fieldManager2 = (FieldHandler) doc.getHandler(24);
                    Object field2 = fieldManager2.getFieldAt(doc, textEditor.getCaret().getPosition());
                    if (field2 != null) {
                        if (SelectionUtil.hitTestCaret(textEditor)) {
                            am.setCheckStatus(21, -536870913);
                            am.setCheckStatus(20, -536870913);
                        }
                        am.setCheckStatus(22, -536870913);
                        am.setCheckStatus(339, -536870913);
                        am.setCheckStatus(24, -536870913);
                    }
                }
                am.setEnabledState(1009, 536870912);
                am.setEnabledState(824, 536870912);
                am.setEnabledState(825, 536870912);
                am.setEnabledState(189, 536870912);
                am.setEnabledState(187, 536870912);
                am.setEnabledState(188, 536870912);
            }
            else if (yIsPage == 2) {
                am.andStatus(-536870913);
                editable = SelectionUtil.canModifySelection(textEditor, yIsPage);
                if (editable) {
                    am.orStatusChars("",
                            536870912);
                    long[] selectedRanges = textEditor.getSelectedRanges();
                    long[] runRanges = selectedRanges.clone();
                    int rangeCount = (int) selectedRanges[0];
                    // Widen each selected range to the runs it touches
                    for (int ii = 1; ii <= rangeCount; ++ii) {
                        long startPosition = selectedRanges[ii * 2];
                        long endPosition = selectedRanges[ii * 2 + 1];
                        TextRun run = doc.getRunAt(startPosition);
                        long runStart = run.getStart(doc);
                        long runEnd = run.getEnd(doc);
                        if (runEnd < endPosition) {
                            run = doc.getRunAt(endPosition - 1L);
                            runEnd = run.getEnd(doc);
                        }
                        runRanges[ii * 2] = runStart;
                        runRanges[ii * 2 + 1] = runEnd;
                    }
                    long docStart = doc.getStartOffset(0L);
                    long docEnd = doc.getStartOffset(0L);
                    long[] documentRange = new long[] { 1L, 0L, docEnd, docStart };
                    boolean specialCaretPosition = EditorHelper.isSpecialMarker(textEditor.getCaret().getPosition());
                    ISolidObject sole = SelectionUtil.findSelectedObjectAt(textEditor,
                            textEditor.getCaret().getPosition());
                    if (sole == null) {
                        sole = SelectionUtil.getFirstSelectedObject(textEditor);
                    }
                    boolean inRange = false;
                    if ((sole != null)
                            && (sole.getDataByPointer() instanceof TextContent)) {
                        long position = ShapeLayoutUtil.getPositionOf(doc, sole);
                        inRange = FormulaNode.containsRange(textEditor, position, position);
                    }
                    if (sole != null
                            && (!specialCaretPosition
                            || !inRange)) {
                        if (sole.getDataByPointer() instanceof JalsaLioData) {
                            am.setEnabledState(322, 536870912);
                            am.setEnabledState(515, 536870912);
                            am.setEnabledState(151, 536870912);
                            am.setEnabledState(830, 536870912);
                            am.setEnabledState(369, 536870912);
                            am.setEnabledState(368, 536870912);
                            am.setEnabledState(367, 536870912);
                            am.setEnabledState(366, 536870912);
                            am.setEnabledState(320, 536870912);
                            am.setEnabledState(1132, 536870912);
                            am.setEnabledState(1096, 536870912);
                            am.setEnabledState(691, 536870912);
                            am.setEnabledState(357, 536870912);
                            am.setEnabledState(361, 536870912);
                            am.setEnabledState(364, 536870912);
                            am.setEnabledState(1015, 536870912);
                        }
                    }
                    permitted = SelectionUtil.isOperationPermitted(textEditor,
                            yIsPage, runRanges);
                    boolean lockFlag = mainControl.getView().isLocked() || permitted;
                    this.setLockedFlags(lockFlag);
                    boolean wholeDocPermitted = SelectionUtil.isOperationPermitted(textEditor,
                            yIsPage, (long[]) documentRange);
                    this.setHiddenFlags(wholeDocPermitted);
                }
                else {
                    am.setEnabledState(1009, 536870912);
                    am.orStatusChars("",
                            536870912);
                    am.setCheckStatus(82, -536870913);
                    am.setEnabledState(824, 536870912);
                    am.setEnabledState(825, 536870912);
                    am.setEnabledState(962, 536870912);
                    am.setEnabledState(964, 536870912);
                    am.setEnabledState(1011, 536870912);
                }
                am.setEnabledState(-80, 536870912);
                am.setEnabledState(-81, 536870912);
                am.setEnabledState(346, 536870912);
                am.setEnabledState(347, 536870912);
                am.setEnabledState(962, 536870912);
                am.setEnabledState(964, 536870912);
            }
            else if (yIsPage == 6 || yIsPage == 7) {
                am.andStatus(-536870913);
                am.setEnabledState(895, 536870912);
                am.setEnabledState(361, 536870912);
                am.setEnabledState(120, 536870912);
                editable = SelectionUtil.canModifySelection(textEditor, yIsPage);
                if (editable) {
                    am.orStatusChars("",
                            536870912);
                    long[] selectedRanges = textEditor.getSelectedRanges();
                    long[] runRanges = selectedRanges.clone();
                    long[] firstCharRanges = selectedRanges.clone();
                    int rangeCount = (int) selectedRanges[0];
                    // Widen each selected range to the runs it touches and keep the first character of each
                    for (int ii = 1; ii <= rangeCount; ++ii) {
                        long startPosition = selectedRanges[ii * 2];
                        long endPosition = selectedRanges[ii * 2 + 1];
                        TextRun run = doc.getRunAt(startPosition);
                        long runStart = run.getStart(doc);
                        long runEnd = run.getEnd(doc);
                        if (runEnd < endPosition) {
                            run = doc.getRunAt(endPosition - 1L);
                            runEnd = run.getEnd(doc);
                        }
                        runRanges[ii * 2] = runStart;
                        runRanges[ii * 2 + 1] = runEnd;
                        firstCharRanges[ii * 2] = runStart;
                        firstCharRanges[ii * 2 + 1] = runStart + 1L;
                    }
                    long docStart = doc.getStartOffset(0L);
                    long docEnd = doc.getEndOffset(0L);
                    long[] documentRange = new long[] { 1L, 0L, docEnd, docStart };
                    boolean specialCaretPosition = EditorHelper.isSpecialMarker(textEditor.getCaret().getPosition());
                    ISolidObject sole = SelectionUtil.findSelectedObjectAt(textEditor,
                            textEditor.getCaret().getPosition());
                    if (sole == null) {
                        sole = SelectionUtil.getFirstSelectedObject(textEditor);
                    }
                    boolean inRange = false;
                    if (sole != null) {
                        long position = ShapeLayoutUtil.getPositionOf(doc, sole);
                        inRange = FormulaNode.containsRange(textEditor, position, position);
                    }
                    if (sole != null
                            && !specialCaretPosition
                            && !inRange) {
                        if (sole.getDataByPointer() instanceof JalsaLioData) {
                            am.setEnabledState(515, 536870912);
                            am.setEnabledState(151, 536870912);
                            am.setEnabledState(830, 536870912);
                            am.setEnabledState(369, 536870912);
                            am.setEnabledState(368, 536870912);
                            am.setEnabledState(367, 536870912);
                            am.setEnabledState(366, 536870912);
                            am.setEnabledState(320, 536870912);
                            am.setEnabledState(1132, 536870912);
                            am.setEnabledState(1096, 536870912);
                            am.setEnabledState(691, 536870912);
                            if (!(sole.getDataByPointer() instanceof PictureObject)) {
                                am.setEnabledState(357, 536870912);
                            }
                            am.setEnabledState(361, 536870912);
                            am.setEnabledState(364, 536870912);
                            am.setEnabledState(1015, 536870912);
                        }
                    } else if (sole != null
                            && inRange
                            && sole.getDataByPointer() == null) {
                        am.setEnabledState(564, -536870913);
                    }
                    permitted = SelectionUtil.isOperationPermitted(textEditor,
                            yIsPage, runRanges);
                    boolean lockFlag = mainControl.getView().isLocked() || permitted;
                    this.setLockedFlags(lockFlag);
                    boolean wholeDocPermitted = SelectionUtil.isOperationPermitted(textEditor,
                            yIsPage, documentRange);
                    this.setHiddenFlags(wholeDocPermitted);
                    boolean firstCharPermitted = SelectionUtil.isOperationPermitted(textEditor,
                            yIsPage, firstCharRanges);
                    if (firstCharPermitted) {
                        am.setEnabledState(158, -536870913);
                    }
                    else {
                        am.setEnabledState(158, 536870912);
                    }
                }
                else {
                    am.setEnabledState(-80, 536870912);
                    am.setEnabledState(-81, 536870912);
                    am.setEnabledState(346, 536870912);
                    am.setEnabledState(347, 536870912);
                    am.setEnabledState(1009, 536870912);
                    am.orStatusChars("",
                            536870912);
                    am.setEnabledState(962, 536870912);
                    am.setEnabledState(964, 536870912);
                    am.setEnabledState(114, yIsPage == 2 ? -536870913 : 536870912);
                    am.setEnabledState(392, yIsPage == 2 ? -536870913 : 536870912);
                    am.setEnabledState(393, yIsPage == 2 ? -536870913 : 536870912);
                    am.setEnabledState(997, yIsPage == 2 ? -536870913 : 536870912);
                    am.setEnabledState(1011, 536870912);
                    am.setEnabledState(1010, 536870912);
                    am.setEnabledState(902, 536870912);
                    am.setEnabledState(909, 536870912);
                    am.setEnabledState(913, 536870912);
                    am.setEnabledState(914, 536870912);
                    am.setEnabledState(915, 536870912);
                    am.setEnabledState(896, 536870912);
                    am.setEnabledState(897, 536870912);
                    am.setEnabledState(898, 536870912);
                    am.setEnabledState(899, 536870912);
                    am.setEnabledState(900, 536870912);
                }

                RulerController helper = textEditor.getPopupHelper();
                if (helper.active && !permitted) {
                    helper.deactivate();
                }

                am.setEnabledState(864, permitted ? -536870913 : 536870912);
                if (!helper.active) {
                    boolean isSelected = am.isSelected(864);
                    textEditor.setFloatingBarVisible(permitted && isSelected, false);
                }
                am.setEnabledState(824, 536870912);
                am.setEnabledState(825, 536870912);
                am.setEnabledState(962, 536870912);
                am.setEnabledState(964, 536870912);
            }
            else if (yIsPage == 1) {
                am.orStatusChars("",
                        536870912);
                editable = true;
            }
            else if (yIsPage == 4) {
                boolean isInTable = TableEditUtil.isInTable(textEditor.getDocument(), textEditor.getSelectionStart());
                if (isInTable) {
                    am.orStatusChars("", 536870912);
                    am.orStatusChars("", 536870912);
                    am.setEnabledState(824, 536870912);
                    am.setEnabledState(825, 536870912);
                }
                else {
                    am.andStatus(-536870913);
                    editable = true;
                    BorderApplier.setBorderFlags(mainControl, false);
                }
            }
            else if (yIsPage == 5) {
                am.setEnabledState(824, 536870912);
                am.setEnabledState(825, 536870912);
            }
            am.setEnabledState(856, 536870912);
            am.setEnabledState(857, 536870912);
        }

        am.setEnabled3(-44, yIsPage != 4);
        am.setEnabled3(852, yIsPage != 4
                && yIsPage != 3);
        boolean val = editable;
        am.setEnabled3(23, val);
        am.setEnabled3(-30, val);
        am.setEnabled3(681, yIsPage == 0);
        am.setEnabled3(940, yIsPage == 0);
        boolean isContent = yIsPage == 3 || yIsPage == 6 || yIsPage == 7;
        am.setEnabled3(-36, !isContent);
        am.setEnabled3(-37, !isContent);
        am.setEnabled3(-35, !isContent);
        am.setEnabled3(-29, !isContent);

        am.setEnabled3(-65, val);
        am.setEnabled3(894, val);
        am.setEnabled3(-16, val);
        if (yIsPage > 0) {
            am.setEnabledState(793, 536870912);
        }
        am.setEnabled3(667, val);
        am.setEnabled3(677, val);

        if (textEditor.getObjectSelection().getSelectedObjects(2) == null) {
            return;
        }

        am.setEnabled3(564, val);
        am.setEnabled3(668, val);
        am.setEnabled3(669, val);
        am.setEnabled3(670, val);
        am.setEnabled3(670, val);
        am.setEnabled3(671, val);
        am.setEnabled3(672, val);
        am.setEnabled3(673, val);
        am.setEnabled3(674, val);
        am.setEnabled3(675, val);
        am.setEnabled3(676, val);
    }

}
