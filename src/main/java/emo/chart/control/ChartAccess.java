package emo.chart.control;

import game.commonkit.ReflectUtil;
import game.commonkit.CommonKit;
import game.commonkit.ChartUtils;
import game.commonkit.SheetFormulaUtil;
import emo.doors.DoorObject;
import emo.doors.AttrTable;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import app.doc.util.TextEditor;
import app.attrs.CellFormat;
import app.attrs.StyleUtil;
import app.attrs.RowSpanElement;
import app.chart.data.ChartUtil;
import app.chart.edit.ChartEditAction;
import chart.render.AbstractCellRenderer;
import app.chart.style2.CharacterStyle;
import app.font.dialog.FontDialog;
import app.api.main.control.IChartMainControl;
import app.jalsalio.JalsaLioData;
import app.ui.view.support.ViewRefresher;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import game.commonkit.MenuSupport;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.MessageBox;
import app.chart.data.SeriesSelection;
import app.chart.edit.ChartObjectEditAction;
import app.editor.input.DocumentPane;
import app.strings2.ChartStrings;
import app.shape.edit.ShapeController;
import app.fill2.ObjectTaskPane;
import sheet.edit.Command;
import app.slide.view.SlideSelection;
import java.awt.Container;
import app.chart.data.BorderEditor;
import app.attr.AdjustAttr;
import app.attr.CountAttr;
import app.elements.attr.ElementHandle;
import app.attrs.TextLeaf;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import java.awt.event.MouseEvent;
import chart.render.ChartColors;
import java.awt.Point;
import game.commonkit.ObjectRenderUtil;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Shape;
import javax.swing.SwingUtilities;
import app.sheet.view.SheetView;
import app.chart.interaction.EmbeddedShapeView;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import game.commonkit.SheetUtils;
import game.commonkit.ShapeObjectUtils;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import chart.render.BitFields;
import app.doc.util.EditorHelper;
import app.shape.edit.BarcodeUtils;
import java.awt.Cursor;
import java.awt.geom.Arc2D;
import ext.awt.graphics.export.ExportGraphics2D;
import emo.commonkit.font.FontCache;
import emo.dialog.texture.TextureGridPanel;
import app.chart.core.ChartSeriesUtil;
import app.doc.util.ScreenInfo;
import constants.ShapeTypeTable;
import app.paint.PaintUtil;
import game.commonkit.CellAttributes3;
import app.office.labels.ChartDialogLabels;
import emo.interfaces.graphics.IShapeMediator;
import emo.system.ActionManager;
import app.attrs.AttributeSet2;
import app.numfmt.CellTextUtil;
import emo.commonkit.font.FontFileParseKit;
import app.doc.util.TextFormatHandler;
import app.doc.model.DocumentModel;
import app.shape.edit.ShapeToolbarState;
import app.doc.border.BorderUtil;
import app.doc.model.TextRun;
import emo.doors.Document2;
import emo.doors.ObjectList;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.link.ClipItem;
import app.chart.data.ChartObject;
import app.clipboard.HitTester;
import app.shape.JalsaLioShape;
import app.dispatch.Handler2;
import app.editor.api.model.ModelCopy;
import doc.edit.EditController;
import java.awt.geom.Rectangle2D;
import app.format2.CellStyle2;
import app.numfmt.NumberFormatter;
import app.text.run.FillStyle;
import game.commonkit.ColorUtil3;
import emo.interfaces.graphics.IAutoShapeManager;
import emo.interfaces.graphics.ShapeModel;
import emo.spreadsheet.CellEditor2;
import emo.system.CallbackHandler;
import app.chart.ChartToolbarAction;
import app.chart.mouse.ChartMediator;
import app.doc.util.ActionContext;
import app.barcode.OleObjectEditor;
import app.shape.edit.ShapeUtils;
import app.layout4.JalsaLioUtil;
import app.layout4.LayoutRules;
import app.chart.interaction.CommentShape;
import java.awt.geom.Point2D;
import app.chart.mouse.ChartCanvas;
import app.slide.view.SlideEditorPanel;
import emo.page.taskpane.SlideEffectPanel;
import app.chart.data.BinderImpl;

/**
 * Chart entry point for fonts, format dialogs and edit dispatch. Each surface type code picks the
 * attribute group, and sub-index, that a call reads or writes.
 */
public class ChartAccess implements IChartMainControl {
	
	/**
     * Inset used when clamping the hit rectangle in drawResizeFeedback.
     */
    public static int margin = 3;
	public static CharacterStyle borderInfo = new CharacterStyle();
	private static Color borderColor = new Color(185, 185, 185);
	private static Color darkBorder = new Color(136, 136, 136);
	private static Color selectionColor = new Color(87, 124, 164);
	/**
	 * Alpha 128 makes the round handle fill half transparent.
	 */
	private static Color highlightColor = new Color(157, 230, 230, 128);
	private AppContext2 mainControl;
	
	@Override
	public AppContext2 getIMainControl() {
		return mainControl;
	}

	public ChartAccess(AppContext2 mainControl) {
		this.mainControl = mainControl;
	}

	//设置字体
	@Override
	public Object applyFontAttributes(Object cs, int type, int useSelection) {
		// With text being edited, attributes go straight to the editor and no undo edit is built
		// here.
		ChartControl chartControl = ChartAccess.getChartView(mainControl);
		if (chartControl.isReady()) {
			TextEditor runButton = chartControl.getTransform();
			CharacterStyle letterSpacing = (CharacterStyle)cs;
			// Style type 3 is kept only when at least one text object or series item is selected.
			// Otherwise it is reset to 0.
			if (letterSpacing.getStyleType() == 3) {
				boolean hasSelectedMarker = false;
				ArrayList<AbstractCellRenderer> chartList = (ArrayList<AbstractCellRenderer>) chartControl.getAuxHandles().getTextObjects();
				for (AbstractCellRenderer chart : chartList)
					if (chart.isSelected()) {
						hasSelectedMarker = true;
						break;
					}
				if (!hasSelectedMarker)
					for (Iterator iterator = chartControl.getAuxHandles().getSeriesItems().iterator(); iterator.hasNext();)
						if (((ChartSeriesItem) iterator.next()).isSelected()) {
							hasSelectedMarker = true;
							break;
						}
				if (!hasSelectedMarker)
					letterSpacing.setStyleType(0);
			}
			runButton.getActionHandler().applyAttributes(runButton, null, cs);
		} else {
			String presentName = "字体";
			ChartEditAction baseUndo = ChartActions.createEditActionWith((ChartControl)chartControl, false);
			int surfaceType = chartControl.getFillMode();
			AttrTable modelAttr = ((ChartControl)chartControl).document.getBinder().getAttrTable();
			// The helper is a shared static instance, so its model is pointed at this document's
			// attribute table before any style is saved.
			ChartAccess.cachedHelper.setAttrTable(((ChartControl)chartControl).document.getBinder().getAttrTable());
			CharacterStyle dstText = (CharacterStyle)cs;
			// The linked color is copied into the explicit color and marked applied before saving,
			// so the saved style holds the actual color.
			if (dstText.hasLinkedColor()) {
				dstText.setColorApplied(true);
				dstText.setColor(dstText.getLinkedColor());
			}
			if (surfaceType == 0) {
				int handle = StyleUtil.measureText((CharacterStyle)cs, modelAttr);
				CommonKit.setAttribute(((ChartControl)chartControl).document, ((ChartControl)chartControl).chartIndex, 196608, 10, handle);
				resetChartObjects((ChartControl)chartControl, handle);
				
				// A null index array means there are no titles, and only the chart-level attribute
				// is set.
				int[] labelIds = ChartUtil.getNoteIds(((ChartControl)chartControl).document, ((ChartControl)chartControl).chartIndex);
				if (labelIds != null) {
					for (int i = 0; i < labelIds.length; i++) {
						CommonKit.setSubValue(((ChartControl)chartControl).document, ((ChartControl)chartControl).chartIndex, 786432, labelIds[i], 10, handle);
					}
				}
			} else if (surfaceType == 2) {
				int handle = StyleUtil.measureText((CharacterStyle)cs, modelAttr);
				CommonKit.setAttribute(((ChartControl)chartControl).document, ((ChartControl)chartControl).chartIndex, 458752, 10, handle);
				
				// A null array means there are no legend entries, and only the legend attribute is
				// set.
				int[] labelIds = ChartUtil.getCodeIds(((ChartControl)chartControl).document, ((ChartControl)chartControl).chartIndex);
				if (labelIds != null) {
					int len = labelIds.length;
					for (int i = 0; i < len; i++) {
						CommonKit.setSubValue(((ChartControl)chartControl).document, ((ChartControl)chartControl).chartIndex, 524288, labelIds[i], 10,handle);
					}
				}
			} else if (surfaceType == 3) {
				int subType = ((ChartControl)chartControl).getHandleSize();
				int handle = StyleUtil.measureText((CharacterStyle)cs, modelAttr);
				CommonKit.setSubValue(((ChartControl)chartControl).document, ((ChartControl)chartControl).chartIndex, 524288, subType, 10,handle);
			} else if (surfaceType == 6 || surfaceType == 5 || surfaceType == 33 || surfaceType == 20 || surfaceType == 19) {
				// Axis mapping: 6→0, 5→1, 20→2, 19→3, 33→4. It must match the lookup in
				// showContextMenu, or the dialog reads a different slot than the one written.
				int subType;
				if (surfaceType == 6) {
					subType = 0;
				} else if (surfaceType == 5) {
					subType = 1;
				} else if (surfaceType == 20) {
					subType = 2;
				} else if (surfaceType == 33) {
					subType = 4;
				} else {
					subType = 3;
				}
				boolean isXValue = false;
				if (surfaceType == 6) {
				AxisDescriptor xScale = ((ChartControl)chartControl).getAuxHandles().getAxis(0);
				if (xScale != null && xScale.isValueAxis()) isXValue = true;
			} else if (surfaceType == 20) {
					AxisDescriptor xScale = ((ChartControl)chartControl).getAuxHandles().getAxis(1);
				if (xScale != null && xScale.isValueAxis()) isXValue = true;
			}
				int handle = StyleUtil.measureText((CharacterStyle)cs, modelAttr);
				CommonKit.setSubValue(((ChartControl)chartControl).document, ((ChartControl)chartControl).chartIndex, 131072, subType, 10,handle);
			} else if (surfaceType == 12) {
				int handle = StyleUtil.measureText((CharacterStyle)cs, modelAttr);
				CommonKit.setAttribute(((ChartControl)chartControl).document, ((ChartControl)chartControl).chartIndex, 393216, 10, handle);
			} else if (surfaceType == 7 || surfaceType == 9 || surfaceType == 8 || surfaceType == 22 || surfaceType == 23 || surfaceType == 15 || surfaceType == 16 || surfaceType == 24 || surfaceType == 25 || surfaceType == 34) {
				// Text element mapping: 7→0, 9→1, 8→2, 22→3, 23→4, 15→5, 16→6, 24→7, 25→8, 34→9.
				// It must match the lookup in showContextMenu.
				int subType;
				if (surfaceType == 7) {
					subType = 0;
				} else if (surfaceType == 9) {
					subType = 1;
				} else if (surfaceType == 8) {
					subType = 2;
				} else if (surfaceType == 15) {
					subType = 5;
				} else if (surfaceType == 16) {
					subType = 6;
				} else if (surfaceType == 24) {
					subType = 7;
				} else if (surfaceType == 25) {
					subType = 8;
				} else if (surfaceType == 22) {
					subType = 3;
				} else if (surfaceType == 34) {
					subType = 9;
				} else {
					subType = 4;
				}
				// Text element styles are prepared before saving, unlike the other branches.
				StyleUtil.prepareStyle((CharacterStyle)cs);
				int handle = StyleUtil.measureText((CharacterStyle)cs, modelAttr);
				// The existing object is reset with the new handle before the sub-attribute is
				// written.
				resetObject((ChartControl)chartControl, 786432, handle, subType);
				CommonKit.setSubValue(((ChartControl)chartControl).document, ((ChartControl)chartControl).chartIndex, 786432, subType, 10,handle);
			} else if (surfaceType == 17 || surfaceType == 18) {
				int subType = ((ChartControl)chartControl).getHandleSize();

				if (surfaceType == 17) {
					int tableIndex = (subType >> 16) - 1;
					int handle = StyleUtil.measureText((CharacterStyle)cs, modelAttr);
					CommonKit.setSubValue(((ChartControl)chartControl).document, ((ChartControl)chartControl).chartIndex, 655360, tableIndex, 10,handle);
					int[] cellIds = ChartUtil.getDataLabelIndices(((ChartControl)chartControl).document, ((ChartControl)chartControl).chartIndex, tableIndex);
					// Data label cells of the same table get the flag update after the table style
					// is written.
					updateLinkedAttributes((ChartControl)chartControl, cellIds, -173);
					removeItemsInGroup((ChartControl)chartControl, handle, -1);
				} else {
					int tableIndex = (subType >> 16) - 1;
					// The handle size packs two 1-based indices: the high 16 bits hold the table
					// index plus one, the low 16 bits the cell index plus one. For example,
					// 0x00020003 gives tableIndex 1 and cellIndex (1 << 16) + 2 = 65538.
					int cellIndex = (tableIndex << 16) + ((subType & 0xFFFF) - 1);
					int handle = StyleUtil.measureText((CharacterStyle)cs, modelAttr);
					CommonKit.setSubValue(((ChartControl)chartControl).document, ((ChartControl)chartControl).chartIndex, 327680, cellIndex, 10,handle);
					// The single cell's door object is released after its style changes.
					releaseDoorObject((ChartControl)chartControl, cellIndex);
				}
				
			} else if (surfaceType == 32) {
				int deviceIndex = ((ChartControl)chartControl).getHandleSize();
				// Shift binds looser than minus, so one is subtracted before shifting. For
				// example, 0x00030002 gives ((3 - 1) << 16) + 1 = 131073.
				int targetIndex = ((deviceIndex >> 16) - 1 << 16) + ((deviceIndex & 0xFFFF) - 1);
				// The object undo edit replaces the one made above, so this branch records only
				// object edits.
				baseUndo = ChartActions.createEditAction((ChartControl)chartControl);
				int handle = StyleUtil.measureText((CharacterStyle)cs, modelAttr);
				// As for text elements, the object is reset before its sub-attribute is written.
				resetObject((ChartControl)chartControl, 851968, handle, targetIndex);
				CommonKit.setSubValue(((ChartControl)chartControl).document, ((ChartControl)chartControl).chartIndex, 851968, targetIndex, 10, handle);
			}
			
			updateFlagsForState((ChartControl)chartControl);
			ChartAccess.executeCommand((ChartControl)chartControl);
			SpreadsheetView ssView = ((ChartControl)chartControl).document.getBinder().getView();
			// The mediator is used only when the parent is a hub and the chart is not standalone.
			// Otherwise a drawing-layer chart goes through the formula path, and any other chart
			// fires the undo edit on its surface.
			ObjectMediatorHub objectMediator = ((ChartControl)chartControl).getParent() instanceof ObjectMediatorHub && !((ChartControl)chartControl).isActive() ? (ObjectMediatorHub)((ChartControl)chartControl).getParent() : null;
			if (objectMediator != null) {
				ChartHelper.commitChartEdit(((ChartControl)chartControl).getSurface(), ((ChartControl)chartControl).getOwnerObject(), (ChartEditAction)baseUndo, (String)presentName);
			} else if (((ChartControl)chartControl).isDrawingLayer()) {
				SheetFormulaUtil.applyFormula(((ChartControl)chartControl).getSurface(), baseUndo, presentName, ssView.getPath(), ssView.getSelectedIndices(), true, true, true);
			} else {
				((ChartControl)chartControl).getSurface().getShapeMediator().fireUndoableEditUpdate(baseUndo, presentName);
			}
			// These steps come after the undo edit is registered: mark modified, repaint charts,
			// then notify model listeners.
			CommonKit.setModified(((ChartControl)chartControl).document, ((ChartControl)chartControl).chartIndex, true);
			ChartHelper.repaintCharts(((ChartControl)chartControl).getSurface(), ssView, false);
			((ChartControl)chartControl).document.getBinder().fireChanged();
		}
		// This method always returns null.
		return null;
	}
	//打开正在编辑文本的字体对话框
	public void showEditDialog(ChartControl chartControl) {
		// Without an active text editor, nothing is shown.
		TextEditor editText = ((ChartControl)chartControl).getTransform();
		if (editText != null) {
			CharacterStyle fontAttr = (CharacterStyle)editText.getCharacterAttributes();
			FontDialog dialog = new FontDialog(((ChartControl)chartControl).getSurface().getFrame(), true, fontAttr, 15, this, false, true,((ChartControl)chartControl).getFillMode());
		}
	}
	private static int defaultFormatId;
	private static String defaultFormatCode;
	private static Color fillColor = new Color(212, 212, 212);
	
	private static Rectangle cachedBounds = null;
	/**
	 * The entries start out null, and updateHandleCursor calls setBounds on all eight without a
	 * check, so they must be assigned first. Entry i maps to hit count i + 1. Entries 0 to 3 are
	 * the NW, SW, NE and SE corners; 4 to 7 are the N, W, S and E edge midpoints.
	 */
	public static Rectangle[] handles = new Rectangle[8];
	private static CellFormat cachedHelper;
    private static Color accentColor = new Color(87, 124, 164);
    private static Rectangle tempBounds;
    private static Color frameColor = new Color(0x57, 0x7C, 0xA4);
    private static Rectangle chart_location_rect;
	private static Color color = new Color(0x577ca4);
	/**
	 * These are the type and code used for a series or data point whose format record lookup
	 * returns -1.
	 */
	private static int numFormatLastId;
	private static String numFormatLastFormat;
	private static Rectangle rect;
    private static Rectangle bounds;
    private static Color defaultColor = new Color(87, 124, 164);
	/**
	 * Eight handle rectangles are preallocated once. The helper's first argument is left null and
	 * the second is 19.
	 */
	static
	{
		for (int i = 0; i < 8; i++) {
	        handles[i] = new Rectangle();
	    }
		Object[] args = new Object[2];
		args[1] = 19;
		cachedHelper = (CellFormat)ReflectUtil.newInstanceWithArgs("g.a2.c.a3", args);
	}
	public void showContextMenu(ChartControl chartControl) {
		// While text is being edited, the dialog opens for the edited text rather than the
		// selected element.
		if (chartControl.isReady()) {
			showEditDialog(chartControl);
			return;
		}
		int surfaceType = chartControl.getFillMode();
		AttrTable modelAttr = chartControl.document.getBinder().getAttrTable();
		// -1 means no attribute is stored. Each branch falls back from the most specific slot to
		// the chart-level slot 196608.
		int handle = -1;
		boolean isDecorative = false;
		JalsaLioData decoration = null;
		if (surfaceType == 0) {
			handle = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, 10);
		} else if (surfaceType == 2) {
			handle = CommonKit.read(chartControl.document, chartControl.chartIndex, 458752, 10);
			if (handle == -1)
				handle = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, 10);
		} else if (surfaceType == 3) {
			int subType = chartControl.getHandleSize();
			handle = CommonKit.read(chartControl.document, chartControl.chartIndex, 524288, subType, 10);
			if (handle == -1) {
				handle = CommonKit.read(chartControl.document, chartControl.chartIndex, 458752, 10);
			}
			if (handle == -1) {
				handle = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, 10);
				}
		} else if (surfaceType == 6 || surfaceType == 5 || surfaceType == 20 || surfaceType == 19 || surfaceType == 33) {
			// Same axis mapping as in applyFontAttributes.
			int subType;
			if (surfaceType == 6) {
				subType = 0;
			} else if (surfaceType == 5) {
				subType = 1;
			} else if (surfaceType == 20) {
				subType = 2;
			} else if (surfaceType == 33) {
				subType = 4;
			} else {
				subType = 3;
			}
			handle = CommonKit.read(chartControl.document, chartControl.chartIndex, 131072, subType, 10);
			if (handle == -1)
				handle = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, 10);
		} else if (surfaceType == 12) {
			handle = CommonKit.read(chartControl.document, chartControl.chartIndex, 393216, 10);
			if (handle == -1)
				handle = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, 10);
		} else if (surfaceType == 7 || surfaceType == 9 || surfaceType == 8 || surfaceType == 22 || surfaceType == 23 || surfaceType == 15 || surfaceType == 16 || surfaceType == 24 || surfaceType == 25 || surfaceType == 34) {
			// Same text element mapping as in applyFontAttributes.
			int subType;
			if (surfaceType == 7) {
				subType = 0;
			} else if (surfaceType == 9) {
				subType = 1;
			} else if (surfaceType == 8) {
				subType = 2;
			} else if (surfaceType == 15) {
				subType = 5;
			} else if (surfaceType == 16) {
				subType = 6;
			} else if (surfaceType == 24) {
				subType = 7;
			} else if (surfaceType == 25) {
				subType = 8;
			} else if (surfaceType == 22) {
				subType = 3;
			} else if (surfaceType == 34) {
				subType = 9;
			} else {
				subType = 4;
			}
			DoorObject door = ChartUtil.getObject(chartControl.document, chartControl.chartIndex, 786432, subType);
			// A door of this type carries its own text, so its character style is used instead of
			// a stored attribute handle.
			if (door != null && door.getDoorsObjectType() == 3670016) {
				isDecorative = true;
				decoration = (JalsaLioData)door;
			}
			handle = CommonKit.read(chartControl.document, chartControl.chartIndex, 786432, subType, 10);
			if (handle == -1)
				handle = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, 10);
		} else if (surfaceType == 17 || surfaceType == 18) {
			int subType = chartControl.getHandleSize();
			if (surfaceType == 17) {
				int tableIndex = (subType >> 16) - 1;
				handle = CommonKit.read(chartControl.document, chartControl.chartIndex, 655360, tableIndex, 10);
				if (handle == -1)
					handle = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, 10);
			} else {
				int tableIndex = (subType >> 16) - 1;
				int cellIndex = (tableIndex << 16) + ((subType & 0xFFFF) - 1);
				DoorObject door = ChartUtil.getObject(chartControl.document, chartControl.chartIndex, 327680, cellIndex);
				if (door != null && door.getDoorsObjectType() == 3670016) {
					isDecorative = true;
					decoration = (JalsaLioData)door;
				}
				handle = CommonKit.read(chartControl.document, chartControl.chartIndex, 327680, cellIndex, 10);
				if (handle == -1)
					handle = CommonKit.read(chartControl.document, chartControl.chartIndex, 655360, cellIndex >> 16, 10);
				if (handle == -1)
					handle = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, 10);
			}
		} else if (surfaceType == 32) {
			int deviceIndex = chartControl.getHandleSize();
			int targetIndex = ((deviceIndex >> 16) - 1 << 16) + ((deviceIndex & 0xFFFF) - 1);
			DoorObject door = ChartUtil.getObject(chartControl.document, chartControl.chartIndex, 851968, targetIndex);
			if (door != null) {
				// For objects the test is reversed: only this door type reads stored attributes,
				// and every other door type is read as JalsaLioData.
				if (door.getDoorsObjectType() == 4325376) {
					handle = CommonKit.read(chartControl.document, chartControl.chartIndex, 851968, targetIndex, 10);
					if (handle == -1)
						handle = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, 10);
				} else {
					isDecorative = true;
					decoration = (JalsaLioData)door;
				}
			} else {
				handle = CommonKit.read(chartControl.document, chartControl.chartIndex, 851968, targetIndex, 10);
				if (handle == -1)
					handle = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, 10);
			}
		}

		CharacterStyle fontAttr = null;
		// A decorative element with a null decoration falls through to the handle checks.
		if (isDecorative && decoration != null) {
			RowSpanElement data = (RowSpanElement) decoration.getContent();
			fontAttr = (CharacterStyle)decoration.collectStyles(null, (RowSpanElement[])new RowSpanElement[] { data });
		} else if (handle == Integer.MAX_VALUE || handle == -1) {
			handle = chartControl.computeLength(true, 1.0F, true, surfaceType);
			fontAttr = (CharacterStyle)StyleUtil.createStyledNode(handle, (AttrTable)modelAttr, new CharacterStyle());
		} else {
			fontAttr = (CharacterStyle)StyleUtil.createStyledNode(handle, (AttrTable)modelAttr, new CharacterStyle());
		}
		// fontAttr can be null only from the decorative path.
		if (fontAttr != null) {
			FontDialog dlg = new FontDialog(chartControl.getSurface().getFrame(), true, fontAttr, 8, this);
		}
	}
	public static void applyAction(ChartControl chartControl) {
		// The layout is updated and the mode applied before dispatch, and the fill mode is read in
		// between.
		ChartUtils.updateChartLayout(chartControl.getSurface(), true);
		int surfaceType = chartControl.getFillMode();
		chartControl.applyMode(1, false, -1);
		if (surfaceType == 2) {
			ChartActions.editLegend((ChartControl)chartControl);
		} else if (surfaceType == 7) {
			ChartActions.editTextElement((ChartControl)chartControl, 0, true);
		} else if (surfaceType == 9) {
			ChartActions.editTextElement((ChartControl)chartControl, 1, true);
		} else if (surfaceType == 8) {
			ChartActions.editTextElement((ChartControl)chartControl, 2, true);
		} else if (surfaceType == 23) {
			ChartActions.editTextElement((ChartControl)chartControl, 4, true);
		} else if (surfaceType == 25) {
			ChartActions.editTextElement((ChartControl)chartControl, 8, true);
		} else if (surfaceType == 24) {
			ChartActions.editTextElement((ChartControl)chartControl, 7, true);
		} else if (surfaceType == 15) {
			ChartActions.editTextElement((ChartControl)chartControl, 5, true);
		} else if (surfaceType == 16) {
			ChartActions.editTextElement((ChartControl)chartControl, 6, true);
		} else if (surfaceType == 1) {
			ChartActions.editPlotArea((ChartControl)chartControl);
		} else if (surfaceType == 0) {
			ChartActions.editChartArea((ChartControl)chartControl);
		} else if (surfaceType == 5) {
			ChartActions.editAxis((ChartControl)chartControl, 1);
		} else if (surfaceType == 20) {
			ChartActions.editAxis((ChartControl)chartControl, 2);
		} else if (surfaceType == 19) {
			ChartActions.editAxis((ChartControl)chartControl, 3);
		} else if (surfaceType == 6) {
			ChartActions.editAxis((ChartControl)chartControl, 0);
		} else if (surfaceType == 11) {
			ChartActions.editGridlines((ChartControl)chartControl, 0, true);
		} else if (surfaceType == 10) {
			ChartActions.editGridlines((ChartControl)chartControl, 1, true);
		} else if (surfaceType == 31) {
			ChartActions.editGridlines((ChartControl)chartControl, 0, false);
		} else if (surfaceType == 30) {
			ChartActions.editGridlines((ChartControl)chartControl, 1, false);
		} else if (surfaceType == 13) {
			ChartActions.editSeries((ChartControl)chartControl, (chartControl.getHandleSize() >> 16) - 1);
		} else if (surfaceType == 3) {
			int subType = chartControl.getHandleSize();
			if (subType >> 16 > 0) {
				// Only the high part is made 0-based here; the low part is passed as is. A zero
				// high part passes the raw value with false.
				ChartActions.editLegendEntry((ChartControl)chartControl, ((subType >> 16) - 1 << 16) + (subType & 0xFFFF), true);
			} else {
				ChartActions.editLegendEntry((ChartControl)chartControl, subType, false);
			}
		} else if (surfaceType == 4) {
			int subType = chartControl.getHandleSize();
			if (subType >> 16 > 0) {
				ChartActions.editLegendEntry((ChartControl)chartControl, ((subType >> 16) - 1 << 16) + (subType & 0xFFFF), true);
			} else {
				ChartActions.editLegendEntry((ChartControl)chartControl, subType, false);
			}
		} else if (surfaceType == 14) {
			ChartActions.editDataPoint((ChartControl)chartControl, ((chartControl.getHandleSize() >> 16) - 1 << 16) + ((chartControl.getHandleSize() & 0xFFFF) - 1));
		} else if (surfaceType == 21) {
			int subType = chartControl.getHandleSize();
			// This gives the same number as the data point case: both parts lose one.
			ChartActions.editSeriesPart((ChartControl)chartControl, ((subType >> 16) - 1 << 16) + (subType & 0xFFFF) - 1);
		} else if (surfaceType == 17) {
			// Text cases 17 and 18 pass the raw handle size with false, while fixed text elements
			// pass their index with true.
			ChartActions.editTextElement((ChartControl)chartControl, chartControl.getHandleSize(), false);
		} else if (surfaceType == 18) {
			ChartActions.editTextElement((ChartControl)chartControl, chartControl.getHandleSize(), false);
		} else if (surfaceType == 12) {
			ChartActions.editDataTable((ChartControl)chartControl);
		} else if (surfaceType == 26) {
			// Series line cases pass the handle size negated.
			ChartActions.editSeriesLine((ChartControl)chartControl, true, -chartControl.getHandleSize());
		} else if (surfaceType == 27) {
			ChartActions.editSeriesLine((ChartControl)chartControl, false, -chartControl.getHandleSize());
		} else if (surfaceType == 41) {
			ChartActions.editSeriesLineItem((ChartControl)chartControl, false, -chartControl.getHandleSize(), 1);
		} else if (surfaceType == 44) {
			ChartActions.editSeriesLineItem((ChartControl)chartControl, false, -chartControl.getHandleSize(), 2);
		} else if (surfaceType == 32) {
			ChartActions.editObject((ChartControl)chartControl, chartControl.getHandleSize(), false, true);
		}
		else if(surfaceType == 38 || surfaceType == 40 || surfaceType == 39 || surfaceType == 37) {
			ChartActions.editPlotArea((ChartControl)chartControl);
		}
		else if(surfaceType == 33) {
			ChartActions.editAxis((ChartControl)chartControl, 4);
		}else if(surfaceType == 34){
			ChartActions.editTextElement((ChartControl)chartControl, 9, true);
		}
		else if(surfaceType == 35){
			ChartActions.editGridlines((ChartControl)chartControl, 4, true);
		}
		else if(surfaceType == 36){
			ChartActions.editGridlines((ChartControl)chartControl, 4, false);
		}
		else if(surfaceType == 46){
			ChartActions.editGridlines((ChartControl)chartControl, 2, true);
		}
		else if(surfaceType == 45){
			ChartActions.editGridlines((ChartControl)chartControl, 3, true);
		}
		else if(surfaceType == 48){
			ChartActions.editGridlines((ChartControl)chartControl, 2, false);
		}
		else if(surfaceType == 47){
			ChartActions.editGridlines((ChartControl)chartControl, 3, false);
		}
	}

	public static void updateSelectionPoint(ChartControl chartControl, int x, int y) {
		ChartUtils.showChartDialog(chartControl, x, y);
	}

	/**
	 * Lays the chart out again from its changed attributes (the control is marked modified and
	 * repacked) and brings the chart panes in line with it; the caller repaints.
	 */
	public static void refreshChart(ChartControl chartControl) {
		chartControl.markDirty();
		ChartEffectController.getInstance(chartControl.getSurface()).updateChartState(chartControl);
	}

	public static void refreshAfterEdit(ChartControl chartControl) {
		// Views are refreshed only while the surface is still editing.
		ChartAccess.executeAction(chartControl, true);
		if (chartControl.getSurface().isEditing()) {
			ViewRefresher.refreshViews();
		}
	}


    // Applies the action for the control's current fill mode, refreshes the chart and,
    // when pushUndo is set, records the undo edit.
    public static void executeAction(ChartControl control, boolean pushUndo) {
        SpreadsheetView view = control.document.getBinder().getActiveSheet();
        // This protection check and the editing checks below return before any undo capture or
        // change, so a rejected call leaves the document untouched. A set 0x2000 bit in the
        // protection flags lets the action run on a protected sheet; a null view skips the check.
        if (view != null && view.getActiveSheet() != null && view.getActiveSheet().isShapeSelected() && (view.getActiveSheet().getProtectionFlags() & 0x2000) == 0) {
            MessageBox.show("w11393");
            return;
        }
        ObjectMediatorHub mediatorHub = control.getSurface().getMediatorHub();
        if (mediatorHub != null && ((SpreadsheetView) mediatorHub.invoke(23, null)).isCellEditing()) {
            return;
        }
        Command undoCmd = null;
        if (control.getOwner() != null && control.getOwner().isMovable() || control.getRowEditor() != null && control.getRowEditor().isEditing() || control.getColumnEditor() != null && control.getColumnEditor().isEditing()) {
            return;
        }
        boolean layoutChanged = false;
        int fillMode = control.getFillMode();
        if (fillMode == 2) {
            undoCmd = ChartActions.createEditAction(control);
            // mergeBits with false turns bit n off. The fillMode 0 branch uses the same call to
            // write back bits it read with >> n & 1. Here bit 3 is cleared.
            int alignValue = CommonKit.setBit(CommonKit.read(control.document, control.chartIndex, 196608, -197), false, 3);
            CommonKit.setAttribute(control.document, control.chartIndex, 196608, -197, alignValue);
            ChartUtil.applyAction(control.document, control.chartIndex, 458752, -1);
            ChartUtil.applyAction(control.document, control.chartIndex, 524288, -1);
            control.disposeStyle();
        } else if (fillMode == 38) {
            undoCmd = ChartActions.createEditAction(control);
            // Each reset is followed by setting the same key to 1 with -210 or -155. Mode 38
            // applies mode 40's pairs (19, 27) and mode 39's pairs (69, 75) together, so keep the
            // three branches in step.
            ChartUtil.applyTypedAction(control.document, control.chartIndex, 262144, -1, -1, 19, true);
            CommonKit.setStyleAttr(control.document, control.chartIndex, 262144, 19, -210, 1);

            ChartUtil.applyTypedAction(control.document, control.chartIndex, 262144, -1, -1, 27, true);
            CommonKit.setStyleAttr(control.document, control.chartIndex, 262144, 27, -155, 1);

            ChartUtil.applyTypedAction(control.document, control.chartIndex, 262144, -1, -1, 69, true);
            CommonKit.setStyleAttr(control.document, control.chartIndex, 262144, 69, -210, 1);

            ChartUtil.applyTypedAction(control.document, control.chartIndex, 262144, -1, -1, 75, true);
            CommonKit.setStyleAttr(control.document, control.chartIndex, 262144, 75, -155, 1);
        } else if (fillMode == 40) {
            undoCmd = ChartActions.createEditAction(control);
            ChartUtil.applyTypedAction(control.document, control.chartIndex, 262144, -1, -1, 19, true);
            CommonKit.setStyleAttr(control.document, control.chartIndex, 262144, 19, -210, 1);

            ChartUtil.applyTypedAction(control.document, control.chartIndex, 262144, -1, -1, 27, true);
            CommonKit.setStyleAttr(control.document, control.chartIndex, 262144, 27, -155, 1);
        } else if (fillMode == 39) {
            undoCmd = ChartActions.createEditAction(control);
            ChartUtil.applyTypedAction(control.document, control.chartIndex, 262144, -1, -1, 69, true);
            CommonKit.setStyleAttr(control.document, control.chartIndex, 262144, 69, -210, 1);

            ChartUtil.applyTypedAction(control.document, control.chartIndex, 262144, -1, -1, 75, true);
            CommonKit.setStyleAttr(control.document, control.chartIndex, 262144, 75, -155, 1);
        } else if (fillMode == 37) {
            undoCmd = ChartActions.createEditAction(control);
            // Unlike modes 38 to 40, keys 68 and 74 go in the fifth argument of resetAttr, with
            // -210 and -155 in the sixth.
            ChartUtil.applyTypedAction(control.document, control.chartIndex, 262144, -1, 68, -210, true);
            CommonKit.setStyleAttr(control.document, control.chartIndex, 262144, 68, -210, 1);

            ChartUtil.applyTypedAction(control.document, control.chartIndex, 262144, -1, 74, -155, true);
            CommonKit.setStyleAttr(control.document, control.chartIndex, 262144, 74, -155, 1);
        } else if (fillMode == 33) {
            undoCmd = ChartActions.createEditAction(control);
            int alignValue = CommonKit.setBit(CommonKit.read(control.document, control.chartIndex, 196608, -197), false, 9);
            CommonKit.setAttribute(control.document, control.chartIndex, 196608, -197, alignValue);
        } else if (fillMode == 34) {
            undoCmd = ChartActions.createEditAction(control);
            control.disposeGrid();
            ChartUtil.applyAction(control.document, control.chartIndex, 786432, 9);
            int axisValue = CommonKit.setBit(CommonKit.read(control.document, control.chartIndex, 786432, 9, -187), false, 0);
            CommonKit.setSubValue(control.document, control.chartIndex, 786432, 9, -187, axisValue);
        } else if (fillMode == 35) {
            undoCmd = ChartActions.createEditAction(control);
            int axisValue = CommonKit.setBit(CommonKit.read(control.document, control.chartIndex, 131072, 4, -190), false, 1);
            CommonKit.setSubValue(control.document, control.chartIndex, 131072, 4, -190, axisValue);
        } else if (fillMode == 36) {
            undoCmd = ChartActions.createEditAction(control);
            int axisValue = CommonKit.setBit(CommonKit.read(control.document, control.chartIndex, 131072, 4, -190), false, 6);
            CommonKit.setSubValue(control.document, control.chartIndex, 131072, 4, -190, axisValue);
        } else if (fillMode == 3) {
            // A locked header shows the message and returns before undo is captured.
            if (control.getHeaderHandle().isHeaderLocked()) {
                MessageBox.show("w10280");
                return;
            }
            undoCmd = ChartActions.createEditAction(control);
            int selSize = control.getHandleSize();
            if (control.getOriginX() != 13) {
                // The handle size packs a one-based position in the high 16 bits and a column in
                // the low 16. A high half that is not positive takes the else branch. For example,
                // 0x00030005 gives flags 2, colIdx 5 and the key 0x00020005.
                if (selSize >> 16 > 0) {
                    int flags = (selSize >> 16) - 1;  // Position index
                    int colIdx = selSize & 0xFFFF;  // Column index
                    int headerValue = CommonKit.setBit(CommonKit.read(control.document, control.chartIndex, 851968, (flags << 16) + colIdx, -172), false, 0);
                    CommonKit.setSubValue(control.document, control.chartIndex, 851968, (flags << 16) + colIdx, -172, headerValue);
                } else {
                    boolean useSimpleHeaderFormat = false;
                    int[] v = ChartUtil.getSelectedItems(control.document, control.chartIndex);
                    int headerPos = 0;
                    if (v != null) {
                        if (v.length == 1) {
                            int pos = CommonKit.getItemCell(control.document, control.chartIndex, v[0]);
                            int x = pos >> 16 & 0xFFFF;
                            int y = pos & 0xFFFF;
                            // A single selected item takes the simple header format when its
                            // values conflict or the origin is 3 or 6. With several items, only a
                            // selection count of one with origin 3 or 6 does. The fillMode 4
                            // branch uses the same test to return early, so keep both in step.
                            if (hasConflictingValues(control, v, x, y) || control.getOriginX() == 3 || control.getOriginX() == 6) {
                                useSimpleHeaderFormat = true;
                                // Only reached when selSize >> 16 is not positive. So for a
                                // non-negative selSize the item index takes the high half and
                                // selSize the low half. For example, v[0] 2 and selSize 5 give
                                // 0x00020005.
                                headerPos = (v[0] << 16) + selSize;
                            }
                        } else if (CommonKit.getSeriesCount(control.document, control.chartIndex) == 1 && (control.getOriginX() == 3 || control.getOriginX() == 6)) {
                            useSimpleHeaderFormat = true;
                            headerPos = (v[0] << 16) + selSize;
                        }
                    }

                    if (useSimpleHeaderFormat) {
                        CommonKit.setSubValue(control.document, control.chartIndex, 327680, headerPos, -459, 0);
                    } else {
                        CommonKit.setSubValue(control.document, control.chartIndex, 655360, selSize, -181, 0);
                    }

                }

                // Both header paths then remove the 524288 element for selSize. Origin 13 sets an
                // extended attribute instead and removes nothing.
                ChartUtil.applyAction(control.document, control.chartIndex, 524288, selSize);
            } else {
                CommonKit.setSubValue(control.document, control.chartIndex, 524288, selSize, 16225, 1);
            }
        } else if (fillMode == 7) {
            undoCmd = ChartActions.createEditAction(control);
            control.disposeLegend();
            ChartUtil.applyAction(control.document, control.chartIndex, 786432, 0);
            int flags = CommonKit.setBit(CommonKit.read(control.document, control.chartIndex, 786432, 0, -187), false, 0);
            CommonKit.setSubValue(control.document, control.chartIndex, 786432, 0, -187, flags);
        } else if (fillMode == 9) {
            undoCmd = ChartActions.createEditAction(control);
            control.disposeTitle();
            ChartUtil.applyAction(control.document, control.chartIndex, 786432, 1);
        } else if (fillMode == 8) {
            undoCmd = ChartActions.createEditAction(control);
            control.disposeAxis();
            ChartUtil.applyAction(control.document, control.chartIndex, 786432, 2);
        } else if (fillMode == 23) {
            undoCmd = ChartActions.createEditAction(control);
            ChartUtil.applyAction(control.document, control.chartIndex, 786432, 4);
        } else if (fillMode == 16) {
            // Modes 16, 25, 24 and 15 each dispose one part. They then clear bit 6 of the -140
            // value at indices 1, 3, 2 and 0 respectively.
            undoCmd = ChartActions.createEditAction(control);
            control.disposeSeries();
            int axisValue = CommonKit.setBit(CommonKit.read(control.document, control.chartIndex, 131072, 1, 29, -140), false, 6);
            CommonKit.setSubAttr(control.document, control.chartIndex, 131072, 1, 29, -140, axisValue);
        } else if (fillMode == 25) {
            undoCmd = ChartActions.createEditAction(control);
            control.disposeAnnotation();
            int axisValue = CommonKit.setBit(CommonKit.read(control.document, control.chartIndex, 131072, 3, 29, -140), false, 6);
            CommonKit.setSubAttr(control.document, control.chartIndex, 131072, 3, 29, -140, axisValue);
        } else if (fillMode == 24) {
            undoCmd = ChartActions.createEditAction(control);
            control.disposeMarker();
            int axisValue = CommonKit.setBit(CommonKit.read(control.document, control.chartIndex, 131072, 2, 29, -140), false, 6);
            CommonKit.setSubAttr(control.document, control.chartIndex, 131072, 2, 29, -140, axisValue);
        } else if (fillMode == 15) {
            undoCmd = ChartActions.createEditAction(control);
            control.disposePlot();
            int axisValue = CommonKit.setBit(CommonKit.read(control.document, control.chartIndex, 131072, 0, 29, -140), false, 6);
            CommonKit.setSubAttr(control.document, control.chartIndex, 131072, 0, 29, -140, axisValue);
        } else if (fillMode == 6) {
            undoCmd = ChartActions.createEditAction(control);
            // Origin 7 sets style key 58 instead of clearing bit 4.
            if (control.getOriginX() != 7) {
                int flags = CommonKit.setBit(CommonKit.read(control.document, control.chartIndex, 196608, -197), false, 4);
                CommonKit.setAttribute(control.document, control.chartIndex, 196608, -197, flags);
            } else {
                CommonKit.setStyleAttr(control.document, control.chartIndex, 196608, 58, -460, 0);
            }
        } else if (fillMode == 5) {
            undoCmd = ChartActions.createEditAction(control);
            int flags = CommonKit.setBit(CommonKit.read(control.document, control.chartIndex, 196608, -197), false, 5);
            CommonKit.setAttribute(control.document, control.chartIndex, 196608, -197, flags);
        } else if (fillMode == 20) {
            undoCmd = ChartActions.createEditAction(control);
            // A missing or empty item 1 sets style key 59 instead of clearing bit 6.
            if (control.getModel().getItem(1) == null || control.getModel().getItem(1).isEmpty()) {
                CommonKit.setStyleAttr(control.document, control.chartIndex, 196608, 59, -460, 0);
            } else {
                int flags = CommonKit.setBit(CommonKit.read(control.document, control.chartIndex, 196608, -197), false, 6);
                CommonKit.setAttribute(control.document, control.chartIndex, 196608, -197, flags);
            }
        } else if (fillMode == 19) {
            undoCmd = ChartActions.createEditAction(control);
            int flags = CommonKit.setBit(CommonKit.read(control.document, control.chartIndex, 196608, -197), false, 7);
            CommonKit.setAttribute(control.document, control.chartIndex, 196608, -197, flags);
        } else if (fillMode == 1) {
            undoCmd = ChartActions.createEditAction(control);
            // Alternate models reset keys 66 and 72, others 19 and 27, each with the same -210 and
            // -155 pairing.
            if (control.getModel().isAlternate()) {
                ChartUtil.applyTypedAction(control.document, control.chartIndex, 262144, -1, 66, -210, true);
                CommonKit.setStyleAttr(control.document, control.chartIndex, 262144, 66, -210, 1);

                ChartUtil.applyTypedAction(control.document, control.chartIndex, 262144, -1, 72, -155, true);
                CommonKit.setStyleAttr(control.document, control.chartIndex, 262144, 72, -155, 1);
            } else {
                ChartUtil.applyTypedAction(control.document, control.chartIndex, 262144, -1, 19, -210, true);
                CommonKit.setStyleAttr(control.document, control.chartIndex, 262144, 19, -210, 1);

                ChartUtil.applyTypedAction(control.document, control.chartIndex, 262144, -1, 27, -155, true);
                CommonKit.setStyleAttr(control.document, control.chartIndex, 262144, 27, -155, 1);
            }
        } else if (fillMode == 12) {
            undoCmd = ChartActions.createEditAction(control);
            int flags = CommonKit.setBit(CommonKit.read(control.document, control.chartIndex, 196608, -197), false, 2);
            CommonKit.setAttribute(control.document, control.chartIndex, 196608, -197, flags);
            ChartUtil.applyAction(control.document, control.chartIndex, 393216, -1);
        } else if (fillMode != 13 && fillMode != 4) {
            if (fillMode == 14) {
                undoCmd = ChartActions.createEditActionWith(control, true);
                // Converts the one-based high half of the handle size to a zero-based index. For
                // example, 0x00040000 gives 3.
                int selIndex = (control.getHandleSize() >> 16) - 1;
                int legend = CommonKit.read(control.document, control.chartIndex, 786432, 0, -187);
                // The legend is removed only when all of these hold: the origin is 3 or the
                // selection kind is 1; the legend value is not the Integer.MAX_VALUE sentinel and
                // passes isAllowedIndex; exactly one item is selected.
                if ((control.getOriginX() == 3 || CommonKit.getSelectionKind(control.document, control.chartIndex) == 1) && legend != Integer.MAX_VALUE && CommonKit.isBitSet(legend, 0) && CommonKit.getSeriesCount(control.document, control.chartIndex) == 1) {
                    control.disposeLegend();
                    ChartUtil.applyAction(control.document, control.chartIndex, 786432, 0);
                }
                ChartHelper.rebuildLayout(control.document, control.chartIndex, selIndex);
                // When no active element is left after the rebuild, slide view (type 2) reselects
                // the chart object itself. Document view (type 1) refreshes the pane's popups
                // instead.
                if (ChartUtil.getActiveElement(control.document, control.chartIndex, false) == null) {
                    control.performCommand(1, false, -1);
                    if (control.getSurface().getViewType() == 2) {
                        SlideSelection.getInstance(control.getSurface()).select(0, control.getChartEditor().getSolidObject());
                    } else if (control.getSurface().getViewType() == 1 && control.getParent() instanceof DocumentPane) {
                        ((DocumentPane) control.getParent()).refreshPopups();
                    }
                }

                // layoutChanged reaches the final repaintCharts call, so a rebuilt layout is
                // repainted with it set.
                layoutChanged = true;
                CommonKit.setRefreshEnabled(control.document, control.chartIndex, true);
                ChartHelper.resetWizard(control.getSurface(), control);
            } else if (fillMode == 21) {
                undoCmd = ChartActions.createEditAction(control);
                int selSize = control.getHandleSize();
                // Both halves are made zero-based for the 851968 key. The 524288 key below keeps
                // the high half as it is and lowers only the column. For example, selSize
                // 0x00030005 removes 0x00020004 here and 0x00030004 at 265.
                ChartUtil.applyAction(control.document, control.chartIndex, 851968, ((selSize >> 16) - 1 << 16) + ((selSize & 0xFFFF) - 1));
                int selIndex = selSize & -65536;

                int selX = selSize & 0xFFFF;

                ChartUtil.applyAction(control.document, control.chartIndex, 524288, selIndex + selX - 1);
            } else if (fillMode == 10) {
                undoCmd = ChartActions.createEditAction(control);
                // These modes pair up: 10 and 30, 11 and 31, 45 and 47, 46 and 48. The first of
                // each pair clears bit 1 and the second bit 6 of -190, at indices 1, 0, 3 and 2.
                int axisValue = CommonKit.setBit(CommonKit.read(control.document, control.chartIndex, 131072, 1, -190), false, 1);
                CommonKit.setSubValue(control.document, control.chartIndex, 131072, 1, -190, axisValue);
            } else if (fillMode == 30) {
                undoCmd = ChartActions.createEditAction(control);
                int axisValue = CommonKit.setBit(CommonKit.read(control.document, control.chartIndex, 131072, 1, -190), false, 6);
                CommonKit.setSubValue(control.document, control.chartIndex, 131072, 1, -190, axisValue);
            } else if (fillMode == 11) {
                undoCmd = ChartActions.createEditAction(control);
                int axisValue = CommonKit.setBit(CommonKit.read(control.document, control.chartIndex, 131072, 0, -190), false, 1);
                CommonKit.setSubValue(control.document, control.chartIndex, 131072, 0, -190, axisValue);
            } else if (fillMode == 31) {
                undoCmd = ChartActions.createEditAction(control);
                int axisValue = CommonKit.setBit(CommonKit.read(control.document, control.chartIndex, 131072, 0, -190), false, 6);
                CommonKit.setSubValue(control.document, control.chartIndex, 131072, 0, -190, axisValue);
            } else if (fillMode == 45) {
                undoCmd = ChartActions.createEditAction(control);
                int axisValue = CommonKit.setBit(CommonKit.read(control.document, control.chartIndex, 131072, 3, -190), false, 1);
                CommonKit.setSubValue(control.document, control.chartIndex, 131072, 3, -190, axisValue);
            } else if (fillMode == 47) {
                undoCmd = ChartActions.createEditAction(control);
                int axisValue = CommonKit.setBit(CommonKit.read(control.document, control.chartIndex, 131072, 3, -190), false, 6);
                CommonKit.setSubValue(control.document, control.chartIndex, 131072, 3, -190, axisValue);
            } else if (fillMode == 46) {
                undoCmd = ChartActions.createEditAction(control);
                int axisValue = CommonKit.setBit(CommonKit.read(control.document, control.chartIndex, 131072, 2, -190), false, 1);
                CommonKit.setSubValue(control.document, control.chartIndex, 131072, 2, -190, axisValue);
            } else if (fillMode == 48) {
                undoCmd = ChartActions.createEditAction(control);
                int axisValue = CommonKit.setBit(CommonKit.read(control.document, control.chartIndex, 131072, 2, -190), false, 6);
                CommonKit.setSubValue(control.document, control.chartIndex, 131072, 2, -190, axisValue);
            } else if (fillMode == 41) {
                undoCmd = ChartActions.createEditAction(control);
                ChartUtil.applyTypedAction(control.document, control.chartIndex, 196608, -1, -control.getHandleSize(), -121, true);
            } else if (fillMode == 44) {
                undoCmd = ChartActions.createEditAction(control);
                ChartUtil.applyTypedAction(control.document, control.chartIndex, 196608, -1, -control.getHandleSize(), -122, true);
            } else if (fillMode == 0) {
                // lastRow and lastCol are read before any branch runs and written back at the end
                // of this branch. The in-place path removes the whole 196608 element, and these
                // two raw values with it. The other two paths write back the same values
                // unchanged.
                int lastRow = CommonKit.read(control.document, control.chartIndex, 196608, 16197);
                int lastCol = CommonKit.read(control.document, control.chartIndex, 196608, 16198);
                if (control.isEditingInPlace()) {
                    // Everything that must survive the reset is read here, before
                    // captureUndoWithFlag and the removal at 316. Moving these reads after the
                    // removal would read the element after it was removed.
                    int flags = CommonKit.read(control.document, control.chartIndex, 196608, -197);
                    // Only bits 1 and 8 of the -197 flags are carried over. For example, flags
                    // 0x102 give transparent and clipped both true.
                    boolean transparent = (flags >> 1 & 1) == 1;
                    boolean clipped = (flags >> 8 & 1) == 1;
                    int zOrder = CommonKit.read(control.document, control.chartIndex, 196608, 16209);
                    int rowRange = CommonKit.getTopAttr(control.document, control.chartIndex);
                    int colRange = CommonKit.getLeftAttr(control.document, control.chartIndex);
                    int typeValue = CommonKit.getBorderAttr(control.document, control.chartIndex);
                    undoCmd = ChartActions.createEditActionWith(control, true);
                    ChartUtil.applyAction(control.document, control.chartIndex, 196608, -1);
                    CommonKit.setAttribute(control.document, control.chartIndex, 196608, 16209, zOrder);
                    CommonKit.setAttribute(control.document, control.chartIndex, 196608, 16630, rowRange);
                    CommonKit.setAttribute(control.document, control.chartIndex, 196608, 16629, colRange);
                    CommonKit.setAttribute(control.document, control.chartIndex, 196608, 16432, typeValue);
                    // Writes bits 1 and 8 back into the fresh flags, so only those two bits of the
                    // old value survive the reset.
                    int stateValue = CommonKit.setBit(CommonKit.setBit(CommonKit.read(control.document, control.chartIndex, 196608, -197), transparent, 1), clipped, 8);
                    CommonKit.setAttribute(control.document, control.chartIndex, 196608, -197, stateValue);
                    // A negative index means no matching series was found, so nothing is restored.
                    int seriesIndex = SeriesSelection.findIndex(control);
                    if (seriesIndex >= 0) {
                        SeriesSelection.restore(control.document, control.chartIndex, seriesIndex);
                    }
                    control.performCommand(1, false, -1);
                    control.performCommand(4, false, -1);
                } else if (control.isDrawingLayer()) {
                    // The drawing layer records a ChartObjectEditAction instead of a captured
                    // undo.
                    undoCmd = new ChartObjectEditAction((SheetModel2) control.document.getOwnerDoor(), ChartActions.getSheetData(control.getSurface()), 0, (ShapeController) mediatorHub.invoke(21, null));
                } else {
                    undoCmd = ChartActions.createEditActionWith(control, true);
                }

                CommonKit.setAttribute(control.document, control.chartIndex, 196608, 16197, lastRow);
                CommonKit.setAttribute(control.document, control.chartIndex, 196608, 16198, lastCol);
            } else if (fillMode == 17) {
                undoCmd = ChartActions.createEditAction(control);
                int rowIndex = control.getHandleSize();
                int selectionCount = CommonKit.getSeriesCount(control.document, control.chartIndex);
                if (control.getOriginX() == 3 && selectionCount == 1) {
                    ChartUtil.applyTypedAction(control.document, control.chartIndex, 196608, -1, -1, 31, true);
                }
                // The one-based high half of the handle size becomes the zero-based row for all
                // three calls.
                CommonKit.setSubValue(control.document, control.chartIndex, 655360, (rowIndex >> 16) - 1, -1, 31);
                ChartActions.resetRow(control.document, control.chartIndex, (rowIndex >> 16) - 1, 0, 0);
                ChartActions.setRowHidden(control.document, control.chartIndex, (rowIndex >> 16) - 1, false);
            } else if (fillMode == 18) {
                undoCmd = ChartActions.createEditAction(control);
                int labelsPos = control.getHandleSize();
                // Every call below uses the same zero-based key. For example, labelsPos 0x00020003
                // gives 0x00010002.
                ChartUtil.applyTypedAction(control.document, control.chartIndex, 327680, ((labelsPos >> 16) - 1 << 16) + ((labelsPos & 0xFFFF) - 1), -1, 31, true);
                ChartUtil.applyTypedAction(control.document, control.chartIndex, 327680, ((labelsPos >> 16) - 1 << 16) + ((labelsPos & 0xFFFF) - 1), -1, 32765, false);
                ChartUtil.applyTypedAction(control.document, control.chartIndex, 327680, ((labelsPos >> 16) - 1 << 16) + ((labelsPos & 0xFFFF) - 1), -1, 69, true);
                ChartUtil.applyTypedAction(control.document, control.chartIndex, 327680, ((labelsPos >> 16) - 1 << 16) + ((labelsPos & 0xFFFF) - 1), -1, 75, true);
                ChartUtil.applyTypedAction(control.document, control.chartIndex, 327680, ((labelsPos >> 16) - 1 << 16) + ((labelsPos & 0xFFFF) - 1), -1, -173, true);
                ChartUtil.applyTypedAction(control.document, control.chartIndex, 327680, ((labelsPos >> 16) - 1 << 16) + ((labelsPos & 0xFFFF) - 1), -1, -177, true);
                ChartUtil.applyTypedAction(control.document, control.chartIndex, 327680, ((labelsPos >> 16) - 1 << 16) + ((labelsPos & 0xFFFF) - 1), -1, 10, true);
                ChartUtil.applyTypedAction(control.document, control.chartIndex, 327680, ((labelsPos >> 16) - 1 << 16) + ((labelsPos & 0xFFFF) - 1), -1, 25, true);
                ChartUtil.applyTypedAction(control.document, control.chartIndex, 327680, ((labelsPos >> 16) - 1 << 16) + ((labelsPos & 0xFFFF) - 1), -1, 26, true);
                CommonKit.setSubValue(control.document, control.chartIndex, 327680, ((labelsPos >> 16) - 1 << 16) + ((labelsPos & 0xFFFF) - 1), -1, 31);
                ChartActions.setRowFormat(control.document, control.chartIndex, ((labelsPos >> 16) - 1 << 16) + ((labelsPos & 0xFFFF) - 1), 0);
            } else if (fillMode != 26 && fillMode != 27) {
                if (fillMode == 32) {
                    undoCmd = ChartActions.createEditAction(control);
                    // Both halves become zero-based. For example, a handle size of 0x00030005
                    // gives labelPos 0x00020004.
                    int labelPos = ((control.getHandleSize() >> 16) - 1 << 16) + ((control.getHandleSize() & 0xFFFF) - 1);
                    int labelAlign = CommonKit.read(control.document, control.chartIndex, 851968, labelPos, -172);
                    // Clears bits 4, 5 and 6 of the -172 value before the attribute resets.
                    labelAlign = CommonKit.setBit(labelAlign, false, 4);
                    labelAlign = CommonKit.setBit(labelAlign, false, 5);
                    labelAlign = CommonKit.setBit(labelAlign, false, 6);
                    CommonKit.setSubValue(control.document, control.chartIndex, 851968, labelPos, -172, labelAlign);
                    ChartUtil.applyTypedAction(control.document, control.chartIndex, 851968, labelPos, -1, 32763, false);
                    ChartUtil.applyTypedAction(control.document, control.chartIndex, 851968, labelPos, -1, 16232, false);
                    ChartUtil.applyTypedAction(control.document, control.chartIndex, 851968, labelPos, -1, 16233, false);
                    ChartUtil.applyTypedAction(control.document, control.chartIndex, 851968, labelPos, -1, 16230, false);
                    ChartUtil.applyTypedAction(control.document, control.chartIndex, 851968, labelPos, -1, 16231, false);
                    ChartUtil.applyTypedAction(control.document, control.chartIndex, 851968, labelPos, -1, 10, true);
                    ChartUtil.applyTypedAction(control.document, control.chartIndex, 851968, labelPos, -1, 68, true);
                    ChartUtil.applyTypedAction(control.document, control.chartIndex, 851968, labelPos, -1, 74, true);
                    ChartUtil.applyTypedAction(control.document, control.chartIndex, 851968, labelPos, -1, 26, true);
                    ChartUtil.applyTypedAction(control.document, control.chartIndex, 851968, labelPos, -1, 25, true);
                    ChartUtil.applyTypedAction(control.document, control.chartIndex, 851968, labelPos, -1, -164, true);
                }
            } else {
                undoCmd = ChartActions.createEditAction(control);
                ChartUtil.applyTypedAction(control.document, control.chartIndex, 196608, -1, -control.getHandleSize(), -120, true);
                ChartUtil.applyTypedAction(control.document, control.chartIndex, 196608, -1, 58, 63, true);
                // Picks style key 58 or 59 for the second reset from the row's -180 value. The row
                // is the one-based high half of the handle size, made zero-based.
                boolean attr = CommonKit.read(control.document, control.chartIndex, 655360, (control.getHandleSize() >> 16) - 1, -180) == 1;
                ChartUtil.applyTypedAction(control.document, control.chartIndex, 196608, -1, attr ? 58 : 59, 64, true);
                CommonKit.commitRefresh(control.document, control.chartIndex, true);
                control.getModel().refresh();
            }
        } else {
            // fillMode 4 returns before any change or undo capture, under the same conditions
            // where fillMode 3 switches to the simple header format.
            if (fillMode == 4) {
                int[] v = ChartUtil.getSelectedItems(control.document, control.chartIndex);
                if (v != null) {
                    if (v.length == 1) {
                        int pos = CommonKit.getItemCell(control.document, control.chartIndex, v[0]);
                        int x = pos >> 16 & 0xFFFF;
                        int y = pos & 0xFFFF;
                        if (hasConflictingValues(control, v, x, y) || control.getOriginX() == 3 || control.getOriginX() == 6) {
                            return;
                        }
                    } else if (CommonKit.getSeriesCount(control.document, control.chartIndex) == 1 && (control.getOriginX() == 3 || control.getOriginX() == 6)) {
                        return;
                    }
                }
            }

            int selIndex = control.getHandleSize();
            // The high 16 bits of the item cell hold its type
            int itemType = CommonKit.getItemCell(control.document, control.chartIndex, selIndex) >> 16 & 0xFFFF;

            int i = CommonKit.getSeriesCount(control.document, control.chartIndex);
            // fillMode 4 on a type 3 or 6 item with at most one selection changes nothing. undoCmd
            // stays null and layoutChanged stays false, but the refresh steps after this block
            // still run.
            if (fillMode != 4 || itemType != 3 && itemType != 6 || i > 1) {
                undoCmd = ChartActions.createEditActionWith(control, true);
                int selSize = control.getHandleSize();
                // fillMode 13 always takes this path. fillMode 4 takes it only when the high half
                // of the handle size is not positive.
                if (fillMode != 4 || selSize >> 16 <= 0) {
                    int x = selSize;
                    if (fillMode == 13) {
                        x = (selSize >> 16) - 1;  // Position index

                    }
                    int legend = CommonKit.read(control.document, control.chartIndex, 786432, 0, -187);
                    if ((control.getOriginX() == 3 || CommonKit.getSelectionKind(control.document, control.chartIndex) == 1) && legend != Integer.MAX_VALUE && CommonKit.isBitSet(legend, 0) && CommonKit.getSeriesCount(control.document, control.chartIndex) == 1) {
                        control.disposeLegend();
                        ChartUtil.applyAction(control.document, control.chartIndex, 786432, 0);
                    }
                    ChartActions.resetRow(control.document, control.chartIndex, x, 0, 0);
                    int[] xArray = ChartUtil.selectIndices(control.document, control.chartIndex, true, true, true);
                    int[] yArray = ChartUtil.selectIndices(control.document, control.chartIndex, false, true, true);
                    // The parts are invalidated when the reset row was the only x series or the
                    // only y series.
                    if (xArray.length == 1 && xArray[0] == x || yArray.length == 1 && yArray[0] == x) {
                        if (control.getOriginX() == 9) {
                            control.performCommand(1, false, -1);
                        }
                        control.performCommand(4, false, -1);
                        control.performCommand(5, true, -1);
                    }
                    // The selection count is sampled before the rebuild and again after the
                    // optional editSelection. A change forces a repaint, and a drop to exactly one
                    // also locks the items.
                    int repaintFlag_oo = CommonKit.getSeriesCount(control.document, control.chartIndex);
                    ChartHelper.rebuildLayout(control.document, control.chartIndex, x);
                    SelectionTarget owner = control.getOwner();
                    if (owner != null && owner.isSelecting()) {
                        editSelection(control.document, control.chartIndex);
                    }
                    int repaintFlag_nn = CommonKit.getSeriesCount(control.document, control.chartIndex);
                    if (repaintFlag_oo != repaintFlag_nn) {
                        control.performCommand(4, false, -1);
                        control.performCommand(5, true, -1);
                        if (repaintFlag_nn == 1) {
                            initLock(control.document, control.chartIndex);
                        }
                    }
                    if (ChartUtil.getActiveElement(control.document, control.chartIndex, false) == null) {
                        control.performCommand(1, false, -1);
                        if (control.getSurface().getViewType() == 2) {
                            SlideSelection.getInstance(control.getSurface()).select(0, control.getChartEditor().getSolidObject());
                        } else if (control.getSurface().getViewType() == 1 && control.getParent() instanceof DocumentPane) {
                            ((DocumentPane) control.getParent()).refreshPopups();
                        }
                    }
                } else {
                    // Here only the high half is made zero-based. For example, selSize 0x00030005
                    // removes 0x00020005 from 851968 and then 0x00030005 from 524288.
                    ChartUtil.applyAction(control.document, control.chartIndex, 851968, ((selSize >> 16) - 1 << 16) + (selSize & 0xFFFF));
                    ChartUtil.applyAction(control.document, control.chartIndex, 524288, selSize);
                }
                layoutChanged = true;
                CommonKit.setRefreshEnabled(control.document, control.chartIndex, true);
                ChartHelper.resetWizard(control.getSurface(), control);
            }
        }

        // Modes 1 and 37 to 40 only reset style pairs. Together with -2, they keep the current
        // stroke width and handle size and skip the dispatch at 492.
        boolean keepHandles = fillMode == 1 || fillMode == 37 || fillMode == 38 || fillMode == 39 || fillMode == 40 || fillMode == -2;
        if (!keepHandles) {
            control.setStrokeWidth(0);
            control.setHandleSize(0);
        }

        control.getChartEditor().notifyEvent(9, null);
        if (ChartUtil.getActiveElement(control.document, control.chartIndex, false) == null) {
            refreshChartState(control.getSurface());
        }

        CommonKit.commitRefresh(control.document, control.chartIndex, true);
        control.resetState();
        control.setSnapping(true);
        control.setShowHandles(true);
        control.pack();
        control.setAnimated(false);
        ITaskPanel taskPane = control.getSurface().getTaskPaneManager().getTaskPanel(67);
        if (taskPane != null && taskPane instanceof ObjectTaskPane) {
            ((ObjectTaskPane) taskPane).rebuildPanels();
        }

        if (!keepHandles) {
            Dispatch.dispatch(control.getSurface(), control, "\u56fe\u8868\u533a");
        }

        MenuSupport.refreshChartMenus(control);
        Container parent = control.getParent();
        if (parent != null) {
            Container outer = parent.getParent();
            // Focus moves to the outer ShapeView only when its app type is 0.
            if (outer instanceof ShapeView && ((ShapeView) outer).getAppType() == 0) {
                outer.requestFocus();
            }
        }

        // Charts are repainted here without layout, before recalculation. They are repainted again
        // at the end with layoutChanged, after the undo edit is recorded.
        ChartHelper.repaintCharts(control.getSurface(), view, false);
        control.document.getBinder().recalculate();
        control.repaint();

        // An undo edit is recorded only when a branch captured one and pushUndo is set. The route
        // depends on where the control lives: an embedded chart outside in-place editing, the
        // drawing layer with the view's formula text, or otherwise the surface's edit support.
        if (undoCmd != null && pushUndo) {
            if (control.getParent() instanceof ObjectMediatorHub && !control.isActive()) {
                ChartHelper.commitChartEdit(control.getSurface(), control.getOwnerObject(), undoCmd, ChartDialogLabels.chartFormatLabels[6]);
            } else if (control.isDrawingLayer()) {
                SheetFormulaUtil.applyFormula(control.getSurface(), undoCmd, ChartDialogLabels.chartFormatLabels[6], view.getFormulaText(), view.getSelectedIndices(), true, true, true);
            } else {
                control.getSurface().getShapeMediator().fireUndoableEditUpdate(undoCmd, ChartDialogLabels.chartFormatLabels[6]);
            }

        }
        ChartEffectController.getInstance(control.getSurface()).updateChartState(control);
        ChartHelper.repaintCharts(control.getSurface(), view, layoutChanged);
    }

    /**
     * Updates the flag of the selected chart element and, for a single
     * selected object, appends its label text.
     *
     * @param sa     the document data carrying the active selection
     * @param itemId the selected item id
     */
    public static void editSelection(DoorData sa, int itemId) {
        Object[] objects = ChartUtil.getObjectsByType
            (sa, itemId, 720896);

        if(objects == null || objects.length == 0) {
            return;
        }

        if (objects != null){
            // bit 0 of the flags is set only for a single object that has a handle
            int flag2 = CommonKit.read(sa, itemId, 786432, 0, -187);
            if(ChartHelper.getRefAttr(((AdjustAttr)objects[0]), 16236, sa, itemId) != null && objects.length == 1) {
                flag2 = CommonKit.setBit(flag2, true, 0);
            } else {
                flag2 = CommonKit.setBit(flag2, false, 0);
            }
            CommonKit.setSubValue(sa, itemId, 786432, 0, -187, flag2);
        }

        int oe = objects.length;
        DoorObject ob;

        ob = ChartUtil.getObject(sa, itemId, 786432, 0);
        // An element of type 3670016 keeps the flag update above but never receives text.
        if (ob != null && ob.getDoorsObjectType() == 3670016)
            return;

        // With several selected objects only the flag changes; text is added for exactly one.
        if(oe == 1) {
            int seriesIndex = DoorsUtil.getValue
                (((AdjustAttr)objects[0]).getOrder(), 16240);

            String value = null;
            ElementHandle lt = null;

            // An index of Integer.MAX_VALUE takes the same path as an odd index; only an even
            // index reads attribute 32758 as the text.
            if(seriesIndex != Integer.MAX_VALUE && (seriesIndex & 0x01) == 0) {
                value = (String)DoorsUtil.getValue(((AdjustAttr)objects[0]).getOrder(),
                    32758, sa);
            } else {
                lt = ChartHelper.getRefAttr((AdjustAttr)objects[0], 16236, sa, itemId);
            }

            if(value == null && lt == null) {
                return;
            }
            // This reassignment drops the first lookup, so objects[0] is no longer the selected
            // item.
            objects = ChartUtil.getObjectsByType
                (sa, itemId, 655360);
            if(objects != null && objects.length != 0) {
                String value3 = BorderEditor.getLabelText
                    (sa, itemId, ((CountAttr)objects[0]).getValue());
                if(value3 == null) {
                    return;
                }
                // Passing true sets bit 0 again after the append, even when the check above
                // cleared it because the first object had no handle.
                appendLine(sa, itemId, value3,true, ob);
            }
        }
    }

    /**
     * Appends a line of text to the given chart element and sets bit 0 of its
     * flags to {@code obValidS}.
     *
     * @param sa        the document data carrying the active selection
     * @param sAna      the selected item id
     * @param lineText  the text to append (a newline is appended automatically)
     * @param obValidS  the value for bit 0 of the flags
     * @param ob        the element receiving the text
     */
    public static void appendLine(DoorData sa, int sAna, String lineText, boolean obValidS, DoorObject ob) {
        // Type 4325376 replaces the element's whole text with the line; every other type inserts
        // it at the element's insert position and keeps the rest.
        if (ob.getDoorsObjectType() == 4325376)
            ((TextLeaf)ob).setText(lineText.concat("\n").toCharArray());
        else {
            // ensureAttr runs only when the lookup returns a negative index, before the text is
            // written.
            if(CommonKit.read(sa, sAna, 196608, 0x0A) < 0) {
                CommonKit.ensureAttr(sa);
            }
            JalsaLioData tg = (JalsaLioData)ob;

            int p = tg.getInsertPosition();
            BinderImpl.updateText(sa, sAna, 786432, 0, lineText.concat("\n"), p);
        }
        // Both branches reach the flag write and the modified mark.
        int flags = CommonKit.read(sa, sAna, 786432, 0, -187);
        flags = CommonKit.setBit(flags, obValidS, 0);
        CommonKit.setSubValue(sa, sAna, 786432, 0, -187, flags);
        CommonKit.setModified(sa, sAna, true);
    }

    /**
     * Resolves the text for the given mouse event.
     * Returns {@code null} when resolving fails.
     *
     * @param event    the mouse event
     * @param surface  the surface under the mouse
     * @param tooltip  the text passed on to the lookup
     */
    public static String extractText(MouseEvent event, ChartControl surface, String tooltip) {
        // Any exception, not only a failed lookup, yields null, so callers must accept null.
        try {
            return tooltipAt(event, surface, tooltip);
        } catch(Exception exp) {
            return null;
        }
    }

    // Hit codes pack the series index (plus one) in the high 16 bits and the point index (plus one) in the low 16 bits.
    private static String tooltipAt(MouseEvent event, ChartControl cc, String text) {
        // Returns the tooltip text for the chart element under the mouse, or null when no tooltip
        // should be shown. The checks run in a fixed priority order and the first match wins, so
        // reordering them changes which element is reported where elements overlap.
        if (text == null) {
            new String();
        }

        // A ready control shows no tooltip at all.
        if (cc.isReady())
            return null;
        // MouseEvent.getPoint returns a new Point, so the in-place offset shifts below change only
        // this local copy and never the event itself.
        Point point = event.getPoint();
        int i = 0;
        boolean showRows = cc.getSurface().getOptions().isRowsVisible();
        boolean showCols = cc.getSurface().getOptions().isColsVisible();
        // With both rows and columns hidden there is nothing to describe.
        if (!showRows && !showCols) {
            return null;
        }
        int[] ids = ChartUtil.getItemIds(cc.document, cc.chartIndex);
        // A chart with no items reports only the chart-area label.
        if (ids == null || ids.length <= 0)
            return "图表区";
        // This buffer is static and shared across calls. Every branch clears it with setLength(0)
        // before appending, so no text carries over between tooltips.
        StringBuffer buffer = ChartColors.textBuffer;
        float f = cc.getScale();
        float rotationAngle = cc.getRotationAngle();
        int pos;
        if (!showRows && showCols) {
            if (!cc.getAuxHandles().getBounds().contains(point)) {
                return null;
            }
            if (point != null) {
                point.x -= cc.getAuxHandles().getWidth3();
                point.y -= cc.getAuxHandles().getHeight2();
            }
            if (i == 0) {
                ArrayList renderers = cc.getAuxHandles().getCellRenderers();
                // Renderers are walked from last to first, so later entries in the list take
                // precedence over earlier ones.
                for (int j = renderers.size() - 1; j >= 0; j--) {
                    pos = ((AbstractCellRenderer) renderers.get(j)).hitTest2(1, point, f, rotationAngle);
                    // A hit code of 0 means no hit. Codes -58 and -59 are passed over here, and
                    // any other code is formatted as a data point. For example, 0x00030005 is read
                    // as series index 2 and point index 4, and the tooltip shows the point as 5.
                    if (pos != 0 && pos != -58 && pos != -59) {
                        buffer.setLength(0);
                        int k = cc.getSeriesType((pos >> 16) - 1);
                        int m = cc.getSeriesSubtype((pos >> 16) - 1);
                        String[] labels;

                        // Series type 3 with subtype 2 or 5 gets the caption only while axes are
                        // shown.
                        if (k == 3 && (m == 2 || m == 5) && cc.isShowAxes()) {
                            buffer.append("数字");
                            buffer.append(" ");
                            buffer.append(cc.getCaption());
                        } else if ((k == 4
                                || k == 2
                                || k == 5
                                || k == 7) && cc.isShowAxes()
                                ||
                                !(k == 4
                                        || k == 2
                                        || k == 5
                                        || k == 7)) {
                            // Type 4 is written as "(label, value)", and the closing parenthesis
                            // is added after the value below.
                            if (k == 4) {
                                buffer.append('(');
                                int n = (pos & 0xFFFF) - 1;
                                m = (pos >> 16) - 1;
                                double[] values = cc.getValues(m);
                                labels = cc.getLabels(m);
                                AdjustAttr adjustAttr = ChartUtil.getLabelItem(cc.document, cc.chartIndex, m);
                                boolean useIndex = true;
                                if (adjustAttr != null) {
                                    int i1 = DoorsUtil.getValue(adjustAttr.getOrder(), 16240);
                                    // The second field decides the label source only when the
                                    // first field reads Integer.MAX_VALUE or has bit 1 set (for
                                    // example a value of 2). Otherwise useIndex stays true and the
                                    // one-based point number is shown.
                                    if (i1 == Integer.MAX_VALUE || (i1 >> 1 & 0x1) != 0) {
                                        useIndex = DoorsUtil.getValue(adjustAttr.getOrder(), 16237) == Integer.MAX_VALUE;
                                    }
                                }
                                // The label text is used only when useIndex is false, the series
                                // has no missing value, labels exist and the index is inside both
                                // the values and labels arrays. In every other case the one-based
                                // point number is printed.
                                if (useIndex | cc.hasMissingValue(m) || labels == null || n >= values.length || n >= labels.length || labels[n] == null)

                                    buffer.append(pos & 0xFFFF);
                                else
                                    buffer.append(labels[n]);

                                buffer.append(',');
                            } else {
                                buffer.append("数字");
                            }
                            buffer.append(" ");
                            labels = cc.getLabelsAlt((pos >> 16) - 1);
                            String value = null;
                            // Without alternate labels the value text falls back to "1".
                            if (labels == null) {
                                value = "1";
                            } else {
                                int i2 = (pos & 0xFFFF) - 1;
                                if (i2 < labels.length) {
                                    value = labels[i2];
                                }
                                if (value == null || value.length() == 0) {
                                    double d2 = cc.getCoordinates((pos >> 16) - 1)[(pos & 0xFFFF) - 1];
                                    if (Double.isNaN(d2) || Double.isInfinite(d2)) {
                                        buffer.append(0);
                                    }
                                }
                            }
                            buffer.append(value);

                            if (k == 3 || k == 6) {
                                buffer.append(" ");
                                buffer.append(cc.getCaption());
                            } else if (k == 4) {
                                buffer.append(')');
                            }
                        }
                        String result = buffer.toString();
                        // An empty result becomes null so that no blank tooltip is shown.
                        if (result != null && result.length() == 0) {
                            return null;
                        }
                        return result;

                    }
                    // When nothing matched after the first renderer is tried, column-only mode
                    // returns null here, so it never reaches the legend or axis checks below.
                    if (j == 0) {
                        return null;
                    }
                }
            }
        }
        if (cc.getHeaderHandle() != null && (cc.getHeaderHandle().isActive()) && (cc.getHeaderHandle().getHitArea(true).contains(point))) {

            pos = cc.getOriginX();
            int n = cc.getOriginY();
            int i1 = CommonKit.countSeries(cc.document, cc.chartIndex);
            boolean conflicting = false;
            // The conflicting flag is reassigned for each series, so it ends up holding the result
            // for the last series that has visible ids.
            for (int i2 = 0; i2 < i1; i2++) {
                int[] visibleIds = ChartUtil.getVisibleIds(cc.document, cc.chartIndex, i2);
                if (visibleIds != null && visibleIds.length != 0) {
                    int i3 = CommonKit.read(cc.document, cc.chartIndex, 655360, visibleIds[0], 16243);
                    // A resolved cell of -1 falls back to the chart origin. Any other value packs
                    // the two coordinates in its high and low 16 bits.
                    conflicting = hasConflictingValues(cc, visibleIds, i3 == -1 ? pos : i3 >> 16, i3 == -1 ? n : i3 & 0xFFFF);
                }
            }
            if (cc.getHeaderHandle().getTooltipRect(point, conflicting).contains(point)) {
                buffer.setLength(0);
                // Origin x values 3, 6 and 13, or a conflicting series, put the item word before
                // the legend title. Other charts put the title first.
                if (pos != 3 && pos != 6 && pos != 13 && !conflicting) {
                    buffer.append(cc.getHeaderHandle().getTooltipText());
                    buffer.append(" ");
                    if (cc.getHeaderHandle().getItemRect(point).contains(point))
                        buffer.append("图例项标示");
                    else
                        buffer.append("图例项");
                } else {
                    if (cc.getHeaderHandle().getItemRect(point).contains(point))
                        buffer.append("图例项标示");
                    else
                        buffer.append("图例项");
                    buffer.append(" ");
                    buffer.append(cc.getHeaderHandle().getTooltipText());
                }
                return buffer.toString();
            }
            return "图例";
        }
        if ((pos = cc.hitTestTables(1, point, event)) != 0) {
            buffer.setLength(0);
            String label = cc.getSeriesLabel((pos >> 16) - 1, 3, true);
            // Series labels are cut to 50 characters plus "...", so a 60-character name becomes 53
            // characters.
            if (label.length() > 50)
                label = label.substring(0, 50).concat("...");
            buffer.append(label);
            buffer.append(" ");
            buffer.append("趋势线");
            buffer.append(" ");
            buffer.append(pos & 0xFFFF);
            buffer.append(" ");
            buffer.append("公式");
            return buffer.toString();
        }
        if ((pos = cc.hitTestObjects(1, point, event)) != 0) {
            buffer.setLength(0);
            buffer.append(cc.getSeriesLabel((pos >> 16) - 1, 3, true));
            buffer.append(" 引用");
            buffer.append(" ");
            // For type 3 with subtype 2 or 5, points past the first series index show the fixed
            // word when the flag field is not -1, and otherwise show their one-based number.
            if ((cc.getSeriesType((pos >> 16) - 1) == 3) && ((cc.getSeriesSubtype((pos >> 16) - 1) == 2) || (cc.getSeriesSubtype((pos >> 16) - 1) == 5)) && ((pos & 0xFFFF) > cc.getFirstSeriesIndex())) {
                if (DoorsUtil.getValue(ChartUtil.getLabelItem(cc.document, cc.chartIndex, (pos >> 16) - 1).getOrder(), 16236) != -1)
                    buffer.append("其他");
                else
                    buffer.append(String.valueOf(pos & 0xFFFF));
            } else if (cc.isStackedSeries((pos >> 16) - 1)) {
                double[] values = cc.getValues((pos >> 16) - 1);
                String[] labels = cc.getLabels((pos >> 16) - 1);
                int i1 = (pos & 0xFFFF) - 1;
                // A stacked series prefers its label, then the raw value. A point beyond the
                // values array shows its one-based number instead.
                if ((labels != null) && (i1 < values.length) && (i1 < labels.length) && (labels[i1] != null)) {
                    buffer.append(labels[i1]);
                } else if (i1 >= values.length)
                    buffer.append(pos & 0xFFFF);
                else
                    buffer.append(values[i1]);
            } else {
                String[][] textTable = cc.getTextTableAux();
                if (textTable != null) {
                    int i1 = (pos & 0xFFFF) - 1;
                    // Only the first row of the text table is used. An index past its end appends
                    // nothing before the suffix.
                    if (i1 < textTable[0].length)
                        buffer.append(textTable[0][i1]);
                } else {
                    buffer.append("1");
                }
            }
            buffer.append("  ");
            buffer.append("数据标签");
            return buffer.toString();
        }

        if ((cc.getOwner() != null) && (cc.getOwner().getBounds().contains(point)))
            return "图表标题";
        // These bounds are tested against an offset-adjusted copy, so the point itself keeps
        // screen coordinates for the later checks.
        if ((cc.getLegendHandle() != null) && (cc.getLegendHandle().getBounds().contains(new Point(point.x - cc.getAuxHandles().getWidth3(), point.y - cc.getAuxHandles().getHeight2()))))
            return "系列轴标题";
        if ((cc.getXAxisHandle() != null) && (cc.getXAxisHandle().getBounds().contains(new Point(point.x - cc.getAuxHandles().getWidth3(), point.y - cc.getAuxHandles().getHeight2())))) {
            if (cc.getAuxHandles().getCategoryAxis(0).isHidden())
                return "数值 (X) 轴标题";
            return "分类轴标题";
        }
        if ((cc.getYAxisHandle() != null) && (cc.getYAxisHandle().getBounds().contains(new Point(point.x - cc.getAuxHandles().getWidth3(), point.y - cc.getAuxHandles().getHeight2())))) {
            if (cc.getAuxHandles().getAxis(0).isHidden())
                return "数值 (Y) 轴标题";
            return "数值轴标题";
        }

        if ((cc.getPlotHandle() != null) && (cc.getPlotHandle().getBounds().contains(new Point(point.x - cc.getAuxHandles().getWidth3(), point.y - cc.getAuxHandles().getHeight2()))))
            return "次数值轴标题";
        // A unit badge is reported only while its handle has isShowUnit set.
        if ((cc.getSeriesHandle() != null) && (cc.getSeriesHandle().isShowUnit()) && (cc.getSeriesHandle().getBounds().contains(new Point(point.x - cc.getAuxHandles().getWidth3(), point.y - cc.getAuxHandles().getHeight2())))) {
            buffer.setLength(0);
            if (cc.getAuxHandles().getCategoryAxis(0).isHidden()) {
                buffer.append("数值 (X) 轴刻度");
                buffer.append(" ");
            } else {
                buffer.append("分类轴");
                buffer.append(" ");
            }
            buffer.append("显示单位标志");
            return buffer.toString();
        }

        if ((cc.getLabelHandle() != null) && (cc.getLabelHandle().isShowUnit()) && (cc.getLabelHandle().getBounds().contains(new Point(point.x - cc.getAuxHandles().getWidth3(), point.y - cc.getAuxHandles().getHeight2())))) {
            buffer.setLength(0);
            if (cc.getAuxHandles().getAxis(0).isHidden()) {
                buffer.append("数值 (Y) 轴刻度");
                buffer.append(" ");
            } else {
                buffer.append("数值轴");
                buffer.append(" ");
            }
            buffer.append("显示单位标志");
            return buffer.toString();
        }

        if ((cc.getAxisHandle() != null) && (cc.getAxisHandle().isShowUnit()) && (cc.getAxisHandle().getBounds().contains(new Point(point.x - cc.getAuxHandles().getWidth3(), point.y - cc.getAuxHandles().getHeight2())))) {
            buffer.setLength(0);
            // A missing secondary Y axis uses the same wording as a visible one.
            if ((cc.getAuxHandles().getAxis(1) == null) || (!cc.getAuxHandles().getAxis(1).isHidden()))
                buffer.append("次数值轴");
            else
                buffer.append("次数值 (Y) 轴");
            buffer.append(" ");
            buffer.append("显示单位标志");
            return buffer.toString();
        }

        if ((cc.getGridHandle() != null) && (cc.getGridHandle().isShowUnit()) && (cc.getGridHandle().getBounds().contains(new Point(point.x - cc.getAuxHandles().getWidth3(), point.y - cc.getAuxHandles().getHeight2())))) {
            buffer.setLength(0);
            buffer.append("次数值 (X) 轴");
            buffer.append(" ");
            buffer.append("显示单位标志");
            return buffer.toString();
        }
        if ((cc.getAuxHandles().getCategoryAxis(0) != null)
                && (cc.getAuxHandles().getCategoryAxis(0).isActive())
                && (cc.getAuxHandles().getCategoryAxis(0).hitTest(1, new Point(point.x - cc.getAuxHandles().getWidth3(), point.y - cc.getAuxHandles().getHeight2()), f, rotationAngle))) {
            if (cc.getAuxHandles().getCategoryAxis(0).isHidden())
                return "数值 (X) 轴";
            if (cc.getAuxHandles().getCategoryAxis(0).isReversed())
                return "分类标志";
            return "分类轴";
        }
        if ((cc.getAuxHandles().getAxis(0) != null)
                && (cc.getAuxHandles().getAxis(0).isActive())
                && (cc.getAuxHandles().getAxis(0).hitTest(1, new Point(point.x - cc.getAuxHandles().getWidth3(), point.y - cc.getAuxHandles().getHeight2()), f, rotationAngle))) {
            if (cc.getAuxHandles().getAxis(0).isHidden())
                return "数值 (Y) 轴";
            return "数值轴";
        }
        if ((cc.getAuxHandles().getCategoryAxis(1) != null)
                && (cc.getAuxHandles().getCategoryAxis(1).isActive())
                && (cc.getAuxHandles().getCategoryAxis(1).hitTest(1, new Point(point.x - cc.getAuxHandles().getWidth3(), point.y - cc.getAuxHandles().getHeight2()), f, rotationAngle))) {
            if (cc.getAuxHandles().getCategoryAxis(1).getMode() == 1)
                return "次数值 (X) 轴";
            return "次分类轴";
        }
        if ((cc.getAuxHandles().getAxis(1) != null)
                && (cc.getAuxHandles().getAxis(1).isActive())
                && (cc.getAuxHandles().getAxis(1).hitTest(1, new Point(point.x - cc.getAuxHandles().getWidth3(), point.y - cc.getAuxHandles().getHeight2()), f, rotationAngle))) {
            if (cc.getAuxHandles().getAxis(1).isHidden())
                return "次数值 (Y) 轴";
            return "次数值轴";
        }
        AbstractCellRenderer renderer;
        // In the new layout the point is shifted into renderer coordinates for this pass and
        // shifted back afterwards, so the shift before the trend-line pass is applied exactly
        // once. With offset (10,20), (110,220) becomes (100,200), returns to (110,220), then
        // becomes (100,200) again.
        if (cc.getAuxHandles().hasScale()) {
            int iCount = cc.getAuxHandles().getCellRenderers().size();
            if (point != null) {
                point.x -= cc.getAuxHandles().getWidth3();
                point.y -= cc.getAuxHandles().getHeight2();
            }
            for (int m = iCount - 1; m >= 0; m--) {
                renderer = (AbstractCellRenderer) cc.getAuxHandles().getCellRenderers().get(m);
                int hit = renderer.hitTest2(1, point, f, rotationAngle);
                if (hit == -10)
                    return "分类轴";
                if (hit == -11)
                    return "数值轴";
                if (hit == -12)
                    return "系列轴";
                if (hit == -13)
                    return "X轴主要网格线";
                if (hit == -20)
                    return "X轴次要网格线";
                if (hit == -14)
                    return "Y轴主要网格线";
                if (hit == -21)
                    return "Y轴次要网格线";
                if (hit == -15)
                    return "系列轴主要网格线";
                if (hit == -22)
                    return "系列轴次要网格线";
                if (hit == -16)
                    return "基底";
                if (hit == -19)
                    return "背面墙";
                if (hit == -18) {
                    return "侧面墙";
                }
            }
            if (point != null) {
                point.x += cc.getAuxHandles().getWidth3();
                point.y += cc.getAuxHandles().getHeight2();
            }
        }
        if (point != null) {
            point.x -= cc.getAuxHandles().getWidth3();
            point.y -= cc.getAuxHandles().getHeight2();
        }
        ArrayList renderers = cc.getAuxHandles().getCellRenderers();
        ArrayList trendLines = cc.getAuxHandles().getTrendLines();
        // Trend lines are tested before data points, so a trend line drawn over a series wins the
        // hit.
        if (trendLines != null) {
            int iCount = trendLines.size();
            for (int k = 0; k < iCount; k++) {
                ChartSeriesItem chartSeriesItem = (ChartSeriesItem) trendLines.get(k);
                pos = chartSeriesItem.hitTestTrend(1, point);
                if (pos != 0) {
                    buffer.setLength(0);
                    String label = cc.getSeriesLabel((pos >> 16) - 1, 3, true);
                    if (label.length() > 50)
                        label = label.substring(0, 50).concat("...");
                    buffer.append(label);
                    buffer.append(" ");
                    buffer.append("趋势线");
                    buffer.append(" ");
                    buffer.append(pos & 0xFFFF);
                    return buffer.toString();
                }
            }
        }
        // Reaching this line with no trend-line hit leaves pos at 0, so the renderer pass runs
        // whenever no trend line matched.
        if (pos == 0) {
            int k = renderers.size();
            for (int m = k - 1; m >= 0; m--) {
                renderer = (AbstractCellRenderer) renderers.get(m);
                pos = renderer.hitTest2(1, point, f, rotationAngle);
                // Positive codes are data points. Codes below -1 are line objects whose label
                // depends on the editor page. Codes of 0 and -1 fall through to the next renderer.
                if (pos > 0) {
                    // Origin x value 13 suppresses data-point tooltips entirely.
                    if (cc.getOriginX() == 13)
                        return null;
                    buffer.setLength(0);
                    buffer.append("系列 ");
                    String label = cc.getSeriesLabel((pos >> 16) - 1, 1);
                    if (label.length() > 50)
                        label = label.substring(0, 50).concat("...");
                    buffer.append(label);
                    buffer.append(" 引用");
                    buffer.append(" ");
                    // For stacked series the same label rule as the type-4 formatting applies,
                    // except that missing values are not checked.
                    if (cc.isStackedSeries((pos >> 16) - 1)) {
                        int i2 = (pos & 0xFFFF) - 1;
                        int i3 = (pos >> 16) - 1;
                        double[] values = cc.getValues(i3);
                        String[] labels = cc.getLabels(i3);
                        AdjustAttr adjustAttr = ChartUtil.getLabelItem(cc.document, cc.chartIndex, i3);
                        boolean useIndex = true;
                        if (adjustAttr != null) {
                            int i1 = DoorsUtil.getValue(adjustAttr.getOrder(), 16240);
                            if (i1 == Integer.MAX_VALUE || (i1 >> 1 & 0x1) != 0) {
                                useIndex = DoorsUtil.getValue(adjustAttr.getOrder(), 16237) == Integer.MAX_VALUE;
                            }
                        }
                        if (useIndex | (labels == null) || i2 >= values.length || i2 >= labels.length || labels[i2] == null)

                            buffer.append(pos & 0xFFFF);
                        else
                            buffer.append(labels[i2]);
                    } else if ((cc.getSeriesType((pos >> 16) - 1) == 3) && ((cc.getSeriesSubtype((pos >> 16) - 1) == 2) || (cc.getSeriesSubtype((pos >> 16) - 1) == 5)) && ((pos & 0xFFFF) > cc.getFirstSeriesIndex())) {
                        if (DoorsUtil.getValue(ChartUtil.getLabelItem(cc.document, cc.chartIndex, (pos >> 16) - 1).getOrder(), 16236) != -1)
                            buffer.append("其他");
                        else
                            buffer.append(String.valueOf(pos & 0xFFFF));
                    } else {
                        String[][] textTable = cc.getTextTableAux();
                        if (textTable != null) {
                            int i1 = (pos & 0xFFFF) - 1;
                            if (i1 < textTable[0].length) {
                                // A null table entry or an index past the end of the row falls
                                // back to the one-based point number.
                                if (textTable[0][i1] == null)
                                    buffer.append(String.valueOf(pos & 0xFFFF));
                                else
                                    buffer.append(textTable[0][i1]);
                            } else
                                buffer.append(String.valueOf(pos & 0xFFFF));
                        } else {
                            buffer.append("1");
                        }
                    }
                    // The value line is added under the series line only when columns are visible,
                    // separated by a newline.
                    if (showCols) {
                        int n = cc.getSeriesType((pos >> 16) - 1);
                        int iOpCode = cc.getSeriesSubtype((pos >> 16) - 1);
                        if (n == 3 && (iOpCode == 2 || iOpCode == 5) && cc.isShowAxes()) {
                            buffer.append("\n");
                            buffer.append("数字");
                            buffer.append(" ");
                            buffer.append(cc.getCaption());
                        } else if ((n == 4
                                || n == 2
                                || n == 5
                                || n == 7) && cc.isShowAxes()
                                ||
                                !(n == 4
                                        || n == 2
                                        || n == 5
                                        || n == 7)) {
                            buffer.append("\n");
                            if (n == 4) {
                                buffer.append('(');
                                int i1 = (pos & 0xFFFF) - 1;
                                int n2 = (pos >> 16) - 1;
                                double[] values = cc.getValues(n2);
                                String[] labels = cc.getLabels(n2);
                                AdjustAttr adjustAttr = ChartUtil.getLabelItem(cc.document, cc.chartIndex, n2);
                                boolean useIndex = true;
                                if (adjustAttr != null) {
                                    int i2 = DoorsUtil.getValue(adjustAttr.getOrder(), 16240);
                                    if (i2 == Integer.MAX_VALUE || (i2 >> 1 & 0x1) != 0) {
                                        useIndex = DoorsUtil.getValue(adjustAttr.getOrder(), 16237) == Integer.MAX_VALUE;
                                    }
                                }

                                if (useIndex | cc.hasMissingValue(n2) || labels == null || i1 >= values.length || i1 >= labels.length || labels[i1] == null)

                                    buffer.append(pos & 0xFFFF);
                                else
                                    buffer.append(labels[i1]);

                                buffer.append(',');
                            } else {
                                buffer.append("数字");
                            }
                            buffer.append(" ");
                            String[] labels = cc.getLabelsAlt((pos >> 16) - 1);
                            String value = null;
                            if (labels == null) {
                                value = "1";
                            } else {
                                int i1 = (pos & 0xFFFF) - 1;
                                if (i1 < labels.length) {
                                    value = labels[i1];
                                }
                                if (value == null || value.length() == 0) {
                                    double d2 = cc.getCoordinates((pos >> 16) - 1)[(pos & 0xFFFF) - 1];
                                    if (Double.isNaN(d2) || Double.isInfinite(d2)) {
                                        buffer.append(0);
                                    }
                                }
                            }
                            buffer.append(value);
                            if (n == 3 || n == 6) {
                                buffer.append(" ");
                                buffer.append(cc.getCaption());
                            } else if (n == 4) {
                                buffer.append(')');
                            }
                        }
                    }
                    return buffer.toString();
                }
                if (pos < -1) {
                    // Code -58 selects the label ending in 1, and any other code below -1 selects
                    // the one ending in 2. Editor pages outside 1 to 4 produce no label here, and
                    // the loop moves on.
                    if (cc.getEditorPage() == 1) {
                        if (pos == -58)
                            return "上涨柱线 1";
                        return "上涨柱线 2";
                    }
                    if (cc.getEditorPage() == 2) {
                        if (pos == -58)
                            return "下跌柱线 1";
                        return "下跌柱线 2";
                    }
                    if (cc.getEditorPage() == 3) {
                        if (pos == -58)
                            return "高低点连线 1";
                        return "高低点连线 2";
                    }
                    if (cc.getEditorPage() == 4) {
                        if (pos == -58)
                            return "垂直线 1";
                        return "垂直线 2";
                    }
                }
            }
        }

        // From here on the point is already in offset-adjusted coordinates, because it was shifted
        // once before the trend-line pass.
        if ((cc.getAuxHandles().getDataTable() != null) && (isSelectableTarget(cc.document, cc.chartIndex)) && (cc.getAuxHandles().getDataTableBounds().contains(point)))
            return "数据表";
        // Grid lines are checked major before minor, primary axes before secondary, and X before Y
        // on each axis.
        if ((cc.getAuxHandles().getCategoryAxis(0).hasMajorGrid()) && (cc.getAuxHandles().getCategoryAxis(0).hitTestEdge(1, point)))
            return "X轴主要网格线";
        if ((cc.getAuxHandles().getCategoryAxis(0).isGridVisible()) && (cc.getAuxHandles().getCategoryAxis(0).hitTest2(1, point, f, rotationAngle)))
            return "X轴次要网格线";
        if ((cc.getAuxHandles().getAxis(0).hasMajorGrid()) && (cc.getAuxHandles().getAxis(0).hitTestEdge(1, point)))
            return "Y轴主要网格线";
        if ((cc.getAuxHandles().getAxis(0).isGridVisible()) && (cc.getAuxHandles().getAxis(0).hitTest2(1, point, f, rotationAngle)))
            return "Y轴次要网格线";
        AxisDescriptor secondaryXAxis = cc.getAuxHandles().getCategoryAxis(1);
        if ((secondaryXAxis != null) && (secondaryXAxis.hasMajorGrid()) && (secondaryXAxis.hitTestEdge(1, point)))
            return "次X轴主要网格线";
        if ((secondaryXAxis != null) && (secondaryXAxis.isGridVisible()) && (secondaryXAxis.hitTest2(1, point, f, rotationAngle)))
            return "次X轴次要网格线";
        AxisDescriptor secondaryYAxis = cc.getAuxHandles().getAxis(1);
        if ((secondaryYAxis != null) && (secondaryYAxis.hasMajorGrid()) && (secondaryYAxis.hitTestEdge(1, point)))
            return "次Y轴主要网格线";
        if ((secondaryYAxis != null) && (secondaryYAxis.isGridVisible()) && (secondaryYAxis.hitTest2(1, point, f, rotationAngle)))
            return "次Y轴次要网格线";
        // The plot-area rectangle is chosen by layout mode, and the old and new rectangles are
        // never mixed.
        if (((!cc.getAuxHandles().hasScale()) && (cc.getAuxHandles().getPlotBounds().contains(point))) || ((cc.getAuxHandles().hasScale())
                && (cc.getAuxHandles().getNewPlotArea().contains(point)))) {
            return "绘图区";
        }

        // Any point that matches nothing above is reported as the chart area.
        return "图表区";
    }

	/**
	 * With off at half of handleSize, each 6 px handle is centred on its point. A corner at x =
	 * 100 covers 97 to 102. Zero width or height skips handles that would coincide with ones
	 * already drawn.
	 */
	public static void drawHandles(Graphics g, Rectangle bounds) {
		int off = 3;
		int handleSize = 6;
		Color ocolor = g.getColor();

		// draw dark outline
		g.setColor(darkBorder);
		g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);

		// x, y
		g.setColor(Color.white);
		g.fillRect(bounds.x - off, bounds.y - off, handleSize, handleSize);
		g.setColor(darkBorder);
		g.drawRect(bounds.x - off, bounds.y - off, handleSize, handleSize);

		// x+width, y+height
		if (bounds.width != 0 && bounds.height != 0) {
			g.setColor(Color.white);
			g.fillRect(bounds.x + bounds.width - off, bounds.y
					+ bounds.height - off, handleSize, handleSize);
			g.setColor(darkBorder);
			g.drawRect(bounds.x + bounds.width - off, bounds.y
					+ bounds.height - off, handleSize, handleSize);
		}

		// x+width, y
		if (bounds.width != 0) {
			g.setColor(Color.white);
			g.fillRect(bounds.x + bounds.width - off, bounds.y - off, handleSize, handleSize);
			g.setColor(darkBorder);
			g.drawRect(bounds.x + bounds.width - off, bounds.y - off, handleSize, handleSize);
		}

		// x, y+height
		if (bounds.height != 0) {
			g.setColor(Color.white);
			g.fillRect(bounds.x - off, bounds.y + bounds.height - off, handleSize, handleSize);
			g.setColor(darkBorder);
			g.drawRect(bounds.x - off, bounds.y + bounds.height - off, handleSize, handleSize);
		}

		// x + width/2, y+height
		if (bounds.width != 0 && bounds.height != 0) {
			g.setColor(Color.white);
			g.fillRect(bounds.x + bounds.width / 2 - off, bounds.y
					+ bounds.height - off, handleSize, handleSize);
			g.setColor(darkBorder);
			g.drawRect(bounds.x + bounds.width / 2 - off, bounds.y
					+ bounds.height - off, handleSize, handleSize);
		}

		// x+width/2, y
		if (bounds.width != 0) {
			g.setColor(Color.white);
			g.fillRect(bounds.x + bounds.width / 2 - off, bounds.y - off, handleSize, handleSize);
			g.setColor(darkBorder);
			g.drawRect(bounds.x + bounds.width / 2 - off, bounds.y - off, handleSize, handleSize);
		}

		// x+width, y+height/2
		if (bounds.width != 0 && bounds.height != 0) {
			g.setColor(Color.white);
			g.fillRect(bounds.x + bounds.width - off, bounds.y
					+ bounds.height / 2 - off, handleSize, handleSize);
			g.setColor(darkBorder);
			g.drawRect(bounds.x + bounds.width - off, bounds.y
					+ bounds.height / 2 - off, handleSize, handleSize);
		}

		// x, y+height/2
		if (bounds.height != 0) {
			g.setColor(Color.white);
			g.fillRect(bounds.x - off, bounds.y + bounds.height / 2 - off, handleSize, handleSize);
			g.setColor(darkBorder);
			g.drawRect(bounds.x - off, bounds.y + bounds.height / 2 - off, handleSize, handleSize);
		}
		g.setColor(ocolor);
	}

	public static void drawCornerHandles(Graphics g, Rectangle bounds) {
		int off = 3;
		int handleSize = 6;
		Color ocolor = g.getColor();

		// draw dark outline
		g.setColor(darkBorder);
		g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);

		// x, y
		g.setColor(Color.white);
		g.fillRect(bounds.x - off, bounds.y - off, handleSize, handleSize);
		g.setColor(darkBorder);
		g.drawRect(bounds.x - off, bounds.y - off, handleSize, handleSize);

		// x+width, y+height
		if (bounds.width != 0 && bounds.height != 0) {
			g.setColor(Color.white);
			g.fillRect(bounds.x + bounds.width - off, bounds.y
					+ bounds.height - off, handleSize, handleSize);
			g.setColor(darkBorder);
			g.drawRect(bounds.x + bounds.width - off, bounds.y
					+ bounds.height - off, handleSize, handleSize);
		}

		// x+width, y
		if (bounds.width != 0) {
			g.setColor(Color.white);
			g.fillRect(bounds.x + bounds.width - off, bounds.y - off, handleSize, handleSize);
			g.setColor(darkBorder);
			g.drawRect(bounds.x + bounds.width - off, bounds.y - off, handleSize, handleSize);
		}

		// x, y+height
		if (bounds.height != 0) {
			g.setColor(Color.white);
			g.fillRect(bounds.x - off, bounds.y + bounds.height - off, handleSize, handleSize);
			g.setColor(darkBorder);
			g.drawRect(bounds.x - off, bounds.y + bounds.height - off, handleSize, handleSize);
		}
		g.setColor(ocolor);
	}

	public static void drawRoundHandles(Graphics g, Rectangle bounds) {
		int off = 3;
		int handleSize = 6;
		Color ocolor = g.getColor();

		// draw dark outline
		g.setColor(darkBorder);
		g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);

		// x, y
		g.setColor(highlightColor);
		// A square is filled under the circular outline.
		g.fillRect(bounds.x - off, bounds.y - off, handleSize, handleSize);
		g.setColor(selectionColor);
		g.drawArc(bounds.x - off, bounds.y - off, handleSize, handleSize, 0, 360);

		// x+width, y+height
		if (bounds.width != 0 && bounds.height != 0) {
			g.setColor(highlightColor);
			g.fillRect(bounds.x + bounds.width - off, bounds.y
					+ bounds.height - off, handleSize, handleSize);
			g.setColor(selectionColor);
			g.drawArc(bounds.x + bounds.width - off, bounds.y + bounds.height
					- off, handleSize, handleSize, 0, 360);
		}

		// x+width, y
		if (bounds.width != 0) {
			g.setColor(highlightColor);
			g.fillRect(bounds.x + bounds.width - off, bounds.y - off, handleSize, handleSize);
			g.setColor(selectionColor);
			g.drawArc(bounds.x + bounds.width - off, bounds.y - off, handleSize, handleSize, 0, 360);
		}

		// x, y+height
		if (bounds.height != 0) {
			g.setColor(highlightColor);
			g.fillRect(bounds.x - off, bounds.y + bounds.height - off, handleSize, handleSize);
			g.setColor(ChartAccess.selectionColor);
			g.drawArc(bounds.x - off, bounds.y + bounds.height - off, handleSize, handleSize, 0, 360);
		}
		g.setColor(ocolor);
	}

	/**
	 * Here x and y are the top-left corner of the handle, not its centre as in the other methods.
	 */
	/**
	 * Draws one square handle filling the given box, in the colours of the round handle.
	 */
	public static void drawMarker(Graphics g, int x, int y, int w, int h) {
		Color ocolor = g.getColor();
		g.setColor(highlightColor);
		g.fillRect(x, y, w, h);
		g.setColor(ChartAccess.selectionColor);
		g.drawRect(x, y, w, h);
		g.setColor(ocolor);
	}

	public static void drawRoundHandle(Graphics g, int x, int y, int w, int h) {
		Color ocolor = g.getColor();
		// x, y
		g.setColor(highlightColor);
		g.fillRect(x, y, w, h);
		g.setColor(ChartAccess.selectionColor);
		g.drawArc(x, y, w, h, 0, 360);
		g.setColor(ocolor);
	}

	/**
	 * Draws only the left and right middle handles, with no zero size check.
	 */
	public static void drawMidHandles(Graphics g, Rectangle bounds) {
		// XOR mode means a second identical call erases these marks. setPaintMode at the end is
		// needed, or later painting on g would stay in XOR.
		g.setXORMode(Color.white);
		Color ocolor = g.getColor();
		g.setColor(Color.gray);

		int off = 3;
		int handleSize = 6;

		// x+width, y+height/2
		g.fillRect(bounds.x + bounds.width - off, bounds.y + bounds.height / 2 - off, handleSize, handleSize);
		// x, y+height/2
		g.fillRect(bounds.x - off, bounds.y + bounds.height / 2 - off, handleSize, handleSize);

		g.setColor(ocolor);
		g.setPaintMode();
	}

	/**
	 * Handles are inset by a 1 px border inside a component of size getDragMode() by
	 * getSnapMode(). For example, w = 200 puts the top middle handle at x = 97 and the right ones
	 * at x = 193.
	 */
	public static void drawComponentHandles(Graphics g, ChartControl chart) {
		g.setXORMode(Color.white);
		Color ocolor = g.getColor();
		g.setColor(Color.gray);

		int handleSize = 6;
		int border = 1;
		int w = chart.getWidthPixels();
		int h = chart.getHeightPixels();

		// x, y
		g.fillRect(border, border, handleSize, handleSize);
		// x+width/2, y
		g.fillRect(border + (w - 2 * border) / 2 - handleSize / 2, border,
				handleSize, handleSize);
		// x+width, y
		g.fillRect(w - handleSize - border, border, handleSize, handleSize);
		// x, y+height/2
		g.fillRect(border, border + (h - 2 * border) / 2 - handleSize / 2,
				handleSize, handleSize);
		// x+width, y+height/2
		g.fillRect(w - handleSize - border,
				border + (h - 2 * border) / 2 - handleSize / 2, handleSize,
				handleSize);
		// x, y+height
		g.fillRect(border, h - border - handleSize, handleSize, handleSize);
		// x+width/2, y+height
		g.fillRect(border + (w - 2 * border) / 2 - handleSize / 2,
				h - border - handleSize, handleSize, handleSize);
		// x+width, y+height
		g.fillRect(w - handleSize - border, h - border - handleSize,
				handleSize, handleSize);

		g.setColor(ocolor);
		g.setPaintMode();
	}

	/**
	 * Unlike drawCornerMarks, this draws all four corners even when w or h is 0. Coincident
	 * corners then cancel each other out under XOR.
	 */
	public static void drawRectHandles(Graphics g, int x, int y, int w, int h) {
		g.setXORMode(Color.white);
		Color ocolor = g.getColor();
		g.setColor(Color.gray);

		int off = 3;
		int handleSize = 6;

		// x1, y1
		g.fillRect(x - off, y - off, handleSize, handleSize);
		// x2, y1
		g.fillRect(x + w - off, y - off, handleSize, handleSize);
		// x1, y2
		g.fillRect(x - off, y + h - off, handleSize, handleSize);
		// x2, y2
		g.fillRect(x + w - off, y + h - off, handleSize, handleSize);

		g.setColor(ocolor);
		g.setPaintMode();
	}

	/**
	 * Zero width or height would place two marks on the same spot. In XOR mode the second fill
	 * would cancel the first, so the guards draw only one.
	 */
	public static void drawCornerMarks(Graphics g, Rectangle bounds) {
		g.setXORMode(Color.white);
		Color ocolor = g.getColor();
		g.setColor(Color.gray);

		int off = 3;
		int handleSize = 6;

		// x, y
		g.fillRect(bounds.x - off, bounds.y - off, handleSize, handleSize);

		// x+width, y+height
		if (bounds.width != 0 && bounds.height != 0) {
			g.fillRect(bounds.x + bounds.width - off, bounds.y + bounds.height - off, handleSize, handleSize);
		}

		// x+width, y
		if (bounds.width != 0) {
			g.fillRect(bounds.x + bounds.width - off, bounds.y - off, handleSize, handleSize);
		}

		// x, y+height
		if (bounds.height != 0) {
			g.fillRect(bounds.x - off, bounds.y + bounds.height - off, handleSize,
					handleSize);
		}

		g.setColor(ocolor);
		g.setPaintMode();
	}

	/**
	 * Paints the selection frame and eight round handle dots around the chart, widening the clip
	 * so the dots are not cut off. The frame width comes from getDragMode() and its height from
	 * getSnapMode(). Graphics colour, translation and clip are all restored before returning.
	 */
	public static void drawBoundsFrame(Graphics g, ChartControl chart) {
		// paint 8 dots and frame
		int w = (int) ChartColors.scaleToView(
				ChartColors.getBorderWidth(chart.document, -1, chart.getTickCount()), chart.getScale());
		// The frame is inset by half the scaled border width. For example, w = 4 with
		// getDragMode() = 200 gives x = 2 and width = 196.
		int x = w / 2, y = w / 2, width = chart.getWidthPixels() - w, height = chart
				.getHeightPixels() - w;
		int mid_x, mid_y;
		mid_x = width / 2;
		mid_y = height / 2;
		Color ocolor = g.getColor();

		Shape oclip = g.getClip();

		g.translate(x, y);

		Rectangle clip = oclip.getBounds();

		Rectangle edgeBounds = null;
		Rectangle docBounds = null;
		SheetView sw = null;

		Component pp = chart.getParent();

		// Walks up the parent chain and stops at the first EmbeddedShapeView. For a chart in a
		// sheet it may stop earlier, at the first SheetView. Only one of edgeBounds and docBounds
		// is set.
		while (pp != null) {
			if (pp instanceof EmbeddedShapeView) {
				edgeBounds = SwingUtilities.convertRectangle(chart, clip, (EmbeddedShapeView) pp);
				break;
			} else if (chart.isDrawingLayer()) {
				if (pp instanceof SheetView) {
					sw = (SheetView) pp;

					docBounds = sw.getBounds();
					break;
				}
			}

			pp = pp.getParent();
		}

		// A clip that starts at 0 or less is pulled 5 px left. If both the view edge and the clip
		// lie within 5 px of the left, the clip snaps to the edge.
		if (edgeBounds != null && edgeBounds.x >= 0 && edgeBounds.y >= 0) {
			int dragUpOffset = clip.x > 0 ? 0 : 5;
			clip.x = clip.x - dragUpOffset;
			if (edgeBounds.x <= 5 && clip.x <= 5) {
				clip.x = edgeBounds.x;
			}

			if (chart.isDrawingLayer()) {
				int dragLeftOffset = height < 582 ? (clip.y > 0 ? 0 : 10) : 0;
				clip.y = clip.y - dragLeftOffset;
				// The clip height grows to at least the frame height. For example, a clip height
				// of 150 with height 196 becomes 196.
				int diff = height < clip.height ? 0 : height - clip.height;
				clip.height = clip.height + diff;
			} else {
				int dragOffset = clip.y > 0 ? 0 : 5;
				clip.y = clip.y - dragOffset;
				if (edgeBounds.y <= 5 && clip.y <= 5) {
					clip.y = edgeBounds.y;
				}
			}
		} else {
			int dragOffset = clip.x > 0 ? 0 : 10;
			clip.x = clip.x - dragOffset;

			if (chart.isDrawingLayer()) {
				int dragOffset2 = height < 582 ? (clip.y > 0 ? 0 : 10) : 0;
				clip.y = clip.y - dragOffset2;
				int diff = height < clip.height ? 0 : height - clip.height;
				clip.height = clip.height + diff;
			} else {
				int dragOffset2 = clip.y > 0 ? 0 : 10;
				clip.y = clip.y - dragOffset2;
			}
		}

		// The extra 20 px is added only when the clip already spans the frame and starts at a
		// negative y or x. A fixed 15 px and 10 px margin is always added after it.
		int diff = clip.height >= height ? 20 : 0;
		int widthDiff = clip.width >= width ? 20 : 0;
		clip.height += (clip.y >= 0 ? 0 : diff);
		clip.height += 15;

		clip.width += (clip.x > 0 ? 0 : widthDiff);
		clip.width += 10;

		// In a sheet, width and height are capped at the sheet bounds minus the value from
		// code 12. That value must be an Integer, because a null would throw when unboxed.
		if (docBounds != null) {
			int sbWidth = (Integer) sw.invoke(50, (Integer) sw
					.invoke(12, null));
			clip.width = docBounds.width - sbWidth <= clip.width ? docBounds.width - sbWidth : clip.width;
			clip.height = docBounds.height - sbWidth <= clip.height ? docBounds.height - sbWidth : clip.height;
		}

		// A clip.y of 5 or less is shifted a further 5 px up.
		g.setClip(clip.x, clip.y > 5 ? clip.y : clip.y - 5, clip.width, clip.height);

		Point[] handles = {
		new Point(x, y), new Point(mid_x, y), new Point(width, y),
				new Point(width, mid_y), new Point(width, height),
				new Point(mid_x, height), new Point(x, height),
				new Point(x, mid_y) };

		g.setColor(ChartAccess.fillColor);
		g.drawRect(x, y, width, height);
		// handle dots
		if (!ObjectRenderUtil.chartPaintFlag) {
			for (int i = 0; i < handles.length; ++i) {
				g.setColor(Color.white);
				// Each dot is 10 px wide and centred on its point, so it reaches 5 px past the
				// frame on every side.
				g.fillOval(handles[i].x - 5, handles[i].y - 5, 10, 10);
				g.setColor(ChartAccess.fillColor);
				g.drawOval(handles[i].x - 5, handles[i].y - 5, 10, 10);
			}
		}
		// Translation is undone before the clip is restored, because oclip was read in
		// untranslated coordinates.
		g.translate(-x, -y);
		g.setColor(ocolor);

		g.setClip(oclip);
	}

	public static void drawOutlineFrame(Graphics g, ChartControl chart) {
		// paint 8 dots and frame
		int w = (int) ChartColors.scaleToView(
				ChartColors.getBorderWidth(chart.document, -1, chart.getTickCount()), chart.getScale());
		int x = w / 2, y = w / 2, width = chart.getWidthPixels() - w, height = chart
				.getHeightPixels() - w;
		int mid_x, mid_y;
		mid_x = width / 2;
		mid_y = height / 2;
		Color ocolor = g.getColor();

		Shape oclip = g.getClip();

		g.translate(x, y);

		Rectangle clip = oclip.getBounds();

		// Widens the clip by 5 px on each side, which matches the dot radius, so the edge dots
		// stay whole.
		g.setClip(clip.x - 5, clip.y - 5, clip.width + 10, clip.height + 10);

		Point[] handles = {
		new Point(x, y), new Point(mid_x, y), new Point(width, y),
				new Point(width, mid_y), new Point(width, height),
				new Point(mid_x, height), new Point(x, height),
				new Point(x, mid_y) };

		g.setColor(ChartAccess.fillColor);
		g.drawRect(x, y, width, height);
		// handle dots
		for (int i = 0; i < handles.length; ++i) {
			g.setColor(Color.white);
			g.fillOval(handles[i].x - 5, handles[i].y - 5, 10, 10);
			g.setColor(ChartAccess.fillColor);
			g.drawOval(handles[i].x - 5, handles[i].y - 5, 10, 10);
		}
		g.translate(-x, -y);
		g.setColor(ocolor);

		g.setClip(oclip);
	}

    /**
     * Paints the selection frame with eight handles around the control. The clip is widened so
     * parts drawn outside the frame survive.
     */
    public static void drawSelectionFrame(Graphics graphics, ChartControl control) {
        // The border width in pixels at the current scale. Shrinking by the full width and
        // shifting by half keeps an equal inset on both sides. Example: 200 with handleSize 4
        // gives innerWidth 196, drawn from 2 to 198.
        int handleSize = (int) ChartColors.toPixels(ChartColors.getBorderWidth(control.document, -1, control.getTickCount()),
                control.getScale());
        int innerWidth = control.getWidthPixels() - handleSize;
        int innerHeight = control.getHeightPixels() - handleSize;
        int offsetX = handleSize / 2;
        int offsetY = offsetX;
        int midX = innerWidth / 2;
        int midY = innerHeight / 2;
        int handleBox = 8;
        int cornerLen = 6;
        int lineInset = 2;
        int borderOffset = 4;
        int markHalf = 4;
        Color prevColor = graphics.getColor();
        // Taken before the translate so the exact clip can be put back at the end.
        Shape prevClip = graphics.getClip();
        graphics.translate(offsetX, offsetY);
        Rectangle bounds = prevClip.getBounds();
        // The border and handles reach 6 pixels beyond the frame, so the clip grows by 10 on each
        // side.
        bounds.x -= 10;
        bounds.y -= 10;
        bounds.width += 20; // add 10+10
        bounds.height += 20;
        if (control.document.getViewer() != null) {
            // In layout mode 1, the upward extension is undone when the widened clip starts below
            // the top and its bottom stays under getHeight() + 10.
            if (control.document.getViewer().getLayoutSettings().getLayoutMode() == 1) {
                if (bounds.y > 0 && bounds.y < control.getHeight() - bounds.height + 10) {
                    bounds.y += 10;
                    bounds.height -= 10;
                }
            } else if (control.document.getViewer().getLayoutSettings().getLayoutMode() == 0) {
                if (bounds.y > -10 && prevClip.getBounds().y > bounds.y) {
                    // Line 64 reads bounds.y after this line has changed it. For clip y 15,
                    // bounds.y goes 5 to 15 and height drops by 10. For clip y 5, bounds.y goes -5
                    // to 0 and height still drops by 10.
                    bounds.y += bounds.y > 0 ? 10 : bounds.y + 10;
                    bounds.height -= bounds.y > 0 ? 10 : bounds.y + 10;
                }
                if (bounds.x > -10 && prevClip.getBounds().x > bounds.x) {
                    bounds.x += bounds.x > 0 ? 10 : bounds.x + 10;
                    bounds.width -= bounds.x > 0 ? 10 : bounds.x + 10;
                }
                // When the clip ends short of the control's bottom or right edge, that extension
                // is trimmed. Each term is capped at 10.
                int clipBottom = prevClip.getBounds().y + prevClip.getBounds().height;
                int clipRight = prevClip.getBounds().x + prevClip.getBounds().width;
                if (control.getHeight() > clipBottom) {
                    if (prevClip.getBounds().y > 0) {
                        bounds.height -= prevClip.getBounds().y > 10 ? 10 : 10 - prevClip.getBounds().y;
                        bounds.height -= control.getHeight() - clipBottom > 10 ? 10 : control.getHeight() - clipBottom;
                    } else {
                        bounds.height -= 10;
                    }
                }
                if (control.getWidth() > clipRight) {
                    if (prevClip.getBounds().x > 0) {
                        bounds.width -= prevClip.getBounds().x > 10 ? 10 : 10 - prevClip.getBounds().x;
                        bounds.width -= control.getWidth() - clipRight > 10 ? 10 : control.getWidth() - clipRight;
                    } else {
                        bounds.width -= 10;
                    }
                }
            }
        }

        Object placeholder = null;
        Component parent = control.getParent();
        // Finds the nearest EmbeddedShapeView ancestor. A round trip through its coordinates pins
        // x or y to 0 when the clip starts left of or above that view.
        while (parent != null) {
            if (!(parent instanceof EmbeddedShapeView)) {
                parent = parent.getParent();
                continue;
            }

            EmbeddedShapeView shapeView = (EmbeddedShapeView) parent;
            Rectangle rectangle = SwingUtilities.convertRectangle(control, bounds, shapeView);
            bounds = SwingUtilities.convertRectangle(shapeView, rectangle, control);
            if (rectangle.x < 0) {
                bounds.x = 0;
            }

            if (rectangle.y < 0) {
                bounds.y = 0;
            }
            break;
        }

        // With no such ancestor, rectangle is the same object as bounds. x and y move 10 right and
        // down only when the result is positive, and width and height are not reduced.
        if (parent == null) {
            Rectangle rectangle = bounds;
            rectangle.y = bounds.y + 10 > 0 ? (bounds.y += 10) : bounds.y;
            rectangle = bounds;
            rectangle.x = bounds.x + 10 > 0 ? (bounds.x += 10) : bounds.x;
        }

        graphics.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
        // Top-left points of the eight handles, clockwise from the top-left corner. A corner
        // handle spans -6 to 2, so it straddles the frame edge at 0. Edge handles start at mid -
        // 4, so they sit centered on the midpoint.
        Point[] corners = new Point[8];
        corners[0] = new Point(-cornerLen, -cornerLen);
        corners[1] = new Point(midX - markHalf, -cornerLen);
        corners[2] = new Point(innerWidth - lineInset, -cornerLen);
        corners[3] = new Point(innerWidth - lineInset, midY - markHalf);
        corners[4] = new Point(innerWidth - lineInset, innerHeight - lineInset);
        corners[5] = new Point(midX - markHalf, innerHeight - lineInset);
        corners[6] = new Point(-cornerLen, innerHeight - lineInset);
        corners[7] = new Point(-cornerLen, midY - markHalf);
        graphics.setColor(fillColor);
        graphics.drawRect(0, 0, innerWidth, innerHeight);
        graphics.drawLine(0, lineInset, lineInset, lineInset);
        graphics.drawLine(lineInset, 0, lineInset, lineInset);
        graphics.drawLine(midX - markHalf, 0, midX - markHalf, lineInset);
        graphics.drawLine(midX - markHalf, lineInset, midX + markHalf, lineInset);
        graphics.drawLine(midX + markHalf, 0, midX + markHalf, lineInset);
        graphics.drawLine(innerWidth - lineInset, 0, innerWidth - lineInset, lineInset);
        graphics.drawLine(innerWidth - lineInset, lineInset, innerWidth, lineInset);
        graphics.drawLine(innerWidth - lineInset, midY - markHalf, innerWidth, midY - markHalf);
        graphics.drawLine(innerWidth - lineInset, midY - markHalf, innerWidth - lineInset, midY + markHalf);
        graphics.drawLine(innerWidth - lineInset, midY + markHalf, innerWidth, midY + markHalf);
        graphics.drawLine(innerWidth - lineInset, innerHeight - lineInset, innerWidth, innerHeight - lineInset);
        graphics.drawLine(innerWidth - lineInset, innerHeight - lineInset, innerWidth - lineInset, innerHeight);
        graphics.drawLine(midX - markHalf, innerHeight - lineInset, midX - markHalf, innerHeight);
        graphics.drawLine(midX - markHalf, innerHeight - lineInset, midX + markHalf, innerHeight - lineInset);
        graphics.drawLine(midX + markHalf, innerHeight - lineInset, midX + markHalf, innerHeight);
        graphics.drawLine(0, innerHeight - lineInset, lineInset, innerHeight - lineInset);
        graphics.drawLine(lineInset, innerHeight - lineInset, lineInset, innerHeight);
        graphics.drawLine(0, midY - markHalf, lineInset, midY - markHalf);
        graphics.drawLine(lineInset, midY - markHalf, lineInset, midY + markHalf);
        graphics.drawLine(0, midY + markHalf, lineInset, midY + markHalf);
        graphics.setColor(borderColor);
        graphics.drawRect(-borderOffset, -borderOffset, innerWidth + borderOffset * 2, innerHeight + borderOffset * 2);
        graphics.drawLine(-cornerLen, lineInset, -borderOffset, lineInset);
        graphics.drawLine(-cornerLen, -cornerLen, -cornerLen, lineInset);
        graphics.drawLine(-cornerLen, -cornerLen, lineInset, -cornerLen);
        graphics.drawLine(lineInset, -cornerLen, lineInset, -borderOffset);
        graphics.drawLine(midX - markHalf, -cornerLen, midX - markHalf, -borderOffset);
        graphics.drawLine(midX - markHalf, -cornerLen, midX + markHalf, -cornerLen);
        graphics.drawLine(midX + markHalf, -cornerLen, midX + markHalf, -borderOffset);
        graphics.drawLine(innerWidth - lineInset, -cornerLen, innerWidth - lineInset, -borderOffset);
        graphics.drawLine(innerWidth - lineInset, -cornerLen, innerWidth + cornerLen, -cornerLen);
        graphics.drawLine(innerWidth + cornerLen, -cornerLen, innerWidth + cornerLen, lineInset);
        graphics.drawLine(innerWidth + borderOffset, lineInset, innerWidth + cornerLen, lineInset);
        graphics.drawLine(innerWidth + borderOffset, midY - markHalf, innerWidth + cornerLen, midY - markHalf);
        graphics.drawLine(innerWidth + cornerLen, midY - markHalf, innerWidth + cornerLen, midY + markHalf);
        graphics.drawLine(innerWidth + borderOffset, midY + markHalf, innerWidth + cornerLen, midY + markHalf);
        graphics.drawLine(innerWidth + borderOffset, innerHeight - lineInset, innerWidth + cornerLen, innerHeight - lineInset);
        graphics.drawLine(innerWidth + cornerLen, innerHeight - lineInset, innerWidth + cornerLen, innerHeight + cornerLen);
        graphics.drawLine(innerWidth - lineInset, innerHeight + cornerLen, innerWidth + cornerLen, innerHeight + cornerLen);
        graphics.drawLine(innerWidth - lineInset, innerHeight + borderOffset, innerWidth - lineInset, innerHeight + cornerLen);
        graphics.drawLine(midX - markHalf, innerHeight + borderOffset, midX - markHalf, innerHeight + cornerLen);
        graphics.drawLine(midX - markHalf, innerHeight + cornerLen, midX + markHalf, innerHeight + cornerLen);
        graphics.drawLine(midX + markHalf, innerHeight + borderOffset, midX + markHalf, innerHeight + cornerLen);
        graphics.drawLine(-cornerLen, innerHeight - lineInset, -borderOffset, innerHeight - lineInset);
        graphics.drawLine(-cornerLen, innerHeight - lineInset, -cornerLen, innerHeight + cornerLen);
        graphics.drawLine(-cornerLen, innerHeight + cornerLen, lineInset, innerHeight + cornerLen);
        graphics.drawLine(lineInset, innerHeight + borderOffset, lineInset, innerHeight + cornerLen);
        graphics.drawLine(-cornerLen, midY - markHalf, -borderOffset, midY - markHalf);
        graphics.drawLine(-cornerLen, midY - markHalf, -cornerLen, midY + markHalf);
        graphics.drawLine(-cornerLen, midY + markHalf, -borderOffset, midY + markHalf);
        // White strips fill the 3-pixel gap between the inner rectangle and the outer border at
        // offset 4.
        graphics.setColor(Color.white);
        graphics.fillRect(-borderOffset + 1, -borderOffset + 1, innerWidth + cornerLen - 1, borderOffset - 1);
        graphics.fillRect(innerWidth + 1, 1, borderOffset - 1, innerHeight + cornerLen - 1);
        graphics.fillRect(-borderOffset + 1, innerHeight + 1, innerWidth + cornerLen - 1, borderOffset - 1);
        graphics.fillRect(-borderOffset + 1, -borderOffset + 1, borderOffset - 1, innerHeight + cornerLen - 1);

        int idx = 0;

        // The return inside the loop is the only exit. Translation, color and clip are restored
        // only after all eight handles are filled.
        do {
            if (idx >= 8) {
                graphics.translate(-offsetX, -offsetY);
                graphics.setColor(prevColor);
                graphics.setClip(prevClip);
                return;
            }

            graphics.fillRect(corners[idx].x + 1, corners[idx].y + 1, handleBox - 1, handleBox - 1);
            ++idx;
        } while (true);
    }

    /**
     * Draws a dashed XOR line, so drawing it again erases it. Endpoints are held 3 pixels inside
     * getDragMode() horizontally and getSnapMode() vertically. Paint mode is restored afterwards.
     */
    public static void drawXorLine(Graphics graphics, ChartControl control, int x1, int y1, int x2, int y2) {
        Graphics2D g2d = (Graphics2D) graphics;
        g2d.setStroke(ChartColors.dashStroke);
        g2d.setXORMode(Color.white);
        if (x1 < 3) {
            x1 = 3;
        }

        if (x1 > control.getWidthPixels() - 3) {
            x1 = control.getWidthPixels() - 3;
        }

        if (x2 < 3) {
            x2 = 3;
        }

        if (x2 > control.getWidthPixels() - 3) {
            x2 = control.getWidthPixels() - 3;
        }

        if (y1 < 3) {
            y1 = 3;
        }

        if (y2 < 3) {
            y2 = 3;
        }

        if (y1 > control.getHeightPixels() - 3) {
            y1 = control.getHeightPixels() - 3;
        }

        if (y2 > control.getHeightPixels() - 3) {
            y2 = control.getHeightPixels() - 3;
        }

        g2d.drawLine(x1, y1, x2, y2);
        g2d.setPaintMode();
    }

    /**
     * Changes the caller's rectangle. x moves left 2 only when non-zero, and width grows by 4 only
     * when non-zero; height is untouched. Stroke and paint are restored after drawing.
     */
    public static void drawWidenedRect(Graphics graphics, Rectangle rectangle) {
        int inset = 2;
        Graphics2D g2d = (Graphics2D) graphics;
        Paint paint = g2d.getPaint();
        Stroke stroke = g2d.getStroke();

        if (rectangle.x != 0) {
            rectangle.x -= 2;
        }

        if (rectangle.width != 0) {
            rectangle.width += 2 * inset;
        }

        g2d.setStroke(ChartColors.dashStroke);
        g2d.draw(rectangle);
        g2d.setStroke(stroke);
        g2d.setPaint(paint);
    }

    /**
     * Clamps the move rectangle to a 3-pixel inset inside limitW x limitH and draws it in XOR
     * mode. A zero limit draws nothing. In fill modes 1, 2 and 7 the coordinates are the control's
     * own; otherwise the aux handle offsets are added before each test.
     */
    private static void drawClampedRect(Graphics graphics, int x, int y, int width, int height, int limitW, int limitH, ChartControl control) {
        if (limitW == 0 || limitH == 0) {
            return;
        }

        int fillMode = control.getFillMode();

        if (fillMode == 1 || fillMode == 2 || fillMode == 7) {
            if (x + width + 4 > limitW) {
                x = limitW - width - 3;
            }

            if (y + height > limitH) {
                y = limitH - height - 3;
            }

            if (x < 0) {
                x = 3;
            }

            if (y < 0) {
                y = 3;
            }

            // Position is clamped before size. Example: limitW 100 and width 120 move x to -23,
            // which resets to 3, and then width is capped at 94.
            if (width > limitW - 6) {
                width = limitW - 6;
            }

            if (height > limitH - 6) {
                height = limitH - 6;
            }
        } else {
            if (x + control.getAuxHandles().getWidth3() + width + 4 > limitW) {
                x = limitW - width - 3 - control.getAuxHandles().getWidth3();
            }

            if (y + control.getAuxHandles().getHeight2() + height > limitH) {
                y = limitH - height - 3 - control.getAuxHandles().getHeight2();
            }

            if (x + control.getAuxHandles().getWidth3() < 0) {
                x = 3 - control.getAuxHandles().getWidth3();
            }

            if (y + control.getAuxHandles().getHeight2() < 0) {
                y = 3 - control.getAuxHandles().getHeight2();
            }

            if (width > limitW - 6) {
                width = limitW - 6;
            }

            if (height > limitH - 6) {
                height = limitH - 6;
            }
        }

        Graphics2D g2d = (Graphics2D) graphics;
        Stroke stroke = g2d.getStroke();
        g2d.setStroke(ChartColors.dashStroke);
        g2d.setXORMode(Color.white);
        int originX = control.getOriginX();
        int kind = CommonKit.getHostType(control.document, control.hostObject);
        if (!control.getAuxHandles().usesInnerBounds()) {
            // The plot outline is skipped for the same host type 1 with origin 3, 6 or 7 case that
            // drawResizeFeedback handles through computeDragBounds.
            if (control.getFillMode() == 1 && (kind != 1 || originX != 3 && originX != 6 && originX != 7)) {
                // Cloned so adding x and y does not move the rectangle returned by
                // getPlotBounds().
                Rectangle rectangle = (Rectangle) control.getAuxHandles().getPlotBounds().clone();
                rectangle.x += x;
                rectangle.y += y;
                drawBoundsOutline(g2d, rectangle, control);
            }
        }

        g2d.drawRect(x, y, width, height);
        g2d.setStroke(stroke);
    }

    /**
     * Nothing is drawn when from is null or the rectangle has zero width or height.
     */
    public static void drawDragRect(ChartControl control, Point from, Point to) {
        if (from == null || from.x == to.x || from.y == to.y) {
            return;
        }

        // x is scaled by getScale() and y by getRotationAngle().
        float scaleX = control.getScale();
        float scaleY = control.getRotationAngle();
        int left = (int) ((float) to.x * scaleX);
        int top = (int) ((float) to.y * scaleY);
        int right = (int) ((float) from.x * scaleX);
        int bottom = (int) ((float) from.y * scaleY);
        // Swaps so left <= right and top <= bottom. Example: from (10,10) to (2,50) at scale 1
        // becomes left 2, top 10, right 10, bottom 50, and left then clamps to 3.
        if (right - left < 0) {
            int tmp = right;
            right = left;
            left = tmp;
        }

        if (bottom - top < 0) {
            int tmp = bottom;
            bottom = top;
            top = tmp;
        }

        Graphics2D graphics = (Graphics2D) control.getGraphics();
        graphics.setStroke(ChartColors.dashStroke);
        graphics.setXORMode(Color.white);
        if (left < 3) {
            left = 3;
        }

        if (left > control.getWidthPixels() - 3) {
            left = control.getWidthPixels() - 3;
        }

        if (right < 3) {
            right = 3;
        }

        if (right > control.getWidthPixels() - 3) {
            right = control.getWidthPixels() - 3;
        }

        if (top < 3) {
            top = 3;
        }

        if (bottom < 3) {
            bottom = 3;
        }

        if (top > control.getHeightPixels() - 3) {
            top = control.getHeightPixels() - 3;
        }

        if (bottom > control.getHeightPixels() - 3) {
            bottom = control.getHeightPixels() - 3;
        }

        graphics.drawRect(left, top, right - left, bottom - top);
        graphics.setPaintMode();
    }

    /**
     * Origin 1 leaves the top open. Ring types get a full rectangle. Otherwise left and bottom are
     * always drawn, the top only when either axis is crossed, and the right only when width
     * remains past the layout bounds.
     */
    private static void drawBoundsOutline(Graphics graphics, Rectangle rectangle, ChartControl control) {
        if (control.getOriginX() == 1) {
            graphics.drawLine(rectangle.x, rectangle.y, rectangle.x, rectangle.y + rectangle.height);
            graphics.drawLine(rectangle.x, rectangle.y + rectangle.height, rectangle.x + rectangle.width, rectangle.y + rectangle.height);
            graphics.drawLine(rectangle.x + rectangle.width, rectangle.y + rectangle.height, rectangle.x + rectangle.width, rectangle.y);
        } else if (control.isRingType()) {
            graphics.drawRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
        } else {
            AxisDescriptor axis0 = (AxisDescriptor) control.getAuxHandles().getAxis(0);
            AxisDescriptor axis1 = (AxisDescriptor) control.getAuxHandles().getAxis(1);
            boolean crossed = axis0 != null && axis0.isCrossed() || axis1 != null && axis1.isCrossed();
            if (crossed) {
                graphics.drawLine(rectangle.x, rectangle.y, rectangle.x + rectangle.width, rectangle.y);
            }

            graphics.drawLine(rectangle.x, rectangle.y, rectangle.x, rectangle.y + rectangle.height);
            graphics.drawLine(rectangle.x, rectangle.y + rectangle.height, rectangle.x + rectangle.width, rectangle.y + rectangle.height);
            // space left to the right of the layout bounds
            int isOverlap = control.getAuxHandles().getTotalWidth() - control.getAuxHandles().getPlotBounds().x - control.getAuxHandles().getPlotBounds().width;
            if (isOverlap > 0) {
                graphics.drawLine(rectangle.x + rectangle.width, rectangle.y + rectangle.height, rectangle.x + rectangle.width, rectangle.y);
            }
        }

    }

    /**
     * Erases and redraws the XOR move rectangle. A non-zero stateFlag means a rectangle was drawn
     * at x,y earlier, and drawing it again in XOR mode removes it. A zero flag draws only the new
     * rectangle and stores 1 through setOffsetZ. The drawn position is then stored through
     * setOffsetX/setOffsetY.
     */
    public static void moveWithOffset(Graphics graphics, int x, int y, int baseX, int baseY, int stateFlag, int deltaX, int deltaY, int boxW, int boxH, ChartControl control) {
        if (stateFlag != 0) {
            drawClampedRect(graphics, x, y, boxW, boxH, control.getWidthPixels(), control.getHeightPixels(), control);
        }

        if (stateFlag == 0) {
            ++stateFlag;
            control.setOffsetZ(stateFlag);
        }

        drawClampedRect(graphics, deltaX + baseX, deltaY + baseY, boxW, boxH, control.getWidthPixels(), control.getHeightPixels(), control);
        control.setOffsetX(deltaX + baseX);
        control.setOffsetY(deltaY + baseY);
    }

    /**
     * A null Graphics or point draws nothing. The host type 1, fill mode 1, origin 3/6/7 case
     * sizes the dirty rectangle through computeDragBounds. Every other case goes through
     * applyResizeDelta.
     */
    public static void drawResizeFeedback(Graphics graphics, Point point, ChartControl control, int corner) {
        Graphics2D g2d = (Graphics2D) graphics;
        if (g2d == null || point == null) {
            return;
        }

        int originX = control.getOriginX();
        int originY = control.getOriginY();

        int fillMode = control.getFillMode();
        if (CommonKit.getHostType(control.document, control.hostObject) == 1
                && fillMode == 1
                && (originX == 6 || originX == 7 || originX == 3)) {
            Rectangle auxRect = control.getAuxHandles().getPlotBounds();
            Rectangle dirtyRect = control.getDirtyRect();
            // The last argument is true only for origin 3 with originY other than 0 or 4.
            if (originX == 3 && originY != 0 && originY != 4) {
                computeDragBounds(auxRect, dirtyRect, point, corner, control, true);
            } else {
                computeDragBounds(auxRect, dirtyRect, point, corner, control, false);
            }

            Stroke stroke = g2d.getStroke();
            g2d.setStroke(ChartColors.dashStroke);
            g2d.setXORMode(Color.white);
            g2d.drawRect(dirtyRect.x, dirtyRect.y, dirtyRect.width, dirtyRect.height);
            g2d.setStroke(stroke);
            g2d.setPaintMode();
        } else {
            // The rectangle from getBoundsRect() is clamped in place, keeping margin pixels inside
            // the control on every side.
            Rectangle hitRect = control.getHitElement().getBoundsRect();

            if (hitRect.x < margin) {
                hitRect.x = margin;
            }

            if (hitRect.y < margin) {
                hitRect.y = margin;
            }

            if (hitRect.y + hitRect.height > control.getHeightPixels() - margin) {
                hitRect.height = control.getHeightPixels() - margin - hitRect.y;
            }

            if (hitRect.x + hitRect.width > control.getWidthPixels() - margin) {
                hitRect.width = control.getWidthPixels() - margin - hitRect.x;
            }

            Rectangle aux = control.getAuxHandles().getPlotBounds();
            if (control.getAuxHandles().usesInnerBounds()) {
                aux = control.getAuxHandles().getInnerBounds();
            }

            Rectangle dirty = control.getDirtyRect();
            Rectangle marks = null;
            // The inner plot outline is computed only in fill mode 1. It is drawn only when plot
            // bounds exist and inner bounds are not in use.
            if (fillMode == 1) {
                marks = getScratchRect();
            }

            applyResizeDelta(hitRect, dirty, marks, point, corner, control);
            Stroke stroke = g2d.getStroke();
            g2d.setStroke(ChartColors.dashStroke);
            g2d.setXORMode(Color.white);
            g2d.drawRect(dirty.x, dirty.y, dirty.width, dirty.height);
            if (aux != null && marks != null) {
                if (!control.getAuxHandles().usesInnerBounds()) {
                    drawBoundsOutline(g2d, marks, control);
                }
            }

            g2d.setStroke(stroke);
            g2d.setPaintMode();
        }
    }

    /**
     * One rectangle for the whole class, created on first use. Each resize call overwrites it.
     */
    public static Rectangle getScratchRect() {
        if (cachedBounds == null) {
            cachedBounds = new Rectangle();
        }

        return cachedBounds;
    }

    /**
     * Turns a pointer position into the dragged outer rectangle (rectangle1) and, when rectangle2
     * is given, the inner plot rectangle. The gaps are the plot area's margins inside the total
     * size, and they stay 0 unless fill mode is 1. Example: plot bounds (20,5,170,130) in a
     * 200x150 total give left 20, top 5, bottom 15, right 10.
     */
    private static void applyResizeDelta(Rectangle rectangle, Rectangle rectangle1, Rectangle rectangle2, Point point, int corner, ChartControl control) {
        int leftGap = 0;
        int topGap = 0;
        int bottomGap = 0;
        int rightGap = 0;
        if (control.getFillMode() == 1) {
            AuxHandleSet aux = control.getAuxHandles();
            Rectangle auxRect = aux.getPlotBounds();
            if (aux.usesInnerBounds()) {
                auxRect = aux.getInnerBounds();
            }

            leftGap = auxRect.x;
            topGap = auxRect.y;
            bottomGap = aux.getTotalHeight() - topGap - auxRect.height;
            rightGap = aux.getTotalWidth() - leftGap - auxRect.width;
        }

        // With origin 1 the top gap is ignored, matching the open top drawn by drawBoundsOutline.
        if (control.getOriginX() == 1) {
            topGap = 0;
        }

        // Each corner code anchors the side opposite the one being dragged. Codes 1-4 move a
        // corner (1 anchors bottom-right, 4 anchors top-left) and codes 5-8 move one edge. The
        // pointer is shifted by the gap on the dragged side, so the pointer marks the plot edge
        // rather than the outer edge. The caller's Point is changed in place.
        int cornerX = 0;
        int cornerY = 0;
        if (corner == 1) {
            point.x -= leftGap;
            point.y -= topGap;
            cornerX = rectangle.x + rectangle.width;
            cornerY = rectangle.y + rectangle.height;
        } else if (corner == 2) {
            point.x -= leftGap;
            point.y += bottomGap;
            cornerX = rectangle.x + rectangle.width;
            cornerY = rectangle.y;
        } else if (corner == 3) {
            point.x += rightGap;
            point.y -= topGap;
            cornerX = rectangle.x;
            cornerY = rectangle.y + rectangle.height;
        } else if (corner == 4) {
            point.x += rightGap;
            point.y += bottomGap;
            cornerX = rectangle.x;
            cornerY = rectangle.y;
        } else if (corner == 5) {
            point.y -= topGap;
            cornerX = (rectangle.x + rectangle.width) / 2;
            cornerY = rectangle.y + rectangle.height;
        } else if (corner == 6) {
            point.x -= leftGap;
            cornerX = rectangle.x + rectangle.width;
            cornerY = (rectangle.y + rectangle.height) / 2;
        } else if (corner == 7) {
            point.y += bottomGap;
            cornerX = (rectangle.x + rectangle.width) / 2;
            cornerY = rectangle.y;
        } else if (corner == 8) {
            point.x += rightGap;
            cornerX = rectangle.x;
            cornerY = (rectangle.y + rectangle.height) / 2;
        }

        int absDx = Math.abs(point.x - cornerX);
        int absDy = Math.abs(point.y - cornerY);
        // Only codes 1-4 go through setCornerRect. Any other code, including one outside 1-8, goes
        // to computeResizedBounds with an anchor of (0,0) if unmatched.
        if (corner != 1 && corner != 2 && corner != 3 && corner != 4) {
            computeResizedBounds(rectangle, rectangle1, absDx, absDy, point, corner, cornerX, cornerY);
        } else {
            setCornerRect(rectangle1, absDx, absDy, point, cornerX, cornerY);
        }

        checkDraggedDrawArea(control, rectangle1, cornerX, cornerY, leftGap, topGap, bottomGap, rightGap);
        // The inner rectangle is the clamped outer one minus the gaps. Example: outer
        // (10,10,200,150) with the gaps above gives (30,15,170,130). If either size comes out
        // negative, both collapse to 0.
        if (rectangle2 != null) {
            rectangle2.x = rectangle1.x + leftGap;
            rectangle2.y = rectangle1.y + topGap;
            rectangle2.width = rectangle1.width - leftGap - rightGap;
            rectangle2.height = rectangle1.height - topGap - bottomGap;
            if (rectangle2.width < 0 || rectangle2.height < 0) {
                rectangle2.width = 0;
                rectangle2.height = 0;
            }
        }

    }

    /**
     * Places a width x height rectangle with one corner on the anchor, on the side where the
     * pointer lies. If the pointer shares the anchor's x or y, no branch matches and x and y keep
     * their old values; only the size is set.
     */
    private static void setCornerRect(Rectangle rectangle, int width, int height, Point point, int cornerX, int cornerY) {
        if (point.x < cornerX && point.y < cornerY) {
            rectangle.x = cornerX - width;
            rectangle.y = cornerY - height;
        } else if (point.x > cornerX && point.y < cornerY) {
            rectangle.x = cornerX;
            rectangle.y = cornerY - height;
        } else if (point.x < cornerX && point.y > cornerY) {
            rectangle.x = cornerX - width;
            rectangle.y = cornerY;
        } else if (point.x > cornerX && point.y > cornerY) {
            rectangle.x = cornerX;
            rectangle.y = cornerY;
        }

        rectangle.width = width;
        rectangle.height = height;
    }

	/**
	 * 根据边中点 handle 的拖拽位置调整矩形
	 */
	private static void computeResizedBounds(Rectangle selectRect, Rectangle rect, int width, int height, Point pt,
			int hitCount, int anchorX, int anchorY) {
		// Hit counts 5 to 8 are the top, left, bottom and right edge handles, and the anchor is
		// the opposite edge. The rectangle keeps the given size and flips to the other side of the
		// anchor once the pointer crosses it. For example, with anchorY = 200 and height = 50,
		// pt.y = 120 gives y = 150, and pt.y = 230 gives y = 200. Other hit counts leave rect
		// unchanged.
		switch (hitCount) {
		case 5:
			rect.x = selectRect.x;
			rect.y = anchorY - height;
			rect.width = selectRect.width;
			rect.height = height;
			if (pt.y > anchorY) {
				rect.y = anchorY;
				rect.height = height;
			}
			break;
		case 6:
			rect.x = anchorX - width;
			rect.y = selectRect.y;
			rect.width = width;
			rect.height = selectRect.height;
			if (pt.x > anchorX) {
				rect.x = anchorX;
			}
			break;
		case 7:
			rect.x = selectRect.x;
			rect.y = selectRect.y;
			rect.width = selectRect.width;
			rect.height = height;
			if (pt.y < anchorY) {
				rect.y = anchorY - height;
			}
			break;
		case 8:
			rect.x = anchorX;
			rect.y = selectRect.y;
			rect.width = width;
			rect.height = selectRect.height;
			if (pt.x < anchorX) {
				rect.x = anchorX - width;
			}
			break;
		}
	}

	/**
	 * 确保拖动后的图表不超出画布边界，并保证最小尺寸
	 */
	private static void checkDraggedDrawArea(ChartControl control, Rectangle rect, int disX, int disY, int leftInset,
			int topInset, int bottomInset, int rightInset) {
		// These two values serve as the canvas width and height here, as they do in mode 0 of
		// updateHandleCursor.
		int winXMax = control.getWidthPixels();
		int winYMax = control.getHeightPixels();

		// Corner cases must be tested before single-edge cases, or a corner overshoot would clamp
		// only one axis. disX/disY is the fixed corner, and the size is rebuilt from it. For
		// example, with margin 3, disX = 100 and rect.x = -5, the result is x = 3 and width = 97.
		if ((rect.x < margin) && (rect.y < margin)) {
			// 在左上角越过边界线
			rect.x = margin;
			rect.y = margin;
			rect.width = Math.abs(margin - disX);
			rect.height = Math.abs(margin - disY);
		} else if ((rect.x < margin) && (rect.y + rect.height > (winYMax - margin))) {
			// 在左下角越过边界线
			rect.x = margin;
			rect.y = disY;
			rect.width = Math.abs(margin - disX);
			rect.height = Math.abs((winYMax - margin) - disY);
		} else if (rect.x < margin) {
			rect.x = margin;
			rect.width = Math.abs(margin - disX);
		} else if ((rect.y < margin) && (rect.x + rect.width > (winXMax - margin))) {
			// 在右上角越过边界线
			rect.x = disX;
			rect.y = margin;
			rect.width = (winXMax - margin - disX);
			rect.height = disY - margin;
		} else if (rect.y < margin) {
			rect.y = margin;
			rect.height = Math.abs(margin - disY);
		} else if ((rect.x + rect.width > (winXMax - margin)) && (rect.y + rect.height > (winYMax - margin))) {
			// 在右下角越过边界线
			rect.width = (winXMax - margin - disX);
			rect.height = (winYMax - margin - disY);
		} else if (rect.x + rect.width > (winXMax - margin)) {
			rect.width = (winXMax - margin - disX);
		} else if (rect.y + rect.height > (winYMax - margin)) {
			rect.height = (winYMax - margin - disY);
		}

		int activeMode = control.getFillMode();

		// Mode 1 enforces a minimum of margin + insets + 10 (13 when called from
		// dragEditableUnderCanvas). It then shifts the rectangle back inside, because growing to
		// the minimum can push it past the right or bottom edge. Mode 2 only keeps each side at
		// least 1. Other modes have no minimum.
		if (activeMode == 1) {
			if (rect.width < (margin + leftInset + rightInset + 10)) {
				rect.width = margin + leftInset + rightInset + 10;
			}
			if (rect.height < (margin + topInset + bottomInset + 10)) {
				rect.height = margin + topInset + bottomInset + 10;
			}
			if (rect.x + rect.width > winXMax - margin) {
				rect.x = winXMax - margin - rect.width;
			}
			if (rect.y + rect.height > winYMax - margin) {
				rect.y = winYMax - margin - rect.height;
			}
		} else if (activeMode == 2) {
			if (rect.width <= 1) {
				rect.width = 1;
			}
			if (rect.height <= 1) {
				rect.height = 1;
			}
		}
	}

	/**
	 * 拖拽角上的 handle 时调整矩形, 并限制在画布内
	 *
	 * @param isFixHiKi 保持高宽比
	 */
	private static void computeDragBounds(Rectangle selectRect, Rectangle rect, Point pt, int hitCount,
			ChartControl control, boolean isFixHiKi) {
		AuxHandleSet handles = control.getAuxHandles();

		int disY = 0;
		int disX = 0;

		int movex = handles.getWidth3();
		int movey = handles.getHeight2();

		if (movex < margin) {
			movex = margin;
		}

		if (movey < margin) {
			movey = margin;
		}

		// 取与被拖拽角相对的固定点
		if (hitCount == 1) {
			disX = selectRect.x + selectRect.width + movex;
			disY = selectRect.y + selectRect.height + movey;
		} else if (hitCount == 2) {
			disX = selectRect.x + selectRect.width + movex;
			disY = selectRect.y + movey;
		} else if (hitCount == 3) {
			disX = selectRect.x + movex;
			disY = selectRect.y + selectRect.height + movey;
		} else if (hitCount == 4) {
			disX = selectRect.x + movex;
			disY = selectRect.y + movey;
		}
		int offsetX, offsetY;
		offsetX = Math.abs(pt.x - disX);
		offsetY = Math.abs(pt.y - disY);
		int startX, endX, enY, startY;
		if (!isFixHiKi) {
			// Without the ratio branch, the larger pointer distance is used on both axes. For
			// example, offsets 40 and 25 set both startX and endX to 40.
			startX = offsetX > offsetY ? offsetX : offsetY;
			endX = startX;
		} else {
			// The selection width must be non-zero. For a 200x100 selection, yPorX is 0.5. With
			// offsets 80 and 30, startY is 40, which is greater than 30, so endX = 40 and startX =
			// enY = 80. The corner keeps the 2:1 shape.
			double yPorX = selectRect.height * 1.0 / selectRect.width * 1.0;
			startY = (int) (offsetX * yPorX);
			if (startY > offsetY) {
				endX = startY;
				enY = (int) (endX / yPorX);
			} else {
				endX = offsetY;
				enY = (int) (endX / yPorX);
			}
			startX = enY;
		}
		setCornerRect(rect, startX, endX, pt, disX, disY);
		checkDraggedDrawArea(control, rect, disX, disY, 0, 0, 0, 0);
	}

	/**
	 * 根据鼠标位置更新各 handle 的位置、命中状态与光标
	 */
	public static void updateHandleCursor(Point point, ChartControl control) {

		Rectangle selectRect = null;

		int activeMode = control.getFillMode();
		if (activeMode == 2 && control.getHeaderHandle() != null) {
			selectRect = control.getHeaderHandle().getHandleBounds();
		} else if (activeMode == 1) {
			selectRect = control.getAuxHandles().getPlotBounds();
			if (control.getAuxHandles().hasOuterBounds()) {
				selectRect = control.getAuxHandles().getOuterBounds();
			}
			// The caller's Point is changed in place into selection coordinates.
			point.x = point.x - control.getAuxHandles().getWidth3();
			point.y = point.y - control.getAuxHandles().getHeight2();

		} else if (activeMode == 0) {
			SpreadsheetView view = control.document.getBinder().getActiveSheet();
			boolean isCurrentRender = false;
			if (view != null) {
				isCurrentRender = view.getSheetPane().isEditing();
			}

			// While the sheet pane is editing, selectRect stays null, so no handle, hit count or
			// cursor is updated.
			if (!isCurrentRender) {
				// This overwrites the shared static ChartColors.tempRect.
				selectRect = ChartColors.tempRect;
				selectRect.x = 0;
				selectRect.y = 0;
				selectRect.width = control.getWidthPixels();
				selectRect.height = control.getHeightPixels();
			}
		}

		if (selectRect != null) {
			handles[0].setBounds(selectRect.x - 4, selectRect.y - 4, 8, 8);

			handles[1].setBounds(selectRect.x - 4, selectRect.y + selectRect.height - 4, 8, 8);

			handles[2].setBounds(selectRect.x + selectRect.width - 4, selectRect.y - 4, 8, 8);

			handles[3].setBounds(selectRect.x + selectRect.width - 4, selectRect.y + selectRect.height - 4, 8, 8);
			// Bar-like charts in mode 1 get empty edge handles. An empty Rectangle contains no
			// point, so only the corners can be hit.
			if (control.isBarLike() && activeMode == 1) {
				handles[4].setBounds(0, 0, 0, 0);
				handles[5].setBounds(0, 0, 0, 0);
				handles[6].setBounds(0, 0, 0, 0);
				handles[7].setBounds(0, 0, 0, 0);
			} else {
				handles[4].setBounds(selectRect.x + selectRect.width / 2 - 4, selectRect.y - 4, 8, 8);
				handles[5].setBounds(selectRect.x - 4, selectRect.y + selectRect.height / 2 - 4, 8, 8);
				handles[6].setBounds(selectRect.x + selectRect.width / 2 - 4, selectRect.y + selectRect.height - 4, 8,
						8);
				handles[7].setBounds(selectRect.x + selectRect.width - 4, selectRect.y + selectRect.height / 2 - 4, 8,
						8);
			}

			// Corners are tested first, so they win where they overlap edge handles on small
			// selections.
			if ((handles[0] != null) && (handles[0].contains(point))) {
				control.setHitCount(1);
				control.setDragging(true);
				control.setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
			} else if ((handles[1] != null) && (handles[1].contains(point))) {
				control.setHitCount(2);
				control.setDragging(true);
				control.setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
			} else if ((handles[2] != null) && (handles[2].contains(point))) {
				control.setHitCount(3);
				control.setDragging(true);
				control.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
			} else if ((handles[3] != null) && (handles[3].contains(point))) {
				control.setHitCount(4);
				control.setDragging(true);
				control.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
			} else if ((handles[4] != null) && (handles[4].contains(point))) {
				control.setHitCount(5);
				control.setDragging(true);
				control.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
			} else if ((handles[5] != null) && (handles[5].contains(point))) {
				control.setHitCount(6);
				control.setDragging(true);
				control.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
			} else if ((handles[6] != null) && (handles[6].contains(point))) {
				control.setHitCount(7);
				control.setDragging(true);
				control.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
			} else if ((handles[7] != null) && (handles[7].contains(point))) {
				control.setHitCount(8);
				control.setDragging(true);
				control.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
			} else {
				ChartElement e = control.getSelectableElement();
				if (e != null && e.getInnerBounds().contains(point)) {
					control.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
				} else {
					ArrayList<AbstractCellRenderer> cellRenderers = (ArrayList<AbstractCellRenderer>) control
							.getAuxHandles().getCellRenderers();
					for (AbstractCellRenderer renderer : cellRenderers) {
						point.x -= control.getAuxHandles().getWidth3();
						point.y -= control.getAuxHandles().getHeight2();
						// Each renderer overwrites the cursor, so the last one in the list decides
						// it, and only mode 18 can give the text cursor. An empty list leaves the
						// cursor unchanged.
						if (activeMode == 18 && renderer != null && renderer.getEditorBounds(control.getHandleSize()) != null
								&& renderer.getEditorBounds(control.getHandleSize()).contains(point)) {
							control.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
						} else {
							control.setCursor(Cursor.getDefaultCursor());
						}
					}
				}
				// Every non-handle position clears the hit count and stops dragging.
				control.setHitCount(0);
				control.setDragging(false);
			}
		}
	}

	/**
	 * 判断是否存在活动的控制式
	 */
	public static boolean hasActiveSelection(AppContext2 context) {
		ChartControl control = ChartAccess.getChartView(context);
		// This is true only when a control exists and reports ready.
		return (control == null || !control.isReady()) ? false : true;
	}

	public static boolean hasBoundObjects(DoorData ourData) {
		ISolidObject[] objs = ourData.getBinder().getActiveSheet().getSheetPane().getObjectSelection()
				.getCurrentObjects();
		// A null selection gives false.
		if (objs != null) {
			for (int i = 0, length = objs.length; i < length; i++) {
				if (objs[i] != null && BarcodeUtils.findBarcode(ShapeObjectUtils.getSelectedChildren(objs)[i]) != null)
					return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * 在给定区域内绘制系列的线条、数据标记或填充形状
	 */
	public static void paintObject(Graphics g, ChartControl cht, int chartOffx, // x坐标
			int chartOffy, // y坐标
			int chartWidth, // 宽度
			int chartHeight, // 高度
			int index,
			boolean isProportional,
			boolean singleItem,
			boolean isbfra,
			int changeStyle, // 线条样式
			int three_dimensionalX,
			int three_dimensionalY,
			int depth,
			int three_dimensionalChar,
			int eleVision,
			int leftX, // 左上角x
			int leftY, // 左上角y
			int rwidth, // 要显示的实际宽度
			int rheight, // 要显示的实际高度
			float magnification, float mScale) {
		int stdLeftX = cht.getOriginX();
		int stdTop_Y = cht.getOriginY();
		// The packed value holds left in the high 16 bits and top in the low 16 bits. For example,
		// 0x00040002 gives left 4 and top 2. A value of -1 falls back to the chart origin.
		int w = CommonKit.read(cht.document, cht.chartIndex, 655360, index, 16243);
		int left = w == -1 ? stdLeftX : w >> 16;
		int top = w == -1 ? stdTop_Y : w & 0xFFFF;
		// 取行
		if (isProportional && (index >> 16) > 0) {
			// For example, index 0x00030005 becomes key 0x00020005.
			w = CommonKit.read(cht.document, cht.chartIndex, 851968, ((index >> 16) - 1) << 16 | index & 0xFFFF,
					76);
			// A style below 1 draws a plain series line; otherwise the line is drawn from the
			// style attribute.
			if (CommonKit.read(cht.document, 268435487, w, -155) < 1) {
				ChartColors.drawSeriesLine((index >> 16) - 1, g, chartOffx, chartOffy + chartHeight / 2,
						chartOffx + chartWidth - 1, chartOffy + chartHeight / 2, changeStyle, three_dimensionalX,
						three_dimensionalY, depth, three_dimensionalChar, eleVision, magnification, left, true);
				return;
			} else {
				float scaXS = 1;
				Graphics2D g2 = (Graphics2D) g;
				boolean infixed = false;
				// Only when isbfra is set and UIConstants.OS is not 1, the graphics is scaled by
				// 1/scaXS while coordinates and magnification are multiplied by scaXS, so the
				// drawn size stays the same. For example, defaultSize[0] = 96 gives scaXS = 0.75.
				// The matching scale at the end must run on every path, or later painting inherits
				// the changed transform.
				if (isbfra && UIConstants.OS != 1) {
					scaXS = 72f / EditorHelper.defaultSize[0];
					infixed = true;
				}
				boolean f = ChartColors.needsScaling(cht.document, w, infixed);
				float tmpM = magnification;
				float tmpS = mScale;

				if (f) {
					g2.scale(1 / scaXS, 1 / scaXS);
					tmpM *= scaXS;
					tmpS *= scaXS;
				}

				// 进行绘制数据
				ChartColors.drawStyledLine(true, cht.document, (((index >> 16) - 1) << 16) | (index & 0xFFFF), w, g,
						(int) (leftX * tmpM), (int) ((leftY + rheight / 2) * tmpS),
						(int) ((leftX + rwidth - 1) * tmpM), (int) ((leftY + rheight / 2) * tmpS), -1, -1, null, -1,
						isbfra, changeStyle, -1, -1, -1, -1, tmpM);

				if (f) {
					g2.scale(scaXS, scaXS);
				}

			}
			return;
		}
		int content = CommonKit.read(cht.document, cht.chartIndex, 655360, index, 66);
		int bgc = CommonKit.read(cht.document, cht.chartIndex, 655360, index, 72);

		int yjDef = CommonKit.read(cht.document, cht.chartIndex, 655360, index, 30);

		int contentIsVisable = CommonKit.read(cht.document, 268435479, content, -210);

		int bgColorIsTransparent = CommonKit.read(cht.document, 268435487, bgc, -155);

		// An unset (-1) background for left 4, top 0 is treated as 1. This is repeated after each
		// override below.
		if (bgColorIsTransparent == -1 && left == 4 && top == 0) {
			bgColorIsTransparent = 1;
		}
		if (CommonKit.getSeriesMode(cht.document, cht.chartIndex) == 1) {
			int[] bomb = ChartUtil.getVisibleIds(cht.document, cht.chartIndex, 0);
			if (left == 3 || left == 6 || (bomb != null && bomb.length == 1 && singleItem)) {
				// 数据点的设置优先于系列的设置
				int seriesContent = CommonKit.read(cht.document, cht.chartIndex, 655360, bomb[0], 66);
				int seriesBgc = CommonKit.read(cht.document, cht.chartIndex, 655360, bomb[0], 72);
				int pointContent = CommonKit.read(cht.document, cht.chartIndex, 327680, (bomb[0] << 16) + index,
						68);
				content = pointContent == -1 ? seriesContent : pointContent;
				int pointBgc = CommonKit.read(cht.document, cht.chartIndex, 327680, (bomb[0] << 16) + index, 74);
				bgc = pointBgc == -1 ? seriesBgc : pointBgc;
				contentIsVisable = CommonKit.read(cht.document, 268435479, content, -210);
				bgColorIsTransparent = CommonKit.read(cht.document, 268435487, bgc, -155);

				if (bgColorIsTransparent == -1 && left == 4 && top == 0) {
					bgColorIsTransparent = 1;
				}
				int seriesMarker = CommonKit.read(cht.document, cht.chartIndex, 655360, bomb[0], 30);
				int pointMarker = CommonKit.read(cht.document, cht.chartIndex, 327680, (bomb[0] << 16) + index,
						30);
				yjDef = pointMarker == -1 ? seriesMarker : pointMarker;
				// The first series index replaces index unless left is 6 or the type is supported.
				if (left != 6 && !ChartUtil.supportsType(cht.document, cht.chartIndex, true, left)) {
					index = bomb[0];
				}
			}
			// Point attributes use the full index, and series attributes use its high half. A
			// point value of -1 falls back to the series value.
			if (!isProportional && left != 3 && left != 6) {
				int seriesContent = CommonKit.read(cht.document, cht.chartIndex, 655360, index >> 16, 66);
				int seriesBgc = CommonKit.read(cht.document, cht.chartIndex, 655360, index >> 16, 72);
				int pointContent = CommonKit.read(cht.document, cht.chartIndex, 327680, index, 68);
				content = pointContent == -1 ? seriesContent : pointContent;
				int pointBgc = CommonKit.read(cht.document, cht.chartIndex, 327680, index, 74);
				bgc = pointBgc == -1 ? seriesBgc : pointBgc;
				contentIsVisable = CommonKit.read(cht.document, 268435479, content, -210);
				bgColorIsTransparent = CommonKit.read(cht.document, 268435487, bgc, -155);

				if (bgColorIsTransparent == -1 && left == 4 && top == 0) {
					bgColorIsTransparent = 1;
				}
				int seriesMarker = CommonKit.read(cht.document, cht.chartIndex, 655360, index >> 16, 30);
				int pointMarker = CommonKit.read(cht.document, cht.chartIndex, 327680, index, 30);
				yjDef = pointMarker == -1 ? seriesMarker : pointMarker;
			}
		} else if (left == 3 || left == 6) {
			// Types 3 and 6 read point 0 of this index. A value of -1 keeps the series setting.
			int pointContent = CommonKit.read(cht.document, cht.chartIndex, 327680, (index << 16) + 0, 68);
			content = pointContent == -1 ? content : pointContent;
			int pointBgc = CommonKit.read(cht.document, cht.chartIndex, 327680, (index << 16) + 0, 74);
			bgc = pointBgc == -1 ? bgc : pointBgc;
		}
		// From here on, index is the high half, except in proportional mode or for types 3 and 6.
		if (!isProportional && left != 3 && left != 6) {
			index = index >> 16; // 取行
		}
		// left 2 with top 6 is sent to the default drawCell path instead of the line path.
		switch (left == 2 && top == 6 ? 0 : left) {
		case 2:
		case 4:
		case 7: {
			if (left == 7 && top == 2) {
				drawCell(g, chartOffx, chartOffy, chartWidth, chartHeight, content, bgc, index, cht, isbfra, changeStyle,
						three_dimensionalX, three_dimensionalY, depth, three_dimensionalChar, eleVision, false, leftX,
						leftY, rwidth, rheight, magnification, mScale, false);
				break;
			}
			int dd = CommonKit.read(cht.document, cht.chartIndex, 655360, index, -180) == 1 ? 58 : 59;

			// Because of operator precedence, left 7 always shows the line; left 2 and 4 need bit
			// 0 of the element flag.
			boolean textShow = CommonKit.isBitSet(
					CommonKit.read(cht.document, cht.chartIndex, 196608, dd, -124), 0)
					&& (left == 2 || left == 4) || left == 7;

			int ek = CommonKit.read(cht.document, 268435490, yjDef, -163);

			int lineStyle = changeStyle;
			// When no line style is given, style 2 is used unless the marker is off (ek 1) or dg
			// is 2.
			if (changeStyle == SheetUtils.NO_INDEX) {
				int dg = bgColorIsTransparent;
				if (bgc == -1 && left == 4 && top == 0) {
					dg = 1;
				}
				if (yjDef == -1 && (left == 4 && (top == 2 || top == 4)
						|| left == 2 && (top == 0 || top == 1 || top == 2) || left == 7 && top == 0)) {
					ek = 1;
				}
				if (ek != 1 && dg != 2) {
					lineStyle = 2;
				}
			}

			boolean isBlank = false;
			if (left == 4 && top == 0
					&& CommonKit.read(cht.document, cht.chartIndex, 655360, index, 16397) == 1) {
				int bgState = CommonKit.read(cht.document, 268435487, bgc, -155);
				if (bgState == 0 || bgState == -1) {
					String[] labels = cht.getLabels(index);
					if (labels != null && labels.length > 2) {
						isBlank = true;
					}
				}
			}

			// w is reused as the vertical centre for the marker. The styled branch replaces it
			// with the scaled y.
			w = chartOffy + chartHeight / 2;
			if ((bgColorIsTransparent < 1 && (left != 4 || top != 0) || isBlank) && textShow) {
				ChartColors.drawLine(index, g, chartOffx, chartOffy + chartHeight / 2, chartOffx + chartWidth - 1,
						chartOffy + chartHeight / 2, lineStyle, three_dimensionalX, three_dimensionalY, depth,
						three_dimensionalChar, eleVision, magnification, left);
			} else if (bgColorIsTransparent > 1 && textShow) {
				Graphics2D g2 = (Graphics2D) g;
				float scaXS = 1;
				boolean infixed = false;
				if (isbfra && UIConstants.OS != 1) {
					scaXS = 72f / EditorHelper.defaultSize[0];
					infixed = true;
				}
				boolean f = ChartColors.needsScaling(cht.document, bgc, infixed);
				float tmpM = magnification;
				float tmpS = mScale;
				if (f) {
					g2.scale(1 / scaXS, 1 / scaXS);
					tmpM *= scaXS;
					tmpS *= scaXS;
				}

				ChartColors.drawStyledLine(true, cht.document, index, bgc, g, (int) (leftX * tmpM),
						(int) ((leftY + rheight / 2) * tmpS), (int) ((leftX - 1) * tmpM + chartWidth),
						(int) ((leftY + rheight / 2) * tmpS), -1, -1, null, -1, isbfra, lineStyle, three_dimensionalX,
						three_dimensionalY, depth, three_dimensionalChar, tmpM);
				w = (int) ((leftY + rheight / 2) * tmpS);
				if (f) {
					g2.scale(scaXS, scaXS);
				}
			}

			// 数据点的显示
			if (ek < 1 && (left == 2 && (ek == 0 && top < 3 || top >= 3)
					|| left == 4 && (top == 0 || top == 1 || top == 3 || ek == 0 && (top == 2 || top == 4))
					|| left == 7 && top == 1 || stdLeftX == 9)) {
				int markerStyle = CommonKit.read(cht.document, 268435487, bgc, -153);
				if (markerStyle == -1) {
					markerStyle = 2;
				}
				ChartColors.drawMarker(cht.document, index, yjDef, g, chartOffx + chartWidth / 2, w, markerStyle,
						magnification, changeStyle, three_dimensionalX, three_dimensionalY, depth,
						three_dimensionalChar, eleVision, isProportional);
				break;
			}
			if (ek > 1) {
				int markerStyle = CommonKit.read(cht.document, 268435487, bgc, -153);
				if (markerStyle == -1) {
					markerStyle = 2;
				}
				ChartColors.drawStyledMarker(cht.document, index, yjDef, g, chartOffx + chartWidth / 2, w,
						isProportional, markerStyle, magnification, changeStyle, three_dimensionalX,
						three_dimensionalY, depth, three_dimensionalChar, eleVision);
			}
		}
			break;
		case 8: {
			// A full 0 to 360 chord gives a closed ellipse filling the area.
			java.awt.geom.Arc2D.Double arc = new java.awt.geom.Arc2D.Double(chartOffx, chartOffy, chartWidth,
					chartHeight, 0, 360, Arc2D.CHORD);
			if (contentIsVisable < 1) {
				ChartColors.paintDefaultFill(index, g, arc, changeStyle, three_dimensionalX, three_dimensionalY, depth,
						three_dimensionalChar, eleVision, isbfra);
			} else if (contentIsVisable > 1) {
				ChartColors.fillStyledShape(cht.document, index, content, g, arc, null, null, -1, isbfra, changeStyle,
						three_dimensionalX, three_dimensionalY, depth, three_dimensionalChar);
			}
			if (bgColorIsTransparent < 1) {
				// With three_dimensionalY >= 0 and three_dimensionalChar < 0, no outline is drawn.
				if (three_dimensionalY < 0 && three_dimensionalChar < 0) {
					ChartColors.drawOutline(g, arc, magnification, changeStyle);
				} else if (three_dimensionalChar >= 0) {
					ChartColors.drawShadedOutline(g, arc, magnification, changeStyle, eleVision,
							BitFields.getLineColor(eleVision, ChartColors.getShadeColor(index, three_dimensionalX,
									three_dimensionalY, depth, three_dimensionalChar)),
							BitFields.getLineWidth(eleVision), BitFields.getLineType(eleVision));
				}
			} else if (bgColorIsTransparent > 1) {
				ChartColors.drawStyledOutline(cht.document, bgc, g, arc, isbfra, changeStyle, magnification);
			}
		}
			break;
		default: {
			// The last flag is true only for types 10 and 11.
			drawCell(g, chartOffx, chartOffy, chartWidth, chartHeight, content, bgc, index, cht, isbfra, changeStyle,
					three_dimensionalX, three_dimensionalY, depth, three_dimensionalChar, eleVision,
					ChartUtil.matchesSubtype(left, top), leftX, leftY, rwidth, rheight, magnification, mScale,
					left == 10 || left == 11);
		}
		}
	}

    public static void drawCell(Graphics g, int cellX, int cellY, int outlineLeft, int outlineRight,
                                int textureIndex, int formatIndex, int pointIndex, ChartControl view,
                                boolean deviceScaled, int fillMode, int categoryCount, int foreColor,
                                int colorFlags, int backColor, int borderStyle, boolean inverted, int left,
                                int top, int width, int height, float zoomX, float zoomY, boolean enterCell) {
        Graphics2D g2d = (Graphics2D) g;
        float defaultScale = 1.0F;
        boolean needRestoreScale = false;
        // Device output: draw in 72 dpi units instead of screen resolution
        if (deviceScaled && UIConstants.OS != 1
                && !(g2d instanceof ExportGraphics2D)) {
            // Device units per screen pixel. At 96 dpi this is 72 / 96 = 0.75.
            defaultScale = 72.0F
                    / ScreenInfo.dpi[0];
            needRestoreScale = true;
        }
        float currentZoomX = zoomX;
        float currentZoomY = zoomY;
        if (needRestoreScale) {
            // Scales the graphics up by 1 / defaultScale and shrinks the zoom by the same factor,
            // so sizes come out unchanged. For example, left 100 at zoom 1 and 96 dpi gives 75
            // units, and 75 × 1.333 = 100 pixels. Every path must undo this with
            // scale(defaultScale) before drawing borders or returning.
            g2d.scale(1.0F / defaultScale, 1.0F / defaultScale);
            currentZoomX = zoomX * defaultScale;
            currentZoomY = zoomY * defaultScale;
        }
        // Read before any fill is painted. It decides which border path runs after the scale is
        // restored.
        int borderType = CommonKit.read(view.document, 268435487, formatIndex, -155);
        int curType = view.getOriginX();

        int curSubtype = view.getOriginY();

        if (textureIndex == -1) {

            Paint bgPaint;
            if (fillMode == 1) {
                bgPaint = BitFields.getSeriesFill(borderStyle,
                        (Color) ChartColors.getSeriesColor(pointIndex, categoryCount, foreColor, colorFlags, backColor),
                        new Rectangle((int) (left * currentZoomX), (int) (top * currentZoomY),
                                (int) (width * currentZoomX), (int) (height * currentZoomY)), inverted, curType == 1);
                if (bgPaint != null) {
                    bgPaint = PaintUtil.toPaint(ChartColors.getSeriesColor(pointIndex, categoryCount, foreColor, colorFlags, backColor));
                }
            } else if (fillMode == 2) {
                bgPaint = Color.WHITE;
            } else if (fillMode == SheetUtils.NO_INDEX) {
                // Cycles through 19 pattern slots, so point 20 uses slot 1. A negative pointIndex
                // would give a negative slot and fail the array lookup.
                int col = pointIndex % 19;
                if (inverted) {
                    // In inverted mode slot 0 is white and slot 18 is black. In normal mode slot 0
                    // is black and slot 1 is white.
                    if (col == 0) {
                        bgPaint = Color.WHITE;
                    } else if (col == 18) {
                        bgPaint = Color.BLACK;
                    } else {
                        bgPaint = TextureGridPanel.createTexturePaint(ShapeTypeTable.texturePalette[col], Color.black, Color.WHITE);
                    }
                } else {
                    if (col == 0) {
                        bgPaint = Color.BLACK;
                    } else if (col == 1) {
                        bgPaint = Color.WHITE;
                    } else {
                        bgPaint = TextureGridPanel.createTexturePaint(ShapeTypeTable.patternIds[col], Color.black, Color.WHITE);
                    }

                }
            } else if (curType == 9) {
                bgPaint = BitFields.getSeriesFill(borderStyle,
                        (Color) ChartColors.getSeriesColor(0, 0, foreColor, colorFlags, backColor),
                        new Rectangle((int) (left * currentZoomX), (int) (top * currentZoomY),
                                (int) (width * currentZoomX), (int) (height * currentZoomY)), inverted, curType == 1);
            } else {
                // The high 16 bits of pointIndex, less one, select the series. For example,
                // 0x00030005 gives series 2.
                boolean hasDefaultFormat = CommonKit.read(view.document, view.chartIndex, 655360, (pointIndex >> 16) - 1, -180) == 1;
                boolean variedColors = ChartSeriesUtil.isSeriesVisible(view.document, view.chartIndex, hasDefaultFormat, curType);

                int[] seriesIndices = ChartSeriesUtil.getSeriesIndices(view.document, view.chartIndex);

                Color seriesColor;
                // With type 6, a single series and no per-point colours, every point takes the
                // colour of that one series.
                if (curType == 6 && !variedColors && seriesIndices != null && seriesIndices.length == 1) {
                    seriesColor = ChartColors.getSeriesColor(seriesIndices[0], view.getHitIndex(), foreColor, colorFlags, backColor);
                } else {
                    seriesColor = ChartColors.getSeriesColor(pointIndex, categoryCount, foreColor, colorFlags, backColor);
                }

                bgPaint = BitFields.getSeriesFill(borderStyle, (Color) seriesColor,
                        new Rectangle((int) (left * currentZoomX), (int) (top * currentZoomY),
                                (int) (width * currentZoomX), (int) (height * currentZoomY)), inverted, curType == 1);
            }

            // Type 13 returns early, so it skips the shared fill below and all border drawing.
            // Each branch therefore restores the scale itself.
            if (curType == 13) {
                if (curSubtype != 0 && curSubtype != 2) {
                    int id = CommonKit.read(view.document, view.chartIndex, 327680, pointIndex, 74);
                    if (CommonKit.read(view.document, 268435487, id, -155) == 2) {
                        bgPaint = new Color(CommonKit.getStyleValueWithOption(view.document, 268435487, id, -151, false));
                    }
                    // The scale is restored before the outline, so the outline uses the raw zoomX
                    // and zoomY.
                    if (needRestoreScale) {
                        g2d.scale(defaultScale, defaultScale);
                    }
                    ChartColors.drawOutline(true, g, left * zoomX, top * zoomY, width * zoomX, height * zoomY,
                            deviceScaled, zoomX, fillMode, bgPaint, 1.0F, BitFields.getLineType(borderStyle));
                } else {
                    int id = CommonKit.read(view.document, view.chartIndex, 327680, pointIndex, 68);
                    if (CommonKit.read(view.document, 268435479, id, -210) == 2) {
                        bgPaint = new Color(CommonKit.read(view.document, 268435479, id, -229));
                    }
                    ChartColors.fillArea(pointIndex, g, left * currentZoomX, top * currentZoomY, width * currentZoomX,
                            height * currentZoomY, -1, bgPaint, fillMode);
                    // Here the fill is drawn with the reduced zoom first, and the scale is
                    // restored afterwards.
                    if (needRestoreScale) {
                        g2d.scale(defaultScale, defaultScale);
                    }
                }
                return;
            }
            // Unlike the type 13 fill, these coordinates are truncated to whole units.
            ChartColors.fillArea(pointIndex, g, (int) (left * currentZoomX), (int) (top * currentZoomY),
                    (int) (width * currentZoomX), (int) (height * currentZoomY), -1, bgPaint, fillMode);

        } else {
            ChartColors.fillTexture(view.document, pointIndex, textureIndex, g, (int) (left * currentZoomX),
                    (int) (top * currentZoomY), (int) (width * currentZoomX), (int) (height * currentZoomY), -1,
                    deviceScaled, fillMode, inverted, false, enterCell, categoryCount, foreColor, colorFlags,
                    backColor, null);
        }
        // Restored here so that both border paths below start from the caller's unscaled graphics.
        if (needRestoreScale) {
            g2d.scale(defaultScale, defaultScale);
        }
        // Border type 1 draws nothing here. Lower values draw an outline. When both colours are
        // negative, the line-colour call is short-circuited and borderColor stays null.
        if (borderType <= 1) {
            if (borderType != 1) {
                Color borderColor = null;
                if (foreColor < 0 && backColor < 0 || borderStyle > 0 && (borderColor = BitFields.getLineColor(borderStyle,
                        curType == 9 ? ChartColors.getSeriesColor(0, 0, foreColor, colorFlags, backColor)
                                : ChartColors.getSeriesColor(pointIndex, categoryCount, foreColor, colorFlags, backColor),
                        inverted)) != null) {
                    ChartColors.drawThemedBorder(true, g, left * zoomX, top * zoomY,
                            width * zoomX, height * zoomY, deviceScaled, zoomX, fillMode,
                            borderColor, BitFields.getLineWidth(borderStyle), BitFields.getLineType(borderStyle));
                }
            }
        } else if (foreColor < 0 && backColor < 0
                || CommonKit.read(view.document, 268435487, formatIndex, -155) != 0) {
            // When this is true the device scale is applied again just for the border, and it must
            // be removed again at line 179.
            boolean unscaledBorder = ChartColors.isUnscaledBorder(view.document, formatIndex, needRestoreScale);
            float zoomTempX = zoomX;
            float zoomTempY = zoomY;
            if (unscaledBorder) {
                g2d.scale(1.0F / defaultScale, 1.0F / defaultScale);
                zoomTempX = zoomX * defaultScale;
                zoomTempY = zoomY * defaultScale;
            }
            ChartColors.drawBorder(true, view.document, -1, formatIndex, g, (int) (left * zoomTempX),
                    (int) (top * zoomTempY), (int) (width * zoomTempX), (int) (height * zoomTempY), -1.0F,
                    -1, null, -1, deviceScaled, fillMode, zoomTempX);
            if (unscaledBorder) {
                g2d.scale(defaultScale, defaultScale);
            }
        }
    }

    /**
     * Returns false when there is no chart view.
     */
    public static boolean isDisplayable(AppContext2 context) {
        ChartControl view = getChartView(context);
        if (view == null) {
            return false;
        }
        int size = ChartUtil.getGroupCount(view.document, view.chartIndex);

        int fillMode = view.getFillMode();

        if (fillMode != 13 && fillMode != 14) {
            // The result comes from the first group that has series: type 3 gives false, and a
            // qualifying type/subtype pair gives true. Groups with null or empty series are
            // skipped.
            for (int index = 0; index < size; index++) {
                int[] series = ChartUtil.getVisibleIds(view.document, view.chartIndex, index);
                if (series != null && series.length != 0) {
                    int tp = view.getSeriesType(series[0]);
                    int st = view.getSeriesSubtype(series[0]);
                    if (tp == 3) {
                        return false;
                    }
                    if (tp != 3 && tp != 6 && (tp != 0 && tp != 1 && tp != 5 || st == 0)
                            && (tp != 2 || st == 0 || st == 3) && tp != 7 && (tp != 9 || st == 0 || st == 1)
                            && !view.hasNoData()) {
                        return true;
                    }
                }
            }
            return false;
        }
        // For fill modes 13 and 14 only one series is checked. Its one-based number sits in the
        // high 16 bits of the handle size.
        int seriesIndex = (view.getHandleSize() >> 16) - 1;
        int newType = ChartUtil.getEffectiveType(view.document, view.chartIndex, seriesIndex);
        // The group type packs the type in the high 16 bits and the subtype in the low 16. For
        // example, 0x00020003 gives type 2, subtype 3.
        int type = newType >> 16 & 0xffff;
        int subtype = newType & 0xffff;
        if (type != 3 && type != 6 && (type != 0 && type != 1 && type != 5 || subtype == 0)
                && (type != 2 || subtype == 0 || subtype == 3)
                && type != 7 && (type != 9 || subtype == 0 || subtype == 1) && !view.hasNoData()) {
            return true;
        }
        return false;
    }

    /**
     * Calculates the size index of the specified style when the chart font is zoomed.
     *
     * @param chartControl the chart view
     * @param fontScale the font ratio
     * @param style style index
     * @param chartType 图表类型
     */
    public static int scaledStyleIndex(ChartControl chartControl, double fontScale, int style,
                                       int chartType) {
        try {
            borderInfo = StyleUtil.createStyledNode(style, chartControl.document.getBinder().getStyleSet(),
                    borderInfo);
            // Underline type 3 is cleared for chart types 7 and 9 before measuring.
            if ((chartType == 7 || chartType == 9)
                    && borderInfo.getUnderlineTypeValue() == 3) {
                borderInfo.applyUnderlineType(0);
            }
            float fontSize = borderInfo.getFontSize();
            float complexSize = borderInfo.getComplexFontSize();
            // Font size 10 with fontScale 1.5 gives 15. A zero or negative result falls back to
            // the document's default style.
            float scaledFontSize = (float) (fontSize * fontScale);
            float scaledComplexSize = (float) (complexSize * fontScale);
            if (scaledFontSize > 0.0F) {
                borderInfo.applyFontSize(scaledFontSize * 1.0);
                borderInfo.applyComplexFontSize(scaledComplexSize * 1.0);
                StyleUtil.setAllFlags(borderInfo);
                style = StyleUtil.measureText(borderInfo, chartControl.document.getBinder().getStyleSet());
                style = chartControl.document.getBinder().getStyleSet()
                        .mergeStyle(-1, -1, -1, 268435470, style, chartControl.document.size());
            } else {
                style = CommonKit.getDefaultAttr(chartControl.document);
            }
            FontCache.reset(null);
            return style;
        } catch (Exception ex) {
            // If the failure comes after measureText, the returned index is the measured one
            // rather than the caller's.
            return style;
        }
    }

    /**
     * Returns the style index with the font size divided by the given ratio when the owner is scaled.
     */
    public static int styleIndex(ChartControl chartControl, double fontScale, int style) {
        borderInfo = StyleUtil.createStyledNode(style, chartControl.document.getBinder().getStyleSet(), borderInfo);
        float fs = borderInfo.getFontSize();
        // Divides only when the owner's zoom flag is set. For example, 12 / 1.5 gives 8. Unlike
        // scaledStyleIndex, the complex-script size is left as it is and exceptions propagate.
        if (chartControl.getOwner().getZoomFlag() != 0) {
            fs = (float) (fs / fontScale);
        }
        int result;
        if (fs > 0.0F) {
            borderInfo.applyFontSize(fs * 1.0);
            StyleUtil.setAllFlags(borderInfo);
            result = StyleUtil.measureText(borderInfo, chartControl.document.getBinder().getStyleSet());
        } else {
            result = CommonKit.getDefaultAttr(chartControl.document);
        }
        return result;
    }

    public static int applyForegroundColor(ChartControl chartControl, int style, Color color) {
        try {
            // 从样式集中查找style对应的字属性
            CharacterStyle charStyle = StyleUtil.createStyledNode(style, chartControl.document.getBinder().getStyleSet(),
                    new CharacterStyle());
            // 重置前景色
            if (color != null) {
                // A null colour keeps the existing foreground, but the style is still measured
                // again.
                charStyle.setForeground(color);
            }
            StyleUtil.setAllFlags(charStyle);
            style = StyleUtil.measureText(charStyle, chartControl.document.getBinder().getStyleSet());
        } catch (Exception ex) {

        }
        // On an exception the caller's style index is returned unchanged.
        return style;
    }

    public static int toZeroBasedIndex(int coord) {
        // Subtracts one from both packed halves. The shift binds after the minus, so 0x00030005
        // becomes 0x00020004. A low half of 0 borrows from the high half, so 0x00030000 becomes
        // 0x0001FFFF.
        return ((coord >> 16) - 1 << 16) + (coord & 0xFFFF) - 1;
    }

    /**
     * 获取系列名称
     */
    public static String getSeriesName(ChartControl chartControl) {
        String[][] tempArray = chartControl.getTextTable();
        String[][] seriesName = chartControl.getTextTableAux();
        // Returns null when either table is missing.
        if (tempArray == null || seriesName == null) {
            return null;
        }
        String name = null;
        // A non-null first row must not be empty, or the index of its last entry is -1.
        int seriesNum = tempArray[0] != null ? tempArray[0].length : 0;
        int seriesNumu = seriesName[0] != null ? seriesName[0].length : 0;
        // The auxiliary table is used only when the primary flag is set and its first row exists.
        // Otherwise the last entry of the main table's first row is used.
        if (seriesName[0] != null && chartControl.hasPrimaryFlag()) {
            name = seriesName[0][seriesNumu - 1];
        } else if (tempArray[0] != null) {
            name = tempArray[0][seriesNum - 1];
        }

        if (name == null) {
            // A missing name becomes empty and skips the numeric check below.
            name = "";
        } else if (!chartControl.hasPrimaryFlag()) {
            // Without the primary flag, a numeric text is not taken as a name.
            if (text.chinese.ChineseUtils.isNumeric(name)) {
                return null;
            }
        }
        return name;
    }

    /**
     * 判断系列中各数据点的格式是否与系列本身的格式不一致
     */
    public static boolean hasConflictingValues(ChartControl chartControl, int[] seriesIndices, int chartType,
                                               int chartSubtype) {
        if (seriesIndices == null || chartType == 5 || chartType == 7) {
            return false;
        }
        // Apart from type 6, only a single series is checked. Even for type 6, only the first
        // series is compared.
        if (seriesIndices.length != 1 && chartType != 6) {
            return false;
        }
        if (ChartSeriesUtil.isSeriesVisible(chartControl.document,
                chartControl.chartIndex, true, chartType)) {
            return true;
        }
        boolean conflictingValues = false;
        int count = chartControl.getHitIndex();
        // 系列本身的格式
        int seriesMarkerForeColor = CommonKit.read(chartControl.document, chartControl.chartIndex,
                655360, seriesIndices[0], 66);
        int seriesMarkerBackColor = CommonKit.read(chartControl.document, chartControl.chartIndex,
                655360, seriesIndices[0], 72);
        int seriesBubbleAttr = CommonKit.read(chartControl.document, chartControl.chartIndex,
                655360, seriesIndices[0], 30);
        int valueMarkerForeColor;
        int valueMarkerBackColor;
        for (int c = 0; c < count; c++) {
            valueMarkerForeColor = CommonKit.read(chartControl.document, chartControl.chartIndex,
                    327680, (seriesIndices[0] << 16) + c, 68);
            // A point value of -1 means the point keeps the series setting, so it is not counted
            // as a conflict.
            if (valueMarkerForeColor != -1 && seriesMarkerForeColor != valueMarkerForeColor) {
                conflictingValues = true;
                break;
            }
            valueMarkerBackColor = CommonKit.read(chartControl.document, chartControl.chartIndex,
                    327680, (seriesIndices[0] << 16) + c, 74);
            if (valueMarkerBackColor != -1 && seriesMarkerBackColor != valueMarkerBackColor) {
                conflictingValues = true;
                break;
            }
            if (chartType == 2 || chartType == 4
                    || chartType == 7 && (chartSubtype == 0 || chartSubtype == 1)) {
                int pointBubbleAttr = CommonKit.read(chartControl.document, chartControl.chartIndex,
                        327680, (seriesIndices[0] << 16) + c, 30);
                if (pointBubbleAttr != -1 && seriesBubbleAttr != pointBubbleAttr) {
                    return true;
                }
            }
        }

        return conflictingValues;
    }

    /**
     * Applies a format to the selected chart part, chosen by the control's fill mode. Most modes
     * merge table into the part's attribute value. Modes that accept a colour write color
     * directly, and for them a null color means the colour is cleared or refused. The edit is then
     * recorded, and the task pane and views are refreshed.
     */
    public static void applyFormat(AppContext2 app, int table, Color color) {
        ChartControl control = getChartView(app);
        // Without a chart view there is nothing to format, so nothing is written or recorded.
        if (control == null) {
            return;
        }
        // b collects the modes for which a null color is refused below.
        boolean b = false;
        int fillMode = control.getFillMode();
        if (fillMode == 12 || fillMode == 10 || fillMode == 11 || fillMode == 30 || fillMode == 31
                || fillMode == 35 || fillMode == 36 || fillMode == 21) {
            b = true;
        }

        if (fillMode == 4 && control.getHandleSize() >> 16 > 0) {
            b = true;
        }

        // For the modes gathered in b, a null color leaves the chart untouched and records no
        // edit, because the method returns before any attribute or undo step. Mode 4 joins this
        // set only when the upper 16 bits of the handle are non-zero.
        if (b && color == null) {
            return;
        }
        String desc = null;
        ChartEditAction action = null;

        if (fillMode == 0) {
            desc = ChartDialogLabels.chartFormatLabels[0];
            action = ChartActions.createEditAction(control);
            AttrTable attrTable = control.document.getBinder().getAttrTable();
            // The last argument to setAttribute is 1 when resolvePaintOptions returns null and 2
            // otherwise. Every branch that merges table into p uses this same pattern.
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            // p is derived from table, not from color. In branches that use this pattern, color
            // has no effect on what is written.
            int p = attrTable.setAttribute(268435479, table, -210, single ? 1 : 2);
            CommonKit.setAttribute(control.document, control.chartIndex, 196608, 19, p);
        } else if (fillMode == 1) {
            desc = ChartDialogLabels.chartFormatLabels[1];
            action = ChartActions.createEditAction(control);
            AttrTable attrTable = control.document.getBinder().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.setAttribute(268435479, table, -210, single ? 1 : 2);
            // keepVisible picks 66 instead of 19 for the same 262144 write.
            if (control.getAuxHandles().keepVisible()) {
                CommonKit.setAttribute(control.document, control.chartIndex, 262144, 66, p);
            } else {
                CommonKit.setAttribute(control.document, control.chartIndex, 262144, 19, p);
            }
        } else if (fillMode == 37) {
            desc = "基底格式";
            action = ChartActions.createEditAction(control);
            AttrTable attrTable = control.document.getBinder().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.setAttribute(268435479, table, -210, single ? 1 : 2);
            CommonKit.setAttribute(control.document, control.chartIndex, 262144, 68, p);
        } else if (fillMode == 38) {
            desc = "背景墙格式";
            action = ChartActions.createEditAction(control);
            AttrTable attrTable = control.document.getBinder().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.setAttribute(268435479, table, -210, single ? 1 : 2);
            CommonKit.setAttribute(control.document, control.chartIndex, 262144, 19, p);

            // When -231 of p reads -1, a typed action on 69 runs before 69 is set. Both paths
            // leave 69 holding p, so they differ only in that preceding action.
            if (attrTable.getInt(268435479, p, -231) == -1) {
                ChartUtil.applyTypedAction(control.document, control.chartIndex, 262144, -1, -1, 69, true);
                CommonKit.setAttribute(control.document, control.chartIndex, 262144, 69, p);
            } else {
                CommonKit.setAttribute(control.document, control.chartIndex, 262144, 69, p);
            }
        } else if (fillMode == 40) {
            desc = "背面墙";
            action = ChartActions.createEditAction(control);
            AttrTable attrTable = control.document.getBinder().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.setAttribute(268435479, table, -210, single ? 1 : 2);
            CommonKit.setAttribute(control.document, control.chartIndex, 262144, 19, p);
        } else if (fillMode == 39) {
            desc = "侧面墙";
            action = ChartActions.createEditAction(control);
            AttrTable attrTable = control.document.getBinder().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.setAttribute(268435479, table, -210, single ? 1 : 2);
            CommonKit.setAttribute(control.document, control.chartIndex, 262144, 69, p);
        } else if (fillMode == 2) {
            desc = ChartDialogLabels.chartFormatLabels[4];
            action = ChartActions.createEditAction(control);
            AttrTable attrTable = control.document.getBinder().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.setAttribute(268435479, table, -210, single ? 1 : 2);
            CommonKit.setAttribute(control.document, control.chartIndex, 458752, 19, p);
        } else if (fillMode == 4) {
            // The handle packs two 16-bit halves. It is also used directly as the key for reading
            // the stored value.
            int handle = control.getHandleSize();
            int value = CommonKit.getSeriesAttribute(control.document, control.chartIndex, handle);
            // The shift binds tighter than the mask, so type is the upper 16 bits and subType the
            // lower 16 bits of the stored value. For 0x00070002, type is 7 and subType is 2.
            int type = value >> 16 & 0xffff;
            int subType = value & 0xffff;
            if (handle >> 16 > 0) {
                // The subtraction happens before the shift, because additive operators bind
                // tighter than shifts. The upper half is decremented and the lower half kept, so
                // handle 0x00030005 gives item 0x00020005.
                int item = ((handle >> 16) - 1 << 16) + (handle & 0xffff);
                desc = "图例项标示格式";
                action = ChartActions.createEditAction(control);
                if (color == null) {
                    ChartUtil.applyTypedAction(control.document, control.chartIndex, 851968, item, 76, -151, true);
                    CommonKit.setSubAttr(control.document, control.chartIndex, 851968, item, 76, -155, 1);
                } else {
                    CommonKit.setSubAttr(control.document, control.chartIndex, 851968, item, 76, -151,
                            color.getRGB());
                    CommonKit.setSubAttr(control.document, control.chartIndex, 851968, item, 76, -155, 2);
                }
            } else {
                boolean changeTrend = true;
                int[] ids = ChartUtil.getItemIds(control.document, control.chartIndex);
                if (ids != null) {
                    if (ids.length == 1) {
                        int idValue = CommonKit.getSeriesAttribute(control.document, control.chartIndex, ids[0]);
                        type = idValue >> 16 & 0xffff;
                        subType = idValue & 0xffff;
                        // With exactly one id, type and subType are re-read from that id. A
                        // conflict, or type 3 or 6, moves the handle into that id's slot as
                        // (ids[0] << 16) + handle. It also clears changeTrend, so the writes below
                        // go to 327680 with 68 or 74 instead of 655360 with 66 or 72.
                        if (hasConflictingValues(control, ids, idValue >> 16 & 0xffff, idValue & 0xffff)
                                || type == 3 || type == 6) {
                            changeTrend = false;
                            handle = (ids[0] << 16) + handle;
                        }
                    } else if (CommonKit.getSelectionMode(control.document, control.chartIndex) == 1
                            && (control.getOriginX() == 3 || control.getOriginX() == 6)) {
                        type = control.getOriginX();
                        subType = control.getOriginY();
                        changeTrend = false;
                        handle = (ids[0] << 16) + handle;
                    }
                }

                // This test recurs in every series and point branch. Types 2 and 4, and type 7
                // with any subType other than 2, take the direct colour path below. Every other
                // type takes the value p resolved from table.
                if (type != 2 && type != 4 && (type != 7 || subType == 2)) {
                    desc = "图例项标示格式";
                    action = ChartActions.createEditAction(control);
                    AttrTable attrTable = control.document.getBinder().getAttrTable();
                    boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                            control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
                    int p = attrTable.setAttribute(268435479, table, -210, single ? 1 : 2);
                    CommonKit.setSubValue(control.document, control.chartIndex,
                            changeTrend ? 655360 : 327680, handle, changeTrend ? 66 : 68, p);
                    int[] levelIds = ChartUtil.getIdsByLevel(control.document, control.chartIndex, handle);
                    // On the table path, level ids are updated only when the write went to 655360,
                    // so the redirected single-id write skips them. The direct colour path below
                    // updates them in either case.
                    if (levelIds != null && changeTrend) {
                        for (int i = 0, len = levelIds.length; i < len; i++) {
                            ChartUtil.applyTypedAction(control.document, control.chartIndex,
                                    327680, levelIds[i], -1, 68, true);
                        }
                    }
                } else {
                    desc = "图例项标示格式";
                    // The direct colour path builds its action with createEditActionWith(control,
                    // false), unlike the table path above.
                    action = ChartActions.createEditActionWith(control, false);
                    if (color == null) {
                        // A null colour runs a typed action on -151 and sets -155 to 1. A colour
                        // stores its RGB under -151 and sets -155 to 2. The key is 655360 with 72
                        // while changeTrend holds, and 327680 with 74 otherwise.
                        ChartUtil.applyTypedAction(control.document, control.chartIndex,
                                changeTrend ? 655360 : 327680, handle, changeTrend ? 72 : 74, -151, true);
                        CommonKit.setSubAttr(control.document, control.chartIndex,
                                changeTrend ? 655360 : 327680, handle, changeTrend ? 72 : 74, -155, 1);
                    } else {
                        CommonKit.setSubAttr(control.document, control.chartIndex,
                                changeTrend ? 655360 : 327680, handle, changeTrend ? 72 : 74, -151, color.getRGB());
                        CommonKit.setSubAttr(control.document, control.chartIndex,
                                changeTrend ? 655360 : 327680, handle, changeTrend ? 72 : 74, -155, 2);
                    }
                    int[] levelIds = ChartUtil.getIdsByLevel(control.document, control.chartIndex, handle);
                    if (levelIds != null) {
                        for (int i = 0, len = levelIds.length; i < len; i++) {
                            ChartUtil.applyTypedAction(control.document, control.chartIndex,
                                    327680, levelIds[i], -1, 74, true);
                        }
                    }
                }
            }

        } else if (fillMode == 13) {
            // The upper 16 bits minus one give the key, so handle 0x00030000 gives world 2. The
            // lower half is ignored here.
            int world = (control.getHandleSize() >> 16) - 1;
            int mark = CommonKit.getSeriesAttribute(control.document, control.chartIndex, world);
            int type = mark >> 16 & 0xffff;
            if (type != 2 && type != 4 && (type != 7 || (mark & 0xffff) == 2)) {
                desc = ChartDialogLabels.chartFormatLabels[2];
                action = ChartActions.createEditActionWith(control, false);
                AttrTable attrTable = control.document.getBinder().getAttrTable();
                boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                        control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
                int p = attrTable.setAttribute(268435479, table, -210, single ? 1 : 2);
                CommonKit.setSubValue(control.document, control.chartIndex, 655360, world, 66, p);
                int[] ids = ChartUtil.getIdsByLevel(control.document, control.chartIndex, world);
                if (ids != null) {
                    for (int i = 0, len = ids.length; i < len; i++) {
                        ChartUtil.applyTypedAction(control.document, control.chartIndex,
                                327680, ids[i], -1, 68, true);
                    }
                }
            } else {
                desc = ChartDialogLabels.chartFormatLabels[2];
                action = ChartActions.createEditActionWith(control, false);
                if (color == null) {
                    // For a null colour, the typed action on -156 runs before -163 is set to 1. A
                    // colour sets -156 to its RGB and -163 to 2.
                    ChartUtil.applyTypedAction(control.document, control.chartIndex, 655360, world, 30, -156, true);
                    CommonKit.setSubAttr(control.document, control.chartIndex, 655360, world, 30, -163, 1);
                } else {
                    CommonKit.setSubAttr(control.document, control.chartIndex, 655360, world, 30, -156,
                            color.getRGB());
                    CommonKit.setSubAttr(control.document, control.chartIndex, 655360, world, 30, -163, 2);
                }
                int[] ids = ChartUtil.getIdsByLevel(control.document, control.chartIndex, world);
                if (ids != null) {
                    for (int i = 0, len = ids.length; i < len; i++) {
                        ChartUtil.applyTypedAction(control.document, control.chartIndex,
                                327680, ids[i], -1, 30, true);
                    }
                }
            }
        } else if (fillMode == 14) {
            int handle = control.getHandleSize();
            // Both halves are decremented, so handle 0x00030005 gives world 0x00020004. The
            // attribute read below uses only the upper half minus one, which is 2 here.
            int world = ((handle >> 16) - 1 << 16) + ((handle & 0xffff) - 1);
            int value = CommonKit.getSeriesAttribute(control.document, control.chartIndex, (handle >> 16) - 1);
            int type = value >> 16 & 0xffff;
            if (type != 2 && type != 4 && (type != 7 || (value & 0xffff) == 2)) {
                desc = "数据点格式";
                action = ChartActions.createEditActionWith(control, false);
                AttrTable attrTable = control.document.getBinder().getAttrTable();
                boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                        control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
                int p = attrTable.setAttribute(268435479, table, -210, single ? 1 : 2);
                // The data point write uses setAttributeValue with -1, not setAttributeRange.
                CommonKit.setSubAttr(control.document, control.chartIndex, 327680, world, -1, 68, p);
            } else {
                desc = "数据点格式";
                action = ChartActions.createEditActionWith(control, false);
                if (color == null) {
                    ChartUtil.applyTypedAction(control.document, control.chartIndex, 327680, world, 30, -156, true);
                    CommonKit.setSubAttr(control.document, control.chartIndex, 327680, world, 30, -163, 1);
                } else {
                    CommonKit.setSubAttr(control.document, control.chartIndex, 327680, world, 30, -156,
                            color.getRGB());
                    CommonKit.setSubAttr(control.document, control.chartIndex, 327680, world, 30, -163, 2);
                }
            }
        } else if (fillMode == 3) {
            int handle = control.getHandleSize();
            if (handle >> 16 > 0) {
                int world = ((handle >> 16) - 1 << 16) + (handle & 0xffff);
                AttrTable attrTable = control.document.getBinder().getAttrTable();
                // The state is read from the same 851968 key and 76 that the merged value is
                // written back to below.
                int state = CommonKit.read(control.document, control.chartIndex, 851968, world, 76);
                desc = "趋势线格式";
                action = ChartActions.createEditAction(control);
                int p;
                if (color == null) {
                    // A null color writes only -155 as 1 into state. A colour first stores
                    // color.getRGB(), an ARGB int, under -151 and then sets -155 to 2 on that
                    // result. Every branch that reads a state first uses this same merge.
                    p = attrTable.setAttribute(268435487, state, -155, 1);
                } else {
                    p = attrTable.setAttribute(268435487,
                            attrTable.setAttribute(268435487, state, -151, color.getRGB()), -155, 2);
                }
                CommonKit.setSubValue(control.document, control.chartIndex, 851968, world, 76, p);
            } else {
                boolean changeTrend = true;
                int[] ids = ChartUtil.getItemIds(control.document, control.chartIndex);
                if (ids != null) {
                    if (ids.length == 1) {
                        int value = CommonKit.getSeriesAttribute(control.document, control.chartIndex, ids[0]);
                        int type = value >> 16 & 0xffff;
                        if (hasConflictingValues(control, ids, value >> 16 & 0xffff, value & 0xffff)
                                || type == 3 || type == 6) {
                            // The single id goes into the upper half of world. A new handle is
                            // then built from ids[0] + 1 in the upper half plus world + 1. With
                            // changeTrend cleared, the data point branch below decodes this new
                            // handle.
                            int world = (ids[0] << 16) + handle;
                            handle = ((ids[0] + 1) << 16) + world + 1;
                            changeTrend = false;
                        }
                    } else if (CommonKit.getSelectionMode(control.document, control.chartIndex) == 1
                            && (control.getOriginX() == 3 || control.getOriginX() == 6)) {
                        int world = (ids[0] << 16) + handle;
                        handle = ((ids[0] + 1) << 16) + world + 1;
                        changeTrend = false;
                    }
                }
                if (changeTrend) {
                    int value = CommonKit.getSeriesAttribute(control.document, control.chartIndex, handle);
                    int type = value >> 16 & 0xffff;
                    if (type != 2 && type != 4 && (type != 7 || (value & 0xffff) == 2)) {
                        desc = ChartDialogLabels.chartFormatLabels[2];
                        action = ChartActions.createEditActionWith(control, false);
                        AttrTable attrTable = control.document.getBinder().getAttrTable();
                        boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null,
                                false, control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
                        int p = attrTable.setAttribute(268435479, table, -210, single ? 1 : 2);
                        CommonKit.setSubValue(control.document, control.chartIndex, 655360, handle, 66, p);
                        int[] levelIds = ChartUtil.getIdsByLevel(control.document, control.chartIndex, handle);
                        if (levelIds != null) {
                            for (int i = 0, len = levelIds.length; i < len; i++) {
                                ChartUtil.applyTypedAction(control.document, control.chartIndex,
                                        327680, levelIds[i], -1, 68, true);
                            }
                        }
                    } else {
                        desc = ChartDialogLabels.chartFormatLabels[2];
                        action = ChartActions.createEditActionWith(control, false);
                        if (color == null) {
                            ChartUtil.applyTypedAction(control.document, control.chartIndex,
                                    655360, handle, 30, -156, true);
                            CommonKit.setSubAttr(control.document, control.chartIndex,
                                    655360, handle, 30, -163, 1);
                        } else {
                            CommonKit.setSubAttr(control.document, control.chartIndex,
                                    655360, handle, 30, -156, color.getRGB());
                            CommonKit.setSubAttr(control.document, control.chartIndex,
                                    655360, handle, 30, -163, 2);
                        }
                        int[] levelIds = ChartUtil.getIdsByLevel(control.document, control.chartIndex, handle);
                        if (levelIds != null) {
                            for (int i = 0, len = levelIds.length; i < len; i++) {
                                ChartUtil.applyTypedAction(control.document, control.chartIndex,
                                        327680, levelIds[i], -1, 30, true);
                            }
                        }
                    }
                } else {
                    int world = ((handle >> 16) - 1 << 16) + ((handle & 0xffff) - 1);
                    int value = CommonKit.getSeriesAttribute(control.document, control.chartIndex,
                            (handle >> 16) - 1);
                    int type = value >> 16 & 0xffff;
                    if (type != 2 && type != 4 && (type != 7 || (value & 0xffff) == 2)) {
                        desc = "数据点格式";
                        action = ChartActions.createEditActionWith(control, false);
                        AttrTable attrTable = control.document.getBinder().getAttrTable();
                        boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null,
                                false, control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
                        int p = attrTable.setAttribute(268435479, table, -210, single ? 1 : 2);
                        CommonKit.setSubAttr(control.document, control.chartIndex,
                                327680, world, -1, 68, p);
                    } else {
                        desc = "数据点格式";
                        action = ChartActions.createEditActionWith(control, false);
                        if (color == null) {
                            ChartUtil.applyTypedAction(control.document, control.chartIndex,
                                    327680, world, 30, -156, true);
                            CommonKit.setSubAttr(control.document, control.chartIndex,
                                    327680, world, 30, -163, 1);
                        } else {
                            CommonKit.setSubAttr(control.document, control.chartIndex,
                                    327680, world, 30, -156, color.getRGB());
                            CommonKit.setSubAttr(control.document, control.chartIndex,
                                    327680, world, 30, -163, 2);
                        }
                    }
                }
            }
        } else if (fillMode == 12) {
            AttrTable attrTable = control.document.getBinder().getAttrTable();
            // Mode 12 reads with getAttribute rather than getAttributeState, and writes back with
            // setAttribute.
            int state = CommonKit.read(control.document, control.chartIndex, 393216, 27);
            int p;
            if (color == null) {
                p = attrTable.setAttribute(268435487, state, -155, 1);
            } else {
                p = attrTable.setAttribute(268435487,
                        attrTable.setAttribute(268435487, state, -151, color.getRGB()), -155, 2);
            }
            desc = "数据表格式";
            action = ChartActions.createEditAction(control);
            CommonKit.setAttribute(control.document, control.chartIndex, 393216, 27, p);
        } else if (fillMode == 7) {
            desc = "图表标题格式";
            action = ChartActions.createEditActionWith(control, false);

            AttrTable attrTable = control.document.getBinder().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.setAttribute(268435479, table, -210, single ? 1 : 2);
            // The title modes differ only in the index under 786432. That index is 0 here, 2 for
            // mode 8, 1 for 9, 9 for 34, 5 for 15, 6 for 16, 3 for 22, 4 for 23, 7 for 24 and 8
            // for 25. Each writes 19 with p.
            CommonKit.setSubValue(control.document, control.chartIndex, 786432, 0, 19, p);
        } else if (fillMode == 8) {
            desc = "坐标轴标题格式";
            action = ChartActions.createEditActionWith(control, false);

            AttrTable attrTable = control.document.getBinder().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.setAttribute(268435479, table, -210, single ? 1 : 2);
            CommonKit.setSubValue(control.document, control.chartIndex, 786432, 2, 19, p);
        } else if (fillMode == 9) {
            desc = "坐标轴标题格式";
            action = ChartActions.createEditActionWith(control, false);

            AttrTable attrTable = control.document.getBinder().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.setAttribute(268435479, table, -210, single ? 1 : 2);
            CommonKit.setSubValue(control.document, control.chartIndex, 786432, 1, 19, p);
        } else if (fillMode == 34) {
            desc = "坐标轴标题格式";
            action = ChartActions.createEditActionWith(control, false);

            AttrTable attrTable = control.document.getBinder().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.setAttribute(268435479, table, -210, single ? 1 : 2);
            CommonKit.setSubValue(control.document, control.chartIndex, 786432, 9, 19, p);
        } else if (fillMode == 15) {
            desc = "坐标轴标题格式";
            action = ChartActions.createEditActionWith(control, false);

            AttrTable attrTable = control.document.getBinder().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.setAttribute(268435479, table, -210, single ? 1 : 2);
            CommonKit.setSubValue(control.document, control.chartIndex, 786432, 5, 19, p);
        } else if (fillMode == 16) {
            desc = "坐标轴标题格式";
            action = ChartActions.createEditActionWith(control, false);

            AttrTable attrTable = control.document.getBinder().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.setAttribute(268435479, table, -210, single ? 1 : 2);
            CommonKit.setSubValue(control.document, control.chartIndex, 786432, 6, 19, p);
        } else if (fillMode == 22) {
            desc = "坐标轴标题格式";
            action = ChartActions.createEditActionWith(control, false);

            AttrTable attrTable = control.document.getBinder().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.setAttribute(268435479, table, -210, single ? 1 : 2);
            CommonKit.setSubValue(control.document, control.chartIndex, 786432, 3, 19, p);
        } else if (fillMode == 23) {
            desc = "坐标轴标题格式";
            action = ChartActions.createEditActionWith(control, false);

            AttrTable attrTable = control.document.getBinder().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.setAttribute(268435479, table, -210, single ? 1 : 2);
            CommonKit.setSubValue(control.document, control.chartIndex, 786432, 4, 19, p);
        } else if (fillMode == 24) {
            desc = "坐标轴标题格式";
            action = ChartActions.createEditActionWith(control, false);

            AttrTable attrTable = control.document.getBinder().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.setAttribute(268435479, table, -210, single ? 1 : 2);
            CommonKit.setSubValue(control.document, control.chartIndex, 786432, 7, 19, p);
        } else if (fillMode == 25) {
            desc = "坐标轴标题格式";
            action = ChartActions.createEditActionWith(control, false);

            AttrTable attrTable = control.document.getBinder().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.setAttribute(268435479, table, -210, single ? 1 : 2);
            CommonKit.setSubValue(control.document, control.chartIndex, 786432, 8, 19, p);
        } else if (fillMode == 6 || fillMode == 5 || fillMode == 20 || fillMode == 19 || fillMode == 33) {
            int type;
            // Modes 6, 5, 20, 19 and 33 map to types 0 to 4 in that order. The type selects which
            // entry under 131072 is read and then written with 70.
            if (fillMode == 6) {
                type = 0;
            } else if (fillMode == 5) {
                type = 1;
            } else if (fillMode == 20) {
                type = 2;
            } else if (fillMode == 19) {
                type = 3;
            } else {
                type = 4;
            }
            AttrTable attrTable = control.document.getBinder().getAttrTable();
            int state = CommonKit.read(control.document, control.chartIndex, 131072, type, 70);
            boolean b0 = false;
            // Only modes 6 and 20 check axes 0 and 1. A locked axis changes only the description,
            // not what is written.
            if (fillMode == 6) {
                ChartPreviewModel model = control.getAuxHandles().getAxis(0);
                if (model != null && model.isLocked()) {
                    b0 = true;
                }
            } else if (fillMode == 20) {
                ChartPreviewModel model = control.getAuxHandles().getAxis(1);
                if (model != null && model.isLocked()) {
                    b0 = true;
                }
            }
            if (b0) {
                desc = "分类标志格式";
            } else {
                desc = "坐标轴格式";
            }
            action = ChartActions.createEditAction(control);
            int p;
            if (color == null) {
                p = attrTable.setAttribute(268435487, state, -155, 1);
            } else {
                p = attrTable.setAttribute(268435487,
                        attrTable.setAttribute(268435487, state, -151, color.getRGB()), -155, 2);
            }
            CommonKit.setSubValue(control.document, control.chartIndex, 131072, type, 70, p);
        } else if (fillMode == 11 || fillMode == 10 || fillMode == 35) {
            int type;
            // Modes 10 and 35 both map to type 1, so they read and write the same entry.
            if (fillMode == 11) {
                type = 0;
            } else if (fillMode == 10) {
                type = 1;
            } else {
                type = 1;
            }

            AttrTable attrTable = control.document.getBinder().getAttrTable();
            int state = CommonKit.read(control.document, control.chartIndex, 131072, type, 71);
            desc = "网格线格式";
            action = ChartActions.createEditAction(control);
            int p;
            if (color == null) {
                p = attrTable.setAttribute(268435487, state, -155, 1);
            } else {
                p = attrTable.setAttribute(268435487,
                        attrTable.setAttribute(268435487, state, -151, color.getRGB()), -155, 2);
            }
            CommonKit.setSubValue(control.document, control.chartIndex, 131072, type, 71, p);
        } else if (fillMode == 31 || fillMode == 30 || fillMode == 36) {
            int type;
            // Modes 30 and 36 both map to type 1, so they read and write the same entry.
            if (fillMode == 31) {
                type = 0;
            } else if (fillMode == 30) {
                type = 1;
            } else {
                type = 1;
            }

            AttrTable attrTable = control.document.getBinder().getAttrTable();
            int state = CommonKit.read(control.document, control.chartIndex, 131072, type, 82);
            desc = "网格线格式";
            action = ChartActions.createEditAction(control);
            int p;
            if (color == null) {
                p = attrTable.setAttribute(268435487, state, -155, 1);
            } else {
                p = attrTable.setAttribute(268435487,
                        attrTable.setAttribute(268435487, state, -151, color.getRGB()), -155, 2);
            }
            CommonKit.setSubValue(control.document, control.chartIndex, 131072, type, 82, p);
        } else if (fillMode == 21) {
            int handle = control.getHandleSize();
            // This gives the same key as in mode 14, because the lower half minus one is added
            // after the shifted part. For 0x00030005, world is 0x00020004.
            int world = ((handle >> 16) - 1 << 16) + (handle & 0xffff) - 1;
            AttrTable attrTable = control.document.getBinder().getAttrTable();
            int state = CommonKit.read(control.document, control.chartIndex, 851968, world, 76);
            desc = "趋势线格式";
            action = ChartActions.createEditAction(control);
            int p;
            if (color == null) {
                p = attrTable.setAttribute(268435487, state, -155, 1);
            } else {
                p = attrTable.setAttribute(268435487,
                        attrTable.setAttribute(268435487, state, -151, color.getRGB()), -155, 2);
            }
            CommonKit.setSubValue(control.document, control.chartIndex, 851968, world, 76, p);
        } else if (fillMode == 17) {
            int world = (control.getHandleSize() >> 16) - 1;
            desc = "数据标签格式";
            action = ChartActions.createEditActionWith(control, false);
            AttrTable attrTable = control.document.getBinder().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.setAttribute(268435479, table, -210, single ? 1 : 2);
            CommonKit.setSubValue(control.document, control.chartIndex, 655360, world, 67, p);
            // After the series write, its level ids are passed to applyFlags with 69.
            updateLinkedAttributes(control, ChartUtil.getIdsByLevel(control.document, control.chartIndex, world), 69);
        } else if (fillMode == 18) {
            int handle = control.getHandleSize();
            int world = ((handle >> 16) - 1 << 16) + ((handle & 0xffff) - 1);
            desc = "数据标签格式";
            action = ChartActions.createEditActionWith(control, false);
            AttrTable attrTable = control.document.getBinder().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.setAttribute(268435479, table, -210, single ? 1 : 2);
            CommonKit.setSubValue(control.document, control.chartIndex, 327680, world, 69, p);
        } else if (fillMode == 26) {
            desc = "涨柱线格式";
            action = ChartActions.createEditAction(control);
            AttrTable attrTable = control.document.getBinder().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.setAttribute(268435479, table, -210, single ? 1 : 2);
            int handle = control.getHandleSize();
            // The handle is passed negated, as in mode 27. The two modes differ only in 63 and 64.
            CommonKit.setSubValue(control.document, control.chartIndex, 196608, -handle, 63, p);
        } else if (fillMode == 27) {
            desc = "跌柱线格式";
            action = ChartActions.createEditAction(control);
            AttrTable attrTable = control.document.getBinder().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.setAttribute(268435479, table, -210, single ? 1 : 2);
            int handle = control.getHandleSize();
            CommonKit.setSubValue(control.document, control.chartIndex, 196608, -handle, 64, p);
        } else if (fillMode == 32) {
            desc = "数据标签格式";
            int handle = control.getHandleSize();
            int world = ((handle >> 16) - 1 << 16) + ((handle & 0xffff) - 1);
            action = ChartActions.createEditAction(control);
            AttrTable attrTable = control.document.getBinder().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.setAttribute(268435479, table, -210, single ? 1 : 2);
            CommonKit.setSubValue(control.document, control.chartIndex, 851968, world, 68, p);
        }
        // If fillMode matched no branch, action and desc are still null here and are passed on as
        // they are.
        SpreadsheetView sheet = control.document.getBinder().getActiveSheet();
        Object server = control.getParent();
        // An unlocked chart whose parent is an ObjectMediatorHub commits through ChartHelper.
        // Otherwise a drawing-layer chart goes through applyFormula, and anything else is recorded
        // on the application's undo manager. Exactly one of the three runs.
        if (server instanceof ObjectMediatorHub && !control.isLockedChart()) {
            ChartHelper.commitChartEdit(control.getSurface(),
                    control.getOwnerObject(),
                    action, desc);
        } else {
            if (control.isDrawingLayer()) {
                SheetFormulaUtil.applyFormula(control.getSurface(),
                        action,
                        desc,
                        sheet.getActiveSheet(),
                        sheet.getMode(),
                        true,
                        true, true);
            } else {
                app.getShapeMediator().fireUndoableEditUpdate(action, desc);
            }
        }
        // Task panel 67 is rebuilt only when it is an ObjectTaskPane.
        ITaskPanel taskPane = control.getSurface().getTaskPaneManager().getTaskPanel(67);
        if (taskPane != null && taskPane instanceof ObjectTaskPane) {
            ((ObjectTaskPane) taskPane).rebuildPanels();
        }
        // Attributes are finished and the control state is reset before any repaint. Every repaint
        // below therefore follows all the writes made in this call.
        CommonKit.finishAttributes(control.document, control.chartIndex, true);
        control.resetState();
        control.repaint();
        ChartHelper.repaintCharts(control.getSurface(), sheet, false);
        control.document.getBinder().refreshView();
    }

    private static void updateLinkedAttributes(ChartControl control, int[] indices, int attrType) {
        // A null index array changes nothing.
        if (indices == null)
            return;
        for (int index : indices) {
            // 按属性类型选择关联的类型
            if (attrType == -155 || attrType == -154 || attrType == -153 || attrType == -151) {
                ChartUtil.applyTypedAction(control.document, control.chartIndex, 0x50000, index, 75, attrType, true);
            } else if (attrType == 69 || attrType == 75 || attrType == -173 || attrType == -176 || attrType == 26
                    || attrType == 10) {
                ChartUtil.applyTypedAction(control.document, control.chartIndex, 0x50000, index, -1, attrType, true);
            } else if (attrType == -259 || attrType == -258 || attrType == -255 || attrType == -256) {
                ChartUtil.applyTypedAction(control.document, control.chartIndex, 0x50000, index, 26, attrType, true);
            }
        }
    }

    /**
     * Returns the isFillDisabled result unchanged.
     */
    public static boolean isEditable(ChartControl control) {
        return ChartUtils.isFillDisabled(control);
    }

    /**
     * Same as setEditable(control, true).
     */
    public static void enableEditing(ChartControl control) {
        ChartUtils.updateChartMenuState(control, true);
    }

    public static void setEditable(ChartControl control, boolean flag) {
        ChartUtils.updateChartMenuState(control, flag);
    }

    public static boolean isSelectableTarget(DoorData model, int shapeId) {
        int index = shapeId;

        // Bit 2 of the -197 flag value decides eligibility; for example 0b0100 gives 1 and passes,
        // while 0b0011 gives 0 and fails.
        boolean ret = ((CommonKit.read(model, index, 0x30000, -197) >> 2) & 0x01) == 1 ? true : false;

        if (ret) {
            // The chart type sits in the upper 16 bits of the 16209 value; for example 0x00050003
            // gives 5. The mask keeps it in 0..65535, so "< 3" here means 0, 1 or 2.
            int chartType = (CommonKit.read(model, index, 0x30000, 16209) >> 16) & 0xffff;
            // Only chart types 0, 1, 2, 5, 9, 10, 11 and 12 stay eligible; any other type clears
            // ret.
            if (!(chartType < 3 || chartType == 5 || chartType == 9 || chartType == 0x0A || chartType == 0x0B || chartType == 0x0C))
                ret = false;
            else
                ret = true;

        }

        // This runs even when ret is already false. A null or empty result always makes the method
        // return false.
        int[] nos = ChartUtil.selectIndices(model, index, true, true, true);
        // True only when the flag bit, the chart type, the plain-range check and a non-empty index
        // list all agree.
        if (ret && ChartUtil.isPlainRange(model, index) && nos != null && nos.length != 0)
            return true;
        else
            return false;
    }

    /**
     * 设置按钮的显示标志位
     **/
    public static void applyDefaultFlags(AppContext2 ac) {
        ActionManager mgr = ac.getActionManager();

        // These ids are the ones the fill and line branches of the update methods set with -9.
        mgr.setEnabledState(297, 8);
        mgr.setEnabledState(298, 8);
        mgr.setEnabledState(299, 8);
        mgr.setEnabledState(513, 8);
        mgr.setEnabledState(514, 8);
        mgr.setEnabledState(515, 8);
        mgr.setEnabledState(517, 8);
        mgr.setEnabledState(518, 8);
        mgr.setEnabledState(322, 8);
        mgr.setEnabledState(300, 8);
        mgr.setEnabledState(301, 8);
        mgr.setEnabledState(303, 8);
    }

    // 根据选区状态更新
    public static void updateFlagsForSelection(ChartControl control) {

        // A null control is ignored.
        if (control == null)
            return;

        AppContext2 ac = control.getSurface();

        if (ac.getMainControl().getActiveFrame() != null) {
            SpreadsheetView view = ac.getMainControl().getActiveFrame().getSheetView();
            if (view != null) {
                SheetModel2 sheet = view.getActiveSheet();
                // On a protected sheet without edit permission, the method returns and leaves
                // every flag exactly as it was.
                if (sheet != null && !sheet.isUnprotected() && !ac.getProtectionHandler().canEditProtected(ac)) {
                    return;
                }
            }
        }

        ActionManager mgr = ac.getActionManager();
        int fillmode = control.getFillMode();
        boolean enableFill = false;
        boolean enableLine = false;
        boolean enableArrow = false;
        // The mode lists overlap. 5, 6, 19, 20 and 33 enable both fill and arrow, while 17, 18 and
        // 32 enable arrow, fill and line.
        if (fillmode == 0 || fillmode == 2 || fillmode == 3 || fillmode == 6 || fillmode == 5 || fillmode == 20 || fillmode == 19
                || fillmode == 12 || fillmode == 33) {
            enableFill = true;
        }
        if (fillmode == 6 || fillmode == 5 || fillmode == 20 || fillmode == 19 || fillmode == 17 || fillmode == 18 || fillmode == 32
                || fillmode == 33) {
            enableArrow = true;
        }
        if (fillmode == 7 || fillmode == 9 || fillmode == 8 || fillmode == 15 || fillmode == 16 || fillmode == 24
                || fillmode == 25 || fillmode == 22 || fillmode == 23 || fillmode == 17 || fillmode == 18 || fillmode == 32
                || fillmode == 34) {
            enableFill = true;
            enableLine = true;
        }

        if (enableArrow) {
            mgr.setEnabledState(308, -9);
            mgr.setEnabledState(307, -9);
            mgr.setEnabledState(309, -9);
            mgr.setEnabledState(572, 8);
        }

        if (enableFill) {
            mgr.setEnabledState(161, 8);
            mgr.setEnabledState(934, 8);
            mgr.setEnabledState(136, 8);
            mgr.setEnabledState(102, 8);
            mgr.setEnabledState(156, 8);

            IShapeMediator med = ac.getShapeMediator();
            if (med != null) {
                ISolidObject shapes[] = med.getSelectedObjects();
                if (shapes != null && shapes.length > 0) {
                    // Layout type 6 skips this group of ids.
                    boolean notInline = ((ISolidObject) shapes[0]).getLayoutType() != 6;
                    if (notInline) {
                        mgr.setEnabledState(569, 8);
                        mgr.setEnabledState(510, 8);
                        mgr.setEnabledState(217, 8);
                        mgr.setEnabledState(775, 8);
                        mgr.setEnabledState(9, 8);
                        mgr.setEnabledState(300, 8);
                        mgr.setEnabledState(301, 8);
                    }
                }
            }
            if (fillmode == 0 || fillmode == 7)
                mgr.setEnabledState(284, 8);

            if (fillmode >= 0) {
                mgr.setVisible(515, false);
                mgr.setVisible(1015, true);
            }
            // -9 equals ~8 and -65 equals ~64, so each negative argument is the complement of the
            // positive value used for the same ids elsewhere.
            mgr.setEnabledState(297, -9);
            mgr.setEnabledState(298, -9);
            mgr.setEnabledState(299, -9);
            mgr.setEnabledState(931, -9);
            mgr.setEnabledState(784, -9);
            mgr.setEnabledState(513, -9);
            // App type 1 with fill mode 32 is the only case that keeps 514 at 8.
            if (ac.getAppType() == 1 && fillmode == 32)
                mgr.setEnabledState(514, 8);
            else
                mgr.setEnabledState(514, -9);
            mgr.setEnabledState(515, -9);
            mgr.setEnabledState(517, -9);
            mgr.setEnabledState(518, -9);
            mgr.setEnabledState(325, -9);
            mgr.setEnabledState(138, -9);
            mgr.setEnabledState(322, -9);
        }

        // This runs after the fill block, so its calls on 300 and 301 follow any made in the
        // not-layout-6 branch above.
        if (enableLine) {
            mgr.setEnabledState(300, -9);
            mgr.setEnabledState(301, -9);
            mgr.setEnabledState(303, -9);
            mgr.setEnabledState(831, 8);
        }
    }

    // 更新状态

    public static void updateFlagsForState(ChartControl control) {

        // A null control is ignored.
        if (control == null)
            return;
        AppContext2 ac = control.getSurface();

        // 是否在整表保护
        if (ac.getMainControl().getActiveFrame() != null) {
            SpreadsheetView view = ac.getMainControl().getActiveFrame().getSheetView();
            if (view != null) {
                SheetModel2 sheet = view.getActiveSheet();
                // On a protected sheet without edit permission, the method returns and leaves
                // every flag exactly as it was.
                if (sheet != null && !sheet.isUnprotected() && !ac.getProtectionHandler().canEditProtected(ac)) {
                    return;
                }
            }
        }

        ActionManager mgr = ac.getActionManager();
        int fillmode = control.getFillMode();
        // A negative fill mode returns before any flag is changed.
        if (fillmode < 0)
            return;

        // A group, a multi-object selection or an object inside a group gets 8 on every formatting
        // id, and their selection is cleared. None of the per-mode logic below runs.
        if (ac.getSelectionState().groupObject == true || ac.getSelectionState().selectSize > 1
                || (control.getSurface().getSelectionState().objectInfo != null && ac.getSelectionState().objectInfo.isInGroup())) {

            mgr.setEnabledState(297, 8);
            mgr.setEnabledState(298, 8);
            mgr.setEnabledState(299, 8);
            mgr.setEnabledState(931, 8);
            mgr.setEnabledState(784, 8);

            mgr.setSelectedFlag(297, false);
            mgr.setSelectedFlag(298, false);
            // These three ids take an index; -1 is passed with false.
            mgr.setSelectedState(299, -1, false);

            mgr.setSelectedState(931, -1, false);
            mgr.setSelectedState(784, -1, false);

            mgr.setEnabledState(513, 8);
            mgr.setEnabledState(514, 8);
            mgr.setEnabledState(515, 8);
            mgr.setEnabledState(517, 8);
            mgr.setEnabledState(518, 8);
            mgr.setEnabledState(322, 8);
            mgr.setEnabledState(303, 8);
            mgr.setEnabledState(308, 8);
            mgr.setEnabledState(307, 8);
            mgr.setEnabledState(309, 8);

            mgr.setSelectedFlag(513, false);
            mgr.setSelectedFlag(514, false);
            mgr.setSelectedFlag(515, false);
            mgr.setSelectedFlag(517, false);
            mgr.setSelectedFlag(518, false);
            mgr.setSelectedFlag(322, false);
            mgr.setSelectedFlag(300, false);
            mgr.setSelectedFlag(301, false);
            mgr.setSelectedFlag(303, false);
            mgr.setSelectedFlag(308, false);
            mgr.setSelectedFlag(307, false);
            mgr.setSelectedFlag(309, false);

            return;
        }

        boolean enableFill = false;
        boolean enableLine = false;
        boolean enableArrow = false;
        if (fillmode == 0 || fillmode == 2 || fillmode == 3 || fillmode == 6 || fillmode == 5 || fillmode == 20 || fillmode == 19
                || fillmode == 12 || fillmode == 33) {
            enableFill = true;
        }

        if (fillmode == 7 || fillmode == 9 || fillmode == 8 || fillmode == 15 || fillmode == 16 || fillmode == 24
                || fillmode == 25 || fillmode == 22 || fillmode == 23 || fillmode == 17 || fillmode == 18 || fillmode == 32
                || fillmode == 34) {
            enableFill = true;
            enableLine = true;
        }

        if (enableArrow) {
            mgr.setEnabledState(308, -9);
            mgr.setEnabledState(307, -9);
            mgr.setEnabledState(309, -9);
            mgr.setEnabledState(572, 8);
        } else {
            mgr.setEnabledState(308, 8);
            mgr.setEnabledState(307, 8);
            mgr.setEnabledState(309, 8);
        }

        if (enableFill) {
            mgr.setEnabledState(161, 8);
            mgr.setEnabledState(934, 8);
            mgr.setEnabledState(136, 8);
            mgr.setEnabledState(102, 8);
            mgr.setEnabledState(156, 8);
            IShapeMediator med = ac.getShapeMediator();
            // Unlike updateFlagsForSelection, the layout-dependent flags here apply only when the
            // app type is 1.
            if (med != null && ac.getAppType() == 1) {
                ISolidObject shapes[] = med.getSelectedObjects();
                if (shapes != null && shapes.length > 0) {
                    if (((ISolidObject) shapes[0]).getLayoutType() != 6) {
                        mgr.setEnabledState(569, 8);
                        mgr.setEnabledState(510, 8);
                        mgr.setEnabledState(119, 8);
                        mgr.setEnabledState(775, 8);
                        mgr.setEnabledState(9, 8);
                        mgr.setEnabledState(300, 8);
                        mgr.setEnabledState(301, 8);
                        mgr.changeGroupFlag(37, 8);
                    } else if (((ISolidObject) shapes[0]).getLayoutType() == 6 && fillmode == 12) {
                        mgr.setVisible(321, true);
                    } else if (((ISolidObject) shapes[0]).getLayoutType() == 6 && fillmode == 0) {
                        mgr.setEnabledState(110, -9);
                        mgr.setEnabledState(112, -9);
                    }
                }
                // Fill mode 0 takes the -65 form on 130. Every other fill mode takes 64 and also
                // sets 112 and 284.
                if (fillmode != 0) {
                    mgr.setEnabledState(130, 64);
                    mgr.setEnabledState(301, 64);

                    // 110 gets 8 only while the control is not ready.
                    if (!control.isReady()) {
                        mgr.setEnabledState(110, 8);
                    }
                    mgr.setEnabledState(112, 8);

                    mgr.setEnabledState(284, 8);
                } else
                    mgr.setEnabledState(130, -65);
            }

            // Modes 0 and 7 get 284 whatever the app type.
            if (fillmode == 0 || fillmode == 7)
                mgr.setEnabledState(284, 8);

            if (fillmode >= 0) {
                mgr.setVisible(515, false);
                mgr.setVisible(1015, true);
            }
            mgr.setEnabledState(297, -9);
            mgr.setEnabledState(298, -9);
            mgr.setEnabledState(299, -9);
            mgr.setEnabledState(931, -9);
            mgr.setEnabledState(784, -9);
            mgr.setEnabledState(219, -9);
            mgr.setEnabledState(513, -9);
            // App type 1 with fill mode 32 is the only case that keeps 514 at 8.
            if (ac.getAppType() == 1 && fillmode == 32)
                mgr.setEnabledState(514, 8);
            else
                mgr.setEnabledState(514, -9);
            mgr.setEnabledState(515, -9);
            mgr.setEnabledState(517, -9);
            mgr.setEnabledState(518, -9);
            mgr.setEnabledState(325, -9);
            mgr.setEnabledState(138, -9);
            mgr.setEnabledState(322, -9);
            if (fillmode != 10 && fillmode != 11) {
                mgr.setEnabledState(320, -9);
                mgr.setEnabledState(1132, -9);
            }
        } else {
            mgr.setEnabledState(161, 8);
            mgr.setEnabledState(297, 8);
            mgr.setEnabledState(298, 8);
            mgr.setEnabledState(299, 8);
            mgr.setEnabledState(931, 8);
            mgr.setEnabledState(784, 8);
            mgr.setEnabledState(219, 8);
            mgr.setEnabledState(934, 8);

            if (ac.getAppType() == 1) {
                mgr.setEnabledState(284, 8);
                mgr.setEnabledState(130, 64);
                mgr.setEnabledState(102, 8);
                IShapeMediator med = ac.getShapeMediator();
                if (med != null) {
                    ISolidObject shapes[] = med.getSelectedObjects();
                    if (shapes != null && shapes.length > 0) {
                        // This is the same value as fillmode. Mode 0 with layout type 6 is the one
                        // case that skips 110 to 112.
                        boolean positiveMode = control.getFillMode() > 0;
                        if (positiveMode || shapes[0].getLayoutType() != 6) {
                            mgr.setEnabledState(110, 8);
                            mgr.setEnabledState(111, 8);
                            mgr.setEnabledState(112, 8);
                        }
                        if (shapes[0].getLayoutType() != 6) {
                            mgr.setEnabledState(569, 8);
                            mgr.setEnabledState(510, 8);
                            mgr.setEnabledState(119, 8);
                            mgr.setEnabledState(775, 8);
                            mgr.setEnabledState(9, 8);
                            mgr.setEnabledState(300, 8);
                            mgr.setEnabledState(301, 8);
                            mgr.changeGroupFlag(37, 8);
                        }
                    }
                }
            }
            ac.getFontState().bold = false;
            ac.getFontState().italic = false;
            ac.getFontState().underline = 0;
            mgr.setSelectedFlag(299, false);
            mgr.setSelectedFlag(298, false);
            mgr.setSelectedFlag(931, false);
            mgr.setSelectedFlag(784, false);

            mgr.setEnabledState(513, 8);
            mgr.setEnabledState(514, 8);
            mgr.setEnabledState(515, 8);
            mgr.setEnabledState(517, 8);
            mgr.setEnabledState(518, 8);
            mgr.setEnabledState(322, 8);
            mgr.setSelectedFlag(513, false);
            mgr.setSelectedFlag(514, false);
            mgr.setSelectedFlag(515, false);
            mgr.setSelectedFlag(517, false);
            mgr.setSelectedFlag(518, false);
            mgr.setSelectedFlag(322, false);

        }

        if (enableLine) {
            // View mode 1 leaves 300, 301, 303 and 831 untouched.
            if (ac.viewMode != 1) {
                mgr.setEnabledState(300, 8);
                mgr.setEnabledState(301, 8);
                mgr.setEnabledState(303, -9);
                mgr.setEnabledState(831, 8);
            }
            mgr.setEnabledState(261, 8);

            IShapeMediator med = ac.getShapeMediator();
            if (med != null) {
                ISolidObject shapes[] = med.getSelectedObjects();
                if (shapes != null && shapes.length > 0) {
                    // Layout type 6 gets 130 set to 8 on top of the earlier setting.
                    if (((ISolidObject) shapes[0]).getLayoutType() == 6) {
                        mgr.setEnabledState(130, 8);
                    }
                }
            }
        } else {
            mgr.setEnabledState(301, -9);
            mgr.setEnabledState(831, -9);

            mgr.setEnabledState(130, -9);

            mgr.setEnabledState(1144, -9);
            mgr.setEnabledState(303, 8);
            mgr.setSelectedFlag(303, false);
        }

        // App type 2 is handled last, so its settings for 515, 136, 261 and 300 follow the ones
        // made above. With fill mode 0, 136 and 261 get -9 here.
        if (ac.getAppType() == 2) {
            mgr.setSelectedFlag(515, false);
            mgr.setEnabledState(515, 8);
            mgr.setEnabledState(973, 8);
            mgr.setSelectedFlag(973, false);
            if (fillmode == 0) {
                mgr.setEnabledState(136, -9);
                mgr.setEnabledState(261, -9);
                mgr.setEnabledState(300, 8);
            } else {
                mgr.setEnabledState(136, 8);
                mgr.setEnabledState(261, 8);
            }
        }
        // Every app type other than 1 gets 571 set to 8.
        if (ac.getAppType() != 1) {
            mgr.setEnabledState(571, 8);
        }

    }

	/**
	 * Applies a number format to the selected axis or data label.
	 * action: 0 currency, 1 percent, 2 thousands separator, 3 more decimals, 4 fewer decimals.
	 */
	public static void applyNumberFormat(ChartControl control, int action, int currency)
	{
		String format = null;
		int formatType = 0;
		// Fill modes 6, 5, 20, 19 and 33 address axes, with axis indexes 0, 1, 2, 3 and 4. Modes
		// 32, 17 and 18 address label, series and point records. The read and write blocks below
		// test these modes in the same order.
		int fillMode = control.getFillMode();
		if (action == 0)
		{
			int defaultType = control.getSurface().getOptions().getCurrencyType();
			String defaultCode = control.getSurface().getOptions().getCurrencyCode();
			// Currency 8 keeps the surface's default type and code. Any other value forces type 3.
			// A value with no case, such as 7 or anything above 10, keeps the default code but
			// still gets type 3.
			if (currency != 8)
			{
				defaultType = 3;
				switch (currency)
				{
					case 0:
						defaultCode = "_ [$\uffe5-804]* #,##0.00_ ;_ [$\uffe5-804]* -#,##0.00_ ;_ [$\uffe5-804]* \"-\"??_ ;_ @_ ";
						break;
					case 1:
						defaultCode = "_-[$NT$-404]* #,##0.00_-;-[$NT$-404]* #,##0.00_-;_-[$NT$-404]* \"-\"??_-;_-@_-";
						break;
					case 2:
						defaultCode = "_-[$$-409]* #,##0.00_ ;_-[$$-409]* -#,##0.00 ;_-[$$-409]* \"-\"??_ ;_-@_ ";
						break;
					case 3:
						defaultCode = "_-[$\u00a5-411]* #,##0.00_-;-[$\u00a5-411]* #,##0.00_-;_-[$\u00a5-411]* \"-\"??_-;_-@_-";
						break;
					case 4:
						defaultCode = "_ [$SFr.-100C] * #,##0.00_ ;_ [$SFr.-100C] * -#,##0.00_ ;_ [$SFr.-100C] * \"-\"??_ ;_ @_ ";
						break;
					case 5:
						defaultCode = "_-[$\u00a3-809]* #,##0.00_-;-[$\u00a3-809]* #,##0.00_-;_-[$\u00a3-809]* \"-\"??_-;_-@_-";
						break;
					case 6:
						defaultCode = "_ [$\u20ac-2] * #,##0.00_ ;_ [$\u20ac-2] * -#,##0.00_ ;_ [$\u20ac-2] * \"-\"??_ ;_ @_ ";
						break;
					case 9:
						defaultCode = "_-[$\u00a5-804]* #,##0.00_-;-[$\u00a5-804]* #,##0.00_-;_-[$\u00a5-804]* \"-\"??_-;_-@_-";
						break;
					case 10:
						defaultCode = "_ * #,##0.00  [$\u20ac-1]_-;_ * #,##0.00  [$\u20ac-1]-;_ * \"-\"??[$\u20ac-1]_- ;_ @_";
						break;
					default:
						break;
				}
			}
			formatType = defaultType;
			format = defaultCode;
		}
		else if (action == 1)
		{
			format = "0%";
			formatType = 6;
		}
		else if (action == 2)
		{
			formatType = 3;
			format = "_ * #,##0.00_ ;_ * -#,##0.00_ ;_ * \"-\"??_ ;_ @_ ";
		}
		else if (action == 3)
		{
			String sampleText = null;
			String formatCode = null;
			int currentType = 0;
			if (fillMode != 6 && fillMode != 5 && fillMode != 20 && fillMode != 19 && fillMode != 33)
			{
				if (fillMode == 32)
				{
					int handle = control.getHandleSize();
					// The handle packs a 1-based series in its high 16 bits and a 1-based item in
					// its low 16 bits. This repacks both as 0-based, so 0x00020003 becomes
					// 0x00010002.
					int record = CommonKit.read(control.document, control.chartIndex, 851968,
							((handle >> 16) - 1 << 16) + ((handle & 0xffff) - 1), 25);
					currentType = CommonKit.read(control.document, 268435485, record, -260);
					formatCode = CommonKit.getAttrString(control.document, 268435485, record, 124);
					sampleText = formatCellValue(control);
				}
				else if (fillMode == 17)
				{
					// Only the series half of the handle is used here, converted to 0-based.
					int seriesIndex = (control.getHandleSize() >> 16) - 1;
					int record = CommonKit.read(control.document, control.chartIndex, 655360, seriesIndex, 25);
					currentType = CommonKit.read(control.document, 268435485, record, -260);
					formatCode = CommonKit.getAttrString(control.document, 268435485, record, 124);
					sampleText = formatCellValue(control);
					// When there is no series record, the cached type and code are used instead.
					if (record == -1)
					{
						currentType = numFormatLastId;
						formatCode = numFormatLastFormat;
					}
				}
				else if (fillMode == 18)
				{
					int handle = control.getHandleSize();
					int record = CommonKit.read(control.document, control.chartIndex, 327680,
							((handle >> 16) - 1 << 16) + ((handle & 0xffff) - 1), 25);
					currentType = CommonKit.read(control.document, 268435485, record, -260);
					formatCode = CommonKit.getAttrString(control.document, 268435485, record, 124);
					sampleText = formatCellValue(control);
					if (record == -1)
					{
						currentType = numFormatLastId;
						formatCode = numFormatLastFormat;
					}
				}
			}
			else
			{
				Object axisSource = null;
				int axisIndex;
				ChartAxis axis;
				if (fillMode == 6)
				{
					axisIndex = 0;
					axis = control.getAuxHandles().getCategoryAxis(0);
				}
				else if (fillMode == 5)
				{
					axisIndex = 1;
					axis = control.getAuxHandles().getAxis(0);
				}
				else if (fillMode == 20)
				{
					axisIndex = 2;
					axis = control.getAuxHandles().getCategoryAxis(1);
				}
				else if (fillMode == 33)
				{
					axisIndex = 4;
					axis = control.getAuxHandles().getZAxis(0);
				}
				else
				{
					axisIndex = 3;
					axis = control.getAuxHandles().getAxis(1);
				}
				int record = CommonKit.read(control.document, control.chartIndex, 131072, axisIndex, 25);
				currentType = CommonKit.read(control.document, 268435485, record, -260);
				formatCode = CommonKit.getAttrString(control.document, 268435485, record, 124);
				// When no axis record exists, the format is read from the axis object itself.
				if (record == -1)
				{
					currentType = axis.getNumberFormatType();
					formatCode = axis.getNumberFormatCode();
				}
				sampleText = axis.getDisplayText();
			}
			// A series with no label text is left untouched: nothing is written and no undo step
			// is made.
			if (fillMode == 17 && sampleText == null)
			{
				return;
			}
			// Types 0 and -1 mean there is no usable stored type, so the else branch derives a
			// format from the shown text.
			if (currentType != 0 && currentType != -1)
			{
				// These types are never changed by this action. Type 11 is parsed from its code
				// and checked against the same set.
				if (currentType == 4 || currentType == 5 || currentType == 7 || currentType == 10 || currentType == 9)
				{
					return;
				}
				if (currentType == 11 && formatCode != null)
				{
					int parsedType = CellTextUtil.getFormatType(formatCode);
					if (parsedType == 4 || parsedType == 5 || parsedType == 7 || parsedType == 10 || parsedType == 9)
					{
						return;
					}
				}
				String section = formatCode;
				StringBuffer buffer = new StringBuffer();
				String[] split = CellTextUtil.splitSections(section);
				String[] sections = split == null ? new String[]{formatCode} : split;
				// add one decimal place to every section of the format code
				for (int n = 0; n < sections.length; n++)
				{
					section = sections[n];
					// Digits are searched only after the first ']', which skips a bracketed
					// prefix. Without a ']' the index is -1 and the search starts at 0.
					int indexOf = section.indexOf(93);
					// A section containing no '0', such as the text section "@", is kept as it is.
					if (section.indexOf(48, indexOf) != -1)
					{
						buffer.setLength(0);
						if (section.equals("0E+00"))
						{
							sections[n] = "0.0E+00";
						}
						else
						{
							// For example, "#,##0" gains ".0" after its zero and becomes
							// "#,##0.0", while "0.00" gains a zero after the point and becomes
							// "0.000".
							if (section.indexOf(46, indexOf) == -1)
							{
								for (; (indexOf = section.indexOf(48, indexOf)) != -1; section = section.substring(indexOf + 1,
										section.length()))
								{
									buffer = buffer.append(section.substring(0, indexOf + 1).concat(".0"));
								}
							}
							else
							{
								for (; (indexOf = section.indexOf(46, indexOf)) != -1; section = section.substring(indexOf + 1,
										section.length()))
								{
									buffer = buffer.append(section.substring(0, indexOf + 1).concat("0"));
								}
							}
							sections[n] = buffer.append(section).toString();
						}
					}
				}
				formatType = currentType;
				// Sections are joined back with ';'. Up to four sections are rebuilt.
				switch (sections.length)
				{
					case 1:
						format = sections[0];
						break;
					case 2:
						format = new StringBuilder(String.valueOf(sections[0])).append(";").append(sections[1]).toString();
						break;
					case 3:
						format = new StringBuilder(String.valueOf(sections[0])).append(";").append(sections[1]).append(";")
								.append(sections[2]).toString();
						break;
					case 4:
						format = new StringBuilder(String.valueOf(sections[0])).append(";").append(sections[1]).append(";")
								.append(sections[2]).append(";").append(sections[3]).toString();
						break;
					default:
						format = section;
						break;
				}
			}
			else
			{
				// no stored format: derive one from the displayed text
				StringBuffer buffer = new StringBuffer("0.0");
				formatType = 1;
				// For example, with "12.345" the value of decimals is 4 because the point is
				// counted. Three zeros follow "0.0", giving "0.0000_ ", one place more than shown.
				// The cap of 10 limits the result to 10 places.
				if (sampleText != null)
				{
					sampleText = sampleText.trim();
				}
				// For scientific text, "1.23E+05" gives decimals 2. Two zeros go after the point
				// in "0.0E+00", making "0.000E+00".
				if (sampleText != null && sampleText.contains("E"))
				{
					buffer.setLength(0);
					buffer.append("0.0E+00");
					formatType = 8;
					if (sampleText.indexOf(46) != -1)
					{
						int decimals = sampleText.indexOf(69) - sampleText.indexOf(46) - 1;
						int count = decimals > 10 ? 10 : decimals;
						while (count-- > 0)
						{
							buffer.insert(sampleText.indexOf(46) + 1, "0");
						}
					}
					format = buffer.toString();
				}
				else
				{
					if (sampleText != null && sampleText.indexOf(46) != -1)
					{
						int decimals = sampleText.length() - sampleText.indexOf(46);
						int count = decimals > 10 ? 10 : decimals;
						for (int n = 0; n < count - 1; n++)
						{
							buffer.append("0");
						}
						buffer.append("_ ");
					}
					format = buffer.toString();
				}
			}
		}
		else if (action == 4)
		{
			String sampleText = null;
			String formatCode = null;
			int currentType = 0;
			if (fillMode != 6 && fillMode != 5 && fillMode != 20 && fillMode != 19 && fillMode != 33)
			{
				if (fillMode == 32)
				{
					int handle = control.getHandleSize();
					int record = CommonKit.read(control.document, control.chartIndex, 851968,
							((handle >> 16) - 1 << 16) + ((handle & 0xffff) - 1), 25);
					currentType = CommonKit.read(control.document, 268435485, record, -260);
					formatCode = CommonKit.getAttrString(control.document, 268435485, record, 124);
					sampleText = formatCellValue(control);
				}
				else if (fillMode == 17)
				{
					int seriesIndex = (control.getHandleSize() >> 16) - 1;
					int record = CommonKit.read(control.document, control.chartIndex, 655360, seriesIndex, 25);
					currentType = CommonKit.read(control.document, 268435485, record, -260);
					formatCode = CommonKit.getAttrString(control.document, 268435485, record, 124);
					sampleText = formatCellValue(control);
					if (record == -1)
					{
						currentType = numFormatLastId;
						formatCode = numFormatLastFormat;
					}
				}
				else if (fillMode == 18)
				{
					int handle = control.getHandleSize();
					int record = CommonKit.read(control.document, control.chartIndex, 327680,
							((handle >> 16) - 1 << 16) + ((handle & 0xffff) - 1), 25);
					currentType = CommonKit.read(control.document, 268435485, record, -260);
					formatCode = CommonKit.getAttrString(control.document, 268435485, record, 124);
					sampleText = formatCellValue(control);
					if (record == -1)
					{
						currentType = numFormatLastId;
						formatCode = numFormatLastFormat;
					}
				}
			}
			else
			{
				Object axisSource = null;
				int axisIndex;
				ChartAxis axis;
				if (fillMode == 6)
				{
					axisIndex = 0;
					axis = control.getAuxHandles().getCategoryAxis(0);
				}
				else if (fillMode == 5)
				{
					axisIndex = 1;
					axis = control.getAuxHandles().getAxis(0);
				}
				else if (fillMode == 20)
				{
					axisIndex = 2;
					axis = control.getAuxHandles().getCategoryAxis(1);
				}
				else if (fillMode == 33)
				{
					axisIndex = 4;
					axis = control.getAuxHandles().getZAxis(0);
				}
				else
				{
					axisIndex = 3;
					axis = control.getAuxHandles().getAxis(1);
				}
				int record = CommonKit.read(control.document, control.chartIndex, 131072, axisIndex, 25);
				currentType = CommonKit.read(control.document, 268435485, record, -260);
				formatCode = CommonKit.getAttrString(control.document, 268435485, record, 124);
				if (record == -1)
				{
					currentType = axis.getNumberFormatType();
					formatCode = axis.getNumberFormatCode();
				}
				sampleText = axis.getDisplayText();
			}
			if (fillMode == 17 && sampleText == null)
			{
				return;
			}
			StringBuffer buffer = new StringBuffer();
			if (formatCode != null)
			{
				if (currentType == 4 || currentType == 5 || currentType == 7 || currentType == 10 || currentType == 9)
				{
					return;
				}
				if (currentType == 11)
				{
					int parsedType = CellTextUtil.getFormatType(formatCode);
					if (parsedType == 4 || parsedType == 5 || parsedType == 7 || parsedType == 10 || parsedType == 9)
					{
						return;
					}
				}
				// A code with no ".0" has no decimal to drop, so the action ends without writing
				// anything.
				if (formatCode.indexOf(".0") == -1)
				{
					return;
				}
				String[] split = CellTextUtil.splitSections(formatCode);
				String[] sections = split == null ? new String[]{formatCode} : split;
				// remove one decimal place from every section of the format code
				for (int n = 0; n < sections.length; n++)
				{
					String section = sections[n];
					int indexOf;
					// Only a '.' after the first ']' counts as a decimal point.
					if ((indexOf = section.indexOf(46, section.indexOf(93))) != -1)
					{
						// The scientific code with one decimal loses its point and becomes
						// "0E+00", and its type changes to 11.
						if (indexOf == 1 && section.equals("0.0E+00"))
						{
							sections[n] = "0E+00";
							currentType = 11;
							break;
						}
						buffer.setLength(0);
						// With a single decimal place the point goes too, so "0.0" becomes "0".
						// With more places one zero after the point is dropped, so "#,##0.00"
						// becomes "#,##0.0".
						if (section.indexOf(".0") != -1 && section.indexOf(".00") == -1)
						{
							for (; section.indexOf(".0") != -1; section = section.substring(indexOf + 2, section.length()))
							{
								buffer = buffer.append(section.substring(0, indexOf));
							}
						}
						else
						{
							for (; section.indexOf(".0") != -1; section = section.substring(indexOf + 2, section.length()))
							{
								buffer = buffer.append(section.substring(0, indexOf + 1));
							}
						}
						sections[n] = buffer.append(section).toString();
					}
				}
				formatType = currentType;
				switch (sections.length)
				{
					case 1:
						format = sections[0];
						break;
					case 2:
						format = new StringBuilder(String.valueOf(sections[0])).append(";").append(sections[1]).toString();
						break;
					case 3:
						format = new StringBuilder(String.valueOf(sections[0])).append(";").append(sections[1]).append(";")
								.append(sections[2]).toString();
						break;
					case 4:
						format = new StringBuilder(String.valueOf(sections[0])).append(";").append(sections[1]).append(";")
								.append(sections[2]).append(";").append(sections[3]).toString();
						break;
					default:
						break;
				}
			}
			else
			{
				// no stored format: derive one from the displayed text
				formatType = 1;
				if (sampleText != null)
				{
					sampleText = sampleText.trim();
				}
				// Plain text without a point has no decimals to remove.
				if (sampleText == null || sampleText.indexOf(46) == -1)
				{
					return;
				}
				if (sampleText.contains("E"))
				{
					// Here decimals counts the digits between the point and the 'E'. A count of 3,
					// as in "1.234E+05", gives "0.00E+00". A count of 2 gives "0.0E+00", and a
					// count of 1 gives "0E+00".
					int decimals = sampleText.indexOf(69) - sampleText.indexOf(46) - 1;
					int count = decimals > 10 ? 10 : decimals;
					if (count == 1)
					{
						buffer.append("0E+00");
					}
					else if (count != 2)
					{
						buffer.append("0.0E+00");
						int insertAt = sampleText.indexOf(46) + 1;
						int extra = count - 2;
						while (extra-- > 0)
						{
							// insert(int, int) inserts the digit 0 as text.
							buffer.insert(insertAt, 0);
						}
					}
					else
					{
						buffer.append("0.0E+00");
					}
				}
				else
				{
					if (sampleText.indexOf(46) == -1)
					{
						return;
					}
					// The point is included in decimals. So "12.345" gives 4 and becomes "0.00_ ",
					// and "1.5" gives 2 and becomes "0_ ".
					int decimals = sampleText.length() - sampleText.indexOf(46);
					int count = decimals > 10 ? 10 : decimals;
					if (count != 2)
					{
						buffer.append("0.");
						for (int n = 0; n < count - 2; n++)
						{
							buffer.append("0");
						}
						buffer.append("_ ");
					}
					else
					{
						buffer.append("0_ ");
					}
				}
				format = buffer.toString();
			}
		}
		String undoName = null;
		ChartEditAction editAction = null;
		if (fillMode != 6 && fillMode != 5 && fillMode != 20 && fillMode != 19 && fillMode != 33)
		{
			if (fillMode == 32)
			{
				undoName = "\u6570\u636e\u6807\u7b7e\u683c\u5f0f";
				editAction = ChartActions.createEditAction(control);
				int handle = control.getHandleSize();
				int labelIndex = ((handle >> 16) - 1 << 16) + ((handle & 0xffff) - 1);
				int record = CommonKit.read(control.document, control.chartIndex, 851968, labelIndex, 25);
				// The type is written first, and the code is written onto the record that write
				// returns, so both end up in one record. That record is then stored as attribute
				// 25 of the label.
				int typeRecord = CommonKit.setStyleAttr(control.document, 268435485, record, -260, formatType);
				AttrTable table = control.document.getBinder().getAttrTable();
				// Data label records are registered in the book's attribute table against this
				// document's id before being stored.
				int sharedType = table.recordEdit(268435485, -1, control.document.size(), 268435485, typeRecord,
						control.document.size());
				int codeRecord = CommonKit.setStringAttribute(control.document, 268435485, sharedType, 124, format);
				int sharedCode = table.recordEdit(268435485, -1, control.document.size(), 268435485, codeRecord,
						control.document.size());
				CommonKit.setSubValue(control.document, control.chartIndex, 851968, labelIndex, 25, sharedCode);
				int flags = CommonKit.setBit(
						CommonKit.read(control.document, control.chartIndex, 851968, labelIndex, -172), false, 1);
				CommonKit.setSubValue(control.document, control.chartIndex, 851968, labelIndex, -172, flags);
			}
			else if (fillMode == 17)
			{
				undoName = "\u6570\u636e\u6807\u7b7e\u683c\u5f0f";
				editAction = ChartActions.createEditAction(control);
				int seriesIndex = (control.getHandleSize() >> 16) - 1;
				int record = CommonKit.read(control.document, control.chartIndex, 655360, seriesIndex, 25);
				int typeRecord = CommonKit.setStyleAttr(control.document, 268435485, record, -260, formatType);
				// The code is chained onto the record returned by the type write, as with data
				// labels.
				int codeRecord = CommonKit.setStringAttribute(control.document, 268435485, typeRecord, 124, format);
				CommonKit.setSubValue(control.document, control.chartIndex, 655360, seriesIndex, 25, codeRecord);
				// points of the series drop their own formats
				int[] points = ChartUtil.getIdsByLevel(control.document, control.chartIndex, seriesIndex);
				if (points != null)
				{
					int length = points.length;
					for (int n = 0; n < length; n++)
					{
						// Attributes 25 and -177 are reset on every point of the series before the
						// series-level marker -175 is set to 0.
						ChartUtil.applyTypedAction(control.document, control.chartIndex, 327680, points[n], -1, 25, true);
						ChartUtil.applyTypedAction(control.document, control.chartIndex, 327680, points[n], -1, -177, true);
					}
				}
				CommonKit.setSubValue(control.document, control.chartIndex, 655360, seriesIndex, -175, 0);
			}
			else if (fillMode == 18)
			{
				undoName = "\u6570\u636e\u6807\u7b7e\u683c\u5f0f";
				editAction = ChartActions.createEditAction(control);
				int handle = control.getHandleSize();
				int pointIndex = ((handle >> 16) - 1 << 16) + ((handle & 0xffff) - 1);
				int record = CommonKit.read(control.document, control.chartIndex, 327680, pointIndex, 25);
				int typeRecord = CommonKit.setStyleAttr(control.document, 268435485, record, -260, formatType);
				int codeRecord = CommonKit.setStringAttribute(control.document, 268435485, typeRecord, 124, format);
				CommonKit.setSubValue(control.document, control.chartIndex, 327680, pointIndex, 25, codeRecord);
				CommonKit.setSubValue(control.document, control.chartIndex, 327680, pointIndex, -177, 0);
			}
		}
		else
		{
			undoName = ChartDialogLabels.chartFormatLabels[3];
			editAction = ChartActions.createEditAction(control);
			int axisIndex;
			if (fillMode == 6)
			{
				axisIndex = 0;
			}
			else if (fillMode == 5)
			{
				axisIndex = 1;
			}
			else if (fillMode == 20)
			{
				axisIndex = 2;
			}
			else if (fillMode == 33)
			{
				axisIndex = 4;
			}
			else
			{
				axisIndex = 3;
			}
			int record = CommonKit.read(control.document, control.chartIndex, 131072, axisIndex, 25);
			int typeRecord = CommonKit.setStyleAttr(control.document, 268435485, record, -260, formatType);
			int codeRecord = CommonKit.setStringAttribute(control.document, 268435485, typeRecord, 124, format);
			CommonKit.setSubValue(control.document, control.chartIndex, 131072, axisIndex, 25, codeRecord);
			// Besides the new format record, bit 4 of axis attribute -190 is cleared.
			int flags = CommonKit.setBit(
					CommonKit.read(control.document, control.chartIndex, 131072, axisIndex, -190), false, 4);
			CommonKit.setSubValue(control.document, control.chartIndex, 131072, axisIndex, -190, flags);
		}
		SpreadsheetView view = control.document.getBinder().getActiveSheet();
		// A chart held by an ObjectMediatorHub that is not detached commits through ChartHelper.
		// Any other chart goes through the formula path at the sheet's selected cell.
		if (control.getParent() instanceof ObjectMediatorHub && !control.isActive())
		{
			ChartHelper.commitChartEdit(control.getSurface(), control.getOwnerObject(), editAction, undoName);
		}
		else
		{
			SheetFormulaUtil.applyFormula(control.getSurface(), editAction, undoName, view.getPath(),
					view.getSelectedIndices(), true, true, true);
		}
		// After the commit the chart is marked modified, reset and repacked before the command
		// runs and the repaints happen.
		CommonKit.setModified(control.document, control.chartIndex, true);
		control.resetState();
		control.setSnapping(true);
		control.pack();
		executeCommand(control);
		// Task panel 67 is rebuilt only when it is an ObjectTaskPane.
		ITaskPanel panel = control.getSurface().getTaskPaneManager().getTaskPanel(67);
		if (panel != null && panel instanceof ObjectTaskPane)
		{
			((ObjectTaskPane) panel).rebuildPanels();
		}
		control.repaint();
		ChartHelper.repaintCharts(control.getSurface(), view, false);
		control.document.getBinder().fireDocumentChanged();
	}

	/**
	 * Returns an editable style set for the given record. The array is cloned, so changes to the
	 * set do not reach the table's stored array. A missing record gives an empty set.
	 */
	private static AttributeSet2 readStyleCopy(int index, AttrTable at)
	{
		short[] attrs = at.getAttrs(268435470, index);
		AttributeSet2 set;
		if (attrs == null)
		{
			set = new AttributeSet2();
		}
		else
		{
			short[] copy = attrs.clone();
			set = new AttributeSet2(copy);
		}
		return set;
	}

	/**
	 * Finds or adds the set's attributes in the table, registers that record for the given index,
	 * and returns the registered record index.
	 */
	public static int findRecordIndex(AttributeSet2 set, AttrTable at, int index)
	{
		return at.recordEdit(268435470, -1, index, 268435470, at.addAttrs(set.getRawAttributes(null), 268435470), index);
	}

	/**
	 * Each wrapper passes one value to applyFormat and fills the other parameters with -1.0F, -1,
	 * false or null.
	 */
	public static void applyFormatText(ChartControl control, String text, int mode)
	{
		applyFormat(control, text, -1.0F, false, -1, null, mode);
	}

	public static void applyFormatSize(ChartControl control, float size, int mode)
	{
		applyFormat(control, null, size, false, -1, null, mode);
	}

	public static void applyFormatFlag(ChartControl control, boolean flag, int mode)
	{
		applyFormat(control, null, -1.0F, flag, -1, null, mode);
	}

	public static void applyFormatColor(ChartControl control, int index, Color color, int mode)
	{
		applyFormat(control, null, -1.0F, false, index, color, mode);
	}

	public static void applyFormatIndex(ChartControl control, int index, int mode)
	{
		applyFormat(control, null, -1.0F, false, index, null, mode);
	}

    /**
     * Branches on the selected object's type. Each branch reads a style copy, changes it and
     * stores the resulting record index back under key 10. A lookup result of -1 means the element
     * has no style of its own, so the branch falls back to another style or creates a default one.
     */
    public static void applyFormat(ChartControl obj, String fontName, float fontSize, boolean apply, int value, Color color, int editMode) {
        String editName = null;
        // The edit is created before any style is touched and is registered only after every write
        // below, so one undo step covers the whole change.
        ChartEditAction edit = ChartActions.createEditActionWith(obj, false);
        int objType = obj.getObjectType();
        // The shared static helper is bound to this book's attribute table on every call, before
        // any style is read.
        cachedHelper.setAttrTable(obj.document.getBinder().getAttrTable());
        if (objType == 0) {
            editName = ChartDialogLabels.chartFormatLabels[0];
            // A missing style (-1) gets a default created at scale 1.0 so there is always
            // something to copy.
            int styleIndex = CommonKit.read(obj.document, obj.chartIndex, 196608, 10);
            if (styleIndex == -1) {
                styleIndex = obj.computeLength(true, 1.0F, true, objType);
            }
            AttrTable attr = obj.document.getBinder().getAttrTable();
            AttributeSet2 attrs = readStyleCopy(styleIndex, attr);
            applyStyleChange(obj.getSurface(), attrs, fontName, fontSize, apply, value, color, editMode);
            // The change goes into a copy read from the table. The record index found for the
            // changed copy replaces the old index instead of the record being edited in place.
            int recordIndex = findRecordIndex(attrs, attr, obj.document.size());
            CommonKit.setAttribute(obj.document, obj.chartIndex, 196608, 10, recordIndex);
            // The door object is released with the new record index only in this chart-area
            // branch, and only after the index has been stored.
            releaseDoorObject(obj, recordIndex);
            // Series are restyled along with the chart area only when the chart kind is 3.
            if (obj.getOriginX() == 3) {
                int[] seriesIds = ChartUtil.getItemIds(obj.document, obj.chartIndex);
                if (seriesIds != null) {
                    for (int index = 0; index < seriesIds.length; index++) {
                        AttrTable seriesAttr = obj.document.getBinder().getAttrTable();
                        int seriesStyle = CommonKit.read(obj.document, obj.chartIndex, 655360, seriesIds[index], 10);
                        int elementKind = 17;
                        if (seriesStyle == -1) {
                            int chartStyle = CommonKit.getChartStyle(obj.document, obj.chartIndex);
                            // series without a style of their own are skipped for these chart styles
                            if (chartStyle == 234 || chartStyle == 259 || chartStyle == 263 || chartStyle == 284) {
                                continue;
                            }
                            int baseStyle;
                            // A positive chart style supplies line and fill bits for element kind
                            // 17. Otherwise the book default is the base.
                            if (chartStyle > 0) {
                                baseStyle = CommonKit.findColorStyle(obj.document, BitFields.getBorderColor(chartStyle, elementKind), BitFields.getWidthCode(chartStyle, elementKind), BitFields.getFillColor(chartStyle, elementKind),
                                        BitFields.getLineStyle(chartStyle, elementKind));
                            } else {
                                baseStyle = CommonKit.getDefaultAttr(obj.document);
                            }
                            // Scale mode 0 always uses a factor of 1.0. Any other mode scales the
                            // base style by the chart's own scale.
                            if (obj.getScaleMode() == 0) {
                                seriesStyle = scaledStyleIndex(obj, 1.0, baseStyle, elementKind);
                            } else {
                                seriesStyle = scaledStyleIndex(obj, obj.getScale() * 1.0F, baseStyle, elementKind);
                            }
                        }
                        AttributeSet2 seriesAttrs = readStyleCopy(seriesStyle, seriesAttr);
                        applyStyleChange(obj.getSurface(), seriesAttrs, fontName, fontSize, apply, value, color, editMode);
                        int seriesRecord = findRecordIndex(seriesAttrs, seriesAttr, obj.document.size());
                        CommonKit.setSubValue(obj.document, obj.chartIndex, 655360, seriesIds[index], 10, seriesRecord);
                    }
                }
            }
            // The chart title is restyled only when it exists and is visible. It uses element kind
            // 7 for its base style in the same way the series use 17.
            if (obj.getOwner() != null && obj.getOwner().isVisible()) {
                AttrTable titleAttr = obj.document.getBinder().getAttrTable();
                int titleStyle = CommonKit.read(obj.document, obj.chartIndex, 786432, 0, 10);
                int titleType = objType;
                int elementKind = 7;
                if (titleStyle == -1) {
                    int chartStyle = CommonKit.getChartStyle(obj.document, obj.chartIndex);
                    int baseStyle;
                    if (chartStyle > 0) {
                        baseStyle = CommonKit.findColorStyle(obj.document, BitFields.getBorderColor(chartStyle, elementKind), BitFields.getWidthCode(chartStyle, elementKind), BitFields.getFillColor(chartStyle, elementKind), BitFields.getLineStyle(chartStyle, elementKind));
                    } else {
                        baseStyle = CommonKit.getDefaultAttr(obj.document);
                    }
                    if (obj.getScaleMode() == 0) {
                        titleStyle = scaledStyleIndex(obj, 1.0, baseStyle, elementKind);
                    } else {
                        titleStyle = scaledStyleIndex(obj, obj.getScale() * 1.0F, baseStyle, elementKind);
                    }
                }
                AttributeSet2 titleAttrs = readStyleCopy(titleStyle, titleAttr);
                applyStyleChange(obj.getSurface(), titleAttrs, fontName, fontSize, apply, value, color, editMode);
                int titleRecord = findRecordIndex(titleAttrs, titleAttr, obj.document.size());
                CommonKit.setSubValue(obj.document, obj.chartIndex, 786432, 0, 10, titleRecord);
            }
        } else if (objType == 2) {
            editName = ChartDialogLabels.chartFormatLabels[4];
            int styleIndex = CommonKit.read(obj.document, obj.chartIndex, 458752, 10);
            if (styleIndex == -1) {
                styleIndex = obj.computeLength(true, 1.0F, true, objType);
            }
            AttrTable attr = obj.document.getBinder().getAttrTable();
            AttributeSet2 attrs = readStyleCopy(styleIndex, attr);
            applyStyleChange(obj.getSurface(), attrs, fontName, fontSize, apply, value, color, editMode);
            int recordIndex = findRecordIndex(attrs, attr, obj.document.size());
            CommonKit.setAttribute(obj.document, obj.chartIndex, 458752, 10, recordIndex);
            int[] entryIds = ChartUtil.getCodeIds(obj.document, obj.chartIndex);
            if (entryIds != null) {
                for (int index = 0; index < entryIds.length; index++) {
                    // Entry styles are read straight from their stored index, without a default
                    // fallback, and each is rewritten under its own id.
                    AttributeSet2 entryAttrs = readStyleCopy(CommonKit.read(obj.document, obj.chartIndex, 524288, entryIds[index], 10), attr);
                    applyStyleChange(obj.getSurface(), entryAttrs, fontName, fontSize, apply, value, color, editMode);
                    int entryRecord = findRecordIndex(entryAttrs, attr, obj.document.size());
                    CommonKit.setSubValue(obj.document, obj.chartIndex, 524288, entryIds[index], 10, entryRecord);
                }
            }
        } else if (objType == 3) {
            int entryId = obj.getSelectedIndex();
            editName = "图例项格式";
            int entryStyle = CommonKit.read(obj.document, obj.chartIndex, 524288, entryId, 10);
            // An entry without its own style starts from the legend's style. The result is still
            // written to the entry, so the legend itself stays unchanged.
            int styleIndex = entryStyle == -1 ? CommonKit.read(obj.document, obj.chartIndex, 458752, 10) : entryStyle;
            if (styleIndex == -1) {
                styleIndex = obj.computeLength(true, 1.0F, true, objType);
            }
            AttrTable attr = obj.document.getBinder().getAttrTable();
            AttributeSet2 attrs = readStyleCopy(styleIndex, attr);
            applyStyleChange(obj.getSurface(), attrs, fontName, fontSize, apply, value, color, editMode);
            int recordIndex = findRecordIndex(attrs, attr, obj.document.size());
            CommonKit.setSubValue(obj.document, obj.chartIndex, 524288, entryId, 10, recordIndex);
        } else if (objType != 6 && objType != 5 && objType != 20 && objType != 19 && objType != 33) {
            if (objType == 12) {
                editName = "数据表格式";
                int styleIndex = CommonKit.read(obj.document, obj.chartIndex, 393216, 10);
                if (styleIndex == -1) {
                    styleIndex = obj.computeLength(true, 1.0F, true, objType);
                }
                AttrTable attr = obj.document.getBinder().getAttrTable();
                AttributeSet2 attrs = readStyleCopy(styleIndex, attr);
                applyStyleChange(obj.getSurface(), attrs, fontName, fontSize, apply, value, color, editMode);
                int recordIndex = findRecordIndex(attrs, attr, obj.document.size());
                CommonKit.setAttribute(obj.document, obj.chartIndex, 393216, 10, recordIndex);
            } else if (objType != 7 && objType != 9 && objType != 8 && objType != 15 && objType != 16 && objType != 24 && objType != 25 && objType != 22
                    && objType != 23 && objType != 34) {
                if (objType == 32) {
                    editName = "数据标签格式";
                    int selection = obj.getSelectedIndex();
                    // The selection packs two 1-based values, one in the high 16 bits and one in
                    // the low 16 bits. Shift binds looser than minus, so this is ((high - 1) <<
                    // 16) + (low - 1). For example, selection 0x00020003 gives (1 << 16) + 2 =
                    // 65538.
                    int labelId = ((selection >> 16) - 1 << 16) + ((selection & 0xffff) - 1);
                    // Modes 6 and 7 only write attribute 26 (-259 or -258) and restyle a matching
                    // door object. They never touch the style table.
                    if (editMode == 6) {
                        CommonKit.setSubAttr(obj.document, obj.chartIndex, 851968, labelId, 26, -259, value);
                        DoorObject door = ChartUtil.getObject(obj.document, obj.chartIndex, 851968, labelId);
                        // Only a door object of type 3670016 is cast to JalsaLioData and restyled
                        // directly. Modes 6 and 7 pass 1 and 2 to applyStyleOp, and every other
                        // mode passes 0.
                        if (door != null && door.getDoorsObjectType() == 3670016) {
                            AttributeSet2 attrs = new AttributeSet2();
                            applyStyleChange(obj.getSurface(), attrs, fontName, fontSize, apply, value, color, editMode);
                            EditorHelper.applyStyleOp((JalsaLioData) door, attrs, 1);
                        }
                    } else if (editMode == 7) {
                        CommonKit.setSubAttr(obj.document, obj.chartIndex, 851968, labelId, 26, -258, value);
                        DoorObject door = ChartUtil.getObject(obj.document, obj.chartIndex, 851968, labelId);
                        if (door != null && door.getDoorsObjectType() == 3670016) {
                            AttributeSet2 attrs = new AttributeSet2();
                            applyStyleChange(obj.getSurface(), attrs, fontName, fontSize, apply, value, color, editMode);
                            EditorHelper.applyStyleOp((JalsaLioData) door, attrs, 2);
                        }
                    } else {
                        DoorObject door = ChartUtil.getObject(obj.document, obj.chartIndex, 851968, labelId);
                        if (door != null && door.getDoorsObjectType() == 3670016) {
                            AttributeSet2 attrs = new AttributeSet2();
                            applyStyleChange(obj.getSurface(), attrs, fontName, fontSize, apply, value, color, editMode);
                            EditorHelper.applyStyleOp((JalsaLioData) door, attrs, 0);
                        } else {
                            int styleIndex = CommonKit.read(obj.document, obj.chartIndex, 851968, labelId, 10);
                            if (styleIndex == -1) {
                                styleIndex = obj.computeLength(true, 1.0F, true, objType);
                            }
                            AttrTable attr = obj.document.getBinder().getAttrTable();
                            AttributeSet2 attrs = readStyleCopy(styleIndex, attr);
                            applyStyleChange(obj.getSurface(), attrs, fontName, fontSize, apply, value, color, editMode);
                            int recordIndex = findRecordIndex(attrs, attr, obj.document.size());
                            // The object is reset with the new record before the index is stored,
                            // keeping the same order as the title branch.
                            resetObject(obj, 851968, recordIndex, labelId);
                            CommonKit.setSubValue(obj.document, obj.chartIndex, 851968, labelId, 10, recordIndex);
                        }
                    }
                } else if (objType == 17 || objType == 18) {
                    editName = "数据标签格式";
                    int selection = obj.getSelectedIndex();
                    if (editMode == 6) {
                        if (objType == 17) {
                            CommonKit.setSubAttr(obj.document, obj.chartIndex, 655360, (selection >> 16) - 1, 26, -259, value);
                            applyItemFlags(obj, true);
                        } else {
                            int seriesPart = (selection >> 16) - 1 << 16;
                            int pointPart = (selection & 0xffff) - 1;
                            CommonKit.setSubAttr(obj.document, obj.chartIndex, 327680, seriesPart + pointPart, 26, -259, value);
                            DoorObject door = ChartUtil.getObject(obj.document, obj.chartIndex, 327680, seriesPart + pointPart);
                            if (door != null && door.getDoorsObjectType() == 3670016) {
                                AttributeSet2 attrs = new AttributeSet2();
                                applyStyleChange(obj.getSurface(), attrs, fontName, fontSize, apply, value, color, editMode);
                                EditorHelper.applyStyleOp((JalsaLioData) door, attrs, 1);
                            }
                        }
                    } else if (editMode == 7) {
                        if (objType == 17) {
                            CommonKit.setSubAttr(obj.document, obj.chartIndex, 655360, (selection >> 16) - 1, 26, -258, value);
                            applyItemFlags(obj, false);
                        } else {
                            int seriesPart = (selection >> 16) - 1 << 16;
                            int pointPart = (selection & 0xffff) - 1;
                            CommonKit.setSubAttr(obj.document, obj.chartIndex, 327680, seriesPart + pointPart, 26, -258, value);
                            DoorObject door = ChartUtil.getObject(obj.document, obj.chartIndex, 327680, seriesPart + pointPart);
                            if (door != null && door.getDoorsObjectType() == 3670016) {
                                AttributeSet2 attrs = new AttributeSet2();
                                applyStyleChange(obj.getSurface(), attrs, fontName, fontSize, apply, value, color, editMode);
                                EditorHelper.applyStyleOp((JalsaLioData) door, attrs, 2);
                            }
                        }
                    } else if (objType == 17) {
                        int seriesIndex = (selection >> 16) - 1;
                        int styleIndex = CommonKit.read(obj.document, obj.chartIndex, 655360, seriesIndex, 10);
                        if (styleIndex == -1) {
                            styleIndex = obj.computeLength(true, 1.0F, true, objType);
                        }
                        AttrTable attr = obj.document.getBinder().getAttrTable();
                        AttributeSet2 attrs = readStyleCopy(styleIndex, attr);
                        applyStyleChange(obj.getSurface(), attrs, fontName, fontSize, apply, value, color, editMode);
                        int recordIndex = findRecordIndex(attrs, attr, obj.document.size());
                        CommonKit.setSubValue(obj.document, obj.chartIndex, 655360, seriesIndex, 10, recordIndex);
                        // Uses the same 0-based series index that the series style was just stored
                        // under.
                        int[] pointIds = ChartUtil.getIdsByLevel(obj.document, obj.chartIndex, (selection >> 16) - 1);
                        if (pointIds != null) {
                            int length = pointIds.length;
                            for (int index = 0; index < length; index++) {
                                DoorObject door = ChartUtil.getObject(obj.document, obj.chartIndex, 327680, pointIds[index]);
                                if (door != null && door.getDoorsObjectType() == 3670016) {
                                    AttributeSet2 pointAttrs = new AttributeSet2();
                                    applyStyleChange(obj.getSurface(), pointAttrs, fontName, fontSize, apply, value, color, editMode);
                                    EditorHelper.applyStyleOp((JalsaLioData) door, pointAttrs, 0);
                                } else {
                                    resetPointObject(obj, pointIds[index]);
                                    // Writes -1 under key 10, which is the value the style lookups
                                    // in this method treat as having no own style.
                                    ChartUtil.applyTypedAction(obj.document, obj.chartIndex, 327680, pointIds[index], -1, 10, true);
                                }
                            }
                        }
                    } else {
                        int pointId = ((selection >> 16) - 1 << 16) + ((selection & 0xffff) - 1);
                        DoorObject door = ChartUtil.getObject(obj.document, obj.chartIndex, 327680, pointId);
                        if (door != null && door.getDoorsObjectType() == 3670016) {
                            AttributeSet2 attrs = new AttributeSet2();
                            applyStyleChange(obj.getSurface(), attrs, fontName, fontSize, apply, value, color, editMode);
                            EditorHelper.applyStyleOp((JalsaLioData) door, attrs, 0);
                        } else {
                            int styleIndex = CommonKit.read(obj.document, obj.chartIndex, 327680, pointId, 10);
                            if (styleIndex == -1) {
                                // If the point has no style of its own, it inherits the series
                                // style. pointId >> 16 is the 0-based series index packed above.
                                styleIndex = CommonKit.read(obj.document, obj.chartIndex, 655360, pointId >> 16, 10);
                            }
                            if (styleIndex == -1) {
                                styleIndex = obj.computeLength(true, 1.0F, true, objType);
                            }
                            AttrTable attr = obj.document.getBinder().getAttrTable();
                            AttributeSet2 attrs = readStyleCopy(styleIndex, attr);
                            applyStyleChange(obj.getSurface(), attrs, fontName, fontSize, apply, value, color, editMode);
                            int recordIndex = findRecordIndex(attrs, attr, obj.document.size());
                            CommonKit.setSubValue(obj.document, obj.chartIndex, 327680, pointId, 10, recordIndex);
                        }
                    }
                }
            } else {
                int titleKind;
                if (objType == 7) {
                    editName = "图表标题格式";
                    titleKind = 0;
                } else if (objType == 9) {
                    editName = "坐标轴标题格式";
                    titleKind = 1;
                } else if (objType == 8) {
                    editName = "坐标轴标题格式";
                    titleKind = 2;
                } else if (objType == 15) {
                    editName = "坐标轴标题格式";
                    titleKind = 5;
                } else if (objType == 16) {
                    editName = "坐标轴标题格式";
                    titleKind = 6;
                } else if (objType == 24) {
                    editName = "坐标轴标题格式";
                    titleKind = 7;
                } else if (objType == 25) {
                    editName = "坐标轴标题格式";
                    titleKind = 8;
                } else if (objType == 22) {
                    editName = "坐标轴标题格式";
                    titleKind = 3;
                } else if (objType == 34) {
                    editName = "坐标轴标题格式";
                    titleKind = 9;
                } else {
                    // Only type 23 reaches this default.
                    editName = "坐标轴标题格式";
                    titleKind = 4;
                }
                if (editMode == 6) {
                    CommonKit.setSubAttr(obj.document, obj.chartIndex, 786432, titleKind, 26, -259, value);
                    DoorObject door = ChartUtil.getObject(obj.document, obj.chartIndex, 786432, titleKind);
                    if (door != null && door.getDoorsObjectType() == 3670016) {
                        AttributeSet2 attrs = new AttributeSet2();
                        applyStyleChange(obj.getSurface(), attrs, fontName, fontSize, apply, value, color, editMode);
                        EditorHelper.applyStyleOp((JalsaLioData) door, attrs, 1);
                    }
                } else if (editMode == 7) {
                    CommonKit.setSubAttr(obj.document, obj.chartIndex, 786432, titleKind, 26, -258, value);
                    DoorObject door = ChartUtil.getObject(obj.document, obj.chartIndex, 786432, titleKind);
                    if (door != null && door.getDoorsObjectType() == 3670016) {
                        AttributeSet2 attrs = new AttributeSet2();
                        applyStyleChange(obj.getSurface(), attrs, fontName, fontSize, apply, value, color, editMode);
                        EditorHelper.applyStyleOp((JalsaLioData) door, attrs, 2);
                    }
                } else {
                    DoorObject door = ChartUtil.getObject(obj.document, obj.chartIndex, 786432, titleKind);
                    if (door != null && door.getDoorsObjectType() == 3670016) {
                        AttributeSet2 attrs = new AttributeSet2();
                        applyStyleChange(obj.getSurface(), attrs, fontName, fontSize, apply, value, color, editMode);
                        EditorHelper.applyStyleOp((JalsaLioData) door, attrs, 0);
                    } else {
                        int styleIndex = CommonKit.read(obj.document, obj.chartIndex, 786432, titleKind, 10);
                        if (styleIndex == -1) {
                            styleIndex = obj.computeLength(true, 1.0F, true, objType);
                        }
                        AttrTable attr = obj.document.getBinder().getAttrTable();
                        AttributeSet2 attrs = readStyleCopy(styleIndex, attr);
                        applyStyleChange(obj.getSurface(), attrs, fontName, fontSize, apply, value, color, editMode);
                        int recordIndex = findRecordIndex(attrs, attr, obj.document.size());
                        resetObject(obj, 786432, recordIndex, titleKind);
                        CommonKit.setSubValue(obj.document, obj.chartIndex, 786432, titleKind, 10, recordIndex);
                    }
                }
            }
        } else {
            // Type 19 is the only type that reaches the final default index 3.
            int axisIndex;
            if (objType == 6) {
                axisIndex = 0;
            } else if (objType == 5) {
                axisIndex = 1;
            } else if (objType == 20) {
                axisIndex = 2;
            } else if (objType == 33) {
                axisIndex = 4;
            } else {
                axisIndex = 3;
            }
            boolean isCategory = false;
            // Only types 6 and 20 can be category axes. Each checks its own preview model (0 or
            // 1), and a null model counts as not a category axis.
            if (objType == 6) {
                ChartPreviewModel preview = obj.getAuxHandles().getPreviewModel(0);
                if (preview != null && preview.isCategory()) {
                    isCategory = true;
                }
            } else if (objType == 20) {
                ChartPreviewModel preview = obj.getAuxHandles().getPreviewModel(1);
                if (preview != null && preview.isCategory()) {
                    isCategory = true;
                }
            }
            if (isCategory) {
                editName = "分类标志格式";
            } else {
                editName = "坐标轴格式";
            }
            int styleIndex = CommonKit.read(obj.document, obj.chartIndex, 131072, axisIndex, 10);
            if (styleIndex == -1) {
                styleIndex = obj.computeLength(true, 1.0F, true, objType);
            }
            AttrTable attr = obj.document.getBinder().getAttrTable();
            AttributeSet2 attrs = readStyleCopy(styleIndex, attr);
            applyStyleChange(obj.getSurface(), attrs, fontName, fontSize, apply, value, color, editMode);
            int recordIndex = findRecordIndex(attrs, attr, obj.document.size());
            CommonKit.setSubValue(obj.document, obj.chartIndex, 131072, axisIndex, 10, recordIndex);
        }
        SpreadsheetView view = obj.document.getBinder().getView();
        // The edit is registered through exactly one path: the mediator hub for an attached chart,
        // the sheet formula path for a chart in a sheet, or plain undo support otherwise.
        if (obj.getParent() instanceof ObjectMediatorHub && !obj.isActive()) {
            ChartHelper.commitChartEdit(obj.getSurface(), obj.getOwnerObject(), edit, editName);
        } else if (obj.isDrawingLayer()) {
            SheetFormulaUtil.applyFormula(obj.getSurface(), edit, editName, view.getPath(), view.getSelectedIndices(), true, true, true);
        } else {
            obj.getSurface().getShapeMediator().fireUndoableEditUpdate(edit, editName);
        }
        // The book is marked changed and the chart cache is cleared before relayout, so layout and
        // repaint use the new styles.
        CommonKit.setModified(obj.document, obj.chartIndex, true);
        obj.clearCache();
        obj.setModified(true);
        obj.markDirty();
        obj.repaint();
        ChartHelper.repaintCharts(obj.getSurface(), view, false);
        // The model change is fired last, after all redraws have been requested.
        obj.document.getBinder().fireChanged();
    }

    /**
     * Builds a preview of the text style for the chart part chosen by the fill mode, or selects
     * that part's existing text object instead. Any exception ends the method silently, and writes
     * already made stay in place.
     */
    public static void renderPreview(ChartControl chart) {
        int fillMode = chart.getFillMode();
        if (fillMode < 0) {
            return;
        }
        ShapeToolbarState objectInfo = (ShapeToolbarState) chart.getSurface().getHostObject().objectInfo;
        objectInfo.resetToolbarStates();
        // Fill modes 1, 13 and 14 still reset the toolbar states but render nothing. A negative
        // mode returns before the reset.
        if ((fillMode == 1) || (fillMode == 13) || (fillMode == 14)) {
            return;
        }
        // Rebinds the shared static helper to this chart's editor. applyStyleChange uses the same
        // helper, so it acts on whichever model was bound most recently.
        cachedHelper.setModel(chart.document.getBinder().getEditor());
        int index = -1;
        int index2 = -1;
        int index3 = -1;
        boolean done = false;
        TextLeaf textLeaf = new TextLeaf();
        textLeaf.setText(new char[]{'a'});
        JalsaLioData jalsaLio = (JalsaLioData) ReflectUtil.newInstanceWithArgs("g.a9.c.ah", chart.document, 19, true);
        int i = 480;
        int j = 360;
        double k = 0.0d;
        try {
            if (fillMode == 0) {
                // Fill mode 0 uses the 196608 entry, or the document default when that is -1.
                index = CommonKit.read(chart.document, chart.chartIndex, 196608, 10);
                if (index == -1) {
                    index = CommonKit.getDefaultAttr(chart.document);
                }
                // A style index is rescaled only when the chart is rotated. An unrotated chart
                // keeps the looked-up index.
                if (chart.getRotation() != 0) {
                    index = ChartAccess.scaledStyleIndex(chart, chart.getZoomScale(), index, 0);
                }
                textLeaf.attachLevel(index, chart.document);
                jalsaLio.setTextContent(textLeaf, i, j, k, false);
            } else if (fillMode == 2) {
                // Fill mode 2 tries 458752 first, then falls back like mode 0.
                index = CommonKit.read(chart.document, chart.chartIndex, 458752, 10);
                if (index == -1) {
                    index = CommonKit.read(chart.document, chart.chartIndex, 196608, 10);
                    if (index == -1) {
                        index = CommonKit.getDefaultAttr(chart.document);
                    }
                }
                textLeaf.attachLevel(index, chart.document);
                jalsaLio.setTextContent(textLeaf, i, j, k, false);
            } else if (fillMode == 3) {
                int handlePointIndex = chart.getHandleSize();
                // Tries the handle's own entry first, then 458752, then 196608, then the document
                // default. A lookup returns -1 when nothing is found.
                int index4 = CommonKit.read(chart.document, chart.chartIndex, 524288, handlePointIndex, 10);
                if (index4 == -1) {
                    index4 = CommonKit.read(chart.document, chart.chartIndex, 458752, 10);
                }
                if (index4 == -1) {
                    index4 = CommonKit.read(chart.document, chart.chartIndex, 196608, 10);
                    if (index4 == -1) {
                        index4 = CommonKit.getDefaultAttr(chart.document);
                    }
                }
                textLeaf.attachLevel(index4, chart.document);
                jalsaLio.setTextContent(textLeaf, i, j, k, false);
            } else if ((fillMode != 6) && (fillMode != 5) && (fillMode != 20) && (fillMode != 19) && (fillMode != 33)) {
                if (fillMode != 12) {
                    if ((fillMode != 7) && (fillMode != 9) && (fillMode != 8) && (fillMode != 15) && (fillMode != 16) && (fillMode != 24) && (fillMode != 25) && (fillMode != 22) && (fillMode != 23) && (fillMode != 34)) {
                        if ((fillMode != 17) && (fillMode != 18)) {
                            if (fillMode == 32) {
                                int handlePointIndex2 = chart.getHandleSize();
                                // Packs the handle as (high - 1) << 16 plus (low - 1): both halves
                                // are 1-based in the handle and 0-based in the key. Subtraction
                                // binds tighter than the shift, so 0x00030005 gives (2 << 16) + 4
                                // = 0x00020004.
                                int handlePointIndex3 = ((handlePointIndex2 >> 16) - 1 << 16) + ((handlePointIndex2 & 0xFFFF) - 1);
                                DoorObject object = ChartUtil.getObject(chart.document, chart.chartIndex, 851968, handlePointIndex3);
                                if ((object != null) && (object.getDoorsObjectType() == 3670016)) {
                                    done = true;
                                    JalsaLioData[] shapeArray = (JalsaLioData[]) (ReflectUtil.newArrayByName("g.a9.c.ah", 1));
                                    shapeArray[0] = (JalsaLioData) object;
                                    TextFormatHandler.getSharedInstance(chart.getSurface()).updateSelection(shapeArray);
                                    chart.getSurface().getSelectionState().refresh();
                                    // Writes key 26 twice, -259 before -258, on the same item.
                                    // Every branch below keeps this order.
                                    CommonKit.setSubValue(chart.document, chart.chartIndex, 851968, handlePointIndex3, 26, -259);
                                    CommonKit.setSubValue(chart.document, chart.chartIndex, 851968, handlePointIndex3, 26, -258);
                                } else if (object == null) {
                                    done = true;
                                    ArrayList aList = chart.getAuxHandles().getItems();
                                    if (aList != null) {
                                        // Scans from the last aux handle to the first and takes
                                        // only the first selected one it meets.
                                        for (int i2 = aList.size() - 1; i2 >= 0; i2--) {
                                            LeaderResolver bean = (LeaderResolver) aList.get(i2);
                                            if (bean.isSelectedItem()) {
                                                JalsaLioData[] array2 = (JalsaLioData[]) (ReflectUtil.newArrayByName("g.a9.c.ah", 1));
                                                array2[0] = bean.getJalsaLio();
                                                TextFormatHandler.getSharedInstance(chart.getSurface()).updateSelection(array2);
                                                chart.getSurface().getSelectionState().refresh();
                                                CommonKit.setSubValue(chart.document, chart.chartIndex, 851968, handlePointIndex3, 26, -259);
                                                CommonKit.setSubValue(chart.document, chart.chartIndex, 851968, handlePointIndex3, 26, -258);
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (!done) {
                                    int temp = CommonKit.read(chart.document, chart.chartIndex, 851968, handlePointIndex3, 10);
                                    if (temp == -1) {
                                        temp = CommonKit.read(chart.document, chart.chartIndex, 196608, 10);
                                        if (temp == -1) {
                                            temp = CommonKit.getDefaultAttr(chart.document);
                                        }
                                    }
                                    textLeaf.attachLevel(temp, chart.document);
                                    jalsaLio.setTextContent(textLeaf, i, j, k, false);
                                    CommonKit.setSubValue(chart.document, chart.chartIndex, 851968, handlePointIndex3, 26, -259);
                                    CommonKit.setSubValue(chart.document, chart.chartIndex, 851968, handlePointIndex3, 26, -258);
                                }
                            }
                        } else {
                            int handlePointIndex2 = chart.getHandleSize();
                            if (fillMode == 17) {
                                // Only the level half of the handle is used here. For example,
                                // 0x00030000 gives level 2, and each item in that level is then
                                // keyed as (2 << 16) + i2.
                                int handlePointIndex3 = (handlePointIndex2 >> 16) - 1;
                                int[] idsArray = ChartUtil.getIdsByLevel(chart.document, chart.chartIndex, handlePointIndex3);
                                if (idsArray != null) {
                                    int len = idsArray.length;
                                    for (int i2 = 0; i2 < len; i2++) {
                                        int handlePointIndex4 = (handlePointIndex3 << 16) + i2;
                                        DoorObject object = ChartUtil.getObject(chart.document, chart.chartIndex, 327680, handlePointIndex4);
                                        // Takes the first item in the level whose door object has
                                        // type 3670016. Key 26 is then written on the level, not
                                        // on the item.
                                        if ((object != null) && (object.getDoorsObjectType() == 3670016)) {
                                            done = true;
                                            JalsaLioData[] shapeArray = (JalsaLioData[]) (ReflectUtil.newArrayByName("g.a9.c.ah", 1));
                                            shapeArray[0] = (JalsaLioData) object;
                                            TextFormatHandler.getSharedInstance(chart.getSurface()).updateSelection(shapeArray);
                                            CommonKit.setSubValue(chart.document, chart.chartIndex, 655360, handlePointIndex3, 26, -259);
                                            CommonKit.setSubValue(chart.document, chart.chartIndex, 655360, handlePointIndex3, 26, -258);
                                            chart.getSurface().getSelectionState().refresh();
                                            break;
                                        }
                                    }
                                }
                                if (!done) {
                                    int temp6 = CommonKit.read(chart.document, chart.chartIndex, 655360, handlePointIndex3, 10);
                                    if (temp6 == -1) {
                                        temp6 = CommonKit.read(chart.document, chart.chartIndex, 196608, 10);
                                        if (temp6 == -1) {
                                            temp6 = CommonKit.getDefaultAttr(chart.document);
                                        }
                                    }
                                    textLeaf.attachLevel(temp6, chart.document);
                                    jalsaLio.setTextContent(textLeaf, i, j, k, false);
                                    CommonKit.setSubValue(chart.document, chart.chartIndex, 655360, handlePointIndex3, 26, -259);
                                    CommonKit.setSubValue(chart.document, chart.chartIndex, 655360, handlePointIndex3, 26, -258);
                                }
                            } else {
                                // Same packing as fill mode 32: handle 0x00030005 becomes level 2,
                                // item 4, that is 0x00020004. The level part alone is recovered
                                // later with >> 16.
                                int handlePointIndex3 = ((handlePointIndex2 >> 16) - 1 << 16) + ((handlePointIndex2 & 0xFFFF) - 1);
                                DoorObject object = ChartUtil.getObject(chart.document, chart.chartIndex, 327680, handlePointIndex3);
                                if ((object != null) && (object.getDoorsObjectType() == 3670016)) {
                                    done = true;
                                    JalsaLioData[] shapeArray = (JalsaLioData[]) (ReflectUtil.newArrayByName("g.a9.c.ah", 1));
                                    shapeArray[0] = (JalsaLioData) object;
                                    TextFormatHandler.getSharedInstance(chart.getSurface()).updateSelection(shapeArray);
                                    chart.getSurface().getSelectionState().refresh();
                                    // A value of Integer.MAX_VALUE from the item is treated as
                                    // unset for that key. Only then is the same key written at the
                                    // level, keyed by (handle >> 16) - 1, so any value the item
                                    // already holds is left alone.
                                    int base = CommonKit.findStyleValue(chart.document, chart.chartIndex, 327680, handlePointIndex3, 26, -259, false);
                                    if (base == Integer.MAX_VALUE) {
                                        CommonKit.setSubValue(chart.document, chart.chartIndex, 655360, (handlePointIndex2 >> 16) - 1, 26, -259);
                                    }
                                    base = CommonKit.findStyleValue(chart.document, chart.chartIndex, 327680, handlePointIndex3, 26, -258, false);
                                    if (base == Integer.MAX_VALUE) {
                                        CommonKit.setSubValue(chart.document, chart.chartIndex, 655360, (handlePointIndex2 >> 16) - 1, 26, -258);
                                    }
                                }
                                if (!done) {
                                    // Fallback order is the item, then its level (the high half of
                                    // the packed key), then the 196608 entry, then the document
                                    // default.
                                    int temp4 = CommonKit.read(chart.document, chart.chartIndex, 327680, handlePointIndex3, 10);
                                    if (temp4 == -1) {
                                        temp4 = CommonKit.read(chart.document, chart.chartIndex, 655360, handlePointIndex3 >> 16, 10);
                                    }
                                    if (temp4 == -1) {
                                        temp4 = CommonKit.read(chart.document, chart.chartIndex, 196608, 10);
                                        if (temp4 == -1) {
                                            temp4 = CommonKit.getDefaultAttr(chart.document);
                                        }
                                    }
                                    textLeaf.attachLevel(temp4, chart.document);
                                    jalsaLio.setTextContent(textLeaf, i, j, k, false);
                                    // Same rule as above: the level receives -259 and -258 only
                                    // for keys that the item reports as Integer.MAX_VALUE.
                                    int base2 = CommonKit.findStyleValue(chart.document, chart.chartIndex, 327680, handlePointIndex3, 26, -259, false);
                                    if (base2 == Integer.MAX_VALUE) {
                                        CommonKit.setSubValue(chart.document, chart.chartIndex, 655360, (handlePointIndex2 >> 16) - 1, 26, -259);
                                    }
                                    base2 = CommonKit.findStyleValue(chart.document, chart.chartIndex, 327680, handlePointIndex3, 26, -258, false);
                                    if (base2 == Integer.MAX_VALUE) {
                                        CommonKit.setSubValue(chart.document, chart.chartIndex, 655360, (handlePointIndex2 >> 16) - 1, 26, -258);
                                    }
                                }
                            }
                        }
                    } else {
                        // Maps fill modes to item slots: 7→0, 9→1, 8→2, 22→3, 23→4, 15→5, 16→6,
                        // 24→7, 25→8, 34→9. Mode 23 reaches 4 through the final else.
                        int handlePointIndex = (fillMode == 7) ? 0 : (
                                (fillMode == 9) ? 1 : (
                                        (fillMode == 8) ? 2 : (
                                                (fillMode == 15) ? 5 : (
                                                        (fillMode == 16) ? 6 : (
                                                                (fillMode == 24) ? 7 : (
                                                                        (fillMode == 25) ? 8 : (
                                                                                (fillMode == 22) ? 3 : (
                                                                                        (fillMode == 34) ? 9 : 4))))))));
                        // Starts from the owner flag. When that flag is set, nothing is rendered
                        // and the preview shape is not released, even if no door object matches.
                        done = chart.getOwner().isMovable();
                        DoorObject object = ChartUtil.getObject(chart.document, chart.chartIndex, 786432, handlePointIndex);
                        if ((object != null) && (object.getDoorsObjectType() == 3670016)) {
                            done = true;
                            JalsaLioData[] shapeArray = (JalsaLioData[]) (ReflectUtil.newArrayByName("g.a9.c.ah", 1));
                            shapeArray[0] = (JalsaLioData) object;
                            TextFormatHandler.getSharedInstance(chart.getSurface()).updateSelection(shapeArray);
                            chart.getSurface().getSelectionState().refresh();
                            CommonKit.setSubValue(chart.document, chart.chartIndex, 786432, handlePointIndex, 26, -259);
                            CommonKit.setSubValue(chart.document, chart.chartIndex, 786432, handlePointIndex, 26, -258);
                        }
                        if (!done) {
                            int temp2 = CommonKit.read(chart.document, chart.chartIndex, 786432, handlePointIndex, 10);
                            if (temp2 == -1) {
                                temp2 = CommonKit.read(chart.document, chart.chartIndex, 196608, 10);
                                if (temp2 == -1) {
                                    // Only slot 0 (fill mode 7) falls back to computeLength. Every
                                    // other slot uses the document default.
                                    if (handlePointIndex == 0) {
                                        temp2 = chart.computeLength(true, chart.getScale(), true, 7);
                                    } else {
                                        temp2 = CommonKit.getDefaultAttr(chart.document);
                                    }
                                }
                            }
                            textLeaf.attachLevel(temp2, chart.document);
                            jalsaLio.setTextContent(textLeaf, i, j, k, false);
                            CommonKit.setSubValue(chart.document, chart.chartIndex, 786432, handlePointIndex, 26, -259);
                            CommonKit.setSubValue(chart.document, chart.chartIndex, 786432, handlePointIndex, 26, -258);
                        }
                    }
                } else {
                    // Fill mode 12 tries 393216 first, then 196608, then the document default.
                    int temp3 = CommonKit.read(chart.document, chart.chartIndex, 393216, 10);
                    if (temp3 == -1) {
                        temp3 = CommonKit.read(chart.document, chart.chartIndex, 196608, 10);
                        if (temp3 == -1) {
                            temp3 = CommonKit.getDefaultAttr(chart.document);
                        }
                    }
                    textLeaf.attachLevel(temp3, chart.document);
                    jalsaLio.setTextContent(textLeaf, i, j, k, false);

                }
            } else {
                // Maps fill modes to slots: 6→0, 5→1, 20→2, 19→3, 33→4. Mode 19 reaches 3 through
                // the final else.
                int handlePointIndex = (fillMode == 6) ? 0 : (
                        (fillMode == 5) ? 1 : (
                                (
                                        (fillMode == 20) ? 2 : (
                                                (fillMode == 33) ? 4 : 3))));
                int temp = CommonKit.read(chart.document, chart.chartIndex, 131072, handlePointIndex, 10);
                if (temp == -1) {
                    temp = CommonKit.read(chart.document, chart.chartIndex, 196608, 10);
                    if (temp == -1) {
                        temp = CommonKit.getDefaultAttr(chart.document);
                    }
                }
                textLeaf.attachLevel(temp, chart.document);
                jalsaLio.setTextContent(textLeaf, i, j, k, false);
            }
            chart.getSurface();
            // When done, the selection already points at an existing door object. Only the
            // temporary preview leaf and shape are released.
            if (!done) {
                JalsaLioData[] shapeArray = (JalsaLioData[]) (ReflectUtil.newArrayByName("g.a9.c.ah", 1));
                shapeArray[0] = jalsaLio;
                if (textLeaf != null) {
                    textLeaf.clear();
                    textLeaf = null;
                }
                if (shapeArray != null) {
                    jalsaLio.dispose();
                    jalsaLio = null;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Applies one attribute selected by flag to aset through the shared helper. isBold serves as
     * the on/off switch for the boolean flags, and v carries the choice for flags 5 to 7, 16 and
     * 17. An unknown flag does nothing.
     */
    public static void applyStyleChange(AppContext2 afc, AttributeSet2 aset, String fontName, float fonsize, boolean isBold, int v, Color color, int flag) {
        switch (flag) {
            case 1:
                // CJK fonts set the Asian and regular names. Other fonts set the regular and
                // symbol names.
                if (FontFileParseKit.isCJKFont(fontName)) {
                    cachedHelper.setAsianFontName(aset, fontName);
                    cachedHelper.setFontName(aset, fontName);
                } else {
                    cachedHelper.setFontName(aset, fontName);
                    cachedHelper.setSymbolFontName(aset, fontName);
                }
                break;
            case 2:
                float fonsize2 = cachedHelper.getFontSize(aset);
                float fonsize3 = cachedHelper.getAttr302(aset);
                // Moves attribute 302 by the same amount that 304 changes, so their difference is
                // kept. For example, 304 = 10 and 302 = 12 with a new size of 14 give 302 = 16.
                fonsize3 = fonsize3 + fonsize - fonsize2;
                cachedHelper.setFontSizeCs(aset, fonsize3);
                cachedHelper.setFontSize(aset, fonsize);
                break;
            case 3:
                cachedHelper.setAttr284(aset, isBold);
                cachedHelper.setBold(aset, isBold);
                break;
            case 4:
                cachedHelper.setAttr283(aset, isBold);
                cachedHelper.setItalic(aset, isBold);
                break;
            case 5:
            case 17:
                // v = -1 keeps the current value of 301. Flag 17 also skips the color and only
                // refreshes the derived state below.
                if (v != -1) {
                    cachedHelper.setUnderline(aset, v);
                }
                if (flag != 17) {
                    cachedHelper.setUnderlineColor(aset, color);
                }
                // Re-reads 301 after the write, so hasItems and property 299 reflect the stored
                // value even when v was -1.
                v = cachedHelper.getUnderlineType(aset);
                afc.getState().hasItems = (v > 0);
                afc.getPropertyTable().setValue(299, 8, 3, (afc.getState().hasItems) ? Boolean.TRUE : Boolean.FALSE);
                break;
            // Falls through into case 6, so flag 16 sets the color and then the format id from v.
            case 16:
                cachedHelper.setColor(aset, color);
            case 6:
                // Only v from 0 to 4 sets a format id. Any other v leaves the attribute set
                // unchanged.
                if (v == 0) {
                    cachedHelper.setFormatId(aset, 0);
                } else if (v == 1) {
                    cachedHelper.setFormatId(aset, 1);
                } else if (v == 2) {
                    cachedHelper.setFormatId(aset, 2);
                } else if (v == 3) {
                    cachedHelper.setFormatId(aset, 3);
                } else if (v == 4) {
                    cachedHelper.setFormatId(aset, 4);
                }
                break;
            case 7:
                if (v == 0) {
                    cachedHelper.setVerticalAlignment(aset, 0);
                } else if (v == 1) {
                    cachedHelper.setVerticalAlignment(aset, 1);
                } else if (v == 2) {
                    cachedHelper.setVerticalAlignment(aset, 2);
                } else if (v == 3) {
                    cachedHelper.setVerticalAlignment(aset, 3);
                } else if (v == 4) {
                    cachedHelper.setVerticalAlignment(aset, 3);
                }
                break;
            case 8:
                if (isBold) {
                    cachedHelper.setAttr298(aset, 2);
                } else {
                    cachedHelper.setAttr298(aset, 0);
                }
                break;
            case 9:
                if (isBold) {
                    cachedHelper.setAttr297(aset, 1);
                } else {
                    cachedHelper.setAttr297(aset, 0);
                }
                break;
            case 10:
                if (isBold) {
                    cachedHelper.setAttr297(aset, 2);
                } else {
                    cachedHelper.setAttr297(aset, 0);
                }
                break;
            case 11:
                cachedHelper.setShadow(aset, isBold);
                break;
            case 12:
                if (isBold) {
                    cachedHelper.setNibble296(aset, 4);
                } else {
                    cachedHelper.setNibble296(aset, 0);
                }
                break;
            case 13:
                if (isBold) {
                    cachedHelper.setNibble296(aset, 8);
                } else {
                    cachedHelper.setNibble296(aset, 0);
                }
                break;
            case 14:
                if (isBold) {
                    // Turning this on also sets properties 517 and 518 to 10 (11 for flag 15).
                    // Turning it off sets both to -1.
                    cachedHelper.setAttr295(aset, 1);
                    afc.getPropertyTable().setInt(518, 10);
                    afc.getPropertyTable().setInt(517, 10);
                } else {
                    cachedHelper.setAttr295(aset, 0);
                    afc.getPropertyTable().setInt(518, -1);
                    afc.getPropertyTable().setInt(517, -1);

                }
                break;
            case 15:
                if (isBold) {
                    cachedHelper.setAttr295(aset, 2);
                    afc.getPropertyTable().setInt(518, 11);
                    afc.getPropertyTable().setInt(517, 11);

                } else {
                    cachedHelper.setAttr295(aset, 0);
                    afc.getPropertyTable().setInt(518, -1);
                    afc.getPropertyTable().setInt(517, -1);

                }
                break;
            case 18:
                if (isBold) {
                    cachedHelper.setAttr298(aset, 1);
                } else {
                    cachedHelper.setAttr298(aset, 0);
                }
                break;
            case 19:
                if (isBold) {
                    cachedHelper.setAttr279(aset, 1);
                } else {
                    cachedHelper.setAttr279(aset, 0);
                }
                break;
        }

    }

    /**
     * Steps the font size of the selected chart part by one point, with a floor of 2. If a
     * matching door object handles the change, the method returns without touching the style path.
     */
    public static void stepBorderWidth(ChartControl chat, Boolean isBigger) {
        boolean done;
        int index;
        int handlePointIndex2;
        int handlePointIndex3 = chat.getFillMode();
        int index2 = 0;
        int handlePointIndex = 0;
        int index3 = 0;
        done = false;
        switch (handlePointIndex3) {
            case 0:
                index2 = CommonKit.read(chat.document, chat.chartIndex, 196608, 10);
                break;
            case 12:
                index2 = CommonKit.read(chat.document, chat.chartIndex, 393216, 10);
                break;
            case 2:
                index2 = CommonKit.read(chat.document, chat.chartIndex, 458752, 10);
                break;
            case 3:
                handlePointIndex2 = chat.getHandleSize();
                index2 = CommonKit.read(chat.document, chat.chartIndex, 524288, handlePointIndex2, 10);
                if (index2 == -1) {
                    index2 = CommonKit.read(chat.document, chat.chartIndex, 458752, 10);
                }
                break;
            case 6:
            case 5:
            case 20:
            case 19:
            case 33:
                if (handlePointIndex3 == 6) {
                    index = 0;
                } else {
                    if (handlePointIndex3 == 5) {
                        index = 1;
                    } else {
                        if (handlePointIndex3 == 20) {
                            index = 2;
                        } else {
                            if (handlePointIndex3 == 33) {
                                index = 4;
                            } else {
                                index = 3;
                            }
                        }
                    }
                }
                index2 = CommonKit.read(chat.document, chat.chartIndex, 131072, index, 10);
                break;
            case 7:
            case 9:
            case 8:
            case 15:
            case 16:
            case 24:
            case 25:
            case 22:
            case 23:
            case 34:
                int h6;
                if (handlePointIndex3 == 7) {
                    h6 = 0;
                } else {
                    if (handlePointIndex3 == 9) {
                        h6 = 1;
                    } else {
                        if (handlePointIndex3 == 8) {
                            h6 = 2;
                        } else {
                            if (handlePointIndex3 == 15) {
                                h6 = 5;
                            } else {
                                if (handlePointIndex3 == 16) {
                                    h6 = 6;
                                } else {
                                    if (handlePointIndex3 == 24) {
                                        h6 = 7;
                                    } else {
                                        if (handlePointIndex3 == 25) {
                                            h6 = 8;
                                        } else {
                                            if (handlePointIndex3 == 22) {
                                                h6 = 3;
                                            } else {
                                                if (handlePointIndex3 == 34) {
                                                    h6 = 9;
                                                } else {
                                                    h6 = 4;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // A door object with usable text state takes the step directly. Only when
                // stepDoorValue returns false does the style index below get used.
                done = ChartAccess.stepDoorValue(chat, 786432, h6, isBigger);
                if (done) {
                    return;
                }
                index2 = CommonKit.read(chat.document, chat.chartIndex, 786432, h6, 10);
                break;
            case 17:
                handlePointIndex2 = chat.getHandleSize();
                // The index is looked up before the door step. It is only used if stepDoorValue
                // returns false.
                index2 = CommonKit.read(chat.document, chat.chartIndex, 655360, (handlePointIndex2 >> 16) - 1, 10);
                done = ChartAccess.stepDoorValue(chat, 655360, handlePointIndex2, isBigger);
                if (done) {
                    return;
                }
                break;
            case 18:
                handlePointIndex2 = chat.getHandleSize();
                handlePointIndex = ((handlePointIndex2 >> 16) - 1 << 16) + ((handlePointIndex2 & 0xFFFF) - 1);
                index2 = CommonKit.read(chat.document, chat.chartIndex, 327680, handlePointIndex, 10);
                done = ChartAccess.stepDoorValue(chat, 327680, handlePointIndex, isBigger);
                if (done) {
                    return;
                }
                break;
            case 32:
                handlePointIndex2 = chat.getHandleSize();
                handlePointIndex = ((handlePointIndex2 >> 16) - 1 << 16) + ((handlePointIndex2 & 0xFFFF) - 1);
                index2 = CommonKit.read(chat.document, chat.chartIndex, 851968, handlePointIndex, 10);
                done = ChartAccess.stepDoorValue(chat, 851968, handlePointIndex, isBigger);
                if (done) {
                    return;
                }
                break;
            // For these modes index2 stays 0 rather than -1, so the style at index 0 is read and
            // computeLength is not called.
            case 1:
            case 4:
            case 10:
            case 11:
            case 13:
            case 14:
            default:
                break;
        }
        // -1 means no entry was found for the part. computeLength then supplies an index at scale
        // 1.0.
        if (index2 == -1) {
            index2 = chat.computeLength(true, 1.0F, true, handlePointIndex3);
        }
        // The previous borderInfo is passed in and the result replaces it, so the static field
        // always holds the style of the last step.
        borderInfo = StyleUtil.createStyledNode(index2, chat.document.getBinder().getEditor(), borderInfo);
        float fon = borderInfo.getFontSize();
        // The size is stepped as a float. For example, 10.5 becomes 11.5, unlike stepDoorValue,
        // which truncates first.
        if (isBigger) {
            fon++;
        } else {
            fon--;
        }
        if (fon < 2.0F) {
            fon = 2.0F;
        }
        chat.drawText(null, fon, false, -1, null, 2);
        return;
    }

    /**
     * Returns true only when the object exists with type 3670016 and its layer, model, cell format
     * and current attributes are all non-null. Any false return lets the caller fall back to the
     * style index.
     */
    private static boolean stepDoorValue(ChartControl chart, int i, int i2, boolean bigger) {
        DoorObject door = ChartUtil.getObject(chart.document, chart.chartIndex, i, i2);
        if ((door != null) && (door.getDoorsObjectType() == 3670016)) {

            g.a9.c.ah shapeData = (g.a9.c.ah) door;
            TextEditor pane = shapeData.getLayer();
            if (pane == null) {
                return false;
            }
            DocumentModel document = pane.getDocument();
            if (document == null) {
                return false;
            }
            CellFormat helper = document.getEditor();
            if (helper == null) {
                return false;
            }
            AttributeSet2 as = (AttributeSet2) pane.getCurrentAttrs();
            if (as == null) {
                return false;
            }
            // Truncates before stepping, so 10.5 becomes 11 when growing and 9 when shrinking. The
            // result never goes below 2.
            int fontsize = (int) helper.getFontSize(as);
            if (bigger) {
                fontsize++;
            } else {
                fontsize--;
            }
            if (fontsize < 2) {
                fontsize = 2;
            }
            chart.drawText(null, fontsize, false, -1, null, 2);
            return true;
        }
        return false;
    }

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
        JalsaLioData smData = (JalsaLioData) ReflectUtil.newInstanceWithArgs("g.a9.c.ah", control.document, 19, true);
        // Every new text object gets this fixed 480 by 360 size with a factor of 0.
        int nWidth = 480;
        int nHeight = 360;
        double factor = 0;
        // Any exception thrown below ends the command silently. It skips both the insertion and
        // the cursor update at the end.
        try {
            if (libraryType == 0) {
                int suitableLen = CommonKit.read(control.document, control.chartIndex, 196608, 10);
                AppContext2 appContext = control.getSurface();
                TextEditor editor = EditorHelper.getActiveEditor(appContext);
                DocumentModel model = null;
                CellFormat detailHelper = null;
                int charAttr = -1;
                if (editor != null) {
                    model = editor.getDocument();
                    if (model != null) {
                        detailHelper = model.getEditor();
                    }
                }
                // In view mode 1, the run at the chart's offset in the active editor supplies the
                // colour and the line index. Otherwise charAttr stays -1 and nSuitableR keeps -1.
                if ((appContext.getViewMode() == 1) && (model != null) && (detailHelper != null)) {
                    TextRun titleRun = model.getLeafElement(BorderUtil.findObjectOffset(model, (ISolidObject) control.getChartEditor().getSolidObject()));
                    charAttr = detailHelper.getColor303(titleRun.getAttrIndex(model));
                    nSuitableR = detailHelper.getLineIndex(titleRun.getParaAttrIndex());
                }

                if (suitableLen == -1) {
                    suitableLen = CommonKit.getDefaultAttr(control.document);
                    // Two merges are applied to the run of smData's text, and each is committed
                    // before the next. The second runs only when the default yields a non-empty
                    // attribute set.
                    if ((model != null) && (detailHelper != null)) {
                        short[] pgfSet = model.getEditor().getAttributes(268435470, suitableLen);
                        pgfSet = StyleUtil.putAttr(pgfSet, -307, charAttr);
                        AttributeSet2 pgfAS = new AttributeSet2(new short[]{-9, 0, 0});
                        TextRun textRun = model.getLeafElement(smData.getTextKey());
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
                int suitableLen = CommonKit.read(control.document, control.chartIndex, 458752, 10);
                // Each lookup returns -1 when nothing is stored. The chain then falls back to the
                // chart-wide value under 196608 and finally to the document default.
                if (suitableLen == -1) {
                    suitableLen = CommonKit.read(control.document, control.chartIndex, 196608, 10);
                    if (suitableLen == -1) {
                        suitableLen = CommonKit.getDefaultAttr(control.document);
                    }
                }
                textLeaf.attachLevel(suitableLen, control.document);
                smData.setTextContent(textLeaf, nWidth, nHeight, factor, false);
            } else if (libraryType == 3) {
                int type = control.getHandleSize();
                int suitableLen = CommonKit.read(control.document, control.chartIndex, 524288, type, 10);
                if (suitableLen == -1) {
                    suitableLen = CommonKit.read(control.document, control.chartIndex, 458752, 10);
                }
                if (suitableLen == -1) {
                    suitableLen = CommonKit.read(control.document, control.chartIndex, 196608, 10);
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
                int suitableLen = CommonKit.read(control.document, control.chartIndex, 131072, legendIdx, 10);
                if (suitableLen == -1) {
                    suitableLen = CommonKit.read(control.document, control.chartIndex, 196608, 10);
                    if (suitableLen == -1) {
                        suitableLen = CommonKit.getDefaultAttr(control.document);
                    }
                }
                textLeaf.attachLevel(suitableLen, control.document);
                smData.setTextContent(textLeaf, nWidth, nHeight, factor, false);
            } else if (libraryType == 12) {
                int suitableLen = CommonKit.read(control.document, control.chartIndex, 393216, 10);
                if (suitableLen == -1) {
                    suitableLen = CommonKit.read(control.document, control.chartIndex, 196608, 10);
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
                bExtDragResize = control.getOwner().isMovable();
                DoorObject ret = ChartUtil.getObject(control.document, control.chartIndex, 786432, flag);
                // An object of doors type 3670016 is already a JalsaLioData. It is inserted as it
                // stands, and no placeholder text is built.
                if ((ret != null) && (ret.getDoorsObjectType() == 3670016)) {
                    bExtDragResize = true;
                    JalsaLioData[] dataArr = (JalsaLioData[]) ReflectUtil.newArrayByName("g.a9.c.ah", 1);
                    dataArr[0] = (JalsaLioData) ret;
                    TextFormatHandler.getSharedInstance(control.getSurface()).updateSelection(dataArr);

                    control.getSurface().getSelectionState().refresh();
                    nSuitableR = CommonKit.read(control.document, control.chartIndex, 786432, flag, 26, -259);
                    nSuitableC = CommonKit.read(control.document, control.chartIndex, 786432, flag, 26, -258);
                }
                if (!bExtDragResize) {
                    int suitableLen = CommonKit.read(control.document, control.chartIndex, 786432, flag, 10);
                    if (suitableLen == -1) {
                        suitableLen = CommonKit.read(control.document, control.chartIndex, 196608, 10);
                        if (suitableLen == -1) {
                            // With no stored value at either level, the style index is computed
                            // from the series model. It uses 7 for flag 0 and 9 for every other
                            // flag.
                            if (flag == 0) {
                                suitableLen = control.computeLength(true, control.getScale(), true, 7);
                            } else {
                                suitableLen = control.computeLength(true, control.getScale(), true, 9);
                            }
                        }
                    }
                    // The found object's text replaces the placeholder before the style is
                    // attached.
                    textLeaf.setText(((TextLeaf) ret).getText().toCharArray());
                    textLeaf.attachLevel(suitableLen, control.document);
                    smData.setTextContent(textLeaf, nWidth, nHeight, factor, false);
                    nSuitableR = CommonKit.read(control.document, control.chartIndex, 786432, flag, 26, -259);
                    nSuitableC = CommonKit.read(control.document, control.chartIndex, 786432, flag, 26, -258);
                }
            } else if ((libraryType == 17) || (libraryType == 18)) {
                int type = control.getHandleSize();
                if (libraryType == 17) {
                    // The high word of the handle size holds the series counted from one, so a
                    // handle of 0x00030002 gives seriesIdx 2.
                    int seriesIdx = (type >> 16) - 1;
                    int[] idxArr = ChartUtil.getIdsByLevel(control.document, control.chartIndex, seriesIdx);
                    if (idxArr != null) {
                        int arrLen = idxArr.length;
                        for (int i = 0; i < arrLen; i++) {
                            // Points are addressed as i + (seriesIdx << 16). The first point
                            // holding a JalsaLioData is inserted and the loop stops, and the
                            // cursor takes the series position rather than the point's.
                            DoorObject ret = ChartUtil.getObject(control.document, control.chartIndex, 327680, i + (seriesIdx << 16));
                            if ((ret != null) && (ret.getDoorsObjectType() == 3670016)) {
                                bExtDragResize = true;
                                JalsaLioData[] dataArr = (JalsaLioData[]) ReflectUtil.newArrayByName("g.a9.c.ah", 1);
                                dataArr[0] = (JalsaLioData) ret;
                                TextFormatHandler.getSharedInstance(control.getSurface()).updateSelection(dataArr);

                                nSuitableR = CommonKit.read(control.document, control.chartIndex, 655360, seriesIdx, 26, -259);
                                nSuitableC = CommonKit.read(control.document, control.chartIndex, 655360, seriesIdx, 26, -258);

                                control.getSurface().getSelectionState().refresh();
                                break;
                            }
                        }
                    }
                    if (!bExtDragResize) {
                        int suitableLen = CommonKit.read(control.document, control.chartIndex, 655360, seriesIdx, 10);
                        if (suitableLen == -1) {
                            suitableLen = CommonKit.read(control.document, control.chartIndex, 196608, 10);
                            if (suitableLen == -1) {
                                suitableLen = CommonKit.getDefaultAttr(control.document);
                            }
                        }
                        textLeaf.attachLevel(suitableLen, control.document);
                        smData.setTextContent(textLeaf, nWidth, nHeight, factor, false);
                        nSuitableR = CommonKit.read(control.document, control.chartIndex, 655360, seriesIdx, 26, -259);
                        nSuitableC = CommonKit.read(control.document, control.chartIndex, 655360, seriesIdx, 26, -258);
                    }
                } else {
                    // series in the high word, point in the low word, both counted from one
                    int itemIdx = (((type >> 16) - 1) << 16) + ((type & 0xffff) - 1);
                    // A handle of 0x00030002 gives itemIdx (2 << 16) + 1 = 131073, and itemIdx >>
                    // 16 recovers series 2 further down.
                    DoorObject ret = ChartUtil.getObject(control.document, control.chartIndex, 327680, itemIdx);
                    if ((ret != null) && (ret.getDoorsObjectType() == 3670016)) {
                        bExtDragResize = true;
                        JalsaLioData[] dataArr = (JalsaLioData[]) ReflectUtil.newArrayByName("g.a9.c.ah", 1);
                        dataArr[0] = (JalsaLioData) ret;
                        TextFormatHandler.getSharedInstance(control.getSurface()).updateSelection(dataArr);

                        control.getSurface().getSelectionState().refresh();
                        nSuitableR = CommonKit.findStyleValue(control.document, control.chartIndex, 327680, itemIdx, 26, -259, false);
                        // Integer.MAX_VALUE means the point has no position of its own, so the
                        // series position under 655360 is used instead.
                        if (nSuitableR == Integer.MAX_VALUE) {
                            nSuitableR = CommonKit.read(control.document, control.chartIndex, 655360, (type >> 16) - 1, 26, -259);
                        }
                        nSuitableC = CommonKit.findStyleValue(control.document, control.chartIndex, 327680, itemIdx, 26, -258, false);
                        if (nSuitableC == Integer.MAX_VALUE) {
                            nSuitableC = CommonKit.read(control.document, control.chartIndex, 655360, (type >> 16) - 1, 26, -258);
                        }
                    }
                    if (!bExtDragResize) {
                        int suitableLen = CommonKit.read(control.document, control.chartIndex, 327680, itemIdx, 10);
                        if (suitableLen == -1) {
                            // Without a point-level value, the series value is tried before the
                            // chart-wide one.
                            suitableLen = CommonKit.read(control.document, control.chartIndex, 655360, itemIdx >> 16, 10);
                        }
                        if (suitableLen == -1) {
                            suitableLen = CommonKit.read(control.document, control.chartIndex, 196608, 10);
                            if (suitableLen == -1) {
                                suitableLen = CommonKit.getDefaultAttr(control.document);
                            }
                        }
                        textLeaf.attachLevel(suitableLen, control.document);
                        smData.setTextContent(textLeaf, nWidth, nHeight, factor, false);
                        nSuitableR = CommonKit.findStyleValue(control.document, control.chartIndex, 327680, itemIdx, 26, -259, false);
                        if (nSuitableR == Integer.MAX_VALUE) {
                            nSuitableR = CommonKit.read(control.document, control.chartIndex, 655360, (type >> 16) - 1, 26, -259);
                        }
                        nSuitableC = CommonKit.findStyleValue(control.document, control.chartIndex, 327680, itemIdx, 26, -258, false);
                        if (nSuitableC == Integer.MAX_VALUE) {
                            nSuitableC = CommonKit.read(control.document, control.chartIndex, 655360, (type >> 16) - 1, 26, -258);
                        }
                    }
                }
            } else if (libraryType == 32) {
                int type = control.getHandleSize();
                int labelIdx = (((type >> 16) - 1) << 16) + ((type & 0xffff) - 1);
                DoorObject ret = ChartUtil.getObject(control.document, control.chartIndex, 851968, labelIdx);
                if ((ret != null) && (ret.getDoorsObjectType() == 3670016)) {
                    bExtDragResize = true;
                    JalsaLioData[] dataArr = (JalsaLioData[]) ReflectUtil.newArrayByName("g.a9.c.ah", 1);
                    dataArr[0] = (JalsaLioData) ret;
                    TextFormatHandler.getSharedInstance(control.getSurface()).updateSelection(dataArr);

                    control.getSurface().getSelectionState().refresh();
                    nSuitableR = CommonKit.read(control.document, control.chartIndex, 851968, labelIdx, 26, -259);
                    nSuitableC = CommonKit.read(control.document, control.chartIndex, 851968, labelIdx, 26, -258);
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
                                    JalsaLioData[] dataArr = (JalsaLioData[]) ReflectUtil.newArrayByName("g.a9.c.ah", 1);
                                    dataArr[0] = sourceSeriesItem.getLabelData();
                                    TextFormatHandler.getSharedInstance(control.getSurface()).updateSelection(dataArr);

                                    control.getSurface().getSelectionState().refresh();
                                    nSuitableR = CommonKit.read(control.document, control.chartIndex, 851968, labelIdx, 26, -259);
                                    nSuitableC = CommonKit.read(control.document, control.chartIndex, 851968, labelIdx, 26, -258);
                                    break;
                                }
                            }
                        }
                    }
                }
                if (!bExtDragResize) {
                    int suitableLen = CommonKit.read(control.document, control.chartIndex, 851968, labelIdx, 10);
                    if (suitableLen == -1) {
                        suitableLen = CommonKit.read(control.document, control.chartIndex, 196608, 10);
                        if (suitableLen == -1) {
                            suitableLen = CommonKit.getDefaultAttr(control.document);
                        }
                    }
                    textLeaf.attachLevel(suitableLen, control.document);
                    smData.setTextContent(textLeaf, nWidth, nHeight, factor, false);
                    nSuitableR = CommonKit.read(control.document, control.chartIndex, 851968, labelIdx, 26, -259);
                    nSuitableC = CommonKit.read(control.document, control.chartIndex, 851968, labelIdx, 26, -258);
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
                        DocumentModel model = editor.getDocument();
                        if (model != null) {
                            // The new object is anchored to the bounds of the enclosing object
                            // only when three things hold: application type 1, a group-G edit
                            // type, and a caret inside an object.
                            if (EditorHelper.isGroupG(editor.getEditorType())) {
                                if (BorderUtil.isInsideObject(editor, editor.getCaretPosition())) {
                                    smData.setAnchor(BorderUtil.getObjectBounds(model, editor.getCaretPosition()));
                                }
                            }
                        }
                    }

                }

                JalsaLioData[] dataArr = (JalsaLioData[]) ReflectUtil.newArrayByName("g.a9.c.ah", 1);
                dataArr[0] = smData;
                TextFormatHandler.getSharedInstance(appContext).updateSelection(dataArr);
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
                appContext.getSelectionState().refresh();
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
        int[] idxArr = ChartUtil.getItemIds(control.document, control.chartIndex);
        if (idxArr != null) {
            int arrLen = idxArr.length;
            for (int i = 0; i < arrLen; i++) {
                ChartUtil.applyTypedAction(control.document, control.chartIndex, 524288, idxArr[i], -1, 10, true);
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
                ChartUtil.applyTypedAction(control.document, control.chartIndex, 655360, idxArr[i], -1, 10, true);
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
        int[] idxArr = ChartUtil.getIdsByLevel(control.document, control.chartIndex, (type >> 16) - 1);
        if (idxArr != null) {
            int arrLen = idxArr.length;
            for (int i = 0; i < arrLen; i++) {
                if (libraryType) {
                    ChartUtil.applyTypedAction(control.document, control.chartIndex, 327680, idxArr[i], 26, -259, true);
                } else {
                    ChartUtil.applyTypedAction(control.document, control.chartIndex, 327680, idxArr[i], 26, -258, true);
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
        int[] idxArr = ChartUtil.getIdsByLevel(cc.document, cc.chartIndex, idx);
        if (idxArr != null) {
            int arrLen = idxArr.length;
            for (int i = 0; i < arrLen; i++) {
                releaseDoorObject(cc, idxArr[i]);
                ChartUtil.applyTypedAction(cc.document, cc.chartIndex, 327680, idxArr[i], -1, 10, true);
            }
        }
    }

    /**
     * Only JalsaLioData objects of doors type 3670016 are detached; any other object at that point
     * stays.
     */
    private static void releaseDoorObject(ChartControl control, int idx) {
        DoorObject temp = ChartUtil.getObject(control.document, control.chartIndex, 327680, idx);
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
            ChartUtil.applyTypedAction(control.document, control.chartIndex, objectType, idx, libraryType, 10, true);
        } else {
            ChartUtil.applyTypedAction(control.document, control.chartIndex, objectType, idx, -1, 10, true);
        }

        DoorObject ret = ChartUtil.getObject(control.document, control.chartIndex, objectType, idx);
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
        ChartUtil.applyTypedAction(control.document, control.chartIndex, 458752, -1, -1, 10, true);

        clearPrimaryObjects(control);

        ChartUtil.applyTypedAction(control.document, control.chartIndex, 131072, 0, -1, 10, true);
        ChartUtil.applyTypedAction(control.document, control.chartIndex, 131072, 1, -1, 10, true);
        ChartUtil.applyTypedAction(control.document, control.chartIndex, 131072, 2, -1, 10, true);
        ChartUtil.applyTypedAction(control.document, control.chartIndex, 131072, 3, -1, 10, true);
        ChartUtil.applyTypedAction(control.document, control.chartIndex, 131072, 4, -1, 10, true);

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

        ChartUtil.applyTypedAction(control.document, control.chartIndex, 393216, -1, -1, 10, true);
        clearCategoryObjects(control, libraryType);
    }

    /**
     * Shares only action 164 with applyAlternateStyles, which sets it to -9 where this sets 8, so
     * whichever runs last decides its value.
     */
    public static void applyDefaultStyles(AppContext2 appContext) {
        ActionManager actionMgr = appContext.getActionManager();
        actionMgr.setEnabledState(297, -9);

        actionMgr.setEnabledState(298, -9);

        actionMgr.setEnabledState(299, -9);

        actionMgr.setEnabledState(931, -9);

        actionMgr.setEnabledState(784, -9);

        actionMgr.setEnabledState(513, -9);

        actionMgr.setEnabledState(514, -9);

        actionMgr.setEnabledState(515, -9);

        actionMgr.setEnabledState(517, -9);

        actionMgr.setEnabledState(518, -9);

        actionMgr.setEnabledState(300, 8);

        actionMgr.setEnabledState(301, 8);

        actionMgr.setEnabledState(303, 8);

        actionMgr.setEnabledState(322, -9);

        actionMgr.setEnabledState(308, 8);

        actionMgr.setEnabledState(307, 8);

        actionMgr.setEnabledState(309, 8);

        actionMgr.setEnabledState(164, 8);
    }

    /**
     * Action 164 is the only one also set by applyDefaultStyles, so calling the two in turn leaves
     * the value from the later call.
     */
    public static void applyAlternateStyles(AppContext2 appContext) {
        ActionManager actionMgr = appContext.getActionManager();
        actionMgr.setEnabledState(20, 8);
        actionMgr.setEnabledState(21, 8);
        actionMgr.setEnabledState(22, 8);
        actionMgr.setEnabledState(162, -9);
        actionMgr.setEnabledState(169, -9);
        actionMgr.setEnabledState(286, -9);
        actionMgr.setEnabledState(285, -9);
        actionMgr.setEnabledState(164, -9);
    }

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
        Document2 core = data.getBinder();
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
                clip.getShapeModel().call(7, null);
                int index = clip.getIndex();
                EditController ctrl = core.getActiveSheet().getSheetController(index);
                if (ctrl instanceof EditController) {
                    ChartObject chart = (ChartObject) ctrl;
                    if (chart.getObjectType() < 0) {
                        chart.setObjectType(index);
                    }
                    ObjectList objs = CommonKit.getObjectList(chart.getShape(), chart.getObjectPointer());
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
                            ObjectList temp = new ObjectList(49, CommonKit.stripInvalid(idxs));
                            ChartUtil.storeRowList(data, chart.getObjectPointer(), temp);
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

    /**
     * The sheet that holds a chart's data: the sheet view at the chart's stored sheet row in the
     * chart's document; null for a row of -1 or one that no longer holds a sheet.
     */
    public static SpreadsheetView getChartData(DoorData chart, int sheetRow) {
        if (chart == null || chart.getBinder() == null) {
            return null;
        }
        return chart.getBinder().getSheetViewAt(sheetRow);
    }

    /** The sheet that holds the data of a chart: the one at its chart object's sheet row. */
    public static SpreadsheetView getSheetView(ChartControl chart) {
        ChartObject data = chart == null ? null : chart.getChartEditor();
        return data == null ? null : getChartData(chart.document, data.getSheetRow());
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
                ClipItem ci = cFrom.getBinder().getApp().getClipBoard()
                        .createClipItem(cFrom.getBinder().getApp());
                for (int i = 0; i < len; i++) {
                    SolidContentInterface sci = objs[i].getDataByPointer();
                    if ((sci != null) && (sci.getContentType() == 7)) {
                        JalsaLioData sdata = (JalsaLioData) sci;
                        RowSpanElement rse = sdata.getContent();
                        dataModels.add((ModelCopy) sdata.getDocumentView().getModel().copyContent(ci.getDataBinder(), rse));
                    } else if (objs[i].getObjectType() == 22) {
                        ISolidObject[] objes = objs[i].getObjects();
                        if (objes != null) {
                            for (ISolidObject solidObject : objes) {
                                sci = solidObject.getDataByPointer();
                                if ((sci != null) && (sci.getContentType() == 7)) {
                                    JalsaLioData sdata = (JalsaLioData) sci;
                                    RowSpanElement rse = sdata.getContent();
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
                                    RowSpanElement rse = sdata.getContent();
                                    dataModels.add((ModelCopy) sdata.getDocumentView().getModel().copyContent(ci.getDataBinder(), rse));
                                } else if (objest[j].getObjectType() == 22) {
                                    ISolidObject[] objes = objest[j].getObjects();
                                    if (objes != null) {
                                        for (ISolidObject solidObject : objes) {
                                            sci = solidObject.getDataByPointer();
                                            if ((sci != null) && (sci.getContentType() == 7)) {
                                                JalsaLioData sdata = (JalsaLioData) sci;
                                                RowSpanElement rse = sdata.getContent();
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
                            RowSpanElement rse = sdata.getContent();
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
                                        RowSpanElement rse = sdata.getContent();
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
                                        RowSpanElement rse = sdata.getContent();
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
                                                RowSpanElement rse = sdata.getContent();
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
            int offsetX = ah.getWidth3();
            int offsetY = ah.getHeight2();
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
            int offsetX = ah.getWidth3();
            int offsetY = ah.getHeight2();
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

	static{
		selectionColor = new Color(0x57, 0x7c, 0xa4);
	}

	/**
	 * 计算单元的格式标识：位7表示各级格式不一致，位8表示为文本
	 */
	public static int computeCellFlags(DoorData dd, int docIndex, int clsId, int objIndex, boolean computeHorizontal) {
		int emhf = 0;   //第一级的数据格式
		String emhfc = null;
		int borderValue;
		final boolean FORMAT_ALL = computeHorizontal;
		if(FORMAT_ALL){
			int formId = CommonKit.read(dd, docIndex, 655360, objIndex, 25);
			int quotePrefix = CommonKit.read(dd, docIndex, 655360, objIndex, -175);
			int trulyquote = quotePrefix == 1 ? 1 : 0;		
			borderValue = CommonKit.findStyleValue(dd, docIndex, 655360, objIndex, 31, -134, false);
			// Integer.MAX_VALUE marks an unset attribute; the document default is used instead.
			if (borderValue == Integer.MAX_VALUE) {
				borderValue = CommonKit.read(dd, docIndex, 196608, 31, -134);
			}
			boolean noStyle = borderValue == 0 //if no style
					|| (borderValue & 1) == 1 
					|| (borderValue >> 2 & 1) == 1
					|| (borderValue >> 3 & 1) == 1
					|| (borderValue >> 4 & 1) == 1;

			// Bit 3 wins over the quote prefix: such a cell is never flagged as text. For clsId 3
			// or 6, bit 3 also selects the "0%" format.
			if ((borderValue >> 3 & 1) == 1) {
				trulyquote = 0;
			}
			int linkJudge = CommonKit.read(dd, docIndex, 655360, objIndex, -180);
			linkJudge = linkJudge == 1 ? 1 : 0;
			CellStyle2 ucs = BorderEditor.getCellRangeByFlags(dd, docIndex, noStyle, linkJudge == 1, objIndex,true);
			
			boolean conditionFormat = false;
			if(formId != -1){
				emhf = CommonKit.read(dd, 268435485, formId, -260);
				emhfc = CommonKit.getAttrString(dd, 268435485, formId, 124);	
			} else if((clsId== 3 || clsId == 6) && CommonKit.isBitSet(borderValue, 3)){
				emhf = 6;
				emhfc = "0%";
			} else {
				if(ucs!= null){
					emhf = ucs.formatId;
					emhfc =ucs.formatCode;
				}
			}

			//下面计算该行下的条件格式
			int[] ids = ChartUtil.getIdsByLevel(dd, docIndex, objIndex);
			if (ids != null) {
				// Snapshot of the parent bits taken before the loop. A child without bit 6
				// inherits them, while borderValue collects the OR of every child.
				int pre = borderValue;
				int tmpObjectIndex2 = 0;
				for (int i = 0, len = ids.length; i < len; i++) {
					tmpObjectIndex2 = ids[i];
					int childBorder = CommonKit.findStyleValue(dd, docIndex, 327680, tmpObjectIndex2, 31, -134, false);
					// Integer.MAX_VALUE or -1 means the child sets no own value, so it is judged
					// with the bits gathered so far.
					if (childBorder != Integer.MAX_VALUE && childBorder != -1) {
						if ((childBorder >> 6 & 1) == 0) {
							childBorder |= pre;
						}
						borderValue |= childBorder;
					} else {
						childBorder = borderValue;
					}
					int trulyquote2 = CommonKit.getItemAttr(dd, docIndex, 327680, tmpObjectIndex2, -177, false);
					if (trulyquote2 == Integer.MAX_VALUE) {// 如果此处没有格式代码，按父级的标识走
						trulyquote2 = CommonKit.read(dd, docIndex, 655360, objIndex, -175);
					}
					trulyquote2 = trulyquote2 == 1 ? 1 : 0;
					if ((childBorder >> 3 & 1) == 1) {
						trulyquote2 = 0;
					}
					trulyquote |= trulyquote2;

					// Once one child is found to differ, no more formats are compared. A child
					// whose only bit is 64 is never compared.
					if (conditionFormat == false && childBorder != 0) {
						if (childBorder != 64) {
							int formId2 = CommonKit.read(dd, docIndex, 327680, tmpObjectIndex2, 25);
							// 未定义的话，需要默认父级的格式代码
							if (formId2 == -1 && trulyquote2 == 0) {
								formId2 = formId;
							}
							int emHF2 = CommonKit.read(dd, 268435485, formId2, -260);
							String emhfc2 = CommonKit.getAttrString(dd, 268435485, formId2, 124);
							if (formId2 == -1) {
								if ((clsId == 3 || clsId == 6) && (childBorder >> 3 & 1) == 1) {
									emHF2 = 6;
									emhfc2 = "0%";
								} else {
									ucs = BorderEditor.getCellRangeByFlags(dd, docIndex, noStyle, linkJudge == 1, tmpObjectIndex2, false);
									if (ucs == null) {
										emHF2 = 0;
										emhfc2 = null;
									} else {
										emHF2 = ucs.formatId;
										emhfc2 = ucs.formatCode;
									}
								}
							}
							// Two formats differ if their ids differ. With equal ids they differ
							// only when the parent code is non-null and unequal, so a null parent
							// code never counts as a difference.
							if (emhf != emHF2 || emhf == emHF2 && (emhfc != null || emhfc2 != null) && (emhfc != null && !emhfc.equals(emhfc2))) {
								conditionFormat = true;
							}
						}
					}

				}
			}
			// For clsId 3 or 6, a level with no bits at all is also marked as inconsistent (bit
			// 7).
			if (conditionFormat == false && (clsId == 3 || clsId == 6) && borderValue == 0) {
				conditionFormat = true;
			}
			
			if(conditionFormat)
				borderValue |= 128;
			if(trulyquote == 1)
				borderValue |= 256;
		}else {
			// Child branch: the high 16 bits of objIndex hold the parent, e.g. (2<<16)+4 = 131076
			// gives parent 2 via objIndex>>16.
			int trulyquote2 = CommonKit.getItemAttr(dd, docIndex, 327680, objIndex, -177, false);
			if (trulyquote2 == Integer.MAX_VALUE) {// 如果此处没有格式代码，按父级的标识走
				trulyquote2 = CommonKit.read(dd,docIndex, 655360, objIndex>>16, -175);
			}
			int trulyquote = trulyquote2 == 1  ? 1 :0;	
				
			int formId = CommonKit.getItemAttr(dd, docIndex, 327680, objIndex, 25, false);
			if (formId == Integer.MAX_VALUE) {
				if(trulyquote == 0){//如果不是文本，则取父级格式
					formId = CommonKit.read(dd,docIndex, 655360, objIndex>>16, 25);
				}
			}

			borderValue = CommonKit.findStyleValue(dd, docIndex, 327680, objIndex, 31, -134, false);
			if (borderValue == Integer.MAX_VALUE) {
				borderValue = CommonKit.findStyleValue(dd,docIndex, 655360, objIndex >>16, 31, -134, false);
				if (borderValue == Integer.MAX_VALUE) {
					borderValue = CommonKit.read(dd, docIndex, 196608, 31, -134);
				}
			}

			if ((borderValue >> 3 & 1) == 1) {
				trulyquote = 0;
			}
			
			if(trulyquote == 1)
				borderValue |= 256;			
		}
		return borderValue;
	}

	/**
	 * 获取图表当前活动单元按数字格式显示的文本，条件格式下默认按0%显示
	 */
	public static String formatCellValue(ChartControl chc) {
		int tmpObIndex = chc.getHandleSize();
		double emlo = 0;// 值
		// In fill mode 32 the value comes from the last enabled series item. If none is enabled, 0
		// is formatted with format id 0 and no code.
		if (chc.getFillMode() == 32) {
			ArrayList csParray = chc.getAuxHandles().getSeriesItems();
			if (csParray != null) {
				for (int c = chc.getAuxHandles().getSeriesItems().size() - 1; c >= 0; c--) {
					ChartSeriesItem csI = (ChartSeriesItem) csParray.get(c);
					if (csI.isEnabled()) {
						emlo = csI.getValue(); //正在编辑的分类系列列值（含合计列）
						int fg = CommonKit.read(chc.document, chc.chartIndex, 851968, csI.getIndex(), 25);
						int emhv = 0;
						String F_C = null;
						if (fg != -1) {
							emhv = CommonKit.read(chc.document, 268435485, fg, -260);
							F_C = CommonKit.getAttrString(chc.document, 268435485, fg, 124);
						}
						return NumberFormatter.formatNumber(emhv, emlo, F_C, NumberFormatter.getDefaultFont(), FillStyle.DEFAULT, 5000,false).getText();
					}
				}
			}
			return NumberFormatter.formatNumber(0, emlo, null, NumberFormatter.getDefaultFont(), FillStyle.DEFAULT, 5000,false).getText();
		}

		int acrc = CommonKit.getSpanPacked(chc.document, chc.chartIndex, (tmpObIndex >> 16) - 1);
		int acr = acrc >> 16;	//最小的一级类别
		int acc = acrc & 0x0000ffff;//最小的二级类别

		boolean emsv = (tmpObIndex & 0x0000ffff) == 0;
		// tmpObIndex holds a 1-based row in its high half and a 1-based position in its low half;
		// a low half of 0 means the whole row. E.g. 0x00030002 gives row 2, position 1 and
		// objectIndex (2<<16)+1 = 131073.
		int objectIndex = emsv ? ((tmpObIndex >> 16) - 1) : ((((tmpObIndex >> 16) - 1) << 16) + ((tmpObIndex & 0x0000ffff) - 1));
		// emsv selects the level path of computeCellFlags; otherwise the child path reads the
		// parent from objectIndex>>16.
		int flags = computeCellFlags(chc.document, chc.chartIndex, acr, objectIndex, emsv);

		//各级格式不一致时直接返回null
		if ((flags >> 7 & 1) == 1)
			return null;

		// A value counts as a number only if flags is nonzero and none of bits 0, 2, 3 or 4 is
		// set.
		boolean is_number =  flags != 0  && (flags & 1) != 1
				&& (flags >> 2 & 1) != 1 && (flags >> 3 & 1) != 1
				&& (flags >> 4 & 1) != 1;
		String[][] text_table = null;
		if (emsv) {// 取首子级别的数据
			if ((acr == 3 || acr == 6) && ((flags >> 3 & 1) == 1) && ((flags >> 8 & 1) != 1)) {
				emlo = chc.getAuxHandles().getComputedValue(tmpObIndex, 0);
			} else {
				if (is_number && !chc.hasPrimaryFlag()) {
					text_table = chc.getTextTable();
					if (text_table != null && text_table[0][0].length() != 0)
						emlo = Double.valueOf(text_table[0][0]);
				} else {
					double[] values = chc.getCoordinates((tmpObIndex >> 16) - 1);
					if (values != null && values.length > 0)
						emlo = values[0];
				}
			}
			// These static fields are overwritten on every call, so they only hold the result of
			// the latest call.
			defaultFormatId=0;
			defaultFormatCode=null;
			int emhv2 = CommonKit.read(chc.document, chc.chartIndex, 655360, objectIndex, 25);

			boolean linkJudge = CommonKit.read(chc.document,chc.chartIndex, 655360, objectIndex, -180) == 1;
			boolean noStyle = flags == 0 //if no style
			|| (flags & 1) == 1 
			|| (flags >> 2 & 1) == 1
			|| (flags >> 3 & 1) == 1
			|| (flags >> 4 & 1) == 1;
			CellStyle2 ucs = BorderEditor.getCellRangeByFlags(chc.document, 
					chc.chartIndex, noStyle, linkJudge, objectIndex,true);
			if (emhv2 != -1) {
				defaultFormatId = CommonKit.read(chc.document, 268435485, emhv2, -260);
				defaultFormatCode = CommonKit.getAttrString(chc.document,
						268435485, emhv2, 124);
			} else if((acr== 3 || acr == 6) && CommonKit.isBitSet(flags, 3)){
				defaultFormatId = 6;
				defaultFormatCode = "0%";
			} else {
				if(ucs!= null){
					defaultFormatId = ucs.formatId;
					defaultFormatCode =ucs.formatCode;
				}
			}
			return NumberFormatter.formatNumber(defaultFormatId,emlo, defaultFormatCode, NumberFormatter.getDefaultFont(), FillStyle.DEFAULT,5000,false).getText();
		}

		int pos = (tmpObIndex & 0x0000ffff) - 1;
		text_table = chc.getTextTable();
		//根据系列在分类系列中的位置获取值
		if ((acr == 3 || acr == 6) && (flags >> 3 & 1) == 1) {
			emlo = chc.getAuxHandles().getComputedValue(tmpObIndex, pos);			
		} else if (is_number && !chc.hasPrimaryFlag() && text_table != null && pos < text_table[0].length && text_table[0][0].length() != 0) {
			try {
				emlo = Double.valueOf(text_table[0][pos]);
			} catch (NumberFormatException e) {
				//无效数字返回0
				emlo = 0;
			}
		} else {
			double[] values = chc.getCoordinates((tmpObIndex >> 16) - 1);
			if (values != null && values.length > 0) {
				if (pos < values.length) {
					emlo = values[pos];
				} else if (pos == values.length && acr == 3 && (acc == 2 || acc == 5)) {
					emlo = chc.getAuxHandles().getTrailingValue(tmpObIndex);
				}
			}
		}
		defaultFormatId=0;
		defaultFormatCode=null;
		int quoteValue = CommonKit.getItemAttr(chc.document,chc.chartIndex, 327680, objectIndex, -177, false);
		if (quoteValue == Integer.MAX_VALUE) {
			quoteValue = CommonKit.read(chc.document, chc.chartIndex, 655360, objectIndex >> 16, -175);
		}
		boolean trulyquote2 = quoteValue == 1;
		
		int emhv2 = CommonKit.getItemAttr(chc.document, chc.chartIndex, 327680, objectIndex, 25, false);
		if (emhv2 == Integer.MAX_VALUE) {// 不定义的话，需要默认父级的格式代码
			if (!trulyquote2) {
				emhv2 = CommonKit.read(chc.document,chc.chartIndex, 655360, objectIndex>>16, 25);
			}
		}
		// Holds the same no-style test as computeCellFlags. It goes in the noStyle position, with
		// the link argument fixed to true.
		boolean linkJudge = flags == 0 //if no style
		|| (flags & 1) == 1 
		|| (flags >> 2 & 1) == 1
		|| (flags >> 3 & 1) == 1
		|| (flags >> 4 & 1) == 1;

		CellStyle2 ucs = BorderEditor.getCellRangeByFlags(chc.document,chc.chartIndex,
				linkJudge,true,objectIndex,false);			
		// Integer.MAX_VALUE is left when a text cell has no own format, so it must fall through to
		// the later branches.
		if (emhv2 != -1 && emhv2 != Integer.MAX_VALUE) {
			defaultFormatId = CommonKit.read(chc.document, 268435485, emhv2, -260);
			defaultFormatCode=CommonKit.getAttrString(chc.document,268435485, emhv2, 124);
		} else if((acr== 3 || acr == 6) && CommonKit.isBitSet(flags, 3)){
			defaultFormatId = 6;
			defaultFormatCode = "0%";
		} else {
			if(ucs!= null){
				defaultFormatId = ucs.formatId;
				defaultFormatCode = ucs.formatCode;			
			}
		}		
		return NumberFormatter.formatNumber(defaultFormatId, emlo, defaultFormatCode, NumberFormatter.getDefaultFont(), FillStyle.DEFAULT,5000, false).getText();
	}

	/**
	 * Shows the message and returns true at the first object of type 3. The search covers the top
	 * level, one level inside groups (22), JalsaLio (21) current objects and groups directly under
	 * them. A null array returns false.
	 */
	public static boolean containsProtectedObject(ISolidObject[] arrayOfISolidObject) {
		if (arrayOfISolidObject != null) {
			for (int i = 0, len = arrayOfISolidObject.length; i < len; i++) {
				if(arrayOfISolidObject[i].getObjectType() == 3){
					MessageBox.show("w11127");
					return true;
				}				
				if(arrayOfISolidObject[i].getObjectType() == 22){//GroupGraphicsGeom
					ISolidObject[] o = arrayOfISolidObject[i].getObjects();					
					if(o != null){
						for(int n=0; n<o.length;n++){
							if(o[n].getObjectType() == 3){
								MessageBox.show("w11127");
								return true;
							}
						}
					}	

				}
				else if(arrayOfISolidObject[i].getObjectType() == 21){//JalsaLio
					JalsaLioShape sa = (JalsaLioShape)arrayOfISolidObject[i];
					ISolidObject[] tmp = sa.getCurrentObjects();
					if(tmp != null){
						for(int n=0, len2 = tmp.length; n<len2;n++){
							if(tmp[n].getObjectType() == 3){
								MessageBox.show("w11127");
								return true;
							}
							if(tmp[n].getObjectType() == 22){
								ISolidObject[] o = tmp[n].getObjects();
								if(o != null){
									for(int m=0; m<o.length;m++){
										if(o[m].getObjectType() == 3){
											MessageBox.show("w11127");
											return true;
										}
									}
								}	
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * 根据索引获取文本的背景色
	 */
	public static Color getBackgroundColor(DoorData dd, int fillColorId) {
		// -1 means no fill colour. An unresolved colour falls back to the same window background.
		if(fillColorId == -1){
			return UIConstants.WINDOW_BACKCOLOR;
		}
		Color result = CellAttributes3.resolveFillColor(dd.getBinder().getStyleStore(), 268435479, fillColorId, null, 0, null);
		if(result==null){
			return UIConstants.WINDOW_BACKCOLOR;
		}
		return result;
	}

    /**
     * Sets the given colour on the selected chart element (or clears it when the colour is null)
     * and records the change as an undoable edit.
     */
    public static void applyFormatColor(AppContext2 ct, int i, Color color) {
        // Parameter i is read only by one branch under key 4 (group not 2 or 4, and not 7 with a
        // subtype other than 2); every other branch uses color. A key that matches no branch
        // changes nothing but still falls through to the commit and repaint at the end.
        ChartControl v = getChartView(ct);
        // Without a chart view, nothing is written and no edit is recorded.
        if (v == null) return;
        int key = v.getSelectionType();
        String name = null;
        ChartEditAction undoEdit = null;
        if (key == 0) {
            AttrTable repo = v.document.getBinder().getAttrTable();
            int a = CommonKit.read(v.document, v.chartIndex, 0x30000, 0x1b);
            // setAttr returns a handle rather than changing a in place, so the inner result must
            // be passed to the outer call. With a color, the RGB (-0x97) is written first and the
            // mode (-0x9b) is set to 0x02. With null, only the mode changes, to 0x01, and any
            // stored RGB stays.
            a = color == null
                    ? repo.setAttribute(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttribute(0x1000001f, repo.setAttribute(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            name = ChartDialogLabels.chartFormatLabels[0];
            // Every branch creates its undo edit before writing to the chart; keep that order when
            // adding a branch.
            undoEdit = ChartActions.createEditAction(v);
            CommonKit.setAttribute(v.document, v.chartIndex, 0x30000, 0x1b, a);
        } else if (key == 1) {
            AttrTable repo = v.document.getBinder().getAttrTable();
            int a = CommonKit.read(v.document, v.chartIndex, 0x40000, 0x1b);
            a = color == null
                    ? repo.setAttribute(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttribute(0x1000001f, repo.setAttribute(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            name = ChartDialogLabels.chartFormatLabels[1];
            undoEdit = ChartActions.createEditAction(v);
            // In the alternate layout, the value read from 0x1b is written to 0x48 instead.
            if(v.isAlternateLayout()) CommonKit.setAttribute(v.document, v.chartIndex, 0x40000, 0x48, a);
            else CommonKit.setAttribute(v.document, v.chartIndex, 0x40000, 0x1b, a);
        } else if (key == 40) {
            name = "背面墙";
            undoEdit = ChartActions.createEditAction(v);
            AttrTable repo = v.document.getBinder().getAttrTable();
            int a = CommonKit.read(v.document, v.chartIndex, 0x40000, 0x1b);
            a = color == null
                    ? repo.setAttribute(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttribute(0x1000001f, repo.setAttribute(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            CommonKit.setAttribute(v.document, v.chartIndex, 0x40000, 0x1b, a);
        }else if (key == 39) {
            name = "侧面墙";
            undoEdit = ChartActions.createEditAction(v);
            AttrTable repo = v.document.getBinder().getAttrTable();
            int a = CommonKit.read(v.document, v.chartIndex, 0x40000, 0x4B);
            a = color == null
                    ? repo.setAttribute(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttribute(0x1000001f, repo.setAttribute(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            CommonKit.setAttribute(v.document, v.chartIndex, 0x40000, 0x4B, a);
        } else if (key == 2) {
            name = ChartDialogLabels.chartFormatLabels[4];
            undoEdit = ChartActions.createEditAction(v);
            AttrTable repo = v.document.getBinder().getAttrTable();
            int a = CommonKit.read(v.document, v.chartIndex, 0x70000, 0x1b);
            a = color == null
                    ? repo.setAttribute(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttribute(0x1000001f, repo.setAttribute(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            CommonKit.setAttribute(v.document, v.chartIndex, 0x70000, 0x1b, a);
        } else if (key == 4) {
            int b = v.getSelectedIndex();
            int gx = ChartUtil.getEffectiveType(v.document, v.chartIndex, b);
            // getEffectiveType packs two values: the group in the upper 16 bits and the subtype
            // in the lower 16. This first lookup uses the raw selected index; the single-series
            // path below reloads both from the series itself.
            int tp = gx & 0xffff;
            gx = gx >> 16 & 0xffff;
            // A nonzero upper half targets the 0xd0000 element with attribute 0x4c instead of the
            // series or point.
            if (b >> 16 > 0) {
                // Shift binds looser than minus and | is lowest, so this is ((b >> 16) - 1) << 16
                // | low half. Only the series half is made zero-based. For example, 0x00030002
                // becomes 0x00020002.
                b = (b >> 16) - 1 << 16 | b & 0xffff;
                name = "图例项标示格式";
                undoEdit = ChartActions.createEditAction(v);
                if (color == null) {
                    ChartUtil.applyTypedAction(v.document, v.chartIndex, 0xd0000, b, 0x4c, -0x97, true);
                    CommonKit.setSubAttr(v.document, v.chartIndex, 0xd0000, b, 0x4c, -0x9b, 0x01);
                } else {
                    CommonKit.setSubAttr(v.document, v.chartIndex, 0xd0000, b, 0x4c, -0x97, color.getRGB());
                    CommonKit.setSubAttr(v.document, v.chartIndex, 0xd0000, b, 0x4c, -0x9b, 0x02);
                }
            } else {
                boolean label = true;
                int[] sIdx = ChartUtil.getSelectedSeriesIndex(v.document, v.chartIndex);
                if (sIdx != null) {
                    if (sIdx.length == 1) {
                        int pt = ChartUtil.getEffectiveType(v.document, v.chartIndex, sIdx[0]);
                        gx = pt >> 16 & 0xffff;
                        tp = pt & 0xffff;
                        // With exactly one series selected, the target becomes a data point (label
                        // = false, 0x50000/0x4a) when the series has conflicting values or its
                        // group is 3 or 6. The series number is folded into the upper half of b.
                        if (hasConflictingValues(v, sIdx, pt >> 16 & 0xffff, pt & 0xffff) || gx == 0x3 || gx == 0x6) {
                            b = (sIdx[0] << 16) + b;
                            label = false;
                        }
                    } else if (CommonKit.getChartGroupCount(v.document, v.chartIndex) == 1) {
                        if (v.getOriginX() == 3 || v.getOriginX() == 6) {
                            gx = v.getOriginX();
                            tp = v.getOriginY();
                            b = (sIdx[0] << 16) + b;
                            label = false;
                        }
                    }
                }
                // && binds tighter than ||. This reads gx == 2, or gx == 4, or (gx == 7 and tp !=
                // 2). Subtype tp only matters for group 7.
                if (gx == 0x02 || gx == 0x04 || (gx == 0x07) && (tp != 0x02)) {
                    name = "图例项标示格式";
                    undoEdit = ChartActions.createEditActionWith(v, false);
                    if (color == null) {
                        ChartUtil.applyTypedAction(v.document, v.chartIndex, label ? 0xa0000 : 0x50000, b, label ? 0x48 : 0x4a, -0x97, true);
                        CommonKit.setSubAttr(v.document, v.chartIndex, label ? 0xa0000 : 0x50000, b, label ? 0x48 : 0x4a, -0x9b, 0x01);
                    } else {
                        CommonKit.setSubAttr(v.document, v.chartIndex, label ? 0xa0000 : 0x50000, b, label ? 0x48 : 0x4a, -0x97, color.getRGB());
                        CommonKit.setSubAttr(v.document, v.chartIndex, label ? 0xa0000 : 0x50000, b, label ? 0x48 : 0x4a, -0x9b, 0x02);
                    }
                    // After the series-level write, the 0x4a entry of every point in the series is
                    // reset. A null result means the series has no points to reset.
                    sIdx = ChartUtil.getIdsByLevel(v.document, v.chartIndex, b);
                    if (sIdx != null) {
                        for (int s : sIdx) {
                            ChartUtil.applyTypedAction(v.document, v.chartIndex, 0x50000, s, -1, 0x4a, true);
                        }
                    }
                } else {
                    name = "图例项标示格式";
                    undoEdit = ChartActions.createEditAction(v);
                    AttrTable repo = v.document.getBinder().getAttrTable();
                    // In this path the color argument is not read; the fill comes from handle i
                    // instead. -0xd2 is set to 0x01 when i resolves to no paint and to 0x02
                    // otherwise.
                    int st = repo.setAttribute(0x10000017, i, -0xd2,
                            CellAttributes3.resolvePaint(repo, 0x10000017, i) == null ? 0x01 : 0x02);
                    CommonKit.setSubValue(v.document, v.chartIndex, label ? 0xa0000 : 0x50000, b, label ? 0x42 : 0x44, st);
                    sIdx = ChartUtil.getIdsByLevel(v.document, v.chartIndex, b);
                    // Point-level 0x44 entries are reset only when the series element (label) was
                    // written, never after a point write.
                    if (sIdx != null && label) {
                        for (int s : sIdx) {
                            ChartUtil.applyTypedAction(v.document, v.chartIndex, 0x50000, s, -1, 0x44, true);
                        }
                    }
                }
            }
        } else if (key == 13) {
            int b = v.getSelectedIndex();
            // Only the series half of the selection is kept, made zero-based. For example,
            // 0x00020000 gives 1.
            b = (b >> 16) - 1;
            ChartUtil.getEffectiveType(v.document, v.chartIndex, b);
            name = ChartDialogLabels.chartFormatLabels[2];
            undoEdit = ChartActions.createEditActionWith(v, false);
            if (color == null) {
                ChartUtil.applyTypedAction(v.document, v.chartIndex, 0xa0000, b, 0x48, -0x97, true);
                CommonKit.setSubAttr(v.document, v.chartIndex, 0xa0000, b, 0x48, -0x9b, 0x01);
            } else {
                CommonKit.setSubAttr(v.document, v.chartIndex, 0xa0000, b, 0x48, -0x97, color.getRGB());
                CommonKit.setSubAttr(v.document, v.chartIndex, 0xa0000, b, 0x48, -0x9b, 0x02);
                int lb = CommonKit.read(v.document, v.chartIndex, 0xa0000, b, 0x48, -0x99);
                // -1 means no entry for -0x99. It is then seeded from the chart color mask, only
                // when a color is applied. For example, a mask of 0b1011 has 3 set bits, which
                // gives 4.
                if (lb == -1)
                    CommonKit.setSubAttr(v.document, v.chartIndex, 0xa0000, b, 0x48, -0x99, Integer.bitCount(CommonKit.getChartColors(v.document, v.chartIndex)) + 1);
            }
            int[] ss = ChartUtil.getIdsByLevel(v.document, v.chartIndex, b);
            if (ss != null) {
                for (int s : ss) {
                    ChartUtil.applyTypedAction(v.document, v.chartIndex, 0x50000, s, -1, 0x4a, true);
                }
            }
        } else if (key == 14) {
            int sel = v.getSelectedIndex();
            // Both halves of the selection are one-based and are turned zero-based together. For
            // example, sel 0x00030005 (series 3, point 5) gives b 0x00020004 (series 2, point 4).
            int b = ((sel >> 16) - 1 << 16) + ((sel & 0xffff) - 1);
            ChartUtil.getEffectiveType(v.document, v.chartIndex, (sel >> 16) - 1);
            name = "数据点格式";
            undoEdit = ChartActions.createEditActionWith(v, false);
            if (color == null) {
                ChartUtil.applyTypedAction(v.document, v.chartIndex, 0x50000, b, 0x4a, -0x97, true);
                CommonKit.setSubAttr(v.document, v.chartIndex, 0x50000, b, 0x4a, -0x9b, 0x01);
            } else {
                CommonKit.setSubAttr(v.document, v.chartIndex, 0x50000, b, 0x4a, -0x97, color.getRGB());
                CommonKit.setSubAttr(v.document, v.chartIndex, 0x50000, b, 0x4a, -0x9b, 0x02);
            }
        } else if (key == 3) {
            int b = v.getSelectedIndex();
            if (b >> 16 > 0) {
                b = ((b >> 16) - 1 << 16) + (b & 0xffff);
                AttrTable repo = v.document.getBinder().getAttrTable();
                int a = CommonKit.read(v.document, v.chartIndex, 0xd0000, b, 0x4c);
                name = "趋势线格式";
                undoEdit = ChartActions.createEditAction(v);
                a = color == null
                        ? repo.setAttribute(0x1000001f, a, -0x9b, 0x01)
                        : repo.setAttribute(0x1000001f, repo.setAttribute(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
                CommonKit.setSubValue(v.document, v.chartIndex, 0xd0000, b, 0x4c, a);
            } else {
                boolean label = true;
                int sIdx[] = ChartUtil.getSelectedSeriesIndex(v.document, v.chartIndex);
                if (sIdx != null) {
                    if (sIdx.length == 1) {
                        int pt = ChartUtil.getEffectiveType(v.document, v.chartIndex, sIdx[0]);
                        int gx = pt >> 16 & 0xffff;
                        if (hasConflictingValues(v, sIdx, pt >> 16 & 0xffff, pt & 0xffff) || gx == 0x3 || gx == 0x6) {
                            b = (sIdx[0] << 16) + b;
                            b = ((sIdx[0] + 1) << 16) + b + 1;
                            label = false;
                        }
                    } else if (CommonKit.getChartGroupCount(v.document, v.chartIndex) == 1) {
                        if (v.getOriginX() == 3 || v.getOriginX() == 6) {
                            b = (sIdx[0] << 16) + b;
                            b = ((sIdx[0] + 1) << 16) + b + 1;
                            label = false;
                        }
                    }
                }
                // When label is false, the selection is formatted as a single data point
                // (0x50000/0x4a) rather than as the series (0xa0000/0x48).
                if (!label) {
                    // Takes one off both halves of b before the point write.
                    b = ((b >> 16) - 1 << 16) + ((b & 0xffff) - 1);
                    name = "数据点格式";
                    undoEdit = ChartActions.createEditActionWith(v, false);
                    if (color == null) {
                        ChartUtil.applyTypedAction(v.document, v.chartIndex, 0x50000, b, 0x4a, -0x97, true);
                        CommonKit.setSubAttr(v.document, v.chartIndex, 0x50000, b, 0x4a, -0x9b, 0x01);
                    } else {
                        CommonKit.setSubAttr(v.document, v.chartIndex, 0x50000, b, 0x4a, -0x97, color.getRGB());
                        CommonKit.setSubAttr(v.document, v.chartIndex, 0x50000, b, 0x4a, -0x9b, 0x02);
                    }
                } else {
                    name = ChartDialogLabels.chartFormatLabels[2];
                    undoEdit = ChartActions.createEditActionWith(v, false);
                    if (color == null) {
                        ChartUtil.applyTypedAction(v.document, v.chartIndex, 0xa0000, b, 0x48, -0x97, true);
                        CommonKit.setSubAttr(v.document, v.chartIndex, 0xa0000, b, 0x48, -0x9b, 0x01);
                    } else {
                        CommonKit.setSubAttr(v.document, v.chartIndex, 0xa0000, b, 0x48, -0x97, color.getRGB());
                        CommonKit.setSubAttr(v.document, v.chartIndex, 0xa0000, b, 0x48, -0x9b, 0x02);
                    }
                    int[] ss = ChartUtil.getIdsByLevel(v.document, v.chartIndex, b);
                    if (ss != null) {
                        for (int s : ss) {
                            ChartUtil.applyTypedAction(v.document, v.chartIndex, 0x50000, s, -1, 0x4a, true);
                        }
                    }
                }
            }
        } else if (key == 12) {
            AttrTable repo = v.document.getBinder().getAttrTable();
            int a = CommonKit.read(v.document, v.chartIndex, 0x60000, 0x1b);
            a = color == null
                    ? repo.setAttribute(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttribute(0x1000001f, repo.setAttribute(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            name = "数据表格式";
            undoEdit = ChartActions.createEditAction(v);
            CommonKit.setAttribute(v.document, v.chartIndex, 0x60000, 0x1b, a);
        } else if (key == 7) {
            name = "图表标题格式";
            undoEdit = ChartActions.createEditActionWith(v, false);
            AttrTable repo = v.document.getBinder().getAttrTable();
            int a = CommonKit.read(v.document, v.chartIndex, 0xc0000, 0x1b);
            a = color == null
                    ? repo.setAttribute(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttribute(0x1000001f, repo.setAttribute(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            // The title keys all read the shared object value at 0xc0000/0x1b and write it to one
            // element slot. The slots are: 7 gives 0, 9 gives 1, 8 gives 2, 22 gives 3, 23 gives
            // 4, 15 gives 5, 16 gives 6, 24 gives 7, 25 gives 8, and 34 gives 9.
            CommonKit.setSubValue(v.document, v.chartIndex, 0xc0000, 0x00, 0x1b, a);
        } else if (key == 8) {
            name = "坐标轴标题格式";
            undoEdit = ChartActions.createEditActionWith(v, false);
            AttrTable repo = v.document.getBinder().getAttrTable();
            int a = CommonKit.read(v.document, v.chartIndex, 0xc0000, 0x1b);
            a = color == null
                    ? repo.setAttribute(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttribute(0x1000001f, repo.setAttribute(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            CommonKit.setSubValue(v.document, v.chartIndex, 0xc0000, 0x02, 0x1b, a);
        }else if (key == 9) {
            name = "坐标轴标题格式";
            undoEdit = ChartActions.createEditActionWith(v, false);
            AttrTable repo = v.document.getBinder().getAttrTable();
            int a = CommonKit.read(v.document, v.chartIndex, 0xc0000, 0x1b);
            a = color == null
                    ? repo.setAttribute(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttribute(0x1000001f, repo.setAttribute(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            CommonKit.setSubValue(v.document, v.chartIndex, 0xc0000, 0x01, 0x1b, a);
        }else if (key == 34) {
            name = "坐标轴标题格式";
            undoEdit = ChartActions.createEditActionWith(v, false);
            AttrTable repo = v.document.getBinder().getAttrTable();
            int a = CommonKit.read(v.document, v.chartIndex, 0xc0000, 0x1b);
            a = color == null
                    ? repo.setAttribute(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttribute(0x1000001f, repo.setAttribute(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            CommonKit.setSubValue(v.document, v.chartIndex, 0xc0000, 0x09, 0x1b, a);
        } else if (key == 15) {
            name = "坐标轴标题格式";
            undoEdit = ChartActions.createEditActionWith(v, false);
            AttrTable repo = v.document.getBinder().getAttrTable();
            int a = CommonKit.read(v.document, v.chartIndex, 0xc0000, 0x1b);
            a = color == null
                    ? repo.setAttribute(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttribute(0x1000001f, repo.setAttribute(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            CommonKit.setSubValue(v.document, v.chartIndex, 0xc0000, 0x05, 0x1b, a);
        } else if (key == 16) {
            name = "坐标轴标题格式";
            undoEdit = ChartActions.createEditActionWith(v, false);
            AttrTable repo = v.document.getBinder().getAttrTable();
            int a = CommonKit.read(v.document, v.chartIndex, 0xc0000, 0x1b);
            a = color == null
                    ? repo.setAttribute(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttribute(0x1000001f, repo.setAttribute(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            CommonKit.setSubValue(v.document, v.chartIndex, 0xc0000, 0x06, 0x1b, a);
        }else if(key==22){
            name = "坐标轴标题格式";
            undoEdit = ChartActions.createEditActionWith(v, false);
            AttrTable repo = v.document.getBinder().getAttrTable();
            int a = CommonKit.read(v.document, v.chartIndex, 0xc0000, 0x1b);
            a = color == null
                    ? repo.setAttribute(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttribute(0x1000001f, repo.setAttribute(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            CommonKit.setSubValue(v.document, v.chartIndex, 0xc0000, 0x03, 0x1b, a);
        }else if(key==23){
            name = "坐标轴标题格式";
            undoEdit = ChartActions.createEditActionWith(v, false);
            AttrTable repo = v.document.getBinder().getAttrTable();
            int a = CommonKit.read(v.document, v.chartIndex, 0xc0000, 0x1b);
            a = color == null
                    ? repo.setAttribute(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttribute(0x1000001f, repo.setAttribute(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            CommonKit.setSubValue(v.document, v.chartIndex, 0xc0000, 0x04, 0x1b, a);
        }else if(key==24){
            name = "坐标轴标题格式";
            undoEdit = ChartActions.createEditActionWith(v, false);
            AttrTable repo = v.document.getBinder().getAttrTable();
            int a = CommonKit.read(v.document, v.chartIndex, 0xc0000, 0x1b);
            a = color == null
                    ? repo.setAttribute(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttribute(0x1000001f, repo.setAttribute(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            CommonKit.setSubValue(v.document, v.chartIndex, 0xc0000, 0x07, 0x1b, a);
        }else if(key==25){
            name = "坐标轴标题格式";
            undoEdit = ChartActions.createEditActionWith(v, false);
            AttrTable repo = v.document.getBinder().getAttrTable();
            int a = CommonKit.read(v.document, v.chartIndex, 0xc0000, 0x1b);
            a = color == null
                    ? repo.setAttribute(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttribute(0x1000001f, repo.setAttribute(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            CommonKit.setSubValue(v.document, v.chartIndex, 0xc0000, 0x08, 0x1b, a);
        }else if (key == 6 || key == 5 || key == 20 || key == 19 || key== 33) {
            // Axis keys map to element slots: 6 gives 0, 5 gives 1, 20 gives 2, 19 gives 3, and 33
            // gives 4.
            byte type = (byte) (key == 6 ? 0x00 :
                    (key == 5 ? 0x01 :
                            (key == 20 ? 0x02 :
                                    (key == 19 ? 0x03 : 0x04))));
            AttrTable repo = v.document.getBinder().getAttrTable();
            int a = CommonKit.read(v.document, v.chartIndex, 0x20000, type, 0x46);
            int tp = 0;
            // Only keys 6 and 20 check their axis (0 and 1) for a category axis; that choice only
            // picks the label. A null axis counts as not a category axis.
            if (key == 6) {
                ChartAxis attr = v.getAxisSet().getAxis(0);
                if (attr != null && attr.isCategoryAxis()) {
                    tp = 1;
                }
            } else if (key == 20) {
                ChartAxis attr = v.getAxisSet().getAxis(1);
                if (attr != null && attr.isCategoryAxis()) {
                    tp = 1;
                }
            }
            if (tp != 0) name = "分类标志格式";
            else name = "坐标轴格式";
            undoEdit = ChartActions.createEditAction(v);
            a = color == null
                    ? repo.setAttribute(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttribute(0x1000001f, repo.setAttribute(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            CommonKit.setSubValue(v.document, v.chartIndex, 0x20000, type, 0x46, a);
        } else if (key == 11 || key == 10 || key== 35) {
            // Keys 10 and 35 both map to slot 1. Only key 11 maps to slot 0.
            byte type = (byte) (key == 11 ? 0x00 :
                    (key == 10 ? 0x01 :
                            1));
            AttrTable repo = v.document.getBinder().getAttrTable();
            int a = CommonKit.read(v.document, v.chartIndex, 0x20000, type, 0x47);
            name = "网格线格式";
            undoEdit = ChartActions.createEditAction(v);
            a = color == null
                    ? repo.setAttribute(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttribute(0x1000001f, repo.setAttribute(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            CommonKit.setSubValue(v.document, v.chartIndex, 0x20000, type, 0x47, a);
        } else if (key == 31 || key == 30 || key== 36) {
            // Keys 30 and 36 both map to slot 1. Only key 31 maps to slot 0.
            byte type = (byte) (key == 31 ? 0x00 :
                    (key == 30 ? 0x01 :
                            (1)));
            AttrTable repo = v.document.getBinder().getAttrTable();
            int a = CommonKit.read(v.document, v.chartIndex, 0x20000, type, 0x52);
            name = "网格线格式";
            undoEdit = ChartActions.createEditAction(v);
            a = color == null
                    ? repo.setAttribute(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttribute(0x1000001f, repo.setAttribute(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            CommonKit.setSubValue(v.document, v.chartIndex, 0x20000, type, 0x52, a);
        }else if (key == 32) {
            name = "数据标签格式";
            undoEdit = ChartActions.createEditAction(v);
            AttrTable repo = v.document.getBinder().getAttrTable();
            int a = CommonKit.read(v.document, v.chartIndex, 0x60000, 0x1b);
            a = color == null
                    ? repo.setAttribute(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttribute(0x1000001f, repo.setAttribute(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            // The base value comes from object 0x60000/0x1b, but it is written to element 0 of
            // 0xd0000 at attribute 0x4a.
            CommonKit.setSubValue(v.document, v.chartIndex, 0xd0000, 0x00, 0x4a, a);
        }else if (key == 21) {
            int b = v.getSelectedIndex();
            // The - 1 applies after the addition. For example, 0x00020003 gives 0x00010002.
            b = ((b >> 16) - 1 << 16) + (b & 0xffff) - 1;
            AttrTable repo = v.document.getBinder().getAttrTable();
            int a = CommonKit.read(v.document, v.chartIndex, 0xd0000, b, 0x4c);
            int tp = repo.getInt(0x1000001f, a, -0x9a);
            name = "趋势线格式";
            undoEdit = ChartActions.createEditAction(v);
            if (color == null) a = repo.setAttribute(0x1000001f, a, -0x9b, 0x01);
            else {
                // -0x9a is read before a changes. Only when there is no attribute yet (a == -1)
                // and -0x9a reports 0x7fffffff is -0x9a set to 0x03 before the color is added.
                if (tp == 0x7fffffff && a == -1) a = repo.setAttribute(0x1000001f, a, -0x9a, 0x03);
                a = repo.setAttribute(0x1000001f, repo.setAttribute(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            }
            CommonKit.setSubValue(v.document, v.chartIndex, 0xd0000, b, 0x4c, a);
        } else if (key == 17) {
            int b = v.getSelectedIndex();
            // Series only, zero-based. The point half of the selection is dropped.
            b = (b >> 16) - 1;
            name = "数据标签格式";
            undoEdit = ChartActions.createEditActionWith(v, false);
            AttrTable repo = v.document.getBinder().getAttrTable();
            int a = CommonKit.getInheritedElementAttr(v.document, v.chartIndex, 0xa0000, b, 0x49);
            a = color == null
                    ? repo.removeAttr(0x1000001f, a, -0x97)
                    : repo.setAttribute(0x1000001f, repo.setAttribute(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            // applyFlags runs over the series points before the series attribute is written.
            updateLinkedAttributes(v, ChartUtil.getIdsByLevel(v.document, v.chartIndex, b), 0x4b);
            CommonKit.setSubValue(v.document, v.chartIndex, 0xa0000, b, 0x49, a);
        } else if (key == 18) {
            int b = v.getSelectedIndex();
            b = ((b >> 16) - 1 << 16) + ((b & 0xffff) - 1);
            name = "数据标签格式";
            undoEdit = ChartActions.createEditActionWith(v, false);
            AttrTable repo = v.document.getBinder().getAttrTable();
            int a = CommonKit.read(v.document, v.chartIndex, 0x50000, b, 0x4b);
            a = color == null
                    ? repo.removeAttr(0x1000001f, a, -0x97)
                    : repo.setAttribute(0x1000001f, repo.setAttribute(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            CommonKit.setSubValue(v.document, v.chartIndex, 0x50000, b, 0x4b, a);
        } else if (key == 38) {
            AttrTable repo = v.document.getBinder().getAttrTable();
            int a = CommonKit.read(v.document, v.chartIndex, 0x40000, 0x1b);
            a = color == null
                    ? repo.setAttribute(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttribute(0x1000001f, repo.setAttribute(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            name = ChartDialogLabels.chartFormatLabels[1];
            undoEdit = ChartActions.createEditAction(v);
            CommonKit.setAttribute(v.document, v.chartIndex, 0x40000, 0x1b, a);
            // The same handle goes to both 0x1b and 0x4b, so the two stay identical after this
            // edit.
            CommonKit.setAttribute(v.document, v.chartIndex, 0x40000, 0x4b, a);
        }  else if (key == 40) {
            AttrTable repo = v.document.getBinder().getAttrTable();
            int a = CommonKit.read(v.document, v.chartIndex, 0x40000, 0x1b);
            a = color == null
                    ? repo.setAttribute(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttribute(0x1000001f, repo.setAttribute(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            name = ChartDialogLabels.chartFormatLabels[1];
            undoEdit = ChartActions.createEditAction(v);
            CommonKit.setAttribute(v.document, v.chartIndex, 0x40000, 0x1b, a);
        }else if (key == 39) {
            AttrTable repo = v.document.getBinder().getAttrTable();
            int a = CommonKit.read(v.document, v.chartIndex, 0x40000, 0x1b);
            a = color == null
                    ? repo.setAttribute(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttribute(0x1000001f, repo.setAttribute(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            name = ChartDialogLabels.chartFormatLabels[1];
            undoEdit = ChartActions.createEditAction(v);
            CommonKit.setAttribute(v.document, v.chartIndex, 0x40000, 0x4b, a);
        } else if (key == 37) {
            AttrTable repo = v.document.getBinder().getAttrTable();
            int a = CommonKit.read(v.document, v.chartIndex, 0x40000, 0x4A);
            a = color == null
                    ? repo.setAttribute(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttribute(0x1000001f, repo.setAttribute(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            name = ChartDialogLabels.chartFormatLabels[1];
            undoEdit = ChartActions.createEditAction(v);
            CommonKit.setAttribute(v.document, v.chartIndex, 0x40000, 0x4A, a);
        } else if (key == 26) {
            AttrTable repo = v.document.getBinder().getAttrTable();
            // The selected index is passed negated as the element index for the line attributes,
            // here and in the matching setLineElementAttr call.
            int a = CommonKit.getInheritedElementAttr(v.document, v.chartIndex, 0x30000, -v.getSelectedIndex(), 0x4e);
            a = color == null
                    ? repo.removeAttr(0x1000001f, a, -0x97)
                    : repo.setAttribute(0x1000001f, repo.setAttribute(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            name = "线型";
            undoEdit = ChartActions.createEditAction(v);
            CommonKit.setSubValue(v.document, v.chartIndex, 0x30000, -v.getSelectedIndex(), 0x4e, a);
        } else if (key == 27) {
            AttrTable repo = v.document.getBinder().getAttrTable();
            int a = CommonKit.getInheritedElementAttr(v.document, v.chartIndex, 0x30000, -v.getSelectedIndex(), 0x51);
            a = color == null
                    ? repo.removeAttr(0x1000001f, a, -0x97)
                    : repo.setAttribute(0x1000001f, repo.setAttribute(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            name = "线型";
            undoEdit = ChartActions.createEditAction(v);
            CommonKit.setSubValue(v.document, v.chartIndex, 0x30000, -v.getSelectedIndex(), 0x51, a);
        }
        SpreadsheetView vv = v.document.getBinder().getActiveSheet();
        // A chart held by an ObjectMediatorHub parent that isn't standalone commits through
        // ChartHelper. A sheet-embedded chart goes through the active sheet and range. Any other
        // chart posts the edit to ct's undo support.
        if (v.getParent() instanceof ObjectMediatorHub && !v.isActive()) {
            ChartHelper.commitChartEdit(v.getSurface(), v.getOwnerObject(), undoEdit, name);
        } else if (v.isDrawingLayer()) {
            SheetFormulaUtil.applyFormula(v.getSurface(), undoEdit, name, vv.getPath(), vv.getSelectedIndices(), true, true, true);
        } else {
            ct.getShapeMediator().fireUndoableEditUpdate(undoEdit, name);
        }
        // Refresh follows the commit: the sheet is flagged dirty, the chart is invalidated before
        // it is repainted, other charts on the view are repainted, and the document is marked
        // modified.
        CommonKit.setDirty(v.document, v.chartIndex, true);
        v.markDirty();
        v.repaint();
        ChartHelper.repaintCharts(v.getSurface(), vv, false);
        v.document.getBinder().markModified();
    }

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
            colorIndex = CommonKit.read(ce.document, ce.chartIndex, 196608, 27);
        } else if (fillType == 1) {
            if (ce.hasNoData()) {
                colorIndex = CommonKit.read(ce.document, ce.chartIndex, 262144, 72);
            } else {
                colorIndex = CommonKit.read(ce.document, ce.chartIndex, 262144, 27);
            }
        } else if (fillType == 40) {
            colorIndex = CommonKit.read(ce.document, ce.chartIndex, 262144, 27);
        } else if (fillType == 2) {
            colorIndex = CommonKit.read(ce.document, ce.chartIndex, 458752, 27);
        } else if (fillType == 13) {
            // The handle size packs two 1-based indices, one in the high 16 bits and one in the
            // low 16 bits; this mode uses only the high one, made 0-based.
            colorIndex = CommonKit.read(ce.document, ce.chartIndex, 655360, (ce.getHandleSize() >> 16) - 1, 72);
        } else if (fillType == 14) {
            int size = ce.getHandleSize();
            // Both halves are repacked as 0-based values: size 0x00020003 gives ((2 - 1) << 16) +
            // (3 - 1) = 0x00010002. The shift binds after the subtraction, so the high half is
            // decremented before it is shifted.
            colorIndex = CommonKit.read(ce.document, ce.chartIndex, 327680, ((size >> 16) - 1 << 16) + ((size & 0xffff) - 1), 74);
            // When no specific entry exists (-1), fall back to the entry keyed only by the high
            // index.
            if (colorIndex == -1) {
                colorIndex = CommonKit.read(ce.document, ce.chartIndex, 655360, ((size >> 16) - 1), 72);
            }
        } else if (fillType == 12) {
            colorIndex = CommonKit.read(ce.document, ce.chartIndex, 393216, 27);
        } else if (fillType == 7) {
            colorIndex = CommonKit.read(ce.document, ce.chartIndex, 786432, 0, 27);
        } else if (fillType == 8) {
            colorIndex = CommonKit.read(ce.document, ce.chartIndex, 786432, 2, 27);
        } else if (fillType == 9) {
            colorIndex = CommonKit.read(ce.document, ce.chartIndex, 786432, 1, 27);
        } else if (fillType == 34) {
            colorIndex = CommonKit.read(ce.document, ce.chartIndex, 786432, 9, 27);
        } else if (fillType == 15) {
            colorIndex = CommonKit.read(ce.document, ce.chartIndex, 786432, 5, 27);
        } else if (fillType == 16) {
            colorIndex = CommonKit.read(ce.document, ce.chartIndex, 786432, 6, 27);
        } else if (fillType == 22) {
            colorIndex = CommonKit.read(ce.document, ce.chartIndex, 786432, 3, 27);
        } else if (fillType == 23) {
            colorIndex = CommonKit.read(ce.document, ce.chartIndex, 786432, 4, 27);
        } else if (fillType == 24) {
            colorIndex = CommonKit.read(ce.document, ce.chartIndex, 786432, 7, 27);
        } else if (fillType == 25) {
            colorIndex = CommonKit.read(ce.document, ce.chartIndex, 786432, 8, 27);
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

            colorIndex = CommonKit.read(ce.document, ce.chartIndex, 131072, index, 70);
        } else if (fillType == 11 || fillType == 10 || fillType == 35) {
            int index = 0;
            if (fillType == 11) {
                index = 0;
            } else if (fillType == 10) {
                index = 1;
            } else {
                index = 1;
            }

            colorIndex = CommonKit.read(ce.document, ce.chartIndex, 131072, index, 71);
        } else if (fillType == 31 || fillType == 30 || fillType == 36) {
            int index = 0;
            if (fillType == 31) {
                index = 0;
            } else if (fillType == 30) {
                index = 1;
            } else {
                index = 1;
            }

            colorIndex = CommonKit.read(ce.document, ce.chartIndex, 131072, index, 82);
        } else if (fillType == 21) {
            int size = ce.getHandleSize();
            // Same packing as mode 14; the trailing - 1 lands on the low half, so the key is
            // identical.
            colorIndex = CommonKit.read(ce.document, ce.chartIndex, 851968, ((size >> 16) - 1 << 16) + (size & 0xffff)
                    - 1, 76);
        } else if (fillType == 38 || fillType == 40) {
            colorIndex = CommonKit.read(ce.document, ce.chartIndex, 262144, 27);
        } else if (fillType == 39) {
            colorIndex = CommonKit.read(ce.document, ce.chartIndex, 262144, 75);
        } else if (fillType == 37) {
            colorIndex = CommonKit.read(ce.document, ce.chartIndex, 262144, 74);
        } else if (fillType == 26) {
            // The handle size is passed negated as the offset.
            colorIndex = CommonKit.read(ce.document, ce.chartIndex, 196608, -ce.getHandleSize(), 78);
        } else if (fillType == 27) {
            colorIndex = CommonKit.read(ce.document, ce.chartIndex, 196608, -ce.getHandleSize(), 81);
        } else if (fillType == 17) {
            int size = ce.getHandleSize();
            colorIndex = CommonKit.read(ce.document, ce.chartIndex, 655360, (size >> 16) - 1, 73);
        } else if (fillType == 18) {
            int size = ce.getHandleSize();
            colorIndex = CommonKit.read(ce.document, ce.chartIndex, 327680, ((size >> 16) - 1 << 16) + ((size & 0xffff) - 1), 75);
            if (colorIndex == -1) {
                colorIndex = CommonKit.read(ce.document, ce.chartIndex, 655360, ((size >> 16) - 1), 73);
            }
        }
        AttrTable table = ce.document.getBinder().getAttrTable();
        if (table == null) {
            return Boolean.FALSE;
        }
        // Line type and color are read from the same attribute entry.
        int lineType = table.getInt(268435487, colorIndex, -155);
        int color = table.getInt(268435487, colorIndex, -151);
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
                ChartUtil.applyTypedAction(ce.document, ce.chartIndex, 196608, -1, 27, -151, true);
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
        int lineInfo = CellAttributes3.setFillColor(tableAttr, 268435479, appContext.getSelectionState().objectInfo.getLineInfo()
                                               ,color);
        ISolidObject target = null;
        IShapeMediator mediator;

        // Charts embedded in a sheet take their selection from the sheet view's mediator, which
        // requires the object hub to be a SheetView.
        if(ce.isDrawingLayer()){
            mediator = ((SheetView) appContext.getObjectHub()).getSelectionMediator();
        } else{
            mediator = appContext.getShapeMediator();
        } 

        ISolidObject[] objects = ShapeObjectUtils.getSelectedChildren(mediator.getSelectedObjects());
        if (objects != null) {
            // Only the first selected child counts, and only for object types 14 and 3.
            if (objects[0].isSelected() && (objects[0].getObjectType() == 14 || objects[0].getObjectType() == 3)) {
                target = objects[0];
            }
        } else {
            // With no selected children, fall back to a single selected type 3 child inside an
            // inner edit.
            if (ce.isInnerEdit()) {
                ISolidObject[] object = ce.getShapeMediator().getSelectedObjects();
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

        if (appContext == null || appContext.getDocumentManager() == null || appContext.getDocumentManager().getCurrent() == null) {
            return;
        }

        ChartControl ce = null;
        ISolidObject selectedObject = null;

        Document2 document = appContext.getDocumentManager().getCurrent();

        SpreadsheetView sc = document.getActiveSheet();
        if (sc != null) {
            SheetModel2 sheetModel = sc.getActiveSheet();
            ObjectMediatorHub cellSurface = appContext.getObjectHub();
            CommentShape om = (cellSurface != null) ? ((SheetView) cellSurface).getSelectionMediator() : null;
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
                    ISolidObject[] childObjs = ShapeObjectUtils.getSelectedChildren(ce.getShapeMediator().getSelectedObjects());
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
                ChartHelperManager cm = ce.getLayoutManager();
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
            Rectangle2D bounds = ShapeObjectUtils.isSupportedObject(selectedObject) ? ShapeUtils.getBounds(selectedObject, 1.0, 1.0, null) : selectedObject.getShapeByPointer().getTextSize();
            // The sum is narrowed to float before scaling, and the int cast truncates toward zero.
            int x = (int) ((float) (bounds.getX() + originX) * scale);
            int y = (int) ((float) (bounds.getY() + originY) * verticalScale);
            int w = (int) (bounds.getWidth() * scale);
            int h = (int) (bounds.getHeight() * verticalScale);

            // During inner edit the layout is recomputed instead of taking the outer bounds.
            if (ce.isInnerEdit()) {
                ce.getLayoutManager().updateLayout();
            } else {
                ce.getLayoutManager().positionAt(x, y, w, h);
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
        SpreadsheetView sc = appContext.getDocumentManager().getCurrent().getActiveSheet();
        if (sc != null) {
            SheetModel2 sheetModel = sc.getActiveSheet();
            ObjectMediatorHub cellSurface = appContext.getObjectHub();
            CommentShape om = (cellSurface != null) ? ((SheetView) cellSurface).getSelectionMediator() : null;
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
                    ISolidObject[] childObjs = ShapeObjectUtils.getSelectedChildren(ce.getShapeMediator().getSelectedObjects());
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

            Rectangle2D bounds = ShapeObjectUtils.isSupportedObject(selectedObject) ? ShapeUtils.getBounds(selectedObject, 1.0, 1.0, null) : selectedObject.getShapeByPointer().getTextSize();
            int x = (int) ((float) (bounds.getX() + originX) * scale);
            int y = (int) ((float) (bounds.getY() + originY) * verticalScale);
            int w = (int) (bounds.getWidth() * scale);
            int h = (int) (bounds.getHeight() * verticalScale);

            if (ce.isInnerEdit()) {
                ce.getLayoutManager().updateLayout();
            } else {
                ce.getLayoutManager().positionAt(x, y, w, h);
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
            if (docData != null && index > 0 && "".equals(docData.getBinder().getTitle())) {
                document = docData.getBinder();
            } else {
                return null;
            }
        }

        // The result of findDocument by name replaces any document set above.
        if ((docData.getBinder() != null) && (docData.getBinder().getApp() != null) && (docData.getBinder().getApp().getDocumentManager() != null)) {
            document = docData.getBinder().getApp().getDocumentManager().findBinder(name);
        }
        // The context stored under subChartEditor is used only by the index -1 fallback below.
        Object sharedProperties = docData.getBinder().getApp().getAttribute("subChartEditor");
        // Index -1, or sheet model data with a matching document name, resolves to the active
        // sheet. An active view that is editing is preferred when the document name is not empty.
        if (document != null &&
            (index == -1 || (docData.duplicate() instanceof SheetModel2 && name.equals(docData.getBinder().getTitle())))) {
            DoorData data = docData.duplicate();
            if (data instanceof SheetModel2) {
                SheetModel2 sheetModel = (SheetModel2) data;
                SpreadsheetView sc = (CellEditor2) sheetModel.getActiveView();
                if (sc != null && sc.isEditing() && !"".equals(docData.getBinder().getTitle())) {
                    return sc;
                }
            }

            return document.getActiveSheet();
        } else if (document != null && index != -1 && docData.duplicate() instanceof SheetModel2 &&
                   "ClipItem".equals(docData.getBinder().getTitle()) && !((SheetModel2) docData.duplicate()).getActiveView().isEditing()) {
            return document.getActiveSheet();
        } else if (document != null) {
            return document.getObject(index);
        } else if (index == -1 && sharedProperties != null) {
            document = ((AppContext2) sharedProperties).getDocumentManager().findBinder(name);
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
        Document2 document = docData.getBinder();

        // Sheet model data and index -1 both mean the active sheet; any other data uses the index.
        if (document != null && (docData.duplicate() instanceof SheetModel2 || index == -1)) {
            return document.getActiveSheet();
        }
        return document.getObject(index);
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
            Document2 dn = co.getCurrentShape().getBinder();
            sheetView = dn.getSheetViewAt(editIndex);
        } else if (!"".equals(editName)) {
            Document2 document = ce.getSurface().getDocumentManager().findBinder(editName);
            if (document != null) {
                sheetView = document.getActiveSheet();
            } else {
                if (co.getContext() != null) {
                    document = co.getContext().getDocumentManager().findBinder(editName);
                    sheetView = (document == null) ? null : document.getActiveSheet();
                }
            }
        } else {
            DoorData docData = ce.document;
            if (docData == null) {
                return null;
            }

            Document2 document = docData.getBinder();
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
        IShapeMediator om = ce.getShapeMediator();

        ActionManager actionManager = appContext.getActionManager();
        IAutoShapeManager cue = appContext.getSelectionState();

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
        if (component != null && component.getEditorType() == 19) {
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

        IShapeMediator selectionMediator = (IShapeMediator) sc.invoke(21, null);
        if (selectionMediator == null) {
            return;
        }

        // Use the selection model of the chart being edited, if any.
        ChartControl ce = (ChartControl) sc.invoke(26, null);

        ShapeModel shapeModel;
        boolean separate = false;
        // An edited chart is bound against the sheet's mediator. Its own shapes are then walked
        // with its child mediator, so nested charts and smart art use that mediator.
        if(ce != null){
            bindControl(ce, appContext, selectionMediator);
            shapeModel = ce.getShapeModel();
            selectionMediator = ce.getShapeMediator();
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
                    LayoutRules.refreshJalsaLio(selectionMediator, object);
                }
            }
        }

        // Install the chart information when a chart was bound and none is set yet.
        if (separate) {
            IAutoShapeManager cue = appContext.getSelectionState();
            if (cue != null && appContext.getSelectionState().getChartInfo() == null) {
                cue.setChartInfo(
                                                  new ChartToolbarAction(appContext));
            }
        }
    }

	private static void bindControl(ChartControl control, AppContext2 as, IShapeMediator wb) {
		if (control == null) {
			return;
		}
		// A non-null mediator must be a ChartMediator, or the cast below throws.
		IShapeMediator xl = control.getMediator();
		if (xl != null) {
			xl.setMainControl(as);
			((ChartMediator)xl).setParentMediator(wb);
		}
		ChartCanvas cv = control.getChartView();
		if (cv != null) {
			cv.setMainControl(as);
		}
	}

	/**
	 * 若首个图形的该属性未置 1,则为全部图形置 1
	 */
	private static void initLock(DoorData doc, int pos){
		int[] shapeIds = ChartUtil.getAllIds(doc, pos);
		if (shapeIds == null) return;
		// Only the first shape is read, so a mixed set whose first shape already holds 1 stays
		// unchanged.
		boolean noBorder = ( CommonKit.read(doc, pos, 655360, shapeIds[0], -180) == 1);
		if(!noBorder){
			for(int id:shapeIds){
				CommonKit.setSubValue(doc, pos, 655360, id, -180, 1);
			}
		}
	}

	/**
	 * 返回缓存的格式对象
	 */
	public static CellFormat getPanel() {
		return cachedHelper;
	}

	/**
	 * 切换只读与可编辑状态
	 * @param readonly 为 true 时禁用编辑相关的界面与动作
	 */
	public static void setEditMode(AppContext2 ctrl,boolean readonly) {
		// A null context skips everything, including the final editor refresh.
		if(ctrl==null) return;
		ActionManager m = ctrl.getActionManager();
		if(readonly) {
			if(ctrl.getActiveView() instanceof SlideEditorPanel) {
				((SlideEditorPanel)ctrl.getActiveView()).getSidePanel().setEnabled(false);
			}

			// 1073741824 is 1 << 30, and -1073741825 is its complement ~(1 << 30). Setting it here
			// and masking with it at line 91 toggles only that bit and keeps every other status
			// bit.
			m.orStatus(1073741824);
			// These three check statuses get the same mask, clearing bit 30 and keeping the rest.
			m.setCheckStatus(17, -1073741825);
			m.setCheckStatus(279, -1073741825);
			m.setCheckStatus(280, -1073741825);

			if (ctrl.getTaskPaneManager() != null) {
				SlideEffectPanel effect = (SlideEffectPanel) ctrl.getTaskPaneManager().getTaskPanel(517);
				if (effect != null) {
					effect.setAllEnabled(false);
				} else {
					// If the pane has not been built there is nothing to disable, so only its
					// stored state changes and the UI is refreshed to pick it up.
					ctrl.getTaskPaneManager().setPageEnabled(517, false);
					ctrl.uiUpdater.update(null);
				}
			}
		} else {
			if(ctrl.getActiveView() instanceof SlideEditorPanel) {
				((SlideEditorPanel)ctrl.getActiveView()).getSidePanel().setEnabled(true);
			}
			m.andStatus(-1073741825);

			if (ctrl.getTaskPaneManager() != null) {
				SlideEffectPanel effect = (SlideEffectPanel) ctrl.getTaskPaneManager().getTaskPanel(517);
				if (effect != null) {
					effect.setAllEnabled(true);
				} else {
					ctrl.getTaskPaneManager().setPageEnabled(517, true);
					ctrl.uiUpdater.update(null);
				}
			}
		}
		ctrl.getEditor().refresh(256);
	}
}
