package app.slide.view;

import app.attrs.AttributeSet2;
import app.chart.style.PlaySettings;
import app.clipboard.SelectionEvent;
import app.command2.AnimationEdit;
import app.command2.EditCommandBase;
import app.command2.PropertyChangeAction;
import app.doc.menu.AnimationUtil;
import app.doc.model.TextDocument;
import app.doc.model.TextRun;
import app.doc.util.TextEditor;
import app.editor.input.StyleDefaults;
import app.editor.input.TextContent;
import app.imagecache.DocumentModel;
import app.layout4.JalsaLioUtil;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextFormatUtils;
import app.shape.edit.ShapeController;
import app.sheet.edit5.AttrApplier;
import app.sheet.edit5.TextLayouts;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.layout.SheetModel;
import app.transition.AnimationUtils;
import animation.effect.AnimationEffect;
import emo.page.taskpane.CustomAnimationPane;
import emo.system.DragDropHandler;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import game.commonkit.AttrStyleApplier;
import game.commonkit.CellAttributes3;
import game.commonkit.DlgUtility;
import game.commonkit.ShapeObjectUtils;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.util.Vector;

/**
 * 多媒体演示编辑器编辑管理器
 */
public final class EditMediator extends ShapeController implements PropertyChangeListener {

    private DocumentModel document;
    /**
     * Line indexes to animate. Null means sources are animated as whole objects.
     */
    private int[] selectedColumns;
    private boolean inserting;
    /**
     * When true, addAnimation skips delAction.
     */
    private boolean keepPath;

