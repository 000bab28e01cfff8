package emo.chart.control;
import game.commonkit.CommonKit;
import game.commonkit.ReflectUtil;
import emo.doors.DoorObject;
import emo.interfaces.graphics.ISolidObject;
import emo.system.ActionManager;
import emo.system.AppContext2;

import app.doc.util.TextFormatHandler;
import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.doc.border.BorderUtil;
import app.attrs.CellFormat;
import app.attrs.StyleUtil;
import app.attrs.TextLeaf;
import app.attrs.AttributeSet2;
import app.office.core.controller.DocumentController;
import app.office.core.controller.JalsaLioData;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.chart.data.ChartUtil;
import app.shape.edit.ShapeToolbarState;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;

public class ChartAccess implements DocumentController {

    private static Color selectionColor = new Color(0x57, 0x7c, 0xa4);

    private static Rectangle cachedBounds;

    private static CellFormat cachedHelper;

    /**
     * Applies the text style for the chart part chosen by getFillMode. It either inserts an
     * existing JalsaLioData or builds a new one from the part's stored style, then moves the
     * cursor to the part's position.
     */
    public static void executeCommand(ChartControl control) {
        int libraryType = control.getFillMode();
        // A negative fill mode leaves everything untouched, including the toolbar state.
        if (libraryType < 0) {
            return;
        }
        AppContext2 surface = control.getSurface();
        ShapeToolbarState state = (ShapeToolbarState) surface.getObjectMediator().objectInfo;
        // The toolbar state is reset before the type check that follows. Types 1, 13 and 14
        // therefore clear it and then return without inserting anything.
        state.reset();
        if (libraryType == 1 || libraryType == 13 || libraryType == 14) {
            return;
        }
        cachedHelper.setModel(control.document.getStyleSheet().getModel());

        int nSuitableIndex = -1;
        int nSuitableR = -1;
        int nSuitableC = -1;
        boolean bExtDragResize = false;

        TextLeaf textLeaf = new TextLeaf();
        // This one-character placeholder is replaced only in the flag branch, by the text of the
        // found object.
        textLeaf.setText(new char[]{'a'});
        JalsaLioData smData = (JalsaLioData) ReflectUtil.NEW("g.a9.c.ah", control.document, 19, true);
        // Every new text object gets this fixed 480 by 360 size with a factor of 0.
        int nWidth = 480;
        int nHeight = 360;
        double factor = 0;
        // Any exception thrown below ends the command silently. It skips both the insertion and
        // the cursor update at the end.
        try {
            if (libraryType == 0) {
                int suitableLen = CommonKit.getObjectAttr(control.document, control.chartIndex, 196608, 10);
                AppContext2 appContext = control.getSurface();
                TextEditor editor = EditorHelper.getActiveEditor(appContext);
                DocumentModel model = null;
                CellFormat detailHelper = null;
                int charAttr = -1;
                if (editor != null) {
                    model = editor.getDocumentModel();
                    if (model != null) {
                        detailHelper = model.getCellFormat();
                    }
                }
                // In view mode 1, the run at the chart's offset in the active editor supplies the
                // colour and the line index. Otherwise charAttr stays -1 and nSuitableR keeps -1.
                if ((appContext.getViewMode() == 1) && (model != null) && (detailHelper != null)) {
                    TextRun titleRun = model.getTextRun(BorderUtil.findObjectOffset(model, (ISolidObject) control.getChartEditor().getSolidObject()));
                    charAttr = detailHelper.getTextColor(titleRun.getAttrIndex(model));
                    nSuitableR = detailHelper.getLineIndex(titleRun.getParaAttrIndex());
                }

                if (suitableLen == -1) {
                    suitableLen = CommonKit.getDefaultAttr(control.document);
                    // Two merges are applied to the run of smData's text, and each is committed
                    // before the next. The second runs only when the default yields a non-empty
                    // attribute set.
                    if ((model != null) && (detailHelper != null)) {
                        short[] pgfSet = model.getAttributeManager().getAttributes(268435470, suitableLen);
                        pgfSet = StyleUtil.putAttr(pgfSet, -307, charAttr);
                        AttributeSet2 pgfAS = new AttributeSet2(new short[]{-9, 0, 0});
                        TextRun textRun = model.getTextRun(smData.getTextKey());
                        textRun.applyAttributes(detailHelper.mergeAttributes(textRun, null, pgfAS), model);
                        detailHelper.commit();

                        if ((pgfSet != null) && (pgfSet.length > 0)) {
                            textRun.applyAttributes(detailHelper.mergeAttributes(textRun, null, new AttributeSet2(pgfSet)), model);
                            detailHelper.commit();
                        }
                    }
                }
                // Only a rotated chart has its style index rescaled by the zoom scale. An
                // unrotated chart keeps the looked-up value.
                if (control.getRotation() != 0) {
                    suitableLen = scaledStyleIndex(control, control.getZoomScale(), suitableLen, 0);
                }
                textLeaf.attachLevel(suitableLen, control.document);
                smData.setTextContent(textLeaf, nWidth, nHeight, factor, false);

                updateChartComponent(appContext);
            } else if (libraryType == 2) {
                int suitableLen = CommonKit.getObjectAttr(control.document, control.chartIndex, 458752, 10);
                // Each lookup returns -1 when nothing is stored. The chain then falls back to the
                // chart-wide value under 196608 and finally to the document default.
                if (suitableLen == -1) {
                    suitableLen = CommonKit.getObjectAttr(control.document, control.chartIndex, 196608, 10);
                    if (suitableLen == -1) {
                        suitableLen = CommonKit.getDefaultAttr(control.document);
                    }
                }
                textLeaf.attachLevel(suitableLen, control.document);
                smData.setTextContent(textLeaf, nWidth, nHeight, factor, false);
            } else if (libraryType == 3) {
                int type = control.getHandleSize();
                int suitableLen = CommonKit.getItemAttr(control.document, control.chartIndex, 524288, type, 10);
                if (suitableLen == -1) {
                    suitableLen = CommonKit.getObjectAttr(control.document, control.chartIndex, 458752, 10);
                }
                if (suitableLen == -1) {
                    suitableLen = CommonKit.getObjectAttr(control.document, control.chartIndex, 196608, 10);
                    if (suitableLen == -1) {
                        suitableLen = CommonKit.getDefaultAttr(control.document);
                    }
                }
                textLeaf.attachLevel(suitableLen, control.document);
                smData.setTextContent(textLeaf, nWidth, nHeight, factor, false);
            } else if ((libraryType == 6) || (libraryType == 5)
                    || (libraryType == 20) || (libraryType == 19)
                    || (libraryType == 33)) {
                // Legend indices 0 through 4 (6→0, 5→1, 20→2, 19→3, 33→4) are the same five slots
                // that resetChartObjects clears under 131072.
                int legendIdx = 0;
                if (libraryType == 6) {
                    legendIdx = 0;
                } else if (libraryType == 5) {
                    legendIdx = 1;
                } else if (libraryType == 20) {
                    legendIdx = 2;
                } else if (libraryType == 33) {
                    legendIdx = 4;
                } else {
                    legendIdx = 3;
                }
                int suitableLen = CommonKit.getItemAttr(control.document, control.chartIndex, 131072, legendIdx, 10);
                if (suitableLen == -1) {
                    suitableLen = CommonKit.getObjectAttr(control.document, control.chartIndex, 196608, 10);
                    if (suitableLen == -1) {
                        suitableLen = CommonKit.getDefaultAttr(control.document);
                    }
                }
                textLeaf.attachLevel(suitableLen, control.document);
                smData.setTextContent(textLeaf, nWidth, nHeight, factor, false);
            } else if (libraryType == 12) {
                int suitableLen = CommonKit.getObjectAttr(control.document, control.chartIndex, 393216, 10);
                if (suitableLen == -1) {
                    suitableLen = CommonKit.getObjectAttr(control.document, control.chartIndex, 196608, 10);
                    if (suitableLen == -1) {
                        suitableLen = CommonKit.getDefaultAttr(control.document);
                    }
                }
                textLeaf.attachLevel(suitableLen, control.document);
                smData.setTextContent(textLeaf, nWidth, nHeight, factor, false);
            } else if ((libraryType == 7) || (libraryType == 9)
                    || (libraryType == 8) || (libraryType == 15) || (libraryType == 16)
                    || (libraryType == 24) || (libraryType == 25) || (libraryType == 22)
                    || (libraryType == 23) || (libraryType == 34)) {
                // libraryType maps to flags 0 through 9 (7→0, 9→1, 8→2, 22→3, 23→4, 15→5, 16→6,
                // 24→7, 25→8, 34→9). resetChartObjects resets exactly these ten slots under
                // 786432.
                int flag = 0;
                if (libraryType == 7) {
                    flag = 0;
                } else if (libraryType == 9) {
                    flag = 1;
                } else if (libraryType == 8) {
                    flag = 2;
                } else if (libraryType == 15) {
                    flag = 5;
                } else if (libraryType == 16) {
                    flag = 6;
                } else if (libraryType == 24) {
                    flag = 7;
                } else if (libraryType == 25) {
                    flag = 8;
                } else if (libraryType == 22) {
                    flag = 3;
                } else if (libraryType == 34) {
                    flag = 9;
                } else {
                    flag = 4;
                }
                // While the owner is editing, bExtDragResize starts true. Unless a JalsaLioData
                // object is found, the text path below is skipped and nothing is inserted.
                bExtDragResize = control.getOwner().isEditing();
                DoorObject ret = ChartUtil.findObject(control.document, control.chartIndex, 786432, flag);
                // An object of doors type 3670016 is already a JalsaLioData. It is inserted as it
                // stands, and no placeholder text is built.
                if ((ret != null) && (ret.getDoorsObjectType() == 3670016)) {
                    bExtDragResize = true;
                    JalsaLioData[] dataArr = (JalsaLioData[]) ReflectUtil.NEW_ARR("g.a9.c.ah", 1);
                    dataArr[0] = (JalsaLioData) ret;
                    TextFormatHandler.getSharedInstance(control.getSurface()).insertObjects(dataArr);

                    control.getSurface().getMainView().refresh();
                    nSuitableR = CommonKit.getItemPosition(control.document, control.chartIndex, 786432, flag, 26, -259);
                    nSuitableC = CommonKit.getItemPosition(control.document, control.chartIndex, 786432, flag, 26, -258);
                }
                if (!bExtDragResize) {
                    int suitableLen = CommonKit.getItemAttr(control.document, control.chartIndex, 786432, flag, 10);
                    if (suitableLen == -1) {
                        suitableLen = CommonKit.getObjectAttr(control.document, control.chartIndex, 196608, 10);
                        if (suitableLen == -1) {
                            // With no stored value at either level, the style index is computed
                            // from the series model. It uses 7 for flag 0 and 9 for every other
                            // flag.
                            if (flag == 0) {
                                suitableLen = control.computeStyleIndex(true, control.getSeriesModel(), true, 7);
                            } else {
                                suitableLen = control.computeStyleIndex(true, control.getSeriesModel(), true, 9);
                            }
                        }
                    }
                    // The found object's text replaces the placeholder before the style is
                    // attached.
                    textLeaf.setText(((TextLeaf) ret).getText().toCharArray());
                    textLeaf.attachLevel(suitableLen, control.document);
                    smData.setTextContent(textLeaf, nWidth, nHeight, factor, false);
                    nSuitableR = CommonKit.getItemPosition(control.document, control.chartIndex, 786432, flag, 26, -259);
                    nSuitableC = CommonKit.getItemPosition(control.document, control.chartIndex, 786432, flag, 26, -258);
                }
            } else if ((libraryType == 17) || (libraryType == 18)) {
                int type = control.getHandleSize();
                if (libraryType == 17) {
                    // The high word of the handle size holds the series counted from one, so a
                    // handle of 0x00030002 gives seriesIdx 2.
                    int seriesIdx = (type >> 16) - 1;
                    int[] idxArr = ChartUtil.getDataPointIndices(control.document, control.chartIndex, seriesIdx);
                    if (idxArr != null) {
                        int arrLen = idxArr.length;
                        for (int i = 0; i < arrLen; i++) {
                            // Points are addressed as i + (seriesIdx << 16). The first point
                            // holding a JalsaLioData is inserted and the loop stops, and the
                            // cursor takes the series position rather than the point's.
                            DoorObject ret = ChartUtil.findObject(control.document, control.chartIndex, 327680, i + (seriesIdx << 16));
                            if ((ret != null) && (ret.getDoorsObjectType() == 3670016)) {
                                bExtDragResize = true;
                                JalsaLioData[] dataArr = (JalsaLioData[]) ReflectUtil.NEW_ARR("g.a9.c.ah", 1);
                                dataArr[0] = (JalsaLioData) ret;
                                TextFormatHandler.getSharedInstance(control.getSurface()).insertObjects(dataArr);

                                nSuitableR = CommonKit.getItemPosition(control.document, control.chartIndex, 655360, seriesIdx, 26, -259);
                                nSuitableC = CommonKit.getItemPosition(control.document, control.chartIndex, 655360, seriesIdx, 26, -258);

                                control.getSurface().getMainView().refresh();
                                break;
                            }
                        }
                    }
                    if (!bExtDragResize) {
                        int suitableLen = CommonKit.getItemAttr(control.document, control.chartIndex, 655360, seriesIdx, 10);
                        if (suitableLen == -1) {
                            suitableLen = CommonKit.getObjectAttr(control.document, control.chartIndex, 196608, 10);
                            if (suitableLen == -1) {
                                suitableLen = CommonKit.getDefaultAttr(control.document);
                            }
                        }
                        textLeaf.attachLevel(suitableLen, control.document);
                        smData.setTextContent(textLeaf, nWidth, nHeight, factor, false);
                        nSuitableR = CommonKit.getItemPosition(control.document, control.chartIndex, 655360, seriesIdx, 26, -259);
                        nSuitableC = CommonKit.getItemPosition(control.document, control.chartIndex, 655360, seriesIdx, 26, -258);
                    }
                } else {
                    // series in the high word, point in the low word, both counted from one
                    int itemIdx = (((type >> 16) - 1) << 16) + ((type & 0xffff) - 1);
                    // A handle of 0x00030002 gives itemIdx (2 << 16) + 1 = 131073, and itemIdx >>
                    // 16 recovers series 2 further down.
                    DoorObject ret = ChartUtil.findObject(control.document, control.chartIndex, 327680, itemIdx);
                    if ((ret != null) && (ret.getDoorsObjectType() == 3670016)) {
                        bExtDragResize = true;
                        JalsaLioData[] dataArr = (JalsaLioData[]) ReflectUtil.NEW_ARR("g.a9.c.ah", 1);
                        dataArr[0] = (JalsaLioData) ret;
                        TextFormatHandler.getSharedInstance(control.getSurface()).insertObjects(dataArr);

                        control.getSurface().getMainView().refresh();
                        nSuitableR = CommonKit.findItemPosition(control.document, control.chartIndex, 327680, itemIdx, 26, -259, false);
                        // Integer.MAX_VALUE means the point has no position of its own, so the
                        // series position under 655360 is used instead.
                        if (nSuitableR == Integer.MAX_VALUE) {
                            nSuitableR = CommonKit.getItemPosition(control.document, control.chartIndex, 655360, (type >> 16) - 1, 26, -259);
                        }
                        nSuitableC = CommonKit.findItemPosition(control.document, control.chartIndex, 327680, itemIdx, 26, -258, false);
                        if (nSuitableC == Integer.MAX_VALUE) {
                            nSuitableC = CommonKit.getItemPosition(control.document, control.chartIndex, 655360, (type >> 16) - 1, 26, -258);
                        }
                    }
                    if (!bExtDragResize) {
                        int suitableLen = CommonKit.getItemAttr(control.document, control.chartIndex, 327680, itemIdx, 10);
                        if (suitableLen == -1) {
                            // Without a point-level value, the series value is tried before the
                            // chart-wide one.
                            suitableLen = CommonKit.getItemAttr(control.document, control.chartIndex, 655360, itemIdx >> 16, 10);
                        }
                        if (suitableLen == -1) {
                            suitableLen = CommonKit.getObjectAttr(control.document, control.chartIndex, 196608, 10);
                            if (suitableLen == -1) {
                                suitableLen = CommonKit.getDefaultAttr(control.document);
                            }
                        }
                        textLeaf.attachLevel(suitableLen, control.document);
                        smData.setTextContent(textLeaf, nWidth, nHeight, factor, false);
                        nSuitableR = CommonKit.findItemPosition(control.document, control.chartIndex, 327680, itemIdx, 26, -259, false);
                        if (nSuitableR == Integer.MAX_VALUE) {
                            nSuitableR = CommonKit.getItemPosition(control.document, control.chartIndex, 655360, (type >> 16) - 1, 26, -259);
                        }
                        nSuitableC = CommonKit.findItemPosition(control.document, control.chartIndex, 327680, itemIdx, 26, -258, false);
                        if (nSuitableC == Integer.MAX_VALUE) {
                            nSuitableC = CommonKit.getItemPosition(control.document, control.chartIndex, 655360, (type >> 16) - 1, 26, -258);
                        }
                    }
                }
            } else if (libraryType == 32) {
                int type = control.getHandleSize();
                int labelIdx = (((type >> 16) - 1) << 16) + ((type & 0xffff) - 1);
                DoorObject ret = ChartUtil.findObject(control.document, control.chartIndex, 851968, labelIdx);
                if ((ret != null) && (ret.getDoorsObjectType() == 3670016)) {
                    bExtDragResize = true;
                    JalsaLioData[] dataArr = (JalsaLioData[]) ReflectUtil.NEW_ARR("g.a9.c.ah", 1);
                    dataArr[0] = (JalsaLioData) ret;
                    TextFormatHandler.getSharedInstance(control.getSurface()).insertObjects(dataArr);

                    control.getSurface().getMainView().refresh();
                    nSuitableR = CommonKit.getItemPosition(control.document, control.chartIndex, 851968, labelIdx, 26, -259);
                    nSuitableC = CommonKit.getItemPosition(control.document, control.chartIndex, 851968, labelIdx, 26, -258);
                } else {
                    // With no label object at all, the label data comes from the selected series
                    // item with the highest index. bExtDragResize is set before the search, so
                    // even when no item is selected nothing is inserted below and both positions
                    // stay -1.
                    if (ret == null) {
                        bExtDragResize = true;
                        ArrayList<ChartSeriesItem> chartSeriesItems = control.getAuxHandles().getSeriesItems();
                        if (chartSeriesItems != null) {
                            for (int i = chartSeriesItems.size() - 1; i >= 0; i--) {
                                ChartSeriesItem sourceSeriesItem = chartSeriesItems.get(i);
                                if (sourceSeriesItem.isSelected()) {
                                    JalsaLioData[] dataArr = (JalsaLioData[]) ReflectUtil.NEW_ARR("g.a9.c.ah", 1);
                                    dataArr[0] = sourceSeriesItem.getLabelData();
                                    TextFormatHandler.getSharedInstance(control.getSurface()).insertObjects(dataArr);

                                    control.getSurface().getMainView().refresh();
                                    nSuitableR = CommonKit.getItemPosition(control.document, control.chartIndex, 851968, labelIdx, 26, -259);
                                    nSuitableC = CommonKit.getItemPosition(control.document, control.chartIndex, 851968, labelIdx, 26, -258);
                                    break;
                                }
                            }
                        }
                    }
                }
                if (!bExtDragResize) {
                    int suitableLen = CommonKit.getItemAttr(control.document, control.chartIndex, 851968, labelIdx, 10);
                    if (suitableLen == -1) {
                        suitableLen = CommonKit.getObjectAttr(control.document, control.chartIndex, 196608, 10);
                        if (suitableLen == -1) {
                            suitableLen = CommonKit.getDefaultAttr(control.document);
                        }
                    }
                    textLeaf.attachLevel(suitableLen, control.document);
                    smData.setTextContent(textLeaf, nWidth, nHeight, factor, false);
                    nSuitableR = CommonKit.getItemPosition(control.document, control.chartIndex, 851968, labelIdx, 26, -259);
                    nSuitableC = CommonKit.getItemPosition(control.document, control.chartIndex, 851968, labelIdx, 26, -258);
                }
            }
            AppContext2 appContext = control.getSurface();
            // Only the text path inserts here. Branches that already inserted a JalsaLioData go
            // straight to the cursor update.
            if (!bExtDragResize) {
                if ((appContext != null) && (appContext.appType == 1)) {
                    TextEditor editor = null;
                    editor = EditorHelper.getActiveEditor(appContext);
                    if (editor != null) {
                        DocumentModel model = editor.getDocumentModel();
                        if (model != null) {
                            // The new object is anchored to the bounds of the enclosing object
                            // only when three things hold: application type 1, a group-G edit
                            // type, and a caret inside an object.
                            if (EditorHelper.isGroupG(editor.getEditType())) {
                                if (BorderUtil.isInsideObject(editor, editor.getCaretPosition())) {
                                    smData.setAnchor(BorderUtil.getObjectBounds(model, editor.getCaretPosition()));
                                }
                            }
                        }
                    }

                }

                JalsaLioData[] dataArr = (JalsaLioData[]) ReflectUtil.NEW_ARR("g.a9.c.ah", 1);
                dataArr[0] = smData;
                TextFormatHandler.getSharedInstance(appContext).insertObjects(dataArr);
                // textLeaf and smData are released right after insertObjects, so neither may be
                // used past this point.
                if (textLeaf != null) {
                    textLeaf.clear();
                    textLeaf = null;
                }
                if (dataArr != null) {
                    smData.dispose();
                    smData = null;
                    dataArr = null;
                }
                appContext.getMainView().refresh();
            }
            // The row is stored one past nSuitableR. A branch that found no position leaves -1, so
            // the cursor row becomes 0 while the column stays -1.
            appContext.getCursorState().row = nSuitableR + 1;
            appContext.getCursorState().column = nSuitableC;
            appContext.getCursorState().setChanged(true);
        } catch (Exception e) {
        }
    }

