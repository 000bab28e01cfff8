package emo.chart.control;

import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil3;
import game.commonkit.CommonKit;
import game.commonkit.ObjectKit;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IAutoShapeManager;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.CellEditor2;
import emo.system.ActionManager;
import emo.system.AppContext2;
import emo.system.CallbackHandler;

import app.chart.ChartToolbarAction;
import app.chart.data.ChartObject;
import app.chart.data.ChartUtil;
import app.chart.mouse.ChartMediator;
import chart.render.BitFields;
import app.doc.util.ActionContext;
import doc.edit.EditController;
import app.edit.control.base.DocumentController;
import app.barcode.OleObjectEditor;
import app.shape.edit.ShapeUtils;
import app.shape.smart.JalsaLioUtil;
import app.sheet.shape.core.SheetShapeMediator;
import app.sheet.view.SheetView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Static helpers that find the chart editor behind the current selection or edit session and keep
 * its color, mode, bounds, menu state and bindings in step with the host view.
 */
public class ChartAccess implements DocumentController {
    private static Color defaultColor = new Color(87, 124, 164);
    private static Rectangle cachedBounds;

    /**
     * Get the line color of the current chart element and apply it to the selected shape.
     */
    public static Object getObjectColor(AppContext2 appContext) {
        // Returns a Color, Boolean.TRUE or Boolean.FALSE, so callers must test the type; FALSE
        // also covers having no chart editor or no attribute table.
        ChartControl ce = getChartView(appContext);
        if (ce == null) {
            return Boolean.FALSE;
        }

        int fillType = ce.getFillMode();
        // Fill modes not listed below leave colorIndex at 0, so they read attribute entry 0.
        int colorIndex = 0;

        if (fillType == 0) {
            colorIndex = CommonKit.getAttrIndex(ce.document, ce.chartIndex, 196608, 27);
        } else if (fillType == 1) {
            if (ce.hasNoData()) {
                colorIndex = CommonKit.getAttrIndex(ce.document, ce.chartIndex, 262144, 72);
            } else {
                colorIndex = CommonKit.getAttrIndex(ce.document, ce.chartIndex, 262144, 27);
            }
        } else if (fillType == 40) {
            colorIndex = CommonKit.getAttrIndex(ce.document, ce.chartIndex, 262144, 27);
        } else if (fillType == 2) {
            colorIndex = CommonKit.getAttrIndex(ce.document, ce.chartIndex, 458752, 27);
        } else if (fillType == 13) {
            // The handle size packs two 1-based indices, one in the high 16 bits and one in the
            // low 16 bits; this mode uses only the high one, made 0-based.
            colorIndex = CommonKit.getSubAttrIndex(ce.document, ce.chartIndex, 655360, (ce.getHandleSize() >> 16) - 1, 72);
        } else if (fillType == 14) {
            int size = ce.getHandleSize();
            // Both halves are repacked as 0-based values: size 0x00020003 gives ((2 - 1) << 16) +
            // (3 - 1) = 0x00010002. The shift binds after the subtraction, so the high half is
            // decremented before it is shifted.
            colorIndex = CommonKit.getSubAttrIndex(ce.document, ce.chartIndex, 327680, ((size >> 16) - 1 << 16) + ((size & 0xffff) - 1), 74);
            // When no specific entry exists (-1), fall back to the entry keyed only by the high
            // index.
            if (colorIndex == -1) {
                colorIndex = CommonKit.getSubAttrIndex(ce.document, ce.chartIndex, 655360, ((size >> 16) - 1), 72);
            }
        } else if (fillType == 12) {
            colorIndex = CommonKit.getAttrIndex(ce.document, ce.chartIndex, 393216, 27);
        } else if (fillType == 7) {
            colorIndex = CommonKit.getSubAttrIndex(ce.document, ce.chartIndex, 786432, 0, 27);
        } else if (fillType == 8) {
            colorIndex = CommonKit.getSubAttrIndex(ce.document, ce.chartIndex, 786432, 2, 27);
        } else if (fillType == 9) {
            colorIndex = CommonKit.getSubAttrIndex(ce.document, ce.chartIndex, 786432, 1, 27);
        } else if (fillType == 34) {
            colorIndex = CommonKit.getSubAttrIndex(ce.document, ce.chartIndex, 786432, 9, 27);
        } else if (fillType == 15) {
            colorIndex = CommonKit.getSubAttrIndex(ce.document, ce.chartIndex, 786432, 5, 27);
        } else if (fillType == 16) {
            colorIndex = CommonKit.getSubAttrIndex(ce.document, ce.chartIndex, 786432, 6, 27);
        } else if (fillType == 22) {
            colorIndex = CommonKit.getSubAttrIndex(ce.document, ce.chartIndex, 786432, 3, 27);
        } else if (fillType == 23) {
            colorIndex = CommonKit.getSubAttrIndex(ce.document, ce.chartIndex, 786432, 4, 27);
        } else if (fillType == 24) {
            colorIndex = CommonKit.getSubAttrIndex(ce.document, ce.chartIndex, 786432, 7, 27);
        } else if (fillType == 25) {
            colorIndex = CommonKit.getSubAttrIndex(ce.document, ce.chartIndex, 786432, 8, 27);
        } else if (fillType == 6 || fillType == 5 || fillType == 20 || fillType == 19 || fillType == 33) {
            // Maps these five modes to sub-indices 0 to 4 of the same attribute group.
            int index;
            if (fillType == 6) {
                index = 0;
            } else if (fillType == 5) {
                index = 1;
            } else if (fillType == 20) {
                index = 2;
            } else if (fillType == 19) {
                index = 3;
            } else {
                index = 4;
            }

            colorIndex = CommonKit.getSubAttrIndex(ce.document, ce.chartIndex, 131072, index, 70);
        } else if (fillType == 11 || fillType == 10 || fillType == 35) {
            int index = 0;
            if (fillType == 11) {
                index = 0;
            } else if (fillType == 10) {
                index = 1;
            } else {
                index = 1;
            }

            colorIndex = CommonKit.getSubAttrIndex(ce.document, ce.chartIndex, 131072, index, 71);
        } else if (fillType == 31 || fillType == 30 || fillType == 36) {
            int index = 0;
            if (fillType == 31) {
                index = 0;
            } else if (fillType == 30) {
                index = 1;
            } else {
                index = 1;
            }

            colorIndex = CommonKit.getSubAttrIndex(ce.document, ce.chartIndex, 131072, index, 82);
        } else if (fillType == 21) {
            int size = ce.getHandleSize();
            // Same packing as mode 14; the trailing - 1 lands on the low half, so the key is
            // identical.
            colorIndex = CommonKit.getSubAttrIndex(ce.document, ce.chartIndex, 851968, ((size >> 16) - 1 << 16) + (size & 0xffff)
                    - 1, 76);
        } else if (fillType == 38 || fillType == 40) {
            colorIndex = CommonKit.getAttrIndex(ce.document, ce.chartIndex, 262144, 27);
        } else if (fillType == 39) {
            colorIndex = CommonKit.getAttrIndex(ce.document, ce.chartIndex, 262144, 75);
        } else if (fillType == 37) {
            colorIndex = CommonKit.getAttrIndex(ce.document, ce.chartIndex, 262144, 74);
        } else if (fillType == 26) {
            // The handle size is passed negated as the offset.
            colorIndex = CommonKit.getOffsetAttrIndex(ce.document, ce.chartIndex, 196608, -ce.getHandleSize(), 78);
        } else if (fillType == 27) {
            colorIndex = CommonKit.getOffsetAttrIndex(ce.document, ce.chartIndex, 196608, -ce.getHandleSize(), 81);
        } else if (fillType == 17) {
            int size = ce.getHandleSize();
            colorIndex = CommonKit.getSubAttrIndex(ce.document, ce.chartIndex, 655360, (size >> 16) - 1, 73);
        } else if (fillType == 18) {
            int size = ce.getHandleSize();
            colorIndex = CommonKit.getSubAttrIndex(ce.document, ce.chartIndex, 327680, ((size >> 16) - 1 << 16) + ((size & 0xffff) - 1), 75);
            if (colorIndex == -1) {
                colorIndex = CommonKit.getSubAttrIndex(ce.document, ce.chartIndex, 655360, ((size >> 16) - 1), 73);
            }
        }
        AttrTable table = ce.document.getData().getAttrTable();
        if (table == null) {
            return Boolean.FALSE;
        }
        // Line type and color are read from the same attribute entry.
        int lineType = table.getAttr(268435487, colorIndex, -155);
        int color = table.getAttr(268435487, colorIndex, -151);
        // Integer.MAX_VALUE marks an entry with no explicit color; the selection is then updated
        // with a null color.
        if (color == Integer.MAX_VALUE) {
            applyLineColorToSelection(appContext, ce, null, table);
            // The chart-wide default applies only when no attribute entry was found, and never for
            // modes 17 and 18.
            if (colorIndex == -1 && fillType != 17 && fillType != 18) {
                int aColor = CommonKit.getDefaultColor(ce.document, ce.chartIndex);
                // Mode 21 maps a negative default to black instead of converting it.
                if (fillType == 21 && aColor < 0) {
                    return Color.BLACK;
                }

                return BitFields.toColor(aColor, 0, ce.document.getTheme());
            }
            return Boolean.FALSE;
        } else {
            // Line type 1 resets the attribute through doObjAction and reports no color; the
            // selection is left untouched.
            if (lineType == 1) {
                ChartUtil.doObjAction(ce.document, ce.chartIndex, 196608, -1, 27, -151, true);
                return Boolean.FALSE;
            }
            final Color aColor = ColorUtil3.getColor(color);
            // This is an identity comparison, so only that same Color instance matches, and TRUE
            // is then returned without touching the selection.
            if (aColor == UIConstants.WINDOW_FONTCOLOR) {
                return true;
            }

            applyLineColorToSelection(appContext, ce, aColor, table);

            return aColor;
        }
    }