    /**
     * 添加动画效果。
     */
    public void addAnimation(ISolidObject[] objSrcs, ISolidObject objDest) {
        // A single source of object type 20 is enough to switch the whole call to editing the
        // existing motion path.
        boolean motionExist = false;
        if (objSrcs != null) {
            for (ISolidObject objSrc : objSrcs) {
                if (objSrc.getObjectType() == 20) {
                    motionExist = true;
                    break;
                }
            }
        }

        CustomAnimationPane comp = AnimationUtil.getAnimationPane(application);
        SheetModel model = document.getSheet();


        if (objSrcs != null && !motionExist) {  //不存在路径动画
            CompoundEdit undo = new CompoundEdit();
            DoorData dataTable = objDest.getCellObjectSheet();
            AnimationItemList list = document.getSheet().getBindings();
            AnimationScheme scheme = list.getScheme();
            AnimationEffect effect = null;
            // Local copy of the field, read once for the rest of the call.
            int[] selectedColumns = this.selectedColumns;
            AnimationEdit animationEdit = new AnimationEdit(list, document, 1);
            // The scheme's ids and steps are captured before any change. commit records them again
            // afterwards, so the edit holds both the old and the new state.
            animationEdit.setup(scheme.getIds(), scheme.getSteps());

            Vector<AnimationEffect> effectV = new Vector<>();
            Vector<ISolidObject> vectObjects = new Vector<>();

            // Unless a path is being added or keepPath is set, delAction is called with the same
            // compound undo that later holds the animation edit. addPath is a one-shot flag,
            // cleared right after, so the next call goes through delAction again unless the flag
            // is set anew.
            if (!CustomAnimationPane.addPath && !keepPath) {
                comp.delAction(undo);
            }
            CustomAnimationPane.addPath = false;
            // A null selectedColumns means every source is animated as a whole. Otherwise only the
            // listed lines of the first source are animated, and the other sources are not used.
            if (selectedColumns == null) {
                int iteratorCount = objSrcs.length;
                for (int i = 0; i < iteratorCount; i++) {
                    int nLastAnimationLayer = AnimationUtils.getMaxAnimationLayer(model); //获取当前SheetModel中最大的动画层级值
                    ISolidObject objSrc = objSrcs[i];
                    vectObjects.add(objSrc);

                    if (ShapeUtil.isTitleType(objSrc.getPlaceHolderType())) {  //标题
                        AnimationEffect effect1 = new AnimationEffect();
                        effect1.setDocument(dataTable);
                        effect1.setMaxCount(0);
                        effect1.setTargetIndex(-1);
                        if (i > 0) {
                            // The first target reuses the objDest passed in. Every later target is
                            // a clone appended at the end of dataTable, with its column number
                            // reset to -1, before it is linked as an animation path.
                            objDest = (ISolidObject) objDest.clone(dataTable, dataTable, dataTable.size(), false);
                            objDest.setColumnNumber(-1);
                        }
                        objSrc.addAnimationPath(objDest);
                        effect1.setSourceId(objDest.getColumnNumber());
                        effect1.setFlagBits16384(objSrc.getObjectID());
                        effect1.setTiming(2);
                        effect1.setFlag16578(nLastAnimationLayer);
                        animationEdit.recordTarget(objDest);
                        effect1.setEffectTypeAndId(3, 64);
                        scheme.putEffect(objSrc.getObjectID(), effect1);
                        effectV.add(effect1);
                        vectObjects.add(objDest);
                    } else if (ShapeUtil.isBodyPlaceholder(objSrc) || ShapeUtil.isSpecialText(objSrc.getPlaceHolderType())) { //文本占位符
                        boolean path = false;
                        AttrTable table = objSrc.getShareAttLib();
                        int attributeRowId = objSrc.getFillAttRow();
                        if (CellAttributes3.isFlag(table, attributeRowId, objSrc.getFillAttLib()) || CellAttributes3.isFlag(table, attributeRowId, objSrc.getLineOtherLib())) {
                            AnimationEffect effect2 = new AnimationEffect(dataTable);
                            if (i > 0) {
                                objDest = (ISolidObject) objDest.clone(dataTable, dataTable, dataTable.size(), false);
                                objDest.setColumnNumber(-1);
                            }
                            path = true;
                            objSrc.addAnimationPath(objDest);
                            IBaseShape shape = objDest.getShapeByPointer();
                            shape.setPath(toPathString(shape.getShape()));
                            animationEdit.recordTarget(objDest);
                            effect2.setMaxCount(-1);
                            effect2.setTargetIndex(-1);
                            effect2.setSourceId(objDest.getColumnNumber());
                            effect2.setFlagBits16384(objSrc.getObjectID());
                            effect2.setEffectTypeAndId(3, 64);
                            effect2.setTiming(2);
                            effect2.setFlag16578(nLastAnimationLayer);
                            alignToTextAnchor(objSrc, objDest, effect2);
                            scheme.putEffect(objSrc.getObjectID(), effect2);

                            effectV.add(effect2);
                        }
                        int lineCount = TextLayouts.getLineCount(objSrc);
                        for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
                            AnimationEffect effect21 = new AnimationEffect();
                            String line = TextLayouts.getLineText(objSrc, lineIndex); //获取objSrc中第lineIndex行的文本
                            // Null lines are skipped, and so is a one-character line when the
                            // object has content. Every other line gets its own effect, keyed by
                            // lineIndex with maxCount 2.
                            if (line != null && (line.length() != 1 || !objSrc.hasContent())) {
                                // Once a fill or line effect or an earlier line has taken a
                                // target, path is true, so each further line gets its own clone.
                                // Only the first target of the first source is objDest itself.
                                if (path || i > 0) {
                                    objDest = (ISolidObject) objDest.clone(dataTable, dataTable, dataTable.size(), false);
                                    objDest.setColumnNumber(-1);
                                }
                                objSrc.addAnimationPath(objDest);
                                // The path string is set only on the first target made for this
                                // source. Later line targets are cloned from it.
                                if (!path) {
                                    IBaseShape shape = objDest.getShapeByPointer();
                                    shape.setPath(toPathString(shape.getShape()));
                                }
                                path = true;
                                animationEdit.recordTarget(objDest);
                                effect21.setDocument(dataTable);
                                effect21.setMaxCount(2);
                                effect21.setTargetIndex(lineIndex);
                                effect21.setSourceId(objDest.getColumnNumber());
                                alignToTextAnchor(objSrc, objDest, effect21);
                                effect21.setFlagBits16384(objSrc.getObjectID());
                                effect21.setEffectTypeAndId(3, 64);
                                effect21.setTiming(2);
                                effect21.setFlag16578(nLastAnimationLayer);
                                scheme.putEffect(objSrc.getObjectID(), effect21);
                                effectV.add(effect21);
                                vectObjects.add(objDest);
                            }
                        }
                    }
                    else if (objSrc.isJalsaLio()) {

                        // The short sleep before reading the clock makes successive smart-art
                        // sources in this loop likely to read different millisecond values. The
                        // value is stored as an int, so only its low 32 bits are kept, and every
                        // effect made for one source shares it.
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException ex) {
                        }
                        long time = System.currentTimeMillis();
                        boolean find = false;
                        int stepCount = 0;
                        if (!find && scheme != null) {
                            int count = scheme.getCount();
                            for (int i22 = 0; i22 < count; i22++) {
                                int k = scheme.getEffect(i22).getFlagBits16384();
                                stepCount = scheme.getEffect(i22).getStepCount();
                                ISolidObject child[] = objSrc.getDirectChild();
                                if (child != null) {
                                    int size = child.length;
                                    for (int j = 0; j < size; j++) {
                                        if (!find) {
                                            find = child[j].getObjectID() == k;
                                            break;
                                        }
                                    }
                                }

                            }
                        }

                        if (find) {

                            boolean isOne = true;
                            ISolidObject jalsaLio = JalsaLioUtil.jalsaLioOf(objSrc);
                            Vector v = comp.getJalsalioAllObject(jalsaLio);
                            int size = v.size();
                            for (int m = 0; m < size; m++) {
                                // Each smart-art item gets its own target. Only item 0 of the
                                // first source reuses objDest.
                                if (i > 0 || m > 0) {
                                    objDest = (ISolidObject) objDest.clone(dataTable, dataTable, dataTable.size(), false);
                                    objDest.setColumnNumber(-1);
                                }
                                ISolidObject po = (ISolidObject) v.get(m);
                                jalsaLio.addAnimationPath(objDest);
                                IBaseShape shape = objDest.getShapeByPointer();
                                shape.setPath(toPathString(shape.getShape()));
                                animationEdit.recordTarget(objDest);
                                AnimationEffect effect22 = new AnimationEffect();
                                effect22.setDocument(dataTable);
                                effect22.setTargetIndex(-1);
                                effect22.setSourceId(objDest.getColumnNumber());
                                alignToTextAnchor(jalsaLio, objDest, effect22);
                                effect22.setFlagBits16384(po.getObjectID());
                                effect22.setEffectTypeAndId(3, 64);
                                effect22.setTiming(2);
                                int animation_type = 0;

                                // Direction for each item depends on stepCount. A value of 1 gives
                                // 0 to the first item and 1 to the rest. A value of 3 does the
                                // same, except that the first item with relation 2 also gets 0. A
                                // value of 5 gives 0 to the first two items. Values of 4, 6 and
                                // any other value give 0. A value of 2 is left to
                                // getAnimationSubtype.
                                if (stepCount == 1) {
                                    animation_type = m == 0 ? 0 : 1;
                                } else if (stepCount == 2) {
                                    animation_type = AnimationUtils.getAnimationSubtype(jalsaLio, JalsaLioUtil.relationOf(po), m, false);
                                } else if (stepCount == 3) {
                                    if (m == 0) {
                                        animation_type = 0;
                                    } else {
                                        int relation = JalsaLioUtil.relationOf(po);
                                        if (isOne && relation == 2) {
                                            animation_type = 0;
                                            isOne = false;
                                        } else {
                                            animation_type = 1;
                                        }
                                    }
                                } else if (stepCount == 4) {
                                    animation_type = 0;
                                } else if (stepCount == 5) {
                                    animation_type = !(m == 0 || m == 1) ? 1 : 0;
                                } else if (stepCount == 6) {
                                    animation_type = 0;
                                }

                                effect22.setDirection(animation_type);
                                effect22.setMaxCount(0);
                                effect22.setStepCount(stepCount);
                                effect22.setFlag16575((int) time);
                                effect22.setSplitMode(0);
                                scheme.putEffect(po.getObjectID(), effect22);
                                effectV.add(effect22);
                                vectObjects.add(objDest);
                            }
                        } else {
                            if (i > 0) {
                                objDest = (ISolidObject) objDest.clone(dataTable, dataTable, dataTable.size(), false);
                                objDest.setColumnNumber(-1);
                            }
                            objSrc.addAnimationPath(objDest);
                            IBaseShape shape = objDest.getShapeByPointer();
                            shape.setPath(toPathString(shape.getShape()));
                            animationEdit.recordTarget(objDest);
                            AnimationEffect effect22 = new AnimationEffect();
                            effect22.setDocument(dataTable);
                            effect22.setTargetIndex(-1);
                            effect22.setSourceId(objDest.getColumnNumber());
                            effect22.setFlagBits16384(objSrc.getObjectID());
                            effect22.setEffectTypeAndId(3, 64);
                            effect22.setTiming(2);
                            // Without a matching scheme entry, the first source gets direction 0
                            // and every later source gets 1.
                            effect22.setDirection(i == 0 ? 0 : 1);
                            effect22.setMaxCount(0);
                            effect22.setStepCount(0);
                            effect22.setFlag16575((int) time);
                            effect22.setSplitMode(0);
                            scheme.putEffect(objSrc.getObjectID(), effect22);
                            effectV.add(effect22);
                            vectObjects.add(objDest);
                        }

                    } else {
                        if (i > 0) {
                            objDest = (ISolidObject) objDest.clone(dataTable, dataTable, dataTable.size(), false);
                            objDest.setColumnNumber(-1);
                        }
                        objSrc.addAnimationPath(objDest);
                        IBaseShape shape = objDest.getShapeByPointer();
                        shape.setPath(toPathString(shape.getShape()));
                        animationEdit.recordTarget(objDest);
                        AnimationEffect effect23 = new AnimationEffect();
                        effect23.setDocument(dataTable);
                        effect23.setTargetIndex(-1);
                        effect23.setSourceId(objDest.getColumnNumber());
                        effect23.setFlagBits16384(objSrc.getObjectID());
                        effect23.setEffectTypeAndId(3, 64);
                        effect23.setTiming(2);
                        effect23.setDirection(i == 0 ? 0 : 1);
                        // maxCount is 0 when the list already has an item for the source and -1
                        // otherwise. resetDefaultAttributes later turns such -1 values into 0.
                        if (list.getItemFor(objSrc) != null) {
                            effect23.setMaxCount(0);
                        } else {
                            effect23.setMaxCount(-1);
                        }

                        scheme.putEffect(objSrc.getObjectID(), effect23);
                        effectV.add(effect23);
                        vectObjects.add(objDest);
                    }
                }
            } else if (objSrcs != null) {
                vectObjects.add(objSrcs[0]);
                int nLastAnimationLayer = AnimationUtils.getMaxAnimationLayer(model);
                // A title gets one whole-object effect on objDest itself, with no clone and no
                // path string set.
                if (!ShapeUtil.isTitleType(objSrcs[0].getPlaceHolderType())) {
                    int iteratorCount = selectedColumns.length;
                    for (int i = 0; i < iteratorCount; i++) {

                        String line = TextLayouts.getLineText(objSrcs[0], selectedColumns[i]);
                        if (line != null) {
                            // A line that is exactly "\r" gets no new effect.
                            if (!line.equals("\r")) {
                                effect = new AnimationEffect();
                                if (i > 0) {
                                    objDest = (ISolidObject) objDest.clone(dataTable, dataTable, dataTable.size(), false);
                                    objDest.setColumnNumber(-1);
                                }
                                objSrcs[0].addAnimationPath(objDest);
                                // Only the first selected line's target gets its path string.
                                // Later targets are clones of it.
                                if (i == 0) {
                                    IBaseShape shape = objDest.getShapeByPointer();
                                    shape.setPath(toPathString(shape.getShape()));
                                }
                                animationEdit.recordTarget(objDest);
                                effect.setDocument(dataTable);
                                effect.setMaxCount(2);
                                effect.setTargetIndex(selectedColumns[i]);
                                alignToTextAnchor(objSrcs[0], objDest, effect);
                                effect.setSourceId(objDest.getColumnNumber());
                                effect.setFlagBits16384(objSrcs[0].getObjectID());
                                effect.setTiming(2);
                                effect.setFlag16578(nLastAnimationLayer);
                                effect.setEffectTypeAndId(3, 64);
                                scheme.putEffect(objSrcs[0].getObjectID(), effect);
                            }
                        }
                        effectV.add(effect);
                        vectObjects.add(objDest);
                    }
                } else {
                    objSrcs[0].addAnimationPath(objDest);
                    animationEdit.recordTarget(objDest);
                    AnimationEffect effect3 = new AnimationEffect();
                    effect3.setDocument(dataTable);
                    effect3.setMaxCount(0);
                    effect3.setTargetIndex(-1);
                    effect3.setSourceId(objDest.getColumnNumber());
                    effect3.setFlagBits16384(objSrcs[0].getObjectID());
                    effect3.setTiming(2);
                    effect3.setFlag16578(nLastAnimationLayer);
                    effect3.setEffectTypeAndId(3, 64);
                    scheme.putEffect(objSrcs[0].getObjectID(), effect3);
                    effectV.add(effect3);
                    vectObjects.add(objDest);
                }
            }
            saveChangedCells(document.getSheet(), effectV, true, false);
            saveObjectCells(vectObjects);
            int[] ids = scheme.getIds();
            int[] steps = scheme.getSteps();
            animationEdit.commit(ids, steps);
            undo.addEdit(animationEdit);
            control.fireUndoableEditUpdate(undo, "\u52a8\u753b\u8bbe\u7f6e");
            synchronizeState(objSrcs);
            // The selection event carries objDest, which after the loops is the last target
            // created.
            control.fireStateChangeEvent(
                    SelectionEvent.obtainMultiFlagged(
                            (SlideView2) view,
                            new ISolidObject[]{objDest}, true));