    /**
     * Writes -1, the value the lookups treat as unset, for every series under 524288.
     */
    private static void clearPrimaryObjects(ChartControl control) {
        int[] idxArr = ChartUtil.getSeriesIndices(control.document, control.chartIndex);
        if (idxArr != null) {
            int arrLen = idxArr.length;
            for (int i = 0; i < arrLen; i++) {
                ChartUtil.setItemAttr(control.document, control.chartIndex, 524288, idxArr[i], -1, 10, true);
            }
        }
    }

    /**
     * For each group, the points are cleared before the group's own value.
     */
    private static void clearCategoryObjects(ChartControl control, int libraryType) {
        int[] idxArr = ChartUtil.getGroupIndices(control.document, control.chartIndex);
        if (idxArr != null) {
            int arrLen = idxArr.length;
            for (int i = 0; i < arrLen; i++) {
                removeItemsInGroup(control, libraryType, idxArr[i]);
                ChartUtil.setItemAttr(control.document, control.chartIndex, 655360, idxArr[i], -1, 10, true);
            }
        }
    }

    /**
     * true writes the key read back as nSuitableR (-259), and false the key read back as
     * nSuitableC (-258). Either is written for every point of the series in the handle's high
     * word.
     */
    private static void applyItemFlags(ChartControl control, boolean libraryType) {
        int type = control.getHandleSize();
        int[] idxArr = ChartUtil.getDataPointIndices(control.document, control.chartIndex, (type >> 16) - 1);
        if (idxArr != null) {
            int arrLen = idxArr.length;
            for (int i = 0; i < arrLen; i++) {
                if (libraryType) {
                    ChartUtil.setItemAttr(control.document, control.chartIndex, 327680, idxArr[i], 26, -259, true);
                } else {
                    ChartUtil.setItemAttr(control.document, control.chartIndex, 327680, idxArr[i], 26, -258, true);
                }
            }
        }
    }