    /**
     * apply line color to chart element selected.
     */
    private static void applyLineColorToSelection(AppContext2 appContext, ChartControl ce, Color color, AttrTable tableAttr) {
        // Built from the current line info with the new color; color is null in the unset case.
        int lineInfo = CellAttributes3.setColor(tableAttr, 268435479, appContext.getAutoShapeManager().objectInfo.getLineInfo()
                                               ,color);
        ISolidObject target = null;
        IShapeMediator mediator;

        // Charts embedded in a sheet take their selection from the sheet view's mediator, which
        // requires the object hub to be a SheetView.
        if(ce.isSheetEmbedded()){
            mediator = ((SheetView) appContext.getObjectHub()).getSelectionMediator();
        } else{
            mediator = appContext.getShapeMediator();
        } 

        ISolidObject[] objects = ObjectKit.getSelectedChildren(mediator.getSelectedObjects());
        if (objects != null) {
            // Only the first selected child counts, and only for object types 14 and 3.
            if (objects[0].isSelected() && (objects[0].getObjectType() == 14 || objects[0].getObjectType() == 3)) {
                target = objects[0];
            }
        } else {
            // With no selected children, fall back to a single selected type 3 child inside an
            // inner edit.
            if (ce.isInnerEdit()) {
                ISolidObject[] object = ce.getChildMediator().getSelectedObjects();
                if (object != null && object.length == 1 && object[0].getObjectType() == 3 && object[0].isSelected()) {
                    target = object[0];
                }
            }
        }
        if (target != null) {
            target.setLineOtherLib(lineInfo);
        }

    }

