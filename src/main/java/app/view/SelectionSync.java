package app.view;

import emo.ebeans.taskpane.ITaskPanel;
import app.jalsalio.JalsaLioData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext2;

import app.comment.RevisionPanel;
import app.comment.nav.CommentSorter;
import app.doc.util.ActionContext;
import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.editor.input.SelectionUtil;
import app.layout.comment.CommentLayout;
import app.doc.model.DocumentModel;

public class SelectionSync {
    // Guards against re-entrant synchronisation between the views.
    public static boolean busy = false;

    public static void syncSelection(ActionContext docView, AppContext2 appContext) {
        int sourceId = docView.getViewType();
        if (docView instanceof ZoomView && !busy) {
            busy = true;
            TextEditor activeView = EditorHelper.getActiveEditor(docView.getMainControl());
            long mainStart = docView.getCaret().getDot();
            long endPosition = docView.getCaret().getMark();
            FrameLayoutPanel layer = ((ZoomView)docView).getLayer();
            FrameBlock highLightItem = RowLayout.getInstance().findBlockAtCaret(docView, mainStart, layer);
            if (highLightItem != null) {
                ((CommentLayout)docView.getDocument().getHandler(22)).setHighlight(highLightItem);
            }
            long zoomPage = SelectionUtil.getHighWord(mainStart);
            long mainPage = SelectionUtil.getHighWord(activeView.getCaret().getDot());
            activeView.setFieldFlag(true);
            if (zoomPage == mainPage) {
                IShapeMediator shapeMediator = activeView.getShapeMediator();
                if (shapeMediator != null) {
                    ISolidObject[] selectedObjects = shapeMediator.getSelectedObjects();
                    if (selectedObjects != null) {
                        ShapeView shapeView = shapeMediator.getView();
                        if (shapeView != null) {
                            if (!shapeView.isEditing()) {
                                shapeMediator.deSelectAll();
                            } else {
                                ISolidObject editShape = shapeMediator.getEditObject();
                                if (editShape != null && editShape != selectedObjects[0]) {
                                    shapeMediator.deSelectAll();
                                    editShape.setSelected(shapeView, true);
                                    shapeMediator.getView().beginEdit(editShape);
                                }
                            }
                        }
                    }
                }
                activeView.getCaret().setPosition(endPosition);
                if (mainStart != endPosition) {
                    activeView.getCaret().moveDot(mainStart);
                }
            } else {
                SelectionUtil.selectCellAndEdit(true, activeView, activeView.getCaret().getDot(), endPosition, mainStart, docView.getCaret().isExtending(), true, false);
            }
            busy = false;
        } else if (EditorHelper.isGroupG(sourceId) && !busy) {
            ActionContext docController2;
            busy = true;
            ITaskPanel taskPanel = appContext.navPanel.getTaskPanel(4112);
            if (taskPanel != null && taskPanel instanceof RevisionPanel && (docController2 = ((RevisionPanel)taskPanel).getView()) != null) {
                docController2.getCaret().resetSelection();
                docController2.getCaret().setPosition(docView.getCaret().getDot());
                FrameLayoutPanel targetLayer = ((ZoomView)docController2).getLayer();
                FrameBlock targetHighLight = RowLayout.getInstance().findBlockAtCaret(docController2, docView.getCaret().getDot(), targetLayer);
                float viewScale2 = docController2.getZoomFactor();
                if (targetHighLight == null) {
                    CommentSorter commentSorter = (CommentSorter)docView.getDocument().getHandler(3);
                    int n = commentSorter.getCount();
                    DocumentModel model = docView.getDocument();
                    long sourcePos = docView.getCaret().getDot();
                    int index = 0;
                    // Falls back to the comment whose range holds the source position.
                    while (index < n) {
                        ISolidObject comment = commentSorter.getObject(index);
                        long comStart2 = model.getPosition(comment.getWpCommentStart());
                        long comEnd2 = model.getPosition(comment.getWpCommentEnd());
                        if (comStart2 > comEnd2) {
                            long swap = comStart2;
                            comStart2 = comEnd2;
                            comEnd2 = swap;
                        }
                        if (sourcePos >= comStart2 && sourcePos <= comEnd2) {
                            if (comment.getDataByPointer() instanceof JalsaLioData) {
                                JalsaLioData jalsaLioData = (JalsaLioData)comment.getDataByPointer();
                                long location = jalsaLioData.getStartOffset();
                                String tabString = jalsaLioData.getContentText();
                                int ys = tabString.indexOf(String.valueOf('\u0007'));
                                FrameBlock targetJalsaLioBlock = RowLayout.getInstance().findBlockAtCaret(docController2, location + (long)ys + 1L, targetLayer);
                                if (targetJalsaLioBlock != null) {
                                    ((CommentLayout)docController2.getDocument().getHandler(22)).setHighlight(targetJalsaLioBlock);
                                    docController2.scrollTo(0, (int)((targetJalsaLioBlock.getY() - 12.0f) * viewScale2));
                                }
                            }
                            break;
                        }
                        ++index;
                    }
                } else {
                    ((CommentLayout)docController2.getDocument().getHandler(22)).setHighlight(targetHighLight);
                    docController2.scrollTo(0, (int)((targetHighLight.getY() - 12.0f) * viewScale2));
                }
            }
            busy = false;
        }
    }

    public static void selectRange(ActionContext docView, FrameBlock highLight) {
        if (highLight == null) {
            return;
        }
        DocumentModel docOwnerModel = docView.getDocument();
        if (highLight.getType() != 1 && highLight.getType() != 2 && highLight.getType() != 0) {
            busy = true;
            ((CommentLayout)docView.getDocument().getHandler(22)).setHighlight(highLight);
            TextEditor activeView = EditorHelper.getActiveEditor(docView.getMainControl());
            long toStart = highLight.getStart(docOwnerModel);
            long toEnd = highLight.getEnd(docOwnerModel);
            long toPage = SelectionUtil.getHighWord(toStart);
            long mainPage = SelectionUtil.getHighWord(activeView.getCaret().getDot());
            activeView.setFieldFlag(true);
            if (toPage == mainPage) {
                activeView.getCaret().setPosition(toStart);
                if (toStart != toEnd) {
                    activeView.getCaret().moveDot(toEnd);
                }
            } else {
                SelectionUtil.selectCellAndEdit(true, activeView, activeView.getCaret().getDot(), toStart, toEnd, true, false, false);
            }
            ((CommentLayout)docOwnerModel.getHandler(22)).clearSelection();
            docView.repaint();
            busy = false;
        } else {
            long toStart = highLight.getStart(docView.getDocument());
            docView.getCaret().setPosition(toStart);
        }
    }
}