    /**
     * An idx of -1 stands for the series in the handle size's high word, counted from one.
     */
    private static void removeItemsInGroup(ChartControl cc, int libraryItem, int idx) {
        if (idx == -1) {
            idx = (cc.getHandleSize() >> 16) - 1;
        }
        int[] idxArr = ChartUtil.getDataPointIndices(cc.document, cc.chartIndex, idx);
        if (idxArr != null) {
            int arrLen = idxArr.length;
            for (int i = 0; i < arrLen; i++) {
                releaseDoorObject(cc, idxArr[i]);
                ChartUtil.setItemAttr(cc.document, cc.chartIndex, 327680, idxArr[i], -1, 10, true);
            }
        }
    }

    /**
     * Only JalsaLioData objects of doors type 3670016 are detached; any other object at that point
     * stays.
     */
    private static void releaseDoorObject(ChartControl control, int idx) {
        DoorObject temp = ChartUtil.findObject(control.document, control.chartIndex, 327680, idx);
        if ((temp != null) && (temp.getDoorsObjectType() == 3670016)) {
            ChartUtil.setItemObject(control.document, control.chartIndex, 327680, idx, ((JalsaLioData) temp).getDataId(), -1);
        }
    }

    /**
     * For index 0 of any type other than 851968, the style is set to libraryType; every other
     * index is cleared to -1. A JalsaLioData found at the slot is detached by its data id, while a
     * text leaf of type 4325376 is re-attached at libraryType.
     */
    public static void resetObject(ChartControl control, int objectType, int libraryType, int idx) {
        if ((idx == 0) && (objectType != 851968)) {
            ChartUtil.setItemAttr(control.document, control.chartIndex, objectType, idx, libraryType, 10, true);
        } else {
            ChartUtil.setItemAttr(control.document, control.chartIndex, objectType, idx, -1, 10, true);
        }

        DoorObject ret = ChartUtil.findObject(control.document, control.chartIndex, objectType, idx);
        if (ret != null) {
            if (ret.getDoorsObjectType() == 3670016) {
                ChartUtil.setItemObject(control.document, control.chartIndex, objectType, idx, ((JalsaLioData) ret).getDataId(), -1);
            } else if (ret.getDoorsObjectType() == 4325376) {
                ((TextLeaf) ret).attachLevel(libraryType, control.document);
            }
        }
    }