    /**
     * Update chart view state.
     *
     * @param appContext   app context
     * @param forceReload  Should forcely load all data.
     * @param forceRefresh Passed on when the chart is reloaded.
     * @param stateMode    State of ChartControl after updating.
     * @param moveChart    Should the chart view bounds be updated.
     */
    public static void updateChartView(AppContext2 appContext, boolean forceReload, boolean forceRefresh, int stateMode,
                                       boolean moveChart) {
        updateChartSelection(appContext, forceReload, forceRefresh, stateMode, moveChart, true);
    }

    /**
     * Update chart view selection state.
     *
     * @param appContext   app context
     * @param forceReload  Should forcely load all data.
     * @param forceRefresh Passed on when the chart is reloaded.
     * @param stateMode    State of ChartControl after updating.
     * @param moveChart    Should the chart view bounds be updated.
     * @param typeLocal    when false, a locked chart is left unchanged
     */
    public static void updateChartSelection(AppContext2 appContext, boolean forceReload, boolean forceRefresh, int stateMode,
                                            boolean moveChart, boolean typeLocal) {

        if (appContext == null || appContext.getDocumentManager() == null || appContext.getDocumentManager().getActiveDocument() == null) {
            return;
        }

        ChartControl ce = null;
        ISolidObject selectedObject = null;

        Document2 document = appContext.getDocumentManager().getActiveDocument();

        SpreadsheetView sc = document.getActiveSheet();
        if (sc != null) {
            SheetModel2 sheetModel = sc.getSheetModel();
            ObjectMediatorHub cellSurface = appContext.getObjectHub();
            SheetShapeMediator om = (cellSurface != null) ? ((SheetView) cellSurface).getSelectionMediator() : null;
            ShapeView ov = (om != null) ? om.getView() : null;

            // Get the chart editor of the selected chart object or of the object being edited.
            ISolidObject[] selection = (om != null ? om.getSelectedObjects() : null);
            boolean coreEditorFlag = selection != null && selection.length == 1 && selection[0].getObjectType() == 3
                    && selection[0].isSelected() && (selection[0].getDataByPointer() instanceof ChartObject);
            if (coreEditorFlag) {
                ce = ((ChartObject) selection[0].getDataByPointer()).getChartEditor();
                selectedObject = selection[0];

                // With typeLocal false, a chart in lock state 4 is left unchanged; this check
                // applies only to a directly selected chart, not to one found through an edit
                // session.
                if (!typeLocal) {
                    if (ce.getLayoutManager().getLockState() == 4) {
                        return;
                    }
                }
            } else if (sheetModel != null && sheetModel.isObjectEditing()) {
                Object editObject = sc.getEditObject(sheetModel.getActiveIndex());
                if (editObject instanceof EditController) {
                    EditController cp = (EditController) editObject;
                    // The edited object's tool is cast to ChartControl, so it must be one.
                    ce = (ChartControl) cp.getTool();
                    selectedObject = (om != null ? om.getSolidObject((SolidContentInterface) cp) : null);
                    // A single selected, ungrouped chart inside the edited object takes precedence.
                    ISolidObject[] childObjs = ObjectKit.getSelectedChildren(ce.getChildMediator().getSelectedObjects());
                    if (childObjs != null && childObjs.length == 1) {
                        if (childObjs[0].getObjectType() == 3 && childObjs[0].isSelected() && childObjs[0].getGroup() == null) {
                            Object data = childObjs[0].getDataByPointer();
                            if (data instanceof EditController) {
                                ce = (ChartControl) (((EditController) data).getTool());
                                selectedObject = childObjs[0];
                            }
                        }
                    }
                }
            }

            // Prepare update chart viewer.
            if (ce != null && ce.getLayoutManager() != null && !ce.isReady()) {
                ChartLayout cm = ce.getLayoutManager();
                cm.setUpdateEnabled(true);

                if (stateMode == 0) {
                    ce.applyMode(1, false, -1);
                }
                if (forceReload) {
                    if (cm.getPrimaryHelper() != null && cm.getPrimaryHelper().getCache() != null) {
                        cm.getPrimaryHelper().getCache().clear();
                    }
                }
                if (forceReload) {
                    ce.applyMode(5, forceRefresh, -1);
                }

                ce.applyMode(0, false, stateMode);
            }

            // While an object is being edited, a pending sheet refresh reloads the data and
            // returns before any bounds update.
            if (sheetModel != null && sheetModel.needsRefresh() && ce != null) {
                if (sheetModel.isObjectEditing()) {
                    ce.refreshData();
                    ce.applyMode(5, true, -1);
                    return;
                }
            }

            // Update moved or resized view position and size.
            if (!moveChart || ce == null || ce.getFillMode() < 0 || ce.getLayoutManager() == null) {
                return;
            }
            if (ov == null || selectedObject == null) {
                return;
            }

            Point2D position = ov.getViewLocation();
            double scale = ov.getViewScale();
            // For example, scale 2 with a width/height scale of 0.5 gives verticalScale 4.
            double verticalScale = scale / ov.getWHScale();
            // The origin is turned into model units so that after rescaling x = bounds.x * scale +
            // position.x: scale 2, position.x 40 and bounds.x 10 give an origin of 20 and then x =
            // 60.
            double originX = (position != null) ? position.getX() / ov.getViewScale() : 0.0;
            double originY = (position != null) ? position.getY() / verticalScale : 0.0;

            // Supported objects use their shape bounds at unit scale; others use the text size of
            // their shape.
            Rectangle2D bounds = ObjectKit.isSupportedObject(selectedObject) ? ShapeUtils.getBounds(selectedObject, 1.0, 1.0, null) : selectedObject.getShapeByPointer().getTextSize();
            // The sum is narrowed to float before scaling, and the int cast truncates toward zero.
            int x = (int) ((float) (bounds.getX() + originX) * scale);
            int y = (int) ((float) (bounds.getY() + originY) * verticalScale);
            int w = (int) (bounds.getWidth() * scale);
            int h = (int) (bounds.getHeight() * verticalScale);

            // During inner edit the layout is recomputed instead of taking the outer bounds.
            if (ce.isInnerEdit()) {
                ce.getLayoutManager().updateLayout();
            } else {
                ce.getLayoutManager().setBounds(x, y, w, h);
            }
        }
    }

