package emo.chart.control;

import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import game.commonkit.ObjectRenderUtil;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.ObjectList;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.ActionManager;
import emo.system.AppContext2;
import emo.system.link.ClipItem;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.attrs.RowSpanElement;
import app.chart.data.ChartObject;
import app.chart.data.ChartUtil;
import app.clipboard.HitTester;
import app.shape.JalsaLioShape;
import app.shape.edit.BarcodeUtils;
import app.dispatch.Handler2;
import app.doc.model.DocumentModel;
import app.editor.api.model.ModelCopy;
import app.editor.api.controller.DocumentController;
import app.editor.api.controller.JalsaLioData;
import doc.edit.EditController;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public class ChartAccess implements DocumentController {

    private static Color selectionColor = new Color(87, 124, 164);

    /**
     * Alpha 128 of 255 makes this colour about half transparent.
     */
    private static Color highlightColor = new Color(157, 230, 230, 128);

    private static Rectangle cachedBounds;

    /**
     * Sets a fixed list of action check states. Ids 37, 334, 335 and 331 depend on the app type,
     * and the editor-based enabled states for 20 and 21 apply only to app types 1 and 2.
     */
    public static void applyCellFlags(AppContext2 ctx) {
        ActionManager manager = ctx.getActionManager();
        manager.setCheckStatus(329, -9);
        manager.setCheckStatus(328, -9);

        manager.setCheckStatus(139, 8);
        manager.setCheckStatus(818, 8);
        manager.setCheckStatus(140, 8);
        manager.setCheckStatus(141, 8);
        manager.setCheckStatus(160, 8);
        manager.setCheckStatus(161, 8);
        manager.setCheckStatus(143, 8);
        manager.setCheckStatus(144, 8);
        manager.setCheckStatus(583, 8);

        manager.setCheckStatus(151, 8);
        manager.setCheckStatus(783, 8);
        manager.setCheckStatus(798, 8);
        manager.setCheckStatus(799, 8);
        manager.setCheckStatus(40, 8);

        manager.setCheckStatus(1144, 8);
        if (ctx.getAppType() == 0) {
            manager.setCheckStatus(37, 8);
        } else
            manager.setCheckStatus(37, -9);

        manager.setCheckStatus(576, 8);

        manager.setCheckStatus(297, -9);

        manager.setCheckStatus(298, -9);
        manager.setCheckStatus(299, -9);
        manager.setCheckStatus(931, -9);
        manager.setCheckStatus(784, -9);
        manager.setCheckStatus(300, 8);
        manager.setCheckStatus(317, 8);
        manager.setCheckStatus(318, 8);
        manager.setCheckStatus(301, 8);
        manager.setCheckStatus(303, 8);
        manager.setCheckStatus(313, 8);
        manager.setCheckStatus(311, 8);
        manager.setCheckStatus(314, 8);
        manager.setCheckStatus(320, -9);
        manager.setCheckStatus(366, 32);
        manager.setCheckStatus(322, -9);
        manager.setCheckStatus(285, 8);
        manager.setCheckStatus(286, 8);

        manager.setCheckStatus(162, 8);
        manager.setCheckStatus(165, 8);
        manager.setCheckStatus(166, 8);
        manager.setCheckStatus(284, 8);
        manager.setCheckStatus(284, 8);
        manager.setCheckStatus(169, 8);

        manager.setCheckStatus(513, -9);
        manager.setCheckStatus(514, -9);
        manager.setCheckStatus(515, 8);
        manager.setCheckStatus(516, 8);
        manager.setCheckStatus(517, -9);
        manager.setCheckStatus(518, -9);

        manager.setCheckStatus(92, 8);
        manager.setCheckStatus(94, 8);
        manager.setCheckStatus(95, 8);
        manager.setCheckStatus(96, 8);
        manager.setCheckStatus(97, 8);
        manager.setCheckStatus(99, 8);

        manager.setCheckStatus(324, 8);

        manager.setCheckStatus(367, 8);
        manager.setCheckStatus(368, 8);
        manager.setCheckStatus(111, 64);
        manager.setCheckStatus(25, 8);
        manager.setCheckStatus(24, 8);

        manager.setCheckStatus(106, 8);
        manager.setCheckStatus(164, 8);

        if (ctx.getAppType() == 0) {
            manager.setCheckStatus(334, -9);
            manager.setCheckStatus(335, -9);
            manager.setCheckStatus(331, -9);
        }

        if ((ctx.getAppType() == 1) || (ctx.getAppType() == 2)) {
            TextEditor editor = EditorHelper.getActiveEditor(ctx);
            if (editor != null) {
                long[] length = editor.getSelectionOffsets();
                // Assumes the offsets array has at least four entries. Actions 21 and 20 get -5
                // when entries 2 and 3 differ and 4 when they are equal.
                if (length[2] != length[3]) {
                    manager.setEnabledState(21, -5);
                    manager.setEnabledState(20, -5);
                } else {
                    manager.setEnabledState(21, 4);
                    manager.setEnabledState(20, 4);
                }
            }
        }

    }

    /**
     * Only acts on a sheet-model clip from a document of version below 17 that has an object
     * selected and whose chart shape has no object list items. In that case it rewrites the stored
     * selection so that the excluded objects are left out of the cell binding.
     */
    public static void stripLinkChartObjects(DoorData data) {
        Document2 core = data.getData();
        if (core == null) {
            return;
        }
        Object clipData = data.duplicate();
        if (!(clipData instanceof SheetModel2)) {
            return;
        }
        if (core.getDocumentInfo().getVersion() < 17L) {
            SheetModel2 clip = (SheetModel2) data.duplicate();
            if (clip.isObjectSelected()) {
                // The selection must be read before its slot is cleared, because it is not kept
                // anywhere else once the slot holds null.
                Object selection = data.getValue(201, 43);
                data.putObject(201, 43, null);
                clip.getEventHandler().call(7, null);
                int index = clip.getSheetIndex();
                EditController ctrl = core.getWorkbook().getSheetController(index);
                if (ctrl instanceof EditController) {
                    ChartObject chart = (ChartObject) ctrl;
                    if (chart.getObjectType() < 0) {
                        chart.setObjectType(index);
                    }
                    ObjectList objs = CommonKit.getObjectList(chart.getShape(), chart.getMode());
                    // True when the object list is null, its items are null, or it has zero items.
                    // Any list with items skips the rewrite.
                    if ((objs == null) || (objs.getItems() == null)
                            || ((objs != null) && (objs.getItems() != null)
                            && (objs.getItems().length == 0))) {
                        if (selection instanceof int[]) {
                            int[] idxs = (int[]) selection;
                            int len = idxs.length;
                            // linked charts, the listed object types and groups holding them are marked with -1
                            for (int i = 0; i < len; i++) {
                                ISolidObject obj = (ISolidObject) chart.getShape().getEntry(49, idxs[i]);
                                if (obj != null) {
                                    if ((obj.isLinkChartType()) || (obj.getObjectType() == 8)
                                            || (obj.getObjectType() == 17)
                                            || (obj.getObjectType() == 5)
                                            || (obj.getObjectType() == 6) || (obj.getObjectType() == 13)
                                            || (obj.getObjectType() == 21)) {
                                        idxs[i] = -1;
                                    } else if (obj.isComposite()) {
                                        ISolidObject[] objst = obj.getObjects();
                                        if (objst != null) {
                                            int lenst = objst.length;
                                            for (int j = 0; j < lenst; j++) {
                                                if (objst[j] != null) {
                                                    if ((objst[j].isLinkChartType())
                                                            || (objst[j].getObjectType() == 8)
                                                            || (objst[j].getObjectType() == 17)
                                                            || (objst[j].getObjectType() == 5)
                                                            || (objst[j].getObjectType() == 6)
                                                            || (objst[j].getObjectType() == 13)
                                                            || (objst[j].getObjectType() == 21)) {
                                                        idxs[i] = -1;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // The int[] taken from the data is changed in place, so excluded
                            // entries are already -1 when it is packed and stored.
                            ObjectList temp = new ObjectList(49, CommonKit.packIndexes(idxs));
                            ChartUtil.storeCellBinding(data, chart.getMode(), temp);
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the object's box as fractions of the chart size, with 0 at the left or top edge and 1
     * at the right or bottom edge. Example: a 400x200 chart with an object at (100,50) of size
     * 200x100 gives start 0.25/0.25 and end 0.75/0.75.
     */
    public static void setObjectCellScales(ISolidObject object,
                                           ChartControl control) {
        int chartWidth = control.getChartWidth();
        int chartHeight = control.getChartHeight();
        float x1 = object.getX();
        float y1 = object.getY();
        float w1 = object.getWidth();
        float h1 = object.getHeight();
        // For a vertical view angle the box is swapped about its centre, so the scales describe
        // the rotated footprint. Example: (0,0,200,100) has centre (100,50) and becomes
        // (50,-50,100,200).
        if (ObjectRenderUtil.isVerticalAngle(object.getViewRotateAngle())) {
            float acx = x1 + w1 / 2;
            float acy = y1 + h1 / 2;
            x1 = acx - h1 / 2;
            y1 = acy - w1 / 2;
            float tmp = w1;
            w1 = h1;
            h1 = tmp;
        }
        // This is float division, so a zero chart width or height produces infinite or NaN scales
        // instead of throwing.
        object.setStartCellHorScale(x1 / chartWidth);
        object.setStartCellVerScale(y1 / chartHeight);
        object.setEndCellHorScale((x1 + w1) / chartWidth);
        object.setEndCellVerScale((y1 + h1) / chartHeight);
    }

    public static ChartControl getChartView(AppContext2 ctx) {
        return getChartViewAllowing(ctx, false);
    }

    public static ChartControl getChartViewAllowing(AppContext2 ctx, boolean placeholder) {
        return getChartViewWith(ctx, placeholder, false);
    }

    /**
     * The cast requires findChartView to return a ChartControl or null.
     */
    public static ChartControl getChartViewWith(AppContext2 ctx,
                                                boolean placeholder, boolean chartOnly) {
        return (ChartControl) ChartUtils.findChartView(ctx, placeholder, chartOnly);
    }

    /**
     * True whenever a chart view and its mediator exist and the selected objects are non-null. An
     * empty selection array still counts as true.
     */
    public static boolean hasSelectedObjects(AppContext2 ctx) {
        ChartControl chart = getChartView(ctx);
        if (chart != null) {
            IShapeMediator ol = chart.getMediator();
            if ((ol == null) || (ol.getSelectedObjects() == null)) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    public static boolean isModeActive(AppContext2 ctx) {
        return ChartUtils.isModeActive(ctx);
    }

    public static String getObjectName(ISolidObject obj) {
        return ChartUtils.getObjectName(obj);
    }

    /**
     * Copies the content of every type-7 object under cFrom/from into the type-7 objects under
     * cTo/to. Copies are paired with targets purely by position, so both sides are walked in the
     * same order: top-level objects, the children of type-22 objects, and the current objects of
     * type-21 shapes along with their own type-22 children.
     */
    public static void copyChartBindings(DoorData cFrom, int from,
                                         DoorData cTo, int to) {
        try {
            ArrayList<Handler2> dataModels = new ArrayList();
            ISolidObject[] objs = CommonKit.getSolidObjects(cFrom, from);
            if (objs != null) {
                int len = objs.length;
                // One clip item is created for the whole call, and its data binder is shared by
                // every copied model.
                ClipItem ci = cFrom.getData().getMainControl().getClipManager()
                        .createClipItem(cFrom.getData().getMainControl());
                for (int i = 0; i < len; i++) {
                    SolidContentInterface sci = objs[i].getDataByPointer();
                    if ((sci != null) && (sci.getContentType() == 7)) {
                        JalsaLioData sdata = (JalsaLioData) sci;
                        RowSpanElement rse = sdata.getElement();
                        dataModels.add((ModelCopy) sdata.getDocumentView().getModel().copyContent(ci.getDataBinder(), rse));
                    } else if (objs[i].getObjectType() == 22) {
                        ISolidObject[] objes = objs[i].getObjects();
                        if (objes != null) {
                            for (ISolidObject solidObject : objes) {
                                sci = solidObject.getDataByPointer();
                                if ((sci != null) && (sci.getContentType() == 7)) {
                                    JalsaLioData sdata = (JalsaLioData) sci;
                                    RowSpanElement rse = sdata.getElement();
                                    dataModels.add((ModelCopy) sdata.getDocumentView().getModel().copyContent(ci.getDataBinder(), rse));
                                }
                            }
                        }
                    } else if (objs[i].getObjectType() == 21) {
                        // Every type-21 object is cast to JalsaLioShape. Any exception, including
                        // a failed cast, lands in the outer catch and ends the copy there, so
                        // earlier pastes stay applied and later ones do not happen.
                        ISolidObject[] objest = ((JalsaLioShape) objs[i]).getCurrentObjects();
                        if (objest != null) {
                            int lens = objest.length;
                            for (int j = 0; j < lens; j++) {
                                sci = objest[j].getDataByPointer();
                                if ((sci != null) && (sci.getContentType() == 7)) {
                                    JalsaLioData sdata = (JalsaLioData) sci;
                                    RowSpanElement rse = sdata.getElement();
                                    dataModels.add((ModelCopy) sdata.getDocumentView().getModel().copyContent(ci.getDataBinder(), rse));
                                } else if (objest[j].getObjectType() == 22) {
                                    ISolidObject[] objes = objest[j].getObjects();
                                    if (objes != null) {
                                        for (ISolidObject solidObject : objes) {
                                            sci = solidObject.getDataByPointer();
                                            if ((sci != null) && (sci.getContentType() == 7)) {
                                                JalsaLioData sdata = (JalsaLioData) sci;
                                                RowSpanElement rse = sdata.getElement();
                                                dataModels.add((ModelCopy) sdata.getDocumentView().getModel().copyContent(ci.getDataBinder(), rse));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // cnt indexes the next unused copy. Targets beyond the number of copies keep their
            // content, and copies beyond the number of targets are dropped.
            int cnt = 0;
            objs = CommonKit.getSolidObjects(cTo, to);
            if (objs != null) {
                int len = objs.length;
                for (int i = 0; i < len; i++) {
                    SolidContentInterface sci = objs[i].getDataByPointer();
                    if ((sci != null) && (sci.getContentType() == 7)) {
                        if (cnt < dataModels.size()) {
                            JalsaLioData sdata = (JalsaLioData) sci;
                            RowSpanElement rse = sdata.getElement();
                            DocumentModel dm = sdata.getDocumentView().getModel();
                            // The pasting flag is set before each paste and is not reset in this
                            // method.
                            dm.setPasting(true);
                            dm.pasteContent(dataModels.get(cnt), rse);
                            cnt++;
                        }
                    } else if (objs[i].getObjectType() == 22) {
                        ISolidObject[] objes = objs[i].getObjects();
                        if (objes != null) {
                            for (ISolidObject solidObject : objes) {
                                sci = solidObject.getDataByPointer();
                                if ((sci != null) && (sci.getContentType() == 7)) {
                                    if (cnt < dataModels.size()) {
                                        JalsaLioData sdata = (JalsaLioData) sci;
                                        RowSpanElement rse = sdata.getElement();
                                        DocumentModel dm = sdata.getDocumentView().getModel();
                                        dm.setPasting(true);
                                        dm.pasteContent(dataModels.get(cnt), rse);
                                        cnt++;
                                    }
                                }
                            }
                        }
                    } else if (objs[i].getObjectType() == 21) {
                        ISolidObject[] objest = ((JalsaLioShape) objs[i]).getCurrentObjects();
                        if (objest != null) {
                            int lens = objest.length;
                            for (int j = 0; j < lens; j++) {
                                sci = objest[j].getDataByPointer();
                                if ((sci != null) && (sci.getContentType() == 7)) {
                                    if (cnt < dataModels.size()) {
                                        JalsaLioData sdata = (JalsaLioData) sci;
                                        RowSpanElement rse = sdata.getElement();
                                        DocumentModel dm = sdata.getDocumentView().getModel();
                                        dm.setPasting(true);
                                        dm.pasteContent(dataModels.get(cnt), rse);
                                        cnt++;
                                    }
                                } else if (objest[j].getObjectType() == 22) {
                                    ISolidObject[] objes = objest[j].getObjects();
                                    if (objes != null) {
                                        for (ISolidObject solidObject : objes) {
                                            sci = solidObject.getDataByPointer();
                                            if ((sci != null) && (sci.getContentType() == 7)
                                                    && (cnt < dataModels.size())) {
                                                JalsaLioData sdata = (JalsaLioData) sci;
                                                RowSpanElement rse = sdata.getElement();
                                                DocumentModel dm = sdata.getDocumentView().getModel();
                                                dm.setPasting(true);
                                                dm.pasteContent(dataModels.get(cnt), rse);
                                                cnt++;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public final static void scaleObjectsToRect(ChartControl dwc, Rectangle src, Rectangle dest) {
        try {
            // A zero width or height on either rectangle makes the area zero and skips scaling.
            if ((((src.width * src.height) == 0)) || (((dest.width * dest.height) == 0))) {
                return;
            }
            ISolidObject[] selectedObjects = CommonKit.getSolidObjects(dwc.document, dwc.chartIndex);
            if (selectedObjects != null) {
                Rectangle2D bounds = ObjectRenderUtil.getBoundsOfObjects(selectedObjects);
                scaleObjects(selectedObjects, bounds, src, dest);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Scales src to dest when there is no view rectangle or when the objects lie entirely inside
     * it. Otherwise it scales minBounds to maxBounds, and only when both have nonzero area.
     * Exceptions end the call without being reported.
     */
    public final static void scaleObjectsWithinBounds(ChartControl dwc,
                                                      Rectangle src,
                                                      Rectangle dest, Rectangle minBounds, Rectangle maxBounds) {
        try {
            if ((((src.width * src.height) == 0)) || (((dest.width * dest.height) == 0))) {
                return;
            }
            ISolidObject[] selectedObjects = CommonKit.getSolidObjects(dwc.document, dwc.chartIndex);
            if (selectedObjects == null) {
                return;
            }
            Rectangle2D bounds = ObjectRenderUtil.getBoundsOfObjects(selectedObjects);
            double cx = bounds.getX();
            double cy = bounds.getY();
            double cw = bounds.getWidth();
            double ch = bounds.getHeight();
            AuxHandleSet ah = dwc.getAuxHandles();
            int offsetX = ah.getOffsetX();
            int offsetY = ah.getOffsetY();
            Rectangle data = ah.getViewBounds();
            double left = 0;
            double top = 0;
            double right = 0;
            double bottom = 0;
            if (data != null) {
                // right and bottom receive the view width and height, not edge coordinates. The
                // far edges are therefore offset + left + right and offset + top + bottom.
                left = data.getX();
                top = data.getY();
                right = data.getWidth();
                bottom = data.getHeight();
            }
            // The containment test is inclusive, so an object touching the view edge counts as
            // inside. The view rectangle is shifted by the aux-handle offset.
            if ((data == null)
                    || (((cx >= (offsetX + left)) && (cy >= (offsetY + top))
                    && ((cx + cw) <= (offsetX + left + right)) && ((cy + ch) <= (offsetY
                    + top + bottom))))) {
                scaleObjects(selectedObjects, bounds, src, dest);
            } else if ((minBounds.width * minBounds.height) == 0) {
                return;
            } else {
                if ((maxBounds.width * maxBounds.height) == 0) {
                    return;
                }
                scaleObjects(selectedObjects, bounds, minBounds, maxBounds);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true only when the objects have bounds, a view rectangle exists, and the bounds are
     * not fully contained in the offset view rectangle. Null objects, null bounds and a null view
     * rectangle all give false. Example: offset (10,10) and view (0,0,100,100) make the far edge
     * 110, so a box at x=105 with width 10 ends at 115 and is outside.
     */
    public static boolean isOutsideView(ISolidObject[] objs, ChartControl control) {
        if (objs != null) {
            Rectangle2D bounds = ObjectRenderUtil.getBoundsOfObjects(objs);
            boolean newlyEntered = false;
            if (bounds == null) {
                return newlyEntered;
            }
            double cx = bounds.getX();
            double cy = bounds.getY();
            double cw = bounds.getWidth();
            double ch = bounds.getHeight();

            AuxHandleSet ah = control.getAuxHandles();
            int offsetX = ah.getOffsetX();
            int offsetY = ah.getOffsetY();
            Rectangle data = ah.getViewBounds();
            double left = 0;
            double top = 0;
            double right = 0;
            double bottom = 0;
            if (data != null) {
                left = data.getX();
                top = data.getY();
                right = data.getWidth();
                bottom = data.getHeight();
            }
            if (data == null) {
                return newlyEntered;
            }
            if (!((cx >= (offsetX + left)) && (cy >= (offsetY + top))
                    && ((cx + cw) <= (offsetX + left + right)) && ((cy + ch) <= (offsetY
                    + top + bottom)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works like isOutsideView, but tests against the given rectangle with no aux-handle offset. A
     * null rectangle gives false.
     */
    public static boolean isOutsideRect(ISolidObject[] objs, int w, int h,
                                        Rectangle data) {
        if (objs != null) {
            Rectangle2D bounds = ObjectRenderUtil.getBoundsOfObjects(objs);
            boolean newlyEntered = false;
            if (bounds == null) {
                return newlyEntered;
            }
            double cx = bounds.getX();
            double cy = bounds.getY();
            double cw = bounds.getWidth();
            double ch = bounds.getHeight();

            double left = 0;
            double top = 0;
            double right = 0;
            double bottom = 0;
            if (data != null) {
                left = data.getX();
                top = data.getY();
                right = data.getWidth();
                bottom = data.getHeight();
            }
            if (data == null) {
                return newlyEntered;
            }
            if (!((cx >= left) && (cy >= top) && ((cx + cw) <= (left + right)) && ((cy + ch) <= (top + bottom)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps the objects' bounds proportionally from src space into dest space. Example: src
     * (0,0,100,100), bounds (10,20,30,40), dest (50,50,200,200) give fractions 0.1, 0.2, 0.3, 0.4
     * and a target of (70,90,60,80). Because the arithmetic is done in double, a zero src width or
     * height yields infinite or NaN values rather than an exception, which is why the callers
     * check area first.
     */
    private static void scaleObjects(ISolidObject[] selectedObjects, Rectangle2D bounds,
                                     Rectangle src, Rectangle dest) {
        double sx = (bounds.getX() - src.x) / src.width;
        double sy = (bounds.getY() - src.y) / src.height;
        double sw = bounds.getWidth() / src.width;
        double sh = bounds.getHeight() / src.height;

        double sx2 = (dest.width * sx) + dest.x;
        double sy2 = (dest.height * sy) + dest.y;
        double sw2 = dest.width * sw;
        double sh2 = dest.height * sh;

        HitTester.resizeTo(selectedObjects, new Rectangle2D.Double(sx2, sy2, sw2, sh2), true);
    }

    /**
     * Uses the same mapping as scaleObjects. src must have nonzero width and height, and objs must
     * produce non-null bounds.
     */
    public final static void scaleObjectsTo(ISolidObject[] objs, Rectangle src,
                                            Rectangle dest) {
        if (objs != null) {
            Rectangle2D bounds = ObjectRenderUtil.getBoundsOfObjects(objs);
            double sx = (bounds.getX() - src.x) / src.width;
            double sy = (bounds.getY() - src.y) / src.height;
            double sw = bounds.getWidth() / src.width;
            double sh = bounds.getHeight() / src.height;

            double sx2 = (dest.width * sx) + dest.x;
            double sy2 = (dest.height * sy) + dest.y;
            double sw2 = dest.width * sw;
            double sh2 = dest.height * sh;

            HitTester.resizeTo(objs, new Rectangle2D.Double(sx2, sy2, sw2, sh2), true);
        }
    }

    /**
     * Fits every object into the panel area inset by 3 pixels on each side. For example, a 200x100
     * panel gives (3,3,194,94). A panel with zero width or height is skipped.
     */
    public static void highlightObjects(ChartControl chartPanel) {
        ISolidObject[] viewObjects = CommonKit.getSolidObjects(chartPanel.document, chartPanel.chartIndex);
        if (viewObjects != null) {
            int len = viewObjects.length;
            if (((chartPanel.getWidthPixels() * chartPanel.getHeightPixels()) == 0)) {
                return;
            }
            Rectangle2D.Float rect = new Rectangle2D.Float(3, 3, chartPanel.getWidthPixels() - 6,
                    chartPanel.getHeightPixels() - 6);
            for (int i = 0; i < len; i++) {
                BarcodeUtils.fitObject(rect, viewObjects[i]);
            }
        }
    }

    public static final boolean isChartActive() {
        return ChartUtils.isChartActive();
    }

    static final void setChartActive(boolean active) {
        ChartUtils.setChartActive(active);
    }

}