    /**
     * Clears stored styles in the same places executeCommand reads them. Later lookups therefore
     * fall back to the value under 196608, which is left in place, and then to the document
     * default.
     */
    private static void resetChartObjects(ChartControl control, int libraryType) {
        ChartUtil.setItemAttr(control.document, control.chartIndex, 458752, -1, -1, 10, true);

        clearPrimaryObjects(control);

        ChartUtil.setItemAttr(control.document, control.chartIndex, 131072, 0, -1, 10, true);
        ChartUtil.setItemAttr(control.document, control.chartIndex, 131072, 1, -1, 10, true);
        ChartUtil.setItemAttr(control.document, control.chartIndex, 131072, 2, -1, 10, true);
        ChartUtil.setItemAttr(control.document, control.chartIndex, 131072, 3, -1, 10, true);
        ChartUtil.setItemAttr(control.document, control.chartIndex, 131072, 4, -1, 10, true);

        // Slot 0 receives libraryType itself through resetObject, while slots 1 through 9 are
        // cleared to -1.
        for (int i = 0; i < 10; i++) {
            resetObject(control, 786432, libraryType, i);
        }

        int[] idxArr = ChartUtil.getLabelIndices(control.document, control.chartIndex);
        if (idxArr != null) {
            int arrLen = idxArr.length;
            if (arrLen > 0) {
                for (int i = 0; i < arrLen; i++) {
                    resetObject(control, 851968, libraryType, idxArr[i]);
                }
            }
        }

        ChartUtil.setItemAttr(control.document, control.chartIndex, 393216, -1, -1, 10, true);
        clearCategoryObjects(control, libraryType);
    }