    /**
     * Refresh the state and bounds of the selected or edited chart.
     *
     * @param appContext app context
     */
    public static void refreshChartState(AppContext2 appContext) {

        if (appContext == null) {
            return;
        }

        ChartControl ce = null;
        ISolidObject selectedObject = null;
        SpreadsheetView sc = appContext.getDocumentManager().getActiveDocument().getActiveSheet();
        if (sc != null) {
            SheetModel2 sheetModel = sc.getSheetModel();
            ObjectMediatorHub cellSurface = appContext.getObjectHub();
            SheetShapeMediator om = (cellSurface != null) ? ((SheetView) cellSurface).getSelectionMediator() : null;
            ShapeView ov = (om != null) ? om.getView() : null;

            // Get the chart editor of the selected chart object or of the object being edited.
            ISolidObject[] selection = (om != null ? om.getSelectedObjects() : null);
            boolean coreEditorFlag = selection != null && selection.length == 1 && selection[0].getObjectType() == 3
                    && selection[0].isSelected() && (selection[0].getDataByPointer() instanceof ChartObject);
            if (coreEditorFlag) {
                ce = ((ChartObject) selection[0].getDataByPointer()).getChartEditor();
                selectedObject = selection[0];
            } else if (sheetModel != null && sheetModel.isObjectEditing()) {
                Object editObject = sc.getEditObject(sheetModel.getActiveIndex());
                if (editObject instanceof EditController) {
                    EditController cp = (EditController) editObject;
                    ce = (ChartControl) cp.getTool();
                    selectedObject = (om != null ? om.getSolidObject((SolidContentInterface) cp) : null);
                    // A single selected, ungrouped chart inside the edited object takes precedence.
                    ISolidObject[] childObjs = ObjectKit.getSelectedChildren(ce.getChildMediator().getSelectedObjects());
                    if (childObjs != null && childObjs.length == 1) {
                        if (childObjs[0].getObjectType() == 3 && childObjs[0].isSelected() && childObjs[0].getGroup() == null) {
                            Object data = childObjs[0].getDataByPointer();
                            if (data instanceof EditController) {
                                ce = (ChartControl) (((EditController) data).getTool());
                                selectedObject = childObjs[0];
                            }
                        }
                    }
                }
            }

            // Same early exit as in updateChartSelection: reload while editing and skip the bounds
            // update.
            if (sheetModel != null && sheetModel.needsRefresh() && ce != null) {
                if (sheetModel.isObjectEditing()) {
                    ce.refreshData();
                    ce.applyMode(5, true, -1);
                    return;
                }
            }
            // Switch to mode 7 when the chart has no items.
            if (ce != null && ce.getLayoutManager() != null) {
                // A null filtered item list switches the editor to mode 7; the flag passed is
                // always true here.
                boolean isNull = (ChartUtil.getItemIdsFiltered(ce.document, ce.chartIndex, true) == null);
                if (isNull) {
                    ce.applyMode(7, isNull, -1);
                }
            }

            // Update moved or resized view position and size.
            if (ce == null || ce.getFillMode() < 0 || ce.getLayoutManager() == null) {
                return;
            }
            if (ov == null || selectedObject == null) {
                return;
            }

            Point2D position = ov.getViewLocation();
            double scale = ov.getViewScale();
            double verticalScale = scale / ov.getWHScale();
            double originX = (position != null) ? position.getX() / ov.getViewScale() : 0.0;
            double originY = (position != null) ? position.getY() / verticalScale : 0.0;

            Rectangle2D bounds = ObjectKit.isSupportedObject(selectedObject) ? ShapeUtils.getBounds(selectedObject, 1.0, 1.0, null) : selectedObject.getShapeByPointer().getTextSize();
            int x = (int) ((float) (bounds.getX() + originX) * scale);
            int y = (int) ((float) (bounds.getY() + originY) * verticalScale);
            int w = (int) (bounds.getWidth() * scale);
            int h = (int) (bounds.getHeight() * verticalScale);

            if (ce.isInnerEdit()) {
                ce.getLayoutManager().updateLayout();
            } else {
                ce.getLayoutManager().setBounds(x, y, w, h);
            }
        }
    }