            if (PlaySettings.isAutoPlay()) {
                comp.justShowOneAni(effectV);
            }
        } else { //选中了动画路径，修改动画路径和动画效果
            // Reached when a source is a motion path (type 20) or objSrcs is null. The existing
            // path is changed instead of new effects being created.
            if (comp != null && comp instanceof CustomAnimationPane) {
                comp.changeToPath(objDest);
                // 选中对象
                ISolidObject par = (ISolidObject) objDest.getParentObject();
                // objDest is selected only when it has a parent that is not already selected.
                if (par != null && !par.isSelected()) {
                    objDest.setSelected(view, true);
                }
                if (motionExist) {
                    ((Component) getView()).repaint();
                }
            }
        }
        return;
    }

    /**
     * Turns a shape outline into a path string of M, L, C and Z commands separated by spaces. Each
     * coordinate is divided by the document scale times POINT_TO_PIXEL and multiplied by 1000. For
     * example, x = 150 with a combined factor of 1.5 gives 100000, written "100,000". Quadratic
     * segments fall to the default case and are dropped.
     */
    public String toPathString(Shape shape) {
        PathIterator path = shape.getPathIterator(null);
        StringBuffer pathBuf = new StringBuffer();
        float scaleX = (document.getScaleX()) * DlgUtility.POINT_TO_PIXEL;
        float scaleY = (document.getScaleY()) * DlgUtility.POINT_TO_PIXEL;
        boolean isPrev = false;
        while (!path.isDone()) {
            float[] pts = new float[6];
            switch (path.currentSegment(pts)) {
                case PathIterator.SEG_MOVETO:
                    // Only a second or later M gets a leading space, so a path that starts with a
                    // move yields a string that begins with "M".
                    if (isPrev) {
                        pathBuf.append(" ");
                    }
                    isPrev = true;
                    pathBuf.append("M");
                    pathBuf.append(" ");
                    // DecimalFormat uses the default locale's symbols, so grouping and decimal
                    // separators vary with locale. Up to five fraction digits are kept, and
                    // trailing zeros are dropped.
                    pathBuf.append(new DecimalFormat("###,###,###.#####").format(pts[0] * 1000 / scaleX));
                    pathBuf.append(" ");
                    pathBuf.append(new DecimalFormat("###,###,###.#####").format(pts[1] * 1000 / scaleY));
                    break;
                case PathIterator.SEG_LINETO:
                    pathBuf.append(" ");
                    pathBuf.append("L");
                    pathBuf.append(" ");
                    pathBuf.append(new DecimalFormat("###,###,###.#####").format(pts[0] * 1000 / scaleX));
                    pathBuf.append(" ");
                    pathBuf.append(new DecimalFormat("###,###,###.#####").format(pts[1] * 1000 / scaleY));
                    break;
                case PathIterator.SEG_CUBICTO:
                    pathBuf.append(" ");
                    pathBuf.append("C");
                    pathBuf.append(" ");
                    pathBuf.append(new DecimalFormat("###,###,###.#####").format(pts[0] * 1000 / scaleX));
                    pathBuf.append(" ");
                    pathBuf.append(new DecimalFormat("###,###,###.#####").format(pts[1] * 1000 / scaleY));
                    pathBuf.append(" ");
                    pathBuf.append(new DecimalFormat("###,###,###.#####").format(pts[2] * 1000 / scaleX));
                    pathBuf.append(" ");
                    pathBuf.append(new DecimalFormat("###,###,###.#####").format(pts[3] * 1000 / scaleY));
                    pathBuf.append(" ");
                    pathBuf.append(new DecimalFormat("###,###,###.#####").format(pts[4] * 1000 / scaleX));
                    pathBuf.append(" ");
                    pathBuf.append(new DecimalFormat("###,###,###.#####").format(pts[5] * 1000 / scaleY));
                    break;
                case PathIterator.SEG_CLOSE:
                    pathBuf.append(" ");
                    pathBuf.append("Z");
                    break;
                default:
                    break;
            }
            path.next();
        }
        return pathBuf.toString();
    }

    /**
     * Stores the text run styles of the copied object for createColorEdit to apply later. An
     * object without text content clears the stored styles, while alignment and spacing are always
     * recorded.
     */
    @Override
    protected void onFormatCopied(ISolidObject dest) {
        SolidContentInterface content = dest.getDataByPointer();
        if (content instanceof TextContent) {
            TextContent textContent = (TextContent) content;
            TextEditor objLayer = textContent.getLayer();
            TextRun model = textContent.getOrCreateModel();
            long start = model.getStart(objLayer.getDocumentModel());
            long end = model.getEnd(objLayer.getDocumentModel());
            AttributeSet2[][] styles = AttrApplier.collectRunStyles(objLayer, start, end);
            StyleDefaults.setCache(styles);
        } else {
            StyleDefaults.setCache(null);
        }

        StyleDefaults.setAlignment(AttrStyleApplier.getPictureKind(dest));
        StyleDefaults.setSpacing(dest.getShapeStyleType());
    }

    /**
     * Applies the run styles stored by onFormatCopied to every text object in the input. A
     * supported object with no content first has text editing begun, and that step's undo is added
     * only when beginTextEditing returns true.
     */
    @Override
    protected ActionList createColorEdit(ISolidObject[] arrInputData, Color color) {
        ActionList list = null;
        int nSize = arrInputData.length;
        boolean isPictureRemoved = false;
        boolean isUndoAdded = false;
        CompoundEdit edit = new EditCommandBase(document, arrInputData);
        for (int i = 0; i < nSize; i++) {
            ISolidObject dest = arrInputData[i];
            SolidContentInterface content = dest.getDataByPointer();
            if (content == null && ShapeObjectUtils.isSupportedObject(arrInputData[i])) {
                boolean r = TextFormatUtils.beginTextEditing(arrInputData[i], document);
                content = dest.getDataByPointer();
                if (r) {
                    edit.addEdit(getAddTextUndo(arrInputData[i]));
                }
            }

            if (content instanceof TextContent) {
                TextContent textContent = (TextContent) content;
                TextEditor objLayer = textContent.getLayer();
                TextDocument docModel = objLayer.getDocumentModel();
                // The compound edit is attached to the first text object's layer only.
                if (!isUndoAdded) {
                    objLayer.attachUndo(edit);
                    isUndoAdded = true;
                }
                TextRun model = textContent.getOrCreateModel();
                long start = model.getStart(docModel);
                long end = model.getEnd(docModel);
                AttributeSet2[][] styles = (AttributeSet2[][]) StyleDefaults.getCache();
                AttrApplier.applyCellStyles(objLayer, styles, start, end);
                // An object not in edit mode gets a property-change action recorded in the same
                // edit.
                if (!dest.isEditing()) {
                    edit.addEdit(new PropertyChangeAction(dest, 12, true));
                }
                objLayer.getDocumentModel().getTextManager().markRange(start, end, 2);
                objLayer.flushEdits();

                textContent.refresh();
            } else {
                isPictureRemoved = true;
            }
        }
        // Non-text objects only set the flag. Bounds are updated once after the loop, not once per
        // object.
        if (isPictureRemoved && getView() != null) {
            ((SlideView2) getView()).updateBoundsIfNeeded();
        }
        return list;
    }

    @Override
    public boolean setBarCodePos(ISolidObject obj, boolean next, boolean cancel) {
        // 将二维码定位在页面中央
        Dimension pageSize = getPageSize();
        // Centres the object on the page. For a page 960 wide and an object 200 wide, x is 380.
        // The method always returns false.
        obj.setBounds(
                (pageSize.width - obj.getWidth()) / 2.0F,
                (pageSize.height - obj.getHeight()) / 2.0F,
                obj.getWidth(),
                obj.getHeight());
        return false;
    }

    @Override
    public DragDropHandler getAutoShapeDrag() {
        return ((SlideView2) getView()).getGuideHandler().getDragHandler();
    }

    @Override
    public DragDropHandler getAutoShapeDrag(ShapeView view) {
        return ((SlideView2) view).getGuideHandler().getDragHandler();
    }

    /**
     * 获取当前编辑的选中项目中被选中的行号。
     *
     * @return 当前编辑的选中项目中被选中的行号，如果都不是则返回null。
     */
    public int[] getSelectedIndexes() {
        // inserting makes the pending indexes a one-shot answer. The first call after
        // setSelectedIndexesPending with flag true returns them and clears the flag, and later
        // calls read the live selection.
        if (inserting) {
            inserting = false;
            return selectedColumns;
        }
        ISolidObject[] selections = getSelectedObjects();
        if (selections == null) {
            return null;
        }
        // Only the first selected object is examined, and free tables yield null.
        SolidContentInterface content = (selections[0]).getDataByPointer();
        if (content instanceof TextContent) {
            TextContent textContent = (TextContent) content;
            TextEditor objLayer = textContent.getLayer();
            if (selections[0].isPGFreeTable()) {  //不支持表
                return null;
            }
            // indexes holds an inclusive first and last line. For example, {2, 4} yields {2, 3,
            // 4}, equal ends yield a single index, and a reversed range yields null.
            int[] indexes = TextLayouts.getLineRangeIndices(selections[0], objLayer);
            if (indexes != null) {
                if (indexes[0] == indexes[1]) {
                    return new int[]{indexes[0]};
                }
                int count = indexes[1] - indexes[0] + 1;
                if (count < 0) {
                    return null;
                }
                int[] arrayOfInt = new int[count];
                for (int i = 0; i < count; i++) {
                    arrayOfInt[i] = (indexes[0] + i);
                }
                return arrayOfInt;
            }
        }
        return null;
    }

    public void setSelectedIndexes(int[] indexes) {
        selectedColumns = indexes;
    }

    /**
     * With flag true, the next getSelectedIndexes returns these indexes without reading the
     * selection.
     */
    public void setSelectedIndexesPending(int[] indexes, boolean flag) {
        selectedColumns = indexes;
        inserting = flag;
    }

    /**
     * 将指向该对象、目标索引和最大次数均为 -1 的动画效果的最大次数置为 0。
     *
     * @param model SheetModel
     * @param obj   对象
     */
    public void resetDefaultAttributes(SheetModel model, ISolidObject obj) {
        // Null arguments, free tables and objects of type 13 are left alone. Only whole-object
        // effects (targetIndex -1) with maxCount -1 change: first in the scheme matched by id,
        // then in the grid matched by getOrder2.
        if (model == null || obj == null) {
            return;
        }
        int id = obj.getObjectType();
        if (obj.isPGFreeTable() || id == 13) {
            return;
        }
        AnimationItemList list = model.getBindings();
        int objId = obj.getObjectID();
        if (list != null) {
            AnimationScheme scheme = list.getScheme();
            int i = 0;
            int sum = scheme.getCount();
            int ids[] = scheme.getIds();
            for (i = 0; i < sum; i++) {
                if (ids[i] != objId) {
                    continue;
                }
                AnimationEffect effect = scheme.getEffect(i);
                if (effect.getTargetIndex() == -1 && effect.getMaxCount() == -1) {
                    effect.setMaxCount(0);
                }
            }
            int[][] grid = list.getGrid();
            if (grid != null) {
                int rsum = grid.length;
                int row;
                for (row = 0; row < rsum; row++) {
                    int sumi = list.getColumnCount(row);
                    for (i = 0; i < sumi; i++) {
                        AnimationEffect effect = list.getEffectAt(row, i);
                        if (effect.getOrder2() == objId && effect.getTargetIndex() == -1 && effect.getMaxCount() == -1) {
                            effect.setMaxCount(0);
                        }

                    }
                }
            }
        }
    }

}