    /**
     * Shares only action 164 with applyAlternateStyles, which sets it to -9 where this sets 8, so
     * whichever runs last decides its value.
     */
    public static void applyDefaultStyles(AppContext2 appContext) {
        ActionManager actionMgr = appContext.getActionManager();
        actionMgr.setActionState(297, -9);

        actionMgr.setActionState(298, -9);

        actionMgr.setActionState(299, -9);

        actionMgr.setActionState(931, -9);

        actionMgr.setActionState(784, -9);

        actionMgr.setActionState(513, -9);

        actionMgr.setActionState(514, -9);

        actionMgr.setActionState(515, -9);

        actionMgr.setActionState(517, -9);

        actionMgr.setActionState(518, -9);

        actionMgr.setActionState(300, 8);

        actionMgr.setActionState(301, 8);

        actionMgr.setActionState(303, 8);

        actionMgr.setActionValue(322, -9);

        actionMgr.setActionState(308, 8);

        actionMgr.setActionState(307, 8);

        actionMgr.setActionState(309, 8);

        actionMgr.setActionValue(164, 8);
    }

    /**
     * Action 164 is the only one also set by applyDefaultStyles, so calling the two in turn leaves
     * the value from the later call.
     */
    public static void applyAlternateStyles(AppContext2 appContext) {
        ActionManager actionMgr = appContext.getActionManager();
        actionMgr.setActionState(20, 8);
        actionMgr.setActionState(21, 8);
        actionMgr.setActionState(22, 8);
        actionMgr.setActionValue(162, -9);
        actionMgr.setActionValue(169, -9);
        actionMgr.setActionValue(286, -9);
        actionMgr.setActionValue(285, -9);
        actionMgr.setActionValue(164, -9);
    }
}