    /**
     * Refresh chart embedded in shape object of sheet view.
     *
     * @param selectedObject current selected object.
     */
    public static void refreshSelectedObject(ISolidObject[] selectedObject) {
        if (selectedObject == null) {
            return;
        }

        if (selectedObject[0] == null) {
            return;
        }

        Object data = null;
        // Only the first element is examined; any other selected objects are ignored.
        if ((selectedObject[0].getObjectType() == 3) && (selectedObject[0].getDataByPointer() instanceof ChartObject)) {
            ((ChartObject) selectedObject[0].getDataByPointer()).getChartEditor().applyMode(5, true, -1);
        }
    }

    /**
     * Get SpreadsheetView by sheet name.
     *
     * @param docData document info
     * @param name    sheet name
     * @param index   sheet index at the document
     */
    public static SpreadsheetView getSheetByName(DoorData docData, String name, int index) {
        Document2 document = null;
        // Without a usable name, only data whose document name is empty and whose index is
        // positive goes on; its own document is kept.
        if (docData == null || name == null || name.length() == 0) {
            if (docData != null && index > 0 && "".equals(docData.getData().getName())) {
                document = docData.getData();
            } else {
                return null;
            }
        }

        // The result of findDocument by name replaces any document set above.
        if ((docData.getData() != null) && (docData.getData().getApp() != null) && (docData.getData().getApp().getDocumentManager() != null)) {
            document = docData.getData().getApp().getDocumentManager().findDocument(name);
        }
        // The context stored under subChartEditor is used only by the index -1 fallback below.
        Object sharedProperties = docData.getData().getApp().getProperty("subChartEditor");
        // Index -1, or sheet model data with a matching document name, resolves to the active
        // sheet. An active view that is editing is preferred when the document name is not empty.
        if (document != null &&
            (index == -1 || (docData.duplicate() instanceof SheetModel2 && name.equals(docData.getData().getName())))) {
            DoorData data = docData.duplicate();
            if (data instanceof SheetModel2) {
                SheetModel2 sheetModel = (SheetModel2) data;
                SpreadsheetView sc = (CellEditor2) sheetModel.getActiveView();
                if (sc != null && sc.isEditing() && !"".equals(docData.getData().getName())) {
                    return sc;
                }
            }

            return document.getActiveSheet();
        } else if (document != null && index != -1 && docData.duplicate() instanceof SheetModel2 &&
                   "ClipItem".equals(docData.getData().getName()) && !((SheetModel2) docData.duplicate()).getActiveView().isEditing()) {
            return document.getActiveSheet();
        } else if (document != null) {
            return document.getSheet(index);
        } else if (index == -1 && sharedProperties != null) {
            document = ((AppContext2) sharedProperties).getDocumentManager().findDocument(name);
            return (document != null) ? document.getActiveSheet() : null;
        }

        return null;
    }

    /**
     * Get Current spreadsheet view for chart data reference.
     */
    public static SpreadsheetView getChartSheet(DoorData docData, int index) {

        if (docData == null) {
            return null;
        }
        Document2 document = docData.getData();

        // Sheet model data and index -1 both mean the active sheet; any other data uses the index.
        if (document != null && (docData.duplicate() instanceof SheetModel2 || index == -1)) {
            return document.getActiveSheet();
        }
        return document.getSheet(index);
    }

    /**
     * Get the spreadsheet view that the chart editor refers to.
     */
    public static SpreadsheetView getSheetOfEditor(ChartControl ce) {
        if (ce == null) {
            return null;
        }
        ChartObject co = ce.getChartEditor();
        int editIndex = co.getSheetRow();
        String editName = co.getSheetText();
        SpreadsheetView sheetView = null;

        // Lookup order: the explicit sheet index, then the document name (own surface first, then
        // the chart object's context), then the editor's own document.
        if (editIndex != -1) {
            Document2 dn = co.getCurrentShape().getData();
            sheetView = dn.getSheet(editIndex);
        } else if (!"".equals(editName)) {
            Document2 document = ce.getSurface().getDocumentManager().findDocument(editName);
            if (document != null) {
                sheetView = document.getActiveSheet();
            } else {
                if (co.getContext() != null) {
                    document = co.getContext().getDocumentManager().findDocument(editName);
                    sheetView = (document == null) ? null : document.getActiveSheet();
                }
            }
        } else {
            DoorData docData = ce.document;
            if (docData == null) {
                return null;
            }

            Document2 document = docData.getData();
            // editIndex is always -1 in this branch, so any non-null document yields its active
            // sheet.
            if (document != null && (docData.duplicate() instanceof SheetModel2 || editIndex == -1)) {
                sheetView = document.getActiveSheet();
            }
        }

        return sheetView;
    }

    /**
     * Update chart menu state of the selected chart.
     *
     * @param appContext app
     */
    public static void updateChartMenuState(AppContext2 appContext) {

        if (appContext == null) {
            return;
        }
        IShapeMediator cellSelectionMediator = appContext.getShapeMediator();
        if (cellSelectionMediator == null) {
            return;
        }
        ChartControl ce = null;
        ISolidObject[] selection = cellSelectionMediator.getSelectedObjects();

        if (selection != null && selection.length == 1 && selection[0] != null && selection[0].getObjectType() == 3
                && !cellSelectionMediator.isObjectSelect() && (selection[0].getDataByPointer() instanceof ChartObject)) {
            ChartObject o = (ChartObject) selection[0].getDataByPointer();
            ce = (o != null) ? o.getChartEditor() : null;
        }

        if (ce == null) {
            return;
        }
        IShapeMediator om = ce.getChildMediator();

        ActionManager actionManager = appContext.getActionManager();
        IAutoShapeManager cue = appContext.getAutoShapeManager();

        // With action 360 selected and a selection size of 0, the menu state is left as it is.
        if (actionManager.isSelected(360) && cue.selectSize == 0) {
            return;
        }
        // A chart that is not ready only has actions 20 and 21 adjusted here; cell flags are
        // applied only to ready charts.
        if (!ce.isReady()) {
            int fillType = ce.getFillMode();
            if (fillType >= 0) {
                actionManager.setEnabled3(20, true);
                actionManager.setEnabled3(21, true);
                actionManager.setEnabledState(21, -5);
                actionManager.setEnabledState(20, -5);
                updateFlagsForState(ce);
            } else if (om != null && om instanceof ChartMediator && om.getSelectedObjects() != null) {
                actionManager.setEnabled3(20, true);
                actionManager.setEnabled3(21, true);
            } else {
                // Fill mode -2 disables action 20; other negative modes with no chart child
                // selection change nothing.
                if (fillType == -2) {
                    actionManager.setEnabled3(20, false);
                }
            }
            return;
        }


        applyCellFlags(appContext);
        updateFlagsForState(ce);
    }


    /**
     * Request focus for the view when its chart editor is in fill mode 0.
     */
    public static void focusChartEditor(ShapeView shapeView) {
        ChartControl ce = (ChartControl) shapeView.getEditor();
        if (ce == null || ce.getFillMode() != 0) {
            return;
        }

        ((Component) shapeView).requestFocusInWindow();
    }

    /**
     * Update OLE editor component of ChartView.
     *
     * @param appContext app context
     */
    public static void updateChartComponent(AppContext2 appContext) {
        // Only application type 1 hosts this OLE view.
        if (appContext == null || appContext.getAppType() != 1) {
            return;
        }
        if (appContext.getShapeMediator() == null) {
            return;
        }

        OleObjectEditor oleView = (OleObjectEditor) appContext.getShapeMediator().getView();
        ActionContext component = oleView.getComponent();

        // A component of type 19 is replaced by the handler's value for query 0 when that value is
        // an ActionContext; otherwise the view keeps its component.
        if (component != null && component.getType() == 19) {
            CallbackHandler handler = appContext.getCallbackHandler();
            if (handler == null) {
                return;
            }
            Object editor = handler.queryValue(0, null);

            if (editor == null || !(editor instanceof ActionContext)) {
                return;
            }
            oleView.setComponent((ActionContext) editor);
        }
    }

    /**
     * Rebind the chart editors of the current sheet and refresh smart art objects.
     *
     * @param appContext AppContext
     */
    public static void refreshChartObjects(AppContext2 appContext) {
        ObjectMediatorHub sc = appContext.getObjectHub();
        if (sc == null) {
            return;
        }

        IShapeMediator selectionMediator = (IShapeMediator) sc.query(21, null);
        if (selectionMediator == null) {
            return;
        }

        // Use the selection model of the chart being edited, if any.
        ChartControl ce = (ChartControl) sc.query(26, null);

        ShapeModel shapeModel;
        boolean separate = false;
        // An edited chart is bound against the sheet's mediator. Its own shapes are then walked
        // with its child mediator, so nested charts and smart art use that mediator.
        if(ce != null){
            bindControl(ce, appContext, selectionMediator);
            shapeModel = ce.getShapeModel();
            selectionMediator = ce.getChildMediator();
            // separate is already true here, so the chart info check below always runs while a
            // chart is being edited.
            separate = true;
        } else{
            shapeModel = selectionMediator.getModel();
        } 

        if(shapeModel == null){
            return;
        } 

        ISolidObject[] objects = shapeModel.getCurrentObjects();
        if (objects != null && objects.length > 0) {
            for (ISolidObject object : objects) {
                // Refresh bindings of chart editors.
                if (object.getObjectType() == 3 && (object.getDataByPointer() instanceof ChartObject)) {
                    // Each chart found marks separate, so the chart info check below runs.
                    bindControl(((ChartObject) object.getDataByPointer()).getChartEditor(), appContext, selectionMediator);
                    if (!separate) {
                        separate = true;
                    }
                }

                // Refresh smart art.
                if (object.isJalsaLioCan()) {
                    JalsaLioUtil.refreshJalsaLio(selectionMediator, object);
                }
            }
        }

        // Install the chart information when a chart was bound and none is set yet.
        if (separate) {
            IAutoShapeManager cue = appContext.getAutoShapeManager();
            if (cue != null && appContext.getAutoShapeManager().getChartInfo() == null) {
                cue.setChartInfo(
                                                  new ChartToolbarAction(appContext));
            }
        }
    }
}
